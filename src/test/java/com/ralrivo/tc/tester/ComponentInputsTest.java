package com.ralrivo.tc.tester;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A component's inputs, given on the case page (/flex/tcCase.do updateCaseAllData: allcase_set_io rows of type 4)
 * and copied into the run's io rows when the run starts, are the data items its script reads on the tester.
 * Runs on the tester set-up of TesterLocatorTest.
 */
public class ComponentInputsTest {

	@BeforeClass
	public static void startTester() throws Exception {
		TesterLocatorTest.startTester();
	}

	@AfterClass
	public static void stop() {
		TesterLocatorTest.stop();
	}

	/** Plan P1 of project 94968: case C1 (table T1) runs component add, whose script passes when its inputs a and b add up to 12. */
	@Test
	public void scriptReadsTheComponentsInputs() throws Exception {
		// Each test builds its own project database testcenter_<pid>, so this id must not be
		// shared with another test that uses the same run name.
		int pid = 94968;
		TesterLocatorTest.project(pid, "INSERT INTO plan_set VALUES (" + pid + ",'C1','C1',0,'',NULL,'T1',1,NULL,NULL,NULL,0,'P1',0)",
				"INSERT INTO allcase_set (project_id,case_name,case_clazz,case_type,case_role,table_name,wl_action,case_state,set_name,flag,fk_com_id) VALUES (" + pid + ",'add','add',2,'',NULL,1,0,'T1',0,7)",
				"INSERT INTO component (pk_id,project_id,modulename,scriptname,dataname,runnerid,level) VALUES (7," + pid + ",'add','add.bsh','d',1,1)");
		// The file name follows <project>_<SCRIPTNAME>_<DATANAME>, here 94968_add.bsh_d. The
		// script sets result 0 only when a + b == 12, and 1 otherwise.
		java.nio.file.Files.write(new File(TesterLocatorTest.dir, "scripts/" + pid + "_add.bsh_d").toPath(),
				"result = Integer.parseInt(data.get(\"a\")) + Integer.parseInt(data.get(\"b\")) == 12 ? 0 : 1;".getBytes("UTF-8"));
		testcenter.harness.AppServer.Client c = testcenter.harness.AppServer.admin();
		c.post("/arLogin.do", "oper", "login2", "userName", "suite_admin", "passWd", "pw");
		c.post("/login.do", "oper", "changeProject", "projectId", String.valueOf(pid));
		// the component's inputs a=5, b=7 on the case page
		assertTrue(c.post("/flex/tcCase.do", "oper", "updateCaseAllData", "tableName", "T1", "detail",
				"[{\"caseName\":\"add\",\"name\":\"a\",\"value\":\"5\"},{\"caseName\":\"add\",\"name\":\"b\",\"value\":\"7\"}]").contains("\"flag\":true"));
		TesterLocatorTest.dwr(c, "TcPlanDwr", "setSetTable", "string:P1", "string:plan1");
		c.post("/extExecutor/prepare.do");
		c.post("/extExecutor/readclientinfo.do");
		try {
			assertEquals("3", TesterLocatorTest.runToEnd(c, pid, "1", "h24run"));
			// The run's copies of the inputs are named "<plan>;<case>;<component>.<input>", and
			// GROUP_CONCAT orders them by name, so a comes before b.
			assertEquals("plan1;C1;add.a=5,plan1;C1;add.b=7", TesterLocatorTest.query(pid, "SELECT GROUP_CONCAT(name,'=',value ORDER BY name) FROM allrun_set_io WHERE type = 4"));
			// the script saw 5 and 7: the component and its case passed
			assertEquals("2", TesterLocatorTest.query(pid, "SELECT case_state FROM allrun_set WHERE case_name = 'plan1;C1'"));
		} finally {
			// This is in finally so the session's run is released even when an assertion fails.
			c.post("/extExecutor/cancel.do");
		}
	}
}
