package com.ralrivo.tc.dao;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONObject;

import com.ralrivo.tc.testcase.TestCaseNode;

/**
 * 用例关系（依赖、参数、层级）的数据访问接口；MySQL 下由 TestCaseDao 实现，SQL Server 下由 dao2.ResultDao 实现。
 */
public interface CaseRelation {

	/**
	 * 查询依赖用例时的方式：依赖的，或不依赖的。
	 */
	public enum DependMode {
		/**
		 * There are only two modes, and queryDependCases takes one of them as its type argument.
		 */
		DEPEND, NOT_DEPEND
	}

	/**
	 * Most methods take projectId as a String. copyCaseSet, copyCaseSetIo, copyManualCases,
	 * insertReviewers, loadReviewers, copyCase and describe take an int, loadArgumentMapByConn
	 * takes an int project_id, and updateReqCoverage and setProjectId take an Integer, so callers
	 * must convert.
	 */
	public void addIoRowWithValue(TestCaseNode tcn, int type, String name, String assign, String description, String value, Connection connection, String projectId) throws Exception;
	public void attachTestCases(TestCaseNode tcn, String caseName, Vector vector, Connection connection, String projectId) throws Exception;
	public boolean caseNameExists(TestCaseNode tcn, String caseName, String oldName, Connection connection, String projectId) throws Exception;
	public boolean copyCaseSet(String newName,String oldName, Connection connection,int projectId) throws Exception;
	public boolean copyCaseSetIo(String newName,String oldName, Connection connection,int projectId) throws Exception;
	public boolean copyManualCases(String tableName,String oldName, String oldTableName,Connection connection,int projectId) throws Exception;
	public boolean deleteCaseSet(String groupId,String uploadPath,List caseLists,Connection conn,String projectId) throws Exception;
	public boolean deleteIoRows(TestCaseNode tn, int type, String name, String assign, Connection connection,String projectId) throws Exception;
	/**
	 * deleteRefreshRows, findCaseId, deleteUploadedFiles and deleteManualCases run on a Statement
	 * the caller passes in, not on a Connection.
	 */
	public void deleteRefreshRows(String target, String dependObj, String dependName, int updateMode, int objType, Statement stmt, String projectId) throws SQLException;
	public String describe(int projectId);
	/**
	 * filterTestPlans declares no checked exception, so implementations cannot pass SQLException
	 * on as checked. The same holds for every method here that has no throws clause.
	 */
	public Vector filterTestPlans (Vector exceptNames,String name,Connection conn,String projectId);
	public Integer findCaseId(String caseName,Statement stmt, String projectId) throws SQLException;
	public Map getTestPlanEnvironments(Connection conn, String keyWord, String projectId) throws Exception;
	public String insertCase(String parentId,String parentName,String name, JSONObject testplanDto, Connection connection,String projectId) throws Exception;
	/**
	 * The review date is a java.sql.Date, not a java.util.Date.
	 */
	public void insertReviewers(String[] reviewers, int caseId,java.sql.Date date,int state, Connection conn, int projectId) throws SQLException;
	public boolean ioNameExists(TestCaseNode tcn, String name, String oldName, int type, Connection connection, String projectId) throws Exception;
	public Vector listCasesByStatus(int requirementId,int mode,Connection connection,String projectId);
	public Vector loadArgumentDetails(Connection con, TestCaseNode tcn,String projectId) throws Exception;
	public Map loadArgumentMapByConn(Connection conn, String set_Name, String key,int project_id) throws Exception;
	public Vector loadArgumentsNotInRef(Connection con, TestCaseNode tcn, String key,String projectId) throws Exception;
	public TestCaseNode loadCaseDetail(Connection conn,String setName,String projectId) throws Exception;
	/**
	 * This returns com.lormeria.testcase.TestCaseNode, not the imported
	 * com.ralrivo.tc.testcase.TestCaseNode. saveCaseSet and updateCaseWithArguments take both
	 * kinds, so the two must not be swapped.
	 */
	public com.lormeria.testcase.TestCaseNode loadCaseRecord(TestCaseNode caseSet, String caseName, Connection conn,String projectId);
	public TestCaseNode loadCaseSetInto(String setName,String tableName, TestCaseNode setInto,Connection conn,String projectId);
	public Map loadRefreshModes(String target, int objType, Connection connection, String projectId) throws SQLException;
	public Map loadReviewers(int caseId, Connection conn, int projectId) throws SQLException;
	public void notifyCaseChange(String newCaseName,String oldCaseName, int sceneID, Connection conn,String projectId);
	public Vector queryAssignsByName(TestCaseNode tn,int type,String caseName, Connection connection, String projectId);
	public List queryDependCases(TestCaseNode tcn, String value,DependMode type, Connection connection,String projectId);
	public Vector loadRunnerIds(String setName,String caseTable, Connection conn,String projectId) throws Exception;
	public void renameCaseRole(String newName, String oldName,Connection connection,String projectId) throws Exception;
	public void updateCaseRole(String caseTable, String role,Connection connection,String projectId) throws Exception;
	/**
	 * Stores a project id on the implementation, while every other method still takes its own
	 * projectId argument.
	 */
	public void setProjectId(Integer projectId);
	public void saveCaseSet(TestCaseNode caseSet,com.lormeria.testcase.TestCaseNode newTC,Connection conn,String projectId) throws Exception;
	public boolean updateCaseWithArguments(TestCaseNode caseSet, com.lormeria.testcase.TestCaseNode oldTC, com.lormeria.testcase.TestCaseNode newTC,Vector args,Connection conn,String projectId) throws Exception;
	public boolean existsNamedEntry(String groupName, String targetName, String repeatedName, int type, Connection connection,String projectId);
	public boolean existsOtherName(String tag, String name, String termNode, int targetType, Connection connection,String projectId);
	public void deleteDependsByNames(TestCaseNode tcn, String names, Connection connection, String projectId) throws SQLException;
	public void deleteRefresh(String target, String dependName, String dependObj, int objType, Connection connection, String projectId) throws SQLException;
	public Vector filterTestCases(Vector testcaseIdArr, Connection conn, String projectId);
	public void addArguments(TestCaseNode tcn, Vector vct, Connection connection, String projectId) throws Exception;
	public Vector getTestCaseSteps(TestCaseNode tcn, int type, Connection connection, String projectId);
	public TestCaseNode loadCaseDetailById(String caseId, Connection conn, String projectId);
	public boolean deleteCaseFromScene(String caseTableName, String projectId, int sceneId, Connection conn);
	public boolean updateReqCoverage(Connection conn, Integer projectId, Integer sceneId);
	public boolean hasRequirement(String targetName, Connection connection, String projectId);
	public boolean deleteUploadedFiles(String caseName, String caseGroup, Statement stmt, String projectId) throws SQLException;
	public void deleteRequirementCase(String caseTable, String caseName, Connection conn, String projectId) throws SQLException;
	/**
	 * NumberFormatException is unchecked, so listing it here and on saveManualCases only makes it
	 * visible to callers next to SQLException.
	 */
	public boolean deleteManualCases(String name, String groupName, Statement stmt, String projectId) throws NumberFormatException, SQLException;
	public void copyCase(int pkId, int oldKey, String groupName, String name, String tableName, Connection connection, int projectId) throws Exception;
	public String[] findCaseInfo(int caseId, Connection conn, String projectId) throws SQLException;
	public TestCaseNode loadCaseByTable(String tableName, Connection conn, String projectId);
	public void updatePrecondition(String condition, String table_name, Connection conn, String projectId) throws Exception;
	public boolean isAudited(String tableName, Connection conn, String projectId) throws Exception;
	public String deleteCaseTables(String uploadPath, String tables, Connection conn, String projectId) throws SQLException;
	public List loadCaseTree(Connection conn, String caseName, String name, String projectId) throws SQLException;
	public void updateAuditState(String result, String auditor, String tableName, Connection conn, String projectId) throws Exception;
	public Map listChildCases(String level1Id, String name, Connection connection, String projectId);
	public Map listUnassignedCases(String level1Id, String name, Connection connection, String projectId);
	public boolean deleteNonTypeArgs(TestCaseNode tcn, String caseName, Connection connection, String projectId) throws Exception;
	public boolean verifyCase(String caseName, String dataSetName, Connection conn, String projectId) throws Exception;
	public boolean verifyCaseSet(String caseTable, String element, Connection conn, String projectId) throws Exception;
	public void clearRequirementId(String caseName, Connection connection, String projectId);
	public String findCaseGroup(String caseName, Connection conn, String projectId) throws SQLException;
	public boolean saveManualCases(List mcs, String caseName,String caseGroup,Connection conn,String projectId) throws NumberFormatException, SQLException;
}
