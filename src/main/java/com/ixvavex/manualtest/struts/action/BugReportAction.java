/*
 * Produces three PDF defect reports for the current session's project: base status and severity
 * counts, per-reporter counts, and a trend or open/close tracking chart. Each handler follows the
 * same path. It picks a compiled Jasper template by the user's language, resolves the date range,
 * and turns the range length into a bucket count via useType. It then has a fresh RptData load the
 * project's data and copies the results into RptDataBean rows. Finally selectPDFReport fills the
 * template through buildJasperPrint and streams the PDF to the response. The handlers share no
 * state between calls; each builds its own RptData.
 */
package com.ixvavex.manualtest.struts.action;

import com.ixvavex.manualtest.form.ChartReportForm;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.rptdata.RptData;
import com.lormeria.cbod.rptdata.RptDataBean;
import com.norvono.webteller.appbean.Project;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JRRuntimeException;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.util.JRLoader;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Struts dispatch action whose report handlers write the PDF straight to the response and return
 * null, so Struts forwards nowhere afterwards.
 */
public class BugReportAction extends BaseAction {
	/**
	 * 缺陷基本信息统计报表
	 */
	public ActionForward readBugBaseInfoPDF(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		// A language of exactly "zn" selects the Chinese templates and labels; any other value,
		// including null, selects the English templates under the english subdirectory.
		String language = getUserSummary(request).getLang();
		// Templates are read from the exploded webapp's WEB-INF/classes/ireport directory;
		// backslashes become forward slashes so the path also works on Windows.
		String path = (request.getRealPath("/") + "/WEB-INF/classes/ireport/").replace('\\', '/');
		String reportPath = "";
		if("zn".equals(language)){
			reportPath = path + "/bug_report_baseinfo.jasper";
		}else{
			reportPath = path + "/english/bug_report_baseinfo.jasper";
		}
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		RptData rd = new RptData();
		String startTime = request.getParameter("startTime");
		String endTime = request.getParameter("endTime");
		// 页面没有有传入查询时间参数，默认查询当前月的bug统计数据
		if("".equals(startTime) || "".equals(endTime)){
			String[] f_firstAndLast = getCurrentMonthFirstAndLastDate();
			startTime = f_firstAndLast[0];
			endTime = f_firstAndLast[1];
		}
		String useType = request.getParameter("useType")==null?"1":request.getParameter("useType");// 1 默认查询  2 按日查询  3 按周查询
		int c = 31;// 若时间差>31
		try {
			// Reached with null dates when the parameters were absent, giving a range from the
			// project's creation date up to today.
			if(startTime == null || endTime == null || "".equals(startTime) || "".equals(endTime)) {
				startTime = rd.getProjectCreateDate(summary.getProjectID().toString());
				endTime = CommonUtils.currentDateString();
			}
			// dateindex becomes the number of chart buckets. useType 3 always counts weeks,
			// rounding up (20 days gives 20/7 + 1 = 3). useType 2 keeps days. Any other value
			// keeps days up to 31 and switches to weeks beyond that (45 days gives 6 + 1 = 7).
			int dateindex = RptData.showDayDistance(startTime, endTime);
			if("3".equals(useType)) {
				if(dateindex % 7 == 0){
					dateindex /= 7;
				}else{
					dateindex = dateindex / 7 + 1;
				}
			} else if(!"2".equals(useType)) {
				if(dateindex > c){
					if(dateindex%7 == 0){
						dateindex /= 7;
					}else{
						dateindex = dateindex / 7 + 1;
					}
				}
			}
			// The bucket count must be set before the date-series call below, which lays out the
			// buckets from it.
			rd.setDateindex(dateindex);
			
			if(useType==null || "1".equals(useType)){
				rd.getDefaultDate(startTime,endTime);
			}else if ("2".equals(useType)) {// 按日查询
				rd.getDayDate(startTime,endTime);
			}else if ("3".equals(useType)) {// 按周查询
				rd.getWeekDate(startTime,endTime);
			}
			// The end date gets 23:59:59 appended so that defects recorded anywhere on the final
			// day are included.
			rd.getData(summary.getProjectID().toString(), startTime, endTime + " 23:59:59");
			List list = new ArrayList();
			
			RptDataBean dataBean = new RptDataBean();
			dataBean.setBeginTime(startTime);
			dataBean.setEndTime(endTime);
			Project p = new Project();
			// The project id is converted through its string form to an int before the project's
			// display name is looked up.
			dataBean.setProgramName(p.queryProjectById(Integer.parseInt(summary.getProjectID().toString())).getName());
			dataBean.setCreator(summary.getUserName());
			// Entries 0-7 of the status map in this fixed order; a status the project's workflow
			// does not have counts 0.
			Object none[] = { null, 0 };
			Object o_open[] = rd.getAllstatusMap().getOrDefault(0, none);
			dataBean.setOpen(o_open[1].toString());
			Object o_confirm[] = rd.getAllstatusMap().getOrDefault(1, none);
			dataBean.setConfirm(o_confirm[1].toString());
			Object o_assigned[] = rd.getAllstatusMap().getOrDefault(2, none);
			dataBean.setAssigned(o_assigned[1].toString());
			Object o_modifying[] = rd.getAllstatusMap().getOrDefault(3, none);
			dataBean.setModifying(o_modifying[1].toString());
			Object o_modified[] = rd.getAllstatusMap().getOrDefault(4, none);
			dataBean.setModified(o_modified[1].toString());
			Object o_refuse[] = rd.getAllstatusMap().getOrDefault(5, none);
			dataBean.setRefuse(o_refuse[1].toString());
			Object o_reopen[] = rd.getAllstatusMap().getOrDefault(6, none);
			dataBean.setReopen(o_reopen[1].toString());
			Object o_closed[] = rd.getAllstatusMap().getOrDefault(7, none);
			dataBean.setClosed(o_closed[1].toString());
			
			// bug_severity holds eight counts, indexed 0 to 7 from new feature up to deadlock; the
			// same order is used for the chart list further down.
			dataBean.setNewfeatures(String.valueOf(rd.bug_severity[0]));
			dataBean.setInsignificant(String.valueOf(rd.bug_severity[1]));
			dataBean.setMarkingError(String.valueOf(rd.bug_severity[2]));
			dataBean.setUnreasonable(String.valueOf(rd.bug_severity[3]));
			dataBean.setMistakes(String.valueOf(rd.bug_severity[4]));
			dataBean.setGrossError(String.valueOf(rd.bug_severity[5]));
			dataBean.setSystemBreakdown(String.valueOf(rd.bug_severity[6]));
			dataBean.setSystemDeadlock(String.valueOf(rd.bug_severity[7]));
			// A non-numeric useType throws NumberFormatException here; the catch below swallows
			// it, so no PDF is written.
			switch(Integer.parseInt(useType)){
				case 1 : dataBean.setChooseType("默认");
					break;
				case 2 : dataBean.setChooseType("按日查询");
					break;
				case 3 : dataBean.setChooseType("按周查询");
					break;
				default:
					break;
			}
			Object objstatus[] = null;
			ChartReportForm data = null;
			System.out.println(language);
			// Each status-map key must be an Integer and each value an array of {name, count}.
			// Keys 0 to 7 get fixed localized labels, and any other key is labelled by the name
			// stored in element 0.
			for(Object key : rd.getAllstatusMap().keySet()){
				int i = (Integer) key;
				data = new ChartReportForm();
				objstatus = rd.getAllstatusMap().get(key);
				switch (i) {
					case 0 : data.setName("zn".equals(language)?"新建":"New");break;
					case 1: data.setName("zn".equals(language)?"确认":"Confirm");break;
					case 2	: data.setName("zn".equals(language)?"分配":"Assigned");break;
					case 3 : data.setName("zn".equals(language)?"正在修改":"Resolved");break;
					case 4 : data.setName("zn".equals(language)?"修改完成":"Fixed");break;
					case 5 : data.setName("zn".equals(language)?"驳回":"Rejected");break;
					case 6 : data.setName("zn".equals(language)?"重开":"Reopen");break;
					case 7 : data.setName("zn".equals(language)?"关闭":"Closed");break;
					default: data.setName(String.valueOf(objstatus[0]));break;
				}
				data.setNum((Integer)objstatus[1]);
				dataBean.setStatusList(data);
			}
			
			// Builds the severity chart list from the eight bug_severity slots, labelled in the
			// report language.
			for(int i=0;i<8;i++){
				data = new ChartReportForm();
				data.setNum(rd.bug_severity[i]);
				switch (i) {
				case 0 : data.setName("zn".equals(language)?"新特性":"New Feature");break;
				case 1 : data.setName("zn".equals(language)?"微不足道":"Trivial");break;
				case 2 : data.setName("zn".equals(language)?"文字错误":"Text");break;
				case 3	: data.setName("zn".equals(language)?"不合理或别扭":"Improvement");break;
				case 4 : data.setName("zn".equals(language)?"次要错误":"Minor");break;
				case 5 : data.setName("zn".equals(language)?"严重错误":"Major");break;
				case 6 : data.setName("zn".equals(language)?"系统崩溃":"Critical");break;
				case 7 : data.setName("zn".equals(language)?"系统死锁":"Blocker");break;
				default: break;
				}
				dataBean.setTypeList(data);
			}	
			
			list.add(dataBean);
			Map user = new HashMap();
			user.put("USER", summary.getUserName());
			Map params = new HashMap();
	        // SUBREPORT_DIR lets the compiled template find its subreports in the same template
	        // directory.
	        params.put("SUBREPORT_DIR", path+"/");
	        
	        selectPDFReport(list,response,reportPath,params);
			
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
		}	
		return null;
	}
	
	/**
	 * 缺陷成员统计
	 */
	public ActionForward readBugStaticticsPDF(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String language = getUserSummary(request).getLang();// 语言
		// Same template-directory layout and language switch as the base-info report.
		String path = (request.getRealPath("/") + "/WEB-INF/classes/ireport/").replace('\\', '/');
		String reportPath = "";
		// 路径
		if("zn".equals(language)){
			reportPath = path + "/bug_report_statistics.jasper";
		}else{
			reportPath = path + "/english/bug_report_statistics.jasper";
		}
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		RptData rd = new RptData();
		String startTime = request.getParameter("startTime");
		String endTime = request.getParameter("endTime");
		// 页面没有有传入查询时间参数，默认查询当前月的bug统计数据
		if("".equals(startTime) || "".equals(endTime)){
			String[] f_firstAndLast = getCurrentMonthFirstAndLastDate();
			startTime = f_firstAndLast[0];
			endTime = f_firstAndLast[1];
		}
		String useType = request.getParameter("useType")==null?"1":request.getParameter("useType");// 1 默认查询  2 按日查询  3 按周查询
		int c = 31;// 若时间差>31
		try {
			if(startTime == null || endTime == null || "".equals(startTime) || "".equals(endTime)) {
				startTime = rd.getProjectCreateDate(summary.getProjectID().toString());
				endTime = CommonUtils.currentDateString();
			}
			// Same day-to-bucket conversion as in readBugBaseInfoPDF; keep the three handlers in
			// step if the rules change.
			int dateindex = RptData.showDayDistance(startTime, endTime);// 获取startTime到endTime的间隔天数
			if("3".equals(useType)) {
				if(dateindex % 7 == 0){
					dateindex /= 7;
				}else{
					dateindex = dateindex / 7 + 1;
				}
			} else if(!"2".equals(useType)) {
				if(dateindex > c){
					if(dateindex%7 == 0){
						dateindex /= 7;
					}else{
						dateindex = dateindex / 7 + 1;
					}
				}
			}
			rd.setDateindex(dateindex);
			
			if(useType==null || "1".equals(useType)){
				rd.getDefaultDate(startTime,endTime);
			}else if ("2".equals(useType)) {
				rd.getDayDate(startTime,endTime);
			}else if ("3".equals(useType)) {
				rd.getWeekDate(startTime,endTime);
			}
			rd.getData(summary.getProjectID().toString(), startTime, endTime + " 23:59:59");
			List list = new ArrayList();
			Project p = new Project();
			// Per-reporter rows come from rd's reporter arrays, which run in parallel by index.
			// Empty ids are skipped, so unused slots produce no rows.
			String projectName = p.queryProjectById(summary.getProjectID()).getName();
			// The query-type label is always Chinese, whatever the user's language; a useType
			// outside 1 to 3 keeps the default label.
			String type = "默认";
			switch(Integer.parseInt(useType)){
				case 1 : type = "默认";
					break;
				case 2 : type = "按日查询";
					break;
				case 3 : type = "按周查询";
					break;
				default:
					break;
			}
			//缺陷提交人结果集
			String[] bug_reporterId = rd.bug_reporterId;
			String[] bug_reporter = rd.bug_reporter;
			int[] bug_rep_num = rd.bug_rep_num;
			
			for(int i=0;i<bug_reporterId.length;i++){
				if(bug_reporterId[i]==null || "".equals(bug_reporterId[i])){
					continue;
				}
				RptDataBean dataBean = new RptDataBean();
				dataBean.setLoginName(bug_reporterId[i]);
				dataBean.setTester(bug_reporter[i]);
				dataBean.setBugNum(bug_rep_num[i]);
				list.add(dataBean);
			}
			
			// This template takes its header fields as report parameters, while the per-reporter
			// rows come from the bean list.
			Map params = new HashMap();
			params.put("startTime", startTime);
			params.put("endTime", endTime);
			params.put("project", projectName);
			params.put("chooseType", type);
			params.put("creator", summary.getUserName());
			selectPDFReport(list,response,reportPath,params);
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
		}	
		return null;
	}
	
	/**
	 * 缺陷趋势观察
	 */
	public ActionForward readBugWatchPDF(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {
		String language = getUserSummary(request).getLang();//语言
		String path = (request.getRealPath("/") + "/WEB-INF/classes/ireport/").replace('\\', '/');
		String reportPath = "";
		if("zn".equals(language)){
			reportPath = path + "/bug_report_watch.jasper";
		}else{
			reportPath = path + "/english/bug_report_watch.jasper";
		}
		
		UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
		RptData rd = new RptData();
		String startTime = request.getParameter("startTime");
		String endTime = request.getParameter("endTime");
		// 页面没有有传入查询时间参数，默认查询当前月的bug统计数据
		if("".equals(startTime) || "".equals(endTime)){
			String[] f_firstAndLast = getCurrentMonthFirstAndLastDate();
			startTime = f_firstAndLast[0];
			endTime = f_firstAndLast[1];
		}
		
		// reportType 2 switches to the open/close tracking template; any other value, or a missing
		// parameter, keeps the trend template.
		String reportType = request.getParameter("reportType")==null?"1":request.getParameter("reportType");// 1 缺陷趋势观察图  2 缺陷打开关闭跟踪图
		String useType = request.getParameter("useType")==null?"1":request.getParameter("useType");// 1 默认查询  2 按日查询  3 按周查询
		if("2".equals(reportType) ){
			if("zn".equals(language)){
				reportPath = path + "/bug_report_watch1.jasper";
			}else{
				reportPath = path + "/english/bug_report_watch1.jasper";
			}
		}
		int c = 31;// 若时间差>31
		try {
			if(startTime == null || endTime == null || "".equals(startTime) || "".equals(endTime)) {
				startTime = rd.getProjectCreateDate(summary.getProjectID().toString());
				endTime = CommonUtils.currentDateString();
			}
			int dateindex = RptData.showDayDistance(startTime, endTime);
			if("3".equals(useType)) {
				if(dateindex % 7 == 0){
					dateindex /= 7;
				}else{
					dateindex = dateindex / 7 + 1;
				}
			} else if(!"2".equals(useType)) {
				if(dateindex > c){
					if(dateindex%7 == 0){
						dateindex /= 7;
					}else{
						dateindex = dateindex / 7 + 1;
					}
				}
			}
			rd.setDateindex(dateindex);
			if(useType==null || "1".equals(useType)){
				rd.getDefaultDate(startTime,endTime);
			}else if ("2".equals(useType)) {
				rd.getDayDate(startTime,endTime);
			}else if ("3".equals(useType)) {
				rd.getWeekDate(startTime,endTime);
			}
			rd.getData(summary.getProjectID().toString(), startTime, endTime + " 23:59:59");
			List list = new ArrayList();
			
			RptDataBean dataBean = new RptDataBean();
			dataBean.setBeginTime(startTime);
			dataBean.setEndTime(endTime);
			Project p = new Project();
			dataBean.setProgramName(p.queryProjectById(summary.getProjectID()).getName());
			dataBean.setCreator(summary.getUserName());
			if(!"2".equals(reportType) ){
				// RptData.flag reports whether the loaded series is weekly. It picks a weekly or
				// daily title, and in the open/close branch it also picks the series name prefix.
				if(RptData.flag.get()){
					dataBean.setTitle("周缺陷统计图");
					switch(Integer.parseInt(useType)){
					// When a case sets the type twice, the second call wins, so default queries
					// are labelled as daily.
					case 1 : dataBean.setChooseType("按周查询");
							 dataBean.setChooseType("按日查询");
						break;
					case 2 : dataBean.setChooseType("按日查询");
						break;
					case 3 : dataBean.setChooseType("按周查询");
						break;
					default:
						break;
					}
				}else{
					dataBean.setTitle("日缺陷统计图");
					switch(Integer.parseInt(useType)){
					case 1 : dataBean.setChooseType("按日查询");dataBean.setChooseType("按日查询");
						break;
					case 2 : dataBean.setChooseType("按日查询");
						break;
					case 3 : dataBean.setChooseType("按周查询");
						break;
					default:
						break;
					}
				}
				
				
				
			}else{
				if(RptData.flag.get()){
					dataBean.setTitle("缺陷全部未关闭、每周新增、每周关闭图形");
					switch(Integer.parseInt(useType)){
					case 1 : dataBean.setChooseType("按周查询");dataBean.setChooseType("按日查询");
						break;
					case 2 : dataBean.setChooseType("按日查询");
						break;
					case 3 : dataBean.setChooseType("按周查询");
						break;
					default:
						break;
					}
				}else{
					dataBean.setTitle("缺陷全部未关闭、每日新增、每日关闭图形");
					switch(Integer.parseInt(useType)){
					case 1 : dataBean.setChooseType("按日查询");dataBean.setChooseType("按日查询");
						break;
					case 2 : dataBean.setChooseType("按日查询");
						break;
					case 3 : dataBean.setChooseType("按周查询");
						break;
					default:
						break;
					}
				}
			}
			
			ChartReportForm data = null;
			String [] date = rd.getBug_date();
			int [] date_data = rd.getBug_date_data();
			String ds = "";
			if(!"2".equals(reportType) ){
				
				// The trend points are added from the last element of the date array back to the
				// first.
				for(int j=date.length - 1;j >= 0; j--){
					data = new ChartReportForm();					
					data.setName(date[j]);
					data.setNum(date_data[j]);
					dataBean.setWatchLiist(data);
				}
				
			}else{
				// The open/close chart reads per-bucket open and close counts, using the same
				// index as the date array.
				int opennum[] = rd.getDayopen();
				int closenum[] = rd.getDayclose();
				int impNum=0;
				int dateindex1 = rd.getDateindex();
				// Only the first dateindex buckets are read; a slot with a null date is skipped
				// and does not change the running total.
				for(int j=0;j<dateindex1;j++){
					if(date[j]==null){
						continue;
					}
					
					int open = opennum[j];
					int close = closenum[j];
					// The unclosed count is a running sum of opens minus closes. For example,
					// opens 3,2 and closes 1,4 give 2 and then 0. It starts at zero, so defects
					// opened before the range are not counted.
					impNum = impNum +  open - close;
					if(RptData.flag.get()){
						ds = "每周";
						
						// With a single bucket, each of the three series first gets a zero point
						// named "0", placed before the real point.
						if(dateindex1==1){
							addChartItem(dataBean.getWatchLiist(), 0, ds+"新增", "0");
							addChartItem(dataBean.getWatchLiist(), 0, "所有未关闭", "0");
							addChartItem(dataBean.getWatchLiist(), 0, ds+"关闭", "0");
						}
						addChartItem(dataBean.getWatchLiist(), open, ds+"新增", date[j]);
						addChartItem(dataBean.getWatchLiist(), impNum, "所有未关闭", date[j]);
						addChartItem(dataBean.getWatchLiist(), close, ds+"关闭", date[j]);
					}else{
						ds = "每日";
						
						if(dateindex1 == 1){
							addChartItem(dataBean.getWatchLiist(), 0, ds+"新增", "0");
							addChartItem(dataBean.getWatchLiist(), 0, "所有未关闭", "0");
							addChartItem(dataBean.getWatchLiist(), 0, ds+"关闭", "0");
						}
						addChartItem(dataBean.getWatchLiist(), open, ds+"新增", date[j]);
						addChartItem(dataBean.getWatchLiist(), impNum , "所有未关闭", date[j]);
						addChartItem(dataBean.getWatchLiist(), close, ds+"关闭", date[j]);
						
					}
				}
			}
			list.add(dataBean);
			Map user = new HashMap();
			user.put("USER", summary.getUserName());
			Map params = new HashMap();
	        params.put("SUBREPORT_DIR", path+"/");
	        selectPDFReport(list,response,reportPath,params);
		} catch (Exception e) {
			e.getMessage();
			e.printStackTrace();
		}	
		return null;
	}
	
	/**
	 * Returns the first and last day of the current month as yyyy-MM-dd. Rolling the day from 1
	 * back by one wraps within the same month without changing the month. For a 30-day month this
	 * gives day 30.
	 */
	public String[] getCurrentMonthFirstAndLastDate() {
		String[] f_firstAndLast = new String[2];
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		calendar.set(Calendar.DAY_OF_MONTH, 01);
		String  firstdate  =  format.format(calendar.getTime());
		calendar.roll(Calendar.DAY_OF_MONTH, -1);
		String  lastdate  =  format.format(calendar.getTime());
		f_firstAndLast[0] = firstdate;
		f_firstAndLast[1] = lastdate;
		return f_firstAndLast;
	}
	
	/**
	 * Appends one chart point to the given list. type names the series and name is the x-axis
	 * label.
	 */
	private void addChartItem(List aList,int num,String type,String name){
		ChartReportForm data = new ChartReportForm();
		data.setName(name);
		data.setNum(num);
		data.setType(type);
		aList.add(data);
	}
	
	@Override
	public void selectPDFReport(List list,HttpServletResponse response,String reportPath,Map params) throws IOException {
		response.setContentType("application/pdf");
		response.setCharacterEncoding("UTF-8");
		JasperPrint jasperPrint = buildJasperPrint(list,reportPath,params);
		OutputStream ouputStream = null;
		try {
			ouputStream = response.getOutputStream();
			// The download file name is URL-encoded as UTF-8 so the non-ASCII name survives in the
			// header.
			String name = URLEncoder.encode("缺陷统计报表","UTF-8");
			response.setHeader("Content-Disposition", "attachment;" + " filename="  + name + ".pdf");
			JRExporter exporter = new JRPdfExporter();
			exporter.setParameter(JRExporterParameter.JASPER_PRINT, jasperPrint);
			exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, ouputStream);
			exporter.exportReport();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ouputStream != null) {
				ouputStream.close();
			}
		}
	}
	
	/**
	 * Loads the compiled template and fills it from the bean list, where each list element becomes
	 * one report record.
	 */
	private JasperPrint buildJasperPrint(List list,String reportPath,Map params) {
		JasperPrint jasperPrint = null;
		JRBeanCollectionDataSource beanColDataSource = null;
		File file = new File(reportPath);
		// A missing template throws an unchecked JRRuntimeException. It is not caught here, but it
		// is caught by the handlers' catch blocks.
		if (!file.exists()) {
			throw new JRRuntimeException("File WebappReport.jasper not found. The report design must be compiled first.");
		}
		JasperReport jasperReport = null;
		try {
			// If loading fails, the error is printed and jasperReport stays null, and the fill
			// below then fails as well.
			jasperReport = (JasperReport) JRLoader.loadObject(file.getPath());
		} catch (JRException e) {
			e.printStackTrace();
		}
		beanColDataSource = new JRBeanCollectionDataSource(list);
		try {
			// If filling fails, the error is printed and null is returned to the exporter.
			jasperPrint = JasperFillManager.fillReport(jasperReport, params, beanColDataSource);
		} catch (JRException e) {
			e.printStackTrace();
		}
		return jasperPrint;
	}
}
