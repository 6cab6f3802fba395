/*
 * Handles JSON requests about manual test runs, their cases, steps and attached files within a
 * project: each handler reads fields from the request JSONObject, calls a DAO or the
 * RunWriteService, and copies entity getters into a response JSONObject. Most handlers set flag to
 * true first and switch it to false in a catch block, where only the exception message is logged,
 * so callers must check flag rather than expect exceptions. Handlers that declare throws
 * Exception, and reads placed before a try, let failures reach the caller instead. The three DAO
 * and service fields are shared by all handlers, while several handlers build a new
 * McmCaseBaseinfoDao on each call. Case ownership is stored as the text "No.<userId>_<userName>",
 * written by saveCaseState and searched by queryTaskCases.
 */
package com.lormeria.cbod.flex.mc.logquery;

import com.ralrivo.tc.lang.LanguageBundle;
import com.ralrivo.tc.testcase.Argument;
import com.ixvavex.manualtest.dao.impl.McmCaseBaseinfoDao;
import com.ixvavex.manualtest.dao.impl.RunBaseinfoDao;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseFile;
import com.ixvavex.manualtest.dao.module.McmCaseStepsBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.api.UserTableDao;
import com.lormeria.cbod.flex.factory.DataLookups;
import com.lormeria.cbod.flex.factory.McBizServices;
import com.lormeria.cbod.flex.mc.api.RunWriteService;
import com.lormeria.cbod.flex.mc.service.McQueryService;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

/**
 * Keeps no per-request state: the fields are filled once, when the controller is built, and every
 * handler works only from its request argument.
 */
public class RunCaseController implements McQueryService{

	/**
	 * Used by queryRunList, saveCaseState and queryList.
	 */
	private RunBaseinfoDao runDao = new RunBaseinfoDao();
	/**
	 * Taken from the DataLookups singleton; only loadCaseAndUsers reads it, to list the project's
	 * users.
	 */
	private UserTableDao userDao = DataLookups.getInstance().getUserTableDao();
	/**
	 * Backs run listing, owner assignment, ending a run, case counts and every file operation
	 * below; the adapter is fetched once and kept for the controller's lifetime.
	 */
	private RunWriteService caseService = McBizServices.getInstance().getSessionAdapter();
	
	Logger log = Logger.getLogger(RunCaseController.class);
	
	/**
	 * 转发到queryPage方法
	 */
	public JSONObject queryDo(JSONObject requestJson) {
		return this.queryPage(requestJson);
	}

	/**
	 * 根据用户信息的输入条件参数查询runList
	 * @param requestJson 输入参数Json
	 * @return 返回的Json对象，runList中为各运行及其用例统计
	 */
	@SuppressWarnings("unchecked")
	public JSONObject queryPage(JSONObject requestJson) {
		JSONObject responseJson = new JSONObject();
		responseJson.put("flag", true);
		try{
			// A missing key makes these getters throw inside the try, so the whole page comes back
			// with flag false and no runList.
			Integer projectId = requestJson.getInt("projectId");
			String first = requestJson.getString("runName");
			String end = requestJson.getString("setName");
			String addTime = requestJson.getString("runDate");
			String runStatus = requestJson.getString("runState");
			JSONArray runList = new JSONArray();
			// The five request values are passed by position in the order runName, setName,
			// runDate, runState, as the DAO expects.
			List<McmRunBaseinfo> list = caseService.listSetImages(projectId, first, end, addTime, runStatus);
			// Maps run id to an Integer[3] of not-executed, successful and failed case counts, the
			// same order getRunInfo reports.
			Map map = caseService.getRunCaseMap(projectId);
			Integer[] subTracts = null;
			// An empty run list skips the case-name lookup and returns an empty runList.
			if(list.size() > 0){
				// Collects each distinct cycle set id once, keeping first-seen order, so runs with
				// set ids 7, 7, 9 send [7, 9] to mapCaseNames.
				List cycleSetIds = new ArrayList( list.size() );
				for(McmRunBaseinfo run : list){
					if(!cycleSetIds.contains(run.getPlanCycleSetId()))
						cycleSetIds.add(run.getPlanCycleSetId());
				}
				Map caseNameMap = caseService.mapCaseNames(cycleSetIds, projectId);
				for(McmRunBaseinfo baseInfo : list){
					JSONObject object = new JSONObject();
					object.put("runId", baseInfo.getRunId());
					object.put("runname", baseInfo.getRunName());
					object.put("planname", baseInfo.getPlanRunName());
					object.put("addtime", CommonUtils.formatDate(baseInfo.getRunAddTime()));
					// Index 1 of the looked-up array becomes cycleId and index 2 becomes
					// cycleName; a set id absent from the map gives null, and the resulting
					// exception fails the whole page.
					String[] caseBase = (String[]) caseNameMap.get( baseInfo.getPlanCycleSetId() );
					object.put("cycleName", caseBase[2]);
					object.put("cycleId", caseBase[1]);
					object.put("runstate", baseInfo.getPlanState());
					Integer[] totals = (Integer[]) map.get(baseInfo.getRunId());
					// The total is the sum of the three counts, so totals {3, 5, 2} give caseTotal
					// 10.
					object.put("caseTotal", (totals[0]+totals[1]+totals[2]));
					object.put("notExecute", totals[0]);
					object.put("caseSuccess", totals[1]);
					object.put("caseFail", totals[2]);
					runList.add(object);
				}
			}
			responseJson.put("runList", runList);
		}catch(Exception e){
			log.error(e.getMessage());
			responseJson.put("flag", false);
		}
		return responseJson;
	}

	/**
	 * 通过过滤条件，返回具体的查询结果的JSONObject
	 * @param requestJson 传递的JSON参数信息
	 * @return 返回的JSON数据结果
	 */
	@SuppressWarnings("unchecked")
	public JSONObject queryByFilter(JSONObject requestJson) {
		JSONObject responseJson = new JSONObject();
		responseJson.put("flag", true);
		// These reads sit outside the try, so a missing key throws out of the method rather than
		// setting flag false; the values go to the DAO by position: runId, executor, caseName,
		// runState, startDate, endDate, then projectId.
		String groupRunId = requestJson.getString("runId");
		String id = requestJson.getString("executor");
		String demandId = requestJson.getString("caseName");
		String name = requestJson.getString("runState");
		String runname = requestJson.getString("startDate");
		String number = requestJson.getString("endDate");
		Integer cycleId = requestJson.getInt("projectId");
		try{
			McmCaseBaseinfoDao mcmCaseBaseinfoDao = new McmCaseBaseinfoDao();
			JSONArray caseArray = new JSONArray();
			List<McmCaseBaseinfo> list = mcmCaseBaseinfoDao.findByConditions(groupRunId, id, demandId, name, runname, number, cycleId);
			// A null result still yields an empty caseList with flag true.
			if(list!=null){
				for(McmCaseBaseinfo mcmCaseBaseinfo : list){
					JSONObject json = new JSONObject();
					// Each case is flattened into the same fourteen keys used by queryCount,
					// queryCaseBySetAndCycle and queryTaskCases; clients read the key
					// caseProcondition spelled exactly this way.
					json.put("caseId", mcmCaseBaseinfo.getCaseId());
					json.put("caseUserName", mcmCaseBaseinfo.getCaseUserName());
					json.put("caseName", mcmCaseBaseinfo.getCaseName());
					json.put("caseVersion", mcmCaseBaseinfo.getCaseVersion());
					json.put("caseState", mcmCaseBaseinfo.getCaseState());
					json.put("caseStart", CommonUtils.formatDateTime(mcmCaseBaseinfo.getCaseStarttime()));
					json.put("caseEnd", CommonUtils.formatDateTime(mcmCaseBaseinfo.getCaseEndtime()));
					json.put("groupName", mcmCaseBaseinfo.getGroupName());
					json.put("demandId", mcmCaseBaseinfo.getDemandId());
					json.put("caseErrorDesc", mcmCaseBaseinfo.getCaseErrorDesc());
					json.put("caseErrorFile", mcmCaseBaseinfo.getCaseErrorFile());
					json.put("caseDesc", mcmCaseBaseinfo.getCaseDesc());
					json.put("caseProcondition", mcmCaseBaseinfo.getCasePrecondition());
					json.put("caseSourceId", mcmCaseBaseinfo.getCaseSourceId());
					caseArray.add(json);
				}
			}
			responseJson.put("caseList", caseArray);
		}catch(Exception e){
			log.error(e.getMessage());
			responseJson.put("flag", false);
		}
		return responseJson;
	}

	/**
	 * 根据用户的输入条件以及附加的condition条件查询用例列表
	 * @param requestJson 传递的JSON参数信息
	 * @return 返回的JSON数据结果
	 */
	@SuppressWarnings("unchecked")
	public JSONObject queryCount(JSONObject requestJson) {
		JSONObject responseJson = new JSONObject();
		responseJson.put("flag", true);
		String groupRunId = requestJson.getString("runId");
		String id = requestJson.getString("executor");
		String demandId = requestJson.getString("caseName");
		String name = requestJson.getString("runState");
		String runname = requestJson.getString("startDate");
		String number = requestJson.getString("endDate");
		try{
			McmCaseBaseinfoDao mcmCaseBaseinfoDao = new McmCaseBaseinfoDao();
			JSONArray caseArray = new JSONArray();
			// Same positional arguments as queryByFilter plus the request's condition and
			// projectId; those two are read inside the try, so only their absence turns into flag
			// false. The response carries the matching cases in caseList and adds no separate
			// count key.
			List<McmCaseBaseinfo> list = mcmCaseBaseinfoDao.findByConditionsWithClause(groupRunId, id, demandId, name, runname, number,requestJson.getString("condition"), requestJson.getInt("projectId"));
			if(list!=null){
				for(McmCaseBaseinfo mcmCaseBaseinfo : list){
					JSONObject json = new JSONObject();
					json.put("caseId", mcmCaseBaseinfo.getCaseId());
					json.put("caseUserName", mcmCaseBaseinfo.getCaseUserName());
					json.put("caseName", mcmCaseBaseinfo.getCaseName());
					json.put("caseVersion", mcmCaseBaseinfo.getCaseVersion());
					json.put("caseState", mcmCaseBaseinfo.getCaseState());
					json.put("caseStart", CommonUtils.formatDateTime(mcmCaseBaseinfo.getCaseStarttime()));
					json.put("caseEnd", CommonUtils.formatDateTime(mcmCaseBaseinfo.getCaseEndtime()));
					json.put("groupName", mcmCaseBaseinfo.getGroupName());
					json.put("demandId", mcmCaseBaseinfo.getDemandId());
					json.put("caseErrorDesc", mcmCaseBaseinfo.getCaseErrorDesc());
					json.put("caseErrorFile", mcmCaseBaseinfo.getCaseErrorFile());
					json.put("caseDesc", mcmCaseBaseinfo.getCaseDesc());
					json.put("caseProcondition", mcmCaseBaseinfo.getCasePrecondition());
					json.put("caseSourceId", mcmCaseBaseinfo.getCaseSourceId());
					caseArray.add(json);
				}
			}
			responseJson.put("caseList", caseArray);
		}catch(Exception e){
			log.error(e.getMessage());
			responseJson.put("flag", false);
		}
		return responseJson;
	}

	/**
	 * 根据表名和cycleId查询用例列表（含所属运行的runId）
	 * @param requestJson 传递的JSON参数信息
	 * @return 返回的JSON数据结果
	 */
	@SuppressWarnings("unchecked")
	public JSONObject queryCaseBySetAndCycle(JSONObject requestJson) {
		JSONObject responseJson = new JSONObject();
		responseJson.put("flag", true);
		String condition = requestJson.getString("setTableName");
		String cycleSetId = requestJson.getString("cycleId");
		Integer projectId = requestJson.getInt("projectId");
		try{
			McmCaseBaseinfoDao mcmCaseBaseinfoDao = new McmCaseBaseinfoDao();
			JSONArray caseArray = new JSONArray();
			// Cases are picked by the table name in setTableName and the id in cycleId.
			List<McmCaseBaseinfo> list = mcmCaseBaseinfoDao.findByCycleSet(condition, cycleSetId, projectId);
			if(list!=null){
				for(McmCaseBaseinfo mcmCaseBaseinfo : list){
					JSONObject json = new JSONObject();
					json.put("caseId", mcmCaseBaseinfo.getCaseId());
					json.put("caseUserName", mcmCaseBaseinfo.getCaseUserName());
					json.put("caseName", mcmCaseBaseinfo.getCaseName());
					json.put("caseVersion", mcmCaseBaseinfo.getCaseVersion());
					json.put("caseState", mcmCaseBaseinfo.getCaseState());
					json.put("caseStart", CommonUtils.formatDateTime(mcmCaseBaseinfo.getCaseStarttime()));
					json.put("caseEnd", CommonUtils.formatDateTime(mcmCaseBaseinfo.getCaseEndtime()));
					json.put("groupName", mcmCaseBaseinfo.getGroupName());
					json.put("demandId", mcmCaseBaseinfo.getDemandId());
					json.put("caseErrorDesc", mcmCaseBaseinfo.getCaseErrorDesc());
					json.put("caseErrorFile", mcmCaseBaseinfo.getCaseErrorFile());
					json.put("caseDesc", mcmCaseBaseinfo.getCaseDesc());
					json.put("caseProcondition", mcmCaseBaseinfo.getCasePrecondition());
					json.put("caseSourceId", mcmCaseBaseinfo.getCaseSourceId());
					// Each case must have its run loaded, otherwise the exception here fails the
					// whole list.
					json.put("runId", mcmCaseBaseinfo.getMcmRunBaseinfo().getRunId());
					caseArray.add(json);
				}
			}
			responseJson.put("caseList", caseArray);
		}catch(Exception e){
			log.error(e.getMessage());
			responseJson.put("flag", false);
		}
		return responseJson;
	}

	/**
	 * 分页查询指派给当前用户的用例及其总数
	 * @param requestJson 传递的JSON参数信息
	 * @return 返回的JSON数据结果
	 */
	@SuppressWarnings("unchecked")
	public JSONObject queryTaskCases(JSONObject requestJson) {
		JSONObject responseJson = new JSONObject();
		responseJson.put("flag", true);
		// projectId is parsed from its string form, and a NumberFormatException here is thrown
		// before the try.
		Integer projectId = Integer.parseInt(requestJson.getString("projectId"));
		// Builds the owner text in the format saveCaseState writes, so userId 12 and userName "li"
		// give "No.12_li".
		String caseUserName = new StringBuilder("No.").append(requestJson.getString("userId")).append("_").append(requestJson.getString("userName")).toString();
		// pageIndex and pageCount are passed straight through as the two paging limits of
		// findByUserPaged.
		Integer startNumLimit = requestJson.getInt("pageIndex");
		Integer endNumLimit = requestJson.getInt("pageCount");
		try{
			McmCaseBaseinfoDao mcmCaseBaseinfoDao = new McmCaseBaseinfoDao();
			JSONArray caseArray = new JSONArray();
			List<McmCaseBaseinfo> list = mcmCaseBaseinfoDao.findByUserPaged(projectId, caseUserName, startNumLimit, endNumLimit);
			if(list!=null){
				for(McmCaseBaseinfo mcmCaseBaseinfo : list){
					JSONObject json = new JSONObject();
					json.put("caseId", mcmCaseBaseinfo.getCaseId());
					json.put("caseUserName", mcmCaseBaseinfo.getCaseUserName());
					json.put("caseName", mcmCaseBaseinfo.getCaseName());
					json.put("caseVersion", mcmCaseBaseinfo.getCaseVersion());
					json.put("caseState", mcmCaseBaseinfo.getCaseState());
					json.put("caseStart", CommonUtils.formatDateTime(mcmCaseBaseinfo.getCaseStarttime()));
					json.put("caseEnd", CommonUtils.formatDateTime(mcmCaseBaseinfo.getCaseEndtime()));
					json.put("groupName", mcmCaseBaseinfo.getGroupName());
					json.put("demandId", mcmCaseBaseinfo.getDemandId());
					json.put("caseErrorDesc", mcmCaseBaseinfo.getCaseErrorDesc());
					json.put("caseErrorFile", mcmCaseBaseinfo.getCaseErrorFile());
					json.put("caseDesc", mcmCaseBaseinfo.getCaseDesc());
					json.put("caseProcondition", mcmCaseBaseinfo.getCasePrecondition());
					json.put("caseSourceId", mcmCaseBaseinfo.getCaseSourceId());
					json.put("groupRunId", mcmCaseBaseinfo.getGroupRunId());
					json.put("runName", mcmCaseBaseinfo.getMcmRunBaseinfo().getRunName());
					// One extra DAO query per listed case to find the cycle id from its group run
					// id.
					json.put("cycleId",   mcmCaseBaseinfoDao.findCycleId(mcmCaseBaseinfo.getGroupRunId(), projectId));
					caseArray.add(json);
				}
			}
			responseJson.put("caseList", caseArray);
			// The count covers all of the user's cases in the project, not just this page, so the
			// client can work out the number of pages.
			responseJson.put("countCase", mcmCaseBaseinfoDao.countByUser(projectId, caseUserName));
		}catch(Exception e){
			log.error(e.getMessage());
			e.printStackTrace();
			responseJson.put("flag", false);
		}
		return responseJson;
	}

	/**
	 * 查询项目的用户列表；runId不为空时同时返回该运行的用例列表
	 * @param requestJson 传递的JSON参数信息
	 * @return 返回的JSON数据结果
	 */
	@SuppressWarnings("unchecked")
	public JSONObject loadCaseAndUsers(JSONObject requestJson) {
		JSONObject responseJson = new JSONObject();
		responseJson.put("flag", true);
		String groupRunId = requestJson.getString("runId");
		Integer projectId = requestJson.getInt("projectId");
		try{
			// A non-empty runId replaces the response with queryByFilter's, so the request must
			// also carry that method's keys; a missing one throws from its reads outside its own
			// try, and this catch then sets flag false. An empty runId returns only flag and
			// userList.
			if(!"".equals(groupRunId)){
				responseJson = this.queryByFilter(requestJson);
			}
			// Added to whichever response object is current, so userList appears in both branches.
			responseJson.put("userList", userDao.listTableJson(projectId));
		}catch(Exception e){
			log.error(e.getMessage());
			responseJson.put("flag", false);
		}
		return responseJson;
	}

	/**
	 * 为运行中的用例指派执行者
	 * @param requestJson 传递的JSON参数信息
	 * @return 返回的JSON数据结果
	 */
	@SuppressWarnings("unchecked")
	public JSONObject changeOwner(JSONObject requestJson) {
		JSONObject responseJson = new JSONObject();
		responseJson.put("flag", true);
		try{
			List<McmCaseBaseinfo> list = new ArrayList<McmCaseBaseinfo>();
			Integer projectId = requestJson.getInt("projectId");
			String groupRunId = requestJson.getString("runId");
			JSONArray userList = requestJson.getJSONArray("detail");
			// Each detail entry sets only caseId from id and caseUserName from userName; a bad
			// entry throws before the service call, so nothing from the batch is sent.
			for(int i=0; i< userList.size(); i++){
				JSONObject object = userList.getJSONObject(i);
				McmCaseBaseinfo baseinfo = new McmCaseBaseinfo();
				baseinfo.setCaseId(object.getString("id"));
				baseinfo.setCaseUserName(object.getString("userName"));
				list.add(baseinfo);
			}
			// The whole batch goes to the service in one call together with the project and run
			// ids.
			caseService.insertRunCases(list, projectId, groupRunId);
		}catch(Exception e){
			log.error(e.getMessage());
			responseJson.put("flag", false);
			responseJson.put("errorInfo", "add user for case fail");
		}
		return responseJson;
	}

	/**
	 * 结束指定的运行，保存运行及其用例信息
	 * @param requestJson 传递的JSON参数信息
	 * @param language 语言类型
	 * @return 返回的JSON数据结果
	 */
	public JSONObject queryByName(JSONObject requestJson, String language) {
		JSONObject responseJson = new JSONObject();
		responseJson.put("flag", true);
		boolean status = false;
		String groupRunId = "";
		try{
			// The key here is lowercase runid; when it is missing, status marks the request as
			// failed but the method goes on with an empty id instead of stopping.
			groupRunId = requestJson.getString("runid");
		}catch(Exception e){
			status = true;
		}
		try{
			Integer projectId = requestJson.getInt("projectId");
			String userName = requestJson.getString("userName");
			McmCaseBaseinfoDao mcmCaseBaseinfoDao = new McmCaseBaseinfoDao();
			RunBaseinfoDao mcmRunBaseinfoDao = new RunBaseinfoDao();
			// These lookups still run when runid was missing, using the empty id.
			List<McmCaseBaseinfo> caseList = mcmCaseBaseinfoDao.findByGroupRunId(groupRunId, projectId);
			McmRunBaseinfo mcmRunBaseinfo = mcmRunBaseinfoDao.findRunById(groupRunId.toString(), projectId);
			// A run that cannot be found takes the same failure path as a missing runid.
			if(mcmRunBaseinfo==null)
				status = true;
			if(status){
				responseJson.put("flag", false);
				McmRunBaseinfo mcmRunBaseinfo2;
				mcmRunBaseinfo2 = null;
				// The error text is translated into the requested language; the exception path
				// below uses a fixed English text instead.
				responseJson.put("errorInfo", LanguageBundle.translate("runListServiceImpl.topRunFails",  language));
			}else{
				// Ends the run by saving it together with all of its cases and the requesting
				// user's name.
				caseService.saveRunBaseinfo(caseList, mcmRunBaseinfo, projectId.intValue(), userName);
			}
		}catch(Exception e){
			e.printStackTrace();
			log.error(e.getMessage());
			responseJson.put("flag", false);
			responseJson.put("errorInfo", "run end fail");
		}
		return responseJson;
	}

	/**
	 * 查询并筛选项目下的运行，结果不放入返回的JSON对象
	 * @param requestJson 传递的JSON参数信息
	 * @return 返回的JSON数据结果
	 */
	@SuppressWarnings("unchecked")
	public JSONObject queryRunList(JSONObject requestJson) {
		JSONObject responseJson = new JSONObject();
		responseJson.put("flag", true);
		// No try block here, so a missing projectId or a DAO failure propagates to the caller; the
		// DAO is given an empty filter map.
		Iterator<McmRunBaseinfo> it = runDao.queryRuns(new HashMap(), requestJson.getInt("projectId")).iterator();
		List<McmRunBaseinfo> list = new ArrayList<McmRunBaseinfo>();
		while (it.hasNext()) {
			McmRunBaseinfo mcmRunBaseinfo = it.next();
			if (mcmRunBaseinfo.getRunProjectId().equals(requestJson.getInt("projectId"))) {
				list.add(mcmRunBaseinfo);
			}
		}
		return responseJson;
	}

	/**
	 * 查询用例的附件、步骤和数据
	 * @param requestJson 传递的JSON参数信息
	 * @return 返回的JSON数据结果
	 */
	@SuppressWarnings("unchecked")
	public JSONObject updateCaseBaseinfo(JSONObject requestJson) {
		JSONObject responseJson = new JSONObject();
		responseJson.put("flag", true);
		try{
			String caseId = requestJson.getString("caseId");
			int projectId = requestJson.getInt("projectId");
			String planCycleTableName = requestJson.getString("tableName");
			McmCaseBaseinfoDao mcmCaseBaseinfoDao = new McmCaseBaseinfoDao();
			JSONArray fileList = new JSONArray();
			List<McmCaseFile> files =  mcmCaseBaseinfoDao.findFilesByCaseId(caseId, projectId);
			if(files!=null){
				for(McmCaseFile mcmCaseFile : files){
					JSONObject json = new JSONObject();
					json.put("id", mcmCaseFile.getFileId());
					json.put("label", mcmCaseFile.getFileStr());
					String serverStr = mcmCaseFile.getServerStr();
					// serverStr is stored by saveCaseFile as timePath, underscore, filePath, and
					// is split at the first underscore: "abc_docs/a.txt" gives name "abc" and
					// filePath "docs/a.txt". With no underscore, sep is -1 and both fields get the
					// whole string.
					int sep = serverStr.indexOf("_");
					json.put("filePath", serverStr.substring(sep + 1));
					json.put("name", sep < 0 ? serverStr : serverStr.substring(0, sep));
					json.put("caseId", mcmCaseFile.getCaseId());
					fileList.add(json);
				}
			}
			responseJson.put("fileList", fileList);
			JSONArray stepList = new JSONArray();
			List<McmCaseStepsBaseinfo> steps =  mcmCaseBaseinfoDao.findStepsByCaseId(caseId, projectId);
			if(steps!=null){
				for(McmCaseStepsBaseinfo mcmCaseStepsBaseinfo : steps){
					JSONObject json = new JSONObject();
					json.put("stepsId", mcmCaseStepsBaseinfo.getStepsId());
					json.put("constant", mcmCaseStepsBaseinfo.getCaseSteps());
					json.put("expectResult", mcmCaseStepsBaseinfo.getCaseExpectedResult());
					json.put("description", mcmCaseStepsBaseinfo.getDescription());
					json.put("caseFactResult", mcmCaseStepsBaseinfo.getCaseFactResult());
					stepList.add(json);
				}
			}
			responseJson.put("stepList", stepList);
			// Data arguments are looked up by the tableName from the request, not by caseId.
			List<Argument> dataList = mcmCaseBaseinfoDao.findArguments(planCycleTableName, projectId);
			JSONArray dataSet = null;
			// A null result leaves dataSet null, whereas null files or steps still give empty
			// arrays.
			if(dataList!=null){
				dataSet = new JSONArray();
				for(Argument argument : dataList){
					JSONObject json = new JSONObject();
					json.put("name", argument.getName());
					json.put("value", argument.getValue());
					dataSet.add(json);
				}
			}
			responseJson.put("dataList", dataSet);
		}catch(Exception e){
			log.error(e.getMessage());
			responseJson.put("flag", false);
			responseJson.put("errorInfo", "query case info fail");
		}
		return responseJson;
	}

	/**
	 * 保存用例的执行结果及其步骤，并更新所属运行的状态
	 * @param requestJson 传递的JSON参数信息
	 * @return 返回的JSON数据结果
	 */
	@SuppressWarnings("unchecked")
	public JSONObject saveCaseState(JSONObject requestJson) {
		JSONObject responseJson = new JSONObject();
		responseJson.put("flag", true);
		try{
			String caseId = requestJson.getString("caseId");
			int caseState =  requestJson.getInt("caseState");
			String desc =  requestJson.getString("desc");
			String errorDesc =  requestJson.getString("errordesc");
			// The request key flag is separate from the response flag: "0" stamps the start time,
			// and any other value stamps only the end time.
			String doFlag =  requestJson.getString("flag");
			String userName = requestJson.getString("userName");
			int userId = requestJson.getInt("userId");
			Integer projectId = requestJson.getInt("projectId");
			McmCaseBaseinfoDao mcmCaseBaseinfoDao = new McmCaseBaseinfoDao();
			McmCaseBaseinfo mcmCaseBaseinfo =  mcmCaseBaseinfoDao.findByCaseId(caseId, projectId);
			if(mcmCaseBaseinfo!=null){
				mcmCaseBaseinfo.setCaseState(caseState);
				mcmCaseBaseinfo.setCaseDesc(desc);
				mcmCaseBaseinfo.setCaseErrorDesc(errorDesc);
				if(doFlag.equals("0")){
					mcmCaseBaseinfo.setCaseStarttime(CommonUtils.nowTimestamp());
				}else{
					mcmCaseBaseinfo.setCaseEndtime(CommonUtils.nowTimestamp());
				}
				// Ownership moves to the saving user, in the "No.<userId>_<userName>" form
				// queryTaskCases searches for.
				mcmCaseBaseinfo.setCaseUserName("No."+userId+"_"+userName);
				mcmCaseBaseinfoDao.updateBaseinfo(mcmCaseBaseinfo, projectId);
				// Every save also resets the run's perform start time to now and sets its plan
				// state to 1; a case without a loaded run throws here after the case update has
				// already been issued.
				McmRunBaseinfo mcmRunBaseinfo = mcmCaseBaseinfo.getMcmRunBaseinfo();
				mcmRunBaseinfo.setRunPerformStarttime(CommonUtils.nowTimestamp());
				mcmRunBaseinfo.setPlanState(1);
				runDao.updateRun(mcmRunBaseinfo, projectId);
				caseService.insertCaseBaseinfo(mcmCaseBaseinfo, projectId);
				// stepArr is read only after the case and run writes, so a missing key returns
				// update_Case_false even though those writes were already issued.
				JSONArray stepList = requestJson.getJSONArray("stepArr");
				List<McmCaseStepsBaseinfo> baseinfo = new ArrayList<McmCaseStepsBaseinfo>();
				for(int i=0; i< stepList.size(); i++){
					McmCaseStepsBaseinfo mcmCaseStepsBaseinfo = new McmCaseStepsBaseinfo();
					mcmCaseStepsBaseinfo.setStepsId(stepList.getJSONObject(i).getInt("stepsId"));
					mcmCaseStepsBaseinfo.setCaseSteps(stepList.getJSONObject(i).getString("caseSteps"));
					mcmCaseStepsBaseinfo.setCaseExpectedResult(stepList.getJSONObject(i).getString("caseExpectedResult"));
					mcmCaseStepsBaseinfo.setDescription(stepList.getJSONObject(i).getString("description"));
					mcmCaseStepsBaseinfo.setCaseFactResult(stepList.getJSONObject(i).getString("caseFactResult"));
					baseinfo.add(mcmCaseStepsBaseinfo);
				}
				// The rebuilt step list, carrying each step's id and texts from the request, is
				// handed to the service in a single call.
				caseService.removeCases(baseinfo, projectId);
			}else{
				responseJson.put("flag", false);
				responseJson.put("errorInfo", "case_not_exist");
			}
		}catch(Exception e){
			log.error(e.getMessage());
			responseJson.put("flag", false);
			responseJson.put("errorInfo", "update_Case_false");
		}
		return responseJson;
	}

	/**
	 * 返回运行中未执行、成功、失败的用例数
	 * @param requestJson 传递的JSON参数信息
	 * @return 返回的JSON数据结果
	 */
	public JSONObject getRunInfo(JSONObject requestJson) {
		JSONObject responseJson = new JSONObject();
		responseJson.put("flag", true);
		String groupRunId = requestJson.getString("runId");
		Integer projectId = requestJson.getInt("projectId");
		try{
			// The array holds not-executed, successful and failed counts at indexes 0, 1 and 2;
			// runId and projectId are read before the try, so missing keys throw to the caller.
			int[] result = caseService.getCaseIds(groupRunId, projectId);
			responseJson.put("not", result[0]);
			responseJson.put("success", result[1]);
			responseJson.put("fail", result[2]);
		}catch(Exception e){
			log.error(e.getMessage());
			responseJson.put("flag", false);
		}
		return responseJson;
	}

	/**
	 * Passes the filter map and condition straight to the DAO and returns its list without any
	 * JSON wrapping.
	 */
	public List queryList(Map map, String condition) {
		return runDao.queryRunsByProject(map, condition);
	}

	/**
	 * 查询文件是否存在，不存在时返回null
	 * @param requestJson 传递的JSON参数信息
	 * @return 返回的JSON数据结果
	 */
	@SuppressWarnings("unchecked")
	public JSONObject queryFor(JSONObject requestJson) throws Exception {
		JSONObject responseJson = new JSONObject();
		// The service is always given a caseId of 0 together with the requested fileId.
		Integer caseId = 0;
		// Returns null when no file is found, and otherwise an empty object with no flag key;
		// exceptions propagate because of the throws clause.
		if(caseService.getCaseFile(requestJson.getInt("fileId"), caseId)==null){
			return null;
		}
		
		return responseJson;
	}

	/**
	 * 更新文件等相关信息
	 * @param requestJson 传递的JSON参数信息
	 * @return 返回的JSON信息
	 */
	public JSONObject saveCaseFile(JSONObject requestJson) throws Exception {
		McmCaseFile mcmCaseFile = new McmCaseFile();
		Integer projectId = requestJson.getInt("projectId");
		mcmCaseFile.setCaseId(requestJson.getString("caseId"));
		mcmCaseFile.setFileStr(requestJson.getString("fileName"));
		// Joins timePath and filePath with an underscore; updateCaseBaseinfo splits this back
		// apart at the first underscore.
		mcmCaseFile.setServerStr(requestJson.getString("timePath")+"_"+requestJson.getString("filePath"));
		caseService.updateCaseFile(mcmCaseFile,projectId);
		// The request object itself is returned, with fileId taken from the entity after the
		// service call.
		requestJson.put("fileId", mcmCaseFile.getFileId());
		return requestJson;
	}

	/**
	 * 插入的文件信息
	 * @param requestJson 传递的JSON参数信息
	 * @return 返回的JSON信息
	 */
	public JSONObject queryInt(JSONObject requestJson) throws Exception {
		// Unlike the other handlers, projectId is optional here and defaults to 0.
		Integer proId = requestJson.optInt("projectId", 0);
		McmCaseFile mcmCaseFile = new McmCaseFile();
		mcmCaseFile.setFileId(requestJson.getInt("fileId"));
		mcmCaseFile.setFileStr(requestJson.getString("fileName"));
		mcmCaseFile.setServerStr(requestJson.getString("filePath"));
		caseService.insertCaseFile(mcmCaseFile, proId);
		// Always returns null, so callers get no confirmation object.
		return null;
	}

	/**
	 * 删除磁盘上filePath处的文件后提交文件信息
	 * @param requestJson 传递的JSON参数信息
	 * @return 返回的JSON信息
	 */
	public JSONObject deleteCaseFile(JSONObject requestJson) throws Exception {
		McmCaseFile mcmCaseFile = new McmCaseFile();
		mcmCaseFile.setFileId(requestJson.getInt("fileId"));
		mcmCaseFile.setFileStr(requestJson.getString("fileName"));
		mcmCaseFile.setServerStr(requestJson.getString("filePath"));
		// filePath serves both as the stored server string and as the path deleted from disk.
		File file = new File(requestJson.getString("filePath"));
		Integer projectId = requestJson.getInt("projectId");
		// A directory loses its direct children first because File.delete refuses a non-empty
		// directory; a child directory that still has contents stays, since the boolean results
		// are ignored. For a plain file, listFiles returns null and the file is deleted directly.
		if (file.exists()) {
			File[] childArr = file.listFiles();
			if (childArr != null) {
				for (int i = 0; i < childArr.length; i++) {
					childArr[i].delete();
				}
			}
			file.delete();
		}
		// The service call runs whether or not anything existed on disk, and the method then
		// returns null.
		caseService.uploadCaseFile(mcmCaseFile, projectId);
		return null;
	}

}
