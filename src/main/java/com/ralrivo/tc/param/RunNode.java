/*
 * Holds the run status, run count and latest run record of one test node, and exposes them through
 * RunNodeInfo.
 */
package com.ralrivo.tc.param;

import com.ralrivo.tc.testcase.TestNode;

public class RunNode implements RunNodeInfo {
	// 用例信息
	private TestNode testCase;

	// 执行状态
	private int status = RunNodeInfo.STATUS_UNKNOWN;

	// 执行次数
	private int count = 0;
	
	// 最新的执行记录
	private RunRecord record;
	
	/**
	 * 获取用例信息，状态不是 0 或 1 时返回 null
	 */
	public TestNode getTestCase() {
		// Status starts at STATUS_UNKNOWN (-1), so the node stays hidden until setStatus gives 0
		// or 1. For example, status 2 returns null.
		if ((status != 0) && (status != 1)) {
			return null;
		}
		return testCase;
	}

	/**
	 * 获取状态
	 */
	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setTestCase(TestNode testCase) {
		this.testCase = testCase;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setRecord(RunRecord record) {
		this.record = record;
	}
	
	public RunRecord getRecord() {
		return record;
	}
	
}
