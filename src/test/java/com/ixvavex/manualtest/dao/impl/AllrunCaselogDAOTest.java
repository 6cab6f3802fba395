package com.ixvavex.manualtest.dao.impl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Statement;
import java.util.Map;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.hibernate.sessionfactory.HibernateSessionFactory;

/** Automatic run logs (allrun, allrun_caselog) on the local MariaDB. */
public class AllrunCaselogDAOTest {

	private static final int PROJECT = 9071;

	private void exec(String... sqls) throws Exception {
		Statement st = HibernateSessionFactory.getSession().connection().createStatement();
		for (String sql : sqls) {
			st.executeUpdate(sql);
		}
		st.close();
		HibernateSessionFactory.closeSession();
	}

	@Before
	public void seed() throws Exception {
		// Clears leftovers of an aborted run before seeding.
		cleanUp();
		exec("insert into allrun (project_id,runname,setname,runner,start,finish) values (" + PROJECT + ",'r1','set1','alice','2012-01-05 10:00:00','2012-01-05 11:00:00')",
				"insert into allrun (project_id,runname,setname,runner,start,finish) values (" + PROJECT + ",'r2','set1','bob','2012-02-05 10:00:00','2012-02-05 11:00:00')",
				"insert into allrun_caselog (project_id,runname,case_name,case_clazz,type,state,table_name,rqid) values"
						+ " (" + PROJECT + ",'r1','c1','login',0,2,'t1',7),(" + PROJECT + ",'r1','c2','login',0,3,'t2',7),"
						+ " (" + PROJECT + ",'r1','c3','pay',0,2,'t3',8),(" + PROJECT + ",'r1','k1','comp',2,2,'t4',0),"
						+ " (" + PROJECT + ",'r2','c1','login',0,2,'t1',7)");
	}

	@After
	public void cleanUp() throws Exception {
		exec("delete from allrun_caselog where project_id=" + PROJECT, "delete from allrun where project_id=" + PROJECT);
	}

	/** State and type filters (-1 = any), the run record, and the per-requirement tally. */
	@Test
	public void readsRunAndTalliesRequirements() {
		AllrunCaselogDAO dao = new AllrunCaselogDAO();
		String pid = String.valueOf(PROJECT);
		// -1 for state and type means no filter: all four of r1's logs.
		assertEquals(4, dao.getCaseLogByProArunName(pid, -1, "r1", -1).size());
		assertEquals(3, dao.getCaseLogByProArunName(pid, -1, "r1", 0).size());
		assertEquals(1, dao.getCaseLogByProArunName(pid, 3, "r1", 0).size());
		assertEquals("alice", dao.getAllRunByRuName(pid, "r1").getRunner());
		// Two requirements, 7 and 8. k1's rqid 0 does not count as one.
		assertEquals(2, dao.getDemTotal(pid, "r1"));

		Vector tables = new Vector();
		tables.add("t1");
		tables.add("t2");
		tables.add("t3");
		Map dem = dao.getDemTotal2(tables, "r1", pid);
		// requirement 7 has a failed case, requirement 8 only passed ones
		assertArrayEquals(new int[] { 1, 1, 0, 0 }, dao.getDemRunData(dem, dao.getCaseLogByProArunName2(pid, "r1")));
	}

	/** Purging by runner removes only that runner's runs and their case logs. */
	@Test
	public void deleteAutoLogByRunner() {
		AllrunCaselogDAO dao = new AllrunCaselogDAO();
		String pid = String.valueOf(PROJECT);
		// Empty strings leave that filter out, so only the runner narrows the purge.
		assertTrue(dao.deleteAutoLog(pid, "", "", "alice", ""));
		assertEquals(0, dao.getCaseLogByProArunName2(pid, "r1").size());
		assertEquals(1, dao.getCaseLogByProArunName2(pid, "r2").size());
		assertEquals(null, dao.getAllRunByRuName(pid, "r1"));
		// The second purge uses a time window that holds r2's run. After it the project has no
		// case logs left.
		assertTrue(dao.deleteAutoLog(pid, "2012-02-01 00:00:00", "2012-02-28 23:59:59", "", "r"));
		assertEquals(0, dao.getCaseLogByProjectId(pid).size());
	}
}
