/*
 * Exposes the request tree service to browser scripts through DWR and keeps a pending tree name in
 * the session under "reqName". setTreeName stores it, and the next loadRequestTree uses it in
 * place of its argument, then clears it.
 */
package com.ixvavex.testcenter.dwr;

import com.ixvavex.testcenter.service.inter.TcTreeService;
import com.ixvavex.testcenter.util.TcServiceLocator;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import uk.ltd.getahead.dwr.WebContext;
import uk.ltd.getahead.dwr.WebContextFactory;

public class TcRequestDwr extends BaseDwr{
	private TcTreeService requestService = TcServiceLocator.getInstance().getTreeService();

	public TcRequestDwr(){
		this.moduleName = "test";
	}
	
	
	public List loadSelectedReqDesc(String reqStr) {
		return requestService.listTreesByName(reqStr);
	}
	
	/**
	 * 加载请求树形结构
	 */
	public List loadRequestTree(String treeName) {
		// The stored name wins once and is cleared, so later loads use their own argument again.
		String str = loadReqName();
		if(str!=null){
			treeName = str;
			saveReqName(null);
		}		
		return requestService.listTreeByRoot(treeName);
	}
	
	/**
	 * 返回请求树形信息
	 */
	public List returnRequestInfo(String reqId) {
		// reqId must be a decimal integer string; otherwise Integer.valueOf throws
		// NumberFormatException.
		return requestService.listTreeLevel(Integer.valueOf(reqId).intValue());
	}
	
	/**
	 * 删除请求节点信息
	 * @param delSerial 删除序列号
	 */
	public String deleteRequestInfo(int delSerial) {
		return requestService.treeNameAt(delSerial);
	}
	
	/**
	 * 获取当前使用者 
	 */
	public String getCurrentUser(String str) {
		// The argument is ignored.
		return this.getUserName();
	}
	
	public String setTreeName(String treeName) {
		saveReqName(treeName);
		return "success";
	}
	
	private void saveReqName(String reqname) {
		WebContext ctx = WebContextFactory.get();
		HttpServletRequest request = ctx.getHttpServletRequest();
		request.getSession().setAttribute("reqName", reqname);
	}
	private String loadReqName() {
		WebContext ctx = WebContextFactory.get();
		HttpServletRequest request = ctx.getHttpServletRequest();
		return (String)request.getSession().getAttribute("reqName");
	}
}
