package com.ixvavex.testcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import testcenter.harness.AppServer;

/** Roles (TcUserDwr, tcUser.do) and notice attachments (notice.do) in project 94909. */
public class RoleNoticeJobsTest {
	private static final String P = "testcenter_" + TestCenterFixture.PROJECT;
	private static AppServer.Client e;

	@BeforeClass
	public static void login() throws Exception {
		e = TestCenterFixture.editor();
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("DELETE FROM " + P + ".role WHERE name LIKE 'h20%'");
			st.execute("DELETE FROM " + P + ".roleuser WHERE rolename LIKE 'h20%'");
		}
	}

	/** A DWR reply with its \\uXXXX escapes read back. */
	private static String dwr(String method, String... params) throws Exception {
		String r = TestCenterFixture.dwr(e, "TcUserDwr", method, params);
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\\\u([0-9A-Fa-f]{4})").matcher(r);
		StringBuffer b = new StringBuffer();
		while (m.find())
			m.appendReplacement(b, String.valueOf((char) Integer.parseInt(m.group(1), 16)));
		return m.appendTail(b).toString();
	}

	/** Two roles added through DWR are both in the role tree ("*"); a second role of a taken name is refused. */
	@Test
	public void rolesAreListedInTheTree() throws Exception {
		for (String role : new String[] { "h20角色甲", "h20角色乙" })
			assertTrue(dwr("addRole", "string:" + role, "string:c", "string:m", "string:cd", "string:md").contains("\"success\""));
		assertTrue(dwr("addRole", "string:h20角色甲", "string:c", "string:m", "string:cd", "string:md").contains("角色名已存在"));
		String tree = dwr("getTree", "string:*");
		assertTrue(tree, tree.contains("text=\"h20角色甲\"") && tree.contains("text=\"h20角色乙\""));
	}

	/** A role's user count (tcUser.do queryRoleInfo) counts the users bound to it (/flex/tcUser.do addUser). */
	@Test
	public void roleInfoCountsItsUsers() throws Exception {
		assertTrue(dwr("addRole", "string:h20r_count", "string:c", "string:m", "string:cd", "string:md").contains("\"success\""));
		for (String user : new String[] { "h20_u1", "h20_u2" })
			assertTrue(e.post("/flex/tcUser.do", "oper", "addUser", "roleName", "h20r_count", "name", user, "inCaseTabel", "", "outCaseTabel", "").contains("\"flag\":true"));
		dwr("getTree", "string:h20r_count;c;cd;m;md");
		String info = e.post("/tcUser.do", "method", "queryRoleInfo");
		assertTrue(info, info.contains("\"d_usercount\":\"2\""));
	}
}
