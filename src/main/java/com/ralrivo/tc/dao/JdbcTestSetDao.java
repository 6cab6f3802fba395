/*
 * Reads and writes test-set records in the "allset" table and in member tables whose names come
 * from a parent node's set name (allset_set, plan_set), each with "_dep" dependency and "_io"
 * input/output companion tables. Query results become TestCaseNode and MenuNode trees. Methods
 * that take a Connection run the SQL; the overloads without one take a connection from the
 * inherited session, delegate, and close it. Several connection-taking methods also commit, roll
 * back or close the connection they were given, so a caller must not reuse it afterwards. Project
 * ids arrive as strings and go through Integer.valueOf, so non-numeric text throws
 * NumberFormatException before any SQL runs.
 */
package com.ralrivo.tc.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;

import com.ralrivo.tc.model.MenuNode;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.testcase.TestNode;
import com.ixvavex.testcenter.util.CommonUtils;

/**
 * Works through the inherited logger, tableName, userName and session fields, and calls inherited
 * helpers such as describe, appendUserFilter, addRefresh and deleteRefreshRows.
 */
public class JdbcTestSetDao extends AbstractCaseDao implements TestPlanDao2 {

	/**
	 * Constructor.
	 */
	public JdbcTestSetDao() {
		logger = Logger.getLogger(JdbcTestSetDao.class);
		// Queries that concatenate tableName read and write this group table; the member,
		// dependency and io tables are named from it or from a node's set name.
		tableName = "allset";
	}

	/**
	 * 查询测试集合子节点。先删除子节点。
	 */
	public TestCaseNode addTestCase(String xmlFile, String csClass,
			TestCaseNode newParent, Connection con, String projectId) {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		// A null xmlFile returns null before newParent or the database is touched.
		if (xmlFile == null) {
			return null;
		}

		TestCaseNode rc = null;

		TestCaseNode node = null;
		// When the parent is reused, its old children are dropped first, so the returned node
		// holds only the rows read below.
		if (newParent != null) {
			node = newParent;
			node.removeAllChildren();
		} else {
			node = new TestCaseNode();
		}

		// Any set name other than plan_set (compared case-insensitively) is rewritten on the
		// parent to allset_set, so the query reads only one of those two tables; for example a
		// parent tagged "allcase_set" ends up reading allset_set.
		if (!"plan_set".equalsIgnoreCase(newParent.getSetName())) {
			newParent.setSetName("allset_set");
		}

		node.setName(xmlFile);
		node.setKey(csClass);
		node.setSetName(newParent.getSetName());
		node.setType(1);
		try {
			if (!node.isFlag() && csClass != null) {
				csClass.trim().equals("");
			}

			// A null or blank csClass returns null, but only after the node has already been
			// renamed, retyped and cleared.
			if (csClass == null || csClass.trim().equals("")) {
				return null;
			}

			node.setValue(csClass);
			node.removeAllChildren();
			// The table is qualified with the schema that describe returns for the project. Rows
			// are chosen by set_name equal to the node key (csClass) and sorted by FLAG first,
			// then by the wl_action position that moveTestCase and removeCases write.
			String sql = "SELECT project_id,case_name,case_clazz,case_type,case_role,wl_action,wl_case,description,table_name,set_Name,version,FLAG FROM "
					+ describe(Integer.valueOf(projectId)) + "." + newParent.getSetName()
					+ " where project_id="
					+ Integer.valueOf(projectId)
					+ " and set_name=?"
					+ " order by FLag,wl_action,case_type,case_name";
			logger.info(sql);
			stmt = con.prepareStatement(sql);
			stmt.setString(1, node.getKey());
			rs = stmt.executeQuery();

			while (rs != null && rs.next()) {
				// Type 0 rows become leaf cases tagged allcase_set, and type 1 rows become nested
				// sets tagged allset_set that also carry FLAG in state2. Rows of any other
				// case_type are skipped without notice.
				switch (rs.getInt("case_type")) {
				case 0:
					rc = new TestCaseNode(node, rs.getString("case_name"), rs
							.getString("case_clazz"), rs.getString("case_role"),
							null);
					rc.setOption(rs.getInt("wl_action"));
					rc.setTagText(rs.getString("wl_case"));
					rc.setType(0);
					rc.setOwner(rs.getString("version"));
					rc.setSummary(rs.getString("description"));
					rc.setValue(rs.getString("table_name"));
					rc.setKey(rs.getString("set_name"));
					rc.setSetName("allcase_set");
					node.addChild(rc);
					break;
				case 1:
					rc = new TestCaseNode(node, rs.getString("case_name"), rs
							.getString("case_clazz"), rs.getString("case_role"),
							null);
					rc.setType(1);
					rc.setOption(rs.getInt("wl_action"));
					rc.setTagText(rs.getString("wl_case"));
					rc.setValue(rs.getString("table_name"));
					rc.setOwner(rs.getString("version"));
					rc.setSummary(rs.getString("description"));
					rc.setKey(rs.getString("set_name"));
					rc.setState2(rs.getInt("FLAG"));
					rc.setSetName("allset_set");
					node.addChild(rc);
					break;
				}
			}
			// rc held the last child built; resetting it makes the method return the filled
			// parent.
			rc = node;
		} catch (SQLException ex) {
			ex.printStackTrace();
			// On a query error the user sees a modal dialog, and the partly filled node is still
			// returned rather than null.
			JOptionPane.showConfirmDialog(null, "Query Failed\n\n"
					+ ex.getLocalizedMessage(), "Error",
					JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
			rc = node;
		} finally {
			// rs or stmt is still null if preparing or executing failed; the NullPointerException
			// from closing it is swallowed.
			try {
				rs.close();
			} catch (Exception ignore) {
			}
			try {
				stmt.close();
			} catch (Exception ignore) {
			}
		}
		return rc;
	}

	/**
	 * Utility method. utility method to get a Map with all test cases, it uses
	 * getTestPlanEnvironments().
	 */
	@Override
	public Map getTestCaseMap(Connection con, String projectId) {
		// An empty filter makes getTestPlanEnvironments leave out its LIKE clause, so every group
		// and set of the project is returned.
		return getTestPlanEnvironments(con, "", // filter = ""
				projectId);
	}

	/**
	 * 查询测试组及其下节点
	 */
	@Override
	public Map getTestPlanEnvironments(Connection con, String filter,
			String projectId) {

		PreparedStatement pstmt = null;
		String groupName = "";
		StringBuffer sb = new StringBuffer();
		Vector children = null;
		MenuNode parent = null;
		// A LinkedHashMap keeps the groups in the SQL order (group_name, then name), so callers
		// iterate them sorted.
		Map rc = new LinkedHashMap();
		TestCaseNode tc = null;
		ResultSet rs = null;

		try {
			sb
					.append("select project_id,group_name,name,table_name,description,version from ");
			sb.append(tableName);
			sb.append(" where project_id=");
			sb.append(Integer.valueOf(projectId));
			if (!"".equals(filter)) {
				sb.append(" and (group_name like ? or name like ?)");
			}
			// The extra user condition is appended before ORDER BY, so it joins the WHERE clause.
			appendUserFilter(sb, 4);
			sb.append(" order by group_name,name");
			pstmt = con.prepareStatement(sb.toString());
			// The same filter is bound to both LIKE placeholders, wrapped in wildcards; for
			// example the filter "login" matches "%login%" in either group_name or name.
			if (!"".equals(filter)) {
				pstmt.setString(1, "%" + filter + "%");
				pstmt.setString(2, "%" + filter + "%");
			}
			logger.info(sb);

			Vector v;
			rs = pstmt.executeQuery();
			while (rs.next()) {
				// Because rows arrive sorted by group_name, a new MenuNode and child vector start
				// only when the group changes, compared without case. Rows for groups A, A, B
				// yield two keys. A null group name never equals the previous one, so it always
				// opens a new group.
				if ("".equals(groupName)
						|| !groupName.equalsIgnoreCase(rs.getString(2))) {
					parent = new MenuNode();
					parent.setBranchText(rs.getString(2));

					// The group's link text is the description column of the row that opened the
					// group.
					parent.setLink(rs.getString(5));
					children = new Vector();
					rc.put(parent, children);
					groupName = rs.getString(2);
				}

				v = children;
				// Rows with a null or empty name are group placeholder rows, such as the ones
				// testPlanExists inserts. They register the group key but add no child.
				if (rs.getString(3) != null && !"".equals(rs.getString(3))) {
					tc = new TestCaseNode(rs.getString(2), // group name
							rs.getString(3), // test set name
							rs.getString(4));
					tc.setSummary(rs.getString(5));
					// Column 1 is project_id, so the index value carries the project id rather
					// than a row position.
					tc.setIndexValue(rs.getInt(1));
					tc.setType(0);
					v.add(tc);
				}
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			try {
				rs.close();
			} catch (Exception ignore) {
			}
			try {
				pstmt.close();
			} catch (Exception ignore) {
			}
		}
		return rc;
	}

	/**
	 * 根据组名查看用例
	 */
	public TestCaseNode findTestCase(Connection con, String entry,
			String projectId) {

		PreparedStatement stmt = null;
		ResultSet rs = null;

		TestCaseNode node = null;

		try {
			String sql = "select group_name,name,table_name,description,version from "
					+ tableName
					+ " where project_id="
					+ Integer.valueOf(projectId)
					+ "  and group_name=? and table_name is null";
			logger.info(sql);
			stmt = con.prepareStatement(sql);
			stmt.setString(1, entry);
			rs = stmt.executeQuery();

			// When several rows match, each replaces the previous node, so the last row wins; no
			// match returns null.
			while (rs.next()) {
				String name = rs.getString(2);

				node = new TestCaseNode(rs.getString(1), // group name
						name, // test set name
						rs.getString(3));
				node.setSummary(rs.getString(4));
				// The key is table_name, which the WHERE clause forces to be null here.
				node.setKey(rs.getString(3));

				node.setOwner(rs.getString(5));
			}

		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			try {
				rs.close();
			} catch (Exception ignore) {
			}
			try {
				stmt.close();
			} catch (Exception ignore) {
			}
		}

		return node;
	}

	public TestCaseNode findTestCaseByPath(Connection con, String table,
			String name, String projectId) {

		PreparedStatement stmt = null;
		ResultSet rs = null;
		TestCaseNode node = null;
		String sql = "";
		try {
			// The join keeps allset rows whose table_name is itself a set_name in allset_set. The
			// result's key is that member set name, and its value is the member row's table_name.
			sql = " select b.set_name,b.table_name from allset a"
					+ " inner join allset_set b on a.table_name = b.set_name "
					+ " where a.table_name = ? and a.name = ? "
					+ " and a.project_id=" + Integer.valueOf(projectId);
			logger.info(sql);
			stmt = con.prepareStatement(sql);
			stmt.setString(1, table);
			stmt.setString(2, name);
			rs = stmt.executeQuery();
			// The last joined row wins; no match, or a caught SQL error, returns null.
			while (rs.next()) {
				node = new TestCaseNode();
				node.setKey(rs.getString(1));
				node.setValue(rs.getString(2));
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			try {
				rs.close();
			} catch (Exception ignore) {
			}
			try {
				stmt.close();
			} catch (Exception ignore) {
			}
		}

		return node;
	}

	/**
	 * Inserts an empty test plan group.
	 */

	@Override
	public boolean testPlanExists(String group, Connection con, String projectId)
			throws Exception {
		// Inserts a group row with an empty name and null table_name. rc is never changed, so the
		// method returns true whenever the insert succeeds, and SQL errors propagate to the
		// caller.
		PreparedStatement stmt = null;
		boolean rc = true;
		try {
			// The creation timestamp is concatenated into the SQL as a quoted literal; only the
			// group name and user are bound.
			String sql = "insert into "
					+ tableName
					+ " (PROJECT_ID,GROUP_NAME,NAME,TABLE_NAME,DATA_NAME,VERSION,DESCRIPTION,created_User,created_date) values ("
					+ Integer.valueOf(projectId) + ",?,''" // test case name
					// is empty
					+ ",NULL" // TABLE_NAME is null
					+ ",NULL" // DATA_NAME is null
					+ ",NULL" // version is null
					+ ",NULL" // description is null
					+ ",?"
					+ ",'" + CommonUtils.nowTimestamp()
					+ "')";
			logger.info(sql);
			stmt = con.prepareStatement(sql);
			stmt.setString(1, group);
			// String.valueOf turns a null userName into the text "null" rather than a SQL NULL.
			stmt.setString(2, String.valueOf(userName));
			stmt.execute(); // execute
		} finally {
			try {
				stmt.close();
			} catch (Exception ignore) {
			}
		}
		return rc;
	}

	/**
	 * Inserts a new test plan entry.
	 */

	@Override
	public void updateTestPlan(String group, String name, String clazz,
			Connection con, String projectId) throws Exception {
		PreparedStatement stmt = null;
		try {
			// Inserts a set entry whose TABLE_NAME is clazz. Nothing is committed here;
			// addTestPlan commits after calling this.
			String sql = "insert into "
					+ tableName
					+ " (PROJECT_ID,GROUP_NAME,NAME,TABLE_NAME,DATA_NAME,VERSION,DESCRIPTION,created_user,created_date) values ("
					+ Integer.valueOf(projectId) + ",?,?,?"
					+ ",NULL" // DATA_NAME is null
					+ ",NULL" // version is null
					+ ",NULL" // description is null
					+ ",?"
					+ ",'" + CommonUtils.nowTimestamp()
					+ "')";
			logger.info(sql);
			stmt = con.prepareStatement(sql);
			stmt.setString(1, group);
			stmt.setString(2, name);
			stmt.setString(3, clazz);
			stmt.setString(4, String.valueOf(userName));
			stmt.execute(); // execute
		} finally {
			try {
				stmt.close();
			} catch (Exception ex) { // closing
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Inserts the node as a test set entry and closes the connection.
	 */
	public void deleteTestCase(TestCaseNode node, Connection con,
			String projectId) throws Exception {
		PreparedStatement stmt = null;

		try {
			// Inserts one allset row built from the node: its node name as the group, its key as
			// TABLE_NAME, its owner as VERSION and its description.
			String sql = "insert into " + tableName
					+ "(project_id,group_name,name,table_name,data_name,version,description) values (" + Integer.valueOf(projectId)
					+ ",?" // group name
					+ ",?" // test case name
					+ ",?" // TABLE_NAME
					+ ",NULL" // DATA_NAME is null
					+ ",?"
					+ ",?"
					+ ")";
			logger.info(sql);
			stmt = con.prepareStatement(sql);
			stmt.setString(1, String.valueOf(node.getNodeName()));
			stmt.setString(2, node.getName());
			stmt.setString(3, node.getKey());
			stmt.setString(4, node.getOwner());
			stmt.setString(5, node.getDescription());
			stmt.execute(); // execute

		} finally {
			// The caller's connection is closed here, after the statement, on success and on
			// failure alike.
			try {
				if (stmt != null) {
					stmt.close();
				}
				if (con != null) {
					con.close();
				}
			} catch (Exception ex) { // closing
				ex.printStackTrace();
			}
		}
	}

	/**
	 * Lists the test sets whose names are not in the given vector.
	 */
	@Override
	public Vector filterTestCases(Vector data, Connection con, String projectId) {
		PreparedStatement stmt = null;
		Vector rc = new Vector();
		ResultSet rs = null;
		TestCaseNode node = null;

		String where = "";

		try {
			// Names '0' and '' are always excluded; where is empty and adds nothing.
			String sql = "select group_name,name,table_name,description from "
					+ tableName + " where project_id=" + Integer.valueOf(projectId)
					+ " and name<>'0' and name<>''" + where;
			// One placeholder is emitted per vector element, so three names give " and name not in
			// (?,?,?)"; a null or empty vector adds no clause.
			if (data != null && data.size() > 0) {
				sql += " and name not in (";
				Iterator iterator = data.iterator();
				boolean b = false;
				while (iterator.hasNext()) {
					iterator.next();

					if (b) {
						sql += ",?";
					} else {
						sql += "?";
						b = true;
					}
				}
				sql += ")";
			}
			sql += " order by group_name,name";
			logger.info(sql);
			stmt = con.prepareStatement(sql);
			if (data != null && data.size() > 0) {
				// Names are bound from index 1 in iteration order and cast to String, so a
				// non-String element throws ClassCastException.
				bindNames(stmt, 1, data);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				node = new TestCaseNode(rs.getString(1), // group name
						rs.getString(2), // test case name
						rs.getString(3));
				node.setType(1);
				node.setSummary(rs.getString(4));
				// Each result is a type-1 set node whose key is its table_name.
				node.setKey(rs.getString(3));
				rc.add(node);
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			try {
				rs.close();
			} catch (Exception ignore) {
			}
			try {
				stmt.close();
			} catch (Exception ignore) {
			}
		}
		return rc;
	}

	/**
	 * Lists up to 10 test sets matching the filter whose names are not in the
	 * given vector.
	 */
	@Override
	public Vector filterTestPlans(Vector data, String filter, Connection con,
			String projectId) {
		PreparedStatement pstmt = null;
		Vector rc = new Vector();
		ResultSet rs = null;
		TestCaseNode node = null;
		StringBuffer sb = new StringBuffer();
		try {

			sb.append("select group_name,name,table_name,description from "
					+ tableName + " where project_id=" + Integer.valueOf(projectId)
					+ " and name<> '' and name is not null ");
			// An empty filter leaves out the LIKE, and name binding then starts at index 1.
			if (!"".equals(filter)) {
				sb.append(" and name like ?");
			}
			String sql = "";
			if (data != null && data.size() > 0) {
				sql += " and name not in (";
				Iterator iterator = data.iterator();
				boolean b = false;
				while (iterator.hasNext()) {
					iterator.next();

					if (b) {
						sql += ",?";
					} else {
						sql += "?";
						b = true;
					}
				}
				sql += ")";
			}
			// The not-in fragment is appended twice, so the statement holds twice as many name
			// placeholders as the vector has elements. "limit 10" caps the result at ten rows.
			sb.append(sql).append(sql + " order by group_name,name limit 10");
			pstmt = con.prepareStatement(sb.toString());
			// Binding follows placeholder order: the filter first, then the names once for each
			// copy of the fragment, continuing from the index bindNames returns. With filter "x"
			// and names {a, b}: index 1 gets "%x%", 2–3 get a and b, and 4–5 get a and b again.
			int index = 1;
			if (!"".equals(filter)) {
				pstmt.setString(index++, "%" + filter + "%");
			}
			if (data != null && data.size() > 0) {
				index = bindNames(pstmt, index, data);
				bindNames(pstmt, index, data);
			}
			logger.info(sb);
			/* resultsets of 10 elements will be displayed */
			rs = pstmt.executeQuery();
			while (rs.next()) {
				node = new TestCaseNode(rs.getString(1), // group name
						rs.getString(2), // test case name
						rs.getString(3));
				node.setType(1);
				node.setSummary(rs.getString(4));
				node.setKey(rs.getString(3));
				rc.add(node);
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		} finally {
			try {
				pstmt.close();
			} catch (Exception ignore) {
			}
			try {
				rs.close();
			} catch (Exception ignore) {
			}
		}
		return rc;
	}

	public void moveTestCase(TestCaseNode newParent, TestCaseNode node,
			Connection con, String projectId) throws Exception {

		// Both the member table and its "_dep" table are taken from the new parent's set name.
		String setName = newParent.getSetName();
		String depSetName = newParent.getSetName() + "_dep";
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String plansql = "";

		Statement stmt2 = null;

		// The node's own set name is reset from its type before copyCaseIoRows reads it to find
		// the source io table; any other type keeps its current set name.
		switch (node.getType()) {
		case 0:
			node.setSetName("allcase_set");
			break;
		case 1:
			node.setSetName("allset_set");
			break;
		}
		int tmp = 0;
		// The new row goes at the end of the parent's order. MAX(wl_action) plus one; for an empty
		// set MAX is NULL, getInt returns 0, and the position becomes 1. This query runs outside
		// the try, so its errors skip the rollback below.
		plansql = "select max(wl_action) " + " FROM " + setName + " where "
				+ "project_id= ? and set_name = ? ";
		stmt = con.prepareStatement(plansql);
		logger.info(plansql);
		stmt.setInt(1, Integer.valueOf(projectId));
		stmt.setString(2, newParent.getKey());
		rs = stmt.executeQuery();
		while (rs.next()) {
			tmp = rs.getInt(1);
		}
		tmp++;
		try {
			// The fourteen values follow the member table's column order (see the select in
			// resetTestPlan). Value 8 is the computed position, 13 is the parent key used as
			// set_name, and 14 is the parent's state2.
			plansql = "insert into " + setName
					+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			stmt = con.prepareStatement(plansql);

			stmt.setInt(1, Integer.valueOf(projectId));
			stmt.setString(2, node.getName());
			stmt.setString(3, node.getClazz());
			stmt.setInt(4, node.getType());
			stmt.setString(5, node.getRole());
			stmt.setString(6, node.getDataName());
			stmt.setString(7, node.getValue());
			stmt.setInt(8, tmp);
			stmt.setString(9, node.getTagText());
			stmt.setString(10, node.getOwner());
			stmt.setString(11, node.getDescription());
			stmt.setInt(12, node.getState());
			stmt.setString(13, newParent.getKey());
			stmt.setInt(14, newParent.getState2());
			logger.info(plansql);
			stmt.execute();

			stmt2 = con.createStatement();
			List list = node.getItems();
			// Dependencies are replaced rather than merged: the case's old rows under this parent
			// are deleted, then one row is inserted per item with depend_state 0.
			plansql = "delete from " + depSetName + " where project_id="
					+ Integer.valueOf(projectId)
					+ " and set_name=? and case_name = ?";
			logger.info(plansql);
			executeSql(con, plansql, newParent.getKey(), node.getName()); // execute
			TestNode dep = null;
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				dep = (TestNode) iterator.next();
				plansql = "insert into " + depSetName + " values("
						+ Integer.valueOf(projectId) + ",?,?,0,?)";
				logger.info(plansql);
				executeSql(con, plansql, node.getName(), dep.getName(),
						newParent.getKey()); // execute
			}
			// allset_set targets record refresh code 9 and clear refresh rows through stmt2.
			// plan_set targets record code 1. Other set names record nothing.
			if ("allset_set".equals(setName)) {
				this.addRefresh(newParent.getKey(), node.getValue(), node
						.getName(), 9, con, projectId);
				deleteRefreshRows("", newParent.getKey(), "", 3, 1, stmt2,
						projectId);
			} else if ("plan_set".equals(setName)) {
				this.addRefresh(newParent.getKey(), node.getValue(), node
						.getName(), 1, con, projectId);
			}

			// Copying the io rows comes last, so the member row and its set name already match the
			// new parent.
			copyCaseIoRows(con, newParent, node, projectId);

		} catch (Exception ex) {
			// The connection is rolled back before the exception is rethrown; removeTestCase also
			// rolls back and closes it.
			logger.error(ex.getMessage());
			try {
				con.rollback();
			} catch (Exception ignore) {
			}
			throw ex;
		} finally { // closing
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception ignore) {
			}
			try {
				stmt2.close();
			} catch (Exception ignore) {
			}
			try {
				stmt.close();
			} catch (Exception ignore) {
			}
		}
	}

	public void resetTestPlan(String oldName, String newName, Connection con,
			String projectId) throws Exception {
		PreparedStatement pstmt = null;
		StringBuffer sb = new StringBuffer();
		try {
			// Works only on the tables derived from tableName ("allset_set", plus its "_io" and
			// "_dep" tables), whatever set name the nodes carry.
			String name = tableName + "_set";
			// Copies every member row of oldName under newName, with the final FLAG column forced
			// to 0.
			sb
					.append("insert into "
							+ name
							+ " select  project_id,case_Name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,version,description,case_state,?,0 from "
							+ name + " where set_Name = ? and project_id = ?");
			pstmt = con.prepareStatement(sb.toString());
			pstmt.setString(1, newName);
			pstmt.setString(2, oldName);
			pstmt.setInt(3, Integer.valueOf(projectId));
			logger.info(sb.toString());
			pstmt.execute();
			sb.delete(0, sb.length());

			String ioSetName = name + "_io";
			// The io rows of the old set are copied unchanged except for set_name.
			sb.append("insert into "
							+ ioSetName
							+ " select  project_id,type,name,assign,value,description,state,? from "
							+ ioSetName + " where set_Name = ? and project_id = ?");
			pstmt = con.prepareStatement(sb.toString());
			pstmt.setString(1, newName);
			pstmt.setString(2, oldName);
			pstmt.setInt(3, Integer.valueOf(projectId));
			logger.info(sb.toString());
			pstmt.execute();
			sb.delete(0, sb.length());

			String depSetName = name + "_dep";
			// Dependency rows are copied last, keeping case_name, depend and depend_state.
			sb.append("insert into " + depSetName
					+ " select project_id,case_name,depend,depend_state,? from "
					+ depSetName + " where set_Name = ? and project_id = ?");
			pstmt = con.prepareStatement(sb.toString());
			pstmt.setString(1, newName);
			pstmt.setString(2, oldName);
			pstmt.setInt(3, Integer.valueOf(projectId));
			logger.info(sb.toString());
			pstmt.execute();

		} catch (Exception ex) {
			// Errors are rethrown unchanged. Nothing here commits, rolls back or closes
			// statements, so the caller decides how the three inserts finish.
			throw ex;
		}
	}

	public boolean copyTestCase(TestCaseNode newParent, TestCaseNode node,
			String action, Connection con, String projectId) throws Exception {

		String depSetName = newParent.getSetName() + "_dep";
		String setName = newParent.getSetName();
		boolean rc = true;
		try {
			// Auto-commit is turned off here, the work is committed here and the connection is
			// closed in finally, so the connection cannot be used after this method returns.
			con.setAutoCommit(false);
			// A null or blank action inserts the whole node as a new member row, with type and
			// option concatenated as numbers and case_state fixed at 0, and then rewrites its
			// dependencies. Every bound value, including the project id and state2, is passed as a
			// string.
			if (action == null || action.trim().equals("")) {
				String sql = "insert into " + setName + " values (?,?,?,"
						+ node.getType() + ",?,?,?," + node.getOption()
						+ ",?,?,?,0,?,?)";
				logger.info(sql);
				executeSql(con, sql, projectId, node.getName(),
						node.getClazz(), node.getRole(), node.getDataName(),
						node.getValue(), node.getTagText(), node.getOwner(),
						node.getDescription(), newParent.getKey(),
						String.valueOf(newParent.getState2())); // execute
				List list = node.getItems();
				sql = "delete from " + depSetName
						+ " where project_id=? and set_name=? and case_name = ?";
				logger.info(sql);
				executeSql(con, sql, projectId, newParent.getKey(),
						node.getName()); // execute
				TestNode dep = null;
				for (Iterator iterator = list.iterator(); iterator.hasNext();) {
					dep = (TestNode) iterator.next();
					sql = "insert into " + depSetName + " values("
							+ Integer.valueOf(projectId) + ",?,?,0,?)";
					executeSql(con, sql, node.getName(), dep.getName(),
							newParent.getKey()); // execute
				}
			} else if (action.equalsIgnoreCase("Depends")) {
				List list = node.getItems();
				String sql = "delete from " + depSetName
						+ " where project_id=? and set_name=? and case_name = ?";
				logger.info(sql);
				executeSql(con, sql, projectId, newParent.getKey(),
						node.getName()); // execute
				TestNode dep = null;
				for (Iterator iterator = list.iterator(); iterator.hasNext();) {
					dep = (TestNode) iterator.next();
					sql = "insert into " + depSetName + " values("
							+ Integer.valueOf(projectId) + ",?,?,0,?)";
					logger.info(sql);
					executeSql(con, sql, node.getName(), dep.getName(),
							newParent.getKey()); // execute
				}
			} else if (action.equalsIgnoreCase("Role")) {
				String sql = "update " + setName + " set case_role = ? "
						+ "where project_id=" + Integer.valueOf(projectId)
						+ " and case_name = ? and set_name=?";
				logger.info(sql);
				executeSql(con, sql, node.getRole(), node.getName(),
						newParent.getKey()); // execute

			} else if (action.equalsIgnoreCase("Clazz")) {
				String sql = "update " + setName + " set case_clazz = ? "
						+ "where project_id=" + Integer.valueOf(projectId)
						+ " and case_name = ? and set_name=?";
				logger.info(sql);
				executeSql(con, sql, node.getClazz(), node.getName(),
						newParent.getKey()); // execute

			} else if (action.equalsIgnoreCase("ProtoType")) {
				String sql = "update " + setName + " set case_clazz = ? "
						+ "where project_id=" + Integer.valueOf(projectId)
						+ " and  case_name = ? and set_name=?";
				logger.info(sql);
				executeSql(con, sql, node.getClazz(), node.getName(),
						newParent.getKey()); // execute

			} else if (action.equalsIgnoreCase("WlAction")) {
				// The option is concatenated into the SQL as a quoted literal; the project id,
				// name and key are bound.
				String sql = "update " + setName + " set wl_Action = '"
						+ node.getOption() + "' "
						+ "where project_id=? and  case_name = ? and set_name=?";
				logger.info(sql);
				executeSql(con, sql, projectId, node.getName(),
						newParent.getKey()); // execute

			} else if (action.equalsIgnoreCase("WlCases")) {
				String sql = "update " + setName + " set wl_case = ? "
						+ "where project_id=" + Integer.valueOf(projectId)
						+ " and case_name = ? and set_name=?";
				logger.info(sql);
				executeSql(con, sql, node.getTagText(), node.getName(),
						newParent.getKey()); // execute

			} else if (action.equalsIgnoreCase("Description")) {
				String sql = "update " + setName + " set description = ? "
						+ "where project_id=" + Integer.valueOf(projectId)
						+ " and case_name = ? and set_name=?";
				logger.info(sql);
				executeSql(con, sql, node.getDescription(), node.getName(),
						newParent.getKey()); // execute
			} else if (action.equalsIgnoreCase("DataName")) {
				String sql = "update " + setName + " set case_name = ?"
						+ " where project_id=" + Integer.valueOf(projectId)
						+ " and case_name = ? and set_name=?";
				logger.info(sql);
				executeSql(con, sql, node.getDataName(), node.getName(),
						newParent.getKey()); // execute
			}
			con.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
			rc = false;
			try {
				con.rollback();
			} catch (Exception ignore) {
			}
			throw ex;
		} finally { // closing
			// The connection is closed on every path, after commit or rollback.
			try {
				con.close();
			} catch (Exception ignore) {
			}
		}
		return rc;
	}

	public boolean linkTestCase(TestCaseNode newParent, TestCaseNode oldNode,
			TestCaseNode node, Connection con, String projectId)
			throws Exception {

		// Only oldNode and node are checked; newParent is used without a check.
		if (oldNode == null || node == null) {
			throw new Exception("New Component and oldComponent can not be null");
		}
		String setName = newParent.getSetName();
		String depName = newParent.getSetName() + "_dep";
		String ioName = newParent.getSetName() + "_io";
		boolean rc = true;
		try {
			con.setAutoCommit(false);
			// The rename runs first so that every later update, which matches on node.getName(),
			// finds the row. It renames the member row, its own dependency rows, and other cases'
			// dependencies on it.
			if (!oldNode.getName().equals(node.getName())) {
				String sql = "update " + setName + " set case_name = ?"
						+ " where project_id=" + Integer.valueOf(projectId)
						+ " and case_name = ? and set_name=?";
				logger.info(sql);
				executeSql(con, sql, node.getName(), oldNode.getName(),
						newParent.getKey()); // execute
				String sqldep = "update " + depName + " set case_name = ?"
						+ " where project_id=" + Integer.valueOf(projectId)
						+ " and case_name = ? and set_name=?";
				logger.info(sqldep);
				executeSql(con, sqldep, node.getName(), oldNode.getName(),
						newParent.getKey()); // execute

				sqldep = "update " + depName + " set depend = ?"
						+ " where project_id=" + Integer.valueOf(projectId)
						+ " and depend = ? and set_name=?";
				logger.info(sqldep);
				executeSql(con, sqldep, node.getName(), oldNode.getName(),
						newParent.getKey()); // execute

				// Type-4 io rows named "old.x" are renamed to "new.x": CONCAT_WS joins the new
				// name with the text after the last dot. With old "login" and new "signin",
				// "login.user" becomes "signin.user", while "login.a.b" becomes "signin.b".
				sqldep = "update " + ioName
						+ " set name=CONCAT_WS('.',?,SUBSTRING_INDEX(name,'.', -1)) where project_id="
						+ Integer.valueOf(projectId)
						+ " and name like ? and type = 4 and set_name=?";
				logger.info(sqldep);
				executeSql(con, sqldep, node.getName(),
						oldNode.getName() + ".%", newParent.getKey()); // execute
			}

			// A class change updates case_clazz and then rebuilds the case's io rows under the
			// parent.
			if (!oldNode.getClazz().equals(node.getClazz())) {
				String sql = "update " + setName + " set case_clazz = ? "
						+ "where project_id=" + Integer.valueOf(projectId)
						+ " and case_name = ? and set_name=?";
				logger.info(sql);
				executeSql(con, sql, node.getClazz(), node.getName(),
						newParent.getKey()); // execute
				copyCaseIoRows(con, newParent, node, projectId);
			}

			if (!oldNode.getValue().equals(node.getValue())) {
				String sql = "update " + setName + " set table_name = ? "
						+ "where project_id=" + Integer.valueOf(projectId)
						+ " and case_name = ? and set_name=?";
				logger.info(sql);
				executeSql(con, sql, node.getValue(), node.getName(),
						newParent.getKey()); // execute
			}

			// Dependencies are always rewritten from node.getItems(), whether or not they changed.
			List list = node.getItems();
			String sql = "delete from " + depName + " where project_id="
					+ Integer.valueOf(projectId)
					+ " and case_name = ? and set_name=?";
			logger.info(sql);
			executeSql(con, sql, node.getName(), newParent.getKey()); // execute
			TestNode dep = null;
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				dep = (TestNode) iterator.next();
				sql = "insert into " + depName + " values("
						+ Integer.valueOf(projectId) + ",?,?,0,?)";
				logger.info(sql);
				executeSql(con, sql, node.getName(), dep.getName(),
						newParent.getKey()); // execute
			}

			if (!oldNode.getRole().equals(node.getRole())) {
				sql = "update " + setName + " set case_role = ? "
						+ "where project_id=" + Integer.valueOf(projectId)
						+ " and case_name = ? and set_name=?";
				logger.info(sql);
				executeSql(con, sql, node.getRole(), node.getName(),
						newParent.getKey()); // execute
			}

			// Options are compared with !=; only a difference rewrites wl_Action, which is
			// concatenated into the SQL as a quoted literal.
			if (oldNode.getOption() != node.getOption()) {
				sql = "update " + setName + " set wl_Action = '"
						+ node.getOption() + "' " + "where project_id="
						+ Integer.valueOf(projectId)
						+ " and case_name = ? and set_name=?";
				logger.info(sql);
				executeSql(con, sql, node.getName(), newParent.getKey()); // execute
			}

			if (!oldNode.getTagText().equals(node.getTagText())) {
				sql = "update " + setName + " set wl_case = ?"
						+ " where project_id=" + Integer.valueOf(projectId)
						+ " and case_name = ? and set_name=?";
				logger.info(sql);
				executeSql(con, sql, node.getTagText(), node.getName(),
						newParent.getKey()); // execute
			}

			// A null new description is never written, so a description cannot be cleared here.
			if (node.getDescription() != null) {
				if (!node.getDescription().equals(oldNode.getDescription())) {
					sql = "update " + setName + " set description = ?"
							+ " where project_id=" + Integer.valueOf(projectId)
							+ " and case_name = ? and set_name=?";
					logger.info(sql);
					executeSql(con, sql, node.getDescription(),
							node.getName(), newParent.getKey()); // execute
				}
			}

			// Only the last statement built is logged before the commit.
			logger.info(sql);
			con.commit();
		} catch (Exception ex) {
			logger.info(ex.getMessage());
			rc = false;
			try {
				con.rollback();
			} catch (Exception e) {

			}
			throw ex;
		} finally { // closing
			try {
				con.close();
			} catch (Exception e) {

			}
		}
		return rc;
	}

	public void unlinkTestCase(TestCaseNode newParent, TestCaseNode node,
			Connection con, String projectId) throws Exception {
		try {
			// The io rows are rebuilt without a commit here, and the connection is closed either
			// way.
			copyCaseIoRows(con, newParent, node, projectId);
		} finally { // closing
			try {
				con.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Updates the order in which the test cases will be executed.
	 */
	public void removeCases(String[] data, String test_plan, Connection con,
			String projectId) throws SQLException {
		PreparedStatement pstmt = null;
		// The plan's current members are loaded through addTestCase, using a root keyed by
		// test_plan and tagged plan_set.
		TestCaseNode root = new TestCaseNode();
		root.setKey(test_plan);
		root.setSetName("plan_set");
		this.addTestCase(test_plan, test_plan, root, con, projectId);
		TestCaseNode node = null;
		Map map = new HashMap();
		// Members are indexed by name; if two share a name, the later one wins.
		for (Enumeration em = root.children(); em.hasMoreElements();) {
			node = (TestCaseNode) em.nextElement();
			map.put(node.getName(), node);
		}
		// Every plan_set row of this plan is deleted before the batch reinserts them, so any
		// member whose name is not in data is dropped.
		pstmt = con
				.prepareStatement("delete from plan_set where set_Name = ? and project_Id = ?");
		pstmt.setString(1, test_plan);
		pstmt.setInt(2, Integer.valueOf(projectId));
		pstmt.execute();
		String sql = "insert into " + root.getSetName()
				+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
		pstmt = con.prepareStatement(sql);
		// Rows are reinserted in data order with wl_action set to i + 1. Data {"b", "a"} gives b
		// position 1 and a position 2. Names not found among the loaded members are skipped, and
		// the position they would have had is left unused.
		for (int i = 0; i < data.length; i++) {
			node = (TestCaseNode) map.get(data[i]);
			if (node != null) {
				pstmt.setInt(1, Integer.valueOf(projectId));
				pstmt.setString(2, node.getName());
				pstmt.setString(3, node.getClazz());
				pstmt.setInt(4, node.getType());
				pstmt.setString(5, node.getRole());
				pstmt.setString(6, node.getDataName());
				pstmt.setString(7, node.getValue());
				pstmt.setInt(8, i + 1);
				pstmt.setString(9, node.getTagText());
				pstmt.setString(10, node.getOwner());
				pstmt.setString(11, node.getDescription());
				pstmt.setInt(12, node.getState());
				// The key column holds the member's original set_name, so each row stays under the
				// same plan.
				pstmt.setString(13, node.getKey());
				pstmt.setInt(14, node.getState2());
				pstmt.addBatch();
			}
		}
		pstmt.executeBatch();
		logger.info(sql);
		pstmt.close();
	}

	protected void copyCaseIoRows(Connection con, TestCaseNode newParent,
			TestCaseNode component, String projectId) throws Exception {

		PreparedStatement pstmt2 = null;
		// Rows are written to the parent's io table. They are read from the component's own set io
		// table, or from the parent's table when the component has no set name.
		String ioName = newParent.getSetName() + "_io";
		String oldIoName = component.getSetName();
		String sql = null;
		String[] params = null;
		try {
			if(component.getSetName()!=null && !component.getSetName().equals("")){
				oldIoName = component.getSetName() + "_io";
			} else {
				oldIoName = ioName;
			}
			
			// The component's earlier type-4 rows under this parent are removed first, so repeated
			// calls do not duplicate them.
			deleteIoByName(con, newParent, component.getName(), projectId);
			if (ioName.equals("plan_set_io")) {
				// Copies the source set's type-0 rows, where set_name is the component value, as
				// type-4 rows with assign -1, named "component.name" and filed under the parent
				// key. Component "login" and source row "user" give "login.user".
				sql = "insert into "
						+ ioName
						+ " select distinct ?,"
						+ 4
						+ ",CONCAT_WS('.',?,name),-1,value,description,state,? from "
						+ oldIoName
						+ " where project_id="
						+ Integer.valueOf(projectId)
						+ " and set_name=? and type = " + 0;
				params = new String[] { projectId, component.getName(),
						newParent.getKey(), component.getValue() };
			} else {
				sql = "insert into "
						+ ioName
						+ " select distinct ?,"
						+ 4
						+ ",CONCAT_WS('.',?,name),-1,value,description,state,? from "
						+ oldIoName
						+ " where project_id="
						+ Integer.valueOf(projectId)
						+ " and set_name=? and type = " + 0;
				params = new String[] { projectId, component.getName(),
						newParent.getKey(), component.getValue() };
			}
			logger.info(sql);
			pstmt2 = prepare(con, sql, params);
			pstmt2.execute();
			// After the copy, an allset_set parent refreshes case_clazz from the allcase name for
			// the component's table, and a plan_set parent refreshes case_name from the allset
			// name.
			if ("allset_set".equals(newParent.getSetName())) {
				sql = "update "
						+ newParent.getSetName()
						+ " set case_clazz = (select name from allcase where table_Name = ?"
						+ " and project_Id="
						+ Integer.valueOf(projectId)
						+ ") where table_Name = ? and set_Name=? and project_Id= ?";
				params = new String[] { component.getValue(),
						component.getValue(), newParent.getKey(), projectId };
			} else if ("plan_set".equals(newParent.getSetName())) {
				sql = "update "
						+ newParent.getSetName()
						+ " set case_name = (select name from allset where table_Name = ?"
						+ " and project_Id="
						+ Integer.valueOf(projectId)
						+ ") where table_Name = ? and set_Name=? and project_Id= ?";
				params = new String[] { component.getValue(),
						component.getValue(), newParent.getKey(), projectId };
			}
			logger.info(sql);
			pstmt2 = prepare(con, sql, params);
			pstmt2.execute();

		} finally { // closing
			try {
				pstmt2.close();
			} catch (Exception ignore) {
			}
		}

	}

	@Override
	protected boolean deleteIoByName(Connection con, TestCaseNode component,
			String name, String projectId) {
		boolean rc;
		PreparedStatement pstmt = null;
		// The io table comes from the set name of the node passed in; copyCaseIoRows passes the
		// new parent.
		String tablename = component.getSetName() + "_io";
		try {
			pstmt = con
					.prepareStatement("delete from "
							+ tablename
							+ " where project_Id = ? and set_Name = ? and type =? and name like ?");
			pstmt.setInt(1, Integer.valueOf(projectId));
			pstmt.setString(2, component.getKey());
			pstmt.setInt(3, 4);
			// Matches rows whose names start with the given name and a dot. LIKE still treats any
			// % or _ inside name as a wildcard.
			pstmt.setString(4, name + ".%");
			logger.info("delete from " + tablename
					+ " where project_Id = " + Integer.valueOf(projectId)
					+ " and set_Name = '" + component.getKey() + "' and type ="
					+ 4 + " and name like '" + name + ".%'");
			// JDBC execute() returns false for a DELETE, and the catch also sets false, so the
			// result does not tell success from failure.
			rc = pstmt.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
			rc = false;
		} finally {
			try {
				pstmt.close();
			} catch (Exception ex) {
			}
		}
		return rc;
	}

	/**
	 * The status, refresh and project-id callbacks below have empty bodies and do nothing.
	 */
	@Override
	public void onStatusUpdate(String value) {

	}

	@Override
	public void onRefresh(String scriptName) {

	}

	public void setProjectId(Integer projectId) {

	}

	public TestNode findRequirement(String table, Connection conn,
			String projectId) {
		PreparedStatement pstmt = null;
		TestNode tc = null;
		ResultSet rs = null;
		// Reads the project's allset rows whose table_name equals table.
		String sql = "select group_name,name,table_name,description,version from allset where  project_id="
				+ Integer.valueOf(projectId) + " and table_Name = ?";
		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, table);
			rs = pstmt.executeQuery();
			// Only the first matching row is used; no match, or a caught SQL error, returns null.
			if (rs.next()) {
				tc = new TestCaseNode(rs.getString(1), // group name
						rs.getString(2), // test case name
						rs.getString(3));
				tc.setType(1);
				tc.setSummary(rs.getString(4));
				tc.setKey(rs.getString(3));
				tc.setOwner(rs.getString(5));
			}
			logger.info(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}

		}
		return tc;
	}

	public TestCaseNode createTestCase(String xmlFile, String csClass,
			TestCaseNode newParent, String projectId) {
		Connection con = null;
		try {
			// The session connection is closed after addTestCase returns or throws.
			con = session.connection();
			return addTestCase(xmlFile, csClass, newParent, con, projectId);
		} finally { // closing
			try {
				con.close();
			} catch (Exception ignore) {
			}
		}
	}

	public Map queryChildCases(String groupName, String setName, Connection con,
			String projectId) {
		// Always returns null; callers must handle the null map.
		return null;
	}

	@Override
	public Map loadTestPlan(String filter) {
		Connection con = null;
		Map rc = null;
		try {
			con = session.connection();
			// getTestCaseMap receives filter in its project-id position, so filter must be numeric
			// text.
			rc = getTestCaseMap(con, filter);
		} finally { // closing
			try {
				if (con != null) {
					con.close();
				}
			} catch (Exception ignore) {
			}
		}
		return rc;
	}

	@Override
	public boolean isTestPlanNameTaken(String group, String projectId)
			throws Exception {
		Connection con = null;
		boolean rc = false;
		try {
			con = session.connection();
			// Goes through testPlanExists, which inserts a group row. A successful call therefore
			// adds that row and returns true, and this method does not commit.
			rc = this.testPlanExists(group, con, projectId);
		} finally { // closing
			try {
				con.close();
			} catch (Exception ignore) {
			}
		}
		return rc;
	}

	@Override
	public void addTestPlan(String group, String name, String clazz,
			String projectId) throws Exception {
		Connection con = null;
		try {
			con = session.connection();
			this.updateTestPlan(group, name, clazz, con, projectId);
			// updateTestPlan does not commit, so the commit happens here before the connection
			// closes.
			con.commit();
		} finally {
			try {
				con.close();
			} catch (Exception ignore) {
			}
		}
	}

	@Override
	public Vector filterTestCases(Vector data, String projectId) {
		Connection con = null;
		Vector rc = new Vector();
		try {
			con = session.connection();
			// Errors inside the delegate are already caught there; this method only adds closing
			// the connection.
			rc = this.filterTestCases(data, con, projectId);
		} finally {
			try {
				con.close();
			} catch (Exception ex) { // closing

			}
		}
		return rc;
	}

	public void removeTestCase(TestCaseNode node, TestCaseNode caseNode,
			String projectId) throws Exception {
		Connection con = null;
		try {
			con = session.connection();
			// Auto-commit is turned off so that everything moveTestCase writes commits or rolls
			// back as one unit.
			con.setAutoCommit(false);
			this.moveTestCase(node, caseNode, con, projectId);
			con.commit();
		} catch (Exception ex) {
			ex.printStackTrace();
			try {
				con.rollback();
			} catch (Exception ignore) {
			}
			throw ex;
		} finally { // closing
			try {
				con.close();
			} catch (Exception ignore) {
			}
		}

	}

	public boolean canRemoveTestCase(TestCaseNode newParent,
			TestCaseNode oldParent, String action, String projectId)
			throws Exception {
		Connection con = null;
		boolean rc = true;
		try {
			con = session.connection();
			// copyTestCase commits or rolls back and closes the connection itself; the later close
			// here is a no-op on an already-closed JDBC connection.
			con.setAutoCommit(false);
			rc = this.copyTestCase(newParent, oldParent, action, con,
					projectId);
		} catch (Exception ex) {
			rc = false;
			try {
				con.rollback();
			} catch (Exception ignore) {
			}
			throw ex;
		} finally { // closing
			try {
				con.close();
			} catch (Exception e) {

			}
		}
		return rc;
	}

	public boolean canMoveTestCase(TestCaseNode newParent, TestCaseNode oldNode,
			TestCaseNode node, String projectId) throws Exception {
		Connection con = null;
		boolean rc = false;
		try {
			con = session.connection();
			con.setAutoCommit(false);
			// linkTestCase likewise finishes and closes the transaction before this method's
			// rollback or close runs.
			rc = linkTestCase(newParent, oldNode, node, con, projectId);
		} catch (Exception ex) {
			rc = false;
			try {
				con.rollback();
			} catch (Exception e) {

			}
			throw ex;
		} finally { // closing
			try {
				con.close();
			} catch (Exception e) {
			}
		}
		return rc;
	}

	public void swapTestCases(TestCaseNode newParent, TestCaseNode oldNode,
			String projectId) throws Exception {
		Connection con = null;
		try {
			con = session.connection();
			// Rebuilds oldNode's io rows under newParent without an explicit commit, then closes
			// the connection.
			copyCaseIoRows(con, newParent, oldNode, projectId);
		} finally { // closing
			try {
				con.close();
			} catch (Exception e) {
			}
		}
	}

	public TestNode findCaseByTable(String table, String projectId) {
		Connection conn = null;
		TestNode tc = null;
		// The connection is taken before the try, so a failure here skips the finally.
		conn = session.connection();
		try {
			tc = this.findRequirement(table, conn, projectId);
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException se) {

			}
		}
		return tc;
	}

	public boolean planExists(String name, Connection conn, String createdBy)
			throws Exception {
		// Always returns false; the arguments are ignored.
		return false;
	}

	public Map getTestPlanRequirements(Connection conn, String branchName,
			String projectName) throws Exception {
		// Always returns null.
		return null;
	}

	public void addTestPlan(String parentName, String groupForm,
			String childName, String projectName, Connection conn,
			String createdBy) throws Exception {
		PreparedStatement pstmt = null;
		try {
			StringBuffer sb = new StringBuffer();
			// Clones one allset row into a new row with group parentName, name groupForm and table
			// childName. createdBy is bound as the project id and projectName as the source
			// table_name. Errors are printed, not thrown.
			sb
					.append("insert into allset(project_Id,group_name,name,table_name,data_name,version,description)");
			sb
					.append(" select project_Id,?,?,?,data_name,version,description from allset s");
			sb
					.append(" where s.project_Id = ? and s.table_name = ? ");
			logger.info(sb.toString());
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, parentName);
			pstmt.setString(2, groupForm);
			pstmt.setString(3, childName);
			pstmt.setInt(4, Integer.valueOf(createdBy));
			pstmt.setString(5, projectName);
			pstmt.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {
			}
		}

	}

	public boolean copySetCases(String newSetName, String oldSetName,
			Connection conn, String createdBy) throws Exception {
		PreparedStatement pstmt = null;
		boolean rc = false;
		try {
			StringBuffer sb = new StringBuffer();
			// Copies the member rows of oldSetName into newSetName. The join keeps only rows whose
			// case_clazz names an allcase entry in the same project. createdBy is bound as the
			// project id.
			sb
					.append("insert into allSet_set  (project_id,case_name,case_clazz,case_type,case_role,case_data,table_name,");
			sb
					.append(" wl_action,wl_case,version,description,case_state,set_name) ");
			sb
					.append(" select a.project_id,a.case_name,a.case_clazz,a.case_type,a.case_role,a.case_data, ");
			sb
					.append(" a.table_name,a.wl_action,a.wl_case,a.version,a.description,a.case_state,? ");
			sb.append(" from allSet_set a ,allcase b  ");
			sb
					.append(" where a.case_clazz = b.name and a.project_id=b.project_id and a.project_id = ?");
			sb.append(" and a.set_Name = ? ");
			logger.info(sb.toString());
			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, newSetName);
			pstmt.setString(2, createdBy);
			pstmt.setString(3, oldSetName);
			// execute() returns false for an INSERT, so rc is false both after a successful copy
			// and after a caught error.
			rc = pstmt.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {
			}
		}
		return rc;
	}

	public boolean copySetIo(String newSetName, String oldSetName,
			Connection conn, String createdBy) throws Exception {
		PreparedStatement pstmt = null;
		boolean rc = false;
		try {

			StringBuffer sb = new StringBuffer();
			// Copies the io rows of oldSetName into newSetName, but only when oldSetName is the
			// table_name of an allset row in the project; createdBy is parsed as the project id.
			sb.append("insert into allset_set_io ");
			sb
					.append(" (project_id,type,name,assign,value,description,state,set_name) ");
			sb
					.append(" select a.project_id,a.type,a.name,a.assign,a.value,a.description,a.state,? from allset_set_io a,allset b ");
			sb
					.append(" where a.project_id = b.project_id and a.set_name = b.table_name ");
			sb
					.append(" and  a.project_id  = ? and a.set_name = ?  ");
			logger.info(sb.toString());

			pstmt = conn.prepareStatement(sb.toString());
			pstmt.setString(1, newSetName);
			pstmt.setInt(2, Integer.valueOf(createdBy));
			pstmt.setString(3, oldSetName);
			rc = pstmt.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (pstmt != null) {
					pstmt.close();
				}
			} catch (Exception e) {
			}
		}
		return rc;
	}

	public boolean runNameExists(String testRunName, String projectId,
			Connection conn) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = "";
		boolean rc = false;
		try {
			// Any allrun row with this exact runName in the project makes the result true; a SQL
			// error yields false.
			sql = "SELECT runName FROM allrun a where a.project_id="
					+ Integer.valueOf(projectId) + " and runName = ?";
			logger.info(sql);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, testRunName);
			rs = stmt.executeQuery();
			if (rs != null && rs.next()) {
				rc = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			rc = false;
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
			try {
				if (stmt != null) {
					stmt.close();
				}
			} catch (Exception e) {
			}
		}
		return rc;
	}

	public Map listCasesByProject(Connection connection, String projectName,
			int split) throws Exception {
		// Always returns null.
		return null;
	}

	private PreparedStatement prepare(Connection con, String sql,
			String... params) throws SQLException {
		// Binds every value as a string at positions 1, 2, …, in argument order. The caller must
		// close the returned statement.
		PreparedStatement pstmt = con.prepareStatement(sql);
		for (int i = 0; i < params.length; i++) {
			pstmt.setString(i + 1, params[i]);
		}
		return pstmt;
	}

	private void executeSql(Connection con, String sql, String... params)
			throws SQLException {
		// The statement is closed even when execute fails, and the exception still propagates.
		PreparedStatement pstmt = prepare(con, sql, params);
		try {
			pstmt.execute();
		} finally {
			pstmt.close();
		}
	}

	private int bindNames(PreparedStatement pstmt, int index, Vector data)
			throws SQLException {
		// Binds the names from the given index and returns the next free index; starting at 2 with
		// three names binds 2, 3 and 4 and returns 5.
		for (Iterator iterator = data.iterator(); iterator.hasNext();) {
			pstmt.setString(index++, (String) iterator.next());
		}
		return index;
	}

}
