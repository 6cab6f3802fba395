/*
 * Exposes host-machine calls through DWR: a tree lookup, three delete calls and four detail lists,
 * each passing a keyword or machine id to machineService. The session key "machname", set by
 * setTreeName, overrides the next loadMachineTree keyword once and is then cleared.
 */
package com.ixvavex.testcenter.dwr;

import com.ixvavex.testcenter.service.inter.MachineService;
import com.ixvavex.testcenter.util.TcServiceLocator;

import java.util.List;

import uk.ltd.getahead.dwr.WebContextFactory;

public class TcMachineDwr extends BaseDwr {

	private MachineService machineService = TcServiceLocator.getInstance()
			.machineService();

	public TcMachineDwr() {
		moduleName = "test";
	}

	public List loadMachineTree(String imName) {
		// The stored name wins over the argument for one call. Saving null removes it, so the
		// following loads use imName again.
		String machName = loadMachName();
		if (machName != null) {
			imName = machName;
			saveMachName(null);
		}
		return machineService.listByKeyword(imName);
	}
	
	//删除主机信息
	public String deleteMachineInfo(int imID){
		return machineService.nameOfType(imID);
	}
	//删除系统版本信息
	public String deleteSystemInfo(int imID){
		return machineService.labelFor(imID);
	}
	//删除软件版本信息
	public String deleteSoftInfo(int imID){
		return machineService.codeOf(imID);
	}
	
	//获取主机基本详细信息
	public List returnMachineBaseInfo(int imID){
		return machineService.machineDetail(imID);
	}
	
	//获取主机硬件详细信息
	public List returnHardWareInfo(int imID){
		return machineService.listOfScope(imID);
	}
	
	//获取主机操作系统详细信息
	public List returnOperationSysInfo(int imID){
		return machineService.listOfNode(imID);
	}
	//获取主机软件版本详细信息
	public List returnSoftWareInfo(int imID){
		return machineService.listOfSet(imID);
	}

	public String setTreeName(String nodeName) {
		saveMachName(nodeName);
		return "success";
	}

	/**
	 * Uses its own key "machname", so it does not share the stored name with the environment and
	 * dictionary trees.
	 */
	private void saveMachName(String machName) {
		WebContextFactory.get().getHttpServletRequest().getSession()
				.setAttribute("machname", machName);
	}

	private String loadMachName() {
		return (String) WebContextFactory.get().getHttpServletRequest()
				.getSession().getAttribute("machname");
	}
}
