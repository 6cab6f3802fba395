/*
 * Reads and writes test components in a project's component table over JDBC, together with their
 * manual keyword rows in manualcomponent, their constraint rules in tc_constraints_rule and the
 * dictionary values linked to those rules. Component rows carry a groupname and a modulename. A
 * row whose modulename is null stands for a group, and the tree, export and listing queries tell
 * groups from components by that null. Methods that take no Connection borrow one from the
 * Hibernate session given to setSession, pass it to a same-class method that takes a Connection,
 * and close it afterwards, so setSession must run before any of them. Connection-taking methods
 * leave commit and closing to their caller, except validateModel and verifyModel, which commit
 * themselves.
 */
package com.ralrivo.tc.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.sql.DataSource;
import javax.swing.JOptionPane;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import com.ralrivo.tc.model.Contact;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.testcase.TestCaseNode;

/**
 * All session-backed methods read the single session field, so each setSession call changes the
 * connection source for every later call on this instance.
 */
public class ComponentDao extends UserScopedDao implements TestCaseDao2 {
	Logger logger = Logger.getLogger(ComponentDao.class);
	/** 组件表名 */
	private final static String componentTable 			= "component";

	public void setPrefix(String projectCode) {
	}

	private String schemaName = "";

	/**
	 * Null until setSession runs. Every wrapper dereferences it, so calling one earlier throws a
	 * NullPointerException from session.connection().
	 */
	protected Session session = null;
	/**
	 * Resolved once in the constructor. writeBatch hands it the updated component's key after a
	 * cond 2 update.
	 */
	private final CaseRelation dictRelationDao;
	private DataSource dataSource = null;

	public ComponentDao() {
		// The DaoFactoryImpl singleton must be usable when this object is constructed, because the
		// relation DAO is fetched here rather than on first use.
		this.dictRelationDao = DaoFactoryImpl.getInstance().getCaseRelation();
	}

	@Override
	public void setSession(Session session) {
		this.session = session;
	}

	/**
	 * The first argument goes to existsIn, which runs it verbatim as a whole SQL statement. The
	 * result is true only when that statement returns at least one row, and nodeName fills
	 * existsIn's project parameter.
	 */
	@Override
	public boolean hasEntry(String parentId, String nodeName) {

		Connection con = null;

		try {
			con = session.connection();
			return existsIn(parentId, con, nodeName);
		} finally {

			// If session.connection() throws, con stays null and this close throws a
			// NullPointerException that the empty catch absorbs, so the original exception is the
			// one that propagates. Every wrapper below repeats this borrow, delegate and close
			// pattern.
			try {
				con.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Inserts one component row through countMatching. nodeId lands in the rootname column,
	 * parentId in groupname, and nodeName is bound as the project id. Any SQL failure propagates
	 * to the caller.
	 */
	@Override
	public void insertRecord(TestCaseNode node, String nodeId, String parentId, String nodeName) throws Exception {
		Connection con = null;

		try {
			con = session.connection();
			countMatching(node, nodeId, parentId, con, nodeName);
		} finally {
			try {
				con.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Inserts rather than updates: bindValue writes a row whose modulename is null, so the new row
	 * is a group named after the node. nodeId becomes rootname and parentId the project id.
	 */
	@Override
	public void updateRecord(TestCaseNode node, String nodeId, String parentId) {

		Connection con = null;

		try {
			con = session.connection();
			bindValue(node, nodeId, con, parentId);
		} finally {
			try {
				con.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Returns the whole group and component tree of the project whose id is parentId, as built by
	 * fetchOne. The tree is complete before the connection is closed.
	 */
	@Override
	public TestCaseNode findByName(String parentId) {

		Connection con = null;

		try {
			con = session.connection();
			return fetchOne(con, parentId);
		} finally {
			try {
				con.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Runs on the caller's connection and leaves it open. It looks the component up by module name
	 * nodeId within project parentId and returns null when nothing matches.
	 */
	@Override
	public TestCaseNode createRecord(Connection conn, String nodeId, String parentId) {

		return fetchByKey(nodeId, conn, parentId);
	}

	/**
	 * cond selects what writeRow deletes: 1 removes a whole group with its components' keyword and
	 * rule rows, 2 removes one component. Failures come back as RuntimeException.
	 */
	@Override
	public void saveIndexed(TestCaseNode node, int cond, String projectCode) {
		Connection con = null;

		try {
			con = session.connection();

			writeRow(node, cond, con, projectCode);
		} finally {
			try {
				con.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * id is the current name that writeBatch matches on: the old group name for cond 1, the old
	 * module name for cond 2.
	 */
	@Override
	public void saveTyped(TestCaseNode node, String id, int cond, String projectCode) throws Exception {
		Connection con = null;

		try {
			con = session.connection();

			writeBatch(node, id, cond, con, projectCode);
		} finally {
			try {
				con.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * cond 1 copies the node's script name into its row and cond 2 its data name.
	 * writeBatchIndexed prints and swallows any errors.
	 */
	@Override
	public void applyToRow(TestCaseNode node, int cond, String projectCode) {

		Connection con = null;

		try {
			con = session.connection();

			writeBatchIndexed(node, cond, con, projectCode);
		} finally {

			try {
				con.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Tags the component named node in project subject with the requirement number reqID through
	 * insertLinked.
	 */
	@Override
	public void addLink(String projectCode, String node, int reqID, String subject) {
		Connection con = null;

		try {
			con = session.connection();

			insertLinked(projectCode, node, reqID, con, subject);

		} finally {
			try {
				con.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Lists components tagged with reqID as "group->module" strings.
	 */
	@Override
	public Vector listByProject(int reqID, String subject) {
		Connection con = null;

		try {
			con = session.connection();

			return listIds(reqID, con, subject);

		} finally {
			try {
				con.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Each keyword must hold a requirement number between its first "_" and its first "->"; see
	 * loadMatching.
	 */
	@Override
	public Vector filterNames(Vector keywords, String subject) {
		Connection con = null;

		try {
			con = session.connection();

			return loadMatching(keywords, con, subject);

		} finally {
			try {
				con.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Returns every component name of the project in ascending order, or an empty array when the
	 * queries fail.
	 */
	@Override
	public String[] splitValues(String subject) {
		Connection con = null;

		try {
			con = session.connection();

			return listColumns(con, subject);

		} finally {
			try {
				con.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * Returns up to ten scripted components of the project whose names are not in modules, through
	 * loadRecords.
	 */
	@Override
	public Vector buildRows(Vector modules, String subject) {
		Connection con = null;

		try {
			con = session.connection();

			return loadRecords(modules, con, subject);

		} finally {
			try {
				con.close();
			} catch (Exception e) {

			}
		}
	}

	/**
	 * 检查组名(condition为1)或组件名是否已存在
	 */

	@Override
	public boolean checkExists(String groupName, String moduleName, int condition, Connection con, String ProjectId) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL = null;
		boolean exists = false;
		try {
			// With condition 1 the first argument is checked as a group name, otherwise as a
			// module name, and the second argument is a name excluded from the match. Example:
			// condition 2 with ("Login", "Logon") is true when some row is named Login, but
			// ("Login", "Login") is always false, because one value cannot both equal and differ
			// from itself.
			if (condition == 1) {
				SQL = "select groupname from " + componentTable + " where project_Id = ? and groupname = ? and groupname <> ?";
			} else {
				SQL = "select groupname from " + componentTable + " where project_Id = ? and modulename = ? and modulename <> ?";

			}
			stmt = con.prepareStatement(SQL);
			stmt.setString(1, ProjectId);
			stmt.setString(2, groupName);
			stmt.setString(3, moduleName);
			logger.debug("sql:" + SQL);

			// A SQL failure is printed and yields false, the same answer as no match.
			rs = stmt.executeQuery();
			if (rs != null && rs.next()) {
				exists = true;
			}

		} catch (SQLException se) {

			se.printStackTrace();
		} finally {
			// If preparing the statement failed, rs and stmt are null, and the empty catches
			// absorb the NullPointerExceptions from closing them.
			try {
				rs.close();
			} catch (Exception e) {
			}
			try {
				stmt.close();
			} catch (Exception e) {
			}

		}
		return exists;
	}

	@Override
	public TestCaseNode findFirst(String sql, Connection conn, String ProjectId) {
		TestCaseNode testcase = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL = null;

		try {

			// The sql parameter is bound as a module-name value, not executed. Matches come back
			// ordered by group name, and only the first row is read.
			SQL = "select * from component" + " where project_Id = ? and modulename = ? order by groupname";
			stmt = conn.prepareStatement(SQL);
			stmt.setString(1, ProjectId);
			stmt.setString(2, sql);
			logger.debug("sql:" + SQL);
			rs = stmt.executeQuery();

			if (rs.next()) {
				testcase = new TestCaseNode();
			}

			testcase = new TestCaseNode(rs.getString("modulename"));
			testcase.setVersion(rs.getString("version"));
			testcase.setDescription(rs.getString("description"));
			testcase.setResult(rs.getString("scriptname"));
			testcase.setDescription(rs.getString("dataname"));
			testcase.setRunnerId(rs.getInt("runnerid"));
			testcase.setRunnerId(rs.getInt("runnerid"));

		} catch (SQLException se) {
			se.printStackTrace();
			System.err.println("to start");
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
			}
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return testcase;
	}

	public void setProjectId(String ProjectId) {
	}

	/**
	 * dml 1 deletes a group and dml 2 a single component. Each path removes the dependent
	 * manualcomponent and tc_constraints_rule rows before the component rows, and any other dml
	 * does nothing. ProjectId must parse as an int because several deletes bind it through
	 * Integer.parseInt. Every failure is printed and rethrown as RuntimeException.
	 */
	public void writeRow(TestCaseNode gn, int dml, Connection con, String ProjectId) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL = null;
		try {
			if (dml == 1) {
				// ids collects the group's module names and comIds their pk_id values, in the same
				// row order. Both must be read before the component rows are deleted, since the
				// names and keys are found only there.
				Vector ids = new Vector();
				Vector comIds = new Vector();

				// The null-modulename filter leaves out the group's own row, so only its
				// components' names and keys are collected.
				SQL = "select pk_id,modulename from " + componentTable + " where groupname = ? and project_Id = ? and modulename is not null";
				String fk_com_id = "";
				stmt = con.prepareStatement(SQL);
				stmt.setString(1, gn.getName());
				stmt.setString(2, ProjectId);
				rs = stmt.executeQuery();
				while (rs.next()) {
					ids.add(rs.getString(2));
					comIds.add(Integer.valueOf(rs.getInt(1)));
				}
				stmt.close();
				SQL = "delete from manualcomponent where com_name = ? and project_Id = ?";
				stmt = con.prepareStatement(SQL);
				// Queues one delete per module name and calls runProjectUpdate with code 3 for
				// each name as it is queued, before the batch itself executes below.
				for (Iterator it = ids.iterator(); it.hasNext();) {
					String name = (String) it.next();
					stmt.setString(1, name);
					stmt.setString(2, ProjectId);
					stmt.addBatch();
					runProjectUpdate(name, 3, con, Integer.parseInt(ProjectId));
					logger.debug("sql:" + SQL);
				}
				stmt.executeBatch();
				stmt.close();

				SQL = "delete from tc_constraints_rule where fk_com_id = ? and project_Id = ?";
				stmt = con.prepareStatement(SQL);
				for (Iterator it = comIds.iterator(); it.hasNext();) {
					stmt.setInt(1, ((Integer) it.next()).intValue());
					stmt.setInt(2, Integer.parseInt(ProjectId));
					stmt.addBatch();
					logger.debug("sql:" + SQL);
				}
				stmt.executeBatch();
				stmt.close();

				// One statement removes the group row and all its component rows, since they share
				// the groupname.
				SQL = "delete from " + componentTable + " where groupname = ? and project_Id = ?";
				logger.debug("sql:" + SQL);
				stmt = con.prepareStatement(SQL);
				stmt.setString(1, gn.getName());
				stmt.setString(2, ProjectId);
				stmt.execute();
				runProjectUpdate("组件组：" + gn.getName(), 3, con, Integer.parseInt(ProjectId));
			}
			if (dml == 2) {

				SQL = "select pk_id from " + componentTable + " where modulename = ? and project_Id = ?";
				// Stays 0 when no component has this name, and the rule delete below then targets
				// fk_com_id 0.
				int pk_id = 0;
				stmt = con.prepareStatement(SQL);
				stmt.setString(1, gn.getName());
				stmt.setString(2, ProjectId);
				rs = stmt.executeQuery();
				if (rs.next()) {
					pk_id = rs.getInt(1);
				}
				stmt.close();
				SQL = "delete from tc_constraints_rule where fk_com_id = ? and project_Id = ?";
				stmt = con.prepareStatement(SQL);
				stmt.setInt(1, pk_id);
				stmt.setInt(2, Integer.parseInt(ProjectId));
				stmt.execute();
				stmt.close();
				SQL = "delete from manualcomponent where com_name = ? and project_Id = ?";
				logger.debug("sql:" + SQL);
				stmt = con.prepareStatement(SQL);
				stmt.setString(1, gn.getName());
				stmt.setString(2, ProjectId);
				stmt.execute();
				stmt.close();
				SQL = "delete from " + componentTable + " where modulename = ? and project_Id = ?";
				logger.debug("sql:" + SQL);
				stmt = con.prepareStatement(SQL);
				stmt.setString(1, gn.getName());
				stmt.setString(2, ProjectId);
				stmt.execute();
				runProjectUpdate("组件：" + gn.getName(), 3, con, Integer.parseInt(ProjectId));

			}

		} catch (Exception se) {
			se.printStackTrace();
			throw new RuntimeException(se);
		} finally {
			// rs and stmt are both still null only when dml matched neither branch. The
			// NullPointerException from rs is then absorbed.
			try {
				rs.close();
				stmt.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Runs SQL as-is through a plain Statement, so the caller supplies the complete text. The
	 * result is true only when the first result is a result set with at least one row, and false
	 * for update counts or empty results.
	 */
	public boolean existsIn(String SQL, Connection con, String ProjectId) {
		Statement stmt = null;
		try {
			stmt = con.createStatement();
			logger.debug("sql:" + SQL);
			return stmt.execute(SQL) && stmt.getResultSet().next();
		} catch (SQLException se) {
			se.printStackTrace();
			// On a SQL error a modal Swing dialog with no parent window blocks the calling thread
			// until dismissed, then false is returned.
			JOptionPane.showConfirmDialog(null, "Query Failed\n\n" + se.getLocalizedMessage(), "Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
			return false;
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}

	}

	/**
	 * An empty filter disables the name-pattern clause in loadFiltered.
	 */
	@Override
	public Vector loadRecords(Vector componentNames, Connection con, String projectId) {
		return loadFiltered(componentNames, "", con, projectId);
	}

	/**
	 * 获取用例信息表中所有用例的用户部分显示信息
	 * 
	 * @return Vector 用例信息的所有数组Vector
	 */

	@Override
	public Vector loadFiltered(Vector componentNames, String filter, Connection con, String subject) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StringBuffer buf = new StringBuffer();
		Vector result = new Vector();
		try {
			// Only components with a non-empty scriptname are listed. The optional clauses below
			// are appended in the same order their parameters are bound later, so reordering one
			// without the other shifts every placeholder.
			buf.append("select runnerid,modulename,description,scriptname,dataname,version,pk_id from " + componentTable + " where project_Id = ? and modulename IS NOT NULL and scriptname is not null and scriptname<>''");

			// filter must not be null: "".equals(null) is false, so null would add the like clause
			// and bind "%null%".
			if (!"".equals(filter)) {
				buf.append(" and modulename like ?");
			}
			String filterCond = "";
			if (componentNames != null && componentNames.size() > 0) {
				// Adds one placeholder per excluded name, and i only decides whether a comma goes
				// before it. Example: two names and filter "lo" give "... and modulename like ?
				// and modulename not in (?,?) order by modulename limit 10", bound to subject,
				// "%lo%", then both names.
				filterCond = " and modulename not in (";

				int i = 0;
				for (Iterator it = componentNames.iterator(); it.hasNext();) {
					it.next();
					if (i == 0) {
						filterCond = filterCond + "?";
						i = 1;
					} else {
						filterCond = filterCond + ",?";
					}
				}
				filterCond = filterCond + ")";

			}
			buf.append(filterCond);

			// LIMIT keeps only the first ten names in sort order.
			buf.append("  order by modulename limit 10");
			stmt = con.prepareStatement(buf.toString());
			int k = 1;
			stmt.setString(k++, subject);
			if (!"".equals(filter)) {
				stmt.setString(k++, "%" + filter + "%");
			}
			if (componentNames != null && componentNames.size() > 0) {
				for (Iterator it = componentNames.iterator(); it.hasNext();) {
					stmt.setString(k++, (String) it.next());
				}
			}

			logger.debug("sql:" + buf.toString());
			rs = stmt.executeQuery();

			while (rs.next()) {
				TestCaseNode component = new TestCaseNode(rs.getString(2));
				component.setRunnerId(rs.getInt(1));
				component.setRunnerId(rs.getInt(1));
				component.setDescription(rs.getString(3));
				String path = rs.getString(4);
				component.setVersion(rs.getString(6));
				// depth carries the row's pk_id, and type is always 2 for nodes built here.
				component.setDepth(rs.getInt(7));
				component.setType(2);
				if (path != null && !"".equals(path)) {
					component.setScriptPath(path);
					// Drops everything through the first underscore, then result and description
					// take what follows the next underscore. Example: "p_g_login" becomes
					// "g_login", so both receive "login". With no underscore, indexOf gives -1 and
					// the whole text is kept. The where clause already requires a non-empty path,
					// so this branch runs for every row and always replaces the description read
					// above.
					path = path.substring(path.indexOf("_") + 1, path.length());
					component.setResult(path.substring(path.indexOf("_") + 1, path.length()));
					component.setDescription(path.substring(path.indexOf("_") + 1, path.length()));
				}

				result.add(component);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rs.close();
			} catch (Exception e) {
			}
		}
		logger.debug(result.size());
		return result;
	}

	/**
	 * 获取用例信息表中所有组件名称
	 * 
	 * @return String[] 按名称排序的组件名称数组
	 */

	@Override
	public String[] listColumns(Connection con, String subject) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL = null;
		String[] result = new String[] {};
		try {
			// Counts first so the array can be sized exactly, then fills it from a second, sorted
			// query. result stays an empty array if the count query fails, and a count of zero
			// gives a zero-length array.
			SQL = "select count(*) from " + componentTable + " where project_Id = ? and modulename IS NOT null";
			stmt = con.prepareStatement(SQL);
			stmt.setString(1, subject);
			logger.debug("sql:" + SQL);
			rs = stmt.executeQuery();
			if (rs != null && rs.next()) {
				result = new String[rs.getInt(1)];

				SQL = "select modulename from " + componentTable + " where project_Id = ? and  modulename IS NOT null order by modulename";
				logger.debug("sql:" + SQL);
				stmt.close();
				stmt = con.prepareStatement(SQL);
				stmt.setString(1, subject);
				rs = stmt.executeQuery();
				int i = 0;
				while (rs.next()) {
					result[i++] = rs.getString(1);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rs.close();
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * 按组件名称查询组件
	 * 
	 * @return TestCaseNode 组件节点，未找到时为null
	 */

	@Override
	public TestCaseNode fetchByKey(String id, Connection con, String subject) {
		TestCaseNode tcNode = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL = null;

		try {
			// Matches on module name, not on the key. Group rows have a null modulename and are
			// never matched.
			SQL = "select * from " + componentTable + " where modulename = ? and project_Id = ?";
			stmt = con.prepareStatement(SQL);
			stmt.setString(1, id);
			stmt.setString(2, subject);
			logger.info("sql:" + SQL);
			rs = stmt.executeQuery();

			if (rs.next()) {
				tcNode = new TestCaseNode(rs.getString("modulename"));
				// depth holds pk_id and index holds extend_com_Id, the same mapping queryRecord
				// uses. scriptname feeds both result and scriptPath.
				tcNode.setDepth(rs.getInt("pk_id"));
				tcNode.setIndex(rs.getInt("extend_com_Id"));
				tcNode.setRunnerId(rs.getInt("runnerid"));
				tcNode.setRunnerId(rs.getInt("runnerid"));
				tcNode.setDescription(rs.getString("description"));
				tcNode.setVersion(rs.getString("version"));
				String path = rs.getString("scriptname");
				tcNode.setResult(path);
				tcNode.setDescription(rs.getString("DATANAME"));
				tcNode.setScriptPath(path);
			}

		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {
				rs.close();
				stmt.close();
			} catch (Exception e) {
			}
		}
		// Null when no row matches or the query fails.
		return tcNode;
	}

	@Override
	public TestCaseNode queryRecord(String id, Connection con, String subject) {
		TestCaseNode tcNode = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL = null;

		try {
			// Uses the same node mapping as fetchByKey, but selects by pk_id (bound as a string)
			// with an explicit column list.
			SQL = "select pk_id,RUNNERID,GROUPNAME,MODULENAME,DESCRIPTION,SCRIPTNAME,DATANAME,VERSION,extend_com_Id,parent_id,level,type,tier from " + componentTable + " where pk_id = ?" + " and project_Id = ?";
			stmt = con.prepareStatement(SQL);
			stmt.setString(1, id);
			stmt.setString(2, subject);
			logger.info("sql:" + SQL);
			rs = stmt.executeQuery();

			if (rs.next()) {
				tcNode = new TestCaseNode(rs.getString("modulename"));
				tcNode.setDepth(rs.getInt("pk_id"));
				tcNode.setIndex(rs.getInt("extend_com_Id"));
				tcNode.setRunnerId(rs.getInt("runnerid"));
				tcNode.setRunnerId(rs.getInt("runnerid"));
				tcNode.setDescription(rs.getString("description"));
				tcNode.setVersion(rs.getString("version"));
				String path = rs.getString("scriptname");
				tcNode.setResult(path);
				tcNode.setDescription(rs.getString("DATANAME"));
				tcNode.setScriptPath(path);
			}

		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {
				rs.close();
				stmt.close();
			} catch (Exception e) {
			}
		}
		return tcNode;
	}

	@Override
	public Vector loadMatching(Vector keywords, Connection con, String subject) {
		Vector names = new Vector();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String s = null;
		int i = 0;
		String value = null;
		try {
			// One prepared statement is reused for every keyword, and each executeQuery replaces
			// the previous result set.
			s = "select * from component" + " where project_Id = ?" + " and rqid = ?";
			stmt = con.prepareStatement(s);
			for (i = 0; i < keywords.size(); i++) {
				value = (String) keywords.elementAt(i);
				// Extracts the requirement number between the first "_" and the first "->".
				// Example: "REQ_12->Login" yields "12". A keyword without "->" makes substring
				// throw, which ends the whole loop, but names found for earlier keywords are still
				// returned.
				value = value.substring(value.indexOf("_") + 1, value.indexOf("->"));
				stmt.setString(1, subject);
				stmt.setString(2, value);
				logger.debug("sql:" + s);
				rs = stmt.executeQuery();
				while (rs.next()) {
					// A component matched by several keywords appears once per keyword, because no
					// duplicates are removed.
					names.add(rs.getString("groupname") + "->" + rs.getString("modulename"));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return names;
	}

	/**
	 * 获取组件的约束参数及其字典关联信息，跳过目标字段为空的记录
	 */
	public Vector listByIndex(int comId, Connection con, int projectId) throws SQLException {
		// Each result item is a ten-string array. It holds target_field, paramValue,
		// read_only_marking, description and pk_id, then the five loadDictRelation fields in that
		// method's order, each passed through CommonUtils.trimOrDefault with "" as the default.
		Vector result = new Vector();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String sql = "select pk_id ,target_field,paramValue,read_only_marking,description ".concat("from ").concat(schemaName)
				.concat(".tc_constraints_rule where project_Id = ? and fk_com_id = ?");
		try {
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, projectId);
			stmt.setInt(2, comId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				String[] item = new String[10];
				item[0] = rs.getString("target_field");
				item[1] = rs.getString("paramValue");
				item[2] = rs.getString("read_only_marking");
				item[3] = rs.getString("description");
				item[4] = String.valueOf(rs.getInt("pk_id"));
				// The dictionary lookup runs for every rule row, including rows later dropped for
				// a blank target_field. It issues its own query on the same connection while rs is
				// still open.
				String[] dict = loadDictRelation(con, rs.getInt("pk_id"), projectId);
				item[5] = CommonUtils.trimOrDefault(dict[0], "");
				item[6] = CommonUtils.trimOrDefault(dict[1], "");
				item[7] = CommonUtils.trimOrDefault(dict[2], "");
				item[8] = CommonUtils.trimOrDefault(dict[3], "");
				item[9] = CommonUtils.trimOrDefault(dict[4], "");
				// Rows whose target_field is blank are left out; listLevels filters on check_name
				// the same way.
				if (!CommonUtils.isBlankOrNull(item[0])) {
					result.add(item);
				}
			}
			return result;
		} finally {
			rs.close();
			stmt.close();
		}
	}

	/**
	 * 读取约束参数的字典关联：名称、字典项编号、校验方式、主键、取值
	 */
	public String[] loadDictRelation(Connection con, int fk_data_id, int project_id) throws SQLException {
		String[] item = new String[5];
		ResultSet rs = null;
		try {
			// fk_data_id and project_id are ints, so concatenating them puts plain numeric
			// literals into the statement text.
			String sql = "select dict_itemsName,dict_itemsId,checkMode,pk_id,itemsValue from com_dict_relation "
					+ "where fk_data_id =" + fk_data_id + " and project_id=" + project_id;
			rs = con.prepareStatement(sql).executeQuery();
			logger.debug("sql:" + sql);
			// Only the first matching relation is read. With none, all five entries stay null.
			if (rs.next()) {
				item[0] = rs.getString("dict_itemsName");
				item[1] = rs.getString("dict_itemsId");
				item[2] = rs.getString("checkMode");
				item[3] = rs.getString("pk_id");
				// For checkMode "quote" the values are fetched from tc_data_value under
				// dict_itemsId; otherwise the row's own itemsValue text is used. Both pass through
				// translateValueTypes, so item[4] holds labelled type=value pairs.
				if ("quote".equals(rs.getString("checkMode"))) {
					item[4] = translateValueTypes(loadQuotedValues(con, rs.getInt("dict_itemsId")));
				} else {
					item[4] = translateValueTypes(rs.getString("itemsValue"));
				}
			}
		} finally {
			rs.close();
		}
		return item;
	}

	/**
	 * 读取引用字典项的取值，格式为 类型=值,类型=值
	 */
	public String loadQuotedValues(Connection con, int itemsId) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String values = "";
		// No order by is given, so pairs appear in whatever order the database returns the rows.
		String sql = "select value_type, items_value from tc_data_value where fk_items_id = ?";
		try {
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, itemsId);
			rs = stmt.executeQuery();
			int count = 0;
			while (rs.next()) {
				// count only keeps a comma off the front. Example: rows (0, "5") and (2, "7")
				// build "0=5,2=7".
				if (count == 0) {
					values = values + rs.getString("value_type") + "=" + rs.getString("items_value");
					count++;
				} else {
					values = values + "," + rs.getString("value_type") + "=" + rs.getString("items_value");
				}
			}
			return values;
		} catch (Exception e) {
			e.printStackTrace();
			throw new SQLException();
		} finally {
			rs.close();
			stmt.close();
		}
	}

	/**
	 * 将取值类型编号(0、1、其他)替换为对应的中文名称
	 */
	public String translateValueTypes(String values) {
		String result = "";
		if (values != null && !"".equals(values)) {
			// Splits on "," into pairs and each pair on "=", then replaces the type code: "0" by
			// the boundary-value label, "1" by the invalid-equivalence-class label, and anything
			// else by the interior-point label. Example: "0=5,2=7" becomes the boundary-value
			// label =5, then the interior-point label =7.
			String[] pairs = values.split(",");
			for (int i = 0; i < pairs.length; i++) {
				// A pair without "=" leaves pair[1] out of range and throws
				// ArrayIndexOutOfBoundsException. A value that contains "," or "=" is split apart.
				String[] pair = pairs[i].split("=");
				if (pair[0].equals("0")) {
					pair[0] = "边界值";
				} else if (pair[0].equals("1")) {
					pair[0] = "无效等价类";
				} else {
					pair[0] = "内点";
				}
				if (i == 0) {
					result = result + pair[0] + "=" + pair[1];
				} else {
					result = result + "," + pair[0] + "=" + pair[1];
				}
			}
			return result;
		}
		// Null or empty input returns an empty string.
		return result;
	}

	@Override
	public int countMatching(TestCaseNode node, String groupName, String parentName, Connection con, String ProjectId) throws Exception {

		PreparedStatement stmt = null;

		try {
			// pk_id is taken from node.getDepth(), not generated here. groupName fills rootname,
			// parentName fills groupname, and extend_com_Id comes from getIndex2.
			String SQL = "insert into " + componentTable
					+ " (pk_id,project_Id,runnerid,rootname,groupname,modulename,description,scriptname,dataname,version "
					+ ",extend_com_Id,created_User,created_date) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
			stmt = con.prepareStatement(SQL);
			stmt.setInt(1, node.getDepth());
			stmt.setString(2, ProjectId);
			stmt.setInt(3, node.getRunnerId());
			stmt.setString(4, groupName);
			stmt.setString(5, parentName);
			stmt.setString(6, node.getName());
			stmt.setString(7, node.getDescription());
			stmt.setString(8, node.getScriptName());
			stmt.setString(9, node.getDataName());
			stmt.setString(10, node.getVersion());
			stmt.setInt(11, node.getIndex2());
			stmt.setString(12, userName);
			stmt.setDate(13, CommonUtils.nowSqlDate());
			logger.debug("sql:" + SQL);
			// Exceptions propagate once the statement is closed. When the insert succeeds the
			// method returns 0.
			stmt.execute();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return 0;
	}

	@Override
	public void bindValue(TestCaseNode node, String nodeId, Connection con, String parentId) {
		PreparedStatement stmt = null;
		try {
			// Leaves pk_id out of the column list and binds modulename, description, scriptname,
			// dataname and version as SQL NULL, so the row is a group named after the node. nodeId
			// goes to rootname and parentId to project_Id.
			String SQL = "insert into "
					+ componentTable
					+ " ( project_Id,runnerid,rootname,groupname,modulename,description,scriptname,dataname,version,created_User,created_date) values (?,?,?,?,?,?,?,?,?,?,?)";
			stmt = con.prepareStatement(SQL);
			stmt.setString(1, parentId);
			stmt.setInt(2, node.getRunnerId());
			stmt.setString(3, nodeId);
			stmt.setString(4, node.getName());
			stmt.setString(5, null);
			stmt.setString(6, null);
			stmt.setString(7, null);
			stmt.setString(8, null);
			stmt.setString(9, null);
			stmt.setString(10, userName);
			stmt.setDate(11, CommonUtils.nowSqlDate());
			logger.debug("sql:" + SQL);
			stmt.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 更新用例信息表中用例的用户部分显示信息
	 * 
	 * @param gn
	 *            测试用例对象
	 * @param cond
	 *            1.更新组名<br>
	 *            2.更新组件的运行器、名称、版本、描述、脚本名、数据名及继承组件，并保存字典关联
	 */

	@Override
	public void writeBatch(TestCaseNode gn, String moduleName, int cond, Connection con, String ProjectId) throws Exception {
		PreparedStatement stmt = null;
		String SQL = null;
		try {

			if (cond == 1) {

				// Renames a group: every row whose groupname equals moduleName, the group row and
				// its components alike, takes the node's name. Example: moduleName "Old" with node
				// "New" moves all "Old" rows to "New".
				SQL = "update " + componentTable + " set groupname = ?" + " where groupname = ? and project_Id = ?";
				stmt = con.prepareStatement(SQL);
				stmt.setString(1, gn.getName());
				stmt.setString(2, moduleName);
				stmt.setString(3, ProjectId);
				logger.debug("sql:" + SQL);
				stmt.execute();
			} else if (cond == 2) {

				// Finds the component by its old name moduleName and may rename it to
				// gn.getName(). extend_com_id takes getIndex2, and any cond other than 1 or 2 does
				// nothing.
				SQL = "UPDATE component SET RUNNERID=?, modulename = ? , version = ? , description = ? , scriptname=? ,dataname=?,extend_com_id=? WHERE MODULENAME = ? and project_Id=?";
				stmt = con.prepareStatement(SQL);
				logger.debug(String.format("[%d][%s][%s][%s][%s][%s]", gn.getRunnerId(), gn.getName(), gn.getVersion(), gn.getDescription(), gn.getScriptName(), gn.getName(), gn.getIndex2()));

				int k = 1;
				stmt.setInt(k++, gn.getRunnerId());
				stmt.setString(k++, gn.getName());
				stmt.setString(k++, gn.getVersion());
				stmt.setString(k++, gn.getDescription());
				stmt.setString(k++, gn.getScriptName());
				stmt.setString(k++, gn.getDataName());
				stmt.setInt(k++, gn.getIndex2());
				stmt.setString(k++, moduleName);
				// ProjectId is bound as an int here, so a value that does not parse throws
				// NumberFormatException to the caller.
				stmt.setInt(k++, Integer.parseInt(ProjectId));
				stmt.execute();

				// Re-reads pk_id under the new name and stores it as gn's depth. If no row
				// matches, gn keeps whatever depth it had, and that value decides the call below.
				stmt = con.prepareStatement("Select pk_id from component WHERE MODULENAME = ? and project_Id=?");
				stmt.setString(1, gn.getName());
				stmt.setInt(2, Integer.parseInt(ProjectId));
				ResultSet rs = stmt.executeQuery();
				if (rs.next()) {
					gn.setDepth(rs.getInt(1));
				}
				rs = null;
				if (gn.getDepth() > 0) {
					dictRelationDao.deleteRefreshRows("", String.valueOf(gn.getDepth()), "", 1, 4, stmt, ProjectId);
				}
			}
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
	}

	public void insertLinked(String caseName, String groupName, int rqid, Connection con, String ProjectId) {
		PreparedStatement stmt = null;
		try {
			String SQL = null;

			// rqid is stored as text. groupName is matched against modulename, so it names a
			// component, not a group.
			SQL = "update " + componentTable + " set rqid = ?" + " where modulename = ? and project_Id = ?";
			stmt = con.prepareStatement(SQL);
			stmt.setString(1, String.valueOf(rqid));
			stmt.setString(2, groupName);
			stmt.setString(3, ProjectId);
			logger.debug("sql:" + SQL);
			stmt.executeUpdate();

		} catch (Exception e) {
			// Failures are printed and swallowed.
			e.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 按组件名称模糊查询组件
	 * 
	 * @return Vector 元素为 {组名, 组件名} 数组
	 */
	public Vector listAll(String projectcode, Connection con, String subject) {
		PreparedStatement stmt = null;
		Vector result = new Vector();
		ResultSet rs = null;
		String SQL = null;

		try {

			// projectcode is used as a substring pattern on modulename, and '%' or '_' inside it
			// keep their LIKE meaning. Group rows never match because their modulename is null.
			SQL = "select * from " + componentTable + " where modulename like ? and project_Id = ? order by groupname";
			stmt = con.prepareStatement(SQL);
			stmt.setString(1, "%" + projectcode + "%");
			stmt.setString(2, subject);
			logger.debug("sql:" + SQL);

			rs = stmt.executeQuery();
			while (rs.next()) {
				String[] option = new String[2];
				option[0] = rs.getString("groupname");
				option[1] = rs.getString("modulename");
				result.add(option);
			}

		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rs.close();
			} catch (Exception e) {
			}
		}
		return result;
	}

	/**
	 * 更新组件的脚本名(dml为1)或数据名(dml为2)
	 */

	@Override
	public void writeBatchIndexed(TestCaseNode gn, int dml, Connection con, String ProjectId) {
		PreparedStatement stmt = null;
		String fk_data_id;
		String SQL = null;
		// The parent is read and cast before the try, so a parent that is not a TestCaseNode
		// throws ClassCastException to the caller. Only dml 2 uses it.
		TestCaseNode tn = (TestCaseNode) gn.getParent();
		try {
			fk_data_id = "";
			if (dml == 1) {
				// dml 1 matches by module name alone.
				SQL = "update " + componentTable + " set scriptname = ?" + " where modulename = ? and project_Id = ?";
				logger.debug("sql:" + SQL);
				stmt = con.prepareStatement(SQL);
				stmt.setString(1, gn.getScriptName());
				stmt.setString(2, gn.getName());
				stmt.setString(3, ProjectId);
				stmt.executeUpdate();
				fk_data_id = "";
			}

			if (dml == 2) {
				// dml 2 also requires the group name to equal the parent node's name. A null
				// parent makes tn.getName() throw, and the catch absorbs it.
				SQL = "update " + componentTable + " set dataname = ?" + " where groupname = ?" + " and modulename = ? and project_Id = ?";
				logger.debug("sql:" + SQL);
				stmt = con.prepareStatement(SQL);
				stmt.setString(1, gn.getDataName());
				stmt.setString(2, tn.getName());
				stmt.setString(3, gn.getName());
				stmt.setString(4, ProjectId);
				stmt.executeUpdate();
				fk_data_id = "";
			}

		} catch (Exception e) {
			// Errors are printed and swallowed, and any other dml value does nothing.
			e.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public Vector queryList(String uid, Connection con, String subject) {
		Vector scriptname = new Vector();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String s = null;
		try {
			// uid is matched as a group name. Only component rows are read, and null or empty
			// script names are dropped.
			s = "select scriptname from " + componentTable + " where groupname = ? and project_Id = ? and modulename is not null";
			stmt = con.prepareStatement(s);
			stmt.setString(1, uid);
			stmt.setString(2, subject);
			logger.debug("sql:" + s);
			rs = stmt.executeQuery();
			while (rs.next()) {
				if (rs.getString(1) != null && !"".equals(rs.getString(1))) {
					scriptname.add(rs.getString(1));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return scriptname;
	}

	@Override
	public void importTable(String com_name, String[][] keywords, Connection con, String ProjectId) throws Exception {

		PreparedStatement stmt = null;
		String psql = null;
		try {
			// Replaces all keyword rows of the component: old rows are deleted by comId, then one
			// row is inserted per keywords entry.
			psql = "delete from manualcomponent where comId = ? and project_id = ?";
			stmt = con.prepareStatement(psql);
			stmt.setString(1, com_name);
			stmt.setString(2, ProjectId);
			stmt.execute();
			stmt.close();

			// The insert names no columns, so values follow the table's column order: sequence
			// number, project, component, then the entry's first three strings. scanRows reads
			// those three back from columns 4 to 6.
			psql = "insert into manualcomponent values (?,?,?,?,?,?)";
			stmt = con.prepareStatement(psql);
			for (int i = 0; i < keywords.length; i++) {

				String[] ss = keywords[i];

				// Sequence numbers start at 1, so scanRows's order by seq returns entries in input
				// order.
				stmt.setInt(1, i + 1);
				stmt.setString(2, ProjectId);
				stmt.setString(3, com_name);
				stmt.setString(4, ss[0]);
				stmt.setString(5, ss[1]);
				stmt.setString(6, ss[2]);
				stmt.addBatch();
				// Flushes at i = 10, 20 and so on, so the first batch holds eleven rows. The
				// executeBatch after the loop sends the remainder.
				if (i > 0 && i % 10 == 0)
					stmt.executeBatch();
			}
			logger.debug("sql:" + psql);

			stmt.executeBatch();
		} catch (Exception e) {
			// Errors are printed and rethrown. Rows deleted or inserted before the failure are not
			// undone here.
			e.printStackTrace();
			throw e;
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}

	}

	@Override
	public void removeRows(String keyword, String com_name, Connection con, String ProjectId) throws SQLException {

		PreparedStatement stmt = null;
		ResultSet rs = null;
		String s = null;
		Vector names = new Vector();
		try {
			// Removes only this component's rows in this project whose param equals keyword.
			s = "delete from manualcomponent" + " where com_name = ?" + " and project_Id = ?" + " and param = ?" + " order by seq";
			stmt = con.prepareStatement(s);
			stmt.setString(1, com_name);
			stmt.setString(2, ProjectId);
			stmt.setString(3, keyword);
			logger.debug("sql:" + s);
			stmt.execute();
		} finally {
			stmt.close();
		}
	}

	@Override
	public Vector scanRows(String ComId, Connection con, String ProjectId) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String s = null;
		Vector names = new Vector();
		try {
			// Each element is the three-string array stored by importTable, in seq order. A SQL
			// error is printed and the rows read so far are returned.
			s = "select * from manualcomponent" + " where comId = ?" + " and project_Id = ?" + " order by seq";
			stmt = con.prepareStatement(s);
			stmt.setString(1, ComId);
			stmt.setString(2, ProjectId);
			logger.debug("sql:" + s);
			rs = stmt.executeQuery();
			while (rs.next()) {
				String[] ss = new String[3];
				ss[0] = rs.getString(4);
				ss[1] = rs.getString(5);
				ss[2] = rs.getString(6);
				names.add(ss);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rs.close();
			} catch (Exception e) {
			}
		}
		return names;
	}

	public List listLevels(Connection con, int rootnameId, int fk_com_id) throws SQLException {
		List list = new ArrayList();

		StringBuffer buf = new StringBuffer();
		Statement stmt = null;
		ResultSet rs = null;
		try {

			stmt = con.createStatement();
			buf.append("select pk_id, project_id, fk_com_id, target_field, condition_field, con_value,");
			buf.append("check_field, res_value,check_name,con_value_index, res_value_index, hasCondition ");
			buf.append(" from tc_constraints_rule");
			// Both ints are concatenated into the statement text, and rootnameId serves as the
			// project id here.
			buf.append(" where fk_com_id =" + fk_com_id + " and project_id = " + rootnameId);

			logger.debug("sql:" + buf.toString());
			rs = stmt.executeQuery(buf.toString());
			while (rs.next()) {
				// Item order: pk_id, fk_com_id, check_name, condition_field, con_value,
				// check_field, res_value, con_value_index, res_value_index, hasCondition. Null
				// integer columns read as 0.
				String[] item = { String.valueOf(rs.getInt("pk_id")), String.valueOf(rs.getInt("fk_com_id")), rs.getString("check_name"), rs.getString("condition_field"), rs.getString("con_value"),
						rs.getString("check_field"), rs.getString("res_value"), String.valueOf(rs.getInt("con_value_index")), String.valueOf(rs.getInt("res_value_index")),
						String.valueOf(rs.getInt("hasCondition")) };

				// Only rows with a check name are returned. This leaves out the parameter rows
				// that saveChildren writes without one.
				if (!CommonUtils.isBlankOrNull(rs.getString("check_name"))) {

					list.add(item);
				}
			}

		} finally {
			try {
				stmt.close();
				rs.close();
			} catch (Exception e) {
			}
		}

		return list;
	}

	public void saveChildren(Connection con, String rootnameId, int fk_com_id, Vector psVec, int project_id) throws SQLException {
		PreparedStatement stmt = null;
		int bat = 0;
		String[] item = null;
		try {

			// Deletes every rule of the component in project rootnameId, check rules included,
			// before inserting psVec. A null or empty psVec therefore only clears them.
			String sql = "delete from tc_constraints_rule where project_id = ? and fk_com_id=?";
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, Integer.parseInt(rootnameId));
			stmt.setInt(2, fk_com_id);
			stmt.execute();
			if (psVec != null && psVec.size() > 0) {
				sql = "insert into tc_constraints_rule(pk_id,project_id,fk_com_id,target_field,read_only_marking,paramValue,description) values(?,?,?,?,?,?,?)";
				stmt = con.prepareStatement(sql);
				for (Iterator it = psVec.iterator(); it.hasNext();) {
					item = (String[]) it.next();
					// pk_id values start at project_id and increase by one per row. Example:
					// project_id 100 with three items gives keys 100, 101 and 102.
					stmt.setInt(1, project_id++);
					stmt.setInt(2, Integer.valueOf(rootnameId));
					stmt.setInt(3, fk_com_id);
					// item[0] is the target field, item[1] the parameter value and item[2] the
					// description. read_only_marking is always written as 0.
					stmt.setString(4, item[0]);
					stmt.setInt(5, 0);
					stmt.setString(6, item[1]);
					stmt.setString(7, item[2]);
					stmt.addBatch();
					bat++;
					// Flushes every hundred rows, and the executeBatch after the loop sends the
					// rest.
					if (bat > 0 && bat % 100 == 0) {
						stmt.executeBatch();
					}
				}
				stmt.executeBatch();
			}
		} finally {
			stmt.close();
		}
	}

	/**
	 * 得到数据值List
	 * 
	 * @param rootnameId
	 * @return
	 */
	public List listChildren(Connection con, int rootnameId, int fk_com_id) throws SQLException {
		List list = new ArrayList();
		Statement stmt = null;
		ResultSet rs = null;
		String s = null;

		try {

			stmt = con.createStatement();
			// Both ints are quoted as string literals in the statement text. Each row becomes a
			// Contact holding pk_id as uid and target_field as nick.
			s = "select pk_id,target_field" + " from tc_constraints_rule where fk_com_id ='" + fk_com_id + "'" + " and project_id = '" + rootnameId + "'";
			logger.debug("sql:" + s);
			rs = stmt.executeQuery(s);
			Contact model = null;
			while (rs.next()) {
				model = new Contact();
				model.setUid(rs.getInt("pk_id"));
				model.setNick(rs.getString("target_field"));
				list.add(model);
			}

		} finally {
			try {
				stmt.close();
				rs.close();
			} catch (Exception e) {
			}
		}
		return list;
	}

	/**
	 * 删除一条约束规则
	 */
	@Override
	public boolean isLinked(Connection connection, int pk_id, int fk_com_id, int project_id) throws Exception {
		PreparedStatement stmt = null;
		String sql = null;
		boolean deleteOK = false;
		try {

			// Matches the rule on all three keys and returns true only if at least one row was
			// removed. Errors are printed and give false.
			sql = "delete from tc_constraints_rule" + " where pk_id=? and fk_com_id=? and project_id=?";
			stmt = connection.prepareStatement(sql);
			stmt.setInt(1, pk_id);
			stmt.setInt(2, fk_com_id);
			stmt.setInt(3, project_id);

			deleteOK = stmt.executeUpdate() > 0;
			logger.debug("sql:" + sql);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			stmt.close();
		}
		return deleteOK;

	}

	/**
	 * 新增一条约束规则
	 */
	@Override
	public boolean validateModel(Connection connection, Contact model, String rootnameId) throws Exception {
		PreparedStatement stmt = null;
		boolean addOK = false;
		String sql = null;
		StringBuffer sb = new StringBuffer();
		sb.append("insert into tc_constraints_rule");
		sb.append("(pk_id,fk_com_id,project_id,check_name,condition_field,con_value,con_value_index,");
		sb.append("check_field,res_value,res_value_index,hasCondition) values(?,?,?,?,?,?,?,?,?,?,?)");
		try {

			// Contact fields map to rule columns: uid to pk_id, ordinal to fk_com_id, address to
			// check_name, phone to condition_field, email to con_value, age to con_value_index,
			// city to check_field, zip to res_value, score to res_value_index and level to
			// hasCondition.
			stmt = connection.prepareStatement(sb.toString());
			stmt.setInt(1, model.getUid());
			stmt.setInt(2, model.getOrdinal());
			stmt.setInt(3, Integer.valueOf(rootnameId));
			stmt.setString(4, model.getAddress());
			stmt.setString(5, model.getPhone());
			stmt.setString(6, model.getEmail());
			stmt.setInt(7, model.getAge());
			stmt.setString(8, model.getCity());
			stmt.setString(9, model.getZip());
			stmt.setInt(10, model.getScore());
			stmt.setInt(11, model.getLevel());
			stmt.execute();
			// Commits the connection's whole open transaction, not just this insert. On any
			// failure the catch rolls back everything uncommitted on that connection, and the
			// method returns false.
			connection.commit();
			addOK = true;
			logger.debug("sql:" + sb.toString());
		} catch (Exception s) {
			connection.rollback();
			logger.info(s.getMessage());
			s.printStackTrace();
		} finally {
			stmt.close();
		}
		return addOK;
	}

	/**
	 * 修改一条约束规则
	 */
	@Override
	public boolean verifyModel(Connection connection, Contact model, int rootnameId) throws Exception {
		PreparedStatement stmt = null;
		String sql = null;
		boolean editOK = false;
		StringBuffer buf = new StringBuffer();
		buf.append("update tc_constraints_rule set check_name=?,condition_field=?,con_value=?,");
		buf.append("check_field=?,res_value=?,con_value_index=?,res_value_index=?,hasCondition=?");
		buf.append(" where pk_id=? and fk_com_id=? and project_id=?");
		sql = buf.toString();
		try {

			// Uses the same Contact-to-column mapping as validateModel. uid, ordinal and
			// rootnameId select the row as pk_id, fk_com_id and project_id.
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, model.getAddress());
			stmt.setString(2, model.getPhone());
			stmt.setString(3, model.getEmail());
			stmt.setString(4, model.getCity());
			stmt.setString(5, model.getZip());
			stmt.setInt(6, model.getAge());
			stmt.setInt(7, model.getScore());
			stmt.setInt(8, model.getLevel());
			stmt.setInt(9, model.getUid());
			stmt.setInt(10, model.getOrdinal());
			stmt.setInt(11, rootnameId);
			// Succeeds even when no row matched, because execute does not report the update count.
			// Failures are printed without a rollback.
			stmt.execute();
			editOK = true;
			connection.commit();
		} catch (Exception s) {
			logger.debug("sql:" + sql);
			s.printStackTrace();
		} finally {
			stmt.close();
		}
		return editOK;
	}

	/**
	 * 读取一条约束规则
	 */
	@Override
	public Contact loadModel(Connection connection, int fk_com_id) {
		Contact model = new Contact();
		Statement stmt = null;
		ResultSet rs = null;
		String s = null;

		try {

			stmt = connection.createStatement();
			// The parameter is matched against pk_id. With several rows the last one wins, and
			// with none an empty Contact is returned.
			s = "select pk_id,target_field" + " from tc_constraints_rule where pk_id ='" + fk_com_id + "'";
			logger.debug("sql:" + s);
			rs = stmt.executeQuery(s);
			while (rs.next()) {
				model.setUid(rs.getInt("pk_id"));
				model.setNick(rs.getString("target_field"));

			}

		} catch (SQLException se) {
			se.printStackTrace();
		} finally {
			try {
				stmt.close();
				rs.close();
			} catch (Exception e) {
			}

		}
		return model;
	}

	@Override
	public void importRows(int rootnameId, String[][] keys, Connection connection, int project_id) throws SQLException {
		String sql = null;

		PreparedStatement stmt = null;
		// Each keys row is [description, read-only flag, target_field], and rootnameId is bound as
		// fk_com_id. A non-numeric flag throws NumberFormatException before any update runs.
		sql = "update tc_constraints_rule set description=?,read_only_marking=? where project_Id = ? and fk_com_id = ? and target_field=?";
		stmt = connection.prepareStatement(sql);
		int row;
		String[] s;
		for (row = 0; row < keys.length; row++) {
			s = keys[row];
			stmt.setString(1, s[0]);
			stmt.setInt(2, Integer.parseInt(s[1]));
			stmt.setInt(3, project_id);
			stmt.setInt(4, rootnameId);
			stmt.setString(5, s[2]);
			stmt.addBatch();
		}
		// All updates go out in one batch. Rows whose target_field matches nothing are left
		// unchanged.
		stmt.executeBatch();
		stmt.close();
	}

	@Override
	public JSONArray exportJson(Connection con, String groupName, String moduleName, String projectCode) {
		// 组件表在项目库中
		String componentTable = describe(Integer.parseInt(projectCode)) + "." + ComponentDao.componentTable;
		JSONObject jsonObj = null;
		PreparedStatement stmt = null;
		JSONArray result = new JSONArray();

		ResultSet rs = null;

		// Integer.parseInt(projectCode) above runs outside the try, so a non-numeric code throws
		// to the caller. Inside, projectCode is bound as text.
		try {
			StringBuffer buf = new StringBuffer();
			// Which name is non-empty chooses the query: a group name lists that group's
			// components, a module name searches component names by substring, and both empty
			// lists the top-level group rows. A null name counts as non-empty, since
			// "".equals(null) is false.
			if (!"".equals(groupName)) {
				buf.append("select * from " + componentTable + " where project_Id = ? and (modulename is not null and groupname = ?" + ")");
				// appendUserFilter extends only the group query, before its order by; the other
				// two queries get no such clause.
				appendUserFilter(buf, 2);
				buf.append(" order by groupname");
				stmt = con.prepareStatement(buf.toString());
				stmt.setString(1, projectCode);
				stmt.setString(2, groupName);
			}
			if (!"".equals(moduleName)) {

				buf.append("select * from " + componentTable + " where project_Id = ? and modulename like ?");
				buf.append(" order by groupname");
				stmt = con.prepareStatement(buf.toString());
				stmt.setString(1, projectCode);
				stmt.setString(2, "%" + moduleName + "%");
			}
			if ("".equals(moduleName) && "".equals(groupName)) {

				buf.append("select * from " + componentTable + " where project_Id = ? and parent_id = 0 and level = 0 and modulename is null");
				buf.append(" order by groupname");
				stmt = con.prepareStatement(buf.toString());
				stmt.setString(1, projectCode);

			}
			rs = stmt.executeQuery();
			logger.debug("sql:" + buf.toString());

			// Top-level group rows export GROUPNAME as text, and leaf is false because their
			// MODULENAME is null.
			if ("".equals(moduleName) && "".equals(groupName)) {
				while (rs.next()) {
					jsonObj = new JSONObject();
					jsonObj.put("id", rs.getString("pk_id"));
					jsonObj.put("runId", rs.getObject("RUNNERID"));
					jsonObj.put("text", rs.getObject("GROUPNAME"));
					jsonObj.put("desc", rs.getObject("DESCRIPTION"));
					jsonObj.put("groupName", rs.getObject("GROUPNAME"));
					jsonObj.put("spcritName", rs.getObject("SCRIPTNAME"));
					jsonObj.put("dataName", rs.getObject("DATANAME"));
					jsonObj.put("version", rs.getObject("VERSION"));
					jsonObj.put("createUser", rs.getObject("created_user"));
					jsonObj.put("createDate", rs.getObject("created_date"));
					jsonObj.put("extendsComId", rs.getObject("extend_com_Id"));
					jsonObj.put("leaf", rs.getObject("MODULENAME") != null);
					result.add(jsonObj);
				}
			} else {
				// Component rows export MODULENAME as text plus level and type. Each row triggers
				// one more query, through loadExtendsComponent, for its extend_com_Id.
				while (rs.next()) {
					jsonObj = new JSONObject();
					jsonObj.put("id", rs.getString("pk_id"));
					jsonObj.put("runId", rs.getString("RUNNERID"));
					jsonObj.put("text", rs.getString("MODULENAME"));
					jsonObj.put("desc", rs.getString("DESCRIPTION"));
					jsonObj.put("spcritName", rs.getString("SCRIPTNAME"));
					jsonObj.put("spcritName", rs.getString("SCRIPTNAME"));
					jsonObj.put("groupName", rs.getString("GROUPNAME"));
					jsonObj.put("dataName", rs.getString("DATANAME"));
					jsonObj.put("version", rs.getString("VERSION"));
					jsonObj.put("createUser", rs.getString("created_user"));
					jsonObj.put("createDate", rs.getString("created_date"));
					jsonObj.put("extendsComId", rs.getString("extend_com_Id"));
					jsonObj.put("level", rs.getString("level"));
					jsonObj.put("type", rs.getString("type"));

					JSONObject extendsComObj = new JSONObject();
					extendsComObj.put("projectId", projectCode);
					extendsComObj.put("extendsComId", rs.getString("extend_com_Id"));
					extendsComObj = loadExtendsComponent(con, extendsComObj);
					jsonObj.put("extendsComObj", extendsComObj);

					jsonObj.put("leaf", rs.getObject("MODULENAME") != null);
					result.add(jsonObj);
				}
			}
		} catch (SQLException e) {
			// A SQL error is printed and the entries built so far are returned.
			e.printStackTrace();
			TestCaseNode rootNode = new TestCaseNode("组件");
			System.err.println("to start");
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rs.close();
			} catch (Exception e) {
			}

		}

		return result;
	}

	public JSONObject loadExtendsComponent(Connection con, JSONObject obj) {

		JSONObject jsonObject = new JSONObject();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String SQL = null;
		try {
			// Uses the unqualified componentTable field rather than exportJson's schema-qualified
			// name, so the table resolves against con's current schema.
			SQL = "select * from " + componentTable + " where project_Id = ? and pk_id = ?";
			stmt = con.prepareStatement(SQL);
			stmt.setString(1, obj.getString("projectId"));
			stmt.setString(2, obj.getString("extendsComId"));
			logger.debug("sql:" + SQL);

			rs = stmt.executeQuery();
			// Looks up a single pk_id. With no match an empty JSON object is returned, and errors
			// also return whatever was filled.
			while (rs.next()) {
				jsonObject.put("id", rs.getString("pk_id"));
				jsonObject.put("runId", rs.getString("RUNNERID"));
				jsonObject.put("text", rs.getString("MODULENAME"));
				jsonObject.put("desc", rs.getString("DESCRIPTION"));
				jsonObject.put("spcritName", rs.getString("SCRIPTNAME"));
				jsonObject.put("dataName", rs.getString("DATANAME"));
				jsonObject.put("version", rs.getString("VERSION"));
				jsonObject.put("createUser", rs.getString("created_user"));
				jsonObject.put("createDate", rs.getString("created_date"));
				jsonObject.put("extendsComId", rs.getString("extend_com_Id"));
				jsonObject.put("leaf", rs.getObject("MODULENAME") != null);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return jsonObject;

	}

	/**
	 * 构建组件树：根节点下挂组节点，组节点下挂组件节点
	 * 
	 * @return TestCaseNode 根节点，查询失败时为空名称的节点
	 */

	@Override
	public TestCaseNode fetchOne(Connection con, String subject) {
		TestCaseNode tlistNode = null;
		TestCaseNode tnode = null;
		TestCaseNode rootNode = null;
		String SQL = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {

			// Rows are ordered by groupname so each group's rows are consecutive, and a new group
			// node starts whenever groupname differs from the previous row. Example: rows (G1,
			// null), (G1, A), (G2, B) give root with G1 holding A and G2 holding B.
			SQL = "select * from " + componentTable + " where project_Id = ? order by groupname";
			stmt = con.prepareStatement(SQL);
			stmt.setString(1, subject);
			logger.debug("sql:" + SQL);
			rs = stmt.executeQuery();
			// The root's name comes from the first row's rootname only. With no rows, reading a
			// column after the failed next throws SQLException, and the catch returns a root with
			// an empty name.
			rs.next();

			rootNode = new TestCaseNode(rs.getString("rootname"));
			tnode = new TestCaseNode(rs.getString("groupname"));
			if (rs.getString("modulename") != null)
			{
				tlistNode = new TestCaseNode(rs.getString("modulename"));
				tlistNode.setDescription(rs.getString("description"));
				tlistNode.setResult(rs.getString("scriptname"));
				tlistNode.setDescription(rs.getString("dataname"));
				tlistNode.setVersion(rs.getString("version"));
				tlistNode.setLevel(rs.getInt("rqid"));
				tlistNode.setRunnerId(rs.getInt("runnerid"));
				tlistNode.setRunnerId(rs.getInt("runnerid"));
				tnode.addChild(tlistNode);
			}
			rootNode.addChild(tnode);

			while (rs.next()) {

				// A row with a null modulename only opens its group. A row with a name becomes a
				// component child of the current group.
				if (!tnode.getName().equals(rs.getString("groupname"))) {
					tnode = new TestCaseNode(rs.getString("groupname"));
					if (rs.getString("modulename") != null)
					{
						tlistNode = new TestCaseNode(rs.getString("modulename"));
						tlistNode.setVersion(rs.getString("version"));
						tlistNode.setDescription(rs.getString("description"));
						tlistNode.setResult(rs.getString("scriptname"));
						tlistNode.setDescription(rs.getString("dataname"));
						tlistNode.setRunnerId(rs.getInt("runnerid"));
						tlistNode.setRunnerId(rs.getInt("runnerid"));
						tnode.addChild(tlistNode);
					}
					rootNode.addChild(tnode);
				} else if (rs.getString("modulename") != null)
				{
					tlistNode = new TestCaseNode(rs.getString("modulename"));
					tlistNode.setVersion(rs.getString("version"));
					tlistNode.setDescription(rs.getString("description"));
					tlistNode.setResult(rs.getString("scriptname"));
					tlistNode.setDescription(rs.getString("dataname"));
					tlistNode.setRunnerId(rs.getInt("runnerid"));
					tlistNode.setRunnerId(rs.getInt("runnerid"));
					tnode.addChild(tlistNode);
				}
			}
		} catch (SQLException se) {
			rootNode = new TestCaseNode("");
			System.err.println("to start");
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rs.close();
			} catch (Exception e) {
			}

		}
		return rootNode;
	}

	/**
	 * 获取与需求编号关联的组件
	 * 
	 * @return Vector 元素为 "组名->组件名" 形式的字符串
	 */

	@Override
	public Vector listIds(int reqID, Connection con, String subject) {
		PreparedStatement stmt = null;
		Vector result = new Vector();
		ResultSet rs = null;
		String SQL = null;

		try {

			// Each match becomes "group->module", the same form loadMatching produces.
			SQL = "select * from component where project_Id = ?" + " and rqid = ?";
			stmt = con.prepareStatement(SQL);
			stmt.setString(1, subject);
			stmt.setInt(2, reqID);
			logger.debug("sql:" + SQL);
			rs = stmt.executeQuery();
			while (rs.next()) {
				result.add(rs.getString("groupname") + "->" + rs.getString("modulename"));
			}

		} catch (Exception Exc) {
			// Errors are printed and the strings gathered so far are returned.
			Exc.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
		return result;
	}

}
