package com.lormeria.cbod.flex.api;

import com.ixvavex.manualtest.dao.module.Allcase;
import com.ralrivo.tc.testcase.TestCaseNode;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Cases, case sets and their steps, arguments and dependencies (AllCaseDao). The first part names
 * the methods as AllCaseDao writes them, the second the names its callers use.
 */
public interface CaseService2 {

	/** Query modes of CaseSetDao.queryCaseNames. */
	enum DependConstants {
		DEPEND, NOT_DEPEND
	}

	/**
	 * The abstract methods from here to saveArgumentValuesBatch carry the implementation's names.
	 * Every default method below only forwards to one of them, so an implementer supplies just
	 * these.
	 */
	JSONArray searchCases(JSONObject query) throws Exception;

	JSONArray listFreeChildCases(int parentId, int projectId) throws Exception;

	List listCaseSteps(Integer projectId, String tier, String queryStr) throws SQLException;

	List loadColumnSeqs(Integer projectId, Integer type,String attributeIds) throws SQLException;

	String[] loadCaseColumnValues(Integer projectId, String pkId, String columns) throws SQLException;

	JSONArray loadSetCaseStates(JSONObject param) throws SQLException;

	boolean caseExistsInSet(String returnTableName, String returnCaseName, String caseName, int proid) throws SQLException;

	List buildArguments(String name, int componentId, int projectId) throws SQLException;

	/**
	 * Overloaded below by updateCase(String, String, String, int, int, int, List), which forwards
	 * to updateCaseAttributes instead.
	 */
	void updateCase(Allcase allcase, String oldCaseName,List dependVars, List io) throws SQLException;

	/**
	 * Overloaded below by addCase(Allcase, String), which returns JSON and forwards to
	 * createCaseSet instead.
	 */
	void addCase(Allcase allcase, List dependVars, List io) throws SQLException;

	void resetSet(String oldSetName, Integer projectId, List cases) throws SQLException;

	void saveCaseSetDetails(JSONObject param,List types,Map abios) throws SQLException;

	List loadManualSteps(String tableName,int projectId) throws SQLException;

	/**
	 * queryArguments, loadTestCase, executeTestCase and saveArgumentValuesBatch have no second
	 * name below.
	 */
	List queryArguments(String tableName, int argType, int projectId) throws SQLException;

	Allcase getCaseById(Integer pkId, Integer projectId) throws SQLException;

	List loadCaseAttributes(int projectType,int projectId,int caseId) throws SQLException;

	void saveManualSteps(Allcase allcase, List casestep,String user) throws SQLException;

	boolean paramNameExists(JSONObject json) throws SQLException;

	JSONObject saveArguments(List args, int argType, int projectId, String tableName, int argNameId, String argName) throws SQLException;

	void updateArguments(List args, String table, int type, int id,int projectId) throws SQLException;

	List queryUnusedNames(JSONObject json) throws NumberFormatException, SQLException;

	JSONArray queryDetails(String tableName, int projectID) throws SQLException;

	void saveDetails(JSONObject json) throws SQLException;

	boolean existsName(int pk, String groupName, String oldName, int type, int projectId) throws SQLException;

	JSONObject createChildCase(JSONObject param) throws Exception;

	void renameCase(String name, int pkId, int projectId) throws SQLException;

	JSONObject deleteCaseTree(JSONObject param,String userName) throws Exception;

	JSONObject createCaseSet(Allcase ac,String userName) throws SQLException;

	void updateCaseInfo(String name,String version,String description,int pkId,int projectId) throws SQLException;

	int updateCaseAttributes(String name,String version,String description,int pkId,int projectId,int parentId,List attrs) throws SQLException;

	JSONObject loadRunHistory(JSONObject param) throws SQLException;

	JSONObject deleteCaseSet(JSONObject param) throws SQLException;

	JSONObject moveCaseToParent(JSONObject param) throws SQLException;

	void linkBugToCase(Integer caseId, Integer sceneId , Integer projectId) throws SQLException;

	List countLevelOneCasesByUser(Object p) throws SQLException;

	List listUserNames(Object param) throws SQLException;

	List countCasesByUserFiltered(Object p) throws SQLException;

	List loadManualScenes(int fkSceneId,int projectId) throws SQLException;

	String loadScenePrecondition(int sceneId,int projectId) throws SQLException;

	void replaceManualSteps(List mcms, Allcase allcase,String userName) throws SQLException;

	void resetReqImpact(Integer projectId,Integer type,Integer pkId,String p) throws SQLException;

	JSONObject loadRunHistoryDetail(JSONObject params) throws SQLException;

	void linkBugToCaseById(int bugId, int caseId, Integer pId) throws SQLException;

	JSONObject saveArgumentsWithMap(List args, int argType, int projectId, String tableName, int argNameId, Map args_map) throws SQLException;

	void bindCasesToScene(List cs, Integer pkId, Integer projectId) throws SQLException;

	void saveArgumentValues(List io, String pkId, int projectId) throws SQLException;

	JSONArray searchCasesByKeyword(int projectId, String keyword) throws Exception;

	void resetReqImpacts(List ns,Integer projectId) throws SQLException;

	/**
	 * Shares its name with the default listCaseNodes(JSONObject) below; the argument types decide
	 * which one runs.
	 */
	Vector listCaseNodes(Connection con,Object object);

	TestCaseNode loadTestCase(String caseId,Connection con, String projectId);

	Map executeTestCase(TestCaseNode tcn,String userName) throws Exception;

	void saveArgumentValuesBatch(List io, String pkId, int projectId) throws SQLException;

	// the names the callers use

	default JSONArray listCaseTree(JSONObject query) throws Exception {
		return searchCases(query);
	}

	default JSONArray loadSubtree(int parentId, int projectId) throws Exception {
		return listFreeChildCases(parentId, projectId);
	}

	default List queryCasesByTier(Integer projectId, String tier, String queryStr) throws SQLException {
		return listCaseSteps(projectId, tier, queryStr);
	}

	default List queryAttributes(Integer projectId, Integer type,String attributeIds) throws SQLException {
		return loadColumnSeqs(projectId, type, attributeIds);
	}

	default String[] getUserDefinedValues(Integer projectId, String pkId, String columns) throws SQLException {
		return loadCaseColumnValues(projectId, pkId, columns);
	}

	/**
	 * This overload takes a JSONObject and forwards to loadSetCaseStates, not to the abstract
	 * listCaseNodes(Connection, Object).
	 */
	default JSONArray listCaseNodes(JSONObject param) throws SQLException {
		return loadSetCaseStates(param);
	}

	default boolean dependComExists(String returnTableName, String returnCaseName, String caseName, int proid) throws SQLException {
		return caseExistsInSet(returnTableName, returnCaseName, caseName, proid);
	}

	default List queryOtherDepends(String name, int componentId, int projectId) throws SQLException {
		return buildArguments(name, componentId, projectId);
	}

	default void updateDependCom(Allcase allcase, String oldCaseName,List dependVars, List io) throws SQLException {
		updateCase(allcase, oldCaseName, dependVars, io);
	}

	default void addDependCom(Allcase allcase, List dependVars, List io) throws SQLException {
		addCase(allcase, dependVars, io);
	}

	default void deleteDependComs(String oldSetName, Integer projectId, List cases) throws SQLException {
		resetSet(oldSetName, projectId, cases);
	}

	default void refreshCases(JSONObject param,List types,Map abios) throws SQLException {
		saveCaseSetDetails(param, types, abios);
	}

	default List querySteps(String tableName,int projectId) throws SQLException {
		return loadManualSteps(tableName, projectId);
	}

	default Allcase getCase(Integer pkId, Integer projectId) throws SQLException {
		return getCaseById(pkId, projectId);
	}

	default List queryAttributeValues(int projectType,int projectId,int caseId) throws SQLException {
		return loadCaseAttributes(projectType, projectId, caseId);
	}

	default void saveSteps(Allcase allcase, List casestep,String user) throws SQLException {
		saveManualSteps(allcase, casestep, user);
	}

	default boolean ioNameExists(JSONObject json) throws SQLException {
		return paramNameExists(json);
	}

	default JSONObject addIoArguments(List args, int argType, int projectId, String tableName, int argNameId, String argName) throws SQLException {
		return saveArguments(args, argType, projectId, tableName, argNameId, argName);
	}

	default void removeIoArguments(List args, String table, int type, int id,int projectId) throws SQLException {
		updateArguments(args, table, type, id, projectId);
	}

	/**
	 * Declares NumberFormatException as queryUnusedNames does, so callers see the same exceptions.
	 */
	default List listUsers(JSONObject json) throws NumberFormatException, SQLException {
		return queryUnusedNames(json);
	}

	default JSONArray listCaseNames(String tableName, int projectID) throws SQLException {
		return queryDetails(tableName, projectID);
	}

	default void updateIoData(JSONObject json) throws SQLException {
		saveDetails(json);
	}

	default boolean nameExists(int pk, String groupName, String oldName, int type, int projectId) throws SQLException {
		return existsName(pk, groupName, oldName, type, projectId);
	}

	default JSONObject addGroup(JSONObject param) throws Exception {
		return createChildCase(param);
	}

	default void renameGroup(String name, int pkId, int projectId) throws SQLException {
		renameCase(name, pkId, projectId);
	}

	default JSONObject removeCaseGroup(JSONObject param,String userName) throws Exception {
		return deleteCaseTree(param, userName);
	}

	/**
	 * Same name as the abstract addCase(Allcase, List, List) but a different parameter list, so it
	 * is an overload, not an implementation of it.
	 */
	default JSONObject addCase(Allcase ac,String userName) throws SQLException {
		return createCaseSet(ac, userName);
	}

	/**
	 * Same name as the abstract updateCase(Allcase, String, List, List) but a different parameter
	 * list; this one returns an int from updateCaseAttributes.
	 */
	default int updateCase(String name,String version,String description,int pkId,int projectId,int parentId,List attrs) throws SQLException {
		return updateCaseAttributes(name, version, description, pkId, projectId, parentId, attrs);
	}

	default JSONObject removeCase(JSONObject param) throws SQLException {
		return loadRunHistory(param);
	}

	default JSONObject pasteCase(JSONObject param) throws SQLException {
		return deleteCaseSet(param);
	}

	default JSONObject cutCase(JSONObject param) throws SQLException {
		return moveCaseToParent(param);
	}

	default void addCaseToReq(Integer caseId, Integer sceneId , Integer projectId) throws SQLException {
		linkBugToCase(caseId, sceneId, projectId);
	}

	default List queryCaseStatistics(Object p) throws SQLException {
		return countLevelOneCasesByUser(p);
	}

	default List queryCaseStatsByUser(Object p) throws SQLException {
		return countCasesByUserFiltered(p);
	}

	default List queryReqSteps(int fkSceneId,int projectId) throws SQLException {
		return loadManualScenes(fkSceneId, projectId);
	}

	default String queryReqPrecondition(int sceneId,int projectId) throws SQLException {
		return loadScenePrecondition(sceneId, projectId);
	}

	default void copyStepsToCase(List mcms, Allcase allcase,String userName) throws SQLException {
		replaceManualSteps(mcms, allcase, userName);
	}

	default void clearReqImpact(Integer projectId,Integer type,Integer pkId,String p) throws SQLException {
		resetReqImpact(projectId, type, pkId, p);
	}

	default JSONObject getCaseInfo(JSONObject params) throws SQLException {
		return loadRunHistoryDetail(params);
	}

	default void bindBugCase(int bugId, int caseId, Integer pId) throws SQLException {
		linkBugToCaseById(bugId, caseId, pId);
	}

	default JSONObject addArguments(List args, int argType, int projectId, String tableName, int argNameId, Map args_map) throws SQLException {
		return saveArgumentsWithMap(args, argType, projectId, tableName, argNameId, args_map);
	}

	default void sortCases(List cs, Integer pkId, Integer projectId) throws SQLException {
		bindCasesToScene(cs, pkId, projectId);
	}

	default void addDetailArguments(List io, String pkId, int projectId) throws SQLException {
		saveArgumentValues(io, pkId, projectId);
	}

	default JSONArray queryCasesByValue(int projectId, String keyword) throws Exception {
		return searchCasesByKeyword(projectId, keyword);
	}

	default void removeImpacts(List ns,Integer projectId) throws SQLException {
		resetReqImpacts(ns, projectId);
	}

	/**
	 * Passing a Connection and an Object selects the abstract listCaseNodes(Connection, Object),
	 * not the JSONObject overload.
	 */
	default Vector loadRoleTree(Connection con,Object object) {
		return listCaseNodes(con, object);
	}
}
