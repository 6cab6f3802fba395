/*
 * Declares the numeric run states, their display labels and the operations RunExecutor hands off
 * to. The executor calls these to start, pause, resume, stop and select steps. Ready, success and
 * failure (0, 3, 4) let RunController start a new round, and paused (2) lets it resume.
 */
package com.ralrivo.tc.h.run;

import com.ralrivo.tc.param.RunRecord;
import com.ralrivo.tc.tester.TesterLocator;
import com.ralrivo.tc.testcase.NodeOperations;
import com.ralrivo.tc.testcase.TestCaseNode;

import java.util.List;
import java.util.Vector;

public interface RunState {
	int STATE_NONE = -1;
	int STATE_READY = 0;
	int STATE_RUNNING = 1;
	int STATE_PAUSED = 2;
	int STATE_SUCCESS = 3;
	int STATE_FAILED = 4;

	/**
	 * Indexed by state code 0 to 4. STATE_NONE (-1) has no label.
	 */
	String[] STATE_LABELS = { "准备", "运行", "暂停", "成功", "失败" };

	/**
	 * The fourth parameter is filled with a description by RunExecutor.run2, and steps is passed
	 * as null there.
	 */
	void run(String log, TestCaseNode testCase, Vector steps, String plan,
			boolean fileServer) throws Exception;

	void stop();

	void setPhase(int i);

	void setListener(NodeOperations owner);

	void addListener(NodeOperations executor);

	int getState();

	void proceed() throws Exception;

	TesterLocator getReport();

	void begin();

	void setState(int i);

	List getStepList();

	void setSteps(RunRecord[] steps);

	void prepareSteps(RunRecord[] steps);

	Vector runSelected(String[] items) throws Exception;
}
