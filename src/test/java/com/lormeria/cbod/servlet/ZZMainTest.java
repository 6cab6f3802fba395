package com.lormeria.cbod.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testcenter.harness.AppServer;

/**
 * Transactions through /servlet/ZZMain: the user's first call gives him a user_table row (TxUserLogin),
 * then txinit/txsubmit run the FuncCtl row's TxHandler (TXEntrance/TXSubmit -> TxProcessor).
 * A file attached on the bug report page (func=upload) is found by ZZAjaxMain (oper=checkBugFile) and served
 * back by OutDataServlet (flag=detailBug).
 * Function control rows are kept through func=txmng (TXModuleManage, which needs the jdbc/cbod DataSource).
 * The transactions reach ZZMain with the user named by the username parameter; the user's first call follows the arcore login (/arLogin.do).
 */
public class ZZMainTest {

	private Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter", "testcenter", "testcenter");
	}

	@Before
	public void seed() throws Exception {
		clear();
		try (Connection c = db()) {
			// The insert has no column list, so it depends on arcore_user's column order. The 90
			// here is the access level checked later in user_table.
			PreparedStatement ps = c.prepareStatement("INSERT INTO arcore_user VALUES ('g5_tx','g5_tx','pw','tx@localhost','110','139',90,0)");
			ps.executeUpdate();
		}
	}

	@After
	public void clear() throws Exception {
		try (Connection c = db()) {
			c.createStatement().execute("DELETE FROM arcore_user WHERE id = 'g5_tx'");
			c.createStatement().execute("DELETE FROM project_table WHERE name = 'g5proj'");
			c.createStatement().execute("DELETE FROM bug_file_table WHERE filename = 'g5note.txt'");
			c.createStatement().execute("DELETE FROM func_ctl WHERE func_code = 'g5f01'");
		}
	}

	private AppServer.Client login() throws Exception {
		AppServer.Client c = AppServer.admin();
		// The arcore login comes first; func=userlogin then gives the user a user_table row.
		c.post("/arLogin.do", "oper", "login", "userName", "g5_tx", "passWd", "pw", "project", "1");
		c.get("/servlet/ZZMain?func=userlogin");
		return c;
	}

	@Test
	public void userIsRegisteredAndAddsAProject() throws Exception {
		AppServer.Client c = login();
		assertEquals(200, c.status);
		try (Connection db = db(); ResultSet rs = db.createStatement().executeQuery("SELECT access_level FROM user_table WHERE username = 'g5_tx'")) {
			assertTrue(rs.next());
			assertEquals(90, rs.getInt(1));
		}
		// txinit picks the transaction by func code before txsubmit runs it. 008032 answers with
		// the project_add page checked below.
		c.post("/servlet/ZZMain", "func", "txinit", "func_code", "008032");
		String page = c.post("/servlet/ZZMain", "func", "txsubmit", "oper", "add", "project_table_name", "g5proj",
				"project_table_status", "10", "project_table_enabled", "1", "project_table_description", "d");
		assertTrue(page, page.contains("<h3>project_add</h3>"));
		try (Connection db = db(); ResultSet rs = db.createStatement().executeQuery("SELECT status FROM project_table WHERE name = 'g5proj'")) {
			assertTrue(rs.next());
			assertEquals(10, rs.getInt(1));
		}
	}

	@Test
	public void attachedFileIsDownloaded() throws Exception {
		AppServer.Client c = AppServer.client();
		// Opens the bug report transaction, 004010, so that the upload returns to its page.
		c.get("/servlet/ZZMain?username=g5_tx&func=txinit&func_code=004010&reporttag=0&profiletag=0");
		String b = "g5boundary";
		// A hand-built multipart body with one part, file1. Lines end in CRLF, and the closing
		// boundary ends with "--".
		String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"file1\"; filename=\"g5note.txt\"\r\n"
				+ "Content-Type: text/plain\r\n\r\nhello g5\r\n--" + b + "--\r\n";
		String page = c.send("POST", "/servlet/ZZMain?username=g5_tx&func=upload", "multipart/form-data; boundary=" + b, body.getBytes(StandardCharsets.UTF_8));
		assertTrue(page, page.contains("<h3>bug_report</h3>"));
		int id;
		try (Connection db = db(); ResultSet rs = db.createStatement().executeQuery("SELECT id FROM bug_file_table WHERE filename = 'g5note.txt'")) {
			assertTrue(rs.next());
			id = rs.getInt(1);
		}
		// checkBugFile answers with the id of the file it finds.
		assertEquals(String.valueOf(id), c.post("/servlet/ZZAjaxMain", "oper", "checkBugFile", "bugFileId", String.valueOf(id)));
		assertEquals("hello g5", c.get("/servlet/OutDataServlet?flag=detailBug&bfid=" + id));
	}

	@Test
	public void functionControlRowIsAddedQueriedAndDeleted() throws Exception {
		AppServer.Client c = AppServer.client();
		// The txmng add stores the bean and input page of the new func_ctl row; the query below
		// shows the bean name back.
		c.post("/servlet/ZZMain", "username", "g5_tx", "func", "txmng", "oper", "add", "func_code", "g5f01", "func_name", "g5 fn", "bean_name", "Whine",
				"input_pagename", "whine_list", "system_id", "tc", "subsystem_id", "user", "is_local", "Y", "auth", "");
		c.post("/servlet/ZZMain", "username", "g5_tx", "func", "txmng", "oper", "query", "func_code", "002010");
		String page = c.post("/servlet/ZZMain", "username", "g5_tx", "func", "txmng", "oper", "query", "func_code", "g5f01");
		assertTrue(page, page.contains("<td id=\"bean_name\">Whine</td>"));
		c.post("/servlet/ZZMain", "username", "g5_tx", "func", "txmng", "oper", "mydelete", "func_code", "g5f01");
		// After mydelete, the row is checked directly in the table.
		try (Connection db = db(); ResultSet rs = db.createStatement().executeQuery("SELECT 1 FROM func_ctl WHERE func_code = 'g5f01'")) {
			assertTrue(!rs.next());
		}
	}

	@Test
	public void administratorMayNotSubmitBugs() throws Exception {
		// BugReport.submit -> BugSubmitter.submitBug: the administrator's session (access level 7) is refused
		AppServer.Client c = AppServer.admin();
		// The bug report transaction is opened with txinit before the submit.
		c.get("/servlet/ZZMain?username=g5_tx&func=txinit&func_code=004010&reporttag=0&profiletag=0");
		String page = c.post("/servlet/ZZMain", "username", "g5_tx", "func", "txsubmit", "oper", "bugreport", "bug_table_summary", "g8 refused");
		assertTrue(page, page.contains("\u6ca1\u6709\u63d0\u4ea4\u6743\u9650"));
		// The refused bug must not reach the table.
		try (Connection db = db(); ResultSet rs = db.createStatement().executeQuery("SELECT 1 FROM bug_table WHERE summary = 'g8 refused'")) {
			assertTrue(!rs.next());
		}
	}

	@Test
	public void chosenProfileFillsTheBugReport() throws Exception {
		try (Connection db = db()) {
			// The profile belongs to project 0; selectprofile copies its platform and os into the
			// bug report page.
			db.createStatement().execute("INSERT INTO project_profile_table (id, project_id, platform, os, os_build) VALUES (98803, 0, 'g8plat', 'g8os', '7')");
		}
		try {
			AppServer.Client c = AppServer.client();
			c.get("/servlet/ZZMain?username=g5_tx&func=txinit&func_code=004010&reporttag=0&profiletag=0");
			String page = c.get("/servlet/ZZMain?username=g5_tx&func=selectprofile&profile=98803");
			assertTrue(page, page.contains("<h3>bug_report</h3>") && page.contains("<td id=\"bug_table_platform\">g8plat</td>")
					&& page.contains("<td id=\"bug_table_os\">g8os</td>"));
		} finally {
			// seed() and clear() do not know this profile row, so it is removed here whatever the
			// outcome.
			try (Connection db = db()) {
				db.createStatement().execute("DELETE FROM project_profile_table WHERE id = 98803");
			}
		}
	}

	@Test
	public void customFieldIsAddedWithTheChosenAccessLevel() throws Exception {
		// Customfield.add (008052) stores the read-write access level entered on the page
		try {
			AppServer.Client c = AppServer.client();
			// 008052 opens Customfield before the add is submitted.
			c.post("/servlet/ZZMain", "username", "g5_tx", "func", "txinit", "func_code", "008052");
			c.post("/servlet/ZZMain", "username", "g5_tx", "func", "txsubmit", "oper", "add", "custom_field_table_name", "g5cf",
					"custom_field_table_type", "0", "custom_field_table_access_level_rw", "55", "custom_field_table_length_min", "0",
					"custom_field_table_length_max", "10");
			try (Connection db = db(); ResultSet rs = db.createStatement().executeQuery("SELECT access_level_rw FROM custom_field_table WHERE name = 'g5cf'")) {
				assertTrue(rs.next());
				assertEquals(55, rs.getInt(1));
			}
		} finally {
			try (Connection db = db()) {
				db.createStatement().execute("DELETE FROM custom_field_table WHERE name = 'g5cf'");
			}
		}
	}
}
