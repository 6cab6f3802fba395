/*
 * Handles scene requests by reading the "oper" parameter and copying the project id and user name
 * from the session's "Summary" object into a fresh JSONObject, together with selected request
 * parameters. It then passes that object to the matching ListService method. GET and POST both go
 * through dispatch, so either verb reaches the same branches. Each result is either wrapped under
 * "returnInfo" or replaces the reply object outright, and the final object is printed as the
 * response body. A session without "Summary" gets a {"session_out": ...} reply and no operation
 * runs.
 */
package com.lormeria.cbod.flex.servlet;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.factory.ServiceRegistry;
import com.lormeria.cbod.flex.service.ListService;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

public class SceneServlet extends HttpServlet {

	/**
	 * Fetched once when the servlet instance is created, then shared by every request that this
	 * instance handles.
	 */
	private ListService sceneService = ServiceRegistry.getInstance().getListService();

	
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
		// String.valueOf turns a missing attribute into the text "null", so loadColumns and
		// loadDefaultValue receive that string rather than a Java null when no language was
		// stored.
		String language = String.valueOf(request.getSession().getAttribute("language"));
		JSONObject returnjson = new JSONObject();
		try {
			// Must run before the first getParameter call, because the servlet API ignores a
			// request encoding set after parameters have been read.
			request.setCharacterEncoding("UTF-8");
			String oper = request.getParameter("oper");
			HttpSession session= request.getSession(false);
			if(session!= null){
			// Set before getWriter is called at the end, which is required for the writer to emit
			// UTF-8.
			response.setCharacterEncoding("UTF-8");
			// Every branch below takes the project id, and where used the user name, from this
			// session object and never from request parameters.
			UserSummary userSummary = (UserSummary)session.getAttribute("Summary");
			if(userSummary==null){
				// No operation runs in this case, and the client recognises the expired login by
				// the session_out key.
				returnjson.put("session_out", "session is out");
			}else{
				// One new parameter object per request, and each branch fills its own set of keys.
				// Spellings vary between branches (projectId versus project_id), so each key must
				// match exactly what the called service method reads.
				JSONObject paramJson = new JSONObject();
				// Branches compare the literal against oper, so a null or unrecognised oper
				// matches none of them and the untouched reply prints as {}.
				if("queryScene".equals(oper)){
				   paramJson.put("projectId", userSummary.getProjectID());
				   paramJson.put("userName", userSummary.getUserName());
				   paramJson.put("reqId", request.getParameter("reqId"));
				   // Query branches wrap the service result under "returnInfo", while modifying
				   // branches such as editScene replace returnjson with the object the service
				   // returns, so the client sees two different top-level shapes.
				   returnjson.put("returnInfo", sceneService.queryScene(paramJson)) ;
				}else if("editScene".equals(oper)){
					paramJson.put("projectId", userSummary.getProjectID());
					paramJson.put("userName", userSummary.getUserName());
					paramJson.put("reqId", request.getParameter("reqId"));
					paramJson.put("sceneId", request.getParameter("sceneId"));
					// sceneName and oldSceneName go through Ixvavex.getUTFString, while the other
					// fields here, including sceneDesc, are stored exactly as received.
					paramJson.put("sceneName", Ixvavex.getUTFString(request.getParameter("sceneName")));
					Ixvavex.getUTFString(paramJson.getString("sceneName"));
					paramJson.put("sceneRBT", request.getParameter("sceneRBT"));
					paramJson.put("sceneCom", request.getParameter("sceneCom"));
					paramJson.put("sceneMaster", request.getParameter("sceneMaster"));
					paramJson.put("fileName", request.getParameter("fileName"));
					paramJson.put("filePath", request.getParameter("filePath"));
					paramJson.put("sceneDesc", request.getParameter("sceneDesc"));
					paramJson.put("oldSceneName", Ixvavex.getUTFString(request.getParameter("oldSceneName")));
					paramJson.put("oldTargetSource",request.getParameter("oldTargetSource"));
					// Passes the web application's root directory on disk as "path". getRealPath
					// returns null when the container cannot map the path to a directory.
					String path = request.getRealPath("/");
					paramJson.put("path", path);
					returnjson = sceneService.editScene(paramJson);
				}else if("deleteScene".equals(oper)){
					paramJson.put("projectId", userSummary.getProjectID());
					paramJson.put("sceneId", request.getParameter("sceneId"));
					paramJson.put("fileName", request.getParameter("fileName"));
					// If getRealPath returns null here, toString throws, the catch block takes
					// over and no body is written.
					String path = request.getRealPath("/").toString();
					paramJson.put("path",path);
					// deleteScene receives only the project, the scene id, the file name and the
					// root path; no user name is included.
					returnjson = sceneService.deleteScene(paramJson) ;
				}else if("querySceneDependCom".equals(oper)){
					// From here on, most branches use the snake_case keys project_id and
					// fk_scene_id for the same values that the earlier branches sent as projectId.
					paramJson.put("project_id", userSummary.getProjectID());
					paramJson.put("fk_scene_id", request.getParameter("fk_scene_id"));
					returnjson.put("returnInfo", sceneService.querySceneDependCom(paramJson)) ;
				}else if("queryAllRole".equals(oper)){
					paramJson.put("projectId", userSummary.getProjectID());
					returnjson.put("returnInfo", sceneService.queryAllRole(paramJson));
				}else if("queryClazz".equals(oper)){
					paramJson.put("projectId", userSummary.getProjectID());
					paramJson.put("comName", Ixvavex.getUTFString(request.getParameter("comName")));
					returnjson.put("returnInfo", sceneService.queryClazz(paramJson));
				}else if("addDependCom".equals(oper)){
					paramJson.put("project_id", userSummary.getProjectID());
					paramJson.put("fk_scene_id", request.getParameter("fk_scene_id"));
					// case_name, dependCase, description and old_com_name go through getUTFString,
					// while the ids, scriptName, case_role and case_type are stored raw.
					paramJson.put("case_name", Ixvavex.getUTFString(request.getParameter("case_name")));
					paramJson.put("fk_com_id", request.getParameter("fk_com_id"));
					paramJson.put("scriptName", request.getParameter("scriptName"));
					paramJson.put("case_role", request.getParameter("case_role"));
					paramJson.put("dependCase", Ixvavex.getUTFString(request.getParameter("dependCase")));
					paramJson.put("description", Ixvavex.getUTFString(request.getParameter("description")));
					paramJson.put("pk_id", request.getParameter("pk_id"));
					paramJson.put("old_com_name", Ixvavex.getUTFString( request.getParameter("old_com_name")));
					paramJson.put("case_type", request.getParameter("case_type"));
					returnjson = sceneService.addDependCom(paramJson);
				}else if("removeDependCom".equals(oper)){
					paramJson.put("project_id", userSummary.getProjectID());
					paramJson.put("fk_scene_id", request.getParameter("fk_scene_id"));
					// pk_ids is forwarded as one unparsed string, exactly as the client sent it.
					paramJson.put("pk_ids", request.getParameter("pk_ids"));
					returnjson = sceneService.removeDependCom(paramJson);
				}else if("getIOArg".equals(oper)){
					paramJson.put("project_id", userSummary.getProjectID());
					paramJson.put("fk_scene_id", request.getParameter("fk_scene_id"));
					paramJson.put("type", request.getParameter("type"));
					returnjson.put("returnInfo", sceneService.getIOArg(paramJson));
				}else if("queryComList".equals(oper)){
					paramJson.put("project_id", userSummary.getProjectID());
					paramJson.put("fk_scene_id", request.getParameter("fk_scene_id"));
					returnjson.put("returnInfo", sceneService.queryComList(paramJson));
				}else if("queryDependComData".equals(oper)){
					paramJson.put("project_id", userSummary.getProjectID());
					paramJson.put("fk_scene_id", request.getParameter("fk_scene_id"));
					paramJson.put("type", request.getParameter("type"));
					paramJson.put("com_name", Ixvavex.getUTFString(request.getParameter("com_name")));
					// The key is spelled fk_com_Id with a capital I, unlike the fk_com_id used by
					// addDependCom, and the service must read this exact spelling.
					paramJson.put("fk_com_Id", request.getParameter("fk_com_Id"));
					returnjson.put("returnInfo", sceneService.queryDependComData(paramJson));
				}else if("loadDataPortValue".equals(oper)){
					paramJson.put("projectId", userSummary.getProjectID());
					paramJson.put("dpId", request.getParameter("dpId"));
				}else if("addIOArg".equals(oper)){
					paramJson.put("project_id", userSummary.getProjectID());
					paramJson.put("fk_scene_id", request.getParameter("fk_scene_id"));
					// All five text fields here go through getUTFString, and only type is stored
					// raw.
					paramJson.put("oldName",Ixvavex.getUTFString( request.getParameter("oldName")));
					paramJson.put("paramValue", Ixvavex.getUTFString(request.getParameter("paramValue")));
					paramJson.put("paramAssign",Ixvavex.getUTFString( request.getParameter("paramAssign")));
					paramJson.put("paramDesc", Ixvavex.getUTFString(request.getParameter("paramDesc")));
					paramJson.put("paramName", Ixvavex.getUTFString(request.getParameter("paramName")));
					paramJson.put("type", request.getParameter("type"));
					returnjson = sceneService.addIOArg(paramJson);
				}else if("deleteIOArg".equals(oper)){
					paramJson.put("project_id", userSummary.getProjectID());
					paramJson.put("fk_scene_id", request.getParameter("fk_scene_id"));
					paramJson.put("paramName", Ixvavex.getUTFString(request.getParameter("paramName")));
					paramJson.put("type", request.getParameter("type"));
					returnjson = sceneService.deleteIOArg(paramJson);
				}else if("querySenceBaseInfo".equals(oper)){
					paramJson.put("project_id", userSummary.getProjectID());
					paramJson.put("fk_scene_id", request.getParameter("fk_scene_id"));
					returnjson = sceneService.querySceneBaseInfo(paramJson);
				}else if("addManualScene".equals(oper)){
					paramJson.put("project_id", userSummary.getProjectID());
					paramJson.put("fk_scene_id", request.getParameter("fk_scene_id"));
					paramJson.put("detail", request.getParameter("detail"));
					paramJson.put("precondition", Ixvavex.getUTFString(request.getParameter("precondition")));
					paramJson.put("created_user", userSummary.getUserName());
					returnjson = sceneService.addManualScene(paramJson);
				}else if("queryManualScene".equals(oper)){
					paramJson.put("project_id", userSummary.getProjectID());
					paramJson.put("fk_scene_id", request.getParameter("fk_scene_id"));
					returnjson.put("returnInfo", sceneService.queryManualScene(paramJson));
				}else if("loadColumns".equals(oper)){
					paramJson.put("project_id", userSummary.getProjectID());
					paramJson.put("fk_scene_id", request.getParameter("fk_scene_id"));
					// loadColumns and loadDefaultValue send the same ids and differ only in this
					// flag (false here, true below). loadColumns replaces the reply object,
					// whereas loadDefaultValue's result is wrapped under returnInfo.
					paramJson.put("isDefault", false);
					// The language is passed as its own argument rather than inside paramJson.
					returnjson = sceneService.loadColumns(paramJson,language);
				}else if("loadDefaultValue".equals(oper)){
					paramJson.put("project_id", userSummary.getProjectID());
					paramJson.put("fk_scene_id", request.getParameter("fk_scene_id"));
					paramJson.put("isDefault", true);
					returnjson.put("returnInfo", sceneService.loadDefaultValue(paramJson,language));
				}else if("createCase".equals(oper)){
					paramJson.put("project_id", userSummary.getProjectID());
					paramJson.put("fk_scene_id", request.getParameter("fk_scene_id"));
					// columnlen is forwarded as text without being parsed, while data goes through
					// getUTFString.
					paramJson.put("columnlen", request.getParameter("columnlen"));
					paramJson.put("data", Ixvavex.getUTFString(request.getParameter("data")));
					returnjson = sceneService.createCase(paramJson);
				}else if("querySceneCaseBug".equals(oper)){
					paramJson.put("project_id", userSummary.getProjectID());
					paramJson.put("fk_scene_id", request.getParameter("fk_scene_id"));
					returnjson.put("returnInfo", sceneService.querySceneCaseBug(paramJson));
				}else if("loadSceneCaseInfo".equals(oper)){
					paramJson.put("project_id", userSummary.getProjectID());
					paramJson.put("fk_scene_id", request.getParameter("fk_scene_id"));
					returnjson = sceneService.loadSceneCaseInfo(paramJson);
				}else if("runScene".equals(oper)){
					paramJson.put("project_id", userSummary.getProjectID());
					// The user name recorded for a run comes from the session, while reqName,
					// reqId and the scene id come from the request.
					paramJson.put("userName", userSummary.getUserName());
					paramJson.put("reqName", request.getParameter("reqName"));
					paramJson.put("reqId", request.getParameter("reqId"));
					paramJson.put("fk_scene_id", request.getParameter("fk_scene_id"));
					paramJson.put("sceneName", Ixvavex.getUTFString(request.getParameter("sceneName")));
					paramJson.put("runName", Ixvavex.getUTFString(request.getParameter("runName")));
					returnjson = sceneService.runScene(paramJson);
				}else if("loadRunSceneList".equals(oper)){
					paramJson.put("project_id", userSummary.getProjectID());
					paramJson.put("state", request.getParameter("state"));
					returnjson.put("returnInfo", sceneService.loadRunSceneList(paramJson));
				}else if("loadRunSceneDetail".equals(oper)){
					paramJson.put("project_id", userSummary.getProjectID());
					paramJson.put("scene_run_id", request.getParameter("scene_run_id"));
					returnjson = sceneService.loadRunSceneDetail(paramJson);
				}else if("saveRunComInfo".equals(oper)){
					paramJson.put("project_id", userSummary.getProjectID());
					paramJson.put("errorInfo", Ixvavex.getUTFString(request.getParameter("errorInfo")));
					paramJson.put("state", request.getParameter("state"));
					paramJson.put("data", Ixvavex.getUTFString(request.getParameter("data")));
					// The record is identified by pk_id, errorInfo and data go through
					// getUTFString, and state is stored raw.
					paramJson.put("pk_id", request.getParameter("pk_id"));
					returnjson = sceneService.saveRunComInfo(paramJson);
				}else if("endRunScene".equals(oper)){
					paramJson.put("project_id", userSummary.getProjectID());
					// Ending a run needs only the project and the pk_id.
					paramJson.put("pk_id", request.getParameter("pk_id"));
					returnjson = sceneService.endRunScene(paramJson);
				}
			}
			// A body is written only when a session exists. An exception anywhere above, including
			// one thrown inside a service call, is printed to standard error by the catch block
			// and nothing is written, so the client gets an empty response rather than a JSON
			// error.
			response.getWriter().print(returnjson.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		// doGet and doPost both delegate here, so parameters may arrive in the query string or in
		// a form body.
		this.dispatch(request, response);
	}

	@Override
	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		this.dispatch(request, response);
	}

}
