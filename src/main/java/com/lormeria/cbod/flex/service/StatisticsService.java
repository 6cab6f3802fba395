package com.lormeria.cbod.flex.service;

import net.sf.json.JSONObject;

/**
 * Nine statistics methods with the same JSON signature and no checked exceptions.
 */
public interface StatisticsService {

	public abstract JSONObject stat1(JSONObject paramJSONObject);

	public abstract JSONObject stat2(JSONObject paramJSONObject);

	public abstract JSONObject stat3(JSONObject paramJSONObject);

	public abstract JSONObject stat4(JSONObject paramJSONObject);

	public abstract JSONObject stat5(JSONObject paramJSONObject);

	public abstract JSONObject stat6(JSONObject paramJSONObject);

	public abstract JSONObject stat7(JSONObject paramJSONObject);

	public abstract JSONObject stat8(JSONObject paramJSONObject);

	public abstract JSONObject stat9(JSONObject paramJSONObject);
}
