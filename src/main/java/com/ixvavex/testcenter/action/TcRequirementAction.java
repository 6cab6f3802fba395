/*
 * Struts action handlers for requirement management: attachments, the requirement tree, history,
 * linked cases, reviews and a Word import. Each public handler gets the logged-in user's
 * UserSummary, either from session attribute "Summary" or via getUserSummary. Many also read the
 * RequirementBean stored as session attribute "reqBean". The handler then calls the shared
 * TcOperationService, writes JSON or file bytes straight to the response, and returns null so
 * Struts does no forward. Most query handlers turn any failure into an empty JSON object or a
 * printed stack trace, while the create and update handlers rethrow to the caller.
 */
package com.ixvavex.testcenter.action;

import com.upload.multipart.UploadRequest;
import com.ixvavex.manualtest.struts.action.BaseAction;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.FormBean.RequirementBean;
import com.ixvavex.testcenter.casehelper.CaseHelper;
import com.ixvavex.testcenter.excel.WordRequirementImporter;
import com.ixvavex.testcenter.service.inter.TcOperationService;
import com.ixvavex.testcenter.util.TcServiceLocator;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.sql.Blob;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 需求管理相关Action.
 */
public class TcRequirementAction extends BaseAction {

	/**
	 * Fetched once when the action is constructed, so every request this instance serves uses the
	 * same service object; setUserContext writes user values onto it that stay set until the next
	 * call.
	 */
	protected TcOperationService requirementService = TcServiceLocator.getInstance()
			.getOperationService();
	/**
	 * Folder name under the web application root, resolved with getRealPath in outRequirementNode;
	 * addReqFromWord resolves the same folder from the literal "tempFiles/".
	 */
	public static final String TEMPFILES = "tempFiles"; // 临时文件存放文件夹名
	private static final String defaultContentType = "application/octet-stream;charset=UTF-8";

	/**
	 * 1024 * 1024 * 15 = 15,728,640 bytes; used as the UploadRequest limit in addReqFromWord,
	 * while uploadFile sets its own 60 MB limit.
	 */
	public static final int MAX_FILE_SIZE = 1024 * 1024 * 15; // 最大上传文件大小15M

	/**
	 * Encoding passed to UploadRequest for parsing multipart bodies and set on the selectFile
	 * response.
	 */
	public static final String PAGEENCODING = "UTF-8"; // 页面上传编码

	public TcRequirementAction() {
		// Sets the applicationName field inherited from BaseAction for this action.
		applicationName = "reqcontrol";
	}

	/**
	 * 设置当前登录用户信息
	 * 
	 * @param request
	 *            HttpServletRequest
	 */
	private void setUserContext(HttpServletRequest request) {
		// Pushes the current user's name and the value of getUction onto the shared service;
		// loadTree and reviewReqItems call this before the service calls that follow.
		requirementService.setUername(getUserSummary(request).getUserName());
		requirementService.setUserDataCondition(getUserSummary(request)
				.getUction());
	}

	/**
	 * 进行下载文件操作
	 * 
	 * @param mapping
	 *            此次Action中的ActionMapping对象
	 * @param form
	 *            传递参数
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 */

	public ActionForward selectFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		UserSummary userSum;
		try {
			// If the session lacks "Summary" or "reqBean", the NullPointerException lands in the
			// catch below and nothing is written to the response.
			userSum = (UserSummary) request.getSession().getAttribute("Summary");
			RequirementBean rb = (RequirementBean) request.getSession()
					.getAttribute("reqBean");
			response.setCharacterEncoding(PAGEENCODING);
			String reqid = rb.getReqid();
			// The requirement id must parse as an int, or NumberFormatException ends the download
			// silently. The returned list is read as element 0 holding the Blob and element 1
			// holding the file name; a null or empty list leaves the response empty.
			List<Object> list = requirementService.queryReqFile(
					Integer.parseInt(reqid), userSum.getProjectID().toString());
			if (list != null && list.size() > 0) {
				Blob b = (Blob) list.get(0);
				String fileName = list.get(1).toString();
				// Takes the GB2312 bytes of the name and maps each byte to one ISO-8859-1 char, so
				// the header is written back out as the same GB2312 bytes.
				fileName = new String(fileName.getBytes("GB2312"), "ISO8859-1");
				byte[] dFile = (byte[]) null;
				response.setContentType("application/x-msdownload");
				response.setHeader("Content-Disposition", "attachment;"
						+ "filename=" + fileName);
				InputStream inStream = b.getBinaryStream();
				// The buffer is sized from the blob length cast to int, so the whole attachment is
				// held in memory before writing.
				dFile = new byte[(int) b.length()];
				int off = 0;
				int n;
				// read may return fewer bytes than asked, so the loop keeps filling from offset
				// off until the buffer is full or read returns 0 or -1; e.g. a 10,000-byte blob
				// read as 8,192 then 1,808 ends with off = 10,000.
				while (off < dFile.length
						&& (n = inStream.read(dFile, off, dFile.length - off)) > 0) {
					off += n;
				}
				inStream.close();
				ServletOutputStream outp = response.getOutputStream();
				outp.write(dFile);
				outp.flush();
				outp.close();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null tells Struts not to forward, since the body has already been written.
		return null;
	}

	/**
	 * Stores every uploaded file as an attachment of the requirement named by the "reqid"
	 * parameter and answers with a {success:...,msg:...} string. The message is the last one
	 * assigned: success by default, the "select a file" text when a field carried no file, or
	 * failure on any exception.
	 */
	public ActionForward uploadFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String filepath = "";
		// Upload folder inside the deployed application, created with all parent folders if
		// missing.
		filepath = request.getRealPath("/uploadfile/req_manage");
		UserSummary userSum;
		String fielpath = "";
		try {
			userSum = (UserSummary) request.getSession().getAttribute("Summary");
			String reqid = request.getParameter("reqid");
			int fileSize = 1024 * 1024 * 60; // 最大上传文件大小60M
			File fp = new File(filepath);
			if (!fp.exists()) {
				fp.mkdirs();
			}
			// Parses the multipart body and saves the files under filepath with a 60 MB limit; any
			// exception here reaches the outer catch and produces the failure message.
			UploadRequest upload = new UploadRequest(request, filepath,
					fileSize, PAGEENCODING);// fileSize可以限定上传文件的大小单位为byte

			fielpath = "{success:true,msg:'添加附件成功！'}";
			try {
				Enumeration<?> e = upload.getFileNames();
				while (e.hasMoreElements()) {
					String s1 = (String) e.nextElement();
					File file = upload.getFile(s1);
					if (file != null) {
						FileInputStream in = new FileInputStream(file);
						try {
							// available() on the freshly opened stream serves as the size passed
							// to saveReqFile along with the stream itself.
							int filesize = in.available();
							requirementService.saveReqFile(Integer.parseInt(reqid),
									in, file.getName(), filesize, userSum.getProjectID().toString());
						} finally {
							// The stream is closed before file.delete below, so the temporary file
							// is not still held open when it is removed.
							in.close();
						}
						String name = upload.getSavedFileName(s1);
						filepath = filepath + "\\";
						filepath = filepath + name;
						// The temporary copy is removed once its content has been handed to
						// saveReqFile.
						file.delete();
					} else {
						fielpath = "{success:true,msg:'请选中您要上传的附件！'}";
					}
				}
			} catch (Exception e) {
				// A failure on one file stops the loop; files saved before it stay stored.
				fielpath = "{success:false,msg:'添加附件失败！'}";
				e.printStackTrace();
			} finally {
				// Runs whether or not the loop failed and deletes any saved upload still on disk,
				// for example the file whose save threw.
				Enumeration<?> names = upload.getFileNames();
				while (names.hasMoreElements()) {
					File f = upload.getFile((String) names.nextElement());
					if (f != null && f.exists()) {
						f.delete();
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			fielpath = "{success:false,msg:'添加附件失败！'}";
		}
		// Written as-is, with no content type set in this method.
		response.getWriter().write(fielpath);
		return null;
	}

	/**
	 * 加载树节点
	 */
	public ActionForward loadTree(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			RequirementBean rb = (RequirementBean) request.getSession()
					.getAttribute("reqBean");
			UserSummary u = (UserSummary) request.getSession()
					.getAttribute("Summary");
			String lang = u.getLang();
			// The user context must be on the service before listTestSets runs.
			setUserContext(request);
			// The tree is built from the bean's getTreeStr1 value, the project id and the user's
			// language, and sent as a JSON array.
			JSONArray tree = JSONArray.fromObject(requirementService
					.listTestSets(rb.getTreeStr1(),
							u.getProjectID().toString(), lang));
			response.getWriter().write(tree.toString()); // 写出tree
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 加载需求历史信息
	 */

	public ActionForward loadhistortyInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) {
		// Passed to the service unchanged; it is null when the parameter is absent.
		String update_date = request.getParameter("update_date");
		try {
			RequirementBean rb = (RequirementBean) request.getSession()
					.getAttribute("reqBean");
			UserSummary u = (UserSummary) request.getSession()
					.getAttribute("Summary");
			// The list of string maps from listRoleUsers is sent under the key "historyInfo".
			List<Map<String, String>> historyInfo = requirementService
					.listRoleUsers(rb.getReqid(), u
							.getProjectID().toString(), update_date);
			JSONObject json = new JSONObject();
			json.put("historyInfo", historyInfo);
			response.getWriter().write(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 加载用例列表
	 */

	public ActionForward loadCaseList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			RequirementBean rb = (RequirementBean) request.getSession()
					.getAttribute("reqBean");
			UserSummary u = (UserSummary) request.getSession()
					.getAttribute("Summary");
			// Cases for the session's current requirement, sent under "caselist".
			List<Map<String, String>> caselist = requirementService.listReqCases(
					rb.getReqid(), u.getProjectID().toString());
			JSONObject json = new JSONObject();
			json.put("caselist", caselist);
			response.getWriter().write(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 加载场景列表
	 * 
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @throws Exception
	 * @return ActionForward
	 */

	public ActionForward querySceneCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String returnValue = null;
		String reqId = request.getParameter("reqId");
		// The default reply is "{}". A null service result keeps it, and the catch below also
		// yields "{}", so the client never sees an error here. The handlers below that catch
		// exceptions follow the same pattern.
		returnValue = new JSONObject().toString();
		JSONObject data = new JSONObject();
		UserSummary userSummary = null;
		JSONObject jsonObject = null;
		try {
			userSummary = this.getUserSummary(request);
			jsonObject = this.requirementService.queryAttachment(reqId,
					userSummary.getProjectID().toString());
			if (jsonObject != null) {
				returnValue = jsonObject.toString();
			}
		} catch (Exception e) {
			returnValue = data.toString();
		}

		// writeJsonResponse comes from BaseAction and writes the string to the response.
		this.writeJsonResponse(response, returnValue);

		return null;
	}

	/**
	 * 加载场景bug
	 * 
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @throws Exception
	 * @return ActionForward
	 */

	public ActionForward querySceneCaseBug(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String returnValue = null;
		String sceneId = request.getParameter("sceneId");
		returnValue = new JSONObject().toString();
		JSONObject data = new JSONObject();
		UserSummary userSummary = null;
		JSONObject jsonObject = null;
		try {
			userSummary = this.getUserSummary(request);
			// The scene id from the request and the project id select the data via
			// queryReviewDetail.
			jsonObject = this.requirementService.queryReviewDetail(sceneId,
					userSummary.getProjectID().toString());
			if (jsonObject != null) {
				returnValue = jsonObject.toString();
			}
		} catch (Exception e) {
			returnValue = data.toString();
		}

		this.writeJsonResponse(response, returnValue);

		return null;
	}

	/**
	 * 查询bug基本信息
	 * 
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @throws Exception
	 * @return ActionForward
	 */

	public ActionForward queryBugBaseInfo(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String returnValue = null;
		String bugId = request.getParameter("bugId");
		returnValue = new JSONObject().toString();
		JSONObject data = new JSONObject();
		UserSummary userSummary = null;
		JSONObject jsonObject = null;
		try {
			userSummary = this.getUserSummary(request);
			// Looks up by the "bugId" parameter via queryPrecondition; any failure yields "{}".
			jsonObject = this.requirementService.queryPrecondition(bugId,
					userSummary.getProjectID().toString());
			if (jsonObject != null) {
				returnValue = jsonObject.toString();
			}
		} catch (Exception e) {
			returnValue = data.toString();
		}
		this.writeJsonResponse(response, returnValue);
		return null;
	}

	/**
	 * 查询评审发起人
	 * 
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @throws Exception
	 * @return ActionForward
	 */

	public ActionForward queryReqVieSponsor(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {

		String returnValue = null;
		String reqId = request.getParameter("reqId");
		// No try block here, so a missing session user or a service exception propagates to the
		// Struts caller.
		UserSummary userSummary = this.getUserSummary(request);
		Map<String, String> params = new HashMap<String, String>();
		// The service receives user, project and requirement ids as one string map.
		params.put("userId", userSummary.getUserID().toString());
		params.put("projectId", userSummary.getProjectID().toString());
		params.put("reqId", reqId);
		boolean result = this.requirementService
				.checkOwnerObject(params);
		// The reply is the bare text "true" or "false", not a JSON object.
		returnValue = Boolean.valueOf(result).toString();
		this.writeJsonResponse(response, returnValue);
		return null;
	}

	/**
	 * 查询评审人
	 * 
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @throws Exception
	 * @return ActionForward
	 */

	public ActionForward queryReqReviewer(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String returnValue = null;
		String reqId = request.getParameter("reqId");
		returnValue = new JSONObject().toString();
		JSONObject data = new JSONObject();
		UserSummary userSummary = null;
		JSONObject jsonObject = null;
		try {
			userSummary = this.getUserSummary(request);
			// queryItemDetail is keyed by the "reqId" parameter and the project id.
			jsonObject = this.requirementService.queryItemDetail(reqId,
					userSummary.getProjectID().toString());

			if (jsonObject != null) {
				returnValue = jsonObject.toString();
			}
		} catch (Exception e) {
			returnValue = data.toString();
		}

		this.writeJsonResponse(response, returnValue);
		return null;
	}

	/**
	 * 查询历史bug
	 * 
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @throws Exception
	 * @return ActionForward
	 */

	public ActionForward queryBugHistory(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String returnValue = null;
		String bugId = request.getParameter("bugId");
		returnValue = new JSONObject().toString();
		JSONObject data = new JSONObject();
		UserSummary userSummary = null;
		JSONObject jsonObject = null;
		try {
			userSummary = this.getUserSummary(request);
			// queryDependencies is keyed by the "bugId" parameter and the project id.
			jsonObject = this.requirementService.queryDependencies(bugId,
					userSummary.getProjectID().toString());
			if (jsonObject != null) {
				returnValue = jsonObject.toString();
			}
		} catch (Exception e) {
			returnValue = data.toString();
		}

		this.writeJsonResponse(response, returnValue);
		return null;
	}

	/**
	 * 查询评审项
	 * 
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @throws Exception
	 * @return ActionForward
	 */

	public ActionForward queryReviewItems(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String returnValue = null;
		String reqId = request.getParameter("reqId");
		String type = request.getParameter("type");
		returnValue = new JSONObject().toString();
		JSONObject data = new JSONObject();
		UserSummary userSummary = null;
		JSONObject jsonObject = null;
		try {
			userSummary = this.getUserSummary(request);
			// type 1 queries with a null user id and type 2 with the current user's id, e.g.
			// type=2 for user 7 calls queryItemsByVersion(reqId, project, 7). Any other number
			// leaves jsonObject null and returns "{}". A missing or non-numeric type throws
			// NumberFormatException, which also yields "{}".
			if (Integer.valueOf(type).intValue() == 1) {
				jsonObject = this.requirementService.queryItemsByVersion(
						reqId, userSummary.getProjectID().toString(), null);
			} else if (Integer.valueOf(type).intValue() == 2) {
				jsonObject = this.requirementService.queryItemsByVersion(
						reqId, userSummary.getProjectID().toString(),
						userSummary.getUserID());

			}

			if (jsonObject != null) {
				returnValue = jsonObject.toString();
			}
		} catch (Exception e) {
			returnValue = data.toString();
		}
		this.writeJsonResponse(response, returnValue);
		return null;
	}

	/**
	 * 查询分组名称列表
	 */
	public ActionForward loadSetGroup(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			UserSummary u = (UserSummary) request.getSession()
					.getAttribute("Summary");
			// Only the project id is passed; the names come back under "setGroupList".
			List<String> setGroupList = requirementService.listAttachments(u
					.getProjectID().toString());
			JSONObject json = new JSONObject();
			json.put("setGroupList", setGroupList);
			response.getWriter().write(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查询根据测试集名称查询获取关联需求列表
	 */
	public ActionForward loadReqBySet(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			RequirementBean rb = (RequirementBean) request.getSession()
					.getAttribute("reqBean");
			UserSummary u = (UserSummary) request.getSession()
					.getAttribute("Summary");
			// Uses the bean's requirement name and selected requirement, scoped to the project;
			// the result goes under "ReqBySetList".
			List<Object> ReqBySetList = requirementService.listMembers(rb
					.getReqName(), rb.getSelectedReq(), u.getProjectID().toString());
			JSONObject json = new JSONObject();
			json.put("ReqBySetList", ReqBySetList);
			response.getWriter().write(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查询根据关联脚本名称查询获取关联需求列表
	 */
	public ActionForward loadReqByCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			RequirementBean rb = (RequirementBean) request.getSession()
					.getAttribute("reqBean");
			UserSummary u = (UserSummary) request.getSession()
					.getAttribute("Summary");
			// Same inputs as loadReqBySet but via listSubmissions; the result goes under
			// "ReqByCaseList".
			List<Object> ReqByCaseList = requirementService.listSubmissions(rb
					.getReqName(), rb.getSelectedReq(), u.getProjectID().toString());
			JSONObject json = new JSONObject();
			json.put("ReqByCaseList", ReqByCaseList);
			response.getWriter().write(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 查询根据主题名称查询获主题关联需求列表
	 */
	public ActionForward loadReqByTheme(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			RequirementBean rb = (RequirementBean) request.getSession()
					.getAttribute("reqBean");
			UserSummary u = (UserSummary) request.getSession()
					.getAttribute("Summary");
			// Makes the same listMembers call and writes the same "ReqBySetList" key as
			// loadReqBySet.
			List<Object> ReqBySetList = requirementService.listMembers(rb
					.getReqName(), rb.getSelectedReq(), u.getProjectID().toString());

			JSONObject json = new JSONObject();
			json.put("ReqBySetList", ReqBySetList);
			response.getWriter().write(json.toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 级别列表
	 * 
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @throws Exception
	 * @return ActionForward
	 */

	public ActionForward totalData(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Fixed list built in memory with no service call. Each entry has "desc" and a "code"
		// formed as index + "-" + desc, e.g. entry 2 gets code "2-高级". The list is sent under
		// "ddd".
		JSONObject json = new JSONObject();
		List list = new ArrayList();
		Map map = new HashMap();
		map.put("desc", "低级");
		map.put("code", "0-低级");
		list.add(map);
		Map map1 = new HashMap();
		map1.put("desc", "中级");
		map1.put("code", "1-中级");
		list.add(map1);
		Map map2 = new HashMap();
		map2.put("desc", "高级");
		map2.put("code", "2-高级");
		list.add(map2);
		Map map3 = new HashMap();
		map3.put("desc", "最高级");
		map3.put("code", "3-最高级");
		list.add(map3);
		json.put("ddd", list);
		response.getWriter().write(json.toString());

		return null;
	}
	
	public ActionForward totalData1(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Same fixed four-entry shape as totalData, with codes 0 to 3, sent under "bbb".
		JSONObject json = new JSONObject();
		List list = new ArrayList();
		Map map = new HashMap();
		map.put("desc", "功能");
		map.put("code", "0-功能");
		list.add(map);
		Map map1 = new HashMap();
		map1.put("desc", "标准");
		map1.put("code", "1-标准");
		list.add(map1);
		Map map2 = new HashMap();
		map2.put("desc", "系统");
		map2.put("code", "2-系统");
		list.add(map2);
		Map map3 = new HashMap();
		map3.put("desc", "质量");
		map3.put("code", "3-质量");
		list.add(map3);
		json.put("bbb", list);
		response.getWriter().write(json.toString());

		return null;
	}

	/**
	 * 评审状态
	 * 
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @throws Exception
	 * @return ActionForward
	 */

	public ActionForward queryReviewStatus(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Two fixed entries with codes "0-待评审" and "1-已评审", sent under "objList".
		JSONObject json = new JSONObject();
		List list = new ArrayList();
		Map map = new HashMap();
		map.put("desc", "待评审");
		map.put("code", "0-待评审");
		list.add(map);
		Map map1 = new HashMap();
		map1.put("desc", "已评审");
		map1.put("code", "1-已评审");
		list.add(map1);

		json.put("objList", list);
		response.getWriter().write(json.toString());
		return null;
	}

	/**
	 * 导出需求用例
	 * 
	 * @param mapping
	 *            ActionMapping
	 * @param form
	 *            ActionForm
	 * @param request
	 *            HttpServletRequest
	 * @param response
	 *            HttpServletResponse
	 * @throws Exception
	 * @return ActionForward
	 */

	public ActionForward outRequirementNode(ActionMapping mapping,
			ActionForm form, HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String projectId = (String) request.getSession(false).getAttribute(
				"currentProjectId");
		request.getParameter("rqid");
		String filePath = "";
		// The millisecond timestamp gives each export its own file name, of the form
		// Requirement<millis>.xls.
		String fileName = "Requirement" + System.currentTimeMillis() + ".xls";
		UserSummary u = (UserSummary) request.getSession().getAttribute("Summary");
		String lang = u.getLang();
		RequirementBean rb = (RequirementBean) request.getSession().getAttribute(
				"reqBean");

		filePath = request.getRealPath(TEMPFILES) + "/" + fileName;
		String reqid = rb.getReqid();
		File file = null;
		byte[] dFile = (byte[]) null;
		// Runs outside the try, so its exceptions reach the caller. The code after it reads the
		// file at filePath, so this call is expected to have written the export there.
		CaseHelper.updateData(u.getProjectID().toString(), reqid, filePath,
				lang);
		try {
			// Only the last folder level is created (mkdir, not mkdirs).
			file = new File(request.getRealPath(TEMPFILES));
			if (!file.exists()) {
				file.mkdir();
			}
			file = new File(filePath);
			dFile = (byte[]) null;
			response.setContentType("application/x-msdownload");

			response.setHeader("Content-Disposition", "attachment;" + "filename="
					+ fileName);
			InputStream inStream = new FileInputStream(file);
			// The buffer is sized by available() and filled with a single read call, then the temp
			// file is deleted at once.
			dFile = new byte[inStream.available()];
			inStream.read(dFile);
			inStream.close();
			file.delete();
			ServletOutputStream outp = response.getOutputStream();
			outp.write(dFile);
			outp.flush();
			outp.close();

		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		} finally {
			// Runs on both the success and the error path and removes the export file if it still
			// exists.
			System.out.println("..............filedelte");
			if (file != null && file.exists()) {
				file.delete();

			}

		}
		return null;
	}

	/**
	 * Sends reqId, detail, userName and creator to updateTestSetAttr with project and language.
	 * Exceptions are rethrown, so a reply is written only on success; a null result still replies
	 * "{}".
	 */
	public ActionForward createReviewItems(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String returnValue = null;
		returnValue = new JSONObject().toString();
		try {
			String reqId = request.getParameter("reqId");
			String detail = request.getParameter("detail");

			JSONObject json = new JSONObject();

			json.put("reqId", reqId);
			json.put("detail", detail);
			UserSummary userSummary = null;
			JSONObject jsonObject = null;
			try {
				userSummary = this.getUserSummary(request);
				String lang = userSummary.getLang();
				json.put("userName", userSummary.getUserName());
				json.put("creator", userSummary.getUserID());
				jsonObject = this.requirementService.updateTestSetAttr(json,
						userSummary.getProjectID().toString(), lang);

				if (jsonObject != null) {
					returnValue = jsonObject.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}
		this.writeJsonResponse(response, returnValue);
		return null;
	}

	/**
	 * Passes reqId and reviewId to applyChanges. Any exception propagates, and the reply is the
	 * service result or "{}" when it is null.
	 */
	public ActionForward deleteReview(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		String reviewId = null;
		String reqId = null;
		JSONObject jsonObject = null;
		String returnValue = null;
		returnValue = new JSONObject().toString();
		try {
			reqId = request.getParameter("reqId");
			reviewId = request.getParameter("reviewId");
			try {
				jsonObject = new JSONObject();
				jsonObject.put("reqId", reqId);
				jsonObject.put("reviewId", reviewId);
				UserSummary userSummary = null;
				JSONObject result = null;
				userSummary = this.getUserSummary(request);
				result = this.requirementService.applyChanges(jsonObject,
						userSummary.getProjectID().toString());
				if (result != null) {
					returnValue = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}

		} catch (Exception e) {
			throw e;
		}
		this.writeJsonResponse(response, returnValue);
		return null;
	}

	/**
	 * Builds reqId plus the user's id and name, and calls queryCaseDetail with project and
	 * language; errors are rethrown to the caller.
	 */
	public ActionForward review2Item(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		String reqId = null;
		JSONObject jsonObject = null;
		String returnValue = null;
		returnValue = new JSONObject().toString();
		try {
			reqId = request.getParameter("reqId");

			try {
				jsonObject = new JSONObject();
				jsonObject.put("reqId", reqId);
				UserSummary userSummary = null;
				JSONObject result = null;
				userSummary = this.getUserSummary(request);
				jsonObject.put("creator", userSummary.getUserID());
				jsonObject.put("userName", userSummary.getUserName());
				result = this.requirementService.queryCaseDetail(jsonObject,
						userSummary.getProjectID().toString(), userSummary
								.getLang());
				if (result != null) {
					returnValue = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}

		} catch (Exception e) {
			throw e;
		}
		this.writeJsonResponse(response, returnValue);
		return null;
	}

	public ActionForward reviewReqItems(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// All four parameters are copied as given, null when absent, into the JSON passed to
		// updateItemState.
		String reqId = null;
		String reviewId = null;
		String status = null;
		String remark = null;

		JSONObject jsonObject = null;
		String returnValue = null;
		returnValue = new JSONObject().toString();
		try {
			reqId = request.getParameter("reqId");
			reviewId = request.getParameter("reviewId");
			status = request.getParameter("status");
			remark = request.getParameter("remark");
			try {
				jsonObject = new JSONObject();
				jsonObject.put("reqId", reqId);
				jsonObject.put("reviewId", reviewId);
				jsonObject.put("status", status);
				jsonObject.put("remark", remark);
				UserSummary userSummary = null;
				JSONObject result = null;
				// The user context is set on the shared service before updateItemState is called.
				this.setUserContext(request);
				userSummary = this.getUserSummary(request);
				result = this.requirementService.updateItemState(jsonObject,userSummary.getProjectID().toString());
				
				if (result != null) {
					returnValue = result.toString();
				}
			} catch (Exception e) {
				throw e;
			}

		} catch (Exception e) {
			throw e;
		}
		this.writeJsonResponse(response, returnValue);
		return null;
	}

	/**
	 * 新建指导方案
	 * 
	 * @return ActionForward
	 */

	public ActionForward createGuidlineSet(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Collects group, name, version, desc and detail into one JSON object for queryCaseInfo;
		// exceptions propagate and a null result replies "{}".
		String returnValue = null;
		JSONObject jsonObject = null;
		returnValue = new JSONObject().toString();
		try {
			String group = request.getParameter("group");
			String name = request.getParameter("name");
			String version = request.getParameter("version");
			String desc = request.getParameter("desc");
			String detail = request.getParameter("detail");

			JSONObject json = new JSONObject();
			json.put("group", group);
			json.put("name", name);
			json.put("version", version);
			json.put("desc", desc);
			json.put("detail", detail);

			UserSummary userSummary = null;
			try {
				userSummary = this.getUserSummary(request);
				jsonObject = this.requirementService.queryCaseInfo(json,
						userSummary.getProjectID().toString());
				if (jsonObject != null) {
					returnValue = jsonObject.toString();
				}
			} catch (Exception e) {
				throw e;
			}
		} catch (Exception e) {
			throw e;
		}

		this.writeJsonResponse(response, returnValue);

		return null;
	}

	/**
	 * 解析上传的需求文件并导入需求
	 */
	public ActionForward addReqFromWord(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		// Read outside the try, so a session without "Summary" throws to the caller before any
		// upload is parsed.
		UserSummary u = (UserSummary) request.getSession().getAttribute(
				"Summary");
		String lang = u.getLang();

		String filepath = "";
		String reqpath = "";
		// Resolves the same temp folder as TEMPFILES.
		filepath = request.getRealPath("tempFiles/");
		String reqFileName = "";

		JSONObject jo = new JSONObject();
		try {
			File fp = new File(filepath);
			if (!fp.exists()) {
				fp.mkdir();
			}

			// Uploads over MAX_FILE_SIZE make this step fail; the outer catch prints the error and
			// the reply stays "{}".
			UploadRequest upload = new UploadRequest(request, filepath,
					MAX_FILE_SIZE, PAGEENCODING);// fileSize可以限定上传文件的大小单位为byte
			Enumeration<?> e = upload.getFileNames();
			// Only the first file field is processed; any further uploaded files are ignored.
			if (e.hasMoreElements()) {
				String s1 = (String) e.nextElement();
				File file = upload.getFile(s1);
				if (file != null) {
					reqFileName = upload.getSavedFileName(s1);
					// Built from the saved file name reported by UploadRequest, which is the name
					// actually on disk.
					reqpath = filepath + File.separator + reqFileName;
					try {
						WordRequirementImporter ai = new WordRequirementImporter();
						// success is true exactly when importWordFile returns a non-null result.
						boolean success = ai.importWordFile(reqpath, reqFileName,
								u.getProjectID().toString()) != null;

						// If the importer throws, "success" is never put, so the client receives
						// "{}" with no flag.
						jo.put("success", success);

					} catch (Exception e1) {
						e1.printStackTrace();
					}
					// The uploaded file is deleted after the import attempt whether it succeeded
					// or not.
					file.delete();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Always written, even after an exception, so the reply is at least "{}".
		response.getWriter().write(jo.toString());
		return null;
	}

}
