package com.lormeria.cbod.flex.service;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Large fetch contract. Most methods are JSON-in, JSON-out, but some return JSONArray or a raw
 * List, so callers must match the declared return type.
 */
public interface DataQueryService {

	public abstract JSONObject fetchRecord(JSONObject paramJSONObject);

	/**
	 * Takes two plain ints rather than a JSON object. Being primitive, neither can be null.
	 */
	public abstract JSONObject fetchRange(int paramInt1, int paramInt2);

	public abstract JSONObject fetchItem1(JSONObject paramJSONObject);

	public abstract JSONObject fetchItem2(JSONObject paramJSONObject);

	public abstract JSONObject fetchItem3(JSONObject paramJSONObject);

	public abstract JSONObject fetchItem4(JSONObject paramJSONObject);

	/**
	 * Returns a JSONArray built from two strings, not a JSONObject.
	 */
	public abstract JSONArray fetchList1(String paramString1,
			String paramString2);

	public abstract JSONObject fetchItem5(JSONObject paramJSONObject);

	public abstract JSONObject fetchItem6(JSONObject paramJSONObject);

	public abstract JSONObject fetchItem7(JSONObject paramJSONObject);

	public abstract JSONObject fetchItem8(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject fetchItem9(JSONObject paramJSONObject);

	public abstract JSONObject fetchItem10(JSONObject paramJSONObject);

	public abstract JSONObject fetchItem11(JSONObject paramJSONObject,
			String paramString);

	/**
	 * Takes no arguments and returns a raw List with unchecked element type.
	 */
	public abstract List fetchAll();

	public abstract JSONObject fetchItem12(JSONObject paramJSONObject);

	public abstract JSONObject fetchItem13(JSONObject paramJSONObject);

	public abstract JSONObject fetchItem14(JSONObject paramJSONObject);

	public abstract JSONObject fetchItem15(JSONObject paramJSONObject);

	public abstract JSONObject fetchItem16(JSONObject paramJSONObject);

	public abstract JSONObject fetchItem17(JSONObject paramJSONObject);

	/**
	 * Returns a JSONArray, unlike the neighbouring fetchItem methods.
	 */
	public abstract JSONArray fetchList2(JSONObject paramJSONObject);

	/**
	 * Takes a String array ahead of the JSON object.
	 */
	public abstract JSONObject fetchItem18(String[] paramArrayOfString,
			JSONObject paramJSONObject);

	/**
	 * Takes an int and a string instead of a JSON object.
	 */
	public abstract JSONObject fetchItem19(int paramInt, String paramString);

	public abstract JSONObject fetchItem20(JSONObject paramJSONObject);

	public abstract JSONObject fetchItem21(JSONObject paramJSONObject);

	public abstract JSONObject fetchItem22(JSONObject paramJSONObject);

	public abstract JSONObject fetchItem23(JSONObject paramJSONObject);

	public abstract JSONObject fetchItem24(JSONObject paramJSONObject);

	public abstract JSONObject fetchItem25(JSONObject paramJSONObject);

	public abstract JSONObject fetchItem26(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject fetchItem27(JSONObject paramJSONObject);
}
