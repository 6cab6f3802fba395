package com.lormeria.cbod.flex.service;

import net.sf.json.JSONObject;

/**
 * Five lookups sharing one signature, a JSON object plus a string, and a no-argument loadDefault.
 */
public interface ValueLookupService {

	public abstract JSONObject lookupA(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject lookupB(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject lookupC(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject lookupD(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject lookupE(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject loadDefault();
}
