/*
 * Declares test-run data access for a project: listing cycles and cycle sets by table name,
 * running a case set, saving a run case from a TestRecord, and looking up run cases, their steps
 * and an adjacent case. The defaults after the abstract methods forward unchanged under other
 * names. findCycleSets has no alias, while findCycleSetsWithRuns and findRunInfos each have one.
 */
package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ralrivo.tc.model.PageQuery;
import com.ralrivo.tc.model.TestRecord;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONObject;

public interface DataAccess extends UserDataHolder {

	List findCycleSets(String tableName, Integer projectId) throws SQLException;

	List listPlanCycles(Integer projectId) throws SQLException;

	Integer runCaseSet(PageQuery pqo, String tableName, Integer project_id, boolean isOverride) throws SQLException;

	String findRunIdByCycleSet(Integer cycleSetId, Integer projectId) throws SQLException;

	Object listCaseSteps(String caseId, Integer projectId) throws SQLException;

	void saveCase(TestRecord tr, Integer project_id) throws SQLException;

	JSONObject findRunCaseMapping(String tableName, String siteid, String cycleId, Integer projectId) throws SQLException;

	Object findCaseByGroupAndDemand(String grouprunId, String demandId, Integer projectId) throws SQLException;

	/**
	 * adjacentType and caseUserName are plain strings, passed through as given.
	 */
	JSONObject findAdjacentCase(String grouprunId, String caseId, String adjacentType, String caseUserName, Integer projectId) throws SQLException;

	List findCycleSetsWithRuns(String tableName, Integer projectId) throws SQLException;

	List findRunInfos(String tableName, Integer projectId) throws SQLException;


	// the names the callers use

	default List findCycles(Integer projectId) throws SQLException {
		// Returns listPlanCycles unchanged.
		return listPlanCycles(projectId);
	}

	/**
	 * Returns the Integer from runCaseSet unchanged, with isOverride passed through.
	 */
	default Integer addRun(PageQuery pqo, String tableName, Integer project_id, boolean isOverride) throws SQLException {
		return runCaseSet(pqo, tableName, project_id, isOverride);
	}

	/**
	 * Returns the String from findRunIdByCycleSet.
	 */
	default String findCaseSetName(Integer cycleSetId, Integer projectId) throws SQLException {
		return findRunIdByCycleSet(cycleSetId, projectId);
	}

	/**
	 * Returns the plain Object from listCaseSteps; callers must cast it.
	 */
	default Object findCaseSteps(String caseId, Integer projectId) throws SQLException {
		return listCaseSteps(caseId, projectId);
	}

	default void createRunCase(TestRecord tr, Integer project_id) throws SQLException {
		saveCase(tr, project_id);
	}

	/**
	 * The four-argument findRunCase returns a JSONObject from findRunCaseMapping.
	 */
	default JSONObject findRunCase(String tableName, String siteid, String cycleId, Integer projectId) throws SQLException {
		return findRunCaseMapping(tableName, siteid, cycleId, projectId);
	}

	/**
	 * The three-argument findRunCase returns a plain Object from findCaseByGroupAndDemand; the
	 * argument count picks which overload runs.
	 */
	default Object findRunCase(String grouprunId, String demandId, Integer projectId) throws SQLException {
		return findCaseByGroupAndDemand(grouprunId, demandId, projectId);
	}

	/**
	 * Forwards all five values in order to findAdjacentCase.
	 */
	default JSONObject findRunCaseInfo(String grouprunId, String caseId, String adjacentType, String caseUserName, Integer projectId) throws SQLException {
		return findAdjacentCase(grouprunId, caseId, adjacentType, caseUserName, projectId);
	}

	/**
	 * Forwards to findCycleSetsWithRuns, not to findCycleSets.
	 */
	default List findCycleSetsByTable(String tableName, Integer projectId) throws SQLException {
		return findCycleSetsWithRuns(tableName, projectId);
	}

	/**
	 * Forwards to findRunInfos.
	 */
	default List findRelatedCycles(String tableName, Integer projectId) throws SQLException {
		return findRunInfos(tableName, projectId);
	}
}
