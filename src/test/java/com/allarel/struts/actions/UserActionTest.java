package com.allarel.struts.actions;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testcenter.harness.AppServer;

/** User administration of the arcore module through /user.do (UserAction, CaseDao). */
public class UserActionTest {

	@BeforeClass
	public static void seed() throws Exception {
		AppServer.start();
		try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter", "testcenter", "testcenter")) {
			// The backslash survives the Java string, so MySQL sees g1\_% and the underscore
			// matches only itself, not any character.
			c.createStatement().execute("DELETE FROM arcore_user WHERE id LIKE 'g1\\_%'");
			// Deletes before inserting, so an aborted earlier run cannot leave a duplicate g1_role
			// entry.
			c.createStatement().execute("DELETE FROM tx_pklistmemo WHERE tx_desc = 'g1_role'");
			// Role 94 exists only for this class. It is what the add form must offer, and what the
			// arcore user is added with.
			c.createStatement().execute("INSERT INTO tx_pklistmemo (plname,tx_index,tx_value,tx_desc,project_id) VALUES ('user_table_access_level',94,94,'g1_role',-1)");
			// Positional insert of eight columns: seven bound from the row array, the last fixed
			// at 0.
			PreparedStatement ps = c.prepareStatement("INSERT INTO arcore_user VALUES (?,?,?,?,?,?,?,0)");
			Object[] row = { "g1_ann", "g1_ann", "pw", "ann@localhost", "110", "139", 1 };
			for (int i = 0; i < row.length; i++)
				ps.setObject(i + 1, row[i]);
			ps.executeUpdate();
		}
	}

	/**
	 * Users are removed by the tests themselves or by the next seed; only the role has to go here.
	 */
	@AfterClass
	public static void clear() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter", "testcenter", "testcenter")) {
			c.createStatement().execute("DELETE FROM tx_pklistmemo WHERE tx_desc = 'g1_role'");
		}
	}

	@Test
	public void usersAreListedModifiedAndRemoved() throws Exception {
		AppServer.Client c = AppServer.admin();
		String page = c.get("/user.do?method=listPage&pageIndex=1");
		assertEquals(200, c.status);
		assertTrue(page, page.contains("ann@localhost"));

		page = c.post("/user.do", "method", "modify", "id", "g1_ann", "userName", "g1_ann", "passWd", "pw",
				"email", "ann@example.invalid", "phone", "110", "mobile", "139", "jbtsPri", "1");
		assertTrue(page, page.contains("ann@example.invalid"));

		page = c.post("/user.do", "method", "removeOne", "id", "g1_ann");
		assertFalse(page, page.contains("g1_ann"));
	}

	@Test
	public void aUserIsRenamed() throws Exception {
		try (Connection db = DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter", "testcenter", "testcenter")) {
			// A user of its own, because the other test removes g1_ann.
			db.createStatement().execute("INSERT INTO arcore_user VALUES ('g1_cy','g1_cy','pw','cy@localhost','110','139',1,0)");
		}
		AppServer.Client c = AppServer.admin();
		String page = c.post("/user.do", "method", "modify", "id", "g1_cy", "userName", "g1_cyril", "passWd", "pw",
				"email", "cy@localhost", "phone", "110", "mobile", "139", "jbtsPri", "1");
		assertTrue(page, page.contains("g1_cyril"));
		// After the rename, removal goes by the new id. The old name must be gone from the list
		// page as well.
		assertFalse(c.post("/user.do", "method", "removeOne", "id", "g1_cyril").contains("g1_cy"));
	}

	@Test
	public void addingNeedsAnArcoreLogin() throws Exception {
		AppServer.Client c = AppServer.admin();
		// Without an arcore login the add is refused with the login redirect, and nothing is
		// stored.
		String page = c.post("/user.do", "method", "add", "userName", "g1_bob", "passWd", "pw", "jbtsPri", "1");
		assertTrue(page, page.contains("arLogin.do?oper=tologin"));
		assertFalse(c.get("/user.do?method=listPage&pageIndex=1").contains("g1_bob"));

		// g1_ann is seeded with the password pw, so the arcore login succeeds as that user.
		c.post("/arLogin.do", "oper", "login", "userName", "g1_ann", "passWd", "pw", "project", "1");
		assertTrue("the roles offered", c.get("/user.do?method=toadd").contains("<option value=\"94\">g1_role</option>"));
		page = c.post("/user.do", "method", "add", "userName", "g1_bob", "passWd", "pw", "jbtsPri", "94");
		assertTrue(page, page.contains("g1_bob"));
	}
}
