/*
 * Draws a pie-chart PNG for a run or its requirement results, using chart objects built by
 * JfreeChartService. POST, which GET forwards to, picks a chart by 'type': "case" passes the
 * run-log ID, "dem" passes success and fail counts from the request, and any other value takes one
 * of three charts from a list chosen by 'comtype'. A chart found is styled with fixed section
 * colours and a value-with-percentage label format, then written at 550×350. Errors inside the try
 * are only printed.
 */
package com.ixvavex.manualtest.servlet;

import com.ixvavex.manualtest.service.inter.JfreeChartService;
import com.ixvavex.manualtest.util.ServiceFactory;
import com.ixvavex.manualtest.util.UserSummary;

import java.awt.Color;
import java.awt.Font;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.List;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.jfree.chart.ChartUtilities;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.labels.StandardPieSectionLabelGenerator;
import org.jfree.chart.plot.PiePlot;

public class JfreeChart extends HttpServlet implements Servlet {
    /**
     * The service is fetched once, when the servlet instance is created, and shared by every
     * request it handles.
     */
    JfreeChartService chartService = ServiceFactory.getJfreeChartService();

    private static final long serialVersionUID = 1L;

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.servlet.http.HttpServlet#doGet(javax.servlet.http.HttpServletRequest
     * , javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        // GET is handled exactly like POST.
        doPost(request, response);
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * javax.servlet.http.HttpServlet#doPost(javax.servlet.http.HttpServletRequest
     * , javax.servlet.http.HttpServletResponse)
     */
    @Override
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        HttpSession session = request.getSession();
        // The stream is taken before the try block so that the finally block below can close it.
        OutputStream out = response.getOutputStream();
        UserSummary userSummary = (UserSummary) session.getAttribute("Summary");
        String type = request.getParameter("type");
        String logRunId = request.getParameter("logRunId");
        // The language comes from the session summary and is passed on to the service calls below.
        String lang = userSummary.getLang();
        new com.ixvavex.manualtest.dao.BaseHibernateDAO().getSchemaName(userSummary.getProjectID()); // 本请求的项目库，同 BaseAction

       
        try {

            JFreeChart jFreeChart = null;
            if (type.equals("case")) {
                jFreeChart = chartService.getPieCaseImage(logRunId,lang);
            } else if (type.equals("dem")) {
                // Missing counts default to "0", and a non-numeric value throws and is printed by
                // the catch. Example: successdem=8 and faildem=2 give an 80% and 20% pie.
                int successdem = Integer.parseInt(request.getParameter("successdem") == null ? "0" : request.getParameter("successdem"));
                int faildem = Integer.parseInt(request.getParameter("faildem") == null ? "0" : request.getParameter("faildem"));
                jFreeChart = chartService.getPieDemImage(successdem,faildem,lang);

            } else {
                String comType = request.getParameter("comtype");
                String  runName =     request.getParameter("runName");
                // Builds the list of charts for the current project and the given run name.
                List pieTcCaseImage2 = chartService.getPieTcCaseImage2(userSummary.getProjectID().toString(), runName, lang);
                // The list holds three charts: comtype "0" takes index 1, "2" takes index 0, and
                // any other value takes index 2.
                if (comType.equals("0")) {
                    jFreeChart = (JFreeChart) pieTcCaseImage2.get(1);
                } else if (comType.equals("2")) {
                    jFreeChart = (JFreeChart) pieTcCaseImage2.get(0);

                }
                else{
                    jFreeChart = (JFreeChart) pieTcCaseImage2.get(2);

                }
                
            }
            
            // With a null chart, no content type or image is written, and the response stays
            // empty.
            if (jFreeChart != null) {
                response.setContentType("image/png");
                // The cast assumes a pie chart; any other plot type throws ClassCastException,
                // which the catch below prints.
                PiePlot plot = (PiePlot) jFreeChart.getPlot();
                plot.setLabelFont(new Font("SansSerif", Font.BOLD, 12));// 设置饼图label标签字体格式

                plot.setBaseSectionOutlinePaint(new Color(247, 121, 237));// 设置饼图(扇形)边框颜色
                plot.setSectionPaint(0, Color.GREEN);//成功
                plot.setSectionPaint(1, Color.RED);//失败
				plot.setSectionPaint(3, Color.BLUE);//验证失败
                plot.setSectionPaint(2, Color.GRAY);//跳过
                plot.setForegroundAlpha(0.5f);// 设置饼图透明度0~1.0之间,0为完全透明,1为完全不透明
                plot.setCircular(false);// 设置为是否为圆形（标准化1:1）

                plot.setNoDataMessage("数据为空~！");
                // Labels read "name=value(percent)"; for example, a 'Success' section of 8 out of
                // 10 shows Success=8(80.00%).
                plot.setLabelGenerator(new StandardPieSectionLabelGenerator("{0}={1}({2})", NumberFormat.getNumberInstance(), new DecimalFormat("0.00%")));
                jFreeChart.setBackgroundPaint(Color.white);
                ChartUtilities.writeChartAsPNG(out, jFreeChart, 550, 350);
            }
        } catch (Exception e) {
            System.err.println(e.toString());
        }
        finally {
            // Closing here ends the response even when no chart was written.
            out.close();
        }
    }
}
