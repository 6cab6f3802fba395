/*
 * Extends CaseDao and implements CaseRelation; every method declared here ignores its arguments
 * and either returns a fixed null, false or 0 or has an empty body. The methods marked @Override
 * replace members of those supertypes, so callers that reach this object through CaseDao or
 * CaseRelation also get these fixed results. Callers receiving a Vector, Map, List, String or
 * TestCaseNode from this class must therefore handle null.
 */
package com.ralrivo.tc.dao2;

import com.ralrivo.tc.dao.CaseRelation;
import com.ralrivo.tc.testcase.TestCaseNode;
import ixvavex.tcder.bean.TCTestCaseGroup;
import com.lormeria.requirement.Requirement2;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONObject;

/**
 * Several names come in pairs, with and without a Connection parameter, such as attachTestCases,
 * addIoRowWithValue, deleteArguments and isRequirementLinked; overload resolution picks the
 * version by argument list, and both versions behave the same here.
 */
public class ResultDao extends CaseDao implements CaseRelation {
	public Vector getTestCaseSteps(TestCaseNode tcn, int type, Connection connection, String projectId) {
		return null;
	}

	public Map listChildCases(String level1Id, String name, Connection connection, String projectId) {
		return null;
	}

	public Map listUnassignedCases(String level1Id, String name, Connection connection, String projectId) {
		return null;
	}

	public List loadCaseTree(Connection conn, String caseName, String name, String projectId) {
		return null;
	}

	public TestCaseNode loadCaseByTable(String tableName, Connection conn, String projectId) {
		return null;
	}

	public TestCaseNode loadCaseDetailById(String caseId, Connection conn, String projectId) {
		return null;
	}

	public String[] findCaseInfo(int caseId, Connection conn, String projectId) {
		return null;
	}

	public String findCaseGroup(String caseName, Connection conn, String projectId) {
		return null;
	}

	public String deleteCaseTables(String uploadPath, String tables, Connection conn, String projectId) {
		return null;
	}

	public boolean hasRequirement(String targetName, Connection connection, String projectId) {
		return false;
	}

	public boolean isAudited(String tableName, Connection conn, String projectId) {
		return false;
	}

	public boolean verifyCase(String caseName, String dataSetName, Connection conn, String projectId) {
		return false;
	}

	public boolean verifyCaseSet(String caseTable, String element, Connection conn, String projectId) {
		return false;
	}

	public boolean updateReqCoverage(Connection conn, Integer projectId, Integer sceneId) {
		return false;
	}

	public boolean deleteCaseFromScene(String caseTableName, String projectId, int sceneId, Connection conn) {
		return false;
	}

	public boolean deleteManualCases(String name, String groupName, Statement stmt, String projectId) {
		return false;
	}

	public boolean deleteUploadedFiles(String caseName, String caseGroup, Statement stmt, String projectId) {
		return false;
	}

	public void deleteRequirementCase(String caseTable, String caseName, Connection conn, String projectId) {
	}

	public void copyCase(int pkId, int oldKey, String groupName, String name, String tableName, Connection connection, int projectId) {
	}

	public void updateAuditState(String result, String auditor, String tableName, Connection conn, String projectId) {
	}

	public void updatePrecondition(String condition, String table_name, Connection conn, String projectId) {
	}

	public void clearRequirementId(String caseName, Connection connection, String projectId) {
	}

	public int countRows(String project_Id, Connection conn, String tableName) {
		return 0;
	}

	public int countByKey(Connection conn, String project_Id) {
		return 0;
	}

	public boolean checkRowKey(int index, String project_Id, String tableName, Connection conn, String key) {
		return false;
	}

	public boolean checkPair(Connection conn, String project_Id, String tableName) {
		return false;
	}

	public boolean isNamedEntryPresent(String project_Id, String tableName, String fieldName, int extra, Connection conn, String value) {
		return false;
	}

	public boolean existsNamedEntry(String project_Id, String tableName, String fieldName, int extra, Connection conn, String value) {
		return false;
	}

	public boolean isNameTaken(String project_Id, String tableName, String fieldName, Connection conn, String value) throws Exception {
		return false;
	}

	public boolean deleteNonTypeArgs(TestCaseNode caseRef, String project_Id, Connection conn, String tableName) throws Exception {
		return false;
	}

	public boolean copyManualCases(String project_Id, String tableName, String fieldName, Connection conn, int index) throws Exception {
		return false;
	}

	public boolean copySetCases(String project_Id, String tableName, Connection conn, String fieldName) throws Exception {
		return false;
	}

	public boolean copySetIo(String project_Id, String tableName, Connection conn, String fieldName) throws Exception {
		return false;
	}

	public boolean runNameExists(String project_Id, String tableName, Connection conn) throws Exception {
		return false;
	}

	public boolean checkVoidText(String project_Id, String tableName, Connection conn, String fieldName) throws Exception {
		return false;
	}

	public boolean copyCaseSet(String project_Id, String tableName, Connection conn, int index) throws Exception {
		return false;
	}

	public boolean copyCaseSetIo(String project_Id, String tableName, Connection conn, int index) throws Exception {
		return false;
	}

	public boolean checkIndexKey(String project_Id, String tableName, int index, Connection conn) {
		return false;
	}

	public boolean checkLong(String project_Id, Connection conn, String tableName) throws Exception {
		return false;
	}

	public boolean checkListKey(ArrayList list, String project_Id, String tableName, Connection conn, String fieldName) throws NumberFormatException, SQLException {
		return false;
	}

	public boolean saveManualCases(List list, String project_Id, String tableName, Connection conn, String fieldName) throws NumberFormatException, SQLException {
		return false;
	}

	public boolean deleteCaseSet(String project_Id, String tableName, List list, Connection conn, String fieldName) throws Exception {
		return false;
	}

	public boolean checkTextStatement(String project_Id, String tableName, Statement stmt, String fieldName) throws Exception {
		return false;
	}

	public boolean checkTextStatementAlt(String project_Id, String tableName, Statement stmt, String fieldName) throws SQLException {
		return false;
	}

	public boolean checkCaseGroup(TestCaseNode caseRef, TCTestCaseGroup pair, Connection conn, String project_Id) throws SQLException {
		return false;
	}

	public boolean checkChildInDb(TestCaseNode caseRef, TCTestCaseGroup pair, Connection conn, String project_Id) throws Exception {
		return false;
	}

	public boolean compareKey(TestCaseNode caseRef, com.lormeria.testcase.TestCaseNode node1, com.lormeria.testcase.TestCaseNode node2, Connection conn, String project_Id) throws Exception {
		return false;
	}

	public boolean updateCaseWithArguments(TestCaseNode caseRef, com.lormeria.testcase.TestCaseNode node1, com.lormeria.testcase.TestCaseNode node2, Vector vector, Connection conn, String project_Id) throws Exception {
		return false;
	}

	/**
	 * Returning false from these name and existence checks means a caller testing for a clash
	 * never finds one.
	 */
	@Override
	public boolean isTestPlanNameTaken(String project_Id, String tableName) throws Exception {
		return false;
	}

	@Override
	public boolean planExists(String project_Id, Connection conn, String tableName) throws Exception {
		return false;
	}

	@Override
	public void updateCaseGroup(String project_Id, String tableName, String fieldName, Connection conn, String value) throws Exception {
	}

	@Override
	public void updateCaseGroupTx(String project_Id, String tableName, String fieldName, String value) throws Exception {
	}

	public void notifyCaseChange(String project_Id, String tableName, int index, Connection conn, String fieldName) {
	}

	public void deleteRefreshRows(String project_Id, String tableName, String fieldName, int index, int extra, Statement stmt, String value)
			throws SQLException {
	}

	public void deleteDependsFor(TestCaseNode caseRef, String project_Id, Connection conn, String tableName) throws SQLException {
	}

	public void saveCaseSet(TestCaseNode caseRef, com.lormeria.testcase.TestCaseNode node, Connection conn, String project_Id) throws Exception {
	}

	public void insertReviewers(String[] arr, int index, Date date, int extra, Connection conn, int value) throws SQLException {
	}

	public void saveList(List list, Connection conn, String project_Id) throws SQLException {
	}

	public void removeCases(String[] arr, String project_Id, Connection conn, String tableName) throws SQLException {
	}

	public void saveRange(int start, int end, String project_Id, String tableName, String fieldName, Connection conn, int value) throws Exception {
	}

	public void renameCaseRole(String project_Id, String tableName, Connection conn, String fieldName) throws SQLException {
	}

	public void updateCaseRole(String project_Id, String tableName, Connection conn, String fieldName) throws Exception {
	}

	public void saveTextInDb(String project_Id, String tableName, Connection conn, String fieldName) throws Exception {
	}

	public void deleteRefresh(String project_Id, String tableName, String fieldName, int index, Connection conn, String project_IdParam)
			throws SQLException {
	}

	public void addArguments(TestCaseNode caseRef, Vector vector, Connection conn, String project_Id) throws Exception {
	}

	public void saveRequirement(Requirement2 reqRef, Connection conn, String project_Id) throws SQLException {
	}

	public void saveTripleTry(String project_Id, String tableName, String fieldName, Connection conn, String value) throws Exception {
	}

	public String queryTableName(String project_Id, String tableName, Connection conn, String fieldName) throws SQLException {
		return null;
	}

	public String queryText(String project_Id, String tableName, Connection conn, String fieldName) throws SQLException {
		return null;
	}

	public String joinCaseNames(String project_Id, String tableName, Connection conn, String fieldName) throws Exception {
		return null;
	}

	public String queryTextInDb(String project_Id, Connection conn, String tableName) throws SQLException {
		return null;
	}

	public String insertCase(String project_Id, String tableName, String fieldName, JSONObject json, Connection conn, String project_IdParam)
			throws Exception {
		return null;
	}

	/**
	 * Both filterTestCases overloads and queryByVector return null rather than an empty Vector.
	 */
	@Override
	public Vector queryByVector(Vector vector, Connection conn, String project_Id) {
		return null;
	}

	public Vector filterTestPlans(Vector vector, String project_Id, Connection conn, String tableName) {
		return null;
	}

	public Vector filterTestCases(Vector vector, Connection conn, String project_Id) {
		return null;
	}

	@Override
	public Vector filterTestCases(Vector vector, String project_Id) {
		return null;
	}

	public Vector loadArgumentDetails(Connection conn, TestCaseNode caseRef, String project_Id) throws Exception {
		return null;
	}

	@Override
	public Map loadCaseMap(Connection conn, String project_Id) throws Exception {
		return null;
	}

	public Map loadRefreshModes(String project_Id, int index, Connection conn, String tableName) throws SQLException {
		return null;
	}

	@Override
	public Map getCaseMapByName(String project_Id) throws Exception {
		return null;
	}

	@Override
	public Map loadMapByName(Connection conn, String project_Id, String tableName) throws Exception {
		return null;
	}

	public Map loadArgumentMapByConn(Connection conn, String project_Id, String tableName, int index) throws Exception {
		return null;
	}

	public Map loadMapPair(String project_Id, String key, Connection conn, String tableName) throws Exception {
		return null;
	}

	public Map queryChildCases(String project_Id, String tableName, Connection conn, String fieldName) {
		return null;
	}

	public Map loadArgumentMap(PreparedStatement stmt, String project_Id, String tableName, int index) throws Exception {
		return null;
	}

	public Map loadReviewers(int index, Connection conn, int extra) throws SQLException {
		return null;
	}

	public Vector queryByIndex(int index, Connection conn, String project_Id) throws SQLException {
		return null;
	}

	public String[] queryNamesIndex(int index, Connection conn, String project_Id) throws SQLException {
		return null;
	}

	public Vector listCasesByStatus(int start, int end, Connection conn, String project_Id) {
		return null;
	}

	public ArrayList queryList(String project_Id, String key, Connection conn, String tableName) throws Exception {
		return null;
	}

	public List queryListText(String project_Id, String tableName, Connection conn, String fieldName) {
		return null;
	}

	public List queryListTriple(Connection conn, String project_Id, String tableName, String fieldName) throws SQLException {
		return null;
	}

	public Integer findCaseId(String project_Id, Statement stmt, String tableName) throws SQLException {
		return null;
	}

	public Vector loadRunnerIds(String project_Id, String key, Connection conn, String tableName) throws Exception {
		return null;
	}

	public TestCaseNode findCaseVoid(String project_Id, Connection conn, String tableName) {
		return null;
	}

	public TestCaseNode findCaseAlt(String project_Id, Connection conn, String tableName) {
		return null;
	}

	public TestCaseNode findCaseByText(String project_Id, String tableName, Connection conn, String fieldName) {
		return null;
	}

	public TestCaseNode loadCaseSetInto(String project_Id, String tableName, TestCaseNode caseRef, Connection conn, String fieldName) {
		return null;
	}

	public TestCaseNode findCaseOrNull(String project_Id, Connection conn, String tableName) {
		return null;
	}

	public TestCaseNode loadCaseDetail(Connection conn, String project_Id, String tableName) throws Exception {
		return null;
	}

	public Vector queryObject(Connection conn, Object obj) {
		return null;
	}

	public com.lormeria.testcase.TestCaseNode loadCaseRecord(TestCaseNode caseRef, String project_Id, Connection conn, String tableName) {
		return null;
	}

	public void clearInDb(String project_Id, Connection conn, String tableName) {
		
	}
	
	public void updateKey(String project_Id, String key, Connection conn, String tableName) throws Exception {
		
	}

	public void addIoRowWithValue(TestCaseNode tcn, int type, String name, String assign, String description, String value, Connection connection, String projectId) {
	}

	public void attachTestCases(TestCaseNode tcn, String caseName, Vector vector, Connection connection, String projectId) {
	}

	public boolean caseNameExists(TestCaseNode tcn, String caseName, String oldName, Connection connection, String projectId) {
		return false;
	}

	public boolean ioNameExists(TestCaseNode tcn, String name, String oldName, int type, Connection connection, String projectId) {
		return false;
	}

	public Map getTestPlanEnvironments(Connection conn, String keyWord, String projectId) {
		return null;
	}

	public Vector loadArgumentsNotInRef(Connection con, TestCaseNode tcn, String key, String projectId) {
		return null;
	}

	public Vector queryAssignsByName(TestCaseNode tn, int type, String caseName, Connection connection, String projectId) {
		return null;
	}

	public List queryDependCases(TestCaseNode tcn, String value, DependMode type, Connection connection, String projectId) {
		return null;
	}

	public void setProjectId(Integer projectId) {
	}

	public Vector loadArgumentRows(Connection conn, TestCaseNode parent, String excludedNames) {
		return null;
	}

	public boolean isIoNameTaken(TestCaseNode tcn, int type, String name, String assign, Connection connection, String projectId) {
		return false;
	}

	public boolean existsOtherName(String tag, String name, String termNode, int targetType, Connection connection, String projectId) {
		return false;
	}

	public void deleteDependsByNames(TestCaseNode tcn, String names, Connection connection, String projectId) {
	}

	public void updateRefreshMode(String oldName, String newName, String tableName, int olPageNum, int maxItems, Statement statement, String projectId) {
	}

	public Map getTestCaseMap(Connection conn, String projectId) {
		return null;
	}

	public Map loadTestPlan(String planId) {
		return null;
	}

	public void updateTestPlan(String planId, String tableName, String caseNo, Connection conn, String projectId) {
	}

	public void addTestPlan(String groupCode, String groupName, String saveSelect, String folderNo) {
	}

	public boolean assignRequirement(TestCaseNode tcn, com.ralrivo.tc.testcase.TestNode tn, Connection conn, String projectId) {
		return false;
	}

	/**
	 * This overload returns boolean, while the deleteDependsFor taking a Connection and table name
	 * returns nothing.
	 */
	public boolean deleteDependsFor(TestCaseNode tcn, com.ralrivo.tc.testcase.TestNode tn, String projectId) {
		return false;
	}

	public boolean isRequirementLinked(String groupName, String targetName, String description, Connection conn, String projectId) {
		return false;
	}

	public boolean isRequirementLinked(String groupName, String targetName, String description, String projectId) {
		return false;
	}

	public boolean isTestCaseLinked(String groupName, String oldName, String newName, Connection conn, String projectId) {
		return false;
	}

	public boolean isTestCaseLinked(String groupName, String oldName, String newName, String projectId) {
		return false;
	}

	public boolean isSuiteEmpty(String oldName, String newName, String newGroup, Connection conn, String projectId) {
		return false;
	}

	public boolean isSuiteEmpty(String oldName, String newName, String newGroup, String projectId) {
		return false;
	}

	public boolean isStepValid(String targetName, int targetType, Connection conn, String projectId) {
		return false;
	}

	public boolean isGroupValid(String groupName, String projectId) {
		return false;
	}

	public boolean hasRequirement(String targetName, String projectId) {
		return false;
	}

	public boolean deleteGroup(String groupName, String projectId) {
		return false;
	}

	public boolean deleteArguments(TestCaseNode tcn, String caseName, Connection conn, String projectId) {
		return false;
	}

	public boolean deleteArguments(TestCaseNode tcn, String caseName, String projectId) {
		return false;
	}

	public boolean deleteIoRows(TestCaseNode tn, int type, String name, String assign, String projectId) {
		return false;
	}

	public boolean updateCaseField(TestCaseNode tcn, String caseName, String field, String value, String projectId) {
		return false;
	}

	public Vector listTestPlans(String projectId) {
		return null;
	}

	public Vector queryInputAssigns(String setTable, String setName, Connection conn, String projectId) {
		return null;
	}

	public void attachTestCases(TestCaseNode tcn, String caseName, Vector vector, String projectId) {
	}

	public void addIoRowWithValue(TestCaseNode tcn, int type, String name, String assign, String description, String value, String projectId) {
	}
}
