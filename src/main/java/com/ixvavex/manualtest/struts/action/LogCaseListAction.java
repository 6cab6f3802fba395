/*
 * Struts actions that list the cases of a logged run. selectLogCaseByID loads a run by the
 * logRunId parameter and stores its id, info, groups, an empty map and page 0 in the session.
 * selectLogCase, changeList and sortList then work from those session values. Filtering replaces
 * the saved map, and sorting adds orderby and order to it before querying.
 */
package com.ixvavex.manualtest.struts.action;

import com.ixvavex.manualtest.service.inter.RunLogService;
import com.ixvavex.manualtest.service.inter.RunQueryService;
import com.ixvavex.manualtest.struts.form.LogCaseListForm;
import com.ixvavex.manualtest.util.ServiceFactory;
import com.ixvavex.manualtest.util.Ixvavex;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * function 测试日志的action
 * 
 */
public class LogCaseListAction extends BaseAction {
	//用来记录排序被点击的次数
	private static int sortCount = 0;
	/**
	 * Both services are taken from ServiceFactory when the action is created.
	 */
	private RunLogService logRunListService = ServiceFactory
			.getLogRunListService();
	private RunQueryService logCaseListService = ServiceFactory
			.getLogCaseListService();

	/**
	 * function 通过过滤条件获得用例列表
	 */
	public ActionForward selectLogCase(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The run id comes from the session value set by selectLogCaseByID; if it is absent,
		// toString throws NullPointerException.
		Integer runId=Integer.parseInt(request.getSession().getAttribute("logRunId").toString());
		request.setAttribute("logCaseList", logCaseListService
				.listRunsWithFilter(runId, ((LogCaseListForm)form).getMapList()));
		//保留查询条件
		request.getSession().setAttribute("logCaseGroup", Ixvavex.getUTFString(((LogCaseListForm)form).getMap(
				"String-%-logCaseGroupName-%").toString()));
		// The state condition is kept in the session together with the group name and the filter
		// map, and sortList later extends that map.
		request.getSession().setAttribute("logState",
				((LogCaseListForm)form).getMap("Integer-logState"));
		request.setAttribute("logRunInfo", logRunListService
				.getRunLogById(runId));
		request.getSession().setAttribute("selectgroup", logCaseListService.listRunsByCase(runId));
		request.getSession().setAttribute("map", ((LogCaseListForm)form).getMapList());
		// logRunInfo is stored in the session as well as the request because changeList copies the
		// session value back into the request without querying.
		request.getSession().setAttribute("logRunInfo", logRunListService.getRunLogById(runId));
		request.getSession().setAttribute("logRunId", runId);
		request.getSession().setAttribute("nowpage", Integer.valueOf(0));
		return new ActionForward("/mc/mclogcaselist.jsp");
	}

	/**
	 * function 根据RUNID获得测试用例列表以及该运行的详细日志信息
	 */
	public ActionForward selectLogCaseByID(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		Integer runId=Integer.parseInt(request.getParameter("logRunId"));
		request.setAttribute("logCaseList", logCaseListService
				.listRunsByProject(runId));
		request.setAttribute("logRunInfo", logRunListService
				.getRunLogById(runId));
		request.getSession().setAttribute("selectgroup", logCaseListService.listRunsByCase(runId));
		request.getSession().setAttribute("logRunId", runId);
		request.getSession().setAttribute("logRunInfo", logRunListService.getRunLogById(runId));
		request.getSession().setAttribute("map", new HashMap());
		request.getSession().setAttribute("nowpage", Integer.valueOf(0));
		return new ActionForward("/mc/mclogcaselist.jsp");
	}

	public ActionForward changeList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		request.setAttribute("logRunInfo", request.getSession().getAttribute(
				"logRunInfo"));
		// Only the page index changes; the case list is not reloaded.
		request.getSession().setAttribute("nowpage", Integer.parseInt(request
				.getParameter("nextpage").toString()));
		return new ActionForward("/mc/mclogcaselist.jsp");
	}
	
	/**
	 * 测试用例列表排序
	 */
	public ActionForward sortList(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		Integer runId=Integer.parseInt(request.getSession().getAttribute("logRunId").toString());
		String order =Ixvavex.getUTFString(request.getParameter("case"));
		//取出保存的查询条件
		Map map = (Map)request.getSession().getAttribute("map");
		// sortCount is static, so every sort request handled by this class, from any session,
		// advances one counter: odd counts give asc and even counts give desc.
		sortCount = sortCount + 1;
		if (sortCount % 2 == 0) {
			map.put("orderby", "desc");
		} else {
			map.put("orderby", "asc");
		}
		
		// Only state and time set a sort column; any other value keeps the earlier order entry.
		if (order.equals("state")){
			map.put("order", "logState");
		}else if (order.equals("time")){
			map.put("order", "logCaseStarttime");
		}
		request.setAttribute("logCaseList", logCaseListService
				.listRunsByQuery(map,runId));
		return new ActionForward("/mc/mclogcaselist.jsp");
	}
}
