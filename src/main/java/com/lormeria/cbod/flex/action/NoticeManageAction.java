/*
 * Struts actions that manage notices: list, add, edit and delete, plus listing and deleting
 * attached files. Each method copies request parameters and the session's project id into a
 * JSONObject. For notices it passes that to the PaymentService from ServiceRegistry; for files it
 * passes it to a new FileAction. It then writes the returned JSON to the response and returns
 * null, so no forward follows. Free-text fields go through Ixvavex.getUTFString, and the other
 * parameters are passed as the raw request strings.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.factory.ServiceRegistry;
import com.lormeria.cbod.flex.service.PaymentService;
import com.lormeria.cbod.flex.requirement.FileAction;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/** 
 * 公告管理
 */
public class NoticeManageAction extends BaseAction{

	/**
	 * The notice service is fetched from the ServiceRegistry singleton once per action instance.
	 */
	PaymentService noticeManageService = ServiceRegistry.getInstance().getPaymentService();

	public ActionForward queryAll(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonObj=null;
		JSONObject message = new JSONObject();
		// Paging values and the isEnable filter are forwarded as strings, so the service decides
		// how to read them.
		message.put("pageIndex", request.getParameter("pageIndex"));
		message.put("pageCount", request.getParameter("pageCount"));
		message.put("isEnable", request.getParameter("isEnable"));
		message.put("projectId", getUserSummary(request).getProjectID());
		jsonObj = noticeManageService.queryAll(message);
		writeJsonResponse(response, jsonObj.toString());
		return null;
	}
	
	public ActionForward deleteNotice(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		JSONObject jsonObj=null;
		JSONObject message = new JSONObject();
		// pids arrives as one string; the service splits it into notice ids.
		message.put("pids", request.getParameter("pids"));
		message.put("projectId", getUserSummary(request).getProjectID());
		
		jsonObj = noticeManageService.deleteNotice(message);
		writeJsonResponse(response, jsonObj.toString());
		return null;
	}

	public ActionForward noticeAdd(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonObj=null;
		JSONObject message = new JSONObject();
		// projectId and userName come from the session summary, not from request parameters.
		message.put("projectId", getUserSummary(request).getProjectID());
		message.put("userName", getUserSummary(request).getUserName());
		message.put("title", Ixvavex.getUTFString(request.getParameter("title")));
		message.put("content", Ixvavex.getUTFString(request.getParameter("content")));
		message.put("significance", request.getParameter("significance"));
		message.put("status", request.getParameter("status"));
		
		jsonObj = noticeManageService.addNotice(message);
		writeJsonResponse(response, jsonObj.toString());
		return null;
	}

	public ActionForward editNotice(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonObj=null;
		JSONObject message = new JSONObject();
		message.put("projectId", getUserSummary(request).getProjectID());
		// pid names the notice to change, and modifiedDate is forwarded exactly as the client sent
		// it.
		message.put("pid", request.getParameter("pid"));
		message.put("userName", getUserSummary(request).getUserName());
		message.put("content", Ixvavex.getUTFString(request.getParameter("content")));
		message.put("title", Ixvavex.getUTFString(request.getParameter("title")));
		message.put("modifiedDate", request.getParameter("modifiedDate"));
		message.put("significance", request.getParameter("significance"));
		message.put("status", request.getParameter("status"));
		
		jsonObj = noticeManageService.editNotice(message);
		writeJsonResponse(response, jsonObj.toString());
		return null;
	
	}

	public ActionForward loadFiles(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// jsnObj starts empty, so when listing fails the exception is printed and "{}" is written
		// instead of an error.
		JSONObject jsnObj = new JSONObject();
		// The request names modelType and modelId become moduleType and moduleId in the message.
		String moduleType = request.getParameter("modelType");
		String moduleId = request.getParameter("modelId");
		try {
			JSONObject msg = new JSONObject();
			msg.put("projectId", getUserSummary(request).getProjectID());
			msg.put("moduleId", moduleId);
			msg.put("moduleType", moduleType);
			jsnObj =  new FileAction().listFiles(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		writeJsonResponse(response, jsnObj.toString());
		return null;
	}

	public ActionForward deleteFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsnObj = new JSONObject();
		try {
			// FileAction receives the web app's real root path as "path", together with the
			// decoded detail parameter.
			String rootPath = request.getRealPath("/");
			JSONObject msg = new JSONObject();
			msg.put("projectId", getUserSummary(request).getProjectID());
			msg.put("path", rootPath);
			msg.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
			// The deletion is done by FileAction.updateFileList; on failure the empty object is
			// written, as in loadFiles.
			jsnObj = new FileAction().updateFileList(msg);
		} catch (Exception e) {
			e.printStackTrace();
		}
		writeJsonResponse(response, jsnObj.toString());
		return null;
	}
}
