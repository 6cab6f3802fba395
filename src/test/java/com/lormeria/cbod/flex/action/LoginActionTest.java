package com.lormeria.cbod.flex.action;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvavex.testcenter.util.CommonUtils;

import testcenter.harness.AppServer;

/**
 * The Flex client's login at /login.do (flex LoginAction). The licence stand-in refuses: no licence
 * type, so the edition is not free and the seat check (no seats) turns a user away; the
 * administrator's login does not take a seat.
 */
public class LoginActionTest {

	/**
	 * Fixed ids, so clear() deletes only these two rows. The user gets access level 1 and the
	 * administrator 7.
	 */
	static final int USER = 94101, ADMIN = 94102;

	static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter", "testcenter", "testcenter");
	}

	@BeforeClass
	public static void users() throws Exception {
		AppServer.start();
		// Clearing first removes rows left by a run that stopped before @AfterClass, so the INSERT
		// below does not meet the same ids again.
		clear();
		try (Connection c = db()) {
			PreparedStatement ps = c.prepareStatement("INSERT INTO user_table (id,username,password,enabled,access_level,current_project_id) VALUES (?,?,?,1,?,-1)");
			Object[][] rows = { { USER, "g4b_tester", 1 }, { ADMIN, "g4b_admin", 7 } };
			for (Object[] r : rows) {
				ps.setInt(1, (Integer) r[0]);
				ps.setString(2, (String) r[1]);
				// The stored password is built from "pw" and the row's own id, so it must be set
				// with the id that is inserted.
				ps.setString(3, CommonUtils.encrypt("pw", (Integer) r[0]));
				ps.setInt(4, (Integer) r[2]);
				ps.executeUpdate();
			}
		}
	}

	@AfterClass
	public static void clear() throws Exception {
		try (Connection c = db()) {
			c.createStatement().execute("DELETE FROM user_table WHERE id IN (" + USER + "," + ADMIN + ")");
		}
	}

	static JSONObject login(AppServer.Client c, String oper, String user, String pw) throws Exception {
		// Every login in this class sends the same language and no auto login. Only oper, user and
		// password vary.
		return JSONObject.fromObject(c.post("/login.do", "oper", oper, "username", user, "password", pw, "language", "zh_CN", "isAutoLogin", "0"));
	}

	/** A session of the administrator (whose login takes no seat). */
	static AppServer.Client admin() throws Exception {
		AppServer.Client c = AppServer.client();
		JSONObject r = login(c, "adminLogin", "g4b_admin", "pw");
		assertTrue(r.toString(), r.getBoolean("flag"));
		return c;
	}

	@Test
	public void userIsTurnedAwayBySeatCheck() throws Exception {
		AppServer.Client c = AppServer.client();
		JSONObject r = login(c, "login", "g4b_tester", "pw");
		// The user's password is right; the seat check alone refuses the login.
		assertFalse(r.getBoolean("flag"));
		// Without a login, choosing a project is refused too.
		assertEquals("license count is full", r.getString("errorInfo"));
		// no Summary was set: choosing a project is refused
		r = JSONObject.fromObject(c.post("/login.do", "oper", "loginSelectProgram", "projectId", "1", "language", "zh_CN"));
		assertFalse(r.getBoolean("flag"));
	}

	@Test
	public void wrongPasswordAndAdministratorAreLoginErrors() throws Exception {
		assertEquals("login_error", login(AppServer.client(), "login", "g4b_tester", "nope").getString("errorInfo"));
		// The administrator through plain "login" and a user through "adminLogin" both give the
		// same login_error.
		assertEquals("login_error", login(AppServer.client(), "login", "g4b_admin", "pw").getString("errorInfo"));
		assertEquals("login_error", login(AppServer.client(), "adminLogin", "g4b_tester", "pw").getString("errorInfo"));
	}

	@Test
	public void administratorLogsInAndOut() throws Exception {
		AppServer.Client c = AppServer.client();
		JSONObject r = login(c, "adminLogin", "g4b_admin", "pw");
		assertTrue(r.toString(), r.getBoolean("flag"));
		// The answer to adminLogin carries onLineNum even though the administrator takes no seat.
		assertTrue(r.has("onLineNum"));
		assertTrue(JSONObject.fromObject(c.post("/login.do", "oper", "logout")).getBoolean("flag"));
		// After logout the session can no longer choose a project.
		r = JSONObject.fromObject(c.post("/login.do", "oper", "loginSelectProgram", "projectId", "1", "language", "zh_CN"));
		assertFalse(r.getBoolean("flag"));
	}
}
