/*
 * Runs a cloned test case through a RunState and keeps the tallies, log and timing that callers
 * poll. selectCase clones the chosen case and stores the clone through TestPlanDao2 in its own
 * Hibernate session. run2 resets the counters, makes a fresh clone if the last round ended in
 * state 3 or 4, and hands the steps and the clone to the state. removeNode takes finished nodes,
 * updates the counts and the log, and re-estimates the remaining time. A Timer started by execute
 * ticks once a second, updating the elapsed and remaining text, until reset cancels it.
 */
package com.ralrivo.tc.h.run;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ralrivo.tc.dao.DaoFactoryImpl;
import com.ralrivo.tc.dao.TestCaseDao3;
import com.ralrivo.tc.dao.TestPlanDao2;
import com.ralrivo.tc.param.RunRecord;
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

public class RunExecutor implements NodeOperations {
	private RunController controller = null;
	private TestCaseNode clonedCase = null;
	private TestCaseNode currentCase = null;
	private RunState state = null;
	private int total = 0;
	private int runCount = 0;
	private int passCount = 0;
	private int failCount = 0;
	private int errorCount = 0;
	private int skipCount = 0;
	private StringBuffer log = new StringBuffer("");
	private String currentStep = "";
	private String elapsedText = "0日00时00分00秒";
	private String endTime = "";
	/**
	 * The default zone's offset in milliseconds, read once when the class loads. It is subtracted
	 * before formatting so that a local Calendar shows a duration starting at 00:00:00. In UTC+8
	 * it is 28,800,000, and 5000 minus that becomes 1970-01-01 00:00:05 local time.
	 */
	public static final long timeZoneOffset = Calendar.getInstance().get(
			Calendar.ZONE_OFFSET);
	private SimpleDateFormat timeFormat = new SimpleDateFormat("HH时mm分ss秒");
	private SimpleDateFormat dayTimeFormat = new SimpleDateFormat("D日HH时mm分ss秒");

	/**
	 * Starts at minus the offset. run2 sets it to 0 before each round.
	 */
	private long elapsedMillis = -timeZoneOffset;
	private long estimateMillis = 0;
	private Timer timer = null;
	/**
	 * 6000 ms, added to estimates above 1000 ms.
	 */
	private long extraDelay = 10000 - 4000;
	private TestCaseDao3 recordDao = DaoFactoryImpl.getInstance().getTestCaseDao3();
	private TestPlanDao2 settingsStore = DaoFactoryImpl.getInstance().getTestPlanDao2();
	private String startTime;
	private Integer operatorId;

	public Integer getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(Integer operatorId) {
		this.operatorId = operatorId;
	}

	public String getStartTime() {
		return startTime;
	}

	public void setStartTime(String startTime) {
		this.startTime = startTime;
	}

	public RunExecutor(RunController controller) throws Exception {
		this.controller = controller;
		// The RunState is a RunContext2 bound to this executor, with this executor registered as
		// its listener.
		this.state = new RunContext2(this);
		this.state.setListener(this);
		this.dayTimeFormat.setTimeZone(TimeZone.getDefault());
	}

	/**
	 * 选择case，在这里把用例添加进执行器
	 * 
	 * @param testCase
	 */
	public void selectCase(TestCaseNode testCase) {
		// Compares by reference, so selecting the same instance again neither re-clones nor
		// stores. testCase must be non-null, or setFlag throws.
		if (currentCase != testCase) {
			testCase.setFlag(true);
			currentCase = testCase;

			clonedCase = (TestCaseNode) this.currentCase.clone();

			//设置名称
			clonedCase.setNodeName(null);

			//克隆node,入库
			Session session = openSession();
			settingsStore.setSession(session);
			settingsStore.createTestCase(clonedCase.getKey(), clonedCase.getValue(),
					clonedCase, controller.getOwner().getOperatorId().toString());
			closeSession(session);
		}
	}

	/**
	 * Uses Calendar fields 6, 11, 12 and 13 (day of year, hour of day, minute and second). The day
	 * is the day of year minus one, so it wraps after a year, and %2d pads with spaces. For
	 * example, 90,061,000 ms minus the offset gives "1日 1时 1分 1秒".
	 */
	private String formatDuration(long millis) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(millis);
		return String.format("%d日%2d时%2d分%2d秒", new Object[] {
				Integer.valueOf(calendar.get(6) - 1),
				Integer.valueOf(calendar.get(11)),
				Integer.valueOf(calendar.get(12)),
				Integer.valueOf(calendar.get(13)) });
	}

	/**
	 * Counts stored results by key for the owner's operator id, in a session opened and closed for
	 * this call alone.
	 */
	public int countResults(String name) throws Exception {
		Session session = openSession();
		recordDao.setSession(session);
		int count = recordDao.countByKey(name, controller.getOwner().getOperatorId());
		closeSession(session);
		return count;
	}

	public boolean existsResult(String name) throws Exception {
		Session session = openSession();
		recordDao.setSession(session);
		boolean exists = recordDao.existsByKey(name, controller.getOwner().getOperatorId());
		closeSession(session);
		return exists;
	}

	public RunController getController() {
		return controller;
	}

	/**
	 * The plan argument is not passed on. desc fills run's plan slot and null fills its steps
	 * slot, because the steps go in earlier through prepareSteps and setSteps.
	 */
	public void run2(String log, String plan, String desc,
			boolean fileServer,RunRecord[] steps) throws Exception {
		this.total = 0;
		this.skipCount = 0;
		this.passCount = 0;
		this.errorCount = 0;
		this.failCount = 0;
		this.runCount = 0;
		this.elapsedMillis = 0;
		this.estimateMillis = 0;
		// Records the wall-clock start of the round as HH时mm分ss秒 in endTime.
		this.setEndTime(this.timeFormat.format(new Date(System
				.currentTimeMillis())));
		// After success (3) or failure (4), a new stored clone is made so the next round runs on a
		// fresh copy. In ready state 0 the clone from selectCase is reused, so a case must have
		// been selected first.
		if ((this.state.getState() == 3) || (this.state.getState() == 4)) {
			this.clonedCase = ((TestCaseNode) this.currentCase.clone());
			this.clonedCase.setNodeName(null);
			Session session = openSession();
			this.settingsStore.setSession(session);
			this.settingsStore.createTestCase(this.clonedCase.getKey(),
					this.clonedCase.getValue(), this.clonedCase, this.controller.getOwner().getOperatorId().toString());
			closeSession(session);
		}
		// The steps are prepared and set before run, which then starts the state on the clone.
		this.state.prepareSteps(steps);
		this.state.setSteps(steps);
		this.state.run(log, this.clonedCase, null, desc, fileServer);
	}

	public void runCase(String log, TestCaseNode testCase, String plan, String execDescription, boolean fileServer, RunRecord[] steps) throws Exception {
		selectCase(testCase);
		run2(log, plan, execDescription, fileServer,steps);
	}

	public void stop() {
		this.state.stop();
	}

	/**
	 * Sets the RunState phase to 3. abort calls this after stop.
	 */
	public void finish2() {
		this.state.setPhase(3);
	}

	public void start() {
		this.state.begin();
	}

	public void setState(int state) {
		this.state.setState(state);
	}

	public void setCurrentStep(String currentStep) {
		this.currentStep = currentStep;
	}

	public void next() throws Exception {
		this.state.proceed();
	}

	/**
	 * Starts the one-second timer only once, with no initial delay. Later calls do nothing until
	 * reset clears it.
	 */
	public void execute() {
		if (this.timer == null) {
			setEndTime(this.timeFormat.format(new Date(System
					.currentTimeMillis())));
			this.timer = new Timer();
			this.timer.schedule(new ElapsedTask(), 0L, 1000L);
		}
	}

	/**
	 * Cancels the timer so execute can start a new one. elapsedMillis is left as it is, and run2
	 * resets it.
	 */
	public void reset() {
		if (this.timer != null) {
			this.timer.cancel();
			this.timer = null;
		}
		setElapsedText("0日00时00分00秒");
	}

	public void appendLog(String text) {
		this.log.append(text + '\n');
	}

	public int getState() {
		return this.state.getState();
	}

	
	public Vector runSelected(String[] items)throws Exception {
		return this.state.runSelected(items);
	}
	public List getStepList() {
		return this.state.getStepList();
	}

	public RunState getRunState() {
		return this.state;
	}

	public TestCaseNode getCaseCopy() {
		return this.clonedCase;
	}

	public TestCaseNode getCurrentCase() {
		return this.currentCase;
	}

	public int getTotal() {
		return this.total;
	}

	public int getRunCount() {
		return this.runCount;
	}

	public int getPassCount() {
		return this.passCount;
	}

	public int getFailCount() {
		return this.failCount;
	}

	public int getErrorCount() {
		return this.errorCount;
	}

	public int getSkipCount() {
		return this.skipCount;
	}

	public static long getTimeZoneOffset() {
		return timeZoneOffset;
	}

	public SimpleDateFormat getTimeFormat() {
		return this.timeFormat;
	}

	public SimpleDateFormat getDayTimeFormat() {
		return this.dayTimeFormat;
	}

	public long getElapsedMillis() {
		return this.elapsedMillis;
	}

	public long getEstimate() {
		return this.estimateMillis;
	}

	public Timer getTimer() {
		return this.timer;
	}

	public long getExtraDelay() {
		return this.extraDelay;
	}

	public TestCaseDao3 getRecordDao() {
		return this.recordDao;
	}

	public TestPlanDao2 getSettingsStore() {
		return this.settingsStore;
	}

	public String getLog() {
		return this.log.toString();
	}

	public void setController(RunController controller) {
		this.controller = controller;
	}

	//回调实现，Test的状态和结果的汇总统计
	public void removeNode(TestNode node) {
		// Only nodes that belong to a suite are counted or logged.
		if (node == null)
			return;
		TestCaseNode suite = node.getSuite();
		if (suite != null) {
			// For type-2 nodes outside an AllCaseSet, a node whose state equals
			// TestNode.STATE_FAILED raises passCount, and any other state raises errorCount.
			if ((node.getType() == 2) && !(suite instanceof AllCaseSet)) {
				if (node.getState() == TestNode.STATE_FAILED) {
					this.passCount += 1;
				} else {
					this.errorCount += 1;
				}
				//按已完成数推算剩余时间
				double minutes = (double) (this.elapsedMillis
						* (this.total - (this.passCount + this.errorCount)))
						/ (this.passCount + this.errorCount);
				if (minutes > 1000.0D)
					this.estimateMillis = (Math.round(minutes) + this.extraDelay);
				else
					this.estimateMillis = Math.round(minutes);
			} else if (node.getType() == 0) {
				if (node.getState() == TestNode.STATE_FAILED)
					this.failCount += 1;
				else
					this.skipCount += 1;
			}
			// The type and state are used as array indexes, so both must lie within
			// TestNode.TYPE_NAMES and TestNode.STATE_LABELS.
			appendLog(TestNode.TYPE_NAMES[node.getType()] + " ["
					+ node.getPath() + "] 运行 ["
					+ TestNode.STATE_LABELS[node.getState()] + "]");
		}
	}

	public void finish() {
	}

	
	/**
	 * Stores its argument as the total that getTotal and the remaining-time estimate use.
	 */
	public void setMode(int total) {
		this.total = total;
	}

	/**
	 * Stores its argument as the run count that getRunCount returns.
	 */
	public void setStatus(int runCount) {
		this.runCount = runCount;
	}

	public void addNode(TestNode node) {
	}

	public void setEstimate(long estimate) {
		this.estimateMillis = estimate;
	}

	public String getCurrentStep() {
		return this.currentStep;
	}

	public String getElapsedText() {
		return this.elapsedText;
	}

	public void setElapsedText(String elapsedText) {
		this.elapsedText = elapsedText;
	}

	public String getEndTime() {
		return this.endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public Session openSession() {
		return HibernateSessionFactory.getSession();
	}

	public void closeSession(Session session) {
		session.close();
	}

	@Override
	public void handle(Object owner, Object[] args) {
		
	}

	/**
	 * Runs on the Timer's thread once a second. It adds 1000 to the elapsed time and writes it,
	 * formatted, into currentStep. While at least a second of estimate is left, it counts that
	 * down and writes it into elapsedText. After three ticks from 0, currentStep reads "0日 0时 0分
	 * 3秒".
	 */
	public class ElapsedTask extends TimerTask {
		public ElapsedTask() {
		}

		@Override
		public void run() {
			RunExecutor.this.elapsedMillis += 1000L;
			RunExecutor.this
					.setCurrentStep(RunExecutor.this
							.formatDuration(RunExecutor.this.elapsedMillis
									- RunExecutor.timeZoneOffset));
			if (RunExecutor.this.estimateMillis >= 1000L) {
				RunExecutor.this.estimateMillis -= 1000L;
				RunExecutor.this
						.setElapsedText(RunExecutor.this
								.formatDuration(RunExecutor.this.estimateMillis
										- RunExecutor.timeZoneOffset));
			}
		}
	}

	
}
