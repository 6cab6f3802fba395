/*
 * Struts actions for function-group priorities: query, add, update, delete and import. Each builds
 * a JSONObject from the session's project id plus request parameters, calls the TreeService from
 * ServiceRegistry, writes the JSON result to the response and returns null.
 */
package com.lormeria.cbod.flex.action;

import com.lormeria.cbod.flex.factory.ServiceRegistry;
import com.lormeria.cbod.flex.service.TreeService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class PriorityAction extends BaseAction {
	/**
	 * The priority service is fetched from the ServiceRegistry singleton when the action is
	 * created.
	 */
	TreeService priorityService = ServiceRegistry.getInstance().getTreeService();
	
	public ActionForward queryFunGoup(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonObj=null;
		JSONObject message = new JSONObject();
		message.put("projectId", getUserSummary(request).getProjectID());	
		// Here the language travels inside the message; importPriority passes it as a separate
		// argument instead.
		message.put("lang", getUserSummary(request).getLang());
		jsonObj = priorityService.queryFunGroup(message);
		writeJsonResponse(response, jsonObj.toString());
		return null;
	}
	public ActionForward addPriority(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonObj=null;
		JSONObject message = new JSONObject();
		message.put("projectId", getUserSummary(request).getProjectID());	
		message.put("roleId", request.getParameter("roleId"));
		message.put("funName", request.getParameter("funName"));
		// roleId, funName and filedString are forwarded as raw strings; the service parses
		// filedString.
		message.put("filedString", request.getParameter("filedString"));
		
		jsonObj = priorityService.addPriority(message);
		
		writeJsonResponse(response, jsonObj.toString());
		return null;
	}
	public ActionForward updatePriority(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonObj=null;
		JSONObject message = new JSONObject();
		message.put("projectId", getUserSummary(request).getProjectID());	
		message.put("roleId", request.getParameter("roleId"));
		message.put("funName", request.getParameter("funName"));
		message.put("filedString", request.getParameter("filedString"));
		// An update sends the same fields as an add, plus the id of the record to change.
		message.put("id", request.getParameter("id"));
		
		jsonObj = priorityService.updatePriority(message);
		
		writeJsonResponse(response, jsonObj.toString());
		return null;
	}
	public ActionForward deleteSelectedFunGroup(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonObj=null;
		JSONObject message = new JSONObject();
		message.put("projectId", getUserSummary(request).getProjectID());	
		// ids is one string naming every group to delete; the service splits it.
		message.put("ids", request.getParameter("ids"));		
		jsonObj = priorityService.deleteFunGroups(message);
		writeJsonResponse(response, jsonObj.toString());
		return null;
	}
	public ActionForward importPriority(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String lang = getUserSummary(request).getLang();
		JSONObject jsonObj = null;
		JSONObject message = new JSONObject();
		message.put("projectId", getUserSummary(request).getProjectID());

		// The import reads no request parameters, only the project id and the user's language.
		jsonObj = priorityService.importPriority(message,lang);
		
		writeJsonResponse(response, jsonObj.toString());
		return null;
	}
}
