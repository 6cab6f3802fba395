/*
 * Hooks container lifecycle events: each new session gets a 300-second idle timeout, and each
 * destroyed session is removed from the online-user registry, logged out in login history by IP,
 * and has any stepped workflow activity abandoned. At context start it launches the FileServer
 * singleton on its own thread and records the deployment's real path; at shutdown it stops that
 * server.
 */
package com.lormeria.cbod.servlet;

import com.allarel.struts.controller.EncodingActionServlet;
import com.allarel.struts.controller.OnlineUserRegistry;
import com.lormeria.cbod.flex.support.LoginHistoryDao;
import com.lormeria.cbod.sessionbean.WorkflowBean;

import app.server.FileServer;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

/**
 * 监听session超时
 * 
 */
public class SessionConfigListener implements HttpSessionListener,ServletContextListener  {
	/**
	 * Static so other code can read the deployment folder; it stays null until contextInitialized
	 * runs.
	 */
	public static String realPath = null;
	
	public SessionConfigListener() {

	}

	public void sessionCreated(HttpSessionEvent se) {
		se.getSession().setMaxInactiveInterval(300);        //设置session会话过期时间为5分钟

	}
	public void sessionDestroyed(HttpSessionEvent se) {
		 HttpSession session = se.getSession();
	       String sessionId = session.getId();
	       System.out.println("..............session is out ...sessionId:"+sessionId);
	       String ip = null;	//登录记录按IP匹配
	       // Entries of EncodingActionServlet.list are read as Object arrays with the session id
	       // at index 1 and the client IP at index 2; the last match wins, and ip stays null when
	       // none matches.
	       for (Object u : EncodingActionServlet.list) {
	    	   if (sessionId.equals(((Object[])u)[1])) ip = (String)((Object[])u)[2];
	       }
	       String userName = OnlineUserRegistry.removeUserBySession(sessionId);
		   // Any return other than the empty string, null included, is treated as a user found.
		   if(!"".equals(userName)){
		       System.out.println(userName+" 用户操作过期，已退出系统！");
		       System.out.println("系统中存在的人数为："+EncodingActionServlet.list.size());
		       LoginHistoryDao.recordLogout(ip);
		    }
		   
		   WorkflowBean wfBean = (WorkflowBean)session.getAttribute("wfBean");
		   if( wfBean!=null && wfBean.getIsStepped() ){
			   wfBean.abandonSteppedActivity(0);
		   }
	}
	public void contextDestroyed(ServletContextEvent event) { 
        System.out.println("关闭服务器，停止监听");  
        FileServer fileServer = FileServer.getInstance();  
        fileServer.stop();  
    }  
    public void contextInitialized(ServletContextEvent event) {
        System.out.println("开启服务器，开启监听");
        FileServer fileServer = FileServer.getInstance(); 
        Thread serverThread = new Thread(fileServer);
        serverThread.start();
        realPath = event.getServletContext().getRealPath("");//获取项目发布的路径
    }  
}
