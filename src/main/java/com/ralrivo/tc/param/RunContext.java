/*
 * Collects the parameters of one run through setters and drives that run through a RunController,
 * which the constructor creates with this object as its owner. A caller sets the names, test case,
 * records and timeout, calls prepareRun to give the run name and case to the controller, then
 * calls executeRun to start. Pause, resume, reset and finish go straight to the controller's
 * engine. A run of a plan set is also written as a record through the ExecDao taken from the DAO
 * factory at construction.
 */
package com.ralrivo.tc.param;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.ExecDao;
import com.ralrivo.tc.testcase.TestCaseNode;

import java.util.List;
import java.util.Vector;

import org.hibernate.Session;

/**
 * 执行上下文
 */
public class RunContext implements com.ralrivo.tc.executor.ETCExecutor {

	public int retryCount = 0;

	// 工程名称
	private String projectName;
	// 模块名称
	private String moduleName;
	// 配置名称
	private String configPath;
	//用例名称
	private String suiteName;
    // 用例 名称
    private String caseName;
	// 超时值
	private Integer timeout;
	// 组件树
	private TestCaseNode testCase;
	// 封装了引擎控制动作的 Runner
	private RunController runner;
	// 报告路径
	private String reportPath;
	// 执行记录
	private RunRecord[] records = null;
	//执行完成
    private boolean finished = false;
    //状态文本
    private String statusText = "";
    
    
    /**
     * Fetched once per context; executeRun gives it a new Hibernate session each time it records a
     * plan run.
     */
    private ExecDao configStore = DaoFactoryImpl.getInstance().getExecDao();

	public RunContext( ) {
		// 创建Runner
		this.runner = new RunController(this);
	}

	/**
	 * 准备：设置runner的名称和用例
	 */
	public void prepareRun() {
		// The run name comes from caseName, not from the test case node's own name.
		runner.setRunName(caseName);
		runner.setTestCase(testCase);
		
	}

	/**
	 * 开始：执行任务
	 */
	public void executeRun() throws Exception {
		
		// Selects the case on the engine again, so a case set after prepareRun is the one that
		// runs. The controller's setTestCase also creates the engine if it does not exist yet.
		runner.setTestCase(testCase);
		// The controller catches exceptions thrown by the engine during start, so the plan record
		// below is still written after a failed start.
		runner.startRun(projectName, moduleName, configPath, records);
		// a plan's run goes into the plan's run list (planlog, in the project's schema)
		if ("plan_set".equals(testCase.getSetName())) {
			com.ralrivo.tc.runview.RunRecord plan = new com.ralrivo.tc.runview.RunRecord();
			plan.setName(configPath);
			Session session = HibernateSessionFactory.getSession();
			// The schema name is built from timeout, which holds the project number: timeout 12
			// selects catalog testcenter_12. timeout must therefore be set before a plan-set run,
			// since it is also converted with toString two lines below.
			session.connection().setCatalog("testcenter_" + timeout);
			configStore.setSession(session);
			configStore.addRunRecord(plan, timeout.toString(), projectName);
			session.close();
		}
	}

	/**
	 * 继续执行任务 
	 */
	public void resume() {
		// Resume maps to the engine's releaseRun; the engine's resumeRun is reached through
		// finishRun instead.
		runner.getEngine().releaseRun();
	}

	public void clearState() {
	}

	/**
	 * 暂停：暂停正在执行的任务
	 */
	public void pauseRun() {
		runner.getEngine().pauseRun();
	}

	/**
	 * 停止：停止正在执行的任务
	 */
	public void resetRun() {
		// 首先让引擎暂停执行
		pauseRun();
		runner.getEngine().reset();
	}

	/**
	 * 结束
	 */
	public void finishRun() throws Exception{
		runner.getEngine().resumeRun();
	}

	public  int getStatusCode() {
		return getRunner().getEngine().getRunner().getState();
	}

	 public  int getPassedCount() {
	     return getRunner().getEngine().getTotalCount();
	 }

	 public  int getFailedCount() {
	       return getRunner().getEngine().getLastStatus();
	 }

	 public  int getSkippedCount() {
	    return getRunner().getEngine().getSuccessCount();
	 }

	 public  int getErrorCount() {
	    return getRunner().getEngine().getSkipCount();
	 }

	 public  int getProgress() {
	    return getRunner().getEngine().getFailCount();
	 }

	 public  int getTotalSteps() {
	    return getRunner().getEngine().getErrorCount();
	 }

	 public  String getCurrentName() {
	    return getRunner().getEngine().getLog();
	 }

	 public  long getStartTime(){
	    return getRunner().getEngine().getRemainingMs();
	 }

	 public  String getCurrentPath(){
	    return getRunner().getEngine().getElapsedText();
	 }

	 public  String getCurrentMessage(){
	    return getRunner().getEngine().getRemainingText();
	 }

	 public  String getCurrentStatus(){
	    return getRunner().getEngine().getStartTime();
	 }

	 
	/**
	 * @return the projectName
	 */
	public String getProjectName() {
		return projectName;
	}

	/**
	 * @param projectName
	 *            the projectName to set
	 */
	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	/**
	 * @return the moduleName
	 */
	public String getModuleName() {
		return moduleName;
	}

	/**
	 * @param moduleName
	 *            the moduleName to set
	 */
	public void setModuleName(String moduleName) {
		this.moduleName = moduleName;
	}

	/**
	 * @return the configPath
	 */
	public String getConfigPath() {
		return configPath;
	}

	/**
	 * @param configPath
	 *            the configPath to set
	 */
	public void setConfigPath(String configPath) {
		this.configPath = configPath;
	}

	/**
	 * @return the caseName
	 */
	public String getCaseName() {
		return caseName;
	}

	/**
	 * @param caseName
	 *            the caseName to set
	 */
	public void setCaseName(String caseName) {
		this.caseName = caseName;
	}

	public RunController getRunner() {
		return runner;
	}

	public void setRunner(RunController runner) {
		this.runner = runner;
	}

	public int getEngineState() {
		// Returns the same engine state that RunController.startRun compares with the RunState2
		// codes: 0 ready, 1 running, 2 paused, 3 success, 4 failed.
		return runner.getEngine().getRunnerState();
	}

	public TestCaseNode getTestCase() {
		return testCase;
	}

	public void setTestCase(TestCaseNode testCase) {
		this.testCase = testCase;
	}
	
	public String getTestCaseName(){
		// Returns null when no test case has been set yet.
		return testCase == null ? null:testCase.getName();
	}
	
	
	public void setSuiteName(String suiteName) {
		this.suiteName = suiteName;
	}

	public ExecDao getConfigStore() {
		return configStore;
	}

	public List getExecutedList() {
		// The controller reads its engine field directly here and in findTestCases, so the engine
		// must already exist, for example after prepareRun or executeRun.
		return runner.getExecutedList();
	}

	public Vector findTestCases(String[] results) {
		return runner.findTestCases(results);
	}

	public boolean isStarted() {
		return runner.isStarted();
	}

	public RunRecord[] getRecords() {
		return records;
	}

	public void setRecords(RunRecord[] records) {
		this.records = records;
	}
	
	public Integer getTimeout() {
		return timeout;
	}

	public void setTimeout(Integer timeout) {
		this.timeout = timeout;
	}

	public String getReportPath() {
		return reportPath;
	}

	public void setReportPath(String reportPath) {
		this.reportPath = reportPath;
	}

	public boolean isFinished() {
		return finished;
	}

	public void setFinished(boolean finished) {
		this.finished = finished;
	}

	public String getStatusText() {
		return statusText;
	}

	public void setStatusText(String statusText) {
		// A null argument is ignored, so statusText keeps its previous value and is never null.
		if(statusText != null)
		   this.statusText = statusText;
	}

	
	/**
	 * 运行环境：TestScheduler 经 getTask().getRunConfig() 读取运行参数。
	 * 运行号即工程号（setTimeout 存放工程号），执行者即运行名称，版本即运行描述。
	 */
	public RunController getTask() {
		return runner;
	}

	public Integer getRunId() {
		return timeout;
	}

	public String getTester() {
		return projectName;
	}

	public String getExecuteType() {
		return moduleName;
	}

	public String getReportDir() {
		return reportPath;
	}

	/**
	 * The work directory and the report directory are the same path.
	 */
	public String getWorkDir() {
		return reportPath;
	}

	// 失败时不删除已记录的组件结果，不截屏
	public boolean isPersistEnabled() {
		return false;
	}

	public Integer getScreenshotFlag() {
		return 0;
	}

	// 已用时间（"D日HH时mm分ss秒"），运行结束时据此写入结束时间
	public String getSyncKey() {
		return runner.getEngine().getElapsedText();
	}

}
