/*
 * Reads and writes a per-project case tree and its case sets over JDBC. The allcase table holds
 * the tree: level 0 rows act as folders and level 1 rows point through table_name at a set. Each
 * node links to its parent by parent_id and has a string tier that starts every descendant's tier,
 * so whole subtrees are selected with "tier like prefix%". Set contents live in allcase_set,
 * allcase_set_dep and allcase_set_io, and manual steps live in manualcase, all keyed by the set
 * table name. Most methods open their own Hibernate session, take its JDBC connection, disable
 * auto-commit for writes, commit once and release everything through closeResources in finally. A
 * subtree copy runs loadCaseSubtree, then idGenerator.reserveIds, then assignCaseIds, then
 * insertCopiedCases.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.hibernate.mapping.AttriButeProject;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TestCaseDao3;
import com.ralrivo.tc.dao.TestCenterConstants;
import com.ralrivo.tc.lang.LanguageBundle;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ixvavex.manualtest.dao.module.Allcase;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.excel.CaseNode;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.support.CaseFolderBuilder;
import com.lormeria.cbod.flex.api.CaseService2;
import com.lormeria.cbod.flex.factory.McBizServices;
import com.lormeria.cbod.flex.mc.api.RunWriteService;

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
import java.util.Properties;
import java.util.Vector;

import javax.sql.DataSource;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.commons.dbcp.BasicDataSourceFactory;
import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Data access for the case tree, case sets and manual case steps.
 */
public class AllCaseDao extends CaseSetDao implements CaseService2 {

	Logger logger = Logger.getLogger(AllCaseDao.class);
	/**
	 * Used only by executeTestCase, which gives it a newly opened session before each run; the
	 * runner instance itself is shared by every call on this DAO.
	 */
	private TestCaseDao3 caseRunner = DaoFactoryImpl.getInstance().getTestCaseDao3();
	/**
	 * Used by saveManualSteps, which passes it the connection it is already writing on, so its
	 * records land in the same unit of work as the step rows.
	 */
	private RunWriteService manualCaseWriter = McBizServices.getInstance().getSessionAdapter();

	public AllCaseDao() {
		// The inherited tablePrefix forms the table names built in deleteCaseTree, collectSubtree
		// and loadCaseSubtree, e.g. "allcase" plus "_set_dep" gives allcase_set_dep.
		this.tablePrefix = "allcase";
	}

	/**
	 * Returns tree nodes of one project as JSON, either the direct children of parentId or, when
	 * queryStr is not blank, every node whose name contains queryStr anywhere in the tree. The
	 * base select is wrapped twice by left joins, first to tc_req_Scene by fk_scene_id and then to
	 * requirement by that scene's fk_req_id, so nodes with no scene or requirement still come back
	 * with null scene and requirement fields.
	 */
	public JSONArray searchCases(JSONObject query) throws Exception {
		JSONArray rtn = new JSONArray();
		PreparedStatement preStmt = null;
		ResultSet result = null;
		StringBuffer sql = new StringBuffer();
		Connection con = null;
		Session s = null;
		try {
			// getInt yields a Java int, so the project id is spliced into the SQL text only as a
			// number; describe(projectId) supplies the schema qualifier placed before each table
			// name.
			Integer projectId = query.getInt("projectId");
			s = openSession();
			con = s.connection();
			sql.append("SELECT pk_id,project_Id,fk_scene_id,group_name,name,table_name,version,description,"
					+ "auditing_state,precondition,level,tier,case_req_impact,parent_id from ")
					.append(describe(projectId.intValue()))
					.append(".allcase where project_id=").append(query.getInt("projectId"));
			// Browse mode and search mode exclude each other: with a blank queryStr the parentId
			// filter is used and no placeholder exists; otherwise parentId is ignored and one
			// "name like ?" placeholder is added.
			if (CommonUtils.isBlankOrNull(query.getString("queryStr"))) {
				sql.append(" and parent_id = ").append(query.getInt("parentId"));
			} else {
				sql.append(" and (name like ?)");
			}
			String sceneSql = new StringBuilder(
					"select a.*,b.scene_name,b.fk_req_id from (").append(sql.toString())
					.append(") a left join ").append(describe(projectId.intValue()))
					.append(".tc_req_Scene b on a.fk_scene_id = b.pk_Id and a.project_Id = b.project_Id").toString();
			String reqSql = new StringBuilder(
					"select a.*,b.name ReqName,b.RQID reqID from (").append(sceneSql)
					.append(") a left join ").append(describe(projectId.intValue()))
					.append(".requirement b on a.fk_req_id = b.rqId and a.project_Id = b.project_Id").toString();
			//order by
			String fullSql = reqSql + " order by group_name,name";
			logger.info(fullSql);
			// The statement has at most one placeholder, so binding index 1 below must be guarded
			// by the same blank test that added it, or setString would fail on a statement without
			// parameters.
			preStmt = con.prepareStatement(fullSql);
			if (!CommonUtils.isBlankOrNull(query.getString("queryStr"))) {
				// The search text is wrapped as "%text%", so "log" matches "Login" only if the
				// database comparison ignores case, and also matches "catalog".
				preStmt.setString(1, new StringBuilder().append("%").append(query.getString("queryStr")).append("%").toString());
			}
			logger.info(sql);
			result = preStmt.executeQuery();
			JSONObject tmp;
			// getInt returns 0 for SQL NULL, so nodes without an auditing state, impact value or
			// parent come back as 0 rather than null.
			while (result.next()) {
				tmp = new JSONObject();
				tmp.put("id", result.getInt("pk_id"));
				tmp.put("fkSceneId", result.getString("fk_scene_id"));
				tmp.put("group_name", result.getString("group_name"));
				tmp.put("name", result.getString("name"));
				tmp.put("table_name", result.getString("table_name"));
				tmp.put("version", result.getString("version"));
				tmp.put("description", result.getString("description"));
				tmp.put("auditing_state", result.getInt("auditing_state"));
				tmp.put("precondition", result.getString("precondition"));
				tmp.put("level", result.getString("level"));
				tmp.put("sceneName", result.getString("scene_name"));
				tmp.put("reqID", result.getString("reqID"));
				tmp.put("reqName", result.getString("ReqName"));
				tmp.put("tier", result.getString("tier"));
				tmp.put("reqImpact", result.getInt("case_req_impact"));
				tmp.put("parentId", result.getInt("parent_id"));
				rtn.add(tmp);
			}
			return rtn;
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(result, preStmt, con, s);
		}
	}

	/**
	 * Lists the direct children of parentId that are not bound to a scene, where unbound means
	 * fk_scene_id is null or below 1; parentId and projectId are ints, so they are concatenated
	 * into the SQL directly.
	 */
	@Override
	public JSONArray listFreeChildCases(int parentId, int projectId) throws Exception {

		JSONArray rtn = new JSONArray();
		PreparedStatement preStmt = null;
		ResultSet result = null;
		StringBuffer sql = new StringBuffer();
		Connection con = null;
		Session s = null;
		try {
			s = openSession();
			con = s.connection();
			sql.append("SELECT pk_id,name,level,tier from ")
			.append(describe(projectId)).append(".allcase where project_id=").append(projectId)
			.append(" and (fk_scene_id is null or fk_scene_id<1) and parent_Id=").append(parentId);
			
			logger.info(sql.toString());
			preStmt = con.prepareStatement(sql.toString());
			logger.info(sql);
			result = preStmt.executeQuery();
			JSONObject tmp;
			while (result.next()) {
				tmp = new JSONObject();
				tmp.put("id", result.getInt("pk_id"));
				tmp.put("name", result.getString("name"));
				tmp.put("level", result.getInt("level"));
				tmp.put("tier", result.getString("tier"));
				rtn.add(tmp);
			}
			return rtn;
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(result, preStmt, con, s);
		}
	}

	/**
	 * Builds one row per manual step of each case set whose tier starts with the given tier, plus
	 * a backslash-separated path for each case. Sets with no steps still appear once, with null
	 * step fields, because of the left join. The queryStr argument is not read.
	 */
	public List listCaseSteps(Integer projectId, String tier, String queryStr)
			throws SQLException {
		Session s = openSession();
		Connection con = s.connection();
		PreparedStatement stmt = null;
		ResultSet result = null;
		List rtn = new ArrayList();
		try {
		stmt = con.prepareStatement(new StringBuilder("SELECT c.pk_id, c.table_name, c.name, c.parent_id,c.table_name, mc.seq, mc.contant, ")
						.append("mc.table_name, mc.expected_result FROM ")
		                .append(describe(projectId.intValue())).append(".allcase as c ")
				        .append("left join ").append(describe(projectId.intValue())).append(".manualcase as mc ")
						.append("on c.table_name = mc.table_name ")
						.append("where c.project_id = ? and (mc.project_id = ? or mc.project_id is null) and c.tier like ? ")
						.append("order by c.parent_id,c.pk_id,mc.seq").toString());

		// The manualcase project condition also accepts null so that the left join keeps sets that
		// have no matching step rows.
		stmt.setInt(1, projectId.intValue());
		stmt.setInt(2, projectId.intValue());
		// Tier is a prefix match, e.g. "001" selects "001", "001002" and "001002005".
		stmt.setString(3, tier + "%");
		
		result = stmt.executeQuery();

		// Maps each pk_id already read to its path, so a child's path can be built from its
		// parent's path without another query.
		HashMap parentCaseTrace = new HashMap();
		while (result.next()) {
			HashMap rowResult = new HashMap();
			rowResult.put("id", result.getString("c.pk_id"));
			rowResult.put("name", result.getString("c.name"));
			rowResult.put("caseTableName", result.getString("c.table_name"));
			rowResult.put("parentId", result.getString("c.parent_id"));
			rowResult.put("seq", result.getString("mc.seq"));
			rowResult.put("contant", result.getString("mc.contant"));
			rowResult.put("stepTableName", result.getString("mc.table_name"));
			rowResult.put("expResult", result.getString("mc.expected_result"));
			// A path is extended only when the parent row was read earlier in the result;
			// otherwise the name alone is used. Example: parent 5 recorded as "Root", child name
			// "Login" gives "Root\Login".
			if (!parentCaseTrace.containsKey(Integer.valueOf(result.getInt("parent_id")))) {
				rowResult.put("path", result.getString("name"));
			} else {
				rowResult.put("path", (String)parentCaseTrace.get(Integer.valueOf(result.getInt("parent_id"))) + "\\" + result.getString("name"));
			}
			// Every row is recorded, folders included, because folders supply the path prefix for
			// the sets below them even though they are not returned.
			parentCaseTrace.put(Integer.valueOf(result.getInt("pk_id")), (String)rowResult.get("path"));
			// Rows with a null or empty case table name are folders; they stay in the path map but
			// are left out of the result list.
			if ((rowResult.get("caseTableName") == null) || (((String)rowResult.get("caseTableName")).equals(""))) {
				continue;
			}
			rtn.add(rowResult);
		}
		return rtn;
		} finally {
			closeResources(result, stmt, con, s);
		}
	}

	/**
	 * Loads the cases of one set (param tableName) and decorates each with its dependency list and
	 * its registered dependency state. Everything runs on one connection and statement, which are
	 * closed in finally.
	 */
	@Override
	public JSONArray loadSetCaseStates(JSONObject param) throws SQLException {
		JSONArray rtn = null;
		Connection con = null;
		Statement stmt = null;
		ResultSet result = null;
		Session s = null;
		try {
			s = openSession();
			con = s.connection();
			stmt = con.createStatement();
			rtn = loadSetCases(stmt, param);
			// loadSetCases builds a new array, so this early return only triggers if that changes.
			if(rtn==null)
				return rtn;
			//查询注册表
			Map registeredStats = loadDependRefresh(param.getString("tableName"), 4, con, param.getInt("projectId"));
			// Registry entries keyed by component id plus case name, loaded once and looked up for
			// every node below.
			String key;
			//更新状态
			int size = rtn.size();
			JSONObject node;
			for(int i=0;i<size;i++){
				// loadSetCases sets type 2 on every node it builds, so for its rows the else
				// branch runs and the dependency list is filled.
				node = rtn.getJSONObject(i);
				//判断是否为空类
				if(node.getInt("type")==-1){
					node.put("stateDepend", TestCenterConstants.DEPEND_STATES[2]);
				}else{
					//状态依赖
					node.put("comDepends", queryCaseNames(node.getString("case_name"), param.getString("tableName"), DependConstants.DEPEND, stmt, param.getInt("projectId")));
					//状态注册表
					key = node.getString("fk_com_id").concat(node.getString("case_name"));
					// Key example: fk_com_id 12 and case_name "login" give "12login"; cases with
					// no registry entry keep no stateDepend field.
					if(registeredStats.get(key)!=null){
						// The registry value is parsed as an index into DEPEND_STATES, so it must
						// be a decimal number within that array's bounds or an exception is
						// thrown.
						node.put("stateDepend", TestCenterConstants.DEPEND_STATES[Integer.parseInt(registeredStats.get(key).toString())]);
					}
				}
			}
		} finally {
			closeResources(result, stmt, con, s);
		}
		return rtn;
	}

	/**
	 * Reads the rows of allcase_set for one set name, left-joined to component on fk_com_id and
	 * project, ordered by wl_action, and converts each to JSON with type fixed at 2.
	 */
	private JSONArray loadSetCases(Statement stmt, JSONObject query)
			throws SQLException {
		// 查询用例集
		ResultSet result = null;
		Integer projectId = query.getInt("projectId");
		JSONArray rtn = new JSONArray();
		StringBuffer sql = new StringBuffer();
		sql.append(new StringBuilder("SELECT a.case_name name,b.modulename protype,a.case_type type,")
						.append("a.case_role role,a.case_data data,a.wl_action wlaction,")
				        .append("a.wl_case wlcase,a.description descrp,a.version ver,")
				        .append("b.runnerid runnerid,b.scriptname,a.fk_com_id FROM ")
				        .append(describe(projectId.intValue())).append(".allcase_set").toString());
		sql.append(new StringBuilder(" a left join ").append(describe(projectId.intValue())).append(".component b on a.fk_com_id = b.pk_id and a.project_id=b.project_id").toString());
		// The set name comes from query.tableName and is bound, while the project id is
		// concatenated as an int.
		sql.append(" where a.project_id=").append(query.getInt("projectId")).append(" and set_Name=? order by wl_action");
		logger.info(new StringBuilder("sql:").append(sql.toString()).toString());
		// A separate PreparedStatement is created on the caller's connection; the caller's
		// Statement is only used to reach that connection.
		PreparedStatement pstmt = stmt.getConnection().prepareStatement(sql.toString());
		pstmt.setString(1, query.getString("tableName"));
		result = pstmt.executeQuery();
		JSONObject tmp;
		while (result != null && result.next()) {
			tmp = new JSONObject();
			tmp.put("case_name", result.getString("name"));
			tmp.put("type", 2);
			tmp.put("modulename", result.getString("protype"));
			tmp.put("case_role", result.getString("role"));
			tmp.put("version", result.getString("ver"));
			tmp.put("description", result.getString("descrp"));
			tmp.put("scriptName", result.getString("scriptname"));
			// getInt returns 0 both for a null and for a stored 0, so either is reported as runner
			// id -1.
			tmp.put("runnerid", result.getInt("runnerid")==0 ? -1:result.getInt("runnerid"));
			tmp.put("fk_com_id", result.getInt("fk_com_id"));
			rtn.add(tmp);
		}
		result.close();
		pstmt.close();
		return rtn;
	}

	/**
	 * Appends one case to a set and writes its dependencies, arguments and registry entries inside
	 * one transaction. On SQLException the whole transaction is rolled back and the exception
	 * rethrown.
	 */
	public void addCase(Allcase allcase, List dependVars, List io)
			throws SQLException {
		PreparedStatement preStmt = null;
		PreparedStatement pstmt = null;
		ResultSet result = null;
		Connection con = null;
		Session s = null;
		try {
			Integer projectId = allcase.getProjectId();
			s = openSession();
			con = s.connection();
			con.setAutoCommit(false);
			int caseNumber = 0;

			// The new case is placed after the highest existing wl_action in the set.
			String sql = new StringBuilder("select max(wl_action) from ")
					.append(describe(projectId.intValue()))
					.append(".allcase_set where project_Id = ? and table_name = ?")
					.toString();
			
			pstmt = con.prepareStatement(sql.toString());
			pstmt.setInt(1, allcase.getProjectId());
			pstmt.setString(2, allcase.getTableName());
			ResultSet rs = pstmt.executeQuery();
			// max() always returns one row; for an empty set it is NULL, getInt gives 0 and the
			// first case gets wl_action 1. With cases 1 to 4 present the new one gets 5.
			if (rs.next()) {
				caseNumber = rs.getInt(1);
				caseNumber++;
			}

			// Positional insert with 15 values: 13 bound parameters and literal 0 in positions 12
			// and 14. The set table name is bound twice, in positions 7 and 13; case_clazz
			// position 3 receives allcase.getName().
			sql = new StringBuilder("insert into ")
					.append(describe(projectId.intValue()))
					.append(".allcase_set values (?,?,?,?,?,?,?,?,?,?,?,0,?,0,?)")
					.toString();
			preStmt = con.prepareStatement(sql);
			int p = 1;
			preStmt.setInt(p++, allcase.getProjectId());
			preStmt.setString(p++, allcase.getCaseName());
			preStmt.setString(p++, allcase.getName());//填充case_clazz使用name字段的值
			preStmt.setInt(p++, 2);
			preStmt.setString(p++, allcase.getDependRole());
			preStmt.setString(p++, "");
			preStmt.setString(p++, allcase.getTableName());
			preStmt.setInt(p++, caseNumber);
			preStmt.setString(p++, "");
			preStmt.setString(p++, "");
			preStmt.setString(p++, allcase.getDescription());
			preStmt.setString(p++, allcase.getTableName());
			preStmt.setInt(p++, allcase.getFkComId());
			logger.info(sql);
			preStmt.execute();

			// These writes share the connection and its transaction, so a failure in any of them
			// rolls back the set row as well.
			insertDependsBatch(allcase.getCaseName(), allcase.getTableName(),allcase.getProjectId().intValue(), con, dependVars);
			insertArgumentsIfAny(0, allcase.getTableName(),allcase.getProjectId().intValue(), con, io);
			insertDependRefresh(allcase.getTableName(), allcase.getFkComId().toString(),allcase.getCaseName(), 4, con, allcase.getProjectId());
			updateDependsRefresh("", allcase.getTableName(), "", 3, 9, preStmt, allcase.getProjectId().intValue());
			con.commit();
		} catch (SQLException e) {
			con.rollback();
			throw e;
		} finally {
			closeResources(result, preStmt, con, s);
		}
	}

	/**
	 * Renames or edits one case of a set, matched by its old case name within the set, then
	 * replaces its dependency and argument rows in the same transaction.
	 */
	public void updateCase(Allcase allcase, String oldCaseName,List dependVars, List io) throws SQLException {
		PreparedStatement stmt = null;
		ResultSet result = null;
		Connection con = null;
		Session s = null;
		try {
			s = openSession();
			con = s.connection();
			con.setAutoCommit(false);
			StringBuffer sql = new StringBuffer();
			sql.append(new StringBuilder("update ").append(describe(allcase.getProjectId().intValue())).append(".allcase_set  set case_name=?,fk_com_id=?,case_clazz=?,case_role=?,description=?").toString());
			sql.append(" where project_id=? and case_name = ? and set_Name = ?");
			logger.info(sql);
			stmt = con.prepareStatement(sql.toString());
			int p = 1;
			stmt.setString(p++, allcase.getCaseName());
			stmt.setInt(p++, allcase.getFkComId());
			stmt.setString(p++, allcase.getName());
			stmt.setString(p++, allcase.getDependRole());
			stmt.setString(p++, allcase.getDescription());
			stmt.setInt(p++, allcase.getProjectId());
			stmt.setString(p++, oldCaseName);
			stmt.setString(p++, allcase.getTableName());
			stmt.execute();
			
			// Dependency and argument rows are still keyed by the old name, so they are deleted
			// under oldCaseName and written again, with dependencies under the new case name.
			List cns = new ArrayList();
			cns.add(oldCaseName);
			deleteDependBatch(allcase.getTableName(), cns, con, allcase.getProjectId());
			deleteIoBatch(4, allcase.getTableName(), cns, con, allcase.getProjectId().intValue());
			
			insertDependsBatch(allcase.getCaseName(), allcase.getTableName(),allcase.getProjectId().intValue(), con, dependVars);
			insertArgumentsIfAny(0, allcase.getTableName(),allcase.getProjectId().intValue(), con, io);

			con.commit();
		} catch (SQLException e) {
			con.rollback();
			throw e;
		} finally {
			closeResources(result, stmt, con, s);
		}
	}
	
	/**
	 * Rewrites the argument and dependency data of a whole set: deletes the dependency and
	 * argument rows for every name in types, inserts the argument list mapped in abios for each
	 * detail row's fk_com_id, then refreshes the registry once per type, all in one transaction.
	 */
	public void saveCaseSetDetails(JSONObject param,List types,Map abios) throws SQLException{

		Statement stmt = null;
		ResultSet result = null;
		Connection con = null;
		Session s = null;
		try {
			s = openSession();
			con = s.connection();
			con.setAutoCommit(false);
			stmt = con.createStatement();
			JSONArray detail = param.getJSONArray("detail");
			deleteDependBatch(param.getString("tableName"), types, con, param.getInt("projectId"));
			deleteIoBatch(-1, param.getString("tableName"), types, con, param.getInt("projectId"));
			List ios;
			for(int i=0;i<detail.size();i++){
				// abios is looked up with an int key, so it must be keyed by Integer component
				// ids; a component with no entry yields a null list.
				ios = (List) abios.get(detail.getJSONObject(i).getInt("fk_com_id"));
				insertArgumentsIfAny(4, param.getString("tableName"), param.getInt("projectId"), con, ios);
			}
			
			for(String t : (List<String>)types){
				updateDependsRefresh(param.getString("tableName"), "", t, 0, 4, stmt, param.getInt("projectId"));
			}
			
			con.commit();
		} catch (SQLException e) {
			con.rollback();
			throw e;
		} finally {
			closeResources(result, stmt, con, s);
		}
	}
	
	/**
	 * Replaces the manual steps of a case: updates its precondition and resets run_state to 0,
	 * deletes every existing step of the set table, inserts the new steps numbered from 1, then
	 * lets manualCaseWriter store its own records on the same connection before commit.
	 */
	public void saveManualSteps(Allcase allcase, List casestep,String user) throws SQLException{

		Session session = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		Statement stmt1 = null;

		try {
			session = openSession();
			conn = session.connection();
			stmt1 = conn.createStatement();
			stmt = conn.prepareStatement(new StringBuilder("update ").append(describe(allcase.getProjectId().intValue())).append(".allcase set precondition = ?,")
		                                                   .append(" run_state = 0 where pk_id = ? and project_id=?").toString());
			stmt.setString(1, allcase.getPrecondition());
			stmt.setInt(2, allcase.getPkId());
			stmt.setInt(3, allcase.getProjectId());
			stmt.executeUpdate();

			//先删除原有的手工用例步骤
			stmt = conn.prepareStatement(new StringBuilder("delete from ").append(describe(allcase.getProjectId().intValue())).append(".manualcase where table_Name =? and project_Id =?").toString());
			// Old steps are removed first so the renumbered list below cannot collide with or
			// leave behind previous rows.
			stmt.setString(1, allcase.getTableName());
			stmt.setInt(2, allcase.getProjectId());
			stmt.execute();
			stmt = conn.prepareStatement(new StringBuilder("insert into ").append(describe(allcase.getProjectId().intValue())).append(".manualcase (seq,contant,project_id,table_name,expected_result,created_date,designer,description)")
					                                                 .append(" values (?,?,?,?,?,?,?,?)").toString());
			for (int i = 0; i < casestep.size(); i++) {
				int  index = 1;
				ManualCase casesteptmp = (ManualCase) casestep.get(i);
				// Sequence numbers come from list position, so the order of casestep decides step
				// order: the first element becomes seq 1.
				stmt.setInt(index++, i + 1);
				stmt.setString(index++, casesteptmp.getStep());
				stmt.setInt(index++, allcase.getProjectId());
				stmt.setString(index++, allcase.getTableName());
				stmt.setString(index++, casesteptmp.getExpectedResult());
				stmt.setTimestamp(index++, CommonUtils.nowTimestamp());
				stmt.setString(index++, user);
				stmt.setString(index++, casesteptmp.getDescription());
				stmt.addBatch();
			}					
			// With an empty casestep list the batch is empty and the case ends up with no steps.
			stmt.executeBatch();
			
			manualCaseWriter.insertSetRecords(conn, casestep, allcase.getTableName(),allcase.getPrecondition(),allcase.getProjectId());
			conn.commit();
		} finally {
			closeResources(null, stmt1, conn, session);
		}
	}

	/**
	 * Returns the manual steps of a set ordered by seq, or null (not an empty list) when the set
	 * has none.
	 */
	public List loadManualSteps(String tableName,int projectId) throws SQLException {
         
		List casesteps = null;
		Session s = null;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet result = null;

		try {
			s = openSession();
			conn = s.connection();
			stmt = conn.prepareStatement(new StringBuilder("select seq,contant,expected_result,description from ")
                             .append(describe(projectId)).append(".manualcase where table_name = ? and project_id = ? order by seq").toString());
			stmt.setString(1, tableName);
			stmt.setInt(2, projectId);

			result = stmt.executeQuery();

			while (result.next()) {
				if (casesteps == null) {
					casesteps = new ArrayList();
				}
				ManualCase tmpcasestep = new ManualCase();
				tmpcasestep.setSequence(result.getInt(1));
				tmpcasestep.setStep(result.getString(2));
				tmpcasestep.setExpectedResult(result.getString(3));
				tmpcasestep.setDescription(result.getString(4));
				casesteps.add(tmpcasestep);
			}
		} finally {
			closeResources(result, stmt, conn, s);
		}

		return casesteps;
	}
	/**
	 * Reports whether the named case in the given set is attached to component fkComId; only the
	 * first matching row is compared, and a missing case gives false.
	 */
	public boolean hasSetCaseWithComponent(String caseName, String caseTableName, int fkComId,int projectId) throws SQLException{
		boolean exist = false;
		Session s = null;
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet result = null;
		try{
			s = openSession();
			con = s.connection();
			String sql = new StringBuilder("select fk_com_id from ")
			.append(describe(projectId))
			.append(".allcase_set where case_Name=? and project_Id = ? and set_Name=?")
			.toString();
			logger.info(sql);
			stmt = con.prepareStatement(sql);
			stmt.setString(1, caseName);
			stmt.setInt(2, projectId);
			stmt.setString(3, caseTableName);
			result = stmt.executeQuery();
			if(result.next() && result.getInt(1) == fkComId){
				return true;
			}
		}finally{
			closeResources(result, stmt, con, s);
		}
		return exist;
	}

	/**
	 * Runs a case through the shared runner on a new session; userName is parsed as an int, so a
	 * non-numeric value throws NumberFormatException.
	 */
	@Override
	public Map executeTestCase(TestCaseNode tcn,String userName) throws Exception {
		Session session = null;
		try {
			session = openSession();
			caseRunner.setSession(session);
			return caseRunner.mapOfTestCase(tcn, Integer.parseInt(userName));
		} finally {
			closeResources(null, null, null, session);
		}
	}

	
	/**
	 * create child-node
	 */
	@Override
	public synchronized JSONObject createChildCase(JSONObject param) throws Exception {
		// Synchronized so that two calls on this DAO do not interleave taking an id and creating
		// the folder. The new node's id comes from idGenerator, the row itself is written by
		// CaseFolderBuilder.createFolder, and the returned tier is whatever the Allcase holds
		// after that call.
		JSONObject rtn = new JSONObject();
		Session s = null;
		Connection c = null;
		Statement st = null;
		Map m = null;
		int pkId = -1;
		int i = 0;
		int parentId = param.getInt("parentId");
		int projectId = param.getInt("projectId");
		String tier = param.getString("parentTier");
		String userName = param.getString("userName");
		try {
			i = idGenerator.nextId("allcase", projectId);
			Allcase ac = new Allcase();
			ac.setParentId(parentId);
			ac.setPkId(i);
			ac.setProjectId(projectId);
			ac.setName(param.getString("name"));
			ac.setGroupName(param.getString("group"));
			ac.setDescription(param.getString("desc"));
			ac.setTier(param.getString("parentTier"));

			CaseFolderBuilder.createFolder(null, ac, userName, projectId,null,null);

			rtn.put("pkId", i);
			rtn.put("tier", ac.getTier());
		} finally {
			// 关闭资源
			closeResources(null, st, c, s);
		}
		return rtn;
	}
	
	/**
	 * Renames a node and, in the same transaction, writes the new name into group_name of its
	 * direct children, so a child's group name follows its parent's name.
	 */
	@Override
	public void renameCase(String name, int pkId, int projectId) throws SQLException{
		Session s = null;
		Connection c = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		try{
			s= openSession();
			c = s.connection();
			c.setAutoCommit(false);
			String sql = new StringBuilder("update ").append(describe(projectId))
					.append(".allcase set name = ? where pk_id = ? and project_id = ?").toString();
			logger.info(sql);
			st = c.prepareStatement(sql);
			int p = 1;
			st.setString(p++, name);
			st.setInt(p++, pkId);
			st.setInt(p++, projectId);
			st.execute();

			sql = new StringBuilder("update ").append(describe(projectId))
					.append(".allcase set group_name = ? where parent_id = ? and project_id = ?").toString();
			logger.info(sql);
			st = c.prepareStatement(sql);
			p = 1;
			st.setString(p++, name);
			st.setInt(p++, pkId);
			st.setInt(p++, projectId);
			st.execute();
			c.commit();
		}finally{
			closeResources(null, st, c, s);
		}
	}
	/**
	 * Deletes a folder and its whole subtree. collectSubtree first gathers every node and rejects
	 * the request with an exception if any set is bound to a role or audited; only then are the
	 * batched deletes run, so a rejected request deletes nothing. For each set, registry rows are
	 * marked, and manual steps, set rows, dependencies and arguments are removed; every node,
	 * folder or set, is removed from the tree table.
	 */
	@Override
	public JSONObject deleteCaseTree(JSONObject param,String userName) throws Exception {
		JSONObject rtn = new JSONObject();
		Session s = null;
		Connection c = null;
		Statement st = null;
		Map m = null;
		PreparedStatement rdst = null;	//更新注册表
		PreparedStatement dpst = null;	//删除用例依赖
		PreparedStatement dsst = null;	//删除用例集
		PreparedStatement rst = null;	//删除手工用例步骤
		PreparedStatement dst = null;	//删除树节点
		PreparedStatement cst = null;	//删除参数
		List tiers = new ArrayList();
		List sets = new ArrayList();
		int parentId = param.getInt("parentId");
		String tier = param.getString("path");
		int projectId = param.getInt("projectId");
		try {
			s = openSession();
			c = s.connection();
			c.setAutoCommit(false);
			st = c.createStatement();
			m = loadRoleTables(st, projectId);
			// Recursion runs on the same Statement that loaded the role map; the map is already
			// fully read by then.
			collectSubtree(parentId, tier, m, tiers, st, projectId, userName);
			if (tiers.size() > 0) {
				
				String sql1 = new StringBuilder("update ").append(describe(projectId))
						.append(".tc_depends_refresh set update_mode =? where project_Id =? and obj_type=? and depend_obj=?").toString();
				String sql3 = new StringBuilder("DELETE FROM ").append(describe(projectId)).append(".manualcase WHERE table_name=? AND project_id=?").toString();
				// Set-related tables are named from tablePrefix, e.g. "allcase" gives allcase_set,
				// allcase_set_dep and allcase_set_io.
				String sql4 = "delete from ".concat(describe(projectId)).concat(".").concat(tablePrefix).concat("_set where project_id=? and set_name= ?");
				String sql6 = "delete from ".concat(describe(projectId)).concat(".").concat(tablePrefix).concat("_set_dep where project_id=? and set_name= ?");
				String sql7 = "delete from ".concat(describe(projectId)).concat(".").concat(tablePrefix).concat("_set_io where project_id=? and set_name= ?");
				dst = c.prepareStatement("delete from " + describe(projectId) + "." + this.tablePrefix + "  where project_id = ?  and pk_id=?" );
				int jj = 0;
				int kk = 0;
				StringBuffer caseIds = new StringBuffer();
				
				// Each entry is {pk_id, name, set table name}; folder entries have no table name,
				// so arr[2] is null and only the tree row is deleted.
				for (String[] arr : (List<String[]>) tiers) {
					jj++;
					sets.add(arr[1]);
					if (arr[2] != null) {
						// The set statements are prepared only when the first set entry appears,
						// so a subtree of folders alone never prepares them.
						if (kk == 0 ) {
							rdst = c.prepareStatement(sql1);
							rst = c.prepareStatement(sql3);
							dsst = c.prepareStatement(sql4);
							dpst = c.prepareStatement(sql6);
							cst = c.prepareStatement(sql7);
						}
						
						//用例集下的注册表设置成已删除状态
						rdst.setInt(1, 2);
						rdst.setInt(2, projectId);
						rdst.setInt(3, 9);
						rdst.setString(4, arr[2]);
						rdst.addBatch();
						//用例集下的手工用例删除
						rst.setString(1, arr[2]);
						rst.setInt(2, projectId);
						rst.addBatch();
                        //用例集删除
						dsst.setInt(1, projectId);
						dsst.setString(2, arr[2]);
						dsst.addBatch();
						//用例依赖删除
						dpst.setInt(1, projectId);
						dpst.setString(2, arr[2]);
						dpst.addBatch();
						//参数删除
						cst.setInt(1, projectId);
						cst.setString(2, arr[2]);
						cst.addBatch();
						
						kk++;
						if(caseIds.length()>0){
							caseIds.append(" or ");
						}
						// Collects set node ids as an OR list for deleteUploadedFiles, e.g. sets
						// 12 and 15 give "fk_id = 12 or fk_id = 15".
						caseIds.append("fk_id = ").append(Integer.parseInt(arr[0]));
					}
					//用例删除
					dst.setInt(1, projectId);
					dst.setInt(2, Integer.parseInt(arr[0]));
					dst.addBatch();
					
					// Set batches are flushed whenever 100 set entries have accumulated and the
					// tree batch every 100 entries of any kind, keeping batches bounded for large
					// subtrees.
					if(kk>0 && kk%100==0){
						rdst.executeBatch();
						rst.executeBatch();
						dsst.executeBatch();
						cst.executeBatch();
						dpst.executeBatch();
					}
					if (jj % 100 == 0) {
						dst.executeBatch();
					}
				}
				// Remaining set statements are run only if at least one set was seen, since they
				// are otherwise null.
				if(kk>0){
					rdst.executeBatch();
					rst.executeBatch();
					dsst.executeBatch();
					cst.executeBatch();
					dpst.executeBatch();
				}
				dst.executeBatch();
				if(caseIds.length() >0){
					deleteUploadedFiles(tier, caseIds, st, projectId);
				}
			}
			// All batches and the file deletion share one transaction, committed here.
			c.commit();
		} finally {
			// Each statement is closed separately; the last call also releases the connection and
			// session.
			closeResources(null, rdst, null, null);
			closeResources(null, dst, null, null);
			closeResources(null, cst, null, null);
			closeResources(null, dpst, null, null);
			closeResources(null, rst, null, null);
			closeResources(null, dsst, null, null);
			closeResources(null, st, c, s);
		}
		// The history entry uses the collected names and is written after the commit, outside the
		// transaction.
		if (tiers.size() > 0) {
			this.userName = param.getString("userName");
			idGenerator.saveListHistory(userName, 4, sets, projectId);
		}
		return rtn;
	}
	/**
	 * Maps each role's login and logout table to the role name.
	 * 
	 * @param st Statement
	 * @return Map
	 * @throws SQLException
	 */
	private Map loadRoleTables(Statement st, Integer projectId) throws SQLException {
		ResultSet rs = null;
		Map rtn = new HashMap();
		try {
			// Both login and logout table names of a role map to the role name, so a set whose
			// table name equals either one counts as bound to that role.
			rs = st.executeQuery(new StringBuilder("select name,loginTable,logOutTable from ").append(describe(projectId.intValue())).append(".role  where project_Id=").append(projectId).toString());
			while (rs.next()) {
				rtn.put(rs.getString("loginTable"), rs.getString("name"));
				rtn.put(rs.getString("logOutTable"), rs.getString("name"));
			}
			return rtn;
		} finally {
			closeResources(rs, null, null, null);
		}
	}

	/**
	 * Appends to tiers every node below parentId, depth first, then an entry for parentId itself.
	 * Sets become {id, name, table}; each folder, including parentId, becomes {id, label} with a
	 * null table. Throws before anything is deleted if a set is bound to a role or audited.
	 */
	private void collectSubtree(Integer parentId, String path, Map roles, List tiers, Statement st, Integer projectId, String userName)
			throws SQLException, Exception {
		ResultSet rs = null;
		StringBuffer name = new StringBuffer();
		List list = new ArrayList();
		String[] data = null;
		String group = "";
		try {
			name.append("select pk_id,name,table_name,auditing_state,group_name from").append(" ").append(describe(projectId.intValue()))
					.append(".").append(this.tablePrefix).append(" a where a.project_id=").append(projectId)
					.append(" and a.parent_Id =").append(parentId);
			logger.info(name);
			// All children are copied into a list and the ResultSet closed before recursing,
			// because the recursive call runs a new query on the same Statement, which would close
			// a ResultSet still being read.
			rs = st.executeQuery(name.toString());
			while (rs.next()) {
				data = new String[4];
				data[0] = rs.getString(1);
				data[1] = rs.getString(2);
				data[2] = rs.getString(3);
				data[3] = rs.getString(4);
				// Keeps the group_name of the last child read; the folder's entry below uses it,
				// or an empty string when the folder has no children.
				group = rs.getString(5);
				list.add(data);
			}
			rs.close();
			for (String[] arr : (List<String[]>) list) {
				// A blank table name marks a folder, which is descended into instead of being
				// listed as a set.
				if (CommonUtils.isBlankOrNull(arr[2])) {
					collectSubtree(Integer.valueOf(Integer.parseInt(arr[0])), path, roles, tiers, st, projectId,userName);
				} else {
					// The role map is looked up by arr[2], the set table name, which the message
					// shows.
					if (roles.containsKey(arr[2])) {
						throw new Exception(new StringBuilder("用例").append(arr[2]).append("已与角色绑定").toString());
					}
					// auditing_state "1" blocks deletion of the case, and the message names the
					// case.
					if ("1".equals(arr[3])) {
						throw new Exception(new StringBuilder("用例").append(arr[1]).append("已审核，不可删除").toString());
					}
					tiers.add(new String[] { arr[0], arr[1], arr[2] });
				}
			}
			// The folder entry's name is a label translated for userName followed by the group
			// name; it goes into the history list passed to saveListHistory.
			String prefix = LanguageBundle.translate("testCaseDao.caseGroup", userName);
			data = new String[3];
			data[0] = parentId.toString();
			data[1] = new StringBuilder().append(prefix).append(group).toString();
			tiers.add(data);
		} finally {
			closeResources(rs, null, null, null);
		}
	}
	
	/**
	 * Creates a new set node: takes a tree id and a separate set number from idGenerator, names
	 * the set table "Set" plus that number (57 gives "Set57"), and lets CaseFolderBuilder write it
	 * on a connection committed here.
	 */
	public synchronized JSONObject createCaseSet(Allcase ac,String userName) throws SQLException{
		JSONObject rtn = new JSONObject();
		Session s = null;
		Connection c = null;
		Statement st = null;
		try{
			int pkId = idGenerator.nextId("allcase", ac.getProjectId().intValue());
			ac.setPkId(pkId);
			String tableName = new StringBuilder("Set").append(idGenerator.nextId("set_allcase", ac.getProjectId().intValue())).toString(); 
			ac.setTableName(tableName);
			s = openSession();
			c = s.connection();
			c.setAutoCommit(false);
			CaseFolderBuilder.createSet(ac, userName,c);
			c.commit();
			rtn.put("pkId", pkId);
			rtn.put("tableName", tableName);
		}finally{
			closeResources(null, st, c, s);
		}
		return rtn;
	}
	

	/**
	 * Updates name, version and description of one node in a single committed statement.
	 */
	public void updateCaseInfo(String name,String version,String description,int pkId,int projectId) throws SQLException{
		
		Session s = null;
		Connection c = null;
		PreparedStatement pre =null;
		try{
			s = openSession();
			c = s.connection();
			c.setAutoCommit(false);
			
			String sql = new StringBuilder("update ").append(describe(projectId)).append(".allcase set name=?,version=?,description=?").toString();
			
			sql += " where pk_id = ? and project_id = ?";
			logger.info(new StringBuilder("sql:").append(sql).toString());
			
			pre = c.prepareStatement(sql);
			int p = 1;
			pre.setString(p++, name);
			pre.setString(p++, version);
			pre.setString(p++, description);
			pre.setInt(p++, pkId);
			pre.setInt(p++, projectId);
			pre.execute();
			c.commit();
			
		}finally{
			closeResources(null, pre, c, s);
		}
		
	}
	
	/**
	 * Updates a node's name, version, description and dynamic attribute columns. Returns 1 without
	 * writing when a sibling under parentId already has this name, and 0 after a successful
	 * update.
	 */
	public int updateCaseAttributes(String name,String version,String description,int pkId,int projectId,int parentId,List attrs) throws SQLException{
		
		Session s = null;
		Connection c = null;
		PreparedStatement pre =null;
		ResultSet rs = null;
		try{
			s = openSession();
			c = s.connection();
			c.setAutoCommit(false);
			
			String sql = new StringBuilder("select pk_id from ").append(describe(projectId))
					.append(".allcase where project_id=? and parent_id=? and name=?").toString();
			pre = c.prepareStatement(sql);
			pre.setInt(1, projectId);
			pre.setInt(2, parentId);
			pre.setString(3, name);
			rs = pre.executeQuery();
			// Only the first row with the name is compared; a match on the node's own id is not a
			// clash, so keeping its current name passes.
			if(rs.next() &&rs.getInt(1) != pkId){
				return 1;
			}
			
			StringBuffer sql1 = new StringBuffer();
			sql1.append(new StringBuilder("update ").append(describe(projectId)).append(".allcase set name=?,version=?,description=?").toString());
			String[] tmp =null;
			// Each attrs element is {column index, value}; e.g. {"3","High"} adds ",
			// attribute_3=?" here and binds "High" below, in the same iteration order.
			for(Iterator it=attrs.iterator();it.hasNext();){
				tmp = (String[]) it.next();
				sql1.append(",attribute_").append(tmp[0]).append("=?");
			}
			sql1.append(" where pk_id = ? and project_id = ?");
			logger.debug(new StringBuilder("sql:").append(sql1.toString()).toString());
			
			pre.clearParameters();
			pre = c.prepareStatement(sql1.toString());
			int p = 1;
			pre.setString(p++, name);
			pre.setString(p++, version);
			pre.setString(p++, description);
			for(Iterator it = attrs.iterator();it.hasNext();){
				tmp = (String[]) it.next();
				pre.setString(p++, tmp[1]);
			}
			pre.setInt(p++, pkId);
			pre.setInt(p++, projectId);
			pre.execute();
			c.commit();
			
		}finally{
			closeResources(rs, pre, c, s);
		}
		return 0;
		
	}
	
	/**
	 * Inside one transaction, removes the table dependencies of param.name/param.tableName and the
	 * manual cases of param.tableName, after storing param.userName on the instance. It returns
	 * null.
	 */
	public synchronized JSONObject loadRunHistory(JSONObject param) throws SQLException{
		JSONObject rtn = null;
		Session s = null;
		Connection c = null;
		Statement st = null;

		try{
			s = openSession();
			c = s.connection();
			c.setAutoCommit(false);
			st = c.createStatement();
			String tableName = param.getString("name");
			String versionName = param.getString("tableName");
			int projectId = param.getInt("projectId");
			this.userName = param.getString("userName");
			deleteTableDependencies(tableName, versionName, projectId, c, st);
			deleteManualCases(versionName, Integer.valueOf(projectId), st);
			c.commit();
		}finally{
			closeResources(null, st, c, s);
			
		}
		return rtn;
		
	}
	
	/**
	 * Copies a case tree (type 1) or creates a new case set (type 2).
	 */
	public JSONObject deleteCaseSet(JSONObject param) throws SQLException {
		// Any type other than 1 or 2 returns an empty JSON object without touching the database.
		int type = param.getInt("type");//1 copy 2 create
		JSONObject rtn = new JSONObject();
		switch(type){
			case 1://copy
				rtn = copyCaseTree(param);
				break;
			case 2://create
				rtn = createNewCaseSet(param);
				break;
		}
		return rtn;
	}
	
	/**
	 * Copies the subtree rooted at sourceId under targetId. The source is read on a first session,
	 * which is closed before ids are reserved; the inserts then run on a second session in one
	 * transaction. The new root is named accessory plus sourceName plus "_" plus its new id.
	 */
	private JSONObject copyCaseTree(JSONObject params) throws SQLException {
		JSONObject rtn = new JSONObject();
		Session s = null;
		Connection c = null;
		Statement st = null;
		
		try {
			int projectId = params.getInt("projectId");
			String targetGroup = params.getString("targetGroup");
			int targetId = params.getInt("targetId");
			int setId = params.getInt("sourceId");
			String tier = params.getString("tier");
			String targetTier = params.getString("targetTier");
			String userName = params.getString("accessory");
			String tmpName = params.getString("sourceName");

			// counters[0] starts at 1 and loadCaseSubtree adds 1 per row read; counters[1] counts
			// rows of level 1. These counts size the id ranges reserved below.
			Integer[] counters = new Integer[] { Integer.valueOf(1), Integer.valueOf(0) };
			CaseNode rootNode = new CaseNode();
			// The copy root reuses CaseNode fields: path holds the target group, order the target
			// parent id, caseId the source id, title the source tier and note the target tier.
			rootNode.setPath(targetGroup);
			rootNode.setOrder(targetId);
			rootNode.setCaseId(setId); // 树上的ID
			rootNode.setTitle(tier); // 源的tier
			rootNode.setNote(targetTier); // 即将生成的tier

			//step1. load the source subtree and count its nodes
			s = openSession();
			c = s.connection();
			loadCaseSubtree(rootNode, c, Integer.valueOf(projectId), counters);
			closeSession(s);
			
			//step2. (begin a transaction) assign IDs to copied tree
			int acn = idGenerator.reserveIds("allcase", counters[0].intValue(), projectId);// allcase_n;
			// The first reserved tree id becomes the new root id, because assignCaseIds starts
			// from ids[0] and gives it to the root; set tables are numbered from the first
			// reserved set number.
			int acsn = idGenerator.reserveIds( "set_allcase", counters[1].intValue(), projectId);// allcase_set_n;

			s = openSession();
			c = s.connection();
			c.setAutoCommit(false);
			
			// ids in form of [allcase, allcase_set]
			Integer[] ids = new Integer[] { acn, acsn };
			// Filled by assignCaseIds in tree order with the root, every folder and every set.
			List newNodes = new ArrayList();
			//assign new IDs to the copied tree
			StringBuilder newName;
			newName = new StringBuilder();
			// Example: accessory "u1", sourceName "Login", first id 300 gives "u1Login_300".
			rootNode.setCaseName(newName.append(userName).append(tmpName).append("_").append(acn).toString());
			assignCaseIds(ids, rootNode, newNodes, projectId);

			//step3. write new IDs to DB and commit.
			insertCopiedCases(newNodes, projectId, c);

			// By now loadCaseSubtree has replaced the root's title with the newly computed tier,
			// so that tier is returned.
			rtn.put("pkId", acn);
			rtn.put("name", rootNode.getCaseName());
			rtn.put("tier", rootNode.getTitle());
			c.commit();
		} catch (SQLException e) {
			c.rollback();
			throw e;
		} finally {
			closeResources(null, st, c, s);
		}
		return rtn;
	}
	
	/**
	 * Creates a new set next to targetId by copying one existing set table: a single node of depth
	 * 1 goes to insertCopiedCases, which copies the source tree row and all set, argument, step
	 * and dependency rows under the new set table name.
	 */
	private JSONObject createNewCaseSet(JSONObject params) throws SQLException {
		JSONObject rtn = new JSONObject();
		Session s = null;
		Connection c = null;
		
		try {
			int projectId = params.getInt("projectId");
			String userName = params.getString("accessory");
			String caseSetName = params.getString("sourceName");
			// The new tier is the target tier plus "000", e.g. "004" becomes "004000".
			String targetTier = params.getString("targetTier").concat("000");

			int newSetId = idGenerator.nextId("set_allcase", projectId);// allcase_set_n;
			int newCaseId = idGenerator.nextId("allcase", projectId);// allcase_n;

			s = openSession();
			c = s.connection();
			c.setAutoCommit(false);

			List newNodes = new ArrayList();
			String newSetName = new StringBuilder("Set").append(newSetId).toString();// new caseset
			// The case name uses the new set number, e.g. accessory "u1", source "Login", set 58
			// gives "u1Login_58".
			String newCaseName = new StringBuilder(userName).append(caseSetName).append("_").append(newSetId).toString();
			CaseNode rootNode = new CaseNode();
			String targetGroup = params.getString("targetGroup");
			int targetId = params.getInt("targetId");
			String sourceTableName = params.getString("tableName");
			rootNode.setPath(targetGroup);
			rootNode.setCaseId(newCaseId);//new id
			rootNode.setCaseName(newCaseName);//new name
			// For a set node, key is the new set table and owner the source set table that rows
			// are copied from.
			rootNode.setKey(newSetName);//tableName
			rootNode.setOrder(targetId);//targer pkId
			rootNode.setOwner(sourceTableName);//src tableName 
			rootNode.setDepth(1);
			rootNode.setTitle(targetTier);//new tier

			newNodes.add(rootNode);
			insertCopiedCases(newNodes, projectId, c);

			c.commit();

			rtn.put("tableName", newSetName);
			rtn.put("name", newCaseName);
			rtn.put("pkId", rootNode.getCaseId());
			rtn.put("tier", targetTier);
			return rtn;
		} finally {
			closeResources(null, null, c, s);
		}
	}
	
	/**
	 * Writes the nodes prepared by assignCaseIds or createNewCaseSet. Nodes of depth 0 or less are
	 * inserted as folders from their own fields. The rest are sets: their tree row is copied from
	 * the source row found by owner, and their set, argument, step and dependency rows are copied
	 * with set_name or table_name replaced by key.
	 */
	private void insertCopiedCases(List newNodes, int projectId, Connection con) throws SQLException {
		StringBuffer sql;
		int i = 0;
		String schema = describe(projectId);
		PreparedStatement foldStmt = null;
		PreparedStatement rcStmt = null;
		PreparedStatement ciStmt = null;
		PreparedStatement csStmt = null;
		PreparedStatement cdStmt = null;
		PreparedStatement astmt = null;

		sql = new StringBuffer();
		sql.append(new StringBuilder("insert into ").append(schema).append(".allcase(pk_id,fk_scene_id,project_Id,rqid,")
				.append("group_name,name,table_name,version,description,is_invalidation,")
				.append("created_user,created_date,parent_id,level,tier,precondition)").toString());
		// The new tree row takes id, group, name, table, parent and tier from the node and every
		// other column from the source row s whose table_name equals the owner.
		sql.append(" select ?,fk_scene_id,project_Id,rqid,?,?,?,version,description,is_invalidation,created_user,created_date,?,level,")
		.append("?,precondition from ").append(schema).append(".allcase s").append(" where s.project_Id = ? and s.table_name = ? ");
		logger.info(sql.toString());
		StringBuffer copyAllcaseSetSQL = new StringBuffer();
		copyAllcaseSetSQL.append(new StringBuilder("insert into ").append(schema).append(".allCase_set  ")
				.append("(project_id,case_name,case_clazz,case_type,case_role,case_data,table_name,")
				.append(" wl_action,wl_case,version,description,case_state,set_name,flag,fk_com_id) ").toString());
		// Each source set row is copied unchanged except set_name, which becomes the new key.
		copyAllcaseSetSQL.append(" select a.project_id,a.case_name,a.case_clazz,a.case_type,a.case_role,a.case_data, ")
		.append(" a.table_name,a.wl_action,a.wl_case,a.version,a.description,a.case_state,?,flag,fk_com_id ")
		.append(" from ").append(schema).append(".allCase_set a  ").append(" where a.project_id = ?").append(" and a.set_Name = ? ");
		logger.info(copyAllcaseSetSQL.toString());
		StringBuffer copyAllcaseSetIoSQL = new StringBuffer();
		copyAllcaseSetIoSQL.append(new StringBuilder("insert into ").append(schema).append(".allcase_set_io ")
				.append(" (project_id,type,name,assign,value,state,set_name) ").toString());
		// Argument rows are copied only if an allcase row in the same project has the source set
		// name as its table_name.
		copyAllcaseSetIoSQL.append(" select a.project_id,a.type,a.name,a.assign,a.value,a.state,? from ").append(schema).append(".allcase_set_io a,")
		.append(schema).append(".allcase b ").append(" where a.project_id = b.project_id and a.set_name = b.table_name ")
		.append(" and  a.project_id  = ? and a.set_name = ?  ");
		logger.info(copyAllcaseSetIoSQL.toString());
		StringBuffer mcmCaseStepSQL = new StringBuffer();
		mcmCaseStepSQL.append(new StringBuilder("insert into ").append(schema).append(".manualcase ")
				.append(" (seq,contant,project_id,table_name,expected_result,precondition,created_date,designer,auditor,audited_date) ").toString());
		// Steps keep their seq, content and audit columns; only table_name moves to the new set.
		mcmCaseStepSQL.append(" select m.seq,m.contant,m.project_id,?,m.expected_result,m.precondition,m.created_date,m.designer,m.auditor,m.audited_date from  ").append(schema).append(".manualcase m")
		.append(" where m.project_id  = ? and m.table_name = ?  ");
		logger.info(mcmCaseStepSQL.toString());

		StringBuffer copyAllcaseSetDepSQL = new StringBuffer();
		// Column-less insert: the copy relies on allcase_set_dep having project_id, case_name,
		// depend, depend_state and set_name in that order.
		copyAllcaseSetDepSQL.append(new StringBuilder("insert into ").append(schema).append(".allcase_set_dep").toString())
		.append(" select project_id,case_name,depend,depend_state,? from ").append(schema).append(".allcase_set_dep")
		.append(" where project_id = ? and set_name = ?");
		logger.info(copyAllcaseSetDepSQL.toString());
		try {
			if (newNodes.size() > 0) {
				// Folder rows get NULL table name, version and description and level 0.
				foldStmt = con.prepareStatement(new StringBuilder("insert into ").append(schema).append(".allcase ")
						.append("(pk_id,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,")
						.append("created_User,created_date,parent_id,level,tier) values (?,?,?,?,?,NULL,NULL,NULL,?,?,?,0,?)").toString());
				i = 0;

				for (int k = 0; k < newNodes.size(); k++) {
					CaseNode f = (CaseNode) newNodes.get(k);
					// Folders are removed as they are inserted, with k stepped back so the next
					// element is not skipped; afterwards the list holds only sets.
					if (f.getDepth() <= 0) {
						// folders are inserted directly and removed from the list
						newNodes.remove(k--);

						int j = 1;
						foldStmt.setInt(j++, f.getCaseId());
						foldStmt.setInt(j++, projectId);
						// Folder rows are given rqid -1; created_User comes from the instance's
						// userName field.
						foldStmt.setInt(j++, -1);
						foldStmt.setString(j++, f.getPath());
						foldStmt.setString(j++, f.getCaseName());
						foldStmt.setString(j++, userName);
						foldStmt.setTimestamp(j++, CommonUtils.nowTimestamp());
						foldStmt.setInt(j++, Integer.valueOf(f.getOrder()).intValue());
						foldStmt.setString(j++, f.getTitle());
						foldStmt.addBatch();
						i++;
						// Flushed every 100 rows; the final executeBatch sends the remainder.
						if (i % 100 == 0) {
							foldStmt.executeBatch();
						}
					}
				}
				foldStmt.executeBatch();
			}
			if (newNodes.size() > 0) {
				i = 0;
				rcStmt = con.prepareStatement(sql.toString());
				ciStmt = con.prepareStatement(copyAllcaseSetSQL.toString());
				cdStmt = con.prepareStatement(copyAllcaseSetIoSQL.toString());
				csStmt = con.prepareStatement(mcmCaseStepSQL.toString());
				astmt = con.prepareStatement(copyAllcaseSetDepSQL.toString());
				for (CaseNode cn : (List<CaseNode>) newNodes) {
					// Parameters follow the select above: new id, group, name, new table, parent,
					// tier, project and source table.
					rcStmt.setInt(1, cn.getCaseId());
					rcStmt.setString(2, cn.getPath());
					rcStmt.setString(3, cn.getCaseName());
					rcStmt.setString(4, cn.getKey());
					rcStmt.setInt(5, cn.getOrder());
					rcStmt.setString(6, cn.getTitle());
					rcStmt.setInt(7, projectId);
					rcStmt.setString(8, cn.getOwner());
					rcStmt.addBatch();

					ciStmt.setString(1, cn.getKey());
					ciStmt.setInt(2, projectId);
					ciStmt.setString(3, cn.getOwner());
					ciStmt.addBatch();

					cdStmt.setString(1, cn.getKey());
					cdStmt.setInt(2, projectId);
					cdStmt.setString(3, cn.getOwner());
					cdStmt.addBatch();

					csStmt.setString(1, cn.getKey());
					csStmt.setInt(2, projectId);
					csStmt.setString(3, cn.getOwner());
					csStmt.addBatch();

					astmt.setString(1, cn.getKey());
					astmt.setInt(2, projectId);
					astmt.setString(3, cn.getOwner());
					astmt.addBatch();

					i++;
					if (i % 100 == 0) {
						rcStmt.executeBatch();
						ciStmt.executeBatch();
						cdStmt.executeBatch();
						csStmt.executeBatch();
						astmt.executeBatch();
					}
				}
				rcStmt.executeBatch();
				ciStmt.executeBatch();
				cdStmt.executeBatch();
				csStmt.executeBatch();
				astmt.executeBatch();
				// All statements are closed in finally, both after this return and when the list
				// held only folders.
				return;
			}
		} finally {
			closeResources(null, foldStmt, null, null);
			closeResources(null, rcStmt, null, null);
			closeResources(null, ciStmt, null, null);
			closeResources(null, csStmt, null, null);
			closeResources(null, cdStmt, null, null);
			closeResources(null, astmt, null, null);
		}
	}
	
	/**
	 * Assigns new tree ids depth first and pushes nodes into nodes in insertion order. ids[0] is
	 * the next tree id and ids[1] the next set number, and both advance in place. Example with ids
	 * {100, 7}: the root gets 100, a folder child gets 101, and then a set child of the root gets
	 * table "Set7" and id 102.
	 */
	private void assignCaseIds(Integer[] ids, CaseNode rootNode, List nodes, int projectId) throws SQLException {
		Integer caseId = ids[0];
		ids[0] = Integer.valueOf(caseId.intValue() + 1);
		rootNode.setCaseId(caseId.intValue());
		// Depth 0 on the root makes insertCopiedCases insert it as a folder.
		rootNode.setDepth(0);
		nodes.add(rootNode);

		List children = rootNode.getChildren();
		if (children == null) {
			return;
		}
		for (CaseNode nd : (List<CaseNode>) children) {
			// Depth comes from the source level: 0 means folder, anything else is treated as a set
			// and receives a new table name and id but is not descended into.
			if (nd.getDepth() == 0) {// case folder
				nd.setOrder(rootNode.getCaseId());// parent
				assignCaseIds(ids, nd, nodes, projectId);
			} else {// case set
				String tableName = new StringBuilder("Set").append(ids[1].intValue()).toString();
				ids[1] = Integer.valueOf(ids[1].intValue() + 1);
				Integer setCaseId = ids[0];
				ids[0] = Integer.valueOf(setCaseId.intValue() + 1);
				nd.setCaseId(setCaseId.intValue());// new pkid
				nd.setOrder(rootNode.getCaseId());// parent
				nd.setKey(tableName);
				nodes.add(nd);
			}
		}
	}

	/**
	 * Moves a node under targetId. Its name gets suffixes until it differs from every child of the
	 * target, then its parent and name are updated and every node of its old subtree receives the
	 * new tier prefix, all in one transaction.
	 */
	@Override
	public JSONObject moveCaseToParent(JSONObject param) throws SQLException {
		JSONObject rtn = new JSONObject();
		Session s = null;
		Connection con = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int i = 0;
		try{
			s = openSession();
			con = s.connection();
			con.setAutoCommit(false);
			int projectId = param.getInt("projectId");
			String tableName = new StringBuilder().append(describe(projectId)).append(".allcase").toString();
			int targetId = param.getInt("targetId");
			int caseId = param.getInt("caseId");
			String oldTier = param.getString("tier");
			int oldTierLen = oldTier.length();
			String newTier = param.getString("targetTier");
			List caseNodes = new ArrayList();
			String caseName;
			//get new path's child
			String sql = new StringBuilder("select name from ").append(tableName)
					.append(" where parent_Id = ? and project_id = ?").toString();
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, targetId);
			stmt.setInt(2, projectId);
			rs = stmt.executeQuery();
			while(rs.next()){
				caseNodes.add(rs.getString(1));
			}
			//set newname
			caseName = param.getString("caseName");
			// Suffixes accumulate: "A" clashing becomes "A_0", and if that also clashes "A_0_1".
			while(caseNodes.contains(caseName)){
				caseName += "_" + (i++);
			}
			List newNodes = new ArrayList();
			 sql = new StringBuilder("select pk_id,name,level,tier from ").append(tableName)
					.append(" where project_id =? and tier like ? order by parent_id,tier").toString();
			// The whole moved subtree is read by old tier prefix before any update, so the old
			// tiers are available for rewriting.
			stmt = con.prepareStatement(sql);
			stmt.setInt(1, projectId);
			stmt.setString(2, oldTier + "%");
			rs = stmt.executeQuery();
			CaseNode cn;
			while(rs.next()){
				cn = new CaseNode();
				cn.setCaseId(rs.getInt("pk_Id"));
				cn.setCaseName(rs.getString("name"));
				cn.setDepth(rs.getInt("level"));
				cn.setTitle(rs.getString("tier"));
				newNodes.add(cn);
			}
			rs.close();
				
				sql = new StringBuilder("update ").append(tableName)
						.append(" set parent_id = ?,name=? where pk_id = ? and project_Id =?").toString();
				// The parent and name update runs before nextTierCode below, so any child count or
				// code that function reads under the target already includes the moved node.
				stmt = con.prepareStatement(sql);
				stmt.setInt(1, targetId);
				stmt.setString(2, caseName);
				stmt.setInt(3, caseId);
				stmt.setInt(4, projectId);
				stmt.executeUpdate();
			String tmpTier = "";
			// A subtree that is a single level 1 node gets the target tier plus "000"; otherwise
			// nextTierCode picks the new prefix under the target.
			if(newNodes != null && newNodes.size()==1 && ((CaseNode)newNodes.get(0)).getDepth()==1){
				newTier = newTier.concat("000");
			}else {
				newTier = nextTierCode(tableName, Integer.valueOf(targetId), newTier, con, Integer.valueOf(projectId));
			}
			i = 0;
				sql = new StringBuilder("update ").append(tableName)
						.append(" set tier = ? where pk_id = ? and project_Id =?").toString();
				stmt = con.prepareStatement(sql);
				for(CaseNode tmp:(List<CaseNode>)newNodes){
					// The old prefix is cut and the new one prepended: old "001002", node
					// "001002003", new "004005" gives "004005003".
					stmt.setString(1, newTier.concat(tmp.getTitle().substring(oldTierLen)));
					stmt.setInt(2, tmp.getCaseId());
					stmt.setInt(3, projectId);
					stmt.addBatch();
					i++;
					// Flushed every 20 updates.
					if(i%20==0){
						stmt.executeBatch();
					}
				}
				stmt.executeBatch();
			con.commit();
			rtn.put("name", caseName);
			rtn.put("tier", newTier);
		} finally {
			closeResources(rs, stmt, con, s);
		}
		return rtn;
	}
	
	/**
	 * Sets fk_scene_id of one node to sceneId in a committed update.
	 */
	public void linkBugToCase(Integer caseId, Integer sceneId , Integer projectId) throws SQLException{
		Session s = null;
		Connection c = null;
		PreparedStatement pre =null;
		try{
			s = openSession();
			c = s.connection();
			c.setAutoCommit(false);
			
			String sql = new StringBuilder("update ").append(describe(projectId)).append(".allcase set fk_scene_id=? where pk_id = ? and project_Id =?").toString();
			
			pre = c.prepareStatement(sql);
			int p = 1;
			pre.setInt(p++, sceneId);
			pre.setInt(p++, caseId);
			pre.setInt(p++, projectId);
			pre.execute();
			c.commit();
			
		}finally{
			closeResources(null, pre, c, s);
		}
		
	}
	
	/**
	 * 载入用例子树
	 */
	private void loadCaseSubtree(CaseNode rootNode, Connection con, Integer projectId, Integer[] counters) throws SQLException{
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try{
			Map nodeMap = new HashMap();
			// Loads the subtree under the root's source tier into CaseNode children, rewriting
			// each tier to start with a newly computed tier. Rows come ordered by parent_id, tier;
			// a row is attached only if its parent was placed earlier, though every row is
			// counted.
			int rootTierLen = rootNode.getTitle().length();
			String newTier="";
			String tableName = new StringBuilder().append(describe(projectId.intValue())).append(".").append(this.tablePrefix).toString();
			stmt = con.prepareStatement(new StringBuilder("select pk_id,group_name,name,table_name,level,parent_id,tier from ").append(tableName)
					.append(" where project_id = ? and tier like ? order by parent_id, tier").toString());
			stmt.setInt(1, projectId.intValue());
			stmt.setString(2, rootNode.getTitle()+"%");
			rs = stmt.executeQuery();
			while(rs.next()){
				if(rs.getInt("pk_id") == rootNode.getCaseId()){
					// The new tier is computed from the target parent id (order) and the target
					// tier (note) when the root row is reached; rows read before the root row get
					// an empty prefix.
					newTier = nextTierCode(tableName, rootNode.getOrder(), rootNode.getNote(), con, projectId);
					rootNode.setCaseName(rs.getString("name"));
					rootNode.setTitle(newTier);
					nodeMap.put(rs.getInt("pk_id"), rootNode);
				}else{
					CaseNode parent = (CaseNode) nodeMap.get(rs.getInt("parent_id"));
					if(parent!=null){
						CaseNode cn = new CaseNode();
						cn.setCaseId(rs.getInt(1));
						cn.setPath(rs.getString(2));
						cn.setCaseName(rs.getString(3));
						cn.setOwner(rs.getString(4));
						cn.setDepth(rs.getInt(5));
						cn.setOrder(parent.getCaseId());//claim parent
						// Example: root tier "001", new tier "004002", row tier "001003" gives
						// "004002003".
						cn.setTitle(newTier.concat(rs.getString("tier").substring(rootTierLen)));
						parent.addChild(cn);
						nodeMap.put(cn.getCaseId(), cn);
					}
				}
				// counters[0] grows by one per row read and counters[1] per level 1 row, whether
				// or not the row was attached.
				counters[0] = Integer.valueOf(counters[0].intValue() + 1);
				if(rs.getInt("level") == 1){
					counters[1] = Integer.valueOf(counters[1].intValue() + 1);
				}
			}
			System.out.println(counters[0] + "___" + counters[1]);
		}finally{
			// The connection passed in is handed to closeResources here, so the caller opens a new
			// session for later work.
			closeResources(rs, stmt, con, null);
		}
		
	}
	
	/**
	 * Builds a DBCP pool from the Hibernate configuration's URL, user and password, then sets the
	 * driver and credentials on the pool again from the same properties.
	 */
	private DataSource createTestDataSource() throws Exception {
		BasicDataSource bs = new BasicDataSource();
		Properties p = new Properties();
		p.setProperty("driverClassName", "com.mysql.jdbc.Driver");
		p.setProperty("maxActive", "10");
		p.setProperty("maxIdle", "20");
		p.setProperty("minIdle", "5");
		p.setProperty("initialSize", "10");
		p.setProperty("maxWait", "-1");
		p.setProperty("url", com.hibernate.sessionfactory.HibernateSessionFactory.getConfiguration().getProperties().getProperty("connection.url"));
		p.setProperty("username", com.hibernate.sessionfactory.HibernateSessionFactory.getConfiguration().getProperties().getProperty("connection.username"));
		p.setProperty("password", com.hibernate.sessionfactory.HibernateSessionFactory.getConfiguration().getProperties().getProperty("connection.password"));
		bs = (BasicDataSource) BasicDataSourceFactory.createDataSource(p);
		bs.setDriverClassName(p.getProperty("driverClassName"));
		bs.setUsername(p.getProperty("username"));
		bs.setPassword(p.getProperty("password"));
		bs.setUrl(p.getProperty("url"));
		return bs;
	}
	
	/**
	 * Loads and prints a subtree using fixed sample values on a separate pool and project 1;
	 * errors are only printed.
	 */
	public void runSampleTree(){
		BasicDataSource ds = null;
		Connection con = null;
		try{
			ds = (BasicDataSource) createTestDataSource();
			con = ds.getConnection();
			CaseNode rootNode = new CaseNode();
			rootNode.setPath("1111");
			rootNode.setOrder(124);
			rootNode.setCaseId(120);
			rootNode.setTitle("000");
			rootNode.setNote("000001");
			Integer[] ids = new Integer[2];
			ids[0] = 0;
			ids[1] = 0;
			loadCaseSubtree(rootNode, con, 1, ids);
			printCaseTree(rootNode);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try {
				if (con != null) con.close();
				if (ds != null) ds.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Counts level 1 nodes per creator in a project, skipping nodes with a null creator; each
	 * result map holds userName and caseNumber as strings.
	 */
	public List countLevelOneCasesByUser(Object p) throws SQLException{
		JSONObject param = (JSONObject)p;
		int projectId = param.getInt("projectId");
		List levelOne = new ArrayList();
		Session s = openSession();
		Connection con = s.connection();
		Statement stmt = null;
		ResultSet rs = null;
		
		String sql = new StringBuilder("select count(pk_id) as caseNumber, created_User from ")
		.append(describe(projectId))
		.append(".allcase where project_id = ? and level = ? group by created_User having created_user is not null")
		.toString();
			int i = 1;
			PreparedStatement pre = con.prepareStatement(sql);
			pre.setInt(i++, param.getInt("projectId"));
			pre.setInt(i++, 1);
			rs = pre.executeQuery();
			Map tmp = null;
			while(rs.next()){
				tmp = new HashMap();
				tmp.put("userName",rs.getString("created_User"));
				tmp.put("caseNumber", rs.getString("caseNumber"));
				levelOne.add(tmp);
			}
			rs.close();
			pre.close();
			con.close();
			closeSession(s);
		return levelOne;
	}

	/**
	 * Like countLevelOneCasesByUser but optionally filtered by an exact creation date and a
	 * creator.
	 */
	public List countCasesByUserFiltered(Object p)
			throws SQLException {
		JSONObject param = (JSONObject)p;
		List levelOne = new ArrayList();
		Integer projectId = param.getInt("projectId");
		Session s = openSession();
		Connection con = s.connection();
		Statement stmt = null;
		ResultSet rs = null;
		
		StringBuffer sql = new StringBuffer();
		List args = new ArrayList();
		sql.append(new StringBuilder("select count(pk_id) as caseNumber, created_User from ")
			.append(describe(projectId.intValue())).append(".allcase where project_id = ").append(param.getInt("projectId"))
				.append(" and level = 1 ").toString());
		// The date condition goes before GROUP BY, so it filters rows.
		if(param.getString("createdDate")!=null && !param.getString("createdDate").equals("")){			
			sql.append(" and created_Date = ?");
			args.add(param.getString("createdDate"));
		}
			sql.append(" group by created_User having created_user is not null");
		// The user condition is appended after HAVING and becomes part of it; args holds the date
		// first and the user second, matching the placeholder order.
		if(param.getString("userName")!=null && !param.getString("userName").equals("")){
			sql.append(" and created_User = ?");
			args.add(param.getString("userName"));
		}
			PreparedStatement pre = con.prepareStatement(sql.toString());
			for (int i = 0; i < args.size(); i++) {
				pre.setString(i + 1, (String) args.get(i));
			}
			
			rs = pre.executeQuery();
			Map tmp = null;
			while(rs.next()){
				tmp = new HashMap();
				tmp.put("userName",rs.getString("created_User"));
				tmp.put("caseNumber", rs.getString("caseNumber"));
				levelOne.add(tmp);
			}
			rs.close();
			pre.close();
			con.close();
			closeSession(s);
		return levelOne;
		
	}

	/**
	 * Returns every userName from user_table, which is read without a schema qualifier.
	 */
	public List listUserNames(Object param) throws SQLException{
		List userNames = new ArrayList();
		Session s = openSession();
		Connection con = s.connection();
		Statement stmt = null;
		ResultSet rs = null;
		PreparedStatement pre = con.prepareStatement("select userName from user_table");
		rs = pre.executeQuery();
		while(rs.next()){
			userNames.add(rs.getString("userName"));
		}
		rs.close();
		pre.close();
		closeSession(s);
		return userNames;
	}

	/**
	 * 列出项目中指定模块类型的属性定义
	 * 
	 * @param viewType
	 * @param projectId
	 * @return
	 */
	public List listAttributeProjects(int viewType,int projectId) {

		List userSetView = null;
		Session s = null;

		try {
			s = openSession();
			// Native query mapped to the AttriButeProject entity; Hibernate positional parameters
			// start at 0, so 0 is the module type and 1 the project.
			userSetView = s.createSQLQuery(new StringBuilder("select * from ").append(describe(projectId)).append(".AttriButeProject where Ap_moduleType = ? and projectId = ? order by Ap_order_Id").toString())
		               .addEntity(AttriButeProject.class).setInteger(0, viewType).setInteger(1, projectId).list();
		} finally {
			closeSession(s);
		}
		return userSetView;
	}

	/**
	 * Returns {column index, value} pairs of one node's attribute columns for each attribute
	 * defined for the project type, or null when none is defined. Example: definitions with column
	 * indexes 2 and 5 select attribute_2 and attribute_5.
	 */
	public List loadCaseAttributes(int projectType,int projectId,int caseId) throws SQLException{
		
		List rtn = null;
		Session s = null;
		Connection con = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		try{
		List views = listAttributeProjects(projectType,projectId);
		if(views!=null && views.size()>0){
			rtn = new ArrayList();
			s = openSession();
			con = s.connection();
			StringBuffer sql = new StringBuffer();
			int i = 0;
			sql.append("select ");
			for(Iterator it = views.iterator();it.hasNext();){
				AttriButeProject ap = (AttriButeProject) it.next();
				// The counter only suppresses a comma before the first column.
				if(i>0){
					sql.append(",");
				}else{
					i++;
				}
				sql.append("attribute_").append(ap.getColumIndex());
			}
			sql.append(new StringBuilder(" from ").append(describe(projectId))
					.append(".allcase where project_id=? and pk_id=?").toString());
			pre = con.prepareStatement(sql.toString());
			pre.setInt(1, projectId);
			pre.setInt(2, caseId);
			rs = pre.executeQuery();
			while(rs.next()){
				for(Iterator it = views.iterator();it.hasNext();){
					AttriButeProject ap = (AttriButeProject) it.next();
					rtn.add(new String[]{ap.getColumIndex().toString(),rs.getString(new StringBuilder("attribute_").append(ap.getColumIndex()).toString())});
				}
			}
		}
		}catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(rs, pre, con, s);
		}
		return rtn;
	}
	
	/**
	 * Returns a scene's precondition, or null when the scene does not exist.
	 */
	public String loadScenePrecondition(int sceneId,int projectId) throws SQLException{
		Session s = null;
		Connection con = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String rtn = null;
		String sql = new StringBuilder("select precondition from ").append(describe(projectId))
				                     .append(".tc_req_scene where pk_id = ? and project_id = ?").toString();
		
		try{
			s = openSession();
			con = s.connection();
			pstmt = con.prepareStatement(sql);
			pstmt.setInt(1, sceneId);
			pstmt.setInt(2, projectId);

			rs = pstmt.executeQuery();
			if(rs.next()){
				rtn = rs.getString("precondition");
			}
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(rs, pstmt, con, s);
		}
		
		return rtn;
	}
	
	/**
	 * Loads a scene's steps as ManualCase objects for copying into cases.
	 */
	public List loadManualScenes(int fkSceneId,int projectId) throws SQLException{
		
        Session s = null;
        Connection con = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        List list = new ArrayList();
        String sql = new StringBuilder("select seq,name,expected_result,description from ")
  					.append(describe(projectId)).append(".manualscene where fk_scene_id = ? and project_id = ?").toString();
  		try {
  			s = openSession();
  			con = s.connection();
  			con.setAutoCommit(false);
  			pstmt = con.prepareStatement(sql);
  			pstmt.setInt(1, fkSceneId);
  			pstmt.setInt(2, projectId);
  			
  			rs = pstmt.executeQuery();
     
  			while (rs.next()) {
  				
  				ManualCase mc = new ManualCase();
  				mc.setSequence(rs.getInt("seq"));
  			    mc.setStep(rs.getString("name"));
  			    mc.setDescription(rs.getString("description"));
  			    mc.setExpectedResult(rs.getString("expected_result"));
  				list.add(mc);
  			}
  			con.commit();
  		} catch (Exception e) {
  			// Failures are rolled back and printed, not rethrown, so the caller gets whatever
  			// steps were read before the error, possibly none.
  			con.rollback();
  			e.printStackTrace();
  		} finally{
  			closeResources(null, pstmt, con, s);
  		}
		return list;	
	}
	
	/**
	 * Replaces a case's steps with mcms in one transaction: deletes the old steps, updates the
	 * precondition and inserts the new ones. Unlike saveManualSteps, the sequence numbers are
	 * taken from each step as given.
	 */
	public void replaceManualSteps(List mcms, Allcase allcase,String userName) throws SQLException{

		Integer projectId = allcase.getProjectId();
		Session s = null;
		Connection con = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		String sql2 = new StringBuilder("delete from ").append(describe(projectId))
			                                           .append(".manualcase where table_name = ? and project_id = ?").toString();
		String oSql = new StringBuilder("update ").append(describe(projectId))
                .append(".allcase set precondition = ? where pk_id = ? and PROJECT_ID = ?").toString();
		String sql3 = new StringBuilder("insert into ").append(describe(projectId))
                .append(".manualcase (seq,contant,expected_result,project_id,table_name,created_date,designer,description) values(?,?,?,?,?,?,?,?)").toString();
         				
		logger.info(new StringBuilder("sql:").append(sql2).toString());
		logger.info(new StringBuilder("sql:").append(sql3).toString());
		
		try {
			s = openSession();
			con = s.connection();
			con.setAutoCommit(false);

			pre = con.prepareStatement(sql2);
			pre.setString(1, allcase.getTableName());
			pre.setInt(2, allcase.getProjectId());
			pre.executeUpdate();	
			
			pre = con.prepareStatement(oSql);
			
			pre.setString(1, allcase.getPrecondition());
			pre.setInt(2, allcase.getPkId());
			pre.setInt(3, allcase.getProjectId());
			pre.executeUpdate();
			
			pre = con.prepareStatement(sql3);
	

			ManualCase mc;
			for (int i = 0; i < mcms.size(); i++) {
				mc = (ManualCase) mcms.get(i);
				int j = 1;
				pre.setInt(j++, mc.getSequence());
				pre.setString(j++, mc.getStep());
				pre.setString(j++, mc.getExpectedResult());
				pre.setInt(j++, allcase.getProjectId());
				pre.setString(j++, allcase.getTableName());
				// The creation date is bound as a formatted string rather than a timestamp.
				pre.setString(j++, CommonUtils.currentDateTimeString());
				pre.setString(j++, userName);
				pre.setString(j++, mc.getDescription());
				pre.addBatch();
			}
			
			pre.executeBatch();
			con.commit();
		} catch (Exception e) {
			con.rollback();
			e.printStackTrace();
			// Non-SQL failures are also rolled back and are rethrown wrapped in an SQLException.
			if (e instanceof SQLException) {
				throw (SQLException) e;
			}
			throw new SQLException(e.getMessage(), e);
		} finally {
			closeResources(rs, pre, con, s);
		}

	}

	/**
	 * Prints each node as name__tier, with "_ _ " printed before each child.
	 */
	private void printCaseTree(CaseNode rootNode){
		System.out.println(new StringBuilder().append(rootNode.getCaseName()).append("__").append(rootNode.getTitle()).toString());

		List kids = rootNode.getChildren();
		if(kids !=null){
			for(CaseNode c:(List<CaseNode>)kids){
				System.out.print("_ _ ");
				printCaseTree(c);
			}
		}
	}

	public static void main(String[] args){
		AllCaseDao t = new AllCaseDao();
		t.runSampleTree();
	}
	
	@Override
	public void resetReqImpact(Integer projectId,Integer type,Integer pkId,String p)
			throws SQLException {
		Session s = null;
		Connection con = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		String sql = null;
		// Type 0 clears the impact flag on every node whose tier starts with p, e.g. "001" matches
		// "001%"; any other type clears only pkId.
		if(type==0){//folder
			sql = new StringBuilder("update ").append(describe(projectId))
					.append(".allcase set case_req_impact = 0 where project_id = ? and tier like ?").toString();
		}else{//case
			sql = new StringBuilder("update ").append(describe(projectId))
					.append(".allcase set case_req_impact = 0 where project_id = ? and pk_id=?").toString();
		}
		try {
			s = openSession();
			con = s.connection();
			con.setAutoCommit(false);
			pre = con.prepareStatement(sql);
			pre.setInt(1, projectId);
			if(type==0){
				pre.setString(2, p.concat("%"));
			}else{
				pre.setInt(2, pkId);
			}
			pre.execute();
			con.commit();
		} catch (SQLException e) {
			con.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(rs, pre, con, s);
		}
	}

	/**
	 * Clears the impact flag for each listed node id, flushing every 100 updates, in one
	 * transaction.
	 */
	@Override
	public void resetReqImpacts(List ns,Integer projectId)
			throws SQLException {
		Session s = null;
		Connection con = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		int i = 0;
		String sql;
		sql = new StringBuilder("update ").append(describe(projectId))
				.append(".allcase set case_req_impact = 0 where project_id = ? and pk_id=?").toString();
		try {
			s = openSession();
			con = s.connection();
			con.setAutoCommit(false);
			pre = con.prepareStatement(sql);
			for(Iterator it = ns.iterator();it.hasNext();){
				Integer node = (Integer) it.next();
				pre.setInt(1, projectId);
				pre.setInt(2, node);
				pre.addBatch();
				i++;
				if(i%100==0){
					pre.executeBatch();
				}
				
			}
			pre.executeBatch();
			con.commit();
		} catch (SQLException e) {
			con.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(rs, pre, con, s);
		}
	}

	/**
	 * Returns table name, precondition, tier and description of one node, or null when it does not
	 * exist.
	 */
	@Override
	public Allcase getCaseById(Integer pkId, Integer projectId)
			throws SQLException {
		Allcase ac = null;
		Session s = null;
		Connection con = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		try {
			s = openSession();
			con = s.connection();
			pre = con.prepareStatement(new StringBuilder("SELECT table_name,precondition,tier,description FROM ").append(describe(projectId))
					.append(".allcase where project_id=? and pk_Id = ?").toString());
			pre.setInt(1, projectId);
			pre.setInt(2, pkId);
			rs = pre.executeQuery();
			if(rs.next()){
				if(ac == null){
					ac = new Allcase();
				}
				ac.setTableName(rs.getString(1));
				ac.setPrecondition(rs.getString(2));
				ac.setPkId(pkId);
				ac.setTier(rs.getString(3));
				ac.setProjectId(projectId);
				ac.setDescription(rs.getString(4));
			}
		} finally {
			closeResources(rs, pre, con, s);
		}
		return ac;
	}

	/**
	 * Returns a case's header and its step list. With a blank runCaseId the designed steps are
	 * listed with an empty fact_result; otherwise the recorded run steps are used, falling back to
	 * the log table when none exist, and usedDataArr is added.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public JSONObject loadRunHistoryDetail(JSONObject params) throws SQLException {
		JSONObject rtn = new JSONObject();
		// flag is always true; a missing case shows up as empty name, table and precondition.
		rtn.put("flag", true);
		Session s = null;
		Connection con = null;
		PreparedStatement pre = null;
		ResultSet result = null;
		try {
			int projectId = params.getInt("projectId");
			int caseId = params.getInt("caseId");
			String runCaseId = params.getString("runCaseId");
			StringBuffer sql = new StringBuffer();
			s = openSession();
			con = s.connection();
			
			sql.append(new StringBuilder("select name,table_name,precondition from testcenter_")
					.append(projectId).append(".allcase where project_id = ? and pk_id = ?").toString());
			pre = con.prepareStatement(sql.toString());
			pre.setInt(1, projectId);
			pre.setInt(2, caseId);
			result = pre.executeQuery();
			if(result.next()){
				rtn.put("caseName", result.getString(1));
				rtn.put("tableName", result.getString(2));
				rtn.put("precondition", result.getString(3));
			}else{
				rtn.put("caseName", "");
				rtn.put("tableName", "");
				rtn.put("precondition", "");
			}
			
			sql.delete(0, sql.length());
			
			//获得这个case的步骤和运行历史
			JSONArray runHistory = new JSONArray();
			// A missing case leaves tableName "", so the step query looks up steps under an empty
			// table name.
			if("".equals(runCaseId.trim())){
					sql.append(new StringBuilder("SELECT seq,contant,expected_result  FROM testcenter_")
						.append(projectId).append(".manualcase where project_id = ? and table_Name=? order by seq").toString());
				pre = con.prepareStatement(sql.toString());
				pre.setInt(1, projectId);
				pre.setString(2, rtn.getString("tableName"));
				result = pre.executeQuery();
				while(result.next()){
					JSONObject tmp = new JSONObject();
					tmp.put("seq", result.getString(1));
					tmp.put("contant", result.getString(2));
					tmp.put("expected_result", result.getString(3));
					tmp.put("fact_result", "");
					runHistory.add(tmp);
				}
			}else{
				sql.append(new StringBuilder("SELECT case_steps_seq,case_steps,case_expected_result,case_fact_result FROM testcenter_")
						.append(projectId).append(".mcm_case_steps_baseinfo where case_id = ?").toString());
				pre = con.prepareStatement(sql.toString());
				pre.setString(1, runCaseId);
			result = pre.executeQuery();
			while(result.next()){
				JSONObject tmpCase = new JSONObject();
				tmpCase.put("seq", result.getString(1));
				tmpCase.put("contant", result.getString(2));
				tmpCase.put("expected_result", result.getString(3));
				tmpCase.put("fact_result", result.getString(4));
				runHistory.add(tmpCase);
			}
			// The log table is read only when the run table had no rows for this run id.
			if(runHistory.size()  == 0){
				sql.delete(0, sql.length());
				sql.append(new StringBuilder("SELECT case_steps_seq,case_steps,case_expected_result,case_fact_result FROM testcenter_")
				.append(projectId).append(".mcm_case_log_steps_baseinfo where case_id = ?").toString());
				pre = con.prepareStatement(sql.toString());
				pre.setString(1, runCaseId);
				result = pre.executeQuery();
				while(result.next()){
					JSONObject tmpCase = new JSONObject();
					tmpCase.put("seq", result.getString(1));
					tmpCase.put("contant", result.getString(2));
					tmpCase.put("expected_result", result.getString(3));
					tmpCase.put("fact_result", result.getString(4));
					runHistory.add(tmpCase);
				}
			}
			rtn.put("usedDataArr", allcaseDao.queryReportData(projectId,caseId, runCaseId, con));
			}
			rtn.put("runHistory", runHistory);
		} finally {
			closeResources(null, pre, con, s);
		}
		return rtn;
	}

	@Override
	public void linkBugToCaseById(int bugId, int caseId, Integer pId) throws SQLException{
		Session s = openSession();
		Connection c = null;
		PreparedStatement pstmt = null;
		try {
		c = s.connection();
		c.setAutoCommit(false);
		
		pstmt = c.prepareStatement(new StringBuilder("update ").append(describe(pId)).append(".bug_table set fk_case_id=? where id=?").toString());
		
		pstmt.setInt(1, caseId);
		pstmt.setInt(2, bugId);
		pstmt.execute();
		
		c.commit();
		} finally {
			closeResources(null, pstmt, c, s);
		}
		
	}

	@Override
	public List loadColumnSeqs(Integer projectId,
			Integer type,String attributeIds) throws SQLException {
		List rtn = new ArrayList();
		Session s = null;
		Connection con = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		// One placeholder per comma-separated id, each trimmed: "3, 7" gives "in (?,?)" bound to
		// "3" and "7". An empty string still splits into one empty id.
		String[] ids = attributeIds.split(",");
		StringBuilder marks = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			if (i > 0) {
				marks.append(",");
			}
			marks.append("?");
		}
		String sql = new StringBuilder("SELECT column_seq FROM ").append(describe(projectId))
				                     .append(".attributeproject a WHERE Fk_Attribute_Id in (")
				                     .append(marks).append(") AND projectId = ? AND AP_ModuleType= ? ORDER BY AP_Order_Id;").toString();
		
		try {
			s = openSession();
			con = s.connection();
			pre = con.prepareStatement(sql);
			int p = 1;
			for (int i = 0; i < ids.length; i++) {
				pre.setString(p++, ids[i].trim());
			}
			pre.setInt(p++, projectId);
			pre.setInt(p++, type);
			rs = pre.executeQuery();
			while(rs.next()){
				rtn.add(rs.getInt("column_seq"));
			}
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(rs, pre, con, s);
		}
		
		return rtn;
	}

	/**
	 * Returns the requested columns of one node as strings, or null when no row matches or
	 * anything fails, since every exception is caught and printed. If several rows matched, the
	 * last one would win.
	 */
	@Override
	public String[] loadCaseColumnValues(Integer projectId,
			String pkId, String columns) throws SQLException {
		String[] rtn = (String[])null;
		String sql = new StringBuilder("select ").append(columns).append(" from ").append(describe(projectId))
				                          .append(".allcase a where pk_id = ? and PROJECT_ID = ? ;").toString();
		Connection con = null;
		Session s = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		try {
			// The column list is spliced into the SQL, so each entry is checked first; a rejected
			// list throws inside the try and ends in the null result.
			checkColumnList(columns);
			s = openSession();
			con = s.connection();
			pre = con.prepareStatement(sql);
			pre.setObject(1, pkId);
			pre.setObject(2, projectId);
			rs = pre.executeQuery();
			String[] arrayColumns = columns.split(",");
			while(rs.next()){
				rtn = new String[arrayColumns.length];
				for(int i=0;i<arrayColumns.length;i++){
					rtn[i] = rs.getString(i+1);
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeResources(rs, pre, con, s);
		}
		
		return rtn;
	}

	private static void checkColumnList(String columns) throws SQLException {
		for (String column : columns.split(",")) {
			// Accepts one word or qualifier.word: "name" and "a.tier" pass, while "name desc" or
			// "1;x" throw.
			if (!column.trim().matches("(\\w+\\.)?\\w+")) {
				throw new SQLException("Invalid column name: " + column);
			}
		}
	}

	/**
	 * 确定绑定的用例：目录展开为其下未绑定场景的用例，并清空传入的列表
	 * 
	 * @param ns
	 * @param projectId
	 * @param con
	 * @return
	 * @throws SQLException
	 */
	private List collectLeafCaseIds(List ns,Integer projectId,Connection con) throws SQLException{
		
        List rtn = new ArrayList();
		PreparedStatement pre = null;
		ResultSet rs = null;
        // For each entry a folder (level 0) is expanded to the ids of nodes under its tier with no
        // scene, and anything else is taken by its own id. ns is cleared afterwards, which the
        // caller sees.
        String sql = new StringBuilder("SELECT pk_id FROM ").append(describe(projectId))
				                          .append(".allcase a where  tier like ? and (fk_scene_id is null or fk_scene_id<1) and project_id = ?").toString();
        try{
        	pre = con.prepareStatement(sql);
        	for(Iterator it=ns.iterator();it.hasNext();){
        		Allcase ac = (Allcase) it.next();
        		if(ac.getLevel() == 0){
        			// The pattern is tier + "%000", e.g. "001" gives "001%000": tiers starting
        			// with the folder's tier and ending in "000".
        			pre.setString(1, ac.getTier().concat("%000"));
        			pre.setInt(2, projectId);
        			rs = pre.executeQuery();
        			while(rs.next()){
        				rtn.add(rs.getInt(1));
        			}
        			
        		}else{
        			rtn.add(ac.getPkId());
        		}
        	}
        	ns.removeAll(ns);
        }finally{
        	closeResources(rs, pre, null, null);
        }
        return rtn;
    
	}
	
	@Override
	public void bindCasesToScene(List cs, Integer pkId,
			Integer projectId) throws SQLException {
		
		PreparedStatement pre = null;
		Session s = null;
		Connection con = null;
		ResultSet rs = null;
		try {
			s=openSession();
			con = s.connection();
			// When nothing remains to bind, the method returns without running an update.
			List rtn = collectLeafCaseIds(cs, projectId, con);
			if(rtn==null||rtn.size()==0){
				return;
			}
			
			pre = con.prepareStatement(new StringBuilder("update ").append(describe(projectId))
					.append(".allcase set fk_scene_id = ? where project_id = ? and pk_id = ?").toString());
			
			int i = 0;
			
			for(Iterator it = rtn.iterator();it.hasNext();){
				Integer caseId = (Integer) it.next();
				pre.setInt(1, pkId);
				pre.setInt(2, projectId);
				pre.setInt(3, caseId);
				pre.addBatch();
				i++;
				// Flushed every 30 updates; the final batch below sends the rest before commit.
				if(i%30==0){
					pre.executeBatch();
				}
				
			}
			
			pre.executeBatch();
			con.commit();
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(rs, pre, con, s);
		}

		
	}

	/**
	 * Writes each argument's value into allcase_set_io, matched by project, type, name and set
	 * name pkId; a null value throws NullPointerException at toString.
	 */
	@Override
	public void saveArgumentValuesBatch(List io, String pkId,
			int projectId) throws SQLException {
		Session s = null;
		Connection c = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		try {
			s = openSession();
			c = s.connection();
			pre = c.prepareStatement(new StringBuilder("update ").append(describe(projectId))
					.append(".allcase_set_io set value = ? where project_id = ? and type = ? and name = ? and set_name = ?").toString());
			for(Iterator it = io.iterator();it.hasNext();){
				Argument ioNode = (Argument) it.next();
				pre.setString(1, ioNode.getValue().toString());
				pre.setInt(2, projectId);
				pre.setInt(3, ioNode.getType());
				pre.setString(4, ioNode.getName());
				pre.setString(5,pkId);
				pre.addBatch();
			}
			pre.executeBatch();
			c.commit();
		} catch (SQLException e) {	
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(rs, pre, c, s);
		}
		
	}
	/**
	 * Same statement and binding as saveArgumentValuesBatch.
	 */
	@Override
	public void saveArgumentValues(List io,
			String pkId, int projectId) throws SQLException {
		Session s = null;
		Connection c = null;
		PreparedStatement pre = null;
		ResultSet rs = null;
		try {
			s = openSession();
			c = s.connection();
			pre = c.prepareStatement(new StringBuilder("update ").append(describe(projectId))
					.append(".allcase_set_io set value = ? where project_id = ? and type = ? and name = ? and set_name = ?").toString());
			for(Iterator it = io.iterator();it.hasNext();){
				Argument ioNode = (Argument) it.next();
				pre.setString(1, ioNode.getValue().toString());
				pre.setInt(2, projectId);
				pre.setInt(3, ioNode.getType());
				pre.setString(4, ioNode.getName());
				pre.setString(5,pkId);
				pre.addBatch();
			}
			pre.executeBatch();
			c.commit();
		} catch (SQLException e) {	
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(rs, pre, c, s);
		}
	}
	
	/**
	 * search non-folder cases of projectId by id or keyword in name
	 * 
	 * @param projectId
	 *            int
	 * @param keyword
	 *            String
	 * @return JSONArray
	 */
	public JSONArray searchCasesByKeyword(int projectId, String keyword) throws Exception {
		JSONArray rtn = new JSONArray();
		PreparedStatement preStmt = null;
		ResultSet result = null;
		StringBuffer sql = new StringBuffer();
		Connection con = null;
		Session s = null;
		try {
			s = openSession();
			con = s.connection();
			sql.append("SELECT pk_id,project_Id,fk_scene_id,group_name,name,table_name,version,description,"
					+ "auditing_state,precondition,level,tier,case_req_impact,parent_id from ")
					.append(describe(projectId))
					.append(".allcase where project_id=").append(projectId)
					.append(" and level !=0");
				// A keyword made only of digits with at least one non-zero, such as "42" or "007",
				// also matches pk_id and is spliced in only after this check; "000" or "a1"
				// searches names only. Level 0 nodes are excluded.
				if (keyword.matches("^[0-9]*[1-9][0-9]*$")) {
					sql.append(" and (pk_id = ").append(keyword).append(" or (name like ?))");
				} else {
					sql.append(" and (name like ?)");
				}
				String sceneSql = new StringBuilder(
						"select a.*,b.scene_name,b.fk_req_id from (").append(sql.toString())
						.append(") a left join ").append(describe(projectId))
						.append(".tc_req_Scene b on a.fk_scene_id = b.pk_Id and a.project_Id = b.project_Id").toString();
				String reqSql = new StringBuilder(
						"select a.*,b.name ReqName,b.RQID reqID from (").append(sceneSql)
						.append(") a left join ").append(describe(projectId))
						.append(".requirement b on a.fk_req_id = b.rqId and a.project_Id = b.project_Id").toString();
				//order by
				String fullSql = reqSql + " order by group_name,name";
				logger.info(fullSql);
				preStmt = con.prepareStatement(fullSql);
				preStmt.setString(1, "%" + keyword + "%");
			logger.info(sql);
			result = preStmt.executeQuery();
			JSONObject tmp;
			while (result.next()) {
				tmp = new JSONObject();
				tmp.put("id", result.getInt("pk_id"));
				tmp.put("fkSceneId", result.getString("fk_scene_id"));
				tmp.put("group_name", result.getString("group_name"));
				tmp.put("name", result.getString("name"));
				tmp.put("table_name", result.getString("table_name"));
				tmp.put("version", result.getString("version"));
				tmp.put("description", result.getString("description"));
				tmp.put("auditing_state", result.getInt("auditing_state"));
				tmp.put("precondition", result.getString("precondition"));
				tmp.put("level", result.getString("level"));
				tmp.put("sceneName", result.getString("scene_name"));
				tmp.put("reqID", result.getString("reqID"));
				tmp.put("reqName", result.getString("ReqName"));
				tmp.put("tier", result.getString("tier"));
				tmp.put("reqImpact", result.getInt("case_req_impact"));
				tmp.put("parentId", result.getInt("parent_id"));
				rtn.add(tmp);
			}
			return rtn;
		} catch (Exception e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(result, preStmt, con, s);
		}
	}
	
	
	/**列出节点信息！
	 * @param con 数据库链接
	 * @param object 查询条件
	 * @return Vector 节点信息向量;
	 */
	public Vector listCaseNodes(Connection con,Object object){
		
		// The argument must be a HashMap; projectId is concatenated into both the schema name and
		// the filter as given, while parentId and a name filter are optional and bound. A name
		// filter also restricts to rows with a table name. Errors are printed and the rows read so
		// far are returned.
		Map selectMap = (HashMap) object;
		PreparedStatement pstmt = null;
	    ResultSet result = null;
		Vector vector = new Vector();
		StringBuffer sql = new StringBuffer();
		List args = new ArrayList();
		try {
			sql.append("select pk_id,name,table_name,parent_id,level from ").append("testcenter_").append(selectMap.get("projectId")).append(".allcase")
			.append(" where project_id=").append(selectMap.get("projectId"));
			if(selectMap.get("parentId") !=null && !"".equals(selectMap.get("parentId"))) {
				sql.append(" and parent_id =?");
				args.add(selectMap.get("parentId").toString());
			}
			if(selectMap.get("name") !=null && !"".equals(selectMap.get("name"))) {
				sql.append(" and table_name is not null and name like ?");
				args.add("%" + selectMap.get("name") + "%");
			}
			sql.append("  order by group_name,name");
			logger.info(sql.toString());
	    	pstmt = con.prepareStatement(sql.toString());
	    	for (int i = 0; i < args.size(); i++) {
	    		pstmt.setString(i + 1, (String) args.get(i));
	    	}
	    	result = pstmt.executeQuery();
	    	
			while (result.next()) { 
				Map map = new HashMap();
				map.put("pkId", result.getString("pk_id"));
				map.put("name", result.getString("name"));
				map.put("tableName", result.getString("table_name"));
				map.put("parentId", result.getString("parent_id"));
				map.put("level", result.getString("level"));
				vector.add(map);
			}
	    	
	    } catch (SQLException e) {
	    	e.printStackTrace();
	    }finally{
	    	try {
	    		pstmt.close();
			} catch (Exception e) {
			}
			try {
	    		result.close();
			} catch (Exception e) {
			}
		}
	    return vector;
	}
	/**
	 * 按主键载入用例及其所属用例集的内容。
	 * @param caseId    用例主键;
	 * @param con       对应的数据库连接;
	 * @param projectId 项目ID;
	 * @return TestCaseNode 对应的用例，出错时为null;
	 */
    public TestCaseNode loadTestCase(String caseId,Connection con, String projectId){
        ResultSet rs = null;
        Statement stmt = null;
        // Both ids are parsed as ints, so a non-numeric value throws; it is caught below and the
        // method returns null.
        String prefix = describe(Integer.parseInt(projectId));
        try {
        	
        	stmt = con.createStatement();
			StringBuffer sql = new StringBuffer();
			sql.append(new StringBuilder(" select a.*,s.* from ")
					.append(prefix).append(".allcase as a left join ")
					.append(prefix).append(".allcase_set s ").toString());
			sql.append(" on a.project_id = s.project_id and a.table_name = s.set_name ");
			sql.append(new StringBuilder(" where a.project_id = ").append(Integer.parseInt(projectId)).toString());
			sql.append(new StringBuilder(" and a.pk_id =").append(Integer.parseInt(caseId)).toString());
	
            rs = stmt.executeQuery(sql.toString());
            TestCaseNode testCase = new TestCaseNode();
            logger.info(sql.toString());
        	// The left join can give several set rows for one node; each overwrites the fields, so
        	// the last row wins.
        	while (rs.next()) {
        	     testCase.setNodeName(rs.getString("a.GROUP_NAME"));
        	     testCase.setName(rs.getString("a.NAME"));
        		 testCase.setVersion(rs.getString("a.VERSION")); 
    	     	 testCase.setDescription(rs.getString("a.DESCRIPTION"));
				 testCase.setValue(rs.getString("a.TABLE_NAME"));
				 testCase.setType(rs.getInt("s.CASE_TYPE"));
				 String tmp = rs.getString("s.CASE_CLAZZ");
				 testCase.setSetName(rs.getString("s.SET_NAME"));
				 // A node with no set row, or a blank case_clazz, gets defaults: type 2, blank
				 // comment and description, wlAction 1, version "1" and state 0.
				 if(tmp==null || "".equals(tmp)){
					testCase.setType(2);
					testCase.setComment(" ");
					testCase.setDescription(" ");
					testCase.setWlAction(1);
					testCase.setVersion("1");
					testCase.setState(0);
				}else {
					testCase.setCategory(tmp);
					testCase.setComment(rs.getString("s.CASE_ROLE"));
					testCase.setDescription(rs.getString("s.CASE_DATA"));
					testCase.setWlAction(rs.getInt("s.WL_ACTION"));
					testCase.setWlCase(rs.getString("s.WL_CASE"));
					testCase.setState(rs.getInt("s.CASE_STATE"));
				}
        	}
        	return testCase;
		} catch (Exception e) {
			e.printStackTrace();
		} finally{
			try {
	    		rs.close();
	    		stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
