package com.lormeria.cbod.flex.service;

import net.sf.json.JSONObject;

/**
 * Three JSON-in, JSON-out action methods with no checked exceptions.
 */
public interface JsonActionService {

	public abstract JSONObject execute(JSONObject paramJSONObject);

	public abstract JSONObject cancel(JSONObject paramJSONObject);

	public abstract JSONObject confirm(JSONObject paramJSONObject);
}
