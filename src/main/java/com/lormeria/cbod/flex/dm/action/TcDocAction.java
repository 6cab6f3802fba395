/*
 * Serves a document-management front end through Struts action methods. Each method reads a JSON
 * request parameter (mostly "docObj") and adds server paths, the session user and often a
 * directory path from dirService.buildReport. It hands the result to one of the three services
 * obtained from ModuleLocator and writes the service's JSON back. File transfers work in a
 * temporary folder made for each call, <webroot>/DM/<userName>/<unique millis>, or
 * DM/down/<millis> when there is no session. Upload parses multipart data into that folder, and
 * downloads stream either one file or a zip of the folder. deleteFile clears the user's DM folder
 * and runs first in downloadFile, batchDownloadFile and restoreDoc.
 */
package com.lormeria.cbod.flex.dm.action;

import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.lormeria.cbod.flex.dm.category.service.CategoryBatchService;
import com.lormeria.cbod.flex.dm.category.service.CategoryManager;
import com.lormeria.cbod.flex.dm.category.service.CategoryService;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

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
import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipOutputStream;

/**
 * 文档管理对前台的操作
 */
public class TcDocAction extends BaseAction {

	/**
	 * Shared by every call on this action instance; it is used only inside upLoadFile, which is
	 * synchronized, so its format calls never run at the same time.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat(
			"yyyy-MM-dd HH:mm:ss");
	/**
	 * Supplies the top-level directory list and, through buildReport, the svnFileDirPath value
	 * that upload, download, content, history and restore all put on docObj from its dirId and
	 * dirName.
	 */
	private CategoryBatchService dirService = ModuleLocator.getInstance()
			.getCategoryBatchService(); // 文件目录
	/**
	 * Used only by getAllCate.
	 */
	private CategoryService categoryService = ModuleLocator.getInstance()
			.getDmCategoryService(); // 分类
	/**
	 * Does most of the work: tree, search, name checks, upload, fetch, history, restore and delete
	 * all go through this manager.
	 */
	private CategoryManager docService = ModuleLocator.getInstance().getCategoryManager(); // 文档

	/**
	 * 得到所有一级目录
	 * 
	 * @return 返回所有一级目录
	 * @throws Exception
	 */
	public ActionForward getAllDir(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject dirObj = new JSONObject();
		dirObj.put("parentId", 0);
		// The whole list comes from countAll, and its toString form is the response body.
		writeJsonResponse(response, dirService.countAll().toString());
		return null;
	}

	/**
	 * 获取所有分类
	 * 
	 * @return 返回所有的分类的列表
	 * @throws Exception
	 */
	public ActionForward getAllCate(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		writeJsonResponse(response, categoryService.listCategories(null)
				.toString());
		return null;
	}

	/**
	 * 一级目录下二级的文件或文件夹
	 * 
	 * @return 返回一级目录下二级的文件或文件夹
	 * @throws Exception
	 */
	public ActionForward getDocTree(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The "Summary" session attribute holds the logged-in user; it is null when nobody is
		// logged in, and the tree is still returned in that case.
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		JSONObject docObj = JSONObject.fromObject(Ixvavex.getUTFString(request
				.getParameter("docObj")));
		JSONObject returnObj = new JSONObject();
		// The service's object replaces the empty one, so the session flags below are added to the
		// service result itself.
		returnObj = docService.getCategory(docObj);
		// The front end gets "session" as the string "true" or "false", and accessLevel only when
		// a user is present.
		if (summary == null) {
			returnObj.put("session", "false");
		} else {
			returnObj.put("session", "true");
			returnObj.put("accessLevel", summary.getAccessLevel());
		}
		writeJsonResponse(response, returnObj.toString());
		return null;
	}

	/**
	 * 获得所有的文件
	 * 
	 * @return 返回所有文件
	 * @throws Exception
	 */
	public ActionForward getAllDoc(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		JSONObject returnObj = new JSONObject();
		// Same session tagging as getDocTree, but with no filter from the request.
		returnObj = docService.listAllCategories();
		if (summary == null) {
			returnObj.put("session", "false");
		} else {
			returnObj.put("session", "true");
			returnObj.put("accessLevel", summary.getAccessLevel());
		}
		writeJsonResponse(response, returnObj.toString());
		return null;
	}

	/**
	 * 模糊查询文件
	 * 
	 * @return 返回模糊查询的结果
	 * @throws Exception
	 */
	public ActionForward searchDoc(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject docObj = null;
		docObj = JSONObject.fromObject(Ixvavex.getUTFString(request
				.getParameter("docObj")));
		writeJsonResponse(response, docService.searchCategories(docObj)
				.toString());
		return null;
	}

	/**
	 * 验证上传的文件名是否存在
	 * 
	 * @throws Exception
	 */
	public ActionForward checkFileName(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject returnObj = null;
		// Array of names to check, sent as JSON text and decoded first.
		JSONArray fileNameArr = JSONArray.fromObject(Ixvavex.getUTFString(request
				.getParameter("fileNameArr")));
		returnObj = new JSONObject();
		// dirId is passed as the raw string, while fileName is decoded with getUTFString;
		// countCategories receives all three fields in one object.
		returnObj.put("dirId", request.getParameter("dirId"));
		returnObj.put("fileName", Ixvavex.getUTFString(request
				.getParameter("fileName")));
		returnObj.put("fileNameArr", fileNameArr);
		writeJsonResponse(response, docService.countCategories(returnObj)
				.toString());
		return null;
	}

	/**
	 * 上传文件
	 * 
	 * @throws Exception
	 */
	public synchronized ActionForward upLoadFile(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Without a user the reply is {"session":"false"}, written straight to the writer.
		if (getUserSummary(request) == null) {
			JSONObject sessionObj = new JSONObject();
			sessionObj.put("session", "false");
			response.getWriter().write(sessionObj.toString());
			return null;
		}
		// lang comes from getUserSummary, while the user name used for paths comes from the
		// "Summary" attribute read just below.
		String lang = getUserSummary(request).getLang();
		// A unique millisecond value names this call's folder, so two uploads of the same file
		// name land in different folders.
		Long localpath = CommonUtils.nextUniqueMillis();
		JSONObject returnObj = new JSONObject();
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		// Unlike the other methods, this docObj is parsed without getUTFString.
		JSONObject docObj = JSONObject.fromObject(request
				.getParameter("docObj"));
		// 服务器根目录
		String basePath = this.getServlet().getServletContext().getRealPath(
				"/");
		// 上传路径
		String filePath = basePath + "/DM/" + summary.getUserName() + "/"
				+ localpath;
		// 上传文件的本地路径
		String uploadFilePath = filePath + "/" + docObj.getString("fileName");
		// Example: user "u1" and millis 12345 give <root>/DM/u1/12345, with the file stored as
		// <root>/DM/u1/12345/report.doc.
		File file = new File(filePath);
		// 创建上传目录
		file.mkdirs();
		try {
			// The name check runs before the request body is parsed, so "a/b", "..\\x", ".." or an
			// empty name end in the catch below.
			if (!isPlainFileName(docObj.getString("fileName"))) {
				throw new IOException("Invalid file name: "
						+ docObj.getString("fileName"));
			}

			// 使用Apache文件上传组件处理文件上传步骤：
			// 创建一个DiskFileItemFactory工厂
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// 设置工厂的缓冲区的大小，当上传的文件大小超过缓冲区的大小时，就会生成一个临时文件存放到指定的临时目录当中。
			factory.setSizeThreshold(1024 * 4);
			// 创建一个文件上传解析器
			ServletFileUpload upload = new ServletFileUpload(factory);
			// 不限制上传文件大小
			upload.setSizeMax(-1);
			// 使用ServletFileUpload解析器解析上传数据，解析结果返回一个FileItem集合，每一个FileItem对应一个Form表单的输入项
			List<FileItem> list = upload.parseRequest(request);

			// Every non-form part is written to the same uploadFilePath, so with several file
			// parts the last one written is what remains.
			for (FileItem item : list) {
				if (!item.isFormField())
					// 第三方提供的方法直接写到文件
					item.write(new File(uploadFilePath));
			}
			// The service finds the uploaded copy through localReqFilePath.
			docObj.put("localReqFilePath", uploadFilePath);
			// With flag 1, creator, creation date, uploader and modified time are set and
			// findCategoryByField runs with lang. Any other flag adds svnFileDirPath, uploader and
			// modified time, then calls checkCategoryExists.
			if (docObj.getInt("flag") == 1) {
				docObj.put("docCreated", summary.getUserName());
				docObj.put("docCreateDate", dateFormat.format(new Date()));
				docObj.put("docUpLoad", summary.getUserName());
				docObj.put("lastModified", dateFormat.format(new Date()));
				docService.findCategoryByField(docObj, lang);
			} else {
				JSONObject jo = new JSONObject();
				jo.put("dirId", docObj.getInt("dirId"));
				jo.put("dirName", docObj.getString("dirName"));

				docObj.put("svnFileDirPath", dirService.buildReport(jo));
				docObj.put("docUpLoad", summary.getUserName());
				docObj.put("lastModified", dateFormat.format(new Date()));
				docService.checkCategoryExists(docObj);
			}
			// Only this success path puts docObj into the reply; after a failure the client
			// receives {}.
			returnObj.put("docObj", docObj);
			// The file is deleted before its folder because File.delete on a directory succeeds
			// only when it is empty.
			new File(uploadFilePath).delete();
			file.delete();
		} catch (Exception e) {
			// The exception is stored on docObj, which is not written to the response at this
			// point.
			docObj.put("errorInfo", e);
			e.printStackTrace();
		}
		response.getWriter().write(returnObj.toString());
		return null;
	}

	/**
	 * 判断文件名是否为不含目录部分的单个名称
	 */
	private static boolean isPlainFileName(String name) {
		// True only for a single, non-empty name with neither slash kind, other than "." and "..".
		// Example: "plan.doc" passes, "x/plan.doc" fails.
		return name != null && name.length() > 0 && name.indexOf('/') < 0
				&& name.indexOf('\\') < 0 && !".".equals(name)
				&& !"..".equals(name);
	}

	/**
	 * 下载文件
	 * 
	 * @return 返回文件下载
	 * @throws IOException
	 */
	public ActionForward downloadFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		// Clears the user's earlier temp folders before a new one is made; without a session
		// nothing is cleared.
		deleteFile(request, response);
		JSONObject returnObj = new JSONObject();
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		Long localpath = CommonUtils.nextUniqueMillis();
		// 项目地址
		String basePath = this.getServlet().getServletContext().getRealPath(
				"/");
		// 服务器根地址
		String svnPath = basePath + "/DM/";
		String filePath = null;
		if (summary != null) {
			filePath = basePath + "/DM/" + summary.getUserName() + "/"
					+ localpath;
		} else {
			// 为下载建立一个临时文件夹
			filePath = basePath + "/DM/down" + "/" + localpath;
		}
		JSONObject docObj = JSONObject.fromObject(Ixvavex.getUTFString(request
				.getParameter("docObj")));
		File returnFile = null;
		try {
			// Tells the service which folder to fetch the document into.
			docObj.put("localFileDirPath", filePath);
			JSONObject jo = new JSONObject();
			jo.put("dirId", docObj.getInt("dirId"));
			jo.put("dirName", docObj.getString("dirName"));
			docObj.put("svnFileDirPath", dirService.buildReport(jo));
			// tryCreateCategory returns the fetched copy's path in localFilePath; queryByName then
			// runs with the same docObj before streaming starts.
			JSONObject returnJson = docService.tryCreateCategory(docObj);
			docService.queryByName(docObj);
			// Copies in 4 KB chunks: read returns the byte count, or -1 at end, and exactly that
			// many bytes are written each pass.
			byte[] buffer = new byte[1024 * 4];
			// 设置下载
			response.setHeader("Content-Disposition", "attachment");
			InputStream ins = new FileInputStream(new File(returnJson
					.getString("localFilePath")));
			OutputStream os = response.getOutputStream();
			int i = 0;
			while ((i = ins.read(buffer)) != -1) {
				os.write(buffer, 0, i);
			}
			ins.close();
			os.flush();
			os.close();
			returnObj.put("info", "success");
		} catch (Exception e) {
			returnObj.put("info", "failuer");
			returnObj.put("errorInfo", e.getMessage());
			e.printStackTrace();
			writeJsonResponse(response, returnObj.toString());
		}
		return null;
	}

	/**
	 * 批量下载文件，打包为zip
	 * 
	 * @return 返回文件下载
	 * @throws IOException
	 */
	public ActionForward batchDownloadFile(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws IOException {
		deleteFile(request, response);
		JSONObject returnObj = new JSONObject();
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		Long localpath = CommonUtils.nextUniqueMillis();
		// 项目地址
		String basePath = this.getServlet().getServletContext().getRealPath(
				"/");
		// 服务器根地址

		String svnPath = basePath + "/DM/";
		String filePath = null;
		if (summary != null) {
			filePath = basePath + "/DM/" + summary.getUserName() + "/"
					+ localpath;
		} else {
			filePath = basePath + "/DM/down" + "/" + localpath;
		}
		// Backslashes are doubled before parsing so a path like C:\dir reaches the array as C:\dir
		// instead of being read as JSON escapes.
		JSONArray docObj = JSONArray.fromObject(Ixvavex
				.getUTFString(
						request.getParameter("docArr")).replace("\\", "\\\\"));
		File returnFile = null;
		try {

			// Fills the temp folder with the chosen documents; queryByIds then runs with the same
			// array before the folder is zipped.
			docService.queryByNameAndIds(filePath, docObj);
			docService.queryByIds(docObj);
			// The zip is written beside the folder: <folder>.zip.
			zip(filePath, filePath + ".zip");
			byte[] buffer = new byte[1024 * 4];
			response.setHeader("Content-Disposition", "attachment");
			InputStream ins = new FileInputStream(new File(filePath + ".zip"));
			OutputStream os = response.getOutputStream();
			int i = 0;
			while ((i = ins.read(buffer)) != -1) {
				os.write(buffer, 0, i);
			}
			ins.close();
			os.flush();
			os.close();
			returnObj.put("info", "success");
		} catch (Exception e) {
			returnObj.put("info", "failuer");
			returnObj.put("errorInfo", e.getMessage());
			e.printStackTrace();
			writeJsonResponse(response, returnObj.toString());
		}
		return null;
	}

	/**
	 * 
	 * 压缩文件 传递文件的所在的路径和压缩文件到那个地方去
	 */
	public void zip(String zipPath, String path) throws Exception {
		// Argument order flips here: zip takes (source, target), while createZipFile takes
		// (target, source).
		File f1 = new File(zipPath);
		createZipFile(path, f1);
	}

	/**
	 * 压缩文件 传递文件的所在的路径和压缩文件到那个地方去
	 */
	private void createZipFile(String filePath, File file) throws Exception {
		ZipOutputStream dos = new ZipOutputStream(new FileOutputStream(filePath));
		// Entry names are stored in GBK, so Chinese file names are encoded that way inside the
		// archive.
		dos.setEncoding("gbk");
		// The root starts with an empty path, so its files are named without a folder prefix.
		addToZip(dos, file, "");
		dos.close();
	}

	/**
	 * Recurses through the tree. A directory adds the entry path + "/" and then its children, and
	 * a file adds its bytes. Example: a root holding a.doc and sub/b.doc gives the entries "/",
	 * "a.doc", "sub/" and "sub/b.doc".
	 */
	private void addToZip(ZipOutputStream dos, File resourcesFile, String path)
			throws Exception {
		boolean isDirectory = resourcesFile.isDirectory();
		int BUFFER = 2048;
		byte data[] = new byte[BUFFER];
		int count;
		if (isDirectory) {
			File[] fileList = resourcesFile.listFiles();
			dos.putNextEntry(new ZipEntry(path + "/"));
			String targetName = "";
			// Keeps top-level children from getting a leading "/".
			targetName = (path.length() == 0 ? "" : path + "/");
			for (int i = 0; i < fileList.length; i++) {
				addToZip(dos, fileList[i], targetName + fileList[i].getName());
			}
		} else {
			// The entry stays open until the next putNextEntry or close, so the bytes copied below
			// belong to this entry.
			dos.putNextEntry(new ZipEntry(path));
			FileInputStream fi = new FileInputStream(resourcesFile);
			while ((count = fi.read(data, 0, BUFFER)) != -1) {
				dos.write(data, 0, count);
			}
			fi.close();
		}
	}

	/**
	 * 读取文件内容
	 * 
	 * @throws IOException
	 */
	public ActionForward getFileContents(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws IOException {
		JSONObject returnObj = new JSONObject();
		// 服务器根目录
		String basePath = this.getServlet().getServletContext().getRealPath(
				"/");
		JSONObject docObj = JSONObject.fromObject(Ixvavex.getUTFString(request
				.getParameter("docObj")));
		File returnFile = null;
		String returnContents = "";
		try {
			// Fetches into the shared DM folder, not a per-user temp folder.
			docObj.put("localFileDirPath", basePath + "/DM");
			JSONObject jo = new JSONObject();
			jo.put("dirId", docObj.getInt("dirId"));
			jo.put("dirName", docObj.getString("dirName"));
			docObj.put("svnFileDirPath", dirService.buildReport(jo));
			JSONObject returnJson = docService.tryCreateCategory(docObj);
			returnFile = new File(returnJson.getString("localFilePath"));
			java.io.FileReader fr = new java.io.FileReader(returnFile);
			BufferedReader br = new BufferedReader(fr);
			// Each line gets '\n' after it, so the text always ends with a newline and "\r\n"
			// endings become '\n'. Example: "a\r\nb" gives "a\nb\n".
			while (br.ready()) {
				returnContents += br.readLine() + '\n';
			}
			br.close();
			fr.close();
			returnObj.put("contents", returnContents);
			returnObj.put("info", "success");
		} catch (Exception e) {
			// On failure the reply has no "info" or "contents" and is still written below.
			e.printStackTrace();
		}
		writeJsonResponse(response, returnObj.toString());
		return null;
	}

	/**
	 * 获得文件版本历史
	 * 
	 * @throws Exception
	 */
	public ActionForward getDocHistory(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject returnObj = new JSONObject();
		JSONObject docObj = JSONObject.fromObject(Ixvavex.getUTFString(request
				.getParameter("docObj")));
		JSONObject jo = new JSONObject();
		jo.put("dirId", docObj.getInt("dirId"));
		jo.put("dirName", docObj.getString("dirName"));
		// History needs only the directory path; no local folder is set.
		docObj.put("svnFileDirPath", dirService.buildReport(jo));
		// 调用svn的历史
		returnObj = docService.loadCategoryTree(docObj);
		writeJsonResponse(response, returnObj.toString());
		return null;
	}

	/**
	 * 回滚文档
	 * 
	 * @throws Exception
	 */
	public ActionForward restoreDoc(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Clearing happens before the session check, and deleteFile does nothing without a user
		// anyway.
		deleteFile(request, response);
		Long localpath = CommonUtils.nextUniqueMillis();
		JSONObject returnObj = new JSONObject();
		JSONObject docObj = null;
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		if (summary == null) {
			returnObj.put("session", "false");
			writeJsonResponse(response, returnObj.toString());
			return null;
		}
		// 项目地址
		String basePath = this.getServlet().getServletContext().getRealPath(
				"/");
		// 本地临时目录
		String filePath = basePath +"/"+ "DM" + "/" + summary.getUserName()
				+ "/" + localpath;

		docObj = JSONObject.fromObject(Ixvavex.getUTFString(request
				.getParameter("docObj")));
		JSONObject jo = new JSONObject();
		jo.put("dirId", docObj.getInt("dirId"));
		jo.put("dirName", docObj.getString("dirName"));
		docObj.put("svnFileDirPath", dirService.buildReport(jo));
		// The service reads the restore folder from docLocalDirPath.
		docObj.put("docLocalDirPath", filePath);
		writeJsonResponse(response, docService.createCategory(docObj)
				.toString());
		return null;
	}

	/**
	 * 获取所有用户名
	 * 
	 * @throws Exception
	 */
	public ActionForward getAllUserName(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		writeJsonResponse(response, docService.queryAll().toString());
		return null;
	}

	/**
	 * 删除文件
	 * 
	 * @throws Exception
	 */
	public ActionForward delDocFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Reads the "langugae" attribute; when it is absent, string concatenation yields "null".
		String lang = "" + request.getSession().getAttribute("langugae");
		JSONObject docObj = null;
		docObj = JSONObject.fromObject(Ixvavex.getUTFString(request
				.getParameter("docObj")));
		// Deletion is carried out by updateField with the document object and lang.
		writeJsonResponse(response, docService.updateField(docObj, lang)
				.toString());
		return null;
	}

	/**
	 * 删除当前用户的临时文件
	 * 
	 * @param request
	 * @param response
	 */
	public void deleteFile(HttpServletRequest request,
			HttpServletResponse response) {
		// 服务器根目录
		String basePath = this.getServlet().getServletContext().getRealPath(
				"/");
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		String downLoad = basePath + "/DM";
		// Only a logged-in user's folder is cleared; DM/down is never touched here.
		if (summary != null) {
			String filePath = downLoad + "/" + summary.getUserName();
			File file = new File(filePath);
			if (file.exists()) {
				// Handles exactly two levels: files inside each subfolder are deleted, then the
				// entry itself. File.delete returns false instead of throwing, so a folder that
				// still holds nested folders stays in place.
				File[] files = file.listFiles();
				for (int i = 0; i < files.length; i++) {
					if (files[i].isDirectory()) {
						File[] fileFile = files[i].listFiles();
						for (int j = 0; j < fileFile.length; j++) {
							fileFile[j].delete();
						}
					}
					files[i].delete();
				}
			}
		}
	}

}
