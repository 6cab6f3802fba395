package com.ralrivo.tc.tester;

import static org.junit.Assert.*;

import java.io.File;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.testcase.ComponentNode;
import com.ralrivo.tc.config.TestCenterState;
import com.ralrivo.tc.param.RunContext;
import com.ralrivo.tc.param.RunRecord;
import com.ralrivo.tc.param.RunState;
import com.ralrivo.tc.param.RunWorker;
import com.ralrivo.tc.param.TestScheduler;
import org.apache.commons.collections.buffer.BlockingBuffer;
import org.apache.commons.collections.buffer.UnboundedFifoBuffer;

/**
 * The tester of this machine (BeanShellTester, bound as TA_127_0_0_1 in the naming service that TestCenterState starts,
 * with one BeanShell work line WL_<address>_<user>_<type>_<index>) is found by TesterLocator and runs
 * a case over CORBA. The web run sends the addresses with '_' for '.' (EXTExecutorAction.readclientinfo).
 */
public class TesterLocatorTest {

	static final int RUN_PID = 94961;
	static Process tester;
	static List<WorkLine> found = new ArrayList<WorkLine>();
	static TesterLocator locator;
	static File dir;

	@BeforeClass
	public static void startTester() throws Exception {
		// the program's start sets the naming service's address from tester.properties; the ORB that
		// TesterLocator keeps for the JVM uses it
		testcenter.harness.AppServer.start();
		String port = TesterLocator.serverAddress.getPort();
		TestCenterState.startNameServer();
		assertTrue(TestCenterState.isNameServerRunning());
		waitForPort(Integer.parseInt(port));

		// the tester machine's copy of tc.bsh and its scripts, with the script of the run's component
		// under the name RunDao.mapByKeyInTx gives it: <project>_<SCRIPTNAME>_<DATANAME>
		dir = java.nio.file.Files.createTempDirectory("tester").toFile();
		new File(dir, "scripts").mkdir();
		java.nio.file.Files.copy(new File("src/main/webapp/WEB-INF/testcenterConfig/tc.bsh").toPath(), new File(dir, "tc.bsh").toPath());
		java.nio.file.Files.copy(new File("src/main/webapp/WEB-INF/testcenterConfig/scripts/login.bsh").toPath(), new File(dir, "scripts/login.bsh").toPath());
		java.nio.file.Files.write(new File(dir, "scripts/" + RUN_PID + "_open.bsh_d").toPath(), "result = 0;".getBytes("UTF-8"));
		// its tester started as scripts/tester.sh starts it, on the naming service of tester.properties
		tester = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), BeanShellTester.class.getName(),
				"src/main/webapp/WEB-INF/testcenterConfig/tester.properties", new File(dir, "tc.bsh").getPath(), "127.0.0.1", "tester", "1")
				.redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();

		locator = new TesterLocator(new WorkLineListener() {
			public void onWorkLine(WorkLine workLine) {
				found.add(workLine);
			}
			public void onMessage(String message) {
			}
		}, new String[0]);
		for (int i = 0; i < 100 && TesterLocator.findWorkLines(new String[] { "127_0_0_1" }) == null; i++) {
			Thread.sleep(200);
		}
	}

	static void waitForPort(int port) throws Exception {
		for (int i = 0; i < 100; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return;
			} catch (Exception e) {
				Thread.sleep(200);
			}
		}
		fail("name server did not start");
	}

	@AfterClass
	public static void stop() {
		if (tester != null) {
			tester.destroy();
		}
		TestCenterState.stopNameServer();
	}

	static CaseSkeleton task(final String script, final String user) {
		return new CaseSkeleton() {
			public String getScriptName() {
				return script;
			}
			public String getDataItem(String key) {
				return key.equals("user") ? user : "secret";
			}
			public String[] getDataItemNames() {
				return new String[] { "user", "password" };
			}
		};
	}

	@Test
	public void runsCaseOnTesterFoundInNamingService() throws Exception {
		found.clear();
		locator.registerWorkLines(new String[] { "127_0_0_1" });
		assertEquals(1, found.size());
		WorkLine wl = found.get(0);
		assertEquals("workLine:WL_127.0.0.1_tester_1_0", wl.getName());
		wl.setUser("tester", "role1");
		// the case's state comes back (2 passed, 3 failed): the script fails without a user; an unknown script fails too
		assertEquals(2, wl.executeCase(locator.getTaskReference(task("login.bsh", "admin")), new String[0][]));
		assertEquals(3, wl.executeCase(locator.getTaskReference(task("login.bsh", "")), new String[0][]));
		assertEquals(3, wl.executeCase(locator.getTaskReference(task("nosuch.bsh", "admin")), new String[0][]));
	}

	/** A web run's start whose request lacks the run's fields is refused (EXTExecutorAction.start), not run with what an earlier start left. */
	@Test
	public void webRunStartWithoutItsFieldsIsRefused() throws Exception {
		testcenter.harness.AppServer.Client c = testcenter.harness.AppServer.admin();
		assertEquals("{\"success\":false}", c.send("POST", "/extExecutor/start.do", "application/json", "{\"flag\":\"1\"}".getBytes("UTF-8")));
	}

	@Test
	public void testersOutsideTheGivenMachinesAreSkipped() {
		assertNull(TesterLocator.findWorkLines(new String[] { "10_9_9_9" }));
		assertEquals("TA_127_0_0_1", locator.getAvailableHosts().get(0));
	}

	/**
	 * An object bound as TA_127_0_0_1_7 (listed before the live tester) that is no tester: its type check
	 * fails, yet the live tester's work line is still found.
	 */
	@Test
	public void testerThatFailsItsCheckDoesNotHideTheOthers() throws Exception {
		java.util.Properties props = new java.util.Properties();
		props.put("org.omg.CORBA.ORBInitialHost", TesterLocator.serverAddress.getHost());
		props.put("org.omg.CORBA.ORBInitialPort", TesterLocator.serverAddress.getPort());
		org.omg.CosNaming.NamingContext names = org.omg.CosNaming.NamingContextHelper.narrow(
				org.omg.CORBA.ORB.init(new String[0], props).resolve_initial_references("NameService"));
		org.omg.CosNaming.NameComponent[] name = { new org.omg.CosNaming.NameComponent("TA_127_0_0_1_7", "") };
		names.rebind(name, locator.getTaskReference(task("login.bsh", "admin")));
		try {
			found.clear();
			locator.registerWorkLines(new String[] { "127_0_0_1" });
			assertEquals(1, found.size());
			assertEquals("workLine:WL_127.0.0.1_tester_1_0", found.get(0).getName());
		} finally {
			names.unbind(name);
		}
	}

	static BlockingBuffer steps(ComponentNode... nodes) {
		BlockingBuffer b = (BlockingBuffer) BlockingBuffer.decorate(new UnboundedFifoBuffer());
		for (ComponentNode n : nodes) {
			b.add(n);
		}
		b.add(TestScheduler.EMPTY_TEXT);
		return b;
	}

	static ComponentNode step(String name, String user) {
		ComponentNode n = new ComponentNode(name);
		n.setResult("login.bsh");
		n.setProperty("user", user);
		n.setProperty("password", "secret");
		return n;
	}

	/**
	 * The web run's session object (ETCExecutor) lists the free testers' addresses, finds the picked
	 * tester's work line through its engine (the host is then no longer free), submits the worker of
	 * the runner the user picked (address, user, type as readclientinfo gave them), and the worker
	 * runs a role's steps there, reporting each result back.
	 */
	@Test
	public void runContextWorkerRunsStepsOnTheTester() throws Exception {
		testcenter.harness.AppServer.start();
		RunContext run = new RunContext();
		run.setCaseName("127.0.0.1");
		run.setTimeout(1);
		run.prepareRun();
		run.getRunner().getEngine();
		assertEquals(java.util.Arrays.asList("127.0.0.1"), run.getExecutedList());
		java.util.Vector workers = run.findTestCases(new String[] { "127_0_0_1" });
		assertEquals(1, workers.size());
		RunWorker worker = (RunWorker) workers.get(0);
		assertEquals("workLine:WL_127.0.0.1_tester_1_0", worker.getContext().getName());
		assertEquals(0, run.getExecutedList().size());

		RunRecord picked = new RunRecord();
		picked.setName(worker.getName());
		picked.setBaseName(worker.getBaseName());
		picked.setType(worker.getType());
		run.getRunner().getEngine().getRunner().addRecords(new RunRecord[] { picked });
		// run() marks the worker running, then waits for the scheduler's first task
		for (int i = 0; i < 50 && worker.getState() != RunWorker.STATE_RUNNING; i++) {
			Thread.sleep(100);
		}
		assertEquals(RunWorker.STATE_RUNNING, worker.getState());

		ComponentNode first = step("open", "admin"), ok = step("login", "admin"), bad = step("login2", "");
		RunState role = new RunState();
		role.setDescription("role1");
		role.setName("tester");
		role.setInBuffer(steps(first));
		role.setErrBuffer(steps(ok, bad));
		// each step's result from the tester is reported back as its state (2 passed, 3 failed); a
		// failed step fails the role's run
		assertFalse(worker.execute(role));
		assertEquals(2, first.getState());
		assertEquals(2, ok.getState());
		assertEquals(3, bad.getState());
		assertEquals("role1", worker.getRole());
		// the engine gives the run up as after a failed start (RunController: abortRun(1) drops the workers and
		// frees their work lines), then the run is released as the logout releases a session's run, while the
		// tester still answers
		run.getRunner().getEngine().abortRun(1);
		run.resume();
	}

	/**
	 * The web run (EXTExecutorAction, session key ETCExecutor) in project 94960: prepare makes the
	 * session's run, readclientinfo lists the runners of the free tester found in the naming service,
	 * cancel releases the run as the logout does.
	 */
	@Test
	public void webRunListsTheTestersRunners() throws Exception {
		int pid = 94960;
		try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter", "testcenter", "testcenter");
				java.sql.Statement st = c.createStatement()) {
			st.execute("DELETE FROM project_table WHERE id = " + pid);
			st.execute("DROP DATABASE IF EXISTS testcenter_" + pid);
			st.execute("INSERT INTO project_table (id,name,status,enabled,workflow) VALUES (" + pid + ",'h13d_proj',1,1,1)");
			st.execute("CREATE DATABASE testcenter_" + pid);
			st.execute("USE testcenter_" + pid);
			for (String sql : new String(java.nio.file.Files.readAllBytes(new File("src/main/webapp/TC_blank.sql").toPath()), "UTF-8").replaceAll("(?m)^--.*$", "").split(";"))
				if (sql.trim().length() > 0)
					st.execute(sql);
		}
		testcenter.harness.AppServer.Client c = testcenter.harness.AppServer.admin();
		c.post("/login.do", "oper", "changeProject", "projectId", String.valueOf(pid));
		assertEquals("{\"success\":\"0\"}", c.post("/extExecutor/prepare.do"));
		assertEquals("{\"json_logList\":[{\"runnerIp\":\"127.0.0.1\",\"runnerUser\":\"tester\",\"runnerType\":1}]}", c.post("/extExecutor/readclientinfo.do"));
		c.post("/extExecutor/cancel.do");
		assertEquals("{\"success\":false}", c.post("/extExecutor/readdata.do").replace("\"ifMonitor\":false,", ""));
	}

	/**
	 * A plan of project 94961 run through the URLs the client calls: the plan picked (TcPlanDwr.setSetTable),
	 * the session's run prepared, the tester's runners listed, the run started with the picked runner;
	 * RunDao copies the plan and its case into the run tables, the case's component runs its script on
	 * the tester, and the run ends by itself with its results and end state recorded. A set of the
	 * project, picked through TcSetServiceImpl, runs the same way (flag 2), and so does a plan whose
	 * component a role runs through a set (its user found in the project's role tables, its login set run first).
	 * The runs are then listed and read back as the plan and set pages read them, their result trees too.
	 */
	@Test
	public void webRunRunsAPlanOnTheTester() throws Exception {
		int pid = RUN_PID;
		try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter", "testcenter", "testcenter");
				java.sql.Statement st = c.createStatement()) {
			st.execute("DELETE FROM project_table WHERE id = " + pid);
			st.execute("DROP DATABASE IF EXISTS testcenter_" + pid);
			st.execute("INSERT INTO project_table (id,name,status,enabled,workflow) VALUES (" + pid + ",'h13_run',1,1,1)");
			st.execute("CREATE DATABASE testcenter_" + pid);
			st.execute("USE testcenter_" + pid);
			for (String sql : new String(java.nio.file.Files.readAllBytes(new File("src/main/webapp/TC_blank.sql").toPath()), "UTF-8").replaceAll("(?m)^--.*$", "").split(";"))
				if (sql.trim().length() > 0)
					st.execute(sql);
			// plan P1: case C1 (its components under T1); T1: component open (component 7, script open.bsh, data d, runner type 1)
			st.execute("INSERT INTO plan_set VALUES (" + pid + ",'C1','C1',0,'',NULL,'T1',1,NULL,NULL,NULL,0,'P1',0)");
			st.execute("INSERT INTO allcase_set (project_id,case_name,case_clazz,case_type,case_role,table_name,wl_action,case_state,set_name,flag,fk_com_id) VALUES (" + pid + ",'open','open',2,'',NULL,1,0,'T1',0,7)");
			st.execute("INSERT INTO component (pk_id,project_id,modulename,scriptname,dataname,runnerid,level) VALUES (7," + pid + ",'open','open.bsh','d',1,1)");
			// T1's checkpoint (type 2) on open's output x expects 5; the output (type 3) holds 5
			st.execute("INSERT INTO allcase_set_io (project_id,type,name,value,set_name) VALUES (" + pid + ",2,'open.x','5','T1'),(" + pid + ",3,'open.x','5','T1')");
			// set 9 (S1): case C2, its components under T1 as well
			st.execute("INSERT INTO allset_set (project_id,set_name,case_name,case_role,table_name,case_type,wl_action,case_clazz,case_state,flag) VALUES (" + pid + ",'9','C2','','T1',0,1,'C2',0,0)");
			// plan P2: set 8 (S8) with case C3, its component under T2 run by role r1; r1's user u1 logs in with set TL and out with set TO
			st.execute("INSERT INTO plan_set VALUES (" + pid + ",'S8','S8',1,'',NULL,'8',1,NULL,NULL,NULL,0,'P2',0)");
			st.execute("INSERT INTO allset_set (project_id,set_name,case_name,case_role,table_name,case_type,wl_action,case_clazz,case_state,flag) VALUES (" + pid + ",'8','C3','','T2',0,1,'C3',0,0)");
			st.execute("INSERT INTO allcase_set (project_id,case_name,case_clazz,case_type,case_role,table_name,wl_action,case_state,set_name,flag,fk_com_id) VALUES ("
					+ pid + ",'open','open',2,'r1',NULL,1,0,'T2',0,7),(" + pid + ",'open','open',2,'',NULL,1,0,'TL',0,7),(" + pid + ",'open','open',2,'',NULL,1,0,'TO',0,7)");
			st.execute("INSERT INTO role VALUES ('r1'," + pid + ",'L','TL','O','TO')");
			st.execute("INSERT INTO roleuser (project_id,roleName,userName,argType,state) VALUES (" + pid + ",'r1','u1',2,0)");
		}
		testcenter.harness.AppServer.Client c = testcenter.harness.AppServer.admin();
		// the web client's login (its session beans), then the project
		c.post("/arLogin.do", "oper", "login2", "userName", "suite_admin", "passWd", "pw");
		c.post("/login.do", "oper", "changeProject", "projectId", String.valueOf(pid));
		dwr(c, "TcPlanDwr", "setSetTable", "string:P1", "string:plan1");
		assertEquals("{\"success\":\"0\"}", c.post("/extExecutor/prepare.do"));
		c.post("/extExecutor/readclientinfo.do");
		try {
			// the run ends by itself once its last case is settled: its end state (3) is recorded
			assertEquals("3", runToEnd(c, pid, "1", "h13run"));
			// the case passed its checkpoint, read against the run's copy of its ios; the run is recorded under the
			// plan's name, its case log holds the case and its component
			assertEquals("2", query(pid, "SELECT case_state FROM allrun_set WHERE case_name = 'plan1;C1'"));
			assertEquals("true", query(pid, "SELECT assign FROM allrun_set_io WHERE type = 2 AND name = 'plan1;C1;open.x'"));
			assertEquals("P1", query(pid, "SELECT setname FROM allrun WHERE runname = 'h13run'"));
			assertEquals("plan1;C1:0:2,plan1;C1;open:2:2", query(pid, "SELECT GROUP_CONCAT(case_name,':',type,':',state ORDER BY case_name) FROM allrun_caselog"));
			// the client's poll sees the run ended (3), and the worker released the tester's runner
			assertTrue(c.post("/extExecutor/readdata.do").contains("\"fd_exec_state\":3,"));
			assertEquals("{\"json_logList\":[{\"runnerIp\":\"127.0.0.1\",\"runnerUser\":\"tester\",\"runnerType\":1}]}", c.post("/extExecutor/readclientinfo.do"));
			c.post("/extExecutor/cancel.do");

			// a set run (flag 2): the set picked through TcSetServiceImpl (its id and name in the session); its case runs and the run ends by itself
			dwr(c, "TcSetServiceImpl", "setId", "string:9");
			dwr(c, "TcSetServiceImpl", "setSetName", "string:S1");
			c.post("/extExecutor/prepare.do");
			c.post("/extExecutor/readclientinfo.do");
			assertEquals("3", runToEnd(c, pid, "2", "h13set"));
			assertEquals("2", query(pid, "SELECT case_state FROM allrun_set WHERE case_name = 'S1;C2'"));
			c.post("/extExecutor/cancel.do");

			// a plan whose component a role runs: the worker first runs the login set of the role's user
			// (loaded under its table TL), then the case's component, which passes
			dwr(c, "TcPlanDwr", "setSetTable", "string:P2", "string:plan2");
			c.post("/extExecutor/prepare.do");
			c.post("/extExecutor/readclientinfo.do");
			assertEquals("3", runToEnd(c, pid, "1", "h13role"));
			assertEquals("1", query(pid, "SELECT COUNT(*) FROM allrun_set WHERE case_name = 'en_u1;open'"));
			assertEquals("2", query(pid, "SELECT case_state FROM allrun_set WHERE case_name = 'plan2;S8;C3'"));

			// the plan's runs, the run's log info (found by the plan's table and the run's name: runner, description,
			// case, component and checkpoint counts) and the set's last run (found by the set's id), as their pages read them
			dwr(c, "TcPlanDwr", "setSetTable", "string:P1", "string:plan1");
			assertEquals("{\"planLogList\":[{\"four\":\"D\",\"one\":\"h13run\",\"two\":\"v1\",\"three\":\"D\",\"five\":3}]}",
					c.post("/tcPlan.do", "method", "getPlanLogList").replaceAll("\\d{4}-\\d\\d-\\d\\d", "D"));
			dwr(c, "TcPlanDwr", "setRunName", "string:h13run");
			assertTrue(dwr(c, "TcPlanDwr", "loadLogInfo").matches("(?s).*\\[\"plan1\",\"h13run\",\"v1\",\"[^\"]+\",\"h13run\",\"1\",\"0\",\"1\",\"0\",\"0\",\"1\",\"0\",\"1\",\"0\",\"1\",\"1\",\"0\"\\].*"));
			dwr(c, "TcSetDwr", "loadSetTree", "string:*");
			assertEquals("{\"success\":true,\"data\":{\"setVersion\":null,\"runName\":\"h13set\",\"description\":\"h13set\",\"finish\":\"F\",\"runner\":\"v1\"}}",
					c.post("/tcSet.do", "method", "loadSetRunBasicInfo", "setName", "9").replaceAll("\"finish\":\"[^\"]+\"", "\"finish\":\"F\""));
			// the result trees: P2's run (its set S8 holding case C3) as the plan's log tree (loadLogInfo, then getlogList),
			// the set's run (its case C2) as the set's run tree, each case with its result and its children's counts (one passed)
			dwr(c, "TcPlanDwr", "setSetTable", "string:P2", "string:plan2");
			dwr(c, "TcPlanDwr", "setRunName", "string:h13role");
			dwr(c, "TcPlanDwr", "loadLogInfo");
			assertEquals("[{\"uiProvider\":\"col\",\"failcount\":0,\"cls\":\"master-task\",\"type\":1,\"total\":1,\"task\":\"plan2;S8\",\"successcount\":1,\"children\":[{\"total\":1,\"task\":\"plan2;S8;C3\",\"successcount\":1,\"uiProvider\":\"col\",\"children\":[],\"failcount\":0,\"checkfailcount\":0,\"state\":2,\"readycount\":0,\"type\":0,\"iconCls\":\"task-folder\",\"clazz\":\"C3\"}],\"checkfailcount\":0,\"state\":2,\"readycount\":0,\"iconCls\":\"task-folder\",\"clazz\":\"S8\"}]",
					c.post("/tcPlan.do", "method", "getlogList"));
			assertEquals("[{\"uiProvider\":\"col\",\"failcount\":0,\"cls\":\"master-task\",\"type\":\"测试用例\",\"total\":0,\"task\":\"S1;C2\",\"successcount\":1,\"children\":[],\"checkfailcount\":0,\"state\":\"成功\",\"readycount\":0,\"iconCls\":\"task-folder\",\"clazz\":\"C2\"}]",
					c.post("/tcSet.do", "method", "loadSetRunTreeInfo"));
		} finally {
			// released as the logout releases a session's run
			c.post("/extExecutor/cancel.do");
		}
	}

	/**
	 * A plan of project 94962 with two cases, 用例甲 on a passing script and 用例乙 on a failing one: both are
	 * sent to the tester and judged, and the run ends by itself.
	 */
	@Test
	public void webRunRunsEveryCaseOfAPlan() throws Exception {
		int pid = 94962;
		project(pid, "INSERT INTO plan_set VALUES (" + pid + ",'用例甲','用例甲',0,'',NULL,'T1',1,NULL,NULL,NULL,0,'P3',0),(" + pid + ",'用例乙','用例乙',0,'',NULL,'T2',1,NULL,NULL,NULL,0,'P3',0)",
				"INSERT INTO allcase_set (project_id,case_name,case_clazz,case_type,case_role,table_name,wl_action,case_state,set_name,flag,fk_com_id) VALUES ("
						+ pid + ",'open','open',2,'',NULL,1,0,'T1',0,7),(" + pid + ",'fail','fail',2,'',NULL,1,0,'T2',0,8)",
				"INSERT INTO component (pk_id,project_id,modulename,scriptname,dataname,runnerid,level) VALUES (7," + pid + ",'open','open.bsh','d',1,1),(8," + pid + ",'fail','fail.bsh','d',1,1)");
		java.nio.file.Files.write(new File(dir, "scripts/" + pid + "_open.bsh_d").toPath(), "result = 0;".getBytes("UTF-8"));
		java.nio.file.Files.write(new File(dir, "scripts/" + pid + "_fail.bsh_d").toPath(), "result = 1;".getBytes("UTF-8"));
		testcenter.harness.AppServer.Client c = testcenter.harness.AppServer.admin();
		c.post("/arLogin.do", "oper", "login2", "userName", "suite_admin", "passWd", "pw");
		c.post("/login.do", "oper", "changeProject", "projectId", String.valueOf(pid));
		dwr(c, "TcPlanDwr", "setSetTable", "string:P3", "string:计划三");
		c.post("/extExecutor/prepare.do");
		c.post("/extExecutor/readclientinfo.do");
		try {
			assertEquals("3", runToEnd(c, pid, "1", "h21run"));
			assertEquals("2", query(pid, "SELECT case_state FROM allrun_set WHERE case_name = '计划三;用例甲'"));
			assertEquals("3", query(pid, "SELECT case_state FROM allrun_set WHERE case_name = '计划三;用例乙'"));
			// the run is in the plan's run list
			assertEquals("{\"planLogList\":[{\"four\":\"D\",\"one\":\"h21run\",\"two\":\"v1\",\"three\":\"D\",\"five\":3}]}",
					c.post("/tcPlan.do", "method", "getPlanLogList").replaceAll("\\d{4}-\\d\\d-\\d\\d", "D"));
		} finally {
			c.post("/extExecutor/cancel.do");
		}
	}

	/**
	 * A plan of project 94963 whose two cases, 用例丙 and 用例丁, a role runs (their component steps given role r1, whose one user u1
	 * logs in with set TL and out with set TO): u1 logs in once, then both cases run one after the other on the tester, each once
	 * with its result recorded, and the run ends by itself and is in the plan's run list.
	 */
	@Test
	public void webRunRunsARolesCasesOneAfterTheOther() throws Exception {
		int pid = 94963;
		project(pid, "INSERT INTO plan_set VALUES (" + pid + ",'用例丙','用例丙',0,'',NULL,'T1',1,NULL,NULL,NULL,0,'P4',0),(" + pid + ",'用例丁','用例丁',0,'',NULL,'T2',1,NULL,NULL,NULL,0,'P4',0)",
				"INSERT INTO allcase_set (project_id,case_name,case_clazz,case_type,case_role,table_name,wl_action,case_state,set_name,flag,fk_com_id) VALUES (" + pid + ",'open','open',2,'r1',NULL,1,0,'T1',0,7),("
						+ pid + ",'open','open',2,'r1',NULL,1,0,'T2',0,7),(" + pid + ",'open','open',2,'',NULL,1,0,'TL',0,7),(" + pid + ",'open','open',2,'',NULL,1,0,'TO',0,7)",
				"INSERT INTO component (pk_id,project_id,modulename,scriptname,dataname,runnerid,level) VALUES (7," + pid + ",'open','open.bsh','d',1,1)",
				"INSERT INTO role VALUES ('r1'," + pid + ",'L','TL','O','TO')",
				"INSERT INTO roleuser (project_id,roleName,userName,argType,state) VALUES (" + pid + ",'r1','u1',2,0)");
		java.nio.file.Files.write(new File(dir, "scripts/" + pid + "_open.bsh_d").toPath(), "result = 0;".getBytes("UTF-8"));
		testcenter.harness.AppServer.Client c = testcenter.harness.AppServer.admin();
		c.post("/arLogin.do", "oper", "login2", "userName", "suite_admin", "passWd", "pw");
		c.post("/login.do", "oper", "changeProject", "projectId", String.valueOf(pid));
		dwr(c, "TcPlanDwr", "setSetTable", "string:P4", "string:计划四");
		c.post("/extExecutor/prepare.do");
		c.post("/extExecutor/readclientinfo.do");
		try {
			assertEquals("3", runToEnd(c, pid, "1", "h24run"));
			assertEquals("2", query(pid, "SELECT case_state FROM allrun_set WHERE case_name = '计划四;用例丙'"));
			assertEquals("2", query(pid, "SELECT case_state FROM allrun_set WHERE case_name = '计划四;用例丁'"));
			assertEquals("计划四;用例丁:0:2,计划四;用例丁;open:2:2,计划四;用例丙:0:2,计划四;用例丙;open:2:2",
					query(pid, "SELECT GROUP_CONCAT(case_name,':',type,':',state ORDER BY case_name) FROM allrun_caselog"));
			assertEquals("1", query(pid, "SELECT COUNT(*) FROM allrun_set WHERE case_name = 'en_u1;open'"));
			assertEquals("{\"planLogList\":[{\"four\":\"D\",\"one\":\"h24run\",\"two\":\"v1\",\"three\":\"D\",\"five\":3}]}",
					c.post("/tcPlan.do", "method", "getPlanLogList").replaceAll("\\d{4}-\\d\\d-\\d\\d", "D"));
		} finally {
			c.post("/extExecutor/cancel.do");
		}
	}

	/**
	 * A plan of project 94971 whose case a role runs, the role having two users u1 and u2 while a role takes one user
	 * at a time (tc_runner.xml, MaxUsesPerRole 1): one user is taken, the case passes and the run ends by itself.
	 */
	@Test
	public void webRunRunsARoleWithMoreUsersThanItTakes() throws Exception {
		int pid = 94971;
		project(pid, "INSERT INTO plan_set VALUES (" + pid + ",'C1','C1',0,'',NULL,'T1',1,NULL,NULL,NULL,0,'P5',0)",
				"INSERT INTO allcase_set (project_id,case_name,case_clazz,case_type,case_role,table_name,wl_action,case_state,set_name,flag,fk_com_id) VALUES (" + pid + ",'open','open',2,'r1',NULL,1,0,'T1',0,7),("
						+ pid + ",'open','open',2,'',NULL,1,0,'TL',0,7),(" + pid + ",'open','open',2,'',NULL,1,0,'TO',0,7)",
				"INSERT INTO component (pk_id,project_id,modulename,scriptname,dataname,runnerid,level) VALUES (7," + pid + ",'open','open.bsh','d',1,1)",
				"INSERT INTO role VALUES ('r1'," + pid + ",'L','TL','O','TO')",
				"INSERT INTO roleuser (project_id,roleName,userName,argType,state) VALUES (" + pid + ",'r1','u1',2,0),(" + pid + ",'r1','u2',2,0)");
		java.nio.file.Files.write(new File(dir, "scripts/" + pid + "_open.bsh_d").toPath(), "result = 0;".getBytes("UTF-8"));
		testcenter.harness.AppServer.Client c = testcenter.harness.AppServer.admin();
		c.post("/arLogin.do", "oper", "login2", "userName", "suite_admin", "passWd", "pw");
		c.post("/login.do", "oper", "changeProject", "projectId", String.valueOf(pid));
		dwr(c, "TcPlanDwr", "setSetTable", "string:P5", "string:plan5");
		c.post("/extExecutor/prepare.do");
		c.post("/extExecutor/readclientinfo.do");
		try {
			assertEquals("3", runToEnd(c, pid, "1", "h30run"));
			assertEquals("2", query(pid, "SELECT case_state FROM allrun_set WHERE case_name = 'plan5;C1'"));
		} finally {
			c.post("/extExecutor/cancel.do");
		}
	}

	/** Project pid afresh: its row, its schema from TC_blank.sql, then the given rows in it. */
	static void project(int pid, String... rows) throws Exception {
		try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter?useUnicode=true&characterEncoding=UTF-8", "testcenter", "testcenter");
				java.sql.Statement st = c.createStatement()) {
			st.execute("DELETE FROM project_table WHERE id = " + pid);
			st.execute("DROP DATABASE IF EXISTS testcenter_" + pid);
			st.execute("INSERT INTO project_table (id,name,status,enabled,workflow) VALUES (" + pid + ",'h21_run',1,1,1)");
			st.execute("CREATE DATABASE testcenter_" + pid);
			st.execute("USE testcenter_" + pid);
			for (String sql : new String(java.nio.file.Files.readAllBytes(new File("src/main/webapp/TC_blank.sql").toPath()), "UTF-8").replaceAll("(?m)^--.*$", "").split(";"))
				if (sql.trim().length() > 0)
					st.execute(sql);
			for (String sql : rows)
				st.execute(sql);
		}
	}

	static String runToEnd(testcenter.harness.AppServer.Client c, int pid, String flag, String runName) throws Exception {
		assertEquals("{\"success\":true}", c.send("POST", "/extExecutor/start.do", "application/json", ("{\"flag\":\"" + flag + "\",\"runName\":\"" + runName
				+ "\",\"runDesc\":\"v1\",\"runners\":[{\"runnerIp\":\"127.0.0.1\",\"runnerUser\":\"tester\",\"runnerType\":1}]}").getBytes("UTF-8")));
		String state = null;
		for (int i = 0; i < 60 && !"3".equals(state); i++) {
			Thread.sleep(500);
			state = query(pid, "SELECT state FROM allrun WHERE runname = '" + runName + "'");
		}
		return state;
	}

	static String query(int pid, String sql) throws Exception {
		try (java.sql.Connection c = java.sql.DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter_" + pid + "?useUnicode=true&characterEncoding=UTF-8", "testcenter", "testcenter");
				java.sql.ResultSet rs = c.createStatement().executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	static String dwr(testcenter.harness.AppServer.Client c, String script, String method, String... params) throws Exception {
		java.lang.reflect.Field f = testcenter.harness.AppServer.Client.class.getDeclaredField("cookie");
		f.setAccessible(true);
		String cookie = (String) f.get(c);
		StringBuilder b = new StringBuilder("callCount=1\npage=/testcenter.jsp\nhttpSessionId=").append(cookie.substring(cookie.indexOf('=') + 1))
				.append("\nscriptSessionId=h13\nc0-scriptName=").append(script).append("\nc0-methodName=").append(method).append("\nc0-id=0\n");
		for (int i = 0; i < params.length; i++)
			b.append("c0-param").append(i).append('=').append(params[i]).append('\n');
		b.append("batchId=0\n");
		return c.send("POST", "/dwr/call/plaincall/" + script + "." + method + ".dwr", "text/plain", b.toString().getBytes("UTF-8"));
	}
}
