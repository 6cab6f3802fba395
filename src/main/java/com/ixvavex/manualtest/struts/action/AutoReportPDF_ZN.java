/*
 * Builds, compiles and fills a JasperReports report for an automated test run, assembling the
 * whole layout in code instead of loading a template. preview stores three subreport file paths in
 * the caller's parameter map and takes the requirement and case detail lists from the first
 * record. buildReport then runs createDesign, addTitle, addDetail and addChartSummary in that
 * order on one JasperDesign and compiles it. The compiled report is filled with the record list as
 * a bean data source. Every builder reads the shared page geometry fields, and the detail tables
 * are written in as fixed text, so the design is rebuilt and recompiled on each call.
 */
package com.ixvavex.manualtest.struts.action;

import com.ixvavex.manualtest.form.LogReportForm;

import flex.messaging.io.ArrayList;


import java.awt.Color;
import java.util.HashMap;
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
 * The instance holds only the page geometry fields, which are read but never reassigned, so one
 * object can serve repeated preview calls; each call builds a new JasperDesign of its own.
 */
public class AutoReportPDF_ZN {
    /**
     * Total page width in report units; the column width plus both margins must add up to this
     * value.
     */
    private int pageWidth = 900;
    /**
     * Starting page height only: addDetail grows the height stored on the design for each detail
     * table, and this field keeps its starting value.
     */
    private int pageHeight = 860;
    /**
     * Every horizontal position in the layout derives from this width: halves of 400, quarters of
     * 200, thirds of 266 (integer division), table cells of 160 and status cells of (800 - 100) /
     * 5 = 140.
     */
    private int columnWidth = 800;
    /**
     * Centres the column: (900 - 800) / 2 = 50 units on each side, so left margin + column + right
     * margin equals the page width exactly, which the page-width check at compile time accepts.
     */
    private int margin = (pageWidth - columnWidth) / 2;
    
    
    
    /**
     * Returns a design that holds only page setup: no bands, fields or parameters yet. Those are
     * added by the later builder calls in buildReport.
     */
    private JasperDesign createDesign() {
        JasperDesign design = new JasperDesign();
        design.setName("statistics");
        // Vertical print order only matters with several columns; with a single 800-wide column
        // and zero spacing it has no visible effect.
        design.setPrintOrder(JRReport.PRINT_ORDER_VERTICAL);
        design.setOrientation(JRReport.ORIENTATION_PORTRAIT);
        design.setPageWidth(pageWidth);
        design.setPageHeight(pageHeight);
        design.setColumnWidth(columnWidth);
        design.setColumnSpacing(0);
        design.setLeftMargin(margin);
        design.setRightMargin(margin);
        // With a top margin of 60 and a bottom margin of 30, the 860-high starting page leaves 770
        // units of vertical room before addDetail enlarges the page.
        design.setTopMargin(60);
        design.setBottomMargin(30);
        // If the data source passed to the fill has no records, the fill yields a blank page
        // instead of a print with no pages.
        design.setWhenNoDataType(JRReport.WHEN_NO_DATA_TYPE_BLANK_PAGE);
        // Both flags false keep the title and summary bands on the same page as the neighbouring
        // detail output instead of giving each a page of its own.
        design.setTitleNewPage(false);
        design.setSummaryNewPage(false);

        return design;
    }
    
    
    /**
     * Builds the 50-high title band, which is printed once at the start of the report: a rule at
     * the top, a centred bold heading, and a second rule just under the heading.
     */
    private void addTitle(JasperDesign design) {
        JRDesignBand band = new JRDesignBand();
        band.setHeight(50);
        
        // The top rule is drawn at y=0 across the full 800-unit column. The heading box also
        // starts at y=0 and is 30 high, so the rule runs along its top edge.
        JRDesignLine line = new JRDesignLine();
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
        // STSong-Light with the UniGB-UCS2-H encoding is the iText Asian font pairing for Chinese
        // text. It is marked embedded so the glyphs travel inside the PDF. Every Chinese label and
        // most value fields in this class repeat these three settings.
        title.setPdfFontName("STSong-Light");
        title.setPdfEmbedded(true);
        title.setPdfEncoding("UniGB-UCS2-H");
        title.setFontSize(18);
        title.setBold(true);
        title.setText("自动测试报告");
        title.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
        title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        band.addElement(title);

        // The bottom rule sits at y=31, one unit below the 30-high heading box. That leaves 18
        // units of empty band under it before the detail band starts.
        JRDesignLine linebottom = new JRDesignLine();
        linebottom.setWidth(columnWidth);
        linebottom.setHeight(1);
        linebottom.setX(0);
        linebottom.setY(31);
        band.addElement(linebottom);

        // Hands the finished band to the design. No other method in this class touches the title
        // band afterwards.
        design.setTitle(band);

    }
    
    
    private void addPageHeader(JasperDesign design) {

    }
    
    
    private void addColumnHeader(JasperDesign design) {

    }
    
    
    /**
     * Grows one detail band downward step by step. Each block first raises the band height by a
     * fixed step, then places 30-high elements at height minus element height, so they sit on the
     * new bottom edge. The band is printed once per record of the data source. Its upper part
     * binds record properties through fields. The two optional tables below are written from
     * reqDetails and caseDetails as fixed text.
     */
    private void addDetail(JasperDesign design, List reqDetails, List caseDetails) {
        // These four variables are reused for every element. Reassigning them does not change
        // elements already added, because each step creates a new element object before adding it
        // to the band.
        JRDesignStaticText word_title = null;
        JRDesignField word_field = null;
        JRDesignTextField word_content = null;
        JRDesignExpression word_expr = null;
        // tempX is the horizontal cursor across the current row. tempY holds the top of the
        // current row in the status table.
        int tempX = 0;
        int tempY = 0;

        // The starting height of 35 holds the project-name row at y=5, which leaves a 5-unit gap
        // under the title band.
        JRDesignBand detail = new JRDesignBand();
        detail.setHeight(35);
        word_title = new JRDesignStaticText();
        word_title.setWidth(70);
        word_title.setHeight(30);
        word_title.setX(tempX);
        word_title.setY(5);
        word_title.setFontSize(15);
        word_title.setPdfFontName("STSong-Light");
        word_title.setPdfEmbedded(true);
        word_title.setPdfEncoding("UniGB-UCS2-H");
        word_title.setText("项目名称:");
        detail.addElement(word_title);
        // Declares a report field. Its name must match a readable property of each record bean,
        // because the bean data source resolves fields through the bean's getters. A duplicate
        // name makes addField throw JRException; the exception is printed and the build carries
        // on.
        word_field = new JRDesignField();
        word_field.setValueClass(String.class);
        word_field.setName("projectName");
        try {
            design.addField(word_field);
        } catch (JRException e) {
            e.printStackTrace();
        }
        word_expr = new JRDesignExpression();
        word_expr.setValueClass(String.class);
        word_expr.setText("$F{projectName}");
        word_content = new JRDesignTextField();
        word_content.setWidth(200);
        word_content.setHeight(30);
        // The value starts directly after the 70-wide label, at x=70, and is 200 wide.
        word_content.setX(tempX + word_title.getWidth());
        word_content.setY(5);
        word_content.setFontSize(15);
        word_content.setPdfFontName("STSong-Light");
        word_content.setPdfEmbedded(true);
        word_content.setPdfEncoding("UniGB-UCS2-H");
        word_content.setExpression(word_expr);
        detail.addElement(word_content);

        // Typical step: the band grows from 35 to 70, and the 30-high strip below is placed at 70
        // - 30 = 40, which leaves a 5-unit gap above it.
        detail.setHeight(detail.getHeight() + 35);
        JRDesignRectangle rectangle1 = new JRDesignRectangle();
        rectangle1.setWidth(columnWidth);
        rectangle1.setHeight(30);
        rectangle1.setX(0);
        rectangle1.setY(detail.getHeight() - rectangle1.getHeight());
        // The shaded rectangle lies under the heading text at the same y and height. Elements are
        // drawn in the order they are added, so adding the heading second puts its text on top of
        // the fill.
        rectangle1.setBackcolor(new Color(180, 176, 235));
        detail.addElement(rectangle1);
        word_title = new JRDesignStaticText();
        word_title.setWidth(100);
        word_title.setHeight(30);
        word_title.setX(0);
        word_title.setY(detail.getHeight() - word_title.getHeight());
        word_title.setFontSize(15);
        word_title.setPdfFontName("STSong-Light");
        word_title.setPdfEmbedded(true);
        word_title.setPdfEncoding("UniGB-UCS2-H");
        word_title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_title.setText("运行基本信息");
        detail.addElement(word_title);

        // The band grows to 105, so this row's label and values sit at y=75.
        detail.setHeight(detail.getHeight() + 35);
        tempX = 0;
        word_title = new JRDesignStaticText();
        word_title.setWidth(70);
        word_title.setHeight(30);
        word_title.setX(tempX);
        word_title.setY(detail.getHeight() - word_title.getHeight());
        word_title.setFontSize(15);
        word_title.setPdfFontName("STSong-Light");
        word_title.setPdfEmbedded(true);
        word_title.setPdfEncoding("UniGB-UCS2-H");
        word_title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_title.setText("运行名称:");
        detail.addElement(word_title);
        // The cursor moves to x=70, the right edge of the 70-wide label.
        tempX = word_title.getWidth();
        word_field = new JRDesignField();
        word_field.setValueClass(String.class);
        word_field.setName("runName");
        try {
            design.addField(word_field);
        } catch (JRException e) {
            e.printStackTrace();
        }
        word_expr = new JRDesignExpression();
        word_expr.setValueClass(String.class);
        word_expr.setText("$F{runName}");
        word_content = new JRDesignTextField();
        // The run-name value fills the rest of the left half: 800 / 2 - 70 = 330 wide, starting at
        // x=70 and ending at x=400.
        word_content.setWidth(columnWidth / 2 - word_title.getWidth());
        word_content.setHeight(30);
        word_content.setX(tempX);
        word_content.setY(detail.getHeight() - word_content.getHeight());
        word_content.setFontSize(15);
        word_content.setPdfFontName("STSong-Light");
        word_content.setPdfEmbedded(true);
        word_content.setPdfEncoding("UniGB-UCS2-H");
        word_content.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_content.setExpression(word_expr);
        detail.addElement(word_content);
        // The cursor reaches 400, so the second label of the row starts at the middle of the
        // column.
        tempX += word_content.getWidth();
        word_title = new JRDesignStaticText();
        word_title.setWidth(60);
        word_title.setHeight(30);
        word_title.setX(tempX);
        word_title.setY(detail.getHeight() - word_title.getHeight());
        word_title.setFontSize(15);
        word_title.setPdfFontName("STSong-Light");
        word_title.setPdfEmbedded(true);
        word_title.setPdfEncoding("UniGB-UCS2-H");
        word_title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_title.setText("运行人:");
        detail.addElement(word_title);
        tempX += word_title.getWidth();
        word_field = new JRDesignField();
        word_field.setValueClass(String.class);
        word_field.setName("runUserName");
        try {
            design.addField(word_field);
        } catch (JRException e) {
            e.printStackTrace();
        }
        word_expr = new JRDesignExpression();
        word_expr.setValueClass(String.class);
        word_expr.setText("$F{runUserName}");
        word_content = new JRDesignTextField();
        // The user value is 800 / 4 - 60 = 140 wide, placed at x=460, so it ends at 600. The last
        // 200 units of this row stay empty.
        word_content.setWidth(columnWidth / 4 - word_title.getWidth());
        word_content.setHeight(30);
        word_content.setX(tempX);
        word_content.setY(detail.getHeight() - word_content.getHeight());
        word_content.setFontSize(15);
        word_content.setPdfFontName("STSong-Light");
        word_content.setPdfEmbedded(true);
        word_content.setPdfEncoding("UniGB-UCS2-H");
        word_content.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_content.setExpression(word_expr);
        detail.addElement(word_content);
        // Resets the cursor to the left edge for the next row.
        tempX = 0;

        // This step adds only 30, not 35, so the time row at y=105 directly touches the row above
        // with no gap.
        detail.setHeight(detail.getHeight() + 30);
        word_title = new JRDesignStaticText();
        word_title.setWidth(70);
        word_title.setHeight(30);
        word_title.setX(tempX);
        word_title.setY(detail.getHeight() - word_title.getHeight());
        word_title.setFontSize(15);
        word_title.setPdfFontName("STSong-Light");
        word_title.setPdfEmbedded(true);
        word_title.setPdfEncoding("UniGB-UCS2-H");
        word_title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_title.setText("运行时间:");
        detail.addElement(word_title);
        tempX += word_title.getWidth();
        word_field = new JRDesignField();
        word_field.setValueClass(String.class);
        word_field.setName("reportstartTime");
        try {
            design.addField(word_field);
        } catch (JRException e) {
            e.printStackTrace();
        }
        word_expr = new JRDesignExpression();
        word_expr.setValueClass(String.class);
        word_expr.setText("$F{reportstartTime}");
        word_content = new JRDesignTextField();
        // Uses the same split as the run-name row: a 330-wide value at x=70. The end-time label
        // then starts at x=400 with width 70, and its 330-wide value at x=470 ends exactly at 800.
        word_content.setWidth(columnWidth / 2 - word_title.getWidth());
        word_content.setHeight(30);
        word_content.setX(tempX);
        word_content.setY(detail.getHeight() - word_content.getHeight());
        word_content.setFontSize(15);
        word_content.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_content.setExpression(word_expr);
        detail.addElement(word_content);
        tempX += word_content.getWidth();
        word_title = new JRDesignStaticText();
        word_title.setWidth(70);
        word_title.setHeight(30);
        word_title.setX(tempX);
        word_title.setY(detail.getHeight() - word_title.getHeight());
        word_title.setFontSize(15);
        word_title.setPdfFontName("STSong-Light");
        word_title.setPdfEmbedded(true);
        word_title.setPdfEncoding("UniGB-UCS2-H");
        word_title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_title.setText("结束时间:");
        detail.addElement(word_title);
        tempX += word_title.getWidth();
        word_field = new JRDesignField();
        word_field.setValueClass(String.class);
        word_field.setName("reportendTime");
        try {
            design.addField(word_field);
        } catch (JRException e) {
            e.printStackTrace();
        }
        word_expr = new JRDesignExpression();
        word_expr.setValueClass(String.class);
        word_expr.setText("$F{reportendTime}");
        word_content = new JRDesignTextField();
        word_content.setWidth(columnWidth / 2 - word_title.getWidth());
        word_content.setHeight(30);
        word_content.setX(tempX);
        word_content.setY(detail.getHeight() - word_content.getHeight());
        word_content.setFontSize(15);
        word_content.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_content.setExpression(word_expr);
        detail.addElement(word_content);
        tempX = 0;

        // columnWidth1 is the width of the left column that holds the row labels. The other 700
        // units are split into five cells of 140 each.
        int columnWidth1 = 100;
        int columnHeight = 30;
        // rowNum starts at 4: one header row plus three data rows. At 30 each this gives 120, the
        // height of the outline rectangle added below.
        int rowNum = 4;
        // The band grows to 170, and the shaded heading strip sits at y=140.
        detail.setHeight(detail.getHeight() + 35);
        JRDesignRectangle rectangle3 = new JRDesignRectangle();
        rectangle3.setWidth(columnWidth);
        rectangle3.setHeight(30);
        rectangle3.setX(0);
        rectangle3.setY(detail.getHeight() - rectangle3.getHeight());
        rectangle3.setBackcolor(new Color(180, 176, 235));
        detail.addElement(rectangle3);
        word_title = new JRDesignStaticText();
        word_title.setWidth(150);
        word_title.setHeight(30);
        word_title.setX(0);
        word_title.setY(detail.getHeight() - word_title.getHeight());
        word_title.setFontSize(15);
        word_title.setPdfFontName("STSong-Light");
        word_title.setPdfEmbedded(true);
        word_title.setPdfEncoding("UniGB-UCS2-H");
        word_title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_title.setText("自动运行状况");
        detail.addElement(word_title);
        // The band grows to 290. The unfilled outline rectangle at y=170, 120 high, frames the
        // whole four-row status table.
        detail.setHeight(detail.getHeight() + 120);
        JRDesignRectangle rectangle2 = new JRDesignRectangle();
        rectangle2.setWidth(columnWidth);
        rectangle2.setHeight(120);
        rectangle2.setX(0);
        rectangle2.setY(detail.getHeight() - rectangle2.getHeight());
        detail.addElement(rectangle2);
        // status table: rowNum counts the rows left below the current one
        tempY = detail.getHeight() - columnHeight * rowNum;
        // First row: with the band at 290 and rowNum 4, the header row top is 290 - 4 * 30 = 170,
        // the top of the outline rectangle.
        word_title = new JRDesignStaticText();
        word_title.setWidth(100);
        word_title.setHeight(columnHeight);
        word_title.setX(tempX);
        word_title.setY(tempY);
        word_title.setFontSize(15);
        word_title.setPdfFontName("STSong-Light");
        word_title.setPdfEmbedded(true);
        word_title.setPdfEncoding("UniGB-UCS2-H");
        word_title.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
        word_title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        // Empty text leaves the top-left corner cell blank, above the column of row labels.
        word_title.setText("");
        detail.addElement(word_title);
        tempX += word_title.getWidth();
        word_title = new JRDesignStaticText();
        // Header cells are (800 - 100) / 5 = 140 wide and start at x = 100, 240, 380, 520 and 660,
        // so the fifth cell ends exactly at 800.
        word_title.setWidth((columnWidth - columnWidth1) / 5);
        word_title.setHeight(columnHeight);
        word_title.setX(tempX);
        word_title.setY(tempY);
        word_title.setFontSize(15);
        word_title.setPdfFontName("STSong-Light");
        word_title.setPdfEmbedded(true);
        word_title.setPdfEncoding("UniGB-UCS2-H");
        word_title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_title.setText("总数");
        detail.addElement(word_title);
        tempX += word_title.getWidth();
        word_title = new JRDesignStaticText();
        word_title.setWidth((columnWidth - columnWidth1) / 5);
        word_title.setHeight(columnHeight);
        word_title.setX(tempX);
        word_title.setY(tempY);
        word_title.setFontSize(15);
        word_title.setPdfFontName("STSong-Light");
        word_title.setPdfEmbedded(true);
        word_title.setPdfEncoding("UniGB-UCS2-H");
        word_title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_title.setText("成功数");
        detail.addElement(word_title);
        tempX += word_title.getWidth();
        word_title = new JRDesignStaticText();
        word_title.setWidth((columnWidth - columnWidth1) / 5);
        word_title.setHeight(columnHeight);
        word_title.setX(tempX);
        word_title.setY(tempY);
        word_title.setFontSize(15);
        word_title.setPdfFontName("STSong-Light");
        word_title.setPdfEmbedded(true);
        word_title.setPdfEncoding("UniGB-UCS2-H");
        word_title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_title.setText("失败数");
        detail.addElement(word_title);
        tempX += word_title.getWidth();
        word_title = new JRDesignStaticText();
        word_title.setWidth((columnWidth - columnWidth1) / 5);
        word_title.setHeight(columnHeight);
        word_title.setX(tempX);
        word_title.setY(tempY);
        word_title.setFontSize(15);
        word_title.setPdfFontName("STSong-Light");
        word_title.setPdfEmbedded(true);
        word_title.setPdfEncoding("UniGB-UCS2-H");
        word_title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_title.setText("未执行数");
        detail.addElement(word_title);
        tempX += word_title.getWidth();
        word_title = new JRDesignStaticText();
        word_title.setWidth((columnWidth - columnWidth1) / 5);
        word_title.setHeight(columnHeight);
        word_title.setX(tempX);
        word_title.setY(tempY);
        word_title.setFontSize(15);
        word_title.setPdfFontName("STSong-Light");
        word_title.setPdfEmbedded(true);
        word_title.setPdfEncoding("UniGB-UCS2-H");
        word_title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_title.setText("成功率");
        detail.addElement(word_title);
        tempX = 0;
        // Decrementing rowNum before the recompute moves down one row: rowNum 3 gives 290 - 90 =
        // 200 as the top of the first data row.
        rowNum--;
        tempY = detail.getHeight() - columnHeight * rowNum;
        word_title = new JRDesignStaticText();
        word_title.setWidth(100);
        word_title.setHeight(columnHeight);
        word_title.setX(tempX);
        word_title.setY(tempY);
        word_title.setFontSize(15);
        word_title.setPdfFontName("STSong-Light");
        word_title.setPdfEmbedded(true);
        word_title.setPdfEncoding("UniGB-UCS2-H");
        word_title.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
        word_title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_title.setText("组件");
        detail.addElement(word_title);
        tempX += word_title.getWidth();
        // Each data row declares five fields in the same order as the header cells. The four
        // counts are declared Integer and the rate String, and each expression repeats its field's
        // class so the two agree at compile time.
        word_field = new JRDesignField();
        word_field.setValueClass(Integer.class);
        word_field.setName("dembycomtotal");
        try {
            design.addField(word_field);
        } catch (JRException e) {
            e.printStackTrace();
        }
        word_expr = new JRDesignExpression();
        word_expr.setValueClass(Integer.class);
        word_expr.setText("$F{dembycomtotal}");
        word_content = new JRDesignTextField();
        word_content.setWidth((columnWidth - columnWidth1) / 5);
        word_content.setHeight(columnHeight);
        word_content.setX(tempX);
        word_content.setY(tempY);
        word_content.setFontSize(15);
        word_content.setPdfFontName("STSong-Light");
        word_content.setPdfEmbedded(true);
        word_content.setPdfEncoding("UniGB-UCS2-H");
        word_content.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_content.setExpression(word_expr);
        detail.addElement(word_content);
        tempX += word_content.getWidth();
        word_field = new JRDesignField();
        word_field.setValueClass(Integer.class);
        word_field.setName("comSuccess");
        try {
            design.addField(word_field);
        } catch (JRException e) {
            e.printStackTrace();
        }
        word_expr = new JRDesignExpression();
        word_expr.setValueClass(Integer.class);
        word_expr.setText("$F{comSuccess}");
        word_content = new JRDesignTextField();
        word_content.setWidth((columnWidth - columnWidth1) / 5);
        word_content.setHeight(columnHeight);
        word_content.setX(tempX);
        word_content.setY(tempY);
        word_content.setFontSize(15);
        word_content.setPdfFontName("STSong-Light");
        word_content.setPdfEmbedded(true);
        word_content.setPdfEncoding("UniGB-UCS2-H");
        word_content.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_content.setExpression(word_expr);
        detail.addElement(word_content);
        tempX += word_content.getWidth();
        word_field = new JRDesignField();
        word_field.setValueClass(Integer.class);
        word_field.setName("comFail");
        try {
            design.addField(word_field);
        } catch (JRException e) {
            e.printStackTrace();
        }
        word_expr = new JRDesignExpression();
        word_expr.setValueClass(Integer.class);
        word_expr.setText("$F{comFail}");
        word_content = new JRDesignTextField();
        word_content.setWidth((columnWidth - columnWidth1) / 5);
        word_content.setHeight(columnHeight);
        word_content.setX(tempX);
        word_content.setY(tempY);
        word_content.setFontSize(15);
        word_content.setPdfFontName("STSong-Light");
        word_content.setPdfEmbedded(true);
        word_content.setPdfEncoding("UniGB-UCS2-H");
        word_content.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_content.setExpression(word_expr);
        detail.addElement(word_content);
        tempX += word_content.getWidth();
        word_field = new JRDesignField();
        word_field.setValueClass(Integer.class);
        word_field.setName("comRead");
        try {
            design.addField(word_field);
        } catch (JRException e) {
            e.printStackTrace();
        }
        word_expr = new JRDesignExpression();
        word_expr.setValueClass(Integer.class);
        word_expr.setText("$F{comRead}");
        word_content = new JRDesignTextField();
        word_content.setWidth((columnWidth - columnWidth1) / 5);
        word_content.setHeight(columnHeight);
        word_content.setX(tempX);
        word_content.setY(tempY);
        word_content.setFontSize(15);
        word_content.setPdfFontName("STSong-Light");
        word_content.setPdfEmbedded(true);
        word_content.setPdfEncoding("UniGB-UCS2-H");
        word_content.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_content.setExpression(word_expr);
        detail.addElement(word_content);
        tempX += word_content.getWidth();
        // The rate is declared String, so this code does no arithmetic: it prints whatever text
        // the record's property returns.
        word_field = new JRDesignField();
        word_field.setValueClass(String.class);
        word_field.setName("comRate");
        try {
            design.addField(word_field);
        } catch (JRException e) {
            e.printStackTrace();
        }
        word_expr = new JRDesignExpression();
        word_expr.setValueClass(String.class);
        word_expr.setText("$F{comRate}");
        word_content = new JRDesignTextField();
        word_content.setWidth((columnWidth - columnWidth1) / 5);
        word_content.setHeight(columnHeight);
        word_content.setX(tempX);
        word_content.setY(tempY);
        word_content.setFontSize(15);
        word_content.setPdfFontName("STSong-Light");
        word_content.setPdfEmbedded(true);
        word_content.setPdfEncoding("UniGB-UCS2-H");
        word_content.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_content.setExpression(word_expr);
        detail.addElement(word_content);
        tempX = 0;
        // rowNum 2 gives 290 - 60 = 230 as the top of the second data row.
        rowNum--;
        tempY = detail.getHeight() - columnHeight * rowNum;
        word_title = new JRDesignStaticText();
        word_title.setWidth(100);
        word_title.setHeight(columnHeight);
        word_title.setX(tempX);
        word_title.setY(tempY);
        word_title.setFontSize(15);
        word_title.setPdfFontName("STSong-Light");
        word_title.setPdfEmbedded(true);
        word_title.setPdfEncoding("UniGB-UCS2-H");
        word_title.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
        word_title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_title.setText("用例");
        detail.addElement(word_title);
        tempX += word_title.getWidth();
        word_field = new JRDesignField();
        word_field.setValueClass(Integer.class);
        word_field.setName("dembycasetotal");
        try {
            design.addField(word_field);
        } catch (JRException e) {
            e.printStackTrace();
        }
        word_expr = new JRDesignExpression();
        word_expr.setValueClass(Integer.class);
        word_expr.setText("$F{dembycasetotal}");
        word_content = new JRDesignTextField();
        word_content.setWidth((columnWidth - columnWidth1) / 5);
        word_content.setHeight(columnHeight);
        word_content.setX(tempX);
        word_content.setY(tempY);
        word_content.setFontSize(15);
        word_content.setPdfFontName("STSong-Light");
        word_content.setPdfEmbedded(true);
        word_content.setPdfEncoding("UniGB-UCS2-H");
        word_content.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_content.setExpression(word_expr);
        detail.addElement(word_content);
        tempX += word_content.getWidth();
        word_field = new JRDesignField();
        word_field.setValueClass(Integer.class);
        word_field.setName("caseSuccess");
        try {
            design.addField(word_field);
        } catch (JRException e) {
            e.printStackTrace();
        }
        word_expr = new JRDesignExpression();
        word_expr.setValueClass(Integer.class);
        word_expr.setText("$F{caseSuccess}");
        word_content = new JRDesignTextField();
        word_content.setWidth((columnWidth - columnWidth1) / 5);
        word_content.setHeight(columnHeight);
        word_content.setX(tempX);
        word_content.setY(tempY);
        word_content.setFontSize(15);
        word_content.setPdfFontName("STSong-Light");
        word_content.setPdfEmbedded(true);
        word_content.setPdfEncoding("UniGB-UCS2-H");
        word_content.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_content.setExpression(word_expr);
        detail.addElement(word_content);
        tempX += word_content.getWidth();
        word_field = new JRDesignField();
        word_field.setValueClass(Integer.class);
        word_field.setName("caseFail");
        try {
            design.addField(word_field);
        } catch (JRException e) {
            e.printStackTrace();
        }
        word_expr = new JRDesignExpression();
        word_expr.setValueClass(Integer.class);
        word_expr.setText("$F{caseFail}");
        word_content = new JRDesignTextField();
        word_content.setWidth((columnWidth - columnWidth1) / 5);
        word_content.setHeight(columnHeight);
        word_content.setX(tempX);
        word_content.setY(tempY);
        word_content.setFontSize(15);
        word_content.setPdfFontName("STSong-Light");
        word_content.setPdfEmbedded(true);
        word_content.setPdfEncoding("UniGB-UCS2-H");
        word_content.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_content.setExpression(word_expr);
        detail.addElement(word_content);
        tempX += word_content.getWidth();
        word_field = new JRDesignField();
        word_field.setValueClass(Integer.class);
        word_field.setName("caseRead");
        try {
            design.addField(word_field);
        } catch (JRException e) {
            e.printStackTrace();
        }
        word_expr = new JRDesignExpression();
        word_expr.setValueClass(Integer.class);
        word_expr.setText("$F{caseRead}");
        word_content = new JRDesignTextField();
        word_content.setWidth((columnWidth - columnWidth1) / 5);
        word_content.setHeight(columnHeight);
        word_content.setX(tempX);
        word_content.setY(tempY);
        word_content.setFontSize(15);
        word_content.setPdfFontName("STSong-Light");
        word_content.setPdfEmbedded(true);
        word_content.setPdfEncoding("UniGB-UCS2-H");
        word_content.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_content.setExpression(word_expr);
        detail.addElement(word_content);
        tempX += word_content.getWidth();
        word_field = new JRDesignField();
        word_field.setValueClass(String.class);
        word_field.setName("caseRate");
        try {
            design.addField(word_field);
        } catch (JRException e) {
            e.printStackTrace();
        }
        word_expr = new JRDesignExpression();
        word_expr.setValueClass(String.class);
        word_expr.setText("$F{caseRate}");
        word_content = new JRDesignTextField();
        word_content.setWidth((columnWidth - columnWidth1) / 5);
        word_content.setHeight(columnHeight);
        word_content.setX(tempX);
        word_content.setY(tempY);
        word_content.setFontSize(15);
        word_content.setPdfFontName("STSong-Light");
        word_content.setPdfEmbedded(true);
        word_content.setPdfEncoding("UniGB-UCS2-H");
        word_content.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_content.setExpression(word_expr);
        detail.addElement(word_content);
        tempX = 0;
        // rowNum 1 gives 290 - 30 = 260. This last row ends at 290, the band bottom, so the four
        // rows fill the outline rectangle exactly.
        rowNum--;
        tempY = detail.getHeight() - columnHeight * rowNum;
        word_title = new JRDesignStaticText();
        word_title.setWidth(100);
        word_title.setHeight(columnHeight);
        word_title.setX(tempX);
        word_title.setY(tempY);
        word_title.setFontSize(15);
        word_title.setPdfFontName("STSong-Light");
        word_title.setPdfEmbedded(true);
        word_title.setPdfEncoding("UniGB-UCS2-H");
        word_title.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
        word_title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_title.setText("需求");
        detail.addElement(word_title);
        tempX += word_title.getWidth();
        word_field = new JRDesignField();
        word_field.setValueClass(Integer.class);
        word_field.setName("dembyRuntotal");
        try {
            design.addField(word_field);
        } catch (JRException e) {
            e.printStackTrace();
        }
        word_expr = new JRDesignExpression();
        word_expr.setValueClass(Integer.class);
        word_expr.setText("$F{dembyRuntotal}");
        word_content = new JRDesignTextField();
        word_content.setWidth((columnWidth - columnWidth1) / 5);
        word_content.setHeight(columnHeight);
        word_content.setX(tempX);
        word_content.setY(tempY);
        word_content.setFontSize(15);
        word_content.setPdfFontName("STSong-Light");
        word_content.setPdfEmbedded(true);
        word_content.setPdfEncoding("UniGB-UCS2-H");
        word_content.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_content.setExpression(word_expr);
        detail.addElement(word_content);
        tempX += word_content.getWidth();
        word_field = new JRDesignField();
        word_field.setValueClass(Integer.class);
        word_field.setName("demSuccess");
        try {
            design.addField(word_field);
        } catch (JRException e) {
            e.printStackTrace();
        }
        word_expr = new JRDesignExpression();
        word_expr.setValueClass(Integer.class);
        word_expr.setText("$F{demSuccess}");
        word_content = new JRDesignTextField();
        word_content.setWidth((columnWidth - columnWidth1) / 5);
        word_content.setHeight(columnHeight);
        word_content.setX(tempX);
        word_content.setY(tempY);
        word_content.setFontSize(15);
        word_content.setPdfFontName("STSong-Light");
        word_content.setPdfEmbedded(true);
        word_content.setPdfEncoding("UniGB-UCS2-H");
        word_content.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_content.setExpression(word_expr);
        detail.addElement(word_content);
        tempX += word_content.getWidth();
        word_field = new JRDesignField();
        word_field.setValueClass(Integer.class);
        word_field.setName("demFail");
        try {
            design.addField(word_field);
        } catch (JRException e) {
            e.printStackTrace();
        }
        word_expr = new JRDesignExpression();
        word_expr.setValueClass(Integer.class);
        word_expr.setText("$F{demFail}");
        word_content = new JRDesignTextField();
        word_content.setWidth((columnWidth - columnWidth1) / 5);
        word_content.setHeight(columnHeight);
        word_content.setX(tempX);
        word_content.setY(tempY);
        word_content.setFontSize(15);
        word_content.setPdfFontName("STSong-Light");
        word_content.setPdfEmbedded(true);
        word_content.setPdfEncoding("UniGB-UCS2-H");
        word_content.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_content.setExpression(word_expr);
        detail.addElement(word_content);
        tempX += word_content.getWidth();
        word_field = new JRDesignField();
        word_field.setValueClass(Integer.class);
        word_field.setName("demRead");
        try {
            design.addField(word_field);
        } catch (JRException e) {
            e.printStackTrace();
        }
        word_expr = new JRDesignExpression();
        word_expr.setValueClass(Integer.class);
        word_expr.setText("$F{demRead}");
        word_content = new JRDesignTextField();
        word_content.setWidth((columnWidth - columnWidth1) / 5);
        word_content.setHeight(columnHeight);
        word_content.setX(tempX);
        word_content.setY(tempY);
        word_content.setFontSize(15);
        word_content.setPdfFontName("STSong-Light");
        word_content.setPdfEmbedded(true);
        word_content.setPdfEncoding("UniGB-UCS2-H");
        word_content.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_content.setExpression(word_expr);
        detail.addElement(word_content);
        tempX += word_content.getWidth();
        word_field = new JRDesignField();
        word_field.setValueClass(String.class);
        word_field.setName("requirementRate");
        try {
            design.addField(word_field);
        } catch (JRException e) {
            e.printStackTrace();
        }
        word_expr = new JRDesignExpression();
        word_expr.setValueClass(String.class);
        word_expr.setText("$F{requirementRate}");
        word_content = new JRDesignTextField();
        word_content.setWidth((columnWidth - columnWidth1) / 5);
        word_content.setHeight(columnHeight);
        word_content.setX(tempX);
        word_content.setY(tempY);
        word_content.setFontSize(15);
        word_content.setPdfFontName("STSong-Light");
        word_content.setPdfEmbedded(true);
        word_content.setPdfEncoding("UniGB-UCS2-H");
        word_content.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_content.setExpression(word_expr);
        detail.addElement(word_content);
        tempX = 0;
        // The band grows to 325. The three headers below are 800 / 3 = 266 wide at x = 0, 266 and
        // 532, and integer division leaves 2 units unused at the right edge.
        detail.setHeight(detail.getHeight() + 35);
        word_title = new JRDesignStaticText();
        word_title.setWidth(columnWidth / 3);
        word_title.setHeight(30);
        word_title.setX(tempX);
        word_title.setY(detail.getHeight() - word_title.getHeight());
        word_title.setFontSize(15);
        word_title.setPdfFontName("STSong-Light");
        word_title.setPdfEmbedded(true);
        word_title.setPdfEncoding("UniGB-UCS2-H");
        word_title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_title.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
        word_title.setText("需求运行总数");
        detail.addElement(word_title);
        tempX += word_title.getWidth();
        word_title = new JRDesignStaticText();
        word_title.setWidth(columnWidth / 3);
        word_title.setHeight(30);
        word_title.setX(tempX);
        word_title.setY(detail.getHeight() - word_title.getHeight());
        word_title.setFontSize(15);
        word_title.setPdfFontName("STSong-Light");
        word_title.setPdfEmbedded(true);
        word_title.setPdfEncoding("UniGB-UCS2-H");
        word_title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_title.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
        word_title.setText("项目需求总数");
        detail.addElement(word_title);
        tempX += word_title.getWidth();
        word_title = new JRDesignStaticText();
        word_title.setWidth(columnWidth / 3);
        word_title.setHeight(30);
        word_title.setX(tempX);
        word_title.setY(detail.getHeight() - word_title.getHeight());
        word_title.setFontSize(15);
        word_title.setPdfFontName("STSong-Light");
        word_title.setPdfEmbedded(true);
        word_title.setPdfEncoding("UniGB-UCS2-H");
        word_title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_title.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
        word_title.setText("需求覆盖率");
        detail.addElement(word_title);
        tempX = 0;
        // The band grows to 355, and the three values sit at y=325 under their headers.
        detail.setHeight(detail.getHeight() + 30);
        // dembyRuntotal was already registered as a field above
        word_expr = new JRDesignExpression();
        word_expr.setValueClass(Integer.class);
        word_expr.setText("$F{dembyRuntotal}");
        word_content = new JRDesignTextField();
        word_content.setWidth(columnWidth / 3);
        word_content.setHeight(30);
        word_content.setX(tempX);
        // The y uses the last header's height, which is 30, the same as this cell's height, so the
        // position equals 355 - 30.
        word_content.setY(detail.getHeight() - word_title.getHeight());
        word_content.setFontSize(15);
        word_content.setPdfFontName("STSong-Light");
        word_content.setPdfEmbedded(true);
        word_content.setPdfEncoding("UniGB-UCS2-H");
        word_content.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_content.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
        word_content.setExpression(word_expr);
        detail.addElement(word_content);
        // The cursor advances by the last header's width, 266, which equals the cell width, so
        // each value lines up under its own header.
        tempX += word_title.getWidth();

        word_field = new JRDesignField();
        word_field.setValueClass(Integer.class);
        word_field.setName("dembyProjecttotal");
        try {
            design.addField(word_field);
        } catch (JRException e) {
            e.printStackTrace();
        }
        word_expr = new JRDesignExpression();
        word_expr.setValueClass(Integer.class);
        word_expr.setText("$F{dembyProjecttotal}");
        word_content = new JRDesignTextField();
        word_content.setWidth(columnWidth / 3);
        word_content.setHeight(30);
        word_content.setX(tempX);
        word_content.setY(detail.getHeight() - word_content.getHeight());
        word_content.setFontSize(15);
        word_content.setPdfFontName("STSong-Light");
        word_content.setPdfEmbedded(true);
        word_content.setPdfEncoding("UniGB-UCS2-H");
        word_content.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_content.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
        word_content.setExpression(word_expr);
        detail.addElement(word_content);
        tempX += word_title.getWidth();

        word_field = new JRDesignField();
        word_field.setValueClass(String.class);
        word_field.setName("demCovRate");
        try {
            design.addField(word_field);
        } catch (JRException e) {
            e.printStackTrace();
        }
        word_expr = new JRDesignExpression();
        word_expr.setValueClass(String.class);
        word_expr.setText("$F{demCovRate}");
        word_content = new JRDesignTextField();
        word_content.setWidth(columnWidth / 3);
        word_content.setHeight(30);
        word_content.setX(tempX);
        word_content.setY(detail.getHeight() - word_content.getHeight());
        word_content.setFontSize(15);
        word_content.setPdfFontName("STSong-Light");
        word_content.setPdfEmbedded(true);
        word_content.setPdfEncoding("UniGB-UCS2-H");
        word_content.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_content.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
        word_content.setExpression(word_expr);
        detail.addElement(word_content);

        // The requirement table is added only for a non-null, non-empty list. Without it the band
        // stays at 355 at this point and the page height is unchanged.
        if (reqDetails != null && reqDetails.size() > 0) {
            detail.setHeight(detail.getHeight() + 35);

            JRDesignRectangle titleRect = new JRDesignRectangle();
            titleRect.setWidth(columnWidth);
            titleRect.setHeight(30);
            titleRect.setX(0);
            titleRect.setY(detail.getHeight() - titleRect.getHeight());
            titleRect.setBackcolor(new Color(180, 176, 235));
            detail.addElement(titleRect);
            word_title = new JRDesignStaticText();
            word_title.setWidth(100);
            word_title.setHeight(30);
            word_title.setX(0);
            word_title.setFontSize(15);
            word_title.setPdfFontName("STSong-Light");
            word_title.setPdfEmbedded(true);
            word_title.setPdfEncoding("UniGB-UCS2-H");
            word_title.setY(detail.getHeight() - word_title.getHeight());
            word_title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
            word_title.setText("需求运行明细");
            detail.addElement(word_title);

            // The table has tableRows data rows plus one header row, across five 160-wide columns
            // (800 / 5).
            int tableRows = reqDetails.size();
            int tableColumn = 5;
            int fieldWidth = columnWidth / tableColumn;
            int rowHeight = 30;
            // Page height and band height grow by the same 30 * (n + 1), so the room the page
            // leaves for the detail band rises in step with it. For example, n=3 adds 120: the
            // page goes from 860 to 980 and the band from 390 to 510.
            design.setPageHeight(design.getPageHeight() + tableRows * rowHeight + rowHeight);
            detail.setHeight(detail.getHeight() + tableRows * rowHeight + rowHeight);
            JRDesignRectangle tableRect = new JRDesignRectangle();
            tableRect.setWidth(columnWidth);
            tableRect.setHeight(tableRows * rowHeight + rowHeight);
            tableRect.setX(0);
            tableRect.setY(detail.getHeight() - tableRect.getHeight());
            detail.addElement(tableRect);
            // distance from the bottom of the band to the top of the current row
            int requireY = tableRows * rowHeight + rowHeight;

            word_title = new JRDesignStaticText();
            word_title.setWidth(fieldWidth);
            word_title.setHeight(rowHeight);
            word_title.setX(0);
            word_title.setY(detail.getHeight() - requireY);
            word_title.setFontSize(15);
            word_title.setPdfFontName("STSong-Light");
            word_title.setPdfEmbedded(true);
            word_title.setPdfEncoding("UniGB-UCS2-H");
            word_title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
            word_title.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
            word_title.setText("需求名称");
            detail.addElement(word_title);

            // The header cells are placed left to right at x = 0, 160, 320, 480 and 640.
            tempX = word_title.getWidth();
            word_title = new JRDesignStaticText();
            word_title.setWidth(fieldWidth);
            word_title.setHeight(rowHeight);
            word_title.setX(tempX);
            word_title.setY(detail.getHeight() - requireY);
            word_title.setFontSize(15);
            word_title.setPdfFontName("STSong-Light");
            word_title.setPdfEmbedded(true);
            word_title.setPdfEncoding("UniGB-UCS2-H");
            word_title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
            word_title.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
            word_title.setText("需求编号");
            detail.addElement(word_title);

            tempX += word_title.getWidth();
            word_title = new JRDesignStaticText();
            word_title.setWidth(fieldWidth);
            word_title.setHeight(rowHeight);
            word_title.setX(tempX);
            word_title.setY(detail.getHeight() - requireY);
            word_title.setFontSize(15);
            word_title.setPdfFontName("STSong-Light");
            word_title.setPdfEmbedded(true);
            word_title.setPdfEncoding("UniGB-UCS2-H");
            word_title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
            word_title.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
            word_title.setText("失败用例数");
            detail.addElement(word_title);

            tempX += word_title.getWidth();
            word_title = new JRDesignStaticText();
            word_title.setWidth(fieldWidth);
            word_title.setHeight(rowHeight);
            word_title.setX(tempX);
            word_title.setY(detail.getHeight() - requireY);
            word_title.setFontSize(15);
            word_title.setPdfFontName("STSong-Light");
            word_title.setPdfEmbedded(true);
            word_title.setPdfEncoding("UniGB-UCS2-H");
            word_title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
            word_title.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
            word_title.setText("成功用例数");
            detail.addElement(word_title);

            tempX += word_title.getWidth();
            word_title = new JRDesignStaticText();
            word_title.setWidth(fieldWidth);
            word_title.setHeight(rowHeight);
            word_title.setX(tempX);
            word_title.setY(detail.getHeight() - requireY);
            word_title.setFontSize(15);
            word_title.setPdfFontName("STSong-Light");
            word_title.setPdfEmbedded(true);
            word_title.setPdfEncoding("UniGB-UCS2-H");
            word_title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
            word_title.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
            word_title.setText("未执行用例数");
            detail.addElement(word_title);

            // Each JSON record becomes five fixed text elements. Their values are built into the
            // design here, not read during the fill, so the same table appears in every detail
            // band the fill prints.
            for (int i = 0; i < tableRows; i++) {
                tempX = 0;
                requireY -= rowHeight;
                // The cast throws ClassCastException if an element is not a JSONObject. getString
                // throws a JSONException for a missing key, which stops the build.
                JSONObject json = (JSONObject) reqDetails.get(i);
                word_title = new JRDesignStaticText();
                word_title.setWidth(fieldWidth);
                word_title.setHeight(rowHeight);
                word_title.setX(tempX);
                word_title.setY(detail.getHeight() - requireY);
                word_title.setFontSize(15);
                word_title.setPdfFontName("STSong-Light");
                word_title.setPdfEmbedded(true);
                word_title.setPdfEncoding("UniGB-UCS2-H");
                // Data cells set no vertical alignment, so their text sits at the top of each
                // 30-high cell; the header cells above are centred vertically.
                word_title.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
                word_title.setText(json.getString("runReqName"));
                detail.addElement(word_title);

                tempX += word_title.getWidth();
                word_title = new JRDesignStaticText();
                word_title.setWidth(fieldWidth);
                word_title.setHeight(rowHeight);
                word_title.setX(tempX);
                word_title.setY(detail.getHeight() - requireY);
                word_title.setFontSize(15);
                word_title.setPdfFontName("STSong-Light");
                word_title.setPdfEmbedded(true);
                word_title.setPdfEncoding("UniGB-UCS2-H");
                word_title.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
                word_title.setText(json.getString("runReqID"));
                detail.addElement(word_title);

                tempX += word_title.getWidth();
                word_title = new JRDesignStaticText();
                word_title.setWidth(fieldWidth);
                word_title.setHeight(rowHeight);
                word_title.setX(tempX);
                word_title.setY(detail.getHeight() - requireY);
                word_title.setFontSize(15);
                word_title.setPdfFontName("STSong-Light");
                word_title.setPdfEmbedded(true);
                word_title.setPdfEncoding("UniGB-UCS2-H");
                word_title.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
                word_title.setText(json.getString("failedCaseNum"));
                detail.addElement(word_title);

                tempX += word_title.getWidth();
                word_title = new JRDesignStaticText();
                word_title.setWidth(fieldWidth);
                word_title.setHeight(rowHeight);
                word_title.setX(tempX);
                word_title.setY(detail.getHeight() - requireY);
                word_title.setFontSize(15);
                word_title.setPdfFontName("STSong-Light");
                word_title.setPdfEmbedded(true);
                word_title.setPdfEncoding("UniGB-UCS2-H");
                word_title.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
                word_title.setText(json.getString("successCaseNum"));
                detail.addElement(word_title);

                tempX += word_title.getWidth();
                word_title = new JRDesignStaticText();
                word_title.setWidth(fieldWidth);
                word_title.setHeight(rowHeight);
                word_title.setX(tempX);
                word_title.setY(detail.getHeight() - requireY);
                word_title.setFontSize(15);
                word_title.setPdfFontName("STSong-Light");
                word_title.setPdfEmbedded(true);
                word_title.setPdfEncoding("UniGB-UCS2-H");
                word_title.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
                word_title.setText(json.getString("noRunCaseNum"));
                detail.addElement(word_title);
            }
        }
        // The case table does not depend on the requirement table. It stacks below whatever height
        // the band has reached and grows it by 45 here, which leaves a 15-unit gap above the
        // shaded heading strip.
        if (caseDetails != null && caseDetails.size() > 0) {
            detail.setHeight(detail.getHeight() + 45);
            JRDesignRectangle titleRect = new JRDesignRectangle();
            titleRect.setWidth(columnWidth);
            titleRect.setHeight(30);
            titleRect.setX(0);
            titleRect.setY(detail.getHeight() - titleRect.getHeight());
            titleRect.setBackcolor(new Color(180, 176, 235));
            detail.addElement(titleRect);
            word_title = new JRDesignStaticText();
            word_title.setWidth(100);
            word_title.setHeight(30);
            word_title.setX(0);
            word_title.setFontSize(15);
            word_title.setPdfFontName("STSong-Light");
            word_title.setPdfEmbedded(true);
            word_title.setPdfEncoding("UniGB-UCS2-H");
            word_title.setY(detail.getHeight() - word_title.getHeight());
            word_title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
            word_title.setText("所有错误用例");
            detail.addElement(word_title);

            // Uses the same five-column, 160-wide geometry, but only the first two columns get
            // headers and values. The outline rectangle still spans the full 800 units.
            int tableRows = caseDetails.size();
            int tableColumn = 5;
            int fieldWidth = columnWidth / tableColumn;
            int rowHeight = 30;
            // This increase adds to any made for the requirement table. With three rows in each
            // table the page grows from 860 to 860 + 120 + 120 = 1100.
            design.setPageHeight(design.getPageHeight() + tableRows * rowHeight + rowHeight);
            detail.setHeight(detail.getHeight() + tableRows * rowHeight + rowHeight);
            JRDesignRectangle tableRect = new JRDesignRectangle();
            tableRect.setWidth(columnWidth);
            tableRect.setHeight(tableRows * rowHeight + rowHeight);
            tableRect.setX(0);
            tableRect.setY(detail.getHeight() - tableRect.getHeight());
            detail.addElement(tableRect);
            // Same row arithmetic as the requirement table: the header row sits at the table top,
            // and each data row sits 30 lower than the one before.
            int requireY = tableRows * rowHeight + rowHeight;

            word_title = new JRDesignStaticText();
            word_title.setWidth(fieldWidth);
            word_title.setHeight(rowHeight);
            word_title.setX(0);
            word_title.setY(detail.getHeight() - requireY);
            word_title.setFontSize(15);
            word_title.setPdfFontName("STSong-Light");
            word_title.setPdfEmbedded(true);
            word_title.setPdfEncoding("UniGB-UCS2-H");
            word_title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
            word_title.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
            word_title.setText("用例名称");
            detail.addElement(word_title);

            tempX = word_title.getWidth();
            word_title = new JRDesignStaticText();
            word_title.setWidth(fieldWidth);
            word_title.setHeight(rowHeight);
            word_title.setX(tempX);
            word_title.setY(detail.getHeight() - requireY);
            word_title.setFontSize(15);
            word_title.setPdfFontName("STSong-Light");
            word_title.setPdfEmbedded(true);
            word_title.setPdfEncoding("UniGB-UCS2-H");
            word_title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
            word_title.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
            word_title.setText("用例编号");
            detail.addElement(word_title);

            // Writes the keys runCaseName and runCaseId of each record as fixed text in the two
            // filled columns. A missing key throws, just as in the requirement loop.
            for (int i = 0; i < tableRows; i++) {
                tempX = 0;
                requireY -= rowHeight;
                JSONObject json = (JSONObject) caseDetails.get(i);
                word_title = new JRDesignStaticText();
                word_title.setWidth(fieldWidth);
                word_title.setHeight(rowHeight);
                word_title.setX(tempX);
                word_title.setY(detail.getHeight() - requireY);
                word_title.setFontSize(15);
                word_title.setPdfFontName("STSong-Light");
                word_title.setPdfEmbedded(true);
                word_title.setPdfEncoding("UniGB-UCS2-H");
                word_title.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
                word_title.setText(json.getString("runCaseName"));
                detail.addElement(word_title);

                tempX += word_title.getWidth();
                word_title = new JRDesignStaticText();
                word_title.setWidth(fieldWidth);
                word_title.setHeight(rowHeight);
                word_title.setX(tempX);
                word_title.setY(detail.getHeight() - requireY);
                word_title.setFontSize(15);
                word_title.setPdfFontName("STSong-Light");
                word_title.setPdfEmbedded(true);
                word_title.setPdfEncoding("UniGB-UCS2-H");
                word_title.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
                word_title.setText(json.getString("runCaseId"));
                detail.addElement(word_title);
            }
        }

        // Hands over the finished band, whose height is the sum of every step. With neither table
        // it is 355; with a 3-row requirement table only, it is 510.
        design.setDetail(detail);
    }
    
    
    private void addGroupHeader() {

    }
    
    
    private void addGroupFooter() {

    }
    
    
    private void addPageFooter() {
    }
    
    
    /**
     * Builds the summary band, which is printed once after the last detail band. It places three
     * subreports side by side; each takes its compiled file location from a String parameter and
     * its rows from a List field of the record bean.
     */
    private void addChartSummary(JasperDesign design) {
        int tempX = 0;
        JRDesignStaticText word_title = null;
        JRDesignBand summary = new JRDesignBand();
        // The band starts at 45 high, so the shaded heading strip and its text sit at 45 - 30 =
        // 15.
        summary.setHeight(45);
        JRDesignRectangle rectangle2 = new JRDesignRectangle();
        rectangle2.setWidth(columnWidth);
        rectangle2.setHeight(30);
        rectangle2.setX(0);
        rectangle2.setBackcolor(new Color(180, 176, 235));
        rectangle2.setY(summary.getHeight() - rectangle2.getHeight());
        summary.addElement(rectangle2);
        word_title = new JRDesignStaticText();
        word_title.setWidth(150);
        word_title.setHeight(30);
        word_title.setX(0);
        word_title.setY(summary.getHeight() - word_title.getHeight());
        word_title.setFontSize(15);
        word_title.setPdfFontName("STSong-Light");
        word_title.setPdfEmbedded(true);
        word_title.setPdfEncoding("UniGB-UCS2-H");
        word_title.setVerticalAlignment(JRAlignment.VERTICAL_ALIGN_MIDDLE);
        word_title.setText("自动运行报表图");
        summary.addElement(word_title);
        // The band grows to 80. The three 266-wide captions at y=50 line up over the three
        // subreport slots placed below.
        summary.setHeight(summary.getHeight() + 35);
        tempX = 0;
        word_title = new JRDesignStaticText();
        word_title.setWidth(columnWidth / 3);
        word_title.setHeight(30);
        word_title.setX(tempX);
        word_title.setY(summary.getHeight() - word_title.getHeight());
        word_title.setFontSize(15);
        word_title.setPdfFontName("STSong-Light");
        word_title.setPdfEmbedded(true);
        word_title.setPdfEncoding("UniGB-UCS2-H");
        word_title.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
        word_title.setText("组件报表图");
        summary.addElement(word_title);
        tempX += word_title.getWidth();
        word_title = new JRDesignStaticText();
        word_title.setWidth(columnWidth / 3);
        word_title.setHeight(30);
        word_title.setX(tempX);
        word_title.setY(summary.getHeight() - word_title.getHeight());
        word_title.setFontSize(15);
        word_title.setPdfFontName("STSong-Light");
        word_title.setPdfEmbedded(true);
        word_title.setPdfEncoding("UniGB-UCS2-H");
        word_title.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
        word_title.setText("用例报表图");
        summary.addElement(word_title);
        tempX += word_title.getWidth();
        word_title = new JRDesignStaticText();
        word_title.setWidth(columnWidth / 3);
        word_title.setHeight(30);
        word_title.setX(tempX);
        word_title.setY(summary.getHeight() - word_title.getHeight());
        word_title.setFontSize(15);
        word_title.setPdfFontName("STSong-Light");
        word_title.setPdfEmbedded(true);
        word_title.setPdfEncoding("UniGB-UCS2-H");
        word_title.setHorizontalAlignment(JRAlignment.HORIZONTAL_ALIGN_CENTER);
        word_title.setText("需求报表图");
        summary.addElement(word_title);

        tempX = 0;
        // The band grows to 260. Each 170-high subreport sits at 260 - 170 = 90, which leaves 10
        // units between the captions and the subreports.
        summary.setHeight(summary.getHeight() + 180);
        // The parameter is declared String so it matches the path strings preview puts under the
        // same name. A String subreport expression is resolved as a location when the report is
        // filled.
        JRDesignParameter parameter = new JRDesignParameter();
        parameter.setValueClass(String.class);
        parameter.setName("comReportPath");
        try {
            design.addParameter(parameter);
        } catch (JRException e) {
            e.printStackTrace();
        }
        JRDesignExpression path = new JRDesignExpression();
        path.setValueClass(String.class);
        path.setText("$P{comReportPath}");
        // The field is typed List and read from the record's comList property. In the summary
        // band, field values are those of the last record read, so that record's list feeds this
        // subreport.
        JRDesignField field = new JRDesignField();
        field.setValueClass(List.class);
        field.setName("comList");
        try {
            design.addField(field);
        } catch (JRException e) {
            e.printStackTrace();
        }
        // The data source expression is compiled as Java text. It wraps the list so the subreport
        // iterates over its elements as beans, one subreport record per element.
        JRDesignExpression dataSource = new JRDesignExpression();
        dataSource.setValueClass(JRBeanCollectionDataSource.class);
        dataSource.setText("new net.sf.jasperreports.engine.data.JRBeanCollectionDataSource($F{comList})");
        // The null argument leaves the subreport with no default style provider.
        JRDesignSubreport subreport = new JRDesignSubreport(null);
        subreport.setWidth(columnWidth / 3);
        subreport.setHeight(170);
        subreport.setX(tempX);
        subreport.setY(summary.getHeight() - subreport.getHeight());
        subreport.setExpression(path);
        subreport.setDataSourceExpression(dataSource);
        summary.addElement(subreport);
        // The cursor moves to 266 for the middle subreport.
        tempX += subreport.getWidth();
        JRDesignParameter parameter1 = new JRDesignParameter();
        parameter1.setValueClass(String.class);
        parameter1.setName("caseReportPath");
        try {
            design.addParameter(parameter1);
        } catch (JRException e) {
            e.printStackTrace();
        }
        JRDesignExpression path1 = new JRDesignExpression();
        path1.setValueClass(String.class);
        path1.setText("$P{caseReportPath}");
        JRDesignField field1 = new JRDesignField();
        field1.setValueClass(List.class);
        field1.setName("caseList");
        try {
            design.addField(field1);
        } catch (JRException e) {
            e.printStackTrace();
        }
        JRDesignExpression dataSource1 = new JRDesignExpression();
        dataSource1.setValueClass(JRBeanCollectionDataSource.class);
        dataSource1.setText("new net.sf.jasperreports.engine.data.JRBeanCollectionDataSource($F{caseList})");
        JRDesignSubreport subreport1 = new JRDesignSubreport(null);
        subreport1.setWidth(columnWidth / 3);
        subreport1.setHeight(170);
        subreport1.setX(tempX);
        subreport1.setY(summary.getHeight() - subreport1.getHeight());
        subreport1.setExpression(path1);
        subreport1.setDataSourceExpression(dataSource1);
        summary.addElement(subreport1);

        // The cursor moves to 532 for the third subreport, which ends at 798.
        tempX += subreport1.getWidth();
        JRDesignParameter parameter2 = new JRDesignParameter();
        parameter2.setValueClass(String.class);
        parameter2.setName("reqReportPath");
        try {
            design.addParameter(parameter2);
        } catch (JRException e) {
            e.printStackTrace();
        }
        JRDesignExpression path2 = new JRDesignExpression();
        path2.setValueClass(String.class);
        path2.setText("$P{reqReportPath}");
        JRDesignField field2 = new JRDesignField();
        field2.setValueClass(List.class);
        field2.setName("reqList");
        try {
            design.addField(field2);
        } catch (JRException e) {
            e.printStackTrace();
        }
        JRDesignExpression dataSource2 = new JRDesignExpression();
        dataSource2.setValueClass(JRBeanCollectionDataSource.class);
        dataSource2.setText("new net.sf.jasperreports.engine.data.JRBeanCollectionDataSource($F{reqList})");
        JRDesignSubreport subreport2 = new JRDesignSubreport(null);
        subreport2.setWidth(columnWidth / 3);
        subreport2.setHeight(170);
        subreport2.setX(tempX);
        subreport2.setY(summary.getHeight() - subreport2.getHeight());
        subreport2.setExpression(path2);
        subreport2.setDataSourceExpression(dataSource2);
        summary.addElement(subreport2);

        // Hands the finished summary band to the design; buildReport compiles it next.
        design.setSummary(summary);
    }

    /**
     * The order matters only in that createDesign must come first, since every later call adds to
     * the design it returns. Compilation checks that each $F and $P reference matches a declared
     * field or parameter, and throws JRException otherwise. A new design per call means names
     * registered on an earlier call cannot collide with this one.
     */
    private JasperReport buildReport(List reqDetails, List caseDetails)  throws JRException {
        JasperDesign design = createDesign();
        addTitle(design);
        addPageHeader(design);
        addColumnHeader(design);
        addDetail(design, reqDetails, caseDetails);
        addChartSummary(design);
        return JasperCompileManager.compileReport(design);
    }

    /**
     * Note that paramsMap is changed in place: the caller's map gains the three subreport path
     * entries. param1 is the record list that becomes the main data source.
     */
    public JasperPrint preview(Map paramsMap, List param1) throws Exception {
        // The SUBREPORT_DIR value is joined directly to the file name with no separator added, so
        // a value of "reports/" gives "reports/auto_report_classicT_subreport4.jasper".
        paramsMap.put("comReportPath", paramsMap.get("SUBREPORT_DIR") + "auto_report_classicT_subreport4.jasper");
        paramsMap.put("caseReportPath", paramsMap.get("SUBREPORT_DIR") + "auto_report_classicT_subreport2.jasper");
        paramsMap.put("reqReportPath", paramsMap.get("SUBREPORT_DIR") + "auto_report_classicT_subreport3.jasper");
        List reqDetails = null;
        List caseDetails = null;
        // Only the first element of param1 supplies the detail tables, and it must be a
        // LogReportForm. A null or empty list skips the tables; a null list is then handed to
        // the fill as a null collection.
        if (param1 != null && !param1.isEmpty()) {
            // The two lists returned here are read element by element as JSONObject instances by
            // addDetail.
            LogReportForm runReport = (LogReportForm) param1.get(0);
            reqDetails = runReport.getReqDetailList();
            caseDetails = runReport.getCaseDetailList();
        }

        // The report is compiled on every call because the detail tables are fixed text taken from
        // this call's lists.
        JasperReport jasperReport = buildReport(reqDetails, caseDetails);
        // Each element of param1 is one record and produces one detail band; its getters supply
        // the declared fields. The filled JasperPrint is returned without being exported.
        return JasperFillManager.fillReport(jasperReport, paramsMap, new JRBeanCollectionDataSource(param1));
    }

    /**
     * Builds a one-element record list and calls preview with an empty parameter map. The returned
     * print is discarded, and any exception is printed as a stack trace.
     */
    public static void main(String[] args) {
        AutoReportPDF_ZN report = new AutoReportPDF_ZN();
        List param1 = new ArrayList();
        param1.add(1);
        try {
            report.preview(new HashMap(), param1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
