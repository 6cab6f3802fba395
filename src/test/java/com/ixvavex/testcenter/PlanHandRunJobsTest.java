package com.ixvavex.testcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testcenter.harness.AppServer;

/** A manual run started from the plan page (TcPlanDwr.sendHand) in project 94909. */
public class PlanHandRunJobsTest {
	private static final String P = "testcenter_" + TestCenterFixture.PROJECT;
	private static final int ID = TestCenterFixture.PROJECT;
	private static AppServer.Client e;

	@BeforeClass
	public static void login() throws Exception {
		e = TestCenterFixture.editor();
	}

	/** A plan whose set holds two cases (rows as the plan, set and case pages write them). */
	private static void plan() throws Exception {
		// Cleared first, so rows left by an interrupted run do not double the plan's cases.
		clear();
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("USE " + P);
			st.execute("INSERT INTO testplan (project_id,name,testset) VALUES (" + ID + ",'h20计划','h20plan')");
			st.execute("INSERT INTO plan_set (project_id,case_name,case_type,table_name,set_name) VALUES (" + ID + ",'h20集','0','h20set','h20plan')");
			st.execute("INSERT INTO allset_set (project_id,case_name,case_type,table_name,set_name) VALUES (" + ID + ",'h20_0',0,'h20c1','h20set'),(" + ID + ",'h20_1',0,'h20c2','h20set')");
			st.execute("INSERT INTO allcase (project_id,name,table_name,group_name,version,description,rqid) VALUES (" + ID + ",'h20用例甲','h20c1','h20组','1','甲',0),(" + ID
					+ ",'h20用例乙','h20c2','h20组','1','乙',0)");
		}
	}

	/**
	 * Also called at the start of plan(), so it must leave the tables as they were when none of
	 * the rows exist.
	 */
	@AfterClass
	public static void clear() throws Exception {
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("USE " + P);
			st.execute("DELETE FROM testplan WHERE name = 'h20计划'");
			st.execute("DELETE FROM plan_set WHERE set_name = 'h20plan'");
			st.execute("DELETE FROM allset_set WHERE set_name = 'h20set'");
			st.execute("DELETE FROM allcase WHERE table_name IN ('h20c1', 'h20c2')");
			// Steps go before their cases: the subquery finds them through mcm_case_baseinfo, so
			// once those rows are deleted the steps can no longer be matched.
			st.execute("DELETE FROM mcm_case_steps_baseinfo WHERE case_id IN (SELECT case_id FROM mcm_case_baseinfo WHERE demand_id IN ('h20c1', 'h20c2'))");
			st.execute("DELETE FROM mcm_case_baseinfo WHERE demand_id IN ('h20c1', 'h20c2')");
			st.execute("DELETE FROM mcm_run_baseinfo WHERE plan_run_name = 'h20计划'");
		}
	}

	/** The run is written with its two cases; a second start of the same plan is answered "cover". */
	@Test
	public void manualRunIsStartedFromThePlan() throws Exception {
		plan();
		// The plan is chosen as the plan page does it, before any run is started from it.
		TestCenterFixture.dwr(e, "TcPlanDwr", "setSetTable", "string:h20plan", "string:h20计划");
		// A last argument of "0" starts without confirming; a plan that already has a run is
		// answered "cover" instead.
		String r = TestCenterFixture.dwr(e, "TcPlanDwr", "sendHand", "string:h20执行", "string:h20备注", "string:0");
		assertTrue(r, r.contains("'0','0',\"success\""));
		try (Connection db = TestCenterFixture.db(); ResultSet rs = db.createStatement().executeQuery("SELECT r.run_name, r.run_desc, c.case_name FROM " + P + ".mcm_run_baseinfo r JOIN " + P
				+ ".mcm_case_baseinfo c ON c.group_run_id = r.run_id WHERE r.plan_run_name = 'h20计划' ORDER BY c.case_name")) {
			assertTrue(rs.next());
			assertEquals("h20执行|h20备注|h20用例乙", rs.getString(1) + "|" + rs.getString(2) + "|" + rs.getString(3));
			assertTrue(rs.next());
			assertEquals("h20用例甲", rs.getString(3));
		}
		r = TestCenterFixture.dwr(e, "TcPlanDwr", "sendHand", "string:h20执行", "string:h20备注", "string:0");
		assertTrue(r, r.contains("\"cover\""));
		// confirmed: the run is written anew in place of the first
		r = TestCenterFixture.dwr(e, "TcPlanDwr", "sendHand", "string:h20执行", "string:h20备注", "string:1");
		assertTrue(r, r.contains("'0','0',\"success\""));
		// One row after the confirmed start, so the first run was replaced, not joined by a
		// second.
		try (Connection db = TestCenterFixture.db(); ResultSet rs = db.createStatement().executeQuery("SELECT count(*) FROM " + P + ".mcm_run_baseinfo WHERE plan_run_name = 'h20计划'")) {
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
		}
	}
}
