/*
 * Declares a mixed contract. Most methods take and return json-lib JSONObjects, while a few take
 * plain ints, Strings or a String array, and a few return a JSONArray or a raw List. No method
 * declares a checked exception, so any failure reaches the caller only through the returned object
 * or an unchecked exception.
 */
package com.lormeria.cbod.flex.service;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface DataQueryService {

	public abstract JSONObject importDataFile(JSONObject jo);

	/**
	 * Takes two primitive ints, so neither id can be null. bindDataPort, by contrast, takes its
	 * project id as a String.
	 */
	public abstract JSONObject updateDataPortUsed(int id, int projectId);

	public abstract JSONObject deleteConnections(JSONObject jo);

	public abstract JSONObject updateConnection(JSONObject jo);

	public abstract JSONObject executeSql(JSONObject jo);

	public abstract JSONObject querySqlResult(JSONObject jo);

	/**
	 * Takes both ids as Strings and returns an array, so a caller holding numeric ids must convert
	 * them to text first.
	 */
	public abstract JSONArray listDataPorts(String cpId,
			String dataId);

	public abstract JSONObject addParam(JSONObject jo);

	public abstract JSONObject updateParam(JSONObject jo);

	public abstract JSONObject deleteParams(JSONObject jo);

	/**
	 * saveConnection, getDataPortValues and listDataPortTables each take a user String after the
	 * JSONObject.
	 */
	public abstract JSONObject saveConnection(JSONObject jo,
			String userName);

	public abstract JSONObject getDataPortUsage(JSONObject jo);

	public abstract JSONObject saveRequirementParam(JSONObject jo);

	public abstract JSONObject getDataPortValues(JSONObject jo,
			String userId);

	/**
	 * Takes no arguments and returns a raw List with no element type, so callers must cast each
	 * element themselves.
	 */
	public abstract List listConnections();

	public abstract JSONObject bindCaseId(JSONObject jo);

	public abstract JSONObject getRequirementTree(JSONObject jo);

	public abstract JSONObject listSceneParams(JSONObject jo);

	public abstract JSONObject listTableParams(JSONObject jo);

	public abstract JSONObject checkColumnName(JSONObject jo);

	public abstract JSONObject deleteColumns(JSONObject jo);

	/**
	 * Returns a JSONArray, unlike the neighbouring methods.
	 */
	public abstract JSONArray listConnectionData(JSONObject jo);

	/**
	 * The String array comes first and the JSONObject second. The other methods here that pair a
	 * JSONObject with a second argument put the JSONObject first.
	 */
	public abstract JSONObject batchSaveData(String[] jsonArr,
			JSONObject jo);

	public abstract JSONObject bindDataPort(int dpId, String projectId);

	public abstract JSONObject saveDataRows(JSONObject jo);

	public abstract JSONObject addDataPort(JSONObject jo);

	public abstract JSONObject updateDataPort(JSONObject jo);

	public abstract JSONObject searchDataPorts(JSONObject jo);

	public abstract JSONObject getDataPortHeaders(JSONObject jo);

	public abstract JSONObject deleteDataPorts(JSONObject jo);

	public abstract JSONObject listDataPortTables(JSONObject jo,
			String userId);

	public abstract JSONObject unbindDataPorts(JSONObject jo);
}
