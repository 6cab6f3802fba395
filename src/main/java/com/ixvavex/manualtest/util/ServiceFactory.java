/*
 * Hands out service implementations for the Struts pages, with one static getter per page plus a
 * chart service. Each getter checks its private static field and builds a new implementation when
 * that field is null. Nothing in this class assigns those fields, so every call returns a fresh
 * object and none is kept. destroy only asks the JVM to collect garbage.
 */
package com.ixvavex.manualtest.util;

import com.ixvavex.manualtest.service.impl.CaseBugServiceImpl;
import com.ixvavex.manualtest.service.impl.CaseLogServiceImpl;
import com.ixvavex.manualtest.service.impl.CaseServiceImpl;
import com.ixvavex.manualtest.service.impl.EmptyServiceImpl;
import com.ixvavex.manualtest.service.impl.JfreeChartServiceImpl;
import com.ixvavex.manualtest.service.impl.RunByCaseServiceImpl;
import com.ixvavex.manualtest.service.impl.RunLogServiceImpl;
import com.ixvavex.manualtest.service.impl.RunServiceImpl;
import com.ixvavex.manualtest.service.inter.CaseBugService;
import com.ixvavex.manualtest.service.inter.CaseService;
import com.ixvavex.manualtest.service.inter.JfreeChartService;
import com.ixvavex.manualtest.service.inter.ProjectQueryService;
import com.ixvavex.manualtest.service.inter.ReportMarker;
import com.ixvavex.manualtest.service.inter.RunByCaseService;
import com.ixvavex.manualtest.service.inter.RunLogService;
import com.ixvavex.manualtest.service.inter.RunQueryService;

public class ServiceFactory {

	
	/**
	 * Each field is typed by its service interface while the getters return concrete classes. The
	 * fields are only read by the null checks below.
	 */
	private static CaseBugService bugSubmitService=null;
	private static ReportMarker caseInfoService=null;
	private static CaseService caseListService=null;
	private static RunQueryService logCaseListService=null;
	private static RunLogService logRunListService=null;
	private static RunByCaseService runInfoService=null;
	private static ProjectQueryService runListService=null;
	private static JfreeChartService jfreeChartService=null;
	
	public ServiceFactory() {

		
	}

/**
 * 提交缺陷实现类
 */
public static CaseBugServiceImpl getBugSubmitService()
{
	// The field starts null and stays null, so this branch runs on every call. The null return
	// below is reached only if the field holds an object.
	if(bugSubmitService==null)
	{
		return new CaseBugServiceImpl();
	}
	return null;
}

/**
 * 案例详细信息实现类
 */
public static EmptyServiceImpl getCaseInfoService()
{
	if(caseInfoService==null)
	{
		return new EmptyServiceImpl();
	}
	return null;
}

/**
 * 案例列表页面实现类
 */
public static CaseServiceImpl getCaseListService()
{
	if(caseListService ==null)
	{
		return new CaseServiceImpl();
	}
	return null;
}

/**
 * 日志的案例列表页面实现类
 * 
 */
public static CaseLogServiceImpl getLogCaseListService()
{
	if(logCaseListService==null)
	{
		return new CaseLogServiceImpl();
	}
	return null;
}

/**
 * 日志的运行列表页面实现类
 * 
 */
public static RunLogServiceImpl getLogRunListService()
{
	if(logRunListService==null)
	{
		return new RunLogServiceImpl();
	}
	return null;
}

/**
 * 案例执行页面实现类
 */
public static RunByCaseServiceImpl getRunInfoService()
{
	if(runInfoService==null)
	{
		return new RunByCaseServiceImpl();
	}
	return null;
}

/**
 * 运行列表页面实现类
 */
public static RunServiceImpl getRunListService()
{
	if(runListService==null)
	{
		return new RunServiceImpl();
	}
	return null;
}

/**
 * JfreeChart图表分析展现实现类
 */
public static JfreeChartServiceImpl getJfreeChartService(){
	
	if(jfreeChartService==null){
		
		return new JfreeChartServiceImpl();
	}
	
	return null;
}

	
	
public	void	destroy(){
	// System.gc is only a request that the JVM may ignore. No service objects are released here
	// because none are held.
	System.gc();
		
	}
}
