/*
 * Persists and loads test-management data over JDBC: requirements and their scenes, the type-4
 * input rows of test plans and test sets, a case tree in allcase with its manualcase steps, and an
 * imported requirement tree. Most methods borrow a JDBC connection from a Hibernate session
 * obtained through openSession and released through closeSession. The two scene methods instead
 * open a DriverManager connection from the Hibernate configuration's URL, user and password. The
 * plan, set and case-tree savers turn auto-commit off, commit at the end and roll back when they
 * catch a failure. Saving a case tree runs countCaseErrors, takes starting ids from idGenerator,
 * resolves or creates group nodes in assignCaseIds and batches rows in insertCases; importing
 * requirements checks names, takes starting ids, resolves directory parents through
 * findRequirementId and batches the inserts.
 */
package com.ixvavex.testcenter.dao2;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.excel.CaseNode;
import com.ixvavex.testcenter.excel.TestPlanItem;
import com.ixvavex.testcenter.excel.NodeTextBuilder;
import com.ixvavex.testcenter.excel.ResultNode;
import com.ixvavex.testcenter.excel.TestSetItem;
import com.ixvavex.testcenter.excel.TestCaseWorkbook;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.requirement.Requirement2;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javolution.util.FastList;
import javolution.util.FastMap;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Keeps no per-call state in fields; methods that touch the database either open and close their
 * own connection or use the Statement or Connection passed in, and the synchronized methods
 * serialize only callers that share one instance.
 */
public class TestCenterDao {
	/**
	 * Used for SQL tracing in fillCaseChildren, the requirement loaders and addArcsysIndex, and
	 * for import messages; several other methods print their SQL to standard output instead.
	 */
	Logger logger = Logger.getLogger(TestCenterDao.class);
	/**
	 * Fetched once per DAO instance from the factory singleton; saveCaseTree and
	 * importRequirementTree take the starting ids of their inserts from its countRowsAt results,
	 * passing a count of the rows they may write.
	 */
	protected final TableNames idGenerator = DaoFactoryImpl.getInstance()
			.getTableNames();
	
	static {
		try {
			// Loads the MySQL JDBC driver class once, when the class is initialized, so the
			// DriverManager.getConnection calls in the scene methods can find a driver; a missing
			// class is only printed here and can show up later as a SQLException from
			// getConnection.
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one edited requirement and its scenes back: the first map of reqList updates the
	 * requirement row matched by project and requirement id, and each map in sceneList updates the
	 * TC_REQ_SCENE row with that project, requirement and RS.PK_ID. Values are read under
	 * lower-case rq. keys and upper-case RS. keys, and every value except RS.PK_ID is cast to
	 * String, so the caller must supply strings or null. SQLExceptions are printed and not
	 * rethrown, so the caller gets no failure signal.
	 */
	public void updateRequirementScenes(int projectId,int requirementId,JSONObject jsonParam){
		List reqList = (List)jsonParam.get("reqList");
		List sceneList = (List)jsonParam.get("sceneList");
		// An empty reqList throws IndexOutOfBoundsException here, before any connection is opened.
		Map reqRow = (Map)reqList.get(0);
		Connection conn = null;
		PreparedStatement pst = null;
		try {
			// The connection keeps JDBC's default auto-commit, so the requirement update commits
			// on its own before the scene batch runs, and a failure in the batch leaves the
			// requirement change in place.
			conn = DriverManager.getConnection(
					HibernateSessionFactory.getConfiguration().getProperty("connection.url"),
					HibernateSessionFactory.getConfiguration().getProperty("connection.username"),
					HibernateSessionFactory.getConfiguration().getProperty("connection.password"));
			StringBuffer sb = new StringBuffer();
			//req--PROJECT_ID,RQID,NAME,COVERED,AUTHOR,PRIORITY,TYPE,REVIEW,PARENT_ID,
			//	LEVEL,DESCRIPTION,THEME,FILENAME,REQ_RBT,TEST_ITEM,CREATED_USER,CREATED_DATE 
			sb.append(" update requirement rq set rq.NAME = ?,rq.COVERED=?,rq.AUTHOR=?,rq.PRIORITY=?,");
			sb.append(" rq.TYPE=?,rq.REVIEW=?,rq.PARENT_ID=?,rq.LEVEL=?,rq.DESCRIPTION=?,rq.THEME=?,");
			sb.append(" rq.FILENAME=?,rq.req_RBT=?,rq.test_Item=?,rq.created_user=?,rq.created_date=? ");
			// Only the two int ids are written into the SQL text; every other value goes through a
			// ? parameter numbered in the order of the SET list, NAME as 1 through created_date as
			// 15.
			sb.append(" where  rq.PROJECT_ID = "+projectId);
			sb.append(" and rq.RQID = "+requirementId);
			System.out.println("sql:" + sb.toString());
			pst = conn.prepareStatement(sb.toString());
			pst.setString(1, (String) reqRow.get("rq.NAME"));
			pst.setString(2, (String) reqRow.get("rq.COVERED"));
			pst.setString(3, (String) reqRow.get("rq.AUTHOR"));
			pst.setString(4, (String) reqRow.get("rq.PRIORITY"));
			pst.setString(5, (String) reqRow.get("rq.TYPE"));
			pst.setString(6, (String) reqRow.get("rq.REVIEW"));
			
			pst.setString(7, (String) reqRow.get("rq.PARENT_ID"));
			pst.setString(8, (String) reqRow.get("rq.LEVEL"));
			pst.setString(9, (String) reqRow.get("rq.DESCRIPTION"));
			pst.setString(10, (String) reqRow.get("rq.THEME"));
			pst.setString(11, (String) reqRow.get("rq.FILENAME"));
			
			pst.setString(12, (String) reqRow.get("rq.req_RBT"));
			pst.setString(13, (String) reqRow.get("rq.test_Item"));
			pst.setString(14, (String) reqRow.get("rq.created_user"));
			pst.setString(15, (String) reqRow.get("rq.created_date"));
			
			pst.executeUpdate();
			// Closed here because pst is reassigned for the scene statement below; the finally
			// block only reaches the second statement.
			pst.close();
			
			// Empties the buffer so the scene UPDATE is built from scratch in the same
			// StringBuffer.
			sb.delete(0, sb.length());
			//scene--PROJECT_ID,FK_REQ_ID,PK_ID,SCENE_NAME,SCENE_DESC,SCENE_RBT,SCENE_COMPLEXITY,
			//	SOURCE_TYPE,TARGET_SOURCE,MASTER,CREATED_USER,CREATED_DATE
			sb.append(" UPDATE TC_REQ_SCENE SET SCENE_NAME=?,SCENE_DESC=?,SCENE_RBT=?,SCENE_COMPLEXITY=?,");
			sb.append(" SOURCE_TYPE=?,TARGET_SOURCE=?,FILE_NAME=?,MASTER=?,CREATED_USER=?,CREATED_DATE=? ");
			sb.append(" WHERE  PROJECT_ID = "+projectId);
			sb.append(" and FK_REQ_ID = "+requirementId);
			// PK_ID is the one per-row parameter; it is bound with setObject so the id is passed
			// with whatever Java type the JSON map holds.
			sb.append(" and PK_ID = ? ");
			System.out.println("sql:" + sb.toString());
			pst = conn.prepareStatement(sb.toString());
			Iterator ite = sceneList.iterator();
			// Queues one batch entry per scene map in list order; an empty sceneList leaves the
			// batch empty, so no scene row changes.
			while (ite.hasNext()) {
				Map sceneRow = (Map) ite.next();
				pst.setString(1, (String) sceneRow.get("RS.SCENE_NAME"));
				pst.setString(2, (String) sceneRow.get("RS.SCENE_DESC"));
				pst.setString(3, (String) sceneRow.get("RS.SCENE_RBT"));
				
				pst.setString(4, (String) sceneRow.get("RS.SCENE_COMPLEXITY"));
				pst.setString(5, (String) sceneRow.get("RS.SOURCE_TYPE"));
				pst.setString(6, (String) sceneRow.get("RS.TARGET_SOURCE"));
				pst.setString(7, (String) sceneRow.get("RS.FILE_NAME"));
				pst.setString(8, (String) sceneRow.get("RS.MASTER"));
				
				pst.setString(9, (String) sceneRow.get("RS.CREATED_USER"));
				pst.setString(10, (String) sceneRow.get("RS.CREATED_DATE"));
				pst.setObject(11, sceneRow.get("RS.PK_ID"));
				pst.addBatch();
			}
			// Sends all queued scene updates through one executeBatch call; a SQLException here
			// jumps to the catch, which only prints it.
			pst.executeBatch();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			try {
				if(pst != null){
					pst.close();
				}
				if(conn != null){
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Reads one requirement and all its scenes into a JSON object whose reqList holds zero or one
	 * map and whose sceneList holds one map per scene, keyed by upper-case RQ. and RS. column
	 * names. Columns read with getInt give 0 for SQL NULL; dates become yyyy-mm-dd strings through
	 * java.sql.Date.toString and are left out when NULL. On a SQLException the error is printed
	 * and the object is returned with whatever keys were already put.
	 */
	public JSONObject  loadRequirementScenes(int projectId,int requirementId){
		JSONObject jsonObj = new JSONObject();
		Connection conn = null;
		Statement st = null;
		ResultSet result = null;
		try {
			conn = DriverManager.getConnection(
					HibernateSessionFactory.getConfiguration().getProperty("connection.url"),
					HibernateSessionFactory.getConfiguration().getProperty("connection.username"),
					HibernateSessionFactory.getConfiguration().getProperty("connection.password"));
			StringBuffer sb = new StringBuffer();
			sb.append("SELECT RQ.RQID,RQ.PROJECT_ID,RQ.NAME,RQ.COVERED,RQ.AUTHOR,RQ.PRIORITY,RQ.TYPE,RQ.REVIEW,RQ.PARENT_ID,");
			sb.append(" RQ.LEVEL,RQ.DESCRIPTION,RQ.THEME,RQ.FILENAME,RQ.REQ_RBT,RQ.TEST_ITEM,RQ.CREATED_USER,RQ.CREATED_DATE ");
			sb.append(" FROM  requirement RQ");
			// Both ids are ints, so they are appended directly into the SQL text of both queries.
			sb.append(" WHERE  RQ.PROJECT_ID = "+projectId);
			sb.append(" AND RQ.RQID = "+requirementId);
			System.out.println("sql:" + sb.toString());
			st = conn.createStatement();
			result = st.executeQuery(sb.toString());
			List reqList = new FastList();
			// Takes only the first row; when no requirement matches, reqList is still put, empty.
			if (result.next()) {
				Map reqRow = new FastMap();
				reqRow.put("RQ.RQID", result.getInt("RQ.RQID"));
				reqRow.put("RQ.PROJECT_ID", result.getString("RQ.PROJECT_ID"));
				reqRow.put("RQ.NAME", result.getString("RQ.NAME"));
				reqRow.put("RQ.COVERED", result.getInt("RQ.COVERED"));
				reqRow.put("RQ.AUTHOR", result.getString("RQ.AUTHOR"));
				reqRow.put("RQ.PRIORITY", result.getInt("RQ.PRIORITY"));
				reqRow.put("RQ.TYPE", result.getInt("RQ.TYPE"));
				reqRow.put("RQ.REVIEW", result.getInt("RQ.REVIEW"));
				reqRow.put("RQ.PARENT_ID", result.getInt("RQ.PARENT_ID"));
				reqRow.put("RQ.LEVEL", result.getInt("RQ.LEVEL"));
				reqRow.put("RQ.DESCRIPTION", result.getString("RQ.DESCRIPTION"));
				reqRow.put("RQ.THEME", result.getString("RQ.THEME"));
				reqRow.put("RQ.FILENAME", result.getString("RQ.FILENAME"));
				reqRow.put("RQ.REQ_RBT", result.getString("RQ.REQ_RBT"));
				reqRow.put("RQ.TEST_ITEM", result.getString("RQ.TEST_ITEM"));
				reqRow.put("RQ.CREATED_USER", result.getString("RQ.CREATED_USER"));
				// getDate is called once to test for NULL and once to format, so a NULL date
				// leaves the key absent instead of mapping it to null.
				if(result.getDate("RQ.CREATED_DATE")!=null){
					reqRow.put("RQ.CREATED_DATE", result.getDate("RQ.CREATED_DATE").toString());
				}
				
				reqList.add(reqRow);
			}
			jsonObj.put("reqList", reqList);
			// The first ResultSet and Statement are closed here because both variables are
			// reassigned for the scene query; the finally block closes only the second pair.
			result.close();
			st.close();
			
			sb.delete(0, sb.length());
			sb.append("SELECT RS.PK_ID,RS.PROJECT_ID,RS.FK_REQ_ID,RS.SCENE_NAME,RS.SCENE_DESC,RS.SCENE_RBT,");
			sb.append("RS.SCENE_COMPLEXITY,RS.SOURCE_TYPE,RS.TARGET_SOURCE,RS.FILE_NAME,RS.MASTER,RS.CREATED_USER,RS.CREATED_DATE ");
			sb.append(" FROM  TC_REQ_SCENE RS");
			sb.append(" WHERE  RS.PROJECT_ID = "+projectId);
			sb.append(" AND RS.FK_REQ_ID = "+requirementId);
			System.out.println("sql:" + sb.toString());
			st = conn.createStatement();
			result = st.executeQuery(sb.toString());
			List sceneList = new FastList();
			// One map per scene row, in whatever order the database returns them, since the query
			// has no ORDER BY.
			while (result.next()) {
				//scene--PROJECT_ID,FK_REQ_ID,PK_ID,SCENE_NAME,SCENE_DESC,SCENE_RBT,SCENE_COMPLEXITY,
				//	SOURCE_TYPE,TARGET_SOURCE,MASTER,CREATED_USER,CREATED_DATE	
				Map sceneRow = new FastMap();
				sceneRow.put("RS.PK_ID", result.getInt("RS.PK_ID"));
				sceneRow.put("RS.PROJECT_ID", result.getInt("RS.PROJECT_ID"));
				sceneRow.put("RS.FK_REQ_ID", result.getInt("RS.FK_REQ_ID"));
				
				sceneRow.put("RS.SCENE_NAME", result.getString("RS.SCENE_NAME"));
				sceneRow.put("RS.SCENE_DESC", result.getString("RS.SCENE_DESC"));
				sceneRow.put("RS.SCENE_RBT", result.getString("RS.SCENE_RBT"));
				
				sceneRow.put("RS.SCENE_COMPLEXITY", result.getString("RS.SCENE_COMPLEXITY"));
				// Besides the three ids, SOURCE_TYPE is the only scene column read as an int; the
				// rest come back as strings.
				sceneRow.put("RS.SOURCE_TYPE", result.getInt("RS.SOURCE_TYPE"));
				sceneRow.put("RS.TARGET_SOURCE", result.getString("RS.TARGET_SOURCE"));
				
				sceneRow.put("RS.FILE_NAME", result.getString("RS.FILE_NAME"));
				sceneRow.put("RS.MASTER", result.getString("RS.MASTER"));
				sceneRow.put("RS.CREATED_USER", result.getString("RS.CREATED_USER"));
				
				if(result.getDate("RS.CREATED_DATE")!=null){
					sceneRow.put("RS.CREATED_DATE", result.getDate("RS.CREATED_DATE").toString());
				}
				sceneList.add(sceneRow);

			}
			jsonObj.put("sceneList", sceneList);
			
		} catch (SQLException e) {
			e.printStackTrace();
		} finally{
			try {
				if(result!= null){
					result.close();
				}
				if(st != null){
					st.close();
				}
				if(conn != null){
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return jsonObj;
	}
	
	
	/**
	 * Builds a workbook for one test plan from the project's own schema. The first query copies
	 * the project name and plan name when the project row and a plan whose testset equals planName
	 * both exist; the second turns each plan_set_io row of type 4 into a TestPlanItem. Both reads
	 * share one transaction, committed at the end or rolled back on SQLException, after which the
	 * partly filled workbook is still returned.
	 */
	public TestCaseWorkbook loadPlanSet(String projectId, String planName) {
		Connection connection = null;
		PreparedStatement stmt = null;
		String sql = "";
		ResultSet result = null;
		TestCaseWorkbook tcwb = new TestCaseWorkbook();
		tcwb.setProjectId(projectId);
		tcwb.setTestPlanTable(planName);
		Session s = null;
		try {
			s = openSession();
			connection = s.connection();
			connection.setCatalog("testcenter_".concat(projectId)); // the plan and its data are in the project's schema
			// Auto-commit is switched off so both reads share one transaction, ended by the commit
			// below or the rollback in the catch.
			connection.setAutoCommit(false);
			sql = "select pj.name, pl.name from project_table pj, testplan pl where pj.id = pl.project_id and pj.id=?"
					+ " and " + "pl.testset=?";
			System.out.println("sql:" + sql);
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, projectId);
			stmt.setString(2, planName);
			result = stmt.executeQuery();
			// When nothing matches, project name and plan stay unset on the workbook and the item
			// query still runs.
			if (result.next()) {
				tcwb.setProjectName(result.getString(1));
				tcwb.setTestPlan(result.getString(2));
			}
			// Closed before stmt and result are reassigned for the item query.
			result.close();
			stmt.close();
			sql = "select name,value,description from plan_set_io where project_id=?"
					+ " and set_name=?"
					+ " and type=4;";
			System.out.println("sql:" + sql);

			stmt = connection.prepareStatement(sql);
			stmt.setString(1, projectId);
			stmt.setString(2, planName);
			result = stmt.executeQuery();
			while (result.next()) {
				String name = result.getString(1);
				String expr = result.getString(2);
				String desc = result.getString(3);
				// Splits the stored name at its first dot into item name and method, the reverse
				// of savePlanSet's first + "." + second: "Login.submit.ok" gives name "Login" and
				// method "submit.ok". A stored name without a dot makes idx -1, and substring(0,
				// -1) throws StringIndexOutOfBoundsException, which this method does not catch.
				int idx = name.indexOf('.');
				String method = name.substring(idx + 1);
				name = name.substring(0, idx);
				TestPlanItem cell = new TestPlanItem(name, method, expr,
						desc);
				tcwb.addCase(cell);
			}
			result.close();
			stmt.close();
			connection.commit();
		} catch (SQLException e) {
			if (connection != null) {
				try {
					connection.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
		} finally {
			// The connection is closed before the session that supplied it, inside finally, so
			// both are released whether the reads succeed or fail.
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			closeSession(s);
		}

		return tcwb;
	}

	/**
	 * Same flow as loadPlanSet for a test set: the header comes from the allset row matched on
	 * table_name, and each type-4 row of allset_set_io becomes a TestSetItem added as a step. The
	 * same first-dot split applies, so every stored name must contain a dot.
	 */
	public TestCaseWorkbook loadAllSet(String projectId, String setName) {
		Connection connection = null;
		PreparedStatement stmt = null;
		String sql = "";
		ResultSet result = null;
		TestCaseWorkbook tcwb = new TestCaseWorkbook();
		tcwb.setProjectId(projectId);
		tcwb.setTestSetTable(setName);
		Session s = null;
		try {
			s = openSession();
			connection = s.connection();
			connection.setCatalog("testcenter_".concat(projectId)); // the set and its data are in the project's schema
			connection.setAutoCommit(false);
			sql = "select pj.name, st.name from project_table pj, allset st where pj.id = st.project_id and pj.id=?"
					+ " and " + "st.table_name=?";
			System.out.println("sql:" + sql);
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, projectId);
			stmt.setString(2, setName);
			result = stmt.executeQuery();
			if (result.next()) {
				tcwb.setProjectName(result.getString(1));
				tcwb.setTestSet(result.getString(2));
			}
			result.close();
			stmt.close();
			sql = "select name,value,description from allset_set_io where project_id=?"
					+ " and set_name=?"
					+ " and type=4;";
			System.out.println("sql:" + sql);

			stmt = connection.prepareStatement(sql);
			stmt.setString(1, projectId);
			stmt.setString(2, setName);
			result = stmt.executeQuery();
			while (result.next()) {
				String name = result.getString(1);
				String expr = result.getString(2);
				String desc = result.getString(3);
				int idx = name.indexOf('.');
				String method = name.substring(idx + 1);
				name = name.substring(0, idx);
				TestSetItem row = new TestSetItem(name, method, expr,
						desc);
				tcwb.addStep(row);
			}
			result.close();
			stmt.close();
			connection.commit();
		} catch (SQLException e) {
			if (connection != null) {
				try {
					connection.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			closeSession(s);
		}

		return tcwb;
	}

	/**
	 * Builds a workbook whose requirement tree is a fresh node named root and passes that node to
	 * fillCaseChildren as both grandNode and root, inside one transaction that is committed on
	 * success and rolled back on SQLException; the connection and session are released in finally.
	 */
	public TestCaseWorkbook loadCaseTree(String projectId, String caseGroupPath) {
		Connection connection = null;
		Statement stmt = null;
		TestCaseWorkbook tcwb = new TestCaseWorkbook();
		Session s = null;
		try {
			s = openSession();
			connection = s.connection();
			connection.setAutoCommit(false);
			String pkId = "pk_id";
			// 加载节点
			CaseNode root = new CaseNode();
			root.setCaseName("root");
			tcwb.setRequirementTree(root);
			fillCaseChildren(stmt, Integer.parseInt(pkId),
					Integer.parseInt(projectId), root, root);
			connection.commit();
		} catch (SQLException e) {
			if (connection != null) {
				try {
					connection.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			closeSession(s);
		}
		return tcwb;
	}

	/**
	 * Loads the allcase rows of one project whose parent_Id is parentId, ordered by table_name, as
	 * children of grandNode, then recurses into the groups. A row with level 1 is a case: it is
	 * marked selected, takes table_name as its owner, is also added to root's flat child list, and
	 * gets its manualcase steps and covered requirement scene loaded. Any other level is a group:
	 * appendGroup is called on it with its own name, and its children are loaded with it as
	 * grandNode. Each node starts with grandNode's group path.
	 */
	private void fillCaseChildren(Statement stmt, int parentId, int projectId,
			CaseNode grandNode, CaseNode root) throws SQLException {
		ResultSet result = null;
		// Rows are collected first and handled after the ResultSet is closed, because the
		// recursive calls and the scene lookup reuse the same Statement, and executing a new query
		// on a Statement closes the ResultSet it last returned.
		Vector levelOne = new Vector();
		String sql = "select pk_id,fk_scene_id,group_name,name,table_name,description,version,created_user,created_date,level from allcase"
				+ " where project_id="
				+ projectId
				+ " and parent_Id="
				+ parentId
				+ " order by table_name";
		logger.info("sql:" + sql);
		result = stmt.executeQuery(sql);
		while (result.next()) {
			CaseNode cNode = new CaseNode();
			cNode.setCaseId(result.getInt("pk_id"));
			cNode.setGroupId(Integer.valueOf(result.getInt("fk_scene_id")));
			cNode.setPath(result.getString("group_name"));
			cNode.setCaseName(result.getString("name"));
			cNode.setVersion(result.getString("version"));
			
			cNode.setDescription(result.getString("description"));
			cNode.setGroupPath(grandNode.getGroupPath());
			cNode.setCreator(result.getString("created_user"));
			cNode.setCreatedDate(result.getString("created_date"));
			// Level 1 marks a case row; only cases get an owner table name and a place in root's
			// flat list, and the selected flag set here is what the second loop uses to tell cases
			// from groups.
			if (result.getInt("level") == 1) {
				cNode.setSelected(true);
				cNode.setOwner(result.getString("table_name"));
				root.addChild(cNode);
			} else {
				cNode.setSelected(false);
			}
			// Every row, case or group, is registered under grandNode, and the second loop looks
			// it up again there by case name.
			grandNode.putChild(cNode);
			levelOne.add(cNode);
		}
		result.close();
		if (levelOne.size() > 0) {
			Iterator it = levelOne.iterator();
			while (it.hasNext()) {
				CaseNode child = (CaseNode) it.next();
				CaseNode casenode = grandNode.getChild(child.getCaseName());
				if (!casenode.isSelected()) {
					if (casenode != null) {
						casenode.appendGroup(casenode.getCaseName());
						fillCaseChildren(stmt, casenode.getCaseId(), projectId,
								casenode, root);
					}
					continue;
				}
				// Steps are read from manualcase by the case's owner table name; a new
				// PreparedStatement is prepared on the same connection for each case and closed
				// once its rows are read.
				PreparedStatement manualcases_ps = stmt.getConnection()
						.prepareStatement("SELECT m.contant,m.expected_result,m.created_date,m.designer,m.auditor,m.audited_date,m.seq,m.precondition FROM manualcase m "
								+ "WHERE table_name=?"
								+ " AND project_id=? order by seq");
				manualcases_ps.setString(1, casenode.getOwner());
				manualcases_ps.setInt(2, projectId);
				ResultSet manualcases_rs = manualcases_ps.executeQuery();
				ManualCase manualcase = null;
				// The stored seq only orders the query; each step's sequence is renumbered 1, 2, 3
				// and so on in that order, so gaps between stored seq values disappear.
				int seq = 0;
				String last_pre = "";
				while (manualcases_rs.next()) {
					manualcase = new ManualCase();
					String content = manualcases_rs.getString(1);
					seq++;
					manualcase.setSequence(seq);
					manualcase.setStep(content);
					manualcase.setExpectedResult(manualcases_rs.getString(2));
					manualcase.setCreatedDate(manualcases_rs.getDate(3));
					manualcase.setDesigner(manualcases_rs.getString(4));
					manualcase.setAuditor(manualcases_rs.getString(5));
					manualcase.setAuditedDate(manualcases_rs.getDate(6));
					// Column 8 is precondition, so the index skips the seq column.
					manualcase.setPrecondition(manualcases_rs.getString(8));
					casenode.addStep(manualcase);
				}
				manualcases_rs.close();
				manualcases_ps.close();
				// 取用例节点覆盖需求场景
				if (casenode.hasGroupId()) {
					// The scene id held in fk_scene_id is joined through tc_req_scene to its
					// requirement in the same project; the cover value takes the form
					// requirementName->sceneName, e.g. "Login->Wrong password", which insertCase
					// later splits on "->".
					ResultSet coverAndScene = stmt
							.executeQuery("select scene_name,name from tc_req_scene trs inner join requirement r on trs.fk_req_id=r.rqid and trs.project_id = r.project_id where trs.pk_id="
									+ casenode.getGroupId()
									+ " and trs.project_id="
									+ projectId + "");
					StringBuffer sb = new StringBuffer();
					// Each row overwrites the cover value, so when several rows match, the last
					// one returned wins.
					while (coverAndScene.next()) {
						casenode.setCoverReq(coverAndScene.getString(2)
								.concat("->")
								.concat(coverAndScene.getString(1)));
					}
					coverAndScene.close();
				}
			}
		}
	}

	/**
	 * Loads the allcase subtree under the node attr_pkId from the project's schema. The root is
	 * named after that node, given its ancestors' group names through fillParentPath, then filled
	 * with its descendants by fillCaseChildren, all on one Statement in one transaction.
	 * SQLExceptions roll back; other exceptions, such as a NumberFormatException from a
	 * non-numeric id, are printed, and the workbook is returned with whatever was loaded.
	 */
	public TestCaseWorkbook loadCaseTreeByPk(String projectId, String attr_pkId) {
		Connection connection = null;
		Statement stmt = null;
		TestCaseWorkbook tcwb = new TestCaseWorkbook();
		Session s = null;
		try {
			s = openSession();
			connection = s.connection();
			connection.setCatalog("testcenter_".concat(projectId)); // the case tree is in the project's schema
			connection.setAutoCommit(false);
			String pkId = attr_pkId;
			stmt = connection.createStatement();
			CaseNode root = new CaseNode();

			// queryCaseNode returns {group_name, name, parent_Id}; for an id that is not found it
			// returns {"", "", "0"}, so the root is named with an empty string.
			String[] attr = queryCaseNode(stmt, Integer.parseInt(pkId),
					Integer.parseInt(projectId));
			// 将节点标识树中的ROOT节点的GroupName 通过prependGroup设置树中真实的路径属性
			root.setCaseName(attr[1]);
			root.prependGroup(attr[1]);
			fillParentPath(root, Integer.parseInt(pkId), stmt,
					Integer.parseInt(projectId));
			tcwb.setRequirementTree(root);
			fillCaseChildren(stmt, Integer.parseInt(pkId),
					Integer.parseInt(projectId), root, root);
			connection.commit();
		} catch (SQLException e) {
			if (connection != null) {
				try {
					connection.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				stmt.close();
				if (connection != null) {
					connection.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeSession(s);
		}
		return tcwb;
	}

	// 查询某个项目中的属性,返回属性的对应的列名
	public List queryAttributeColumns(String projectId, Integer moduleType) {
		// Each entry is a two-element String array {column_seq, Ab_Name} for one attribute linked
		// to the project and module type; any exception is printed and the entries read so far are
		// returned.
		List attributes = new ArrayList();
		Connection conn = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String sql = "select b.column_seq,a.Ab_Name from attribute a inner join attributeproject b"
				+ " on a.id = b.FK_Attribute_Id and b.projectId = ? and b.AP_ModuleType = ?;";
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setObject(1, projectId);
			ps.setObject(2, moduleType);
			rs = ps.executeQuery();
			while (rs.next()) {
				String[] attr = new String[2];
				attr[0] = rs.getString(1);
				attr[1] = rs.getString(2);
				attributes.add(attr);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeSession(session);
		}
		return attributes;
	}

	// 根据项目号和需求ID号查询指定的列
	public List queryRequirementAttributeValues(String projectId, String rqid,
			String col) {
		List attrValues = new ArrayList();
		String sql = "select "
				+ col
				+ " from requirement_attribute_value r where RQID  =  ? and projectId = ? ;";
		Connection conn = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setObject(1, rqid);
			ps.setObject(2, projectId);
			rs = ps.executeQuery();

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
				if (ps != null) {
					ps.close();
				}
				if (conn != null) {
					conn.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeSession(session);
		}
		return attrValues;
	}

	/**
	 * Walks up the allcase parent chain starting with caseId's own row and prepends each visited
	 * row's group_name to parent's group path. It stops when a row's group_name is "-1", its
	 * parent_Id is "0", or the row is missing, since queryCaseNode then yields parent "0".
	 * Example: node 12 has group "A" and parent 7, node 7 has group "B" and parent 0; the call for
	 * 12 prepends "A" and recurses to 7, which stops on parent 0, so "B" is not prepended.
	 */
	private void fillParentPath(CaseNode parent, int caseId, Statement stmt,
			int projectId) throws SQLException {
		String[] attr = queryCaseNode(stmt, caseId, projectId);
		if (!"-1".equals(attr[0]) && !"0".equals(attr[2])) {
			parent.prependGroup(attr[0]);
			fillParentPath(parent, Integer.parseInt(attr[2]), stmt, projectId);
		}
	}

	/**
	 * Reads group_name, name and parent_Id of one allcase row as strings, in that order; a missing
	 * row yields {"", "", "0"} so callers walking parents stop there. Running this query on the
	 * shared Statement closes any ResultSet that Statement had open.
	 */
	private String[] queryCaseNode(Statement stmt, int caseId, int projectId)
			throws SQLException {
		String sql = null;
		ResultSet result = null;
		String attr[] = null;
		sql = "select group_name,name,parent_Id from allcase where pk_id ="
				+ caseId + " and project_id=" + projectId;
		result = stmt.executeQuery(sql);
		if (result.next()) {
			attr = new String[3];
			attr[0] = result.getString(1);
			attr[1] = result.getString(2);
			attr[2] = result.getString(3);
		} else {
			attr = new String[] { "", "", "0" };
		}
		return attr;
	}

	/**
	 * Replaces the plan's type-4 rows in plan_set_io with the workbook's cases: a delete, then one
	 * batch insert, in one transaction. It returns false without touching the database when the
	 * project id or plan table is null, false after a rollback on SQLException, and true
	 * otherwise; with no cases only the delete runs, leaving the plan empty.
	 */
	public boolean savePlanSet(TestCaseWorkbook tcwb) {
		if (tcwb.getProjectId() == null || tcwb.getTestPlanTable() == null)
			return false;
		Connection connection = null;
		String sql = "";
		Session s = null;
		try {
			s = openSession();

			connection = s.connection();
			connection.setCatalog("testcenter_".concat(tcwb.getProjectId())); // the plan's data are in the project's schema
			connection.setAutoCommit(false);
			sql = "delete from plan_set_io where project_id=?"
					+ " and set_name=?"
					+ " and type=4;";
			System.out.println("sql:" + sql);

			PreparedStatement stmt = connection.prepareStatement(sql);
			stmt.setString(1, tcwb.getProjectId());
			stmt.setString(2, tcwb.getTestPlanTable());
			stmt.executeUpdate();
			stmt.close();
			sql = "insert into plan_set_io("
					+ "project_id,type,name,assign,value,description,state,set_name"
					+ ") values(?,?,?,?,?,?,?,?);";
			System.out.println("sql:" + sql);
			PreparedStatement pstmt = connection.prepareStatement(sql);
			Iterator it = tcwb.getCases().iterator();
			while (it.hasNext()) {
				TestPlanItem cc = (TestPlanItem) it.next();
				pstmt.setString(1, tcwb.getProjectId());
				pstmt.setInt(2, 4);
				// Stored as first.second, which loadPlanSet splits back at the first dot; with
				// first "a.b" and second "c" the stored "a.b.c" reads back as name "a" and method
				// "b.c".
				pstmt.setString(3, cc.getFirst() + "." + cc.getSecond());
				// Each inserted row gets assign "-1" and state 0.
				pstmt.setString(4, "-1");
				pstmt.setString(5, cc.getThird());
				pstmt.setString(6, cc.getFourth());
				pstmt.setInt(7, 0);
				pstmt.setString(8, tcwb.getTestPlanTable());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			connection.commit();
		} catch (SQLException e) {
			if (connection != null) {
				try {
					connection.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			e.printStackTrace();
			return false;
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			closeSession(s);
		}
		return true;
	}

	/**
	 * Same delete-then-insert replacement as savePlanSet, for a test set's rows in allset_set_io.
	 * It returns false after a rollback without printing the SQLException, and exceptions other
	 * than SQLException propagate to the caller after the connection and session are closed.
	 */
	public synchronized boolean saveAllSet(TestCaseWorkbook tcwb)
			throws Exception {
		if (tcwb.getProjectId() == null || tcwb.getTestSetTable() == null)
			return false;
		Connection connection = null;
		String sql = "";
		Session s = null;
		try {
			s = openSession();
			connection = s.connection();
			connection.setCatalog("testcenter_".concat(tcwb.getProjectId())); // the set's data are in the project's schema
			connection.setAutoCommit(false);
			sql = "delete from allset_set_io where project_id=?"
					+ " and set_name=?"
					+ " and type=4;";
			System.out.println("sql:" + sql);

			PreparedStatement stmt = connection.prepareStatement(sql);
			stmt.setString(1, tcwb.getProjectId());
			stmt.setString(2, tcwb.getTestSetTable());
			stmt.executeUpdate();
			stmt.close();

			sql = "insert into allset_set_io("
					+ "project_id,type,name,assign,value,description,state,set_name"
					+ ") values(?,?,?,?,?,?,?,?);";
			System.out.println("sql:" + sql);
			PreparedStatement pstmt = connection.prepareStatement(sql);
			Iterator it = tcwb.getSteps().iterator();
			while (it.hasNext()) {
				TestSetItem row = (TestSetItem) it.next();
				pstmt.setString(1, tcwb.getProjectId());
				pstmt.setInt(2, 4);
				pstmt.setString(3, row.getFirst() + "." + row.getSecond());
				pstmt.setString(4, "-1");
				pstmt.setString(5, row.getThird());
				pstmt.setString(6, row.getFourth());
				pstmt.setInt(7, 0);
				pstmt.setString(8, tcwb.getTestSetTable());
				pstmt.addBatch();
			}

			pstmt.executeBatch();
			connection.commit();
		} catch (SQLException e) {
			if (connection != null) {
				try {
					connection.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			}
			return false;
		} finally {
			if (connection != null) {
				try {
					connection.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			closeSession(s);
		}
		return true;

	}

	/**
	 * 判断名称中是否有非法字符
	 */
	private boolean isIllegalName(String caseTreeNameStr) {
		// Returns true for an empty name or one containing any of ' " ! % ? > < * | / \ or ~; e.g.
		// "Login/OK" is illegal and "Login-OK" is legal. A null name throws NullPointerException
		// from length().
		if (caseTreeNameStr.length() == 0 || caseTreeNameStr.contains("'")
				|| caseTreeNameStr.contains("\"")
				|| caseTreeNameStr.contains("!") || caseTreeNameStr.contains("%")
				|| caseTreeNameStr.contains("?") || caseTreeNameStr.contains(">")
				|| caseTreeNameStr.contains("<") || caseTreeNameStr.contains("*")
				|| caseTreeNameStr.contains("|") || caseTreeNameStr.contains("/")
				|| caseTreeNameStr.contains("\\")
				|| caseTreeNameStr.contains("'")
				|| caseTreeNameStr.contains("\"") || caseTreeNameStr.contains("~"))
			return true;
		return false;
	}

	/**
	 * 检测是否存在名称相同的用例名
	 * 
	 * @return 不存在的节点，这些节点需要在数据库中创建
	 * @throws SQLException
	 */
	public List validateCaseNames(CaseNode caseTree, Statement stmt,
			StringBuffer buff, String projectId) throws SQLException {
		// Each child of caseTree carries path segments of the form {group path, group name, row};
		// the state found for each segment is cached in checkedNodes under group path + group
		// name, so a group shared by many cases costs one query. Groups already existing under
		// another path are reported in buff, illegal names in two local buffers that are appended
		// to buff at the end.
		Vector members = caseTree.getChildren();
		Map checkedNodes = new HashMap(); // 存放已检查过的用例组
		int errorTotalRecord = 0;
		List nodesUnchecked = new ArrayList(); // 存放需要插入数据库的节点
		boolean illegalCase = false;
		StringBuffer groupNameError = new StringBuffer();
		StringBuffer caseNameError = new StringBuffer();
		for (Iterator it = members.iterator(); it.hasNext();) {
			CaseNode node = (CaseNode) it.next();
			List pathSeg = node.getPathSegments(); // 父级（组）节点路径段
			if (isIllegalName(node.getCaseName())) {
				illegalCase = true;
			}
			// Segments whose cached state is 0 or 1 are skipped with continue; the first segment
			// that is cached as 2, has an illegal group name, or is found in state 2 by the query
			// is reported and ends this node's loop through the break at the bottom, while a
			// segment found in state 0 or 1 goes on to the next one.
			for (Iterator iter = pathSeg.iterator(); iter.hasNext();) {
				String[] pathSegNames = (String[]) iter.next();
				// 0 数据库中不存在，1 已存在且组路径相同，2 已存在于其他组路径
				Integer state = (Integer) checkedNodes.get(pathSegNames[0]
						.concat(pathSegNames[1]));
				if (state != null) {
					if (state.intValue() != 2) {
						continue;
					}
					errorTotalRecord++;
					if (buff.length() == 0) {
						buff.append("用例组名节点已存在：<br/>");
					}
					buff.append("行号：").append(pathSegNames[2])
							.append("用例组节点：").append(pathSegNames[1])
							.append("\n");
				} else { // 未检查过的用例组
					// 检查用例名是否合法
					if (illegalCase) {
						// An illegal case name is reported once, on the first segment of this node
						// that reaches this uncached branch, and the flag is then cleared.
						if (caseNameError.length() == 0) {
							caseNameError.append("用例名节点有非法字符：<br/>");
						}
						caseNameError.append("行号：").append(pathSegNames[2])
								.append(" 用例节点：").append(node.getCaseName())
								.append("<br/>");
						illegalCase = false;
						errorTotalRecord++;
					}
					// 检查用例组是否合法
					if (isIllegalName(pathSegNames[1])) {
						if (groupNameError.length() == 0) {
							groupNameError.append("用例组节点有非法字符：<br/>");
						}
						groupNameError.append("行号：").append(pathSegNames[2])
								.append(" 组节点：").append(pathSegNames[1])
								.append("<br/>");
						errorTotalRecord++;
						// An illegal group is cached as state 1 so later cases in the same group
						// skip it instead of reporting it again.
						checkedNodes.put(pathSegNames[0]
								.concat(pathSegNames[1]), Integer.valueOf(1));
					} else {
						Integer countNum = findCaseGroupState(stmt, pathSegNames[0],
								pathSegNames[1], projectId);
						checkedNodes.put(pathSegNames[0]
								.concat(pathSegNames[1]), countNum);
						if (countNum.intValue() != 2) {
							// New groups in state 0 are listed only while buff is still empty, so
							// once a group under another path has been reported no further
							// creations are collected; e.g. segment {"A", "B", "7"} with no
							// allcase row named B yields state 0 and adds {"A", "B"}.
							if (buff.length() == 0 && countNum.intValue() == 0) {
								nodesUnchecked.add(new String[] {
										pathSegNames[0], pathSegNames[1] });
							}
							continue;
						}
						if (buff.length() == 0) {
							buff.append("用例组名节点已存在：<br/>");
						}
						errorTotalRecord++;
						buff.append("行号：").append(pathSegNames[2])
								.append("节点：").append(pathSegNames[1])
								.append("<br/>");
					}
				}
				break;
			}

			// Stops after the node that brings the error count to 20 or more; errors within that
			// node's segments can still push it past 20.
			if (errorTotalRecord >= 20) {
				break;
			}
		}

		// The separators are appended even when both local buffers are empty, so buff is not empty
		// when this returns.
		buff.append("<br/>").append(groupNameError.toString()).append("<br/>")
				.append(caseNameError.toString()).append("<br/>");
		return nodesUnchecked;
	}

	/**
	 * 检测是否存在名称相同的用例名
	 * 
	 * @throws SQLException
	 */
	public void validateAndInsertCases(CaseNode caseTree, StringBuffer buff,
			int projectId, String userName, Connection connection,
			Statement stmt) throws SQLException {
		// Runs two passes over caseTree's children. The first reports illegal case and group
		// names, with the row number taken from the first path segment, and stops once more than
		// 20 are counted; the second runs only when none was found and inserts each case through
		// insertCase on the given connection, leaving commit to the caller.
		Vector members = caseTree.getChildren();
		int totalIllegalRecord = 0;
		String nowGroupName = null;
		String beforeGroupName = "-1";
		boolean illegalName = false;
		int parentId = 0;
		String path = "";
		int processRootNum = 0;
		StringBuffer groupNameError = new StringBuffer();
		StringBuffer caseNameError = new StringBuffer();
		for (Iterator it = members.iterator(); it.hasNext();) {
			CaseNode node = (CaseNode) it.next();
			List pathSeg = node.getPathSegments(); // 父级（组）节点路径段
			String row = ((String[]) pathSeg.get(0))[2];
			if (isIllegalName(node.getCaseName())) {
				illegalName = true;
				if (caseNameError.length() == 0) {
					caseNameError.append("用例名节点有非法字符：<br/>");
				}
				caseNameError.append("行号：").append(row).append(" 用例节点：")
						.append(node.getCaseName()).append("<br/>");
				totalIllegalRecord++;
				// An illegal case name skips its group checks, so a node is reported for its name
				// or for its groups but not both.
				continue;
			}

			for (Iterator iter = pathSeg.iterator(); iter.hasNext();) {
				String[] pathSegNames = (String[]) iter.next();
				if (isIllegalName(pathSegNames[1])) {
					if (groupNameError.length() == 0) {
						groupNameError.append("用例组节点有非法字符：<br/>");
					}
					groupNameError.append("行号：").append(row).append(" 组节点：")
							.append(pathSegNames[1]).append("<br/>");
					illegalName = true;
					totalIllegalRecord++;
				}
			}

			if (totalIllegalRecord > 20)
				break;
		}

		if (!illegalName) {
			beforeGroupName = "-1";
			Boolean target = Boolean.FALSE;
			for (Iterator it = members.iterator(); it.hasNext();) {
				CaseNode node = (CaseNode) it.next();
				boolean flag = true;
				// Group ids are resolved from parent 0 only when a node's path differs from the
				// previous node's; consecutive nodes with the same path reuse parentId, so paths
				// A/B, A/B, A/C resolve groups for the first and third nodes only.
				if (nowGroupName == null
						|| !nowGroupName.equals(node.getPath())) {
					nowGroupName = node.getPath();
					beforeGroupName = "-1";
					parentId = 0;
					flag = false;
				}
				List pathSeg = node.getPathSegments(); // 父级（组）节点路径段
				String row = ((String[]) pathSeg.get(0))[2];
				if (!flag) {
					for (Iterator iter = pathSeg.iterator(); iter.hasNext();) {
						String[] pathSegNames = (String[]) iter.next();
						// Each segment is looked up by name under the id found for the previous
						// segment, starting at 0.
						parentId = findCaseIdInTable(connection, stmt,
								parentId, beforeGroupName, pathSegNames[1],
								projectId, userName);
						beforeGroupName = pathSegNames[1];
					}
				}
				// The parent id reaches insertCase through the node's order field.
				node.setOrder(parentId);
				Boolean isExisitsCase = Boolean.valueOf(insertCase(node,
						connection, projectId, userName, target.booleanValue()));
				if (isExisitsCase.booleanValue()) {
					if (buff.length() == 0) {
						buff.append("用例名存在重复：");
					}
					buff.append("<br/>用例名：").append(node.getCaseName())
							.append(" 所在行号：").append(row);
				}
				// target becomes true at the first duplicate and stays true; from then on
				// insertCase is called with isUnique true, which only checks for a duplicate and
				// inserts nothing, so later cases are reported but not written.
				if (!target.booleanValue()) {
					target = isExisitsCase;
				}
			}

		}

		buff.append("<br/>").append(groupNameError.toString()).append("<br/>")
				.append(caseNameError.toString()).append("<br/>");
	}

	/**
	 * 检测用例名和用例组名中的非法字符
	 * 
	 * @throws SQLException
	 */
	public void validateCaseNodes(CaseNode caseTree, StringBuffer buff,
			int projectId, String userName, Statement stmt) throws SQLException {
		// Reports illegal case names and, once per distinct node path tracked in checkedNodes,
		// illegal group names into buff, stopping once more than 20 errors are counted; nothing is
		// written and nothing is returned.
		Vector members = caseTree.getChildren();
		int totalIllegalRecord = 0;
		int count = 0;
		int parentId = 0;
		String path = "";
		int processRootNum = 0;
		StringBuffer groupNameError = new StringBuffer();
		StringBuffer caseNameError = new StringBuffer();
		String beforeGroupName = "";
		boolean illegalName = false;
		int lastCaseId = members.size();
		Map checkedNodes = new HashMap();
		for (Iterator it = members.iterator(); it.hasNext();) {
			CaseNode node = (CaseNode) it.next();
			List pathSeg = node.getPathSegments(); // 父级（组）节点路径段
			String row = ((String[]) pathSeg.get(0))[2];
			if (isIllegalName(node.getCaseName())) {
				illegalName = true;
				if (caseNameError.length() == 0) {
					caseNameError.append("用例名节点有非法字符：<br/>");
				}
				caseNameError.append("行号：").append(row).append(" 用例节点：")
						.append(node.getCaseName()).append("<br/>");
				totalIllegalRecord++;
				continue;
			}
			// Later cases under an already seen path only have their own names checked.
			if (checkedNodes.get(node.getPath()) == null) {
				for (Iterator iter = pathSeg.iterator(); iter.hasNext();) {
					String[] pathSegNames = (String[]) iter.next();
					if (isIllegalName(pathSegNames[1])) {
						if (groupNameError.length() == 0) {
							groupNameError.append("用例组节点有非法字符：<br/>");
						}
						groupNameError.append("行号：").append(row)
								.append(" 组节点：").append(pathSegNames[1])
								.append("<br/>");
						illegalName = true;
						totalIllegalRecord++;
					}
					if (caseNameError.length() == 0
							&& groupNameError.length() == 0) {
						lastCaseId++;
					}
				}
				checkedNodes.put(node.getPath(), Integer.valueOf(1));
			}
			if (totalIllegalRecord > 20)
				break;
		}

		buff.append("<br/>").append(groupNameError.toString()).append("<br/>")
				.append(caseNameError.toString()).append("<br/>");
	}

	/**
	 * Checks the names of a case tree without the database and returns the allcase count that
	 * saveCaseTree passes to idGenerator: one per case plus one per path segment of each distinct
	 * node path seen while no error has been recorded. Example: three cases, two with segments A,
	 * B and one with A, C, give 3 + 2 + 2 = 7, A counted for both paths. buff is appended to only
	 * when an error exists, case-name errors first, then group errors.
	 */
	public int countCaseErrors(CaseNode caseTree, StringBuffer buff) {
		Vector members = caseTree.getChildren();
		int totalIllegalRecord = 0;
		String path = "";
		StringBuffer groupNameError = new StringBuffer();
		StringBuffer caseNameError = new StringBuffer();
		int lastCaseId = members.size();
		Map checkedNodes = new HashMap();
		for (Iterator it = members.iterator(); it.hasNext();) {
			CaseNode node = (CaseNode) it.next();
			List pathSeg = node.getPathSegments(); // 父级（组）节点路径段
			// Every node must have at least one path segment; the row number in messages comes
			// from the first.
			String row = ((String[]) pathSeg.get(0))[2];
			if (isIllegalName(node.getCaseName())) {
				if (caseNameError.length() == 0) {
					caseNameError.append("用例名节点有非法字符：<br/>");
				}
				caseNameError.append("行号：").append(row).append(" 用例节点：")
						.append(node.getCaseName()).append("<br/>");
				totalIllegalRecord++;
				continue;
			}
			if (checkedNodes.get(node.getPath()) == null) {
				for (Iterator iter = pathSeg.iterator(); iter.hasNext();) {
					String[] pathSegNames = (String[]) iter.next();
					if (isIllegalName(pathSegNames[1])) {
						if (groupNameError.length() == 0) {
							groupNameError.append("用例组节点有非法字符：<br/>");
						}
						groupNameError.append("行号：").append(row)
								.append(" 组节点：").append(pathSegNames[1])
								.append("<br/>");
						totalIllegalRecord++;
					}
					// The count grows only while both error buffers are empty, so after the first
					// error the returned total stops growing.
					if (caseNameError.length() == 0
							&& groupNameError.length() == 0) {
						lastCaseId++;
					}
				}
				checkedNodes.put(node.getPath(), Integer.valueOf(1));
			}
			// Scanning stops after the node that takes the error count above 20.
			if (totalIllegalRecord > 20)
				break;
		}

		if (caseNameError.length() > 0 || groupNameError.length() > 0) {
			buff.append(caseNameError.toString()).append("<br/>")
					.append(groupNameError.toString());
		}
		return lastCaseId;
	}

	/**
	 * Gives every case in nodes an allcase id, a Set table name and a parent id, and returns the
	 * group nodes that must be created. lastCaseId and lastSetId are local counters starting at
	 * the values passed in, so the caller does not see how far they advanced. Case names that
	 * already exist under their parent are listed in buff as duplicates; nothing is written.
	 */
	public List assignCaseIds(List nodes, StringBuffer buff, int lastCaseId,
			int lastSetId, int projectId, Statement stmt) throws SQLException {
		List nodesUnchecked = new ArrayList();
		Map treePath = new HashMap();
		int groupIdLast = 0;
		int rowNumber = 0;
		String lastGroupNameAtThisCase = "";
		String lastGroupNameAtThisGroup = "-1";
		for (Iterator it = nodes.iterator(); it.hasNext();) {
			CaseNode node = (CaseNode) it.next();
			int parentId;
			boolean isUnchecked;
			// treePath maps cumulative keys such as "A/" and "A/B/" to group ids; a node whose
			// path is already a key takes that id directly, otherwise its segments are walked.
			if (treePath.get(node.getPath()) == null) { // 该用例组节点未被检查过
				lastGroupNameAtThisGroup = "-1";
				parentId = 0;
				isUnchecked = false;
			} else { // 已经检查到以此为前缀的节点路径
				parentId = ((Integer) treePath.get(node.getPath()))
						.intValue();
				isUnchecked = true;
			}

			List pathSeg = node.getPathSegments(); // 父级（组）节点路径段
			String row = ((String[]) pathSeg.get(0))[2];
			if (!isUnchecked) {
				int foundCaseId = 0;
				StringBuffer path = new StringBuffer(); // 存放节点完整路径（用于映射）
				for (Iterator iter = pathSeg.iterator(); iter.hasNext();) {
					String[] pathSegNames = (String[]) iter.next();
					path.append(pathSegNames[1]).append("/");
					if (treePath.get(path.toString()) != null) { // 该节点已被映射过
						parentId = ((Integer) treePath.get(path.toString())).intValue();
						lastGroupNameAtThisGroup = pathSegNames[1];
						continue;
					}
					// 上级节点在数据库中不存在时，不再查询下级节点
					if (foundCaseId >= 0) {
						foundCaseId = findCaseIdByName(stmt, parentId,
								pathSegNames[1], projectId);
					}
					// Example: lastCaseId 100, path A/B, allcase holds A as id 5 under parent 0
					// but no B under 5: A maps to 5, B becomes new group 100 with order 5, and the
					// case below gets id 101 and order 100.
					if (foundCaseId == -1) { // 该节点在数据库中不存在
						CaseNode oneCase = new CaseNode();
						oneCase.setCaseId(lastCaseId++); // 用例组获取一个用例ID
						// The new group's path is the name of the group above it, or "-1" at the
						// top level.
						oneCase.setPath(lastGroupNameAtThisGroup);
						oneCase.setCaseName(pathSegNames[1]);
						oneCase.setOrder(parentId); // 父级节点
						// Depth becomes allcase.level: 0 for created groups, 1 for cases below,
						// which is the level fillCaseChildren treats as a case.
						oneCase.setDepth(0);
						nodesUnchecked.add(oneCase);
						parentId = oneCase.getCaseId();
					}
					lastGroupNameAtThisGroup = pathSegNames[1]; // 父级用例组
					if (foundCaseId != -1) { // 若存在则使用数据库已有ID
						parentId = foundCaseId;
					}
					// Both created and found ids are cached under the prefix, so later nodes
					// sharing it skip the query.
					treePath.put(path.toString(), Integer.valueOf(parentId));
				}
			}
			// 生成末级用例节点
			node.setDepth(1);
			// The case takes the next id after any groups just created, 101 in the example above,
			// and its Set name uses lastSetId before the increment, so 30 gives Set30 and the next
			// case Set31.
			node.setCaseId(lastCaseId++);
			node.setOwner("Set" + lastSetId++);// 用例附表名

			node.setOrder(parentId);
			// A case with the same name under the same parent is reported as a duplicate; for a
			// group created in this call the lookup finds nothing, since that group has no row
			// yet.
			int isExistsCase = findCaseIdByName(stmt, parentId, node.getCaseName(), projectId);
			if (isExistsCase != -1) {
				if (buff.length() == 0) {
					buff.append("用例名存在重复：");
				}
				buff.append("<br/>用例名：").append(node.getCaseName())
						.append(" 所在行号：").append(row);
			}
		}

		return nodesUnchecked;
	}

	/**
	 * Batches one allcase row per node, groups and cases alike, with RQID fixed at -1 and
	 * auditing_state "0", plus one manualcase row per step keyed by the node's owner table name.
	 * Both statements run on the caller's connection and committing is left to the caller; the
	 * statements are closed in finally even when a batch fails.
	 */
	private void insertCases(List nodesUnchecked, String userName,
			Connection connection, int projectId) throws SQLException {
		PreparedStatement cstmt = null;
		PreparedStatement mstmt = null;

		try {
			cstmt = connection
					.prepareStatement("insert into allcase "
							+ "(PK_ID,FK_SCENE_ID,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,"
							+ "auditing_state,precondition,CREATED_USER,CREATED_DATE,parent_Id,level) "
							+ "values (?,?,?,-1,?,?,?,?,?,?,?,?,?,?,?)");

			mstmt = connection
					.prepareStatement("INSERT INTO "
							+ "manualcase(seq,contant,project_id,table_name,expected_result,"
							+ "created_date,designer,precondition) VALUES(?,?,?,?,?,?,?,?)");
			for (int i = 0, j = nodesUnchecked.size(); i < j; i++) {
				CaseNode oneCase = (CaseNode) nodesUnchecked.get(i);
				cstmt.setInt(1, oneCase.getCaseId());
				cstmt.setObject(2, Integer.valueOf(oneCase.getGroupId()));
				cstmt.setInt(3, projectId);
				cstmt.setString(4, oneCase.getPath());
				cstmt.setString(5, oneCase.getCaseName());
				cstmt.setString(6, oneCase.getOwner());
				cstmt.setString(7, oneCase.getVersion());
				cstmt.setString(8, oneCase.getDescription());
				cstmt.setString(9, "0");
				cstmt.setString(10, oneCase.getPrecondition());
				cstmt.setString(11, userName);
				cstmt.setDate(12, CommonUtils.nowSqlDate());
				cstmt.setInt(13, oneCase.getOrder());
				// level is the node's depth: 0 for groups made by assignCaseIds, 1 for cases.
				cstmt.setInt(14, oneCase.getDepth());
				cstmt.addBatch();
				// Step seq values start at 0 for each node, unlike the 1-based sequence
				// fillCaseChildren assigns when reading.
				int versionStartCount = 0;

				Vector steps = oneCase.getSteps();
				if (steps != null && steps.size() > 0) {
					for (Iterator iter = steps.iterator(); iter.hasNext();) {
						ManualCase manualcase = (ManualCase) iter.next();
						java.sql.Date now = CommonUtils.nowSqlDate();
						mstmt.setInt(1, versionStartCount++);
						mstmt.setString(2, manualcase.getStep());
						mstmt.setInt(3, projectId);
						mstmt.setString(4, oneCase.getOwner());
						mstmt.setString(5, manualcase.getExpectedResult());
						mstmt.setDate(6, now);
						mstmt.setString(7, userName);
						mstmt.setString(8, oneCase.getPrecondition());
						mstmt.addBatch();
					}

					// A node's step batch is sent as soon as its steps are queued, while the
					// allcase rows wait for the periodic flush below.
					mstmt.executeBatch();
				}
				// Flushes both batches at i = 100, 200 and so on, so the first flush sends 101
				// allcase rows; the calls after the loop send the remainder.
				if (i > 0 && i % 100 == 0) {
					cstmt.executeBatch();
					mstmt.executeBatch();
				}
			}

			cstmt.executeBatch();
			mstmt.executeBatch();
		} finally {
			if (cstmt != null) {
				cstmt.close();
			}
			if (mstmt != null) {
				mstmt.close();
			}
		}
	}

	/**
	 * 集成查询和插入操作
	 */
	private boolean insertCase(CaseNode node, Connection connection,
			int projectId, String userName, boolean isUnique)
			throws SQLException {
		// Returns true when a case with node's name already exists under the parent id held in
		// node's order, false otherwise. With isUnique false and no such case it also inserts the
		// case: it resolves the covered scene, takes fresh set and case numbers from
		// nextArcsysIndex, and writes one allcase row at level 1 plus one manualcase row per step,
		// all on the caller's connection without committing. A null order throws
		// NullPointerException.
		PreparedStatement cstmt = null;
		PreparedStatement mstmt = null;
		StringBuffer insertSql = new StringBuffer();
		Statement stmt = connection.createStatement();
		if (isUnique) {
			int pkid = findCaseIdByName(stmt, node.getOrder().intValue(), node.getCaseName(),projectId);
			if(pkid != -1){
				return true;
			}
			return false;
		} else {
			int pkid = findCaseIdByName(stmt, node.getOrder().intValue(), node.getCaseName(),projectId);
			if (pkid != -1) {
				return true;
			}
			Integer requirementSceneId = null;
			// The cover value must not be null; only a value that splits into exactly two parts on
			// "->", such as "Login->Wrong password", is looked up, and any other value leaves
			// requirementSceneId null.
			if (!"".equals(node.getCoverReq())) {
				String[] coverAndScene = node.getCoverReq().split("->");
				if(coverAndScene.length ==2){
				insertSql
						.append("select pk_id from tc_req_scene where fk_req_id = (select rqid from requirement where name=?")
						.append(" and project_id = ?) and scene_name = ?");
				PreparedStatement ps = connection.prepareStatement(insertSql.toString());
				ps.setString(1, coverAndScene[0]);
				ps.setInt(2, projectId);
				ps.setString(3, coverAndScene[1]);
				ResultSet result = ps.executeQuery();
				// Only the first matching scene id is used.
				if (result.next()) {
					requirementSceneId = result.getInt(1);
				}
				}
			}
			insertSql.delete(0, insertSql.length());
			insertSql
					.append("insert into allcase (PK_ID,FK_SCENE_ID,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,")
					.append("auditing_state,precondition,CREATED_USER,CREATED_DATE,parent_Id,level) ")
					.append("values (?,?,?,-1,?,?,?,?,?,?,?,?,?,?,1)");
			cstmt = connection.prepareStatement(insertSql.toString());
			// Each call advances the stored counter by one, or creates it at 0, so every inserted
			// case consumes one set number and one case number; counters returning 7 and 120 give
			// table name Set7 and PK_ID 120.
			int lastSetId = nextArcsysIndex("set", connection, String.valueOf(projectId)); // Set
			int lastCaseId = nextArcsysIndex("allcase", connection, String.valueOf(projectId)); // allcaseid
			String instableName = "Set" + lastSetId++;
			cstmt.setInt(1, lastCaseId++); // case id
			cstmt.setObject(2, requirementSceneId);
			cstmt.setInt(3, projectId);
			cstmt.setString(4, node.getPath());
			cstmt.setString(5, node.getCaseName());
			cstmt.setString(6, instableName);
			cstmt.setString(7, node.getVersion());
			cstmt.setString(8, node.getDescription());
			cstmt.setString(9, "0");
			cstmt.setString(10, node.getPrecondition());
			cstmt.setString(11, userName);
			cstmt.setDate(12, CommonUtils.nowSqlDate());
			cstmt.setInt(13, node.getOrder());
			cstmt.execute();

			insertSql.delete(0, insertSql.length());
			int versionStartCount = 0;
			insertSql
					.append("INSERT INTO manualcase(seq,contant,project_id,table_name,expected_result,created_date,designer,precondition) VALUES(?,?,?,?,?,?,?,?)");
			mstmt = connection.prepareStatement(insertSql.toString());
			Vector steps = node.getSteps();
			if (steps != null) {
				for (Iterator iter = steps.iterator(); iter.hasNext();) {
					ManualCase manualcase = (ManualCase) iter.next();
					java.sql.Date now = CommonUtils.nowSqlDate();
					mstmt.setInt(1, versionStartCount++);
					mstmt.setString(2, manualcase.getStep());
					mstmt.setInt(3, projectId);
					mstmt.setString(4, instableName);
					mstmt.setString(5, manualcase.getExpectedResult());
					mstmt.setDate(6, now);
					mstmt.setString(7, userName);
					mstmt.setString(8, node.getPrecondition());
					mstmt.addBatch();
				}
				mstmt.executeBatch();
			}
			return false;
		}
	}

	/**
	 * 当验证都无异常时对Set表和allcase表进行写入操作
	 * 
	 * @throws SQLException
	 */
	public synchronized StringBuffer saveCaseTree(TestCaseWorkbook cw, int projectId,
			String userName) throws SQLException {

		// Saves a whole case tree in one transaction and returns a buffer that is empty on success
		// and holds the messages otherwise. Name errors from countCaseErrors return before any
		// session is opened; duplicate names from assignCaseIds return before anything is written,
		// since that method only queries. Any exception rolls the transaction back and its message
		// is appended to the buffer.
		Session s = null;
		Connection connection = null;
		Statement stmt = null;

		StringBuffer validBuff = new StringBuffer();

		try {
			CaseNode caseTree = cw.getRequirementTree();
			int totalRecord = countCaseErrors(caseTree, validBuff);
			if (validBuff.length() > 0) {
				return validBuff;
			}

			List members = caseTree.getChildren();
			// lastCaseId: 通过ArcSys引用机制自主生成的ID，专用于持久化到数据库AllCase表中的主键
			int lastCaseId = idGenerator.countRowsAt("allcase", totalRecord, projectId);
			// One Set number per case, since assignCaseIds names one table per member; the allcase
			// count above comes from countCaseErrors, which also counts group segments.
			int lastSetId = idGenerator.countRowsAt("set_allcase", members.size(), projectId);

			s = openSession();
			connection = s.connection(); // 生成Connection,尝试查询，验证，更新，支持事务
			connection.setAutoCommit(false);
			stmt = connection.createStatement();

			// 检测名称是否已存在，若存在则生成需要插入的Node数组
			List nodesUnchecked = assignCaseIds(members, validBuff, lastCaseId,
					lastSetId, projectId, stmt);
			
			if (validBuff.length() > 0) { // 存在重复名
				return validBuff;
			}
			// Created groups come before the cases in the list, so their allcase rows are batched
			// first.
			nodesUnchecked.addAll(members);
			insertCases(nodesUnchecked, userName, connection, projectId);

			connection.commit();
		} catch (Exception e) {
			if (connection != null) {
				// A failing rollback throws out of the method, which declares SQLException.
				connection.rollback(); // 更新回滚
			}
			e.printStackTrace();
			validBuff.append("用例保存失败：").append(e.getMessage());
			return validBuff;
		} finally {
			if (stmt != null) {
				stmt.close();
			}
			if(connection != null){
				connection.close();
			}
			if (s != null) {
				s.close();
			}
		}
		return validBuff;
	}

	/**
	 * 根据父节点ID和用例名查询用例ID
	 */
	@SuppressWarnings("rawtypes")
	private int findCaseIdInTable(Connection connection, Statement stmt, int parentId,
			String curGroupName, String pathSegName, int projectId , String userName)
			throws SQLException {
		// Delegates to findCaseIdByName with parentId, pathSegName and projectId.
		return findCaseIdByName(stmt, parentId, pathSegName, projectId);
	}
	
	/**
	 * Returns the pk_id of an allcase row with this name under parentId in the project, or -1 when
	 * none exists; with several matches the first row the database returns wins, as the query has
	 * no ORDER BY. The PreparedStatement is made on stmt's connection, so any ResultSet open on
	 * stmt itself stays open.
	 */
	private int findCaseIdByName(Statement stmt,int parentId, String pathSegName, int projectId)
	throws SQLException {
		int pkid = -1;
		PreparedStatement ps = stmt.getConnection().prepareStatement(
				"select pk_id from allcase where name = ? and parent_id=? and project_Id=?");
		try {
			ps.setString(1, pathSegName);
			ps.setInt(2, parentId);
			ps.setInt(3, projectId);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				pkid = rs.getInt(1);
			}
			rs.close();
		} finally {
			ps.close();
		}
		return pkid;
	}

	/**
	 * Returns 0 when no allcase row in the project has caseGroupName, 1 when the first such row's
	 * group_Name equals groupPath, and 2 when it differs; the row's parent is not considered.
	 * Example: a row named B with group_Name A gives 1 for groupPath A and 2 for groupPath X.
	 */
	private int findCaseGroupState(Statement stmt, String groupPath,
			String caseGroupName, String projectId) throws SQLException {
		String sql = "select group_Name from allcase where project_Id = ? and name = ?";
		PreparedStatement ps = stmt.getConnection().prepareStatement(sql);
		int result = 0;
		try {
			ps.setString(1, projectId);
			ps.setString(2, caseGroupName);
			ResultSet rs = ps.executeQuery();
			if (rs.next()) {
				if (groupPath.equals(rs.getString(1))) {
					result = 1;
				} else {
					result = 2;
				}
			}
			rs.close();
		} finally {
			ps.close();
		}
		return result;
	}

	/**
	 * Builds the requirement tree around rqid: it loads the requirement, climbs parent_id links
	 * until one is 0, attaching each loaded node under its parent, then loads every descendant of
	 * the starting requirement and stores the topmost node as the workbook's scenario. Example: 9
	 * has parent 4 and 4 has parent 0, so node 4 gets 9 as child, the loop ends, and 9's children
	 * are loaded recursively. Exceptions propagate after the statement, connection and session are
	 * closed.
	 */
	public void loadRequirementTree(String projectId, String rqid,
			TestCaseWorkbook tcwb) throws Exception {
		Connection connection = null;
		Statement stmt = null;
		Session s = null;
		try {
			s = openSession();
			connection = s.connection();
			stmt = connection.createStatement();
			NodeTextBuilder parent = null;
			NodeTextBuilder child = loadRequirement(stmt, Integer
					.parseInt(rqid), projectId);
			NodeTextBuilder top = child;
			parent = child;
			// Climbs one parent per iteration, ending at a requirement whose parent_id is 0;
			// parent is reassigned each time, so afterwards it is the topmost node, which receives
			// prepend("") and becomes the scenario.
			while (child.getEndRow().intValue() != 0) {
				int parentId = child.getEndRow().intValue();
				parent = loadRequirement(stmt, parentId, projectId);
				parent.addChild(child);
				parent.collectTree(parent);
				child = parent;
			}
			// Descendants are loaded only for the starting requirement, not for other children of
			// its ancestors.
			loadChildRequirements(stmt, top, projectId);
			parent.prepend("");
			tcwb.setScenario(parent);
		} finally {
			try {
				if (stmt != null)
					stmt.close();
				if (connection != null)
					connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeSession(s) ;
		}

	}

	/**
	 * Maps one requirement row onto a NodeTextBuilder: rqid goes to depth, author to title2,
	 * created_date to label and parent_id to endRow. When no row matches, a builder with none of
	 * these set is returned.
	 */
	private NodeTextBuilder loadRequirement(Statement stmt, int rqid, String projectId)
			throws SQLException {
		String sql = "";
		ResultSet result = null;
		NodeTextBuilder nodeText = new NodeTextBuilder();
		sql = "select * from requirement where project_id=? and rqid=?";
		logger.info(sql);
		PreparedStatement ps = stmt.getConnection().prepareStatement(sql);
		ps.setString(1, projectId);
		ps.setInt(2, rqid);
		result = ps.executeQuery();
		if (result.next()) {
			nodeText.setDepth(result.getInt("rqid"));
			nodeText.setName(result.getString("name"));
			nodeText.setCovered(result.getInt("covered"));
			nodeText.setTitle2(result.getString("author"));
			nodeText.setLabel(result.getString("created_date"));
			nodeText.setPriority(Integer.valueOf(result.getInt("priority"))
					.intValue());
			nodeText.setTypeId(result.getInt("type"));
			nodeText.setLevel(result.getInt("level"));
			nodeText.setEndRow(result.getInt("parent_id"));
			nodeText.setTheme(result.getString("theme"));
			nodeText.setDescription(result.getString("description"));
		}
		result.close();
		ps.close();
		return nodeText;
	}

	/**
	 * Loads the direct children of parent, the rows whose parent_Id equals parent's depth, which
	 * holds its rqid, then recurses depth-first, giving each child a path built from the parent's
	 * text and name before its own children load. One PreparedStatement is issued per node of the
	 * subtree.
	 */
	private void loadChildRequirements(Statement stmt, ResultNode parent,String projectId)
			throws SQLException {
		ArrayList children = new ArrayList();
		String sql = "";
		ResultSet result = null;
		sql = "select * from requirement where project_id=? and parent_Id=?";
		logger.info(sql);
		PreparedStatement ps = stmt.getConnection().prepareStatement(sql);
		ps.setString(1, projectId);
		ps.setInt(2, ((NodeTextBuilder) parent).getDepth());
		result = ps.executeQuery();
		while (result.next()) {
			NodeTextBuilder nodeText = new NodeTextBuilder();
			nodeText.setDepth(result.getInt("rqid"));
			nodeText.setName(result.getString("name"));
			nodeText.setCovered(result.getInt("covered"));
			nodeText.setTitle2(result.getString("author"));
			nodeText.setLabel(result.getString("created_date"));
			nodeText.setPriority(Integer.valueOf(result.getInt("priority"))
					.intValue());
			nodeText.setTypeId(result.getInt("type"));
			nodeText.setLevel(result.getInt("level"));
			nodeText.setEndRow(result.getInt("parent_id"));
			nodeText.setTheme(result.getString("theme"));
			nodeText.setDescription(result.getString("description"));
			parent.addChild(nodeText);
		}
		result.close();
		ps.close();
		// A null child list ends the recursion here.
		List lists = parent.getChildren();
		if (lists == null)
			return;
		for (Iterator iter = lists.iterator(); iter.hasNext();) {
			ResultNode node = (ResultNode) iter.next();
			((NodeTextBuilder) node).appendPath(
					((NodeTextBuilder) parent).getText(),
					((NodeTextBuilder) parent).getName());
			loadChildRequirements(stmt, node,projectId);
		}
	}

	@SuppressWarnings("resource")
	/**
	 * @return 成功，返回“需求导入成功！！！”；否则返回错误提示
	 */
	public synchronized String importRequirementTree(String projectId, String fileName, TestCaseWorkbook workbook, String dicID) throws Exception {
		Connection connection = null;
		PreparedStatement pstmt = null;
		String rootStr = "需求导入成功！！！";
		Session s = null;
		try {
			NodeTextBuilder root = workbook.getScenario();
			List children = root.getChildren();
			if (children == null) {
				logger.info("无可导入需求！！！");
				return "空需求内容";
			}
			s = openSession();
			connection = s.connection();
			// Fetched once and used for the duplicate check, the id count and to skip existing
			// rows at insert time.
			List reqNames = queryRequirementNames(Integer.parseInt(projectId),connection);
			StringBuffer buff = new StringBuffer();
			int maxView = 0;
			int index = 0;
			int plusCount = 0;
			//1,需求名重复
			for (Iterator it = children.iterator(); it.hasNext();) {
				NodeTextBuilder node = (NodeTextBuilder) it.next();
				// Duplicates are listed comma-separated; from the 20th duplicate on, each name is
				// followed by an extra note.
				if (reqNames.contains(node.getName())) {
					logger.info("需求名重复！！！");
					if (plusCount != 0) {
						buff.append(" , ");
					}
					plusCount++;
					if (maxView == 6) {
						buff.append("<br>");
					}
					buff.append(node.getName());
					if (index > 18) {
						buff.append("重复名大于18");
					}
					index++;
				}
			}
			if (buff.length() > 0) {
				return  "需求名重复：<br>"+buff.toString() ;
			}
			
			//2,需求名非法字符
			int row = 2;
			int errorTotalRecord = 0;
			List creates = new ArrayList(); // 新添加需求缓存，临时映射排重检测
			// lastRqid starts at the number of children and, while no error has been found, grows
			// by one for each path segment whose name is neither an existing requirement nor in
			// creates; names that are already known are added to creates instead, which later
			// keeps them from being created as directories.
			int lastRqid = children.size();
			for (Iterator it = children.iterator(); it.hasNext();) {
				NodeTextBuilder node = (NodeTextBuilder) it.next();
				String[] reqNameSet = node.getText().split("/");
				for (int i = 0, j = reqNameSet.length; i < j; i++) {
					if (i != 0 || !"".equals(reqNameSet[i])) { // 由于是以/开头的文件目录，首位为空，可以忽略
						// Errors list row numbers, counted from 2 for the first child and advanced
						// once per child; a row can appear more than once when several of its
						// segments are illegal.
						if (isIllegalName(reqNameSet[i])) {
							if (buff.length() == 0) {
								buff.append("行号：").append(row);
							} else if (errorTotalRecord > 0
									&& errorTotalRecord % 5 == 0) {
								buff.append("<br/>").append(row);
							} else {
								buff.append(",").append(row);
							}
						}
						if (buff.length() == 0) {
							if (!reqNames.contains(reqNameSet[i])
									&& !creates.contains(reqNameSet[i])) {
								lastRqid++;
							} else {
								creates.add(reqNameSet[i]);
							}
						}
					}
				}
				if (isIllegalName(node.getName())) {
					if (buff.length() == 0) {
						buff.append("行号：").append(row);
					} else if (errorTotalRecord > 0
							&& errorTotalRecord % 5 == 0) {
						buff.append("<br/>").append(row);
					} else {
						buff.append(",").append(row);
					}
				}
				// Priority and type are converted to indexes through Requirement2 with dicID only
				// while no error has been found.
				if (buff.length() == 0) {
					node.setPriority(Requirement2.priorityIndex(node.getValue(), dicID));
					node.setTypeId(Requirement2.typeIndex(node.getType(), dicID));
				}
				row++;
			}
			
			if (buff.length() > 0) {
				return  "需求存在非法字符：<br>"+buff.toString() ;
			}
			connection.isClosed();
			// The session is closed before countRowsAt runs and a new one is opened afterwards;
			// the remaining steps use the new connection.
			closeSession(s);
			int lastRow = idGenerator.countRowsAt("requirement", lastRqid, Integer.parseInt(projectId));
			s = openSession();
			connection = s.connection();
			int size = children.size();
			// Children take consecutive ids from the start countRowsAt returned: with 50 and three
			// children they get 50, 51 and 52, and new directories continue from 53.
			for (int i = 0; i < size; i++) {
				NodeTextBuilder node = (NodeTextBuilder) children.get(i);
				node.setDepth(lastRow++);
			}

			HashMap treePath = new HashMap();
			// newReqs存放创建的需求，在插入时需要计算到，但不需要显示给用户的
			ArrayList newReqs = new ArrayList();
			Statement stmt = connection.createStatement();
			
			//3,需求树目录
			for (int i = 0; i < size; i++) {
				NodeTextBuilder node = (NodeTextBuilder) children.get(i);
				int groupLevel = 0;
				int endRow = 0;
				// Path keys accumulate segment names joined by "_": the text "/Sys/Login" splits
				// into "", "Sys", "Login", skips the leading empty part and uses keys "Sys_" then
				// "Sys_Login_". endRow carries the id of the segment resolved last, which becomes
				// the parent of the next segment and finally of the node.
				String[] reqNameSet = node.getText().split("/");
				if (reqNameSet.length > 1) {
					String path = "";
					for (int j = 0; j < reqNameSet.length; j++) {
						if (j != 0 || !"".equals(reqNameSet[j])) {
							path = (new StringBuffer(String.valueOf(path))).append(reqNameSet[j]).append("_").toString();
							if (treePath.get(path) != null) {
								endRow = ((Integer) treePath.get(path)).intValue();
							} else {
								NodeTextBuilder parent = null;
								// A segment that root already knows as a case takes that case's
								// depth as the parent id without a query.
								if(root.hasCase(reqNameSet[j])){
									parent = root.getCase(reqNameSet[j]);
									endRow = parent.getDepth();
								}else{
									parent = root.getOrAddCase(reqNameSet[j],groupLevel);
									int foundId = findRequirementId(stmt, endRow,parent, newReqs,projectId);
									// 0 means a requirement with this name exists under a
									// different parent; the import stops with a message before
									// anything is inserted.
									if (foundId == 0) {
										return "目录名：“" + reqNameSet[j] + "”存在其他需求目录分支上";
									}
									// A directory missing from the project gets the next id, the
									// current endRow as parent and the author of the node being
									// placed, and is cached under its path key; a found
									// directory's id is used as the parent without caching.
									if (foundId == -1
											&& !creates.contains(reqNameSet[j])) {
										foundId = lastRow++;
										parent.setDepth(foundId);
										parent.setEndRow(endRow);
										parent.setTitle2(node.getTitle2());
										newReqs.add(parent);
										creates.add(reqNameSet[j]);
										treePath.put(path, Integer.valueOf(foundId));
									}
									endRow = foundId;
								}
							}
						}
					}
					node.setEndRow(endRow);
				} else {
					node.setEndRow(endRow);
				}
			}

			stmt.close();
			String sql = "insert into requirement (RQID,PROJECT_ID,NAME,AUTHOR,PRIORITY,TYPE,"
					+ "PARENT_ID,LEVEL,THEME,created_user,created_date,Filename,covered,review,description)"
					+ " values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			// Auto-commit is turned off only here, so the directory lookups above ran outside the
			// insert transaction.
			connection.setAutoCommit(false);
			// Created directories are appended after the imported requirements and inserted in the
			// same batch.
			children.addAll(newReqs);
			int totalRequirementCount = children.size();
			
			String date = CommonUtils.currentDateTimeString();
			pstmt = connection.prepareStatement(sql);
			for (Iterator iter = children.iterator(); iter.hasNext();) {
				NodeTextBuilder node = (NodeTextBuilder) iter.next();
				index = 1;
				// Rows whose name already exists in the project are not inserted.
				if (reqNames.contains(node.getName())) {
					continue;
				}
				// Values are bound by position in the order of the column list above, RQID first
				// and description fifteenth.
				pstmt.setInt(index++, node.getDepth());
				pstmt.setString(index++, projectId);
				pstmt.setString(index++, node.getName());
				pstmt.setString(index++, node.getTitle2());
				pstmt.setInt(index++, node.getPriority());
				pstmt.setInt(index++, node.getTypeId());
				pstmt.setInt(index++, node.getEndRow());
				pstmt.setInt(index++, node.getLevel());
				pstmt.setString(index++, node.getTheme());
				pstmt.setString(index++, fileName);
				pstmt.setString(index++, date);
				pstmt.setString(index++, "accessoryName");
				pstmt.setInt(index++, 0);
				pstmt.setInt(index++, 0); // 需求审核
				pstmt.setString(index++, node.getDescription());
				pstmt.addBatch();
			}

			pstmt.executeBatch();
			connection.commit();
		} finally {
			try {
				if (pstmt != null)
					pstmt.close();
				if (connection != null)
					connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeSession(s);
		}
		return rootStr;
	}

	/**
	 * @param parent
	 * @param newReqs
	 * @return 不存在，返回-1；父节点不一致，返回0；
	 * @throws SQLException
	 */
	private int findRequirementId(Statement cs, int endRow, NodeTextBuilder parent, List newReqs, String projectId) throws SQLException{
		// Looks up a requirement by parent's name in the project: -1 when none exists, 0 when the
		// first match has a parent id other than endRow, otherwise its rqid. Example: an existing
		// Sys under parent 0 gives its rqid for endRow 0 and 0 for endRow 12.
		PreparedStatement ps = cs.getConnection().prepareStatement("SELECT  rqid,parent_id FROM requirement r where project_id = ? and name = ?");
		int rqid = -1;
		try {
			ps.setString(1, projectId);
			ps.setString(2, parent.getName());
			ResultSet rs = ps.executeQuery();
			if(rs.next()){
				if(rs.getInt(2) != endRow){
					return 0;
				}
			    rqid = rs.getInt(1); //目录在本项目中已经存在
			}
			rs.close();
		} finally {
			ps.close();
		}
		return rqid;		
	}
	
	
	/**
	 * 仅返回需求名
	 * 
	 * @return List 项目中所有需求名
	 * @throws SQLException
	 */
	private List queryRequirementNames(int projectId, Connection connection) throws SQLException {
		// Collects every requirement name of the project in database order, keeping duplicates;
		// each contains() call on the list scans it linearly.
		PreparedStatement pstmt = null;
		ResultSet result = null;
		List reqNames = new ArrayList();
		String sql = "SELECT NAME FROM REQUIREMENT WHERE PROJECT_ID = ?";
		pstmt = connection.prepareStatement(sql);
		pstmt.setInt(1, projectId);
		result = pstmt.executeQuery();
		String name = null;
		while (result.next()) {
			name = result.getString("NAME");
			reqNames.add(name);
		}

		if (result != null)
			result.close();
		if (pstmt != null)
			pstmt.close();
		return reqNames;
	}

	/**
	 * Advances the project's named counter in arcsysindex by one and returns the new value, or
	 * creates the counter at 0 and returns 0 when it does not exist yet; a stored idx of 41
	 * becomes 42 and 42 is returned. It leaves auto-commit as it finds it, so whether the change
	 * commits at once depends on the connection's mode. The insert relies on arcsysindex having
	 * project id, name and idx as its only three columns in that order. A SQLException is printed
	 * and -1 returned.
	 */
	protected synchronized int nextArcsysIndex(String name,
			Connection connection , String projectId) {
		int index = -1;
		PreparedStatement stmt = null;
		String sql = "";
		ResultSet result = null;
		try {
			sql = "select idx from arcsysindex where project_Id=? and name = ?";
			stmt = connection.prepareStatement(sql);
			stmt.setString(1, projectId);
			stmt.setString(2, name);
			result = stmt.executeQuery();
			if (result != null && result.next()) {
				index = result.getInt(1);
				index++;
				sql = "update arcsysindex set idx = ?"
						+ " where project_Id = ? and name = ?";
				PreparedStatement ups = connection.prepareStatement(sql);
				try {
					ups.setInt(1, index);
					ups.setString(2, projectId);
					ups.setString(3, name);
					ups.execute();
				} finally {
					ups.close();
				}
			} else {
				index = 0;
				sql = "insert into arcsysindex values (?,?,0)";
				PreparedStatement ins = connection.prepareStatement(sql);
				try {
					ins.setString(1, projectId);
					ins.setString(2, name);
					ins.execute();
				} finally {
					ins.close();
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
			index = -1;
		} finally {
			try {
				if (result != null)
					result.close();
			} catch (Exception e) {
			}
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}

		return index;
	}

	/**
	 * Reserves value numbers from the named counter and returns the first: a stored idx of 10 with
	 * value 5 becomes 15 and 11 is returned, so 11 to 15 are reserved; a missing counter is
	 * created holding value and 1 is returned. It switches the connection's auto-commit off and
	 * leaves it off, and only the update branch commits here. A SQLException is printed and -1
	 * returned.
	 */
	protected synchronized int addArcsysIndex(String name, int value,
			Connection connection, int projectId) {
		int index = -1;
		PreparedStatement stmt = null;
		String sql = "";
		ResultSet result = null;
		try {
			connection.setAutoCommit(false);
			sql = "select idx from arcsysindex where project_Id=?"
					+ " and name = ?";
			logger.debug(sql);
			stmt = connection.prepareStatement(sql);
			stmt.setInt(1, projectId);
			stmt.setString(2, name);
			result = stmt.executeQuery();
			if (result != null && result.next()) {
				index = result.getInt(1);
				sql = "update arcsysindex set idx = ?"
						+ " where project_Id = ? and name = ?";
				logger.debug(sql);
				PreparedStatement ups = connection.prepareStatement(sql);
				try {
					ups.setInt(1, index + value);
					ups.setInt(2, projectId);
					ups.setString(3, name);
					ups.execute();
				} finally {
					ups.close();
				}
				connection.commit();
				index++;
			} else {
				index = 0;
				sql = "insert into arcsysindex values (?,?,?)";
				logger.debug(sql);
				PreparedStatement ins = connection.prepareStatement(sql);
				try {
					ins.setInt(1, projectId);
					ins.setString(2, name);
					ins.setInt(3, value);
					ins.execute();
				} finally {
					ins.close();
				}
				index = 1;
			}

		} catch (SQLException e) {
			e.printStackTrace();
			index = -1;
		} finally {
			try {
				if (result != null)
					result.close();
			} catch (Exception e) {
			}
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}

		return index;
	}

	/**
	 * Prints each descendant depth-first as its text, five underscores and its depth, which the
	 * requirement loaders fill with the rqid.
	 */
	private void printRequirementTree(ResultNode parent) {
		List children = parent.getChildren();
		if (children == null)
			return;
		for (Iterator it = children.iterator(); it.hasNext();) {
			ResultNode child = (ResultNode) it.next();
			System.out
					.println((new StringBuilder(String.valueOf(((NodeTextBuilder) child).getText())))
							.append("_____").append(((NodeTextBuilder) child).getDepth())
							.toString());
			printRequirementTree(child);
		}

	}

	/**
	 * Accepts null so finally blocks can call it whether or not openSession succeeded.
	 */
	public void closeSession(Session s) {

		if (s != null)
			s.close();

	}

	/**
	 * Every Hibernate session in this class comes from here, and the callers use its JDBC
	 * connection rather than Hibernate queries.
	 */
	public Session openSession() {

		return HibernateSessionFactory.getSession();

	}
}
