/*
 * Declares a contract built on json-lib types. Every method takes a JSONObject and returns either
 * a JSONObject or a JSONArray, so callers pass the request fields by key and read the reply out of
 * the returned structure. No method declares a checked exception. The interface holds no state and
 * fixes no order of calls.
 */
package com.lormeria.cbod.flex.service;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Test sets (CaseDependencyHandler): the set tree, dependencies, in/out arguments, groups, copy and
 * move, under the names TcSetAction calls. deleteCaseGroup also takes the user.
 */
public interface ArrayQueryService {

	/**
	 * Returns an array rather than an object. queryTestSetDepend, getIOArg, queryComList,
	 * queryDependComData and getCaseAllData do the same.
	 */
	public abstract JSONArray loadSetTree(JSONObject request);

	public abstract JSONObject loadSetByGroup(JSONObject request);

	public abstract JSONArray queryTestSetDepend(JSONObject request);

	public abstract JSONObject addDependCase(JSONObject request);

	public abstract JSONObject deleteDependCom(JSONObject request);

	public abstract JSONObject refreshDependCom(JSONObject request);

	public abstract JSONObject addIOArg(JSONObject request);

	public abstract JSONArray getIOArg(JSONObject request);

	public abstract JSONObject removeIOArg(JSONObject request);

	public abstract JSONArray queryComList(JSONObject request);

	public abstract JSONArray queryDependComData(JSONObject request);

	public abstract JSONArray getCaseAllData(JSONObject request);

	public abstract JSONObject updateCaseAllData(JSONObject request);

	public abstract JSONObject addCaseGroup(JSONObject args);

	/**
	 * The only method here with a second parameter, and the String comes after the JSONObject of
	 * arguments.
	 */
	public abstract JSONObject deleteCaseGroup(JSONObject args,String userId);

	public abstract JSONObject addCase(JSONObject request);

	public abstract JSONObject deleteCase(JSONObject request);

	public abstract JSONObject pasteCase(JSONObject request);

	public abstract JSONObject cutCase(JSONObject request);

	public abstract JSONObject addCaseDepend(JSONObject request);

	public abstract JSONObject loadDependCom(JSONObject request);

	public abstract JSONObject queryCaseArgIo(JSONObject request);
}
