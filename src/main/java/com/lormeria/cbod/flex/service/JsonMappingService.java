package com.lormeria.cbod.flex.service;

import net.sf.json.JSONObject;

/**
 * Six JSON-to-JSON mapping methods with the same signature. None declares a checked exception.
 */
public interface JsonMappingService {

	public abstract JSONObject mapFirst(JSONObject paramJSONObject);

	public abstract JSONObject mapSecond(JSONObject paramJSONObject);

	public abstract JSONObject mapThird(JSONObject paramJSONObject);

	public abstract JSONObject mapFourth(JSONObject paramJSONObject);

	public abstract JSONObject mapFifth(JSONObject paramJSONObject);

	public abstract JSONObject mapSixth(JSONObject paramJSONObject);
}
