/*
 * Declares data access for test cases, records, tasks, jobs, reports, options and files. Nearly
 * every operation is scoped by an Integer tcaseid. Many operations come in pairs, where the InTx
 * variant takes a caller-supplied java.sql.Connection in place of relying only on the session from
 * SessionAware. Some methods declare throws Exception, so callers must handle any checked failure.
 * Those without a throws clause can fail only with unchecked exceptions.
 */
package com.ralrivo.tc.dao;

import java.sql.Connection;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.hibernate.Session;

import com.ralrivo.tc.param.CounterSet;
import com.ralrivo.tc.runview.RunStatistics;
import com.ralrivo.tc.testcase.AllCaseSet;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.testcase.TestNode;
import com.ralrivo.tc.tester.TestRecord;

public interface TestCaseDao3 extends SessionAware{

	public int countByKey(String key, Integer tcaseid) throws Exception;

	public Vector listByFlag(Integer tcaseid) throws Exception;

	public boolean existsByKey(String key, Integer tcaseid) throws Exception;

	public TestRecord loadRecord(String key, Integer tcaseid) throws Exception;

	/**
	 * Counterpart of loadRecord that also takes a caller-supplied Connection.
	 */
	public TestRecord loadRecordInTx(String key, Integer tcaseid,
			Connection con) throws Exception;

	/**
	 * Unlike loadRecordInTx, this one looks up by name and also takes a msgId string.
	 */
	public TestRecord loadRecordByName(String key, Connection con,	Integer tcaseid, String msgId) throws Exception;

	public boolean checkPermission(String key, String testNodeID,String mAllocator, TestCaseNode testCaseNode, String recordId,boolean shallow, Integer tcaseid, String key2) throws Exception;

	/**
	 * Same arguments as checkPermission plus a Connection, in the same order.
	 */
	public boolean checkPermissionInTx(String key, String testNodeID, String mAllocator, TestCaseNode testCaseNode, String recordId, boolean shallow, Integer tcaseid, String key2, Connection con) throws Exception;

	public boolean hasAccess(TestCaseNode testCaseNode, TestNode node, int mode, Integer tcaseid) throws Exception;

	/**
	 * Takes the com.lormeria TestCaseNode, not the com.ralrivo one imported here.
	 */
	public void attachReport(com.lormeria.testcase.TestCaseNode node, Integer tcaseid);

	public void attachTestCase(TestNode testNode, Integer tcaseid);

	public AllCaseSet createTask(String key, String testNodeID, Integer tcaseid, String tag);

	public AllCaseSet createTaskInTx(String com, String pers, String key, Integer tcaseid, Connection con);

	/**
	 * Takes a query string and an int state, returns nothing and declares no checked exceptions.
	 */
	public void updateTaskState(String hql, int state, Integer tcaseid);

	public AllCaseSet createJob(String com, String product, Integer tcaseid, String key);

	/**
	 * Connection-taking counterpart of createJob, though its middle arguments differ from
	 * createJob's product and key.
	 */
	public AllCaseSet createJobInTx(String com, String produktctd, String model, Integer tcaseid, Connection con);

	public TestCaseNode findTestCase(String key, TestCaseNode testCaseNode,	Connection con, Integer tcaseid) throws Exception;

	public void deleteTestCase(Connection con, TestCaseNode testCaseNode, Integer tcaseid) throws Exception;

	public void setCounter(String key, String runningThreads, int value, Integer tcaseid);

	/**
	 * Takes the tester-package TestRecord, unlike TestModelDao, which uses the model-package
	 * TestRecord.
	 */
	public RunStatistics buildReport(TestRecord record, Integer tcaseid) throws Exception;

	public void saveList(List slist, Integer tcaseid)	throws Exception;

	public void applyParams(TestCaseNode testCaseNode, Map map,	CounterSet wc, Integer tcaseid) throws Exception;

	public void applyParamsInTx(TestCaseNode testCaseNode, Map map,CounterSet wc, Integer tcaseid, Connection con) throws Exception;

	public Map mapByKey(Integer tcaseid) throws Exception;

	public Map mapByKeyInTx(Integer tcaseid, Connection con) throws Exception;

	public int countByPair(String key, String key2, Integer tcaseid);

	public int countDistinct(String key, String key2, Integer tcaseid);

	/**
	 * Takes an int array of selected rows along with the node; listAssigned below takes the same
	 * array plus a Connection.
	 */
	public Vector listByIds(TestCaseNode testCaseNode, int[] selectedRows,	Integer tcaseid) throws Exception;

	public Vector listByIdsInTx(TestCaseNode testCaseNode, int[] selectedRows, Integer tcaseid, Connection con) throws Exception;

	public void touchTestCase(TestCaseNode testCaseNode, Integer tcaseid);

	/**
	 * Its argument order differs from buildReport's InTx pattern: the Connection comes before
	 * tcaseid.
	 */
	public RunStatistics buildReportInTx(TestRecord tr, Connection con,Integer tcaseid) throws Exception;

	public void attachOption(TestNode tn, int index, Integer tcaseid);

	/**
	 * Takes the com.lormeria TestCaseNode type.
	 */
	public void attachFile(com.lormeria.testcase.TestCaseNode testCaseNode, Integer tcaseid);

	public void detachTestCase(TestCaseNode testCaseNode, Integer tcaseid);

	public void updateOption(TestNode tn, String hql, String tabName, int index, Integer tcaseid);

	/**
	 * Like attachFile and listFiles, this takes the fully qualified node type rather than the one
	 * imported here.
	 */
	public void detachFile(com.lormeria.testcase.TestCaseNode testCaseNode,	Integer tcaseid);

	public Map mapOfTestCase(TestCaseNode testCaseNode, Integer tcaseid);

	public TestCaseNode findTestCaseByName(String tcname, TestCaseNode ptnode,	Integer tcaseid) throws Exception;

	public RunStatistics buildSummary(TestRecord tr, Integer tcaseid) throws Exception;

	public TestRecord findJob(String tNodePath, Integer tcaseid, String hql) throws Exception;

	public TestRecord findJobInTx(String tNodePath, Connection con,	Integer tcaseid) throws Exception;

	public boolean isAssigned(Connection con, TestCaseNode testCaseNode, Integer tcaseid) throws Exception;

	public Vector listAssigned(Connection con, TestCaseNode testCaseNode,int[] selectedRows, Integer tcaseid) throws Exception;

	/**
	 * Takes a Hibernate Session directly, unlike the Connection-based variants.
	 */
	public void syncWithSession(TestCaseNode testCaseNode, String key, Session session, Integer tcaseid);

	/**
	 * The only method here with no id argument at all.
	 */
	public void storeMap(Map argMap);

	// 新运行开始前放掉上次运行留下的数据池
	public void resetRun(Integer projectId);

	/**
	 * Takes the com.lormeria TestCaseNode type.
	 */
	public List listFiles(com.lormeria.testcase.TestCaseNode testCaseNode, Integer tcaseid) throws Exception;

	/**
	 * Takes a List like saveList and is likewise declared to throw Exception.
	 */
	public void removeAll(List slist, Integer tcaseid)	throws Exception;
 
	

	
 }
