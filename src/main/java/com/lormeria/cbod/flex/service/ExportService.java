package com.lormeria.cbod.flex.service;

import java.util.List;

import net.sf.json.JSONObject;

/**
 * Export contract. export3 takes a raw List and positional arguments instead of JSON.
 */
public interface ExportService {

	public abstract JSONObject export1(JSONObject paramJSONObject);

	public abstract JSONObject export2(JSONObject paramJSONObject);

	/**
	 * The boxed Integer may be null.
	 */
	public abstract JSONObject export3(List paramList, String paramString1,
			String paramString2, String paramString3,
			Integer paramInteger);
}
