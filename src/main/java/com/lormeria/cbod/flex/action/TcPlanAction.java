/*
 * Most handlers here turn one test-plan screen request into one service call. Each copies request
 * parameters, plus the project ID, user name or language from getUserSummary, into a json-lib
 * JSONObject and passes it to one of three services fetched when the action is built. The
 * service's JSON text then goes to writeResponse. Plan, cycle, test-set, run-log, statistic and
 * bug calls go to planService, requirement listing goes to requirementService, and
 * version–requirement links go to versionReqService. readPDF and readWord instead build a
 * TcPlanReportBean and render it through a Jasper template. Every handler returns null, so Struts
 * does not forward after it.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.tcPlan.reportBean.TcPlanReportBean;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.cbod.flex.factory.ServiceRegistry;
import com.lormeria.cbod.flex.service.JsonMappingService;
import com.lormeria.cbod.flex.service.DetailService;
import com.lormeria.cbod.flex.service.TestPlanActionApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 测试用例计划树
 */
public class TcPlanAction extends BaseAction {

	/**
	 * Resolved from ServiceRegistry when each action instance is built; it serves the plan, cycle,
	 * test-set, run-log, report, statistic and bug handlers below.
	 */
	private TestPlanActionApi planService = ServiceRegistry
			.getInstance().getTestPlanActionApi();

	/**
	 * Used only by loadReq, which receives a JSONArray of requirements from it.
	 */
	private DetailService requirementService = ServiceRegistry
			.getInstance().getDetailService();

	/**
	 * Obtained from DataServices.getNoticeDao but typed as JsonMappingService; every handler from
	 * getVersionReq through delVersionReq calls it.
	 */
	private JsonMappingService versionReqService = DataServices
			.getInstance().getNoticeDao();

	{
		// Instance initializer that sets the applicationName field inherited from BaseAction each
		// time a TcPlanAction is created.
		applicationName = "plancontrol";

	}

	/**
	 * 加载计划树
	 */
	public ActionForward loadPlan(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject result = null;
		JSONObject jsonObj = new JSONObject();
		// The plan tree is scoped only by the session's project and user name; no request
		// parameter is read.
		jsonObj.put("projectId", getUserSummary(request).getProjectID());
		jsonObj.put("userName", getUserSummary(request).getUserName());
		result = planService.loadPlan(jsonObj);

		// Returning null tells Struts that no forward follows, because the reply is the JSON text
		// handed to writeResponse; every handler in this class ends the same way.
		writeResponse(response, result.toString());
		return null;
	}

	/**
	 * 加载周期树
	 */
	public ActionForward loadCycle(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject result = null;
		JSONObject jsonObj = new JSONObject();
		// planId is taken raw from the request. Here and in the other handlers, the project ID
		// placed under projectId comes from getUserSummary, not from a request parameter.
		jsonObj.put("planId", request.getParameter("planId"));
		jsonObj.put("projectId", getUserSummary(request).getProjectID());
		result = planService.loadCycle(jsonObj);
		writeResponse(response, result.toString());
		return null;
	}

	/**
	 * @功能 getReqVersion
	 */
	public ActionForward getReqVersion(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		String versionReqObj = Ixvavex.getUTFString(request
				.getParameter("versionReqObj"));
		return null;
	}

	/**
	 * @功能 getTestPlanById
	 */
	public ActionForward getTestPlanById(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = null;
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("projectId", getUserSummary(request).getProjectID());
		// The plan to fetch is named by the testPlanId parameter, paired with the session project.
		jsonObj.put("testPlanId", request.getParameter("testPlanId"));
		// The service returns a JSONObject whose text is written back unchanged.
		json = planService.getTestPlanById(jsonObj);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 加载需求
	 */
	public ActionForward loadReq(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = new JSONObject();
		// id and queryStr are both read straight from the request, with no Ixvavex.getUTFString
		// step.
		String id = request.getParameter("id");
		String queryStr = request.getParameter("queryStr");
		// Integer.parseInt throws NumberFormatException when id is missing or not numeric, so such
		// a request fails before requirementService is reached.
		JSONArray jArray = requirementService.listRequirements(Integer.parseInt(id),
				queryStr, getUserSummary(request).getProjectID());
		// The array is wrapped under returnInfo, so the client receives an object rather than a
		// bare array.
		json.put("returnInfo", jArray);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 增加计划
	 */
	public ActionForward addPlan(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = null;
		JSONObject json2 = new JSONObject();
		// Free-text fields (planName, desc, mp, cr, hj) pass through Ixvavex.getUTFString, while
		// the dates, tier and planType are forwarded as received.
		json2.put("planName", Ixvavex.getUTFString(request
				.getParameter("planName")));
		json2.put("startDate", request.getParameter("startDate"));
		json2.put("endDate", request.getParameter("endDate"));
		json2.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
		json2.put("tier", request.getParameter("tier"));
		json2.put("planType", request.getParameter("planType"));
		// Owner fields come from the session summary, which ties the new plan to the caller's
		// project and user name.
		json2.put("projectId", getUserSummary(request).getProjectID());
		json2.put("userName", getUserSummary(request).getUserName());
		json2.put("mp", Ixvavex.getUTFString(request.getParameter("mp")));
		json2.put("cr", Ixvavex.getUTFString(request.getParameter("cr")));
		json2.put("hj", Ixvavex.getUTFString(request.getParameter("hj")));
		json = planService.addPlan(json2);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 修改计划
	 */
	public ActionForward updatePlan(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = null;
		JSONObject json2 = new JSONObject();
		// pkId names the plan to change. Unlike addPlan, this also sends attribute and the
		// fact_startDate and fact_endDate fields, but it sends no planType.
		json2.put("pkId", request.getParameter("pkId"));
		json2.put("planName", Ixvavex.getUTFString(request
				.getParameter("planName")));
		json2.put("attribute", Ixvavex.getUTFString(request
				.getParameter("attribute")));
		json2.put("tier", request.getParameter("tier"));
		json2.put("startDate", request.getParameter("startDate"));
		json2.put("endDate", request.getParameter("endDate"));
		json2.put("fact_startDate", request.getParameter("fact_startDate"));
		json2.put("fact_endDate", request.getParameter("fact_endDate"));
		json2.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
		json2.put("projectId", getUserSummary(request).getProjectID());
		json2.put("userName", getUserSummary(request).getUserName());
		json2.put("mp", Ixvavex.getUTFString(request.getParameter("mp")));
		json2.put("cr", Ixvavex.getUTFString(request.getParameter("cr")));
		json2.put("hj", Ixvavex.getUTFString(request.getParameter("hj")));
		json = planService.updatePlan(json2);

		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 删除计划
	 */
	public ActionForward deletePlan(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = null;
		// deletePlan takes the language as a separate argument, while deleteCycle receives it
		// inside the JSON under lang; keep that difference when editing either call.
		String lang = getUserSummary(request).getLang();
		JSONObject json2 = new JSONObject();
		json2.put("id", request.getParameter("id"));
		// flag is forwarded as a raw string, and planService.deletePlan alone decides what it
		// means.
		json2.put("flag", request.getParameter("flag"));
		json2.put("projectId", getUserSummary(request).getProjectID());
		json = planService.deletePlan(json2, lang);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 添加周期
	 */
	public ActionForward addPlanCycle(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = null;
		JSONObject json2 = new JSONObject();
		// name and desc are passed through Ixvavex.getUTFString; planId, the dates, cycleType and
		// cycleId are sent as received.
		json2.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		json2.put("planId", request.getParameter("planId"));
		json2.put("startDate", request.getParameter("startDate"));
		json2.put("endDate", request.getParameter("endDate"));
		json2.put("cycleType", request.getParameter("cycleType"));
		json2.put("cycleId", request.getParameter("cycleId"));
		json2.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
		json2.put("userName", getUserSummary(request).getUserName());
		json2.put("projectId", getUserSummary(request).getProjectID());
		json = planService.addPlanCycle(json2);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 修改周期
	 */
	public ActionForward updatePlanCycle(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = null;
		JSONObject json2 = new JSONObject();
		// id names the cycle being edited; planId and cycleType are sent again, and unlike
		// addPlanCycle no user name is added.
		json2.put("id", request.getParameter("id"));
		json2.put("name", Ixvavex.getUTFString(request.getParameter("name")));
		json2.put("startDate", request.getParameter("startDate"));
		json2.put("endDate", request.getParameter("endDate"));
		json2.put("desc", Ixvavex.getUTFString(request.getParameter("desc")));
		json2.put("planId", request.getParameter("planId"));
		json2.put("cycleType", request.getParameter("cycleType"));
		json2.put("projectId", getUserSummary(request).getProjectID());
		json = planService.updatePlanCycle(json2);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 删除周期
	 */
	public ActionForward deleteCycle(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject json = null;
		JSONObject json2 = new JSONObject();
		json2.put("id", request.getParameter("id"));
		json2.put("projectId", getUserSummary(request).getProjectID());
		// Language travels inside the request object here, not as a second argument as in
		// deletePlan.
		json2.put("lang", getUserSummary(request).getLang());
		json = planService.deleteCycle(json2);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 加载周期测试集列表
	 */
	public ActionForward loadCycleSetList(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject result = null;
		JSONObject jsonObj = new JSONObject();
		// Takes the same cycleId and projectId inputs as loadSetList, but without a queryStr
		// filter and through a different service method.
		jsonObj.put("cycleId", request.getParameter("cycleId"));
		jsonObj.put("projectId", getUserSummary(request).getProjectID());
		result = planService.loadCycleSetList(jsonObj);
		writeResponse(response, result.toString());
		return null;
	}

	/**
	 * 查询可添加用例
	 * 
	 */
	public ActionForward loadSetList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject result = null;
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("cycleId", request.getParameter("cycleId"));
		jsonObj.put("projectId", getUserSummary(request).getProjectID());
		// Unlike loadReq, this filter text goes through Ixvavex.getUTFString before it reaches the
		// service.
		jsonObj.put("queryStr", Ixvavex.getUTFString(request
				.getParameter("queryStr")));
		result = planService.loadSetList(jsonObj);
		writeResponse(response, result.toString());
		return null;
	}

	/**
	 * 从用例库添加用例
	 */
	public ActionForward addSetToCycle(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject jsonObj = new JSONObject();
		JSONObject json = null;
		jsonObj.put("cycleId", request.getParameter("cycleId"));
		jsonObj.put("projectId", getUserSummary(request).getProjectID());
		jsonObj.put("userName", getUserSummary(request).getUserName());
		jsonObj.put("projectId", getUserSummary(request).getProjectID());
		// The selection arrives as one detail string after Ixvavex.getUTFString; any structure
		// inside it is handled by addSetToCycle.
		jsonObj.put("detail", Ixvavex.getUTFString(request
				.getParameter("detail")));
		json = planService.addSetToCycle(jsonObj);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 从周期中删除测试集
	 */
	public ActionForward deleteSetFromCycle(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject jsonObj = new JSONObject();
		JSONObject json = null;
		// As in addSetToCycle, the selection is one detail string, but neither cycleId nor
		// userName is sent.
		jsonObj.put("detail", Ixvavex.getUTFString(request
				.getParameter("detail")));
		jsonObj.put("projectId", getUserSummary(request).getProjectID());
		json = planService.deleteSetFromCycle(jsonObj);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * @功能 getVersionReq
	 */
	public ActionForward getVersionReq(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String versionReqObj = Ixvavex.getUTFString(request
				.getParameter("versionReqObj"));
		// JSONObject.fromObject parses the client's JSON text and throws a JSONException when that
		// text is not a valid object. The parsed object becomes the service input.
		JSONObject json = JSONObject.fromObject(versionReqObj);
		// put replaces any projectId the client included, so this call is scoped to the session
		// project.
		json.put("projectId", getUserSummary(request).getProjectID());
		JSONObject data = versionReqService.getVersionReq(json);
		writeResponse(response, data.toString());
		return null;
	}

	/**
	 * @功能 getVersionReqByReqIdAndVersionId
	 */
	public ActionForward getVersionReqByReqIdAndVersionId(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String versionReqObj = Ixvavex.getUTFString(request
				.getParameter("versionReqObj"));
		// Parses and scopes the input in the same steps as getVersionReq; only the service method
		// differs.
		JSONObject json = JSONObject.fromObject(versionReqObj);
		json.put("projectId", getUserSummary(request).getProjectID());
		JSONObject date = versionReqService.getVersionReqByReqIdAndVersionId(json);
		writeResponse(response, date.toString());
		return null;
	}

	/**
	 * 根据需求ID查找关联关系
	 */
	public ActionForward getVersionReqByReqId(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		String versionReqObj = Ixvavex.getUTFString(request
				.getParameter("versionReqObj"));
		JSONObject json = JSONObject.fromObject(versionReqObj);
		json.put("projectId", getUserSummary(request).getProjectID());
		// The service method is getVersionReqs, the plural form, which is distinct from
		// getVersionReq above.
		JSONObject data = versionReqService.getVersionReqs(json);
		writeResponse(response, data.toString());
		return null;
	}

	/**
	 * @功能 getNotRelateVersion
	 */
	public ActionForward getNotRelateVersion(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Reads the reqObj parameter rather than versionReqObj; the remaining steps match the
		// other version–requirement handlers.
		String reqObj = Ixvavex.getUTFString(request.getParameter("reqObj"));
		JSONObject json = JSONObject.fromObject(reqObj);
		json.put("projectId", getUserSummary(request).getProjectID());
		JSONObject data = versionReqService.getNotRelatedVersions(json);
		writeResponse(response, data.toString());
		return null;
	}

	/**
	 * @功能 addVersionReq
	 */
	public ActionForward addVersionReq(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String versionReqObj = Ixvavex.getUTFString(request
				.getParameter("versionReqObj"));
		JSONObject json = JSONObject.fromObject(versionReqObj);
		json.put("projectId", getUserSummary(request).getProjectID());
		// Creation of the link is handed to relateVersionReq, and its JSON result is written back.
		JSONObject data = versionReqService.relateVersionReq(json);
		writeResponse(response, data.toString());
		return null;
	}

	/**
	 * @功能 delVersionReq
	 */
	public ActionForward delVersionReq(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String versionReqObj = Ixvavex.getUTFString(request
				.getParameter("versionReqObj"));
		JSONObject jobj = JSONObject.fromObject(versionReqObj);
		jobj.put("projectId", getUserSummary(request).getProjectID());
		// Removal is handed to deleteVersionReq with the same scoped input shape.
		JSONObject data = versionReqService.deleteVersionReq(jobj);
		writeResponse(response, data.toString());
		return null;
	}

	/**
	 * 获取运行ID
	 */
	public ActionForward getRunId(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String paramObj = request.getParameter("paramObj");
		paramObj = Ixvavex.getUTFString(paramObj);
		JSONObject jobj = JSONObject.fromObject(paramObj);
		// Unlike the other handlers, the session project is stored under runProjectId, and this
		// method does not set the key projectId.
		jobj.put("runProjectId", getUserSummary(request).getProjectID());
		JSONObject data = planService.getRunId(jobj);
		writeResponse(response, data.toString());
		return null;
	}

	/**
	 * 加载计划周期-测试集结果
	 */
	public ActionForward getRunLogInfoByCycleId(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject jsonObj = new JSONObject();
		JSONObject ary = null;
		// Run-log results are requested per cycle, named by the cycleId parameter.
		jsonObj.put("cycleId", request.getParameter("cycleId"));
		jsonObj.put("projectId", getUserSummary(request).getProjectID());
		ary = planService.getRunLogInfoByCycleId(jsonObj);
		writeResponse(response, ary.toString());
		return null;
	}

	/**
	 * 加载测试报告
	 */
	public ActionForward getRunLogTestReport(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONArray runLogIdArr = null;
		JSONObject reportBean = null;
		String paramObj = request
				.getParameter("runLogIdArr");
		// runLogIdArr arrives as JSON array text and is parsed into a JSONArray before being
		// nested in the request object.
		runLogIdArr = JSONArray.fromObject(paramObj);
		String lang = getUserSummary(request).getLang();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("cycleId", request.getParameter("cycleId"));
		jsonObj.put("runLogIdArr", runLogIdArr);
		jsonObj.put("projectId", getUserSummary(request).getProjectID());
		jsonObj.put("projectName", getUserSummary(request).getProjectName());
		// Returns the report as JSON. readPDF and readWord build the same input but ask
		// buildReportBean for a TcPlanReportBean instead.
		reportBean = planService.getRunLogTestReport(jsonObj, lang);
		writeResponse(response, reportBean.toString());
		return null;
	}

	/**
	 * 显示PDF
	 */
	public ActionForward readPDF(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String lang = getUserSummary(request).getLang();
		JSONArray runLogIdArr = null;
		TcPlanReportBean reportBean = null;
		String paramObj = request
				.getParameter("runLogIdArr");
		runLogIdArr = JSONArray.fromObject(paramObj);
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("cycleId", request.getParameter("cycleId"));
		jsonObj.put("runLogIdArr", runLogIdArr);
		jsonObj.put("projectId", getUserSummary(request).getProjectID());
		jsonObj.put("projectName", getUserSummary(request).getProjectName());
		// buildReportBean receives the same input object as getRunLogTestReport, together with
		// lang.
		reportBean = planService.buildReportBean(jsonObj, lang);
		String type = request.getParameter("type");
		// Backslashes are replaced before any suffix is added, and the appended parts already use
		// forward slashes. For example, a real path of C:\app\ becomes
		// C:/app//WEB-INF/classes/ireport/.
		String rootPath = (request.getRealPath("/") + "/WEB-INF/classes/ireport/")
				.replace('\\', '/');
		// Only lang en switches to the english subfolder. Any other value, including null, keeps
		// the default folder, because the constant is the receiver of equals.
		if ("en".equals(lang)) {
			rootPath = rootPath + "/english";
		}
		// Continuing the example with lang en, jasperPath is
		// C:/app//WEB-INF/classes/ireport//english/CycleTestReport.jasper.
		String jasperPath = rootPath + "/CycleTestReport.jasper";

		// The single bean becomes a one-element list, which is the data source handed to the
		// report.
		List reportList = new ArrayList();
		reportList.add(reportBean);
		Map parMap = new HashMap();
		String resourcePath = rootPath + "/";
		// SUBREPORT_DIR is the template folder plus a trailing slash, so it follows the same
		// language choice as jasperPath.
		parMap.put("SUBREPORT_DIR", resourcePath);
		// REPORTTYPE is passed as the string 1 in both the PDF and the Word handlers.
		parMap.put("REPORTTYPE", "1");
		// selectPDFReport receives the servlet response, so the rendered output becomes the reply.
		selectPDFReport(reportList, response, jasperPath, parMap);
		return null;
	}

	/**
	 * 显示Word
	 */
	public ActionForward readWord(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONArray runLogIdArr = null;
		TcPlanReportBean reportBean = null;
		String paramObj = request
				.getParameter("runLogIdArr");
		runLogIdArr = JSONArray.fromObject(paramObj);
		// Runs the same steps as readPDF up to the final call, so any change to paths or
		// parameters must be made in both methods.
		String lang = getUserSummary(request).getLang();
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("cycleId", request.getParameter("cycleId"));
		jsonObj.put("runLogIdArr", runLogIdArr);
		jsonObj.put("projectId", getUserSummary(request).getProjectID());
		jsonObj.put("projectName", getUserSummary(request).getProjectName());
		reportBean = planService.buildReportBean(jsonObj, lang);
		String type = request.getParameter("type");
		String rootPath = (request.getRealPath("/") + "/WEB-INF/classes/ireport/")
				.replace('\\', '/');
		if ("en".equals(lang)) {
			rootPath = rootPath + "/english";
		}
		String jasperPath = rootPath + "/CycleTestReport.jasper";
		List reportList = new ArrayList();
		reportList.add(reportBean);
		Map parMap = new HashMap();
		String resourcePath = rootPath + "/";
		parMap.put("SUBREPORT_DIR", resourcePath);
		parMap.put("REPORTTYPE", "1");
		// Only this call differs from readPDF: the same list, template and parameters go to
		// selectWordReport.
		selectWordReport(reportList, response, jasperPath, parMap);
		return null;
	}

	/**
	 * 进度多层饼图 －全部时间
	 */
	public ActionForward loadCycleProcess(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject jsonObj = new JSONObject();
		JSONObject json = null;
		jsonObj.put("projectId", getUserSummary(request).getProjectID());
		jsonObj.put("cycleId", request.getParameter("cycleId"));
		// runTime is an empty string here, while loadCycleProcessByRunTime passes the request's
		// runTime. Both call loadCycleProcess, so that value is the only difference between the
		// two endpoints.
		jsonObj.put("runTime", "");
		json = planService.loadCycleProcess(jsonObj);
		writeResponse(response, json.toString());
		return null;

	}

	/**
	 * 进度多层饼图 －指定日期
	 */
	public ActionForward loadCycleProcessByRunTime(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject jsonObj = new JSONObject();
		JSONObject json = null;
		jsonObj.put("projectId", getUserSummary(request).getProjectID());
		jsonObj.put("cycleId", request.getParameter("cycleId"));
		jsonObj.put("runTime", request.getParameter("runTime"));
		json = planService.loadCycleProcess(jsonObj);
		writeResponse(response, json.toString());
		return null;

	}

	/**
	 * 查询计划属性
	 */
	public ActionForward queryPlanAttribute(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject result = null;
		JSONObject jsonObj = new JSONObject();
		// Only the session project is sent; no request parameter is read.
		jsonObj.put("projectId", getUserSummary(request).getProjectID());
		result = planService.queryPlanAttribute(jsonObj);
		writeResponse(response, result.toString());
		return null;
	}

	/**
	 * 根据需求ID获取属性值
	 */
	public ActionForward getAttributeValueByReqId(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject result = null;
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("reqId", request.getParameter("reqId"));
		jsonObj.put("projectId", getUserSummary(request).getProjectID());
		result = planService.getAttributeValueByReqId(jsonObj);
		writeResponse(response, result.toString());
		return null;
	}

	/**
	 * 统计计划的用例与需求
	 */
	public ActionForward countPlanCaseAndReq(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = null;
		JSONObject jsonObj = new JSONObject();
		// countPlanCaseAndReq is keyed by tier, while countCycleCaseAndReq below is keyed by
		// planId.
		jsonObj.put("tier", request.getParameter("tier"));
		jsonObj.put("projectId", getUserSummary(request).getProjectID());
		json = planService.countPlanCaseAndReq(jsonObj);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 统计周期的用例与需求
	 */
	public ActionForward countCycleCaseAndReq(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject json = null;
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("planId", request.getParameter("planId"));
		jsonObj.put("projectId", getUserSummary(request).getProjectID());
		json = planService.countCycleCaseAndReq(jsonObj);
		writeResponse(response, json.toString());
		return null;
	}

	/**
	 * 导入bug查询
	 */
	public ActionForward qureyBugByVersion(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject result = null;
		JSONObject jsonObj = new JSONObject();
		// qureyBugByVersion and qureyBug send the same id, type, tier and projectId fields; only
		// the service method called differs.
		jsonObj.put("tier", request.getParameter("tier"));
		jsonObj.put("id", request.getParameter("id"));
		jsonObj.put("type", request.getParameter("type"));
		jsonObj.put("projectId", getUserSummary(request).getProjectID());
		result = planService.queryBugByVersion(jsonObj);
		writeResponse(response, result.toString());
		return null;
	}

	/**
	 * 导入bug查询
	 */
	public ActionForward qureyBug(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		JSONObject result = null;
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("id", request.getParameter("id"));
		jsonObj.put("type", request.getParameter("type"));
		jsonObj.put("tier", request.getParameter("tier"));
		jsonObj.put("projectId", getUserSummary(request).getProjectID());
		result = planService.queryBug(jsonObj);
		writeResponse(response, result.toString());
		return null;
	}

	/**
	 * 根据bug ID更新所属周期
	 */
	public ActionForward updateCycleIdByBugId(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		JSONObject result = null;
		JSONObject jsonObj = new JSONObject();
		jsonObj.put("id", request.getParameter("id"));
		// bugIds must be JSON array text. JSONArray.fromObject parses it, and text that does not
		// parse raises an exception before updateCycleIdByBugId runs.
		jsonObj.put("bugIds", JSONArray.fromObject(request
				.getParameter("bugIds")));
		jsonObj.put("projectId", getUserSummary(request).getProjectID());
		result = planService.updateCycleIdByBugId(jsonObj);
		writeResponse(response, result.toString());
		return null;
	}

}
