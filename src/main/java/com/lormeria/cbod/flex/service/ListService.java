/*
 * Declares a contract of JSONObject inputs returning either a JSONObject or a JSONArray, with no
 * checked exceptions. uploadFile departs from the JSON style: it takes a raw List of items, a
 * path, a name, an overwrite flag and a boxed project id.
 */
package com.lormeria.cbod.flex.service;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Test scenes (SceneHandler): scenes, their component dependencies and arguments, manual steps,
 * case data, scene runs and files, under the names TcSceneAction calls. The calls taking a String
 * also take the language.
 */
public interface ListService {

	/**
	 * queryScene, querySceneDependCom, queryAllRole, queryClazz, queryComList, queryManualScene,
	 * querySceneCaseBug and loadRunSceneList return arrays. Every other method here returns a
	 * single JSONObject.
	 */
	public abstract JSONArray queryScene(JSONObject obj);

	public abstract JSONObject editScene(JSONObject obj);

	public abstract JSONObject deleteScene(JSONObject obj);

	public abstract JSONArray querySceneDependCom(JSONObject obj);

	public abstract JSONArray queryAllRole(JSONObject obj);

	public abstract JSONArray queryClazz(JSONObject obj);

	public abstract JSONObject addDependCom(JSONObject obj);

	public abstract JSONObject updateDependCom(JSONObject obj);

	public abstract JSONObject removeDependCom(JSONObject obj);

	/**
	 * getIOArg and queryDependComData return a JSONObject here, while the methods of the same
	 * names in ArrayQueryService return a JSONArray. One class therefore cannot implement both
	 * interfaces, because the return types clash.
	 */
	public abstract JSONObject getIOArg(JSONObject obj);

	public abstract JSONArray queryComList(JSONObject obj);

	public abstract JSONObject queryDependComData(JSONObject obj);

	public abstract JSONObject addIOArg(JSONObject obj);

	public abstract JSONObject deleteIOArg(JSONObject obj);

	public abstract JSONObject querySceneBaseInfo(JSONObject obj);

	public abstract JSONObject addManualScene(JSONObject obj);

	public abstract JSONArray queryManualScene(JSONObject obj);

	public abstract JSONObject querySceneDesignInfo(JSONObject obj);

	public abstract JSONObject loadColumns(JSONObject obj, String language);

	public abstract JSONObject loadHandColumns(JSONObject obj, String language);

	public abstract JSONObject addDefaultHandData(JSONObject obj, String language);

	public abstract JSONObject loadDefaultValue(JSONObject obj, String language);

	public abstract JSONObject createCase(JSONObject obj);

	public abstract JSONObject createHandCase(JSONObject obj);

	public abstract JSONArray querySceneCaseBug(JSONObject obj);

	public abstract JSONObject loadSceneCaseInfo(JSONObject obj);

	/**
	 * runScene, saveRunComInfo and endRunScene share one signature, and nothing in the interface
	 * enforces an order among them.
	 */
	public abstract JSONObject runScene(JSONObject obj);

	public abstract JSONArray loadRunSceneList(JSONObject obj);

	public abstract JSONObject loadRunSceneDetail(JSONObject obj);

	public abstract JSONObject saveRunComInfo(JSONObject obj);

	public abstract JSONObject endRunScene(JSONObject obj);

	public abstract JSONObject saveSceneData(JSONObject obj);

	/**
	 * items is a raw List, so its element type is not checked at compile time. projectId is a
	 * boxed Integer and may be null, while overwrite is a primitive boolean and must be given.
	 */
	public abstract JSONObject uploadFile(List items, String path, String name, boolean overwrite, Integer projectId);

	public abstract JSONObject updateCheckPointValue(JSONObject obj);

	public abstract JSONObject loadSceneAllParam(JSONObject obj);

	public abstract JSONObject copyHandDataToAuto(JSONObject obj);
}
