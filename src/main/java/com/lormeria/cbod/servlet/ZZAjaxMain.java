/*
 * This servlet answers small AJAX calls: GET and POST both run process, which picks one branch
 * from the oper parameter. Most branches write a short reply such as "1" or "0", a file id, a
 * translated message or a string from PickListDAO. The textchange and savePrivateFilter branches
 * write nothing. Each branch reads session state set elsewhere: the context under "uc",
 * "language", "currentProjectId" and the UserSummary under "Summary". An oper that matches no
 * branch gets an empty response.
 */
package com.lormeria.cbod.servlet;

import com.ralrivo.tc.lang.LanguageBundle;
import com.ixvavex.manualtest.util.UserDataCondition;
import com.ixvavex.manualtest.util.UserSummary;
import com.norvono.dbi.PickListDAO;
import com.norvono.webteller.form.TxContext;
import com.norvono.webteller.appbean.BugView;
import com.norvono.webteller.appbean.DownLoadBugFile;
import com.norvono.webteller.appbean.Filter;
import com.norvono.webteller.appbean.ManageProj;
import com.norvono.webteller.appbean.UserAccount;
import com.norvono.webteller.mail.MailSender;

import java.io.IOException;
import java.io.PrintWriter;

import javax.servlet.Servlet;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Servlet implementation class ZZAjaxMain
 */
public class ZZAjaxMain extends HttpServlet implements Servlet {
	
	protected void process(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		PrintWriter out = response.getWriter();
		TxContext ctx = (TxContext) request.getSession().getAttribute("uc");
		String oper=request.getParameter("oper");
		// Concatenating with "" turns a missing attribute into the text "null", so lang is never
		// null.
		String lang=""+request.getSession().getAttribute("language");//加载语言
		if("textchange".equals(oper)){
			String textname=request.getParameter("textname");
			String value=request.getParameter("value");
			// The session must hold "uc". Unlike the textchange path in ZZMain, the value is
			// stored as it arrives, with no URL decoding, and no reply is written.
			ctx.getField(textname).setValue(value);
		}
		else if("bookmail".equals(oper)){
			  String id=request.getParameter("projectId");
			  String receive=request.getParameter("userId");
			  String isBook=request.getParameter("value");
			  // A missing parameter becomes 0, and a non-numeric one throws NumberFormatException
			  // out of process.
			  int projectId=id==null?0:Integer.parseInt(id);
			  int userId=receive==null?0:Integer.parseInt(receive);
			  int book=isBook==null?0:Integer.parseInt(isBook);
			  ManageProj proj=new ManageProj();
			  if(proj.isBookMail(projectId, userId, book)){
			     out.print("1");
			  }
			  else{
			     out.print("0");
			  }
		}
		
		else if("defaultfilter".equals(oper)){
            String currentProjectId= (String) request.getSession().getAttribute("currentProjectId");
            String filterId = request.getParameter("filter");
            Filter filter = new Filter();
            ((com.lormeria.cbod.bean.UserContext) ctx).setHttpServletRequest(request);
            
            if(filter.defaultFilter(ctx,currentProjectId,filterId)){
            		out.println(LanguageBundle.translate("zzajaxmain.filterSuccess", lang));
            }else{ 
                
            		out.println(LanguageBundle.translate("zzajaxmain.filterFails", lang));
            }
            
        }
		
		else if("sendMail".equals(oper)){
			try {
				// Replies "1" or "0" from sendNoticeStub, which gets no extra arguments here; if
				// it throws, the trace is printed and nothing is written.
				if(MailSender.sendNoticeStub(ctx, null, null)){
					System.out.println("邮件发送成功!");
					out.print("1");
				}else{
					System.out.println("邮件发送失败!");
					out.print("0");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		else if("seachBugBynewId".equals(oper)){
			String currentProjectId= (String) request.getSession().getAttribute("currentProjectId");
			// With no current project, the bug is looked up in project 0.
			currentProjectId=(null==currentProjectId)?"0":currentProjectId;
			String bugnewId=request.getParameter("bugnewId");
			if(new BugView().isBugExist(Integer.parseInt(bugnewId), Integer.parseInt(currentProjectId))){
				out.print("1");
			}else{
				out.print("0");
			}
		}
		else if("queryUserByRole".equals(oper)){
			// A missing chooseRole means role 0; the picklist string is returned as it is.
			Integer roleId = (request.getParameter("chooseRole") == null ? 0
					: Integer.parseInt((request.getParameter("chooseRole"))));
			String str=new PickListDAO().getUserByRole(ctx, roleId);
			out.print(str);
		}else if("checkBugFile".equals(oper)){
			String bugFileId = request.getParameter("bugFileId");
			DownLoadBugFile download=new DownLoadBugFile();
			// Files are looked up under file/handfile in the web root. The reply echoes the id
			// when the file exists, so the caller can use it at once, and is "0" otherwise.
			String path=request.getRealPath("/")+"/file/handfile/";
			if(download.isBugFileExist(Integer.parseInt(bugFileId), path)){
				out.print(bugFileId);
			}else{
				out.print("0");
			}
		}
		
		else if("queryFungroupByRole".equals(oper)){
			Integer roleId = (request.getParameter("chooseRole") == null ? 0
					: Integer.parseInt((request.getParameter("chooseRole"))));
			Object projectAttr=request.getSession().getAttribute("currentProjectId");
			// This attribute is read with toString rather than a String cast, so any stored type
			// is accepted. An empty project id gives an empty reply instead of a query.
			String ProjectID=projectAttr==null?null:projectAttr.toString();
			if (ProjectID == null || "".equals(ProjectID)) {
				out.print("");
			}else{
				String str=new PickListDAO().getFungroupByRole(roleId, Integer.parseInt(ProjectID));
				out.print(str);
			}
		}
		
		else if("savePrivateFilter".equals(oper)){
			
			// Missing filter fields become empty strings, so the saved condition never holds null
			// for them.
			String moduleType = request.getParameter("filterField") ==null ? "": request.getParameter("filterField");
			String startTime = request.getParameter("start")==null ? "": request.getParameter("start");
			String endTime = request.getParameter("end")==null ? "": request.getParameter("end");
			UserSummary summary = (UserSummary)request.getSession().getAttribute("Summary");
			// The session must hold "Summary". Its existing condition is reused and overwritten,
			// or a new one is made when there is none.
			UserDataCondition uc = summary.getUction();
			if(uc == null){
				uc = new UserDataCondition();
			}
			uc.setEnd(endTime);
			uc.setStart(startTime);
			uc.setMudleField(moduleType);
			uc.setUsername(summary.getUserName());
			uc.setProjectId(summary.getProjectID());
			// The summary takes the condition only when the save succeeds, so a failed save leaves
			// the session's filter as it was.
			if(new UserAccount().saveDataFileter(uc)){
				summary.setUction(uc);
				request.getSession().setAttribute("Summary", summary);
			}
		}
		
		
	}

	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		this.process(request, response);

	}

	@Override
	protected void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		this.process(request, response);

	}

}
