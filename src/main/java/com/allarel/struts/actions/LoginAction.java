/*
 * Handles sign-in and sign-out as a Struts DispatchAction, where a request parameter picks one of
 * the public methods. The tologin methods show the login page, and tologin loads the project list
 * first. login and login2 check a name and password and, on success, fill the session with user
 * details; login2 also builds a UsrBean, UserSummary, role and UserContext. logout and logout2
 * remove those session entries again, so the names written at sign-in must stay in step with the
 * ones removed.
 */
package com.allarel.struts.actions;

import com.allarel.helper.ProjectConverter;
import com.allarel.dao.DaoProviderImpl;
import com.allarel.dao.IUserDao;
import com.allarel.bean.ProjBean;
import com.allarel.bean.UsrBean;
import com.allarel.bean.UserInfoBean;
import com.allarel.struts.forms.LoginForm;
import com.hibernate.mapping.ProjectTable;
import com.hibernate.mapping.UserTable;
import com.ralrivo.tc.executor.ETCExecutor;
import com.ixvavex.manualtest.form.PageForm;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.FormBean.CaseBean;
import com.ixvavex.testcenter.FormBean.ComBean;
import com.ixvavex.testcenter.FormBean.PlanBean;
import com.ixvavex.testcenter.FormBean.RequirementBean;
import com.ixvavex.testcenter.FormBean.RoleUserBean;
import com.ixvavex.testcenter.FormBean.SetBean;
import com.ixvavex.testcenter.FormBean.SystemBean;
import com.lormeria.cbod.bean.UserContext;
import com.lormeria.cbod.priority.Priority;
import com.lormeria.cbod.priority.Role;
import com.lormeria.cbod.sessionbean.WorkflowBean;
import com.norvono.webteller.appbean.Project;
import com.norvono.webteller.appbean.UserAccount;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class LoginAction extends DispatchAction {

	/**
	 * Loads every project from the dao with key 2 into lsProjectBeans for the login page before
	 * forwarding to it.
	 */
	public ActionForward tologin(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		request.setAttribute("lsProjectBeans", ProjectConverter.toProjectBeans(DaoProviderImpl.getInstance().getDao(2).findAll()));
		return mapping.findForward("tologinpage");
	}
	
	/**
	 * Forwards to the same login page but sets no lsProjectBeans attribute.
	 */
	public ActionForward tologin2(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
	
		return mapping.findForward("tologinpage");
	}

	public ActionForward login(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		LoginForm loginForm = (LoginForm) form;
		// The dao with key 1 is cast to IUserDao, and a null result from findUser is treated as a
		// failed login.
		IUserDao userDao = (IUserDao) DaoProviderImpl.getInstance().getDao(1);
		UserInfoBean user = userDao.findUser(loginForm.getUserName(), loginForm.getPassWd());
		if (user != null) {
				// Stores the UserInfoBean under userBean, the same key login2 uses for a UsrBean,
				// so code reading userBean sees whichever login method ran last.
				request.getSession().setAttribute("userBean",user);
				request.getSession().setAttribute("myUsername",user.getProject());
				request.getSession().setAttribute("userName",user.getProject());
				request.getSession().setAttribute("passWd",user.getPassWd());
				request.getSession().setAttribute("userEmail",user.getEmail());
				request.getSession().setAttribute("userPhone",user.getPhone());
				request.getSession().setAttribute("userMobile",user.getMobile());
				request.getSession().setAttribute("jbtsPri",user.getJbtsPri());
				// The project chosen on the login form becomes the current project id and is also
				// kept in the bean's note.
				request.getSession().setAttribute("currentProjectId",loginForm.getProject());
				user.setNote(loginForm.getProject());
			return mapping.findForward("tosysmain");
		}else {
			// An ActionForward built from a path alone forwards rather than redirects, so tologin
			// runs within the same request and reloads the project list.
			return new ActionForward("/arLogin.do?oper=tologin");
		}
	}
	
	public ActionForward login2(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		LoginForm loginForm = (LoginForm) form;
		UserAccount userAccount = new UserAccount();
		// A null user selects the branch that sets an error message for the login page.
		final UserTable user=userAccount.getUserByName(loginForm.getUserName(), loginForm.getPassWd());
		if (user != null) {
			Priority priority = new Priority();
			request.getSession().setAttribute("level", user.getAccessLevel());
			HttpSession session=request.getSession(true);
			final UsrBean bean = new UsrBean();
			bean.setId(user.getId());
			bean.setUserName(user.getUsername());
			bean.setPassWd(user.getPassword());
			bean.setEmail(user.getEmail());
			bean.setPhone(user.getPhone());
			bean.setMobile(user.getMobile());
			bean.setCurrProjectId(user.getCurrentProjectId());
			// The access level is stored as jbtsPri and unboxed with intValue, so a user row
			// without an access level throws NullPointerException here.
			bean.setJbtsPri(user.getAccessLevel().intValue());
			// project keeps the current project id as text, with "-1" when the user has none; for
			// example, id 7 becomes "7". That text later goes into currentProjectId and the
			// context's current_project_id field.
			if (user.getCurrentProjectId() == null) {
				bean.setProject("-1");
			} else {
				bean.setProject(String.valueOf(user.getCurrentProjectId()));
			}
			
			// Several keys hold the same value (myUsername, userName and uname; upwd and passWd),
			// so each can be read under any of these names; both logout methods remove them all.
			session.setAttribute("userBean", bean);
			session.setAttribute("state", "checking");
			session.setAttribute("address", request.getRemoteAddr());	
			session.setAttribute("myUsername", bean.getUserName());
			session.setAttribute("userName", bean.getUserName());
			session.setAttribute("uname", bean.getUserName());
			session.setAttribute("upwd", bean.getPassWd());
			session.setAttribute("passWd",bean.getPassWd());
			session.setAttribute("userEmail",bean.getEmail());
			session.setAttribute("userPhone",bean.getPhone());
			session.setAttribute("userMobile",bean.getMobile());
			session.setAttribute("jbtsPri",bean.getJbtsPri());
			session.setAttribute("currentProjectId",bean.getProject());
			// The summary carries the user id, name, project id and access level; it goes into the
			// session only after the project name and permissions are added.
			UserSummary summary = new UserSummary();  
			summary.setProjectID(bean.getCurrProjectId());
			summary.setUserID(bean.getId());	
			summary.setUserName(bean.getUserName());
			summary.setUserORadmin(String.valueOf(bean.getId()));
			summary.setAccessLevel(bean.getJbtsPri());
			// Replaces any caseBean, comBean, planBean, reqBean, setBean, systemBean and userDwr
			// left from an earlier login with new instances.
			this.initSessionBeans(request) ;
			// The role is looked up by user id, access level as a short and current project, then
			// fabricated for that project before its applications are read.
			Role	 role=priority.getRoleByUsername(user.getId(),user.getAccessLevel().shortValue(),user.getCurrentProjectId());
			role.fabricate(user.getCurrentProjectId());
			com.lormeria.cbod.priority.Application app=role.getApplication("handtest");
			com.lormeria.cbod.priority.Application app2=role.getApplication("ispr");
			// Permission ends up true only when both handtest and ispr are enabled: with handtest
			// off, the value is handtest's own false; with handtest on, it copies ispr.
			if(app.isEnabled()){
				summary.setPermissions(app2.isEnabled());
			}else{
				summary.setPermissions(app.isEnabled());
			}
			// A current project id with no matching row leaves projectBean unset and the summary
			// without a project name.
			ProjectTable project = new Project().queryProjectById(bean.getCurrProjectId());
			if(project!=null){
				final ProjBean projectBean = new ProjBean();
				projectBean.setId(project.getId());
				projectBean.setName(project.getName());
				// Enabled is true only for 1. A null view state is stored as 0; otherwise the
				// value is converted through its text, so 2 gives "2" and then 2.
				projectBean.setEnabled(project.getEnabled()==1?true:false);
				projectBean.setStatus(project.getStatus().intValue());
				if(project.getViewState()==null){
					projectBean.setView_state(0);
				}else{
					projectBean.setView_state(Integer.valueOf(project.getViewState()+""));
				}
				projectBean.setDescription(project.getDescription());
				session.setAttribute("projectBean", projectBean );
				summary.setProjectName(project.getName());
			}
			session.setAttribute("Summary", summary);
			// An existing UserContext in the session is reused and its user data reset; a new one
			// is created only when none is present.
			UserContext uc = (UserContext)request.getSession().getAttribute("uc");
			if (uc == null) {
				uc = new UserContext();
			}
			uc.setUserId(bean.getUserName());
			WorkflowBean wfBean = new WorkflowBean();
			uc.getField("workflow").setValue("1");
			wfBean.setUserId(bean.getId());
			session.setAttribute("wfBean",wfBean);
			session.setAttribute("workflow", "1");
			uc.resetUserDatas();
			// After resetUserDatas, the context's user id is the numeric account id as text,
			// replacing the user name set earlier.
			uc.setUserId(String.valueOf(bean.getId()));
			// The login date is updated before the user's data filter for the current project is
			// fetched into the summary.
			userAccount.updateUserLoginDate(user);
			summary.setUction(userAccount.getUserDataFileter(summary.getUserName(),summary.getProjectID()));
			uc.getField("myid").setValue(String.valueOf(bean.getId()));
			uc.getField("user_table_username").setValue(bean.getUserName());
			uc.getField("current_project_id").setValue(bean.getProject());
			uc.getField("my_role").setValue(role);
			// current_role_id comes from a second UserAccount lookup of the level by user id, kept
			// as text.
			String roleId=String.valueOf(new UserAccount().getlevel(bean.getId()));
			uc.getField("current_role_id").setValue(roleId);
			session.setAttribute("uc", uc);
			final PageForm pageForm=new PageForm();
			

			// Success and failure both forward to tologin; only failure carries the error request
			// attribute.
			return new ActionForward("/arLogin.do?oper=tologin");
		}else {
			request.setAttribute("error", "用户名或密码不正确");
			return new ActionForward("/arLogin.do?oper=tologin");
		}
	}
	
	/**
	 * Uses getSession(), which creates a session if none exists, then removes the login entries
	 * one by one; unlike logout2, it leaves Summary, wfBean and ETCExecutor in place.
	 */
	public ActionForward logout(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		request.getSession().removeAttribute("userBean");
		request.getSession().removeAttribute("address");
		request.getSession().removeAttribute("myUsername");
		request.getSession().removeAttribute("userName");
		request.getSession().removeAttribute("uname");
		request.getSession().removeAttribute("upwd");
		request.getSession().removeAttribute("passWd");
		request.getSession().removeAttribute("userEmail");
		request.getSession().removeAttribute("userPhone");
		request.getSession().removeAttribute("userMobile");
		request.getSession().removeAttribute("jbtsPri");
		request.getSession().removeAttribute("currentProjectId");
		request.getSession().removeAttribute("uc");
		request.getSession().removeAttribute("currentPage");
		request.getSession().removeAttribute("bugIdArr");
		request.getSession().removeAttribute("showname");
		// Reloads the project list, as tologin does, so the login page shown after sign-out has
		// it.
		request.setAttribute("lsProjectBeans", ProjectConverter.toProjectBeans(DaoProviderImpl.getInstance().getDao(2).findAll()));
		return mapping.findForward("tologinpage");
	}
	/**
	 * Clears the page client first, then uses getSession(false), so a request without a session
	 * creates none and goes straight to the login page.
	 */
	public ActionForward logout2(ActionMapping mapping, ActionForm form,
	HttpServletRequest request, HttpServletResponse response) throws Exception {
		final PageForm pageForm=new PageForm();
		pageForm.removeClient(request);
		HttpSession session = request.getSession(false);
		if(session!=null){

			session.removeAttribute("userBean");
			session.removeAttribute("myUsername");
			session.removeAttribute("userName");
			session.removeAttribute("uname");
			session.removeAttribute("upwd");
			session.removeAttribute("passWd");
			session.removeAttribute("userEmail");
			session.removeAttribute("userPhone");
			session.removeAttribute("userMobile");
			session.removeAttribute("jbtsPri");
			session.removeAttribute("currentProjectId");
			session.removeAttribute("uc");
			session.removeAttribute("currentPage");
			session.removeAttribute("bugIdArr");
			session.removeAttribute("showname");
			session.removeAttribute("Summary");
			session.removeAttribute("menuList");
			// A session-held ETCExecutor is resumed, and a workflow bean has its stepped activity
			// abandoned with 0, before their entries are removed.
			ETCExecutor context = (ETCExecutor)session.getAttribute("ETCExecutor");
			if(context!=null)
			{
				context.resume();
			}
			session.removeAttribute("ETCExecutor");
			WorkflowBean wfb = (WorkflowBean)session.getAttribute("wfBean");
			if(wfb!=null){
				wfb.abandonSteppedActivity(0);
			}
			session.removeAttribute("wfBean");
			session.removeAttribute("currentRoleMap");
			Object publicSession = null;
		}
		return mapping.findForward("tologinpage");
	}
	/**
	 * Each call makes new instances and stores them in the session under fixed names, overwriting
	 * any previous ones.
	 */
	private void initSessionBeans(HttpServletRequest request){
		CaseBean caseBean=new CaseBean();
		ComBean comBean=new ComBean();
		PlanBean	 planBean=new PlanBean();
		RequirementBean  reqBean=new RequirementBean();
		SetBean  setBean=new SetBean();
		SystemBean systemBean=new SystemBean();
		RoleUserBean userDwr=new RoleUserBean();
		HttpSession session=	request.getSession();
		session.setAttribute("caseBean", caseBean );
		session.setAttribute("comBean", comBean );
		session.setAttribute("planBean", planBean );
		session.setAttribute("reqBean", reqBean );
		session.setAttribute("setBean", setBean );
		session.setAttribute("systemBean", systemBean );
		session.setAttribute("userDwr", userDwr );
	}

}
