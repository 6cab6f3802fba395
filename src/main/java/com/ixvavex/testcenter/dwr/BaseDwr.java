/*
 * Base for DWR-exposed classes. It reads the current HTTP request through DWR's WebContextFactory
 * and takes the user summary and role from the session. Subclasses set moduleName, which
 * isOwnEnditRight checks against the role; the role is loaded on the first check and cached in the
 * instance.
 */
package com.ixvavex.testcenter.dwr;

import com.ixvavex.manualtest.util.UserSummary;
import com.lormeria.cbod.bean.UserContext;
import com.lormeria.cbod.priority.Role;
import com.lormeria.cbod.priority.RoleNotFabricatedException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import uk.ltd.getahead.dwr.WebContextFactory;

public class BaseDwr {	
	
	/** 模块名称, 由子类初始化. */
	protected String moduleName = null;
	
	/** 用户的权限对象缓存. */
	private Role role = null;
	
	protected String caseUploadDir="uploadfile/case_manage";
	
	/**
	 * 载入用户权限.
	 */
	protected void loadRole(){
		HttpSession session = this.getRequest().getSession();
		UserContext uc = (UserContext)session.getAttribute("uc");
		// Assumes the session holds a UserContext under uc with a my_role field; the role loaded
		// here is reused by later checks on this instance.
		role = (Role)uc.getField("my_role").getObjectValue();
	}
	/**
	 * 获取request对象.
	 * @return
	 */
	protected HttpServletRequest getRequest(){
		return WebContextFactory.get().getHttpServletRequest();
	}
	
	/**
	 * 检查用户是否有编辑管理权限.
	 * @return
	 */
	public boolean isOwnEnditRight(){		
		try {
			//模块名为test时拥有所有管理权限
			if("test".equals(moduleName)){
				return true;
			}
			if(role == null){
				this.loadRole();
			}
			// A module with no application entry raises RoleNotFabricatedException, which is
			// reported as no right.
			return role.getApplication(moduleName).isEnabled();
		} catch (RoleNotFabricatedException e) {			
			//若找不到该模块的信息,默认为没权限.
			e.printStackTrace();
			return false;
		}
	}
	/**
	 * 从session中获取UserSummary对象
	 * @return
	 */
	public UserSummary getUserSummary(){
		HttpServletRequest request = getRequest();
		UserSummary us = null ;
		if(request==null)
			return us;
		//创建一个HttpSession对象接收request.getSession();方法放回的Session对象
		HttpSession session = request.getSession(false);
		//如果session不为空则取出该session中的UserSummary 赋值给 us对象
		if(session!=null)
			us = (UserSummary)session.getAttribute("Summary");
		return us;
	}
	/**
	 * 取得项目id
	 * @return
	 */
	public String getProjectId(){
		// These getters assume a summary is present in the session.
		return getUserSummary().getProjectID().toString();
	}
	/**
	 * 取得用户名称
	 * @return
	 */
	public String getUserName(){
		return getUserSummary().getUserName();
	}
	/**
	 * 取得用户Id
	 * @return
	 */
	public int getUserId(){
		return getUserSummary().getUserID();
	}
}
