package com.lormeria.cbod.flex.service;

import net.sf.json.JSONObject;

/**
 * Tree queries. Only treeByName takes an extra string.
 */
public interface TreeService {

	public abstract JSONObject tree1(JSONObject paramJSONObject);

	public abstract JSONObject tree2(JSONObject paramJSONObject);

	public abstract JSONObject tree3(JSONObject paramJSONObject);

	public abstract JSONObject tree4(JSONObject paramJSONObject);

	public abstract JSONObject treeByName(JSONObject paramJSONObject,
			String paramString);
}
