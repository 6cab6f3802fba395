/*
 * Exposes the resource group service to browser scripts through DWR, with a pending tree name kept
 * in the session under "rgName". setTreeName stores it, and the next loadRecsourceTree uses it
 * once in place of its argument.
 */
package com.ixvavex.testcenter.dwr;

import com.ixvavex.testcenter.service.inter.ResourceGroupService;
import com.ixvavex.testcenter.util.TcServiceLocator;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import uk.ltd.getahead.dwr.WebContext;
import uk.ltd.getahead.dwr.WebContextFactory;

public class TcResourceDwr extends BaseDwr{
	private ResourceGroupService resourceService = TcServiceLocator.getInstance().getResourceGroupService();
	
	public TcResourceDwr(){
		this.moduleName ="test";
	}
	
	/**
	 * 加载资源树形结构
	 */
	public List loadRecsourceTree(String treeName) {
		String str = loadResourceName();
		// Clearing the stored name after use means only the first load after setTreeName is
		// redirected.
		if(str!=null){
			treeName = str;
			saveResourceName(null);
		}		
		return resourceService.listByName(treeName);
	}
	
	/**
	 * 返回资源信息
	 */
	public List returnResourceInfo(int reqId) {
		return resourceService.listById(reqId);
	}
	
	/**
	 * 删除资源节点信息
	 * @param delSerial 删除序列号
	 */
	public String deleteResourceInfo(int delSerial) {
		return resourceService.textOf(delSerial);
	}
		
	public String setTreeName(String treeName) {
		saveResourceName(treeName);
		return "success";
	}
	
	/**
	 * WebContextFactory.get supplies the request of the current DWR call, so these helpers work
	 * only inside one.
	 */
	private void saveResourceName(String resName) {
		WebContext ctx = WebContextFactory.get();
		HttpServletRequest request = ctx.getHttpServletRequest();
		request.getSession().setAttribute("rgName", resName);
	}
	private String loadResourceName() {
		WebContext ctx = WebContextFactory.get();
		HttpServletRequest request = ctx.getHttpServletRequest();
		return (String)request.getSession().getAttribute("rgName");
	}
}
