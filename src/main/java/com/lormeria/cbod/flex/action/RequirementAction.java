/*
 * Serves the requirement-management pages of a Struts 1 dispatch action: each public handler reads
 * request parameters, adds the project id, user name or language from the session user summary,
 * packs them into a JSONObject and passes it to one of four services. The service's JSON is
 * written back through writeResponse, and null is returned so Struts does no forward. Export
 * handlers have a service build a file under file/tmpFile below the web root, then stream that
 * file and delete it. Import handlers parse a multipart upload into a per-call temp folder, hand
 * each file to the file service, delete it and gather error text. Word-style requirement content
 * lives as html files at file/<projectId>/requirement/<projectId>/<reqId>.html. Word import shares
 * its progress with a polling handler through the session attribute "progress".
 */
package com.lormeria.cbod.flex.action;

import com.ralrivo.tc.dao.TestCenterConstants;
import com.ralrivo.tc.lang.LanguageBundle;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.cbod.flex.factory.ServiceRegistry;
import com.lormeria.cbod.flex.service.JsonMappingService;
import com.lormeria.cbod.flex.service.DetailService;
import com.lormeria.cbod.flex.service.ReportService;
import com.lormeria.cbod.flex.service.PrintService;
import com.lormeria.cbod.flex.requirement.RequirementFileHandler;
import com.lormeria.cbod.flex.word.model.AttachmentContext;
import com.lormeria.cbod.flex.word.WordConverter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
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
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 需求管理action
 */
public class RequirementAction extends BaseAction implements TestCenterConstants{

	/**
	 * Cap on the whole multipart request, 1024*1024*15 = 15,728,640 bytes, passed to
	 * ServletFileUpload.setSizeMax by importReq, importModuleReq, importWordReq and
	 * modifyCurrentWord; a larger request makes parseRequest throw, which those handlers catch and
	 * answer with flag false. addFileReq sets its own limit instead.
	 */
	private int maxUploadSize = 1024*1024*15;//最多可上传15M文件	
	//需求service 
	private DetailService requirementService = ServiceRegistry.getInstance().getDetailService(); 	
	// 版本需求service
	private JsonMappingService versionReqService = DataServices.getInstance()
			.getNoticeDao(); 	
	/**
	 * Every export, import and Word update below goes through this service, and the handlers read
	 * the keys it returns (flag, fileName, timeFolder, errorInfo). Like the other service fields
	 * it is looked up once when the action is created, and Struts 1 shares one action instance
	 * across requests, so these fields hold no per-request data.
	 */
	private PrintService reqFileService = ServiceRegistry.getInstance().getPrintService();
	/**
	 * Reads and stores the per-project column mapping used by getReqImportConfig and
	 * saveCaseImportConfig.
	 */
	private ReportService reqImportConfigService = ServiceRegistry.getInstance().getReportService();
	
	
	/**
	 * 查询所有需求
	 */
	public ActionForward load(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result = new JSONObject();
		String id = request.getParameter("id");  
		String queryStr = request.getParameter("queryStr");
		
		// Integer.parseInt runs before the service call, so a missing or non-numeric id throws
		// NumberFormatException out of the handler instead of giving a JSON error. Handlers that
		// put the service result under returnInfo, as here, send a wrapped value; handlers that
		// assign the service result to result send it unwrapped.
		result.put("returnInfo", requirementService.
				listRequirements(Integer.parseInt(id), queryStr,
						getUserSummary(request).getProjectID()));
		writeResponse(response, result.toString());
		// A null ActionForward tells Struts not to forward anywhere, because the JSON written
		// above is the whole response; every handler in this class ends the same way.
		return null;
	}
	/**
	 * 增加新需求
	 */
	public ActionForward addReq(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result=new JSONObject();
		JSONObject obj=new JSONObject();
		// Values are copied exactly as received, with no Ixvavex.getUTFString step, unlike
		// addReqAttribute; projectId and userName below always come from the session user and
		// never from the request.
		obj.put("flag", request.getParameter("flag"));
		obj.put("reqName", request.getParameter("reqName"));
		obj.put("reqTheme", request.getParameter("reqTheme"));
		obj.put("priority", request.getParameter("priority"));
		obj.put("type", request.getParameter("type"));
		obj.put("remark", request.getParameter("remark"));
		obj.put("level", request.getParameter("level"));
		obj.put("parentId", request.getParameter("parentId"));
		obj.put("projectId", this.getUserSummary(request).getProjectID());
		obj.put("userName", this.getUserSummary(request).getUserName());
		
		result=requirementService.addRequirement(obj);
		writeResponse(response, result.toString());
		return null;
	}
	/**
	 * 增加新需求节点
	 */
	public ActionForward addReqAttribute(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject result = new JSONObject();
		JSONObject obj = new JSONObject();
		// Only the free-text fields reqName, attribute and remark go through Ixvavex.getUTFString;
		// codes and ids such as addType, reqRBT, reqState, reqPriority, level, parentId, orderId
		// and tier are passed raw.
		obj.put("addType",  request.getParameter("addType"));// 增加需求的类型
		obj.put("reqName", Ixvavex.getUTFString(request.getParameter("reqName")));
		obj.put("reqRBT", request.getParameter("reqRBT"));
		obj.put("reqState", request.getParameter("reqState"));
		obj.put("reqPriority", request.getParameter("reqPriority"));
		obj.put("attribute", Ixvavex.getUTFString(request.getParameter("attribute")));
		obj.put("remark", Ixvavex.getUTFString(request.getParameter("remark")));
		obj.put("level", request.getParameter("level"));
		obj.put("parentId", request.getParameter("parentId"));
		obj.put("projectId", this.getUserSummary(request).getProjectID());
		obj.put("userName", this.getUserSummary(request).getUserName());
		obj.put("orderId", request.getParameter("orderId"));
		obj.put("tier", request.getParameter("tier"));
		
		result = requirementService.addRequirementAttribute(obj);
		writeResponse(response, result.toString());
		return null;
	}
	
	/**
	 * 根据需求属性获得需求属性值
	 */
	public ActionForward getAttributeValueByReqId(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		// reqObj must be JSON text. After projectId is put into it, it becomes the query for the
		// version service, while the separate reqId parameter below drives the attribute and lock
		// lookups.
		JSONObject jsonObject= JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("reqObj")));
		jsonObject.put("projectId", this.getUserSummary(request).getProjectID());
		
		
		// The response is the object returned by getAttributeByReqId, extended with versionReqArr
		// taken out of the version service's result and with the lock entry from getReqLock.
		// getJSONArray throws if the version result lacks versionReqArr, and that exception leaves
		// the handler.
		JSONObject result = new JSONObject();
		JSONObject obj = new JSONObject();
		obj.put("reqId", request.getParameter("reqId"));
		obj.put("projectId", this.getUserSummary(request).getProjectID());
		//将属性保存
		result=requirementService.getAttributeByReqId(obj);
		//将版本数据保存
		result.put("versionReqArr", 
				versionReqService.getVersionReqs(jsonObject)
				.getJSONArray("versionReqArr"));
		//将锁信息返回
		result.put("lock", requirementService.getReqLock(obj));
		writeResponse(response, result.toString());

		return null;
	}
	/**
	 * 删除需求信息
	 */
	public ActionForward deleteReq(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		String lang=this.getUserSummary(request).getLang();
		JSONObject result=new JSONObject();
		JSONObject obj=new JSONObject();
		obj.put("reqId", request.getParameter("reqId"));
		obj.put("tier", request.getParameter("tier"));
		obj.put("projectId", this.getUserSummary(request).getProjectID());
		// path is the web root from getRealPath(request, "/"), and htmlRealPath below is the
		// deeper content folder; the service receives both, together with tier and the session
		// user name.
		obj.put("path",this.getRealPath(request, "/"));
		obj.put("userName", this.getUserSummary(request).getUserName());
		
		String htmlrealPath=null;
		htmlrealPath=request.getSession().getServletContext().getRealPath("");
		// Builds <webroot>/file/<projectId>/requirement/<projectId>/ with a trailing separator,
		// the folder holding the per-requirement .html files; for projectId 7 it ends in
		// file/7/requirement/7/. saveWordReqContent and getWordReqContent build the same layout
		// and add <reqId>.html.
		htmlrealPath=htmlrealPath.concat(File.separator).concat("file").concat(File.separator).concat(obj.getString("projectId"))
					.concat(File.separator).concat("requirement").concat(File.separator).concat(obj.getString("projectId"))
					.concat(File.separator);
		System.out.println(htmlrealPath);
		obj.put("htmlRealPath", htmlrealPath);
		result=requirementService.deleteRequirement(obj,lang);
		writeResponse(response, result.toString());
		return null;
	}
	/**
	 * 保存需求信息
	 */
	public ActionForward saveReqInfo(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result=new JSONObject();
		JSONObject obj=new JSONObject();
		String  lang = this.getUserSummary(request).getLang();
		// All values are raw parameters stored under the cov-prefixed keys that
		// saveRequirementInfo reads, next to reqId, oldCovReqName and the session project and
		// user; the session language goes as a separate argument.
		obj.put("reqname", request.getParameter("reqname"));
		obj.put("covProirity", request.getParameter("covProirity"));
		obj.put("covType", request.getParameter("covType"));
		obj.put("covDesc", request.getParameter("covDesc"));
		obj.put("covcover", request.getParameter("covcover"));
		obj.put("covTheme", request.getParameter("covTheme"));
		obj.put("covReqRBT", request.getParameter("covReqRBT"));
		obj.put("oldCovReqName", request.getParameter("oldCovReqName"));
		obj.put("reqId", request.getParameter("reqId"));
		obj.put("projectId", this.getUserSummary(request).getProjectID());
		obj.put("userName", this.getUserSummary(request).getUserName());
		
		result=requirementService.saveRequirementInfo(obj,lang);
		writeResponse(response, result.toString());
		return null;
	}
	/**
	 * 保存需求属性
	 */
	public ActionForward saveReqAttributeInfo(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		String lang = this.getUserSummary(request).getLang();
		JSONObject result=new JSONObject();
		JSONObject obj=new JSONObject();
		// The remark parameter is stored under covDesc. Names and free text are decoded, while
		// reqId, reqState, priority, reqRbt and reqImpact are passed raw.
		obj.put("reqname", Ixvavex.getUTFString(request.getParameter("reqname")));
		obj.put("covDesc",  Ixvavex.getUTFString(request.getParameter("remark")));
		obj.put("oldName",  Ixvavex.getUTFString(request.getParameter("oldName")));
		obj.put("reqId", request.getParameter("reqId"));
		obj.put("attribute", Ixvavex.getUTFString(request.getParameter("attribute")));
		obj.put("projectId", this.getUserSummary(request).getProjectID());
		obj.put("userName", this.getUserSummary(request).getUserName());
		obj.put("reqState", request.getParameter("reqState"));
		obj.put("priority", request.getParameter("priority"));
		obj.put("reqRbt", request.getParameter("reqRbt"));
		obj.put("reqImpact", request.getParameter("reqImpact"));
		
		result=requirementService.saveRequirementAttributeInfo(obj,lang);
		writeResponse(response, result.toString());
		return null;
	}
	/**
	 * 需求组信息查询
	 */
	public ActionForward loadSetGroup(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject result=new JSONObject();
		// The groups are scoped only by the session project; no request parameter is read.
		result.put("returnInfo", requirementService.getRequirementGroups(this.getUserSummary(request).getProjectID()));
		writeResponse(response, result.toString());
		return null;
	}
	/**
	 * 根据版本id查询需求
	 */
	public ActionForward loadReqByVersionId(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONArray resultArr=null;
		JSONObject result=new JSONObject();
		JSONObject obj=new JSONObject();
		// versionId is passed raw and the service result is written unwrapped.
		obj.put("versionId", request.getParameter("versionId"));
		obj.put("projectId", this.getUserSummary(request).getProjectID());
		result=requirementService.getRequirementsByVersionId(obj);
		writeResponse(response, result.toString());
		return null;
	}
	/**
	 * 根据需求信息查询场景信息
	 */
	public ActionForward loadSceneByReqIds(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject result=new JSONObject();
		JSONObject obj=new JSONObject();
		// sceneName is decoded but detail is passed raw; the service result is wrapped under
		// returnInfo.
		obj.put("sceneName", Ixvavex.getUTFString(request.getParameter("sceneName")));
		obj.put("detail", request.getParameter("detail"));
		obj.put("projectId", this.getUserSummary(request).getProjectID());
		result.put("returnInfo", requirementService.getSceneByReqIds(obj));
		writeResponse(response, result.toString());
		return null;
	}
	/**
	 *根据场景id查询用例
	 */
	public ActionForward queryCaseByScene(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result=new JSONObject();
		JSONObject obj=new JSONObject();
		obj.put("projectId", this.getUserSummary(request).getProjectID());
		obj.put("caseName", Ixvavex.getUTFString(request.getParameter("caseName")));
		obj.put("sceneDetail", request.getParameter("sceneDetail"));
		// An empty coverage value becomes null, and a missing one is already null from
		// getParameter, so the service gets null in both cases; rbtTotal on the next line is
		// treated the same way.
		obj.put("coverage", "".equals(request.getParameter("coverage"))?null:request.getParameter("coverage"));
		obj.put("rbtTotal", "".equals(request.getParameter("rbtTotal"))?null:request.getParameter("rbtTotal"));
		result.put("returnInfo", requirementService.queryCaseByScene(obj));
		writeResponse(response, result.toString());
		return null;
	}
	/**
	 * Builds a record from group, name, version, desc, cycleId and detail plus the session project
	 * and user. The four text fields are decoded, version and cycleId are raw, and the service's
	 * JSON is returned unchanged.
	 */
	public ActionForward createGuid(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result=new JSONObject();
		JSONObject obj=new JSONObject();
		obj.put("projectId", this.getUserSummary(request).getProjectID());
		obj.put("userName", this.getUserSummary(request).getUserName());
		obj.put("group", Ixvavex.getUTFString(request.getParameter("group")));
		obj.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		obj.put("version", request.getParameter("version"));
		obj.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
		obj.put("cycleId", request.getParameter("cycleId"));
		obj.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
		result=requirementService.createGuid(obj);
		writeResponse(response, result.toString());
		return null;
	}
	
	/**
	 * Stores the decoded detail text against reqId within the session project and echoes the
	 * service result.
	 */
	public ActionForward saveTestItem(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result=new JSONObject();
		JSONObject obj=new JSONObject();
		obj.put("projectId", this.getUserSummary(request).getProjectID());
		obj.put("reqId", request.getParameter("reqId"));
		obj.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
		result=requirementService.saveTestItem(obj);
		writeResponse(response, result.toString());
		return null;
	}
	
	/**
	 * Reads the items stored by saveTestItem for the same reqId and project, wrapped under
	 * returnInfo.
	 */
	public ActionForward queryTestItem(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result=new JSONObject();
		JSONObject obj=new JSONObject();
		obj.put("projectId", this.getUserSummary(request).getProjectID());
		obj.put("reqId", request.getParameter("reqId"));
		result.put("returnInfo", requirementService.queryTestItem(obj));
		writeResponse(response, result.toString());
		return null;
	}
	/**
	 * The handlers from here to clearAllReview share one key shape: reqId is sent as fkid and type
	 * is fixed at 1, so entries written by addReviewer and read by queryReviewer use the same
	 * fkid, type and projectId.
	 */
	public ActionForward queryReviewer(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result=new JSONObject();
		JSONObject obj=new JSONObject();
		obj.put("projectId", this.getUserSummary(request).getProjectID());
		obj.put("fkid", request.getParameter("reqId"));
		obj.put("type", 1);
		result.put("returnInfo", requirementService.queryReviewer(obj));
		writeResponse(response, result.toString());
		return null;
	}
	/**
	 * userId and userName come from the session, not the request. detail is passed raw here, while
	 * reviewItems decodes its remark.
	 */
	public ActionForward addReviewer(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result=new JSONObject();
		JSONObject obj=new JSONObject();
		String lang = this.getUserSummary(request).getLang();
		obj.put("projectId", this.getUserSummary(request).getProjectID());
		obj.put("userId", this.getUserSummary(request).getUserID());
		obj.put("fkid", request.getParameter("reqId"));
		obj.put("detail", request.getParameter("detail"));
		obj.put("type", 1);
		obj.put("userName", this.getUserSummary(request).getUserName());
		result=requirementService.addReviewer(obj,lang);
		writeResponse(response, result.toString());
		return null;
	}
	/**
	 * reviewId selects the entry and status is passed raw; only remark is decoded.
	 */
	public ActionForward reviewItems(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result=new JSONObject();
		JSONObject obj=new JSONObject();
		obj.put("projectId", this.getUserSummary(request).getProjectID());
		obj.put("fkid", request.getParameter("reqId"));
		obj.put("reviewId", request.getParameter("reviewId"));
		obj.put("status", request.getParameter("status"));
		obj.put("type", 1);
		obj.put("remark", Ixvavex.getUTFString(request.getParameter("remark")));
		result=requirementService.reviewItems(obj);
		writeResponse(response, result.toString());
		return null;
	}
	/**
	 * Adds the session userId to the fkid, type and reviewId keys, so the service can tell which
	 * user asked for the deletion.
	 */
	public ActionForward deleteReview(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result=new JSONObject();
		JSONObject obj=new JSONObject();
		obj.put("projectId", this.getUserSummary(request).getProjectID());
		obj.put("fkid", request.getParameter("reqId"));
		obj.put("reviewId", request.getParameter("reviewId"));
		obj.put("userId", this.getUserSummary(request).getUserID());
		obj.put("type", 1);
		result=requirementService.deleteReview(obj);
		writeResponse(response, result.toString());
		return null;
	}
	/**
	 * Carries the session userId, so the query is made per user as well as per requirement; the
	 * result is wrapped under returnInfo.
	 */
	public ActionForward queryRereviewItem(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result=new JSONObject();
		JSONObject obj=new JSONObject();
		obj.put("projectId", this.getUserSummary(request).getProjectID());
		obj.put("fkid", request.getParameter("reqId"));
		obj.put("userId", this.getUserSummary(request).getUserID());
		obj.put("type", 1);
		result.put("returnInfo", requirementService.queryRereviewItem(obj));
		writeResponse(response, result.toString());
		return null;
	}
	/**
	 * Passes the session userId, userName and language along with fkid and type 1.
	 */
	public ActionForward clearAllReview(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result=new JSONObject();
		JSONObject obj=new JSONObject();
		String lang = this.getUserSummary(request).getLang();
		obj.put("projectId", this.getUserSummary(request).getProjectID());
		obj.put("fkid", request.getParameter("reqId"));
		obj.put("type", 1);
		obj.put("userId", this.getUserSummary(request).getUserID());
		obj.put("userName", this.getUserSummary(request).getUserName());
		result=requirementService.clearAllReview(obj,lang);
		writeResponse(response, result.toString());
		return null;
	}
	/**
	 * Only reqId and the session project are sent; the result is wrapped under returnInfo.
	 */
	public ActionForward querySceneCase(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result=new JSONObject();
		JSONObject obj=new JSONObject();
		obj.put("projectId", this.getUserSummary(request).getProjectID());
		obj.put("reqId", request.getParameter("reqId"));
		result.put("returnInfo", requirementService.querySceneCase(obj));
		writeResponse(response, result.toString());
		return null;
	}
	/**
	 * caseIds is passed as the raw parameter string, so any splitting into ids happens in the
	 * service. CancelCaseImpact below sends the same two keys to a different service call.
	 */
	public ActionForward UnbindCase(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result=new JSONObject();
		JSONObject obj=new JSONObject();
		obj.put("projectId", this.getUserSummary(request).getProjectID());
		obj.put("caseIds", request.getParameter("caseIds"));
		result=requirementService.unbindCase(obj);
		writeResponse(response, result.toString());
		return null;
	}
	/**
	 * 取消关联
	 */
	public ActionForward CancelCaseImpact(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject result=new JSONObject();
		JSONObject obj = new JSONObject();
		obj.put("caseIds", request.getParameter("caseIds"));
		obj.put("projectId", this.getUserSummary(request).getProjectID());
		result=requirementService.cancelCaseImpact(obj);
		
		writeResponse(response, result.toString());
		return null;
	}
	
	/**
	 * 查询当前需求是否有历史数据
	 */
	public ActionForward loadhistortyInfo(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result=new JSONObject();
		JSONObject obj = new JSONObject();
		obj.put("projectId", this.getUserSummary(request).getProjectID());
		obj.put("reqId", request.getParameter("reqId"));
		// update_date is passed raw and, with reqId, picks the history entry; deleteHirstory sends
		// the same three keys to deleteHistory.
		obj.put("update_date", request.getParameter("update_date"));
		result.put("returnInfo", requirementService.loadHistoryInfo(obj));
		
		writeResponse(response, result.toString());
		return null;
	}
	
	/**
	 * 删除指定的历史信息
	 */
	public ActionForward deleteHirstory(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result=new JSONObject();
		JSONObject obj = new JSONObject();
		obj.put("projectId", this.getUserSummary(request).getProjectID());
		obj.put("reqId", request.getParameter("reqId"));
		obj.put("update_date", request.getParameter("update_date"));
		
		result=requirementService.deleteHistory(obj);

		writeResponse(response, result.toString());
		return null;
	}
	/**
	 * Only the session project is sent, and the service's object is written unchanged.
	 */
	public ActionForward queryReqAttribute(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject retJson=new JSONObject();
		JSONObject parmJson=new JSONObject();
		parmJson.put("projectId", this.getUserSummary(request).getProjectID());
		retJson=requirementService.queryReqAttribute(parmJson);
		parmJson=new JSONObject();
		parmJson.put("proejctId", this.getUserSummary(request).getProjectID());
		writeResponse(response, retJson.toString());
		return null;
	}
	
	/**
	 * 根据需求id查询已经关联的版本信息
	 */
	public ActionForward getVersionReqByReqId(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Same input as getAttributeValueByReqId, but here the whole version-service result is
		// written, while that handler keeps only versionReqArr.
		JSONObject jsonObject=JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("reqObj")));

		jsonObject.put("projectId", this.getUserSummary(request).getProjectID());

		writeResponse(response, versionReqService.getVersionReqs(jsonObject).toString());

		return null;
	}
	/**
	 * 复制当前需求的路径
	 */
	public ActionForward copyReqPathToCase(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result=new JSONObject();
		JSONObject obj=new JSONObject();
		obj.put("projectId", this.getUserSummary(request).getProjectID());
		obj.put("reqId", request.getParameter("reqId"));
		// Sends reqId and the session project; the service's object is written unchanged.
		result=requirementService.copyReqPathToCase(obj);
		writeResponse(response, result.toString());
		return null;
	}
	//查询出该需求对应的bug单
	public ActionForward queryReqBugList(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result=new JSONObject();
		JSONObject obj=new JSONObject();
		obj.put("projectId", this.getUserSummary(request).getProjectID());
		obj.put("reqId", request.getParameter("reqId"));
		// Sends reqId and the session project and writes the service result unwrapped.
		result=requirementService.queryReqBugList(obj);
		writeResponse(response, result.toString());
		return null;
	}
	//保存需求内容
	public ActionForward saveReqContent(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result=new JSONObject();
		JSONObject obj=new JSONObject();
		obj.put("projectId", this.getUserSummary(request).getProjectID());
		obj.put("reqId", request.getParameter("reqId"));
		// content is decoded and sent as text. saveWordReqContent below also wraps it as html and
		// passes the target file path.
		obj.put("content", Ixvavex.getUTFString(request.getParameter("content")));
		obj.put("reqImpact", request.getParameter("reqImpact"));
		result=requirementService.saveReqContent(obj);
		writeResponse(response, result.toString());
		return null;
	}
	public ActionForward saveWordReqContent(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		//根目录绝对路径
		String basePath = request.getSession().getServletContext().getRealPath("");
		JSONObject result=new JSONObject();
		JSONObject obj=new JSONObject();
		String projectID=this.getUserSummary(request).getProjectID()+"";
		String reqID=request
									.getParameter("reqId");
		String realPath = request.getSession().getServletContext().getRealPath("");
		// WordConverter.outputDir is a static field, so this assignment changes it for every user
		// of WordConverter in the JVM; each call here sets it to the web root.
		WordConverter.outputDir = realPath;
		
		// For projectId 7 and reqId 42 this is <webroot>/file/7/requirement/7/42.html, the same
		// file getWordReqContent later reads from disk.
		String path = realPath.concat(File.separator).concat("file").concat(File.separator)
				.concat(projectID).concat(File.separator).concat("requirement")
				.concat(File.separator).concat(projectID)
				.concat(File.separator).concat(reqID)
				.concat(".html");
		
		//前端传过来的文本没有包装<body> 标签，需要包装一下才可以转换
		String content=wrapHtml(Ixvavex.getUTFString(request
				.getParameter("content")));
		obj.put("projectId", projectID);
		obj.put("reqId", reqID);
		
		// content is the full page built by wrapHtml, not the raw editor text.
		obj.put("content", content);
		// reqImpact is passed raw; basePath and realPath hold the same web-root value.
		obj.put("reqImpact", request
				.getParameter("reqImpact"));
		obj.put("path", path);
		obj.put("basePath", basePath);
		obj.put("url", request.getScheme() + "://" + request.getServerName() + ":"
				+ request.getServerPort() + request.getContextPath() + "/");
		
		result=requirementService.saveWordReqContent(obj);
		writeResponse(response, result.toString());
		return null;
	}
	
	/**
	 * 为页面体内容包装标签
	 */
	private String wrapHtml(String body) {
		// 待查询的index
		int index = 0;
		// style代码块
		String styleHtml = null;
		// head代码块
		String headHtml = null;
		// body代码块
		String bodyHtml = null;
		// result代码块
		String result = null;
				
		
		// Opening of every page built here: a head that declares gb2312 and a Generator meta tag.
		// The head stays open until the "</head>" placed in front of the body part.
		String headStart="<head><meta http-equiv=Content-Type content=\"text/html; charset=gb2312\"><meta name=Generator content=\"Microsoft Word 11 (filtered)\">";
		
		// Only the first "<style " with a trailing space counts; a bare "<style>" without
		// attributes is not found, so such input takes the plain branch.
		index=body.indexOf("<style ");
		if(index==-1){
			//没有style标签，才有head标签
			headHtml=headStart+"<title>1</title>";
			// Plain branch: the whole input becomes the body, so "<p>x</p>" gives headStart +
			// "<title>1</title></head><body><p>x</p></body>".
			bodyHtml="</head><body>"+body+"</body>";
			result = headHtml + bodyHtml;
			return result;	
		}else {//有style大标签
			// Any text before the first "<style " is dropped here and does not reach the page.
			styleHtml=body.substring(body.indexOf("<style "));//从style标签开始截代码
			
			
			
			String pageHtml=headStart+"<title>1</title>"+styleHtml;
			
			// endIndex points just past the first "</style>", so the head keeps the whole first
			// style block and nothing after it.
			int endIndex=pageHtml.indexOf("</style>")+"</style>".length();
			headHtml=(pageHtml.substring(0, endIndex));
			
			//////body内容
			String bodyPart=pageHtml.substring(endIndex+1,pageHtml.length());//跳过</style>后的一个字符
			// Together with endIndex+1 above, four characters after "</style>" are skipped, and
			// the next line removes the last four characters. For a tail "ABCDxyzWXYZ" after the
			// style block the body becomes "xyz". A tail of fewer than four characters makes
			// substring throw StringIndexOutOfBoundsException, and one of fewer than eight cuts
			// into the inserted "</head><body>" text.
			bodyPart="</head><body>"+bodyPart.substring(3);//去除前三个字符
			
			bodyPart=bodyPart.substring(0, bodyPart.length()-4)+"</body>";//去除最后4个字符
			bodyHtml=bodyPart;
			
			result = headHtml + bodyHtml;
			return result;
		}
		
			
		
		
	}

	//返回需求内容
	public ActionForward getReqContent(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result = new JSONObject();
		// parseInt runs outside the try, so a bad reqId leaves the handler as an exception; only
		// failures of getReqContent are turned into JSON.
		Integer reqId = Integer.parseInt(request.getParameter("reqId"));
		Integer projectId = getUserSummary(request).getProjectID();
		try {
			result = requirementService.getReqContent(reqId, projectId);

		} catch (Exception e) {
			e.printStackTrace();
			// Any service failure becomes flag false with a fixed English message; the exception
			// itself only reaches the printed stack trace.
			result.put("flag", false);
			result.put("errorInfo", "File can not read!");
		}
		writeResponse(response, result.toString());
		return null;
	}
	
	public ActionForward getWordReqContent(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result = new JSONObject();
		Integer reqId = Integer.parseInt(request.getParameter("reqId"));
		String projectID=this.getUserSummary(request).getProjectID()+"";
		// Same file layout as saveWordReqContent: for projectId 7 and reqId 42 this reads
		// <webroot>/file/7/requirement/7/42.html directly from disk, without the service.
		String path = request.getSession().getServletContext().getRealPath("").concat(File.separator).concat("file").concat(File.separator)
		.concat(projectID).concat(File.separator).concat("requirement")
		.concat(File.separator).concat(projectID)
		.concat(File.separator).concat(reqId+".html");
		try{
			// A missing file gives empty content with flag true, because readFileContent returns
			// "" in that case; only read errors set flag false.
			String content=readFileContent(path);
			result.put("content", content);
			result.put("flag", true);
		} catch (Exception e) {
			e.printStackTrace();
			result.put("flag", false);
			result.put("errorInfo", "File can not read!");
		}
		writeResponse(response, result.toString());
		return null;
	}
	/**
	 * 读文件获取需求内容
	 */
	private String readFileContent(String path) throws IOException{
		String content = "";
		BufferedReader reader = null;
		File file = new File(path);
		if(!file.exists()){
			return content;
		}
		// The file is decoded as GBK, a superset of the gb2312 declared in the head that wrapHtml
		// writes.
		reader = new BufferedReader(new InputStreamReader(
				new FileInputStream(file),"gbk"));
		String tempString = null;
		String enter = System.getProperty("line.separator");
		StringBuffer sb = new StringBuffer();
		try {
			// readLine strips each line terminator and a platform separator is appended instead,
			// so files with \r\n and with \n endings both come back with line.separator between
			// lines.
			while ((tempString = reader.readLine()) != null) {
				sb.append(tempString);
				sb.append(enter);
			}
		} finally {
			reader.close();
		}
		content = sb.toString();
		// Removes the separator added after the last line, so "a\nb\n" on disk gives "a" +
		// separator + "b"; an empty file gives "" and skips this step.
		if(sb.length()>0){
			// 去掉最后追加的换行符
			content = content.substring(0, content.length()-enter.length());
		}
		return content;
	}
	
	//为需求关联版本
	public ActionForward relateReqVersion(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {


		// versionReqObj must be JSON text; the session projectId is put into it, overwriting any
		// projectId the client sent.
		JSONObject jsonObject=JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("versionReqObj")));

		jsonObject.put("projectId", this.getUserSummary(request).getProjectID());

		// The version service's result is written as is, with no returnInfo wrapper;
		// getNotRelateVersion and delVersionReq below follow the same pattern.
		writeResponse(response, versionReqService.relateVersionReq(jsonObject).toString());

		return null;
	}
	
	//查询需求未关联的版本信息
	public ActionForward getNotRelateVersion(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {


		// Takes the same reqObj input as getVersionReqByReqId but asks for the versions not yet
		// linked.
		JSONObject jsonObject=JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("reqObj")));

		jsonObject.put("projectId", this.getUserSummary(request).getProjectID());

		writeResponse(response, versionReqService.getNotRelatedVersions(jsonObject).toString());

		return null;
	}
	
	//删除版本需求关联数据
	public ActionForward delVersionReq(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {

		// Uses the versionReqObj key, as relateReqVersion does, with the session projectId put in.
		JSONObject jsonObject=JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("versionReqObj")));

		jsonObject.put("projectId", this.getUserSummary(request).getProjectID());

		writeResponse(response, versionReqService.deleteVersionReq(jsonObject).toString());

		return null;
	}
	
	//查询需求锁信息
	public ActionForward checkLock(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String lang = this.getUserSummary(request).getLang();
		JSONObject jsonObject=JSONObject.fromObject(Ixvavex
				.getUTFString(request.getParameter("reqLockObj")));
		jsonObject.put("projectId", this.getUserSummary(request)
				.getProjectID());
		jsonObject.put("userName", this.getUserSummary(request)
				.getUserName());
		// checkLock and upLock both add the session projectId, userName and moduleId 2 to the
		// client's reqLockObj, so the two calls send the same key set; the language is a separate
		// argument.
		jsonObject.put("moduleId", 2);
		writeResponse(response,
				requirementService.checkLock(jsonObject,lang).toString());

		return null;
	}
	
	//更新锁
	public ActionForward upLock(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String lang = this.getUserSummary(request).getLang();
		JSONObject jsonObject=JSONObject.fromObject(Ixvavex
				.getUTFString(request.getParameter("reqLockObj")));
		jsonObject.put("projectId", this.getUserSummary(request)
				.getProjectID());
		jsonObject.put("userName", this.getUserSummary(request)
				.getUserName());
		// Same keys as checkLock; only the service method differs.
		jsonObject.put("moduleId", 2);
		writeResponse(response, requirementService.upLock(jsonObject,lang).toString());
		return null;
	}
	
	/**
	 * Filters are stored with the session project and user id. id is passed raw, while filterName
	 * and detail are decoded.
	 */
	public ActionForward addReqFilter(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result=null;
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("projectId", this.getUserSummary(request).getProjectID());
		jsonObject.put("userId", this.getUserSummary(request).getUserID());
		jsonObject.put("id", request
				.getParameter("id"));
		jsonObject.put("filterName", Ixvavex.getUTFString(request
				.getParameter("filterName")));
		jsonObject.put("detail", Ixvavex.getUTFString(request
				.getParameter("detail")));
		result=requirementService.addReqFilter(jsonObject);
		writeResponse(response, result.toString());
		return null;
	}

	/**
	 * Deletion sends id and the session projectId; no user id is added here.
	 */
	public ActionForward deleteReqFilter(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result=null;
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("id", request
				.getParameter("id"));
		jsonObject.put("projectId", this.getUserSummary(request).getProjectID());
		result=requirementService.deleteReqFilter(jsonObject);
		writeResponse(response, result.toString());
		return null;
	}
	
	/**
	 * Lists filters for the session project and user id; no request parameter is read.
	 */
	public ActionForward loadReqFilter(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {

		JSONObject result=null;
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("projectId", this.getUserSummary(request).getProjectID());
		jsonObject.put("userId", this.getUserSummary(request).getUserID());
		result=requirementService.loadReqFilter(jsonObject);
		writeResponse(response, result.toString());
		return null;
	}
	
	//查询需求筛选条件
	public ActionForward loadReqFilterCondtion(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject result=null;
		JSONObject jsonObject=new JSONObject();
		// filterId is passed raw, together with the session project.
		jsonObject.put("filterId", request.getParameter("filterId"));
		jsonObject.put("projectId", this.getUserSummary(request).getProjectID());
		result=requirementService.loadReqFilterCondition(jsonObject);
		writeResponse(response, result.toString());
		return null;
	}
	
	//通过过滤方案id查询符合条件的需求
	public ActionForward queryReqByFilterId(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		JSONObject result=null;
		JSONObject jsonObject=new JSONObject();
		jsonObject.put("projectId", this.getUserSummary(request).getProjectID());
		// Sends the same filterId and projectId keys as loadReqFilterCondtion, but to
		// queryReqByFilterId.
		jsonObject.put("filterId", request.getParameter("filterId"));
		result=requirementService.queryReqByFilterId(jsonObject);
		writeResponse(response, result.toString());
		return null;
	}
	
	
	/**
	 * The service receives <webroot>/file/tmpFile as path together with tier, projectId and
	 * decoded detail, and returns flag, timeFolder and fileName. The file is read from
	 * <path>/<timeFolder>/<fileName>, sent as a download and then deleted.
	 */
	public ActionForward outReq(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws Exception {
		String lang=this.getUserSummary(request).getLang();
		JSONObject parmJson=new JSONObject();
		JSONObject retJson=new JSONObject();
		parmJson.put("tier", request.getParameter("tier"));
		parmJson.put("projectId", this.getUserSummary(request).getProjectID());
		parmJson.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
		
		//根目录绝对路径
		String basePath = request.getSession().getServletContext().getRealPath("");
		InputStream in=null;
		ServletOutputStream out=null;
		String fileName2=null;
		String readtime=null;
		try {		
			
			
			// Both folders are ensured before the path goes to the service; basePath then points
			// at file/tmpFile.
			com.ixvavex.testcenter.util.FileUtils.createDirectory(basePath, "file");
			com.ixvavex.testcenter.util.FileUtils.createDirectory(basePath, "file/tmpFile");
			basePath = basePath.concat("/").concat("file/tmpFile");
			parmJson.put("path", basePath);
			
			retJson=reqFileService.exportRequirements(parmJson, lang);
			// When flag is false nothing is written, so the client gets an empty response, and
			// fileName2 stays null so the cleanup below deletes nothing.
			if(retJson.getBoolean("flag")){
				
				readtime=retJson.getString("timeFolder");
				fileName2=retJson.getString("fileName");
				File file = new File(basePath.concat("/").concat(readtime).concat("/")
				.concat(fileName2));
				System.out.println("文件路径"+fileName2);
				// If the file is missing, no headers or bytes are sent, but the cleanup still runs
				// because fileName2 is already set.
				if(file.exists()){
					setDownloadHeaders(response,fileName2);
					byte[] data= null;
					in=new FileInputStream(file);
					data= new byte[in.available()];
					in.read(data);
					out=response .getOutputStream();
					out.write(data);
					out.flush();
				}
			}
			
		}catch (Exception e) {
			e.printStackTrace();

			// After a failure the method returns null, and the finally block below still runs
			// first.
			return null;
		}finally{
			log.debug("..............filedelte");
			// The finally block runs after a normal end and after the catch's return alike: it
			// closes the streams and removes the export.
			if(in!=null){
				in.close();
			}
			if(out!=null){
				out.close();
			}
			//删除临时导出文件
			if(fileName2!=null){
			// The file is deleted before its timeFolder directory because File.delete removes a
			// directory only when it is empty.
			File file11=new File(basePath.concat("/").concat(readtime).concat("/")
			.concat(fileName2));
			if(file11.exists()){
				file11.delete();
			}
			File file12=new File(basePath.concat("/").concat(readtime));
			if(file12.exists()){
				file12.delete();
			}
			}
		}
		return null;
	}
	
	/**
	 * 导出Word类型需求
	 */
	public ActionForward outWordReq(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
			
			String lang=this.getUserSummary(request).getLang();
			JSONObject parmJson=new JSONObject();
			JSONObject retJson=new JSONObject();
			parmJson.put("tier", request.getParameter("tier"));
			parmJson.put("projectId", this.getUserSummary(request).getProjectID());
			parmJson.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
			
			//根目录绝对路径
			String basePath = request.getSession().getServletContext().getRealPath("");
			InputStream in=null;
			ServletOutputStream out=null;
			FileInputStream downloadFile=null;
			String fileName2=null;
		
			
			try {		
				
				
				com.ixvavex.testcenter.util.FileUtils.createDirectory(basePath, "file");
				com.ixvavex.testcenter.util.FileUtils.createDirectory(basePath, "file/tmpFile");
				basePath = basePath.concat("/").concat("file/tmpFile");
				parmJson.put("path", basePath);
				
				// Here fileName is a full path from the service, not a name under a timeFolder as
				// in outReq; no language is passed.
				retJson=reqFileService.exportWordRequirements(parmJson);
				if(retJson.getBoolean("flag")){
					fileName2=retJson.getString("fileName");
					File file = new File(fileName2);
					System.out.println("文件路径"+fileName2);
					if(file.exists()){
						setDownloadHeaders(response,fileName2);
						byte[] data= null;
						in=new FileInputStream(file);
						data= new byte[in.available()];
						in.read(data);
						out=response .getOutputStream();
						out.write(data);
						out.flush();
						// The streams are closed inside the try, not in finally, so an exception
						// after opening leaves them to the catch, which only prints.
						out.close();
						in.close();
					}
					// Deletion happens inside the try after streaming: first the file, then its
					// parent folder, which File.delete removes only when empty. An exception
					// before this point skips it, and the finally block only logs.
					System.gc();
					file.delete();
					File file2=file.getParentFile();
					file2.delete();
				}
				
			}catch (Exception e) {
				e.printStackTrace();
	
				return null;
			}finally{
				log.debug("..............filedelte");
			}
			return null;
	}
	
	/**
	 * 导出当前Word类型需求
	 */
	public ActionForward outCurrentWordReq(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
			
			JSONObject parmJson=new JSONObject();
			JSONObject retJson=new JSONObject();
			parmJson.put("tier", request.getParameter("tier"));
			parmJson.put("projectId", this.getUserSummary(request).getProjectID());
			parmJson.put("detail", Ixvavex.getUTFString(request.getParameter("detail")));
			
			//根目录绝对路径
			String basePath = request.getSession().getServletContext().getRealPath("");
			InputStream in=null;
			ServletOutputStream out=null;
			FileInputStream downloadFile=null;
			String fileName2=null;
		
			
			try {		
				
				com.ixvavex.testcenter.util.FileUtils.createDirectory(basePath, "file");
				com.ixvavex.testcenter.util.FileUtils.createDirectory(basePath, "file/tmpFile");
				basePath = basePath.concat("/").concat("file/tmpFile");
				parmJson.put("path", basePath);
				
				// Same flow as outWordReq, with the file from exportCurrentWordRequirements built
				// from the same tier, projectId, detail and path keys.
				retJson=reqFileService.exportCurrentWordRequirements(parmJson);
				if(retJson.getBoolean("flag")){
					fileName2=retJson.getString("fileName");
					File file = new File(fileName2);
					System.out.println("文件路径"+fileName2);
					if(file.exists()){
						setDownloadHeaders(response,fileName2);
						byte[] data= null;
						in=new FileInputStream(file);
						data= new byte[in.available()];
						in.read(data);
						out=response .getOutputStream();
						out.write(data);
						out.flush();
						out.close();
						in.close();
					}
					System.gc();
					file.delete();
					File file2=file.getParentFile();
					file2.delete();
				}
				
			}catch (Exception e) {
				e.printStackTrace();
	
				return null;
			}finally{
				log.debug("..............filedelte");
			}
			return null;
	}
	
	/**
	 * 导入需求
	 */
	public ActionForward importReq(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws Exception {	
		
		UserSummary user=this.getUserSummary(request);
		//国际化
		String  lang = this.getUserSummary(request).getLang();
		JSONObject result=new JSONObject();
		JSONObject parmJson=new JSONObject();
		//根目录绝对路径
		String basePath = request.getSession().getServletContext().getRealPath("");		
		
		// file and file/tmpFile are ensured, then a subfolder named by
		// CommonUtils.nextUniqueMillis() is made, so uploads of this call go to
		// <webroot>/file/tmpFile/<n>.
		com.ixvavex.testcenter.util.FileUtils.createDirectory(basePath, "file");
		com.ixvavex.testcenter.util.FileUtils.createDirectory(basePath, "file/tmpFile");
		String fileDir = com.ixvavex.testcenter.util.CommonUtils.nextUniqueMillis().toString();
		basePath = basePath.concat("/").concat("file/tmpFile");
		com.ixvavex.testcenter.util.FileUtils.createDirectory(basePath, fileDir);
		basePath = basePath.concat("/").concat(fileDir);
		log.debug("....filePath:" + basePath);		
		
		boolean flag = true;
		String error = "";
		
		
		try{
			parmJson.put("path", basePath);
			parmJson.put("projectId", user.getProjectID());
			parmJson.put("userName", user.getUserName());
			
			
			DiskFileItemFactory dff=new DiskFileItemFactory();
			// Parts larger than 4096 bytes are buffered on disk by DiskFileItemFactory instead of
			// in memory.
			dff.setSizeThreshold(4096);
			ServletFileUpload sfu = new ServletFileUpload(dff);
			sfu.setSizeMax(maxUploadSize);
			List<FileItem> list = sfu.parseRequest(request);
			String extName = "";
			for(FileItem item:list){
				// Only file parts are handled and plain form fields are skipped. Each file is
				// written under its stripped name, imported, then deleted, so result ends up
				// holding the last file's response.
				if(!item.isFormField()){

					String uploadName = getUploadFileName(item);
					String exportFilePath=basePath.concat("/").concat(uploadName);
					log.debug("exportFilePath:" + exportFilePath);
					item.write(new File(exportFilePath));				
					parmJson.put("fileName",uploadName);
					// fileName is the bare name; the service gets the folder through path.
					result=reqFileService.importRequirements(parmJson, lang);
					// JSONObject.getString throws JSONException when errorInfo is absent, which
					// lands in the catch below and sets flag false; importModuleReq uses optString
					// instead.
					String errorInfo = result.getString("errorInfo");
					if(errorInfo!=null && !errorInfo.equals("")){
						// Messages are joined with no separator: failures E1 for a.xls and E2 for
						// b.xls give "a.xls : E1b.xls : E2". item.getName() is the name as the
						// client sent it, which may still hold a directory part.
						error = error + item.getName() + " : " + errorInfo;
						if(flag){
							flag = false;
						}
					}
					File tempFile = new File(exportFilePath);
					tempFile.delete();	
				}
			}
			
		
		}catch(Exception e){
			flag = false;
			e.printStackTrace();
		}
		// With no file part in the request, result is still the empty object created above, so
		// only flag and errorInfo are sent.
		result.put("flag", flag);
		// errorInfo always begins with the translated requirementAction.reqNameTooLong text and
		// then the gathered per-file messages, even when no file failed.
		String conditionError=LanguageBundle.translate("requirementAction.reqNameTooLong", lang);
		result.put("errorInfo", conditionError+error);
		writeResponse(response, result.toString());
		return null;
		
	}
	
	
	/**
	 * 按模板导入需求
	 */
	public ActionForward importModuleReq(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws Exception {	
		
		UserSummary user=this.getUserSummary(request);
		//国际化
		String  lang = this.getUserSummary(request).getLang();
		JSONObject result=new JSONObject();
		JSONObject parmJson=new JSONObject();
		//根目录绝对路径
		String basePath = this.getRealPath(request, "");		
		
		com.ixvavex.testcenter.util.FileUtils.createDirectory(basePath, "file");
		com.ixvavex.testcenter.util.FileUtils.createDirectory(basePath, "file/tmpFile");
		String fileDir = com.ixvavex.testcenter.util.CommonUtils.nextUniqueMillis().toString();
		basePath = basePath.concat("/").concat("file/tmpFile");
		com.ixvavex.testcenter.util.FileUtils.createDirectory(basePath, fileDir);
		basePath = basePath.concat("/").concat(fileDir);
		
		//需求模板旧xml文件路径，会进行表头匹配
		String modulePath = this.getRealPath(request, "/file/reqUploadConfig");
		
		boolean flag = true;
		String error = "";
		
		
		try{
			parmJson.put("path", basePath);
			parmJson.put("projectId", user.getProjectID());
			parmJson.put("userName", user.getUserName());
			// modulePath is <webroot>/file/reqUploadConfig with no project id, while
			// saveCaseImportConfig writes its configuration under
			// file/<projectId>/reqUploadConfig. The language travels inside parmJson here instead
			// of as an argument.
			parmJson.put("modulePath", modulePath);
			parmJson.put("lang", user.getLang());
			
			DiskFileItemFactory dff=new DiskFileItemFactory();
			dff.setSizeThreshold(4096);
			ServletFileUpload sfu = new ServletFileUpload(dff);
			sfu.setSizeMax(maxUploadSize);
			List<FileItem> list = sfu.parseRequest(request);
			
			for(FileItem item:list){
				if(!item.isFormField()){

					String uploadName = getUploadFileName(item);
					String exportFilePath=basePath.concat("/").concat(uploadName);
					log.debug("exportFilePath:" + exportFilePath);
					item.write(new File(exportFilePath));				
					parmJson.put("fileName",uploadName);
					
					result=reqFileService.importModuleRequirements(parmJson);
					// optString gives "" when errorInfo is absent, so a result without that key
					// counts as success here.
					String errorInfo = result.optString("errorInfo");
					if(errorInfo!=null && !errorInfo.equals("")){
						error = error + item.getName() + " : " + errorInfo;
						// Any failing file sets flag false, and the loop still goes on with the
						// remaining files.
						flag = false;
					}

					File tempFile = new File(exportFilePath);
					tempFile.delete();	
				}
			}
			
		
		}catch(Exception e){
			flag = false;
			e.printStackTrace();
		}
		result.put("flag", flag);
		String conditionError=LanguageBundle.translate("requirementAction.reqNameTooLong", lang);
		result.put("errorInfo", conditionError+error);
		writeResponse(response, result.toString());
		return null;
		
	}
	
	
	/**
	 * 获取需求属性名称
	 */
	public ActionForward getProperty(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		UserSummary user=this.getUserSummary(request);
		JSONObject result=new JSONObject();
		JSONObject parmJson;
		
		try{
			parmJson=new JSONObject();
			parmJson.put("projectId", user.getProjectID());
			// flag true is added to whatever the service returned; on an exception result keeps
			// the keys already present and flag becomes false.
			result=requirementService.getProperty(parmJson);
			result.put("flag", true);
		}catch(Exception e){
			result.put("flag", false);
			e.printStackTrace();
		}
		writeResponse(response, result.toString());
		return null;
	}

	/**
	 * 导入Word格式文件
	 */
	public ActionForward importWordReq(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws Exception {	
		
		UserSummary user=this.getUserSummary(request);
		AttachmentContext attach = new AttachmentContext();
		JSONObject result=new JSONObject();
		JSONObject parmJson=new JSONObject();
		parmJson = null;
		//国际化
		String  lang = this.getUserSummary(request).getLang();
		//根目录绝对路径
		String basePath = request.getSession().getServletContext().getRealPath("");
		// realPath is <webroot>/file/<projectId>/requirement/ from getRequirementDirPath and is
		// handed to the service with each file.
		String realPath = this.getRequirementDirPath(basePath, user.getProjectID());
		
		com.ixvavex.testcenter.util.FileUtils.createDirectory(basePath, "file");
		com.ixvavex.testcenter.util.FileUtils.createDirectory(basePath, "file/tmpFile");
		String fileDir = com.ixvavex.testcenter.util.CommonUtils.nextUniqueMillis().toString();
		basePath = basePath.concat(File.separator).concat("file/tmpFile");
		com.ixvavex.testcenter.util.FileUtils.createDirectory(basePath, fileDir);
		basePath = basePath.concat(File.separator).concat(fileDir);
		log.debug("....filePath:" + basePath);		
		
		boolean flag=true;
		String error = "";
		// The AttachmentContext is stored before the upload is parsed, so importWordReqProgress
		// can read the same object while this request runs; importWordRequirements gets this
		// instance to update.
		request.getSession().setAttribute("progress", attach);
		try{
			parmJson = new JSONObject();
			parmJson.put("path", basePath);
			parmJson.put("projectId", user.getProjectID());
			parmJson.put("userName", user.getUserName());
			
			
			DiskFileItemFactory dff=new DiskFileItemFactory();
			dff.setSizeThreshold(4096);
			ServletFileUpload sfu = new ServletFileUpload(dff);
			sfu.setSizeMax(maxUploadSize);
			List<FileItem> list = sfu.parseRequest(request);
			String extName = "";
			for(FileItem item:list){
				if(!item.isFormField()){
					String uploadName = getUploadFileName(item);
					String exportFilePath=basePath.concat("/").concat(uploadName);
					log.debug("exportFilePath:" + exportFilePath);
					item.write(new File(exportFilePath));		
					
					parmJson.put("fileName",uploadName);
					parmJson.put("realPath", realPath);
					result=reqFileService.importWordRequirements(parmJson, lang, attach);
					
					// The uploaded file and its per-call folder are removed right after the
					// service call, before errorInfo is checked; the folder goes only if it is
					// empty.
					File tempFile = new File(exportFilePath);
					tempFile.delete();
					File tmpDir = tempFile.getParentFile();
					tmpDir.delete();
					// getString throws when errorInfo is absent, which ends the loop through the
					// catch with flag false.
					String errorInfo = result.getString("errorInfo");
					if(errorInfo!=null && !errorInfo.equals("")){
						error = error + item.getName() + " : " + errorInfo;
						if(flag){
							flag = false;
						}
					}
				}
			}
			// The progress attribute is removed on both the normal and the failing path, so later
			// polls no longer see this import.
			request.getSession().removeAttribute("progress");
		}catch(Exception e){
			request.getSession().removeAttribute("progress");
			flag = false;
			e.printStackTrace();
		}
		result.put("flag", flag);
		// Unlike the other imports, errorInfo holds only the per-file messages, with no translated
		// prefix.
		result.put("errorInfo", error);
		writeResponse(response, result.toString());
		return null;
		
	}
	/**
	 * 导入Word格式文件刷新进度
	 */
	public ActionForward  importWordReqProgress(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result=new JSONObject();
		// Polling counterpart of importWordReq: reads the AttachmentContext kept in the session
		// under "progress" and serializes it with net.sf.json.
		result.put("progress", request.getSession().getAttribute("progress"));
		writeResponse(response, result.toString());
		return null;
	}
	
	/**
	 * For base /srv/app and projectID 7 this returns /srv/app/file/7/requirement/ on a Unix file
	 * system, with a trailing separator; it is the parent of the per-project folder used by
	 * deleteReq. projectID must not be null, since toString is called on it.
	 */
	private String getRequirementDirPath(String basePath, Integer projectID){
		StringBuilder realPath = new StringBuilder(basePath);
		realPath.append(File.separator).append("file");
		realPath.append(File.separator).append(projectID.toString());
		realPath.append(File.separator).append("requirement");
		realPath.append(File.separator);
		return realPath.toString();
	}
	
	/**
	 * 取上传文件名（去掉客户端目录部分）
	 */
	private String getUploadFileName(FileItem item) {
		String name = item.getName();
		// A part without a file name yields null.
		if (name == null) {
			return null;
		}
		// Cuts after the later of the last '/' and the last '\\', so both path styles work:
		// "C:\\docs\\a.doc" gives "a.doc", "x/b.xls" gives "b.xls", and a name with no separator
		// is kept whole, since max(-1, -1) + 1 is 0.
		name = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
		// "." and ".." become "", so a joined path ends in the upload folder followed by a slash.
		if (".".equals(name) || "..".equals(name)) {
			return "";
		}
		return name;
	}
	/**
	 * 修改统一筛选需求到一个word
	 */
	public ActionForward modifyCurrentWord(ActionMapping mapping, ActionForm form, 
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		
		UserSummary user=this.getUserSummary(request);
		String iter = request.getParameter("iter");
		JSONObject result=new JSONObject();
		JSONObject parmJson=new JSONObject();
		//国际化
		String  lang = this.getUserSummary(request).getLang();
		//根目录绝对路径
		String basePath = request.getSession().getServletContext().getRealPath("");
		// path here is <webroot>/file/requirement/ with no project id, set before basePath is
		// moved to the temp folder below.
		parmJson.put("path", basePath.concat(File.separator).concat("file").concat(File.separator).concat("requirement").concat(File.separator));
		
		com.ixvavex.testcenter.util.FileUtils.createDirectory(basePath, "file");
		com.ixvavex.testcenter.util.FileUtils.createDirectory(basePath, "file/tmpFile");
		String fileDir = com.ixvavex.testcenter.util.CommonUtils.nextUniqueMillis().toString();
		basePath = basePath.concat(File.separator).concat("file/tmpFile");
		com.ixvavex.testcenter.util.FileUtils.createDirectory(basePath, fileDir);
		basePath = basePath.concat(File.separator).concat(fileDir);
		log.debug("....filePath:" + basePath);		
		
		boolean flag = true;
		String error = "";
		try{

			parmJson.put("projectId", user.getProjectID());
			parmJson.put("userName", user.getUserName());
			
			DiskFileItemFactory dff=new DiskFileItemFactory();
			dff.setSizeThreshold(4096);
			ServletFileUpload sfu = new ServletFileUpload(dff);
			sfu.setSizeMax(maxUploadSize);
			List<FileItem> list = sfu.parseRequest(request);
			String extName = "";
			for(FileItem item:list){
				if(!item.isFormField()){
					String exportFilePath=basePath.concat("/").concat(getUploadFileName(item));
					log.debug("exportFilePath:" + exportFilePath);
					item.write(new File(exportFilePath));		
					
					// fileName is the full temp path here, while importReq and importWordReq pass
					// only the bare name; iter comes from the request parameter read above.
					parmJson.put("fileName",exportFilePath);
					parmJson.put("iter",iter);
					
					result=reqFileService.updateWordRequirement(parmJson,lang);
					
					String errorInfo = result.getString("errorInfo");
					if(errorInfo!=null && !errorInfo.equals("")){
						error = error + item.getName() + " : " + errorInfo;
						if(flag){
							flag = false;
						}
					}
					
					// The temp file and then its per-call folder are removed after the service
					// call; File.delete removes the folder only when it is empty.
					File tempFile = new File(exportFilePath);
					tempFile.delete();
					File tmpDir = tempFile.getParentFile();
					tmpDir.delete();
				}
			}
			
		
		}catch(Exception e){
			flag = false;
			e.printStackTrace();
		}
		result.put("flag", flag);
		// As in importReq, errorInfo always starts with the translated
		// requirementAction.reqNameTooLong text.
		String conditionError=LanguageBundle.translate("requirementAction.reqNameTooLong", lang);
		result.put("errorInfo", conditionError+error);
		writeResponse(response, result.toString());
		
		return null;
		
	}
	
	/**
	 * 
	 * 需求模板导出
	 */
	public ActionForward outReqModel(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		Integer projectID = this.getUserSummary(request).getProjectID();
		
		// The real path comes from the context of the Struts servlet that owns this action, not
		// from the request session.
		String realPath = servlet.getServletContext().getRealPath("/");
		String filePath = null;
		try {
			// RequirementFileHandler writes the template straight into the response for the
			// session project; a failure is only printed, and this method sends nothing else.
			RequirementFileHandler.writeSampleTemplate(realPath, response, projectID);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * 检查需求组名称是否存在
	 */
	public ActionForward checkSetNameIsExist(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
			
			JSONObject result=new JSONObject();
			JSONObject obj=new JSONObject();
			// groupName and setName are both decoded and sent with the session project; the
			// service's answer is written unchanged.
			obj.put("groupName", Ixvavex.getUTFString(request.getParameter("groupName")));
			obj.put("setName", Ixvavex.getUTFString(request.getParameter("setName")));
			obj.put("projectId", this.getUserSummary(request).getProjectID());
			
			result=requirementService.checkSetNameIsExist(obj);
			writeResponse(response, result.toString());
			return null;
	}
	
	/**
	 * 模糊查询所有需求名称
	 */
	public ActionForward getRequirementById(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// value is decoded and sent with the session project; the result is written unwrapped.
		String value = Ixvavex.getUTFString(request.getParameter("value"));		
		JSONObject result=new JSONObject();
		JSONObject obj=new JSONObject();
		obj.put("value", value);
		obj.put("projectId", this.getUserSummary(request).getProjectID());
		result=requirementService.getRequirementById(obj);
		writeResponse(response, result.toString());
		return null;
	}
	
	/**
	 * 导入树需求文档
	 */
	public ActionForward addFileReq(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		UserSummary user=this.getUserSummary(request);
		String  lang = this.getUserSummary(request).getLang();
		JSONObject result=new JSONObject();
		JSONObject obj;
		try{
			// propertyArr must be JSON array text; a parse failure is caught below and answered
			// with flag false.
			JSONArray propertyArr=JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("propertyArr")));
			obj=new JSONObject();
			// Column indexes and the page and row settings are passed raw, and the service reads
			// them.
			obj.put("reqnameIndex", request.getParameter("reqnameIndex"));
			obj.put("reqdirIndex", request.getParameter("reqdirIndex"));
			obj.put("reqpriorityIndex", request.getParameter("reqpriorityIndex"));
			obj.put("reqstatusIndex", request.getParameter("reqstatusIndex"));
			obj.put("reqremarksIndex", request.getParameter("reqremarksIndex"));
			obj.put("reqPropertyArr", propertyArr);
			
			obj.put("projectId", user.getProjectID());
			obj.put("userName", user.getUserName());
			obj.put("startPageNum", request.getParameter("startPageNum"));
			obj.put("readPageNum", request.getParameter("readPageNum"));
			obj.put("startRowNum", request.getParameter("startRowNum"));
			
			// 获得文件
			
			String basePath = this.getRealPath(request, "");
			com.ixvavex.testcenter.util.FileUtils.createDirectory(basePath, "file");
			com.ixvavex.testcenter.util.FileUtils.createDirectory(basePath, "file/tmpFile");
			String fileDir = com.ixvavex.testcenter.util.CommonUtils.nextUniqueMillis().toString();
			basePath = basePath.concat("/").concat("file/tmpFile");
			com.ixvavex.testcenter.util.FileUtils.createDirectory(basePath, fileDir);
			basePath = basePath.concat("/").concat(fileDir);
			log.debug("....filePath:" + basePath);
			
	        DiskFileItemFactory dff=new DiskFileItemFactory();
			dff.setSizeThreshold(4096);
			ServletFileUpload sfu = new ServletFileUpload(dff);
			// -1 turns off ServletFileUpload's total size check, so the 15 MB maxUploadSize of the
			// other upload handlers does not apply to this request.
			sfu.setSizeMax(-1);
			List<FileItem> list = sfu.parseRequest(request);
			Iterator iter = list.iterator();
			String fileName = null;
			while(iter.hasNext()){
				FileItem item = (FileItem)iter.next();
				if(!item.isFormField()){
					// Every file part is written into the per-call temp folder under its stripped
					// name.
					item.write(new File(basePath + "/"+getUploadFileName(item)));
				}				
				// The check runs for every part, form fields included, so fileName is the first
				// non-null name met, and a later file does not replace it.
				if(fileName==null){
					fileName = getUploadFileName(item);
				}
				
			}		
			obj.put("projectId",user.getProjectID());
			obj.put("fileName", fileName);
			obj.put("filePath",  basePath + "/" + fileName);
			// The temp file path is returned to the client, and only flag is copied from the
			// service result; a missing flag key throws and ends in flag false.
			result.put("filePath", obj.getString("filePath"));
			obj.put("lang", lang);
			JSONObject added = reqFileService.addFileRequirements(obj);
			 
			result.put("flag", added.getBoolean("flag"));
		}catch(Exception ex){
			result.put("flag", false);
			ex.printStackTrace();
		}
		
		writeResponse(response, result.toString());
		return null;
	}
	
	
	/**
	 * Builds the file name from the path parameter, a separator and Results.xml, appends it to the
	 * real path of autoRunResult, and returns ReportParser's result for that file under result.
	 */
	public ActionForward testReport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result=new JSONObject();
			
		com.ixvavex.report.xml.ReportParser rp = new com.ixvavex.report.xml.ReportParser();
		//xml路径
		String resourPath = request.getParameter("path");
		resourPath = resourPath + File.separator +"Results.xml";
		String filePath=request.getSession().getServletContext().getRealPath("autoRunResult");
		filePath = filePath + resourPath;
		System.out.println(filePath);
		// 解析xml文件并输出
		result.put("result", rp.parseFile(filePath));
		// Every < and > is removed from the whole serialized JSON, including inside the parsed
		// report values.
		writeResponse(response, result.toString().replaceAll("<","").replaceAll(">", ""));
		return null;
	}
	
	/**
	 * 查询当前需求所配置的导入条件
	 */
	public ActionForward getReqImportConfig(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject result=new JSONObject();
		JSONObject parmJson = new JSONObject();
		parmJson.put("projectId", this.getUserSummary(request).getProjectID());
		
		//根目录绝对路径
		String basePath = this.getRealPath(request, "/");
		
		// The configuration folder is <webroot>/file/<projectId>/reqUploadConfig. This read does
		// not create it, while saveCaseImportConfig creates it with mkdirs before saving.
		parmJson.put("path", basePath + "/file/" + this.getUserSummary(request).getProjectID() + "/reqUploadConfig");
		
		result = reqImportConfigService.getImportConfig(parmJson);
		writeResponse(response, result.toString());

		return null;
	}
	
	/**
	 * 保存导入测试用例配置
	 */
	public ActionForward saveCaseImportConfig(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject result=new JSONObject();
		JSONObject parmJson = new JSONObject();
		parmJson.put("projectId", this.getUserSummary(request).getProjectID());
		
		//根目录绝对路径
		String basePath = this.getRealPath(request, "/");
		String keyPath = basePath + "/file/" + this.getUserSummary(request).getProjectID() + "/reqUploadConfig";
		File dir = new File(keyPath);
		// mkdirs also creates any missing parent folders, so the first save for a project works
		// even when file/<projectId> does not yet exist.
		if(!dir.exists()){
			dir.mkdirs();
		}
		parmJson.put("path", keyPath);
		// columnArrtribute is decoded, while the sheet range, start row and splitFlag are passed
		// raw.
		parmJson.put("columnArrtribute", Ixvavex.getUTFString(request.getParameter("columnArrtribute")));
		parmJson.put("startSheet", request.getParameter("startSheet"));
		parmJson.put("endSheet", request.getParameter("endSheet"));
		parmJson.put("startRow", request.getParameter("startRow"));
		parmJson.put("splitFlag", request.getParameter("splitFlag"));
		
		result = reqImportConfigService.saveImportConfig(parmJson);
		writeResponse(response, result.toString());

		return null;
	}

	/**
	 * 根据条件查询要导入的文件
	 */
	public ActionForward toFindReqWord(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject result=new JSONObject();
		
		String id=null;
		String path=null;
		id=request.getParameter("id");
		String tier=request.getParameter("tier");
		Integer projectId=this.getUserSummary(request).getProjectID();
		
		// result is used only as the query for findReqWord, carrying id, tier and the session
		// projectId; the service's own return value is what gets written.
		result.put("id",id);
		result.put("tier",tier);
		result.put("projectId",projectId);
		
		
		writeResponse(response,reqFileService.findReqWord(result).toString());
		return null;
	}

	
	private void replaceHtmlTitle(File file, String title) throws IOException {
		
        StringBuffer content = new StringBuffer();
        String newLine = System.getProperty("line.separator");
        BufferedReader reader = new BufferedReader(new InputStreamReader(
		new FileInputStream(file),"gbk"));
        int count=0;
        String titleReg = "[<]title[>].*[</]title[>]";
        String tempString = null;

        while ((tempString = reader.readLine()) != null) {
            boolean match = false;
            if (count==0){
                match=tempString.trim().matches(titleReg);
            }

            if (match) {
                tempString = "<title>"+title+"</title>";
            }

            content.append(tempString);
            content.append(newLine);
        }
        reader.close();
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(file),"gbk"));
        writer.write(content.toString());
        writer.flush();
        writer.close();
    }

	/**
	 * The four move handlers send only id and the session projectId; the direction depends on
	 * which service method is called, and its result is written unchanged.
	 */
	public ActionForward reqMoveUp(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject result=new JSONObject();
		JSONObject obj = new JSONObject();
		obj.put("id", request.getParameter("id"));
		obj.put("projectId", this.getUserSummary(request).getProjectID());
		result=requirementService.reqMoveUp(obj);
		
		writeResponse(response, result.toString());
		return null;
	}
	public ActionForward reqMoveDown(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject result=new JSONObject();
		JSONObject obj = new JSONObject();
		obj.put("id", request.getParameter("id"));
		obj.put("projectId", this.getUserSummary(request).getProjectID());
		result=requirementService.reqMoveDown(obj);
		
		writeResponse(response, result.toString());
		return null;
	}
	public ActionForward reqMoveLeft(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Here one variable serves first as the query and then as the service result.
		JSONObject json = new JSONObject();
		json.put("id", request.getParameter("id"));
		json.put("projectId", this.getUserSummary(request).getProjectID());
		json = requirementService.reqMoveLeft(json);
		writeResponse(response, json.toString());
		return null;
	}
	public ActionForward reqMoveRight(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject json = new JSONObject();
		json.put("id", request.getParameter("id"));
		json.put("projectId", this.getUserSummary(request).getProjectID());
		json = requirementService.reqMoveRight(json);
		writeResponse(response, json.toString());
		return null;
	}

	
	
}
