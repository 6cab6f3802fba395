package com.lormeria.cbod.flex.api;

import com.hibernate.mapping.BugTable;
import com.ralrivo.tc.dao.UserDataHolder;
import com.lormeria.cbod.priority.QueryParameterBean;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Query helpers. Several of them take SQL fragments as StringBuffer.
 */
public interface QueryService extends UserDataHolder{
	List queryRecords(QueryParameterBean applyFilter, Integer password,
        String offset) throws SQLException;

	List queryRecordsByKey(QueryParameterBean queryBean, String key,
        Integer queryType) throws SQLException;

	String[] buildIdArray(Integer[] component_id, Integer module_id)
        throws SQLException;

	/**
	 * The StringBuffer is mutable, so an implementation may change the caller's buffer.
	 */
	List splitQuery(StringBuffer attributeSql, int size, Integer did,
        Integer t) throws Exception;

	List paginateQuery(String columnName, int type, Integer offset,
        Integer technician_id, Integer project_id) throws Exception;

	/**
	 * Counts the results of an assembled SQL fragment and declares Exception.
	 */
	Integer countQueryResults(StringBuffer attributeSql) throws Exception;

	Integer countRecords(QueryParameterBean queryBean, String key,
        Integer queryType) throws SQLException;

	String buildWhereClause(Integer fk_module_id, Integer technician_id)
        throws Exception;

	BugTable parseBugTable(StringBuffer attributeSql) throws Exception;

	BugTable findBugTable(QueryParameterBean applyFilter, Integer gbt_id,
        Integer console_version_id, Integer index_param) throws SQLException;

	JSONArray listJsonRows(Integer type, int index) throws SQLException;

	HashMap mapRowsById(Integer code, List imageDataJSONArray)
        throws SQLException;

	Map mapRowsByField(Integer t, List itemResult, String label, int string)
        throws SQLException;

	List queryByJson(JSONObject res, Integer technician_id)
        throws SQLException;

	void executeJsonQuery(JSONObject res, Integer technician_id)
        throws Exception;

	/**
	 * Declares no checked exception, and its result is only a side effect on the underlying rows.
	 */
	void appendRows(List ids, int i, String expectedContent);

	HashMap buildLookupMap(String str, Integer userId);

	void flushRows(List queries, Integer source) throws SQLException;

	JSONArray fetchJsonRows(int vercode, String path) throws SQLException;

	void batchInsertRows(List executionLog, Integer execRow)
        throws SQLException;

	int sumRows(int first_id, int second_id) throws Exception;

	String buildRowKey(int gbt_id, Integer vercode) throws SQLException;

	List listByJsonFilter(JSONObject annotationAttributeJSON)
        throws SQLException;

	List listByJsonSort(JSONObject spc) throws SQLException;

	List listByJsonGroup(JSONObject annotationJSON) throws SQLException;

	default void importBugs(List bugRows, int projectId, String userName) {
		appendRows(bugRows, projectId, userName);
	}
}
