/*
 * Declares a contract built mostly on positional String arguments rather than JSON, returning a
 * JSONArray, a JSONObject, a plain String, a raw Vector or an int. getTree, addUser, getUserData,
 * updateUserName and countUsers take a userName and a password String.
 */
package com.lormeria.cbod.flex.service;

import com.ixvavex.testcenter.FormBean.RoleUserBean;

import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Roles and their users (RoleUserAction), under the names TcUserAction calls. The last String of
 * the role and user changes is the language.
 */
public interface RoleUserService {

	public abstract JSONArray getTree(String userName, String password, String projectId);

	public abstract JSONArray loadAllCase(String userName, Integer id);

	/**
	 * Takes a plain Object and returns a raw Vector, so neither the argument type nor the element
	 * type is checked at compile time.
	 */
	public abstract Vector loadAllRoleCase(Object object);

	public abstract String addRole(String role, String enterName, String outName, String enterTable, String outTable, String userName,String locale);

	public abstract JSONObject addUser(String userName, String password, String role, String realName, String projectId,String locale);

	public abstract String removeRole(String role,String projectId,String locale);

	public abstract JSONObject removeUser(String username, String role, String projectId,String locale);

	/**
	 * The old role is passed as a RoleUserBean, while the new values come as separate Strings.
	 */
	public abstract String updateRole(String newName, String enterName, String outName, String enterTable, String outTable, RoleUserBean oldRole, String userName, String locale);

	public abstract JSONObject queryRoleInfo(RoleUserBean role);

	/**
	 * startIndex and page are Strings rather than numbers, so callers pass paging values as text.
	 */
	public abstract JSONArray getUserData(String userName, String password, String startIndex, String page);

	public abstract JSONObject updateUserName(String userName, String newName, String password, String role ,String locale);

	public abstract JSONObject updateUserData(JSONObject param);

	public abstract int countUsers(String userName,String password);
}
