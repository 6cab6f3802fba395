/*
 * Manages roles, states and workflows. Each handler copies request parameters, and for some calls
 * the project or workflow id from the user summary, into a JSONObject, passes it to the statistics
 * service and writes the JSON reply. createEachWorkflow stores the new workflow id in the user
 * summary when the service reports success, and getEachWorkflow reads that id back. Calling them
 * in that order within the same session therefore lets getEachWorkflow see the workflow just
 * created. All handlers return null after writing the body and let exceptions propagate.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.factory.ServiceRegistry;
import com.lormeria.cbod.flex.service.StatisticsService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 功能说明：角色管理Action.
 * 功能概要：角色管理.
 *
 */
public class RoleManageAction extends BaseAction {
    /**
     * Package-private and fetched once at construction. Despite the field name, it holds the
     * StatisticsService from ServiceRegistry, shared by every request on this action instance.
     */
    StatisticsService roleService = ServiceRegistry.getInstance().getStatisticsService();
    public ActionForward queryAllRole(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)throws Exception{
    	JSONObject jsonObject = new JSONObject();
    	JSONObject params = new JSONObject();
    	params.put("projectId", this.getUserSummary(request).getProjectID());
    	jsonObject = roleService.queryAllRole(params);
    	 this.writeResponse(response, jsonObject.toString());
		return null;
    }
    public ActionForward addRole(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)throws Exception{
    	JSONObject jsonObject = new JSONObject();
    	JSONObject params = new JSONObject();
    	// addRole, addState, deleteRole, deleteState and getWorkflow send only raw request
    	// parameters, with no project id. Only queryAllRole, getEachWorkflow and
    	// createEachWorkflow read the project id from the user summary.
    	params.put("roleName",request.getParameter("roleName"));
    	params.put("roleDesc",request.getParameter("roleDesc"));
    	jsonObject = roleService.addRole(params);
   	 	this.writeResponse(response, jsonObject.toString());
		return null;
    }
    public ActionForward addState(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)throws Exception{
    	JSONObject jsonObject = new JSONObject();
    	JSONObject params = new JSONObject();
    	params.put("name",request.getParameter("name"));
    	jsonObject = roleService.addState(params);
   	 	this.writeResponse(response, jsonObject.toString());
		return null;
    }
    public ActionForward deleteRole(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)throws Exception{
    	JSONObject jsonObject = new JSONObject();
    	JSONObject params = new JSONObject();
    	params.put("roleId",request.getParameter("roleId"));
    	jsonObject = roleService.deleteRole(params);
   	 	this.writeResponse(response, jsonObject.toString());
		return null;
    }
    public ActionForward deleteState(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)throws Exception{
    	JSONObject jsonObject = new JSONObject();
    	JSONObject params = new JSONObject();
    	params.put("stateId",request.getParameter("stateId"));
    	jsonObject = roleService.deleteState(params);
   	 	this.writeResponse(response, jsonObject.toString());
		return null;
    }
    public ActionForward getWorkflow(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)throws Exception{
    	JSONObject jsonObject = new JSONObject();
    	JSONObject params = new JSONObject();
    	params.put("roleIds",request.getParameter("roleIds"));
    	jsonObject = roleService.getWorkflow(params);
   	 	this.writeResponse(response, jsonObject.toString());
		return null;
    }
    public ActionForward getEachWorkflow(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)throws Exception{
    	JSONObject jsonObject = new JSONObject();
    	JSONObject params = new JSONObject();
    	// Both ids come from the user summary, not the request. workflowId is updated by
    	// createEachWorkflow after a successful save.
    	params.put("workflowId",this.getUserSummary(request).getWorkflowId());
    	params.put("projectId",this.getUserSummary(request).getProjectID());
    	jsonObject = roleService.getEachWorkflow(params);
   	 	this.writeResponse(response, jsonObject.toString());
		return null;
    }
    public ActionForward createWorkflow(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)throws Exception{
    	JSONObject jsonObject = new JSONObject();
    	JSONObject params = new JSONObject();
    	params.put("role",Ixvavex.getUTFString(request.getParameter("role")));
    	params.put("workflow",Ixvavex.getUTFString( request.getParameter("workflow")));
    	// role and workflow are decoded with getUTFString. The web application's root filesystem
    	// path from the servlet request is added under path.
    	params.put("path",request.getRealPath("/"));
    	jsonObject = roleService.createWorkflow(params);
   	 	this.writeResponse(response, jsonObject.toString());
		return null;
    }
    public ActionForward createEachWorkflow(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response)throws Exception{
    	new JSONObject();
    	JSONObject params = new JSONObject();
    	params.put("role",Ixvavex.getUTFString(request.getParameter("role")));
    	params.put("workflow",Ixvavex.getUTFString(request.getParameter("workflow")));
    	// Uses the same role and workflow decoding as createWorkflow, but the root path comes from
    	// the base class's getRealPath helper, and projectId and the raw isUsed flag are added.
    	params.put("path",this.getRealPath(request, "/"));
    	params.put("projectId",this.getUserSummary(request).getProjectID());
    	params.put("isUsed",request.getParameter("isUsed"));
    	// json-lib's getBoolean and getInt throw JSONException when the key is missing. The reply
    	// must therefore carry flag, and also workflowId whenever flag is true. The id is stored
    	// before the reply is written.
    	JSONObject jsonObject = roleService.createEachWorkflow(params);
    	// remember the workflow that was just created for this session
    	if(jsonObject.getBoolean("flag"))
    		this.getUserSummary(request).setWorkflowId(jsonObject.getInt("workflowId"));
   	 	this.writeResponse(response, jsonObject.toString());
		return null;
    }
}
