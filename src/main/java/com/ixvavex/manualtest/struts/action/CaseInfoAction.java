/*
 * Struts action for changing a project case's state. changeCaseInfoState ignores its request and
 * form and always forwards to /mc/close.jsp. Its ProjectQueryService field comes from
 * ServiceFactory when the action instance is constructed.
 */
package com.ixvavex.manualtest.struts.action;

import com.ixvavex.manualtest.service.inter.ProjectQueryService;
import com.ixvavex.manualtest.util.ServiceFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 项目用例
 */
public class CaseInfoAction extends BaseAction {    
	private ProjectQueryService runListService = ServiceFactory.getRunListService();
       
    public ActionForward changeCaseInfoState(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		return new ActionForward("/mc/close.jsp");
	}
}
