package com.lormeria.cbod.flex.service;

import net.sf.json.JSONObject;

/**
 * Link contract. Some methods take an extra string, and none declares a checked exception.
 */
public interface LinkService {

	public abstract JSONObject link1(JSONObject paramJSONObject);

	public abstract JSONObject link2(JSONObject paramJSONObject);

	public abstract JSONObject link3(JSONObject paramJSONObject);

	public abstract JSONObject link4(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject link5(JSONObject paramJSONObject);

	public abstract JSONObject link6(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject link7(JSONObject paramJSONObject);

	public abstract JSONObject link8(JSONObject paramJSONObject);
}
