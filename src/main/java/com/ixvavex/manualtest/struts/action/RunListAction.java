/*
 * Serves the run list page for the current project, reading the project ID from the session
 * "Summary" object. readRunList loads all runs, starts an empty session filter map and resets the
 * page index. selectRunList replaces the map with the form's filters and records the planState
 * choice. changeList only sets the page index. sortList flips the direction stored in the map and
 * reruns the filtered query, so it needs "map" to be in the session already.
 */
package com.ixvavex.manualtest.struts.action;

import com.ixvavex.manualtest.service.inter.ProjectQueryService;
import com.ixvavex.manualtest.struts.form.RunListForm;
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
 * ABSTRACT: Handle run List functions.<br>
 */
public class RunListAction extends BaseAction {

    private ProjectQueryService runListService;

    public RunListAction() {
        runListService = ServiceFactory.getRunListService();
    }    

    public ActionForward readRunList(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        UserSummary userSummary = (UserSummary) request.getSession().getAttribute("Summary");
        request.getSession().setAttribute("nowpage", Integer.valueOf(0));
        // The project ID string is passed through Ixvavex.getUTFString before the unfiltered
        // query.
        request.setAttribute("allRunInfo", runListService.listProjectQueries(Ixvavex.getUTFString(userSummary.getProjectID().toString())));
        request.getSession().setAttribute("map", new HashMap());
        return new ActionForward("/mc/mcrunlist.jsp");
    }

    public ActionForward selectRunList(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {

        RunListForm caseListForm = (RunListForm) actionForm;
        request.getSession().setAttribute("nowpage", Integer.valueOf(0));
        // Stored apart from the filter map under selectedIndex, so the chosen planState value
        // stays available in the session.
        request.getSession().setAttribute("selectedIndex", caseListForm.getMap("Integer-planState"));
        UserSummary userSummary = (UserSummary) request.getSession().getAttribute("Summary");
        request.setAttribute("allRunInfo", runListService.listProjectQueriesByFilter(caseListForm.getMapList(), userSummary.getProjectID().toString()));
        request.getSession().setAttribute("map", caseListForm.getMapList());
        return new ActionForward("/mc/mcrunlist.jsp");
    }   

    public ActionForward changeList(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // The nextpage parameter must be present and an integer or parsing throws; nothing is
        // queried again here.
        request.getSession().setAttribute("nowpage", Integer.parseInt(request.getParameter("nextpage").toString()));
        return new ActionForward("/mc/mcrunlist.jsp");
    }

    public ActionForward sortList(ActionMapping actionMapping, ActionForm actionForm, HttpServletRequest request, HttpServletResponse response) throws Exception {
        Map map = (Map) request.getSession().getAttribute("map");
        // The direction toggles on the map's own value, so a missing orderby or desc gives asc:
        // the first sort after readRunList is ascending, the next descending.
        if ("asc".equals(map.get("orderby"))) {
            map.put("orderby", "desc");
        } else {
            map.put("orderby", "asc");
        }    

        // The sort column is always runAddTime, and any filters that selectRunList left in the map
        // stay in effect.
        map.put("order", "runAddTime");
        UserSummary userSummary = (UserSummary) request.getSession().getAttribute("Summary");
        request.setAttribute("allRunInfo", runListService.listProjectQueriesByFilter(map, userSummary.getProjectID().toString()));

        return new ActionForward("/mc/mcrunlist.jsp");  
    }
}
