/*
 * Exposes request handlers with the Struts action signature for the test-set tree, case groups,
 * case dependencies and case input/output arguments. Each handler copies some request parameters
 * and the session user's project id (and, for some, user name or language) into a fresh
 * JSONObject. It passes that object to one service method, which is ArrayQueryService for every
 * handler except checkCycleRelateSet, which uses LinkService. It then writes the result as the
 * response body and returns null, so Struts does no forward. The body takes one of three shapes:
 * the raw service result, a wrapper holding it under returnInfo, or, in loadSetTree only, that
 * wrapper plus flag true.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.factory.ServiceRegistry;
import com.lormeria.cbod.flex.service.ArrayQueryService;
import com.lormeria.cbod.flex.service.LinkService;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Both service references are fetched from ServiceRegistry when the action is constructed. No
 * handler stores request data in fields; all per-request input lives in local JSONObjects.
 */
public class TcSetAction  extends BaseAction{
	
	/**
	 * 用来处理左侧tree相关操作
	 */
	private ArrayQueryService tcSetService=ServiceRegistry.getInstance().getArrayQueryService();
 	
	/**
	 * Read only by checkCycleRelateSet; every other handler in this class calls tcSetService.
	 */
	private LinkService cycleService = ServiceRegistry.getInstance().getLinkService();
	
	/**
	 * 通过父Id左侧set,TC树
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public ActionForward loadSetTree(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject returnJsonObj = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		// Project and user come from getUserSummary rather than from request parameters, so the
		// tree is scoped to the session's project.
		jsonObj.put("projectId", this.getUserSummary(request).getProjectID());
		jsonObj.put("userName", this.getUserSummary(request).getUserName());
		jsonObj.put("parentId", request.getParameter("parentId"));
		// The request parameter queryStr is stored under the shorter key qstr in the service
		// input.
		jsonObj.put("qstr", request.getParameter("queryStr"));
		// This is the only handler here that adds flag; the body looks like
		// {"flag":true,"returnInfo":<service result>}, and flag is set to true before the service
		// is even called.
		returnJsonObj.put("flag", true);		
		returnJsonObj.put("returnInfo", this.tcSetService.loadSetTree(jsonObj));
        this.writeResponse(response, returnJsonObj.toString());
		// Returning null tells Struts not to forward to a view, because the JSON body has already
		// been written; every handler in this class ends the same way.
		return null;
	}
	
	/**
	 * 通过Group获得TC
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	@SuppressWarnings("unchecked")
	public ActionForward loadSetByGroup(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception{
		JSONObject returnJsonObj = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("projectId", this.getUserSummary(request).getProjectID());
		jsonObj.put("parentId", request.getParameter("parentId"));
		// groupName is passed through Ixvavex.getUTFString while parentId is stored as received.
		jsonObj.put("groupName", Ixvavex.getUTFString(request.getParameter("groupName")));		
		// The service result is written as is, with no flag or returnInfo wrapper around it.
		this.writeResponse(response, this.tcSetService.loadSetByGroup(jsonObj).toString());
		return null;
	}
	
	/**
	 * 查询当前所有的测试集依赖关系
	 */
	@SuppressWarnings("unchecked")
	public ActionForward queryTestSetDepend(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception{
		JSONObject returnJsonObj = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("projectId", this.getUserSummary(request).getProjectID());
		// Only projectId and tableName scope the dependency query; no user name is sent.
		jsonObj.put("tableName", request.getParameter("tableName"));		
		this.writeResponse(response, this.tcSetService.queryTestSetDepend(jsonObj).toString());
		return null;
	}
	
	/**
	 * 添加依赖用例，保存依赖到数据库
	 */
	@SuppressWarnings("unchecked")
	public ActionForward addDependCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception{
		JSONObject returnJsonObj = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("projectId", this.getUserSummary(request).getProjectID());
		// Ten fields go to the service: projectId plus nine parameters, of which clazz, name,
		// desc, oldCaseName and dependCase pass through Ixvavex.getUTFString and clazzType,
		// clazzSetName, caseClazz and tableName are stored raw.
		jsonObj.put("clazz", Ixvavex.getUTFString(request.getParameter("clazz")));
		jsonObj.put("name", Ixvavex.getUTFString(request.getParameter("name")));	
		jsonObj.put("clazzType", request.getParameter("clazzType"));	
		jsonObj.put("clazzSetName", request.getParameter("clazzSetName"));	
		jsonObj.put("caseClazz", request.getParameter("caseClazz"));	
		jsonObj.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));	
		jsonObj.put("oldCaseName", Ixvavex.getUTFString(request.getParameter("oldCaseName")));	
		jsonObj.put("dependCase", Ixvavex.getUTFString(request.getParameter("dependCase")));	
		jsonObj.put("tableName", request.getParameter("tableName"));			
		this.writeResponse(response, this.tcSetService.addDependCase(jsonObj).toString());
		return null;
	}
	
	/**
	 * 删除依赖用例
	 */
	@SuppressWarnings("unchecked")
	public ActionForward deleteDependCom(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception{
		JSONObject returnJsonObj = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("projectId", this.getUserSummary(request).getProjectID());
		// caseNames arrives as one string and is stored as one string; this handler does not split
		// it into separate names.
		jsonObj.put("caseNames", Ixvavex.getUTFString(request.getParameter("caseNames")));
		jsonObj.put("tableName", request.getParameter("tableName"));			
		this.writeResponse(response, this.tcSetService.deleteDependCom(jsonObj).toString());
		return null;
	}
	
	/**
	 * 刷新用例依赖
	 */
	@SuppressWarnings("unchecked")
	public ActionForward refleshDependCom(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception{
		JSONObject returnJsonObj = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("projectId", this.getUserSummary(request).getProjectID());
		jsonObj.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
		jsonObj.put("tableName", request.getParameter("tableName"));	
		// The service method is spelled refreshDependCom while this handler is named
		// refleshDependCom, so a search for one spelling will not find the other.
		this.writeResponse(response, this.tcSetService.refreshDependCom(jsonObj).toString());
		return null;
	}
	
	/**
	 * 添加TF的input/output语句
	 */
	@SuppressWarnings("unchecked")
	public ActionForward addIOArg(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception{
		JSONObject returnJsonObj = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("projectId", this.getUserSummary(request).getProjectID());
		jsonObj.put("tableName", request.getParameter("tableName"));
		// type is stored raw and is also sent by removeIOArg and getIOArg, so the same value
		// selects the argument kind in all three calls.
		jsonObj.put("type", request.getParameter("type"));	
		jsonObj.put("paramDesc", Ixvavex.getUTFString(request.getParameter("paramDesc")));	
		// paramValue and paramAssign are stored raw, while paramDesc, paramName and oldName go
		// through Ixvavex.getUTFString.
		jsonObj.put("paramValue", request.getParameter("paramValue"));	
		jsonObj.put("paramAssign", request.getParameter("paramAssign"));	
		jsonObj.put("paramName", Ixvavex.getUTFString(request.getParameter("paramName")));
		jsonObj.put("oldName", Ixvavex.getUTFString(request.getParameter("oldName")));	
		this.writeResponse(response, this.tcSetService.addIOArg(jsonObj).toString());
		return null;
	}
	
	/**
	 * 删除io语句
	 */
	@SuppressWarnings("unchecked")
	public ActionForward removeIOArg(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception{
		JSONObject returnJsonObj = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("projectId", this.getUserSummary(request).getProjectID());
		jsonObj.put("tableName", request.getParameter("tableName"));
		jsonObj.put("type", request.getParameter("type"));	
		// paramNameArr is a single string parameter; any list inside it is left for the service to
		// take apart.
		jsonObj.put("paramNameArr", Ixvavex.getUTFString(request.getParameter("paramNameArr")));
		this.writeResponse(response, this.tcSetService.removeIOArg(jsonObj).toString());
		return null;
	}
	
	
	/**
	 * 获取case的input/output
	 */
	@SuppressWarnings("unchecked")
	public ActionForward getIOArg(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception{
		JSONObject returnJsonObj = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("projectId", this.getUserSummary(request).getProjectID());
		jsonObj.put("tableName", request.getParameter("tableName"));
		jsonObj.put("type", request.getParameter("type"));	
		// The result is wrapped under returnInfo without a flag field, e.g. {"returnInfo":<service
		// result>}.
		returnJsonObj.put("returnInfo", this.tcSetService.getIOArg(jsonObj));		
		this.writeResponse(response, returnJsonObj.toString());
		return null;
	}
	
	/**
	 * 查询用例集类名
	 */
	@SuppressWarnings("unchecked")
	public ActionForward queryComList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception{
		JSONObject returnJsonObj = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("projectId", this.getUserSummary(request).getProjectID());
		jsonObj.put("tableName", request.getParameter("tableName"));	
		// Same returnInfo-only wrapper as getIOArg.
		returnJsonObj.put("returnInfo", this.tcSetService.queryComList(jsonObj));		
		this.writeResponse(response, returnJsonObj.toString());
		return null;
	}
	
	/**
	 * 查询依赖关系的component
	 */
	@SuppressWarnings("unchecked")
	public ActionForward queryDependComData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception{
		JSONObject returnJsonObj = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("projectId", this.getUserSummary(request).getProjectID());
		jsonObj.put("tableName", request.getParameter("tableName"));
		jsonObj.put("type", request.getParameter("type"));
		// The key is case_name with an underscore, matching the request parameter, unlike the
		// caseName key used by addCaseDepend and queryCaseArgIo.
		jsonObj.put("case_name", Ixvavex.getUTFString(request.getParameter("case_name")));
		returnJsonObj.put("returnInfo", this.tcSetService.queryDependComData(jsonObj));
		this.writeResponse(response, returnJsonObj.toString());
		return null;
	}
	
	/**
	 * 获取search相关信息
	 */
	@SuppressWarnings("unchecked")
	public ActionForward getCaseAllData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception{
		JSONObject returnJsonObj = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("projectId", this.getUserSummary(request).getProjectID());
		jsonObj.put("tableName", request.getParameter("tableName"));		
		// Wrapped under returnInfo; the only input besides the project is tableName.
		returnJsonObj.put("returnInfo", this.tcSetService.getCaseAllData(jsonObj));
		this.writeResponse(response, returnJsonObj.toString());
		return null;
	}
	
	
	/**
	 * 更新case_all
	 */
	@SuppressWarnings("unchecked")
	public ActionForward updateCaseAllData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception{
		JSONObject returnJsonObj = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("projectId", this.getUserSummary(request).getProjectID());
		jsonObj.put("tableName", request.getParameter("tableName"));
		// detail goes through Ixvavex.getUTFString and is paired with tableName and projectId.
		jsonObj.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));		
		this.writeResponse(response, this.tcSetService.updateCaseAllData(jsonObj).toString());
		return null;
	}
	
	
	/**
	 * Saves a case group from group, oldName and groupDesc, all passed through
	 * Ixvavex.getUTFString, together with the session user's project and name; no tableName is
	 * sent.
	 */
	@SuppressWarnings("unchecked")
	public ActionForward addCaseGroup(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject returnJsonObj = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("projectId", this.getUserSummary(request).getProjectID());
		jsonObj.put("userName", this.getUserSummary(request).getUserName());
		jsonObj.put("group", Ixvavex.getUTFString(request.getParameter("group")));
		jsonObj.put("oldName", Ixvavex.getUTFString(request.getParameter("oldName")));
		jsonObj.put("groupDesc", Ixvavex.getUTFString(request.getParameter("groupDesc")));
		this.writeResponse(response, this.tcSetService.addCaseGroup(jsonObj).toString());
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public ActionForward deleteCaseGroup(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject returnJsonObj = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		// The language is passed to the service as a separate argument instead of being put into
		// the JSON input.
		String lang = this.getUserSummary(request).getLang();		
		jsonObj.put("projectId", this.getUserSummary(request).getProjectID());
		jsonObj.put("userName", this.getUserSummary(request).getUserName());
		jsonObj.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		this.writeResponse(response, this.tcSetService.deleteCaseGroup(jsonObj,lang).toString());
		return null;
	}
	
	/**
	 * Saves a case from group, name, setDesc and oldName, each passed through
	 * Ixvavex.getUTFString, plus the session user's project and name.
	 */
	@SuppressWarnings("unchecked")
	public ActionForward addCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject returnJsonObj = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("projectId", this.getUserSummary(request).getProjectID());
		jsonObj.put("userName", this.getUserSummary(request).getUserName());
		jsonObj.put("group", Ixvavex.getUTFString(request.getParameter("group")));
		jsonObj.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		jsonObj.put("setDesc", Ixvavex.getUTFString(request.getParameter("setDesc")));
		jsonObj.put("oldName", Ixvavex.getUTFString(request.getParameter("oldName")));
		this.writeResponse(response, this.tcSetService.addCase(jsonObj).toString());
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public ActionForward deleteCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject returnJsonObj = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		
		jsonObj.put("projectId", this.getUserSummary(request).getProjectID());
		jsonObj.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		jsonObj.put("userName", this.getUserSummary(request).getUserName());
		// Here tableName goes through Ixvavex.getUTFString, whereas most other handlers store
		// tableName raw.
		jsonObj.put("tableName", Ixvavex.getUTFString(request.getParameter("tableName")));
		
		this.writeResponse(response, this.tcSetService.deleteCase(jsonObj).toString());
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public ActionForward pasteCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject returnJsonObj = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		
		jsonObj.put("projectId", this.getUserSummary(request).getProjectID());
		jsonObj.put("userName", this.getUserSummary(request).getUserName());
		jsonObj.put("targetGroup", Ixvavex.getUTFString(request.getParameter("targetGroup")));
		jsonObj.put("accessory", Ixvavex.getUTFString(request.getParameter("accessory")));
		// sourceTableName is the only pasted field stored raw; targetGroup, accessory and
		// sourceName are passed through Ixvavex.getUTFString.
		jsonObj.put("sourceTableName", request.getParameter("sourceTableName"));
		jsonObj.put("sourceName", Ixvavex.getUTFString(request.getParameter("sourceName")));
		
		this.writeResponse(response, this.tcSetService.pasteCase(jsonObj).toString());
		return null;
	}
	
	@SuppressWarnings("unchecked")
	public ActionForward cutCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		JSONObject returnJsonObj = new JSONObject();
		JSONObject jsonObj = new JSONObject();
		
		jsonObj.put("projectId", this.getUserSummary(request).getProjectID());
		jsonObj.put("userName", this.getUserSummary(request).getUserName());
		// Only targetGroup and sourceName are sent, with no source table name or accessory as in
		// pasteCase.
		jsonObj.put("targetGroup", Ixvavex.getUTFString(request.getParameter("targetGroup")));
		jsonObj.put("sourceName", Ixvavex.getUTFString(request.getParameter("sourceName")));
		
		this.writeResponse(response, this.tcSetService.cutCase(jsonObj).toString());
		return null;
	}

	 /**
	  * 由左侧树到 用例添加至循环中
	  */
	@SuppressWarnings("unchecked")
	public ActionForward checkCycleRelateSet(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		
		// Reads the UserSummary straight from the session attribute Summary instead of calling
		// getUserSummary; if that attribute is absent, user is null and the getProjectID call
		// below throws NullPointerException.
		UserSummary user = (UserSummary)request.getSession().getAttribute("Summary");
	    
		JSONObject jsonObjTemp = new JSONObject();
		
		jsonObjTemp.put("setTableName",request.getParameter("setTableName"));
		jsonObjTemp.put("caseTableName",request.getParameter("caseTableName"));
		jsonObjTemp.put("projectId",user.getProjectID());
		
		// Uses the LinkService reference, not tcSetService, and writes its result unwrapped.
		this.writeResponse(response, this.cycleService.checkCycleRelateSet(jsonObjTemp).toString());
		return null;
	}
	
	/**
	 * 用例依赖
	 */
	@SuppressWarnings("unchecked")
	public ActionForward addCaseDepend(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		
		// Same direct session read as checkCycleRelateSet, with the same dependence on the Summary
		// attribute.
		UserSummary user = (UserSummary)request.getSession().getAttribute("Summary");
	    
		JSONObject jsonObjTemp = new JSONObject();
		
		jsonObjTemp.put("tableName",request.getParameter("tableName"));
		jsonObjTemp.put("caseName",Ixvavex.getUTFString(request.getParameter("caseName")));
		// caseName and depend go through Ixvavex.getUTFString; tableName is stored raw.
		jsonObjTemp.put("depend",Ixvavex.getUTFString(request.getParameter("depend")));
		jsonObjTemp.put("projectId",user.getProjectID());
		
		this.writeResponse(response, this.tcSetService.addCaseDepend(jsonObjTemp).toString());
		return null;
	}
	
	/**
	 * 加载分析中组件信息
	 */
	@SuppressWarnings("unchecked")
	public ActionForward loadDependCom(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		
		UserSummary user = (UserSummary)request.getSession().getAttribute("Summary");
	    
		JSONObject jsonObjTemp = new JSONObject();
		
		jsonObjTemp.put("tableName",request.getParameter("tableName"));
		// Only tableName and the project id are sent; the result is written unwrapped.
		jsonObjTemp.put("projectId",user.getProjectID());
		
		this.writeResponse(response, this.tcSetService.loadDependCom(jsonObjTemp).toString());
		return null;
	}
	
	/**
	 * 依赖中得到组件
	 */
	@SuppressWarnings("unchecked")
	public ActionForward queryCaseArgIo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception{
		
		UserSummary user = (UserSummary)request.getSession().getAttribute("Summary");
	    
		JSONObject jsonObjTemp = new JSONObject();
		
		jsonObjTemp.put("tableName",request.getParameter("tableName"));
		jsonObjTemp.put("caseName",Ixvavex.getUTFString(request.getParameter("caseName")));
		jsonObjTemp.put("projectId",user.getProjectID());
		// type and setName are stored raw, while caseName goes through Ixvavex.getUTFString.
		jsonObjTemp.put("type",request.getParameter("type"));
		jsonObjTemp.put("setName",request.getParameter("setName"));
		
		this.writeResponse(response, this.tcSetService.queryCaseArgIo(jsonObjTemp).toString());
		return null;
	}
}
