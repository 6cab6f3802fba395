/*
 * Forwards cycle and run requests to LinkService. Each handler builds a JSONObject from request
 * parameters and the session user's project id, and for some handlers also the user name, user id
 * or language. It calls one LinkService method and writes that method's result straight to the
 * response without any wrapper. Every handler returns null so Struts does no forward.
 * getCycleList, getCycleByState, queryOtherCycleList and getCycleInitiated send only projectId and
 * tableName, while the other handlers send cycle, set, case or run identifiers taken from the
 * request.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.factory.ServiceRegistry;
import com.lormeria.cbod.flex.service.LinkService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * One LinkService reference is fetched from ServiceRegistry when the action is constructed and is
 * shared by every handler in this class.
 */
public class TcSetRunAction extends BaseAction {

	private LinkService runService = ServiceRegistry.getInstance().getLinkService();
	
	/**
	 * 获取全部CycleList
	 * @throws Exception
	 */
	public ActionForward getCycleList(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) 
			throws Exception {
		JSONObject jsonObj = null;
		JSONObject jsonObjTemp = new JSONObject();
		
		// The project comes from getUserSummary, and tableName is copied as received.
		jsonObjTemp.put("projectId", this.getUserSummary(request).getProjectID());
		jsonObjTemp.put("tableName", request.getParameter("tableName"));
		
		this.writeResponse(response, this.runService.getCycleList(jsonObjTemp).toString());
		
		return null;
	}
	
	/**
	 * 获取CycleList
	 * @throws Exception
	 */
	public ActionForward getCycleByState(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) 
			throws Exception {
		JSONObject jsonObj = null;
		JSONObject jsonObjTemp = new JSONObject();
		
		jsonObjTemp.put("projectId", this.getUserSummary(request).getProjectID());
		jsonObjTemp.put("tableName", request.getParameter("tableName"));
		
		this.writeResponse(response, this.runService.getCycleList(jsonObjTemp).toString());
		
		return null;
	}
	
	/**
	 * 获得除项目关联外的Cycle tableName,name集合
	 * @throws Exception
	 */
	public ActionForward queryOtherCycleList(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) 
			throws Exception {
		JSONObject jsonObj = null;
		JSONObject jsonObjTemp = new JSONObject();
		
		jsonObjTemp.put("projectId", this.getUserSummary(request).getProjectID());
		// Input has the same two keys as getCycleList but goes to queryOtherCycleList.
		jsonObjTemp.put("tableName", request.getParameter("tableName"));
		
		this.writeResponse(response, this.runService.queryOtherCycleList(jsonObjTemp).toString());
		
		return null;
	}
	
	/**
	 * 将选择的测试用例集加入Cycle
	 * @throws Exception
	 */
	public ActionForward addCycleSet(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) 
			throws Exception {
		JSONObject jsonObj = null;
		JSONObject jsonObjTemp = new JSONObject();
		
		jsonObjTemp.put("tableName", request.getParameter("tableName"));
		// name goes through Ixvavex.getUTFString while cycleId is kept as the raw request string.
		jsonObjTemp.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		jsonObjTemp.put("cycleId", request.getParameter("cycleId"));
		jsonObjTemp.put("userName",this.getUserSummary(request).getUserName());
		jsonObjTemp.put("projectId", this.getUserSummary(request).getProjectID());
		
		this.writeResponse(response, this.runService.addCycleSet(jsonObjTemp).toString());
		
		return null;
	}
	
	/**
	 * setHandRun
	 * @throws Exception
	 */
	public ActionForward setHandRun(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) 
			throws Exception {
		JSONObject jsonObj = null;
		// The language is passed to setHandRun as a separate argument instead of inside the JSON
		// input.
		String lang = this.getUserSummary(request).getLang();		
		
		JSONObject jsonObjTemp = new JSONObject();
		
		jsonObjTemp.put("tableName", request.getParameter("tableName"));
		jsonObjTemp.put("runName", Ixvavex.getUTFString(request.getParameter("runName")));
		jsonObjTemp.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		jsonObjTemp.put("cycleId", request.getParameter("cycleId"));
		jsonObjTemp.put("runType", request.getParameter("runType"));
		jsonObjTemp.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
		jsonObjTemp.put("userName", this.getUserSummary(request).getUserName());
		jsonObjTemp.put("projectId", this.getUserSummary(request).getProjectID());
		// isUpCaseRunState is stored as the raw parameter string and is not converted to a boolean
		// here.
		jsonObjTemp.put("isUpCaseRunState", request.getParameter("isUpCaseRunState"));		
		
		this.writeResponse(response, this.runService.setHandRun(jsonObjTemp,lang).toString());
		
		return null;
	}
	
	/**
	 * 获取已发起Cycle
	 * @throws Exception
	 */
	public ActionForward getCycleInitiated(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) 
			throws Exception {
		JSONObject jsonObj = null;
		JSONObject jsonObjTemp = new JSONObject();
		
		jsonObjTemp.put("projectId", this.getUserSummary(request).getProjectID());
		jsonObjTemp.put("tableName", request.getParameter("tableName"));
		
		this.writeResponse(response, this.runService.getCycleInitiated(jsonObjTemp).toString());
		
		return null;
	} 
	
	/**
	 * 获取CycleList中选择的测试用例
	 * @throws Exception
	 */
	public ActionForward getHandleTestCase(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) 
			throws Exception {
		JSONObject jsonObjTemp = new JSONObject();
		
		// Language again travels as a separate argument to getHandleTestCase.
		String lang = this.getUserSummary(request).getLang();
		jsonObjTemp.put("cycleId", request.getParameter("cycleId"));
		// The key cycel_set_id is copied under the same spelling as its request parameter.
		jsonObjTemp.put("cycel_set_id", request.getParameter("cycel_set_id"));
		jsonObjTemp.put("setName", Ixvavex.getUTFString(request.getParameter("setName")));
		// setTableName and caseTableName go through Ixvavex.getUTFString here, unlike the raw
		// tableName used by the cycle-listing handlers.
		jsonObjTemp.put("setTableName", Ixvavex.getUTFString(request.getParameter("setTableName")));
		jsonObjTemp.put("caseTableName", Ixvavex.getUTFString(request.getParameter("caseTableName")));
		jsonObjTemp.put("projectId", this.getUserSummary(request).getProjectID());
		// Both userId and userName are sent from the session summary.
		jsonObjTemp.put("userId", this.getUserSummary(request).getUserID());
		jsonObjTemp.put("userName", this.getUserSummary(request).getUserName());
		
		this.writeResponse(response, this.runService.getHandleTestCase(jsonObjTemp,lang).toString());
		
		return null;
	}
	
	/**
	 * 获取下一条测试用例信息
	 * @throws Exception
	 */
	public ActionForward getNextTestCaseInfo(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) 
			throws Exception {
		JSONObject jsonObjTemp = new JSONObject();
		// runId, caseId and type are stored as raw request strings.
		jsonObjTemp.put("runId", request.getParameter("runId"));
		jsonObjTemp.put("caseId", request.getParameter("caseId"));
		jsonObjTemp.put("type", request.getParameter("type"));
		jsonObjTemp.put("userId", this.getUserSummary(request).getUserID());
		jsonObjTemp.put("userName", this.getUserSummary(request).getUserName());
		// runner is a request parameter sent alongside the session userName, so both names reach
		// the service.
		jsonObjTemp.put("runner", request.getParameter("runner"));
		jsonObjTemp.put("projectId", this.getUserSummary(request).getProjectID());
				
		this.writeResponse(response, this.runService.getNextTestCaseInfo(jsonObjTemp).toString());
		
		return null;
	}
}
