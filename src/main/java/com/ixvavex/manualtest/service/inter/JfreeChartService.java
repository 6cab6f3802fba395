/*
 * Declares the chart service contract that builds JFreeChart pie, bar and time-series charts,
 * lists of charts, and report data for runs and run logs. Two getPieDemImage overloads exist: one
 * takes a type and run-log IDs, the other takes success and fail counts directly.
 */
package com.ixvavex.manualtest.service.inter;

import com.ixvavex.manualtest.dao.module.RunLogInfo;
import com.ixvavex.manualtest.form.ReportRunForm;

import java.util.List;

import org.jfree.chart.JFreeChart;

public interface JfreeChartService {
    
    
    public JFreeChart getPieCaseImage(String type,String logRunId);

    public JFreeChart getBarImage(String runLogId);
    
    public JFreeChart getTimeSeries(String projectID);
    
    public JFreeChart getPieDemImage(String type,String logRunId,String runLogid);
    
    public List getPieTcCaseImage2(String projectID,String runLogId,String isswitch);
    
    public JFreeChart getPieDemImage(int successNum,int failNum,String isswich);
    
    public List getPieTcCaseImage(String pic,String combotype,String pageType);
    
    public List getTwoTableView(String projectID,String runName,int num);
    
    public ReportRunForm getReportRunInfo(Integer runId,Integer projectId);
    
   public RunLogInfo getRunLogInfos(String isSwitch,String pic,String url,String lang);
   

}
