/*
 * Declares data operations that take a request JSON and return JSON objects, JSON arrays or raw
 * bytes; dataByName also takes a language string, and only dataDo and dataBytes may throw
 * SQLException.
 */
package com.lormeria.cbod.flex.mc.service;

import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface McDataService {

	public abstract JSONObject dataInt(JSONObject root);

	public abstract JSONObject dataByName(JSONObject root, String language);

	public abstract JSONArray dataList(JSONObject root);

	public abstract JSONArray dataBytesList(JSONObject root);

	public abstract JSONObject dataTry(JSONObject root);

	public abstract JSONObject dataDo(JSONObject root) throws SQLException;

	public abstract JSONObject dataFor(JSONObject root);

	public abstract JSONObject dataNew(JSONObject root);

	public abstract byte[] dataBytes(JSONObject root) throws SQLException;
}
