/*
 * Declares operations that each take a JSONObject and return a JSONObject. setHandRun and
 * getHandleTestCase also take a language String, and no method declares a checked exception.
 */
package com.lormeria.cbod.flex.service;

import net.sf.json.JSONObject;

public interface LinkService {

	public abstract JSONObject getCycleList(JSONObject params);

	public abstract JSONObject getCycleInitiated(JSONObject params);

	public abstract JSONObject addCycleSet(JSONObject params);

	public abstract JSONObject setHandRun(JSONObject params,String Language);

	public abstract JSONObject checkCycleRelateSet(JSONObject params);

	public abstract JSONObject queryOtherCycleList(JSONObject params);

	public abstract JSONObject getHandleTestCase(JSONObject params,String language);

	public abstract JSONObject getNextTestCaseInfo(JSONObject params);
}
