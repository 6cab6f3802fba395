/*
 * Reads and writes rows of plan_version_req, which link a version to a requirement at a given
 * requirement version number. The table sits in the schema that describe(projectId) returns. Its
 * version_id values are compared against testplan pk_id, so the versions linked here are test
 * plans. Callers pass a JSONObject whose keys feed the prepared statements, and reads turn each
 * row into a JSONObject with camelCase keys inside a JSONArray. Every method takes its connection
 * from openSession with autocommit off, commits once and hands resources to closeResources. Read
 * methods swallow failures after a rollback, while insert and delete pass SQL errors back.
 */
package com.lormeria.cbod.flex.dao.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

import com.ralrivo.tc.dao.UserScopedDao;
import com.lormeria.cbod.flex.api.RequirementVersionDao;

public class PlanVersionReqDao extends UserScopedDao implements RequirementVersionDao{

	
	/**
	 * 
	 * 根据版本id查找所有需求
	 * @param obj
	 */	
	public JSONArray findReqsByVersion(JSONObject obj) throws SQLException {  
		// projectId is read before the try block, so a failure reading this key escapes without
		// the rollback and catch below.
		Integer projectId = obj.getInt("projectId"); 
		Connection conn = null;
		Session session = null;
		PreparedStatement pstm = null;
		ResultSet rs = null;
		JSONArray list = new JSONArray();
		try {
			session = openSession();
			conn = session.connection();
			// Autocommit is turned off even for this read, and the commit after the loop ends that
			// transaction.
			conn.setAutoCommit(false);                  
			pstm = conn.prepareStatement("select id,req_id,req_name,req_version_number from " + this.describe(projectId) + ".plan_version_req where project_id = ? and version_id = ?");
			pstm.setInt(1,obj.getInt("projectId")); 
			// versionId is bound as a string, the same way insertVersionReqs writes it.
			pstm.setString(2,obj.getString("versionId"));
 			rs = pstm.executeQuery();
 			JSONObject vo = null;
 			while(rs.next()){ 
 				vo = new JSONObject();
 				// Every column is read as a string, including id, which deleteVersionReqs binds as
 				// an int.
 				vo.put("id", rs.getString("id"));
 				vo.put("reqId", rs.getString("req_id"));
 				vo.put("reqName", rs.getString("req_name"));
 				vo.put("reqVersionNumber", rs.getString("req_version_number"));
 				list.add(vo);
 			}  
 			conn.commit();
		}catch(Exception e){
			conn.rollback();
			e.printStackTrace();
		}finally{ 
			this.closeResources(rs, pstm, conn, session);
 		}		
		return list;
	}

	
	/**
	 * 
	 * 查找所有规划的版本和需求
	 * @param obj
	 */	
	public JSONArray listVersionReqs(JSONObject obj) throws SQLException { 
		Integer projectId = obj.getInt("projectId"); 
		Connection conn = null;
		Session session = null;
		PreparedStatement pstm = null;
		ResultSet rs = null;
		JSONArray list = new JSONArray();
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);                  
			// There is no version filter: every link of the project is returned, with version and
			// requirement fields side by side.
			pstm = conn.prepareStatement("select id,version_id,version_name,req_id,req_name,req_version_number from " + this.describe(projectId) +".plan_version_req where project_id = ? ");
			pstm.setInt(1,obj.getInt("projectId")); 
 			rs = pstm.executeQuery();
 			JSONObject vo = null;
 			while(rs.next()){ 
 				vo = new JSONObject();
 				vo.put("id", rs.getString("id"));
 				vo.put("versionId", rs.getString("version_id"));
 				vo.put("versionName", rs.getString("version_name"));
 				vo.put("reqId", rs.getString("req_id"));
 				vo.put("reqName", rs.getString("req_name"));
 				vo.put("reqVersionNumber", rs.getString("req_version_number"));
 				list.add(vo);
 			}  
 			conn.commit();
		}catch(Exception e){
			conn.rollback();
			e.printStackTrace();
		}finally{ 
			this.closeResources(rs, pstm, conn, session);
 		}		
		return list;
	}
	
	/**
	 * 
	 * 通过需求和需求版本查找版本
	 * @param obj
	 */
	public JSONArray findVersionsByReq(JSONObject obj) throws SQLException {  
		Integer projectId = obj.getInt("projectId"); 
		Connection conn = null;
		Session session = null;
		PreparedStatement pstm = null;
		ResultSet rs = null;
		JSONArray list = new JSONArray();
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);                  
			// Requirement id and requirement version number must both match, so the same
			// requirement at another version number is not returned.
			pstm = conn.prepareStatement("select id,version_id,version_name,req_id,req_name,req_version_number from " + this.describe(projectId) + ".plan_version_req where project_id = ? and req_id = ? and req_version_number = ?");
			pstm.setInt(1,obj.getInt("projectId")); 
			pstm.setString(2,obj.getString("reqId"));
			pstm.setString(3,obj.getString("reqVersionNumber"));
 			rs = pstm.executeQuery();
 			JSONObject vo = null;
	    	while(rs.next()){   
	    		vo = new JSONObject();
				// These objects leave out reqId and reqName, unlike those from listVersionReqs.
				vo.put("id", rs.getString("id"));
				vo.put("versionId", rs.getString("version_id"));
				vo.put("versionName", rs.getString("version_name"));
	    		vo.put("reqVersionNumber", rs.getString("req_version_number"));
	    		list.add(vo);
			}
	    	conn.commit();  
		}catch(Exception e){
			conn.rollback();
			e.printStackTrace();
		}finally{ 
			this.closeResources(rs, pstm, conn, session);
 		}		
		return list;
	}
	
	/**
	 * 
	 * 通过需求和需求版本查找未关联的测试计划
	 * @param obj
	 */
	public JSONArray findUnassignedTestPlans(JSONObject obj) throws SQLException {  
		Integer projectId = obj.getInt("projectId"); 
		Connection conn = null;
		Session session = null;
		PreparedStatement pstm = null;
		ResultSet rs = null;
		JSONArray list = new JSONArray();
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);                  
			// Lists test plans of the project whose pk_id is not yet a version_id linked to this
			// requirement and requirement version. projectId is bound twice, once for the testplan
			// filter and once inside the subquery.
			pstm = conn.prepareStatement("select pk_id,name,tier from " + this.describe(projectId) +".testplan where project_id = ? and pk_id not in (select version_id from " + this.describe(projectId) +".plan_version_req where project_id = ? and req_id = ? and req_version_number = ?)");
			pstm.setInt(1,obj.getInt("projectId")); 
			pstm.setInt(2,obj.getInt("projectId")); 
			pstm.setString(3,obj.getString("reqId"));
			pstm.setString(4,obj.getString("reqVersionNumber"));
 			rs = pstm.executeQuery();
 			JSONObject vo = null;
	    	while(rs.next()){  
	    		// Only plans whose tier string has exactly three characters are kept. A null tier
	    		// throws inside the loop and lands in the catch, which returns the plans gathered
	    		// before it.
	    		if(rs.getString("tier").length() == 3){
	    			vo = new JSONObject();
					// The plan's pk_id and name go out under the keys id and versionName, the same
					// keys the version lists use.
					vo.put("id", rs.getString("pk_id"));
					vo.put("versionName", rs.getString("name"));
					list.add(vo);
	    		}
			}
	    	conn.commit();  
		}catch(Exception e){
			conn.rollback();
			e.printStackTrace();
		}finally{ 
			this.closeResources(rs, pstm, conn, session);
 		}		
		return list;
	}
	
	/**
	 * 
	 * 判断关联表中是否存在
	 * @param obj
	 */	
	public boolean hasVersionReq(JSONObject obj) throws SQLException {   
		Integer projectId = obj.getInt("projectId"); 
		Connection conn = null;
		Session session = null;
		PreparedStatement pstm = null;
		ResultSet rs = null;
		boolean flag = false;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);                  
			// Any one matching row sets the flag. reqVersionNumber is not part of the match, so a
			// link at any requirement version counts.
			pstm = conn.prepareStatement("select id from " + this.describe(projectId) + ".plan_version_req where project_id = ? and version_id = ? and req_id = ?");
			pstm.setInt(1,obj.getInt("projectId")); 
			pstm.setString(2,obj.getString("versionId"));
			pstm.setString(3,obj.getString("reqId"));
 			rs = pstm.executeQuery();
 			if(rs.next()){
 				flag = true;
 			}
 			conn.commit();
		}catch(Exception e){
			conn.rollback();
			e.printStackTrace();
		}finally{ 
			this.closeResources(rs, pstm, conn, session);
 		}		
		return flag;
	}
	
	/**
	 * 	 
	 * 保存数据到版本需求关联表 
	 */
	public int insertVersionReqs(Object params) throws SQLException {
		// params must be a JSONObject; any other type fails this cast before a session is opened.
		JSONObject obj = (JSONObject)params;
		Integer projectId = obj.getInt("projectId"); 
		// versionReqArr holds one object per link. Each object needs versionId, versionName,
		// reqId, reqName and reqVersionNumber.
		JSONArray versionReqArr = obj.getJSONArray("versionReqArr");
		
		Connection conn = null;
		Session session = null;
		PreparedStatement pstm = null;
		ResultSet rs = null;
		// result is never changed below, so a successful call returns -1 rather than a row count.
		int result = -1;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);                  
			StringBuffer sql = new StringBuffer();
			sql.append("insert into ").append(this.describe(projectId)).append(".plan_version_req (project_id,version_id,version_name,req_id,req_name,req_version_number) values");
			sql.append("(?,?,?,?,?,?)");
			pstm = conn.prepareStatement(sql.toString());
 			JSONObject vo = null;
	    	for(int i=0;i<versionReqArr.size();i++){  
	    		 vo = versionReqArr.getJSONObject(i); 
 				 // project_id comes from the outer object for every row, not from the array
 				 // elements.
 				 pstm.setInt(1,obj.getInt("projectId")); 
				 pstm.setString(2,vo.getString("versionId"));
				 pstm.setString(3,vo.getString("versionName"));
				 pstm.setString(4,vo.getString("reqId"));
				 pstm.setString(5,vo.getString("reqName"));
				 pstm.setString(6,vo.getString("reqVersionNumber"));  
				 pstm.addBatch(); 
			}
			// All rows go in one batch under one commit. An SQLException rolls back the whole
			// batch and is rethrown unchanged.
			pstm.executeBatch();
			conn.commit();  
		}catch(SQLException e){
			conn.rollback();
			throw e;
		}finally{ 
			this.closeResources(rs, pstm, conn, session);
 		}		
		return result;
	}
	
	/**
	 * 	
	 * 删除版本需求关联数据
	 */	
	public void deleteVersionReqs(Object params) throws SQLException {
		JSONObject obj = (JSONObject)params;
		Integer projectId = obj.getInt("projectId"); 
		// Unlike in insertVersionReqs, versionReqArr here holds plan_version_req ids read as
		// integers.
		JSONArray versionReqIds = obj.getJSONArray("versionReqArr");
		Connection conn = null;
		Session session = null;
		PreparedStatement pstm = null;
		try { 
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);  
			pstm = conn.prepareStatement("delete from " + this.describe(projectId) +".plan_version_req where id = ? and project_id = ?");  
	    	for(int i=0;i<versionReqIds.size(); i++){  
				 pstm.setInt(1,versionReqIds.getInt(i)); 
				 // An id only deletes its row when that row also carries this project_id.
				 pstm.setInt(2,obj.getInt("projectId")); 
				 pstm.addBatch();
			} 
			pstm.executeBatch();
			conn.commit();
		}catch(Exception e){
			conn.rollback();
			e.printStackTrace();
			// After the rollback, an SQLException is rethrown as it is. Any other exception is
			// wrapped in a new SQLException that carries it as the cause, so callers only handle
			// SQLException.
			if(e instanceof SQLException){
				throw (SQLException)e;
			}
			SQLException ex = new SQLException(e.toString());
			ex.initCause(e);
			throw ex;
		}finally{
			this.closeResources(null, pstm, conn, session);
		}
 	} 

}
