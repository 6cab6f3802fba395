package com.lormeria.cbod.flex.service;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * JSON query contract. Callers must tell array-returning shapes from object-returning ones by
 * method.
 */
public interface JsonArrayQuery {

	public abstract JSONObject queryArray(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject queryRecords(JSONObject paramJSONObject);

	public abstract JSONObject queryItems(JSONObject paramJSONObject);

	/**
	 * Takes a JSON array plus two strings and an int, and returns a single JSON object, not an
	 * array.
	 */
	public abstract JSONObject queryArrayRows(JSONArray paramJSONArray,
			String paramString1, int paramInt, String paramString2);
}
