package com.ixvavex.testcenter.service;

import com.ralrivo.tc.dao.CaseRelation;
import com.ralrivo.tc.dao.UserDataHolder;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.testcase.TestNode;
import com.ralrivo.tc.tester.TestRecord;
import java.util.List;
import java.util.Vector;
import net.sf.json.JSONObject;

/**
 * 测试集数据接口 (AllsetDao)
 */
public interface TestCaseService extends UserDataHolder {

	/**
	 * fromIndex is an int, but toIndex is a String.
	 */
	public boolean validateStep(String setName, String userCode, int fromIndex, String toIndex) throws Exception;

	public boolean canEditCase(String geneKeyStr, String projectId) throws Exception;

	public boolean isCasePublic(String geneKeyStr, String projectId) throws Exception;

	public TestNode getCaseSuite(String name, String sceneName) throws Exception;

	/**
	 * These TestCaseNode arguments are com.ralrivo.tc.testcase.TestCaseNode, not the com.lormeria
	 * type used by TableService and ComponentService.
	 */
	public void linkCases(TestCaseNode fromCase, TestCaseNode toMove, String projectId) throws Exception;

	public void clearCaseData(String caseName, String groupName, String conditionId) throws Exception;

	public boolean hasCaseAccess(String action, String groupName) throws Exception;

	public void attachSteps(TestCaseNode testCaseNode, Vector assertResult, String testCaseKey) throws Exception;

	/**
	 * There are seven positional arguments, five of them Strings (key, testValue, caseKey,
	 * testRuntime, testCase); the compiler cannot catch a swapped pair.
	 */
	public void writeCaseResult(TestCaseNode callStep, int frontStep, String key, String testValue, String caseKey, String testRuntime, String testCase) throws Exception;

	public String buildCaseTitle(String groupName2, String serviceNodeValue, String userCode) throws Exception;

	public String formatCase(String caseKey, String caseName, String groupName) throws Exception;

	public boolean isCaseLocked(String nodeName, String testTitle) throws Exception;

	public TestCaseNode updateCase(String functionNodeValue, String caseKey, TestCaseNode req, String groupName) throws Exception;

	public List listCaseNames(String clickNodeValue, String keyName, String groupName) throws Exception;

	/**
	 * Takes and returns raw Vectors, so the caller must cast the elements.
	 */
	public Vector filterCaseList(Vector operateObjectNodes, String searchName, String searchType, String groupName) throws Exception;

	public Vector listStepValues(TestCaseNode callStep, String outRuntimeId, String outParamId) throws Exception;

	public Vector listCaseParams(TestCaseNode callStep, String groupName) throws Exception;

	/**
	 * dependMode is CaseRelation.DependMode, a type nested in CaseRelation.
	 */
	public List listCaseSteps(TestCaseNode caseValue, String userName, CaseRelation.DependMode dependMode, String groupName) throws Exception;

	public Vector readCaseParams(TestCaseNode caseValue, int steps, String bugTitle) throws Exception;

	public Vector listCaseHistory(TestCaseNode bugCase, int index, String stateKey, String bugTitle) throws Exception;

	public TestRecord getCaseSource(String caseKey, String organizeValue) throws Exception;

	public TestCaseNode createCase(String actualCaseName, String sceneName, String requirementName) throws Exception;

	public Vector listCaseGroups(String sceneName, String testStateName, String bugTitle) throws Exception;

	public boolean containsCase(TestCaseNode toSet, String groupKey, String testTitle) throws Exception;

	public boolean removeCaseStep(TestCaseNode caseNode, String level, String caseTitle) throws Exception;

	public boolean isCaseRunnable(String overallValue, String testRuntime) throws Exception;

	/**
	 * checkCaseStatus shares the leading callStep and frontStep arguments of writeCaseResult but
	 * takes no key or testCase.
	 */
	public boolean checkCaseStatus(TestCaseNode callStep, int frontStep, String actualValue, String caseKey, String testRuntime) throws Exception;

	public boolean isCaseValid(String caseKey, String groupName, String userCode) throws Exception;

	/**
	 * The first parameter is a TestCaseNode even though it is named caseKey; groupValuesErr is a
	 * raw Vector.
	 */
	public void storeCaseParams(TestCaseNode caseKey, String groupArrays, Vector groupValuesErr, String userCode) throws Exception;

	public TestCaseNode buildCase(TestRecord req, String userName) throws Exception;

	public boolean isCaseEnabled(String functionName, String operationName, String projectName) throws Exception;

	public boolean isCaseShared(String caseKey, String caseName, String groupName, String caseValue) throws Exception;

	public boolean bindCaseData(String clickNodeValue, String clickNodeName, String[] changeString, String parentNodeName) throws Exception;

	public TestCaseNode findCase(String clickNodeValue, String keyName) throws Exception;

	public boolean removeCase(TestCaseNode caseNode, String nodeName, String testTitle, String groupName) throws Exception;

	public boolean verifyCase(TestCaseNode callStep, String caseKey, String groupName, int errorType, String userCode) throws Exception;

	public void mergeCases(TestCaseNode caseNode, TestCaseNode targetNode, String flag) throws Exception;

	/**
	 * Returns a String array; this signature fixes neither its length nor the order of its slots.
	 */
	public String[] splitCaseFields(String currentCaseName, String currentCaseValue, String addSceneName, String interfaceName, String projectCode, String projectId) throws Exception;

	public String[] splitCaseNames(String currentGroupName, String oldGroupName, String newGroupName, String caseValue, String testState) throws Exception;

	/**
	 * listCaseJson and composeCaseText declare no checked exception, unlike every other method
	 * here.
	 */
	public List listCaseJson(JSONObject json);

	public String composeCaseText(List caseList, List ioList, JSONObject json);

}
