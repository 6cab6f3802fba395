/*
 * Serves the run-log list page for the current project, taking the project ID from the session
 * "Summary" object. readLogRun loads every log and resets the session filter map and page index.
 * selectLogRun replaces the map with the form's filters. changeList only moves the page index.
 * sortList adds order keys to the session map and queries again. Every handler forwards to the
 * same JSP, and sortList needs readLogRun or selectLogRun to have run first so that "map" exists
 * in the session.
 */
package com.ixvavex.manualtest.struts.action;

import com.ixvavex.manualtest.service.inter.RunLogService;
import com.ixvavex.manualtest.struts.form.LogRunListForm;
import com.ixvavex.manualtest.util.ServiceFactory;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * ABSTRACT: Handle runLog List functions.<br>
 */
public class LogRunListAction extends BaseAction {

    /**
     * Static, so one counter is shared by every request handled by this class, not kept per
     * session; its parity picks the sort direction.
     */
    private static int sortCount = 0;
    
    private RunLogService logRunListService;

    public LogRunListAction() {        
        logRunListService = ServiceFactory.getLogRunListService();        
    }

    public ActionForward readLogRun(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        /* 取得project ID */
        UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");        
        request.setAttribute("logRunList", logRunListService.listRunLogsByProject(summary.getProjectID().toString()));
        // A fresh empty map clears earlier filters, and sortList relies on this session entry
        // existing.
        request.getSession().setAttribute("map", new HashMap());
        request.getSession().setAttribute("nowpage", Integer.valueOf(0));
        return new ActionForward("/mc/mclogrunlist.jsp");
    }

    public ActionForward changeList(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The nextpage parameter must be present and an integer or parsing throws; no list is
        // reloaded here.
        request.getSession().setAttribute("nowpage", Integer.parseInt(request.getParameter("nextpage").toString()));
        return new ActionForward("/mc/mclogrunlist.jsp");
    }

    public ActionForward selectLogRun(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        //取得project ID
        UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
                
        // Both filter texts pass through Ixvavex.getUTFString and are kept in the session; if
        // getMap returns null, toString throws.
        request.getSession().setAttribute("StringRunName", Ixvavex.getUTFString(((LogRunListForm)actionForm).getMap("String-%-runName-%").toString()));
        request.getSession().setAttribute("StringRunPlanName", Ixvavex.getUTFString(((LogRunListForm)actionForm).getMap("String-%-runPlanName-%").toString()));
        
        request.setAttribute("logRunList", logRunListService.listRunLogsByFilter(((LogRunListForm) actionForm).getMapList(), summary.getProjectID()));
        // The form's filter map becomes the session map, so later sortList calls keep this filter
        // and add their order keys to it.
        request.getSession().setAttribute("map", ((LogRunListForm) actionForm).getMapList());
        request.getSession().setAttribute("nowpage", Integer.valueOf(0));
        return new ActionForward("/mc/mclogrunlist.jsp");
    }

    public ActionForward sortList(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        request.getSession();
        String sortCase = request.getParameter("case");
        Map map = (Map) request.getSession().getAttribute("map");
        
        // 每次排序切换升序/降序
        sortCount++;
        // Example: the first sort raises sortCount to 1, which is odd, so asc; the second raises
        // it to 2, so desc.
        if (sortCount % 2 == 0) {
            map.put("orderby", "desc");
        } else {  
            map.put("orderby", "asc");
        }
        
        // The case parameter must be present or equals throws; an unrecognized value leaves any
        // earlier order key in the map unchanged.
        if (sortCase.equals("success")) {
            map.put("order", "runSuccessNum");
        } else if (sortCase.equals("fail")) {
            map.put("order", "runFailNum");
        } else if (sortCase.equals("time")) {
            map.put("order", "runStarttime");
        }    
        
        UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");        
        // The map is changed in place inside the session, so the chosen order and direction carry
        // over to later requests.
        request.setAttribute("logRunList", logRunListService.listRunLogsByStatus(map, summary.getProjectID()));
        
        return new ActionForward("/mc/mclogrunlist.jsp");
    }
}
