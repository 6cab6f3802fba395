/*
 * Collects report data in four JFreeChart datasets through the set methods and renders each one as
 * an 800 by 600 JPEG through ServletUtilities. Each render returns the name of the file saved for
 * the session. An instance keeps its datasets between calls, so all values must be added before
 * the matching create method is called. Titles and series labels are translated by LanguageBundle
 * using the session's "language" attribute. RptData.flag chooses week or day wording for the bar
 * and line charts.
 */
package com.lormeria.cbod.chart;

import com.ralrivo.tc.lang.LanguageBundle;
import com.lormeria.cbod.rptdata.RptData;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import javax.servlet.http.HttpSession;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.labels.StandardCategoryItemLabelGenerator;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.servlet.ServletUtilities;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

public class ReportChart {
	DefaultPieDataset pieDataset = new DefaultPieDataset();
	DefaultCategoryDataset barDataset = new DefaultCategoryDataset();
	DefaultCategoryDataset lineDataset = new DefaultCategoryDataset();
	DefaultCategoryDataset statusDataset = new DefaultCategoryDataset();

	public void setPieValue(String key, int value) {
		// setValue replaces the slice when the key already exists instead of adding to it.
		pieDataset.setValue(key, value);
	}

	public String createPieChart(HttpSession session) throws IOException {
		/* 饼状图 */
		String error = "";
		// Concatenating with "" turns a missing attribute into the text "null", which is then
		// passed on as the language.
		String language = session.getAttribute("language") + "";
		JFreeChart freeChart = null;
		PiePlot piePlot = new PiePlot(pieDataset);
		freeChart = new JFreeChart("", JFreeChart.DEFAULT_TITLE_FONT, piePlot,
				true);
		freeChart.setTitle(LanguageBundle.translate("reportChart.bugChart",
				language));
		PiePlot plot = (PiePlot) freeChart.getPlot();
		// Each label reads key: (value,percent); a slice of 3 out of a total of 12 shows as "A:
		// (3,25%)".
		plot.setLabelGenerator(new StandardPieSectionLabelGenerator(
				"{0}: ({1},{2})", NumberFormat.getNumberInstance(),
				new DecimalFormat("0%")));
		// Saves the chart as a temporary file tied to the session and returns the file name.
		return ServletUtilities.saveChartAsJPEG(freeChart, 800, 600, null,
				session);
	}

	/**
	 * @param value
	 *            y轴负责的值
	 * @param rowKey
	 * @param language
	 */
	public void setBarValue(int value, String rowKey, String language) {
		String columnKey = null;
		// The series name follows this thread's RptData.flag, so values added before and after a
		// change of that flag land in two different series.
		if (RptData.flag.get()) {
			columnKey = LanguageBundle.translate(
					"reportChart.bugNumberOfWeek", language);
			// The translated text becomes the series key and rowKey becomes the category; a second
			// value for the same pair replaces the first one.
			barDataset.addValue(value, columnKey, rowKey);
		} else {
			columnKey = LanguageBundle.translate(
					"reportChart.bugNumberOfDay", language);
			barDataset.addValue(value, columnKey, rowKey);
		}
	}

	public void setBarStatus(int value, String rowKey, String language) {
		String columnKey = null;
		// All status values go into one series named by the translated reportChart.stateChart
		// text, with rowKey as the category.
		columnKey = LanguageBundle.translate("reportChart.stateChart", language);
		statusDataset.addValue(value, columnKey, rowKey);
	}

	/* 绘制柱状图 */
	public String createBarChart(HttpSession session) throws IOException {
		String language = session.getAttribute("language") + "";
		// Both branches draw barDataset; only the title changes between the week and day wording.
		if (RptData.flag.get()) {
			String title = LanguageBundle.translate("reportChart.weekBugChart",
					language);
			return renderBarChart(session, barDataset, title);
		} else {
			String title = LanguageBundle.translate("reportChart.dayBugChart",
					language);
			return renderBarChart(session, barDataset, title);
		}
	}

	/**
	 * 画bug状态统计图
	 */
	public String createBugStatusChart(HttpSession session) throws IOException {
		String language = session.getAttribute("language") + "";
		String title = LanguageBundle.translate("reportChart.bugStateChart",
				language);
		return renderBarChart(session, statusDataset, title);
	}

	/**
	 * Shared renderer for the bar chart and the status chart. It returns the saved file name, or
	 * "" if saving throws an IOException.
	 */
	private String renderBarChart(HttpSession session,
			DefaultCategoryDataset dataset, String title) {
		String fileName = "";
		if (session != null) {
			session.isNew();
		}

		/* 3D柱状图 */
		JFreeChart mBarChart = ChartFactory.createBarChart3D(
                title, //图表标题  
                null, // x轴标题  
                null, // y轴标题  
                dataset,
                PlotOrientation.VERTICAL, //图表放置方向  
                true, // 是否显示图例标识  
                false, // 是否显示ToolTip  
                false); // 是否支持超链接  
		
		
		CategoryPlot plot = (CategoryPlot) mBarChart.getPlot();
		// The "#0" format prints range ticks as whole numbers, so 3.0 shows as "3".
		NumberAxis numberaxis = (NumberAxis) plot.getRangeAxis();
		//设置Y轴坐标上的刻度
		numberaxis.setNumberFormatOverride(new DecimalFormat("#0"));
		//设置展示皮膚顏色
		mBarChart.setBackgroundPaint(Color.WHITE);
		CategoryAxis domainAxis = plot.getDomainAxis();
		// 设置类别变量的显示角度
		domainAxis.setCategoryLabelPositions(CategoryLabelPositions.UP_90);
		domainAxis.setVisible(true);
		plot.setDomainAxis(domainAxis);
		ValueAxis vaxis = plot.getRangeAxis();
		// 设置柱形图下面y,shang,zuo和右都有空间预留  
		vaxis.setUpperMargin(0.15);
		vaxis.setLowerMargin(0.15);
		plot.setRangeAxis(vaxis);
		//设置多个柱形的颜色  
		BarRenderer3D render = new BarRenderer3D();
		render.setBaseOutlinePaint(Color.BLACK);
		render.setWallPaint(Color.gray);
		//分别颜色  
        render.setSeriesPaint(0, new Color(0, 0, 255));
        render.setSeriesPaint(1, new Color(0, 100, 255));
        render.setSeriesPaint(2, Color.GREEN);
		render.setItemMargin(0.1);
		//设置项目标签的刻度显示
		render.setItemLabelGenerator(new StandardCategoryItemLabelGenerator());
		//设置字体
		render.setItemLabelFont(new Font("黑体", Font.BOLD, 12));
		//显示每个长条的标签
		render.setItemLabelsVisible(true);
        plot.setRenderer(render);  
		plot.setForegroundAlpha(0.6f);
		try {
			fileName = ServletUtilities.saveChartAsJPEG(mBarChart, 800, 600,
					null, session);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return fileName;
	}

	/**
	 * @param value
	 *            y轴负责的值
	 * @param rowKey
	 * @param columnKey
	 */
	public void setLineValue(int value, String rowKey, String columnKey) {
		// Adds to lineDataset with rowKey as the series and columnKey as the category; adding the
		// same pair again overwrites the earlier value.
		lineDataset.addValue(value, rowKey, columnKey);
	}

	public String createLineChart(HttpSession session) throws IOException {
		/* 绘制曲线图 */
		String error = "";
		RptData rptData = null;
		String language = session.getAttribute("language") + "";
		JFreeChart chart = null;
		// The title joins two translations, and RptData.flag chooses whether the second one is the
		// week text or the day text.
		if (RptData.flag.get()) {
			chart = ChartFactory.createLineChart(LanguageBundle.translate(
					"reportChart.allBugAreNotClose", language).concat(
					LanguageBundle.translate("reportChart.addOfWeek", language)),
					null, null, lineDataset, PlotOrientation.VERTICAL, true,
					false, false);
		} else {
			chart = ChartFactory.createLineChart(LanguageBundle.translate(
					"reportChart.allBugAreNotClose", language).concat(
					LanguageBundle.translate("reportChart.addOfDay", language)),
					null, null, lineDataset, PlotOrientation.VERTICAL, true,
					false, false);
		}
		CategoryPlot plot = chart.getCategoryPlot();
		chart.setBackgroundPaint(Color.white);
		plot.getDomainAxis().setCategoryLabelPositions(
				CategoryLabelPositions.UP_90);
		plot.setBackgroundPaint(Color.white);
		plot.setRangeGridlinePaint(Color.lightGray);
		NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
		// Integer tick units stop the axis from labelling counts as fractions.
		rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
		rangeAxis.setAutoRangeIncludesZero(true);
		return ServletUtilities.saveChartAsJPEG(chart, 800, 600, null, session);

	}

	public static void main(String[] args) {
		RptData rptData = new RptData();
	}

}
