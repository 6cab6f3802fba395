/*
 * Writes the pager bar of an HTML report page. It reads the PageForm request attribute, which must
 * already hold the zero-based current page and the total page count. The bar shows the page count,
 * the current page, previous and next links, and a drop-down that jumps to any page. Every link
 * points at the same action and method URL with a nextpage parameter.
 */
package com.ixvavex.manualtest.util;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspTagException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.tagext.TagSupport;

//报表分页（jsp静态分页）

public class Page extends TagSupport{
	
	/**
	 * action and method are tag attributes that build each link as /<context
	 * name>/<action>.do?method=<method>&&nextpage=<n>.
	 */
	private String action;
	private String method;
	
	public int doStartTag() throws JspException
	{
		
		try
		{
			//form:responsepage bean
			PageForm pageForm = null;
			//reponse当前页面
			HttpServletRequest request = ( HttpServletRequest )pageContext.getRequest();
			HttpSession session =request.getSession();
			pageForm = (PageForm)request.getAttribute("PageForm");
			JspWriter out =  pageContext.getOut();
			// The page is zero-based internally, so now=2 is shown as page 3.
			out.print("<table width=100%><tr><td class=botom><div align=left>共 "+pageForm.getTotal()+" 页"+"&nbsp;&nbsp;&nbsp;当前 "+(pageForm.getNow()+1)+" 页 </div></td>");
			out.print("<td width=48% class=botom><div align=right>");
			// The previous link is left out on the first page (now=0); with now=2 it requests
			// nextpage=1.
			if ((pageForm.getNow()-1)>=0)
			{
				//分页上一页跳转
				out.println(" <a href=/"+session.getServletContext().getServletContextName()+"/"+this.getAction()+".do?method="+this.getMethod()+"&&nextpage="+(pageForm.getNow()-1)+">上一页</a> ");
			}
			out.println("&nbsp;&nbsp;&nbsp; ");  
			// The next link is written only while a later page exists; with total=5 and now=4 it
			// is left out.
			if ((pageForm.getNow()+1)<pageForm.getTotal())
			{
				//分页下一页跳转
				out.println("<a href=/"+session.getServletContext().getServletContextName()+"/"+this.getAction()+".do?method="+this.getMethod()+"&&nextpage="+(pageForm.getNow()+1)+">下一页</a> ");
			}
			out.println("跳转 "); 	
			out.print("<select name=jumpage  maxlength=3 onchange=pagejump(this)>");
			// x rises in step with i, so each option's value equals the one-based page number it
			// shows.
			int x=1;
			for (int i=1;i<=pageForm.getTotal();i++)
			{
			   // The option for the current page is preselected; with now=2 that is option 3.
			   if (i==pageForm.getNow()+1)
					out.print("<option value="+x+++" selected>"+(i)+"</option>");
				else
				 out.print("<option value="+x+++">"+(i)+"</option>");
			} 
			out.print("</select> 页 </div></td></tr></table>");			 
			// The script subtracts 1 from the chosen value, so picking option 3 requests
			// nextpage=2, matching the zero-based links.
			out.println("<script>function pagejump(selObj){eval(document.location=\"/"+session.getServletContext().getServletContextName()+"/"+this.getAction()+".do?method="+this.getMethod()+"&&nextpage=\"+(selObj.options[selObj.selectedIndex].value-1));;}</script>");
			
		}catch (IOException e){
			// A writer IOException is rethrown as a tag exception that carries only its message.
			throw new JspTagException(e.getMessage());
		}
		
	return SKIP_BODY;
	}
	
	
	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

}
