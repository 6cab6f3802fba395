/*
 * Renders a 3D bar chart as a PNG that compares success, fail, not-executed and verify-fail counts
 * across the runs ticked on a page. GET is routed to POST. POST reads the chart kind from 'type'
 * ("1" component, "2" case, "3" requirement) and the ticked values from 'checkbox', then adds one
 * category per ticked run to a shared dataset. Dash-separated values are counted from case-log
 * rows, while bare IDs use stored run-log totals. After the loop, the same axis, renderer and
 * colour settings are applied to whichever chart was built last, and it is written 650×400 to the
 * response.
 */
package com.ixvavex.manualtest.servlet;

import com.ixvavex.manualtest.dao.impl.AllrunCaselogDAO;
import com.ixvavex.manualtest.dao.impl.McmRunLogBaseinfoDAO;
import com.ixvavex.manualtest.dao.module.AllrunCaselog;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;
import com.ixvavex.manualtest.util.UserSummary;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.data.category.DefaultCategoryDataset;

public class BarChartServlet extends HttpServlet implements Servlet {

    static final long serialVersionUID = 1L;

    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {

		// Both HTTP methods share one handler, so a GET with query parameters draws the same
		// chart.
		this.doPost(request, response);

	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		// 'type' is only compared with "1", "2" and "3" inside the loop; a value matching none of
		// them adds nothing to the dataset.
		String type = request.getParameter("type");
		// One dataset is shared by every ticked value, so each run becomes a category and each
		// status a series spanning all of them.
		DefaultCategoryDataset dataset = new DefaultCategoryDataset(); // 创建默认的数据集合类
		HttpSession session = request.getSession();
		// The session summary supplies the project ID used only by the bare-ID branch below.
		UserSummary userSummary = (UserSummary) session.getAttribute("Summary");
		String chectBoxStream[] = request.getParameterValues("checkbox"); // 页面勾选的运行（无处写入会话的 "checkbox"）
		AllrunCaselogDAO caseLogDao = new AllrunCaselogDAO();
		// Starting chart with a null dataset; it is the one rendered when no branch below replaces
		// it, for example with an unknown type or an exception on the first value.
		JFreeChart freeChart = ChartFactory.createBarChart3D(
				// 调用createBarChart3D方法来创建一个Chart
				"对比图", null, null, null, PlotOrientation.VERTICAL, true, false, false);
		try {
			// Each checked value is either "a-b-name" or "a-b" for a logged run or a bare run id; with no
			// "checkbox" parameter the loop throws before the chart is filled.
			for (int i = 0; i < chectBoxStream.length; i++) {
				// Example: "12-R1-Nightly" splits into "12", "R1" and "Nightly", while "57" yields
				// one part and goes to the bare-ID branch.
				String a[] = chectBoxStream[i].split("-");
				if (a.length >= 2) {
					// Case-log rows are fetched using the first and second parts; all the counters
					// below are rebuilt from this list for each ticked value.
					List caseLog = caseLogDao.getCaseLogByProArunName(a[0], -1, a[1], -1);
					Iterator caselogIterator = caseLog.iterator();
					// Counters are declared inside the loop, so each ticked run starts from zero.
					int caseSuccess = 0;
					int caseFail = 0;
					int caseVerifyFail = 0;
					int caseNotExec = 0;
					int componentSuccess = 0;
					int componentFail = 0;
					int componentVerifyFail = 0;
					int componentNotExec = 0;
					int reqSuccess = 0;
					int reqFail = 0;
					int reqVerifyFail = 0;
					int reqNotExec = 0;
					String tablename = "";
					// The third dash-separated part is the label; a value with exactly two parts is
					// labelled with its run name.
					String runname = a.length > 2 ? a[2] : a[1];
					// Collects the table name of every type "0" row; the requirement totals
					// further down are computed from these names.
					Vector v = new Vector();
					while (caselogIterator.hasNext()) {
						AllrunCaselog onecaseLog = (AllrunCaselog) caselogIterator.next();
						// Type "0" rows feed the case counters. State "2" counts as success, "3"
						// as fail, "4" as verify fail, and any other state as not executed; for
						// example, state "5" increments caseNotExec.
						if (onecaseLog.getType().toString().equals("0")) {

							if (onecaseLog.getState().toString().equals("2")) {
								caseSuccess = caseSuccess + 1;
							} else if (onecaseLog.getState().toString().equals("3")) {
								caseFail = caseFail + 1;
							} else if (onecaseLog.getState().toString().equals("4")) {
								caseVerifyFail = caseVerifyFail + 1;
							} else {
								caseNotExec = caseNotExec + 1;
							}
							v.add(onecaseLog.getTableName());
						}
						// Types "0" and "2" exclude each other, so a row increments at most one
						// counter group even without an else.
						if (onecaseLog.getType().toString().equals("2")) {

							if (onecaseLog.getState().toString().equals("2")) {
								componentSuccess = componentSuccess + 1;
							} else if (onecaseLog.getState().toString().equals("3")) {

								componentFail = componentFail + 1;
							} else if (onecaseLog.getState().toString().equals("4")) {

								componentVerifyFail = componentVerifyFail + 1;
							} else {
								componentNotExec = componentNotExec + 1;
							}
						}

					}
					// The component chart has no verify-fail series. The chart is rebuilt on every
					// pass over the growing dataset, so the last one holds every run added so far.
					if (type.equals("1")) {
						dataset.addValue(componentSuccess, "成功", runname);
						dataset.addValue(componentFail, "失败", runname);
						dataset.addValue(componentNotExec, "未执行", runname);
						freeChart = ChartFactory.createBarChart3D(
								// 调用createBarChart3D方法来创建一个Chart
								"组件对比图", null, null, dataset, PlotOrientation.VERTICAL, true, false, false);
					}
					if (type.equals("2")) {
						// Series are first added in the order success, fail, not executed, verify
						// fail, giving them indices 0 to 3, which the renderer colours after the
						// loop rely on.
						dataset.addValue(caseSuccess, "成功", runname);
						dataset.addValue(caseFail, "失败", runname);
						dataset.addValue(caseNotExec, "未执行", runname);
						dataset.addValue(caseVerifyFail, "验证失败", runname);
						freeChart = ChartFactory.createBarChart3D(
								// 调用createBarChart3D方法来创建一个Chart
								"用例对比图", null, null, dataset, PlotOrientation.VERTICAL, true, false, false);
					}
					// Requirement totals are computed for every type, not only "3". The returned
					// array is read as success, fail, verify fail and not executed at indices 0 to
					// 3.
					Map demlist = caseLogDao.getDemTotal2(v, a[1], a[0]);
					int[] allDemtotal = caseLogDao.getDemRunData(demlist, caseLog);
					reqSuccess = allDemtotal[0];
					reqFail = allDemtotal[1];
					reqVerifyFail = allDemtotal[2];
					reqNotExec = allDemtotal[3];
					if (type.equals("3")) {
						// Same series order as the case chart, so the colours line up the same
						// way.
						dataset.addValue(reqSuccess, "成功", runname);
						dataset.addValue(reqFail, "失败", runname);
						dataset.addValue(reqNotExec, "未执行", runname);
						dataset.addValue(reqVerifyFail, "验证失败", runname);
						freeChart = ChartFactory.createBarChart3D(
								// 调用createBarChart3D方法来创建一个Chart
								"需求对比图", null, null, dataset, PlotOrientation.VERTICAL, true, false, false);
					}

				} else {
					McmRunLogBaseinfoDAO mcmRunLogBaseinfoDAO = new McmRunLogBaseinfoDAO();
					// A bare value is parsed as a run-log ID and looked up within the session's
					// project. A non-numeric value throws NumberFormatException, which the catch
					// below prints, and the chart built so far is kept.
					McmRunLogBaseinfo runlogbaseinfo = mcmRunLogBaseinfoDAO.findById(Integer.parseInt((chectBoxStream[i])), userSummary.getProjectID());
					// This branch's case chart has only success and fail series, read straight
					// from the stored run totals; type "1" adds nothing here.
					if (type.equals("2")) {
						dataset.addValue(runlogbaseinfo.getRunSuccessNum(), "成功", runlogbaseinfo.getRunName());
						dataset.addValue(runlogbaseinfo.getRunFailNum(), "失败", runlogbaseinfo.getRunName());
						freeChart = ChartFactory.createBarChart3D(
								// 调用createBarChart3D方法来创建一个Chart
								"用例对比图", null, null, dataset, PlotOrientation.VERTICAL, true, false, false);
					}
					if (type.equals("3")) {
						Map demmap = mcmRunLogBaseinfoDAO.getCaseByReq(Integer.parseInt(chectBoxStream[i]), userSummary.getProjectID());
						// The inner getFailDem call takes the run ID and project; its result and
						// the requirement map go to the outer overload, which returns the fail
						// count. Successes are the map size minus that count, so 10 requirements
						// with 3 failing plot 7 and 3.
						int failNum = mcmRunLogBaseinfoDAO.getFailDem(demmap, mcmRunLogBaseinfoDAO.getFailDem(Integer.parseInt(chectBoxStream[i]), userSummary.getProjectID()));
						dataset.addValue(demmap.size() - failNum, "成功", runlogbaseinfo.getRunName());
						dataset.addValue(failNum, "失败", runlogbaseinfo.getRunName());
						freeChart = ChartFactory.createBarChart3D(
								// 调用createBarChart3D方法来创建一个Chart
								"需求对比图", null, null, dataset, PlotOrientation.VERTICAL, true, false, false);
					}

				}
			}

		} catch (Exception e) {
			// An error on any value stops the loop; the chart built up to that point is still
			// styled and rendered below.
			e.printStackTrace();
		}
		ServletOutputStream out = response.getOutputStream(); // 得到输出流。

		// Styling runs after the loop on whichever chart was assigned last, so every branch gets
		// the same axes and colours.
		CategoryPlot cp = (CategoryPlot) freeChart.getPlot();
		NumberAxis vn = (NumberAxis) cp.getRangeAxis();
		DecimalFormat df = new DecimalFormat("#0");
		// 显示为整数
		vn.setNumberFormatOverride(df);
		freeChart.setBackgroundPaint(Color.WHITE);

		CategoryAxis domainAxis = cp.getDomainAxis(); // 得到横坐标
		domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90); // 横坐标标签旋转90度显示
		domainAxis.setVisible(true); // 可见
		cp.setDomainAxis(domainAxis); // 重新设置横坐标
		// 设置y轴上下边距
		ValueAxis rangeAxis = cp.getRangeAxis();
		rangeAxis.setUpperMargin(0.15);
		rangeAxis.setLowerMargin(0.15);
		cp.setRangeAxis(rangeAxis);
		// A fresh renderer replaces the chart's own. Its colours are bound to series indices,
		// which follow the order the series were first added, so reordering the addValue calls
		// would recolour the bars.
		BarRenderer3D renderer = new BarRenderer3D();
		renderer.setBaseOutlinePaint(Color.BLACK);
		renderer.setWallPaint(Color.gray); // 背景墙壁颜色
		renderer.setSeriesPaint(0, Color.GREEN); // 设置“成功”的颜色
		renderer.setSeriesPaint(1, Color.RED); // 设置“失败”的颜色
		renderer.setSeriesPaint(3, Color.BLUE); // 设置“验证失败”的颜色
		renderer.setSeriesPaint(2, Color.GRAY); // 设置“未执行”的颜色
		renderer.setItemMargin(0.1);
		// Item labels print each bar's value using the standard category label generator.
		renderer.setItemLabelGenerator(new StandardCategoryItemLabelGenerator());
		renderer.setItemLabelFont(new Font("黑体", Font.BOLD, 12));
		renderer.setItemLabelsVisible(true);
		cp.setRenderer(renderer);
		// 设置柱的透明度
		cp.setForegroundAlpha(0.6f);
		try {
			// 将报表以png格式写入输出流
			ChartUtilities.writeChartAsPNG(out, freeChart, 650, 400);
		} catch (IOException e) {
			// A write failure is only printed; the method still returns normally.
			e.printStackTrace();
		}

	}

}
