/*
 * Struts handlers for test scenes, their dependent components, I/O arguments, data ports,
 * spreadsheet import and export, and review items. Each handler reads request parameters, often
 * through collectParamsJson with a list of names, and packs them into a JSONObject or Map. It
 * calls one method of the batch service and writes the returned JSONObject as the response body,
 * returning null so Struts forwards nowhere. addScene, editScene and deleteScene first ask the
 * operation service whether the requirement node is locked, and answer {"info":"review"} if it is.
 * A SceneBean kept in the session under "sceneBean" links several calls: loadColumns stores a
 * column result, setInfoBeforeimportSceneFile stores import parameters, importSceneFile reads
 * those and merges imported rows into the stored result, and getDataFromimportSceneFile returns
 * it.
 */
package com.ixvavex.testcenter.action;

import com.upload.multipart.UploadRequest;
import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.FormBean.SceneBean;
import com.ixvavex.testcenter.service.inter.TcBatchService;
import com.ixvavex.testcenter.service.inter.TcOperationService;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.ixvavex.testcenter.util.TcServiceLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

import com.lormeria.util.DateFormatUtil;

public class TcSceneAction extends BaseAction {
	
	/**
	 * Fetched once when the action instance is built and then used by every request that instance
	 * handles, so it must not hold per-request state.
	 */
	private TcBatchService sceneService = TcServiceLocator.getInstance().getBatchService();
	/**
	 * In this class it is only used for isNodeLocked, the review-lock check run before a scene is
	 * added, edited or deleted.
	 */
	protected TcOperationService reviewService = TcServiceLocator.getInstance().getOperationService();

	/**
	 * Folder under the web root, resolved with getRealPath. createFile writes generated
	 * spreadsheets here, outFile streams and then deletes them, and importSceneFile receives
	 * uploads here.
	 */
	public static final String TEMPFILES = "tempFiles";
	/**
	 * 15 * 1024 * 1024 = 15,728,640 bytes, passed to UploadRequest as the upload size limit.
	 */
	public static final int MAX_FILE_SIZE = 15*1024*1024;// 15M
	/**
	 * Used both as the multipart parsing encoding and as the charset of every response written
	 * through writeJsonResponse.
	 */
	public static final String PAGEENCODING = "UTF-8";

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// the scenes, their components and cases, and the data port bindings in the project's schema
		fillUserInfo(request, ModuleLocator.getInstance().getReportService());
		// fillUserInfo runs for the report service and then the model service before
		// BaseAction.execute dispatches to the handler method, so the handlers below run only
		// after both calls.
		fillUserInfo(request, ModuleLocator.getInstance().getModelService());
		return super.execute(mapping, form, request, response);
	}
	
	/**
	 * Loads the batch data of requirement reqId in the session user's project, also passing the
	 * web root's file-system path to the service.
	 */
	public ActionForward queryScene(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = null;
		// Starts as "{}" so that a null service result still sends a valid empty JSON object.
		String jsonStr = new JSONObject().toString();
				
		UserSummary summary = getUserSummary(request);
		String reqId = request.getParameter("reqId");
		try {
			JSONObject jsonNotOk = new JSONObject();
			JSONObject result = null;
			try {
				// Integer.valueOf throws NumberFormatException when reqId is missing or not
				// numeric; the inner catch below turns that into an empty-object reply.
				result = sceneService.loadBatchData(summary.getProjectID().toString(),Integer.valueOf(reqId),request.getRealPath("/"));
				if (result != null) {
					jsonStr = result.toString();
				}
			} catch (Exception e) {
				// Any failure here, whether a bad parameter or a service exception, yields "{}",
				// the same body as a null result.
				jsonStr = jsonNotOk.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	/**
	 * Forwards the sceneName and detail filters, exactly as the request sent them, to
	 * queryBatchRecord for the current project.
	 */
	public ActionForward querySceneByReq(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = null;
		String jsonStr = new JSONObject().toString();
				
		UserSummary summary = getUserSummary(request);
		try {
			JSONObject jsonNotOk = new JSONObject();
			JSONObject result = null;
			try {
				JSONObject j = new JSONObject();
				String name = request.getParameter("sceneName");
				String detail = request.getParameter("detail");
				j.put("sceneName", name);
				j.put("detail", detail);
				result = sceneService.queryBatchRecord(j,summary.getProjectID().toString());
				if (result != null) {
					jsonStr = result.toString();
				}
			} catch (Exception e) {
				jsonStr = jsonNotOk.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	

/**
 * Sends case name, scene detail, coverage and rbtTotal to saveBatchData; failures give "{}" as in
 * queryScene.
 */
public ActionForward queryCaseByScene(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = null;
		String jsonStr = new JSONObject().toString();
				
		UserSummary summary = getUserSummary(request);
		try {
			JSONObject jsonNotOk = new JSONObject();
			JSONObject result = null;
			try {
				JSONObject j = new JSONObject();
				String caseName = request.getParameter("caseName");
				String sceneDetail = request.getParameter("sceneDetail");
				String covStart = request.getParameter("coverage");
				String rbtStart = request.getParameter("rbtTotal");
				// A blank form field arrives as "", and it is turned into null so the service
				// receives no value rather than an empty string; rbtTotal gets the same treatment
				// just below.
				if("".equals(covStart)){
					covStart=null;
				}
				
				if("".equals(rbtStart)){
					rbtStart=null;
				}
				
				j.put("caseName", caseName);
				j.put("sceneDetail", sceneDetail);
				j.put("coverage", covStart);
				j.put("rbtTotal", rbtStart);
				result = sceneService.saveBatchData(j,summary.getProjectID().toString());
				if (result != null) {
					jsonStr = result.toString();
				}
			} catch (Exception e) {
				jsonStr = jsonNotOk.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}

	/**
	 * 场景新建，编辑时填充参数
	 * @param request
	 * @return
	 * @throws Exception
	 */
	private JSONObject fillSceneJSON(HttpServletRequest request) throws Exception{
		// Builds the shared parameter object for addScene and editScene: project id and user name
		// come from the session summary, and the rest are raw request parameters. Failures are
		// logged at debug level and rethrown, so callers see the original exception.
		JSONObject param = null;
		UserSummary summary = getUserSummary(request);
		try {
			String req_id=request.getParameter("reqId");
			String sceneId=request.getParameter("sceneId");
			String scene_name=request.getParameter("sceneName");
			String rbt_total = request.getParameter("sceneRBT");
			String scene_master = request.getParameter("sceneMaster");
			String scene_com = request.getParameter("sceneCom");
			String scene_desc = request.getParameter("sceneDesc");
			String scene_fileName = request.getParameter("fileName");
			String scene_filePath = request.getParameter("filePath");
			
			JSONObject obj = new JSONObject();
			obj.put("projectId", summary.getProjectID().toString());
			obj.put("userName", summary.getUserName());
			obj.put("reqId", req_id);
			obj.put("sceneId", sceneId);
			obj.put("sceneName", scene_name);
			
			// sceneRBT is only added when non-blank, so a blank field leaves the key out entirely
			// instead of sending an empty value.
			if(!CommonUtils.isBlankOrNull(rbt_total)){
				obj.put("sceneRBT", rbt_total);
			}
			obj.put("sceneMaster", scene_master);
			obj.put("sceneCom", scene_com);
			obj.put("sceneDesc", scene_desc);
			obj.put("fileName", scene_fileName);
			obj.put("filePath", scene_filePath);
			param=obj;
		} catch (Exception e) {
			log.debug("fillSceneJSON fail");
			throw e;
		}
		return param;
	}
	
	/**
	 * Deletes a scene record and then removes its folders under the web root.
	 */
	public ActionForward deleteScene(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = null;
		String jsonStr = new JSONObject().toString();
		
		UserSummary summary = getUserSummary(request);
		String reqId=request.getParameter("reqId");
		String sceneId=request.getParameter("sceneId");
		String arrScenePath = request.getParameter("targetSource");
		// targetSource is read outside the try blocks, so a missing parameter throws here and
		// propagates out of the action instead of yielding "{}". Example: "a/b,c/d" gives two
		// folders to remove.
		String arr[] = arrScenePath.split(",");
		String rootPath = request.getRealPath("/");
		String projectId = summary.getProjectID().toString();
		try {
			JSONObject jsonNotOk = new JSONObject();
			JSONObject result = new JSONObject();
			try {
				//需求处于审核锁定状态时不允许修改
				if(reviewService.isNodeLocked(summary.getProjectID().toString(), Integer.parseInt(reqId))){
					result.put("info", "review");
				}else{
					// Files are touched only after the service reports info "success", so the
					// record is removed before its folders.
					result = sceneService.startBatch(projectId,Integer.valueOf(reqId), sceneId);
					if("success".equals(result.get("info"))){
						File file = null;
						for (int i = 0; i < arr.length; i++) {
							// Forward slashes become backslashes before the entry is appended to
							// the root, so "uploadfile/scene_file/x" becomes
							// "uploadfile\scene_file\x".
							String filePath = arr[i].replace("/", "\\");
							file = new File(rootPath+filePath);
							// Entries whose canonical path falls outside the web root, for example
							// through "..", are skipped and nothing is deleted for them.
							if (!isInsideRoot(rootPath, file)) {
								continue;
							}
							// Deletion goes one level deep: direct children are removed, then the
							// folder itself. File.delete returns false without throwing for any
							// directory that still has contents.
							File[] files = file.listFiles();
							if(null != files){
								for (File f : files) {
									f.delete();
								}
							}
							
							file.delete();
						}
					}
				}
				if (result != null) {
					jsonStr = result.toString();
				}
			} catch (Exception e) {
				jsonStr = jsonNotOk.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	/**
	 * Unlike deleteScene there is no "{}" fallback here: exceptions from fillSceneJSON, the lock
	 * check or listBatchItems propagate to Struts.
	 */
	public ActionForward addScene(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String jsonStr = new JSONObject().toString();
		
		try {
			JSONObject jsonParam = fillSceneJSON(request);
			JSONObject result = new JSONObject();
			try {
				UserSummary summary = getUserSummary(request);
				//需求处于审核锁定状态时不允许修改
				if(reviewService.isNodeLocked(summary.getProjectID().toString(), Integer.parseInt(jsonParam.getString("reqId") ))){
					result.put("info", "review");
				}else{
					result = sceneService.listBatchItems(jsonParam);
				}
				
				if (result != null) {
					jsonStr = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	/**
	 * Updates a scene and then clears its previous folder. oldTargetSource is read outside the try
	 * blocks, so if it is missing the action throws before any update.
	 */
	public ActionForward editScene(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = null;
		String scriptTargetSource = request.getParameter("oldTargetSource");
		String path = scriptTargetSource.replace("/", "\\");
		String rootPath = request.getRealPath("/");
		String jsonStr = new JSONObject().toString();
		
		try {
			 JSONObject jsonParam = fillSceneJSON(request);
			 // oldSceneName is added on top of the fields from fillSceneJSON so the service
			 // receives both the old and the new name.
			 jsonParam.put("oldSceneName", request.getParameter("oldSceneName"));
			JSONObject result = new JSONObject();
			try {
				UserSummary summary = getUserSummary(request);
				//需求处于审核锁定状态时不允许修改
				if(reviewService.isNodeLocked(summary.getProjectID().toString(), Integer.parseInt(jsonParam.getString("reqId") ))){
					result.put("info", "review");
				}else{
					result = sceneService.cancelBatch(jsonParam);
					if("success".equals(result.get("info"))){
						File file = null;
						
						String filePath = path;
						file = new File(rootPath+filePath);
						// listFiles returns null when the path is not a directory, and the root
						// check also forces null for paths outside the root. In both cases neither
						// the children nor the folder itself is deleted, unlike in deleteScene.
						File[] files = isInsideRoot(rootPath, file) ? file.listFiles() : null;
						if(null != files){
							for (File f : files) {
								f.delete();
							}
							file.delete();
						}
						
					}
				}
				if (result != null) {
					jsonStr = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	/**
	 * Delegates to the inherited uploadFile with the scene upload folder and writes its JSON
	 * straight to the response writer rather than through writeJsonResponse.
	 */
	public ActionForward uploadFileScene(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String savePath = "/uploadfile/scene_file";
		JSONObject json = new JSONObject();
		JSONObject resultJson = uploadFile(request, response, savePath);
		response.getWriter().write(resultJson.toString());
		
		return null;
	}
	
	/**
	 * Gathers the nine listed parameters into j and fixes case_type at 2 before calling
	 * createBatch; any exception propagates.
	 */
	public ActionForward addDependCom(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = null;
		String jsonStr = new JSONObject().toString();
		String[] a = {"fk_scene_id","case_name","fk_com_id","case_role","description","dependCase","old_com_name","scriptName","pk_id"};
		JSONObject j = collectParamsJson(a, request);
		j.put("case_type",2);
		try {
			JSONObject result = null;
			result = sceneService.createBatch(j);
			if (result != null) {
				jsonStr = result.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	/**
	 * Sends the scene id and the pk_ids parameter to exportBatch.
	 */
	public ActionForward removeDependCom(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = null;
		String jsonStr = new JSONObject().toString();
		String[] a = {"fk_scene_id","pk_ids"};
		JSONObject j = collectParamsJson(a, request);
		try {
			JSONObject result = null;
			result = sceneService.exportBatch(j);
			if (result != null) {
				jsonStr = result.toString();
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	/**
	 * Sends only fk_scene_id to confirmBatch and writes its result as is.
	 */
	public ActionForward querySceneDependCom(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = null;
		String jsonStr = new JSONObject().toString();
		String[] a = {"fk_scene_id"};
		JSONObject j = collectParamsJson(a, request);
		JSONObject result;
		try {
			result = sceneService.confirmBatch(j);
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, result.toString());
		return null;
	}
	
	/**
	 * 加载指定场景号对应的有效组件集合，封装成JSON，并添加到session中
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadColumns(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The result is also cached in the session SceneBean, where importSceneFile later merges
		// imported rows into it.
		JSONObject json = null;
		String jsonStr = new JSONObject().toString();
		String[] a = {"fk_scene_id"};
		String isDefault = request.getParameter("isDefault");
		// Boolean.parseBoolean returns true only for "true" in any letter case, so a missing or
		// other value sends isDefault false.
		Boolean is = Boolean.parseBoolean(isDefault);
		JSONObject j = collectParamsJson(a, request);
		j.put("isDefault", is);
		JSONObject result;
		try {
			result = sceneService.reviewBatch(j);
			//把结果放入到session中
			SceneBean sceneBean = getSceneBean(request);
			Object data = result.get("data");
			// The "data" part is kept separately as the default data, while the whole result,
			// which importSceneFile later changes, is stored as the result.
			sceneBean.setDefaultData(data);
			sceneBean.setResult(result);
			setSceneBean(request, sceneBean);
			log.info("result.toString():"+result.toString());
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, result.toString());
		return null;
	}
	
	/**
	 * 封装列名和错误数据，转换成JSON集合
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward queryColumnsValue(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Wraps the list returned by listBatchErrors under "objList".
		JSONObject json = null;
		JSONObject result = new JSONObject();
		String jsonStr = new JSONObject().toString();
				
		try {
			String[] a = {"fk_scene_id"};
			JSONObject j = collectParamsJson(a, request);
			result.put("objList", sceneService.listBatchErrors(j));
			System.out.print("result:"+result.toString());
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, result.toString());
		return null;
	}
	
	/**
	 * Generates a spreadsheet from posted data into tempFiles and returns only its bare file name
	 * as "generateFile", which the client passes back to outFile.
	 */
	public ActionForward createFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject result = new JSONObject();
		try {
			JSONObject j = new JSONObject();
			String[] a = {"columnlen","fk_scene_id"};
			j = collectParamsJson(a, request);
			// The container has already decoded the parameter once and it is decoded again here,
			// so a literal "+" becomes a space. A "%" not followed by two hex digits makes
			// URLDecoder throw IllegalArgumentException, and a missing parameter throws as well.
			String data = URLDecoder.decode(request.getParameter("data"), "UTF-8");
			j.put("data", data);
		String fileName = "Scene_" + DateFormatUtil.formatDate(new Date()) + ".xls";
		// The service receives the full path built with a backslash separator, while only the bare
		// name goes back to the client.
		String path = request.getRealPath(TEMPFILES).concat("\\").concat(fileName);
		j.put("fileName", path);
		sceneService.importBatch(j);
		result.put("generateFile", fileName);
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, result.toString());
		return null;
	}
	
	/**
	 * Streams a generated file from tempFiles as an attachment and then deletes it, so each
	 * generated file can be downloaded only once.
	 */
	public ActionForward outFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
			FileInputStream in = null;
			ServletOutputStream out = null;
			try {
				String tmpFileName = request.getParameter("generateFile");
				// getName drops any directory part, so "dir/Scene_1.xls" resolves to
				// tempFiles\Scene_1.xls; the header just below still uses the raw parameter value.
				String path = request.getRealPath(TEMPFILES).concat("\\").concat(new File(tmpFileName).getName());
				byte content[] = (byte[])null;
			    //二进制流对应的文件类型
		 	    response.setContentType("application/x-msdownload");
			 	response.setHeader("Content-Disposition", "attachment;" + "filename=" + tmpFileName);
			 	File file = new File(path);
				in = new FileInputStream(file);
				// The buffer is sized by available() and filled with a single read call before the
				// stream is closed.
				content = new byte[in.available()];
				in.read(content, 0, content.length);
				in.close();
				out = response.getOutputStream();
				out.write(content);
				out.flush();
				out.close(); 
				// Exceptions are only printed, so a missing file leaves the response with the
				// headers set above and no body.
				file.delete();
			}catch(Exception e){
				e.printStackTrace();
			}
			return null;
	}
	
	/**
	 * 处理导入文件之类的临时参数
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward setInfoBeforeimportSceneFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Must be called before importSceneFile, which takes these three values from the session
		// bean instead of from the multipart request.
		String columnlen = request.getParameter("columnlen");
		String fk_scene_id = request.getParameter("fk_scene_id");
		String comExistColumn = request.getParameter("comExistColumn");
		SceneBean sceneBean = getSceneBean(request);
		sceneBean.setColumnlen(columnlen);
		sceneBean.setFk_scene_id(fk_scene_id);
		sceneBean.setComExistColumn(comExistColumn);
		// getSession(false) returns null when no session exists, so this handler needs a session
		// opened by an earlier request.
		HttpSession session = request.getSession(false);
		session.setAttribute("sceneBean", sceneBean);
		return null;
	}
	
	/**
	 * 导入场景文件
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward importSceneFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Imports an uploaded spreadsheet for a scene and merges the imported rows into the result
		// cached by loadColumns.
		JSONObject json = new JSONObject();
		String jsonStr = new JSONObject().toString();
		String[] a = {"columnlen","fk_scene_id","comExistColumn"};
		SceneBean sceneBean = getSceneBean(request);
		JSONObject j = collectParamsJson(a, request);
		// Values stored by setInfoBeforeimportSceneFile replace any same-named values
		// collectParamsJson took from the request.
		j.put("columnlen", sceneBean.getColumnlen());
		j.put("fk_scene_id", sceneBean.getFk_scene_id());
		j.put("comExistColumn", sceneBean.getComExistColumn());
		// The upload folder is created on demand because the multipart request stores the file
		// there.
		String path = request.getRealPath(TEMPFILES+"/");
		File f = new File(path);
		if(!f.exists()){
			f.mkdirs();
		}
		String realFilePath = "";
		try {
			String encoding = PAGEENCODING;
			 
			// Given the upload folder, MAX_FILE_SIZE and UTF-8; the file it reports is later read
			// from that folder and then deleted.
			UploadRequest multi = new UploadRequest(request,path,MAX_FILE_SIZE,encoding);
			
			//获取上传文件的名称，返回值是Enumeration
			Enumeration<?> files = multi.getFileNames();
			// Only the first file name is used. nextElement throws NoSuchElementException when
			// nothing was uploaded, and the catch below turns that into success false.
			String file = (String)files.nextElement();
			File movedFile = null;
			movedFile = multi.getFile(file);
			if (null != movedFile) {
				realFilePath = path + "/" + multi.getFileName(file);
				j.put("realFilePath", realFilePath);
				JSONObject importResult = sceneService.archiveBatch(j);
				// The uploaded copy is deleted right after archiveBatch returns, whatever the
				// import outcome.
				movedFile.delete();
					// success true only means the upload was processed. The import outcome is
					// carried separately: a failure adds info false and the service's "mes", while
					// a success adds neither.
					json.put("success", true);
					if("success".equals(importResult.getString("info"))){
						
						// Replaces "data" in the cached loadColumns result with the imported rows.
						// If loadColumns never ran, tmpResult is null and the stored result stays
						// null.
						JSONObject tmpResult = getSceneBean(request).getResult();
						if(tmpResult != null){
							tmpResult.put("data", importResult.get("mes"));
						}
						sceneBean.setResult(tmpResult);
						setSceneBean(request, sceneBean);
					}else{
						json.put("info", false);
						json.put("mes", importResult.getString("mes"));
					}
			}
		} catch (Exception e) {
			e.printStackTrace();
			json.put("success", false);
		}
		//在极端情况下也能保证返回值为json字符串
		response.getWriter().write(json.toString());
		return null;
	
	}
	
	public ActionForward getDataFromimportSceneFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Returns the result stored by loadColumns as updated by importSceneFile; the client calls
		// it after the upload reply.
		JSONObject json = new JSONObject();
		SceneBean sceneBean = getSceneBean(request);
		try {
			json = sceneBean.getResult();
		} catch (Exception e) {
			e.printStackTrace();
		}
		writeJsonResponse(response, json.toString());
		return null;

	}

	
	/**
	 * 根据场景数据生成用例
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward createCaseByScene(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Generates cases from posted scene data; the response is always purgeBatch's result, and
		// the follow-up calls' return values are ignored.
		JSONObject json = new JSONObject();
		JSONObject result = new JSONObject();
		try {
			String[] a = {"columnlen","fk_scene_id" };
			JSONObject j = collectParamsJson(a, request);
			j.put("data", request.getParameter("data"));
			
			result = sceneService.purgeBatch(j);
			// The value is parsed from its string form, so both a boolean true and the string
			// "true" count as success.
			boolean succes = Boolean.parseBoolean(result.get("success").toString());
			if(succes){ //生成成功才执行后续步骤
				// Both follow-up calls run only after purgeBatch succeeds, in this order:
				// isBatchValid gets the case_manage folder, then applyBatchFilter gets the
				// uploadfile root.
				Map<String,Object> map1 = new HashMap<String,Object>();
				map1.put("id", j.get("fk_scene_id"));
				map1.put("projectId", j.get("project_id"));
				map1.put("saveDir", request.getRealPath("/uploadfile/case_manage"));
				sceneService.isBatchValid(map1);
				
				Map<String,Object> map2 = new HashMap<String,Object>();
				map2.put("sceneId", j.get("fk_scene_id"));
				map2.put("projectId", j.getString("project_id")); // applyBatchFilter reads it as a string
				map2.put("saveDir", request.getRealPath("/uploadfile"));
				sceneService.applyBatchFilter(map2);
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, result.toString());
		return null;
	}
	
	/**
	 * 获取用例场景基本信息
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward querySenceBaseInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Sends fk_scene_id to closeBatch; unlike the "{}" fallback handlers, exceptions
		// propagate.
		JSONObject json = null;
		String jsonStr = new JSONObject().toString();
		try {
			String[] a = {"fk_scene_id"};
			JSONObject j = collectParamsJson(a, request);
			try {
				JSONObject result = null;
				result = sceneService.closeBatch(j);
				if (result != null) {
					jsonStr = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	/**
	 * 添加手工场景
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward addManualScene(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Sends the scene id, detail and precondition to resumeBatch.
		JSONObject json = null;
		String jsonStr = new JSONObject().toString();
		try {
		
			String[] a = {"fk_scene_id","detail","precondition"};
			JSONObject j = collectParamsJson(a, request);
			try {
				JSONObject result = null;
				result = sceneService.resumeBatch(j);
				if (result != null) {
					jsonStr = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	/**
	 * 点击手工用例后获取用例步骤数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward queryManualScene(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Sends fk_scene_id to pauseBatch and returns its result.
		JSONObject json = null;
		String jsonStr = new JSONObject().toString();
		try {
			String[] a = {"fk_scene_id"};
			JSONObject j = collectParamsJson(a, request);
			try {
				JSONObject result = null;
				result = sceneService.pauseBatch(j);
				if (result != null) {
					jsonStr = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	public ActionForward queryComList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// jsonStr starts as "" here, so a null service result gives an empty body rather than
		// "{}"; the handlers below up to removeDataport do the same.
		JSONObject json = null;
		String jsonStr = "";
		try {
		
			String[] a = {"fk_scene_id"};
			JSONObject j = collectParamsJson(a, request);
			try {
				JSONObject result = null;
				result = sceneService.scheduleBatch(j);
				if (result != null) {
					jsonStr = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	public ActionForward queryDependComData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = null;
		String jsonStr = "";
		try {
		
			// Parameter names are matched exactly as written, including fk_com_Id.
			String[] a = {"fk_scene_id","fk_com_Id","com_name","type"};
			JSONObject j = collectParamsJson(a, request);
			try {
				JSONObject result = null;
				result = sceneService.retryBatch(j);
				if (result != null) {
					jsonStr = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	
	/**
	 * 添加第三方组件的参数
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward addIOArg(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = null;
		String jsonStr = "";
		try {
		
			// Passes the seven listed parameters to mergeBatch.
			String[] a = {"fk_scene_id","oldName","paramValue","paramAssign","paramDesc","paramName","type"};
			JSONObject j = collectParamsJson(a, request);
			try {
				JSONObject result = null;
				result = sceneService.mergeBatch(j);
				if (result != null) {
					jsonStr = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	/**
	 * 选中列相对应的组件，点击选中参数之后，取得该组件对应的参数设置列表
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward getIOArg(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = null;
		String jsonStr = "";
		try {
		
			// Sends the scene id and type to splitBatch.
			String[] a = {"fk_scene_id","type"};
			JSONObject j = collectParamsJson(a, request);
			try {
				JSONObject result = null;
				result = sceneService.splitBatch(j);
				if (result != null) {
					jsonStr = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		writeJsonResponse(response, jsonStr);
		return null;
	}
	

public ActionForward getIOAssignByParamName(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
		throws Exception {
	JSONObject json = null;
	String jsonStr = "";
	try {
	
		// Looks up by scene id, type and paramName through queryBatchStatus.
		String[] a = {"fk_scene_id","type","paramName"};
		JSONObject j = collectParamsJson(a, request);
		try {
			JSONObject result = null;
			result = sceneService.queryBatchStatus(j);
			if (result != null) {
				jsonStr = result.toString();
			}
		} catch (Exception e) {
			throw e;
		}
	} catch (Exception e) {
		throw e;
	}
	writeJsonResponse(response, jsonStr);
	return null;
}

public ActionForward deleteIOArg(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
		throws Exception {
	JSONObject json = null;
	String jsonStr = "";
	try {
	
		// Sends the scene id, paramName and type to validateBatch.
		String[] a = {"fk_scene_id","paramName","type"};
		JSONObject j = collectParamsJson(a, request);
		try {
			JSONObject result = null;
			result = sceneService.validateBatch(j);
			if (result != null) {
				jsonStr = result.toString();
			}
		} catch (Exception e) {
			throw e;
		}
	} catch (Exception e) {
		throw e;
	}
	writeJsonResponse(response, jsonStr);
	return null;
}

public ActionForward addDataport(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
		throws Exception {
	JSONObject json = null;
	String jsonStr = "";
	try {
		// Sends the six listed parameters, including dataportId and paramName, to rollbackBatch.
		String[] a = {"fk_scene_id","headname","checksrule","desc","dataportId","paramName"};
		JSONObject j = collectParamsJson(a, request);
		try {
			JSONObject result = null;
			result = sceneService.rollbackBatch(j);
			if (result != null) {
				jsonStr = result.toString();
			}
		} catch (Exception e) {
			throw e;
		}
	} catch (Exception e) {
		throw e;
	}
	writeJsonResponse(response, jsonStr);
	return null;
}

public ActionForward removeDataport(ActionMapping mapping, ActionForm form,
		HttpServletRequest request, HttpServletResponse response)
		throws Exception {
	JSONObject json = null;
	String jsonStr = "";
	try {
	
		// Sends the scene id, dataportId and paramName to lockBatch.
		String[] a = {"fk_scene_id","dataportId","paramName"};
		JSONObject j = collectParamsJson(a, request);
		try {
			JSONObject result = null;
			result = sceneService.lockBatch(j);
			if (result != null) {
				jsonStr = result.toString();
			}
		} catch (Exception e) {
			throw e;
		}
	} catch (Exception e) {
		throw e;
	}
	writeJsonResponse(response, jsonStr);
	return null;
}


	public ActionForward loadProjUsersAvaliable(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		
		// Reads the "Summary" session attribute directly; getSession() creates an empty session
		// when none exists, in which case the cast value is null.
		Object sp=request.getSession().getAttribute("Summary");
		// The project id goes through its string form to an int, so the service receives a number
		// here while most handlers send a string.
		int projectId=Integer.valueOf(((UserSummary)sp).getProjectID().toString());
		
		String sceneId=request.getParameter("sceneId");
		JSONObject data=new JSONObject();
		data.put("sceneId", sceneId);
		data.put("projectId", projectId);
		json.put("userlist", sceneService.listBatchSummary(data));
		response.getWriter().write(json.toString());
		return null ;
	}
		
		public ActionForward queryReviewItems(ActionMapping mapping, ActionForm form,
				HttpServletRequest request, HttpServletResponse response)
				throws Exception {
			JSONObject json = null;
			String jsonStr = new JSONObject().toString();
			JSONObject jsonNotOk = new JSONObject();
			JSONObject j = new JSONObject();
			JSONObject result = null;
			
			String activeType = request.getParameter("type");
			// Parsed outside the try block, so a missing or non-numeric sceneId throws out of the
			// action instead of yielding "{}".
			Integer sceneId = Integer.valueOf(request.getParameter("sceneId"));
			try {
				UserSummary summary = getUserSummary(request);
				j.put("sceneId", sceneId);
				j.put("projectId", summary.getProjectID().toString());
				j.put("userId", summary.getUserID());
				// type 1 calls getBatchDetail and type 2 calls dispatchBatch. Any other number
				// leaves result null and sends "{}", as does a non-numeric type.
				if(Integer.valueOf(activeType)==1){
					result = sceneService.getBatchDetail(j);
				}else if(Integer.valueOf(activeType)==2){
					result = sceneService.dispatchBatch(j);
				}
				if (result != null) {
					jsonStr = result.toString();
				}
			} catch (Exception e) {
				jsonStr = jsonNotOk.toString();
			}
			writeJsonResponse(response, jsonStr);
			return null;
		}
		

		/**
		 * 审核操作的提交处理方法---------该需求被审核结束，参数收集
		 * @param mapping
		 * @param form
		 * @param request
		 * @param response
		 * @return
		 * @throws Exception
		 */		
		public ActionForward reviewReqItems(ActionMapping mapping, ActionForm form,
				HttpServletRequest request, HttpServletResponse response)
				throws Exception {
			JSONObject json = null;
			String jsonStr = new JSONObject().toString();
					
			try {
				String reviewId=request.getParameter("reviewId");
				String status=request.getParameter("status");
				String remark=request.getParameter("remark");
				String username=request.getParameter("username");
				String sceneId=request.getParameter("sceneId");
				JSONObject j=null;
				JSONObject result = null;
				try {
				UserSummary summary = getUserSummary(request);
					// 评审人还须是库中该评审项记录的评审人（flag为1即当前用户），不能只信请求里的用户名
					JSONObject q = new JSONObject();
					q.put("sceneId", sceneId);
					q.put("projectId", summary.getProjectID().toString());
					q.put("userId", summary.getUserID());
					boolean isReviewer = false;
					// isReviewer is OR-accumulated over all items, so one match is enough.
					// Example: reviewId "12" with items {itemId:12,flag:0} and {itemId:12,flag:1}
					// gives true. itemId is compared through String.valueOf, so numeric and string
					// ids both match.
					for (Object o : sceneService.dispatchBatch(q).getJSONArray("objList")) {
						JSONObject item = (JSONObject) o;
						isReviewer |= String.valueOf(item.get("itemId")).equals(reviewId) && item.getInt("flag") == 1;
					}
					// Both checks must pass: the posted username must equal the session user name,
					// and the row check above must succeed. Otherwise the reply is info "notfit"
					// and finishBatch is not called. A missing username throws here.
					if(username.equals(summary.getUserName()) && isReviewer){
						j = new JSONObject();
						j.put("reviewId", reviewId);
						j.put("status", status);
						j.put("remark", remark);
						j.put("sceneId", sceneId);
						j.put("projectId", summary.getProjectID().toString());
						result = sceneService.finishBatch(j);
					}else{
						result = new JSONObject();
						result.put("info", "notfit");
					}
					
					if (result != null) {
						jsonStr = result.toString();
					}
				} catch (Exception e) {
					throw e;
				}
			} catch (Exception e) {
				throw e;
			}
			writeJsonResponse(response, jsonStr);
			return null;
		}
		
		/**
		 * 审核操作确认对应用户的提交，--------加入到被审核需求列表中，参数收集
		 * @param mapping
		 * @param form
		 * @param request
		 * @param response
		 * @return
		 * @throws Exception
		 */		
		public ActionForward deleteReqItems(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
			// Sends the review id, scene id and current project to suspendBatch.
			JSONObject json = null;
			String jsonStr = new JSONObject().toString();
			JSONObject j=null;		
			
			try {
				String reviewId=request.getParameter("reviewId");
				String sceneId=request.getParameter("sceneId");
				JSONObject result = null;
				try {
					j = new JSONObject();
					j.put("reviewId", reviewId);
					j.put("sceneId", sceneId);
					UserSummary summary = getUserSummary(request);
					j.put("projectId", summary.getProjectID().toString());
					result = sceneService.suspendBatch(j);
					if (result != null) {
						jsonStr = result.toString();
					}
				} catch (Exception e) {
					throw e;
				}
			} catch (Exception e) {
				throw e;
			}
			writeJsonResponse(response, jsonStr);
			return null;
		}
		
		
		
		/**
		 * 将正在审核列表中的需求重新加入被审核队列，--------同时在待审核需求列表中删除，参数收集
		 * @param mapping
		 * @param form
		 * @param request
		 * @param response
		 * @return
		 * @throws Exception
		 */		
		public ActionForward reviewClearItem(ActionMapping mapping, ActionForm form,
				HttpServletRequest request, HttpServletResponse response)
				throws Exception {
			// Re-queues the scene's review with the current user id as creator through
			// enqueueBatch.
			JSONObject json = null;
			String jsonStr = new JSONObject().toString();
			JSONObject j=null;
			try {
				j = new JSONObject();
				UserSummary summary = getUserSummary(request);
				j.put("creator", summary.getUserID());
				j.put("sceneId", request.getParameter("sceneId"));
				j.put("projectId", summary.getProjectID().toString());
				
				JSONObject result = sceneService.enqueueBatch(j);
				if (result != null) {
					jsonStr = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}
			
			
			
			writeJsonResponse(response, jsonStr);
			return null;
		}
		
		
		/**
		 * 组件解绑
		 * @param mapping
		 * @param form
		 * @param request
		 * @param response
		 * @return
		 */
		public ActionForward UnbindCase(ActionMapping mapping, ActionForm form,
				HttpServletRequest request, HttpServletResponse response) throws IOException {
			// Only IOException is declared, so anything buildBatchResult throws must be unchecked;
			// the single caseId parameter is passed under the key "caseIds".
			String jsonStr = new JSONObject().toString();
			JSONObject result = null;

			UserSummary summary = getUserSummary(request);
			HashMap<String,Object> map = new HashMap<String,Object>();
			map.put("caseIds", request.getParameter("caseId"));
			map.put("projectId", summary.getProjectID().toString());

			result = sceneService.buildBatchResult(map);
			if (result != null) {
				jsonStr = result.toString();
			} 
			writeJsonResponse(response, jsonStr);
			return null;
		}

		
		/**
		 * 获取用例场景的参数列表传给前端
		 * @param request
		 * @return
		 */
		private SceneBean getSceneBean(HttpServletRequest request){
			// Requires an existing session. The fallback bean is not stored, so changes to it are
			// lost unless the caller passes it to setSceneBean.
			HttpSession session = request.getSession(false);
			SceneBean obj = (SceneBean)session.getAttribute("sceneBean");
			if(obj == null){
				obj = new SceneBean();
			}
			return obj;
		}
		/**
		 * 判断文件是否位于应用根目录之下
		 * @param rootPath
		 * @param file
		 * @return
		 * @throws IOException
		 */
		private static boolean isInsideRoot(String rootPath, File file) throws IOException {
			// Canonical paths resolve ".." and symbolic links before comparing. Example: root
			// /srv/app and file /srv/app/../app2/f give /srv/app2/f, which does not start with
			// /srv/app/ and so is rejected.
			if (rootPath == null) {
				return false;
			}
			String base = new File(rootPath).getCanonicalPath();
			// The trailing separator keeps a sibling such as /srv/app2 from matching root
			// /srv/app, and it also makes the root folder itself return false.
			if (!base.endsWith(File.separator)) {
				base = base + File.separator;
			}
			return file.getCanonicalPath().startsWith(base);
		}
		/**
		 * 保存用例场景参数列表
		 * @param request
		 * @param sceneBean
		 */
		private void setSceneBean(HttpServletRequest request,SceneBean sceneBean){
			// Needs an existing session like getSceneBean. The attribute is removed and then set
			// again, so the session always holds the given object.
			HttpSession session = request.getSession(false);
			session.removeAttribute("sceneBean");
			session.setAttribute("sceneBean", sceneBean);
		}
		@Override
	    protected void writeJsonResponse(HttpServletResponse response, String jsonStr)
	            throws IOException {
	        // Encoding and content type are set before getWriter is first called, because a
	        // charset set after the writer is obtained no longer affects it.
	        response.setCharacterEncoding(PAGEENCODING);
	        response.setContentType("application/json");
	        response.getWriter().print(jsonStr);
	    }
}
