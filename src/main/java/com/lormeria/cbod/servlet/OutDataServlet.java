/*
 * Routes GET and POST alike to a new OutDataService chosen by the flag parameter: bugfile sends
 * the Excel bug report, scenefile a temp file, detailBug a stored attachment. Any other or missing
 * flag leaves the response empty.
 */
package com.lormeria.cbod.servlet;

import java.io.IOException;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class OutDataServlet extends HttpServlet {
	private int expireMinutes = 30;
	
	protected void dispatchRequest(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {
		// equals is called on the constant, so a null flag falls through without an exception.
		String flag = request.getParameter("flag");
		OutDataService ods = new OutDataService();
		if ("bugfile".equals(flag)) {// 导出BUG Report
			ods.downloadExcelReport(request, response);
		} else if ("scenefile".equals(flag)) {// 导出文件
			ods.downloadTempFile(request, response);
		} else if("detailBug".equals(flag)){// 查看附件
			ods.doDetaiBugFileService(request, response);
		}
	}

	@Override
	public void doGet(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException
	{
		dispatchRequest(req, resp);
	}

	@Override
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
			throws ServletException, IOException
	{
		dispatchRequest(req, resp);
	}

}
