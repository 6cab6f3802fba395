package com.lormeria.cbod.flex.dao.impl;

import static org.junit.Assert.*;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A project's test sets at /flex/tcSet.do (TcSetAction -> CaseDependencyHandler -> AllsetDao): sets
 * are kept in groups; each new set gets its own table name (Set1, Set2, ...), and groups and sets are
 * listed as a tree and deleted.
 */
public class AllsetDaoTest {

	static FlexProject p;

	@BeforeClass
	public static void project() throws Exception {
		FlexProject.assumeActions("TcSetAction");
		// The project is made only after the action check has passed.
		p = FlexProject.create("G3SETS");
	}

	@AfterClass
	public static void drop() throws Exception {
		// p stays null when the check or create() stopped the class, so there is nothing to drop.
		if (p != null)
			p.drop();
	}

	static JSONArray tree() throws Exception {
		JSONObject r = p.call("/flex/tcSet.do", "loadSetTree", "parentId", "0", "queryStr", "");
		assertTrue(r.getBoolean("flag"));
		return r.getJSONArray("returnInfo");
	}

	@Test
	public void setsAreGroupedListedAndDeleted() throws Exception {
		assertTrue(p.call("/flex/tcSet.do", "addCaseGroup", "group", "g3smoke", "oldName", "", "groupDesc", "smoke sets").getBoolean("flag"));
		JSONObject a = p.call("/flex/tcSet.do", "addCase", "group", "g3smoke", "name", "g3daily", "setDesc", "every day", "oldName", "");
		assertTrue(a.toString(), a.getBoolean("flag"));
		JSONObject b = p.call("/flex/tcSet.do", "addCase", "group", "g3smoke", "name", "g3weekly", "setDesc", "", "oldName", "");
		assertTrue(b.toString(), b.getBoolean("flag"));
		// Table names are numbered in creation order within the new project: the first set is
		// Set1, the second Set2.
		assertEquals("Set1", a.getString("tableName"));
		assertEquals("Set2", b.getString("tableName"));

		JSONArray t = tree();
		// The tree at parentId 0 lists groups; each group's sets are its children.
		assertEquals(1, t.size());
		assertEquals("g3smoke", t.getJSONObject(0).getString("group"));
		assertEquals("smoke sets", t.getJSONObject(0).getString("description"));
		JSONArray sets = t.getJSONObject(0).getJSONArray("children");
		assertEquals(2, sets.size());
		assertEquals("g3daily", sets.getJSONObject(0).getString("name"));
		assertEquals("every day", sets.getJSONObject(0).getString("description"));

		assertTrue(p.call("/flex/tcSet.do", "deleteCase", "name", "g3daily", "tableName", "Set1").getBoolean("flag"));
		sets = tree().getJSONObject(0).getJSONArray("children");
		assertEquals(1, sets.size());
		// Deleting Set1 renumbers nothing: the set left keeps Set2.
		assertEquals("Set2", sets.getJSONObject(0).getString("tableName"));

		assertTrue(p.call("/flex/tcSet.do", "deleteCaseGroup", "name", "g3smoke").getBoolean("flag"));
		// Deleting the group leaves the tree empty.
		assertEquals(0, tree().size());
	}
}
