/*
 * Runs application bootstrap once when the container initializes this servlet, passing the web
 * app's real disk path to AppInitializer and printing whether it succeeded.
 */
package com.lormeria.cbod.servlet;

import com.lormeria.cbod.bootstrap.AppInitializer;

import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;

import org.apache.log4j.Logger;

public class SimpleWorkflowInitServlet extends HttpServlet implements Servlet {

	Logger logger = Logger.getLogger(SimpleWorkflowInitServlet.class);
	
	static final long serialVersionUID = 1L;
	
	@Override
	public void init(ServletConfig config) throws ServletException     
    {
        super.init(config); 
        String realPath = config.getServletContext().getRealPath("");
        AppInitializer ai = new AppInitializer();
        // A false result is only printed; init still returns normally, so the servlet goes into
        // service either way.
        boolean success = ai.initialize(realPath);
        
        if(success)
        	System.out.println("服务器启动成功!");
        else
        	System.out.println("服务器启动失败 !");
    }
    
}
