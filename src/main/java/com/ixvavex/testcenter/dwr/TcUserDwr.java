/*
 * Remote-call facade that keeps one RoleUserBean in the HTTP session under the attribute
 * "RoleUserBean" and forwards role tree queries, role creation and role removal to the role-user
 * service, scoped by getProjectId(). Each editing method first checks isOwnEnditRight() and
 * returns "right" when that check fails. Role details arrive as semicolon-separated strings, which
 * are split into the session bean; the getters read that same bean back.
 */
package com.ixvavex.testcenter.dwr;

import com.ixvavex.testcenter.FormBean.RoleUserBean;
import com.ixvavex.testcenter.service.inter.TcRoleUserService;
import com.ixvavex.testcenter.util.TcServiceLocator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSession;

public class TcUserDwr extends BaseDwr {
	private TcRoleUserService roleService;

	public TcUserDwr() {
		moduleName = "rolecontrol";
		roleService = TcServiceLocator.getInstance().getRoleUserService();
	}

	/**
	 * The value "*" skips storing a session bean; any other roleInfo must hold at least five ";"
	 * fields. In both cases the full string goes to the service query.
	 */
	public List getTree(String roleInfo) {
		if (!"*".equals(roleInfo))
			setRoleUserBean(roleInfo);
		return roleService.queryRoleUserArray(roleInfo, "", getProjectId());
	}

	public String addRole(String role, String cpuName, String memoryName, String cpuDescription, String memoryDescription) {
		if (!isOwnEnditRight())
			return "right";
		return roleService.saveRoleUser(role, cpuName, memoryName, cpuDescription, memoryDescription, getProjectId());
	}

	public String removeRole(String roleid) {
		if (!isOwnEnditRight())
			return "right";
		return roleService.removeRoleUser(roleid, getProjectId());
	}

	public String removeUser(String role_u) {
		if (!isOwnEnditRight())
			return "right";
		String roleid = role_u.substring(0, role_u.indexOf(";"));
		String username = role_u.substring(role_u.indexOf(";") + 1, role_u.length());
		String re = "";
		return re;
	}

	public String addUser(String username) {
		if (!isOwnEnditRight())
			return "right";
		RoleUserBean user = getUserBean();
		String re = "";
		return re;
	}

	public String updateRole(String role, String cpuName, String memoryName, String cpuDescription, String memoryDescription) {
		if (!isOwnEnditRight())
			return "right";
		RoleUserBean userBean = getUserBean();
		String re = "";
		if (re == "success") {
			userBean.setRole(role);
			userBean.setEnterName(cpuName);
			userBean.setOutName(memoryName);
			userBean.setEnterTable(cpuDescription);
			userBean.setOutTable(memoryDescription);
		}
		return re;
	}

	public String updateUserData(String members[], String userids[], String roleid) {
		if (!isOwnEnditRight())
			return "right";
		RoleUserBean user = getUserBean();
		String re = "";
		return re;
	}

	public String updateUserName(String username) {
		if (!isOwnEnditRight())
			return "right";
		RoleUserBean userBean = getUserBean();
		String re = "";
		return re;
	}

	/**
	 * Splitting "r;a;b;c;d" gives role r, enterName a, enterTable b, outName c and outTable d, so
	 * fewer than five fields throws ArrayIndexOutOfBoundsException. The whole unsplit string
	 * becomes the role id. Writing the bean back to the session is needed because getUserBean may
	 * have returned a fresh bean that is not stored yet.
	 */
	public void setRoleUserBean(String strs) {
		HttpSession session = getRequest().getSession();
		RoleUserBean bean = getUserBean();
		String[] m = strs.split(";");
		bean.setRole(m[0]);
		bean.setEnterName(m[1]);
		bean.setEnterTable(m[2]);
		bean.setOutName(m[3]);
		bean.setOutTable(m[4]);
		bean.setRoleId(strs);
		session.setAttribute("RoleUserBean", bean);
	}

	/**
	 * Replaces whatever bean the session held with the given one.
	 */
	public void setBean(RoleUserBean bean) {
		HttpSession session = getRequest().getSession();
		session.removeAttribute("RoleUserBean");
		session.setAttribute("RoleUserBean", bean);
	}

	/**
	 * Expects "role;username". It clears the table, name and count fields, so details left by
	 * setRoleUserBean do not carry over.
	 */
	public void setCurrentUser(String string) {
		HttpSession session = getRequest().getSession();
		RoleUserBean bean = (RoleUserBean) session.getAttribute("RoleUserBean");
		String[] m = string.split(";");
		if (bean == null)
			bean = new RoleUserBean();
		bean.setRole(m[0]);
		bean.setUsername(m[1]);
		bean.setEnterName("");
		bean.setEnterTable("");
		bean.setOutName("");
		bean.setOutTable("");
		bean.setUserCount("");
		session.setAttribute("RoleUserBean", bean);
	}

	public void setUpdateUser(String string) {
		RoleUserBean bean = getUserBean();
		bean.setUsername(string);
		setBean(bean);
	}

	/**
	 * When the session has no bean, this returns a new one without storing it. Changes to that
	 * bean persist only after a later setAttribute, such as through setBean.
	 */
	public RoleUserBean getUserBean() {
		HttpSession session = getRequest().getSession();
		RoleUserBean bean = (RoleUserBean) session.getAttribute("RoleUserBean");
		if (bean == null)
			bean = new RoleUserBean();
		return bean;
	}

	public String getRoleId() {
		return getUserBean().getRoleId();
	}

	/**
	 * Reloads the session bean from id and then flattens it. userCount and d_username keep
	 * whatever the session held before, because setRoleUserBean does not set them.
	 */
	public Map getRoleInfo(String id) {
		Map map = new HashMap();
		setRoleUserBean(id);
		RoleUserBean bean = getUserBean();
		map.put("role", bean.getRole());
		map.put("enterName", bean.getEnterName());
		map.put("enterTable", bean.getEnterTable());
		map.put("outName", bean.getOutName());
		map.put("outTable", bean.getOutTable());
		map.put("userCount", bean.getUserCount());
		map.put("d_username", bean.getUsername());
		return map;
	}

	public String getRoleUserName() {
		return getUserBean().getUsername();
	}

}
