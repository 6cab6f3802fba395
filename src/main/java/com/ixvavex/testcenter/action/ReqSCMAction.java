/*
 * Struts action handlers for managing requirements kept in an SCM working copy. Each handler reads
 * request parameters and adds the current user's project id and name from the user summary. It
 * packs these into a JSONObject and hands that to one requirementService call. Whatever JSON the
 * service returns is written as the response body. The handler then returns a null forward, so no
 * view is rendered. Local paths come from the SCM root given by ScmConstants.scmDir, either alone
 * or with the project name appended by getRequirementDir.
 */
package com.ixvavex.testcenter.action;

import com.ralrivo.tc.dao.TestCenterConstants;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.ixvavex.testcenter.util.ScmConstants;
import com.lormeria.cbod.flex.lock.service.LockService;
import com.lormeria.cbod.servlet.WorkflowRecoverFilter;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 需求管理
 */
public class ReqSCMAction extends TcRequirementAction implements TestCenterConstants {

	
	/**
	 * Obtained from the ModuleLocator singleton once per action instance, when the field is
	 * initialised, and shared by every request that instance serves.
	 */
	private  LockService reqLockService  = ModuleLocator.getInstance().getLockService();

	/**
	 * 描述：添加新需求
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward doAdd(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// A null forward tells Struts the response is already complete, so the JSON written below
		// is the whole reply.
		ActionForward af = null;
		JSONObject result = new JSONObject();
		String reqId = request.getParameter("reqId");
		// Only reqName and the SVN path are passed through getUTFString here; reqId, model and
		// remarks go to the service exactly as received.
		String reqName = Ixvavex.getUTFString(request.getParameter("reqName"));
		// Local folder for this project's requirements, built by getRequirementDir from the SCM
		// root plus the project name.
		String reqDriPath = this.getRequirementDir(request);
		// In this handler the SVN path is read from the "nodePath" parameter, while upReqFile,
		// getReqHistory and restoreReq read "svnDirPath".
		String svnDirPath = Ixvavex.getUTFString(request.getParameter("nodePath"));

		String model = request.getParameter("model");
		String remarks = request.getParameter("remarks");

		// Project id and name come from the user summary, not from request parameters.
		UserSummary user = this.getUserSummary(request);
		JSONObject json = new JSONObject();
		json.put("reqId", reqId);
		json.put("reqName", reqName);
		json.put("reqDriPath", reqDriPath);
		json.put("svnDirPath", svnDirPath);
		json.put("model", model);
		json.put("projectId", user.getProjectID());
		json.put("projectName", user.getProjectName());
		json.put("remarks", remarks);
		// The empty object created above is discarded; the client receives whatever JSON the
		// service returns.
		result = requirementService.add(json);
		this.writeJsonResponse(response, result.toString());
		return af;
	}
	
	/**
	 * 描述：上传文件和更新需求名称在同一个地方
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward upReqFile(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ActionForward af = null;
		JSONObject result = new JSONObject();

		String reqId = request.getParameter("reqId");
		String reqName = Ixvavex.getUTFString(request.getParameter("reqName"));
		String reqDriPath = this.getRequirementDir(request);
		String svnDirPath = Ixvavex.getUTFString(request.getParameter("svnDirPath"));
		// The request's "logMessage" text is sent to the service under the key "remarks", the same
		// key doAdd uses.
		String remarks = request.getParameter("logMessage");
		UserSummary user = this.getUserSummary(request);

		JSONObject json = new JSONObject();
		json.put("reqId", reqId);
		json.put("reqName", reqName);
		json.put("remarks", remarks);
		json.put("reqDriPath", reqDriPath);
		json.put("svnDirPath", svnDirPath);
		json.put("projectId", user.getProjectID());
		json.put("projectName", user.getProjectName());

		result = requirementService.uploadFile(json);
		this.writeJsonResponse(response, result.toString());
		return af;
	}
	
    /**
     * 描述：获取需求节点下的版本信息
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward getReqHistory(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        ActionForward af = null;
        JSONObject result = new JSONObject();
        String reqId = request.getParameter("reqId");
        String svnDirPath = Ixvavex.getUTFString(request.getParameter("svnDirPath"));
        UserSummary user = this.getUserSummary(request);

        // History lookup needs no local directory or name, only the node's id, its SVN path and
        // the project.
        JSONObject json = new JSONObject();
        json.put("reqId", reqId);        
        json.put("svnDirPath", svnDirPath);
        json.put("projectId", user.getProjectID());
        json.put("projectName", user.getProjectName());

        result = requirementService.getHistory(json);
        this.writeJsonResponse(response, result.toString());
        return af;
    	
    }
    
    /**
     * 描述：还原数据
     * @param mapping
     * @param form
     * @param request
     * @param response
     * @return
     * @throws Exception
     */
    public ActionForward restoreReq(ActionMapping mapping, ActionForm form, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        ActionForward af = null;
        JSONObject result = new JSONObject();

        String reqId = request.getParameter("reqId");
        String reqName = Ixvavex.getUTFString(request.getParameter("reqName"));
        String reqDriPath = this.getRequirementDir(request);
        String svnDirPath = Ixvavex.getUTFString(request.getParameter("svnDirPath"));
        // The client sends the chosen history entry as JSON text; it is decoded, then parsed, so
        // malformed text makes fromObject throw before the service is called.
        JSONObject historyObj = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("historyObj")));
        UserSummary user = this.getUserSummary(request);

        JSONObject json = new JSONObject();
        json.put("reqId", reqId);
        json.put("reqName", reqName);
        json.put("reqDriPath", reqDriPath);
        json.put("svnDirPath", svnDirPath);
        json.put("projectId", user.getProjectID());
        json.put("projectName", user.getProjectName());
        // The parsed history entry is nested as an object, not as a string, inside the request
        // JSON.
        json.put("historyObj", historyObj);

        result = requirementService.restore(json);
        this.writeJsonResponse(response, result.toString());
        return af;
    	
    }
    
    public void clearReqSvnFile(String savePath){
    }
    
    public void dgClearReqSvnFile(){
    }

	public ActionForward doDelete(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ActionForward af = null;
		JSONObject result = null ;
		// Starts as "{}", so when the service returns null the client still receives an empty JSON
		// object.
		String resultStr = new JSONObject().toString();
		try{
			String reqId = request.getParameter("reqId");
			// Unlike doAdd, none of these parameters is decoded with getUTFString before being
			// passed on.
			String reqName= request.getParameter("reqName");
			String fileDir=this.getRequirementDir(request);
			String nodePath= request.getParameter("nodePath");
			String model= request.getParameter("model");
			try {
			result=new JSONObject();
			UserSummary user=this.getUserSummary(request);
			result.put("reqId", reqId);
			result.put("reqName", reqName);
			result.put("fileDir", fileDir);
			result.put("nodePath", nodePath);
			result.put("model", model);
			result.put("projectName", user.getProjectName());
			// The static path held by WorkflowRecoverFilter is forwarded to the service alongside
			// the node data.
			result.put("path", WorkflowRecoverFilter.path);
			String  str = null;
			// The project id travels as a separate string argument, not inside the JSON.
			result = requirementService.delete(result,user.getProjectID().toString());
			if(result!=null) resultStr =result.toString();
			}catch(Exception e){
				// Exceptions are rethrown unchanged, so writeJsonResponse is skipped and the error
				// propagates to Struts.
				throw e;
			}
			
		}catch(Exception e){
			throw e;
		}
		this.writeJsonResponse(response,resultStr);
		return af;
	}
	
	public ActionForward doModify(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ActionForward af = null;
		JSONObject result = null ;
		// Same "{}" fallback as doDelete when modify returns null.
		String resultStr = new JSONObject().toString();
		try{
			String reqId = request.getParameter("reqId");
			String reqName= request.getParameter("reqName");
			String fileDir=this.getRequirementDir(request);
			String nodePath= request.getParameter("nodePath");
			String model= request.getParameter("model");
			// isPNode is passed as the raw parameter string, or null if absent; no boolean
			// conversion happens here.
			String isPNode = request.getParameter("isPNode");
			try {
			UserSummary user=this.getUserSummary(request);
			result=new JSONObject();
			result.put("reqId", reqId);
			result.put("reqName", reqName);
			result.put("fileDir", fileDir);
			result.put("nodePath", nodePath);
			result.put("model", model);
			result.put("isPNode", isPNode);
			result.put("projectName", user.getProjectName());
			String  str = null;
			// Unlike doDelete, no "path" entry is added before modify is called.
			result = requirementService.modify(result,user.getProjectID().toString());
			if(result!=null) resultStr =result.toString();
			}catch(Exception e){
				throw e;
			}
			
		}catch(Exception e){
			throw e;
		}
		this.writeJsonResponse(response,resultStr);
		return af;
	}	
	
	public ActionForward doCommit(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ActionForward af = null;
		JSONObject result = null ;
		// Same "{}" fallback when commit returns null.
		String resultStr = new JSONObject().toString();
		try{
			String reqId = request.getParameter("reqId");
			String reqName= request.getParameter("reqName");
			String fileDir=this.getRequirementDir(request);
			String nodePath= request.getParameter("nodePath");
			String model= request.getParameter("model");
			try {
			UserSummary user=this.getUserSummary(request);
			result=new JSONObject();
			result.put("reqId", reqId);
			result.put("reqName", reqName);
			result.put("fileDir", fileDir);
			result.put("nodePath", nodePath);
			result.put("model", model);
			result.put("projectName", user.getProjectName());
			String  str = null;
			// the requirement's tree in the working copy and the repository (REQ_<id>.xls), each added where it is not yet
			requirementService.queryChildNodes(result,user.getProjectID().toString());
			// The return value of queryChildNodes is not kept; commit receives the same JSON
			// object that was passed to queryChildNodes.
			result = requirementService.commit(result,user.getProjectID().toString());
			if(result!=null) resultStr =result.toString();
			}catch(Exception e){
				throw e;
			}
			
		}catch(Exception e){
			throw e;
		}
		this.writeJsonResponse(response,resultStr);
		return af;
	}
	
	public ActionForward doCheckout(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ActionForward af = null;
		JSONObject result = null ;
		String resultStr = new JSONObject().toString();
		String model = request.getParameter("model");
		String nodePath = request.getParameter("nodePath");
		try{
		// The working copy here is the SCM root itself, not the project subfolder that
		// getRequirementDir builds.
		String workingCopyPath = this.getRealPath(request,ScmConstants.scmDir);
		try {
		UserSummary user=this.getUserSummary(request);
		result=new JSONObject();
		result.put("workingCopyPath", workingCopyPath);
		result.put("model", model);
		result.put("nodePath", nodePath);
		result.put("projectName", user.getProjectName());
		// Checkout gets the working copy root plus model and nodePath, with the project id as a
		// separate argument as in delete, modify and commit.
		result = requirementService.checkout(result,user.getProjectID().toString());
		if(result!=null) resultStr =result.toString();
		}catch(Exception e){
			throw e;
		}
			
		}catch(Exception e){
			throw e;
		}
		this.writeJsonResponse(response,resultStr);
		return af;
	}

	public ActionForward doImport(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ActionForward af = null;
		JSONObject result = null ;
		String resultStr = new JSONObject().toString();
		// Unlike doCheckout, the working copy path is resolved before the try blocks.
		String workingCopyPath = this.getRealPath(request,ScmConstants.scmDir);
		String model = request.getParameter("model");
		String nodePath = request.getParameter("nodePath");
		try{
			try {
			InputStream is = null;
			result=new JSONObject();
			UserSummary user=this.getUserSummary(request);
			result.put("workingCopyPath", workingCopyPath);
			result.put("model", model);
			result.put("nodePath", nodePath);
			result.put("projectName", user.getProjectName());
			// importReqs takes the JSON and a stream argument rather than a project id string.
			result = requirementService.importReqs(result,is);
			if(result!=null) resultStr =result.toString();
			}catch(Exception e){
				throw e;
			}
			
		}catch(Exception e){
			throw e;
		}
		this.writeJsonResponse(response,resultStr);
		return af;
	}

	public ActionForward doMakeDir(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		ActionForward af = null;
		JSONObject result = null ;
		// Same "{}" fallback when makeDir returns null.
		String resultStr = new JSONObject().toString();
		try{
			try {
			result=new JSONObject();
			UserSummary user=this.getUserSummary(request);
			// Only the project name is sent; makeDir gets no path or node data from this handler.
			result.put("projectName", user.getProjectName());
			result = requirementService.makeDir(result);
			if(result!=null) resultStr =result.toString();
			}catch(Exception e){
				throw e;
			}
			
		}catch(Exception e){
			throw e;
		}
		this.writeJsonResponse(response,resultStr);
		return af;
	}
	
	// SCM 根目录下以当前项目名命名的需求目录
	private String getRequirementDir(HttpServletRequest request) {
		// Example: if the SCM root resolves to D:\app\scm and the project is named Alpha, the
		// result is D:\app\scm\Alpha, always joined with a backslash.
		String realDir = this.getRealPath(request, ScmConstants.scmDir);
		UserSummary user = this.getUserSummary(request);
		realDir += "\\" + user.getProjectName();
		return realDir;
	}

}
