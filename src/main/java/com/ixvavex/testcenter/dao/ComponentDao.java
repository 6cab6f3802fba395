/*
 * Data access for project components. It reads component rows and their constraint rules into maps
 * and JSON objects, deletes components and their rules, adds, finds and deletes rows in
 * com_dict_relation, and imports a tree of groups, components, attributes, parameters and data
 * items. Nearly every method opens a Hibernate session, works on its JDBC connection and releases
 * both in a finally block. Several calls go to the sqlDao and checkDao fields that this class gets
 * from ComponentDao2. Imports run in two steps: isRowChanged assigns ids and parent links in
 * memory, then isRowValid writes everything in one transaction through three insert helpers that
 * share its connection.
 */
package com.ixvavex.testcenter.dao;

import com.ralrivo.tc.model.Contact;
import com.ralrivo.tc.model.ProjectTask;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.testcase.TestCaseNode;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javolution.util.FastList;
import javolution.util.FastMap;

import net.sf.json.JSONObject;

import org.hibernate.Session;

public class ComponentDao extends ComponentDao2 {
    /**
     * Parses s as the project id and reserves the id block before the session opens. Autocommit is
     * turned off so that every row saveChildren writes is committed or rolled back as one unit.
     * Any exception, including a non-numeric s, leads to a rollback and a false result instead of
     * being thrown.
     */
    @Override
    public boolean matchRows(String s, int i, Vector vector) throws Exception {
        Connection connection = null;
        Session s1 = null;
        boolean flag = false;
        try {
            // Reserves a block of vector.size() ids in tc_com_checks. The block starts at
            // rowStartId, and saveChildren receives that start.
            int rowStartId = this.checkDao.countRowsAt("tc_com_checks", vector.size(),
                    Integer.parseInt(s));
            s1 = openSession();
            connection = s1.connection();
            connection.setAutoCommit(false);
            this.sqlDao.saveChildren(connection, s, i, vector,
                    rowStartId);
            connection.commit();
            flag = true;
        } catch (Exception exception1) {
            flag = false;
            connection.rollback();
        } finally {
            closeResources(connection, s1);
        }
        // flag is true only when the commit succeeds.
        return flag;
    }
    
    @Override
	public List listPaged(int requestPage, int numberResult) throws SQLException {
		Session s = openSession();
		Connection connection = s.connection();
		try {
			return (sqlDao.listLevels(connection,
					requestPage, numberResult));
		} finally {
			closeResources(connection, s);
		}
	}
	/**
	 * Turns each Contact from sqlDao.listChildren into a map of desc, code and index. For
	 * searchText "mod" and nick "login", desc is "mod.login". A null searchText gives "null" as
	 * the prefix through String.valueOf.
	 */
	public List searchRows(int searchOption, int searchFormId,
			String searchText) throws SQLException {
		Session session = openSession();
		final Connection connection = session.connection();
		List result = new ArrayList();
		try {
			List list1 = sqlDao.listChildren(
					connection, searchOption, searchFormId);
			for (int i = 0; i < list1.size(); i++) {
				Map map = new HashMap();
				map.put("desc", (new StringBuilder(String.valueOf(searchText)))
						.append(".").append(
								((Contact) list1.get(i)).getNick())
						.toString());
				map.put("code", ((Contact) list1.get(i)).getUid());
				map.put("index", i);
				// The map is built before this check, and index is the contact's position in the
				// full list. Contacts with a null nick are dropped, so the returned indexes can
				// have gaps, such as 0 and 2.
				if (((Contact) list1.get(i)).getNick() != null) {
					result.add(map);
				}
			}

		} finally {
			closeResources(connection, session);
		}
		return result;
	}
	/**
	 * Returns what sqlDao.isLinked reports, then commits. Any exception rolls the connection back
	 * and yields false, so a failure looks the same as a negative answer.
	 */
	@Override
	public boolean grantAccess(int componentMappingId, int accountId,
			int projectId) throws SQLException {
		boolean flag = false;
		Session session = openSession();
		final Connection connection = session.connection();
		try {
			flag = sqlDao.isLinked(
					connection, componentMappingId, accountId,
					projectId);
			connection.commit();
		} catch (Exception e) {
			connection.rollback();
			flag = false;
		} finally {
			closeResources(connection, session);
		}
		return flag;
	}
	/**
	 * Returns the result of sqlDao.verifyModel. The transaction is touched only when that call
	 * throws: the connection is rolled back, the trace is printed and false is returned.
	 */
	@Override
	public boolean revokeAccess(Contact contact, int projectId)
			throws SQLException {
		Connection connection = null;
		boolean flag = false;
		Session session = openSession();
		connection = session.connection();
		try {
			flag = sqlDao.verifyModel(connection, contact, projectId);
		} catch (Exception e) {
			connection.rollback();
			flag = false;
			e.printStackTrace();
		} finally {
			closeResources(connection, session);
		}
		return flag;
	}
	/**
	 * Returns the Contact from sqlDao.loadModel after a commit. If the load throws, the exception
	 * is swallowed after a rollback and the caller gets null.
	 */
	@Override
	public Contact getRole(int collaboratorId) throws Exception {
		Connection connection = null;
		Session session = openSession();
		connection = session.connection();
		Contact result = null;
		try {
			result = sqlDao.loadModel(connection,
					collaboratorId);
			connection.commit();
		} catch (Exception e) {
			connection.rollback();
		} finally {
			closeResources(connection, session);
		}
		return result;
	}
	/**
	 * 查询项目中指定分组下的组件，并附带各组件的约束规则
	 */
	public List listByTable(int prjId,String groupName) throws SQLException {
		List comList = new ArrayList();
		PreparedStatement comSt = null;
		ResultSet comRs = null;
		Session session = openSession();
		Connection conn = session.connection();
		
		StringBuffer sql = new StringBuffer();
		
		// The schema prefix comes from describe(prjId), and the project id is concatenated into
		// the text. Only the group name is bound as a statement parameter.
		sql.append("SELECT C.pk_id, C.PROJECT_ID, C.RUNNERID, C.ROOTNAME, C.GROUPNAME, C.MODULENAME,C.DESCRIPTION,");
		sql.append("C.SCRIPTNAME, C.DATANAME, C.VERSION, C.created_user, C.created_date, C.extend_com_Id");
		sql.append(" FROM  "+describe(prjId)+".component C");
		sql.append(" WHERE  C.PROJECT_ID = "+prjId);		
		sql.append(" AND C.GROUPNAME = ?");
		sql.append("AND C.MODULENAME is not NULL");
		
		try {
			comSt = conn.prepareStatement(sql.toString());
			comSt.setString(1, groupName);
			comRs = comSt.executeQuery();
			// Each component row becomes its own JSONObject. Its comList holds a one-element list
			// with the row map, and its checkList holds that component's rules. That costs one
			// extra rules query per component.
			while (comRs.next()) {
				JSONObject json = new JSONObject();
				List comList1 = new FastList();
				Map row = new FastMap();
				
				row.put("pk_id", comRs.getInt("pk_id"));
				row.put("PROJECT_ID", comRs.getString("C.PROJECT_ID"));
				row.put("RUNNERID", comRs.getInt("C.RUNNERID"));
				row.put("ROOTNAME", comRs.getString("C.ROOTNAME"));
				row.put("GROUPNAME", comRs.getString("C.GROUPNAME"));
				row.put("MODULENAME", comRs.getString("C.MODULENAME"));
				row.put("DESCRIPTION", comRs.getString("C.DESCRIPTION"));
				row.put("SCRIPTNAME", comRs.getString("C.SCRIPTNAME"));
				row.put("DATANAME", comRs.getString("C.DATANAME"));
				row.put("VERSION", comRs.getString("C.VERSION"));	
				row.put("created_user", comRs.getString("C.created_user"));
				row.put("created_date", comRs.getString("C.created_date"));
				row.put("extend_com_Id", comRs.getInt("C.extend_com_Id"));
				
				comList1.add(row);
				json.put("comList", comList1);
			
				// Reads pk_id back out of the map to pass as the component id. Each call to
				// listConstraintRules runs while comRs is still open on this connection.
				List constraintRulesList = listConstraintRules(prjId,Integer.parseInt(row.get("pk_id").toString()));
				json.put("checkList", constraintRulesList);
				comList.add(json);
			}
		} catch (SQLException e1) {
			// A SQLException is rolled back and printed, not thrown. The caller then receives the
			// components collected before the failure, which may be an empty list.
			conn.rollback();
			e1.printStackTrace();
		} finally {
			try {
				if (comRs != null)
					comRs.close();
				if (comSt != null)
					comSt.close();
			} catch (SQLException e) {
				
				e.printStackTrace();
			}
			closeResources(conn, session);
		}
		return comList;
	}
	
	/**
	 * Returns one map per constraint rule of the given project and component. The values of the
	 * conditions and check_rule columns are stored under keys of the same names. The check_field
	 * column is selected but not copied into the map.
	 */
	public List listConstraintRules(int prjId,int comId) throws SQLException {
		List constraintRulesList = null;
		Statement st = null;
		ResultSet rs = null;
		Session session = openSession().getSessionFactory().openSession(); // 自己的会话: 线程的会话仍在 listByTable 中读取
		Connection conn = session.connection();
		
		StringBuffer sql = new StringBuffer();
		
		sql.append("SELECT cr.pk_id,cr.project_id,cr.fk_com_id,cr.target_field,cr.condition_field,cr.conditions,");
		sql.append("cr.check_field,cr.check_rule,cr.read_only_marking,cr.description,cr.paramvalue");
		sql.append(" FROM  "+describe(prjId)+".tc_constraints_rule cr");
		sql.append(" WHERE  cr.project_id = "+prjId);		
		sql.append(" AND cr.fk_com_id = "+comId);
		
		
		System.out.println("sql:"+sql.toString());
		try {
			st = conn.createStatement();
			rs = st.executeQuery(sql.toString());
			// The list is created only after executeQuery succeeds. A failing query therefore
			// makes the method return null rather than an empty list.
			constraintRulesList = new FastList();
			while (rs.next()) {
				Map row = new FastMap();
				
				row.put("pk_id", rs.getInt("cr.pk_id"));
				row.put("project_id", rs.getInt("cr.project_id"));
				row.put("fk_com_id", rs.getInt("cr.fk_com_id"));
				row.put("target_field", rs.getString("cr.target_field"));
				row.put("condition_field", rs.getString("cr.condition_field"));
				row.put("conditions", rs.getString("cr.conditions"));				
				row.put("check_rule", rs.getString("cr.check_rule"));
				row.put("read_only_marking", rs.getString("cr.read_only_marking"));
				row.put("description", rs.getString("cr.description"));
				row.put("paramvalue", rs.getString("cr.paramvalue"));
				constraintRulesList.add(row);
			}
		} catch (SQLException e1) {
			conn.rollback();
			try {
				if (rs != null)
					rs.close();
				if (st != null)
					st.close();
			} catch (SQLException e) {				
				e.printStackTrace();
			}
		} finally {
			closeResources(conn, session);
		}

		return constraintRulesList;
	}

	/**
	 * Builds a JSONObject whose comList holds the matching component row (none or one) and whose
	 * checkList holds its rules. Both queries run on the same connection. Unlike
	 * listConstraintRules, the rules query reads con_value and res_value but stores them under the
	 * keys conditions and check_rule, so callers see one key set from both methods.
	 */
	@Override
	public JSONObject getSummary(int prjId, int comId) throws Exception {
		JSONObject rowList = new JSONObject();
		Connection connection = null;
		Statement st = null;
		ResultSet rs = null;
		Session session = null;
		try {
			session = openSession();
			connection = session.connection();
			
			StringBuffer sql = new StringBuffer();
			
			sql.append("SELECT C.pk_id, C.PROJECT_ID, C.RUNNERID, C.ROOTNAME, C.GROUPNAME, C.MODULENAME,C.DESCRIPTION,");
			sql.append("C.SCRIPTNAME, C.DATANAME, C.VERSION, C.created_user, C.created_date, C.extend_com_Id");
			sql.append(" FROM  "+describe(prjId)+".component C");
			sql.append(" WHERE  C.PROJECT_ID = "+prjId);		
			sql.append(" AND C.pk_id = "+comId);
			
			st = connection.createStatement();
			rs = st.executeQuery(sql.toString());
			List comList = new FastList();
			// Only the first row is read, since pk_id and project id select a single component. A
			// missing component leaves comList empty, and the rules query still runs.
			if (rs.next()) {
				Map row = new FastMap();
				
				row.put("pk_id", rs.getInt("pk_id"));
				row.put("PROJECT_ID", rs.getString("C.PROJECT_ID"));
				row.put("RUNNERID", rs.getInt("C.RUNNERID"));
				row.put("ROOTNAME", rs.getString("C.ROOTNAME"));
				row.put("GROUPNAME", rs.getString("C.GROUPNAME"));
				row.put("MODULENAME", rs.getString("C.MODULENAME"));
				row.put("DESCRIPTION", rs.getString("C.DESCRIPTION"));
				row.put("SCRIPTNAME", rs.getString("C.SCRIPTNAME"));
				row.put("DATANAME", rs.getString("C.DATANAME"));
				row.put("VERSION", rs.getString("C.VERSION"));	
				row.put("created_user", rs.getString("C.created_user"));
				row.put("created_date", rs.getString("C.created_date"));
				row.put("extend_com_Id", rs.getInt("C.extend_com_Id"));
				
				comList.add(row);
				
			}
			rowList.put("comList", comList);
			/**执行约束规则查询**/
			
			rs.close();st.close();			
			// The buffer is emptied and reused for the rules query. The first statement and result
			// set were closed just before, so the finally block only has to close the second pair.
			sql.delete(0, sql.length());			
			sql.append("SELECT cr.pk_id,cr.project_id,cr.fk_com_id,cr.target_field,cr.condition_field,cr.con_value,");
			sql.append("cr.check_field,cr.res_value,cr.read_only_marking,cr.description,cr.paramvalue");
			sql.append(" FROM  "+describe(prjId)+".tc_constraints_rule cr");
			sql.append(" WHERE  cr.project_id = "+prjId);		
			sql.append(" AND cr.fk_com_id = "+comId);
			System.out.println("sql:"+sql.toString());
			st = connection.createStatement();
			rs = st.executeQuery(sql.toString());
			List constraintList = new FastList();
			while (rs.next()) {
				Map row = new FastMap();
				
				row.put("pk_id", rs.getInt("cr.pk_id"));
				row.put("project_id", rs.getInt("cr.project_id"));
				row.put("fk_com_id", rs.getInt("cr.fk_com_id"));
				row.put("target_field", rs.getString("cr.target_field"));
				row.put("condition_field", rs.getString("cr.condition_field"));
				row.put("conditions", rs.getString("cr.con_value"));				
				row.put("check_rule", rs.getString("cr.res_value"));
				row.put("read_only_marking", rs.getString("cr.read_only_marking"));
				row.put("description", rs.getString("cr.description"));
				row.put("paramvalue", rs.getString("cr.paramvalue"));
				constraintList.add(row);
			}
			rowList.put("checkList", constraintList);
			
		} catch (SQLException e) {
			
			// Unlike listByTable, the failure is rolled back and then rethrown, so callers never
			// get a partial summary.
			connection.rollback();
			e.printStackTrace();
			throw e;
		} finally {
			try {
				if (rs != null)
					rs.close();
				if (st != null)
					st.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeResources(connection, session);
		}
		return rowList;
	}

	@Override
	public void setRoleLevel(int comId, int projectId) {
		Connection connection = null;
		PreparedStatement psAttInsert = null;
		Session session = null;
		String sql = "";

		try {

			session = openSession();
			connection = session.connection();

				// Deletes the component row whose pk_id equals comId and whose project equals
				// projectId. The next delete then removes the rules of that component.
				sql = "delete from component where pk_id=" + comId
						+ " and PROJECT_ID=" + projectId;
				psAttInsert = connection.prepareStatement(sql);
				logger.info("excute delete sql:" + sql);
				psAttInsert.execute();
				//删除tc_constraints_rule表中的对应记录，实现级联删除
				sql = "delete from tc_constraints_rule where fk_com_id=" + comId
						+ " and project_id=" + projectId;
				
				psAttInsert = connection.prepareStatement(sql);
				logger.info("excute delete sql:" + sql);
				
				psAttInsert.execute();
			
		} catch (Exception exception) {
			exception.printStackTrace();
		} finally {
			try {
				psAttInsert.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeResources(connection, session);
		}

	}

	/**
	 * Inserts one com_dict_relation row built from the ProjectTask getters, using the column
	 * mapping shown beside each setter. The pk_id comes from checkDao.findRow for this table and
	 * project. There is no catch block, so a failure in findRow, parsing or the insert reaches the
	 * caller.
	 */
	public void exportRecord(ProjectTask bean, String prjId)
			throws SQLException {
		Connection connection = null;
		PreparedStatement psAttInsert = null;
		Session session = null;
		String sql = "";

		int rowStartId = 0;
		try {
			rowStartId = this.checkDao.findRow("com_dict_relation",
					Integer.parseInt(prjId));
			session = openSession();
			connection = session.connection();

			sql = "insert into com_dict_relation"
					+ "(pk_id, dict_itemsId,dict_itemsName,checkMode, itemsInfo, itemsValue, fk_data_id,project_id)"
					+ " values(?,?,?,?,?,?,?,?)";

			psAttInsert = connection.prepareStatement(sql);

			psAttInsert.setInt(1, rowStartId); // pk_id
			psAttInsert.setInt(2, bean.getDuration()); // dict_itemsId
			psAttInsert.setString(3, bean.getOwner()); // dict_itemsName
			psAttInsert.setString(4, bean.getDescription()); // checkMode
			psAttInsert.setString(5, bean.getTitle()); // itemsInfo
			psAttInsert.setString(6, bean.getSummary()); // itemsValue
			psAttInsert.setInt(7, bean.getRank()); // fk_data_id

			psAttInsert.setInt(8, Integer.valueOf(prjId)); // project_id
			logger.info("excute delete sql:" + sql);
			psAttInsert.execute();
			// Commits the single insert. A failure throws before this point, and nothing is
			// committed.
			connection.commit();

		} finally {
			try {
				psAttInsert.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeResources(connection, session);
		}

	}

	/**
	 * Chooses the delete by item_id. With (12, 3, 0) it deletes the row whose pk_id is 12. With
	 * (12, 3, 5) it deletes rows whose dict_itemsId is 5 and whose fk_data_id is 3, and data_id is
	 * ignored. Returns true after a commit, and false after a rollback on a SQLException.
	 */
	public boolean checkRange(int data_id, int type, int item_id)
			throws Exception {
		boolean flag = false;
		Session session = openSession();
		Connection connection = session.connection();
		PreparedStatement ps = null;
		String sql = "";

		if (item_id == 0) {
			sql = "delete from com_dict_relation where pk_id="
					+ data_id;
		} else {
			sql = "delete from com_dict_relation where dict_itemsId="
					+ item_id
					+ " and fk_data_id=" + type;
		}
		try {
			ps = connection.prepareStatement(sql);
			logger.debug("sql:" + sql);
			ps.execute();
			
			connection.commit();
			flag = true;
		} catch (SQLException e) {
			flag = false;
			connection.rollback();
			logger.debug(e.getMessage());
		} finally {
			ps.close();
			closeResources(connection, session);
		}

		return flag;
	}

	/**
	 * Returns true when at least one com_dict_relation row matches the data id, check mode and
	 * item id. A SQLException is rolled back and reported as false, the same answer as no match.
	 */
	@Override
	public boolean existsDictRelation(int data_id, int item_id, String checkMode)
			throws SQLException {
		boolean flag = false;
		Session session = openSession();
		final Connection connection = session.connection();
		String sql = "select * from com_dict_relation where fk_data_id="
				+ data_id + " and checkMode=?"
				+ " and dict_itemsId=" + item_id;
		try {
			PreparedStatement st1 = connection.prepareStatement(sql);
			st1.setString(1, checkMode);
			ResultSet rs = st1.executeQuery();
			while (rs.next()) {
				flag = true;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			connection.rollback();
			flag = false;
			logger.debug(e.getMessage());
		} finally {
			closeResources(connection, session);
		}

		return flag;
	}

	/**
	 * Lists components of the project that have a module name and an extend_com_Id of 0. A null or
	 * empty searchConditions applies no filter. A value such as "log" is bound as "%log%" for a
	 * substring match on modulename.
	 */
	public List listBySchema(String sid, String searchConditions, int prjId)
			throws Exception {
		Session session = openSession();
		Connection connection = session.connection();

		String sql = "select pk_id,MODULENAME,DATANAME,DESCRIPTION"
			+ " from component where PROJECT_ID=" + prjId
			+ " and modulename is not null and extend_com_Id="+0+" ";
		
		boolean hasConditions = searchConditions != null && !"".equals(searchConditions);
		if (hasConditions) {
			sql = sql.concat(" and modulename like ?");
		}
		
		List list = new FastList();
		try {
			PreparedStatement st1 = connection.prepareStatement(sql);
			if (hasConditions) {
				st1.setString(1, "%" + searchConditions + "%");
			}
			ResultSet rs = st1.executeQuery();
			int i = 0;
			while (rs.next()) {
				TestCaseNode bean = new TestCaseNode();
				// The fields are copied crosswise: pk_id goes into depth, DATANAME into
				// description and DESCRIPTION into summary.
				bean.setDepth(rs.getInt("pk_id"));
				bean.setName(rs.getString("MODULENAME"));
				bean.setDescription(rs.getString("DATANAME"));
				bean.setSummary(rs.getString("DESCRIPTION"));
				// The node is filled before this check, and rows whose DATANAME
				// CommonUtils.isBlankOrNull reports as blank are dropped here.
				if(CommonUtils.isBlankOrNull(rs.getString("DATANAME"))){
					continue;
				}
				list.add(bean);
			}
		} catch (Exception e) {
			connection.rollback();
			logger.debug(e.getMessage());
		} finally {
			closeResources(connection, session);
		}

		return list;
	}

	/**
	 * The depth argument is matched against extend_com_Id, and each returned node's depth holds
	 * the row's pk_id. On an error the connection is rolled back, the message is logged and the
	 * nodes read so far are returned.
	 */
	public List listByDepth(int depth, int prjId) throws Exception {
		Session session = openSession();
		Connection connection = session.connection();
		StringBuffer sql = new StringBuffer();
		sql.append("select pk_id, PROJECT_ID, RUNNERID, ROOTNAME, GROUPNAME, MODULENAME,DESCRIPTION,")
				.append("SCRIPTNAME, DATANAME, VERSION, created_user, created_date, extend_com_Id ")
				.append(" from component where PROJECT_ID="+prjId)
				.append( " and extend_com_Id=" + depth);
		List list = new FastList();
		try {
			Statement st1 = connection.createStatement();
			ResultSet rs = st1.executeQuery(sql.toString());
			while (rs.next()) {
				TestCaseNode bean = new TestCaseNode();
				bean.setDepth(rs.getInt("pk_id"));
				bean.setName(rs.getString("MODULENAME"));
				bean.setSummary(rs.getString("DESCRIPTION"));
				list.add(bean);
			}
		} catch (Exception e) {
			connection.rollback();
			logger.debug(e.getMessage());
		} finally {
			closeResources(connection, session);
		}
		return list;
	}

	/**
	 * Builds slash-separated paths for the component tree. comGroupMap maps group paths to group
	 * maps, and comMap maps component paths to component maps. Example: root group 1 "A", group 2
	 * "B" with parent 1 and level 0, and component 3 with module "M", parent 2 and level 1, give
	 * comGroupMap keys "A" and "A/B" and the comMap key "A/B/M".
	 */
	public Map getRowMap(int prjId) throws Exception {
		final Session session = openSession();
		final Connection connection = session.connection();
		ResultSet rs1 = null;
		PreparedStatement pstmt = null;
		try {
		final String sql = "select pk_id,GROUPNAME,MODULENAME,parent_id,level,type from component where project_id ="
				+ prjId + " order by pk_id asc";
		pstmt = connection.prepareStatement(sql);
		rs1 = pstmt.executeQuery();
		Map goupRowMap = new HashMap();
		Map modelRowMap = new HashMap();
		Map comMap = new HashMap();
		// Rows come in ascending pk_id order, and a parent's path is looked up only among rows
		// already read. A parent with a larger pk_id than its child is not yet in goupRowMap, so
		// the child's path starts with "null".
		while (rs1.next()) {
			int parent_id = rs1.getInt("parent_id");
			int level = rs1.getInt("level");
			Map map = new HashMap();
			// parent_id 0 with level 0 marks a root group, whose path is just its GROUPNAME. Other
			// level 0 rows are subgroups, and any other level is a component named by MODULENAME.
			if (parent_id == 0 && level == 0) {
				map.put("id", rs1.getInt("pk_id"));
				map.put("groupName", rs1.getString("GROUPNAME"));
				map.put("parentId", rs1.getInt("parent_id"));
				map.put("type", rs1.getInt("type"));
				map.put("path", rs1.getString("GROUPNAME"));
				goupRowMap.put(rs1.getInt("pk_id"), map.get("path").toString());

				modelRowMap.put(rs1.getString("GROUPNAME"), map);
			} else {
				if (level == 0) {// 组
					map.put("id", rs1.getInt("pk_id"));
					map.put("groupName", rs1.getString("GROUPNAME"));
					map.put("MODULENAME", rs1.getString("MODULENAME"));
					map.put("parentId", rs1.getInt("parent_id"));
					map.put("level", rs1.getInt("level"));
					map.put("type", rs1.getInt("type"));
					map.put("path", goupRowMap.get(rs1.getInt("parent_id"))
							+ "/" + rs1.getString("GROUPNAME"));
					modelRowMap.put(map.get("path").toString(), map);
				} else {
					map.put("id", rs1.getInt("pk_id"));
					map.put("groupName", rs1.getString("GROUPNAME"));
					map.put("MODULENAME", rs1.getString("MODULENAME"));
					map.put("parentId", rs1.getInt("parent_id"));
					map.put("level", rs1.getInt("level"));
					map.put("type", rs1.getInt("type"));
					map.put("path", goupRowMap.get(rs1.getInt("parent_id"))
							+ "/" + rs1.getString("MODULENAME"));

					comMap.put(map.get("path").toString(), map);
				}
				// Every non-root row records its own path by pk_id, so rows read later can extend
				// it. Root groups are recorded where they are handled.
				goupRowMap.put(rs1.getInt("pk_id"), map.get("path").toString());
			}

		}
		Map resultmap = new HashMap();
		resultmap.put("comGroupMap", modelRowMap);
		resultmap.put("comMap", comMap);
		return resultmap;
		} finally {
			closeResources(rs1, pstmt, connection, session);
		}
	}

	/**
	 * Expects module_type and attNameList in the map and returns each ab_name mapped to its
	 * attribute id. For three names the query ends in "in(?,?,?)", with module_type bound at index
	 * 1 and the names at indexes 2 to 4.
	 */
	public Map transformRow(Map map) throws SQLException {
		final Session session = openSession();
		final Connection connection = session.connection();
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
		final String sql;
		List attNameList = (List) map.get("attNameList");
		Map resultRow = new HashMap();
		sql = "select id,ab_name from attribute where module_type = ?"
				+ " and ab_name in(";
		String attNameArr = "";
		for (int i = 0; i < attNameList.size(); i++) {
			if (i == 0) {
				attNameArr += "?";
			} else {
				attNameArr += ",?";
			}
		}
		pstmt = connection.prepareStatement(sql
				+ attNameArr + ")");
		pstmt.setString(1, map.get("module_type").toString());
		for (int i = 0; i < attNameList.size(); i++) {
			pstmt.setString(i + 2, (String) attNameList.get(i));
		}
		rs = pstmt.executeQuery();
		while (rs.next()) {
			resultRow.put(rs.getString("ab_name"), rs.getInt("id"));
		}
		return resultRow;
		} finally {
			closeResources(rs, pstmt, connection, session);
		}
	}

	/**
	 * Assigns ids and parent links to the import data in memory, then calls isRowValid to write
	 * them. Each kind of row gets a contiguous id block from checkDao.countRowsAt for its table.
	 * Components reuse the component table, and parameters use tc_com_checks.
	 */
	public boolean isRowChanged(Map importData) throws Exception {
		boolean flag = false;
		Map comGroupObjMap = (Map) importData.get("comGroupObjMap");
		Map filePathMap = (Map) importData.get("filePathMap");
		Map comMap = (Map) importData.get("comMap");
		List filePathNameList = (List) importData.get("filePathNameList");
		List attributeList = (List) importData.get("attributeList");
		List parameterList = (List) importData.get("parameterList");
		List dataItemsList = (List) importData.get("dataItemsList");
		Map m1 = new HashMap();
		List comList = new ArrayList();

		// 为导入的分组、组件、参数和数据项分配连续的主键
		int rowStartId = this.checkDao.countRowsAt("component",
				filePathNameList.size(), Integer.parseInt(importData
						.get("projectId").toString()));

		// Gives each imported group path the next id of the block. For paths "A" and "A/B" with a
		// block starting at 100, "A" gets 100 and "A/B" gets 101.
		for (int i = 0; i < filePathNameList.size(); i++) {
			m1.put((String) filePathNameList.get(i), rowStartId);
			rowStartId++;
		}

		for (Iterator iter = filePathMap.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			Map f = (Map) entry.getValue();
			String keyStr = (String) entry.getKey();
			f.put("id", m1.get(keyStr));
			// 找父级
			String parentPath = keyStr;
			// The parent path is the text before the last slash. It resolves first to a newly
			// assigned group id in m1, then to an existing group in comGroupObjMap. A path with no
			// slash is a root group and gets parentId 0.
			int a = parentPath.lastIndexOf("/");
			if (a != -1) {
				parentPath = keyStr.substring(0, a);
				Integer pids = (Integer) m1.get(parentPath);
				if (pids == null) {
					f.put("parentId", ((Map) comGroupObjMap.get(parentPath))
							.get("id"));
				} else {
					f.put("parentId", pids);
				}
			} else {
				f.put("parentId", 0);
			}
			comList.add(f);
		}

		// Components take a second block. Each one links to its parent group by parentPath,
		// looking first among the imported groups and then among the existing ones.
		rowStartId = this.checkDao.countRowsAt("component", comMap.size(),
				Integer.parseInt(importData.get("projectId").toString()));

		for (Iterator iter = comMap.entrySet().iterator(); iter.hasNext();) {
			Map.Entry entry = (Map.Entry) iter.next();
			Map comRow = (Map) entry.getValue();
			String parentPath = (String) comRow.get("parentPath");
			Map k = (Map) filePathMap.get(parentPath);
			if (k == null) {
				k = (Map) comGroupObjMap.get(parentPath);
			}
			comRow.put("id", rowStartId);
			comRow.put("parentId", k.get("id"));
			rowStartId++;
			comList.add(comRow);
		}

		importData.put("comList", comList);
		for (int i = 0; i < attributeList.size(); i++) {
			Map row = (Map) attributeList.get(i);
			// This relies on the component loop above having already written each component's new
			// id into comMap.
			row.put("comId", ((Map) comMap.get(row.get("comPath")))
					.get("id"));
		}
		Map pMap = new HashMap();
		rowStartId = this.checkDao.countRowsAt("tc_com_checks",
				parameterList.size(), Integer.parseInt(importData.get(
						"projectId").toString()));

		for (int i = 0; i < parameterList.size(); i++) {
			Map row = (Map) parameterList.get(i);
			Map comObj = (Map) comMap.get(row.get("comPath"));
			row.put("id", rowStartId++);
			row.put("comId", comObj.get("id"));
			// Stores the new parameter id under the parameter's pseudoId, both as strings. The
			// data-item loop below uses these to resolve its parentId values.
			pMap.put(row.get("pseudoId").toString(), row.get("id").toString());

		}
		rowStartId = this.checkDao.countRowsAt("com_dict_relation",
				dataItemsList.size(), Integer.parseInt(importData
						.get("projectId").toString()));
		for (int i = 0; i < dataItemsList.size(); i++) {
			Map row = (Map) dataItemsList.get(i);
			row.put("id", rowStartId++);
			// A data item's comId becomes the new id of its parent parameter. insertDictRelations
			// later writes it to fk_data_id.
			row.put("comId", pMap.get(row.get("parentId").toString()));
		}
		flag = isRowValid(importData);
		return flag;
	}

	/**
	 * Writes the prepared import in one transaction. It batch-inserts every entry of comList
	 * (groups and components), then attribute values, constraint rules and dictionary relations on
	 * the same connection, and commits only after all of them. Only a SQLException is caught,
	 * rolled back and reported as false. Other exceptions propagate.
	 */
	public boolean isRowValid(Map importData) throws Exception {
		boolean flag = false;
		Session session = openSession();
		Connection connection = session.connection();
		List comList = (List) importData.get("comList");
		try {
			connection.setAutoCommit(false);
			PreparedStatement pstmt = connection
					.prepareStatement("insert into component(pk_id,PROJECT_ID,ROOTNAME,GROUPNAME,MODULENAME,DESCRIPTION,VERSION,parent_id,level,type) "
							+ "values(?,?,?,?,?,?,?,?,?,?)");
			int m = 1;
			for (int i = 0; i < comList.size(); i++) {
				Map f = (Map) comList.get(i);
				pstmt.setInt(m++, Integer
						.parseInt(f.get("id").toString())); // pk_id
				pstmt.setInt(m++, Integer.parseInt(importData.get("projectId")
						.toString())); // PROJECT_ID
				// Every imported row gets the fixed ROOTNAME value "rootName".
				pstmt.setString(m++, "rootName"); // ROOTNAME
				pstmt.setObject(m++, f.get("groupName")); // GROUPNAME
				pstmt.setObject(m++, f.get("moduleName")); // MODULENAME
				pstmt.setObject(m++, f.get("desc")); // DESCRIPTION
				pstmt.setObject(m++, f.get("version")); // VERSION
				pstmt.setInt(m++, Integer.parseInt(f.get("parentId").toString())); // parentId
				pstmt.setInt(m++, Integer.parseInt(f.get("level").toString())); // level
				pstmt.setInt(m++, Integer.parseInt(f.get("type").toString())); // type
				
				pstmt.addBatch();
				// The index goes back to 1 after each addBatch, so every row binds parameters 1 to
				// 10.
				m = 1;
			}

			pstmt.executeBatch();
			pstmt.close();

			insertAttributeValues(connection, importData);
			insertConstraintRules(connection, importData);
			insertDictRelations(connection, importData);
			connection.commit();
			flag = true;
		} catch (SQLException e) {
			connection.rollback();
			flag = false;
			e.printStackTrace();
		} finally {
			closeSession(session);
		}
		return flag;
	}

	/**
	 * Batch-inserts one attributevalue row per entry on the caller's connection without
	 * committing, so isRowValid decides whether the rows persist. Each entry needs attributeId,
	 * comId and value, since each is read through toString.
	 */
	public boolean insertAttributeValues(Connection connection, Map importData)
			throws Exception {
		boolean flag = false;
		List attributeValues = (List) importData.get("attributeList");
		PreparedStatement pstmt = connection
				.prepareStatement("insert into attributevalue(ProjectId,Fk_Attribute_Id,Fk_module_Id,Ab_value) "
						+ "values(?,?,?,?)");
		int a = 1;
		for (int i = 0; i < attributeValues.size(); i++) {
			Map f = (Map) attributeValues.get(i);
			pstmt.setInt(a++, Integer.parseInt(importData.get("projectId")
					.toString())); // ProjectId
			pstmt.setInt(a++, Integer.parseInt(f.get("attributeId").toString())); // Fk_Attribute_Id
			pstmt.setInt(a++, Integer.parseInt(f.get("comId").toString())); // Fk_module_Id
			pstmt.setString(a++, f.get("value").toString()); // Ab_value

			pstmt.addBatch();
			a = 1;
		}
		pstmt.executeBatch();
		pstmt.close();
		flag = true;
		return flag;
	}

	/**
	 * Inserts the imported parameters as tc_constraints_rule rows, using the id and comId set by
	 * isRowChanged. The parameter's no is parsed into default1. There is no commit here either.
	 */
	public boolean insertConstraintRules(Connection connection, Map importData)
			throws Exception {
		boolean flag = false;
		List parameterList = (List) importData.get("parameterList");
		PreparedStatement pstmt = connection
				.prepareStatement("insert into tc_constraints_rule(pk_id,project_id,fk_com_id,target_field,default1,description,paramvalue) "
						+ "values(?,?,?,?,?,?,?)");
		int a = 1;
		for (int i = 0; i < parameterList.size(); i++) {
			Map f = (Map) parameterList.get(i);
			pstmt.setInt(a++, Integer.parseInt(f.get("id").toString())); // pk_id
			pstmt.setInt(a++, Integer.parseInt(importData.get("projectId")
					.toString())); // project_id
			pstmt.setInt(a++, Integer.parseInt(f.get("comId").toString())); // fk_com_id
			pstmt.setString(a++, f.get("name").toString()); // target_field
			pstmt.setInt(a++, Integer.parseInt(f.get("no").toString())); // default1
			pstmt.setString(a++, f.get("desc").toString()); // description
			pstmt.setString(a++, f.get("value").toString()); // paramvalue
			pstmt.addBatch();
			a = 1;
		}
		pstmt.executeBatch();
		pstmt.close();
		flag = true;
		return flag;
	}

	/**
	 * Inserts the imported data items with checkMode fixed to "copy". fk_data_id receives comId,
	 * which isRowChanged set to the owning parameter's new id.
	 */
	public boolean insertDictRelations(Connection connection, Map importData)
			throws Exception {
		boolean flag = false;
		List dataItemsList = (List) importData.get("dataItemsList");
		PreparedStatement pstmt = connection
				.prepareStatement("insert into com_dict_relation(pk_id,project_id,dict_itemsName,checkMode,itemsValue,fk_data_id) "
						+ "values(?,?,?,?,?,?)");
		int a = 1;
		for (int i = 0; i < dataItemsList.size(); i++) {
			Map f = (Map) dataItemsList.get(i);
			pstmt.setInt(a++, Integer.parseInt(f.get("id").toString())); // pk_id
			pstmt.setInt(a++, Integer.parseInt(importData.get("projectId")
					.toString())); // project_id
			pstmt.setString(a++, f.get("name").toString()); // dict_itemsName
			pstmt.setString(a++, "copy"); // checkMode
			pstmt.setString(a++, f.get("value").toString()); // itemsValue
			pstmt.setInt(a++, Integer.parseInt(f.get("comId").toString())); // fk_data_id
			pstmt.addBatch();
			a = 1;
		}
		pstmt.executeBatch();
		pstmt.close();
		flag = true;
		return flag;
	}

	/**
	 * Ignores its argument and returns null.
	 */
	public List emptyResult(Object temp) {
		List list = null;
		return list;
	}

	/**
	 * 删除组件及其约束规则
	 */
	public void deleteComponent(int comId, Integer prjId) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement st = null;
		try {
			// The rules are deleted before the component inside one transaction, so either both
			// deletes persist or neither does. A SQLException is rolled back and rethrown. A null
			// prjId throws at intValue.
			conn.setAutoCommit(false);
			st = conn.prepareStatement("delete from tc_constraints_rule where fk_com_id=? and project_id=?");
			st.setInt(1, comId);
			st.setInt(2, prjId.intValue());
			st.executeUpdate();
			// The first statement is closed before the variable is reused, which leaves only the
			// second statement for the finally block to close.
			st.close();
			st = conn.prepareStatement("delete from component where pk_id=? and PROJECT_ID=?");
			st.setInt(1, comId);
			st.setInt(2, prjId.intValue());
			st.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			throw e;
		} finally {
			if (st != null)
				st.close();
			closeResources(conn, session);
		}
	}
}
