/*
 * Exposes task, requirement and review-task operations as Struts action methods, and each one
 * answers with a JSON string. Every handler follows the same path: it reads the logged-in user's
 * summary through getUserSummary, copies the project id plus selected request parameters into a
 * fresh JSONObject, hands it to the CommandService method of the same purpose, and writes the
 * returned object's text through writeResponse. Depending on the handler, the user name, user id
 * or language from the summary is also added. Free-text parameters pass through
 * Ixvavex.getUTFString before use, while ids, dates and flags are copied raw. The only state held
 * between requests is the CommandService reference in a field.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.factory.ServiceRegistry;
import com.lormeria.cbod.flex.service.CommandService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts 1 normally keeps one instance of an action class and serves concurrent requests with it,
 * so every handler keeps its request data in local variables and only the service reference lives
 * on the instance.
 */
public class TaskManageAction extends BaseAction {
	/**
	 * Looked up once, when the action is instantiated, from the ServiceRegistry singleton; every
	 * handler in this class calls through this one reference.
	 */
	private CommandService taskService = ServiceRegistry.getInstance()
			.getCommandService();

	/**
	 * Lists the session project's tasks for the session user, passing loadFlag, pageIndex and
	 * pageCount through as unparsed strings, so this method accepts any value for them, including
	 * a missing one.
	 */
	public ActionForward loadTasks(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonRet = new JSONObject();
		JSONObject jsonArg = new JSONObject();
		// The project scope comes from the session's user summary, not from a request parameter;
		// the request carries no project field in any handler of this class.
		UserSummary userSummary = getUserSummary(request);

		jsonArg.put("projectId", userSummary.getProjectID());
		jsonArg.put("userName", userSummary.getUserName());
		jsonArg.put("loadFlag", request.getParameter("loadFlag"));
		jsonArg.put("pageIndex", request.getParameter("pageIndex"));
		jsonArg.put("pageCount", request.getParameter("pageCount"));

		jsonRet = taskService.loadTasks(jsonArg);

		this.writeResponse(response, jsonRet.toString());
		// Returning null tells Struts that the response has already been written by writeResponse,
		// so no forward or page is rendered afterwards; every handler here ends this way.
		return null;
	}

	/**
	 * Builds the same argument as loadTasks plus a condition string and calls loadTasksByField
	 * instead.
	 */
	public ActionForward loadTasksByField(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject jsonRet = new JSONObject();
		JSONObject jsonArg = new JSONObject();
		UserSummary userSummary = getUserSummary(request);

		jsonArg.put("projectId", userSummary.getProjectID());
		jsonArg.put("userName", userSummary.getUserName());
		jsonArg.put("loadFlag", request.getParameter("loadFlag"));
		jsonArg.put("pageIndex", request.getParameter("pageIndex"));
		jsonArg.put("pageCount", request.getParameter("pageCount"));
		// The condition is the only value in this argument that goes through Ixvavex.getUTFString;
		// the paging values stay raw.
		jsonArg.put("condition", Ixvavex.getUTFString(request.getParameter("condition")));

		jsonRet = taskService.loadTasksByField(jsonArg);

		this.writeResponse(response, jsonRet.toString());
		return null;
	}

	/**
	 * Sends only the session's project id; request parameters are not read.
	 */
	public ActionForward queryUsers(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonRet = new JSONObject();
		JSONObject jsonArg = new JSONObject();
		UserSummary userSummary = getUserSummary(request);

		jsonArg.put("projectId", userSummary.getProjectID());

		jsonRet = taskService.queryUsers(jsonArg);

		this.writeResponse(response, jsonRet.toString());
		return null;
	}

	/**
	 * Creates a task from form fields. The text fields taskName, remark, principal and resource go
	 * through Ixvavex.getUTFString, while the limits, percent, priority, dates, state and type are
	 * copied as raw parameter strings that this method does not check.
	 */
	public ActionForward addTask(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonRet = new JSONObject();
		JSONObject jsonArg = new JSONObject();
		UserSummary user = getUserSummary(request);

		jsonArg.put("taskName", Ixvavex.getUTFString(request.getParameter("taskName")));
		jsonArg.put("remark", Ixvavex.getUTFString(request.getParameter("remark")));
		jsonArg.put("principal", Ixvavex.getUTFString(request.getParameter("principal")));
		jsonArg.put("resource", Ixvavex.getUTFString(request.getParameter("resource")));
		jsonArg.put("preceding", request.getParameter("preceding"));
		jsonArg.put("taskTimeLimit", request.getParameter("taskTimeLimit"));
		jsonArg.put("taskTimeLimitType", request.getParameter("taskTimeLimitType"));
		jsonArg.put("percent", request.getParameter("percent"));
		jsonArg.put("priority", request.getParameter("priority"));
		jsonArg.put("startDate", request.getParameter("startDate"));
		jsonArg.put("endDate", request.getParameter("endDate"));
		jsonArg.put("taskLastDateLimit", request
				.getParameter("taskLastDateLimit"));
		jsonArg.put("taskDateType", request.getParameter("taskDateType"));
		jsonArg.put("taskDateLimit", request.getParameter("taskDateLimit"));
		jsonArg.put("taskState", request.getParameter("taskState"));
		jsonArg.put("taskType", request.getParameter("taskType"));
		// The user name and project id come from the session, so the request cannot set them.
		jsonArg.put("userName", user.getUserName());
		jsonArg.put("projectId", user.getProjectID());

		jsonRet = taskService.addTask(jsonArg);

		this.writeResponse(response, jsonRet.toString());
		return null;
	}

	/**
	 * Builds the same argument as addTask with the raw task id added and sends it to updateTask,
	 * so a field added to one of the two methods usually belongs in the other as well.
	 */
	public ActionForward updateTask(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonRet = new JSONObject();
		JSONObject jsonArg = new JSONObject();
		UserSummary user = getUserSummary(request);

		jsonArg.put("id", request.getParameter("id"));
		jsonArg.put("taskName", Ixvavex.getUTFString(request.getParameter("taskName")));
		jsonArg.put("remark", Ixvavex.getUTFString(request.getParameter("remark")));
		jsonArg.put("principal", Ixvavex.getUTFString(request.getParameter("principal")));
		jsonArg.put("resource", Ixvavex.getUTFString(request.getParameter("resource")));
		jsonArg.put("preceding", request.getParameter("preceding"));
		jsonArg.put("taskTimeLimit", request.getParameter("taskTimeLimit"));
		jsonArg.put("taskTimeLimitType", request.getParameter("taskTimeLimitType"));
		jsonArg.put("percent", request.getParameter("percent"));
		jsonArg.put("priority", request.getParameter("priority"));
		jsonArg.put("startDate", request.getParameter("startDate"));
		jsonArg.put("endDate", request.getParameter("endDate"));
		jsonArg.put("taskLastDateLimit", request
				.getParameter("taskLastDateLimit"));
		jsonArg.put("taskDateType", request.getParameter("taskDateType"));
		jsonArg.put("taskDateLimit", request.getParameter("taskDateLimit"));
		jsonArg.put("taskState", request.getParameter("taskState"));
		jsonArg.put("taskType", request.getParameter("taskType"));
		jsonArg.put("userName", user.getUserName());
		jsonArg.put("projectId", user.getProjectID());

		jsonRet = taskService.updateTask(jsonArg);

		this.writeResponse(response, jsonRet.toString());
		return null;
	}
	/**
	 * Sends the raw task id together with the session's user name and project id, so the service
	 * receives both the task to delete and who asked for the deletion.
	 */
	public ActionForward deleteTask(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonRet = new JSONObject();
		JSONObject jsonArg = new JSONObject();
		UserSummary userSummary = getUserSummary(request);

		jsonArg.put("projectId", userSummary.getProjectID());
		jsonArg.put("id", request.getParameter("id"));
		jsonArg.put("userName", userSummary.getUserName());

		jsonRet = taskService.deleteTask(jsonArg);

		this.writeResponse(response, jsonRet.toString());
		return null;
	}
	
	/**
	 * The argument carries only the task id and the project id; no user identity is sent.
	 */
	public ActionForward queryTaskHistory(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonRet = new JSONObject();
		JSONObject jsonArg = new JSONObject();

		jsonArg.put("id", request.getParameter("id"));
		jsonArg.put("projectId", getUserSummary(request).getProjectID());

		jsonRet = taskService.queryTaskHistory(jsonArg);

		this.writeResponse(response, jsonRet.toString());
		return null;
	}

	/**
	 * taskIds is forwarded as one unsplit string; this method neither parses nor counts the ids in
	 * it.
	 */
	public ActionForward queryTasksName(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonRet = new JSONObject();
		JSONObject jsonArg = new JSONObject();
		UserSummary user = getUserSummary(request);

		jsonArg.put("taskIds", request.getParameter("taskIds"));
		jsonArg.put("projectId", user.getProjectID());

		jsonRet = taskService.queryTasksName(jsonArg);

		this.writeResponse(response, jsonRet.toString());
		return null;
	}
	
	/**
	 * Sends the raw task id and the session project id to queryTaskEditInfo.
	 */
	public ActionForward queryTaskEditInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonRet = new JSONObject();
		JSONObject jsonArg = new JSONObject();
		UserSummary user = getUserSummary(request);

		jsonArg.put("id", request.getParameter("id"));
		jsonArg.put("projectId", user.getProjectID());

		jsonRet = taskService.queryTaskEditInfo(jsonArg);

		this.writeResponse(response, jsonRet.toString());
		return null;
	}
	
	/**
	 * The session language goes to the service as a second argument rather than inside jsonArg.
	 * queryReqBaseInfo, queryReqReviewInfo, queryCaseTask, queryReviewTaskByUser and
	 * queryTaskUserReviewInfo split their arguments the same way.
	 */
	public ActionForward queryReqTask(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String lang = getUserSummary(request).getLang();
		UserSummary userSummary = getUserSummary(request);
		JSONObject jsonArg = new JSONObject();

		jsonArg.put("projectId", userSummary.getProjectID());
		jsonArg.put("userId", userSummary.getUserID());

		JSONObject jsonRet = taskService.queryReqTask(jsonArg, lang);

		this.writeResponse(response, jsonRet.toString());
		return null;
	}
	
	/**
	 * The requirement lookups (base, review, scene, case and bug info) all take the raw reqId
	 * within the session's project. They differ only in the service method called, whether lang is
	 * passed, and, for review info, the added user id.
	 */
	public ActionForward queryReqBaseInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary userSummary = getUserSummary(request);
		String lang=getUserSummary(request).getLang();
		JSONObject jsonArg = new JSONObject();

		jsonArg.put("projectId", userSummary.getProjectID());
		jsonArg.put("reqId", request.getParameter("reqId"));

		JSONObject jsonRet = taskService.queryReqBaseInfo(jsonArg, lang);

		this.writeResponse(response, jsonRet.toString());
		return null;
	}
	
	/**
	 * Adds the session user id to the requirement id, so the review info is requested for the
	 * current user.
	 */
	public ActionForward queryReqReviewInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary userSummary = getUserSummary(request);
		String lang=getUserSummary(request).getLang();
		JSONObject jsonArg = new JSONObject();

		jsonArg.put("projectId", userSummary.getProjectID());
		jsonArg.put("reqId", request.getParameter("reqId"));
		jsonArg.put("userId", userSummary.getUserID());

		JSONObject jsonRet = taskService.queryReqReviewInfo(jsonArg, lang);

		this.writeResponse(response, jsonRet.toString());
		return null;
	}

	/**
	 * Sends the project id and raw reqId, without language, to queryReqSceneInfo.
	 */
	public ActionForward queryReqSceneInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary userSummary = getUserSummary(request);
		JSONObject jsonArg = new JSONObject();

		jsonArg.put("projectId", userSummary.getProjectID());
		jsonArg.put("reqId", request.getParameter("reqId"));

		JSONObject jsonRet = taskService.queryReqSceneInfo(jsonArg);

		this.writeResponse(response, jsonRet.toString());
		return null;
	}
	
	/**
	 * Sends the project id and raw reqId, without language, to queryReqCaseInfo.
	 */
	public ActionForward queryReqCaseInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary userSummary = getUserSummary(request);
		JSONObject jsonArg = new JSONObject();

		jsonArg.put("projectId", userSummary.getProjectID());
		jsonArg.put("reqId", request.getParameter("reqId"));

		JSONObject jsonRet = taskService.queryReqCaseInfo(jsonArg);

		this.writeResponse(response, jsonRet.toString());
		return null;
	}
	
	/**
	 * Sends the project id and raw reqId, without language, to queryReqBugInfo.
	 */
	public ActionForward queryReqBugInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary userSummary = getUserSummary(request);
		JSONObject jsonArg = new JSONObject();

		jsonArg.put("projectId", userSummary.getProjectID());
		jsonArg.put("reqId", request.getParameter("reqId"));

		JSONObject jsonRet = taskService.queryReqBugInfo(jsonArg);

		this.writeResponse(response, jsonRet.toString());
		return null;
	}
	
	/**
	 * Records the review under the session's user id, not a request parameter. reviewStatus and
	 * reviewRemark go through Ixvavex.getUTFString, while reqId stays raw.
	 */
	public ActionForward saveReqReviewInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary userSummary = getUserSummary(request);
		JSONObject jsonArg = new JSONObject();

		jsonArg.put("projectId", userSummary.getProjectID());
		jsonArg.put("userId",userSummary.getUserID());
		jsonArg.put("reqId", request.getParameter("reqId"));
		jsonArg.put("reviewStatus",Ixvavex.getUTFString( request.getParameter("reviewStatus")));
		jsonArg.put("reviewRemark",Ixvavex.getUTFString( request.getParameter("reviewRemark")));

		JSONObject jsonRet = taskService.saveReqReviewInfo(jsonArg);

		this.writeResponse(response, jsonRet.toString());
		return null;
	}
	
	/**
	 * The case-task and bug-task queries send the same project id and user id pair; only this case
	 * variant also passes the language.
	 */
	public ActionForward queryCaseTask(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary userSummary = getUserSummary(request);
		String lang = getUserSummary(request).getLang();
		JSONObject jsonArg = new JSONObject();

		jsonArg.put("projectId", userSummary.getProjectID());
		jsonArg.put("userId", userSummary.getUserID());

		JSONObject jsonRet = taskService.queryCaseTask(jsonArg, lang);

		this.writeResponse(response, jsonRet.toString());
		return null;
	}
	
	/**
	 * Sends the session project id and user id to queryBugTask, with no language argument.
	 */
	public ActionForward queryBugTask(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary userSummary = getUserSummary(request);
		JSONObject jsonArg = new JSONObject();

		jsonArg.put("projectId", userSummary.getProjectID());
		jsonArg.put("userId", userSummary.getUserID());

		JSONObject jsonRet = taskService.queryBugTask(jsonArg);

		this.writeResponse(response, jsonRet.toString());
		return null;
	}
	/**
	 * Like queryUsers, it sends only the project id, but it calls queryUserInfo.
	 */
	public ActionForward queryUserInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary userSummary = getUserSummary(request);
		JSONObject jsonArg = new JSONObject();

		jsonArg.put("projectId", userSummary.getProjectID());
		
		JSONObject jsonRet = taskService.queryUserInfo(jsonArg);

		this.writeResponse(response, jsonRet.toString());
		return null;
	}
	
	/**
	 * moduleIdArr and userIdArr must hold JSON array text; for example "[3,5]" becomes a
	 * two-element JSONArray. Both are parsed before any other field is read, so malformed text
	 * throws from JSONArray.fromObject and the service is never called.
	 */
	public ActionForward createTask(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary userSummary = getUserSummary(request);
		JSONArray moduleArr = JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("moduleIdArr")));
		JSONArray userArr = JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("userIdArr")));
		JSONObject jsonArg = new JSONObject();

		jsonArg.put("projectId", userSummary.getProjectID());
		jsonArg.put("taskName", Ixvavex.getUTFString(request.getParameter("taskName")));
		jsonArg.put("linkType",Ixvavex.getUTFString(request.getParameter("linkType")));
		// startTime, endTime and status are copied as raw strings, while the name, link type and
		// description pass through getUTFString.
		jsonArg.put("startTime", request.getParameter("startTime"));
		jsonArg.put("endTime", request.getParameter("endTime"));
		jsonArg.put("status", request.getParameter("status"));
		// The carriage returns are removed from the description after Ixvavex.getUTFString, so the
		// stored text keeps only line feeds as line breaks. If getUTFString returns null for a
		// missing taskDesc parameter, this line throws.
		jsonArg.put("taskDesc", Ixvavex.getUTFString(request.getParameter("taskDesc")).replaceAll("\r", ""));
		// The creator is the session's user name, so it cannot be supplied by the request.
		jsonArg.put("taskCreator", userSummary.getUserName());
		jsonArg.put("moduleIdArr", moduleArr);
		jsonArg.put("userIdArr", userArr);

		JSONObject jsonRet = taskService.createTask(jsonArg);

		this.writeResponse(response, jsonRet.toString());
		return null;
	}
	
	/**
	 * taskId is passed through getUTFString and stored as a string. deleteReviewTask and
	 * queryTaskUserReviewInfo parse taskId to an int instead, so the service sees a JSON string
	 * here and a number there for the same key.
	 */
	public ActionForward queryReviewTask(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary userSummary = getUserSummary(request);
		JSONObject jsonArg = new JSONObject();

		jsonArg.put("projectId", userSummary.getProjectID());
		jsonArg.put("taskId",Ixvavex.getUTFString(request.getParameter("taskId")));

		JSONObject jsonRet = taskService.queryReviewTask(jsonArg);

		this.writeResponse(response, jsonRet.toString());
		return null;
	}
	
	/**
	 * Builds the createTask argument plus taskId and linkId, with taskCreator taken from the
	 * session, and sends it to editReviewTask. The same parse-first order means that bad array
	 * text fails before the service is reached.
	 */
	public ActionForward EditeReviewTask(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary userSummary = getUserSummary(request);
		JSONArray moduleArr = JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("moduleIdArr")));
		JSONArray userArr = JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("userIdArr")));
		JSONObject jsonArg = new JSONObject();

		jsonArg.put("projectId", userSummary.getProjectID());
		jsonArg.put("taskName", Ixvavex.getUTFString(request.getParameter("taskName")));
		jsonArg.put("linkId", Ixvavex.getUTFString(request.getParameter("linkId")));
		jsonArg.put("linkType",Ixvavex.getUTFString(request.getParameter("linkType")));
		jsonArg.put("taskCreator", userSummary.getUserName());
		jsonArg.put("startTime", request.getParameter("startTime"));
		jsonArg.put("endTime", request.getParameter("endTime"));
		jsonArg.put("status", request.getParameter("status"));
		// As in createTask, carriage returns are removed from the description after getUTFString,
		// and a null result would throw here.
		jsonArg.put("taskDesc", Ixvavex.getUTFString(request.getParameter("taskDesc")).replaceAll("\r", ""));
		jsonArg.put("taskId", Ixvavex.getUTFString(request.getParameter("taskId")));
		jsonArg.put("moduleIdArr", moduleArr);
		jsonArg.put("userIdArr", userArr);

		JSONObject jsonRet = taskService.editReviewTask(jsonArg);

		this.writeResponse(response, jsonRet.toString());
		return null;
	}
	
	/**
	 * Scopes the lookup to both the session project and the session user id, while the request
	 * names the task and the language travels as a separate argument.
	 */
	public ActionForward queryReviewTaskByUser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String lang = getUserSummary(request).getLang();
		UserSummary userSummary = getUserSummary(request);
		JSONObject jsonArg = new JSONObject();

		jsonArg.put("projectId", userSummary.getProjectID());
		jsonArg.put("userId", userSummary.getUserID());
		jsonArg.put("taskId", Ixvavex.getUTFString(request.getParameter("taskId")));

		JSONObject jsonRet = taskService.queryReviewTaskByUser(jsonArg, lang);

		this.writeResponse(response, jsonRet.toString());
		return null;
	}
	
	public ActionForward reviewTask(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary userSummary = getUserSummary(request);
		// The carriage returns are stripped before Ixvavex.getUTFString runs, and a missing
		// reviewModuleArr parameter makes this line throw a NullPointerException before any
		// argument is built.
		String reviewModuleArrStr = request.getParameter("reviewModuleArr").replace("\r", "");
		// The cleaned text passes through getUTFString and is then parsed into a JSONArray, which
		// is sent under the key reviewModuleList rather than reviewModuleArr.
		reviewModuleArrStr = Ixvavex.getUTFString(reviewModuleArrStr);
		
		JSONObject jsonArg = new JSONObject();

		jsonArg.put("projectId", userSummary.getProjectID());
		jsonArg.put("userId", userSummary.getUserID());
		// linkType is copied raw here, while createTask and EditeReviewTask pass linkType through
		// getUTFString.
		jsonArg.put("linkType", request.getParameter("linkType"));
		jsonArg.put("reviewModuleList", JSONArray.fromObject(reviewModuleArrStr));

		JSONObject jsonRet = taskService.reviewTask(jsonArg);

		this.writeResponse(response, jsonRet.toString());
		return null;
	}
	
	public ActionForward deleteReviewTask(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary userSummary = getUserSummary(request);
		JSONObject jsonArg = new JSONObject();

		jsonArg.put("projectId", userSummary.getProjectID());
		// Integer.parseInt turns taskId into a JSON number, so "12" is stored as 12. An absent or
		// non-numeric value such as "12a" throws NumberFormatException before the service is
		// called.
		jsonArg.put("taskId", Integer.parseInt(request.getParameter("taskId")));

		JSONObject jsonRet = taskService.deleteReviewTask(jsonArg);

		this.writeResponse(response, jsonRet.toString());
		return null;
	}
	
	public ActionForward queryTaskUserReviewInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String lang = getUserSummary(request).getLang();
		UserSummary userSummary = getUserSummary(request);
		JSONObject jsonArg = new JSONObject();

		jsonArg.put("projectId", userSummary.getProjectID());
		// taskId is parsed to an int as in deleteReviewTask, so a missing or non-numeric value
		// throws here and queryTaskUserReviewInfo is not called.
		jsonArg.put("taskId", Integer.parseInt(request.getParameter("taskId")));

		JSONObject jsonRet = taskService.queryTaskUserReviewInfo(jsonArg, lang);

		this.writeResponse(response, jsonRet.toString());
		return null;
	}
}
