/*
 * Implements TestCaseService by opening a Hibernate session for each call, taking its JDBC
 * connection, and either delegating to the DAO objects held in the four factory-supplied fields or
 * running SQL directly against tables such as allset_set, allset_set_io, allset, tc_req_scene and
 * allcase. Most write methods switch off auto-commit, commit on success and roll back on an
 * exception, so the DAO calls made inside one method share a single transaction. Every
 * session-opening method ends in closeResources. A few helpers such as queryScenes, buildCaseTree
 * and saveCaseIo take the caller's connection instead of opening their own. composeCaseText and
 * saveCaseIo write case rows and io rows in one flow.
 */
package com.ixvavex.testcenter.dao;

import com.ralrivo.tc.dao.CaseRelation;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.LeafDataNode;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.dao.TestCaseDao3;
import com.ralrivo.tc.dao.TestPlanDao2;
import com.ralrivo.tc.dao.UserScopedDao;
import com.ralrivo.tc.model.MenuNode;
import com.ralrivo.tc.tester.TestRecord;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.testcase.TestNode;
import com.ixvavex.testcenter.service.TestCaseService;
import com.ixvavex.testcenter.util.CommonUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONObject;

import org.hibernate.Session;

public class AllsetDao extends UserScopedDao implements TestCaseService {
	/**
	 * Fetched once per AllsetDao instance from the factory singleton and used by most methods,
	 * always with a connection that the calling method opens.
	 */
	private final TestPlanDao2 caseDao = DaoFactoryImpl.getInstance().getTestPlanDao2();

	/**
	 * Argument and io-row DAO. It is reached through attachSteps, writeCaseResult, listStepValues,
	 * listCaseParams, readCaseParams, listCaseHistory, checkCaseStatus and the two query helpers.
	 */
	private final CaseRelation argumentDao = DaoFactoryImpl.getInstance().getCaseRelation();

	/**
	 * Supplies the numeric suffix for new "Set" keys in buildCaseTitle and splitCaseFields. Both
	 * call it with the table name "set_allset" before any session is opened.
	 */
	private final TableNames idGenerator = DaoFactoryImpl.getInstance().getTableNames();

	/**
	 * Used by getCaseSource, cloneCase and buildCase. Each of them passes the project or user
	 * value as an Integer parsed from a string.
	 */
	private final TestCaseDao3 requestDao = DaoFactoryImpl.getInstance().getTestCaseDao3();

	/**
	 * Has an empty body, so the call does nothing with the SQL text or the vector.
	 */
	public void storeCaseList(String storeCaseListSql, Vector dataVector, String left) throws Exception {
	}

	/**
	 * Has an empty body. hasCaseAccess, buildCaseTitle, listCaseNames, isCaseRunnable, isCaseValid
	 * and buildCaseTree call it before their DAO work.
	 */
	public void ensureOpen() {
	}

	/**
	 * Read-only check. No transaction is started, so the connection stays in whatever auto-commit
	 * mode the session gives it.
	 */
	public boolean validateStep(String setName, String userCode, int fromIndex, String toIndex) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		boolean flag = false;
		try {
			// The first argument is always passed as an empty string. fromIndex and toIndex are
			// forwarded in the DAO's own parameter order.
			flag = caseDao.existsOtherName("", setName, userCode, fromIndex, conn, toIndex);
		} catch (Exception ex) {
			throw ex;
		} finally {
			closeResources(conn, session);
		}
		return flag;
	}

	/**
	 * Same call as isCasePublic except for the mode value 1 passed to isStepValid.
	 */
	public boolean canEditCase(String geneKeyStr, String projectId) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		boolean flag = false;
		try {
			flag = caseDao.isStepValid(geneKeyStr, 1, conn, projectId);
		} catch (Exception ex) {
			throw ex;
		} finally {
			closeResources(conn, session);
		}
		return flag;
	}

	// 判断用例是不是公共用例
	public boolean isCasePublic(String geneKeyStr, String projectId) throws Exception {
		Session session = openSession();
		Connection conn = null;
		boolean result = false;
		try {
			conn = session.connection();
			// Differs from canEditCase only in passing mode value 2 to the same DAO method.
			result = caseDao.isStepValid(geneKeyStr, 2, conn, projectId);
		} catch (Exception ex) {
			throw ex;
		} finally {
			closeResources(conn, session);
		}

		return result;
	}

	public void recordCaseRun(String depend, String startFlag, int index, String caseKey) {
	}

	/**
	 * Looks up a requirement node by name and scene and returns it directly. The connection is
	 * closed only on the normal path, since there is no finally block.
	 */
	public TestNode getCaseSuite(String name, String sceneName) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		LeafDataNode caseNode = null;
		caseNode = new LeafDataNode();
		// The returned node comes from the DAO. The LeafDataNode created above is not what the
		// method returns.
		TestNode leafDataNode = caseDao.findRequirement(name, conn, sceneName);
		closeResources(conn, session);
		return leafDataNode;
	}

	/**
	 * 创建用例的顺序、依赖等信息
	 */
	public void linkCases(TestCaseNode fromCase, TestCaseNode toMove, String projectId) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		Object result = null;
		try {
			// Every moveTestCase call in the loop below joins one transaction, so a failure on any
			// parameter undoes the earlier moves too.
			conn.setAutoCommit(false);
			String testTitle = "";
			List allRows = new ArrayList();
			StringBuffer sql = new StringBuffer();
			// Reads the existing case names of the target set so that the generated names below
			// avoid them. The set is keyed by fromCase.getKey() and a numeric project id.
			sql.append("SELECT case_name FROM allset_set where set_name = ?").append(" and project_id = ?");
			PreparedStatement Stmt = conn.prepareStatement(sql.toString());
			Stmt.setString(1, fromCase.getKey());
			Stmt.setInt(2, Integer.parseInt(projectId));
			ResultSet listRs = Stmt.executeQuery();
			while (listRs.next()) {
				allRows.add(listRs.getString(1));
			}
			listRs.close();
			Stmt.close();
			// toMove carries comma-separated lists: the value list drives the loop and the clazz
			// list is indexed in parallel. The clazz list therefore needs at least as many entries
			// as the value list at each non-empty position.
			String[] paramName = toMove.getValue().split(",");
			String[] paramArray = toMove.getClazz().split(",");
			int tempi = 0;
			String toMoveName = toMove.getName();
			// Example: name "login", existing rows "login_0" and "login_2", values "a,,b". tempi
			// skips 0, so "a" becomes "login_1" and tempi becomes 2. The empty entry is skipped.
			// "b" skips 2 and becomes "login_3".
			for (int i = 0; i < paramName.length; i++) {
				if (!"".equals(paramName[i])) {
					while (allRows.contains(toMoveName.concat("_").concat(String.valueOf(tempi)))) {
						tempi++;
					}
					testTitle = toMoveName.concat("_").concat(String.valueOf(tempi));
					// The same toMove object is rewritten and passed again on each pass, so after
					// the call it holds the last parameter's name, category, value and key. The
					// suffix stays based on toMoveName, which was captured before the loop.
					toMove.setName(testTitle);
					toMove.setCategory(paramArray[i]);
					toMove.setValue(paramName[i]);
					toMove.setKey(paramName[i]);
					caseDao.moveTestCase(fromCase, toMove, conn, projectId);
					// allRows is never updated with the new names, so this increment is what keeps
					// two names made in the same call from colliding.
					tempi++;
				}
			}
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		} finally {
			closeResources(conn, session);
		}
	}

	/**
	 * Runs resetTestPlan in its own transaction and rethrows any failure after rolling back.
	 */
	public void clearCaseData(String caseName, String groupName, String conditionId) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		try {
			conn.setAutoCommit(false);
			caseDao.resetTestPlan(caseName, groupName, conn, conditionId);
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		} finally {
			closeResources(conn, session);
		}
	}

	/**
	 * 验证用例
	 */
	public boolean hasCaseAccess(String action, String groupName) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		boolean result = false;
		try {
			ensureOpen();
			// The commit on the next line runs without auto-commit having been turned off here, so
			// its effect depends on the session's connection mode.
			result = caseDao.testPlanExists(action, conn, groupName);
			conn.commit();
		} catch (Exception e) {
			throw e;
		} finally {
			closeResources(conn, session);
		}
		return result;
	}

	/**
	 * The rollback is wrapped so that a failing rollback cannot hide the original exception, which
	 * is rethrown.
	 */
	public void attachSteps(TestCaseNode testCaseNode, Vector assertResult, String testCaseKey) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		try {
			conn.setAutoCommit(false);
			argumentDao.addArguments(testCaseNode, assertResult, conn, testCaseKey);
			conn.commit();
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (SQLException ee) {

			}
			throw e;
		} finally {
			closeResources(conn, session);
		}
	}

	/**
	 * Stores one io row with its value through the argument DAO in a single committed transaction.
	 */
	public void writeCaseResult(TestCaseNode callStep, int frontStep, String key, String testValue, String caseKey, String testRuntime, String testCase) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		try {
			conn.setAutoCommit(false);
			argumentDao.addIoRowWithValue(callStep, frontStep, key, testValue, caseKey, testRuntime, conn, testCase);
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		} finally {
			closeResources(conn, session);
		}
	}

	public String buildCaseTitle(String groupName2, String serviceNodeValue, String userCode) throws Exception {
		Session session = null;
		Connection conn = null;
		String newgroupName = null;
		try {
			// 获取需要的条数
			int temp = idGenerator.findRow("set_allset", Integer.parseInt(userCode));
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// Example: findRow returns 12, so the set is renamed to "Set12" and that string is
			// returned.
			newgroupName = "Set".concat(String.valueOf(temp));
			ensureOpen();
			caseDao.updateTestPlan(groupName2, serviceNodeValue, newgroupName, conn, userCode);
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			// Any failure ends in a rollback and a null result instead of an exception, so callers
			// must check for null.
			return null;
		} finally {
			closeResources(conn, session);
		}
		return newgroupName;
	}

	/**
	 * Loads the case tree via addTestCase, then enriches each child with its dependent cases and,
	 * where one exists, a reason label.
	 */
	public TestCaseNode updateCase(String functionNodeValue, String caseKey, TestCaseNode req, String groupName) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		TestCaseNode result = null;
		try {
			result = caseDao.addTestCase(functionNodeValue, caseKey, req, conn, groupName);
			// The map is keyed by a child's value concatenated with its name. For example, value
			// "V1" and name "pwd" give the key "V1pwd". Its entries are parsed as int before
			// getReasonLabel.
			Map BugcaseValue = caseDao.loadRefreshModes(caseKey, 9, conn, groupName);
			// 遍历子节点
			Enumeration childsEnumBug = result.children();
			if (childsEnumBug != null) {
				while (childsEnumBug.hasMoreElements()) {
					TestCaseNode child = (TestCaseNode) childsEnumBug.nextElement();
					// Every child is queried in DEPEND mode with the parent node and the child's
					// own name.
					child.setItems(caseDao.queryDependCases(result, child.getName(), CaseRelation.DependMode.DEPEND, conn, groupName));
					if (BugcaseValue.get(child.getValue().concat(child.getName())) != null)
						child.setDetail(child.getReasonLabel(Integer.parseInt(BugcaseValue.get(child.getValue().concat(child.getName())).toString())));
				}
				// When children() returns null the loop is skipped, and the same result is
				// returned after the finally block.
				return result;
			}
		} catch (Exception e) {
			throw e;
		} finally {
			closeResources(conn, session);
		}
		return result;
	}

	/**
	 * Delegates to buildCaseTree on a fresh connection and returns its list of maps. The local
	 * list is not what gets returned.
	 */
	public List listCaseNames(String clickNodeValue, String keyName, String groupName) throws Exception {
		List list = new ArrayList();
		Session session = openSession();
		Connection conn = session.connection();
		List allname = null;
		try {
			ensureOpen();
			allname = buildCaseTree(clickNodeValue, keyName, conn, groupName);
		} catch (Exception e) {
			throw e;
		} finally {
			closeResources(conn, session);
		}
		return allname;
	}

	/**
	 * Returns argument matches followed by case matches, both filtered by the same type string.
	 */
	public Vector filterCases(Vector requests, String type) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		Vector cases;
		cases = queryArgumentList(requests, conn, type);
		// The case list is appended to the argument vector, which must therefore be a mutable
		// Vector returned by filterTestCases.
		cases.addAll(queryCaseList(requests, conn, type));
		closeResources(conn, session);
		return cases;
	}

	/**
	 * searchType is parsed as an integer: 0 searches arguments, 1 searches cases, and any other
	 * number searches scenes. A non-numeric value throws NumberFormatException.
	 */
	public Vector filterCaseList(Vector operateObjectNodes, String searchName, String searchType, String groupName) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		int searchStyle = Integer.valueOf(searchType);
		Vector cases = new Vector();
		// For mode 0 the DAO's vector replaces the empty one instead of being appended to it.
		if (searchStyle == 0)
			cases = queryArguments(operateObjectNodes, searchName, conn, groupName);
		else if (searchStyle == 1)
			cases.addAll(queryCases(operateObjectNodes, searchName, conn, groupName));
		else
			cases.addAll(queryScenes(searchName, conn, groupName));
		closeResources(conn, session);
		return cases;
	}

	/**
	 * Runs on the caller's connection and neither opens nor closes anything.
	 */
	public Vector queryArguments(Vector requests, String key, Connection conn, String groupName) {
		return argumentDao.filterTestPlans(requests, key, conn, groupName);
	}

	/**
	 * Runs on the caller's connection. The catch only rethrows.
	 */
	public Vector queryCases(Vector tests, String key, Connection conn, String groupName) throws Exception {
		Vector result = null;
		try {
			result = caseDao.filterTestPlans(tests, key, conn, groupName);
		} catch (Exception e) {
			throw e;
		}
		return result;
	}

	/**
	 * testReq is bound as the project_id, and requirementName is a search text for scene names.
	 */
	public Vector queryScenes(String requirementName, Connection conn, String testReq) throws Exception {
		PreparedStatement sql = null;
		ResultSet rs = null;
		StringBuffer sqlStr = new StringBuffer();
		Vector testPlanAll = new Vector();
		try {
			// A blank or null search returns at most 10 scenes with a non-empty name. A non-blank
			// search has no row limit.
			if (CommonUtils.isBlankOrNull(requirementName))// 如果输入框为空
			{
				sqlStr.append("select pk_id,scene_Name from tc_req_scene where project_id=?").append(" and scene_Name<> '' and scene_Name is not null limit 10");
				sql = conn.prepareStatement(sqlStr.toString());
				sql.setString(1, testReq);
			} else {
				// The text is wrapped in % on both sides, so it matches anywhere in the name. Any
				// % or _ inside it also act as LIKE wildcards.
				sqlStr.append("select pk_id,scene_Name from tc_req_scene where project_id=?").append(" and scene_Name like ?");
				sql = conn.prepareStatement(sqlStr.toString());
				sql.setString(1, testReq);
				sql.setString(2, "%" + requirementName + "%");
			}
			rs = sql.executeQuery();
			while (rs.next()) {
				// Each scene becomes a node of type 2 whose key is the scene's pk_id and whose
				// name is scene_Name.
				TestCaseNode node = new TestCaseNode("", rs.getString(2), "");
				node.setType(2);
				node.setKey(rs.getString(1));
				testPlanAll.add(node);
			}
		} catch (SQLException e) {
			// SQL errors are printed and swallowed, so the caller gets whatever rows were
			// collected before the failure, possibly an empty vector.
			e.printStackTrace();
		} finally {
			try {
				sql.close();
			} catch (Exception e) {

			}
			try {
				rs.close();
			} catch (Exception e) {

			}
		}
		return testPlanAll;
	}

	public Vector queryArgumentList(Vector argumentList, Connection conn, String inName) {
		return argumentDao.filterTestCases(argumentList, conn, inName);
	}

	public Vector queryCaseList(Vector cases, Connection conn, String groupName) throws Exception {
		Vector result = null;
		try {
			result = caseDao.filterTestCases(cases, conn, groupName);
		} catch (Exception e) {
			throw e;
		}
		return result;
	}

	/**
	 * Read-only lookup through the argument DAO. The two ids are passed through unchanged.
	 */
	public Vector listStepValues(TestCaseNode callStep, String outRuntimeId, String outParamId) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		Vector results = null;
		try {
			results = argumentDao.loadArgumentsNotInRef(conn, callStep, outRuntimeId, outParamId);
		} catch (Exception ex) {
			throw ex;
		} finally {
			closeResources(conn, session);
		}
		return results;
	}

	/**
	 * Returns the case's arguments ordered by the order of the case's child nodes. An argument is
	 * kept only if its desc equals some child's name.
	 */
	public Vector listCaseParams(TestCaseNode callStep, String groupName) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		Vector allVector = new Vector();
		Object result = null;
		try {
			int i = 0;
			// Arguments are loaded first, and the tree below supplies the ordering.
			Vector vector = argumentDao.loadArgumentDetails(conn, callStep, groupName);
			TestNode node = caseDao.addTestCase(callStep.getName(), callStep.getKey(), callStep, conn, groupName);
			// 按照用例中的参数排列顺序添加参数
			Enumeration en = node.children();
			while (en.hasMoreElements()) {
				TestNode testNode = (TestNode) en.nextElement();
				// Example: children [a, b] and arguments [b1(desc b), a1(desc a), x(desc x)] give
				// [a1, b1]. x matches no child and is left out. Arguments sharing a desc are all
				// taken, in their original order.
				for (i = 0; i < vector.size(); i++) {
					Argument ar = (Argument) vector.get(i);
					if (testNode.getName().equals(ar.getDesc())) {
						allVector.add(ar);
						// Removing a matched argument shrinks the vector, so i is stepped back to
						// revisit the same index. Each argument is therefore added at most once.
						vector.remove(i);
						i--;
					}
				}
			}
			result = allVector;
		} catch (Exception ex) {
			throw ex;
		} finally {
			closeResources(conn, session);
		}
		return (Vector) result;
	}

	/**
	 * Read-only dependency query. The dependMode value is passed through to the DAO as given.
	 */
	public List listCaseSteps(TestCaseNode caseValue, String userName, CaseRelation.DependMode dependMode, String groupName) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		List results = null;
		try {
			results = caseDao.queryDependCases(caseValue, userName, dependMode, conn, groupName);
		} catch (Exception ex) {
			throw ex;
		} finally {
			closeResources(conn, session);
		}
		return results;
	}

	/**
	 * Reads case steps through the argument DAO and casts the result to Vector.
	 */
	public Vector readCaseParams(TestCaseNode caseValue, int steps, String bugTitle) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		Object result = null;
		try {
			result = argumentDao.getTestCaseSteps(caseValue, steps, conn, bugTitle);
		} catch (Exception ex) {
			throw ex;
		} finally {
			closeResources(conn, session);
		}
		return (Vector) result;
	}

	/**
	 * Reads assignments by name through the argument DAO. index and stateKey are forwarded
	 * unchanged.
	 */
	public Vector listCaseHistory(TestCaseNode bugCase, int index, String stateKey, String bugTitle) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		Vector result = null;
		try {
			result = argumentDao.queryAssignsByName(bugCase, index, stateKey, conn, bugTitle);
		} catch (Exception ex) {
			throw ex;
		} finally {
			closeResources(conn, session);
		}
		return result;
	}

	/**
	 * organizeValue must be a numeric string. It is parsed and boxed before being passed to
	 * findJobInTx.
	 */
	public TestRecord getCaseSource(String caseKey, String organizeValue) throws Exception {
		Object result = null;
		Session session = openSession();
		Connection conn = session.connection();
		TestRecord caseNode = requestDao.findJobInTx(caseKey, conn, Integer.valueOf(Integer.parseInt(organizeValue)));
		closeResources(conn, session);
		return caseNode;
	}

	/**
	 * Despite the method's name, this only looks up a node by case name, scene and requirement,
	 * and returns it without writing anything.
	 */
	public TestCaseNode createCase(String actualCaseName, String sceneName, String requirementName) throws Exception {
		Object result = null;
		Session session = openSession();
		Connection conn = session.connection();
		TestCaseNode caseNode = caseDao.findTestCaseByPath(conn, actualCaseName, sceneName, requirementName);
		closeResources(conn, session);
		return caseNode;
	}

	/**
	 * Read-only query of input assignments. The DAO result is cast to Vector.
	 */
	public Vector listCaseGroups(String sceneName, String testStateName, String bugTitle) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		Object result = null;
		try {
			result = caseDao.queryInputAssigns(sceneName, testStateName, conn, bugTitle);
		} catch (Exception ex) {
			throw ex;
		} finally {
			closeResources(conn, session);
		}
		return (Vector) result;
	}

	/**
	 * groupKey is wrapped as the name of a fresh node, which becomes the second node given to
	 * assignRequirement. The DAO's boolean is returned.
	 */
	public boolean containsCase(TestCaseNode toSet, String groupKey, String testTitle) throws Exception {
		boolean ret = false;
		Session session = openSession();
		Connection conn = session.connection();
		try {
			TestNode FromMoveCase = new TestCaseNode();
			FromMoveCase.setName(groupKey);
			conn.setAutoCommit(false);
			ret = caseDao.assignRequirement(toSet, FromMoveCase, conn, testTitle);
			conn.commit();
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (SQLException ee) {

			}
			throw e;
		} finally {
			closeResources(conn, session);
		}
		return ret;
	}

	/**
	 * The level string becomes the name of the node passed as the one to remove from caseNode's
	 * dependencies.
	 */
	public boolean removeCaseStep(TestCaseNode caseNode, String level, String caseTitle) throws Exception {
		boolean ret = false;
		Session session = openSession();
		Connection conn = session.connection();
		try {
			// 设置要从用例组中删除的用例
			TestNode toDelTestNode = new TestCaseNode();
			toDelTestNode.setName(level);
			conn.setAutoCommit(false);
			// 从用例组中删除用例
			caseDao.deleteDependsFor(caseNode, toDelTestNode, conn, caseTitle);
			conn.commit();
			// Only reached after a successful commit. Any failure rethrows instead of returning
			// false.
			ret = true;
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (SQLException ee) {

			}
			throw e;
		} finally {
			closeResources(conn, session);
		}
		return ret;
	}

	/**
	 * Runs caseDao.deleteGroup in a transaction and returns its boolean. There is no other check.
	 */
	public boolean isCaseRunnable(String overallValue, String testRuntime) throws Exception {
		boolean result = false;
		Session session = openSession();
		Connection conn = session.connection();
		try {
			ensureOpen();
			conn.setAutoCommit(false);
			result = caseDao.deleteGroup(overallValue, conn, testRuntime);
			conn.commit();
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (SQLException ee) {

			}
			throw e;
		} finally {
			closeResources(conn, session);
		}
		return result;
	}

	/**
	 * Returns deleteIoRows' boolean after committing. Failures roll back and rethrow.
	 */
	public boolean checkCaseStatus(TestCaseNode callStep, int frontStep, String actualValue, String caseKey, String testRuntime) throws Exception {
		boolean result = false;
		Session session = openSession();
		Connection conn = session.connection();
		try {
			conn.setAutoCommit(false);
			result = argumentDao.deleteIoRows(callStep, frontStep, actualValue, caseKey, conn, testRuntime);
			conn.commit();
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (SQLException ee) {

			}
			throw e;
		} finally {
			closeResources(conn, session);
		}
		return result;
	}

	/**
	 * Calls deleteCaseSet in a transaction. Failures rethrow, so every normal return is true.
	 */
	public boolean isCaseValid(String caseKey, String groupName, String userCode) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		try {
			conn.setAutoCommit(false);
			ensureOpen();
			caseDao.deleteCaseSet(caseKey, groupName, conn, userCode);
			conn.commit();
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (SQLException ee) {

			}
			throw e;
		} finally {
			closeResources(conn, session);
		}
		return true;
	}

	/**
	 * groupArrays is not passed on. Only the node, the vector and the user code reach
	 * caseDao.addArguments.
	 */
	public void storeCaseParams(TestCaseNode caseKey, String groupArrays, Vector groupValuesErr, String userCode) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		try {
			conn.setAutoCommit(false);
			caseDao.addArguments(caseKey, groupValuesErr, conn, userCode);
			conn.commit();
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (SQLException ee) {

			}
			throw e;
		} finally {
			closeResources(conn, session);
		}
	}

	/**
	 * Links caseValue under the two parent nodes in one committed transaction.
	 */
	public void moveCase(TestCaseNode caseValue, TestCaseNode parentNode2, TestCaseNode parentNode, String groupName) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		try {
			conn.setAutoCommit(false);
			caseDao.linkTestCase(caseValue, parentNode2, parentNode, conn, groupName);
			conn.commit();
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (SQLException ee) {

			}
			throw e;
		} finally {
			closeResources(conn, session);
		}
	}

	/**
	 * testReq must be numeric. The lookup key is callStep's value.
	 */
	public TestCaseNode cloneCase(TestCaseNode callStep, String testReq) throws Exception {
		Object result = null;
		Session session = openSession();
		Connection conn = session.connection();
		TestCaseNode testCase = null;
		testCase = requestDao.findTestCase(callStep.getValue(), callStep, conn, Integer.valueOf(Integer.parseInt(testReq)));
		closeResources(conn, session);
		return testCase;
	}

	/**
	 * Sets run state and run name on req's own test case node before the lookup. The caller's
	 * object is therefore modified even if the lookup later fails.
	 */
	public TestCaseNode buildCase(TestRecord req, String userName) throws Exception {
		TestCaseNode testCase = req.getTestCase();
		Session session = null;
		// Run state 3 maps to node state 2, state 4 to 3, and every other state to 0.
		if (req.getRetries() == 3) {
			testCase.setState(2);
		} else if (req.getRetries() == 4) {
			testCase.setState(3);
		} else {
			testCase.setState(0);
		}
		// nodeName is cleared and runName taken from the record's owner. userName is parsed as an
		// int for the lookup below.
		testCase.setNodeName(null);
		testCase.setRunName(req.getOwner());
		// The session is opened here, once the node's state has been set.
		session = openSession();
		Connection conn = session.connection();
		TestCaseNode caseNode = requestDao.findTestCase(testCase.getKey(), testCase, conn, Integer.valueOf(Integer.parseInt(userName)));
		closeResources(conn, session);
		return caseNode;
	}

	/**
	 * Turns the environment map into tree-node maps. clickNode "*" yields one branch entry per map
	 * key. Any other value yields the leaf entries of the first key whose branch text equals it.
	 */
	public List buildCaseTree(String clickNode, String keyName, Connection conn, String path) throws Exception {
		List cases = new ArrayList();
		Map mapAll = null;
		try {
			// 获取测试用例列表
			ensureOpen();
			// The catch below prints the stack trace and rethrows the same exception.
			mapAll = caseDao.getTestPlanEnvironments(conn, keyName, path);
		} catch (Exception e) {
			try {
				throw e;
			} catch (Exception e1) {
				e1.printStackTrace();
				throw e1;
			}
		}
		// A null or empty map yields an empty list, for "*" as well as for a branch name.
		if (mapAll == null || mapAll.size() == 0) {
			return cases;
		}
		Iterator allKey = mapAll.entrySet().iterator();
		while (allKey.hasNext()) {
			Map.Entry pair = (Map.Entry) allKey.next();
			MenuNode dr = (MenuNode) pair.getKey();
			// clickNode is dereferenced when it is not "*", so it must not be null.
			if ("*".equals(clickNode)) {
				HashMap hash = new HashMap();
				hash.put("id", dr.getBranchText());
				hash.put("text", dr.getBranchText());
				hash.put("qtip", dr.getLink());
				hash.put("icon", "/TestLab/testcenter/image/treetablestruct.gif");
				hash.put("leaf", false);
				cases.add(hash);
			}
			else if (clickNode.equals(dr.getBranchText())) {
				// The map value for a branch is cast to a Vector of TestCaseNode, with one leaf
				// map per case in vector order.
				Vector reqs;
				reqs = (Vector) pair.getValue();
				int count = reqs.size();
				for (int i = 0; i < count; i++) {
					TestCaseNode req = (TestCaseNode) reqs.get(i);
					HashMap hash = new HashMap();
					hash.put("group", req.getNodeName());// 所属组名
					hash.put("id", req.getValue());
					hash.put("text", req.getName());// 用例名称
					hash.put("qtip", dr.getLink());
					hash.put("icon", "/TestLab/testcenter/image/treetableleaf.gif");
					hash.put("leaf", true);
					cases.add(hash);
				}
				// Leaves are taken from the first matching branch only, and the loop stops there.
				break;
			}
		}
		return cases;
	}

	/**
	 * 关闭连接
	 * 
	 * @param conn
	 * @param session
	 * @throws SQLException
	 */
	private void closeResources(Connection conn, Session session) throws SQLException {
		// The connection closes first. If that throws, the SQLException propagates before the
		// session close below runs.
		try {
			if (conn != null) {
				conn.close();
			}
		} catch (SQLException e) {
			throw e;
		}
		if (session != null) {
			session.close();
		}
	}

	/**
	 * Returns updateGroupDescription's boolean from inside a committed transaction.
	 */
	public boolean isCaseEnabled(String functionName, String operationName, String projectName) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		boolean activeflag = false;
		try {
			conn.setAutoCommit(false);
			activeflag = caseDao.updateGroupDescription(functionName, operationName, conn, projectName);
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		} finally {
			closeResources(conn, session);
		}
		return activeflag;
	}

	/**
	 * renameGroup and updateGroupDescription run in one transaction. Only the second call's
	 * boolean is returned, and a failure in either rolls both back.
	 */
	public boolean isCaseShared(String caseKey, String caseName, String groupName, String caseValue) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		boolean flag = false;
		try {
			conn.setAutoCommit(false);
			// The rename's return value is discarded. caseValue is the last argument to both DAO
			// calls.
			caseDao.renameGroup(caseKey, caseName, conn, caseValue);
			flag = caseDao.updateGroupDescription(caseName, groupName, conn, caseValue);
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		} finally {
			closeResources(conn, session);
		}
		return flag;
	}

	/**
	 * Runs renameGroup on its own and returns its boolean. The connection is fetched inside the
	 * try, so an error fetching it still reaches closeResources.
	 */
	public boolean isCaseOwner(String string, String testCase, String flag) throws Exception {
		Session session = openSession();
		Connection conn = null;
		boolean result = false;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			result = caseDao.renameGroup(string, testCase, conn, flag);
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		} finally {
			closeResources(conn, session);
		}
		return result;
	}

	/**
	 * changeString needs at least three entries. Index 0 goes to all three calls, index 1 to
	 * isSuiteEmpty and index 2 to isRequirementLinked.
	 */
	public boolean bindCaseData(String clickNodeValue, String clickNodeName, String[] changeString, String parentNodeName) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		boolean flag = false;
		try {
			conn.setAutoCommit(false);
			// The first two results are discarded. All three calls share one transaction, and only
			// the last result is returned.
			caseDao.isTestCaseLinked(clickNodeValue, clickNodeName, changeString[0], conn, parentNodeName);
			caseDao.isSuiteEmpty(clickNodeValue, changeString[0], changeString[1], conn, parentNodeName);
			flag = caseDao.isRequirementLinked(clickNodeValue, changeString[0], changeString[2], conn, parentNodeName);
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		} finally {
			closeResources(conn, session);
		}
		return flag;
	}

	/**
	 * Read-only lookup. The result of the DAO call is cast to TestCaseNode.
	 */
	public TestCaseNode findCase(String clickNodeValue, String keyName) throws Exception {
		TestNode now = new TestCaseNode();
		Session session = openSession();
		Connection conn = session.connection();
		try {
			now = caseDao.findTestCase(conn, clickNodeValue, keyName);
		} catch (Exception ex) {
			throw ex;
		} finally {
			closeResources(conn, session);
		}
		return (TestCaseNode) now;
	}

	/**
	 * Returns caseNameExists directly. The finally block still closes the connection and session
	 * after the value is computed.
	 */
	public boolean removeCase(TestCaseNode caseNode, String nodeName, String testTitle, String groupName) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		try {
			return caseDao.caseNameExists(caseNode, nodeName, testTitle, conn, groupName);
		} catch (Exception ex) {
			throw ex;
		} finally {
			closeResources(conn, session);
		}
	}

	/**
	 * No catch block, so DAO exceptions pass straight to the caller after the finally block closes
	 * the resources.
	 */
	public String formatCase(String caseKey, String caseName, String groupName) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		try {
			return caseDao.joinCaseNames(caseKey, caseName, conn, groupName);
		} finally {
			closeResources(conn, session);
		}
	}

	/**
	 * Read-only check with errorType passed through. The connection is fetched inside the try.
	 */
	public boolean verifyCase(TestCaseNode callStep, String caseKey, String groupName, int errorType, String userCode) throws Exception {
		boolean result = false;
		Session session = openSession();
		Connection conn = null;
		try {
			conn = session.connection();
			result = caseDao.ioNameExists(callStep, caseKey, groupName, errorType, conn, userCode);
		} catch (Exception ex) {
			throw ex;
		} finally {
			closeResources(conn, session);
		}
		return result;
	}

	/**
	 * Moves caseNode to targetNode and then deletes the related rows through a plain Statement.
	 * Both run on the same connection, so both belong to one transaction.
	 */
	public void mergeCases(TestCaseNode caseNode, TestCaseNode targetNode, String flag) throws Exception {
		Session session = openSession();
		Connection conn = null;
		Statement sqlStatement = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			sqlStatement = conn.createStatement();
			// The move runs before the delete, and the delete reuses caseNode's key and
			// targetNode's value.
			caseDao.moveTestCase(caseNode, targetNode, conn, flag);
			// 删除用例主表信息
			caseDao.deleteRefreshRows(caseNode.getKey(), targetNode.getValue(), "", 0, 9, sqlStatement, flag);
			conn.commit();
		} catch (Exception ex) {
			conn.rollback();
			throw ex;
		} finally {
			sqlStatement.close();
			closeResources(conn, session);
		}
	}

	/**
	 * Creates a new set and copies the source set's cases and io rows into it, all in one
	 * transaction. It returns the new name and key.
	 */
	public String[] splitCaseFields(String currentCaseName, String currentCaseValue, String addSceneName, String interfaceName, String projectCode, String projectId) throws Exception {
		String cases[] = new String[2];
		Session session = null;
		Connection conn = null;
		try {
			int temp = 0;
			// projectId must be numeric. The suffix comes from the same "set_allset" lookup used
			// by buildCaseTitle.
			temp = idGenerator.findRow("set_allset", Integer.parseInt(projectId));
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			String testCreatUserKey = "Set".concat(String.valueOf(temp));
			// Example: currentCaseName "login", addSceneName "Smoke" and temp 7 give the name
			// "loginSmoke_7" and the key "Set7". A null currentCaseName becomes the text "null"
			// through String.valueOf.
			String testCreatUser = new StringBuilder(String.valueOf(currentCaseName)).append(addSceneName).append("_").append(temp).toString();
			caseDao.addTestPlan(projectCode, testCreatUser, testCreatUserKey, interfaceName, conn, projectId);
			caseDao.copySetCases(testCreatUserKey, interfaceName, conn, projectId);
			caseDao.copySetIo(testCreatUserKey, interfaceName, conn, projectId);
			conn.commit();
			cases[0] = testCreatUser;
			cases[1] = testCreatUserKey;
		} catch (Exception e) {
			// On failure the first slot holds the literal "failture", which callers can test for.
			// The second slot stays null.
			cases[0] = "failture";
			conn.rollback();
			e.printStackTrace();
		} finally {
			closeResources(conn, session);
		}
		return cases;
	}

	/**
	 * testState is parsed as the project id. The update moves rows named oldGroupName from
	 * currentGroupName into the group given by caseValue.
	 */
	public String[] splitCaseNames(String currentGroupName, String oldGroupName, String newGroupName, String caseValue, String testState) throws Exception {
		String cases[] = new String[2];
		Session session = openSession();
		Connection conn = session.connection();
		conn.setAutoCommit(false);
		PreparedStatement sqlStatement = null;
		try {
			int temp = 0;
			StringBuffer sql = new StringBuffer();
			// Auto-commit was turned off before the try, so this single update commits on its own
			// below.
			sql.append("update allset ").append(" set ").append(" group_name = ?").append(" where name = ?").append(" and group_name=?")
			        .append(" and project_id = ?");
			sqlStatement = conn.prepareStatement(sql.toString());
			sqlStatement.setString(1, caseValue);
			sqlStatement.setString(2, oldGroupName);
			sqlStatement.setString(3, currentGroupName);
			sqlStatement.setInt(4, Integer.parseInt(testState));
			sqlStatement.execute();
			conn.commit();
			cases[0] = oldGroupName;
			// The returned pair is filled from the arguments, not read back from the database.
			cases[1] = newGroupName;
		} catch (Exception e) {
			cases[0] = "failture";
			conn.rollback();
			e.printStackTrace();
		} finally {
			closeResources(conn, session);
		}
		return cases;
	}

	/**
	 * Reads "project_id" and "fk_scene_id" from the JSON object and binds both as strings.
	 */
	public List listCaseJson(JSONObject json) {
		Session session = this.openSession();
		Connection conn = session.connection();
		List result = new ArrayList();
		PreparedStatement sqlStatement = null;
		ResultSet rs = null;
		// Each row becomes a node built from group_name, name and table_name, with its description
		// copied over.
		String sql = "select * from allcase where project_id=? and fk_scene_id = ?";
		String projectId = json.getString("project_id");
		String sceneId = json.getString("fk_scene_id");
		try {
			sqlStatement = conn.prepareStatement(sql);
			sqlStatement.setString(1, projectId);
			sqlStatement.setString(2, sceneId);
			rs = sqlStatement.executeQuery();

			while (rs.next()) {
				TestCaseNode node = new TestCaseNode(rs.getString("group_name"), rs.getString("name"), rs.getString("table_name"));
				node.setDescription(rs.getString("description"));
				result.add(node);
			}
		} catch (SQLException e) {
			// SQL errors are printed and swallowed, so the caller receives whatever nodes were
			// read before the failure.
			try {
				conn.rollback();
			} catch (SQLException r) {
			}
			e.printStackTrace();

		} finally {
			try {
				rs.close();
				sqlStatement.close();
				this.closeResources(conn, session);
			} catch (SQLException e1) {

				e1.printStackTrace();
			}

		}
		return result;
	}

	/**
	 * Inserts one allset_set row per node in caseList under json's setName and project_id, then
	 * writes ioList through saveCaseIo. It returns "success", or an empty string on any failure.
	 */
	public String composeCaseText(List caseList, List ioList, JSONObject json) {
		String exeJson = "";
		Session session = this.openSession();
		Connection conn = session.connection();

		StringBuffer sql = new StringBuffer();
		PreparedStatement sqlStatement = null;
		String sceneName = "";
		int caseOrder = 0;
		ResultSet rs = null;
		try {
			StringBuffer sqlSet = new StringBuffer();
			// The set's current case names are loaded so that the names generated below skip every
			// existing one.
			sqlSet.append("SELECT case_name FROM allset_set where set_name = ?").append(" and project_id = ?");
			sqlStatement = conn.prepareStatement(sqlSet.toString());
			sqlStatement.setString(1, json.getString("setName"));
			sqlStatement.setInt(2, json.getInt("project_id"));
			List allnames = new ArrayList();
			rs = sqlStatement.executeQuery();
			while (rs.next()) {
				allnames.add(rs.getString(1));
			}
			rs.close();
			sqlStatement.close();
			sceneName = json.getString("scenename");

			sql.append("insert into allset_set").append(" (PROJECT_ID, CASE_NAME, CASE_CLAZZ, CASE_TYPE, CASE_ROLE, CASE_DATA,TABLE_NAME,").append("WL_ACTION, WL_CASE, VERSION, DESCRIPTION, CASE_STATE, SET_NAME, FLAG)")
			        .append("values(?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
			sqlStatement = conn.prepareStatement(sql.toString());
			for (int i = 0; i < caseList.size(); i++) {
				TestCaseNode node = (TestCaseNode) caseList.get(i);
				sqlStatement.setInt(1, json.getInt("project_id"));
				// Example: scenename "pay" with "pay_0" taken. The first node becomes "pay_1", and
				// caseOrder then moves to 2 for the next node.
				while (allnames.contains(sceneName.concat("_").concat(String.valueOf(caseOrder)))) {
					caseOrder++;
				}
				sqlStatement.setString(2, sceneName.concat("_").concat(String.valueOf(caseOrder)));
				sqlStatement.setString(3, node.getName());
				sqlStatement.setInt(4, node.getType());
				sqlStatement.setString(5, node.getRole());
				sqlStatement.setString(6, node.getDataName());
				sqlStatement.setString(7, node.getValue());
				sqlStatement.setInt(8, node.getWLType());
				sqlStatement.setString(9, node.getTagText());
				sqlStatement.setString(10, node.getOwner());
				sqlStatement.setString(11, node.getDescription());
				sqlStatement.setInt(12, node.getState());
				sqlStatement.setString(13, json.getString("setName"));
				// FLAG is filled from the node's getState2, while CASE_STATE comes from getState.
				sqlStatement.setInt(14, node.getState2());

				sqlStatement.addBatch();
				caseOrder++;
			}
			// The batch runs before the io rows are written. A RuntimeException from saveCaseIo is
			// caught below and rolls back the whole connection's pending work.
			sqlStatement.executeBatch();
			// The io rows are written once per call, after the case batch, and saveCaseIo
			// commits them together with the cases.
			this.saveCaseIo(conn, ioList, json, sceneName);

			conn.commit();
			// Only set after the final commit. Every failure leaves the initial empty string.
			exeJson = "success";

		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (SQLException r) {

			}
			e.printStackTrace();
		} finally {
			try {
				sqlStatement.close();
				this.closeResources(conn, session);
			} catch (SQLException e1) {

			}

		}
		return exeJson;

	}

	/**
	 * Batches one allset_set_io row per String[] entry and commits on the passed connection. Each
	 * entry needs at least three elements: name, value and description.
	 */
	public void saveCaseIo(Connection con, List ioList, JSONObject json, String sceneName) {
		PreparedStatement sqlStatement = null;

		StringBuffer sql = new StringBuffer();
		sql.delete(0, sql.length());
		sql.append("insert into allset_set_io").append(" (PROJECT_ID, TYPE, NAME, ASSIGN, value, DESCRIPTION, STATE, SET_NAME)").append("values(?,?,?,?,?,?,?,?)");
		try {
			sqlStatement = con.prepareStatement(sql.toString());
			for (int i = 0; i < ioList.size(); i++) {
				String[] ioObj = (String[]) ioList.get(i);
				sqlStatement.setInt(1, json.getInt("project_id"));
				// TYPE is fixed at 4 and STATE at 0. ASSIGN always gets sceneName.
				sqlStatement.setInt(2, 4);
				sqlStatement.setString(3, ioObj[0]);
				sqlStatement.setString(4, sceneName);
				sqlStatement.setString(5, ioObj[1]);
				sqlStatement.setString(6, ioObj[2]);
				sqlStatement.setInt(7, 0);
				sqlStatement.setString(8, json.getString("setName"));
				sqlStatement.addBatch();

			}
			sqlStatement.executeBatch();
			con.commit();

		} catch (SQLException e) {

			e.printStackTrace();
			// The SQLException is wrapped so that composeCaseText's catch-all sees it and rolls
			// back.
			throw new RuntimeException(e);
		} finally {
			try {
				sqlStatement.close();
			} catch (SQLException e1) {

			}

		}

	}

	/**
	 * Returns runNameExists directly. There is no transaction, and closeResources still runs after
	 * the value is computed.
	 */
	public boolean isCaseLocked(String nodeName, String testTitle) throws Exception {
		Session session = openSession();
		Connection conn = session.connection();
		try {
			return caseDao.runNameExists(nodeName, testTitle, conn);
		} catch (Exception ex) {
			throw ex;
		} finally {
			closeResources(conn, session);
		}
	}

}
