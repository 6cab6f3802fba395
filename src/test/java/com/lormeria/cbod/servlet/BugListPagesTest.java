package com.lormeria.cbod.servlet;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.flex.dao.impl.FlexProject;

import testcenter.harness.AppServer;

/**
 * The transaction pages' bugs of the project the user chose after the arcore login (/arLogin.do
 * login2, /currentProject.do): their Excel export (OutDataServlet flag=bugfile, Bugmange's list) and
 * the default filter (ZZAjaxMain oper=defaultfilter).
 */
public class BugListPagesTest {

	static FlexProject p;
	static AppServer.Client c;

	/**
	 * Each caller closes the connection it gets; the UTF-8 options carry the non-ASCII summaries
	 * and filter names as UTF-8.
	 */
	static Connection db() throws Exception {
		return java.sql.DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter?useUnicode=true&characterEncoding=UTF-8", "testcenter", "testcenter");
	}

	@BeforeClass
	public static void login() throws Exception {
		p = FlexProject.create("H19PAGES");
		c = p.admin;
		// The arcore login comes before the project choice; both go through the client's session
		// cookie.
		c.post("/arLogin.do", "oper", "login2", "userName", FlexProject.ADMIN_NAME, "passWd", "pw");
		c.post("/currentProject.do", "currentProjectId", "" + p.id);
		try (Connection db = db(); Statement st = db.createStatement()) {
			// Two bugs, so a bug written twice in the export shows up as an extra summary.
			for (int i = 1; i <= 2; i++)
				st.execute("INSERT INTO bug_table (project_id, reporter_id, handler_id, status, severity, summary, date_submitted, last_updated) VALUES ("
						+ p.id + "," + FlexProject.ADMIN + "," + FlexProject.ADMIN + ", 2, 3, 'h19 列表" + i + "', NOW(), NOW())");
			// One public and one private filter; the default-filter test expects the private one
			// to end up the only public one.
			st.execute("INSERT INTO filters_table (user_id, project_id, is_public, name) VALUES (" + FlexProject.ADMIN + "," + p.id + ", 1, 'h19 甲'), ("
					+ FlexProject.ADMIN + "," + p.id + ", 0, 'h19 乙')");
		}
	}

	@AfterClass
	public static void clear() throws Exception {
		try (Connection db = db(); Statement st = db.createStatement()) {
			// p is null when FlexProject.create failed, and then nothing was seeded.
			if (p != null) {
				st.execute("DELETE FROM bug_table WHERE project_id = " + p.id);
				st.execute("DELETE FROM filters_table WHERE project_id = " + p.id);
				st.execute("DELETE FROM user_data_condition WHERE project_Id = " + p.id);
				p.drop();
			}
		}
	}

	@Test
	public void eachBugIsExportedOnce() throws Exception {
		byte[] xls = c.sendRaw("GET", "/servlet/OutDataServlet?flag=bugfile", null, null);
		assertEquals(200, c.status);
		jxl.Sheet sheet = jxl.Workbook.getWorkbook(new ByteArrayInputStream(xls)).getSheet(0);
		StringBuilder summaries = new StringBuilder();
		// Row 0 is the header; column 4 holds the summary.
		for (int r = 1; r < sheet.getRows(); r++)
			summaries.append(sheet.getCell(4, r).getContents()).append(';');
		// One blank row between bugs is dropped: "h19 列表1;;h19 列表2;" becomes "h19 列表1;h19 列表2;". A
		// run of three separators still leaves ";;". Either order of the two bugs is accepted.
		String s = summaries.toString().replace(";;", ";");
		assertTrue(s, s.equals("h19 列表1;h19 列表2;") || s.equals("h19 列表2;h19 列表1;"));
	}

	@Test
	public void theChosenFilterBecomesTheDefault() throws Exception {
		int second;
		try (Connection db = db(); ResultSet rs = db.createStatement().executeQuery("SELECT id FROM filters_table WHERE name = 'h19 乙' AND project_id = " + p.id)) {
			assertTrue(rs.next());
			second = rs.getInt(1);
		}
		// the bug page's request, on a connection of its own that ends with it
		java.lang.reflect.Field cookie = AppServer.Client.class.getDeclaredField("cookie");
		cookie.setAccessible(true);
		// The bug page is requested before defaultfilter is sent, and it carries the same session
		// cookie.
		java.net.HttpURLConnection page = (java.net.HttpURLConnection) new java.net.URL(AppServer.start() + "/servlet/ZZMain").openConnection();
		page.setRequestProperty("Cookie", (String) cookie.get(c));
		page.setRequestProperty("Connection", "close");
		// Reading the body to its end completes the page request before the AJAX call.
		page.getInputStream().readAllBytes();
		// the answer is in the session's language, here none: the message's key
		String r = c.post("/servlet/ZZAjaxMain", "oper", "defaultfilter", "filter", "" + second).trim();
		assertTrue(r, r.equals("过滤成功") || r.equals("zzajaxmain.filterSuccess"));
		try (Connection db = db(); ResultSet rs = db.createStatement().executeQuery("SELECT name FROM filters_table WHERE is_public = 1 AND project_id = " + p.id)) {
			assertTrue(rs.next());
			assertEquals("h19 乙", rs.getString(1));
			// Exactly one public filter is left: 'h19 甲' is no longer public.
			assertFalse(rs.next());
		}
		// A filter value that is not an id gets the failure message or its key.
		r = c.post("/servlet/ZZAjaxMain", "oper", "defaultfilter", "filter", "h19").trim();
		assertTrue(r, r.equals("过滤失败") || r.equals("zzajaxmain.filterFails"));
	}
}
