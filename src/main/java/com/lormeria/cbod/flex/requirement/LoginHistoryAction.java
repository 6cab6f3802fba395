/*
 * Exposes login history and live sessions as JSON. query pages stored login records through a
 * MapQueryService, and queryCurrentLogin reads the in-memory list held by EncodingActionServlet.
 * removeLoginSession drops chosen sessions from OnlineUserRegistry and records their logout.
 * Failures inside the try blocks set flag false rather than propagate.
 */
package com.lormeria.cbod.flex.requirement;

import com.lormeria.cbod.flex.action.BaseAction;
import com.allarel.struts.controller.EncodingActionServlet;
import com.allarel.struts.controller.OnlineUserRegistry;
import com.hibernate.mapping.LoginHistory;
import com.lormeria.cbod.flex.api.MapQueryService;
import com.lormeria.cbod.flex.factory.DaoRegistry;
import com.lormeria.cbod.flex.service.MapJsonQuery;
import com.lormeria.cbod.flex.support.LoginHistoryDao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class LoginHistoryAction extends BaseAction implements MapJsonQuery {

	private MapQueryService loginHistoryService = DaoRegistry.getInstance().getAuditDao();
	
	Logger logger = Logger.getLogger(LoginHistoryAction.class);
	
	/**
	 * pageIndex, pageCount and projectId are read before the try, so missing keys throw. A null
	 * page sets flag false, yet the count still runs and loginList is put as null.
	 */
	public JSONObject query(Map map, JSONObject jo) throws SQLException{
		JSONObject result = new JSONObject();
		result.put("flag", true);
		int path = jo.getInt("pageIndex");
		int count = jo.getInt("pageCount");
		Integer projectId=jo.getInt("projectId");
		try {
			List alist = loginHistoryService.queryMapRows(map, path, count, projectId);
			if (alist == null) {
				result.put("flag", false);
				result.put("errorInfo", "list is null");
			}
			result.put("num", loginHistoryService.countMapRows(map, projectId));
			result.put("loginList", toJsonArray(alist));
		} catch (Exception e) {
			result.put("flag", false);
			result.put("errorInfo", "query fail");
		}
		return result;
	}
	
	private JSONArray toJsonArray(List list) {
		JSONArray jArray = null;
		// Null and empty lists both return null, not an empty array.
		if (list != null && list.size() > 0) {
			jArray = new JSONArray();
			JSONObject subObj;
			LoginHistory loginHistory;
			for (Object obj : list) {
				subObj = new JSONObject();
				loginHistory = (LoginHistory) obj;
				subObj.put("id", loginHistory.getId());
				subObj.put("userName", loginHistory.getUsername());
				subObj.put("loginTime", loginHistory.getLoginTime());
				subObj.put("logoutTime", loginHistory.getLogoutTime());
				subObj.put("ip", loginHistory.getIp());
				jArray.add(subObj);
			}
		}
		return jArray;
	}

	public JSONObject queryCurrentLogin(JSONObject jo){
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			JSONArray array = null;
			JSONObject object;
			// Each entry is an Object[] with the IP at index 0, the session id at 1 and the user
			// name at 2. A null or empty list leaves returnInfo null.
			List list = EncodingActionServlet.list;
			if(list!=null && list.size()>0){
				array = new JSONArray();
				for(int i=0; i<list.size(); i++){
					Object[] tmp = (Object[])list.get(i);
					object = new JSONObject();
					object.put("ip", tmp[0]);
					object.put("sessionId", tmp[1]);
					object.put("userName", tmp[2]);
					array.add(object);
				}
			}
			result.put("returnInfo", array);
		} catch (Exception e) {
			logger.error(e.getMessage());
			result.put("flag", false);
		}
		return result;
	}
	
	public JSONObject removeLoginSession(JSONObject jo){
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			// sessionId must be an array of objects, each holding its own sessionId string.
			JSONArray array = jo.getJSONArray("sessionId");
			List<String> sessions = new ArrayList<String>(array.size());
			for(int i=0; i<array.size(); i++){
				sessions.add(array.getJSONObject(i).getString("sessionId"));
			}
			// The users removed for those sessions are recorded as logged out in one batch, and
			// the response echoes the request array.
			List<String> users = OnlineUserRegistry.removeUsersBySession(sessions);
			LoginHistoryDao.recordBatchLogout(users);
			result.put("returnInfo", array);
		} catch (Exception e) {
			logger.error(e.getMessage());
			result.put("flag", false);
		}
		return result;
	}

}
