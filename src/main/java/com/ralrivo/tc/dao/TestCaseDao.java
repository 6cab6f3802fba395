/*
 * Reads and writes test-case data over JDBC. The data lives in the case table named by the
 * inherited tableName field (set to ALLCASE) and in companion tables formed by appending _set,
 * _set_dep and _set_io. It also covers manual steps in manualcase, scene and requirement links,
 * review rows, and uploaded-file records together with their directories on disk. Most public
 * methods take the caller's Connection and leave commit and close to the caller. The wrappers near
 * the end get a connection from the inherited session, delegate, then commit or roll back where
 * they choose and close it. Many methods print or log SQL errors and return an empty or default
 * result instead of throwing.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.config.TestCenterState;
import com.ralrivo.tc.model.MenuNode;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.testcase.TestNode;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.FormBean.TreeNode;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.requirement.Requirement2;

import java.io.File;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.JOptionPane;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * logger, tableName, session, userName and idGenerator are inherited fields. Helpers such as
 * addRefresh, deleteRefreshRows, deleteIoByName, insertArgumentsByValue and appendUserFilter are
 * inherited as well. Nearly every statement turns the String projectId into a SQL literal or
 * parameter with Integer.parseInt, so a non-numeric id raises NumberFormatException at the point
 * where that statement is built.
 */
public class TestCaseDao  extends AbstractCaseDao implements CaseRelation  {
	
	private String catalogName;
 	/**
 	 * Optional schema prefix, read only by countCases: when non-null the counted table becomes
 	 * dbName.table, and when null the table name is used bare.
 	 */
 	private String dbName;
 	/**
 	 * Sets the inherited logger and the base table name. With ALLCASE, derived tables become
 	 * ALLCASE_set, ALLCASE_set_dep and ALLCASE_set_io. Methods whose parameter is also called
 	 * tableName must write this.tableName to reach this value.
 	 */
 	public TestCaseDao() throws Exception{
		logger = Logger.getLogger(TestCaseDao.class);
		tableName = "ALLCASE";
	}


	/**
	 * Returns count(case_name) for the given table, which skips rows whose case_name is NULL. The
	 * passed connection stays open. A SQLException is printed and the method falls through to 0,
	 * so 0 can also mean the query failed.
	 */
	public int countCases(String tableName, Connection conn,String projectId) {
		Statement stmt = null;
		ResultSet rs =null;
		Connection connection =null;
		try {
			stmt = conn.createStatement();
			// Example: dbName "qa" and tableName "allcase_set" give the table text
			// "qa.allcase_set".
			String table = dbName==null ? tableName : dbName+"."+tableName;
			String execSql = "select count(case_name) from " + table;
			logger.info(execSql);
			rs = stmt.executeQuery (execSql);
			rs.next();
			return rs.getInt(1);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			// Each close has its own try block. A null statement or result set left by an early
			// failure is then ignored, and the other close still runs.
			try{
				stmt.close();
			}catch(Exception e){}
			try{
				rs.close();
			}catch(Exception e){}				
		}
		return 0;
	}

	
	/**
	 * Fills a case-set node in two queries. First it looks up the ALLCASE row whose TABLE_NAME
	 * equals tableName and copies its table name, version and scene id into the node. Then it
	 * loads every case row of that set from the set table, joined with its component, as children.
	 * When setInto is given it is reused; otherwise a fresh node is built. A null setName or a
	 * blank table name returns null.
	 */
	public TestCaseNode loadCaseSetInto(String setName,String tableName, TestCaseNode setInto,Connection conn,String projectId) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		StringBuffer sbQuery = new StringBuffer();
		// Checked before any node is touched or any query is built.
		if(setName==null){
			return null;
		}
		Connection connection =null;
		TestCaseNode tcSet=null;
		if(setInto!=null){
			tcSet =setInto;
		}else{
			tcSet = new TestCaseNode();
		}
		tcSet.setName(setName);
		try {
			// projectId is parsed into the SQL text here. A NumberFormatException is not caught by
			// the SQLException handler below, so it leaves the method after the finally block
			// runs.
			sbQuery.append("SELECT TABLE_NAME,VERSION,FK_SCENE_ID FROM").append(" ").append(this.tableName).append(" WHERE project_id ="+Integer.parseInt(projectId)+" and TABLE_NAME=?");
			logger.info(sbQuery);
			stmt = conn.prepareStatement(sbQuery.toString());
			stmt.setString(1, tableName);
			rs = stmt.executeQuery();
			// If no row matches, tableName keeps the caller's value and the node's value, version
			// and scene id stay as they were. A reused setInto can therefore carry older values
			// into the second query.
			if(rs != null && rs.next()){
				tableName = rs.getString(1);
				tcSet.setValue(tableName);
				tcSet.setVersion(rs.getString(2));
				tcSet.setSceneId(rs.getInt(3));
				rs.close();
			}
			// The set table comes from this.tableName, not from the parameter, so with ALLCASE it
			// is ALLCASE_set. The key, used as the set_Name filter of the second query, is the
			// looked-up table name.
			if(tableName!=null && !tableName.trim().equals("")){
				tcSet.setSetName(this.tableName+"_set");
				tcSet.setKey(tableName);
			} else{
				return null;
			}
			
			
			sbQuery.delete(0, sbQuery.length());		
			// Children are cleared before reloading, so calling this again on the same node does
			// not duplicate them.
			tcSet.removeAllChildren();
	        // The left join keeps case rows whose fk_com_id matches no component in the project;
	        // for those, protype is null and runnerid reads as 0. Rows come back ordered by
	        // wl_action, then case type, then name, which becomes the child order.
	        sbQuery.append(	"SELECT a.case_name name,b.modulename protype,a.case_type type,a.case_role role,a.case_data data,a.wl_action wlaction,a.wl_case wlcase,a.description descrp,a.version ver,b.runnerid runnerid,b.scriptname,a.fk_com_id")
	        		.append(" FROM ")
	        		.append(tcSet.getSetName())
	        		.append(" a left join component b on a.fk_com_id = b.pk_id and a.project_id=b.project_id" )
	        		.append(" where a.project_id="+Integer.parseInt(projectId)+" and set_Name=? order by wl_action,case_type,case_name");
	        logger.info("sql:"+sbQuery.toString());
	        // The first statement is closed before the variable is reused for the second query.
	        stmt.close();
	        stmt = conn.prepareStatement(sbQuery.toString());
	        stmt.setString(1, tcSet.getKey());
	        rs = stmt.executeQuery();

	        while(rs != null && rs.next()) {
	        	// Children are instances of com.lormeria.testcase.TestCaseNode, a different class
	        	// from the imported TestCaseNode used for the set itself, and each child gets type
	        	// 2.
	        	TestNode node = new com.lormeria.testcase.TestCaseNode(rs.getString("name"));
		      	node.setParent(tcSet);
		       	node.setType(2);
		       	node.setCategory(rs.getString("protype"));
				// The column-to-property mapping does not follow the names: role goes to comment,
				// data goes to description, and descrp goes to summary.
				node.setComment(rs.getString("role"));
				node.setWlAction(rs.getInt("wlaction"));
				node.setDescription(rs.getString("data"));
				node.setWlCase(rs.getString("wlcase"));
				node.setVersion(rs.getString("ver"));
				node.setSummary(rs.getString("descrp"));	
				// A runnerid of 0 is stored as position -1. getInt also returns 0 for SQL NULL, so
				// a case with no component lands here too.
				if(rs.getInt("runnerid")==0){
					node.setPosition(-1);
				}else{
					node.setPosition(rs.getInt("runnerid"));
				}
				node.setComponentId(rs.getInt("fk_com_id"));
				tcSet.addChild(node); 	
		     }	        
		} catch (SQLException e) {
			e.printStackTrace();
			// A failed query opens a modal Swing error dialog. After the finally block, the partly
			// filled node is still returned.
			JOptionPane.showConfirmDialog(
					null,
					"Query Failed" + '\n' + '\n' + e.getLocalizedMessage(),
					"Error", JOptionPane.DEFAULT_OPTION, JOptionPane.ERROR_MESSAGE);
		}finally{
			try{
				rs.close();
			}catch(Exception e){}
			try{
				stmt.close();
			}catch(Exception e){}
			
		}
		return tcSet;
	}
	/**
	 * Lists the cases linked to one requirement. First it builds a map from case_clazz to state
	 * using the run logs, then reads the allcase rows with that RQID. Mode 0 yields one
	 * TestCaseNode per row. Mode 1 yields a flat vector alternating case name and status label.
	 * Any other mode yields an empty vector. Every exception is swallowed, so a failure returns
	 * whatever was collected so far.
	 */
	public Vector listCasesByStatus(int requirementId,int mode,Connection connection,String projectId) {
		Vector cases = new Vector();
		Statement stmt = null;
		Connection conn =null;
		try {
			// Status labels indexed by the logged state value. Indexes 0, 1 and 5 mean not
			// executed, 2 means passed, 3 means failed and 4 means verification error. A state
			// outside 0..5 throws ArrayIndexOutOfBoundsException, which the catch below swallows,
			// cutting the list short.
			String []state ={"未执行","未执行","执行成功","执行失败","校验错误","未执行"};
			Map startMap = new HashMap();
			stmt = connection.createStatement();
			String countSql ="SELECT c.case_clazz,c.state FROM allrun a, allrun_caselog c where a.project_id = c.project_id and a.runtimetable = c.runname and c.type=0 order by a.finish asc";
			logger.info(countSql);
			ResultSet rs = stmt.executeQuery(countSql);
					// Rows come ordered by the run's finish time ascending, so a later run's state
					// overwrites an earlier one. Example: a case logged with state 3 in an older
					// run and 2 in a newer one ends up mapped to 2.
					while(rs.next()){
						startMap.put(rs.getString(1), rs.getInt(2));					
					}
			// query
			countSql = "select * from allcase"+" where project_id="+Integer.parseInt(projectId)+" and RQID = " + requirementId;
			logger.info(countSql);
			rs = stmt.executeQuery(countSql);
			if (mode == 0) {
				while (rs.next()) {
					TestCaseNode rowInTo = new TestCaseNode(rs
							.getString("group_name"), rs
							.getString("name"), rs.getString("table_name"));		
					rowInTo.setSummary( rs.getString("description"));
					cases.add(rowInTo);
				}
			}
			if ( mode == 1) {
				while (rs.next()) {
	
					// Log keys are case_clazz values matched against the case name. Example: case
					// A with logged state 2 and case B with no log produce [A, passed label, B,
					// not-executed label].
					String caseName = rs.getString("name");
					cases.add(caseName);
					Integer i = (Integer)startMap.get(caseName);
					if (i == null) {
						cases.add(state[0]);
					} else {
						cases.add(state[i]);
					}
				}
			}
		} catch (Exception e) {
		} finally {
		try{
			stmt.close();
		}catch(Exception e){}
		}
		return cases;
	}
	
	/**
	 * Links a case to a scene by inserting one tc_scene_case row. projectId and sceneId are
	 * concatenated into the SQL text, so a null Integer becomes the literal null; the table and
	 * case names are bound. Failures are logged and printed, not thrown. Nothing is committed
	 * here; addCaseToSceneTx does that.
	 */
	public void addCaseToScene(String caseTableName,String caseName, Integer sceneId,Connection conn,Integer projectId ){
		PreparedStatement stmt = null;
		try {
			StringBuffer sbQuery = new StringBuffer();
			sbQuery.append("insert into tc_scene_case( project_id,scene_id,case_table_name,case_name)");
			sbQuery.append(" values ("+projectId);
			sbQuery.append(","+sceneId);
			sbQuery.append(",?,?)");
			stmt = conn.prepareStatement(sbQuery.toString());
			stmt.setString(1, caseTableName);
			stmt.setString(2, caseName);
			stmt.executeUpdate();
			logger.info(sbQuery.toString());
		}catch(Exception e){
			logger.error("addCaseBySceneId 新增场景关联用例"+e.getMessage());
			e.printStackTrace();
		}finally{
			try{
				if(stmt!=null) stmt.close();
			}catch(Exception e){}
		}
	}
	
	/**
	 * Sets covered to 1 on each requirement of the project linked to the scene through
	 * tc_req_scene, matched on that table's pk_id. Returns true whether or not any row changed,
	 * and false only when an exception was thrown.
	 */
	public boolean updateReqCoverage(Connection conn, Integer projectId, Integer sceneId ){
	
		PreparedStatement pstmt = null;
		int result = 0;
		try {
			
			StringBuffer sbQuery = new StringBuffer();
			sbQuery.append(" update requirement set covered = ? where project_id = ? and rqId in  ");
			sbQuery.append(" ( select fk_req_id from tc_req_scene where project_id =? and pk_id =?)  ");
			pstmt = conn.prepareStatement(sbQuery.toString());
			pstmt.setInt(1, 1);
			pstmt.setInt(2, projectId);
			pstmt.setInt(3, projectId);
			pstmt.setInt(4, sceneId);
			result = pstmt.executeUpdate(); 
			if(result>0){
				return true;
			}
			
		}catch(Exception e){
			logger.error("updateReqCoverage 修改覆盖度 1"+e.getMessage());
			e.printStackTrace();
			return false;
		}finally{
			try{
				if(pstmt!=null) pstmt.close();
			}catch(Exception e){}
		}
		return true;
		
	}
	
	
	/**
	 * Removes the links between one case table and a scene. Any exception, including a non-numeric
	 * projectId parsed inside the try, is logged and reported as false. Nothing is committed here.
	 */
	public boolean deleteCaseFromScene(String caseTableName,String projectId, int sceneId, Connection conn){
		PreparedStatement stmt = null;
		try {
			String execSql = "delete from tc_scene_case where project_id="+Integer.parseInt(projectId)+" and scene_id="+sceneId+" and case_table_name=?";
			logger.info(execSql);
			stmt = conn.prepareStatement(execSql);
			stmt.setString(1, caseTableName);
			stmt.execute();
		}catch(Exception e){
			logger.error("deleteCaseByRq 删除场景关联用例"+e.getMessage());
			e.printStackTrace();
			return false;
		}finally{
			try{
				if(stmt!=null) stmt.close();
			}catch(Exception e){}
		}
		return true;
	}

	
	/**
	 * Detaches cases from their requirement by writing RQID as the quoted literal '-1' built by
	 * the concatenation. The argument is matched against the name column. Errors are printed and
	 * swallowed.
	 */
	public void clearRequirementId(String caseName, Connection connection,String projectId) {
		PreparedStatement stmt = null;
		try {
			ResultSet rs = null;
			String stmtSql = "update allcase set rqid = '" + -1 + "'"+" where project_id="+Integer.parseInt(projectId)+" and name = ?";
			logger.info(stmtSql);
			stmt = connection.prepareStatement(stmtSql);
			stmt.setString(1, caseName);
			stmt.executeUpdate();
			

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try{
				stmt.close();
			}catch(Exception e){}
		}
	}

	/**
	 * Duplicates each allCase_set row of set oldName in the project as a new row whose set_name is
	 * newName, in one INSERT ... SELECT. The return value is what PreparedStatement.execute
	 * reports, which is false for an INSERT. Exceptions are printed rather than thrown, so the
	 * returned flag does not tell success from failure.
	 */
	public boolean copyCaseSet(String newName,String oldName, Connection connection,int projectId) throws Exception{
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean result = false;
		try{
			StringBuffer sql = new StringBuffer();
			sql.append("insert into allCase_set  (project_id,case_name,case_clazz,case_type,case_role,case_data,table_name,");
			sql.append(" wl_action,wl_case,version,description,case_state,set_name,flag,fk_com_id) ");
			sql.append(" select a.project_id,a.case_name,a.case_clazz,a.case_type,a.case_role,a.case_data, ");
			// The ? in the select list supplies the new set_name. flag and fk_com_id are
			// unqualified but resolve to a's columns, because a is the only table in the FROM
			// clause.
			sql.append(" a.table_name,a.wl_action,a.wl_case,a.version,a.description,a.case_state,?,flag,fk_com_id ");
			sql.append(" from allCase_set a  ");
			sql.append(" where a.project_id = ?");
			sql.append(" and a.set_Name = ? ");
			logger.info(sql.toString());
			ps = connection.prepareStatement(sql.toString());
			ps.setString(1, newName);
			ps.setInt(2, projectId);
			ps.setString(3, oldName);
			
			result = ps.execute();

		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(ps!=null){ ps.close(); }
			}catch(Exception e){}
		}
		return result;	
	}
	
	/**
	 * Copies the I/O rows of set oldName to set newName. The join with allcase keeps only rows
	 * whose set_name equals some allcase table_name in the same project. If several allcase rows
	 * share that table_name, each matching I/O row is copied once per match. The return and error
	 * behaviour match copyCaseSet.
	 */
	public boolean copyCaseSetIo(String newName,String oldName, Connection connection,int projectId) throws Exception{
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean result = false;
		try{
			StringBuffer sql = new StringBuffer();
			sql.append("insert into allcase_set_io ");
			sql.append(" (project_id,type,name,assign,value,state,set_name) ");
			sql.append(" select a.project_id,a.type,a.name,a.assign,a.value,a.state,? from allcase_set_io a,allcase b ");
			sql.append(" where a.project_id = b.project_id and a.set_name = b.table_name ");
			sql.append(" and  a.project_id  = ? and a.set_name = ?  ");
			logger.info(sql.toString());
			ps = connection.prepareStatement(sql.toString());
			ps.setString(1, newName);
			ps.setInt(2, projectId);
			ps.setString(3, oldName);
			result = ps.execute();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(ps!=null){ ps.close(); }
			}catch(Exception e){}
		}
		return result;	
	}

	/**
	 * Copies the manual steps stored under oldTableName to tableName within the project, keeping
	 * seq, text, expected result, precondition, dates, designer and auditor. The return and error
	 * behaviour match copyCaseSet.
	 */
	public boolean copyManualCases(String tableName,String oldName, String oldTableName,Connection connection,int projectId) throws Exception{
		PreparedStatement ps = null;
		ResultSet rs = null;
		boolean result = false;
		try{
			StringBuffer sql = new StringBuffer();
			sql.append("insert into manualcase ");
			sql.append(" (seq,contant,project_id,table_name,expected_result,precondition,created_date,designer,auditor,audited_date) ");
			sql.append(" select m.seq,m.contant,m.project_id,?,m.expected_result,m.precondition,m.created_date,m.designer,m.auditor,m.audited_date from  ");
			sql.append(" manualcase m where m.project_id  = ? and m.table_name = ?  ");
			logger.info(sql.toString());
			ps = connection.prepareStatement(sql.toString());
			ps.setString(1, tableName);
			ps.setInt(2, projectId);
			ps.setString(3, oldTableName);
			result = ps.execute();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(ps!=null){ ps.close(); }
			}catch(Exception e){}
		}
		return result;
	}


	/**
	 * Copies the ALLCASE rows whose table_name equals tableName. It first reads the group_name of
	 * row oldKey, then binds: pkId into pk_id, that old group name into group_name, groupName into
	 * NAME, name into TABLE_NAME and oldKey into parent_id. Example: pkId 50, oldKey 7 in group
	 * "G", groupName "login", name "t2" gives row 50 with group "G", name "login", table "t2",
	 * parent 7.
	 */
	public void copyCase(int pkId, int oldKey, String groupName,String name, String tableName, Connection connection,int projectId) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		String groupNameOld = "";
		try{
			StringBuffer sql = new StringBuffer();
			sql.append("select group_name from allcase where pk_id = ? and project_id=?");
			ps = connection.prepareStatement(sql.toString());
			ps.setInt(1, oldKey);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			// When row oldKey does not exist, group_name is written as an empty string. Errors are
			// printed, not thrown.
			if(rs.next()){
				groupNameOld = rs.getString(1);
			}
			sql.delete(0,sql.length());
			sql.append("insert into allcase(pk_id,fk_scene_id,project_Id,rqid,group_name,name,table_name,version,description,is_invalidation,created_user,created_date,parent_id,level)");
			sql.append(" select ?,fk_scene_id,project_Id,rqid,?,?,?,version,description,is_invalidation,created_user,created_date,?,level from allcase s");
			sql.append(" where s.project_Id = ? and s.table_name = ? ");
			logger.info(sql.toString());
			ps = connection.prepareStatement(sql.toString());
			ps.setInt(1, pkId);
			ps.setString(2, groupNameOld);
			ps.setString(3, groupName);
			ps.setString(4, name);
			ps.setInt(5, oldKey);
			ps.setInt(6, projectId);
			ps.setString(7, tableName);
			ps.execute();
			return ;
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(ps!=null){ ps.close(); }
			}catch(Exception e){}
		}
    }
	
	/**
	 * Loads the cases linked to a list of requirement keys. Each entry must be a String whose
	 * numeric id sits between its first "_" and its first "->". The ids are joined with commas
	 * into an IN list, and GROUP BY caseName leaves one row per case name. Each result is a type 0
	 * node holding caseName and caseTableName. An entry without "->", or an empty vector that
	 * leaves IN () empty, fails and returns an empty vector.
	 */
	public Vector loadRequirementCases(Vector reqIds, Connection conn,String projectId) {
			Vector vc = new Vector();
			Connection connection=null;
			Statement stmt = null;
			try {
				ResultSet rs = null;
				stmt = conn.createStatement();
				String tmp = "";
				for (int i = 0; i < reqIds.size(); i++) {
					String reqId = (String) reqIds.elementAt(i);
					// Example: for "R_7->x", indexOf("_") is 1 and indexOf("->") is 3, so
					// substring(2, 3) yields "7". The second entry then appends ",8", giving
					// "7,8".
					reqId = reqId.substring(reqId.indexOf("_") + 1, reqId.indexOf("->"));
					if (i == 0) {
						tmp += reqId;
					} else if (i > 0) {
						tmp += "," + reqId;
					}
				}
				String sql = "select * from requirement_Case where projectid="+Integer.parseInt(projectId)+" and reqid in ("+tmp+") group by caseName";
				logger.info(sql);
				rs = stmt.executeQuery(sql);
				while (rs.next()) {
					TestCaseNode tcSet = new TestCaseNode();
					tcSet.setName(rs.getString("caseName"));
					tcSet.setValue(rs.getString("caseTableName"));
					tcSet.setType(0);
					vc.add(tcSet);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try{
					stmt.close();
				}catch(Exception e){}
			}
			return vc;
	}

	
	/**
	 * Returns the case_id of each tc_scene_case row for the scene as Integers, in result-set
	 * order. SQL errors propagate; the result set and statement are closed either way.
	 */
	public Vector loadSceneCaseIds(int sceneId,Connection conn,String projectId) throws SQLException {
		Statement stmt = null;
		ResultSet rs =null;
		try {
			Integer project_id = Integer.valueOf(projectId);
			Vector cases = new Vector();
			stmt = conn.createStatement();
			String countSql ="select case_table_name,case_id from tc_scene_case where project_id="+project_id+" and scene_id =" + sceneId;
			logger.info(countSql);
			rs = stmt.executeQuery(countSql);
			while (rs.next()){
				cases.add(rs.getInt("case_id"));
			}
			return cases;
		} finally {
			if (rs != null) {
				rs.close();
			}
			if (stmt != null) {
				stmt.close();
			}
			
		}
	}


	/**
	 * Passing an empty keyword makes getTestPlanEnvironments skip its LIKE filter, so all cases of
	 * the project are returned.
	 */
	@Override
	public Map getTestCaseMap(Connection conn,String projectId) throws Exception {
		return getTestPlanEnvironments(conn, "",projectId);
	}


	/**
	 * Groups the project's case rows by group_name into a LinkedHashMap, in query order. Keys are
	 * MenuNode headers and values are Vectors of TestCaseNode. Any keyword other than "" matches
	 * group_name or name with LIKE %keyword%; a null keyword counts as a keyword and binds
	 * "%null%". SQL errors propagate after the statement and result set are closed.
	 */
	@Override
	public Map getTestPlanEnvironments(Connection conn, String keyWord, String projectId) throws Exception {
		PreparedStatement statement = null;
		ResultSet rs = null;
		StringBuffer buffer = new StringBuffer();
		Map cases = new LinkedHashMap();
		try{
			buffer.append("select rqid,group_name,name,table_name,description from "+tableName+" where project_id="+Integer.parseInt(projectId));
			if(!"".equals(keyWord)){
				buffer.append(" and (group_name like ? or name like ?)");
			}
			buffer.append(" order by group_name,name");
			statement = conn.prepareStatement(buffer.toString());
			if(!"".equals(keyWord)){
				statement.setString(1, "%"+keyWord+"%");
				statement.setString(2, "%"+keyWord+"%");
			}
			logger.info(buffer);
			rs = statement.executeQuery();
			String group = "";
			Vector childs = new Vector();
			while(rs.next()){
				// A new header starts whenever the group name differs, ignoring case, from the
				// previous row's. Consecutive rows G1/a, g1/b, G2/c give header G1 holding a and
				// b, then header G2 holding c. A header's leaf text is the description of the
				// first row of its group.
				if("".equals(group)||!group.equalsIgnoreCase(rs.getString(2))){
					MenuNode rowInTo = new MenuNode();
					rowInTo.setBranchText(rs.getString(2));
					rowInTo.setLeafText(rs.getString(5));
					childs = new Vector();
					cases.put(rowInTo, childs);
					group = rs.getString(2);
				}
				// Rows with a blank name stand for the group itself. They only open or continue a
				// header and add no child.
				if(rs.getString(3)!=null&&!"".equals(rs.getString(3))){
					TestCaseNode rowInTo = new TestCaseNode(rs.getString(2),rs.getString(3),rs.getString(4));
					rowInTo.setSummary( rs.getString(5));
					rowInTo.setRequirementId(rs.getInt(1));
					rowInTo.setType(0);
					childs.add(rowInTo);
				}
			}
		}finally{
			try{
				statement.close();
			}catch(Exception e){}
			try{
				rs.close();
			}catch(Exception e){}
		}
		return cases;
	}
	
	/**
	 * Returns cases keyed by "level_position". With a blank name it lists the direct children of
	 * parent level1Id. With a name it ignores the parent and searches the whole project with LIKE
	 * %name%. appendUserFilter adds its own condition before the ORDER BY. Errors are printed and
	 * the map built so far is returned.
	 */
	public Map listChildCases(String level1Id,String name, Connection connection,String projectId) {// name可进行模糊查询
		Map cases = new HashMap();
		Statement stmt = null;
		ResultSet rs = null;
		PreparedStatement statement = null;
		StringBuffer buffer = new StringBuffer();
		try{
			buffer.append("select pk_id,rqid,group_name,name,table_name,description,level from "+tableName+" where project_id="+Integer.parseInt(projectId));
			// level1Id is parsed only on this branch, so it may be non-numeric when a name is
			// given.
			if(CommonUtils.isBlankOrNull(name)){
				buffer.append(" and parent_id = "+Integer.parseInt(level1Id));
			}else{
				buffer.append(" and (name like ?)");
			}
			appendUserFilter(buffer, 3);
			buffer.append(" order by group_name,name");
			statement = connection.prepareStatement(buffer.toString());
			if(!CommonUtils.isBlankOrNull(name)){
				statement.setString(1, "%"+name+"%");
			}
			logger.info(buffer);
			rs = statement.executeQuery();
			while(rs.next()){
				TestCaseNode rowInTo = new TestCaseNode();
				// pk_id is stored with setPosition2, and the key combines the level column with
				// getPosition(); level 2 with position 5 gives "2_5". Rows producing the same key
				// overwrite each other, and the HashMap does not keep the ORDER BY order.
				rowInTo.setPosition2(rs.getInt(1));
				rowInTo.setNodeName(rs.getString(3));
				rowInTo.setName(rs.getString(4));
				rowInTo.setValue(rs.getString(5));
				rowInTo.setSummary(rs.getString(6));
				cases.put(rs.getInt("level") + "_"+ rowInTo.getPosition() ,rowInTo);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(rs!=null){
					rs.close();
				}
			}catch(Exception e){e.printStackTrace();}
			try{
				if(stmt!=null){
					stmt.close();
				}
			}catch(Exception e){e.printStackTrace();}
		}
		return cases;
	}
	
	/**
	 * Same search as listChildCases, restricted to cases not bound to a scene, meaning fk_scene_id
	 * is -1 or NULL. The result map has the same keys and the same overwrite and ordering
	 * behaviour.
	 */
	public Map listUnassignedCases(String level1Id,String name,Connection connection,String projectId) {// name可进行模糊查询
		Map cases = new HashMap();
		Statement stmt = null;
		ResultSet rs = null;
		PreparedStatement statement = null;
		StringBuffer buffer = new StringBuffer();
		Vector children = new Vector();
		try{
			buffer.append("select pk_id,group_name,name,table_name,description,level from "+tableName+" where project_id="+Integer.parseInt(projectId));
			buffer.append(" and (fk_scene_id = -1 or fk_scene_id is null)");
			if(CommonUtils.isBlankOrNull(name)){
				buffer.append(" and parent_id = "+Integer.parseInt(level1Id));
			}else{
				buffer.append(" and (name like ?)");
			}
			appendUserFilter(buffer, 3);
			buffer.append(" order by group_name,name");
			statement = connection.prepareStatement(buffer.toString());
			if(!CommonUtils.isBlankOrNull(name)){
				statement.setString(1, "%"+name+"%");
			}
			logger.info(buffer);
			rs = statement.executeQuery();
			while(rs.next()){
				TestCaseNode rowInTo = new TestCaseNode();
				rowInTo.setPosition2(rs.getInt("pk_id"));
				rowInTo.setNodeName(rs.getString(2));
				rowInTo.setName(rs.getString(3));
				rowInTo.setValue(rs.getString(4));
				rowInTo.setSummary(rs.getString(5));
				cases.put(rs.getInt("level") + "_"+ rowInTo.getPosition() ,rowInTo);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(rs!=null){
					rs.close();
				}
			}catch(Exception e){e.printStackTrace();}
			try{
				if(stmt!=null){
					stmt.close();
				}
			}catch(Exception e){e.printStackTrace();}
		}
		
		return cases;
	}
	
	/**
	 * Builds a tree of TreeNode rows. The top level is the rows whose group_name equals caseName,
	 * or '-1' when caseName is blank. attachChildren then places under each node the rows whose
	 * group_name equals that node's text, which is its name. The name filter applies at every
	 * level, so a node whose children do not match becomes a leaf. One query runs per node.
	 */
	public List loadCaseTree(Connection conn,String caseName,String name, String projectId) throws SQLException {
		List nodes = loadTreeChildren(conn,caseName,name,projectId);
		return this.attachChildren(nodes, conn,name, projectId);
	}
	
	/**
	 * Recurses depth-first. A node with matching rows gets them as children, hasChildren true and
	 * then its own subtree; a node without gets hasChildren false. The same list is changed in
	 * place and returned.
	 */
	private List attachChildren(List parents, Connection conn,String name,String projectId){
		Iterator iter = parents.iterator();
		while(iter.hasNext()){
			TreeNode node = (TreeNode) iter.next();
			List children = loadTreeChildren(conn,node.getText(),name,projectId);
			if (children.size() > 0) {
				node.setChildren(children);
				node.setHasChildren(true);
				attachChildren(children, conn, name, projectId);
				continue;
			}
			node.setHasChildren(false);
		}
		return parents;
	}
	
	/**
	 * Runs one level's query. Placeholders are optional, so index counts them: parentId binds
	 * first when present, then the LIKE pattern. A node's id is table_name when not null,
	 * otherwise group_name. A SQLException is printed and the list read so far is returned; a
	 * non-numeric projectId throws.
	 */
	private List loadTreeChildren(Connection connection,String parentId,String name, String projectId){
		ResultSet rs =null;
		PreparedStatement statement =null;
		StringBuffer buffer = new StringBuffer();
		List children = new ArrayList();
		try{
			buffer.append("select rqid,group_name,name,table_name,description from "+tableName+" where project_id="+Integer.parseInt(projectId));
			if(CommonUtils.isBlankOrNull(parentId)){
				buffer.append(" and group_name = '-1'");
			}else{
				buffer.append(" and group_name = ?");
			}
			if(!CommonUtils.isBlankOrNull(name)){
				buffer.append(" and (name like ?)");
			}
			buffer.append(" order by group_name,name");
			statement = connection.prepareStatement(buffer.toString());
			int index = 1;
			if(!CommonUtils.isBlankOrNull(parentId)){
				statement.setString(index++, parentId);
			}
			if(!CommonUtils.isBlankOrNull(name)){
				statement.setString(index++, "%"+name+"%");
			}
			logger.info(buffer);
			rs = statement.executeQuery();
			while(rs.next()){
				TreeNode treeNode = new TreeNode();
				treeNode.setId(rs.getString(4)!=null?rs.getString(4):rs.getString(2));
				treeNode.setText(rs.getString(3));
				treeNode.setDesc(rs.getString(5));
				children.add(treeNode);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}finally{
			try{
				if(rs!=null){
					rs.close();
					rs=null;
				}
				if(statement!=null){
					statement.close();
					statement = null;
				}
			}catch(Exception e){}
		}
		return children;
	}
	
	/**
	 * Loads a group row (table_name NULL) by pk_id; setName carries that pk_id as text and must
	 * parse as an int. The node gets name as node name, table_name as value, description as
	 * summary and the id as position2. No match returns an empty node. SQL errors propagate.
	 */
	public TestCaseNode loadCaseDetail(Connection conn,String setName,String projectId) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		Connection connection =null;
		TestCaseNode node = new TestCaseNode();
		try{
			stmt = conn.createStatement();
			String sql = "select group_name,table_name,description,name from "+tableName+" where project_id="+Integer.parseInt(projectId)+" and pk_id =" + Integer.parseInt(setName)+" and table_name is null";
			logger.info(sql);
			rs = stmt.executeQuery(sql);
			while(rs.next()){
				node.setNodeName(rs.getString(4));
				node.setValue(rs.getString(2));
				node.setSummary(rs.getString(3));
				node.setPosition2(Integer.parseInt(setName));
			}
		}finally{
			try{
				stmt.close();
			}catch(Exception e){}
			try{
				rs.close();
			}catch(Exception e){}
		}
		return node;
	}
	
	/**
	 * Returns the distinct runner ids of the components whose modulename equals a case_clazz in
	 * set caseTable of the project. Exceptions are rethrown after the statement and result set are
	 * closed.
	 */
	public Vector loadRunnerIds(String setName,String caseTable, Connection conn,String projectId) throws Exception{
		PreparedStatement stmt = null;
		ResultSet rs =null;
		Connection connection =null;
		Vector ids = new Vector();
		try{
			String execSql = "select distinct runnerid runidcount from allcase_set a,component b where b.project_id = "+Integer.parseInt(projectId)+" and a.project_id="+Integer.parseInt(projectId)+" and a.case_clazz = b.modulename and set_Name = ?";
			logger.info(execSql);
			stmt = conn.prepareStatement(execSql);
			stmt.setString(1, caseTable);
			rs = stmt.executeQuery();
			int i=0;
			while(rs.next()){
				ids.add(rs.getInt(1));
			}
			
		}catch(Exception e){
			throw e;
		}finally{
			try{
				stmt.close();
			}catch(Exception e){}
			try{
				rs.close();
			}catch(Exception e){}
		}
		return ids;
		
	}

	/**
	 * Writes one role into case_role of every row of set caseTable. Errors are printed and
	 * swallowed, and nothing is committed here.
	 */
	public void updateCaseRole(String caseTable, String role,Connection connection,String projectId) throws Exception{
		PreparedStatement stmt = null;
		ResultSet rs =null;
		try{
			String execSql = "update allcase_set set case_role = ? where project_id="+Integer.parseInt(projectId)+" and set_name = ?";
			logger.info(execSql);
			stmt = connection.prepareStatement(execSql);
			stmt.setString(1, role);
			stmt.setString(2, caseTable);
			stmt.execute();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				stmt.close();
			}catch(Exception e){}
		}
		
	}
	
	public void setProjectId(Integer projectId) {
	}

	/**
	 * Renames a role across all set rows of the project: each case_role equal to oldName becomes
	 * newName. Errors are printed and swallowed.
	 */
	public void renameCaseRole(String newName, String oldName,Connection connection,String projectId) throws Exception{
		PreparedStatement stmt = null;
		ResultSet rs =null;
		try{
			String execSql = "update allcase_set set case_role = ? where project_id="+Integer.parseInt(projectId)+" and case_role = ?";
			logger.info(execSql);
			stmt = connection.prepareStatement(execSql);
			stmt.setString(1, newName);
			stmt.setString(2, oldName);
			stmt.execute();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				stmt.close();
			}catch(Exception e){}
		}
		
	}
	


	/**
	 * Returns the project's cases that have a non-empty name and a table_name, excluding names
	 * listed in testcaseIdArr. Each is a type 0 node whose key is the table name and whose set
	 * name is allcase_set. SQL errors are printed and the collected cases returned.
	 */
	@Override
	public Vector filterTestCases(Vector testcaseIdArr,Connection conn,String projectId) {
		PreparedStatement stmt = null;
		ResultSet rs =null;
		Connection connection =null;
		Vector cases = new Vector();
		try {
			String sql = "select rqid,group_name,name,table_name,description from "+tableName+" where project_id="+Integer.parseInt(projectId)+" and name<>''  and name is not null and table_name is not null";
			String cond = "";

			// One placeholder is appended per element, and the elements are bound later in the
			// same iteration order; ["a","b"] gives "and name not in (?,?)". An empty vector adds
			// no clause and binds nothing. Elements must be Strings because they are cast when
			// bound.
			if (testcaseIdArr != null && testcaseIdArr.size() > 0) {
				cond += " and name not in (";
				boolean isFirst = true;
				Iterator iter = testcaseIdArr.iterator();
				while(iter.hasNext()){
					iter.next();
					if (isFirst) {
						cond += "?";
						isFirst = false;
					} else {
						cond += ",?";
					}
				}
				cond += ")";
			}

			String execSql = sql + cond + "  order by group_name,name";
			logger.info(execSql);
			stmt = conn.prepareStatement(execSql);
			if (testcaseIdArr != null) {
				int index = 1;
				Iterator iter = testcaseIdArr.iterator();
				while(iter.hasNext()){
					stmt.setString(index++, (String)iter.next());
				}
			}
			rs = stmt.executeQuery();
			while(rs.next()){
				TestCaseNode tcSet = new TestCaseNode(rs.getString(2),rs.getString(3),rs.getString(4));
				tcSet.setType(0);
				tcSet.setSummary( rs.getString(5));
				tcSet.setRequirementId(rs.getInt(1));
				tcSet.setKey(rs.getString(4));
				tcSet.setSetName("allcase_set");
				cases.add(tcSet);
			}
		}catch (SQLException e) {
			e.printStackTrace();
		} finally{
			try{
				stmt.close();
			}catch(Exception e){}
			try{
				rs.close();
			}catch(Exception e){}
		}
		return cases;
	}

	
	/**
	 * Same shape as filterTestCases, but limited to level 1 rows and at most 10 results. It adds
	 * an optional LIKE filter on name and keeps each row's pk_id in position2.
	 */
	@Override
	public Vector filterTestPlans (Vector exceptNames,String name,Connection conn,String projectId) {
		PreparedStatement statement = null;
		ResultSet rs =null;
		StringBuffer buffer = new StringBuffer();
		Vector cases = new Vector();
		try {
			buffer.append("select rqid,group_name,name,table_name,description,pk_id from "+tableName+" where project_id="+Integer.parseInt(projectId));
			buffer.append(" and name<>'' and table_name is not null");
			buffer.append(" and level=1");
			if(!"".equals(name)){
				buffer.append(" and name like ?");
			}
			if (exceptNames != null && exceptNames.size() > 0) {
				buffer.append(" and name not in (");
				boolean isFirst = true;
				Iterator it = exceptNames.iterator();
				while (it.hasNext()) {
					it.next();
					if (isFirst) {
						buffer.append("?");
						isFirst = false;
					} else {
						buffer.append(",?");
					}
				}
				buffer.append(")");
			}
			buffer.append("  order by group_name,name limit 10");// MYSQL处实现分页
			logger.info(buffer.toString());
			statement = conn.prepareStatement(buffer.toString());
			int index = 1;
			// Binding follows the order the clauses were appended. The %name% pattern takes index
			// 1 when present, then the excluded names follow; for name "log" and excludes ["a"],
			// the binds are "%log%" then "a". A null name is not equal to "", so it adds the LIKE
			// clause and binds "%null%".
			if(!"".equals(name)){
				char per = '%';
				name = per+name+per;
				statement.setString(index++, name);
			}
			if (exceptNames != null) {
				Iterator it = exceptNames.iterator();
				while (it.hasNext()) {
					statement.setString(index++, (String) it.next());
				}
			}
			rs = statement.executeQuery();
			while(rs.next()){
				TestCaseNode tcSet = new TestCaseNode(rs.getString(2),rs.getString(3),rs.getString(4));
				tcSet.setPosition2(rs.getInt(6));
				tcSet.setType(0);
				tcSet.setSummary(rs.getString(5));
				tcSet.setRequirementId(rs.getInt(1));
				tcSet.setKey(rs.getString(4));
				tcSet.setSetName("allcase_set");
				cases.add(tcSet);
			}
		}catch (SQLException e) {
			e.printStackTrace();
		} finally{
			try{
				statement.close();
			}catch(Exception e){}
			try{
				rs.close();
			}catch(Exception e){}
		}
		return cases;
	}
	
	/**
	 * Searches cases using a filter that must be a HashMap, since it is cast, holding projectId
	 * and optionally parentId and name. projectId is bound with setObject, keeping its Java type.
	 * A non-blank name also limits results to rows with a table_name. Each hit becomes a HashMap
	 * with keys pkId, name, tableName, parentId and level, all as strings.
	 */
	public Vector searchCasesByFilter(Connection conn,Object filter){
		Map map = (HashMap)filter;
		PreparedStatement statement = null;
		ResultSet rs =null;
		Vector cases = new Vector();
		
		StringBuffer buffer = new StringBuffer();
		try {
			buffer.append("select pk_id,name,table_name,parent_id,level from "+tableName+" where project_id=?");
			// An absent key and an empty string both count as not given.
			boolean hasParent = map.get("parentId")!=null&&!"".equals(map.get("parentId"));
			boolean hasName = map.get("name")!=null&&!"".equals(map.get("name"));
			if(hasParent){
				buffer.append(" and parent_id =?");
			}
			if(hasName){
				buffer.append(" and table_name is not null and name like ?");
			}
			buffer.append("  order by group_name,name");
			logger.info(buffer.toString());
			statement = conn.prepareStatement(buffer.toString());
			int index = 1;
			statement.setObject(index++, map.get("projectId"));
			if(hasParent){
				statement.setString(index++, map.get("parentId").toString());
			}
			if(hasName){
				statement.setString(index++, "%"+map.get("name")+"%");
			}
			rs = statement.executeQuery();
			while(rs.next()){
				Map temp = new HashMap();
				temp.put("pkId", rs.getString("pk_id"));
				temp.put("name", rs.getString("name"));
				temp.put("tableName", rs.getString("table_name"));
				temp.put("parentId", rs.getString("parent_id"));
				temp.put("level", rs.getString("level"));
				cases.add(temp);
			}
		}catch (SQLException e) {
			e.printStackTrace();
		} finally{
			try{
				statement.close();
			}catch(Exception e){}
			try{
				rs.close();
			}catch(Exception e){}
		}
		return cases;
	}

	/**
	 * Inserts a seven-value row into the case table: project, -1, the bound name, '', then three
	 * NULLs, relying on the table's column order. It then commits the connection. Exceptions
	 * propagate; when the method returns, it returns true.
	 */
	@Override
	public boolean testPlanExists(String name,Connection connection,String projectId) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs =null;
		boolean result = true;
		try{
			String execSql = "insert into "+tableName+" values ("+Integer.parseInt(projectId)+",-1,?,'',NULL,NULL,NULL)";
			logger.info(execSql);
			stmt = connection.prepareStatement(execSql);
			stmt.setString(1, name);
			stmt.execute();
			connection.commit();
		}finally{
			try{
				stmt.close();
			}catch(Exception e){}
		} 
		return result;
	}
	
	/**
	 * Inserts a group node under parentId. pk_id comes from the JSON field id, RQID is -1 and
	 * group_name is parentName. TABLE_NAME, VERSION and DESCRIPTION are NULL, created_User is the
	 * inherited userName, created_date is now and level is 0. Returns "0"; parse, JSON and SQL
	 * failures propagate. No commit is issued here.
	 */
	public String insertCase(String parentId,String parentName,String name, JSONObject testplanDto, Connection connection,String projectId) throws Exception {
		PreparedStatement stmt = null;
		int tempLevel = -1;
		// parentId is parsed before the try, so a non-numeric value throws before any statement
		// exists.
		int tempParentId = Integer.parseInt(parentId);
		try{
			String sqlInsertNode= "insert into "+tableName+" (pk_id,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,created_User,created_date,parent_id,level) values (?,?,?,?,?,NULL,NULL,NULL,?,?,?,0)";
			
			// json-lib's getInt throws when id is missing or cannot be read as an int.
			int newInstId = testplanDto.getInt("id");
			
			String execSql = "insert into "+tableName+" (pk_id,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,created_User,created_date,parent_id,level) values (?,?,?,?,?,NULL,NULL,NULL,?,?,?,0)";
			stmt = connection.prepareStatement(execSql);
			int index = 1;
			stmt.setInt(index++, newInstId); // pk_id
			stmt.setInt(index++,Integer.parseInt(projectId));
			stmt.setInt(index++, tempLevel);// RQID
			stmt.setString(index++,parentName);
			stmt.setString(index++,name);
			stmt.setString(index++,userName);
			stmt.setTimestamp(index++, CommonUtils.nowTimestamp());
			stmt.setInt(index++, tempParentId); // parent_id
			logger.info(execSql);
			stmt.execute();
		}finally{
			try{
				stmt.close();
			}catch(Exception e){}
		} 
		return "0";
	}
	
	/**
	 * Changes the name column from oldName to newName on every matching row of the project.
	 * Returns false only on SQLException.
	 */
	@Override
	public boolean renameGroup(String oldName,String newName,Connection conn,String projectId){
		PreparedStatement stmt = null;
		Connection connection = null;
		boolean result = true;
		try{
			String sql = "update "+tableName+" set name = ? where project_id="+Integer.parseInt(projectId)+" and name = ?";
			logger.info(sql);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, newName);
			stmt.setString(2, oldName);
			stmt.execute();
		}catch(SQLException e){
			e.printStackTrace();
			result = false;
		}finally{
			try{
				stmt.close();
			}catch(Exception e){}
		}
		return result;
	}
	
	/**
	 * Sets name to toGroup where name equals fromGroup, the same statement shape as renameGroup.
	 * Exceptions propagate; otherwise it returns true.
	 */
	@Override
	public boolean moveCasesToGroup(String fromGroup, String toGroup, Connection conn,String projectId) throws Exception {
		PreparedStatement stmt = null;
		Connection connection =null;
		boolean result = true;
		try{
			String sql = "update "+tableName+" set name  = ? where project_id="+Integer.parseInt(projectId)+" and name = ?";
			logger.info(sql);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, toGroup);
			stmt.setString(2, fromGroup);
			stmt.execute();
		}finally{
			try{
				stmt.close();
			}catch(Exception e){}
		}	
		return result;
	}
	

    /**
     * The parameter tableName shadows the field, so this.tableName picks the table and the
     * parameter is matched against name. table_name IS NULL limits the change to group rows.
     */
    @Override
    public boolean updateGroupDescription(String tableName,String description, Connection conn,String projectId) throws Exception {
    	PreparedStatement stmt = null;
		Connection connection =null;
		boolean result = true;
		try{
			String sql = "update "+this.tableName+" set description =? where project_id="+Integer.parseInt(projectId)+" and name = ? and table_name is NULL";
			logger.info(sql);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, description);
			stmt.setString(2, tableName);
			stmt.execute();
		}finally{
			try{
				stmt.close();
			}catch(Exception e){}
		}
		return result;
	}
    
    
    /**
     * Renames a group in two statements, first in the case table and then in manualcase. Both use
     * the caller's connection, so whether they commit together depends on its auto-commit setting.
     */
    public boolean updateGroupName(String oldName,String newName, Connection conn,String projectId) throws Exception {
    	PreparedStatement stmt = null;
		Connection connection =null;
		boolean result = true;
		try{
			String sql = "update "+this.tableName+" set group_name =? where project_id="+Integer.parseInt(projectId)+" and group_name = ?";
			logger.info(sql);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, newName);
			stmt.setString(2, oldName);
			stmt.execute();
			// Closed here so the variable can hold the second statement; the finally block closes
			// that one.
			stmt.close();
			String mcSql = "update manualcase set group_name =? where project_id="+Integer.parseInt(projectId)+" and group_name = ?";
			logger.info(mcSql);
			stmt = conn.prepareStatement(mcSql);
			stmt.setString(1, newName);
			stmt.setString(2, oldName);
			stmt.execute();
		}finally{
			try{
				stmt.close();
			}catch(Exception e){}
		}
		return result;
	}	
   

    /**
     * 删除用例组及其下的用例，被角色绑定或已审核的用例不可删除
     * @param groupId 用例组id
     * @param uploadPath 用例附件所在目录
     * @param caseLists 收集被删除项的名称
     * @param conn
     * @return
     * @throws Exception 
     */
    public boolean deleteCaseSet(String groupId,String uploadPath,List caseLists,Connection conn,String projectId) throws Exception {
    	// Works in three stages. First collectCasesToDelete gathers the group and its whole
    	// subtree, throwing before any delete if a case is bound to a role or audited. Then
    	// batched statements remove the rows. Finally the upload records and directories of the
    	// deleted cases are removed. Entries are [pk_id, name, table_name], with a null table_name
    	// for group entries. caseLists receives every entry's name, group labels included. No
    	// commit happens here.
    	boolean result = true;
    	Statement stmtSql = null;
    	PreparedStatement stmtUp = null;
    	PreparedStatement stmtDel = null;
    	PreparedStatement stmtSetCase = null;
    	PreparedStatement stmtSetDep = null;
    	PreparedStatement stmtSetIo = null;
    	PreparedStatement stmtMc=null;
    	List<String []> table = new ArrayList<String[]>();
    	int project_id = Integer.parseInt(projectId);
		try{
			

			stmtSql = conn.createStatement();
			// Role login and logout names map to role names. A case whose name is one of these
			// keys counts as bound to a role.
			Map roles = this.loadRoleMap(stmtSql,projectId);
			collectCasesToDelete(groupId, uploadPath, roles, table, stmtSql,projectId);
			// collectCasesToDelete appends at least the group's own entry whenever it returns
			// normally, so this branch runs unless it threw.
			if(table.size()>0){
				
				String sqlUp = "update tc_depends_refresh set update_mode =? where project_Id =? and obj_type=? and depend_obj=?";
				String sqlMc = "DELETE FROM manualcase WHERE table_name=? AND project_id=?";
				String setSqlDel = "delete from "+this.tableName+"_set where project_id=? and set_name= ?";
				String setDepSqlDel = "delete from "+this.tableName+"_set_dep where project_id=? and set_name= ?";
				String setIoSqlDel = "delete from "+this.tableName+"_set_io where project_id=? and set_name= ?";
				String sqlDel = "delete from "+this.tableName+"  where project_id = ? " +" and pk_id=?";
				stmtDel = conn.prepareStatement(sqlDel);
				int articleSize = 0;
				
				int caseNameSize = 0;
				StringBuffer usedCase = new StringBuffer();
				Iterator<String[]> tableSet = table.iterator();
				while(tableSet.hasNext()){
					articleSize+=1;
					String[] article = tableSet.next();
					caseLists.add(article[1]);
					// Only real cases, which have a table_name, need companion cleanup: refresh
					// markers, manual steps and their _set, _set_dep and _set_io rows. Group
					// entries are removed only from the case table.
					if(article[2]!=null){
						// The five statements are prepared once, on the first case, and reused for
						// every later case.
						if(caseNameSize==0){
							stmtUp = conn.prepareStatement(sqlUp);
							stmtMc = conn.prepareStatement(sqlMc);
							stmtSetCase = conn.prepareStatement(setSqlDel);
							stmtSetDep = conn.prepareStatement(setDepSqlDel);
							stmtSetIo = conn.prepareStatement(setIoSqlDel);
						}
							// Marks this case's tc_depends_refresh rows with obj_type 9 by setting
							// update_mode to 2.
							stmtUp.setInt(1, 2);
							stmtUp.setInt(2, project_id);
							stmtUp.setInt(3, 9);
							stmtUp.setString(4, article[2]);
							stmtUp.addBatch(); 
							stmtMc.setString(1, article[2]);
							stmtMc.setInt(2, project_id);
							stmtMc.addBatch();
							stmtSetCase.setInt(1, project_id);
							stmtSetCase.setString(2, article[2]);
							stmtSetCase.addBatch();
							stmtSetDep.setInt(1, project_id);
							stmtSetDep.setString(2,article[2]);
							stmtSetDep.addBatch();
							stmtSetIo.setInt(1, project_id);
							stmtSetIo.setString(2,article[2]);
							stmtSetIo.addBatch();
							caseNameSize++;
							
							// Collects case pk_ids as text such as "12,15," for the file cleanup;
							// the trailing comma is removed after the loop.
							usedCase.append(Integer.parseInt(article[0])).append(",");
					}
					
					stmtDel.setInt(1, project_id); // PROJECT_ID
					stmtDel.setInt(2, Integer.parseInt(article[0])); // pk_id 
					stmtDel.addBatch();
					// Companion batches flush every 100 cases, and the case-table batch every 100
					// entries of any kind. Example: with 250 entries, 240 of them cases,
					// companions flush at 100 and 200 cases and the main batch at 100 and 200
					// entries. The remaining 40 and 50 go after the loop.
					if(caseNameSize>0&&caseNameSize%100==0){
						stmtUp.executeBatch();
						stmtMc.executeBatch();
						stmtSetCase.executeBatch();
						stmtSetIo.executeBatch();
						stmtSetDep.executeBatch();
					}
					if(articleSize%100==0){
						stmtDel.executeBatch();
					}					
				}
				
				// Flushes what is left. stmtDel is flushed unconditionally because every entry,
				// groups included, was added to it.
				if(caseNameSize>0){
					stmtUp.executeBatch();
					stmtMc.executeBatch();
					stmtSetCase.executeBatch();
					stmtSetIo.executeBatch();
					stmtSetDep.executeBatch();
				}
				stmtDel.executeBatch();
				if(usedCase.length()>0){
					// Turns "12,15," into "12,15" for the IN lists used by deleteFilesOfCases.
					usedCase.deleteCharAt(usedCase.length()-1);
					deleteFilesOfCases(uploadPath,usedCase, stmtSql, projectId); 
				}
				// Returns true with nothing committed; the caller's connection decides whether the
				// deletes persist.
				return result;
			}
    	} catch(Exception e){
			// Exceptions, including the role and audit refusals, are rethrown after every
			// statement opened above is closed.
			throw e;
		}finally{
			if(stmtSql!=null){ stmtSql.close(); }
			if(stmtDel!=null){ stmtDel.close(); }
			if(stmtSetCase!=null){ stmtSetCase.close(); }
			if(stmtSetIo!=null){ stmtSetIo.close(); }
			if(stmtSetDep!=null){ stmtSetDep.close(); }
			if(stmtUp!=null){ stmtUp.close(); }
			if(stmtMc!=null){ stmtMc.close(); }
		}
		return result;
    }

	/**
	 * Maps both the login name and the logout name of every role in the project to that role's
	 * name. Later roles overwrite earlier ones on equal keys. The shared Statement stays open;
	 * only the result set is closed.
	 */
	private Map loadRoleMap(Statement stmt,String projectId) throws SQLException {
		ResultSet rs = null;
		Map map = new HashMap();
		try{
			rs = stmt.executeQuery("select name,loginname,logoutname from role  where project_Id="+Integer.parseInt(projectId)+"");
			while(rs.next()){
				map.put(rs.getString("loginname"), rs.getString("name"));
				map.put(rs.getString("logoutname"), rs.getString("name"));
			}
			return map;
		}
		finally{
			if(rs!=null){
				rs.close();
			}
		}
	}

	/**
	 * Recursively collects a group's contents into lists as [pk_id, name, table_name] arrays.
	 * Children with a blank table_name are subgroups and are collected first, depth-first. A real
	 * case bound to a role by name, or whose auditing_state is "1", aborts the whole collection
	 * with an exception. The group's own entry is appended last, so descendants always precede
	 * their group.
	 */
	private void collectCasesToDelete(String groupId, String uploadPath, Map roles,
			List lists, Statement stmtSql, String projectId) throws SQLException,
			Exception {
		ResultSet rs = null;
		Connection conn = null;
		Vector table = new Vector();
		String tmpGroupName = "";
		try{
			String sqlMc = "select pk_id,name,table_name,auditing_state,group_name from "+this.tableName+" a where a.project_id="+Integer.parseInt(projectId)+" and a.parent_Id = "+Integer.parseInt(groupId);
			logger.info(sqlMc);
			rs = stmtSql.executeQuery(sqlMc);
			while(rs.next()){
				String[] temp = new String[4];
				temp[0] = rs.getString(1);
				temp[1] = rs.getString(2);
				temp[2] = rs.getString(3);
				temp[3] = rs.getString(4);
				// The group's label name is taken from its children's group_name, using the value
				// of the last row read.
				tmpGroupName = rs.getString(5);
				table.add(temp);
			}
			// All rows are copied out and the result set closed before recursing. The recursive
			// calls run new queries on the same Statement, and a new query on a Statement closes
			// its open ResultSet.
			rs.close();
			Iterator iter = table.iterator(); 
			while(iter.hasNext()){
				String[] temp = (String[])iter.next();
				if(CommonUtils.isBlankOrNull(temp[2])){
					//若为存在子文件夹，则递归删除
					collectCasesToDelete(temp[0],uploadPath,roles,lists,stmtSql,projectId);
					continue;
				}
				if(roles.get(temp[1])!=null){  
					throw new Exception("用例"+temp[1]+"已与角色绑定");
				}
				if("1".equals(temp[3])){
					throw new Exception("用例"+temp[1]+"已审核，不可删除");
				}
				lists.add(new String[]{temp[0],temp[1],temp[2]});
			}
			// The group entry has a null table_name. Its label is the prefix "用例组：" followed by
			// tmpGroupName, so a group with no children gets the bare prefix.
			String[] toDeleteGroup = new String[3]; // 添加用例组文件夹可删除
			toDeleteGroup[0] = groupId;
			toDeleteGroup[1] ="用例组：" + tmpGroupName;
			lists.add(toDeleteGroup);
			
		} catch(SQLException e){
			e.printStackTrace();
			throw e;
		}finally{
			if(rs!=null){
				rs.close();
			}
		}
	}

	/**
	 * Removes one case table's row from the case table and its rows from the three companion
	 * tables, each through a separately bound statement on the Statement's connection.
	 */
	private void deleteCaseTable(Statement stmtSql, String caseSetTable,String projectId) throws SQLException {
		Connection conn = stmtSql.getConnection();
		String[] params = new String[]{caseSetTable};
		executeBound(conn, "delete from "+this.tableName+" where project_id="+Integer.parseInt(projectId)+" and table_name= ?", params);
		executeBound(conn, "delete from "+this.tableName+"_set_dep where set_name=? and project_Id = "+Integer.parseInt(projectId), params);
		executeBound(conn, "delete from "+this.tableName+"_set_io where set_name=? and project_Id = "+Integer.parseInt(projectId), params);
		executeBound(conn, "delete from "+this.tableName+"_set where set_name=? and project_Id = "+Integer.parseInt(projectId), params);
	}

	/**
	 * Prepares sql and binds params by position starting at 1, all with setString, including
	 * numeric columns such as a project id passed as text. It executes and closes the statement
	 * even when execute throws.
	 */
	private void executeBound(Connection conn, String sql, String[] params) throws SQLException {
		PreparedStatement ps = conn.prepareStatement(sql);
		try{
			for(int i=0;i<params.length;i++){
				ps.setString(i+1, params[i]);
			}
			ps.execute();
		}finally{
			ps.close();
		}
	}
	

	@Override
	public void updateTestPlan(String testPlanTableName, String label, String note, Connection conn, String projectId) throws Exception {

	}

	/**
	 * Inserts a seven-value row: the project, then the next RQID from nextRqId, then name, group,
	 * experience and two NULLs, relying on the table's column order. The result is execute's flag,
	 * false for an INSERT. Errors are printed and swallowed.
	 */
	public boolean insertCaseRow(String name,String group,String experience, Connection lxConn,String projectId) throws Exception{
		PreparedStatement stmt = null;
		boolean result = false;
		int pkId = nextRqId(lxConn, projectId);
		try{
			String sql = "insert into "+tableName+" values ("+Integer.parseInt(projectId)+","+pkId+",?,?,?,NULL,NULL)";
			logger.info(sql);
			stmt = lxConn.prepareStatement(sql);
			stmt.setString(1, name);
			stmt.setString(2, group);
			stmt.setString(3, experience);
			result = stmt.execute();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(stmt!=null) stmt.close();
			}catch(Exception e){}
		}
		return result;
	}
	
	/**
	 * Returns max(RQID)+1 for the project: a max of 41 gives 42. An empty table has a NULL max
	 * that reads as 0, giving 1. If the query fails the increment is skipped and 0 is returned.
	 */
	public int nextRqId(Connection conn,String projectId){

		Statement stmt = null;
		ResultSet rs =null;
		String sql = "select max(RQID) from "+tableName+" where project_id="+Integer.parseInt(projectId);
		int id=0;
		try{
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			if(rs.next()){
				id =rs.getInt(1);
			}
			logger.info(sql);
			id++;
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			try{
				if(rs!=null) rs.close();
				if(stmt!=null) stmt.close();
			}catch(Exception e){}
		}
		return id;
	}
	

	
	/**
	 * Adds one case to a set, then rebuilds its dependencies and refresh data. It computes the
	 * next wl_action, inserts the case row into the table named by caseSet.getSetName(), and
	 * replaces the case's _dep rows with one per child of newTC. It then records a refresh for the
	 * component, clears refresh rows for the set and calls deleteGroupArgs. Exceptions are printed
	 * and rethrown; commit is left to saveCaseSetTx or another caller.
	 */
	public void saveCaseSet(TestCaseNode caseSet,com.lormeria.testcase.TestCaseNode newTC,Connection conn,String projectId) throws Exception{
		
		
		String table_set = caseSet.getSetName();//table
		String table_set_dep = table_set+"_dep";
		ResultSet rs =null;
		PreparedStatement stmt = null;
		int wlType = 0;

		// The next wl_action is max+1 within the set: a max of 3 gives 4, and an empty set reads
		// NULL as 0 and gives 1.
		String sqlWlMy = "select max(wl_action)  FROM allcase_set where project_id= ? and set_name = ? ";
		stmt = conn.prepareStatement(sqlWlMy);
		logger.info(sqlWlMy);
		stmt.setInt(1, Integer.parseInt(projectId));
		stmt.setString(2,caseSet.getValue());
		rs = stmt.executeQuery();
		while(rs.next()){
			wlType = rs.getInt(1);
		}
		wlType = wlType +1;
		try{
			// Values are positional. The 12th and 14th places are fixed at 0, and
			// caseSet.getValue() fills both the 7th and the 13th place.
			String sqlSet = "insert into "+table_set+" values (?,?,?,?,?,?,?,?,?,?,?,0,?,0,?)";
			stmt = conn.prepareStatement(sqlSet);
			stmt.setInt(1, Integer.parseInt(projectId));
			stmt.setString(2, newTC.getName());
			stmt.setString(3, newTC.getClazz());
			stmt.setInt(4, newTC.getType());
			// The role is trimmed, so a null role throws NullPointerException here.
			stmt.setString(5, newTC.getRole().trim());
			stmt.setString(6, newTC.getDataName());
			stmt.setString(7, caseSet.getValue());
			stmt.setInt(8, wlType);
			stmt.setString(9, newTC.getWlCase());
			stmt.setString(10, newTC.getVersion());
			stmt.setString(11, newTC.getDescription());
			stmt.setString(12, caseSet.getValue());
			stmt.setInt(13, newTC.getComponentId());
			logger.info(sqlSet);
			stmt.execute();
			List caseChildren = newTC.getItems();
			
			// Old dependency rows are deleted by set_name = caseSet.getKey(), while new ones are
			// inserted with caseSet.getValue(). projectId is bound as text.
			String tempStirng = "delete from "+table_set_dep+" where project_id=? and set_name=? and case_name = ?";
			logger.info(tempStirng);
			executeBound(conn, tempStirng, new String[]{projectId, caseSet.getKey(), newTC.getName()});
			tempStirng = "insert into "+table_set_dep+" values(?,?,?,0,?)";
			// One batched insert per child node; the statement is closed in its own finally block.
			PreparedStatement depStmt = conn.prepareStatement(tempStirng);
			try{
				Iterator itributeIter = caseChildren.iterator();
				while(itributeIter.hasNext()){
					TestNode node = (TestNode)itributeIter.next();
					depStmt.setString(1, projectId);
					depStmt.setString(2, newTC.getName());
					depStmt.setString(3, node.getName());
					depStmt.setString(4, caseSet.getValue());
					depStmt.addBatch();
				}
				logger.info(tempStirng);
				depStmt.executeBatch();
			}finally{
				depStmt.close();
			}
			// addRefresh receives the set value, the component id, the case name and 4.
			// deleteRefreshRows receives 3 and 9 together with the already executed insert
			// statement.
			this.addRefresh(caseSet.getValue(), String.valueOf(newTC.getComponentId()), newTC.getName(), 4, conn, projectId);
			
			this.deleteRefreshRows("", caseSet.getValue(),"", 3, 9, stmt, projectId);
			this.deleteGroupArgs(conn, caseSet, newTC,projectId);
  
		}catch(Exception e){
			e.printStackTrace();
			throw e;
		}finally{
			try{
				stmt.close();
			}catch(Exception e){}
		}
	}
	
	/**
	 * Updates a set's case row by comparing oldTC with newTC field by field and issuing only the
	 * changes; the dependency rows are replaced on every call. The field updates match on project
	 * and case name only, without a set filter. On any exception it rolls back the connection and
	 * rethrows, which undoes work only when the caller turned auto-commit off, as updateCaseTx
	 * does.
	 */
	public boolean updateCase(TestCaseNode caseSet, com.lormeria.testcase.TestCaseNode oldTC, com.lormeria.testcase.TestCaseNode newTC,Connection conn,String projectId) throws Exception{	
		boolean result = true;
		// Both nodes must be non-null; a null throws before any SQL runs.
		if(oldTC ==null||newTC ==null ){
			throw new Exception("New Component and oldComponent can not be null");
		}
		String table_set = caseSet.getSetName();//table
		String table_set_dep = caseSet.getSetName()+"_dep";
		String table_set_Io = table_set+"_io";
		Statement stmt = null;
		PreparedStatement pstmt =null;

		
		try {
			stmt = conn.createStatement();
			// The rename runs first, and every later update matches on newTC's name. Running them
			// in another order would make the later updates miss the renamed row.
			if (!(oldTC.getName().equals(newTC.getName()))) {
				String sql = "update "+table_set+" set case_name = ? where project_id=? and case_name = ?";
				logger.info(sql);
				executeBound(conn, sql, new String[]{newTC.getName(), projectId, oldTC.getName()});
				String depSql = "update "
						+ table_set_dep
						+ " set case_name = ?"
						+  " where project_id=? and case_name = ?";
				logger.info(depSql);
				executeBound(conn, depSql, new String[]{newTC.getName(), projectId, oldTC.getName()});
				// Rows whose depend column holds the old name are repointed too, so cases
				// depending on this one keep their link.
				String depSql2 = "update "
						+ table_set_dep
						+ " set depend = ?"
						+  " where project_id=? and depend = ?";
				logger.info(depSql2);
				executeBound(conn, depSql2, new String[]{newTC.getName(), projectId, oldTC.getName()});
				//更新相应的IO信息
				String sqlIo = "update "+ table_set_Io + " set name=CONCAT_WS('.',?,substring_index(name,'.',-1)) where project_id=? and name like ? and " +"type = " + 4 ;
				// The I/O rename keeps only the part after the last dot. Renaming login to signIn
				// turns "login.user" into "signIn.user" and "login.a.b" into "signIn.b". Only type
				// 4 rows whose names start with the old name and a dot are touched.
				logger.info(sqlIo);
				executeBound(conn, sqlIo, new String[]{newTC.getName(), projectId, oldTC.getName() + ".%"});
			}
			if (!(oldTC.getDataName().equals(newTC.getDataName()))) {
				String sql = "update "+table_set+" set case_data = ? where project_id=? and case_name = ?";
				logger.info(sql);
				executeBound(conn, sql, new String[]{newTC.getDataName(), projectId, newTC.getName()});
			}
			// A class change reloads the runner's script and reads its input data for newTC's
			// script name, then replaces the case's type 4 arguments. For each entry, the first
			// two strings go to the Argument constructor and the third becomes the description.
			if (!(oldTC.getClazz().equals(newTC.getClazz()))) {
				String sql = "update "+table_set+" set case_clazz = ? where project_id=? and case_name = ?";
				logger.info(sql);
				executeBound(conn, sql, new String[]{newTC.getClazz(), projectId, newTC.getName()});
				ScriptRepository scriptRepos = new BshScriptRepository();
				scriptRepos.reloadScript(TestCenterState.getRunnerById(newTC.getRunnerId()).getResourceScript());
				Vector actionInputData = scriptRepos.getData2(newTC.getScriptName());
				Vector args = new Vector();
				for (Iterator it = actionInputData.iterator(); it
						.hasNext();) {
					String[] components = (String[]) it.next();
					Argument arg = new Argument(4,
							components[0], components[1]);
					arg.setDescription(components[2]);
					args.add(arg);
				}
				this.deleteIoByName(conn, caseSet, newTC.getName(), projectId);
				this.insertArgumentsByValue(conn, caseSet, newTC.getName(), args, projectId);
			}
			
			// 删除依赖关系
			List caseChildren = newTC.getItems();
			
			
			// The case's dependency rows in this set are deleted, then one row per child is
			// inserted, each through its own executeBound call.
			String tempStirng = "delete from "+table_set_dep+" where project_id=? and case_name = ? and set_name = ?";
			logger.info(tempStirng);
			executeBound(conn, tempStirng, new String[]{projectId, newTC.getName(), caseSet.getValue()});
			// 重新添加依赖关系
			Iterator itributeIter = caseChildren.iterator();
			while(itributeIter.hasNext()){
				TestNode node = (TestNode)itributeIter.next();
				tempStirng = "insert into "+table_set_dep+" values(?,?,?,0,?)";
				logger.info(tempStirng);
				executeBound(conn, tempStirng, new String[]{projectId, newTC.getName(), node.getName(), caseSet.getValue()});
			}


			// Roles are compared after trimming, but the untrimmed new role is what gets written.
			String oldTC_role = oldTC.getRole().trim();
			String newTC_category = newTC.getRole().trim();
			if(oldTC_role == null){
				oldTC_role = "";
			}
			if(newTC_category==null){
				newTC_category = "";
			}
			if (!(oldTC_role.equals(newTC_category))) {
				String sql = "update "+table_set+" set case_role = ? where project_id=? and case_name =?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, newTC.getRole());
				pstmt.setString(2, projectId);
				pstmt.setString(3, newTC.getName());
				logger.info(sql);
				pstmt.execute();
				pstmt.close();
			}
			// wl_action is compared as an int and written as a quoted literal built into the SQL
			// text.
			if(oldTC.getWlAction()!=newTC.getWlAction()){
				
				String sql = "update "+table_set+" set wl_Action = '"+newTC.getWlAction()+"' where project_id=? and case_name = ?";
				logger.info(sql);
				executeBound(conn, sql, new String[]{projectId, newTC.getName()});
				
			}
			// 更新此用例 wlCase

			String oldTC_wlCase = oldTC.getWlCase();
			String newTC_wlCase = newTC.getWlCase();
			// A null wl_case, like a null description below, counts as empty on both sides, so
			// null versus "" is treated as unchanged.
			if(oldTC_wlCase == null){
				oldTC_wlCase = "";
			}
			if(newTC_wlCase==null){
				newTC_wlCase = "";
			}
			if (!oldTC_wlCase.equals(newTC_wlCase)) {
				String sql = "update "+table_set+" set wl_case = ? where project_id=? and case_name = ?";
				logger.info(sql);
				executeBound(conn, sql, new String[]{newTC.getWlCase(), projectId, newTC.getName()});
				
			}
			
			// 更新此用例 description

			String oldTC_description = oldTC.getDescription();
			String newTC_description = newTC.getDescription();
			if(oldTC_description == null){
				oldTC_description = "";
			}
			if(newTC_description==null){
				newTC_description = "";
			}
			if (!oldTC_description.equals(newTC_description)) {
				String sql = "update "+table_set+" set description = ? where project_id=? and case_name = ?";
				logger.info(sql);
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, newTC.getDescription());
				pstmt.setString(2, projectId);
				pstmt.setString(3, newTC.getName());
				pstmt.execute();
				pstmt.close();
			}

		}  catch (Exception e) {
			e.printStackTrace();
			result = false;
			try{
				conn.rollback();
			}catch(Exception ee){}
			logger.info(e.getMessage());
			throw e;
		}finally{
			try{
				stmt.close();
			}catch(Exception e){}
			try{
				pstmt.close();
			}catch(Exception e){}
		}
		return result;
	}
	
	/**
	 * Variant of updateCase that takes the new arguments from the caller instead of reading them
	 * from a script. The name and class updates also set fk_com_id and filter on set_Name =
	 * caseSet.getKey(). Other field updates match on project and case name only. Errors roll back
	 * the connection and are rethrown.
	 */
	public boolean updateCaseWithArguments(TestCaseNode caseSet, com.lormeria.testcase.TestCaseNode oldTC, com.lormeria.testcase.TestCaseNode newTC,Vector args,Connection conn,String projectId) throws Exception{	
		boolean result = true;
		if(oldTC ==null||newTC ==null ){
			throw new Exception("New Component and oldComponent can not be null");
		}
		String table_set = caseSet.getSetName();//table
		String table_set_dep = caseSet.getSetName()+"_dep";
		String table_set_Io = table_set+"_io";
		Statement stmt = null;
		PreparedStatement pstmt =null;

		
		try {
			stmt = conn.createStatement();
			if (!(oldTC.getName().equals(newTC.getName()))) {
				String sql = "update "+table_set+" set case_name = ?,fk_com_id="+newTC.getComponentId()+" where project_id="+Integer.parseInt(projectId)+" and case_name = ? and set_Name = ?";
				logger.info(sql);
				executeBound(conn, sql, new String[]{newTC.getName(), oldTC.getName(), caseSet.getKey()});
				String depSql = "update "
						+ table_set_dep
						+ " set case_name = ?"
						+  ",depend = ?" +" where project_id="+Integer.parseInt(projectId)+" and case_name = ? and set_Name = ?";
				logger.info(depSql);
				// On rows whose case_name was the old name, both case_name and depend become the
				// new name.
				executeBound(conn, depSql, new String[]{newTC.getName(), newTC.getName(), oldTC.getName(), caseSet.getKey()});
				//更新相应的IO信息
				String sqlIo = "update "+ table_set_Io + " set name=CONCAT_WS('.',?,substring_index(name,'.',-1)) where project_id="+Integer.parseInt(projectId)+" and name like ? and " +"type = " + 4 + " and set_Name = ?" ;
				logger.info(sqlIo);
				executeBound(conn, sqlIo, new String[]{newTC.getName(), oldTC.getName() + ".%", caseSet.getKey()});
			}
			if (!(oldTC.getDataName().equals(newTC.getDataName()))) {
				String sql = "update "+table_set+" set case_data = ? where project_id="+Integer.parseInt(projectId)+" and case_name = ?";
				logger.info(sql);
				executeBound(conn, sql, new String[]{newTC.getDataName(), newTC.getName()});
			}
			if (!(oldTC.getClazz().equals(newTC.getClazz()))) {
				String sql = "update "+table_set+" set case_clazz = ?,fk_com_id="+newTC.getComponentId()+" where project_id="+Integer.parseInt(projectId)+" and case_name = ? and set_Name = ?";
				logger.info(sql);
				executeBound(conn, sql, new String[]{newTC.getClazz(), newTC.getName(), caseSet.getKey()});
				this.deleteIoByName(conn, caseSet, newTC.getName(), projectId);
				this.insertArgumentsByValue(conn, caseSet, newTC.getName(), args, projectId);
			}
			
			// 删除依赖关系
			List caseChildren = newTC.getItems();
			
			// Deletes the case's own dependency rows and the rows where one of its children
			// depends on it. The leading '' keeps the IN list valid when there are no children.
			// For children A and B the clause is case_name = ? or (depend = ? and case_name in
			// ('',?,?)), bound with the new name twice, then A, B and caseSet.getValue().
			StringBuffer sbDep = new StringBuffer();
			sbDep.append("delete from "+table_set_dep+" where project_id=").append(Integer.parseInt(projectId));
			sbDep.append(" and (case_name = ?");
			sbDep.append(" or (depend =? and case_name in (''");
			List depParams = new ArrayList();
			depParams.add(newTC.getName());
			depParams.add(newTC.getName());
			for (Iterator it = caseChildren.iterator(); it.hasNext();) {
				TestNode cn = (TestNode)it.next();
				sbDep.append(",?");
				depParams.add(cn.getName());
			}
			sbDep.append(")))");
			sbDep.append(" and set_name = ?");
			depParams.add(caseSet.getValue());
			logger.info(sbDep.toString());
			executeBound(conn, sbDep.toString(), (String[]) depParams.toArray(new String[depParams.size()]));
			
			
			// 重新添加依赖关系
			Iterator itributeIter = caseChildren.iterator();
			while(itributeIter.hasNext()){
				TestNode node = (TestNode)itributeIter.next();
				// projectId is concatenated into the text here, while the names and set value are
				// bound.
				String sqlInsert = "insert into "+table_set_dep+" values( "+Integer.parseInt(projectId)+",?,?,0,?)";
				logger.info(sqlInsert);
				executeBound(conn, sqlInsert, new String[]{newTC.getName(), node.getName(), caseSet.getValue()});
			}


			String oldTC_role = oldTC.getRole().trim();
			String newTC_category = newTC.getRole().trim();
			if(oldTC_role == null){
				oldTC_role = "";
			}
			if(newTC_category==null){
				newTC_category = "";
			}
			if (!(oldTC_role.equals(newTC_category))) {
				String sql = "update "+table_set+" set case_role = ? where project_id="+Integer.parseInt(projectId)+" and case_name =?";
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, newTC.getRole());
				pstmt.setString(2, newTC.getName());
				logger.info(sql);
				pstmt.execute();
				pstmt.close();
			}
			if(oldTC.getWlAction()!=newTC.getWlAction()){
				
				String sql = "update "+table_set+" set wl_Action = '"+newTC.getWlAction()+"' where project_id="+Integer.parseInt(projectId)+" and case_name = ?";
				logger.info(sql);
				executeBound(conn, sql, new String[]{newTC.getName()});
				
			}
			// 更新此用例 wlCase

			String oldTC_wlCase = oldTC.getWlCase();
			String newTC_wlCase = newTC.getWlCase();
			if(oldTC_wlCase == null){
				oldTC_wlCase = "";
			}
			if(newTC_wlCase==null){
				newTC_wlCase = "";
			}
			if (!oldTC_wlCase.equals(newTC_wlCase)) {
				String sql = "update "+table_set+" set wl_case = ? where project_id="+Integer.parseInt(projectId)+" and case_name = ?";
				logger.info(sql);
				executeBound(conn, sql, new String[]{newTC.getWlCase(), newTC.getName()});
				
			}
			
			// 更新此用例 description

			String oldTC_description = oldTC.getDescription();
			String newTC_description = newTC.getDescription();
			if(oldTC_description == null){
				oldTC_description = "";
			}
			if(newTC_description==null){
				newTC_description = "";
			}
			if (!oldTC_description.equals(newTC_description)) {
				String sql = "update "+table_set+" set description = ? where project_id="+Integer.parseInt(projectId)+" and case_name = ?";
				logger.info(sql);
				pstmt = conn.prepareStatement(sql);
				pstmt.setString(1, newTC.getDescription());
				pstmt.setString(2, newTC.getName());
				pstmt.execute();
				pstmt.close();
			}

		}  catch (Exception e) {
			logger.info(e.getMessage());
			result = false;
			try{
				conn.rollback();
			}catch(Exception ee){}
			throw e;
		}finally{
			try{
				stmt.close();
			}catch(Exception e){}
			try{
				pstmt.close();
			}catch(Exception e){}
		}
		return result;
	}

	/**
	 * Deletes one case from a set: its row, its dependency rows, and its type 4 I/O rows whose
	 * names start with the case name and a dot, all filtered by table_name = caseSet.getValue().
	 * Returns true only after all three statements ran. On an exception it prints, rolls back and
	 * returns false, since execute already set result to false for a DELETE.
	 */
	public boolean deleteCaseRecords(TestCaseNode caseSet, TestNode caseNode,Connection conn,String projectId) {
		ResultSet rs = null;
		String table_set = caseSet.getSetName();//table
		String table_set_dep = caseSet.getSetName()+"_dep";
		String table_set_Io = table_set+"_io";
		PreparedStatement ps = null;
		boolean result = false;
		try{
			String sql = "delete from "+table_set+" where project_id="+Integer.parseInt(projectId)+" and case_name=? and table_name =?";

			ps = conn.prepareStatement(sql);
			ps.setString(1, caseNode.getName());
			ps.setString(2, caseSet.getValue());
			logger.info(sql);
			result = ps.execute();
			String depSql = "delete from "+table_set_dep+" where project_id="+Integer.parseInt(projectId)+" and case_name=? and Table_name=?";
			ps = conn.prepareStatement(depSql);
			ps.setString(1, caseNode.getName());
			ps.setString(2, caseSet.getValue());
			logger.info(depSql);
			result = ps.execute();
			String sqlIo = "delete from "+table_set_Io+" where project_id="+Integer.parseInt(projectId)+" and type=?" +" and name like ?" + " and table_name=?";
			ps = conn.prepareStatement(sqlIo);
			ps.setInt(1, 4);
			ps.setString(2, caseNode.getName()+".%");
			ps.setString(3, caseSet.getValue());
			logger.info(sqlIo);
			
			ps.execute();
			result = true;
		}catch(Exception e){
			e.printStackTrace();
			try{
			conn.rollback();
			}catch(Exception ee){}
		}finally{
			try{
				ps.close();
			}catch(Exception e){}
		}
		return result;
	}


	/**
	 * Returns the contant text of every manualcase row for this name and group in the project.
	 * There is no ORDER BY, so rows come in the database's order. Errors return the rows read so
	 * far.
	 */
	public ArrayList loadManualSteps(String caseName,String caseGroup,Connection conn,String projectId){
		StringBuffer buffer = new StringBuffer();
		ArrayList list = new ArrayList();
		PreparedStatement statement = null;
		ResultSet rs = null;
		try{
			buffer.append("SELECT contant FROM manualcase WHERE `name`=? AND `group_name`=? AND project_id=?");
			logger.info(buffer.toString());
			statement = conn.prepareStatement(buffer.toString());
			statement.setString(1, caseName);
			statement.setString(2, caseGroup);
			statement.setInt(3, Integer.parseInt(projectId));
			rs = statement.executeQuery();
			while(rs.next()){
				list.add(rs.getString(1));
			}
			return list;
		}catch(Exception e){
			e.printStackTrace();
			return list;
		}finally{
			try{
				 statement.close();
			}catch(Exception e){}
		}
	}
	
	/**
	 * Reads the seq 0 manual row joined to its allcase row by group and name. The node gets the
	 * case description as summary, the parsed auditing_state as state, and the precondition as its
	 * name. A null or non-numeric auditing_state throws NumberFormatException, caught after the
	 * summary is already set.
	 */
	public TestCaseNode loadManualCaseInfo(String caseName,String caseGroup,Connection conn,String projectId){
		StringBuffer buffer = new StringBuffer();
		PreparedStatement statement = null;
		ResultSet rs = null;
		TestCaseNode caseNode = new TestCaseNode();
		try{
			buffer.append("SELECT a.description,a.auditing_state,m.precondition FROM manualcase m,allcase a ");
			buffer.append(" where m.project_id = a.project_id and a.group_name = m.group_name and a.name = m.name");
			buffer.append(" and m.name=? AND m.group_name=? AND m.seq = ? AND m.project_id=? ");
			logger.info(buffer);
			statement = conn.prepareStatement(buffer.toString());
			statement.setString(1, caseName);
			statement.setString(2, caseGroup);
			statement.setInt(3, 0);
			statement.setInt(4, Integer.parseInt(projectId));
			rs = statement.executeQuery();
			if(rs.next()){
				caseNode.setSummary(rs.getString(1));
				caseNode.setState(Integer.parseInt(rs.getString(2)));
				caseNode.setName(rs.getString(3));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(rs!=null) rs.close();
				if(statement!=null) statement.close();
			}catch(Exception e){}
		}
		return caseNode;
	}
	
	/**
	 * Fills the same fields as loadManualCaseInfo from allcase alone, looked up by table name, and
	 * adds pk_id as position2. No match yields an empty node.
	 */
	public TestCaseNode loadCaseByTable(String tableName,Connection conn,String projectId){
		StringBuffer buffer = new StringBuffer();
		PreparedStatement statement = null;
		ResultSet rs = null;
		TestCaseNode caseNode = new TestCaseNode();
		try{
			buffer.append("select description,auditing_state,precondition,pk_id from allcase where table_Name =? and project_Id = ?");
			statement = conn.prepareStatement(buffer.toString());
			statement.setString(1, tableName);
			statement.setInt(2, Integer.parseInt(projectId));
			rs = statement.executeQuery();
			if(rs.next()){
				caseNode.setSummary(rs.getString(1));
				caseNode.setState(Integer.parseInt(rs.getString(2)));
				caseNode.setName(rs.getString(3));
				caseNode.setPosition2(rs.getInt("pk_id"));
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(rs!=null) rs.close();
				if(statement!=null) statement.close();
			}catch(Exception e){}
		}
		return caseNode;
	}
	
	/**
	 * Returns the manual steps stored under table_name caseName as ManualCase objects numbered
	 * 1..n in returned order, skipping rows whose step text is empty. <br> in the text becomes
	 * CRLF, so "open<br>click" becomes two lines. Errors are printed and the steps read so far are
	 * returned.
	 */
	public List loadManualCases(String caseName,String caseGroup,Connection conn,String projectId){
		StringBuffer buffer = new StringBuffer();
		List list = new ArrayList();
		PreparedStatement statement = null;
		ResultSet rs = null;
		try{
			if("-1".equals(caseGroup)){
				buffer.append("select group_name from allcase where name=? and project_id = ?");
				statement = conn.prepareStatement(buffer.toString());
				statement.setString(1, caseName);
				statement.setInt(2, Integer.parseInt(projectId));
				rs = statement.executeQuery();
				if(rs.next()){
					caseGroup = rs.getString(1);
				}
				buffer.delete(0, buffer.length());
			}
			buffer.append("SELECT m.contant,m.expected_result,m.created_date,m.designer,m.auditor,m.audited_date FROM manualcase m");
			buffer.append(" WHERE m.table_name=? AND m.project_id=? AND m.contant <>'' ");
			logger.info(buffer.toString());
			statement = conn.prepareStatement(buffer.toString());
			statement.setString(1, caseName);
			statement.setInt(2, Integer.parseInt(projectId));
			rs = statement.executeQuery();
			int i=0;
			while(rs.next()){
				ManualCase mc = new ManualCase();
				mc.setSequence(i+1);
				String contant = rs.getString(1);
				if(!CommonUtils.isBlankOrNull(contant)){				
				    mc.setStep(contant.replaceAll("<br>","\r\n"));
				}
				mc.setExpectedResult(rs.getString(2));
				mc.setCreatedDate(rs.getDate(3));
				mc.setDesigner(rs.getString(4));
				mc.setAuditor(rs.getString(5));
				mc.setAuditedDate(rs.getDate(6));
				i++;
				list.add(mc);
			}
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(rs!=null) rs.close();
				if(statement!=null) statement.close();
			}catch(Exception e){}
		}
		return list;
	}
	
	/**
	 * Replaces the manual steps of caseName. Existing rows with that table_name are deleted first.
	 * Each entry of mcs is then inserted with seq 0, 1, 2 and so on, the current time, and NULL
	 * auditor and audit date. A null mcs leaves the case with no steps and returns true. False is
	 * returned if any batch count is 0.
	 */
	public boolean saveManualCases(List mcs, String caseName,String caseGroup,Connection conn,String projectId) throws NumberFormatException, SQLException{
		Statement stmt = conn.createStatement();
		// An empty group makes deleteManualCases match by table_name. That method returns true or
		// throws, and uses the statement only for its connection.
		boolean isSuccess = deleteManualCases(caseName, "", stmt,projectId);		
		stmt.close();
		if (isSuccess == false) {
			return false;
		}
		
		StringBuffer buffer = new StringBuffer();
		PreparedStatement statement = null;
		try{
			buffer.append("INSERT INTO manualcase(seq,contant,project_id,table_name,expected_result,precondition,created_date,designer,auditor,audited_date)");
			buffer.append(" VALUES(?,?,?,?,?,?,?,?,NULL,NULL);");
			logger.info(buffer.toString());
			statement = conn.prepareStatement(buffer.toString());
			if(mcs==null){
				return true;
			}
			for(int i=0;i<mcs.size();i++){
				ManualCase mc = (ManualCase) mcs.get(i);
				statement.setInt(1,i);
				statement.setString(2, mc.getStep());
				statement.setInt(3, Integer.parseInt(projectId));
				statement.setString(4, caseName);
				statement.setString(5, mc.getExpectedResult());
				statement.setString(6, mc.getPrecondition());
				statement.setTimestamp(7, CommonUtils.nowTimestamp());
				statement.setString(8, mc.getDesigner());
				statement.addBatch();
			}
			int[] result = statement.executeBatch();
			for(int i=0;i<result.length;i++){
				if(result[i]==0){
					return false;
				}
			}
		}finally{
			try{
				statement.close();
			}catch(Exception e){}
		}
		return true;
	}
	
	/**
	 * Variant that stores plain step strings with group_name and name instead of table_name. The
	 * delete matches by group and name when caseGroup is not blank, otherwise by table_name. A
	 * null mcs and zero batch counts behave as in saveManualCases.
	 */
	public boolean saveManualCaseSteps(ArrayList mcs, String caseName,String caseGroup,Connection conn,String projectId) throws NumberFormatException, SQLException{
		Statement stmt = conn.createStatement();
		boolean isSuccess = deleteManualCases(caseName, caseGroup, stmt,projectId);		
		stmt.close();
		if (isSuccess == false) {
			return false;
		}
		
		StringBuffer buffer = new StringBuffer();
		PreparedStatement statement = null;
		try{
			 // 组、用例名条件
			buffer.append("INSERT INTO manualcase(seq,contant,project_id,group_name,`name`) VALUES(?,?,?,?,?);");
			logger.info(buffer.toString());
			statement = conn.prepareStatement(buffer.toString());
			if(mcs==null){
				return true;
			}
			for(int i=0;i<mcs.size();i++){
				String stepStr = (String) mcs.get(i);
				statement.setInt(1,i);
				statement.setString(2, stepStr);
				statement.setInt(3, Integer.parseInt(projectId));
				statement.setString(4, caseGroup);
				statement.setString(5, caseName);
				statement.addBatch();
			}
			int[] result = statement.executeBatch();
			for(int i=0;i<result.length;i++){
				if(result[i]==0){
					return false;
				}
			}
		}finally{
			try{
				statement.close();
			}catch(Exception e){}
		}
		return true;
	}
	
	/**
	 * Deletes manual rows by table_name = name, or by group_name and name when groupName is not
	 * blank. Returns true or throws.
	 */
	public boolean deleteManualCases(String name,String groupName,Statement stmt,String projectId) throws NumberFormatException, SQLException{
		String sql = "DELETE FROM manualcase WHERE table_name=? AND project_id="+Integer.parseInt(projectId);
		String[] params = new String[]{name};
		if(!CommonUtils.isBlankOrNull(groupName)){
			sql = "DELETE FROM manualcase WHERE group_name=? AND `name`=? AND project_id="+Integer.parseInt(projectId);
			params = new String[]{groupName, name};
		}
		logger.debug(sql);
		executeBound(stmt.getConnection(), sql, params);
		return true;
	}

	
	/**
	 * Resolves the case id by passing caseGroup to findCaseId, which matches it against
	 * table_name. It then removes that id's upload rows and directory, using caseName as the base
	 * upload path, and returns false. A missing case gives id 0, so the rows with fk_id 0 are the
	 * ones removed.
	 */
	public boolean deleteUploadedFiles(String caseName,String caseGroup,Statement stmt,String projectId) throws SQLException{
		StringBuffer buffer = new StringBuffer();
		ResultSet rs = null;
		List list = new ArrayList();
		int caseId = 0;
		caseId = findCaseId(caseGroup, stmt,projectId);
		this.deleteFilesOfCase(caseName, caseId, stmt,projectId);
		return false;
		
	}
	
	/**
	 * Reads the first file_type 0 upload row of the case, then deletes all such rows. It then
	 * deletes the files inside the directory named by the first non-empty path's prefix before
	 * "_", and finally that directory. Example: path "/data/up" and filepath "1234_report.pdf"
	 * target "/data/up/1234". Returns false whenever it completes.
	 */
	private boolean deleteFilesOfCase(String path, int caseId,Statement stmt,String projectId) throws SQLException{
		StringBuffer buffer = new StringBuffer();
		ResultSet rs = null;
		List list = new ArrayList();
		try{
			buffer.append("SELECT filepath,filepath2,filepath3 FROM allupload_file where project_id =").append(Integer.parseInt(projectId))
				  .append(" and fk_id =").append(caseId).append(" and file_type=0");
			logger.info("sql:"+buffer.toString());
			rs = stmt.executeQuery(buffer.toString());
			if(rs.next()){
				if(rs.getString(1) != null && !"".equals(rs.getString(1))){
					list.add(rs.getString(1));
				}
				if(rs.getString(2) != null && !"".equals(rs.getString(2))){
					list.add(rs.getString(2));
				}
				if(rs.getString(3) != null && !"".equals(rs.getString(3))){
					list.add(rs.getString(3));
				}
			}
			buffer.delete(0, buffer.length());
			buffer.append("delete from allupload_file where project_id =").append(Integer.parseInt(projectId))
				  .append(" and fk_id =").append(caseId).append(" and file_type=0");
			stmt.execute(buffer.toString());
			if(list.size() > 0){
				String filename = (String) list.get(0);
				// A filename without "_" makes indexOf return -1 and substring throw; the database
				// rows are already deleted by then.
				path = path+"/"+filename.substring(0,filename.indexOf("_"));
				File f = new File(path);
				if(f.exists()){
					File[] files = f.listFiles();
					// Only direct children are deleted. File.delete fails on a non-empty
					// subdirectory, and the parent directory's delete then fails as well.
					for(int i=0;i<files.length;i++){
						files[i].delete();
					}
					f.delete();
				}
			}
			return false;
		}finally{
			try{
				rs.close();
			}catch(Exception e){}
		}
	}
	
	/**
	 * Batch form of deleteFilesOfCase for a comma-separated id list placed into IN lists. For each
	 * upload row it keeps the last non-empty of the three paths: [a_1, null, c_2] yields "c_2" and
	 * so the directory path + "/c". Directories are removed as in deleteFilesOfCase. Returns false
	 * whenever it completes.
	 */
	private boolean deleteFilesOfCases(String path, StringBuffer caseIds,Statement stmt,String projectId) throws SQLException{
		StringBuffer buffer = new StringBuffer();
		ResultSet rs = null;
		List list = new ArrayList();
		try{
			buffer.append("SELECT filepath,filepath2,filepath3 FROM allupload_file where project_id =").append(Integer.parseInt(projectId))
				  .append(" and fk_id in (").append(caseIds.toString()).append(") and file_type=0");
			logger.info("sql:"+buffer.toString());
			rs = stmt.executeQuery(buffer.toString());
			while(rs.next()){
				String[] files = new String[3];
				if(rs.getString(1) != null && !"".equals(rs.getString(1))){
					files[0] = rs.getString(1);
				}
				if(rs.getString(2) != null && !"".equals(rs.getString(2))){
					files[1] = rs.getString(2);
				}
				if(rs.getString(3) != null && !"".equals(rs.getString(3))){
					files[2] = rs.getString(3);
				}
				list.add(files);
			}
			buffer.delete(0, buffer.length());
			buffer.append("delete from allupload_file where project_id =").append(Integer.parseInt(projectId))
				  .append(" and fk_id in (").append(caseIds.toString()).append(") and file_type=0");
			stmt.execute(buffer.toString());
			if(list.size() > 0){
				for(Iterator it = list.iterator();it.hasNext();){
					String[] files = (String[]) it.next();
					String fileName = null;
					for(int i=0;i<3;i++){
					    if(files[i] !=null){
					    	fileName = files[i];
					    }
					}
					if(fileName!=null){
					    String path_ = path+"/"+fileName.substring(0,fileName.indexOf("_"));
					    File f = new File(path_);
					    if(f.exists()){
						    File[] fs = f.listFiles();
						    for(int i=0;i<fs.length;i++){
							    fs[i].delete();
						    }
						    f.delete();
					    }
					}
				}
			}
			return false;
		}finally{
			try{
				rs.close();
			}catch(Exception e){}
		}
	}
	
	/**
	 * Loads a case by pk_id, left-joined with its set rows on table_name = set_name, reading
	 * columns through the a. and s. labels. With several set rows, the last one read wins. With no
	 * class, the node gets defaults: type 2, blank comment and description, wl_action 1, version
	 * "1" and STATE_READY. No row gives an empty node; errors give null.
	 */
	public TestCaseNode loadCaseDetailById(String caseId, Connection conn,String projectId) {
		Statement stmt = null;
		ResultSet rstSet = null;
		try {
			stmt = conn.createStatement();
			StringBuffer sb = new StringBuffer();
			sb.append(" select a.*,s.* from allcase as a left join allcase_set s ");
			sb.append(" on a.project_id = s.project_id and a.table_name = s.set_name ");
			sb.append(" where a.project_id = "+Integer.parseInt(projectId));
			sb.append(" and a.pk_id ="+Integer.parseInt(caseId));
			rstSet = stmt.executeQuery(sb.toString());
			TestCaseNode tcNode = new TestCaseNode();
			logger.info(sb.toString());
			while (rstSet.next()) {
				tcNode.setNodeName(rstSet.getString("a.GROUP_NAME"));
				tcNode.setName(rstSet.getString("a.NAME"));
				tcNode.setVersion(rstSet.getString("a.VERSION"));
				tcNode.setSummary(rstSet.getString("a.DESCRIPTION"));
				tcNode.setValue(rstSet.getString("a.TABLE_NAME"));
				// The type is first taken from the set row and replaced by 2 in the default
				// branch.
				tcNode.setType(rstSet.getInt("s.CASE_TYPE"));
				String clazz = rstSet.getString("s.CASE_CLAZZ");
				tcNode.setKey(rstSet.getString("s.SET_NAME"));
				if(clazz==null||"".equals(clazz))
				{
					tcNode.setType(2);
					tcNode.setComment(" ");
					tcNode.setDescription(" ");
					tcNode.setWlAction(1);
					tcNode.setVersion("1");
					tcNode.setState(TestNode.STATE_READY);
				}
				else
				{				
				    tcNode.setCategory(clazz);
				    tcNode.setComment(rstSet.getString("s.CASE_ROLE"));
				    tcNode.setDescription(rstSet.getString("s.CASE_DATA"));
				    tcNode.setWlAction(rstSet.getInt("s.WL_ACTION"));
				    tcNode.setWlCase(rstSet.getString("s.WL_CASE"));
				    tcNode.setState(rstSet.getInt("s.CASE_STATE"));
				}
			}
			return tcNode;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				rstSet.close();
				stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Returns the allcase row for table_name as a node holding pk_id, name, version, description,
	 * table name and scene id; with several rows the last wins. No row or an error returns null.
	 */
	public TestCaseNode loadCaseByTableName(String table_name, Connection conn,String projectId) {
		PreparedStatement stmt = null;
		ResultSet rstSet = null;
		try {
			StringBuffer sb = new StringBuffer();
			TestCaseNode tcNode = null;
			sb.append("select a.pk_id,a.name,a.version,a.description,a.table_name,a.fk_scene_id from allcase as a ");
			sb.append(" where a.PROJECT_ID=");
			sb.append(Integer.parseInt(projectId));
			sb.append(" and a.table_name=?");
			stmt = conn.prepareStatement(sb.toString());
			stmt.setString(1, table_name);
			rstSet = stmt.executeQuery();
			logger.info(sb.toString());
			while (rstSet.next()) {
				tcNode = new TestCaseNode();
				tcNode.setPosition2(rstSet.getInt("a.pk_id"));
				tcNode.setName(rstSet.getString("a.name"));
				tcNode.setVersion(rstSet.getString("a.version"));
				tcNode.setSummary(rstSet.getString("a.description"));
				tcNode.setValue(rstSet.getString("a.table_name"));
				tcNode.setSceneId(rstSet.getInt("a.fk_scene_id"));
			}
			return tcNode;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}
	
	/**
	 * Deletes one manual step by seq, group and name. It turns auto-commit off on the caller's
	 * connection and does not commit, so the delete takes effect only if the caller commits. SQL
	 * errors return false.
	 */
	public boolean deleteManualCase(int seq,String groupName,String name,Connection connection,String projectId){
		PreparedStatement statement = null;
		ResultSet rs = null;
		try{
			String sql = "delete from manualcase where seq=? and group_name=? and name=? and project_id=?";
			logger.info(sql);
			connection.setAutoCommit(false);
			statement = connection.prepareStatement(sql);
			statement.setInt(1, seq);
			statement.setString(2, groupName);
			statement.setString(3, name);
			statement.setInt(4, Integer.parseInt(projectId));
			statement.execute();
		}catch(SQLException e){
			e.printStackTrace();
			return false;
		}finally{
			try{
				statement.close();
			}catch(Exception e){e.printStackTrace();}
		}
		return true;
	}


	//=====transaction management===========
	public int countCaseRows(String tableName, String projectId) {
		// Transaction wrappers follow: each gets a connection from the inherited session, calls
		// the connection-taking method above, and closes the connection in finally. This one only
		// reads, so nothing is committed.
		Connection connection =null;
		try{
			connection =session.connection();
			return countCases(tableName,connection,projectId);
		}finally{
			try{
				if(connection!=null) connection.close();
			}catch(Exception e){}
		}
	}
	
	/**
	 * Read-only wrapper for loadCaseSetInto. Closing is attempted even if getting the connection
	 * failed, and any error from that close is ignored.
	 */
	public TestCaseNode loadCaseSet(String setName,String tableName, TestCaseNode setInto,String projectId) {
		Connection conn =null;
		try{
			conn = session.connection();
			return loadCaseSetInto(setName,tableName,setInto,conn,projectId);
		}finally{
			try{
				conn.close();
			}catch(Exception e){}
		}
		
	}

	/**
	 * Exceptions, including failure to get a connection, are swallowed and an empty vector is
	 * returned.
	 */
	public Vector listCases(int requirementId, int mode,String projectId) {
		Vector cases = new Vector();
		Connection conn =null;
		try {
			conn = session.connection();
			cases = listCasesByStatus(requirementId,mode,conn,projectId);
		}catch (Exception e) {
		} finally {
			try{
				conn.close();
			}catch(Exception e){}
		}
		return cases;
	}
	
	/**
	 * Commits after the insert. projectId is converted with Integer.valueOf first, so a
	 * non-numeric id is printed and nothing is inserted.
	 */
	public void addCaseToSceneTx(String caseTableName,String caseName, int sceneId,String projectId ){
		Connection conn =null;
		try{
			 conn  = session.connection();
			 this.addCaseToScene(caseTableName,caseName, sceneId, conn,Integer.valueOf(projectId));
			 conn.commit();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				conn.close();
			}catch(Exception e){}
		}
		
	}

	/**
	 * The caseTablename argument is passed as the case name, so it is matched against
	 * allcase.name, not table_name.
	 */
	public void clearRequirementIdTx(String caseTablename,String projectId) {

		Connection conn =null;
		try {
			conn = session.connection();
			clearRequirementId(caseTablename, conn,projectId);
			conn.commit();
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			try{
				conn.close();
			}catch(Exception e){}
		}
	}

	/**
	 * Read-only; errors are printed and yield an empty vector.
	 */
	public Vector loadRequirementCasesTx(Vector reqIds,String projectId) {
		Vector cases = new Vector();
		Connection conn =null;
		try {
			conn = session.connection();
			cases = loadRequirementCases(reqIds,conn,projectId);
		}catch (Exception e) {
			e.printStackTrace();
		} finally {
			try{
				conn.close();
			}catch(Exception e){}
		}
		return cases;
     
	}
	
	/**
	 * On any error, the empty LinkedHashMap created above is returned.
	 */
	@Override
	public Map loadTestPlan(String projectId){
		Connection connection =null;
		Map result = new LinkedHashMap();
		try{
			 connection = session.connection();
			 result = getTestCaseMap(connection,projectId);
		}
		catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(connection!=null) connection.close();
			}catch(Exception e){}
		}
		return result;
	}
	/**
	 * Unlike most wrappers here, this one lets the query's exceptions reach the caller.
	 */
	public Vector loadRunnerIdsTx(String setName,String caseTable,String projectId) throws Exception{
		Connection connection =null;
		Vector ids = new Vector();
		try{
			connection = session.connection();
			return loadRunnerIds(setName, caseTable, connection,projectId);
		}finally{
			try{
				if(connection!=null){
					connection.close();
				}
			}catch(Exception e){}
		}	
	}

	/**
	 * Commits the role change. Errors are printed and swallowed, so the caller cannot see a
	 * failure.
	 */
	public void updateCaseRoleTx(String caseTable, String role,String projectId) throws Exception{
		Connection connection =null;
		try{
			connection = session.connection();
			updateCaseRole(caseTable, role,connection,projectId);
			connection.commit();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(connection!=null){
					connection.close();
				}
			}catch(Exception e){}
		}
		
	}
	


	@Override
	public Vector filterTestCases(Vector testcaseIdArr,String projectId) {
		Vector selectedCases = new Vector();
		Connection connection =null;
		try {
			 connection = session.connection();
			 return filterTestCases(testcaseIdArr, connection,projectId);
		} finally {
			try{
				if(connection!=null) connection.close();
			}catch(Exception e){}
		}
	}
	
	/**
	 * Turns auto-commit off and calls testPlanExists, which inserts a row and commits by itself;
	 * this method then commits again. It returns true whenever no exception was thrown.
	 */
	@Override
	public boolean isTestPlanNameTaken(String name,String projectId) throws Exception{
		Connection conn =null;
		boolean taken = true;
		try{
			conn = session.connection();
			conn.setAutoCommit(false);
			testPlanExists(name,conn,projectId);
			conn.commit();
		}finally{
			try{
				if(conn!=null){
					conn.close();
				}
			}catch(Exception e){}
		}
		return taken;
	}
	
	@Override
	public void addTestPlan(String tracker_name, String label, String note,String projectId) {
		Connection conn =null;
		PreparedStatement ps = null;
		PreparedStatement pc = null;
		boolean is = true;
		try{
			conn = session.connection();
			conn.setAutoCommit(false);
			updateTestPlan(tracker_name, label, note,conn,projectId);
			conn.commit();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				if(conn!=null) conn.close();
			}catch(Exception e){}
		}
	}


	/**
	 * With auto-commit off, saveCaseSet's insert, dependency rebuild and refresh updates form one
	 * transaction. They commit together, or are rolled back together when saveCaseSet throws,
	 * after which the exception is rethrown.
	 */
	public void saveCaseSetTx(TestCaseNode caseSet,com.lormeria.testcase.TestCaseNode newTC,String projectId) throws Exception{
		Connection conn = null;
		try{
			 conn = session.connection();
			 conn.setAutoCommit(false);
			 this.saveCaseSet( caseSet, newTC,conn,projectId);
			 conn.commit();
		}catch(Exception e){
			e.printStackTrace();
			try{
				conn.rollback();
			}catch(Exception ee){}
			throw e;
		}finally{
			try{
				if(conn!=null) conn.close();
			}catch(Exception e){}
		}
	}
	
	/**
	 * Same pattern as saveCaseSetTx, for updateCase. updateCase already rolls back before
	 * rethrowing, so the rollback here runs a second time on the same connection.
	 */
	public boolean updateCaseTx(TestCaseNode caseSet, com.lormeria.testcase.TestCaseNode oldTC, com.lormeria.testcase.TestCaseNode newTC,String projectId) throws Exception{
		Connection conn =null;
		boolean result = true;

		try{
			 conn = session.connection();
			 conn.setAutoCommit(false);
			 result =this.updateCase( caseSet, oldTC, newTC,conn,projectId);
			 conn.commit();
		}catch(Exception e){
			e.printStackTrace();
			result = false;
			try{
				conn.rollback();
			}catch(Exception ee){}
			throw e;
		}finally{
			try{
				if(conn!=null) conn.close();
			}catch(Exception e){}
		}
		return result;
	}

	/**
	 * deleteCaseRecords catches its own exceptions and rolls back, so this commit runs even after
	 * a failure; the returned flag is the only sign of one.
	 */
	public boolean deleteCaseRecordsTx(TestCaseNode caseSet, TestNode caseNode,String projectId) {
		boolean result = false;
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			result =this.deleteCaseRecords(caseSet, caseNode, conn,projectId);
			conn.commit();
		}catch(Exception e){
			e.printStackTrace();
			try{
				conn.rollback();
			}catch(Exception ee){}
		}finally{
			try{
				conn.close();
			}catch(Exception e){}
		}
		return result;
	}

	/**
	 * Read-only; errors yield the empty list.
	 */
	public ArrayList loadManualStepsTx(String caseName,String caseGroup,String projectId){
		ArrayList list = new ArrayList();
		Connection connection =null;
		try{
			connection = session.connection();
			list = loadManualSteps(caseName,caseGroup,connection,projectId);
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
				connection.close();
			}catch(Exception e){}
		}
		return list;
	}

	/**
	 * Deletes the old steps through deleteManualCasesIfAny on one connection; saveManualCaseSteps
	 * then deletes again and inserts on a second connection. No commit is issued here, so whether
	 * the inserts persist depends on the session connections' auto-commit setting. A failed first
	 * delete or an exception returns false.
	 */
	public boolean saveManualCaseStepsTx(ArrayList stepList,String name,String groupName,String projectId){
		if(!deleteManualCasesIfAny(name,groupName,projectId)){
			return false;
		}
		
		Connection connection =null;
		try{
			connection = session.connection();
			saveManualCaseSteps(stepList,name,groupName,connection,projectId);
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			try{
				connection.close();
			}catch(Exception e){}
		}
		return true;
	}
	
	/**
	 * Deletes existing manual steps on a fresh connection. Any exception is printed and reported
	 * as false.
	 */
	private boolean deleteManualCasesIfAny(String name, String group,String projectId) {
		Connection connection =null;
		Statement stmt=null;
		try{
			connection = session.connection();
			stmt = connection.createStatement();
			this.deleteManualCases(name, group, stmt,projectId);
		}catch(Exception e){
			e.printStackTrace();
			return false;
		}finally{
			try{
				stmt.close();
				connection.close();
			}catch(Exception e){}
		}
		return true;
	}

	
	/**
	 * deleteManualCase reports SQL failures through its return value, which is ignored here. False
	 * comes back only for a SQLException raised in this method, such as from commit.
	 */
	public boolean deleteManualCaseTx(int seq,String groupName,String caseName,String projectId){
		boolean result = true;
		Connection connection =null;
		try{
			connection = session.connection();
			connection.setAutoCommit(false);
			this.deleteManualCase(seq, groupName, caseName, connection,projectId);
			connection.commit();
		}catch(SQLException e){
			e.printStackTrace();
			return false;
		}finally{
			try{
				connection.close();
			}catch(SQLException e){}
		}
		return result;
	}

	/**
	 * Loads one case row of the set by case name and set key into a
	 * com.lormeria.testcase.TestCaseNode holding name, class, wl_action and role. Returns null
	 * when absent or on a SQL error. The finally block also closes the caller's connection, so
	 * conn cannot be used after this call.
	 */
	public com.lormeria.testcase.TestCaseNode loadCaseRecord(TestCaseNode caseSet, String caseName, Connection conn,String projectId) {
		com.lormeria.testcase.TestCaseNode tc =null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try{
			String sql="select * from "+caseSet.getSetName()+" where case_name=? and set_Name =? and project_Id = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, caseName);
			pstmt.setString(2, caseSet.getKey());
			pstmt.setInt(3, Integer.parseInt(projectId));
			logger.info(sql);
			rs = pstmt.executeQuery();
			if(rs.next()){
				tc = new com.lormeria.testcase.TestCaseNode();
				tc.setName(rs.getString("CASE_NAME"));
				tc.setCategory(rs.getString("CASE_CLAZZ"));
				tc.setWlAction(rs.getInt("WL_ACTION"));
				tc.setComment(rs.getString("CASE_ROLE"));
			}
		}catch(SQLException e){
			e.printStackTrace();
		}finally{
			try{
				rs.close();
				pstmt.close();
				conn.close();
			}catch(SQLException e){}
		}
		return tc;
	}

	/**
	 * Returns the group_name of the group row (table_name NULL) with this name, or null when none
	 * exists. SQL errors propagate.
	 */
	public String findCaseGroup(String caseName,Connection conn,String projectId) throws SQLException{
		ResultSet rs = null;
		PreparedStatement pstmt =null;
		pstmt = conn.prepareStatement("select group_name from allcase where name = ? and project_Id = ? and table_name is null");
		pstmt.setString(1, caseName);
		pstmt.setInt(2, Integer.parseInt(projectId));
		rs = pstmt.executeQuery();
		if(rs.next()){
			return rs.getString(1);
		}else{
			return null;
		}
	}
	
	/**
	 * Returns the pk_id of the case whose table_name equals caseName, or 0 when there is none. The
	 * query is prepared on the given Statement's connection.
	 */
	public Integer findCaseId(String caseName,Statement stmt, String projectId) throws SQLException{
		ResultSet rs = null;
		int id  = 0;
		StringBuffer sb = new StringBuffer();
		sb.append("select pk_id from allcase where project_Id = ").append(Integer.parseInt(projectId));
		sb.append(" and table_name = ?");
		PreparedStatement pstmt = stmt.getConnection().prepareStatement(sb.toString());
		pstmt.setString(1, caseName);
		rs = pstmt.executeQuery();
		if(rs.next()){
			id     = rs.getInt(1);
		}
		rs.close();
		pstmt.close();
		return id;
	}
	
	/**
	 * Returns the name of the case stored under caseTable, or null when none matches.
	 */
	public String findCaseName(String caseTable,Connection conn,String projectId) throws SQLException{
		ResultSet rs = null;
		PreparedStatement pstmt =null;
		pstmt = conn.prepareStatement("select name from allcase where project_Id = ? and table_name = ?");
		pstmt.setInt(1,Integer.parseInt(projectId));
		pstmt.setString(2, caseTable);
		rs = pstmt.executeQuery();
		if(rs.next()){
		   return rs.getString(1);
		}else{
		   return null;
		}
	}
	
	/**
	 * Returns [group_name, name, table_name] for the case row with that pk_id and a non-null
	 * table_name. Returns null when the id is a group or does not exist.
	 */
	public String[] findCaseInfo(int caseId,Connection conn,String projectId) throws SQLException{
		ResultSet rs = null;
		PreparedStatement pstmt =null;
		String[] info = null;
		pstmt = conn.prepareStatement("select group_Name,name,table_name from allcase where project_Id = ? and pk_Id = ? and table_Name is not null");
		pstmt.setInt(1, Integer.parseInt(projectId));
		pstmt.setInt(2, caseId);
		rs = pstmt.executeQuery();
		if(rs.next()){
			info = new String[3];
			info[0] = rs.getString(1);
			info[1] = rs.getString(2);
			info[2] = rs.getString(3);
			return info;
		}else{
			return null;
		}
	}
	
	/**
	 * Removes the requirement links of one case, matched by its table name and case name.
	 */
	public void deleteRequirementCase(String caseTable,String caseName, Connection conn,String projectId) throws SQLException{
		PreparedStatement pstmt =null;
		String deleteSql = "delete from requirement_case where projectId = "+Integer.parseInt(projectId)+" and caseTableName=? and caseName=?";
		pstmt = conn.prepareStatement(deleteSql);
		pstmt.setString(1, caseTable);
		pstmt.setString(2, caseName);
		pstmt.execute();
		pstmt.close();
	}

	/**
	 * Records an audit result: auditing_state gets the result text, auditor the given name, and
	 * AUDITING_TIME the current time formatted as yyyy-MM-dd HH:mm:ss in the JVM's default time
	 * zone.
	 */
	public void updateAuditState(String result,String auditor,String tableName, Connection conn,String projectId) throws Exception {
		PreparedStatement pstmt =null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		pstmt = conn.prepareStatement("update allcase set auditing_state =?,AUDITING_TIME=?,auditor=? where table_name=? and project_Id = ?");
		pstmt.setString(1, result);
		pstmt.setString(2, sdf.format(new Date()));
		pstmt.setString(3, auditor);
		pstmt.setString(4, tableName);
		pstmt.setInt(5, Integer.parseInt(projectId));
		pstmt.execute();
		pstmt.close();
	}
	
	/**
	 * A case counts as audited when auditing_state is "1" or "2"; only the first row is read. No
	 * matching row leaves the value "" and gives false.
	 */
	public boolean isAudited(String tableName,Connection conn,String projectId) throws Exception{
		ResultSet rs = null;
		PreparedStatement pstmt =null;
		boolean isAudited = false;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		pstmt = conn.prepareStatement("select auditing_state from allcase where table_name=? and project_Id = ?");
		pstmt.setString(1, tableName);
		pstmt.setInt(2, Integer.parseInt(projectId));
		rs = pstmt.executeQuery();
		String isSuccess = "";
		if(rs.next()){
			isSuccess = rs.getString(1);
		}
		if(isSuccess.equals("1")||isSuccess.equals("2")){
			isAudited = true;
		}
		rs.close();
		pstmt.close();
		return isAudited;
	}
	
	/**
	 * Sets precondition on the case rows of the project with this table_name.
	 */
	public void updatePrecondition(String condition,String table_name,Connection conn,String projectId) throws Exception{
		PreparedStatement pstmt =null;
		pstmt = conn.prepareStatement("update allcase set precondition =? where table_name=? and project_Id = ?");
		pstmt.setString(1, condition);
		pstmt.setString(2, table_name);
		pstmt.setInt(3, Integer.parseInt(projectId));
		pstmt.execute();
		pstmt.close();
	}	
	
	public void saveRequirement(Requirement2 req,Connection conn,String projectId) throws SQLException{
		Statement stmt = null;
		try{
			stmt = conn.createStatement();
			this.saveRequirementRows(conn, stmt, req,projectId);
			stmt.executeBatch();
		}finally{
		   stmt.close();
		}
	}
	
	private void saveRequirementRows(Connection conn,Statement stmt, Requirement2 req,String projectId) throws SQLException{
	}

	/**
	 * Replaces the contents of names with the names found in allcase for the project.
	 * ["a","b","c"] with only a and c stored becomes ["a","c"], and a name stored twice appears
	 * twice. names must be non-empty, since otherwise removing the trailing comma would remove the
	 * opening parenthesis.
	 */
	public void removeMissingCases(List names, Connection conn,String projectId) throws SQLException {
		StringBuffer stringBuffer = new StringBuffer();
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		try{ 
			stringBuffer.append("select name from allcase where ");
			stringBuffer.append("project_Id=").append(Integer.parseInt(projectId)).append(" and name in(");
			Iterator iter = names.iterator();
			while(iter.hasNext()){
				iter.next();
				stringBuffer.append("?,");
			}
			stringBuffer.deleteCharAt(stringBuffer.length()-1);
			stringBuffer.append(")");
			statement = conn.prepareStatement(stringBuffer.toString());
			int index = 1;
			iter = names.iterator();
			while(iter.hasNext()){
				statement.setString(index++, (String)iter.next());
			}
			resultSet = statement.executeQuery();
			// Every name was already bound above, so the list can be cleared and refilled in
			// place.
			names.removeAll(names);
			while(resultSet.next()){
				names.add(resultSet.getString(1));
			}
		}finally{
			resultSet.close();
			statement.close();
		}
	}

	/**
	 * Deletes several case tables at once. tables goes verbatim into the IN lists, so it must
	 * already be a quoted, comma-separated SQL list such as 't1','t2'. Auto-commit is turned off.
	 * If any case's name is bound to a role, those names are returned, as in "login ; logout ; ",
	 * with nothing deleted or committed. Otherwise it removes the rows in five tables, commits and
	 * returns null.
	 */
	public String deleteCaseTables(String uploadPath,String tables, Connection conn,String projectId) throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		List manualID = new ArrayList();
		StringBuffer result = new StringBuffer();
		try{
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			Map roleMap = this.loadRoleMap(stmt,projectId);
			rs = stmt.executeQuery("select pk_id,name from "+this.tableName+" where project_id="+Integer.parseInt(projectId)+" and table_name in ("+tables+") and project_Id = "+Integer.parseInt(projectId)+"");
			while(rs.next()){
				if(roleMap.get(rs.getString(2))!=null){
					//用例绑定角色不能删除
					result.append(rs.getString(2)).append(" ; ");
				}else{
				    manualID.add(rs.getInt(1));
				}
			}
			if(result.length()>0){
				return result.toString();
			}else{
				// Upload files are removed from disk before the row deletes, and a rollback does
				// not restore disk changes.
				for(Iterator  iter = manualID.iterator();iter.hasNext();){
					this.deleteFilesOfCase(uploadPath, ((Integer)iter.next()).intValue(), stmt,projectId);
				}
			}
			stmt.execute("delete from "+this.tableName+" where project_id="+Integer.parseInt(projectId)+" and table_name in ("+tables+") and project_Id = "+Integer.parseInt(projectId)+"");
			stmt.execute("delete from "+this.tableName+"_set_dep where set_name in ("+tables+") and project_Id = "+Integer.parseInt(projectId)+"");
			stmt.execute("delete from "+this.tableName+"_set_io where set_name in ("+tables+") and project_Id = "+Integer.parseInt(projectId)+"");
			stmt.execute("delete from "+this.tableName+"_set where set_name in ("+tables+") and project_Id = "+Integer.parseInt(projectId)+"");
			stmt.execute("delete from manualcase where table_name in ("+tables+") and project_id="+Integer.parseInt(projectId)+"");
			conn.commit();
		}finally{
			if(rs!=null) rs.close();
			if(stmt!=null) stmt.close();
		}
		return null; 
	}

	/**
	 * Adds one review row per non-empty reviewer id, then sets auditing_state 1 on the case. One
	 * id per reviewer is requested from idGenerator.countRows before any insert; entries equal to
	 * "" are skipped and leave their id unused. Reviewer strings are parsed as ints, status starts
	 * at 0, and default1 holds state as text. Nothing is committed here.
	 */
	public void insertReviewers(String[] reviewers, int caseId,java.sql.Date date,int state, Connection conn, int projectId) throws SQLException {
		PreparedStatement stmt = null;
		int[] ids = new int[reviewers.length];
		for(int i=0;i<reviewers.length;i++){
			ids[i] = idGenerator.countRows("tc_allcase_review",projectId+"",conn);
		}
		stmt = conn.prepareStatement("insert into tc_allcase_review (pk_id,fk_case_id,project_id,reviewer,status,review_deadline,default1) values (?,?,?,?,?,?,?)");
		for(int i=0;i<reviewers.length;i++){
			if(!"".equals(reviewers[i])){
			stmt.setInt(1, ids[i]);
			stmt.setInt(2,caseId);
			stmt.setInt(3, projectId);
			stmt.setInt(4, Integer.parseInt(reviewers[i]));
			stmt.setInt(5, 0);
			stmt.setDate(6,date);
			stmt.setString(7, state+"");
			stmt.addBatch();
			}
		}
		stmt.executeBatch();
		stmt = conn.prepareStatement("update allcase set auditing_state = ? where pk_id = ? and project_Id = ?");
		stmt.setInt(1, 1);
		stmt.setInt(2, caseId);
		stmt.setInt(3, projectId);
		stmt.execute();
	}
	
	/**
	 * Returns the distinct user names of the case's reviewers as map keys with "" values, so the
	 * map works as a set. A reviewer with no user_table row yields a null key.
	 */
	public Map loadReviewers(int caseId, Connection conn, int projectId) throws SQLException{
		Map reviewers = new HashMap();
		PreparedStatement stmt = conn.prepareStatement("SELECT distinct username FROM tc_allcase_review t left join user_table u on t.reviewer = u.id where t.fk_case_id = ? and project_id = ?");
		stmt.setInt(1, caseId);
		stmt.setInt(2, projectId);
		ResultSet rs = stmt.executeQuery();
		while(rs.next()){
			reviewers.put(rs.getString(1),"");
		}
		rs.close();
		stmt.close();
		return reviewers;
	}
	
	public boolean verifyCase(String caseName, String dataSetName, Connection conn,String projectId) throws Exception {
		return false;
	}

	public boolean verifyCaseSet(String caseTable, String element, Connection conn,String projectId) throws Exception {
		return false;
	}
	
	public boolean verifyCaseAccess(String caseName, String props,Connection conn) throws Exception {
		return false;
	}

	public boolean verifyCaseRow(String caseName, String caseTable,int wlAction, Connection conn) {
		return false;
	}

	public boolean verifyCaseExists(Connection conn, String dataSource,String projectId) {
		return false;
	}

	public void notifyCaseChange(String newCaseName,String oldCaseName, int sceneID, Connection conn,String projectId) {
		
	}
	
	@Override
	public void onStatusUpdate(String status) {
		
	}

	public void notifyCaseSet(String[] caseNames, String dataSetName, Connection conn,String projectId) throws SQLException{
	}

	@Override
	public void onRefresh(String status) {
		
	}


	public Map loadCaseMap(Connection conn,String dataSource,int sceneId) throws Exception {
		return null;
	}

	public void onSceneChanged(Integer sceneId) {
		
	}
}
