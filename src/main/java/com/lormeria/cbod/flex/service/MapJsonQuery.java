package com.lormeria.cbod.flex.service;

import java.sql.SQLException;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Query contract whose main method combines a Map with a JSON object.
 */
public interface MapJsonQuery {

	/**
	 * Only this method declares SQLException. The Map is raw, so its key and value types are
	 * unchecked.
	 */
	public abstract JSONObject query(Map paramMap,
			JSONObject paramJSONObject)
			throws SQLException;

	public abstract JSONObject queryFirst(JSONObject paramJSONObject);

	public abstract JSONObject querySecond(JSONObject paramJSONObject);
}
