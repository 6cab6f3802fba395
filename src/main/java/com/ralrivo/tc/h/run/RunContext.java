/*
 * Holds the settings for one test run (name, description, tag, step name, test case, steps,
 * operator and result settings) and forwards lifecycle calls and progress queries to a
 * RunController and, through it, to that controller's RunExecutor. The constructor creates the
 * controller with this object as its owner, and the executor later reads the operator id back from
 * here. prepare and execute pass the test case to the controller, which has the executor clone and
 * store it; execute then starts or resumes the run. The operator id must be set before that point,
 * because selecting a new case calls toString on it.
 */
package com.ralrivo.tc.h.run;

import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.ExecDao;
import com.ralrivo.tc.param.RunRecord;
import com.ralrivo.tc.testcase.TestCaseNode;

import java.util.List;
import java.util.Vector;

//基于Context模式，为客户提供一个统一的接口
public class RunContext {
	
	private String name;
	
	private String description;
	
	private String tag;
   
	private String groupName;
	
	private String stepName;
	
	private Integer operatorId;
	
	//默认状态
	public int stateCode = 0;

	
	private TestCaseNode testCase;
	
	private RunController controller;//运行控制器
	
	/**
	 * Fetched from the DAO factory when the object is built and only handed out through getConfig;
	 * no method here uses it.
	 */
	private ExecDao  config = DaoFactoryImpl.getInstance().getExecDao();;
    
	/**
	 * Passed to the controller on execute; it stays null unless setSteps is called first.
	 */
	private RunRecord[] steps = null;;


	
	public RunContext() {
		// The controller keeps this back-reference, and the executor goes through it to read the
		// operator id.
		controller = new RunController(this);
	}


	/**
	 * The controller's name comes from stepName, not from name. Setting the test case makes the
	 * executor clone and store it, unless it is the same instance that was selected last time.
	 */
	public void prepare() {
		    controller.setName(stepName);
		    controller.setTestCase(testCase);
	}
	/**
	 * The test case is sent again, which does nothing if it is unchanged. startRun begins a new
	 * round in state 0, 3 or 4, resumes in state 2, and catches exceptions from the run itself.
	 */
	public void execute() throws Exception {
		controller.setTestCase(testCase);
		
		//执行
		controller.startRun(name,description,tag,steps);
	}
	//执行，即运行状态变更
	public void start() {
		// Calls begin on the executor's RunState.
		controller.getExecutor().start();
	}
	//重置
	public void reset() {
		
	}
	//停止
	public void stop() {
		controller.getExecutor().stop();
	}
	//中止/取消
	public void abort() {
		// Stops first, then sets the RunState phase to 3 through finish2.
		this.stop();
		controller.getExecutor().finish2();
	}
	//继续执行
	public void proceed() throws Exception {
		controller.getExecutor().next();
	}
	public int getState() {
		// This reads the same RunState value as getCurrentState, only through getRunState instead
		// of the executor's getState.
		return getController().getExecutor().getRunState().getState();
	}
	
	public int getTotal() {
		return getController().getExecutor().getTotal();
	}
	public int getRunCount() {
		return getController().getExecutor().getRunCount();
	}
	public int getPassCount() {
		return getController().getExecutor().getPassCount();
	}
	public int getFailCount() {
		return getController().getExecutor().getFailCount();
	}
	public int getErrorCount() {
		return getController().getExecutor().getErrorCount();
	}
	public int getSkipCount() {
		return getController().getExecutor().getSkipCount();
	}
	
	public String getLog() {
		return getController().getExecutor().getLog();
	}
	
	public long getEstimate() {
		// Remaining time in milliseconds. Each completed case recalculates it, and the executor's
		// timer lowers it once a second.
		return getController().getExecutor().getEstimate();
	}
	
	public String getCurrentStep() {
		return getController().getExecutor().getCurrentStep();
	}
	
	public String getElapsedText() {
		return getController().getExecutor().getElapsedText();
	}
	
	public String getEndTime() {
		return getController().getExecutor().getEndTime();
	}


	public String getName() {
		return name;
	}


	public void setName(String name) {
		this.name = name;
	}


	public String getDescription() {
		return description;
	}


	public void setDescription(String description) {
		this.description = description;
	}


	public ExecDao getConfig() {
		return config;
	}


	public String getTag() {
		return tag;
	}


	public void setTag(String tag) {
		this.tag = tag;
	}


	public String getStepName() {
		return stepName;
	}


	public void setStepName(String stepName) {
		this.stepName = stepName;
	}


	public Integer getOperatorId() {
		return operatorId;
	}


	public void setOperatorId(Integer operatorId) {
		this.operatorId = operatorId;
	}
	public int getCurrentState() {
		return getController().getExecutor().getState();
	}


	public TestCaseNode getTestCase() {
		return testCase;
	}


	public void setTestCase(TestCaseNode testCase) {
		this.testCase = testCase;
	}


	public RunController getController() {
		return controller;
	}


	public void setController(RunController controller) {
		this.controller = controller;
	}


	public String getTestCaseName() {
		// Returns null when no test case is set, instead of throwing.
		return testCase == null ? null : testCase.getName();
	}


	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}


	public List getStepList() {
		return this.controller.getStepList();
	}


	/**
	 * Any exception from the controller, including one thrown before the executor exists, ends up
	 * as a null return, so callers must check for null.
	 */
	public Vector runSelected(String[] items) {
		try{
			return this.controller.runSelected(items);
		}catch(Exception ex){
			return null;
		}
		
	}
	public boolean isFinished(){
		// Turns true once startRun has finished a new round. The controller shown never sets it
		// back to false.
		return this.controller.isFinished();
		
	}


	public RunRecord[] getSteps() {
		return steps;
	}


	public void setSteps(RunRecord[] steps) {
		this.steps = steps;
	}

	// 运行设置（TestRunScheduler 经 RunContext2.getSettings() 读取）：工程号、执行者、截屏模式（1 附加结果截屏）、结果目录
	private Integer runId;
	private String userName;
	/**
	 * Starts at 0. A value of 1 means result screenshots are attached.
	 */
	private Integer mode = Integer.valueOf(0);
	private String resultDir;

	public Integer getRunId() {
		return runId;
	}

	public void setRunId(Integer runId) {
		this.runId = runId;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public Integer getMode() {
		return mode;
	}

	public void setMode(Integer mode) {
		this.mode = mode;
	}

	public String getResultDir() {
		return resultDir;
	}

	public void setResultDir(String resultDir) {
		this.resultDir = resultDir;
	}


}
