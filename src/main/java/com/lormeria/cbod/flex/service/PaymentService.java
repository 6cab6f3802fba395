package com.lormeria.cbod.flex.service;

import java.sql.SQLException;

import net.sf.json.JSONObject;

/**
 * Every method declares SQLException, so callers must handle database failures.
 */
public interface PaymentService {

	public abstract JSONObject payment1(JSONObject paramJSONObject)
			throws SQLException;

	public abstract JSONObject payment2(JSONObject paramJSONObject)
			throws SQLException;

	public abstract JSONObject payment3(JSONObject paramJSONObject)
			throws SQLException;

	public abstract JSONObject payment4(JSONObject paramJSONObject)
			throws SQLException;
}
