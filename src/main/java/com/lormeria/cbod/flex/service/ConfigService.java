package com.lormeria.cbod.flex.service;

import net.sf.json.JSONObject;

/**
 * Configuration contract. configRange and configRangeTwo take two primitive ints instead of JSON.
 */
public interface ConfigService {

	public abstract JSONObject config1(JSONObject paramJSONObject);

	public abstract JSONObject config2(JSONObject paramJSONObject);

	public abstract JSONObject config3(JSONObject paramJSONObject);

	public abstract JSONObject config4(JSONObject paramJSONObject);

	public abstract JSONObject config5(JSONObject paramJSONObject);

	public abstract JSONObject config6(JSONObject paramJSONObject);

	public abstract JSONObject config7(JSONObject paramJSONObject);

	public abstract JSONObject configRange(int paramInt1, int paramInt2);

	public abstract JSONObject configRangeTwo(int paramInt1, int paramInt2);

	public abstract JSONObject config8(JSONObject paramJSONObject);

	/**
	 * Takes no input.
	 */
	public abstract JSONObject loadDefault();
}
