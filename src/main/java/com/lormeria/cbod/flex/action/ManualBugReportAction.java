/*
 * Renders manual bug chart reports from .jasper report files under WEB-INF/classes/ireport.
 * readPDF and readWord share the same steps: parse the reportArrStr JSON into ChartReportForm
 * rows, pick the report file from report_chart_type and set the subreport directory. They then
 * hand everything to the base class renderer for PDF or Word. readHTML writes nothing and returns
 * null.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.form.ChartReportForm;
import com.ixvavex.manualtest.service.inter.JfreeChartService;
import com.ixvavex.manualtest.util.ServiceFactory;
import com.ixvavex.manualtest.util.Ixvavex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class ManualBugReportAction extends com.ixvavex.manualtest.struts.action.BaseAction {

	JfreeChartService jfreeChartService = ServiceFactory.getJfreeChartService();
	
	// report list, selected by report_chart_type - 1
	private static String[] reportFileNames = { "Manual_Bug_2_Report.jasper",
			"Manual_Bug_1_Report.jasper", "Manual_Bug_3_Report.jasper","Manual_Bug_4_Sub_Report.jasper","Manual_Bug_5_Sub_Report.jasper" };

	/**
	 * 读取pdf
	 */
	public ActionForward readPDF(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Backslashes become forward slashes so the directory joins cleanly with the / separators
		// used below.
		String reportDir = getReportDir(request).replace('\\', '/');
		String report_chart_type=request.getParameter("report_chart_type");//获得chartType
		String str=request.getParameter("reportArrStr");
		// The text goes through Ixvavex.getUTFString before parsing; each element must carry num,
		// subNum, rate, series and subSeries, or the getters throw.
		JSONArray jsonArray=JSONArray.fromObject(Ixvavex.getUTFString(str));		
		// report_chart_type is 1-based: 1 picks index 0, Manual_Bug_2_Report.jasper, and 4 picks
		// Manual_Bug_4_Sub_Report.jasper; values outside 1 to 5 throw
		// ArrayIndexOutOfBoundsException.
		String reportStr=reportDir+"/"+reportFileNames[Integer.parseInt(report_chart_type)-1];
		List <ChartReportForm> list=new ArrayList<ChartReportForm>();
		if(jsonArray!=null){
			ChartReportForm chartReportForm=null;
			int a=jsonArray.size();
			for(int i=0;i<a;i++){
				chartReportForm=new ChartReportForm();
				chartReportForm.setNum(jsonArray.getJSONObject(i).getInt("num"));
				chartReportForm.setSubNum(jsonArray.getJSONObject(i).getInt("subNum"));
				chartReportForm.setRate(jsonArray.getJSONObject(i).getString("rate"));
				chartReportForm.setSeries(jsonArray.getJSONObject(i).getString("series"));
				chartReportForm.setSubSeries(jsonArray.getJSONObject(i).getString("subSeries"));
				list.add(chartReportForm);
			}
		}
		Map<String, Object> reportparams = new HashMap<String, Object>();
		// The trailing slash lets a report that joins SUBREPORT_DIR with a file name find its
		// subreports in the same directory.
		reportparams.put("SUBREPORT_DIR",reportDir+"/");
		reportparams.put("REPORTTYPE", "3");
		this.selectPDFReport(list, response, reportStr, reportparams);
		return null;
	}
	
	/**
	 * 读取word
	 */
	public ActionForward readWord(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		// Same preparation as readPDF; only the final renderer differs.
		String reportDir = getReportDir(request).replace('\\', '/');
		String report_chart_type=request.getParameter("report_chart_type");//获得chartType
		String str=request.getParameter("reportArrStr");
		JSONArray jsonArray=JSONArray.fromObject(Ixvavex.getUTFString(str));
		String reportStr=reportDir+"/"+reportFileNames[Integer.parseInt(report_chart_type)-1];
		List <ChartReportForm> list=new ArrayList<ChartReportForm>();
		if(jsonArray!=null){
			ChartReportForm chartReportForm=null;
			int a=jsonArray.size();
			for(int i=0;i<a;i++){
				chartReportForm=new ChartReportForm();
				chartReportForm.setNum(jsonArray.getJSONObject(i).getInt("num"));
				chartReportForm.setSubNum(jsonArray.getJSONObject(i).getInt("subNum"));
				chartReportForm.setRate(jsonArray.getJSONObject(i).getString("rate"));
				chartReportForm.setSeries(jsonArray.getJSONObject(i).getString("series"));
				chartReportForm.setSubSeries(jsonArray.getJSONObject(i).getString("subSeries"));
				list.add(chartReportForm);
			}
		}
		Map<String, Object> reportparams = new HashMap<String, Object>();
		reportparams.put("SUBREPORT_DIR",reportDir+"/");
		reportparams.put("REPORTTYPE", "3");
		this.selectWordReport(list, response, reportStr, reportparams);
		return null;
	}
	
	private String getReportDir(HttpServletRequest request) {
		String ireportUrl = "/WEB-INF/classes/ireport/";
		// Resolves the web root on disk and appends the report folder, so the result ends with a
		// slash.
		return request.getRealPath("/") + ireportUrl;
	}

	/**
	 * Writes no response body and returns no forward.
	 */
	public ActionForward readHTML(ActionMapping mapping,
			ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		return null;
	}

}
