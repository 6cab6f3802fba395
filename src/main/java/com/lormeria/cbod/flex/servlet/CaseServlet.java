/*
 * Serves test-case management requests. GET and POST both go to dispatch, which chooses a
 * CaseHandler method by the oper parameter and builds an argument JSONObject from the session's
 * UserSummary and request parameters. It then writes a JSON response. Query operations such as
 * loadCaseTree, getIOArg and queryReviewer wrap the handler's result under returnInfo, while
 * operations that add, change or delete data return the handler's object as the whole response.
 * Operations that deal with component files also pass the real filesystem path of
 * /uploadfile/com_manage. A request with no session, or with a session lacking Summary, gets a
 * session_out object, and an unrecognised oper gets an empty object.
 */
package com.lormeria.cbod.flex.servlet;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.factory.ServiceRegistry;
import com.lormeria.cbod.flex.service.CaseHandler;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

public class CaseServlet extends HttpServlet {
	
	/**
	 * Obtained once when the servlet is instantiated. It is then used by every request this
	 * servlet instance serves, possibly from concurrent container threads.
	 */
	private CaseHandler caseService = ServiceRegistry.getInstance().getCaseHandler();

	public CaseServlet() {
		super();
	}

	/**
	 * Here getSession(false) is the first session access. A request with no session is therefore
	 * not given one and falls through to the else branch, which writes session_out directly.
	 */
	protected void dispatch(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		JSONObject json = new JSONObject();
		try {
			// Must run before the first getParameter call, because the request encoding is fixed
			// once parameters are parsed.
			req.setCharacterEncoding("UTF-8");
			String oper = req.getParameter("oper");
			HttpSession session = req.getSession(false);
			if (session != null) {
				// Concatenating with "" turns a missing language attribute into the string "null".
				// The resulting locale is passed only to deleteCaseGroup.
				String locale = session.getAttribute("language") + "";
				// Set before the writer is obtained below, because setting the response charset
				// after getWriter has no effect.
				resp.setCharacterEncoding("UTF-8");
				UserSummary user = (UserSummary) session.getAttribute("Summary");
				// 判断session是否过期
				if (user == null) {
					json.put("session_out", "session is out");
				} else {
					JSONObject argsObj = new JSONObject();
					// Every branch takes projectId from the session and never from the request.
					// The other keys vary per operation and mostly copy request parameters
					// unchanged.
					if ("loadCaseTree".equals(oper)) {
						argsObj.put("projectId", user.getProjectID());
						argsObj.put("userName", user.getUserName());
						argsObj.put("parentId", req.getParameter("parentId"));
						argsObj.put("queryStr", req.getParameter("queryStr"));
						// The handler's tree is nested under returnInfo, so the response has the
						// form {"returnInfo": ...}.
						json.put("returnInfo", caseService.loadCaseTree(argsObj));
					} else if ("queryTestCaseDepend".equals(oper)) {
						argsObj.put("projectId", user.getProjectID());
						argsObj.put("tableName", req.getParameter("tableName"));
						json.put("returnInfo", caseService.queryTestCaseDepend(argsObj));
					} else if ("addDependCom".equals(oper)) {
						// getRealPath maps the web path /uploadfile/com_manage to a filesystem
						// directory, which is sent as directory. refleshDependCom builds the same
						// path, and deleteCaseGroup and deleteCase send it under the key path.
						String path = req.getRealPath("/uploadfile/com_manage");
						argsObj.put("projectId", user.getProjectID());
						argsObj.put("case_clazz", req.getParameter("case_clazz"));
						argsObj.put("case_name", req.getParameter("case_name"));
						argsObj.put("dependRole", req.getParameter("dependRole"));
						argsObj.put("dependCom", req.getParameter("dependCom"));
						argsObj.put("descp", req.getParameter("descp"));
						argsObj.put("fk_com_id", req.getParameter("fk_com_id"));
						argsObj.put("tableName", req.getParameter("tableName"));
						argsObj.put("oldComName", req.getParameter("oldComName"));
						argsObj.put("scriptName", req.getParameter("scriptName"));
						argsObj.put("directory", path);
						// The handler's object replaces json and becomes the entire response.
						json = caseService.addDependCom(argsObj);
					} else if ("deleteDependCom".equals(oper)) {
						argsObj.put("projectId", user.getProjectID());
						argsObj.put("caseNames", req.getParameter("caseNames"));
						argsObj.put("tableName", req.getParameter("tableName"));
						json = caseService.deleteDependCom(argsObj);
					} else if ("refleshDependCom".equals(oper)) {
						String path = req.getRealPath("/uploadfile/com_manage");
						argsObj.put("projectId", user.getProjectID());
						// The detail text is passed through Ixvavex.getUTFString here and in
						// addManualCase, but not in updateCaseAllData.
						argsObj.put("detail", Ixvavex.getUTFString(req.getParameter("detail")));
						argsObj.put("tableName", req.getParameter("tableName"));
						argsObj.put("directory", path);
						json = caseService.refreshDependCom(argsObj);
					} else if ("addManualCase".equals(oper)) {
						argsObj.put("projectId", user.getProjectID());
						argsObj.put("detail", Ixvavex.getUTFString(req.getParameter("detail")));
						argsObj.put("precondition", Ixvavex.getUTFString(req.getParameter("precondition")));
						argsObj.put("pk_id", req.getParameter("pk_id"));
						argsObj.put("userName", user.getUserName());
						argsObj.put("tableName", req.getParameter("tableName"));
						json = caseService.addManualCase(argsObj);
					} else if ("queryManualCase".equals(oper)) {
						argsObj.put("projectId", user.getProjectID());
						argsObj.put("tableName", req.getParameter("tableName"));
					} else if ("addIOArg".equals(oper)) {
						// addIOArg carries both paramName and oldName. removeIOArg needs only
						// tableName, type and paramName to identify a parameter.
						argsObj.put("projectId", user.getProjectID());
						argsObj.put("tableName", req.getParameter("tableName"));
						argsObj.put("type", req.getParameter("type"));
						argsObj.put("paramDesc", req.getParameter("paramDesc"));
						argsObj.put("paramValue", req.getParameter("paramValue"));
						argsObj.put("paramAssign", req.getParameter("paramAssign"));
						argsObj.put("paramName", req.getParameter("paramName"));
						argsObj.put("oldName", req.getParameter("oldName"));
						json = caseService.addIOArg(argsObj);
					} else if ("removeIOArg".equals(oper)) {
						argsObj.put("projectId", user.getProjectID());
						argsObj.put("tableName", req.getParameter("tableName"));
						argsObj.put("type", req.getParameter("type"));
						argsObj.put("paramName", req.getParameter("paramName"));
						json = caseService.removeIOArg(argsObj);
					} else if ("getIOArg".equals(oper)) {
						argsObj.put("projectId", user.getProjectID());
						argsObj.put("tableName", req.getParameter("tableName"));
						argsObj.put("type", req.getParameter("type"));
						json.put("returnInfo", caseService.getIOArg(argsObj));
					} else if ("queryComList".equals(oper)) {
						argsObj.put("projectId", user.getProjectID());
						argsObj.put("tableName", req.getParameter("tableName"));
						json.put("returnInfo", caseService.queryComList(argsObj));
					} else if ("queryDependComData".equals(oper)) {
						argsObj.put("projectId", user.getProjectID());
						argsObj.put("tableName", req.getParameter("tableName"));
						argsObj.put("type", req.getParameter("type"));
						argsObj.put("com_name", Ixvavex.getUTFString(req.getParameter("com_name")));
						// Both the request parameter and the key are spelled fk_com_Id with a
						// capital I. addDependCom instead uses fk_com_id.
						argsObj.put("fk_com_Id", req.getParameter("fk_com_Id"));
						json.put("returnInfo", caseService.queryDependComData(argsObj));
					} else if ("getCaseAllData".equals(oper)) {
						argsObj.put("projectId", user.getProjectID());
						argsObj.put("tableName", req.getParameter("tableName"));
						json.put("returnInfo", caseService.getCaseAllData(argsObj));
					} else if ("updateCaseAllData".equals(oper)) {
						argsObj.put("projectId", user.getProjectID());
						argsObj.put("tableName", req.getParameter("tableName"));
						// detail is forwarded exactly as received, with no Ixvavex.getUTFString
						// call.
						argsObj.put("detail", req.getParameter("detail"));
						json = caseService.updateCaseAllData(argsObj);
					} else if ("queryReviewer".equals(oper)) {
						// In every reviewer operation of this servlet, the request's caseId is
						// sent as fkid and the handler receives type 2.
						argsObj.put("projectId", user.getProjectID());
						argsObj.put("fkid", req.getParameter("caseId"));
						argsObj.put("type", 2);
						json.put("returnInfo", caseService.queryReviewer(argsObj));
					} else if ("addReviewer".equals(oper)) {
						// The reviewer is recorded with the session user's id and name, not with
						// values from the request.
						argsObj.put("projectId", user.getProjectID());
						argsObj.put("userId", user.getUserID());
						argsObj.put("fkid", req.getParameter("caseId"));
						argsObj.put("detail", req.getParameter("detail"));
						argsObj.put("userName", user.getUserName());
						argsObj.put("type", 2);
						json = caseService.addReviewer(argsObj);
					} else if ("reviewItems".equals(oper)) {
						argsObj.put("projectId", user.getProjectID());
						argsObj.put("fkid", req.getParameter("caseId"));
						argsObj.put("reviewId", req.getParameter("reviewId"));
						argsObj.put("status", req.getParameter("status"));
						argsObj.put("remark", req.getParameter("remark"));
						argsObj.put("type", 2);
						json = caseService.reviewItems(argsObj);
					} else if ("deleteReview".equals(oper)) {
						argsObj.put("projectId", user.getProjectID());
						argsObj.put("fkid", req.getParameter("caseId"));
						argsObj.put("reviewId", req.getParameter("reviewId"));
						argsObj.put("userId", user.getUserID());
						argsObj.put("type", 2);
						json = caseService.deleteReview(argsObj);
					} else if ("queryRereviewItem".equals(oper)) {
						argsObj.put("projectId", user.getProjectID());
						argsObj.put("fkid", req.getParameter("caseId"));
						argsObj.put("userId", user.getUserID());
						argsObj.put("type", req.getParameter("type"));
						argsObj.put("type", 2);
						json.put("returnInfo", caseService.queryRereviewItem(argsObj));
					} else if ("clearAllReview".equals(oper)) {
						argsObj.put("projectId", user.getProjectID());
						argsObj.put("fkid", req.getParameter("caseId"));
						argsObj.put("userId", user.getUserID());
						argsObj.put("userName", user.getUserName());
						argsObj.put("type", 2);
						json = caseService.clearAllReview(argsObj);
					} else if ("addCaseGroup".equals(oper)) {
						argsObj.put("projectId", user.getProjectID());
						argsObj.put("userName", user.getUserName());
						argsObj.put("parentId", req.getParameter("parentId"));
						argsObj.put("group", req.getParameter("group"));
						argsObj.put("name", req.getParameter("name"));
						argsObj.put("pkId", req.getParameter("pkId"));
						argsObj.put("oldName", req.getParameter("oldName"));
						argsObj.put("desc", req.getParameter("desc"));
						argsObj.put("parentTier", req.getParameter("parentTier"));
						json = caseService.addCaseGroup(argsObj);
					} else if ("deleteCaseGroup".equals(oper)) {
						// deleteCaseGroup is the only handler call that also receives the
						// session-derived locale string.
						String path = req.getRealPath("/uploadfile/com_manage");
						argsObj.put("projectId", user.getProjectID());
						argsObj.put("parentId", req.getParameter("parentId"));
						argsObj.put("path", path);
						json = caseService.deleteCaseGroup(argsObj, locale);
					} else if ("addCase".equals(oper)) {
						argsObj.put("projectId", user.getProjectID());
						argsObj.put("userName", user.getUserName());
						argsObj.put("parentId", req.getParameter("parentId"));
						argsObj.put("group", req.getParameter("group"));
						argsObj.put("name", req.getParameter("name"));
						argsObj.put("version", req.getParameter("version"));
						argsObj.put("remark", req.getParameter("remark"));
						argsObj.put("pkId", req.getParameter("pkId"));
						argsObj.put("oldName", req.getParameter("oldName"));
						argsObj.put("parentTier", req.getParameter("parentTier"));
						json = caseService.addCase(argsObj);
					} else if ("deleteCase".equals(oper)) {
						// The same com_manage directory is passed as path, together with the
						// case's id, name and tableName.
						String path = req.getRealPath("/uploadfile/com_manage");
						argsObj.put("projectId", user.getProjectID());
						argsObj.put("userName", user.getUserName());
						argsObj.put("caseId", req.getParameter("caseId"));
						argsObj.put("name", req.getParameter("name"));
						argsObj.put("tableName", req.getParameter("tableName"));
						argsObj.put("path", path);
						json = caseService.deleteCase(argsObj);
					} else if ("pasteCase".equals(oper)) {
						argsObj.put("projectId", user.getProjectID());
						argsObj.put("userName", user.getUserName());
						// targetGroup, accessory and the caseName parameter, sent as sourceName,
						// pass through Ixvavex.getUTFString. The ids, tableName and type are
						// passed raw.
						argsObj.put("targetGroup", Ixvavex.getUTFString(req.getParameter("targetGroup")));
						argsObj.put("accessory", Ixvavex.getUTFString(req.getParameter("accessory")));
						argsObj.put("targetId", req.getParameter("targetId"));
						argsObj.put("sourceId", req.getParameter("sourceId"));
						argsObj.put("sourceName", Ixvavex.getUTFString(req.getParameter("caseName")));
						argsObj.put("tableName", req.getParameter("tableName"));
						argsObj.put("type", req.getParameter("type"));
						json = caseService.pasteCase(argsObj);
					} else if ("cutCase".equals(oper)) {
						argsObj.put("projectId", user.getProjectID());
						argsObj.put("caseName", Ixvavex.getUTFString(req.getParameter("caseName")));
						// The request's sourceId parameter is sent under the key caseId. A client
						// therefore names the moved case with the same parameters it uses for
						// pasteCase.
						argsObj.put("caseId", req.getParameter("sourceId"));
						argsObj.put("targetId", req.getParameter("targetId"));
						json = caseService.cutCase(argsObj);
					}
				}
				// Reached after every oper while logged in, including unknown ones, which print
				// {}.
				PrintWriter out = resp.getWriter();
				out.print(json.toString());
			} else {
				// With no session at all, the same session_out object is written, so both expiry
				// paths give the client an identical body.
				json.put("session_out", "session is out");
				resp.getWriter().print(json.toString());
			}

		} catch (Exception e) {
			// Any exception is only printed to standard error. Nothing more is written to the
			// response after the point of failure.
			e.printStackTrace();
		}
	}

	/**
	 * GET and POST share the same handling, so every oper is accepted through either method.
	 */
	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		dispatch(req, resp);
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException {
		dispatch(req, resp);
	}
}
