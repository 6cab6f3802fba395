package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ixvavex.manualtest.dao.module.ReqFilter;
import com.ixvavex.manualtest.dao.module.Requirement;
import com.lormeria.requirement.Requirement2;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONObject;

/**
 * Broad requirement import/export contract: many methods take Connection, Statement or File
 * supplied by the caller, so the caller owns their lifecycle and closing.
 */
public interface DataPortService extends UserDataHolder {

	Vector listRequirements(int pageNo, String keyword, Integer status) throws SQLException;

	int saveRequirement(Requirement requirement, Map map, int pageNo) throws Exception;

	Requirement getRequirement(int pageNo, int status) throws SQLException;

	Vector listByType(int pageNo, String keyword) throws SQLException;

	Requirement findRequirement(String keyword, int pageNo) throws SQLException;

	/**
	 * Unlike the methods around it, this declares no checked exception.
	 */
	List listPage(int pageNo, int rows);

	Map getRequirementMap(int pageNo, int status) throws SQLException;

	void updateRequirement(Requirement requirement, Map map, Vector vector) throws SQLException;

	/**
	 * Declared with the broad Exception; takes two separate List arguments plus remark and code
	 * strings.
	 */
	String exportReport(int pageNo, String keyword, int status, List list, String remark, String code, List data)
			throws Exception;

	void deleteRequirement(int pageNo, int status) throws SQLException;

	/**
	 * Returns a primitive int array, so ids are never null elements.
	 */
	int[] getIds(int pageNo, int status) throws Exception;

	/**
	 * importFile and importText share the same leading arguments and differ only in source: a File
	 * or a String.
	 */
	void importFile(Integer pageNo, Integer status, Integer flag, File file) throws Exception;

	void importText(Integer pageNo, Integer status, Integer flag, String keyword) throws Exception;

	String exportPath(Integer pageNo, Integer status) throws Exception;

	JSONObject buildQuery(JSONObject json) throws SQLException;

	void applyJson(JSONObject json) throws Exception;

	JSONObject handleJson(JSONObject json) throws SQLException;

	Map getStats(int pageNo, int status) throws SQLException;

	Map getSummary(int pageNo, int status) throws SQLException;

	void batchUpdate(Map map, Integer userId, Integer flag) throws SQLException;

	Integer countFiltered(ReqFilter filter, List list) throws SQLException;

	void deleteBatch(List list, int status, Integer userId) throws SQLException;

	Vector listByProject(Integer userId, Integer flag) throws SQLException;

	Vector listByUser(Integer userId, Integer flag) throws SQLException;

	Vector listByNames(String[] keywords, Integer flag) throws SQLException;

	void insertBatch(List list, Map map, Integer userId) throws SQLException;

	Vector listByIds(List list, Integer userId) throws SQLException;

	boolean existsRecord(String keyword, Integer status, Integer userId) throws SQLException;

	List listLatest(Integer pageNo, Integer status) throws SQLException;

	void saveJson(JSONObject json) throws SQLException;

	void removeJson(JSONObject json) throws SQLException;

	JSONObject buildJson(JSONObject json) throws SQLException;

	JSONObject parseJson(JSONObject json) throws SQLException;

	/**
	 * From here on, methods work against a Connection or Statement passed in; they must not be
	 * used after the caller closes it.
	 */
	boolean checkRequirement(int pageNo, int status) throws Exception;

	void writeRequirement(int pageNo, Requirement2 requirement2, Connection connection) throws Exception;

	void writeRows(Requirement2 requirement2, Vector vector) throws Exception;

	boolean checkRows(Requirement2 requirement2, Vector vector) throws Exception;

	void writeToDb(Requirement2 requirement2, Connection connection, String keyword) throws Exception;

	/**
	 * Takes a caller-owned connection; any commit or rollback is left to the caller.
	 */
	void flushBatch(Connection connection, List list, int pageNo) throws SQLException;

	boolean sameName(String keyword, String remark) throws Exception;

	boolean checkTable(String code, Connection connection, String type) throws Exception;

	void setField(Requirement2 requirement2, String code, String name) throws SQLException;

	void updateField(Requirement2 requirement2, Connection connection, String name, String remark) throws Exception;

	Vector listFromFile(String keyword) throws Exception;

	/**
	 * Declares no checked exception, unlike most methods here.
	 */
	boolean checkCase(TestCaseNode testCaseNode, Vector vector, String type);

	List listFiles(String keyword, String type) throws Exception;

	Vector readSheet(int pageNo, String keyword, String type) throws Exception;

	Vector queryRequirement(Requirement2 requirement2, Connection connection, String excel, String name)
			throws Exception;

	/**
	 * Returns a boolean with no checked exception, unlike the other row checks.
	 */
	boolean hasRecord(int pageNo, String code, String type);

	/**
	 * Receives a Statement rather than a Connection, so it runs on whatever statement state the
	 * caller set.
	 */
	void executeUpdate(Requirement2 requirement2, Statement statement, String excel, Integer status)
			throws Exception;

	List listRecords(int pageNo, String code, String key) throws Exception;

	/**
	 * start and end bound the range; the shown contract does not say whether end is inclusive.
	 */
	List listByRange(int pageNo, int start, int end) throws Exception;
}
