/*
 * Struts 1 handlers for log run lists and their cases. Each builds a JSONObject from request
 * parameters plus the logged-in user's project id, calls one McService method obtained through
 * McServices.getRequestAdapter, hands the result's text to writeResponse, and returns null so no
 * forward follows. Three pairs of handlers differ only by a condition value: readLogRun with
 * readLogRunByField, selectLogCaseByID with selectLogCaseByIDAnField, and findRunLogCondition with
 * findRunLogConditionByField. The second of each pair sends the same keys plus condition and calls
 * a different service method. showCaseLogState and getAlluser stand alone.
 */
package com.lormeria.cbod.flex.mc.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.action.BaseAction;
import com.lormeria.cbod.flex.factory.McServices;
import com.lormeria.cbod.flex.mc.service.McService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LogRunListAction extends BaseAction {
	/**
	 * One service instance is shared by every handler; all request input reaches it only through
	 * the JSONObject argument.
	 */
	private McService logRunService = McServices.getInstance()
			.getRequestAdapter();

	/**
	 * ID日志执行清单 这里按照执行人和提交时间筛选
	 * 
	 * @throws Exception
	 */

	public ActionForward readLogRun(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		// Paging values and dates pass through as raw strings; only text fields such as condition
		// go through Ixvavex.getUTFString.
		jsonObj.put("pageIndex", request.getParameter("pageIndex"));
		jsonObj.put("pageCount", request.getParameter("pageCount"));
		jsonObj.put("projectId", this.getUserSummary(request).getProjectID());
		// The key and parameter are spelled exector here and in readLogRunByField, but executor in
		// the findRunLogCondition pair.
		jsonObj.put("exector", request.getParameter("exector"));
		jsonObj.put("startDate", request.getParameter("startDate"));
		jsonObj.put("endDate", request.getParameter("endDate"));
		jsonObj.put("cycleId", request.getParameter("cycleId"));
		jsonObject = logRunService.handleByteRequest(jsonObj);
		writeResponse(response, jsonObject.toString());
		return null;
	}

	/**
	 * ID日志执行清单 这里按照执行名和提交时间筛选
	 * 
	 * @throws Exception
	 */

	public ActionForward readLogRunByField(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("pageIndex", request.getParameter("pageIndex"));
		jsonObj.put("pageCount", request.getParameter("pageCount"));
		jsonObj.put("projectId", this.getUserSummary(request).getProjectID());
		jsonObj.put("exector", request.getParameter("exector"));
		jsonObj.put("startDate", request.getParameter("startDate"));
		jsonObj.put("endDate", request.getParameter("endDate"));
		// condition is the only key this handler adds to readLogRun's set, and it calls
		// handleIntRequest instead of handleByteRequest.
		jsonObj.put("condition", Ixvavex.getUTFString(request.getParameter("condition")));
		jsonObj.put("cycleId", request.getParameter("cycleId"));
		jsonObject = logRunService.handleIntRequest(jsonObj);
		writeResponse(response, jsonObject.toString());
		return null;
	}

	/**
	 * 2) 通过LogRun的ID获取LogRun下的用例清单信息 若没有就获取所有LogRun下的用例清单信息
	 * 
	 * @throws Exception
	 */

	public ActionForward selectLogCaseByID(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("projectId", this.getUserSummary(request).getProjectID());
		// Request parameter names differ from the JSON keys: executor becomes logUserName,
		// caseName becomes logCaseName and runState becomes logState.
		jsonObj.put("logRunId", request.getParameter("logRunId"));
		jsonObj.put("logUserName", Ixvavex.getUTFString(request.getParameter("executor")));
		jsonObj.put("logCaseName", Ixvavex.getUTFString(request.getParameter("caseName")));
		// runState is passed raw, while the two name fields go through Ixvavex.getUTFString.
		jsonObj.put("logState", request.getParameter("runState"));
		jsonObject = logRunService.handleDoRequest(jsonObj);
		writeResponse(response, jsonObject.toString());
		return null;
	}

	/**
	 * 2) 通过LogRun的ID获取LogRun下的用例清单信息 若没有就获取所有LogRun下的用例清单信息
	 * 
	 * @throws Exception
	 */

	public ActionForward selectLogCaseByIDAnField(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("projectId", this.getUserSummary(request).getProjectID());
		jsonObj.put("logRunId", request.getParameter("logRunId"));
		jsonObj.put("logUserName", Ixvavex.getUTFString(request.getParameter("executor")));
		jsonObj.put("logCaseName", Ixvavex.getUTFString(request.getParameter("caseName")));
		jsonObj.put("logState",request.getParameter("runState"));
		// This handler sends the same keys as selectLogCaseByID plus condition, and calls
		// handleForRequest.
		jsonObj.put("condition", Ixvavex.getUTFString(request.getParameter("condition")));
		jsonObject = logRunService.handleForRequest(jsonObj);
		writeResponse(response, jsonObject.toString());
		return null;
	}

	/**
	 * 3)根据运行日志用例表名，场景ID，日志用例ID获取对应的 内容步骤
	 * 1、获取当前需求下场景的层数，根据层数绘制表头 2、获取场景，内容，预期结果，结果 将场景和内容组成层次结构，然后根据层次0算。
	 * @throws Exception
	 */
	public ActionForward showCaseLogState(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject jsonObj1 = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		// caseId and fk_scene_Id pass through unconverted, and fk_scene_Id keeps the request
		// parameter's name as its key.
		jsonObj.put("caseId", request.getParameter("caseId"));
		jsonObj.put("projectId", this.getUserSummary(request).getProjectID());
		jsonObj.put("fk_scene_Id", request.getParameter("fk_scene_Id"));
		jsonObj1 =logRunService.handleTryRequest(jsonObj);
		writeResponse(response,jsonObj1.toString());
		return null;
	}

	/**
	 * ID根据条件查询当前的运行日志 执行人，状态，时间
	 * @throws Exception 
	 * 
	 */

	public ActionForward findRunLogCondition(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		// Unlike readLogRun, the executor key is spelled executor here, and the dates travel as
		// startTime and endTime rather than startDate and endDate.
		jsonObj.put("executor", request.getParameter("executor"));
		jsonObj.put("projectId", this.getUserSummary(request).getProjectID());
		jsonObj.put("startTime", request.getParameter("startTime"));
		jsonObj.put("endTime", request.getParameter("endTime"));
		jsonObj.put("pageIndex", request.getParameter("pageIndex"));
		jsonObj.put("pageCount", request.getParameter("pageCount"));
		jsonObj.put("cycleId", request.getParameter("cycleId"));
		jsonObject = logRunService.handleRequest(jsonObj);
		writeResponse(response, jsonObject.toString());
		return null;
	}

	/**
	 * ID根据条件查询当前的运行日志 执行人，状态，时间
	 * @throws Exception 
	 * 
	 */

	public ActionForward findRunLogConditionByField(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject jsonObject = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("executor", request.getParameter("executor"));
		jsonObj.put("projectId", this.getUserSummary(request).getProjectID());
		jsonObj.put("startTime", request.getParameter("startTime"));
		jsonObj.put("endTime", request.getParameter("endTime"));
		jsonObj.put("pageIndex", request.getParameter("pageIndex"));
		jsonObj.put("pageCount", request.getParameter("pageCount"));
		// This handler sends the same keys as findRunLogCondition plus condition, and calls
		// handleNewRequest.
		jsonObj.put("condition", Ixvavex.getUTFString(request.getParameter("condition")));
		jsonObj.put("cycleId", request.getParameter("cycleId"));
		jsonObject = logRunService.handleNewRequest(jsonObj);
		writeResponse(response, jsonObject.toString());
		return null;
	}

	/**
	 * 获取工程中的用户
	 * @throws Exception 
	 * 
	 */
	public ActionForward getAlluser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jsonObj1;
		JSONObject jsonObj = new JSONObject();
		// projectId is the only input; the user list comes entirely from handleIfRequest's result.
		jsonObj.put("projectId", this.getUserSummary(request).getProjectID());
		jsonObj1 =logRunService.handleIfRequest(jsonObj);
		writeResponse(response,jsonObj1.toString());
		return null;
	}
}
