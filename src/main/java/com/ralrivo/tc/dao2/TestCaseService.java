/*
 * Implements the test-case data-access interface with methods that ignore their arguments and
 * return defaults. Void methods do nothing, lookups and factories give null, checks give false,
 * and counts give 0. No method in this class assigns or reads any field, and setSession stores
 * nothing, so session and dataSource stay null. Methods that take a Connection neither use nor
 * close it, so the caller owns the connection and its transaction.
 */
package com.ralrivo.tc.dao2;

import com.ralrivo.tc.dao.TestCaseDao3;
import com.ralrivo.tc.dao.UserScopedDao;
import com.ralrivo.tc.tester.TestRecord;
import com.ralrivo.tc.param.CounterSet;
import com.ralrivo.tc.runview.RunStatistics;
import com.ralrivo.tc.testcase.AllCaseSet;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.testcase.TestNode;

import java.sql.Connection;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class TestCaseService extends UserScopedDao implements TestCaseDao3 {

    private final Map cache = new HashMap();

    /**
     * The HH pattern gives hours from 0 to 23, so an afternoon time prints as 13:05:00 rather than
     * 01:05:00. SimpleDateFormat instances are not synchronized, so one instance must not format
     * from several threads at once.
     */
    private final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    private String defaultTable;
    Logger log = Logger.getLogger(NamingServiceMonitor.class);
    private String currentKey;
    /**
     * Stays null in this class because no method assigns it.
     */
    protected DataSource dataSource = null;
    /**
     * setSession below does not assign this field, so it keeps its null value.
     */
    protected Session session = null;

    protected String schema = null;

    /**
     * Static, so one logger is shared by all instances, unlike the per-instance log field.
     */
    static Logger classLog = Logger.getLogger(TestCaseService.class);
    /**
     * Uses the same pattern as timestampFormat, but it is a separate, package-private instance.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Nothing is deleted, and the connection is left exactly as the caller passed it.
     */
    public void deleteTestCase(Connection conn, TestCaseNode node, Integer userId) throws Exception {
        // no-op implementation
    }

    /**
     * Neither testCaseMap nor the counter set is changed, so callers reading them afterwards see
     * their earlier contents.
     */
    public void applyParams(TestCaseNode node, Map testCaseMap, CounterSet myJobSet, Integer userId) throws Exception {
        // no-op implementation
    }

    /**
     * Has the same empty effect as applyParams, and conn is not touched.
     */
    public void applyParamsInTx(TestCaseNode node, Map testCaseMap, CounterSet myJobSet, Integer userId, Connection conn) throws Exception {
        // no-op implementation
    }

    public void touchTestCase(TestCaseNode testNode, Integer userId) {
        // no-op implementation
    }

    public void attachTestCase(TestNode tn, Integer userId) {
        // no-op implementation
    }

    /**
     * Returns null for any job id, so a caller cannot tell a failed match from a missing node.
     */
    public TestCaseNode findTestCase(String jobId, TestCaseNode node, Connection conn, Integer userId) throws Exception {

        return null;
    }

    public TestCaseNode findTestCaseByName(String name, TestCaseNode node, Integer userId) throws Exception {

        return null;
    }

    /**
     * Returns null instead of an empty map, so callers must check before calling get.
     */
    public Map mapOfTestCase(TestCaseNode tn, Integer userId) {

        return null;
    }

    public Vector listByFlag(Integer userId) throws Exception {

        return null;
    }

    /**
     * Returns 0 for any column and table name, and no query is built from them.
     */
    public int countDistinct(String col, String table, Integer userId) {

        return 0;
    }

    /**
     * The ids array may be null or empty without effect, because it is never read.
     */
    public Vector listByIds(TestCaseNode childNode, int[] ids, Integer userId) throws Exception {

        return null;
    }

    public Vector listByIdsInTx(TestCaseNode childNode, int[] ids, Integer userId, Connection conn) throws Exception {
        return null;

    }

    public Vector listAssigned(Connection conn, TestCaseNode parentNode, int[] ids, Integer userId) throws Exception {

        return null;
    }

    public int countByPair(String key, String table, Integer userId) {

        return 0;
    }

    /**
     * The file name is neither opened nor checked, so missing and present files both give null.
     */
    public TestRecord loadRecord(String fileName, Integer userId) throws Exception {

        return null;
    }

    public TestRecord findJobInTx(String fileName, Connection conn, Integer userId) throws Exception {

        return null;
    }

    public TestRecord loadRecordInTx(String fileName, Integer userId, Connection conn) throws Exception {

        return null;
    }

    public int countByKey(String userName, Integer userId) throws Exception {
        return 0;
    }

    /**
     * All the report builders give null statistics, so a caller that renders results needs a null
     * branch.
     */
    public RunStatistics buildReport(TestRecord record, Integer userId) throws Exception {

        return null;
    }

    public RunStatistics buildReportInTx(TestRecord record, Connection conn, Integer userId) throws Exception {

        return null;
    }

    public RunStatistics buildSummary(TestRecord record, Integer userId) throws Exception {

        return null;
    }

    public TestRecord loadRecordByName(String fileName, Connection conn, Integer userId, String description) throws Exception {

        return null;
    }

    public TestRecord findJob(String jobId, Integer userId, String label) throws Exception {

        return null;
    }

    /**
     * The task and job factories return null, not a new AllCaseSet. Their argument order differs:
     * createTask takes remarks first, while createJob takes label first. Positional calls must
     * follow each signature.
     */
    public AllCaseSet createTask(String remarks, String name, Integer userId, String label) {

        return null;

    }

    public AllCaseSet createTaskInTx(String remarks, String name, String label, Integer userId, Connection conn) {
        return null;
    }

    public AllCaseSet createJob(String label, String remarks, Integer userId, String name) {

        return null;

    }

    public AllCaseSet createJobInTx(String label, String remarks, String name, Integer userId, Connection conn) {
        return null;

    }

    /**
     * Takes the TestCaseNode from the lormeria package, named in full because the simple name
     * already refers to the imported ralrivo class. attachFile, detachFile and listFiles do the
     * same.
     */
    public void attachReport(com.lormeria.testcase.TestCaseNode fullCaseName, Integer userId) {
        // no-op implementation
    }

    /**
     * Returns false for every combination of its eight arguments, so any caller gating on it takes
     * its false branch.
     */
    public boolean checkPermission(String taskId, String planName, String releaseCase, TestCaseNode caseNode, String reason2, boolean statusActive, Integer userId, String column) throws Exception {
        return false;
    }

    /**
     * Gives the same result as checkPermission, and conn is not used.
     */
    public boolean checkPermissionInTx(String taskId, String planName, String releaseCase, TestCaseNode caseNode, String reason2, boolean statusActive, Integer userId, String column, Connection conn)
            throws Exception {
        return false;
    }

    public boolean isAssigned(Connection conn, TestCaseNode tn, Integer userId) throws Exception {

        return false;
    }

    /**
     * Reports false for every user name, matching countByKey, which returns 0.
     */
    public boolean existsByKey(String userName, Integer userId) throws Exception {

        return false;
    }

    public Map mapByKey(Integer userId) throws Exception {

        return null;
    }

    public Map mapByKeyInTx(Integer userId, Connection conn) throws Exception {

        return null;
    }

    /**
     * The list of case names is not read, so null or duplicate names raise no error.
     */
    public void saveList(List caseNames, Integer userId) throws Exception {
        // no-op implementation
    }

    public void detachFile(com.lormeria.testcase.TestCaseNode fullCaseName, Integer userId) {
        // no-op implementation
    }

    public void detachTestCase(TestCaseNode node, Integer userId) {
        // no-op implementation
    }

    public void attachFile(com.lormeria.testcase.TestCaseNode fullCaseName, Integer userId) {
        // no-op implementation
    }

    public void attachOption(TestNode tn, int indent, Integer userId) {
        // no-op implementation
    }

    public void storeMap(Map userActivity) {
        // no-op implementation
    }

    /**
     * Empty body, and the project id is not used.
     */
    public void resetRun(Integer projectId) {
    }

    public void updateTaskState(String taskId, int options, Integer userId) {
        // no-op implementation
    }

    /**
     * userId is a primitive int here, so passing a null Integer fails with a NullPointerException
     * on unboxing before the body runs. The result is false in every other case.
     */
    public boolean hasAccess(TestCaseNode node, TestNode userInfo, int userId, Integer recordId) throws Exception {
        return false;
    }

    /**
     * The session argument is not used, and no attribute named attrName is read or written.
     */
    public void syncWithSession(TestCaseNode node, String attrName, Session sess, Integer userId) {
        // no-op implementation
    }

    public void updateOption(TestNode tn, String query, String field, int options, Integer userId) {
        // no-op implementation
    }

    /**
     * The counter named by the two strings is not set, and items is ignored.
     */
    public void setCounter(String p1, String p2, int items, Integer userId) {
        // no-op implementation
    }

    /**
     * Discards the session, so the protected session field keeps its null value.
     */
    public void setSession(Session sess) {
        // no-op implementation
    }

    /**
     * Returns null, not an empty list, for any node.
     */
    public List listFiles(com.lormeria.testcase.TestCaseNode node, Integer userId) throws Exception {
        return null;
    }

    public void removeAll(List fullCaseName, Integer userId) throws Exception {
        // no-op implementation
    }
}
