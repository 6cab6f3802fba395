package com.ixvavex.testcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import testcenter.harness.AppServer;

/** Requirements as .xls files into the Subversion repository that scripts/svn.sh serves (scm_config.properties). */
public class ReqSCMActionTest {
	private static AppServer.Client c;

	@BeforeClass
	public static void serve() throws Exception {
		assertEquals(0, new ProcessBuilder("bash", "scripts/svn.sh").inheritIO().start().waitFor());
		c = TestCenterFixture.session();
	}

	/** A requirement is added, then shows one revision in its history. */
	@Test
	public void requirementIsAddedAndItsHistoryRead() throws Exception {
		String dir = "d" + System.currentTimeMillis();
		assertEquals("{\"info\":\"success\"}", c.post("/reqSCM.do", "method", "doAdd", "reqId", "7", "reqName", "h9_req", "nodePath", dir, "model", "0", "remarks", "h9 add"));
		String history = c.post("/reqSCM.do", "method", "getReqHistory", "reqId", "7", "svnDirPath", dir);
		assertTrue(history, history.contains("\"message\":\"h9 add\"") && history.contains("\"info\":\"success\""));
	}
}
