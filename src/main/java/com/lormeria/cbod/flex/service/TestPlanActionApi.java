/*
 * Declares operations that take a net.sf.json JSONObject and return JSON, with two departures from
 * that shape. One listing call declares a checked Exception, and one builder returns a
 * TcPlanReportBean object instead of JSON. The interface keeps no state and requires no order of
 * calls.
 */
package com.lormeria.cbod.flex.service;

import com.ixvavex.tcPlan.reportBean.TcPlanReportBean;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Test plans, their cycles and cycle sets, run logs and plan reports (TestPlanAction), under the
 * names TcPlanAction calls. The calls taking a String also take the language.
 */
public interface TestPlanActionApi {

	public abstract JSONObject loadPlan(JSONObject jo);

	/**
	 * The only method here declaring throws Exception, so every caller must catch or rethrow it.
	 */
	public abstract JSONArray listPlanVersions(JSONObject jo) throws Exception;

	public abstract JSONObject loadCycle(JSONObject jo);

	public abstract JSONObject getTestPlanById(JSONObject jo);

	public abstract JSONObject addPlan(JSONObject jo);

	public abstract JSONObject updatePlan(JSONObject jo);

	public abstract JSONObject deletePlan(JSONObject jo,String lang);

	public abstract JSONObject addPlanCycle(JSONObject jo);

	public abstract JSONObject updatePlanCycle(JSONObject jo);

	public abstract JSONObject deleteCycle(JSONObject jo);

	public abstract JSONObject loadCycleSetList(JSONObject jo);

	public abstract JSONObject loadSetList(JSONObject jo);

	public abstract JSONObject addSetToCycle(JSONObject jo);

	public abstract JSONObject deleteSetFromCycle(JSONObject jo);

	public abstract JSONObject getRunId(JSONObject jo);

	public abstract JSONObject getRunLogInfoByCycleId(JSONObject jo);

	public abstract JSONObject getRunLogTestReport(JSONObject jo, String lang);

	/**
	 * Returns a TcPlanReportBean rather than JSON, the one non-JSON result in this interface.
	 */
	public abstract TcPlanReportBean buildReportBean(JSONObject jo, String lang);

	public abstract JSONObject loadCycleProcess(JSONObject jo);

	public abstract JSONObject queryPlanAttribute(JSONObject jo);

	public abstract JSONObject getAttributeValueByReqId(JSONObject jo);

	public abstract JSONObject countPlanCaseAndReq(JSONObject jo);

	public abstract JSONObject countCycleCaseAndReq(JSONObject jo);

	public abstract JSONObject queryBugByVersion(JSONObject jo);

	public abstract JSONObject queryBug(JSONObject jo);

	/**
	 * Like every method here except listPlanVersions, it declares no checked exception, so
	 * failures surface through the result or as unchecked exceptions.
	 */
	public abstract JSONObject updateCycleIdByBugId(JSONObject jo);
}
