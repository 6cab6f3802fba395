/*
 * Serves test-set and set-group edits from browser scripts through DWR, delegating to the set
 * service with the current project id. A SetBean in the session under "SetBean" holds the query
 * string that setCaseTreeStr stores and loadSetTree filters by. Editing methods return "right"
 * when isOwnEnditRight fails, and several refresh user details on the service first.
 */
package com.ixvavex.testcenter.dwr;

import com.ixvavex.testcenter.FormBean.SetBean;
import com.ixvavex.testcenter.service.inter.TcSetService;
import com.ixvavex.testcenter.util.TcServiceLocator;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import uk.ltd.getahead.dwr.WebContext;
import uk.ltd.getahead.dwr.WebContextFactory;

public class TcSetDwr extends BaseDwr{
	private TcSetService setService = TcServiceLocator.getInstance().getSetService();
	public TcSetDwr(){
		this.moduleName ="setcontrol";
	}
	public List loadSetTree(String treeStr) throws Exception {
		this.refreshUserInfo();
		// The session bean's query string is passed along with treeStr; without a stored bean, a
		// fresh one supplies its default query string.
		return setService.loadSetTree(treeStr, this.getSetBean().getQueryStr(),this.getProjectId());
	}
	
	public String addSetGroup(String groupName) throws Exception{
		if (!this.isOwnEnditRight()) {
			return "right";
		}
		this.refreshUserInfo();
		return setService.addSetGroup(groupName,this.getProjectId());
	}
	
	public String deleteSetGroup(String groupId) throws Exception {
		if (!this.isOwnEnditRight()) {
			return "right";
		}
		this.refreshUserInfo();
		return setService.deleteSetGroup(groupId,this.getProjectId());
	}
	
	public String updateSetGroup(String groupId,String groupName,String groupDesc) throws Exception
	{
		if (!this.isOwnEnditRight()) {
			return "right";
		}
		// No user details are refreshed before this update.
		return setService.updateSetGroup(groupId,groupName,groupDesc,this.getProjectId());
	}
	
	public String updateTestSet(String setId,String setName,String setGap,String setData ,String setDesc) throws Exception
	{
		if (!this.isOwnEnditRight()) {
			return "right";
		}
		return setService.updateTestSet(setId,setName,setGap,setData,setDesc,this.getProjectId());
	}
	
	public String deleteSet(String setId,String groupId) throws Exception {
		if (!this.isOwnEnditRight()) {
			return "right";
		}
		this.refreshUserInfo();
		return setService.deleteSet(setId,groupId,this.getProjectId());
	}
	
	public  String addSetCase(String groupId,String caseId) throws Exception
	{
		if (!this.isOwnEnditRight()) {
			return "right";
		}
		this.refreshUserInfo();
		return setService.addSetCase(groupId,caseId,this.getProjectId());
	}
	
	public String updateSetData(String s, String from, String end, String desc) {
		if(!this.isOwnEnditRight()) {
			return "right";
		}
		WebContext ctx = WebContextFactory.get();
		HttpServletRequest request = ctx.getHttpServletRequest();
		// The set id comes from the session attribute "id_set", not from an argument.
		String setId = (String)request.getSession().getAttribute("id_set");
		return setService.updateSetData(s, setId, from, end, desc, this.getProjectId());
	}
	
	public String setCaseTreeStr(String tjStr) {
		SetBean set = this.getSetBean();
		if(set==null){
			set = new SetBean();
		}
		// Storing the bean here is what makes the query string visible to later loadSetTree calls.
		set.setQueryStr(tjStr);
		this.saveSetBean(set);
		return "success";
	}
	/**
	 * Copies the user's name and data condition onto the service before calls that use them.
	 */
	private void refreshUserInfo(){
		setService.setUername(getUserSummary().getUserName());
		setService.setUserDataCondition(getUserSummary().getUction());
	}
	
	private void saveSetBean(SetBean set) {
		WebContext ctx = WebContextFactory.get();
		HttpServletRequest request = ctx.getHttpServletRequest();
		request.getSession().setAttribute("SetBean", set);
	}
	/**
	 * When the session has no bean, a new one is returned but not stored, so changes to it are
	 * lost unless saveSetBean is called.
	 */
	private SetBean getSetBean() {
		WebContext ctx = WebContextFactory.get();
		HttpServletRequest request = ctx.getHttpServletRequest();
		SetBean set=(SetBean)request.getSession().getAttribute("SetBean");
		if(set==null){
			set = new SetBean();
			return set;
		}else{
			return set;
		}
		
	}
	
	public String[] pasteSet(String setId,String groupId,String updateArgstr,String setName,String setDesc) throws Exception {
		if (!this.isOwnEnditRight()) {
			// Array-returning methods report denial as a one-element array holding "right".
			return new String[]{"right"};
		}
		return setService.pasteSet(setId,groupId,updateArgstr,setName,setDesc,this.getProjectId());
	}
	
	public String[] cutSet(String setId,String groupId,String setName,String setDesc) throws Exception {
		if (!this.isOwnEnditRight()) {
			return new String[]{"right"};
		}
		return setService.cutSet(setId, groupId, setName, setDesc, this.getProjectId());
	}
	
	
	
	
}
