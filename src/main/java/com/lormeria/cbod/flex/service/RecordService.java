/*
 * Declares a contract that exchanges json-lib JSONObjects and JSONArrays, with any second String
 * placed after the JSONObject. Four methods declare throws Exception and deleteCheckInfo declares
 * SQLException, so callers must handle checked exceptions on those calls only. uploadScript
 * departs from the JSON style: it takes a raw List of items with positional Strings and a boolean.
 */
package com.lormeria.cbod.flex.service;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Components and their scripts (ComponentHandler): groups, components, parameters, checks, data
 * items, script files, under the names TcComponentsAction calls. The calls taking a String also
 * take the language.
 */
public interface RecordService {

	public abstract JSONObject addComponentGroup(JSONObject json, String lang);

	public abstract JSONObject addComponentLeaf(JSONObject jsonobject, String ln);

	public abstract JSONObject getChildComponents(JSONObject jsonobject);

	public abstract JSONObject getComponentInfo(JSONObject json, String lang);

	/**
	 * loadAllFieldsByComName, loadAllScriptNames, loadComponentData, loadComponentDesignInfo,
	 * loadComponentChecks, getComponentTree and loadRunEnviromentList return arrays. All other
	 * methods here return a JSONObject.
	 */
	public abstract JSONArray loadAllFieldsByComName(JSONObject json) throws Exception;

	public abstract JSONObject loadExtendsComList(JSONObject json);

	public abstract JSONArray loadAllScriptNames(JSONObject json);

	public abstract JSONArray loadComponentData(JSONObject json);

	public abstract JSONArray loadComponentDesignInfo(JSONObject json);

	public abstract JSONArray loadComponentChecks(JSONObject json) throws Exception;

	/**
	 * items is a raw List, so element types go unchecked. deleteOld is a primitive boolean and
	 * must be supplied. The Strings are positional, so swapping timestamp, dataName or tag still
	 * compiles.
	 */
	public abstract JSONObject uploadScript(List items, String path, String timestamp, String dataName, boolean deleteOld, String tag);

	public abstract JSONObject importComponent(JSONObject jsonobject) throws Exception;

	public abstract JSONArray getComponentTree(JSONObject json);

	public abstract JSONObject storeComponentGroup(JSONObject jsonobject, String ln);

	public abstract JSONObject updateComponentGroup(JSONObject jsonobject, String ln);

	public abstract JSONObject deleteComponentGroup(JSONObject jsonobject, String ln);

	public abstract JSONObject queryInheritChildCom(JSONObject json);

	public abstract JSONObject deleteComponentNode(JSONObject json);

	public abstract JSONObject storeComponent(JSONObject jsonobject, String ln);

	public abstract JSONObject updateComponent(JSONObject jsonobject);

	public abstract JSONObject addHandComponent(JSONObject json, String lang);

	public abstract JSONObject getAttributeValueByComId(JSONObject json);

	public abstract JSONObject updateComAttributeInfo(JSONObject jsonobject);

	public abstract JSONObject deleteComponent(JSONObject json);

	public abstract JSONObject updateComponentName(JSONObject json);

	public abstract JSONObject saveManualComponent(JSONObject jsonobject);

	public abstract JSONObject updateComponentData(JSONObject jsonobj);

	public abstract JSONObject updateScript(JSONObject json);

	public abstract JSONObject toEditScriptByAr(JSONObject json);

	/**
	 * updateCheckInfo declares throws Exception, storeCheckInfo declares nothing and
	 * deleteCheckInfo declares SQLException, so each of the three check calls needs its own
	 * handling at the call site.
	 */
	public abstract JSONObject updateCheckInfo(JSONObject jsonobject) throws Exception;

	public abstract JSONObject storeCheckInfo(JSONObject jsonobject);

	public abstract JSONObject copyQuoteDict(JSONObject json);

	public abstract JSONObject deleteCheckInfo(JSONObject json) throws SQLException;

	public abstract JSONObject deleteCopyQuote(JSONObject json);

	public abstract JSONObject getComByLikeName(JSONObject jsonobject);

	public abstract JSONObject queryBaseInfo(JSONObject json);

	public abstract JSONArray loadRunEnviromentList(JSONObject json);

	public abstract JSONObject saveData(JSONObject json);

	public abstract JSONObject getComByAttribute(JSONObject jsonobject);

	public abstract JSONObject downLoadScriptionFile(JSONObject json);
}
