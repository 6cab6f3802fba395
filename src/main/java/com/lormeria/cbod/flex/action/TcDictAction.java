/*
 * Struts dispatch handlers for a project's data dictionary: dictionaries, groups, items and item
 * values, plus file import and export. Each handler takes the caller's project ID from the
 * session's "Summary" attribute and decodes text parameters with Ixvavex.getUTFString. It packs
 * both into a JSONObject and passes that to the SubmitService held in hm. Most handlers serialize
 * the service's answer through writeResponse; the download streams a file instead. Each handler
 * returns a null forward, so Struts follows no page. Upload and download stage files on local disk
 * and delete them once the service call has finished.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.flex.factory.ServiceRegistry;
import com.lormeria.cbod.flex.service.SubmitService;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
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
 * 数据字典相关请求的处理
 */
public class TcDictAction extends BaseAction {

	/**
	 * 数据字典服务
	 */
	protected SubmitService hm = ServiceRegistry.getInstance().getSubmitService();
    
	// 临时文件存放目录
	public static final String TEMPFILES = "tempFiles";

	// 上传文件大小上限（15M）
	public static final int MAX_FILE_SIZE = 1024 * 1024 * 15;

	public static final String PAGEENCODING = "UTF-8";

	/**
	 * 取文件名中最后一段（去掉目录部分）
	 */
	private static String baseFileName(String name) {
		// Strips any directory part, treating both '/' and '\\' as separators because a browser
		// may send a full client path; a null name yields an empty string.
		if (name == null) {
			return "";
		}
		// Example: for "C:\\docs\\dict.xls" the last separator is at index 7, so the substring
		// from 8 is "dict.xls"; with no separator idx is -1 and the whole name is kept.
		int idx = Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\'));
		String base = name.substring(idx + 1);
		// A bare "." or ".." would name a directory when joined to a folder path, so both become
		// empty; a name ending in a separator also yields empty.
		if (".".equals(base) || "..".equals(base)) {
			return "";
		}
		return base;
	}
	
	
	/**
	 * 根据字典ID 查找所有字典项目数据
	 */
	@SuppressWarnings("unchecked")
	public ActionForward getAllDataItems(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		//定义json数组
		JSONArray jsonList = null;
		JSONObject jsonObject = null;

		// The session must hold a UserSummary under "Summary"; its project ID scopes every service
		// call in this class.
		UserSummary sum = (UserSummary) request.getSession().getAttribute("Summary");
		// A missing or non-numeric dictId makes parseInt throw before the service is called;
		// unlike the other handlers, which forward dictId as a string, this one sends the service
		// a number.
		int dictId = Integer.parseInt(request.getParameter("dictId"));

		JSONObject params = new JSONObject();
		params.put("projectId", sum.getProjectID());
		params.put("dictId", dictId);

		// The service result is wrapped under the key "jsonArr", the same envelope the list,
		// value, tree and info handlers use.
		jsonObject = new JSONObject();
		jsonObject.put("jsonArr", hm.queryAllDataItems(params));

		writeResponse(response, jsonObject.toString());
		// Returning null tells Struts the response is already written, so no forward is followed.
		return null;
	}

	
	/**
	 * 上传数据字典文件
	 */
	@SuppressWarnings("unchecked")
	public ActionForward upLoadDataFile(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Starts empty so that, if the try block throws before the service answers, the catch only
		// has to add the "info" flag to it.
		JSONObject jsonObject = new JSONObject();
		
		String tempPath = request.getRealPath((TEMPFILES + "/"));

		UserSummary summary = this.getUserSummary(request);

		// The user's language goes to importDataFile along with the parameters.
		String lang = summary.getLang();

		String filePath = ""; // 存储文件的路径
		File tempFile = null;

		try {
			// Parts larger than the 4096-byte threshold set below are buffered on disk by the
			// factory rather than in memory.
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// 设置缓冲区大小为 4K
			factory.setSizeThreshold(4096);
			// setSizeMax caps the whole multipart request at MAX_FILE_SIZE, 15 × 1024 × 1024 =
			// 15728640 bytes; a larger request makes parseRequest throw into the catch below.
			ServletFileUpload upload = new ServletFileUpload(factory);
			// 上传文件大小
			upload.setSizeMax(MAX_FILE_SIZE);

			// HttpServletRequest 解析上传请求
			List<FileItem> items = upload.parseRequest(request);

			// 遍历所有域
			for (FileItem item : items) {
				// Only file parts are kept and plain form fields are ignored; when several file
				// parts arrive, each replaces the temp file of the previous one, so only the last
				// file reaches the import.
				if (!item.isFormField()) {
					// 文件域
					String name = baseFileName(item.getName());
					// The extension, dot included, becomes the temp file's suffix: "dict.xls"
					// gives ".xls". With no dot the suffix is null, and File.createTempFile then
					// uses ".tmp".
					int dot = name.lastIndexOf('.');
					// 先删除之前的临时文件 若有
					if (tempFile != null) {
						tempFile.delete();
					}
					// The temp file gets a generated name in the JVM's default temporary
					// directory, so the client's file name never decides where it is written.
					tempFile = File.createTempFile("dict", dot >= 0 ? name.substring(dot) : null);
					filePath = tempFile.getPath();
					item.write(tempFile);
				}
			}

			// If no file part was sent, filePath is still the empty string when it reaches the
			// service.
			UserSummary sum = (UserSummary)request.getSession().getAttribute("Summary");

			JSONObject params = new JSONObject();
			params.put("projectId", sum.getProjectID());
			params.put("filePath", filePath);

			// On success the service's own JSONObject replaces the response object entirely.
			jsonObject = hm.importDataFile(params, lang);
		} catch (Exception e) {
			e.printStackTrace();
			jsonObject.put("info", "failder");
		} finally {
			// Runs on success and failure alike, and only after importDataFile has returned, so
			// the uploaded copy does not outlive the request.
			if (tempFile != null) {
				tempFile.delete();
			}
		}

		writeResponse(response, jsonObject.toString());
		return null;
	}

	
	/**
	 * 下载数据字典文件
	 */
	public ActionForward downLoadDataFile(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// The project ID comes from the session attribute, while the language comes from
		// getUserSummary.
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		
		String lang = getUserSummary(request).getLang();
		String dictId = request.getParameter("dictId");
		
		String fileName = request.getParameter("fileName");
		// The name is decoded first and then reduced by baseFileName, so only the last path
		// segment of the parameter is joined to tempFiles.
		fileName = baseFileName(Ixvavex.getUTFString(fileName));
		
		// 设置临时存放文件的位置
		String filePath = request.getRealPath(TEMPFILES + "\\" + fileName);

		// 得到对象的临时文件夹
		File dir = new File(request.getRealPath(TEMPFILES + "\\"));
		// The folder is created, with any missing parents, before the service is asked to write
		// into it.
		if (!dir.exists()) {
			// 创建临时目录及其上级目录
			dir.mkdirs();
		}
		
		try {
			JSONObject params = new JSONObject();
			params.put("projectId", summary.getProjectID());
			params.put("dictId", dictId);
			params.put("filePath", filePath);

			// The file is read back from filePath right after this call, so the export must leave
			// it there; if it does not, FileInputStream throws and the catch ends the request.
			hm.exportDataFile(params, lang);
			
			byte[] content = null;
			// The content type and the Content-Disposition header carrying the cleaned file name
			// are set before the output stream is obtained, since headers must precede the body.
			response.setContentType("application/x-msdownload");
			// 设置下载文件名
			response.setHeader("Content-Disposition", "attachment;filename="
					+ fileName);

			InputStream is = new FileInputStream(new File(filePath));
			// The whole file is read into one array sized by available() and copied to the
			// response in a single write.
			content = new byte[is.available()];
			is.read(content);
			is.close();
			// 获取响应输出流
			ServletOutputStream os = response.getOutputStream();
			os.write(content);
			os.flush();
			os.close();
		} catch (Exception e) {
			// Failures are only logged, and nothing further is written to the client.
			e.printStackTrace();
			return null;
		}finally{
			//删除本地文件
			File file = new File(filePath);
			// Deletes the exported file whether streaming succeeded or not; the finally block runs
			// even after the catch's return.
			file.delete();
		}
		return null;
	}
	
	
	
	/**
	 * 按字典ID 删除所有数据
	 */
	public ActionForward deleteDictById(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary"); 
		String dictId = request.getParameter("dictId");
		
		JSONObject params = new JSONObject();
		params.put("projectId", summary.getProjectID());
		params.put("dictId", dictId);
		// The service's JSONObject is sent back as is, with no "jsonArr" wrapper.
		JSONObject jsonObject = hm.deleteDictById(params);
		
		writeResponse(response, jsonObject.toString());
		return null;
	}

	

	
	/**
	 * 查询字典项目列表
	 */
	@SuppressWarnings("unchecked")
	public ActionForward loadDataItemsList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONArray jsonList = null;
		// Starts as an empty object so that a request without itemsName answers "{}" instead of
		// querying.
		JSONObject jsonObject = new JSONObject();

		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		String itemsName = request.getParameter("itemsName");
		String dictId = request.getParameter("dictId");
		
		if (itemsName != null) {
			itemsName = Ixvavex.getUTFString(itemsName);
		}
		
		if (itemsName != null) {
			
			JSONObject params = new JSONObject();
			params.put("projectId", summary.getProjectID());
			params.put("itemsName", itemsName);
			params.put("dictId", dictId);
			
			jsonObject = new JSONObject();
			jsonObject.put("jsonArr", hm.queryDataItemsList(params));
		}

		writeResponse(response, jsonObject.toString());
		return null;
	}

	
	/**
	 * 获取字典项目所有值
	 */
	@SuppressWarnings("unchecked")
	public ActionForward loadDataItemsValue(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		
		JSONArray jsonList = null;
		JSONObject jsonObject = new JSONObject();

		String itemsId = request.getParameter("itemsId");

		// Without itemsId the query is skipped and the handler writes "{}".
		if (itemsId != null) {
			JSONObject params = new JSONObject();
			params.put("itemsId", itemsId);
			params.put("projectId", summary.getProjectID());
			
			jsonObject = new JSONObject();
			jsonObject.put("jsonArr", hm.queryDataItemsValue(params));
		}

		writeResponse(response, jsonObject.toString());
		return null;
	}

	
	
	/**
	 * 查询数据字典树形结构
	 */
	@SuppressWarnings("unchecked")
	public ActionForward loadDataDicTree(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String dictName = request.getParameter("dictName");
		// A missing or empty dictName becomes "", so the tree query below still runs with an empty
		// name rather than being skipped.
		if (dictName == null || "".equals(dictName)) {
			dictName = "";
		} else {
			dictName = Ixvavex.getUTFString(dictName);
		}

		// parentId is passed through undecoded and may be null.
		String parentId = request.getParameter("parentId");
		if (dictName != null) {
			dictName = Ixvavex.getUTFString(dictName);
		}
		JSONArray jsonList = null;
		JSONObject jsonObject = null;

		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		
		if (dictName != null) {
			JSONObject params = new JSONObject();
			params.put("projectId", summary.getProjectID());
			params.put("dictName", dictName);
			params.put("parentId", parentId);
			
			jsonObject = new JSONObject();
			jsonObject.put("jsonArr", hm.queryDataDicTree(params));
		}

		writeResponse(response, jsonObject.toString());
		return null;
	}

	
	/**
	 * 查询数据字典
	 */
	@SuppressWarnings("unchecked")
	public ActionForward getDataDictByName(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// The search text arrives as "searchName" but goes to the service under the key "name"; an
		// absent value is sent as "".
		String dictName = request.getParameter("searchName");
		if (dictName == null || "".equals(dictName)) {
			dictName = "";
		} else {
			dictName = Ixvavex.getUTFString(dictName);
		}
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary"); 
		
		JSONObject params = new JSONObject();
		params.put("name", dictName);
		params.put("projectId", summary.getProjectID());
		
		JSONObject jsonObject = hm.queryDataDictByName(params);
		
		writeResponse(response, jsonObject.toString());
		return null;
	}

	
	/*****
	 * **存储数据字典信息
	 */
	@SuppressWarnings("unchecked")
	public ActionForward storeDataDicInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String dictObj = request.getParameter("dictObj");
		dictObj = Ixvavex.getUTFString(dictObj);
		
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		// dictObj must be a JSON object string; JSONObject.fromObject turns it directly into the
		// parameter map.
		JSONObject params = JSONObject.fromObject(dictObj);
		// put replaces any projectId the client placed inside dictObj, so the session's project
		// always applies.
		params.put("projectId", summary.getProjectID());
		
		JSONObject jsonObject = hm.storeDataDicInfo(params);	
		
		writeResponse(response, jsonObject.toString());
		
		return null;
	}
	

	/*****
	 * **增加数据字典组
	 */
	@SuppressWarnings("unchecked")
	public ActionForward addDataDicGroup(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String dictObj = request.getParameter("dictObj");
		dictObj = Ixvavex.getUTFString(dictObj);
		
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONObject params = JSONObject.fromObject(dictObj);
		params.put("projectId", summary.getProjectID());
		
		// Calls the same storeDataDicInfo service method as the handler above, so a group is
		// stored through the same path as a dictionary.
		JSONObject jsonObject = hm.storeDataDicInfo(params);
		
		writeResponse(response, jsonObject.toString());
		return null;
	}

	
	
	/******
	 * **更新数据字典组信息
	 */
	@SuppressWarnings("unchecked")
	public ActionForward updateDataDicInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String dictId = request.getParameter("dictId");
		String parentId = request.getParameter("parentId");
		String newDictName = request.getParameter("newDictName");
		String oldDictName = request.getParameter("oldDictName");
		// Each text field is decoded only when present and non-empty; null or "" is kept as is.
		if (newDictName == null || "".equals(newDictName)) {
		} else {
			newDictName = Ixvavex.getUTFString(newDictName);
		}
		if (oldDictName == null || "".equals(oldDictName)) {
		} else {
			oldDictName = Ixvavex.getUTFString(oldDictName);
		}
		String dictDesc = request.getParameter("dictDesc");
		if (dictDesc == null || "".equals(dictDesc)) {
		} else {
			dictDesc = Ixvavex.getUTFString(dictDesc);
		}
		
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONArray jsonList = null;
		JSONObject jsonObject = new JSONObject();
		
		// An absent newDictName skips the update and answers "{}"; oldDictName and dictDesc may
		// still be null in params.
		if (newDictName != null) {
			JSONObject params = new JSONObject();
			
			params.put("projectId", summary.getProjectID());
			params.put("parentId", parentId);
			params.put("dictId", dictId);
			params.put("newDictName", newDictName);
			params.put("oldDictName", oldDictName);
			params.put("dictDesc", dictDesc);
			
			jsonObject = hm.updateDataDicInfo(params);
		}

		writeResponse(response, jsonObject.toString());
		return null;
	}

	
	@SuppressWarnings("unchecked")
	/******
	 * **存储数据字典项目信息
	 */
	public ActionForward storeDataItems(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Sets UTF-8 decoding for the request body; it only affects parameters read after it, so
		// it must stay before the first getParameter call.
		request.setCharacterEncoding("UTF-8");
		String dictId = request.getParameter("dictId");
		String itemsName = request.getParameter("itemsName");
		if (itemsName == null || "".equals(itemsName)) {
		} else {
			itemsName = Ixvavex.getUTFString(itemsName);
		}
		String itemsDesc = request.getParameter("itemsDesc");
		if (itemsDesc == null || "".equals(itemsDesc)) {
		} else {
			itemsDesc = Ixvavex.getUTFString(itemsDesc);
		}
		String itemsType = request.getParameter("itemsType");
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONArray jsonList = null;
		JSONObject jsonObject = new JSONObject();		
		
		// itemsValues must be a JSON array string and is parsed before the itemsName check, so
		// parsing happens even when nothing is stored.
		String itemsValue = Ixvavex.getUTFString(request.getParameter("itemsValues"));
		JSONArray itemsValues = JSONArray.fromObject(itemsValue);

		if (itemsName != null) {
			JSONObject params = new JSONObject();
			
			params.put("dictId", dictId);
			params.put("projectId", summary.getProjectID());
			params.put("itemsName", itemsName);
			params.put("itemsDesc", itemsDesc);
			params.put("itemsType", itemsType);
			// The parsed array goes to the service under the singular key "itemsValue".
			params.put("itemsValue", itemsValues);
			
			jsonObject = hm.storeDataItems(params);
		}

		writeResponse(response, jsonObject.toString());
		return null;

	}

	
	/**
	 * 更新数据字典项目信息
	 */
	@SuppressWarnings("unchecked")
	public ActionForward updateDataItems(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		String itemsId = request.getParameter("itemsId");
		String dictId = request.getParameter("dictId");
		String itemsName = request.getParameter("itemsName");
		String oldItemsName = request.getParameter("oldItemsName");
		// oldItemsName is decoded without the null-or-empty guard used for the other text fields.
		oldItemsName = Ixvavex.getUTFString(oldItemsName);
		if (itemsName == null || "".equals(itemsName)) {
		} else {
			itemsName = Ixvavex.getUTFString(itemsName);
		}
		
		String itemsType = request.getParameter("itemsType");
		String itemsDesc = request.getParameter("itemsDesc");
		if (itemsDesc == null || "".equals(itemsDesc)) {
		} else {
			itemsDesc = Ixvavex.getUTFString(itemsDesc);
		}
		

		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONArray jsonList = null;
		JSONObject jsonObject = new JSONObject();

		String itemsValue = Ixvavex.getUTFString(request.getParameter("itemsValues"));
		JSONArray itemsValues = JSONArray.fromObject(itemsValue);

		// The update is keyed on itemsId; without it the handler answers "{}".
		if (itemsId != null) {
			JSONObject params = new JSONObject();

			params.put("projectId", summary.getProjectID());
			params.put("itemsId", itemsId);
			params.put("dictId", dictId);
			params.put("itemsName", itemsName);
			params.put("oldItemsName", oldItemsName);
			params.put("itemsType", itemsType);
			params.put("itemsDesc", itemsDesc);
			params.put("itemsValue", itemsValues);
			
			jsonObject = hm.updateDataItems(params);
		}

		writeResponse(response, jsonObject.toString());
		return null;
	}

	@SuppressWarnings("unchecked")
	/**
	 * 删除数据字典项目信息
	 */
	public ActionForward deleteDataItems(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		
		String itemsIds = request.getParameter("itemsIds");
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONArray jsonList = null;
		JSONObject jsonObject = new JSONObject();

		if (itemsIds != null) {
			JSONObject params = new JSONObject();
			
			params.put("projectId", summary.getProjectID());
			// itemsIds is forwarded as the raw parameter string; splitting several IDs is left to
			// the service.
			params.put("itemsIds", itemsIds);
			
			jsonObject = hm.deleteDataItems(params);
		}

		writeResponse(response, jsonObject.toString());
		return null;
	}
	

	/**
	 * 返回数据字典的信息
	 */
	@SuppressWarnings("unchecked")
	public ActionForward returnDictInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String dictId = request.getParameter("dictId");

		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONArray jsonList = null;
		JSONObject jsonObject = new JSONObject();

		if (dictId != null) {
			JSONObject params = new JSONObject();
			
			params.put("projectId", summary.getProjectID());
			params.put("dictId", dictId);
			
			jsonObject = new JSONObject();
			jsonObject.put("jsonArr", hm.queryDictInfo(params));
		}

		writeResponse(response, jsonObject.toString());
		return null;
	}

	/**
	 * 删除数据字典的信息
	 */
	@SuppressWarnings("unchecked")
	public ActionForward delDataDictInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String dictId = request.getParameter("dictId");
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONArray jsonList = null;
		JSONObject jsonObject = new JSONObject();

		// Without dictId nothing is deleted and "{}" is returned.
		if (dictId != null) {
			JSONObject params = new JSONObject();
			
			params.put("projectId", summary.getProjectID());
			params.put("dictId", dictId);
			
			jsonObject = hm.delDataDictInfo(params);
		}
		writeResponse(response, jsonObject.toString());
		return null;
	}
	
	
	
	/**
	 * 删除数据字典组
	 */
	@SuppressWarnings("unchecked")
	public ActionForward delDataDicGroup(ActionMapping mapping, ActionForm form,
    		              HttpServletRequest request, HttpServletResponse response)
                                 throws Exception {
		
		String dictArr = request.getParameter("dictArr");
		dictArr = Ixvavex.getUTFString(dictArr);
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		JSONArray jsonList = null;
		JSONObject jsonObject = null;

		// dictArr is parsed with JSONObject.fromObject, so it must be a JSON object string; the
		// session project ID is then put over any projectId it contains.
		JSONObject params = JSONObject.fromObject(dictArr);
		params.put("projectId", summary.getProjectID());

		jsonObject = hm.delDataDicGroup(params);

		writeResponse(response, jsonObject.toString());
		
		return null;
	}
	

	
	
	
}
