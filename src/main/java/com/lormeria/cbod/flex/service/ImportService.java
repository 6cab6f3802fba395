package com.lormeria.cbod.flex.service;

import java.io.IOException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Import contract. Return types include JSONObject, JSONArray and raw bytes, and some methods
 * declare Exception or IOException.
 */
public interface ImportService {

	public abstract JSONObject import1(JSONObject paramJSONObject);

	public abstract JSONObject import2(JSONObject paramJSONObject);

	public abstract JSONObject import3(JSONObject paramJSONObject);

	public abstract JSONObject import4(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject import5(JSONObject paramJSONObject,
			String paramString);

	/**
	 * Declares Exception, so any checked failure propagates.
	 */
	public abstract JSONObject import6(JSONObject paramJSONObject)
			throws Exception;

	public abstract JSONObject import7(JSONObject paramJSONObject)
			throws Exception;

	public abstract JSONObject import8(JSONObject paramJSONObject);

	public abstract JSONObject import9(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject import10(JSONObject paramJSONObject);

	public abstract JSONObject import11(JSONObject paramJSONObject);

	public abstract JSONObject import12(JSONObject paramJSONObject);

	public abstract JSONObject import13(JSONObject paramJSONObject);

	public abstract JSONObject import14(JSONObject paramJSONObject);

	public abstract JSONObject import15(JSONObject paramJSONObject);

	public abstract JSONObject import16(JSONObject paramJSONObject);

	public abstract JSONObject import17(JSONObject paramJSONObject);

	public abstract JSONObject import18(JSONObject paramJSONObject);

	public abstract JSONObject import19(JSONObject paramJSONObject);

	/**
	 * Returns raw bytes rather than JSON.
	 */
	public abstract byte[] importBytes(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject import20(JSONObject paramJSONObject);

	/**
	 * These four declare Exception, unlike most others here.
	 */
	public abstract JSONObject import21(JSONObject paramJSONObject)
			throws Exception;

	public abstract JSONObject import22(JSONObject paramJSONObject)
			throws Exception;

	public abstract JSONObject import23(JSONObject paramJSONObject)
			throws Exception;

	public abstract JSONObject import24(JSONObject paramJSONObject)
			throws Exception;

	public abstract JSONObject import25(JSONObject paramJSONObject);

	public abstract JSONObject import26(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject import27(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject import28(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject import29(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject import30(JSONObject paramJSONObject);

	public abstract JSONObject import31(JSONObject paramJSONObject);

	/**
	 * Void and declares IOException. Takes two JSON arrays and a string.
	 */
	public abstract void importArrays(JSONArray paramJSONArray1,
			JSONArray paramJSONArray2, String paramString)
			throws IOException;

	public abstract JSONArray importArray1(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject import32(JSONObject paramJSONObject);

	public abstract JSONObject import33(JSONObject paramJSONObject);

	public abstract JSONObject import34(JSONObject paramJSONObject);

	public abstract JSONObject import35(JSONObject paramJSONObject);

	public abstract JSONArray importArray2(JSONObject paramJSONObject);

	public abstract JSONArray importArray3(JSONObject paramJSONObject);

	public abstract JSONArray importArray4(JSONObject paramJSONObject);
}
