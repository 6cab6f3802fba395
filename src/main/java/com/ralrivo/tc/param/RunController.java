/*
 * Sits between a RunContext and its TestRunController engine, creates the engine on first need,
 * and forwards start, pause, reset and resume. startRun uses the engine's state to choose between
 * a fresh start and a resume. It records whether a start happened and keeps the message of a
 * failure instead of throwing it.
 */
package com.ralrivo.tc.param;

import java.util.List;
import java.util.Vector;

import com.ralrivo.tc.testcase.TestCaseNode;

/**
 * 执行控制器
 *
 */
public class RunController {

	private TestCaseNode testCase = null;

	private RunContext owner = null;

	private String runName;

	private TestRunController engine = null;

	/**
	 * Set only when a fresh start succeeds; a resume does not set it, and nothing here clears it.
	 */
	private boolean started = false;

	private String errorMessage = "";

	public RunController(RunContext owner) {
		this.owner = owner;
	}

	public void startRun(String projectName, String moduleName, String configPath,
			RunRecord[] records) throws Exception {
		boolean force = false;
		try {
			if (getEngine() == null) {
				return;
			}
			 // A start is allowed from ready, success or failed, and paused resumes. Running or
			 // any other state leaves the engine untouched.
			 if ((engine.getRunnerState() == RunState2.STATE_FAILED)
			 || (engine.getRunnerState() == RunState2.STATE_READY)
			 || (engine.getRunnerState() == RunState2.STATE_SUCCESS)) {
				engine.startRun(projectName, configPath, moduleName, force, records);
				started = true;
			} else if (engine.getRunnerState() == RunState2.STATE_PAUSED) {
				engine.resumeRun();
			}
		} catch (Exception e) {
			System.out.println("--------------------------------------------");
			System.out.println("RunstatePane这里有异常");
			System.out.println(e.getMessage());
			System.out.println("RunStatePane.start() throws a  Exception!");
			e.printStackTrace();
			System.out.println("--------------------------------------------");
			// On failure the engine is aborted with code 1 and the message is stored in
			// errorMessage. The exception is not rethrown, so callers see it only through
			// getErrorMessage.
			engine.abortRun(1);
			errorMessage = e.getMessage();
		}
	}

	/**
	 * pauseRun, resetRun, resumeRun and the two list methods use the engine field directly, so
	 * getEngine must have created it first.
	 */
	public void pauseRun() {
		engine.pauseRun();
	}

	public void resetRun() {
		engine.pauseRun();
		engine.reset();
	}

	public void resumeRun() {
		engine.releaseRun();
	}

	/**
	 * Creates the engine on the first call. If construction throws, it prints the trace and
	 * returns null, and a later call tries again. startRun and setTestCase return early on null.
	 */
	public TestRunController getEngine() {
		if (engine == null)
			try {
				engine = new TestRunController(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return engine;
	}

	public boolean isStarted() {
		return started;
	}

	public void setTestCase(TestCaseNode testCase) {
		this.testCase = testCase;
		if (getEngine() == null) {
			return;
		}
		engine.selectCase(testCase);
	}

	public String getRunName() {
		return runName;
	}

	public void setRunName(String runName) {
		this.runName = runName;
	}

	public RunContext getOwner() {
		return owner;
	}

	public Vector findTestCases(String[] results) {
		return engine.getWorkLines(results);
	}

	public List getExecutedList() {
		return engine.getConnectedIps();
	}

	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	public RunContext getRunConfig() {
		return owner;
	}
}
