/*
 * Handles project function-group (priority) records and the project's application list, exchanging
 * JSON with the caller through priorityDao. queryFunGroup and importPriority share
 * buildFunctionList, so the function array they return has the same shape. Write methods turn a
 * DAO return of 0 into a "name already exist!" error. Thrown exceptions are logged and reported
 * with flag false.
 */
package com.lormeria.cbod.flex.requirement;

import com.hibernate.mapping.ApplicationTable;
import com.hibernate.mapping.PriorityTable;
import com.ralrivo.tc.lang.LanguageBundle;
import com.lormeria.cbod.flex.api.PriorityDao;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.cbod.flex.service.TreeService;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.jfree.util.Log;

public class PriorityHandler extends BaseController implements TreeService {

	/**
	 * Each method uses this single DAO instance, which is taken from the factory when the handler
	 * is created.
	 */
	PriorityDao priorityDao = DataServices.getInstance().getPaymentDao();
	
	@Override
	public JSONObject queryFunGroup(JSONObject params) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		// projectId is read before the try block, so a missing or non-numeric value throws out of
		// the method instead of producing flag false.
		int projectId = params.getInt("projectId");
		try {
			// The reply bundles three lists: access-level picks for the role selector, the
			// function groups, and the application rows.
			result.put("roleList", getProjectPickList("user_table_access_level",projectId));
			result.put("funArr", buildFunctionList(projectId));
			List<ApplicationTable> priorityList = priorityDao.findApplications(projectId);
			
			JSONArray priority_array = new JSONArray();
			if(priorityList!=null&&priorityList.size()>0)
			{
				for (ApplicationTable ap : priorityList) {

					JSONObject currentRow = new JSONObject();
					
					currentRow.put("priorityNo", ap.getPriorityNo());
					currentRow.put("appName", ap.getAppName());
					currentRow.put("appDesc", ap.getAppDesc());
					currentRow.put("appLevel", ap.getAppLevel());
					currentRow.put("flag", ap.getFlag());
					currentRow.put("module", ap.getBelongModule());
					
					priority_array.add(currentRow);
				}
			}
			result.put("appList", priority_array);
		} catch (Exception e) {
			Log.error(e.getMessage());
			result.put("flag", false);
		}
		return result;
	}

	/**
	 * @param projectId
	 * @throws SQLException
	 */
	private JSONArray buildFunctionList(int projectId) throws SQLException {
		List<PriorityTable> priorityTable = priorityDao.findPriorities(  projectId);
		JSONArray array = new JSONArray();
		if(priorityTable!=null&&priorityTable.size()>0)
		{
			for (PriorityTable temp : priorityTable) {
				JSONObject json = new JSONObject();
				json.put("id", temp.getPkid());
				json.put("name", temp.getFunGroupName());
				json.put("role", temp.getAccess_level());
				json.put("fieldString", temp.getPriority_field());
				// Entries whose pkid is below 7 are marked not enabled and all others enabled. For
				// example, pkid 6 gives false and pkid 7 gives true.
				if (temp.getPkid() < 7) {
					json.put("enable", false);
				} else {
					json.put("enable", true);
				}
				array.add(json);
			}
		}
		return array;
	}

	@Override
	public JSONObject addPriority(JSONObject params) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		int projectId = params.getInt("projectId");
		int roleId = params.getInt("roleId");
		String funName = params.getString("funName");
		String filedString = params.getString("filedString");
		
		try {
			int pkId = priorityDao.addPriority(funName, filedString, roleId, projectId);
			// The DAO returns the new key. A value of 0 is read as a name clash, and no pkId is
			// sent back in that case.
			if (pkId == 0) {
				result.put("flag", false);
				result.put("errorInfo", "name already exist!");
			} else {
				result.put("pkId", pkId);
			}
		} catch (Exception e) {
			Log.error(e.getMessage());
			result.put("flag", false);
			result.put("errorInfo", "add priority fail!");
		}
		return result;
	}

	@Override
	public JSONObject updatePriority(JSONObject params) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		int projectId = params.getInt("projectId");
		int roleId = params.getInt("roleId");
		String funName = params.getString("funName");
		String filedString = params.getString("filedString");
		int id = params.getInt("id");
		
		try {
			int pkId = priorityDao.updatePriority(funName, id, filedString, roleId, projectId);
			// A return of 0 is read as a name clash. On success the reply carries only flag true.
			if (pkId == 0) {
				result.put("flag", false);
				result.put("errorInfo", "name already exist!");
			} 
		} catch (Exception e) {
			Log.error(e.getMessage());
			result.put("flag", false);
			result.put("errorInfo", "add priority fail!");
		}
		return result;
	}

	@Override
	public JSONObject deleteFunGroups(JSONObject params) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		// "ids" is a JSON array string of objects that each have an "id". It is parsed before the
		// try block, so malformed input throws out of the method rather than setting flag false.
		JSONArray priority_array = JSONArray.fromObject(params.getString("ids"));
		int projectId = params.getInt("projectId");
		int[] ids = new int[priority_array.size()];
		
		for (int i = 0; i < priority_array.size(); i++) {
			JSONObject obj = priority_array.getJSONObject(i);
			ids[i] = obj.getInt("id");
		}
		try {
			priorityDao.deletePriorities(ids, projectId);
		} catch (Exception e) {
			Log.error(e.getMessage());
			result.put("flag", false);
			result.put("errorInfo", "delete priority fail!");
		}
		return result;
	}

	@Override
	public JSONObject importPriority(JSONObject params,String Language) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		String exist_ = null;
		int projectId = params.getInt("projectId");
		try {
			exist_ = priorityDao.importPriorities(projectId);
			// A non-empty return lists the names that already exist and goes into the "{0}" slot
			// of the translated message. An empty return means the import went through, and the
			// refreshed function list is returned. A null return throws here and is reported as
			// the import-failure message.
			if(exist_.length()>0){
				result.put("flag", false);
				
				String functionExist= LanguageBundle.translate("priorityServiceImpl.functionExist", Language);
				result.put("errorInfo",functionExist.replace("{0}", exist_));
			} else {
				result.put("funArr", buildFunctionList(projectId));
			}
		} catch (Exception e) {
			Log.error(e.getMessage());
			result.put("flag", false);
			String importRoleFails= LanguageBundle.translate("priorityServiceImpl.importRoleFails", Language);
			result.put("errorInfo",importRoleFails );
		}
		return result;
	}

}
