/*
 * Base servlet that sets today to the current date on every GET or POST and then passes the
 * request to the subclass's processRequest. Static helpers render JFreeChart line, 3D pie and 3D
 * bar charts as PNG directly into an OutputStream supplied by the caller. Each helper catches any
 * exception and prints it to standard error instead of throwing it. urlEncode leaves characters up
 * to 255 as they are and percent-encodes all other characters as UTF-8 bytes.
 */
package com.lormeria.cbod.chart;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jfree.chart.ChartFactory;
import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.CategoryAxis;
import org.jfree.chart.axis.NumberAxis;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.CategoryPlot;
import org.jfree.chart.plot.PiePlot3D;
import org.jfree.chart.plot.PlotOrientation;
import org.jfree.chart.renderer.category.BarRenderer3D;
import org.jfree.data.category.CategoryDataset;
import org.jfree.data.category.DefaultCategoryDataset;
import org.jfree.data.general.DefaultPieDataset;

public abstract class ChartServlet extends HttpServlet {

	private SimpleDateFormat dayFormat = new SimpleDateFormat("yyyyMMdd");
	private SimpleDateFormat timeFormat =
		new SimpleDateFormat("yyyyMMdd hhmmss");
	/**
	 * Holds the date as yyyy-MM-dd text; setToday refreshes it before each processRequest call,
	 * and subclasses read it from here.
	 */
	public	String today;

	public ChartServlet() {
		super();
	}

	protected void doGet(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException {
			// today has to be refreshed before processRequest runs, because subclasses read it
			// while handling the request.
			setToday();
			processRequest(request, response);
	}

	public abstract void processRequest(HttpServletRequest request, HttpServletResponse response)
		throws ServletException, IOException;
	/**
	 * Builds a vertical line chart with a legend and tooltips but no URLs, then writes it to out
	 * as a w by h PNG.
	 */
	protected static void writeLineChart(String chartTitle, int w,
			int h, CategoryDataset data, OutputStream out) {
		String fileName = "";
		try {
			JFreeChart chart = ChartFactory.createLineChart(chartTitle, null,
					null, data, PlotOrientation.VERTICAL, true, true, false);
			chart.setBackgroundPaint(Color.white);
			CategoryPlot plot = (CategoryPlot) chart.getPlot();
			// 圖形繪制在間隔區域上
			plot.setBackgroundPaint(Color.lightGray);
			// 設置沒有網格關聯的方向值軸
			plot.setRangeGridlinePaint(Color.white);

			// The cast relies on createLineChart supplying a NumberAxis as the range axis.
			NumberAxis rangeAxis = (NumberAxis) plot.getRangeAxis();
			// 設置值軸為整型數
			rangeAxis.setStandardTickUnits(NumberAxis.createIntegerTickUnits());
			// The automatic range always includes zero, so values from 5 to 9 still get an axis
			// that starts at 0.
			rangeAxis.setAutoRangeIncludesZero(true);
			ChartUtilities.writeChartAsPNG(out, chart, w, h);
		} catch (Exception e) {
			// Failures are only logged and not rethrown, so the caller cannot tell whether an
			// image was written to out.
			System.err.println(e.toString());
		}
	}

	/**
	 * 繪制餅狀圖的方法
	 */
    public static void writePieChart(String chartTitle, int w,
				  int h, 
				  DefaultPieDataset datas, 
				  OutputStream out) throws IOException
    {
    	try {
			JFreeChart chart = null;
			// Wraps the pie dataset in a 3D plot and builds a chart with a legend around it; the
			// title is set afterwards.
			PiePlot3D plot = new PiePlot3D(datas);
			chart = new JFreeChart("", JFreeChart.DEFAULT_TITLE_FONT, plot, true);
			// 圖片標題
			chart.setTitle(chartTitle);
			ChartUtilities.writeChartAsPNG(out, chart, 800, 450);
		}
		 catch (Exception e) {
				System.err.println(e.toString());
		}
	 }

	//	產生樣例CategoryDataset
	 public CategoryDataset createSampleDataset() {
	 	// Returns a dataset with a single value: series "a", category "b", value 1.0.
	 	DefaultCategoryDataset dataset = new DefaultCategoryDataset();
	 	dataset.addValue(1.0, "a", "b");
	 	return dataset;
	 	}
	 /**
	  * Renders a vertical 3D bar chart with a legend, no tooltips and no URLs, and writes it to
	  * out as a w by h PNG.
	  */
	 protected static void writeBarChart(String chartTitle, int w,
				  int h, CategoryDataset data, OutputStream out) {
		try {
	       	JFreeChart chart = ChartFactory.createBarChart3D(chartTitle, null, null, data,
	    		       	PlotOrientation.VERTICAL, true, false, false);
		    CategoryPlot categoryPlot = chart.getCategoryPlot();
		    chart.setBackgroundPaint(Color.WHITE);
		    CategoryAxis domainAxis = categoryPlot.getDomainAxis();
		    domainAxis.setVisible(true);
		    categoryPlot.setDomainAxis(domainAxis);
		    ValueAxis vaxis = categoryPlot.getRangeAxis();
		    //設置柱形图下面y,上面,左和右都有空间预留
		    vaxis.setUpperMargin(0.15);
		    // Leaves 15% of the data range free above the tallest bar and 15% below the lowest
		    // bar.
		    vaxis.setLowerMargin(0.15);
			categoryPlot.setRangeAxis(vaxis);
			//设置多个柱形的颜色
		      BarRenderer3D barrenderer3d = new BarRenderer3D();
		      barrenderer3d.setBaseOutlinePaint(Color.BLACK);
		      barrenderer3d.setWallPaint(Color.gray);
		      //分别颜色
		      barrenderer3d.setSeriesPaint(0, new Color(0, 0, 255));
		      barrenderer3d.setSeriesPaint(1, new Color(0, 100, 255));
		      barrenderer3d.setSeriesPaint(2, Color.GREEN);
			barrenderer3d.setItemMargin(0.1);
		      categoryPlot.setRenderer(barrenderer3d);
		      // Draws the plot at 60% opacity, so the bars are partly see-through.
		      categoryPlot.setForegroundAlpha(0.6f);
			ChartUtilities.writeChartAsPNG(out, chart, w, h);
       } catch (Exception e) {
			System.err.println(e.toString());
     }

	}

	protected void doPost(HttpServletRequest request, HttpServletResponse response)
	throws ServletException, IOException {
		setToday();
		processRequest(request, response);
	}

    public void setToday() {
    	Calendar now = Calendar.getInstance();
    	// Calendar.MONTH counts from 0, so 1 is added; month index 2 becomes "3" and is then
    	// padded to "03".
    	String month = new Integer(now.get(Calendar.MONTH) + 1).toString();
    	if (month.length() == 1) {
    		month = "0" + month;
    	}
    	String day = new Integer(now.get(Calendar.DATE)).toString();
    	if (day.length() == 1) {
    		day = "0" + day;
    	}

    	// The day is padded the same way, so day 5 becomes "05" and the result has the form
    	// year-03-05.
    	today = now.get(Calendar.YEAR) + "-" + month + "-" + day;

    }
    /**
     * Copies characters 0 to 255 unchanged, spaces included. Any other character is turned into
     * its UTF-8 bytes, and each byte is written as % followed by uppercase hex. For example, '中'
     * has the bytes E4 B8 AD and becomes "%E4%B8%AD".
     */
    public static String urlEncode(String str) {
    	StringBuffer sb = new StringBuffer();
    	for (int i=0; i<str.length(); i++) {
    	    char ch = str.charAt(i);
    	    if (ch>=0 && ch<256) {
    		sb.append(ch);
    	    } else {
    		byte bs[] = null;
    		try {
    		    bs = Character.toString(ch).getBytes("utf-8");
    		} catch (Exception e) {
    		    System.out.println(e);
    		    bs = new byte[0];
    		}
    		for (int j=0; j<bs.length; j++) {
    		    int k = bs[j];
    		    // Java bytes are signed, so E4 arrives as -28; adding 256 gives 228, which
    		    // toHexString prints as "e4" and toUpperCase turns into "E4".
    		    if (k<0) k += 256;
    		    String s = "%"+Integer.toHexString(k).toUpperCase();
    		    sb.append(s);
    		}
    	    }
    	}
    	return sb.toString();
        }

	    public static void main(String[] args) {
	    }

}
