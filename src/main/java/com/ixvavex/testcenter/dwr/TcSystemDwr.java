/*
 * Forwards runner configuration calls from browser scripts to the key-building service. The four
 * editing methods return "right" when isOwnEnditRight fails and otherwise return the service's
 * string; getRunParaInfo and Test run without that check, and Test returns the constant "hello".
 */
package com.ixvavex.testcenter.dwr;

import com.ixvavex.testcenter.service.inter.TcKeyBuilder;
import com.ixvavex.testcenter.util.TcServiceLocator;

import java.util.Map;

public class TcSystemDwr extends BaseDwr{
	private TcKeyBuilder systemService = TcServiceLocator.getInstance().getSystemService();
	public TcSystemDwr(){
		this.moduleName = "configcontrol";
	}
	public String addRunners(String domain,String serial,String devId,String descption) {
		if(!this.isOwnEnditRight()){
			return "right";
		}
		return systemService.buildKey(domain, serial, devId, descption);
	}
	
	public String updateRunners(String origin,String serial,String amount,String model,String name) {
		if(!this.isOwnEnditRight()){
			return "right";
		}
		return systemService.formatEntry(origin, serial, amount, model, name);
	}
	
	public String deleteRunner(String treeStr) {
		if(!this.isOwnEnditRight()){
			return "right";
		}
		return systemService.normalizeKey(treeStr);
	}
	
	public String setRunning(String runtype,String status,String runner,String planId)
	{
		if(!this.isOwnEnditRight()){
			return "right";
		}
		return systemService.composePath(runtype, status, runner, planId);
	}
	
	public Map getRunParaInfo() {
		return systemService.getLookupMap();
	}
	
	public String Test()
	{
		return "hello";
	}
}
