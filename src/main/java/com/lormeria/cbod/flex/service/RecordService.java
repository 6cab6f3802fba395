package com.lormeria.cbod.flex.service;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Record contract. Return types vary between JSONObject and JSONArray, and some methods declare
 * the broad Exception.
 */
public interface RecordService {

	public abstract JSONArray recordArray1(JSONObject paramJSONObject);

	public abstract JSONObject record1(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject record2(JSONObject paramJSONObject);

	public abstract JSONObject record3(JSONObject paramJSONObject);

	public abstract JSONObject record4(JSONObject paramJSONObject);

	public abstract JSONObject record5(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject record6(JSONObject paramJSONObject);

	public abstract JSONObject record7(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONArray recordArray2(JSONObject paramJSONObject);

	public abstract JSONObject record8(JSONObject paramJSONObject);

	public abstract JSONArray recordArray3(JSONObject paramJSONObject);

	public abstract JSONObject record9(JSONObject paramJSONObject);

	public abstract JSONArray recordArray4(JSONObject paramJSONObject);

	public abstract JSONObject record10(JSONObject paramJSONObject);

	public abstract JSONObject record11(JSONObject paramJSONObject);

	public abstract JSONArray recordArray5(JSONObject paramJSONObject);

	public abstract JSONObject record12(JSONObject paramJSONObject);

	public abstract JSONObject record13(JSONObject paramJSONObject);

	/**
	 * From here, several methods declare Exception, so callers must catch or rethrow it.
	 */
	public abstract JSONObject record14(JSONObject paramJSONObject)
			throws Exception;

	public abstract JSONObject record15(JSONObject paramJSONObject)
			throws Exception;

	public abstract JSONObject record16(JSONObject paramJSONObject)
			throws Exception;

	public abstract JSONArray recordArray6(JSONObject paramJSONObject)
			throws Exception;

	public abstract JSONArray recordArray7(JSONObject paramJSONObject)
			throws Exception;

	public abstract JSONObject record17(JSONObject paramJSONObject);

	public abstract JSONObject record18(JSONObject paramJSONObject);

	public abstract JSONArray recordArray8(JSONObject paramJSONObject);

	/**
	 * Void, so results are visible only through side effects.
	 */
	public abstract void saveRecords(JSONObject paramJSONObject);

	public abstract JSONObject record19(JSONObject paramJSONObject);

	public abstract JSONObject record20(JSONObject paramJSONObject);

	/**
	 * Takes a raw List, four strings and a boolean. Argument order is positional.
	 */
	public abstract JSONObject record21(List paramList, String paramString1,
			String paramString2, String paramString3,
			boolean paramBoolean, String paramString4);

	public abstract JSONObject record22(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject record23(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject record24(JSONObject paramJSONObject);

	public abstract JSONObject record25(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject record26(JSONObject paramJSONObject);

	public abstract JSONObject record27(JSONObject paramJSONObject);

	/**
	 * Also declares Exception, unlike its neighbours.
	 */
	public abstract JSONObject record28(JSONObject paramJSONObject)
			throws Exception;

	public abstract JSONObject record29(JSONObject paramJSONObject);

	public abstract JSONObject record30(JSONObject paramJSONObject);

	public abstract JSONObject record31(JSONObject paramJSONObject);

	public abstract JSONObject record32(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject record33(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject record34(JSONObject paramJSONObject);

	public abstract JSONObject record35(JSONObject paramJSONObject);

	public abstract JSONObject record36(JSONObject paramJSONObject);
}
