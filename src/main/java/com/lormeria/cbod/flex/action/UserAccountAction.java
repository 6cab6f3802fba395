/*
 * Struts dispatch actions for user administration. Each handler copies request parameters into a
 * JSON condition, sometimes with the current user's project, free-version flag or language, and
 * calls the UserService held by the instance. The returned JSON is written straight to the
 * response. Nothing is caught here, so service exceptions propagate to Struts, and each handler
 * returns null because the reply is already written.
 */
package com.lormeria.cbod.flex.action;

import com.lormeria.cbod.flex.factory.ServiceRegistry;
import com.lormeria.cbod.flex.service.UserService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UserAccountAction extends BaseAction{
	
	/**
	 * Obtained once from ServiceRegistry when the action is constructed, then reused by every call
	 * on this instance.
	 */
	UserService userService = ServiceRegistry.getInstance()
			.getUserService();

	/**
	 * 分页获取全部用户
	 */
	public ActionForward getAlluser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject result = new JSONObject();
		JSONObject condition = new JSONObject();
		// The paging values and type stay raw strings, null when absent; no parsing or defaults
		// are applied here.
		condition.put("pageIndex", request.getParameter("pageIndex"));
		condition.put("pageCount", request.getParameter("pageCount"));
		condition.put("type", request.getParameter("type"));
		// Same condition as loadAlluser, but it goes to getAllUsers instead of loadUsers.
		result = userService.getAllUsers(condition);
		writeJsonResponse(response, result.toString());
		return null;
	}
	
	/**
	 * 获取用户列表
	 */
	public ActionForward loadAlluser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject result = new JSONObject();
		JSONObject condition = new JSONObject();
		condition.put("pageIndex",request.getParameter("pageIndex"));
		condition.put("pageCount",request.getParameter("pageCount"));
		condition.put("type", request.getParameter("type"));
		result = userService.loadUsers(condition);
		writeJsonResponse(response, result.toString());
		return null;
	}
	
	/**
	 * 新增/修改用户信息
	 */
	public ActionForward editUser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject result = new JSONObject();
		JSONObject condition = new JSONObject();
		// The language goes to saveUser beside the condition, and getUserSummary is called once
		// for each value taken from it.
		String lang = getUserSummary(request).getLang();
		condition.put("projectId", getUserSummary(request).getProjectID());
		condition.put("isFree", getUserSummary(request).isVersionFree());
		// All user fields are passed as sent, including the password, with no checks in this
		// handler.
		condition.put("id", request.getParameter("id"));
		condition.put("userName", request.getParameter("userName"));
		condition.put("realName", request.getParameter("realName"));
		condition.put("email", request.getParameter("email"));
		condition.put("role", request.getParameter("role"));
		condition.put("password", request.getParameter("password"));
		condition.put("enable", request.getParameter("enable"));
		System.out.println(request.getParameter("enable"));
		result = userService.saveUser(condition, lang);
		writeJsonResponse(response, result.toString());
		return null;
	}
	/**
	 * 删除用户
	 */
	public ActionForward removeUser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		String lang = getUserSummary(request).getLang();
		JSONObject result = new JSONObject();
		JSONObject condition = new JSONObject();
		// ids goes to the service as the single raw string the client sent.
		condition.put("ids", request.getParameter("ids"));
		result = userService.removeUsers(condition, lang);
		writeJsonResponse(response, result.toString());
		return null;
	}
	/**
	 * 按分页参数重新加载用户列表
	 */
	public ActionForward updateUser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject result = new JSONObject();
		JSONObject condition = new JSONObject();
		condition.put("pageIndex", request.getParameter("pageIndex"));
		condition.put("pageCount", request.getParameter("pageCount"));
		condition.put("type", request.getParameter("type"));
		// Same condition and loadUsers call as loadAlluser, so this handler only reloads the page
		// of users and saves nothing.
		result = userService.loadUsers(condition);
		writeJsonResponse(response, result.toString());
		return null;
	}
	/**
	 * 重置用户密码
	 */
	public ActionForward resetUserPassword(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject result = new JSONObject();
		JSONObject condition = new JSONObject();
		// Only the user id is sent, with no language and no project, unlike saveUser and
		// removeUsers.
		condition.put("id", request.getParameter("id"));
		result = userService.resetPassword(condition);
		writeJsonResponse(response, result.toString());
		return null;
	}
}
