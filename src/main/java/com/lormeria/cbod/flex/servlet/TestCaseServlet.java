/*
 * Handles test-case and case-group requests: the "oper" parameter selects one ArrayQueryService
 * method, and each branch builds a JSONObject from the session's project id (sometimes also the
 * user name) plus request parameters. Query operations wrap the result under "returnInfo",
 * modifying operations return the service's object directly, and whichever applies is printed as
 * the body. Most branches pass a "tableName" parameter, and every branch uses the camelCase key
 * projectId. A session without "Summary" gets a session_out marker instead.
 */
package com.lormeria.cbod.flex.servlet;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.factory.ServiceRegistry;
import com.lormeria.cbod.flex.service.ArrayQueryService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

public class TestCaseServlet extends HttpServlet{
	
	/**
	 * Obtained once per servlet instance and shared across all requests.
	 */
	private ArrayQueryService testCaseService = ServiceRegistry.getInstance().getArrayQueryService();
	
	/**
	 * 处理各类请求
	 * @param request
	 * @param response
	 * @throws ServletException
	 * @throws IOException 
	 */
	@SuppressWarnings("static-access")
	protected void dispatch(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		JSONObject returnjson = new JSONObject();
		// A missing attribute becomes the string "null", and only deleteCaseGroup uses this value.
		String language = String.valueOf(request.getSession().getAttribute("language"));
		try {
			// Has to run before getParameter, or parameters are decoded with the container's
			// default charset.
			request.setCharacterEncoding("UTF-8");
			String oper = request.getParameter("oper");
			HttpSession session= request.getSession(false) ;
			if(session!= null){
			// Set before getWriter, so the body printed at the end is UTF-8.
			response.setCharacterEncoding("UTF-8");
			UserSummary userSummary = (UserSummary)session.getAttribute("Summary");
			if(userSummary==null){
				returnjson.put("session_out", "session is out");
			}else{
			  // Unlike the scene servlet, most text fields here are stored without getUTFString.
			  // The exceptions are refleshDependCom's detail, queryDependComData's case_name and
			  // three fields in pasteCase.
			  JSONObject paramJson = new JSONObject();
			  // A null or unknown oper falls through every branch and prints {}.
			  if("loadSetTree".equals(oper)){
			     paramJson.put("projectId", userSummary.getProjectID());
			     paramJson.put("userName", userSummary.getUserName());
			     paramJson.put("parentId", request.getParameter("parentId"));
			     // The client's queryStr parameter is stored under the shorter key qstr.
			     paramJson.put("qstr", request.getParameter("queryStr"));
			     returnjson.put("returnInfo", testCaseService.loadSetTree(paramJson));
			  }else if("queryTestSetDepend".equals(oper)){
				  paramJson.put("projectId", userSummary.getProjectID());
				  paramJson.put("tableName", request.getParameter("tableName"));
				  returnjson.put("returnInfo", testCaseService.queryTestSetDepend(paramJson));
			  }else if("addDependCase".equals(oper)){
				  paramJson.put("projectId", userSummary.getProjectID());
				  paramJson.put("clazz", request.getParameter("clazz"));
				  paramJson.put("name", request.getParameter("name"));
				  paramJson.put("clazzType", request.getParameter("clazzType"));
				  paramJson.put("clazzSetName", request.getParameter("clazzSetName"));
				  paramJson.put("desc", request.getParameter("desc"));
				  paramJson.put("oldCaseName", request.getParameter("oldCaseName"));
				  paramJson.put("dependCase", request.getParameter("dependCase"));
				  paramJson.put("tableName", request.getParameter("tableName"));
				  returnjson = testCaseService.addDependCase(paramJson);
			  }else if("deleteDependCom".equals(oper)){
				  paramJson.put("projectId", userSummary.getProjectID());
				  paramJson.put("caseNames", request.getParameter("caseNames"));
				  paramJson.put("tableName", request.getParameter("tableName"));
				  returnjson = testCaseService.deleteDependCom(paramJson);
			  }else if("refleshDependCom".equals(oper)){
				  // The oper value is spelled refleshDependCom but calls refreshDependCom, so
				  // clients must send the first spelling. The directory is the on-disk location of
				  // /uploadfile/com_manage under the web root.
				  String directory = request.getRealPath("/uploadfile/com_manage");
				  paramJson.put("projectId", userSummary.getProjectID());
				  // detail goes through getUTFString here, while updateCaseAllData below passes
				  // its detail raw.
				  paramJson.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
				  paramJson.put("tableName", request.getParameter("tableName"));
				  paramJson.put("directory", directory);
				  returnjson = testCaseService.refreshDependCom(paramJson);
			  }else if("addIOArg".equals(oper)){
				  paramJson.put("projectId", userSummary.getProjectID());
				  paramJson.put("tableName", request.getParameter("tableName"));
				  paramJson.put("type", request.getParameter("type"));
				  paramJson.put("paramDesc", request.getParameter("paramDesc"));
				  paramJson.put("paramValue", request.getParameter("paramValue"));
				  paramJson.put("paramAssign", request.getParameter("paramAssign"));
				  paramJson.put("paramName", request.getParameter("paramName"));
				  paramJson.put("oldName", request.getParameter("oldName"));
				  returnjson = testCaseService.addIOArg(paramJson);
			  }else if("removeIOArg".equals(oper)){
				  paramJson.put("projectId", userSummary.getProjectID());
				  paramJson.put("tableName", request.getParameter("tableName"));
				  paramJson.put("type", request.getParameter("type"));
				  paramJson.put("paramName", request.getParameter("paramName"));
				  returnjson = testCaseService.removeIOArg(paramJson);
			  }else if("getIOArg".equals(oper)){
				  paramJson.put("projectId", userSummary.getProjectID());
				  paramJson.put("tableName", request.getParameter("tableName"));
				  paramJson.put("type", request.getParameter("type"));
				  // Read-only queries like this one wrap the service result under returnInfo
				  // instead of replacing the reply object.
				  returnjson.put("returnInfo", testCaseService.getIOArg(paramJson));
			  }else if("queryComList".equals(oper)){
				  paramJson.put("projectId", userSummary.getProjectID());
				  paramJson.put("tableName", request.getParameter("tableName"));
				  returnjson.put("returnInfo", testCaseService.queryComList(paramJson));
			  }else if("queryDependComData".equals(oper)){
				  paramJson.put("projectId", userSummary.getProjectID());
				  paramJson.put("tableName", request.getParameter("tableName"));
				  paramJson.put("type", request.getParameter("type"));
				  // case_name is the only snake_case key in this servlet.
				  paramJson.put("case_name", Ixvavex.getUTFString(request.getParameter("case_name")));
				  returnjson.put("returnInfo", testCaseService.queryDependComData(paramJson));
			  }else if("getCaseAllData".equals(oper)){
				  paramJson.put("projectId", userSummary.getProjectID());
				  paramJson.put("tableName", request.getParameter("tableName"));
				  returnjson.put("returnInfo", testCaseService.getCaseAllData(paramJson));
			  }else if("updateCaseAllData".equals(oper)){
				  paramJson.put("projectId", userSummary.getProjectID());
				  paramJson.put("tableName", request.getParameter("tableName"));
				  paramJson.put("detail", request.getParameter("detail"));
				  returnjson = testCaseService.updateCaseAllData(paramJson);
			  }else if("addCaseGroup".equals(oper)){
				  // addCaseGroup and addCase build identical parameter objects and differ only in
				  // the service method they call.
				  paramJson.put("projectId", userSummary.getProjectID());
				  paramJson.put("userName", userSummary.getUserName());
				  paramJson.put("parentId", request.getParameter("parentId"));
				  paramJson.put("group", request.getParameter("group"));
				  paramJson.put("name", request.getParameter("name"));
				  paramJson.put("oldName", request.getParameter("oldName"));
				  returnjson = testCaseService.addCaseGroup(paramJson);
			  }else if("deleteCaseGroup".equals(oper)){
				  // deleteCaseGroup and deleteCase both send the com_manage directory under the
				  // key "path", and only deleteCaseGroup also receives the language.
				  String directory = request.getRealPath("/uploadfile/com_manage");
				  paramJson.put("projectId", userSummary.getProjectID());
				  paramJson.put("parentId", request.getParameter("parentId"));
				  paramJson.put("path", directory);
				  returnjson = testCaseService.deleteCaseGroup(paramJson,language);
			  }else if("addCase".equals(oper)){
				  paramJson.put("projectId", userSummary.getProjectID());
				  paramJson.put("userName", userSummary.getUserName());
				  paramJson.put("parentId", request.getParameter("parentId"));
				  paramJson.put("group", request.getParameter("group"));
				  paramJson.put("name", request.getParameter("name"));
				  paramJson.put("oldName", request.getParameter("oldName"));
				  returnjson = testCaseService.addCase(paramJson);
			  }else if("deleteCase".equals(oper)){
				  String directory = request.getRealPath("/uploadfile/com_manage");
				  paramJson.put("projectId", userSummary.getProjectID());
				  paramJson.put("caseId", request.getParameter("caseId"));
				  paramJson.put("name", request.getParameter("name"));
				  paramJson.put("tableName", request.getParameter("tableName"));
				  paramJson.put("path", directory);
				  returnjson = testCaseService.deleteCase(paramJson);
			  }else if("pasteCase".equals(oper)){
				  paramJson.put("projectId", userSummary.getProjectID());
				  paramJson.put("userName", userSummary.getUserName());
				  paramJson.put("targetGroup", Ixvavex.getUTFString(request.getParameter("targetGroup")));
				  paramJson.put("accessory", Ixvavex.getUTFString(request.getParameter("accessory")));
				  paramJson.put("targetId", request.getParameter("targetId"));
				  paramJson.put("sourceId", request.getParameter("sourceId"));
				  // The request's caseName is stored as sourceName to pair with sourceId.
				  paramJson.put("sourceName", Ixvavex.getUTFString(request.getParameter("caseName")));
				  paramJson.put("tableName", request.getParameter("tableName"));
				  paramJson.put("type", request.getParameter("type"));
				  returnjson = testCaseService.pasteCase(paramJson);
			  }else if("cutCase".equals(oper)){
				  paramJson.put("projectId", userSummary.getProjectID());
				  paramJson.put("caseName", Ixvavex.getUTFString(request.getParameter("caseName")));
				  // The request's sourceId is stored as caseId, so cutCase reads the source case
				  // from the same client parameters as pasteCase.
				  paramJson.put("caseId", request.getParameter("sourceId"));
				  paramJson.put("targetId", request.getParameter("targetId"));
				  returnjson = testCaseService.cutCase(paramJson);
			  }
			}
			// Written only when a session exists. Exceptions are printed by the catch block and
			// leave the body empty.
			response.getWriter().print(returnjson.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// GET and POST share the same dispatch logic.
		this.dispatch(request, response);
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		this.dispatch(request, response);
	}

}
