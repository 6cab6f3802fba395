/*
 * Loads the run-by-case details for the run ID in the form map and forwards to the run info page
 * with them in the "RunInfo" request attribute.
 */
package com.ixvavex.manualtest.struts.action;

import com.ixvavex.manualtest.service.inter.RunByCaseService;
import com.ixvavex.manualtest.struts.form.RunInfoForm;
import com.ixvavex.manualtest.util.ServiceFactory;
import com.ixvavex.manualtest.util.Ixvavex;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * ABSTRACT: Handle run information manage.<br>
 */
public class RunInfoAction extends BaseAction {

    /**
     * Obtained once from ServiceFactory when the action is built.
     */
    private RunByCaseService runInfoService;

    public RunInfoAction() {
        runInfoService = ServiceFactory.getRunInfoService();
    }

    public ActionForward readRunInfo(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {

        RunInfoForm runInfoForm = (RunInfoForm) actionForm;
        // The run ID is read from the form map key "Integer-runID" and passed through
        // Ixvavex.getUTFString before the lookup; a missing key throws on toString.
        request.setAttribute("RunInfo", runInfoService.getRunByCaseForm(Ixvavex.getUTFString(runInfoForm.getMap("Integer-runID").toString())));
        return new ActionForward("/mc/mcruninfo.jsp");
    }   
}
