/*
 * Handles the test-case editing screens as Struts dispatch actions that each write a JSON reply
 * and return null, so Struts never forwards to a view. A typical handler reads request parameters
 * and the session's UserSummary, builds a JSONObject, calls the matching method on the shared
 * CaseHandler, and writes the reply with writeResponse. Some handlers nest the service reply under
 * "returnInfo" and others send it unchanged, so each client call must read the shape its handler
 * produces. The upload handlers parse multipart requests into a new per-request folder, pass each
 * file to an importer and then delete that file. The export handlers stream a generated file back
 * as the response body.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.casehelper.CaseHelper;
import com.lormeria.cbod.flex.factory.ServiceRegistry;
import com.lormeria.cbod.flex.service.CaseHandler;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.commons.io.FilenameUtils;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 
 * <p>描述: 用例编辑</p>
 *
 */
public class TcCaseAction extends BaseAction{
	
	/**
	 * One CaseHandler is fetched from the ServiceRegistry singleton when the action is created and
	 * is shared by every handler in the class; none of the handlers keeps any other per-request
	 * state in fields.
	 */
	private CaseHandler caseService = ServiceRegistry.getInstance().getCaseHandler();
	
	//最大上传附件大小
	private int maxUploadSize = 15*1024*1024; 

	
	/**
	 * @throws IOException 
	 * 方法描述：获取用例数据
	 */
	public ActionForward loadCaseTree(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Scopes the tree load to the session's project and user and hands the service the node to
		// expand plus the search text. The service reply is nested under "returnInfo", so the
		// client reads result.returnInfo. request.getParameter returns null when parentId or
		// queryStr is absent.
		JSONObject result = new JSONObject();
		JSONObject reqObj = new JSONObject();
		UserSummary evs = getUserSummary(request);
		reqObj.put("projectId", evs.getProjectID());
		reqObj.put("userName", evs.getUserName());
		reqObj.put("parentId", request.getParameter("parentId"));
		// Free-text parameters go through Ixvavex.getUTFString. Ids and table names are passed on
		// exactly as received.
		reqObj.put("queryStr", Ixvavex.getUTFString(request.getParameter("queryStr")));
		result.put("returnInfo", caseService.loadCaseTree(reqObj));

		writeResponse(response, result.toString());
		return null;		
	}
	/**
	 * @throws IOException 
	 * 方法描述：获取用例指定群组下子节点(再次加载群组时使用)
	 */
	public ActionForward getChildrenByParentId(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Unlike loadCaseTree, this handler writes the service's JSONObject unchanged, without a
		// "returnInfo" wrapper, so the client reads the children from the top level of the reply.
		JSONObject result = new JSONObject();
		JSONObject reqObj = new JSONObject();

		reqObj.put("projectId", getUserSummary(request).getProjectID());
		reqObj.put("parentId", request.getParameter("parentId"));
		
		JSONObject temp = caseService.getChildrenByParentId(reqObj);
		
		writeResponse(response, temp.toString());
		return null;
	}
	/**
	 * @throws IOException 
	 * 方法描述：查询动态属性值
	 */
	public ActionForward queryTestcaseDynAttrbute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject result = new JSONObject();
		result.put("projectId", request.getParameter("projectId"));
		
		result.put("module_Type", 4);
		
		return null;
	}
	/**
	 * @throws IOException 
	 * 方法描述：查找被依赖组件列表信息
	 */
	public ActionForward queryTestCaseDepend(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Only the session project and the raw tableName go to the service. The reply is nested
		// under "returnInfo".
		JSONObject result = new JSONObject();
		JSONObject reqObj = new JSONObject();

		reqObj.put("projectId", getUserSummary(request).getProjectID());
		reqObj.put("tableName", request.getParameter("tableName"));
		result.put("returnInfo", caseService.queryTestCaseDepend(reqObj));;

		writeResponse(response, result.toString());
		return null;
	}
	/**
	 * @throws IOException 
	 * 方法描述：添加依赖组件
	 */
	public ActionForward addDependCom(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// The free-text fields of the component (class, name, role, dependency, description and
		// previous name) go through Ixvavex.getUTFString. The ids, tableName and scriptName pass
		// through as received. The service's own reply object is written unchanged.
		JSONObject result = new JSONObject();
		JSONObject reqObj = new JSONObject();
		
		UserSummary evs = getUserSummary(request);
		// The directory depends on the project. For project 7 the argument given to resolvePath is
		// "/uploadfile/7/com_manage". refleshDependCom builds the same argument, so both handlers
		// point the service at the same folder.
		String path = resolvePath(request, "/uploadfile/"+evs.getProjectID()+"/com_manage");
		reqObj.put("projectId", evs.getProjectID());
		reqObj.put("case_clazz", Ixvavex.getUTFString(request.getParameter("case_clazz")));
		reqObj.put("case_name", Ixvavex.getUTFString(request.getParameter("case_name")));
		reqObj.put("dependRole", Ixvavex.getUTFString(request.getParameter("dependRole")));
		reqObj.put("dependCom", Ixvavex.getUTFString(request.getParameter("dependCom")));
		reqObj.put("descp", Ixvavex.getUTFString(request.getParameter("descp")));
		reqObj.put("fk_com_id", request.getParameter("fk_com_id"));
		reqObj.put("tableName", request.getParameter("tableName"));
		reqObj.put("oldComName", Ixvavex.getUTFString(request.getParameter("oldComName")));
		reqObj.put("scriptName", request.getParameter("scriptName"));
		reqObj.put("directory", path);
		
		result = caseService.addDependCom(reqObj);
		writeResponse(response, result.toString());
		return null;
	}
	/**
	 * @throws IOException 
	 * 方法描述：删除依赖组件
	 */
	public ActionForward deleteDependCom(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// caseNames arrives as a single string and is passed through whole. Splitting it into
		// several names is left to the service.
		JSONObject result = new JSONObject();
		JSONObject reqObj = new JSONObject();

		reqObj.put("projectId", getUserSummary(request).getProjectID());
		reqObj.put("caseNames", Ixvavex.getUTFString(request.getParameter("caseNames")));
		reqObj.put("tableName", request.getParameter("tableName"));

		result = caseService.deleteDependCom(reqObj);

		writeResponse(response, result.toString());
		return null;		
	}
	/**
	 * @throws IOException 
	 * 方法描述：刷新依赖组件
	 */
	public ActionForward refleshDependCom(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Uses the same per-project com_manage directory as addDependCom, so a refresh works
		// against the folder that the add step was given.
		JSONObject result = new JSONObject();
		JSONObject reqObj = new JSONObject();
		
		UserSummary evs = getUserSummary(request);
		String path = resolvePath(request, "/uploadfile/"+evs.getProjectID()+"/com_manage");
		reqObj.put("projectId",evs.getProjectID());
		reqObj.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
		reqObj.put("tableName", request.getParameter("tableName"));
		reqObj.put("directory",path);
		result = caseService.refreshDependCom(reqObj);

		writeResponse(response, result.toString());
		return null;
	}
	/**
	 * @throws IOException 
	 * 方法描述：保存手工测试用例步骤
	 */
	public ActionForward addManualCase(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// The step list arrives as JSON text and is parsed here into a JSONArray before it reaches
		// the service. The session user name is added with it.
		JSONObject result = new JSONObject();
		JSONObject reqObj = new JSONObject();
		
		UserSummary evs = getUserSummary(request);
		
		reqObj.put("projectId", evs.getProjectID());;
		// Raw carriage returns and line feeds are replaced with the two-character escapes
		// backslash-r and backslash-n before parsing. For example, a step text that holds a real
		// newline between "a" and "b" becomes the characters a, backslash, n, b. The JSON parser
		// then reads an escape instead of a control character inside a string. Text that still
		// fails to parse throws out of the method.
		reqObj.put("detail", JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("detail")).replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n")));;
		reqObj.put("precondition", Ixvavex.getUTFString(request.getParameter("precondition")));;
		reqObj.put("caseId", request.getParameter("caseId"));
		reqObj.put("userName", evs.getUserName());
		result = caseService.addManualCase(reqObj);

		writeResponse(response, result.toString());
		return null;		
	}
	/**
	 * @throws IOException 
	 * 方法描述：查看用例详细设计信息
	 */
	public ActionForward queryCaseDesignInfo(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Looks up one case's design details by caseId within the session project. The service
		// reply is written unchanged.
		JSONObject result = new JSONObject();
		JSONObject reqObj = new JSONObject();

		reqObj.put("projectId", getUserSummary(request).getProjectID());
		reqObj.put("caseId", request.getParameter("caseId"));

		result = caseService.queryCaseDesignInfo(reqObj);

		writeResponse(response, result.toString());
		return null;		
	}
	/**
	 * @throws IOException 
	 * 方法描述：查找属性值
	 */
	public ActionForward queryAttributeValue(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Same request shape as queryCaseDesignInfo (project plus caseId), but it calls
		// queryAttributeValue. The reply is written unchanged.
		JSONObject result = new JSONObject();
		JSONObject reqObj = new JSONObject();

		reqObj.put("projectId", getUserSummary(request).getProjectID());
		reqObj.put("caseId", request.getParameter("caseId"));

		result = caseService.queryAttributeValue(reqObj);

		writeResponse(response, result.toString());
		return null;		
	}
	/**
	 * @throws IOException 
	 * 方法描述：添加组件入参出参
	 */
	public ActionForward addIOArg(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// The parameter's descriptive fields (description, value, assignment, name and previous
		// name) go through getUTFString. tableName, type and caseId stay raw. type is passed to
		// the service as the string the client sent.
		JSONObject result = new JSONObject();
		JSONObject reqObj = new JSONObject();;

		reqObj.put("projectId", getUserSummary(request).getProjectID());
		reqObj.put("tableName", request.getParameter("tableName"));
		reqObj.put("type", request.getParameter("type"));
		reqObj.put("paramDesc", Ixvavex.getUTFString(request.getParameter("paramDesc")));
		reqObj.put("paramValue", Ixvavex.getUTFString(request.getParameter("paramValue")));
		reqObj.put("paramAssign", Ixvavex.getUTFString(request.getParameter("paramAssign")));
		reqObj.put("paramName", Ixvavex.getUTFString(request.getParameter("paramName")));
		reqObj.put("oldName", Ixvavex.getUTFString(request.getParameter("oldName")));
		reqObj.put("caseId", request.getParameter("caseId"));
		result = caseService.addIOArg(reqObj);

		writeResponse(response, result.toString());
		return null;		
	}
	/**
	 * @throws IOException 
	 * 方法描述：删除组件入参出参
	 */
	public ActionForward removeIOArg(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// paramNameArr carries every parameter name to remove as one string. This handler does not
		// split or parse it.
		JSONObject result = new JSONObject();
		JSONObject reqObj = new JSONObject();

		reqObj.put("projectId", getUserSummary(request).getProjectID());
		reqObj.put("tableName", request.getParameter("tableName"));
		reqObj.put("caseId", request.getParameter("caseId"));
		reqObj.put("type", request.getParameter("type"));
		reqObj.put("paramNameArr", Ixvavex.getUTFString(request.getParameter("paramNameArr")));
		
		result = caseService.removeIOArg(reqObj);

		writeResponse(response, result.toString());
		return null;		
	}
	/**
	 * @throws IOException 
	 * 方法描述：查询组件入参出参
	 */
	public ActionForward getIOArg(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Same keys as removeIOArg minus caseId and the names. The reply is nested under
		// "returnInfo".
		JSONObject result = new JSONObject();
		JSONObject reqObj = new JSONObject();

		reqObj.put("projectId", getUserSummary(request).getProjectID());
		reqObj.put("tableName", request.getParameter("tableName"));
		reqObj.put("type", request.getParameter("type"));
		result.put("returnInfo", caseService.getIOArg(reqObj));

		writeResponse(response, result.toString());
		return null;		
	}
	/**
	 * @throws IOException 
	 * 方法描述：查询组件清单
	 */
	public ActionForward queryComList(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Only project and tableName are sent. The component list comes back nested under
		// "returnInfo".
		JSONObject result = new JSONObject();
		JSONObject reqObj = new JSONObject();

		reqObj.put("projectId", getUserSummary(request).getProjectID());
		reqObj.put("tableName", request.getParameter("tableName"));
		result.put("returnInfo", caseService.queryComList(reqObj));;

		writeResponse(response, result.toString());
		return null;		
	}
	/**
	 * @throws IOException 
	 * 方法描述：查找组件详细数据
	 */
	public ActionForward queryDependComData(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		JSONObject result = new JSONObject();
		JSONObject reqObj = new JSONObject();

		reqObj.put("projectId", getUserSummary(request).getProjectID());
		reqObj.put("tableName", request.getParameter("tableName"));
		reqObj.put("type", request.getParameter("type"));
		reqObj.put("com_name", Ixvavex.getUTFString(request.getParameter("com_name")));
		reqObj.put("fk_com_Id", request.getParameter("fk_com_Id"));
		result.put("returnInfo", caseService.queryDependComData(reqObj));

		writeResponse(response, result.toString());
		return null;		
	}
	/**
	 * @throws IOException 
	 * 方法描述：查询用例全数据
	 */
	public ActionForward getCaseAllData(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Returns everything the service holds for the given tableName, nested under "returnInfo".
		// updateCaseAllData writes the same data back.
		JSONObject result = new JSONObject();
		JSONObject reqObj = new JSONObject();

		reqObj.put("projectId", getUserSummary(request).getProjectID());
		reqObj.put("tableName", request.getParameter("tableName"));
		result.put("returnInfo", caseService.getCaseAllData(reqObj));

		writeResponse(response, result.toString());
		return null;		
	}
	/**
	 * @throws IOException 
	 * 方法描述：更新用例全数据
	 */
	public ActionForward updateCaseAllData(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// detail is passed as the raw string after getUTFString. Unlike addManualCase, it is not
		// parsed here, so malformed JSON reaches the service unchanged.
		JSONObject result = new JSONObject();
		JSONObject reqObj = new JSONObject();

		reqObj.put("projectId", getUserSummary(request).getProjectID());
		reqObj.put("tableName", request.getParameter("tableName"));
		reqObj.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
		result = caseService.updateCaseAllData(reqObj);

		writeResponse(response, result.toString());
		return null;		
	}
	/**
	 * @throws IOException 
	 * 方法描述:查询用例评审人
	 */
	public ActionForward queryReviewer(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// The client's caseId parameter is stored as "fkid". Every review handler in this class
		// (query, add, review, delete, re-review query and clear) also puts the constant 2 under
		// "type".
		JSONObject result = new JSONObject();
		JSONObject reqObj = new JSONObject();

		reqObj.put("projectId", getUserSummary(request).getProjectID());
		reqObj.put("fkid", request.getParameter("caseId"));
		reqObj.put("type", 2);
		result.put("returnInfo", caseService.queryReviewer(reqObj));

		writeResponse(response, result.toString());
		return null;		
	}
	/**
	 * @throws IOException 
	 * 方法描述:添加评审人
	 */
	public ActionForward addReviewer(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// The session user's id and name are attached so the service can record who added the
		// reviewers. The reviewers themselves arrive in the detail text.
		JSONObject result = new JSONObject();
		JSONObject reqObj = new JSONObject();
		
		UserSummary evs = getUserSummary(request);

		reqObj.put("projectId", evs.getProjectID());
		reqObj.put("userId", evs.getUserID());
		reqObj.put("fkid", request.getParameter("caseId"));
		reqObj.put("detail",  Ixvavex.getUTFString(request.getParameter("detail")));
		reqObj.put("userName", evs.getUserName());
		reqObj.put("type", 2);
		result = caseService.addReviewer(reqObj);

		writeResponse(response, result.toString());
		return null;		
	}
	/**
	 * @throws IOException 
	 * 方法描述:评审操作(通过,完成,删除评审)
	 */
	public ActionForward reviewItems(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// reviewId and status are passed through as raw strings; only the remark text goes through
		// getUTFString. The service reply is written unchanged.
		JSONObject result = new JSONObject();
		JSONObject reqObj = new JSONObject();

		reqObj.put("projectId", getUserSummary(request).getProjectID());
		reqObj.put("fkid", request.getParameter("caseId"));
		reqObj.put("reviewId", request.getParameter("reviewId"));
		reqObj.put("status", request.getParameter("status"));
		reqObj.put("remark", Ixvavex.getUTFString(request.getParameter("remark")));
		reqObj.put("type", 2);
		result = caseService.reviewItems(reqObj);

		writeResponse(response, result.toString());
		return null;		
	}
	/**
	 * @throws IOException 
	 * 方法描述:删除评审人
	 */
	public ActionForward deleteReview(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// The session user id is sent along with the review id, so the service receives both the
		// record to delete and the acting user.
		JSONObject result = new JSONObject();
		JSONObject reqObj = new JSONObject();

		UserSummary evs = getUserSummary(request);
		reqObj.put("projectId", evs.getProjectID());
		reqObj.put("fkid", request.getParameter("caseId"));
		reqObj.put("reviewId", request.getParameter("reviewId"));
		reqObj.put("userId", evs.getUserID());
		reqObj.put("type", 2);
		result = caseService.deleteReview(reqObj);

		writeResponse(response, result.toString());
		return null;		
	}
	/**
	 * @throws IOException 
	 * 方法描述:查询重新评审
	 */
	public ActionForward queryRereviewItem(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Same fkid mapping as the other review handlers. The reply is nested under "returnInfo",
		// not written unchanged as in reviewItems.
		JSONObject result = new JSONObject();
		JSONObject reqObj = new JSONObject();
		
		UserSummary evs = getUserSummary(request);
		reqObj.put("projectId", evs.getProjectID());
		reqObj.put("fkid", request.getParameter("caseId"));
		reqObj.put("userId", evs.getUserID());
		reqObj.put("type", request.getParameter("type"));
		reqObj.put("type", 2);
		result.put("returnInfo", caseService.queryRereviewItem(reqObj));

		writeResponse(response, result.toString());
		return null;		
	}
	/**
	 * @throws IOException 
	 * 方法描述:清除所有评审
	 */
	public ActionForward clearAllReview(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Clears every review for the case identified by fkid and sends both the session user id
		// and the user name to the service.
		JSONObject result = new JSONObject();
		JSONObject reqObj = new JSONObject();
		
		UserSummary evs = getUserSummary(request);
		reqObj.put("projectId", evs.getProjectID());
		reqObj.put("fkid", request.getParameter("caseId"));
		reqObj.put("userId", evs.getUserID());
		reqObj.put("userName", evs.getUserName());
		reqObj.put("type", 2);
		result = caseService.clearAllReview(reqObj);

		writeResponse(response, result.toString());
		return null;		
	}
	/**
	 * @throws IOException 
	 * 方法描述:添加用例树群组
	 */
	public ActionForward addCaseGroup(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Carries both the new values (group, name, desc) and the node's pkId and oldName, plus
		// the parent's id and tier. The service gets what it needs to place and name the group.
		// Text fields go through getUTFString.
		JSONObject result = new JSONObject();
		JSONObject reqObj = new JSONObject();

		UserSummary evs = getUserSummary(request);
		reqObj.put("projectId", evs.getProjectID());
		reqObj.put("userName", evs.getUserName());
		reqObj.put("parentId", request.getParameter("parentId"));
		reqObj.put("group", Ixvavex.getUTFString(request.getParameter("group")));
		reqObj.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		reqObj.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
		reqObj.put("pkId", request.getParameter("pkId"));
		reqObj.put("oldName", Ixvavex.getUTFString(request.getParameter("oldName")));
		reqObj.put("parentTier", request.getParameter("parentTier"));
		result = caseService.addCaseGroup(reqObj);

		writeResponse(response, result.toString());
		return null;		
	}
	/**
	 * @throws IOException 
	 * 方法描述:删除
	 */
	public ActionForward deleteCaseGroup(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// The session language is read separately and passed to deleteCaseGroup as a second
		// argument. getUserSummary is called twice here; both calls read the same request.
		String lang = getUserSummary(request).getLang();
		JSONObject result = new JSONObject();
		JSONObject reqObj = new JSONObject();

		UserSummary evs = getUserSummary(request);
		// Unlike addDependCom, this path has no project id segment: the argument is the fixed
		// "/uploadfile/com_manage". deleteCase uses the same string.
		String path = resolvePath(request, "/uploadfile/com_manage");
		reqObj.put("projectId", evs.getProjectID());
		reqObj.put("userName", evs.getUserName());
		reqObj.put("parentId", request.getParameter("parentId"));
		reqObj.put("path", path);
		
		result = caseService.deleteCaseGroup(reqObj,lang);

		writeResponse(response, result.toString());
		return null;		
	}
	/**
	 * @throws IOException 
	 * 方法描述:添加用例
	 */
	public ActionForward addCase(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Same shape as addCaseGroup, with version and remark in place of desc. The parent's id
		// and tier say where the case goes in the tree.
		JSONObject result = new JSONObject();
		JSONObject reqObj = new JSONObject();

		UserSummary evs = getUserSummary(request);
		reqObj.put("projectId", evs.getProjectID());
		reqObj.put("userName", evs.getUserName());
		reqObj.put("parentId", request.getParameter("parentId"));
		reqObj.put("group", Ixvavex.getUTFString(request.getParameter("group")));
		reqObj.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		reqObj.put("version", Ixvavex.getUTFString(request.getParameter("version")));
		reqObj.put("remark", Ixvavex.getUTFString(request.getParameter("remark")));
		reqObj.put("pkId", request.getParameter("pkId"));
		reqObj.put("oldName", Ixvavex.getUTFString(request.getParameter("oldName")));
		reqObj.put("parentTier", request.getParameter("parentTier"));
		result = caseService.addCase(reqObj);

		writeResponse(response, result.toString());
		return null;		
	}
	/**
	 * @throws IOException 
	 * 方法描述:修改用例基本信息
	 */
	public ActionForward saveCaseAttributeInfo(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// caseName, desc, version and detail go through getUTFString. caseId and parentId stay
		// raw. The service reply is written unchanged.
		JSONObject result = new JSONObject();
		JSONObject reqObj = new JSONObject();

		reqObj.put("projectId", getUserSummary(request).getProjectID());
		reqObj.put("caseName", Ixvavex.getUTFString(request.getParameter("caseName")));
		reqObj.put("caseId", request.getParameter("caseId"));
		reqObj.put("parentId", request.getParameter("parentId"));
		reqObj.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
		reqObj.put("version", Ixvavex.getUTFString(request.getParameter("version")));
		reqObj.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
		result = caseService.saveCaseAttributeInfo(reqObj);

		writeResponse(response, result.toString());
		return null;		
	}
	/**
	 * @throws IOException 
	 * 方法描述:删除用例
	 */
	public ActionForward deleteCase(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Sends the case id, name and tableName together with the shared com_manage path, so the
		// service can act on the case's files as well as its record.
		JSONObject result = new JSONObject();
		JSONObject reqObj = new JSONObject();

		UserSummary evs = getUserSummary(request);
		String path = resolvePath(request, "/uploadfile/com_manage");
		reqObj.put("projectId", evs.getProjectID());
		reqObj.put("userName", evs.getUserName());
		reqObj.put("caseId", request.getParameter("caseId"));
		reqObj.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		reqObj.put("tableName", request.getParameter("tableName"));
		reqObj.put("path", path);
		result = caseService.deleteCase(reqObj);

		writeResponse(response, result.toString());
		return null;		
	}
	/**
	 * @throws IOException 
	 * 方法描述:粘贴
	 */
	public ActionForward pasteCase(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// The source name is read from the "caseName" parameter but stored as "sourceName". The
		// target group and accessory text go through getUTFString. The ids, tiers, tableName and
		// type stay raw.
		JSONObject result = new JSONObject();
		JSONObject reqObj = new JSONObject();

		UserSummary evs = getUserSummary(request);
		reqObj.put("projectId", evs.getProjectID());
		reqObj.put("userName", evs.getUserName());
		reqObj.put("targetGroup", Ixvavex.getUTFString(request.getParameter("targetGroup")));
		reqObj.put("accessory", Ixvavex.getUTFString(request.getParameter("accessory")));
		reqObj.put("targetId", request.getParameter("targetId"));
		reqObj.put("sourceId",request.getParameter("sourceId"));
		
		reqObj.put("sourceName",Ixvavex.getUTFString(request.getParameter("caseName")));
		reqObj.put("tableName", request.getParameter("tableName"));
		reqObj.put("type", request.getParameter("type"));
		reqObj.put("targetTier", request.getParameter("targetTier"));
		reqObj.put("tier", request.getParameter("tier"));
		result = caseService.pasteCase(reqObj);

		writeResponse(response, result.toString());
		return null;		
	}
	/**
	 * @throws IOException 
	 * 方法描述:剪切
	 */
	public ActionForward cutCase(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// The client's "sourceId" parameter is stored as "caseId". Unlike pasteCase, no user name
		// or tableName is sent.
		JSONObject result = new JSONObject();
		JSONObject reqObj = new JSONObject();
		reqObj.put("projectId", getUserSummary(request).getProjectID());
		reqObj.put("caseName", Ixvavex.getUTFString(request.getParameter("caseName")));
		reqObj.put("caseId", request.getParameter("sourceId"));
		reqObj.put("targetId", request.getParameter("targetId"));
		reqObj.put("targetTier", request.getParameter("targetTier"));
		reqObj.put("tier", request.getParameter("tier"));
		result = caseService.cutCase(reqObj);

		writeResponse(response, result.toString());
		return null;		
	}
	/**
	 * @throws IOException 
	 * 方法描述:添加用例到需求
	 */
	public ActionForward addCaseToReq(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Links a case to a scene by sending both raw ids with the session project. The reply is
		// written unchanged.
		JSONObject result = new JSONObject();
		JSONObject reqObj = new JSONObject();
		
		reqObj.put("projectId", getUserSummary(request).getProjectID());
		reqObj.put("caseId", request.getParameter("caseId"));
		reqObj.put("sceneId", request.getParameter("sceneId"));
		result = caseService.addCaseToReq(reqObj);

		writeResponse(response, result.toString());
		return null;		
	}
	/**
	 * @throws IOException 
	 * 方法描述:导出数据
	 */
	public ActionForward outCaseData(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// caseId is parsed before the try block. A missing or non-numeric value throws
		// NumberFormatException out of the method instead of reaching the catch below.
		Integer caseId = Integer.parseInt(request.getParameter("caseId"));
		String tier = request.getParameter("tier");
		
		JSONObject result = new JSONObject();
		result.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
		result.put("tier", tier);
		result.put("pkId", caseId);
		result.put("projectId", getUserSummary(request).getProjectID());
		// The download path is built later by concatenating this value with "file/tmpFile/" and no
		// separator in between. This value must therefore already end in a separator for the path
		// to point inside it.
		String path = resolvePath(request, "/");
		result.put("path", path);
		try {
			JSONObject temp = caseService.exportCaseData(result);
			
			// The file is streamed only when the service sets flag to true. Otherwise nothing is
			// written and the client receives an empty body.
			if(temp.getBoolean("flag")){
				String fileName = temp.getString("fileName");
				byte[] byteArray = null;
				// The content type and attachment header are set before getOutputStream is written
				// to, because headers cannot change once the body has been committed.
				response.setContentType("application/x-msdownload");
				response.setHeader("Content-Disposition",
						"attachment;filename=" + fileName);
				
				String fileNames = path.concat("file/tmpFile/").concat(fileName);
				File f = new File(fileNames);
				InputStream is = new FileInputStream(new File(fileNames));
				byteArray = new byte[is.available()];
				is.read(byteArray);
				is.close();
				// The export file is deleted once its bytes are in memory and before they are
				// sent, so each generated file is read only once.
				f.delete();
				
				ServletOutputStream ouputStream = response.getOutputStream();
				ouputStream.write(byteArray);
				ouputStream.flush();
				ouputStream.close();
			}
		} catch (Exception e) {
			// Any failure here (service, file read or stream write) is only printed. The client
			// gets whatever part of the body was already sent, possibly nothing.
			e.printStackTrace();
		}
		return null;
	}
	/**
	 * @throws IOException 
	 * 方法描述:导入文件
	 */
	public ActionForward importCaseDataFile(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Each upload gets its own folder under the web application's "/file" directory. The
		// folder is named by the string form of CommonUtils.nextUniqueMillis(), so two imports do
		// not write into the same folder.
		UserSummary evs = getUserSummary(request);
		JSONObject result = new JSONObject();
		String tmpFileName = CommonUtils.nextUniqueMillis().toString();  
		String filePath = request.getSession().getServletContext()
		.getRealPath("/file");
		File file = new File(filePath);
		if (!file.exists()){
			file.mkdirs();
		}
		// If tmpFileName is "1234", tmpPath is filePath + "/1234", and each uploaded file is
		// written directly inside it.
		String tmpPath = filePath.concat("/").concat(tmpFileName);
		File tempfile = new File(tmpPath);
		if (!tempfile.exists()) {
			tempfile.mkdirs();
		}  
		try {  
			DiskFileItemFactory factory = new DiskFileItemFactory();  
			// With DiskFileItemFactory, parts up to 4 KB (1024*4 bytes) stay in memory and larger
			// ones are buffered in a temporary file until item.write below saves them.
			factory.setSizeThreshold(1024*4);  
			ServletFileUpload upload = new ServletFileUpload(factory);  
			// The limit covers the whole request: 15*1024*1024 = 15,728,640 bytes. A larger
			// request makes parseRequest throw, which the catch below reports with flag false.
			upload.setSizeMax(maxUploadSize); //设置最大上传文件的大小  
			List<FileItem> items = upload.parseRequest(request); 
			Iterator<FileItem> i = items.iterator();  
			// Form fields are skipped and every file part is imported in turn. Each file
			// overwrites "flag" and "errorInfo", so the reply reflects the last file only. With no
			// file part, an empty JSON object is returned.
			while (i.hasNext()) {   
				FileItem item = i.next();  
				if (!item.isFormField()) {  
					//只保留文件名，去掉客户端提交的路径部分
					String fileName = FilenameUtils.getName(item.getName());   
					 //根据用户输入的文件名和文件存放目录，存放在服务器端  
					String fileURL =tmpPath.concat("/").concat(fileName);
					File modelFile = new File(fileURL);  
					item.write(modelFile); 
					// queryData gets the saved file path, the session project and user, and the
					// constant 4. An empty returned message counts as success; a non-empty one is
					// sent back as errorInfo.
					String message = CaseHelper.queryData(fileURL,evs.getProjectID(), evs.getUserName(), 4);
					
					if(message.length() > 0){
						result.put("flag", false);
						result.put("errorInfo", message);
					}else{
						result.put("flag", true);
					}
					// Only the uploaded file is deleted; this method leaves the per-request folder
					// created above in place.
					new File(fileURL).delete();
				}  
			}  
		}catch(Exception e){
			// Failures during parsing, writing or import are printed and reported with flag false.
			e.printStackTrace();
			result.put("flag", false);
			result.put("errorInfo", e.getMessage());
		}
		// The reply is written through response.getWriter directly, not through writeResponse as
		// in the JSON handlers above.
		response.getWriter().write(result.toString());
		return null;
	}
	/**
	 * @throws IOException 
	 * 方法描述:导入文件
	 */
	public ActionForward importCaseDataFile2(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Same steps as importCaseDataFile, including the queryData call with 4. A change made to
		// one of these two methods is not carried over to the other.
		UserSummary evs = getUserSummary(request);
		JSONObject result = new JSONObject();
		String tmpFileName = CommonUtils.nextUniqueMillis().toString();  
		String filePath = request.getSession().getServletContext()
		.getRealPath("/file");
		File file = new File(filePath);
		if (!file.exists()){
			file.mkdirs();
		}
		String tmpPath = filePath.concat("/").concat(tmpFileName);
		File tempfile = new File(tmpPath);
		if (!tempfile.exists()) {
			tempfile.mkdirs();
		}  
		try {  
			DiskFileItemFactory factory = new DiskFileItemFactory();  
			factory.setSizeThreshold(1024*4);  
			ServletFileUpload upload = new ServletFileUpload(factory);  
			upload.setSizeMax(maxUploadSize); //设置最大上传文件的大小  
			List<FileItem> items = upload.parseRequest(request); 
			Iterator<FileItem> i = items.iterator();  
			while (i.hasNext()) {   
				FileItem item = i.next();  
				if (!item.isFormField()) {  
					//只保留文件名，去掉客户端提交的路径部分
					String fileName = FilenameUtils.getName(item.getName());   
					 //根据用户输入的文件名和文件存放目录，存放在服务器端  
					String fileURL =tmpPath.concat("/").concat(fileName);
					File modelFile = new File(fileURL);  
					item.write(modelFile); 
					String message = CaseHelper.queryData(fileURL,evs.getProjectID(), evs.getUserName(), 4);
					
					if(message.length() > 0){
						result.put("flag", false);
						result.put("errorInfo", message);
					}else{
						result.put("flag", true);
					}
					new File(fileURL).delete();
				}  
			}  
		}catch(Exception e){
			e.printStackTrace();
			result.put("flag", false);
			result.put("errorInfo", e.getMessage());
		}
		response.getWriter().write(result.toString());
		return null;
	}
	
	/**
	 * @throws IOException 
	 * 方法描述:导入文件
	 */
	public ActionForward importCaseQC10DataFile(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Differs from importCaseDataFile in two ways: the base folder comes from resolvePath
		// rather than getRealPath, and each file goes to CaseHelper.insertRows with only the path,
		// project and user.
		UserSummary evs = getUserSummary(request);
		JSONObject result = new JSONObject();
		String tmpFileName = CommonUtils.nextUniqueMillis().toString();  
		String filePath = resolvePath(request, "/file");
		File file = new File(filePath);
		if (!file.exists()){
			file.mkdirs();
		}
		String tmpPath = filePath.concat("/").concat(tmpFileName);
		File tempfile = new File(tmpPath);
		if (!tempfile.exists()) {
			tempfile.mkdirs();
		}  
		try {  
			DiskFileItemFactory factory = new DiskFileItemFactory();  
			factory.setSizeThreshold(1024*4);  
			ServletFileUpload upload = new ServletFileUpload(factory);  
			upload.setSizeMax(maxUploadSize); //设置最大上传文件的大小  
			List<FileItem> items = upload.parseRequest(request); 
			Iterator<FileItem> i = items.iterator();  
			while (i.hasNext()) {   
				FileItem item = i.next();  
				if (!item.isFormField()) {  
					//只保留文件名，去掉客户端提交的路径部分
					String fileName = FilenameUtils.getName(item.getName());   
					 //根据用户输入的文件名和文件存放目录，存放在服务器端  
					String fileURL =tmpPath.concat("/").concat(fileName);
					File modelFile = new File(fileURL);  
					item.write(modelFile); 
					// As with queryData, an empty message from insertRows is reported as flag true
					// and anything else as flag false with the message as errorInfo.
					String message = CaseHelper.insertRows(fileURL,evs.getProjectID(), evs.getUserName());
					
					if(message.length() > 0){
						result.put("flag", false);
						result.put("errorInfo", message);
					}else{
						result.put("flag", true);
					}
					new File(fileURL).delete();
				}  
			}  
		}catch(Exception e){
			e.printStackTrace();
			result.put("flag", false);
			result.put("errorInfo", e.getMessage());
		}
		response.getWriter().write(result.toString());
		return null;
	}
	
	/**
	 * @throws IOException 
	 * 方法描述:导出
	 */
	public ActionForward outQCCase(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Export files go to a per-project "caseFile" folder, created on first use. The workbook
		// always has the fixed name TCCaseFile.xls, so every export in a project uses the same
		// file path.
		UserSummary evs = getUserSummary(request);
		String path = resolvePath(request, "");
		path = path + "/file/"+ evs.getProjectID() + "/caseFile";
		File fileSton = new File(path);
		if(!fileSton.exists()){
			fileSton.mkdirs();
		}
		JSONObject reqObj = new JSONObject();
		reqObj.put("projectId", evs.getProjectID());
		reqObj.put("tier", request.getParameter("tier"));
		reqObj.put("parentPath", Ixvavex.getUTFString(request.getParameter("path")));
		reqObj.put("filePath",path + "\\TCCaseFile.xls");
		// The parent path text goes through getUTFString. The tier and the constant 4 are passed
		// to exportQCCase alongside the target file path.
		reqObj.put("modultype", 4);
		
		JSONObject result = caseService.exportQCCase(reqObj);
		
		// When flag is false, no body is written and null is returned.
		if(result.getBoolean("flag")){
			byte[] byteArray = null;
			// Only an attachment disposition is set here, with no file name and no content type,
			// unlike outCaseData.
			response.setHeader("Content-Disposition", "attachment");

			// The file is read back from the path that was given to the service. Unlike
			// outCaseData, this method does not delete it after sending.
			File f = new File(path + "\\TCCaseFile.xls");
			InputStream is = new FileInputStream(f);
			byteArray = new byte[is.available()];
			is.read(byteArray);
			is.close();
			
			OutputStream ouputStream = response.getOutputStream();
			ouputStream.write(byteArray);
			ouputStream.flush();
			ouputStream.close();
			
		}
		return null;
	}
	
	/**
	 * @throws IOException 
	 * 方法描述:获取用例复用统计信息
	 */
	public ActionForward getCaseStatistics(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Only the session project is sent. The service's statistics object is written unchanged.
		UserSummary evs = getUserSummary(request);
		
		JSONObject reqObj = new JSONObject();
		reqObj.put("projectId", evs.getProjectID());
		JSONObject result  = caseService.getCaseStatistics(reqObj);
		
		writeResponse(response, result.toString());		
		return null;
		
	}
	
	/**
	 * @throws IOException 
	 * 方法描述:用例统计查询
	 */
	public ActionForward caseStatisticsQuery(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		UserSummary evs = getUserSummary(request);
		// The whole query arrives as one JSON text in "caseObj". projectId is put after parsing,
		// so any projectId the client includes is replaced by the session's. Text that is not
		// valid JSON throws out of the method.
		JSONObject reqObj = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("caseObj")));
		reqObj.put("projectId", evs.getProjectID());
		JSONObject result = caseService.caseStatisticsQuery(reqObj);
		
		writeResponse(response, result.toString());		
		return null;
	}
	
	/**
	 * @throws IOException 
	 * 方法描述:查询用例属性
	 */
	public ActionForward queryCaseAttribute(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Sends only the session project and writes the service's attribute list unchanged.
		JSONObject result = new JSONObject();
		JSONObject reqObj = new JSONObject();

		reqObj.put("projectId", getUserSummary(request).getProjectID());

		result  = caseService.queryCaseAttribute(reqObj);

		writeResponse(response, result.toString());		
		return null;
	}
	
	/**
	 * @throws IOException 
	 * 方法描述:获取场景步骤的用例步骤
	 */
	public ActionForward importSceneSteps(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// As in caseStatisticsQuery, the client's JSON is parsed first and then the session
		// project and user name overwrite those keys.
		JSONObject reqObj = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("caseObj")));
		reqObj.put("projectId", getUserSummary(request).getProjectID());
		reqObj.put("userName", getUserSummary(request).getUserName());
		JSONObject result = caseService.importSceneSteps(reqObj);
		
		writeResponse(response, result.toString());		
		return null;
		
	}
	
	/**
	 * @throws IOException 
	 * 方法描述:清空变更影响
	 */
	public ActionForward clearReqImpact(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// tier, id and level are passed as the raw strings the client sent, with the session
		// project.
		JSONObject result = new JSONObject();
		JSONObject reqObj = new JSONObject();
		reqObj.put("tier", request.getParameter("tier"));
		reqObj.put("id", request.getParameter("id"));
		reqObj.put("level", request.getParameter("level"));
		reqObj.put("projectId", getUserSummary(request).getProjectID());
		result = caseService.clearReqImpact(reqObj);
		writeResponse(response, result.toString());		
		return null;
	}
	
	/**
	 * @throws IOException 
	 * 方法描述:获取BUG关联用例
	 */
	public ActionForward getBugCaseInfo(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// "paramObj" is parsed as a JSON object. The session projectId then replaces any value
		// with that key before the service call.
		JSONObject reqObj = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("paramObj")));
		reqObj.put("projectId", getUserSummary(request).getProjectID());
		JSONObject result  = caseService.getBugCaseInfo(reqObj);

		writeResponse(response, result.toString());		
		return null;
	}
	
	/**
	 * @throws IOException 
	 * 方法描述:添加用例到BUG
	 */
	public ActionForward addCaseToBug(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// Links a case to a bug by sending both raw ids with the session project.
		JSONObject reqObj = new JSONObject();
		reqObj.put("bugId", request.getParameter("bugId"));
		reqObj.put("caseId", request.getParameter("caseId"));
		reqObj.put("projectId", getUserSummary(request).getProjectID());
		JSONObject result  = caseService.addCaseToBug(reqObj);

		writeResponse(response, result.toString());		
		return null;
	}
	
	/**
	 * @throws IOException 
	 * 方法描述:保存用例数据
	 */
	public ActionForward saveCaseData(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws IOException{
		// The case data text goes through getUTFString and is passed as a string, not parsed. This
		// handler declares only IOException.
		JSONObject reqObj = new JSONObject();
		reqObj.put("projectId", getUserSummary(request).getProjectID());
		reqObj.put("caseId", request.getParameter("caseId"));
		reqObj.put("data", Ixvavex.getUTFString(request.getParameter("data")));
		JSONObject result  = caseService.saveCaseData(reqObj);

		writeResponse(response, result.toString());		
		return null;
	}
	
	/**
	 * @throws IOException 
	 * 方法描述: 在关联全流程中添加用例
	 */
	public ActionForward addCaseToScene(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws IOException{
		// ids is passed as one raw string. Splitting it into separate case ids is left to the
		// service.
		JSONObject reqObj = new JSONObject();
		reqObj.put("projectId", getUserSummary(request).getProjectID());
		reqObj.put("sceneId", request.getParameter("sceneId"));
		reqObj.put("ids", request.getParameter("ids"));
		
		JSONObject result  = caseService.addCaseToScene(reqObj);
		writeResponse(response, result.toString());		
		return null;
	}
	
	/**
	 * @throws IOException 
	 * 方法描述:更新验证点信息
	 */
	public ActionForward updateCheckPointValue(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws IOException{
		// Same shape as updateCaseAllData: tableName stays raw and the detail text goes through
		// getUTFString unparsed.
		JSONObject reqObj = new JSONObject();
		reqObj.put("projectId", getUserSummary(request).getProjectID());
		reqObj.put("tableName", request.getParameter("tableName"));
		reqObj.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
		JSONObject result  = caseService.updateCheckPointValue(reqObj);
		writeResponse(response, result.toString());		
		return null;
	}

	/**
	 * @throws IOException 
	 * 方法描述:根据ID获取用例数据
	 */
	public ActionForward getCaseById(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws IOException{
		// Fetches one case by raw caseId within the session project and writes the reply
		// unchanged.
		JSONObject reqObj = new JSONObject();
		reqObj.put("projectId", getUserSummary(request).getProjectID());
		reqObj.put("caseId", request.getParameter("caseId"));
		JSONObject result  = caseService.getCaseById(reqObj);
		writeResponse(response, result.toString());		
		return null;
	}
	
	/**
	 * @throws IOException 
	 * 方法描述:修改用例后无刷新查询用例信息
	 */
	public ActionForward getCaseByOrName(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws IOException{
		// The lookup value goes through getUTFString and is sent under "value" with the session
		// project.
		String value = Ixvavex.getUTFString(request.getParameter("value"));
		JSONObject reqObj = new JSONObject();
		reqObj.put("projectId", getUserSummary(request).getProjectID());
		reqObj.put("value", value);
		JSONObject result  = caseService.getCaseByOrName(reqObj);
		writeResponse(response, result.toString());		
		return null;
	}
	
	/**
	 * @throws IOException 
	 * 方法描述:保存用例导入配置
	 */
	public ActionForward saveCaseImportConfig(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws IOException{
		// The import configuration is stored per project. This handler creates the folder if it is
		// missing; getCaseImportConfig and importCase build the same path without creating it.
		Integer projectId = getUserSummary(request).getProjectID();
		JSONObject reqObj = new JSONObject();
		reqObj.put("projectId", projectId);
		
		//文件路径存储路径
		String filePath = resolvePath(request, "/");
		// For project 7 the path becomes the resolved root followed by
		// "/file/7/testCase/caseUploadConfig".
		filePath = filePath + "/file/" + projectId + "/testCase/caseUploadConfig";
		File file = new File(filePath);
		if(!file.exists()){
			file.mkdirs();
		}
		reqObj.put("path",filePath);	
		//导入配置
		reqObj.put("head", request.getParameter("head"));
		reqObj.put("rowNum", request.getParameter("rowNum"));
		reqObj.put("caseRow", request.getParameter("caseRow"));
		reqObj.put("caseColumn", request.getParameter("caseColumn"));
		reqObj.put("supportPath", request.getParameter("supportPath"));
		// splitFlag, columnArrtribute and columnContent go through getUTFString because they can
		// hold free text. The other settings (rows, columns, sheets, flags) pass through as
		// received.
		reqObj.put("splitFlag", Ixvavex.getUTFString(request.getParameter("splitFlag")));
		reqObj.put("columnArrtribute",  Ixvavex.getUTFString(request.getParameter("columnArrtribute")));
		reqObj.put("caseContinue", request.getParameter("caseContinue"));
		reqObj.put("startStr", request.getParameter("startStr"));
		reqObj.put("columnContent", Ixvavex.getUTFString(request.getParameter("columnContent")));
		reqObj.put("startSheet", request.getParameter("startSheet"));
		reqObj.put("endSheet",request.getParameter("endSheet"));
		reqObj.put("startRow", request.getParameter("startRow"));
		JSONObject result  = caseService.saveCaseImportConfig(reqObj);
		writeResponse(response, result.toString());		
		return null;
	}
	
	/**
	 * @throws IOException 
	 * 方法描述:获取用例导入配置
	 */
	public ActionForward getCaseImportConfig(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws IOException{
		// Computes the same configuration folder as saveCaseImportConfig so the service reads what
		// was saved there.
		Integer projectId = getUserSummary(request).getProjectID();
		JSONObject reqObj = new JSONObject();
		reqObj.put("projectId", projectId);
		
		//文件路径存储路径
		String filePath = resolvePath(request, "/");
		filePath = filePath + "/file/" + projectId + "/testCase/caseUploadConfig";
		
		reqObj.put("path", filePath);
		
		JSONObject result  = caseService.getCaseImportConfig(reqObj);
		writeResponse(response, result.toString());		
		return null;
	}
	
	/**
	 * @throws IOException 
	 * 方法描述:用例导入
	 */
	public ActionForward importCase(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception{
		// The import uses the saved configuration folder for the project. The uploaded workbook is
		// saved in a per-request temp folder before the service reads it.
		Integer projectId = getUserSummary(request).getProjectID();
		JSONObject result = null;
		//文件路径存储路径
		String filePath = resolvePath(request, "/");
		filePath = filePath + "/file/" + projectId + "/testCase/caseUploadConfig";
		JSONObject reqObj = new JSONObject();
		reqObj.put("projectId", projectId);
		reqObj.put("userName", getUserSummary(request).getUserName());
		reqObj.put("path",filePath);	
		// tier and parentId are fixed values here, not taken from the request.
		reqObj.put("tier", "");
		reqObj.put("parentId", 0);
		
		//获取文件路径
		String tmpFileName = CommonUtils.nextUniqueMillis().toString();  
		// Temporary uploads go under a per-project "tmpFile" folder. A subfolder named by
		// nextUniqueMillis is created inside it for each request.
		String tmpPath = resolvePath(request, "/file/"+projectId+"/tmpFile");
		File file = new File(tmpPath);
		if(!file.exists()){
			file.mkdirs();
		}
		String tmpPathPrj = tmpPath.concat("/").concat(tmpFileName);
		File tempfile = new File(tmpPathPrj);
		if (!tempfile.exists()) {
			tempfile.mkdirs();
		}  
		try {  
			DiskFileItemFactory factory = new DiskFileItemFactory();  
			factory.setSizeThreshold(1024*4);  
			ServletFileUpload upload = new ServletFileUpload(factory);  
			upload.setSizeMax(maxUploadSize); //设置最大上传文件的大小  
			List<FileItem> items = upload.parseRequest(request); 
			Iterator<FileItem> i = items.iterator(); 
			while (i.hasNext()) {   
				FileItem item = i.next();  
				if (!item.isFormField()) {  
					//只保留文件名，去掉客户端提交的路径部分
					String fileName = FilenameUtils.getName(item.getName());   
					 //根据用户输入的文件名和文件存放目录，存放在服务器端  
					String fileURL = tmpPathPrj.concat("/").concat(fileName);
					File modelFile = new File(fileURL);
					item.write(modelFile);
					// "filePath" is replaced for each file part and the service is called once per
					// file. result therefore holds the reply for the last file imported.
					reqObj.put("filePath",fileURL);
					result = caseService.importCase(reqObj);
					
					//删除生成的用例采集文件
					File tempFile=new File(fileURL);
					// Only the uploaded file is deleted; the per-request subfolder is left in
					// place.
					tempFile.delete();
				}  
			}  
		}catch(Exception e){
			// On any exception the client receives flag false in place of the service result.
			result = new JSONObject();
			result.put("flag", false);
			result.put("errorInfo", e.getMessage());
			e.printStackTrace();
		}
		response.getWriter().write(result.toString());		
		return null;
	}
}
