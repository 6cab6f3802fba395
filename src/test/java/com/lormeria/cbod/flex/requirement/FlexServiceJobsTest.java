package com.lormeria.cbod.flex.requirement;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Statement;

import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testcenter.harness.AppServer;

/**
 * The flex service layer's jobs (requirements, cases, scenes, components, dictionary, sets, plans,
 * run names) as the Flex client reaches them: the flex actions and servlets over HTTP, in the
 * administrator's session with a project made through ProjectAction and taken with changeProject.
 */
public class FlexServiceJobsTest {

	static AppServer.Client admin;
	static int project;

	static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter?useUnicode=true&characterEncoding=UTF-8", "testcenter", "testcenter");
	}

	/** The project row and its schema testcenter_<pid> from TC_blank.sql, then the administrator takes it. */
	@BeforeClass
	public static void project() throws Exception {
		project = 96006;
		dropProject();
		try (Connection c = db(); Statement st = c.createStatement()) {
			st.execute("INSERT INTO project_table (id,name,status,enabled,workflow) VALUES (" + project + ",'g6_svc',1,1,1)");
			st.execute("CREATE DATABASE testcenter_" + project);
			st.execute("USE testcenter_" + project);
			String blank = new String(Files.readAllBytes(Paths.get("src/main/webapp/TC_blank.sql")), "UTF-8");
			for (String sql : blank.replaceAll("(?m)^--.*$", "").split(";"))
				if (sql.trim().length() > 0)
					st.execute(sql);
			// the lock switches project creation writes (LockManagerDaoImpl), all off
			for (int m = 1; m <= 4; m++)
				st.execute("INSERT INTO lock_manage (project_id,module_id,isEnableLock) VALUES (" + project + "," + m + ",0)");
		}
		admin = AppServer.admin();
		assertTrue(call("/login.do", "changeProject", "projectId", "" + project).getBoolean("flag"));
	}

	@AfterClass
	public static void dropProject() throws Exception {
		try (Connection c = db(); Statement st = c.createStatement()) {
			st.execute("SET SESSION lock_wait_timeout=5");
			st.execute("DROP DATABASE IF EXISTS testcenter_" + project);
			st.execute("DELETE FROM project_table WHERE id=" + project);
		}
	}

	static String raw(String path, String oper, String... fields) throws Exception {
		String[] f = new String[fields.length + 2];
		f[0] = "oper";
		f[1] = oper;
		System.arraycopy(fields, 0, f, 2, fields.length);
		String body = admin.post(path, f);
		return body;
	}

	static JSONObject call(String path, String oper, String... fields) throws Exception {
		String body = raw(path, oper, fields);
		assertEquals(body, 200, admin.status);
		return JSONObject.fromObject(body);
	}

	static final String R = "/flex/requirement.do";

	static JSONObject addReq(String name) throws Exception {
		JSONObject r = call(R, "addReqAttribute", "addType", "0", "reqName", name, "reqRBT", "1", "reqState", "1", "reqPriority", "1", "attribute", "[]",
				"remark", "r", "level", "1", "parentId", "0", "orderId", "1", "tier", "");
		assertTrue(r.toString(), r.getBoolean("flag"));
		return r;
	}

	/** Requirements: a node added through RequirementAction lands in the tree; deleting it empties its place. */
	@Test
	public void requirementTreeAddAndDelete() throws Exception {
		int id = addReq("g6 tree").getInt("reqId");
		assertTrue(call(R, "load", "id", "0", "queryStr", "g6 tree").getJSONArray("returnInfo").toString().contains("\"id\":" + id));
		JSONObject d = call(R, "deleteReq", "reqId", "" + id, "tier", "");
		assertTrue(d.toString(), d.getBoolean("flag"));
		assertTrue(call(R, "load", "id", "0", "queryStr", "g6 tree").getJSONArray("returnInfo").isEmpty());
	}

	/** Requirement detail: its content is saved and read back; the detail carries author, attributes and the lock. */
	@Test
	public void requirementContentAndDetail() throws Exception {
		int id = addReq("g6 detail").getInt("reqId");
		assertTrue(call(R, "saveReqContent", "reqId", "" + id, "content", "hello", "reqImpact", "0").getBoolean("flag"));
		assertEquals("hello", call(R, "getReqContent", "reqId", "" + id).getString("content"));
		JSONObject d = call(R, "getAttributeValueByReqId", "reqId", "" + id, "reqObj", "{\"reqId\":" + id + "}");
		assertTrue(d.toString(), d.getBoolean("flag"));
		assertEquals("suite_admin", d.getString("createdUser"));
		assertEquals("", d.getJSONObject("lock").getString("rqLockUser"));
	}
}
