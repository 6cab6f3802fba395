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
 * The roles and bug statuses the bug workflows are built from, kept by the administrator outside any
 * project at /flex/roleManage.do (RoleManageAction -> WorkflowController -> MemoDao, the pick lists
 * user_table_access_level and bug_table_status of tx_pklistmemo). The defaults are those of the
 * workflow BugWorkflow_1.xml; a role or status is added once by name and deleted.
 */
public class MemoDaoTest {

	static AppServer.Client admin;

	@BeforeClass
	public static void login() throws Exception {
		FlexProject.assumeActions("LoginAction", "RoleManageAction");
		// Clears g3 rows left by a failed run. Otherwise the first addRole or addState would be
		// refused as a duplicate.
		clear();
		admin = AppServer.admin();
	}

	@AfterClass
	public static void clear() throws Exception {
		try (Connection c = FlexProject.db()) {
			// Every role and status name this class adds starts with g3. project_id -1 limits the
			// delete to the lists kept outside any project.
			c.createStatement().execute("DELETE FROM tx_pklistmemo WHERE tx_desc LIKE 'g3%' AND project_id = -1");
		}
	}

	/**
	 * Returns the first entry whose label matches, or null when there is none.
	 */
	static JSONObject item(JSONArray a, String label) {
		for (int i = 0; i < a.size(); i++)
			if (a.getJSONObject(i).getString("label").equals(label))
				return a.getJSONObject(i);
		return null;
	}

	static JSONObject lists() throws Exception {
		JSONObject r = FlexProject.call(admin, "/flex/roleManage.do", "queryAllRole");
		assertTrue(r.getBoolean("flag"));
		return r;
	}

	@Test
	public void defaultRolesAndStatusesAreThoseOfTheDefaultWorkflow() throws Exception {
		JSONObject r = lists();
		JSONArray roles = r.getJSONArray("roleList");
		// The default roles hold ids 1 to 7, listed in that order.
		for (int i = 1; i <= 7; i++)
			assertEquals("" + i, roles.getJSONObject(i - 1).getString("id"));
		// The label with id 7 matches access level 7, the level the administrator accounts in
		// these tests are given.
		assertEquals("7", item(roles, "管理员").getString("id"));
		JSONArray states = r.getJSONArray("stateList");
		// The first four statuses must appear in exactly this order.
		String[] names = { "新建", "已分配", "已解决", "已关闭" };
		for (int i = 0; i < names.length; i++)
			assertEquals(names[i], states.getJSONObject(i).getString("label"));
	}

	@Test
	public void roleIsAddedOnceAndDeleted() throws Exception {
		JSONObject r = FlexProject.call(admin, "/flex/roleManage.do", "addRole", "roleName", "g3auditor", "roleDesc", "audits");
		assertTrue(r.toString(), r.getBoolean("flag"));
		int index = r.getInt("index");
		// Ids 1 to 7 belong to the default roles, so a new role's index is above them.
		assertTrue(index > 7);
		// The same name is refused a second time, even with a different description.
		assertFalse(FlexProject.call(admin, "/flex/roleManage.do", "addRole", "roleName", "g3auditor", "roleDesc", "").getBoolean("flag"));
		JSONObject role = item(lists().getJSONArray("roleList"), "g3auditor");
		assertEquals("" + index, role.getString("id"));
		assertEquals("audits", role.getString("desc"));

		assertTrue(FlexProject.call(admin, "/flex/roleManage.do", "deleteRole", "roleId", "" + index).getBoolean("flag"));
		assertNull(item(lists().getJSONArray("roleList"), "g3auditor"));
	}

	@Test
	public void statusIsAddedOnceAndDeleted() throws Exception {
		JSONObject r = FlexProject.call(admin, "/flex/roleManage.do", "addState", "name", "g3reopened");
		assertTrue(r.toString(), r.getBoolean("flag"));
		int index = r.getInt("index");
		// Ids 1 to 4 belong to the default statuses.
		assertTrue(index > 4);
		// A second status under the same name is refused.
		assertFalse(FlexProject.call(admin, "/flex/roleManage.do", "addState", "name", "g3reopened").getBoolean("flag"));
		assertEquals("" + index, item(lists().getJSONArray("stateList"), "g3reopened").getString("id"));

		assertTrue(FlexProject.call(admin, "/flex/roleManage.do", "deleteState", "stateId", "" + index).getBoolean("flag"));
		assertNull(item(lists().getJSONArray("stateList"), "g3reopened"));
	}
}
