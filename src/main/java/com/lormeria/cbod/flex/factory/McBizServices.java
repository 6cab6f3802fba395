/*
 * Hands out a RunWriteService, RunQueryService, RunMarker and TestDataQueryDao through one lazily
 * created shared instance. Every getter builds a new object on each call and overwrites its field,
 * so callers never share an object, and each field only remembers the last object returned.
 */
package com.lormeria.cbod.flex.factory;

import com.lormeria.cbod.flex.dao.impl.TestDataQueryDao;
import com.lormeria.cbod.flex.mc.api.RunMarker;
import com.lormeria.cbod.flex.mc.api.RunQueryService;
import com.lormeria.cbod.flex.mc.api.RunWriteService;
import com.lormeria.cbod.flex.mc.b.impl.ManualTestDao;
import com.lormeria.cbod.flex.mc.b.impl.RunBaseImpl;
import com.lormeria.cbod.flex.mc.b.impl.RunQueryServiceImpl;

public class McBizServices {

	private static McBizServices instance = null;
	private RunWriteService sessionAdapter = null;
	private RunQueryService requestAdapter = null;
	private RunMarker eventAdapter = null;
	private TestDataQueryDao mailHandler = null;
	
	public static McBizServices getInstance(){
		if(instance == null){
			instance = new McBizServices();
		}
		return instance;
	}
	
	public RunWriteService getSessionAdapter(){
		sessionAdapter = new ManualTestDao();
		return sessionAdapter;
	}
	
	public RunMarker getEventAdapter(){
		eventAdapter = new RunBaseImpl();
		return eventAdapter;
	}
	
	public RunQueryService getRequestAdapter(){
		requestAdapter = new RunQueryServiceImpl();
		return requestAdapter;
	}
	
	/**
	 * Declares the same class it builds, TestDataQueryDao from dao.impl, as its return type,
	 * unlike the other three getters.
	 */
	public TestDataQueryDao getMailHandler(){
		mailHandler = new TestDataQueryDao();
		return mailHandler;
	}
}
