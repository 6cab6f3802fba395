/*
 * Before a request reaches the ZZMain servlet or any *.do action, this filter releases the
 * workflow step that the session's WorkflowBean ("wfBean") still holds, so that a Back press or a
 * refresh during a workflow does not leave that step taken. Requests ending in proj.do pass
 * straight through. Requests whose func is workflow, upload or textchange are left alone. The
 * engine's checked exceptions are printed, and the request still goes on down the chain.
 */
package com.lormeria.cbod.servlet;

import com.lormeria.cbod.sessionbean.WorkflowBean;

import java.io.IOException;
import java.sql.SQLException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.rennotra.engine.Engine;
import org.rennotra.engine.NoSuchIDException;
import org.rennotra.engine.NotConfiguredException;
import org.rennotra.engine.SimpleWorkflow;
import org.rennotra.engine.SimpleWorkflowException;
import org.rennotra.engine.WorkflowNotOpenedException;

/**
 * 
 * 工作流程未完成时按 Back 和刷新时导致的异常处理过滤器
 * 
 */
public class WorkflowRecoverFilter implements Filter {
	private FilterConfig filterConfig = null;
	/**
	 * Public and static, so it is shared by every instance of the filter; it is filled from the
	 * first request that finds it null and then kept.
	 */
	public static String path=null;

	public void destroy() {

	}

	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {
		HttpServletRequest req=(HttpServletRequest)request;
		
		if(path==null){
			path=req.getRealPath("/");
		}
		
		String uri = req.getRequestURI();
		String extension = null;
		// The extension is the text after the last dot in the URI, so /app/list.do gives "do"; a
		// URI with no dot leaves extension null.
		int point = uri.lastIndexOf('.');
		if (point >= 0) {
			extension = uri.substring(point + 1);
		}
		// The servlet path ZZMain has no extension, so it is matched by its ending instead.
		boolean platform = uri.endsWith("ZZMain");
		boolean projpage = uri.endsWith("proj.do");
		boolean isExecuteAction = extension != null
				&& extension.equalsIgnoreCase("do");
		Integer stepid = null;
		String func = req.getParameter("func");
		WorkflowBean workFlowBean = (WorkflowBean) req.getSession()
				.getAttribute("wfBean");
		if (projpage) {
			chain.doFilter(request, response);
			return ;
		}
		
		if (!(platform || isExecuteAction)) {

		} else {
			// Any other func value, including a missing one, counts as leaving the workflow.
			if (func == null
					|| !(func.equalsIgnoreCase("workflow")
							|| func.equalsIgnoreCase("upload") || func
							.equalsIgnoreCase("textchange"))) {

				if (workFlowBean != null) {
					try {
						Engine eng = Engine.getInstance();

						Integer user_id = workFlowBean.getUserId();
						Integer wf_id = workFlowBean.getWorkflowId();
						SimpleWorkflow wf;
						boolean abandon;
						// stepid is non-null only after the user has entered a step; with no step
						// entered there is nothing to abandon.
						if ((stepid = workFlowBean.getSteppedActId()) != null) {
							// --已进入第N步
							if (user_id != null && wf_id != null
									&& stepid != null) {
								wf = eng.getWorkflow(workFlowBean
										.getWorkflowId(), 0);
								if (wf != null) {
									abandon = wf.abandonActivity(user_id,
											stepid, 0);
									// The bean's step state is cleared only when the engine
									// reports that the abandon succeeded, so a refused abandon
									// leaves the bean unchanged.
									if (abandon)
										workFlowBean.clearStepState();

								}
							}
						}
					} catch (NotConfiguredException e) {
						e.printStackTrace();
					} catch (WorkflowNotOpenedException e) {
						e.printStackTrace();
					} catch (NoSuchIDException e) {
						e.printStackTrace();
					} catch (SimpleWorkflowException e) {
						e.printStackTrace();
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
		chain.doFilter(request, response);

	}

	public void init(FilterConfig filterConfig) throws ServletException {
		this.filterConfig = filterConfig;
	}

}
