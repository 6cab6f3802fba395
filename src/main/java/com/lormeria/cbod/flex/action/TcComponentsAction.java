/*
 * Struts request handlers for a project's components, component groups, scripts, checks and data
 * items. Each handler reads request parameters and the session's user summary and packs them into
 * a JSONObject, which in most handlers carries the caller's project id. It hands that object to
 * RecordService (SubmitService for data items) and writes the returned JSON to the response. Every
 * handler returns null, so Struts forwards nowhere and the written body is the whole reply. Most
 * component files live under <base>/file/<projectId>/components, and imports are staged in a
 * tempFiles folder beside it. The relation-script upload, the import, the folder delete and the
 * zip export check canonical paths with isWithinDirectory, and the zip export runs copyFile, then
 * scriptZIP, then streams and deletes the archive.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.bean.StepState;
import com.lormeria.cbod.flex.factory.ServiceRegistry;
import com.lormeria.cbod.flex.service.RecordService;
import com.lormeria.cbod.flex.service.SubmitService;
import com.lormeria.cbod.flex.service.script.BshFileReader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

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
 * The fields hold only the two service references. Every value a handler uses comes from the
 * request, the session or a service call; the one value written back to the session is group_Name
 * in getTree.
 */
public class TcComponentsAction extends BaseAction {
	/**
	 * Looked up from the registry when the action object is constructed. Nearly every handler
	 * forwards its parameter object here, and the returned JSONObject, or an array wrapped under
	 * jsonArr, becomes the response body.
	 */
	private RecordService componentManager = ServiceRegistry.getInstance().getRecordService();
	/**
	 * Only loadDataItemsList uses this service in this class; being protected, subclasses can
	 * reach it too.
	 */
	protected SubmitService dataItemService = ServiceRegistry.getInstance().getSubmitService();

	/**
	 * Creates a group node. name and desc go through Ixvavex.getUTFString, while parentId and tier
	 * are passed as the raw strings the client sent, or null when absent. The user name and
	 * project id come from the session summary, not the request, so the client cannot choose them.
	 * The service's JSONObject is written back unchanged.
	 */
	@SuppressWarnings("unchecked")
	public ActionForward addGroup(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		final String lang = getUserSummary(request).getLang();
		JSONObject jObject = null;

		final UserSummary summary = getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		param.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
		param.put("parentId", request.getParameter("parentId"));
		param.put("tier", request.getParameter("tier"));
		param.put("userName", summary.getUserName());
		param.put("projectId", summary.getProjectID());
		jObject = componentManager.addComponentGroup(param, lang);

		writeResponse(response, jObject.toString());
		return null;
	}

	/**
	 * 组件新增节点
	 */
	@SuppressWarnings("unchecked")
	public ActionForward addLeaf(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		final Integer projectID = getUserSummary(request).getProjectID();
		// Component folder for this project: for project 7 it is the value of getBasePath(request,
		// "/") followed by "/file/7/components". The service receives it under the key path along
		// with the leaf's fields.
		final String componentDir = new StringBuilder(getBasePath(request, "/")).append("/file/").append(projectID).append("/components").toString();

		JSONObject jObject = null;
		final JSONObject args = new JSONObject();
		String lang = getUserSummary(request).getLang();
		args.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		args.put("version", Ixvavex.getUTFString(request.getParameter("version")));
		args.put("description", Ixvavex.getUTFString(request.getParameter("desc")));
		// From here down, ids, script, run, group and data names are sent as raw parameter
		// strings; only name, version and description are passed through getUTFString.
		args.put("extendsComId", request.getParameter("extendsComId"));
		args.put("scriptName", request.getParameter("scriptName"));
		args.put("runId", request.getParameter("runId"));
		args.put("groupName", request.getParameter("groupName"));
		args.put("dataName", request.getParameter("dataName"));
		args.put("parentId", request.getParameter("parentId"));
		args.put("userName", getUserSummary(request).getUserName());
		args.put("projectId", getUserSummary(request).getProjectID());
		args.put("tier", request.getParameter("tier"));
		args.put("path", componentDir);

		jObject = componentManager.addComponentLeaf(args, lang);
		writeResponse(response, jObject.toString());
		return null;
	}

	/**
	 * Asks the service for the children of parentId in the caller's project. parentId is not
	 * converted, so a missing parameter reaches the service as null.
	 */
	@SuppressWarnings("unchecked")
	public ActionForward getChildrenByParentId(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject jObject = null;
		final UserSummary summary = getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("parentId", request.getParameter("parentId"));
		param.put("projectId", summary.getProjectID());
		jObject = componentManager.getChildComponents(param);

		writeResponse(response, jObject.toString());
		return null;
	}

	/**
	 * Builds the same components folder as addLeaf and sends it with comId, type and the project
	 * id; the summary is fetched again here but gives the same project id as projectID.
	 */
	public ActionForward getComponentInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		final Integer projectID = getUserSummary(request).getProjectID();
		JSONObject jObject = null;
		final String componentDir = new StringBuilder(getBasePath(request, "/")).append("/file/").append(projectID).append("/components").toString();
		String lang = getUserSummary(request).getLang();
		String comId = request.getParameter("comId");
		String dirPath = componentDir;
		String type = request.getParameter("type");
		final UserSummary summary = getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("comId", comId);
		param.put("path", dirPath);
		param.put("type", type);
		param.put("projectId", summary.getProjectID());
		jObject = componentManager.getComponentInfo(param, lang);

		writeResponse(response, jObject.toString());
		return null;
	}

	/**
	 * Reads the summary straight from the session attribute "Summary" rather than through
	 * getUserSummary. With no such attribute, summary is null and getProjectID throws
	 * NullPointerException, which leaves the handler since it declares Exception. The service
	 * result is wrapped as {"jsonArr": ...}.
	 */
	@SuppressWarnings("unchecked")
	public ActionForward loadAllFieldsByComName(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jObject = new JSONObject();
		String comId = request.getParameter("comId");
		String comName = Ixvavex.getUTFString(request.getParameter("comName"));
		final UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject param1 = new JSONObject();
		param1.put("comId", comId);
		param1.put("comName", comName);
		param1.put("projectId", summary.getProjectID());
		jObject.put("jsonArr", componentManager.loadAllFieldsByComName(param1));

		writeResponse(response, jObject.toString());
		return null;
	}

	/**
	 * The request parameter extendCom is sent under the key extendsComsName; the empty object
	 * created first is replaced by the service's result.
	 */
	public ActionForward loadExtendsComList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jObject = new JSONObject();

		final UserSummary summary = getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("extendsComsName", Ixvavex.getUTFString(request.getParameter("extendCom")));
		param.put("projectId", summary.getProjectID());
		jObject = componentManager.loadExtendsComList(param);
		writeResponse(response, jObject.toString());
		return null;
	}

	/**
	 * runEnv is tested in its raw form but sent converted. When it is missing or empty the service
	 * is not called and the reply is just {}, with no ScriptNameList key.
	 */
	@SuppressWarnings("unchecked")
	public ActionForward loadAllScripName(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jObject = new JSONObject();
		String runId = request.getParameter("runEnv");
		final UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject param = new JSONObject();
		param.put("runEnv", Ixvavex.getUTFString(runId));
		param.put("projectId", summary.getProjectID());

		if (runId != null && !"".equals(runId)) {
			jObject.put("ScriptNameList", componentManager.loadAllScriptNames(param));
		}

		writeResponse(response, jObject.toString());
		return null;
	}

	public ActionForward loadComponentInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jsonObject = new JSONObject();
		String lang = getUserSummary(request).getLang();
		String comId = request.getParameter("comId");
		String comName = request.getParameter("comName");
		// This path is nested. getBasePath(request, "") plus "/uploadfile/", the project id,
		// File.separator and "/com_manage" becomes the second argument of an outer getBasePath
		// call. Where the separator is "/", project 7 gives an argument ending in
		// "/uploadfile/7//com_manage".
		String comPath = getBasePath(request, getBasePath(request, "") + "/uploadfile/" + getUserSummary(request).getProjectID() + File.separator + "/com_manage");
		final UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject param = new JSONObject();
		param.put("comId", comId);
		param.put("name", Ixvavex.getUTFString(comName));
		param.put("path", comPath);
		param.put("projectId", summary.getProjectID());
		// The service is skipped when the converted comName is null, and the reply is then an
		// empty object. Unlike getComponentInfo, the name goes under the key name and no type is
		// sent.
		if (Ixvavex.getUTFString(comName) != null) {
			jsonObject = componentManager.getComponentInfo(param, lang);
		}
		writeResponse(response, jsonObject.toString());
		return null;
	}

	/**
	 * dictId is fixed at -1 and only the items-name filter comes from the request; the list is
	 * wrapped as {"jsonArr": ...}.
	 */
	public ActionForward loadDataItemsList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		final UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		String itemsName = request.getParameter("itemsName");
		JSONObject param = new JSONObject();
		param.put("projectId", summary.getProjectID());
		param.put("dictId", -1);
		param.put("itemsName", Ixvavex.getUTFString(itemsName));

		JSONObject rtnJson = new JSONObject();
		rtnJson.put("jsonArr", dataItemService.queryDataItemsList(param));

		writeResponse(response, rtnJson.toString());
		return null;
	}

	@SuppressWarnings("unchecked")
	public ActionForward loadComponentData(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result = new JSONObject();
		String moduleName = request.getParameter("moduleName");
		String comPath = getBasePath(request, getBasePath(request, "") + "/uploadfile/" + getUserSummary(request).getProjectID() + File.separator + "/com_manage");
		final UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject param = new JSONObject();
		// The module name goes under the lower-case key modulename, whereas loadComponentChecks
		// sends moduleName; each key stays as written for its own service method.
		param.put("modulename", Ixvavex.getUTFString(moduleName));
		param.put("path", comPath);
		param.put("projectId", summary.getProjectID());
		// When the converted module name is null, the service is not called and the reply is {}
		// without dataList.
		if (Ixvavex.getUTFString(moduleName) != null) {
			result.put("dataList", componentManager.loadComponentData(param));
		}
		writeResponse(response, result.toString());
		return null;
	}

	public ActionForward loadComponentDesignInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject result = new JSONObject();
		// comId is parsed before anything else. A missing or non-numeric value throws
		// NumberFormatException out of the handler, and a valid one is sent as an int rather than
		// a string.
		int comId = Integer.parseInt(request.getParameter("comId"));
		final UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject param = new JSONObject();
		param.put("comId", comId);
		param.put("projectId", summary.getProjectID());
		result.put("jsonArr", componentManager.loadComponentDesignInfo(param));

		writeResponse(response, result.toString());
		return null;
	}

	@SuppressWarnings("unchecked")
	public ActionForward loadComponentChecks(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		String moduleName = request.getParameter("moduleName");
		String comId = request.getParameter("comId");
		// The converted module name is both the value sent and the gate: if it is null, the reply
		// is {} and the service is not called.
		String moduleDir = Ixvavex.getUTFString(moduleName);
		JSONObject result = new JSONObject();

		final UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject param = new JSONObject();
		param.put("comId", comId);
		param.put("moduleName", moduleDir);
		param.put("projectId", summary.getProjectID());
		if (moduleDir != null) {
			result.put("jsonArr", componentManager.loadComponentChecks(param));
		}
		writeResponse(response, result.toString());
		return null;
	}

	@SuppressWarnings("unchecked")
	public ActionForward getTimestamp(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject rtnJson = new JSONObject();
		JSONObject json = new JSONObject();
		json.put("flag", true);
		json.put("info", CommonUtils.nextUniqueMillis());
		rtnJson = json;
		writeResponse(response, rtnJson.toString());
		return null;
	}

	/**
	 * Writes nothing to the response and returns null, so the caller gets an empty body.
	 */
	public ActionForward uploadMoreScipt(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {

		return null;
	}

	/**
	 * 上传多个关联脚本文件到保存路径中,并为.bsh脚本解析行信息
	 * 不可以上传相同名称的脚本，如果存在相同则以最后一个为准
	 * 返回信息//upload file status|upload bsh file status
	 */
	@SuppressWarnings("unchecked")
	public ActionForward uploadRelationScipt(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject resultJson = new JSONObject();
		/*上传的文件*/
		FileItem fileItem = null;
		// Used as the size limit for the whole multipart request, not per file: 15 * 1024 * 1024 =
		// 15,728,640 bytes. A larger request makes parseRequest throw, and the outer catch turns
		// that into flag false with an empty listInfo.
		int maxFileSize = 15 * 1024 * 1024;
		final String contextPath = getBasePath(request, "/");
		final UserSummary uSummary = (UserSummary) request.getSession().getAttribute("Summary");
		final String sPath = contextPath + "/file/" + uSummary.getProjectID() + "/components";
		final String saveFileName = request.getParameter("saveDirectory");
		// saveDirectory is appended to the components folder. String.concat needs a non-null
		// argument, so a request without saveDirectory throws NullPointerException here, before
		// any JSON is written.
		File dirFile = new File(sPath.concat(File.separator).concat(saveFileName));
		File bshFile = null;
		List<StepState> rtnInfoList = new ArrayList<StepState>();
		List<File> bshFileList = new ArrayList<File>();
		// The target folder must resolve inside the components folder. "scripts" passes, while
		// "../other" resolves outside; the reply is then {"flag":false,"listInfo":[]} and nothing
		// is created on disk.
		if (!isWithinDirectory(new File(sPath), dirFile)) {
			resultJson.put("flag", false);
			resultJson.put("listInfo", rtnInfoList);
			writeResponse(response, resultJson.toString());
			return null;
		}
		/*创建上传保存的文件夹*/
		if (!dirFile.exists()) {
			// Runs only after the containment check, so a folder that resolves outside the
			// components folder is never created.
			dirFile.mkdirs();
		}
		try {
			// Set before parsing and overwritten with false only by the outer catch; a failed
			// write of a single file leaves it true and shows up as a FAIL entry instead.
			resultJson.put("flag", true);
			/*上传文件的缓存选项*/
			DiskFileItemFactory diskFactory = new DiskFileItemFactory();
			// Parts larger than 4,096 bytes are buffered in temporary files instead of memory.
			diskFactory.setSizeThreshold(4 * 1024);
			/*文件上传处理器*/
			ServletFileUpload sfu = new ServletFileUpload(diskFactory);
			sfu.setSizeMax(maxFileSize);
			/*得到上传文件集合*/
			List<FileItem> fileItemList = sfu.parseRequest(request);
			/*遍历集合*/
			for (Iterator<FileItem> it = fileItemList.iterator(); it.hasNext();) {
				fileItem = it.next();
				// Plain form fields are ignored; only file parts produce entries.
				if (fileItem.isFormField()) {

				} else {
					StepState stepState = new StepState();
					// Each file gets one entry whose remark is its lower-cased name and whose
					// state is YES after a successful write, or FAIL after any exception.
					stepState.setRemarks(fileItem.getName().toLowerCase());
					try {
						String pathName = dirFile.getAbsolutePath().concat(File.separator).concat(fileItem.getName());
						// Reset for each file so that a failed write leaves it null, and the .bsh
						// check below cannot pick up the previous file's handle.
						bshFile = null;
						File targetFile = new File(pathName);
						// A second containment check on the file itself: a part named "../x.bsh"
						// resolves outside dirFile, throws, and is recorded as FAIL without being
						// written.
						if (!isWithinDirectory(dirFile, targetFile)) {
							throw new IOException("invalid file name: " + fileItem.getName());
						}
						bshFile = targetFile;
						fileItem.write(bshFile);
						stepState.setState("YES");
					} catch (Exception e) {
						e.printStackTrace();
						stepState.setState("FAIL");
					}
					rtnInfoList.add(stepState);
					/*文件上传成功,读取脚本文件*/
					if (fileItem.getName().toLowerCase().endsWith(".bsh") && bshFile != null && bshFile.exists()) {
						bshFileList.add(bshFile);
						// An exception from readLines is not caught per file, so it reaches the
						// outer catch. flag becomes false and the remaining parts are skipped, but
						// the entries gathered so far are still returned.
						List<String> fileLineList = BshFileReader.instance.readLines(bshFile);
						for (String lineItem : fileLineList) {
							StepState stepLineState = new StepState();
							stepLineState.setRemarks(lineItem);
							stepLineState.setState("NO");
							rtnInfoList.add(stepLineState);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			resultJson.put("flag", false);
		}

		// Both the success and the failure path end here, so a reply that gets this far carries
		// flag and listInfo whatever happened in the loop.
		resultJson.put("listInfo", rtnInfoList); //返回上传文件信息及脚本内容信息

		writeResponse(response, resultJson.toString());
		return null;
	}

	/**
	 * 上传脚本文件
	 */
	public ActionForward uploadScipt(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// Unlike uploadRelationScipt, the parts are not written by this method. The parsed list
		// goes to the service together with the components root, saveDirectory, dataName, isRepeat
		// and the user name.
		final UserSummary uSummary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject resultJ = null;
		int maxFileSize = 15 * 1024 * 1024;
		final String contextPath = getBasePath(request, "/");
		final String sPath = contextPath + "/file/" + uSummary.getProjectID() + "/components";
		final String saveFileName = request.getParameter("saveDirectory");//dir at project

		// Only the components root is created here; saveDirectory is not joined to it in this
		// method.
		File dirFile = new File(sPath);

		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		String dataName = request.getParameter("dataName");
		// Boolean.valueOf gives true only for "true" in any letter case; an absent or different
		// value means false.
		boolean isRepeat = Boolean.valueOf(request.getParameter("isRepeat"));
		try {
			/* 上传文件的缓存选项 */
			DiskFileItemFactory diskFactory = new DiskFileItemFactory();
			diskFactory.setSizeThreshold(4 * 1024);
			/* 文件上传处理器 */
			ServletFileUpload sfu = new ServletFileUpload(diskFactory);
			sfu.setSizeMax(maxFileSize);
			/* 得到上传文件集合 */
			List fileItemList = sfu.parseRequest(request);
			/*fileItemList : 上传文件集合
			 * sPath 		: 上传文件保存绝对路径
			 * saveFileName : 保存名称
			 * dataName : 数据来源组件名称
			 * isRepeat : 是否替换上传
			 * userName : 上传用户
			 */
			resultJ = componentManager.uploadScript(fileItemList, sPath, saveFileName, dataName, isRepeat, getUserSummary(request).getUserName());
		} catch (Exception e) {
			log.error(e.getMessage());
			// Reaching the catch means uploadScript returned no value. A fresh object then carries
			// flag false and the fixed text "upload file fail", and the exception message goes
			// only to the log.
			if (resultJ == null) {
				resultJ = new JSONObject();
			}
			resultJ.put("flag", false);
			resultJ.put("errorInfo", "upload file fail");
		}

		writeResponse(response, resultJ.toString());
		return null;
	}

	/**
	 * 删除原有的脚本文件
	 */
	public ActionForward deleteUploadFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		final UserSummary uSummary = (UserSummary) request.getSession().getAttribute("Summary");
		final String contextPath = getBasePath(request, "/").concat("/file/" + uSummary.getProjectID() + "/components");
		final String sPath = contextPath;
		// saveDirectory is trimmed, so it must be present, or trim throws NullPointerException.
		// For example, "login" names the folder components/login and the file
		// components/xml/login.xml.
		final String dirPath = contextPath + File.separator + request.getParameter("saveDirectory").trim();

		//删除文件夹中的子文件
		File dirFile = new File(dirPath);
		File xmlFile = new File(sPath + File.separator + "xml" + File.separator + request.getParameter("saveDirectory").trim() + ".xml");
		// Both the folder and the xml file must resolve inside the components folder, or nothing
		// is deleted; either way the handler writes no body.
		if (!isWithinDirectory(new File(sPath), dirFile) || !isWithinDirectory(new File(sPath), xmlFile)) {
			return null;
		}
		//删除
		File[] files = dirFile.listFiles();
		if (files != null) {
			for (int i = 0; i < files.length; i++) {
				files[i].delete();
			}
		}
		dirFile.delete();
		//删除xml文件
		xmlFile.delete();

		return null;
	}

	/**
	 * 导入组件
	 */
	@SuppressWarnings("unchecked")
	public ActionForward importComponent(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {

		final UserSummary userSummary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject result = new JSONObject();
		final int maxFileSize = 15 * 1024 * 1024;
		// Uses the servlet context's real path instead of getBasePath, and stages the upload in
		// <real path>/file/<projectId>/tempFiles.
		final String contextPath = servlet.getServletContext().getRealPath("/");
		final String projectName = String.valueOf(userSummary.getProjectID());
		final String sPath = contextPath.concat("/file/" + projectName + "/tempFiles");
		File dirFile = new File(sPath);
		// Ends up holding the path of the last file part. With several files each one is written
		// but only the last is imported, and with no file part the service gets an empty filePath.
		String realFilePah = "";
		if (!dirFile.exists()) {
			dirFile.mkdirs();
		}
		try {
			/* 上传文件的缓存选项 */
			DiskFileItemFactory diskFactory = new DiskFileItemFactory();
			diskFactory.setSizeThreshold(4 * 1024);
			/* 文件上传处理器 */
			ServletFileUpload sfu = new ServletFileUpload(diskFactory);
			sfu.setSizeMax(maxFileSize);
			/* 得到上传文件集合 */
			List fileItemList = sfu.parseRequest(request);
			FileItem fileItem = null;
			/* 遍历集合 */
			for (Iterator it = fileItemList.iterator(); it.hasNext();) {
				fileItem = (FileItem) it.next();
				if (fileItem.isFormField()) {
				} else {
					realFilePah = sPath + File.separator + fileItem.getName();
					//删除上次上传的
					File tempXmlFile=new File(realFilePah);
					if (!isWithinDirectory(dirFile, tempXmlFile)) {
						throw new IOException("invalid file name: " + fileItem.getName());
					}
					tempXmlFile.delete();
					fileItem.write(new File(realFilePah));
				}
			}
			JSONObject param = new JSONObject();
			param.put("projectId", userSummary.getProjectID());
			param.put("filePath", realFilePah);
			// result is replaced only when importComponent returns; if it throws, the reply is the
			// initial empty object plus info.
			result = componentManager.importComponent(param);

		} catch (Exception e) {
			result.put("info", "failder");
			e.printStackTrace();
		}

		writeResponse(response, result.toString());
		return null;
	}

	/**
	 * 下载指定名称的脚本文件
	 */
	public ActionForward downloadScriptName(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		final UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		String realPath = servlet.getServletContext().getRealPath("/");
		final String comPath = realPath.concat("/file/" + summary.getProjectID() + "/components");
		String fileName = request.getParameter("filename");
		FileInputStream fis = null;
		ServletOutputStream sos = null;
		try {
			// The folder is the part of filename before its first underscore: "login_v1.bsh" is
			// looked up in components/login and matched by exact name. A name with no underscore
			// makes substring(0, -1) throw StringIndexOutOfBoundsException, which the IOException
			// handler does not catch, though finally still closes the output stream.
			sos = response.getOutputStream();
			// 文件名中"_"之前的部分为所在文件夹
			File dirFile = new File(comPath + "/" + fileName.substring(0, fileName.indexOf("_")));
			if (dirFile.exists()) {
				File[] files = dirFile.listFiles();
				for (int i = 0; i < files.length; i++) {
					File file = files[i];
					if (fileName.equals(file.getName())) {
						response.setContentType("application/x-msdownload");
						response.setHeader("Content-Disposition", "attachment;filename=" + fileName);
						fis = new FileInputStream(file);
						// The whole file is read into one buffer sized by available(). Headers are
						// set only on a match, so when no file matches, the response has no
						// attachment headers and an empty body.
						byte[] buffer = new byte[fis.available()];
						fis.read(buffer, 0, buffer.length);
						sos.write(buffer);
						sos.flush();
						break;
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closes the file stream and then the servlet output stream; a close error is printed,
			// not rethrown.
			try {
				if (fis != null) {
					fis.close();
				}
				if (sos != null) {
					sos.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the test.
	 * The target passes when it equals the base or starts with the base plus a separator; the
	 * added separator keeps "/d/components2/f" from passing for the base "/d/components". If
	 * either path cannot be resolved, the IOException yields false, which every caller here treats
	 * as a rejection.
	 */
	private static boolean isWithinDirectory(File baseDir, File target) {
		try {
			String basePath = baseDir.getCanonicalPath();
			String targetPath = target.getCanonicalPath();
			String prefix = basePath.endsWith(File.separator) ? basePath : basePath + File.separator;
			return targetPath.equals(basePath) || targetPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * getSession() with no argument creates a session when none exists; the JSONObject is built
	 * and dropped, and null is returned.
	 */
	private ActionForward noOpForward(ActionMapping mapping, ActionForm form, HttpServletRequest request) {
		request.getSession();
		new JSONObject();
		return null;
	}

	/**
	 * 获取组件树
	 */
	@SuppressWarnings("unchecked")
	public ActionForward getTree(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		String nodeId = request.getParameter("nodeId");
		String nameParam = request.getParameter("name");
		// A missing name or searchName becomes "", so the service never receives null for either
		// key.
		String name = nameParam == null ? "" : Ixvavex.getUTFString(nameParam);
		String searchParam = request.getParameter("searchName");
		String searchName = searchParam == null ? "" : searchParam;
		if (searchName != null) {
			searchName = Ixvavex.getUTFString(searchName);
		}
		// Any nodeId other than "*" is stored in the session as group_Name, and a session is
		// created if needed. A missing nodeId is also stored, and setAttribute with null removes
		// the attribute. nodeId itself is not sent to the service.
		if (!"*".equals(nodeId)) {
			request.getSession(true).setAttribute("group_Name", nodeId);
		}
		final UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject param = new JSONObject();
		param.put("name", name);
		param.put("searchName", searchName == null ? "" : searchName);
		param.put("projectId", summary.getProjectID());
		JSONObject jObject = new JSONObject();
		jObject.put("flag", true);
		// flag is always true in this reply; the tree from getComponentTree goes under jsonArr.
		jObject.put("jsonArr", componentManager.getComponentTree(param));

		writeResponse(response, jObject.toString());
		return null;
	}

	/**
	 * Sends the same fields as addGroup except tier.
	 */
	@SuppressWarnings("unchecked")
	public ActionForward storeComponentGroup(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject jObject = null;
		final String lang = getUserSummary(request).getLang();
		final UserSummary summary = getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		param.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
		param.put("parentId", request.getParameter("parentId"));
		param.put("userName", summary.getUserName());
		param.put("projectId", summary.getProjectID());
		jObject = componentManager.storeComponentGroup(param, lang);

		writeResponse(response, jObject.toString());
		return null;
	}

	/**
	 * Identifies the group by the raw id parameter, and sends no user name, unlike the create
	 * calls.
	 */
	@SuppressWarnings("unchecked")
	public ActionForward updateComponentGroup(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject jObject = null;
		final String lang = getUserSummary(request).getLang();
		final UserSummary summary = getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		param.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
		param.put("id", request.getParameter("id"));
		param.put("parentId", request.getParameter("parentId"));
		param.put("projectId", summary.getProjectID());
		jObject = componentManager.updateComponentGroup(param, lang);

		writeResponse(response, jObject.toString());
		return null;
	}

	/**
	 * Sends the raw id with the components folder built from the servlet context's real path.
	 */
	@SuppressWarnings("unchecked")
	public ActionForward deleteComponentGroup(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject jObject = null;
		final String lang = getUserSummary(request).getLang();
		final UserSummary summary = getUserSummary(request);
		String realPath = servlet.getServletContext().getRealPath("/");
		realPath = realPath.concat("/file/" + summary.getProjectID() + "/components");
		JSONObject param = new JSONObject();
		param.put("id", request.getParameter("id"));
		param.put("path", realPath);
		param.put("projectId", summary.getProjectID());
		jObject = componentManager.deleteComponentGroup(param, lang);

		writeResponse(response, jObject.toString());
		return null;
	}

	/**
	 * The service's result is written directly through toString(), without a wrapper object.
	 */
	@SuppressWarnings("unchecked")
	public ActionForward queryInheritChildCom(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		String name = Ixvavex.getUTFString(request.getParameter("name"));
		final UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject param = new JSONObject();
		param.put("name", name);
		param.put("projectId", summary.getProjectID());
		writeResponse(response, componentManager.queryInheritChildCom(param).toString());
		return null;
	}

	/**
	 * level goes through getUTFString like name, and the components folder is sent under path.
	 */
	@SuppressWarnings("unchecked")
	public ActionForward deleteComponentNode(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		String name = Ixvavex.getUTFString(request.getParameter("name"));
		String level = Ixvavex.getUTFString(request.getParameter("level"));
		final UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		String realPath = servlet.getServletContext().getRealPath("/");
		realPath = realPath.concat("/file/" + summary.getProjectID() + "/components");
		String comPath = realPath;
		JSONObject param = new JSONObject();
		param.put("name", name);
		param.put("path", comPath);
		param.put("level", level);
		param.put("projectId", summary.getProjectID());
		writeResponse(response, componentManager.deleteComponentNode(param).toString());
		return null;
	}

	/**
	 * Takes the same fields as addLeaf apart from tier, but its folder comes from the servlet
	 * context's real path rather than getBasePath.
	 */
	@SuppressWarnings("unchecked")
	public ActionForward storeComponent(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		final UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject jObject = new JSONObject();
		JSONObject param = new JSONObject();
		String lang = getUserSummary(request).getLang();
		String realPath = servlet.getServletContext().getRealPath("/");
		realPath = realPath.concat("/file/" + summary.getProjectID() + "/components");
		param.put("path", realPath);
		param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		param.put("version", Ixvavex.getUTFString(request.getParameter("version")));
		param.put("description", Ixvavex.getUTFString(request.getParameter("desc")));
		param.put("extendsComId", request.getParameter("extendsComId"));
		param.put("scriptName", request.getParameter("scriptName"));
		param.put("runId", request.getParameter("runId"));
		param.put("groupName", request.getParameter("groupName"));
		param.put("dataName", request.getParameter("dataName"));
		param.put("parentId", request.getParameter("parentId"));
		param.put("userName", getUserSummary(request).getUserName());
		param.put("projectId", getUserSummary(request).getProjectID());
		jObject = componentManager.storeComponent(param, lang);

		writeResponse(response, jObject.toString());
		return null;
	}

	/**
	 * Besides the component fields, it sends id to identify the record plus the raw oldName and
	 * deleteFile values; no lang is passed to this service call.
	 */
	@SuppressWarnings("unchecked")
	public ActionForward updateComponent(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject jObject = new JSONObject();
		JSONObject param = new JSONObject();
		final UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		String realPath = servlet.getServletContext().getRealPath("/");
		realPath = realPath.concat("/file/" + summary.getProjectID() + "/components");
		param.put("path", realPath);
		param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		param.put("version", Ixvavex.getUTFString(request.getParameter("version")));
		param.put("description", Ixvavex.getUTFString(request.getParameter("desc")));
		param.put("extendsComId", request.getParameter("extendsComId"));
		param.put("scriptName", request.getParameter("scriptName"));
		param.put("parentId", request.getParameter("parentId"));
		param.put("runId", request.getParameter("runId"));
		param.put("dataName", request.getParameter("dataName"));
		param.put("id", request.getParameter("id"));
		param.put("oldName", request.getParameter("oldName"));
		param.put("deleteFile", request.getParameter("deleteFile"));
		param.put("userName", getUserSummary(request).getUserName());
		param.put("projectId", getUserSummary(request).getProjectID());
		jObject = componentManager.updateComponent(param);

		writeResponse(response, jObject.toString());
		return null;
	}

	/**
	 * Takes attribute and type instead of the script, run and data fields, and sends no folder
	 * path.
	 */
	@SuppressWarnings("unchecked")
	public ActionForward addHandComponent(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jObject = new JSONObject();
		JSONObject param = new JSONObject();
		String lang = getUserSummary(request).getLang();
		param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		param.put("version", Ixvavex.getUTFString(request.getParameter("version")));
		param.put("description", Ixvavex.getUTFString(request.getParameter("desc")));
		param.put("attribute", Ixvavex.getUTFString(request.getParameter("attribute")));
		param.put("type", request.getParameter("type"));
		param.put("parentId", request.getParameter("parentId"));
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("userName", getUserSummary(request).getUserName());
		jObject = componentManager.addHandComponent(param, lang);

		writeResponse(response, jObject.toString());
		return null;
	}

	/**
	 * Only the raw id and the session's project id are sent.
	 */
	@SuppressWarnings("unchecked")
	public ActionForward getAttributeValueByComId(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jObject = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("id", request.getParameter("id"));
		param.put("projectId", getUserSummary(request).getProjectID());
		jObject = componentManager.getAttributeValueByComId(param);

		writeResponse(response, jObject.toString());
		return null;
	}

	/**
	 * Sends the same text fields as addHandComponent plus the raw id, without type or user name.
	 */
	@SuppressWarnings("unchecked")
	public ActionForward updateComAttributeInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject jObject = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		param.put("version", Ixvavex.getUTFString(request.getParameter("version")));
		param.put("description", Ixvavex.getUTFString(request.getParameter("desc")));
		param.put("attribute", Ixvavex.getUTFString(request.getParameter("attribute")));
		param.put("parentId", request.getParameter("parentId"));
		param.put("projectId", getUserSummary(request).getProjectID());
		param.put("id", request.getParameter("id"));
		jObject = componentManager.updateComAttributeInfo(param);

		writeResponse(response, jObject.toString());
		return null;
	}

	/**
	 * Sends the raw id with the components folder built from the servlet context's real path.
	 */
	@SuppressWarnings("unchecked")
	public ActionForward deleteComponent(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject jObject = new JSONObject();
		JSONObject param = new JSONObject();
		final UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		String realPath = servlet.getServletContext().getRealPath("/");
		realPath = realPath.concat("/file/" + summary.getProjectID() + "/components");
		param.put("id", request.getParameter("id"));
		param.put("path", realPath);
		param.put("projectId", getUserSummary(request).getProjectID());
		jObject = componentManager.deleteComponent(param);

		writeResponse(response, jObject.toString());
		return null;
	}

	@SuppressWarnings("unchecked")
	public ActionForward updateComponentName(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		String newNameParam = request.getParameter("newName");
		String oldNameParam = request.getParameter("oldName");
		String type = request.getParameter("type");
		String newName = Ixvavex.getUTFString(newNameParam);
		String oldName = Ixvavex.getUTFString(oldNameParam);
		final UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject param = new JSONObject();
		param.put("newName", newName);
		// The converted old name is sent under the key "oleName", not "oldName".
		param.put("oleName", oldName);
		param.put("type", type);
		param.put("projectId", summary.getProjectID());
		writeResponse(response, componentManager.updateComponentName(param).toString());
		return null;
	}

	public String Hello() {
		return "true";
	}

	public void setGroupName(String groupName) {
	}

	public JSONArray getScriptName(String arg) {
		return null;
	}

	public JSONObject deleteUseLessFile(String dirPath, String[] fileNames, int mode) {
		return null;
	}

	/**
	 * @description:导出.bsh文件
	 */
	public ActionForward downloadFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		String filename = Ixvavex.getUTFString(request.getParameter("scriptName"));

		final UserSummary userSummary = (UserSummary) request.getSession().getAttribute("Summary");
		String realPath = servlet.getServletContext().getRealPath("/");
		String parentFolder = realPath + "/file/" + userSummary.getProjectID() + "/components";

		try {
			// Everything keys off the text before the first underscore. scriptName "login_1" uses
			// the folder components/login, copies components/xml/login.xml to
			// components/login/login_1.xml if that file is missing, and zips the folder as
			// components/login.zip. A name without an underscore is used whole.
			String xmlFile = parentFolder + "/xml/" + filename.split("_")[0] + ".xml";
			String downLoadFileName = parentFolder + "/" + filename.split("_")[0];

			// The folder and the xml copy target must both resolve inside their parents, and the
			// folder must exist; otherwise nothing is sent and the body is empty.
			if (isWithinDirectory(new File(parentFolder), new File(downLoadFileName))
					&& isWithinDirectory(new File(downLoadFileName), new File(downLoadFileName + "/" + filename + ".xml"))
					&& new File(downLoadFileName).exists()) {
				// 判断打包文件夹下是否存在xml文件，如果存在，则不需要复制一份，如果不存在，则需要拷贝一份到压缩包下面
				if (!new File(downLoadFileName + "/" + filename + ".xml").exists()) {
					copyFile(xmlFile, downLoadFileName + "/" + filename + ".xml");
				}
				// The xml copy happens before zipping, so the archive includes it.
				scriptZIP(parentFolder, filename.split("_")[0]);

				byte[] inByte = null;
				response.setHeader("Content-Disposition", "attachment;filename=" + filename.split("_")[0] + ".zip");
				// The whole archive is read into memory at the size reported by available() and
				// sent. The zip file is then deleted from disk, while the copied xml stays in the
				// folder.
				InputStream inInputStream = new FileInputStream(new File(downLoadFileName + ".zip"));
				inByte = new byte[inInputStream.available()];
				inInputStream.read(inByte);
				inInputStream.close();
				OutputStream sos = response.getOutputStream();

				sos.write(inByte);
				sos.flush();
				sos.close();
				new File(downLoadFileName + ".zip").delete();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * 拷贝文件
	 * @args type="String" srcPath 复制源文件路径
	 * @args type="String" newPath 目标文件路径
	 */
	public void copyFile(String srcPath, String newPath) {
		int bytesum = 0;
		int byteread = 0;
		try {
			File oldfile = new File(srcPath);

			// A missing source is skipped without error and no target file is made. Otherwise
			// bytes are copied in 1,024-byte chunks until read returns -1.
			if (oldfile.exists()) { // 文件存在时
				InputStream inputstream = new FileInputStream(srcPath); // 读入原文件
				FileOutputStream fileoutputstream = new FileOutputStream(newPath);
				byte[] buffer = new byte[1024];
				while ((byteread = inputstream.read(buffer)) != -1) {
					bytesum += byteread; // 字节数 文件大小
					fileoutputstream.write(buffer, 0, byteread);
				}
				inputstream.close();
			}
		} catch (Exception e) {
			// On failure only the source path is logged, at info level, and the caller is not
			// told.
			log.info("复制源文件路径：" + srcPath);
		}
	}

	/**
	 * @description:将文件夹下的文件打包成 .zip文件
	 */
	public void scriptZIP(String parentFolder, String folderName) {
		// Creates <parentFolder>/<folderName>.zip beside the folder, not inside it, so the archive
		// never lists itself. Each direct child becomes one entry named by its bare file name and
		// is copied through a 2,048-byte buffer.
		int BUFFER = 2048;
		try {
			BufferedInputStream inputStream = null;
			FileOutputStream fos = new FileOutputStream(parentFolder + "/" + folderName + ".zip");
			ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(fos));
			ZipEntry entry;

			byte[] buffer = new byte[BUFFER];
			int count;
			// listFiles returns null when the folder is missing, and the resulting exception is
			// caught and printed like any other failure.
			File[] files = new File(parentFolder + "/" + folderName).listFiles();
			for (int i = 0; i < files.length; i++) {
				FileInputStream fis = new FileInputStream(files[i]);
				inputStream = new BufferedInputStream(fis, BUFFER);
				entry = new ZipEntry(files[i].getName());
				zos.putNextEntry(entry);
				while ((count = inputStream.read(buffer, 0, BUFFER)) != -1) {
					zos.write(buffer, 0, count);
				}
				inputStream.close();
			}
			zos.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	@SuppressWarnings("unchecked")
	public JSONObject isFileExit(String fileName) {
		return null;
	}

	/**
	 * @description:手工组件保存
	 */
	public ActionForward saveManualComponent(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws IOException {

		// Raw carriage returns and line feeds become the two-character escapes \r and \n before
		// parsing. A text value of "a", a line feed, then "b" therefore arrives as "a\nb" and
		// parses back into a line break. The replacement runs on the raw parameter, before
		// getUTFString.
		String jsonDate = Ixvavex.getUTFString(request.getParameter("detail").replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n"));
		final UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject jParams = JSONObject.fromObject(jsonDate);
		// The session's project id overwrites any projectId the client put in the detail JSON; the
		// same holds for every handler here that parses a JSON parameter.
		jParams.put("projectId", summary.getProjectID());
		writeResponse(response, componentManager.saveManualComponent(jParams).toString());
		return null;
	}

	@SuppressWarnings("unchecked")
	public JSONObject deleteManualComponent(String id) {
		return null;
	}

	/**
	 * update component data
	 */
	public ActionForward updateComponentData(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// fieldObj must be JSON object text; json-lib throws a JSONException on text it cannot
		// parse as an object, and nothing here catches it.
		String jsonDate = Ixvavex.getUTFString(request.getParameter("fieldObj"));
		final UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject jParams = JSONObject.fromObject(jsonDate);
		jParams.put("projectId", summary.getProjectID());
		writeResponse(response, componentManager.updateComponentData(jParams).toString());
		return null;
	}

	@SuppressWarnings("unchecked")
	public JSONObject setTreeStr(String treeStr) {
		return null;
	}

	/**
	 * 修改脚本内容
	 */
	public ActionForward updateSript(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		final Integer projectID = getUserSummary(request).getProjectID();
		// Same components folder as addLeaf. The service receives it with the converted script
		// text and file name, and no project id is sent.
		final String compDir = new StringBuilder(getBasePath(request, "/")).append("/file/").append(projectID).append("/components").toString();

		JSONObject jObject = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("path", compDir);
		param.put("script", Ixvavex.getUTFString(request.getParameter("script")));
		param.put("fileName", Ixvavex.getUTFString(request.getParameter("fileName")));
		jObject = componentManager.updateScript(param);

		writeResponse(response, jObject.toString());
		return null;
	}

	/**
	 * 通过主键值来获取脚本内容
	 */
	@SuppressWarnings("unchecked")
	public ActionForward toEditScriptByAr(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject jObject = new JSONObject();
		JSONObject param = new JSONObject();
		final Integer projectID = getUserSummary(request).getProjectID();
		// id must be numeric, or parseInt throws NumberFormatException before the service runs.
		final Integer pk_id = Integer.parseInt(request.getParameter("id"));

		// This path is built with backslashes: project 7 gives "file\7\components\" as the
		// argument to getBasePath. The client address from getIpAddr is sent along with it.
		param.put("path", getBasePath(request, "file\\".concat(projectID + "\\").concat("components\\")));
		param.put("clientIp", getIpAddr(request));
		param.put("projectId", projectID);
		param.put("pkId", pk_id);
		jObject = componentManager.toEditScriptByAr(param);

		writeResponse(response, jObject.toString());
		return null;
	}

	/**
	 * 修改组件的工艺校验信息
	 */
	@SuppressWarnings("unchecked")
	public ActionForward updateCheckInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// checkObj carries the check data as JSON text, and only projectId is added to it.
		final String jsonDate = Ixvavex.getUTFString(request.getParameter("checkObj"));
		final UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject jParams = JSONObject.fromObject(jsonDate);
		jParams.put("projectId", summary.getProjectID());
		writeResponse(response, componentManager.updateCheckInfo(jParams).toString());
		return null;
	}

	/**
	 * 保存组件工艺检查信息
	 */
	@SuppressWarnings("unchecked")
	public ActionForward storeCheckInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Reads the same checkObj parameter as updateCheckInfo; only the service call differs.
		final String jsonDate = Ixvavex.getUTFString(request.getParameter("checkObj"));
		final UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject jParams = JSONObject.fromObject(jsonDate);
		jParams.put("projectId", summary.getProjectID());
		writeResponse(response, componentManager.storeCheckInfo(jParams).toString());
		return null;
	}

	/**
	 * 复制引用字典
	 */
	@SuppressWarnings("unchecked")
	public ActionForward copyQuoteDict(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		// fieldItems must be JSON object text, because fromObject builds a JSONObject from it.
		final String jsonDate = Ixvavex.getUTFString(request.getParameter("fieldItems"));
		final UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject jParams = JSONObject.fromObject(jsonDate);
		jParams.put("projectId", summary.getProjectID());
		writeResponse(response, componentManager.copyQuoteDict(jParams).toString());
		return null;
	}

	/**
	 * 删除组件的工艺校验信息
	 */

	@SuppressWarnings("unchecked")
	public ActionForward deleteCheckInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// conIds is forwarded raw, in whatever form the client sends, together with the raw comId.
		final String ids = request.getParameter("conIds");
		JSONObject param = new JSONObject();
		param.put("conIds", ids);
		param.put("comId", request.getParameter("comId"));
		param.put("projectId", getUserSummary(request).getProjectID());
		writeResponse(response, componentManager.deleteCheckInfo(param).toString());
		return null;
	}

	/**
	 * 删除复制字典
	 */
	@SuppressWarnings("unchecked")
	public ActionForward deleteCopyQuote(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject param = new JSONObject();
		// Unlike conIds in deleteCheckInfo, ids goes through getUTFString.
		param.put("ids", Ixvavex.getUTFString(request.getParameter("ids")));
		param.put("projectId", getUserSummary(request).getProjectID());
		writeResponse(response, componentManager.deleteCopyQuote(param).toString());

		return null;
	}

	public JSONArray getEachComponentInfo(String groupName) {
		return null;
	}

	/**
	 * 模糊查询组件名称
	 */
	@SuppressWarnings("unchecked")
	public ActionForward getComByLikeName(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws IOException {
		JSONObject jObject = null;
		final UserSummary summary = getUserSummary(request);
		JSONObject param = new JSONObject();
		param.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		param.put("projectId", summary.getProjectID());
		jObject = componentManager.getComByLikeName(param);

		writeResponse(response, jObject.toString());
		return null;
	}

	/**
	 * 查询基础信息
	 */
	@SuppressWarnings("unchecked")
	public ActionForward queryBaseInfo(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// Only the project id is sent, and the first empty result object is replaced by the
		// service's.
		JSONObject result = new JSONObject();
		JSONObject param = new JSONObject();
		param.put("projectId", getUserSummary(request).getProjectID());
		result = componentManager.queryBaseInfo(param);
		writeResponse(response, result.toString());
		return null;
	}

	/**
	 *
	 * @description:加载全部运行环境信息
	 */
	public ActionForward loadRunEnviromentList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Wraps the environment list as {"jsonArr": ...}. The summary is read inline from the
		// session, so a missing "Summary" attribute throws NullPointerException.
		JSONObject result = new JSONObject(); //返回记录
		JSONObject param = new JSONObject();
		param.put("projectId", ((UserSummary) request.getSession().getAttribute("Summary")).getProjectID());
		result.put("jsonArr", componentManager.loadRunEnviromentList(param));
		writeResponse(response, result.toString());
		return null;
	}

	/**
	 * 保存数据
	 * */
	public ActionForward saveData(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// dataObj is parsed as JSON text and gets the session's project id before it is handed to
		// saveData.
		final UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject jParams = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("dataObj")));
		jParams.put("projectId", summary.getProjectID());
		writeResponse(response, componentManager.saveData(jParams).toString());
		return null;
	}

	@SuppressWarnings("unchecked")
	public ActionForward getComByAttribute(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// The whole obj parameter, parsed as JSON, is sent with the project id added.
		final UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject jParams = JSONObject.fromObject(Ixvavex.getUTFString(request.getParameter("obj")));
		jParams.put("projectId", summary.getProjectID());
		writeResponse(response, componentManager.getComByAttribute(jParams).toString());
		return null;
	}

	/**
	 * 下载脚本文件
	 */
	@SuppressWarnings("unchecked")
	public ActionForward downLoadScriptionFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		final UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		String realPath = servlet.getServletContext().getRealPath("/");
		realPath = realPath.concat("/file/" + summary.getProjectID() + "/components");
		JSONObject responseJson = null;
		final String comPath = realPath;
		final String comId = request.getParameter("comId");
		final String lang = getUserSummary(request).getLang();
		final Integer projectID = getUserSummary(request).getProjectID();

		JSONObject param = new JSONObject();
		param.put("path", comPath);
		param.put("comId", comId);
		param.put("lang", lang);
		param.put("projectId", projectID);
		// tempFile is a scratch folder from getBasePath(request, "file/tmpFile"). The service's
		// reply must hold a boolean flag, and when flag is true it must also hold outDir and
		// zipPath.
		param.put("tempFile", getBasePath(request, "file/tmpFile"));

		responseJson = componentManager.downLoadScriptionFile(param);
		// getBoolean throws when flag is absent, before anything is written.
		boolean flag = responseJson.getBoolean("flag");

		// The reply is written before cleanup, so the client gets the service's JSON even if the
		// deletes fail.
		writeResponse(response, responseJson.toString());
		if (flag) {
			// After a GC request, outDir and zipPath are deleted. File.delete removes outDir only
			// if it is a file or an empty folder.
			System.gc();
			String outPath = responseJson.getString("outDir");
			new File(outPath).delete();
			String zipPath = responseJson.getString("zipPath");
			new File(zipPath).delete();
		}
		return null;
	}

}
