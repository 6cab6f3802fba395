/*
 * Struts handlers for project records and for the logged-in user's current project. add, modify,
 * removeOne, removeSelected, listPage, toadd and tomodify read a ProjectForm and use the DAO that
 * the provider returns for key 2. That DAO takes TypedValueMap rows addressed by column index, and
 * each of these handlers then picks a named forward. doCurrent, doQuery, doQueryMenu and doChange
 * write JSON and return null. They share HttpSession state: "lsAllProjects" (filled by
 * ToDesktopAction) feeds doQuery, and doQueryMenu caches "menuList". doChange rewrites "uc",
 * "Summary", "projectBean" and "currentProjectId", and it drops "menuList" so the next menu
 * request is rebuilt for the new project's role.
 */
package com.allarel.struts.actions;

import com.allarel.bean.PageBean;
import com.allarel.bean.ProjBean;
import com.allarel.bean.UsrBean;
import com.allarel.bean.UserInfoBean;
import com.allarel.dao.AbstractDao;
import com.allarel.dao.Dao;
import com.allarel.dao.DaoProviderImpl;
import com.allarel.helper.ProjectConverter;
import com.allarel.store.TypedValueMap;
import com.allarel.struts.controller.EncodingActionServlet;
import com.allarel.struts.controller.MenuBuilder;
import com.allarel.struts.forms.ProjectForm;
import com.hibernate.mapping.ProjectTable;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.bean.UserContext;
import com.lormeria.cbod.priority.Priority;
import com.lormeria.cbod.priority.QueryParameterBean;
import com.lormeria.cbod.priority.Role;
import com.norvono.webteller.appbean.Account;
import com.norvono.webteller.appbean.Project;
import com.norvono.webteller.appbean.UserAccount;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProjectAction extends BaseAction {

	public ActionForward add(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Without a "userBean" in the session the request goes to the start page and nothing is
		// stored.
		UserInfoBean userBean = (UserInfoBean) request.getSession().getAttribute("userBean");
		if (userBean == null) {
			return new ActionForward("/index.jsp");
		}
		Dao dao = DaoProviderImpl.getInstance().getDao(2);
		TypedValueMap item = new TypedValueMap();
		ProjectForm projectForm = (ProjectForm) form;
		// column index, type code (4 = text, 1 = integer), value
		item.put(1, 4, projectForm.getId());
		// Text fields are re-decoded from ISO-8859-1 to GB2312 before storing, while the id in
		// column 1 is stored as received; column 6 records the session user's name.
		item.put(2, 4, decodeGbk(projectForm.getName()));
		item.put(3, 4, decodeGbk(projectForm.getFile_path()));
		item.put(4, 4, decodeGbk(projectForm.getDesc()));
		item.put(5, 1, Integer.valueOf(projectForm.getJbtsName_Id()));
		item.put(6, 4, userBean.getUserName());
		// insert reports its outcome as a boolean, and false selects "addfailed"; any exception it
		// throws propagates out of the action, since nothing here catches it.
		if (dao.insert(item))
			return mapping.findForward("addsuccess");
		else
			return mapping.findForward("addfailed");
	}

	// Re-reads request text sent as ISO-8859-1 as GB2312
	private String decodeGbk(String src) {
		// A null input yields "" rather than null, and so does any encoding failure, so callers
		// always get a non-null string.
		String tgt = "";
		if (src != null) {
			try {
				// Encoding back with ISO-8859-1 turns each char 0–255 into exactly one byte, which
				// restores the raw bytes; a GB2312 character that arrived as two bytes, seen as
				// two Latin-1 characters, is rebuilt here as one character.
				tgt = new String(src.getBytes("ISO-8859-1"), "GB2312");
			} catch (Exception e) {
				e.printStackTrace();
				return "";
			}
		}
		return tgt;
	}

	public ActionForward modify(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Same session gate as add.
		UserInfoBean userBean = (UserInfoBean) request.getSession().getAttribute("userBean");
		if (userBean == null) {
			return new ActionForward("/index.jsp");
		}
		Dao dao = DaoProviderImpl.getInstance().getDao(2);
		TypedValueMap item = new TypedValueMap();
		ProjectForm projectForm = (ProjectForm) form;
		// Unlike add, the id and the stored user name also pass through decodeGbk; column 1
		// carries the form's id.
		item.put(1, 4, decodeGbk(projectForm.getId()));
		item.put(2, 4, decodeGbk(projectForm.getName()));
		item.put(3, 4, decodeGbk(projectForm.getFile_path()));
		item.put(4, 4, decodeGbk(projectForm.getDesc()));
		item.put(5, 1, Integer.valueOf(projectForm.getJbtsName_Id()));
		item.put(6, 4, decodeGbk(userBean.getUserName()));
		// "modifyfailed" is chosen when update returns false.
		if (dao.update(item))
			return mapping.findForward("modifysuccess");
		else
			return mapping.findForward("modifyfailed");
	}

	public ActionForward removeOne(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String id = ((ProjectForm) form).getId();
		Dao dao = DaoProviderImpl.getInstance().getDao(2);
		// delete gets the form's single id, and its boolean result picks the forward.
		if (dao.delete(id))
			return mapping.findForward("removesuccess");
		else
			return mapping.findForward("removefailed");
	}

	public ActionForward removeSelected(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ProjectForm formbean = (ProjectForm) form;
		// 将form中的ids传到deleteAll方法里面。
		String[] ids = formbean.getIds();
		Dao dao = DaoProviderImpl.getInstance().getDao(2);
		// deleteAll receives the whole id array in one call, and its result picks the same
		// forwards as removeOne.
		if (dao.deleteAll(ids))
			return mapping.findForward("removesuccess");
		else
			return mapping.findForward("removefailed");
	}

	public ActionForward listPage(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ProjectForm formbean = (ProjectForm) form;
		Integer pageIndex = formbean.getPageIndex();
		// pageIndex is unboxed, so the form must supply it. findPage also sets the static paging
		// fields of AbstractDao that the next lines copy.
		ArrayList lsPageProjects = DaoProviderImpl.getInstance().getDao(2).findPage(pageIndex.intValue());
		PageBean pageBean = new PageBean();
		// These values are read from static fields right after findPage, so they describe the
		// query that ran last; the reads must stay after the findPage call.
		pageBean.setPageIndex(AbstractDao.currentPage);
		pageBean.setPagecount(AbstractDao.pageCount);
		pageBean.setItemcount(AbstractDao.totalRows);
		pageBean.setStartIndex(AbstractDao.firstRow);
		pageBean.setEndIndex(AbstractDao.pageRowCount);
		request.setAttribute("pageBean", pageBean);
		// The raw page rows are converted to project beans for the view.
		request.setAttribute("lsProjectBeans", ProjectConverter.toProjectBeans(lsPageProjects));
		return mapping.findForward("projmngpage");
	}

	public ActionForward toadd(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Every row is exposed as "projectTable" before the add page is shown.
		request.setAttribute("projectTable", DaoProviderImpl.getInstance().getDao(2).listAll());
		return mapping.findForward("toprojadd");
	}

	public ActionForward tomodify(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		Dao dao = DaoProviderImpl.getInstance().getDao(2);
		ProjectForm projectForm = (ProjectForm) form;
		// The row is loaded by the form's id. Columns 1–4 refill the form, and column 5 (the
		// integer stored from jbtsName_Id by add and modify) goes out as the request attribute
		// "ppid".
		TypedValueMap item = dao.findById(projectForm.getId());
		request.setAttribute("projectTable", dao.listAll());
		projectForm.setId(item.getString(1));
		projectForm.setName(item.getString(2));
		projectForm.setFile_path(item.getString(3));
		projectForm.setDesc(item.getString(4));
		request.setAttribute("ppid", item.getInteger(5));
		request.setAttribute("form", projectForm);
		return mapping.findForward("toprojmodify");
	}

	/*
	 * 当前项目
	 */
	public ActionForward doCurrent(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// getSession(false) does not create a session. onlineNum is only added when a session
		// exists, and its value is the size of EncodingActionServlet.list.
		HttpSession session = request.getSession(false);
		// userName and projectName come from the UserSummary returned by getUserSummary, and
		// "success" is always true.
		UserSummary user = getUserSummary(request);
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("success", true);
	    jsonObject.put("userName", user.getUserName());
	    jsonObject.put("projectName", user.getProjectName());
	    if(session != null){
	    	jsonObject.put("onlineNum", EncodingActionServlet.list.size());
	    }
		// The JSON is written straight to the response, and returning null keeps Struts from
		// forwarding.
		writeJsonResponse(response, jsonObject.toString());
		return null;
	}
	
	public ActionForward doQuery(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession(false);
		getUserSummary(request);
		JSONObject jsonObject = new JSONObject();
		// A non-empty "lsAllProjects" list from the session is returned as it is.
		java.util.List<ProjBean> queryList = (java.util.List<ProjBean>)session.getAttribute("lsAllProjects");
		// When that list is missing or empty, it is rebuilt from the projects linked to the
		// session user's id. The rebuilt list is not stored back, and with no user the answer is
		// an empty list.
		if(queryList==null || queryList.size()<1){
			UsrBean userBean = (UsrBean) session.getAttribute("userBean");
			Project pj = new Project();
			queryList = new ArrayList<ProjBean>();
			if(userBean != null){
				 java.util.List<ProjectTable> lsAllProjects = pj.queryProjectByUserId(userBean.getId());
				 	for(ProjectTable item : lsAllProjects){
		    			 ProjBean projObj =new ProjBean();
		    			 projObj.setId(item.getId());
		    			 projObj.setName(item.getName());
		    			 // enabled 1 becomes true and any other value false. A null view state
		    			 // becomes 0; otherwise it is converted through its string form, e.g. 3 →
		    			 // "3" → 3.
		    			 projObj.setEnabled(item.getEnabled()==1?true:false);
		    			 projObj.setStatus(item.getStatus().intValue());
		    			 if(item.getViewState() == null){
		    				 projObj.setView_state(0);
		    			 }else{
		    				 projObj.setView_state(Integer.valueOf(item.getViewState()+""));
		    			 }
		    			 projObj.setDescription(item.getDescription());
	    				 queryList.add(projObj);
	    		 }
			 }
		}
		jsonObject.put("objList", queryList);
		writeJsonResponse(response, jsonObject.toString());
		return null;
	}
	
	public ActionForward doQueryMenu(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession(false);
		getUserSummary(request);
		JSONObject jsonObject = new JSONObject();
		// The role comes from the "my_role" field of the "uc" UserContext in the session.
		UserContext cx = (UserContext)session.getAttribute("uc");
	    Role role = (Role)cx.getField("my_role").getObjectValue();
		List lst;
		List menuList =(List)session.getAttribute("menuList");
		String lang = getUserSummary(request).getLang();
		// The menu is built from the role and the summary's language only when no "menuList" is
		// cached; doChange removes that cache, so switching project forces a rebuild.
		if(menuList==null){
			lst = MenuBuilder.getInstance().buildMenuItems(role, lang);
		}else{
			lst = menuList;
		}
		// The list is written back on every call, so the first call fills the cache.
		request.getSession().setAttribute("menuList", lst);
		jsonObject.put("objList", lst);
		writeJsonResponse(response, jsonObject.toString());
		return null;
	}
	
	public ActionForward doChange(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		HttpSession session = request.getSession(false);
		// The value "-1" clears the current project; any other value is passed to
		// Integer.parseInt.
		String selectProjectId = request.getParameter("selectProjectId");
		JSONObject jsonObject = new JSONObject();
		if(session != null){
			UserContext cx =(UserContext)session.getAttribute("uc");
			UsrBean user = (UsrBean) session.getAttribute("userBean");
			// Without a "uc" context the answer is changeProject false. With no session at all
			// nothing changes, and the answer is still true.
			if(cx == null){
				jsonObject.put("changeProject", false);
				response.getWriter().print(jsonObject.toString());
				return null;
			}
			// The old project id and summary are removed, while the same uc and userBean objects
			// are put back.
			session.removeAttribute("currentProjectId");
			session.removeAttribute("Summary");
			session.setAttribute("uc", cx);
			session.setAttribute("userBean",user);
			session.setAttribute("currentProjectId", selectProjectId);
			session.removeAttribute("menuList");
			
			UserAccount userAccount = new UserAccount();
			Account account = new Account();
			// For "-1", the value -1 goes to the context, the user bean and the account store. The
			// summary is built with project id -1 and no project name, and "projectBean" is
			// removed.
			if(selectProjectId.equals("-1")){
				cx.getField("current_project_id").setValue("-1");
				user.setCurrProjectId(-1);
				account.updateCurrentProject(user.getId(),-1); 
				UserSummary u = new UserSummary();
				u.setProjectID(Integer.parseInt(selectProjectId));
				u.setUserID(user.getId());
				u.setUserName(user.getUserName());
				u.setUction(userAccount.getUserDataFileter(user.getUserName(), Integer.parseInt(selectProjectId)));
				u.setUserORadmin(String.valueOf(user.getId()));
				session.setAttribute("currentProjectId", selectProjectId);
				session.setAttribute("Summary",  u);
				session.removeAttribute("projectBean"); 
				
			}else{
	            // The choice is stored through Account first. The context then gets a fresh
	            // QueryParameterBean that carries only the new project id, plus an empty back
	            // page.
	            account.updateCurrentProject(user.getId(),Integer.parseInt(selectProjectId)); 
				cx.getField("current_project_id").setValue(selectProjectId);
				//为新的项目创建新的数据过滤条件
				QueryParameterBean qu = new QueryParameterBean();
				qu.current_project_id=Integer.parseInt(selectProjectId);
				cx.setQuerybean(qu);
				
				cx.setBackPage("");
				user.setCurrProjectId(Integer.parseInt(selectProjectId));
				Project pj = new Project();
				// Summary, project bean and role are replaced only when the lookup returns a row;
				// otherwise only the ids set above change.
				ProjectTable t = pj.queryProjectById(user.getCurrProjectId());
				if(t!=null){							
					ProjBean projObj =new ProjBean();
					projObj.setId(t.getId());
					projObj.setName(t.getName());
					projObj.setEnabled(t.getEnabled()==1?true:false);
					projObj.setStatus(t.getStatus().intValue());
					if(t.getViewState() == null){
						projObj.setView_state(0);
					}else{
						projObj.setView_state(Integer.valueOf(t.getViewState()+""));
					}
					projObj.setDescription(t.getDescription());
					UserSummary u = new UserSummary();
					u.setProjectID(user.getCurrProjectId());
					u.setProjectName(t.getName());
					u.setUserID(user.getId());
					u.setUserName(user.getUserName());
					u.setUction(userAccount.getUserDataFileter(user.getUserName(), Integer.parseInt(selectProjectId)));
					u.setUserORadmin(String.valueOf(user.getId()));
			 // These DaoFactoryImpl fields are static and shared by all requests; they hold the
			 // project id string and user name of the latest switch.
			 DaoFactoryImpl.dataSourceName =u.getProjectID().toString();
			 DaoFactoryImpl.dataSourceId = u.getUserName();   
					//设置增删改查权限
					session.setAttribute("Summary",  u);
					session.setAttribute("projectBean",  projObj);
					Role tr=null;
					new Priority();
					// The role for this user and project is looked up, and fabricate is called
					// with the project id. It is then stored as "my_role", which doQueryMenu
					// reads.
					tr=Priority.getRoleByUsername(u.getUserID(), u.getAccessLevel(), user.getCurrProjectId());
					tr.fabricate(user.getCurrProjectId());
					cx.getField("my_role").setValue(tr);
					
				}
			
			}
			
			
		}
	    jsonObject.put("changeProject", true);
		response.getWriter().print(jsonObject.toString());
		return null;
	}
}
