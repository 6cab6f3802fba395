/*
 * Declares the data-access contract for test plans, test cases, requirements, steps and named
 * sets, on top of the methods inherited from CaseDao2. Many operations come in two forms. One form
 * takes a java.sql.Connection plus a table prefix or project id. The other takes only the prefix,
 * so an implementation must get its connection some other way. Most methods declare Exception, but
 * several lookups and filters declare none, so callers need not catch checked exceptions from
 * those.
 */
package com.ralrivo.tc.dao;

import java.sql.Connection;
import java.util.Map;
import java.util.Vector;

import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.testcase.TestNode;

/**
 * Extending CaseDao2 means an implementer must supply its members as well as every method listed
 * here.
 */
public interface TestPlanDao2
    extends CaseDao2
{

    /**
     * The connection and a table-prefix string come last, the argument order that most
     * Connection-taking methods here follow.
     */
    TestCaseNode addTestCase(String testCaseName, String summary, TestCaseNode testCase, java.sql.Connection connection,String strTablePrefix) throws Exception ;
    /**
     * Returns a raw Map, so keys and values carry no declared types and callers must cast what
     * they read.
     */
    Map getTestCaseMap(Connection conn,String tag) throws Exception;
    boolean testPlanExists(String testplanName,Connection connection,String tag) throws Exception;
    void updateTestPlan(String testplanName, String description, String tag,java.sql.Connection connection,String strTablePrefix) throws Exception;
    /**
     * Its final argument is named tag, where most neighbouring methods take a table prefix.
     */
    void moveTestCase(TestCaseNode source, TestCaseNode dest, java.sql.Connection connection, String tag) throws Exception;
    /**
     * The boolean result is the only outcome signal returned; what each value of the type string
     * selects is left to the implementation.
     */
    boolean copyTestCase(TestCaseNode source,TestCaseNode dest,String type,java.sql.Connection connection, String strTablePrefix) throws Exception;
    boolean linkTestCase(TestCaseNode source,TestCaseNode dest,TestCaseNode suite,java.sql.Connection connection, String strTablePrefix) throws Exception;
	void unlinkTestCase(TestCaseNode source,TestCaseNode dest,java.sql.Connection connection, String strTablePrefix) throws Exception;
	boolean assignRequirement(TestCaseNode testCase, TestNode reqNode, java.sql.Connection connection, String strTablePrefix) throws Exception;
	boolean isRequirementLinked(String reqName, String description, String tag,java.sql.Connection connection,String strTablePrefix) throws Exception;
	boolean isTestCaseLinked(String testCaseName, String description, String tag,java.sql.Connection connection,String strTablePrefix) throws Exception;
	boolean isSuiteEmpty(String testPlanName, String testSuiteName, String tag,java.sql.Connection connection,String strTablePrefix) throws Exception;
	void attachTestCases(TestCaseNode testCase, String testNodeName, Vector linkedVector, java.sql.Connection connection, String strTablePrefix) throws Exception;
	/**
	 * Has a Connection-free counterpart, getStepsForTestCase, which also declares no checked
	 * exception.
	 */
	Vector getTestCaseSteps(TestCaseNode testCase, int stepCount, java.sql.Connection connection, String strTablePrefix) throws Exception;
	boolean isStepValid(String name, int step, java.sql.Connection connection,String strTablePrefix) throws Exception;
	/**
	 * Paired with listTestPlans(String) further down, which takes no Connection.
	 */
	Vector listTestPlans(java.sql.Connection connection, String tag)throws Exception;
	boolean hasRequirement(String reqName, java.sql.Connection connection, String strTablePrefix) throws Exception;
	
	TestNode findRequirement(String reqName,java.sql.Connection connection, String strTablePrefix) throws Exception;
	/**
	 * Declares no checked exception, unlike the lookups above it, and takes the connection first
	 * rather than last.
	 */
	TestCaseNode findTestCase(java.sql.Connection connection, String testCaseName, String analyze1);
	
	TestCaseNode createTestCase(String testCaseName, String summary, TestCaseNode testCas, String strTablePrefix);
	Map loadTestPlan(String string);
	boolean isTestPlanNameTaken(String testPlanName, String strTablePrefix)throws Exception;
	void addTestPlan(String testPlanName, String description, String tag, String strTablePrefix)throws Exception;
	/**
	 * Shares its name with the Connection-taking filterTestCases further down; both return a raw
	 * Vector.
	 */
	Vector filterTestCases(Vector testCases, String strTablePrefix);
	void removeTestCase(TestCaseNode source, TestCaseNode dest, String strTablePrefix) throws Exception;
	boolean canRemoveTestCase(TestCaseNode source, TestCaseNode dest, String name, String strTablePrefix) throws Exception;
	boolean canMoveTestCase(TestCaseNode source, TestCaseNode dest, TestCaseNode suite,String strTablePrefix)throws Exception;
	void swapTestCases(TestCaseNode source, TestCaseNode dest, String s) throws Exception;
	boolean deleteDependsFor(TestCaseNode testCase, TestNode reqNode, String strTablePrefix);
	/**
	 * Overloads the Connection-taking isRequirementLinked above. isTestCaseLinked, isSuiteEmpty,
	 * attachTestCases and listTestPlans just below follow the same pattern.
	 */
	boolean isRequirementLinked(String testPlanName, String testSuiteName, String tag, String strTablePrefix) throws Exception;
	boolean isTestCaseLinked(String testPlanName, String testSuiteName, String tag, String strTablePrefix)throws Exception;
	
	boolean isSuiteEmpty(String testPlanName, String testSuiteName, String tag, String strTablePrefix)throws Exception;
	void attachTestCases(TestCaseNode testCase, String testPlanName, Vector steps,String s) throws Exception;
	Vector getStepsForTestCase(TestCaseNode testCase, int count, String strTablePrefix);
	boolean isGroupValid(String name, String strTablePrefix);
	Vector listTestPlans(String s) throws Exception;
	boolean deleteGroup(String name, String strTablePrefix);
	Map getTestPlanRequirements(Connection connection, String testPlan, String strTablePrefix) throws Exception;
	Map getTestPlanEnvironments(Connection connection, String testPlan, String strTablePrefix) throws Exception;
	/**
	 * Takes a user name alongside the plan list and declares no checked exception.
	 */
	Vector filterTestPlans(Vector testPlans,String userName,Connection connection,String strTablePrefix);
	TestCaseNode findTestCaseByPath(java.sql.Connection connection, String testPath, String testCaseName, String strTablePrefix);
	void deleteTestCase(TestCaseNode testCase, java.sql.Connection connection, String strTablePrefix)
			throws Exception;
	
	void resetTestPlan(String testPlanName, String tag, java.sql.Connection connection, String strTablePrefix)
			throws Exception;

    /**
     * Takes the project id as an Integer, whereas the methods after it receive projectId as a
     * String parameter.
     */
    void setProjectId(Integer projectId);
	boolean existsOtherName(String tag, String name, String termNode, int targetType, Connection connection, String projectId);
	Vector filterTestCases(Vector vectorInformation, Connection connection, String projectId);
	Vector queryInputAssigns(String setTable, String setName, Connection connection, String projectId);
	boolean deleteDependsFor(TestCaseNode tcn, TestNode tn, Connection connection, String projectId);
	boolean caseNameExists(TestCaseNode tcn, String caseName, String oldName, Connection connection, String projectId) throws Exception;
	boolean ioNameExists(TestCaseNode tcn, String name, String oldName, int type, Connection connection, String projectId) throws Exception;
	/**
	 * Works on a java.sql.Statement supplied by the caller and declares only SQLException rather
	 * than Exception.
	 */
	void deleteRefreshRows(String target, String dependObj, String dependName, int updateMode, int objType, java.sql.Statement stmt, String projectId) throws java.sql.SQLException;
	/**
	 * Overloads addTestPlan above with a six-argument form that takes a Connection and a createdBy
	 * name in place of the table prefix.
	 */
	void addTestPlan(String parentName, String groupForm, String childName, String projectName, Connection conn, String createdBy) throws Exception;
	/**
	 * Paired with copySetIo below; both take the new set name before the old one and declare
	 * Exception.
	 */
	boolean copySetCases(String newSetName, String oldSetName, Connection conn, String createdBy) throws Exception;
	boolean copySetIo(String newSetName, String oldSetName, Connection conn, String createdBy) throws Exception;
	String joinCaseNames(String setName, String otherSetName, Connection connection, String projectId) throws Exception;
}
