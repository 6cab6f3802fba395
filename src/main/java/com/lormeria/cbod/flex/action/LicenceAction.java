/*
 * Serves licence files for the web client. doApplyLicence runs RequestLicense.exe from
 * WEB-INF/lisr with the requested abName entries and waits for it to write testcenter.req in the
 * web root. It then streams that file back as a download and deletes it. doImportLicence takes a
 * multipart upload and writes each uploaded file into the same WEB-INF/lisr directory, answering
 * with a JSON flag. Both createReqFile overloads hold the shared static lock while the external
 * process runs, so runs from any instance happen one at a time.
 */
package com.lormeria.cbod.flex.action;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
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

public class LicenceAction extends BaseAction {

	/**
	 * Shared by both createReqFile overloads; because it is static, it serialises process runs
	 * across every instance in this JVM.
	 */
	public static Object lock = new Object();

	/**
	 * 15 * 1024 * 1024 = 15,728,640 bytes, applied to the whole multipart request; a larger
	 * request makes parseRequest throw, which ends in flag false.
	 */
	private int maxUploadSize = 1024 * 1024 * 15;// 15MB

	/**
	 * 获取申请license请求文件
	 * 
	 * <pre>
	 * 1.将请求参数拼接成命令行格式,执行RequestLicense.exe生成req文件
	 * 2.打开req文件流,通过流输出到客户端
	 * </pre>
	 * 
	 * @param request
	 * @param response
	 * @throws Exception
	 */
	public ActionForward doApplyLicence(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject param = new JSONObject();
		param.put("data", request.getParameter("data"));
		String time=request.getParameter("time");
		String person=request.getParameter("person");
		// The data parameter must hold a JSON array whose elements each carry an abName key,
		// otherwise getString throws before any process is started.
		JSONArray noticeArray = param.getJSONArray("data");
		StringBuffer parmas = new StringBuffer();
		String abName = "";
		String exePath=request.getSession().getServletContext().getRealPath("");
		String savePath = exePath+File.separator+"testcenter.req";
		String reg = exePath+File.separator+"WEB-INF"+File.separator+"lisr"+File.separator+"RequestLicense.exe";
		// 组装参数
		int contentLen = noticeArray.size();
		for (int i = 0; i < contentLen; i++) {
			JSONObject param2 = noticeArray.getJSONObject(i);
			// Each name gets a trailing semicolon, so [{abName:A},{abName:B}] yields
			// TestCenter:A;B; as the second argument.
			abName +=param2.getString("abName")+";";
		}
		parmas.append("TestCenter:").append(abName);
		// The array form of exec passes each element as its own argument, so paths with spaces
		// need no quoting; a missing time or person parameter is passed as the text null by
		// String.valueOf.
		createReqFile(new String[] { reg, parmas.toString(), "request",
				String.valueOf(time), String.valueOf(person), savePath });

		// 将生成的文件返回给客户端
		File stream = new File(savePath);
		// Whether the file exists, not the process exit status, decides if a download is sent;
		// with no file the response stays empty.
		if (stream.exists()) {
			try {
				byte[] data = null;
				HttpServletResponse httpResponse = response;
				httpResponse.setContentType("application/x-msdownload");
				httpResponse.setHeader("Content-Disposition", "attachment;filename=" + stream.getName());
				InputStream in = new FileInputStream(stream);
				data = new byte[in.available()];
				in.read(data);
				in.close();
				ServletOutputStream out = httpResponse.getOutputStream();
				out.write(data);
				out.flush();
				out.close();
				// Deleting after sending frees the fixed testcenter.req path for the next request.
				stream.delete();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}
	public ActionForward doImportLicence(ActionMapping mapping, ActionForm form,HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		try {
			// 使用Apache上传方法
			DiskFileItemFactory factory = new DiskFileItemFactory();
			factory.setSizeThreshold(4096); // 缓冲区大小为4kB
			ServletFileUpload upload = new ServletFileUpload(factory);
			String realPath = request.getSession().getServletContext().getRealPath("WEB-INF");
			realPath=realPath+File.separator+"lisr"+File.separator;
			upload.setSizeMax(maxUploadSize); // 设置最大文件的大小
			List items = upload.parseRequest(request);
			FileItem item = null;
			Iterator iter = items.iterator();
			while (iter.hasNext()) {
				item = (FileItem) iter.next();
				// Plain form fields are skipped; every file part is written out.
				if (!item.isFormField()) {
					String fileName = item.getName();
					// keep only the file name, dropping any client or relative path
					fileName = fileName.substring(Math.max(fileName.lastIndexOf('/'), fileName.lastIndexOf('\\')) + 1);
					// For example, an item named C:\tmp\lic.dat is stored as lic.dat inside
					// WEB-INF/lisr under the web root.
					String path=realPath.concat(fileName);
					File file = new File(path);
					item.write(file);
				}
			}
			// Reached only if every part was parsed and written; any exception along the way gives
			// flag false instead.
			json.put("flag", true);
		} catch (Exception e) {
			e.printStackTrace();
			json.put("flag", false);
		}
		HttpServletResponse resp = response;
		resp.getWriter().write(json.toString());
		return null;
	}
	
	/**
	 * Single-string form used by main; exec splits the string into arguments itself.
	 */
	public void createReqFile(String command) throws IOException, InterruptedException {
		synchronized (lock) {
			Process p = Runtime.getRuntime().exec(command);
			p.waitFor();
		}
	}

	private void createReqFile(String[] command) throws IOException, InterruptedException {
		synchronized (lock) {
			Process p = Runtime.getRuntime().exec(command);
			p.waitFor();
		}
	}

	public static void main(String args[]) {		
		
		LicenceAction action=new LicenceAction();
		
		StringBuffer buffer = new StringBuffer();
		
		String binaryPath="D:/acme tc/RequestLicense.exe";
		
		String savePath="D:/acme tc/testcenter.req";
		String abName="TestCenter:Enterprise;";
		String time="12";
		String person="1";
		
		// Builds the whole command as one string with the paths and the name list quoted, prints
		// it, then runs it through the single-string overload.
		buffer.append("\"").append(binaryPath).append("\" ")
				.append("\"")
				.append("TestCenter:")
				.append(abName)
				.append("\" ")
				.append("request ")
				.append(time).append(" ")
				.append(person).append(" ")
				.append("\"").append(savePath).append("\"");
		
		try {
			System.out.println(buffer.toString());
			action.createReqFile(buffer.toString());
		} catch (IOException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
}
