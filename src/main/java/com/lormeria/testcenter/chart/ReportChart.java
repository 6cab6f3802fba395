/*
 * Builds pie, 3D bar and line charts with JFreeChart from three datasets held by the instance, and
 * saves each one as a PNG through ServletUtilities, returning the generated file name. Callers
 * fill a dataset with the matching set method and then call the create method, which reads that
 * dataset as it stands at that moment. saveChartAsPNG writes the image to the temporary directory
 * and registers it with the given HttpSession, so the returned name is meant to be served within
 * that session. The line chart has a fixed title, while the pie and bar charts take theirs from
 * the caller.
 */
package com.lormeria.testcenter.chart;

import java.awt.Color;
import java.io.IOException;

import javax.servlet.http.HttpSession;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.CategoryLabelPositions;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.chart.servlet.ServletUtilities;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

public class ReportChart
{	
	/**
	 * Each instance holds its own datasets, so one instance serves one set of charts; call clearData
	 * before filling them again.
	 */
	public DefaultPieDataset piedataset = new DefaultPieDataset();
	public DefaultCategoryDataset bardataset = new DefaultCategoryDataset();
	public DefaultCategoryDataset linedataset = new DefaultCategoryDataset();
	
	public void setPieValue(String set, int val)
	{
		// DefaultPieDataset.setValue replaces the value of an existing key, so repeating a name
		// keeps the last value rather than adding the two together.
		piedataset.setValue(set, val);
	}
	
	public String createPieChart(HttpSession session, String title) throws IOException
	{
		String filename = "";
		PiePlot piePlot = new PiePlot(piedataset);
		// The title starts empty and is set just below; the final true turns the legend on.
		JFreeChart CHART = new JFreeChart("",JFreeChart.DEFAULT_TITLE_FONT,piePlot, true);
				
		CHART.setTitle(title);
		// The image is 600 by 300 pixels, and the null ChartRenderingInfo means no image-map data
		// is collected.
		filename = ServletUtilities.saveChartAsPNG(CHART, 600, 300, null, session);
		return filename;		
	}
	
	public void clearData()
	{
		// All three datasets are emptied together, so clearing before a new pie chart also drops
		// any pending bar and line values.
		piedataset.clear();
		bardataset.clear();
		linedataset.clear();
	}
	
	public void setBarValue(int val, String category, String column)
	{
		// addValue takes the value, then the row key, then the column key: category becomes the
		// series, which picks the bar colour set further down, and column becomes the label on the
		// x axis. Repeating both keys replaces the earlier value.
		bardataset.addValue(val, category, column);
	}
	
	public String createBarChart(HttpSession session, String title) throws IOException
	{
		String filename = "";
		
		// The flags after the orientation turn the legend on and tooltips and URLs off; both axis
		// labels are left empty.
		JFreeChart chart=ChartFactory.createBarChart3D(title, null, null, bardataset, 
				PlotOrientation.VERTICAL, true, false, false);
		    
		CategoryPlot plot = chart.getCategoryPlot();
		chart.setBackgroundPaint(Color.WHITE);
		// 获取横坐标
		CategoryAxis domainAxis = plot.getDomainAxis();
		domainAxis.setVisible(true);
		plot.setDomainAxis(domainAxis);
		// 获取纵坐标
		ValueAxis vn = plot.getRangeAxis();
		// Adds 15% of the data range as headroom, e.g. with values from 0 to 100 the axis reaches
		// 115.
		vn.setUpperMargin(0.15);
		vn.setLowerMargin(0.15);
		plot.setRangeAxis(vn);
	    //chart背景
		BarRenderer3D renderer=new BarRenderer3D();
		renderer.setBaseOutlinePaint(Color.BLACK);
		renderer.setWallPaint(Color.gray);
		renderer.setSeriesPaint(0,new Color(0, 0, 255));
		renderer.setSeriesPaint(1,new Color(0, 100, 255));
		renderer.setSeriesPaint(2,Color.GREEN);
	    // Leaves 10% of each category's width as gaps between the bars in that category.
	    renderer.setItemMargin(0.1);
	    plot.setRenderer(renderer);
	    // Draws the plot contents at 60% opacity, so the 3D bars partly show what lies behind
	    // them.
	    plot.setForegroundAlpha(0.6f);
		
		// Bar and line images are both 800 by 450 pixels.
		filename = ServletUtilities.saveChartAsPNG(chart, 800, 450, null, session);
		return filename;		
	}
	
	public void setLineValue(int val, String category, String column)
	{
		linedataset.addValue(val, category, column);
	}
	
	public String createLineChart(HttpSession session) throws IOException
	{
		String filename = "";
		
		// The title is fixed; the legend is on, tooltips and URLs are off and both axis labels are
		// empty.
		JFreeChart chart=ChartFactory.createLineChart("全部解决图形", null, null, 
				linedataset, PlotOrientation.VERTICAL, true, false, false);
		
		CategoryPlot plot = chart.getCategoryPlot();
		chart.setBackgroundPaint(Color.WHITE);
		//设置横坐标名称显示倾斜角度
		plot.getDomainAxis().setCategoryLabelPositions(CategoryLabelPositions.UP_90);
		 //设置面板背景色
		chart.setBackgroundPaint(Color.white);
		// The plot area is grey, with white gridlines across it.
		plot.setBackgroundPaint(Color.lightGray);
		plot.setRangeGridlinePaint(Color.white);
		
		//设置Y轴
		NumberAxis numberaxis = (NumberAxis)plot.getRangeAxis();
        // Restricts ticks to whole numbers, so a series of counts never shows steps such as 0.5.
        numberaxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
        // Keeps zero on the axis even when every value lies far above it.
        numberaxis.setAutoRangeIncludesZero(true);
		
		filename = ServletUtilities.saveChartAsPNG(chart, 800, 450, null, session);
		return filename;		
	}
	
	public static void main(String[] args) {
	}

}
