package com.lormeria.cbod.flex.service;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * List contract. Some methods return JSONArray and others JSONObject, so callers must follow the
 * declared type.
 */
public interface ListService {

	public abstract JSONArray listArray1(JSONObject paramJSONObject);

	public abstract JSONObject list1(JSONObject paramJSONObject);

	public abstract JSONObject list2(JSONObject paramJSONObject);

	public abstract JSONArray listArray2(JSONObject paramJSONObject);

	public abstract JSONArray listArray3(JSONObject paramJSONObject);

	public abstract JSONArray listArray4(JSONObject paramJSONObject);

	public abstract JSONObject list3(JSONObject paramJSONObject);

	public abstract JSONObject list4(JSONObject paramJSONObject);

	public abstract JSONObject list5(JSONObject paramJSONObject);

	public abstract JSONArray listArray5(JSONObject paramJSONObject);

	public abstract JSONObject list6(JSONObject paramJSONObject);

	public abstract JSONObject list7(JSONObject paramJSONObject);

	public abstract JSONObject list8(JSONObject paramJSONObject);

	public abstract JSONArray listArray6(JSONObject paramJSONObject);

	public abstract JSONObject list9(JSONObject paramJSONObject);

	public abstract JSONObject list10(JSONObject paramJSONObject);

	public abstract JSONObject list11(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject list12(JSONObject paramJSONObject);

	public abstract JSONObject list13(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject list14(JSONObject paramJSONObject);

	public abstract JSONArray listArray7(JSONObject paramJSONObject);

	public abstract JSONObject list15(JSONObject paramJSONObject);

	public abstract JSONObject list16(JSONObject paramJSONObject);

	public abstract JSONArray listArray8(JSONObject paramJSONObject);

	public abstract JSONObject list17(JSONObject paramJSONObject);

	public abstract JSONObject list18(JSONObject paramJSONObject);

	public abstract JSONObject list19(JSONObject paramJSONObject);

	/**
	 * Takes a raw List and positional arguments. The boxed Integer may be null.
	 */
	public abstract JSONObject list20(List paramList, String paramString1,
			String paramString2, boolean paramBoolean,
			Integer paramInteger);

	public abstract JSONObject list21(JSONObject paramJSONObject);

	public abstract JSONObject list22(JSONObject paramJSONObject);

	public abstract JSONObject list23(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject list24(JSONObject paramJSONObject);

	public abstract JSONObject list25(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject list26(JSONObject paramJSONObject);

	public abstract JSONObject list27(JSONObject paramJSONObject);

	public abstract JSONObject list28(JSONObject paramJSONObject);
}
