package com.lormeria.cbod.flex.dao.impl;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import net.sf.json.JSONObject;

import org.junit.Assume;

import testcenter.harness.AppServer;

/**
 * A project made as the Flex client makes one: an administrator (access level 7, with a real name as
 * the account form gives one) logs in at /login.do, creates the project at /flex/project.do
 * (addProjectNew, which loads its schema testcenter_&lt;id&gt; from TC_blank.sql) as its manager, and
 * takes it with /login.do?oper=changeProject. The flex data layer's jobs are then asked at the Struts
 * URLs the Flex client posts to.
 */
public final class FlexProject {

	/** The administrator who makes and manages the projects. */
	public static final int ADMIN = 94360;
	public static final String ADMIN_NAME = "g3_admin";

	public final AppServer.Client admin;
	public final int id;
	public final String code;

	private FlexProject(AppServer.Client admin, int id, String code) {
		this.admin = admin;
		this.id = id;
		this.code = code;
	}

	/**
	 * Opens a new connection to the main testcenter schema on every call, and the caller closes
	 * it. The URL asks the driver for UTF-8 so that non-ASCII text is read and written unchanged.
	 */
	public static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter?useUnicode=true&characterEncoding=UTF-8", "testcenter", "testcenter");
	}

	/** Skips the calling class when the Flex actions it needs are not in the build. */
	public static void assumeActions(String... actions) {
		// Assume.assumeTrue throws on the first class that is missing, so the test class is
		// skipped and the rest of the list is not checked.
		for (String a : actions)
			Assume.assumeTrue(a + " is in the build",
					FlexProject.class.getResource("/com/lormeria/cbod/flex/action/" + a + ".class") != null);
	}

	/** Creates the project (its name and code are {@code code}) and takes it in a new administrator session. */
	public static FlexProject create(String code) throws Exception {
		assumeActions("LoginAction", "ProjectAction");
		// Removes any project left under this code by an earlier run, so that it cannot clash with
		// the new one.
		drop(code);
		AppServer.Client admin = admin();
		// The administrator is both pm and testManager, so the session that creates the project
		// also manages it. An attribute of "[]" gives the project no additional attributes.
		JSONObject r = call(admin, "/flex/project.do", "addProjectNew", "name", code, "status", "1", "enable", "1", "proCode", code,
				"proInfo", "", "proType", "1", "parentSystem", "0", "pm", "" + ADMIN, "testManager", "" + ADMIN,
				"testType", "1", "scope", "1", "remark", "", "attribute", "[]");
		assertTrue(r.toString(), r.getBoolean("flag"));
		FlexProject p = new FlexProject(admin, r.getInt("id"), code);
		// Makes the new project the session's current one. Every later call through this object
		// acts in that project.
		assertTrue(p.call("/login.do", "changeProject", "projectId", "" + p.id).getBoolean("flag"));
		return p;
	}

	/** A new session of {@link #ADMIN}, made once. */
	public static AppServer.Client admin() throws Exception {
		AppServer.start();
		// INSERT IGNORE keeps an existing row, so repeated calls reuse one account. The stored
		// password is "pw" encrypted with the user id, which matches the password sent at login
		// below.
		try (Connection c = db(); java.sql.PreparedStatement ps = c.prepareStatement(
				"INSERT IGNORE INTO user_table (id,username,realname,password,enabled,access_level,current_project_id) VALUES (?,?,'G3 Admin',?,1,7,-1)")) {
			ps.setInt(1, ADMIN);
			ps.setString(2, ADMIN_NAME);
			ps.setString(3, com.ixvavex.testcenter.util.CommonUtils.encrypt("pw", ADMIN));
			ps.executeUpdate();
		}
		AppServer.Client c = AppServer.client();
		JSONObject r = call(c, "/login.do", "adminLogin", "username", ADMIN_NAME, "password", "pw", "language", "zh_CN", "isAutoLogin", "0");
		assertTrue(r.toString(), r.getBoolean("flag"));
		return c;
	}

	/** Removes every project of this code with its schema and its rows in the main schema. */
	public static void drop(String code) throws Exception {
		try (Connection c = db()) {
			// More than one project may share the code, and each one is removed.
			ResultSet rs = c.createStatement().executeQuery("SELECT id FROM project_table WHERE pro_code = '" + code + "'");
			while (rs.next()) {
				int id = rs.getInt(1);
				// The project's own schema is dropped first. Its rows in the main schema, keyed by
				// project_id, are deleted after it.
				c.createStatement().execute("DROP DATABASE IF EXISTS testcenter_" + id);
				for (String t : new String[] { "project_user_list_table", "priority_table", "role_fun_group" })
					c.createStatement().execute("DELETE FROM " + t + " WHERE project_id = " + id);
				c.createStatement().execute("DELETE FROM project_table WHERE id = " + id);
			}
		}
	}

	public void drop() throws Exception {
		drop(code);
	}

	/** Posts oper and the given name, value pairs in the administrator's session; the answer is JSON. */
	public JSONObject call(String path, String oper, String... fields) throws Exception {
		return call(admin, path, oper, fields);
	}

	public static JSONObject call(AppServer.Client c, String path, String oper, String... fields) throws Exception {
		// "oper" and its value go first, and the caller's name, value pairs follow in order. For
		// example, call(c, "/login.do", "logout") posts only oper=logout.
		String[] f = new String[fields.length + 2];
		f[0] = "oper";
		f[1] = oper;
		System.arraycopy(fields, 0, f, 2, fields.length);
		String body = c.post(path, f);
		// The body is the assertion message, so a failing status shows what the server answered.
		assertEquals(body, 200, c.status);
		// fromObject throws when the body is not a JSON object.
		return JSONObject.fromObject(body);
	}

	/** The schema of the project, for checks of what a job wrote. */
	public String schema() {
		return "testcenter_" + id;
	}
}
