package com.lormeria.cbod.flex.service;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Submit contract. Some methods declare Exception, and submitList returns a raw List.
 */
public interface SubmitService {

	/**
	 * Declares Exception, so callers must handle it.
	 */
	public abstract JSONArray submitArray1(JSONObject paramJSONObject)
			throws Exception;

	public abstract JSONObject submit1(JSONObject paramJSONObject);

	public abstract JSONObject submit2(JSONObject paramJSONObject);

	public abstract JSONObject submit3(JSONObject paramJSONObject);

	public abstract JSONObject submit4(JSONObject paramJSONObject);

	/**
	 * Returns a raw List with unchecked element type.
	 */
	public abstract List submitList(JSONObject paramJSONObject);

	public abstract JSONObject submit5(JSONObject paramJSONObject,
			String paramString);

	/**
	 * Void and declares Exception, so failures surface only as exceptions.
	 */
	public abstract void submitRecords(JSONObject paramJSONObject,
			String paramString)
			throws Exception;

	public abstract JSONArray submitArray2(JSONObject paramJSONObject);

	public abstract JSONArray submitArray3(JSONObject paramJSONObject);

	/**
	 * Declares Exception, unlike submitArray2 and submitArray3.
	 */
	public abstract JSONArray submitArray4(JSONObject paramJSONObject)
			throws Exception;

	public abstract JSONObject submit6(JSONObject paramJSONObject);

	public abstract JSONObject submit7(JSONObject paramJSONObject);

	public abstract JSONObject submit8(JSONObject paramJSONObject);

	public abstract JSONObject submit9(JSONObject paramJSONObject);

	public abstract JSONObject submit10(JSONObject paramJSONObject);
}
