/*
 * Struts dispatch actions for component nodes of the test case tree. Each gathers the node name,
 * path, model and parent flag from the request, builds a JSON argument and hands it to one
 * component service method, writing the returned JSON as the reply. Most actions first load the
 * node through comService.loadDetail by project id and name and send its depth as comId. Their
 * working directory is the resolved SCM directory plus a backslash and the user's project name,
 * built by getProjectPath. A null service result leaves the reply as {}, exceptions propagate, and
 * every action returns null so Struts follows no forward.
 */
package com.ixvavex.testcenter.action;

import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.ScmConstants;
import com.lormeria.testcase.TestCaseNode;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ComSCMAction extends TcComAction {
	
	
	public ActionForward doAdd(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = null;
		String resultInfo = new JSONObject().toString();
		UserSummary user=getUserSummary(request);
		try {
			String nodeName = request.getParameter("comName");
			String nodePath = request.getParameter("nodePath");
			nodePath=nodePath.replace("/*/","").trim();
			String isPNode = request.getParameter("isPNode"); 
			String model =request.getParameter("model");
			//得到node的深度当做comId
			TestCaseNode tn=comService.loadDetail(user.getProjectID().toString(),nodeName);
			String fileDir =getProjectPath(request);;
			try {
				json = new JSONObject();
				// equals is called on the parameter itself, so a missing isPNode throws
				// NullPointerException; any value other than exactly "Not" leaves comId out.
				if(isPNode.equals("Not")){
					json.put("comId", tn.getDepth());
				}
				json.put("comName", nodeName);
				json.put("fileDir", fileDir);
				json.put("nodePath", nodePath);
				json.put("isPNode", isPNode);
				json.put("projectName",user.getProjectName());
				json.put("model", model);
				String comLabel=null;
				// applyPatch receives the full argument plus the project id as a string.
				JSONObject resultObj = comService.applyPatch(json,user.getProjectID().toString());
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
	public ActionForward doDelete(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = null;
		String resultInfo = new JSONObject().toString();
		UserSummary user=getUserSummary(request);
		try {
			String nodeName = request.getParameter("comName"); 
			TestCaseNode tn=comService.loadDetail(user.getProjectID().toString(),nodeName);
			String fileDir = getProjectPath(request);;
			try {
				json = new JSONObject();
				// Unlike add, modify and commit, doDelete always reads the node, so a null result
				// from loadDetail fails here whatever the parent flag.
				json.put("comId", tn.getDepth());
				// The name sent is the stored node's name from tn, not the raw request parameter.
				json.put("comName", tn.getName());
				json.put("fileDir", fileDir);
				json.put("nodePath", request.getParameter("nodePath").replace("/*/","").trim());
				json.put("projectName",user.getProjectName());
				json.put("model", request.getParameter("model"));
				JSONObject resultObj = comService.deleteNode(json,user.getProjectID().toString());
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
		UserSummary user=getUserSummary(request);
		try {
			String nodeName = request.getParameter("comName");
			String nodePath = request.getParameter("nodePath");
			String model = request.getParameter("model");
			String isPNode= request.getParameter("isPNode");
			//得到node的深度当做comId
			TestCaseNode tn=comService.loadDetail(user.getProjectID().toString(),nodeName);
			String fileDir = getProjectPath(request);;
			try { 
				json = new JSONObject();
				if(isPNode.equals("Not")){
					json.put("comId", tn.getDepth());
				}
				// For a non-parent node ("Not") the stored node's name is sent; otherwise the raw
				// request name is used.
				json.put("comName", isPNode.equals("Not") ? tn.getName() : nodeName);
				json.put("fileDir", fileDir);
				json.put("model", model);
				json.put("nodePath",nodePath);
				json.put("isPNode", isPNode);
				JSONObject resultObj = comService.mergeField(json,user.getProjectID().toString());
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
		UserSummary user=getUserSummary(request);
		try {
			String nodeName = request.getParameter("comName");
			String nodePath = request.getParameter("nodePath");
			nodePath=nodePath.replace("/*/","").trim();
			String isPNode = request.getParameter("isPNode"); 
			String model =request.getParameter("model");
			//得到node的深度当做comId
			TestCaseNode tn=comService.loadDetail(user.getProjectID().toString(),nodeName);
			String fileDir =getProjectPath(request);;
			try {
				json = new JSONObject();
				if(isPNode.equals("Not")){
					json.put("comId", tn.getDepth());
				}
				json.put("comName", nodeName);
				json.put("fileDir", fileDir);
				json.put("nodePath", nodePath);
				json.put("isPNode", isPNode);
				json.put("projectName",user.getProjectName());
				json.put("model", model);
				// doCommit builds the same argument as doAdd but calls updateNode.
				JSONObject resultObj = comService.updateNode(json,user.getProjectID().toString());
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
		// The working copy path here is the bare resolved SCM directory without the project name
		// suffix, and nodePath is sent unstripped.
		String workingCopyPath = getRealPath(request, ScmConstants.scmDir);
		String nodePath = request.getParameter("nodePath");
		try {
			String model =request.getParameter("model");
			UserSummary user=getUserSummary(request);
			json = new JSONObject();
			json.put("workingCopyPath", workingCopyPath);
			json.put("nodePath", nodePath);
			json.put("model", model);
			json.put("projectName",user.getProjectName());
			JSONObject resultObj = comService.removeNode( json,user.getProjectID().toString());
			if (null != resultObj) {
				resultInfo = resultObj.toString();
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
		String workingCopyPath = getRealPath(request, ScmConstants.scmDir);
		try {
			try {
				json = new JSONObject();
				String projectId =null;
				UserSummary user=getUserSummary(request);
				json.put("workingCopyPath", workingCopyPath);
				// Null is passed as the project id instead of the current user's id.
				JSONObject resultObj = comService.clearNode(json,projectId); 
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
				// doMakeDir sends only the project name to normalizeJson.
				JSONObject resultObj = comService.normalizeJson(json);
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
	 * Resolves ScmConstants.scmDir and appends a backslash and the user's project name, e.g.
	 * D:\scm and Demo give D:\scm\Demo; used as fileDir by add, delete, modify and commit.
	 */
	private String getProjectPath(HttpServletRequest request){
		String scmdir =getRealPath(request, ScmConstants.scmDir);
		UserSummary user =getUserSummary(request);
		scmdir+="\\"+user.getProjectName();
		return scmdir;
	}
	
}
