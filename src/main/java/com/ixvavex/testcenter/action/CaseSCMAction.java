/*
 * Struts dispatch actions that pass a test case to the case service for SCM operations and write
 * the service's JSON reply back to the client. Each case action reads the case name and case id
 * from the request and builds a JSON argument. The working directory in that argument is the
 * resolved SCM directory plus a backslash and the current user's project name. The action then
 * calls one service method, mostly with the user's project id. A null service result leaves the
 * reply as the empty object {}, exceptions propagate to Struts, and every action returns null so
 * no forward is followed.
 */
package com.ixvavex.testcenter.action;

import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.ScmConstants;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CaseSCMAction extends TcCaseAction {

	/**
	 * <p>
	 * 添加用例到SCM
	 * </p>
	 */
	public ActionForward doAdd(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = null;
		// The default reply is "{}" so that a null service result still yields valid JSON.
		String resultInfo = new JSONObject().toString();
		try {
			String nodeName = request.getParameter("caseName");
			String fileDir =getProjectPath(request);
			try {
				UserSummary user = getUserSummary(request);
				json = new JSONObject();
				// The case id from getCaseId is sent under the key tableName, as in every case
				// action here.
				json.put("tableName", getCaseId(request));
				// The key is upper-case CASENAME here, whereas doDelete, doModify and doCommit
				// send caseName.
				json.put("CASENAME", nodeName);
				json.put("fileDir", fileDir);
				String caseLabel=null;
				// getProjectID() is dereferenced, so a user summary without a project id fails
				// here with NullPointerException before the service is called.
				JSONObject resultObj = caseService.doAdd(json,user.getProjectID().toString()); 
				if (null != resultObj) {
					resultInfo = resultObj.toString();
				} 
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		// The reply is written only after the service call returns; on an exception nothing is
		// written here.
		writeJsonResponse(response, resultInfo);
		return null;
	}
	public ActionForward doDelete(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = null;
		String resultInfo = new JSONObject().toString();
		try {
			String nodeName = request.getParameter("caseName");
			String fileDir = getProjectPath(request);;
			try {
				json = new JSONObject();
				UserSummary user = getUserSummary(request);
				// Same argument shape as doModify and doCommit: tableName, caseName and fileDir.
				json.put("tableName", getCaseId(request));
				json.put("caseName", nodeName);
				json.put("fileDir", fileDir);
				JSONObject resultObj = caseService.doDelete(json,user.getProjectID().toString());
				if (null != resultObj) {
					resultInfo = resultObj.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		 
		writeJsonResponse(response, resultInfo);
		return null;
	}
	
	public ActionForward doModify(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = null;
		String resultInfo = new JSONObject().toString();
		try {
			String nodeName = request.getParameter("caseName");
			String fileDir = getProjectPath(request);;
			try {
				UserSummary user = getUserSummary(request);
				json = new JSONObject();
				json.put("tableName", getCaseId(request));
				json.put("caseName", nodeName);
				json.put("fileDir", fileDir);
				JSONObject resultObj = caseService.doModify(json,user.getProjectID().toString());
				if (null != resultObj) {
					resultInfo = resultObj.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, resultInfo);
		return null;
	}
	
	public ActionForward doCommit(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = null;
		String resultInfo = new JSONObject().toString();
		try {
			String nodeName = request.getParameter("caseName");
			// doCommit sends the same three keys as doDelete and doModify; only the service method
			// differs.
			String nodeFilePath = getProjectPath(request);;
			try {
				UserSummary user = getUserSummary(request);
				json = new JSONObject();
				json.put("caseName", nodeName);
				json.put("tableName", getCaseId(request));
				json.put("fileDir", nodeFilePath);
				JSONObject resultObj = caseService.doCommit( json,user.getProjectID().toString());
				if (null != resultObj) {
					resultInfo = resultObj.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, resultInfo);
		return null;
	}
	
	public ActionForward doCheckout(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = null;
		String resultInfo = new JSONObject().toString();
		try {
			String scmDir = getRealPath(request, ScmConstants.scmDir);
			//工作路径=用例root节点+项目名字
			try {
				UserSummary user = getUserSummary(request);
				// The path is built inline the same way getProjectPath builds it, so a resolved
				// directory D:\scm and project Demo give D:\scm\Demo.
				String workingCopyPath=scmDir+"\\"+user.getProjectName();
				json = new JSONObject();
				json.put("workingCopyPath", workingCopyPath);
				JSONObject resultObj = caseService.doCheckout(json,user.getProjectID().toString());
				if (null != resultObj) {
					resultInfo = resultObj.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, resultInfo);
		return null;
	}
	
	public ActionForward doImport(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = null;
		String resultInfo = new JSONObject().toString();
		// doImport resolves only the SCM root, without the project name suffix used by the other
		// actions.
		String workingCopyPath = getRealPath(request, ScmConstants.scmDir);
		try {
			try {
				json = new JSONObject();
				String projectId =null;
				UserSummary user = getUserSummary(request);
				json.put("workingCopyPath", workingCopyPath);
				// Null is passed as the project id instead of the current user's id.
				JSONObject resultObj = caseService.doImport(json,projectId); 
				if (null != resultObj) {
					resultInfo = resultObj.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, resultInfo);
		return null;
	}
	 
	public ActionForward doMakeDir(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = null;
		String resultInfo = new JSONObject().toString();
		try {
			try {
				json = new JSONObject();
				String projectId =null;
				UserSummary user=getUserSummary(request);
				json.put("projectName",user.getProjectName());
				// doMakeDir sends only the project name and calls the one-argument service method,
				// with no project id.
				JSONObject resultObj = caseService.doMakeDir(json);
				if (null != resultObj) {
					resultInfo = resultObj.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, resultInfo);
		return null;
	}
	
	/**
	 * Resolves ScmConstants.scmDir through getRealPath and appends a backslash and the user's
	 * project name; the result is the fileDir for add, delete, modify and commit. Both parts are
	 * looked up on each request, so the path follows whichever project the request's user summary
	 * holds.
	 */
	private String getProjectPath(HttpServletRequest request){
		String scmdir =getRealPath(request, ScmConstants.scmDir);
		UserSummary user =getUserSummary(request);
		scmdir+="\\"+user.getProjectName();
		return scmdir;
	}
	
}
