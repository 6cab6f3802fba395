/*
 * Declares what a run engine must offer: starting a test, reset, stop, resume, state and run-mode
 * setting, adding or removing cases and records, and lookups of cases and executed items.
 * RunController.startRun compares the engine's state against the state codes declared here.
 */
package com.ralrivo.tc.param;

import com.ralrivo.tc.testcase.NodeOperations;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.tester.TesterLocator;

import java.util.List;
import java.util.Vector;

/**
 * 运行状态接口
 *
 */
public abstract interface RunState2 {
	public static final int NO_STATE = -1;
	public static final int STATE_READY = 0;
	public static final int STATE_RUNNING = 1;
	public static final int STATE_PAUSED = 2;
	public static final int STATE_SUCCESS = 3;
	public static final int STATE_FAILED = 4;
	
	/**
	 * Indexed by state code, so entries 0 to 4 match STATE_READY through STATE_FAILED. NO_STATE
	 * (-1) has no entry and would fall outside the array.
	 */
	public static final String STATE_LABELS[] = {"准备", "运行", "暂停", "成功", "失败"};

	public abstract void startTest(String caseFullName, TestCaseNode testCase,
			Vector records, String suiteName, boolean force) throws Exception;

	public abstract void reset();

	public abstract void setState(int state);

	public abstract void addTestCase(NodeOperations node);

	public abstract void removeTestCase(NodeOperations node);

	public abstract int getState();

	public abstract void resume() throws Exception;

	public abstract TesterLocator getRunnerResources();

	public abstract void stop();

	public abstract void setRunMode(int mode);

	public abstract Vector findTestCases(String[] keys);

	public abstract List getExecutedList();

	public abstract void addRecords(RunRecord[] records);

	public abstract void removeRecords(RunRecord[] records);
}
