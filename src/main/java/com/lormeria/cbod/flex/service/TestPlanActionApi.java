package com.lormeria.cbod.flex.service;

import com.ixvavex.tcPlan.reportBean.TcPlanReportBean;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Test plan action API interface
 */
public interface TestPlanActionApi {

    // ==================== Plan Execution ====================

    /** Start plan execution */
    JSONObject startPlan(JSONObject param);

    /** Stop plan execution */
    JSONObject stopPlan(JSONObject param);

    /** Pause plan execution */
    JSONObject pausePlan(JSONObject param);

    /** Get plan by name */
    JSONObject getPlanByName(JSONObject param, String planName);

    /** Resume plan execution */
    JSONObject resumePlan(JSONObject param);

    // ==================== Plan Status & Query ====================

    /** Get plan status */
    JSONObject getPlanStatus(JSONObject param);

    /** Get plan detail */
    JSONObject getPlanDetail(JSONObject param);

    /** List all test plans */
    JSONObject listPlans(JSONObject param);

    /** Create a new test plan */
    JSONObject createPlan(JSONObject param);

    /** Update test plan */
    JSONObject updatePlan(JSONObject param);

    /** Delete test plan */
    JSONObject deletePlan(JSONObject param);

    /** Copy test plan */
    JSONObject copyPlan(JSONObject param);

    // ==================== Plan Actions ====================

    /** List actions in plan */
    JSONArray listPlanActions(JSONObject param) throws Exception;

    /** Add action to plan */
    JSONObject addPlanAction(JSONObject param);

    /** Remove action from plan */
    JSONObject removePlanAction(JSONObject param);

    /** Update plan action */
    JSONObject updatePlanAction(JSONObject param);

    /** Get action by name in plan */
    JSONObject getPlanActionByName(JSONObject param, String actionName);

    // ==================== Plan Reports ====================

    /** Get plan execution report */
    TcPlanReportBean getPlanReport(JSONObject param, String planId);

    /** Get plan summary */
    JSONObject getPlanSummary(JSONObject param);

    /** Get plan report list */
    JSONObject listPlanReports(JSONObject param);

    /** Export plan report */
    JSONObject exportPlanReport(JSONObject param);

    // ==================== Advanced Plan Ops ====================

    /** Import plan */
    JSONObject importPlan(JSONObject param);

    /** Get plan history */
    JSONObject getPlanHistory(JSONObject param);

    /** Get plan owner */
    JSONObject getPlanOwner(JSONObject param);

    /** Set plan owner */
    JSONObject setPlanOwner(JSONObject param);

    // ==================== Plan Archive ====================

    /** Archive plan */
    JSONObject archivePlan(JSONObject param);

}
