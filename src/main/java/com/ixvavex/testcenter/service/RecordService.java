package com.ixvavex.testcenter.service;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ralrivo.tc.model.PageQuery;
import com.ralrivo.tc.runview.RunRecord;
import com.ralrivo.tc.runview.RunStatistics;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.tester.TestRecord;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

import net.sf.json.JSONObject;

/**
 * 测试计划数据接口 (PlanSetManager)
 */
public interface RecordService extends UserDataHolder {

	/**
	 * The connection is supplied by the caller, as it is in attachCase and addSetCase.
	 */
	public void addChildCase(TestCaseNode node, String ref, Connection connection, String prefix) throws Exception;

	/**
	 * Returns a java.util.Vector, as several methods here do; elements are untyped and need a
	 * cast.
	 */
	public Vector listBatches(String dirPath);

	public JSONObject fetchJsonRecord(String name, String note, String value) throws Exception;

	public Vector filterByName(Vector list, String name);

	public Vector findRecords(String condition, String orderBy, String top);

	public List listHistory(String flag, String value, String iden);

	public Vector selectByType(int i, String s, String s1);

	public boolean existsRecord(String name, String top);

	public void attachCase(TestCaseNode parent, String mark, Connection connection, String top) throws Exception;

	public void saveRecord(String marks, String name, String top) throws Exception;

	public boolean updateRecord(String key, String value, String name);

	/**
	 * Here orderBy is a Vector and top is an int, while findRecords takes both as Strings.
	 */
	public boolean verifyEntries(String condition, Vector orderBy, int top, String suffix);

	public String buildKey(String condition, String name, int top, String filter);

	public RunRecord findEntry(String mail);

	public String formatLabel(String ref, String name, String desc);

	public String renderTemplate(String name, PageQuery template, String value);

	public void storeAll(Vector map, String rule, String top);

	public RunRecord cloneEntry(RunRecord record, String filter);

	public Vector listByOwner(String name, String suffix) throws Exception;

	public TestRecord createRecord(String condition, String name, String where, String filter) throws Exception;

	public RunStatistics toDetail(TestRecord record, String loc) throws Exception;

	/**
	 * TestCaseNode here is com.ralrivo.tc.testcase.TestCaseNode, not the com.lormeria type used by
	 * TableService.
	 */
	public TestCaseNode resolveCase(TestRecord report, String loc) throws Exception;

	public void addSetCase(String root, String id, String mark, String loc, Connection con, String name) throws Exception;

	public void dispatchEvent(String marks, String name, String top, String s1) throws Exception;

	/**
	 * title is a String array, while batchUpdate takes a two-dimensional String array; both throw
	 * SQLException.
	 */
	public void batchInsert(String[] title, String content, String filter) throws SQLException;

	public List queryPaged(String condition, String where, String where_t, String condition_t, String filter) throws SQLException;

	public void applyChanges(String node, String node_t, String purpose, String tag) throws SQLException;

	public void batchUpdate(String[][] mark, String purpose, String content_t, String text, String info, String filter) throws SQLException;

	public List searchItems(String purpose, String value, String text, String filter) throws SQLException;

	/**
	 * deleteRecord and updateRecord declare no checked exception.
	 */
	public void deleteRecord(String name, String desc);

	public List listByPlan(String condition, String filter) throws SQLException;

	public TestCaseNode findTestCaseNode(String condition, String target) throws Exception;

}
