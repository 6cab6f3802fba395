/*
 * Serves notice records as JSON. Each public action reads its parameters from a JSONObject, calls
 * the NoticeService held in noticeDao, and answers with a JSONObject whose "flag" starts true and
 * is set false, together with an "errorInfo" text, when a step fails. queryAll pages and counts
 * notices and converts them through toJsonArray. deleteNotice walks a comma-separated id list.
 * editNotice and addNotice build a Notice from the request, pass it to the service, and echo back
 * the stamped user and time.
 */
package com.lormeria.cbod.flex.requirement;

import com.hibernate.mapping.Notice;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.api.NoticeService;
import com.lormeria.cbod.flex.factory.DaoRegistry;
import com.lormeria.cbod.flex.service.PaymentService;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class NoticeAction extends BaseController implements PaymentService {

	SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Obtained once per instance from DaoRegistry's getSettingDao and shared by every action.
	 */
	private NoticeService noticeDao = DaoRegistry.getInstance()
			.getSettingDao();

	public JSONObject queryAll(JSONObject jsonParam) throws SQLException {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		// The same projectId and isEnable value go to both listNotices and countNotices; the page
		// comes from the first call and "num" from the second.
		int currentPage = jsonParam.getInt("pageIndex"), pageSize = jsonParam
				.getInt("pageCount"), isRequester = jsonParam.getInt("isEnable");
		int projectId = jsonParam.getInt("projectId");

		try {
			Vector nlist = noticeDao.listNotices(projectId, currentPage,
					pageSize, isRequester);
			// On a null list the flag is set but execution goes on; toJsonArray then calls size()
			// on null, the exception is caught below, and errorInfo becomes "query fail".
			if (nlist == null) {
				result.put("flag", false);
				result.put("errorInfo", "list is null");
			}
			result.put("nlist", toJsonArray(nlist));

			result.put("num", noticeDao.countNotices(projectId, isRequester));
		} catch (Exception e) {
			result.put("flag", false);
			result.put("errorInfo", "query fail");
		}
		return result;
	}
	/**
	 * An empty list gives null, not an empty array. isAdmin is true only when the notice's
	 * projectId is -1. A null modifedDate is passed through as null, while createDate goes
	 * straight to toString.
	 */
	private JSONArray toJsonArray(Vector nlist) {
		JSONArray array = null;
		if (nlist.size() > 0) {
			array = new JSONArray();
			for (Iterator iterator = nlist.iterator(); iterator.hasNext();) {
				Notice notice = (Notice) iterator.next();
				boolean isAdmin = notice.getProjectId() == -1 ? true : false;
				JSONObject json = new JSONObject();
				json.put("pid", notice.getPid());
				json.put("title", notice.getTitle());
				json.put("significance", notice.getSignificance());
				json.put("content", notice.getContent());
				json.put("createDate", notice.getCreateDate().toString());
				json.put("status", notice.getStatus());
				json.put("createUser", notice.getCreateUser());
				json.put("modifedUser", notice.getModifedUser());
				json.put("modifedDate",notice.getModifedDate() == null ? null : notice.getModifedDate().toString());
				json.put("isAdmin",isAdmin);
				array.add(json);
			}
		}
		return array;
	}
	/**
	 * Each id is only passed to hasNotice. An id that returns false or throws SQLException sets
	 * the flag false, and the loop carries on with the rest. For "3,7", ids 3 and 7 are checked,
	 * and a non-numeric id throws NumberFormatException out of the method.
	 */
	public JSONObject deleteNotice(JSONObject jsonParam) throws SQLException {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		Integer projectId = jsonParam.getInt("projectId");

		String pids = jsonParam.getString("pids");
		String[] pidArray = pids.split(",");
		if (pidArray != null) {
			for (int i = 0; i < pidArray.length; i++) {

				try {
					if (!noticeDao.hasNotice(projectId, Integer
							.parseInt(pidArray[i]))) {
						result.put("flag", false);
						result.put("errorInfo", "delete false");
					}
				} catch (SQLException e) {
					result.put("flag", false);
					result.put("errorInfo", "delete false");
					e.printStackTrace();
				}
			}
		} else {
			result.put("pids", pids);
			result.put("errorInfo", "pid is null");
		}
		return result;
	}
	public JSONObject editNotice(JSONObject jsonParam) throws SQLException {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
		Notice notice = new Notice();
		notice.setProjectId(jsonParam.getInt("projectId"));
		notice.setPid(jsonParam.getInt("pid"));
		notice.setContent(jsonParam.getString("content"));
		notice.setTitle(jsonParam.getString("title"));
		notice.setModifedUser(jsonParam.getString("userName"));
		notice.setModifedDate(CommonUtils.currentDateTimeString());
		// significance is read as a string and parsed here, whereas addNotice reads it with
		// getInt.
		notice.setSignificance(Integer.parseInt(jsonParam
				.getString("significance")));
		notice.setStatus(jsonParam.getInt("status"));
		noticeDao.checkNotice(notice);
		// currentDateTimeString is called again here, so the time returned can differ from the one
		// stored on the notice.
		result.put("modifedDate", CommonUtils.currentDateTimeString());
		result.put("modifedUser", notice.getModifedUser());
		} catch (SQLException e) {
			result.put("flag", false);
			result.put("errorInfo", "updateNotice is fail");
		}
		return result;
	}
	public JSONObject addNotice(JSONObject jsonParam) throws SQLException {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			Notice notice = new Notice();
			// pid starts at 0, and the "id" in the response is read from the notice after
			// saveNotice returns.
			notice.setPid(0);
			notice.setContent(jsonParam.getString("content"));
			notice.setTitle(jsonParam.getString("title"));
			notice.setSignificance(jsonParam.getInt("significance"));

			notice.setCreateDate(CommonUtils.currentDateTimeString());
			notice.setProjectId(jsonParam.getInt("projectId"));
			notice.setStatus(jsonParam.getInt("status"));
			notice.setCreateUser(jsonParam.getString("userName"));
			noticeDao.saveNotice(notice);
			result.put("id", notice.getPid());
			result.put("createDate", notice.getCreateDate().toString());
			result.put("userName", notice.getCreateUser());
		} catch (SQLException e) {
			result.put("flag", false);
			result.put("errorInfo", "noticeAdd is fail!");
		}
		return result;
	}
	
	/**
	 * Prints the current timestamp; args is ignored, and since this is not main it runs only when
	 * called.
	 */
	public static void printDate(String[] args){
		Date date = CommonUtils.nowTimestamp();
		
		System.out.println(date.toString());
	};
}
