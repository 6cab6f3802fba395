/*
 * Builds downloadable automated-test run reports in PDF, HTML, Excel and Word for the project held
 * in the session's "Summary" object. Each handler picks a template under WEB-INF/classes/ireport
 * and asks the chart service for the run's data. It keeps only the LogReportForm at index 3 of
 * that list and hands a one-element list plus a parameter map to a BaseAction export helper, which
 * writes straight to the response. The PDF and Word handlers also fill in the project name, the
 * formatted times and two detail lists from the event adapter. They set REPORTTYPE "2" so the fill
 * step uses the language-specific report builders instead of the template.
 */
package com.ixvavex.manualtest.struts.action;

import com.ixvavex.manualtest.form.LogReportForm;
import com.ixvavex.manualtest.service.inter.JfreeChartService;
import com.ixvavex.manualtest.util.ServiceFactory;
import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.util.DateFormatUtil;
import com.lormeria.cbod.flex.factory.McServices;
import com.lormeria.cbod.flex.mc.service.McDataService;
import com.hibernate.mapping.ProjectTable;
import com.norvono.webteller.appbean.Project;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class AutoTestReportAction extends BaseAction {

	/**
	 * Supplies the run data list whose fourth element every handler uses as the report header.
	 */
	JfreeChartService chartService = ServiceFactory.getJfreeChartService();
	
	/**
	 * Event adapter from McServices; its dataList and dataBytesList calls fill the requirement and
	 * case detail lists for PDF and Word output.
	 */
	private McDataService		reportService = McServices.getInstance().getEventAdapter();

	/**
	 * 报表导出PDF
	 */
	public ActionForward readPDF(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		
		// 判断语言类型
		String lang = getUserSummary(request).getLang();
		
		// Template choice: "2" selects the gray landscape file, "3" classicT, "4" classicT1; a
		// missing or any other value keeps the classic template.
		String reportType = request.getParameter("type");
		String realPath = getServlet().getServletContext().getRealPath("/") + "/WEB-INF/classes/ireport/";
		// Backslashes from a Windows real path become forward slashes, so C:\app\ turns into
		// C:/app/ before the file name is appended.
		String jasperpath = realPath.replace('\\', '/');
		String reporttype = jasperpath + "/auto_report_classic.jasper";
		if("2".equals(reportType)){
			reporttype = jasperpath + "/auto_report_gray_lanscape.jasper";
		}else if("3".equals(reportType)){
			reporttype = jasperpath + "/auto_report_classicT.jasper";
		}else if("4".equals(reportType)){
			reporttype = jasperpath + "/auto_report_classicT1.jasper";
		}
		UserSummary summary 	= (UserSummary) request.getSession().getAttribute("Summary");
		// Here the run is named by the "id" parameter, decoded through Ixvavex.getUTFString,
		// whereas the HTML and Excel handlers read "runName" as sent.
		String runName = Ixvavex.getUTFString(request.getParameter("id"));
		List dataList = chartService.getPieTcCaseImage2(summary.getProjectID().toString(), runName,lang);
		
		
		//处理headerForm
		LogReportForm headerForm = (LogReportForm)dataList.get(3);
		// The project row is looked up by the session's project ID only to copy its name into the
		// header.
		Project pro = new Project();
		ProjectTable pt = pro.queryProjectById(summary.getProjectID());
		headerForm.setProjectName(pt.getName());
		headerForm.setReportstartTime(DateFormatUtil.formatTime(headerForm.getStartTime()));
		headerForm.setReportendTime(DateFormatUtil.formatTime(headerForm.getEndTime()));
		
		// The detail queries are keyed by projectId and runName, the same pair used for the chart
		// data.
		JSONObject json = new JSONObject();
		json.put("projectId", summary.getProjectID());
		json.put("runName", runName);
		
		headerForm.setReqDetailList(reportService.dataList(json));
		headerForm.setCaseDetailList(reportService.dataBytesList(json));
		
		// The list is emptied and refilled with just the header form, so the report's data source
		// holds exactly one bean.
		dataList.clear();
		dataList.add(headerForm);
		Map map = new HashMap();
		map.put("USER", summary.getUserName());
		Map parameters = new HashMap();
		parameters.put("SUBREPORT_DIR", jasperpath + "/");
		// REPORTTYPE "2" routes fillJasperPrint to AutoReportPDF_EN when LANG is "en" and to
		// AutoReportPDF_ZN otherwise; the chosen .jasper file must still exist because it is
		// checked first.
		parameters.put("REPORTTYPE","2");
		parameters.put("LANG", lang);
		selectPDFReport(dataList,response, reporttype,parameters);
		// Returning null tells Struts the response is already written, so no forward follows.
		return null;
	}
	

	/**
	 * 报表导出HTML
	 */
	public ActionForward readHTML(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// No REPORTTYPE is set below, so fillJasperPrint treats this as type 1 and fills the
		// classic template from the header bean, without the project name or detail lists.
		String realPath = request.getRealPath("/") + "/WEB-INF/classes/ireport/";
		String jasperpath = realPath.replace('\\', '/');
		String reporttype = jasperpath + "/auto_report_classic.jasper";
		
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		String runName = request.getParameter("runName");
		List dataList = chartService.getPieTcCaseImage2(summary.getProjectID()
				.toString(), runName,summary.getLang());

		LogReportForm headerForm = (LogReportForm)dataList.get(3);
		
		dataList.clear();
		dataList.add(headerForm);
		Map map = new HashMap();
		map.put("USER", summary.getUserName());
		Map parameters = new HashMap();
		parameters.put("SUBREPORT_DIR", jasperpath + "/");
		selectHtmlReport(dataList, response, reporttype, parameters);

		return null;
	}

	/**
	 * 报表导出EXCEL
	 */
	public ActionForward readExcel(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Same data path as readHTML: classic template, "runName" parameter, one header bean and a
		// type 1 fill, then XLS export.
		String realPath = request.getRealPath("/") + "/WEB-INF/classes/ireport/";
		String jasperpath = realPath.replace('\\', '/');
		String reporttype = jasperpath + "/auto_report_classic.jasper";
		UserSummary summary = (UserSummary) request.getSession().getAttribute("Summary");
		String runName = request.getParameter("runName");
		List dataList = chartService.getPieTcCaseImage2(summary.getProjectID().toString(), runName,summary.getLang());
		//处理headerForm
		LogReportForm headerForm = (LogReportForm)dataList.get(3);
		dataList.clear();
		dataList.add(headerForm);
		Map map = new HashMap();
		map.put("USER", summary.getUserName());
		Map parameters = new HashMap();
		parameters.put("SUBREPORT_DIR", jasperpath + "/");
		selectExcelReport(dataList, response, reporttype, parameters);
		return null;
	}

	/**
	 * 报表导出WORD
	 */
	@SuppressWarnings("unchecked")
	public ActionForward readWord(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// 判断语言类型
		String lang = getUserSummary(request).getLang();
		// Template choice and header enrichment match readPDF; only the final exporter differs,
		// producing RTF that is labelled as a Word document.
		String reportType = request.getParameter("type");
		String realPath = request.getSession().getServletContext().getRealPath(
				"/") + "/WEB-INF/classes/ireport/";
		String jasperpath = realPath.replace('\\', '/');
		String reporttype = jasperpath + "/auto_report_classic.jasper";
		if ("2".equals(reportType)) {
			reporttype = jasperpath + "/auto_report_gray_lanscape.jasper";
		}else if("3".equals(reportType)){
			reporttype = jasperpath + "/auto_report_classicT.jasper";
		}else if("4".equals(reportType)){
			reporttype = jasperpath + "/auto_report_classicT1.jasper";
		}
		UserSummary summary = (UserSummary) request.getSession().getAttribute(
				"Summary");
		String runName = Ixvavex.getUTFString(request.getParameter("id"));
		List dataList = chartService.getPieTcCaseImage2(summary.getProjectID()
				.toString(), runName,summary.getLang());
		
		//处理headerForm
		LogReportForm headerForm = (LogReportForm)dataList.get(3);
		Project pro = new Project();
		ProjectTable pt = pro.queryProjectById(summary.getProjectID());
		headerForm.setProjectName(pt.getName());
		headerForm.setReportstartTime(DateFormatUtil.formatTime(headerForm.getStartTime()));
		headerForm.setReportendTime(DateFormatUtil.formatTime(headerForm.getEndTime()));
		
		JSONObject json = new JSONObject();
		json.put("projectId", summary.getProjectID());
		json.put("runName", runName);
		
		headerForm.setReqDetailList(reportService.dataList(json));
		headerForm.setCaseDetailList(reportService.dataBytesList(json));
		
		dataList.clear();
		dataList.add(headerForm);
		Map map = new HashMap();
		map.put("USER", summary.getUserName());
		
		Map parameters = new HashMap();
		parameters.put("SUBREPORT_DIR", jasperpath + "/");
		parameters.put("REPORTTYPE", "2");
		parameters.put("LANG", lang);
		
		selectWordReport(dataList, response, reporttype, parameters);
		return null;
	}
}
