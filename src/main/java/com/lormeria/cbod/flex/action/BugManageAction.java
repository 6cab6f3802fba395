/*
 * Struts dispatch actions for bug tracking. Most public methods follow one pattern. They read
 * request parameters plus the current user's project, user, workflow, access level and language
 * from getUserSummary. They pack these into a JSONObject, call one method on the shared bugService
 * and hand the returned JSON text to writeResponse. The two service fields are fetched from the
 * ClientServices singleton when the action instance is built and are then shared by every request
 * it handles. A few methods depart from the pattern: outBugExcel, importBugReportExcel,
 * createBugReportPDF and doDwonInterceptScreenPlugin stream raw bytes to the response, importBug
 * parses a multipart upload into a per-request temporary folder, and bugReport prepares the
 * project's bug file directory first. Every public method returns null, so Struts performs no
 * forward after the response has been written.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.FileUtils;
import com.lormeria.cbod.flex.factory.ClientServices;
import com.lormeria.cbod.flex.service.ImportService;
import com.lormeria.cbod.flex.service.KeyLookupService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletInputStream;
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

public class BugManageAction extends BaseAction {
	
	/**
	 * Upper bound for a whole multipart request in importBug: 15 * 1024 * 1024 = 15,728,640 bytes.
	 */
	private int maxUploadSize = 15*1024*1024;
	/**
	 * Holds the ImportService returned by getService(). It backs every service call in this class
	 * except the one made by importBug.
	 */
	ImportService bugService = ClientServices.getInstance().getService();
	/**
	 * Holds the KeyLookupService returned by getProcessor(). It is used only by importBug to
	 * process each uploaded file.
	 */
	KeyLookupService importService = ClientServices.getInstance().getProcessor();
	
	//获取功能项信息  
	public ActionForward queryBugBaseInfo(
            ActionMapping mapping,
            ActionForm form,
            HttpServletRequest request,
            HttpServletResponse response) throws Exception {
		// This empty object is only a placeholder. It is replaced by the service result before
		// being written.
		JSONObject temp = new JSONObject();
		JSONObject params = new JSONObject();
		// The table names and cycleId are forwarded as raw strings. Only caseId is passed through
		// Ixvavex.getUTFString.
		params.put("setTableName",request.getParameter("setTableName"));
		params.put("caseTableName", request.getParameter("caseTableName"));
		params.put("cycleId", request.getParameter("cycleId"));
		// The project and workflow come from the session's user summary, not from request
		// parameters, so every lookup is scoped to the caller's current project.
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("caseId",Ixvavex.getUTFString(request.getParameter("caseId")));
		params.put("workFlowId", getUserSummary(request).getWorkflowId());

		temp = bugService.queryBugBaseInfo(params);
		
		writeResponse(response, temp.toString());
		return null;
	}
	
	public ActionForward queryBugDetailBaseInfo(
			ActionMapping mapping,
			ActionForm form,
			HttpServletRequest request,
			HttpServletResponse response) throws Exception {
				
		JSONObject temp = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		// bugId is forwarded unparsed. Interpreting it, and handling a missing value, is left to
		// queryBugDetailBaseInfo.
		params.put("bugId", request.getParameter("bugId"));
		temp = bugService.queryBugDetailBaseInfo(params);
		
		writeResponse(response, temp.toString());
		return null;
	}

	public ActionForward bugReport(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The language is read once here and passed as the second argument to reportBug.
		String lang = getUserSummary(request).getLang();
		JSONObject temp = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("userId", getUserSummary(request).getUserID());
		params.put("userName", getUserSummary(request).getUserName());
		params.put("workflow", getUserSummary(request).getWorkflowId());
		params.put("accessLevel", getUserSummary(request).getAccessLevel());
		// Free-text fields (alias, additional information, category, description, summary, custom
		// field) go through Ixvavex.getUTFString. Ids, codes and dates are forwarded raw.
		params.put("bug_table_alias",Ixvavex.getUTFString(request.getParameter("bug_table_alias")));
		params.put("bug_text_table_additional_information",Ixvavex.getUTFString(request.getParameter("bug_text_table_additional_information")));
		params.put("bug_table_category", request.getParameter("bug_table_category"));
		params.put("category",Ixvavex.getUTFString(request.getParameter("category")));
		params.put("fk_case_id", request.getParameter("fk_case_id"));
		params.put("bug_table_reproducibility", request.getParameter("bug_table_reproducibility"));
		params.put("bug_table_severity", request.getParameter("bug_table_severity"));
		params.put("bug_table_priority", request.getParameter("bug_table_priority"));
		params.put("bug_table_deadline", request.getParameter("bug_table_deadline"));
		// profile and bug_table_cc_id are fixed at 0 whatever the request sends. operateWorkFlow
		// does the same.
		params.put("profile", 0);
		params.put("bug_table_handler_id", request.getParameter("bug_table_handler_id"));
		params.put("bug_table_cc_id", 0);
		// The request parameter is cycle_id but it is stored under the key bug_cycle_id, which is
		// the key the service receives.
		params.put("bug_cycle_id", request.getParameter("cycle_id"));
		params.put("bug_text_table_description",Ixvavex.getUTFString(request.getParameter("bug_text_table_description")));
		params.put("runCaseId",request.getParameter("runCaseId"));
		params.put("bug_table_summary",Ixvavex.getUTFString(request.getParameter("bug_table_summary")));
		params.put("bugfiletableId", request.getParameter("bugfiletableId"));
		params.put("runCaseFile", request.getParameter("runCaseFile"));
		params.put("customfield", Ixvavex.getUTFString(request.getParameter("customfield")));

		// The source folder for run-case attachments is built as
		// <webroot>/file/<projectId>/runCase/. For project 7 it ends in /file/7/runCase/.
		String fromPath = getRealPath(request,"/") + "/file";
		fromPath = fromPath.concat("/"+params.getString("projectId")+"/"+"runCase/");
		// fromPath is stored now, before the block below. The block reuses the local variable as
		// scratch, but params keeps this runCase path.
		params.put("fromPath", fromPath);
		//保存到bug测试项目中
				
		//为空可能首次
		String toPath =getRealPath(request,"/")+"/file"+File.separator+getUserSummary(request).getProjectID()+"/bug/";
		// When the project's bug folder is missing, file/<projectId> and then file/<projectId>/bug
		// are created one level at a time with createDirectory(parent, child). toPath is then
		// rebuilt with File.separator. If the folder already exists, the toPath built above is
		// used unchanged.
		if(!FileUtils.exists2(toPath)){
			// Reassigning fromPath here does not affect params, because the fromPath entry was
			// already stored as a string.
			fromPath=getRealPath(request,"/")+"/file";
			FileUtils.createDirectory(fromPath, getUserSummary(request).getProjectID().toString());
			fromPath=fromPath+File.separator+getUserSummary(request).getProjectID().toString();
			FileUtils.createDirectory(fromPath, "bug");
			toPath=fromPath+File.separator+"bug"+File.separator;
		}
		params.put("toPath", toPath);
		// timePath is passed through raw. The service uses it together with fromPath and toPath
		// for the attachment copy.
		params.put("timePath", request.getParameter("timePath"));

		// All file locations, user identity and bug fields travel in one params object. The
		// service's JSON reply is written back unchanged.
		temp = bugService.reportBug(params,lang);
		
		writeResponse(response, temp.toString());
		return null;
	}
	
	public ActionForward getBugList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject temp = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("userId", getUserSummary(request).getUserID());
		// List criteria and paging values are forwarded as raw strings (possibly null). Parsing
		// and defaulting them is up to getBugList.
		params.put("startTime", request.getParameter("startTime"));
		params.put("endTime", request.getParameter("endTime"));
		params.put("user_ids", request.getParameter("user_ids"));
		params.put("statusId", request.getParameter("statusId"));
		params.put("flag", request.getParameter("flag"));
		params.put("orderData", request.getParameter("orderData"));
		params.put("orderType", request.getParameter("orderType"));
		params.put("pageIndex", request.getParameter("pageIndex"));
		params.put("pageCount", request.getParameter("pageCount"));

		temp = bugService.getBugList(params);
		
		writeResponse(response, temp.toString());
		return null;
	}
	
	public ActionForward getBugListByField(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject temp = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("userId", getUserSummary(request).getUserID());
		params.put("startTime", request.getParameter("startTime"));
		params.put("endTime", request.getParameter("endTime"));
		params.put("user_ids", request.getParameter("user_ids"));
		params.put("statusId", request.getParameter("statusId"));
		params.put("flag", request.getParameter("flag"));
		params.put("orderData", request.getParameter("orderData"));
		params.put("orderType", request.getParameter("orderType"));
		params.put("pageIndex", request.getParameter("pageIndex"));
		params.put("pageCount", request.getParameter("pageCount"));
		// Uses the same criteria as getBugList plus fieldType and a condition value, and only the
		// condition goes through Ixvavex.getUTFString.
		params.put("fieldType", request.getParameter("fieldType"));
		params.put("condition", Ixvavex.getUTFString(request.getParameter("condition")));
		temp = bugService.getBugListByField(params);
		
		writeResponse(response, temp.toString());
		return null;
	}
	
	public ActionForward queryInfoForView(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject temp = new JSONObject();
		JSONObject params = new JSONObject();
		// Only the project and language are sent. The view data depends on nothing else in the
		// request.
		String lang = getUserSummary(request).getLang();
		params.put("projectId", getUserSummary(request).getProjectID());

		temp = bugService.queryInfoForView(params, lang);
		
		writeResponse(response, temp.toString());
		return null;
	}

	public ActionForward getWorkflowInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject params = new JSONObject();
		params.put("workFlowId", getUserSummary(request).getWorkflowId());
		params.put("accessLevel", getUserSummary(request).getAccessLevel());
		params.put("curr_activity_id", request.getParameter("curr_activity_id"));
		// The request's statusId is stored under currentStatusId, which is the key the service
		// reads.
		params.put("currentStatusId", request.getParameter("statusId"));
		params.put("bugId", request.getParameter("bugId"));
		params.put("userId", getUserSummary(request).getUserID());
		params.put("projectId", getUserSummary(request).getProjectID());
		// The workflow key receives the bugId request parameter, not the session workflow. The
		// session workflow is already stored under workFlowId.
		params.put("workflow", request.getParameter("bugId"));
		// roleId carries the same access-level value already stored as accessLevel.
		params.put("roleId", getUserSummary(request).getAccessLevel());

		JSONObject result = bugService.getWorkflowInfo(params); //获取可以转向的状态列表  
		
		writeResponse(response, result.toString());
		return null;
	}
	
	public ActionForward operateWorkFlow(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String lang = getUserSummary(request).getLang();
		JSONObject temp = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("workFlowId", getUserSummary(request).getWorkflowId());
		params.put("roleId",getUserSummary(request).getAccessLevel());
		params.put("userId",getUserSummary(request).getUserID());
		params.put("userName",getUserSummary(request).getUserName());
		params.put("bugId",request.getParameter("bugId"));
		// The transition inputs (state, target activity, custom field) go through
		// Ixvavex.getUTFString before reaching operateWorkFlow.
		params.put("state", Ixvavex.getUTFString(request.getParameter("state")));
		params.put("tar_activity_id",Ixvavex.getUTFString(request.getParameter("tar_activity_id")));
		params.put("custom_field", Ixvavex.getUTFString(request.getParameter("custom_field")));
		
		params.put("bug_table_alias", Ixvavex.getUTFString(request.getParameter("bug_table_alias")));
		// The remark key is filled from the bug_text_table_additional_information parameter, the
		// same parameter bugReport stores as additional information.
		params.put("bug_text_table_remark",Ixvavex.getUTFString(request.getParameter("bug_text_table_additional_information")));;
		params.put("bug_table_category", request.getParameter("bug_table_category"));
		params.put("category",Ixvavex.getUTFString(request.getParameter("category")));
		params.put("fk_case_id", request.getParameter("fk_case_id"));
		params.put("bug_table_reproducibility", request.getParameter("bug_table_reproducibility"));
		params.put("bug_table_severity", request.getParameter("bug_table_severity"));
		params.put("bug_table_priority", request.getParameter("bug_table_priority"));
		params.put("bug_table_deadline", request.getParameter("bug_table_deadline"));
		params.put("profile", 0);
		params.put("bug_table_handler_id", request.getParameter("bug_table_handler_id"));
		params.put("bug_table_cc_id", 0);
		params.put("bug_text_table_description",Ixvavex.getUTFString(request.getParameter("bug_text_table_description")));
		params.put("bug_table_summary",Ixvavex.getUTFString(request.getParameter("bug_table_summary")));
		params.put("bugfiletableId", request.getParameter("bugfiletableId"));
		// The field parameter is passed as text. Any structure inside it is parsed by the service,
		// not here.
		params.put("field", Ixvavex.getUTFString(request.getParameter("field")));

		temp = bugService.operateWorkFlow(params,lang);
		
		writeResponse(response, temp.toString());
		return null;
	}
	
	public ActionForward queryFilterBaseInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject temp = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("userId",getUserSummary(request).getUserID());

		// Only the project and user are sent, so the filter data returned is per user within the
		// project.
		temp = bugService.queryFilterBaseInfo(params);
		
		writeResponse(response, temp.toString());
		return null;
	}
	public ActionForward saveFilter(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject temp = new JSONObject();
		JSONObject params = new JSONObject();
		
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("userId",getUserSummary(request).getUserID());
		// The filter name, condition and display string go through Ixvavex.getUTFString. isPublic
		// and id are forwarded raw.
		params.put("filterName", Ixvavex.getUTFString(request.getParameter("filterName")));
		params.put("filterCondition", Ixvavex.getUTFString(request.getParameter("filterCondition")));
		params.put("filterStringName", Ixvavex.getUTFString(request.getParameter("filterStringName")));
		params.put("isPublic", request.getParameter("isPublic"));
		params.put("id", request.getParameter("id"));

		temp = bugService.saveFilter(params);
		
		writeResponse(response, temp.toString());
		return null;
	}
	public ActionForward deleteFilter(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject temp = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("userId",getUserSummary(request).getUserID());
		// The id is combined with the session's project and user. Matching them is left to
		// deleteFilter.
		params.put("id", request.getParameter("id"));

		temp = bugService.deleteFilter(params);
		
		writeResponse(response, temp.toString());
		return null;
	}
	public ActionForward defaultFilter(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject temp = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("userId", getUserSummary(request).getUserID());
		params.put("id", request.getParameter("id"));
		
		// This handler is named defaultFilter but calls the service's setDefaultFilter with the
		// same project, user and id triple as deleteFilter.
		temp = bugService.setDefaultFilter(params);
		
		writeResponse(response, temp.toString());
		return null;
	}
	public ActionForward searchBugByFilter(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject temp = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		// Unlike saveFilter's condition, filterString is forwarded without passing through
		// Ixvavex.getUTFString.
		params.put("filterString", request.getParameter("filterString"));
		
		temp = bugService.searchBugByFilter(params);
		
		writeResponse(response, temp.toString());
		return null;
	}
	public ActionForward getReportData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject temp = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("startTime", request.getParameter("startTime"));
		params.put("endTime", request.getParameter("endTime"));
		// type is forwarded raw alongside the time range. The workflow comes from the session.
		params.put("type", request.getParameter("type"));
		params.put("workFlowId", getUserSummary(request).getWorkflowId());

		temp = bugService.getReportData(params);
		
		writeResponse(response, temp.toString());
		return null;
	}

	public ActionForward deleteBugFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject temp = new JSONObject();
		JSONObject params = new JSONObject();

		// The root path here comes straight from request.getRealPath, whereas deleteOtherBugFile
		// uses the inherited getRealPath helper.
		params.put("path", request.getRealPath("/"));
		params.put("timePath",request.getParameter("timePath") );
		params.put("id", request.getParameter("id"));
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("fileName", Ixvavex.getUTFString(request.getParameter("fileName")));
		

		temp = bugService.deleteBugFile(params);
		
		writeResponse(response, temp.toString());
		return null;
	}

	public ActionForward deleteOtherBugFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject temp = new JSONObject();
		JSONObject params = new JSONObject();

		params.put("bugId", request.getParameter("bugId"));
		params.put("path", getRealPath(request,"/"));
		params.put("projectId", getUserSummary(request).getProjectID());
		// Only the bug, project, web root and timePath are sent. Which files count as other files
		// is decided by deleteOtherBugFile.
		params.put("timePath", request.getParameter("timePath"));
		

		temp = bugService.deleteOtherBugFile(params);
		
		writeResponse(response, temp.toString());
		return null;
	}
	public ActionForward queryFilterList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject temp = new JSONObject();
		JSONObject params = new JSONObject();
		
		params.put("userId", getUserSummary(request).getUserID());
		params.put("projectId", getUserSummary(request).getProjectID());
		
		// The filter list is requested per user within the current project.
		temp = bugService.queryFilterList(params);
		
		writeResponse(response, temp.toString());
		return null;
	}
	public ActionForward getBugListByFilter(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject temp = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("userId", getUserSummary(request).getUserID());
		params.put("startTime", request.getParameter("startTime"));
		params.put("endTime", request.getParameter("endTime"));
		params.put("user_ids", request.getParameter("user_ids"));
		params.put("statusId", request.getParameter("statusId"));
		params.put("flag", request.getParameter("flag"));
		params.put("orderData", request.getParameter("orderData"));
		params.put("orderType", request.getParameter("orderType"));
		params.put("pageIndex", request.getParameter("pageIndex"));
		params.put("pageCount", request.getParameter("pageCount"));
		// Uses the getBugList criteria plus a condition and a filter id. The condition is the only
		// value passed through Ixvavex.getUTFString.
		params.put("condition",Ixvavex.getUTFString(request.getParameter("condition")));
		params.put("id", request.getParameter("id"));
		temp = bugService.getBugListByFilter(params);
		
		writeResponse(response, temp.toString());
		return null;
	}
	public ActionForward getAllCustomField(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject temp = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		// The custom field definitions are requested per project only.
		temp = bugService.getAllCustomField(params);
		
		writeResponse(response, temp.toString());
		return null;
	}
	
	public ActionForward outBugExcel(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String lang = getUserSummary(request).getLang();
		JSONObject params = new JSONObject();
		// The web-application root on disk is passed so the service can work with files under it.
		params.put("path", request.getSession().getServletContext().getRealPath("/") );
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("userId",getUserSummary(request).getUserID());
		params.put("workFlowId",getUserSummary(request).getWorkflowId());
		params.put("startTime", request.getParameter("startTime"));
		params.put("endTime", request.getParameter("endTime"));
		params.put("user_ids", request.getParameter("user_ids"));
		params.put("filterId", request.getParameter("filterId"));
		params.put("statusId", request.getParameter("statusId"));
		params.put("flag", request.getParameter("flag"));
		params.put("orderData", request.getParameter("orderData"));
		params.put("orderType", request.getParameter("orderType"));
		params.put("condition",Ixvavex.getUTFString(request.getParameter("condition")));
		// fieldIds passes through Ixvavex.getUTFString like the condition, so its text reaches the
		// service in the same form.
		params.put("fieldIds", Ixvavex.getUTFString(request.getParameter("fieldIds")));
		
		// A null byte array means nothing is written, and the client receives an empty response
		// with no attachment header.
		byte[] bytes = bugService.exportBugExcel(params,lang);
		
		if (bytes != null) {
			OutputStream sos = null;
			try {
				sos = response.getOutputStream();
				// The download name is always the fixed text tmpfile. No content type is set here.
				String content_DispositionValue = "attachment;filename="
						+ "tmpfile";
				response.setHeader("Content-Disposition",
						content_DispositionValue);
				sos.write(bytes);
				sos.flush();
			} finally {
				// The finally block closes the output stream even when write or flush throws.
				if (sos != null) {
					sos.close();
				}
			}
		}
		return null;
	}
	
	public ActionForward getBugUpOrDown(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject temp = new JSONObject();
		JSONObject params = new JSONObject();
		params.put("projectId", getUserSummary(request).getProjectID());
		params.put("userId",getUserSummary(request).getUserID());
		params.put("startTime", request.getParameter("startTime"));
		params.put("endTime", request.getParameter("endTime"));
		params.put("user_ids", request.getParameter("user_ids"));
		params.put("statusId", request.getParameter("statusId"));
		params.put("flag", request.getParameter("flag"));
		params.put("orderData", request.getParameter("orderData"));
		params.put("orderType", request.getParameter("orderType"));
		
		// Repeats getBugList's criteria without paging, plus id, bugId, type and queryType, so the
		// service receives the current list context together with the bug.
		params.put("id", request.getParameter("id"));
		params.put("bugId", request.getParameter("bugId"));
		params.put("type", request.getParameter("type"));
		params.put("queryType", request.getParameter("queryType"));

		temp = bugService.getBugUpOrDown(params);
		
		writeResponse(response, temp.toString());
		return null;
	}
	public ActionForward loadField(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject params = new JSONObject();
		
		// Fields are loaded for one bug within the session's project.
		params.put("bugId", request.getParameter("bugId"));
		params.put("projectId", getUserSummary(request).getProjectID());

		JSONObject result = bugService.loadField(params);
		
		writeResponse(response, result.toString());
		return null;
	}
	public ActionForward getBugFieldAll(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject params = new JSONObject();
		
		params.put("projectId", getUserSummary(request).getProjectID());

		// Only the project is sent. The full field set is returned as JSON.
		JSONObject result = bugService.getBugFieldAll(params);
		writeResponse(response, result.toString());
		return null;
	}
	public ActionForward getComboBoxField(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject params = new JSONObject();
		
		params.put("projectId", getUserSummary(request).getProjectID());

		// Like getBugFieldAll, this sends only the project but calls the combo-box field query.
		JSONObject result = bugService.getComboBoxField(params);
		writeResponse(response, result.toString());
		return null;
	}
	public ActionForward getFieldReportData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		// The field parameter must hold JSON object text, otherwise fromObject throws. projectId
		// is put afterwards, so it replaces any projectId the client included.
		JSONObject params = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("field")));
		params.put("projectId", getUserSummary(request).getProjectID());

		JSONObject result = bugService.getFieldReportData(params);  
		writeResponse(response, result.toString());
		return null;
	}
	public ActionForward getBug(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		//缺陷类
			JSONObject params = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("bug")));
			// The bug parameter is parsed as a JSON object. Any client-supplied projectId is
			// overwritten with the session's project.
			params.put("projectId", getUserSummary(request).getProjectID());

			JSONObject result = bugService.getBug(params);
			writeResponse(response, result.toString());
		return null;
	}
	
	public ActionForward mergeBug(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
			
			// Each carriage return is replaced by the two characters backslash and r before
			// parsing. For example, a bare CR inside the text becomes a \r escape, which the JSON
			// parser reads back as a carriage return.
			JSONObject params = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("bug")).replaceAll("\r", "\\\\r"));
			params.put("projectId", getUserSummary(request).getProjectID());
			JSONObject result = bugService.mergeBug(params);  
			writeResponse(response, result.toString());
		return null;
	}
	
	/**
	 * @throws Exception 
	 */
	public ActionForward importBug(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		// The user summary is read before the upload is parsed, so the project, user name and
		// workflow are known for every file.
		UserSummary us = getUserSummary(request);
		JSONObject jo=new JSONObject();
		JSONObject params = new JSONObject();
		String path = request.getRealPath("");
		
		String lang = getUserSummary(request).getLang();
		// The two createDirectory calls build file and then file/tmpFile under the web root. The
		// parent must exist before the child is created.
		FileUtils.createDirectory(path, "file");
		FileUtils.createDirectory(path, "file/tmpFile");
		// A unique millisecond value names a per-request subfolder, so simultaneous imports write
		// into separate directories.
		String time = CommonUtils.nextUniqueMillis().toString();
		String where = path.concat("/").concat("file/tmpFile");
		FileUtils.createDirectory(where, time);
		String path2 = path.concat("/").concat("file/tmpFile").concat("/")
				.concat(time);
		log.debug("....filePath:" + path2);
		// Tracks the most recently written upload so the catch block can remove it after a
		// failure.
		File importFile = null;
		try{
			params.put("path",path2);
			params.put("projectId",us.getProjectID());
			params.put("userName",us.getUserName());
			params.put("workflow", us.getWorkflowId());
			
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// Upload items larger than 4096 bytes are buffered by DiskFileItemFactory on disk
			// rather than in memory.
			factory.setSizeThreshold(4096);

			ServletFileUpload upload = new ServletFileUpload(factory);

			// A request larger than maxUploadSize makes parseRequest throw. The catch block then
			// reports flag false with the exception message.
			upload.setSizeMax(maxUploadSize);

			List<FileItem> fileItems = upload.parseRequest(request);
			FileItem fileItem;

			for (Iterator<FileItem> it = fileItems.iterator(); it.hasNext();) {
				fileItem = it.next();

				// Form fields are ignored. Only file parts are imported.
				if (fileItem.isFormField()) {
				} else {
					// Client-supplied directory parts are stripped. Empty names and the names .
					// and .. are skipped so each write stays inside path2.
					String uploadName = baseFileName(fileItem.getName());
					if (uploadName.length() == 0 || ".".equals(uploadName) || "..".equals(uploadName)) {
						continue;
					}
					String importFilePath = path2.concat("/").concat(uploadName);
					
					log.debug("exportFilePath:" + importFilePath);

					importFile = new File(importFilePath);
					fileItem.write(importFile);
					
					
					System.out.println(importFilePath);
					
					params.put("fileName",uploadName);
					// jo is replaced for each file, so with several files only the last import
					// result is returned.
					jo = importService.importBug(params,lang);
						
					File delFile=new File(importFilePath);
					// Each uploaded file is deleted once the service has finished importing it.
					delFile.delete();
				}
			}
		}catch(Exception e){
			e.printStackTrace();
			if (importFile != null) {
				importFile.delete();
			}
			// On failure, flag false and errorInfo are added to jo. jo may still hold the result
			// of an earlier successful file or may be empty.
			jo.put("flag", false);
			jo.put("errorInfo", e.getMessage());
		}
		// The reply goes through the response writer directly instead of writeResponse.
		PrintWriter out = response.getWriter();
		out.write(jo.toString());
		return null;
	}
	
	/**
	 * Returns the text after the last forward slash or backslash, trimmed. For example,
	 * "C:\\docs\\bugs.xls" gives "bugs.xls" and " x.xls " gives "x.xls". With no separator, idx is
	 * -1 and the whole name is kept. A null name gives an empty string, which importBug skips.
	 */
	private static String baseFileName(String name) {
		if (name == null) {
			return "";
		}
		int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		return name.substring(idx + 1).trim();
	}
	
	/**
	 * 配置报表
	 * @throws Exception 
	 */
		public ActionForward getBugReportData(ActionMapping mapping, ActionForm form,
				HttpServletRequest request, HttpServletResponse response) throws Exception {
		
			// Only the user summary is read. No service is called and no response body is written.
			getUserSummary(request);
			
		return null;
	}
		
		/**
		 * 根据配置查询数据
		 * @throws Exception 
		 */
		public ActionForward getBugFieldReportData(ActionMapping mapping, ActionForm form,
				HttpServletRequest request, HttpServletResponse response) throws Exception {
			String lang = getUserSummary(request).getLang();
			UserSummary us = getUserSummary(request);
			// fieldCondition must be JSON object text. The session's projectId is then put into
			// it, replacing any client value.
			JSONObject jo = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("fieldCondition")));
			jo.put("projectId", us.getProjectID());
			JSONObject result = bugService.getBugFieldReportData(jo,lang);
			writeResponse(response,result.toString());
			
		return null;
	}
		
		
		public ActionForward getNewBugField(ActionMapping mapping, ActionForm form,
				HttpServletRequest request, HttpServletResponse response) throws Exception {
			String lang = getUserSummary(request).getLang();
			JSONObject params = new JSONObject();
			params.put("projectId", getUserSummary(request).getProjectID());
			// The project and language are sent. The reply is written unchanged.
			JSONObject result = bugService.getNewBugField(params, lang);
			writeResponse(response, result.toString());
			return null;
		}
		
		public ActionForward getDefaultField(ActionMapping mapping, ActionForm form,
				HttpServletRequest request, HttpServletResponse response) throws Exception {
			JSONObject params = new JSONObject();
			String lang = getUserSummary(request).getLang();
			params.put("projectId", getUserSummary(request).getProjectID());
			// The service returns a JSONArray, so the response body is array text rather than an
			// object.
			JSONArray list = bugService.getDefaultField(params, lang);
			writeResponse(response, list.toString());
			return null;
		}
		
		public ActionForward getNewBugFieldReportData(ActionMapping mapping, ActionForm form,
				HttpServletRequest request, HttpServletResponse response) throws Exception {
			UserSummary us = getUserSummary(request);
			String lang = getUserSummary(request).getLang();
			JSONObject jo = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("fieldCondition")));
			jo.put("projectId", us.getProjectID());
			// The separate condition parameter travels inside the same object under the key
			// group_field_condition.
			jo.put("group_field_condition", Ixvavex.getUTFString(request.getParameter("condition")));
			
			// x_type must be an integer. A missing or non-numeric value makes parseInt throw
			// before any service call.
			int xType = Integer.parseInt(request.getParameter("x_type"));
			
			// The values 1 to 4 each select one service method. Because the checks compare one
			// value, at most one branch runs. Any other value writes no response body.
			if(xType==1) {
				//单字段
				JSONObject params = bugService.getSingleFieldReportData(jo,lang);
				writeResponse(response, params.toString());
			}
			if(xType==2) {
				//双字段
				JSONObject result = bugService.getDoubleFieldReportData(jo,lang);
				writeResponse(response,result.toString());
			}
			if(xType==3){
				//多字段下拉，无双柱
				JSONObject result= bugService.getMultiFieldReportData(jo);
				writeResponse(response,result.toString());
			}	
			if(xType==4){
				//多字段下拉,有双柱
				JSONObject result= bugService.getMultiFieldGroupedReportData(jo);
				writeResponse(response,result.toString());
			}
		return null;
	}
		
		public ActionForward createBugReportPDF(ActionMapping mapping, ActionForm form,
				HttpServletRequest request, HttpServletResponse response) throws Exception {

			int len = 0;
			int totalread = 0;
			// The buffer is sized from the declared request length, and the whole body is echoed
			// back as the PDF.
			int contentLength = request.getContentLength();
			byte[] input = new byte[contentLength];

			String method = request.getParameter("method");
			String name = request.getParameter("name");
			
			ServletInputStream sis = request.getInputStream();

			// The first pass adds len 0. Each read then fills from offset totalread up to the
			// remaining length. For example, with a length of 10, reads of 6 and 4 bring totalread
			// to 10. The next read asks for 0 bytes and returns 0, which ends the loop, as does -1
			// at end of stream.
			do{
				totalread += len;
				
				len = sis.read(input,totalread,contentLength - totalread);

			}while (len > 0);
			
			byte[] bytes = input;
			if (bytes != null) {
				ServletOutputStream sos = response.getOutputStream();
				response.setContentType("application/pdf");
				response.setContentLength(bytes.length);
				// The disposition type and file name come from the method and name parameters.
				// With method attachment and name r.pdf, the header becomes
				// "attachment;filename=r.pdf".
				response.setHeader("Content-Disposition", method + ";filename="
						+ name);
				sos.write(bytes);
				sos.flush();
				sos.close();
			}else{
				//报错
				response.setContentType("text");
				PrintWriter pw = response.getWriter();
				pw.write("bytes is null");
			}
					
		return null;
	}
		
		/**
		 * 查询用户项目的信息，生成excel表格后，下载到本地
		 */
		public ActionForward importBugReportExcel(
				ActionMapping mapping,
				ActionForm form,
				HttpServletRequest request, HttpServletResponse response) throws Exception {
			// str must be JSON holding the arrays horizontalAxis2 and bugReportTableData.
			// getJSONArray throws if either one is absent.
			JSONObject jo = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("str")));
			JSONArray horizontalAxis2 =  jo.getJSONArray("horizontalAxis2");
			//传入的数据  需要添加的数据
			JSONArray bugReportTableData = jo.getJSONArray("bugReportTableData");
			
			// The export folder under the web root is created on first use, including any missing
			// parents.
			String savePath = request.getRealPath("") + "/file/bugReportExcel"; 
			File file = new File(savePath);
			if (!file.exists()) {
				file.mkdirs();
			}
			
			// A unique millisecond suffix keeps concurrent exports apart, for example
			// /bugReportExcel<millis>.xls inside savePath.
			String fileName = "/bugReportExcel" + CommonUtils.nextUniqueMillis().toString() + ".xls";
			String filename = savePath+fileName;
			
			// The service writes the workbook to disk. It is then read back and streamed.
			bugService.writeBugReportExcel(horizontalAxis2, bugReportTableData, filename);
			
			byte[] temp = null;
			response.setHeader( "Content-Disposition", "attachment");
			InputStream inStream = new FileInputStream( new File(filename));
			// The buffer is sized by available() and filled with a single read, relying on the
			// local file reporting its full size.
			byte[] b = new byte[inStream.available()];
			inStream.read(b);              
	    	inStream.close();
	    	OutputStream sos = response.getOutputStream(); 
	    	sos.write(b);
			sos.flush();
			sos.close();
			// The temporary workbook is deleted only after the response stream has been closed.
			new File(filename).delete();
			
			return null;
		}
		
		public ActionForward BugStatusInfo(
				ActionMapping mapping,
				ActionForm form,
				HttpServletRequest request, HttpServletResponse response) throws Exception {
			UserSummary us = getUserSummary(request);
			JSONObject jo = new JSONObject();
			
			// Only the session workflow id is sent. The status information does not depend on the
			// project.
			jo.put("workFlowId", us.getWorkflowId());
			
			JSONObject result = bugService.getBugStatusInfo(jo); 
			
			writeResponse(response, result.toString());
			
			return null;
		}
		
		/**
		 * 获取被reopen的缺陷数
		 **/
		public ActionForward getBugreopenReport(ActionMapping mapping, ActionForm form,
				HttpServletRequest request, HttpServletResponse response) throws Exception {
			UserSummary us = getUserSummary(request);
			String status=Ixvavex.getUTFString(request.getParameter("status"));
			// startNum, endNum and num must be integers. parseInt throws on missing or non-numeric
			// values, and they are stored as numbers rather than strings.
			int startNum = Integer.parseInt(request.getParameter("startNum"));
			int endNum = Integer.parseInt(request.getParameter("endNum"));
			int num = Integer.parseInt(request.getParameter("num"));
			JSONObject params = new JSONObject();
			params.put("projectId", us.getProjectID());
			params.put("status", status);
			params.put("startNum", startNum);
			params.put("endNum", endNum);
			params.put("num", num);
			
			JSONObject jo = bugService.getBugReopenReport(params);
			writeResponse(response,jo.toString());
			return null;
		}
		
		public ActionForward checkBugIsExist(
				ActionMapping mapping,
				ActionForm form,
				HttpServletRequest request, HttpServletResponse response) throws Exception {
			UserSummary us = getUserSummary(request);
			JSONObject jo = new JSONObject();
			
			jo.put("projectId", us.getProjectID());
			// The new bug id is checked within the session's project.
			jo.put("bugNewId",request.getParameter("bugNewId"));
			
			JSONObject result = bugService.checkBugIsExist(jo);
			
			writeResponse(response,result.toString());
			return null;
		}
		/**
		 * 下载拦截屏插件
		 * @throws Exception 
		 */
		public ActionForward doDwonInterceptScreenPlugin(
				ActionMapping mapping,
				ActionForm form,  
				HttpServletRequest request, HttpServletResponse response) throws Exception {
			FileInputStream fin = null;    //文件输入流
		    BufferedInputStream bin = null;    //缓冲文件输入流
		    ServletOutputStream out = null;    //http服务请求输出流对象
		    BufferedOutputStream bout = null;    //缓冲输出流
		    byte[] buffer = null;   //缓冲数组
		    response.setContentType("text/html");
		    //获取要下载的文件名
		    String downLoadPath = request.getSession().getServletContext().getRealPath(File.separator+"InterScreen.rar");
		    System.out.println("文件路径"+downLoadPath);
		    File file = new File(downLoadPath);
		    //初始化文件输入流
		    fin = new FileInputStream(file);
		    //初始化缓冲文件输入流
		    bin = new BufferedInputStream(fin);
		    //初始化http服务请求输出流
		    out = response.getOutputStream();
		    //初始化缓冲输出流
		    bout = new BufferedOutputStream(out);
		    //获取url编码后的文件名
		    downLoadPath = URLEncoder.encode(downLoadPath,"utf-8");
		    //设置http消息头
		    response.setHeader("Content-disposition", "attachment;filename=" + downLoadPath);
		    //为文件分配空间
		    buffer = new byte[bin.available()];
		    //读取文件内容
		    bin.read(buffer);
		    //关闭文件输入流
		    bin.close();
		    //缓冲输出流写缓冲区
		    bout.write(buffer);
		    //清空缓存区
		    bout.flush();
		    //关闭缓冲输出流
		    bout.close();
			
			return null;
		}
		
		//查询版本信息
		public ActionForward queryVersion(ActionMapping mapping, ActionForm form,
				HttpServletRequest request, HttpServletResponse response) throws Exception {
			JSONObject jo = new JSONObject();
			JSONObject params = new JSONObject();
			
			params.put("projectId", getUserSummary(request).getProjectID());
			// The version list is wrapped under the key versionList, instead of the service result
			// being written directly.
			jo.put("versionList", bugService.queryVersion(params));
			
			
			writeResponse(response, jo.toString());
			
			return null;
		}
		
		//查询计划信息
		public ActionForward queryPlanByVersionId(ActionMapping mapping, ActionForm form,
				HttpServletRequest request, HttpServletResponse response) throws Exception {
			JSONObject jo = new JSONObject();
			JSONObject params = new JSONObject();
			params.put("projectId", getUserSummary(request).getProjectID());
			params.put("id", request.getParameter("id"));
			// The plans for the version with this id are wrapped under the key planList within the
			// session's project.
			jo.put("planList", bugService.queryPlanByVersionId(params));
			
			
			writeResponse(response, jo.toString());
			
			return null;
		}
		
		//查询周期信息
		public ActionForward queryCycleByPlanId(ActionMapping mapping, ActionForm form,
				HttpServletRequest request, HttpServletResponse response) throws Exception {
			JSONObject jo = new JSONObject();
			JSONObject params = new JSONObject();
			params.put("projectId", getUserSummary(request).getProjectID());
			params.put("id", request.getParameter("id"));
			// The cycles for the plan with this id are wrapped under the key cycleList.
			jo.put("cycleList", bugService.queryCycleByPlanId(params));
			
			
			writeResponse(response, jo.toString());
			
			return null;
		}
		

}
