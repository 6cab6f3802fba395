/*
 * Serves the JSON endpoints for managing roles, the users under each role and their preset cases
 * within the current project. Most handlers follow one path: they read request parameters and
 * decode text ones with Ixvavex.getUTFString. They take the project ID from the UserSummary stored
 * under the session key "Summary" and call the shared RoleUserService. They then write the result
 * with writeResponse and return null, so Struts performs no forward. A RoleUserBean under the
 * session key "RoleUserBean" holds the currently selected role and user; getTree, queryRoleInfo
 * and the public helper methods read and replace it.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.FormBean.RoleUserBean;
import com.lormeria.cbod.flex.factory.ServiceRegistry;
import com.lormeria.cbod.flex.service.RoleUserService;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * @ClassName: TcUserAction
 * @Description: 用户角色管理Action类
 *
 */
public class TcUserAction extends BaseAction {

	/**
	 * One service instance is taken from the registry singleton when the action is constructed and
	 * is shared by every handler below.
	 */
	private RoleUserService roleService = ServiceRegistry.getInstance().getRoleUserService();

	/**
	 * 获取所有预置用例数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("rawtypes")
	public ActionForward loadAllCase(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// 用例名
		String caseName = request.getParameter("caseName");
		// Only non-empty values are decoded; a missing or empty caseName is passed to the service
		// unchanged.
		if (caseName != null && !"".equals(caseName)) {
			caseName = Ixvavex.getUTFString(caseName);
		}
		JSONObject rightObject = new JSONObject();
		// The "Summary" session attribute must be present; if it is absent, us1 is null and the
		// getProjectID call below throws NullPointerException.
		UserSummary us1 = (UserSummary) request.getSession().getAttribute("Summary");
		// 根据用例名和项目ID获取所有预置用例数据
		rightObject.put("jsonArr", roleService.loadAllCase(caseName, us1.getProjectID()));
		// The response body has the form {"jsonArr": ...}, holding whatever the service returned
		// for this name and project.
		writeResponse(response, rightObject.toString());
		return null;
	}

	/**
	 * 远程查询角色数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadAllRoleCase(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {


		Map paramMap = new HashMap();
		String name = request.getParameter("name");//名称
		if (name != null && !"".equals(name)) {
			name = Ixvavex.getUTFString(name);
		}
		String id = request.getParameter("id");//父节点ID
		String level = request.getParameter("level");//层级标识
		UserSummary us1 = (UserSummary) request.getSession().getAttribute("Summary");
		// An empty name becomes null so the service receives no name filter instead of an empty
		// string; a non-empty name has already been decoded above.
		if("".equals(name)){
			name=null;
		}
		paramMap.put("name", name);
		// The parent id and level are passed through raw, without UTF decoding.
		paramMap.put("parentId", id);
		paramMap.put("level",level);
		paramMap.put("projectId",us1.getProjectID());
		// 根据条件获取树的信息
		List<Map> treeArr = roleService.loadAllRoleCase(paramMap);
		JSONArray jsonArray = new JSONArray();
		 JSONObject dataObject = null;
		// If the service returns null, the loop is skipped and the client receives an empty
		// jsonArr.
		if (treeArr != null) {
			// 封装数据
			for (int i = 0; i < treeArr.size(); i++) {
				Map map = treeArr.get(i);
				dataObject = new JSONObject();
				// Each row's level is parsed as an int: level 0 rows become expandable branch
				// nodes (leaf false), and any other level becomes a leaf. For example, "0" gives
				// leaf false and "2" gives leaf true. A row without "level" throws
				// NullPointerException, and a non-numeric level throws NumberFormatException.
				if (Integer.parseInt(map.get("level").toString())==0) {
					dataObject.put("id",map.get("pkId"));
					dataObject.put("text", map.get("name"));
					dataObject.put("leaf", false);
					// The source key is tableName but the output key is tabelName, so the client
					// must read tabelName.
					dataObject.put("tabelName", map.get("tableName"));
					dataObject.put("parentId", map.get("parentId"));
					dataObject.put("level", map.get("level"));
				} else {
					dataObject.put("id",map.get("pkId"));
					dataObject.put("text", map.get("name"));
					dataObject.put("leaf", true);
					dataObject.put("tabelName", map.get("tableName"));
					dataObject.put("parentId", map.get("parentId"));
					dataObject.put("level", map.get("level"));
				}
				jsonArray.add(dataObject);
			}
		}
		JSONObject rightObject = new JSONObject();
		rightObject.put("jsonArr",jsonArray);
		// 返回数据
		writeResponse(response, rightObject.toString());
		return null;
	}



	/**
	 * 查询当前角色的用户信息
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public void queryRoleInfo(HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Unlike the other handlers, this method has no Struts signature and writes directly to
		// the response writer instead of using writeResponse.
		HttpSession session = request.getSession();
		UserSummary us1 = (UserSummary) request.getSession().getAttribute("Summary");
		RoleUserBean rub = null;
		// 从session中取到用户之前所有选择的角色信息
		rub = (RoleUserBean) session.getAttribute("RoleUserBean");
		// 没有则new新的对象
		if (null == rub) {
			rub = new RoleUserBean();
		}
		// 根据角色名称和项目ID查询用户总数
		String num = "";
		// The count is scoped to the bean's role and the project ID in string form.
		int count = roleService.countUsers(rub.getRole(), us1.getProjectID().toString());
		
		// The int is turned into a String by concatenation, so a count of 3 is stored as "3".
		num=num + count;
		rub.setUserCount(num);

		// The bean with its refreshed user count goes back into the session before the service
		// builds the response data from it.
		storeRoleUserBean(request, rub);
		JSONObject j = new JSONObject();
		j.put("success", true);
		j.put("data", roleService.queryRoleInfo(rub));
		response.getWriter().write(j.toString());

	}

	/**
	 * @Title: getUserData 
	 * @Description: 获取所有用户信息
	 * @param mapping struts的最基础参数，控制转向页面。
	 * @param form
	 * @param request
	 * @param response
	 * @return ActionForward 下一个页面
	 */
	public ActionForward getUserData(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession();
		String type = request.getParameter("type");
		String rolename = request.getParameter("roleName");
		String username = request.getParameter("userName");
		// Both names are decoded only when non-empty; type is passed to the service undecoded.
		if (rolename != null && !"".equals(rolename)) {
			rolename = Ixvavex.getUTFString(rolename);
		}
		if (username != null && !"".equals(username)) {
			username = Ixvavex.getUTFString(username);
		}
		RoleUserBean rub = new RoleUserBean();
		rub.setRole(rolename);
		rub.setUsername(username);
		UserSummary us1 = (UserSummary) request.getSession().getAttribute("Summary");
		JSONArray jsArray = null;
		JSONObject j = new JSONObject();
		// rub was constructed just above, so this branch always runs and success is always true.
		if (rub != null) {
			j.put("success", true);
			jsArray = roleService.getUserData(rub.getRole(), rub.getUsername(), type,us1.getProjectID().toString());
			j.put("jsonArr", jsArray);
		}
		writeResponse(response, j.toString());
		return null;
	}

	/**
	 * @Title: storeRoleUserBean 
	 * @Description: 从已有的RoleUserBean设置值 
	 * @param request 请求
	 * @param rub RoleUserBean
	 */
	private void storeRoleUserBean(HttpServletRequest request, RoleUserBean rub) {
		// 删除session中的RoleUserBean对象
		request.getSession().removeAttribute("RoleUserBean");
		// 重新设置新的值
		request.getSession().setAttribute("RoleUserBean", rub);

	}

	/**
	 * 获取一个树的节点信息
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward getTree(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		UserSummary us1 = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject rightObject = new JSONObject();
		JSONArray jsonArray = null;
		String id = request.getParameter("id");
		if (id != null && !"".equals(id)) {
			id = Ixvavex.getUTFString(id);
		}

		// An id of "*" leaves the session bean untouched. Any other id is parsed by
		// setRoleUserBean, which needs at least five semicolon-separated parts. A null id also
		// reaches that parse and throws NullPointerException at split.
		if (!"*".equals(id)) {
			setRoleUserBean(id, request);
		}
		// 根据id查询信息
		jsonArray = roleService.getTree(id, "", us1.getProjectID().toString());
		// A null result leaves rightObject empty, so the client receives {}.
		if (jsonArray != null) {
			rightObject.put("jsonArr", jsonArray);
		}
		// 返回信息到client
		writeResponse(response, rightObject.toString());
		return null;

	}

	/**
	 * 添加一个角色
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward addRole(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// getUserSummary comes from the base class; its language value is passed to the service
		// alongside the role data.
		String language = this.getUserSummary(request).getLang();
		// The name fields are decoded unconditionally, while the inTabel and outTabel parameters
		// are passed raw.
		String role = Ixvavex.getUTFString(request.getParameter("name"));
		String enterName = Ixvavex.getUTFString(request.getParameter("inName"));
		String outName = Ixvavex.getUTFString(request.getParameter("outName"));
		String enterTable = request.getParameter("inTabel");
		String outTable = request.getParameter("outTabel");
		UserSummary us1 = (UserSummary) request.getSession().getAttribute("Summary");
		// 调用插入方法
		String result = roleService.addRole(role, enterName, outName, enterTable, outTable,us1.getProjectID().toString(),language);
		JSONObject rightObject = new JSONObject();
		rightObject.put("info", result);
		writeResponse(response, rightObject.toString());
		return null;
	}

	/**
	 * 
	 * @Title: removeRole 
	 * @Description: 删除角色
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException ActionForward 下一个页面
	 */
	public ActionForward removeRole(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		String role = request.getParameter("roleName");
		String language = this.getUserSummary(request).getLang();
		// role is decoded unconditionally before being passed with the project ID and language.
		role = Ixvavex.getUTFString(role);
		UserSummary us1 = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject j = new JSONObject();
		j.put("info", roleService.removeRole(role, us1.getProjectID().toString(),language));
		writeResponse(response, j.toString());
		return null;
	}

	/**
	 * 删除用户
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward removeUser(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		String language = this.getUserSummary(request).getLang();
		UserSummary us1 = (UserSummary) request.getSession().getAttribute("Summary");
		String uname = Ixvavex.getUTFString(request.getParameter("userName"));
		String roleName = Ixvavex.getUTFString(request.getParameter("roleName"));
		// The service result's toString output is the whole response body, with no extra wrapping
		// object.
		writeResponse(response, roleService.removeUser(roleName, uname,
				us1.getProjectID().toString(),language).toString());
		return null;
	}

	/**
	 * 添加用户
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward addUser(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		String language = this.getUserSummary(request).getLang();// 语言
		UserSummary us1 = (UserSummary) request.getSession().getAttribute("Summary");
		String uname;
		uname = Ixvavex.getUTFString(request.getParameter("name"));
		String roleName = Ixvavex.getUTFString(request.getParameter("roleName"));
		// Unlike addRole's table parameters, both case path parameters are decoded here.
		String enterCasePath = Ixvavex.getUTFString(request.getParameter("inCaseTabel"));
		String outCasePath = Ixvavex.getUTFString(request.getParameter("outCaseTabel"));
		writeResponse(response, roleService.addUser(roleName, uname,
				enterCasePath, outCasePath, us1.getProjectID().toString(),language).toString());
		return null;
	}

	/**
	 * 编辑角色
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward updateRole(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		String language = this.getUserSummary(request).getLang();
		UserSummary us1 = (UserSummary) request.getSession().getAttribute("Summary");
		// 原角色ID
		String roleId = request.getParameter("id");
		// 原角色名
		String rolename = Ixvavex.getUTFString(request.getParameter("oldName"));
		// 编辑后角色名
		String name = Ixvavex.getUTFString(request.getParameter("newName"));
		// 编辑后初始用例名
		String enterName = Ixvavex.getUTFString(request.getParameter("newInName"));
		// 编辑后预置用例名
		String outName = Ixvavex.getUTFString(request.getParameter("newOutName"));
		// 编辑后初始用例路径
		String newInTabel = request.getParameter("newInTabel");
		// 编辑后预置用例路径
		String newOutTabel = request.getParameter("newOutTabel");
		String userCount = request.getParameter("userNum");
		// The bean carries the original role id, the old name and the userNum parameter to the
		// service; the edited values are passed as separate arguments.
		RoleUserBean rub = new RoleUserBean();
		rub.setRoleId(roleId);
		rub.setRole(rolename);
		rub.setUserCount(userCount);
		String rs = roleService.updateRole(name, enterName, outName,
				newInTabel, newOutTabel, rub, us1.getProjectID().toString(),language);
		// On a "success" result, the local bean takes on the edited values; it is not written back
		// to the session in this method.
		if (rs == "success") {
			rub.setRole(name);
			rub.setEnterName(enterName);
			rub.setOutName(outName);
			rub.setEnterTable(newInTabel);
			rub.setOutTable(newOutTabel);
		}
		JSONObject j = new JSONObject();
		j.put("info", rs);
		writeResponse(response, j.toString());
		return null;

	}

	/**
	 * 编辑用户信息
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward updateUserData(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		// 编辑后的用户名
		String username = Ixvavex.getUTFString(request.getParameter("userName"));
		// 编辑前的用户名
		String oldusername = Ixvavex.getUTFString(request.getParameter("oldUserName"));
		// 新增预置用例名
		String enterCasePath = Ixvavex.getUTFString(request.getParameter("inArr"));
		// 删除预置用例名
		String outCasePath = Ixvavex.getUTFString(request.getParameter("outArr"));
		// 角色名
		String roleName = Ixvavex.getUTFString(request.getParameter("role"));

		// All request values are packed into one JSON object as the service's single argument; the
		// inArr and outArr values travel under the keys "input" and "output".
		JSONObject j = new JSONObject();
		j.put("username", username);
		j.put("oldusername", oldusername);
		j.put("input", enterCasePath);
		j.put("output", outCasePath);
		j.put("role", roleName);
		// The project ID comes from the base class getUserSummary rather than from the "Summary"
		// attribute lookup that the other handlers use.
		j.put("projectId", getUserSummary(request).getProjectID());

		writeResponse(response, roleService.updateUserData(j).toString());

		return null;
	}

	/**
	 * 编辑用户名
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward updateUserName(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		String language = this.getUserSummary(request).getLang();
		UserSummary us1 = (UserSummary) request.getSession().getAttribute("Summary");
		String newname = Ixvavex.getUTFString(request.getParameter("newname"));
		String rolename = Ixvavex.getUTFString(request.getParameter("roleName"));
		String oldName = Ixvavex.getUTFString(request.getParameter("oldName"));
		// The service result is serialized with toString and written as the response body.
		writeResponse(response, roleService.updateUserName(rolename, oldName, newname, us1.getProjectID().toString(),language).toString());
		return null;
	}

	/**
	 * 编辑RoleUserBean 这个RoleUserBean保存了用户之前选择的信息，用户角色信息
	 * 
	 * @param id
	 * @param request
	 */
	public void setRoleUserBean(String id, HttpServletRequest request) {
		HttpSession session = request.getSession();
		RoleUserBean rub = getUserBean(request);
		// The id is expected as role;enterName;enterTable;outName;outTable. For example,
		// "R1;In;T1;Out;T2" sets role R1, enterName In, enterTable T1, outName Out and outTable
		// T2. Fewer than five parts throws ArrayIndexOutOfBoundsException. String.split drops
		// trailing empty parts, so "R1;In;T1;Out;" yields only four parts and also throws.
		String[] str = id.split(";");
		rub.setRole(str[0]);
		rub.setEnterName(str[1]);
		rub.setEnterTable(str[2]);
		rub.setOutName(str[3]);
		rub.setOutTable(str[4]);
		// The whole unsplit string is kept as the role id, so getRoleId returns the same five-part
		// string.
		rub.setRoleId(id);
		// Storing the bean is required when getUserBean created a new one, since that bean is not
		// yet in the session.
		session.setAttribute("RoleUserBean", rub);
	}

	/**
	 * The given bean replaces any bean already in the session under the same key.
	 */
	public void setBean(RoleUserBean rub, HttpServletRequest request) {
		HttpSession session = request.getSession();
		session.removeAttribute("RoleUserBean");
		session.setAttribute("RoleUserBean", rub);
	}

	/**
	 * userInfo must hold at least role;username, otherwise user[1] throws. The case fields and
	 * user count are reset to empty strings so no details from a previous role remain.
	 */
	public void setCurrentUser(String userInfo, HttpServletRequest request) {
		HttpSession session = request.getSession();
		RoleUserBean rub = (RoleUserBean) session.getAttribute("RoleUserBean");
		String[] user = null;
		user = userInfo.split(";");
		if (rub == null) {
			rub = new RoleUserBean();
		}
		rub.setRole(user[0]);
		rub.setUsername(user[1]);
		rub.setEnterName("");
		rub.setEnterTable("");
		rub.setOutName("");
		rub.setOutTable("");
		rub.setUserCount("");
		session.setAttribute("RoleUserBean", rub);
	}

	public void setUpdateUser(String updateUser, HttpServletRequest request) {
		// Only the username changes; the other fields of the current selection are kept when the
		// bean is stored back.
		RoleUserBean rub = getUserBean(request);
		rub.setUsername(updateUser);
		setBean(rub, request);
	}

	/**
	 * A newly created bean is only returned, not stored; callers that want it kept must put it
	 * into the session.
	 */
	public RoleUserBean getUserBean(HttpServletRequest request) {
		RoleUserBean rub = (RoleUserBean) request.getSession().getAttribute("RoleUserBean");
		if (rub == null) {
			rub = new RoleUserBean();
		}
		return rub;
	}

	public String getRoleId(HttpServletRequest request) {
		RoleUserBean rub = getUserBean(request);
		return rub.getRoleId();
	}

	/**
	 * This parses roleId into the session bean first and then reads the bean back. The map
	 * therefore combines the parsed role and case fields with the userCount and username already
	 * held in the session bean.
	 */
	public Map getRoleInfo(String roleId, HttpServletRequest request) {
		Map map = new HashMap();
		setRoleUserBean(roleId, request);
		RoleUserBean rub = getUserBean(request);
		map.put("role", rub.getRole());
		map.put("enterName", rub.getEnterName());
		map.put("enterTable", rub.getEnterTable());
		map.put("outName", rub.getOutName());
		map.put("outTable", rub.getOutTable());
		map.put("userCount", rub.getUserCount());
		map.put("d_username", rub.getUsername());
		return map;

	}

	public String getRoleUserName(HttpServletRequest request, HttpServletResponse response) {
		// Returns the username of the bean currently in the session, or that of a fresh unsaved
		// bean if none exists.
		RoleUserBean rub = getUserBean(request);
		return rub.getUsername();
	}
}
