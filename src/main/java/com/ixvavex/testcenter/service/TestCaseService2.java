/*
 * Declares the test case operations that implementations provide, on top of UserDataHolder; the
 * interface holds no code and no state. Cases are passed around as TestCaseNode trees, Vectors of
 * case data, Lists and Maps of rows, and JSONObjects. Two node types meet here: nearly every node
 * parameter uses the imported com.ralrivo TestCaseNode, while com.lormeria.testcase.TestCaseNode
 * is spelled out in full where compareTestCase and createTestCaseResult use it. Most methods are
 * scoped by a projectId, passed as a String in some and as an int in others.
 */
package com.ixvavex.testcenter.service;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ralrivo.tc.dao.CaseRelation.DependMode;
import com.ralrivo.tc.testcase.TestCaseNode;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONObject;

public interface TestCaseService2 extends UserDataHolder {
	/**
	 * wlType is the only int argument here; confirmTestCase takes the same parentKey, name, wlType
	 * and projectId, placed after a TestCaseNode.
	 */
	public boolean insertTestCase(String parentKey, String name, String oldName, int wlType, String projectId) throws Exception;

	public JSONObject queryTestCaseJson(String parentKey, String name, String group, String projectId) throws Exception;

	public boolean existsTestCase(String name, String projectId) throws Exception;

	/**
	 * One of the few lookups without a projectId: it is keyed only by the two strings rqId and
	 * rqVersion.
	 */
	public TestCaseNode findTestCase(String rqId, String rqVersion) throws Exception;

	/**
	 * updateTestCase, deleteTestCase and isTestCaseValid all take the same set name, module name
	 * and projectId triple, in that order.
	 */
	public boolean updateTestCase(String setName, String moudleName, String projectId) throws Exception;

	public String getTestCaseText(String parentKey, String name, String caseName, String projectId) throws Exception;

	public boolean deleteTestCase(String setName, String moduleName, String projectId) throws Exception;

	public boolean checkTestCase(String prjId, String moduleName, String projectId) throws Exception;

	/**
	 * Saves one test case under several parent ids in a single call; the editableCellValues array gives the
	 * targets and projectId the source.
	 */
	public boolean batchSaveTestCase(String editableId, String oldTableName, String[] editableCellValues, String projectId) throws Exception;

	public TestCaseNode copyTestCase(String group, String parentNodeKey, TestCaseNode selectedNode, String projectId) throws Exception;

	public void saveTestCaseDetail(TestCaseNode groupNode, String caseName, String caseDesc, String caseClazz, String tcWlCase, String caseType, Vector caseLines, String caseSetName, String projectId) throws Exception;

	/**
	 * Compares two case tree nodes for the given caseSetName and projectId, collecting results into the
	 * supplied Vector.
	 */
	public boolean compareTestCase(TestCaseNode groupNode, com.lormeria.testcase.TestCaseNode tcRootNode, com.lormeria.testcase.TestCaseNode srcNode, String caseSetName, Vector actionVector, String projectId) throws Exception;

	public List listTestCasesByGroup(int id, String projectId) throws Exception;

	public boolean addTestCaseItems(TestCaseNode groupNode, List addedNode, String projectId) throws Exception;

	public Vector loadTestCaseVector(TestCaseNode groupNode, String key, String projectId) throws Exception;

	public Vector listTestCaseVector(TestCaseNode groupNode, String projectId) throws Exception;

	public void setTestCaseVector(TestCaseNode groupNode, Vector caseArguments, String caseName, String projectId) throws Exception;

	public void saveTestCaseRecord(TestCaseNode testCaseNode, int iterationNumber, String allcaseName, String rqOldType, String rqNewType, String rqOldValue, String rqOldId, String projectId) throws Exception;

	public boolean updateTestCaseRecord(TestCaseNode testCaseNode, int iterationNumber, String allcaseName, String rqtype, String projectId) throws Exception;

	public List listTestCasesByName(String name) throws Exception;

	public Vector listTestCaseVectorByIndex(TestCaseNode groupNode, int iterationNumber, String projectId) throws Exception;

	/**
	 * Returns a filtered Vector derived from the columnArgs Vector for the given projectId.
	 */
	public Vector filterTestCaseVector(Vector columnArgs, String projectId) throws Exception;

	/**
	 * Returns the columnVector ordered by the condition and projectId arguments.
	 */
	public Vector sortTestCaseVector(Vector columnVector, String condition, String projectId) throws Exception;

	public Vector getTestCaseVector(String typeId) throws Exception;

	public boolean removeTestCaseItem(TestCaseNode groupNode, String caseName, String projectId) throws Exception;

	public Map mapTestCase(TestCaseNode tcRootNode, String projectId) throws Exception;

	public List listTestCaseRows(String parentKey, String name, String projectId) throws Exception;

	public TestCaseNode getTestCaseByKey(String key, String projectId) throws Exception;

	/**
	 * DependMode is the nested type imported from CaseRelation, and this is the only parameter of
	 * that type in the interface.
	 */
	public List listTestCaseItems(TestCaseNode testCaseNode, String testCaseName, DependMode dependMode, String projectId) throws Exception;

	public Vector fetchTestCaseVector(TestCaseNode testCaseNode, int iterationNumber, String testCaseName, String projectId) throws Exception;

	public void writeTestCaseVector(TestCaseNode groupNode, String newCaseName, Vector argumentVector, String projectId) throws Exception;

	public void removeTestCaseVector(TestCaseNode groupNode, Vector argumentVector, String projectId) throws Exception;

	public List listTestCaseByGroup(String group, String projectId, String roleName) throws Exception;

	/**
	 * listCaseDesigners, listCaseDepends and listCaseDataSources share one signature: a boxed
	 * Integer id, which may be null, followed by a String projectId.
	 */
	public List listCaseDesigners(Integer idA, String projectId) throws Exception;

	public List listCaseDepends(Integer idA, String projectId) throws Exception;

	public List listCaseDataSources(Integer idA, String projectId) throws Exception;

	public List listTestCaseByType(String type, int reqVersion, String projectId) throws Exception;

	public boolean hasTestCase(String parentKey, String name, String projectId) throws Exception;

	public boolean isTestCaseValid(String setName, String moduleName, String projectId) throws Exception;

	public boolean checkTestCaseName(String caseId, String caseName, String desc, String projectId) throws Exception;

	/**
	 * Takes a node of the imported type and returns the com.lormeria type; no other method here
	 * has that return type.
	 */
	public com.lormeria.testcase.TestCaseNode createTestCaseResult(TestCaseNode tcNode, String caseName, String projectId) throws Exception;

	public boolean verifyTestCase(TestCaseNode rootNode, String srcNodeText, String verifyNodeText, String projectId) throws Exception;

	public boolean confirmTestCase(TestCaseNode tNode, String parentKey, String name, int wlType, String projectId) throws Exception;

	/**
	 * splitTestCaseFields and parseTestCaseFields both end with projectId and return a String
	 * array; getTestCaseArray also returns one but declares only SQLException.
	 */
	public String[] splitTestCaseFields(String namePrefix, String groupName, String caseName, String sourceKey, String parentKey, String projectId) throws Exception;

	public String[] parseTestCaseFields(String nodeType, String caseName, String nodeKey, String parentId, String projectId) throws Exception;

	public TestCaseNode findTestCaseByName(String allCaseName, String projectId) throws Exception;

	public boolean checkTestCaseStatus(String groupName, String nodeName, String moduleName, int nodeType, String projectId) throws Exception;

	public void logTestCase(String caseName, String tableName, String keyValue, String projectId) throws Exception;

	public boolean enableTestCase(String caseId, String projectId) throws Exception;

	public void notifyTestCase(String setName, String caseName, String projectId) throws Exception;

	public List listTestCaseSteps(String parentKey, String name, String projectId) throws Exception;

	/**
	 * Takes two project id strings, with projectId first, projectIdH last and caseName between
	 * them, so their order matters to callers.
	 */
	public String getTestCaseStatus(String projectId, String caseName, String projectIdH) throws Exception;

	/**
	 * Takes projectId as an int and declares only SQLException, unlike the String projectId of
	 * most methods above.
	 */
	public void saveTestCaseBatch(String[] stepData, String tableName, String serial, int index, int projectId) throws SQLException;

	/**
	 * listTestCaseByPage and listTestCaseByRange take reviewerId as a boxed Integer, which may be
	 * null, while queryCaseTask takes it as a plain int.
	 */
	public List listTestCaseByPage(String name, int projectId, Integer reviewerId) throws Exception;

	public List listTestCaseByRange(Integer caseId, int projectId, Integer reviewerId) throws Exception;

	/**
	 * Writes the JSON object using the projectId value as an extra parameter.
	 */
	public void writeTestCaseJson(JSONObject data, int projectId) throws Exception;

	public Map mapTestCaseRow(String tableName, int projectId) throws SQLException;

	/**
	 * Takes the same JSONObject argument as writeTestCaseJson, but with projectId as a String
	 * instead of an int.
	 */
	public void exportTestCaseJson(JSONObject data, String projectId) throws Exception;

	public List queryCaseTask(int projectId, int reviewerId) throws Exception;

	public Map loadTableMap(String caseName, String projectId) throws SQLException;

	public void batchReviewCase(JSONObject data, int projectId) throws Exception;

	/**
	 * addUploadRecord, isValidJson and checkTestCaseJson each take a JSONObject named fileInfo;
	 * only checkTestCaseJson declares no checked exception.
	 */
	public boolean addUploadRecord(JSONObject fileInfo) throws SQLException;

	public List queryCaseInfo(int caseId, String projectId) throws Exception;

	public String[] getTestCaseArray(int caseId, String caseType) throws SQLException;

	public boolean isValidJson(JSONObject fileInfo) throws SQLException;

	public JSONObject buildTestCaseJson(int fileType, int projectId, int fkId) throws SQLException;

	public boolean checkTestCaseJson(JSONObject fileInfo);

	/**
	 * Declares no checked exception, unlike listTestCaseSlice, which also takes a projectId but
	 * declares SQLException.
	 */
	public List listTestCaseRange(int sceneId, int projectId);

	/**
	 * saveTestCaseList, convertMapToList, flushTestCaseList and normalizeTestCaseMap take a raw
	 * List or Map, name no project and declare SQLException.
	 */
	public void saveTestCaseList(List list) throws SQLException;

	public List convertMapToList(Map map) throws SQLException;

	public void flushTestCaseList(List list) throws SQLException;

	public Map normalizeTestCaseMap(Map map) throws SQLException;

	public List listTestCaseSlice(int projectId, int fkId, int fileType) throws SQLException;

	/**
	 * Accepts and returns a plain Object, so callers must cast the result to use it.
	 */
	public Object resolveTestCaseObject(Object value) throws SQLException;
}
