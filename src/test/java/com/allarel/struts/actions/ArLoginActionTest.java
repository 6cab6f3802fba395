package com.allarel.struts.actions;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

import com.ixvavex.testcenter.util.CommonUtils;

import org.junit.BeforeClass;
import org.junit.Test;

import testcenter.harness.AppServer;

/**
 * The arcore login of /arLogin.do (LoginAction, dispatch oper), reached behind CheckSessionFilter
 * from a Flex-logged-in session: login (arcore_user via CaseDao), login2 (user_table), logout2.
 */
public class ArLoginActionTest {

	/**
	 * Fixed ids: their rows are deleted before each insert, so reruns do not hit duplicate keys.
	 */
	public static final int PROJECT = 94120, USER = 94121;

	/** An arcore user; a user_table user whose current project has its schema testcenter_<pid>. */
	@BeforeClass
	public static void seed() throws Exception {
		// Starts the server before seeding; RootCallsTest also calls seed.
		AppServer.start();
		try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter", "testcenter", "testcenter");
				Statement st = c.createStatement()) {
			st.execute("DELETE FROM arcore_user WHERE id = 'g1_lg'");
			// A positional insert, so the values must follow the table's column order.
			st.execute("INSERT INTO arcore_user VALUES ('g1_lg','g1_lgname','pw','lg@localhost','110','139',1,0)");
			st.execute("DELETE FROM user_table WHERE id = " + USER);
			st.execute("DELETE FROM project_table WHERE id = " + PROJECT);
			// The project schema is dropped and rebuilt on every run, so tests never see an
			// earlier run's data.
			st.execute("DROP DATABASE IF EXISTS testcenter_" + PROJECT);
			PreparedStatement ps = c.prepareStatement("INSERT INTO user_table (id,username,password,enabled,access_level,current_project_id) VALUES (?,'g1_lu',?,1,1,?)");
			ps.setInt(1, USER);
			// The stored password depends on USER, so changing USER changes the stored hash, and
			// the login must encrypt the same way.
			ps.setString(2, CommonUtils.encrypt("pw", USER));
			ps.setInt(3, PROJECT);
			ps.executeUpdate();
			st.execute("INSERT INTO project_table (id,name,status,enabled,workflow) VALUES (" + PROJECT + ",'g1_proj',1,1,1)");
			st.execute("CREATE DATABASE testcenter_" + PROJECT);
			// Unqualified statements in TC_blank.sql then go into the project schema.
			st.execute("USE testcenter_" + PROJECT);
			String blank = new String(Files.readAllBytes(Paths.get("src/main/webapp/TC_blank.sql")), "UTF-8");
			// Strips whole-line "--" comments, then splits on ";". A ";" inside a string literal
			// would split a statement, and blank pieces such as the text after the last ";" are
			// skipped.
			for (String sql : blank.replaceAll("(?m)^--.*$", "").split(";"))
				if (sql.trim().length() > 0)
					st.execute(sql);
		}
	}

	@Test
	public void arcoreUserLogsIn() throws Exception {
		AppServer.Client c = AppServer.admin();
		// project "1" is sent as a form value with the arcore login.
		String page = c.post("/arLogin.do", "oper", "login", "userName", "g1_lgname", "passWd", "pw", "project", "1");
		assertTrue(page, page.contains("用户: g1_lgname"));

		page = c.post("/arLogin.do", "oper", "login", "userName", "g1_lgname", "passWd", "wrong", "project", "1");
		assertTrue("a wrong password leads back to the login page", page.contains("<h3>登录</h3>"));

		c.post("/arLogin.do", "oper", "login", "userName", "g1_lgname", "passWd", "pw", "project", "1");
		assertTrue(c.get("/arLogin.do?oper=logout").contains("<h3>登录</h3>"));
		// After logout, a protected action redirects to the login.
		assertTrue("the arcore user is gone", c.post("/proj.do", "method", "add", "name", "g1_x", "jbtsName_Id", "1").contains("arLogin.do?oper=tologin"));
	}

	@Test
	public void testCenterUserLogsInAndOut() throws Exception {
		AppServer.Client c = AppServer.admin();
		String page = c.post("/arLogin.do", "oper", "login2", "userName", "g1_lu", "passWd", "pw");
		// A successful login2 returns the login page without the error text, and the desktop then
		// shows the user.
		assertTrue(page, page.contains("<h3>登录</h3>") && !page.contains("用户名或密码不正确"));
		assertTrue(c.get("/toDesktop.do").contains("用户: g1_lu"));

		page = c.post("/arLogin.do", "oper", "login2", "userName", "g1_lu", "passWd", "wrong");
		assertTrue(page, page.contains("用户名或密码不正确"));

		c.get("/arLogin.do?oper=logout2");
		// After logout2, tologin serves the page that goes to the login.
		assertTrue("the session's Summary is gone", c.get("/arLogin.do?oper=tologin").contains("gotoLogin"));
	}
}
