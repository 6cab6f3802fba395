/*
 * Deletes automated or manual test run logs for the session's project, filtered by a date range,
 * run user and run name taken from the form map. Both handlers read the filters the same way, pass
 * them to a different delete method on the shared case log DAO, and forward to the log management
 * page with a success or failure message in the "info" request attribute.
 */
package com.ixvavex.manualtest.struts.action;

import com.ixvavex.manualtest.dao.impl.AllrunCaselogDAO;
import com.ixvavex.manualtest.dao.impl.McmRunLogBaseinfoDAO;
import com.ixvavex.manualtest.struts.form.LogRunListForm;
import com.ixvavex.manualtest.util.UserSummary;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ReportLogAction extends BaseAction{
    
    private McmRunLogBaseinfoDAO mcmRunLogDAO;    
    
    /**
     * Created once per action instance and used by both delete handlers.
     */
    private AllrunCaselogDAO allRunCaseLogDAO;
    
    public ReportLogAction() {
        this.mcmRunLogDAO = new McmRunLogBaseinfoDAO();
        
        this.allRunCaseLogDAO = new AllrunCaselogDAO();
    }
    
    /**
     * Falls back to "0" when the session user has no project selected; the "Summary" session entry
     * itself must exist or this throws.
     */
    private String getProjectId(HttpServletRequest request) {        
        UserSummary userSummary = (UserSummary) request.getSession().getAttribute("Summary");        
        return (null == userSummary.getProjectID() ? "0" : userSummary.getProjectID().toString());        
    }
    
    public ActionForward deleteAutoLog(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String projectID = getProjectId(request);        
        
        // Each of the four keys must have a value in the form map because toString is called on it
        // directly; an empty string is passed on unchanged.
        String startTime = ((LogRunListForm)actionForm).getMap("startTime").toString();
        String endTime = ((LogRunListForm)actionForm).getMap("endTime").toString();
        String runUser = ((LogRunListForm)actionForm).getMap("runUser").toString();
        String runName = ((LogRunListForm)actionForm).getMap("runName").toString();
        
        // Widens the start day to midnight and the end day to 23:59:59, so a range from one day to
        // another takes in both whole days.
        if ((startTime != null) && !startTime.equals("")) {
            startTime += " 00:00:00";
        }  
        if ((endTime != null) && !endTime.equals("")) {
            endTime += " 23:59:59";
        }
        
        // The DAO's boolean alone picks the message; either way the user returns to the same page.
        boolean result = allRunCaseLogDAO.deleteAutoLog(projectID, startTime, endTime, runUser, runName);
        
        if (result) {
            request.setAttribute("info", "删除自动测试报告成功！");
        } else {
            request.setAttribute("info", "删除自动测试报告失败！");
        }
        // Forwards by direct path rather than through a mapping name, so the page shows the "info"
        // message in place.
        return new ActionForward("/tcreport/log_mgt.jsp");
    }
    
    /**
     * Matches deleteAutoLog step for step, except that it calls the manual log delete and sets
     * manual report messages.
     */
    public ActionForward deleteManualLog(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String projectID = getProjectId(request);        
        
        String startTime = ((LogRunListForm)actionForm).getMap("startTime").toString();
        String endTime = ((LogRunListForm)actionForm).getMap("endTime").toString();
        String runUser = ((LogRunListForm)actionForm).getMap("runUser").toString();
        String runName = ((LogRunListForm)actionForm).getMap("runName").toString();
        
        if ((startTime != null) && !startTime.equals("")) {
            startTime += " 00:00:00";
        }        
        if ((endTime != null) && !endTime.equals("")) {
            endTime += " 23:59:59";
        }
        
        boolean result = allRunCaseLogDAO.deleteManualLog(projectID, startTime, endTime, runUser, runName);
        if (result) {
            request.setAttribute("info", "删除手工测试报告成功！");
        } else {
            request.setAttribute("info", "删除手工测试报告失败！");
        }
        return new ActionForward("/tcreport/log_mgt.jsp");
    }
}
