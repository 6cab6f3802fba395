package com.lormeria.cbod.flex.dao.impl;

import static org.junit.Assert.*;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A project's test plans at /flex/tcPlan.do (TcPlanAction -> TestPlanAction -> TestPlanDao,
 * PlanVersionReqDao): plans (versions) nest by tier code, carry their cycles, are linked to the
 * requirements they cover, edited and deleted.
 */
public class TestPlanJobsTest {

	static FlexProject p;

	@BeforeClass
	public static void project() throws Exception {
		FlexProject.assumeActions("TcPlanAction", "RequirementAction");
		p = FlexProject.create("G3PLAN");
	}

	@AfterClass
	public static void drop() throws Exception {
		if (p != null)
			p.drop();
	}

	/**
	 * parentTier is "" for a top plan and the parent's tier for a sub plan.
	 */
	static JSONObject addPlan(String name, String parentTier, String type) throws Exception {
		return p.call("/flex/tcPlan.do", "addPlan", "planName", name, "startDate", "2024-01-01", "endDate", "2024-02-01", "desc", "about " + name,
				"tier", parentTier, "planType", type, "mp", "", "cr", "", "hj", "");
	}

	static JSONArray plans() throws Exception {
		JSONObject r = p.call("/flex/tcPlan.do", "loadPlan");
		assertTrue(r.getBoolean("flag"));
		return r.getJSONArray("returnInfo");
	}

	@Test
	public void plansNestCarryCyclesCoverRequirementsAndAreDeleted() throws Exception {
		JSONObject v1 = addPlan("g3 v1", "", "1");
		assertTrue(v1.toString(), v1.getBoolean("flag"));
		assertEquals("001", v1.getString("tier"));
		int plan = v1.getInt("pkId");
		JSONObject sub = addPlan("g3 v1.1", "001", "2");
		assertEquals("001001", sub.getString("tier"));

		JSONArray list = plans();
		// loadPlan lists only top-level plans, each with its sub plans under "children", so one
		// entry.
		assertEquals(1, list.size());
		assertEquals("g3 v1", list.getJSONObject(0).getString("name"));
		assertEquals("2024-01-01", list.getJSONObject(0).getString("esti_start"));
		assertEquals("g3 v1.1", list.getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("name"));

		// The tier stays "001". The dates come back as esti_start and esti_end.
		JSONObject r = p.call("/flex/tcPlan.do", "updatePlan", "pkId", "" + plan, "planName", "g3 v1.0", "attribute", "[]", "tier", "001",
				"startDate", "2024-01-02", "endDate", "2024-03-01", "fact_startDate", "", "fact_endDate", "", "desc", "moved", "mp", "ann", "cr", "",
				"hj", "");
		assertTrue(r.toString(), r.getBoolean("flag"));
		JSONObject v = plans().getJSONObject(0);
		assertEquals("g3 v1.0", v.getString("name"));
		assertEquals("2024-03-01", v.getString("esti_end"));
		assertEquals("moved", v.getString("desc"));
		assertEquals("ann", v.getString("mp"));

		// a cycle of the plan
		r = p.call("/flex/tcPlan.do", "addPlanCycle", "name", "g3 round 1", "planId", "" + plan, "startDate", "2024-01-03", "endDate", "2024-01-10",
				"cycleType", "1", "cycleId", "0", "desc", "first");
		assertTrue(r.toString(), r.getBoolean("flag"));
		int cycle = r.getInt("pkId");
		JSONArray cycles = p.call("/flex/tcPlan.do", "loadCycle", "planId", "" + plan).getJSONArray("returnInfo");
		assertEquals("g3 round 1", cycles.getJSONObject(0).getString("name"));
		// The cycle's end date is read back as "end".
		assertEquals("2024-01-10", cycles.getJSONObject(0).getString("end"));

		// the requirement the plan covers
		int req = p.call("/flex/requirement.do", "addReqAttribute", "addType", "0", "reqName", "g3 export", "reqRBT", "0", "reqState", "1",
				"reqPriority", "1", "attribute", "[]", "remark", "", "level", "1", "parentId", "0", "orderId", "1", "tier", "").getInt("reqId");
		// versionReqObj is a JSON string that carries the ids as strings.
		assertTrue(p.call("/flex/tcPlan.do", "addVersionReq", "versionReqObj", "{\"versionReqArr\":[{\"versionId\":\"" + plan
				+ "\",\"versionName\":\"g3 v1.0\",\"reqId\":\"" + req + "\",\"reqName\":\"g3 export\",\"reqVersionNumber\":\"1\"}]}").getBoolean("flag"));
		JSONArray covered = p.call("/flex/tcPlan.do", "getVersionReq", "versionReqObj", "{\"versionId\":\"" + plan + "\"}").getJSONArray("versionReqArr");
		assertEquals(1, covered.size());
		assertEquals("g3 export", covered.getJSONObject(0).getString("reqName"));
		// The link is deleted by its own id from getVersionReq, not by the requirement id.
		assertTrue(p.call("/flex/tcPlan.do", "delVersionReq", "versionReqObj", "{\"versionReqArr\":[" + covered.getJSONObject(0).getString("id") + "]}")
				.getBoolean("flag"));
		assertEquals(0, p.call("/flex/tcPlan.do", "getVersionReq", "versionReqObj", "{\"versionId\":\"" + plan + "\"}").getJSONArray("versionReqArr")
				.size());

		assertTrue(p.call("/flex/tcPlan.do", "deleteCycle", "id", "" + cycle).getBoolean("flag"));
		// With the only cycle deleted, returnInfo may be absent or empty, and both pass.
		assertFalse(p.call("/flex/tcPlan.do", "loadCycle", "planId", "" + plan).has("returnInfo")
				&& p.call("/flex/tcPlan.do", "loadCycle", "planId", "" + plan).getJSONArray("returnInfo").size() > 0);
		assertTrue(p.call("/flex/tcPlan.do", "deletePlan", "id", "" + plan, "flag", "0").getBoolean("flag"));
		// No top-level plan is left once the plan is deleted.
		assertEquals(0, plans().size());
	}
}
