/*
 * Stores and reads requirement data for one project at a time: requirement rows, their change
 * history, review items, scenes with linked cases, and defect rows joined with display text and
 * user names. Almost every public method opens its own Hibernate session, takes its JDBC
 * connection, sets the project on the factory-supplied DAO it needs, does its work and closes both
 * in a finally block. Write paths turn autocommit off, commit at the end and roll back in the
 * catch. A few of them split the work over two connections and reserve IDs from idGenerator in
 * between. Table names are qualified with the shared schemaPrefix field, which restoreReqs
 * assigns. findCaseNode, readName and assignCaseIds together turn a requirement branch into an
 * in-memory tree and insert matching case-group rows into allcase.
 */
package com.ixvavex.testcenter.dao;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.CaseRelation;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TableNames;
import com.ralrivo.tc.dao.TestDataDao;
import com.ralrivo.tc.dao.TestPlanDao2;
import com.ralrivo.tc.dao.UserScopedDao;
import com.ralrivo.tc.model.IdNameModel;
import com.ralrivo.tc.model.RequirementHistory;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ixvavex.testcenter.service.FileService;
import com.ixvavex.testcenter.service.TestCaseService2;
import com.ixvavex.testcenter.excel.NodeTextBuilder;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.requirement.Requirement2;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javolution.util.FastList;
import javolution.util.FastMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Inherits openSession and the userName used in audit columns from UserScopedDao. It implements
 * FileService, and several methods keep file-style names while acting on requirement rows.
 */
public class RequirementService extends UserScopedDao implements FileService {
	
	/**
	 * All five collaborators come from the DaoFactoryImpl instance. Each method calls setProjectId
	 * on the DAO it uses just before the DAO call that depends on it.
	 */
	private final TestDataDao caseDao = DaoFactoryImpl.getInstance().getTestDataDao();
	private final CaseRelation requirementDao = DaoFactoryImpl.getInstance().getCaseRelation();
	private final TestPlanDao2 historyDao = DaoFactoryImpl.getInstance().getTestPlanDao2();
	/**
	 * findRow's result is used as one new key. countRowsAt takes a table key and a count, and its
	 * result is used as the first of a run of keys that callers then increment through.
	 */
	private final TableNames idGenerator = DaoFactoryImpl.getInstance().getTableNames();
	private final TestCaseService2 sceneDao = DaoFactoryImpl.getInstance().getTestCaseService2();
	
	/**
	 * Put before every table name built from it in this class's SQL. Only restoreReqs assigns it,
	 * from describe(projectId), so it holds the schema of the project last passed to restoreReqs
	 * on this instance. queryChildRequirements and queryReq call describe themselves instead.
	 */
	private String schemaPrefix = "";
	
	Logger logger = Logger.getLogger(RequirementService.class);
	
	private void reset() {
	}
	
	/**
	 * DB操作,将用例关联到新建的用例组
	 */
	public boolean attachCase(TestCaseNode tempAllSetNode, Vector casenames, String projectID){
		// Moves the named cases into a case group in one transaction. A new group ID gives the
		// node the key "Set<id>", deleteTestCase runs for the group, and then each case is loaded,
		// renamed and moved into it. Returns false after a rollback if anything throws, otherwise
		// true after the commit.
		Connection conn =null;
		Session session =null;
		
		try {
			
			//分配用例组ID
			int allsetId = idGenerator.findRow("set_allset", Integer.parseInt(projectID));
			session = openSession();
			conn = session.connection();
			// With autocommit off, the delete, the loads, the moves and the unlinks below all
			// succeed or roll back together.
			conn.setAutoCommit(false);
			tempAllSetNode.setKey("Set"+allsetId);
			tempAllSetNode.setSetName("allset_set");
			
			// historyDao and requirementDao each receive the project before they are used. Every
			// DAO call below gets this same connection, so its writes join this transaction.
			historyDao.setProjectId(Integer.parseInt(projectID));
			requirementDao.setProjectId(Integer.parseInt(projectID));
			historyDao.deleteTestCase(tempAllSetNode, conn, projectID);
			
			List rqNodes = new ArrayList();
			// One lookup per case name, in input order. The list index m in the next loop follows
			// this order.
			for (int i = 0; i < casenames.size(); i++) {
				rqNodes.add(requirementDao.loadCaseDetailById((String) casenames.get(i), conn, projectID));
			}
			
			
			if (rqNodes!=null && rqNodes.size()>0){
				int maxsize = rqNodes.size();
				for (int m = 0; m < maxsize; m++) {
					
					TestCaseNode rqnode = (TestCaseNode)rqNodes.get(m);
					//以序号区分重复的用例名称
					rqnode.setCaseName(rqnode.getName());
					// Adding the loop index to the key keeps keys distinct when names repeat. Two
					// cases both named "Login" at positions 0 and 1 get the keys "Login0" and
					// "Login1".
					rqnode.setKey(rqnode.getName()+""+m);
					rqnode.setLevel(0);
					
					// For each case, moveTestCase runs before unlinkTestCase, and both use the
					// transaction's connection.
					historyDao.moveTestCase(tempAllSetNode, rqnode, conn, projectID);
					historyDao.unlinkTestCase(tempAllSetNode, rqnode, conn, projectID);
				}
			}
			conn.commit();
			
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return false;
		}finally{
			closeResources(conn, session);
		}
		return true;
	}

	/**
	 * Imports requirement records from the JSON "req" array. A record whose trimmed RQ.NAME
	 * already exists in the project is dropped and its name goes into the returned message. The
	 * remaining records are split by whether their RQ.RQID already exists, and go to
	 * updateRequirements or to insertRequirements. Returns null when no name clashed.
	 */
	public Object restoreReqs(JSONObject json) {
		String msg=null;
		// Must run first, because getRequirementIds, getRequirementNames and both batch writers
		// build their table names from schemaPrefix.
		schemaPrefix = describe(json.getInt("projectId"));
		//1.获取项目下的所有需求ID
		List reqIds=getRequirementIds(json.getInt("projectId"));
		//2.获取项目下的所有需求名称
		List reqNames=getRequirementNames(json.getInt("projectId"));
		//3.过滤已存在名称的需求
		JSONArray tempReq=json.getJSONArray("req");
		List updateReq=new ArrayList();
		List insertReq=new ArrayList();
		String info="";
		int hasCreatedReqs=0;
		for(int i=0;i<tempReq.size();i++){
			JSONObject object=(JSONObject) tempReq.get(i);
			// Only the first map of each record's reqList is examined. Its keys use the
			// "RQ."-prefixed column names that queryReq also produces.
			List reqObjects = (List)object.getJSONArray("reqList");
			Map reqObject=(Map) reqObjects.get(0);
			// The name is trimmed before the comparison because getRequirementNames returns
			// trimmed names, so " Login " in the input clashes with a stored "Login".
			if(null!=reqObject&&reqNames.contains(reqObject.get("RQ.NAME").toString().trim())){
				// The message joins clashing names with commas and inserts "<br>" once the counter
				// passes 8, then restarts the counter at 1. Names 1 to 8 give "a,b,c,d,e,f,g,h",
				// and the ninth adds "<br>,i", so every line after the first holds eight names and
				// starts with a comma.
				if(hasCreatedReqs==0){
					hasCreatedReqs++;
					info+=reqObject.get("RQ.NAME").toString();
				}else{
					hasCreatedReqs++;
					if(hasCreatedReqs>8){
						info+="<br>";
						hasCreatedReqs =1;
					}
					if(hasCreatedReqs<18){
						info+=","+reqObject.get("RQ.NAME").toString();
					}
				}
				// Removing element i shifts the rest of the array down by one, so i is stepped
				// back to examine the element that moved into position i. Removed records take no
				// part in the update and insert split below.
				tempReq.remove(i);
				i--;
			}
		}//4.生成提示信息
		if(!info.equals("")){
			msg =info;
		}
		//5.区分更新集和插入集
		for(int i=0;i<tempReq.size();i++){
			JSONObject object=(JSONObject) tempReq.get(i);
			List reqObjects = (List)object.getJSONArray("reqList");
			Map reqObject=(Map) reqObjects.get(0);
			if(null!=reqObject&&reqIds.contains(reqObject.get("RQ.RQID").toString())){
				updateReq.add(object);
			}else if(null!=reqObject){
				insertReq.add(object);
			}
		}
		// Each writer opens and commits its own connection. The updates are therefore committed
		// before any insert is attempted, and a failure during the inserts does not undo them.
		updateRequirements(updateReq);
		if(!json.get("isModify").equals("Yes")){
			insertRequirements(insertReq);
		}
		
		return msg;
	}
	
	/**
	 * 获取项目下所有的需求编号
	 * @param projectId
	 * @return
	 */
	public List getRequirementIds(int projectId){
		// Returns the project's RQID values as strings, one per row. The list is created only
		// after executeQuery succeeds, so a failing query is printed and null is returned instead
		// of a list.
		String selectSql="select RQID from "+schemaPrefix+".requirement where project_id ="+projectId;
		Session session=this.openSession();
		Connection conn=session.connection();
		ResultSet rs =null;
		Statement statement=null;
		List reqIds =null;
		try {
			statement=conn.createStatement();
			rs=statement.executeQuery(selectSql);
			reqIds =new ArrayList();
			while(rs.next()){
				reqIds.add(rs.getString("RQID"));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				closeResources(rs, statement, conn, session);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return reqIds;
	}
	
	/**
	 * 获取项目下所有的需求名称
	 * @param projectId
	 * @return
	 */
	public List getRequirementNames(int projectId){
		// Same query as getRequirementIds but over NAME. If the query fails, the method returns
		// null rather than an empty list.
		String selectSql="select NAME from "+schemaPrefix+".requirement where project_id ="+projectId;
		Session session=this.openSession();
		Connection conn=session.connection();
		ResultSet rs =null;
		Statement statement=null;
		List reqIds =null;
		try {
			statement=conn.createStatement();
			rs=statement.executeQuery(selectSql);
			reqIds =new ArrayList();
			while(rs.next()){
				// Names are trimmed here so restoreReqs can compare them against trimmed input.
				// Null names stay null.
				reqIds.add(null==rs.getString("NAME")?null:rs.getString("NAME").trim());
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				closeResources(rs, statement, conn, session);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return reqIds;
	}

	/**
	 * RQID=?,COVERED=?,AUTHOR=?,PRIORITY=?,TYPE=?,REVIEW=?,PARENT_ID=?,
	 * LEVEL=?,DESCRIPTION=?,THEME=?,REQ_RBT=?,TEST_ITEM=?,CREATED_USER=?,CREATED_DATE=?
	 * 根据需求ID更新需求信息表
	 * @param rqObjects
	 * @return
	 */
	public boolean updateRequirements(List rqObjects){
		// Batch-updates one row per record in a single transaction, selecting the row by RQ.RQID
		// and RQ.PROJECT_ID. Records with an empty reqList are skipped. Every RQ.* key bound below
		// is read with toString, so each of them must be present in the record's first map.
		Session session=this.openSession();
		Connection conn=session.connection();
		PreparedStatement stat=null;
		try {
			conn.setAutoCommit(false);
			// RQID appears twice: parameter 1 writes back the same value, and parameter 16 selects
			// the row.
			String sql ="UPDATE "+schemaPrefix+".requirement SET  RQID=?,COVERED=?," +
						"AUTHOR=?,PRIORITY=?," +
							"TYPE=? ,REVIEW=? ," +
							"PARENT_ID=? ,LEVEL=? ," +
							"DESCRIPTION=? ,THEME=? ," +
							"REQ_RBT=? ," +
							"TEST_ITEM=? ,CREATED_USER=? ," +
							"CREATED_DATE=?,NAME=? WHERE RQID=? and PROJECT_ID = ?";
			stat=conn.prepareStatement(sql);
			for (JSONObject jsonObject : (List<JSONObject>)rqObjects) {
				List reqObjects = (List)jsonObject.getJSONArray("reqList");
				if(reqObjects.size()>0){
					Map requirementMap=(Map)reqObjects.get(0);
					// RQ.RQID must parse as an int. A parse failure throws NumberFormatException,
					// which the SQLException catch below does not handle. It propagates after
					// finally has closed the statement and connection, and no batch is sent.
					stat.setInt(1, Integer.parseInt(requirementMap.get("RQ.RQID").toString()));
					stat.setString(2, requirementMap.get("RQ.COVERED").toString());
					stat.setString(3, requirementMap.get("RQ.AUTHOR").toString());
					stat.setString(4, requirementMap.get("RQ.PRIORITY").toString());
					stat.setString(5, requirementMap.get("RQ.TYPE").toString());
					stat.setString(6, requirementMap.get("RQ.REVIEW").toString());
					stat.setString(7, requirementMap.get("RQ.PARENT_ID").toString());
					stat.setString(8, requirementMap.get("RQ.LEVEL").toString());
					stat.setString(9, requirementMap.get("RQ.DESCRIPTION").toString());
					stat.setString(10, requirementMap.get("RQ.THEME").toString());
					stat.setString(11, requirementMap.get("RQ.REQ_RBT").toString());
					stat.setString(12, requirementMap.get("RQ.TEST_ITEM").toString());
					stat.setString(13, requirementMap.get("RQ.CREATED_USER").toString());
					stat.setString(14, requirementMap.get("RQ.CREATED_DATE").toString());
					stat.setString(15, requirementMap.get("RQ.NAME").toString());
					stat.setInt(16, Integer.parseInt(requirementMap.get("RQ.RQID").toString()));
					stat.setString(17, requirementMap.get("RQ.PROJECT_ID").toString());
					stat.addBatch();
				}
			}
			// All rows go out in one executeBatch and become visible together at the commit. An
			// SQLException at any point rolls all of them back.
			stat.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return true;
		}finally{
			try {
				if(null!=stat){
					stat.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeResources(conn, session);
		}
		return true;
	}
	
	/**
	 * 插入新的需求
	 * @param rqObjects
	 * @return
	 */
	public boolean insertRequirements(List rqObjects){
		// Batch-inserts one row per record in the same transactional style as updateRequirements.
		// Unlike that method it also writes FILENAME, binds PROJECT_ID as an int, and takes RQID
		// from the record as given, bound as a string.
		Session session=this.openSession();
		Connection conn=session.connection();
		PreparedStatement stat=null;
		try {
			conn.setAutoCommit(false);
			String sql ="INSERT INTO "+schemaPrefix+".requirement (" +
								 "PROJECT_ID,NAME," +
								 "COVERED,AUTHOR," +
								 "PRIORITY,TYPE," +
								 "REVIEW,PARENT_ID," +
								 "LEVEL,DESCRIPTION," +
								 "THEME,FILENAME," +
								 "REQ_RBT,TEST_ITEM," +
								 "CREATED_USER,CREATED_DATE," +
								 "RQID) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			stat=conn.prepareStatement(sql);
			for (JSONObject object : (List<JSONObject>)rqObjects) {
				List reqObjects = (List)object.getJSONArray("reqList");
				if(reqObjects.size()>0){
					Map requirementMap=(Map)reqObjects.get(0);
					// The parameter indexes must stay aligned with the column list in the SQL: 1
					// is PROJECT_ID, 2 is NAME and 17 is RQID.
					stat.setInt(1, Integer.parseInt(requirementMap.get("RQ.PROJECT_ID").toString()));
					stat.setString(2, requirementMap.get("RQ.NAME").toString());
					stat.setString(3, requirementMap.get("RQ.COVERED").toString());
					stat.setString(4, requirementMap.get("RQ.AUTHOR").toString());
					stat.setString(5, requirementMap.get("RQ.PRIORITY").toString());
					stat.setString(6, requirementMap.get("RQ.TYPE").toString());
					stat.setString(7, requirementMap.get("RQ.REVIEW").toString());
					stat.setString(8, requirementMap.get("RQ.PARENT_ID").toString());
					stat.setString(9, requirementMap.get("RQ.LEVEL").toString());
					stat.setString(10, requirementMap.get("RQ.DESCRIPTION").toString());
					stat.setString(11, requirementMap.get("RQ.THEME").toString());
					stat.setString(12, requirementMap.get("RQ.FILENAME").toString());
					stat.setString(13, requirementMap.get("RQ.REQ_RBT").toString());
					stat.setString(14, requirementMap.get("RQ.TEST_ITEM").toString());
					stat.setString(15, requirementMap.get("RQ.CREATED_USER").toString());
					stat.setString(16, requirementMap.get("RQ.CREATED_DATE").toString());
					stat.setString(17, requirementMap.get("RQ.RQID").toString());
					stat.addBatch();
				}
			}
			stat.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return true;
		}finally{
			try {
				if(null!=stat){
					stat.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeResources(conn, session);
		}
		return true;
	}

	/**
	 * Synchronized, so calls on the same instance run one at a time. It returns false without
	 * writing when any descendant of requirement "rid" is already reviewed. Otherwise
	 * caseDao.writeJson applies the JSON through a statement on a manual-commit connection and
	 * collects nodes in rqNodeList.
	 */
	public synchronized boolean commitJson(JSONObject json) throws SQLException {
		Session session =null;
		Connection conn=null;
		Statement stat=null;
		List rqNodeList=new ArrayList();
		try {
			this.reset();
			session =this.openSession();
			conn=session.connection();
			//事务
			conn.setAutoCommit(false);
			stat=conn.createStatement();
			//子需求中存在已评审的则不允许提交
			boolean isReviewed = checkChildrenReviewed(json.getInt("rid"),stat,json.getString("pid"));
			// Returning here skips the commit; finally still closes the statement and the
			// connection.
			if(!isReviewed){
				return false;
			}
			caseDao.setProjectId(json.getInt("pid"));
			caseDao.writeJson(json, rqNodeList, stat);
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}finally{
			if (stat!=null){
				try {
					stat.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			closeResources(conn,session);
		}
		// Runs after this method's own connection has been closed, so it is outside that
		// transaction. It runs only when writeJson added nodes to the list, and the value 2 is
		// passed through unchanged.
		if (rqNodeList.size()>0){
		   saveAllByProject(2,rqNodeList,json.getInt("pid"));
		}
		return true;
	}
	
	/**
	 * Binds the requirement fileId to fileName through caseDao.bindItem and commits. Returns false
	 * when anything throws, true otherwise.
	 */
	public boolean checkOwner(int fileId, String projectId, String fileName) {
		Session session =null;
		Connection conn=null;
		PreparedStatement stat=null;
		try {
			session =this.openSession();
			conn=session.connection();
			Requirement2 tempRequirement2 = new Requirement2();
			tempRequirement2.setRequirementId(fileId);
			// A prepared statement with empty SQL is created here and passed to bindItem together
			// with the project as an Integer. findReqCase uses the same pattern.
			stat=conn.prepareStatement("");
			caseDao.setProjectId(Integer.parseInt(projectId));
			caseDao.bindItem(tempRequirement2, stat, fileName,Integer.valueOf(projectId));
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			try {
				stat.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeResources(conn, session);
		}
		return true;
	}

	/**
	 * Writes fileContent to requirement fileLocateId through caseDao.updateItem. updateItem is not
	 * given this connection. Failures are rolled back on this connection and printed, and the
	 * caller gets no signal that they happened.
	 */
	public void copyFile(String fileLocateId, String fileContent, String projectId) {
		Session session =null;
		Connection conn=null;
		try {
			session =this.openSession();
			conn=session.connection();
			//事务
			conn.setAutoCommit(false);
			Requirement2 tempRequirement2 = new Requirement2();
			tempRequirement2.setRequirementId(Integer.parseInt(fileLocateId));
			caseDao.setProjectId(Integer.parseInt(projectId));
			caseDao.updateItem(tempRequirement2,fileContent,projectId);
			conn.commit();
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return;
		}finally{
			closeResources(conn, session);
		}
		return;
	}

	/**
	 * 数据移动
	 */
	public void moveFile(String targetLocateId, String projectId) throws Exception {
		// Clears the requirement ID for targetLocateId through requirementDao on a manual-commit
		// connection. Exceptions are printed and not rethrown, so the caller sees a normal return.
		Session session =null;
		Connection conn=null;
		try {
			session =this.openSession();
			conn=session.connection();
			//事务
			conn.setAutoCommit(false);
			requirementDao.setProjectId(Integer.parseInt(projectId));
			requirementDao.clearRequirementId(targetLocateId,conn,projectId);
			conn.commit();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}finally{
			closeResources(conn, session);
		}
	}
	
	//获取选中模型的数据,出错返回null
	public Map readMetadata(int fileLocateId, String departId, String projectId) throws Exception {
		// Works like loadMap but calls findMapInTx and turns any exception into a null result,
		// whereas loadMap lets exceptions reach the caller.
		Session session =null;
		Connection conn=null;
		try {
			session =this.openSession();
			conn=session.connection();
			this.reset();
			caseDao.setProjectId(Integer.parseInt(projectId));
			return caseDao.findMapInTx(fileLocateId, departId, conn,projectId);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			closeResources(conn, session);
		}
	}
	
	/**
	 * Exceptions from findMapOrNull propagate to the caller; finally still closes the connection
	 * and the session.
	 */
	public Map loadMap(int fileLocateId, String departId, String projectId) throws Exception{
		Session session =null;
		Connection conn=null;
		try {
			session =this.openSession();
			conn=session.connection();
			this.reset();
			caseDao.setProjectId(Integer.parseInt(projectId));
			return caseDao.findMapOrNull(fileLocateId, departId, conn,projectId);
		}finally{
			closeResources(conn, session);
		}
	}
	
	/**
	 * Delegates to sceneDao with an empty string as the middle argument; no session is opened
	 * here.
	 */
	public List listAttachments(String locateId, String projectId) throws Exception {
		return this.sceneDao.listTestCaseRows(locateId, "" , projectId);
	}
	
	/**
	 * Returns historyDao's test-plan list for the project. There is no try block, so exceptions
	 * from parsing or the DAO go straight to the caller.
	 */
	public Vector listTypeCodes(String projectId)throws Exception {
		Session session = this.openSession();
		Connection conn=session.connection();
		
		this.historyDao.setProjectId(Integer.parseInt(projectId));
		Vector vector = this.historyDao.listTestPlans(conn,projectId);
		closeResources(conn, session);
		
		return vector;
	}
	
	//读取文件树
	public Vector listUserCodes(String projectId)throws Exception {
		// Reads the project's records through caseDao. Exceptions propagate, and finally closes
		// the connection.
		Session session =null;
		Connection conn=null;
		try {
			session =this.openSession();
			conn=session.connection();
			caseDao.setProjectId(Integer.parseInt(projectId));
			// The collection from listAll is cleared before markRecord runs and read again
			// afterwards. The returned Vector is whatever listAll holds after markRecord.
			caseDao.listAll().clear();
			caseDao.markRecord(conn, projectId);
			return caseDao.listAll();
		} finally {
			closeResources(conn, session);
		}
	}

	
	/**
	 * Passes packageTrees to requirementDao.filterTestCases on a fresh connection and returns the
	 * Vector that method produces.
	 */
	public Vector filterFiles(Vector packageTrees, String projectId) {
		Session session =null;
		Connection conn=null;
		
		session =this.openSession();
		conn=session.connection();
		requirementDao.setProjectId(Integer.parseInt(projectId));
		Vector checkedNodes = requirementDao.filterTestCases(packageTrees, conn, projectId);
		closeResources(conn, session);
		
		return checkedNodes;
	}
	
	/**
	 * Returns requirementDao.listCasesByStatus for the given startIndex and length.
	 */
	public Vector readRange(int startIndex, int length, String projectId) {
		Session session =null;
		Connection conn=null;
		
		session =this.openSession();
		conn=session.connection();
		requirementDao.setProjectId(Integer.parseInt(projectId));
		Vector checkedNodes = requirementDao.listCasesByStatus(startIndex,length,conn,projectId);
		closeResources(conn, session);
		return checkedNodes;
	}
	
	/**
	 * Writes nothing. It returns historyDao.hasRequirement for newName, or false if that call
	 * throws.
	 */
	public boolean renameFile(String newName, String projectId) {
		Session session = this.openSession();
		Connection conn = session.connection();
		boolean canRename=false;
		try {
			historyDao.setProjectId(Integer.parseInt(projectId));
			canRename = historyDao.hasRequirement(newName, conn,projectId);
		} catch(Exception e) {
			e.printStackTrace();
		}
		closeResources(conn, session);
		return canRename;
	}
	
	public void emptyHook(int fileId, int result, String projectId) {

	}
	
	//直接向真数据库写入数据
	public boolean writeStream(int fileId, InputStream is, String type, int size, String projectId) throws SQLException {
		// Passes the stream, type and size for fileId to caseDao.storeStreamInTx in one
		// transaction. On any exception it rolls back and returns false. The stream is not closed
		// here.
		Session session =null;
		Connection conn=null;
		try {
			session = this.openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			caseDao.setProjectId(Integer.parseInt(projectId));
			caseDao.storeStreamInTx(fileId, is, type, size, conn,projectId);
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
			return false;
		}finally{
			closeResources(conn, session);
		}
		return true;
	}
	
	/**
	 * Synchronized per instance. The new requirement ID from idGenerator is written into
	 * tempRequirement2 before the session opens, so the caller's object carries that ID even if
	 * saving fails. Failures are rolled back and logged by message only, and are not rethrown.
	 */
	public synchronized void uploadFile(Requirement2 tempRequirement2, String projectId, String mutex) throws SQLException{
		Session session =null;
		Connection conn=null;
		try {
			//需求ID
			int reqid = idGenerator.findRow("requirement",Integer.parseInt(projectId));
			tempRequirement2.setRequirementId(reqid);
			session = this.openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			this.reset();
			caseDao.setProjectId(Integer.parseInt(projectId));
			caseDao.saveItemInTx(tempRequirement2,conn,projectId,mutex);
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			logger.error(e.getMessage());
			return;
		}finally{
			closeResources(conn, session);
		}
	}
	
	/**
	 * The catch only rethrows, so exceptions from countInTx reach the caller after finally closes
	 * the connection.
	 */
	public int countFiles(int docIndex, String projectId) throws Exception {
		Session session =null;
		Connection conn=null;
		try {
			session = this.openSession();
			conn=session.connection();
			caseDao.setProjectId(Integer.parseInt(projectId));
			return caseDao.countInTx(docIndex,conn,projectId);
		} catch (Exception e) {
			throw e;
		}finally{
			closeResources(conn, session);
		}
	}
	
	/**
	 * Returns caseDao.listInTx for unionId, passing filterKey through unchanged.
	 */
	public List queryFiles(int unionId, String projectId, String filterKey) throws Exception {
		Session session =null;
		Connection conn=null;
		try {
			session = this.openSession();
			conn=session.connection();
			caseDao.setProjectId(Integer.parseInt(projectId));
			return caseDao.listInTx(unionId,conn,projectId,filterKey);
		} finally{
			closeResources(conn, session);
		}
	}
	
	/**
	 * The parameter forName carries the project ID: it is parsed for setProjectId and passed as
	 * the project argument. The result is caseDao.isPresent for version.
	 */
	public boolean lockFile(String version, String forName) throws Exception {
		Session session =null;
		Connection conn=null;
		try {
			session = this.openSession();
			conn=session.connection();
			caseDao.setProjectId(Integer.parseInt(forName));
			return caseDao.isPresent(version, conn, forName);
		} finally{
			closeResources(conn, session);
		}
	}
	
	/**
	 * 更新需求并记录字段变更历史
	 */
	public boolean removeAttachments(Requirement2 requirement, Vector changes) throws Exception {
		// The project ID comes from requirement.getCoverageStatus() rather than from a parameter,
		// and buildHistory reads it the same way. The requirement is saved with saveItemIfAbsent
		// and committed on a first connection, then the history rows are batch-inserted on a
		// second, manual-commit connection, so a failure in the history step cannot undo the saved
		// requirement. With null or empty changes nothing is written and true is returned.
		Session session =null;
		Connection conn=null;
		String projectId = requirement.getCoverageStatus();
		try {
			if (changes != null && changes.size() > 0){
				// One history key is reserved per change, and buildHistory receives consecutive
				// values. With three changes and a first key of 40, the rows get 40, 41 and 42.
				int pkId = idGenerator.countRowsAt("reqhis", changes.size(), Integer.parseInt(projectId));
				session = this.openSession();
				conn=session.connection();
				caseDao.setProjectId(Integer.parseInt(projectId));
				caseDao.saveItemIfAbsent(requirement, conn, projectId);
				List histories = new ArrayList();
				// The first pair is committed and closed here, so finally closes only the second
				// pair.
				conn.commit();
				closeResources(conn, session);
				session = this.openSession();
				conn=session.connection();
				conn.setAutoCommit(false);
				for (int i = 0; i < changes.size(); i++) {
					IdNameModel change = (IdNameModel) changes.get(i);
					histories.add(buildHistory(requirement, pkId++, change));
				}
				caseDao.batchInsert(conn, histories);
				conn.commit();
				return true;
			}
		} catch (Exception e) {
			conn.rollback();
			throw e;
		} finally {
			closeResources(conn, session);
		}
		return true;
	}
	
	/**
	 * 逐个更新需求字段并记录变更历史
	 */
	public void addAttachments(Requirement2 requirement, Vector changes) throws Exception {
		// Follows the same history flow as removeAttachments but on one connection. For each
		// change, caseDao.removeItem runs with the change's field code before that change's
		// history row is built. The history batch is then inserted and everything commits
		// together. Failures roll back and are printed, not thrown.
		Session session =null;
		Connection conn=null;
		String projectId = requirement.getCoverageStatus();
		try {
			if (changes != null && changes.size() > 0){
				int pkId = idGenerator.countRowsAt("reqhis", changes.size(), Integer.parseInt(projectId));
				List histories = new ArrayList();
				session = this.openSession();
				conn=session.connection();
				conn.setAutoCommit(false);
				for (int i = 0; i < changes.size(); i++) {
					IdNameModel change = (IdNameModel) changes.get(i);
					caseDao.setProjectId(Integer.parseInt(projectId));
					caseDao.removeItem(change.getId(), requirement, conn);
					histories.add(buildHistory(requirement, pkId++, change));
				}
				caseDao.batchInsert(conn, histories);
				conn.commit();
				return;
			}
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
			return;
		} finally {
			closeResources(conn, session);
		}
	}
	
	//按字段序号生成需求变更历史记录
	private RequirementHistory buildHistory(Requirement2 requirement, int pkId, IdNameModel change) {
		// Copies into the history row the requirement ID, the project (parsed from
		// getCoverageStatus), the user (getPriorityName), the old value (the change's getName) and
		// the new value (the change's getDescription).
		RequirementHistory history = new RequirementHistory();
		history.setRequirementId(requirement.getRequirementId());
		history.setProjectId(Integer.valueOf(requirement.getCoverageStatus()));
		history.setUserName(requirement.getPriorityName());
		history.setPkId(pkId);
		history.setInitialValue(change.getName());
		history.setUpdateValue(change.getDescription());
		// Field codes 0 to 8 choose the label stored as the changed field, and any other code
		// leaves it unset. Code 8 also overwrites both values with a fixed marker, so the
		// description text itself is not stored in the history.
		switch (change.getId()) {
			case 0:
				history.setUpdateField("需求名称");
				break;
			case 1:
				history.setUpdateField("主题");
				break;
			case 2:
				history.setUpdateField("覆盖度");
				break;
			case 3:
				history.setUpdateField("优先级");
				break;
			case 4:
				history.setUpdateField("类型");
				break;
			case 5:
				history.setUpdateField("评审");
				break;
			case 6:
				history.setUpdateField("文件");
				break;
			case 7:
				history.setUpdateField("RBT 需求风险值");
				break;
			case 8:
				history.setUpdateField("描述");
				history.setInitialValue("描述修改");
				history.setUpdateValue("描述修改");
				break;
			default:
				break;
		}
		return history;
	}
	
	/**
	 * 更新需求并逐个关联用例
	 */
	public boolean updateRow(int fileId, Requirement2 requirement, Object extra, int[] caseIds, String projectId, String label) throws SQLException {
		// Saves the requirement if it is absent, then links each ID in caseIds through
		// insertRowInTx, all in one transaction. With null or empty caseIds no link is made but
		// the save is still committed.
		Session session =null;
		Connection conn=null;
		try {
			session = this.openSession();
			conn=session.connection();
			conn.setAutoCommit(false);
			caseDao.setProjectId(Integer.parseInt(projectId));
			caseDao.saveItemIfAbsent(requirement, conn, projectId);
			if (caseIds != null && caseIds.length > 0){
				int length = caseIds.length;
				for (int i = 0; i < length; i++) {
					caseDao.insertRowInTx(requirement, caseIds[i], conn, projectId, label);
				}
			}
			conn.commit();
		} catch (Exception e) {
			conn.rollback();
			e.printStackTrace();
			return true;
		} finally {
			closeResources(conn, session);
		}
		return true;
	}
	
	/**
	 * 批量重命名指定父目录下的目录
	 */
	public boolean compareLists(Vector names, Vector newNames, int parentFolderId, String projectId) {
		// Pairs names[i] with newNames[i] under parentFolderId. For each pair it runs
		// deleteCaseFromScene, notifyCaseChange and updateReqCoverage in that order, all in one
		// transaction. The loop length comes from names, so newNames must have at least as many
		// entries. A null or empty newNames skips the loop but still commits.
		Session session = this.openSession();
		Connection conn = session.connection();
		try {
			conn.setAutoCommit(false);
			if (newNames != null && newNames.size() > 0){
				requirementDao.setProjectId(Integer.parseInt(projectId));
				for (int i = 0; i < names.size(); i++) {
					requirementDao.deleteCaseFromScene((String) names.get(i), projectId, parentFolderId, conn);
					requirementDao.notifyCaseChange((String) names.get(i), (String) newNames.get(i), parentFolderId, conn, projectId);
					requirementDao.updateReqCoverage(conn, Integer.valueOf(projectId), parentFolderId);
				}
			}
			conn.commit();
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
			return true;
		} finally {
			closeResources(conn, session);
		}
		return true;
	}
	
	/**
	 * Runs deleteCaseFromScene for name and then recomputes coverage for parentFolderId in one
	 * transaction, and returns the delete's result. Any exception rolls back and returns false.
	 */
	public boolean checkLock(String name, String projectId, int parentFolderId) {
		Session session =openSession();
		Connection conn=session.connection();
		try {
			conn.setAutoCommit(false);
			requirementDao.setProjectId(Integer.parseInt(projectId));
			//需求需要按条目检测重复
			boolean isSuccess = requirementDao.deleteCaseFromScene(name,projectId,parentFolderId,conn);
			requirementDao.updateReqCoverage(conn,Integer.valueOf(projectId),parentFolderId);
			conn.commit();
			return isSuccess;
		} catch (Exception e) {
			try {
				conn.rollback();
			} catch(Exception ex) {
				ex.printStackTrace();
			}
			return false;
		} finally {
			closeResources(conn, session);
		}
	}

	/**
	 * Wraps fileId in a Requirement2 and returns caseDao.queryItemsInTx, with parentLabel passed
	 * through.
	 */
	public Vector queryModifyHistory(int fileId, String projectId, String parentLabel)throws Exception {
		Session session =null;
		Connection conn=null;
		try {
			session = openSession();
			conn=session.connection();
			Requirement2 tempRequirement2 = new Requirement2();
			tempRequirement2.setRequirementId(fileId);
			caseDao.setProjectId(Integer.parseInt(projectId));
			return caseDao.queryItemsInTx(tempRequirement2,conn,projectId,parentLabel);
		} finally{
			closeResources(conn, session);
		}
	}
	
	public boolean deleteFile(int fileId, String projectId) {
		return false;
	}
	
	/**
	 * versionNumber is used as the project ID: it is parsed for setProjectId and passed to
	 * queryList.
	 */
	public List listRevisions(int fileId, String versionNumber){
		Connection conn=null;
		Session session =null;
		try {
			session = openSession();
			conn=session.connection();
			Requirement2 tempRequirement2 = new Requirement2();
			tempRequirement2.setRequirementId(fileId);
			caseDao.setProjectId(Integer.parseInt(versionNumber));
			return caseDao.queryList(fileId,conn, versionNumber);
		} finally{
			closeResources(conn, session);
		}
	}
	
	//获取指定需求从根开始的路径
	public String buildPath(int startIndex, String projectId) throws Exception {
		// Collects the requirement's label and its ancestors' labels, then joins them root-first
		// with "/". A level-3 requirement "Login" under "Auth" under "App" gives
		// "/App/Auth/Login". Returns null when the starting requirement is not found.
		String rtValue="";
		Session session =null;
		Connection conn=null;
		try {
			session =this.openSession();
			conn=session.connection();
			Vector vector = new Vector();
			Requirement2 requirement = findReqCase(startIndex, conn,projectId);
			if(requirement == null) return null;
			vector.add(requirement.getLabel());
			// The requirement's level sets the number of upward steps: level n makes n-1 lookups,
			// so a level-1 requirement yields just "/label". Each step loads the requirement whose
			// ID is the current one's getOrderIndex value.
			for (int i = requirement.getLevel()-1; i >=1; i--) {
				requirement = findReqCase(requirement.getOrderIndex(), conn,projectId);
				String nodeValue = requirement.getLabel();
				if (requirement != null&& nodeValue!=null){
					vector.add(nodeValue);
				}
			}
			for (int i=vector.size()-1;i>=0;i--){
				rtValue+="/"+(String)vector.get(i);
			}
		} catch (Exception e) {
			throw e;
		}finally{
			closeResources(conn, session);
		}
		return rtValue;
	}
	
	/**
	 * 为选中需求及其父需求、子需求生成对应的用例组节点
	 */
	public synchronized String readName(int kindId, String projectId) throws Exception {
		// Synchronized. Copies a requirement branch into allcase as case-group rows. Requirement
		// kindId is found in the tree, and its ancestors are matched by name against existing
		// allcase rows from the root down. Every node from the first unmatched one onward,
		// together with the new rows assignCaseIds finds below, gets a reserved pk_id and is
		// batch-inserted in one transaction. Returns "success", "fail" when the path is empty, or
		// throws after rolling back.
		Session session =null;
		Connection conn=null;
		Statement stat=null;
		try {
			// sign holds the name of the last node that was matched or created, and becomes the
			// next created node's GROUP_NAME. "-1" marks the top.
			String sign="-1";
			int fatherId=0,parentId=0;
			boolean parentFlag=false;
			List tempSetNodes = new ArrayList();
			NodeTextBuilder node;
			if (kindId!=0){
				Vector path=new Vector();
				node = findCaseNode(Integer.parseInt(projectId), kindId);
				if (node==null){
					throw new Exception("出现异常，没有选中节点 ");
				}
				//统计子孙节点个数并预分配用例ID
				int len=countNodes(node,node.getNodeLevel()+1);
				parentId = idGenerator.countRowsAt("allcase",len,Integer.parseInt(projectId));
				NodeTextBuilder tempNodeItem=node.getParentNode();
				path.add(node);
				// Follows parent links up to, but not including, findCaseNode's virtual root,
				// whose pkId is 0. The path is therefore ordered from the selected node up to the
				// top-level requirement.
				while(tempNodeItem!=null&&tempNodeItem.getPkId()!=0){
					path.add(tempNodeItem);
					tempNodeItem=tempNodeItem.getParentNode();
				}
				session =this.openSession();
				conn=session.connection();
				//事务
				conn.setAutoCommit(false);
				stat=conn.createStatement();
				if (path==null || path.size()<=0){
					return "fail";
				}
				//从根向下,已存在的节点沿用原ID,第一个不存在的节点起全部新建
				for (int i=path.size()-1;i>=0;i--){
					NodeTextBuilder pathNode=(NodeTextBuilder) path.get(i);
					int flag;
					// Thanks to the short-circuit, findCaseIdByName is not queried for deeper path
					// nodes once parentFlag is true. A missing ancestor means everything below it
					// is created.
					if (!parentFlag && (flag=findCaseIdByName(fatherId,pathNode.getName(),stat,projectId))!=-1){
						fatherId=flag;
						sign=pathNode.getName();
					}
					else{
						parentFlag=true;
						pathNode.setParentId(fatherId);//设置父亲的ID号
						pathNode.setPkId(parentId);
						pathNode.setGroupName(sign);
						tempSetNodes.add(pathNode);
						// The created node's ID becomes the parent for the next deeper node, and
						// parentId moves on to the next reserved ID.
						fatherId=parentId++;
						sign=pathNode.getName();
					}
				}
			}else{
				// With kindId 0 no session is opened before assignCaseIds runs, and a placeholder
				// node named "-1" with flag 0 is used.
				node = new NodeTextBuilder();
				node.setFlag(0);
				node.setName("-1");
			}
			// Numbering continues into the selected node's children, using the next free reserved
			// ID and the deepest parent ID. Passing parentFlag makes children skip the name lookup
			// when any ancestor was just created.
			assignCaseIds(node,stat,parentId,tempSetNodes,projectId,fatherId,Boolean.valueOf(parentFlag));
			//将新建的节点写入数据库
			int maxsize=tempSetNodes.size();
			if (maxsize>0){
			    // Each created group row gets RQID -1, NULL for TABLE_NAME, VERSION and
			    // DESCRIPTION, and level 0. created_user comes from the inherited userName, and
			    // created_date is the current time.
			    String sql="insert into "+schemaPrefix+".allcase (pk_id,PROJECT_ID,RQID,GROUP_NAME,NAME,TABLE_NAME,VERSION,DESCRIPTION,created_User,created_date,parent_id,level) values (?,?,?,?,?,NULL,NULL,NULL,?,?,?,0)";
			    logger.info(sql);
			    PreparedStatement preparedStatement=conn.prepareStatement(sql);
			    for(int i=0;i<maxsize;i++){
			    	NodeTextBuilder tempNodeText=(NodeTextBuilder)tempSetNodes.get(i);
			    	int k=1;
			    	preparedStatement.setInt(k++, tempNodeText.getPkId());
			    	preparedStatement.setInt(k++, Integer.parseInt(projectId));
			    	preparedStatement.setInt(k++, -1);
			        preparedStatement.setString(k++, tempNodeText.getGroupName());
			        preparedStatement.setString(k++, tempNodeText.getName());
			        preparedStatement.setString(k++, this.userName);
			        preparedStatement.setTimestamp(k++, CommonUtils.nowTimestamp());
			        preparedStatement.setInt(k++, tempNodeText.getParentId());
			        preparedStatement.addBatch();
			        //每100条执行一次
			        if(i!=0&&i%100==0){
			        	preparedStatement.executeBatch();
			        }
			    }
			    preparedStatement.executeBatch();
			 }
			// conn is still null when kindId is 0 and no rows were created, hence the guards on
			// commit and rollback.
			if (conn!=null) conn.commit();
		} catch (Exception e) {
			if (conn!=null) conn.rollback();
			throw e;
		} finally{
			if (stat!=null) stat.close();
			closeResources(conn, session);
		}
		return "success";
	}
	
	/**
	 * Loads every requirement of the project ordered by level, then parent_id, and threads the
	 * rows into a tree under a virtual root with pkId 0. It then searches that tree for currentId.
	 * virtualRoot serves as a cursor: a row on the current level attaches to the cursor or to one
	 * of its siblings, while the first row on a new level moves the cursor onto one of its
	 * children and increments currentLevel. Returns null when the ID is not found, or after an
	 * exception, which is only printed.
	 */
	public NodeTextBuilder findCaseNode(int projectId, int currentId) throws Exception {
		Connection conn=null;
		Statement statement=null;
		ResultSet rs=null;
		String sql;
		
		NodeTextBuilder root=new NodeTextBuilder();
		root.setPkId(0);
		NodeTextBuilder virtualRoot = root;
		NodeTextBuilder result=null;
		
		try {
			conn= this.openSession().connection();
			
			sql="select rqid,name,level,parent_Id from "
				+schemaPrefix
				+".requirement "
				+" where project_id = "+projectId
				+" order by level,parent_id";
			
			statement=conn.createStatement();
			rs=statement.executeQuery(sql);
			int currentLevel=0;
			while(rs.next()){
				NodeTextBuilder node=new NodeTextBuilder();
				node.setName(rs.getString("name"));
				//rqid
				node.setPkId(rs.getInt("rqid"));
				node.setNodeLevel(rs.getInt("level"));
				node.setParentId(rs.getInt("parent_Id"));
				System.out.println("....name:"+node.getName()+"......level:"+node.getNodeLevel()+"....parentId:"+node.getParentId());
				if (node.getNodeLevel()==currentLevel && node.getParentId()==virtualRoot.getDepth()){
					virtualRoot.addChildNode(node);
					node.setParentNode(virtualRoot);
					continue;
				}
				
				if (node.getNodeLevel()==currentLevel){
					// removeList holds the cursor and its siblings, that is, its parent's
					// children. The cursor moves across them until one's pkId equals the row's
					// parent_id, and stays on the last node tried when none does.
					List removeList = virtualRoot.getParentNode().getChildNodes();
					if(virtualRoot.getPkId() == node.getParentId()){
						virtualRoot.addChildNode(node);
						node.setParentNode(virtualRoot);
						continue;
					}
					//在同层的兄弟节点中查找父节点
					for (int k = 0; k < removeList.size(); k++) {
						virtualRoot = (NodeTextBuilder)removeList.get(k);
						if(virtualRoot.getPkId() == node.getParentId()){
							virtualRoot.addChildNode(node);
							node.setParentNode(virtualRoot);
							break;
						}
					}
					continue;
				}
				List children = null;
				if (currentLevel==0){
					children = virtualRoot.getChildNodes();
				}else{
					virtualRoot.getParentNode();
					children = virtualRoot.getChildNodes();
				}
				
				// Moving one level down: the cursor steps through its own children until it
				// reaches the row's parent. currentLevel grows by one for each change of level
				// seen in the ordered rows.
				for (int k = 0; k < children.size(); k++) {
					virtualRoot = (NodeTextBuilder)children.get(k);
					if(virtualRoot.getPkId() == node.getParentId()){
						virtualRoot.addChildNode(node);
						node.setParentNode(virtualRoot);
						break;
					}
				}
				currentLevel++;
			}
			
			
			// Checks each top-level node, then searches its subtree with findCaseNodeById. The
			// virtual root itself is never returned.
			for (int i = 0; i < root.getChildNodes().size(); i++) {
				NodeTextBuilder node = (NodeTextBuilder) root.getChildNodes().get(i);
				if(node.getPkId() == currentId){
					return node;
				}
				if(node.getChildNodes() != null && node.getChildNodes().size() > 0 ){
					result = findCaseNodeById(node,currentId);
				}
				
				if(result != null){
					return result;
				}
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			rs.close();
			statement.close();
			conn.close();
		}
		return result;
	}
	/**
	 * Pre-order depth-first search: each child is checked before its own subtree, and the first
	 * match in child order is returned. Returns null when currentId does not occur below node.
	 */
	private NodeTextBuilder findCaseNodeById(NodeTextBuilder node, int currentId) {
		int size = node.getChildNodes().size();
		NodeTextBuilder resNode = null;
		for (int i = 0; i < size; i++) {
			NodeTextBuilder child = (NodeTextBuilder) node.getChildNodes().get(i);
			if(child.getPkId() == currentId){
				return child;
			}
			if(child.getChildNodes() != null && child.getChildNodes().size() > 0 ){
				resNode = findCaseNodeById(child,currentId);
				if(resNode != null){
					return resNode;
				}
			}
		}
		return resNode;
	}
	
	//统计用例个数
	private int countNodes(NodeTextBuilder node,Integer i) {
        
        // Returns i plus the number of descendants of node, not counting node itself. Called with
        // 3 on a node that has two children, one of which has a single child, it returns 6. The
        // running total comes back through return values because reassigning the Integer parameter
        // does not change the caller's value.
        if (node.getChildNodes()==null){
        	return 0;
        }
        int len=node.getChildNodes().size();
        System.out.println("...."+node.getName()+"..节点个数："+len);
        for (int k=0;k<len;k++){
        	NodeTextBuilder nd2=(NodeTextBuilder)node.getChildNodes().get(k);
        	i++;
        	if (nd2.getChildNodes()==null){
        		System.out.println("....."+nd2.getName()+"..节点个数：0");
        	}else if (nd2.getChildNodes().size()>0){
        		i=countNodes(nd2,i);
        	}
        }
		
		return i;
	}
	
	
	/**
	 * 轮询获取可用空结点
	 * @param tableName
	 * @param count
	 * @param conn
	 * @param projectId
	 * @return
	 * @throws SQLException
	 */
	private Boolean checkSequence(String tableName,int count,Connection conn,String projectId) throws SQLException{
		// Follows findCaseGroup links count times starting from tableName. Returns true only when
		// the count-th step yields "-1". Returns false when an earlier step yields null or "-1",
		// when the last step yields anything else, or when count is below 1.
		for(int k=1;k<=count;k++){
			if (k==count){
				requirementDao.setProjectId(Integer.parseInt(projectId));
				tableName=requirementDao.findCaseGroup(tableName,conn,projectId);
				if ("-1".equals(tableName)){
					return true;
				}
			}
			else{
				tableName=requirementDao.findCaseGroup(tableName,conn,projectId);
				if (tableName==null || "-1".equals(tableName)){
					return false;
				}
			}
		}
		return false;
	}

	
	/**
	 * 从数据库中获取指定ID的节点对象
	 * @param case_id
	 * @param conn
	 * @param projectId
	 * @return
	 */
	public Requirement2 findReqCase(int case_id, Connection conn,String projectId) throws Exception{
		// The empty-SQL statement is passed to getItemByStatement with the project as an Integer.
		// The statement is closed here, while conn belongs to the caller (openFile, buildPath) and
		// stays open.
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement("");
			caseDao.setProjectId(Integer.parseInt(projectId));
			return caseDao.getItemByStatement(case_id, pstmt,Integer.valueOf(projectId));
		} finally {
			pstmt.close();
		}
	}
	
	/**
	 * 获取指定ID的需求
	 */
	public Requirement2 openFile(int fileId, String projectId) throws Exception {
		// Runs findReqCase on its own session and returns its result, which buildPath treats as
		// not found when null.
		Session session = null;
		Connection conn = null;
		try {
			session = this.openSession();
			conn=session.connection();
			return this.findReqCase(fileId, conn,projectId);
		} finally {
			closeResources(conn, session);
		}
	}
	
	/**
	 * Returns caseDao.newestValue for fileId in the project.
	 */
	public String readPath(int fileId, String projectId) throws Exception {
		Session session = null;
		Connection conn = null;
		try {
			session = this.openSession();
			conn=session.connection();
			caseDao.setProjectId(Integer.parseInt(projectId));
			return caseDao.newestValue(fileId, conn,projectId);
		} finally {
			closeResources(conn, session);
		}
	}
	
	/**
	 * Every method here that reaches the database gets its session through this override, which
	 * returns the superclass's session unchanged.
	 */
	@Override
	public Session openSession() {
		Session session =null;
		session =super.openSession(); // the schema of the project in the user's condition
		return session;
	}

	/**
	 * Closes the connection before the session and skips any null argument. A failure while
	 * closing the connection is only printed, so the session is still closed.
	 */
	public void closeResources(Connection conn, Session session) {
		if(null!=conn){
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		if(null!=session){
			session.close();
		}
	}
	
	/**
	 * 查询需求下的场景及其关联用例
	 */
	public List listNames(String version, String forName) throws Exception {
		// version is the requirement ID and forName the project ID. Both are parsed to int while
		// the SQL is built, before the try, so a non-numeric value throws NumberFormatException
		// before any session is opened. On an SQL error the entries read so far are returned.
		Session session =null;
		Connection conn=null;
		JSONArray arr = new JSONArray();
		
		StringBuffer sql = new StringBuffer();
		sql.append("select sc.fk_req_id,sc.scene_name,cs.pk_id,cs.table_name," 
				+"  cs.name,cs.case_RBT,cs.is_Invalidation,cs.auditing_state,cs.description");
		sql.append(" from (select fk_req_id,scene_name,pk_id from " +schemaPrefix+ ".tc_req_scene where project_Id = "+Integer.parseInt(forName) +" and fk_req_id = "+ Integer.parseInt(version) +") sc");
		sql.append(" left join (select fk_scene_id,pk_id,table_name,name,case_RBT,is_Invalidation,auditing_state,description from " +schemaPrefix+ ".allcase where project_Id =");
		sql.append(Integer.parseInt(forName)+") cs on sc.pk_id = cs.fk_scene_id order by sc.pk_id");
		
		Statement  pstmt=null;
		ResultSet rs=null;
		JSONObject obj = null;
		try {
			session =this.openSession();
			conn=session.connection();
			pstmt = conn.createStatement();
			rs = pstmt.executeQuery(sql.toString());
			logger.info("SQL querySceneCase"+sql.toString());
			while(rs.next()){
				obj = new JSONObject(); 
				obj.put("reqId", rs.getInt("fk_req_id"));
				obj.put("sceneName", rs.getString("scene_name"));
				obj.put("caseId", rs.getInt("pk_id"));
				// Each scene is left-joined to its cases. A scene without cases still yields one
				// entry, with caseName "" and caseId 0, since getInt returns 0 for SQL NULL.
				obj.put("caseName", rs.getString("name")== null?"":rs.getString("name"));
				obj.put("caseDesc", rs.getString("description"));
				obj.put("caseRBT", rs.getString("case_RBT"));
				obj.put("isInvalidate", rs.getInt("is_Invalidation"));
				obj.put("audState", rs.getString("auditing_state"));
				arr.add(obj);
			}
			return arr;
		} catch (SQLException e){
			logger.error("SQL querySceneCase"+sql.toString() + e.getMessage());
			return arr;
		} finally {
			try {
				if(rs!=null){
					rs.close();
				}
			} catch (Exception e) {
			}
			try {
				if(pstmt!=null){
					pstmt.close();
				}
			} catch (Exception e) {
			}
			closeResources( conn, session);
		}
	}
	
	/**
	 * 查询项目中指定处理人的缺陷
	 */
	public List queryRqmCaseTask(int unionId, int handlerId) throws Exception {
		// Lists the defects in a project that are assigned to handlerId. Status, resolution,
		// severity and priority codes are turned into text through tx_pklistmemo rows matched on
		// plname, and reporter and handler IDs into user names. On an SQL error it logs at info
		// level and returns what was read so far.
		Session session =null;
		Connection conn=null;
		
		List projectInfoList = new FastList();
		
		// A unionId of -1 selects project 0; any other value is used as the project ID unchanged.
		int projectId = unionId==-1?0:unionId;
		
		StringBuffer sql = new StringBuffer();
		
		sql.append(" select bug.id,bug.bug_new_id,bug.alias,bug.summary,bug.status,bug.date_submitted,bug.last_updated, ");
		sql.append(" bug.reporter_id,bug.handler_id,bug.priority,bug.severity,bug.resolution, ");
		sql.append(" memo_resolution.tx_desc reso_desc,memo_status.tx_desc status_desc, ");
		sql.append(" memo_severity.tx_desc severity_desc,memo_priority.tx_desc priority_desc, ");
		sql.append(" user_reporter.username reporter,user_handler.username handler ");
		sql.append(" from " +schemaPrefix+ ".bug_table bug ");
		sql.append(" left join " +schemaPrefix+ ".tx_pklistmemo memo_resolution ");
		sql.append(" on  memo_resolution.tx_value = bug.resolution and memo_resolution.plname = 'bug_table_resolution' ");
		sql.append(" left join " +schemaPrefix+ ".tx_pklistmemo memo_status ");
		sql.append(" on  memo_status.tx_value = bug.status and memo_status.plname = 'bug_table_status' ");
		sql.append(" left join " +schemaPrefix+ ".tx_pklistmemo memo_severity ");
		sql.append(" on  memo_severity.tx_value = bug.severity and memo_severity.plname = 'bug_table_severity'");
		sql.append(" left join " +schemaPrefix+ ".tx_pklistmemo memo_priority ");
		sql.append(" on  memo_priority.tx_value = bug.priority and memo_priority.plname = 'bug_table_priority'");
		sql.append(" left join  " +schemaPrefix+ ".user_table user_reporter ");
		sql.append(" on  bug.reporter_id = user_reporter.id");
		sql.append(" left join  " +schemaPrefix+ ".user_table user_handler ");
		sql.append(" on  bug.handler_id = user_handler.id");
		sql.append(" where bug.project_id =  " + projectId);
		sql.append(" and bug.handler_id  = " + handlerId);
		
		Statement  pstmt=null;
	    ResultSet rs=null;
	    try {
			session =this.openSession();
			conn=session.connection();
			pstmt = conn.createStatement();
			rs = pstmt.executeQuery(sql.toString());
			logger.info("SQL querySceneCase"+sql.toString());
			while(rs.next()){
			    Map map = new HashMap();
			    map.put("bugId", rs.getInt("bug.id"));
				map.put("bugNewId", rs.getInt("bug.bug_new_id"));
				map.put("bugAlias", rs.getString("bug.alias"));
				map.put("bugSummary", rs.getString("bug.summary"));
				map.put("severity", rs.getString("severity_desc"));
				map.put("resolution", rs.getString("reso_desc"));
				map.put("status", rs.getString("status_desc"));
				map.put("reporter", rs.getString("reporter"));
				map.put("reportedDate", rs.getString("bug.date_submitted"));
			    projectInfoList.add(map);
			}
			return projectInfoList;
		} catch (SQLException e){
			logger.info("SQL querySceneCase"+sql.toString() + e.getMessage());
			return projectInfoList;
		} finally {
			try {
				if(rs!=null){
					rs.close();
				}
			} catch (Exception e) {
			}
			try {
				if(pstmt!=null){
					pstmt.close();
				}
			} catch (Exception e) {
			}
			closeResources(conn,session);
		}
	}
	
	/**
	 * Lists the defects linked to the cases of one scene (flag 1, with limit as the scene ID) or
	 * of one requirement (any other flag, with limit as fk_req_id). The inner query joins scenes,
	 * cases and defects. Display texts and user names are left-joined afterwards, and severity
	 * texts are taken only from rows whose project_Id is -1.
	 */
	public List pageItems(int flag,int limit,int projectId) throws Exception {
		
		Session session =null;
		Connection conn=null;
		
		JSONArray arr = new JSONArray();
		
		StringBuffer sql = new StringBuffer();
		sql.append(" select scene_case.*,memo_resolution.tx_desc reso_desc,memo_status.tx_desc status_desc, ");
		sql.append(" memo_severity.tx_desc severity_desc,memo_priority.tx_desc priority_desc, ");
		sql.append(" user_reporter.username reporter,user_handler.username handler from ");
		sql.append(" (select sc.project_id,sc.fk_req_id,sc.pk_id scene_id,sc.scene_name,cs.pk_id case_id,cs.table_name, cs.name, ");
		sql.append(" bug.id,bug.bug_new_id,bug.alias,bug.status,bug.date_submitted,bug.last_updated, ");
		sql.append(" bug.reporter_id,bug.handler_id,bug.priority,bug.severity,bug.resolution ");
		sql.append(" from "+  schemaPrefix + ".tc_req_scene sc," + schemaPrefix + ".allcase cs," + schemaPrefix + ".bug_table bug ");
		sql.append(" where sc.project_id = cs.project_id and sc.pk_id = cs.fk_scene_id ");
		sql.append(" and sc.project_id = bug.project_id and cs.pk_id = bug.fk_case_id) scene_case ");
		sql.append(" left join " +schemaPrefix+ ".tx_pklistmemo memo_resolution ");
		sql.append(" on  memo_resolution.tx_value = scene_case.resolution and memo_resolution.plname = 'bug_table_resolution' ");
		sql.append(" left join " +schemaPrefix+ ".tx_pklistmemo memo_status ");
		sql.append(" on  memo_status.tx_value = scene_case.status and memo_status.plname = 'bug_table_status' ");
		sql.append(" left join " +schemaPrefix+ ".tx_pklistmemo memo_severity ");
		sql.append(" on  memo_severity.tx_value = scene_case.severity and memo_severity.plname = 'bug_table_severity' and memo_severity.project_Id=");
		sql.append(-1);
		sql.append(" left join " +schemaPrefix+ ".tx_pklistmemo memo_priority ");
		sql.append(" on  memo_priority.tx_value = scene_case.priority and memo_priority.plname = 'bug_table_priority' ");
		sql.append(" left join  " +schemaPrefix+ ".user_table user_reporter ");
		sql.append(" on  scene_case.reporter_id = user_reporter.id ");
		sql.append(" left join  " +schemaPrefix+ ".user_table user_handler ");
		sql.append(" on  scene_case.handler_id = user_handler.id ");
		// The opening quote around projectId is closed by whichever branch follows. Project 7 with
		// flag 1 and limit 12 gives "project_id = '7' and scene_case.scene_id = 12".
		sql.append(" where scene_case.project_id = '" +projectId );
		if (flag == 1){
			sql.append("' and scene_case.scene_id = " + limit);
		}else {
			sql.append("' and scene_case.fk_req_id = " + limit);
		}
	    ResultSet rs=null;
	    Statement stmt=null;
	    JSONObject obj = null;
	    try {
			session =this.openSession();
			conn=session.connection();
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql.toString());
			logger.debug("SQL querySceneCaseBug"+sql.toString());
			while(rs.next()){
				obj = new JSONObject();
				obj.put("sceneId",rs.getInt("scene_id"));
				obj.put("sceneName",rs.getString("scene_name"));
				obj.put("caseId",rs.getInt("case_id"));
				obj.put("caseName",rs.getString("name"));
				obj.put("bugId",rs.getString("bug_new_id"));
				obj.put("bugAlias",rs.getString("alias"));
				obj.put("statusDesc",rs.getString("status_desc"));
				obj.put("resoDesc",rs.getString("reso_desc"));
				obj.put("severityDesc",rs.getString("severity_desc"));
				obj.put("priorityDesc",rs.getString("priority_desc"));
				// date_submitted and last_updated must be non-null here, because toString is
				// called on them directly.
				obj.put("dateSubmitted",rs.getDate("date_submitted").toString());
				obj.put("lastUpdated",rs.getDate("last_updated").toString());
				obj.put("reporter",rs.getString("reporter"));
				obj.put("handler",rs.getString("handler"));
				arr.add(obj);
			}
			return arr;
		} catch (SQLException e){
			logger.debug("SQL querySceneCaseBug"+sql.toString());
			return arr;
		} finally {
			try {
				if(rs!=null){
					rs.close();
				}
			} catch (Exception e) {
			}
			try {
				if(stmt!=null){
					stmt.close();
				}
			} catch (Exception e) {
			}
			closeResources(conn,session);
		}
	}
	
	/**
	 * 添加用例关联
	 */
	public String joinValues(Vector vector, Vector tN,Integer scene_id,String projectId) {
		
		// Links the case IDs in vector to scene scene_id after checking them against the scene's
		// state. There are three modes: neither isEnabled nor isLocked (flag 1), locked only (flag
		// 2), or enabled (flag 3). The first failed check returns a message and nothing is
		// written. Checks run on one connection; new IDs are reserved after it closes, and the
		// writes then run on a second connection that commits them together.
		Session session =null;
		Connection conn=null;
		
		List t_id_list = new ArrayList();
		Integer projectIdValue = Integer.valueOf(projectId);
		
		try {
			session =this.openSession();
			conn=session.connection();
			caseDao.setProjectId(Integer.parseInt(projectId));
			
			List listCompleted = caseDao.listCompleted(conn,scene_id,projectIdValue);
			List listPending = null;
			// With more than one case, the first case's pending list becomes the reference that
			// every case is compared against, the first case included.
			if (vector.size()>1){
				listPending = caseDao.listPending(conn,Integer.parseInt(vector.get(0).toString()),projectIdValue);
			}
			int flag = 0;
			
			boolean isAllCase = caseDao.isEnabled(conn,scene_id,projectIdValue);
			boolean isCaseSet = caseDao.isLocked(conn,scene_id,projectIdValue);
			List allList = caseDao.listByName(conn, scene_id.toString(),projectIdValue.toString());
			
			if (vector != null && vector.size() > 0){
				for (int i =0;i<vector.size();i++){
					String scene_case_id = (String) vector.get(i);
					if (!isAllCase && !isCaseSet){
						// In flag-1 mode a lone case is accepted without comparison.
						if (vector.size() == 1){
							t_id_list.add(scene_case_id);
							flag =1;
							continue;
						}
						List listPendingTemp = caseDao.listPending(conn, Integer.parseInt(scene_case_id),projectIdValue);
						// A case passes when every entry of its own pending list is also in the
						// reference list: a reference of [3,5] accepts [5] and rejects [5,8]. A
						// case whose pending list is empty passes too.
						if (listPending != null && listPendingTemp.size()>0){
							boolean flag1 = false;
							for (Iterator iterator = listPendingTemp.iterator(); iterator.hasNext();) {
								Integer integer = (Integer) iterator.next();
								if (!listPending.contains(integer)){
									flag1 = true;
									break;
								}
							}
							if (!flag1){
								t_id_list.add(scene_case_id);
								flag =1;
							}else {
								return "用例间的组件模块必须相同!";
							}
						}else {
							t_id_list.add(scene_case_id);
							flag =1;
						}
					}else if (!isAllCase){
                         // In locked-only mode, any case for which isReady returns true is
                         // rejected with the dependency message.
                         boolean isReady = caseDao.isReady(conn,Integer.parseInt(scene_case_id),projectIdValue);
						 if (isReady){
							 return "用例存在依赖组件!";
						 }else{
							 t_id_list.add(scene_case_id);
				             flag = 2; 
						 }
					}else if (isAllCase){
						// In enabled mode, every pending entry of each case must appear in the
						// scene's completed list.
						List listPendingTemp = caseDao.listPending(conn, Integer.parseInt(scene_case_id),projectIdValue);
						boolean flag1 = false;
						for (Iterator iterator = listPendingTemp.iterator(); iterator.hasNext();) {
							Integer integer = (Integer) iterator.next();
							if (!listCompleted.contains(integer)){
								 flag1 = true;
								 break;
							}
							
						 }
						 if (!flag1){
                            t_id_list.add(scene_case_id);
				            flag = 3;
						 }else{
							return "用例组件模块与场景组件模块必须相同!"; 
						 }
					}
				}
				
				// The checking connection is closed before IDs are reserved. The session and
				// connection variables are then reused, so finally closes only the second pair.
				closeResources(conn,session);
				// One ID is reserved per row of allList, which was read before the checks, and
				// saveBatch receives the first of them.
				int startId = idGenerator.countRowsAt("allcase",allList.size(),projectIdValue);

				try {
					session =this.openSession();
					conn=session.connection();
					// After the links are stored, flag 1 rewrites the scene's rows in steps that
					// each read what the previous wrote: saveBatch with the reserved IDs, saveAll
					// with listByType's rows, replaceAll with listByOwner's rows, and finally
					// hasPending.
					if (flag == 1){
						caseDao.storeBatch(t_id_list,scene_id,conn,projectIdValue);
						
						caseDao.saveBatch(conn, scene_id.toString(),projectIdValue.toString(), allList , startId);
						List relist = caseDao.listByType(conn, scene_id.toString(),projectIdValue.toString());
						caseDao.saveAll(conn, scene_id.toString(),projectIdValue.toString(), relist);
						List reList2 = caseDao.listByOwner(conn, scene_id.toString(),projectIdValue.toString());
						caseDao.replaceAll(conn, scene_id.toString(),projectIdValue.toString(), reList2);
						caseDao.hasPending(conn,scene_id,projectIdValue);
						
					}
					// Locked-only and enabled modes only store the links.
					if (flag == 2 || flag == 3){
						caseDao.storeBatch(t_id_list,scene_id,conn,projectIdValue);
					}
					conn.commit();
				} catch (SQLException e) {
					conn.rollback();
					e.printStackTrace();
					return "用例关联失败！";
				} 
			}
		} catch (Exception e) {
			logger.debug("addSceneRelatedCase"+e.getMessage());
			return "用例关联失败！";
		} finally {
			closeResources( conn,session);
		}
		return "success";
	}

    /**
     * Returns at most one map for requirement id. The coded columns COVERED, PRIORITY, TYPE and
     * REVIEW are turned into text by indexing Requirement2's arrays, and the priority and type
     * options depend on projectName. A code outside its array's range throws; the exception is
     * caught, printed and turned into a null result.
     */
    public List queryRqmInfo(int id,String projectId,String projectName) throws Exception{
		List list = new FastList();
		String sql="select NAME,THEME," +
				"COVERED,PRIORITY,TYPE,REVIEW," +
				"REQ_RBT,DESCRIPTION," +
				"created_user,created_date from "
					+schemaPrefix+".requirement "
					+"where project_id=? and RQID="+id;
		Session session =null;
		Connection conn=null;
		PreparedStatement  pstmt=null;
	    ResultSet rs=null;
		try {
			session =this.openSession();
			conn=session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, projectId);
			rs = pstmt.executeQuery();
			if (rs.next()){
			    Map map = new HashMap();
				map.put("name", rs.getString("NAME"));
				map.put("theme", rs.getString("THEME"));
				map.put("covered", Requirement2.statusNames[rs.getInt("COVERED")]);
				map.put("priority", Requirement2.priorityOptions(projectName)[rs.getInt("PRIORITY")]);
				map.put("type", Requirement2.typeOptions(projectName)[rs.getInt("TYPE")]);
				// The review text is stored under the key "reivew", spelled that way.
				map.put("reivew", Requirement2.reviewStatusNames[rs.getInt("REVIEW")]);
				map.put("rbt", rs.getString("REQ_RBT"));
				map.put("desc", rs.getString("DESCRIPTION"));
				map.put("createdUser", rs.getString("created_user"));
				map.put("createdDate", rs.getString("created_date"));
				list.add(map);
			}
		} catch (Exception e){
			e.printStackTrace();
			return null;
		} finally {
			try {
				rs.close();
			} catch (Exception e) {
			}
			try {
				pstmt.close();
			} catch (Exception e) {
			}
			closeResources(conn,session);
		}
		return list;
	}

	/**
	 * 功能:获取缺陷详细内容
	 */
	public List sliceItems(int bugId, int projectId) throws Exception {
		// Returns detail for one defect, selected by bug.id within the project. It joins bug_table
		// with bug_text_table for summary and description, and translates codes, reproducibility
		// included, through tx_pklistmemo. bugName and bugAlias both carry alias. deadline is
		// added only when set, while date_submitted and last_updated must be non-null.
		Session session =null;
		Connection conn=null;

		List projectInfoList = new FastList();
		StringBuffer sql = new StringBuffer();
		sql.append(" select scene_case.*,memo_resolution.tx_desc reso_desc,memo_status.tx_desc status_desc,");
		sql.append(" memo_severity.tx_desc severity_desc,memo_priority.tx_desc priority_desc,memo_reprodu.tx_desc reprodu_desc,");
		sql.append(" user_reporter.username reporter,user_handler.username handler from ");
		sql.append(" (select bug.project_id,bug.id,bug.bug_new_id,bug.alias,bug.status,bug.date_submitted,bug.last_updated,deadline, ");
		sql.append(" bug.reporter_id,bug.handler_id,bug.priority,bug.severity,bug.resolution,bug.reproducibility,bug.summary,txt.description ");
		sql.append(" from "+schemaPrefix+".bug_table bug,"+schemaPrefix+".bug_text_table txt ");
		sql.append(" where bug.id = txt.id ) scene_case ");
		sql.append(" left join " +schemaPrefix+ ".tx_pklistmemo memo_resolution ");
		sql.append(" on  memo_resolution.tx_value = scene_case.resolution and memo_resolution.plname = 'bug_table_resolution' ");
		sql.append(" left join " +schemaPrefix+ ".tx_pklistmemo memo_status ");
		sql.append(" on  memo_status.tx_value = scene_case.status and memo_status.plname = 'bug_table_status' ");
		sql.append(" left join " +schemaPrefix+ ".tx_pklistmemo memo_severity ");
		sql.append(" on  memo_severity.tx_value = scene_case.severity and memo_severity.plname = 'bug_table_severity' and ");
		sql.append(" memo_severity.project_id=");
		sql.append(-1);
		sql.append(" left join " +schemaPrefix+ ".tx_pklistmemo memo_priority ");
		sql.append(" on  memo_priority.tx_value = scene_case.priority and memo_priority.plname = 'bug_table_priority' ");
		sql.append(" left join " +schemaPrefix+ ".tx_pklistmemo memo_reprodu ");
		sql.append(" on  memo_reprodu.tx_value = scene_case.reproducibility and memo_reprodu.plname = 'bug_table_reproducibility' ");
		sql.append(" left join  " +schemaPrefix+ ".user_table user_reporter ");
		sql.append(" on  scene_case.reporter_id = user_reporter.id ");
		sql.append(" left join  " +schemaPrefix+ ".user_table user_handler ");
		sql.append(" on  scene_case.handler_id = user_handler.id ");
		sql.append(" where scene_case.project_id = " +projectId);
		sql.append(" and scene_case.id = " + bugId);
		
	    ResultSet rs = null;
	    Statement pstmt = null;
	    try {
			session =this.openSession();
			conn=session.connection();
			pstmt = conn.createStatement();
			rs = pstmt.executeQuery(sql.toString());
			logger.info("SQL querySceneCaseBug"+sql.toString());
			while(rs.next()){
				Map map = new HashMap();
				map.put("bugID",rs.getInt("bug_new_id"));
				map.put("bugName",rs.getString("alias"));
				map.put("summary",rs.getString("summary"));
				map.put("description",rs.getString("description"));
				map.put("bugAlias",rs.getString("alias"));
				map.put("statusDesc",rs.getString("status_desc"));
				map.put("resoDesc",rs.getString("reso_desc"));
				map.put("reproduDesc",rs.getString("reprodu_desc"));
				map.put("severityDesc",rs.getString("severity_desc"));
				map.put("priorityDesc",rs.getString("priority_desc"));
				map.put("dateSubmitted",rs.getDate("date_submitted").toString());
				map.put("lastUpdated",rs.getDate("last_updated").toString());
				if (rs.getDate("deadline")!=null){
					map.put("deadline",rs.getDate("deadline").toString());
				}
				map.put("reporter",rs.getString("reporter"));
				map.put("handler",rs.getString("handler"));
				projectInfoList.add(map);
			}
			return projectInfoList;
		} catch (SQLException e){
			logger.debug("SQL querySceneCaseBug"+sql.toString());
			return projectInfoList;
		} finally {
			try {
				if(rs!=null){
					rs.close();
				}
			} catch (Exception e) {
			}
			try {
				if(pstmt!=null){
					pstmt.close();
				}
			} catch (Exception e) {
			}
			closeResources(conn,session);
		}
	}
	
	
	/**
	 * 获取需求评审项的创建人
	 * @param obj
	 * @return
	 */
	public Object convertValue(Object obj) throws SQLException {
		// obj must be a HashMap with "projectId" and "reqId" entries whose text parses as int.
		// Returns default1 of the first matching review row, or null when there is none.
		// saveReviewItems stores the creator's ID in default1, so this yields that creator.
		Session session = this.openSession();
		Connection conn = session.connection();
		String value = null;
		String sql = "select default1 from "+schemaPrefix+".tc_req_review where project_id = ? and fk_rq_id = ?";
		HashMap temp = (HashMap)obj;
		PreparedStatement ps = conn.prepareStatement(sql);
		ps.setInt(1, Integer.parseInt(temp.get("projectId").toString()));
		ps.setInt(2, Integer.parseInt(temp.get("reqId").toString()));
		ResultSet rs = ps.executeQuery();
		if(rs.next()){
			value = rs.getString("default1");
		}
		rs.close();
		ps.close();
		this.closeResources(conn, session);
		return value;
	}
	
	/**
	 * 查询需求的评审项
	 */
	public List pageByLimit(int reqId, int projectId, Integer reviewerId) throws Exception {
		// Lists a requirement's review items with the reviewer's user id and name. Users are
		// joined only when enabled, so a disabled reviewer yields id 0 and a null username. On an
		// SQL error the items read so far are returned.
		Session session =null;
		Connection conn=null;
		JSONArray arr = new JSONArray();
		
		StringBuffer sql = new StringBuffer();
		sql.append(" SELECT review.pk_id,review.status,review.remark,review.review_datetime,usr.id,usr.username ");
		
		//flag为1表示评审人是指定用户
		if(reviewerId != null){
			// flag is 1 on rows whose reviewer equals reviewerId and 0 on the rest; with a null
			// reviewerId every row gets 0.
			sql.append(", if(review.reviewer=").append(reviewerId).append(",1,0) flag ");
		}else{
			sql.append(", 0 flag ");
		}
		
		sql.append(" FROM " +schemaPrefix+ ".tc_req_review review ");
		sql.append(" left join " +schemaPrefix+ ".project_user_list_table user_list ");
		sql.append(" on review.project_id = user_list.project_id and review.reviewer = user_list.user_id ");
		sql.append(" left join " +schemaPrefix+ ".User_table usr ");
		sql.append("  on user_list.user_id = usr.id and usr.enabled=1 ");
		sql.append(" where review.project_id = "+projectId);
		sql.append(" and review.fk_rq_id =  " +reqId);
		Statement  pstmt=null;
	    ResultSet rs=null;
	    JSONObject obj = null;
	    try {
			session =this.openSession();
			conn=session.connection();
			pstmt = conn.createStatement();
			rs = pstmt.executeQuery(sql.toString());
			logger.debug("SQL queryReqReviewItems"+sql.toString());
			while(rs.next()){
				obj = new JSONObject();
				obj.put("itemId", rs.getInt("pk_id"));
				obj.put("status", rs.getString("status"));
				obj.put("remark", rs.getString("remark"));
				Date date = rs.getDate("review_datetime");
				// reviewTime is left out while the item has no review_datetime.
				if(date != null)
					obj.put("reviewTime", date.toString());
				obj.put("userid", rs.getInt("id"));
				obj.put("username", rs.getString("username"));
				obj.put("flag", rs.getInt("flag"));
				arr.add(obj);
			}
			return arr;
		} catch (SQLException e){
			logger.debug("SQL queryReqReviewItems"+sql.toString() + e.getMessage());
			return arr;
		} finally {
			try {
				if(rs!=null){
					rs.close();
				}
			} catch (Exception e) {}
			try {
				if(pstmt!=null){
					pstmt.close();
				}
			} catch (Exception e) {}
			closeResources( conn, session);
		}
	}
	
	/**
	 * 检查需求的评审项是否全部通过,通过则将需求置为已评审并记录历史
	 * @param reqId
	 * @param projectId
	 * @return
	 * @throws Exception
	 */
	public boolean canRead(int reqId, int projectId) throws Exception {
		// Despite its name, this also writes. When no review item of the requirement has status 0
		// or 2, it sets review status 2 through removeItem with field code 5, inserts a history
		// row, and commits. A requirement with no review items at all counts as passed. Returns
		// true in that case, and false when items are still outstanding or an SQL error occurs.
		Session session =null;
		Connection conn=null;
		boolean flag = true;
		StringBuffer sql = new StringBuffer();
		sql.append(" select count(review.status) num from  ");
		sql.append(schemaPrefix+".tc_req_review review");
		sql.append(" where review.project_id = "+projectId);
		sql.append(" and review.fk_rq_id =  " +reqId);
		//存在待审核或审核失败的评审项
		sql.append(" and review.status in (0,2)");
		
		Statement  pstmt=null;
	    ResultSet rs=null;
	    try {
			// The history key is taken before the session opens and before the count is known.
			int reqPkId = idGenerator.findRow("reqhis",projectId);
	    	session =this.openSession();
			conn=session.connection();
			pstmt = conn.createStatement();
			rs = pstmt.executeQuery(sql.toString());
			logger.debug("SQL checkReviewStatus"+sql.toString());
			
			if(rs.next() && rs.getInt("num") > 0){
				flag = false;
			}
			if(flag){
				//同时记录状态
				Requirement2 req = new Requirement2();
				req.setRequirementId(reqId);
				req.setCoverageStatus(String.valueOf(projectId));
				req.setReviewStatus(2);
				caseDao.setProjectId(projectId);
				// Code 5 is the field code that buildHistory labels as the review field. As
				// removeAttachments expects, req carries the project in its coverage-status slot.
				caseDao.removeItem(5, req, conn);
				
				Timestamp time = CommonUtils.nowTimestamp();
				
				//向REQHIS中插入审核标记
				sql.delete(0, sql.length());
				sql.append(" insert into ").append(schemaPrefix+".tc_req_history (pk_id,project_id,update_field,initial_value,update_value,update_author,update_date,fk_req_id) values(?,?,?,?,?,?,?,?)");
				logger.info("addReqHistory "+sql.toString());
				PreparedStatement historyStmt = conn.prepareStatement(sql.toString());
				try {
					historyStmt.setInt(1, reqPkId);
					historyStmt.setInt(2, projectId);
					historyStmt.setString(3, "评审");
					historyStmt.setString(4, "评审中");
					historyStmt.setString(5, "已评审");
					historyStmt.setString(6, userName);
					historyStmt.setTimestamp(7, time);
					historyStmt.setInt(8, reqId);
					historyStmt.execute();
				} finally {
					historyStmt.close();
				}
			}
			
			conn.commit();
			
		} catch (SQLException e){
			logger.error("SQL checkReviewStatus"+sql.toString() + e.getMessage());
			flag = false;
		} finally {
			try {
				if(rs!=null){
					rs.close();
				}
			} catch (Exception e) {}
			try {
				if(pstmt!=null){
					pstmt.close();
				}
			} catch (Exception e) {}
			closeResources( conn, session);
		}
		
		return flag;
	}
	
	/**
	 * 通过项目ID和评审人ID获取待审核的需求项目
	 * @param pojectId
	 * @param reviewerId
	 * @return
	 * @throws Exception
	 */
	public List queryRqmTask(int pojectId, int reviewerId) throws Exception {
		// Returns, for reviewer reviewerId in project pojectId, the review items still at status
		// 0, each with the requirement ID, name and theme and the review item ID.
		Session session =null;
		Connection conn=null;
		
		List list = new FastList();
		
		StringBuffer sql = new StringBuffer();
		
		sql.append(" select rqm.rqid,review.pk_id,rqm.name,rqm.theme,review.status from ");
		sql.append(schemaPrefix+".requirement rqm ");
		sql.append(" inner join "+schemaPrefix+".tc_req_review review ");
		sql.append(" on rqm.project_id = review.project_id and rqm.rqid = review.fk_rq_id ");
		sql.append(" where review.status = 0 ");
		sql.append(" and rqm.project_id = "+pojectId);
		sql.append(" and review.reviewer = "+reviewerId);
		Statement  pstmt=null;
	    ResultSet rs=null;
	    try {
			session =this.openSession();
			conn=session.connection();
			pstmt = conn.createStatement();
			rs = pstmt.executeQuery(sql.toString());
			logger.debug("SQL queryRQMTask"+sql.toString());
			while(rs.next()){
			    Map map = new HashMap();
			    map.put("reqId", rs.getInt("rqm.rqid"));
			    map.put("itemId", rs.getInt("review.pk_id"));
				map.put("name", rs.getString("rqm.name"));
				map.put("theme", rs.getString("rqm.theme"));
				map.put("status", rs.getInt("review.status"));
			    list.add(map);
			}
			return list;
		} catch (SQLException e){
			logger.debug("SQL queryRQMTask"+sql.toString() + e.getMessage());
			return list;
		} finally {
			try {
				if(rs!=null){
					rs.close();
				}
			} catch (Exception e) {}
			try {
				if(pstmt!=null){
					pstmt.close();
				}
			} catch (Exception e) {}
			closeResources( conn, session);
		}
	}

	/**
	 * Creates one pending (status 0) review item per entry of json "detail" for requirement reqId.
	 * All items share the current time as review_deadline and the creator as default1. Returns one
	 * {itemId, reviewer, flag} object per item, where flag is 1 when the reviewer is the creator.
	 */
	public JSONArray saveReviewItems(JSONObject json, int projectId) throws Exception {
		int reqId = json.getInt("reqId");
		String userId = json.getString("creator");
		JSONArray rs = new JSONArray();
		StringBuffer sql = new StringBuffer();
		Timestamp cTime = CommonUtils.nowTimestamp();
		
	    Session session = null;
	    Connection conn = null;
		PreparedStatement pstmt1 = null;
		int pkId=-1;
	    try {
	    	JSONArray array = null;
	    	if(json.get("detail") != null){
	    		array = JSONArray.fromObject(json.get("detail"));
	    		// One ID per detail entry is reserved under the "requirement" table key, and each
	    		// item takes the next one in turn.
	    		pkId = idGenerator.countRowsAt("requirement",array.size(), projectId);
	    		session = this.openSession();
        		conn=session.connection();
        		sql.append("insert into ").append(schemaPrefix+".tc_req_review(pk_id,project_id,reviewer,status,review_deadline,default1,fk_rq_id)");
        		sql.append(" value (?,?,?,?,?,?,?)");
        		pstmt1 = conn.prepareStatement(sql.toString());
	    		for (Iterator iterator = array.iterator(); iterator.hasNext();) {
	    			JSONObject obj = (JSONObject) iterator.next();
	    			int reviewer = obj.getInt("reviewer");
	    			pstmt1.setInt(1, pkId);
					pstmt1.setInt(2, projectId);
        			pstmt1.setInt(3, reviewer);
        			pstmt1.setInt(4, 0);
        			pstmt1.setTimestamp(5, cTime);
        			pstmt1.setString(6, userId);
        			//关联外键
        			pstmt1.setInt(7, reqId);
	        		pstmt1.addBatch();
	        		JSONObject item = new JSONObject();
        			item.put("itemId", pkId++);
        			item.put("reviewer", reviewer);
        			// creator must be a numeric string because it is parsed for this comparison. A
        			// non-numeric creator throws; the error is logged and rethrown, and nothing is
        			// inserted.
        			if(reviewer == Integer.parseInt(userId)){
        				item.put("flag", 1);
        			}else{
        				item.put("flag", 0);
        			}
	        		rs.add(item);
				}
	    	}
	    	
	    	pstmt1.executeBatch();
	    	logger.info(sql.toString());
			
			conn.commit();
		}catch(Exception e){
			logger.error("addReqReview 新增评审项"+e.getMessage());
			throw e;
		} finally {
			try {
				if(pstmt1!=null){
					pstmt1.close();
				}
			} catch (Exception e) {}
			closeResources( conn, session);
		}
		return rs;
	}
	
	/**
	 * Deletes review items of requirement reqId. If "reviewId" is given, only those items that are
	 * still pending are removed; if "creator" is given, only items whose default1 equals it.
	 * Without either key every item of the requirement is deleted. Failures are logged and not
	 * rethrown.
	 */
	public void applyReviewRows(JSONObject json, int projectId) throws Exception {
		int reqId = json.getInt("reqId");
		StringBuffer sql = new StringBuffer();
		
		Session session = null;
		Connection conn = null;
	    Statement pstmt = null;

		try{ 
        		session = this.openSession();
        		conn=session.connection();
        		pstmt = conn.createStatement();
        		sql.append("delete from ").append(schemaPrefix+".tc_req_review where ");
        		sql.append(" project_id = ").append(projectId);
        		sql.append(" and fk_rq_id = ").append(reqId);
        		//只删除json中指定的待审核评审项
        		if(json.get("reviewId") != null){
        			String[] split = json.getString("reviewId").split(";");
            		sql.append(" and status = 0");
            		// The leading 0 lets each ID be appended with a preceding comma: "4;9" becomes
            		// "pk_id in (0,4,9)". Each ID goes through parseInt, so only integers are
            		// written into the SQL.
            		sql.append(" and pk_id in (0");
					for (String s : split) {
						sql.append(",").append(Integer.parseInt(s));
					}
        			sql.append(")");
        		}
        		
        		// Combines with the reviewId filter when both keys are present.
        		if(json.get("creator") != null){
        			int creator = json.getInt("creator");
        			sql.append(" and default1 = '").append(creator).append("'");
        		}
        		
        		int i = pstmt.executeUpdate(sql.toString());
        		
        		logger.info(sql.toString());
        		conn.commit();
        	}catch(Exception e){
        		logger.error("deleteReview 删除评审项"+e.getMessage());
        		e.printStackTrace();
        		return;
        	} finally {
        		try {
        			if(pstmt!=null){
        				pstmt.close();
        			}
        		} catch (Exception e1) {}
        		closeResources( conn, session);
        	}
	}
	
    /**
     * Records one reviewer's verdict by setting status, remark and the current time on review item
     * reviewId of requirement reqId. Status and time are written into the SQL text, and remark is
     * bound as the only parameter. canRead later treats statuses 0 and 2 as outstanding. Failures
     * are logged and not rethrown.
     */
    public void writeJsonRows(JSONObject json, int projectId) {
		Session session =null;
		Connection conn=null;
		
    	int reqId = json.getInt("reqId");
		int reviewId = json.getInt("reviewId");
		
		int status = json.getInt("status");
    	String remark = json.getString("remark");
		
    	Timestamp cTime = CommonUtils.nowTimestamp();
    	
    	PreparedStatement  pstmt=null;
    	try {
			
        	session =this.openSession();
			conn=session.connection();
			StringBuffer sql = new StringBuffer();
			//更新评审项状态
			sql.append(" update ").append(schemaPrefix+".tc_req_review set ");
			sql.append(" status = "+status);
			sql.append(", remark = ?");
			// Timestamp.toString gives the "yyyy-mm-dd hh:mm:ss.fffffffff" form, which is quoted
			// into the statement.
			sql.append(", review_datetime ='"+cTime);
			sql.append("' where project_id = ");
			sql.append(projectId);
			sql.append(" and fk_rq_id =  ");
			sql.append(reqId);
			sql.append(" and pk_id =  ");
			sql.append(reviewId);
			
			pstmt = conn.prepareStatement(sql.toString());
			pstmt.setString(1, remark);
			int i = pstmt.executeUpdate();
			
			logger.info(sql.toString());
			
			conn.commit();
		}catch(Exception e){
			logger.error("reviewReqItems 评审需求"+e.getMessage());
			e.printStackTrace();
			return;
		}finally {
			try {
				if(pstmt!=null){
					pstmt.close();
				}
			} catch (Exception e) {}
			closeResources( conn, session);
		}
	}
    
    //评审人批量评审需求
	public void batchReviewRqm(JSONObject json, int projectId) throws Exception {
		
    	// Applies one status and remark from one reviewer to many items. Each "detail" entry
    	// supplies reqId and itemId, bound as parameters 2 and 3 of a single batch, while status,
    	// reviewer and time are fixed in the SQL text. Only rows whose reviewer matches are
    	// changed. Without "detail" an empty batch is executed.
    	int status = json.getInt("status");
    	int reviewer = json.getInt("reviewer");
    	String remark = json.getString("remark");
    	Timestamp cTime = CommonUtils.nowTimestamp();
    	
    	Session session =null;
		Connection conn=null;
    	
    	PreparedStatement pstmt=null;
    	try {
			session =this.openSession();
			conn=session.connection();
			
			StringBuffer sql = new StringBuffer();

			sql.append(" update ").append(schemaPrefix+".tc_req_review set ");
			sql.append(" status = "+status);
			sql.append(", remark = ?");
			sql.append(", review_datetime ='"+cTime);
			sql.append("' where project_id = ");
			sql.append(projectId);
			sql.append(" and reviewer = ");
			sql.append(reviewer);
			sql.append(" and fk_rq_id = ?");
			sql.append(" and pk_id = ?");
			//批量操作
			pstmt=conn.prepareStatement(sql.toString());
			logger.info(sql.toString());
			
			if(json.get("detail") != null){
				JSONArray array = JSONArray.fromObject(json.get("detail"));
				for (Iterator iterator = array.iterator(); iterator.hasNext();) {
					JSONObject obj = (JSONObject) iterator.next();
					int reqId = obj.getInt("reqId");
					int itemId = obj.getInt("itemId");
					//remark,fk_rq_id,pk_id
					pstmt.setString(1, remark);
					pstmt.setInt(2, reqId);
					pstmt.setInt(3, itemId);
    				pstmt.addBatch();
				}
	    	}
			
			pstmt.executeBatch();
			
			conn.commit();
		}catch(Exception e){
			logger.error("batchReviewReqItems 评审需求"+e.getMessage());
			e.printStackTrace();
			return;
		}finally {
			try {
				if(pstmt!=null){
					pstmt.close();
				}
			} catch (Exception e) {}
			closeResources( conn, session);
		}
	}
	
	
	
	//递归构建需求树,子需求存放在每个节点的"node"中
	public void loadReqTree(int id, int projectId, List nodes){
		// Each node found triggers one more queryChildRequirements call, and each call opens its
		// own session, so a subtree with n requirements issues n+1 queries. The "rqid" value is
		// read back through toString and parsed as int.
		List tempNodes = queryChildRequirements(id, projectId);
		for(int i=0;i<tempNodes.size();i++){
			Map child=(Map)tempNodes.get(i);
			child.put("node", new ArrayList());
			nodes.add(child);
			loadReqTree(Integer.parseInt(((Map)tempNodes.get(i)).get("rqid").toString()), projectId,(List)child.get("node"));
		}
	}
	
	
	/**
	 * Resolves the schema with describe(projectId) rather than schemaPrefix. Returns rqid and name
	 * maps for the direct children, or null when the query fails.
	 */
	public List queryChildRequirements(int reqId, int projectId) {
		Statement pstmt = null;
		ResultSet rs  = null;
		StringBuffer sql = null;
		List reqList = null;
		sql = new StringBuffer("select rqid,name from "+describe(projectId)+".requirement where project_id =");
		sql.append(projectId);
		sql.append(" and parent_id = ");
		sql.append(reqId);
		
		Session session =this.openSession();
		Connection conn=session.connection();
		try {
			pstmt=conn.createStatement();
			rs=pstmt.executeQuery(sql.toString());
			reqList =new ArrayList();
			while(rs.next()){
				Map map = new HashMap();
				map.put("rqid", rs.getInt("rqid"));
				map.put("name",rs.getString("name"));
				reqList.add(map);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if(rs!=null){
					rs.close();
				}
				if(pstmt!=null){
					pstmt.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeResources(conn,session);
		}
		return reqList;
	}

	/**
	 * 以需求ID获取一个需求信息及其场景
	 */
	public JSONObject queryReq(int projectId, int reqId) throws Exception {
		// Builds the record shape that restoreReqs and updateRequirements read. "reqList" holds
		// zero or one map keyed "RQ.<column>", and "sceneList" the requirement's scenes keyed
		// "RS.<column>". On an SQL error the partly filled object is returned.
		JSONObject rs = new JSONObject();
		
		StringBuffer sql = new StringBuffer();
		Connection conn = null;
		Statement  pstmt=null;
		ResultSet rs1=null;
		Session session = null;

		try{ 
        		session = this.openSession();
        		conn=session.connection();
        		sql.append("SELECT RQ.RQID,RQ.PROJECT_ID,RQ.NAME,RQ.COVERED,RQ.AUTHOR,RQ.PRIORITY,RQ.TYPE,RQ.REVIEW,RQ.PARENT_ID,");
        		sql.append(" RQ.LEVEL,RQ.DESCRIPTION,RQ.THEME,RQ.REQ_RBT,RQ.TEST_ITEM,RQ.CREATED_USER,RQ.CREATED_DATE ");
        		sql.append(" FROM  "+describe(projectId)+".requirement RQ");
        		sql.append(" WHERE  RQ.PROJECT_ID = ").append(projectId);
        		sql.append(" AND RQ.RQID = ").append(reqId);
        		pstmt = conn.createStatement();
        		rs1 = pstmt.executeQuery(sql.toString());
        		List requirement = new FastList();
        		if(rs1.next()){
        			Map rqMap = new FastMap();
        			rqMap.put("RQ.RQID", rs1.getInt("RQ.RQID"));
        			rqMap.put("RQ.PROJECT_ID", rs1.getString("RQ.PROJECT_ID"));
        			rqMap.put("RQ.NAME", rs1.getString("RQ.NAME"));
        			rqMap.put("RQ.COVERED", rs1.getInt("RQ.COVERED"));
        			rqMap.put("RQ.AUTHOR", rs1.getString("RQ.AUTHOR"));
        			rqMap.put("RQ.PRIORITY", rs1.getInt("RQ.PRIORITY"));
        			rqMap.put("RQ.TYPE", rs1.getInt("RQ.TYPE"));
        			rqMap.put("RQ.REVIEW", rs1.getInt("RQ.REVIEW"));
        			rqMap.put("RQ.PARENT_ID", rs1.getInt("RQ.PARENT_ID"));
        			rqMap.put("RQ.LEVEL", rs1.getInt("RQ.LEVEL"));
        			rqMap.put("RQ.DESCRIPTION", rs1.getString("RQ.DESCRIPTION"));
        			rqMap.put("RQ.THEME", rs1.getString("RQ.THEME"));
        			// Numeric columns are stored as Integer, but RQ.PROJECT_ID is stored as a
        			// String, a null REQ_RBT becomes "0", and dates are kept only when set, as
        			// their toString text.
        			rqMap.put("RQ.REQ_RBT", rs1.getString("RQ.REQ_RBT")==null?"0":rs1.getString("RQ.REQ_RBT"));
        			rqMap.put("RQ.TEST_ITEM", rs1.getString("RQ.TEST_ITEM"));
        			rqMap.put("RQ.CREATED_USER", rs1.getString("RQ.CREATED_USER"));
        			if(rs1.getDate("RQ.CREATED_DATE")!=null)
        				rqMap.put("RQ.CREATED_DATE", rs1.getDate("RQ.CREATED_DATE").toString());
        			requirement.add(rqMap);
        		}
        		rs.put("reqList", requirement);
        		// The first result set and statement are closed before the variables are reused;
        		// finally closes only the second pair.
        		rs1.close();
        		pstmt.close();
        		
        		sql.delete(0, sql.length());
        		sql.append("SELECT RS.PK_ID,RS.PROJECT_ID,RS.FK_REQ_ID,RS.SCENE_NAME,RS.SCENE_DESC,RS.SCENE_RBT,");
        		sql.append("RS.SCENE_COMPLEXITY,RS.SOURCE_TYPE,RS.TARGET_SOURCE,RS.FILE_NAME,RS.MASTER,RS.CREATED_USER,RS.CREATED_DATE ");
        		sql.append(" FROM  "+describe(projectId)+".TC_REQ_SCENE RS");
        		sql.append(" WHERE  RS.PROJECT_ID = ").append(projectId);
        		sql.append(" AND RS.FK_REQ_ID = ").append(reqId);
        		System.out.println("sql:"+sql.toString());
        		pstmt = conn.createStatement();
        		rs1 = pstmt.executeQuery(sql.toString());
        		List scene = new FastList();
        		while(rs1.next()){
        			Map map = new FastMap();
        			map.put("RS.PK_ID", rs1.getInt("RS.PK_ID"));
        			map.put("RS.PROJECT_ID", rs1.getInt("RS.PROJECT_ID"));
        			map.put("RS.FK_REQ_ID", rs1.getInt("RS.FK_REQ_ID"));
        			map.put("RS.SCENE_NAME", rs1.getString("RS.SCENE_NAME"));
        			map.put("RS.SCENE_DESC", rs1.getString("RS.SCENE_DESC"));
        			map.put("RS.SCENE_RBT", rs1.getString("RS.SCENE_RBT"));
        			map.put("RS.SCENE_COMPLEXITY", rs1.getString("RS.SCENE_COMPLEXITY"));
        			map.put("RS.SOURCE_TYPE", rs1.getInt("RS.SOURCE_TYPE"));
        			map.put("RS.TARGET_SOURCE", rs1.getString("RS.TARGET_SOURCE"));
        			map.put("RS.FILE_NAME", rs1.getString("RS.FILE_NAME"));
        			map.put("RS.MASTER", rs1.getString("RS.MASTER"));
        			map.put("RS.CREATED_USER", rs1.getString("RS.CREATED_USER"));
        			if(rs1.getDate("RS.CREATED_DATE")!=null)
        				map.put("RS.CREATED_DATE", rs1.getDate("RS.CREATED_DATE").toString());
        			scene.add(map);
        		}
        		rs.put("sceneList", scene);
        	}catch(SQLException e){
        		e.printStackTrace();
        		return rs;
        	} finally {
        		try {
        			if(rs1!=null){
        				rs1.close();
        			}
        			if(pstmt!=null){
        				pstmt.close();
        			}
        		} catch (SQLException e) {
        			e.printStackTrace();
        		}
        		closeResources( conn, session);
        	}
		return rs;
	}
	
	/**
	 * Writes back a record shaped like queryReq's output. Every value is cast to String, so
	 * numeric entries from that map throw ClassCastException.
	 */
	public void updateReq(int projectId, int reqId, JSONObject json) throws Exception {
		
		// Expects "reqList", of which only the first map is used, and "sceneList". Each scene row
		// is matched by RS.PK_ID within the project and requirement.
		List reqObjects = (List)json.get("reqList");
		List sceneObjects = (List)json.get("sceneList");
		Map map = (Map) reqObjects.get(0);

		Connection conn = null;
		PreparedStatement pstmt = null;
	    Session session = null;

		try{ 
			session = this.openSession();
        	conn=session.connection();
        	StringBuffer sql = new StringBuffer();
        	sql.append(" update ").append(schemaPrefix+".requirement rq ");
        	sql.append("set rq.NAME = ?,rq.COVERED=?,rq.AUTHOR=?,rq.PRIORITY=?,");
        	sql.append(" rq.TYPE=?,rq.REVIEW=?,rq.PARENT_ID=?,rq.LEVEL=?,rq.DESCRIPTION=?,rq.THEME=?,");
        	sql.append(" rq.FILENAME=?,rq.req_RBT=?,rq.test_Item=?,rq.created_user=?,rq.created_date=? ");
        	sql.append(" where  rq.PROJECT_ID = ").append(projectId);
        	sql.append(" and rq.RQID = ").append(reqId);
        	// The requirement statement is executed and closed before the scene batch is prepared
        	// on the same connection, and the single commit covers both.
        	pstmt = conn.prepareStatement(sql.toString());
        	// The placeholders are bound in the order of the SET list, which has 15 columns.
        	pstmt.setString(1, (String)map.get("RQ.NAME"));
			pstmt.setString(2, (String)map.get("RQ.COVERED"));
			pstmt.setString(3, (String)map.get("RQ.AUTHOR"));
			pstmt.setString(4, (String)map.get("RQ.PRIORITY"));
			pstmt.setString(5, (String)map.get("RQ.TYPE"));
			pstmt.setString(6, (String)map.get("RQ.REVIEW"));
			pstmt.setString(7, (String)map.get("RQ.PARENT_ID"));
			pstmt.setString(8, (String)map.get("RQ.LEVEL"));
			pstmt.setString(9, (String)map.get("RQ.DESCRIPTION"));
			pstmt.setString(10, (String)map.get("RQ.THEME"));
			pstmt.setString(11, (String)map.get("RQ.FILENAME"));
			pstmt.setString(12, (String)map.get("RQ.REQ_RBT"));
			pstmt.setString(13, (String)map.get("RQ.TEST_ITEM"));
			pstmt.setString(14, (String)map.get("RQ.CREATED_USER"));
			pstmt.setString(15, (String)map.get("RQ.CREATED_DATE"));
			pstmt.executeUpdate();
			pstmt.close();
			
			sql.delete(0, sql.length());
			sql.append(" UPDATE ").append(schemaPrefix+".TC_REQ_SCENE ");
			sql.append("SET SCENE_NAME=?,SCENE_DESC=?,SCENE_RBT=?,SCENE_COMPLEXITY=?,");
			sql.append(" SOURCE_TYPE=?,TARGET_SOURCE=?,FILE_NAME=?,MASTER=?,CREATED_USER=?,CREATED_DATE=? ");
			sql.append(" WHERE  PROJECT_ID = ").append(projectId);
			sql.append(" and FK_REQ_ID = ").append(reqId);
			sql.append(" and PK_ID = ? ");
			
			System.out.println("sql:"+sql.toString());
			pstmt = conn.prepareStatement(sql.toString());
			for (Iterator iterator = sceneObjects.iterator(); iterator.hasNext();) {
				Map sceneMap = (Map) iterator.next();
				pstmt.setString(1, (String)sceneMap.get("RS.SCENE_NAME"));
	        	pstmt.setString(2, (String)sceneMap.get("RS.SCENE_DESC"));
	        	pstmt.setString(3, (String)sceneMap.get("RS.SCENE_RBT"));
	        	pstmt.setString(4, (String)sceneMap.get("RS.SCENE_COMPLEXITY"));
	        	pstmt.setString(5, (String)sceneMap.get("RS.SOURCE_TYPE"));
	        	pstmt.setString(6, (String)sceneMap.get("RS.TARGET_SOURCE"));
	        	pstmt.setString(7, (String)sceneMap.get("RS.FILE_NAME"));
	        	pstmt.setString(8, (String)sceneMap.get("RS.MASTER"));
	        	pstmt.setString(9, (String)sceneMap.get("RS.CREATED_USER"));
	        	pstmt.setString(10, (String)sceneMap.get("RS.CREATED_DATE"));
	        	// setObject keeps RS.PK_ID's own type, so the key may be an Integer here while
	        	// every other value must be a String.
	        	pstmt.setObject(11, sceneMap.get("RS.PK_ID"));
	        	pstmt.addBatch();
			}
			
			pstmt.executeBatch();
			
        	conn.commit();
        	
        }catch(SQLException e){
    		e.printStackTrace();
    		return;
    	} finally {
    		try {
        		if(pstmt!=null){
        			pstmt.close();
        		}
        	} catch (SQLException e) {
        		e.printStackTrace();
        	}
    		closeResources( conn, session);
    	}
	}
	
    /**
     * 判定需求是否已处于评审状态
     * @param projectId
     * @param reqId
     * @return
     * @throws SQLException
     */
	public boolean existsByName(String projectId, int reqId) throws SQLException {
		// Despite its name, it reports whether requirement reqId's REVIEW value is greater than 0.
		// Returns false when the row does not exist.
		Connection con = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Session session = null;
		boolean flag = false;
		try {
			session = this.openSession();
			con=session.connection();
			ps = con.prepareStatement("SELECT REVIEW FROM "+schemaPrefix+".requirement r where project_id = ? and rqid=?");
			ps.setString(1, projectId);
			ps.setInt(2, reqId);
			rs = ps.executeQuery();
			if(rs.next() && rs.getInt(1)>0){
				flag = true;
			}
		} finally {
			try {
				if(ps != null){
					ps.close();
				}
				if(con != null){
					con.close();
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			closeResources(con, session);
		}
		return flag;
	}
	
	/**
	 * 按名称和父节点查找用例ID,不存在返回-1
	 */
	public int findCaseIdByName(int parentId, String nodeValue, Statement stat, String projectId) throws SQLException {
		// Returns the pk_id of the first allcase row with that name under parentId in the project,
		// or -1 when there is none. stat is used only for its connection, so the query runs inside
		// the caller's transaction and sees rows written earlier in it.
		PreparedStatement ps=stat.getConnection().prepareStatement("select pk_id from " +this.schemaPrefix+ ".allcase where name = ? and parent_id=? and project_Id=?");
		try {
			ps.setString(1, nodeValue);
			ps.setInt(2, parentId);
			ps.setString(3, projectId);
			ResultSet rs=ps.executeQuery();
			if (rs.next()){
				return rs.getInt(1);
			}
			else{
				return -1;
			}
		} finally {
			ps.close();
		}
	}

	/**
	 * 加载需求的直接子需求
	 * @throws SQLException 
	 */ 
	public void loadChildRequirements(Requirement2 node, String projectId, Statement stat) throws SQLException{
		// Adds one Requirement2 per direct child of node, with only ID and label set, through
		// node.add. Existing children are not cleared first.
		Requirement2 tmpNode=null;
		
		PreparedStatement ps = stat.getConnection().prepareStatement("select rqid,name from "
				+schemaPrefix+".requirement where project_id=? and parent_Id =?");
		ps.setString(1, projectId);
		ps.setInt(2, node.getRequirementId());
		ResultSet resultSet = ps.executeQuery();
		
		while(resultSet.next()){
			tmpNode = new Requirement2();
			//取主键ID,名字
			tmpNode.setRequirementId(resultSet.getInt(1));
			tmpNode.setLabel(resultSet.getString(2));
			node.add(tmpNode);
		}
		resultSet.close();
		ps.close();
	}
	
	/**
	 * 为节点的子节点分配用例ID:已存在的同名节点沿用原ID,否则新建并递归处理其子节点
	 */
	public int assignCaseIds(NodeTextBuilder node, Statement stat, int allCaseId, List temp, String projectId, int fatherId, Boolean mark) throws Exception {
		// Returns the next unused ID after numbering node's subtree, so the caller can keep
		// counting. With allCaseId 10 and three new childless children, they get 10, 11 and 12,
		// and 13 is returned.
		if (node.getChildNodes()==null){
			return allCaseId;
		}
		int len=node.getChildNodes().size();
    	for (int k=0;k<len;k++){
    		NodeTextBuilder nd2=(NodeTextBuilder)node.getChildNodes().get(k);
    		int id;
    		// While mark is false, a child with a same-named allcase row under fatherId keeps that
    		// row's ID, and its own children are then looked up under it. A created child's
    		// subtree gets mark true, because its parent row is not yet in allcase for a name
    		// lookup to find.
    		if (!mark && (id=findCaseIdByName(fatherId,nd2.getName(),stat,projectId))!=-1){
    			allCaseId=assignCaseIds(nd2,stat,allCaseId,temp,projectId,id,mark);
    		}
    	    else{
    			nd2.setParentId(fatherId);
    			nd2.setPkId(allCaseId++);
    			// A created node's GROUP_NAME is its parent's name.
    			nd2.setGroupName(node.getName());
    			temp.add(nd2);
    			allCaseId=assignCaseIds(nd2,stat,allCaseId,temp,projectId,nd2.getPkId(),Boolean.valueOf(true));
    		}
    	}
		return allCaseId;
	}
	
	//递归检查子需求中是否存在已评审的需求
	private boolean checkChildrenReviewed(int reqId,Statement stat,String projectId) throws SQLException{
		// Depth-first over parent_id links. Returns false as soon as any descendant has review >
		// 0, and true otherwise, including when there are no children. Child IDs are collected and
		// the statement closed before recursing, so only one of these statements is open at a
		// time.
		ResultSet rs;
		StringBuffer sql = new StringBuffer("SELECT rqid,review FROM ");
		List list = null;
		sql.append(schemaPrefix+".requirement");
		sql.append(" where  parent_id =").append(reqId);
		sql.append(" and project_id=?");
		logger.debug(sql.toString());
		PreparedStatement ps = stat.getConnection().prepareStatement(sql.toString());
		try {
			ps.setString(1, projectId);
			rs = ps.executeQuery();
			while(rs.next()){
				if(rs.getInt(2)>0){
					return false;
				}
				if(list == null)
					list = new ArrayList();
				list.add(rs.getInt(1));
			}
		} finally {
			ps.close();
		}
		if(list!=null)
			for (Iterator iterator = list.iterator(); iterator.hasNext();) {
				Integer sup = (Integer) iterator.next();
				if(!checkChildrenReviewed(sup,stat,projectId)){
					return false;
				}
			}
		return true;
	}

	/**
	 * Loads the whole requirement subtree under parent into Requirement2 children, one query per
	 * node, and returns folderid unchanged.
	 */
	public int assignTreeIds(Requirement2 parent, int folderid, Statement stat, String projectId)throws Exception {
		loadChildRequirements(parent, projectId, stat);
		int len=parent.getChildCount();
		for (int k=0;k<len;k++){
			Requirement2 nd2=(Requirement2)parent.getChildAt(k);
			assignTreeIds(nd2,folderid,stat,projectId);
		}
		return folderid;
	}
}
