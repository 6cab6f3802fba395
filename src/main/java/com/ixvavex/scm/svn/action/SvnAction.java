/*
 * Struts dispatch action for the SVN screens; its one handler casts the submitted form to
 * SvnActionForm and returns null, which Struts takes as no forward to follow.
 */
package com.ixvavex.scm.svn.action;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

import com.ixvavex.scm.svn.form.SvnActionForm;

public class SvnAction extends DispatchAction{

	/**
	 * DispatchAction routes here when the mapping's dispatch parameter names process; the mapping
	 * must supply an SvnActionForm, or the cast throws ClassCastException.
	 */
	public ActionForward process(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		SvnActionForm actionForm = (SvnActionForm) form;
		return null;
	}
	

}
