package com.lormeria.testcenter.query;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Run statistics: RunSummary on DatabaseConnection, which reads testcenter_db.properties. */
public class RunSummaryTest {

	/**
	 * Text project id; clear() deletes by it in both tables.
	 */
	static final String PID = "g5stat";

	private Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter", "testcenter", "testcenter");
	}

	@Before
	public void rows() throws Exception {
		clear();
		try (Connection c = db()) {
			PreparedStatement ps = c.prepareStatement("insert into allrun_requirementlog (project_id,set_name,rqid,level,successcase,failedcase,readycase) values (?,?,?,?,?,?,?)");
			// level 1: one passed, one failed, one pending requirement; level 2 and rqid -1 are not counted
			Object[][] rows = { { 1, 1, 3, 0, 0 }, { 2, 1, 1, 1, 0 }, { 3, 1, 0, 0, 2 }, { 4, 2, 5, 0, 0 }, { -1, 1, 5, 0, 0 } };
			for (Object[] r : rows) {
				ps.setString(1, PID); ps.setString(2, "set1");
				// Row values 0..4 (rqid, level, success, failed, ready) go to parameters 3..7,
				// after project and set name.
				for (int i = 0; i < 5; i++) ps.setInt(i + 3, (Integer) r[i]);
				ps.executeUpdate();
			}
			ps = c.prepareStatement("insert into requirement (project_Id,rqid,name) values (?,?,?)");
			// Names exist only for rqid 1..3, so names follow rqid order: req2 lands at index 1.
			for (int i = 1; i <= 3; i++) { ps.setString(1, PID); ps.setInt(2, i); ps.setString(3, "req" + i); ps.executeUpdate(); }
		}
	}

	@After
	public void clear() throws Exception {
		try (Connection c = db()) {
			for (String t : new String[] { "allrun_requirementlog", "requirement" }) {
				PreparedStatement ps = c.prepareStatement("delete from " + t + " where project_id = ?");
				ps.setString(1, PID);
				ps.executeUpdate();
			}
		}
	}

	@Test
	public void summarisesOneLevelOfASet() {
		new RunSummary(PID);
		RunSummary.computeSummary("set1", "1");
		assertEquals(3, RunSummary.caseCount);
		assertEquals(1, RunSummary.successCount);
		assertEquals(1, RunSummary.failedCount);
		assertEquals(1, RunSummary.readyCount);
		// One passed out of three requirements: 1/3 shown as a whole percent, "33%".
		assertEquals("33%", RunSummary.percent);
		assertEquals("req2", RunSummary.requirementNames[1]);
	}

	@Test
	public void requirementStatsCountTheSameOnASecondBuild() {
		new RequirementStats(PID);
		RequirementStats.buildStats("set1", "1");
		// Built twice: the second build must replace the first one's counts, not add to them.
		RequirementStats.buildStats("set1", "1");
		assertEquals(3, RequirementStats.rowCount);
		assertEquals(1, RequirementStats.successCaseCounts[0]);
		assertEquals(1, RequirementStats.failedCaseCounts[1]);
		assertEquals(1, RequirementStats.readyCaseCounts[2]);
	}
}
