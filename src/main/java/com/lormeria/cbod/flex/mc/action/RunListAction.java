/*
 * Struts dispatch action behind the test-run ("run") list and case-execution screens. Most
 * handlers copy request parameters, plus the project ID from getUserSummary(req), into a
 * JSONObject and pass it to one McQueryService method. They then write the returned JSON into the
 * response and return null, so Struts forwards nowhere. selectRunList, changeList and sortList
 * instead keep list state in the session ("nowpage", "selectedIndex", "map") and forward to
 * mcrunlist.jsp, and sortList needs selectRunList to have stored "map" first. upLoadFile, downFile
 * and delMcmCaseFile build paths under <web root>/file/<projectId>/runCase/.
 */
package com.lormeria.cbod.flex.mc.action;

import com.ixvavex.manualtest.struts.form.RunListForm;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.action.BaseAction;
import com.lormeria.cbod.flex.factory.McServices;
import com.lormeria.cbod.flex.mc.service.McQueryService;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Map;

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

public class RunListAction extends BaseAction {
	/**
	 * Instance field that every sortList call increments; its parity picks the sort direction, so
	 * consecutive sortList calls on this action instance alternate between asc and desc.
	 */
	private int sortCounter = 0;
	/**
	 * Fetched once when the action is built; every service-backed handler below delegates to this
	 * adapter.
	 */
	private McQueryService runService = McServices.getInstance().getSessionAdapter();

	/**
	 * 测试任务列表数据
	 */
	public ActionForward findAllRunList(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		JSONObject object = new JSONObject();
		JSONObject queryMap = new JSONObject();

		// The project ID comes from the logged-in user's summary, never from a request parameter,
		// so each query is limited to that user's project.
		queryMap.put("projectId", getUserSummary(req).getProjectID());
		// 获取前台传过来的查询参数，对中文特殊处理
		queryMap.put("runName", Ixvavex.getUTFString(req.getParameter("runName")));
		queryMap.put("setName", Ixvavex.getUTFString(req.getParameter("setName")));
		queryMap.put("runDate", Ixvavex.getUTFString(req.getParameter("runDate")));
		queryMap.put("runState", Ixvavex.getUTFString(req.getParameter("runState")));
		// 获取分页相关参数
		queryMap.put("pageIndex", req.getParameter("pageIndex"));
		// Paging values go to the service as raw strings (null when absent); no parsing or range
		// check happens here.
		queryMap.put("pageCount", req.getParameter("pageCount"));
		// 获取数据
		JSONObject result = runService.queryRunList(queryMap);
		// The body is exactly the service's JSON; returning null tells Struts not to forward to
		// any page.
		writeResponse(res, result.toString());
		return null;
	}
	
	/**
	 * 获取当前项目任务列表基本信息
	 */
	public ActionForward queryMcmRunBaseinfo(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		JSONObject object = new JSONObject();
		JSONObject queryMap = new JSONObject();

		// Takes the same filters as findAllRunList but no paging parameters, and asks the
		// service's queryPage instead of queryRunList.
		queryMap.put("projectId", getUserSummary(req).getProjectID());
		// 获取前台传过来的查询参数，对中文特殊处理
		queryMap.put("runName", Ixvavex.getUTFString(req.getParameter("runName")));
		queryMap.put("setName", Ixvavex.getUTFString(req.getParameter("setName")));
		queryMap.put("runDate", Ixvavex.getUTFString(req.getParameter("runDate")));
		queryMap.put("runState", Ixvavex.getUTFString(req.getParameter("runState")));
		// 获取数据
		JSONObject result = runService.queryPage(queryMap);
		writeResponse(res, result.toString());
		return null;
	}

	/**
	 * 查询符合条件的任务列表
	 * 
	 * @param mapping
	 * @param form
	 *            存放了要查询的执行人，任务名称，要查询的字段，以及查询的条件。
	 * @param req
	 * @param res
	 * @return 转发到mcrunlist.jsp。
	 * @throws Exception
	 */
	public ActionForward selectRunList(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		// The mapping must bind a RunListForm here; any other form type fails this cast with
		// ClassCastException.
		RunListForm formUtil = (RunListForm) form;
		// Resets the page to 0 so a new search always starts on the first page that mcrunlist.jsp
		// shows.
		req.getSession().setAttribute("nowpage", Integer.valueOf(0));

		// Stores the form's "Integer-planState" entry so the JSP can restore the selected state
		// option.
		req.getSession().setAttribute("selectedIndex", formUtil.getMap("Integer-planState"));
		UserSummary summary = (UserSummary) req.getSession().getAttribute(
				"Summary");

		// 将从jsp得到的查询条件信息存储到session中的map属性中。
		req.getSession().setAttribute("map", formUtil.getMapList());

		// The JSP renders from the session attributes set above rather than from request data.
		return new ActionForward("/mc/mcrunlist.jsp");
	}

	/**
	 * 设置显示的起始页
	 * 
	 * @param mapping
	 * @param form
	 * @param req
	 * @param res
	 * @return 转发到mcrunlist.jsp。
	 * @throws Exception
	 */
	public ActionForward changeList(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		// "nextpage" must be present and numeric: a missing parameter raises NullPointerException
		// on toString, and non-numeric text raises NumberFormatException.
		String nextpage = req.getParameter("nextpage").toString();
		req.getSession().setAttribute("nowpage", Integer.parseInt(nextpage));

		return new ActionForward("/mc/mcrunlist.jsp");
	}

	/**
	 * 任务按要求排序
	 * 
	 * @param mapping
	 * @param form
	 * @param req
	 * @param res
	 * @return 将排序好的任务作为request属性转发给mcrunlist.jsp。
	 * @throws Exception
	 */
	public ActionForward sortList(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		// 取得当前session中的map属性
		Map map = (Map) (req.getSession().getAttribute("map"));

		// Worked trace: the first call makes the counter 1, which is odd, so "asc"; the second
		// makes it 2, so "desc"; the third goes back to "asc".
		sortCounter++;

		// map is the session object stored by selectRunList; if that never ran it is null and this
		// put throws NullPointerException.
		if (sortCounter % 2 == 0) {
			map.put("orderby", "desc");
		} else {
			map.put("orderby", "asc");
		}

		// Sorting is always by run add time; these puts change the session map itself, so the
		// order keys stay there for later requests.
		map.put("order", "runAddTime");
		map.put("projectId", getUserSummary(req).getProjectID());

		UserSummary summary = (UserSummary) req.getSession().getAttribute(
				"Summary");

		// The result goes into a request attribute, not the session, so it lasts only for this
		// forward; the project ID is given both inside map and as a separate string.
		req.setAttribute("allRunInfo", runService.queryList(map,
				summary.getProjectID().toString()));

		return new ActionForward("/mc/mcrunlist.jsp");
	}

	/**
	 * 主要用于执行任务页面的加载<br>
	 * 根据具体的筛选条件加载用例信息<br>
	 * 
	 */
	public ActionForward findCaseByRunId(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		JSONObject object = new JSONObject();
		JSONObject queryMap = new JSONObject();

		// 获取前台传过来的查询参数，对中文特殊处理
		queryMap.put("runId", req.getParameter("runId"));
		queryMap.put("executor", Ixvavex.getUTFString(req.getParameter("executor")));
		queryMap.put("caseName", Ixvavex.getUTFString(req.getParameter("caseName")));
		// Only executor and caseName pass through getUTFString; runId, runState and the dates are
		// sent raw.
		queryMap.put("runState", req.getParameter("runState"));
		queryMap.put("startDate", req.getParameter("startDate"));
		queryMap.put("endDate", req.getParameter("endDate"));
		queryMap.put("projectId", getUserSummary(req).getProjectID());

		// 获取数据
		JSONObject result = runService.queryByFilter(queryMap);
		writeResponse(res, result.toString());
		return null;
	}
	
	/**
	 * 执行界面的左侧list用到,更新list的参照,即返回baseTable,caseTable一个数值
	 */
	public ActionForward findCaseByRunIdAndField(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		JSONObject object = new JSONObject();
		JSONObject queryMap = new JSONObject();

		// 获取前台传过来的查询参数，对中文特殊处理
		queryMap.put("runId", req.getParameter("runId"));
		queryMap.put("executor", Ixvavex.getUTFString(req.getParameter("executor")));
		queryMap.put("caseName", Ixvavex.getUTFString(req.getParameter("caseName")));
		queryMap.put("runState", req.getParameter("runState"));
		queryMap.put("startDate", req.getParameter("startDate"));
		queryMap.put("endDate", req.getParameter("endDate"));
		// Same filters as findCaseByRunId plus a converted "condition" value; queryCount returns
		// counts rather than case rows.
		queryMap.put("condition", Ixvavex.getUTFString(req.getParameter("condition")));
		queryMap.put("projectId", getUserSummary(req).getProjectID());

		// 获取数据
		JSONObject result = runService.queryCount(queryMap);
		writeResponse(res, result.toString());
		return null;
	}

	/**
	 * 根据用例集和周期查询用例
	 * 
	 * @param mapping
	 * @param form
	 * @param req
	 * @param res
	 * @return null，查询结果直接写入响应
	 * @throws Exception
	 */
	public ActionForward findCaseBySetAndCycle(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		JSONObject object = new JSONObject();
		JSONObject queryMap = new JSONObject();
		// 获取前台传过来的查询参数
		queryMap.put("setTableName", req.getParameter("setTableName"));
		// Both values are passed raw; setTableName is not converted or checked here.
		queryMap.put("cycleId", req.getParameter("cycleId"));
		queryMap.put("projectId", getUserSummary(req).getProjectID());

		// 获取数据
		JSONObject result = runService.queryCaseBySetAndCycle(queryMap);
		writeResponse(res, result.toString());
		return null;
	}

	/**
	 * 执行界面列出要执行的用例<br>
	 * 包括模块和模块内用例
	 */
	public ActionForward findTaskCaseByRunId(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		JSONObject queryMap = new JSONObject();
		// 获取分页相关参数
		queryMap.put("pageIndex", req.getParameter("pageIndex"));
		queryMap.put("pageCount", req.getParameter("pageCount"));
		// No runId is read: the task case list is keyed by the current user and project, with
		// paging.
		queryMap.put("projectId", getUserSummary(req).getProjectID());
		queryMap.put("userId", getUserSummary(req).getUserID());
		queryMap.put("userName", getUserSummary(req).getUserName());
		// 获取数据
		JSONObject result = runService.queryTaskCases(queryMap);
		writeResponse(res, result.toString());
		return null;
	}
	
	/**
	 * 返回当前用户信息，供执行任务时验证执行权限
	 */
	public ActionForward checkExecuteUser(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		JSONObject object = new JSONObject();
		// Answered from the session user summary alone, with no service call.
		object.put("userName", getUserSummary(req).getUserName());
		object.put("userId", getUserSummary(req).getUserID());
		writeResponse(res, object.toString());
		return null;
	}

	/**
	 * 更新用例基本信息
	 * 
	 */
	public ActionForward updateCaseBaseinfo(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		JSONObject object = new JSONObject();
		JSONObject queryMap = new JSONObject();
		queryMap.put("caseId", req.getParameter("caseId"));
		queryMap.put("projectId", getUserSummary(req).getProjectID());
		queryMap.put("tableName", req.getParameter("tableName"));
		// Every value except projectId comes straight from the request without conversion.
		queryMap.put("fk_scene_Id", req.getParameter("fk_scene_Id"));
		// 获取数据
		JSONObject result = runService.updateCaseBaseinfo(queryMap);
		writeResponse(res, result.toString());
		return null;
	}

	/**
	 * 保存用例执行状态
	 * 
	 */
	public ActionForward saveCaseState(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse res) throws IOException {
		JSONObject object = new JSONObject();
		JSONObject queryMap = new JSONObject();

		queryMap.put("caseId", req.getParameter(("caseId")));
		queryMap.put("caseState", req.getParameter("caseState"));
		// After conversion, literal carriage returns and line feeds become the two-character
		// escapes \r and \n. This lets multi-line step text inside JSON strings parse. Malformed
		// stepArr text makes JSONArray.fromObject throw before the service is called.
		queryMap.put("stepArr", JSONArray.fromObject(Ixvavex.getUTFString(req.getParameter("stepArr"))
				.replaceAll("\r", "\\\\r").replaceAll("\n", "\\\\n")));
		queryMap.put("desc", Ixvavex.getUTFString(req.getParameter("desc")));
		queryMap.put("caseId", req.getParameter("caseId"));
		queryMap.put("errordesc", Ixvavex.getUTFString(req.getParameter("errordesc")));
		// "flag" is passed raw; its meaning belongs to saveCaseState in the service.
		queryMap.put("flag", req.getParameter("flag"));
		queryMap.put("projectId", getUserSummary(req).getProjectID());
		queryMap.put("userName", getUserSummary(req).getUserName());
		queryMap.put("userId", getUserSummary(req).getUserID());

		JSONObject result = runService.saveCaseState(queryMap);
		writeResponse(res, result.toString());

		return null;

	}

	/**
	 * 查询用于执行的所有用例 <br>
	 * 查询执行的人员名单
	 */
	public ActionForward loadCaseAndUsers(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse res) throws IOException {
		JSONObject object = new JSONObject();
		JSONObject queryMap = new JSONObject();

		// The service returns the run's cases and the possible executors in one response.
		queryMap.put("runId", req.getParameter("runId"));
		queryMap.put("projectId", getUserSummary(req).getProjectID());

		// 获取数据
		JSONObject result = runService.loadCaseAndUsers(queryMap);
		writeResponse(res, result.toString());
		return null;
	}

	/**
	 * 更改用例的执行人<br>
	 * 更改后，更新到数据库中
	 */
	public ActionForward changeOwner(ActionMapping mapping, ActionForm form, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		JSONObject object = new JSONObject();
		JSONObject queryMap = new JSONObject();

		// "detail" is passed as an unparsed string; the service decodes the owner changes it
		// carries.
		queryMap.put("detail", req.getParameter("detail"));
		queryMap.put("projectId", getUserSummary(req).getProjectID());
		queryMap.put("runId", req.getParameter("runId"));
		// 获取数据
		JSONObject result = runService.changeOwner(queryMap);
		writeResponse(res, result.toString());
		return null;
	}

	/**
	 * 完成执行，在执行完成前的一些必做操作
	 */
	public ActionForward runEnd(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse res) {
		String lang = getUserSummary(req).getLang();
		JSONObject object = new JSONObject();
		JSONObject queryMap = new JSONObject();

		// This handler uses the key "runid" in lowercase, unlike the "runId" key in the other
		// handlers, and queryByName reads it under that name.
		queryMap.put("runid", req.getParameter("runId"));
		queryMap.put("projectId", getUserSummary(req).getProjectID());
		queryMap.put("userName", getUserSummary(req).getUserName());
		// 获取数据
		JSONObject result = runService.queryByName(queryMap, lang);
		// A write failure is only printed, which is why runEnd declares no checked exception.
		try {
			writeResponse(res, result.toString());
		} catch (IOException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取run的基本信息
	 */
	public ActionForward getRunInfo(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		JSONObject object = new JSONObject();
		JSONObject queryMap = new JSONObject();
		queryMap.put("runId", req.getParameter("runId"));
		queryMap.put("projectId", getUserSummary(req).getProjectID());
		// 获取数据
		JSONObject result = runService.getRunInfo(queryMap);
		writeResponse(res, result.toString());
		return null;
	}

	/**
	 * 上传附件
	 * 
	 */
	public ActionForward upLoadFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse res) throws Exception {

		// fileObj must be JSON text; any projectId it contains is overwritten with the session
		// project before paths are built.
		JSONObject object = JSONObject.fromObject(req.getParameter("fileObj"));
		object.put("projectId", getUserSummary(req).getProjectID());
		// 基础路径
		String basePath = getRealPath(req, "/").concat("/file/").concat(object.getString("projectId")).concat("/");
		// 当前project 执行过程文件路径
		String runCasePath = basePath.concat("runCase");
		// 附件的存储时间
		String timePath = CommonUtils.nextUniqueMillis().toString();

		// mkdirs creates the whole chain under the web root; the timestamp directory below then
		// needs only mkdir, since its parent now exists.
		File f = new File(runCasePath);
		if (!f.exists()) {
			f.mkdirs();
		}

		runCasePath = runCasePath.concat("/").concat(timePath);

		f = new File(runCasePath);
		if (!f.exists()) {
			f.mkdir();
		}

		// 新的文件名
		String fileName = object.getString("fileName");
		// The stored name is a fresh unique-millis value plus the original extension: "log.txt"
		// becomes "<millis>.txt", and "README", which has no dot, becomes just "<millis>".
		String totalFileName = CommonUtils.nextUniqueMillis().toString().concat(fileName.lastIndexOf(".") >= 0
				? fileName.substring(fileName.lastIndexOf(".")) : "");

		runCasePath = runCasePath.concat("/").concat(totalFileName);

		try {
			// 附件的实际存储路径
			File newFile = new File(runCasePath);

			// If a file already sits at the generated path, only errorInfo is set and "flag" stays
			// absent from the response.
			if (!newFile.exists()) {
				// Create a factory for disk-based file items
				DiskFileItemFactory factory = new DiskFileItemFactory();

				// Set factory constraints
				factory.setSizeThreshold(4096);

				// Create a new file upload handler
				ServletFileUpload upload = new ServletFileUpload(factory);

				// Set overall request size constraint
				upload.setSizeMax(15 * 1024 * 1024); // 最大15M

				// Parse the request
				List<FileItem> items = upload.parseRequest(req);

				// Each non-form-field part of the multipart request is written to the same target
				// file.
				for (FileItem item : items) {
					if (!item.isFormField()) {
						item.write(newFile);
					}
				}

				// The service gets the generated name and its timestamp directory so it can record
				// where the file was put.
				object.put("filePath", totalFileName);
				object.put("timePath", timePath);

				runService.saveCaseFile(object);

				object.put("flag", "success");
			} else {
				object.put("errorInfo", "附件已存在!");
			}

		} catch (Exception e) {
			// Parse, write and save errors all report the literal "failuer" with the exception
			// message; clients compare against this exact text.
			object.put("flag", "failuer");
			object.put("errorInfo", e.getMessage());
		}

		writeResponse(res, object.toString());
		return null;
	}

	/**
	 * <p>
	 * 下载步骤附件
	 * </p>
	 */
	public ActionForward downFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		String projectId = getUserSummary(req).getProjectID().toString();
		String basePath = getRealPath(req, "/").concat("/file/").concat(projectId).concat("/");
		// Keeps the project root before basePath is extended, for the containment check below.
		String projectPath = basePath;

		JSONObject object = JSONObject.fromObject(Ixvavex.getUTFString(req
				.getParameter("fileObj")));

		// Result: <root>/file/<projectId>/runCase/<filePath>/<fileName>, with both parts taken
		// from the client's JSON.
		basePath = basePath.concat("runCase/".concat(object.getString(
				"filePath").concat("/").concat(object.getString("fileName"))));

		try {
			InputStream bis = null;
			byte[] buffer = null;
			// The attachment header is set before the check, so a rejected path returns an empty
			// attachment.
			res.setHeader("Content-Disposition", "attachment");

			File file = new File(basePath);
			// 只允许读取当前项目目录下的文件
			if (!file.getCanonicalPath().startsWith(new File(projectPath).getCanonicalPath() + File.separator)) {
				return null;
			}

			bis = new FileInputStream(file);
			// Sizes the buffer from available() and does one read, so the whole file is held in
			// memory before it is sent.
			buffer = new byte[bis.available()];
			bis.read(buffer);
			bis.close();

			OutputStream toClient = res.getOutputStream();
			toClient.write(buffer);
			toClient.flush();
			toClient.close();
		} catch (Exception e) {
			// Errors are only printed; part of the file may already have been sent when one
			// occurs.
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * <p>
	 * 删除执行过程中的 用例关联文件的 db信息 及 执行过程中文件路径下的文件
	 * </p>
	 */
	public ActionForward delMcmCaseFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		JSONObject object = new JSONObject();

		String strPath = getRealPath(req, "/");

		JSONObject obj = JSONObject.fromObject(Ixvavex.getUTFString(req.getParameter("fileObj")));
		obj.put("projectId", getUserSummary(req).getProjectID());
		// filePath is replaced by an absolute path under the project's runCase directory, and the
		// service receives it in that form.
		obj.put("filePath", strPath.concat("/file/").concat(obj.getString("projectId")).concat("/runCase/").concat(obj.getString("filePath")));
		try {
			// 只允许删除当前项目执行过程目录下的文件
			File file = new File(obj.getString("filePath"));
			// Same canonical containment test as downFile, but against runCase; a path outside it
			// gets flag false and returns before deleteCaseFile runs.
			if (!file.getCanonicalPath().startsWith(new File(strPath.concat("/file/").concat(obj.getString("projectId")).concat("/runCase")).getCanonicalPath() + File.separator)) {
				object.put("flag", false);
				writeResponse(res, object.toString());
				return null;
			}
			runService.deleteCaseFile(obj);
			// flag is true whenever deleteCaseFile returns without throwing; the handler does not
			// check whether anything was actually removed.
			object.put("flag", true);
		} catch (Exception e) {
			object.put("flag", false);
			e.printStackTrace();
		}

		writeResponse(res, object.toString());

		return null;
	}

}
