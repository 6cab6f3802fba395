/*
 * Serves scene-run data to JSON callers. queryJsonList lists a project's runs filtered by state.
 * queryJsonOne returns one run's field headers and its data rows grouped by case. saveJsonRecord
 * rewrites one data row, and deleteJsonRecord marks a run as state 2 with an end date instead of
 * removing it. Each method opens its own session and connection and releases them in finally. No
 * method catches exceptions, so SQL failures reach the caller as SQLException.
 */
package com.ixvavex.testcenter.dao;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.UserScopedDao;
import com.ixvavex.testcenter.service.JsonGateway;
import com.ixvavex.testcenter.util.CommonUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class SceneRunDao extends UserScopedDao implements JsonGateway{
	Logger logger = Logger.getLogger(SceneRunDao.class);
	
	@Override
	protected Session openSession(){
		return HibernateSessionFactory.getSession();
	}

	/**
	 * Connection close errors are printed rather than thrown, so the session close still runs.
	 */
	protected void closeResources(Connection conn,Session session){
		if(conn != null)
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		if(session != null)
			session.close();
	}

	@Override
	public JSONArray queryJsonList(JSONObject jsonCondition) throws SQLException {
		JSONArray result = null;
		PreparedStatement pstm = null;
		Connection conn = null;
		Session session = null;
		ResultSet rs = null;
		try{
			session = openSession();
			conn = session.connection();
			String sql = "select pk_id,runName,sceneName,state,start_date,end_date,username from tc_scene_run where project_id =?";
			// A state flag of 1 selects finished runs (state 2), and any other value selects the
			// rest. For example, {"project_id":5,"state":1} yields "... where project_id =? and
			// state = 2".
			if(jsonCondition.getInt("state") == 1) sql+=" and state = 2";
			else sql+=" and state != 2";
			pstm = conn.prepareStatement(sql);
			pstm.setInt(1, jsonCondition.getInt("project_id"));
			rs = pstm.executeQuery();
			JSONObject item = null;
			while(rs.next()){
				// The array is created on the first row only, so a project with no matching runs
				// returns null, not an empty array.
				if(result == null){
					result = new JSONArray();
				}
				item = new JSONObject();
				item.put("pk_id",rs.getInt("pk_id"));
				item.put("runName",rs.getString("runName"));
				item.put("sceneName",rs.getString("sceneName"));
				item.put("state",rs.getInt("state"));
				item.put("start_date",rs.getString("start_date"));
				item.put("end_date",rs.getString("end_date"));
				item.put("username",rs.getString("username"));
				result.add(item);
			}
		}finally{
			if(rs != null) rs.close();
			if(pstm != null) pstm.close();
			closeResources(conn, session);
		}
		return result;
	}

	@Override
	public JSONObject queryJsonOne(JSONObject jsonCondition) throws SQLException {
		// The result holds three entries: "field", the header list; "data", one inner array per
		// case; and "head", the case names in the same order as "data".
		JSONObject result = new JSONObject();
		Session session = null;
		Connection conn = null;
		PreparedStatement pstm = null;
		ResultSet rs = null;
		JSONObject fieldItem = null;
		JSONObject dataItem = null;
		JSONArray fieldList = null;
		JSONArray dataList = null;
		JSONArray head = null;
		String oldComName = null;
		String oldCaseName = null;
		try{
			session = openSession();
			conn = session.connection();
			fieldList = new JSONArray();
			String fieldsql = "select f_index,f_field,description,comName from tc_scene_run_field " +
					"where project_id = ? and fk_scene_run_id = ? order by f_index";
			logger.info("fieldsql:"+fieldsql);
			pstm = conn.prepareStatement(fieldsql);
			pstm.setInt(1,jsonCondition.getInt("project_id"));
			pstm.setInt(2,jsonCondition.getInt("scene_run_id"));
			rs = pstm.executeQuery();
			while(rs.next()){
				fieldItem = new JSONObject();
				fieldItem.put("index",rs.getInt("f_index"));
				fieldItem.put("field",rs.getString("f_field"));
				fieldItem.put("description",rs.getString("description"));
				// Fields come ordered by f_index, and "name" is filled only when comName differs
				// from the previous row. For example, comNames A, A, B produce names "A", "", "B".
				if(oldComName == null || !oldComName.equals(rs.getString("comName"))){
					fieldItem.put("name",rs.getString("comName"));
					oldComName = rs.getString("comName");
				}else fieldItem.put("name","");
				fieldList.add(fieldItem);
			}
			// The first result set is closed here because rs is reassigned next; the finally block
			// only sees the second one.
			rs.close();
			dataList = new JSONArray();
			head = new JSONArray();
			String datasql = "select pk_id,d_index,d_value,state,errorInfo,caseName from tc_scene_run_data " +
					"where project_id = ? and fk_scene_run_id =? order by casename,d_index";
			logger.info("datasql:"+datasql);
			pstm = conn.prepareStatement(datasql);
			pstm.setInt(1,jsonCondition.getInt("project_id"));
			pstm.setInt(2,jsonCondition.getInt("scene_run_id"));
			rs = pstm.executeQuery();
			JSONArray caseNameData = new JSONArray();
			// Rows are ordered by case name and index, so each change of caseName closes the
			// current group. For example, cases X, X, Y give data [[x1,x2],[y1]] and head
			// ["X","Y"].
			while(rs.next()){
				dataItem = new JSONObject();
				dataItem.put("pk_id", rs.getInt("pk_id"));
				dataItem.put("index",rs.getInt("d_index"));
				dataItem.put("data",rs.getString("d_value"));
				dataItem.put("state", rs.getString("state"));
				dataItem.put("caseName",rs.getString("caseName"));
				if(oldCaseName == null){
					oldCaseName = dataItem.getString("caseName");
					head.add(oldCaseName);
				}
				// A null errorInfo is sent as an empty string.
				dataItem.put("errorInfo", rs.getString("errorInfo") == null ? "" : rs.getString("errorInfo"));
				if(oldCaseName.equals(dataItem.getString("caseName"))){
					caseNameData.add(dataItem);
				}else{
					dataList.add(caseNameData);
					caseNameData = new JSONArray();
					oldCaseName = rs.getString("caseName");
					head.add(oldCaseName);
					caseNameData.add(dataItem);
				}
			}
			// Appends the last open group. With no data rows, this still adds one empty group,
			// giving data [[]] and head [].
			dataList.add(caseNameData);
			result.put("field",fieldList);
			result.put("data", dataList);
			result.put("head", head);
		}finally{
			if(rs != null) rs.close();
			if(pstm != null) pstm.close();
			closeResources(conn, session);
		}
		return result;
	}

	@Override
	public JSONObject saveJsonRecord(JSONObject jsonRecord) throws SQLException {
		JSONObject result = new JSONObject();
		PreparedStatement pstm = null;
		Connection conn = null;
		Session session = null;
		try{
			session = openSession();
			conn = session.connection();
			// Autocommit is off, so the update becomes visible only at the commit below.
			conn.setAutoCommit(false);
			String sql = "update tc_scene_run_data set state = ?,d_value = ?,errorInfo=? where project_id = ? and  pk_id = ?";
			pstm = conn.prepareStatement(sql);
			pstm.setInt(1,jsonRecord.getInt("state"));
			pstm.setString(2, jsonRecord.getString("data"));
			pstm.setString(3,jsonRecord.getString("errorInfo"));
			pstm.setInt(4,jsonRecord.getInt("project_id"));
			pstm.setInt(5, jsonRecord.getInt("pk_id"));
			pstm.executeUpdate();
			conn.commit();
			// flag is true whenever commit returns, even if zero rows matched. Failures throw
			// before this line, so no result object is returned.
			result.put("flag", true);
		}finally{
			if(pstm != null) pstm.close();
			closeResources(conn, session);
		}
		return result;
	}

	@Override
	public JSONObject deleteJsonRecord(JSONObject jsonCondition) throws SQLException {
		JSONObject result = new JSONObject();
		PreparedStatement pstm = null;
		Connection conn = null;
		Session session = null;
		try{
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "update tc_scene_run set state = ?,end_date = ? where project_id = ? and pk_id = ?";
			pstm = conn.prepareStatement(sql);
			pstm.setInt(1,2);
			pstm.setString(2, CommonUtils.currentDateTimeString());
			pstm.setInt(3, jsonCondition.getInt("project_id"));
			pstm.setInt(4, jsonCondition.getInt("pk_id"));
			pstm.executeUpdate();
			conn.commit();
			result.put("flag", true);
		}finally{
			if(pstm != null) pstm.close();
			closeResources(conn, session);
		}
		return result;
	}

}
