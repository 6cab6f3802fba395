/*
 * Switches the signed-in user's current project to the id submitted in the form. It reads the
 * UserContext, the UsrBean and the current project id from the session, updates all three, writes
 * the new id to the account store, and rebuilds the Summary and projectBean session entries. The
 * id "-1" means no project is assigned and clears projectBean. Every path ends at the tosysmain
 * forward, so a missing session or UserContext just skips the update.
 */
package com.allarel.struts.actions;

import com.allarel.bean.ProjBean;
import com.allarel.bean.UsrBean;
import com.allarel.struts.forms.CurrentProjectForm;
import com.hibernate.mapping.ProjectTable;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.bean.UserContext;
import com.lormeria.cbod.priority.QueryParameterBean;
import com.norvono.webteller.appbean.Account;
import com.norvono.webteller.appbean.Project;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CurrentProjectAction extends Action {
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		CurrentProjectForm cForm = (CurrentProjectForm) form;
		ProjBean projectBean = null;
		// getSession(false) returns null instead of creating a session, so a request without a
		// session changes nothing.
		HttpSession session = request.getSession(false);
		if (session != null) {
			UserContext uc = (UserContext) session.getAttribute("uc"); 
			if (uc == null) {
				return mapping.findForward("tosysmain");
			}
				UsrBean bean = (UsrBean)session.getAttribute("userBean");
				// Keeps the old id so that, if neither branch replaces it, the same value is
				// written back at the end.
				String temID = (String)session.getAttribute("currentProjectId");
				Account account = new Account(); 
				// The form id must be non-null, and any value other than "-1" has to parse as an
				// integer, or Integer.parseInt throws NumberFormatException out of execute.
				if(cForm.getCurrentProjectId().equals("-1")){//未分配项目
					//更新uc
					uc.getField("current_project_id").setValue("-1");
					bean.setCurrProjectId(-1);
					temID = "-1";
					account.updateCurrentProject(bean.getId(),-1);
					//更新定制
					UserSummary summary = new UserSummary();  
					summary.setProjectID(-1);
					summary.setUserID(bean.getId());	
					summary.setUserName(bean.getUserName());
					summary.setUserORadmin(String.valueOf(bean.getId()));
					request.getSession(true).setAttribute("Summary", summary);
					// Setting a null value removes projectBean from the session, since
					// setAttribute with null acts like removeAttribute.
					request.getSession(true).setAttribute(
							"projectBean", null);
				} else {
					//更新uc
					uc.getField("current_project_id").setValue(cForm.getCurrentProjectId());
					temID = cForm.getCurrentProjectId();
					QueryParameterBean querybean = new QueryParameterBean();
					// The same parsed id goes into a fresh QueryParameterBean, the UsrBean and the
					// account store, so they all agree; for example, "12" becomes 12 in each.
					querybean.current_project_id = Integer.parseInt(temID);
					uc.setQuerybean(querybean);
					uc.setBackPage("");
					bean.setCurrProjectId(Integer.parseInt(cForm.getCurrentProjectId()));
					//数据库
					account.updateCurrentProject(bean.getId(),Integer.parseInt(temID));
					//更新定制
					ProjectTable project = new Project().queryProjectById(bean.getCurrProjectId());
					// When no project row matches, the earlier Summary and projectBean stay in the
					// session unchanged, while the context, bean and stored current project
					// already hold the new id.
					if(project!=null){
						projectBean = new ProjBean();
						projectBean.setId(project.getId());
						projectBean.setName(project.getName());
						// Only an enabled value of 1 maps to true. A null view state becomes 0,
						// and any other value goes through its text form, so 3 becomes "3" and
						// then 3.
						projectBean.setEnabled(project.getEnabled()==1?true:false);
						projectBean.setStatus(project.getStatus().intValue());
						if(project.getViewState()==null){
							projectBean.setView_state(0);
						}else{
							projectBean.setView_state(Integer.valueOf(project.getViewState()+""));
						}
						projectBean.setDescription(project.getDescription());
						UserSummary summary = new UserSummary();  
						summary.setProjectID(bean.getCurrProjectId());
						summary.setUserID(bean.getId());	
						summary.setUserName(bean.getUserName());
						summary.setUserORadmin(String.valueOf(bean.getId()));
						// These are static fields, so the project id and user name written here
						// are shared by every request, not kept per session.
						DaoFactoryImpl.dataSourceName = summary.getProjectID().toString();
						DaoFactoryImpl.dataSourceId = summary.getUserName();
						request.getSession(true).setAttribute("Summary", summary);
						request.getSession(true).setAttribute(
						"projectBean", projectBean);
					}
				}
			// Writing the same objects back keeps the session holding the updated instances and
			// stores the chosen id as text.
			session.setAttribute("uc", uc);
			session.setAttribute("userBean", bean);
			session.setAttribute("currentProjectId", temID);
			
		}
		return mapping.findForward("tosysmain");
	}

}
