/*
 * Prepares paging data for the pager tag by storing a PageForm under the request attribute
 * "PageForm". When scope is "request", it takes the list from the request attribute named by
 * property. If that attribute is missing, it falls back to the session's "allList". It then pages
 * the list at 10 rows per page, starting from the session's "nowpage".
 */
package com.ixvavex.manualtest.util;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.tagext.TagSupport;

public class PageCon extends TagSupport{

	/**
	 * Only the scope value "request" does any paging. Any other value stores an empty PageForm.
	 */
	private String property,scope;
	
	
	public int doStartTag() throws JspException
	{
		
		try{
			PageForm pageForm = new PageForm();
			HttpServletRequest request = (HttpServletRequest )pageContext.getRequest();
			HttpSession session =request.getSession();
			pageContext.getOut();
			PageService pageService = new PageService();
			List list=null;
			
			//判断指定分页属性是哪一个scope范围
			if (getScope().equals("request"))
			{
				//需要进行分页Beandata
				list=(List)request.getAttribute(getProperty());
				
				//request中没有数据时使用session中保存的列表
				if(list==null)
				{
					// This fallback lets a request that carries no list reuse the list from an
					// earlier request.
					list=(List)session.getAttribute("allList");
				}
				session.setAttribute("allList",list);
				
				/*
				 *每页显示10条记录
				 */
				Integer nowpage=(Integer)session.getAttribute("nowpage");
				// When the session has no "nowpage", paging starts at page 0.
				pageForm=pageService.setPageProperty(list,10,nowpage==null?0:nowpage.intValue());
				
				// The rows for the current page go to "PageBaseInfo" for the JSP to render.
				request.setAttribute("PageBaseInfo",pageForm.getList());
				request.setAttribute(getProperty(),request.getAttribute(getProperty()));
			}
			// The pager tag reads this attribute, so this tag must run earlier in the same
			// request.
			request.setAttribute("PageForm",pageForm);		



		}catch(Exception e){throw	new JspTagException(e.getMessage());}
		return 	SKIP_BODY;
	}
	
	public String getProperty() {
		return property;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public String getScope() {
		return scope;
	}

	public void setScope(String scope) {
		this.scope = scope;
	}

}
