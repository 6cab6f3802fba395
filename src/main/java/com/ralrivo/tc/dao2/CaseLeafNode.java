/*
 * Defines a case-tree node that can never hold children and that answers each of its many
 * data-access methods with a fixed result. The Swing TreeNode and MutableTreeNode methods report
 * zero children, ignore requests to insert or remove children, and return null, 0 or an empty
 * enumeration, so Swing tree models and renderers treat the node as a leaf. The data-access
 * methods take connections, statements, sessions, SQL text, names and nodes but never read them;
 * each returns null, false or 0, or returns with no effect. No fields are declared here, so calls
 * may come in any order with the same results. removeFromParent is the one method that acts on
 * another node, and it does so through getParent().
 */
package com.ralrivo.tc.dao2;

import com.ralrivo.tc.dao.CaseRelation;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.testcase.TestNode;
import com.ixvavex.manualtest.util.UserDataCondition;
import com.lormeria.requirement.Requirement2;
import com.lormeria.testcase.ComponentNode;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import net.sf.json.JSONObject;

import org.hibernate.Session;

// Leaf of the case tree: it has no children and its relation operations do nothing.
public class CaseLeafNode extends TestNode implements CaseRelation {

    /**
     * Builds a leaf under a TestCaseNode parent by handing parent, title, comment, type and status
     * to TestNode unchanged. The fourth TestNode argument is a fixed 0 for every leaf made this
     * way, whatever the other arguments hold.
     */
    public CaseLeafNode(TestCaseNode parent, String title, String comment, String type, String status) {
        // Nothing here checks parent, title or the other arguments for null, so how such values
        // are handled is left to TestNode's constructor.
        super(parent, title, comment, 0, type, status);
    }

    /**
     * Leaves every inherited value to TestNode's own no-argument constructor; nothing here
     * attaches the new leaf to a parent or gives it a title.
     */
    public CaseLeafNode() {
    }

    /**
     * Drops the given child without storing it. After any number of calls getChildCount still
     * returns 0 and children() still yields nothing, so a child that must be kept has to go on a
     * node that allows children.
     */
    public void addChildCase(TestNode child) {
    }

    /**
     * Fixed true, matching getAllowsChildren returning false. Swing's DefaultTreeModel asks isLeaf
     * by default and getAllowsChildren when asksAllowsChildren is set, and either way it reports
     * this node as a leaf.
     */
    public boolean isLeaf() {
        return true;
    }

    /**
     * Always 0 because this class keeps no child list. A loop that runs an index from 0 while it
     * is below getChildCount() runs zero times, so such a loop never reaches getChildAt here.
     */
    public int getChildCount() {
        return 0;
    }

    /**
     * False tells Swing tree code that this node may not have children, which agrees with insert,
     * remove and addChildCase all leaving the node unchanged.
     */
    public boolean getAllowsChildren() {
        return false;
    }

    /**
     * Returns an empty Enumeration, so a caller that walks children on every node without
     * checking isLeaf first simply finds no children here.
     */
    public Enumeration children() {
        return new Vector().elements();
    }

    /**
     * Returns 0 for every argument, null included, without comparing it to anything. The value is
     * the same whether or not node has any tie to this leaf, and it does not point at a real child
     * because the child count is 0.
     */
    public int getIndex(TreeNode node) {
        return 0;
    }

    /**
     * Returns null for every index, including negative ones and ones past the end, instead of
     * throwing. A caller that indexes into this node gets null back and must check for it before
     * calling anything on the result.
     */
    public TreeNode getChildAt(int idx) {
        return null;
    }

    /**
     * MutableTreeNode defines insert as adding the first argument as a child at idx. Here both
     * arguments are ignored, so nothing is added and the passed node's own parent link is left as
     * it was.
     */
    public void insert(MutableTreeNode newParent, int idx) {
    }

    /**
     * idx is ignored, so no range check happens and no exception comes from an index outside 0 to
     * getChildCount() minus 1.
     */
    public void remove(int idx) {
    }

    /**
     * Ignores mtNode, so mtNode's parent link and this leaf's child count of 0 both stay as they
     * were.
     */
    public void remove(MutableTreeNode mtNode) {
    }

    /**
     * Ignores obj, so whatever user object TestNode already holds is kept. Swing's
     * DefaultTreeModel.valueForPathChanged passes an edited value to setUserObject, and with this
     * node that edit leaves the node unchanged.
     */
    public void setUserObject(Object obj) {
    }

    /**
     * Detaches this leaf by asking its parent to remove it. The removal is done by the parent's
     * own remove method, not by the remove overloads of this class, which ignore their arguments.
     */
    public void removeFromParent() {
        // If getParent() returns null, this line throws NullPointerException, so call it only
        // while a parent is set.
        getParent().remove(this);
    }

    /**
     * Accepts a step for the given parent and discards it. The signature declares Exception but
     * the body never throws one; even so, code calling through a CaseLeafNode reference must still
     * catch or declare Exception to compile.
     */
    public void bindCaseStep(TestCaseNode parent, ComponentNode caseStep) throws
        Exception {}

    /**
     * Reports every name as absent, null included, so this leaf never treats any case name as
     * already in use.
     */
    public boolean existsByName(String caseName) throws Exception {
        return false;
    }

    /**
     * Takes SQL text and two values but runs nothing. No connection is opened, so a call has no
     * database effect and cannot fail.
     */
    public void saveRecord(String sql, String caseName, String repValue) throws Exception {}

    /**
     * Marks nothing; this class has no flag or collection in which a dirty name could be recorded.
     */
    public void markDirty(String caseName) {}

    /**
     * Always null, so a chained call on the result throws NullPointerException. The testPath and
     * parent arguments are not read.
     */
    public TestCaseNode lookupCase(String caseName, String testPath,
                                   TestCaseNode parent) {
        return null;
    }

    /**
     * Returns null rather than an empty Map, so code that iterates the entries must test for null
     * first.
     */
    public Map getCaseMap() throws Exception {
        return null;
    }

    /**
     * Returns null instead of the input Vector or a filtered copy, so groups is neither changed
     * nor handed back. A caller that replaces its own reference with the result is left holding
     * null.
     */
    public Vector filterVector(Vector groups) {
        return null;
    }

    /**
     * Like filterVector, sortVector leaves groups in its original order and returns null, not the
     * sorted list.
     */
    public Vector sortVector(Vector groups) {
        return null;
    }

    /**
     * No query runs: sql is neither parsed nor checked, and null comes back rather than an empty
     * Vector.
     */
    public Vector queryRows(String sql, String caseName) throws Exception {
        return null;
    }

    /**
     * Counts nothing and returns 0 for every name, so a test such as count greater than 0 is false
     * here for any input.
     */
    public int countByName(String caseName) {
        return 0;
    }

    /**
     * Returns null for any start and limit, negative ones included, since no paging arithmetic is
     * done.
     */
    public Vector rangeRows(int start, int limit) {
        return null;
    }

    /**
     * Never reports two nodes as the same case, even when sibling is this leaf itself.
     */
    public boolean isSameCase(TestCaseNode parent, TestNode sibling) {
        return false;
    }

    /**
     * Records no pair; oldCase and newCase are discarded and nothing keeps them for a later
     * lookup.
     */
    public void recordPair(String oldCase, String newCase) throws Exception {}

    /**
     * Reports any two steps as different, including a step compared with itself, because neither
     * ComponentNode is read.
     */
    public boolean compareSteps(TestCaseNode parent,
                                ComponentNode a,
                                ComponentNode b) throws
            Exception {
        return false;
    }

    /**
     * Both testPath and newCount are dropped; no retry count is stored anywhere in this class.
     */
    public void setRetryCount(String testPath, int newCount) {}

    /**
     * Links nothing; subCase keeps whatever parent it had, and parent gains no child through this
     * call.
     */
    public void linkCase(TestCaseNode subCase, TestNode parent) throws
            Exception {}

    /**
     * The step list is not read or copied, so later changes to stepItems by the caller have no tie
     * to this leaf.
     */
    public void attachStepList(TestCaseNode parent, Vector stepItems) throws
            Exception {}

    /**
     * The return code, result name, error message and script are all dropped. No row is written,
     * so later result queries on this leaf keep giving null or false.
     */
    public void recordCaseResult(TestCaseNode parent, int returnCode,
                                 String resultName, String errorMsg,
                                 String script) throws Exception {}

    /**
     * Same as recordCaseResult with an extra runCtx argument, which is also ignored.
     */
    public void persistCaseResult(TestCaseNode parent, int returnCode,
                                  String resultName, String errorMsg,
                                  String script, String runCtx) throws
            Exception {}

    /**
     * Returns null, so a caller iterates only after a null check; compare children(), which gives
     * an empty Enumeration instead of null.
     */
    public Vector listAllRows() throws Exception {
        return null;
    }

    /**
     * Returns a null array, not a zero-length one, so reading length on the result throws
     * NullPointerException.
     */
    public String[] listNames() {
        return null;
    }

    /**
     * sql is never executed; the result is null for any parent and any statement text.
     */
    public Vector queryCaseSteps(TestCaseNode parent, String sql) throws
            Exception {
        return null;
    }

    /**
     * conn is neither used nor closed, so it stays open and stays the caller's to close.
     */
    public Vector queryStepsByConn(Connection conn, TestCaseNode parent,
                                   String sql) throws Exception {
        return null;
    }

    /**
     * The depend mode is not examined, so each DependMode value gives the same null result.
     */
    public List listParams(TestCaseNode parent, String sql, CaseRelation.DependMode depend) {
        return null;
    }

    /**
     * step is not range-checked; negative or very large values give null just like valid ones.
     */
    public Vector queryByIndex(TestCaseNode parent, int step) {
        return null;
    }

    /**
     * Neither the step index nor resultName narrows anything; the result is null for every
     * combination.
     */
    public Vector queryByIndexAndName(TestCaseNode parent, int step,
                                      String resultName) {
        return null;
    }

    /**
     * Page numbers, 0 or negative included, all give null; no offset is computed from page.
     */
    public Vector queryPageRows(TestCaseNode parent, int page) {
        return null;
    }

    /**
     * No count query runs; null comes back rather than a Vector holding a count.
     */
    public Vector queryCountRows(TestCaseNode parent, int page) {
        return null;
    }

    /**
     * Returns false for every string, null included, so no value is ever treated as empty by this
     * leaf.
     */
    public boolean isEmptyValue(String stepValue) {
        return false;
    }

    /**
     * Returns false for every name, null included, so validation on this leaf rejects each name it
     * is given.
     */
    public boolean isValidName(String name) {
        return false;
    }

    /**
     * parent and stepValue are not looked at; no step is ever found.
     */
    public boolean hasStep(TestCaseNode parent, String stepValue) {
        return false;
    }

    /**
     * currentNode is never compared with anything, so false comes back even when currentNode is
     * this leaf.
     */
    public boolean hasChildCase(TestCaseNode parent, TestNode currentNode) {
        return false;
    }

    /**
     * Returns false for a string such as 42 and for every other string, since no character is
     * examined.
     */
    public boolean isNumeric(String s) {
        return false;
    }

    /**
     * No result is looked up; false is returned for every index, result name and script.
     */
    public boolean checkResult(TestCaseNode parent, int index,
                               String resultName, String script) throws Exception {
        return false;
    }

    /**
     * conn is untouched and no statement is created; false comes back whatever caseName and sql
     * hold.
     */
    public boolean checkExistsInDb(String caseName, String sql,
                                   Connection conn) {
        return false;
    }

    /**
     * oldCase and node are discarded; no binding is recorded under parent.
     */
    public void bindCase(TestCaseNode parent, String oldCase, TestNode node) throws
            Exception {}

    /**
     * The sql text and step list are ignored; the call returns with no effect and never throws.
     */
    public void bindSteps(TestCaseNode parent, String sql, Vector stepItems) throws
            Exception {}

    /**
     * Returns false for every combination of case name, value and conditionName.
     */
    public boolean verifyRecord(TestCaseNode parent, String caseName,
                                String value, String conditionName) throws
            Exception {
        return false;
    }

    /**
     * No pattern is compiled; false is returned for every testPath and stepValue pair.
     */
    public boolean matchesPattern(String testPath, String stepValue) {
        return false;
    }

    /**
     * Returns false even when caseName and value are the same string, since neither is read.
     */
    public boolean isEqualText(String caseName, String value) throws
            Exception {
        return false;
    }

    /**
     * No substring search is made, so the result is false even when value appears inside caseName.
     */
    public boolean containsText(String caseName, String value) throws
            Exception {
        return false;
    }

    /**
     * Both checkFields and isBlankFields return false without reading caseName, caseValue or
     * script.
     */
    public boolean checkFields(String caseName, String caseValue,
                               String script) throws Exception {
        return false;
    }

    public boolean isBlankFields(String caseName, String caseValue,
                                 String script) throws Exception {
        return false;
    }

    /**
     * Returns false even when oldReq, newReq and oldCase are all equal strings.
     */
    public boolean equalsAll(String oldReq, String newReq, String oldCase) {
        return false;
    }

    /**
     * No delete is issued and false is returned for every path, name and check value.
     */
    public boolean removeRecord(String testPath, String caseName,
                                String checkValue) throws Exception {
        return false;
    }

    /**
     * Returns null; neither oldCase nor newCase is split or copied into a list.
     */
    public ArrayList splitToList(String oldCase, String newCase) {
        return null;
    }

    /**
     * The keys list is not walked, so its size and contents do not change the false result.
     */
    public boolean containsAllKeys(ArrayList keys, String caseValue,
                                   String checkValue) {
        return false;
    }

    /**
     * step, refValue and caseName are ignored; the result is false for every index.
     */
    public boolean matchIndex(int step, String refValue, String caseName) {
        return false;
    }

    /**
     * Returns null for every text and delimiter, including text that holds no delimiter at all.
     */
    public List splitLines(String text, String delimiter) {
        return null;
    }

    /**
     * The session is not kept, since this class has no field for it; queryWithSession gets a
     * session only as an argument.
     */
    public void setSession(Session session) {}

    /**
     * The Hibernate session is not used: no query, flush or transaction is started on it, and null
     * comes back.
     */
    public Vector queryWithSession(Session session, TestCaseNode parent,
                                   String sql) throws Exception {
        return null;
    }

    /**
     * Nothing is written to conn, and no commit or rollback is issued on it.
     */
    public void flushCase(TestCaseNode parent,
                          ComponentNode step,
                          Connection conn) throws Exception {}


    /**
     * The key is not looked up; false comes back for every testcaseCaseId.
     */
    public boolean existsKey(String testcaseCaseId, Connection conn) throws
            Exception {
        return false;
    }

    /**
     * No column is updated, so replayResult is not saved under resultName.
     */
    public void updateField(String testPath, String resultName, String replayResult, Connection conn) throws
            Exception {}

    /**
     * conn is left open; closing it stays with whoever opened it.
     */
    public void closeResource(String caseName, Connection conn) {}

    /**
     * parent is not filled from the database, and the method returns null rather than parent.
     */
    public TestCaseNode findCaseInDb(String caseName, String sql,
                                     TestCaseNode parent, Connection conn) {
        return null;
    }

    /**
     * Returns null instead of an empty Map, so callers must test for null before reading any
     * entry.
     */
    public Map loadConfigMap(Connection conn) throws Exception {
        return null;
    }

    /**
     * Both refreshVector and mergeVector return null and leave groups as it was.
     */
    public Vector refreshVector(Vector groups, Connection conn) {
        return null;
    }

    public Vector mergeVector(Vector groups, Connection conn) {
        return null;
    }

    /**
     * No pair rows are fetched; caseName and stepName are not bound into any statement.
     */
    public Vector queryPairRows(String caseName, String stepName,
                                Connection conn) throws Exception {
        return null;
    }

    /**
     * Returns 0 for every sql string; the statement is never sent to conn.
     */
    public int countInDb(String sql, Connection conn) {
        return 0;
    }

    /**
     * Returns null rather than an empty ArrayList.
     */
    public ArrayList queryListInDb(String oldCase, String newCase,
                                   Connection conn) throws Exception {
        return null;
    }

    /**
     * start and limit are ignored, negative values included.
     */
    public Vector queryRangeInDb(int start, int limit, Connection conn) {
        return null;
    }

    /**
     * Returns false for every pairing of parent and currentNode.
     */
    public boolean isChildInDb(TestCaseNode parent, TestNode currentNode,
                               Connection conn) throws Exception {
        return false;
    }

    /**
     * Returns false for every step index; refValue and caseName are not compared.
     */
    public boolean checkIndexInDb(int step, String refValue, String caseName,
                                  Connection conn) {
        return false;
    }

    /**
     * keys is not iterated; false comes back whatever the list holds.
     */
    public boolean checkListInDb(ArrayList keys, String caseValue,
                                 String checkValue, Connection conn) {
        return false;
    }

    /**
     * No row is deleted; the sql text is not executed.
     */
    public void deleteInDb(String sql, String caseName, Connection conn) throws
            Exception {}

    /**
     * The two steps are never compared, so false comes back even for identical steps.
     */
    public boolean compareInDb(TestCaseNode parent,
                               ComponentNode a,
                               ComponentNode b,
                               Connection conn) throws Exception {
        return false;
    }

    /**
     * retryCount and replayResult are not written anywhere.
     */
    public void updateIndexInDb(String replayResult, int retryCount,
                                Connection conn) {}

    /**
     * No link row is created between subCase and parent.
     */
    public void linkInDb(TestCaseNode subCase, TestNode parent,
                         Connection conn) throws Exception {}

    /**
     * stepItems is not read; nothing is saved through conn.
     */
    public void saveVectorInDb(TestCaseNode parent, Vector stepItems,
                               Connection conn) throws Exception {}

    /**
     * saveRowInDb and saveFullRowInDb write no row, so the result fields passed in are lost once
     * the call returns.
     */
    public void saveRowInDb(TestCaseNode parent, int returnCode,
                            String resultName, String errorMsg, String script,
                            Connection conn) throws Exception {}

    public void saveFullRowInDb(TestCaseNode parent, int returnCode,
                                String resultName, String errorMsg,
                                String script, String runCtx,
                                Connection conn) throws Exception {}

    /**
     * Returns null rather than an empty Vector, whatever conn is.
     */
    public Vector queryAllInDb(Connection conn) throws Exception {
        return null;
    }

    /**
     * Returns a null array, not an empty one.
     */
    public String[] queryNamesInDb(Connection conn) {
        return null;
    }

    /**
     * sql is never run; the result is null.
     */
    public Vector queryStepsInDb(TestCaseNode parent, String sql,
                                 Connection conn) throws Exception {
        return null;
    }

    /**
     * Every DependMode value gives the same null result.
     */
    public List queryParamsInDb(TestCaseNode parent, String caseName,
                                CaseRelation.DependMode depend, Connection conn) throws
            Exception {
        return null;
    }

    /**
     * step is not range-checked; null comes back for every value.
     */
    public Vector queryByIndexInDb(TestCaseNode parent, int step,
                                   Connection conn) throws Exception {
        return null;
    }

    public Vector queryByIndexNameInDb(TestCaseNode parent, int step,
                                       String stepName,
                                       Connection conn) throws Exception {
        return null;
    }

    public Vector queryCountInDb(TestCaseNode parent, int step,
                                 Connection conn) throws Exception {
        return null;
    }

    public Vector queryPagedInDb(TestCaseNode parent, int step,
                                 Connection conn) throws Exception {
        return null;
    }

    /**
     * caseTitle and stepName are not bound into any query.
     */
    public Vector queryByNamesInDb(String caseTitle, String stepName,
                                   Connection conn) throws Exception {
        return null;
    }

    /**
     * existsInDb and checkNameInDb both report false for every name.
     */
    public boolean existsInDb(String caseName, Connection conn) throws
            Exception {
        return false;
    }

    public boolean checkNameInDb(String caseName, Connection conn) throws
            Exception {
        return false;
    }

    /**
     * Returns false for every parent and caseName.
     */
    public boolean hasStepInDb(TestCaseNode parent, String caseName,
                               Connection conn) throws Exception {
        return false;
    }

    public boolean hasChildInDb(TestCaseNode parent, TestNode currentNode,
                                Connection conn) throws Exception {
        return false;
    }

    /**
     * The id is not looked up; false comes back for every testcaseCaseId.
     */
    public boolean isValidInDb(String testcaseCaseId,
                               Connection conn) throws Exception {
        return false;
    }

    /**
     * returnCode, resultName and errorMsg are not compared with anything.
     */
    public boolean checkRowInDb(TestCaseNode parent, int returnCode,
                                String resultName, String errorMsg, Connection conn) throws
            Exception {
        return false;
    }

    /**
     * No binding is saved; oldCase and node are discarded.
     */
    public void bindCaseInDb(TestCaseNode parent, String oldCase,
                             TestNode node, Connection conn) throws Exception {}

    public void bindStepsInDb(TestCaseNode parent, String caseName,
                              Vector caseVector, Connection conn) throws
            Exception {}

    /**
     * The depend name and check value are not read; the result is false.
     */
    public boolean verifyInDb(TestCaseNode parent, String oldCase,
                              String dependName, String checkValue,
                              Connection conn) throws Exception {
        return false;
    }

    public boolean checkPairInDb(String oldCase, String newCase,
                                 Connection conn) throws Exception {
        return false;
    }

    public boolean checkBothInDb(String testPath, String replayResult,
                                 Connection conn) throws Exception {
        return false;
    }

    /**
     * Returns false whatever beforeResult and afterResult hold, equal strings included.
     */
    public boolean isTrueInDb(String beforeResult, String afterResult,
                              Connection conn) throws Exception {
        return false;
    }

    /**
     * Each of the checkTriple methods returns false without reading its three strings or conn.
     */
    public boolean checkTripleInDb(String replayCaseId, String caseName,
                                   String result, Connection conn) throws
            Exception {
        return false;
    }

    public boolean checkTripleStrictInDb(String caseName, String expected,
                                         String actual, Connection conn) throws
            Exception {
        return false;
    }

    public boolean checkTripleAltInDb(String bizType, String actualResult,
                                      String caseName, Connection conn) throws
            Exception {
        return false;
    }

    public boolean checkTripleOtherInDb(String testPath, String expectedValue,
                                        String actualValue,
                                        Connection conn) throws Exception {
        return false;
    }

    /**
     * Returns false even when testPath and replayResult are equal strings.
     */
    public boolean isSameValue(String testPath, String replayResult) {
        return false;
    }

    /**
     * No node is found; null comes back for every key.
     */
    public TestCaseNode findCaseByKey(String testcaseCaseId) {
        return null;
    }

    /**
     * conn is unused; the lookup by key always ends in null.
     */
    public TestCaseNode findCaseInDbByKey(String testcaseCaseId,
                                          Connection conn) {
        return null;
    }

    /**
     * loadCaseInDb and loadCaseByName return null whatever the title.
     */
    public TestCaseNode loadCaseInDb(String caseTitle, Connection conn) {
        return null;
    }

    public TestCaseNode loadCaseByName(Connection conn,
                                       String caseTitle) throws Exception {
        return null;
    }

    /**
     * input, db and conn are all ignored; nothing is bound to parent.
     */
    public void bindCaseStepInDb(TestCaseNode parent,
                                 ComponentNode db, Connection conn,
                                 String input) throws Exception {}

    /**
     * Same as bindCaseStepInDb without the connection; also has no effect.
     */
    public void bindCaseStep2(TestCaseNode parent,
                              ComponentNode db,
                              String input) throws Exception {}

    /**
     * rawValue is not compared; no record is ever found.
     */
    public boolean hasRecordInDb(String caseName, Connection conn, String rawValue) throws
            Exception {
        return false;
    }

    /**
     * Returns false for every testPath and key pair.
     */
    public boolean isMatchingText(String testPath, String key) throws Exception {
        return false;
    }

    /**
     * No row is written; body and key are discarded.
     */
    public void saveTripleInDb(String replayCaseId, String replayResult,
                               String body, Connection conn, String key) throws
            Exception {}

    public void saveTriple(String oldCase, String newReq, String oldCaseId,
                           String replay) throws Exception {}

    /**
     * Nothing is cleared; caseName and key are ignored and conn is not used.
     */
    public void clearRequirementId(String caseName, Connection conn, String key) {}

    /**
     * resetText and clearText change nothing, since no text is held here.
     */
    public void resetText(String caseTitle, String key) {}

    /**
     * parent is not filled with loaded cases; null is returned instead.
     */
    public TestCaseNode loadCaseSetInto(String name, String sql,
                                         TestCaseNode parent, Connection conn,
                                         String input) {
        return null;
    }

    /**
     * mode is ignored; the result is null for every pair of keys.
     */
    public TestCaseNode findCaseByTwoKeys(String name, String sql,
                                          TestCaseNode parent, String mode) {
        return null;
    }

    /**
     * loadMapByName and loadMapByKey return null instead of an empty Map.
     */
    public Map loadMapByName(Connection conn, String alt) throws Exception {
        return null;
    }

    public Map loadMapByKey(String input) throws Exception {
        return null;
    }

    /**
     * The trim argument is not applied; groups is neither changed nor returned.
     */
    public Vector mergeVectorInDb(Vector groups, Connection conn, String trim) {
        return null;
    }

    public Vector mergeVectorByKey(Vector groups, String input) {
        return null;
    }

    /**
     * testIds is not split or read; null comes back.
     */
    public TestCaseNode loadCaseDetail(Connection conn, String testIds, String caseTitle) throws
            Exception {
        return null;
    }

    /**
     * The filter argument is unused, and the method returns null rather than the groups Vector
     * passed in.
     */
    public Vector filterVectorInDb(Vector groups, Connection conn, String oldReq) {
        return null;
    }

    public Vector filterVectorByKey(Vector groups, String newReq) {
        return null;
    }

    /**
     * findCaseOrNull and findCaseAlt both return null for every input.
     */
    public TestCaseNode findCaseOrNull(String caseTitle, Connection conn, String sql) {
        return null;
    }

    public TestCaseNode findCaseAlt(String name, Connection conn, String alt) {
        return null;
    }

    /**
     * No rows are fetched for the replay id or result.
     */
    public Vector queryRowsInDb(String replayCaseId, String replayResult,
                                Connection conn, String alt) throws Exception {
        return null;
    }

    public Vector queryRowsByKey(String oldReq, String newCase,
                                 String oldCase) throws Exception {
        return null;
    }

    /**
     * countRowsInDb and countMatching return 0 for every title.
     */
    public int countRowsInDb(String caseTitle, Connection conn, String testData) {
        return 0;
    }

    public int countMatching(String caseTitle, String input) {
        return 0;
    }

    /**
     * Returns null rather than an empty ArrayList.
     */
    public ArrayList queryListInDbKey(String oldCase, String newCase,
                                      Connection conn, String trim) throws
            Exception {
        return null;
    }

    public ArrayList queryListByKey(String replayCaseId, String caseName, String alt) {
        return null;
    }

    /**
     * step and i are ignored, as is body; the result is null.
     */
    public Vector listCasesByStatus(int step, int i, Connection conn,
                                      String body) {
        return null;
    }

    /**
     * offset and pageSize are not used to compute any range.
     */
    public Vector queryRangeByKey(int offset, int pageSize, String sql) {
        return null;
    }

    /**
     * Returns false for every child pairing, with or without a connection.
     */
    public boolean checkChildInDbKey(TestCaseNode parent, TestNode currentNode,
                                     Connection conn, String caseTitle) throws
            Exception {
        return false;
    }

    public boolean checkChildByKey(TestCaseNode parent, TestNode currentNode,
                                   String caseName) {
        return false;
    }

    /**
     * The trim argument does not change the false result.
     */
    public boolean checkIndexKeyInDb(int step, String refValue, String caseName,
                                     Connection conn, String trim) {
        return false;
    }

    public boolean checkIndexKey(int step, String caseTitle, String sql,
                                 String beforeResult) {
        return false;
    }

    /**
     * keys is not iterated; false comes back whatever the list holds.
     */
    public boolean checkListKeyInDb(ArrayList keys, String caseValue,
                                    String checkValue, Connection conn,
                                    String body) {
        return false;
    }

    public boolean checkListKey(ArrayList keys, String caseValue,
                                String checkValue, String testData) {
        return false;
    }

    /**
     * No key is updated through conn.
     */
    public void updateKeyInDb(String oldReq, String replayResult,
                              Connection conn, String caseName) throws
            Exception {}

    public void updateKey(String testcaseCaseId, String caseName, String script) throws
            Exception {}

    /**
     * compareKeyInDb and compareKey report any two steps as different.
     */
    public boolean compareKeyInDb(TestCaseNode parent,
                                  ComponentNode a,
                                  ComponentNode b,
                                  Connection conn, String testData) throws
            Exception {
        return false;
    }

    public boolean compareKey(TestCaseNode parent,
                              ComponentNode a,
                              ComponentNode b,
                              String testData) throws Exception {
        return false;
    }

    /**
     * oldCase and newCase are not written; no index is stored.
     */
    public void updateIndexKeyInDb(String oldCase, int newCase,
                                   Connection conn, String testPath) {}

    public void updateIndexKey(String newReq, int newCount, String caseValue) {}

    /**
     * linkKeyInDb and linkKey create no link between subCase and parent.
     */
    public void linkKeyInDb(TestCaseNode subCase, TestNode parent,
                            Connection conn, String subBody) throws
            Exception {}

    public void linkKey(TestCaseNode subCase, TestNode parent,
                        String subBody) throws Exception {}

    /**
     * The step list is not saved; trim is ignored.
     */
    public void saveVectorKeyInDb(TestCaseNode parent, Vector stepItems,
                                  Connection conn, String trim) throws
            Exception {}

    /**
     * No row is written for the result fields.
     */
    public void saveRowKeyInDb(TestCaseNode parent, int returnCode,
                               String resultName, String errorMsg,
                               String script, Connection conn,
                               String caseName) throws Exception {}

    /**
     * The value in alt is not stored; no row is added.
     */
    public void addIoRowWithValue(TestCaseNode parent, int returnCode,
                                   String resultName, String errorMsg,
                                   String script, String runCtx,
                                   Connection conn, String alt) throws
            Exception {}

    public void saveVectorKey(TestCaseNode parent, Vector stepItems, String trim) throws
            Exception {}

    public void saveFullRowKey(TestCaseNode parent, int returnCode,
                               String resultName, String errorMsg,
                               String script, String runCtx,
                               String testData) throws Exception {}

    /**
     * queryByKeyInDb and queryByKeyOnly return null, not an empty Vector.
     */
    public Vector queryByKeyInDb(Connection conn, String testData) throws Exception {
        return null;
    }

    public Vector queryByKeyOnly(String subBody) throws Exception {
        return null;
    }

    /**
     * Both name queries by key return a null array.
     */
    public String[] queryNamesByKeyInDb(Connection conn, String alt) {
        return null;
    }

    public String[] queryNamesByKey(String subBody) {
        return null;
    }

    /**
     * sql is not run and testcaseCaseId is not used as a key.
     */
    public Vector queryStepsKeyInDb(TestCaseNode parent, String sql,
                                    Connection conn, String testcaseCaseId) throws
            Exception {
        return null;
    }

    /**
     * No arguments are loaded; null comes back rather than an empty Vector.
     */
    public Vector loadArgumentsNotInRef(Connection conn, TestCaseNode parent,
                                     String sql, String testcaseCaseId) throws
            Exception {
        return null;
    }

    public Vector queryStepsTripleKey(TestCaseNode parent, String sql,
                                      String caseTitle) throws Exception {
        return null;
    }

    /**
     * The depend mode and oldCase are not read.
     */
    public List queryParamsKeyInDb(TestCaseNode parent, String caseName,
                                   CaseRelation.DependMode depend, Connection conn,
                                   String oldCase) throws Exception {
        return null;
    }

    public List queryParamsKey(TestCaseNode parent, String caseName,
                               CaseRelation.DependMode depend, String subCase) {
        return null;
    }

    /**
     * The index-based key queries return null for every step.
     */
    public Vector queryByIndexKeyInDb(TestCaseNode parent, int step,
                                      Connection conn,
                                      String testcaseCaseId) throws Exception {
        return null;
    }

    public Vector queryByIndexKey(TestCaseNode parent, int step,
                                  String replayCaseId) {
        return null;
    }

    public Vector queryByIndexNameKeyInDb(TestCaseNode parent, int step,
                                          String stepName, Connection conn,
                                          String caseValue) throws Exception {
        return null;
    }

    public Vector queryByIndexNameKey(TestCaseNode parent, int step,
                                      String stepName, String subCase) {
        return null;
    }

    /**
     * No count is computed; the result is null.
     */
    public Vector queryCountKeyInDb(TestCaseNode parent, int step,
                                    Connection conn, String stepName) throws
            Exception {
        return null;
    }

    public Vector queryCountKey(TestCaseNode parent, int step,
                                String stepName) {
        return null;
    }

    /**
     * The paged key queries return null for every step.
     */
    public Vector queryPagedKeyInDb(TestCaseNode parent, int step,
                                    Connection conn, String resultName) throws
            Exception {
        return null;
    }

    public Vector queryPagedKey(TestCaseNode parent, int step,
                                String resultName) {
        return null;
    }

    /**
     * key does not narrow anything; null comes back.
     */
    public Vector queryByNamesKeyInDb(String caseTitle, String stepName,
                                      Connection conn, String key) throws
            Exception {
        return null;
    }

    public List queryListNamesKey(String caseTitle, String stepName,
                                  String key) {
        return null;
    }

    /**
     * checkKeyInDb and checkKeyPair report false for every pair.
     */
    public boolean checkKeyInDb(String oldCase, Connection conn,
                                String newCase) throws Exception {
        return false;
    }

    public boolean checkKeyPair(String testData, String caseName) {
        return false;
    }

    /**
     * conn is untouched; the index check returns false.
     */
    public boolean checkKeyIndexInDb(String subBody, Connection conn,
                                     String subCase) throws Exception {
        return false;
    }

    public boolean checkKeyIndex(String testData, String caseName) {
        return false;
    }

    /**
     * Returns false whatever dependName or alt holds.
     */
    public boolean checkCaseKeyInDb(TestCaseNode parent, String oldCase,
                                    Connection conn, String dependName) throws
            Exception {
        return false;
    }

    public boolean checkCaseKey(TestCaseNode parent, String oldCase,
                                String alt) {
        return false;
    }

    /**
     * currentNode is not compared with parent's children.
     */
    public boolean checkCaseChildInDb(TestCaseNode parent,
                                      TestNode currentNode,
                                      Connection conn, String body) throws
            Exception {
        return false;
    }

    public boolean checkCaseChildKey(TestCaseNode parent,
                                     TestNode currentNode,
                                     String alt) {
        return false;
    }

    /**
     * Both text-key checks return false.
     */
    public boolean checkKeyTextInDb(String oldReq, Connection conn,
                                    String oldCaseId) throws Exception {
        return false;
    }

    public boolean checkKeyText(String replayResult, String testcaseCaseId) {
        return false;
    }

    /**
     * Deletes no rows and returns false for every return code and result name.
     */
    public boolean deleteIoRows(TestCaseNode parent, int returnCode,
                                   String resultName, String script,
                                   Connection conn, String caseValue) throws
            Exception {
        return false;
    }

    /**
     * retryCount and the text keys are ignored.
     */
    public boolean checkRowKey(TestCaseNode parent, int retryCount,
                               String replayCaseId, String subBody,
                               String testData) throws Exception {
        return false;
    }

    /**
     * checkTextKeyInDb and checkTextKey return false.
     */
    public boolean checkTextKeyInDb(String oldCase, String newCase,
                                    Connection conn, String oldReq) throws
            Exception {
        return false;
    }

    public boolean checkTextKey(String oldCase, String newCase, String caseId) {
        return false;
    }

    /**
     * bindCaseKeyInDb binds nothing under parent.
     */
    public void bindCaseKeyInDb(TestCaseNode parent, String oldCase,
                                TestNode node, Connection conn,
                                String caseValue) throws Exception {}

    /**
     * The step items are not attached to parent; conn is unused.
     */
    public void attachTestCases(TestCaseNode parent, String sql,
                                 Vector stepItems, Connection conn,
                                 String oldReq) throws Exception {}

    /**
     * bindCaseKey and bindStepsKey return without effect.
     */
    public void bindCaseKey(TestCaseNode parent, String oldCase, TestNode node, String subBody) throws
            Exception {}

    public void bindStepsKey(TestCaseNode parent, String sql, Vector stepItems, String runCtx) throws
            Exception {}

    /**
     * All of the verify methods that follow return false without reading their arguments.
     */
    public boolean verifyKeyInDb(TestCaseNode parent, String oldCase,
                                 String trim, String sql, Connection conn,
                                 String script) throws Exception {
        return false;
    }

    public boolean verifyKey(TestCaseNode parent, String caseName,
                             String trim, String body, String testData) throws
            Exception {
        return false;
    }

    public boolean verifyTextInDb(String stepName, String newReq, Connection conn,
                                  String beforeResult) throws Exception {
        return false;
    }

    public boolean verifyText(String stepName, String newReq, String caseTitle) {
        return false;
    }

    public boolean verifyTextAltInDb(String sql, String resultName,
                                     Connection conn,
                                     String runCtx) throws Exception {
        return false;
    }

    public boolean verifyTextAlt(String subBody, String newReq,
                                 String alt) throws Exception {
        return false;
    }

    public boolean verifyPairInDb(String replayCaseId, String oldReq,
                                  Connection conn,
                                  String oldCaseId) throws Exception {
        return false;
    }

    public boolean verifyPair(String beforeResult, String replayResult, String key) throws
            Exception {
        return false;
    }

    public boolean verifyTripleInDb(String alt, String trim, String query,
                                    Connection conn,
                                    String subBody) throws Exception {
        return false;
    }

    public boolean verifyTriple(String body, String runCtx, String newReq,
                                String key) throws Exception {
        return false;
    }

    public boolean verifyTripleAltInDb(String newCase, String oldReq,
                                       String oldCase, Connection conn,
                                       String replayResult) throws Exception {
        return false;
    }

    public boolean verifyTripleAlt(String oldReq, String trim, String subBody,
                                   String key) throws Exception {
        return false;
    }

    public boolean verifyTripleOtherInDb(String newCase, String subBody,
                                         String sql, Connection conn,
                                         String subCase) throws Exception {
        return false;
    }

    public boolean verifyTripleOther(String newReq, String beforeResult,
                                     String oldReq, String replayCaseId) {
        return false;
    }

    public boolean verifyTripleFourInDb(String caseValue, String subBody,
                                        String resultName, Connection conn,
                                        String newCase) throws Exception {
        return false;
    }

    public boolean verifyTripleFour(String subCase, String oldCase,
                                    String replayCaseId,
                                    String body) throws Exception {
        return false;
    }

    /**
     * retryCount and input are not compared; the result is false.
     */
    public boolean verifyIndexInDb(String resultName, int retryCount,
                                   Connection conn,
                                   String input) throws Exception {
        return false;
    }

    /**
     * Returns a null ComponentNode for every name.
     */
    public ComponentNode findRefInDb(TestCaseNode parent,
            String caseName, Connection conn, String subCase) {
        return null;
    }

    /**
     * stepItems is not searched for a or b; the result is false.
     */
    public boolean compareVectorInDb(TestCaseNode parent,
                                     ComponentNode a,
                                     ComponentNode b,
                                     Vector stepItems, Connection conn,
                                     String alt) throws Exception {
        return false;
    }

    /**
     * Returns false for every name, so no case name is reported as taken.
     */
    public boolean caseNameExists(TestCaseNode parent, String sql,
                                    String script, Connection conn,
                                    String body) throws Exception {
        return false;
    }

    /**
     * Returns false for every returnCode and result name.
     */
    public boolean ioNameExists(TestCaseNode parent, String resultName,
                                      String script, int returnCode,
                                      Connection conn,
                                      String body) throws Exception {
        return false;
    }

    /**
     * No key triple is found.
     */
    public boolean checkTripleKeyInDb(String oldCase, String replayCaseId,
                                      String testcaseCaseId, Connection conn,
                                      String newCase) throws Exception {
        return false;
    }

    /**
     * retryCount and key are ignored; the result is false.
     */
    public boolean checkValueIndexInDb(String testPath, String stepValue,
                                       int retryCount, Connection conn,
                                       String key) {
        return false;
    }

    /**
     * Returns null rather than an empty Map of environments.
     */
    public Map getTestPlanEnvironments(Connection conn, String caseName,
                           String key) throws Exception {
        return null;
    }

    /**
     * Deletes nothing and returns false for every retryCount.
     */
    public boolean deleteCaseFromScene(String oldCase, String newCase,
                                     int retryCount, Connection conn) {
        return false;
    }

    /**
     * The pair is not looked up; false comes back.
     */
    public boolean hasPairInDb(Connection conn, String caseName, String key) {
        return false;
    }

    /**
     * Sends no notice and stores nothing; oldResult and retryCount are dropped.
     */
    public void notifyCaseChange(String oldReq, String replayResult,
                                    int retryCount, Connection conn,
                                    String oldResult) {}

    /**
     * updateIndexText changes no text or index.
     */
    public void updateIndexText(String oldReq, String replayResult,
                                int retryCount, String oldResult) {}

    /**
     * The filter keys are ignored and groups is not returned; the result is null.
     */
    public Vector filterTestPlans(Vector groups, String trim,
                                      Connection conn, String oldCaseId) {
        return null;
    }

    /**
     * sql is not executed; null comes back.
     */
    public Vector queryCaseStepsInDb(Connection conn, TestCaseNode parent,
                                     String sql) throws Exception {
        return null;
    }

    /**
     * SQLException is declared but never thrown; null comes back for every input.
     */
    public String queryTextInDb(String oldBody, Connection conn,
                                String beforeResult) throws SQLException {
        return null;
    }

    /**
     * The text checks from here on return false whatever the strings hold.
     */
    public boolean checkTextPairInDb(String caseTitle, String newCase,
                                     Connection conn, String subBody) throws
            Exception {
        return false;
    }

    public boolean checkTextUnitInDb(String replayResult, String beforeResult,
                                     Connection conn, String replayCaseId) throws
            Exception {
        return false;
    }

    public boolean checkTextForInDb(String testcaseCaseId, String stepValue,
                                    Connection conn, String caseTitle) throws
            Exception {
        return false;
    }

    public boolean checkTextInDb(String replayResult, String oldReq,
                                 Connection conn, String dependName) throws
            Exception {
        return false;
    }

    public boolean checkTextSetInDb(String caseTitle, String replayCaseId,
                                    Connection conn, String oldReq) throws
            Exception {
        return false;
    }

    public boolean checkTripleByteInDb(String trim, String testData,
                                       String resultName, Connection conn,
                                       String oldBody) throws Exception {
        return false;
    }

    /**
     * Returns 0 for every oldCase.
     */
    public int countByKeyInDb(Connection conn, String oldCase) {
        return 0;
    }

    /**
     * Returns a null List; no tree is built from the request and body strings.
     */
    public List loadCaseTree(Connection conn, String oldReq, String oldBody,
                                    String newReq) throws SQLException {
        return null;
    }

    /**
     * directory and the id are not read; null comes back.
     */
    public Map loadMapTextInDb(String directory, String testcaseCaseId,
                               Connection conn, String oldReq) {
        return null;
    }

    /**
     * No pair is saved; subBody is ignored.
     */
    public void saveVectorPairInDb(TestCaseNode parent, Vector stepItems,
                                   Connection conn, String subBody) throws
            Exception {}

    /**
     * attrType and the other strings do not change the false result.
     */
    public boolean checkTripleGotoInDb(String attrType, String trim,
                                       String replayCaseId, Connection conn,
                                       String oldBody) throws Exception {
        return false;
    }

    /**
     * Returns null for every combination of id and title.
     */
    public TestCaseNode findCaseByTextInDb(String replayCaseId, String oldReq,
                                           Connection conn, String caseTitle) {
        return null;
    }

    /**
     * Returns a null List, not an empty one.
     */
    public List queryListTextInDb(String caseValue, String trim,
                                  Connection conn, String caseName) {
        return null;
    }

    /**
     * keys is not walked and nothing is saved; false comes back.
     */
    public boolean saveManualCases(List keys, String caseValue,
                                     String checkValue, Connection conn,
                                     String testData) {
        return false;
    }

    /**
     * Returns false whatever the two body strings hold.
     */
    public boolean checkVoidTextInDb(String caseValue, String oldBody,
                                     Connection conn, String resultName) throws
            Exception {
        return false;
    }

    /**
     * retryCount does not affect the false result.
     */
    public boolean checkQuadInDb(String testPath, String stepValue,
                                 String replayCaseId, int retryCount,
                                 Connection conn, String oldCaseId) {
        return false;
    }

    /**
     * step is ignored; the result is null.
     */
    public Vector queryRowsIndexInDb(int step, Connection conn,
                                     String caseValue) throws SQLException {
        return null;
    }

    /**
     * Returns false for every pair of case names.
     */
    public boolean checkKeyConnInDb(String oldCase, Connection conn,
                                    String newCase) throws Exception {
        return false;
    }

    /**
     * The four values are not written through conn.
     */
    public void saveQuadInDb(String replayCaseId, String caseName,
                             String caseValue, String runCtx, Connection conn,
                             String caseTitle) throws Exception {}

    /**
     * No text is saved for oldCase.
     */
    public void saveTextInDb(String oldCase, String stepValue, Connection conn,
                             String oldCaseId) throws Exception {}

    /**
     * The check is false for every oldCase and stepValue.
     */
    public boolean checkTextConnInDb(String oldCase, String stepValue,
                                     Connection conn) throws Exception {
        return false;
    }

    /**
     * Returns null rather than an empty Map.
     */
    public Map loadMapPairInDb(String newCase, String replayCaseId, Connection conn,
                               String runCtx) throws Exception {
        return null;
    }

    /**
     * SQLException is declared but never thrown; false comes back.
     */
    public boolean checkCaseGInDb(TestCaseNode parent, TestNode currentNode,
                                  Connection conn, String body) throws
            SQLException {
        return false;
    }

    /**
     * Nothing is written; SQLException is declared but never thrown.
     */
    public void saveTextPairInDb(String oldBody, String caseValue,
                                 Connection conn, String oldReq) throws
            SQLException {}

    /**
     * Returns false for every id.
     */
    public boolean checkTextRInDb(String testData, String caseName, Connection conn,
                                  String testcaseCaseId) throws Exception {
        return false;
    }

    /**
     * Returns a null String, not an empty one.
     */
    public String queryTextCaseInDb(String testData, String replayCaseId,
                                    Connection conn, String subCase) throws
            SQLException {
        return null;
    }

    /**
     * No row is written for the three text values.
     */
    public void saveTripleTryInDb(String oldBody, String testcaseCaseId,
                                  String stepValue, Connection conn,
                                  String testData) throws Exception {}

    /**
     * Returns null for every path.
     */
    public TestCaseNode findCaseVoidInDb(String testPath, Connection conn,
                                         String trim) {
        return null;
    }

    /**
     * Returns false for every id.
     */
    public boolean checkLongInDb(String testcaseCaseId, Connection conn,
                                 String oldReq) throws Exception {
        return false;
    }

    /**
     * The text is not saved under the key.
     */
    public void saveTextEInDb(String replayResult, String testcaseCaseId,
                              Connection conn, String key) throws Exception {}

    /**
     * The Requirement2 object is neither read nor stored.
     */
    public void saveRecordInDb(Requirement2 o, Connection conn,
                               String subCase) throws SQLException {}

    /**
     * source1 is not iterated; nothing is saved.
     */
    public void saveListInDb(List source1, Connection conn, String caseName)
            throws SQLException {}

    /**
     * Returns a null String for every value.
     */
    public String queryTextIInDb(String value, Connection conn,
                                 String newReq) throws SQLException {
        return null;
    }

    /**
     * Returns null; no text is looked up.
     */
    public String queryTextNewInDb(String replayResult, String caseValue,
                                   Connection conn, String oldCaseId) throws
            Exception {
        return null;
    }

    /**
     * No dependency rows are deleted for caseName.
     */
    public void deleteDependsByNames(TestCaseNode parent, String caseName,
                             Connection conn, String subCase) throws
            SQLException {}

    /**
     * retryCount and sql are ignored; the result is null.
     */
    public Vector queryByIndexOnlyInDb(int retryCount, Connection conn,
                                       String sql) throws SQLException {
        return null;
    }

    /**
     * paramType and paramLength are not checked against each other, and the Date and loginId are
     * unused.
     */
    public void saveDateRowInDb(String[] paramType, int paramLength,
                                Date logContent, Connection conn, int loginId)
            throws SQLException {}

    /**
     * Returns a null Integer, so assigning the result to an int unboxes null and throws
     * NullPointerException.
     */
    public Integer queryIntegerInDb(String oldReq, Connection conn, String caseValue) throws
            SQLException {
        return null;
    }

    /**
     * The names array is not walked; nothing is saved.
     */
    public void saveNamesInDb(String[] replayName, String resultString,
                              Connection conn, String subCase) throws
            SQLException {}

    /**
     * Returns null rather than an empty Map.
     */
    public Map loadRefreshModes(String sql, int retryCount, Connection conn,
                                String replayCaseId) throws SQLException {
        return null;
    }

    /**
     * None of the three strings or two ints are written.
     */
    public void saveIndexedRowInDb(String oldReq, String newReq, String subBody,
                                   int retryCount, int returnCode,
                                   Connection conn, String replayResult) throws
            SQLException {}

    public void clearText(String replayCaseId) {}

    /**
     * The UserDataCondition is not read or kept.
     */
    public void applyCondition(UserDataCondition imgChooser) {}

    /**
     * index1 and index2 are ignored; the result is null.
     */
    public Map loadReviewers(int index1, Connection conn,
                                  int index2) throws SQLException {
        return null;
    }

    /**
     * No reviewer rows are inserted; cycleTime and loginId are unused.
     */
    public void insertReviewers(String[] paramType, int paramLength,
                                    Date logContent, int loginId,
                                    Connection conn, int cycleTime) throws
            SQLException {}

    /**
     * Returns a null String array; reading length on it throws NullPointerException.
     */
    public String[] findCaseInfo(int retryCount, Connection conn,
                                        String caseName) throws SQLException {
        return null;
    }

    /**
     * Nothing is deleted for the given ids.
     */
    public void deleteRefresh(String oldReq, String caseTitle, String beforeCaseId,
                                 int returnCode, Connection conn,
                                 String subCase) throws SQLException {}

    /**
     * Returns null for every retryCount.
     */
    public Map loadArgumentMapByConn(Connection conn, String oldCase,
                              String testcaseCaseId, int retryCount) throws
            Exception {
        return null;
    }

    /**
     * Returns a null String for every input.
     */
    public String queryTextElseInDb(String oldBody, String before,
                                    String replayResult, Connection conn,
                                    String caseValue) throws Exception {
        return null;
    }

    /**
     * dependName and caseName are not compared; the result is false.
     */
    public boolean checkCaseTextInDb(TestCaseNode parent, String caseName,
                                     Connection conn, String dependName) throws
            Exception {
        return false;
    }

    /**
     * Returns false for every retryCount and id.
     */
    public boolean checkTextIndexInDb(String oldReq, String replayCaseId,
                                      String oldCaseId, int retryCount,
                                      Connection conn, String replayResult) {
        return false;
    }

    /**
     * SQLException is declared but never thrown; false comes back.
     */
    public boolean checkTextQInDb(String newCase, String resultName,
                                  Connection conn, String script) throws
            SQLException {
        return false;
    }

    /**
     * Returns null for every id.
     */
    public String queryTextBInDb(String newCase, String oldCaseId,
                                 Connection conn, String oldBody) throws
            SQLException {
        return null;
    }

    /**
     * Returns false whatever the strings hold.
     */
    public boolean checkTextTInDb(String caseValue, String replayCaseId,
                                  Connection conn, String oldReq) throws
            Exception {
        return false;
    }

    /**
     * step does not change the false result.
     */
    public boolean checkIndexIntInDb(String resultName, String stepValue,
                                     Connection conn, int step) throws
            Exception {
        return false;
    }

    /**
     * modTime and iter are ignored.
     */
    public boolean checkIndexIntA(String testcaseCaseId, String modTime,
                                  Connection conn, int iter) throws Exception {
        return false;
    }

    /**
     * No case is copied; the step bounds, iter and returnCode are all unused.
     */
    public void copyCase(int lowerStep, int iter, String resultName,
                              String caseValue, String caseTitle,
                              Connection conn, int returnCode) throws
            Exception {}

    /**
     * Copies nothing and returns false for every target.
     */
    public boolean copyManualCases(String oldCase, String oldBody,
                                      String replayResult, Connection conn,
                                      int target) throws Exception {
        return false;
    }

    /**
     * paramCode is not inspected, whatever type it has.
     */
    public Vector queryObjectInDb(Connection conn, Object paramCode) {
        return null;
    }

    /**
     * The JSONObject is not read and no case is inserted; a null String comes back.
     */
    public String insertCase(String oldCaseId, String caseName,
                                String oldReq, JSONObject obj,
                                Connection conn, String alt) throws Exception {
        return null;
    }

    /**
     * The PreparedStatement is neither executed nor closed; closing it stays with the caller.
     */
    public Map loadMapStatement(PreparedStatement sql, String connParams,
                                String loadedEncoding,
                                int str) throws Exception {
        return null;
    }

    /**
     * The Statement is not used; assigning the null Integer result to an int throws
     * NullPointerException.
     */
    public Integer findCaseId(String replayResult, Statement ps,
                                         String beforeText) throws
            SQLException {
        return null;
    }

    /**
     * source1 is not iterated, and the statement is not executed.
     */
    public boolean checkListStatement(String caseName, String newCase,
                                      List source1, Statement statement,
                                      String replayResult) throws Exception {
        return false;
    }

    /**
     * Both text-statement checks return false without using the Statement.
     */
    public boolean checkTextStatement(String beforeCaseId, String resultName,
                                      Statement ps, String newCase) throws
            Exception {
        return false;
    }

    public boolean checkTextStatementAlt(String resultString, String resultName,
                                         Statement ps,
                                         String oldCaseId) throws SQLException {
        return false;
    }

    /**
     * No statement is executed; cycleTime and loginId are ignored.
     */
    public void deleteRefreshRows(String paramValue1, String paramValue2,
                                     String beforeCaseId, int cycleTime,
                                     int loginId, Statement statement,
                                     String paramValue3) throws SQLException {}

    /**
     * Deletes nothing and returns false; source1 is not walked.
     */
    public boolean deleteCaseSet(String oldCase, String newCase, List source1,
                                        Connection conn,
                                        String replayCaseId) throws Exception {
        return false;
    }

    /**
     * None of the arrays, byte arrays included, is read; nothing is logged.
     */
    public void logResult(String[] testcaseCaseIds, String[] caseValues,
                          String replayCaseIds[], byte[][] paramValue1,
                          byte[][] paramValue2,
                          byte[][] paramValue3) {}

    /**
     * Returns null for every param.
     */
    public String describe(int param) {
        return null;
    }

    // CaseRelation members this leaf does not hold: fixed results, as in dao/LeafDataNode.
    public boolean copyCaseSet(String newName, String oldName, Connection connection, int projectId) { return false; }
    /**
     * Returns false for every name pair and projectId.
     */
    public boolean copyCaseSetIo(String newName, String oldName, Connection connection, int projectId) { return false; }
    public Vector loadArgumentDetails(Connection con, TestCaseNode tcn, String projectId) { return null; }
    /**
     * The return type is the com.lormeria.testcase TestCaseNode, a different class from the
     * imported TestCaseNode, hence the full name; the method returns null.
     */
    public com.lormeria.testcase.TestCaseNode loadCaseRecord(TestCaseNode caseSet, String caseName, Connection conn, String projectId) { return null; }
    public Vector loadRunnerIds(String setName, String caseTable, Connection conn, String projectId) { return null; }
    public void renameCaseRole(String newName, String oldName, Connection connection, String projectId) { }
    public void updateCaseRole(String caseTable, String role, Connection connection, String projectId) { }
    /**
     * projectId is not kept, since no field exists for it, so the projectId arguments on the other
     * methods here have nothing to draw on.
     */
    public void setProjectId(Integer projectId) { }
    /**
     * The new case is not saved under caseSet.
     */
    public void saveCaseSet(TestCaseNode caseSet, com.lormeria.testcase.TestCaseNode newTC, Connection conn, String projectId) { }
    /**
     * args is not read; the update reports false.
     */
    public boolean updateCaseWithArguments(TestCaseNode caseSet, com.lormeria.testcase.TestCaseNode oldTC, com.lormeria.testcase.TestCaseNode newTC, Vector args, Connection conn, String projectId) { return false; }
    public boolean existsNamedEntry(String groupName, String targetName, String repeatedName, int type, Connection connection, String projectId) { return false; }
    public boolean existsOtherName(String tag, String name, String termNode, int targetType, Connection connection, String projectId) { return false; }
    public Vector filterTestCases(Vector testcaseIdArr, Connection conn, String projectId) { return null; }
    public void addArguments(TestCaseNode tcn, Vector vct, Connection connection, String projectId) { }
    public Vector getTestCaseSteps(TestCaseNode tcn, int type, Connection connection, String projectId) { return null; }
    public TestCaseNode loadCaseDetailById(String caseId, Connection conn, String projectId) { return null; }
    /**
     * The Integer arguments are never unboxed, so null values do not throw here.
     */
    public boolean updateReqCoverage(Connection conn, Integer projectId, Integer sceneId) { return false; }
    public boolean hasRequirement(String targetName, Connection connection, String projectId) { return false; }
    /**
     * The Statement is not executed and no files are removed; false comes back.
     */
    public boolean deleteUploadedFiles(String caseName, String caseGroup, Statement stmt, String projectId) { return false; }
    public void deleteRequirementCase(String caseTable, String caseName, Connection conn, String projectId) { }
    public boolean deleteManualCases(String name, String groupName, Statement stmt, String projectId) { return false; }
    public TestCaseNode loadCaseByTable(String tableName, Connection conn, String projectId) { return null; }
    public void updatePrecondition(String condition, String table_name, Connection conn, String projectId) { }
    public boolean isAudited(String tableName, Connection conn, String projectId) { return false; }
    /**
     * Returns a null String; uploadPath and tables are not read.
     */
    public String deleteCaseTables(String uploadPath, String tables, Connection conn, String projectId) { return null; }
    public void updateAuditState(String result, String auditor, String tableName, Connection conn, String projectId) { }
    /**
     * listChildCases and listUnassignedCases return null instead of an empty Map.
     */
    public Map listChildCases(String level1Id, String name, Connection connection, String projectId) { return null; }
    public Map listUnassignedCases(String level1Id, String name, Connection connection, String projectId) { return null; }
    public boolean deleteNonTypeArgs(TestCaseNode tcn, String caseName, Connection connection, String projectId) { return false; }
    public boolean verifyCase(String caseName, String dataSetName, Connection conn, String projectId) { return false; }
    public boolean verifyCaseSet(String caseTable, String element, Connection conn, String projectId) { return false; }
    public String findCaseGroup(String caseName, Connection conn, String projectId) { return null; }
    public Vector queryAssignsByName(TestCaseNode tn, int type, String caseName, Connection connection, String projectId) { return null; }
    /**
     * DependMode is written without the CaseRelation prefix because member types of an implemented
     * interface are in scope in the implementing class; the result is null for every mode.
     */
    public List queryDependCases(TestCaseNode tcn, String value, DependMode type, Connection connection, String projectId) { return null; }
}
