/*
 * Represents a test-tree leaf: a TestNode that reports no children to Swing tree code and ignores
 * every request to add, insert or remove one, so the node can never grow a subtree. Construction
 * forwards the case, id, name, description and user data to TestNode, and removeFromParent hands
 * the node to its parent's remove. Beyond the tree methods, the query and update methods return
 * fixed defaults without reading their arguments: each query yields null, false or 0 (isCompleted
 * yields true) and each void method does nothing. None of them uses a Connection, Session,
 * Statement or PreparedStatement passed in, so opening, committing and closing stay with the
 * caller.
 */
package com.ralrivo.tc.dao;

import com.ixvavex.manualtest.util.UserDataCondition;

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

import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.testcase.TestNode;
import com.lormeria.data.DataItem;
import com.lormeria.requirement.Requirement2;

/**
 * Extends TestNode for the fields handed over at construction and overrides the Swing child
 * operations so that the node always looks childless.
 */
public class LeafDataNode extends TestNode implements CaseRelation
{
	/**
	 * Builds a leaf bound to case1; the id, name, description and user-data strings go to TestNode
	 * unchanged, with no null or empty check here.
	 */
	public LeafDataNode(TestCaseNode case1, String nodeId1, String nodeName1, String description1, String userData1)
	{
		// The fourth TestNode argument is fixed at 0, so every leaf built by this constructor
		// carries the same value there whatever the caller wants.
		super(case1, nodeId1, nodeName1, 0, description1,
				userData1);
	}
	/**
	 * Leaves all state to TestNode's own no-argument constructor; no case, id or name is set here.
	 */
	public LeafDataNode()
	{
		super();
	}
	/**
	 * Ignores node entirely and returns normally, so a caller gets no signal that nothing was
	 * added to the tree.
	 */
	public void addChildNode(TestNode node) {
		}

	/**
	 * Fixed true, together with getChildCount 0 and getAllowsChildren false, so a tree model that
	 * consults any of these treats the node as a leaf.
	 */
	public boolean isLeaf() {
		return true;
	}
	/**
	 * Always 0, which keeps the index-based methods consistent: there is no valid childIndex, so
	 * getChildAt, insert and remove(int) have nothing to act on.
	 */
	public int getChildCount() {
		return 0;
	}


	/**
	 * False tells tree models that check allowsChildren rather than isLeaf that this node cannot
	 * gain children, matching the ignored insert.
	 */
	public boolean getAllowsChildren() {
		return false;
	}

	/**
	 * Returns null, not an empty Enumeration, so any caller that loops over children() must test
	 * for null first or it throws NullPointerException.
	 */
	public Enumeration children() {
		return null;
	}

	/**
	 * Answers 0 for every argument, including null and nodes that are not children; since the node
	 * has no children, 0 names no real child and must not be passed to getChildAt.
	 */
	public int getIndex(TreeNode aChild) {
		return 0;
	}

	/**
	 * Returns null for every index, e.g. -1 or 5, without raising ArrayIndexOutOfBoundsException,
	 * so a range error shows up later as a null.
	 */
	public TreeNode getChildAt(int childIndex) {
		return null;
	}


	/**
	 * Discards newChild and childIndex; the child's own parent link is not touched here, so the
	 * child stays where it was.
	 */
	public void insert(MutableTreeNode newChild, int childIndex) {
	}

	/**
	 * Does nothing for any childIndex, which keeps getChildCount at 0.
	 */
	public void remove(int childIndex) {
	}

	/**
	 * Ignores aChild; a node that never holds children has nothing to detach.
	 */
	public void remove(MutableTreeNode aChild) {
	}

	/**
	 * Ignores the new value, so any user object set by a tree editor or model after construction
	 * is lost and the one held by TestNode remains.
	 */
	public void setUserObject(Object userObject) {
	}

	 /**
	  * Detaches this node by delegating to the parent's remove; what that changes on either side
	  * is decided by the parent's implementation.
	  */
	 public void removeFromParent()
	 {
		 // There is no null check on getParent(): if it returns null, this dereference throws
		 // NullPointerException, so call this only on an attached node.
		 this.getParent().remove(this);
	 }

	/**
	 * Applies nothing to caseNode or requirement; both are left as passed and no exception is
	 * thrown despite the throws clause.
	 */
	public void applyDefinition(TestCaseNode caseNode,
			Requirement2 requirement) throws Exception {

	}

	/**
	 * Reports false for every expression, null and empty included, so any check run against a leaf
	 * fails.
	 */
	public boolean checkValue(String expr) throws Exception {
		return false;
	}

	/**
	 * Writes nothing: table, expr and func are not used, so no row is created while the call still
	 * returns normally.
	 */
	public void writeRecord(String table, String expr, String func)
			throws Exception
	{
		
	}

	/**
	 * Nothing is deleted for any type, null included.
	 */
	public void deleteByKey(String type) {
		
	}

	/**
	 * Always null, so callers searching for a case through a leaf must treat null as not found.
	 */
	public TestCaseNode findCase(String id, String start, TestCaseNode caseNode) {
		return null;
	}

	/**
	 * Null rather than an empty Map; calling get on the result throws NullPointerException.
	 */
	public Map loadAllParams() throws Exception {
		return null;
	}

	/**
	 * Returns null instead of a filtered list or the original; input itself is not modified.
	 */
	public Vector filterVector(Vector input) {
		return null;
	}

	/**
	 * As with filterVector, input is neither sorted nor returned.
	 */
	public Vector sortVector(Vector input) {
		return null;
	}

	/**
	 * Null for every pass and name pair, so lookups through a leaf never find a match.
	 */
	public Vector queryByPair(String pass, String name) throws Exception {
		return null;
	}

	/**
	 * The count is fixed at 0, so code that sizes arrays or pages from it gets an empty range.
	 */
	public int countByName(String node) {
		return 0;
	}

	/**
	 * Null for any userId and page; no paging arithmetic is done.
	 */
	public Vector pageRange(int userId, int page) {
		return null;
	}

	/**
	 * Always false, even when nodes really sits under testCaseNode in the tree; membership is not
	 * computed.
	 */
	public boolean isChildOf(TestCaseNode testCaseNode,	TestNode nodes) {
		return false;
	}

	public void updateStatus(String value, String dmlExpr) throws Exception {
		
	}

	/**
	 * False for every pair of requirements, identical ones included, so step matching through a
	 * leaf always reports a mismatch.
	 */
	public boolean matchSteps(TestCaseNode testCaseNode, Requirement2 left, Requirement2 right) throws Exception {
		return false;
	}

	/**
	 * Records nothing; result and startType are ignored.
	 */
	public void recordStep(String result, int startType) {
		
	}


	/**
	 * Links nothing between the two nodes; neither tree is altered.
	 */
	public void linkNode(TestCaseNode rootCaseNode, TestNode caseNode) throws Exception {
		
	}

	/**
	 * testCaseNodes is neither read nor changed, so passing null does not throw here.
	 */
	public void attachAll(TestCaseNode f, Vector testCaseNodes) throws Exception {
		
	}

	

	/**
	 * Saves nothing; userId and the table and field names are not used to build any statement.
	 */
	public void saveStepResult(TestCaseNode testRun, int userId, String record, String table, String caseIdFieldName) throws Exception {
		
	}
	public void saveCaseRun(TestCaseNode testHomeVector, int j, String rcontol, String testCaseNode, String node,
			String casePath) throws Exception
	{
		
	}
	/**
	 * Null rather than an empty Vector; callers must null-check before calling size().
	 */
	public Vector listAllNames() throws Exception {
		return null;
	}
	/**
	 * Null, not a zero-length array, so reading length on the result throws NullPointerException.
	 */
	public String[] listColumnNames() {
		return null;
	}
	public Vector findByCaseName(TestCaseNode rootNode, String tblCom)
			throws Exception
	{
		return null;
	}
	/**
	 * The Connection is neither used nor closed; whoever opened it keeps ownership and must close
	 * it.
	 */
	public Vector loadArgumentDetails(Connection connection,TestCaseNode rootNode, String tblCom) throws Exception
	{
		return null;
	}
	/**
	 * The DependMode value is not consulted, so every mode gives the same null.
	 */
	public List collectItems(TestCaseNode node, String name,
			DependMode everything)
	{
		return null;
	}
	/**
	 * batchSize is not validated; 0 or a negative value gives the same null as any other.
	 */
	public Vector fetchBatch(TestCaseNode node, int batchSize)
	{
		return null;
	}
	public Vector fetchWithFilter(TestCaseNode filterKey, int pageIndex,
			String middle)
	{
		return null;
	}
	public Vector fetchByIndex(TestCaseNode node, int page)
	{
		return null;
	}
	public Vector fetchPage(TestCaseNode node, int page)
	{
		return null;
	}
	/**
	 * Answers false for every value, even null or an empty string, so a caller using it to skip
	 * blank input skips nothing.
	 */
	public boolean isBlankText(String value)
	{
		return false;
	}
	public boolean isFlagSet(String key)
	{
		return false;
	}
	public boolean existsInCase(TestCaseNode n, String nodeName)
	{
		return false;
	}
	public boolean containsNode(TestCaseNode root, TestNode dataNode)
	{
		return false;
	}
	/**
	 * False for every value, e.g. "42" as well as "abc", so branches guarded by this check are
	 * never taken.
	 */
	public boolean isNumeric(String value)
	{
		return false;
	}
	/**
	 * Index i is not bounds-checked; the result is false for any run, case and label.
	 */
	public boolean checkRunResult(TestCaseNode caseRun, int i, String caseNode,
			String testCaseFilterLabel) throws Exception
	{
		return false;
	}
	/**
	 * con is not queried, so this false says nothing about the rows in any table.
	 */
	public boolean existsRow(String key, String value, Connection con)
	{
		return false;
	}
	/**
	 * target is not attached to node under any name; the tree stays unchanged.
	 */
	public void bindNodeByName(TestCaseNode node, String nodeName,
			TestNode target) throws Exception
	{

	}
	public void bindVectorByName(TestCaseNode n, String nodeName,
			Vector nodes) throws Exception
	{

	}
	/**
	 * Reports no conflict for any inputs, so callers that stop on a conflict always go on.
	 */
	public boolean checkConflict(TestCaseNode caseTable, String pname,
			String challengerAI, String append) throws Exception
	{
		return false;
	}
	/**
	 * False for every type and desc pair, so uniqueness checks through this node never pass.
	 */
	public boolean isUnique(String type, String desc)
	{
		return false;
	}
	public boolean hasMatch(String n1, String n2) throws Exception
	{
		return false;
	}
	public boolean isEnabled(String nodeDesc, String node) throws Exception
	{
		return false;
	}
	public boolean isReady(String nodeDesc, String node, String fieldName)
			throws Exception
	{
		return false;
	}
	public boolean isValidRow(String nodeName, String fCaseTable, String startTags) throws Exception
	{
		return false;
	}
	/**
	 * Never reports a duplicate, whatever the three strings hold.
	 */
	public boolean isDuplicateCase(String pass, String name, String nodeName)
	{
		return false;
	}
	public boolean isStale(String expected, String actual,
			String nodeName) throws Exception
	{
		return false;
	}
	/**
	 * Null, not an empty ArrayList.
	 */
	public ArrayList listNames(String node, String expr)
	{
		return null;
	}
	/**
	 * collection is not inspected; false for any contents, even when it holds card and carte.
	 */
	public boolean containsAll(ArrayList collection, String card,
			String carte)
	{
		return false;
	}
	public boolean isOwnedBy(int caseUniId, String caseCom, String carte)
	{
		return false;
	}
	public List listPairs(String caseCom, String carte)
	{
		return null;
	}
	
	/**
	 * The Hibernate Session is not stored, flushed or closed; later calls on this node have no
	 * session to use.
	 */
	public void bindSession(Session session)
	{
		
	}
	/**
	 * Reads nothing from session; null for any node and name.
	 */
	public Vector loadFromSession(Session session, TestCaseNode node,
			String nodeName) throws Exception
	{
		return null;
	}
	/**
	 * Persists no steps; con runs no statement and sees no commit or rollback, so the caller keeps
	 * control of the transaction.
	 */
	public void persistSteps(TestCaseNode n, Requirement2 leafNode,
			Connection con) throws Exception
	{
		
	}
	/**
	 * con is not queried; false for any key.
	 */
	public boolean isPresent(String key, Connection con) throws Exception
	{
		return false;
	}
	/**
	 * Deletes no row; table, key and path2 are ignored.
	 */
	public void removeRow(String table, String key, String path2,
			Connection con) throws Exception
	{
		
	}
	public void touchRecord(String dir, Connection con)
	{
		
	}
	public TestCaseNode findCaseWithConn(String path, String retStr,
			TestCaseNode caseNode, Connection connection)
	{
		return null;
	}
	/**
	 * Null config map; callers reading settings from it must supply their own defaults.
	 */
	public Map loadConfig(Connection con) throws Exception
	{
		return null;
	}
	public Vector filterByConn(Vector input, Connection con)
	{
		return null;
	}
	public Vector sortByConn(Vector input, Connection con)
	{
		return null;
	}
	public Vector queryList(String key, String value, Connection con) throws Exception
	{
		return null;
	}
	/**
	 * Row count is fixed at 0 for any casePart.
	 */
	public int countRows(String casePart, Connection con)
	{
		return 0;
	}
	public ArrayList queryNames(String key, String index, Connection con) throws Exception
	{
		return null;
	}
	/**
	 * pageNum and pageSize are neither checked nor combined into an offset; the result is null.
	 */
	public Vector rangeQuery(int pageNum, int pageSize, Connection con)
	{
		return null;
	}
	public boolean isLinkedTo(TestCaseNode node,
			TestNode testCaseNode, Connection con) throws Exception
	{
		return false;
	}
	public boolean existsForOwner(int artifactId, String file,
			String fileId, Connection con)
	{
		return false;
	}
	public boolean containsWithConn(ArrayList collection, String key,
			String caseId, Connection con)
	{
		return false;
	}
	/**
	 * No rows are purged; con is left open and uncommitted as received.
	 */
	public void purgeRows(String key, String caseIdKey, Connection con) throws Exception
	{
		
	}
	public boolean matchStepsWithConn(TestCaseNode node, Requirement2 left, Requirement2 right, Connection connection) throws Exception
	{
		return false;
	}
	public void logRun(String result, int startType, Connection con)
	{
		
	}
	public void bindNodeWithConn(TestCaseNode testCaseNode,
			TestNode testCaseNode1, Connection con) throws Exception
	{
		
	}
	public void attachAllWithConn(TestCaseNode f, Vector testCaseNodes, Connection con) throws Exception
	{
		
	}
	public void saveStepWithConn(TestCaseNode testRun, int i, String record,
			String table, String caseIdFieldName, Connection con) throws Exception
	{
		
	}
	public void saveRunWithConn(TestCaseNode testHomeVector, int j,
			String rcontol, String testCaseNode, String node, String casePath,
			Connection con) throws Exception
	{
		
	}
	/**
	 * Null for any connection, even a closed or null one, since con is never touched.
	 */
	public Vector listAll(Connection con) throws Exception {
		return null;
	}
	public String[] listColumns(Connection con)
	{
		return null;
	}
	public Vector findByConn(TestCaseNode obj, String pCaseUid,
			Connection con) throws Exception
	{
		return null;
	}
	/**
	 * Same null as collectItems; the extra Connection changes nothing.
	 */
	public List collectWithConn(TestCaseNode node, String result,
			DependMode everything, Connection con) throws Exception
	{
		return null;
	}
	public Vector fetchBatchWithConn(TestCaseNode node, int batchSize,
			Connection con) throws Exception
	{
		return null;
	}
	public Vector fetchFiltered(TestCaseNode filterKey, int pageIndex,
			String middle, Connection con) throws Exception
	{
		return null;
	}
	public Vector fetchPageWithConn(TestCaseNode node, int page,
			Connection con) throws Exception
	{
		return null;
	}
	public Vector fetchByIndexWithConn(TestCaseNode node, int page,
			Connection con) throws Exception
	{
		return null;
	}
	public Vector queryPairs(String com, String con2, Connection con) throws Exception
	{
		return null;
	}
	public boolean isRecorded(String machName2, Connection con) throws Exception
	{
		return false;
	}
	/**
	 * Never reports a lock, so code that waits on one goes ahead at once.
	 */
	public boolean isLocked(String pCaseUid, Connection con) throws Exception
	{
		return false;
	}
	public boolean existsInCaseWithConn(TestCaseNode tc, String name,
			Connection con) throws Exception
	{
		return false;
	}
	public boolean containsNodeWithConn(TestCaseNode testCaseNode1,
			TestNode testCaseNode, Connection con) throws Exception
	{
		return false;
	}
	public boolean isArchived(String caseUid, Connection con) throws Exception
	{
		return false;
	}
	public boolean checkRunWithConn(TestCaseNode caseRun, int i,
			String caseNode, String testCaseFilterLabel, Connection con)
			throws Exception
	{
		return false;
	}
	public void bindNodeNamed(TestCaseNode testCaseNode, String fieldCorr,
			TestNode testCaseNode1, Connection con) throws Exception
	{
		
	}
	public void bindVectorNamed(TestCaseNode n, String fieldCorr,
			Vector list, Connection con) throws Exception
	{
		
	}
	/**
	 * Same fixed false as checkConflict; ts and con add nothing.
	 */
	public boolean checkConflictWithConn(TestCaseNode caseTable,
			String pname, String challengerAI, String ts, Connection con)
			throws Exception
	{
		return false;
	}
	public boolean isValidPair(String caseTable, String nodeName, Connection con) throws Exception
	{
		return false;
	}
	public boolean isValidEntry(String nodeName, String node, Connection con) throws Exception
	{
		return false;
	}
	public boolean isNewer(String nodeName, String vector, Connection con) throws Exception
	{
		return false;
	}
	public boolean checkKeys(String t0, String tca, String key, Connection con) throws Exception
	{
		return false;
	}
	public boolean hasAllKeys(String table, String t0, String key, Connection con) throws Exception
	{
		return false;
	}
	public boolean isEmptyRow(String nodeName, String fCaseTable, String startTags, Connection con) throws Exception
	{
		return false;
	}
	public boolean isConsistent(String expected, String actual,
			String nodeName, Connection con) throws Exception
	{
		return false;
	}
	/**
	 * Compares nothing: isSame("a", "a") is false just like isSame("a", "b").
	 */
	public boolean isSame(String startPoint, String nodeName)
	{
		return false;
	}
	/**
	 * Null for every name; there is no lookup or cache behind it.
	 */
	public TestCaseNode findCaseByName(String name)
	{
		return null;
	}
	public TestCaseNode loadCase(String name, Connection con)
	{
		return null;
	}
	public TestCaseNode loadCaseById(String caseName, Connection con)
	{
		return null;
	}
	/**
	 * Takes con first, unlike loadCase, but both return null and ignore the connection.
	 */
	public TestCaseNode loadCaseBy(Connection con, String name) throws Exception
	{
		return null;
	}
	public void bindStepWithConn(TestCaseNode n, Requirement2 leafNode,
			Connection con, String nodeName) throws Exception
	{

	}
	public void bindStep(TestCaseNode n, Requirement2 leafNode, String nodeName)
			throws Exception
	{
		
	}
	public boolean isKnown(String expected, Connection con,
			String nodeName) throws Exception
	{
		return false;
	}
	public boolean isAllowed(String nodeName, String node) throws Exception
	{
		return false;
	}
	/**
	 * sql is not executed; no row changes and nothing is thrown.
	 */
	public void updateRow(String sql, String input, String fecNom, Connection con, String key) throws Exception
	{
		
	}
	public void markRun(String result, String expr, String node,
			String currPath) throws Exception
	{
		
	}
	public void resetField(String caseTable, Connection con,
			String nodeName)
	{
		
	}
	public void clearPair(String userInfo, String user)
	{
		
	}
	/**
	 * child is neither filled nor returned; the result is null.
	 */
	public TestCaseNode loadCaseSetInto(String expected, String actual,
			TestCaseNode child, Connection con, String nodeName)
	{
		return null;
	}
	public TestCaseNode resolveCaseSimple(String input, String start,
			TestCaseNode node, String nodeName)
	{
		return null;
	}
	/**
	 * Null map for any nodeName and connection.
	 */
	public Map loadMap(Connection con, String nodeName) throws Exception
	{
		return null;
	}
	public Map loadMapByName(String name) throws Exception
	{
		return null;
	}
	public Vector filterNamed(Vector input, Connection con, String nodeName)
	{
		return null;
	}
	public Vector filterByName(Vector input, String nodeName)
	{
		return null;
	}
	public TestCaseNode loadCaseDetail(Connection con, String name,
			String caseUid) throws Exception
	{
		return null;
	}
	public Vector sortNamed(Vector input, Connection con, String nodeName)
	{
		return null;
	}
	public Vector sortByName(Vector input, String nodeName)
	{
		return null;
	}
	public TestCaseNode findCaseKeyed(String caseUid, Connection con,
			String nodeName)
	{
		return null;
	}
	public TestCaseNode findCaseIn(String expected, Connection con,
			String nodeName)
	{
		return null;
	}
	public Vector loadRunnerIds(String caseUid, String str, Connection con,
			String nodeName) throws Exception
	{
		return null;
	}
	public Vector listTriple(String arg1, String arg2, String arg3) throws Exception
	{
		return null;
	}
	/**
	 * 0 for any caseUid, so counts built on it stay at zero.
	 */
	public int countKeyed(String caseUid, Connection con, String nodeName)
	{
		return 0;
	}
	public int countPair(String pCaseUid, String machName2)
	{
		return 0;
	}
	public ArrayList collectKeyed(String machinePath, String pCaseUid,
			Connection con, String nodeName) throws Exception
	{
		return null;
	}
	public ArrayList collectTriple(String caseUid, String path, String e)
	{
		return null;
	}
	/**
	 * p and caseNode are ints here, not nodes; neither is used.
	 */
	public Vector listCasesByStatus(int p, int caseNode, Connection con,
			String nodeName)
	{
		return null;
	}
	public Vector rangeNamed(int caseNode, int j, String nodeName)
	{
		return null;
	}
	public boolean isLinkedKeyed(TestCaseNode node,
			TestNode testCaseNode, Connection con, String nodeName) throws Exception
	{
		return false;
	}
	public boolean isLinkedNamed(TestCaseNode node,
			TestNode testCaseNode, String nodeName)
	{
		return false;
	}
	public boolean existsKeyed(int artifactId, String file, String fileId,
			Connection con, String nodeName)
	{
		return false;
	}
	public boolean existsNamed(int artifactId, String file, String fileId,
			String nodeName)
	{
		return false;
	}
	public boolean containsKeyed(ArrayList collection, String key, String caseId,
			Connection con, String nodeName)
	{
		return false;
	}
	public boolean containsNamed(ArrayList collection, String key,
			String caseId, String nodeName)
	{
		return false;
	}
	public void renameCaseRole(String result, String expr, Connection con,
			String nodeName) throws Exception
	{
		
	}
	public void logNamed(String result, String rcontol, String nodeName) throws Exception
	{
		
	}
	/**
	 * Keyed and Named forms give the same false; the Keyed form only adds a Connection that goes
	 * unused.
	 */
	public boolean matchKeyed(TestCaseNode node, Requirement2 left, Requirement2 right, Connection connection, String nodeName) throws Exception
	{
		return false;
	}
	public boolean matchNamed(TestCaseNode node, Requirement2 left, Requirement2 right, String nodeName) throws Exception
	{
		return false;
	}
	public void recordRun(String result, int startType, Connection con,
			String nodeName)
	{
		
	}
	public void recordNamed(String result, int startType, String nodeName)
	{
		
	}
	public void bindKeyed(TestCaseNode node, TestNode testCaseNode,
			Connection con, String nodeName) throws Exception
	{
		
	}
	public void bindNamed(TestCaseNode node, TestNode testCaseNode, String nodeName) throws Exception
	{
		
	}
	public void attachKeyed(TestCaseNode f, Vector testCaseNodes, Connection con, String nodeName) throws Exception
	{
		
	}
	public void saveStepKeyed(TestCaseNode testRun, int i, String record,
			String table, String caseIdFieldName, Connection con, String nodeName)
			throws Exception
	{
		
	}
	/**
	 * Adds no row; all eight arguments are ignored.
	 */
	public void addIoRowWithValue(TestCaseNode testHomeVector, int j,
			String rcontol, String testCaseNode, String node, String casePath,
			Connection con, String nodeName) throws Exception
	{
		
	}
	public void attachNamed(TestCaseNode f, Vector testCaseNodes, String nodeName) throws Exception
	{
		
	}
	public void saveRunNamed(TestCaseNode testHomeVector, int j,
			String rcontol, String testCaseNode, String node, String casePath,
			String nodeName) throws Exception
	{
		
	}
	public Vector listByConn(Connection con, String frameName) throws Exception
	{
		return null;
	}
	public Vector listByName(String frameName) throws Exception
	{
		return null;
	}
	public String[] listColumnsFor(Connection con, String frameName)
	{
		return null;
	}
	public String[] listColumnsNamed(String frameName)
	{
		return null;
	}
	public Vector fetchKeyed(TestCaseNode obj, String pCaseUid,
			Connection con, String nodeName) throws Exception
	{
		return null;
	}
	public Vector loadArgumentsNotInRef(Connection con, TestCaseNode tc, String name,
			String nodeName) throws Exception
	{
		return null;
	}
	public Vector findNamed(TestCaseNode topNode, String nodeName,
			String nodeName2) throws Exception
	{
		return null;
	}
	/**
	 * The return type is com.lormeria.testcase.TestCaseNode, a different class from the imported
	 * TestCaseNode used elsewhere here, so the two are not interchangeable; the value returned is
	 * null.
	 */
	public com.lormeria.testcase.TestCaseNode loadCaseRecord(TestCaseNode caseSet, String caseName, Connection con, String nodeName)
	{
		return null;
	}
	/**
	 * newTC is the com.lormeria TestCaseNode type; nothing is saved into caseSet.
	 */
	public void saveCaseSet(TestCaseNode caseSet, com.lormeria.testcase.TestCaseNode newTC, Connection con, String nodeName)
	{
	}
	/**
	 * Neither oldTC nor newTC is changed and args is not read; false for all inputs.
	 */
	public boolean updateCaseWithArguments(TestCaseNode caseSet, com.lormeria.testcase.TestCaseNode oldTC, com.lormeria.testcase.TestCaseNode newTC, Vector args, Connection con, String nodeName)
	{
		return false;
	}
	public boolean existsNamedEntry(String groupName, String targetName, String repeatedName, int type, Connection con, String nodeName)
	{
		return false;
	}
	public boolean existsOtherName(String tag, String name, String termNode, int targetType, Connection con, String nodeName)
	{
		return false;
	}
	/**
	 * ids is not filtered, and null comes back rather than the input.
	 */
	public Vector filterTestCases(Vector ids, Connection con, String nodeName)
	{
		return null;
	}
	public void addArguments(TestCaseNode node, Vector args, Connection con, String nodeName)
	{
	}
	/**
	 * type is not interpreted; null for every value.
	 */
	public Vector getTestCaseSteps(TestCaseNode node, int type, Connection con, String nodeName)
	{
		return null;
	}
	public TestCaseNode loadCaseDetailById(String id, Connection con, String nodeName)
	{
		return null;
	}
	/**
	 * Deletes nothing and returns false for any sceneId.
	 */
	public boolean deleteCaseFromScene(String table, String nodeName, int sceneId, Connection con)
	{
		return false;
	}
	/**
	 * The Integer parameters are never unboxed, so null nodeId or sceneId does not throw here.
	 */
	public boolean updateReqCoverage(Connection con, Integer nodeId, Integer sceneId)
	{
		return false;
	}
	public boolean hasRequirement(String name, Connection con, String nodeName)
	{
		return false;
	}
	/**
	 * The Statement st is neither executed nor closed; the caller owns it.
	 */
	public boolean deleteUploadedFiles(String name, String group, Statement st, String nodeName)
	{
		return false;
	}
	public void deleteRequirementCase(String table, String name, Connection con, String nodeName)
	{
	}
	public boolean deleteManualCases(String name, String group, Statement st, String nodeName)
	{
		return false;
	}
	/**
	 * Copies nothing from oldId to id; con and page are unused.
	 */
	public void copyCase(int id, int oldId, String group, String name, String table, Connection con, int page)
	{
	}
	/**
	 * Null array rather than one holding case fields.
	 */
	public String[] findCaseInfo(int id, Connection con, String nodeName)
	{
		return null;
	}
	public TestCaseNode loadCaseByTable(String table, Connection con, String nodeName)
	{
		return null;
	}
	public void updatePrecondition(String condition, String table, Connection con, String nodeName)
	{
	}
	public boolean isAudited(String table, Connection con, String nodeName)
	{
		return false;
	}
	/**
	 * Returns null, not a status string; concatenating it into a message yields the text "null".
	 */
	public String deleteCaseTables(String path, String tables, Connection con, String nodeName)
	{
		return null;
	}
	/**
	 * Null list; no tree is loaded.
	 */
	public List loadCaseTree(Connection con, String name, String filter, String nodeName)
	{
		return null;
	}
	public void updateAuditState(String result, String auditor, String table, Connection con, String nodeName)
	{
	}
	/**
	 * Null map, so no child cases are listed for any id.
	 */
	public Map listChildCases(String id, String name, Connection con, String nodeName)
	{
		return null;
	}
	public Map listUnassignedCases(String id, String name, Connection con, String nodeName)
	{
		return null;
	}
	public boolean deleteNonTypeArgs(TestCaseNode node, String name, Connection con, String nodeName)
	{
		return false;
	}
	public boolean verifyCase(String name, String setName, Connection con, String nodeName)
	{
		return false;
	}
	public boolean verifyCaseSet(String table, String element, Connection con, String nodeName)
	{
		return false;
	}
	public void clearRequirementId(String name, Connection con, String nodeName)
	{
	}
	/**
	 * Null group name for every case.
	 */
	public String findCaseGroup(String name, Connection con, String nodeName)
	{
		return null;
	}
	public void deleteDependsByNames(TestCaseNode node, String names, Connection con, String nodeName)
	{
	}
	/**
	 * objType is not interpreted; no refresh rows are removed.
	 */
	public void deleteRefresh(String target, String dependName, String dependObj, int objType, Connection con, String nodeName)
	{
	}
	/**
	 * Same null as collectItems and collectNamed for every DependMode.
	 */
	public List queryDependCases(TestCaseNode node, String result,
			DependMode everything, Connection con, String nodeName)
	{
		return null;
	}
	public List collectNamed(TestCaseNode node, String result,
			DependMode everything, String nodeName)
	{
		return null;
	}
	public Vector fetchByIndexKeyed(TestCaseNode node, int page,
			Connection con, String nodeName) throws Exception
	{
		return null;
	}
	public Vector fetchByIndexNamed(TestCaseNode node, int page,
			String nodeName)
	{
		return null;
	}
	public Vector queryAssignsByName(TestCaseNode node, int pageSize,
			String field, Connection con, String nodeName)
	{
		return null;
	}
	public Vector fetchRangeNamed(TestCaseNode node, int pageSize,
			String field, String nodeName)
	{
		return null;
	}
	public Vector fetchPageKeyed(TestCaseNode node, int page,
			Connection con, String nodeName) throws Exception
	{
		return null;
	}
	public Vector fetchPageNamed(TestCaseNode node, int page, String nodeName) {
		return null;
	}
	public Vector fetchBatchKeyed(TestCaseNode node, int batchSize,
			Connection con, String nodeName) throws Exception
	{
		return null;
	}
	public Vector fetchBatchNamed(TestCaseNode node, int batchSize,
			String nodeName)
	{
		return null;
	}
	/**
	 * arg3 is a Connection despite its plain name, and it is not used.
	 */
	public Vector queryTriple(String arg1, String arg2, Connection arg3, String arg4) throws Exception {
		return null;
	}
	public List listTripleItems(String arg1, String arg2, String arg3)
	{
		return null;
	}
	public boolean isPresentKeyed(String key, Connection con, String nodeName) throws Exception
	{
		return false;
	}
	public boolean isPresentNamed(String expr, String nodeName)
	{
		return false;
	}
	public boolean isFresh(String name, Connection con, String nodeName) throws Exception
	{
		return false;
	}
	/**
	 * False for every pair of states, equal ones included.
	 */
	public boolean isClosed(String state, String nextState)
	{
		return false;
	}
	public boolean checkStepKeyed(TestCaseNode testRun, String parStepNu, Connection con, String nodeName) throws Exception
	{
		return false;
	}
	public boolean checkStepNamed(TestCaseNode testRun, String parStepNu, String nodeName)
	{
		return false;
	}
	public boolean isAttachedKeyed(TestCaseNode node,
			TestNode testCaseNode, Connection con, String nodeName) throws Exception
	{
		return false;
	}
	public boolean isAttachedNamed(TestCaseNode node,
			TestNode testCaseNode, String nodeName)
	{
		return false;
	}
	public boolean isActive(String name, Connection con, String nodeName) throws Exception
	{
		return false;
	}
	/**
	 * The times are not parsed; false for any strings, well formed or not.
	 */
	public boolean isHidden(String startTime, String endTime)
	{
		return false;
	}
	/**
	 * Returns false without running any delete, so no IO rows are removed.
	 */
	public boolean deleteIoRows(TestCaseNode caseRun, int i, String caseNode, String field2, Connection con, String nodeName) throws Exception
	{
		return false;
	}
	public boolean checkRunNamed(TestCaseNode caseRun, int i, String caseNode, String field2, String nodeName) throws Exception
	{
		return false;
	}
	public boolean isVisible(String nodeName, String fCaseTable, Connection con, String node) throws Exception
	{
		return false;
	}
	public boolean isReadable(String nodeDesc, String node, String fieldName)
	{
		return false;
	}
	public void bindNodeKeyed(TestCaseNode node, String fieldCorr,
			TestNode testCaseNode, Connection con, String nodeName)
			throws Exception
	{
		
	}
	public void attachTestCases(TestCaseNode n, String fieldCorr,
			Vector list, Connection con, String nodeName) throws Exception
	{
		
	}
	public void bindNodeWithTag(TestCaseNode node, String fieldCorr,
			TestNode testCaseNode, String nodeName) throws Exception
	{
		
	}
	public void bindVectorWithTag(TestCaseNode n, String fieldCorr,
			Vector list, String nodeName) throws Exception
	{
		
	}
	public boolean checkConflictKeyed(TestCaseNode caseTable,
			String pname, String challengerAI, String ts, Connection con,
			String nodeName) throws Exception
	{
		return false;
	}
	public boolean checkConflictNamed(TestCaseNode caseTable,
			String pname, String challengerAI, String ts, String nodeName)
			throws Exception
	{
		return false;
	}
	public boolean isEnabledKeyed(String nodeDesc, String node, Connection con, String nodeName) throws Exception
	{
		return false;
	}
	public boolean isEnabledNamed(String nodeDesc, String node, String nodeName)
	{
		return false;
	}
	public boolean isOwnedKeyed(String nodeName, String node, Connection con, String nodeName2) throws Exception {
		return false;
	}
	public boolean isOwnedNamed(String nodeName, String node, String nodeName2) throws Exception {
		return false;
	}
	public boolean isLockedKeyed(String expected, String actual,
			Connection con, String nodeName) throws Exception
	{
		return false;
	}
	public boolean isLockedNamed(String expected, String actual,
			String nodeName) throws Exception
	{
		return false;
	}
	public boolean isPendingKeyed(String nodeName, String node,
			String fieldName, Connection con, String nodeName2) throws Exception
	{
		return false;
	}
	public boolean isPendingNamed(String nodeName, String node,
			String fieldName, String nodeName2) throws Exception
	{
		return false;
	}
	public boolean isDoneKeyed(String nodeName, String node,
			String fieldName, Connection con, String nodeName2) throws Exception
	{
		return false;
	}
	public boolean isDoneNamed(String nodeName, String node, String fieldName,
			String nodeName2) throws Exception
	{
		return false;
	}
	public boolean isSkippedKeyed(String nodeName, String node,
			String fieldName, Connection con, String nodeName2) throws Exception
	{
		return false;
	}
	public boolean isSkippedNamed(String nodeName, String node,
			String fieldName, String nodeName2)
	{
		return false;
	}
	public boolean isFailedKeyed(String nodeName, String node,
			String fieldName, Connection con, String nodeName2) throws Exception
	{
		return false;
	}
	public boolean isFailedNamed(String nodeName, String node, String fieldName,
			String nodeName2) throws Exception
	{
		return false;
	}
	/**
	 * pi is not range-checked; false for all inputs.
	 */
	public boolean isQueued(String pName, int pi, Connection con,
			String nodeName) throws Exception
	{
		return false;
	}
	/**
	 * Null Requirement2 for every step number, so callers must handle a missing step.
	 */
	public Requirement2 findStep(TestCaseNode node, String parStepNu,
			Connection con, String nodeName)
	{
		return null;
	}
	public boolean matchStepsAll(TestCaseNode node, Requirement2 left, Requirement2 right, Vector testCaseNodes,
			Connection con, String nodeName) throws Exception
	{
		return false;
	}
	public boolean caseNameExists(TestCaseNode node, String parStepNu,
			String testNode, Connection con, String preFix) throws Exception
	{
		return false;
	}
	/**
	 * level is ignored, so any depth gives false.
	 */
	public boolean ioNameExists(TestCaseNode node, String parStepNu,
			String testNode, int level, Connection con, String preFix)
			throws Exception
	{
		return false;
	}
	public boolean checkKeysKeyed(String t0, String tca, String key, Connection con, String preFix) throws Exception
	{
		return false;
	}
	/**
	 * A chunkSize of 0 or less is not rejected; the result is false for any range.
	 */
	public boolean isMarked(String start, String end, int chunkSize,
			Connection con, String preFix)
	{
		return false;
	}
	/**
	 * Null map of environments; key and query are not used.
	 */
	public Map getTestPlanEnvironments(Connection con, String key, String query) throws Exception
	{
		return null;
	}
	public boolean existsAt(String pJob, String file, int pId, Connection con)
	{
		return false;
	}
	public boolean isStored(Connection con, String path, String machName)
	{
		return false;
	}
	/**
	 * eCon is not used and no statement runs.
	 */
	public void notifyCaseChange(String outSql, String eArt, int eId, Connection eCon, String preFix)
	{
		
	}
	public void logAtNamed(String outSql, String eArt, int eId, String preFix)
	{
		
	}
	public Vector filterTestPlans(Vector input, String formula, Connection con,
			String keyName)
	{
		return null;
	}
	public boolean isRunning(String check, String key, Connection con, String nodeName) throws Exception {
		return false;
	}
	/**
	 * Unlike isDoneKeyed, isFailedKeyed and the other status checks here, which give false, this
	 * gives true for every input, so a completion check through a leaf always succeeds.
	 */
	public boolean isCompleted(String nodeName, String node, String fieldName, Connection con, String nodeName2) throws Exception
	{
		return true;
	}
	/**
	 * 0 for any connection and argument.
	 */
	public int countByConn(Connection con, String arg1) {
		return 0;
	}
	public Map loadIndex(String config, String keyname, Connection con,
			String key)
	{
		return null;
	}
	public Vector findByConnCase(Connection con, TestCaseNode pCaseUid, String tblCom) throws Exception
	{
		return null;
	}
	public void attachByConn(TestCaseNode f, Vector testCaseNodes, Connection con, String table) throws Exception
	{
		
	}
	/**
	 * Declares SQLException but raises none; returns null.
	 */
	public List listByTriple(Connection con, String arg1, String arg2, String arg3) throws SQLException {
		return null;
	}
	/**
	 * Null value for every key, so callers must null-check before using the string.
	 */
	public String readValue(String key, Connection con, String prefix) throws SQLException {
		return null;
	}
	public String readChildName(String filePath, String sql, Connection con, String sqlCustom) throws SQLException {
		return null;
	}

	public boolean isFlaggedBy(String expected, String actual, Connection con, String nodeName) throws Exception
	{
		return false;
	}
	public boolean isOwnedOrNot(String nodeName, String node, Connection con, String nodeName2) throws Exception
	{
		return false;
	}
	public boolean listPrefixed(String nodeDesc, String node, Connection con, String nodeName) throws Exception
	{
		return false;
	}
	public boolean checkBound(String nodeDesc, String node, Connection con, String nodeName) throws Exception
	{
		return false;
	}
	public List listAllMatching(String nodeDesc, String node, Connection con, String nodeName)
	{
		return null;
	}
	public boolean checkTriple(String first, String second, String third, Connection con, String prefix) throws Exception
	{
		return false;
	}
	public TestCaseNode findCaseByPairKeyed(String first, String second, Connection con, String prefix)
	{
		return null;
	}
	public boolean isTagged2(String expected, String actual, Connection con, String nodeName) throws Exception
	{
		return false;
	}
	/**
	 * list is not written; false for every call, an empty list included.
	 */
	public boolean saveManualCases(List list, String key, String value, Connection con, String prefix)
	{
		return false;
	}
	public boolean checkTripleAt(String first, String second, String third, int index, Connection con, String prefix)
	{
		return false;
	}
	/**
	 * Null for any id.
	 */
	public Vector listById(int id, Connection con, String prefix) throws SQLException
	{
		return null;
	}
	public boolean isPresentIn(String key, Connection con, String prefix) throws Exception
	{
		return false;
	}
	public void writeFields(String first, String second, String third, String fourth, Connection con, String prefix) throws Exception
	{
		
	}
	public void updateCaseRole(String key, String value, Connection con, String prefix) throws Exception
	{
		
	}
	public boolean isPairStored(String key, String value, Connection con) throws Exception
	{
		return false;
	}
	public Map loadPairMap(String key, String value, Connection con, String prefix) throws Exception
	{
		return null;
	}
	public boolean hasNodeKeyed(TestCaseNode caseNode, TestNode node, Connection con, String prefix) throws SQLException
	{
		return false;
	}
	public void deletePair(String key, String value, Connection con, String prefix) throws SQLException
	{
		
	}
	public boolean matchesPair(String key, String value, Connection con, String prefix) throws Exception
	{
		return false;
	}
	public void writeTriple(String first, String second, String third, Connection con, String prefix) throws Exception
	{
		
	}
	public TestCaseNode findCaseOrNull2(String ptc, Connection con, String t)
	{
		return null;
	}
	public boolean hasEntry(String key, Connection con, String prefix) throws Exception
	{
		return false;
	}
	public void savePair(String key, String value, Connection con, String prefix) throws Exception
	{
		
	}
	/**
	 * item is not saved, and a null DataItem does not throw here.
	 */
	public void saveItem(DataItem item, Connection con, String prefix) throws SQLException
	{
		
	}
	public void saveList(List list, Connection con, String prefix) throws SQLException
	{
		
	}
	public String readText(String key, Connection con, String prefix) throws SQLException
	{
		return null;
	}
	public String readPairValue(String key, String value, Connection con, String prefix) throws Exception
	{
		return null;
	}
	public void updateCase(TestCaseNode caseNode, String value, Connection con, String prefix) throws SQLException
	{
		
	}
	public Vector listByIndex(int index, Connection con, String prefix) throws SQLException
	{
		return null;
	}
	/**
	 * Neither the values array nor the java.sql.Date is stored; a null array is accepted without
	 * error.
	 */
	public void saveDated(String[] values, int id, Date date, Connection con, int type) throws SQLException
	{
		
	}
	/**
	 * Null Integer, so unboxing the result to int throws NullPointerException.
	 */
	public Integer readNumber(String key, Connection con, String prefix) throws SQLException
	{
		return null;
	}
	public void saveValues(String[] values, String key, Connection con, String prefix) throws SQLException
	{
		
	}
	public Map loadRefreshModes(String key, int index, Connection con, String prefix) throws SQLException
	{
		return null;
	}
	public void saveRange(String first, String second, String third, int start, int end, Connection con, String prefix) throws SQLException
	{
		
	}
	/**
	 * value is ignored.
	 */
	public void acceptString(String value)
	{
		
	}
	/**
	 * condition is not applied to this node's user data.
	 */
	public void applyCondition(UserDataCondition condition)
	{
		
	}
	/**
	 * Null reviewer map for any id and type.
	 */
	public Map loadReviewers(int id, Connection con, int type) throws SQLException
	{
		return null;
	}
	/**
	 * Inserts no reviewers; index and date are unused.
	 */
	public void insertReviewers(String[] values, int id, Date date, int index, Connection con, int type) throws SQLException
	{
		
	}
	public String[] readValuesById(int id, Connection con, String prefix) throws SQLException
	{
		return null;
	}
	public void saveTripleAt(String first, String second, String third, int index, Connection con, String prefix) throws SQLException
	{
		
	}
	public Map loadArgumentMapByConn(Connection con, String key, String value, int type) throws Exception
	{
		return null;
	}
	public String readTriple(String first, String second, String third, Connection con, String prefix) throws Exception
	{
		return null;
	}
	public boolean checkCaseKeyed(TestCaseNode caseNode, String key, Connection con, String prefix) throws Exception
	{
		return false;
	}
	public boolean matchTripleAt(String first, String second, String third, int index, Connection con, String prefix)
	{
		return false;
	}
	public boolean isRetiredKeyed(String nodeName, String node, Connection con, String nodeName2) throws SQLException {
		return false;
	}
	public String readLabel(String configFile, String param, Connection con, String key) throws SQLException {
		return null;
	}
	public boolean isBound(String nodeName, String node, Connection con, String nodeName2) throws Exception {
		return false;
	}
	/**
	 * Copies nothing and reports false; page is not used.
	 */
	public boolean copyCaseSet(String nodeName, String node, Connection con, int page) throws Exception {
		return false;
	}
	public boolean copyCaseSetIo(String nodeName, String node, Connection con, int page) throws Exception {
		return false;
	}
	/**
	 * No grid cell is saved, and oldValue is not compared with the new values.
	 */
	public void saveGrid(int p, int caseNode, String steu, String oblig, String oldValue, Connection con, int reOblig) throws Exception {
		
	}
	/**
	 * testCaseId and caseId are not used; returns false.
	 */
	public boolean copyManualCases(String table, String caseIdFieldName, String caseId, Connection con, int testCaseId) throws Exception {
		return false;
	}
	/**
	 * gridType is a plain Object and is not inspected; the result is null.
	 */
	public Vector listForObject(Connection tempCon, Object gridType) {
		return null;
	}
	/**
	 * jsonObject is not read and no case row is inserted; the returned string is null.
	 */
	public String insertCase(String fileName, String sheet, String taskName, JSONObject jsonObject, Connection connection, String caseId)
			throws Exception {
		return null;
	}
	/**
	 * The PreparedStatement is neither executed nor closed.
	 */
	public Map loadStatement(PreparedStatement statement, String userType, String nodeType, int depType) throws Exception {
		return null;
	}
	/**
	 * Null Integer id; unboxing it to int throws NullPointerException.
	 */
	public Integer findCaseId(String caseName, Statement statement, String user) throws SQLException {
		return null;
	}
	public boolean checkListStatement(String statement, String nodeName, List list, Statement userDefineId, String nodeName2)
			throws Exception {
		return false;
	}
	public boolean checkStatement(String statement, String nodeName, Statement userDefineId, String nodeName2) throws Exception {
		return false;
	}
	public boolean isStatementValid(String statement, String nodeName, Statement userDefineId, String nodeName2) throws SQLException {
		return false;
	}
	/**
	 * No delete runs on station; the int userDefineId and caseId are unused.
	 */
	public void deleteRefreshRows(String user, String caseName, String periodName, int userDefineId, int caseId, Statement station, String caseName2)
			throws SQLException {
		
	}
	/**
	 * userDefineId is a List here, unlike the int in deleteRefreshRows; it is not read.
	 */
	public boolean deleteCaseSet(String user, String caseName, List userDefineId, Connection tc, String caseName2) throws Exception {
		return false;
	}
	/**
	 * None of the six arrays is read, so null arrays or rows of any length are accepted.
	 */
	public void logResult(String[] nick, String[] caseId, String[] testCaseId, byte[][] all, byte[][] residue, byte[][] temp) {
		
	}
	/**
	 * Null description for every key.
	 */
	public String describe(int key) {
		return null;
	}
	/**
	 * No project id is stored on this node; temp may be null without error.
	 */
	public void setProjectId(Integer temp) {
		
	}
	
}
