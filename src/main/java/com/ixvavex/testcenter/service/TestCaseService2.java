package com.ixvavex.testcenter.service;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ralrivo.tc.dao.CaseRelation.DependMode;
import com.ralrivo.tc.testcase.TestCaseNode;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONObject;

/**
 * Service contract for test case storage and lookup; every method may surface data-access failures
 * as checked exceptions, so callers must handle or propagate them.
 */
public interface TestCaseService2 extends UserDataHolder {
	public boolean insertTestCase(String id, String qtip, String pid, int pkid, String tctip) throws Exception;

	public JSONObject queryTestCaseJson(String id, String sql, String qtip, String pid) throws Exception;

	/**
	 * Answers whether a matching test case exists, returning false rather than null when nothing
	 * matches.
	 */
	public boolean existsTestCase(String sql, String qtip) throws Exception;

	/**
	 * Returns the test case node for the given id, built from the query text passed in.
	 */
	public TestCaseNode findTestCase(String id, String sql) throws Exception;

	public boolean updateTestCase(String id, String sql, String ptid) throws Exception;

	public String getTestCaseText(String tip, String id, String sql, String sqtip) throws Exception;

	public boolean deleteTestCase(String id, String sql, String pid) throws Exception;

	public boolean checkTestCase(String tip, String sql, String psid) throws Exception;

	/**
	 * Saves one test case under several parent ids in a single call; the pid array gives the
	 * targets and srcpid the source.
	 */
	public boolean batchSaveTestCase(String id, String qtip, String[] pid, String srcpid) throws Exception;

	/**
	 * Produces a copy of the given node under the source parent; the returned node is the copy,
	 * not the argument.
	 */
	public TestCaseNode copyTestCase(String id, String qtip, TestCaseNode stc, String srcpid) throws Exception;

	/**
	 * Persists a node together with its detail rows held in the supplied Vector.
	 */
	public void saveTestCaseDetail(TestCaseNode tcn, String owner, String tu, String source, String tqtip, String pid, Vector v, String mark, String backadd) throws Exception;

	/**
	 * Compares two case tree nodes for the given owner and status, collecting results into the
	 * supplied Vector.
	 */
	public boolean compareTestCase(TestCaseNode tcn, com.lormeria.testcase.TestCaseNode source, com.lormeria.testcase.TestCaseNode target, String owner, Vector v, String status) throws Exception;

	public List listTestCasesByGroup(int pkid, String qtip) throws Exception;

	public boolean addTestCaseItems(TestCaseNode tcn, List li, String pid) throws Exception;

	public Vector loadTestCaseVector(TestCaseNode tcn, String id, String quern) throws Exception;

	public Vector listTestCaseVector(TestCaseNode tcn, String purn) throws Exception;

	/**
	 * Writes the Vector contents back against the node; the caller owns the Vector and should not
	 * change it during the call.
	 */
	public void setTestCaseVector(TestCaseNode tcn, Vector v, String id, String pid) throws Exception;

	public void saveTestCaseRecord(TestCaseNode tcn, int id, String tu, String userId, String psid, String qid, String addstar, String extra) throws Exception;

	public boolean updateTestCaseRecord(TestCaseNode tcn, int id, String tu, String userId, String psid) throws Exception;

	public List listTestCasesByName(String qid) throws Exception;

	public Vector listTestCaseVectorByIndex(TestCaseNode tcn, int q, String id) throws Exception;

	/**
	 * Returns a filtered Vector derived from the start Vector for the given id.
	 */
	public Vector filterTestCaseVector(Vector start, String id) throws Exception;

	/**
	 * Returns the start Vector ordered by the time and backurn arguments.
	 */
	public Vector sortTestCaseVector(Vector start, String time, String backurn) throws Exception;

	public Vector getTestCaseVector(String s) throws Exception;

	public boolean removeTestCaseItem(TestCaseNode topc, String s, String pid) throws Exception;

	public Map mapTestCase(TestCaseNode node, String s) throws Exception;

	public List listTestCaseRows(String id, String qid, String end) throws Exception;

	public TestCaseNode getTestCaseByKey(String user_name, String pid) throws Exception;

	public List listTestCaseItems(TestCaseNode node, String id, DependMode dependmode, String sql) throws Exception;

	public Vector fetchTestCaseVector(TestCaseNode node, int num, String hostid, String property) throws Exception;

	public void writeTestCaseVector(TestCaseNode node, String hostid, Vector strings, String property) throws Exception;

	public void removeTestCaseVector(TestCaseNode node, Vector v, String hostid) throws Exception;

	public List listTestCaseByGroup(String hostid, String id, String qid) throws Exception;

	public List listCaseDesigners(Integer id, String qid) throws Exception;

	public List listCaseDepends(Integer id, String qtip) throws Exception;

	public List listCaseDataSources(Integer id, String sql) throws Exception;

	public List listTestCaseByType(String qid, int i, String hostid) throws Exception;

	public boolean hasTestCase(String tip, String pid, String id) throws Exception;

	public boolean isTestCaseValid(String qid, String id, String qtip) throws Exception;

	public boolean checkTestCaseName(String tid, String sql, String pni, String tun) throws Exception;

	public com.lormeria.testcase.TestCaseNode createTestCaseResult(TestCaseNode node, String tu, String user_name) throws Exception;

	public boolean verifyTestCase(TestCaseNode node, String tu, String userId, String pa) throws Exception;

	public boolean confirmTestCase(TestCaseNode node, String tu, String userId, int caseId, String addstar) throws Exception;

	/**
	 * Splits the source text into an array of fields; the argument order fixes which value goes
	 * into which position.
	 */
	public String[] splitTestCaseFields(String pa, String field, String quern, String number, String backurn, String addstar) throws Exception;

	public String[] parseTestCaseFields(String pa, String mark, String pid, String number, String backurn) throws Exception;

	public TestCaseNode findTestCaseByName(String strings, String userId) throws Exception;

	public boolean checkTestCaseStatus(String psid, String pa, String offset, int caseId, String addstar) throws Exception;

	public void logTestCase(String psid, String pa, String offset, String userId) throws Exception;

	public boolean enableTestCase(String tu, String quern) throws Exception;

	public void notifyTestCase(String tu, String quern, String userId) throws Exception;

	public List listTestCaseSteps(String tu, String quern, String qid) throws Exception;

	public String getTestCaseStatus(String tu, String quern, String qid) throws Exception;

	/**
	 * Declares only SQLException, so callers of this batch save need not handle any other checked
	 * exception.
	 */
	public void saveTestCaseBatch(String[] values, String otherurn, String astar, int ms, int mm) throws SQLException;

	public List listTestCaseByPage(String column, int page, Integer lo) throws Exception;

	public List listTestCaseByRange(Integer start, int index, Integer end) throws Exception;

	/**
	 * Writes the JSON object using the edge value as an extra parameter.
	 */
	public void writeTestCaseJson(JSONObject jo, int edge) throws Exception;

	public Map mapTestCaseRow(String astar, int nr) throws SQLException;

	public void exportTestCaseJson(JSONObject json, String value) throws Exception;

	public List queryCaseTask(int a, int count) throws Exception;

	public Map loadTableMap(String tu, String number) throws SQLException;

	public void batchReviewCase(JSONObject data, int index) throws Exception;

	public boolean addUploadRecord(JSONObject fileInfo) throws SQLException;

	public List queryCaseInfo(int index, String id) throws Exception;

	public String[] getTestCaseArray(int area, String localPort) throws SQLException;

	public boolean isValidJson(JSONObject j) throws SQLException;

	public JSONObject buildTestCaseJson(int first, int second, int third) throws SQLException;

	/**
	 * Declares no checked exception, so it can be called without a try block.
	 */
	public boolean checkTestCaseJson(JSONObject score);

	/**
	 * Also free of checked exceptions, like checkTestCaseJson.
	 */
	public List listTestCaseRange(int dim, int end);

	public void saveTestCaseList(List list) throws SQLException;

	public List convertMapToList(Map map) throws SQLException;

	public void flushTestCaseList(List list) throws SQLException;

	public Map normalizeTestCaseMap(Map map) throws SQLException;

	public List listTestCaseSlice(int len, int to, int month) throws SQLException;

	/**
	 * Maps an arbitrary object to its resolved form and may throw SQLException while looking it
	 * up.
	 */
	public Object resolveTestCaseObject(Object value) throws SQLException;
}
