/*
 * Declares operations that each take a JSONObject and return a JSONObject, with no checked
 * exceptions. The interface keeps no state and fixes no order of calls.
 */
package com.lormeria.cbod.flex.service;

import net.sf.json.JSONObject;

public interface CommandService {

	public abstract JSONObject loadTasks(JSONObject params);

	public abstract JSONObject loadTasksByField(JSONObject params);

	public abstract JSONObject queryUsers(JSONObject params);

	public abstract JSONObject addTask(JSONObject taskParam);

	public abstract JSONObject updateTask(JSONObject taskParam);

	public abstract JSONObject deleteTask(JSONObject param);

	public abstract JSONObject queryTaskHistory(JSONObject params);

	public abstract JSONObject queryTasksName(JSONObject params);

	public abstract JSONObject queryTaskEditInfo(JSONObject local);

	/**
	 * queryReqTask, queryReqBaseInfo, queryReqReviewInfo, queryCaseTask, queryReviewTaskByUser and
	 * queryTaskUserReviewInfo take a second String named locale. Every other method here takes the
	 * JSONObject alone.
	 */
	public abstract JSONObject queryReqTask(JSONObject local, String locale);

	public abstract JSONObject queryReqBaseInfo(JSONObject params, String locale);

	public abstract JSONObject queryReqReviewInfo(JSONObject local, String locale);

	public abstract JSONObject queryReqSceneInfo(JSONObject local);

	public abstract JSONObject queryReqCaseInfo(JSONObject local);

	public abstract JSONObject queryReqBugInfo(JSONObject local);

	public abstract JSONObject saveReqReviewInfo(JSONObject local);

	public abstract JSONObject queryCaseTask(JSONObject local, String locale);

	public abstract JSONObject queryBugTask(JSONObject local);

	public abstract JSONObject queryUserInfo(JSONObject params);

	public abstract JSONObject createTask(JSONObject local);

	public abstract JSONObject queryReviewTask(JSONObject local);

	public abstract JSONObject queryReviewTaskByUser(JSONObject local, String locale);

	public abstract JSONObject editReviewTask(JSONObject local);

	public abstract JSONObject reviewTask(JSONObject local);

	public abstract JSONObject deleteReviewTask(JSONObject local);

	public abstract JSONObject queryTaskUserReviewInfo(JSONObject local, String locale);
}
