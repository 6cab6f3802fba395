/*
 * Pages through a project's deletion-history records, returning one page of rows and the total
 * count as JSON.
 */
package com.lormeria.cbod.flex.requirement;

import com.lormeria.cbod.flex.action.BaseAction;
import com.hibernate.mapping.DeleteHistory;
import com.lormeria.cbod.flex.api.DeleteHistoryService;
import com.lormeria.cbod.flex.factory.DaoRegistry;
import com.lormeria.cbod.flex.service.MapStringJsonQuery;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 删除历史的翻页查询
 *
 */
public class DeleteHistoryAction extends BaseAction implements MapStringJsonQuery {

	/**
	 * History DAO from the DaoRegistry singleton, used for both the page query and the count.
	 */
	private DeleteHistoryService deleteHistoryService = DaoRegistry.getInstance().getLogDao();
	
	public DeleteHistoryAction(){
		
	}
	
	/**
	 * map and orderCols pass untouched to the DAO. The projectId, pageIndex and pageCount reads
	 * sit before the try, so a missing key throws instead of setting flag false.
	 */
	public JSONObject queryHistory(Map map, JSONObject jo, String orderCols) throws SQLException {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		int projectid = jo.getInt("projectId");
		int pageIndex = jo.getInt("pageIndex");
		int pageCount = jo.getInt("pageCount");
		try {
			List alist = deleteHistoryService.queryDeleteHistory(map, pageIndex, pageCount, orderCols, projectid);
			// A null page sets flag false, but the count is still queried and testList is put with
			// a null array.
			if (alist == null) {
				result.put("flag", false);
				result.put("errorInfo", "list is null");
			}
			result.put("num", deleteHistoryService.countDeleteHistory(map, projectid));
			result.put("testList", toJsonArray(alist));
		} catch (SQLException e) {
			result.put("flag", false);
			result.put("errorInfo", "query fail");
		}
		return result;
	}
	
	private JSONArray toJsonArray(List list) {
		JSONArray jArray = null;
		// Null and empty lists both give null, not an empty array.
		if (list != null && list.size() > 0) {
			jArray = new JSONArray();
			JSONObject subObj;
			DeleteHistory history;
			for (Object obj : list) {
				subObj = new JSONObject();
				history = (DeleteHistory) obj;
				subObj.put("username", history.getUsername());
				subObj.put("modelValue", history.getModelValue());
				subObj.put("createDate", history.getCreateDate());
				subObj.put("name", history.getName());
				subObj.put("projectName", history.getProjectName());
				jArray.add(subObj);
			}
		}
		return jArray;
	}

}
