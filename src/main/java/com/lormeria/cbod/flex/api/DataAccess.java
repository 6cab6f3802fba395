package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ralrivo.tc.model.PageQuery;
import com.ralrivo.tc.model.TestRecord;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * Lookups by name, code, key or project; most take a userId, and all may throw SQLException.
 */
public interface DataAccess extends UserDataHolder {

	List listByName(String code, Integer userId) throws SQLException;

	List listByProject(Integer projectId) throws SQLException;

	/**
	 * hasName chooses between query variants; the count is boxed and may be null.
	 */
	Integer countPage(PageQuery query, String keyword, Integer pageNo, boolean hasName) throws SQLException;

	Object findOne(String tag, String keyword, Integer pageNo) throws SQLException;

	JSONObject getJsonByField(String tag, String keyword, String status, Integer pageNo) throws SQLException;

	void saveRecord(TestRecord record, Integer userId) throws SQLException;

	String buildTag(Integer pageNo, Integer userId) throws SQLException;

	Object loadByKey(String tag, Integer userId) throws SQLException;

	/**
	 * Takes the same arguments as getJsonByField plus a flag, and a userId where that method takes
	 * pageNo.
	 */
	JSONObject getJsonByFields(String tag, String keyword, String status, String flag, Integer userId)
			throws SQLException;

	List listByKey(String remark, Integer userId) throws SQLException;

	List listByCode(String code, Integer userId) throws SQLException;
}
