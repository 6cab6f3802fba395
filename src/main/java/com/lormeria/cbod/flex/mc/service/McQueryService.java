/*
 * Declares query and update operations that each take a request JSON and return a JSON reply,
 * except queryList, which takes a raw Map and a condition string and returns an untyped List.
 */
package com.lormeria.cbod.flex.mc.service;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

public interface McQueryService {

	public abstract JSONObject queryPage(JSONObject requestJson);

	public abstract JSONObject queryByFilter(JSONObject requestJson);

	public abstract JSONObject queryCount(JSONObject requestJson);

	public abstract JSONObject queryCaseBySetAndCycle(JSONObject requestJson);

	public abstract JSONObject queryTaskCases(JSONObject requestJson);

	public abstract JSONObject loadCaseAndUsers(JSONObject requestJson);

	public abstract JSONObject changeOwner(JSONObject requestJson);

	/**
	 * Takes a language string besides the request, like dataByName in the data service.
	 */
	public abstract JSONObject queryByName(JSONObject requestJson, String language);

	public abstract JSONObject queryRunList(JSONObject requestJson);

	public abstract JSONObject updateCaseBaseinfo(JSONObject requestJson);

	public abstract JSONObject saveCaseState(JSONObject requestJson);

	public abstract JSONObject getRunInfo(JSONObject requestJson);

	public abstract List queryList(Map map, String condition);

	/**
	 * saveCaseFile and deleteCaseFile are the only members here declared to throw checked
	 * exceptions.
	 */
	public abstract JSONObject saveCaseFile(JSONObject requestJson) throws Exception;

	public abstract JSONObject deleteCaseFile(JSONObject requestJson) throws Exception;
}
