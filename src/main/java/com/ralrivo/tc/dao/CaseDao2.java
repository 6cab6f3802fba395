/*
 * Declares a large set of test-case data operations with no default methods, so an implementation
 * must supply every member as well as those it inherits from SessionAware. The members fall into
 * three runs. The first run all take a caller's Connection plus a data_source_id String. The
 * second, from findDependCases to queryAssignList, take no Connection at all. The last run goes
 * back to Connection-taking forms, except two that take a Statement or a PreparedStatement. Many
 * names are overloaded across these runs and told apart only by argument count. Results are raw
 * Vector, List and Map, so element types are left to each implementation.
 */
package com.ralrivo.tc.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.testcase.TestNode;

public interface CaseDao2 extends SessionAware {
    /**
     * Returns a raw List whose element type this signature doesn't fix. findDependCases takes the
     * same first three parameters without the Connection and declares no checked exception.
     */
    public List queryDependCases(final TestCaseNode tc, 
			final String testRunId, final CaseRelation.DependMode relationType, final Connection conn, String data_source_id)throws Exception;
    
    /**
     * getTestCaseSteps and loadStepsByIndex have the same parameter list (TestCaseNode, int,
     * Connection, String), so only the method name picks between them. getStepsForTestCase is the
     * form without a Connection, with the same leading pair.
     */
    public Vector getTestCaseSteps(final TestCaseNode testcase, final int paramsSet, final Connection conn, String data_source_id)throws Exception;
    
    public Vector loadStepsByIndex(final TestCaseNode testcase, final int paramSet, final Connection conn, String data_source_id)throws Exception;
    
    /**
     * Has the same parameter list as getTestCaseSteps. loadIoValues and loadIoNames take the same
     * TestCaseNode and int without a Connection.
     */
    public Vector loadIoDescriptions(final TestCaseNode testcase, final int paramSet, final Connection conn, String data_source_id)throws Exception;
    
    public void saveGroupArgs(final TestCaseNode testcase, final TestNode testPlan, final Connection conn, String data_source_id)throws Exception;
    
    /**
     * deleteArguments is overloaded. This form takes a Connection and declares Exception. The
     * three-argument form further down declares no checked exception, so its failures can reach a
     * caller only as an unchecked exception or through its boolean result.
     */
    public boolean deleteArguments(final TestCaseNode testcase, final String testRun, final Connection conn, String data_source_id)throws Exception;
    
    public void updateGroupArgs(final TestCaseNode testcase, final String param, final TestNode testPlan, final Connection conn, String data_source_id)throws Exception;
    
    public void attachTestCases(final TestCaseNode testcase, final String param, final Vector dataPoints, final Connection conn, String data_source_id)throws Exception;
    
    public void addArguments(final TestCaseNode testcase, final Vector params, final Connection conn, String data_source_id)throws Exception;
    
    /**
     * Identifies the argument set by a name String, whereas the io-row members use an int
     * paramSet. loadArgumentsTx has the same leading pair plus data_source_id and no Connection.
     */
    public Vector loadGroupArguments(final TestCaseNode testcase, final String paramSetName, final Connection conn, String data_source_id)throws Exception; 
    
    /**
     * Unlike the members around it, this one and loadArgumentDetails take the Connection as the
     * first parameter and have no data_source_id.
     */
    public Vector loadArgumentsNotInRef(Connection conn,
			TestCaseNode testcase, String paramSetName, String oldAssignedNames)throws Exception;
    
    public Vector loadArgumentDetails(Connection conn,
			TestCaseNode parent, String excludedNames)throws Exception;
    
    /**
     * Same as addIoRowWithValue but without a valueType argument.
     */
    public void insertIoRow(final TestCaseNode testcase, final int paramSet, final String dataItem, final String groupCode, final String value, final Connection conn, String data_source_id)throws Exception;

    /**
     * This overload has eight parameters. The other addIoRowWithValue has seven: it replaces the
     * trailing Connection and data_source_id with an assignedKey String. A call is therefore bound
     * by its argument count alone.
     */
    public void addIoRowWithValue(final TestCaseNode testcase, final int paramSet, final String dataItem, final String groupCode,final String value, final String valueType, final Connection conn, String data_source_id) throws Exception;
    
    public Vector queryAssignsByName(final TestCaseNode testcase,final int paramSet, final String condition, final Connection conn, String data_source_id)throws Exception;
    
    /**
     * The other deleteIoRows has five parameters, a fifth String instead of a Connection and
     * data_source_id. For example, deleteIoRows(tc, 1, a, b, null, ds) has six arguments and so
     * binds here even though the Connection is null.
     */
    public boolean deleteIoRows(final TestCaseNode testcase, final int paramSet, final String scenarioName, final String roleCode, final Connection conn, String data_source_id)throws Exception;
    
    public Map getTestCaseMap(Connection conn, String data_source_id) throws Exception;
    
    /**
     * filterTestCases is overloaded: (Vector, Connection, String) here and (Vector, String) later.
     * The later form declares no checked exception.
     */
    public Vector filterTestCases(Vector testScripts, Connection conn, String data_source_id) throws Exception;
    
    public boolean planExists(final String planId,Connection conn, String data_source_id)throws Exception;
    
    public boolean isStepValid(final String testcaseNo, final int stepNo,Connection conn, String data_source_id)throws Exception;
    
    /**
     * This deleteGroup needs three arguments. A two-String call such as deleteGroup(a, b)
     * therefore always binds to the later two-String overload, which declares no checked
     * exception.
     */
    public boolean deleteGroup(final String parent_no, final Connection conn, String data_source_id)throws Exception;
    
    public boolean renameGroup(final String caseNo, final String caseName, final Connection conn, String data_source_id)throws Exception;
    
    public void updateTestPlan(final String planId, final String table_name, final String caseNo, final Connection conn, String data_source_id)throws Exception;
    
    public boolean deleteCaseSet(final String testcaseNo, final String tableName, final Connection conn, String data_source_id)throws Exception;

    /**
     * isTestCaseLinked, isRequirementLinked and isSuiteEmpty each have a five-argument form here
     * ending in Connection and data_source_id, and a four-String form later. A five-argument call
     * still binds here when its Connection is null.
     */
    public boolean isTestCaseLinked(final String caseNo, final String planNo, final String tableName, final Connection conn, String data_source_id)throws Exception;

    public boolean moveCasesToGroup(final String target_no,final String caseNo,final Connection conn, String data_source_id)throws Exception;
    
    public boolean updateGroupDescription(final String oldPlanName, final String newPlanName ,final Connection conn, String data_source_id)throws Exception;
    
    public boolean isRequirementLinked(final String oldName, final String newName, final String planNo,final Connection conn, String data_source_id)throws Exception;

    public boolean isSuiteEmpty(final String caseNo, final String groupName,final String groupNo,final Connection conn, String data_source_id)throws Exception;

    public boolean updateTableName(final String groupNo, final String caseNo, final String tableName,final Connection conn, String data_source_id)throws Exception;
    
    /**
     * Takes a Connection but declares no exception, unlike its neighbours, so a failure can reach
     * the caller only as an unchecked exception or as the returned array.
     */
    public String[] listNames(Connection conn, String data_source_id);
    
    public Vector listTestPlans(Connection conn, String data_source_id) throws Exception;
    
    public boolean hasRequirement(final String caseNo,final Connection conn, String data_source_id)throws Exception;
    
    public boolean assignRequirement(final TestCaseNode testcase, final TestNode requirement,Connection conn, String data_source_id)throws Exception;
    
    /**
     * The other updateCaseField takes four Strings after the TestCaseNode and no Connection. The
     * two have different argument counts, six here and five there.
     */
    public boolean updateCaseField(final TestCaseNode testcase,final String groupCode,final String groupName, final String parmNo, final Connection conn, String data_source_id)throws Exception;
    
    public Vector queryInputAssigns(final String testcaseNo, final String gcode, final Connection conn, String data_source_id)throws Exception; 
    
    /**
     * Connection-less counterpart of queryDependCases; it declares no checked exception.
     */
    public List findDependCases(final TestCaseNode tc, 
			final String testRunId, final CaseRelation.DependMode relationType, String data_source_id);
    
    /**
     * getStepsForTestCase, loadIoValues and loadIoNames declare no checked exception, so the
     * compiler never makes a caller handle a failure from them.
     */
    public Vector getStepsForTestCase(final TestCaseNode testcase, final int paramsSet, String data_source_id);
    
    public Vector loadIoValues(final TestCaseNode testcase, final int paramsSet, String data_source_id);
    
    public Vector loadIoNames(final TestCaseNode testcase, final int paramsSet, String data_source_id);
    
    /**
     * In this run saveGroupArgsTx, updateGroupArgsTx, attachCaseVectorTx and loadArgumentsTx still
     * take a data_source_id. insertIoTx instead ends with an index String and has no data source
     * parameter.
     */
    public void saveGroupArgsTx(final TestCaseNode testcase, final TestNode testPlan,String data_source_id)throws Exception;
    
    public boolean deleteArguments(final TestCaseNode testcase, final String testRun, String data_source_id);
    
    public void updateGroupArgsTx(final TestCaseNode testcase, final String param, final TestNode testPlan,String data_source_id)throws Exception;
    
    public void attachTestCases(final TestCaseNode testcase, final String param, final Vector dataPoints, String data_source_id)throws Exception;
    
    public void attachCaseVectorTx(final TestCaseNode testcase, final Vector cases, String data_source_id)throws Exception;
    
    public Vector loadArgumentsTx(final TestCaseNode testcase, final String paramSetName, String data_source_id) throws Exception;
    
    public void insertIoTx(final TestCaseNode testcase, final int paramSet, final String dataItem, final String groupCode, final String value, final String index) throws Exception;
    
    public void addIoRowWithValue(final TestCaseNode testcase, final int paramSet, final String dataItem, final String groupCode, final String value, final String valueType, final String assignedKey) throws Exception;
    
    /**
     * Declares no checked exception, unlike queryAssignsByName, which takes a condition String and
     * a Connection and declares Exception.
     */
    public Vector queryAssignsTx(final TestCaseNode testcase,final int paramSet, final String dataItem, final String groupCode);
    
    public boolean deleteIoRows(final TestCaseNode testcase, final int paramSet, final String dataItem, final String groupCode, final String value) throws Exception;
    
    /**
     * From here to queryAssignList, only updateTableNameTx and deleteDependsFor take a
     * data_source_id. The rest take plain Strings or a TestCaseNode.
     */
    public Map loadTestPlan(final String planId)throws Exception;
    
    public Vector filterTestCases(Vector testScripts, final String testSuite);
    
    public boolean isTestPlanNameTaken(final String oldPlanName, final String newPlanName)throws Exception;
    
    public boolean isGroupValid(final String caseNo, final String planNo);
    
    public boolean deleteGroup(final String oldEnv, final String newEnv);
    
    public boolean renameGroupTx(final String planNo, final String newName, final String planName);
    
    public void addTestPlan(final String groupCode, final String groupName, final String save_select, final String folder_select_no)throws Exception;
    
    public boolean deleteCaseSetTx(final String caseNo, final String testCase, final String suite);
    
    public boolean isTestCaseLinked(final String tableName, final String sqlStr, 
    			final String casesNo, final String username)throws Exception;
    
    public boolean moveCasesTx(final String table_name, final String test_plan_no, final String groupCode)throws Exception;
    
    public boolean updateGroupDescriptionTx(final String caseNo, final String description, final String groupCode)throws Exception;
    
    public boolean isRequirementLinked(final String casesNo, final String resultNo, final String result, final String navPath)throws Exception;
    
    public boolean isSuiteEmpty(final String testPlanNo, 
			final String test_plan_name, final String test_result,final String navPath) throws Exception;
    
    public boolean updateTableNameTx(final String testCase, final String description, final String groupCode, String data_source_id);
    
    public String[] queryNames(final String query);
    
    public Vector listTestPlans(final String testCaseName) throws Exception;
    
    public boolean hasRequirement(final String oldName, final String newName);
    
    public boolean deleteDependsFor(final TestCaseNode testcase, final TestNode requirement, String data_source_id);
    
    public boolean updateCaseField(final TestCaseNode testcase, 
    		final String caseNo , final String caseName, 
			final String tableName,final String newCaseNo)throws Exception;
    
    public List queryAssignList(final String testcaseNo , final String tables_name, final String remarks);
    
    public boolean caseNameExists(final TestCaseNode testcase,final String name,final String node_type,
			final Connection conn, String data_source_id)throws Exception;

	/**
	 * Adds an int order to the name check, where caseNameExists has only the name and node_type.
	 */
	public boolean ioNameExists(final TestCaseNode testcase, final String mapNo,
			final String node_type,final int order,final Connection conn, String data_source_id) throws Exception;

	public boolean updateGroupAndDescription(final String caseName, final String fileName, 
				final String creator,final Connection conn, String data_source_id)throws Exception;

    public boolean existsOtherName(final String oldName, final String newName,
			final String fileName, final int test_result,final Connection conn, String data_source_id);
    
    public Map queryChildCases(final String src_no, final String parents_node,final Connection conn, String data_source_id);

	public boolean copySetCases(final String src_no, final String parents_node,
		final Connection conn, String data_source_id)throws Exception;

	public boolean copySetIo(final String case_no, final String fileName, 
			final Connection conn, String data_source_id)throws Exception;
	
	public boolean existsNamedEntry(final String mapNo,final String templateNo, 
			final String name,final int index,final Connection conn, String data_source_id);

	/**
	 * Takes only a Connection, with no data_source_id, unlike the other Connection-taking members
	 * in this run.
	 */
	public boolean runNameExists(final String table_name, final String camp_run_no ,final Connection conn)throws Exception;

	/**
	 * queryTableName, removeCases, deleteDependsByNames, loadRefreshModes, deleteRefreshRows and
	 * deleteRefresh declare only SQLException, so catching that type covers their checked
	 * failures. joinCaseNames, between them, declares the wider Exception.
	 */
	public String queryTableName(final String caseNo,final String key,
			final Connection conn, String data_source_id)throws SQLException;

	public String joinCaseNames(final String parent_node,
			final String node_type,final Connection conn, String data_source_id)throws Exception;

	public void removeCases(final String[] valueAt, final String fatherNodeLibNo,
			final Connection conn, String data_source_id)throws SQLException;

	public void deleteDependsByNames(final TestCaseNode testcase, 
			final String refreshPlanNo, final Connection conn, String data_source_id)throws SQLException;

	public Map loadRefreshModes(final String oldName,final int tdPerIndex,final Connection conn, String data_source_id)throws SQLException;

	/**
	 * Works through a Statement that the caller passes in, not a Connection, and takes the int
	 * olPageNum and maxItems alongside the two names and the table name.
	 */
	public void deleteRefreshRows(final String oldName,final String newName,
			final String tableName, final int olPageNum,
			final int maxItems, final Statement statement,String data_source_id)throws SQLException;

	public void deleteRefresh(final String tableName,final String opt_type, 
			final String dep_no ,final int index,final Connection conn, String data_source_id)throws SQLException;

	/**
	 * Takes the Connection first and no data_source_id. loadArgumentMap below takes a
	 * PreparedStatement plus a data_source_id instead.
	 */
	public Map loadArgumentMapByConn(final Connection conn,final String script_no
			, final String key_no, final int item_index)throws Exception;

	public boolean deleteNonTypeArgs(final TestCaseNode testcase,final String nodeType
			,final Connection conn, String data_source_id)throws Exception;

	public Map loadArgumentMap(final PreparedStatement statement,final String nodeType
			, final String data_source_id, final int step_index)throws Exception;


}
