/*
 * Declares run-record and plan operations, most of them in two forms. One form takes a caller's
 * Connection plus a data_source_id String. The other takes plain Strings or a RunRecord and no
 * Connection. The updatePlan members pair with the changePlan members in this way, and
 * insertRunRecord pairs with saveRunRecord and insertRunLog. Results are raw Vector and List, and
 * buildJsonArray builds a JSONArray from a JSONObject. Several members declare only SQLException,
 * while others declare Exception or nothing.
 */
package com.ralrivo.tc.dao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import com.ralrivo.tc.runview.RunRecord;

/**
 * 执行相关的dao
 *
 */
public interface ExecDao extends SessionAware{

	public boolean checkExec(final String date, final Connection conn,String data_source_id) throws Exception;

	public JSONArray buildJsonArray(Connection conn, JSONObject json)throws Exception;

	/**
	 * Declares no checked exception, as do isExec and listExecs, so a caller is never made to
	 * handle a failure from them.
	 */
	public Vector loadExecs(Connection conn,String data_source_id);

	/**
	 * saveRunRecord takes no Connection, while insertRunRecord and deleteRunRecord take one. All
	 * three declare only SQLException.
	 */
	public void saveRunRecord(final RunRecord source, String data_source_id) throws SQLException;

	public void insertRunRecord(final RunRecord source, Connection conn, String data_source_id) throws SQLException;

	public void deleteRunRecord(final RunRecord source, Connection conn,String data_source_id) throws SQLException;
	
	/**
	 * The four update members here take a Connection and a data_source_id. renamePlan and the
	 * three changePlan members below take three Strings each and no Connection.
	 */
	public void updatePlanName(final String table_name,final String test_result_no,final Connection conn,String data_source_id)throws Exception;
	
	public void updatePlanDescription(final String plan_name,final String table_name,final Connection conn,String data_source_id)throws Exception;

	public void updatePlanReqs(final String describe_str,final String modulus,final Connection conn,String data_source_id)throws Exception;
	
	public void updatePlanEnvDesc(final String req_open_no,final String plan_code,final Connection conn,String data_source_id)throws Exception;
	
	public void addRunRecord(final RunRecord dao,final String tableName,final String testPlanNo) throws Exception;
	
	public void insertRunRecordTx(final RunRecord source, final String modifiTime, final Connection connection,String data_source_id)throws Exception;
	
	public Vector queryPlanRuns(final RunRecord source, final Connection conn,String data_source_id)throws Exception;

	public boolean isExec(final String testCaseNo,final String testPlanName);

	public Vector listExecs(final String table_name);
	
	public void insertRunLog(final RunRecord source, final String table_name) throws SQLException;
	
	public void renamePlan(final String plan_name,final String table_name,final String camp_run_no)throws Exception;
	
	public void changePlanDescription(final String plan_name,final String table_name,final String plan_code)throws Exception;

	public void changePlanReqs(final String describe_str, final String modulus,final String plan_code)throws Exception;

	public void changePlanEnvDesc(final String req_open_no, final String plan_code,final String camp_run_no)throws Exception;
	
	public Vector findPlanRuns(final RunRecord dao,final String plan_name)throws Exception;

	public List findPlansByProject(final String caseNo,
			final Connection conn, String data_source_id)throws SQLException;

	public List findRuns(
			final String planNo,
			final String testResultNo,
			final String modifiTime,
			final String table_name,
			final Connection con, 
			String data_source_id)throws SQLException ;

	/**
	 * Takes a two-dimensional String array and an int index together with a Connection, and
	 * declares only SQLException.
	 */
	public void importRows(final String[][] matrix,
			final String testData,
			final String exec ,
			final String exec_log,
			final String testCaseNo, 
			final int index,
			final Connection conn, 
			String data_source_id)throws SQLException;

	public List findPlanNames(
			final String table_name, 
			final String run_test_plan_no, 
			final String test_result_no, 
			final Connection connection, 
			String data_source_id)throws SQLException;

	public void removeRow(
			final String table_name, 
			final String run_test_plan_no, 
			final String test_result_no, 
			final Connection con, String data_source_id) throws SQLException;



}
