package com.lormeria.cbod.flex.dao.impl;

import static org.junit.Assert.*;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A project's function groups at /flex/priority.do (PriorityAction -> PriorityHandler -> PriorityDao,
 * testcenter_&lt;id&gt;.priority_table): a group is added once per name, listed with the project's
 * roles and the functions it may grant, changed and deleted.
 */
public class PriorityDaoTest {

	/**
	 * Sent as filedString and expected back unchanged as fieldString. Only the round trip is
	 * checked.
	 */
	static final String FUNCTIONS = "1100110011001100110011001100110011001100110011";
	static FlexProject p;

	@BeforeClass
	public static void project() throws Exception {
		FlexProject.assumeActions("PriorityAction");
		p = FlexProject.create("G3PRIO");
	}

	@AfterClass
	public static void drop() throws Exception {
		if (p != null)
			p.drop();
	}

	/**
	 * Returns the group with that id from "funArr", or null when it is gone.
	 */
	static JSONObject group(JSONObject list, int id) {
		JSONArray a = list.getJSONArray("funArr");
		for (int i = 0; i < a.size(); i++)
			if (a.getJSONObject(i).getInt("id") == id)
				return a.getJSONObject(i);
		return null;
	}

	@Test
	public void functionGroupIsAddedOnceListedChangedAndDeleted() throws Exception {
		JSONObject r = p.call("/flex/priority.do", "addPriority", "roleId", "3", "funName", "g3developers", "filedString", FUNCTIONS);
		assertTrue(r.toString(), r.getBoolean("flag"));
		int id = r.getInt("pkId");
		// A second group under the same name is refused, even with a different role.
		assertFalse(p.call("/flex/priority.do", "addPriority", "roleId", "1", "funName", "g3developers", "filedString", FUNCTIONS).getBoolean("flag"));

		JSONObject list = p.call("/flex/priority.do", "queryFunGoup");
		assertTrue(list.getBoolean("flag"));
		JSONObject g = group(list, id);
		assertEquals("g3developers", g.getString("name"));
		assertEquals(3, g.getInt("role"));
		assertEquals(FUNCTIONS, g.getString("fieldString"));
		// the roles a group may be given (the project's copy of the access levels) and the functions
		assertEquals(7, list.getJSONArray("roleList").size());
		assertEquals("tcplan", list.getJSONArray("appList").getJSONObject(0).getString("appName"));
		// the manager's group the project was made with is not among the editable ones
		for (Object o : list.getJSONArray("funArr"))
			assertNotEquals("项目经理", ((JSONObject) o).getString("name"));

		// The update may shorten the function string, to "1111" here.
		r = p.call("/flex/priority.do", "updatePriority", "id", "" + id, "roleId", "4", "funName", "g3leads", "filedString", "1111");
		assertTrue(r.toString(), r.getBoolean("flag"));
		g = group(p.call("/flex/priority.do", "queryFunGoup"), id);
		assertEquals("g3leads", g.getString("name"));
		assertEquals(4, g.getInt("role"));
		assertEquals("1111", g.getString("fieldString"));

		// "ids" is a JSON array of objects, each carrying one group id.
		assertTrue(p.call("/flex/priority.do", "deleteSelectedFunGroup", "ids", "[{\"id\":" + id + "}]").getBoolean("flag"));
		assertNull(group(p.call("/flex/priority.do", "queryFunGoup"), id));
	}
}
