/*
 * Serves bug-tracking requests over HTTP. GET and POST both go to dispatch, which reads the oper
 * parameter and builds an argument JSONObject from the logged-in user's UserSummary and from
 * request parameters. It passes that object to the matching method of the shared ImportService and
 * prints the resulting JSONObject as the response body. For getWorkflowInfo the result is nested
 * under returnInfo instead. A session without a Summary attribute gets a session_out object, and
 * an unrecognised oper gets an empty object because json is never replaced.
 */
package com.lormeria.cbod.flex.servlet;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.factory.ClientServices;
import com.lormeria.cbod.flex.service.ImportService;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

public class BugServlet extends HttpServlet {
    /**
     * Fetched once when the servlet is instantiated. It is then shared by every request this
     * servlet instance serves, and those requests may run on concurrent container threads.
     */
    ImportService bugService = ClientServices.getInstance().getService();

	/**
	 * json starts empty. A branch either replaces it with the service's returned object or adds a
	 * returnInfo key to it, and whatever it holds after the branch chain is printed once at the
	 * end.
	 */
	protected void dispatch(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
    	JSONObject json = new JSONObject();
    	// getSession() creates a session when the request has none. A missing language attribute
    	// becomes the four-letter string "null" through String.valueOf, and that string is what
    	// reportBug, queryInfoForView and operateWorkFlow receive.
    	String language = String.valueOf(req.getSession().getAttribute("language"));
        try {
            // Must run before the first getParameter call, because the container fixes the request
            // encoding when it first parses parameters. Moved lower, non-ASCII values would be
            // decoded with the default charset.
            req.setCharacterEncoding("UTF-8");
            String oper = req.getParameter("oper");
            // The language lookup above already called getSession(), which creates a session when
            // none exists. This call therefore returns that session rather than null, so a request
            // without a login still reaches the Summary check and is answered with session_out.
            HttpSession session= req.getSession(false);
            if (session != null) {
                // Set before getWriter is called below, because the response charset is ignored
                // once the writer has been obtained.
                resp.setCharacterEncoding("UTF-8");
                // projectId, userId, workflow, user name and access level all come from this
                // session object and never from request parameters, so a client cannot choose
                // them.
                UserSummary user = (UserSummary) session.getAttribute("Summary");
                // 判断session是否过期
                if (user==null) {
                    // No service is called in this case, so the response holds only this key.
                    json.put("session_out", "session is out");
                } else {
                    // A fresh object is built on each request, and each branch fills in only its
                    // own set of keys.
                    JSONObject argsObj = new JSONObject();
                    
                    if ("queryBugBaseInfo".equals(oper)) {
                        argsObj.put("projectId", user.getProjectID());
                        // The service result replaces json, so the response body is exactly the
                        // object the service returned.
                        json = bugService.queryBugBaseInfo(argsObj);
                    }else if("queryBugDetailBaseInfo".equals(oper)){
                    	argsObj.put("projectId", user.getProjectID());
                    	json = bugService.queryBugDetailBaseInfo(argsObj);
                    }else if ("bugReport".equals(oper)) {
                        argsObj.put("projectId", user.getProjectID());
                        argsObj.put("userId", user.getUserID());
                        argsObj.put("workflow", user.getWorkflowId());
                        argsObj.put("userName", user.getUserName());
                        argsObj.put("accessLevel", user.getAccessLevel());
                        argsObj.put("runCaseId", req.getParameter("runCaseId"));
                        argsObj.put("runCaseFile", req.getParameter("runCaseFile"));
                        // Source and destination folders are built per project under the web
                        // application's real path. For example, with a real path of /srv/app and
                        // project 7, fromPath is /srv/app/file/7/runCase/ and toPath is
                        // /srv/app/file/7/bug/.
                        argsObj.put("fromPath", getServletContext().getRealPath("/") + "/file/" + user.getProjectID() + "/runCase/");
                        argsObj.put("toPath", getServletContext().getRealPath("/") + "/file/" + user.getProjectID() + "/bug/");
                        argsObj.put("timePath", req.getParameter("timePath"));
                        // Only the alias, category, description and summary pass through
                        // Ixvavex.getUTFString. The other text fields are forwarded as the
                        // container decoded them.
                        argsObj.put("bug_table_alias", Ixvavex.getUTFString(req.getParameter("bug_table_alias")));
                        argsObj.put("bug_text_table_additional_information", req.getParameter("bug_text_table_additional_information"));
                        argsObj.put("bug_table_category", req.getParameter("bug_table_category"));
                        argsObj.put("category", Ixvavex.getUTFString(req.getParameter("category")));
                        argsObj.put("fk_case_id", req.getParameter("fk_case_id"));
                        argsObj.put("bug_table_reproducibility", req.getParameter("bug_table_reproducibility"));
                        argsObj.put("bug_table_severity", req.getParameter("bug_table_severity"));
                        argsObj.put("bug_table_priority", req.getParameter("bug_table_priority"));
                        argsObj.put("bug_table_deadline", req.getParameter("bug_table_deadline"));
                        // profile and bug_table_cc_id are fixed at 0 rather than read from the
                        // request.
                        argsObj.put("profile", 0);
                        argsObj.put("bug_table_handler_id", req.getParameter("bug_table_handler_id"));
                        argsObj.put("bug_table_cc_id", 0);
                        argsObj.put("bug_text_table_description", Ixvavex.getUTFString(req.getParameter("bug_text_table_description")));
                        argsObj.put("bug_table_summary", Ixvavex.getUTFString(req.getParameter("bug_table_summary")));
                        argsObj.put("bugfiletableId", req.getParameter("bugfiletableId"));
                        argsObj.put("customfield", req.getParameter("customfield"));                       
                        json = bugService.reportBug(argsObj, language);
                    }else if ("getBugList".equals(oper)) {
                        argsObj.put("projectId", user.getProjectID());
                        argsObj.put("userId", user.getUserID());
                        // Filter, ordering and paging values are forwarded as raw strings.
                        // getParameter yields null for an absent parameter, and no parsing or
                        // range check happens here.
                        argsObj.put("startTime", req.getParameter("startTime"));
                        argsObj.put("endTime", req.getParameter("endTime"));
                        argsObj.put("user_ids", req.getParameter("user_ids")); 
                        argsObj.put("statusId",req.getParameter("statusId"));
                        argsObj.put("flag",req.getParameter("flag"));
                        argsObj.put("orderData", req.getParameter("orderData"));
                        argsObj.put("orderType",req.getParameter("orderType"));
                        argsObj.put("pageIndex",req.getParameter("pageIndex"));
                        json = bugService.getBugList(argsObj);
                    }else if("queryInfoForView".equals(oper)){
                    	argsObj.put("projectId", user.getProjectID());
                    	json = bugService.queryInfoForView(argsObj, language);
                    }else if("getWorkflowInfo".equals(oper)){
                    	argsObj.put("curr_activity_id", req.getParameter("curr_activity_id"));
                    	argsObj.put("currentStatusId", req.getParameter("statusId"));
                    	argsObj.put("bugId", req.getParameter("bugId"));
                    	argsObj.put("userId",user.getUserID());
                    	argsObj.put("workflow", req.getParameter("bugId"));
                    	argsObj.put("workFlowId", user.getWorkflowId());
                    	argsObj.put("accessLevel", user.getAccessLevel());
                    	// roleId and accessLevel both carry the session user's access level.
                    	argsObj.put("roleId", user.getAccessLevel());
                    	argsObj.put("projectId", user.getProjectID());
                    	// Unlike the other branches, the service result is nested under returnInfo
                    	// inside the otherwise empty json, so the client reads it from that key.
                    	json.put("returnInfo", bugService.getWorkflowInfo(argsObj));
                    }else if("operateWorkFlow".equals(oper)){
                    	argsObj.put("projectId", user.getProjectID());
                    	argsObj.put("userId",user.getUserID());
                    	argsObj.put("workFlowId", user.getWorkflowId());
                    	argsObj.put("roleId", user.getAccessLevel());
                    	argsObj.put("userName", user.getUserName());
                    	argsObj.put("field", Ixvavex.getUTFString(req.getParameter("field")));
                    	argsObj.put("bugId", req.getParameter("bugId"));
                    	argsObj.put("state", Ixvavex.getUTFString(req.getParameter("state")));
                    	argsObj.put("tar_activity_id", Ixvavex.getUTFString(req.getParameter("tar_activity_id")));                    	               
                    	argsObj.put("custom_field", Ixvavex.getUTFString(req.getParameter("custom_field")));
                    	
                    	 argsObj.put("bug_table_alias", Ixvavex.getUTFString(req.getParameter("bug_table_alias")));
                         // For this operation the form field bug_text_table_additional_information
                         // is sent under the key bug_text_table_remark. The remaining bug fields
                         // use the same keys and decoding as bugReport.
                         argsObj.put("bug_text_table_remark", req.getParameter("bug_text_table_additional_information"));
                         argsObj.put("bug_table_category", req.getParameter("bug_table_category"));
                         argsObj.put("category", Ixvavex.getUTFString(req.getParameter("category")));
                         argsObj.put("fk_case_id", req.getParameter("fk_case_id"));
                         argsObj.put("bug_table_reproducibility", req.getParameter("bug_table_reproducibility"));
                         argsObj.put("bug_table_severity", req.getParameter("bug_table_severity"));
                         argsObj.put("bug_table_priority", req.getParameter("bug_table_priority"));
                         argsObj.put("bug_table_deadline", req.getParameter("bug_table_deadline"));
                         argsObj.put("profile", 0);
                         argsObj.put("bug_table_handler_id", req.getParameter("bug_table_handler_id"));
                         argsObj.put("bug_table_cc_id", 0);
                         argsObj.put("bug_text_table_description", Ixvavex.getUTFString(req.getParameter("bug_text_table_description")));
                         argsObj.put("bug_table_summary", Ixvavex.getUTFString(req.getParameter("bug_table_summary")));
                         argsObj.put("bugfiletableId", req.getParameter("bugfiletableId")); 
                    	
                    	json = bugService.operateWorkFlow(argsObj, language);
                    }else if("queryFilterBaseInfo".equals(oper)){
                    	// The filter list, save, delete and default operations are scoped by both
                    	// projectId and userId from the session. searchBugByFilter sends only
                    	// projectId together with the filter string.
                    	argsObj.put("projectId", user.getProjectID());
                    	argsObj.put("userId", user.getUserID());
                    	json = bugService.queryFilterBaseInfo(argsObj);
                    }else if("saveFilter".equals(oper)){
                    	argsObj.put("projectId", user.getProjectID());
                    	argsObj.put("userId", user.getUserID());
                    	argsObj.put("filterName", req.getParameter("filterName"));
                    	argsObj.put("filterCondition", req.getParameter("filterCondition"));
                    	json = bugService.saveFilter(argsObj);
                    }else if("deleteFilter".equals(oper)){
                    	argsObj.put("projectId", user.getProjectID());
                    	argsObj.put("userId", user.getUserID());
                    	argsObj.put("id", req.getParameter("id"));
                    	json = bugService.deleteFilter(argsObj);
                    }else if("defaultFilter".equals(oper)){
                    	argsObj.put("projectId", user.getProjectID());
                    	argsObj.put("userId", user.getUserID());
                    	argsObj.put("id", req.getParameter("id"));
                    	json = bugService.setDefaultFilter(argsObj);
                    }else if("searchBugByFilter".equals(oper)){
                    	argsObj.put("projectId", user.getProjectID());
                    	argsObj.put("filterString", req.getParameter("filterString"));
                    	json = bugService.searchBugByFilter(argsObj);
                    }

                    
                }
                // Reached both for the session_out case and for every oper, including unknown
                // ones, which print {}.
                PrintWriter out = resp.getWriter();
                out.print(json.toString());
            }

        } catch (Exception e) {
            // Any exception from parameter reading, the service call or writing is only printed to
            // standard error. Nothing is written to the response after the point of failure.
            e.printStackTrace();
        }
    }

    /**
     * GET and POST share the same handling, so any oper can be sent either way.
     */
    @Override
    public void doGet(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        dispatch(req, resp);
    }

    @Override
    public void doPost(HttpServletRequest req, HttpServletResponse resp) throws ServletException, IOException {
        dispatch(req, resp);
    }

}
