package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.factory.ServiceRegistry;
import com.lormeria.cbod.flex.service.ListService;

import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Each public method is a Struts dispatch target. Each one writes its JSON reply straight to the
 * response and returns null, so no forward is followed.
 */
public class TcSceneAction extends BaseAction {

	private ListService sceneService;
	
	public TcSceneAction(){
		// The service is fetched once when the action is constructed and shared by every request
		// this instance handles.
		sceneService = ServiceRegistry.getInstance().getListService();
	}
	
	/**
	 * 获取时间戳
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward getTimestamp(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws IOException {
		// The reply is always flag true together with the timestamp under "info".
		JSONObject outjson=new JSONObject();
		//返回值
		outjson.put("flag",true);
		// The timestamp comes from CommonUtils.nextUniqueMillis, so clients should take it from
		// this call and not from their own clock.
		outjson.put("info",CommonUtils.nextUniqueMillis());
		writeResponse(response, outjson.toString());
		return null;
	}
	
	/**
	 * 根据需求ID查询场景
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward queryScene(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
	
		JSONObject outjson = new JSONObject();// 响应数据
		JSONObject params = new JSONObject();// 请求参数
		UserSummary userSummary = getUserSummary(request); // 获取登录人的信息
		params.put("projectId", userSummary.getProjectID());// 获取登录人对应的项目ID
		params.put("userName", userSummary.getUserName());// 获取登录人名称
		// A missing reqId is passed to the service as null.
		params.put("reqId", request.getParameter("reqId"));// 需求ID
		Object returnInfo = sceneService.queryScene(params);
		outjson.put("returnInfo", returnInfo);
		// The service result is wrapped under "returnInfo". The actions that write the service
		// object directly do not use this wrapper, so the client has to know which shape each
		// action returns.
		writeResponse(response, outjson.toString());// 发送响应数据，不能对其进行修改
		return null;
	}
	
	/**
	 * 新增、编辑测试场景
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward editScene(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		JSONObject outjson = new JSONObject();//响应数据
		JSONObject params = new JSONObject();
		UserSummary userSummary = getUserSummary(request);
		params.put("projectId",userSummary.getProjectID());//所属项目ID
		params.put("userName",userSummary.getUserName());//登录人
		params.put("reqId",request.getParameter("reqId"));
		params.put("sceneId", request.getParameter("sceneId"));//测试场景ID
		// Text fields go through Ixvavex.getUTFString, while the ID and path fields are passed on
		// as received.
		String sceneName = Ixvavex.getUTFString(request.getParameter("sceneName"));//测试场景名称
		params.put("sceneName",sceneName);
		// sceneName is converted again from the stored value, but the result is not put back into
		// params, so params keeps the result of the first conversion.
		sceneName = Ixvavex.getUTFString(params.getString("sceneName"));
		params.put("sceneRBT", request.getParameter("sceneRBT"));	//指向构件树数据	
		params.put("sceneCom", request.getParameter("sceneCom"));//场景构件信息
		params.put("sceneMaster", request.getParameter("sceneMaster"));//场景负责人ID
		String fileName = Ixvavex.getUTFString(request.getParameter("fileName"));//场景脚本名称	
		params.put("fileName", fileName);
		params.put("filePath", request.getParameter("filePath"));//构件脚本存放路径
		params.put("sceneDesc", Ixvavex.getUTFString(request.getParameter("sceneDesc")));//测试场景描述
		params.put("oldSceneName", Ixvavex.getUTFString(request.getParameter("oldSceneName")));//旧测试场景名称
		params.put("oldTargetSource", request.getParameter("oldTargetSource"));	
		//获取工程的绝对路径
		String path = request.getRealPath("/");
		params.put("path", path);
		// The service's JSON is sent as it is, without the "returnInfo" wrapper. outjson is never
		// used.
		JSONObject returnInfo = sceneService.editScene(params);
		//向前台传输数据
		writeResponse(response, returnInfo.toString());	//发送响应数据，不能对其进行修改
		return null;
	}
	
	/**
	 * 删除测试场景
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward deleteScene(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		JSONObject outjson = new JSONObject();	//响应数据
		JSONObject params = new JSONObject();
		params.put("projectId",getUserSummary(request).getProjectID());//所属项目ID
		params.put("sceneId", request.getParameter("sceneId"));//测试场景ID
		params.put("fileName", request.getParameter("fileName"));//脚本文件名
		// If the context cannot map "/" to a real path, getRealPath returns null and toString
		// throws a NullPointerException.
		String path = request.getRealPath("/").toString();
		params.put("path", path);//文件路径
		Object returnInfo = sceneService.deleteScene(params);
		//向前台返回数据
		writeResponse(response, returnInfo.toString());
		return null;
	}
	
	/**
	 * 查询场景依赖的构件列表
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward querySceneDependCom(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
	
		JSONObject outjson = new JSONObject();	//响应数据
		JSONObject params = new JSONObject();	//请求参数
		params.put("project_id", getUserSummary(request).getProjectID());//所属项目ID
		params.put("fk_scene_id", request.getParameter("fk_scene_id"));//场景ID
		JSONArray returnInfo = sceneService.querySceneDependCom(params);
		//向前台返回数据
		outjson.put("returnInfo", returnInfo);
		writeResponse(response, outjson.toString());//发送响应数据，不能对其进行修改
		return null;
	}
	
	/**
	 * 添加、编辑构件时，取到构件的角色对象
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward queryAllRole(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
	
		JSONObject outjson = new JSONObject();//响应数据
		JSONObject indata = new JSONObject();	//请求参数
		indata.put("projectId",getUserSummary(request).getProjectID());//所属项目ID
		JSONArray returnInfo = sceneService.queryAllRole(indata);
		outjson.put("returnInfo", returnInfo);
		writeResponse(response, outjson.toString());//发送响应数据，不能对其进行修改
		return null;
	}

	/**
	 * 根据当前的构件名查询构件列表
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward queryClazz(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		JSONObject outjson = new JSONObject();	//响应数据
		JSONObject params = new JSONObject();	//请求参数
		params.put("projectId",getUserSummary(request).getProjectID());//所属项目ID
		params.put("comName",Ixvavex.getUTFString(request.getParameter("comName")));//构件名称
		JSONArray returnInfo = sceneService.queryClazz(params);
		//返回的其它数据
		outjson.put("returnInfo", returnInfo);
		writeResponse(response, outjson.toString());	//发送响应数据，不能对其进行修改
		return null;
	}
	
	/**
	 * 添加场景依赖的构件信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward addDependCom(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		JSONObject outjson = new JSONObject();//响应数据
		JSONObject params = new JSONObject();//请求参数
		UserSummary userSummary = getUserSummary(request);
		params.put("projectId",userSummary.getProjectID());
		params.put("userName",userSummary.getUserName());
		params.put("sceneId", request.getParameter("sceneId"));//场景ID
		params.put("caseName",Ixvavex.getUTFString(request.getParameter("caseName")));//名称前缀
		params.put("caseRole",Ixvavex.getUTFString(request.getParameter("caseRole")));//角色ID
		params.put("fkComId",request.getParameter("fkComId"));//构件ID
		params.put("description",Ixvavex.getUTFString(request.getParameter("description")));//描述
		params.put("depend",Ixvavex.getUTFString(request.getParameter("depend")));  //依赖下拉框中带回的数据
		Object returnInfo = sceneService.addDependCom(params);
		//向前台返回数据
		writeResponse(response, returnInfo.toString());
		return null;
	}
	
	/**
	 * 修改场景依赖的构件信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward updateDependCom(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		JSONObject outjson = new JSONObject();//响应数据
		JSONObject params = new JSONObject();//请求参数
		UserSummary userSummary = getUserSummary(request);
		params.put("projectId",userSummary.getProjectID());  //所属项目ID
		params.put("userName",userSummary.getUserName());
		params.put("sceneId", request.getParameter("sceneId"));  //测试场景ID
		params.put("sceneSetId", request.getParameter("sceneSetId"));  //脚本ID
		params.put("caseName",Ixvavex.getUTFString(request.getParameter("caseName")));//名称前缀
		params.put("caseRole",Ixvavex.getUTFString(request.getParameter("caseRole")));//角色ID
		params.put("fkComId",request.getParameter("fkComId"));//构件ID
		params.put("description",Ixvavex.getUTFString(request.getParameter("description")));//描述
		params.put("depend",Ixvavex.getUTFString(request.getParameter("depend")));  //依赖下拉框中带回的数据
		Object returnInfo = sceneService.updateDependCom(params);
		//返回信息
		writeResponse(response, returnInfo.toString());
		return null;
	}
	
	/**
	 * 删除场景依赖的构件
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward removeDependCom(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
			JSONObject outjson = new JSONObject();  //响应数据
			JSONObject params = new JSONObject();  //请求参数
			params.put("project_id",getUserSummary(request).getProjectID());  //所属项目ID
			params.put("fk_scene_id", request.getParameter("fk_scene_id"));  //场景ID
			// pk_ids is passed on as one raw string and is not parsed here.
			params.put("pk_ids", request.getParameter("pk_ids"));  //脚本ID
			JSONObject returnInfo = sceneService.removeDependCom(params);
			//返回其它信息
			writeResponse(response, returnInfo.toString());
			return null;
	}

	/**
	 * 获取构件输入输出
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward getIOArg(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		JSONObject outData = null;
		JSONObject inData = new JSONObject(); //请求参数
		inData.put("projectId", getUserSummary(request).getProjectID());
		// The key uses the mixed-case spelling "fk_scene_Id", and the service reads it under that
		// spelling. Other actions use "fk_scene_id" or "sceneId".
		inData.put("fk_scene_Id", request.getParameter("fk_scene_Id"));
		inData.put("type", request.getParameter("type"));
		outData = sceneService.getIOArg(inData);
		// The output is the service result itself, so a null result throws here.
		writeResponse(response, outData.toString());
		return null;
	
	}
	
	/**
	 * 查询构件列表
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward queryComList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		JSONObject outData = new JSONObject();  //响应数据
		JSONObject inData = new JSONObject();   //请求参数
		inData.put("project_id", getUserSummary(request).getProjectID());
		inData.put("fk_scene_id", request.getParameter("fk_scene_id"));
		Object returnInfo= sceneService.queryComList(inData);
		outData.put("returnInfo", returnInfo);
		writeResponse(response, outData.toString());
		return null;
	
	}
	
	/**
	 * 查找依赖数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward queryDependComData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		JSONObject outData= null;
		JSONObject inData= new JSONObject(); //请求参数
		inData.put("projectId",getUserSummary(request).getProjectID());
		inData.put("fk_scene_Id", request.getParameter("fk_scene_Id"));
		inData.put("type", request.getParameter("type"));
		// The request parameter is "com_name", and it is stored as "comName".
		inData.put("comName", Ixvavex.getUTFString(request.getParameter("com_name")));
		inData.put("fk_com_Id", request.getParameter("fk_com_Id"));
		outData = sceneService.queryDependComData(inData);
		writeResponse(response, outData.toString());
		return null;
	}
	
	/**
	 * 根据数据变量、检查点变量ID获取变量详细信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward loadDataPortValue(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
	
		// Nothing is looked up here. The reply is always an empty JSON object, and indata is built
		// but never passed on.
		JSONObject outjson = new JSONObject();//返回值
		JSONObject indata = new JSONObject(); //请求参数
		indata.put("projectId", getUserSummary(request).getProjectID());//项目ID
		indata.put("dpId", request.getParameter("dpId"));//数据变量或检查点变量ID
		// 将outjson输出至客户端
		writeResponse(response, outjson.toString());//发送响应数据，不能对其进行修改
		return null;
	}
	
	/**
	 * 添加构件输入输出
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward addIOArg(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
			JSONObject outjson = new JSONObject();
			JSONObject indata = new JSONObject();
			indata.put("projectId",getUserSummary(request).getProjectID());
			indata.put("fk_scene_Id", request.getParameter("fk_scene_Id"));
			indata.put("oldName", Ixvavex.getUTFString(request.getParameter("oldName")));
			indata.put("paramValue", Ixvavex.getUTFString(request.getParameter("paramValue")));
			indata.put("paramAssign",Ixvavex.getUTFString(request.getParameter("paramAssign")));
			indata.put("paramDesc",Ixvavex.getUTFString(request.getParameter("paramDesc")));
			indata.put("paramName",Ixvavex.getUTFString(request.getParameter("paramName")));
			indata.put("type", request.getParameter("type"));
			outjson = sceneService.addIOArg(indata);
			writeResponse(response, outjson.toString());
			return null;
	}
	
	/**
	 * 删除构件输入输出
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward deleteIOArg(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
	
		JSONObject outData = new JSONObject(); //响应数据
		JSONObject inData = new JSONObject();  //请求参数
		inData.put("projectId",getUserSummary(request).getProjectID());  //所属项目ID
		inData.put("fk_scene_Id", request.getParameter("fk_scene_Id"));  //场景ID
		// The list of parameter names is passed on as one converted string and is not split here.
		inData.put("paramNameArr", Ixvavex.getUTFString(request.getParameter("paramNameArr")));	
		// The type is "I" for input or "O" for output.
		inData.put("type", request.getParameter("type"));  //I 或者 O
		outData = sceneService.deleteIOArg(inData);
		writeResponse(response, outData.toString());
		return null;
	}

	/**
	 * 查询测试场景基本信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward querySenceBaseInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
	
		JSONObject outData = new JSONObject(); //响应数据
		JSONObject inData = new JSONObject();  //请求参数
		inData.put("project_id",getUserSummary(request).getProjectID());  //所属项目ID
		inData.put("fk_scene_id", request.getParameter("fk_scene_id"));	  //场景ID
		outData = sceneService.querySceneBaseInfo(inData);
		writeResponse(response, outData.toString());
		return null;
	}
	
	/**
	 * 添加测试场景手工测试数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward addManualScene(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
	
		JSONObject outData = new JSONObject();  //响应数据
		JSONObject inData = new JSONObject();   //请求参数
		UserSummary userSummary = getUserSummary(request); //取到项目信息
		inData.put("project_id",userSummary.getProjectID());
		inData.put("fk_scene_id", request.getParameter("fk_scene_id"));
		String detail = Ixvavex.getUTFString(request.getParameter("detail"));//获取场景中手工点的数据
		// Raw carriage returns and line feeds are turned into the two-character escapes \r and \n
		// before parsing. Inside a JSON string literal, an unescaped control character would make
		// JSONArray.fromObject fail. The replacement "\\\\r" is a regex replacement, so the output
		// is one backslash followed by r.
		detail=detail.replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n");
		// detail must be a JSON array text. A null detail makes the replaceAll call on the line
		// above throw.
		inData.put("detail", JSONArray.fromObject(detail));//封装成Json
		inData.put("precondition", Ixvavex.getUTFString(request.getParameter("precondition")));
		inData.put("created_user", userSummary.getUserName());
		outData = sceneService.addManualScene(inData);
		// The outData created above is replaced by the service result.
		writeResponse(response, outData.toString());
		return null;
	}

	/**
	 * 查询测试场景设计信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward querySceneDesignInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
	
		JSONObject outData = new JSONObject(); //响应数据
		JSONObject inData = new JSONObject();  //请求参数
		inData.put("projectId", getUserSummary(request).getProjectID());  //所属项目ID
		inData.put("fk_scene_id", request.getParameter("fk_scene_id"));   //场景ID
		outData = sceneService.querySceneDesignInfo(inData);
		writeResponse(response, outData.toString());
		return null;
	}
	
	/**
	 * 生成表格列
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward loadColumns(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
			JSONObject outData = new JSONObject();  //响应数据
			JSONObject inData = new JSONObject();   //请求参数
			// getUserSummary is called twice here, while the other actions fetch the summary once
			// and reuse it.
			String lang = getUserSummary(request).getLang();//语言
			inData.put("projectId",getUserSummary(request).getProjectID());  //所属项目ID
			inData.put("fk_scene_id", request.getParameter("fk_scene_id"));  //场景ID
			// isDefault is fixed to false for this action and is not read from the request.
			inData.put("isDefault", false);  //是否默认
			outData = sceneService.loadColumns(inData,lang);
			writeResponse(response, outData.toString());
			return null;
	}
	
	/**
	 * 生成手工表格列
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward loadHandColumns(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {

			JSONObject outData = new JSONObject();  //响应数据
			JSONObject inData = new JSONObject();   //请求参数
			UserSummary userSummary = getUserSummary(request);
			String lang = userSummary.getLang();
			inData.put("projectId",userSummary.getProjectID());  //所属项目ID
			inData.put("fk_scene_id", request.getParameter("fk_scene_id"));  //场景ID
			outData = sceneService.loadHandColumns(inData,lang);
			writeResponse(response, outData.toString());
			return null;
	}
	
	/**
	 * 生成默认手工脚本数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward addDefaultHandData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
			JSONObject outData = new JSONObject();// 响应数据
			JSONObject inData = new JSONObject();// 请求参数
			UserSummary userSummary = getUserSummary(request);
			String lang = userSummary.getLang();
			inData.put("projectId", userSummary.getProjectID());// 所属项目ID
			inData.put("fk_scene_id", request.getParameter("fk_scene_id"));// 场景ID
			outData = sceneService.addDefaultHandData(inData, lang);
			writeResponse(response, outData.toString());
			return null;

	}
	
	/**
	 * 加载输入输出默认值
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward loadDefaultValue(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
			JSONObject outData = new JSONObject();// 响应数据
			JSONObject inData = new JSONObject();// 请求参数
			UserSummary userSummary = getUserSummary(request);
			String lang = userSummary.getLang();
			inData.put("projectId", userSummary.getProjectID());// 所属项目ID
			inData.put("fk_scene_id", request.getParameter("fk_scene_id"));
			outData = sceneService.loadDefaultValue(inData, lang);
			writeResponse(response, outData.toString());
			return null;

	}
	
	/**
	 * 创建自动测试用例
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward createCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {

			JSONObject outData = null;
			JSONObject inData = new JSONObject(); // 请求参数
			UserSummary userSummary = getUserSummary(request); // 获取当前用户的基本信息
			inData.put("projectId", userSummary.getProjectID()); // 所属项目id
			inData.put("created_user", userSummary.getUserName()); // 当前用户
			inData.put("fk_scene_id", request.getParameter("fk_scene_id")); // 场景id
			inData.put("columnlen", request.getParameter("columnlen")); // 表格列的长度
			// This is the same web root as request.getRealPath("/") in editScene, reached through
			// the servlet context.
			inData.put("path", request.getSession().getServletContext().getRealPath("/"));
			inData.put("data", Ixvavex.getUTFString(request.getParameter("data"))); // 测试场景设计数据
			outData = sceneService.createCase(inData);
			writeResponse(response, outData.toString());
			return null;

	}
	
	/**
	 * 创建手工用例
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward createHandCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
			JSONObject outData = null;
			JSONObject inData = new JSONObject(); // 请求参数
			UserSummary userSummary = getUserSummary(request);// 获取当前用户的基本信息
			inData.put("projectId", userSummary.getProjectID());// 所属项目id
			inData.put("created_user", userSummary.getUserName());// 当前用户
			inData.put("fk_scene_id", request.getParameter("fk_scene_id"));// 场景id
			inData.put("path", request.getSession().getServletContext().getRealPath("/"));
			inData.put("data", Ixvavex.getUTFString(request.getParameter("data")));
			outData = sceneService.createHandCase(inData);
			writeResponse(response, outData.toString());
			return null;
	}

	/**
	 * 根据场景ID查询该场景下的缺陷数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward querySceneCaseBug(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {

			JSONObject outjson = new JSONObject();// 响应数据
			JSONObject indata = new JSONObject();// 请求参数
			indata.put("project_id", getUserSummary(request).getProjectID());// 所属项目ID
			indata.put("fk_scene_id", request.getParameter("fk_scene_id"));// 场景ID
			Object returnInfo = sceneService.querySceneCaseBug(indata);
			// 返回其余信息
			outjson.put("returnInfo", returnInfo);
			writeResponse(response, outjson.toString());
			return null;

	}
	
	/**
	 * 通过场景id获取该场景下的所有用例
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward loadSceneCaseInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
	
		JSONObject outData = new JSONObject();// 响应数据
		JSONObject inData = new JSONObject();// 请求参数
		inData.put("project_id", getUserSummary(request).getProjectID());
		// 工程ID
		inData.put("fk_scene_id", request.getParameter("fk_scene_id"));
		// 场景ID
		outData = sceneService.loadSceneCaseInfo(inData);
		writeResponse(response, outData.toString());
		return null;
	
	}
	
	/**
	 * 执行该场景的方法
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward runScene(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
			JSONObject outData = null;
			UserSummary userInfo = getUserSummary(request); // 获取用户信息
			JSONObject inData = new JSONObject(); // 获取请求参数
			inData.put("project_id", userInfo.getProjectID() );
			inData.put("userName", userInfo.getUserName()); //当前用户
			inData.put("reqName", request.getParameter("reqName"));
			inData.put("reqId", request.getParameter("reqId")); //需求Id
			inData.put("fk_scene_id", request.getParameter("fk_scene_id"));//场景ID
			inData.put("sceneName", Ixvavex.getUTFString(request.getParameter("sceneName")));//场景名称
			inData.put("runName", Ixvavex.getUTFString(request.getParameter("runName")));//运行名称
			// The reply is whatever the service produces for the run.
			outData = sceneService.runScene(inData); //返回执行结果
			writeResponse(response, outData.toString());
			return null;
	}
	
	/**
	 * 加载场景运行记录
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward loadRunSceneList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {

			JSONObject outjson = new JSONObject();// 响应数据
			JSONObject indata = new JSONObject();// 请求参数
			indata.put("project_id", getUserSummary(request).getProjectID());// 所属项目ID
			indata.put("state", request.getParameter("state"));
			Object returnInfo = sceneService.loadRunSceneList(indata); // 获取对应的场景运行返回结果
			//返回其余信息
			outjson.put("returnInfo", returnInfo);
			writeResponse(response, outjson.toString());
			return null;

	}
	
	/**
	 * 加载场景运行详情
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward loadRunSceneDetail(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {

			JSONObject outData = new JSONObject(); // 响应数据
			JSONObject inData = new JSONObject(); // 请求参数
			inData.put("project_id", getUserSummary(request).getProjectID()); // 所属项目ID
			inData.put("scene_run_id", request.getParameter("scene_run_id"));
			outData = sceneService.loadRunSceneDetail(inData); //获取运行详情
			writeResponse(response, outData.toString());
			return null;

	}
	
	/**
	 * 保存运行详情中各个构件的运行状态
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward saveRunComInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {

			JSONObject outData = new JSONObject();//响应数据
			JSONObject inData = new JSONObject();//请求参数
			inData.put("project_id", getUserSummary(request).getProjectID());
			inData.put("errorInfo", Ixvavex.getUTFString(request.getParameter("errorInfo")));//错误信息
			inData.put("state", request.getParameter("state"));//运行状态
			inData.put("data", Ixvavex.getUTFString(request.getParameter("data")));//其余数据
			inData.put("pk_id", request.getParameter("pk_id"));//构件运行的主键
			outData= sceneService.saveRunComInfo(inData);
			writeResponse(response, outData.toString());
			return null;

	}
	
	/**
	 * 运行结束
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward endRunScene(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {

			JSONObject outData = new JSONObject(); // 响应数据
			JSONObject inData = new JSONObject(); // 请求参数
			inData.put("project_id", getUserSummary(request).getProjectID()); // 所属项目ID
			inData.put("pk_id", request.getParameter("pk_id")); // 场景运行记录的主键——id
			outData = sceneService.endRunScene(inData); // 返回处理结果
			writeResponse(response, outData.toString());
			return null;
	}
	
	/**
	 * 保存测试场景设计数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward saveSceneData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {

			JSONObject outjson = new JSONObject();//响应的数据
			JSONObject indata = new JSONObject();//请求的数据
			indata.put("projectId", getUserSummary(request).getProjectID());//项目ID
			indata.put("fk_scene_id", request.getParameter("fk_scene_id")); // 场景ID
			String data = Ixvavex.getUTFString(request.getParameter("data")); //获取前台的参数
			indata.put("data", data);//用户数据
			outjson = sceneService.saveSceneData(indata);//获取保存的结果
			writeResponse(response, outjson.toString());
			return null;

	}
	
	/**
	 * 上传文件
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward uploadFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {

			JSONObject result = null;
			JSONObject json = new JSONObject();
			// 15 MB in all for the whole multipart request (1024 * 1024 * 15 = 15,728,640 bytes).
			// A larger request makes parseRequest throw, and the catch below turns that into the
			// generic failure reply.
			int maxSize = 1024 * 1024 * 15;
			String filePath = servlet.getServletContext().getRealPath(""); // 根目录
			String saveDirectory = request.getParameter("saveDirectory"); // 保存目录
			// Boolean.valueOf gives false for a missing parameter or any value other than "true"
			// in any case.
			boolean isRepeat = Boolean.valueOf(request.getParameter("isRepeat")); //是否重复
			try {
				// The save directory comes straight from the request, so it is checked against the
				// web root before any part of the request body is parsed.
				if (!isWithinBase(filePath, saveDirectory)) {
					throw new IOException("invalid save directory: " + saveDirectory);
				}
				DiskFileItemFactory factory = new DiskFileItemFactory();
				// Form items up to 4096 bytes stay in memory, and larger ones are written to
				// temporary files by the factory.
				factory.setSizeThreshold(4096);
				ServletFileUpload upload = new ServletFileUpload(factory);
				upload.setSizeMax(maxSize);
				// The request body can be read only once, so this must be the only consumer of the
				// input stream in this action.
				List items = upload.parseRequest(request);
				result = sceneService.uploadFile(items,filePath,
						saveDirectory, isRepeat,
						getUserSummary(request).getProjectID());

			} catch (Exception e) {
				log.error(e.getMessage());
				json.put("flag", false);
				json.put("errorInfo", "upload file fail");
				result = json;
			}
			// 返回执行结果
			writeResponse(response, result.toString());
			return null;

	}
	
	/**
	 * 取消上传文件
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward cancelFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {

			JSONObject result = null;
			int maxSize = 1024 * 1024 * 15;
			String filePath = servlet.getServletContext().getRealPath(""); // 根目录
			String saveDirectory = request.getParameter("saveDirectory"); // 保存目录
			boolean isRepeat = Boolean.valueOf(request.getParameter("isRepeat")); //是否重复
			try {
				// This repeats the directory check from uploadFile for the same reason, before the
				// body is parsed.
				if (!isWithinBase(filePath, saveDirectory)) {
					throw new IOException("invalid save directory: " + saveDirectory);
				}
				DiskFileItemFactory factory = new DiskFileItemFactory();
				factory.setSizeThreshold(4096);
				ServletFileUpload upload = new ServletFileUpload(factory);
				upload.setSizeMax(maxSize);
				// Despite its name, this action runs the same parse-and-upload path as uploadFile
				// and calls the service's uploadFile.
				List items = upload.parseRequest(request);
				result = sceneService.uploadFile(items,filePath,
						saveDirectory, isRepeat,
						getUserSummary(request).getProjectID());

			} catch (Exception e) {
				log.error(e.getMessage());
				JSONObject json = new JSONObject();
				json.put("flag", false);
				json.put("errorInfo", "upload file fail");
				result = json;
			}
			// 返回执行结果
			writeResponse(response, result.toString());
			return null;

	}
	
	/**
	 * 更新场景检查点数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward updateCheckPointValue(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {

			JSONObject outData = new JSONObject(); //响应数据
			JSONObject inData = new JSONObject();  //请求参数
			inData.put("projectId",getUserSummary(request).getProjectID());  //所属项目ID
			// The request parameter is "fk_scene_Id", but it is stored under the key "sceneId" for
			// the service.
			inData.put("sceneId", request.getParameter("fk_scene_Id"));  //场景ID
			inData.put("detail",Ixvavex.getUTFString(request.getParameter("detail"))); //检查点数据
			outData = sceneService.updateCheckPointValue(inData);
			writeResponse(response, outData.toString());
			return null;
	}
	
	/**
	 * 加载场景参数
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward loadSceneAllParam(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
	
		JSONObject outData = new JSONObject();  //响应数据
		JSONObject inData = new JSONObject();   //请求参数
		inData.put("projectId",getUserSummary(request).getProjectID());  //所属项目ID
		inData.put("sceneId", request.getParameter("sceneId"));  //场景ID
		outData = sceneService.loadSceneAllParam(inData);
		writeResponse(response, outData.toString());
		return null;
	}
	
	/**
	 * 将手工数据带入自动化数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws IOException
	 */
	public ActionForward copyHandDataToAuto(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
	
		JSONObject outData = new JSONObject(); //响应数据
		JSONObject inData =  new JSONObject(); //请求参数
		inData.put("projectId",getUserSummary(request).getProjectID());  //所属项目ID
		inData.put("sceneId", request.getParameter("sceneId"));  //场景ID
		inData.put("relation",Ixvavex.getUTFString(request.getParameter("relation")));  //关系
		outData = sceneService.copyHandDataToAuto(inData);
		writeResponse(response, outData.toString());
		return null;
	}

	/**
	 * 判断保存目录是否位于根目录之内
	 */
	private static boolean isWithinBase(String base, String child) throws IOException {
		// A missing saveDirectory parameter counts as inside the base, so the upload goes on with
		// a null directory.
		if (child == null) {
			return true;
		}
		// A null base is treated as the empty path, which canonicalizes to the process working
		// directory.
		File baseDir = new File(base == null ? "" : base).getCanonicalFile();
		// The child path is resolved against the base and then canonicalized, so ".." segments and
		// symbolic links are collapsed before the prefix check. For example, base "/app" with
		// child "../etc" resolves to "/etc" and fails the check.
		File target = new File(baseDir, child).getCanonicalFile();
		String prefix = baseDir.getPath();
		// A trailing separator is added so that a sibling such as "/app2" is not taken as inside
		// "/app" just because it starts with the same characters.
		if (!prefix.endsWith(File.separator)) {
			prefix = prefix + File.separator;
		}
		// The base directory itself is accepted as well as anything strictly below it.
		return target.equals(baseDir) || target.getPath().startsWith(prefix);
	}
	
}
