package com.lormeria.cbod.flex.service;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * The abstract modifier is implicit for interfaces and changes nothing.
 */
public abstract interface ArrayQueryService {

	/**
	 * Returns a JSONArray, while the fetchObject methods return JSONObject.
	 */
	public abstract JSONArray fetchArray1(JSONObject paramJSONObject);

	public abstract JSONArray fetchArray2(JSONObject paramJSONObject);

	public abstract JSONObject fetchObject1(JSONObject paramJSONObject);

	public abstract JSONObject fetchObject2(JSONObject paramJSONObject);

	public abstract JSONObject fetchObject3(JSONObject paramJSONObject);

	public abstract JSONObject fetchObject4(JSONObject paramJSONObject);

	public abstract JSONArray fetchArray3(JSONObject paramJSONObject);

	public abstract JSONObject fetchObject5(JSONObject paramJSONObject);

	public abstract JSONArray fetchArray4(JSONObject paramJSONObject);

	public abstract JSONArray fetchArray5(JSONObject paramJSONObject);

	public abstract JSONArray fetchArray6(JSONObject paramJSONObject);

	public abstract JSONObject fetchObject6(JSONObject paramJSONObject);

	public abstract JSONObject fetchObject7(JSONObject paramJSONObject);

	/**
	 * The only method here that takes an extra string.
	 */
	public abstract JSONObject fetchObject8(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject fetchObject9(JSONObject paramJSONObject);

	public abstract JSONObject fetchObject10(JSONObject paramJSONObject);

	public abstract JSONObject fetchObject11(JSONObject paramJSONObject);

	public abstract JSONObject fetchObject12(JSONObject paramJSONObject);

	public abstract JSONObject fetchObject13(JSONObject paramJSONObject);

	public abstract JSONObject fetchObject14(JSONObject paramJSONObject);

	public abstract JSONObject fetchObject15(JSONObject paramJSONObject);

	public abstract JSONObject fetchObject16(JSONObject paramJSONObject);

	public abstract JSONObject fetchObject17(JSONObject paramJSONObject);
}
