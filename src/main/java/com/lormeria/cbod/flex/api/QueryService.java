/*
 * Declares bug query, counting and row-loading operations for a project, driven by a
 * QueryParameterBean, by raw StringBuffer SQL or by JSON criteria. The StringBuffer calls,
 * paginateQuery, buildWhereClause, executeJsonQuery and sumRows may throw any Exception.
 * appendRows and buildLookupMap declare none, and the rest may throw SQLException. importBugs is a
 * default method that forwards to appendRows.
 */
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

public interface QueryService extends UserDataHolder{
	List queryRecords(QueryParameterBean bean, Integer project_id,
        String extJoinOn) throws SQLException;

	List queryRecordsByKey(QueryParameterBean bean, String key,
        Integer project_id) throws SQLException;

	String[] buildIdArray(Integer[] ids, Integer project_id)
        throws SQLException;

	List splitQuery(StringBuffer sql, int queryFlag, Integer pageIndex,
        Integer pageSize) throws Exception;

	List paginateQuery(String keyword, int queryFlag, Integer pageIndex,
        Integer pageSize, Integer project_id) throws Exception;

	Integer countQueryResults(StringBuffer sql) throws Exception;

	Integer countRecords(QueryParameterBean bean, String other,
        Integer project_id) throws SQLException;

	String buildWhereClause(Integer bugId, Integer project_id)
        throws Exception;

	BugTable parseBugTable(StringBuffer sql) throws Exception;

	BugTable findBugTable(QueryParameterBean bean, Integer bugId,
        Integer type, Integer project_id) throws SQLException;

	JSONArray listJsonRows(Integer project_id, int nColType) throws SQLException;

	HashMap mapRowsById(Integer project_id, List result)
        throws SQLException;

	Map mapRowsByField(Integer project_id, List result, String fields, int columnLength)
        throws SQLException;

	List queryByJson(JSONObject properties, Integer project_id)
        throws SQLException;

	void executeJsonQuery(JSONObject jsonObj, Integer project_id)
        throws Exception;

	void appendRows(List result, int project_id, String username);

	HashMap buildLookupMap(String plName, Integer project_id);

	void flushRows(List result, Integer project_id) throws SQLException;

	JSONArray fetchJsonRows(int projectId, String language) throws SQLException;

	void batchInsertRows(List result, Integer project_id)
        throws SQLException;

	/**
	 * sumRows and buildRowKey both take bug_id as an int, but projectId as int and Integer
	 * respectively, and their throws clauses differ.
	 */
	int sumRows(int bug_id, int projectId) throws Exception;

	String buildRowKey(int bug_id, Integer projectId) throws SQLException;

	/**
	 * These three JSON list calls take only the JSONObject and no project_id argument.
	 */
	List listByJsonFilter(JSONObject jsonObj)
        throws SQLException;

	List listByJsonSort(JSONObject jsonObj) throws SQLException;

	List listByJsonGroup(JSONObject jsonObj) throws SQLException;

	default void importBugs(List bugRows, int projectId, String userName) {
		// appendRows declares no checked exception, so this default declares none either. The
		// argument order (list, projectId, userName) passes through unchanged.
		appendRows(bugRows, projectId, userName);
	}
}
