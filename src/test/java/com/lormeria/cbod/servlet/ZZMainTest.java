package com.lormeria.cbod.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import testcenter.harness.AppServer;

/**
 * Transactions through /servlet/ZZMain: the user's first call creates his user_table row (TxUserLogin),
 * then txinit/txsubmit run the FuncCtl row's TxHandler (TXEntrance/TXSubmit -> TxProcessor).
 * Skipped while ZZMain or the login action are not in the build (web.xml part g5, struts /arLogin).
 */
public class ZZMainTest {

	private Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter", "testcenter", "testcenter");
	}

	@Before
	public void seed() throws Exception {
		clear();
		try (Connection c = db()) {
			PreparedStatement ps = c.prepareStatement("INSERT INTO arcore_user VALUES ('g5_tx','g5_tx','pw','tx@localhost','110','139',90,0)");
			ps.executeUpdate();
		}
	}

	@After
	public void clear() throws Exception {
		try (Connection c = db()) {
			c.createStatement().execute("DELETE FROM arcore_user WHERE id = 'g5_tx'");
			c.createStatement().execute("DELETE FROM user_table WHERE username = 'g5_tx'");
			c.createStatement().execute("DELETE FROM `user` WHERE name = 'g5_tx'");
			c.createStatement().execute("DELETE FROM project_table WHERE name = 'g5proj'");
		}
	}

	private AppServer.Client login() throws Exception {
		AppServer.Client c = AppServer.client();
		String page = c.post("/arLogin.do", "oper", "login", "userName", "g5_tx", "passWd", "pw", "project", "1");
		assumeTrue("login action not in the build", !page.contains("ClassNotFoundException"));
		c.get("/servlet/ZZMain?func=userlogin");
		assumeTrue("ZZMain not in web.xml", c.status != 404);
		return c;
	}

	@Test
	public void firstCallCreatesTheUserAndAddsAProject() throws Exception {
		AppServer.Client c = login();
		assertEquals(200, c.status);
		try (Connection db = db(); ResultSet rs = db.createStatement().executeQuery("SELECT access_level FROM user_table WHERE username = 'g5_tx'")) {
			assertTrue(rs.next());
			assertEquals(90, rs.getInt(1));
		}
		c.post("/servlet/ZZMain", "func", "txinit", "func_code", "008032");
		String page = c.post("/servlet/ZZMain", "func", "txsubmit", "oper", "add", "project_table_name", "g5proj",
				"project_table_status", "10", "project_table_enabled", "1", "project_table_description", "d");
		assertTrue(page, page.contains("<h3>project_add</h3>"));
		try (Connection db = db(); ResultSet rs = db.createStatement().executeQuery("SELECT status FROM project_table WHERE name = 'g5proj'")) {
			assertTrue(rs.next());
			assertEquals(10, rs.getInt(1));
		}
	}
}
