/*
 * Exposes login history through MapJsonQuery. queryAll runs a paged search filtered by user name
 * and an optional date range within the caller's current project. loadCurrentLogin returns the
 * current logins, and removeLoginUser asks the service to remove one session by its id. Each
 * method passes the request values on unchanged, apart from the date padding, and writes the
 * service's JSON reply.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.factory.ServiceRegistry;
import com.lormeria.cbod.flex.service.MapJsonQuery;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LoginHistoryAction extends BaseAction {

	/**
	 * Taken from the ServiceRegistry singleton once per action instance.
	 */
	MapJsonQuery loginHistoryService = ServiceRegistry.getInstance().getMapJsonQuery();
	
	
	public ActionForward queryAll(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		Map<String,String> conditionMap = new HashMap<String,String>();
		param.put("pageIndex", request.getParameter("pageIndex"));
		param.put("pageCount", request.getParameter("pageCount"));
		UserSummary summary =this.getUserSummary(request);
		// Scopes the search to the project held in the caller's UserSummary.
		param.put("projectId", summary.getProjectID());
		// userName is always put, with a null value when the parameter is absent.
		conditionMap.put("userName", request.getParameter("userName"));
		// Dates are widened to whole days: a startTime D becomes D 00:00:00 and an endTime D
		// becomes D 23:59:59; a missing or empty value adds no bound.
		if(request.getParameter("startTime")!=null && !"".equals(request.getParameter("startTime"))){
			conditionMap.put("startTime", request.getParameter("startTime")+" 00:00:00");
		}
		if(request.getParameter("endTime")!=null && !"".equals(request.getParameter("endTime"))){
			conditionMap.put("endTime", request.getParameter("endTime")+" 23:59:59");
		}
		json = loginHistoryService.query(conditionMap,param);
		writeJsonResponse(response, json.toString());
		return null;
	}
	
	public ActionForward loadCurrentLogin(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		// param is sent empty, so the service alone decides which logins count as current.
		json = loginHistoryService.queryCurrentLogin(param);
		writeJsonResponse(response, json.toString());
		return null;
	}
	
	
	public ActionForward removeLoginUser(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("sessionId", request.getParameter("sessionId"));
		json = loginHistoryService.removeLoginSession(param);
		writeJsonResponse(response, json.toString());
		return null;
	}
}
