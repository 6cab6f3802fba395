package com.lormeria.cbod.flex.dao.impl;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.ResultSet;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvavex.manualtest.dao.module.TestPlan;

/**
 * Test plans in a project's schema (loaded from TC_blank.sql): each level numbers its plans with
 * three-digit tier codes, a name is unique among its siblings, deleting a plan takes its cycles.
 */
public class TestPlanDaoTest {

	/**
	 * Fixed project id; the schema is testcenter_<PID> and is dropped before it is created, so a
	 * schema left by an aborted run cannot break CREATE.
	 */
	static final int PID = 94330;

	/** Calls TestPlanDao's method of that name by reflection. */
	static Object call(String method, Object... args) throws Exception {
		// Takes the first public method with that name and argument count, on a new DAO each call.
		// The cause of an InvocationTargetException is rethrown, so the test sees the DAO's own
		// exception.
		Class<?> c = Class.forName("com.lormeria.cbod.flex.dao.impl.TestPlanDao");
		for (java.lang.reflect.Method m : c.getMethods())
			if (m.getName().equals(method) && m.getParameterCount() == args.length)
				try {
					return m.invoke(c.getDeclaredConstructor().newInstance(), args);
				} catch (InvocationTargetException e) {
					throw (Exception) e.getCause();
				}
		throw new NoSuchMethodException(method);
	}

	@BeforeClass
	public static void schema() throws Exception {
		try (Connection d = ProjectDaoTest.db()) {
			d.createStatement().execute("DROP DATABASE IF EXISTS testcenter_" + PID);
			d.createStatement().execute("CREATE DATABASE testcenter_" + PID);
		}
		// The schema is filled by the mysql client reading TC_blank.sql on stdin. This needs mysql
		// on the PATH and the project root as working directory, and a non-zero exit fails the
		// setup.
		Process p = new ProcessBuilder("mysql", "-utestcenter", "-ptestcenter", "testcenter_" + PID)
				.inheritIO().redirectInput(new File("src/main/webapp/TC_blank.sql")).start();
		assertEquals(0, p.waitFor());
	}

	@AfterClass
	public static void drop() throws Exception {
		try (Connection d = ProjectDaoTest.db()) {
			d.createStatement().execute("DROP DATABASE IF EXISTS testcenter_" + PID);
		}
	}

	/**
	 * parentTier is null for a top-level plan, otherwise the parent's tier. Returns the new pk_id.
	 */
	static int save(String name, int type, String parentTier) throws Exception {
		TestPlan tp = new TestPlan();
		tp.setPlanName(name);
		tp.setPlanType(type);
		tp.setTier(parentTier);
		return (Integer) call("savePlan", tp, PID);
	}

	static String tier(int id) throws Exception {
		try (Connection d = ProjectDaoTest.db()) {
			ResultSet rs = d.createStatement().executeQuery("SELECT tier FROM testcenter_" + PID + ".testplan WHERE pk_id = " + id);
			// Returns null when the row is gone, which the delete check relies on.
			return rs.next() ? rs.getString(1) : null;
		}
	}

	@Test
	public void plansAreNumberedPerLevelAndNamedUniquelyAmongSiblings() throws Exception {
		int a = save("g3A", 1, null), b = save("g3B", 1, null), a1 = save("g3A1", 2, "001");
		assertEquals("001", tier(a));
		assertEquals("002", tier(b));
		assertEquals("001001", tier(a1));
		// checkPlanName is true when another plan at that level has the name. Passing a's own id
		// excludes it, and under "001" only g3A1 exists, so both of those give false.
		assertTrue((Boolean) call("checkPlanName", "g3A", 0, "", PID));
		assertFalse((Boolean) call("checkPlanName", "g3A", a, "", PID));
		assertFalse((Boolean) call("checkPlanName", "g3A", 0, "001", PID));

		try (Connection d = ProjectDaoTest.db()) {
			// A cycle is inserted directly, so deletePlan alone must remove it.
			d.createStatement().execute("INSERT INTO testcenter_" + PID + ".plan_cycle (plan_id, project_id) VALUES (" + b + "," + PID + ")");
		}
		call("deletePlan", b, PID);
		assertNull(tier(b));
		try (Connection d = ProjectDaoTest.db()) {
			assertFalse(d.createStatement().executeQuery("SELECT pk_id FROM testcenter_" + PID + ".plan_cycle WHERE plan_id = " + b).next());
		}
		// the freed code is handed out again
		assertEquals("002", tier(save("g3C", 1, null)));
	}
}
