package com.lormeria.cbod.flex.api;

import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Operations on a JSON item and node tree. Ids are Integer, so an implementation may receive null
 * unless callers prevent it.
 */
public interface JsonDataService {
	JSONArray getRootItems(Integer parentId) throws SQLException;

	JSONArray getChildItems(Integer parentId) throws SQLException;

	JSONObject buildItem(Integer id, Integer modelId, String label,
	        JSONArray jsonArray) throws SQLException;

	/**
	 * Pairs with syncItems, which receives both the imported items and the originalData that
	 * filtering works from.
	 */
	JSONArray filterItems(Integer parentId, JSONArray originalData)
        throws SQLException;

	JSONArray queryItems(Integer queryType, Integer modelId, String remark,
        String url) throws SQLException;

	void syncItems(Integer expressionId, JSONArray importItem,
        JSONArray originalData) throws SQLException;

	JSONArray selectItems(Integer id, Integer modelId, JSONArray attributes)
        throws SQLException;

	JSONObject getItem(Integer modelId) throws SQLException;
	
	JSONObject getItemDetail(Integer id) throws SQLException;

	JSONArray getItemList(Integer id) throws SQLException;

	JSONArray getItemChildren(Integer expressionId) throws SQLException;

	JSONObject updateItem(Integer id, JSONObject modelJSON) throws SQLException;

	JSONArray searchItems(Integer queryType, Integer modelId, String remark,
        JSONObject expressionJSON) throws SQLException;

	JSONObject findItem(Integer id, Integer modelId, Integer pathId,
        String path) throws SQLException;

	JSONObject patchItem(Integer id, Integer modelId, Object jsonTojavaCode,
        JSONObject modelJSON) throws SQLException;

	JSONArray listItemsByParent(Integer fileId, Integer modelId,
        JSONObject codeJSON) throws SQLException;

	JSONObject saveItemDetail(Integer id, Integer modelId, JSONObject modelJSON)
        throws SQLException;

	void replaceItem(Integer id, JSONObject componentJSON,
        JSONObject modelJSON) throws SQLException;

	void saveItemList(Integer id, Integer modelId, JSONArray pathJSONArray)
        throws SQLException;

	/**
	 * The start and end bounds are Integer and may be null. The interface does not fix whether end
	 * is inclusive.
	 */
	JSONArray listItemsInRange(Integer id, Integer start, Integer end)
        throws SQLException;

	JSONArray listItemsByLevel(Integer folderId, Integer folderLayer,
        Integer case_id) throws SQLException;

	void bindItems(Integer id, Integer model, Integer integer,
        JSONArray attributeJsonArray) throws SQLException;

	void removeItems(JSONArray attributeJsonArray, Integer id)
        throws SQLException;

	JSONObject getItemSummary(Integer id) throws SQLException;

	void storeItem(Integer bugId, Integer typeId, JSONObject jsonObject)
        throws SQLException;

	JSONArray collectItems(Integer bug_id, String bug_name, JSONArray jsonArray,
	        JSONObject requireJson) throws SQLException;

	JSONArray getItemTree(Integer id) throws SQLException;

	JSONObject getNodeInfo(Integer id, Integer level) throws SQLException;

	JSONObject getLinkInfo(Integer id, Integer codeModuleID)
        throws SQLException;

	JSONObject getOwnerInfo(Integer queryType, Integer codeModuleID_param)
        throws SQLException;

	void updateNode(Integer fileId, Integer fileDepth, Integer lrtIndex,
        JSONObject specification) throws SQLException;

	JSONArray listNodesByName(Integer projectId, Integer fileId, String name)
        throws SQLException;

	JSONObject createNode(Integer projectId, Integer fileId, String code_name)
        throws SQLException;

	JSONArray listNodesByType(Integer projectId, Integer fileId,
        Integer rootId, String typeName) throws SQLException;

	JSONObject findNode(Integer projectId, Integer fileId, Integer rootId,
        String node) throws SQLException;

	JSONObject getNodeMeta(Integer projectId, Integer id) throws SQLException;

	/**
	 * Unlike every other method here, this one declares Exception rather than SQLException, so
	 * callers need a broader catch. It also takes primitive ints.
	 */
	JSONObject loadNodeConfig(int project, int noticeType) throws Exception;

	JSONArray queryNodes(Integer project, Integer id, String label,
        String code_filter, String project_id_filter) throws SQLException;

	/**
	 * The filters arrive as raw Strings and JSON objects. The interface requires no particular
	 * format for them.
	 */
	JSONArray queryNodesWithFilter(Integer project_id, String file_filter,
        JSONArray checked, JSONObject t_conditions, String attr_filter)
        throws SQLException;
}
