/*
 * Serves user-scoped test-plan operations by delegating to three services taken from ModuleLocator
 * when the object is built. It turns their records into lists of HashMaps or JSONObjects with
 * fixed field names. Most lookups go through the RecordService in testCaseDao. The JSONObject
 * methods near the end use the TestCaseService2 in testPlanDao. Several methods first copy the
 * inherited userName and userDataCondition into testCaseDao through setUserInfo, and those values
 * stay set on that service between calls. Most failures are caught and logged, then reported as a
 * message string, false, null or an empty list instead of being rethrown.
 */
package com.ixvavex.testcenter.service.impl;

import com.ralrivo.tc.dao.UserScopedDao;
import com.ralrivo.tc.model.PageQuery;
import com.ralrivo.tc.runview.RunRecord;
import com.ralrivo.tc.runview.RunStatistics;
import com.ralrivo.tc.tester.TestRecord;
import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.norvono.webteller.appbean.IdGenerator;
import com.ixvavex.testcenter.service.TestCaseService2;
import com.ixvavex.testcenter.service.RecordService;
import com.ixvavex.testcenter.service.TestCaseService;
import com.ixvavex.testcenter.service.inter.TcDependService;
import com.ixvavex.testcenter.util.ModuleLocator;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Pattern;

import javolution.util.FastList;
import javolution.util.FastMap;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * Implements TcDependService on top of UserScopedDao, whose userName and userDataCondition fields
 * supply the user scope pushed into the record service.
 */
public class TestPlanServiceImpl extends UserScopedDao implements TcDependService {
	/**
	 * Holds the RecordService from the ModuleLocator singleton, resolved once per instance; nearly
	 * every method here delegates to it.
	 */
	private RecordService testCaseDao = ModuleLocator.getInstance().getRecordService();
	/**
	 * The TestCaseService from the locator; only buildDependSpec uses it, to check whether a case
	 * suite exists for a user.
	 */
	private TestCaseService runRecordDao = ModuleLocator.getInstance().getTestCaseService();
	/**
	 * The TestCaseService2 from getPlanParamService; only applyDependChange, loadDependSnapshot
	 * and buildDependIndexKey use it.
	 */
	private TestCaseService2 testPlanDao = ModuleLocator.getInstance().getPlanParamService();
	Logger log = Logger.getLogger(TestPlanServiceImpl.class);
	/**
	 * Display labels indexed by TestCaseNode.getOption() in listDependByLabel, so options must be
	 * 0, 1 or 2; option 1 maps to an empty label, and any other value throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private String[] stateLabels = { "进入测试集", "", "退出测试集" };

	/**
	 * Pushes this instance's user name and data condition into the record service; call it before
	 * any user-filtered query, since the values remain on the service afterwards.
	 */
	private void setUserInfo() {
		this.testCaseDao.setUername(this.userName);
		this.testCaseDao.setUserDataCondition(this.userDataCondition);
	}

	/**
	 * Returns flat leaf nodes for the batches listed for action, keeping all of them when name is
	 * empty and otherwise only those whose name contains name; name must not be null. Each id
	 * joins run date and runner with a comma, so run date "d1" and runner "u1" give "d1,u1".
	 */
	public List listDependClasses(String parent, String name, String action) {
		// 测试计划加载
		setUserInfo();
		Vector testPlans = this.testCaseDao.listBatches(action);
		List plans = new ArrayList();
		for (int i = 0; i < testPlans.size(); i++) {
			String text = ((RunRecord) testPlans.get(i)).getName();
			// Empty filter: every batch becomes a node.
			if (name.equals("")) {
				Map n = new HashMap();
				n.put("id", new StringBuilder(String.valueOf(((RunRecord) testPlans.get(i)).getRunDate())).append(",")
						.append(((RunRecord) testPlans.get(i)).getRunner()).toString());
				n.put("text", text);
				n.put("leaf", true);
				plans.add(n);
			} else if (text.indexOf(name) >= 0) {
				Map n = new HashMap();
				n.put("id", new StringBuilder(String.valueOf(((RunRecord) testPlans.get(i)).getRunDate())).append(",")
						.append(((RunRecord) testPlans.get(i)).getRunner()).toString());
				n.put("text", text);
				n.put("leaf", true);
				plans.add(n);
			}
		}
		return plans;
	}

	/**
	 * Returns the plan name of the batch whose run date equals id, or an empty string when the
	 * list is null or nothing matches. The loop does not stop at a match, so if run dates repeat,
	 * the last matching batch wins.
	 */
	public String resolveDependAlias(String id, String serviceNode) {
		setUserInfo();
		Vector testPlans = this.testCaseDao.listBatches(serviceNode);
		String text = "";
		List plans = new ArrayList();
		if (testPlans == null)
			return text;
		for (int i = 0; i < testPlans.size(); i++) {
			if (!((RunRecord) testPlans.get(i)).getRunDate().equals(id))
				continue;
			text = ((RunRecord) testPlans.get(i)).getPlanName();
		}
		return text;
	}

	/**
	 * Returns an empty string on success, otherwise a failure or already-exists message. The
	 * existence check runs with whatever user settings the record service already holds;
	 * setUserInfo is applied only before fetchJsonRecord.
	 */
	public String buildDependKey(String name, String nodeId) {
		String msg = "";
		if (!(this.testCaseDao.existsRecord(name, nodeId)))
			try {
				setUserInfo();
				// Called with an empty middle argument; any exception is logged and becomes the
				// add-failed message.
				this.testCaseDao.fetchJsonRecord(name, "", nodeId);
			} catch (Exception ex) {
				this.log.error(ex.getMessage());
				msg = "添加计划失败！";
				return msg;
			}
		else {
			// An existing plan returns the already-exists message without calling fetchJsonRecord.
			msg = "该计划已存在！";
			return msg;
		}
		return msg;
	}

	public String fetchDependName(String prefix, String projectId, String initialValue) {
		// fetchDependName, fetchDependPath and formatDependInfo all pass the same arguments to
		// buildKey and differ only in the selector: 1, 2 or 3.
		return this.testCaseDao.buildKey(prefix, projectId, 1, initialValue);
	}

	public String fetchDependPath(String prefix, String projectId, String initialValue) {
		// 测试计划加载
		return this.testCaseDao.buildKey(prefix, projectId, 2, initialValue);
	}

	public boolean checkDependExists(String projectName, String operation, String user) {
		// Returns updateRecord's boolean unchanged.
		return this.testCaseDao.updateRecord(projectName, operation, user);
	}

	/**
	 * Lists each test case node under parentId as a desc/code map; the null first argument gives
	 * filterByName no name list.
	 */
	public List listDependByTag(String parentId) {
		List rootNode = new ArrayList();

		Vector BatchNode = this.testCaseDao.filterByName(null, parentId);
		for (int i = 0; i < BatchNode.size(); i++) {
			Map node1 = new HashMap();
			TestCaseNode NodeoneMod = (TestCaseNode) BatchNode.get(i);
			node1.put("desc", NodeoneMod.getName());
			node1.put("code", NodeoneMod.getCode());

			rootNode.add(node1);
		}
		return rootNode;
	}

	/**
	 * Collects the child case names of the run entry built from name and run date id, then asks
	 * filterByName for the nodes under parentId limited to those names. If the entry has no
	 * children, allTestcase stays null, the same argument listDependByTag passes for no name list.
	 */
	public List listDependByVersion(String name, String id, String parentId) {
		List rootNode = new ArrayList();
		RunRecord param = new RunRecord();
		param.setName(name);
		param.setRunDate(id);

		Enumeration enu = this.testCaseDao.cloneEntry(param, parentId).getTestCase().children();
		Vector allTestcase = null;
		while (enu.hasMoreElements()) {
			TestCaseNode caseNode = (TestCaseNode) enu.nextElement();

			// Created lazily, so an entry without children passes null rather than an empty
			// Vector.
			if (allTestcase == null) {
				allTestcase = new Vector();
			}
			allTestcase.add(caseNode.getName());
		}
		Vector BatchNode = this.testCaseDao.filterByName(allTestcase, parentId);
		for (int i = 0; i < BatchNode.size(); i++) {
			Map nodeMap = new HashMap();
			TestCaseNode NodeoneMod = (TestCaseNode) BatchNode.get(i);
			nodeMap.put("desc", NodeoneMod.getName());
			nodeMap.put("code", NodeoneMod.getCode());
			rootNode.add(nodeMap);
		}
		return rootNode;
	}

	/**
	 * Keeps the nodes under name whose name starts with filterName, tested with the regex "^" +
	 * filterName. Because filterName is read as a regex, metacharacters apply: "a.c" also matches
	 * "abc…".
	 */
	public List listDependByOwner(String filterName, String name) {
		List rootNode = new ArrayList();

		Vector BatchModuleNode = this.testCaseDao.filterByName(null, name);
		String reg = "^" + filterName;
		for (int i = 0; i < BatchModuleNode.size(); i++) {
			Map node = new HashMap();
			TestCaseNode NodeoneMod = (TestCaseNode) BatchModuleNode.get(i);
			Pattern pattern = Pattern.compile(reg);
			if (pattern.matcher(NodeoneMod.getName()).find()) {
				node.put("desc", NodeoneMod.getName());
				node.put("code", NodeoneMod.getCode());
				rootNode.add(node);
			}
		}

		return rootNode;
	}

	/**
	 * Loads the run entry for name and id and gathers its child case names. It then applies the
	 * same prefix regex as listDependByOwner to every node under parentId.
	 */
	public List listDependByScope(String filterName, String name, String id, String parentId) {
		RunRecord Runrecord = new RunRecord();
		Runrecord.setName(name);
		Runrecord.setRunDate(id);

		Enumeration enu = this.testCaseDao.cloneEntry(Runrecord, parentId).getTestCase().children();
		Vector allTestcase = null;
		while (enu.hasMoreElements()) {
			TestCaseNode caseNode = (TestCaseNode) enu.nextElement();

			if (allTestcase == null) {
				allTestcase = new Vector();
			}
			allTestcase.add(caseNode.getName());
		}
		List rootNode = new ArrayList();
		Vector BatchModuleNode = this.testCaseDao.filterByName(null, parentId);
		String reg = "^" + filterName;
		for (int i = 0; i < BatchModuleNode.size(); i++) {
			Map node = new HashMap();
			TestCaseNode NodeoneMod = (TestCaseNode) BatchModuleNode.get(i);
			Pattern pattern = Pattern.compile(reg);
			if (pattern.matcher(NodeoneMod.getName()).find()) {
				node.put("desc", NodeoneMod.getName());
				node.put("code", NodeoneMod.getCode());
				rootNode.add(node);
			}
		}
		return rootNode;
	}

	public String composeDependId(String id, String projectInfo, String action, String userPassword) {
		String msg = "";
		// Returns "success" when dispatchEvent completes; any exception is logged and becomes the
		// add-test-set error message.
		try {
			this.testCaseDao.dispatchEvent(id, projectInfo, action, userPassword);
			msg = "success";
		} catch (Exception ex) {
			this.log.error(ex.getMessage());
			msg = "添加测试集错误！";
		}
		return msg;
	}

	/**
	 * Splits each table name on '-' and looks up a case suite for userId with part 0. If there is
	 * none, saveRecord gets part 2 and the message becomes the data-refreshed text. Otherwise
	 * dispatchEvent gets the full name and the tableDesc entry with the same index. Example:
	 * "T1-x-R1" looks up "T1" and, if missing, saves "R1". The message reflects only the last
	 * entry, and the first exception ends the loop with the error text.
	 */
	public String buildDependSpec(String projectId, String[] tableName, String[] tableDesc, String userId) {
		String msg = "";
		try {
			// tableDesc must be at least as long as tableName. A name with fewer than three parts
			// on the missing-suite path throws, and that exception is caught as an error.
			for (int i = 0; i < tableName.length; ++i) {
				String[] tmpTableName = tableName[i].split("-");
				Object mapList = this.runRecordDao.getCaseSuite(tmpTableName[0], userId);
				if (mapList == null) {
					this.testCaseDao.saveRecord(projectId, tmpTableName[2], userId);
					// 数据已经刷新
					msg = "数据已经刷新";
				} else {
					this.testCaseDao.dispatchEvent(projectId, tableName[i], tableDesc[i], userId);
					msg = "success";
				}
			}
		} catch (Exception ex) {
			this.log.error(ex.getMessage());
			msg = "刷新数据出现错误！";
		}
		return msg;
	}

	/**
	 * True only if saveRecord throws nothing; any exception is logged and reported as false.
	 */
	public boolean isDependValid(String projectId, String refreshName, String userId) {
		boolean bSuccess = false;
		try {
			this.testCaseDao.saveRecord(projectId, refreshName, userId);
			bSuccess = true;
		} catch (Exception ex) {
			this.log.error(ex.getMessage());
		}
		return bSuccess;
	}

	/**
	 * Lists the child cases of the run entry for name and run date id as rows numbered from 1 in
	 * enumeration order. Each row carries the option both raw and as a stateLabels text. tableName
	 * joins node value and name with '-', e.g. "V-N", the separator buildDependSpec splits on.
	 */
	public List listDependByLabel(String name, String id, String action) {
		// 测试计划加载
		RunRecord Runrecord = new RunRecord();
		Runrecord.setName(name);
		Runrecord.setRunDate(id);
		Enumeration enu = this.testCaseDao.cloneEntry(Runrecord, action).getTestCase().children();
		List plans = new ArrayList();
		int size = 0;

		while (enu.hasMoreElements()) {
			// Incremented before it is stored, so the first row's sequence is 1.
			size++;
			Map n = new HashMap();
			TestCaseNode caseNode = (TestCaseNode) enu.nextElement();
			n.put("sequence", size);
			n.put("setName", caseNode.getName());
			n.put("runTypeValue", this.stateLabels[caseNode.getOption()]);
			n.put("stateDepend", caseNode.getDetail());
			n.put("runType", caseNode.getOption());
			n.put("tableName",
					new StringBuilder(String.valueOf(caseNode.getValue())).append("-").append(caseNode.getName())
							.toString());
			plans.add(n);
		}
		return plans;
	}

	public String formatDependInfo(String prefix, String projectId, String initialValue) {
		return this.testCaseDao.buildKey(prefix, projectId, 3, initialValue);
	}

	public List listChildren(String projectId) {
		this.testCaseDao.findEntry(projectId).getTestCase().children();
		return null;
	}

	@Override
	public List listDependByType(String moduleCode, String drillCode, String dataCode) {
		// Copies each Argument from findRecords into a map of name, value, desc, description and
		// assign, keeping result order.
		Vector vResult = this.testCaseDao.findRecords(moduleCode, drillCode, dataCode);
		List tableInfo = new ArrayList();
		String[] tmpTableName = drillCode.split("-");
		for (int i = 0; i < vResult.size(); i++) {
			Map tbInfo = new HashMap();
			tbInfo.put("name", ((Argument) vResult.get(i)).getName());
			tbInfo.put("value", ((Argument) vResult.get(i)).getValue());
			tbInfo.put("desc", ((Argument) vResult.get(i)).getDesc());
			tbInfo.put("description", ((Argument) vResult.get(i)).getDescription());
			tbInfo.put("assign", ((Argument) vResult.get(i)).getAssign());
			tableInfo.add(tbInfo);

		}
		return tableInfo;
	}

	/**
	 * Maps each TestRecord from listByOwner to positional keys: one is summary, two is input,
	 * three and four are start and end dates as strings, five is retries. A null input becomes an
	 * empty string. Any exception, such as a null date, is logged and null is returned instead of
	 * a partial list.
	 */
	public List listDependByGroup(String mark, String groupId) {
		try {
			Vector vRunRecord = this.testCaseDao.listByOwner(mark, groupId);
			List runRecord = new ArrayList();
			for (int i = 0; i < vRunRecord.size(); i++) {
				String input = "";
				Map runRecordMap = new HashMap();
				if (((TestRecord) vRunRecord.get(i)).getInput() != null) {
					input = ((TestRecord) vRunRecord.get(i)).getInput();
				}
				runRecordMap.put("one", ((TestRecord) vRunRecord.get(i)).getSummary());
				runRecordMap.put("two", input);
				runRecordMap.put("three", ((TestRecord) vRunRecord.get(i)).getStartDate().toString());
				runRecordMap.put("four", ((TestRecord) vRunRecord.get(i)).getEndDate().toString());
				runRecordMap.put("five", ((TestRecord) vRunRecord.get(i)).getRetries());
				runRecord.add(runRecordMap);
				((TestRecord) vRunRecord.get(i)).getTestCase();
			}
			return runRecord;
		} catch (Exception ex) {
			this.log.error(ex.getMessage());
		}
		return null;
	}

	public Map mapDependFields(String moduleInfo, String groupId, String filter, String value) {
		try {
			Map mRunRecord = new HashMap();
			// Builds one run's detail view in three parts: header fields from the TestRecord that
			// createRecord returns, counters from toDetail's RunStatistics, and a logList tree
			// from the node that resolveCase returns. Any exception is logged and null is
			// returned.
			TestRecord runRecord = this.testCaseDao.createRecord(moduleInfo, groupId, filter, value);
			mRunRecord.put("runName", runRecord.getSummary());
			String input = "";
			if (runRecord.getInput() != null) {
				input = runRecord.getInput();
			}
			mRunRecord.put("runner", input);
			// Stores the end date object as returned, whereas listDependByGroup stores dates as
			// strings.
			mRunRecord.put("runData", runRecord.getEndDate());
			mRunRecord.put("rundesc", runRecord.getNotes());

			RunStatistics rs = this.testCaseDao.toDetail(runRecord, filter);
			mRunRecord.put("casetotal", rs.getTotalCases());
			mRunRecord.put("caseready", rs.getPendingCases());
			mRunRecord.put("casesuccess", rs.getSuccessCases());
			mRunRecord.put("casefailed", rs.getFailedCases());
			mRunRecord.put("casecheckfailed", rs.getCheckFailedCases());
			mRunRecord.put("comtotal", rs.getComponentTotal());
			mRunRecord.put("comready", rs.getComponentPending());
			// The component success count is stored under the key "success", not "comsuccess";
			// readers must use that key.
			mRunRecord.put("success", rs.getComponentSuccess());
			mRunRecord.put("comfailed", rs.getComponentFailed());
			mRunRecord.put("checktotal", rs.getCheckpointTotal());
			mRunRecord.put("checksuccess", rs.getCheckpointSuccess());
			mRunRecord.put("checkfailed", rs.getCheckpointFailed());

			TestCaseNode root = this.testCaseDao.resolveCase(runRecord, filter);
			List logList = new ArrayList();

			// Only the root's direct children get cls master-task; their descendants are built by
			// buildTaskTree.
			Enumeration childrenEnumeration = root.children();
			while (childrenEnumeration.hasMoreElements()) {
				Map log = new HashMap();
				TestCaseNode ele = (TestCaseNode) childrenEnumeration.nextElement();
				log.put("task", ele.getName());
				log.put("clazz", ele.getClazz());
				log.put("type", ele.getType());
				log.put("state", ele.getState());
				log.put("total", ele.getTotal());
				log.put("readycount", ele.getReady());
				log.put("successcount", ele.getSuccess());
				log.put("failcount", ele.getFailed());
				log.put("checkfailcount", ele.getCheckFailed());
				log.put("cls", "master-task");
				log.put("uiProvider", "col");
				log.put("iconCls", "task-folder");
				log.put("children", buildTaskTree(ele));

				logList.add(log);
			}
			mRunRecord.put("logList", logList);
			return mRunRecord;
		} catch (Exception ex) {
			this.log.error(ex.getMessage());
		}
		return null;
	}

	/**
	 * Recursively converts top's children into maps with the same counters as the top-level
	 * entries. A level-0 child has its own children written as leaf maps holding just task, clazz,
	 * type and state. Any other child recurses, which ends at a level-0 node or at a node without
	 * children.
	 */
	private List buildTaskTree(TestCaseNode top) {
		Enumeration childrenEnumeration = top.children();
		List ts = new ArrayList();
		while (childrenEnumeration.hasMoreElements()) {
			Map m = new HashMap();
			TestCaseNode ele = (TestCaseNode) childrenEnumeration.nextElement();
			m.put("task", ele.getName());
			m.put("clazz", ele.getClazz());
			m.put("type", ele.getType());
			m.put("state", ele.getState());
			m.put("total", ele.getTotal());
			m.put("readycount", ele.getReady());
			m.put("successcount", ele.getSuccess());
			m.put("failcount", ele.getFailed());
			m.put("checkfailcount", ele.getCheckFailed());
			m.put("uiProvider", "col");
			m.put("iconCls", "task-folder");

			// level 0 nodes hold the leaf tasks directly
			if (ele.getLevel() == 0) {
				Enumeration subLeafEnumeration = ele.children();
				List leaf = new ArrayList();
				while (subLeafEnumeration.hasMoreElements()) {
					Map l = new HashMap();
					// Leaf children are cast to com.lormeria.testcase.TestCaseNode, not the
					// imported TestCaseNode. A child of another type throws ClassCastException,
					// which mapDependFields catches before returning null.
					com.lormeria.testcase.TestCaseNode logleaf = (com.lormeria.testcase.TestCaseNode) subLeafEnumeration.nextElement();
					l.put("task", logleaf.getName());
					l.put("clazz", logleaf.getClazz());
					l.put("type", logleaf.getType());
					l.put("state", logleaf.getState());
					l.put("uiProvider", "col");
					l.put("leaf", true);
					l.put("iconCls", "task");
					leaf.add(l);
				}
				m.put("children", leaf);
			} else {
				m.put("children", buildTaskTree(ele));
			}
			ts.add(m);
		}
		return ts;
	}

	public List listEmptyNodes(String mark, String modules) {
		return null;
	}

	public String fetchBlank(String prefix, String parent, String currentDate, String projectInfo) {
		return "";
	}

	public String writeDependRecord(String type, String projectName, String targetId, String userId) {
		try {
			// A non-null label from formatLabel returns "cover" without rendering. Otherwise the
			// PageQuery is filled and renderTemplate's result is returned. Any exception yields
			// the manual-test failure message.
			String testrecord = this.testCaseDao.formatLabel(type, targetId, userId);
			if (testrecord != null) {
				return "cover";
			}
			// keyword holds targetId, sortField the type, sortOrder the project name, and filter
			// an id generated for each call.
			PageQuery param = new PageQuery();
			param.setKeyword(targetId);
			param.setSortField(type);
			param.setSortOrder(projectName);
			param.setFilter(IdGenerator.generateId());
			return this.testCaseDao.renderTemplate(targetId, param, userId);
		} catch (Exception ex) {
			this.log.error(ex.getMessage());
			return "发动手工测试失败！";
		}
	}

	public String writeDependLog(String type, String projectName, String targetId, String userId) {
		try {
			// Deletes the record named by formatLabel before rendering a new one, using the same
			// PageQuery layout as writeDependRecord. It returns "success" rather than
			// renderTemplate's result, and "fail" on any exception.
			String testrecord = this.testCaseDao.formatLabel(type, targetId, userId);
			this.testCaseDao.deleteRecord(testrecord, userId);
			PageQuery param = new PageQuery();
			param.setKeyword(targetId);
			param.setSortField(type);
			param.setSortOrder(projectName);
			param.setFilter(IdGenerator.generateId());
			this.testCaseDao.renderTemplate(targetId, param, userId);
			return "success";
		} catch (Exception ex) {
			this.log.error(ex.getMessage());
			return "fail";
		}
	}

	/**
	 * Turns each String[] row into an Argument. Index 1 is the base name, 2 the value, 3 the
	 * description, 0 the assign value, and 4 a prefix joined to the name with '.'. For example,
	 * {"a","p","v","d","m"} gives name "m.p". Each row needs at least five elements. The result is
	 * verifyEntries' answer with selector 1.
	 */
	public boolean hasDependInList(String projectId, List argument, String filter) {
		Vector insertArray = new Vector();
		for (int i = 0; i < argument.size(); i++) {
			Argument arg = new Argument(((String[]) argument.get(i))[1],
					((String[]) argument.get(i))[2], ((String[]) argument.get(i))[3]);
			arg.setName(new StringBuilder(String.valueOf(((String[]) argument.get(i))[4])).append(".")
					.append(((String[]) argument.get(i))[1]).toString());
			arg.setDescription(((String[]) argument.get(i))[3]);
			arg.setValue(((String[]) argument.get(i))[2]);
			arg.setAssign(((String[]) argument.get(i))[0]);
			insertArray.add(arg);
		}
		return this.testCaseDao.verifyEntries(projectId, insertArray, 1, filter);
	}

	public boolean cancelRun(String filterName, String name) {
		this.testCaseDao.selectByType(1, filterName, name);
		return false;
	}

	public boolean clearRun(String dispatchArgs, String name, String filter) {
		this.testCaseDao.storeAll(null, dispatchArgs, filter);
		return false;
	}

	public boolean hasDependInArray(String[] entries, String param, String filter) {
		boolean bSuccess = false;
		try {
			// True only if batchInsert throws no SQLException; other runtime exceptions propagate
			// to the caller.
			this.testCaseDao.batchInsert(entries, param, filter);
			bSuccess = true;
		} catch (SQLException ex) {
			this.log.error(ex.getMessage());
		}
		return bSuccess;
	}

	public List listDependsAbove(String fuzzyQuery, String clean) {
		try {
			// A SQLException is logged and mapped to an empty list, so callers cannot tell a
			// failure from no rows; listDependsAcross and listDependsEach behave the same way.
			return this.testCaseDao.listByPlan(fuzzyQuery, clean);
		} catch (SQLException ex) {
			this.log.error(ex.getMessage());
		}
		return new ArrayList();
	}

	public List listDependsAcross(String extraCondition, String projectId, String listType, String start, String limit) {
		try {
			return this.testCaseDao.queryPaged(extraCondition, projectId, listType, start, limit);
		} catch (SQLException ex) {
			this.log.error(ex.getMessage());
		}
		return new ArrayList();
	}

	public String encodeDepend(String id, String sound, String systemProperty, String projectId) {
		try {
			// Returns "success" if applyChanges completes, or "fail" after logging a SQLException.
			this.testCaseDao.applyChanges(id, sound, systemProperty, projectId);
			return "success";
		} catch (SQLException ex) {
			this.log.error(ex.getMessage());
		}
		return "fail";
	}

	public String buildDependMatrix(String[][] nameId_payDate_values, String oper, String nodeId, String serviceName,
			String type, String fileInfoId) {
		try {
			// Passes the two-dimensional value array through unchanged; a SQLException becomes
			// "fail".
			this.testCaseDao.batchUpdate(nameId_payDate_values, oper, nodeId, serviceName, type, fileInfoId);
			return "success";
		} catch (SQLException ex) {
			this.log.error(ex.getMessage());
		}
		return "fail";
	}

	public List listDependsEach(String nodeId, String serviceName, String type, String filter) {
		try {
			return this.testCaseDao.searchItems(nodeId, serviceName, type, filter);
		} catch (SQLException ex) {
			this.log.error(ex.getMessage());
		}
		return new ArrayList();
	}

	@Override
	public List listDependChildren(String moduleCode, String modules) {
		// Lists the children of the node found by findTestCaseNode as name plus tableName, which
		// joins value and name with '~' (e.g. "V~N"), not the '-' of listDependByLabel. On any
		// exception, including a null node, the stack trace is printed and the rows collected so
		// far are returned.
		List rootNode = new ArrayList();
		try {
			TestCaseNode TestCaseNode = this.testCaseDao.findTestCaseNode(moduleCode, modules);
			Enumeration childEnumeration = TestCaseNode.children();
			while (childEnumeration.hasMoreElements()) {
				TestCaseNode item = (TestCaseNode) childEnumeration.nextElement();
				Map mapItem = new HashMap();
				mapItem.put("name", item.getName());
				mapItem.put("tableName", new StringBuilder(String.valueOf(item.getValue()))
						.append("~").append(item.getName()).toString());
				rootNode.add(mapItem);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return rootNode;
	}

	@Override
	public List listDependParents(String tableId, String projectId, String nature) {
		// Returns listHistory's list directly, with no exception handling.
		return this.testCaseDao.listHistory(tableId, projectId, nature);
	}

	/**
	 * 修改出参描述
	 */
	public JSONObject applyDependChange(JSONObject paramVals, String projectInfo, String userPower) {
		JSONObject retObj = new JSONObject();

		// Addresses the stored parameters with a TestCaseNode whose set name is plan_set and whose
		// value is projectInfo, the same key the other two JSONObject methods build.
		TestCaseNode testCaseNode = new TestCaseNode();
		testCaseNode.setSetName("plan_set");
		testCaseNode.setValue(projectInfo);
		testCaseNode.setValue(projectInfo);

		// json-lib's getString throws when a key is missing, and these reads happen before the
		// try, so a missing field propagates instead of producing info "fail".
		String argName = paramVals.getString("oldName");
		String argDesc = paramVals.getString("paramDesc");
		String argProjInfo = paramVals.getString("sourceDs");
		String argModuleId = paramVals.getString("targetDs");
		String isGoon = paramVals.getString("isGoOn");
		try {
			boolean bExist = false;
			// The existence check runs only when isGoOn is "0"; any other value saves directly.
			// The lookup key joins sourceDs and targetDs with '*', e.g. "S*T", and info ends up as
			// exist, success or fail.
			if ("0".equals(isGoon)) {
				bExist = this.testPlanDao.confirmTestCase(testCaseNode, new StringBuilder(String.valueOf(argProjInfo))
						.append("*").append(argModuleId).toString(), argName, 3, userPower);
			}
			if (bExist) {
				retObj.put("info", "exist");
			} else {
				this.testPlanDao.saveTestCaseRecord(testCaseNode, 3, argProjInfo, argName, argModuleId, argDesc, null,
						userPower);
				retObj.put("info", "success");
			}
		} catch (Exception ex) {
			retObj.put("info", "fail");
			ex.printStackTrace();
		}
		return retObj;
	}

	/**
	 * 加载出参记录
	 */
	public JSONObject loadDependSnapshot(int page, String projectInfo, String userPower) {
		// Returns objList with one map per String[] row from listTestCaseVectorByIndex, reading
		// elements 0 to 2 as name, source and description. A null or empty result gives an empty
		// objList, and an exception keeps the rows added so far.
		JSONObject retObj = new JSONObject();
		TestCaseNode testCaseNode = new TestCaseNode();
		testCaseNode.setSetName("plan_set");
		testCaseNode.setValue(projectInfo);
		List retObjList = new FastList();
		try {
			Vector urlArgVl = this.testPlanDao.listTestCaseVectorByIndex(testCaseNode, page, userPower);
			if ((urlArgVl != null) && (urlArgVl.size() > 0)) {
				int listLen = urlArgVl.size();
				for (int index = 0; index < listLen; ++index) {
					String[] itemArray = (String[]) urlArgVl.get(index);
					Map anOne = new FastMap();
					anOne.put("dataName", itemArray[0]);
					anOne.put("dataSource", itemArray[1]);
					anOne.put("dataDesc", itemArray[2]);
					retObjList.add(anOne);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		retObj.put("objList", retObjList);
		return retObj;
	}

	/**
	 * 设置计划出参
	 */
	public String buildDependIndexKey(String[][] retValDesc, String projectInfo, int index, String userPower) {
		// Uses only the first row of retValDesc, passing [0][0] and [0][1] to updateTestCaseRecord
		// with selector 3. An empty array or a short row throws, which is logged at info level and
		// returns "fail".
		String retMsg = "fail";
		try {
			TestCaseNode testCaseNode = new TestCaseNode();
			testCaseNode.setSetName("plan_set");
			testCaseNode.setValue(projectInfo);
			testCaseNode.setValue(projectInfo);
			this.testPlanDao.updateTestCaseRecord(testCaseNode, 3, retValDesc[0][0], retValDesc[0][1], userPower);
			retMsg = "success";
		} catch (Exception ex) {
			this.log.info(ex.getMessage());
		}
		return retMsg;
	}

}
