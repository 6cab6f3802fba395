/*
 * Returns bug news for the logged-in user as JSON and adds the current online user count to it.
 */
package com.lormeria.cbod.flex.action;

import com.allarel.struts.controller.EncodingActionServlet;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.factory.ServiceRegistry;
import com.lormeria.cbod.flex.service.JsonConverter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Action 控制类
 */
public class NewsTipsAction extends BaseAction{
	
	private JsonConverter newsTipsService = ServiceRegistry.getInstance().getJsonConverter();
	
	public ActionForward getBugNews(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception{
		// The summary is read straight from the "Summary" session attribute; if it is absent,
		// userSummary is null and getProjectID throws NullPointerException.
		UserSummary userSummary = (UserSummary)request.getSession().getAttribute("Summary");
		JSONObject message = new JSONObject();
		message.put("projectId", userSummary.getProjectID());
		message.put("userId", userSummary.getUserID());
		JSONObject returnObj = newsTipsService.getBugNews(message);
		//得到在线人数
		returnObj.put("onLineNum", EncodingActionServlet.list.size());
		writeJsonResponse(response, returnObj.toString());
		return null;
	}

}
