/*
 * Builds a nested list of chart-report beans from a JSON array in the request and passes it, with
 * a master Jasper template, to the inherited PDF or Word renderer. readPDF and readWord follow the
 * same steps. Each resolves the ireport directory under the web app's real path and parses
 * reportArrStr. Each makes one top-level form per JSON element, with a sub-template chosen from
 * chartReportTemplates, and fills that form's chart_list with one form per chart_Data entry. Both
 * pass SUBREPORT_DIR and REPORTTYPE as report parameters and return null, because the inherited
 * select method writes the file to the response; readHTML writes nothing.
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

public class ManualBugReportSetAction extends ManualBugReportAction {
	
	/**
	 * 子报表模板，按 chart_type - 1 取值
	 */
	private static String []chartReportTemplates = {"Manual_Bug_2_Sub_Report.jasper","Manual_Bug_1_Sub_Report.jasper",
			"Manual_Bug_3_Sub_Report.jasper","Manual_Bug_4_Sub_Report.jasper","Manual_Bug_5_Sub_Report.jasper"};
	
	JfreeChartService jfreeChartService = ServiceFactory.getJfreeChartService();
	
	@Override
	public ActionForward readPDF(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// Backslashes from a Windows real path become forward slashes, so every later path is
		// built with "/" only.
		String reportDir = getReportDir(request).replace('\\', '/');
		
		// The master template is shared by all charts; each chart's own sub-template path is
		// stored on its top-level form.
		String reportFile = reportDir+"/Manual_Bug_Report.jasper";
		
		// reportArrStr is passed through Ixvavex.getUTFString before it is parsed as a JSON array;
		// every element must carry name, chart_type and chart_Data.
		JSONArray  reportArr = JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("reportArrStr")));
		
		List<ChartReportForm> t_list = new ArrayList<ChartReportForm>();
		
		// When reportArr is null, t_list stays empty and an empty report is still rendered.
		if(reportArr!=null){
			int jsonArrLength = reportArr.size();
			
			for (int i = 0; i < jsonArrLength; i++) {
				String pic_name = reportArr.getJSONObject(i).getString("name");//图表名称
				// chart_type is a 1-based index into chartReportTemplates: chart_type 1 gives
				// index 0, Manual_Bug_2_Sub_Report.jasper, and 2 gives
				// Manual_Bug_1_Sub_Report.jasper. Any value outside 1 to 5 throws
				// ArrayIndexOutOfBoundsException.
				String chart_type_path = reportDir+"/"+chartReportTemplates[reportArr.getJSONObject(i).getInt("chart_type")-1];
				JSONArray chart_Data = reportArr.getJSONObject(i).getJSONArray("chart_Data");
			
				//顶层报表信息
				ChartReportForm topReportForm = new ChartReportForm();
				topReportForm.setName(pic_name);
				topReportForm.setChart_type_path(chart_type_path);
				// chart_list is set to an empty list before the inner loop, because that loop adds
				// to it through getChart_list().
				topReportForm.setChart_list(new ArrayList<ChartReportForm>());
				
				
				//底层图的参数
				int chart_DataLength = chart_Data.size(); 
				// Each chart_Data entry must have integer num and subNum and string rate, series
				// and subSeries; json-lib's getters throw JSONException on a missing key.
				for(int j=0;j<chart_DataLength;j++){
					ChartReportForm subReportForm = new ChartReportForm();
					
					//设置参数
					subReportForm.setNum(chart_Data.getJSONObject(j).getInt("num"));
					subReportForm.setSubNum(chart_Data.getJSONObject(j).getInt("subNum"));
					subReportForm.setRate(chart_Data.getJSONObject(j).getString("rate"));
					subReportForm.setSeries(chart_Data.getJSONObject(j).getString("series"));
					subReportForm.setSubSeries(chart_Data.getJSONObject(j).getString("subSeries"));
					
					topReportForm.getChart_list().add(subReportForm);
				}
				
				// t_list keeps the order of reportArr, so the charts appear in the order the
				// client sent them.
				t_list.add(topReportForm);
			}
			
			
			
		}
		
		Map map = new HashMap();
		
		// SUBREPORT_DIR ends with "/" so the template can append a sub-report file name to it
		// directly.
		map.put("SUBREPORT_DIR", (reportDir+"/"));
		map.put("REPORTTYPE", "3");
		
		// selectPDFReport writes the output itself; returning null tells Struts not to forward
		// anywhere.
		selectPDFReport(t_list, response, reportFile,map);
		return null;
	}
	@Override
	public ActionForward readWord(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		String reportDir = getReportDir(request).replace('\\', '/');
		String reportFile = reportDir+"/Manual_Bug_Report.jasper";
		// The parsing here matches readPDF step for step; only the final renderer differs.
		JSONArray  reportArr = JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("reportArrStr")));
		
		List<ChartReportForm> t_list = new ArrayList<ChartReportForm>();
		
		if(reportArr!=null){
			int jsonArrLength = reportArr.size();
			
			
			for (int i = 0; i < jsonArrLength; i++) {
				String pic_name = reportArr.getJSONObject(i).getString("name");//图表名称
				String chart_type_path = reportDir+"/"+chartReportTemplates[reportArr.getJSONObject(i).getInt("chart_type")-1];
				JSONArray chart_Data = reportArr.getJSONObject(i).getJSONArray("chart_Data");
			
				//顶层报表信息
				ChartReportForm topReportForm = new ChartReportForm();
				topReportForm.setName(pic_name);
				topReportForm.setChart_type_path(chart_type_path);
				topReportForm.setChart_list(new ArrayList<ChartReportForm>());
				
				//底层图的参数
				int chart_DataLength = chart_Data.size(); 
				for(int j=0;j<chart_DataLength;j++){
					ChartReportForm subReportForm = new ChartReportForm();
					
					//设置参数
					subReportForm.setNum(chart_Data.getJSONObject(j).getInt("num"));
					subReportForm.setSubNum(chart_Data.getJSONObject(j).getInt("subNum"));
					subReportForm.setRate(chart_Data.getJSONObject(j).getString("rate"));
					subReportForm.setSeries(chart_Data.getJSONObject(j).getString("series"));
					subReportForm.setSubSeries(chart_Data.getJSONObject(j).getString("subSeries"));
					
					topReportForm.getChart_list().add(subReportForm);
				}
				
				t_list.add(topReportForm);
			}
		}
		
		Map map = new HashMap();
		
		map.put("SUBREPORT_DIR", (reportDir+"/"));
		map.put("REPORTTYPE", "3");
		
		// The same list, template and parameters go to the Word renderer instead of the PDF one.
		selectWordReport(t_list, response, reportFile,map);
		return null;
	}
	@Override
	public ActionForward readHTML(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response)
			throws Exception {
		// The HTML export returns null without writing anything to the response.
		return null;
	}
	
	private String getReportDir(HttpServletRequest request) {
		// The compiled .jasper files are looked up under WEB-INF/classes/ireport inside the
		// deployed web app.
		return request.getRealPath("/") + "/WEB-INF/classes/ireport/";
	}

}
