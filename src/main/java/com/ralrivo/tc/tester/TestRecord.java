package com.ralrivo.tc.tester;

import java.util.Date;

import com.ralrivo.tc.testcase.TestCaseNode;

/**
 * Result of one test run as the run store reads it back: when and by whom it ran, its notes, the
 * case tree it ran, and its case, component and checkpoint counts.
 */
public class TestRecord {

	/**
	 * Same simple name as com.ralrivo.tc.model.TestRecord, so the import decides which one is
	 * meant. This class is not Serializable, and its setters store any value, negatives included.
	 */
	private String name;
	private String title;
	private String owner;
	private String notes;
	private String summary;
	private String comment;
	private String input;
	private String expected;
	private String code;
	private String runDate;
	private String runName;
	private String planName;
	private String runner;
	private String nodeName;
	/**
	 * Dates are held by reference with no copy. Changing a Date returned by a getter, or one
	 * passed to a setter, changes this record. runDate is a separate string and is not derived
	 * from startDate.
	 */
	private Date startDate;
	private Date endDate;
	/**
	 * Primitive ints: 0 when unset, so a zero status, timeout or retry count looks the same as a
	 * missing one.
	 */
	private int retries;
	private int timeout;
	private int status;
	/**
	 * Holds the case tree itself, not a copy; later edits to the tree show through this record.
	 */
	private TestCaseNode testCase;
	/**
	 * The case counters are stored independently. Nothing here keeps totalCases equal to the sum
	 * of the other counts.
	 */
	private int totalCases;
	private int successCases;
	private int failedCases;
	private int pendingCases;
	private int checkFailedCases;
	/**
	 * Component counters, set separately, with no consistency between total and parts.
	 */
	private int componentTotal;
	private int componentSuccess;
	private int componentFailed;
	private int componentPending;
	/**
	 * Checkpoint counters have no pending count, unlike the case and component groups.
	 */
	private int checkpointTotal;
	private int checkpointSuccess;
	private int checkpointFailed;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getOwner() {
		return owner;
	}

	public void setOwner(String owner) {
		this.owner = owner;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public String getSummary() {
		return summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getInput() {
		return input;
	}

	public void setInput(String input) {
		this.input = input;
	}

	public String getExpected() {
		return expected;
	}

	public void setExpected(String expected) {
		this.expected = expected;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getRunDate() {
		return runDate;
	}

	public void setRunDate(String runDate) {
		this.runDate = runDate;
	}

	public String getRunName() {
		return runName;
	}

	public void setRunName(String runName) {
		this.runName = runName;
	}

	public String getPlanName() {
		return planName;
	}

	public void setPlanName(String planName) {
		this.planName = planName;
	}

	public String getRunner() {
		return runner;
	}

	public void setRunner(String runner) {
		this.runner = runner;
	}

	public String getNodeName() {
		return nodeName;
	}

	public void setNodeName(String nodeName) {
		this.nodeName = nodeName;
	}

	public Date getStartDate() {
		return startDate;
	}

	public void setStartDate(Date startDate) {
		this.startDate = startDate;
	}

	public Date getEndDate() {
		return endDate;
	}

	public void setEndDate(Date endDate) {
		this.endDate = endDate;
	}

	public int getRetries() {
		return retries;
	}

	public void setRetries(int retries) {
		this.retries = retries;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public TestCaseNode getTestCase() {
		return testCase;
	}

	public void setTestCase(TestCaseNode testCase) {
		this.testCase = testCase;
	}

	public int getTotalCases() {
		return totalCases;
	}

	public void setTotalCases(int totalCases) {
		this.totalCases = totalCases;
	}

	public int getSuccessCases() {
		return successCases;
	}

	public void setSuccessCases(int successCases) {
		this.successCases = successCases;
	}

	public int getFailedCases() {
		return failedCases;
	}

	public void setFailedCases(int failedCases) {
		this.failedCases = failedCases;
	}

	public int getPendingCases() {
		return pendingCases;
	}

	public void setPendingCases(int pendingCases) {
		this.pendingCases = pendingCases;
	}

	public int getCheckFailedCases() {
		return checkFailedCases;
	}

	public void setCheckFailedCases(int checkFailedCases) {
		this.checkFailedCases = checkFailedCases;
	}

	public int getComponentTotal() {
		return componentTotal;
	}

	public void setComponentTotal(int componentTotal) {
		this.componentTotal = componentTotal;
	}

	public int getComponentSuccess() {
		return componentSuccess;
	}

	public void setComponentSuccess(int componentSuccess) {
		this.componentSuccess = componentSuccess;
	}

	public int getComponentFailed() {
		return componentFailed;
	}

	public void setComponentFailed(int componentFailed) {
		this.componentFailed = componentFailed;
	}

	public int getComponentPending() {
		return componentPending;
	}

	public void setComponentPending(int componentPending) {
		this.componentPending = componentPending;
	}

	public int getCheckpointTotal() {
		return checkpointTotal;
	}

	public void setCheckpointTotal(int checkpointTotal) {
		this.checkpointTotal = checkpointTotal;
	}

	public int getCheckpointSuccess() {
		return checkpointSuccess;
	}

	public void setCheckpointSuccess(int checkpointSuccess) {
		this.checkpointSuccess = checkpointSuccess;
	}

	public int getCheckpointFailed() {
		return checkpointFailed;
	}

	public void setCheckpointFailed(int checkpointFailed) {
		this.checkpointFailed = checkpointFailed;
	}
}
