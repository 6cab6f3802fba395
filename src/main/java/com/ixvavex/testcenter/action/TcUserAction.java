/*
 * Handles role-user Ajax requests, reading the current user's project from the Summary session
 * attribute and delegating lookups to TcRoleUserService. loadAllRoleCase builds a tree-node array
 * as a hand-written JavaScript literal and escapes each node name with escapeTreeText.
 * queryRoleInfo and getUserData share a RoleUserBean kept in the session. queryRoleInfo creates or
 * reuses that bean and stores it back, and getUserData returns history data only once such a bean
 * is present.
 */
package com.ixvavex.testcenter.action;

import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.FormBean.RoleUserBean;
import com.ixvavex.testcenter.service.inter.TcRoleUserService;
import com.ixvavex.testcenter.util.TcServiceLocator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 用户角色
 * 
 *
 */
public class TcUserAction extends BaseAction {

	private TcRoleUserService roleService = TcServiceLocator.getInstance().getTcRoleUserService();
	
	public TcUserAction() {
		// applicationName is a field inherited from BaseAction; every instance of this action sets
		// it to rolecontrol.
		applicationName = "rolecontrol";
	}

	public ActionForward add(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return null;
	}

	public ActionForward delete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return null;
	}

	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return null;
	}

	public ActionForward select(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return null;
	}
	
	/***
	 * 载入所有的用例信息
	 * 
	 */
	public ActionForward loadAllCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String caseName = request.getParameter("caseName");
		JSONObject jsonObject = new JSONObject();
		// A session without Summary leaves us null, and the getProjectID call below throws
		// NullPointerException.
		UserSummary us = (UserSummary) request.getSession().getAttribute(
				"Summary");

		jsonObject.put("allcaseList", roleService.listRoleUserEntries(caseName,
				us.getProjectID().toString()));
		response.getWriter().write(jsonObject.toString());
		return null;
	}
	
	public ActionForward loadAllRoleCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		Map map = new HashMap();
		String name = request.getParameter("name");
		String parentId = request.getParameter("id");
		String level = request.getParameter("level");
		UserSummary us = (UserSummary) request.getSession().getAttribute(
				"Summary");
		// An empty name is turned into null so the parentId rules below treat it as absent.
		if ("".equals(name)) {
			name = null;
		}
		map.put("name", name);
		map.put("parentId", parentId);
		map.put("level", level);
		map.put("projectId", us.getProjectID());
		// Null or empty parentId becomes 0, and a null parentId with a name becomes 1, overriding
		// the 0. For example, id absent and name=abc gives 1. Id empty and name=abc keeps 0,
		// because the second test needs null. Id absent and name empty gives 0, since name was
		// nulled above.
		if ("".equals(parentId) || parentId == null) {
			map.put("parentId", 0);
		}
		if (parentId == null && name != null) {
			map.put("parentId", 1);
		}
		List list = roleService.toRoleUserVector(map);
		String s = "";
		if(list != null){
			s = "[";
			for (int i = 0; i < list.size(); i++) {
				Map project = (Map) list.get(i);
				// Nodes with a non-zero level get leaf:true and level-0 nodes do not. The output
				// uses unquoted keys and single-quoted values, so it is a JavaScript literal
				// rather than strict JSON.
				if (Integer.parseInt(project.get("level").toString()) != 0)
					s += "{id : '" + project.get("pkId") + "',text : '"
							+ escapeTreeText(project.get("name")) + "', leaf:true ,tabelName : '"
							+ project.get("tableName") + "'}";
				else
					s += "{id : '" + project.get("pkId") + "',text : '"
							+ escapeTreeText(project.get("name")) + "',tabelName : '"
							+ project.get("tabelName") + "'}";
				// A comma is added only between entries, giving [{...},{...}] with no trailing
				// comma.
				if (i != list.size() - 1) {
					s += ",";
				}
			}
			s += "]";
		}
		// When the service returns null, s was never set to brackets, so the body is empty rather
		// than [].
		response.getWriter().write(s);
		return null;
	}

	/**
	 * 查询角色用户信息
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward queryRoleInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Reusing the session's bean carries its role across calls; a new bean is used when none
		// is stored.
		RoleUserBean roleUserBean = (RoleUserBean) request.getSession()
				.getAttribute("RoleUserBean");
		if (roleUserBean == null) {
			roleUserBean = new RoleUserBean();
		}
		// 获得用户信息
		UserSummary userSummary = this.getUserSummary(request);
		int count = roleService.countRoleUsers(roleUserBean.getRole(),
				userSummary.getProjectID().toString());
		// The count is stored on the bean as a string before the bean is saved, so later readers
		// of the session bean see it.
		roleUserBean.setUserCount(String.valueOf(count));
		storeRoleUserBean(request, roleUserBean);
		JSONObject result = new JSONObject();
		result.put("success", true);
		// updateRoleUser runs after the bean is stored in the session, and its return value is
		// sent as data alongside success true.
		result.put("data", roleService.updateRoleUser(roleUserBean));
		response.getWriter().write(result.toString());
		return null;
	}

	/**
	 * 获取角色用户数据
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 */
	public ActionForward getUserData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HttpSession session = request.getSession();
		String roleString = request.getParameter("type");
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		RoleUserBean roleUserBean = (RoleUserBean) session
				.getAttribute("RoleUserBean");
		JSONObject result = new JSONObject();
		// Without a bean in the session, the reply is {} with no success key. The type parameter
		// is passed to listRoleUserHistory with the bean's role and username.
		if (roleUserBean != null) {
			result.put("success", true);
			result.put("datalist", roleService.listRoleUserHistory(roleUserBean
					.getRole(), roleUserBean.getUsername(), roleString, summary.getProjectID().toString()));
		}
		response.getWriter().write(result.toString());
		return null;
	}

	/**
	 * Turns HTML-special characters into entities and backslash, newline and carriage return into
	 * JavaScript escapes, so a name fits inside the single-quoted values built in loadAllRoleCase.
	 * For example, it's <b> becomes it&#39;s &lt;b&gt;. A null value becomes the text null through
	 * String.valueOf.
	 */
	private static String escapeTreeText(Object value) {
		String text = String.valueOf(value);
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			case '\\': sb.append("\\\\"); break;
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * 将角色用户信息保存到Session
	 * 
	 * @param request
	 * @param roleUserBean
	 */
	private void storeRoleUserBean(HttpServletRequest request,
			RoleUserBean roleUserBean) {
		// 确保一下
		request.getSession().removeAttribute("RoleUserBean");
		// 放入Session
		request.getSession().setAttribute("RoleUserBean", roleUserBean);
	}
}
