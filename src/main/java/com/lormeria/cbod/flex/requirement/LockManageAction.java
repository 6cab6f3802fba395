/*
 * Reads and writes lock-management settings as JSON by delegating to a JsonImportService. flag
 * reports whether the call ended without an SQLException.
 */
package com.lormeria.cbod.flex.requirement;

import com.ralrivo.tc.dao.TestCenterConstants;
import com.lormeria.cbod.flex.api.JsonImportService;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.cbod.flex.service.ChartService;

import java.sql.SQLException;

import net.sf.json.JSONObject;

public class LockManageAction implements ChartService, TestCenterConstants {

	private JsonImportService lockManageService = DataServices.getInstance().getMessageDao();

	public LockManageAction() {
	}

	public JSONObject queryLockManage(JSONObject jo, String type) {
		JSONObject result = new JSONObject();
		try {
			// The result of parseJsonArray for jo and type goes under lockManageArr; only
			// SQLException is caught here.
			result.put("lockManageArr", lockManageService.parseJsonArray(jo, type));
			result.put("flag", true);
		} catch (SQLException e) {
			result.put("flag", false);
			e.printStackTrace();
		}
		return result;
	}

	public JSONObject updateLockManage(JSONObject jo) {
		JSONObject result = new JSONObject();
		try {
			Integer projectId = jo.getInt("projectId");
			// The whole request goes to importJson. A missing projectId throws out of the method,
			// since the catch covers SQLException only.
			lockManageService.importJson(jo, projectId);
			result.put("flag", true);
		} catch (SQLException e) {
			result.put("flag", false);
			e.printStackTrace();
		}
		return result;
	}

}
