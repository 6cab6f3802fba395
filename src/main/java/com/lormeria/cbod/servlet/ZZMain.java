/*
 * This is the entry servlet of the standard framework. init loads the application configuration,
 * and every GET or POST runs process. process gets or creates the UserContext under session "uc",
 * binds the current request, response and servlet context to it, and copies the request parameters
 * into its fields. It handles func=upload and func=textchange itself and stops there. For other
 * funcs it runs handleViewAction and picks a BeanService through ConfigLoader.classFor, falling
 * back to BaseService. It then forwards to the page that doService names or writes the result as
 * an AJAX reply; a missing func or func=image always ends on the login page.
 */
package com.lormeria.cbod.servlet;

import com.lormeria.cbod.bean.BaseService;
import com.lormeria.cbod.bean.BeanService;
import com.lormeria.cbod.bean.ConfigLoader;
import com.lormeria.cbod.bean.ForwardResult;
import com.lormeria.cbod.bean.UserContext;
import com.lormeria.cbod.priority.QueryParameterBean;
import com.norvono.dictinstance.TField;
import com.norvono.facade.UIGenerator;
import com.norvono.webteller.appbean.BugFileUploadBean;
import com.norvono.webteller.appbean.BugView;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * 
 * 标准处理框架程序入口类
 */

public class ZZMain extends HttpServlet {

	private static final long serialVersionUID = 727903606637661911L;

	/**
	 * 日志记录
	 */
	static Logger logger = Logger.getLogger(ZZMain.class);

	/**
	 * 系统每个web应用的配置
	 */
	private ServletConfig sc = null;

	/**
	 * The "config" init parameter is a path in the web app; it and the web root are turned into
	 * real paths for ConfigLoader.load. A load failure is logged and printed, and init still
	 * returns normally.
	 */
	public void init() throws ServletException {
		sc = this.getServletConfig();

		String configFile = sc.getInitParameter("config");

		try {
			this.getServletContext().log(
					"conf Path:" + this.getServletContext().getRealPath(
							configFile));
			ConfigLoader.load(this.getServletContext().getRealPath("/"), this
					.getServletContext().getRealPath(configFile));
		} catch (Exception e) {
			this.getServletContext().log("init", e);
			e.printStackTrace();
		}
	}

	/**
	 * 将Web传过来的参数装入上下文环境
	 * 
	 * @param zzctx
	 * @param pm
	 */
	private void applyParameters(UserContext zzctx, Map pm) {

		// First the page parameters held in the context's ForwardResult are cleared. Then, for
		// each request parameter, the first value goes into the TField of the same name (if there
		// is one) and is also saved as a page parameter, so parameters without a field are still
		// kept.
		try {
			// 遍历走传过来的参数
			Iterator iter = pm.entrySet().iterator();
			// 获取全局页面参数变量
			ForwardResult forwardPage = zzctx.getZZPage();
			forwardPage.clearPageParams();

			while (iter.hasNext()) {

				Map.Entry entry = (Map.Entry) iter.next();
				String keyobj = (String) entry.getKey();

				TField fldObj = zzctx.getField(keyobj);

				String[] value = (String[]) entry.getValue();

				// When the request has a content type, each value is turned back into its
				// ISO-8859-1 bytes and read again in the paraencode charset (UTF-8 by default).
				// For example, a UTF-8 two-byte character that arrives as two Latin-1 characters
				// becomes one character again.
				for (int i = 0; i < value.length; i++) {
					if (zzctx.gethttpServletRequest().getContentType() != null)
						value[i] = new String(value[i].getBytes("ISO-8859-1"),
								(this.sc.getInitParameter("paraencode") == null) ? "UTF-8"
										: this.sc
												.getInitParameter("paraencode"));
				}

				// An entry with no values is skipped before any field or page parameter is
				// touched.
				if (value == null || value.length <= 0)
					continue;

				if (fldObj != null) {

					log(keyobj + ": [" + value.length + "][" + value[0] + "]");

					// Only the first value of a multi-valued parameter reaches the field or the
					// page parameters.
					if (value.length >= 1)
						fldObj.setValue(value[0]);
					else
						fldObj.setValue(value);
				}

				forwardPage.savePageParam(keyobj, value[0]);

				logger.debug("save page para[" + keyobj + ":" + value[0]);

			}
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}

	}

	private String withLeadingSlash(String uri) {
		return "/" + uri;
	}

	protected void process(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		request.getSession().getServletContext().getServletContextName();

		HttpSession hts = request.getSession();

		ForwardResult forwardResult = new ForwardResult();

		UserContext zzctx = null;
		try {

			// 从session中获取用户上下文环境
			zzctx = (UserContext) hts.getAttribute("uc");

			// A first request gets a fresh context, which is stored in the session once the user
			// id is set.
			if (zzctx == null) {
				zzctx = new UserContext();
			}

			// An explicit username parameter takes precedence over the userName already in the
			// session.
			String uid = request.getParameter("username");

			if (uid == null) {

				uid = (String) request.getSession().getAttribute("userName");
			}

			zzctx.setUserId(uid);
			hts.setAttribute("uc", zzctx);

			zzctx.setHttpServletRequest(request);
			zzctx.setHttpServletResponse(response);
			zzctx.setServletContext(this.getServletContext());

			String saveflag = request.getParameter("sys_ifsave");
			String func = request.getParameter("func");

			// Parameters are copied only when sys_ifsave is missing or "yes" in any case, and func
			// is not textchange. For example, sys_ifsave=no or sys_ifsave=1 leaves the context's
			// fields unchanged.
			if ((saveflag == null || saveflag.compareToIgnoreCase("yes") == 0)
					&& (!"textchange".equals(func))&&!"1".equals(saveflag)) {
				// 将页面句的参数装入上下文环境
				applyParameters(zzctx, request.getParameterMap());
			}

			String filePath = request.getParameter("pageIndex");
			// pageIndex must be an integer string; anything else throws, and the exception is
			// handled by the general catch at the end.
			if(filePath != null&&!filePath.equals("")){
				zzctx.getField("pageIndex").setIntegerValue(Integer.valueOf(filePath));
			}
			String backPage = (String) request.getSession().getAttribute(
					"currentPage");

			if ((func != null)) {
				// 上传文件处理
				if (func.equals("upload")) {
					try {
						// 设置上传文件编码为UTF-8
						request.setCharacterEncoding("UTF-8");
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					BugFileUploadBean uploadbean = new BugFileUploadBean();
					// The upload error text is shown through the context. The request is then
					// forwarded according to backPage and never reaches doService.
					String error = uploadbean.uploadFiles(request, response,
							zzctx, backPage);
					String deleteIds = request.getParameter("fileName");// 文件删除
					if (deleteIds != null && deleteIds.length() > 0) {
						UIGenerator.deleteID(deleteIds, zzctx, request);
					}
					zzctx.showError(error);
					// 错误返回
					if ("bug_report".equals(backPage)) {
						this.getServletContext().getRequestDispatcher(
								"/trans/bug_report.jsp").forward(request,
								response);
						return;
					}
					// An empty backPage falls back to the context's currentPage field.
					if ("".equals(backPage)) {
						backPage = zzctx.getField("currentPage").getValue();
					}
					String taskId = zzctx.getField("bug_table_id").getValue();
					// Each target calls this servlet again with func=txinit and function code
					// 002011. It carries the task id and an oper that handleViewAction recognises:
					// filter_view, bug_report_view, jbts_report_view or view_detail.
					if ("filter".equals(backPage)) {
						this
								.getServletContext()
								.getRequestDispatcher(
										"/servlet/ZZMain?func=txinit&func_code=002011&bug_table_id="
												+ taskId
												+ "&oper=filter_view").forward(
										request, response);
						return;
					}
					if ("bug_report".equals(backPage)) {
						this
								.getServletContext()
								.getRequestDispatcher(
										"/servlet/ZZMain?func=txinit&func_code=002011&bug_table_id="
												+ taskId
												+ "&oper=bug_report_view")
								.forward(request, response);
						return;
					}
					// jbts综合测试
					if ("jbts_report".equals(backPage)) {
						this
								.getServletContext()
								.getRequestDispatcher(
										"/servlet/ZZMain?func=txinit&func_code=002011&bug_table_id="
												+ taskId
												+ "&oper=jbts_report_view")
								.forward(request, response);
						return;
					}

					this
							.getServletContext()
							.getRequestDispatcher(
									"/servlet/ZZMain?func=txinit&func_code=002011&bug_table_id="
											+ taskId + "&oper=view_detail")
							.forward(request, response);
					return;// 不提交逻辑处理
				} else if (func.equals("textchange")) {// textarea值自动应用
					String changename = request.getParameter("textname");
					String changevalue = request.getParameter("value");
					// The value arrives URL-encoded and is decoded as UTF-8 before it is stored.
					// The request then ends with no body written.
					changevalue = URLDecoder.decode(changevalue, "utf-8");
					TField field = zzctx.getField(changename);
					field.setValue(changevalue);
					return;
				}
				if (func.equals("userlogin")) {// jbts 用户登录 flagid置为空
														
					// A login clears flag_id, so no flag from an earlier session carries over.
					zzctx.getField("flag_id").setValue("");
				}
				String operation = request.getParameter("oper");
				// A missing oper still goes to handleViewAction, which checks for null itself;
				// only an empty oper skips it.
				if(!"".equals(operation)) {
					handleViewAction(request, response, zzctx, hts, operation);
					// A committed response means handleViewAction has already forwarded, so no
					// further output may follow.
					if (response.isCommitted())
						return;
				}
				// Outside function 002011 the held view and filter SQL are cleared. A later detail
				// request then sees an empty viewState and may store a new one.
				if(!"002011".equals(request.getParameter("func_code"))&&null!=zzctx.getQuerybean()){
					zzctx.getQuerybean().viewState = "";
					zzctx.getQuerybean().filterSql = "";
				}
			}

			// func names the service class through the loaded configuration. A class that cannot
			// be instantiated lands in the dedicated catches below.
			Class fc = null;
			if (func != null)
				fc = ConfigLoader.classFor(func);

			BeanService fo = null;

			if (fc == null) {
				fo = new BaseService();

				log("do default function");
			} else {
				fo = (BeanService) fc.newInstance();
			}

			// oper doubles as the page id passed to doService; when it is blank, the txcode
			// parameter is used instead.
			String pageId = request.getParameter("oper");

			// 获取页面句中网页id
			if(pageId!=null&&!pageId.trim().equals("")){
				// "blank" means no filter was chosen, which is recorded as filter id 0.
				if("blank".equals(pageId)){
					//查询信息中过滤器未选择
					zzctx.getField("filters_table_id").setValue("0");
				}
				//设置显示行数
				else if(pageId.equals("setline")){
					String linecount = request.getParameter("showLineCount");
					zzctx.getField("showLineCount").setValue(linecount);
				}else if(pageId.equals("orderData")){
					String orderType = request.getParameter("orderType");
					String orderData = request.getParameter("orderData");
					QueryParameterBean querybean = zzctx.getQuerybean();
					
					// Sorting is recorded only when the context already has a query bean.
					if(null!=querybean){
						querybean.orderType = orderType;
						querybean.orderStatus = orderData;
					}	
				}
			}else{
				//如果页面页面，获取页面中交易码
				pageId = request.getParameter("txcode");
			}
			
			
			
			// The service receives the context with the parameters already applied and returns the
			// forward target used below.
			forwardResult = fo.doService(zzctx, pageId);

			// With no func, or func=image, the login page is shown whatever doService returned.
			if (func == null || func.equals("image")) {
				this.getServletContext().getRequestDispatcher(
						"/trans/userlogin.jsp").forward(request, response);
			} else if (forwardResult.getForward().startsWith("/")) {

				// A forward that starts with "/" is a path inside the application and is loaded
				// through the request dispatcher.
				RequestDispatcher dispatcher = request
						.getRequestDispatcher(forwardResult.getForward());

				// load jsp page
				try {
					dispatcher.forward(request, response);
				} catch (NullPointerException e) {
					e.printStackTrace();
				}

				logger.debug(forwardResult.getForward());
			} else {
				// do ajax here;

				byte[] outbyte = forwardResult.getForward().getBytes("UTF-8");

				// Any other forward string is the AJAX reply body itself and is written as UTF-8
				// bytes.
				String tmp = new String(outbyte, "UTF-8");

				OutputStream os = response.getOutputStream();
				os.write(tmp.getBytes("UTF-8"));
			}

		} catch (InstantiationException e) {
			// The forward used here is the one held when the exception was thrown: the fresh
			// ForwardResult if doService has not returned yet.
			log("getfunction", e);
			zzctx.showError(e.getMessage());
			this.getServletContext().getRequestDispatcher(
					forwardResult.getForward()).forward(request, response);
		} catch (IllegalAccessException e) {
			log("getfunction", e);
			zzctx.showError(e.getMessage());
			this.getServletContext().getRequestDispatcher(
					forwardResult.getForward()).forward(request, response);
		} catch (Exception e) {
			log("function error", e);
			zzctx.showError(e.getMessage());
			e.printStackTrace();			
			this.getServletContext().getRequestDispatcher(
					forwardResult.getForward()).forward(request, response);
		}
	}

	public void doGet(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		this.process(request, response);
	}

	public void doPost(HttpServletRequest request, HttpServletResponse response)
			throws ServletException, IOException {
		this.process(request, response);
	}

	/**
	 * 对工单详细信息后面的操作按钮进行处理
	 * 
	 * @param request
	 * @param response
	 * @param uc
	 * @param session
	 * @param oper
	 * @throws ServletException
	 * @throws IOException
	 */
	private void handleViewAction(HttpServletRequest request,
			HttpServletResponse response, UserContext uc, HttpSession session,
			String oper) throws ServletException, IOException {

		// The *_view opers record where the detail page returns to and keep a viewstate only when
		// none is held. The *_detail opers pick a function code, clear currentPage and, when no
		// view is held yet, store the requested viewstate and forward to the JSP that
		// BugView.isBugExit names.
		if (oper != null
				&& ("view_detail".equals(oper) || "filter_view".equals(oper)
						|| "bug_report_view".equals(oper) ||"jbts_report_view".equals(oper))) {// 如果页面上按见了详细加载按钮
			if ("view_detail".equals(oper)) {
				uc.setBackPage("main_back");// 工单详细picklist页面打标示，from:工单查询
			} else if ("filter_view".equals(oper)) {
				uc.setBackPage("filter_back");// 工单详细picklist页面打标示，from:过滤器查询
				// For filter views the context's filtersql field becomes the query bean's filter,
				// so the list can be rebuilt after returning.
				uc.getQuerybean().filterSql = uc.getField("filtersql")
						.getValue();// 将过滤器查询语句存入查询参数
			} 
			uc.getQuerybean();
			// An existing viewState wins; the request's viewstate is taken only when none is held.
			if("".equals(uc.getQuerybean().viewState)){
				String viewState = request.getParameter("viewstate");
				uc.getQuerybean().viewState = viewState;				
			}
		} else if (oper != null
				&& ("main_detail".equals(oper) || "filter_detail".equals(oper)
						|| "bug_report_detail".equals(oper) || "jbts_report_detail".equals(oper))) {

			BugView bugview = new BugView();
			String funCode = "";
			// Each detail oper maps to a function code and a back page; for example, main_detail
			// gives 002010 and main_back.
			if ("main_detail".equals(oper)) {
				uc.setBackPage("main_back");
				funCode = "002010";
			} else if ("filter_detail".equals(oper)) {
				uc.setBackPage("filter_back");
				funCode = "003010";
			} else if ("bug_report_detail".equals(oper)) {
				uc.setBackPage("bug_report_back");
				funCode = "004010";

			} else if ("jbts_report_detail".equals(oper)) {
				funCode = "006010";
				uc.setBackPage("jbts_report_back");
			}
			
			session.setAttribute("currentPage", "");
			
			// When a view is already held, this returns without forwarding, and process goes on to
			// doService.
			if (!"".equals(uc.getQuerybean().viewState)) {
				return;// 保证全局只保留一个查询视图值,有分录时只能退出一分录再进另外一分录。
			} else {
				String viewState = request.getParameter("viewstate");
				uc.getQuerybean().viewState = viewState;// 保存用户选择的，view或者update				
			}
			String jspName = "";			
			jspName = bugview.isBugExit(uc, funCode);
			// When isBugExit returns no page name, nothing is forwarded and process continues. On
			// a forward, the back page is cleared first.
			if (jspName != null && !"".equals(jspName)) {
				uc.setBackPage("");		
				session.getServletContext().getRequestDispatcher(
						"/trans/" + jspName + ".jsp").forward(request, response);
				return;
			}
		}
	}
}
