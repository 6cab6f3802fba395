/*
 * Declares the JSON-based item and node operations of a project, exchanging net.sf.json JSONArray
 * and JSONObject values with callers. Every method takes a projectId: most as an Integer, and
 * loadNodeConfig as an int. Each may throw SQLException, except loadNodeConfig, which may throw
 * any Exception. Methods such as syncItems, bindItems, removeItems and storeItem return nothing,
 * while the rest return a JSON array or object. Unlike JsonImportService, it does not extend
 * UserDataHolder.
 */
package com.lormeria.cbod.flex.api;

import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface JsonDataService {
	JSONArray getRootItems(Integer projectId) throws SQLException;

	JSONArray getChildItems(Integer projectId) throws SQLException;

	/**
	 * versionId is a boxed Integer like projectId, so both may be null at the call site.
	 */
	JSONObject buildItem(Integer projectId, Integer versionId, String columnName,
	        JSONArray propertyValArr) throws SQLException;

	/**
	 * Pairs with syncItems, which receives both the imported items and the original data that
	 * filtering works from.
	 */
	JSONArray filterItems(Integer projectId, JSONArray propertyValArr)
        throws SQLException;

	/**
	 * columnName and columnVal are adjacent Strings, so swapping them compiles without error.
	 */
	JSONArray queryItems(Integer projectId, Integer versionId, String columnName,
        String columnVal) throws SQLException;

	void syncItems(Integer projectId, JSONArray acceptArr,
        JSONArray requirementArr) throws SQLException;

	JSONArray selectItems(Integer projectId, Integer versionId, JSONArray acceptArr)
        throws SQLException;

	JSONObject getItem(Integer projectId) throws SQLException;
	
	JSONObject getItemDetail(Integer projectId) throws SQLException;

	JSONArray getItemList(Integer projectId) throws SQLException;

	JSONArray getItemChildren(Integer projectId) throws SQLException;

	JSONObject updateItem(Integer projectId, JSONObject criteriaMap) throws SQLException;

	JSONArray searchItems(Integer projectId, Integer versionId, String queryCondition,
        JSONObject requirementMeta) throws SQLException;

	JSONObject findItem(Integer projectId, Integer versionId, Integer reqNo,
        String userName) throws SQLException;

	/**
	 * userName is typed Object here but String in findItem, so this method accepts any value in
	 * that position without a compile-time check.
	 */
	JSONObject patchItem(Integer projectId, Integer versionId, Object userName,
        JSONObject criteriaMap) throws SQLException;

	JSONArray listItemsByParent(Integer projectId, Integer versionId,
        JSONObject requirementMeta) throws SQLException;

	JSONObject saveItemDetail(Integer projectId, Integer versionId, JSONObject requirementMeta)
        throws SQLException;

	/**
	 * propertyMeta and report are both JSONObject, so the compiler does not check their order.
	 */
	void replaceItem(Integer projectId, JSONObject propertyMeta,
        JSONObject report) throws SQLException;

	void saveItemList(Integer projectId, Integer versionId, JSONArray statisticsArr)
        throws SQLException;

	/**
	 * versionId and excuteStatus are Integer and may be null.
	 */
	JSONArray listItemsInRange(Integer projectId, Integer versionId, Integer excuteStatus)
        throws SQLException;

	/**
	 * Has the same parameter list as listItemsInRange, so the two can be told apart only by name.
	 */
	JSONArray listItemsByLevel(Integer projectId, Integer versionId,
        Integer excuteStatus) throws SQLException;

	void bindItems(Integer projectId, Integer versionId, Integer excuteStatus,
        JSONArray caseArr) throws SQLException;

	/**
	 * Takes the array first and projectId last, the reverse of most methods here, such as
	 * syncItems.
	 */
	void removeItems(JSONArray deleteArr, Integer projectId)
        throws SQLException;

	JSONObject getItemSummary(Integer projectId) throws SQLException;

	void storeItem(Integer projectId, Integer versionId, JSONObject propertyMeta)
        throws SQLException;

	JSONArray collectItems(Integer projectId, String propertyName, JSONArray categoryArr,
	        JSONObject propertyMeta) throws SQLException;

	JSONArray getItemTree(Integer projectId) throws SQLException;

	JSONObject getNodeInfo(Integer projectId, Integer versionId) throws SQLException;

	JSONObject getLinkInfo(Integer projectId, Integer versionId)
        throws SQLException;

	JSONObject getOwnerInfo(Integer projectId, Integer versionId)
        throws SQLException;

	void updateNode(Integer projectId, Integer versionId, Integer userId,
        JSONObject propertyMeta) throws SQLException;

	JSONArray listNodesByName(Integer projectId, Integer versionId, String queryCondition)
        throws SQLException;

	/**
	 * Takes the same three arguments as listNodesByName but returns a single JSONObject rather
	 * than an array.
	 */
	JSONObject createNode(Integer projectId, Integer versionId, String queryCondition)
        throws SQLException;

	JSONArray listNodesByType(Integer projectId, Integer versionId,
        Integer reqId, String queryCondition) throws SQLException;

	/**
	 * Shares its parameter list with listNodesByType; that method returns a JSONArray and this one
	 * a single JSONObject.
	 */
	JSONObject findNode(Integer projectId, Integer versionId, Integer reqId,
        String queryCondition) throws SQLException;

	JSONObject getNodeMeta(Integer projectId, Integer rqId) throws SQLException;

	/**
	 * rqId comes first here but second in getNodeMeta, and both ids are primitive ints, so null
	 * cannot be passed.
	 */
	JSONObject loadNodeConfig(int rqId, int projectId) throws Exception;

	/**
	 * Extends the parameter list of queryItems with a trailing queryCondition.
	 */
	JSONArray queryNodes(Integer projectId, Integer versionId, String columnName,
        String columnVal, String queryCondition) throws SQLException;

	/**
	 * Takes the same four leading parameters as collectItems and adds queryCondition after them.
	 */
	JSONArray queryNodesWithFilter(Integer projectId, String propertyName,
        JSONArray categoryArr, JSONObject propertyMeta, String queryCondition)
        throws SQLException;
}
