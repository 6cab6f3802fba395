/*
 * Serves the component-management pages by writing JSON straight to the response. Each handler
 * reads the current project from the session's "Summary" UserSummary, passes the request
 * parameters and that project ID to a ComponentService, and returns null, so Struts forwards
 * nowhere and the written text is the whole reply. uploadScipt stores a multipart upload in a
 * timestamped folder under /uploadfile/com_manage, keeps only .xml and .csv files, and hands the
 * first file's name to the service. downloadScriptName streams a file back from a folder named by
 * the part of the file name before its first underscore.
 */
package com.ixvavex.testcenter.action;

import com.upload.multipart.UploadRequest;
import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.FormBean.ComBean;
import com.ixvavex.testcenter.service.inter.ComponentService;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.TcServiceLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Date;
import java.util.Enumeration;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class TcComAction extends BaseAction {

	/**
	 * Each action instance gets its service from TcServiceLocator when it is built, and every
	 * handler below uses it.
	 */
	protected ComponentService comService = TcServiceLocator.getInstance()
			.getComponentService();

	public TcComAction() {
		// applicationName is a field inherited from BaseAction.
		applicationName = "comcontrol";
	}

	public ActionForward add(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return null;
	}

	public ActionForward delete(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return null;
	}

	public ActionForward update(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return null;
	}

	public ActionForward select(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		return null;
	}

	/**
	 * 页面请求加载运行环境组件构造树列表
	 * 
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadRunEnviromentList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		// A session without a "Summary" attribute leaves userSum null, so getProjectID throws; the
		// other handlers share this precondition.
		UserSummary userSum = (UserSummary) request.getSession().getAttribute(
				"Summary");
		json.put("EnviromentList", comService.listByName(userSum
				.getProjectID().toString()));
		response.getWriter().write(json.toString());
		return null;
	}

	/**
	 * 描述：通过组件名加载文件数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadAllFieldsByComName(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		String comsName = request.getParameter("comsName");
		UserSummary userSum = (UserSummary) request.getSession().getAttribute(
				"Summary");
		json.put("FieldList", comService.listHistory(comsName,
				userSum.getProjectID().toString()));
		response.getWriter().write(json.toString());
		return null;
	}

	/**
	 * 描述：显示该继承组件的父组件数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadExtendsComList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String comsName = request.getParameter("comsName");
		String extendComs = request.getParameter("extendComs");
		JSONObject json = new JSONObject();
		UserSummary userSum = (UserSummary) request.getSession().getAttribute(
				"Summary");
		json.put("ExtendsComList", comService
				.queryList(comsName, extendComs, userSum.getProjectID()
						.toString()));
		response.getWriter().write(json.toString());
		return null;
	}

	/**
	 * 描述：根据运行环境名称查询脚本文件名称
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadAllScripName(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		String runEnv = request.getParameter("runEnv");
		UserSummary userSum = (UserSummary) request.getSession().getAttribute(
				"Summary");
		// A missing or empty runEnv leaves the object empty, so the reply is "{}".
		if (runEnv != null && !"".equals(runEnv)) {
			json.put("ScriptNameList", comService.listPairs(runEnv,
					userSum.getProjectID().toString()));
		}
		response.getWriter().write(json.toString());
		return null;
	}

	public ActionForward loadComponentInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		String comName = request.getParameter("comName");
		// getRealPath maps the web path to a filesystem path, and the service receives that folder
		// along with the component name.
		String projectName = request.getRealPath("/uploadfile/com_manage");
		UserSummary userSum = (UserSummary) request.getSession().getAttribute(
				"Summary");
		// Only a null comName is skipped; an empty string is still passed to the service.
		if (comName != null) {
			json.put("dataList", comService.queryTable(comName,
					projectName, userSum.getProjectID().toString()));
		}
		response.getWriter().write(json.toString());
		return null;
	}

	public ActionForward loadComponentData(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		String comName = request.getParameter("comName");
		String projectName = request.getRealPath("/uploadfile/com_manage");
		UserSummary userSum = (UserSummary) request.getSession().getAttribute(
				"Summary");
		// Builds the same "dataList" reply as loadComponentInfo, from the same service call.
		if (comName != null) {
			json.put("dataList", comService.queryTable(comName,
					projectName, userSum.getProjectID().toString()));
		}
		response.getWriter().write(json.toString());
		return null;
	}

	/**
	 * 描述：显示组件字段的说明
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadComponentDesignInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		String comName = request.getParameter("comName");
		UserSummary userSum = (UserSummary) request.getSession().getAttribute(
				"Summary");
		if (comName != null) {
			json.put("datadesignList", comService.listAnswers(comName,
					userSum.getProjectID().toString()));
		} else {
			ComBean com = getComBean(request);
			// An empty or null name in the bean gives the reply "{}".
			if (com.getComName() != null && !"".equals(com.getComName())) {
				json.put("datadesignList", comService.listAnswers(com
						.getComName(), userSum.getProjectID().toString()));
			}
		}
		response.getWriter().write(json.toString());
		return null;
	}

	/**
	 * 描述：加载选中组件里所有检查点数据
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward loadComponentChecks(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = new JSONObject();
		UserSummary userSum = (UserSummary) request.getSession().getAttribute(
				"Summary");
		// The project ID is parsed to an int for listByPage; a non-numeric value throws
		// NumberFormatException.
		int projectID = Integer.valueOf(userSum.getProjectID().toString());
		String comName = request.getParameter("comsName");
		if (comName != null) {
			json.put("checksList", comService.listByPage(projectID,
					comName));
		}
		response.getWriter().write(json.toString());
		return null;
	}

	/**
	 * 描述：上传xml脚本文件
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward uploadScipt(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		UserSummary userSum = (UserSummary) request.getSession().getAttribute(
				"Summary");
		String webSysRealPath = "";
		String json;
		try {
			// 1024 * 1024 * 15 = 15,728,640 bytes is the largest request body UploadRequest is
			// given.
			int maxPostSize = 1024 * 1024 * 15; // 15 M
			// 返回 存放脚的文件所在物理真实路径
			String webRealPath = request
					.getRealPath("/uploadfile/com_manage");
			Date date = new Date();
			String relfileRealPath = CommonUtils
					.appendTimestamp(webRealPath);
			java.io.File tempRealPathFile = new java.io.File(relfileRealPath);
			if (!tempRealPathFile.exists())
				tempRealPathFile.mkdirs();
			String tempdir = relfileRealPath.substring(relfileRealPath
					.lastIndexOf("\\") + 1, relfileRealPath.length());
			UploadRequest m_request = new UploadRequest(request,
					relfileRealPath, maxPostSize, "UTF-8", Long
							.valueOf(tempdir), userSum.getUserName());
			try {
				// 只接受xml脚本和csv数据文件，其它类型的文件删除后报失败
				boolean refused = false;
				// Checks every uploaded file. The lower-cased name must end in ".xml" or ".csv"
				// across the whole match, so "A.XML" passes and "a.xml.txt" is deleted.
				for (Enumeration all = m_request.getFileNames(); all.hasMoreElements();) {
					java.io.File u = m_request.getFile((String) all.nextElement());
					if (u != null && !u.getName().toLowerCase().matches(".*\\.(xml|csv)")) {
						u.delete();
						refused = true;
					}
				}
				// Throwing here lands in the inner catch, so one rejected file fails the whole
				// upload after the rejected files have been deleted.
				if (refused)
					throw new IOException("unsupported file type");
				// A fresh enumeration is needed because the loop above used up the first one; only
				// the first name it returns becomes scriptName.
				Enumeration fileList = m_request.getFileNames();
				String scriptName = "";
				if (fileList.hasMoreElements()) {
					String itemName = (String) fileList.nextElement();
					java.io.File f = m_request.getFile(itemName);
					// Strips the extension, e.g. "login_01.xml" becomes "login_01". With no files,
					// scriptName stays "" and the underscore lookup below throws, so the inner
					// catch sends the failure reply.
					scriptName = f.getName().substring(0,
							f.getName().lastIndexOf("."));
				}
				// xml脚本文件复制到当前工程的路径名称
				String xmlTaregetFile = webRealPath.concat("\\").concat(
						tempdir).concat("\\").concat(scriptName).concat(".xml");
				// xml脚本源文件路径名称
				String xmlsourceFile = request
						.getRealPath("\\uploadfile\\com_manage\\xml\\");
				// The source folder is created one level deep with mkdir, so its parent must
				// already exist.
				java.io.File socuFileDir = new java.io.File(xmlsourceFile);
				if (!socuFileDir.exists())
					socuFileDir.mkdir();
				int rand = 0;
				// Uses the text before the first underscore, e.g. "login_01" gives
				// "...\xml\login.xml". A name without an underscore makes indexOf return -1,
				// substring throws, and the failure reply is sent.
				String xmlSourcePath = xmlsourceFile.concat("\\").concat(
						scriptName.substring(0, scriptName.indexOf("_")))
						.concat(".xml");
				// Looks for scriptName.xml inside the timestamped upload folder; a .csv upload of
				// the same base name does not match.
				java.io.File uploadedFile = new java.io.File(xmlTaregetFile);
				if (uploadedFile.exists()) {
					// rand is 1 only when that .xml file exists and has been copied to the source
					// folder, otherwise 0; resolveCode receives it.
					rand = 1;
					// 将脚本复制到源目录下面
					comService.saveEntry(xmlTaregetFile, xmlSourcePath);
				}
				// When isMatched is true, the reply carries msg 'fail' and resolveCode runs on the
				// underscore prefix; otherwise the reply echoes scriptName.
				if (comService.isMatched(relfileRealPath, scriptName)) {
					json = "{success:true,msg:'fail'}";
					comService.resolveCode(webRealPath, scriptName
							.substring(0, scriptName.indexOf("_")), rand);
				} else {
					json = "{success:true,msg:'" + scriptName + "'}";
				}
			} catch (Exception e) {
				json = "{success:false,msg:'添加附件失败！'}";
			}
		} catch (Exception e) {
			e.printStackTrace();
			json = "{success:false,msg:'添加附件失败！'}";
		}
		// The reply is a JavaScript-style literal with unquoted keys and single-quoted strings,
		// written without escaping.
		response.getWriter().write(json);
		return null;
	}

	/**
	 * 描述：下载组件脚本名称
	 * @param mapping
	 * @param form
	 * @param request
	 * @param response
	 * @return
	 * @throws Exception
	 */
	public ActionForward downloadScriptName(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String webRealPath = request
				.getRealPath("/uploadfile/com_manage");
		ServletOutputStream out = null;
		FileInputStream ins = null;
		String resourceFileName = request.getParameter("filename");
		try {
			out = response.getOutputStream();
			// The folder is the text before the first underscore, e.g. "login_01.xml" gives
			// "<root>/login". A missing filename or one without an underscore throws an unchecked
			// exception that the IOException catch does not handle; the finally block still closes
			// the stream.
			String upfilePathName = webRealPath + "/"
					+ resourceFileName.substring(0, resourceFileName.indexOf("_"));
			java.io.File f = new java.io.File(upfilePathName);
			// Files are served only when the folder's canonical path lies strictly inside the
			// upload root.
			if (f.exists() && isWithinDir(new java.io.File(webRealPath), f)) {
				java.io.File[] scriptRealpathList = f.listFiles();
				for (int i = 0; i < scriptRealpathList.length; i++) {
					java.io.File downloadFile = scriptRealpathList[i];
					// Only a listed entry whose name equals the parameter exactly is sent, and the
					// loop stops at the first match; with no match the response body stays empty.
					if (resourceFileName.equals(downloadFile.getName())) {
						response.setContentType("application/x-msdownload");
						response.setHeader("Content-Disposition",
								"attachment;filename="
										+ resourceFileName);
						ins = new FileInputStream(downloadFile);
						byte[] b = new byte[ins.available()];
						ins.read(b, 0, b.length);
						out.write(b);
						out.flush();
						break;
					}
				}
			}
		} catch (IOException ec) {
			ec.printStackTrace();
		} finally {
			// The finally block closes both streams, including when nothing matched and nothing
			// was written.
			try {
				if (ins != null) {
					ins.close();
				}
				if (out != null)
					out.close();
			} catch (IOException ex) {
				ex.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Canonical paths resolve ".." and links before comparing. The appended separator stops
	 * "/a/com_manage2" from matching the base "/a/com_manage", and the base folder itself also
	 * returns false.
	 */
	private static boolean isWithinDir(File baseDir, File target)
			throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.startsWith(basePath + File.separator);
	}

	/**
	 * Returns null when the session holds no "comBean" attribute.
	 */
	private ComBean getComBean(HttpServletRequest request) {
		return (ComBean) request.getSession().getAttribute("comBean");
	}

}
