package com.lormeria.cbod.flex.service;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Large fetch contract. Most methods are JSON-in, JSON-out, but some return JSONArray or a raw
 * List, so callers must match the declared return type.
 */
public interface DataQueryService {

	public abstract JSONObject importDataFile(JSONObject paramJSONObject);

	/**
	 * Takes two plain ints rather than a JSON object. Being primitive, neither can be null.
	 */
	public abstract JSONObject updateDataPortUsed(int paramInt1, int paramInt2);

	public abstract JSONObject deleteConnections(JSONObject paramJSONObject);

	public abstract JSONObject updateConnection(JSONObject paramJSONObject);

	public abstract JSONObject executeSql(JSONObject paramJSONObject);

	public abstract JSONObject querySqlResult(JSONObject paramJSONObject);

	/**
	 * Returns a JSONArray built from two strings, not a JSONObject.
	 */
	public abstract JSONArray listDataPorts(String paramString1,
			String paramString2);

	public abstract JSONObject addParam(JSONObject paramJSONObject);

	public abstract JSONObject updateParam(JSONObject paramJSONObject);

	public abstract JSONObject deleteParams(JSONObject paramJSONObject);

	public abstract JSONObject saveConnection(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject getDataPortUsage(JSONObject paramJSONObject);

	public abstract JSONObject saveRequirementParam(JSONObject paramJSONObject);

	public abstract JSONObject getDataPortValues(JSONObject paramJSONObject,
			String paramString);

	/**
	 * Takes no arguments and returns a raw List with unchecked element type.
	 */
	public abstract List listConnections();

	public abstract JSONObject bindCaseId(JSONObject paramJSONObject);

	public abstract JSONObject getRequirementTree(JSONObject paramJSONObject);

	public abstract JSONObject listSceneParams(JSONObject paramJSONObject);

	public abstract JSONObject listTableParams(JSONObject paramJSONObject);

	public abstract JSONObject checkColumnName(JSONObject paramJSONObject);

	public abstract JSONObject deleteColumns(JSONObject paramJSONObject);

	/**
	 * Returns a JSONArray, unlike the neighbouring methods.
	 */
	public abstract JSONArray listConnectionData(JSONObject paramJSONObject);

	/**
	 * Takes a String array ahead of the JSON object.
	 */
	public abstract JSONObject batchSaveData(String[] paramArrayOfString,
			JSONObject paramJSONObject);

	/**
	 * Takes an int and a string instead of a JSON object.
	 */
	public abstract JSONObject bindDataPort(int paramInt, String paramString);

	public abstract JSONObject saveDataRows(JSONObject paramJSONObject);

	public abstract JSONObject addDataPort(JSONObject paramJSONObject);

	public abstract JSONObject updateDataPort(JSONObject paramJSONObject);

	public abstract JSONObject searchDataPorts(JSONObject paramJSONObject);

	public abstract JSONObject getDataPortHeaders(JSONObject paramJSONObject);

	public abstract JSONObject deleteDataPorts(JSONObject paramJSONObject);

	public abstract JSONObject listDataPortTables(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject unbindDataPorts(JSONObject paramJSONObject);
}
