/*
 * Handles saved chart reports for the current user. Each handler copies request parameters, plus
 * the user's name and project id from the user summary, into JSON, calls one JsonArrayQuery method
 * and writes its JSON result as the response. Every handler declares throws Exception, so any
 * failure propagates to Struts rather than being caught here. Each returns null because the body
 * is already written.
 */
package com.lormeria.cbod.flex.action;

import com.ixvavex.manualtest.util.Ixvavex;
import com.ixvavex.manualtest.util.UserSummary;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.lormeria.cbod.flex.service.JsonArrayQuery;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * @Title: ReportAction
 * @Description: 处理报表相关功能.
 */
public class ReportAction extends BaseAction {
    
    /**
     * Obtained once from ModuleLocator at construction and shared by all requests this action
     * instance serves.
     */
    private JsonArrayQuery reportService = ModuleLocator.getInstance().getJsonArrayQuery();
    
    /**
     * 保存报表.
     */
    public ActionForward saveReport(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        // getUserSummary is called twice here. The language comes from the user summary, not from
        // a request parameter as in ProjectProcessAction.getPropertyAll.
        String lang = this.getUserSummary(request).getLang();
        UserSummary user = this.getUserSummary(request);
        JSONObject params = new JSONObject();
        params.put("reportName", Ixvavex.getUTFString(request.getParameter("reportName")));
        params.put("seriesType", Ixvavex.getUTFString(request.getParameter("seriesType")));
        String seriesConditions = Ixvavex.getUTFString(request.getParameter("seriesConditions"));
        // A missing seriesConditions or conditions value is stored as an empty string rather than
        // null, so both keys always hold a string. The other text fields are put exactly as
        // getUTFString returns them.
        params.put("seriesConditions", seriesConditions==null?"":seriesConditions);
        String conditions = Ixvavex.getUTFString(request.getParameter("conditions"));
        params.put("conditions", conditions==null?"":conditions);
        params.put("chartType", Ixvavex.getUTFString(request.getParameter("chartType")));
        params.put("userName", user.getUserName());
        params.put("projectId", user.getProjectID());
        JSONObject result = reportService.saveReport(params, lang);
        this.writeResponse(response, result.toString());
        return null;
    }
    
    
    /**
     * 删除报表.
     */
    public ActionForward deleteReport(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        UserSummary user = this.getUserSummary(request);
        JSONObject params = new JSONObject();
        // reportIDArr is sent as the decoded string, not parsed into a JSONArray, together with
        // the user's project id.
        params.put("reportIDArr", Ixvavex.getUTFString(request.getParameter("reportIDArr")));
        params.put("projectId", user.getProjectID());
        JSONObject result = reportService.deleteReport(params);
        this.writeResponse(response, result.toString());
        return null;
    }
    
    
    /**
     * 根据用户名获取用户保存的所有报表.<br>
     * 获取项目下和用户相关的所有报表.
     */
    public ActionForward getReportByUserName(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        UserSummary user = this.getUserSummary(request);
        JSONObject params = new JSONObject();
        params.put("userName", user.getUserName());
        params.put("projectId", user.getProjectID());
        JSONObject jsonObject = reportService.getReportByUserName(params);
        this.writeResponse(response, jsonObject.toString());
        return null;
    }
    
    /**
     * 获取报表数组.<br>
     * 按照条件生成报表.
     */
    public ActionForward getReportArr(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        String lang = this.getUserSummary(request).getLang();
        UserSummary user = this.getUserSummary(request);
        // reportArr must be JSON array text and is parsed before the call, unlike reportIDArr in
        // deleteReport.
        JSONArray reportArr = JSONArray.fromObject(Ixvavex.getUTFString(request.getParameter("reportArr")));
        // intValue() unboxes the project id, so a null project id in the user summary raises
        // NullPointerException here.
        JSONObject result = reportService.getReportArr(reportArr, user.getUserName(), user.getProjectID().intValue(), lang);
        this.writeResponse(response, result.toString());
        return null;
    }
    
    
}
