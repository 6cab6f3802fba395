/*
 * Builds a JasperReports design for an English automated-test report in code, compiles it and
 * fills it with a list of report beans. preview is the only public entry point. It writes the
 * three subreport paths into the caller's parameter map, takes the requirement and error-case
 * lists from the first record, and passes them to compileDesign. compileDesign creates the page
 * setup, then the title, detail and summary bands, in that order, before compiling. The detail
 * band grows as each section is appended, and most elements are placed relative to its current
 * height, so the order of the steps decides the layout.
 */
package com.ixvavex.manualtest.struts.action;

import com.ixvavex.manualtest.form.LogReportForm;


import java.awt.Color;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRAlignment;
import net.sf.jasperreports.engine.JRException;
import net.sf.jasperreports.engine.JRReport;
import net.sf.jasperreports.engine.JasperCompileManager;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.design.JRDesignBand;
import net.sf.jasperreports.engine.design.JRDesignExpression;
import net.sf.jasperreports.engine.design.JRDesignField;
import net.sf.jasperreports.engine.design.JRDesignLine;
import net.sf.jasperreports.engine.design.JRDesignParameter;
import net.sf.jasperreports.engine.design.JRDesignRectangle;
import net.sf.jasperreports.engine.design.JRDesignStaticText;
import net.sf.jasperreports.engine.design.JRDesignSubreport;
import net.sf.jasperreports.engine.design.JRDesignTextField;
import net.sf.jasperreports.engine.design.JasperDesign;
import net.sf.json.JSONObject;

/**
 * Holds only the page geometry, and no method here changes these fields. Each preview call builds,
 * compiles and fills a new JasperDesign, so the layout always matches the lists passed to that
 * call.
 */
public class AutoReportPDF_EN {
	
	/**
	 * Total page width in report units. Together with columnWidth it fixes the left and right
	 * margins through the margin initializer below.
	 */
	private int pageWidth = 900;
	/**
	 * Starting page height copied into each new design. addDetail raises the height on the design
	 * object, not on this field, so every call starts again from 860.
	 */
	private int pageHeight = 860;
	/**
	 * Usable width of the single column. Almost every horizontal position and width in the bands
	 * is derived from it, for example 800/2, 800/3, 800/5 and (800-150)/5.
	 */
	private int columnWidth = 800;
	/**
	 * Evaluated once when the instance is created: (900 - 800) / 2 = 50 on each side. Changing
	 * pageWidth or columnWidth later would not update it, because it is a plain field initializer.
	 */
	private int margin = (pageWidth - columnWidth) / 2;

	/**
	 * 创建主报表设计 
	 * 
	 */
	private JasperDesign createDesign() {
		// Creates the empty design that later steps add bands, fields and parameters to. It has
		// one column as wide as columnWidth with zero spacing, so the left margin plus the column
		// plus the right margin equals the page width: 50 + 800 + 50 = 900.
		JasperDesign design = new JasperDesign();
	
		design.setName("statistics");
		// With a single column, vertical print order only means the records follow one another
		// down the page.
		design.setPrintOrder(JRReport.PRINT_ORDER_VERTICAL);
		design.setOrientation(JRReport.ORIENTATION_PORTRAIT);
		
		design.setPageWidth(pageWidth);
		design.setPageHeight(pageHeight);
		
		design.setColumnWidth(columnWidth);
		design.setColumnSpacing(0);
		
		design.setLeftMargin(margin);
		design.setRightMargin(margin);
		design.setTopMargin(60);
		design.setBottomMargin(30);
		
		// When the data source has no records, the fill produces a blank page instead of an empty
		// document.
		design.setWhenNoDataType(JRReport.WHEN_NO_DATA_TYPE_BLANK_PAGE);
		// The title and summary share pages with the detail content rather than getting pages of
		// their own. The summary can therefore follow the last detail copy directly when it fits.
		design.setTitleNewPage(false);
		design.setSummaryNewPage(false);
		
		return design;
	}
	
	/**
	 * 添加页面标题
	 * @param design : 主报表设计
	 * 
	 */
	private void addTitle(JasperDesign design) {
		
		// Title band, printed once at the start of the report. It is 50 units tall: a rule at y 0,
		// the 30-unit title box from y 0 to 30, a second rule at y 31, and 19 units of space
		// below.
		JRDesignBand band = new JRDesignBand();
		band.setHeight(50);
				
		JRDesignLine topLine = new JRDesignLine();
		topLine.setWidth(columnWidth);
		topLine.setHeight(1);
		topLine.setX(0);
		topLine.setY(0);
		band.addElement(topLine);
	
		// Added after the top line, so it is drawn over it. The two overlap on the first row,
		// because both start at y 0.
		JRDesignStaticText staticText = new JRDesignStaticText();
		staticText.setWidth(columnWidth);
		staticText.setHeight(30);
		staticText.setX(0);
		staticText.setY(0);
		staticText.setFontSize(18);
		staticText.setBold(true);
		staticText.setText("Auto Test Report");
		staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		staticText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		band.addElement(staticText);
		
		JRDesignLine bottomLine = new JRDesignLine();
		bottomLine.setWidth(columnWidth);
		bottomLine.setHeight(1);
		bottomLine.setX(0);
		// One unit below the bottom of the 30-unit text box, so the lower rule does not touch the
		// text.
		bottomLine.setY(31);
		band.addElement(bottomLine);
		
		design.setTitle(band);
	}
	
	
	/**
	 * 添加页眉
	 * @param design : 主报表设计
	 * 
	 */
	private void addPageHeader(JasperDesign design) {
		;
	}
	
	/**
	 * 添加列标题
	 * @param design : 主报表设计
	 * 
	 */
	private void addColumnHeader(JasperDesign design) {
		;
	}
	
	/**
	 * 添加详细区
	 * @param design : 主报表设计
	 * 
	 */
	private void addDetail(JasperDesign design,List reqDetails, List caseDetails) {
		// Builds the single detail band, which prints once per record of the data source. Every
		// section first raises band.getHeight() and then places its elements at the new height
		// minus their own height, which anchors them to the band's current bottom. Moving a block
		// therefore shifts everything after it. Fields declared here are read by name from the
		// record beans through JRBeanCollectionDataSource. Each name must match a bean property of
		// the records passed to preview, or filling fails.
		JRDesignStaticText staticText;
		JRDesignTextField textField;
		
		int projectNameLabelW = 100;
		int projectNameLabelH = 30;
		int projectNameLabelX = 0;
		int projectNameLabelY = 5;
		
		int projectNameTextW = 200;
		int projectNameTextH = 30;
		int projectNameTextX = 100;
		int projectNameTextY = 5;
		
		JRDesignBand band = new JRDesignBand();
		// Starts at 35, just enough for the project-name row at y 5 with a height of 30, which
		// ends at y 35.
		band.setHeight(35);
		
		//<!-- ===============项目名称==================-->
		
		staticText = new JRDesignStaticText();
		staticText.setWidth(projectNameLabelW);
		staticText.setHeight(projectNameLabelH);
		staticText.setX(projectNameLabelX);
		staticText.setY(projectNameLabelY);
		staticText.setFontSize(15);
		staticText.setText("project name:");
		band.addElement(staticText);
		
		//设置字段
		JRDesignField field = new JRDesignField();
		field.setValueClass(java.lang.String.class);
		field.setName("projectName");
		try {
			design.addField(field);
		} catch (JRException e) {
			e.printStackTrace();
		}
		
		//设置表达式
		JRDesignExpression exp = new JRDesignExpression();
		exp.setValueClass(java.lang.String.class);
		// A Jasper expression, evaluated for each record at fill time. $F{...} reads the current
		// record's value of the named field.
		exp.setText("$F{projectName}");
		
		textField = new JRDesignTextField();
		textField.setWidth(projectNameTextW);
		textField.setHeight(projectNameTextH);
		textField.setX(projectNameTextX);
		textField.setY(projectNameTextY);
		textField.setFontSize(15);
		// The Chinese PDF font and its Unicode encoding are set only on some elements. Text fields
		// without them, such as the start and end times below, use the default PDF font.
		textField.setPdfFontName("STSong-Light");
		textField.setPdfEmbedded(true);
		textField.setPdfEncoding("UniGB-UCS2-H");
		textField.setExpression(exp);
		band.addElement(textField);
		// 35 becomes 70. The next section reads this height, so its shaded rectangle and heading
		// land at y 70 - 30 = 40, leaving 5 units of space under the project-name row.
		band.setHeight(band.getHeight() + 35);
		
		//<!-- ==================Run Base Info===============   -->
		
		int blueRectX = 0;
		int blueRectH = 30;
		int blueRectW = columnWidth;
		
		JRDesignRectangle rect;
		rect = new JRDesignRectangle();
		rect.setWidth(blueRectW);
		rect.setHeight(blueRectH);
		rect.setX(blueRectX);
		// Anchored to the band's bottom: y = 70 - 30 = 40. It is added before its label, so the
		// label is drawn on top of the shaded background.
		rect.setY(band.getHeight()-blueRectH);
		rect.setBackcolor(new Color(180,176,235)); 
		band.addElement(rect); 

		int runBaseLableW = 100;
		int runBaseLableH = 30;
		int runBaseLableX = 0;
		// Uses the same height as the rectangle, so the heading text lies exactly over the shaded
		// strip at y 40.
		int runBaseLableY = band.getHeight()-runBaseLableH;
		
		
		staticText = new JRDesignStaticText();
		staticText.setWidth(runBaseLableW);
		staticText.setHeight(runBaseLableH);
		staticText.setX(runBaseLableX);
		staticText.setY(runBaseLableY);
		staticText.setFontSize(15);
		staticText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		staticText.setText("Run Base Info");
		band.addElement(staticText);
		// 70 becomes 105. The run-name row below sits at y 105 - 30 = 75, directly beneath the
		// shaded heading.
		band.setHeight(band.getHeight() + 35);
		
		//<!--=================运行名称  执行人================ -->
		int runNameLabelW = 90;
		int runNameLabelH = 30;
		int runNameLabelX = 0;
		int runNameLabelY = band.getHeight()-runNameLabelH; 
		
		staticText = new JRDesignStaticText();
		staticText.setWidth(runNameLabelW);
		staticText.setHeight(runNameLabelH);
		staticText.setX(runNameLabelX);
		staticText.setY(runNameLabelY);
		staticText.setFontSize(15);
		staticText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		staticText.setText("run name:");
		band.addElement(staticText);
		
		//run name
		int runNameTextX = runNameLabelX+runNameLabelW;
		// The run name fills the rest of the left half: 800/2 - 90 = 310 wide, starting at x 90,
		// so it ends at the midline x 400.
		int runNameTextW = columnWidth/2-runNameLabelW;
		int runNameTextH = 30;
		
		//设置字段
		field = new JRDesignField();
		field.setValueClass(java.lang.String.class);
		field.setName("runName");
		try {
			design.addField(field);
		} catch (JRException e) {
			e.printStackTrace();
		}
		
		//设置表达式
		exp = new JRDesignExpression();
		exp.setValueClass(java.lang.String.class);
		exp.setText("$F{runName}");
		
		//run name
		textField = new JRDesignTextField();
		textField.setWidth(runNameTextW); 
		textField.setHeight(runNameTextH);
		textField.setX(runNameTextX);
		textField.setY(band.getHeight()-runNameTextH); 
		textField.setFontSize(15);
		textField.setPdfFontName("STSong-Light");
		textField.setPdfEmbedded(true);
		textField.setPdfEncoding("UniGB-UCS2-H");
		textField.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		textField.setExpression(exp);
		band.addElement(textField);
		
		//run parson
		int runParsonLabelW = 90;
		int runParsonLabelH = 30;
		// Starts where the run-name text ends: 90 + 310 = 400.
		int runParsonLabelX = runNameTextX+runNameTextW; 
		int runParsonLabelY = band.getHeight()-runParsonLabelH; 
		
		staticText = new JRDesignStaticText();
		staticText.setWidth(runParsonLabelW);
		staticText.setHeight(runParsonLabelH);
		staticText.setX(runParsonLabelX);
		staticText.setY(runParsonLabelY);
		staticText.setFontSize(15);
		staticText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		staticText.setText("run parson:");
		band.addElement(staticText);
		
		//run userName
		int runUserNameTextX = runParsonLabelX+runParsonLabelW;
		// Uses runNameTextH for the y position. It equals runUserNameTextH (30), so the user name
		// shares the row's y of 75.
		int runUserNameTextY = band.getHeight()-runNameTextH;
		// 800/4 - 90 = 110 wide at x 400 + 90 = 490, so this row ends at x 600 and leaves the last
		// 200 units empty.
		int runUserNameTextW = columnWidth/4-runParsonLabelW;
		int runUserNameTextH = 30;
		
		//设置字段
		field = new JRDesignField();
		field.setValueClass(java.lang.String.class);
		field.setName("runUserName");
		try {
			design.addField(field);
		} catch (JRException e) {
			e.printStackTrace();
		}
		
		//设置表达式
		exp = new JRDesignExpression();
		exp.setValueClass(java.lang.String.class);
		exp.setText("$F{runUserName}");
		
		textField = new JRDesignTextField();
		textField.setWidth(runUserNameTextW);
		textField.setHeight(runUserNameTextH);
		textField.setX(runUserNameTextX);
		textField.setY(runUserNameTextY);
		textField.setFontSize(15);
		textField.setPdfFontName("STSong-Light");
		textField.setPdfEmbedded(true);
		textField.setPdfEncoding("UniGB-UCS2-H");
		textField.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		textField.setExpression(exp);
		band.addElement(textField);
		// 105 becomes 135. The time row is placed at y 135 - 30 = 105, with no gap above it.
		band.setHeight(band.getHeight() + 30);
		//<!--============开始时间  结束时间================= -->
		//start 
		int runStartLabelW = 80;
		int runStartLabelH = 30;
		int runStartLabelX = 0;
		int runStartLabelY = band.getHeight()-runStartLabelH; 
		
		staticText = new JRDesignStaticText();
		staticText.setWidth(runStartLabelW);
		staticText.setHeight(runStartLabelH);
		staticText.setX(runStartLabelX);
		staticText.setY(runStartLabelY);
		staticText.setFontSize(15);
		staticText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		staticText.setText("start time:");
		band.addElement(staticText);
		
		//start TEXT
		int runStartTextX = runStartLabelX+runStartLabelW;
		// 800/2 - 80 = 320 wide at x 80, so the start time ends at the midline x 400.
		int runStartTextW = columnWidth/2-runStartLabelW;
		int runStartTextH = 30;
		
		//设置字段
		field = new JRDesignField();
		field.setValueClass(java.lang.String.class);
		field.setName("reportstartTime");
		try {
			design.addField(field);
		} catch (JRException e) {
			e.printStackTrace();
		}
		//设置表达式
		exp = new JRDesignExpression();
		exp.setValueClass(java.lang.String.class);
		exp.setText("$F{reportstartTime}");
		
		textField = new JRDesignTextField();
		textField.setWidth(runStartTextW); 
		textField.setHeight(runStartTextH);
		textField.setX(runStartTextX);
		textField.setY(band.getHeight()-runStartTextH); 
		textField.setFontSize(15);
		textField.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		textField.setExpression(exp);
		band.addElement(textField);
	 
		//end 
		int runEndLabelW = 80;
		int runEndLabelH = 30;
		// 80 + 320 = 400, the same midline where the run-person label starts in the row above.
		int runEndLabelX = runStartTextX+runStartTextW;
		int runEndLabelY = band.getHeight()-runEndLabelH; 
		
		staticText = new JRDesignStaticText();
		staticText.setWidth(runEndLabelW);
		staticText.setHeight(runEndLabelH);
		staticText.setX(runEndLabelX);
		staticText.setY(runEndLabelY);
		staticText.setFontSize(15);
		staticText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		staticText.setText("end time:");
		band.addElement(staticText);
		
		//end TEXT
		int runEndTextX = runEndLabelW+runEndLabelX;
		// The width is computed from runStartLabelW rather than runEndLabelW. Both are 80, so the
		// end time is 320 wide at x 480 and ends exactly at x 800.
		int runEndTextW = columnWidth/2-runStartLabelW;
		int runEndTextH = 30;
		
		//设置字段
		field = new JRDesignField();
		field.setValueClass(java.lang.String.class);
		field.setName("reportendTime");
		try {
			design.addField(field);
		} catch (JRException e) {
			e.printStackTrace();
		}
		
		//设置表达式
		exp = new JRDesignExpression();
		exp.setValueClass(java.lang.String.class);
		exp.setText("$F{reportendTime}");
		
		textField = new JRDesignTextField();
		textField.setWidth(runEndTextW);
		textField.setHeight(runEndTextH);
		textField.setX(runEndTextX); 
		textField.setY(band.getHeight()-runEndTextH);
		textField.setFontSize(15);
		textField.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		textField.setExpression(exp);
		band.addElement(textField);
		// 135 becomes 170. The shaded "Run Results Info" heading goes at y 140, 5 units below the
		// time row.
		band.setHeight(band.getHeight() + 35);
		
		//<!-- =================RUN RESULTS INFO=============== -->
		
		blueRectX = 0;
		blueRectH = 30;
		blueRectW = columnWidth;
		
		rect = new JRDesignRectangle();
		rect.setWidth(blueRectW);
		rect.setHeight(blueRectH);
		rect.setX(blueRectX);
		rect.setY(band.getHeight()-blueRectH);
		rect.setBackcolor(new Color(180,176,235));
		band.addElement(rect); 

		int runInfoLableW = 150;
		int runInfoLableH = 30;
		int runInfoLableX = 0;
		int runInfoLableY = band.getHeight()-runInfoLableH; 
		
		staticText = new JRDesignStaticText();
		staticText.setWidth(runInfoLableW);
		staticText.setHeight(runInfoLableH);
		staticText.setX(runInfoLableX);
		staticText.setY(runInfoLableY);
		staticText.setFontSize(15);
		staticText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		staticText.setText("Run Results Info");
		band.addElement(staticText);
		
		//现在运行结果表格
		band.setHeight(band.getHeight() + 4 * 30);
		rect = new JRDesignRectangle();
		rect.setWidth(columnWidth);
		rect.setHeight(4 * 30);
		rect.setX(0);
		rect.setY(band.getHeight()-rect.getHeight());
		band.addElement(rect);
		
		// Counts how many rows remain from the current cell row to the band's bottom. Each
		// decrement moves the y position down by one row: 290 - 30*4 = 170, then 200, 230 and 260.
		int runResultRow = 4;
		int runResultRow1Y = band.getHeight()-30*runResultRow;
		
		staticText = new JRDesignStaticText();
		staticText.setWidth(150);
		staticText.setHeight(30);
		staticText.setX(0);
		staticText.setY(runResultRow1Y);
		staticText.setFontSize(15);
		staticText.setPdfFontName("STSong-Light");
		staticText.setPdfEmbedded(true);
		staticText.setPdfEncoding("UniGB-UCS2-H");
		staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		staticText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		// An empty top-left cell above the row labels, which keeps the 150-unit label column
		// aligned with the rows below.
		staticText.setText("");
		band.addElement(staticText);
		
		staticText = new JRDesignStaticText();
		// The 650 units to the right of the label column are split into five 130-unit columns at x
		// 150, 280, 410, 540 and 670. The last one ends at 800 exactly, because 650 divides by 5
		// with no remainder.
		staticText.setWidth((columnWidth-150)/5);
		staticText.setHeight(30);
		staticText.setX(150);
		staticText.setY(runResultRow1Y);
		staticText.setFontSize(15);
		staticText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		staticText.setText("Total");
		band.addElement(staticText);
		
		staticText = new JRDesignStaticText();
		staticText.setWidth((columnWidth-150)/5);
		staticText.setHeight(30);
		// Java evaluates 2*(columnWidth-150)/5 left to right, as 1300/5 = 260. The product comes
		// before the division, so no rounding builds up across the columns.
		staticText.setX(150+(columnWidth-150)/5);
		staticText.setY(runResultRow1Y);
		staticText.setFontSize(15);
		staticText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		staticText.setText("Success");
		band.addElement(staticText);
		
		staticText = new JRDesignStaticText();
		staticText.setWidth((columnWidth-150)/5);
		staticText.setHeight(30);
		staticText.setX(150+2*(columnWidth-150)/5);
		staticText.setY(runResultRow1Y);
		staticText.setFontSize(15);
		staticText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		staticText.setText("Failed");
		band.addElement(staticText);
		
		staticText = new JRDesignStaticText();
		staticText.setWidth((columnWidth-150)/5);
		staticText.setHeight(30);
		staticText.setX(150+3*(columnWidth-150)/5);
		staticText.setY(runResultRow1Y);
		staticText.setFontSize(15);
		staticText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		staticText.setText("Not Run");
		band.addElement(staticText);
		
		staticText = new JRDesignStaticText();
		staticText.setWidth((columnWidth-150)/5);
		staticText.setHeight(30);
		staticText.setX(150+4*(columnWidth-150)/5);
		staticText.setY(runResultRow1Y);
		staticText.setFontSize(15);
		staticText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		staticText.setText("Success Rate");
		band.addElement(staticText);
		
		//执行组件
		runResultRow--;
		// The component row: 290 - 30*3 = 200.
		int runResultRow2Y=band.getHeight()-30*runResultRow;
		
		staticText = new JRDesignStaticText();
		staticText.setWidth(150);
		staticText.setHeight(30);
		staticText.setX(0);
		staticText.setY(runResultRow2Y);
		staticText.setFontSize(15);
		staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		staticText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		staticText.setText("component");
		band.addElement(staticText);
		
		field = new JRDesignField();
		// Counts are declared as Integer and rates as String. The matching bean properties must
		// return those types, or filling fails with a type mismatch.
		field.setValueClass(java.lang.Integer.class);
		field.setName("dembycomtotal");
		try {
			design.addField(field);
		} catch (JRException e) {
			e.printStackTrace();
		}
		exp = new JRDesignExpression();
		exp.setValueClass(java.lang.Integer.class);
		exp.setText("$F{dembycomtotal}");
		
		textField = new JRDesignTextField();
		textField.setWidth((columnWidth-150)/5);
		textField.setHeight(30);
		textField.setX(150);
		textField.setY(runResultRow2Y);
		textField.setFontSize(15);
		textField.setPdfFontName("STSong-Light");
		textField.setPdfEmbedded(true);
		textField.setPdfEncoding("UniGB-UCS2-H");
		textField.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		textField.setExpression(exp);
		band.addElement(textField);
		
		field = new JRDesignField();
		field.setValueClass(java.lang.Integer.class);
		field.setName("comSuccess");
		try {
			design.addField(field);
		} catch (JRException e) {
			e.printStackTrace();
		}
		
		exp = new JRDesignExpression();
		exp.setValueClass(java.lang.Integer.class);
		exp.setText("$F{comSuccess}");
		
		textField = new JRDesignTextField();
		textField.setWidth((columnWidth-150)/5);
		textField.setHeight(30);
		textField.setX(150+(columnWidth-150)/5);
		textField.setY(runResultRow2Y);
		textField.setFontSize(15);
		textField.setPdfFontName("STSong-Light");
		textField.setPdfEmbedded(true);
		textField.setPdfEncoding("UniGB-UCS2-H");
		textField.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		textField.setExpression(exp);
		band.addElement(textField);
		
		field = new JRDesignField();
		field.setValueClass(java.lang.Integer.class);
		field.setName("comFail");
		try {
			design.addField(field);
		} catch (JRException e) {
			e.printStackTrace();
		}
		
		exp = new JRDesignExpression();
		exp.setValueClass(java.lang.Integer.class);
		exp.setText("$F{comFail}");
		
		textField = new JRDesignTextField();
		textField.setWidth((columnWidth-150)/5);
		textField.setHeight(30);
		textField.setX(150+2*(columnWidth-150)/5);
		textField.setY(runResultRow2Y);
		textField.setFontSize(15);
		textField.setPdfFontName("STSong-Light");
		textField.setPdfEmbedded(true);
		textField.setPdfEncoding("UniGB-UCS2-H");
		textField.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		textField.setExpression(exp);
		band.addElement(textField);
		
		field = new JRDesignField();
		field.setValueClass(java.lang.Integer.class);
		field.setName("comRead");
		try {
			design.addField(field);
		} catch (JRException e) {
			e.printStackTrace();
		}
		
		exp = new JRDesignExpression();
		exp.setValueClass(java.lang.Integer.class);
		exp.setText("$F{comRead}");
		
		textField = new JRDesignTextField();
		textField.setWidth((columnWidth-150)/5);
		textField.setHeight(30);
		textField.setX(150+3*(columnWidth-150)/5);
		textField.setY(runResultRow2Y);
		textField.setFontSize(15);
		textField.setPdfFontName("STSong-Light");
		textField.setPdfEmbedded(true);
		textField.setPdfEncoding("UniGB-UCS2-H");
		textField.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		textField.setExpression(exp);
		band.addElement(textField);
		
		field = new JRDesignField();
		field.setValueClass(java.lang.String.class);
		field.setName("comRate");
		try {
			design.addField(field);
		} catch (JRException e) {
			e.printStackTrace();
		}
		
		exp = new JRDesignExpression();
		exp.setValueClass(java.lang.String.class);
		exp.setText("$F{comRate}");
		
		textField = new JRDesignTextField();
		textField.setWidth((columnWidth-150)/5);
		textField.setHeight(30);
		textField.setX(150+4*(columnWidth-150)/5);
		textField.setY(runResultRow2Y);
		textField.setFontSize(15);
		textField.setPdfFontName("STSong-Light");
		textField.setPdfEmbedded(true);
		textField.setPdfEncoding("UniGB-UCS2-H");
		textField.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		textField.setExpression(exp);
		band.addElement(textField);
		
		//执行CASE
		runResultRow--;
		// The case row: 290 - 30*2 = 230.
		int runResultRow3Y=band.getHeight()-30*runResultRow;
		
		staticText = new JRDesignStaticText();
		staticText.setWidth(150);
		staticText.setHeight(30);
		staticText.setX(0);
		staticText.setY(runResultRow3Y);
		staticText.setFontSize(15);
		staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		staticText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		staticText.setText("case");
		band.addElement(staticText);
		
		field = new JRDesignField();
		field.setValueClass(java.lang.Integer.class);
		field.setName("dembycasetotal");
		try {
			design.addField(field);
		} catch (JRException e) {
			e.printStackTrace();
		}
		exp = new JRDesignExpression();
		exp.setValueClass(java.lang.Integer.class);
		exp.setText("$F{dembycasetotal}");
		
		textField = new JRDesignTextField();
		textField.setWidth((columnWidth-150)/5);
		textField.setHeight(30);
		textField.setX(150);
		textField.setY(runResultRow3Y);
		textField.setFontSize(15);
		textField.setPdfFontName("STSong-Light");
		textField.setPdfEmbedded(true);
		textField.setPdfEncoding("UniGB-UCS2-H");
		textField.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		textField.setExpression(exp);
		band.addElement(textField);
		
		field = new JRDesignField();
		field.setValueClass(java.lang.Integer.class);
		field.setName("caseSuccess");
		try {
			design.addField(field);
		} catch (JRException e) {
			e.printStackTrace();
		}
		
		exp = new JRDesignExpression();
		exp.setValueClass(java.lang.Integer.class);
		exp.setText("$F{caseSuccess}");
		
		textField = new JRDesignTextField();
		textField.setWidth((columnWidth-150)/5);
		textField.setHeight(30);
		textField.setX(150+(columnWidth-150)/5);
		textField.setY(runResultRow3Y);
		textField.setFontSize(15);
		textField.setPdfFontName("STSong-Light");
		textField.setPdfEmbedded(true);
		textField.setPdfEncoding("UniGB-UCS2-H");
		textField.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		textField.setExpression(exp);
		band.addElement(textField);
		
		field = new JRDesignField();
		field.setValueClass(java.lang.Integer.class);
		field.setName("caseFail");
		try {
			design.addField(field);
		} catch (JRException e) {
			e.printStackTrace();
		}
		
		exp = new JRDesignExpression();
		exp.setValueClass(java.lang.Integer.class);
		exp.setText("$F{caseFail}");
		
		textField = new JRDesignTextField();
		textField.setWidth((columnWidth-150)/5);
		textField.setHeight(30);
		textField.setX(150+2*(columnWidth-150)/5);
		textField.setY(runResultRow3Y);
		textField.setFontSize(15);
		textField.setPdfFontName("STSong-Light");
		textField.setPdfEmbedded(true);
		textField.setPdfEncoding("UniGB-UCS2-H");
		textField.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		textField.setExpression(exp);
		band.addElement(textField);
		
		field = new JRDesignField();
		field.setValueClass(java.lang.Integer.class);
		field.setName("caseRead");
		try {
			design.addField(field);
		} catch (JRException e) {
			e.printStackTrace();
		}
		
		exp = new JRDesignExpression();
		exp.setValueClass(java.lang.Integer.class);
		exp.setText("$F{caseRead}");
		
		textField = new JRDesignTextField();
		textField.setWidth((columnWidth-150)/5);
		textField.setHeight(30);
		textField.setX(150+3*(columnWidth-150)/5);
		textField.setY(runResultRow3Y);
		textField.setFontSize(15);
		textField.setPdfFontName("STSong-Light");
		textField.setPdfEmbedded(true);
		textField.setPdfEncoding("UniGB-UCS2-H");
		textField.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		textField.setExpression(exp);
		band.addElement(textField);
		
		field = new JRDesignField();
		field.setValueClass(java.lang.String.class);
		field.setName("caseRate");
		try {
			design.addField(field);
		} catch (JRException e) {
			e.printStackTrace();
		}
		
		exp = new JRDesignExpression();
		exp.setValueClass(java.lang.String.class);
		exp.setText("$F{caseRate}");
		
		textField = new JRDesignTextField();
		textField.setWidth((columnWidth-150)/5);
		textField.setHeight(30);
		textField.setX(150+4*(columnWidth-150)/5);
		textField.setY(runResultRow3Y);
		textField.setFontSize(15);
		textField.setPdfFontName("STSong-Light");
		textField.setPdfEmbedded(true);
		textField.setPdfEncoding("UniGB-UCS2-H");
		textField.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		textField.setExpression(exp);
		band.addElement(textField);
		
		//执行REQUIEMENT
		runResultRow--;
		// The requirement row: 290 - 30*1 = 260, the last row of the frame, ending at the band's
		// bottom.
		int runResultRow4Y=band.getHeight()-30*runResultRow;
		
		staticText = new JRDesignStaticText();
		staticText.setWidth(150);
		staticText.setHeight(30);
		staticText.setX(0);
		staticText.setY(runResultRow4Y);
		staticText.setFontSize(15);
		staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		staticText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		staticText.setText("requirement");
		band.addElement(staticText);
		
		field = new JRDesignField();
		field.setValueClass(java.lang.Integer.class);
		// This field is also shown in the coverage row below. There only a new expression is
		// built, because declaring the same field name a second time would make addField throw.
		field.setName("dembyRuntotal");
		try {
			design.addField(field);
		} catch (JRException e) {
			e.printStackTrace();
		}
		exp = new JRDesignExpression();
		exp.setValueClass(java.lang.Integer.class);
		exp.setText("$F{dembyRuntotal}");
		
		textField = new JRDesignTextField();
		textField.setWidth((columnWidth-150)/5);
		textField.setHeight(30);
		textField.setX(150);
		textField.setY(runResultRow4Y);
		textField.setFontSize(15);
		textField.setPdfFontName("STSong-Light");
		textField.setPdfEmbedded(true);
		textField.setPdfEncoding("UniGB-UCS2-H");
		textField.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		textField.setExpression(exp);
		band.addElement(textField);
		
		field = new JRDesignField();
		field.setValueClass(java.lang.Integer.class);
		field.setName("demSuccess");
		try {
			design.addField(field);
		} catch (JRException e) {
			e.printStackTrace();
		}
		
		exp = new JRDesignExpression();
		exp.setValueClass(java.lang.Integer.class);
		exp.setText("$F{demSuccess}");
		
		textField = new JRDesignTextField();
		textField.setWidth((columnWidth-150)/5);
		textField.setHeight(30);
		textField.setX(150+(columnWidth-150)/5);
		textField.setY(runResultRow4Y);
		textField.setFontSize(15);
		textField.setPdfFontName("STSong-Light");
		textField.setPdfEmbedded(true);
		textField.setPdfEncoding("UniGB-UCS2-H");
		textField.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		textField.setExpression(exp);
		band.addElement(textField);
		
		field = new JRDesignField();
		field.setValueClass(java.lang.Integer.class);
		field.setName("demFail");
		try {
			design.addField(field);
		} catch (JRException e) {
			e.printStackTrace();
		}
		
		exp = new JRDesignExpression();
		exp.setValueClass(java.lang.Integer.class);
		exp.setText("$F{demFail}");
		
		textField = new JRDesignTextField();
		textField.setWidth((columnWidth-150)/5);
		textField.setHeight(30);
		textField.setX(150+2*(columnWidth-150)/5);
		textField.setY(runResultRow4Y);
		textField.setFontSize(15);
		textField.setPdfFontName("STSong-Light");
		textField.setPdfEmbedded(true);
		textField.setPdfEncoding("UniGB-UCS2-H");
		textField.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		textField.setExpression(exp);
		band.addElement(textField);
		
		field = new JRDesignField();
		field.setValueClass(java.lang.Integer.class);
		field.setName("demRead");
		try {
			design.addField(field);
		} catch (JRException e) {
			e.printStackTrace();
		}
		
		exp = new JRDesignExpression();
		exp.setValueClass(java.lang.Integer.class);
		exp.setText("$F{demRead}");
		
		textField = new JRDesignTextField();
		textField.setWidth((columnWidth-150)/5);
		textField.setHeight(30);
		textField.setX(150+3*(columnWidth-150)/5);
		textField.setY(runResultRow4Y);
		textField.setFontSize(15);
		textField.setPdfFontName("STSong-Light");
		textField.setPdfEmbedded(true);
		textField.setPdfEncoding("UniGB-UCS2-H");
		textField.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		textField.setExpression(exp);
		band.addElement(textField);
		
		field = new JRDesignField();
		field.setValueClass(java.lang.String.class);
		field.setName("requirementRate");
		try {
			design.addField(field);
		} catch (JRException e) {
			e.printStackTrace();
		}
		
		exp = new JRDesignExpression();
		exp.setValueClass(java.lang.String.class);
		exp.setText("$F{requirementRate}");
		
		textField = new JRDesignTextField();
		textField.setWidth((columnWidth-150)/5);
		textField.setHeight(30);
		textField.setX(150+4*(columnWidth-150)/5);
		textField.setY(runResultRow4Y);
		textField.setFontSize(15);
		textField.setPdfFontName("STSong-Light");
		textField.setPdfEmbedded(true);
		textField.setPdfEncoding("UniGB-UCS2-H");
		textField.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		textField.setExpression(exp);
		band.addElement(textField);
		
		//RUNREQUIREMENT 覆盖情况
		int runReqX = 0;
		// 290 becomes 325. The three coverage headers sit at y 295, each 800/3 = 266 wide at x 0,
		// 266 and 532. Integer division leaves the last 2 units of the column unused.
		band.setHeight(band.getHeight() + 35); 
		staticText = new JRDesignStaticText();
		staticText.setWidth(columnWidth/3);
		staticText.setHeight(30);
		staticText.setX(runReqX);
		staticText.setY(band.getHeight()-staticText.getHeight());
		staticText.setFontSize(15);
		staticText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		staticText.setText("Req-Run-Number");
		band.addElement(staticText);
		
		// Moves the next cell right by the width just used, so the columns are placed end to end
		// without hard-coded x positions.
		runReqX+=staticText.getWidth();
		
		staticText = new JRDesignStaticText();
		staticText.setWidth(columnWidth/3);
		staticText.setHeight(30);
		staticText.setX(runReqX);
		staticText.setY(band.getHeight()-staticText.getHeight());
		staticText.setFontSize(15);
		staticText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		staticText.setText("Req-Total");
		band.addElement(staticText);
		
		runReqX+=staticText.getWidth();
		
		staticText = new JRDesignStaticText();
		staticText.setWidth(columnWidth/3);
		staticText.setHeight(30);
		staticText.setX(runReqX);
		staticText.setY(band.getHeight()-staticText.getHeight());
		staticText.setFontSize(15);
		staticText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		staticText.setText("Req-Cover-Rate");
		band.addElement(staticText);
		
		// 325 becomes 355. The coverage values form the row at y 325, directly under their
		// headers.
		band.setHeight(band.getHeight() + 30); 
		
		exp = new JRDesignExpression();
		exp.setValueClass(java.lang.Integer.class);
		exp.setText("$F{dembyRuntotal}");
		
		runReqX=0;
		textField = new JRDesignTextField();
		textField.setWidth(columnWidth/3);
		textField.setHeight(30);
		textField.setX(runReqX);
		// Uses the height of the last header element (30), which matches this field's own height,
		// so the value lands at 355 - 30 = 325 like the other two.
		textField.setY(band.getHeight()-staticText.getHeight());
		textField.setFontSize(15);
		textField.setPdfFontName("STSong-Light");
		textField.setPdfEmbedded(true);
		textField.setPdfEncoding("UniGB-UCS2-H");
		textField.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		textField.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		textField.setExpression(exp);
		band.addElement(textField);
		
		// staticText still refers to the "Req-Cover-Rate" header, 266 wide, so the x positions
		// step to 266 and then 532, matching the header columns.
		runReqX+=staticText.getWidth();
		
		field = new JRDesignField();
		field.setValueClass(java.lang.Integer.class);
		field.setName("dembyProjecttotal");
		try {
			design.addField(field);
		} catch (JRException e) {
			e.printStackTrace();
		}
		
		exp = new JRDesignExpression();
		exp.setValueClass(java.lang.Integer.class);
		exp.setText("$F{dembyProjecttotal}");
		
		textField = new JRDesignTextField();
		textField.setWidth(columnWidth/3);
		textField.setHeight(30);
		textField.setX(runReqX);
		textField.setY(band.getHeight()-textField.getHeight());
		textField.setFontSize(15);
		textField.setPdfFontName("STSong-Light");
		textField.setPdfEmbedded(true);
		textField.setPdfEncoding("UniGB-UCS2-H");
		textField.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		textField.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		textField.setExpression(exp);
		band.addElement(textField);
		
		runReqX+=staticText.getWidth();
		
		field = new JRDesignField();
		field.setValueClass(java.lang.String.class);
		field.setName("demCovRate");
		try {
			design.addField(field);
		} catch (JRException e) {
			e.printStackTrace();
		}
		
		exp = new JRDesignExpression();
		exp.setValueClass(java.lang.String.class);
		exp.setText("$F{demCovRate}");
		
		textField = new JRDesignTextField();
		textField.setWidth(columnWidth/3);
		textField.setHeight(30);
		textField.setX(runReqX);
		textField.setY(band.getHeight()-textField.getHeight());
		textField.setFontSize(15);
		textField.setPdfFontName("STSong-Light");
		textField.setPdfEmbedded(true);
		textField.setPdfEncoding("UniGB-UCS2-H");
		textField.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		textField.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		textField.setExpression(exp);
		band.addElement(textField);
		
		//<!-- =============REQUIREMENTS DETAIL======================  -->
		
		if(reqDetails != null && reqDetails.size() > 0){
			// 355 becomes 390. The shaded heading sits at y 360, 5 units below the coverage
			// values.
			band.setHeight(band.getHeight() + 35);
			blueRectX = 0;//可以根据前面的值算出来
			blueRectH = 30;
			blueRectW = columnWidth;
	
		
			rect = new JRDesignRectangle();
			rect.setWidth(blueRectW);
			rect.setHeight(blueRectH);
			rect.setX(blueRectX);
			rect.setY(band.getHeight()-blueRectH);
			rect.setBackcolor(new Color(180,176,235));
			band.addElement(rect); 
	
			int reqInfoLableW = 100;
			int reqInfoLableH = 30;
			int reqInfoLableX = 0;
			int reqInfoLableY = band.getHeight()-reqInfoLableH; 
			
			staticText = new JRDesignStaticText();
			staticText.setWidth(reqInfoLableW);
			staticText.setHeight(reqInfoLableH);
			staticText.setX(reqInfoLableX);
			staticText.setFontSize(15);
			staticText.setY(reqInfoLableY);
			staticText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
			staticText.setText("requirement details");
			band.addElement(staticText);
			//添加表格 表头
			int rowCount = reqDetails.size();
			// Raises the page by the same amount the band grows: one 30-unit header row plus 30
			// per entry. The taller detail band still fits on the page when the design is
			// compiled. For example, 3 entries add 120: the page goes from 860 to 980 and the band
			// from 390 to 510.
			design.setPageHeight(design.getPageHeight() + rowCount*30 + 30);
			band.setHeight(band.getHeight() + rowCount * 30 + 30);
			rect = new JRDesignRectangle();
			rect.setWidth(columnWidth);
			// The frame covers the header row and all data rows, from y 390 to the band's new
			// bottom.
			rect.setHeight(rowCount* 30 + 30);
			rect.setX(0);
			rect.setY(band.getHeight()-rect.getHeight());
			band.addElement(rect);
			
			int reqHeaderRowX = 0;
			// Equals the frame's top, 390. Each loop pass first adds 30, so entry i is drawn at y
			// 390 + 30*(i+1) and the last entry ends at the band's bottom.
			int reqHeaderRowY = band.getHeight() - rowCount*30 - 30;
			
			staticText = new JRDesignStaticText();
			// Five columns, each 800/5 = 160 wide, at x 0, 160, 320, 480 and 640. Together they
			// fill the column exactly.
			staticText.setWidth(columnWidth/5);
			staticText.setHeight(30);
			staticText.setX(reqHeaderRowX);
			staticText.setY(reqHeaderRowY);
			staticText.setFontSize(15);
			staticText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
			staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
			staticText.setText("Req-Name");
			band.addElement(staticText);
			
			reqHeaderRowX += staticText.getWidth();
			
			staticText = new JRDesignStaticText();
			staticText.setWidth(columnWidth/5);
			staticText.setHeight(30);
			staticText.setX(reqHeaderRowX);
			staticText.setY(reqHeaderRowY);
			staticText.setFontSize(15);
			staticText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
			staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
			staticText.setText("Req-ID");
			band.addElement(staticText);
			
			reqHeaderRowX += staticText.getWidth();
			
			staticText = new JRDesignStaticText();
			staticText.setWidth(columnWidth/5);
			staticText.setHeight(30);
			staticText.setX(reqHeaderRowX);
			staticText.setY(reqHeaderRowY);
			staticText.setFontSize(15);
			staticText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
			staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
			staticText.setText("Failed Case");
			band.addElement(staticText);
			
			reqHeaderRowX += staticText.getWidth();
			
			staticText = new JRDesignStaticText();
			staticText.setWidth(columnWidth/5);
			staticText.setHeight(30);
			staticText.setX(reqHeaderRowX);
			staticText.setY(reqHeaderRowY);
			staticText.setFontSize(15);
			staticText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
			staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
			staticText.setText("Success Case");
			band.addElement(staticText);
			
			reqHeaderRowX += staticText.getWidth();
			
			staticText = new JRDesignStaticText();
			staticText.setWidth(columnWidth/5);
			staticText.setHeight(30);
			staticText.setX(reqHeaderRowX);
			staticText.setY(reqHeaderRowY);
			staticText.setFontSize(15);
			staticText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
			staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
			staticText.setText("Not Run Case");
			band.addElement(staticText);
			
			//制表格的每一行
			for(int i=0;i<rowCount;i++){
				
				// Resets the x position to the first column at the start of every row, because the
				// previous row left it past the last cell.
				reqHeaderRowX = 0;
				reqHeaderRowY = reqHeaderRowY + 30;
				
				JSONObject obj = (JSONObject)reqDetails.get(i);
				
				staticText = new JRDesignStaticText();
				staticText.setWidth(columnWidth/5);
				staticText.setHeight(30);
				staticText.setX(reqHeaderRowX);
				staticText.setY(reqHeaderRowY);
				staticText.setFontSize(15);
				staticText.setPdfFontName("STSong-Light");
				staticText.setPdfEmbedded(true);
				staticText.setPdfEncoding("UniGB-UCS2-H");
				staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
				//需求名称
				staticText.setText(obj.getString("runReqName"));
				band.addElement(staticText);
				
				reqHeaderRowX += staticText.getWidth();
				
				staticText = new JRDesignStaticText();
				staticText.setWidth(columnWidth/5);
				staticText.setHeight(30);
				staticText.setX(reqHeaderRowX);
				staticText.setY(reqHeaderRowY);
				staticText.setFontSize(15);
				staticText.setPdfFontName("STSong-Light");
				staticText.setPdfEmbedded(true);
				staticText.setPdfEncoding("UniGB-UCS2-H");
				staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
				//需求ID
				staticText.setText(obj.getString("runReqID"));
				band.addElement(staticText);
				
				reqHeaderRowX += staticText.getWidth();
				
				staticText = new JRDesignStaticText();
				staticText.setWidth(columnWidth/5);
				staticText.setHeight(30);
				staticText.setX(reqHeaderRowX);
				staticText.setY(reqHeaderRowY);
				staticText.setFontSize(15);
				staticText.setPdfFontName("STSong-Light");
				staticText.setPdfEmbedded(true);
				staticText.setPdfEncoding("UniGB-UCS2-H");
				staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
				//失败用例数
				staticText.setText(obj.getString("failedCaseNum"));
				band.addElement(staticText);
				
				reqHeaderRowX += staticText.getWidth();
				
				staticText = new JRDesignStaticText();
				staticText.setWidth(columnWidth/5);
				staticText.setHeight(30);
				staticText.setX(reqHeaderRowX);
				staticText.setY(reqHeaderRowY);
				staticText.setFontSize(15);
				staticText.setPdfFontName("STSong-Light");
				staticText.setPdfEmbedded(true);
				staticText.setPdfEncoding("UniGB-UCS2-H");
				staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
				//成功用例数
				staticText.setText(obj.getString("successCaseNum"));
				band.addElement(staticText);
				
				reqHeaderRowX += staticText.getWidth();
				
				staticText = new JRDesignStaticText();
				staticText.setWidth(columnWidth/5);
				staticText.setHeight(30);
				staticText.setX(reqHeaderRowX);
				staticText.setY(reqHeaderRowY);
				staticText.setFontSize(15);
				staticText.setPdfFontName("STSong-Light");
				staticText.setPdfEmbedded(true);
				staticText.setPdfEncoding("UniGB-UCS2-H");
				staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
				//不运行用例数
				staticText.setText(obj.getString("noRunCaseNum"));
				band.addElement(staticText);
				
				reqHeaderRowX += staticText.getWidth();
				
			}
		}
		
		//<!-- =========All Error Case  ===========  -->
		if(caseDetails != null && caseDetails.size() > 0){
			// Grows by 45 instead of 35. The heading rectangle is placed at the bottom 30 units,
			// which leaves a 15-unit gap above it. With no requirement table: 355 + 45 = 400, and
			// the heading sits at y 370.
			band.setHeight(band.getHeight() + 45);
			
			blueRectX = 0;//可以根据前面的值算出来
			blueRectH = 30;
			blueRectW = columnWidth;
	
		
			rect = new JRDesignRectangle();
			rect.setWidth(blueRectW);
			rect.setHeight(blueRectH);
			rect.setX(blueRectX);
			rect.setY(band.getHeight()-blueRectH);
			rect.setBackcolor(new Color(180,176,235));
			band.addElement(rect); 
	
			int caseInfoLableW = 100;
			int caseInfoLableH = 30;
			int caseInfoLableX = 0;
			int caseInfoLableY = band.getHeight()-caseInfoLableH; 
			
			staticText = new JRDesignStaticText();
			staticText.setWidth(caseInfoLableW);
			staticText.setHeight(caseInfoLableH);
			staticText.setX(caseInfoLableX);
			staticText.setFontSize(15);
			staticText.setY(caseInfoLableY);
			staticText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
			staticText.setText("All Error Case");
			band.addElement(staticText);
			//添加表格 表头
			int rowCount = caseDetails.size();
			// Adds to the page height already raised by the requirement table, if there was one.
			// With 2 entries in each list, the page reaches 860 + 90 + 90 = 1040.
			design.setPageHeight(design.getPageHeight() + rowCount*30 + 30);
			band.setHeight(band.getHeight() + rowCount * 30 + 30);
			rect = new JRDesignRectangle();
			rect.setWidth(columnWidth);
			rect.setHeight(rowCount* 30 + 30);
			rect.setX(0);
			rect.setY(band.getHeight()-rect.getHeight());
			band.addElement(rect);
			
			int caseHeaderRowX = 0;
			// The top of the frame. As in the requirement table, each row adds 30 before drawing,
			// so entry i lands at this y plus 30*(i+1).
			int caseHeaderRowY = band.getHeight() - rowCount*30 - 30;
			
			staticText = new JRDesignStaticText();
			// Only two 160-unit columns, 320 in total, are filled. The remaining 480 units inside
			// the frame stay empty.
			staticText.setWidth(columnWidth/5);
			staticText.setHeight(30);
			staticText.setX(caseHeaderRowX);
			staticText.setY(caseHeaderRowY);
			staticText.setFontSize(15);
			staticText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
			staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
			staticText.setText("Case name");
			band.addElement(staticText);
			
			caseHeaderRowX += staticText.getWidth();
			
			staticText = new JRDesignStaticText();
			staticText.setWidth(columnWidth/5);
			staticText.setHeight(30);
			staticText.setX(caseHeaderRowX);
			staticText.setY(caseHeaderRowY);
			staticText.setFontSize(15);
			staticText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
			staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
			staticText.setText("Case ID");
			band.addElement(staticText);
			
			
			//制表格的每一行
			for(int i=0;i<rowCount;i++){
				
				caseHeaderRowX = 0;
				caseHeaderRowY = caseHeaderRowY + 30;
				
				JSONObject obj = (JSONObject)caseDetails.get(i);
				
				staticText = new JRDesignStaticText();
				staticText.setWidth(columnWidth/5);
				staticText.setHeight(30);
				staticText.setX(caseHeaderRowX);
				staticText.setY(caseHeaderRowY);
				staticText.setFontSize(15);
				staticText.setPdfFontName("STSong-Light");
				staticText.setPdfEmbedded(true);
				staticText.setPdfEncoding("UniGB-UCS2-H");
				staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
				//用例名称
				staticText.setText(obj.getString("runCaseName"));
				band.addElement(staticText);
				
				caseHeaderRowX += staticText.getWidth();
				
				staticText = new JRDesignStaticText();
				staticText.setWidth(columnWidth/5);
				staticText.setHeight(30);
				staticText.setX(caseHeaderRowX);
				staticText.setY(caseHeaderRowY);
				staticText.setFontSize(15);
				staticText.setPdfFontName("STSong-Light");
				staticText.setPdfEmbedded(true);
				staticText.setPdfEncoding("UniGB-UCS2-H");
				staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
				//用例ID
				staticText.setText(obj.getString("runCaseId"));
				band.addElement(staticText);
			}	
		}
		
		// Sets the finished band as the detail section. From this point its height is final, and
		// it must fit the page height set on the design.
		design.setDetail(band);
	
	}
	
	/**
	 * 添加页脚
	 * 
	 */
	private void addPageFooter() {
		;
	}
	
	/**
	 * 添加最后一页的最后
	 * 
	 */
	private void addLastPageFooter() {
		;
	}
	
	/**
	 * 添加背景
	 * 
	 */
	private void addBackground() {
		;
	}
	
	/**
	 * 添加报表的末端
	 * @param design : 主报表设计
	 * 
	 */
	private void addSummary(JasperDesign design) {
		// Builds the summary band printed once after all detail copies. It holds a shaded "Run
		// Chart" heading, three chart captions, and three subreports side by side under them. Each
		// subreport takes its compiled file path from a String report parameter that preview fills
		// in. Its rows come from a List field of the record, wrapped in a bean collection data
		// source. Summary expressions are evaluated after the last record, so the lists used come
		// from that record.
		JRDesignRectangle rect;
		int blueRectW;
		int blueRectH;
		
		int runChartLabelW;
		int runChartLabelH;
		int runChartLabelX;
		int runChartLabelY;
		
		int componentChartLabelW;
		int componentChartLabelH;
		int componentChartLabelX;
		int componentChartLabelY;
		
		int caseChartLabelW;
		int caseChartLabelH;
		int caseChartLabelX;
		int caseChartLabelY;
		
		int reqChartLabelW;
		int reqChartLabelH;
		int reqChartLabelX;
		int reqChartLabelY;
		
		int componentChartW;
		int componentChartH;
		int componentChartX;
		int componentChartY;
		
		int caseChartW;
		int caseChartH;
		int caseChartX;
		int caseChartY;
				
		JRDesignSubreport subreport;
		
		JRDesignBand band = new JRDesignBand();
		// Starts at 45 so the 30-unit heading can sit at y 15, with 15 units of space above it
		// after the detail content.
		band.setHeight(45);
		
		blueRectH = 30;
		blueRectW = columnWidth;

		rect = new JRDesignRectangle();
		rect.setWidth(blueRectW);
		rect.setHeight(blueRectH);
		rect.setX(0);
		rect.setY(band.getHeight()-rect.getHeight());
		rect.setBackcolor(new Color(180,176,235));
		band.addElement(rect); 

		runChartLabelW = 150;
		runChartLabelH = 30;
		runChartLabelX = 0;
		runChartLabelY = band.getHeight()-runChartLabelH; //运算后放置

		JRDesignStaticText staticText = new JRDesignStaticText();
		staticText.setWidth(runChartLabelW);
		staticText.setHeight(runChartLabelH);
		staticText.setFontSize(15);
		staticText.setX(runChartLabelX);
		staticText.setY(runChartLabelY);
		staticText.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		staticText.setText("Run Chart");
		band.addElement(staticText);
		
		// 45 becomes 80. The three captions sit at y 50, each 800/3 = 266 wide, at x 0, 266 and
		// 532.
		band.setHeight(band.getHeight() + 35);
		
		componentChartLabelW = columnWidth/3;
		componentChartLabelH = 30;
		componentChartLabelX = 0;
		componentChartLabelY = band.getHeight()- componentChartLabelH; 

		staticText = new JRDesignStaticText();
		staticText.setWidth(componentChartLabelW);
		staticText.setHeight(componentChartLabelH);
		staticText.setFontSize(15);
		staticText.setX(componentChartLabelX);
		staticText.setY(componentChartLabelY);
		staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		staticText.setText("Component Chart");
		band.addElement(staticText);
		
		caseChartLabelW = columnWidth/3;
		caseChartLabelH = 30;
		// Placed directly after the component caption: 266 + 0 = 266. The requirement caption
		// follows at 266 + 266 = 532.
		caseChartLabelX = componentChartLabelW + componentChartLabelX;
		caseChartLabelY = band.getHeight()- caseChartLabelH; 

		staticText = new JRDesignStaticText();
		staticText.setWidth(caseChartLabelW);
		staticText.setHeight(caseChartLabelH);
		staticText.setFontSize(15);
		staticText.setX(caseChartLabelX);
		staticText.setY(caseChartLabelY);
		staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		staticText.setText("Case Chart");
		band.addElement(staticText);
		
		reqChartLabelW = columnWidth/3;
		reqChartLabelH = 30;
		reqChartLabelX = caseChartLabelW + caseChartLabelX;
		reqChartLabelY = band.getHeight()- reqChartLabelH; 

		staticText = new JRDesignStaticText();
		staticText.setWidth(reqChartLabelW);
		staticText.setHeight(reqChartLabelH);
		staticText.setFontSize(15);
		staticText.setX(reqChartLabelX);
		staticText.setY(reqChartLabelY);
		staticText.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		staticText.setText("Requirement Chart");
		band.addElement(staticText);
		
		// 80 becomes 260. The 170-unit subreports are placed at y 260 - 170 = 90, which leaves 10
		// units between the captions and the charts.
		band.setHeight(band.getHeight() + 180);
		
		//子报表的路径
		JRDesignParameter parameter = new JRDesignParameter();
		parameter.setValueClass(java.lang.String.class);
		parameter.setName("comReportPath");
		try {
			design.addParameter(parameter);
		} catch (JRException e1) {
			e1.printStackTrace();
		}
		
		JRDesignExpression exp = new JRDesignExpression();
		exp.setValueClass(java.lang.String.class);
		// At fill time this evaluates to the path string. JasperReports loads the compiled
		// subreport from that location.
		exp.setText("$P{comReportPath}");
		
		//设置字段
		JRDesignField componentField = new JRDesignField();
		// Declared as java.util.List so the data source expression below can pass it straight into
		// the JRBeanCollectionDataSource constructor. The record's property must hold a collection
		// of beans whose properties match the subreport's fields.
		componentField.setValueClass(java.util.List.class);
		componentField.setName("comList");
		try {
			design.addField(componentField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		JRDesignExpression dataSetExp = new JRDesignExpression();
		dataSetExp.setValueClass(net.sf.jasperreports.engine.data.JRBeanCollectionDataSource.class);
		// A new data source is built from the record's list each time the subreport is filled. The
		// subreport reads its rows from it, not from the main report's data.
		dataSetExp.setText("new net.sf.jasperreports.engine.data.JRBeanCollectionDataSource($F{comList})");
		
		subreport = new JRDesignSubreport(null);
		componentChartW = columnWidth/3;
		componentChartH = 170;
		componentChartX = 0;
		// 260 - 170 = 90, the same y as the other two subreports, so the three charts line up.
		componentChartY = band.getHeight()-componentChartH; 

		subreport.setWidth(componentChartW);
		subreport.setHeight(componentChartH);
		subreport.setX(componentChartX);
		subreport.setY(componentChartY);
		subreport.setExpression(exp);
		subreport.setDataSourceExpression(dataSetExp);
		band.addElement(subreport);
		
		//子报表的路径
		parameter = new JRDesignParameter();
		parameter.setValueClass(java.lang.String.class);
		parameter.setName("caseReportPath");
		try {
			design.addParameter(parameter);
		} catch (JRException e1) {
			e1.printStackTrace();
		}
		exp = new JRDesignExpression();
		exp.setValueClass(java.lang.String.class);
		exp.setText("$P{caseReportPath}");
		
		
		//设置字段
		componentField = new JRDesignField();
		componentField.setValueClass(java.util.List.class);
		componentField.setName("caseList");
		try {
			design.addField(componentField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		dataSetExp = new JRDesignExpression();
		dataSetExp.setValueClass(net.sf.jasperreports.engine.data.JRBeanCollectionDataSource.class);
		dataSetExp.setText("new net.sf.jasperreports.engine.data.JRBeanCollectionDataSource($F{caseList})");
		
		subreport = new JRDesignSubreport(null);
		caseChartW = columnWidth/3;
		caseChartH = 170;
		// Starts where the component chart ends: 266 + 0 = 266.
		caseChartX = componentChartW+componentChartX;
		caseChartY = band.getHeight()-caseChartH; 

		subreport.setWidth(caseChartW);
		subreport.setHeight(caseChartH);
		subreport.setX(caseChartX);
		subreport.setY(caseChartY);
		subreport.setExpression(exp);
		subreport.setDataSourceExpression(dataSetExp);
		band.addElement(subreport);
		
		//子报表的路径
		parameter = new JRDesignParameter();
		parameter.setValueClass(java.lang.String.class);
		parameter.setName("reqReportPath");
		try {
			design.addParameter(parameter);
		} catch (JRException e1) {
			e1.printStackTrace();
		}
		exp = new JRDesignExpression();
		exp.setValueClass(java.lang.String.class);
		exp.setText("$P{reqReportPath}");
		
		//设置字段
		componentField = new JRDesignField();
		componentField.setValueClass(java.util.List.class);
		componentField.setName("reqList");
		try {
			design.addField(componentField);
		} catch (JRException e) {
			e.printStackTrace();
		}
		dataSetExp = new JRDesignExpression();
		dataSetExp.setValueClass(net.sf.jasperreports.engine.data.JRBeanCollectionDataSource.class);
		dataSetExp.setText("new net.sf.jasperreports.engine.data.JRBeanCollectionDataSource($F{reqList})");
		
		subreport = new JRDesignSubreport(null);
		subreport.setWidth(columnWidth/3);
		subreport.setHeight(170);
		// Continues the same chain: 266 + 266 = 532. The chart is 266 wide, so it ends at 798 of
		// the 800-unit column.
		subreport.setX(caseChartW+caseChartX);
		subreport.setY(band.getHeight()-subreport.getHeight());
		subreport.setExpression(exp);
		
		subreport.setDataSourceExpression(dataSetExp);
		band.addElement(subreport);
		
		
		// Sets the summary section. It is not forced onto a new page, so it follows the last
		// detail copy when enough space remains.
		design.setSummary(band);
	}
	
	/**
	 * 编译主报表设计
	 * @param reqDetails : 需求执行情况
	 * @param caseDetails : 错误用例详细信息
	 * @throws JRException  
	 * 
	 */
	private JasperReport compileDesign(List reqDetails, List caseDetails) throws JRException {
		// The order matters. addDetail must run before compile because it raises the design's page
		// height and declares most fields. addSummary declares the three path parameters and list
		// fields that preview's map and the beans must supply. compileReport throws JRException
		// for designs it rejects, such as a failed field declaration above, and preview passes
		// that on.
		JasperDesign design = createDesign();
		addTitle(design);
		addPageHeader(design);
		addColumnHeader(design);
		addDetail(design,reqDetails,caseDetails);
		addSummary(design);
		return JasperCompileManager.compileReport(design);
	}
	
	
	/**
	 * 预览主报表
	 * @throws Exception  
	 * 
	 */
	public JasperPrint preview(Map parameter, List dataSourceList) throws Exception {
		
		// Joins the SUBREPORT_DIR value and the file name with no separator, so that value must
		// already end with one. If the key is missing, string concatenation turns the null into
		// the text "null" at the start of the path. The caller's map is changed in place and must
		// support put.
		String comSubJasperPath = parameter.get("SUBREPORT_DIR") + "auto_report_classicT_subreport4.jasper";
	    parameter.put("comReportPath", comSubJasperPath);
	    
	    String caseSubJasperPath = parameter.get("SUBREPORT_DIR") + "auto_report_classicT_subreport2.jasper";
	    parameter.put("caseReportPath", caseSubJasperPath);
	    
	    String reqSubJasperPath = parameter.get("SUBREPORT_DIR") + "auto_report_classicT_subreport3.jasper";
	    parameter.put("reqReportPath", reqSubJasperPath);  
	    
	    
	    // Both lists stay null when there are no records. addDetail then skips the requirement and
	    // error-case sections and the page keeps its height of 860.
	    List reqDetails = null; //需求执行情况
		List caseDetails = null; //错误用例详细信息
		if(dataSourceList != null && !dataSourceList.isEmpty()){
			// Only the first record's requirement and case lists are used to lay out the detail
			// tables. An empty list is treated like a null list, and the first element
			// must be a LogReportForm.
			LogReportForm log = (LogReportForm)dataSourceList.get(0);
			reqDetails = log.getReqDetailList();
			caseDetails = log.getCaseDetailList();
		}
		// Compiles a new design for this call and fills it in one step. The parameter map supplies
		// the three subreport paths. The bean data source over dataSourceList supplies the detail
		// and summary fields by property name, and the detail band repeats once per record.
		JasperPrint print = JasperFillManager.fillReport(
				compileDesign(reqDetails, caseDetails), 
				parameter, 
				new JRBeanCollectionDataSource(dataSourceList));
		
		return print;
	}
}
