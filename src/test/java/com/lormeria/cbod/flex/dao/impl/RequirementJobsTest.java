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
 * A project's requirement tree at /flex/requirement.do (RequirementAction -> requirement
 * RequirementAction -> RequirementDao): requirements are added under a parent with three-digit tier
 * codes and unique names among their siblings, the tree is loaded a level at a time, and a deleted
 * requirement takes its children along. Each deleted requirement is written to the project's delete
 * history, read at /flex/deleteHistory.do (DeleteHistoryAction -> DeleteHistoryDao).
 */
public class RequirementJobsTest {

	static FlexProject p;

	@BeforeClass
	public static void project() throws Exception {
		FlexProject.assumeActions("RequirementAction", "DeleteHistoryAction");
		p = FlexProject.create("G3REQ");
	}

	@AfterClass
	public static void drop() throws Exception {
		if (p != null)
			p.drop();
	}

	/**
	 * parentTier is the parent's tier code, "" at the top. The new tier is the parent's code plus
	 * a three-digit sibling number, for example "001" + "002" = "001002".
	 */
	static JSONObject add(String name, int level, int parentId, int orderId, String parentTier) throws Exception {
		return p.call("/flex/requirement.do", "addReqAttribute", "addType", "0", "reqName", name, "reqRBT", "0", "reqState", "1", "reqPriority", "1",
				"attribute", "[]", "remark", "about " + name, "level", "" + level, "parentId", "" + parentId, "orderId", "" + orderId, "tier",
				parentTier);
	}

	static JSONArray children(int parentId) throws Exception {
		// parentId 0 loads the top level.
		return p.call("/flex/requirement.do", "load", "id", "" + parentId, "queryStr", "").getJSONArray("returnInfo");
	}

	static JSONArray history(String name) throws Exception {
		JSONObject r = p.call("/flex/deleteHistory.do", "queryAll", "projectId", "" + p.id, "pageIndex", "1", "pageCount", "10", "objectName", name);
		assertTrue(r.getBoolean("flag"));
		// When nothing matches, testList is absent, so it is treated as an empty array.
		return r.has("testList") ? r.getJSONArray("testList") : new JSONArray();
	}

	@Test
	public void requirementsFormATreeAndADeletedOneTakesItsChildrenIntoTheDeleteHistory() throws Exception {
		JSONObject root = add("g3login", 1, 0, 1, "");
		assertTrue(root.toString(), root.getBoolean("flag"));
		assertEquals("001", root.getString("tier"));
		int rootId = root.getInt("reqId");
		JSONObject first = add("g3password", 2, rootId, 1, "001");
		assertEquals("001001", first.getString("tier"));
		JSONObject second = add("g3lockout", 2, rootId, 2, "001");
		assertEquals("001002", second.getString("tier"));
		// The orderId differs, so only the repeated sibling name causes the refusal.
		assertEquals("req_name_already_exist", add("g3lockout", 2, rootId, 3, "001").getString("errorInfo"));

		JSONArray top = children(0);
		assertEquals(1, top.size());
		assertEquals("g3login", top.getJSONObject(0).getString("label"));
		// rqChildNo counts direct children only: the two just added.
		assertEquals(2, top.getJSONObject(0).getInt("rqChildNo"));
		assertEquals(0, top.getJSONObject(0).getInt("notRun"));
		JSONArray kids = children(rootId);
		assertEquals(2, kids.size());
		assertEquals("g3password", kids.getJSONObject(0).getString("label"));
		assertEquals(rootId, kids.getJSONObject(1).getInt("parentId"));

		// a leaf alone
		assertTrue(p.call("/flex/requirement.do", "deleteReq", "reqId", "" + second.getInt("reqId"), "tier", "001002").getBoolean("flag"));
		assertEquals(1, children(rootId).size());
		JSONArray h = history("g3lockout");
		assertEquals(1, h.size());
		assertEquals(FlexProject.ADMIN_NAME, h.getJSONObject(0).getString("username"));
		assertEquals("G3REQ", h.getJSONObject(0).getString("projectName"));

		// the root with what is left under it
		assertTrue(p.call("/flex/requirement.do", "deleteReq", "reqId", "" + rootId, "tier", "001").getBoolean("flag"));
		assertEquals(0, children(0).size());
		// The name filter matches part of a name: "g3" finds g3lockout from the first delete plus
		// g3login and its remaining child g3password, 3 in all.
		assertEquals(3, history("g3").size());
		try (Connection c = FlexProject.db()) {
			// The requirement table is empty, not just the tree view.
			ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM " + p.schema() + ".requirement");
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}
}
