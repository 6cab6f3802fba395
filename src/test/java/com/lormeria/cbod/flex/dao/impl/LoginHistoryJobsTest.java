package com.lormeria.cbod.flex.dao.impl;

import static org.junit.Assert.*;

import java.sql.Connection;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvavex.testcenter.util.CommonUtils;

import testcenter.harness.AppServer;

/**
 * The login history as it is written and read through the started program: a login at /login.do
 * opens an entry (support/LoginHistoryDao.recordLogin), the logout closes it (recordLogout, by the
 * client's address), and the administrator reads it at /flex/loginHistory.do (LoginHistoryAction ->
 * dao/impl/LoginHistoryDao), filtered by user name.
 */
public class LoginHistoryJobsTest {

	static final int USER = 94351;
	static AppServer.Client admin;

	@BeforeClass
	public static void user() throws Exception {
		FlexProject.assumeActions("LoginAction", "LoginHistoryAction");
		// Clears entries and the user left by an earlier run. The count in the test can then start
		// at 0, and the plain INSERT below does not hit an existing id.
		clear();
		try (Connection c = FlexProject.db()) {
			c.createStatement().execute("INSERT INTO user_table (id,username,password,enabled,access_level,current_project_id) VALUES (" + USER
					+ ",'g3_historian','" + CommonUtils.encrypt("pw", USER) + "',1,7,-1)");
		}
		// The history is read in the administrator's session. The user logs in through a separate
		// client in the test.
		admin = AppServer.admin();
	}

	@AfterClass
	public static void clear() throws Exception {
		try (Connection c = FlexProject.db()) {
			c.createStatement().execute("DELETE FROM login_history WHERE username LIKE '" + USER + "\\_%'");
			c.createStatement().execute("DELETE FROM user_table WHERE id = " + USER);
		}
	}

	/**
	 * Blank start and end times leave the period open. "loginList" is absent when nothing matches,
	 * so an empty array is returned instead.
	 */
	static JSONArray history() throws Exception {
		JSONObject r = FlexProject.call(admin, "/flex/loginHistory.do", "queryAll", "pageIndex", "1", "pageCount", "10", "userName", "g3_historian",
				"startTime", "", "endTime", "");
		assertTrue(r.getBoolean("flag"));
		return r.has("loginList") ? r.getJSONArray("loginList") : new JSONArray();
	}

	@Test
	public void loginOpensAnEntryAndLogoutClosesIt() throws Exception {
		// Relies on clear() having removed every earlier entry for this user.
		assertEquals(0, history().size());
		AppServer.Client c = AppServer.client();
		assertTrue(FlexProject.call(c, "/login.do", "adminLogin", "username", "g3_historian", "password", "pw", "language", "zh_CN", "isAutoLogin", "0")
				.getBoolean("flag"));
		JSONArray h = history();
		assertEquals(1, h.size());
		JSONObject e = h.getJSONObject(0);
		// The stored name is the user name followed by "_" and -1, the current_project_id the user
		// was inserted with.
		assertEquals("g3_historian_-1", e.getString("userName"));
		assertEquals("127.0.0.1", e.getString("ip"));
		assertTrue(e.getString("loginTime").startsWith(new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date())));
		// An entry that is still open carries no logoutTime key at all.
		assertFalse(e.has("logoutTime"));

		assertTrue(FlexProject.call(c, "/login.do", "logout").getBoolean("flag"));
		h = history();
		// Logout closes the existing entry and does not add a second one.
		assertEquals(1, h.size());
		assertTrue(h.getJSONObject(0).has("logoutTime"));

		// the user name filter keeps other users out; a period before the login finds nothing
		for (Object o : h)
			assertTrue(((JSONObject) o).getString("userName").startsWith("g3_historian_"));
		JSONObject r = FlexProject.call(admin, "/flex/loginHistory.do", "queryAll", "pageIndex", "1", "pageCount", "10", "userName", "g3_historian",
				"startTime", "2001-01-01", "endTime", "2001-01-02");
		// "num" is the number of matches, and it is 0 for a period that ends before the login.
		assertEquals(0, r.getInt("num"));
	}
}
