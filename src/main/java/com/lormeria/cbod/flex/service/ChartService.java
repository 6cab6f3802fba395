package com.lormeria.cbod.flex.service;

import net.sf.json.JSONObject;

/**
 * Chart contract. Only chart1 takes an extra string.
 */
public interface ChartService {

	public abstract JSONObject chart1(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject chart2(JSONObject paramJSONObject);
}
