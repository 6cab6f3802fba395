/*
 * Declares scene and argument operations for a project: listing a requirement's scenes, their
 * component sets and arguments, saving or replacing arguments, and importing case sets with their
 * arguments. Most methods take a project id and many a scene id, but the order of these two int
 * parameters differs between methods, so a swapped call still compiles. The second half is default
 * methods that only forward their arguments to one abstract method under another name.
 * Implementers supply the abstract methods, and callers may use either name.
 */
package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ixvavex.manualtest.dao.module.Allcase;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface ArgumentService extends UserDataHolder {

	List queryReqScenes(int projectId,int reqid,String rootPath) throws SQLException;

	/**
	 * Takes every scene id to delete as one array and reports the outcome as a single boolean.
	 */
	boolean deleteScenes(int projectId, int[] sceneIds) throws SQLException;

	List querySceneSets(Integer sceneId, Integer projectId) throws SQLException;

	Vector listDataPorts(Integer projectId) throws SQLException;

	List searchComponents(String prefix,Integer projectId) throws SQLException;

	List loadSceneArguments(int projectId, int sceneId, int type) throws SQLException;

	/**
	 * The excluded name comes beside the argument list; saveArgumentsWithMap is the variant that
	 * takes a caseIdAndName map instead.
	 */
	boolean saveArguments(List arguments, int projectId, int sceneId, String excludedName) throws SQLException;

	void replaceArguments(List arguments, int projectId, int sceneId) throws SQLException;

	void deleteArgumentsByType(int sceneId, int projectId, int argtype) throws SQLException;

	List queryAvailableCases(int key, int sceneId, int argType, int projectId, String setName) throws SQLException;

	List queryManualCases(int sceneId, int projectId) throws SQLException;

	JSONObject getSceneDetail(Integer sceneId, Integer projectId) throws SQLException;

	List queryComponentCasesWithNames(int sceneId, int projectId) throws SQLException;

	Map mapComponentDependencies(List cases, int projectId) throws SQLException;

	List listAllcases(int sceneId, int projectId) throws SQLException;

	List buildCaseSetRows(List cases, List comCaseNames, Map comArgMap, Integer projectId) throws SQLException;

	List queryCaseSetData(int sceneId, int projectId) throws SQLException;

	Allcase buildAllcase(int projectId, String userName, int sceneId) throws Exception;

	Map mapCasesByPkId(int sceneId, int projectId) throws SQLException;

	void saveSceneCaseSetFull(List cases, List args, Map caseIdAndName, String setName, Integer sceneId, String mcId, int projectId) throws SQLException;

	void saveCaseSet(List allcarses, List arguments, Map caseIdAndName, String setName, String mcId, int projectId) throws SQLException;

	void updateArgumentValues(List args, int sceneId, int projectId) throws SQLException;

	void updateSetIoValues(Map map,int projectId, int sceneId) throws SQLException;

	JSONArray querySceneNamesByReq(JSONObject jsonUI, int projectId) throws SQLException;

	List queryCasesByFilter(JSONObject jsonUI,int projectId) throws SQLException;

	void clearSceneCases(JSONObject jsonUI) throws SQLException;


	// the names the callers use

	default List queryScenes(int projectId,int reqid,String rootPath) throws SQLException {
		// Forwards unchanged to queryReqScenes, keeping projectId before reqid.
		return queryReqScenes(projectId, reqid, rootPath);
	}

	/**
	 * Returns querySceneSets, with sceneId before projectId.
	 */
	default List querySceneComponents(Integer sceneId, Integer projectId) throws SQLException {
		return querySceneSets(sceneId, projectId);
	}

	/**
	 * Returns listDataPorts for the project; the queryRoles name does not change which method is
	 * called.
	 */
	default Vector queryRoles(Integer projectId) throws SQLException {
		return listDataPorts(projectId);
	}

	default List queryComponentsByName(String prefix,Integer projectId) throws SQLException {
		return searchComponents(prefix, projectId);
	}

	default List queryArguments(int projectId, int sceneId, int type) throws SQLException {
		return loadSceneArguments(projectId, sceneId, type);
	}

	/**
	 * Forwards to saveArguments and returns its boolean unchanged.
	 */
	default boolean addArguments(List arguments, int projectId, int sceneId, String excludedName) throws SQLException {
		return saveArguments(arguments, projectId, sceneId, excludedName);
	}

	/**
	 * Forwards the list and both ids to replaceArguments; no separate delete method is called.
	 */
	default void deleteArguments(List arguments, int projectId, int sceneId) throws SQLException {
		replaceArguments(arguments, projectId, sceneId);
	}

	/**
	 * Forwards all five values in the same order to queryAvailableCases.
	 */
	default List queryComponentArguments(int key, int sceneId, int argType, int projectId, String setName) throws SQLException {
		return queryAvailableCases(key, sceneId, argType, projectId, setName);
	}

	/**
	 * Returns the JSONObject built by getSceneDetail for the scene and project.
	 */
	default JSONObject querySceneInfo(Integer sceneId, Integer projectId) throws SQLException {
		return getSceneDetail(sceneId, projectId);
	}

	default List queryComponentCases(int sceneId, int projectId) throws SQLException {
		return queryComponentCasesWithNames(sceneId, projectId);
	}

	/**
	 * Returns the Map built by mapComponentDependencies for the given cases.
	 */
	default Map queryComponentArgumentMap(List cases, int projectId) throws SQLException {
		return mapComponentDependencies(cases, projectId);
	}

	/**
	 * Returns listAllcases for the scene.
	 */
	default List queryCaseNames(int sceneId, int projectId) throws SQLException {
		return listAllcases(sceneId, projectId);
	}

	/**
	 * Forwards the cases, component case names and argument map to buildCaseSetRows.
	 */
	default List buildCaseData(List cases, List comCaseNames, Map comArgMap, Integer projectId) throws SQLException {
		return buildCaseSetRows(cases, comCaseNames, comArgMap, projectId);
	}

	/**
	 * Returns queryCaseSetData for the scene.
	 */
	default List queryCaseDataRows(int sceneId, int projectId) throws SQLException {
		return queryCaseSetData(sceneId, projectId);
	}

	/**
	 * The caseName argument is passed in the userName position of buildAllcase; any Exception from
	 * it propagates.
	 */
	default Allcase getParentCase(int projectId, String caseName, int sceneId) throws Exception {
		return buildAllcase(projectId, caseName, sceneId);
	}

	/**
	 * Returns the map from mapCasesByPkId for the scene.
	 */
	default Map queryExistingCases(int sceneId, int projectId) throws SQLException {
		return mapCasesByPkId(sceneId, projectId);
	}

	/**
	 * Forwards to saveSceneCaseSetFull; sceneId is an Integer here, so a null value compiles and
	 * reaches the implementation.
	 */
	default void importCases(List cases, List args, Map caseIdAndName, String setName, Integer sceneId, String mcId, int projectId) throws SQLException {
		saveSceneCaseSetFull(cases, args, caseIdAndName, setName, sceneId, mcId, projectId);
	}

	/**
	 * Like importCases but with no scene id; forwards to saveCaseSet.
	 */
	default void importCasesWithArgs(List allcarses, List arguments, Map caseIdAndName, String setName, String mcId, int projectId) throws SQLException {
		saveCaseSet(allcarses, arguments, caseIdAndName, setName, mcId, projectId);
	}

	/**
	 * Takes sceneId before projectId, while saveRelations below takes projectId before sceneId;
	 * both are int, so a swapped pair still compiles.
	 */
	default void saveDetailArguments(List args, int sceneId, int projectId) throws SQLException {
		updateArgumentValues(args, sceneId, projectId);
	}

	/**
	 * Forwards the map and ids to updateSetIoValues in the same order.
	 */
	default void saveRelations(Map map,int projectId, int sceneId) throws SQLException {
		updateSetIoValues(map, projectId, sceneId);
	}

	/**
	 * Returns the JSONArray from querySceneNamesByReq for the same JSON input and project.
	 */
	default JSONArray listAttributeBinding(JSONObject jsonUI, int projectId) throws SQLException {
		return querySceneNamesByReq(jsonUI, projectId);
	}

	/**
	 * Returns queryCasesByFilter for the same JSON input and project.
	 */
	default List listAttributeValues(JSONObject jsonUI,int projectId) throws SQLException {
		return queryCasesByFilter(jsonUI, projectId);
	}

	/**
	 * Forwards to clearSceneCases; unlike the other methods here, it receives no separate project
	 * id.
	 */
	default void unbindCase(JSONObject jsonUI) throws SQLException {
		clearSceneCases(jsonUI);
	}

	/**
	 * Abstract and declared after the aliases; implementers must provide it along with the methods
	 * above, and no default forwards to it.
	 */
	boolean saveArgumentsWithMap(List arguments, int projectId, int sceneId, Map caseIdAndName) throws SQLException;
}
