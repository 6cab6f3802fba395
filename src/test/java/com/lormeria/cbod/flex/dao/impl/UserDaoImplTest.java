package com.lormeria.cbod.flex.dao.impl;

import static org.junit.Assert.*;

import java.sql.Connection;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testcenter.harness.AppServer;

/**
 * The system's accounts, kept by the administrator at /flex/userAccount.do (UserAccountAction ->
 * UserController -> UserDaoImpl, user_table): an account is made with its password, listed, changed,
 * has its password reset, and is removed unless it has logged in; the administrator's login at
 * /login.do shows which password holds.
 */
public class UserDaoImplTest {

	static AppServer.Client admin;

	@BeforeClass
	public static void login() throws Exception {
		FlexProject.assumeActions("LoginAction", "UserAccountAction");
		// Leftover accounts from an earlier run are removed first, or the first editUser would
		// answer user_has_already_exist.
		clear();
		admin = AppServer.admin();
	}

	@AfterClass
	public static void clear() throws Exception {
		try (Connection c = FlexProject.db()) {
			// The backslash keeps the underscore literal in LIKE, so this matches g3_keeper and
			// g3_keeper_new but not g3Xkeeper.
			java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT id FROM user_table WHERE username LIKE 'g3\\_keeper%'");
			// The ids are read before the accounts are deleted, since their login history is found
			// by the id followed by an underscore.
			while (rs.next())
				c.createStatement().execute("DELETE FROM login_history WHERE username LIKE '" + rs.getInt(1) + "\\_%'");
			c.createStatement().execute("DELETE FROM user_table WHERE username LIKE 'g3\\_keeper%'");
		}
	}

	/**
	 * Logs in on a client of its own rather than admin, so the administrator's session is not the
	 * one logging in.
	 */
	static boolean adminLogin(String user, String password) throws Exception {
		JSONObject r = JSONObject.fromObject(AppServer.client().post("/login.do", "oper", "adminLogin", "username", user, "password", password,
				"language", "zh_CN", "isAutoLogin", "0"));
		return r.getBoolean("flag");
	}

	static JSONObject listed(String type, int id) throws Exception {
		// One page of 1000 rows stands for the whole list; type "0" held the role 7 account and
		// type "1" the role 2 one.
		JSONObject r = FlexProject.call(admin, "/flex/userAccount.do", "loadAlluser", "pageIndex", "1", "pageCount", "1000", "type", type);
		assertTrue(r.getBoolean("flag"));
		JSONArray a = r.getJSONArray("returnInfo");
		for (int i = 0; i < a.size(); i++)
			if (a.getJSONObject(i).getInt("id") == id)
				return a.getJSONObject(i);
		// Null means the account is not on that page of that type.
		return null;
	}

	@Test
	public void accountIsMadeChangedResetAndRemoved() throws Exception {
		// access level 7: an administrator, listed among type 0 and able to log in without a seat
		JSONObject r = FlexProject.call(admin, "/flex/userAccount.do", "editUser", "id", "", "userName", "g3_keeper", "realName", "Keeper",
				"email", "keeper@localhost", "role", "7", "password", "one", "enable", "1");
		assertTrue(r.toString(), r.getBoolean("flag"));
		// An empty id creates the account; the id answered here is what later calls edit and
		// remove.
		int id = r.getInt("id");
		assertEquals("user_has_already_exist", FlexProject.call(admin, "/flex/userAccount.do", "editUser", "id", "", "userName", "g3_keeper",
				"realName", "", "email", "", "role", "1", "password", "x", "enable", "1").getString("errorInfo"));
		JSONObject u = listed("0", id);
		assertEquals("g3_keeper", u.getString("userName"));
		assertEquals("Keeper", u.getString("realName"));
		assertNull(listed("1", id));
		assertTrue(adminLogin("g3_keeper", "one"));

		// With the id set, the same call changes the account in place, password included.
		r = FlexProject.call(admin, "/flex/userAccount.do", "editUser", "id", "" + id, "userName", "g3_keeper", "realName", "Keeper Two",
				"email", "k2@localhost", "role", "7", "password", "two", "enable", "1");
		assertTrue(r.toString(), r.getBoolean("flag"));
		u = listed("0", id);
		assertEquals("Keeper Two", u.getString("realName"));
		assertEquals("k2@localhost", u.getString("email"));
		assertFalse(adminLogin("g3_keeper", "one"));
		assertTrue(adminLogin("g3_keeper", "two"));

		assertTrue(FlexProject.call(admin, "/flex/userAccount.do", "resetUserPassword", "id", "" + id).getBoolean("flag"));
		// A reset password is 111111.
		assertTrue(adminLogin("g3_keeper", "111111"));

		// an account that has logged in stays, for its login history
		r = FlexProject.call(admin, "/flex/userAccount.do", "removeUser", "ids", "" + id);
		// The logins above are what keep it: removal is refused and errorInfo names the account.
		assertFalse(r.getBoolean("flag"));
		assertTrue(r.getString("errorInfo"), r.getString("errorInfo").contains("g3_keeper"));
		assertNotNull(listed("0", id));
	}

	@Test
	public void accountThatNeverLoggedInIsRemoved() throws Exception {
		JSONObject r = FlexProject.call(admin, "/flex/userAccount.do", "editUser", "id", "", "userName", "g3_keeper_new", "realName", "New",
				"email", "", "role", "2", "password", "pw", "enable", "1");
		assertTrue(r.toString(), r.getBoolean("flag"));
		int id = r.getInt("id");
		assertEquals(2, listed("1", id).getInt("role"));
		// Never logged in, so removal goes through.
		assertTrue(FlexProject.call(admin, "/flex/userAccount.do", "removeUser", "ids", "" + id).getBoolean("flag"));
		assertNull(listed("1", id));
	}
}
