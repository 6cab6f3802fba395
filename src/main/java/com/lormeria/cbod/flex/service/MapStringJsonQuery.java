/*
 * Declares one query over a raw Map, a JSONObject and an orderCols String; it may throw
 * SQLException.
 */
package com.lormeria.cbod.flex.service;

import java.sql.SQLException;
import java.util.Map;

import net.sf.json.JSONObject;

public interface MapStringJsonQuery {

	public abstract JSONObject queryHistory(Map map, JSONObject jo, String orderCols) throws SQLException;
}
