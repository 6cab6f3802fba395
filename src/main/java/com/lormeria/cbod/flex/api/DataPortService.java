/*
 * Declares requirement operations for a project: finding and listing requirements, review
 * submission, insert, update and removal with history, attribute maps, locks, saved filters,
 * searches, and moving a requirement up, down, in or out. Only listRequirements and
 * updateReviewState are defaults, and each forwards to one abstract method. Project ids appear as
 * int, Integer or String depending on the method, and several types are written fully qualified
 * instead of imported.
 */
package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ixvavex.manualtest.dao.module.Requirement;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

public interface DataPortService extends UserDataHolder {

	Vector findRequirements(int index, String keyword, Integer projectId) throws SQLException;

	/**
	 * The project id comes first here, then the requirement id.
	 */
	Requirement findRequirement(int projectId, int requirementId) throws SQLException;

	boolean submitForReview(int RQID, int projectId) throws Exception;

	// the names the callers use

	default Vector listRequirements(int index, String keyword, Integer projectId) throws SQLException {
		return findRequirements(index, keyword, projectId);
	}

	/**
	 * Forwards to submitForReview and returns its boolean.
	 */
	default boolean updateReviewState(int RQID, int projectId) throws Exception {
		return submitForReview(RQID, projectId);
	}

	/**
	 * Returns an int array whose length and slots are set by the implementation.
	 */
	int[] countSceneRunStatesByDb(int requirementId, int projectId) throws Exception;
	/**
	 * Takes a Requirement2, not the imported Requirement, plus a Vector of history entries.
	 */
	boolean saveRequirementWithHistory(com.lormeria.requirement.Requirement2 requirement, Vector vecHis) throws Exception;
	/**
	 * Takes projectId as a String, whereas existsRequirementName takes a parent id and an Integer
	 * project id.
	 */
	boolean isNameUnique(String name, String projectId) throws Exception;
	boolean existsRequirementName(String name, Integer parentId, Integer projectId) throws SQLException;
	java.util.Map findProjectAttributes(int projectId, int moduleType) throws SQLException;
	java.util.Map findModuleAttributes(int projectId, int moduleType) throws SQLException;
	java.util.Map findRequirementAttributes(int RQID, int projectId) throws SQLException;
	void loadAttributeValues(java.util.Map attributes, Integer RQID, Integer projectId) throws SQLException;
	/**
	 * Returns an int produced by the implementation; createType is passed through as given.
	 */
	int insertRequirement(Requirement requirement, java.util.Map attributes, int createType) throws Exception;
	void updateRequirement(Requirement requirement, java.util.Map attributes, Vector requirementHistorys) throws SQLException;
	/**
	 * Takes a file list and a deletedTiers list beside the requirement id and tier, and returns a
	 * String.
	 */
	String removeRequirement(int RQID, String tier, int projectId, java.util.List fileManages, String currentUSer, String language, java.util.List deletedTiers) throws Exception;
	void addRequirement(com.lormeria.requirement.Requirement2 requirement, String projectId, String userName) throws SQLException;
	Vector listAllSets(String projectId) throws Exception;
	java.util.List listLatestPlanRequirements(Integer projectId, Integer id) throws SQLException;
	/**
	 * Uses com.ralrivo.tc.testcase.TestCaseNode, not the com.lormeria.testcase type used by
	 * ComponentService, and declares no checked exception.
	 */
	boolean importTestCaseSet(com.ralrivo.tc.testcase.TestCaseNode node, Vector keys, String projectId);
	java.util.List querySceneCases(String requirementId, String projectId) throws Exception;
	/**
	 * History is addressed by requirement id, a String project id and an updateTime string;
	 * deleteHistory takes the same three and declares no exception.
	 */
	Vector getHistory(int RQID, String projectId, String updateTime) throws Exception;
	boolean deleteHistory(int RQID, String projectId, String updateTime);
	void saveHistoryRecords(com.lormeria.requirement.Requirement2 requirement, Vector vecHis) throws Exception;
	java.util.List loadRequirementFields(int requirementId, String projectId, String language) throws Exception;
	void rebuildCases(int RQID, int projectId) throws SQLException;
	java.util.List querySceneCaseBugs(int reqOrCaseOrScene, int reqOrCaseOrSceneId, int projectId) throws Exception;
	void updateRequirementDescription(Integer RQID, Integer impact, Integer projectId, String description) throws Exception;
	void uploadRequirementFile(Integer RQID, Integer impact, Integer projectId, File requirementFile) throws Exception;
	String getRequirementDescription(Integer RQID, Integer projectId) throws Exception;
	/**
	 * The three lock methods each take a JSONObject; getRequirementLock and queryLock return one,
	 * updateLock returns nothing.
	 */
	net.sf.json.JSONObject getRequirementLock(net.sf.json.JSONObject resultJsonObject) throws SQLException;
	void updateLock(net.sf.json.JSONObject resultJsonObject) throws Exception;
	net.sf.json.JSONObject queryLock(net.sf.json.JSONObject jsonObject) throws SQLException;
	/**
	 * Returns an Integer for the saved filter; its conditions come as a separate list.
	 */
	Integer saveFilter(com.ixvavex.manualtest.dao.module.ReqFilter reqFilter, java.util.List conditions) throws SQLException;
	void deleteFilters(java.util.List filters, int requirementId, Integer projectId) throws SQLException;
	Vector listFilters(Integer projectId, Integer userId) throws SQLException;
	Vector listFilterConditions(Integer filterId, Integer projectId) throws SQLException;
	/**
	 * Takes the conditions as an array of SQL strings.
	 */
	Vector searchRequirementsByFilter(String[] conditionSQLs, Integer projectId) throws SQLException;
	Vector loadRequirementsByTiers(java.util.List tiers, Integer projectId) throws SQLException;
	Vector searchRequirements(int projectId, String name) throws SQLException;
	/**
	 * The up and down moves return nothing, while outdent and indent below return a JSONObject.
	 */
	void moveRequirementUp(net.sf.json.JSONObject resultJSONObject) throws SQLException;
	void moveRequirementDown(net.sf.json.JSONObject resultJSONObject) throws SQLException;
	net.sf.json.JSONObject outdentRequirement(net.sf.json.JSONObject resultJSONObject) throws SQLException;
	net.sf.json.JSONObject indentRequirement(net.sf.json.JSONObject resultJSONObject) throws SQLException;
}
