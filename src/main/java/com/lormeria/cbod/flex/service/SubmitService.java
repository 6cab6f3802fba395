package com.lormeria.cbod.flex.service;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * The data dictionary (DataDicAction): dictionaries, their items and values, Excel import and
 * export, under the names TcDictAction calls. The calls taking a String also take the language.
 */
public interface SubmitService {

	public abstract JSONArray queryAllDataItems(JSONObject cmd);

	public abstract JSONObject importDataFile(JSONObject cmd, String language);

	public abstract void exportDataFile(JSONObject cmd,String language) throws Exception;

	public abstract JSONObject deleteDictById(JSONObject cmd);

	public abstract JSONArray queryDataItemsList(JSONObject cmd);

	public abstract JSONArray queryDataItemsValue(JSONObject cmd) throws Exception;

	public abstract JSONArray queryDataDicTree(JSONObject cmd) throws Exception;

	public abstract JSONObject queryDataDictByName(JSONObject cmd);

	public abstract JSONObject storeDataDicInfo(JSONObject cmd);

	public abstract JSONObject updateDataDicInfo(JSONObject cmd);

	public abstract JSONObject storeDataItems(JSONObject cmd);

	public abstract JSONObject updateDataItems(JSONObject cmd);

	public abstract JSONObject deleteDataItems(JSONObject cmd);

	public abstract JSONArray queryDictInfo(JSONObject cmd);

	public abstract JSONObject delDataDictInfo(JSONObject cmd);

	public abstract JSONObject delDataDicGroup(JSONObject cmd);
}
