package org.rennotra.engine;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.Test;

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
}
