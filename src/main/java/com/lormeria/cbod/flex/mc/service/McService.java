package com.lormeria.cbod.flex.mc.service;

import net.sf.json.JSONObject;

/**
 * Operations on mc items, each taking and returning a JSON object.
 */
public interface McService {
	public JSONObject listItems(JSONObject input);
	
	public JSONObject getItem(JSONObject input);
	
	public JSONObject addItem(JSONObject input);
	
	public JSONObject updateItem(JSONObject obj);
	
	public JSONObject deleteItem(JSONObject obj);
	
	public JSONObject handleRequest(JSONObject obj);
	
	public JSONObject saveItem(JSONObject obj);
	
	public JSONObject checkItem(JSONObject obj);
}
