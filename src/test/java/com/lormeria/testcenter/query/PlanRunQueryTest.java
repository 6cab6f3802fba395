package com.lormeria.testcenter.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Plan statistics: PlanRunQuery finds a plan's runs that overlap a date window (planlog joined to allrun). */
public class PlanRunQueryTest {

	/**
	 * Project id of every row these tests write; clear() deletes by it and leaves other projects'
	 * rows alone.
	 */
	static final String PID = "9505";

	private Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter", "testcenter", "testcenter");
	}

	@Before
	public void rows() throws Exception {
		// Rows left by an aborted run would change the counts, so the tables are cleared before
		// each test as well as after.
		clear();
		try (Connection c = db()) {
			// planlog values by position: row id, run name, plan name, project id.
			PreparedStatement log = c.prepareStatement("insert into planlog values (?,?,?,?)");
			PreparedStatement run = c.prepareStatement("insert into allrun (project_id,runname,start,finish) values (?,?,?,?)");
			// r1 overlaps the window, r2 lies after it, r3 belongs to another plan
			String[][] rows = { { "r1", "p1", "2026-01-01", "2026-01-05" }, { "r2", "p1", "2026-02-01", "2026-02-03" },
					{ "r3", "p2", "2026-01-04", "2026-01-04" } };
			for (String[] r : rows) {
				log.setString(1, "g5" + r[0]); log.setString(2, r[0]); log.setString(3, r[1]); log.setString(4, PID);
				log.executeUpdate();
				run.setInt(1, Integer.parseInt(PID)); run.setString(2, r[0]);
				// Each run lasts from 10:00 on its start day to 18:00 on its finish day. r1 starts
				// before the window and ends inside it, which must count as overlapping.
				run.setString(3, r[2] + " 10:00:00"); run.setString(4, r[3] + " 18:00:00");
				run.executeUpdate();
			}
		}
	}

	@After
	public void clear() throws Exception {
		try (Connection c = db()) {
			for (String t : new String[] { "planlog", "allrun" }) {
				PreparedStatement ps = c.prepareStatement("delete from " + t + " where project_id = ?");
				ps.setString(1, PID);
				ps.executeUpdate();
			}
		}
	}

	@Test
	public void findsThePlansRunsInTheWindow() {
		// The constructor sets the project for the static query; results are read from static
		// fields.
		new PlanRunQuery(PID);
		PlanRunQuery.findRunIds("p1", "2026-01-03", "2026-01-10");
		assertTrue(PlanRunQuery.planFound);
		assertEquals(1, PlanRunQuery.runCount);
		assertEquals("r1", PlanRunQuery.runIds[0]);
	}

	@Test
	public void findsMoreThanAHundredRunsOfAPlan() throws Exception {
		try (Connection c = db()) {
			PreparedStatement log = c.prepareStatement("insert into planlog values (?,?,?,?)");
			PreparedStatement run = c.prepareStatement("insert into allrun (project_id,runname,start,finish) values (?,?,?,?)");
			// 101 runs, one more than a hundred, so a result cut off at a hundred fails the count.
			for (int i = 0; i < 101; i++) {
				log.setString(1, "g5m" + i); log.setString(2, "m" + i); log.setString(3, "p4"); log.setString(4, PID);
				log.executeUpdate();
				run.setInt(1, Integer.parseInt(PID)); run.setString(2, "m" + i);
				run.setString(3, "2026-01-02 10:00:00"); run.setString(4, "2026-01-02 18:00:00");
				run.executeUpdate();
			}
		}
		new PlanRunQuery(PID);
		PlanRunQuery.findRunIds("p4", "2026-01-01", "2026-01-10");
		assertEquals(101, PlanRunQuery.runCount);
	}
}
