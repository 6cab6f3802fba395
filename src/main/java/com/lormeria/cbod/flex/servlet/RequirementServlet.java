/*
 * Handles requirement-management requests by dispatching on the "oper" request parameter to a
 * DetailService fetched once from ServiceRegistry. GET and POST both go through processRequest. It
 * checks for a session holding a UserSummary, then builds a JSONObject from request parameters and
 * the summary's project ID, user name or user ID, and passes it to the matching service call. Some
 * branches replace the response object with the service result, while others wrap the result under
 * "returnInfo". The JSON is written to the response only when a session exists and no exception is
 * thrown.
 */
package com.lormeria.cbod.flex.servlet;

import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.factory.ServiceRegistry;
import com.lormeria.cbod.flex.service.DetailService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.jfree.util.Log;

public class RequirementServlet extends HttpServlet{
	/**
	 * Resolved once, when the servlet instance is constructed, and then shared by every request
	 * that instance handles.
	 */
	private DetailService reqService = ServiceRegistry.getInstance().getDetailService();
	/**
	 * "deprecation" covers request.getRealPath in the deleteReq branch.
	 */
	@SuppressWarnings({ "deprecation", "unused" })
	protected void processRequest(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// Default response: an unrecognised or absent oper with a valid summary still prints "{}".
		JSONObject json = new JSONObject();
		// Read before the try block. If the attribute is absent, String.valueOf yields the text
		// "null". The value is passed to the delete, save, add-reviewer and clear-review calls.
		String language=String.valueOf(request.getSession().getAttribute("language"));
		try {
			// Must run before the first getParameter call so POST form values are decoded as
			// UTF-8.
			request.setCharacterEncoding("UTF-8");
			String operation = request.getParameter("oper");
			HttpSession session = request.getSession(false);
			if (session != null) {
				response.setCharacterEncoding("UTF-8");
				UserSummary summary = (UserSummary) session
						.getAttribute("Summary");
				// Without a summary, the client receives {"session_out":"session is out"} instead
				// of operation data.
				if (summary == null) {
					json.put("session_out", "session is out");
				} else if ("load".equals(operation)) {
					String id = request
							.getParameter("id");
					String queryStr=request.getParameter("queryStr");
					
					// The id is parsed as an int. A missing or non-numeric id throws
					// NumberFormatException, which the catch below absorbs, so no body is written.
					json.put("returnInfo",
							reqService.listRequirements(Integer.parseInt(id),queryStr,
									summary.getProjectID()));
					Log.info("json:"+json.toString());
				} else if ("addReq".equals(operation)) {
					JSONObject paramJson = new JSONObject();
					paramJson.put("flag", request.getParameter("flag"));
					paramJson.put("reqName", request.getParameter("reqName"));
					paramJson.put("reqTheme", request.getParameter("reqTheme"));
					paramJson.put("priority", request.getParameter("priority"));
					paramJson.put("type", request.getParameter("type"));
					paramJson.put("remark", request.getParameter("remark"));
					paramJson.put("level", request.getParameter("level"));
					paramJson.put("parentId", request.getParameter("parentId"));
					// The project and user come from the session summary rather than from request
					// parameters.
					paramJson.put("projectId", summary.getProjectID());
					paramJson.put("userName", summary.getUserName());
					json = reqService.addRequirement(paramJson);
				}else if ("deleteReq".equals(operation)) {
					JSONObject paramJson = new JSONObject();
					paramJson.put("reqId", request.getParameter("reqId"));
					paramJson.put("projectId", summary.getProjectID());
					// The web application's filesystem root is passed so the service can work with
					// files under it.
					paramJson.put("path", request.getRealPath("/"));
					// The service's result object becomes the whole response, replacing the empty
					// default.
					json = reqService.deleteRequirement(paramJson,language);
				}else if ("saveReqInfo".equals(operation)){
					JSONObject paramJson = new JSONObject();
					paramJson.put("reqname",request.getParameter("reqname"));
					paramJson.put("covProirity",request.getParameter("covProirity"));
					paramJson.put("covType",request.getParameter("covType"));
					paramJson.put("covDesc",request.getParameter("covDesc"));
					paramJson.put("covcover",request.getParameter("covcover"));
					paramJson.put("covTheme",request.getParameter("covTheme"));
					paramJson.put("covReqRBT",request.getParameter("covReqRBT"));
					paramJson.put("oldCovReqName",request.getParameter("oldCovReqName"));
					
					paramJson.put("reqId", request.getParameter("reqId"));
					paramJson.put("projectId", summary.getProjectID());
					paramJson.put("userName", summary.getUserName());
					json = reqService.saveRequirementInfo(paramJson,language);
				}else if ("loadSetGroup".equals(operation)) {
					// Only the session's project scopes this lookup; no request parameters are
					// used.
					json.put("returnInfo",
							reqService.getRequirementGroups(summary.getProjectID()));
				}else if ("loadSceneByReqIds".equals(operation)){
					JSONObject paramJso=new JSONObject();
					paramJso.put("sceneName", request.getParameter("sceneName"));
					paramJso.put("detail", request.getParameter("detail"));
					paramJso.put("projectId", summary.getProjectID());
					json.put("returnInfo", reqService.getSceneByReqIds(paramJso));
				}else if("queryCaseByScene".equals(operation)){
					JSONObject paramJso=new JSONObject();
					paramJso.put("projectId", summary.getProjectID());
					paramJso.put("caseName", request.getParameter("caseName"));
					paramJso.put("sceneDetail", request.getParameter("sceneDetail"));
					// An empty coverage or rbtTotal string becomes null; an absent parameter is
					// already null. For example, coverage="" and coverage missing are treated
					// alike.
					paramJso.put("coverage", "".equals(request.getParameter("coverage"))?null:request.getParameter("coverage"));
					paramJso.put("rbtTotal", "".equals(request.getParameter("rbtTotal"))?null:request.getParameter("rbtTotal"));
					json.put("returnInfo",reqService.queryCaseByScene(paramJso));
				}else if("createGuid".equals(operation)){
					JSONObject paramJson = new JSONObject();
					paramJson.put("projectId", summary.getProjectID());
					paramJson.put("group",request.getParameter("group"));
					paramJson.put("name", request.getParameter("name"));
					paramJson.put("version", request.getParameter("version"));
					paramJson.put("desc", request.getParameter("desc"));
					paramJson.put("detail", request.getParameter("detail"));
					json = reqService.createGuid(paramJson);
				}else if("saveTestItem".equals(operation)){
					JSONObject paramJson = new JSONObject();
					paramJson.put("projectId", summary.getProjectID());
					paramJson.put("reqId",request.getParameter("reqId"));
					paramJson.put("detail",request.getParameter("detail"));
					json =reqService.saveTestItem(paramJson);
				}else if("queryTestItem".equals(operation)){
					JSONObject  paramJson=new JSONObject();
					paramJson.put("projectId", summary.getProjectID());
					paramJson.put("reqId", request.getParameter("reqId"));
					// Query branches wrap the service result under "returnInfo", while mutating
					// branches return the service's own JSON.
					json.put("returnInfo",reqService.queryTestItem(paramJson));
				}else if("queryReviewer".equals(operation)){
					JSONObject paramJson=new JSONObject();
					paramJson.put("projectId", summary.getProjectID());
					paramJson.put("fkid", request.getParameter("reqId"));
					// Every review-related branch sends the requirement id under "fkid" and sets
					// "type", so the service sees a generic foreign key plus a kind marker.
					paramJson.put("type", 1);
					json.put("returnInfo", reqService.queryReviewer(paramJson));
				}else if("addReviewer".equals(operation)){
					JSONObject paramJson=new JSONObject();
					paramJson.put("projectId", summary.getProjectID());
					paramJson.put("userId",summary.getUserID());
					paramJson.put("fkid",request.getParameter("reqId"));
					paramJson.put("detail",request.getParameter("detail"));
					paramJson.put("type", 1);
					paramJson.put("userName", summary.getUserName());
					// Unlike reviewItems, this call also receives the session's user ID, user name
					// and language.
					json=reqService.addReviewer(paramJson,language);
				}else if("reviewItems".equals(operation)){
					JSONObject paramJson=new JSONObject();
					paramJson.put("projectId", summary.getProjectID());
					paramJson.put("fkid",request.getParameter("reqId"));
					paramJson.put("reviewId", request.getParameter("reviewId"));
					paramJson.put("status",request.getParameter("status"));
					paramJson.put("type", 1);
					paramJson.put("remark", request.getParameter("remark"));
					json=reqService.reviewItems(paramJson);
				}else if("deleteReview".equals(operation)){
					JSONObject paramJson=new JSONObject();
					paramJson.put("projectId", summary.getProjectID());
					paramJson.put("fkid", request.getParameter("reqId"));
					paramJson.put("reviewId", request.getParameter("reviewId"));
					// The session's user ID is sent along with the review id.
					paramJson.put("userId", summary.getUserID());
					paramJson.put("type", 1);
					json =reqService.deleteReview(paramJson);
				}else if("queryRereviewItem".equals(operation)){
					JSONObject paramJson=new JSONObject();
					paramJson.put("projectId", summary.getProjectID());
					paramJson.put("fkid", request.getParameter("reqId"));
					paramJson.put("userId", summary.getUserID());
					paramJson.put("type", 1);
					paramJson.put("type", request.getParameter("type"));
					json.put("returnInfo", reqService.queryRereviewItem(paramJson));
				}else if("clearAllReview".equals(operation)){
					JSONObject  paramJson =new JSONObject();
					paramJson.put("projectId", summary.getProjectID());
					paramJson.put("fkid", request.getParameter("reqId"));
					paramJson.put("type",1 );
					paramJson.put("userId", summary.getUserID());
					paramJson.put("userName", summary.getUserName());
					// Clearing all reviews sends the acting user's ID, name and language.
					json=reqService.clearAllReview(paramJson,language);
				}else if("querySceneCase".equals(operation)){
					JSONObject paramJson = new JSONObject();
					paramJson.put("projectId", summary.getProjectID());
					paramJson.put("reqId", request.getParameter("reqId"));
					json.put("returnInfo", reqService.querySceneCase(paramJson));
				}else if("UnbindCase".equals(operation)){
					JSONObject paramJson = new JSONObject();
					paramJson.put("projectId", summary.getProjectID());
					// caseIds is forwarded as one raw string; any splitting is left to the
					// service.
					paramJson.put("caseIds", request.getParameter("caseIds"));
					json = reqService.unbindCase(paramJson);
				}else if("loadhistortyInfo".equals(operation)){
					JSONObject paramJson=new JSONObject();
					paramJson.put("projectId", summary.getProjectID());
					paramJson.put("reqId", request.getParameter("reqId"));
					paramJson.put("update_date",request.getParameter("update_date"));
					json.put("returnInfo", reqService.loadHistoryInfo(paramJson));
				}else if("deleteHirstory".equals(operation)){
					JSONObject parmaJson=new JSONObject();
					parmaJson.put("projectId",summary.getProjectID());
					parmaJson.put("reqId",request.getParameter("reqId"));
					parmaJson.put("update_date", request.getParameter("update_date"));
					json=reqService.deleteHistory(parmaJson);
				}
				// Reached for every branch and for unknown operations, but only when a session
				// exists; with no session nothing is written.
				response.getWriter().print(json.toString());
			}
		} catch (Exception ex) {
			// The exception is only printed to standard error, so the client gets an empty body
			// rather than an error JSON.
			ex.printStackTrace();
		}
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET and POST share one handler, so every operation is reachable through either method.
		processRequest(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		processRequest(request, response);
	}
}
