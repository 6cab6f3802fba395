/*
 * Gates each request the filter is mapped to by whether the HTTP session holds a user summary
 * under "Summary". doFilter lets login URLs through untouched, then calls validateSession, which
 * finds the summary through getSessionUser and stamps its last access time. A live session passes
 * on, except that logout URLs are forwarded to the login action's logout operation. Without a
 * user, only the welcome page, the forbidden page and the three tc*.do URLs pass; any other URL
 * gets a JSON reply telling the client to log in. Each is*Request helper tests the request URI by
 * prefix against the context path plus a fixed path.
 */
package com.lormeria.cbod.servlet;

import com.ixvavex.manualtest.form.PageForm;
import com.ixvavex.manualtest.util.UserSummary;

import java.io.IOException;
import java.sql.Timestamp;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;

public class CheckSessionFilter implements Filter
{

    private static final transient Logger logger = Logger.getLogger(CheckSessionFilter.class);
    
    private FilterConfig filterConfig = null;
    
    /**
     * Action codes chosen in doFilter and carried out by its switch; actionNone is the starting
     * value.
     */
    private static final int actionPass = 0;
    private static final int actionLogin = 1;
    private static final int actionForbidden = 2;
    private static final int actionNone = 3; 
    private static final int actionLogout = 4;
    
    public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException{
        
        HttpServletRequest request = (HttpServletRequest)req;
        HttpServletResponse response = (HttpServletResponse)res;

        try {
            int action = actionNone;
            
            // Login URLs skip the session check so a visitor without a user can still reach the
            // login action; the early return also skips the switch.
            if(isLoginRequest(request)) {
                chain.doFilter(request, response);
                return;
            }else{
                
                // validateSession also refreshes the user's last access time, so calling it here
                // counts the request as activity.
                if(validateSession(request, response)){ // session active
                    
                    // Logout is tested first, so a logged-in /logout.do is forwarded instead of
                    // passed on; current-project and all other URLs pass alike.
                    if(isLogoutRequest(request)){
                        action = actionLogout;
                    }
                    else if (isCurrentProjectRequest(request)){
                    	action = actionPass;
                    }
                    else{
                        action = actionPass;
                    }
                }else{

                		// session expired / is a new user 
                		if(isWelcomePageRequest(request) || isForbiddenRequest(request) || isTcRequest(request)){
                            action = actionPass; // 使用嵌套页面, 始终允许访问
                        }else{
                            // Any other URL without a session user is answered with the login JSON
                            // and never reaches the chain.
                            action = actionLogin;
                        }
                    
                    // getSession(false) avoids creating a session; only a request that arrived
                    // with no container session at all, not one merely lacking "Summary", has its
                    // client record removed through PageForm.
                    if(request.getSession(false) == null){
                        new PageForm().removeClient(request);
                    }
                }
            }
            // Only actionPass calls the rest of the chain; the login and forbidden branches write
            // a reply here, logout forwards, and actionNone leaves the response untouched.
            switch (action){
                case actionPass:
                    chain.doFilter(request,response);
                    break;
                
                case actionLogin:
                    if(logger.isDebugEnabled()){
                        logger.debug("User accessing " + request.getRequestURL() + ". Redirected to login page");
                    }
                    
                    // The body is {"flag":false,"errorInfo":"gotoLogin"} with the status left
                    // unset, so the caller must read errorInfo to learn it needs to log in.
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("flag", false);
                    jsonObject.put("errorInfo", "gotoLogin");
                    writeJsonResponse(response, jsonObject.toString());
                    break;
                    
                case actionForbidden:
                    
                    logger.isInfoEnabled();
                    
                    response.sendError(HttpServletResponse.SC_FORBIDDEN);
                    
                    break;
                    
                case actionLogout:
                    if(logger.isDebugEnabled()){
                        logger.debug("User has requested to logout.");
                    }
                    
                    // Forwarding reuses this request and response, so the login action receives
                    // oper=logout as a parameter without a browser round trip.
                    request.getRequestDispatcher("/login.do?oper=logout").forward(request, response);
                    
                    break;
                case actionNone:
                    
                    break;
            }
           
        } catch (Exception e) {
        	// Failures from the whole block, including downstream filters or servlets run by
        	// chain.doFilter, are logged and rethrown wrapped in a ServletException.
        	logger.error("Error occurs in AAFilter" + e.getMessage());
            
            throw new ServletException(e);
        }
        
    }
    
    
    /** @return whether a valid session is found from the request */
    public boolean validateSession(HttpServletRequest req, HttpServletResponse res) throws Exception{
    	// Returns true exactly when getSessionUser finds a UserSummary.
    	boolean valid = false;
    	UserSummary userBean = getSessionUser(req);
    	
    	if(userBean != null){
    		// The attribute holds a reference to the summary, so stamping it updates the object
    		// the session keeps.
    		userBean.setLastAccessTime(new Timestamp(System.currentTimeMillis()));
    		valid = true;
    		HttpSession session = req.getSession(false);
    		session.getAttribute("Summary");
    	}
    	
    	return valid;
    	
    }
    
    /**
     * Find user in session
     */
    public static UserSummary getSessionUser(HttpServletRequest req){
        // Retrieve user Session
        
    	UserSummary usrBean = null;
        
        // A null request yields null rather than an exception.
        if(req == null)
            return usrBean;
        
        // getSession(false) never creates a session, so a visitor without one gets null.
        HttpSession session = req.getSession(false);
        
        if(session != null){
            // The attribute must be a UserSummary; another type stored under "Summary" would throw
            // ClassCastException.
            usrBean = (UserSummary)session.getAttribute("Summary");           
        }
        
        return usrBean;
    
    }
    
    /**
     * Removes "userBean" from an existing session and does nothing when there is none; the session
     * itself stays valid.
     */
    public void logout(HttpServletRequest request){
        
        HttpSession session = request.getSession(false);
        if(session != null){
            session.removeAttribute("userBean");
        }
    }
    
    private boolean isForbiddenRequest(HttpServletRequest request){
        
        // getRequestURI excludes the query string, and the test is a prefix match, so with context
        // /app both /app/forbidden.jsp and /app/forbidden.jspx match.
        String loginPath = request.getContextPath() + "/forbidden.jsp";
        
        String path = request.getRequestURI();
        if(path.startsWith(loginPath))
            return true; 
        else 
            return false;
        
    }
    
    /**
     * 判断是否是菜单树请求
     * @param request
     * @return
     */
    private boolean isTcRequest(HttpServletRequest request){
        
    	// Matches any of the three tc*.do prefixes; with context /app, a request to
    	// /app/tcDoc.do?id=1 has URI /app/tcDoc.do and passes.
    	String dirPath = request.getContextPath() + "/tcDir.do";
    	String catePath = request.getContextPath() + "/tcCate.do";
    	String docPath = request.getContextPath() + "/tcDoc.do";
        
        String path = request.getRequestURI();
        
        if(path.startsWith(dirPath) || path.startsWith(catePath) || path.startsWith(docPath))
            return true; 
        else 
            return false;
        
    }
    
    private boolean isLoginRequest(HttpServletRequest request){
        
        String loginPath = request.getContextPath() + "/login.do";
        
        String path = request.getRequestURI();
        if(path.startsWith(loginPath))
            return true; 
        else 
            return false;
        
    }
    
    /**
     * 会话超时输出信息
     * 
     * @param response
     * @param content
     * @throws IOException
     */
    protected void writeJsonResponse(HttpServletResponse response, String content) throws IOException
	{
		// The encoding is set before getWriter is called, since the writer's charset is fixed when
		// it is obtained.
		response.setCharacterEncoding("UTF-8");
		response.setContentType("application/json");
		response.getWriter().print(content);
    }
    
    private String buildRedirectUrl(HttpServletRequest request){
        
        
        String requestUrl = request.getRequestURL().toString();
        String urlRelative = request.getRequestURI();
        String host = "";
        
        String urlPath = request.getServerName();
        if (urlPath.endsWith("portal.example")){
        	host= "https://"+ urlPath;
        }
        
        logger.debug("requestURL=" + requestUrl + ", redirect to =" + host + urlRelative);
        
        return host;
    }
    
    private boolean isWelcomePageRequest(HttpServletRequest request){
    	
        // Prefix match on the welcome login page under the context path.
        String loginPath = request.getContextPath() + "/welcome/login.jsp";
        
        String path = request.getRequestURI();
        if(path.startsWith(loginPath))
            return true; 
        else 
            return false;
        
    }
    
    private boolean isLogoutRequest(HttpServletRequest request){
        
        // Prefix match on /logout.do under the context path.
        String loginPath = request.getContextPath() + "/logout.do";
        
        String path = request.getRequestURI();
        if(path.startsWith(loginPath))
            return true; 
        else 
            return false;
        
    }
    
    private boolean isCurrentProjectRequest(HttpServletRequest request){
        
        // Prefix match on /currentProject.do under the context path.
        String loginPath = request.getContextPath() + "/currentProject.do";
        
        String path = request.getRequestURI();
        if(path.startsWith(loginPath))
            return true; 
        else 
            return false;
        
    }
    
    public void init(FilterConfig filterConfig) throws ServletException
    {
        this.filterConfig = filterConfig;
    }
    
    public void destroy()
    {
    }
    
}
