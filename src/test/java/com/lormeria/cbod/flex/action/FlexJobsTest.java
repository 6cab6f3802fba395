package com.lormeria.cbod.flex.action;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;

import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import testcenter.harness.AppServer;

/**
 * The Flex client's jobs over HTTP, in the administrator's session: the project is made through
 * ProjectAction (with its schema from TC_blank.sql) and taken with LoginAction.changeProject, then
 * each job is asked once.
 */
public class FlexJobsTest {

	static AppServer.Client admin;
	static int project;

	@BeforeClass
	public static void project() throws Exception {
		for (String a : new String[] { "LoginAction", "ProjectAction", "RequirementAction", "TcPlanAction", "BugManageAction",
				"ProjectProcessAction", "EXTExecutorAction" })
			Assume.assumeTrue(a + " is in the build", FlexJobsTest.class.getResource(a + ".class") != null);
		LoginActionTest.users();
		dropProject();
		admin = LoginActionTest.admin();
		JSONObject r = call("/flex/project.do", "addProjectNew", "name", "g4b_jobs", "status", "1", "enable", "1", "proCode", "G4BJOBS",
				"proInfo", "", "proType", "1", "parentSystem", "0", "pm", "", "testType", "1", "scope", "1", "attribute", "[]");
		assertTrue(r.toString(), r.getBoolean("flag"));
		project = r.getInt("id");
		assertTrue(call("/login.do", "changeProject", "projectId", "" + project).getBoolean("flag"));
	}

	@AfterClass
	public static void dropProject() throws Exception {
		try (Connection c = LoginActionTest.db()) {
			ResultSet rs = c.createStatement().executeQuery("SELECT id FROM project_table WHERE pro_code='G4BJOBS'");
			while (rs.next())
				c.createStatement().execute("DROP DATABASE IF EXISTS testcenter_" + rs.getInt(1));
			c.createStatement().execute("DELETE FROM project_table WHERE pro_code='G4BJOBS'");
		}
		LoginActionTest.clear();
	}

	static JSONObject call(String path, String oper, String... fields) throws Exception {
		String[] f = new String[fields.length + 2];
		f[0] = "oper";
		f[1] = oper;
		System.arraycopy(fields, 0, f, 2, fields.length);
		String body = admin.post(path, f);
		assertEquals(body, 200, admin.status);
		return JSONObject.fromObject(body);
	}

	@Test
	public void projectHasItsSchema() throws Exception {
		try (Connection c = LoginActionTest.db()) {
			assertTrue(c.createStatement().executeQuery("SHOW DATABASES LIKE 'testcenter_" + project + "'").next());
		}
	}

	@Test
	public void requirementTreeOfTheNewProjectIsEmpty() throws Exception {
		assertTrue(call("/flex/requirement.do", "load", "id", "0", "queryStr", "").getJSONArray("returnInfo").isEmpty());
	}

	@Test
	public void planIsAddedAndListed() throws Exception {
		JSONObject r = call("/flex/tcPlan.do", "addPlan", "planName", "g4b plan", "startDate", "2024-01-01", "endDate", "2024-02-01", "desc", "",
				"tier", "1", "planType", "1", "mp", "", "cr", "", "hj", "");
		assertTrue(r.toString(), r.getBoolean("flag"));
		r = call("/flex/tcPlan.do", "loadPlan");
		assertEquals("g4b plan", r.getJSONArray("returnInfo").getJSONObject(0).getString("name"));
	}

	@Test
	public void bugFormListsTheProjectFields() throws Exception {
		assertTrue(call("/flex/bugManage.do", "queryBugDetailBaseInfo").has("fieldsList"));
	}

	@Test
	public void statisticsListVersions() throws Exception {
		assertTrue(call("/flex/projectProcess.do", "queryVersionAll").getJSONArray("versionArr").isEmpty());
	}

	@Test
	public void executorIsPreparedInTheSession() throws Exception {
		JSONObject r = call("/flex/extExecutor.do", "prepare");
		assertTrue(r.getBoolean("flag"));
		assertTrue(r.has("runerList"));
		assertTrue(call("/login.do", "logout").getBoolean("flag"));
		admin = LoginActionTest.admin();
		assertTrue(call("/login.do", "changeProject", "projectId", "" + project).getBoolean("flag"));
	}
}
