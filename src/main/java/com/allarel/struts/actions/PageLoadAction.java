/*
 * Dispatch action whose relocation method reads the model request parameter and returns no
 * forward.
 */
package com.allarel.struts.actions;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.actions.DispatchAction;

public class PageLoadAction extends DispatchAction{

	public ActionForward relocation(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		String modelId = request.getParameter("model");
		// A null forward tells Struts not to forward anywhere, so the response is left as this
		// method leaves it.
		return null;
	
	}

}
