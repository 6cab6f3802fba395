/*
 * Manages the lock_manage rows of a project schema and renders them as JSON with localized labels
 * from LanguageBundle. parseJsonArray reads every lock row of a project into a JSONArray, turning
 * module ids and enable flags into translated names. exportJson inserts the default lock row on a
 * connection the caller supplies and leaves commit and close to that caller. importJson updates
 * enable flags by row id, and deleteLocks removes all rows of the listed projects; both open their
 * own session, commit and close it.
 */
package com.lormeria.cbod.flex.dao.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

import com.ralrivo.tc.dao.TestCenterConstants;
import com.ralrivo.tc.dao.UserScopedDao;
import com.ralrivo.tc.lang.LanguageBundle;
import com.lormeria.cbod.flex.api.JsonImportService;

/**
 * 锁的导入/导出实现类
 * 
 */

public class LockManagerDaoImpl extends UserScopedDao implements JsonImportService, TestCenterConstants{
	
	/**
	 * 导出数据
	 * @throws SQLException 
	 */
	@SuppressWarnings("unchecked")
	public JSONArray parseJsonArray(JSONObject json, String languageVersion) throws SQLException {
		Session ses = openSession();
		Connection con = ses.connection();
		PreparedStatement pstm = null;
		ResultSet rs = null;
		JSONArray ja=new JSONArray();
		// The "projectId" value chooses both the schema and the row filter.
		int projectId=json.getInt("projectId");
		String sql = "select id,module_id,isEnableLock from "+describe(projectId)+".lock_manage where project_id = ?";
		pstm = con.prepareStatement(sql);
		pstm.setInt(1, projectId);
		rs = pstm.executeQuery();
		JSONObject jo=null;
		while(rs.next()){
			jo=new JSONObject();
			jo.put("id", rs.getInt("id"));
			jo.put("moduleId", rs.getInt("module_id"));
			// Each JSON object carries id, moduleId, the translated moduleName, the raw
			// isEnableLock flag and its translated label.
			jo.put("moduleName", getModuleName(rs.getInt("module_id"), languageVersion));
			jo.put("isEnableLock", rs.getInt("isEnableLock"));
			jo.put("isEnableLockName", getEnableStateName(rs.getInt("isEnableLock"), languageVersion));
			ja.add(jo);
		}
		closeResources(rs, pstm, con, ses);
		return ja;
	}

	/**
	 * 初始化锁管理数据
	 * @throws SQLException 
	 */
	@Override
	public void exportJson(JSONObject obj, Connection con) throws SQLException {
		PreparedStatement pstm=null;
		// Only module 2 is seeded, which getModuleName labels with the "testReq" key.
		Integer moduleIds[] = new Integer[1];
		moduleIds[0] = 2;
		// 初始化锁管理表
		Integer projecid=obj.getInt("projectId");
		String sql = "insert into "+describe(projecid)+".lock_manage (project_id,module_id,isEnableLock) values (?,?,?)";
		pstm = con.prepareStatement(sql);
		for (int i = 0; i < moduleIds.length; i++) {
			pstm.setInt(1, obj.getInt("projectId"));
			pstm.setInt(2, moduleIds[i]);
			// New locks start with isEnableLock 0, which getEnableStateName shows as the
			// "enableStateFalse" label.
			pstm.setInt(3, 0);
			pstm.addBatch();
		}
		// The caller owns this connection: only the statement is closed, and no commit happens
		// here.
		pstm.executeBatch();
		pstm.close();
	}
    
	/**
	 * 导入数据
	 * @throws SQLException 
	 */
	public void importJson(JSONObject obj,Integer projectId) throws SQLException{
		// Each element of "lockManageArr" must carry "id" and "isEnableLock". Rows are matched by
		// id alone, and the projectId argument only chooses the schema.
		JSONArray ja =obj.getJSONArray("lockManageArr");
		Session session = openSession();
		Connection con=session.connection();
		PreparedStatement pstm=null;
		String sql = "update "+describe(projectId)+".lock_manage  set isEnableLock = ? where id = ?";
		pstm = con.prepareStatement(sql);
		JSONObject jo=null;
		for(int i=0 ;i < ja.size();i++){
			jo=ja.getJSONObject(i);
			pstm.setInt(1, jo.getInt("isEnableLock"));
			pstm.setInt(2, jo.getInt("id"));
			pstm.addBatch();
		}
		pstm.executeBatch();
		// The batch is committed explicitly here, as it is in deleteLocks.
		con.commit();
		closeResources(null, pstm, con, session);
	}
	
	/**
	 * 删除数据
	 * @throws SQLException 
	 */
	public void deleteLocks(JSONObject obj,Integer projectId) throws SQLException{
		// Each element of "projectArr" gives one project id, and every lock row of that project is
		// deleted. The schema still comes from the projectId argument, not from the elements.
		JSONArray ja =obj.getJSONArray("projectArr");
		Session session = openSession();
		Connection con=session.connection();
		PreparedStatement pstm=null;
		String sql = "delete from "+describe(projectId)+".lock_manage  where project_Id = ?";
		pstm = con.prepareStatement(sql);
		JSONObject jo=null;
		for(int i=0 ;i < ja.size() ;i++ ){
			jo=ja.getJSONObject(i);
			pstm.setInt(1, jo.getInt("projectId"));
			pstm.addBatch();
		}
		pstm.executeBatch();
		con.commit();
		closeResources(null, pstm, con, session);
	}
	
	/**
	 * Module ids 1 to 6 map to fixed translation keys, and any other id falls back to the "other"
	 * key, so the initial empty string is always replaced.
	 */
	public String getModuleName(int moduleId,String languageVersion) {
		String moduleName = "";
		switch (moduleId) {
		case 1:
			moduleName = LanguageBundle.translate("lockManagerDaoImpl.testPlan", languageVersion);
			break;
		case 2:
			moduleName = LanguageBundle.translate("lockManagerDaoImpl.testReq", languageVersion);
			break;
		case 3:
			moduleName = LanguageBundle.translate("lockManagerDaoImpl.testComp", languageVersion);
			break;
		case 4:
			moduleName = LanguageBundle.translate("lockManagerDaoImpl.testCase", languageVersion);
			break;
		case 5:
			moduleName = LanguageBundle.translate("lockManagerDaoImpl.testDictionary", languageVersion);
			break;
		case 6:
			moduleName = LanguageBundle.translate("lockManagerDaoImpl.dataPool", languageVersion);
			break;
		default:
			moduleName = LanguageBundle.translate("lockManagerDaoImpl.other", languageVersion);
			break;
		}
		return moduleName;
	}
	
	/**
	 * Only 0 and 1 have labels of their own; any other flag value is shown with the shared "other"
	 * key.
	 */
	public String getEnableStateName(int isEnableLock,String languageVersion){
		String isEnableLockName="";
		switch (isEnableLock) {
		case 0:
			isEnableLockName = LanguageBundle.translate("lockManagerDaoImpl.enableStateFalse", languageVersion);
			break;
		
		case 1:
			isEnableLockName = LanguageBundle.translate("lockManagerDaoImpl.enableStateTrue", languageVersion);
			break;
		default:
			isEnableLockName = LanguageBundle.translate("lockManagerDaoImpl.other", languageVersion);
		break;
		}
		return isEnableLockName;
	}

}
