/*
 * Builds a JasperReports report for one manual test run entirely in code, compiles it, fills it
 * and returns a JasperPrint. preview is the entry point. It stores two subreport paths in the
 * parameter map, reads the requirement rows and failed-case rows from the first ReportRunForm in
 * the list, and passes them to buildReport. buildReport creates one fresh JasperDesign and runs
 * it, in order, through the title, page header, column header, detail and summary builders; each
 * builder attaches its band and registers the fields and parameters its expressions use, and the
 * design is compiled last. The requirement and failed-case rows are written into the detail band
 * as fixed text, so the layout depends on the data and a new report is compiled on every call
 * before the whole list is filled into it.
 */
package com.ixvavex.manualtest.struts.action;

import com.ixvavex.manualtest.form.ReportRunForm;

import java.util.ArrayList;
import java.util.Iterator;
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

import org.apache.commons.beanutils.BasicDynaBean;
import org.apache.commons.beanutils.BasicDynaClass;
import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaProperty;

/**
 * Holds only layout sizes, which the shown code reads but never writes; all per-report state lives
 * in the JasperDesign created inside buildReport, so repeated preview calls do not affect each
 * other's layout.
 */
public class ReportProcess { 

	//页面宽度，下面两个同理。 
	private int pageWidth = 1000; 
	/**
	 * This is only the starting page height. addDetail raises the design's page height (not this
	 * field) by the height of each of its two tables: with 2 requirement rows and 1 failed case
	 * the page becomes 1000 + (2*30+35) + (1*30+35) = 1160. The margin field below is computed
	 * from pageWidth and columnWidth at initialization, so both must be declared above it; it
	 * gives (1000 - 900) / 2 = 50 on each side.
	 */
	private int pageHeight = 1000; 
	 
	//精细部分宽度 
	private int columnWidth = 900; 
	 
	//左右边界宽度，为了让水平居中 
	private int horizontalMargin = ( pageWidth - columnWidth) / 2; 
	  
	//页面头部高度 
	private int pageHeaderHeight = 45; 
	 
	//表格（字段）头部高度 
	private int columnHeaderHeight = 0; 
	
	
	/**
	 * Runs the builders on one shared design in a fixed order and compiles last, because
	 * compilation checks every $F and $P expression against the fields and parameters the builders
	 * registered. list1 supplies the requirement rows and list2 the failed-case rows; either may
	 * be null and then yields a table with its header only. Throws JRException from field
	 * registration in addDetail or from compilation.
	 */
	private JasperReport buildReport(List list1,List list2) throws JRException { 
		  //创建模型对象 
		  JasperDesign design = this.createDesign(); 
		  //创建标题 
		  this.addTitle(design); 
		  //创建页眉 
		  this.addPageHeader(design); 
		  //创建表格头部 
		  this.addColumnHeader(design); 
		  //创建表格中部 
		  this.addDetail(design,list1,list2); 
		  //创建表格尾部 
		  this.addSummary(design);
		  //编译模板 
		  return JasperCompileManager.compileReport(design); 
	}
	
	/**
	 * Sets the page geometry every other builder relies on: each band is laid out against
	 * columnWidth, and addDetail later enlarges the page height set here.
	 */
	private JasperDesign createDesign(){ 
		  //创建模型类，并做一些属性设置 
		  JasperDesign design = new JasperDesign(); 
		  design.setName("statistics"); //设置模板名称 
		  design.setPrintOrder(JasperDesign.PRINT_ORDER_VERTICAL);//设置打印顺序 
		  design.setOrientation(JasperDesign.ORIENTATION_PORTRAIT);//设置为纵向打印（还有一种打印是横向打印） 
		  design.setPageWidth(pageWidth); 
		  design.setPageHeight(pageHeight); 
		  // Left margin 50 plus column width 900 plus right margin 50 adds up exactly to the page
		  // width of 1000; widening the column without shrinking the margins makes the sum exceed
		  // the page width, which the report compiler rejects.
		  design.setColumnWidth(columnWidth); 
		  design.setColumnSpacing(0);//我们设置为0 
		  design.setLeftMargin(horizontalMargin); 
		  design.setRightMargin(horizontalMargin); 
		  // The 60 top and 30 bottom margins take 90 of the page height away from the bands; the
		  // growing detail band is matched by an equal page-height increase in addDetail so it
		  // keeps fitting.
		  design.setTopMargin(60); 
		  design.setBottomMargin(30); 
		  //当没有数据时的显示方式 
		  design.setWhenNoDataType(JasperDesign.WHEN_NO_DATA_TYPE_BLANK_PAGE); 
		  design.setTitleNewPage(false);//标题置于新页面开头，我们设置否 
		  design.setSummaryNewPage(false);//将总结置于新页面的开头，我们设置否 
		  return design; 
	} 

	//创建标题 
	private JasperDesign addTitle(JasperDesign design){ 
		  // The title band is 50 high: a rule at y=0, 30 px of centered title text, a second rule
		  // at y=30, and 20 px of space below it before the page header. It prints once, at the
		  // top of the first page.
		  JRDesignBand band = new JRDesignBand(); 
		  band.setHeight(50); 
		   
		  //上边界划线 
		  JRDesignLine lineFirst = new JRDesignLine(); 
		  lineFirst.setWidth(columnWidth); 
		  band.addElement(lineFirst); 
		   
		  //标题字 
		  JRDesignStaticText textField = new JRDesignStaticText(); 
		  textField.setWidth(columnWidth); 
		  textField.setHeight(30); 
		  // Every text element in the report repeats these three PDF settings, which select an
		  // embedded CJK font and encoding so the Chinese labels can render in PDF export; any new
		  // text element needs the same three settings.
		  textField.setPdfFontName("STSong-Light"); 
		  textField.setPdfEmbedded(true); 
		  textField.setPdfEncoding("UniGB-UCS2-H"); 
		   
		  textField.setText("手工测试报告");
		  textField.setFontSize(20); 
		  textField.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER); 
		  band.addElement(textField); 
		   
		  //下边界划线 
		  JRDesignLine line = new JRDesignLine(); 
		  line.setWidth(columnWidth); 
		  // Places the lower rule directly under the 30-high title text.
		  line.setY(30); 
		  band.addElement(line); 
		   
		  // The returned object is the same design that was passed in; buildReport does not use
		  // the return value.
		  design.setTitle(band); 
		  return design; 
	} 
	
	//创建页眉 
	private void addPageHeader(JasperDesign design){ 
		 // The page header prints on every page, so the project name repeats at the top of each
		 // page of a long report.
		 JRDesignBand band = new JRDesignBand();//页眉是一个段 
		  band.setHeight(pageHeaderHeight); //设置段高度 
		   
		  //创建栏位，与后面的projectName表达式对应 
		  JRDesignField field=new JRDesignField(); 
		  // The name must match a readable property of the beans in the data source (the
		  // ReportRunForm list given to preview); JRBeanCollectionDataSource looks values up by
		  // this name while filling.
		  field.setName("projectName"); 
		  field.setValueClass(java.lang.String.class); 
		   
		  // addField throws JRException when a field with the same name is already registered;
		  // here the exception is only printed and the header is still built. No field name is
		  // registered twice in the shown builders.
		  try { 
		   design.addField(field); //加入模型类 
		  } catch (JRException e) { 
		   e.printStackTrace(); 
		  } 
		   
		  //创建文字 
		  JRDesignStaticText textFieldTitle = new JRDesignStaticText(); 
		  textFieldTitle.setText("项目名称 : "); 
		  textFieldTitle.setFontSize(15); 
		  textFieldTitle.setBold(true); 
		  // The label is 80 wide and 35 high; the value field below starts at x=80 and is offset 2
		  // px down, so label and value sit side by side on one line.
		  textFieldTitle.setWidth(80); 
		  textFieldTitle.setHeight(35); 
		  textFieldTitle.setPdfFontName("STSong-Light"); 
		  textFieldTitle.setPdfEmbedded(true); 
		  textFieldTitle.setPdfEncoding("UniGB-UCS2-H"); 
		  band.addElement(textFieldTitle); 
		   
		  JRDesignTextField textField = new JRDesignTextField(); 
		  textField.setFontSize(15); 
		  textField.setWidth(200); 
		  textField.setHeight(30); 
		  textField.setX(80); 
		  textField.setY(2); 
		  textField.setPdfFontName("STSong-Light"); 
		  textField.setPdfEmbedded(true); 
		  textField.setPdfEncoding("UniGB-UCS2-H"); 
		  JRDesignExpression jRExpression = new JRDesignExpression(); 
		  jRExpression.setValueClass(java.lang.String.class);//跟JRField上面设置的类型相同 
		  jRExpression.setText("$F{projectName}");//$F 是这个表达式是字段 field 
		  // The expression is evaluated per record at fill time, so the header shows the project
		  // name of the record being printed.
		  textField.setExpression(jRExpression); 
		   
		  band.addElement(textField); 
		   
		  design.setPageHeader(band);//将创建的页眉装入jasper模型 
	} 
	  
	//创建表格字段头部（表格头部，table的Header） 
	private void addColumnHeader(JasperDesign design){ 
		  // With height 0 the column header band exists but takes no vertical space, so the detail
		  // starts directly under the page header.
		  JRDesignBand band = new JRDesignBand(); 
		  band.setHeight(columnHeaderHeight); 
		   
		  design.setColumnHeader(band); 
	} 
	  
	/**
	 * Builds the entire report body as one detail band, printed once per bean in the data source.
	 * Each section first adds its height to the band and then places its elements at the band
	 * height minus their own height, so every new row lands at the current bottom. Requirement and
	 * failed-case rows are copied from the JSON lists into static text at build time, so they look
	 * the same for every record, and both tables also raise the page height. Throws JRException if
	 * a field name is registered twice.
	 */
	@SuppressWarnings("unchecked")
	private void addDetail(JasperDesign design, List list1, List list2) throws JRException { 
		  JRDesignBand band = new JRDesignBand(); 
		  //此处的+=还有多处+=均是在一层段里增加元素，因为所有的元素都是直接加到添加段的，多处的+=是在累加高度 
		  int startx=0;
		  int starty=0;
		  int iindex=0;
		  int jindex=0;
		  // A new band starts at height 0, so this first section bar covers y 0 to 35.
		  band.setHeight(band.getHeight() + 35); 
		  JRDesignRectangle rectangle_run_basicInfo=new JRDesignRectangle();
		  rectangle_run_basicInfo.setWidth(columnWidth);
		  rectangle_run_basicInfo.setHeight(35);
		  rectangle_run_basicInfo.setX(0);
		  rectangle_run_basicInfo.setY(0);
		  // Every section title bar in the detail and summary bands uses this same fill color.
		  rectangle_run_basicInfo.setBackcolor(new java.awt.Color(180,176,235));
		  band.addElement(rectangle_run_basicInfo);
		  
		  JRDesignStaticText text_run_basicInfo = new JRDesignStaticText();//运行基本信息标题 
		  text_run_basicInfo.setText(" 运行基本信息"); 
		  text_run_basicInfo.setWidth(200); 
		  text_run_basicInfo.setHeight(30);
		  text_run_basicInfo.setX(0);
		  text_run_basicInfo.setY(0);
		  text_run_basicInfo.setFontSize(15);
		  // The 30-high caption is centered vertically within its own box and sits at the top of
		  // the 35-high bar.
		  text_run_basicInfo.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		  text_run_basicInfo.setPdfFontName("STSong-Light"); 
		  text_run_basicInfo.setPdfEmbedded(true); 
		  text_run_basicInfo.setPdfEncoding("UniGB-UCS2-H");
		  band.addElement(text_run_basicInfo); 
		  
		  // Second row: the band grows from 35 to 70, so the 30-high label is placed at y = 70 -
		  // 30 = 40.
		  band.setHeight(band.getHeight() + 35);
		  JRDesignStaticText text_run_planName = new JRDesignStaticText();//计划名称标题 
		  text_run_planName.setText("测试集名称 : "); 
		  text_run_planName.setWidth(90); 
		  text_run_planName.setHeight(30);
		  text_run_planName.setX(0);
		  text_run_planName.setY(band.getHeight()-text_run_planName.getHeight());
		  text_run_planName.setFontSize(15);
		  text_run_planName.setPdfFontName("STSong-Light"); 
		  text_run_planName.setPdfEmbedded(true); 
		  text_run_planName.setPdfEncoding("UniGB-UCS2-H");
		  band.addElement(text_run_planName); 
		  
		 //创建栏位 
		  JRDesignField field=new JRDesignField(); 
		  field.setName("planName"); 
		  field.setValueClass(java.lang.String.class); 
		  design.addField(field); 
		  
		  JRDesignTextField textField_run_planName = new JRDesignTextField(); 
		  // Left half of the row: a 90 px label, then the value from x=90 with width 900/2 - 90 =
		  // 360, ending exactly at x=450 where the right half begins.
		  textField_run_planName.setWidth(columnWidth/2-90); 
		  textField_run_planName.setHeight(30);
		  textField_run_planName.setX(90);
		  // The +1 places each value one pixel below its label (y=41 here); every value field in
		  // the three info rows uses the same offset.
		  textField_run_planName.setY(band.getHeight()-text_run_planName.getHeight()+1);
		  textField_run_planName.setFontSize(15);
		  textField_run_planName.setPdfFontName("STSong-Light"); 
		  textField_run_planName.setPdfEmbedded(true); 
		  textField_run_planName.setPdfEncoding("UniGB-UCS2-H");
		  JRDesignExpression jRExpression = new JRDesignExpression(); 
		  jRExpression.setText("$F{planName}"); 
		  jRExpression.setValueClass(java.lang.String.class);//如果是Double或其他，请在此修改 
		  textField_run_planName.setExpression(jRExpression); 
		  band.addElement(textField_run_planName); 

		  
		  JRDesignStaticText text_run_name = new JRDesignStaticText();
		  text_run_name.setText("运行名称 : "); 
		  text_run_name.setWidth(75); 
		  text_run_name.setHeight(30);
		  // The right half starts at 900/2 = 450; its value field begins at 450 + 75 = 525, after
		  // the 75-wide label.
		  text_run_name.setX(columnWidth/2);
		  text_run_name.setY(band.getHeight()-text_run_name.getHeight());
		  text_run_name.setFontSize(15);
		  text_run_name.setPdfFontName("STSong-Light"); 
		  text_run_name.setPdfEmbedded(true); 
		  text_run_name.setPdfEncoding("UniGB-UCS2-H");
		  band.addElement(text_run_name); 
		  
		  //创建栏位 
		  JRDesignField field_runName=new JRDesignField(); 
		  field_runName.setName("runName"); 
		  field_runName.setValueClass(java.lang.String.class); 
		  design.addField(field_runName); 
		  
		  JRDesignTextField textField_run_name = new JRDesignTextField(); 
		  textField_run_name.setWidth(columnWidth/2-90); 
		  textField_run_name.setHeight(30);
		  textField_run_name.setX(columnWidth/2+75);
		  textField_run_name.setY(band.getHeight()-text_run_name.getHeight()+1);
		  textField_run_name.setFontSize(15);
		  textField_run_name.setPdfFontName("STSong-Light"); 
		  textField_run_name.setPdfEmbedded(true); 
		  textField_run_name.setPdfEncoding("UniGB-UCS2-H");
		  JRDesignExpression jRExpress_runName = new JRDesignExpression(); 
		  jRExpress_runName.setText("$F{runName}"); 
		  jRExpress_runName.setValueClass(java.lang.String.class);//如果是Double或其他，请在此修改 
		  textField_run_name.setExpression(jRExpress_runName); 
		  band.addElement(textField_run_name); 
		  
		  // Third row: the band grows to 100, so this row sits at y=70 and splits the width into
		  // thirds of 900/3 = 300.
		  band.setHeight(band.getHeight() + 30);
		  JRDesignStaticText text_run_userName = new JRDesignStaticText(); 
		  text_run_userName.setText("运行人 : "); 
		  text_run_userName.setWidth(65); 
		  text_run_userName.setHeight(30);
		  text_run_userName.setX(0);
		  text_run_userName.setY(band.getHeight()-text_run_userName.getHeight());
		  text_run_userName.setFontSize(15);
		  text_run_userName.setPdfFontName("STSong-Light"); 
		  text_run_userName.setPdfEmbedded(true); 
		  text_run_userName.setPdfEncoding("UniGB-UCS2-H");
		  band.addElement(text_run_userName); 
		  
		  JRDesignField field_userName = new JRDesignField(); 
		  field_userName.setName("userName"); 
		  field_userName.setValueClass(java.lang.String.class); 
		  design.addField(field_userName); 
		  
		  JRDesignTextField textField_run_userName = new JRDesignTextField(); 
		  // The value starts at x=65 and is 300 - 65 = 235 wide, so it ends at the 300 boundary
		  // where the next third starts.
		  textField_run_userName.setWidth(columnWidth/3-65); 
		  textField_run_userName.setHeight(30);
		  textField_run_userName.setX(65);
		  textField_run_userName.setY(band.getHeight()-text_run_userName.getHeight()+1);
		  textField_run_userName.setFontSize(15);
		  textField_run_userName.setPdfFontName("STSong-Light"); 
		  textField_run_userName.setPdfEmbedded(true); 
		  textField_run_userName.setPdfEncoding("UniGB-UCS2-H");
		  JRDesignExpression jRExpress_userName = new JRDesignExpression(); 
		  jRExpress_userName.setText("$F{userName}"); 
		  jRExpress_userName.setValueClass(java.lang.String.class);//如果是Double或其他，请在此修改 
		  textField_run_userName.setExpression(jRExpress_userName); 
		  band.addElement(textField_run_userName); 
		  
		  JRDesignStaticText text_run_startDate = new JRDesignStaticText(); 
		  text_run_startDate.setText("运行时间 : "); 
		  text_run_startDate.setWidth(75); 
		  text_run_startDate.setHeight(30);
		  text_run_startDate.setX(columnWidth/3);
		  text_run_startDate.setY(band.getHeight()-text_run_startDate.getHeight());
		  text_run_startDate.setFontSize(15);
		  text_run_startDate.setPdfFontName("STSong-Light"); 
		  text_run_startDate.setPdfEmbedded(true); 
		  text_run_startDate.setPdfEncoding("UniGB-UCS2-H");
		  band.addElement(text_run_startDate); 
		  
		  JRDesignField field_startDate=new JRDesignField(); 
		  field_startDate.setName("runStartDate"); 
		  field_startDate.setValueClass(java.lang.String.class); 
		  design.addField(field_startDate); 
		  
		  JRDesignTextField textField_run_startDate = new JRDesignTextField(); 
		  textField_run_startDate.setWidth(columnWidth/3-65); 
		  textField_run_startDate.setHeight(30);
		  textField_run_startDate.setX(columnWidth/3+75);
		  textField_run_startDate.setY(band.getHeight()-text_run_startDate.getHeight()+1);
		  textField_run_startDate.setFontSize(15);
		  textField_run_startDate.setPdfFontName("STSong-Light"); 
		  textField_run_startDate.setPdfEmbedded(true); 
		  textField_run_startDate.setPdfEncoding("UniGB-UCS2-H");
		  JRDesignExpression jRExpress_startDate = new JRDesignExpression(); 
		  jRExpress_startDate.setText("$F{runStartDate}"); 
		  jRExpress_startDate.setValueClass(java.lang.String.class);//如果是Double或其他，请在此修改 
		  textField_run_startDate.setExpression(jRExpress_startDate); 
		  band.addElement(textField_run_startDate); 
		  
		  JRDesignStaticText text_run_endDate = new JRDesignStaticText(); 
		  text_run_endDate.setText("结束时间 : "); 
		  text_run_endDate.setWidth(75); 
		  text_run_endDate.setHeight(30);
		  // Integer math divides first and then doubles, giving 300*2 = 600; with a column width
		  // not divisible by 3 this differs from 2*width/3.
		  text_run_endDate.setX(columnWidth/3*2);
		  text_run_endDate.setY(band.getHeight()-text_run_endDate.getHeight());
		  text_run_endDate.setFontSize(15);
		  text_run_endDate.setPdfFontName("STSong-Light"); 
		  text_run_endDate.setPdfEmbedded(true); 
		  text_run_endDate.setPdfEncoding("UniGB-UCS2-H");
		  band.addElement(text_run_endDate); 
		  
		  JRDesignField field_runEndDate=new JRDesignField(); 
		  field_runEndDate.setName("runEndDate"); 
		  field_runEndDate.setValueClass(java.lang.String.class); 
		  design.addField(field_runEndDate); 
		  
		  JRDesignTextField textField_run_endDate = new JRDesignTextField(); 
		  textField_run_endDate.setWidth(columnWidth/3-75); 
		  textField_run_endDate.setHeight(30);
		  // The last value runs from 600 + 75 = 675 for 300 - 75 = 225 px, ending at the column
		  // edge of 900.
		  textField_run_endDate.setX(columnWidth/3*2+75);
		  textField_run_endDate.setY(band.getHeight()-text_run_endDate.getHeight()+1);
		  textField_run_endDate.setFontSize(15);
		  textField_run_endDate.setPdfFontName("STSong-Light"); 
		  textField_run_endDate.setPdfEmbedded(true); 
		  textField_run_endDate.setPdfEncoding("UniGB-UCS2-H");
		  JRDesignExpression jRExpress_endDate = new JRDesignExpression(); 
		  jRExpress_endDate.setText("$F{runEndDate}"); 
		  jRExpress_endDate.setValueClass(java.lang.String.class);//如果是Double或其他，请在此修改 
		  textField_run_endDate.setExpression(jRExpress_endDate); 
		  band.addElement(textField_run_endDate);
		  
		  // The band grows to 135, so the second section title bar fills y 100 to 135.
		  band.setHeight(band.getHeight() + 35);
		  JRDesignRectangle rectangle_run_result_title = new JRDesignRectangle();
		  rectangle_run_result_title.setWidth(columnWidth);
		  rectangle_run_result_title.setHeight(35);
		  rectangle_run_result_title.setX(0);
		  rectangle_run_result_title.setY(band.getHeight()- rectangle_run_result_title.getHeight());
		  rectangle_run_result_title.setBackcolor(new java.awt.Color(180,176,235));
		  band.addElement(rectangle_run_result_title);
		  
		  JRDesignStaticText text_run_result_title = new JRDesignStaticText();//运行结果标题 
		  text_run_result_title.setText(" 手工运行状况"); 
		  text_run_result_title.setWidth(200); 
		  text_run_result_title.setHeight(33);
		  text_run_result_title.setX(0);
		  // The y uses the bar's height (35) rather than the caption's (33), so the caption's top
		  // lines up with the bar's top at y=100.
		  text_run_result_title.setY(band.getHeight()- rectangle_run_result_title.getHeight()); 
		  text_run_result_title.setFontSize(15);
		  text_run_result_title.setPdfFontName("STSong-Light"); 
		  text_run_result_title.setPdfEmbedded(true); 
		  text_run_result_title.setPdfEncoding("UniGB-UCS2-H");
		  text_run_result_title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		  band.addElement(text_run_result_title); 
		  
		  // The band grows to 230; a 95-high box from y=135 frames the 3 x 8 statistics grid.
		  band.setHeight(band.getHeight()+95);
		  JRDesignRectangle rectangle_run_result = new JRDesignRectangle();
		  rectangle_run_result.setWidth(columnWidth);
		  rectangle_run_result.setHeight(95);
		  rectangle_run_result.setY(band.getHeight()- rectangle_run_result.getHeight());
		  band.addElement(rectangle_run_result);
		  
		  // Empty top-left cell of the grid; its 112-wide slot keeps the header labels to its
		  // right in line with the row labels below it.
		  JRDesignStaticText text_run_empty = new JRDesignStaticText();//佔位 
		  text_run_empty.setText(""); 
		  text_run_empty.setWidth(112); 
		  text_run_empty.setHeight(30);
		  text_run_empty.setFontSize(12);
		  // Grid rows are placed by counting back from the band bottom in 30 px steps: the header
		  // row at 230 - 90 = 140, the case row at 230 - 60 = 170, and the requirement row at 230
		  // - 30 = 200. The 5 px left over lies between the box top at 135 and the first row.
		  text_run_empty.setY(band.getHeight()-text_run_empty.getHeight()*3);
		  band.addElement(text_run_empty); 
		  // Each grid column is 112 wide; eight columns end at 8*112 = 896, inside the 900 width.
		  // The header cells land at x = 112, 224, 336, 448, 560, 672 and 784.
		  startx=112;
		  
		  JRDesignStaticText text_run_allNumber = new JRDesignStaticText();
		  text_run_allNumber.setText("运行总数"); 
		  text_run_allNumber.setWidth(112); 
		  text_run_allNumber.setHeight(30);
		  text_run_allNumber.setFontSize(12);
		  text_run_allNumber.setPdfFontName("STSong-Light"); 
		  text_run_allNumber.setPdfEmbedded(true); 
		  text_run_allNumber.setPdfEncoding("UniGB-UCS2-H");
		  text_run_allNumber.setY(band.getHeight()-text_run_allNumber.getHeight()*3);
		  text_run_allNumber.setX(startx);
		  text_run_allNumber.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER); 
		  band.addElement(text_run_allNumber); 
		  startx=startx+112;
		  
		  JRDesignStaticText text_run_successNumber = new JRDesignStaticText();
		  text_run_successNumber.setText("成功数"); 
		  text_run_successNumber.setWidth(112); 
		  text_run_successNumber.setHeight(30);
		  text_run_successNumber.setFontSize(12);
		  text_run_successNumber.setPdfFontName("STSong-Light"); 
		  text_run_successNumber.setPdfEmbedded(true); 
		  text_run_successNumber.setPdfEncoding("UniGB-UCS2-H");
		  text_run_successNumber.setY(band.getHeight()-text_run_successNumber.getHeight()*3);
		  text_run_successNumber.setX(startx);
		  text_run_successNumber.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER); 
		  band.addElement(text_run_successNumber); 
		  startx=startx+112;
		  
		  JRDesignStaticText text_run_failNumber = new JRDesignStaticText();
		  text_run_failNumber.setText("失败数"); 
		  text_run_failNumber.setWidth(112); 
		  text_run_failNumber.setHeight(30);
		  text_run_failNumber.setFontSize(12);
		  text_run_failNumber.setPdfFontName("STSong-Light"); 
		  text_run_failNumber.setPdfEmbedded(true); 
		  text_run_failNumber.setPdfEncoding("UniGB-UCS2-H");
		  text_run_failNumber.setY(band.getHeight()-text_run_failNumber.getHeight()*3);
		  text_run_failNumber.setX(startx);
		  text_run_failNumber.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER); 
		  band.addElement(text_run_failNumber); 
		  startx=startx+112;
		  
		  JRDesignStaticText text_run_notrunNumber = new JRDesignStaticText();
		  text_run_notrunNumber.setText("未执行数"); 
		  text_run_notrunNumber.setWidth(112); 
		  text_run_notrunNumber.setHeight(30);
		  text_run_notrunNumber.setFontSize(12);
		  text_run_notrunNumber.setPdfFontName("STSong-Light"); 
		  text_run_notrunNumber.setPdfEmbedded(true); 
		  text_run_notrunNumber.setPdfEncoding("UniGB-UCS2-H");
		  text_run_notrunNumber.setY(band.getHeight()-text_run_notrunNumber.getHeight()*3);
		  text_run_notrunNumber.setX(startx);
		  text_run_notrunNumber.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER); 
		  band.addElement(text_run_notrunNumber); 
		  startx=startx+112;
		  
		  JRDesignStaticText text_run_task_statics = new JRDesignStaticText();
		  text_run_task_statics.setText("项目需求总数"); 
		  text_run_task_statics.setWidth(112); 
		  text_run_task_statics.setHeight(30);
		  text_run_task_statics.setFontSize(12);
		  text_run_task_statics.setPdfFontName("STSong-Light"); 
		  text_run_task_statics.setPdfEmbedded(true); 
		  text_run_task_statics.setPdfEncoding("UniGB-UCS2-H");
		  text_run_task_statics.setY(band.getHeight()-text_run_task_statics.getHeight()*3);
		  text_run_task_statics.setX(startx);
		  text_run_task_statics.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER); 
		  band.addElement(text_run_task_statics); 
		  startx=startx+112;
		  
		  JRDesignStaticText text_run_success_rate = new JRDesignStaticText();
		  text_run_success_rate.setText("成功率"); 
		  text_run_success_rate.setWidth(112); 
		  text_run_success_rate.setHeight(30);
		  text_run_success_rate.setFontSize(12);
		  text_run_success_rate.setPdfFontName("STSong-Light"); 
		  text_run_success_rate.setPdfEmbedded(true); 
		  text_run_success_rate.setPdfEncoding("UniGB-UCS2-H");
		  text_run_success_rate.setY(band.getHeight()-text_run_success_rate.getHeight()*3);
		  text_run_success_rate.setX(startx);
		  text_run_success_rate.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER); 
		  band.addElement(text_run_success_rate); 
		  startx=startx+112;
		  
		  JRDesignStaticText text_run_coverage_rate = new JRDesignStaticText();
		  text_run_coverage_rate.setText("覆盖率"); 
		  text_run_coverage_rate.setWidth(112); 
		  text_run_coverage_rate.setHeight(30);
		  text_run_coverage_rate.setFontSize(12);
		  text_run_coverage_rate.setPdfFontName("STSong-Light"); 
		  text_run_coverage_rate.setPdfEmbedded(true); 
		  text_run_coverage_rate.setPdfEncoding("UniGB-UCS2-H");
		  text_run_coverage_rate.setY(band.getHeight()-text_run_coverage_rate.getHeight()*3);
		  text_run_coverage_rate.setX(startx);
		  text_run_coverage_rate.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER); 
		  band.addElement(text_run_coverage_rate); 
		  
		  
		  JRDesignStaticText text_run_case = new JRDesignStaticText();
		  text_run_case.setText("用例"); 
		  text_run_case.setWidth(112); 
		  text_run_case.setHeight(30);
		  text_run_case.setFontSize(12);
		  text_run_case.setPdfFontName("STSong-Light"); 
		  text_run_case.setPdfEmbedded(true); 
		  text_run_case.setPdfEncoding("UniGB-UCS2-H");
		  // The row label sits at the default x=0, and the row's values then restart at startx =
		  // 112, under the first header column.
		  text_run_case.setY(band.getHeight()-text_run_case.getHeight()*2);
		  text_run_case.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER); 
		  band.addElement(text_run_case); 
		  startx=112;
		  
		  // These count fields are declared Integer and each expression repeats that class;
		  // changing a type means changing the field, its expression and the bean property that
		  // feeds it together.
		  JRDesignField field_caseAll=new JRDesignField(); 
		  field_caseAll.setValueClass(java.lang.Integer.class); 
		  field_caseAll.setName("caseTotal"); 
		  design.addField(field_caseAll); 
		  JRDesignExpression jRExpress_caseall = new JRDesignExpression(); 
		  jRExpress_caseall.setValueClass(java.lang.Integer.class);//如果是Double或其他，请在此修改 
		  jRExpress_caseall.setText("$F{caseTotal}"); 

		  JRDesignTextField text_run_case_all = new JRDesignTextField();
		  text_run_case_all.setWidth(112); 
		  text_run_case_all.setHeight(30);
		  text_run_case_all.setFontSize(12);
		  text_run_case_all.setPdfFontName("STSong-Light"); 
		  text_run_case_all.setPdfEmbedded(true); 
		  text_run_case_all.setPdfEncoding("UniGB-UCS2-H");
		  text_run_case_all.setY(band.getHeight()-text_run_case.getHeight()*2);
		  text_run_case_all.setX(startx);
		  text_run_case_all.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		  text_run_case_all.setExpression(jRExpress_caseall); 
		  band.addElement(text_run_case_all); 
		  startx=startx+112;
		  
		  JRDesignField field_caseSusccess=new JRDesignField(); 
		  field_caseSusccess.setValueClass(java.lang.Integer.class); 
		  field_caseSusccess.setName("successCase"); 
		  design.addField(field_caseSusccess); 
		  JRDesignExpression jRExpress_casesuccess = new JRDesignExpression(); 
		  jRExpress_casesuccess.setValueClass(java.lang.Integer.class);//如果是Double或其他，请在此修改 
		  jRExpress_casesuccess.setText("$F{successCase}");
		  
		  JRDesignTextField text_run_case_success = new JRDesignTextField();
		  text_run_case_success.setWidth(112); 
		  text_run_case_success.setHeight(30);
		  text_run_case_success.setFontSize(12);
		  text_run_case_success.setPdfFontName("STSong-Light"); 
		  text_run_case_success.setPdfEmbedded(true); 
		  text_run_case_success.setPdfEncoding("UniGB-UCS2-H");
		  text_run_case_success.setY(band.getHeight()-text_run_case_success.getHeight()*2);
		  text_run_case_success.setX(startx);
		  text_run_case_success.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER); 
		  text_run_case_success.setExpression(jRExpress_casesuccess); 
		  band.addElement(text_run_case_success); 
		  startx=startx+112;
		  
		  JRDesignField field_caseFail=new JRDesignField(); 
		  field_caseFail.setValueClass(java.lang.Integer.class); 
		  // Like every field here, this name must match the bean's property name exactly,
		  // character for character.
		  field_caseFail.setName("fialCase"); 
		  design.addField(field_caseFail); 
		  JRDesignExpression jRExpress_casefail = new JRDesignExpression(); 
		  jRExpress_casefail.setValueClass(java.lang.Integer.class);//如果是Double或其他，请在此修改 
		  jRExpress_casefail.setText("$F{fialCase}"); 

		  JRDesignTextField text_run_case_fail = new JRDesignTextField();
		  text_run_case_fail.setWidth(112); 
		  text_run_case_fail.setHeight(30);
		  text_run_case_fail.setFontSize(12);
		  text_run_case_fail.setPdfFontName("STSong-Light"); 
		  text_run_case_fail.setPdfEmbedded(true); 
		  text_run_case_fail.setPdfEncoding("UniGB-UCS2-H");
		  text_run_case_fail.setY(band.getHeight()-text_run_case_fail.getHeight()*2);
		  text_run_case_fail.setX(startx);
		  text_run_case_fail.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER); 
		  text_run_case_fail.setExpression(jRExpress_casefail);
		  band.addElement(text_run_case_fail); 
		  startx=startx+112;
		  
		  JRDesignField field_notexecuteCase=new JRDesignField(); 
		  field_notexecuteCase.setValueClass(java.lang.Integer.class); 
		  field_notexecuteCase.setName("notexecuteCase"); 
		  design.addField(field_notexecuteCase); 
		  JRDesignExpression jRExpress_notexecuteCase = new JRDesignExpression(); 
		  jRExpress_notexecuteCase.setValueClass(java.lang.Integer.class);//如果是Double或其他，请在此修改 
		  jRExpress_notexecuteCase.setText("$F{notexecuteCase}"); 

		  JRDesignTextField text_run_case_notexecute = new JRDesignTextField();
		  text_run_case_notexecute.setWidth(112); 
		  text_run_case_notexecute.setHeight(30);
		  text_run_case_notexecute.setFontSize(12);
		  text_run_case_notexecute.setPdfFontName("STSong-Light"); 
		  text_run_case_notexecute.setPdfEmbedded(true); 
		  text_run_case_notexecute.setPdfEncoding("UniGB-UCS2-H");
		  text_run_case_notexecute.setY(band.getHeight()-text_run_case_notexecute.getHeight()*2);
		  text_run_case_notexecute.setX(startx);
		  text_run_case_notexecute.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER); 
		  text_run_case_notexecute.setExpression(jRExpress_notexecuteCase);
		  band.addElement(text_run_case_notexecute); 
		  startx=startx+112;
		  
		  JRDesignStaticText text_run_case_projectTotal = new JRDesignStaticText();
		  // Fixed "--" text fills the case row's cell under the fifth header at x=560, keeping the
		  // case rate at 672 and the second "--" at 784 under their headers.
		  text_run_case_projectTotal.setText("--"); 
		  text_run_case_projectTotal.setWidth(112); 
		  text_run_case_projectTotal.setHeight(30);
		  text_run_case_projectTotal.setFontSize(12);
		  text_run_case_projectTotal.setPdfFontName("STSong-Light"); 
		  text_run_case_projectTotal.setPdfEmbedded(true); 
		  text_run_case_projectTotal.setPdfEncoding("UniGB-UCS2-H");
		  text_run_case_projectTotal.setY(band.getHeight()-text_run_case_projectTotal.getHeight()*2);
		  text_run_case_projectTotal.setX(startx);
		  text_run_case_projectTotal.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		  band.addElement(text_run_case_projectTotal); 
		  startx=startx+112;
		  
		  JRDesignField field_caseRate=new JRDesignField(); 
		  // The rate fields are Strings, so whatever text the bean supplies is printed as is and
		  // the report applies no number formatting.
		  field_caseRate.setValueClass(java.lang.String.class); 
		  field_caseRate.setName("caseRate"); 
		  design.addField(field_caseRate); 
		  JRDesignExpression jRExpress_caseRate = new JRDesignExpression(); 
		  jRExpress_caseRate.setValueClass(java.lang.String.class);//如果是Double或其他，请在此修改 
		  jRExpress_caseRate.setText("$F{caseRate}"); 

		  JRDesignTextField text_run_case_rate = new JRDesignTextField();
		  text_run_case_rate.setWidth(112); 
		  text_run_case_rate.setHeight(30);
		  text_run_case_rate.setFontSize(12);
		  text_run_case_rate.setPdfFontName("STSong-Light"); 
		  text_run_case_rate.setPdfEmbedded(true); 
		  text_run_case_rate.setPdfEncoding("UniGB-UCS2-H");
		  text_run_case_rate.setY(band.getHeight()-text_run_case_rate.getHeight()*2);
		  text_run_case_rate.setX(startx);
		  text_run_case_rate.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER); 
		  text_run_case_rate.setExpression(jRExpress_caseRate);
		  band.addElement(text_run_case_rate); 
		  startx=startx+112;
		  
		  JRDesignStaticText text_run_requirement_rate = new JRDesignStaticText();
		  text_run_requirement_rate.setText("--"); 
		  text_run_requirement_rate.setWidth(112); 
		  text_run_requirement_rate.setHeight(30);
		  text_run_requirement_rate.setFontSize(12);
		  text_run_requirement_rate.setPdfFontName("STSong-Light"); 
		  text_run_requirement_rate.setPdfEmbedded(true); 
		  text_run_requirement_rate.setPdfEncoding("UniGB-UCS2-H");
		  text_run_requirement_rate.setY(band.getHeight()-text_run_requirement_rate.getHeight()*2);
		  text_run_requirement_rate.setX(startx);
		  text_run_requirement_rate.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		  band.addElement(text_run_requirement_rate);
		  
		  
		  JRDesignStaticText text_run_demand = new JRDesignStaticText();
		  text_run_demand.setText("需求"); 
		  text_run_demand.setWidth(112); 
		  text_run_demand.setHeight(30);
		  text_run_demand.setFontSize(12);
		  text_run_demand.setPdfFontName("STSong-Light"); 
		  text_run_demand.setPdfEmbedded(true); 
		  text_run_demand.setPdfEncoding("UniGB-UCS2-H");
		  // The third grid row sits at y=200, in the last 30 px of the box. Its cells hold rundem,
		  // demsuccess and demfail, then "--" at 448, then projectdem, demsuccV and
		  // requirementCoverageRate at 560, 672 and 784.
		  text_run_demand.setY(band.getHeight()-text_run_demand.getHeight());
		  text_run_demand.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER); 
		  band.addElement(text_run_demand); 
		  startx=112;
		  
		  JRDesignField field_runTotalDem=new JRDesignField(); 
		  field_runTotalDem.setValueClass(java.lang.Integer.class); 
		  field_runTotalDem.setName("rundem"); 
		  design.addField(field_runTotalDem); 
		  JRDesignExpression jRExpress_runTotalDem = new JRDesignExpression(); 
		  jRExpress_runTotalDem.setValueClass(java.lang.Integer.class);//如果是Double或其他，请在此修改 
		  jRExpress_runTotalDem.setText("$F{rundem}"); 

		  JRDesignTextField text_run_total_demand = new JRDesignTextField();
		  text_run_total_demand.setWidth(112); 
		  text_run_total_demand.setHeight(30);
		  text_run_total_demand.setFontSize(12);
		  text_run_total_demand.setPdfFontName("STSong-Light"); 
		  text_run_total_demand.setPdfEmbedded(true); 
		  text_run_total_demand.setPdfEncoding("UniGB-UCS2-H");
		  text_run_total_demand.setY(band.getHeight()-text_run_total_demand.getHeight());
		  text_run_total_demand.setX(startx);
		  text_run_total_demand.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER); 
		  text_run_total_demand.setExpression(jRExpress_runTotalDem);
		  band.addElement(text_run_total_demand); 
		  startx=startx+112;
		  
		  JRDesignField field_demsuccess=new JRDesignField(); 
		  field_demsuccess.setValueClass(java.lang.Integer.class); 
		  field_demsuccess.setName("demsuccess"); 
		  design.addField(field_demsuccess); 
		  JRDesignExpression jRExpress_demsuccess = new JRDesignExpression(); 
		  jRExpress_demsuccess.setValueClass(java.lang.Integer.class);//如果是Double或其他，请在此修改 
		  jRExpress_demsuccess.setText("$F{demsuccess}"); 

		  JRDesignTextField text_run_demand_success = new JRDesignTextField();
		  text_run_demand_success.setWidth(112); 
		  text_run_demand_success.setHeight(30);
		  text_run_demand_success.setFontSize(12);
		  text_run_demand_success.setPdfFontName("STSong-Light"); 
		  text_run_demand_success.setPdfEmbedded(true); 
		  text_run_demand_success.setPdfEncoding("UniGB-UCS2-H");
		  text_run_demand_success.setY(band.getHeight()-text_run_demand_success.getHeight());
		  text_run_demand_success.setX(startx);
		  text_run_demand_success.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER); 
		  text_run_demand_success.setExpression(jRExpress_demsuccess);
		  band.addElement(text_run_demand_success); 
		  startx=startx+112;
		  
		  JRDesignField field_demfail=new JRDesignField(); 
		  field_demfail.setValueClass(java.lang.Integer.class); 
		  field_demfail.setName("demfail"); 
		  design.addField(field_demfail); 
		  JRDesignExpression jRExpress_demfail = new JRDesignExpression(); 
		  jRExpress_demfail.setValueClass(java.lang.Integer.class);//如果是Double或其他，请在此修改 
		  jRExpress_demfail.setText("$F{demfail}"); 
		  
		  JRDesignTextField text_run_demand_fail = new JRDesignTextField();
		  text_run_demand_fail.setWidth(112); 
		  text_run_demand_fail.setHeight(30);
		  text_run_demand_fail.setFontSize(12);
		  text_run_demand_fail.setPdfFontName("STSong-Light"); 
		  text_run_demand_fail.setPdfEmbedded(true); 
		  text_run_demand_fail.setPdfEncoding("UniGB-UCS2-H");
		  text_run_demand_fail.setY(band.getHeight()-text_run_demand_fail.getHeight());
		  text_run_demand_fail.setX(startx);
		  text_run_demand_fail.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER); 
		  text_run_demand_fail.setExpression(jRExpress_demfail);
		  band.addElement(text_run_demand_fail); 
		  startx=startx+112;
		  
		  JRDesignStaticText text_run_demand_notRun = new JRDesignStaticText();
		  text_run_demand_notRun.setText("--"); 
		  text_run_demand_notRun.setWidth(112); 
		  text_run_demand_notRun.setHeight(30);
		  text_run_demand_notRun.setFontSize(12);
		  text_run_demand_notRun.setPdfFontName("STSong-Light"); 
		  text_run_demand_notRun.setPdfEmbedded(true); 
		  text_run_demand_notRun.setPdfEncoding("UniGB-UCS2-H");
		  text_run_demand_notRun.setY(band.getHeight()-text_run_demand_notRun.getHeight());
		  text_run_demand_notRun.setX(startx);
		  text_run_demand_notRun.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		  band.addElement(text_run_demand_notRun);
		  startx=startx+112;
		  
		  JRDesignField field_projectDem=new JRDesignField(); 
		  field_projectDem.setValueClass(java.lang.Integer.class); 
		  field_projectDem.setName("projectdem"); 
		  design.addField(field_projectDem); 
		  JRDesignExpression jRExpress_projectDem = new JRDesignExpression(); 
		  jRExpress_projectDem.setValueClass(java.lang.Integer.class);//如果是Double或其他，请在此修改 
		  jRExpress_projectDem.setText("$F{projectdem}");
		  
		  JRDesignTextField text_run_projectTotalDem = new JRDesignTextField();
		  text_run_projectTotalDem.setWidth(112); 
		  text_run_projectTotalDem.setHeight(30);
		  text_run_projectTotalDem.setFontSize(12);
		  text_run_projectTotalDem.setPdfFontName("STSong-Light"); 
		  text_run_projectTotalDem.setPdfEmbedded(true); 
		  text_run_projectTotalDem.setPdfEncoding("UniGB-UCS2-H");
		  text_run_projectTotalDem.setY(band.getHeight()-text_run_projectTotalDem.getHeight());
		  text_run_projectTotalDem.setX(startx);
		  text_run_projectTotalDem.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER); 
		  text_run_projectTotalDem.setExpression(jRExpress_projectDem);
		  band.addElement(text_run_projectTotalDem); 
		  startx=startx+112;
		  
		  JRDesignField field_demsuccV=new JRDesignField(); 
		  field_demsuccV.setValueClass(java.lang.String.class); 
		  field_demsuccV.setName("demsuccV"); 
		  design.addField(field_demsuccV); 
		  JRDesignExpression jRExpress_demsuccV = new JRDesignExpression(); 
		  jRExpress_demsuccV.setValueClass(java.lang.String.class);//如果是Double或其他，请在此修改 
		  jRExpress_demsuccV.setText("$F{demsuccV}");
		  
		  JRDesignTextField text_run_demand_succV = new JRDesignTextField();
		  text_run_demand_succV.setWidth(112); 
		  text_run_demand_succV.setHeight(30);
		  text_run_demand_succV.setFontSize(12);
		  text_run_demand_succV.setPdfFontName("STSong-Light"); 
		  text_run_demand_succV.setPdfEmbedded(true); 
		  text_run_demand_succV.setPdfEncoding("UniGB-UCS2-H");
		  text_run_demand_succV.setY(band.getHeight()-text_run_demand_succV.getHeight());
		  text_run_demand_succV.setX(startx);
		  text_run_demand_succV.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER); 
		  text_run_demand_succV.setExpression(jRExpress_demsuccV);
		  band.addElement(text_run_demand_succV); 
		  startx=startx+112;
		  
		  JRDesignField field_projectCR=new JRDesignField(); 
		  field_projectCR.setValueClass(java.lang.String.class); 
		  field_projectCR.setName("requirementCoverageRate"); 
		  design.addField(field_projectCR); 
		  JRDesignExpression jRExpress_projectCR = new JRDesignExpression(); 
		  jRExpress_projectCR.setValueClass(java.lang.String.class);//如果是Double或其他，请在此修改 
		  jRExpress_projectCR.setText("$F{requirementCoverageRate}"); 
		  
		  JRDesignTextField text_run_projectRequirementRate = new JRDesignTextField();
		  text_run_projectRequirementRate.setWidth(112); 
		  text_run_projectRequirementRate.setHeight(30);
		  text_run_projectRequirementRate.setFontSize(12);
		  text_run_projectRequirementRate.setPdfFontName("STSong-Light"); 
		  text_run_projectRequirementRate.setPdfEmbedded(true); 
		  text_run_projectRequirementRate.setPdfEncoding("UniGB-UCS2-H");
		  text_run_projectRequirementRate.setY(band.getHeight()-text_run_projectRequirementRate.getHeight());
		  text_run_projectRequirementRate.setX(startx);
		  text_run_projectRequirementRate.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER); 
		  text_run_projectRequirementRate.setExpression(jRExpress_projectCR);
		  band.addElement(text_run_projectRequirementRate); 
		  
		  // The section bar layout used below: the band grows by 45, and the bar is 45 - 10 = 35
		  // high at the bottom, leaving a 10 px gap above it.
		  int requirementRunHeight=45;
		  band.setHeight(band.getHeight()+requirementRunHeight);
		  JRDesignRectangle rectangle_requirementRun_title = new JRDesignRectangle();
		  rectangle_requirementRun_title.setWidth(columnWidth);
		  rectangle_requirementRun_title.setHeight(requirementRunHeight-10);
		  rectangle_requirementRun_title.setBackcolor(new java.awt.Color(180,176,235));
		  rectangle_requirementRun_title.setY(band.getHeight()- rectangle_requirementRun_title.getHeight());
		  band.addElement(rectangle_requirementRun_title);
		  
		  JRDesignStaticText text_requirementRun_title = new JRDesignStaticText();//需求运行明细标题 
		  text_requirementRun_title.setText(" 需求运行明细"); 
		  text_requirementRun_title.setWidth(200); 
		  text_requirementRun_title.setHeight(33);
		  text_requirementRun_title.setPdfFontName("STSong-Light"); 
		  text_requirementRun_title.setPdfEmbedded(true); 
		  text_requirementRun_title.setPdfEncoding("UniGB-UCS2-H");
		  // band - 45 + 10 is the bar's top, so the caption starts where the bar starts.
		  text_requirementRun_title.setY(band.getHeight()-requirementRunHeight+10); 
		  text_requirementRun_title.setFontSize(15);
		  text_requirementRun_title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		  band.addElement(text_requirementRun_title); 
		  
		  // A null list is treated as empty: the table then holds only its header row and still
		  // adds 35 px.
		  if(list1==null){
			  list1=new ArrayList();
		  }
		  // A 30 px header row plus 5 px padding plus 30 px per requirement; for 3 requirements
		  // this is 3*30 + 35 = 125. The same amount is added to both the band and the page
		  // height.
		  int runHeight=list1.size()*30+35;
		  band.setHeight(band.getHeight()+runHeight); 
		  design.setPageHeight(design.getPageHeight()+runHeight);
		  JRDesignRectangle rectangle_requirementRun_table = new JRDesignRectangle();
		  rectangle_requirementRun_table.setWidth(columnWidth);
		  rectangle_requirementRun_table.setHeight(runHeight);
		  rectangle_requirementRun_table.setY(band.getHeight()- rectangle_requirementRun_table.getHeight());
		  band.addElement(rectangle_requirementRun_table);
		  
		  // From here on, runHeight is the distance from the band bottom to the current row's top.
		  // The header sits at bottom - 120, 5 px inside the box, and each later row subtracts 30,
		  // so 3 rows land at bottom - 90, - 60 and - 30, with the last one ending at the band
		  // bottom.
		  runHeight=runHeight-5;
		  String[] needHeaders=new String[]{"需求名称","需求编号","失败用例数","成功用例数","未执行用例数"};
		  int hcount=needHeaders.length;
		  // Five header cells of 900/5 = 180 px each, at x = 0, 180, 360, 540 and 720; starty is
		  // still 0 here because nothing above has changed it.
		  for(iindex=0;iindex<hcount;iindex++){
			  JRDesignStaticText text_requirementRun_content_header = new JRDesignStaticText();//需求运行情况头部 
			  text_requirementRun_content_header.setText(needHeaders[iindex]); 
			  text_requirementRun_content_header.setWidth(columnWidth/5); 
			  text_requirementRun_content_header.setHeight(30);
			  text_requirementRun_content_header.setFontSize(12);
			  text_requirementRun_content_header.setPdfFontName("STSong-Light"); 
			  text_requirementRun_content_header.setPdfEmbedded(true); 
			  text_requirementRun_content_header.setPdfEncoding("UniGB-UCS2-H");
			  text_requirementRun_content_header.setY(band.getHeight()-runHeight); 
			  text_requirementRun_content_header.setX(starty);
			  text_requirementRun_content_header.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
			  band.addElement(text_requirementRun_content_header); 
			  starty=starty+text_requirementRun_content_header.getWidth();
		  }
		  
		  int icount=list1.size();
		  // starty is reset for every row so each row starts again at x=0.
		  for(iindex=0;iindex<icount;iindex++){
			  starty=0;
			  runHeight=runHeight-30;
			  // Each element must be a JSONObject, or the cast throws ClassCastException. The
			  // row's cell texts are its reqName, reqId, failed, success and notRun values, read
			  // with getString.
			  JSONObject json=(JSONObject)list1.get(iindex);
			  JRDesignStaticText text_requirementRun_content_name = new JRDesignStaticText();//需求运行情况内容 
			  // The value is fixed text baked in at build time, not an expression, so it does not
			  // change with the record being printed.
			  text_requirementRun_content_name.setText(json.getString("reqName")); 
			  text_requirementRun_content_name.setWidth(columnWidth/5); 
			  text_requirementRun_content_name.setHeight(30);
			  text_requirementRun_content_name.setFontSize(12);
			  text_requirementRun_content_name.setPdfFontName("STSong-Light"); 
			  text_requirementRun_content_name.setPdfEmbedded(true); 
			  text_requirementRun_content_name.setPdfEncoding("UniGB-UCS2-H");
			  text_requirementRun_content_name.setY(band.getHeight()-runHeight); 
			  text_requirementRun_content_name.setX(starty);
			  text_requirementRun_content_name.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
			  band.addElement(text_requirementRun_content_name);
			  starty=starty+text_requirementRun_content_name.getWidth();
			  
			  JRDesignStaticText text_requirementRun_content_id = new JRDesignStaticText();//需求运行情况内容 
			  text_requirementRun_content_id.setText(json.getString("reqId")); 
			  text_requirementRun_content_id.setWidth(columnWidth/5); 
			  text_requirementRun_content_id.setHeight(30);
			  text_requirementRun_content_id.setFontSize(12);
			  text_requirementRun_content_id.setPdfFontName("STSong-Light"); 
			  text_requirementRun_content_id.setPdfEmbedded(true); 
			  text_requirementRun_content_id.setPdfEncoding("UniGB-UCS2-H");
			  text_requirementRun_content_id.setY(band.getHeight()-runHeight); 
			  text_requirementRun_content_id.setX(starty);
			  text_requirementRun_content_id.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
			  band.addElement(text_requirementRun_content_id);
			  starty=starty+text_requirementRun_content_name.getWidth();
			  
			  JRDesignStaticText text_requirementRun_content_fail = new JRDesignStaticText();//需求运行情况内容 
			  text_requirementRun_content_fail.setText(json.getString("failed")); 
			  text_requirementRun_content_fail.setWidth(columnWidth/5); 
			  text_requirementRun_content_fail.setHeight(30);
			  text_requirementRun_content_fail.setFontSize(12);
			  text_requirementRun_content_fail.setPdfFontName("STSong-Light"); 
			  text_requirementRun_content_fail.setPdfEmbedded(true); 
			  text_requirementRun_content_fail.setPdfEncoding("UniGB-UCS2-H");
			  text_requirementRun_content_fail.setY(band.getHeight()-runHeight); 
			  text_requirementRun_content_fail.setX(starty);
			  text_requirementRun_content_fail.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
			  band.addElement(text_requirementRun_content_fail);
			  starty=starty+text_requirementRun_content_fail.getWidth();
			  
			  JRDesignStaticText text_requirementRun_content_success = new JRDesignStaticText();//需求运行情况内容 
			  text_requirementRun_content_success.setText(json.getString("success")); 
			  text_requirementRun_content_success.setWidth(columnWidth/5); 
			  text_requirementRun_content_success.setHeight(30);
			  text_requirementRun_content_success.setFontSize(12);
			  text_requirementRun_content_success.setPdfFontName("STSong-Light"); 
			  text_requirementRun_content_success.setPdfEmbedded(true); 
			  text_requirementRun_content_success.setPdfEncoding("UniGB-UCS2-H");
			  text_requirementRun_content_success.setY(band.getHeight()-runHeight); 
			  text_requirementRun_content_success.setX(starty);
			  text_requirementRun_content_success.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
			  band.addElement(text_requirementRun_content_success);
			  starty=starty+text_requirementRun_content_success.getWidth();
			  
			  JRDesignStaticText text_requirementRun_content_notrun = new JRDesignStaticText();//需求运行情况内容 
			  text_requirementRun_content_notrun.setText(json.getString("notRun")); 
			  text_requirementRun_content_notrun.setWidth(columnWidth/5); 
			  text_requirementRun_content_notrun.setHeight(30);
			  text_requirementRun_content_notrun.setFontSize(12);
			  text_requirementRun_content_notrun.setPdfFontName("STSong-Light"); 
			  text_requirementRun_content_notrun.setPdfEmbedded(true); 
			  text_requirementRun_content_notrun.setPdfEncoding("UniGB-UCS2-H");
			  text_requirementRun_content_notrun.setY(band.getHeight()-runHeight); 
			  text_requirementRun_content_notrun.setX(starty);
			  text_requirementRun_content_notrun.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
			  band.addElement(text_requirementRun_content_notrun);
			  starty=starty+text_requirementRun_content_notrun.getWidth();
		  }
		  
		  // The same 45/35/10 bar layout as the requirement section, here heading the failed-case
		  // list.
		  int subReportHeight=45;
		  band.setHeight(band.getHeight()+subReportHeight);
		  JRDesignRectangle rectangle_subReport_title = new JRDesignRectangle();
		  rectangle_subReport_title.setWidth(columnWidth);
		  rectangle_subReport_title.setHeight(subReportHeight-10);
		  rectangle_subReport_title.setBackcolor(new java.awt.Color(180,176,235));
		  rectangle_subReport_title.setY(band.getHeight()- rectangle_subReport_title.getHeight());
		  band.addElement(rectangle_subReport_title);
		  
		  JRDesignStaticText text_subReport_title = new JRDesignStaticText();
		  text_subReport_title.setText(" 所有错误用例"); 
		  text_subReport_title.setFontSize(15);
		  text_subReport_title.setWidth(200); 
		  text_subReport_title.setHeight(33);
		  text_subReport_title.setPdfFontName("STSong-Light"); 
		  text_subReport_title.setPdfEmbedded(true); 
		  text_subReport_title.setPdfEncoding("UniGB-UCS2-H");
		  // -45 + 10 equals the bar's top only while subReportHeight is 45; changing that variable
		  // also means changing this literal.
		  text_subReport_title.setY(band.getHeight()-45+10); 
		  text_subReport_title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		  band.addElement(text_subReport_title); 
		  
		  if(list2==null){
			  list2=new ArrayList();
		  }
		  // Sized the same way as the requirement table: 30 px per failed case plus 35, added to
		  // both the band and the page height; one failed case gives 65.
		  runHeight=list2.size()*30+35;
		  band.setHeight(band.getHeight()+runHeight);
		  design.setPageHeight(design.getPageHeight()+runHeight);//页面高度增高 
		  
		  JRDesignRectangle rectangle_subReport_content = new JRDesignRectangle();
		  rectangle_subReport_content.setWidth(columnWidth);
		  rectangle_subReport_content.setHeight(runHeight);
		  rectangle_subReport_content.setY(band.getHeight()- rectangle_subReport_content.getHeight());
		  band.addElement(rectangle_subReport_content);
		  
		  runHeight=runHeight-5;
		  // The reset is needed because the requirement loops leave starty at 900; without it the
		  // case headers would start at the right edge of the column.
		  starty=0;
		  String[] subHeaders=new String[]{"用例名称","用例编号"};
		  int hcount2=subHeaders.length;
		  // Two header cells of 900/2 = 450 px, at x = 0 and 450.
		  for(jindex=0;jindex<hcount2;jindex++){
			  JRDesignStaticText text_subReport_content_header = new JRDesignStaticText();//错误用例头部 
			  text_subReport_content_header.setText(subHeaders[jindex]); 
			  text_subReport_content_header.setWidth(columnWidth/2); 
			  text_subReport_content_header.setHeight(30);
			  text_subReport_content_header.setFontSize(12);
			  text_subReport_content_header.setPdfFontName("STSong-Light"); 
			  text_subReport_content_header.setPdfEmbedded(true); 
			  text_subReport_content_header.setPdfEncoding("UniGB-UCS2-H");
			  text_subReport_content_header.setY(band.getHeight()-runHeight); 
			  text_subReport_content_header.setX(starty);
			  text_subReport_content_header.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
			  band.addElement(text_subReport_content_header); 
			  starty=starty+text_subReport_content_header.getWidth();
		  }
		  
		  int icount2=list2.size();
		  for(jindex=0;jindex<icount2;jindex++){
			  starty=0;
			  runHeight=runHeight-30;
			  // Each element must be a JSONObject carrying caseName and caseId; its row is stacked
			  // 30 px below the previous one, down to the band bottom, as in the requirement
			  // table.
			  JSONObject json=(JSONObject)list2.get(jindex);
			  JRDesignStaticText text_subReport_content_name = new JRDesignStaticText();//错误用例内容 
			  text_subReport_content_name.setText(json.getString("caseName")); 
			  text_subReport_content_name.setWidth(columnWidth/2); 
			  text_subReport_content_name.setHeight(30);
			  text_subReport_content_name.setFontSize(12);
			  text_subReport_content_name.setPdfFontName("STSong-Light"); 
			  text_subReport_content_name.setPdfEmbedded(true); 
			  text_subReport_content_name.setPdfEncoding("UniGB-UCS2-H");
			  text_subReport_content_name.setY(band.getHeight()-runHeight); 
			  text_subReport_content_name.setX(starty);
			  text_subReport_content_name.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
			  band.addElement(text_subReport_content_name);
			  starty=starty+columnWidth/2;
			  
			  JRDesignStaticText text_subReport_content_id = new JRDesignStaticText();//错误用例内容 
			  text_subReport_content_id.setText(json.getString("caseId")); 
			  text_subReport_content_id.setWidth(columnWidth/2); 
			  text_subReport_content_id.setHeight(30);
			  text_subReport_content_id.setFontSize(12);
			  text_subReport_content_id.setPdfFontName("STSong-Light"); 
			  text_subReport_content_id.setPdfEmbedded(true); 
			  text_subReport_content_id.setPdfEncoding("UniGB-UCS2-H");
			  text_subReport_content_id.setY(band.getHeight()-runHeight); 
			  text_subReport_content_id.setX(starty);
			  text_subReport_content_id.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
			  band.addElement(text_subReport_content_id);
			  starty=starty+columnWidth/2;
		  }
		  
		  // The finished band becomes the single detail band. Its final height is 320 plus the two
		  // table heights: for 3 requirements and 1 failed case that is 320 + 125 + 65 = 510.
		  design.setDetail(band); 
	} 

	  
	/**
	 * Builds the summary band, printed once after the last detail. It holds a 35-high section bar,
	 * two 450-wide chart captions, and two subreports side by side whose rows come from list
	 * properties of the record. Its total height is 45 + 45 + 210 = 300.
	 */
	private void addSummary(JasperDesign design){ 
		  JRDesignBand band = new JRDesignBand(); 
		  band.setHeight(45); 
		  JRDesignRectangle rectangle_chart_title = new JRDesignRectangle();
		  rectangle_chart_title.setWidth(columnWidth);
		  rectangle_chart_title.setHeight(band.getHeight()-10);
		  rectangle_chart_title.setBackcolor(new java.awt.Color(180,176,235));
		  // The bar is 45 - 10 = 35 high at y=10, leaving a 10 px gap between the detail's last
		  // row and the bar.
		  rectangle_chart_title.setY(band.getHeight()- rectangle_chart_title.getHeight());
		  band.addElement(rectangle_chart_title);
		  
		  JRDesignStaticText text_chart_title = new JRDesignStaticText();
		  text_chart_title.setText(" 手工运行报表图"); 
		  text_chart_title.setFontSize(15);
		  text_chart_title.setWidth(200); 
		  text_chart_title.setHeight(33);
		  text_chart_title.setPdfFontName("STSong-Light"); 
		  text_chart_title.setPdfEmbedded(true); 
		  text_chart_title.setPdfEncoding("UniGB-UCS2-H");
		  text_chart_title.setY(band.getHeight()-45+10); 
		  text_chart_title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		  band.addElement(text_chart_title); 
		  
		  // The band grows to 90, which places the two captions at y = 90 - 30 = 60, each spanning
		  // half the column.
		  band.setHeight(band.getHeight()+45);
		  JRDesignStaticText text_chart_sub1name = new JRDesignStaticText();//用例运行图标题 
		  text_chart_sub1name.setText(" 用例运行图"); 
		  text_chart_sub1name.setFontSize(15);
		  text_chart_sub1name.setWidth(columnWidth/2); 
		  text_chart_sub1name.setHeight(30);
		  text_chart_sub1name.setPdfFontName("STSong-Light"); 
		  text_chart_sub1name.setPdfEmbedded(true); 
		  text_chart_sub1name.setPdfEncoding("UniGB-UCS2-H");
		  text_chart_sub1name.setX(0);
		  text_chart_sub1name.setY(band.getHeight()-text_chart_sub1name.getHeight()); 
		  text_chart_sub1name.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		  text_chart_sub1name.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		  band.addElement(text_chart_sub1name); 
		  
		  JRDesignStaticText text_chart_sub2name = new JRDesignStaticText();
		  text_chart_sub2name.setText(" 需求运行图"); 
		  text_chart_sub2name.setFontSize(15);
		  text_chart_sub2name.setWidth(columnWidth/2); 
		  text_chart_sub2name.setHeight(30);
		  text_chart_sub2name.setPdfFontName("STSong-Light"); 
		  text_chart_sub2name.setPdfEmbedded(true); 
		  text_chart_sub2name.setPdfEncoding("UniGB-UCS2-H");
		  text_chart_sub2name.setX(columnWidth/2);
		  text_chart_sub2name.setY(band.getHeight()-text_chart_sub2name.getHeight()); 
		  text_chart_sub2name.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
		  text_chart_sub2name.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
		  band.addElement(text_chart_sub2name); 
		  
		  // The band grows to 300; both subreports are 150 high at y = 300 - 150 = 150, leaving 60
		  // px of space under the captions.
		  band.setHeight(band.getHeight()+210);
		  
		  // Created with no default style provider; the key names the element within the design.
		  JRDesignSubreport subreport=new JRDesignSubreport(null); 
		  subreport.setKey("caseSubReport"); 
		  subreport.setWidth(400); 
		  subreport.setHeight(150); 
		  subreport.setX(0); 
		  subreport.setY(band.getHeight()-subreport.getHeight()); 

		  //设置datasource 
		  JRDesignField field=new JRDesignField(); 
		  field.setName("caseList"); 
		  field.setValueClass(java.util.List.class); 
		  try { 
		   design.addField(field); 
		  } catch (JRException e) { 
		   e.printStackTrace(); 
		  } 

		  JRDesignExpression dataSourceExpression = new JRDesignExpression(); 
		  dataSourceExpression.setValueClass(net.sf.jasperreports.engine.data.JRBeanCollectionDataSource.class);//表格的数据集合 
		  dataSourceExpression.setText("new net.sf.jasperreports.engine.data.JRBeanCollectionDataSource($F{caseList})"); 
		  subreport.setDataSourceExpression(dataSourceExpression);
		  
		  //设置parameter 
		  JRDesignParameter jRDesignParameter=new JRDesignParameter(); 
		  // The parameter holds the location of the compiled subreport, and preview stores the
		  // path in the parameter map under this same name. Because the subreport expression is of
		  // class String, the engine loads the subreport from that location while filling.
		  jRDesignParameter.setName("caseSubReport"); 
		  jRDesignParameter.setValueClass(java.lang.String.class); 
		  try { 
		   design.addParameter(jRDesignParameter); 
		  } catch (JRException e) { 
		   e.printStackTrace(); 
		  } 
		  JRDesignExpression sub_expression=new JRDesignExpression(); 
		  sub_expression.setValueClass(java.lang.String.class); 
		  sub_expression.setText("$P{caseSubReport}"); 
		  subreport.setExpression(sub_expression); 

		  band.addElement(subreport);
		  
		  
		  // Set up the same way as the case subreport but placed at x=500, so the two 400-wide
		  // subreports occupy 0-400 and 500-900 with a 100 px gap between them.
		  JRDesignSubreport reqsubreport=new JRDesignSubreport(null); 
		  reqsubreport.setKey("reqSubReport"); 
		  reqsubreport.setWidth(400); 
		  reqsubreport.setHeight(150); 
		  reqsubreport.setX(500); 
		  reqsubreport.setY(band.getHeight()-reqsubreport.getHeight()); 
		  
		  //设置datasource
		  JRDesignField field_req=new JRDesignField(); 
		  // Needs a reqList property of type List on the record, wrapped the same way as caseList.
		  field_req.setName("reqList"); 
		  field_req.setValueClass(java.util.List.class); 
		  try { 
		   design.addField(field_req); 
		  } catch (JRException e) { 
		   e.printStackTrace(); 
		  } 

		  JRDesignExpression dataSourceExp = new JRDesignExpression(); 
		  dataSourceExp.setValueClass(net.sf.jasperreports.engine.data.JRBeanCollectionDataSource.class);//表格的数据集合 
		  dataSourceExp.setText("new net.sf.jasperreports.engine.data.JRBeanCollectionDataSource($F{reqList})"); 
		  reqsubreport.setDataSourceExpression(dataSourceExp);
		  
		  //设置parameter
		  JRDesignParameter jRDesignParam=new JRDesignParameter(); 
		  // Filled from the reqSubReport entry that preview adds to the parameter map.
		  jRDesignParam.setName("reqSubReport"); 
		  jRDesignParam.setValueClass(java.lang.String.class); 
		  try { 
		   design.addParameter(jRDesignParam); 
		  } catch (JRException e) { 
		   e.printStackTrace(); 
		  } 
		  JRDesignExpression sub_expressions=new JRDesignExpression(); 
		  sub_expressions.setValueClass(java.lang.String.class); 
		  sub_expressions.setText("$P{reqSubReport}"); 
		  reqsubreport.setExpression(sub_expressions); 

		  band.addElement(reqsubreport);

		   
		  design.setSummary(band); 
	} 

	
	
	/**
	 * Turns rows of Object[] into DynaBeans so positional values can be read by property name. One
	 * dynamic class is built with a String property for each header name, and every row gets a new
	 * bean whose i-th property is set from the i-th array element. Each row must have at least
	 * header.length elements, and each value must be a String or null, since every property is
	 * declared String. Extra elements past the headers are ignored, and an empty resultList yields
	 * an empty list.
	 */
	private List buildDynaBeans(String[] header, List resultList) 
	            throws Exception { 
	          List wrapList = new ArrayList(); 
	            
	          int icount=header.length; 
	          DynaProperty[] properties=new DynaProperty[icount]; 
	          for(int i=0;i<icount;i++){ 
	           properties[i]=new DynaProperty(header[i],java.lang.String.class); 
	          } 
	          // All beans share this one dynamic class, named "first", so they all have the same
	          // property set.
	          BasicDynaClass paySlipClass = new BasicDynaClass("first", 
	            BasicDynaBean.class, properties); 

	            
	          Iterator it = resultList.iterator(); 
	          while (it.hasNext()) { 
	            // Each element must be an Object[], or the cast throws ClassCastException.
	            Object[] resultArray = (Object[]) it.next(); 
	            DynaBean bean = paySlipClass.newInstance(); 
	            for(int i=0;i<icount;i++){ 
	             // Headers and values are matched by position: headers {"a","b"} with row
	             // {"x","y"} give a bean with a="x" and b="y".
	             bean.set(header[i], resultArray[i]); 
	            } 
	            wrapList.add(bean); 
	          } 
	          return wrapList; 
	}
	
	/**
	 * Returns true only when Double.parseDouble accepts the text. "3.5", "-2", "1e3" and " 7 "
	 * pass; "abc" and "" fail. Null also gives false, because the resulting exception is caught as
	 * well. Inputs such as "NaN" and "Infinity" count as numbers.
	 */
	public boolean validateNum(String num){ 
	  boolean result=false; 
	  try { 
	   Double.parseDouble(num); 
	   result=true; 
	  } catch (Exception e) { 
	   result=false; 
	  }
	  return result; 
	}
	
	/**
	 * Builds, compiles and fills a new report on each call. params must be a writable map whose
	 * SUBREPORT_DIR value ends in a path separator, since the subreport file names are appended to
	 * it directly: for "reports/" the case subreport path becomes
	 * "reports/bug_report_baseinfo_subreport0.jasper". fromlist must be non-empty with a
	 * ReportRunForm as its first element, or get(0) or the cast throws before any report is built.
	 */
	@SuppressWarnings("unchecked")
	public JasperPrint preview(Map params, List fromlist) throws Exception {
		params.put("caseSubReport", params.get("SUBREPORT_DIR")+"bug_report_baseinfo_subreport0.jasper");
		params.put("reqSubReport",  params.get("SUBREPORT_DIR")+"manual_report_classicT_subreport1.jasper");
		// Only the first form supplies the requirement and failed-case row lists; the rest of the
		// list serves only as fill data.
		ReportRunForm form=(ReportRunForm)fromlist.get(0);

		//生成jasper模板 
	    JasperReport jasperReport = buildReport(form.getReqDataArr(),form.getCaseDataArr());
	    //填充数据，生产jasperPrint
	    JRBeanCollectionDataSource jrDataSource =new JRBeanCollectionDataSource(fromlist); 
	    // The whole fromlist becomes the main data source: each element is one record whose
	    // properties feed the $F fields, so the detail band prints once per element, while params
	    // carries the two subreport locations.
	    return JasperFillManager.fillReport(
	    		jasperReport, params, jrDataSource);
	}
}
