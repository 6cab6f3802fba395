/*
 * PlanSetManager serves plan sets, plan runs and their test case trees by handing each request to
 * one of several DAOs taken from the DaoFactoryImpl singleton. Most public methods open a
 * Hibernate session, borrow its JDBC connection, make one or two DAO calls and release both
 * through closeResources in a finally block. Methods that write turn off auto-commit, commit after
 * the DAO work and, where they catch errors, call rollbackQuietly first. Many methods report
 * failure by returning null, false or a message string rather than throwing. Tree work builds
 * TestCaseNode probes tagged with the set names "plan_set" or "allset_set" before passing them to
 * caseDao.
 */
package com.ixvavex.testcenter.dao;

import com.ralrivo.tc.dao.ExecDao;
import com.ralrivo.tc.dao.TestCaseDao3;
import com.ralrivo.tc.dao.TestModelDao;
import com.ralrivo.tc.dao.TestPlanDao2;
import com.ralrivo.tc.dao.CaseRelation;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.UserScopedDao;
import com.ralrivo.tc.model.PageQuery;
import com.ralrivo.tc.runview.RunRecord;
import com.ralrivo.tc.runview.RunStatistics;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.tester.TestRecord;
import com.norvono.webteller.appbean.IdGenerator;
import com.ixvavex.testcenter.service.RecordService;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

/**
 * 主要与 测试计划集合管理相关
 *
 */
public class PlanSetManager extends UserScopedDao implements RecordService {

    /**
     * DAO references are fetched from the factory singleton once, when the manager is constructed,
     * and every method shares them.
     */
    private final ExecDao planDao = DaoFactoryImpl.getInstance().getExecDao();
    private final TestPlanDao2 caseDao = DaoFactoryImpl.getInstance().getTestPlanDao2();
    private final TestCaseDao3 reportDao = DaoFactoryImpl.getInstance().getTestCaseDao3();
    private final TestModelDao taskDao = DaoFactoryImpl.getInstance().getTestModelDao();
    private final CaseRelation treeDao = DaoFactoryImpl.getInstance().getCaseRelation();
    /**
     * Not used for connections; fetchJsonRecord and batchUpdate call it to derive row values
     * before any session is opened.
     */
    private final TableNames idGenerator = DaoFactoryImpl.getInstance().getTableNames();

    /**
     * Has an empty body, so the calls in fetchJsonRecord and listBatches change nothing.
     */
    private void resetState() {
        // No-op.
    }

    /**
     * Resolves ref to a node through caseDao.findRequirement and passes it with node to
     * moveTestCase. It works on the caller's connection and neither commits nor closes, so the
     * caller owns the transaction; dispatchEvent is one such caller.
     */
    @Override
    public void addChildCase(TestCaseNode node, String ref, Connection connection, String prefix) throws Exception {
        TestCaseNode target = (TestCaseNode) caseDao.findRequirement(ref, connection, prefix);
        this.caseDao.moveTestCase(node, target, connection, prefix);
    }

    /**
     * value must parse as an integer, otherwise NumberFormatException is thrown before any session
     * opens. The new run record's status holds the plan id, its name is the given name, and its
     * run date holds "Set" plus the set id.
     */
    public JSONObject fetchJsonRecord(String name, String note, String value) throws Exception {
        Session session = null;
        Connection connection = null;
        // Both lookups run outside the transaction opened below, so they are not rolled back if
        // the insert fails.
        int planId = this.idGenerator.findRow("testplan", Integer.parseInt(value));
        int setId = this.idGenerator.findRow("set_planset", Integer.parseInt(value));
        try {
            session = super.openSession();
            connection = session.connection();
            // Manual commit keeps the insert uncommitted until commit(). An exception anywhere here
            // rolls back the transaction, and the finally block closes the resources.
            connection.setAutoCommit(false);
            resetState();
            // For example, a setId of 12 gives "Set12", which is stored as the run date and
            // returned under testSet.
            String set = "Set" + setId;
            RunRecord runRecord = new RunRecord();
            runRecord.setStatus(planId);
            runRecord.setName(name);
            runRecord.setRunDate(set);
            this.planDao.insertRunRecord(runRecord, connection, value);
            connection.commit();
            // The values are read back from the record after insertRunRecord, so any change that
            // call makes to the record shows up in the JSON.
            JSONObject json = new JSONObject();
            json.put("id", runRecord.getStatus());
            json.put("name", runRecord.getName());
            json.put("testSet", runRecord.getRunDate());
            return json;
        } catch (Exception e) {
            rollbackQuietly(connection);
            throw e;
        } finally {
            closeResources(connection, session);
        }
    }

    /**
     * Read-only. planDao builds the array from json on the session's connection, and the
     * connection and session are then closed.
     */
    public JSONArray convertJsonList(JSONObject json) throws Exception {
        Session session = null;
        Connection connection = null;
        session = super.openSession();
        connection = session.connection();
        JSONArray jsonarray = this.planDao.buildJsonArray(connection, json);
        closeResources(connection, session);
        return jsonarray;
    }

    /**
     * Returns whatever planDao.loadExecs gives for dirPath. On an exception the trace is printed
     * and null is returned, so callers must handle null.
     */
    public Vector listBatches(String dirPath) {
        Connection connection = null;
        Session session = null;
        try {
            session = super.openSession();
            connection = session.connection();
            resetState();
            return this.planDao.loadExecs(connection, dirPath);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(connection, session);
        }
        return null;
    }

    /**
     * Passes list and name to caseDao.filterTestCases. Failures print a trace and yield null.
     */
    @Override
    public Vector filterByName(Vector list, String name) {
        Connection connection = null;
        Session session = null;
        try {
            session = super.openSession();
            connection = session.connection();
            return this.caseDao.filterTestCases(list, connection, name);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(connection, session);
        }
        return null;
    }

    /**
     * Builds a "plan_set" probe node keyed by condition and loads its argument details through
     * treeDao, passing top. Any exception is swallowed without a trace and gives null.
     */
    public Vector findRecords(String condition, String orderBy, String top) {
        Connection conn = null;
        Session session = null;
        try {
            session = super.openSession();
            conn = session.connection();
            TestCaseNode node = new TestCaseNode();
            node.setSetName("plan_set");
            node.setKey(condition);
            return this.treeDao.loadArgumentDetails(conn, node, top);
        } catch (Exception e) {
            return null;
        } finally {
            closeResources(conn, session);
        }
    }

    /**
     * Always queries step level 0 and also queries level 1 when flag is "1". Each row becomes a
     * map with keys code and desc, and level-0 entries come before level-1 entries. On an
     * exception the empty catch leads to a null return.
     */
    public List listHistory(String flag, String value, String iden) {
        Connection connection = null;
        Session session = null;
        List resultlist = new ArrayList();
        try {
            session = super.openSession();
            connection = session.connection();
            TestCaseNode p = new TestCaseNode();
            p.setSetName("allset_set");
            p.setKey(value);
            p.setValue(value);
            List list1 = null, list2 = null;
            list2 = this.caseDao.getTestCaseSteps(p, 0, connection, iden);
            // Putting the literal first means a null flag counts as not "1" and skips the second
            // query.
            if ("1".equals(flag)) {
                list1 = this.caseDao.getTestCaseSteps(p, 1, connection, iden);
            }
            if (list2 != null) {
                for (Iterator iterator = list2.iterator(); iterator.hasNext(); ) {
                    String str[] = (String[]) iterator.next();
                    Map map = new HashMap();
                    // Level-0 rows take desc from the second array element.
                    map.put("code", str[0]);
                    map.put("desc", str[1]);
                    resultlist.add(map);
                }
            }

            if (list1 != null) {
                for (Iterator iterator1 = list1.iterator(); iterator1.hasNext(); ) {
                    String str[] = (String[]) iterator1.next();
                    Map map = new HashMap();
                    map.put("code", str[0]);
                    // Level-1 rows take desc from the third element instead. For example, the row
                    // {"A1","x","y"} gives code A1 and desc y; a row shorter than three elements
                    // throws, and the method returns null.
                    map.put("desc", str[2]);
                    resultlist.add(map);
                }
            }
            return resultlist;
        } catch (Exception e) {
        } finally {
            closeResources(connection, session);
        }
        // Reached only after the catch above.
        return null;
    }

    /**
     * Returns null without touching the database.
     */
    public Vector selectByType(int i, String s, String s1) {
        return null;
    }

    /**
     * Returns null without touching the database.
     */
    public Vector listTasks(String limit) {
        return null;
    }

    /**
     * Asks planDao.checkExec whether name exists. A failure is printed and reported as false, the
     * same as not found.
     */
    public boolean existsRecord(String name, String top) {
        Connection connection = null;
        Session session = null;
        try {
            session = super.openSession();
            connection = session.connection();
            return this.planDao.checkExec(name, connection, top);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(connection, session);
        }
        return false;
    }

    /**
     * Wraps mark in a new node that carries only a name and moves it with parent through
     * caseDao.moveTestCase. It uses the caller's connection and does no commit.
     */
    @Override
    public void attachCase(TestCaseNode parent, String mark, Connection connection, String top) throws Exception {
        TestCaseNode child = new TestCaseNode();
        child.setName(mark);
        this.caseDao.moveTestCase(parent, child, connection, top);
    }

    /**
     * Splits marks on "~" and attaches each piece, in one transaction, under a single "plan_set"
     * parent named with the whole marks string and keyed by name. For example, "a~b~c" makes three
     * attachCase calls and one commit. Exceptions propagate to the caller.
     */
    public void saveRecord(String marks, String name, String top) throws Exception {
        Connection connection = null;
        Session session = null;
        try {
            session = super.openSession();
            connection = session.connection();
            connection.setAutoCommit(false);
            TestCaseNode parent = new TestCaseNode();
            parent.setSetName("plan_set");
            parent.setName(marks);
            parent.setKey(name);
            String[] tmpKeyValues = marks.split("~");
            for (int a = 0; a < tmpKeyValues.length; a++) {
                attachCase(parent, tmpKeyValues[a], connection, top);
            }
            connection.commit();
        } finally {
            closeResources(connection, session);
        }
    }

    /**
     * Calls planDao.deleteRunRecord on a record whose name is key and whose run date is value. It
     * returns true after commit, or false after a rollback on any exception.
     */
    @Override
    public boolean updateRecord(String key, String value, String name) {
        Connection connection = null;
        Session session = null;
        try {
            session = super.openSession();
            connection = session.connection();
            connection.setAutoCommit(false);
            RunRecord temp = new RunRecord();
            temp.setName(key);
            temp.setRunDate(value);
            this.planDao.deleteRunRecord(temp, connection, name);
            connection.commit();
        } catch (Exception e) {
            rollbackQuietly(connection);
            e.printStackTrace();
            return false;
        } finally {
            closeResources(connection, session);
        }
        return true;
    }

    /**
     * Attaches the entries of orderBy to a "plan_set" node whose key and value are both condition,
     * through caseDao.attachTestCases. It returns true after commit and false after a rollback.
     */
    public boolean verifyEntries(String condition, Vector orderBy, int top, String suffix) {
        Connection connection = null;
        Session session = null;
        TestCaseNode parent = new TestCaseNode();
        try {
            session = super.openSession();
            connection = session.connection();
            connection.setAutoCommit(false);
            parent.setSetName("plan_set");
            parent.setKey(condition);
            parent.setValue(condition);
            this.caseDao.attachTestCases(parent, condition, orderBy, connection, suffix);
            connection.commit();
        } catch (Exception e) {
            rollbackQuietly(connection);
            e.printStackTrace();
            return false;
        } finally {
            closeResources(connection, session);
        }
        return true;
    }

    /**
     * top chooses the field to change: 1 renames the plan from condition to name, 2 updates its
     * description, and any other value updates its requirements. It returns "success" or a message
     * string and never throws.
     */
    public String buildKey(String condition, String name, int top, String filter) {
        int i = 0;
        Connection connection = null;
        Session session = null;
        try {
            session = super.openSession();
            connection = session.connection();
            connection.setAutoCommit(false);
            // A rename first checks that the new name is not already taken. If name exists and
            // equals condition, it returns success with no update. If name exists and differs, it
            // returns the already-exists message. Both early returns skip the commit, but the
            // finally block still closes.
            if (top == 1) {
                if (this.planDao.checkExec(name, connection, filter)) {
                    // A null condition throws here, and the catch turns that into the
                    // update-failed message.
                    if (condition.equals(name)) {
                        return "success";
                    }
                    return "该计划已存在！";
                }
                this.planDao.updatePlanName(condition, name, connection, filter);
            } else if (top == 2) {
                this.planDao.updatePlanDescription(condition, name, connection, filter);
            } else {
                this.planDao.updatePlanReqs(condition, name, connection, filter);
            }
            connection.commit();
        } catch (Exception e) {
            rollbackQuietly(connection);
            e.printStackTrace();
            return "更新计划信息失败！";
        } finally {
            closeResources(connection, session);
        }
        return "success";
    }

    public RunRecord findEntry(String mail) {
        return null;
    }

    /**
     * The query gets a freshly generated id as its filter, ref as its sort field and name as its
     * keyword. The method returns taskDao's string result, or null if the call fails; auto-commit
     * is left unchanged.
     */
    public String formatLabel(String ref, String name, String desc) {
        PageQuery query = new PageQuery();
        query.setFilter(IdGenerator.generateId());
        query.setSortField(ref);
        query.setKeyword(name);
        String machIds = null;
        Connection connection = null;
        Session session = null;
        try {
            session = super.openSession();
            connection = session.connection();
            machIds = this.taskDao.resolveModelInTx(query, connection, desc);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(connection, session);
        }
        return machIds;
    }

    /**
     * Deletes through taskDao.deleteByName and commits. Any exception is printed and swallowed, so
     * callers cannot tell whether the delete happened.
     */
    public void deleteRecord(String name, String desc) {
        Connection connection = null;
        Session session = null;
        try {
            session = super.openSession();
            connection = session.connection();
            this.taskDao.deleteByName(name, connection, desc);
            connection.commit();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            closeResources(connection, session);
        }
    }

    /**
     * Resolves a node named name against template in one transaction. It returns the DAO's string
     * on success or, after a rollback, the manual-test failure message.
     */
    public String renderTemplate(String name, PageQuery template, String value) {
        TestCaseNode node = new TestCaseNode();
        node.setName(name);
        Connection connection = null;
        Session session = null;
        try {
            session = super.openSession();
            connection = session.connection();
            connection.setAutoCommit(false);
            String result = this.taskDao.resolveWithConnection(node, template, connection, value);
            connection.commit();
            return result;
        } catch (Exception e) {
            rollbackQuietly(connection);
            e.printStackTrace();
            return "发动手工测试失败！";
        } finally {
            closeResources(connection, session);
        }
    }

    /**
     * Empty body, so calls have no effect.
     */
    @Override
    public void storeAll(Vector map, String rule, String top) {
    }

    /**
     * Returns null without touching the database.
     */
    public List listCases(String limit, String value) {
        return null;
    }

    /**
     * Returns null without touching the database.
     */
    public List listTasksByOwner(String limit, String value) {
        return null;
    }

    /**
     * Loads the case tree for the record's name and run date into a fresh "plan_set" parent, then
     * labels the children that have a refresh mode. The same record object is returned even after
     * a failure, in which case its test case may not be set.
     */
    public RunRecord cloneEntry(RunRecord record, String filter) {
        TestCaseNode parent = new TestCaseNode();
        parent.setSetName("plan_set");
        Connection connection = null;
        Session session = null;
        try {
            session = super.openSession();
            connection = session.connection();
            this.caseDao.addTestCase(record.getName(), record.getRunDate(), parent, connection, filter);
            // The map is keyed by a node's value joined to its name, with no separator between
            // them.
            Map resultMap = this.caseDao.loadRefreshModes(record.getRunDate(), 1, connection, filter);
            Enumeration en = parent.children();
            while (en.hasMoreElements()) {
                TestCaseNode tcn = (TestCaseNode) en.nextElement();
                // For example, a child with value "12" and name "login" is looked up as "12login".
                // A mapped value of 3 makes its detail getReasonLabel(3). A mapped value that is
                // not numeric throws and ends the loop early through the catch.
                if ((resultMap.get(tcn.getValue().concat(tcn.getName()))) != null) {
                    tcn.setDetail(tcn.getReasonLabel(
                            Integer.parseInt(resultMap.get(tcn.getValue().concat(tcn.getName())).toString())));
                }
            }
            // The parent is named and attached only after every child is labelled.
            parent.setName(record.getName());
            record.setTestCase(parent);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(connection, session);
        }
        return record;

    }

    /**
     * Queries plan runs using a record that carries only name. Failures print a trace and return
     * null.
     */
    public Vector listByOwner(String name, String suffix) throws Exception {
        Vector vector = null;
        RunRecord record = new RunRecord();
        record.setName(name);
        Connection connection = null;
        Session session = null;
        try {
            session = super.openSession();
            connection = session.connection();
            vector = this.planDao.queryPlanRuns(record, connection, suffix);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(connection, session);
        }
        return vector;
    }

    /**
     * Opens two sessions in turn. cloneEntry first builds the case tree, with condition as the
     * name, name as the run date and where as the filter. Then the test record is loaded by name,
     * with where parsed as an integer. where must be numeric, otherwise the catch returns null.
     */
    @Override
    public TestRecord createRecord(String condition, String name, String where, String filter)
            throws Exception {
        TestRecord reportload = null;
        RunRecord record = new RunRecord();
        record.setName(condition);
        record.setRunDate(name);
        record = cloneEntry(record, where);
        Connection connection = null;
        Session session = null;
        try {
            session = super.openSession();
            connection = session.connection();
            reportload = this.reportDao.loadRecordByName(name, connection, Integer.valueOf(Integer.parseInt(where)), filter);
            // Copies the tree built by cloneEntry onto the loaded record. If no record was found,
            // the call throws and null is returned.
            reportload.setTestCase(record.getTestCase());
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(connection, session);
        }
        return reportload;
    }

    @Override
    public RunStatistics toDetail(TestRecord record, String loc) throws Exception {
        RunStatistics vector = null;
        Connection connection = null;
        Session session = null;
        try {
            session = super.openSession();
            connection = session.connection();
            vector = this.reportDao.buildReportInTx(record, connection, Integer.valueOf(Integer.parseInt(loc)));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(connection, session);
        }
        return vector;
    }

    @Override
    public TestCaseNode resolveCase(TestRecord report, String loc) throws Exception {
        // The report's own test case node is changed in place, so the caller sees these settings
        // even when the lookup fails.
        TestCaseNode testCase = report.getTestCase();
        // Only session1 below is opened and released.
        // A retry count of 3 maps to state 2, 4 maps to state 3, and any other count maps to 0.
        if (report.getRetries() == 3) {
            testCase.setState(2);
        } else if (report.getRetries() == 4) {
            testCase.setState(3);
        } else {
            testCase.setState(0);
        }
        // The node name is cleared, the owner becomes the run name and the type is set to -1
        // before the node is used as the lookup template.
        testCase.setNodeName(null);
        testCase.setRunName(report.getOwner());
        testCase.setType(-1);
        Connection connection = null;
        Session session1 = null;
        try {
            session1 = super.openSession();
            connection = session1.connection();
            // testCase is replaced by the DAO's result. If the lookup throws, the prepared
            // original node is returned instead.
            testCase = this.reportDao.findTestCase(testCase.getKey(), testCase, connection,
                    Integer.valueOf(Integer.parseInt(loc)));
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeResources(connection, session1);
        }
        return testCase;
    }

    /**
     * 用例在plan_set下新增测试计划
     */
    @Override
    public void addSetCase(String root, String id, String mark, String loc, Connection con, String name)
            throws Exception {
        // Builds a "plan_set" root keyed by root, with state2 set to loc as an integer, and an
        // "allset_set" child with name mark and value id. It then calls caseDao.unlinkTestCase on
        // the caller's connection without committing. A non-numeric loc throws to the caller.
        TestCaseNode rootNode = new TestCaseNode();
        rootNode.setSetName("plan_set");
        rootNode.setKey(root);
        rootNode.setState2(Integer.parseInt(loc));
        TestCaseNode temp = new TestCaseNode();
        temp.setName(mark);
        temp.setValue(id);
        temp.setSetName("allset_set");
        this.caseDao.unlinkTestCase(rootNode, temp, con, name);
    }

    /**
     * name is a comma-separated list; each item is either "id-mark" or a bare reference. All items
     * are handled in one transaction with one commit at the end, and exceptions propagate.
     */
    public void dispatchEvent(String marks, String name, String top, String s1) throws Exception {
        Connection connection = null;
        Session session = null;
        Statement st = null;
        try {
            session = super.openSession();
            connection = session.connection();
            connection.setAutoCommit(false);
            st = connection.createStatement();
            TestCaseNode temp = new TestCaseNode();
            temp.setSetName("plan_set");
            temp.setKey(marks);
            // For example, "5-login,9" calls addSetCase(marks, "5", "login", ...) and
            // deleteRefreshRows for "5", then addChildCase with "9".
            String[] tmpKeyValues = name.split(",");
            for (int a = 0; a < tmpKeyValues.length; a++) {
                String[] keyValues = tmpKeyValues[a].split("-");
                // An item with more than one dash uses only its first two parts.
                if (keyValues.length > 1) {
                    addSetCase(marks, keyValues[0], keyValues[1], top, connection, s1);
                    this.caseDao.deleteRefreshRows(marks, keyValues[0], "", 0, 1, st, s1);
                } else {
                    // The shared node gets the same state2 on every pass, and top must be numeric
                    // whenever a bare item appears.
                    temp.setState2(Integer.parseInt(top));
                    addChildCase(temp, tmpKeyValues[a], connection, s1);
                }
            }
            connection.commit();
        } finally {
            // The statement is closed before the connection it came from.
            st.close();
            closeResources(connection, session);
        }
    }

    /**
     * Passes title and content to caseDao.removeCases in one committed transaction. openSession
     * runs before the try, and SQLExceptions propagate to the caller.
     */
    public void batchInsert(String[] title, String content, String filter) throws SQLException {
        Connection con = null;
        Session session = null;
        session = super.openSession();
        try {
            con = session.connection();
            con.setAutoCommit(false);
            this.caseDao.removeCases(title, content, con, filter);
            con.commit();
        } finally {
            closeResources(con, session);
        }
    }

    /**
     * Read-only lookup through planDao.findPlansByProject. SQLExceptions propagate after the
     * finally block closes resources.
     */
    public List listByPlan(String condition, String filter) throws SQLException {
        Connection con = null;
        Session session = null;
        session = super.openSession();
        try {
            con = session.connection();
            return this.planDao.findPlansByProject(condition, con, filter);
        } finally {
            closeResources(con, session);
        }
    }

    /**
     * Passes the four condition strings unchanged to planDao.findRuns. SQLExceptions propagate.
     */
    public List queryPaged(String condition, String where, String where_t, String condition_t, String filter)
            throws SQLException {
        Connection con = null;
        Session session = null;
        session = super.openSession();
        try {
            con = session.connection();
            return this.planDao.findRuns(condition, where, where_t, condition_t, con, filter);
        } finally {
            closeResources(con, session);
        }

    }

    /**
     * Runs planDao.removeRow in one committed transaction. SQLExceptions propagate.
     */
    public void applyChanges(String node, String node_t, String purpose, String tag) throws SQLException {
        Connection con = null;
        Session session = null;
        session = super.openSession();
        try {
            con = session.connection();
            con.setAutoCommit(false);
            this.planDao.removeRow(node, node_t, purpose, con, tag);
            con.commit();
        } finally {
            closeResources(con, session);
        }

    }

    public void batchUpdate(String[][] mark, String purpose, String content_t, String text, String info, String filter)
            throws SQLException {
        // Only the session opened below is used and closed. The same pattern appears in the
        // other SQLException methods.
        Connection con = null;
        Session session = null;
        // The count uses the number of rows in mark; for example, three rows call
        // countRowsAt("tc_plan_role", 3, filter as an integer). The result is passed to importRows
        // as the plan role id.
        int planRoleId = this.idGenerator.countRowsAt("tc_plan_role", mark.length, Integer.parseInt(filter));
        session = super.openSession();
        try {
            con = session.connection();
            con.setAutoCommit(false);
            this.planDao.importRows(mark, purpose, content_t, text, info, planRoleId, con, filter);
            con.commit();
        } finally {
            closeResources(con, session);
        }
    }

    /**
     * Read-only lookup through planDao.findPlanNames. SQLExceptions propagate.
     */
    public List searchItems(String purpose, String value, String text, String filter) throws SQLException {
        Connection con = null;
        Session session = null;
        session = super.openSession();
        try {
            con = session.connection();
            return this.planDao.findPlanNames(purpose, value, text, con, filter);
        } finally {
            closeResources(con, session);
        }
    }

    /**
     * Like cloneEntry, but it passes an empty name, adds no refresh labels and lets exceptions
     * propagate. The filled parent is returned after the session closes.
     */
    public TestCaseNode findTestCaseNode(String condition, String target) throws Exception {
        TestCaseNode parent = new TestCaseNode();
        parent.setSetName("plan_set");
        Connection connection = null;
        Session session = null;
        try {
            session = super.openSession();
            connection = session.connection();
            this.caseDao.addTestCase("", condition, parent, connection, target);
        } finally {
            closeResources(connection, session);
        }
        return parent;
    }

    /**
     * Always returns false without touching the database.
     */
    public boolean listCasesFlag(String setid, String t_id, String IDEN) {

        return false;
    }

    /**
     * Either argument may be null, so callers can use this from finally after a partial setup. The
     * connection is closed before the session, and a failure to close the connection is printed
     * while the session is still closed.
     */
    private void closeResources(Connection connection, Session session) {
        if (connection != null) {
            try {
                connection.close();
            } catch (SQLException e) {
                e.printStackTrace();
            }
        }
        if (session != null) {
            session.close();
        }
    }

    /**
     * Accepts a null connection for failures that happen before one is obtained. A rollback error
     * is printed rather than thrown, so fetchJsonRecord still rethrows the original exception.
     */
    private void rollbackQuietly(Connection connection) {
        try {
            if (connection != null) {
                connection.rollback();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
