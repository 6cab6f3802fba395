/*
 * Builds the session user's project list as ProjBean objects, stores it in the session as
 * "lsAllProjects" and forwards to "tosysmain". ProjectAction.doQuery returns that list when it is
 * not empty. With no "userBean" in the session an empty list is stored, which leads doQuery to
 * rebuild the list itself.
 */
package com.allarel.struts.actions;

import com.allarel.bean.ProjBean;
import com.allarel.bean.UsrBean;
import com.hibernate.mapping.ProjectTable;
import com.norvono.webteller.appbean.Project;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ToDesktopAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		UsrBean item = (UsrBean) request.getSession().getAttribute("userBean");
		UsrBean userBean = null;
		Project pj = new Project();
		List<ProjBean> queryList;
		queryList = new ArrayList<ProjBean>();
		// Each ProjectTable row linked to the user's id is copied. enabled 1 becomes true and any
		// other value false; a null view state becomes 0, and any other value is parsed from its
		// string form.
		if(item != null){
			userBean = item;
			java.util.List<ProjectTable> lsAllProjects = pj.queryProjectByUserId(userBean.getId());
			 	for(ProjectTable t : lsAllProjects){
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
    				 
    				 queryList.add(projObj);
    		 }
		 }
		request.getSession().setAttribute("lsAllProjects", queryList);
		return mapping.findForward("tosysmain");
	}

}
