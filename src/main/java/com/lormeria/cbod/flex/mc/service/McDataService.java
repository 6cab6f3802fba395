package com.lormeria.cbod.flex.mc.service;

import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Data access for mc: JSON objects, JSON arrays or raw bytes.
 */
public interface McDataService {
	public JSONObject getData(JSONObject obj);
	
	public JSONObject dataByName(JSONObject obj, String queryName);
	
	public JSONArray dataList(JSONObject obj);
	
	public JSONArray listData(JSONObject obj);
	
	public JSONObject addData(JSONObject obj);
	
	public JSONObject saveData(JSONObject obj) throws SQLException;
	
	/**
	 * Returns the data as a byte array rather than JSON.
	 */
	public byte[] dataBytes(JSONObject obj) throws SQLException;
	
	public JSONObject updateData(JSONObject obj);
	
	public JSONObject deleteData(JSONObject obj);
}
