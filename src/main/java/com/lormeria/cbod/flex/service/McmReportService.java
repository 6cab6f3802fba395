/*
 * Each call takes a JSONObject; getReportInfo also takes lang and returns an object, while the
 * others return arrays.
 */
package com.lormeria.cbod.flex.service;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface McmReportService {

	public abstract JSONObject getReportInfo(JSONObject paramJson,String lang);

	public abstract JSONArray listReqRuns(JSONObject paramJson);

	public abstract JSONArray listCaseRuns(JSONObject paramJson);
}
