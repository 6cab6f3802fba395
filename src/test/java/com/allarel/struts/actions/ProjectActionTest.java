package com.allarel.struts.actions;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

import testcenter.harness.AppServer;

/**
 * Project administration of /proj.do (ProjectAction on the arcore `project` table) and the desktop's
 * JSON calls with /currentProject.do, as an arcore and a TestCenter user reach them (ArLoginActionTest's fixtures).
 */
public class ProjectActionTest {

	/**
	 * Runs ArLoginActionTest's seeding first, because the arcore and TestCenter users and the
	 * project used below come from those fixtures.
	 */
	@BeforeClass
	public static void seed() throws Exception {
		ArLoginActionTest.seed();
		try (Connection c = db()) {
			// Clears leftovers of an aborted run. Adding g1_p would clash with an old row, and the
			// modify step renames the project to g1_q.
			c.createStatement().execute("DELETE FROM `project` WHERE id IN ('g1_p', 'g1_q')");
		}
	}

	static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter", "testcenter", "testcenter");
	}

	/**
	 * Returns the first column of the first row, or null when nothing matches. The removal checks
	 * rely on that null.
	 */
	static String cell(String sql) throws Exception {
		try (Connection c = db(); ResultSet rs = c.createStatement().executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	public void projectsAreAddedListedModifiedAndRemoved() throws Exception {
		AppServer.Client c = AppServer.admin();
		// Before the arcore login, /proj.do answers with the redirect to the arcore login page
		// instead of adding the project.
		assertTrue("without an arcore login", c.post("/proj.do", "method", "add", "id", "g1_p", "jbtsName_Id", "1").contains("arLogin.do?oper=tologin"));
		c.post("/arLogin.do", "oper", "login", "userName", "g1_lgname", "passWd", "pw", "project", "1");

		// The add form sends the name but no id. The row is then looked up by the name, g1_p.
		String page = c.post("/proj.do", "method", "add", "name", "g1_p", "file_path", "/tmp/g1",
				"desc", "first", "jbtsName_Id", "3");
		assertTrue(page, page.contains("项目管理"));
		assertEquals("the project's id is its name", "g1_lg", cell("SELECT userid FROM `project` WHERE id = 'g1_p'"));

		page = c.get("/proj.do?method=tomodify&id=g1_p");
		// The modify form shows id, name, path, description and jbtsName_Id in that order,
		// separated by single spaces.
		assertTrue(page, page.contains("g1_p g1_p /tmp/g1 first 3"));
		// Changing the name to g1_q also changes the row's id, so the check after it reads id
		// 'g1_q'.
		c.post("/proj.do", "method", "modify", "id", "g1_p", "name", "g1_q", "file_path", "/tmp/g1", "desc", "second", "jbtsName_Id", "3");
		assertEquals("second", cell("SELECT description FROM `project` WHERE id = 'g1_q'"));

		c.post("/proj.do", "method", "removeOne", "id", "g1_q");
		assertNull(cell("SELECT id FROM `project` WHERE id = 'g1_q'"));
	}

	@Test
	public void desktopShowsAndSwitchesTheCurrentProject() throws Exception {
		AppServer.Client c = AppServer.admin();
		// login2 is the TestCenter login, as opposed to the arcore login above; the desktop calls
		// need it.
		c.post("/arLogin.do", "oper", "login2", "userName", "g1_lu", "passWd", "pw");
		String json = c.get("/proj.do?method=doCurrent");
		assertTrue(json, json.contains("\"userName\":\"g1_lu\"") && json.contains("\"projectName\":\"g1_proj\""));
		json = c.get("/proj.do?method=doQueryMenu");
		// the role's menu: without functions in the project only "my task" is open ("disable" holds the enabled flag)
		assertTrue(json, json.contains("\"text\":\"pageload.menu.myTask\",\"disable\":true"));
		assertTrue(json, json.contains("\"text\":\"pageload.menu.testPlan\",\"disable\":false"));

		// -1 selects no project, and that -1 is stored as the user's current_project_id.
		json = c.get("/proj.do?method=doChange&selectProjectId=-1");
		assertTrue(json, json.contains("\"changeProject\":true"));
		assertEquals("-1", cell("SELECT current_project_id FROM user_table WHERE id = " + ArLoginActionTest.USER));

		json = c.get("/proj.do?method=doChange&selectProjectId=" + ArLoginActionTest.PROJECT);
		assertTrue(json, json.contains("\"changeProject\":true"));
		json = c.get("/proj.do?method=doQueryMenu");
		assertTrue(json, json.contains("\"text\":\"pageload.menu.myTask\",\"disable\":true"));

		c.get("/pageLoad.do?method=relocation&model=1");
		// Only the status is checked, because the relocation page has no content to assert on.
		assertEquals("PageLoadAction leads nowhere", 200, c.status);

		// The JSP form sets the current project too, and the user's row must follow it.
		String page = c.post("/currentProject.do", "currentProjectId", String.valueOf(ArLoginActionTest.PROJECT));
		assertTrue(page, page.contains("当前项目: " + ArLoginActionTest.PROJECT));
		assertEquals(String.valueOf(ArLoginActionTest.PROJECT), cell("SELECT current_project_id FROM user_table WHERE id = " + ArLoginActionTest.USER));
	}
}
