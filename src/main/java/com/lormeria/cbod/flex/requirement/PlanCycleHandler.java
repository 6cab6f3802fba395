/*
 * Turns JSON request parameters into DAO and service calls for test plan cycles, cycle sets,
 * manual runs and run cases, and returns each outcome as a JSON reply. Most methods put "flag"
 * true first and switch it to false with an "errorInfo" text when an exception is caught. Data is
 * read through testPlanDao, sets are added through cycleSetDao, and run-case rows are written
 * through testCaseRunService. All three DAOs are fields taken from factory singletons when the
 * object is built. Several DAO calls receive "projectId" from the request, which keeps their
 * lookups and writes inside one project.
 */
package com.lormeria.cbod.flex.requirement;

import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import com.ixvavex.manualtest.dao.module.TestPlanCycleSet;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ralrivo.tc.lang.LanguageBundle;
import com.ralrivo.tc.model.PageQuery;
import com.ralrivo.tc.model.TestRecord;
import com.norvono.webteller.appbean.IdGenerator;
import com.lormeria.cbod.flex.api.DataAccess;
import com.lormeria.cbod.flex.api.TestPlanService;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.cbod.flex.factory.McBizServices;
import com.lormeria.cbod.flex.mc.api.RunWriteService;
import com.lormeria.cbod.flex.service.LinkService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class PlanCycleHandler implements LinkService {
	
	/**
	 * Every lookup here goes through this DAO: cycle sets, cycles, runs, run cases and case steps.
	 * setHandRun also uses it to create runs.
	 */
	private DataAccess testPlanDao = DataServices.getInstance().getBatchDao();
	
	private TestPlanService cycleSetDao = DataServices.getInstance().getUserDao();
	
	private RunWriteService testCaseRunService = McBizServices.getInstance().getSessionAdapter();
	
	Logger logger = Logger.getLogger(PlanCycleHandler.class);

	@Override
	public JSONObject getCycleList(JSONObject params) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			String tableName = params.getString("tableName");
			Integer projectId = params.getInt("projectId");
			// The DAO lists the cycle sets of the named table in the project. Each one becomes a
			// {label, id, cycleId, cycleState} entry, so "id" is the set's own key and "cycleId"
			// is the cycle it points to.
			List<TestPlanCycleSet> cycleList = testPlanDao.findCycleSets(tableName, projectId);
			
			JSONArray array = new JSONArray();
			for (TestPlanCycleSet testPlanCycle : cycleList) {
				JSONObject json = new JSONObject();
				json.put("label", testPlanCycle.getCycleName());
				json.put("id", testPlanCycle.getPkId());
				json.put("cycleId", testPlanCycle.getCycleId());
				json.put("cycleState",testPlanCycle.getCycleState());
				array.add(json);
			}
			result.put("returnInfo", array);
		} catch (Exception e) {
			result.put("flag", false);
			result.put("errorInfo", "query cycle fail");
		}
		return result;
	}

	@Override
	public JSONObject getCycleInitiated(JSONObject params) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			String tableName = params.getString("tableName");
			Integer projectId = params.getInt("projectId");
			// get all plan for one project
			List<TestPlanCycleSet> plan_List = testPlanDao.findCycleSets(tableName, projectId);
			
			// get all cycle for one project
			List<TestPlanCycle> cycle_list = testPlanDao.findCycles(projectId);
			// planTree gets one node per top-level entry from findCycles. Each node holds group
			// nodes, and each group holds leaf cycles that the table's sets do not use yet.
			JSONArray planTree = new JSONArray();
			JSONArray leafArray = new JSONArray();
			// These hold across plans, but cycle is reset to null for each plan, so the first kept
			// child of a plan always opens a new group whatever this value still holds.
			String last_cycle_string = null;
			int tag = 0;
			if(cycle_list!=null && cycle_list.size()>0)
			{
				for (TestPlanCycle mainCycle : cycle_list) {
					
					JSONObject plan = new JSONObject();
					plan.put("name", mainCycle.getPlanName());
					List<TestPlanCycle> subLists = mainCycle.getChildren();
					// A plan with no child list still appears in the tree, with only its name and
					// no "children" key.
					if(subLists ==null) {
						planTree.add(plan);
						continue;
					}
					JSONObject cycle = null;
					JSONArray groupArray = new JSONArray();
					
					for (int i =0; i < subLists.size(); i++) {
						TestPlanCycle sublists = subLists.get(i);
						int filter_tag = 0;
						// Children with no key or no name are skipped; they are not removed from
						// the list.
						if(sublists.getPkId() == null ) {
							continue;
						}
						if(sublists.getName() == null ) {
							continue;
						}
						int pkId = sublists.getPkId();
						for (int j = 0; j< plan_List.size(); j++) {
							TestPlanCycleSet set = plan_List.get(j);
							if(pkId == set.getCycleId()){
								// A child whose key equals the cycleId of any existing set is
								// removed from the entity's own child list. i is stepped back so
								// the element that moves into slot i is still checked.
								subLists.remove(i--);
								filter_tag = 1;
								break;
							}
						}
						
						// only cycles not yet used by a plan set of this table
						if(filter_tag == 0 ) {
												      
							// first group node of this plan
							if(cycle == null) {
								cycle =new JSONObject();
								cycle.put("name", sublists.getPlanName());
								leafArray = new JSONArray();
								last_cycle_string =sublists.getPlanName();
							}							
							else if(!last_cycle_string.equals(sublists.getPlanName())){
								// A group changes only when planName differs from the last kept
								// child. Children named A, A, B, A therefore give three groups: A
								// with two leaves, B with one, A with one. Adjacent order decides
								// the grouping.
								cycle.put("children", leafArray);
								groupArray.add(cycle);
								cycle =new JSONObject();
								leafArray = new JSONArray();
								cycle.put("name", sublists.getPlanName());
								last_cycle_string =sublists.getPlanName();
							}
							
							JSONObject child_json = new JSONObject();
							child_json.put("name", sublists.getName());
							child_json.put("id", sublists.getPkId());
							child_json.put("start", CommonUtils.formatDateTime(sublists.getStartDate()));
							child_json.put("end", CommonUtils.formatDateTime(sublists.getEndDate()));				
							child_json.put("state", sublists.getCycleState());
							
							leafArray.add(child_json);
						}
					}
					// This flushes the last open group, because the loop closes a group only when
					// the next name differs. A plan with no kept child gets an empty children
					// array.
					if(cycle != null){
						cycle.put("children", leafArray);
						groupArray.add(cycle);
					}
					plan.put("children", groupArray);
					planTree.add(plan);
				}
			}
			result.put("returnInfo", planTree);
		} catch (Exception e) {
			logger.error(e.getMessage());
			result.put("flag", false);
			result.put("errorInfo", "query cycle fail");
		}
		return result;
	}

	@Override
	public JSONObject addCycleSet(JSONObject params) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			Integer cycleId = params.getInt("cycleId");
			String userName = params.getString("userName");
			String name = params.getString("name");
			String tableName =params.getString("tableName");
			Integer projectId = params.getInt("projectId");
			
			// A single set is wrapped in a list for the batch DAO call. The first key returned is
			// sent back as "pkId". If the DAO returns no keys, get(0) throws, which is caught and
			// reported as "add plan fail".
			List<TestPlanCycleSet> cycleSetList = new ArrayList<TestPlanCycleSet>();
			TestPlanCycleSet testPlanCycleSet = new TestPlanCycleSet();
			testPlanCycleSet.setCycleId(cycleId);
			testPlanCycleSet.setSet_Name(name);
			testPlanCycleSet.setTableName(tableName);
			cycleSetList.add(testPlanCycleSet);
			
			List<Integer> pkids = cycleSetDao.addCycleSets(cycleSetList, userName, projectId);
			result.put("pkId", pkids.get(0));
		} catch (Exception e) {
			logger.error(e.getMessage());
			result.put("flag", false);
			result.put("errorInfo", "add plan fail");
		}
		return result;
	}

	@Override
	public JSONObject setHandRun(JSONObject params,String Language) {
		JSONObject result = new JSONObject();
		JSONArray failCaselist=null;
		result.put("flag", true);
		try {
			Integer cycleId = params.getInt("cycleId");
			String userName = params.getString("userName");
			String run_name = params.getString("runName");
			String caseTable = params.getString("name");
			String setTableName=params.getString("tableName");
			Integer projectId = params.getInt("projectId");
			Integer runType=params.getInt("runType");
			String importType=params.getString("desc");
			
			// The run parameters travel in PageQuery fields: keyword carries the case table,
			// sortField the run name, sortOrder the "desc" value, total the cycleId, pageNo the
			// runType, and filter a freshly generated id.
			PageQuery pageQuery=new PageQuery();
			pageQuery.setKeyword(caseTable);
			pageQuery.setSortField(run_name);
			pageQuery.setSortOrder(importType);
			pageQuery.setTotal(cycleId);
			pageQuery.setPageNo(runType);
			pageQuery.setFilter(IdGenerator.generateId());
			
			Integer num= 0;
			Boolean isUpCaseState=params.getBoolean("isUpCaseRunState");
			num=testPlanDao.addRun(pageQuery, setTableName, projectId, isUpCaseState);
			// A return code of 1 or 2 becomes a translated error text with flag false. Any other
			// value leaves flag true and adds nothing else to the reply.
			if(num==1){
				result.put("flag", false);
				result.put("errorInfo",LanguageBundle.translate("tcSetRunServiceImpl.isRun", Language));
				return result;
			}else if(num==2){
				String caseTableNull=LanguageBundle.translate("tcSetRunServiceImpl.testCaseIsNull", Language);
				result.put("flag", false);
				result.put("errorInfo", caseTableNull);
				return result;
			}
			
		} catch (Exception e) {
			logger.error(e.getMessage());
			result.put("flag", false);
			result.put("errorInfo", "add plan fail");
		}
		return result;
	}

	@Override
	public JSONObject checkCycleRelateSet(JSONObject params) {
		JSONObject result = new JSONObject();
		try {
			List cycleList = testPlanDao.findRelatedCycles(params.getString("setTableName"), params.getInt("projectId"));
			
			// "relate" is "YES" when the DAO finds at least one related cycle for the set table.
			if(cycleList.size() == 0){
				result.put("relate", "NOT");
			}else {
				result.put("relate", "YES");
			}
			
		} catch (SQLException e) {
			// When a SQLException occurs, the reply is an empty object with neither "relate" nor
			// "flag".
			logger.error(e.getMessage());
			e.printStackTrace();
		}
		
		return result;
	}

	@Override
	public JSONObject queryOtherCycleList(JSONObject params) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			String tableName = params.getString("tableName");
			Integer projectId = params.getInt("projectId");
			List<TestPlanCycleSet> cycleList = testPlanDao.findCycleSetsByTable(tableName, projectId);
			
			JSONArray array = new JSONArray();
			for (TestPlanCycleSet testPlanCycle : cycleList) {
				JSONObject json = new JSONObject();
				json.put("label", testPlanCycle.getCycleName());
				json.put("id", testPlanCycle.getPkId());
				json.put("cycleId", testPlanCycle.getCycleId());
				json.put("cycleState",testPlanCycle.getCycleState());
				array.add(json);
			}
			result.put("returnInfo", array);
		} catch (Exception e) {
			result.put("flag", false);
			result.put("errorInfo", "query cycle fail");
		}
		return result;
	}

	@Override
	public JSONObject getHandleTestCase(JSONObject params,String language) {
		JSONObject result = new JSONObject();
		JSONObject runCase = new JSONObject();
		String casesetname=null;
		try {
			// The cycle set id is resolved to its case set name, and that name then keys the
			// run-case lookup.
			casesetname=testPlanDao.findCaseSetName(params.getInt("cycel_set_id"), params.getInt("projectId"));
			runCase = (JSONObject) testPlanDao.findRunCase(casesetname, params.getString("caseTableName"), params.getInt("projectId"));
			// If no run case exists, one is created from the case set name, case table and set
			// name, and the lookup runs again. The caller receives null only if the created record
			// still cannot be found.
			if(runCase == null){
				TestRecord testRecord=new TestRecord();
				testRecord.setNote(casesetname);
				testRecord.setTag(params.getString("caseTableName"));
				testRecord.setUrl(params.getString("setName"));
				testPlanDao.createRunCase(testRecord, params.getInt("projectId"));
				runCase = (JSONObject) testPlanDao.findRunCase(casesetname, params.getString("caseTableName"), params.getInt("projectId"));
			}
			
			if(runCase == null){
				result.put("flag", false);
				result.put("errorInfo", LanguageBundle.translate("tcSetRunServiceImpl.caseSrouceIsnotExist", language));
				return result;
			}
			JSONArray stepJsonAttay=(JSONArray) testPlanDao.findCaseSteps(runCase.getString("caseId"),params.getInt("projectId"));
			
			List<McmCaseBaseinfo> listtr=new ArrayList<McmCaseBaseinfo>();
			McmCaseBaseinfo mcmCaseRun = new McmCaseBaseinfo();
			mcmCaseRun.setCaseId(runCase.getString("caseId"));
			// The runner label has the form "NO.<userId>_<userName>"; getNextTestCaseInfo builds
			// the same form.
			mcmCaseRun.setCaseUserName("NO."+params.getString("userId")+"_"+params.getString("userName"));
			listtr.add(mcmCaseRun);
			// The run-case row is inserted before the steps are attached, so a missing step list
			// (null) still records the run and returns an empty "step" array.
			testCaseRunService.insertRunCases(listtr, params.getInt("projectId"), casesetname);
			if(stepJsonAttay == null){
				runCase.put("step", new JSONArray());
			}else {
				runCase.put("step", stepJsonAttay);
			}
			result.put("runCase", runCase);
			result.put("flag", true);
			result.put("info", "success");
		} catch (SQLException e) {
			logger.error(e.getMessage());
			result.put("errorInfo", e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public JSONObject getNextTestCaseInfo(JSONObject params) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			String runId = params.getString("runId");
			String caseId = params.getString("caseId");
			String adjacentType = params.getString("type");
			String user_name = params.getString("runner");
			// A non-empty runner is replaced by this user's label. A null or empty runner is
			// passed to the DAO as it came.
			if(user_name!=null&& !"".equals(user_name)){
				user_name="NO."+params.getString("userId")+"_"+params.getString("userName");
			}
			
			JSONObject runCase = testPlanDao.findRunCaseInfo(runId, caseId, adjacentType, user_name, params.getInt("projectId"));
			// When there is no adjacent case, the reply is rebuilt as flag false plus the
			// requested "type", so the caller can tell which direction ran out.
			if(runCase == null){
				result = new JSONObject();
				result.put("flag", false);
				result.put("type", adjacentType);
			}else {
				result.put("runCase", runCase);
			}
		} catch (SQLException e) {
			logger.error(e.getMessage());
			// On a SQL failure the reply is rebuilt with only "errorInfo", so "flag" is absent.
			result = new JSONObject();
			result.put("errorInfo", e.getMessage());
		}
		return result;
	}
}
