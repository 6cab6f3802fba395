/*
 * Implements HandlerRegistry by handing each call to static methods of TestCenterState, so all
 * instances share the same runners and settings. Each write turns an exception into a false
 * return; addHandler catches only NumberFormatException. getIndex reads the four settings back
 * under the same keys that scheduleTask takes as parameters.
 */
package com.ixvavex.testcenter.dao;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.ralrivo.tc.config.Runner;
import com.ralrivo.tc.config.TestCenterState;
import com.ixvavex.testcenter.service.HandlerRegistry;

public class ServerFacade implements HandlerRegistry {

	public boolean addHandler(Runner handler) {
		try{
			TestCenterState.addRunnerIfNew(handler);
		}catch(NumberFormatException  e){
			return false;
		}
		
		return true;
	}

	/**
	 * 按ID移除Runner.
	 */
	public boolean hasEntry(int handlerId) {
		try{
			// Removes the runner with this id.
			TestCenterState.removeRunnerById(handlerId);
		}catch(Exception e){
			return false;
		}
		return true;
	}

	public List listEntries() {
		return TestCenterState.getRunners();
	}

	/**
	 * 设置运行参数.
	 */
	public boolean scheduleTask(long WLMaxIdle, int MaxUsesPerRole,
			int RunMaxComsInQueue,int FinishedComProcessorCount) {
		
		try{
			// The argument order here differs from this method's parameters: RunMaxComsInQueue
			// comes second and MaxUsesPerRole third.
			TestCenterState.setAllSettings(WLMaxIdle, RunMaxComsInQueue, MaxUsesPerRole,FinishedComProcessorCount);
		}catch(Exception e){
			return false;
		}
		
		return true;
	}

	/**
	 * 替换指定位置的Runner.
	 */
	public boolean registerHandler(int entry, Runner handler) {
		try{
			TestCenterState.replaceRunner(entry, handler);
		}catch(Exception e){
			return false;
		}
		return true;
	}

	@Override
	public Map getIndex() {
		Map map= new HashMap();
        
        map.put("WLMaxIdle", TestCenterState.getIdleTimeout());
        map.put("RunMaxComsInQueue", TestCenterState.getMaxComsInQueue());
        map.put("MaxUsesPerRole", TestCenterState.getMaxUsesPerRole());         
        map.put("FinishedComProcessorCount", TestCenterState.getFinishedComProcessorCount());         

        return map;  
	}


}
