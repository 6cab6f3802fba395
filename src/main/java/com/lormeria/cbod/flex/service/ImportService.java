/*
 * Declares a contract that mostly exchanges json-lib JSONObjects, with a String lang argument on
 * some methods. Six methods declare throws Exception, so callers must catch or rethrow that broad
 * type; writeBugReportExcel declares IOException, and the rest declare nothing. exportBugExcel
 * returns raw bytes, and writeBugReportExcel returns nothing and takes a path String instead.
 */
package com.lormeria.cbod.flex.service;

import java.io.IOException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Bug management: entry, lists, filters, workflow steps, files, custom fields and reports,
 * as BugManageAction, BugServlet and the chart reports call them (implemented by BugAction).
 */
public interface ImportService {

	public abstract JSONObject queryBugBaseInfo(JSONObject params);

	public abstract JSONObject queryBugDetailBaseInfo(JSONObject params);

	public abstract JSONObject reportBug(JSONObject params, String lang);

	/**
	 * getBugList and getBugListByField declare throws Exception, while getBugListByFilter declares
	 * nothing, so these list calls need different handling at the call site.
	 */
	public abstract JSONObject getBugList(JSONObject params) throws Exception;

	public abstract JSONObject getBugListByField(JSONObject params) throws Exception;

	public abstract JSONObject queryInfoForView(JSONObject params, String lang);

	public abstract JSONObject getWorkflowInfo(JSONObject params);

	public abstract JSONObject operateWorkFlow(JSONObject params, String lang);

	public abstract JSONObject queryFilterBaseInfo(JSONObject params);

	public abstract JSONObject saveFilter(JSONObject params);

	public abstract JSONObject deleteFilter(JSONObject params);

	public abstract JSONObject setDefaultFilter(JSONObject params);

	public abstract JSONObject searchBugByFilter(JSONObject params);

	public abstract JSONObject getReportData(JSONObject params);

	public abstract JSONObject deleteBugFile(JSONObject params);

	public abstract JSONObject deleteOtherBugFile(JSONObject params);

	public abstract JSONObject queryFilterList(JSONObject params);

	public abstract JSONObject getBugListByFilter(JSONObject params);

	public abstract JSONObject getAllCustomField(JSONObject params) throws Exception;

	/**
	 * Returns the whole export as one byte array, so it is held in memory in full and the caller
	 * writes or streams it.
	 */
	public abstract byte[] exportBugExcel(JSONObject params, String lang);

	public abstract JSONObject getBugUpOrDown(JSONObject params);

	public abstract JSONObject loadField(JSONObject params);

	public abstract JSONObject getBugFieldAll(JSONObject params);

	public abstract JSONObject getComboBoxField(JSONObject params) throws Exception;

	public abstract JSONObject getFieldReportData(JSONObject params) throws Exception;

	public abstract JSONObject getBug(JSONObject params) throws Exception;

	public abstract JSONObject mergeBug(JSONObject params);

	public abstract JSONObject getBugFieldReportData(JSONObject params, String lang);

	public abstract JSONObject getNewBugField(JSONObject params, String lang);

	/**
	 * One of four array-returning methods, and the only one of them that also takes lang.
	 */
	public abstract JSONArray getDefaultField(JSONObject params, String lang);

	/**
	 * The single-field and double-field report variants take lang, while the multi-field and
	 * multi-field-grouped variants do not.
	 */
	public abstract JSONObject getSingleFieldReportData(JSONObject params, String lang);

	public abstract JSONObject getDoubleFieldReportData(JSONObject params, String lang);

	public abstract JSONObject getMultiFieldReportData(JSONObject params);

	public abstract JSONObject getMultiFieldGroupedReportData(JSONObject params);

	/**
	 * Takes two arrays and a path String and returns void, so success shows only as the absence of
	 * an IOException.
	 */
	public abstract void writeBugReportExcel(JSONArray bugReportTitle2, JSONArray arr, String path) throws IOException;

	public abstract JSONObject getBugStatusInfo(JSONObject params);

	public abstract JSONObject getBugReopenReport(JSONObject params);

	public abstract JSONObject checkBugIsExist(JSONObject params);

	public abstract JSONArray queryVersion(JSONObject obj);

	public abstract JSONArray queryPlanByVersionId(JSONObject obj);

	public abstract JSONArray queryCycleByPlanId(JSONObject obj);
}
