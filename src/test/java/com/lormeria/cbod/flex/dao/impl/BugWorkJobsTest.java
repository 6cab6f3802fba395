package com.lormeria.cbod.flex.dao.impl;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.mail.internet.MimeMessage;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import testcenter.harness.AppServer;

/**
 * A project's bugs beyond the list: search by a filter string, Excel export (/flex/bugManage.do), the
 * Flex bug servlet (/servlet/BugServlet), the workflow configuration (/flex/roleManage.do) and the
 * mail notice of a new bug (/flex/emailManage.do updateEmail, then a bug report).
 */
public class BugWorkJobsTest {

	/**
	 * DEV has an e-mail address, so the notice of a bug it handles has somewhere to go.
	 */
	static final int DEV = 9519;
	static FlexProject p;

	@BeforeClass
	public static void project() throws Exception {
		FlexProject.assumeActions("BugManageAction", "RoleManageAction", "EmailManageAction");
		// Clearing first removes a DEV row left by a run that stopped early.
		clear();
		try (Connection c = FlexProject.db()) {
			c.createStatement().execute("INSERT INTO user_table (id,username,realname,password,email,enabled,access_level,current_project_id) VALUES ("
					+ DEV + ",'h19_dev','H19 Developer','x','h19dev@localhost',1,3,-1)");
		}
		p = FlexProject.create("H19BUGS");
		assertTrue(p.call("/flex/project.do", "addUsers", "projectId", "" + p.id, "userIds", "[{\"id\":" + DEV + "}]", "role", "3", "fun_groups",
				"[{\"id\":1}]").getBoolean("flag"));
	}

	@AfterClass
	public static void clear() throws Exception {
		if (p != null)
			p.drop();
		try (Connection c = FlexProject.db()) {
			c.createStatement().execute("DELETE FROM user_table WHERE id = " + DEV);
		}
	}

	/** BugJobsTest's bug form, handled by {@link #DEV}. */
	static String[] form(String summary, String severity) {
		String[] f = BugJobsTest.form(summary, severity, "[]");
		// The value follows its name, so it sits at the index after "bug_table_handler_id".
		f[java.util.Arrays.asList(f).indexOf("bug_table_handler_id") + 1] = "" + DEV;
		return f;
	}

	static int report(String summary, String severity) throws Exception {
		JSONObject r = p.call("/flex/bugManage.do", "bugReport", form(summary, severity));
		assertTrue(r.toString(), r.getBoolean("flag"));
		return r.getInt("bug_table_id");
	}

	@Test
	public void bugsAreSearchedByAFilterString() throws Exception {
		int slow = report("h19 页面很慢", "2");
		// The id list keeps other bugs of the project out of the counts.
		String mine = " and a.id in (" + slow + "," + report("h19 按钮无效", "3") + ")";
		JSONArray r = p.call("/flex/bugManage.do", "searchBugByFilter", "filterString", mine + " and a.severity=2").getJSONArray("returnInfo");
		assertEquals(1, r.size());
		assertEquals(slow, r.getJSONObject(0).getInt("id"));
		assertEquals(2, p.call("/flex/bugManage.do", "searchBugByFilter", "filterString", mine).getJSONArray("returnInfo").size());
		JSONObject bad = p.call("/flex/bugManage.do", "searchBugByFilter", "filterString", " and a.nosuch=1");
		// A condition naming an unknown column answers with "default filter fail".
		assertEquals("default filter fail", bad.getString("errorInfo"));
	}

	@Test
	public void bugsAreExportedToExcel() throws Exception {
		// The export's condition uses alias b, the search's alias a.
		String mine = " and b.id in (" + report("h19 导出一", "2") + "," + report("h19 导出二", "3") + ")";
		// the column names are the user's language's: an English session of the project's manager
		AppServer.Client c = AppServer.client();
		assertTrue(FlexProject.call(c, "/login.do", "adminLogin", "username", FlexProject.ADMIN_NAME, "password", "pw", "language", "en_US",
				"isAutoLogin", "0").getBoolean("flag"));
		assertTrue(FlexProject.call(c, "/login.do", "changeProject", "projectId", "" + p.id).getBoolean("flag"));
		String body = "oper=outBugExcel&startTime=&endTime=&user_ids=&filterId=0&statusId=&flag=7&orderData=desc&orderType=-1&condition="
				+ java.net.URLEncoder.encode(mine, "UTF-8")
				+ "&fieldIds=" + java.net.URLEncoder.encode("[{\"id\":0,\"name\":\"Summary\",\"label\":0},{\"id\":0,\"name\":\"Modefy state\",\"label\":1}]", "UTF-8");
		byte[] xls = c.sendRaw("POST", "/flex/bugManage.do", "application/x-www-form-urlencoded; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
		assertTrue("an empty export", xls.length > 0);
		HSSFSheet s = new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
		// Cells are joined between semicolons, so contains(";x;") matches a whole cell only.
		StringBuilder cells = new StringBuilder(";");
		for (int i = 0; i <= s.getLastRowNum(); i++)
			if (s.getRow(i) != null && s.getRow(i).getCell(0) != null)
				cells.append(s.getRow(i).getCell(0).getStringCellValue()).append(';');
		try (Connection db = FlexProject.db(); ResultSet rs = db.createStatement().executeQuery("SELECT summary FROM " + p.schema() + ".bug_table b WHERE 1=1" + mine)) {
			// Both bugs' summaries must appear as cells in the first column.
			for (int n = 0; n < 2; n++) {
				assertTrue(rs.next());
				assertTrue(cells + " " + rs.getString(1), cells.toString().contains(";" + rs.getString(1) + ";"));
			}
		}
		// a filter that does not exist exports nothing
		String none = body.replace("flag=7", "flag=-1").replace("filterId=0", "filterId=987654");
		// The nonexistent filter gives a zero-byte answer, not an empty workbook.
		assertEquals(0, c.sendRaw("POST", "/flex/bugManage.do", "application/x-www-form-urlencoded; charset=UTF-8", none.getBytes(StandardCharsets.UTF_8)).length);
	}

	@Test
	public void theChineseExportFillsTheModifyDateOfABugsHistory() throws Exception {
		int bug = report("h25 导出修改时间", "2");
		// The first pair is the state. step[1] switches it from stepinto to submit.
		String[] step = { "state", "stepinto", "bugId", "" + bug, "tar_activity_id", "2", "custom_field", "[]", "field", "[]", "bug_table_alias", "h25",
				"bug_text_table_additional_information", "接手", "bug_table_category", "0", "category", "", "fk_case_id", "0",
				"bug_table_reproducibility", "1", "bug_table_severity", "2", "bug_table_priority", "2", "bug_table_deadline", "",
				"bug_table_handler_id", "" + DEV, "bug_text_table_description", "h25 描述", "bug_table_summary", "h25 导出修改时间", "bugfiletableId", "" };
		assertTrue(p.call("/flex/bugManage.do", "operateWorkFlow", step).getBoolean("flag"));
		step[1] = "submit"; // the step is written in the bug's history
		assertTrue(p.call("/flex/bugManage.do", "operateWorkFlow", step).getBoolean("flag"));
		AppServer.Client c = AppServer.client();
		assertTrue(FlexProject.call(c, "/login.do", "adminLogin", "username", FlexProject.ADMIN_NAME, "password", "pw", "language", "zh_CN",
				"isAutoLogin", "0").getBoolean("flag"));
		assertTrue(FlexProject.call(c, "/login.do", "changeProject", "projectId", "" + p.id).getBoolean("flag"));
		String body = "oper=outBugExcel&startTime=&endTime=&user_ids=&filterId=0&statusId=&flag=7&orderData=desc&orderType=-1&condition="
				+ java.net.URLEncoder.encode(" and b.id = " + bug, "UTF-8") + "&fieldIds="
				+ java.net.URLEncoder.encode("[{\"id\":0,\"name\":\"摘要\",\"label\":0},{\"id\":0,\"name\":\"修改时间\",\"label\":1}]", "UTF-8");
		byte[] xls = c.sendRaw("POST", "/flex/bugManage.do", "application/x-www-form-urlencoded; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
		HSSFSheet s = new HSSFWorkbook(new ByteArrayInputStream(xls)).getSheetAt(0);
		// Row 0 holds the column names; row 1 holds the bug.
		assertEquals("h25 导出修改时间", s.getRow(1).getCell(0).getStringCellValue());
		try (Connection db = FlexProject.db(); ResultSet rs = db.createStatement().executeQuery("SELECT DATE(date_modified) FROM " + p.schema()
				+ ".bug_history_remark WHERE bug_id = " + bug)) {
			assertTrue("the bug has no history", rs.next());
			assertNotNull("no modify date in the bug's row", s.getRow(1).getCell(1));
			// The cell begins with the date of the history row's date_modified as MySQL's DATE()
			// prints it.
			assertTrue(s.getRow(1).getCell(1).getStringCellValue().startsWith(rs.getString(1)));
		}
	}

	static JSONObject servletReport(String summary) throws Exception {
		String[] f = form(summary, "2");
		// The servlet reads the operation from an "oper" field, so it is put in front of the form.
		String[] form = new String[f.length + 2];
		form[0] = "oper";
		form[1] = "bugReport";
		System.arraycopy(f, 0, form, 2, f.length);
		return JSONObject.fromObject(p.admin.post("/servlet/BugServlet", form));
	}

	@Test
	public void flexBugServletReportsAndMovesABug() throws Exception {
		JSONObject r = servletReport("h19 servlet 报告");
		assertTrue(r.toString(), r.getBoolean("flag"));
		int bug = r.getInt("bug_table_id");
		assertTrue(servletReport("h19 servlet 第二个").getBoolean("flag"));

		JSONObject wf = JSONObject.fromObject(p.admin.post("/servlet/BugServlet", "oper", "getWorkflowInfo", "curr_activity_id", "1", "statusId", "1",
				"bugId", "" + bug)).getJSONObject("returnInfo");
		assertTrue(wf.toString(), wf.getBoolean("flag"));
		assertEquals(2, wf.getJSONArray("activityList").getJSONObject(0).getInt("id"));
		String[] step = { "oper", "operateWorkFlow", "state", "stepinto", "bugId", "" + bug, "tar_activity_id", "2", "custom_field", "[]",
				"field", "[]", "bug_table_alias", "h19", "bug_text_table_additional_information", "接手", "bug_table_category", "0", "category", "",
				"fk_case_id", "0", "bug_table_reproducibility", "1", "bug_table_severity", "1", "bug_table_priority", "2", "bug_table_deadline", "",
				"bug_table_handler_id", "" + DEV, "bug_text_table_description", "h19 描述", "bug_table_summary", "h19 servlet 报告",
				"bugfiletableId", "" };
		assertTrue(JSONObject.fromObject(p.admin.post("/servlet/BugServlet", step)).getBoolean("flag"));
		// step[3] is the state's value.
		step[3] = "submit";
		r = JSONObject.fromObject(p.admin.post("/servlet/BugServlet", step));
		assertTrue(r.toString(), r.getBoolean("flag"));
		try (Connection c = FlexProject.db(); ResultSet rs = c.createStatement().executeQuery("SELECT status, handler_id FROM " + p.schema() + ".bug_table WHERE id = " + bug)) {
			assertTrue(rs.next());
			assertEquals(2, rs.getInt(1));
			assertEquals(DEV, rs.getInt(2));
		}
		// from "assigned" the bug cannot be stepped into "new" again
		step[3] = "stepinto";
		// step[7] is tar_activity_id's value; 1 asks for "new".
		step[7] = "1";
		assertFalse(JSONObject.fromObject(p.admin.post("/servlet/BugServlet", step)).getBoolean("flag"));
	}

	@Test
	public void workflowsAreListedShownAndWritten() throws Exception {
		report("h25 流程", "2"); // the engine gives the template the id of each bug made on it
		JSONObject all = p.call("/flex/roleManage.do", "getWorkflow", "roleIds", "");
		assertTrue(all.toString(), all.getBoolean("flag"));
		JSONArray list = all.getJSONArray("returnJson");
		for (int i = 0; i < list.size(); i++)
			if (list.getJSONObject(i).getInt("id") == 1) // the default workflow, which every project uses, is not editable
				assertFalse(list.toString(), list.getJSONObject(i).getBoolean("edit"));
		// The default workflow is in the list at all, not only unmarked.
		assertTrue(list.toString(), list.toString().contains("\"id\":1,"));
		JSONObject one = p.call("/flex/roleManage.do", "getEachWorkflow");
		assertTrue(one.toString(), one.getBoolean("flag"));
		// the project's workflow, the default one
		assertEquals("BugWorkflow", one.getJSONObject("workflow").getString("name"));
		assertEquals(1, one.getJSONObject("workflow").getInt("id"));
		assertTrue(one.getJSONObject("workflow").getJSONArray("activity").size() > 1);

		File xml = new File(AppServer.webRoot(), "WEB-INF/BugWorkflow.xml");
		// Deleted first, so the text read below is the file written by this call.
		xml.delete();
		String role = "[{\"id\":3,\"name\":\"开发\"},{\"id\":4,\"name\":\"h19tester 测试\"}]";
		String wf = "[{\"id\":19,\"name\":\"h19流程\",\"status\":[{\"id\":1,\"name\":\"新建\"}],\"activity\":[{\"id\":1,\"name\":\"新建\",\"isHead\":true,"
				+ "\"nextStatus\":[{\"id\":1,\"name\":\"新建\"}],\"role\":[{\"id\":3,\"name\":\"开发\"}],\"transition\":[]}],\"route\":[]}]";
		try {
			JSONObject r = p.call("/flex/roleManage.do", "createWorkflow", "role", role, "workflow", wf);
			assertTrue(r.toString(), r.getBoolean("flag"));
			String text = new String(Files.readAllBytes(xml.toPath()), StandardCharsets.UTF_8);
			assertTrue(text, text.contains("<workflow id=\"19\">") && text.contains("h19tester"));
			// an activity without its roles is not written
			assertFalse(p.call("/flex/roleManage.do", "createWorkflow", "role", role, "workflow", wf.replace(",\"role\":[{\"id\":3,\"name\":\"开发\"}]", ""))
					.getBoolean("flag"));
		} finally {
			// The written workflow file is removed even when an assertion fails.
			xml.delete();
		}
	}

	@Test
	public void aBugReportedAfterTheMailServerIsSetIsNoticed() throws Exception {
		// Stays null when there was no row, and then nothing is put back.
		String[] before = null;
		try (Connection c = FlexProject.db()) {
			ResultSet rs = c.createStatement().executeQuery("SELECT protocol,host,`user`,password,port,auth,url FROM mail_server WHERE id = 1");
			if (rs.next()) {
				before = new String[7];
				for (int i = 0; i < 7; i++)
					before[i] = rs.getString(i + 1);
			}
			// Without the row the first bug is reported with no mail server set.
			c.createStatement().execute("DELETE FROM mail_server WHERE id = 1");
			c.createStatement().execute("UPDATE user_table SET email = 'h19admin@localhost' WHERE id = " + FlexProject.ADMIN);
		}
		int port;
		// The socket is bound to port 0 and closed only to learn a free port for GreenMail.
		try (java.net.ServerSocket free = new java.net.ServerSocket(0)) {
			port = free.getLocalPort();
		}
		GreenMail smtp = new GreenMail(new ServerSetup(port, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
		smtp.setUser("h19mail@localhost", "h19mail@localhost", "pw");
		smtp.start();
		try {
			// bookmail subscribes DEV to the project's mails and answers "1".
			assertEquals("1", p.admin.post("/servlet/ZZAjaxMain", "oper", "bookmail", "projectId", "" + p.id, "userId", "" + DEV, "value", "1"));
			report("h19 邮件前", "2"); // no mail server yet: no notice
			assertTrue(FlexProject.call(p.admin, "/flex/emailManage.do", "updateEmail", "type", "smtp", "host", "127.0.0.1", "name", "h19mail@localhost",
					"password", "pw", "auth", "0", "port", "" + port, "url", "127.0.0.1/h19").getBoolean("flag"));
			report("h19 邮件一", "2");
			report("h19 邮件二", "3");
			// (the first bug's notice may also go out, if the worker comes to it after the server is set)
			assertTrue(smtp.waitForIncomingEmail(20000, 2));
			MimeMessage[] got = smtp.getReceivedMessages();
			// The notice goes to DEV, the bugs' handler.
			assertEquals("h19dev@localhost", got[0].getAllRecipients()[0].toString());
			String all = com.icegreen.greenmail.util.GreenMailUtil.getBody(got[0]) + com.icegreen.greenmail.util.GreenMailUtil.getBody(got[1]);
			assertTrue(all.contains("g3")); // the alias of the reported bugs
		} finally {
			smtp.stop();
			try (Connection c = FlexProject.db()) {
				// The administrator's address is reset whether or not the test passed.
				c.createStatement().execute("UPDATE user_table SET email = NULL WHERE id = " + FlexProject.ADMIN);
				c.createStatement().execute("DELETE FROM mail_server WHERE id = 1");
				if (before != null) {
					PreparedStatement ps = c.prepareStatement("INSERT INTO mail_server (id,protocol,host,`user`,password,port,auth,url) VALUES (1,?,?,?,?,?,?,?)");
					for (int i = 0; i < 7; i++)
						ps.setString(i + 1, before[i]);
					ps.executeUpdate();
				}
			}
		}
	}
}
