package com.lormeria.cbod.flex.service;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Saved statistics reports (requirement.ReportService), under the names ReportAction calls.
 * getReportArr returns one object holding the built charts in "reportArr".
 */
public interface JsonArrayQuery {

	public abstract JSONObject saveReport(JSONObject parameter, String language);

	public abstract JSONObject deleteReport(JSONObject parameter);

	public abstract JSONObject getReportByUserName(JSONObject parameter);

	public abstract JSONObject getReportArr(JSONArray oprationRole,String userId ,int projectId, String i18n);
}
