/*
 * Struts dispatch actions that store, list, describe, delete and send attachments. Each handler
 * reads request parameters and the current user's project ID from getUserSummary, builds a JSON
 * condition or parses a multipart upload, and hands the work to a new FileAction. The result is
 * written straight to the response as JSON or raw bytes. Files sit under a "file" folder of the
 * web root, split by project ID; bug and run-case attachments go one level deeper, by category and
 * then by a time folder. Every handler returns null, so no forward follows the written response.
 */
package com.lormeria.cbod.flex.action;

import com.ralrivo.tc.dao.TestCenterConstants;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.requirement.FileAction;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class UploadAction extends BaseAction implements TestCenterConstants{
	//文件上传允许的最大容量 /单位byte
	private int maxUploadSize = (1024*1024) * 15;
	
	/**
	 * 提供文件上传
	 * 请求数据
	 *  modelType :模块类型
	 *  modelId:模块上级ID
	 *  remark:说明
	 *  modifyDate :修改日期
	 *  size :文件大小
	 *  file :文件内容
	 */
	public ActionForward addRequirementFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject result = new JSONObject();
		//模块类型
		String modelType = request.getParameter("modelType");
		//指向的模块ID
		String modelId = request.getParameter("modelId");
		//说明
		String remark = request.getParameter("remark");
		//修改日期
		String modifyDate = request.getParameter("modifyDate");
		//大小
		String size= request.getParameter("size");
		//文件存储总路径
		String path = resolvePath(request,"/file/");
		try{
			UserSummary us = getUserSummary(request);
			JSONObject condition = new JSONObject();
			condition.put("moduleId", request.getParameter("modelId"));
			condition.put("projectId", getUserSummary(request).getProjectID());
			condition.put("userName", getUserSummary(request).getUserName());
			condition.put("module", modelType);
			// For project 7 the upload goes to path + "/7", so each project keeps its own folder
			// under the resolved file root.
			String uploadPath = path+"/"+getUserSummary(request).getProjectID();
			//创建一个DiskFileItemFactory 工厂，再利用工厂构建一个上传文件的顶级对象ServletFileUpload对象
			DiskFileItemFactory factory = new DiskFileItemFactory();
			// Form items up to 4096 bytes stay in memory, and larger ones are buffered to
			// temporary files on disk while parsing.
			factory.setSizeThreshold(4096);//设置缓存容量 单位byte  默认10k
			ServletFileUpload  upload = new ServletFileUpload(factory);
			upload.setSizeMax(maxUploadSize);
			//完成解析
			List items = upload.parseRequest(request);
			// modelType and modelId must be integer strings here. A missing or non-numeric value
			// throws NumberFormatException, reaches the catch and produces info "fail".
			result = new FileAction().uploadFile(items,uploadPath,us.getUserName(),us.getProjectID(),Integer.parseInt(modelType), Integer.parseInt(modelId), modifyDate, remark, size);
			result.put("info", "success");
		}catch(Exception e){
			// Failures, including an over-size request, are answered with info "fail" instead of
			// being thrown, so the client still gets a JSON reply.
			result.put("info", "fail");
			e.printStackTrace();
		}
		//返回页面信息
		writeJsonResponse(response, result.toString());
		return null;
	}
	
	/**
	 * 提供URL的记录
	 * 请求数据
	 *  modelType :模块类型
	 *  modelId:模块上级ID
	 *  remark:说明
	 *  fileName :文件路径
	 */
	public ActionForward addUrl(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject result = new JSONObject();
		//模块类型
		String modelType = request.getParameter("modelType");
		//指向的模块ID
		String modelId = request.getParameter("modelId");
		//文件路径
		String fileName= request.getParameter("fileName");
		//说明
		String remark = request.getParameter("remark");
		try{
			JSONObject condition = new JSONObject();
			condition.put("projectId", getUserSummary(request).getProjectID());
			condition.put("userName", getUserSummary(request).getUserName());
			condition.put("moduleId", modelId);
			condition.put("moduleType", modelType);
			condition.put("fileName", fileName);
			condition.put("remark", remark);
			// No multipart parsing happens here, so only the given file name and remark are
			// recorded, with module ID and type kept as strings. On failure result stays {} with
			// no info flag.
			result = new FileAction().addFileRecord(condition);
		}catch (Exception e) {
			e.printStackTrace();
		}
		writeJsonResponse(response, result.toString());
		return null;
	}
	/**
	 * 修改备注
	 * @return
	 * @throws Exception
	 */
	public ActionForward saveRemark(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject result = new JSONObject();
		//说明
		String remark = request.getParameter("remark");
		try{
			JSONObject condition = new JSONObject();
			condition.put("id", request.getParameter("id"));
			// The remark is passed through Ixvavex.getUTFString before it goes into the condition,
			// and projectId travels with the record id.
			condition.put("remark",Ixvavex.getUTFString(request.getParameter("remark")));
			condition.put("projectId", getUserSummary(request).getProjectID());
			result = new FileAction().updateFileRemark(condition);
		}catch (Exception e) {
			e.printStackTrace();
		}
		//返回页面信息
		writeJsonResponse(response, result.toString());
		return null;
	}
	/**
	 * 加载文件
	 * 入参数据
	 * modelType:当前的操作模块类型
	 * modelId:上级、指向、关联模块的ID
	 */
	public ActionForward loadFiles(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject result = new JSONObject();
		//模块名称
		String modelType= request.getParameter("modelType");
		//模块ID
		String modelId = request.getParameter("modelId");
		try{
			JSONObject condition = new JSONObject();
			condition.put("projectId", getUserSummary(request).getProjectID());
			//关联模块ID
			condition.put("moduleId", modelId);
			//模块分类 
			condition.put("moduleType", modelType);
			// The listing is selected by project, module ID and module type together; any failure
			// leaves the reply as {}.
			result = new FileAction().listFiles(condition);
		}catch (Exception e) {
			e.printStackTrace();
		}
		writeJsonResponse(response, result.toString());
		return null;
	}
	
	/**
	 * 删除文件
	 * 入参数据
	 * detail
	 */
	@SuppressWarnings("static-access")
	public ActionForward deleteFiles(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject result = new JSONObject();
		try{
			// The base handed to FileAction is the web root's real path with "file/" appended; the
			// entries to remove come in the detail parameter.
			String filePath = this.servlet.getServletContext().getRealPath("/");
			filePath = filePath.concat("file/");
			JSONObject condition = new JSONObject();
			condition.put("projectId", getUserSummary(request).getProjectID());
			condition.put("path", filePath);
			condition.put("detail",Ixvavex.getUTFString(request.getParameter("detail")));
			result = new FileAction().updateFileList(condition);
		}catch (Exception e) {
			e.printStackTrace();
		}
		writeJsonResponse(response, result.toString());
		return null;
	}
	@SuppressWarnings("static-access")
	public ActionForward downLoadFiles(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		OutputStream output = null;
		try{
			String filePath = this.servlet.getServletContext().getRealPath("/");
			filePath = filePath.concat("file/");
			// For project 7 the base becomes <web root>file/7/, and savePath and fileName are
			// passed separately to readFileBytes.
			filePath = filePath +getUserSummary(request).getProjectID()+"/";
			String fileName = request.getParameter("fileName");
			String savePath = request.getParameter("savePath");
			byte []file = new FileAction().readFileBytes(filePath, savePath, fileName);
			// When readFileBytes gives null, nothing is written and the response ends with no
			// body.
			if(file!=null){
				output = response.getOutputStream();
				response.setHeader("Content-Disposition", "attachment;filename=" + "tmpfile");  
				output.write(file);
				output.flush();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(output!=null)
				output.close();
		}
		return null;
	}
	/**
	 * 解析文件上传请求
	 * 请求数据
	 *  modelType :模块类型
	 *  modifyDate :修改日期
	 *  size :文件大小
	 */
	public ActionForward uploadFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject result = new JSONObject();
		//模块类型
		String modelType = request.getParameter("modelType");
		//修改日期
		String modifyDate = request.getParameter("modifyDate");
		//大小
		String size= request.getParameter("size");
		//tomcat总路径
		String path = servlet.getServletContext().getRealPath("/");
		String uploadPath = path + "/"+getUserSummary(request).getProjectID();
		try{
			UserSummary us = getUserSummary(request);
			//创建一个DiskFileItemFactory 工厂，再利用工厂构建一个上传文件的顶级对象ServletFileUpload对象
			DiskFileItemFactory factory = new DiskFileItemFactory();
			//设置缓存容量 单位byte  默认10k
			factory.setSizeThreshold(4096);
			ServletFileUpload  upload = new ServletFileUpload(factory);
			// Same 15 MB request cap and 4096-byte memory threshold as the other upload handlers.
			upload.setSizeMax(maxUploadSize);
			//完成解析
			List items = upload.parseRequest(request);
			new FileAction();
		}catch(Exception e){
			e.printStackTrace();
		}
		//返回页面信息
		writeJsonResponse(response, result.toString());
		return null;
	}
	/**
	 * 提供缺陷附件上传
	 */
	public ActionForward uploadBugFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		JSONObject result = new JSONObject();
		//tomcat总路径
		String path = this.servlet.getServletContext().getRealPath("/") + "/";// Jetty gives no separator at the end
		int projectId = getUserSummary(request).getProjectID();
		// With a real path of /srv/app and project 7, this gives /srv/app/file/7/; the appended
		// "/" above lets "file/" be joined either way.
		String uploadPath = path +"file/"+projectId+"/";
		String timePath = request.getParameter("timePath");
		String bugId = request.getParameter("bugId");
		try{
			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(4096);//设置缓存容量 单位byte  默认10k
			ServletFileUpload  upload = new ServletFileUpload(factory);
			upload.setSizeMax(maxUploadSize);
			//完成解析
			List items = upload.parseRequest(request);
			//如果没有的话创建新的刷新文件的记录路径
			if("".equals(timePath)){
				timePath = CommonUtils.nextUniqueMillis().toString();
			}
			result =  new FileAction().uploadBugFile(items,uploadPath,timePath,bugId,projectId);
			// The time folder is returned in the JSON so a later request can send it back; a
			// non-empty value skips making a new one. Failures reply {} without it.
			result.put("timePath", timePath);
		}catch(Exception e){
			e.printStackTrace();
		}
		writeJsonResponse(response,result.toString());
		return null;
	}
	/*
	 * bug文件下载
	 */
	@SuppressWarnings("static-access")
	public ActionForward downLoadBugFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		String flag = request.getParameter("flag");
		String fileRoute="";
		// flag is read outside the try, so a missing flag throws NullPointerException out of the
		// handler. "1" selects runCase, and any other value selects bug.
		if(flag.equals("1")){
			fileRoute="runCase";
		}else
			fileRoute="bug";
		// Project 7 with flag "1" resolves getRealPath("/file/7/runCase/").
		String filePath = this.servlet.getServletContext().getRealPath("/file/"+getUserSummary(request).getProjectID()+"/"+fileRoute+"/");
		String timePath = "/"+request.getParameter("timePath");
		// A timePath of abc becomes /abc/, which readFileBytes gets as the middle path part.
		timePath = timePath+"/"; //调整路径格式
		String fileName = request.getParameter("fileName");
		OutputStream output = null;
		try{
			byte []file = new FileAction().readFileBytes(filePath, timePath, fileName);
			if(file!=null){
				output = response.getOutputStream();
				response.setHeader("Content-Disposition", "attachment;filename=" + "tmpfile");  
				output.write(file);
				output.flush();
			}
		}catch (Exception e) {
			e.printStackTrace();
		}finally{
			if(output!=null)
				output.close();
		}
		return null;
	}
	
	//文件下载功能，下载后删除该文件
	public ActionForward dwonLoad(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)throws Exception {
		OutputStream output = null;
		FileInputStream inputs = null;
		BufferedInputStream binput = null;
		BufferedOutputStream bout = null;
		String path = request.getParameter("path");
		path = resolvePath(request, path);
		System.out.println("\u6587\u4ef6\u8def\u5f84" + path);
		// Canonical form removes "." and ".." steps and follows links, so the containment check
		// below compares where the file really is.
		File file = new File(path).getCanonicalFile();
		// A path that resolves outside the directory resolvePath gives for "/" ends the request at
		// once, with no headers and no body.
		if (!isInsideBase(new File(resolvePath(request, "/")), file)) {
			return null;
		}
		inputs = new FileInputStream(file);
		binput = new BufferedInputStream(inputs);
		output = response.getOutputStream();
		bout = new BufferedOutputStream(output);
		response.setContentType(getContentType(file.getName()));
		// The name is URL-encoded as UTF-8, so spaces become "+" and non-ASCII characters become
		// %XX escapes in the header.
		response.setHeader("Content-Disposition", "attachment;filename="+URLEncoder.encode(file.getName(),"utf-8"));
		response.setHeader("Cache-Control", "max-age=0");
		response.setHeader("Pragma", "public");
		// The buffer size is taken from available() on the freshly opened stream, and the whole
		// file is sent in a single write.
		byte[] b = new byte[binput.available()];
		binput.read(b);
		binput.close();
		bout.write(b);
		bout.flush();
		bout.close();
		System.gc();
		// The file is removed after it is sent. If delete returns false, deleteOnExit removes it
		// when the JVM shuts down instead.
		boolean success = file.delete();
		if (!success) {
			file.deleteOnExit();
		}
		return null;
	}
	/**
	 * 判断文件是否位于基础目录之内
	 */
	private boolean isInsideBase(File baseDir, File file) throws java.io.IOException {
		String base = baseDir.getCanonicalPath();
		String target = file.getCanonicalPath();
		// A target equal to the base counts as inside.
		if (target.equals(base)) {
			return true;
		}
		// Adding the separator keeps sibling folders that share a prefix from matching: with base
		// /srv/app, /srv/app/a.xls passes but /srv/app2/a.xls does not.
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return target.startsWith(prefix);
	}
	/**
	 * 获取文件内容格式
	 */
	private String getContentType(String fileType) {
		String result = "application/octet-stream";
		// Only the text from the last dot is compared, and case matters. report.xls gives
		// application/vnd.ms-excel, while report.XLS, report.xlsx or a name with no dot gives
		// application/octet-stream.
		int dotIndex = fileType.lastIndexOf(".");
		if (dotIndex < 0) {
			return result;
		}
		String type = fileType.substring(dotIndex);
		if (type.equals(".xls")) {
			result = "application/vnd.ms-excel";
		}
		return result;
	}
}
