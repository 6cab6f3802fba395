/*
 * Declares a query taking a raw Map and a JSONObject that may throw SQLException, plus two
 * JSONObject-only calls with no checked exception.
 */
package com.lormeria.cbod.flex.service;

import java.sql.SQLException;
import java.util.Map;

import net.sf.json.JSONObject;

public interface MapJsonQuery {

	public abstract JSONObject query(Map map, JSONObject jo) throws SQLException;

	public abstract JSONObject queryCurrentLogin(JSONObject jo);

	public abstract JSONObject removeLoginSession(JSONObject jo);
}
