package org.rennotra.engine;

import static org.junit.Assert.*;

import java.io.StringReader;

import org.jdom.input.SAXBuilder;
import org.junit.BeforeClass;
import org.junit.Test;
import org.rennotra.model.Activity;
import org.rennotra.model.Status;
import org.rennotra.model.condition.Condition;

import testcenter.harness.AppServer;

/**
 * The bug workflow engine as the started program's AppInitializer configures it (WEB-INF/classes/workflow.cfg.xml,
 * then each WEB-INF/BugWorkflow file), on the local MariaDB; a bug's workflow is created, opened,
 * stepped into, abandoned, submitted and removed, as BugReportDao and WorkflowDealer drive it.
 */
public class EngineTest {
	static final Integer BUG = 990001, USER = 1, ROLE = 7;
	static Engine engine;

	@BeforeClass
	public static void configure() throws Exception {
		AppServer.start();
		engine = Engine.getInstance();
		assertTrue(engine.isHibernateConfigured());
		assertTrue(engine.isPersistensed());
		engine.removeWorkflow(BUG);
	}

	@Test
	public void bugWorkflowRunsThroughItsActivities() throws Exception {
		assertTrue(engine.createWorkflow(BUG, 1, 0));
		SimpleWorkflow wf = engine.getWorkflow(BUG, 0);
		wf.open(USER, 1, ROLE, 0);
		assertTrue(wf.isOpen());
		assertTrue(wf.submitActivity(USER, 1, 0));

		// each request loads the workflow anew (WorkflowDealer, WorkflowDeal)
		assertTrue(engine.getWorkflow(BUG, 0).stepIntoActivity(USER, SimpleWorkflow.STEPINTO_ID_TYPE_USERID, 2, ROLE, 0));
		assertTrue(engine.getWorkflow(BUG, 0).abandonActivity(USER, 2, 0));
		assertNull(engine.getWorkflow(BUG, 0).getActivityCopy(2).getUserRef());
		assertTrue(engine.getWorkflow(BUG, 0).stepIntoActivity(USER, SimpleWorkflow.STEPINTO_ID_TYPE_USERID, 2, ROLE, 0));
		assertTrue(engine.getWorkflow(BUG, 0).submitActivity(USER, 2, 0));

		// state read back from the database
		SimpleWorkflow loaded = engine.getWorkflow(BUG, 0);
		assertTrue(loaded.getActivityCopy(1).getIsPassed());
		assertTrue(loaded.getActivityCopy(2).getIsPassed());
		assertEquals(USER, loaded.getActivityCopy(2).getUserRef());
		assertFalse(loaded.getActivityCopy(3).getIsPassed());

		assertTrue(engine.removeWorkflow(BUG));
		assertNull(engine.getWorkflow(BUG, 0));
	}

	@Test
	public void rulesOfCreatingAndStepping() throws Exception {
		Integer bug = BUG + 1;
		engine.removeWorkflow(bug);
		assertTrue(engine.createWorkflow(bug, 1, 0));
		assertFalse("an existing workflow id is refused", engine.createWorkflow(bug, 1, 0));
		SimpleWorkflow wf = engine.getWorkflow(bug, 0);
		try {
			wf.stepIntoActivity(USER, SimpleWorkflow.STEPINTO_ID_TYPE_USERID, 2, ROLE, 0);
			fail("not opened");
		} catch (WorkflowNotOpenedException expected) {
		}
		wf.open(USER, 1, ROLE, 0);
		wf = engine.getWorkflow(bug, 0);
		try {
			wf.stepIntoActivity(USER, SimpleWorkflow.STEPINTO_ID_TYPE_USERID, 3, ROLE, 0);
			fail("activity 2 has not passed");
		} catch (SimpleWorkflowException expected) {
		}
		try {
			wf.stepIntoActivity(USER, SimpleWorkflow.STEPINTO_ID_TYPE_USERID, 2, 99, 0);
			fail("role 99 is no actor");
		} catch (SimpleWorkflowException expected) {
		}
		try {
			wf.submitActivity(USER, 42, 0);
			fail("no activity 42");
		} catch (NoSuchIDException expected) {
		}
		assertTrue(engine.removeWorkflow(bug));
	}

	@Test
	public void aUserWithoutAStoredRoleIsNotOfferedBeginActivities() throws Exception {
		Integer bug = BUG + 2;
		engine.removeWorkflow(bug);
		assertTrue(engine.createWorkflow(bug, 1, 0));
		try {
			assertEquals(0, engine.getWorkflow(bug, 0).getBeginActivityIds(990999, ROLE, 0).length);
		} finally {
			engine.removeWorkflow(bug);
		}
	}

	@Test
	public void aRouteWithTheIdOfAnActivityDoesNotHideThatActivity() throws Exception {
		Integer bug = BUG + 3, template = 77;
		engine.removeWorkflow(bug);
		// route 1 and activity 1 both lead into activity 2
		assertTrue(engine.configure(new SAXBuilder().build(new StringReader("<workflow-set><role-set/><workflow id=\"77\">"
				+ "<workflow-name>g_route</workflow-name><status-define-set><status-define id=\"1\" name=\"s1\"/><status-define id=\"2\" name=\"s2\"/></status-define-set>"
				+ "<activity-set><activity id=\"1\"><activity-name>a1</activity-name><if-head>true</if-head><status status-id=\"1\"/><next-status status-id=\"2\"/>"
				+ "<actor><role role-id=\"7\"/></actor><transition-to target=\"activity\" target-id=\"2\"/></activity>"
				+ "<activity id=\"2\"><activity-name>a2</activity-name><if-head>false</if-head><status status-id=\"2\"/><actor><role role-id=\"7\"/></actor></activity></activity-set>"
				+ "<route-set><route id=\"1\"><route-name>r1</route-name><transition-to target=\"activity\" target-id=\"2\"/><privious-activity activity-id=\"1\"/>"
				+ "<conditions><activity-id>1</activity-id><attribute-name>status</attribute-name><attribute-value>1</attribute-value></conditions></route></route-set>"
				+ "</workflow></workflow-set>"))));
		try {
			assertTrue(engine.createWorkflow(bug, template, 0));
			engine.getWorkflow(bug, 0).open(USER, 1, ROLE, 0);
			try {
				engine.getWorkflow(bug, 0).stepIntoActivity(USER, SimpleWorkflow.STEPINTO_ID_TYPE_USERID, 2, ROLE, 0);
				fail("activity 1 has not passed");
			} catch (SimpleWorkflowException expected) {
			}
			assertTrue(engine.getWorkflow(bug, 0).submitActivity(USER, 1, 0));
			assertTrue(engine.getWorkflow(bug, 0).stepIntoActivity(USER, SimpleWorkflow.STEPINTO_ID_TYPE_USERID, 2, ROLE, 0));
		} finally {
			engine.removeWorkflow(bug);
			engine.getWorkFlow().remove(template);
		}
	}

	@Test
	public void anActivitySteppedIntoThroughAPassedActivityIsFoundForItsUser() throws Exception {
		Integer bug = BUG + 4;
		engine.removeWorkflow(bug);
		assertTrue(engine.createWorkflow(bug, 1, 0));
		try {
			engine.getWorkflow(bug, 0).open(USER, 1, ROLE, 0);
			assertTrue(engine.getWorkflow(bug, 0).submitActivity(USER, 1, 0));
			// activity 2 refers to activity 1, which the user passed
			assertTrue(engine.getWorkflow(bug, 0).stepIntoActivity(USER, SimpleWorkflow.STEPINTO_ID_USERREF_ACTIVITYID, 2, ROLE, 0));
			int stored;
			try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter", "testcenter", "testcenter");
					java.sql.ResultSet rs = c.createStatement().executeQuery("SELECT activityid FROM activity WHERE id = 2 AND workflowid = " + bug)) {
				assertTrue(rs.next());
				stored = rs.getInt(1);
			}
			assertArrayEquals(new Integer[] { stored }, engine.getWorkflow(bug, 0).getSteppedIntoActivityIdsByUserref(new Integer[] { USER }, 0));
		} finally {
			engine.removeWorkflow(bug);
		}
	}

	@Test
	public void aStatusConditionHoldsForAStatusIdAbove127() {
		Activity a = new Activity();
		Status s = new Status();
		s.setId(200);
		a.setStatus(s);
		assertTrue(new Condition(a, "status", "200").evaluate());
	}
}
