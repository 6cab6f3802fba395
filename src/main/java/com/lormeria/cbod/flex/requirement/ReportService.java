/*
 * Stores saved chart report definitions per project and turns them into chart data. saveReport and
 * deleteReport write through the list query DAO, while listReports and getReportByUserName read
 * definitions back. getReportArr combines listReports with the chart service: each stored
 * definition's series conditions are parsed, extended and sent to the chart method that matches
 * its series type. All methods except getReportArr report success through a flag key.
 */
package com.lormeria.cbod.flex.requirement;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import com.ralrivo.tc.lang.LanguageBundle;
import com.lormeria.cbod.flex.api.ListQueryService;
import com.lormeria.cbod.flex.factory.ClientServices;
import com.lormeria.cbod.flex.service.ImportService;
import com.lormeria.cbod.flex.service.JsonArrayQuery;

public class ReportService implements JsonArrayQuery{

	private ListQueryService reportDao = com.ixvavex.testcenter.util.ModuleLocator.getInstance().getApiListQueryService();
	private ImportService chartService=ClientServices.getInstance().getService();
	
	public JSONObject saveReport(JSONObject parameter, String language){
		
		JSONObject returnMessage=new JSONObject();
		
		// Every value, projectId included, is stored as a string from the request.
		// seriesConditions must be JSON object text, because getReportArr parses it back.
		Map conditionMap = new HashMap();
		
		
		conditionMap.put("reportName", parameter.getString("reportName"));
		conditionMap.put("seriesType", parameter.getString("seriesType"));
		conditionMap.put("seriesConditions", parameter.getString("seriesConditions"));
		conditionMap.put("conditions", parameter.getString("conditions"));
		conditionMap.put("chartType", parameter.getString("chartType"));
		conditionMap.put("userName", parameter.getString("userName"));
		conditionMap.put("projectId", parameter.getString("projectId"));
		
		try {
			// Report names must be unique within a project. Only an empty match list leads to a
			// save; otherwise a translated same-name message is returned.
			List result=reportDao.listByName(parameter.getInt("projectId"), parameter.getString("reportName"));
			if(result.size() == 0)
			{
			  reportDao.persistMap(conditionMap);
			  returnMessage.put("flag",true);	
			}else
			{
				returnMessage.put("flag",false);	
				returnMessage.put("errorMessage", LanguageBundle.translate("reportServiceImple.sameName", language));
			}
		} catch (Exception e) {
			// Any failure, including one in the name lookup, yields flag false without an
			// errorMessage.
			e.printStackTrace();
			returnMessage.put("flag",false);
		}
		
		return returnMessage;
	}



	public JSONObject deleteReport(JSONObject parameter){
		
		JSONObject returnMessage=new JSONObject();
		
		Integer projectId=parameter.getInt("projectId");
		
		JSONArray  reportidarr= parameter.getJSONArray("reportIDArr");
		
		int size = reportidarr.size();
			
		List reportReorderList = new ArrayList();
			
		// Builds one map per selected report, pairing its id with the project id as strings. For
		// example, ids "7" and "9" in project 3 give two maps, each with projectId "3". The whole
		// list goes to saveAll in one call.
		for(int i =0; i<size; i++){
			Map reportReorderMap = new HashMap();
			reportReorderMap.put("id",reportidarr.getString(i));
			reportReorderMap.put("projectId", projectId.toString());
			reportReorderList.add(reportReorderMap);
		}		
		
		try {
			 reportDao.saveAll(reportReorderList, projectId);
			 returnMessage.put("flag",true);	
		} catch (SQLException e) {
			e.printStackTrace();
			returnMessage.put("flag",false);
		}
		
		return returnMessage;
	}



	public JSONObject listReports(JSONArray oprationRole,String userId ,int projectId) {
		
		JSONObject returnMessage=new JSONObject();
		
		JSONArray userArr = new JSONArray();
		
		try{
			 // The role array, user id and project id go straight to filterList, and each returned
			 // map is added to reportArr as it is.
			 List list = reportDao.filterList(oprationRole, userId, projectId);
			 int size =list.size();
			 for(int i = 0; i < size; i++) {
					Map map = (Map)list.get(i);
					JSONObject userMap = new JSONObject();
					userMap.put("id", map.get("id"));
					userMap.put("reportName", map.get("reportName"));
					userMap.put("seriesType", map.get("seriesType"));
					userMap.put("seriesConditions", map.get("seriesConditions"));
					userMap.put("conditions", map.get("conditions"));
					userMap.put("chartType",  map.get("chartType"));
					userMap.put("userName", map.get("userName"));
					userMap.put("projectId", map.get("projectId"));
					userArr.add(map);
			 }
			 returnMessage.put("reportArr",userArr);
			 returnMessage.put("flag", true);		
		}	catch (SQLException e) {
			e.printStackTrace();
			returnMessage.put("flag", false);
		}	
		return returnMessage;		
	}
	

	public JSONObject getReportByUserName(JSONObject parameter) {
		
		JSONObject returnMessage=new JSONObject();
		
		JSONArray userArr = new JSONArray();
		// Filters by user name and project id, both taken as strings, with the numeric project id
		// passed separately.
		Map conditionMap = new HashMap();
		
		conditionMap.put("userName", parameter.getString("userName"));
		conditionMap.put("projectId", parameter.getString("projectId"));
		
		try{
			 List list = reportDao.buildList(conditionMap, parameter.getInt("projectId"));
			 int size =list.size();
			 for(int i = 0; i < size; i++) {
					Map map = (Map)list.get(i);
					JSONObject userMap = new JSONObject();
					userMap.put("id", map.get("id"));
					userMap.put("reportName", map.get("reportName"));
					userMap.put("seriesType", map.get("seriesType"));
					userMap.put("seriesConditions", map.get("seriesConditions"));
					userMap.put("conditions", map.get("conditions"));
					userMap.put("chartType",  map.get("chartType"));
					userMap.put("userName", map.get("userName"));
					userMap.put("projectId", map.get("projectId"));
					userArr.add(map);
			 }
			 returnMessage.put("reportArr",userArr);
			 returnMessage.put("flag",true);
		}catch (SQLException e) {
			e.printStackTrace();
			returnMessage.put("flag", false);
		}	
		return returnMessage;	
	}

	public JSONObject getReportArr(JSONArray oprationRole,String userId ,int projectId, String i18n) {
		JSONObject chartMessage=new JSONObject();
		
		JSONArray charts = new JSONArray();
		
		// If listReports failed, its reply has no reportArr, so the getJSONArray call below throws
		// out of this method.
		JSONObject listReportMessage=listReports(oprationRole, userId, projectId); 
		
		JSONArray reportArr=listReportMessage.getJSONArray("reportArr");
		
		int size = reportArr.size();
		
		for(int i = 0; i < size; i++) {
			JSONObject jsonObj=reportArr.getJSONObject(i);
			//返回的json对象   是直接返回 addReport 的所有值 ，初始化保存是转为JSON对象
		    JSONObject conditions=JSONObject.fromObject(jsonObj.getString("seriesConditions"));
		    conditions.put("projectId", jsonObj.get("projectId"));
		    conditions.put("group_field_condition", jsonObj.getString("conditions"));
			// The series type chooses the chart method: 1 is single field, 2 is double field, and
			// 3 is multi field, called without the language argument. Any other type adds no
			// chart. Each chart is tagged with its chartType and reportName.
			int type=jsonObj.getInt("seriesType");
			if(type==1)
			{
			  JSONObject result=chartService.getSingleFieldReportData(conditions, i18n);
			  result.put("chartType", jsonObj.getInt("chartType"));
			  result.put("reportName", jsonObj.getString("reportName"));
			  charts.add(result);
			}
			if(type==2)
			{
			  JSONObject result=chartService.getDoubleFieldReportData(conditions, i18n);
			  result.put("chartType", jsonObj.getInt("chartType"));
			  result.put("reportName", jsonObj.getString("reportName"));
			  charts.add(result);
			}
			if(type==3)
			{
			  JSONObject result=chartService.getMultiFieldReportData(conditions);
			  result.put("chartType", jsonObj.getInt("chartType"));
			  result.put("reportName", jsonObj.getString("reportName"));
			  charts.add(result);
			}
		}
		
		// charts holds one entry per listed report of type 1, 2 or 3, in listing order.
		chartMessage.put("reportArr", charts);

		return chartMessage;
	}

	
}
