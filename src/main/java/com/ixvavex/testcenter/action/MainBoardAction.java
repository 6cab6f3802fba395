/*
 * Serves JSON endpoints for a main board, each a Struts action method with the same shape. Each
 * method reads the current user's summary from the request and takes its project id, plus,
 * depending on the method, the user id, language or request parameters. It then calls one method
 * of the shared TcRemoteLogService and writes the result's JSON text through writeJsonResponse. An
 * exception from the service call becomes a fallback body, while one raised before the call is
 * rethrown. The service field is the only state the methods share.
 */
package com.ixvavex.testcenter.action;

import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.service.inter.TcRemoteLogService;
import com.ixvavex.testcenter.util.TcServiceLocator;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class MainBoardAction extends BaseAction {
	/**
	 * Looked up once per action instance from the TcServiceLocator singleton and used by every
	 * method below; the methods never reassign it.
	 */
	protected TcRemoteLogService mainBoardService = TcServiceLocator.getInstance().getRemoteLogService();

	/**
	 * 查询需求任务
	 */
	public ActionForward queryRQMTask(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject resultJSON = null;
		// Starts as "{}", so a null service result still yields a valid empty JSON object.
		String strResult = new JSONObject().toString();
		UserSummary userSummary = getUserSummary(request);
		try {
			// A null project id throws here, inside the outer try, whose catch only rethrows, so
			// the exception reaches Struts and no JSON is written.
			String projectID = userSummary.getProjectID().toString();
			int userID = userSummary.getUserID();
			JSONObject tmpJo = new JSONObject();
			try {
				resultJSON = mainBoardService.loadRemoteLog(projectID, userID);
				if (resultJSON != null)
					strResult = resultJSON.toString();
			} catch (Exception ex) {
				// Service failures are swallowed; tmpJo is still empty here, so the client
				// receives "{}".
				strResult = tmpJo.toString();
			}
		} catch (Exception ex) {
			throw ex;
		}
		writeJsonResponse(response, strResult);
		// Returning null tells Struts the response is already complete, so no forward is followed.
		return null;
	}

	/**
	 * 批量审查需求
	 */
	public ActionForward batchReviewRQM(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject resultJSON = null;
		String strResult = new JSONObject().toString();
		UserSummary userSummary = getUserSummary(request);
		// The three parameters are taken as raw strings with no checks and passed on unchanged.
		String status = request.getParameter("status");
		String remark = request.getParameter("remark");
		String details = request.getParameter("detail");

		try {
			String projectID = userSummary.getProjectID().toString();
			int userID = userSummary.getUserID();
			JSONObject tmpJo = new JSONObject();
			// The service receives one object, for example
			// {"detail":"x","status":"1","remark":"ok","reviewer":7} for user 7.
			tmpJo.put("detail", details);
			tmpJo.put("status", status);
			tmpJo.put("remark", remark);
			tmpJo.put("reviewer", userID);
			try {
				resultJSON = mainBoardService.checkRemoteLog(tmpJo, projectID);
				if (resultJSON != null)
					strResult = resultJSON.toString();
			} catch (Exception ex) {
				// On failure the client gets back the payload it sent plus the reviewer id, not
				// "{}" as in the query methods.
				strResult = tmpJo.toString();
			}
		} catch (Exception ex) {
			throw ex;
		}
		writeJsonResponse(response, strResult);
		return null;
	}

	/**
	 * 批量审查用例
	 */
	public ActionForward batchReviewCase(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject resultJSON = null;
		String strResult = new JSONObject().toString();
		UserSummary userSummary = getUserSummary(request);
		String status = request.getParameter("status");
		String remark = request.getParameter("remark");
		String details = request.getParameter("detail");

		try {
			String projectID = userSummary.getProjectID().toString();
			int userID = userSummary.getUserID();
			JSONObject tmpJo = new JSONObject();
			tmpJo.put("detail", details);
			tmpJo.put("status", status);
			tmpJo.put("remark", remark);
			tmpJo.put("reviewer", userID);
			try {
				// Same payload as batchReviewRQM but passed to sendRemoteLog instead of
				// checkRemoteLog.
				resultJSON = mainBoardService.sendRemoteLog(tmpJo, projectID);
				if (resultJSON != null)
					strResult = resultJSON.toString();
			} catch (Exception ex) {
				strResult = tmpJo.toString();
			}
		} catch (Exception ex) {
			throw ex;
		}
		writeJsonResponse(response, strResult);
		return null;
	}

	/**
	 * 获取需求详细
	 */
	public ActionForward queryRQMDetail(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject resultJSON = null;
		String strResult = new JSONObject().toString();

		// A missing reqId falls back to 0; a non-numeric one throws NumberFormatException here,
		// before any try block, so it propagates.
		Integer reqId = Integer.valueOf(0);
		if (request.getParameter("reqId") != null) {
			reqId = Integer.valueOf(request.getParameter("reqId"));
		}

		//获取用户当前的语言 的环境
		UserSummary userSummary = getUserSummary(request);
		// The language is forwarded to trackRemoteLog alongside the project and requirement ids.
		String lang = userSummary.getLang();

		try {
			String projectID = userSummary.getProjectID().toString();
			JSONObject tmpJo = new JSONObject();
			try {
				resultJSON = mainBoardService.trackRemoteLog(projectID, reqId.intValue(), lang);
				if (resultJSON != null) {
					strResult = resultJSON.toString();
				}
			} catch (Exception ex) {
				strResult = tmpJo.toString();
			}
		} catch (Exception ex) {
			throw ex;
		}
		writeJsonResponse(response, strResult);
		return null;
	}

	/**
	 * 获取用例详细
	 */
	public ActionForward queryCaseDetail(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject resultJSON = null;
		String strResult = new JSONObject().toString();

		Integer caseId = Integer.valueOf(0);
		// As with reqId, a missing caseId gives 0 and a non-numeric value throws before the try.
		if (request.getParameter("caseId") != null) {
			caseId = Integer.valueOf(request.getParameter("caseId"));
		}

		UserSummary userSummary = getUserSummary(request);
		try {
			String projectID = userSummary.getProjectID().toString();
			JSONObject tmpJo = new JSONObject();
			try {
				// Passes the project id and the case id to deleteRemoteLog; the returned JSON
				// becomes the response body.
				resultJSON = mainBoardService.deleteRemoteLog(projectID, caseId);
				if (resultJSON != null) {
					strResult = resultJSON.toString();
				}
			} catch (Exception ex) {
				strResult = tmpJo.toString();
			}
		} catch (Exception ex) {
			throw ex;
		}
		writeJsonResponse(response, strResult);
		return null;
	}

	/**
	 * 查询用例任务
	 */
	public ActionForward queryCaseTask(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject resultJSON = null;
		String strResult = new JSONObject().toString();
		UserSummary userSummary = getUserSummary(request);
		try {
			String projectID = userSummary.getProjectID().toString();
			int userID = userSummary.getUserID();
			JSONObject tmpJo = new JSONObject();
			try {
				// Takes the same project and user ids as queryRQMTask but calls saveRemoteLog.
				resultJSON = mainBoardService.saveRemoteLog(projectID, userID);
				if (resultJSON != null) {
					strResult = resultJSON.toString();
				}
			} catch (Exception ex) {
				strResult = tmpJo.toString();
			}
		} catch (Exception ex) {
			throw ex;
		}
		writeJsonResponse(response, strResult);
		return null;
	}

	/**
	 * 获取BUG列表(通告)
	 */
	public ActionForward queryBugNotice(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject resultJSON = null;
		String strResult = new JSONObject().toString();
		UserSummary userSummary = getUserSummary(request);
		try {
			String projectID = userSummary.getProjectID().toString();
			int userID = userSummary.getUserID();
			JSONObject tmpJo = new JSONObject();
			try {
				resultJSON = mainBoardService.queryRemoteLog(projectID, userID);
				// There is no null check here: a null result throws NullPointerException inside
				// the inner try, the catch writes "{}", and the client sees the same output as
				// elsewhere.
				strResult = resultJSON.toString();
			} catch (Exception ex) {
				strResult = tmpJo.toString();
			}
		} catch (Exception ex) {
			throw ex;
		}
		writeJsonResponse(response, strResult);
		return null;
	}

	/**
	 * 获取通知列表
	 */
	public ActionForward queryNotice(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject resultJSON = null;
		String strResult = new JSONObject().toString();
		UserSummary userSummary = getUserSummary(request);
		try {
			String projectID = userSummary.getProjectID().toString();
			JSONObject tmpJo = new JSONObject();
			try {
				// Only the project id is sent, so every user in a project gets the same list.
				resultJSON = mainBoardService.listRemoteLogs(projectID);
				if (resultJSON != null)
					strResult = resultJSON.toString();
			} catch (Exception ex) {
				strResult = tmpJo.toString();
			}
		} catch (Exception ex) {
			throw ex;
		}
		writeJsonResponse(response, strResult);
		return null;
	}
}
