package com.lormeria.cbod.flex.service;

import net.sf.json.JSONObject;

/**
 * Five status methods with the same JSON-in, JSON-out signature and no checked exceptions.
 */
public interface StatusJsonService {

	public abstract JSONObject getStatus1(JSONObject paramJSONObject);

	public abstract JSONObject getStatus2(JSONObject paramJSONObject);

	public abstract JSONObject getStatus3(JSONObject paramJSONObject);

	public abstract JSONObject getStatus4(JSONObject paramJSONObject);

	public abstract JSONObject getStatus5(JSONObject paramJSONObject);
}
