package com.lormeria.cbod.flex.dao.impl;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;


/**
 * Projects as the administrator keeps them at /flex/project.do (ProjectAction -> ProjectController
 * -> ProjectDao, FiltersDao, ProjectTableDao): a new project gets its schema and is listed, its data
 * is edited, its categories and members are kept, a second project of the same code is refused, and a
 * deleted project leaves the lists.
 */
public class ProjectJobsTest {

	/**
	 * The setup deletes any row with this fixed id before inserting it, so a row left by an
	 * aborted run cannot make the insert fail on a duplicate key.
	 */
	static final int MEMBER = 9511;
	static FlexProject p;

	@BeforeClass
	public static void project() throws Exception {
		// One project serves every test in the class, so each test uses its own names and removes
		// what it adds; otherwise the exact counts in other tests would shift.
		p = FlexProject.create("G3PJOBS");
		try (Connection c = FlexProject.db()) {
			c.createStatement().execute("DELETE FROM user_table WHERE id = " + MEMBER);
			// The member starts with current project -1; the disabled-project test expects it back
			// at -1 after the reset.
			c.createStatement().execute("INSERT INTO user_table (id,username,realname,password,enabled,access_level,current_project_id) VALUES ("
					+ MEMBER + ",'g3_member','G3 Member','x',1,1,-1)");
		}
	}

	@AfterClass
	public static void drop() throws Exception {
		// If create failed, p stays null, and this check keeps the teardown from adding a
		// NullPointerException to that failure.
		if (p != null)
			p.drop();
		// These codes are made by tests that may stop before removing them, and G3PJOBS3 is never
		// deleted by its test, so they are dropped by code here.
		FlexProject.drop("G3PJOBS2");
		FlexProject.drop("G3PJOBS3");
		try (Connection c = FlexProject.db()) {
			c.createStatement().execute("DELETE FROM user_table WHERE id = " + MEMBER);
		}
	}

	/**
	 * Returns the first element whose key equals id, or null when none does; callers use null to
	 * assert absence. json-lib's getInt throws if an element lacks the key.
	 */
	static JSONObject byId(JSONArray a, String key, int id) {
		for (int i = 0; i < a.size(); i++)
			if (a.getJSONObject(i).getInt(key) == id)
				return a.getJSONObject(i);
		return null;
	}

	@Test
	public void newProjectHasItsSchemaAndIsListed() throws Exception {
		try (Connection c = FlexProject.db()) {
			ResultSet rs = c.createStatement().executeQuery("SELECT name, pro_code FROM " + p.schema() + ".project_table WHERE id = " + p.id);
			assertTrue(rs.next());
			assertEquals("G3PJOBS", rs.getString(2));
			// the pick lists the project copied
			rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM " + p.schema() + ".tx_pklistmemo WHERE plname = 'bug_table_status'");
			assertTrue(rs.next());
			assertEquals(4, rs.getInt(1));
		}
		JSONObject all = p.call("/flex/project.do", "loadAllProject");
		assertEquals("G3PJOBS", byId(all.getJSONArray("jsonArr"), "id", p.id).getString("label"));
		JSONObject members = p.call("/flex/project.do", "queryUserOfProject", "projectId", "" + p.id);
		assertEquals(5, byId(members.getJSONArray("existUser"), "id", FlexProject.ADMIN).getInt("projectRole"));
	}

	@Test
	public void projectDataIsEdited() throws Exception {
		JSONObject r = p.call("/flex/project.do", "updateProjectNew", "projectId", "" + p.id, "id", "" + p.id, "name", "G3PJOBS", "status", "1",
				"enable", "1", "proCode", "G3PJOBS", "proInfo", "info", "proType", "2", "parentSystem", "0", "pm", "" + FlexProject.ADMIN,
				"testManager", "" + FlexProject.ADMIN, "testType", "1", "scope", "1", "remark", "edited", "attribute", "[]");
		assertTrue(r.toString(), r.getBoolean("flag"));
		JSONObject info = p.call("/flex/project.do", "loadCurrentProjectInfo", "projectId", "" + p.id).getJSONObject("project");
		// The field sent as remark is read back as description, and proInfo and proType come back
		// as pro_info and pro_type.
		assertEquals("edited", info.getString("description"));
		assertEquals("info", info.getString("pro_info"));
		assertEquals(2, info.getInt("pro_type"));
	}

	@Test
	public void categoriesAreAddedOnceListedAndDeleted() throws Exception {
		JSONObject r = p.call("/flex/project.do", "addCategory", "projectId", "" + p.id, "name", "g3cat");
		assertTrue(r.toString(), r.getBoolean("flag"));
		int cat = r.getInt("id");
		// The error key is compared as a literal string, so its spelling must match the server's
		// exactly.
		assertEquals("category_allready_exist", p.call("/flex/project.do", "addCategory", "projectId", "" + p.id, "name", "g3cat").getString("errorInfo"));
		JSONArray list = p.call("/flex/project.do", "queryAllCategory", "projectId", "" + p.id).getJSONArray("category");
		assertEquals("g3cat", byId(list, "id", cat).getString("label"));

		assertTrue(p.call("/flex/project.do", "deleteCategory", "projectId", "" + p.id, "ids", "[{\"id\":" + cat + "}]").getBoolean("flag"));
		JSONObject after = p.call("/flex/project.do", "queryAllCategory", "projectId", "" + p.id);
		// After its only category is deleted, the response may omit "category" altogether, so a
		// missing array and a missing id both pass.
		assertTrue(!after.has("category") || byId(after.getJSONArray("category"), "id", cat) == null);
	}

	@Test
	public void memberJoinsWithAFunctionGroupTakesMailAndLeaves() throws Exception {
		// a function group for testers (access level 1) of this project
		JSONObject g = p.call("/flex/priority.do", "addPriority", "roleId", "1", "funName", "g3testers", "filedString", "1010");
		assertTrue(g.toString(), g.getBoolean("flag"));
		int group = g.getInt("pkId");

		// The function group's name comes back as the member's accessValue below.
		assertTrue(p.call("/flex/project.do", "addUsers", "projectId", "" + p.id, "userIds", "[{\"id\":" + MEMBER + "}]", "role", "1",
				"fun_groups", "[{\"id\":" + group + "}]").getBoolean("flag"));
		JSONObject m = byId(p.call("/flex/project.do", "queryUserOfProject", "projectId", "" + p.id).getJSONArray("existUser"), "id", MEMBER);
		assertNotNull(m);
		assertEquals("g3testers", m.getString("accessValue"));
		// A member who has just joined is not booked for mail.
		assertEquals(0, m.getInt("isBookMail"));

		assertTrue(p.call("/flex/project.do", "isBookMail", "projectId", "" + p.id, "userIds", "[{\"id\":" + MEMBER + "}]", "value", "1")
				.getBoolean("flag"));
		m = byId(p.call("/flex/project.do", "queryUserOfProject", "projectId", "" + p.id).getJSONArray("existUser"), "id", MEMBER);
		assertEquals(1, m.getInt("isBookMail"));

		assertTrue(p.call("/flex/project.do", "deleteUsers", "projectId", "" + p.id, "userIds", "[{\"id\":" + MEMBER + "}]").getBoolean("flag"));
		JSONObject after = p.call("/flex/project.do", "queryUserOfProject", "projectId", "" + p.id);
		assertNull(byId(after.getJSONArray("existUser"), "id", MEMBER));
		// A removed user moves to notExistUser, the list of users outside the project, rather than
		// vanishing.
		assertNotNull(byId(after.getJSONArray("notExistUser"), "id", MEMBER));
		// the manager stays
		assertNotNull(byId(after.getJSONArray("existUser"), "id", FlexProject.ADMIN));
	}

	@Test
	public void secondProjectOfTheSameCodeIsRefusedAndADeletedProjectLeavesTheList() throws Exception {
		// The name differs from the first project but the proCode is the same, so the refusal can
		// only come from the code.
		JSONObject dup = p.call("/flex/project.do", "addProjectNew", "name", "G3PJOBS_other", "status", "1", "enable", "1", "proCode", "G3PJOBS",
				"proInfo", "", "proType", "1", "parentSystem", "0", "pm", "" + FlexProject.ADMIN, "testManager", "" + FlexProject.ADMIN,
				"testType", "1", "scope", "1", "attribute", "[]");
		assertFalse(dup.getBoolean("flag"));

		JSONObject r = p.call("/flex/project.do", "addProjectNew", "name", "G3PJOBS2", "status", "1", "enable", "1", "proCode", "G3PJOBS2",
				"proInfo", "", "proType", "1", "parentSystem", "0", "pm", "" + FlexProject.ADMIN, "testManager", "" + FlexProject.ADMIN,
				"testType", "1", "scope", "1", "attribute", "[]");
		assertTrue(r.toString(), r.getBoolean("flag"));
		int second = r.getInt("id");
		assertNotNull(byId(p.call("/flex/project.do", "loadAllProject").getJSONArray("jsonArr"), "id", second));

		// deleteProject takes its ids as a plain number string, not as a JSON array like the other
		// deletes.
		assertTrue(p.call("/flex/project.do", "deleteProject", "ids", "" + second).getBoolean("flag"));
		assertNull(byId(p.call("/flex/project.do", "loadAllProject").getJSONArray("jsonArr"), "id", second));
	}

	/** A project disabled (enable 2) from another project's session is no longer the current project of its users. */
	@Test
	public void disabledProjectIsNoLongerItsUsersCurrentProject() throws Exception {
		JSONObject r = p.call("/flex/project.do", "addProjectNew", "name", "G3PJOBS3", "status", "1", "enable", "1", "proCode", "G3PJOBS3",
				"proInfo", "", "proType", "1", "parentSystem", "0", "pm", "" + FlexProject.ADMIN, "testManager", "" + FlexProject.ADMIN,
				"testType", "1", "scope", "1", "attribute", "[]");
		assertTrue(r.toString(), r.getBoolean("flag"));
		int other = r.getInt("id");
		try (Connection c = FlexProject.db()) {
			// The member's current project is set directly to the new project, so the reset can be
			// seen. The update is sent with p's projectId, while id names the other project.
			c.createStatement().execute("UPDATE user_table SET current_project_id = " + other + " WHERE id = " + MEMBER);
			assertTrue(p.call("/flex/project.do", "updateProject", "projectId", "" + p.id, "id", "" + other, "projectName", "G3PJOBS3", "status", "1",
					"enable", "2", "description", "").getBoolean("flag"));
			ResultSet rs = c.createStatement().executeQuery("SELECT current_project_id FROM user_table WHERE id = " + MEMBER);
			assertTrue(rs.next());
			assertEquals(-1, rs.getInt(1));
		}
	}

	/** The project's progress counts its level-1 cases in run states 0 and 1 together as not run. */
	@Test
	public void progressCountsEveryCaseNotRun() throws Exception {
		try (Connection c = FlexProject.db()) {
			// Three level-1 cases in run states 0, 1 and 2: the first two count as not run, giving
			// notrun 2 of total 3. No other test in this class adds cases, so the total is exactly
			// these three.
			c.createStatement().execute("INSERT INTO " + p.schema() + ".allcase (project_id,name,level,run_state) VALUES (" + p.id + ",'g3 new',1,0),("
					+ p.id + ",'g3 running',1,1),(" + p.id + ",'g3 passed',1,2)");
		}
		JSONObject r = p.call("/flex/project.do", "loadProjectProcess");
		assertTrue(r.toString(), r.getBoolean("flag"));
		JSONObject cases = r.getJSONObject("caseInfo");
		assertEquals(2, cases.getInt("notrun"));
		assertEquals(3, cases.getInt("total"));
	}
}
