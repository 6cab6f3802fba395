/*
 * Tracks one test run for a RunController. It selects a case tree and saves a copy of it, passes
 * start, pause, stop and release requests to a TestRunner, and receives that runner's events as
 * its NodeOperations listener. The runner delivers those events on its own dispatch thread. That
 * thread starts and cancels a once-a-second Timer here and calls removeNode, setMode and
 * setStatus, which update the counters, the remaining-time estimate and the log text. Each
 * database call opens a Hibernate session, sets it on a DAO and closes it afterwards.
 */
package com.ralrivo.tc.param;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TestCaseDao3;
import com.ralrivo.tc.dao.TestPlanDao2;
import com.ralrivo.tc.testcase.AllCaseSet;
import com.ralrivo.tc.testcase.NodeOperations;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.testcase.TestNode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import org.hibernate.Session;

public class TestRunController implements NodeOperations {
	
	/**
	 * Supplies the run name that the runner uses to find its workers, and the owner whose timeout
	 * goes into every DAO call.
	 */
	private RunController context = null;
	
	/**
	 * Clone of selectedCase with its node name cleared; this copy is the one saved and handed to
	 * the runner.
	 */
	private TestCaseNode currentCase = null;
	
	/**
	 * 当前选取的测试集
	 */
	private TestCaseNode selectedCase = null;
	
	/**
	 * 运行管理器
	 */
	private RunState2 runner = null;
	
	/**
	 * 用例总数
	 */
	private int totalCount = 0;
	
	/**
	 * 用例运行状态
	 */
	private int lastStatus = 0;
	
	/**
	 * 成功用例数
	 */
	private int successCount = 0;
	
	/**
	 * 略过用例数
	 */
	private int skipCount = 0;
	
	/**
	 * 失败用例数
	 */
	private int failCount = 0;
	
	/**
	 * 错误用例数
	 */
	private int errorCount = 0;
	
	/**
	 * 日志记录
	 */
	private StringBuffer output = new StringBuffer("");
	
	/**
	 * 运行用时
	 */
	private String elapsedText = "";
	
	/**
	 * 剩余用时
	 */
	private String remainingText = "0日00时00分00秒";
	
	/**
	 * 开始时间
	 */
	private String startTimeText = "";
	
	/**
	 * 本地时间同 UTC 时间之间的偏移 毫秒
	 */
	public static final long zoneOffset = Calendar.getInstance().get(Calendar.ZONE_OFFSET);
	
	/**
	 * 时分秒时间格式
	 */
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH时mm分ss秒");
	
	/**
	 * 日时分秒时间格式
	 */
	private SimpleDateFormat dayTimeFormat = new SimpleDateFormat("D日HH时mm分ss秒");
	
	/**
	 * 已用时间  减去本地时间和 UTC 时间之间的偏移 毫秒
	 */
	private long elapsedMs = 0 - zoneOffset;
	
	/**
	 * 剩余时间
	 */
	private long remainingMs = 0;
	
	/**
	 * 计时器
	 */
	private Timer timer = null;
	
	/**
	 * 剩余时间宽容量
	 */
	private long overtimeGrace = 6000;
	
	/**
	 * Used by countRecords and hasRecord, which set a freshly opened session on it before each
	 * query.
	 */
	private TestCaseDao3 caseDao = DaoFactoryImpl.getInstance().getTestCaseDao3(); // 获取Dao工厂单例
	
	/**
	 * Saves the copied case tree in selectCase and startRun, passing the owner's timeout as text.
	 */
	private TestPlanDao2 recordDao = DaoFactoryImpl.getInstance().getTestPlanDao2(); // 获取Dao工厂单例
	
	private String caseId;
	
	private Integer level;
	
	
	
	

	public Integer getLevel() {
		return level;
	}

	public void setLevel(Integer level) {
		this.level = level;
	}

	public String getCaseId() {
		return caseId;
	}

	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}

	/**
	 * Creates a TestRunner bound to this controller and registers this object as its listener, so
	 * runner events reach execute, reset, removeNode, setMode and setStatus here.
	 */
	public TestRunController(RunController context) throws Exception {
		this.context = context;
		runner = new TestRunner(this);
		runner.addTestCase(this);
		dayTimeFormat.setTimeZone(TimeZone.getDefault());
	}
	
	/**
	 * Selecting the object already held as selectedCase does nothing, so no second copy is saved;
	 * otherwise the case is flagged, stored, cloned with its node name cleared, and the clone is
	 * written through recordDao.
	 */
	public void selectCase(TestCaseNode testCase) {
		if(this.selectedCase == testCase){
			
		}else{
			testCase.setFlag(true);
			this.selectedCase = testCase;
			this.currentCase = (TestCaseNode)selectedCase.clone();
			this.currentCase.setNodeName(null);
			Session session = openSession();
			recordDao.setSession(session);
			recordDao.createTestCase(currentCase.getName(),currentCase.getValue(),currentCase,context.getOwner().getTimeout().toString());
			closeSession(session);
		}
	}
	
	/**
	 * Runs every 1000 ms on the Timer thread started by execute. It adds a second to elapsedMs and
	 * takes a second off remainingMs only while at least a second is left, so a zero or negative
	 * estimate stays as it is.
	 */
	public class ElapsedTask extends TimerTask{
		@Override
		public void run(){
			elapsedMs = elapsedMs + 1000;
			setElapsedText(formatElapsed(elapsedMs - zoneOffset));
			if(remainingMs >= 1000){
				remainingMs = remainingMs - 1000;
				setRemainingText(formatElapsed(remainingMs - zoneOffset));
			}
		}
	}
	
	/**
	 * Reads a millisecond count as a duration through a local-zone Calendar: day of year minus one
	 * gives days, then hours, minutes and seconds padded with spaces to two characters. Callers
	 * subtract zoneOffset so the local fields match the raw count; e.g. 3,661,000 ms prints "0日 1时
	 * 1分 1秒".
	 */
	private String formatElapsed(long time){
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(time);
		return String.format("%d日%2d时%2d分%2d秒",(calendar.get(Calendar.DAY_OF_YEAR) - 1),calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE),calendar.get(Calendar.SECOND));
	}
	
	/**
	 * Counts stored records for the case id within the owner's timeout, on a session opened and
	 * closed around the one query.
	 */
	public int countRecords(String caseId) throws Exception {
		Session session = openSession();
		caseDao.setSession(session);
		int no = caseDao.countByKey(caseId,context.getOwner().getTimeout());
		closeSession(session);
		return no;
	}
	
	/**
	 * Same session pattern as countRecords, asking only whether any record exists.
	 */
	public boolean hasRecord(String caseId) throws Exception {
		Session session = openSession();
		caseDao.setSession(session);
		boolean exists = caseDao.existsByKey(caseId,context.getOwner().getTimeout());
		closeSession(session);
		return exists;
	}
	
	public RunController getContext() {
		return context;
	}

	/**
	 * 开始执行
	 * @param runName
	 * @param engine
	 * @param userId
	 * @param keepOnError
	 * @param runRecord
	 * @throws Exception
	 */
	public void startRun(String runName,String engine, String userId,
			boolean keepOnError,RunRecord[] runRecord) throws Exception {
		// Counters and both time values restart at zero so nothing from an earlier run carries
		// over.
		this.totalCount = 0;
		this.failCount = 0;
		this.successCount = 0;
		this.lastStatus = 0;
		this.errorCount = 0;
		this.skipCount = 0;
		this.elapsedMs = 0;
		this.remainingMs = 0;
		// The start time shows only hours, minutes and seconds; execute sets it again when the
		// runner's start event arrives.
		this.setStartTime(timeFormat.format(new Date(System.currentTimeMillis())));
		// States 3 and 4 mean the previous run ended, so a fresh clone of selectedCase is made and
		// saved; selectedCase must already be set by selectCase or restartRun.
		if(runner.getState() == 3 || runner.getState() == 4){
			this.currentCase = (TestCaseNode)this.selectedCase.clone();
			this.currentCase.setNodeName(null);
			Session session = openSession();
			recordDao.setSession(session);
			recordDao.createTestCase(currentCase.getName(), currentCase.getValue(),currentCase,context.getOwner().getTimeout().toString());
			closeSession(session);
		}
		// First drops this run's workers whose name, base name and type match no record, then
		// submits the matching index-0 workers to the runner's pool, all before startTest marks
		// the runner as running.
		runner.removeRecords(runRecord);
		runner.addRecords(runRecord);
		// keepOnError becomes the runner's loopTest flag; startTest throws if the runner is
		// running or paused.
		runner.startTest(runName, currentCase,null, userId, keepOnError);
	}
	
	/**
	 * 开始执行
	 * @param runName
	 * @param currentCase
	 * @param engine
	 * @param userId
	 * @param keepOnError
	 * @param runRecord
	 * @throws Exception
	 */
	public void restartRun(String runName,TestCaseNode currentCase,String engine, String userId,
			boolean keepOnError,RunRecord[] runRecord) throws Exception {
		// Example: if the runner is in state 4 and the same case object is passed again,
		// selectCase does nothing and startRun makes the new copy. If the runner is idle and a
		// different case is passed, selectCase copies and saves it.
		if((runner.getState() == 3 || runner.getState() == 4) && this.selectedCase != currentCase){
			// startRun makes and stores the copy of the selected case in these states
			currentCase.setFlag(true);
			this.selectedCase = currentCase;
		}else{
			this.selectCase(currentCase);
		}
		this.startRun(runName, engine, userId, keepOnError, runRecord);
	}
	
	/**
	 * The runner pauses only while running; in any other state this call has no effect.
	 */
	public void pauseRun(){
		runner.reset();
	}
	
	
	/**
	 * Ends the run with state 3: workers are stopped and dropped, listeners receive reset, and the
	 * hub is stopped.
	 */
	public void stopRun() {
		runner.setState(3);
	}
	
	/**
	 * Releases the runner; its dispatch loop ends, so no later events reach this controller.
	 */
	public void releaseRun(){
		runner.stop();
	}
	
	/**
	 * Marks the runner ended and drops its workers without queueing a stop event; only mode 2 also
	 * stops the hub.
	 */
	public void abortRun(int runMode){
		runner.setRunMode(runMode);
	}
	
	/**
	 * Called on the dispatch thread for each case-start event. Nodes without a suite are ignored,
	 * including the log line. Type-2 nodes outside an AllCaseSet add to successCount or failCount
	 * by whether their state is STATE_FAILED; type-0 nodes add to skipCount or errorCount the same
	 * way.
	 */
	public void removeNode(TestNode node) {
		if(node == null){
			return;
		}
		TestCaseNode suite = node.getSuite();
		if(suite != null){
			if(node.getType() == 2 && !(suite instanceof AllCaseSet)){
				if(node.getState() == TestNode.STATE_FAILED){
					this.successCount++;
				}else{
					this.failCount++;
				}
				// Scales elapsed time by undone/done cases; done is at least 1 after the increment
				// above, so it never divides by zero. Example: 20,000 ms elapsed, totalCount 10, 4
				// done gives 30,000, plus the 6,000 ms grace makes 36,000. A totalCount below the
				// done count gives a negative estimate.
				double avg = (elapsedMs) * (totalCount - (successCount + failCount))/ (double)(successCount + failCount);
				if(avg > 1000){
					remainingMs = Math.round(avg) + overtimeGrace;
				}else{
					remainingMs = Math.round(avg);
				}
				
			}else if(node.getType() == 0){
				if(node.getState() == TestNode.STATE_FAILED){
					skipCount++;
				}else{
					errorCount++;
				}
			}
			
			// TYPE_NAMES and STATE_LABELS are indexed directly by the node's type and state codes.
			appendLog(TestNode.TYPE_NAMES[node.getType()] + " [" + node.getPath() + "] 运行 ["
					+ TestNode.STATE_LABELS[node.getState()] + "]");
		}
	}
	

	public void resumeRun() throws Exception {
		runner.resume();
	}

	/**
	 * Runs on the runner's start event. The null check keeps a single Timer, and reset clears it
	 * so the next run gets a new one. The first tick fires at once, so elapsed time reads one
	 * second immediately.
	 */
	public void execute() {
		if(timer == null){
			this.setStartTime(timeFormat.format(new Date(System.currentTimeMillis())));
			timer = new Timer();
			timer.schedule(new ElapsedTask(), 0, 1000);
		}
	}
	
	/**
	 * Runs on the runner's stop event; the elapsed text and the counters keep their last values.
	 */
	public void reset(){
		if(timer != null){
		  timer.cancel();
		  timer = null;
		}
		this.setRemainingText("0日00时00分00秒");
	}
	
	/**
	 * Each entry ends with a newline; nothing in this class clears the buffer, so getLog returns
	 * every entry since construction.
	 */
	public void appendLog(String log) {
		this.output.append(log + "\n");
	}
	
	public void setContext(RunController context) {
		this.context = context;
	}

	public void addNode(TestNode node) {
		
	}

	/* (non-Javadoc)
	 * @see com.ralrivo.tc.testcase.NodeOperations#finish()
	 */
	public void finish() {
		
	}


	/* (non-Javadoc)
	 * @see com.ralrivo.tc.testcase.NodeOperations#setStatus(int)
	 */
	public void setStatus(int currentStatus) {
		// Receives the CounterSet's run count from the runner's status-6 event.
		this.lastStatus = currentStatus;
		
	}


	/* (non-Javadoc)
	 * @see com.ralrivo.tc.testcase.NodeOperations#setMode(int)
	 */
	public void setMode(int totalCount) {
		// Receives the CounterSet's total from the status-5 event; removeNode uses it for the
		// remaining-time estimate.
		this.totalCount = totalCount;
		
	}


	/* (non-Javadoc)
	 * @see com.ralrivo.tc.testcase.NodeOperations#handle(java.lang.Object, java.lang.Object[])
	 */
	public void handle(Object param0, Object[] param1) {
		
	}
	
	public int getRunnerState(){
		return runner.getState();
	}
	
	/**
	 * Registers the names with the runner's locator and returns a copy of this run's worker list,
	 * empty when none exist.
	 */
	public Vector getWorkLines(String[] executeArgsArray){
		return runner.findTestCases(executeArgsArray);
	}
	
	/**
	 * Addresses reported by the locator that no registered worker, in any run, is named after.
	 */
	public List getConnectedIps(){
		return runner.getExecutedList();
	}
	
	//getSetters
	public int getTotalCount() {
		return totalCount;
	}

	public int getLastStatus() {
		return lastStatus;
	}

	public int getSuccessCount() {
		return successCount;
	}

	public int getSkipCount() {
		return skipCount;
	}

	public int getFailCount() {
		return failCount;
	}

	public int getErrorCount() {
		return errorCount;
	}

	public static long getZoneOffset() {
		return zoneOffset;
	}

	public SimpleDateFormat getTimeFormat() {
		return timeFormat;
	}

	public SimpleDateFormat getDayTimeFormat() {
		return dayTimeFormat;
	}

	public long getElapsedMs() {
		return elapsedMs;
	}

	public long getRemainingMs() {
		return remainingMs;
	}

	public Timer getTimer() {
		return timer;
	}

	public long getOvertimeGrace() {
		return overtimeGrace;
	}

	public TestCaseDao3 getCaseDao() {
		return caseDao;
	}

	public TestPlanDao2 getRecordDao() {
		return recordDao;
	}

	public String getLog(){
		return output.toString();
	}

	public RunState2 getRunner() {
		return runner;
	}


	public TestCaseNode getCurrentCase() {
		return currentCase;
	}


	public TestCaseNode getSelectedCase() {
		return selectedCase;
	}


	public String getElapsedText() {
		return elapsedText;
	}

	public void setElapsedText(String elapsedText) {
		this.elapsedText = elapsedText;
	}

	public void setRemainingMs(long remainingMs) {
		this.remainingMs = remainingMs;
	}

	public String getRemainingText() {
		return remainingText;
	}

	public void setRemainingText(String remainingText) {
		this.remainingText = remainingText;
	}

	public String getStartTime() {
		return startTimeText;
	}

	public void setStartTime(String startTime) {
		this.startTimeText = startTime;
	}


	/**
	 * 获取 Session
	 * @return
	 */
	public Session openSession(){
		return HibernateSessionFactory.getSession();
	}
	
	/**
	 * 关闭 Session
	 */
	public void closeSession(Session session){
		session.close();
	}
	
	
}
