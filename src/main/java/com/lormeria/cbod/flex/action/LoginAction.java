/*
 * Handles the JSON login flow for the web client, keeping the signed-in user's state in a
 * UserSummary stored under the session key Summary. login and adminLogin check credentials through
 * the user DAO and split users by access level 7; login also reserves a licence seat unless the
 * edition is free. loginSelectProgram then binds the summary to a project, rebuilds the user's
 * role and permissions for it and confirms the licence. changeProject repeats the role rebuild for
 * another project. queryProject lists the user's projects, and logout releases the client,
 * executor and workflow held in the session.
 */
package com.lormeria.cbod.flex.action;

import com.allarel.struts.controller.EncodingActionServlet;
import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.executor.ETCExecutor;
import com.ralrivo.tc.lang.LanguageBundle;
import com.ixvavex.manualtest.form.PageForm;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.api.UserTableDao;
import com.lormeria.cbod.flex.dao.impl.ProjectDao;
import com.lormeria.cbod.flex.factory.DataLookups;
import com.lormeria.cbod.flex.support.LoginHistoryDao;
import com.lormeria.cbod.priority.Application;
import com.lormeria.cbod.priority.Priority;
import com.lormeria.cbod.priority.Role;
import com.lormeria.cbod.sessionbean.WorkflowBean;
import com.norvono.webteller.appbean.ProjectHolder;
import com.norvono.webteller.appbean.UserAccount;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class LoginAction extends BaseAction {
	
	/**
	 * Obtained once per action instance from the DataLookups singleton and used by the methods for
	 * user lookups and saves.
	 */
	private UserTableDao userService = DataLookups.getInstance().getUserTableDao();

	/**
	 * 登陆
	 */
	public ActionForward login(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		json.put("flag", true);
		HttpSession session = request.getSession(true);

		// An errorInfo left in the session is reported once and then removed, so the next call
		// goes on to check credentials.
		if (session.getAttribute("errorInfo") != null) {
			json.put("flag", false);
			json.put("errorInfo", session.getAttribute("errorInfo"));
			session.removeAttribute("errorInfo");
			writeJsonResponse(response, json.toString());
			return null ;
		}
		String language = request.getParameter("language");
		String username = request.getParameter("username");
		String password=request.getParameter("password");
		// Integer.parseInt throws on a missing or non-numeric isAutoLogin, so the client has to
		// send it on every call.
		Integer isAutoLogin=Integer.parseInt(request.getParameter("isAutoLogin"));
		UserTable userTable = userService.findTableByName(username, password);
		// result starts at 1 (failed) and becomes 0 only for a found user whose access level is
		// not 7 and who, in a non-free edition, also got a licence seat.
		int result = 1;
		UserSummary summary=null;
		if ((userTable != null) && (userTable.getAccessLevel() != 7)) {
			PageForm pageForm = new PageForm();
			//--------添加lisence管理器----------------
			summary = new UserSummary();
			log.info(EncodingActionServlet.icheck.getEditionLevel());
			// An edition level of 0 marks the free edition, which skips the per-client licence
			// check below.
			summary.setVersionFree(EncodingActionServlet.icheck.getEditionLevel() / 1 == 0);
			result = 0;
			if (!summary.isVersionFree()) {
				log.info("............not free");
				
				// Registers this session id and remote address as a licence client; false means no
				// seat is left and the login is refused with result set back to 1.
				if (!pageForm.addClientAfterCheckLicense(userTable.getUsername(), session.getId(), request.getRemoteAddr(), userTable.getAccessLevel().shortValue(),userTable.getCurrentProjectId())) {
					json.put("flag", false);
					json.put("errorInfo", "license count is full");
					result = 1;
				}
			}
		} else {
			json.put("flag", false);
			json.put("errorInfo", "login_error");
		}
		// summary is non-null here, since result is 0 only on the branch that created it.
		if (result == 0) {
			// Project -1 means no project has been chosen yet; loginSelectProgram or changeProject
			// sets a real one later.
			summary.setProjectID(-1);
			summary.setUserID(userTable.getId());
			summary.setUserName(userTable.getUsername());
			summary.setUserORadmin(String.valueOf(userTable.getId()));
			summary.setAccessLevel(userTable.getAccessLevel().intValue());
			summary.setWorkflowId(1);
			summary.setLang(language);
			session.setAttribute("Summary", summary);
			session.setAttribute("language", language);	
			LanguageBundle.loadBundle(language);// 加载语言包
			if(userTable!=null){		
				json.put("userId", userTable.getId());
				// Auto-login with a remembered project (not -1) hands straight to
				// loginSelectProgram, which writes the response itself, so this method returns
				// without writing a second body.
				if(isAutoLogin==1){
					if(userTable.getCurrentProjectId().intValue()!=-1){
						summary.setProjectID(userTable.getCurrentProjectId());
						loginSelectProgram(mapping, form, request, response);
						return null;
					}
				}
				// info 1 tells the client that a project still has to be selected.
				json.put("info", 1);
			}
		}
		writeJsonResponse(response, json.toString());
		return null;
	}

	/**
	 * 选择项目进行登陆
	 */
	public ActionForward loginSelectProgram(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		HttpSession session = request.getSession();
		// Relies on the Summary put in the session by login; without it the answer is just flag
		// false.
		UserSummary summary = (UserSummary) session.getAttribute("Summary");		
		String lang = request.getParameter("language");
		session.setAttribute("language", lang);
		LanguageBundle.loadBundle(lang);			
		try {
			if (summary != null) {
				summary.setLang(lang);
				UserTable userTable  = userService.getTable(summary.getUserID());
				json.put("onLineNum", EncodingActionServlet.list.size());
				String projectId=request.getParameter("projectId");
				// A projectId parameter overrides the project already on the summary; without it
				// the remembered project from auto-login is used.
				if(projectId!=null){
					summary.setProjectID(Integer.parseInt(projectId));	
					userTable.setCurrentProjectId(Integer.parseInt(projectId));
				}				
				ProjectDao projectTableDao = new ProjectDao();
				// The access level is recomputed for this project, replacing the account-wide
				// level set at login.
				summary.setAccessLevel(projectTableDao.getProjectUserAccessLevel(summary.getProjectID(), summary.getUserID()));
				ProjectTable projectTable = projectTableDao.getProject(summary.getProjectID());
				// A missing or disabled project (enabled not equal to 1) removes the Summary, so
				// the user has to log in again.
				if ((projectTable == null) || (projectTable.getEnabled() != 1)) {
					session.removeAttribute("Summary");
					json.put("flag", false);
					json.put("errorInfo", "no_project");
					writeJsonResponse(response, json.toString());
					return null;
				}
				summary.setProjectName(projectTable.getName());
				summary.setWorkflowId(projectTable.getWorkflow());
				summary.setProjectID(projectTable.getId());

				if (summary.getProjectID() != -1) {
					Priority priority = new Priority();
					Role userRole = priority.getRoleByUsername(
							summary.getUserID(),
							summary.getAccessLevel(), summary.getProjectID());
					userRole.fabricate(summary.getProjectID());
					Application handtest = userRole.getApplication("handtest");
					Application ispr = userRole.getApplication("ispr");
					summary.setUserRole(userRole);
					// Permission ends up true only when both handtest and ispr are enabled:
					// handtest off gives false, handtest on gives the ispr state.
					if (handtest.isEnabled())
						summary.setPermissions(ispr.isEnabled());
					else
						summary.setPermissions(handtest.isEnabled());													
				}
				// 0 means the licence check failed, 2 means no seat is left, and any other value
				// lets the login complete.
				int isAvaliable = PageForm.checkLicenseIsAvaliable(summary.getUserName(), request.getSession().getId(), request.getRemoteAddr());
				if(isAvaliable == 0){
					json.put("flag", false);
					json.put("errorInfo", "license_fail");
				}else if(isAvaliable == 2){
					json.put("flag", false);
					json.put("errorInfo", "license_is_full");
				}else{
					// Only the success branch saves the user, so the new current project id and
					// the last visit are persisted together here.
					userTable.setLastVisit(CommonUtils.nowSqlDate());
					userService.saveTable(userTable);
					json.put("projectName", projectTable.getName());				
					json.put("info", 0);
					json.put("flag", true);
					json.put("projectId", summary.getProjectID());
					json.put("projectEnable",projectTable.getEnabled());
					json.put("projectStatus",projectTable.getStatus().intValue());
					json.put("projectDescription",projectTable.getDescription());
					json.put("userId", userTable.getId());
					// History is keyed as userId_projectId, e.g. user 5 in project 12 gives 5_12.
					LoginHistoryDao.recordLogin(userTable.getId()+"_"+summary.getProjectID(),request.getRemoteAddr());
				}					
			} else {
				json.put("flag", false);
			}
		} catch (Exception localException) {
			json.put("flag", false);
			json.put("errorInfo", "login_exception");
		}
		writeJsonResponse(response, json.toString());
		return null;
	}
	/**
	 * 管理员登陆
	 */
	public ActionForward adminLogin(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		json.put("flag", true);
		HttpSession session = request.getSession(true);
		if (session.getAttribute("errorInfo") != null) {
			json.put("flag", false);
			json.put("errorInfo", session.getAttribute("errorInfo"));
			session.removeAttribute("errorInfo");
			writeJsonResponse(response, json.toString());
			return null ;
		}else{
			String username = request.getParameter("username");
			String password = request.getParameter("password");
			String language = request.getParameter("language");
			UserTable userTable = userService.findTableByName(username, password);
			// Only access level 7 may log in here, the reverse of login, which refuses it; no
			// licence seat is taken.
			if ((userTable != null) && (userTable.getAccessLevel() == 7)) {
				UserSummary summary = new UserSummary();
				summary.setProjectID(-1);
				summary.setUserID(userTable.getId());
				summary.setUserName(userTable.getUsername());
				summary.setUserORadmin(String.valueOf(userTable.getId()));
				summary.setAccessLevel(userTable.getAccessLevel().intValue());
				summary.setWorkflowId(1);
				summary.setLang(language);
				LanguageBundle.loadBundle(language);// 加载语言包
				session.setAttribute("Summary", summary);
				// Admin sessions have no project, so the history key ends in _-1.
				LoginHistoryDao.recordLogin(userTable.getId()+"_-1",request.getRemoteAddr());
				json.put("onLineNum", EncodingActionServlet.list.size());
			} else {
				json.put("flag", false);
				json.put("errorInfo", "login_error");
			}
			writeJsonResponse(response, json.toString());
		}
		return null;
	}

	/**
	 * 退出登录
	 */
	public ActionForward logout(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		HttpSession session = request.getSession(false);
		PageForm pageForm =new PageForm();
		// Called before the session check, so it runs even when the request has no session.
		pageForm.removeClient(request);
		ETCExecutor etcExecutor=null;
		if (session != null) {
			UserSummary summary = (UserSummary) session.getAttribute("Summary");
			etcExecutor = (ETCExecutor) session.getAttribute("ETCExecutor");
			// A running executor is resumed before its session attribute is removed.
			if (etcExecutor != null) {							
				etcExecutor.resume();
				etcExecutor = null;
			}
			session.removeAttribute("ETCExecutor");
			if (summary != null) {
				WorkflowBean wfAction = summary.getWfBean();
				if (wfAction != null) {
					// Abandons the workflow's stepped activity, with argument 0, before the
					// Summary is removed.
					wfAction.abandonSteppedActivity(0);
				}
			}
			session.removeAttribute("Summary");
			session = null;
			summary = null;
		}
		json.put("flag", true);
		writeJsonResponse(response, json.toString());
		return null;
	}
	
	/**
	 * 改变项目
	 */
	public ActionForward changeProject(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession(false);
		JSONObject json = new JSONObject();
		try {
			// With no session the reply is an empty JSON object without a flag.
			if (session != null) {
				String projectId=request.getParameter("projectId");
				UserAccount userAccount = new UserAccount();
				UserSummary summary = (UserSummary) session.getAttribute("Summary");
				Priority priority = new Priority();
				ProjectDao projectTableDao = new ProjectDao();
				// A missing or non-numeric projectId, or a missing Summary, throws here and is
				// answered as change project fail.
				summary.setProjectID(Integer.parseInt(projectId));
				summary.setAccessLevel(projectTableDao.getProjectUserAccessLevel(summary.getProjectID(), summary.getUserID()));
				Role userRole = priority.getRoleByUsername(summary.getUserID(),summary.getAccessLevel(), Integer.parseInt(projectId));
				userRole.fabricate(summary.getProjectID());
				Application handtest = userRole.getApplication("handtest");
				Application ispr = userRole.getApplication("ispr");
				summary.setUserRole(userRole);
				// Same rule as in loginSelectProgram: true only when handtest and ispr are both
				// enabled.
				if (handtest.isEnabled())
					summary.setPermissions(ispr.isEnabled());
				else
					summary.setPermissions(handtest.isEnabled());
				ProjectTable projectTable = projectTableDao.getProject(summary.getProjectID());
				// For an unknown project the summary keeps the old name and workflow but takes the
				// new id, access level and role.
				if (projectTable != null) {
					summary.setProjectName(projectTable.getName());
					summary.setWorkflowId(projectTable.getWorkflow());
				}
				session.setAttribute("Summary", summary);
				// Records the visit for this project, then refreshes the user's data filter for
				// it.
				userAccount.updateUserLastDate(summary.getUserID(),summary.getProjectID());
				summary.setUction(userAccount.getUserDataFileter(summary.getUserName(),summary.getProjectID()));
				json.put("flag", true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			json.put("flag", false);
			json.put("errorInfo", "change project fail");
		}		
		writeJsonResponse(response, json.toString());
		return null;
	}

	/**
	 * 查询项目
	 */
	public ActionForward queryProject(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
		// With no session the reply is an empty JSON array.
		JSONArray array = new JSONArray();
		HttpSession session = request.getSession(false);
		if (session!= null) {
			UserSummary summary = (UserSummary) session.getAttribute("Summary");
			List <ProjectTable> projectList = (List<ProjectTable>) ProjectHolder.getInstance().getProject().queryProjectByUserId(summary.getUserID());
			if(!"-1".equals(summary.getProjectID())){
				int size = projectList.size();
				for(int a=0;a<size;a++){
					ProjectTable table=projectList.get(a);
					// The current project is added first and removed from the list, so the loop
					// below lists it only once; the other projects follow in the order the DAO
					// returned them.
					if(summary.getProjectID().intValue()==table.getId().intValue()){
						JSONObject json = new JSONObject();
						json.put("id", table.getId());
						json.put("name", table.getName());
						array.add(json);
						projectList.remove(a);
						break;
					}
				}
			}else{
				JSONObject json = new JSONObject();
				json.put("id", -1);
				json.put("name", "   ");
				array.add(json);
			}
			for(ProjectTable projectTable : projectList){
				JSONObject json = new JSONObject();
				json.put("id", projectTable.getId());
				json.put("name", projectTable.getName());
				array.add(json);
			}
		}
		writeJsonResponse(response, array.toString());
		return null;
	}

	/**
	 * Prints CommonUtils.encrypt of a fixed input with second argument 1.
	 */
	public static void main(String[] args) {  
		String json = CommonUtils.encrypt("111111", 1);  
        System.out.println(json);  
    } 

}
