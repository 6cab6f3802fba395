/*
 * Struts dispatch actions for a run's test-case list. Each public method reads the user's
 * UserSummary from the session, calls CaseService or CaseBugService, stores results as request or
 * session attributes, and forwards to a JSP page. readCaseList seeds the session with runId,
 * selectgroup, an empty map and nowpage 0. selectCaseList and sortList read runId and map back, so
 * readCaseList must run first in a session. submitBUG and deleteFileT share the session attributes
 * reqid, caseId and caseName to rebuild the case shown on the bug page, while download writes the
 * file body straight into the response.
 */
package com.ixvavex.manualtest.struts.action;

import com.hibernate.mapping.BugTable;
import com.ixvavex.manualtest.dao.impl.McmCaseBaseinfoDao;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseFile;
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;
import com.ixvavex.manualtest.service.inter.CaseBugService;
import com.ixvavex.manualtest.service.inter.CaseService;
import com.ixvavex.manualtest.struts.form.CaseListForm;
import com.ixvavex.manualtest.util.ServiceFactory;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.bean.UserContext;
import com.lormeria.cbod.priority.Role;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class CaseListAction extends BaseAction {
	/**
	 * Both services are taken from ServiceFactory once, when the action is created, and are shared
	 * by every method.
	 */
	private CaseService caseListService = ServiceFactory.getCaseListService();
	private CaseBugService bugSubmitService = ServiceFactory.getBugSubmitService();

	/**
	 * 读取测试用例列表
	 */
	public ActionForward readCaseList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// 从session里取出用户信息
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		// If uc is absent from the session, the cast yields null and the getField call throws
		// NullPointerException before any attribute is set.
		UserContext uc = (UserContext) request.getSession()
				.getAttribute("uc");
		com.lormeria.cbod.priority.Role userRole = (Role) uc
				.getField("my_role").getObjectValue();
		// Permission is granted only when a role exists and its ispr application is enabled; a
		// null role gives false.
		if(userRole!=null&&userRole.getApplication("ispr").isEnabled()){
			summary.setPermissions(true);
		}else{
			summary.setPermissions(false);
		}
		// Summary is written back so the changed permission flag is kept for later requests and
		// for the JSP.
		request.getSession().setAttribute("Summary", summary);

		// 用来获取选择的runID
		CaseListForm fm = (CaseListForm) form;
		request.getSession().setAttribute("permissions",
				summary.isPermissions());
		//读出该run的用例列表
		request.setAttribute("UserName", summary.getUserName());
		request.setAttribute("userID", summary.getUserID().toString());
		// Opening a run always resets paging to the first page, index 0.
		request.getSession().setAttribute("nowpage", Integer.valueOf(0));
		// The same Integer-runID form value drives the run lookup, the case list, the stored runId
		// and the search groups, so all four refer to one run.
		McmRunBaseinfo runInfo = caseListService.getRunBaseinfo(fm.getMap("Integer-runID").toString(), summary
				.getProjectID());
		request.getSession().setAttribute("runname", runInfo.getRunName());
		request.getSession().setAttribute("planname", runInfo.getPlanRunName());
		//获取该运行的用例列表
		List<McmCaseBaseinfo> allList = caseListService.listCasesByProject(fm.getMap("Integer-runID").toString());
		request.setAttribute("caseList", allList);
		
		// runId is kept in the session because selectCaseList and sortList read it from there
		// instead of from the form.
		request.getSession().setAttribute("runId", fm.getMap("Integer-runID").toString());
		//这些是搜索弹出框中的内容
		request.getSession().setAttribute("selectgroup", caseListService.listCasesByModule(fm.getMap("Integer-runID").toString()));
		// An empty map replaces any saved search conditions, so a sort after a fresh load starts
		// with no filter.
		request.getSession().setAttribute("map", new HashMap());

		return new ActionForward("/mc/mccaselist.jsp");
	}

	/**
	 * 查询相关测试用例
	 */
	public ActionForward selectCaseList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		request.setAttribute("UserName", summary.getUserName());
		request.setAttribute("userID", summary.getUserID().toString());
		CaseListForm fm = (CaseListForm) form;
		// Filters with the form's map list against the runId saved by readCaseList; if that
		// attribute is missing, toString throws NullPointerException.
		List<McmCaseBaseinfo> resultList = caseListService.listCasesByFilter(fm.getMapList(), request.getSession().getAttribute("runId")
				.toString());
		request.setAttribute("caseList", resultList);
		// The group-name and case-state conditions are kept in the session for the list page to
		// read back.
		request.getSession().setAttribute("StringGroupName",
				fm.getMap("String-%-groupName-%").toString());
		request.getSession().setAttribute("caseState",
				fm.getMap("Integer-caseState"));
		// A new search resets paging to page 0.
		request.getSession().setAttribute("nowpage", Integer.valueOf(0));
		
		request.getSession().setAttribute("selectgroup", caseListService.listCasesByModule(request.getSession().getAttribute("runId").toString()));
		
		// The filter map object itself is saved, so sortList adds orderby and order to these same
		// conditions.
		request.getSession().setAttribute("map", fm.getMapList());
		// Writes runId back as its own string value; the stored value does not change.
		request.getSession().setAttribute("runId", request.getSession().getAttribute("runId").toString());
		return new ActionForward("/mc/mccaselist.jsp");
	}

	/**
	 * 更新用例所属人
	 */
	public ActionForward updateCaseUser(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		// Only reads data: checkStr comes from the caseName and caseid parameters, projectUser
		// from the project id, and then the admin page is shown.
		request.setAttribute("checkStr", caseListService.listCasesByModuleAndName(request.getParameter("caseName")
				, request.getParameter("caseid")));
		request.setAttribute("projectUser",caseListService.listCaseNames(summary.getProjectID().toString()));
		return new ActionForward("/mc/mcadmincase.jsp");
	}

	/**
	 * 提交BUG
	 */
	public ActionForward submitBUG(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		// bugInfo is loaded for the project in both branches below.
		request.setAttribute("bugInfo", bugSubmitService.getCaseBugForm(summary.getProjectID().toString()));
		// A missing Report parameter, or the value 1, loads the case from the service; any other
		// value builds the case from request parameters.
		if(request.getParameter("Report")==null||request.getParameter("Report").equals("1")){
			// Removing reqid marks the report as not coming from a requirement, which is how
			// deleteFileT picks its branch.
			request.getSession().removeAttribute("reqid");
			request.setAttribute("caseInfo", caseListService.getCaseBaseinfo(summary.getProjectID(), request.getParameter("caseId")));
		}else{
			//如果是需求列表提问进来，要加入对应需求
			McmCaseBaseinfoDao caseInfo = new McmCaseBaseinfoDao();
			// The case is assembled field by field: id, name and demand id come from parameters,
			// files and steps come from the DAO by case id and project, and the requirement name
			// comes from reqid.
			McmCaseBaseinfo curCase = new McmCaseBaseinfo();
			curCase.setCaseId(request.getParameter("caseId"));
			curCase.setDemandId(request.getParameter("tableName"));
			curCase.setFile(caseInfo.findFilesByCaseId(request.getParameter("caseId"), summary.getProjectID()));
			curCase.setSteps(caseInfo.findStepsByCaseId(request.getParameter("caseId"), summary.getProjectID()));
			// Integer.valueOf throws NumberFormatException if reqid is absent or not numeric.
			curCase.setReqStr(caseInfo.findRequirementName(Integer.valueOf(request.getParameter("reqid"))));
			curCase.setCaseName(request.getParameter("caseName"));
			// These three session values let deleteFileT rebuild the same case after a file is
			// removed, since that request reads them from the session.
			request.getSession().setAttribute("reqid", request.getParameter("reqid"));
			request.getSession().setAttribute("caseId", request.getParameter("caseId"));
			request.getSession().setAttribute("caseName", request.getParameter("caseName"));
			request.setAttribute("caseInfo", curCase);
			
		}
		
		// Here bugTableInfo comes from the service, whereas deleteFileT rebuilds it from the
		// submitted parameters through fillBugTableInfo.
		request.setAttribute("bugTableInfo", caseListService.getBugTable());
		return new ActionForward("/mc/mubugsubmit.jsp");
	}

	/**
	 * 更新用例结果
	 */
	public ActionForward updateCaseState(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		// The userTxt parameter is passed unchanged to the case info page.
		request.setAttribute("caseInfo", caseListService.getCaseBaseinfo(summary.getProjectID(), request.getParameter("caseId")));
		request.setAttribute("userTxt", request.getParameter("userTxt"));
		return new ActionForward("/mc/mccaseinfo.jsp");
	}

	/**
	 * 查看用例结果
	 */
	public ActionForward showCaseLogState(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		// Looks up a logged case by the logId parameter rather than by case id, and sets userTxt
		// to an empty string so the page always gets a value.
		request.setAttribute("caseInfo", caseListService.getCaseBaseinfoById(
						summary.getProjectID().intValue(), request
								.getParameter("logId")));
		request.setAttribute("userTxt", "");
		return new ActionForward("/mc/mccaseinfo.jsp");
	}
/**
 * 更改用例负责人
 * @throws Exception
 */
	public ActionForward changeOwner(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {

		String userId = request.getParameter("strID");
		String caseGroup = request.getParameter("text");
		// Passes the strID and text parameters and the session's allList to the service; no method
		// in this class stores allList.
		request.setAttribute("caseList", caseListService.listCasesInGroup(userId, caseGroup, (List)request.getSession().getAttribute("allList")));
		return new ActionForward("/mc/close.jsp");
	}
/**
 * 用例列表翻页
 */
	public ActionForward changeList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		request.setAttribute("UserName", summary.getUserName());
		request.setAttribute("userID", summary.getUserID().toString());
		// Only the page index changes and the list is not reloaded; a missing nextpage throws
		// NullPointerException and a non-numeric one throws NumberFormatException.
		request.getSession().setAttribute("nowpage", Integer.parseInt(request
				.getParameter("nextpage").toString()));
		return new ActionForward("/mc/mccaselist.jsp");
	}
/**
 * 测试用例列表排序
 */
	public ActionForward sortList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		HttpSession session = request.getSession();
		UserSummary summary = (UserSummary) session.getAttribute(
				"Summary");
		request.setAttribute("UserName", summary.getUserName());
		request.setAttribute("userID", summary.getUserID().toString());
		String order =request.getParameter("case");
		//取出保存的查询条件
		Map map = (Map)session.getAttribute("map");
		// The counter lives in each user's session: the first click gives 1 (asc), the second 2
		// (desc), the third 3 (asc).
		Integer count = (Integer) session.getAttribute("sortCount");
		int sortNum = (count == null ? 0 : count.intValue()) + 1;
		session.setAttribute("sortCount", Integer.valueOf(sortNum));
		if (sortNum % 2 == 0) {
			map.put("orderby", "desc");
		} else {
			map.put("orderby", "asc");
		}
		
		// Only state and time set a sort column; any other value keeps the previous order entry,
		// and a missing case parameter throws NullPointerException.
		if (order.equals("state")){
			map.put("order", "caseState");
		}else if (order.equals("time")){
			map.put("order", "caseStarttime");
		}
		
		request.setAttribute("caseList", caseListService.listCaseRecords(map, session.getAttribute("runId")
				.toString()));
		return new ActionForward("/mc/mccaselist.jsp");
	}
	/**
	 * 文件下载的请求类型
	 */
	private static final String octetStreamType = "application/octet-stream;charset=UTF-8";
	
	/**
	 * 获得文件的二进制流，输出到浏览器（下载） 
	 */
	public ActionForward download(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		try {
			McmCaseFile caseFile = caseListService.getCaseFile(request.getParameter("path"));
			
			// The stored file is found under the web root's /file/handfile directory by its
			// server-side name, while the name offered to the browser comes from getFileStr.
			File file = new File(request.getRealPath("/")
					+ "/file/handfile/" + caseFile.getServerStr());
			// If the file does not exist, nothing is written and the response stays empty.
			if (file.exists()) {
				FileInputStream fileInputStream = null;
				byte[] bb = null;
				response.setContentType(octetStreamType);
				OutputStream stream = response.getOutputStream();
				String fileName = caseFile.getFileStr();
				// URL-encoding keeps non-ASCII characters intact in the Content-Disposition
				// header; URLEncoder turns a space into +.
				String encodedFileName = URLEncoder.encode(fileName, "UTF-8");// 处理文件名中文乱码
				response.setHeader("Content-Disposition",
						"attachment;filename=" + encodedFileName);
				fileInputStream = new FileInputStream(file);
				// The whole file is read into one buffer sized by available() and written in a
				// single call.
				bb = new byte[fileInputStream.available()];
				fileInputStream.read(bb, 0, bb.length);
				stream.write(bb);
				stream.flush();
				stream.close();
				fileInputStream.close();
			}
		} catch (Exception e) {
			// Any failure, including a missing file record, is only printed, and the client keeps
			// whatever was already written.
			e.printStackTrace();
		}
		// Returning null tells Struts the response is already complete, so no forward follows.
		return null;
	}
	
	/**
	 * 删除文件
	 */
	public ActionForward deleteFile(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		//把表中的内容保持
		request.getSession().setAttribute("errordesc", request.getParameter("errordesc")==null?"":request.getParameter("errordesc"));
		request.getSession().setAttribute("time", request.getParameter("time"));
		request.setAttribute("userTxt", request.getParameter("caseName"));
		
		String fileInfo = request.getRealPath("/").concat("/file/handfile");
		// isCaseInRun receives the upload directory and fileId; a missing or non-numeric fileId
		// throws before the service is called.
		caseListService.isCaseInRun(fileInfo, Integer.parseInt(request.getParameter("fileId")));
		
		// The case is reloaded and then overlaid with the form values: a missing desc or errordesc
		// becomes an empty string and a missing caseState becomes 0.
		McmCaseBaseinfo caseBaseInfo = caseListService.getCaseBaseinfo(summary.getProjectID(), request.getParameter("caseId"));
		caseBaseInfo.setCaseDesc(request.getParameter("desc")==null?"":request.getParameter("desc"));
		caseBaseInfo.setCaseErrorDesc(request.getParameter("errordesc")==null?"":request.getParameter("errordesc"));
		caseBaseInfo.setCaseState(Integer.parseInt(request.getParameter("caseState")==null?"0":request.getParameter("caseState")));
		request.setAttribute("caseInfo", caseBaseInfo);
		return new ActionForward("/mc/mccaseinfo.jsp");
	}

	/**
	 * 保存测试结果
	 */
	public ActionForward saveCaseState(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		String caseId = request.getParameter("caseId");
		// caseState is required here; a null or non-numeric value throws NumberFormatException
		// before the update runs.
		int caseState = Integer
		.parseInt(request.getParameter("caseState"));
		String caseDesc = request.getParameter("desc");
		String caseErrorDesc = request.getParameter("errordesc");
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		String userId = summary.getUserID().toString();//当前登录用户的userid
		// The update also records the id of the current user.
		caseListService.updateCaseState(caseId, caseState, caseDesc, caseErrorDesc, 
				userId);
		// The session's allList and the new state go to Ixvavex.changeCaseState, and its result
		// becomes caseList for close.jsp.
		request.setAttribute("caseList", Ixvavex.changeCaseState(caseState, (List)request.getSession().getAttribute("allList"), 
				caseId));
		return new ActionForward("/mc/close.jsp");
	}
	
	//文件下载上传错误页面
	public ActionForward downloadT(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){	
		return new ActionForward("/mc/close.jsp");
	}
	
	/**
	 * 提交BUG时删除文件
	 */
	public ActionForward deleteFileT(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response){
		String fileInfo = request.getRealPath("/").concat("/file/handfile");
		// Uses the same file call as deleteFile, but afterwards it rebuilds the bug submission
		// page.
		caseListService.isCaseInRun(fileInfo, Integer.parseInt(request.getParameter("fileId")));
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		request.setAttribute("bugInfo", bugSubmitService.getCaseBugForm(summary.getProjectID().toString()));
		// The bug fields already entered are rebuilt from the map(...) parameters so they survive
		// the reload.
		fillBugTableInfo(request);
		//把刚才更改错误信息内容记录
		request.getSession().setAttribute("errordesc", request.getParameter("errordesc"));
		
		//不管是查找还是需求显示的时候错误描述都是一样的
		if(request.getSession().getAttribute("reqid")==null){
			// This branch runs when submitBUG did not store reqid; the case is reloaded and the
			// error description is replaced only if the parameter is present.
			request.setAttribute("caseInfo", caseListService.getCaseBaseinfo(summary.getProjectID(), request.getParameter("caseId")));
			if(request.getParameter("errordesc")!=null){
				((McmCaseBaseinfo)request.getAttribute("caseInfo")).setCaseErrorDesc(request.getParameter("errordesc"));
			}
		}else{//如果是需求列表提问进来，要加入对应需求
			McmCaseBaseinfoDao caseInfo = new McmCaseBaseinfoDao();
			McmCaseBaseinfo curCase = new McmCaseBaseinfo();
			// caseId, caseName and reqid come from the session values saved by submitBUG; if any
			// is missing, toString throws NullPointerException.
			curCase.setCaseId(request.getSession().getAttribute("caseId").toString());
			curCase.setCaseName(request.getSession().getAttribute("caseName").toString());
			curCase.setFile(caseInfo.findFilesByCaseId(request.getSession().getAttribute("caseId").toString(), summary.getProjectID()));
			curCase.setSteps(caseInfo.findStepsByCaseId(request.getSession().getAttribute("caseId").toString(), summary.getProjectID()));
			curCase.setReqStr(caseInfo.findRequirementName(Integer.valueOf(request.getSession().getAttribute("reqid").toString())));
			// Here a missing errordesc becomes an empty string, whereas the other branch keeps the
			// stored description.
			curCase.setCaseErrorDesc(request.getParameter("errordesc")==null?"":request.getParameter("errordesc"));
			request.setAttribute("caseInfo", curCase);	
		}
		
		return new ActionForward("/mc/mubugsubmit.jsp");
	}
/**
 * Builds a BugTable from the posted map(...) parameters and stores it as bugTableInfo.
 */
private void fillBugTableInfo( HttpServletRequest request) {
		BugTable bugTableInfo = new BugTable();
	
		
		// Each numeric field defaults to 0 when its parameter is absent, so parsing fails only on
		// a present non-numeric value; for example, no map(severity) gives severity 0.
		bugTableInfo.setCategoryId(Short.parseShort(request.getParameter("map(casegoryId)")==null ?"0":request.getParameter("map(casegoryId)")));
		bugTableInfo.setSeverity(Short.parseShort(request.getParameter("map(severity)")==null ?"0":request.getParameter("map(severity)")));
		bugTableInfo.setPriority(Short.parseShort(request.getParameter("map(priority)")==null ?"0":request.getParameter("map(priority)")));
		bugTableInfo.setHandlerId(Integer.parseInt(request.getParameter("map(assigned)")==null ? "0":request.getParameter("map(assigned)")));
		bugTableInfo.setReproducibility(Short.parseShort(request.getParameter("map(reproducibility)")==null ?"0":request.getParameter("map(reproducibility)")));
		// The summary field is filled from map(endTime) and defaults to the string 0.
		bugTableInfo.setSummary(request.getParameter("map(endTime)")==null?"0":request.getParameter("map(endTime)"));
		request.setAttribute("bugTableInfo", bugTableInfo);
		
		// The error description falls back to the string 0; deleteFileT then overwrites this
		// session value with the raw errordesc parameter.
		String str = request.getParameter("map(errorDesc)")==null?"0":request.getParameter("map(errorDesc)");
		request.getSession().setAttribute("errordesc", str);
	}
	
	public ActionForward saveBugInfo(ActionMapping mapping, ActionForm form,
				HttpServletRequest request, HttpServletResponse response){
			UserSummary summary = (UserSummary) request.getSession().getAttribute(
					"Summary");
			CaseListForm fm = (CaseListForm) form;
			// The whole form map list and the user summary are handed to fillCaseBugs, and then
			// the window page closes.
			bugSubmitService.fillCaseBugs(fm.getMapList(), summary);
			
			return new ActionForward("/mc/close.jsp");
	}
	/**
	 * 结束运行，如果测试用例全部执行过，就更改 状态，如果没有就显示“有未执行用例，不可结束”
	 */
	public ActionForward runEnd(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
		//取出用户信息
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		    // checkRunCase decides the outcome; both results forward to the run list and differ
		    // only in the message attribute.
		    if(caseListService.checkRunCase(request.getParameter("runid"),summary.getProjectID(),summary.getUserName())){
				//结束运行成功
				request.setAttribute("message", "结束运行成功！");
				return new ActionForward("/runList.do?method=readRunList");
				
			}else{
				//结束运行失败
				request.setAttribute("message","结束运行失败，查看是否还有用例未执行！");
				return new ActionForward("/runList.do?method=readRunList");
			}
	}
}
