/*
 * Struts dispatch handlers that turn project-management requests into JSON replies. Each handler
 * copies request parameters, and sometimes values from the session's user summary, into a
 * JSONObject or a ProjectTable. It passes that to ProjectService2 or ChartService and writes the
 * returned JSON with writeResponse. Every handler returns null, so Struts performs no forward and
 * the written body is the whole response. loadProject, loadProjectProcess and
 * addOtherProjectWorkflow take the project id from the user summary; the other handlers take it
 * from the request. addOtherProjectWorkflow is the only handler that calls a setter on the user
 * summary.
 */
package com.lormeria.cbod.flex.action;

import com.allarel.struts.controller.MenuBuilder;
import com.hibernate.mapping.ProjectTable;
import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.factory.ServiceRegistry;
import com.lormeria.cbod.flex.service.ChartService;
import com.lormeria.cbod.flex.service.ProjectService2;
import com.lormeria.cbod.priority.Role;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProjectAction extends BaseAction {
	/**
	 * Both services are fetched from the ServiceRegistry singleton once, when the action is
	 * constructed, and reused by every handler call on this instance.
	 */
	private ProjectService2 projectService = ServiceRegistry.getInstance().getProjectService2();
	/**
	 * Despite its type, this service is used here only for lock-manage data, in queryAllCategory
	 * and upLockManage.
	 */
	private ChartService lockManageService = ServiceRegistry.getInstance().getChartService();

	/**
	 * Lists projects for the project id held in the session, not one from the request. pageIndex
	 * and pageCount are forwarded as raw strings for the service to page with. The caller's access
	 * level is put as isAdmin after the service returns, so it replaces any isAdmin key the
	 * service set.
	 */
	public ActionForward loadProject(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject obj = new JSONObject();
		obj.put("projectId", getUserSummary(request).getProjectID());
		obj.put("pageIndex", request.getParameter("pageIndex"));
		obj.put("pageCount", request.getParameter("pageCount"));
		json = this.projectService.loadProject(obj);
		json.put("isAdmin", getUserSummary(request).getAccessLevel());
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * Sends an empty criteria object, so the listing depends on no request parameter or session
	 * value.
	 */
	public ActionForward loadAllProject(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject obj = new JSONObject();
		writeResponse(response, this.projectService.loadAllProject(obj).toString());
		return null;
	}

	public ActionForward deleteProject(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject obj = new JSONObject();
		// The request's ids string is forwarded unchanged, but under the key pids rather than ids.
		obj.put("pids", request.getParameter("ids"));
		json = this.projectService.deleteProject(obj);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * Older create path: name, status, enable and description come raw from the request, while the
	 * free-version flag, language and user id come from the session summary.
	 */
	public ActionForward addProject(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject obj = new JSONObject();
		obj.put("projectName", request.getParameter("projectName"));
		obj.put("isFree", getUserSummary(request).isVersionFree());
		obj.put("status", request.getParameter("status"));
		obj.put("enable", request.getParameter("enable"));
		obj.put("description", request.getParameter("description"));
		obj.put("lang", getUserSummary(request).getLang());
		obj.put("userId", getUserSummary(request).getUserID());
		json = this.projectService.addProject(obj);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * Builds a full ProjectTable from request fields and creates it along with the attribute
	 * string, passing the web root path, free-version flag and language to addProjectNew. status,
	 * enable, proType, parentSystem, testType and scope are parsed strictly, so a missing or
	 * non-numeric value (or, for the two shorts, one above 32767) throws NumberFormatException
	 * before the service is called.
	 */
	public ActionForward addProjectNew(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String path = getServlet().getServletContext().getRealPath("/") + "/";// Jetty gives no separator at the end; ProjectDao appends the file name
		boolean isFree = getUserSummary(request).isVersionFree();
		String lang = getUserSummary(request).getLang();
		ProjectTable proTable = new ProjectTable();
		// Only the free-text fields (name, proCode, proInfo, reqCode, remark and attribute) go
		// through Ixvavex.getUTFString; the other string fields are stored as received.
		proTable.setName(Ixvavex.getUTFString(request.getParameter("name")));
		proTable.setStatus(Short.parseShort(request.getParameter("status")));
		proTable.setEnabled(Short.parseShort(request.getParameter("enable")));
		proTable.setPro_code(Ixvavex.getUTFString(request.getParameter("proCode")));
		proTable.setPro_info(Ixvavex.getUTFString(request.getParameter("proInfo")));
		proTable.setPro_type(Integer.parseInt(request.getParameter("proType")));
		proTable.setPro_parent_system(Integer.parseInt(request.getParameter("parentSystem")));
		proTable.setPro_pm(request.getParameter("pm"));
		proTable.setPro_pm_phone(request.getParameter("pmPhome"));
		proTable.setPro_test_type(Integer.parseInt(request.getParameter("testType")));
		proTable.setPro_planBeginTime(request.getParameter("planBeginTime"));
		proTable.setPro_planEndTime(request.getParameter("planEndTime"));
		proTable.setPro_testResouce(request.getParameter("resouce"));
		proTable.setPro_testManager(request.getParameter("testManager"));
		proTable.setPro_tm_phone(request.getParameter("tmPnone"));
		proTable.setPro_beginTime(request.getParameter("beginTime"));
		proTable.setPro_endTime(request.getParameter("endTime"));
		proTable.setPro_scope(Integer.parseInt(request.getParameter("scope")));
		// number alone is optional: a null, empty or malformed value such as abc leaves it at 0,
		// while 12 gives 12.
		int number = 0;
		try {
			number = Integer.parseInt(request.getParameter("number"));
		} catch (Exception localException) {
		}
		proTable.setPro_person_number(number);
		proTable.setPro_req_code(Ixvavex.getUTFString(request.getParameter("reqCode")));
		proTable.setDescription(Ixvavex.getUTFString(request.getParameter("remark")));

		// The attribute parameter is wrapped in its own JSONObject under the key attribute rather
		// than set on the ProjectTable.
		JSONObject json = new JSONObject();
		json.put("attribute", Ixvavex.getUTFString(request.getParameter("attribute")));

		writeResponse(response, this.projectService.addProjectNew(proTable, isFree, json, path, lang).toString());
		return null;
	}

	public ActionForward getAllUser(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		writeResponse(response, this.projectService.getAllUser().toString());
		return null;
	}

	/**
	 * Older update path that forwards projectId and the row id as separate raw strings, with no
	 * parsing in this layer.
	 */
	public ActionForward updateProject(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject obj = new JSONObject();
		obj.put("projectId", request.getParameter("projectId"));
		obj.put("id", request.getParameter("id"));
		obj.put("projectName", request.getParameter("projectName"));
		obj.put("status", request.getParameter("status"));
		obj.put("enable", request.getParameter("enable"));
		obj.put("description", request.getParameter("description"));
		json = this.projectService.updateProject(obj);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * Mirrors addProjectNew, but also requires the row id and a separate projectId, both parsed
	 * strictly. It passes no path, free-version flag or language to the service.
	 */
	public ActionForward updateProjectNew(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ProjectTable proTable = new ProjectTable();
		Integer projectId = Integer.valueOf(Integer.parseInt(request.getParameter("projectId")));
		proTable.setId(Integer.parseInt(request.getParameter("id")));
		proTable.setName(Ixvavex.getUTFString(request.getParameter("name")));
		proTable.setStatus(Short.parseShort(request.getParameter("status")));
		proTable.setEnabled(Short.parseShort(request.getParameter("enable")));
		proTable.setPro_code(Ixvavex.getUTFString(request.getParameter("proCode")));
		proTable.setPro_info(Ixvavex.getUTFString(request.getParameter("proInfo")));
		proTable.setPro_type(Integer.parseInt(request.getParameter("proType")));
		proTable.setPro_parent_system(Integer.parseInt(request.getParameter("parentSystem")));
		proTable.setPro_pm(request.getParameter("pm"));
		// Unlike addProjectNew, the two phone fields are also passed through Ixvavex.getUTFString
		// here.
		proTable.setPro_pm_phone(Ixvavex.getUTFString(request.getParameter("pmPhome")));
		proTable.setPro_test_type(Integer.parseInt(request.getParameter("testType")));
		proTable.setPro_planBeginTime(request.getParameter("planBeginTime"));
		proTable.setPro_planEndTime(request.getParameter("planEndTime"));
		proTable.setPro_testResouce(request.getParameter("resouce"));
		proTable.setPro_testManager(request.getParameter("testManager"));
		proTable.setPro_tm_phone(Ixvavex.getUTFString(request.getParameter("tmPnone")));
		proTable.setPro_beginTime(request.getParameter("beginTime"));
		proTable.setPro_endTime(request.getParameter("endTime"));
		proTable.setPro_scope(Integer.parseInt(request.getParameter("scope")));
		// Same fallback as addProjectNew: an unparsable or absent number is stored as 0.
		int number = 0;
		try {
			number = Integer.parseInt(request.getParameter("number"));
		} catch (Exception localException) {
		}
		proTable.setPro_person_number(number);
		proTable.setPro_req_code(Ixvavex.getUTFString(request.getParameter("reqCode")));
		proTable.setDescription(Ixvavex.getUTFString(request.getParameter("remark")));

		JSONObject json = new JSONObject();
		json.put("attribute", Ixvavex.getUTFString(request.getParameter("attribute")));

		writeResponse(response, this.projectService.updateProjectNew(proTable, projectId, json).toString());
		return null;

	}

	/**
	 * Only the project id goes into obj; the session language is given to the service as a
	 * separate argument.
	 */
	public ActionForward queryUserOfProject(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String lang = getUserSummary(request).getLang();
		JSONObject json = new JSONObject();
		JSONObject obj = new JSONObject();
		obj.put("projectId", request.getParameter("projectId"));
		json = this.projectService.queryUserOfProject(obj, lang);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * projectId, userIds, role and fun_groups pass through as raw strings; this layer does no
	 * splitting or validation of the userIds list.
	 */
	public ActionForward addUsers(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject obj = new JSONObject();
		obj.put("projectId", request.getParameter("projectId"));
		obj.put("userIds", request.getParameter("userIds"));
		obj.put("role", request.getParameter("role"));
		obj.put("fun_groups", request.getParameter("fun_groups"));
		json = this.projectService.addUsers(obj);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward deleteUsers(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject obj = new JSONObject();
		obj.put("projectId", request.getParameter("projectId"));
		obj.put("userIds", request.getParameter("userIds"));
		json = this.projectService.deleteUsers(obj);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * The handler name differs from the service call: it forwards the raw value string to
	 * setBookMail for the listed users of the project.
	 */
	public ActionForward isBookMail(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject obj = new JSONObject();
		obj.put("projectId", request.getParameter("projectId"));
		obj.put("userIds", request.getParameter("userIds"));
		obj.put("value", request.getParameter("value"));
		json = this.projectService.setBookMail(obj);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * Combines two services. Categories come from ProjectService2, then the lockManageArr array
	 * from ChartService is copied onto that same result. The same obj is passed to both calls, and
	 * the language is used only by the lock-manage query. getJSONArray throws JSONException if the
	 * lock-manage result lacks that key or holds a non-array there.
	 */
	public ActionForward queryAllCategory(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String lang = getUserSummary(request).getLang();
		JSONObject json = new JSONObject();
		JSONObject obj = new JSONObject();
		obj.put("projectId", request.getParameter("projectId"));
		json = this.projectService.queryAllCategory(obj);
		JSONObject lockManage = this.lockManageService.queryLockManage(obj, lang);
		json.put("lockManageArr", lockManage.getJSONArray("lockManageArr"));
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward addCategory(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject obj = new JSONObject();
		obj.put("projectId", request.getParameter("projectId"));
		obj.put("name", request.getParameter("name"));
		json = this.projectService.addCategory(obj);
		writeResponse(response, json.toString());
		return null;
	}

	public ActionForward deleteCategory(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject obj = new JSONObject();
		obj.put("projectId", request.getParameter("projectId"));
		obj.put("ids", request.getParameter("ids"));
		json = this.projectService.deleteCategory(obj);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * Expects lockMangeObj to hold a JSON object string; JSONObject.fromObject throws on malformed
	 * text. projectId is put after parsing, so the request parameter replaces any projectId inside
	 * the posted object.
	 */
	public ActionForward upLockManage(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String lockMange = Ixvavex.getUTFString(request.getParameter("lockMangeObj"));
		JSONObject oldObj = JSONObject.fromObject(lockMange);
		oldObj.put("projectId", request.getParameter("projectId"));
		JSONObject json = this.lockManageService.updateLockManage(oldObj);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * Looks up by workflow id alone; no project id is read from the request or the session.
	 */
	public ActionForward getWorkflowProject(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject obj = new JSONObject();
		obj.put("workflowId", request.getParameter("workflowId"));
		json = this.projectService.getWorkflowProject(obj);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * Forwards the workflow id and the raw ids string, leaving any splitting of ids to the
	 * service.
	 */
	public ActionForward addWorkflowToProject(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		JSONObject obj = new JSONObject();
		obj.put("workflowId", request.getParameter("workflowId"));
		obj.put("ids", request.getParameter("ids"));
		json = this.projectService.addWorkflowToProject(obj);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * Builds the menu only from the session's role and language via MenuBuilder; no request
	 * parameters are read.
	 */
	public ActionForward doQueryMenu(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		Role role = getUserSummary(request).getUserRole();
		String lang = getUserSummary(request).getLang();
		json.put("menuList", MenuBuilder.getInstance().buildMenuItems(role, lang));
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * Uses the session's project id rather than a request parameter.
	 */
	public ActionForward loadProjectProcess(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = null;
		JSONObject obj = new JSONObject();
		obj.put("projectId", getUserSummary(request).getProjectID());
		json = this.projectService.loadProjectProcess(obj);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * projectId is parsed strictly, so a missing or non-numeric parameter throws
	 * NumberFormatException before the service is called.
	 */
	public ActionForward searchProjectAtts(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = null;
		String lang = getUserSummary(request).getLang();
		Integer projectId = Integer.valueOf(Integer.parseInt(request.getParameter("projectId")));
		json = this.projectService.searchProjectAtts(projectId, lang);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * Same strict projectId parsing as searchProjectAtts, with the session language passed
	 * alongside.
	 */
	public ActionForward loadCurrentProjectInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String lang = getUserSummary(request).getLang();
		Integer projectId = Integer.valueOf(Integer.parseInt(request.getParameter("projectId")));
		JSONObject json = this.projectService.loadCurrentProjectInfo(projectId, lang);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * Attaches a workflow to the session's current project. The session's workflowId is updated
	 * only when the service result has flag set to true, so an unsuccessful attach leaves the
	 * session unchanged. getBoolean throws JSONException if flag is missing.
	 */
	public ActionForward addOtherProjectWorkflow(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String lang = getUserSummary(request).getLang();
		JSONObject obj = new JSONObject();
		obj.put("projectId", getUserSummary(request).getProjectID());
		obj.put("workflowId", request.getParameter("workflowId"));
		JSONObject json = this.projectService.addOtherProjectWorkflow(obj);
		if (json.getBoolean("flag")) {
			// workflowId is read back from obj, where it was stored as the request string, and
			// getInt converts it, so "7" becomes 7.
			getUserSummary(request).setWorkflowId(obj.getInt("workflowId"));
		}
		writeResponse(response, json.toString());
		return null;
	}
}
