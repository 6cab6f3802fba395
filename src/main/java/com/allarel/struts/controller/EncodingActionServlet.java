package com.allarel.struts.controller;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.struts.action.ActionServlet;

/**
 * Struts控制器：请求按UTF-8解码；持有在线用户列表和授权校验对象
 */
public class EncodingActionServlet extends ActionServlet {

	/**
	 * 在线用户，每项为 Object[]{用户名, sessionId, 主机}
	 */
	public static List list = new ArrayList();

	/**
	 * 授权和在线人数校验
	 */
	public static AccessController icheck;

	public void init() throws ServletException {
		// Set before super.init() so anything super.init() starts already finds icheck assigned.
		icheck = SessionLimitController.getInstance();
		super.init();
	}

	protected void process(HttpServletRequest request, HttpServletResponse response)
			throws IOException, ServletException {
		// A charset the client declared is kept; UTF-8 applies only when none was sent.
		if (request.getCharacterEncoding() == null) {
			// Must run before any parameter is read, hence before super.process(), where Struts
			// fills the form beans.
			request.setCharacterEncoding("UTF-8");
		}
		super.process(request, response);
	}
}
