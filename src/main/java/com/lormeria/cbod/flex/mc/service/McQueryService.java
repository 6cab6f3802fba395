package com.lormeria.cbod.flex.mc.service;

import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Read, import, export, save and delete operations over mc records; queryList and queryByName take
 * a named query.
 */
public interface McQueryService {
	public JSONObject queryRecords(JSONObject obj);
	
	public JSONObject queryRecord(JSONObject obj);
	
	public JSONObject queryByFilter(JSONObject obj);

	public JSONObject queryCount(JSONObject obj);

	public JSONObject queryTree(JSONObject obj);

	public JSONObject queryChildren(JSONObject obj);

	public JSONObject queryPage(JSONObject obj);
	
	public List queryList(Map paramMap, String queryName);
	
	public JSONObject queryDetail(JSONObject obj);
	
	public JSONObject queryHistory(JSONObject obj);
	
	public JSONObject queryStatus(JSONObject obj);
	
	public JSONObject queryOptions(JSONObject obj);
	
	/**
	 * queryNames names the query to run against the input.
	 */
	public JSONObject queryByName(JSONObject obj, String queryNames);
	
	public JSONObject queryStatistics(JSONObject obj);
	
	public JSONObject importRecords(JSONObject obj) throws Exception;

	public JSONObject exportRecords(JSONObject obj) throws Exception;

	public JSONObject saveRecords(JSONObject obj) throws Exception;

	public JSONObject deleteRecords(JSONObject obj) throws Exception;


}
