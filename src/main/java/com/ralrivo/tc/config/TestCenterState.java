/*
 * Keeps the test center's configuration in static fields shared by the whole program: runners
 * keyed by id, four running limits, the name server status text, the auto-start value and a name
 * server child process. Most mutators end with saveToFile, which rewrites the whole file at
 * filePath in the TESTCENTER layout that StateLoader reads. addRunner, clearRunners and the single
 * limit setters do not save; setAllSettings saves once after setting all four. startNameServer
 * launches a separate JVM running a CORBA transient naming service, and stopNameServer destroys
 * it.
 */
package com.ralrivo.tc.config;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.jdom.Document;
import org.jdom.Element;
import org.jdom.output.Format;
import org.jdom.output.XMLOutputter;

import com.ralrivo.tc.tester.TesterLocator;

public class TestCenterState {

	/**
	 * Keyed by Integer id, so it holds one runner per id. getRunners re-sorts them by id whatever
	 * the insertion order.
	 */
	private static Map runners = new LinkedHashMap();

	private static long idleTimeout;

	private static int maxComsInQueue;

	private static int maxUsesPerRole;

	private static int finishedComProcessorCount;

	private static String status;

	private static String autoStart;

	/**
	 * Null when no process was started, and again after stopNameServer.
	 */
	private static Process nameServerProcess;

	/**
	 * Every save writes here, and StateLoader.load sets it. While it is empty, opening the output
	 * fails and the save error is only printed.
	 */
	public static String filePath = "";

	private static String nameServer;

	public static void setAutoStart(boolean newAuto) {

		// Stores the text yes or no, which is written as the content of the AUTO element.
		if (newAuto == false) {
			autoStart = "no";
		}

		if (newAuto == true) {
			autoStart = "yes";
		}

		saveToFile();
	}

	public static void setAutoStartValue(String newAuto) {
		autoStart = newAuto;
		saveToFile();
	}

	public static String getAutoStartValue() {
		// A null value is replaced by false and kept, so the next save records false.
		if (autoStart == null) {
			autoStart = "false";
		}
		return autoStart;
	}

	public static void setServerRunning(boolean run) {
		// Stopping forces the status to stop. Starting leaves the status to startNameServer, which
		// sets running only when a process is alive or was just launched.
		if (run == false) {
			stopNameServer();
			status = "stop";
		}

		if (run == true) {
			startNameServer();
		}

		saveToFile();
	}

	public static void setStatus(String stat) {
		status = stat;
		saveToFile();
	}

	public static String getStatus() {
		// Defaults to running and keeps that value, even when no process was started.
		if (status == null) {
			status = "running";
		}
		return status;
	}

	public static void addRunner(Runner runner) {
		// put replaces any runner already stored under the same id, and nothing is saved.
		runners.put(new Integer(runner.getId()), runner);
	}

	public static boolean addRunnerIfNew(Runner runner) {
		if (isIdAvailable(runner) == true) {
			addRunner(runner);
			saveToFile();
			return true;
		} else {
			return false;
		}
	}

	public static boolean replaceRunner(int oldId, Runner newRunner) {
		try {
			// The old runner is removed first so the new one may keep the same id: replacing 3
			// with a runner whose id is 3 succeeds. If another runner holds the new id, the old
			// one is put back and nothing is saved.
			Runner r = (Runner) runners.get(new Integer(oldId));
			runners.remove(new Integer(oldId));
			if (isIdAvailable(newRunner) == true) {
				addRunner(newRunner);
				saveToFile();
				return true;
			} else {
				// When oldId is absent, r is null, so addRunner throws and the catch returns
				// false.
				addRunner(r);
				return false;
			}
		} catch (Exception ex) {
			return false;
		}
	}

	public static boolean isIdAvailable(Runner runner) {

		int id = runner.getId();
		List runners = getRunners();

		for (int i = 0; i < runners.size(); i++) {
			Runner r = (Runner) runners.get(i);
			if (r.getId() == id) {
				return false;
			}
		}
		return true;
	}

	public static void removeRunner(Runner runner) {
		runners.remove(new Integer(runner.getId()));
		saveToFile();
	}

	public static boolean removeRunnerById(int id) {
		List runners = getRunners();
		for (int i = 0; i < runners.size(); i++) {
			Runner r = (Runner) runners.get(i);
			if (r.getId() == id) {
				TestCenterState.runners.remove(new Integer(id));
				saveToFile();
				return true;
			}
		}
		return false;
	}

	public static void clearRunners() {
		runners.clear();
	}

	public static List getRunners() {
		// Returns a new list sorted by Runner.compareTo, so a caller that changes it does not
		// alter the stored map.
		List toReturn = new ArrayList(runners.values());
		Collections.sort(toReturn);
		return toReturn;
	}

	public static Runner getRunnerById(int id) {
		return (Runner) runners.get(new Integer(id));
	}

	public static void setNameServer(String url) {
		nameServer = url;
	}

	public static String getNameServer() {
		return nameServer;
	}

	public static String getDefaultFileName() {
		return "testcenter.chm";
	}

	public static void setIdleTimeout(long timeout) {
		TestCenterState.idleTimeout = timeout;
	}

	public static void setMaxComsInQueue(int maxComsInQueue) {
		TestCenterState.maxComsInQueue = maxComsInQueue;
	}

	public static void setMaxUsesPerRole(int maxUsesPerRole) {
		TestCenterState.maxUsesPerRole = maxUsesPerRole;
	}

	public static void setFinishedComProcessorCount(int finishedComProcessorCount) {
		TestCenterState.finishedComProcessorCount = finishedComProcessorCount;
	}

	public static long getIdleTimeout() {
		return TestCenterState.idleTimeout;
	}

	public static int getMaxComsInQueue() {
		return maxComsInQueue;
	}

	public static int getMaxUsesPerRole() {
		return maxUsesPerRole;
	}

	public static int getFinishedComProcessorCount() {
		return finishedComProcessorCount;
	}

	public static void setAllSettings(long timeout, int maxComsInQueue, int maxUsesPerRole, int finishedComProcessorCount) {
		TestCenterState.setIdleTimeout(timeout);
		TestCenterState.setMaxComsInQueue(maxComsInQueue);
		TestCenterState.setMaxUsesPerRole(maxUsesPerRole);
		TestCenterState.setFinishedComProcessorCount(finishedComProcessorCount);
		saveToFile();
	}

	/**
	 * Builds a complete document from the current values each time, so the whole file is replaced
	 * rather than patched. Calling getStatus and getAutoStartValue here may also store their
	 * defaults.
	 */
	private static void saveToFile() {

		Element rootElement = new Element("TESTCENTER");
		Document doc = new Document(rootElement);

		// Running
		Element runningElement = new Element("RUNNING");
		runningElement.setAttribute("WLMaxIdle", getIdleTimeout() + "");
		runningElement.setAttribute("RunMaxComsInQueue", getMaxComsInQueue() + "");
		runningElement.setAttribute("MaxUsesPerRole", getMaxUsesPerRole() + "");
		runningElement.setAttribute("FinishedComProcessorCount", getFinishedComProcessorCount() + "");
		rootElement.addContent(runningElement);

		// Runners; a failing runner stops the rest of the list
		Element runnersElement = new Element("RUNNERS");
		Iterator it = TestCenterState.getRunners().iterator();
		try {
			while (true) {
				if (it.hasNext() == false) {
					break;
				}
				Runner r = (Runner) it.next();

				Element runElement = new Element("RUNNER");
				runElement.setAttribute("ID", r.getId() + "");
				runElement.setAttribute("NAME", r.getName() == null ? "" : r.getName());
				String resource = r.getResourceScript();

				if (resource == null) {
					resource = "";
				}

				runElement.setAttribute("RESOURCE_SCRIPT", resource);
				// A null description or name is written as an empty attribute.
				runElement.setAttribute("DESC", r.getDescription() == null ? "" : r.getDescription());
				runnersElement.addContent(runElement);
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		rootElement.addContent(runnersElement);

		// Name server status
		Element nameServElement = new Element("TNAMESERV");
		nameServElement.addContent(TestCenterState.getStatus());
		rootElement.addContent(nameServElement);

		// Auto Start
		Element autoElement = new Element("AUTO");
		autoElement.addContent(TestCenterState.getAutoStartValue());
		rootElement.addContent(autoElement);

		XMLOutputter outputter = new XMLOutputter(Format.getPrettyFormat().setEncoding("UTF-8"));
		try {
			FileOutputStream fos = new FileOutputStream(filePath);
			outputter.output(doc, fos);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void startNameServer() {
		try {
			// A live process is reused, so repeated starts launch only one server.
			if (nameServerProcess != null && nameServerProcess.isAlive()) {
				status = "running";
				return;
			}
			// Error output is merged into standard output and both are discarded, so no output
			// from the child collects in a pipe.
			nameServerProcess = new ProcessBuilder(nameServerCommand()).redirectErrorStream(true)
					.redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
			status = "running";
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * tnameserv.exe no longer ships with the JDK: the same transient naming service comes from
	 * glassfish-corba, started with this JVM on the port that tester.properties names.
	 */
	private static List nameServerCommand() throws Exception {
		List cmd = new ArrayList();
		cmd.add(System.getProperty("java.home") + File.separator + "bin" + File.separator + "java");
		LinkedHashSet parts = new LinkedHashSet();
		// Walks the class loader chain and collects the entries of each URL class loader. The
		// ordered set drops duplicates and keeps first-seen order.
		for (ClassLoader cl = TestCenterState.class.getClassLoader(); cl != null; cl = cl.getParent()) {
			if (cl instanceof URLClassLoader) {
				URL[] urls = ((URLClassLoader) cl).getURLs();
				for (int i = 0; i < urls.length; i++) {
					// toURI can throw. The exception leaves this method, and startNameServer
					// prints it without starting a process.
					parts.add(new File(urls[i].toURI()).getPath());
				}
			}
		}
		parts.add(System.getProperty("java.class.path"));
		cmd.add("-cp");
		cmd.add(String.join(File.pathSeparator, parts));
		cmd.add("com.sun.corba.ee.impl.naming.cosnaming.TransientNameServer");
		// The port option is passed only when both the tester address and its port are known.
		if (TesterLocator.serverAddress != null && TesterLocator.serverAddress.getPort() != null) {
			cmd.add("-ORBInitialPort");
			cmd.add(TesterLocator.serverAddress.getPort());
		}
		return cmd;
	}

	public static void stopNameServer() {
		try {
			if (nameServerProcess != null) {
				// Clearing the reference after destroy lets a later start launch a new process.
				nameServerProcess.destroy();
				nameServerProcess = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static boolean isNameServerRunning() {
		// Reports whether a process reference is held, not whether that process is still alive.
		if (nameServerProcess != null) {
			return true;
		} else {
			return false;
		}
	}
}
