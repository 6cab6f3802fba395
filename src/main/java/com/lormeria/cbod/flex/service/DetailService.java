package com.lormeria.cbod.flex.service;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Detail lookups. Several return JSONArray, and some take boxed Integer arguments, which may be
 * null, unlike primitive ints.
 */
public interface DetailService {

	/**
	 * Mixes a primitive int, which cannot be null, with a boxed Integer, which can.
	 */
	public abstract JSONArray queryIndexed(int paramInt,
			String paramString, Integer paramInteger);

	public abstract JSONObject detail1(JSONObject paramJSONObject);

	public abstract JSONObject detail2(JSONObject paramJSONObject);

	/**
	 * Takes only a boxed Integer, which may be null.
	 */
	public abstract JSONArray detailList1(Integer paramInteger);

	public abstract JSONArray detailList2(JSONObject paramJSONObject);

	public abstract JSONArray detailList3(JSONObject paramJSONObject);

	public abstract JSONObject detail3(JSONObject paramJSONObject);

	public abstract JSONObject detail4(JSONObject paramJSONObject);

	public abstract JSONArray detailList4(JSONObject paramJSONObject);

	public abstract JSONArray detailList5(JSONObject paramJSONObject);

	public abstract JSONObject detail5(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject detail6(JSONObject paramJSONObject);

	public abstract JSONObject detail7(JSONObject paramJSONObject);

	public abstract JSONArray detailList6(JSONObject paramJSONObject);

	public abstract JSONObject detail8(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONArray detailList7(JSONObject paramJSONObject);

	public abstract JSONObject detail9(JSONObject paramJSONObject);

	public abstract JSONArray detailList8(JSONObject paramJSONObject);

	public abstract JSONObject detail10(JSONObject paramJSONObject);

	public abstract JSONObject detail11(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject detail12(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject detail13(JSONObject paramJSONObject);

	public abstract JSONObject detail14(JSONObject paramJSONObject);

	public abstract JSONObject detail15(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject detail16(JSONObject paramJSONObject);

	public abstract JSONObject detail17(JSONObject paramJSONObject);

	public abstract JSONObject detail18(JSONObject paramJSONObject);

	public abstract JSONObject detail19(JSONObject paramJSONObject);

	/**
	 * Takes two boxed Integers rather than a JSON object.
	 */
	public abstract JSONObject detail20(Integer paramInteger1,
			Integer paramInteger2);

	public abstract JSONObject detail21(JSONObject paramJSONObject);

	public abstract JSONObject detail22(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject detail23(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject detail24(JSONObject paramJSONObject);

	public abstract JSONObject detail25(JSONObject paramJSONObject);

	public abstract JSONObject detail26(JSONObject paramJSONObject);

	public abstract JSONObject detail27(JSONObject paramJSONObject);

	public abstract JSONObject detail28(JSONObject paramJSONObject);

	public abstract JSONObject detail29(JSONObject paramJSONObject);

	public abstract JSONObject detail30(JSONObject paramJSONObject);

	public abstract JSONObject detail31(JSONObject paramJSONObject);

	public abstract JSONObject detail32(JSONObject paramJSONObject);

	public abstract JSONObject detail33(JSONObject paramJSONObject);

	public abstract JSONObject detail34(JSONObject paramJSONObject);

	public abstract JSONObject detail35(JSONObject paramJSONObject);

	public abstract JSONObject detail36(JSONObject paramJSONObject);

	public abstract JSONObject detail37(JSONObject paramJSONObject);
}
