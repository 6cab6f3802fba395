package com.lormeria.cbod.flex.service;

import net.sf.json.JSONObject;

/**
 * Project statistics: requirements, cases and bugs counted by property, state, name and user,
 * as ProjectProcessAction calls them (implemented by StatisticsHandler).
 */
public interface ProjectService {

	/**
	 * Every method takes the request as a JSONObject and returns the result as one; the fields in
	 * both are set by the implementation.
	 */
	public abstract JSONObject queryVersionAll(JSONObject data);

	public abstract JSONObject countReqByProperty(JSONObject data);

	/**
	 * The only method here that takes a user id in addition to the JSON data.
	 */
	public abstract JSONObject getPropertyAll(JSONObject data, String userId);

	public abstract JSONObject countReqCaseAndBug(JSONObject data);

	public abstract JSONObject queryReqByName(JSONObject data);

	public abstract JSONObject countReqCaseByState(JSONObject data);

	public abstract JSONObject countCaseBugByState(JSONObject data);

	public abstract JSONObject queryCaseByName(JSONObject data);

	public abstract JSONObject countBugByProperty(JSONObject data);

	public abstract JSONObject queryReqCaseBugByPropertyValue(JSONObject data);

	public abstract JSONObject queryBugName(JSONObject data);

	public abstract JSONObject countUserCaseAndBug(JSONObject data);

	public abstract JSONObject countCaseOrBugByUser(JSONObject data);

	public abstract JSONObject queryRequirement(JSONObject data);
}
