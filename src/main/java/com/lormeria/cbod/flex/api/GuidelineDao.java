package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ralrivo.tc.testcase.TestCaseNode;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Test sets (allset) and their groups, cases, arguments and dependencies (AllsetDao). The first
 * part names the methods as AllsetDao writes them, the second the names its callers use.
 */
public interface GuidelineDao extends UserDataHolder {

	/**
	 * The abstract methods from here to refreshSetDependsAndClose carry the implementation's
	 * names. Every default method below only forwards to one of them, so an implementer supplies
	 * just these.
	 */
	JSONArray getSetTree(JSONObject info) throws Exception;

	List findCasesByGroup(String clazz, Integer projectId) throws Exception;

	JSONArray getCaseDepends(JSONObject param) throws SQLException;

	Vector getSetCaseList(Integer projectId,String name) throws SQLException;

	Map getSetDependencyStates(String name,Integer projectId) throws SQLException;

	JSONObject saveSetCases(List list, JSONObject param) throws SQLException;

	JSONObject copySet(JSONObject param) throws SQLException;

	void addCasesToSet(List list, String caseName, String category, String setName,String description ,Integer projectId,List primarys) throws SQLException;

	/**
	 * resetSet, paramNameExists, saveArguments, queryArguments, updateArguments, queryDetails,
	 * saveDetails and existsName have the same signatures as in CaseService2, so a class
	 * implementing both interfaces fulfils each pair with one method.
	 */
	void resetSet(String oldSetName, Integer projectId, List cases) throws SQLException;

	void updateSetDetail(JSONObject param,List primarys) throws SQLException;

	boolean paramNameExists(JSONObject json) throws SQLException;

	JSONObject saveArguments(List args, int argType, int projectId, String tableName, int argNameId, String argName) throws SQLException;

	List queryArguments(String tableName, int argType, int projectId) throws SQLException;

	void updateArguments(List args, String table, int type, int id,int projectId) throws SQLException;

	JSONArray getSetCaseOptions(JSONObject json) throws SQLException;

	JSONArray queryDetails(String tableName, int projectID) throws SQLException;

	void saveDetails(JSONObject json) throws SQLException;

	boolean existsName(int pk, String groupName, String oldName, int type, int projectId) throws SQLException;

	/**
	 * CaseService2 declares addGroup(JSONObject) as a default method that throws Exception. A
	 * class implementing both interfaces must therefore define addGroup itself, and it may throw
	 * at most SQLException.
	 */
	JSONObject addGroup(JSONObject param) throws SQLException;

	void updateGroup(String group,String desc,String preGroup,int projectId) throws Exception;

	boolean hasPlanCycleForGroup(String name,Integer projectId) throws SQLException;

	boolean hasPlanCycle(String name,Integer projectId) throws SQLException;

	void deleteSet(String group,int projectId,String lang) throws SQLException;

	boolean existsSetName(String group, String name,Integer projectId) throws SQLException;

	JSONObject createSet(JSONObject param) throws Exception;

	void renameSet(String newName, String newDesc ,String oldName, int projectId) throws Exception;

	void removeCaseFromSet(String setName ,String caseName,int projectId) throws SQLException;

	JSONObject createSetCopy(String prefix,String name,String sourceTable,String groupName,int projectId) throws SQLException;

	JSONObject moveSetToGroup(String groupName, String setName, int projectId) throws SQLException;

	void updateSetDepends(String name,String dep,String setName,Integer projectId) throws SQLException;

	List getSetCaseNameTables(String name,Integer projectId) throws SQLException;

	List getCaseNames(String caseName,int type,Integer projectId) throws SQLException;

	List getAssignNames(String name, String caseName ,int type,Integer projectId) throws SQLException;

	void saveSetWithCases(String groupName,String name,String desc, String createdUser,Vector list,int cycleId,int projectId) throws SQLException;

	/**
	 * These four methods work on a Connection the caller passes in.
	 */
	Vector queryGroupNames(Connection conn, String prjId) throws Exception;

	void insertAllsetRecord(TestCaseNode node, Connection conn, String projectId) throws Exception;

	void insertSetCaseNode(TestCaseNode parent, TestCaseNode node, Connection conn, String projectId) throws Exception;

	void refreshSetDependsAndClose(TestCaseNode parent,TestCaseNode node,Connection conn,String projectId) throws Exception;

	// the names the callers use

	default JSONArray queryCaseList(JSONObject info) throws Exception {
		return getSetTree(info);
	}

	default List queryGroupCases(String clazz, Integer projectId) throws Exception {
		return findCasesByGroup(clazz, projectId);
	}

	default JSONArray queryCaseRows(JSONObject param) throws SQLException {
		return getCaseDepends(param);
	}

	default Vector listCasesByTable(Integer projectId,String name) throws SQLException {
		return getSetCaseList(projectId, name);
	}

	default Map loadStateDepends(String name,Integer projectId) throws SQLException {
		return getSetDependencyStates(name, projectId);
	}

	default JSONObject saveSceneDepends(List list, JSONObject param) throws SQLException {
		return saveSetCases(list, param);
	}

	default JSONObject saveStateDepend(JSONObject param) throws SQLException {
		return copySet(param);
	}

	default void saveCaseDepends(List list, String caseName, String category, String setName,String description ,Integer projectId,List primarys) throws SQLException {
		addCasesToSet(list, caseName, category, setName, description, projectId, primarys);
	}

	default void deleteCaseDepends(String oldSetName, Integer projectId, List cases) throws SQLException {
		resetSet(oldSetName, projectId, cases);
	}

	default void reloadCaseDepends(JSONObject param,List primarys) throws SQLException {
		updateSetDetail(param, primarys);
	}

	default boolean isIoNameExist(JSONObject json) throws SQLException {
		return paramNameExists(json);
	}

	default JSONObject saveIoArguments(List args, int argType, int projectId, String tableName, int argNameId, String argName) throws SQLException {
		return saveArguments(args, argType, projectId, tableName, argNameId, argName);
	}

	default void removeIoArgs(List args, String table, int type, int id,int projectId) throws SQLException {
		updateArguments(args, table, type, id, projectId);
	}

	default JSONArray queryCaseDetails(JSONObject json) throws SQLException {
		return getSetCaseOptions(json);
	}

	default JSONArray queryTableCases(String tableName, int projectID) throws SQLException {
		return queryDetails(tableName, projectID);
	}

	default void updateIoArg(JSONObject json) throws SQLException {
		saveDetails(json);
	}

	default boolean isGroupNameExist(int pk, String groupName, String oldName, int type, int projectId) throws SQLException {
		return existsName(pk, groupName, oldName, type, projectId);
	}

	default JSONObject createGroup(JSONObject param) throws SQLException {
		return addGroup(param);
	}

	default boolean hasBindCycle(String name,Integer projectId) throws SQLException {
		return hasPlanCycleForGroup(name, projectId);
	}

	default boolean hasCaseBindCycle(String name,Integer projectId) throws SQLException {
		return hasPlanCycle(name, projectId);
	}

	default void removeCaseGroupByName(String group,int projectId,String lang) throws SQLException {
		deleteSet(group, projectId, lang);
	}

	/**
	 * isSetNameExist and isSetNameTaken both forward to existsSetName with the same arguments, so
	 * they always agree.
	 */
	default boolean isSetNameExist(String group, String name,Integer projectId) throws SQLException {
		return existsSetName(group, name, projectId);
	}

	default boolean isSetNameTaken(String group, String name,Integer projectId) throws SQLException {
		return existsSetName(group, name, projectId);
	}

	default JSONObject createCase(JSONObject param) throws Exception {
		return createSet(param);
	}

	default void updateCaseGroup(String newName, String newDesc ,String oldName, int projectId) throws Exception {
		renameSet(newName, newDesc, oldName, projectId);
	}

	default void removeCaseByName(String setName ,String caseName,int projectId) throws SQLException {
		removeCaseFromSet(setName, caseName, projectId);
	}

	default JSONObject pasteCaseData(String prefix,String name,String sourceTable,String groupName,int projectId) throws SQLException {
		return createSetCopy(prefix, name, sourceTable, groupName, projectId);
	}

	default JSONObject cutCaseData(String groupName, String setName, int projectId) throws SQLException {
		return moveSetToGroup(groupName, setName, projectId);
	}

	default void setCaseDependency(String name,String dep,String setName,Integer projectId) throws SQLException {
		updateSetDepends(name, dep, setName, projectId);
	}

	default List queryCaseTables(String name,Integer projectId) throws SQLException {
		return getSetCaseNameTables(name, projectId);
	}

	default List queryTableOptions(String caseName,int type,Integer projectId) throws SQLException {
		return getCaseNames(caseName, type, projectId);
	}

	default List queryDependNames(String name, String caseName ,int type,Integer projectId) throws SQLException {
		return getAssignNames(name, caseName, type, projectId);
	}

	default void createGuidelineSet(String groupName,String name,String desc, String createdUser,Vector list,int cycleId,int projectId) throws SQLException {
		saveSetWithCases(groupName, name, desc, createdUser, list, cycleId, projectId);
	}

	/**
	 * queryTestSets, insertTestSet, insertTestCase and insertTestCaseItems keep the caller's
	 * Connection and String project id unchanged.
	 */
	default Vector queryTestSets(Connection conn, String prjId) throws Exception {
		return queryGroupNames(conn, prjId);
	}

	default void insertTestSet(TestCaseNode node, Connection conn, String projectId) throws Exception {
		insertAllsetRecord(node, conn, projectId);
	}

	default void insertTestCase(TestCaseNode parent, TestCaseNode node, Connection conn, String projectId) throws Exception {
		insertSetCaseNode(parent, node, conn, projectId);
	}

	default void insertTestCaseItems(TestCaseNode parent,TestCaseNode node,Connection conn,String projectId) throws Exception {
		refreshSetDependsAndClose(parent, node, conn, projectId);
	}
}
