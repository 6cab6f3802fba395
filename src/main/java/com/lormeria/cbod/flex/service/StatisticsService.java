/*
 * Declares nine operations, each taking one JSONObject and returning a JSONObject, with no checked
 * exceptions. queryAllRole here returns a JSONObject, while ListService's method of the same name
 * returns a JSONArray.
 */
package com.lormeria.cbod.flex.service;

import net.sf.json.JSONObject;

public interface StatisticsService {

	public abstract JSONObject addRole(JSONObject info);

	public abstract JSONObject addState(JSONObject info);

	public abstract JSONObject deleteRole(JSONObject info);

	public abstract JSONObject deleteState(JSONObject info);

	public abstract JSONObject queryAllRole(JSONObject info);

	public abstract JSONObject getWorkflow(JSONObject info);

	public abstract JSONObject createWorkflow(JSONObject info);

	public abstract JSONObject getEachWorkflow(JSONObject info);

	public abstract JSONObject createEachWorkflow(JSONObject info);
}
