/*
 * Struts action with three JSON endpoints that check, take and release a lock on a module for the
 * signed-in user. Each one reads the moduleId request parameter, adds the session user's project
 * id and name and the fixed module value 2, hands that JSON to the lock service and writes the
 * service's reply straight to the response.
 */
package com.lormeria.cbod.flex.lock.action;

import com.ralrivo.tc.dao.TestCenterConstants;
import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.lormeria.cbod.flex.lock.service.LockService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LockAction extends BaseAction implements TestCenterConstants {
	/**
	 * Looked up once per action instance from the module locator, so every request handled by this
	 * instance goes through the same service.
	 */
	private LockService lockService = ModuleLocator.getInstance().getLockService();
	
	public LockAction() {
		super();
	}
	
	/**
	 * Returns null because the reply is already written to the response, so Struts does no
	 * forward.
	 */
	public ActionForward isLock(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		Integer moduleId = null;
		String moduleIds = request.getParameter("moduleId");
		UserSummary user = this.getUserSummary(request);
		JSONObject obj = new JSONObject();
		// Stored as the raw parameter string; the DAO later reads it with getInt, so it has to
		// hold a number.
		obj.put("moduleId", moduleIds);
		obj.put("projectId", user.getProjectID());
		obj.put("userName", user.getUserName());
		// Together with projectId and moduleId this value keys the lock row, so these endpoints
		// only ever see rows with module 2.
		obj.put("module", 2);
		this.writeJsonResponse(response, lockService.isLock(obj).toString());
		return null;
	}
	
	public ActionForward lock(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		Integer moduleId = null;
		String moduleIds = request.getParameter("moduleId");
		UserSummary user = this.getUserSummary(request);
		JSONObject obj = new JSONObject();
		obj.put("moduleId", moduleIds);
		obj.put("projectId", user.getProjectID());
		obj.put("userName", user.getUserName());
		obj.put("module", 2);
		this.writeJsonResponse(response, lockService.lock(obj).toString());
		return null;
	}
	
	public ActionForward unLock(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		Integer moduleId = null;
		String moduleIds = request.getParameter("moduleId");
		UserSummary user = this.getUserSummary(request);
		JSONObject obj = new JSONObject();
		obj.put("moduleId", moduleIds);
		obj.put("projectId", user.getProjectID());
		obj.put("userName", user.getUserName());
		obj.put("module", 2);
		this.writeJsonResponse(response, lockService.unLock(obj).toString());
		return null;
	}
	
}
