package com.ralrivo.tc.tester;

import static org.junit.Assert.*;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.omg.CORBA.ORB;
import org.omg.CosNaming.NameComponent;
import org.omg.CosNaming.NamingContext;
import org.omg.CosNaming.NamingContextHelper;
import org.omg.PortableServer.POA;
import org.omg.PortableServer.POAHelper;

import com.lormeria.testcase.ComponentNode;
import com.ralrivo.tc.config.TestCenterState;
import com.ralrivo.tc.param.RunContext;
import com.ralrivo.tc.param.RunState;
import com.ralrivo.tc.param.RunWorker;
import com.ralrivo.tc.param.TestScheduler;
import org.apache.commons.collections.buffer.BlockingBuffer;
import org.apache.commons.collections.buffer.UnboundedFifoBuffer;

/**
 * A tester on this machine (BeanShell work lines, bound as TA127.0.0.1 in the naming service that
 * TestCenterState starts) is found by TesterLocator and runs a case over CORBA.
 */
public class TesterLocatorTest {

	static ORB testerOrb;
	static List<WorkLine> found = new ArrayList<WorkLine>();
	static TesterLocator locator;

	@BeforeClass
	public static void startTester() throws Exception {
		ServerSocket s = new ServerSocket(0);
		String port = String.valueOf(s.getLocalPort());
		s.close();
		TesterLocator.serverAddress = new ServerAddress("127.0.0.1", port);
		TestCenterState.startNameServer();
		assertTrue(TestCenterState.isNameServerRunning());
		waitForPort(Integer.parseInt(port));

		// the tester machine's side
		Properties p = new Properties();
		p.put("org.omg.CORBA.ORBInitialHost", "127.0.0.1");
		p.put("org.omg.CORBA.ORBInitialPort", port);
		testerOrb = ORB.init(new String[0], p);
		POA poa = POAHelper.narrow(testerOrb.resolve_initial_references("RootPOA"));
		poa.the_POAManager().activate();
		String script = new File("src/main/webapp/WEB-INF/testcenterConfig/tc.bsh").getAbsolutePath();
		final WorkLine line = WorkLineHelper.narrow(poa.servant_to_reference(new BeanShellWorkLine("x_login_r_1", script)));
		TesterSkeleton tester = new TesterSkeleton() {
			public WorkLine[] getEmptyWorkLines() {
				return new WorkLine[] { line };
			}
		};
		NamingContext nc = NamingContextHelper.narrow(testerOrb.resolve_initial_references("NameService"));
		nc.rebind(new NameComponent[] { new NameComponent("TA127.0.0.1", "") }, poa.servant_to_reference(tester));

		locator = new TesterLocator(new WorkLineListener() {
			public void onWorkLine(WorkLine workLine) {
				found.add(workLine);
			}
			public void onMessage(String message) {
			}
		}, new String[0]);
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
		if (testerOrb != null) {
			testerOrb.shutdown(false);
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
		locator.registerWorkLines(new String[] { "127.0.0.1" });
		assertEquals(1, found.size());
		WorkLine wl = found.get(0);
		assertEquals("workLine:x_login_r_1", wl.getName());
		wl.setUser("tester", "role1");
		assertEquals(0, wl.executeCase(locator.getTaskReference(task("login.bsh", "admin")), new String[0][]));
		// the script fails without a user; an unknown script fails too
		assertEquals(1, wl.executeCase(locator.getTaskReference(task("login.bsh", "")), new String[0][]));
		assertEquals(1, wl.executeCase(locator.getTaskReference(task("nosuch.bsh", "admin")), new String[0][]));
	}

	@Test
	public void testersOutsideTheGivenMachinesAreSkipped() {
		assertNull(TesterLocator.findWorkLines(new String[] { "10.9.9.9" }));
		assertEquals("TA127.0.0.1", locator.getAvailableHosts().get(0));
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
	 * The web run's session object (ETCExecutor) finds the tester's free work line through its
	 * engine, and the worker built on it runs a role's steps there, reporting each result back.
	 */
	@Test
	public void runContextWorkerRunsStepsOnTheTester() throws Exception {
		testcenter.harness.AppServer.start();
		RunContext run = new RunContext();
		run.setCaseName("127.0.0.1");
		run.setTimeout(1);
		run.prepareRun();
		java.util.Vector workers = run.findTestCases(new String[] { "127.0.0.1" });
		assertEquals(1, workers.size());
		RunWorker worker = (RunWorker) workers.get(0);
		assertEquals("workLine:x_login_r_1", worker.getContext().getName());

		ComponentNode first = step("open", "admin"), ok = step("login", "admin"), bad = step("login2", "");
		RunState role = new RunState();
		role.setDescription("role1");
		role.setName("tester");
		role.setInBuffer(steps(first));
		role.setErrBuffer(steps(ok, bad));
		// run() marks the worker running before it takes its first task from the scheduler
		java.lang.reflect.Field state = RunWorker.class.getDeclaredField("state");
		state.setAccessible(true);
		state.set(worker, RunWorker.STATE_RUNNING);
		// each step's result from the tester is reported back as its state (0 passed, 1 failed)
		assertTrue(worker.execute(role));
		assertEquals(0, first.getState());
		assertEquals(0, ok.getState());
		assertEquals(1, bad.getState());
		assertEquals("role1", worker.getRole());
	}
}
