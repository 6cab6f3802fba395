/*
 * Answers run-log queries for one project. Each handler reads its fields from the request
 * JSONObject, queries a DAO field or runService, and returns a JSONObject whose "flag" starts true
 * and is set false, with an "errorInfo" message, when the handler catches an exception. Run
 * records are turned into JSON by toRunLogJson and per-run case logs by toCaseLogJson.
 * handleTryRequest builds one case's files, steps, requirement names and arguments. handleRequest
 * and handleNewRequest also nest the result of handleIfRequest under "userField". All DAO fields
 * and runService are set when the instance is constructed, so every handler can use them at once.
 */
package com.lormeria.cbod.flex.mc.logquery;

import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.impl.CaseLogBaseinfoDao;
import com.ixvavex.manualtest.dao.impl.McmCaseBaseinfoDao;
import com.ixvavex.manualtest.dao.impl.McmRunLogBaseinfoDAO;
import com.ixvavex.manualtest.dao.module.McmCaseFile;
import com.ixvavex.manualtest.dao.module.McmCaseLogBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseLogStepsBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.factory.McBizServices;
import com.lormeria.cbod.flex.mc.api.RunWriteService;
import com.lormeria.cbod.flex.mc.service.McService;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * Dispatch goes through the McService interface, so a handler's caller sees failures only through
 * "flag" and "errorInfo", except for the paths in handleIfRequest noted below.
 */
public class RunLogQueryController implements McService
{
	Logger logger =Logger.getLogger(RunLogQueryController.class);
	
	
	/**
	 * Gives the run-log lists, counts, project users and single-record lookups.
	 */
	McmRunLogBaseinfoDAO runLogDao = new McmRunLogBaseinfoDAO();
	
	/**
	 * Gives the files, steps, requirement names and arguments read by handleTryRequest.
	 */
	McmCaseBaseinfoDao caseDetailDao = new McmCaseBaseinfoDao();
	
	/**
	 * Gives the case logs of one run, read by handleDoRequest and handleForRequest.
	 */
	CaseLogBaseinfoDao caseLogDao = new CaseLogBaseinfoDao();
	
	/**
	 * Pages run case records through runService. The page index is 1-based and becomes a row
	 * offset, so pageIndex 3 with pageCount 20 gives startNum 40. A missing or non-numeric field
	 * makes the json-lib getter throw, and the catch below turns that into flag false.
	 */
	@Override
	public JSONObject handleByteRequest(JSONObject jsonObject) 
	{
		JSONObject jsobReturn = new JSONObject();
		
		jsobReturn.put("flag", true);
		
		try 
		{
			Integer projectId = jsonObject.getInt("projectId");
			int startNum = (jsonObject.getInt("pageIndex")-1)*jsonObject.getInt("pageCount");
			Integer pageCount = jsonObject.getInt("pageCount");
			Map<String,String> filter = new HashMap<String,String>(3);
			// exector, startDate and endDate enter the filter only when they are non-empty, so an
			// empty field leaves that filter off.
			if (!"".equals(jsonObject.getString("exector"))) {
				filter.put("exector", jsonObject.getString("exector"));
			}
			
			if (!"".equals(jsonObject.getString("startDate"))) {
				filter.put("startDate", jsonObject.getString("startDate"));
			}
			
			if (!"".equals(jsonObject.getString("endDate"))) {
				filter.put("endDate", jsonObject.getString("endDate"));
			}

			// Unlike the three fields above, cycleId is always put, even when it is empty.
			filter.put("cycleId", jsonObject.getString("cycleId"));
			
			List runLogList = runService.listRunCaseRecords(projectId,startNum,pageCount,filter);
			// The total uses the same filter with an empty condition string, so it counts across
			// all pages and not only the returned slice.
			jsobReturn.put("total", runService.countRunCaseRecords(projectId,filter,""));
			jsobReturn.put("returnInfo", toRunLogJson(runLogList));
			
		}
		catch (Exception e) {
			
			logger.error(e.getMessage());
			
			jsobReturn.put("flag", false);
			jsobReturn.put("errorInfo","add user for case fail");
		}
		return jsobReturn;
	}
	
	
	/**
	 * Works like handleByteRequest, but also passes the free-text "condition" to both the list
	 * call and the count call, so the total matches the filtered list.
	 */
	public JSONObject handleIntRequest(JSONObject jsonObject)
	{
		JSONObject jsobReturn = new JSONObject();
		
		jsobReturn.put("flag", true);
		
		try 
		{
			Integer projectId = jsonObject.getInt("projectId");
			int startNum = (jsonObject.getInt("pageIndex")-1)*jsonObject.getInt("pageCount");
			Integer pageCount = jsonObject.getInt("pageCount");
			Map<String,String> filter = new HashMap<String,String>(3);
			
			if (!"".equals(jsonObject.getString("exector"))) {
				filter.put("exector", jsonObject.getString("exector"));
			}
			
			if (!"".equals(jsonObject.getString("startDate"))) {
				filter.put("startDate", jsonObject.getString("startDate"));
			}
			
			if (!"".equals(jsonObject.getString("endDate"))) {
				filter.put("endDate", jsonObject.getString("endDate"));
			}
			
			// get returns null for a missing key instead of throwing, so a request without cycleId
			// still succeeds and the filter simply omits it.
			if (jsonObject.get("cycleId")!=null&&!"".equals(jsonObject.getString("cycleId"))) {
				filter.put("cycleId", jsonObject.getString("cycleId"));
			}
			
			List runLogList = runService.listRunCaseRecordsByName(projectId,startNum,pageCount,filter,jsonObject.getString("condition"));
			
			System.out.println(runLogList.size());
			
			jsobReturn.put("total", runService.countRunCaseRecords(projectId, filter, jsonObject.getString("condition")));
			
			jsobReturn.put("returnInfo", toRunLogJson(runLogList));

			
		}
		catch (Exception e) {
			
			logger.error(e.getMessage());
			
			jsobReturn.put("flag", false);
			jsobReturn.put("errorInfo","add user for case fail");
		}
		return jsobReturn;
	}
	
	/**
	 * 按条件查询运行日志，只保留属于该项目的记录
	 */
	public List findRunLogsByProject(Map paramMap,Integer projectId)
	{
		List logList = runLogDao.selectByAnyProperty(paramMap, projectId);
		Iterator it = logList.iterator();
		McmRunLogBaseinfo runLog = null;
		List list = new ArrayList();
		while(it.hasNext())
		{
			runLog = (McmRunLogBaseinfo)it.next();
			// equals compares Integer values; == on two boxed Integers would compare references
			// and could drop matching records.
			if(runLog.getProjectId().equals(projectId))
			{
				list.add(runLog);
			}
		}
		return list;
	}
	
	/**
	 * Lists the case logs of one run, narrowed by user name, case name, state and project. All
	 * four string fields are required, because getString throws when a key is absent.
	 */
	public JSONObject handleDoRequest(JSONObject jsonObject) 
	{
		JSONObject jsobReturn = new JSONObject();
		
		jsobReturn.put("flag", true);
		
		try 
		{
			// The run id is read as an int and passed on as its decimal string form.
			Integer caseId = jsonObject.getInt("logRunId");
			
			List caseList = caseLogDao.findByRunAndFilters(caseId.toString(),
													 jsonObject.getString("logUserName"),
													 jsonObject.getString("logCaseName"),
													 jsonObject.getString("logState"),
													 Integer.valueOf(jsonObject.getInt("projectId")));
			
			
			jsobReturn.put("returnInfo", toCaseLogJson(caseList));
			
		}
		catch (Exception e) 
		{
			
			logger.error(e.getMessage());
			
			jsobReturn.put("flag", false);
			jsobReturn.put("errorInfo","query log case fail");
		}
		return jsobReturn;
	}
	
	/**
	 * Same as handleDoRequest, with an extra "condition" string passed to the suffix variant of
	 * the DAO query.
	 */
	public JSONObject handleForRequest(JSONObject jsonObject) 
	{JSONObject jsobReturn = new JSONObject();
	
	jsobReturn.put("flag", true);
	
	try 
	{
		Integer caseId = jsonObject.getInt("logRunId");
		
		List caseList = caseLogDao.findByRunAndFiltersWithSuffix(caseId.toString(),
												 jsonObject.getString("logUserName"),
												 jsonObject.getString("logCaseName"),
												 jsonObject.getString("logState"),
												 jsonObject.getString("condition"),
												 Integer.valueOf(jsonObject.getInt("projectId")));
		
		
		jsobReturn.put("returnInfo", toCaseLogJson(caseList));
		
	}
	catch (Exception e) 
	{
		
		logger.error(e.getMessage());
		
		jsobReturn.put("flag", false);
		jsobReturn.put("errorInfo","query log case fail");
	}
	return jsobReturn;
	}
	
	/**
	 * A null list yields an empty array. Each element is cast to McmRunLogBaseinfo, so any other
	 * element type throws ClassCastException into the calling handler's catch.
	 */
	private JSONArray toRunLogJson(List runLogList) 
	{
		JSONArray userJsonArray = new JSONArray();
		if(null != runLogList){
			for(Iterator i = runLogList.iterator();i.hasNext();){
				JSONObject jsonObject = new JSONObject();
				McmRunLogBaseinfo log = (McmRunLogBaseinfo)i.next();
				jsonObject.put("runLogId", log.getRunLogId());
				jsonObject.put("runPlanName", log.getRunPlanName());
				jsonObject.put("runName", log.getRunName());
				jsonObject.put("runLogState", log.getRunLogState());
				jsonObject.put("runOwnerUname", log.getRunOwnerUname());
				// Start and end times are formatted with CommonUtils.formatDateTime instead of
				// being sent as raw date objects.
				jsonObject.put("runStarttime", CommonUtils.formatDateTime(log.getRunStarttime()));
				jsonObject.put("runEndtime", CommonUtils.formatDateTime(log.getRunEndtime()));
				jsonObject.put("runSuccessNum", log.getRunSuccessNum());
				jsonObject.put("runFailNum", log.getRunFailNum());
				jsonObject.put("runNotexecNum", log.getRunNotexecNum());
				jsonObject.put("runDesc", log.getRunDesc());
				jsonObject.put("runRemarks", log.getRunRemarks());
				jsonObject.put("planCycleSetId", log.getPlanCycleSetId());
				
				userJsonArray.add(jsonObject);
				
			}
		}
		return userJsonArray;
	}
	
	/**
	 * Mirrors toRunLogJson for case-log records, with the same null and cast behaviour, and
	 * formats all four timestamps.
	 */
	private JSONArray toCaseLogJson(List caseLogList) 
	{
		JSONArray userJsonArray = new JSONArray();
		if(null != caseLogList)
		{
			for(Iterator i = caseLogList.iterator();i.hasNext();)
			{
				JSONObject jsonObject = new JSONObject();
				McmCaseLogBaseinfo log = (McmCaseLogBaseinfo)i.next();
				jsonObject.put("logId", log.getLogId());
				jsonObject.put("logCaseName", log.getLogCaseName());
				jsonObject.put("logState", log.getLogState());
				jsonObject.put("logRunBaseinfoId", log.getLogRunBaseinfoId());
				jsonObject.put("logCaseVersion", log.getLogCaseVersion());
				jsonObject.put("logCaseGroupName", log.getLogCaseGroupName());
				jsonObject.put("logCaseStarttime", CommonUtils.formatDateTime(log.getLogCaseStarttime()));
				jsonObject.put("logCaseEndtime", CommonUtils.formatDateTime(log.getLogCaseEndtime()));
				jsonObject.put("logStarttime", CommonUtils.formatDateTime(log.getLogStarttime()));
				jsonObject.put("logEndtime", CommonUtils.formatDateTime(log.getLogEndtime()));
				jsonObject.put("logSubmitState", log.getLogSubmitState());
				jsonObject.put("tableName", log.getTableName());
				jsonObject.put("logUserName", log.getLogUserName());
				jsonObject.put("logCaseId", log.getLogCaseId());
				jsonObject.put("caseDesc", log.getCaseDesc());
				jsonObject.put("caseErrorDesc", log.getCaseErrorDesc());
				jsonObject.put("casePrecondition", log.getCasePrecondition());
				userJsonArray.add(jsonObject);
				
			}
		}
		return userJsonArray;
	}
	
	/**
	 * Gathers one case's detail. Files and steps are looked up by caseId; requirement names and
	 * arguments are looked up by the scene id read from "fk_scene_Id".
	 */
	public JSONObject handleTryRequest(JSONObject jsonObject)
	{
		JSONObject jsobReturn = new JSONObject();
		jsobReturn.put("flag", true);
		try 
		{
			String caseId = jsonObject.getString("caseId");
			
			int projectId = jsonObject.getInt("projectId");
			
			String sceneId = jsonObject.getString("fk_scene_Id");
			
			//文档列表
			JSONArray fileList = new JSONArray();
			
			List files = this.caseDetailDao.findFilesByCaseId(caseId, projectId);
			
			if (files != null) {
				JSONObject temp = null;
				for (Iterator i =files.iterator(); i.hasNext();) {
					temp = new JSONObject();
					McmCaseFile caseFile = (McmCaseFile) i.next();
					temp.put("id", caseFile.getFileId());
					temp.put("label", caseFile.getFileStr());
					
					//获取源路径
					String[] serverParts = caseFile.getServerStr().split("_", 2);
					// split("_", 2) cuts only at the first underscore. For example,
					// "abc_dir_x.doc" gives name "abc" and filePath "dir_x.doc". With no
					// underscore, both name and filePath get the whole string.
					temp.put("filePath",serverParts.length > 1 ? serverParts[1] : serverParts[0]);
					//获处理的名称
					temp.put("name",serverParts[0]);
					temp.put("caseId",caseFile.getCaseId());
					
					fileList.add(temp);
				}
			}
			
			jsobReturn.put("fileList", fileList);
			
			// Like fileList, stepList is always sent as an array, empty when the DAO returns null.
			JSONArray stepList = new JSONArray();
			
			List logSteps = this.caseDetailDao.findLogStepsByCaseId(caseId, projectId);
			
			if (logSteps != null) {
				JSONObject temp = null;
				for (Iterator i =logSteps.iterator(); i.hasNext();) {
					temp = new JSONObject();
					McmCaseLogStepsBaseinfo step = (McmCaseLogStepsBaseinfo) i.next();
					temp.put("constant", step.getCaseSteps());
					temp.put("expectResult", step.getCaseExpectedResult());
					temp.put("caseFactResult", step.getCaseFactResult());
					
					stepList.add(temp);
				}
			}
			
			jsobReturn.put("stepList", stepList);
			
			jsobReturn.put("reqName", this.caseDetailDao.findRequirementNames(sceneId, projectId));
			
			List args = this.caseDetailDao.findArguments(sceneId, projectId);
			if (args != null) {
				JSONArray dataList = new JSONArray();
				JSONObject temp = null;
				Argument argument = null;
				for (Iterator i = args.iterator(); i.hasNext();) {
					temp = new JSONObject();
					argument = (Argument) i.next();
					temp.put("name", argument.getName());
					temp.put("value", argument.getValue());
					dataList.add(temp);
				}
				
				jsobReturn.put("dataList", dataList);
			} else {
				// Unlike files and steps, a null argument list is passed on as a null dataList
				// instead of an empty array.
				jsobReturn.put("dataList", null);
			}
			
		} 
		catch (Exception e) 
		{
			logger.error(e.getMessage());
			jsobReturn.put("flag", false);
			jsobReturn.put("errorInfo", "query case info fail");
		}
		return jsobReturn;
	}
	
	/**
	 * Pages run logs through runLogDao instead of runService. Here pageIndex is handed to findAll
	 * as is, not turned into an offset. The request's "executor" is stored under "objectName", and
	 * all four filter entries are put even when they are empty.
	 */
	public JSONObject handleRequest(JSONObject jsonObject) 
	{
		JSONObject jsobReturn = new JSONObject();
		jsobReturn.put("flag", true);
		try 
		{
			Map filter = new HashMap();
			filter.put("objectName",jsonObject.getString("executor"));
			filter.put("startTime", jsonObject.getString("startTime"));
			filter.put("endTime", jsonObject.getString("endTime"));
			filter.put("cycleId", jsonObject.getString("cycleId"));
			Integer projectId = jsonObject.getInt("projectId");
			
			Integer pageIndex = jsonObject.getInt("pageIndex");
			Integer pageCount = jsonObject.getInt("pageCount");
			
			List logList = runLogDao.findAll(
					pageIndex,
					pageCount,
					projectId,
					filter);
			
			Integer total = runLogDao.findAllCount(projectId, filter);
			
			JSONArray caseJsonArray = toRunLogJson(logList);
			
			jsobReturn.put("total", total);
			jsobReturn.put("returnInfo", caseJsonArray);
			
			// handleIfRequest handles its own SQLException, so a failed user lookup shows as flag
			// false inside userField while the outer flag stays true.
			jsobReturn.put("userField", handleIfRequest(jsonObject));
			
		}catch (Exception e) {
			
			logger.error(e.getMessage());
			
			jsobReturn.put("flag", false);
			jsobReturn.put("errorInfo","query case info fail");
			
		}
		return jsobReturn;
	}
	
	/**
	 * Same as handleRequest, but a free-text "condition" goes to both the list query and the count
	 * query.
	 */
	public JSONObject handleNewRequest(JSONObject jsonObject)
	{
		JSONObject jsobReturn = new JSONObject();
		
		jsobReturn.put("flag", true);
		
		try 
		{
			Map filter = new HashMap();
			filter.put("objectName",jsonObject.getString("executor"));
			filter.put("startTime", jsonObject.getString("startTime"));
			filter.put("endTime", jsonObject.getString("endTime"));
			filter.put("cycleId", jsonObject.getString("cycleId"));
			Integer projectId = jsonObject.getInt("projectId");
			
			Integer pageIndex = jsonObject.getInt("pageIndex");
			Integer pageCount = jsonObject.getInt("pageCount");
			
			List logList = runLogDao.findAllByField(pageIndex,
													pageCount,
													projectId,
													filter,
													jsonObject.getString("condition"));
			
			Integer total = runLogDao.findAllCountByField(projectId, filter, jsonObject.getString("condition"));
			
			JSONArray caseJsonArray = toRunLogJson(logList);
			
			jsobReturn.put("total", total);
			jsobReturn.put("returnInfo", caseJsonArray);
			
			jsobReturn.put("userField", handleIfRequest(jsonObject));
		} 
		catch (Exception e) 
		{
			logger.error(e.getMessage());
			
			jsobReturn.put("flag", false);
			jsobReturn.put("errorInfo", "query case info fail");
		}
		
		return jsobReturn;
	}
	
	/**
	 * getInt runs outside the try, so a missing projectId throws to the caller instead of setting
	 * flag. On success, the flag is added to the object returned by the DAO. On SQLException, a
	 * fresh object holding only flag false is returned.
	 */
	public JSONObject handleIfRequest(JSONObject jsonObject) 
	{
		JSONObject jsobReturn = new JSONObject();
		
		int projectId = jsonObject.getInt("projectId");
		
		try {
			
			jsobReturn = runLogDao.getAlluser(projectId);
			
			jsobReturn.put("flag", true);
			
		} catch (SQLException e) {

			jsobReturn.put("flag", false);
			
			e.printStackTrace();
		}
		
		return jsobReturn;
	}

	/**
	 * Direct lookup of one run log by its id within a project.
	 */
	public McmRunLogBaseinfo findRunLogById(Integer runLogId, Integer projectId)
	{
		return runLogDao.findById(runLogId, projectId);
	}
	
	/**
	 * Returns the DAO's sorted list for the given filter; no sorting happens here.
	 */
	public List findSortedRunLogs(Map filter,Integer projectId)
	{
		return runLogDao.sortRunList(filter, projectId);
	}
	
	/**
	 * Fetched from the McBizServices singleton when the instance is built; handleByteRequest and
	 * handleIntRequest use it for their list and count calls.
	 */
	private RunWriteService runService = McBizServices.getInstance().getSessionAdapter();
}
