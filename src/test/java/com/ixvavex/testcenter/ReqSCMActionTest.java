package com.ixvavex.testcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.Statement;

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
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("INSERT IGNORE INTO testcenter_" + TestCenterFixture.PROJECT + ".requirement (rqid,project_id,name,parent_id,level,tier,author,description,theme,created_user,created_date)"
					+ " VALUES (7," + TestCenterFixture.PROJECT + ",'h9_req',0,1,'001','h9','a requirement','t','h9','2026-01-01')");
		}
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
