/*
 * Serves an XML list of run names for the session's project. The 'method' parameter picks the
 * source: "handRun" reads run-log records and keeps those whose project ID matches the session's,
 * while "nowRun" and any other value list case-log run names for the project. Every name passes
 * through escapeXml before being wrapped in a RunName element.
 */
package com.ixvavex.manualtest.servlet;

import com.ixvavex.manualtest.dao.impl.AllrunCaselogDAO;
import com.ixvavex.manualtest.dao.impl.McmRunLogBaseinfoDAO;
import com.ixvavex.manualtest.dao.module.AllrunCaselog;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;
import com.ixvavex.manualtest.util.UserSummary;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Iterator;
import java.util.List;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Writes the run names as an XML list.
 */
public class XtreeServlet extends HttpServlet {

	public void doGet(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {

		res.setContentType("text/xml;charset=utf-8");
		PrintWriter out = res.getWriter();
		String field = req.getParameter("method");
		HttpSession session = req.getSession();
		UserSummary userSummary = (UserSummary) session.getAttribute("Summary");
		String projectId = String.valueOf(userSummary.getProjectID());
		out.println("<?xml version='1.0' encoding='UTF-8'?>");
		out.println("<RunList>");
		if (field.equals("nowRun")) {
			AllrunCaselogDAO caseLogDAO = new AllrunCaselogDAO();
			// One RunName element is written for each case-log row returned, so repeated run names
			// appear repeatedly.
			List AllRunCase = caseLogDAO.getCaseLogByProjectId(projectId);
			Iterator iterator = AllRunCase.iterator();
			while (iterator.hasNext()) {
				AllrunCaselog AllRunCaseName = (AllrunCaselog) iterator.next();
				out.println("<RunName>" + escapeXml(AllRunCaseName.getRunname()) + "</RunName>");
			}
		} else if (field.equals("handRun")) {
			McmRunLogBaseinfoDAO mcmRunLogBaseinfoDAO = new McmRunLogBaseinfoDAO();
			// getSchemaName is called with the project before findAll; the loop then keeps only
			// rows whose project ID, compared as a string, equals the session's.
			mcmRunLogBaseinfoDAO.getSchemaName(userSummary.getProjectID());
			List mcmRunLogBaseinfoLists = mcmRunLogBaseinfoDAO.findAll();
			Iterator iterator1 = mcmRunLogBaseinfoLists.iterator();
			while (iterator1.hasNext()) {
				McmRunLogBaseinfo runloginfo = (McmRunLogBaseinfo) iterator1.next();

				if (String.valueOf(runloginfo.getProjectId()).equals(projectId)) {
					out.println("<RunName>" + escapeXml(runloginfo.getRunName()) + "</RunName>");
				}
			}
		}else {
			// Produces the same output as "nowRun", so any other method value still gets the
			// case-log list.
			AllrunCaselogDAO caseLogDAO = new AllrunCaselogDAO();
			List AllRunCase = caseLogDAO.getCaseLogByProjectId(projectId);
			Iterator iterator = AllRunCase.iterator();
			while (iterator.hasNext()) {
				AllrunCaselog AllRunCaseName = (AllrunCaselog) iterator.next();
				out.println("<RunName>" + escapeXml(AllRunCaseName.getRunname()) + "</RunName>");
			}
		}

		out.println("</RunList>");

	}

	// Escapes XML special characters so run names cannot break the document
	private static String escapeXml(Object value) {
		// String.valueOf turns a null name into the text "null". '&' is replaced first so the
		// entities added by the later replacements are not escaped again; for example, A<B & C
		// becomes A&lt;B &amp; C.
		String text = String.valueOf(value);
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
				.replace("\"", "&quot;").replace("'", "&apos;");
	}
}
