package com.lormeria.cbod.flex.service;

import java.util.List;

import net.sf.json.JSONObject;

/**
 * Export contract. uploadBugFile takes a raw List and positional arguments instead of JSON.
 */
public interface ExportService {

	public abstract JSONObject listFiles(JSONObject paramJSONObject);

	public abstract JSONObject updateFileList(JSONObject paramJSONObject);

	/**
	 * The boxed Integer may be null.
	 */
	public abstract JSONObject uploadBugFile(List paramList, String paramString1,
			String paramString2, String paramString3,
			Integer paramInteger);
}
