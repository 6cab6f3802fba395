/*
 * Returns report information for one run as JSON. The session's project id and the runId request
 * parameter go into a message, McmReportService builds the result in the user's language, and the
 * JSON text is written straight to the response.
 */
package com.lormeria.cbod.flex.action;

import com.lormeria.cbod.flex.factory.McServices;
import com.lormeria.cbod.flex.service.McmReportService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class McmReportAction extends BaseAction {
	
	/**
	 * The service comes from McServices' getResponseHandler when the action object is created.
	 */
	McmReportService mcmReportService = McServices.getInstance().getResponseHandler();
	
	public ActionForward getReportInfo(ActionMapping mapping, ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		String lang = getUserSummary(request).getLang();
		
		JSONObject jsonObj=null;
		JSONObject message = new JSONObject();
		message.put("projectId", getUserSummary(request).getProjectID());
		message.put("runId", request.getParameter("runId"));
		
		jsonObj = mcmReportService.getReportInfo(message,lang);
		
		writeJsonResponse(response,jsonObj.toString());
		// The response is already written, so null means no Struts forward.
		return null;
	}
}
