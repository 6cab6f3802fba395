/*
 * Reads and writes test cases and their related rows in the relational tables allcase,
 * allcase_set, allcase_set_io, allcase_set_dep, manualcase, tc_allcase_review and allupload_file.
 * Most public methods follow the same pattern: open a Hibernate session, take its JDBC connection,
 * either delegate to one of the DAO helpers held in fields or run SQL directly, commit when
 * writing, and release both connection and session. New primary keys come from the sequence
 * helper, either one at a time or as a reserved block whose first value is counted upward. Copying
 * a case subtree runs in fixed order: a first loadChildNodes pass counts the rows needed,
 * countRowsAt reserves that many keys, a second pass assigns them, and copyCaseSetRecords writes
 * the copies. Apart from the DAO fields, the one value shared across calls is the userName field
 * from the supertypes, written as the creating user.
 */
package com.ixvavex.testcenter.dao.impl;

import com.ralrivo.tc.dao.TestCaseDao2;
import com.ralrivo.tc.dao.TestCaseDao3;
import com.ralrivo.tc.dao.TestManageService;
import com.ralrivo.tc.dao.UserScopedDao;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.excel.CaseNode;
import com.ixvavex.testcenter.service.TableService;
import com.ixvavex.testcenter.service.TestCaseService2;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.ralrivo.tc.dao.CaseRelation;
import com.ralrivo.tc.dao.CaseRelation.DependMode;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.model.MenuNode;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.testcase.TestNode;
import com.lormeria.requirement.Requirement2;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javolution.util.FastList;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Implements TestCaseService2; openSession and userName are not declared here and come from the
 * supertypes. The class holds no per-call state, so each public method is self-contained apart
 * from the DAO helpers it delegates to.
 */
public class CaseDataAccess extends UserScopedDao implements
		TestCaseService2 {

	/**
	 * Main helper for case, set, argument and dependency SQL; nearly every delegating method
	 * passes it the connection it opened and the project id string.
	 */
	private final  CaseRelation caseSqlDao ;
	/**
	 * Key source: findRow(table, project) is used as the next single primary key for a table, and
	 * countRowsAt(table, count, project) is used where several consecutive keys are needed, the
	 * returned value serving as the first of them.
	 */
	private final TableNames sequenceDao = DaoFactoryImpl.getInstance().getTableNames();
	/**
	 * Used only by deleteTestCase, which asks it whether a module is bound to a role before
	 * deleting anything.
	 */
	private  TestManageService roleBindingDao;

	/**
	 * Record loader behind filterTestCaseVector and sortTestCaseVector.
	 */
	private  TestCaseDao2 ioDao;

	/**
	 * Works on a Hibernate session rather than a connection, so mapTestCase hands it the session
	 * before calling it.
	 */
	private  TestCaseDao3 dependDao;

	/**
	 * Obtained from the same factory call as roleBindingDao; used by getTestCaseVector to load
	 * runs by type id.
	 */
	private  TestManageService projectDao;
	/**
	 * Supplies column descriptors for a set and class; each descriptor is a String array whose
	 * element 0 becomes an argument name and element 1, when present, its second value.
	 */
	private TableService argumentReader;
	Logger logger = Logger.getLogger(CaseDataAccess.class);

	/**
	 * Every DAO is fetched once from the factory singleton at construction, so all methods of one
	 * instance share the same helper objects.
	 */
	public CaseDataAccess() {
		caseSqlDao = DaoFactoryImpl.getInstance().getCaseRelation();
		roleBindingDao = DaoFactoryImpl.getInstance().getTestManageService();
		ioDao = DaoFactoryImpl.getInstance().getTestCaseDao2();
		dependDao =  DaoFactoryImpl.getInstance().getTestCaseDao3();
		projectDao = DaoFactoryImpl.getInstance().getTestManageService();
		argumentReader =new ModuleLocator().getTableService();
	}

	public void prepare() {

	}

	/**
	 * 1. allcase 2. allcase_set
	 */
	public void saveTestCaseDetail(TestCaseNode groupNode, String caseName,
			String caseDesc, String caseClazz, String tcWlCase, String caseType, Vector caseLines,
			String caseSetName, String projectId) throws Exception {
		// Adds one case to a case set as one transaction: argument rows derived from the column
		// list are attached first, then the member row is saved, and the commit covers both
		// writes. The group node supplies the set identity and retry count; projectId is passed
		// through to both helper calls.
		Session session = openSession();
		Connection connection = null;
		try {
			connection = session.connection();
			com.lormeria.testcase.TestCaseNode node = new com.lormeria.testcase.TestCaseNode(caseName);

			Vector vector = new Vector();
			Vector columns = argumentReader.listColumnNames(caseSetName,
					caseClazz);
			if (columns != null && columns.size() > 0) {
				for (int i = 0; i < columns.size(); i++) {
					String[] columnArr = (String[]) columns.get(i);

					Argument argument = null;
					// A descriptor with two or more elements gives name and second value; a
					// one-element descriptor gets an empty string as its second value. All
					// arguments are built with type 4.
					if (columnArr.length > 1) {
						argument = new Argument(4, columnArr[0], columnArr[1]);
					}
					else if (columnArr.length == 1) {
						argument = new Argument(4, columnArr[0], "");
					}

					vector.add(argument);
				}
			}

			// The case fields travel in generic node properties: description holds caseDesc,
			// result holds the class, comment holds tcWlCase and summary holds caseType;
			// saveCaseSet reads them from there.
			node.setDescription(caseDesc);
			node.setResult(caseClazz);
			node.setComment(tcWlCase);
			node.setSummary(caseType);
			node.setType(2);
			node.setRetryCount(groupNode.getRetryCount());

			// Each string in caseLines becomes a bare TestCaseNode carrying only its name, and the
			// list becomes the node's items; with a null or empty vector the items are left
			// untouched.
			if (caseLines != null && caseLines.size() > 0) {
				List nodes = new ArrayList();
				for (Iterator iterator = caseLines.iterator(); iterator
						.hasNext();) {
					String tcWlCassDepend = (String) iterator.next();
					TestNode testNode = new TestCaseNode();
					testNode.setName(tcWlCassDepend);
					nodes.add(testNode);
				}
				node.setItems(nodes);
			}

			// Autocommit is turned off before the first write so that the commit below covers both
			// helper calls and a failure in saveCaseSet also undoes attachTestCases.
			connection.setAutoCommit(false);
			caseSqlDao.attachTestCases(groupNode, caseName, vector, connection, projectId);
			caseSqlDao.saveCaseSet(groupNode, node, connection, projectId);
			connection.commit();// 提交本次操作

		} catch (Exception e) {
			// On failure the work is rolled back and the original exception rethrown; if the
			// rollback itself fails, its SQLException is thrown instead of the original error.
			try {
				connection.rollback();
			} catch (SQLException e1) {
				throw e1;
			}
			throw e;
		}finally{
			closeResources(connection, session);
		}
	}

	/**
	 * Returns whatever hasRequirement reports for the name in the project; the method changes no
	 * rows itself.
	 */
	public boolean existsTestCase(String name, String projectId) throws Exception {
		Session session = openSession();
		Connection connection = null;
		boolean flag = false;
		try {
			connection = session.connection();
			flag = caseSqlDao.hasRequirement(name, connection, projectId);
			connection.commit();// 提交本次操作

		} catch (Exception e) {

			throw e;
		}finally{
			closeResources(connection, session);
		}
		return flag;
	}


	/**
	 * Creates a case-tree entry and returns its JSON. The key is taken from the allcase sequence
	 * before any session is opened, so a non-numeric projectId fails without opening one. The key
	 * is written as both "id" and "groupId", and insertCase adds the remaining fields to the same
	 * object. Example: if findRow returns 57, the result holds id 57 and groupId 57 plus the
	 * fields insertCase set.
	 */
	public JSONObject queryTestCaseJson(String parentKey, String name,
			String group, String projectId) throws Exception {
		Session session = null;
		Connection connection = null;
		JSONObject caseTree = new JSONObject();
		try {
			int groupId = sequenceDao.findRow("allcase",
					Integer.parseInt(projectId));
			session = openSession();
			caseTree.put("id", groupId);

			connection = session.connection();
			prepare();
			caseSqlDao.insertCase(parentKey, name, group, caseTree, connection, projectId);
			caseTree.put("groupId", groupId);
			connection.commit();

		} catch (Exception e) {
			throw e;
		}finally {
			closeResources(connection, session);
		}
		return caseTree;
	}

	/**
	 * Replaces the argument rows of a case in the set named by the group key: existing rows are
	 * deleted by name at iteration 0, then one allcase_set_io row per argument is inserted in one
	 * batch and committed.
	 */
	public void setTestCaseVector(TestCaseNode groupNode, Vector caseArguments, String caseName, String projectId)
			throws Exception {
		Session session = openSession();
		Connection connection = null;
		Argument argument = null;
		int gDepth = -1;
		try {
			connection = session.connection();

			// Only the name of the first argument is used for the delete, so rows for other
			// argument names remain unless they share that name or equal caseName.
			if (caseArguments != null && caseArguments.size() > 0) {
				argument = (Argument) caseArguments.get(0);
				caseSqlDao.deleteIoRows(groupNode, 0, argument.getName(), null, connection, projectId);
			}

			if (!CommonUtils.isBlankOrNull(caseName)) {
				caseSqlDao.deleteIoRows(groupNode, 0, caseName, null, connection, projectId);
			}

			PreparedStatement tstmt = connection.prepareStatement("select fk_scene_id from allcase where table_name = ? and project_id=?");
			tstmt.setString(1, groupNode.getKey());
			tstmt.setString(2, projectId);
			ResultSet trs = tstmt.executeQuery();
			if (trs.next()) {
				gDepth = trs.getInt(1);
			}

			// Set parameters
			String h_sql = "insert into allcase_set_io values (?,?,?,?,?,?,?,?)";
			// A null argument vector is treated as empty, so the batch executes with no rows and
			// only the deletes take effect.
			Iterator iterator = (caseArguments != null ? caseArguments : new Vector()).iterator();
			PreparedStatement pst1 = connection.prepareStatement(h_sql);

			while (iterator.hasNext()) {
				int index = 1;

				Argument argument1 = (Argument) iterator.next();
				pst1.setInt(index++, Integer.parseInt(projectId));
				pst1.setInt(index++, argument1.getType());
				pst1.setString(index++, argument1.getName());
				pst1.setString(index++, argument1.getAssign());
				// The value is converted with toString, so every argument must carry a non-null
				// value or the whole call rolls back.
				pst1.setString(index++, argument1.getValue().toString());
				pst1.setString(index++, argument1.getDescription());
				pst1.setInt(index++, 0);
				pst1.setString(index++, groupNode.getKey());

				logger.info(h_sql);

				pst1.addBatch();
			}
			pst1.executeBatch();
			connection.commit();// 提交本次操作

		} catch (Exception e) {
			connection.rollback();
			throw e;
		}finally{
			closeResources(connection, session);
		}
	}

	/**
	 * Creates a new case row at level 1 under parentKey and returns its generated table name. Two
	 * keys are drawn: the row's pk from the allcase sequence and a set number from set_allcase,
	 * turned into "Set" plus the number. Example: if set_allcase yields 12, the row's TABLE_NAME
	 * and the return value are both "Set12". Here name goes to GROUP_NAME and caseName to NAME;
	 * RQID is -1 and auditing_state '0'. The method is synchronized, so calls on one instance run
	 * one at a time.
	 */
	public synchronized String getTestCaseText(String parentKey, String name,
			String caseName, String projectId) throws Exception {
		Session session = null;
		Connection connection = null;
		PreparedStatement pst = null;
		try {
			int groupId = sequenceDao.findRow("allcase",
					Integer.parseInt(projectId));
			String setName = "Set"
					+ sequenceDao.findRow("set_allcase",
							Integer.parseInt(projectId));

			session = openSession();
			connection = session.connection();
			connection.setAutoCommit(false);

			StringBuffer sqlText = new StringBuffer();
			sqlText
					.append("insert into allcase (pk_id,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,auditing_state,created_user,created_Date,parent_id,level) values (?,?,?,?,?,?,NULL,NULL,'0',?,?,?,1)");

			logger.info("sql:" + sqlText.toString());
			pst = connection.prepareStatement(sqlText.toString());
			int index = 1;
			pst.setInt(index++, groupId);
			pst.setInt(index++, Integer.parseInt(projectId));
			pst.setInt(index++, -1);
			pst.setString(index++, name);
			pst.setString(index++, caseName);
			pst.setString(index++, setName);
			pst.setString(index++, userName);
			pst.setTimestamp(index++, CommonUtils.nowTimestamp());
			pst.setInt(index++, Integer.parseInt(parentKey));

			logger.info(sqlText.toString());
			pst.execute();

			connection.commit();// 提交本次操作

			return setName;

		} catch (Exception e) {
			throw e;
		}finally{
			if(pst != null){
 			    pst.close();
			}
			closeResources(connection, session);
		}
	}

	/**
	 * Loads a case set as a tree and decorates each child. A child whose WL type is -1 gets the
	 * reason label for code 2 as its detail. Any other child gets its dependency list as items
	 * and, when the refresh-mode map has an entry, the label for that entry's numeric value as
	 * detail. The map key is the iteration number followed directly by the child name; for
	 * iteration 3 and name "login" it is "3login".
	 */
	public TestCaseNode copyTestCase(String group, String parentNodeKey,
			TestCaseNode selectedNode, String projectId) throws Exception {
		Session session = openSession();
		Connection connection = session
				.connection();
		TestCaseNode tcNode = caseSqlDao.loadCaseSetInto(group,
				parentNodeKey, selectedNode, connection, projectId);
		// 加载各节点的用例类型
		Map loadTypeMap = caseSqlDao.loadRefreshModes(
				parentNodeKey, 4, connection, projectId);
		Enumeration childEnum = tcNode.children();
		while (childEnum.hasMoreElements()) {
			com.lormeria.testcase.TestCaseNode node = (com.lormeria.testcase.TestCaseNode) childEnum.nextElement();
			if (node.getWLType() == -1) {
				node.setDetail(node.getReasonLabel(2));
			} else {
				List dependIds = caseSqlDao.queryDependCases(
						tcNode, node.getName(),
						DependMode.DEPEND, connection, projectId);
				node.setItems(dependIds);
				if (loadTypeMap.get(String.valueOf(
						node.getIterationNumber()).concat(node.getName())) != null) {
					node.setDetail(node
							.getReasonLabel(Integer
									.parseInt(loadTypeMap
											.get(
													String
															.valueOf(
																	node
																			.getIterationNumber())
															.concat(
																	node
																			.getName()))
											.toString())));
				}
			}
		}

		this.closeResources(connection, session);
		return tcNode;
	}

	public List listTestCasesByName(String name) {
		return null;
	}

	/**
	 * Returns the arguments of a case set that loadArgumentsNotInRef selects for the given key.
	 */
	public Vector loadTestCaseVector(TestCaseNode groupNode, String key, String projectId)
			throws Exception {
		Session session = openSession();
		Connection connection = null;
		Vector vector = null;
		try {
			connection = session.connection();
			vector = caseSqlDao.loadArgumentsNotInRef(connection, groupNode, key, projectId);
		} catch (Exception e) {
			throw e;
		}finally{
			closeResources(connection, session);
		}
		return vector;
	}

	/**
	 * Returns the set's arguments grouped by child case in tree order. Each argument whose desc
	 * equals a child's name is moved from the loaded vector to the result; the index is stepped
	 * back after each removal so the next element is not skipped. Arguments that match no child
	 * are not returned. Example: children A then B and arguments B.x, A.y, C.z give A.y, B.x.
	 */
	public Vector listTestCaseVector(TestCaseNode groupNode, String projectId)
			throws Exception {
		Session session = openSession();
		Connection connection = null;
		Vector vector = null;
		Vector valVector = new Vector();
		try {
			connection = session.connection();
			vector = caseSqlDao.loadArgumentDetails(connection, groupNode, projectId);
			TestCaseNode node = caseSqlDao.loadCaseSetInto(groupNode.getName(), groupNode
					.getKey(), groupNode, connection, projectId);

			// keep only the arguments that belong to a child of the tree, in child order
			Enumeration caseEnumeration = node.children();
			while (caseEnumeration.hasMoreElements()) {
				TestNode cataNode = (TestNode) caseEnumeration.nextElement();
				for (int i = 0; i < vector.size(); i++) {
					Argument arg = (Argument) vector.get(i);
					if (cataNode.getName().equals(arg.getDesc())) {
						valVector.add(arg);
						vector.remove(i);
						i--;
					}
				}
			}
		} catch (Exception e) {
			throw e;
		}finally{
			closeResources(connection, session);
		}

		return valVector;
	}

	/**
	 * Returns the steps stored for the given iteration number of the case set.
	 */
	public Vector listTestCaseVectorByIndex(TestCaseNode groupNode,
			int iterationNumber, String projectId) throws Exception {
		Session session = openSession();
		Connection connection = null;
		Vector vector = null;
		try {
			connection = session.connection();
			vector = caseSqlDao
					.getTestCaseSteps(groupNode, iterationNumber, connection, projectId);
		} catch (Exception e) {
			throw e;
		}finally{
			closeResources(connection, session);
		}
		return vector;
	}

	/**
	 * Reports existsNamedEntry for the group, node and module names and node type; no rows change.
	 */
	public boolean checkTestCaseStatus(String groupName, String nodeName,
			String moduleName, int nodeType, String projectId) throws Exception {
		Session session = openSession();
		Connection connection = null;
		try {
			connection = session.connection();

			return caseSqlDao.existsNamedEntry(groupName, nodeName, moduleName, nodeType,
					connection, projectId);
		} catch (Exception e) {
			throw e;
		}finally{
			closeResources(connection, session);
		}
	}

	/**
	 * Performs no insert: it only returns existsOtherName, checking whether name is used under
	 * parentKey by an entry other than oldName of the given type.
	 */
	public boolean insertTestCase(String parentKey, String name, String oldName,
			int wlType, String projectId) throws Exception {
		Session session = openSession();
		Connection connection = null;
		try {
			connection = session.connection();
			return caseSqlDao.existsOtherName(parentKey, name, oldName, wlType,
					connection, projectId);
		} catch (Exception e) {
			throw e;
		}finally{
			closeResources(connection, session);
		}
	}

	/**
	 * Same check as insertTestCase with no old name to exclude and type 2.
	 */
	public boolean hasTestCase(String parentKey, String name, String projectId)
			throws Exception {
		Session session = openSession();
		Connection connection = null;
		try {
			connection = session.connection();
			return caseSqlDao.existsOtherName(parentKey, name, "", 2, connection, projectId);
		} catch (Exception e) {
			throw e;
		}finally{
			closeResources(connection, session);
		}
	}

	/**
	 * Reports ioNameExists for the node, parent key, name and type; read-only.
	 */
	public boolean confirmTestCase(TestCaseNode tNode, String parentKey,
			String name, int wlType, String projectId) throws Exception {
		boolean ret = false;
		Session session = openSession();
		Connection connection = null;
		try {
			connection = session
					.connection();
			ret = caseSqlDao.ioNameExists(tNode, parentKey, name, wlType,
					connection, projectId);
		} catch (Exception e) {
			throw e;
		}finally{
			closeResources(connection, session);
		}
		return ret;
	}

	/**
	 * Deletes a case set in one transaction; deleteCaseSet fills recordIdList with the ids it
	 * touched. After commit and after the connection is released, the ids, if any, are passed to
	 * saveAllByProject with the value 4, so that follow-up call runs outside this transaction.
	 */
	public boolean updateTestCase(String setName, String moudleName, String projectId)
			throws Exception {
		Session session = openSession();
		Connection connection = null;
		Statement st = null;
		List recordIdList = new ArrayList();
		try {
			connection = session.connection();
			connection.setAutoCommit(false);

			st = connection.createStatement();
			prepare();
			caseSqlDao.deleteCaseSet(setName, moudleName, recordIdList, connection, projectId);
			connection.commit();
		} catch (Exception e) {
			connection.rollback();
			throw e;
		}finally{
			st.close();
			closeResources(connection, session);
		}
		if (recordIdList.size() > 0)
			saveAllByProject(4, recordIdList, Integer
					.parseInt(projectId));
		return true;
	}

	/**
	 * Deletes a module's uploaded files, requirement links and manual cases. The role-binding
	 * check comes first, so a module that is still bound throws before any row is deleted.
	 */
	public boolean deleteTestCase(String setName, String moduleName, String projectId)
			throws Exception {
		Session session = openSession();
		Connection connection = null;
		Statement st = null;
		try {
			connection = session.connection();
			st = connection.createStatement();
			// 检查用例是否与角色绑定
			if (roleBindingDao.findCaseName(moduleName,
					connection, projectId) != null) {
				throw new Exception("用例已与角色绑定");
			}
			prepare();
			caseSqlDao.deleteUploadedFiles(setName, moduleName, st, projectId);
			caseSqlDao.deleteRequirementCase(null, moduleName, connection, projectId);
			caseSqlDao.deleteManualCases(moduleName, "", st, projectId);
			connection.commit();
		} catch (Exception e) {
			connection.rollback();
			throw e;
		}finally{
			st.close();
			closeResources(connection, session);
		}
		return true;
	}

	public List listTestCasesByGroup(int id, String projectId) {
		return null;
	}

	/**
	 * Inserts the given nodes as manual cases under the group's value used as set key; returns the
	 * helper's flag after commit.
	 */
	public boolean addTestCaseItems(TestCaseNode groupNode,
			List addedNode, String projectId) throws Exception {
		boolean flag = false;
		Session session = openSession();
		Connection connection = null;
		try {
			connection = session.connection();
			connection.setAutoCommit(false);

			// Insert new record.
			flag = caseSqlDao.saveManualCases(addedNode, groupNode
					.getValue(), null, connection, projectId);
			connection.commit();
		} catch (Exception e) {
			throw e;
		}finally{
			closeResources(connection, session);
		}
		return flag;
	}

	/**
	 * Updates an existing case in one transaction. It builds the argument list from the columns of
	 * the source node's script name, replaces the source node's items with one node per entry of
	 * actionVector when that vector is non-empty, and hands both to updateCaseWithArguments. A
	 * failure rolls back and rethrows.
	 */
	public boolean compareTestCase(TestCaseNode groupNode, com.lormeria.testcase.TestCaseNode tcRootNode,
			com.lormeria.testcase.TestCaseNode srcNode, String caseSetName, Vector actionVector, String projectId)
			throws Exception {
		Session session = openSession();
		Connection connection = null;
		boolean flag = false;
		try {
			connection = session.connection();
			connection.setAutoCommit(false);
			Vector inputList = new Vector();
			Vector columns = argumentReader.listColumnNames(caseSetName,
					srcNode.getScriptName());
			if (columns != null && columns.size() > 0) {
				for (int i = 0; i < columns.size(); i++) {
					String[] columnArr = (String[]) columns.get(i);
					// Unlike saveTestCaseDetail, every descriptor here adds an argument, reading
					// element 0 even when the array has only one entry.
					inputList.add(new Argument(4, columnArr[0], columnArr.length > 1 ? columnArr[1] : ""));
				}
			}

			if (actionVector != null && actionVector.size() > 0) {
				List nodes = new ArrayList();
				for (Iterator iterator = actionVector.iterator(); iterator
						.hasNext();) {
					String groupName = (String) iterator.next();
					TestNode testNode = new TestCaseNode();
					testNode.setName(groupName);
					nodes.add(testNode);
				}
				srcNode.setItems(nodes);
			}

			flag = caseSqlDao.updateCaseWithArguments(groupNode, tcRootNode,
					srcNode, inputList, connection, projectId);
			connection.commit();
		} catch (Exception e) {
			connection.rollback();
			throw e;
		}finally{
			closeResources(connection, session);
		}
		return flag;
	}

	/**
	 * Loads records for the column arguments; errors other than SQLException pass through
	 * unchanged.
	 */
	public Vector filterTestCaseVector(Vector columnArgs, String projectId)
			throws SQLException {
		Session session = openSession();
		Connection con=null;
		con=session.connection();
		Vector result=	ioDao.loadRecords(columnArgs, con, projectId);
		this.closeResources(con, session);
		return	result;

	}


	/**
	 * Like filterTestCaseVector, with an extra condition string passed to the loader.
	 */
	public Vector sortTestCaseVector(Vector columnVector,
			String condition, String projectId) throws SQLException {
		Vector result=null;
		Session session=openSession();
		Connection con=null;
		con=session.connection();
		result=ioDao.loadFiltered(columnVector, condition, con, projectId);
		this.closeResources(con, session);
		return result;
	}

	/**
	 * typeId must parse as an int, otherwise NumberFormatException is thrown before the DAO is
	 * called.
	 */
	public Vector getTestCaseVector(String typeId) throws SQLException {
		Vector rVector = null;
		Session session = openSession();
		Connection connection = null;
		connection = session.connection();
		rVector = projectDao.loadRunsByType(connection, Integer
				.valueOf(Integer.parseInt(typeId)));
		this.closeResources(connection, session);
		return rVector;
	}

	public Map mapTestCase(TestCaseNode tcRootNode, String projectId) throws Exception {
		Map nodeMap = null;
		Session session = openSession();
		Connection connection = session.connection();
		// The session must be set before mapOfTestCase, which receives no connection and reads
		// through the DAO's current session.
		dependDao.setSession(session);
		nodeMap = dependDao
				.mapOfTestCase(tcRootNode, Integer.parseInt(projectId));
		this.closeResources(connection, session);
		return nodeMap;
	}

	/**
	 * Removes case entries from a group. Dependencies for the whole caseName string are deleted
	 * once, then the string is split on "~" and refresh rows are deleted for each part. Example:
	 * "a~b" runs the loop twice, for "a" and for "b". All of it is one transaction.
	 */
	public boolean removeTestCaseItem(TestCaseNode groupNode, String caseName, String projectId)
			throws Exception {
		int wlType = 0;
		Session session = openSession();
		Connection connection = session.connection();
		Statement st = null;
		try {
			connection.setAutoCommit(false);

			st = connection.createStatement();
			caseSqlDao.deleteDependsByNames(groupNode, caseName, connection, projectId);
			String[] nodeNames = caseName.split("~");
			for (int i = 0; i < nodeNames.length; i++) {
				caseSqlDao.deleteRefreshRows("", groupNode.getKey(), "", 3, 9, st, projectId);
				caseSqlDao.deleteRefresh(groupNode.getKey(), nodeNames[i],
						"", 4, connection, projectId);
			}
			connection.commit();
			return true;
		} catch (Exception e) {
			try {
				st.close();
				connection.rollback();
			} catch (SQLException e2) {
			}
			throw e;
		}finally{
			closeResources(connection, session);
		}
	}

	/**
	 * Builds the child list of a tree node for display, with no checkbox flag on the entries.
	 */
	public List listTestCaseRows(String parentKey, String name,
			String projectId) throws Exception {
		Map nodeMap = null;
		List topNodeList = new ArrayList();
		Session session = null;
		Connection connection = null;

		try {
			session = openSession();
			connection = session.connection();
			prepare();

			nodeMap = caseSqlDao.listChildCases(parentKey, name, connection, projectId);

			return this
					.buildTreeNodes(nodeMap, topNodeList, projectId, 1);
		} catch (Exception e) {
			throw e;
		}finally{
			closeResources(connection, session);
		}
	}

	/**
	 * Same query as listTestCaseRows, but every entry gets "checked" false so the tree can show
	 * checkboxes.
	 */
	public List listTestCaseSteps(String parentKey, String name,
			String projectId) throws Exception {
		Map nodeMap = null;
		List topNodeList = new ArrayList();
		Session session = null;
		Connection connection = null;

		try {
			session = openSession();
			connection = session.connection();
			prepare();

			nodeMap = caseSqlDao.listChildCases(parentKey, name, connection, projectId);

			return this
					.buildTreeNodes(nodeMap, topNodeList, projectId, 2);
		} catch (Exception e) {
			throw e;
		}finally{
			closeResources(connection, session);
		}
	}
	/**
	 * Turns the helper's node map into tree-entry maps in the map's iteration order. A key whose
	 * first character is "0", or a node with a blank value, becomes a branch identified by the
	 * node's position with the folder icon. Any other entry becomes a leaf identified by the
	 * node's value with the leaf icon. Example: key "0ab" gives a branch; key "1ab" with value
	 * "Set5" gives leaf id "Set5". Type 2 adds "checked" false to both kinds.
	 */
	private List buildTreeNodes(Map nodeMap,List nodeList,String projectId,int type){
		if (nodeMap != null && nodeMap.size() > 0) {
			Set entries = nodeMap.entrySet();
			for (Iterator iterator = entries.iterator(); iterator.hasNext();) {
				Map.Entry entry = (Map.Entry) iterator.next();
				String key = entry.getKey().toString();
				// the first character of the key marks branch ("0") or leaf
				key = key.substring(0, 1);
				TestCaseNode tcNode = (TestCaseNode) entry
						.getValue();
				Map nodeItem = new HashMap();
				if (key.equals("0") || CommonUtils.isBlankOrNull(tcNode.getValue())) {
					nodeItem.put("text", tcNode.getName());
					nodeItem.put("id", tcNode.getPosition());
					nodeItem.put("icon", "/TestLab/testcenter/image/treetablestruct.gif");
					nodeItem.put("leaf", false);
					if (type==2) {
						nodeItem.put("checked", false);
					}
				} else {
					nodeItem.put("text", tcNode.getName());
					nodeItem.put("id",tcNode.getValue());
					nodeItem.put("leaf", true);
					nodeItem.put("icon", "/TestLab/testcenter/image/treetableleaf.gif");
					if (type==2) {
						nodeItem.put("checked", false);
					}
				}
				nodeList.add(nodeItem);
			}
		}
		return nodeList;
	}

	/**
	 * Returns the case detail for the key as loaded by the helper.
	 */
	public TestCaseNode getTestCaseByKey(String key, String projectId)
			throws Exception {
		TestCaseNode tcNode = new TestCaseNode();
		Session session = openSession();
		Connection con = null;
		try {
			con = session.connection();
			return caseSqlDao.loadCaseDetailById(key, con, projectId);
		} catch (Exception e) {
			throw e;
		}finally{
			closeResources(con, session);
		}
	}

	/**
	 * Returns the dependent or depending cases of a named case, as selected by dependMode.
	 */
	public List listTestCaseItems(TestCaseNode testCaseNode,
			String testCaseName, DependMode dependMode, String projectId)
			throws Exception {
		Session session = openSession();
		Connection connection = null;
		List dependList = new ArrayList();
		try {
			connection = session.connection();
			dependList = caseSqlDao.queryDependCases(testCaseNode,
					testCaseName, dependMode, connection, projectId);
		} catch (Exception e) {
			throw e;
		}finally{
			closeResources(connection, session);
		}
		return dependList;
	}

	/**
	 * Builds group tree entries from the environments map, in one of three modes. A non-empty
	 * nodeName gives every group as a branch with its cases nested under "children". An empty
	 * nodeName with a group name other than "*" returns, at the first matching group, only that
	 * group's cases as flat leaves. An empty nodeName with "*" gives every group as a childless
	 * branch.
	 */
	private List buildGroupTree(String groupName, String nodeName,
			Connection connection, String projectId) throws Exception {
		List groupList = new ArrayList();
		Map nodeMap = caseSqlDao.getTestPlanEnvironments(connection,
				nodeName, projectId);
		Iterator setIterator = nodeMap.entrySet().iterator();
		while (setIterator.hasNext()) {
			Map.Entry entry = (Map.Entry) setIterator.next();
			MenuNode setNode = (MenuNode) entry.getKey();
			if (!"".equals(nodeName)) {
				Map nodeItem = new HashMap();
				nodeItem.put("id", setNode.getBranchText());
				nodeItem.put("text", setNode.getBranchText());
				nodeItem.put("qtip", setNode.getLink());
				nodeItem.put("leaf", false);
				List leafList = new ArrayList();
				nodeItem.put("children", leafList);
				groupList.add(nodeItem);
				Vector nameVector = (Vector) entry.getValue();
				for (int i = 0; i < nameVector.size(); i++) {
					TestCaseNode tcNode = (TestCaseNode) nameVector.get(i);
					Map leafNode = new HashMap();
					leafNode.put("group", setNode.getBranchText());
					leafNode.put("id", tcNode.getValue());
					leafNode.put("text", tcNode.getName());
					leafNode.put("qtip", tcNode.getDescription());
					leafNode.put("leaf", true);
					leafList.add(leafNode);
				}
			} else if (!"*".equals(groupName) && "".equals(nodeName)) {
				if (groupName.equals(setNode.getBranchText())) {
					Vector nameVector = (Vector) entry.getValue();
					for (int i = 0, n = nameVector.size(); i < n; i++) {
						TestCaseNode tcNode = (TestCaseNode) nameVector.get(i);
						Map leafNode = new HashMap();
						leafNode.put("group", setNode.getBranchText());
						leafNode.put("id", tcNode.getValue());
						leafNode.put("text", tcNode.getName());
						leafNode.put("qtip", tcNode.getDescription());
						leafNode.put("leaf", true);
						groupList.add(leafNode);
					}
					// Returns at the first match, so later map entries with the same branch text
					// are not visited; with no match, the empty list is returned.
					return groupList;
				}
			} else {
				Map nodeItem = new HashMap();
				nodeItem.put("id", setNode.getBranchText());
				nodeItem.put("text", setNode.getBranchText());
				nodeItem.put("qtip", setNode.getLink());
				nodeItem.put("leaf", false);
				groupList.add(nodeItem);
			}
		}
		return groupList;
	}

	private void collectNodes(Map nodeMap, Connection connection,String projectId) {
		Set entries = nodeMap.entrySet();
		Iterator iterator = entries.iterator();
		List names = new ArrayList();
		while (iterator.hasNext()) {
			Map.Entry entry = (Map.Entry) iterator.next();
			TestCaseNode node = (TestCaseNode) entry.getValue();
			String prefix = entry.getKey().toString();
			prefix = prefix.substring(0, 1);
			if ("1".equals(prefix)) {
				Map leafNode = new HashMap();
				leafNode.put("id", node.getName());
				leafNode.put("text", node.getName());
				leafNode.put("leaf", false);
			}
		}
	}

	/**
	 * Lists cases with an empty parent key as a flat list of tree entries. Branch and leaf are
	 * told apart as in buildTreeNodes, but both kinds use the node position as id, and only leaves
	 * get "checked" false.
	 */
	public List listTestCaseByType(String type, int reqVersion, String projectId)
			throws Exception {
		String parentKey = "";
		List rootNode = new ArrayList();
		Session session = openSession();
		Connection connection = session.connection();
		prepare();
		Map nodeMap = caseSqlDao.listUnassignedCases(type, parentKey,
				connection, projectId);
		Set set = nodeMap.entrySet();
		Iterator setIterator = set.iterator();
		while (setIterator.hasNext()) {
			TestCaseNode node2 = null;
			Map.Entry entry = (Map.Entry) setIterator.next();
			node2 = (TestCaseNode) entry.getValue();
			String treeString = entry.getKey().toString();
			String treeLevelStr = treeString.substring(0, 1);
			if ("0".equals(treeLevelStr)
					|| CommonUtils.isBlankOrNull(node2.getValue())) { // 枝节点
				Map leafNode = new HashMap();
				leafNode.put("id", node2.getPosition());
				leafNode.put("text", node2.getName());
				leafNode.put("leaf", false);
				rootNode.add(leafNode);
			} else { // 叶子节点
				Map node1 = new HashMap();
				node1.put("id", node2.getPosition());
				node1.put("text", node2.getName());
				node1.put("checked", false);
				node1.put("leaf", true);
				rootNode.add(node1);
			}
		}
		this.closeResources(connection, session);
		return rootNode;
	}

	/**
	 * Returns the assignments stored for the named case at the given iteration.
	 */
	public Vector fetchTestCaseVector(TestCaseNode testCaseNode,
			int iterationNumber, String testCaseName, String projectId) throws Exception {
		Vector argumentVector = null;
		Session session = openSession();
		Connection connection = null;
		try {
			connection = session.connection();
			argumentVector = caseSqlDao.queryAssignsByName(testCaseNode,
					iterationNumber, testCaseName, connection, projectId);
		} catch (Exception e) {
			throw e;
		}finally{
			closeResources(connection, session);
		}
		return argumentVector;
	}

	/**
	 * Deletes the io rows of the named case at the iteration, filtered by rqtype, and returns the
	 * helper's flag; no row is rewritten.
	 */
	public boolean updateTestCaseRecord(TestCaseNode testCaseNode,
			int iterationNumber, String allcaseName, String rqtype, String projectId)

			throws Exception {
		int wlType = 0;
		boolean flag = false;
		Session session = openSession();
		Connection connection = null;
		try {

			connection = session.connection();
			connection.setAutoCommit(false);
			flag = caseSqlDao.deleteIoRows(testCaseNode,
					iterationNumber, allcaseName, rqtype, connection, projectId);
			connection.commit();
		} catch (Exception e) {
			connection.rollback();
			throw e;
		}finally{
			closeResources(connection, session);
		}
		return flag;
	}

	/**
	 * Rewrites one io entry in a single transaction: old rows are deleted, then addIoRowWithValue
	 * inserts the new one.
	 */
	public void saveTestCaseRecord(TestCaseNode testCaseNode,
			int iterationNumber, String allcaseName, String rqOldType, String rqNewType,
			String rqOldValue, String rqOldId, String projectId) throws Exception {
		Session session = openSession();
		Connection connection = null;
		try {
			connection = session.connection();
			connection.setAutoCommit(false);
			// Iteration 3 stores a type with each row, so the delete is filtered by rqNewType and
			// the old entry arrives as "name*value". Example: "user*admin" deletes rows named user
			// with value admin. An old entry without "*" makes the substring call throw, which
			// rolls back and rethrows.
			if (iterationNumber == 3) {
				caseSqlDao.deleteIoRows(testCaseNode, iterationNumber,
						allcaseName, rqNewType, connection, projectId);
				// rqOldType holds "name*value"
				if (null != rqOldType && !"".equals(rqOldType)
						&& !allcaseName.equals(rqOldType)) {
					caseSqlDao.deleteIoRows(testCaseNode, iterationNumber, rqOldType
							.substring(0, rqOldType.indexOf("*")), rqOldType
							.substring(rqOldType.indexOf("*") + 1, rqOldType
									.length()), connection, projectId);
				}
			} else {
				// Other iterations carry no type filter, so rows are matched by name alone.
				caseSqlDao.deleteIoRows(testCaseNode, iterationNumber,
						allcaseName, null, connection, projectId);
				if (null != rqOldType && !"".equals(rqOldType)
						&& !allcaseName.equals(rqOldType)) {
					caseSqlDao.deleteIoRows(testCaseNode, iterationNumber, rqOldType,
							null, connection, projectId);
				}
			}
			caseSqlDao.addIoRowWithValue(testCaseNode, iterationNumber,
					allcaseName, rqNewType, rqOldValue, rqOldId, connection, projectId);
			connection.commit();
		} catch (Exception e) {
			connection.rollback();
			throw e;
		}finally{
			closeResources(connection, session);
		}
	}

	/**
	 * Stores a case's arguments and class in one transaction: attaches the arguments, deletes the
	 * case's argument rows that the helper treats as untyped, and sets case_clazz to the
	 * modulename of the component whose pk is the group's iteration number. For a non-empty name,
	 * refresh rows are then deleted through the same statement object.
	 */
	public void writeTestCaseVector(TestCaseNode groupNode,
			String newCaseName,
			Vector argumentVector,
			String projectId) throws Exception {
		Session session = openSession();
		Connection connection = null;
		PreparedStatement pst = null;
		try {
			connection = session.connection();

			connection.setAutoCommit(false);
			caseSqlDao.attachTestCases(groupNode, newCaseName, argumentVector, connection, projectId);

			caseSqlDao.deleteNonTypeArgs(groupNode, newCaseName, connection, projectId);

			// The subquery yields NULL when no component has that pk, so case_clazz is then
			// cleared rather than left unchanged.
			pst = connection.prepareStatement("update allcase_set set case_clazz = (SELECT modulename FROM component where pk_id = ? and project_id = ?) where project_id = ? and set_name=? and case_name=?");
			pst.setInt(1,groupNode.getIterationNumber());
			pst.setInt(2,Integer.parseInt(projectId));
			pst.setInt(3,Integer.parseInt(projectId));
			pst.setString(4,groupNode.getKey());
			pst.setString(5,newCaseName);
			pst.execute();

			if(!"".equals(newCaseName)){
				caseSqlDao.deleteRefreshRows(groupNode.getValue(),
						"", newCaseName, 0, 4, pst, projectId);
			}
			connection.commit();
		} catch (Exception e) {
			try {
				connection.rollback();
			} catch (SQLException e2) {
				throw e2;
			}
			throw e;
		}finally{
			pst.close();
			this.closeResources(connection, session);
		}
	}

	/**
	 * Replaces all type-4 argument rows of the set named by the group's value. Each new row's name
	 * and assign are prefixed with the argument's desc and a dot. Example: desc "login" and name
	 * "user" are stored as "login.user". Delete and inserts commit together.
	 */
	public void removeTestCaseVector(TestCaseNode groupNode, Vector argumentVector,
			String projectId) throws Exception {
		Session session = openSession();
		Connection connection = null;
		Argument argument = null;

		PreparedStatement pst = null;
		try {
			connection = session.connection();
			connection.setAutoCommit(false);
			String sql = "delete from allcase_set_io where project_id="+Integer.parseInt(projectId)+" and type ="+4+" and set_name=?";
			pst = connection.prepareStatement(sql);
			pst.setString(1, groupNode.getValue());
			pst.execute();

			// Set parameters
			sql = "insert into allcase_set_io values (?,?,?,?,?,?,?,?)";
			pst = connection.prepareStatement(sql);
			for (Iterator iterator = argumentVector.iterator(); iterator.hasNext();) {
				int index = 1;
				Argument argument1 = (Argument) iterator.next();
				pst.setInt(index++, Integer.parseInt(projectId));
				pst.setInt(index++, 4);
				pst.setString(index++,argument1.getDesc().concat(".").concat(argument1.getName()));
				pst.setString(index++, argument1.getDesc().concat(".").concat(argument1.getAssign()));
				// The value is converted with toString, so a null value fails the batch and rolls
				// back the delete as well.
				pst.setString(index++, argument1.getValue().toString());
				pst.setString(index++, argument1.getDescription());
				pst.setInt(index++, 0);
				pst.setString(index++, groupNode.getValue());
				pst.addBatch();
			}
			logger.info(sql);
			pst.executeBatch();
			connection.commit();// 提交本次remove操作
		} catch (Exception e) {
			try {
				connection.rollback();
			} catch (SQLException e2) {
				throw e2;
			}
			throw e;
		}finally{
			closeResources(connection, session);
		}
	}

	/**
	 * Closes the connection before the session; either argument may be null, in which case it is
	 * skipped.
	 */
	private void closeResources(Connection con, Session session) throws SQLException {
		if (con != null)
			try {
				con.close();
			} catch (SQLException e1) {
				throw e1;
			}
		if (session != null)
			session.close();
	}

	/**
	 * Runs verifyCase with autocommit off, commits, and returns its flag.
	 */
	public boolean checkTestCase(String prjId, String moduleName, String projectId)
			throws Exception {
		boolean flag = false;
		Session session = openSession();
		Connection connection = null;
		try {
			connection = session.connection();
			connection.setAutoCommit(false);
			flag = caseSqlDao.verifyCase(prjId, moduleName, connection, projectId);
			connection.commit();
		} catch (Exception e) {
			connection.rollback();
			throw e;
		}finally{
			closeResources(connection, session);
		}
		return flag;
	}

	/**
	 * 更新测试用例名称
	 * */
	public boolean checkTestCaseName(String caseId, String caseName, String desc, String projectId)
			throws Exception {
		// Renames a case row by pk and sets its description. The returned flag stays false on
		// every path, so success is signalled only by the absence of an exception.
		boolean flag = false;
		Session session = openSession();
		Connection connection = null;
		PreparedStatement pst = null;
		int index = 1;
		try {
			connection = session.connection();
			connection.setAutoCommit(false);
			StringBuffer sql = new StringBuffer();
			sql.append("update allcase set name=?,description =? where project_id=? and pk_id=?");
			pst = connection.prepareStatement(sql.toString());
			pst.setString(index++, caseName);
			pst.setString(index++, desc);
			pst.setInt(index++, Integer.parseInt(projectId));
			pst.setInt(index++, Integer.parseInt(caseId));
			logger.info(sql);
			pst.execute();
			connection.commit();
		} catch (Exception e) {
			connection.rollback();
			throw e;
		}finally{
			closeResources(connection, session);
		}
		return flag;
	}

	/**
	 * Returns verifyCaseSet for the set and module inside a transaction that is committed or
	 * rolled back.
	 */
	public boolean isTestCaseValid(String setName, String moduleName, String projectId)
			throws Exception {
		boolean flag = false;
		Session session = openSession();
		Connection connection = null;
		try {
			connection = session.connection();
			connection.setAutoCommit(false);
			flag = caseSqlDao.verifyCaseSet(setName, moduleName, connection, projectId);
			connection.commit();
		} catch (Exception e) {
			connection.rollback();
			throw e;
		}finally{
			closeResources(connection, session);
		}
		return flag;
	}

	/**
	 * 更新测试用例信息
	 * */
	public boolean batchSaveTestCase(String editableId,
			String oldTableName, String[] editableCellValues, String projectId) throws Exception {
		// Updates name, version and description of a case row by pk from the first three cell
		// values, which must be present. Returns true after commit; failures roll back and
		// rethrow.
		boolean rtnVal = false;
		Session session = openSession();
		Connection connection = null;
		PreparedStatement pst = null;
		try {
			connection = session.connection();
			connection.setAutoCommit(false);
			int index = 1;
			String sql = "";

			//更新用例基本信息
			sql = "update allcase set name=?,version=?,description=?  where project_id=? and pk_id=?";
			pst = connection.prepareStatement(sql);
			index = 1;
			pst.setString(index++, editableCellValues[0]);
			pst.setString(index++, editableCellValues[1]);
			pst.setString(index++, editableCellValues[2]);
			pst.setInt(index++, Integer.parseInt(projectId));
			pst.setInt(index++, Integer.parseInt(editableId));
			pst.execute();

			connection.commit();
			rtnVal = true;

		} catch (Exception e) {
			connection.rollback();
			throw e;
		}finally{
			pst.close();
			closeResources(connection, session);
		}
		return rtnVal;
	}

	/** 按组获取allcase
	 * */
	public List listTestCaseByGroup(String group, String projectId, String roleName) throws Exception {
		// Returns the case tree for the group, filtered by role name inside the helper.
		Session session = null;
		Connection connection = null;
		try {
			session = openSession();
			connection = session.connection();
			return caseSqlDao.loadCaseTree(connection, group, projectId, roleName);
		}catch (Exception e) {

			throw e;
		}finally{
			closeResources(connection, session);
		}
	}

	/**
	 * @param idA 当前用例的系统内部ID
	 * @param projectId 当前项目编号
	 * **/
	public List listCaseDesigners(Integer idA, String projectId) throws Exception {
		// Lists the manual steps of a case by joining manualcase to allcase on project and table
		// name. The steps are numbered 1, 2, 3 in the order the database returns them, since the
		// query has no ORDER BY. Any exception is printed and null is returned instead of a list.
		Session session = null;
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List resultV=new FastList();
		try {
			session = openSession();
			connection = session.connection();
			StringBuffer strSql = new StringBuffer();
			strSql.append(" SELECT m.contant,m.expected_result,m.created_date,m.designer,m.auditor,m.audited_date FROM manualcase m,allcase ac");
			strSql.append(" where m.project_id = ac.project_id");
			strSql.append(" and m.table_name = ac.table_name");
			strSql.append(" and ac.project_id =?");
			strSql.append(" and ac.pk_id ="+idA);
			pstmt = connection.prepareStatement(strSql.toString());
			pstmt.setString(1, projectId);
			logger.info(strSql.toString());
			rs = pstmt.executeQuery();
			int seqence=0;
			while(rs.next()){
				ManualCase mc=new ManualCase();
				mc.setSequence(seqence+1);
				mc.setStep(rs.getString(1));
				mc.setExpectedResult(rs.getString(2));
				mc.setCreatedDate(rs.getDate(3));
				mc.setDesigner(rs.getString(4));
				mc.setAuditor(rs.getString(5));
				mc.setAuditedDate(rs.getDate(6));
				seqence++;
				resultV.add(mc);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			try {
				if(rs!=null){
					rs.close();
				}
			} catch (Exception e2) {
			}
			try {
				if(pstmt!=null){
					pstmt.close();
				}
			} catch (Exception e2) {
			}
			closeResources(connection, session);
		}
		return resultV;
	}

	/**
	 * @param idA 当前用例的系统内部ID
	 * 			projectId 项目ID
	 * @return 引用用例的Map集合，包含了依赖用例和其他用例的信息
	 * **/
	public List listCaseDepends(Integer idA, String projectId) throws Exception{

		// Lists the member cases of a case with their dependencies. The case row is looked up by
		// id, and the tree is loaded through copyTestCase with the case name as group and the
		// table name as parent key. Each child becomes a map whose "comDepends" joins its item
		// names with commas; items A and B give "A,B". The buffer is cleared after each child so
		// names do not carry over. An unknown id yields an empty list.
		List resultV=new FastList();
		List rootNode=queryCaseInfo(idA, projectId);
		if(rootNode!=null && rootNode.size()>0){
			Map	nMap=(Map)rootNode.get(0);
			String name = (String)nMap.get("name"),
				   group = (String)nMap.get("group"),
				   tableName = (String)nMap.get("tableName");
			TestCaseNode rootnode=new TestCaseNode();
			rootnode.setCategory(group);
			rootnode.setName(name);
			rootnode.setValue(tableName);
			try {
				TestCaseNode node=copyTestCase(name, tableName, rootnode, projectId);
				StringBuffer sb=new StringBuffer("");
				Enumeration treeEnum=node.children();
				while(treeEnum.hasMoreElements()){
					com.lormeria.testcase.TestCaseNode node2 =(com.lormeria.testcase.TestCaseNode) treeEnum.nextElement();
					Map linkMap = new HashMap();
					if(node2.getItems()!=null&&node2.getItems().size()>0){
						for(int i=0;i<node2.getItems().size();i++){
							TestNode stNode=(TestNode) node2.getItems().get(i);
							if(stNode!=null){
								sb.append(stNode.getName()).append(",");
							}
						}
						// Drops the trailing comma left by the loop; with only null items the
						// buffer is empty and nothing is removed.
						if(sb.length()>0){
							sb.deleteCharAt(sb.length()-1);
						}
					}

					linkMap.put("nameDepend",node2.getName());
					linkMap.put("roleDepend",node2.getRole());
					linkMap.put("comDepends", sb.toString());
					linkMap.put("clazzDepend", node2.getClazz());
					linkMap.put("descDepend", node2.getDescription());
					linkMap.put("stateDepend", node2.getDetail());
					linkMap.put("setNameDepend", node2.getKey());
					linkMap.put("scriptName", node2.getCode());
					resultV.add(linkMap);
					sb.delete(0, sb.length());
				}
			} catch (Exception e) {

				throw e;
			}
		}else{
			return new FastList();
		}
		return resultV;
	}

	/**
	 * @param idA 当前用例的系统内部ID
	 * 			projectId 项目ID
	 * **/
	public List listCaseDataSources(Integer idA, String projectId) throws Exception {

		// Returns a case's arguments grouped by child. A root node is built whose set name is
		// "allcase_set" and whose key and value are both the case's table name, then
		// listTestCaseVector runs on it. An unknown id yields an empty vector.
		Vector result=new Vector();
		List rootNode=queryCaseInfo(idA, projectId);
		if(rootNode!=null && rootNode.size()>0){
			Map	nMap=(Map)rootNode.get(0);
			String  tableName = (String)nMap.get("tableName");
			TestCaseNode rootnode=new TestCaseNode();
			rootnode.setSetName("allcase_set");
			rootnode.setKey(tableName);
			rootnode.setValue(tableName);
			result=listTestCaseVector(rootnode,  projectId);
		}else{
			return new Vector();
		}
		return result;
	}

	/**
	 * Loads a case by requirement id and version; no project filter is passed here.
	 */
	public TestCaseNode findTestCase(String rqId, String rqVersion) throws Exception{
		TestCaseNode tcNode = new TestCaseNode();
		Session session = openSession();
		Connection con=session.connection();
		try {
			tcNode = caseSqlDao.loadCaseDetail(con, rqId, rqVersion);
			return tcNode;
		} catch (Exception e) {
			throw e;
		}finally{
			closeResources(con, session);
		}
	}

	/**
	 * Loads a case by its table name within the project.
	 */
	public TestCaseNode findTestCaseByName(String allCaseName,String projectId) throws Exception{
		TestCaseNode tcNode = null;
		Session session = openSession();
		Connection con=session.connection();
		try {
			tcNode = caseSqlDao.loadCaseByTable(allCaseName, con, projectId);
			return tcNode;
		} catch (Exception e) {
			throw e;
		}finally{
			closeResources(con, session);
		}
	}

	public com.lormeria.testcase.TestCaseNode createTestCaseResult(TestCaseNode tcNode, String caseName, String projectId) throws Exception{
		com.lormeria.testcase.TestCaseNode tcNode2=null ;
		Session session = openSession();
		Connection con=session.connection();
		try {
			tcNode2 = caseSqlDao.loadCaseRecord(tcNode, caseName, con, projectId);
			return tcNode2 ;
		} catch (Exception e) {
			throw e;
		}finally{
			closeResources(con, session);
		}
	}

	/**
	 * Reports caseNameExists for the two node texts under the root; read-only.
	 */
	public boolean verifyTestCase(TestCaseNode rootNode,
			String srcNodeText, String verifyNodeText, String projectId) throws Exception{

		Session session = openSession();
		Connection con=session.connection();
		try {
			return caseSqlDao.caseNameExists(rootNode,srcNodeText,verifyNodeText,con, projectId);
		} catch (Exception e) {
			throw e;
		}finally{
			closeResources(con, session);
		}
	}

	/**
	 * 复件用例
	 */
	public String[] splitTestCaseFields(String namePrefix, String groupName,
						String caseName, String sourceKey,String parentKey,String projectId) throws Exception{

		// Copies a case or a directory. With an empty namePrefix, the subtree at sourceKey is
		// copied under parentKey: one read pass counts the rows needed, keys are reserved, a
		// second pass assigns them and the rows are written. The result then stays [null, null].
		// With a prefix, the single case sourceKey is copied as prefix plus caseName plus "_" plus
		// its set number, and the result holds that name and the new table name. Any failure rolls
		// back and sets element 0 to "failture".
		Session session = null;
		Connection con=null;
		Statement st =null;
		CaseNode node=null;
		PreparedStatement pt = null;

		String[] rsString= new String[2];
		try {
			int projectNo = Integer.parseInt(projectId);

			// [0]: allcase rows needed, [1]: set_allcase rows needed
    		Integer[] pks = new Integer[2];
    		// Element 0 counts allcase keys and starts at 1 for the copied root itself; element 1
    		// counts set numbers for cases.
    		pks[0] = 1;
    		pks[1] = 0;

    		int setId = 0;
    		int pk_id = 0;

    		session = openSession();
    		con=session.connection();
    		if ("".equals(namePrefix)) {
    			st = con.createStatement();
    			node = new CaseNode();
	    	 	node.setLabel(groupName);
	    	 	// CaseNode fields carry copy data: rowIndex is the source pk here, errorCode the
	    	 	// parent pk, label the group name.
	    	 	node.setErrorCode(Integer.parseInt(parentKey));
	    	 	node.setRowIndex(Integer.parseInt(sourceKey));
				loadChildNodes(node, st, Integer.valueOf(Integer.parseInt(projectId)),pks);
    		}
			// The counting session is closed before keys are reserved; a new session below does
			// all writes.
			closeResources(con, session);

			if ("".equals(namePrefix)) {
				// Block reservation: pk_id and setId are the first keys of blocks sized by the
				// counts. Example: counts 5 and 3 with returns 40 and 7 make 40 to 44 and Set7 to
				// Set9 available.
				pk_id = sequenceDao.countRowsAt("allcase",pks[0],projectNo);
				setId = sequenceDao.countRowsAt("set_allcase",pks[1],projectNo);
			} else {
				setId = sequenceDao.findRow("set_allcase",projectNo);
				pk_id = sequenceDao.findRow("allcase",projectNo);
			}

	    	session = openSession();
    		con=session.connection();
			con.setAutoCommit(false);
			Integer[] entities = new Integer[2];
			entities[0] = pk_id;
			entities[1] = setId;

			List rs = new ArrayList();
			StringBuffer sql_getNodeName = new StringBuffer();
			sql_getNodeName.append("select group_name from allcase where pk_id = ? and project_id=?");
			// Prepared once and reused: it reads the group name of an allcase row by pk, for the
			// parent here and for every copied case in the assigning pass.
			pt =con.prepareStatement(sql_getNodeName.toString());
			if ("".equals(namePrefix)) {
				// The copied root's name is a fixed prefix, the case name, "_" and the first
				// reserved pk.
				node.setTitle("复件"+caseName+"_"+pk_id);

				loadChildNodes(entities, node,rs, pt, projectNo);
				copyCaseSetRecords(rs, projectNo, con);
			} else {
				String entities_2 = "Set"+setId;
				String  entities_3 = namePrefix+caseName+"_"+setId;

				CaseNode node_1 = new CaseNode();
				pt.setInt(1, Integer.parseInt(parentKey));
				pt.setInt(2, projectNo);
				ResultSet rs_m = pt.executeQuery();
				// The copy takes its group name from the target parent's row; with no such row the
				// label stays null.
				if(rs_m.next()){
					node_1.setLabel(rs_m.getString(1));
				}
				rs_m.close();
				node_1.setRowIndex(pk_id);
				node_1.setTitle(entities_3);
				node_1.setDescription(entities_2);
				node_1.setErrorCode(Integer.parseInt(parentKey));
				node_1.setGroupPath(sourceKey);
				// Depth 1 marks the node as a case, so copyCaseSetRecords copies its set rows
				// instead of inserting a directory row.
				node_1.setDepth(1);
				rs.add(node_1);
				copyCaseSetRecords(rs, projectNo, con);
				rsString[0] = entities_3;
				rsString[1] = entities_2;
			}
			con.commit();
		} catch (Exception e) {
			rsString[0]="failture";
			con.rollback();
			return rsString;
		}finally {
			if(st != null){st.close();}
			if(pt != null){pt.close();}
			closeResources(con, session);
		}
    	return rsString;
	}
	/**
	 * Writes copies for a list of CaseNodes whose fields mean: rowIndex the new pk, label the
	 * group name, title the name, description the new table name, errorCode the parent pk and
	 * groupPath the source table name. Directories are inserted first as plain rows, then each
	 * case is copied by five INSERT ... SELECT statements. Batches are flushed every 100 nodes and
	 * once at the end; 250 cases flush after 100, 200 and the remaining 50.
	 */
	private void copyCaseSetRecords(List rs, int projectId, Connection con) throws SQLException {
		PreparedStatement pst1 = null;
		PreparedStatement pst3 = null;
		PreparedStatement pst5 = null;
		PreparedStatement pst7 = null;
		PreparedStatement pst9 = null;
		StringBuffer insertSql1 = new StringBuffer();
		insertSql1.append(
		"insert into allcase(pk_id,fk_scene_id,project_Id,rqid,group_name,name,table_name,version,description,is_invalidation,created_user,created_date,parent_id,level)")
		.append(" select ?,fk_scene_id,project_Id,rqid,?,?,?,version,description,is_invalidation,created_user,created_date,?,level from allcase s")
		.append(" where s.project_Id = ? and s.table_name = ? ");
		logger.info(insertSql1.toString());

		StringBuffer insertSql2 = new StringBuffer();
		insertSql2.append(
		"insert into allCase_set  (project_id,case_name,case_clazz,case_type,case_role,case_data,table_name,")
		.append(" wl_action,wl_case,version,description,case_state,set_name,flag,fk_com_id) ")
		.append(" select a.project_id,a.case_name,a.case_clazz,a.case_type,a.case_role,a.case_data, ")
		.append(" a.table_name,a.wl_action,a.wl_case,a.version,a.description,a.case_state,?,flag,fk_com_id ")
		.append(" from allCase_set a  ")
		.append(" where a.project_id = ?").append(" and a.set_Name = ? ");
		logger.info(insertSql2.toString());


		StringBuffer insertSql3 = new StringBuffer();
		insertSql3.append("insert into allcase_set_io ")
			.append(" (project_id,type,name,assign,value,state,set_name) ")
			.append(" select a.project_id,a.type,a.name,a.assign,a.value,a.state,? from allcase_set_io a,allcase b ")
			.append(" where a.project_id = b.project_id and a.set_name = b.table_name ")
			.append(" and  a.project_id  = ? and a.set_name = ?  ");
		logger.info(insertSql3.toString());

		StringBuffer insertSql4 = new StringBuffer();
		insertSql4.append("insert into manualcase ")
			.append(" (seq,contant,project_id,table_name,expected_result,precondition,created_date,designer,auditor,audited_date) ")
			.append(" select m.seq,m.contant,m.project_id,?,m.expected_result,m.precondition,m.created_date,m.designer,m.auditor,m.audited_date from  ")
			.append(" manualcase m where m.project_id  = ? and m.table_name = ?  ");
		logger.info(insertSql4.toString());

		StringBuffer insertSql5 = new StringBuffer();
		insertSql5.append("insert into allcase_set_dep ")
			.append("select project_id,case_name,depend,depend_state,? from allcase_set_dep ")
			.append("where project_id = ? and set_name = ?");
		logger.info(insertSql5.toString());
		try {
		// directory nodes (depth <= 0) get a plain allcase row and leave the list
		if(rs.size()>0){
			int i = 0;
			pst1 = con.prepareStatement("insert into allcase (pk_id,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,created_User,created_date,parent_id,level) values (?,?,?,?,?,NULL,NULL,NULL,?,?,?,0)");
			for(int c=0; c < rs.size(); c ++){
				CaseNode node =(CaseNode)rs.get(c);
				// Directory nodes, depth zero or below, are removed from the list as they are
				// inserted, so the second phase sees only cases; stepping the index back after
				// each removal keeps the next node from being skipped.
				if(node.getDepth() <=0){
					rs.remove(c);
					c--;
					int index = 1;
					pst1.setInt(index++, node.getRowIndex());
					pst1.setInt(index++, projectId);
					pst1.setInt(index++, -1);
					pst1.setString(index++, node.getLabel());
					pst1.setString(index++, node.getTitle());
					pst1.setString(index++, userName);
					pst1.setTimestamp(index++, CommonUtils.nowTimestamp());
					pst1.setInt(index++, node.getErrorCode());
					pst1.addBatch();
					i++;
					if(i % 100 ==0){
						pst1.executeBatch();
					}
				}
			}
			pst1.executeBatch();
		}
	    	if(rs.size()>0){
	    	   	int i = 0;
				pst1 = con.prepareStatement(insertSql1.toString());
				pst3 = con.prepareStatement(insertSql2.toString());
				pst5 = con.prepareStatement(insertSql3.toString());
				pst7 = con.prepareStatement(insertSql4.toString());
				pst9 = con.prepareStatement(insertSql5.toString());
				for (Iterator it = rs.iterator(); it.hasNext();) {
					CaseNode node = (CaseNode) it.next();
					// Parameters are bound per statement in the order of its SQL: new values
					// first, then the project id, then the source table name from groupPath.
					pst1.setInt(1, node.getRowIndex());
					pst1.setString(2, node.getLabel());
					pst1.setString(3, node.getTitle());
					pst1.setString(4, node.getDescription());
					pst1.setInt(5,node.getErrorCode());
					pst1.setInt(6,projectId);
					pst1.setString(7, node.getGroupPath());
					pst1.addBatch();
					pst3.setString(1, node.getDescription());
					pst3.setInt(2,projectId);
					pst3.setString(3, node.getGroupPath());
					pst3.addBatch();
					pst5.setString(1, node.getDescription());
					pst5.setInt(2,projectId);
					pst5.setString(3, node.getGroupPath());
					pst5.addBatch();
					
					pst7.setString(1, node.getDescription());
					pst7.setInt(2,projectId);
					pst7.setString(3, node.getGroupPath());
					pst7.addBatch();
					
					pst9.setString(1, node.getDescription());
					pst9.setInt(2,projectId);
					pst9.setString(3, node.getGroupPath());
					pst9.addBatch();

					i++;

					if(i % 100 ==0){
						pst1.executeBatch();
						pst3.executeBatch();
						pst5.executeBatch();
						pst7.executeBatch();
						pst9.executeBatch();

					}
				}
				pst1.executeBatch();
				pst3.executeBatch();
				pst5.executeBatch();
				pst7.executeBatch();
				pst9.executeBatch();

	    	}
		} finally {
			if(pst1 != null) {pst1.close();pst1=null;}
			if(pst3 != null) {pst3.close();pst3=null;}
			if(pst5 != null) {pst5.close();pst5=null;}
			if(pst7 != null) {pst7.close();pst7=null;}
			if(pst9 != null) {pst9.close();pst9=null;}
		}

	}

	/**
	 * Counting pass: reads the direct children of the node's pk and attaches them with pk, group
	 * name, name, table name as groupPath and level as depth. Every child adds one to pks[0]; a
	 * child at level 0 is a directory and is read recursively, any other child adds one to pks[1].
	 * Example: a directory with cases A and B and a subdirectory holding case C ends with 5 and 3,
	 * counting the root.
	 */
	private void loadChildNodes(CaseNode node,Statement st,Integer projectId, Integer[] pks) throws SQLException {
		ResultSet rs = st.executeQuery("select pk_id,group_name,name,table_name,level from allcase where parent_id = "+node.getRowIndex()+" and project_id = "+projectId);
		while(rs.next()){
			CaseNode nodeTemp =new CaseNode();
			nodeTemp.setRowIndex(rs.getInt(1));
			nodeTemp.setLabel(rs.getString(2));
			nodeTemp.setTitle(rs.getString(3));
			nodeTemp.setGroupPath(rs.getString(4));
			nodeTemp.setDepth(rs.getInt(5));
			// The source parent's pk is kept in errorCode; the assigning pass later overwrites it
			// with the new parent pk.
			nodeTemp.setErrorCode(node.getRowIndex());   //将父节点的 rowIndex 保存在errorCode,以便将 parent_id 写入数据表
			node.addChild(nodeTemp);
		}
		rs.close();
		if(node.getChildren()!= null){
			for (Iterator it = node.getChildren().iterator(); it.hasNext();) {
				CaseNode nodeTemp = (CaseNode) it.next();
				pks[0]++;
				if(nodeTemp.getDepth() == 0){
					loadChildNodes(nodeTemp,st,projectId, pks);
				}else{
					pks[1]++;
				}
			}
		}
	}


	/**
	 * Assigning pass, in pre-order: the node gets the next key from entities[0] and is forced to
	 * depth 0 so it is written as a directory. A directory child gets the parent's new key as
	 * errorCode and recurses. A case child gets the next set number, the next key and the parent's
	 * new key. Example: starting at 40 and 7, root 40, case A 41 as Set7, subdirectory 42, its
	 * case C 43 as Set8.
	 */
	private void loadChildNodes(Integer[] entities, CaseNode node, List rs, PreparedStatement pt, int projectId) throws SQLException {
		ResultSet res = null;
		node.setRowIndex(entities[0]++);
		node.setDepth(0);
		rs.add(node);

		List childN = node.getChildren();
		if(childN == null){
			return;
		}
		for (Iterator it = childN.iterator(); it.hasNext();) {
			CaseNode nodeTemp = (CaseNode) it.next();
			if(nodeTemp.getDepth() == 0){
				nodeTemp.setErrorCode(node.getRowIndex());   //将父节点的 rowIndex 保存在errorCode,以便将 parent_id 写入数据表
				loadChildNodes(entities, nodeTemp,rs, pt, projectId);
			}else{
				pt.setInt(1, node.getRowIndex());
				pt.setInt(2, projectId);
				res = pt.executeQuery();
				// The label is replaced only when a row with the parent's new key is found;
				// otherwise the source group name stays.
				if(res.next()){
					nodeTemp.setLabel(res.getString(1));
				}
				res.close();
				String entities_2 = "Set"+entities[1]++;
				nodeTemp.setRowIndex(entities[0]++);
				nodeTemp.setErrorCode(node.getRowIndex());   //将父节点的 rowIndex 保存在errorCode,以便将 parent_id 写入数据表
				nodeTemp.setDescription(entities_2);
				rs.add(nodeTemp);
			}
		}
	}
	private void reset(){
		

	}
	/**
	 * Recursive writer using parentKey as the running counter of new pks: each directory row takes
	 * the current value, each copied case consumes one more, and the next unused value is returned
	 * to the caller. Directory rows are inserted at level 0 with the node's groupPath as NAME;
	 * case children are copied through the helper's copy methods under "Set" plus the pk_id
	 * counter.
	 */
	private int	insertCaseTree(int parentKey, int pk_id,CaseNode nodeS,int projectId,Connection con) throws Exception{
		CaseNode nodeTemp = null;
		Object object = null;
		PreparedStatement pst = null;
		StringBuffer sqlText = new StringBuffer();
		sqlText
		.append("insert into allcase (pk_id,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,created_User,created_date,parent_id,level) values (?,?,?,?,?,NULL,NULL,NULL,?,?,?,0)");

		nodeS.setRowIndex(parentKey++);

		pst = con.prepareStatement(sqlText.toString());
		int index = 1;
		pst.setInt(index++, nodeS.getRowIndex());
		pst.setInt(index++, projectId);
		pst.setInt(index++, -1);
		pst.setString(index++, nodeS.getLabel());
		pst.setString(index++, nodeS.getGroupPath());
		pst.setString(index++, userName);
		pst.setTimestamp(index++, CommonUtils.nowTimestamp());
		pst.setInt(index++, nodeS.getErrorCode());
		pst.execute();
		List childN = nodeS.getChildren();
		if(childN == null){
			return parentKey;
		}
		for (Iterator it = childN.iterator(); it.hasNext();) {
			nodeTemp = (CaseNode) it.next();
			if(nodeTemp.getDepth() == 0){
				nodeTemp.setErrorCode(nodeS.getRowIndex());   //将父节点的 rowIndex 保存在errorCode,以便将 parent_id 写入数据表
				parentKey = insertCaseTree(parentKey, pk_id,nodeTemp,projectId,con);
			}else{
				String entities_2 = "Set"+pk_id++;
				caseSqlDao
						.copyCase(parentKey++, nodeS.getRowIndex(),
								nodeTemp.getGroupPath(), entities_2, nodeTemp.getPath(), con, projectId);
				caseSqlDao.copyCaseSetIo(entities_2,nodeTemp.getPath(), con, projectId);
				caseSqlDao.copyCaseSet(entities_2, nodeTemp.getPath(), con, projectId);
				caseSqlDao.copyManualCases(entities_2, "", nodeTemp.getPath(), con, projectId);

			}
		}
		return parentKey;
	}

	/**
	 * Moves a node under parentId and renames it if a sibling there already has the name. The case
	 * variant matches the row by table name, otherwise nodeKey is the pk. Success returns [null,
	 * null]; any failure rolls back and returns "failture" in element 0.
	 */
	public String[] parseTestCaseFields(String nodeType, String caseName,
			String nodeKey, String parentId, String projectId) throws Exception{
		String[] rsString= new  String[2];
		Session session = openSession();
		Connection con=session.connection();
		con.setAutoCommit(false);

		Statement st = null;
		try {

			int c = 0;
			List rs = new ArrayList();
			st = con.createStatement();
			ResultSet rsm =  st.executeQuery("select name from allcase where parent_id = "+Integer.parseInt(parentId)+" and project_id ="+Integer.parseInt(projectId));

			while(rsm.next()){
		   		 rs.add(rsm.getString(1));
			}
			rsm.close();
			// append a counter until the name is unique under the new parent
			while(rs.contains(caseName)){
				caseName = caseName+"_"+(c++);
			}
			PreparedStatement ps;
			if ("case".equals(nodeType)) {
				ps = con.prepareStatement("update allcase set parent_id = ?,name=? where table_Name = ? and project_Id =?");
				ps.setInt(1, Integer.parseInt(parentId));
				ps.setString(2, caseName);
				ps.setString(3, nodeKey);
				ps.setInt(4, Integer.parseInt(projectId));
			} else {
				ps = con.prepareStatement("update allcase set parent_id = ?,name=? where pk_id = ? and project_Id =?");
				ps.setInt(1, Integer.parseInt(parentId));
				ps.setString(2, caseName);
				ps.setInt(3, Integer.parseInt(nodeKey));
				ps.setInt(4, Integer.parseInt(projectId));
			}
			ps.execute();
			ps.close();
			con.commit();
			return rsString;
		} catch (Exception e) {
			rsString[0] = "failture";
			con.rollback();
			return rsString;
		}finally{
			closeResources(con, session);
		}
	}

	/**
	 * Updates the audit state through the helper and commits.
	 */
	public void logTestCase(String caseName, String tableName, String keyValue, String projectId) throws Exception {
		Connection con = null;
		Session session = openSession();
		try {
			con = session.connection();
			caseSqlDao.updateAuditState(caseName, tableName, keyValue, con, projectId);
			con.commit();
		} finally {
			con.close();
			closeResources(con, session);
		}
	}

	/**
	 * Returns isAudited for the case id; nothing is written.
	 */
	public boolean enableTestCase(String caseId, String projectId) throws Exception {
		Connection con = null;
		Session session = openSession();
		try {
			con = session.connection();
			return  caseSqlDao.isAudited(caseId, con, projectId);
		} finally {
			con.close();
			closeResources(con, session);
		}
	}

	/**
	 * Updates the precondition of the named case through the helper and commits.
	 */
	public void notifyTestCase(String setName, String caseName, String projectId) throws Exception {
		Connection con = null;
		Session session = openSession();
		try {
			con = session.connection();
			caseSqlDao.updatePrecondition(setName, caseName, con, projectId);
			con.commit();
		} finally {
			con.close();
			closeResources(con, session);
		}
	}

	/**
	 * Passes both project id strings to deleteCaseTables, commits, and returns the helper's string
	 * result.
	 */
	public String getTestCaseStatus(String projectId, String caseName, String projectIdH) throws Exception {
		Connection con = null;
		Session session = openSession();
		String returnValue = null;
		try {
			con = session.connection();
			returnValue= caseSqlDao.deleteCaseTables(projectId, caseName, con, projectIdH);
			con.commit();
		} finally {
			con.close();
			closeResources(con, session);
		}
		return returnValue;
	}
	/**
	 * The argument must be a HashMap with "projectId" and "caseId"; caseId is compared to
	 * allcase.table_name. Returns the default1 column of the first matching review row, or null
	 * when there is none.
	 */
	public Object resolveTestCaseObject(Object requirement) throws SQLException {
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String result = null;
		String sql = "select default1 from tc_allcase_review  where "+
			"project_id = ? and fk_case_id = "+
			"(select pk_id from allcase where project_id = ? and  table_name = ? ) ";
		logger.info(sql);
		HashMap arugment = (HashMap)requirement;

			ps = conn.prepareStatement(sql);
			int index = 1;

			ps.setInt(index ++,Integer.parseInt(arugment.get("projectId").toString()));
			ps.setInt(index ++,Integer.parseInt(arugment.get("projectId").toString()));
			ps.setString(index ++,arugment.get("caseId").toString());
			rs = ps.executeQuery();
			if (rs.next()) {
				Object row = new Object();
				result = rs.getString("default1");
			}
		rs.close();
		ps.close();
		closeResources(conn, session);
		return result;
	}
	/**
	 * Resolves the case pk from its table name, then inserts the reviewers from stepData at the
	 * given index in one committed transaction.
	 */
	public void saveTestCaseBatch(String[] stepData, String tableName, String serial, int index, int projectId) throws SQLException{
		Connection conn = null;
		Session session = openSession();
		Statement stmt = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			int id = caseSqlDao.findCaseId(tableName, stmt, String.valueOf(projectId));
			caseSqlDao.insertReviewers(stepData, id, null, index , conn, projectId);
			conn.commit();
		}finally {
			stmt.close();
			closeResources(conn, session);
		}
	}
	/**
	 * Resolves the case pk from its table name and returns the reviewers the helper loads for it.
	 */
	public Map mapTestCaseRow(String tableName, int projectId) throws SQLException {
		Connection conn = null;
		Session session = openSession();
		Statement stmt = null;
		try {
			conn = session.connection();
			stmt = conn.createStatement();
			int id = caseSqlDao.findCaseId(tableName, stmt, String.valueOf(projectId));
			return caseSqlDao.loadReviewers(id, conn, projectId);
		}finally {
			stmt.close();
			closeResources(conn, session);
		}
	}
	/**
	 * Lists review items of the case named by table name. Each item's "flag" is 1 when its
	 * reviewer equals reviewerId and 0 otherwise; with a null reviewerId every flag is 0. The left
	 * join keeps items whose reviewer has no user row, with a null reviewer name. "reviewTime" is
	 * set only when a review date exists. An SQLException is logged at debug level and the items
	 * read so far are returned.
	 */
	public List listTestCaseByPage(String name, int projectId, Integer reviewerId) throws Exception {
		Session session = null;
		Connection con = null;
		List returnV=new FastList();
		Statement st = null;
		ResultSet rs = null;
		StringBuffer sb = new StringBuffer();
		try {
			session = openSession();
			con=session.connection();
			st = con.createStatement();
			int id = caseSqlDao.findCaseId(name, st, String.valueOf(projectId));

			sb.append(" SELECT review.pk_id,review.status,review.remark,review.review_datetime,usr.username ");
			if(reviewerId!=null){
				sb.append(", if(review.reviewer="+reviewerId+",1,0) flag ");
			}else{
				sb.append(", 0 flag ");
			}
			sb.append(" FROM tc_allcase_review review ");
			sb.append(" left join User_table usr on review.reviewer = usr.id");
			sb.append(" where review.project_id = "+projectId);
			sb.append(" and review.fk_case_id ="+id);
			rs = st.executeQuery(sb.toString());
			logger.debug("SQL queryReqReviewItems"+sb.toString());

			while(rs.next()){
				Map reMap =new HashMap();
				reMap.put("itemId", rs.getInt("pk_id"));
				reMap.put("status", rs.getString("status"));
				reMap.put("remark", rs.getString("remark"));
				Date date =rs.getDate("review_datetime");
				if(date!=null)
					reMap.put("reviewTime", date.toString());
				reMap.put("reviewer", rs.getString("username"));
				reMap.put("flag", rs.getInt("flag"));
				returnV.add(reMap);
			}

		} catch (SQLException e) {
			logger.debug("SQL queryReqReviewItems"+sb.toString()+e.getMessage());
		}finally{
			try {
				if(rs!=null){
					rs.close();
				}
			} catch (Exception e2) {
			}
			try {
				if(st!=null){
					st.close();
				}
			} catch (Exception e2) {
			}
			closeResources(con, session);
		}
		return returnV;
	}

	/**
	 * Same listing as listTestCaseByPage, but the case is given directly by pk, so no name lookup
	 * is made.
	 */
	public List listTestCaseByRange(Integer caseId, int projectId, Integer reviewerId) throws Exception {
		Session session = null;
		Connection con = null;
		List returnV=new FastList();
		Statement st = null;
		ResultSet rs = null;
		StringBuffer sb = new StringBuffer();
		try {
			session = openSession();
			con=session.connection();
			st = con.createStatement();
			sb.append(" SELECT review.pk_id,review.status,review.remark,review.review_datetime,usr.username ");
			if(reviewerId!=null){
				sb.append(", if(review.reviewer="+reviewerId+",1,0) flag ");
			}else{
				sb.append(", 0 flag ");
			}
			sb.append(" FROM tc_allcase_review review ");
			sb.append(" left join User_table usr on review.reviewer = usr.id");
			sb.append(" where review.project_id = "+projectId);
			sb.append(" and review.fk_case_id ="+caseId);
			rs = st.executeQuery(sb.toString());
			logger.debug("SQL queryReqReviewItems"+sb.toString());
			while(rs.next()){
				Map reMap =new HashMap();
				reMap.put("itemId", rs.getInt("pk_id"));
				reMap.put("status", rs.getString("status"));
				reMap.put("remark", rs.getString("remark"));
				Date date =rs.getDate("review_datetime");
				if(date!=null)
					reMap.put("reviewTime", date.toString());
				reMap.put("reviewer", rs.getString("username"));
				reMap.put("flag", rs.getInt("flag"));
				returnV.add(reMap);
			}
		} catch (SQLException e) {
			logger.debug("SQL queryReqReviewItems"+sb.toString()+e.getMessage());
		}finally{
			try {
				if(rs!=null){
					rs.close();
				}
			} catch (Exception e2) {
			}
			try {
				if(st!=null){
					st.close();
				}
			} catch (Exception e2) {
			}
			closeResources(con, session);
		}
		return returnV;
	}


	/**
	 * Records one review result, then promotes the case when no review of it is still open. The
	 * review row is updated by pk with status, remark and the current time. If no review row of
	 * the case has status 0 or 2 afterward, allcase.auditing_state becomes 2. Example: statuses
	 * {1, 1} promote the case, while {1, 0} leave it unchanged.
	 */
	public void writeTestCaseJson(JSONObject data, int projectId) throws Exception {
		int id = data.getInt("reviewId");
		int status = data.getInt("status");
		String remark = data.getString("remark");
		String name = data.getString("tableName");
		Timestamp date = CommonUtils.nowTimestamp();
		Session session = null;
		Connection conn = null;
		Statement st = null;
		PreparedStatement ps = null;
		try{
			session = openSession();
			conn = session.connection();
			st = conn.createStatement();
			StringBuffer sb = new StringBuffer();
			sb.append(" update tc_allcase_review set ")
			.append(" status = "+status)
			.append(", remark = ?")
			.append(", review_datetime ='"+date)
			.append("' where project_id = "+projectId );
			sb.append(" and pk_id =  "+id);
			ps = conn.prepareStatement(sb.toString());
			ps.setString(1, remark);
			int result = ps.executeUpdate();
			int ackId = caseSqlDao.findCaseId(name, st, String.valueOf(projectId));
			String sql = "select * from tc_allcase_review where fk_case_id = "+ackId+" and project_Id = "+projectId
				+" and status in (0,2) limit 1";
			ResultSet rss = st.executeQuery(sql);
			// no open or rejected review left: mark the case as reviewed
			if(!rss.next()){
				sql = "update allcase set auditing_state = 2 where pk_ID="+ackId+" and project_Id = '"+String.valueOf(projectId)+"'";
				st.executeUpdate(sql);
			}
			logger.debug(sb.toString());
			conn.commit();
		}catch (Exception e) {
			logger.error("reviewReqItems "+"评审用例"+e.getMessage());
			throw e;
		}finally{
			try {
				if(st!=null){
					st.close();
				}
				if(ps!=null){
					ps.close();
				}
			} catch (Exception e2) {
			}
			closeResources(conn, session);
		}
	}

	/**
	 * Deletes review rows of the case named by tableName. With "reviewId", only that row is
	 * removed and only while its status is 0; with "creator", only rows whose default1 equals that
	 * id. Without "reviewId", every matching row is removed and the case's auditing_state is reset
	 * to 0.
	 */
	public void exportTestCaseJson(JSONObject data, String projectId) throws Exception {
		String name = data.getString("tableName");
		Timestamp date = CommonUtils.nowTimestamp();
		Session session = null;
		Connection conn = null;
		Statement st = null;
		PreparedStatement ps = null;
		PreparedStatement deletePs = null;
		try{
			session = openSession();
			conn = session.connection();
			st = conn.createStatement();
			int id = caseSqlDao.findCaseId(name, st, String.valueOf(projectId));
			StringBuffer sb = new StringBuffer();
			sb.append(" delete from tc_allcase_review")
			.append(" where project_id = ?")
			.append(" and fk_case_id = "+id);
			if(data.get("reviewId")!=null){
				int rid = data.getInt("reviewId");
				sb.append(" and status = 0");
				sb.append(" and pk_id = "+rid);
			}
			if(data.get("creator")!=null){
				int uid = data.getInt("creator");
				sb.append(" and default1 = '"+uid+"'");
			}
			deletePs = conn.prepareStatement(sb.toString());
			deletePs.setString(1, projectId);
			boolean result = deletePs.execute();
			if(data.get("reviewId")==null){
				String sql = "update allcase set auditing_state = ? where pk_id = ? and project_Id = ?";
				ps = conn.prepareStatement(sql);
				ps.setInt(1, 0);
				ps.setInt(2, id);
				ps.setString(3, String.valueOf(projectId));
				ps.execute();
			}
			logger.debug(sb.toString());
			conn.commit();
		}catch (Exception e) {
			logger.error("reviewReqItems "+"删除用例评审"+e.getMessage());
			throw e;
		}finally{
			try {
				if(st!=null){
					st.close();
				}
				if(ps!=null){
					ps.close();
				}
				if(deletePs!=null){
					deletePs.close();
				}
			} catch (Exception e2) {
			}
			closeResources(conn, session);
		}
	}

	/**
	 * Returns at most one map describing the case row with this pk, or an empty list when no row
	 * matches. "revivew" holds the status name from Requirement2.reviewStatusNames indexed by
	 * auditing_state, so a state outside that array throws, and the catch turns any exception into
	 * a null result.
	 */
	public List queryCaseInfo(int caseId, String projectId) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement st = null;
		ResultSet rs = null;
		List result = new FastList();
		try{
			StringBuffer sb = new StringBuffer();
			sb.append(" select pk_id,name,group_name,table_name,version,description,auditing_state,precondition, ")
			.append(" is_invalidation,case_RBT,created_user,created_date from allcase ac")
			.append(" where ac.project_id  = ?")
			.append(" and ac.pk_id  = "+caseId);
			session = openSession();
			conn = session.connection();
			st = conn.prepareStatement(sb.toString());
			st.setString(1, projectId);
			rs = st.executeQuery();
			if(rs.next()){
				Map<String,Object> task = new HashMap<String,Object>();
				task.put("caseId", rs.getInt("pk_id"));
				task.put("name", rs.getString("name"));
				task.put("group", rs.getString("group_name"));
				task.put("tableName", rs.getString("table_name"));
				task.put("version", rs.getString("version"));
				task.put("desc", rs.getString("description"));
				task.put("revivew", Requirement2.reviewStatusNames[rs.getInt("auditing_state")]);
				task.put("precondition", rs.getString("precondition"));
				task.put("isInvalidation", rs.getInt("is_invalidation"));
				task.put("rbt", rs.getString("case_RBT"));
				task.put("desc", rs.getString("description"));
				task.put("createdUser", rs.getString("created_user"));
				task.put("createdDate", rs.getString("created_date"));
				result.add(task);
			}
		}catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			try {
				if(rs!=null){
					rs.close();
				}
			} catch (Exception e2) {
			}
			try {
				if(st!=null){
					st.close();
				}
			} catch (Exception e2) {
			}
			closeResources(conn, session);
		}
		return result;
	}
	/**
	 * Applies one status and remark to many review items as one batch. Each "detail" entry adds an
	 * update matching its caseId and itemId, restricted to rows of the given reviewer. Without
	 * "detail", an empty batch is executed and nothing changes.
	 */
	public void batchReviewCase(JSONObject data, int projectId) throws Exception {
		int status = data.getInt("status");
		int uid = data.getInt("reviewer");
		String remark = data.getString("remark");
		Object ackId = null;
		Timestamp date = CommonUtils.nowTimestamp();
		Session session = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try{
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			sb.append(" update tc_allcase_review set ")
			.append(" status = "+status)
			.append(", remark = ?")
			.append(", review_datetime ='"+date)
			.append("' where project_id = "+projectId )
			.append(" and reviewer = "+uid);
			sb.append(" and fk_case_id = ?");
			sb.append(" and pk_id = ?");
			ps = conn.prepareStatement(sb.toString());
			logger.debug(sb.toString());
			if(data.get("detail")!=null){
				JSONArray reviewCase = JSONArray.fromObject(data.get("detail"));
				for (Iterator<JSONObject> iter = reviewCase.iterator();iter.hasNext();){
					JSONObject rObj = iter.next();
					int caseId = rObj.getInt("caseId");
					int itemId = rObj.getInt("itemId");
					ps.setString(1, remark);
					ps.setInt(2, caseId);
					ps.setInt(3, itemId);
					ps.addBatch();
				}
			}
			ps.executeBatch();
			conn.commit();
		}catch (Exception e) {
			logger.error("batchReviewCase "+"评审用例"+e.getMessage());
			e.printStackTrace();
			throw e;
		}finally{
			try {
				if(ps!=null){
					ps.close();
				}
			} catch (Exception e2) {
			}
			closeResources(conn, session);
		}
	}

	/**
	 * Lists the open reviews, status 0, assigned to the reviewer in the project, with case pk,
	 * table name, name, review pk and status. An SQLException is logged at debug level and the
	 * rows read so far are returned.
	 */
	public List queryCaseTask(int projectId, int reviewerId) throws Exception {
		Session session = null;
		Connection conn = null;
		List result = new FastList();
		StringBuffer sb = new StringBuffer();
		sb.append(" select cas.pk_id,cas.table_name,cas.name,review.pk_id,review.status from allcase cas ");
		sb.append(" inner join tc_allcase_review review ");
		sb.append(" on cas.project_id = review.project_id and cas.pk_id = review.fk_case_id ");
		sb.append(" where  review.status = 0 ");
		sb.append(" and cas.project_id = "+projectId);
		sb.append(" and review.reviewer = "+reviewerId);
		Statement st = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn=session.connection();
			st = conn.createStatement();
			rs = st.executeQuery(sb.toString());
			logger.debug("SQL queryCaseTask"+sb.toString());
			while(rs.next()){
				Map reMap =new HashMap();
				reMap.put("caseId", rs.getInt("cas.pk_id"));
				reMap.put("itemId", rs.getInt("review.pk_id"));
				reMap.put("tableName", rs.getString("cas.table_name"));
				reMap.put("name", rs.getString("cas.name"));
				reMap.put("status", rs.getInt("review.status"));
				result.add(reMap);
			}
		} catch (SQLException e) {
			logger.debug("SQL queryCaseTask"+sb.toString()+e.getMessage());
		}finally{
			try {
				if(rs!=null){
					rs.close();
				}
			} catch (Exception e2) {
			}
			try {
				if(st!=null){
					st.close();
				}
			} catch (Exception e2) {
			}
			closeResources(conn, session);
		}
		return result;
	}

	/**
	 * Snapshots a case by table name into five lists: "caseList" (the allcase row), "childList"
	 * (allcase_set), "depList" (allcase_set_dep), "ioList" (allcase_set_io) and "reviewList"
	 * (tc_allcase_review). The set tables match on set name, and reviews match on the pk from the
	 * first query, which stays 0 when no case row is found. restoreCaseSnapshot reads this same
	 * key layout.
	 */
	public Map loadTableMap(String caseName, String projectId) throws SQLException {

		Map map = new HashMap();
		List caseList = new ArrayList();//主记录
		List childList = new ArrayList();//集合子记录
		List ioList = new ArrayList();//记录用例出入参
		List depList = new ArrayList();//依赖
		List reviewList = new ArrayList();//评审
		StringBuffer fetchsql = new StringBuffer();
		int pkId = 0;
		ResultSet caseSet = null;
		PreparedStatement pt = null;
		Connection conn = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();
			fetchsql
			.append(
					"SELECT PK_ID,FK_SCENE_ID,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,AUDITING_STATE,PRECONDITION,IS_INVALIDATION,CASE_RBT,CREATED_USER,CREATED_DATE FROM allcase a")
					.append(" where project_Id = ? and table_Name = ?");
			pt = conn.prepareStatement(fetchsql.toString());
			pt.setString(1, projectId);
			pt.setString(2, caseName);

			caseSet = pt.executeQuery();
			if (caseSet.next()) {
				pkId = caseSet.getInt("PK_ID");
				Map caseMap = new HashMap();
				caseMap.put("PK_ID", pkId);
				caseMap.put("FK_SCENE_ID", caseSet.getInt("FK_SCENE_ID"));
				caseMap.put("PROJECT_ID", caseSet.getString("PROJECT_ID"));
				caseMap.put("RQID", caseSet.getInt("RQID"));
				caseMap.put("GROUP_NAME", caseSet.getString("GROUP_NAME"));
				caseMap.put("NAME", caseSet.getString("NAME"));
				caseMap.put("TABLE_NAME", caseSet.getString("TABLE_NAME"));
				caseMap.put("VERSION", caseSet.getString("VERSION"));
				caseMap.put("DESCRIPTION", caseSet.getString("DESCRIPTION"));
				caseMap.put("AUDITING_STATE", caseSet.getString("AUDITING_STATE"));
				caseMap.put("PRECONDITION", caseSet.getString("PRECONDITION"));
				caseMap.put("IS_INVALIDATION", caseSet
						.getInt("IS_INVALIDATION"));
				caseMap.put("CASE_RBT", caseSet.getString("CASE_RBT"));
				caseMap.put("CREATED_USER", caseSet.getString("CREATED_USER"));
				caseMap.put("CREATED_DATE", caseSet.getDate("CREATED_DATE"));
				caseList.add(caseMap);
			}
			map.put("caseList", caseList);
			fetchsql.delete(0, fetchsql.length());
			fetchsql
					.append(
					"SELECT PROJECT_ID,CASE_NAME,CASE_CLAZZ,CASE_TYPE,CASE_ROLE,CASE_DATA,TABLE_NAME,WL_ACTION,WL_CASE,VERSION,DESCRIPTION,CASE_STATE,SET_NAME FROM allcase_set ")
					.append(" where project_Id = ? and set_Name =?");
			pt = conn.prepareStatement(fetchsql.toString());
			pt.setString(1, projectId);
			pt.setString(2, caseName);
			caseSet = pt.executeQuery();
			while (caseSet.next()) {
				Map childMap = new HashMap();
				childMap.put("PROJECT_ID", caseSet.getString("PROJECT_ID"));
				childMap.put("CASE_NAME", caseSet.getString("CASE_NAME"));
				childMap.put("CASE_CLAZZ", caseSet.getString("CASE_CLAZZ"));
				childMap.put("CASE_TYPE", caseSet.getString("CASE_TYPE"));
				childMap.put("CASE_ROLE", caseSet.getString("CASE_ROLE"));
				childMap.put("CASE_DATA", caseSet.getString("CASE_DATA"));
				childMap.put("TABLE_NAME", caseSet.getString("TABLE_NAME"));
				childMap.put("WL_ACTION", caseSet.getInt("WL_ACTION"));
				childMap.put("WL_CASE", caseSet.getString("WL_CASE"));
				childMap.put("VERSION", caseSet.getString("VERSION"));
				childMap.put("DESCRIPTION", caseSet.getString("DESCRIPTION"));
				childMap.put("CASE_STATE", caseSet.getInt("CASE_STATE"));
				childMap.put("SET_NAME", caseSet.getString("SET_NAME"));
				childList.add(childMap);
			}
			map.put("childList", childList);
			fetchsql.delete(0, fetchsql.length());
			fetchsql
					.append(
					"SELECT PROJECT_ID,CASE_NAME,DEPEND,DEPEND_STATE,SET_NAME FROM allcase_set_dep")
					.append(" where project_Id = ? and set_Name =?");
			pt = conn.prepareStatement(fetchsql.toString());
			pt.setString(1, projectId);
			pt.setString(2, caseName);
			caseSet = pt.executeQuery();
			while (caseSet.next()) {
				Map dependMap = new HashMap();
				dependMap.put("PROJECT_ID", caseSet.getString("PROJECT_ID"));
				dependMap.put("CASE_NAME", caseSet.getString("CASE_NAME"));
				dependMap.put("DEPEND", caseSet.getString("DEPEND"));
				dependMap.put("DEPEND_STATE", caseSet.getInt("DEPEND_STATE"));
				dependMap.put("SET_NAME", caseSet.getString("SET_NAME"));
				depList.add(dependMap);
			}
			map.put("depList", depList);
			fetchsql.delete(0, fetchsql.length());
			fetchsql
					.append(
					"SELECT PROJECT_ID,TYPE,NAME,ASSIGN,VALUE,DESCRIPTION,STATE,SET_NAME FROM allcase_set_io ")
					.append(" where project_Id = ? and set_Name =?");
			pt = conn.prepareStatement(fetchsql.toString());
			pt.setString(1, projectId);
			pt.setString(2, caseName);
			caseSet = pt.executeQuery();
			while (caseSet.next()) {
				Map ioMap = new HashMap();
				ioMap.put("PROJECT_ID", caseSet.getString("PROJECT_ID"));
				ioMap.put("TYPE", caseSet.getString("TYPE"));
				ioMap.put("NAME", caseSet.getString("NAME"));
				ioMap.put("ASSIGN", caseSet.getString("ASSIGN"));
				ioMap.put("VALUE", caseSet.getString("VALUE"));
				ioMap.put("DESCRIPTION", caseSet.getString("DESCRIPTION"));
				ioMap.put("STATE", caseSet.getString("STATE"));
				ioMap.put("SET_NAME", caseSet.getString("SET_NAME"));
				ioList.add(ioMap);
			}
			map.put("ioList", ioList);
			fetchsql.delete(0, fetchsql.length());
			fetchsql
					.append(
					"SELECT PK_ID,FK_CASE_ID,PROJECT_ID,REVIEWER,STATUS,REMARK,REVIEW_DEADLINE,DEFAULT1 FROM tc_allcase_review ")
					.append(" where project_Id = ? and FK_CASE_ID =?");
			pt = conn.prepareStatement(fetchsql.toString());
			pt.setInt(1, Integer.parseInt(projectId));
			pt.setInt(2, pkId);
			caseSet = pt.executeQuery();
			while (caseSet.next()) {
				Map reviewMap = new HashMap();
				reviewMap.put("PK_ID", caseSet.getInt("PK_ID"));
				reviewMap.put("FK_CASE_ID", caseSet.getInt("FK_CASE_ID"));
				reviewMap.put("PROJECT_ID", caseSet.getInt("PROJECT_ID"));
				reviewMap.put("REVIEWER", caseSet.getString("REVIEWER"));
				reviewMap.put("STATUS", caseSet.getInt("STATUS"));
				reviewMap.put("REMARK", caseSet.getString("REMARK"));
				reviewMap.put("REVIEW_DEADLINE", caseSet
						.getDate("REVIEW_DEADLINE"));
				reviewMap.put("DEFAULT1", caseSet.getString("DEFAULT1"));
				reviewList.add(reviewMap);
			}
			map.put("reviewList", reviewList);
		} finally {
			if(caseSet != null){
				caseSet.close();
			}
			if(pt != null){
				pt.close();
			}
			if(conn != null){
				conn.close();
			}
			if(session != null){
				session.close();
			}
		}
		return map;
	}

	/**
	 * Restores from a snapshot shaped like loadTableMap's output. It returns at once when
	 * "caseList" is missing or empty. Otherwise it updates the case row and replaces its
	 * allcase_set rows, taking the table name, pk and project id from the first case map.
	 */
	public void restoreCaseSnapshot(JSONObject data)
			throws SQLException {
		int pId = 0;
		List caseList = (List) data.get("caseList");//主记录
		List childList = (List) data.get("childList");//集合子记录
		List depList = (List) data.get("depList");//依赖
		List ioList = (List) data.get("ioList");//记录用例出入参
		List reviewList = (List) data.get("reviewList");//评审
		if((caseList == null ) || (caseList.size() == 0)){
			return ;
		}
		Map caseMap = (Map)caseList.get(0);
		String  caseName = caseMap.get("TABLE_NAME").toString();
		pId = Integer.parseInt(caseMap.get("PK_ID").toString());
		String projectId = caseMap.get("PROJECT_ID").toString();
		PreparedStatement ps = null;
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			this.updateCaseRecord(caseMap,ps,conn);
			this.saveCaseSetRecords(childList,ps,caseName,conn,projectId);
		}  finally {
			if(ps != null){
				ps.close();
			}
			if(conn != null){
				conn.close();
			}
			if(session != null){
				session.close();
			}
		}


	}
	/**
	 * Overwrites the case row matched by pk and project with every value from the map. Each value
	 * goes through toString, so a null entry throws NullPointerException; the creation date is
	 * written as its string form.
	 */
	public void updateCaseRecord(Map caseMap,PreparedStatement ps,Connection conn) throws SQLException{
		StringBuffer updateSql = new StringBuffer();
		updateSql.append("UPDATE allcase set FK_SCENE_ID=?,RQID=?,GROUP_NAME=?,NAME=?,VERSION=?,")
		.append("DESCRIPTION=?,AUDITING_STATE=?,PRECONDITION=?,IS_INVALIDATION=?,CASE_RBT=?,CREATED_USER=?,CREATED_DATE=? ")
		.append(" where PK_ID = ? and PROJECT_ID = ?");
		ps = conn.prepareStatement(updateSql.toString());
		ps.setInt(1, Integer.parseInt(caseMap.get("FK_SCENE_ID").toString()));
		ps.setInt(2, Integer.parseInt(caseMap.get("RQID").toString()));
		ps.setString(3, caseMap.get("GROUP_NAME").toString());
		ps.setString(4,caseMap.get("NAME").toString());
		ps.setString(5, caseMap.get("VERSION").toString());
		ps.setString(6, caseMap.get("DESCRIPTION").toString());
		ps.setInt(7, Integer.parseInt(caseMap.get("AUDITING_STATE").toString()));
		ps.setString(8, caseMap.get("PRECONDITION").toString());
		ps.setInt(9, Integer.parseInt(caseMap.get("IS_INVALIDATION").toString()));
		ps.setString(10, caseMap.get("CASE_RBT").toString());
		ps.setString(11, caseMap.get("CREATED_USER").toString());
		ps.setString(12, caseMap.get("CREATED_DATE").toString());
		ps.setInt(13, Integer.parseInt(caseMap.get("PK_ID").toString()));
		ps.setString(14,caseMap.get("PROJECT_ID").toString());
		ps.executeUpdate();

	}
	/**
	 * Deletes every allcase_set row of the set, then batch-inserts the child maps. CASE_DATA,
	 * TABLE_NAME, WL_CASE and SET_NAME are cast and may be null; the other values go through
	 * toString or parseInt and must be present. Each row's SET_NAME comes from its own map, not
	 * from caseName.
	 */
	public void saveCaseSetRecords(List childList,PreparedStatement ps,String caseName,Connection conn,String projectId) throws SQLException{
		StringBuffer insertSql = new StringBuffer();
		insertSql
				.append("delete from allcase_set  where set_Name = ? and PROJECT_ID = ?");
		ps = conn.prepareStatement(insertSql.toString());
		ps.setString(1, caseName);
		ps.setString(2, projectId);
		ps.executeUpdate();
		insertSql.delete(0, insertSql.length());
		if((childList != null ) && (childList.size() > 0)){
			insertSql
			.append("insert into allcase_set (PROJECT_ID,CASE_NAME,CASE_CLAZZ,CASE_TYPE,CASE_ROLE,CASE_DATA,TABLE_NAME,WL_ACTION,WL_CASE,VERSION,DESCRIPTION,CASE_STATE,SET_NAME) values(?,?,?,?,?,?,?,?,?,?,?,?,?)");
			ps = conn.prepareStatement(insertSql.toString());
			for(int i=0;i<childList.size();i++){
				Map tmp = (Map)childList.get(i);
				ps.setString(1, tmp.get("PROJECT_ID").toString());
				ps.setString(2, tmp.get("CASE_NAME").toString());
				ps.setString(3, tmp.get("CASE_CLAZZ").toString());
				ps.setInt(4, Integer.parseInt(tmp.get("CASE_TYPE").toString()));
				ps.setString(5, tmp.get("CASE_ROLE").toString());
				ps.setString(6, (String)tmp.get("CASE_DATA"));
				ps.setString(7, (String)tmp.get("TABLE_NAME"));
				ps.setInt(8, Integer.parseInt(tmp.get("WL_ACTION").toString()));
				ps.setString(9, (String)tmp.get("WL_CASE"));
				ps.setString(10, tmp.get("VERSION").toString());
				ps.setString(11, tmp.get("DESCRIPTION").toString());
				ps.setInt(12, Integer.parseInt(tmp.get("CASE_STATE").toString()));
				ps.setString(13, (String)tmp.get("SET_NAME"));
				ps.addBatch();
			}
			ps.executeBatch();
		}
	}

	/**
	 * Returns the field array the helper produces for the case pk and type.
	 */
	public String[] getTestCaseArray(int caseId, String caseType) throws SQLException{
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn    = session.connection();
			return caseSqlDao.findCaseInfo(caseId, conn, caseType);
		} finally {
			closeResources(conn, session);
		}

	}
	/**
	 * Inserts one upload record with a key from the allupload_file sequence. fileInfo must hold
	 * "projectId", "type", "filepath", "file" and "id", the last becoming fk_id. Returns true
	 * whenever no exception is thrown.
	 */
	public boolean addUploadRecord(JSONObject fileInfo) throws SQLException{

		String sql = "insert into allupload_file(pk_id, file_type, filepath, file1,fk_id,project_id)";
		sql+=" values(?,?,?,?,?,?)";
		PreparedStatement ps = null;
		Session session = null;
		Connection conn = null;
		try{
			int id = sequenceDao.findRow("allupload_file",fileInfo.getInt("projectId"));
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, id);
			ps.setInt(2, fileInfo.getInt("type"));
			ps.setString(3, fileInfo.getString("filepath"));
			ps.setString(4, fileInfo.getString("file"));
			ps.setInt(5, fileInfo.getInt("id"));
			ps.setInt(6, fileInfo.getInt("projectId"));
			ps.execute();
			conn.commit();
		}finally{
			if(ps != null){
				ps.close();
			}
			closeResources(conn, session);
		}
		return true;
	}
	/**
	 * Lists uploads of one file type for one owner as fileId and filename maps; rows whose file1
	 * is blank are skipped after their map is built.
	 */
	public List listTestCaseSlice(int projectId, int fkId, int fileType) throws SQLException{
		List system = new ArrayList();
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select pk_id,file1 from allupload_file where project_id=? and file_type=? and fk_id=?";
		try{
			ps = conn.prepareStatement(sql);
			ps.setInt(1, projectId);
			ps.setInt(2, fileType);
			ps.setInt(3, fkId);
			rs = ps.executeQuery();
			while(rs.next()){
				Map pic = new HashMap();
				pic.put("fileId", rs.getInt("pk_id"));
				pic.put("filename", rs.getString("file1"));
				if(CommonUtils.isBlankOrNull(rs.getString("file1"))){
					continue;
				}
				system.add(pic);
			}
		}finally{
			rs.close();
			ps.close();
			closeResources(conn, session);
		}
		return system;
	}
	/**
	 * Returns a JSON object holding only the filepath of the first matching upload, or null when
	 * none matches.
	 */
	public JSONObject buildTestCaseJson(int fileType, int projectId, int fkId) throws SQLException{
		JSONObject data = null;
		Session session = openSession();
		Connection conn = session.connection();
		String sql  = "select file1,filepath from allupload_file ";
		sql += "where file_type="+fileType+" and fk_id="+fkId+" and project_id="+projectId;
		Statement st  = null;
		ResultSet rs = null;
		try{
			st = conn.createStatement();
			rs = st.executeQuery(sql);
			if(rs.next()){
				data = new JSONObject();
				data.put("filepath", rs.getString("filepath"));
			}
		}finally{
			rs.close();
			st.close();
			closeResources(conn, session);
		}
		return data;
	}
	/**
	 * Delegates to isValidJson, which deletes the upload row.
	 */
	public boolean checkTestCaseJson(JSONObject fileInfo){
		return isValidJson(fileInfo);
	}
	/**
	 * Deletes the upload row given by "fileId" and "projectId" and commits. Returns true only when
	 * both steps succeed; any exception is logged at info level and false is returned.
	 */
	public boolean isValidJson(JSONObject fileInfo){
		boolean flag = false;
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		String sql = "delete from  allupload_file  where pk_id=? and project_id=?";
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, fileInfo.getInt("fileId"));
			ps.setInt(2, fileInfo.getInt("projectId"));
			ps.execute();
			conn.commit();
			flag = true;

		} catch (Exception e) {
			logger.info(e.getMessage());
		} finally {
			try {
				if (ps != null) {
					ps.close();
				}
			} catch (SQLException e) {
				logger.info(e.getMessage());
			}
			try {
				closeResources(conn, session);
			} catch (SQLException e) {
				logger.info(e.getMessage());
			}
		}
		return flag;
	}
	/**
	 * Returns, as strings, the pks of all cases in the scene; errors are logged and the ids read
	 * so far are returned.
	 */
	public List listTestCaseRange(int sceneId, int projectId){
		List caseRange = new ArrayList();
		Connection conn = openSession().connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select pk_id from allcase where fk_scene_id = ? and project_id = ?";
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, sceneId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			while(rs.next()){
				caseRange.add(rs.getString("pk_id"));
			}
		} catch (Exception e) {
			e.printStackTrace();
			logger.info(e.getMessage());
		} finally {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return caseRange;
	}
	/**
	 * Lists the files attached to cases of one scene, joining uploads to cases on fk_id and cases
	 * to tc_req_scene on fk_scene_id. obj must hold "id", the scene pk, and "projectId", applied
	 * to all three tables. Each result map has id, project_id and the three file paths.
	 */
	public List convertMapToList(Map obj) throws SQLException{
		List system = new ArrayList();
		Connection conn = openSession().connection();
		ResultSet rs = null;
		PreparedStatement ps = null;
		String sql = "select f.pk_id , f.project_id , f.filepath , f.filepath2 , f.filepath3 " +
			"from allupload_file f inner join allcase c on f.fk_id = c.pk_id " +
			"inner join tc_req_scene s on c.fk_scene_id = s.pk_id " +
			"where s.pk_id = ? and  f.project_id =? and c.project_id = ? and s.project_id =?";
		int i = 1;
		ps = conn.prepareStatement(sql);
		ps.setString(i++, obj.get("id").toString());
		ps.setString(i++, obj.get("projectId").toString());
		ps.setString(i++, obj.get("projectId").toString());
		ps.setString(i++, obj.get("projectId").toString());
		rs = ps.executeQuery();
		while(rs.next()){
			Map tmp = new HashMap();
			tmp.put("id", rs.getString("f.pk_id"));
			tmp.put("project_id", rs.getString("f.project_id"));
			tmp.put("filePath", rs.getString("f.filepath"));
			tmp.put("filePath2", rs.getString("f.filepath2"));
			tmp.put("filePath3",rs.getString("f.filepath3"));
			system.add(tmp);
		}
		conn.close();
		return system;
	}
	/**
	 * Deletes uploads in one batch; each map needs "project_id" and "id", the keys
	 * convertMapToList produces. The parameter index is reset after every row so each row binds
	 * parameters 1 and 2.
	 */
	public void saveTestCaseList(List objs) throws SQLException{
		Connection conn = openSession().connection();
		PreparedStatement ps = null;
		String sql = "delete from allupload_file where project_id = ? and pk_id = ?";
		int i = 1;
		ps = conn.prepareStatement(sql);
		for(Map objTmp : (List<Map>) objs){
			ps.setString(i++, objTmp.get("project_id").toString());
			ps.setString(i++, objTmp.get("id").toString());
			ps.addBatch();
			i=1;
		}
		ps.executeBatch();
		conn.commit();
		conn.close();
	}
	/**
	 * Inserts one upload row per map with consecutive keys reserved in one call, using the first
	 * map's project id. Example: three maps and a reserved start of 80 give keys 80, 81 and 82.
	 * Every value is cast to String, and non-SQL exceptions are rethrown as SQLException. A null
	 * or empty list returns at once, with the finally still releasing the session.
	 */
	public void flushTestCaseList(List obj) throws SQLException{
		Session session = openSession();
		Connection conn = session.connection();
		PreparedStatement ps = null;
		try{
			if((obj==null) || (obj.size() == 0))return;
			Map tmp = (Map) obj.get(0);
			int id = sequenceDao.countRowsAt("allupload_file", obj.size(), Integer.parseInt(((String)tmp.get("projectId")).toString()));
			String sql = "insert into allupload_file (pk_id , project_id , file_type , filepath , filepath2 , filepath3 , file1 , file2 , file3 , fk_id) "+
							"values(?,?,?,?,?,?,?,?,?,?)";
			int i = 1;
			ps = conn.prepareStatement(sql);
			for(Map objTmp : (List<Map>) obj){
				ps.setInt(i++, id++);
				ps.setString(i++, (String)objTmp.get("projectId"));
				ps.setString(i++, (String)objTmp.get("fileType"));
				ps.setString(i++, (String)objTmp.get("filepath"));
				ps.setString(i++, (String)objTmp.get("filepath2"));
				ps.setString(i++, (String)objTmp.get("filepath3"));
				ps.setString(i++, (String)objTmp.get("file1"));
				ps.setString(i++, (String)objTmp.get("file2"));
				ps.setString(i++, (String)objTmp.get("file3"));
				ps.setString(i++, (String)objTmp.get("fk_id"));
				ps.addBatch();
				i=1;
			}
			ps.executeBatch();
			conn.commit();
		}catch (Exception e) {
			e.printStackTrace();
			if (e instanceof SQLException) {
				throw (SQLException) e;
			}
			throw new SQLException(e.toString());
		}finally{
			if(ps != null){
				ps.close();
			}
			closeResources(conn, session);
		}
	}
	/**
	 * Returns the first upload whose fk_id equals the scene id, as a map of ids, paths and file
	 * names, or null when there is none; both values are read from the map as strings.
	 */
	public Map normalizeTestCaseMap(Map scene) throws SQLException{
		Map tmp = null;
		Connection conn = openSession().connection();
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select pk_id , project_id , filepath , filepath2 , filepath3 , file1 , file2 ,file3 from allupload_file where project_id = ? and fk_id = ?";
		int i = 1;
		ps = conn.prepareStatement(sql);
		ps.setString(i++, (String)scene.get("projectId"));
		ps.setString(i++, (String)scene.get("sceneId"));
		rs = ps.executeQuery();
		if(rs.next()){
			tmp = new HashMap();
			tmp.put("id", rs.getString("pk_id"));
			tmp.put("projectId", rs.getString("project_id"));
			tmp.put("filePath", rs.getString("filepath"));
			tmp.put("filePath2", rs.getString("filepath2"));
			tmp.put("filePath3", rs.getString("filepath3"));
			tmp.put("file1", rs.getString("file1"));
			tmp.put("file2", rs.getString("file2"));
			tmp.put("file3", rs.getString("file3"));
		}
		conn.close();
		return tmp;
	}
}
