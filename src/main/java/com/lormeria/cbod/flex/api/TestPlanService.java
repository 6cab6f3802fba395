package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ixvavex.manualtest.dao.module.TestPlan;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Test plan and cycle operations. Most methods declare SQLException.
 */
public interface TestPlanService extends UserDataHolder {

	List listPlansByProject(Integer entityId) throws SQLException;

	List listPlansByUser(Integer userId) throws SQLException;

	List listPlanCyclesByPlan(Integer testPlanId, Integer planId)
	        throws SQLException;

	TestPlan getTestPlan(Integer planId, Integer planRelationId)
	        throws SQLException;

	/**
	 * The plan id arrives here as a String but is an Integer in checkPlanSchedule. Callers must
	 * convert it accordingly.
	 */
	boolean checkPlanName(String plan_id_param, Integer relation_id_param,
	        String plan_name_param, Integer relation_state_param)
	        throws SQLException;

	boolean checkPlanSchedule(String plan_name_param,
	        Integer relation_id_param, Integer plan_id_param,
	        Integer plan_state_param, Integer relation_state_param,
	        Integer phase_define_id_param) throws SQLException;

	Integer savePlan(TestPlan testPlan, Integer ownerId) throws SQLException;

	void deletePlan(Integer optionId, Integer moduleId) throws SQLException;

	void updatePlan(TestPlan testPlan, Integer techId) throws SQLException;

	Integer saveCycle(TestPlanCycle testPlanCycle, Integer codeModuleID_param)
	        throws SQLException;

	void deleteCycle(Integer testPlanCycleId, Integer planId)
	        throws SQLException;

	void updateCycle(TestPlanCycle testPlanCycle, Integer schedule_id_param)
	        throws SQLException;

	List listCyclesByName(Integer testCaseId, String testCaseName,
	        Integer testPlanCycleId) throws SQLException;

	List listCasesByPlan(Integer phaseId, Integer testPlanCycleId)
	        throws SQLException;

	List filterCycles(List planCycleList, String izCount, Integer userId)
	        throws SQLException;

	void assignCases(List list, Integer userId) throws SQLException;

	String getPlanStatus(Integer id, Integer planto) throws SQLException;

	List listPlansPage(int codeId, int result_code) throws SQLException;

	List queryPlans(int project_id, List p_ids, String queryString)
	        throws SQLException;

	int countPlans(int project_id) throws SQLException;

	/**
	 * Declares no checked exception, unlike the other plan lookups.
	 */
	Map getPlanSummary(Integer targetId, Integer planId);

	boolean isPlanRunnable(Integer id, Integer b) throws SQLException;

	boolean isPlanClosed(Integer id, Integer b) throws SQLException;

	List listPlanResults(Integer key, Integer fileId, Integer schemaId)
	        throws SQLException;

	/**
	 * The export methods share the signature (JSONObject, Integer) and return a JSONArray. Keep
	 * their parameters aligned.
	 */
	JSONArray exportPlanStats(JSONObject js, final Integer user_id)
	        throws SQLException;

	JSONArray exportPlanCases(JSONObject js, final Integer user_id)
	        throws SQLException;

	JSONArray exportPlanResults(JSONObject js, final Integer work_id)
	        throws SQLException;

	JSONArray exportPlanDefects(JSONObject js, final Integer user_id)
	        throws SQLException;

	JSONArray exportPlanCycles(final JSONObject js, final Integer user_id)
	        throws SQLException;

	JSONArray exportPlanSummary(final JSONObject js, final Integer work_id)
	        throws SQLException;

	/**
	 * Pairs with applyPlanCounters and recordPlanCounters, which consume the Map this returns.
	 */
	Map getPlanCounters(int projectId, Integer phaseId) throws SQLException;

	void applyPlanCounters(Map map, int targetId, int execId)
        throws SQLException;

	void recordPlanCounters(Map map, int userId, Integer projectId)
        throws SQLException;

	JSONArray buildPlanJson(List plans, int planId, int execId)
        throws SQLException;

	List listPlansByTag(String string) throws SQLException;

	void importPlanJson(JSONObject jsonObject) throws SQLException;

	boolean isPlanAllowed(Integer typeId, Integer fk_execution_result) throws SQLException;

	default List addCycleSets(List cycleSets, String userName, Integer projectId) throws SQLException {
		return filterCycles(cycleSets, userName, projectId);
	}
}
