/*
 * Builds a JasperReports layout in code, compiles it, fills it from a list of LogReportForm beans
 * and opens the result in a JasperViewer window. fillAndShow drives the flow: it adds three
 * subreport paths to the caller's parameter map and takes the requirement and case detail lists
 * from the first form. It then calls buildReport, which runs createDesign followed by the band
 * builders, and fills the compiled report with the bean list. The page geometry fields feed both
 * the design and the widths of the title elements.
 */
package com.ixvavex.report.print;

import com.ixvavex.manualtest.form.LogReportForm;

import flex.messaging.io.ArrayList;

import java.awt.Dimension;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRAlignment;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignLine;
import net.sf.jasperreports.engine.design.JRDesignStaticText;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.jasperreports.view.JasperViewer;

public class ReportPrinter {

	/**
	 * The page is 900 wide and 860 high; with an 800-wide column the side margin is (900-800)/2 =
	 * 50, so the column and both margins fill the page width exactly.
	 */
	private int pageWidth = 900 ;
	private int pageHeight = 860 ;
	
	private int columnWidth = 800 ;
	private int margin = (pageWidth-columnWidth)/2 ;
	
	/**
	 * Produces a single-column portrait design; when the data source is empty the report yields a
	 * blank page rather than no pages.
	 */
	private JasperDesign createDesign (){
		JasperDesign design = new JasperDesign();
		design.setName("statistics");
		design.setPrintOrder(design.PRINT_ORDER_VERTICAL);
		design.setOrientation(design.ORIENTATION_PORTRAIT);
		design.setPageWidth(pageWidth);
		design.setPageHeight(pageHeight);
		design.setColumnWidth(columnWidth);
		design.setColumnSpacing(0);
		design.setLeftMargin(margin);
		design.setRightMargin(margin);
		design.setTopMargin(60);
		design.setBottomMargin(30);
		design.setWhenNoDataType(design.WHEN_NO_DATA_TYPE_BLANK_PAGE);
		design.setTitleNewPage(false);
		design.setSummaryNewPage(false);
		return design ;
	}
	
	/**
	 * The title band is 50 high: a rule at y=0, a 30-high centred title spanning y 0 to 30, and a
	 * second rule at y=31 just under the text.
	 */
	private void addTitleBand (JasperDesign design) {
		JRDesignBand band = new JRDesignBand();
		band.setHeight(50);
		
		JRDesignLine line = new JRDesignLine ();
		line.setWidth(columnWidth);
		line.setHeight(1);
		line.setX(0);
		line.setY(0);
		band.addElement(line);
		
		JRDesignStaticText title = new JRDesignStaticText();
		title.setWidth(columnWidth);
		title.setHeight(30);
		title.setX(0);
		title.setY(0);
		// The STSong-Light font with UniGB-UCS2-H encoding, embedded, lets PDF export render the
		// Chinese title text.
		title.setPdfFontName("STSong-Light");
		title.setPdfEmbedded(true);
		title.setPdfEncoding("UniGB-UCS2-H");
		title.setFontSize(18);
		title.setBold(true);
		title.setText("测试报告");
		title.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		band.addElement(title);
		
		line = new JRDesignLine ();
		line.setWidth(columnWidth);
		line.setHeight(1);
		line.setX(0);
		line.setY(31);
		band.addElement(line);
		
		design.setTitle(band);
	}
	
	private void addColumnHeader (JasperDesign design) {
	}

	private void addPageFooter (JasperDesign design) {
	}
	
	/**
	 * Sets a 35-high detail band, which Jasper prints once per bean in the data source.
	 */
	private void addDetailBand (JasperDesign design, List reqDetails, List caseDetails) {
		int reqDetailHeight = 0 ;
		int caseDetailHeight = 0 ;
		
		JRDesignBand band = new JRDesignBand ();
		band.setHeight(35);
		design.setDetail(band);
	}
	
	/**
	 * createDesign must run first because every builder mutates the same design; compileReport
	 * turns it into a JasperReport or throws JRException if the design is invalid.
	 */
	private JasperReport buildReport (List reqDetails, List caseDetails) throws JRException {
		JasperDesign design = createDesign();
		addTitleBand(design);
		addColumnHeader(design);
		addPageFooter(design);
		addDetailBand(design, reqDetails, caseDetails);
		return JasperCompileManager.compileReport(design);
	}
	
	/**
	 * Mutates params in place: each path entry is SUBREPORT_DIR plus a fixed .jasper name, so
	 * "/r/" gives "/r/auto_report_classicT_subreport2.jasper" for caseReportPath. Only the first
	 * element is read for the detail lists, and it must be a LogReportForm or the cast throws
	 * ClassCastException.
	 */
	public JasperPrint fillAndShow (Map params, List dataSource) throws Exception {
		params.put("comReportPath", params.get("SUBREPORT_DIR") + "auto_report_classicT_subreport4.jasper");
		params.put("caseReportPath", params.get("SUBREPORT_DIR") + "auto_report_classicT_subreport2.jasper");
		params.put("reqReportPath", params.get("SUBREPORT_DIR") + "auto_report_classicT_subreport3.jasper");
		List reqDetails = null;
		List caseDetails = null;

		// A null or empty source leaves both detail lists null before buildReport runs.
		if (dataSource != null && dataSource.size() > 0) {
			LogReportForm reportForm = (LogReportForm)dataSource.get(0);
			reqDetails = reportForm.getReqDetailList();
			caseDetails = reportForm.getCaseDetailList();
		}
		JasperPrint print = JasperFillManager.fillReport(this.buildReport(reqDetails, caseDetails), params, new JRBeanCollectionDataSource (dataSource));
		
		// Showing the window is a side effect; the filled print is still returned so the caller
		// can use it further.
		JasperViewer viewer = new JasperViewer (print);
		viewer.setPreferredSize(new Dimension (200, 100));
		viewer.setVisible(true);
		
		return print ;
	}
	
	/**
	 * Runs the full build-fill-show path with an empty parameter map and an empty bean list, which
	 * gives a blank page.
	 */
	public static void main(String[] args) {
		ReportPrinter printer = new ReportPrinter ();
		List ds = new ArrayList ();
		try {
			printer.fillAndShow(new HashMap (), ds);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
