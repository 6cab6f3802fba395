/*
 * Builds JFreeChart pie, bar and time-series charts and report forms for test runs, using two DAO
 * objects. The two getPieTcCaseImage variants read a run's case-log rows and sort them by type and
 * state strings into success, fail, check-fail and not-executed counts. They turn those counts
 * into percentages and return a positional List: component, case and requirement charts, then a
 * LogReportForm. getReportRunInfo instead fills a ReportRunForm from the stored run log and from
 * JSON arrays fetched through McmReportService. Both DAO fields are created with the service and
 * shared by every method. The three report methods catch any exception inside their try block,
 * print it and return null.
 */
package com.ixvavex.manualtest.service.impl;

import com.ixvavex.manualtest.dao.impl.AllrunCaselogDAO;
import com.ixvavex.manualtest.dao.impl.McmRunLogBaseinfoDAO;
import com.ixvavex.manualtest.dao.module.Allrun;
import com.ixvavex.manualtest.dao.module.AllrunCaselog;
import com.ixvavex.manualtest.dao.module.McmCaseLogBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;
import com.ixvavex.manualtest.dao.module.RunLogInfo;
import com.ixvavex.manualtest.form.ChartReportForm;
import com.ixvavex.manualtest.form.LogReportForm;
import com.ixvavex.manualtest.form.ReportRunForm;
import com.ixvavex.manualtest.service.inter.JfreeChartService;
import com.lormeria.util.DateFormatUtil;
import com.lormeria.cbod.flex.factory.McServices;
import com.lormeria.cbod.flex.service.McmReportService;
import com.ralrivo.tc.lang.LanguageBundle;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;
import org.jfree.data.time.Day;
import org.jfree.data.time.TimeSeries;
import org.jfree.data.time.TimeSeriesCollection;

public class JfreeChartServiceImpl implements JfreeChartService {

	/**
	 * Both DAOs are created with the service instance and shared by all its methods, so every call
	 * goes through these same two objects.
	 */
	McmRunLogBaseinfoDAO mcmRunLogDao = new McmRunLogBaseinfoDAO();
	AllrunCaselogDAO allrunCaseLogDao = new AllrunCaselogDAO();

	/**
	 * Returns a 3D bar chart over a dataset that is never filled, so the chart holds only the
	 * fixed title and the Category and Value axis labels.
	 */
	public JFreeChart getBarImage(String userName) {
		DefaultCategoryDataset defaultcategorydataset = new DefaultCategoryDataset();

		return ChartFactory.createBarChart3D("\ufffd\ufffd\ufffd\ufffd\u037c", "Category", "Value",
				defaultcategorydataset, PlotOrientation.VERTICAL, true, true,
				false);

	}

	/**
	 * Counts the successful and failed items for one session and draws them as a two-slice pie,
	 * with labels and title looked up for the given locale.
	 */
	public JFreeChart getPieDemImage(String sessionLogId, String projectId,
			String locale) {
		List<McmCaseLogBaseinfo> success = mcmRunLogDao.getSuccessDem(projectId,
				sessionLogId);

		// Both ids must parse as ints here, or Integer.parseInt throws NumberFormatException,
		// while the success query above takes them as strings.
		List<McmCaseLogBaseinfo> fail = mcmRunLogDao.getFailDem(Integer
				.parseInt(projectId), Integer.parseInt(sessionLogId));

		int sum_success = success.size();
		int sum_fail = fail.size();
		// Lowers the success count once for every pair of failed and successful rows that share a
		// table name, so an item that both passed and failed counts only as failed. Example:
		// success tables A, B, C and failed tables A, A give 3 - 2 = 1 success and 2 failures.
		for (McmCaseLogBaseinfo mcml_fail : fail) {
			for (McmCaseLogBaseinfo mcml_s : success) {
				if (mcml_fail.getTableName().equals(mcml_s.getTableName())) {
					sum_success--;
				}
			}
		}
		int count = sum_success;
		int count2 = sum_fail;
		DefaultPieDataset defaultCategoryDataset = new DefaultPieDataset();
		defaultCategoryDataset
				.setValue(LanguageBundle
						.translate("jfreeCharService_success", locale),
						count);
		defaultCategoryDataset.setValue(LanguageBundle.translate(
				"jfreeCharService_error", locale), count2);
		return ChartFactory.createPieChart3D(LanguageBundle.translate(
				"jfreeCharService_report", locale),
				defaultCategoryDataset, true, true, false);
	}

	/**
	 * Draws the same two-slice pie as the overload above, but from counts supplied by the caller,
	 * so no DAO is queried.
	 */
	public JFreeChart getPieDemImage(int sum_success, int sum_fail,
			String locale) {

		DefaultPieDataset defaultCategoryDataset = new DefaultPieDataset();
		defaultCategoryDataset
				.setValue(LanguageBundle
						.translate("jfreeCharService_success", locale),
						sum_success);
		defaultCategoryDataset.setValue(LanguageBundle.translate(
				"jfreeCharService_error", locale), sum_fail);
		return ChartFactory.createPieChart3D(LanguageBundle.translate(
				"jfreeCharService_report", locale),
				defaultCategoryDataset, true, true, false);
	}

	/**
	 * Reads the run's stored success and fail totals from one run log record and draws them as a
	 * pie. sessionLogId must parse as an int.
	 */
	public JFreeChart getPieCaseImage(String sessionLogId, String locale) {

		McmRunLogBaseinfo mcm = mcmRunLogDao.findById(Integer
				.parseInt(sessionLogId), 0);

		Integer runSumCase = mcm.getRunSuccessNum();
		Integer runFailCase = mcm.getRunFailNum();

		DefaultPieDataset defaultCategoryDataset = new DefaultPieDataset();
		defaultCategoryDataset.setValue(LanguageBundle.translate(
				"jfreeCharService_success", locale), runSumCase);
		defaultCategoryDataset.setValue(LanguageBundle.translate(
				"jfreeCharService_error", locale), runFailCase);

		return ChartFactory.createPieChart3D(LanguageBundle.translate(
				"jfreeCharService_case_state", locale),
				defaultCategoryDataset, true, true, false);
	}

	/**
	 * Builds the component, case and requirement pies plus a LogReportForm for one named run.
	 * Returns them as [componentChart, caseChart, requirementChart, form], which callers index by
	 * position, or null if any step inside the try throws.
	 */
	public List getPieTcCaseImage(String projectId, String runName, String locale) {
		// This parse runs before the try, so a non-numeric projectId throws NumberFormatException
		// to the caller instead of producing a null result.
		Integer proId = Integer.parseInt(projectId);
		LogReportForm reportForm = new LogReportForm();
		try {
			List<AllrunCaselog> caselog1 = allrunCaseLogDao.getCaseLogByProArunName(
					projectId, -1, runName, -1);
			Iterator<AllrunCaselog> iterator = caselog1.iterator();
			// 生成组件的数据
			DefaultPieDataset dpd2 = new DefaultPieDataset();
			// 用例的数据
			DefaultPieDataset dpd3 = new DefaultPieDataset();
			// 需求的数据
			DefaultPieDataset dpd4 = new DefaultPieDataset();
			int tcsuccess = 0;
			int tcfail = 0;
			int tccheckfail = 0;
			int tcnotexec = 0;
			int comsuccess = 0;
			int comfail = 0;
			int comcheckfail = 0;
			int comnotexec = 0;
			// Type "0" rows feed the case counters and type "2" rows feed the component counters;
			// rows of any other type are skipped. In both, state "2" counts as success, "3" as
			// fail, "4" as check-fail and every other state as not executed.
			while (iterator.hasNext()) {
				AllrunCaselog cl = iterator.next();
				if (cl.getType().toString().equals("0")) {
					if (cl.getState().toString().equals("2")) {
						++tcsuccess;
					} else if (cl.getState().toString().equals("3")) {
						++tcfail;
					} else if (cl.getState().toString().equals("4")) {
						++tccheckfail;
					} else {
						++tcnotexec;
					}
				}
				if (cl.getType().toString().equals("2")) {
					if (cl.getState().toString().equals("2")) {
						++comsuccess;
					} else if (cl.getState().toString().equals("3")) {
						++comfail;
					} else if (cl.getState().toString().equals("4")) {
						++comcheckfail;
					} else {
						++comnotexec;
					}
				}
			}

			// 组件的数据
			dpd2.setValue(LanguageBundle.translate("jfreeCharService_success",locale), comsuccess);
			dpd2.setValue(LanguageBundle.translate("jfreeCharService_error",locale), comfail);
			dpd2.setValue(LanguageBundle.translate("jfreeCharService_notRun",locale), comnotexec);

			// 用例的数据
			dpd3.setValue(LanguageBundle.translate("jfreeCharService_success",locale), tcsuccess);
			dpd3.setValue(LanguageBundle.translate("jfreeCharService_error",locale), tcfail);
			dpd3.setValue(LanguageBundle.translate("jfreeCharService_notRun",locale), tcnotexec);
			dpd3.setValue(LanguageBundle.translate("jfreeCharService_invalid",locale), tccheckfail);

			// comcheckfail has no slice in the component pie. It reaches the report only through
			// these form fields and the rate denominator.
			reportForm.setComFail(comfail);
			reportForm.setComCheckFail(comcheckfail);
			reportForm.setComSuccess(comsuccess);
			reportForm.setComRead(comnotexec);
			// The success rate is a percentage of all four component states. Example: 3 successes
			// out of 3+1+0+1 = 5 rows gives 60.0.
			reportForm.setComSuccessRate((new Double(Integer.valueOf(comsuccess).doubleValue() / (Integer.valueOf(comfail + comcheckfail + comsuccess + comnotexec).doubleValue())) * 100));
			reportForm.setCaseFail(tcfail);
			reportForm.setCaseCheckFail(tccheckfail);
			reportForm.setCaseSuccess(tcsuccess);
			reportForm.setCaseRead(tcnotexec);
			reportForm.setCaseSuccessRate((new Double(Integer.valueOf(tcsuccess).doubleValue() / (Integer.valueOf(tcfail + tccheckfail + tcsuccess + tcnotexec).doubleValue())) * 100));
			// Requirement-level counts are rebuilt from a separate per-requirement query, not from
			// the rows tallied above.
			int s = 0;
			int f = 0;
			int cf = 0;
			int n = 0;
			List caseLog = allrunCaseLogDao.getLogDemTotal(projectId, runName);
			List list2 = new ArrayList();
			List list3 = new ArrayList();
			List list4 = new ArrayList();
			// Uses the same state mapping as above. Success, fail and check-fail rows are also
			// kept in lists so their requirement ids can be compared next.
			for (int j = 0; j < caseLog.size(); j++) {
				AllrunCaselog reuest = (AllrunCaselog) caseLog.get(j);
				if (reuest.getState().toString().equals("2")) {
					list2.add(reuest);
					++s;
				} else if (reuest.getState().toString().equals("3")) {
					list3.add(reuest);
					++f;
				} else if (reuest.getState().toString().equals("4")) {
					list4.add(reuest);
					++cf;
				} else {
					++n;
				}

			}
			// Each pairing of a successful row with a failed or check-fail row of the same
			// requirement id lowers s by one, so a requirement with any bad result drops out of
			// the success count. Example: successes on ids 7 and 8, plus one failure and one
			// check-fail on 7, give s = 2 - 1 - 1 = 0. f, cf and n are left unchanged.
			for (int m = 0; m < list2.size(); m++) {
				String successRqid = ((AllrunCaselog) list2.get(m)).getRqid()
						.toString();
				for (int n1 = 0; n1 < list3.size(); n1++) {
					String failedRqid = ((AllrunCaselog) list3.get(n1))
							.getRqid().toString();
					if (successRqid.equals(failedRqid)) {
						--s;
					}

				}
				for (int m1 = 0; m1 < list4.size(); m1++) {
					String invalidRqid = ((AllrunCaselog) list4.get(m1))
							.getRqid().toString();
					if (successRqid.equals(invalidRqid)) {
						--s;
					}
				}

			}

			// 需求的数据
			dpd4.setValue(LanguageBundle.translate("jfreeCharService_success",locale), s);
			dpd4.setValue(LanguageBundle.translate("jfreeCharService_error",locale), f);
			dpd4.setValue(LanguageBundle.translate("jfreeCharService_notRun",locale), n);
			dpd4.setValue(LanguageBundle.translate("jfreeCharService_invalid",locale), cf);

			reportForm.setDemFail(f);
			reportForm.setDemCheckFail(cf);
			reportForm.setDemSuccess(s);
			reportForm.setDemRead(n);
			// Coverage is the run's requirement total over the project's requirement total, as a
			// percentage. Example: 15 of 60 gives 25.0.
			double casetotal = 0;
			casetotal = Integer.valueOf(allrunCaseLogDao.getDemTotal(projectId, runName))
					.doubleValue()
					/ Integer.valueOf(mcmRunLogDao.getDemTotal(proId)).doubleValue()
					* 100;
			reportForm.setDemfugaiRate(new Double(casetotal));
			// The success rate divides the adjusted s by the same run requirement total that
			// coverage uses as its numerator.
			reportForm.setDemSuccessRate(new Double(Integer.valueOf(s).doubleValue()
							/ Integer.valueOf(allrunCaseLogDao.getDemTotal(projectId, runName))
									.doubleValue() * 100));

			// Run-level header fields come from the Allrun record matched by project and run name.
			Allrun allrun = allrunCaseLogDao.getAllRunByRuName(projectId, runName);
			reportForm.setPlanName(allrun.getSetname());
			reportForm.setRunName(allrun.getRunname());
			reportForm.setStartTime(allrun.getStart());
			reportForm.setEndTime(allrun.getFinish());
			reportForm.setRunUserName(allrun.getRunner());
			// These are the totals of case rows and component rows counted in the first loop.
			reportForm.setDembycasetotal((tcfail + tccheckfail + tcsuccess + tcnotexec));
			reportForm.setDembycomtotal((comfail + comcheckfail + comsuccess + comnotexec));
			reportForm.setDembyProjecttotal(mcmRunLogDao.getDemTotal(proId));
			reportForm.setDembyRuntotal(allrunCaseLogDao.getDemTotal(projectId, runName));

			JFreeChart jfc2 = ChartFactory.createPieChart3D(LanguageBundle.translate("jfreeCharService_component_state",locale),
					dpd2, true, true, false);
			JFreeChart jfc3 = ChartFactory.createPieChart3D(LanguageBundle.translate("jfreeCharService_case_state",locale),
					dpd3, true, true, false);
			JFreeChart jfc4 = ChartFactory.createPieChart3D(LanguageBundle.translate("jfreeCharService_req_state",locale),
					dpd4, true, true, false);

			// Positional result: callers rely on indices 0 to 2 being the component, case and
			// requirement charts and index 3 being the form.
			List list = new ArrayList();
			list.add(jfc2);
			list.add(jfc3);
			list.add(jfc4);
			list.add(reportForm);
			return list;
		} catch (Exception ex) {
			// Any exception from the DAOs or the counting is only printed, so the caller receives
			// null and must check for it.
			ex.printStackTrace();
		}

		return null;

	}

	/**
	 * Works like getPieTcCaseImage but also gathers per-case error rows and per-state percentage
	 * lists. Returns [componentChart, caseChart, requirementChart, form, caseErrorSet], or null
	 * after any exception. Slice labels and chart titles here are fixed literals, so only the
	 * error reasons follow the locale.
	 */
	public List getPieTcCaseImage2(String projectId, String runName, String locale) {
		LogReportForm reportForm = new LogReportForm();
		List caseErrorSet = new ArrayList();
		List list=new ArrayList();
		try {
			List<AllrunCaselog> caselog1 = allrunCaseLogDao.getCaseLogByProArunName2(projectId, runName);
			Iterator<AllrunCaselog> iterator=caselog1.iterator();
			//生成组件的数据
			DefaultPieDataset dpd2 = new DefaultPieDataset();
			//用例的数据
			DefaultPieDataset dpd3 = new DefaultPieDataset();
			//需求的数据
			DefaultPieDataset dpd4 = new DefaultPieDataset();
			int tcsuccess=0;
			int tcfail=0;
			int tccheckfail=0;
			int tcnotexec=0;
			int comsuccess=0;
			int comfail=0;
			int comcheckfail=0;
			int comnotexec=0;

			// Collects the table name of every type "0" row, whether it succeeded or not, to scope
			// the requirement lookup below. Duplicate names are kept.
			Vector tableNameVector = new Vector();
			while(iterator.hasNext()){
				AllrunCaselog cl=iterator.next();
	               if(cl.getType().toString().equals("0")){
	            	   if(cl.getState().toString().equals("2")){
	            		   ++tcsuccess;
					  }
					  else if (cl.getState().toString().equals("3")){
						  ++tcfail;
						  // Each non-successful case adds a two-element array of its case class
						  // and a localized reason. Successful cases add nothing, so caseErrorSet
						  // lists only problem cases, in row order.
						  caseErrorSet.add(new String[] {cl.getCaseClazz(),LanguageBundle.translate("jfreeCharService_run_error",locale)});
					  }else if (cl.getState().toString().equals("4")) {
						  ++tccheckfail;
						  caseErrorSet.add(new String[] {cl.getCaseClazz(),LanguageBundle.translate("jfreeCharService_invalidError",locale)});
					  }else{
						  ++tcnotexec;
						  caseErrorSet.add(new String[] {cl.getCaseClazz(),LanguageBundle.translate("jfreeCharService_notRun",locale)});
					  }
					  tableNameVector.add(cl.getTableName());
	               }
	               if(cl.getType().toString().equals("2")){
	            	   if(cl.getState().toString().equals("2")){
		            		 ++comsuccess;
						  }
						  else if (cl.getState().toString().equals("3")){
							  ++comfail;
						  }else if (cl.getState().toString().equals("4")) {
							  ++comcheckfail;
						  }else{
							  ++comnotexec;
						  }
	               }
			}


			//组件的数据
			dpd2.setValue("成功",comsuccess);
			dpd2.setValue("失败",comfail);
			dpd2.setValue("未执行",comnotexec);
			//用例的数据
			dpd3.setValue("成功",tcsuccess);
			dpd3.setValue("失败",tcfail);
			dpd3.setValue("未执行",tcnotexec);
			dpd3.setValue("验证失败",tccheckfail);
			reportForm.setComFail(comfail);
			reportForm.setComCheckFail(comcheckfail);
			reportForm.setComSuccess(comsuccess);
			reportForm.setComRead(comnotexec);
			reportForm.setComSuccessRate((new Double(Integer.valueOf(comsuccess).doubleValue()/(Integer.valueOf(comfail+comcheckfail+comsuccess+comnotexec).doubleValue()))*100));
			reportForm.setCaseFail(tcfail);
			reportForm.setCaseCheckFail(tccheckfail);
			reportForm.setCaseSuccess(tcsuccess);
			reportForm.setCaseRead(tcnotexec);
			reportForm.setCaseSuccessRate((new Double(Integer.valueOf(tcsuccess).doubleValue()/(Integer.valueOf(tcfail+tccheckfail+tcsuccess+tcnotexec).doubleValue()))*100));
			int s=0;
			int f=0;
			int cf=0;
			int n=0;
			int demSet=0;
			// Requirement counts come from the DAO. getDemTotal2 returns the requirements tied to
			// the collected tables, and getDemRunData returns an int array read as success, fail,
			// check-fail and not-run at indices 0 to 3. demSet, the map's size, serves as the
			// run's requirement total.
			Map demTotalSet = allrunCaseLogDao.getDemTotal2(tableNameVector,runName, projectId);
			int[] results = allrunCaseLogDao.getDemRunData(demTotalSet, caselog1);
			s = results[0];
			f = results[1];
			cf = results[2];
			n = results[3];
			demSet = demTotalSet.size();
			//需求的数据
			dpd4.setValue("成功",s);
			dpd4.setValue("失败",f);
			dpd4.setValue("未执行",n);
			dpd4.setValue("验证失败",cf);
			reportForm.setDemFail(f);
			reportForm.setDemCheckFail(cf);
			reportForm.setDemSuccess(s);
			reportForm.setDemRead(n);
			double casetotal=0;
			Integer demSum=mcmRunLogDao.getDemTotal(Integer.parseInt(projectId));
			// A project with no requirements gets coverage 0 rather than a division by zero.
			// Otherwise, for example, demSet 12 of demSum 48 gives 25.0.
			if(0 == demSum){
				reportForm.setDemfugaiRate(new Double(0));
			}else{
				casetotal=Integer.valueOf(demSet).doubleValue()/demSum.doubleValue()*100;
				reportForm.setDemfugaiRate(new Double(casetotal));
			}
			// The same guard applies to the requirement success rate. Example: s of 9 out of
			// demSet 12 gives 75.0.
			if(demSet > 0){
				reportForm.setDemSuccessRate((new Double(Integer.valueOf(s).doubleValue()/Integer.valueOf(demSet).doubleValue())*100));
			}else{
				reportForm.setDemSuccessRate(new Double(0));
			}
			Allrun allrun=allrunCaseLogDao.getAllRunByRuName(projectId, runName);
			reportForm.setPlanName(allrun.getSetname());
			reportForm.setRunName(allrun.getRunname());
			reportForm.setStartTime(allrun.getStart());
			reportForm.setEndTime(allrun.getFinish());
			reportForm.setRunUserName(allrun.getRunner());
			reportForm.setDembycasetotal((tcfail+tccheckfail+tcsuccess+tcnotexec));
			reportForm.setDembycomtotal((comfail+comcheckfail+comsuccess+comnotexec));
			reportForm.setDembyProjecttotal(demSum);
			reportForm.setDembyRuntotal(demSet);
			JFreeChart jfc2 = ChartFactory.createPieChart3D("组件执行状况", dpd2, true, true,false);
			JFreeChart jfc3 = ChartFactory.createPieChart3D("用例执行状况", dpd3, true, true,false);
			JFreeChart jfc4 = ChartFactory.createPieChart3D("需求执行状况", dpd4, true, true,false);

			// Per-state component percentages for the table lists. comcheckfail is in the
			// denominator but has no entry of its own, so counts of 3, 1, 0 and 1 give entries of
			// 60, 20 and 20.
			double comSuccess = new Double(Integer.valueOf(comsuccess).doubleValue()/(Integer.valueOf(comfail+comcheckfail+comsuccess+comnotexec).doubleValue()))*100;
			double comFail = new Double(Integer.valueOf(comfail).doubleValue()/(Integer.valueOf(comfail+comcheckfail+comsuccess+comnotexec).doubleValue()))*100;
			double comNotExec = new Double(Integer.valueOf(comnotexec).doubleValue()/(Integer.valueOf(comfail+comcheckfail+comsuccess+comnotexec).doubleValue()))*100;
			List comList = new ArrayList();
			// Each ChartReportForm pairs a label with its raw count. DateFormatUtil.formatRate
			// turns the percentage into the rate text.
			ChartReportForm comSuccessChartForm = new ChartReportForm("成功", comsuccess);

			comSuccessChartForm.setRate(DateFormatUtil.formatRate(comSuccess));
			comList.add(comSuccessChartForm);

			ChartReportForm comFailChartForm = new ChartReportForm("失败", comfail);
			comFailChartForm.setRate(DateFormatUtil.formatRate(comFail));
			comList.add(comFailChartForm);

			ChartReportForm comNotRunChartForm = new ChartReportForm("未执行", comnotexec);
			comNotRunChartForm.setRate(DateFormatUtil.formatRate(comNotExec));
			comList.add(comNotRunChartForm);

			reportForm.setComList(comList);
			// 计算用例各项的比例
			double tcSuccess = new Double(Integer.valueOf(tcsuccess).doubleValue()
					/ (Integer.valueOf(tcfail + tccheckfail + tcsuccess + tcnotexec).doubleValue())) * 100;
			double tcFail = new Double(Integer.valueOf(tcfail).doubleValue()
					/ (Integer.valueOf(tcfail + tccheckfail + tcsuccess + tcnotexec).doubleValue())) * 100;
			double tcNotExec = new Double(Integer.valueOf(tcnotexec).doubleValue()
					/ (Integer.valueOf(tcfail + tccheckfail + tcsuccess + tcnotexec).doubleValue())) * 100;
			double tcCheckFail = new Double(Integer.valueOf(tccheckfail).doubleValue()
					/ (Integer.valueOf(tcfail + tccheckfail + tcsuccess + tcnotexec).doubleValue())) * 100;

			List caseList = new ArrayList();
			ChartReportForm tcSuccessChartForm = new ChartReportForm("成功", tcsuccess);
			tcSuccessChartForm.setRate(DateFormatUtil.formatRate(tcSuccess));
			caseList.add(tcSuccessChartForm);
			ChartReportForm tcFailChartForm = new ChartReportForm("失败", tcfail);
			tcFailChartForm.setRate(DateFormatUtil.formatRate(tcFail));
			caseList.add(tcFailChartForm);
			ChartReportForm tcNotRunChartForm = new ChartReportForm("未执行", tcnotexec);
			tcNotRunChartForm.setRate(DateFormatUtil.formatRate(tcNotExec));
			caseList.add(tcNotRunChartForm);
			ChartReportForm tcCheckFailChartForm = new ChartReportForm("验证失败", tccheckfail);
			tcCheckFailChartForm.setRate(DateFormatUtil.formatRate(tcCheckFail));
			caseList.add(tcCheckFailChartForm);

			reportForm.setCaseList(caseList);
			// 计算需求各项的比例
			double demSuccess,demFail,demNotExec ,demCheckFail;
			// When the run has no requirements, every requirement percentage is 0, which avoids
			// dividing by demSet.
			if(demSet==0){
				demSuccess = 0;
				demFail = 0;
				demNotExec = 0;
				demCheckFail = 0;
			}else{
				demSuccess = new Double(Integer.valueOf(s).doubleValue()/Integer.valueOf(demSet).doubleValue())*100;
			 demFail = new Double(Integer.valueOf(f).doubleValue()/Integer.valueOf(demSet).doubleValue())*100;
			 demNotExec = new Double(Integer.valueOf(n).doubleValue()/Integer.valueOf(demSet).doubleValue())*100;
			 demCheckFail = new Double(Integer.valueOf(cf).doubleValue()/Integer.valueOf(demSet).doubleValue())*100;
			}

			List reqList = new ArrayList();

			ChartReportForm demSuccessChartForm = new ChartReportForm("成功", s);
			demSuccessChartForm.setRate(DateFormatUtil.formatRate(demSuccess));
			reqList.add(demSuccessChartForm);

			ChartReportForm demFailChartForm = new ChartReportForm("失败", f);
			demFailChartForm.setRate(DateFormatUtil.formatRate(demFail));
			reqList.add(demFailChartForm);

			ChartReportForm demNotRunChartForm = new ChartReportForm("未执行", n);
			demNotRunChartForm.setRate(DateFormatUtil.formatRate(demNotExec));
			reqList.add(demNotRunChartForm);

			ChartReportForm demCheckFailChartForm = new ChartReportForm("验证失败", cf);
			demCheckFailChartForm.setRate(DateFormatUtil.formatRate(demCheckFail));
			reqList.add(demCheckFailChartForm);
			reportForm.setReqList(reqList);

			list.add(jfc2);
			list.add(jfc3);
			list.add(jfc4);
			list.add(reportForm);
			list.add(caseErrorSet);
			return list;
		}catch(Exception ex){
			ex.printStackTrace();
		}

		return null;

	}

	/**
	 * Builds a line chart of 100 consecutive days starting at a fixed day. Each day gets a fresh
	 * Math.random value scaled into [0, 100), so every call yields different data.
	 */
	public JFreeChart getTimeSeries(String userName) {

		TimeSeries series = new TimeSeries("Random Data");

		// add items to the series
		Day current = new Day(1, 1, 2009);
		double value;
		for (int i = 0; i < 100; i++) {
			value = (100 * Math.random());
			series.add(current, value);

			// Day.next returns the following calendar day and crosses month and year ends.
			current = (Day) current.next();
		}

		return ChartFactory.createTimeSeriesChart("\u7ebf\u6761\u037c", "Date", "Rate",
				new TimeSeriesCollection(series), true, true, false);

	}

	/**
	 * Fills a ReportRunForm for one run from the run log record, requirement lookups and the
	 * case-run and requirement-run JSON lists from McmReportService. Returns null after printing
	 * any exception.
	 */
	public ReportRunForm getReportRunInfo(Integer runId, Integer projectId) {
		try {

			// Requirement success is derived. failDemC is what getFailDem reports for the run's
			// requirement map and failed rows, and the rest of the map counts as successful.
			// Example: 10 requirements with 3 failing leaves 7.
			Map caseSet=mcmRunLogDao.getCaseByReq(runId,projectId);
			List failDem= mcmRunLogDao.getFailDem(runId,projectId);
			int failDemC= mcmRunLogDao.getFailDem(caseSet,failDem);
			int successDemC=caseSet.size()-failDemC;

			int sessionId = runId.intValue();

			ReportRunForm reportRunForm = new ReportRunForm();
			McmRunLogBaseinfo mcm = mcmRunLogDao.findById(sessionId, projectId);

			// The case total is success plus fail plus not-executed from the run log record. It is
			// the denominator for every case percentage below.
			reportRunForm.setCaseTotal((mcm.getRunSuccessNum() + mcm
					.getRunFailNum() + mcm.getRunNotexecNum()));
			// DemV is the share of the project's requirements that this run covers, stored as
			// plain Double text with no percent sign; for example, 10 of 40 gives 25.0. An error
			// inside the inner try is printed and leaves DemV unset.
			if(caseSet==null ||caseSet.size()==0){
				reportRunForm.setDemV("0.0%");
			}else{
			try{
				double s= Double.valueOf(String.valueOf(caseSet.size())).doubleValue();
				double d=Integer.valueOf(mcmRunLogDao.getDemTotal(projectId)).doubleValue() ;

 			 	reportRunForm.setDemV( ""+(new Double((s )/ (d)) * 100));
			}catch(Exception ex){
				ex.printStackTrace();
			}
			}
			if (reportRunForm.getCaseTotal() == 0) {
				reportRunForm.setDemsuccV("0.0%");
			} else if (caseSet.size() > 0) {
				reportRunForm.setDemsuccV(successDemC/ caseSet.size() * 100 + "%");
			} else {
				reportRunForm.setDemsuccV("0.0%");
			}

			reportRunForm.setFialCase(mcm.getRunFailNum());

			reportRunForm.setPlanName(mcm.getRunPlanName());
			reportRunForm.setSetName(mcm.getRunPlanName());
			reportRunForm.setRunName(mcm.getRunName());
			reportRunForm.setSuccessCase(mcm.getRunSuccessNum());
			reportRunForm.setNotexecuteCase(mcm.getRunNotexecNum());

			reportRunForm.setUserName(mcm.getRunOwnerUname());
			reportRunForm.setDemfail(failDemC);
			reportRunForm.setDemsuccess(successDemC);
			// SuccessV appends a percent sign to the raw Double. Example: 8 of 10 cases gives
			// 80.0%.
			reportRunForm.setSuccessV(new Double(Integer.valueOf(reportRunForm
					.getSuccessCase()).doubleValue()
					/ (Integer.valueOf(reportRunForm.getCaseTotal()).doubleValue()))
					.doubleValue()
					* 100 + "%");


			int sum_d_vs_c = caseSet.size();
			// Sets DemsuccV again with one decimal place through the ##0.0 pattern, replacing the
			// earlier value whenever the map is non-empty. Example: 7 of 10 gives 70.0%.
			if( caseSet.size()>=1){
			Double s=new Double(successDemC)/new Double(sum_d_vs_c)*100;
			DecimalFormat df = new DecimalFormat("##0.0");
			reportRunForm.setDemsuccV(df.format(s)+"%");
			}else{
				reportRunForm.setDemsuccV("0.0%");
			}
			reportRunForm.setProjectdem(mcmRunLogDao.getDemTotal(projectId));
			reportRunForm.setRundem(sum_d_vs_c);


			// Case percentages by state for caseList, each over caseTotal: comFail holds the
			// success share, tcCheckFail the fail share and comNotExec the not-executed share.
			double comFail = Double.parseDouble(String.valueOf(reportRunForm.getSuccessCase())) / reportRunForm.getCaseTotal() * 100;
			double tcCheckFail = Double.parseDouble(String.valueOf(reportRunForm.getFialCase())) / reportRunForm.getCaseTotal() * 100;
			double comNotExec = Double.parseDouble(String.valueOf(reportRunForm.getNotexecuteCase())) / reportRunForm.getCaseTotal() * 100;

			List caseList = new ArrayList();
			ChartReportForm tcSuccess = new ChartReportForm("成功", reportRunForm.getSuccessCase());
			tcSuccess.setRate(DateFormatUtil.formatRate(comFail));
			caseList.add(tcSuccess);
			ChartReportForm tcFail = new ChartReportForm("失败", reportRunForm.getFialCase());
			tcFail.setRate(DateFormatUtil.formatRate(tcCheckFail));
			caseList.add(tcFail);
			ChartReportForm comNotExecList = new ChartReportForm("未执行", reportRunForm.getNotexecuteCase());
			comNotExecList.setRate(DateFormatUtil.formatRate(comNotExec));
			caseList.add(comNotExecList);
			reportRunForm.setCaseList(caseList);

			// 计算需求各项的比例
			double demSuccess,demFail;
			// Requirement shares use the map size as the denominator, and an empty map gives 0 for
			// both.
			if(caseSet.size()>=1){
			//计算成功百分比
			demSuccess = new Double(successDemC)/new Double(sum_d_vs_c)*100;
			 //计算失败百分比
			 demFail = new Double(failDemC)/new Double(sum_d_vs_c)*100;
			}else{
				demSuccess=0;
				demFail=0;
			}

			List reqList = new ArrayList();
			ChartReportForm demSuccessChartForm = new ChartReportForm("成功", reportRunForm.getDemsuccess());
			demSuccessChartForm.setRate(DateFormatUtil.formatRate(demSuccess));
			reqList.add(demSuccessChartForm);
			ChartReportForm demFailChartForm = new ChartReportForm("失败", reportRunForm.getDemfail());
			demFailChartForm.setRate(DateFormatUtil.formatRate(demFail));
			reqList.add(demFailChartForm);
			reportRunForm.setReqList(reqList);

			reportRunForm.setRunStartDate(DateFormatUtil.formatDate(mcm.getRunStarttime()));
			reportRunForm.setRunEndDate(DateFormatUtil.formatDate(mcm.getRunEndtime()));
			DecimalFormat df = new DecimalFormat();
			// The case-run and requirement-run lists come from the service handler, queried with a
			// JSON object that holds runId and projectId.
			McmReportService responseService = McServices.getInstance().getResponseHandler();
			JSONObject params = new JSONObject();
			params.put("runId", runId);
			params.put("projectId",projectId);
			// Version and cycle names are optional; when the lookup returns null they stay unset.
			Map map = mcmRunLogDao.getPlanAndCycleByRunLogId(runId, projectId);
			if(map != null){
				reportRunForm.setVersionName((String)map.get("versionName"));
				reportRunForm.setCycleName((String)map.get("cycleName"));
			}

			JSONArray caseRunJsonArray = responseService.listCaseRuns(params);
			JSONArray reqRunJsonArray = responseService.listReqRuns(params);
			int caseRunSize = 0;
			int reqRunSize = 0;
			if(caseRunJsonArray != null){
				caseRunSize = caseRunJsonArray.size();
			}
			List caseRunList = reportRunForm.getCaseRunList();
			// The list is created and attached to the form only when there are rows and the form
			// has no list yet, so a run with no case runs leaves the form's caseRunList untouched.
			if(caseRunSize > 0 && caseRunList == null){
				caseRunList = new ArrayList();
				reportRunForm.setCaseRunList(caseRunList);
			}
			ChartReportForm caseRunReport = null;
			for(int i=0;i < caseRunSize;i++){
				caseRunReport = new ChartReportForm();
				caseRunReport.setCaseRunId(caseRunJsonArray.getJSONObject(i).getInt("caseId"));
				caseRunReport.setCaseRunName(caseRunJsonArray.getJSONObject(i).getString("caseName"));
				// caseState "0" maps to one fixed label and every other state maps to the other,
				// so only these two outcomes are distinguished.
				caseRunReport.setCaseStatus(caseRunJsonArray.getJSONObject(i).getString("caseState").equals("0")?"未执行":"执行失败");
				caseRunReport.setCaseRunError(caseRunJsonArray.getJSONObject(i).getString("errorDesc"));
				// A non-empty reqId is appended in brackets to the requirement name. Example:
				// reqName Login with reqId 12 gives Login[12].
				if("".equals(caseRunJsonArray.getJSONObject(i).getString("reqId"))){
					caseRunReport.setReqRunName(caseRunJsonArray.getJSONObject(i).getString("reqName"));
				}else{
					caseRunReport.setReqRunName(caseRunJsonArray.getJSONObject(i).getString("reqName")+"[" +caseRunJsonArray.getJSONObject(i).getString("reqId")+"]");
				}
				caseRunList.add(caseRunReport);
			}
			if(reqRunJsonArray != null){
				reqRunSize = reqRunJsonArray.size();
			}
			List reqRunList = reportRunForm.getReqRunList();
			if(reqRunSize > 0 && reqRunList == null){
				reqRunList = new ArrayList();
				reportRunForm.setReqRunList(reqRunList);
			}
			ChartReportForm reqRunReport = null;
			// Each requirement run carries its id, its name and the failed, success and not-run
			// case counts reported by the service. getInt throws if a field is missing or not
			// numeric, and the outer catch then turns that into a null result.
			for(int i = 0;i < reqRunSize;i++){
				reqRunReport = new ChartReportForm();
				reqRunReport.setReqRunId(reqRunJsonArray.getJSONObject(i).getInt("reqId"));
				reqRunReport.setReqRunName(reqRunJsonArray.getJSONObject(i).getString("reqName"));
				reqRunReport.setCaseFailedNum(reqRunJsonArray.getJSONObject(i).getInt("failed"));
				reqRunReport.setCaseSuccessNum(reqRunJsonArray.getJSONObject(i).getInt("success"));
				reqRunReport.setCaseNotRunNum(reqRunJsonArray.getJSONObject(i).getInt("notRun"));
				reqRunList.add(reqRunReport);
			}
			return reportRunForm;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Lists a run's case logs with the run name, plan name, end time and runner copied onto each
	 * row from the Allrun record matched with setName as the run name. The returned rows are the
	 * DAO's own objects, changed in place.
	 */
	public List getTwoTableView(String projectId, String setName, int type) {
		Allrun allrun = allrunCaseLogDao.getAllRunByRuName(projectId, setName);
		List<AllrunCaselog> listCase = allrunCaseLogDao.getCaseLogByProArunName(projectId, 0, setName,type);
		List list=new ArrayList();
		for (AllrunCaselog caselog : listCase) {
			caselog.setRrName(allrun.getRunname());
			caselog.setPlanName(allrun.getSetname());
			caselog.setEndTime(allrun.getFinish());
			caselog.setRunner(allrun.getRunner());
			list.add(caselog);

		}
		return list;
	}

	/**
	 * Passes the four id strings straight to the DAO and returns its RunLogInfo unchanged.
	 */
	public RunLogInfo getRunLogInfos(String projectId, String rrId, String arId,
			String logId) {
		return allrunCaseLogDao.getRunLogInfos(projectId, rrId, arId, logId);
	}

	/**
	 * Packs the five name strings into a map under keys matching the parameter names. The DAO
	 * resolves the image bytes from that map, with image and curve passed through unchanged.
	 */
	public byte[] getImgByteByName(String projectId, String setName, String runName,
			String name, String comName, int image,int curve) {
		Map runInfo = new HashMap();
		runInfo.put("projectId", projectId);
		runInfo.put("setName", setName);
		runInfo.put("runName", runName);
		runInfo.put("name", name);
		runInfo.put("comName", comName);
		return allrunCaseLogDao.getImgByteByName(runInfo,image, curve);
	}

}
