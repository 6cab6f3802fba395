/*
 * Sits between RunContext and a RunExecutor that it creates lazily, and decides from the
 * executor's state whether a start request begins a new round or resumes a paused one. It keeps
 * the owning context, which the executor reads the operator id from, plus a finished flag and the
 * last error message. Failures during a start are printed, not rethrown: the executor's state is
 * forced to 1 and the message is kept for getErrorMessage.
 */
package com.ralrivo.tc.h.run;

import com.ralrivo.tc.param.RunRecord;
import com.ralrivo.tc.testcase.TestCaseNode;

import java.util.List;
import java.util.Vector;

public class RunController {

	//被执行的用例
	private TestCaseNode testCase = null;
	
	//运行流程控制器
	private RunContext owner = null;;
	
	private String name;
	
	//流程执行器
	private RunExecutor executor = null;

	private boolean finished = false;

	private String errorMessage="";

	
	public RunController(RunContext owner) {
		this.owner = owner;
	}
	

	public void startRun(String suiteName, String desc, String suiteTag, RunRecord[] steps) throws Exception  {
		// Passed to run2 as its fileServer argument, so this path always runs with false.
		boolean b = false;
		try{
		// Creates the executor if needed. It is null only if its constructor threw.
		if (this.getExecutor() == null)
			return;
		//状态为准备、成功或失败时，进入新一轮执行
		if (executor.getState() == 4 || executor.getState() == 0
				|| executor.getState() == 3) {
			// The arguments are reordered for run2: the suite name goes in as log, the tag as
			// plan, then the description.
			executor.run2(suiteName,suiteTag,desc, b, steps);
			finished = true;
			return;
		}
		// Paused state 2 resumes through next. States 1 and -1 fall through and do nothing.
		if (executor.getState() == 2) {
			executor.next();
			return;
		}
	}catch(Exception ex){
		System.out.println("--------------------------------------------");
		System.out.println("RunstatePane这里有异常");
		System.out.println(ex.getMessage());
		System.out.println("RunStatePane.start() throws a  Exception!");
		ex.printStackTrace();
		System.out.println("--------------------------------------------");
		// Marks the executor with state 1 and keeps the message so callers can read it through
		// getErrorMessage.
		this.executor.setState(1);
		this.errorMessage=ex.getMessage();
	}
	}
	public void stop() {
		executor.stop();
	}
	public void abort() {
		executor.stop();
		executor.finish2();
	}
	public void start() {
		executor.start();
	}
	/**
	 * 获取执行器，执行器在这里实例化
	 */
	public RunExecutor getExecutor() {
		// Lazy creation. If the constructor throws, the trace is printed and null is returned, so
		// the next call tries again.
		if (executor == null)
			try {
				executor = new RunExecutor(this);
			} catch (Exception e) {
				e.printStackTrace();
			}
		return executor;
	}
	
	public boolean isFinished(){
		
		return finished;
	}
	
	public void setTestCase(TestCaseNode testCase){
		this.testCase = testCase;
		
		// Selecting the case clones and stores it the first time a different instance is given.
		if(this.getExecutor() == null) return ;
		//在这里选择执行项，为克隆对象，并入库
		executor.selectCase(testCase);

		
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public RunContext getOwner() {
		return owner;
	}


	public Vector runSelected(String[] items) throws Exception {
		// Uses the field directly, so the executor must already exist, for example through
		// setTestCase, startRun or getExecutor; otherwise this throws a NullPointerException.
		return executor.runSelected(items);
		
	}


	public List getStepList() {
		return executor.getStepList();
	}


	public String getErrorMessage() {
		return errorMessage;
	}


	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	
	
}
