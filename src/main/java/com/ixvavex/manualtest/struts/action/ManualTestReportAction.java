/*
 * Builds a one-record data source for a manual test closing report and hands it to the inherited
 * export helpers: one handler exports PDF, the other exports Word. Each handler finds the compiled
 * report template under WEB-INF/classes/ireport, switching to an english subfolder when the user's
 * language is "en". It then loads the run info for the request's id within the session project and
 * stamps in the project name and the current date. Both handlers return null because output goes
 * through the response passed to the helpers, so Struts forwards nowhere.
 */
package com.ixvavex.manualtest.struts.action;

import com.ixvavex.manualtest.form.ReportRunForm;
import com.ixvavex.manualtest.service.inter.JfreeChartService;
import com.ixvavex.manualtest.util.ServiceFactory;
import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.util.DateFormatUtil;
import com.hibernate.mapping.ProjectTable;
import com.norvono.webteller.appbean.Project;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * 測試結案報告
 */
public class ManualTestReportAction extends BaseAction {

    /**
     * Fetched once in the constructor and then shared by both export handlers for every request
     * this action instance serves.
     */
    JfreeChartService chartService;

    public ManualTestReportAction() {
        chartService = ServiceFactory.getJfreeChartService();
    }

    /**
     * 導出PDF
     */
    public ActionForward readPDF(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {

        String lang = this.getUserSummary(request).getLang();

        // The web root's real file system path is the base, so the template is read from the
        // deployed classes folder rather than from the classpath.
        StringBuffer outTempJasper_dir = new StringBuffer(this.getServlet().getServletContext().getRealPath("/"));//取這個字首
        outTempJasper_dir.append("/WEB-INF/classes/ireport");

        if ("en".equals(lang)) {
            outTempJasper_dir.append("/english");
        }


        // Turns every backslash into a forward slash so that paths from a Windows real path and
        // the appended "/" segments agree, e.g. C:\app\/WEB-INF becomes C:/app//WEB-INF.
        StringBuffer outJasper_dir = new StringBuffer(outTempJasper_dir.toString().replace('\\', '/'));

        String outReportPDFJasper_fileName = outJasper_dir + "/Manual_Test_Report.jasper";
        // The session must hold a "Summary" entry, because its project ID and user name are read
        // below without a null check.
        UserSummary userSummary = (UserSummary) request.getSession().getAttribute("Summary");

        // Integer.parseInt below throws NumberFormatException when this id is missing or not
        // numeric, so the export never starts.
        String xmlSelectID = request.getParameter("id"); //選中的ID號
        List colsListNum = new ArrayList();

        ReportRunForm reportRunForm = chartService.getReportRunInfo(Integer.parseInt(xmlSelectID),
                userSummary.getProjectID());
        Project project = new Project();
        ProjectTable projectReturn = project.queryProjectById(userSummary.getProjectID());
        reportRunForm.setProjectName(projectReturn.getName());//設定項目名
        // The report date is the moment of export, not the time the run was recorded.
        reportRunForm.setReportrunDate(DateFormatUtil.formatDate(new java.util.Date()));//設定取相得時間

        // The list holds exactly this one form, so the report's main band renders a single record.
        colsListNum.add(reportRunForm);

        Map map = new HashMap();
        map.put("USER", userSummary.getUserName());

        //設置動態報告列表
        Map parameters = new HashMap();
        // Ends with a slash so the template can append a subreport file name directly to this
        // directory.
        parameters.put("SUBREPORT_DIR", outJasper_dir + "/");
        parameters.put("REPORTTYPE", "1");

        //讀取Jasper檔案，導出PDF
        selectPDFReport(colsListNum, response, outReportPDFJasper_fileName, parameters);

        // Returning null tells Struts the response is already handled and no page forward follows.
        return null;
    }

    public ActionForward readHTML(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {
        return null;
    }

    /**
     * 結案報告
     */
    public ActionForward readWord(ActionMapping actionMapping, ActionForm actionForm,
            HttpServletRequest request, HttpServletResponse response) throws Exception {

        // Builds the template path, data and parameters in the same way as readPDF; only the final
        // export call differs.
        String lang = this.getUserSummary(request).getLang();

        StringBuffer outTempJasper_dir = new StringBuffer(this.getServlet().getServletContext().getRealPath("/"));//取這個字首
        outTempJasper_dir.append("/WEB-INF/classes/ireport");

        if ("en".equals(lang)) {
            outTempJasper_dir.append("/english");
        }

        StringBuffer outJasper_dir = new StringBuffer(outTempJasper_dir.toString().replace('\\', '/'));

        // Word export reads the same compiled template as the PDF export.
        String outReportPDFJasper_fileName = outJasper_dir + "/Manual_Test_Report.jasper";

        UserSummary userSummary = (UserSummary) request.getSession().getAttribute("Summary");

        String xmlSelectID = request.getParameter("id"); //選中的ID號

        List colsListNum = new ArrayList();

        ReportRunForm reportRunForm = chartService.getReportRunInfo(Integer.parseInt(xmlSelectID),
                userSummary.getProjectID());

        Project project = new Project();
        ProjectTable projectReturn = project.queryProjectById(userSummary.getProjectID());
        reportRunForm.setProjectName(projectReturn.getName());//設定項目名
        // Uses the same time stamping as the PDF path, so both formats show the moment of export.
        reportRunForm.setReportrunDate(DateFormatUtil.formatDate(new java.util.Date()));//設定取相得時間
        colsListNum.add(reportRunForm);

        Map map = new HashMap();
        map.put("USER", userSummary.getUserName());

        //設置動態報告列表
        Map parameters = new HashMap();
        parameters.put("SUBREPORT_DIR", outJasper_dir + "/");
        parameters.put("REPORTTYPE", "1");

        //讀取Jasper檔案，導出word
        selectWordReport(colsListNum, response, outReportPDFJasper_fileName, parameters);

        // The Word document is written through the response, so there is no forward.
        return null;
    }
}
