/*
 * Declares test plan and cycle management for a project. It covers listing, lookup, name and
 * schedule checks, and creating, updating and deleting TestPlan and TestPlanCycle objects. It also
 * covers case assignment, JSON export and import, and counter maps. Every method except
 * getPlanSummary may throw SQLException. addCycleSets is a default method that forwards to
 * filterCycles.
 */
package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ixvavex.manualtest.dao.module.TestPlan;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface TestPlanService extends UserDataHolder {

	List listPlansByProject(Integer projectId) throws SQLException;

	List listPlansByUser(Integer projectId) throws SQLException;

	List listPlanCyclesByPlan(Integer plan_id, Integer projectId)
	        throws SQLException;

	TestPlan getTestPlan(Integer projectId, Integer pk_id)
	        throws SQLException;

	boolean checkPlanName(String name, Integer pk_id,
	        String tier, Integer projectId)
	        throws SQLException;

	/**
	 * Five adjacent Integer ids follow the name, so positional swaps among them compile silently.
	 */
	boolean checkPlanSchedule(String name,
	        Integer planId, Integer cycleId,
	        Integer parentId, Integer cycle_type,
	        Integer projectId) throws SQLException;

	Integer savePlan(TestPlan testPlan, Integer projectId) throws SQLException;

	void deletePlan(Integer planId, Integer projectId) throws SQLException;

	void updatePlan(TestPlan testPlan, Integer projectId) throws SQLException;

	Integer saveCycle(TestPlanCycle testPlanCycle, Integer projectId)
	        throws SQLException;

	void deleteCycle(Integer cycleId, Integer projectId)
	        throws SQLException;

	void updateCycle(TestPlanCycle testPlanCycle, Integer projectId)
	        throws SQLException;

	List listCyclesByName(Integer projectId, String name,
	        Integer cycle_id) throws SQLException;

	List listCasesByPlan(Integer cycle_id, Integer projectId)
	        throws SQLException;

	List filterCycles(List cycle_sets, String user, Integer projectId)
	        throws SQLException;

	void assignCases(List tplList, Integer projectId) throws SQLException;

	String getPlanStatus(Integer projectId, Integer cycleId) throws SQLException;

	List listPlansPage(int projectId, int cycleId) throws SQLException;

	List queryPlans(int projectId, List runLogIds, String language)
	        throws SQLException;

	int countPlans(int projectId) throws SQLException;

	Map getPlanSummary(Integer cycleId, Integer projectId);

	boolean isPlanRunnable(Integer cycle_id, Integer projectId) throws SQLException;

	boolean isPlanClosed(Integer planId, Integer projectId) throws SQLException;

	/**
	 * run_project_id and project_id are two separate project ids of the same type, with project_id
	 * last as projectId is elsewhere.
	 */
	List listPlanResults(Integer run_project_id, Integer planId, Integer project_id)
	        throws SQLException;

	/**
	 * The final modifier on an interface parameter is not part of the signature, so
	 * implementations may drop it.
	 */
	JSONArray exportPlanStats(JSONObject js, final Integer projectId)
	        throws SQLException;

	JSONArray exportPlanCases(JSONObject js, final Integer projectId)
	        throws SQLException;

	JSONArray exportPlanResults(JSONObject js, final Integer projectId)
	        throws SQLException;

	JSONArray exportPlanDefects(JSONObject js, final Integer projectId)
	        throws SQLException;

	JSONArray exportPlanCycles(final JSONObject js, final Integer projectId)
	        throws SQLException;

	JSONArray exportPlanSummary(final JSONObject js, final Integer projectId)
	        throws SQLException;

	Map getPlanCounters(int projectId, Integer moduleType) throws SQLException;

	void applyPlanCounters(Map apContainer, int rqid, int projectId)
        throws SQLException;

	/**
	 * Matches applyPlanCounters except that projectId is an Integer here rather than an int.
	 */
	void recordPlanCounters(Map apContainer, int rqid, Integer projectId)
        throws SQLException;

	/**
	 * isOffline is an int, not a boolean.
	 */
	JSONArray buildPlanJson(List planIds, int projectId, int isOffline)
        throws SQLException;

	/**
	 * Takes an SQL string and no projectId, so the caller supplies the whole statement.
	 */
	List listPlansByTag(String sql) throws SQLException;

	/**
	 * Takes only the JSON object, with no projectId argument.
	 */
	void importPlanJson(JSONObject jsonObject) throws SQLException;

	boolean isPlanAllowed(Integer cycleId, Integer projectId) throws SQLException;

	default List addCycleSets(List cycleSets, String userName, Integer projectId) throws SQLException {
		// Passes userName as the user parameter of filterCycles, returns its list directly and
		// lets its SQLException propagate.
		return filterCycles(cycleSets, userName, projectId);
	}
}
