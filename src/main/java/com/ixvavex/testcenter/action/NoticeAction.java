/*
 * Handles Struts requests for notices scoped to the current user's project: creating or updating,
 * viewing, editing, listing, paging, passing selected ids to the service, and uploading,
 * downloading, deleting and listing attachments. Most handlers read the project id from
 * getUserSummary, build a NoticeModel from the NoticeForm with buildModel, call TcNoticeService,
 * and put results ("form", "fileList", "LIST") on the request for the forwarded page. Attachments
 * live under the webapp root at /uploadfile/notice/<path>/<filename>, where path is a directory
 * key shared by a notice and its files. Upload, download and delete each check their target with
 * isInsideFolder before touching the file. The upload handlers go through saveNoticeFile, which
 * ends with fillForm so the page redisplays with the same path and notice id.
 */
package com.ixvavex.testcenter.action;

import com.ralrivo.tc.model.NoticeFileModel;
import com.ralrivo.tc.model.NoticeModel;
import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.FormBean.NoticeForm;
import com.ixvavex.testcenter.service.inter.TcNoticeService;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.TcServiceLocator;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.upload.FormFile;

public class NoticeAction extends BaseAction {
	/**
	 * Attachment responses use this type so the browser saves the file instead of rendering it.
	 */
	private final static String downloadContentType = "application/x-msdownload;charset=UTF-8";
	/**
	 * Looked up once per action instance from the service locator and shared by every handler.
	 */
	protected TcNoticeService noticeService = TcServiceLocator.getInstance().getNoticeService();

	public ActionForward doAdd(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		NoticeForm noticeForm = (NoticeForm) form;
		UserSummary us = getUserSummary(request);
		NoticeModel model = buildModel(form, request);

		// The noticeId parameter decides insert or update: blank or "0" saves a new notice, while
		// "17" sets pkId 17 and updates that notice. A non-numeric value makes Integer.valueOf
		// throw NumberFormatException out of the action.
		String shortId = request.getParameter("noticeId");
		int noticeId = 0;

		if (CommonUtils.isBlankOrNull(shortId) || "0".equals(shortId)) {
			// 不存在或为0，插入
			noticeService.saveNotice(model);
		} else {
			// 否则，更新
			model.setPkId(Integer.valueOf(shortId));
			noticeService.updateNotice(model);
		}

		return mapping.findForward("listPage");
	}

	public ActionForward doView(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		NoticeForm noticeForm = (NoticeForm) form;
		UserSummary userSummary = getUserSummary(request);
		String projectID = userSummary.getProjectID().toString();
		Integer pkId;
		try {
			// A missing or non-numeric pk makes the Integer constructor throw
			// NumberFormatException, which is logged and rethrown.
			pkId = new Integer(request.getParameter("pk"));
		} catch (Exception e1) {
			log.error("NoticeAction.displayEdit pk is null");
			throw e1;
		}
		NoticeModel model = noticeService.findNotice(projectID, pkId);
		// Both branches forward to "view"; the form is filled only when the notice was found.
		if (model != null) {
			fillForm(request, model, noticeForm);
			return mapping.findForward("view");
		} else {
			return mapping.findForward("view");
		}
	}

	public ActionForward displayEdit(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		NoticeForm noticeForm = (NoticeForm) form;
		UserSummary userSummary = getUserSummary(request);
		String projectID = userSummary.getProjectID().toString();
		Integer pkId;
		try {
			pkId = new Integer(request.getParameter("pk"));
		} catch (Exception e1) {
			log.error("NoticeAction.displayEdit pk is null");
			throw e1;
		}

		NoticeModel model = noticeService.findNotice(projectID, pkId);
		// Loads the notice's attachment records; the loop copies only the first record's file path
		// into the model, so the edit page uses the directory key of the first attachment.
		List fileList = noticeService.listNoticePage(Integer.valueOf(pkId).intValue(), Integer.valueOf(userSummary.getProjectID().toString()).intValue());
		for (int i = 0; i < fileList.size(); i++) {
			NoticeFileModel notice = (NoticeFileModel) fileList.get(i);
			model.setPath(notice.getFilePath());
			break;
		}

		request.setAttribute("fileList", fileList);

		if (model != null) {
			fillForm(request, model, noticeForm);
			return mapping.findForward("edit");
		} else {
			// With no matching notice the edit JSP is opened directly.
			return new ActionForward("/desktop/notice_edit.jsp");
		}
	}

	/**
	 * Copies the model into the form and exposes it as "form"; the upload and delete handlers rely
	 * on the path being carried here so later uploads land in the same directory.
	 */
	private void fillForm(HttpServletRequest request, NoticeModel model, NoticeForm noticeForm) {
		noticeForm.setPkId(model.getPkId());
		noticeForm.setTitle(model.getTitle());
		noticeForm.setContents(model.getContent());
		noticeForm.setSignificance(model.getSignificance());
		noticeForm.setStatus(model.getStatus());
		noticeForm.setPath(model.getPath());
		request.setAttribute("form", noticeForm);
	}

	public ActionForward doModify(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		// buildModel sets pkId only when the method parameter is "doModify", which it is on this
		// route, so the update targets the submitted notice.
		NoticeModel model = buildModel(form, request);
		noticeService.updateNotice(model);
		return mapping.findForward("listPage");
	}

	public ActionForward doDelete(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		UserSummary us = getUserSummary(request);
		// checkIds is a comma-separated id list, e.g. " 3, 5 ,8" gives [3, 5, 8]; blank leaves the
		// list empty, and a non-numeric token throws NumberFormatException.
		String taskIds = request.getParameter("checkIds");
		List idList = new ArrayList();
		if (!CommonUtils.isBlankOrNull(taskIds)) {
			StringTokenizer stTaskIds = new StringTokenizer(taskIds.trim(), ",");

			while (stTaskIds.hasMoreTokens()) {
				idList.add(Integer.valueOf(stTaskIds.nextToken().trim()));
			}
		}
		String projectID = us.getProjectID().toString();
		// The attachment root directory is handed to the service together with the selected ids.
		String filedir = new StringBuilder(String.valueOf(request.getRealPath("/"))).append("/uploadfile/notice/").toString();
		noticeService.publishNotice(projectID, idList, filedir);

		return mapping.findForward("listPage");
	}

	public ActionForward doQuery(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		NoticeForm noticeForm = (NoticeForm) form;
		UserSummary us = getUserSummary(request);
		String projectID = us.getProjectID().toString();
		// A fresh query resets paging to page 0; changeList later overwrites nowpage.
		request.getSession().setAttribute("nowpage", Integer.valueOf(0));
		String filedir = new StringBuilder(String.valueOf(request.getRealPath("/"))).append("/uploadfile/notice/").toString();
		request.setAttribute("LIST", noticeService.listNotices(projectID, filedir));
		return mapping.findForward("list");
	}

	public ActionForward changeList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		UserSummary us = getUserSummary(request);
		request.setAttribute("UserName", us.getUserName());
		request.setAttribute("userID", us.getUserID().toString());
		// nextpage must be present and numeric: a missing parameter makes toString throw
		// NullPointerException and a non-number throws NumberFormatException.
		request.getSession().setAttribute("nowpage", Integer.parseInt(request.getParameter("nextpage").toString()));
		return new ActionForward("/desktop/notice_list.jsp");
	}

	/**
	 * Builds a new model on every call: pkId is copied only for method=doModify
	 * (case-insensitive), and the created date is set to the current timestamp each time, updates
	 * included.
	 */
	private NoticeModel buildModel(ActionForm form, HttpServletRequest request) {
		UserSummary us = getUserSummary(request);
		NoticeForm noticeForm = (NoticeForm) form;

		NoticeModel model = new NoticeModel();
		if ("doModify".equalsIgnoreCase(request.getParameter("method"))) {
			model.setPkId(noticeForm.getPkId());
		}
		model.setTitle(noticeForm.getTitle());
		model.setContent(noticeForm.getContents());
		model.setSignificance(noticeForm.getSignificance());
		model.setStatus(noticeForm.getStatus());
		model.setProjectId(Integer.valueOf(us.getProjectID().toString()));
		model.setUserName(us.getUserName());
		model.setCreatedDate(CommonUtils.nowTimestamp());
		model.setPath(noticeForm.getPath());

		return model;
	}

	/**
	 * 上传附件
	 */
	public ActionForward addNoticeFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		buildModel(form, request);
		saveNoticeFile(form, request, response);

		// Same upload as uploadNoticeFile, but returns to the "add" page instead of "edit".
		return mapping.findForward("add");
	}

	public ActionForward uploadNoticeFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		saveNoticeFile(form, request, response);
		return mapping.findForward("edit");
	}

	/**
	 * Saves one uploaded attachment and its record, then redisplays the form with the notice id
	 * and directory key so further uploads join the same notice.
	 */
	private void saveNoticeFile(ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		NoticeModel model = buildModel(form, request);
		int noticeId = 0;
		String noticeIdStr = request.getParameter("noticeId");
		String path = request.getParameter("path");
		UserSummary userSummary = getUserSummary(request);
		// Forms of any other type are ignored and nothing is written or set.
		if ((form instanceof NoticeForm)) {
			String encoding = request.getCharacterEncoding();
			if ((encoding != null) && (encoding.equalsIgnoreCase("utf-8"))) {
				response.setContentType("text/html; charset=UTF-8");
			}
			NoticeForm noticeForm = (NoticeForm) form;

			FormFile myFile = noticeForm.getTheFile();

			// 5242880 bytes is 5 × 1024 × 1024; a missing or larger file only sets FileMessage,
			// yet the form is still refilled below.
			if ((myFile == null) || (myFile.getFileSize() > 5242880)) {
				request.setAttribute("FileMessage", "\u9644\u4ef6\u5bb9\u91cf\u8fc7\u5927!");
			} else {
				String contentType = myFile.getContentType();
				String size = myFile.getFileSize() + " bytes";
				String fileName = myFile.getFileName();

				String disPath = request.getRealPath("/").concat("/uploadfile/notice/");
				Date date = new Date();
				// With no directory key yet, the current time in milliseconds becomes a new one,
				// e.g. 1234567890123 gives .../uploadfile/notice/1234567890123/.
				if (CommonUtils.isBlankOrNull(path)) {
					path = String.valueOf(date.getTime());
				}
				disPath = disPath.concat(path + "/");
				File f1 = new File(disPath);
				NoticeFileModel fileModel = new NoticeFileModel();

				fileModel.setProjectId(Integer.valueOf(userSummary.getProjectID().toString()));
				fileModel.setFilePath(path);
				fileModel.setFilename(fileName);
				try {
					// The canonical check resolves "..", so a file name such as "../x" that would
					// leave the notice root is rejected; the IOException lands in the catch, so
					// nothing is written and fileList is not refreshed.
					if (!isInsideFolder(request.getRealPath("/").concat("/uploadfile/notice/"), new File(disPath + myFile.getFileName()))) {
						throw new IOException("Invalid file path");
					}
					// A notice that is not saved yet has no id, so the record's noticeId stays
					// unset and only the shared path ties the file to it.
					if (CommonUtils.isBlankOrNull(noticeIdStr)) {
						noticeId = 0;
					} else {
						noticeId = Integer.valueOf(noticeIdStr);
						fileModel.setNoticeId(noticeId);
					}
					// A new directory is created and the file written; in an existing directory a
					// same-named file is refused with FileMessage. The record is saved only on the
					// branches that write the file.
					if (!f1.exists()) {
						f1.mkdirs();
						writeUploadedFile(myFile, disPath);
						noticeService.saveNoticeFile(fileModel);
					} else {
						File tmpFile = new File(disPath + myFile.getFileName());
						if (tmpFile.exists())
							request.setAttribute("FileMessage", "\u8be5\u9644\u4ef6\u5df2\u5b58\u5728\uff0c\u8bf7\u91cd\u65b0\u9009\u62e9\u4e4b\u540e\u4e0a\u4f20\uff01");
						else {
							writeUploadedFile(myFile, disPath);
							noticeService.saveNoticeFile(fileModel);
						}
					}
					// Lists attachments for noticeId, which is 0 while the notice is unsaved.
					request.setAttribute("fileList", noticeService.listNoticePage(noticeId, Integer.valueOf(userSummary.getProjectID().toString()).intValue()));
				} catch (Exception e) {
					e.printStackTrace();
					System.err.print(e);
				}
			}
			// Echoes the id and directory key back to the page so the next upload reuses them.
			model.setPkId(Integer.valueOf(noticeId));
			model.setPath(path);
			fillForm(request, model, noticeForm);
			request.setAttribute("noticeId", Integer.valueOf(noticeId));
		}
	}

	/**
	 * Copies the upload to disPath plus the file name in 8192-byte chunks. Errors are printed and
	 * swallowed, so saveNoticeFile goes on to save the record.
	 */
	private void writeUploadedFile(FormFile myFile, String disPath) {
		try {
			InputStream stream = myFile.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			OutputStream os = new FileOutputStream(disPath + myFile.getFileName());

			int bytesRead = 0;
			byte[] buffer = new byte[8192];
			while ((bytesRead = stream.read(buffer, 0, 8192)) != -1) {
				os.write(buffer, 0, bytesRead);
			}

			os.close();
			stream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Appending the separator stops "/root/notice" from matching "/root/notice2/x"; the canonical
	 * paths also resolve ".." and symbolic links before the prefix test.
	 */
	private static boolean isInsideFolder(String folder, File file) throws IOException {
		String base = new File(folder).getCanonicalPath();
		if (!base.endsWith(File.separator)) {
			base = base + File.separator;
		}
		return file.getCanonicalPath().startsWith(base);
	}

	public ActionForward downloadFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		try {
			String fileStr = request.getParameter("path");
			File file = null;
			FileInputStream fin = null;
			OutputStream o = null;
			response.setContentType(downloadContentType);
			o = response.getOutputStream();
			// The download name is everything from the first "/", e.g. "123/report.doc" gives
			// "/report.doc", URL-encoded into the header. A path without "/" makes substring(-1)
			// throw and a missing path throws NullPointerException; both are swallowed by the
			// empty catch.
			String tmpfileStr = fileStr.substring(fileStr.indexOf("/"), fileStr.length());

			response.setHeader("Content-Disposition", "attachment;filename=".concat(URLEncoder.encode(tmpfileStr, "UTF-8")));

			String baseDir = new StringBuilder(String.valueOf(request.getRealPath("/"))).append("/uploadfile/notice/").toString();
			file = new File(new StringBuilder(baseDir).append(fileStr).toString());
			// A path outside the notice root returns with headers set but no body.
			if (!isInsideFolder(baseDir, file)) {
				return null;
			}
			fin = new FileInputStream(file);

			// The buffer is sized from available() and filled with one read; null is returned
			// because the response body is written directly.
			byte[] readbytes = new byte[fin.available()];
			fin.read(readbytes, 0, readbytes.length);
			o.write(readbytes);
			o.flush();
			o.close();
			fin.close();
		} catch (Exception e) {
		}
		return null;
	}

	public ActionForward deleteFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
		UserSummary userSummary = getUserSummary(request);

		JSONObject inObj = new JSONObject();

		String noticeId = request.getParameter("noticeId");
		String fileId = request.getParameter("fileId");
		String path = request.getParameter("path");
		String flag = request.getParameter("flag");
		try {
			// The parameter name "finename" is read as it stands; the full path is built from it
			// and the path parameter.
			String fileName = request.getParameter("finename");
			String filepath = new StringBuilder(String.valueOf(request.getRealPath("/"))).append("/uploadfile/notice/").append(path).append("/").append(fileName).toString();
			if (!isInsideFolder(new StringBuilder(String.valueOf(request.getRealPath("/"))).append("/uploadfile/notice/").toString(), new File(filepath))) {
				throw new IOException("Invalid file path");
			}

			// The ids, flag, project, target file and root directory are bundled as JSON for
			// checkNotice.
			inObj.put("noticeId", noticeId);
			inObj.put("fileId", fileId);
			inObj.put("flag", flag);
			inObj.put("projectId", userSummary.getProjectID().toString());
			inObj.put("filepath", filepath);
			inObj.put("directory", new StringBuilder(String.valueOf(request.getRealPath("/"))).append("/uploadfile/notice/").toString());

			noticeService.checkNotice(inObj);
			NoticeForm noticeForm = (NoticeForm) form;
			// Reloads the notice so the page can be redrawn with the current directory key and
			// attachment list.
			NoticeModel model = noticeService.findNotice(userSummary.getProjectID().toString(), Integer.valueOf(noticeId));

			model.setPath(path);
			fillForm(request, model, noticeForm);

			request.setAttribute("fileList", noticeService.listNoticePage(Integer.valueOf(noticeId).intValue(), Integer.valueOf(userSummary.getProjectID().toString()).intValue()));
		} catch (Exception e) {
		}

		// Runs after the catch, so a null or non-numeric flag throws here; 0 returns to "add" and
		// any other number to "edit".
		if (Integer.valueOf(flag).intValue() == 0) {
			return mapping.findForward("add");
		}
		return mapping.findForward("edit");
	}

	public ActionForward loadUploadFile(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
		JSONObject inObj = new JSONObject();
		String noticeId = request.getParameter("noticeId");

		UserSummary userSummary = getUserSummary(request);
		// Writes {"objList": ...} straight to the response and returns null so Struts does no
		// forward; noticeId must be numeric.
		inObj.put("objList", noticeService.listNoticeByType(Integer.valueOf(noticeId), Integer.valueOf(userSummary.getProjectID().toString())));

		response.getWriter().write(inObj.toString());
		return null;
	}
}
