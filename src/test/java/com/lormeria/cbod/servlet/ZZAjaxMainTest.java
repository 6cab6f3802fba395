package com.lormeria.cbod.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testcenter.harness.AppServer;

/**
 * The bug pages' AJAX calls (ZZAjaxMain oper=...) on the session's transaction context.
 */
public class ZZAjaxMainTest {

	private Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter", "testcenter", "testcenter");
	}

	@Before
	public void seed() throws Exception {
		// The ids are fixed, so rows left by a run that failed are removed first.
		clear();
		try (Connection c = db()) {
			c.createStatement().execute("INSERT INTO user_table (id, username, password, access_level, enabled) VALUES (98801, 'g8u', 'pw', 55, 1)");
			c.createStatement().execute("INSERT INTO project_user_list_table (project_id, user_id, access_level, is_book_mail) VALUES (98801, 98801, 55, 0)");
		}
	}

	@After
	public void clear() throws Exception {
		try (Connection c = db()) {
			c.createStatement().execute("DELETE FROM user_table WHERE id = 98801");
			c.createStatement().execute("DELETE FROM project_user_list_table WHERE project_id = 98801");
			c.createStatement().execute("DELETE FROM bug_table WHERE id = 98801");
		}
	}

	@Test
	public void projectUsersAreListedByRoleAndBookMail() throws Exception {
		AppServer.Client c = AppServer.client();
		// ZZMain with username and bug_table_project_id sets the session context that the AJAX
		// calls below read.
		c.get("/servlet/ZZMain?username=g8u&bug_table_project_id=98801");
		assertEquals("98801:g8u;", c.post("/servlet/ZZAjaxMain", "oper", "queryUserByRole", "chooseRole", "55"));
		// No user of the project has access level 90, so the list is empty.
		assertEquals("", c.post("/servlet/ZZAjaxMain", "oper", "queryUserByRole", "chooseRole", "90"));
		assertEquals("1", c.post("/servlet/ZZAjaxMain", "oper", "bookmail", "projectId", "98801", "userId", "98801", "value", "1"));
		try (Connection db = db(); ResultSet rs = db.createStatement().executeQuery("SELECT is_book_mail FROM project_user_list_table WHERE project_id = 98801")) {
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
		}
	}

	@Test
	public void textchangeSetsTheContextField() throws Exception {
		AppServer.Client c = AppServer.client();
		c.get("/servlet/ZZMain?username=g8u&bug_table_project_id=98801");
		// textchange replaces the context's project id. Project 98809 has no users, so the role
		// query is empty until the id is set back to 98801.
		c.post("/servlet/ZZAjaxMain", "oper", "textchange", "textname", "bug_table_project_id", "value", "98809");
		assertEquals("", c.post("/servlet/ZZAjaxMain", "oper", "queryUserByRole", "chooseRole", "55"));
		c.post("/servlet/ZZAjaxMain", "oper", "textchange", "textname", "bug_table_project_id", "value", "98801");
		assertEquals("98801:g8u;", c.post("/servlet/ZZAjaxMain", "oper", "queryUserByRole", "chooseRole", "55"));
	}

	@Test
	public void bugIsFoundByItsNewIdInTheSessionProject() throws Exception {
		AppServer.Client c = AppServer.client();
		c.get("/servlet/ZZMain?username=g8u&bug_table_project_id=98801");
		// Before the bug row exists, the search answers 0.
		assertEquals("0", c.post("/servlet/ZZAjaxMain", "oper", "seachBugBynewId", "bugnewId", "98801"));
		try (Connection db = db()) {
			// clear() removes this row by its id, 98801.
			db.createStatement().execute("INSERT INTO bug_table (id, project_id, bug_new_id, reporter_id, handler_id, status, severity, summary, date_submitted, last_updated)"
					+ " VALUES (98801, 0, 98801, 98801, 98801, 2, 3, 'g8 new id', NOW(), NOW())");
		}
		assertEquals("1", c.post("/servlet/ZZAjaxMain", "oper", "seachBugBynewId", "bugnewId", "98801"));
	}
}
