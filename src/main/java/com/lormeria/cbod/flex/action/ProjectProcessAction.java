/*
 * Serves the project statistics screens. Each handler builds a JSONObject from request parameters
 * plus the project id held in the current user summary, passes it to one ProjectService method,
 * and writes that method's JSON result as the response body. The countParam and queryParam
 * parameters, and in one handler propertyValue, are parsed from JSON text with json-lib, while
 * plain ids and column names are forwarded as raw strings. The handlers share no state besides the
 * service reference and can be called in any order. Each returns null, so Struts performs no
 * forward and the written body is the whole reply.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.lormeria.cbod.flex.factory.ServiceRegistry;
import com.lormeria.cbod.flex.service.ProjectService;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ProjectProcessAction extends BaseAction {
	
	/**
	 * Looked up once when the action is constructed. Struts 1 keeps a single action instance per
	 * mapping, so every request handled by these methods goes through this same service object.
	 */
	private ProjectService projectService = ServiceRegistry.getInstance().getProjectService();

	/*查询所有版本*/
    public ActionForward queryVersionAll(ActionMapping mapping,
    		ActionForm form,
    		HttpServletRequest request,
    		HttpServletResponse response){
    	
    	// The project id always comes from the user summary, never from the request. It is read
    	// here outside the try, so anything thrown while reading it escapes the IOException
    	// handler below.
    	Integer projectId = this.getUserSummary(request).getProjectID();
    	
        try{
        	JSONObject params = new JSONObject();   
        	
        	params.put("projectId", projectId);        
        	JSONObject jsonObject = projectService.queryVersionAll(params);
    		writeResponse(response, jsonObject.toString());        	
		}catch (IOException e) {
			// Only IOException is caught; it is printed and the handler still returns null.
			// Unchecked failures from the service or from JSON parsing propagate to Struts
			// instead.
			e.printStackTrace();
		}
	    // Returning null tells Struts the response is already written and no forward should
	    // follow; every handler in this class ends this way.
	    return null;
     }
  
   /*按属性统计需求*/
     public ActionForward cuntReqByProperty(ActionMapping mapping,
     		ActionForm form,
     		HttpServletRequest request,
     		HttpServletResponse response){
    	  
    	 try{
    		 Integer projectId = this.getUserSummary(request).getProjectID();
        	 // countParam must be JSON object text; a malformed value makes json-lib throw an
        	 // unchecked JSONException that the IOException catch does not handle. The session
        	 // project id is then put into the parsed object, replacing any projectId the client
        	 // sent. For example, countParam {"projectId":9,"x":1} with a session project of 3
        	 // reaches the service as {"projectId":3,"x":1}.
        	 JSONObject countParams = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("countParam")));   	   	 
 	         countParams.put("projectId",projectId);         
 	         
 	         JSONObject jsonObject = projectService.countReqByProperty(countParams);
	 		 writeResponse(response, jsonObject.toString()); 
	 		        	
 		  }catch (IOException e) {   	   		
	 			e.printStackTrace();
	 	  }
     	  return null;
  }
   
     /*查询所有属性*/
     public ActionForward getPropertyAll(ActionMapping mapping,
    		ActionForm form,
     		HttpServletRequest request,
     		HttpServletResponse response){
     	  
     	    try{
        		Integer projectId = this.getUserSummary(request).getProjectID();
        		// The language comes from the lang request parameter here, not from the user
        		// summary, and is passed to the service separately from the params object.
        		String lang = request.getParameter("lang");
        		JSONObject params = new JSONObject();
        		params.put("projectId",projectId);
        		JSONObject jsonObject = projectService.getPropertyAll(params,lang);          
        		writeResponse(response, jsonObject.toString());        		
        		
    	    }catch (IOException e) {
    			e.printStackTrace();
    		}
           return null;
   }  
     
  /*统计需求的用例失败,成功,全部条数,bug条数*/
       public ActionForward countReqCaseAndBug(ActionMapping mapping,
          		ActionForm form,
          		HttpServletRequest request,
          		HttpServletResponse response){
          	    try{
          	    	Integer projectId = this.getUserSummary(request).getProjectID(); 
              	    // Same merge as countReqByProperty: the parsed countParam object is sent with
              	    // projectId overwritten by the session value.
              	    JSONObject countParams = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("countParam")));   	        	      	    	
	           	  	countParams.put("projectId", projectId);  
	           	  	JSONObject jsonObject = projectService.countReqCaseAndBug(countParams);
		         
		         	writeResponse(response, jsonObject.toString());
          		}catch (IOException e) {
          			e.printStackTrace();
          		}
                 return null;
        } 
       
       /*按名称查询需求的用例失败,成功,全部条数,bug条数*/
       public ActionForward queryReqByName(ActionMapping mapping,
          		ActionForm form,
          		HttpServletRequest request,
          		HttpServletResponse response){
          	    try{
          	    	Integer projectId = this.getUserSummary(request).getProjectID();
          	    	String reqName = Ixvavex.getUTFString(request.getParameter("reqName"));       	        	      	    	
              	    JSONObject countParams = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("countParam")));   	        	      	    	
        	        countParams.put("projectId", projectId);    
        	        // reqName is written into the same object after projectId, so both replace
        	        // keys of the same name that the client put inside countParam.
        	        countParams.put("reqName",reqName);
        	        JSONObject jsonObject = projectService.queryReqByName(countParams);	
        	    		writeResponse(response, jsonObject.toString());				
          		}catch (IOException e) {
          			e.printStackTrace();
          		}
                 return null;
        } 
       
       /*查询用例的每个状态条数*/
       public ActionForward countReqCaseByState(ActionMapping mapping,
         		ActionForm form,
         		HttpServletRequest request,
         		HttpServletResponse response){
         	    try{
         	    	Integer projectId = this.getUserSummary(request).getProjectID();
    		        
         	    	// Unlike the countParam handlers, queryParam is not merged. It is nested whole
         	    	// under the queryParam key of a fresh object next to projectId, e.g.
         	    	// {"projectId":3,"queryParam":{...}}, so a projectId inside it does not
         	    	// replace the session value.
         	    	JSONObject queryParam = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("queryParam")));             	
         	    	JSONObject params=new JSONObject();
         	    	params.put("projectId",projectId);
         	    	params.put("queryParam",queryParam);
           	    	JSONObject  jsonObject = projectService.countReqCaseByState(params);         	    	
              	    writeResponse(response,jsonObject.toString());
          	    }catch (IOException e) {
         			e.printStackTrace();
         		}
                return null;
        } 
       
       /*按状态统计用例,bug个数*/
       public ActionForward countCaseBugByState(ActionMapping mapping,
         		ActionForm form,
         		HttpServletRequest request,
         		HttpServletResponse response){
         	    try{
         	    	 
         	    	 // caseStateId is forwarded as the raw parameter string without getUTFString,
         	    	 // while queryParam is decoded and parsed. The params object has the same
         	    	 // nested shape as in countReqCaseByState.
         	    	 String caseStateId = request.getParameter("caseStateId");     	          	   
              	     JSONObject queryParam = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("queryParam")));
              	     Integer projectId = this.getUserSummary(request).getProjectID();
              	     JSONObject params=new JSONObject();
              	     params.put("projectId",projectId);
	           	  	 params.put("caseStateId",caseStateId); 
	           	     params.put("queryParam",queryParam);
	           	   
                 	 JSONObject jsonObject=projectService.countCaseBugByState(params);                 	     
    		         writeResponse(response, jsonObject.toString());    		
          		}catch (IOException e) {
          			e.printStackTrace();
          		}
            return null;
        } 
       
       /*按状态和名称查询用例*/
       public ActionForward queryCaseByName(ActionMapping mapping,
          		ActionForm form,
          		HttpServletRequest request,
          		HttpServletResponse response){
          	    try{
          	    	 String caseStateId = request.getParameter("caseStateId");
          	    	 // caseName goes through getUTFString like the other free-text names in this
          	    	 // class, whereas caseStateId stays raw.
          	    	 String caseName=Ixvavex.getUTFString(request.getParameter("caseName")); 
               	     JSONObject queryParam = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("queryParam")));
               	     Integer projectId = this.getUserSummary(request).getProjectID();
               	     JSONObject params=new JSONObject();
               	     params.put("projectId",projectId);
 	           	  	 params.put("caseStateId",caseStateId); 
 	           	     params.put("caseName",caseName); 
 	           	     params.put("queryParam",queryParam);
 	           	     
	                 JSONObject jsonObject = projectService.queryCaseByName(params);                
          	    	writeResponse(response, jsonObject.toString());
          		}catch (IOException e) {
          			e.printStackTrace();
          		}
            return null;
        }
       
       /*按属性统计bug*/
       public ActionForward countBugByProperty(ActionMapping mapping,
         		ActionForm form,
         		HttpServletRequest request,
         		HttpServletResponse response){
         	    try{
         	    	 
         	    	 // columnName is passed through undecoded. This handler and the next two send
         	    	 // it beside the nested queryParam object.
         	    	 String columnName = request.getParameter("columnName");     	          	   
              	     JSONObject queryParam = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("queryParam")));
              	     Integer projectId = this.getUserSummary(request).getProjectID();
              	     JSONObject params=new JSONObject();
              	     params.put("projectId",projectId);
	           	  	 params.put("columnName",columnName); 	           	     
	           	     params.put("queryParam",queryParam);
	           	   
                 	 JSONObject jsonObject=projectService.countBugByProperty(params);
                 	     
    		         writeResponse(response, jsonObject.toString());
          		}catch (IOException e) {  			
          			e.printStackTrace();
          		} 
               return null;
        }
       /*按属性值查询bug,用例,需求(属性值与列名对应)*/
       public ActionForward queryReqCaseBugByPropertyValue(ActionMapping mapping,
         		ActionForm form,
         		HttpServletRequest request,
         		HttpServletResponse response){
         	    try{
         	    	 
         	    	 String columnName = request.getParameter("columnName");
         	    	 // propertyValue is sent here as the raw request string, whereas queryBugName
         	    	 // decodes the same parameter and parses it into a JSONArray. The service
         	    	 // therefore receives different types under this key from the two handlers.
         	    	 String propertyValue= request.getParameter("propertyValue");
              	     JSONObject queryParam = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("queryParam")));
              	     Integer projectId = this.getUserSummary(request).getProjectID();
              	     JSONObject params=new JSONObject();
              	     params.put("projectId",projectId);
	           	  	 params.put("columnName",columnName);
	           	  	 params.put("propertyValue",propertyValue);
	           	     params.put("queryParam",queryParam);
	           	     
                 	 JSONObject jsonObject=projectService.queryReqCaseBugByPropertyValue(params);
                 	     
    		         writeResponse(response, jsonObject.toString());
          		}catch (IOException e) {
          			e.printStackTrace();
          		}
               return null;
        }
       
       /*按属性查询bug*/
       public ActionForward queryBugName(ActionMapping mapping,
          		ActionForm form,
          		HttpServletRequest request,
          		HttpServletResponse response){
          	     try{
          	    	 
          	    	 String columnName = request.getParameter("columnName");
          	    	 String bugName = Ixvavex.getUTFString(request.getParameter("bugName"));
          	    	 String propertyValue= Ixvavex.getUTFString(request.getParameter("propertyValue"));
          	    	 JSONArray jsonpropertyValue=null;
          	    	 // A present propertyValue must be JSON array text; for example ["High","Low"]
          	    	 // becomes a two-element JSONArray. When getUTFString yields null, an empty
          	    	 // JSONArray is used instead, so an array is always put under propertyValue.
          	    	 if(propertyValue != null){  
          	    		jsonpropertyValue=JSONArray.fromObject(propertyValue);	 
          	    	 }else{
          	    		jsonpropertyValue=new JSONArray();
          	    	 }
               	     JSONObject queryParam = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("queryParam")));
               	     Integer projectId = this.getUserSummary(request).getProjectID();
               	     JSONObject params=new JSONObject();
               	     params.put("projectId",projectId);
 	           	  	 params.put("columnName",columnName);
 	           	  	 params.put("propertyValue",jsonpropertyValue);
 	           	     params.put("bugName",bugName);
 	           	     params.put("queryParam",queryParam);
 	           	     
                  	 JSONObject jsonObject=projectService.queryBugName(params); 	           	
    		         writeResponse(response, jsonObject.toString());
          		}catch (IOException e) {
          			e.printStackTrace();
          		}
                return null;
        }
       
       /*统计每个人的bug,用例总条数,通过失败条数*/
       public ActionForward countUserCaseAndBug(ActionMapping mapping,
       		ActionForm form,
          	    HttpServletRequest request,
          	    HttpServletResponse response){
           
        	  try{
        		  // versionId is the only filter besides projectId. It is passed as a raw string,
        		  // and no queryParam is read.
        		  String versionId=request.getParameter("versionId");
	        	  Integer projectId = this.getUserSummary(request).getProjectID();
	        	  JSONObject params=new JSONObject();
	        	  params.put("projectId",projectId);
	        	  params.put("versionId",versionId);
	        	  
	        	  JSONObject jsonObject=projectService.countUserCaseAndBug(params);
	         	 
	        	  writeResponse(response, jsonObject.toString());      	 
        	  }catch (IOException e) {
	          			e.printStackTrace();
			  }
         return null;
        }
       
       
       /*按用户统计bug,用例总条数,通过失败条数*/
       public ActionForward countCaseOrBugByUser(ActionMapping mapping,
          		ActionForm form,
            	HttpServletRequest request,
            	HttpServletResponse response){
        	  try{
	        	  String versionId=request.getParameter("versionId");
	        	  // versionId, type, userId and userName are all forwarded as raw strings without
	        	  // getUTFString, unlike the name parameters elsewhere in this class.
	        	  String type=request.getParameter("type");
	        	  String userId=request.getParameter("userId");
	        	  String userName=request.getParameter("userName");
	        	 
	        	  Integer projectId = this.getUserSummary(request).getProjectID();   
	        	  JSONObject params=new JSONObject();
	        	  params.put("projectId",projectId);
	        	  params.put("versionId",versionId);
	        	  params.put("type",type);
	        	  params.put("userId",userId);
	        	  params.put("userName",userName);
	        	  JSONObject jsonObject=projectService.countCaseOrBugByUser(params);
	        	
	        	  writeResponse(response, jsonObject.toString());       	
        	  }catch (IOException e) {
	          			e.printStackTrace();
			  }
	         return null;
        }
       
        /*查询需求,用例,bug信息*/
       public ActionForward queryRequirement(ActionMapping mapping,
          		ActionForm form,
          		HttpServletRequest request,
          		HttpServletResponse response){
          	    try{
          	    	 
          	    	 // reqId is the only request parameter and is passed as a raw string alongside
          	    	 // the session projectId.
          	    	 String reqId = request.getParameter("reqId");
          	    	 
               	     Integer projectId = this.getUserSummary(request).getProjectID();
               	     JSONObject params=new JSONObject();
               	     params.put("projectId",projectId);
 	           	  	 params.put("reqId",reqId);	           	  
 	           	  
                 	 JSONObject jsonObject=projectService.queryRequirement(params);
                 	     
    		         writeResponse(response, jsonObject.toString());
          		}catch (IOException e) {
          			e.printStackTrace();
          		}
               return null;
        }

}
