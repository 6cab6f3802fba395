/*
 * Builds the statistics report for one test run of a project as a single JSON object.
 * getReportInfo reads requirement coverage, case logs and run totals through CaseLogDao, and the
 * plan version and cycle names through McmRunLogBaseinfoDAO. It then adds per-requirement state
 * counts from listReqRuns and per-case rows from listCaseRuns. countMatchedDemands links the two
 * views by matching requirement table names against the table names in the run's case logs. Every
 * method reads projectId and runId from the same request JSON.
 */
package com.lormeria.cbod.flex.requirement;

import com.ixvavex.manualtest.dao.impl.McmRunLogBaseinfoDAO;
import com.ixvavex.manualtest.dao.module.McmCaseLogBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ralrivo.tc.lang.LanguageBundle;
import com.lormeria.cbod.flex.dao.impl.CaseLogDao;
import com.lormeria.cbod.flex.service.McmReportService;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.jfree.util.Log;

/**
 * 创建Statistics报告实现类
 *
 */
@SuppressWarnings({"unused","unchecked"})
public class ReportBuilder implements McmReportService{

	
	public ReportBuilder(){
		super();
	}
	
	CaseLogDao runStatisticsDao = new CaseLogDao();
	McmRunLogBaseinfoDAO mcmRunLogDao = new McmRunLogBaseinfoDAO();
	/*
	 * (non-Javadoc)
	 * @see com.lormeria.cbod.flex.service.McmReportService#getReportInfo(net.sf.json.JSONObject, java.lang.String)
	 */
	@Override
	public JSONObject getReportInfo(JSONObject paramJson,String lang) {
		// "flag" is set true first. If any step throws, it becomes false and "errorInfo" holds a
		// fixed text, while the keys already written stay in the object.
		JSONObject json = new JSONObject();
		json.put("flag", true);
		try
		{
			Integer runId = paramJson.getInt("runId");
			Integer projectId = paramJson.getInt("projectId");
			runStatisticsDao.describe(projectId);
			int projectRequirementCount = runStatisticsDao.countRunCases(projectId);
			Map  projectRequirementCoverage =  runStatisticsDao.getCaseTablesByReq(runId, projectId);
			List<McmCaseLogBaseinfo> totalCaseList = runStatisticsDao.listCaseLogs(runId, projectId);
			// Requirements with at least one table name present in the case logs are counted here
			// as failed. The rest of the covered requirements are counted as successful, so 10
			// covered with 3 matched gives demfail 3 and demsuccess 7.
			int failedBurnCount = countMatchedDemands(projectRequirementCoverage, totalCaseList);
			int successfulBurnCount = projectRequirementCoverage.size() - failedBurnCount;
			McmRunLogBaseinfo runInfo=runStatisticsDao.getRunLog(runId,projectId);
			//需求覆盖度
			json.put("demV",CommonUtils.percentage(projectRequirementCoverage.size(), projectRequirementCount));
			//需求通过度
			json.put("demsuccV",CommonUtils.percentage(successfulBurnCount,projectRequirementCoverage.size()));
			//不通过需求数
			json.put("demfail",failedBurnCount);
			//通过需求数
			json.put("demsuccess",successfulBurnCount);
			//覆盖需求数
			json.put("rundem",projectRequirementCoverage.size());
			//总用例数
			json.put("caseTotal",runInfo.getRunSuccessNum()+runInfo.getRunFailNum()+runInfo.getRunNotexecNum());
			//用例通过度
			json.put("successV",CommonUtils.percentage(runInfo.getRunSuccessNum(), json.getInt("caseTotal")));
			
			json.put("projectdem", projectRequirementCount);
			
			// Version and cycle names are added only when the DAO returns a map; otherwise those
			// keys are absent from the report.
			Map iterationInfo = mcmRunLogDao.getPlanAndCycleByRunLogId(runInfo.getPlanCycleSetId(),projectId);
			if(iterationInfo != null){
				json.put("versionName", iterationInfo.get("versionName"));
				json.put("cycleName", iterationInfo.get("cycleName"));
			}
			
			// Both detail lists query again with the same projectId and runId read from paramJson.
			json.put("reqRunDetailArr",this.listReqRuns(paramJson));
			JSONArray arr = this.listCaseRuns(paramJson);
			
			//用例运行状态转义
			String state0 = LanguageBundle.translate("mcmReportServiceImpl.notRun", lang);
			String state1 = LanguageBundle.translate("mcmReportServiceImpl.runFails", lang);
			if(arr!=null&&arr.size()>0){
				JSONObject caseObj = null;
				int size = arr.size();
				for(int i = 0;i<size;i++){
					caseObj = arr.getJSONObject(i);
					// Only the state string "0" maps to the not-run label; every other state gets
					// the run-failed label.
					caseObj.put("caseState", caseObj.getString("caseState").equals("0")?state0:state1);
					// A case with an empty reqId keeps its name as it is. Otherwise the id is
					// appended in brackets, so "Login" with reqId "12" becomes "Login[12]".
					if("".equals(arr.getJSONObject(i).getString("reqId"))){
						caseObj.put("reqName",caseObj.getString("reqName"));
					}else{
						caseObj.put("reqName",new StringBuffer().append(caseObj.getString("reqName")).append("[").append(arr.getJSONObject(i).getString("reqId")).append("]").toString());
					}
				}
			}
			json.put("caseRunDetailArr", arr);
			
		}
		catch(Exception ex)
		{
			Log.error(ex.getMessage());
			json.put("flag", false);
			json.put("errorInfo", "get Mcm RunInfo fail");
		}
		
		return json;
	}
	
	// Returns 0 for a null or empty map. Each entry adds at most 1: the inner loops stop at the
	// first table name found among the case logs, and isBreak is reset before the next entry.
	public int countMatchedDemands(Map  platformDemandsMap,List<McmCaseLogBaseinfo> mcmTestCaseList){
		int matchedDemandCount = 0;
		boolean isBreak = false;
		if(platformDemandsMap!=null&&platformDemandsMap.size()>0){
		int caseListSize =mcmTestCaseList.size();
		for (Entry<Integer, Vector<String>> demand : ((Set<Entry<Integer, Vector<String>>>)platformDemandsMap.entrySet())) {
			if(demand.getKey().equals("")) continue;
			for(String tableName:demand.getValue()){
				for (int i = 0; i <caseListSize; i++) {
					if(tableName.equals((mcmTestCaseList.get(i)).getTableName())){
						matchedDemandCount++;
						isBreak = true;
						break;
					}
				}
				if (isBreak) break;
			}
			isBreak = false;
		}
		}
		return matchedDemandCount;
	}
	
	// Groups the state rows by numeric reqId and tallies state 0 as notRun, 2 as success and 3 as
	// failed; rows with any other state still create the entry but add to no counter. For example,
	// rows (5,2), (5,3), (5,2) give success "2", failed "1", notRun "0". Counts are stored as
	// strings. The output order follows HashMap iteration, and an SQLException yields an empty
	// array.
	public JSONArray listReqRuns(JSONObject paramJson){
		JSONArray arr = new JSONArray();
		int projectId = paramJson.getInt("projectId");
		int runId = paramJson.getInt("runId");
		Map tempMap = null;
		List<Map> rsList;
		try {
			rsList = this.runStatisticsDao.listRequirementStates(projectId, runId);
			
			Map<Integer,Map> reqMap = new HashMap<Integer,Map>();
			for(Map map : rsList){
				// A non-numeric reqId or state throws NumberFormatException, which the
				// SQLException catch does not handle, so it reaches the caller.
				int reqId = Integer.parseInt((String)map.get("reqId"));
				int caseRunState = Integer.parseInt((String)map.get("state"));
				Map reqTempMap = reqMap.get(reqId);
				if(reqTempMap==null){
					reqTempMap = new HashMap();
					reqTempMap.put("reqName", (String)map.get("reqName"));
					reqTempMap.put("reqId",(String)map.get("reqId"));
					reqTempMap.put("failed", "0");
					reqTempMap.put("success", "0");
					reqTempMap.put("notRun", "0");
				}
				if(caseRunState==0){
					reqTempMap.put("notRun", Integer.valueOf(Integer.parseInt((String)reqTempMap.get("notRun"))+1).toString());
				}
				if(caseRunState==2){
					reqTempMap.put("success", Integer.valueOf(Integer.parseInt((String)reqTempMap.get("success"))+1).toString());
				}
				if(caseRunState==3){
					reqTempMap.put("failed", Integer.valueOf(Integer.parseInt((String)reqTempMap.get("failed"))+1).toString());
				}
				reqMap.put(reqId, reqTempMap);
			}
			
			for(Entry<Integer, Map> entry : reqMap.entrySet()){
				Map tMap = entry.getValue();
				
				tempMap = new JSONObject();
				tempMap.put("reqName", tMap.get("reqName"));
				tempMap.put("reqId", tMap.get("reqId"));
				tempMap.put("failed", tMap.get("failed"));
				tempMap.put("success", tMap.get("success"));
				tempMap.put("notRun", tMap.get("notRun"));
				arr.add(tempMap);
			}
			
  		
			return arr;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return arr;
	}
	
	// Copies six fields of each detail row into a JSON object. The caseState, reqId and reqName
	// values are then rewritten by getReportInfo. An SQLException yields an empty array.
	public JSONArray listCaseRuns(JSONObject paramJson){
		JSONArray arr = new JSONArray();
		int projectId = paramJson.getInt("projectId");
		int runId = paramJson.getInt("runId");
		Map tempMap = null;
		List<Map> rsList;
		try {
			rsList = this.runStatisticsDao.listCaseDetails(runId, projectId);
			for(Map map : rsList){
				tempMap= new JSONObject();
		     	tempMap.put("caseName", map.get( "caseName"));
		     	tempMap.put("caseId", map.get( "caseId"));
		     	tempMap.put("caseState", map.get( "caseState"));
		     	tempMap.put("errorDesc", map.get( "errorDesc"));
		     	tempMap.put("reqId", map.get( "reqId"));
		     	tempMap.put("reqName", map.get( "reqName"));
		     	arr.add(tempMap);
			}
  		
			return arr;
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return arr;
	}
}
