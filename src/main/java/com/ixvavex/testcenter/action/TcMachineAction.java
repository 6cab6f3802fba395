/*
 * Exposes machine-related lookups and updates to the browser as JSON through MachineService. Each
 * load handler reads at most one id parameter, parses it as an integer, calls one service list
 * method and writes the list under a fixed key. Each update handler copies raw request parameters
 * into a JSONObject under fixed keys. It passes that object and the current user's project id to
 * one service method and writes the service's JSON, or "{}" when the service returns null. Apart
 * from the service field, handlers share no state and can be called in any order.
 */
package com.ixvavex.testcenter.action;

import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.service.inter.MachineService;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.TcServiceLocator;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TcMachineAction extends BaseAction {
    /**
     * Obtained from the locator once per action instance; every handler goes through it.
     */
    protected MachineService machineService = TcServiceLocator.getInstance().getMachineService(); // 机器服务接口
    
    public ActionForward loadMachineSoft(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
        JSONObject jsonObj=new JSONObject();
        String machId = request.getParameter("machId");
        // machId is required: a missing or non-numeric value makes Integer.valueOf throw
        // NumberFormatException, which propagates out of the method.
        List SoftList=machineService.listOfLevel(Integer.valueOf(machId).intValue());
        jsonObj.put("softList", SoftList);
        response.getWriter().write(jsonObj.toString());
        return null;
    }    
    
    public ActionForward loadMachineOs(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
        JSONObject jsonObj=new JSONObject();
        String machId = request.getParameter("machId");
        List osList=machineService.listOfBatch(Integer.valueOf(machId));
        jsonObj.put("osList", osList);
        response.getWriter().write(jsonObj.toString());
        return null; 
    }
    
    public ActionForward loadResourceGroup(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
        JSONObject jsonObj=new JSONObject();
        // Takes no parameters; the full list from listAll goes out under "rgList".
        List rsList=machineService.listAll();
        jsonObj.put("rgList", rsList);
        response.getWriter().write(jsonObj.toString());
        return null;     
    }
    
    public ActionForward loadIpList(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
        JSONObject jsonObj=new JSONObject();
        // "0" is the fallback handed to CommonUtils.trimOrDefault; when that fallback is returned,
        // the service is asked for id 0 instead of the parse failing.
        String hwId=CommonUtils.trimOrDefault(request.getParameter("hwId"), "0");
        List objList=machineService.listOfGroup(Integer.valueOf(hwId));
        jsonObj.put("objList", objList);
        response.getWriter().write(jsonObj.toString());
        return null;  
    }
    
    public ActionForward loadL2List(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
        JSONObject jsonObj=new JSONObject();
        // Same fallback as loadIpList, but the id goes to listOfRange.
        String hwId=CommonUtils.trimOrDefault(request.getParameter("hwId"), "0");
        List objList=machineService.listOfRange(Integer.valueOf(hwId));
        jsonObj.put("objList", objList);
        response.getWriter().write(jsonObj.toString());
        return null;  
    }
    
    public ActionForward loadSystemPatch(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
        JSONObject jsonObj=new JSONObject();
        String osId = request.getParameter("osId");
        // osId has no fallback, so it must be present and numeric.
        List objList=machineService.listOfPart(Integer.valueOf(osId));
        jsonObj.put("objList", objList);
        response.getWriter().write(jsonObj.toString());
        return null;     
    }
    
    public ActionForward loadSoftPatch(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
        JSONObject jsonObj=new JSONObject();
        String softId = request.getParameter("softId");
        // softId is parsed without a fallback; a bad value throws before the service is called.
        List objList=machineService.listOfBranch(Integer.valueOf(softId));
        jsonObj.put("objList", objList);
        response.getWriter().write(jsonObj.toString());
        return null;          
    }
    
    public ActionForward loadRemoteConn(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
        JSONObject jsonObj=new JSONObject();
        String machId = request.getParameter("machId");
        // Uses the same machId parameter as loadMachineSoft but asks listOfSection.
        List objList=machineService.listOfSection(Integer.valueOf(machId));
        jsonObj.put("objList", objList);
        response.getWriter().write(jsonObj.toString());
        return null;     
    }
    
    public ActionForward updateMachineInfo(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
        String responseData=null;
        JSONObject failureJson = new JSONObject();
        // "{}" is the reply written when the service returns null.
        String responseJson = failureJson.toString();
        String rowDataMachInfo= request.getParameter("machineInfo");
        String rowDataConn= request.getParameter("remoteConn");
        try{
            JSONObject obj=new JSONObject();
            // The parameter strings are stored as they arrive, without being parsed as JSON here.
            obj.put("machineInfo", rowDataMachInfo);
            obj.put("remoteConn", rowDataConn);
            JSONObject resultJson = null;
            // Both catch blocks rethrow the same exception unchanged, so a failure in
            // getUserSummary or the service skips writeJsonResponse and this method writes
            // nothing.
            try{
                 UserSummary user=getUserSummary(request);
                 // The project id is passed as a string taken from the user summary.
                 resultJson = machineService.loadObject(obj,user.getProjectID().toString());
                 if(resultJson != null){
                     responseJson = resultJson.toString();
                 }
            }catch(Exception e){
                throw e;
            }
        }catch(Exception e){
             throw e;
        }
        writeJsonResponse(response, responseJson);
        return null;
    }
    
    public ActionForward updateHardWareInfo(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
        String responseData=null;
        JSONObject failureJson = new JSONObject();
        String responseJson = failureJson.toString();
        String rowData1= request.getParameter("hardWareInfo");
        String rowData2= request.getParameter("l2Info");
        String rowData3= request.getParameter("ipInfo");
        try{
            JSONObject obj=new JSONObject();
            // The hardWareInfo parameter is stored under the shorter key "hardWare", while l2Info
            // and ipInfo keep their parameter names.
            obj.put("hardWare", rowData1);
            obj.put("l2Info", rowData2);
            obj.put("ipInfo", rowData3);
            JSONObject resultJson = null;
            try{
                 UserSummary user=getUserSummary(request);
                 // storeObject receives the three-part object and the project id; its non-null
                 // JSON result becomes the reply.
                 resultJson = machineService.storeObject(obj,user.getProjectID().toString());
                 if(resultJson != null){
                     responseJson = resultJson.toString();
                 }
            }catch(Exception e){
                throw e;
            }
        }catch(Exception e){
             throw e;
        }
        writeJsonResponse(response, responseJson);
        return null;
    }
    
    public ActionForward updateSoftWareInfo(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
        String responseData=null;
        JSONObject failureJson = new JSONObject();
        String responseJson = failureJson.toString();
        String rowData1= request.getParameter("softInfo");
        String rowData2= request.getParameter("spInfo");
        try{
            JSONObject obj=new JSONObject();
            obj.put("softInfo", rowData1);
            // spInfo is stored under the key "softPatchInfo".
            obj.put("softPatchInfo", rowData2);
            JSONObject resultJson = null;
            try{
                 UserSummary user=getUserSummary(request);
                 // forwardObject gets the software object; a null result leaves the "{}" default.
                 resultJson = machineService.forwardObject(obj,user.getProjectID().toString());
                 if(resultJson != null){
                     responseJson = resultJson.toString();
                 }
            }catch(Exception e){
                throw e;
            }
        }catch(Exception e){
             throw e;
        }
        writeJsonResponse(response, responseJson);
        return null;        
    }
    public ActionForward updateSystemInfo(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
        String responseData=null;
        JSONObject failureJson = new JSONObject();
        String responseJson = failureJson.toString();
        String rowData1= request.getParameter("osInfo");
        String rowData2= request.getParameter("osPatchInfo");
        try{
            JSONObject obj=new JSONObject();
            // Here both keys match their parameter names.
            obj.put("osInfo", rowData1);
            obj.put("osPatchInfo", rowData2);
            JSONObject resultJson = null;
            try{
                 UserSummary user=getUserSummary(request);
                 // dispatchObject gets the OS data; as in the other updates, exceptions propagate
                 // and only a non-null result replaces "{}".
                 resultJson = machineService.dispatchObject(obj,user.getProjectID().toString());
                 if(resultJson != null){
                     responseJson = resultJson.toString();
                 }
            }catch(Exception e){
                throw e;
            }
        }catch(Exception e){
             throw e;
        }
        writeJsonResponse(response, responseJson);
        return null;        
    }
}
