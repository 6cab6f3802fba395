/*
 * Struts actions behind the data port pages: binding data ports to test cases, loading values,
 * importing a data file and reading from a configured database, each delegating to the value
 * helper service and writing JSON. execute fills user info into two module services, then lets the
 * base class dispatch. Import state lives across requests in one session attribute, dpBean.
 * setInfoBeforeImport stores a bean, importDataPortFile replaces its extras with the import
 * result, and loadColumnsValue reads those extras back, so an import must run first for the
 * columns to reflect the file. The session helpers call getSession(false), so these calls need an
 * existing session.
 */
package com.ixvavex.testcenter.action;

import com.upload.multipart.UploadRequest;
import com.ralrivo.tc.model.DataPortBean;
import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.service.inter.TcValueHelper;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.ixvavex.testcenter.util.TcServiceLocator;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 数据源，Action类处理顺序： 1.页面通过一些逻辑关系，返回参数给指定Action， 2.通过service处理参数，得到指定结果 3.page
 * page响应Action返回的数据，得到结果
 * 
 */
public class DataPortAction extends BaseAction {
	/**
	 * The service is obtained once per action instance from the locator singleton and shared by
	 * all methods.
	 */
	private TcValueHelper dataPortService = TcServiceLocator.getInstance().getValueHelper();
	public static final String TEMPFILES = "tempFiles";
	/**
	 * Upload limit of 15 * 1024 * 1024 = 15,728,640 bytes, passed to UploadRequest.
	 */
	public static final int MAX_FILE_SIZE = 15 * 1024 * 1024;
	/**
	 * Character encoding passed to UploadRequest when reading the multipart upload.
	 */
	public static final String PAGEENCODING = "UTF-8";

	/** 构造函数 */
	public DataPortAction() {
		super();
		// Sets the inherited applicationName before any request is handled.
		applicationName = "test";
	}

	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		fillUserInfo(request, ModuleLocator.getInstance().getModelService()); // the data ports' tables in the project's schema
		fillUserInfo(request, ModuleLocator.getInstance().getTestCaseService2()); // the bound case (caseBingdingDP) in the project's schema
		// Delegates to BaseAction only after both services carry the request's user info.
		return super.execute(mapping, form, request, response);
	}

	public ActionForward caseBingdingDP(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = null;
		// Here the default reply is an empty string, not "{}", so a null service result writes an
		// empty body.
		String resultInfo = "";
		try {
			// The argument holds the nine listed request parameters, collected by name.
			json = collectParamsJson(new String[]{"reqId", "reqName", "fk_case_id", "case_name", "headname",
					"checksrule", "desc", "dataportId", "paramName"}, request);
			try {
				JSONObject resultObj = dataPortService.mergeJson(json);
				if (null != resultObj) {
					resultInfo = resultObj.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}

		writeJsonResponse(response, resultInfo);
		return null;
	}

	public ActionForward removeDataport(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = null;
		String resultInfo = "";
		try {
			// Only the case id, data port id and parameter name are sent to identify the binding
			// to remove.
			json = collectParamsJson(new String[]{"fk_case_id", "dataportId", "paramName"}, request);
			try {
				JSONObject resultObj = dataPortService.parseJsonArgs(json);
				if (null != resultObj) {
					resultInfo = resultObj.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, resultInfo);
		return null;
	}

	public ActionForward loadDataPortValue(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject result = new JSONObject();
		String dproId = request.getParameter("dpId");
		UserSummary user = getUserSummary(request);
		// Integer.valueOf throws NumberFormatException when dpId is missing or not numeric, before
		// any service call.
		List<Map<String, String>> resultList = dataPortService.listIndexed(Integer.valueOf(dproId), user.getProjectID()
				.toString());
		result.put("valueList", resultList);
		// Written directly through the writer, so the UTF-8 charset and JSON content type set by
		// writeJsonResponse are not applied.
		response.getWriter().write(result.toString());
		return null;
	}

	public ActionForward setInfoBeforeImport(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		DataPortBean dataPortBean = getDataPortBean(request);
		// getSession(false) returns null without an existing session, which makes setAttribute
		// throw NullPointerException; returning null means no forward follows.
		HttpSession session = request.getSession(false);
		session.setAttribute("dpBean", dataPortBean);
		return null;
	}

	public ActionForward loadColumnsValue(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject result = new JSONObject();
		try {
			DataPortBean dataPortBean = getDataPortBean(request);
			// The bean's extras are read, written back unchanged and the bean stored again, so the
			// reply is whatever the last import placed there.
			result = dataPortBean.getExtras();
			dataPortBean.setExtras(result);
			saveDataPortBean(request, dataPortBean);
			log.info("result.toString():" + result.toString());
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, result.toString());
		return null;


	}

	public ActionForward importDataPortFile(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject result = new JSONObject();
		
		// Temporary uploads go to the tempFiles directory under the web root, created on first
		// use.
		String tempFilesPath = request.getRealPath(TEMPFILES+"/");
		File tempFilesDir = new File(tempFilesPath);
		if(!tempFilesDir.exists()){
			tempFilesDir.mkdirs();
		}

		String fileName = "";
		UploadRequest multiRequest = null;
		try{
			// The upload is read with the temp directory, MAX_FILE_SIZE and UTF-8.
			multiRequest = new UploadRequest(request, tempFilesPath, MAX_FILE_SIZE, PAGEENCODING);
			Enumeration enums = multiRequest.getFileNames();
			// Only the first file field is handled; with no file fields nextElement throws
			// NoSuchElementException, which the catch below takes, leaving the reply as {}.
			fileName = (String) enums.nextElement();
			File file = multiRequest.getFile(fileName);
			if (file != null) {
				// 获取实际文件名字
				String newfileName = multiRequest.getFilesystemName(fileName);
				// The file is read back by its stored filesystem name, which can differ from the
				// form field name.
				String porjectFilesPath = tempFilesPath + "/" +newfileName;
				
				JSONObject jsonObject = dataPortService.importFile(porjectFilesPath);
				// The uploaded file is deleted as soon as the service has read it, whatever the
				// result.
				file.delete();
				// success is true only when the service's info field is exactly "success";
				// JSONObject.getString throws if info is absent.
				result.put("success", "success".equals(jsonObject.getString("info")));

				if ("success".equals(jsonObject.getString("info"))) {
					DataPortBean dataPortBean = getDataPortBean(request);
					dataPortBean.getExtras();
					// On success the bean's extras are replaced by the whole import result, which
					// loadColumnsValue later returns.
					dataPortBean.setExtras(jsonObject);
					saveDataPortBean(request, dataPortBean);
				}

			}
		}catch(Exception ex){
			// Errors are printed and not rethrown, so on any failure the client gets {} with no
			// success key.
			ex.printStackTrace();
		}
		response.getWriter().write(result.toString());
		return null;
	}

	public ActionForward getDataFromDataBase(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject result = new JSONObject();
		String dbConfig = request.getParameter("dbConn");
		String selectStatement = request.getParameter("sql");
		String columnsProperty = request.getParameter("headers");
		// Argument order is SQL first, then the connection setting, then the column headers.
		result = dataPortService.buildJsonEntry(selectStatement, dbConfig, columnsProperty);
		writeJsonResponse(response, result.toString());
		return null;
	}

	public ActionForward createDataIntoDB(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String dbConfig = request.getParameter("dbConn");
		String selectStatement = request.getParameter("sql");

		// createDataIntoDB sends only the SQL and connection setting, with no headers.
		JSONObject result = dataPortService.buildJsonPair(selectStatement, dbConfig);
		response.getWriter().write(result.toString());
		return null;
	}

	public ActionForward loadDBConnInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject result = new JSONObject();
		List<Map<String, String>> dbLst = dataPortService.listAllValues();
		result.put("dbList", dbLst);
		response.getWriter().write(result.toString());
		return null;
	}

	public ActionForward loadBindingData(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject result = new JSONObject();
		UserSummary user = getUserSummary(request);
		result.put("dpId", request.getParameter("dpId"));
		result.put("projectId", user.getProjectID());
		// The result object itself, holding dpId and projectId, is the service argument, so the
		// reply echoes both next to paramsColsList.
		result.put("paramsColsList", dataPortService.listFromJson(result));
		response.getWriter().write(result.toString());
		return null;
	}

	public ActionForward loadDataByDp(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject result = new JSONObject();
		String dpId = request.getParameter("dpId");
		// A separate params object is used here, so the reply holds only dataList.
		JSONObject params = new JSONObject();
		UserSummary user = getUserSummary(request);
		params.put("dpId", dpId);
		params.put("projectId", user.getProjectID());
		result.put("dataList", dataPortService.listFromJsonArray(params));
		response.getWriter().write(result.toString());
		return null;
	}
	
	private DataPortBean getDataPortBean(HttpServletRequest request) {
		// A missing session makes this throw NullPointerException; a fresh bean is returned but is
		// not stored until saveDataPortBean is called.
		DataPortBean dataPortBean = (DataPortBean)request.getSession(false).getAttribute("dpBean");
		if (dataPortBean == null)
			dataPortBean = new DataPortBean();
		return dataPortBean;
	}
	
	private void saveDataPortBean(HttpServletRequest request, DataPortBean dataPortBean) {
		HttpSession session = request.getSession(false);
		// The attribute is removed, then set again, replacing any earlier bean under dpBean.
		session.removeAttribute("dpBean");
		session.setAttribute("dpBean", dataPortBean);
	}

	@Override
	protected void writeJsonResponse(HttpServletResponse response, String resultInfo) throws IOException{
		// Encoding and content type are set before getWriter, since the servlet API ignores a
		// charset set after the writer is obtained; the writer is not flushed or closed here.
		response.setCharacterEncoding("UTF-8");
		response.setContentType("application/json");
		PrintWriter writer = response.getWriter();
		writer.print(resultInfo);
	}
}
