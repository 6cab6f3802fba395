package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ixvavex.manualtest.dao.module.Allcase;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Case argument operations over raw Lists and Maps, so element types are not checked by the
 * compiler.
 */
public interface ArgumentService extends UserDataHolder {

	boolean checkIds(int userId, int[] ids) throws SQLException;

	List listByName(String keyword, Integer userId) throws SQLException;

	List listByKey(int userId, int pageNo, String sortField) throws SQLException;

	boolean existsAll(List list, int staff, int userId, String flag) throws SQLException;

	boolean existsMatch(List list, int pageNo, int groupId, Map conditions) throws SQLException;

	void removeRange(int staff, int type, int userId) throws SQLException;

	void updateRange(List list, int start, int end) throws SQLException;

	List listRange(int start, int end) throws SQLException;

	List listPageOf(int userId, int pageNo, int status) throws SQLException;

	List listFor(int userId, int pageNo) throws SQLException;

	Allcase findCase(int userId, String keyword, int status) throws Exception;

	Map getCaseMap(int userId, int pageNo) throws SQLException;

	/**
	 * Two parallel lists plus a component map; the parameter name keeps its spelling "compoment".
	 */
	void batchSave(List list, List list2, Map compoment, String description, String keyword, int status)
			throws SQLException;

	List queryCases(int userId, int pageNo, int pageSize, int groupId, String keyword) throws SQLException;

	Map getSummaryMap(int pageNo, int status) throws SQLException;

	List listSummary(int userId, int pageNo) throws SQLException;

	Map mapByIds(List list, int userId) throws SQLException;

	/**
	 * selectedIds and ids are separate lists; status is a String while flag is a boxed Integer.
	 */
	void batchUpdate(List selectedIds, List ids, Map map, String remark, Integer flag, String status, int pageNo)
			throws SQLException;

	List listRecent(int userId, int pageNo) throws SQLException;

	/**
	 * blockingBugCount is boxed and may be null.
	 */
	List mergeCases(List list, List list2, Map extraFields, Integer blockingBugCount) throws SQLException;

	void insertCases(List list, int pageNo, int status) throws SQLException;

	/**
	 * Parameters named keyword and remark are ints here.
	 */
	void updateMap(Map map, int keyword, int remark) throws SQLException;

	Vector listCases(Integer status) throws Exception;

	List listMembers(Integer userId, Integer status) throws SQLException;

	JSONObject getCaseJson(Integer userId, Integer status) throws SQLException;

	JSONArray buildCaseArray(JSONObject json, int pageNo) throws SQLException;

	List convertCases(JSONObject json, int pageNo) throws SQLException;

	void applyCases(JSONObject json) throws SQLException;
}
