/*
 * Supplies three logquery controllers and a ReportBuilder behind mc and service types through one
 * lazily created shared instance. None of the four getters caches: each call creates a new object
 * and overwrites the field, so two calls return two distinct objects.
 */
package com.lormeria.cbod.flex.factory;

import com.lormeria.cbod.flex.mc.service.McDataService;
import com.lormeria.cbod.flex.mc.service.McQueryService;
import com.lormeria.cbod.flex.mc.service.McService;
import com.lormeria.cbod.flex.mc.logquery.RunCaseController;
import com.lormeria.cbod.flex.mc.logquery.RunLogQueryController;
import com.lormeria.cbod.flex.mc.logquery.RunReportController;
import com.lormeria.cbod.flex.service.McmReportService;
import com.lormeria.cbod.flex.requirement.ReportBuilder;

public class McServices {
	
	private static McServices instance = null;
	private McQueryService sessionAdapter = null;
	private McService requestAdapter = null;
	private McmReportService responseHandler = null;
	private McDataService eventAdapter = null;
	
	public static McServices getInstance(){
		if(instance == null){
			instance = new McServices();
		}
		return instance;
	}
	
	public McQueryService getSessionAdapter(){
		sessionAdapter = new RunCaseController();
		return sessionAdapter;
	}
	
	public McService getRequestAdapter(){
		requestAdapter = new RunLogQueryController();
		return requestAdapter;
	}
	
	/**
	 * The McmReportService here is a ReportBuilder from the requirement package, while the other
	 * three getters return logquery controllers.
	 */
	public McmReportService getResponseHandler(){
		responseHandler = new ReportBuilder();
		return responseHandler;
	}
	
	public McDataService getEventAdapter(){
		eventAdapter = new RunReportController();
		return eventAdapter;
	}
	
}
