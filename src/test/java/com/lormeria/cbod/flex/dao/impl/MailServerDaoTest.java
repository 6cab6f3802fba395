package com.lormeria.cbod.flex.dao.impl;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testcenter.harness.AppServer;

/**
 * The mail server the bug notices go out through, kept by the administrator at /flex/emailManage.do
 * (EmailManageAction -> MailServerAction -> MailServerDao, row 1 of mail_server). The row the suite
 * found is put back afterwards.
 */
public class MailServerDaoTest {

	static AppServer.Client admin;
	/**
	 * Stays null when the suite found no row 1. restore() then only deletes.
	 */
	static String[] before;

	@BeforeClass
	public static void login() throws Exception {
		FlexProject.assumeActions("LoginAction", "EmailManageAction");
		admin = AppServer.admin();
		try (Connection c = FlexProject.db()) {
			// The seven columns are read in a fixed order, and restore() binds them back in that
			// same order.
			ResultSet rs = c.createStatement().executeQuery("SELECT protocol,host,`user`,password,port,auth,url FROM mail_server WHERE id = 1");
			if (rs.next()) {
				before = new String[7];
				for (int i = 0; i < 7; i++)
					before[i] = rs.getString(i + 1);
			}
		}
	}

	@AfterClass
	public static void restore() throws Exception {
		try (Connection c = FlexProject.db(); Statement st = c.createStatement()) {
			// Deletes first so whatever the test left behind is replaced. When no row existed
			// before, none is left afterwards.
			st.execute("DELETE FROM mail_server WHERE id = 1");
			if (before != null) {
				// before[i] goes to parameter i + 1, matching the column order of the SELECT in
				// login().
				java.sql.PreparedStatement ps = c.prepareStatement("INSERT INTO mail_server (id,protocol,host,`user`,password,port,auth,url) VALUES (1,?,?,?,?,?,?,?)");
				for (int i = 0; i < 7; i++)
					ps.setString(i + 1, before[i]);
				ps.executeUpdate();
			}
		}
	}

	@Test
	public void mailServerIsSavedAndReadBack() throws Exception {
		// The form fields type and name come back under the keys "type" and "user".
		JSONObject r = FlexProject.call(admin, "/flex/emailManage.do", "updateEmail", "type", "smtp", "host", "127.0.0.1", "name", "g3mailer",
				"password", "secret", "auth", "1", "port", "2525", "url", "http://127.0.0.1/mail");
		assertTrue(r.toString(), r.getBoolean("flag"));
		JSONObject m = FlexProject.call(admin, "/flex/emailManage.do", "queryMial");
		assertTrue(m.toString(), m.getBoolean("flag"));
		assertEquals("smtp", m.getString("type"));
		assertEquals("127.0.0.1", m.getString("host"));
		assertEquals("2525", m.getString("port"));
		assertEquals("g3mailer", m.getString("user"));
		assertEquals("http://127.0.0.1/mail", m.getString("url"));
		// An auth of "1" is read back as "true".
		assertEquals("true", m.getString("auth"));

		// a second save replaces the first
		assertTrue(FlexProject.call(admin, "/flex/emailManage.do", "updateEmail", "type", "smtp", "host", "localhost", "name", "g3mailer",
				"password", "", "auth", "0", "port", "25", "url", "").getBoolean("flag"));
		// This save sends auth "0", an empty password and an empty url.
		m = FlexProject.call(admin, "/flex/emailManage.do", "queryMial");
		assertEquals("localhost", m.getString("host"));
		assertEquals("25", m.getString("port"));
		assertEquals("false", m.getString("auth"));
		try (Connection c = FlexProject.db()) {
			// After two saves there is still exactly one row with id 1, so the second save
			// replaced the first.
			ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM mail_server WHERE id = 1");
			rs.next();
			assertEquals(1, rs.getInt(1));
		}
	}
}
