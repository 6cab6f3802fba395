package com.ralrivo.tc.runview;

import com.ralrivo.tc.tester.TestRecord;

/**
 * Counter bundle for one run's summary; every count starts at 0 and is filled in through the
 * setters by whoever builds it.
 */
public class RunStatistics {
	/**
	 * The record is fixed at construction because its setter is private, and it may be null.
	 */
	private TestRecord  record = null ;
	private int totalCases = 0;
	private int successCases = 0;
	private int pendingCases = 0;
	private int failedCases = 0;
	private int checkFailedCases = 0;
	private int checkpointTotal = 0 ;
	private int checkpointFailed = 0;
	private int checkpointSuccess = 0;
	private int componentTotal = 0;
	private int componentPending = 0;
	private int componentSuccess = 0;
	private int componentFailed = 0;
	/**
	 * Only the case, checkpoint and component counts appear in StatisticsPanel; elapsed time,
	 * errors, skipped and unknown counts are held here without being shown there.
	 */
	private int elapsedTime = 0 ;
	private int skippedComponents = 0;
	private int errorCount = 0 ;
	private int skippedCheckpoints = 0;
	private int unknownCases = 0 ;
	private int skippedCases = 0 ;
	/**
	 * @param record
	 */
	public RunStatistics(TestRecord record){
		this.setRecord(record);
	}
	/**
	 * Get the value of checkFailedCases .
	 *
	 * @return Returns the checkFailedCases.
	 */
	public int getCheckFailedCases() {
		return checkFailedCases;
	}
	/**
	 * Set the value of checkFailedCases.
	 *
	 * @param checkFailedCases The checkFailedCases to set.
	 */
	public void setCheckFailedCases(int checkFailedCases) {
		this.checkFailedCases = checkFailedCases;
	}
	/**
	 * Get the value of failedCases .
	 *
	 * @return Returns the failedCases.
	 */
	public int getFailedCases() {
		return failedCases;
	}
	/**
	 * Set the value of failedCases.
	 *
	 * @param failedCases The failedCases to set.
	 */
	public void setFailedCases(int failedCases) {
		this.failedCases = failedCases;
	}
	/**
	 * Get the value of pendingCases .
	 *
	 * @return Returns the pendingCases.
	 */
	public int getPendingCases() {
		return pendingCases;
	}
	/**
	 * Set the value of pendingCases.
	 *
	 * @param pendingCases The pendingCases to set.
	 */
	public void setPendingCases(int pendingCases) {
		this.pendingCases = pendingCases;
	}
	/**
	 * Get the value of successCases .
	 *
	 * @return Returns the successCases.
	 */
	public int getSuccessCases() {
		return successCases;
	}
	/**
	 * Set the value of successCases.
	 *
	 * @param successCases The successCases to set.
	 */
	public void setSuccessCases(int successCases) {
		this.successCases = successCases;
	}
	/**
	 * Get the value of totalCases .
	 *
	 * @return Returns the totalCases.
	 */
	public int getTotalCases() {
		return totalCases;
	}
	/**
	 * Set the value of totalCases.
	 *
	 * @param totalCases The totalCases to set.
	 */
	public void setTotalCases(int totalCases) {
		this.totalCases = totalCases;
	}

	/**
	 * Get the value of checkpointFailed .
	 *
	 * @return Returns the checkpointFailed.
	 */
	public int getCheckpointFailed() {
		return checkpointFailed;
	}
	/**
	 * Set the value of checkpointFailed.
	 *
	 * @param checkpointFailed The checkpointFailed to set.
	 */
	public void setCheckpointFailed(int checkpointFailed) {
		this.checkpointFailed = checkpointFailed;
	}
	/**
	 * Get the value of checkpointSuccess .
	 *
	 * @return Returns the checkpointSuccess.
	 */
	public int getCheckpointSuccess() {
		return checkpointSuccess;
	}
	/**
	 * Set the value of checkpointSuccess.
	 *
	 * @param checkpointSuccess The checkpointSuccess to set.
	 */
	public void setCheckpointSuccess(int checkpointSuccess) {
		this.checkpointSuccess = checkpointSuccess;
	}
	/**
	 * Get the value of checkpointTotal .
	 *
	 * @return Returns the checkpointTotal.
	 */
	public int getCheckpointTotal() {
		return checkpointTotal;
	}
	/**
	 * Set the value of checkpointTotal.
	 *
	 * @param checkpointTotal The checkpointTotal to set.
	 */
	public void setCheckpointTotal(int checkpointTotal) {
		this.checkpointTotal = checkpointTotal;
	}


	/**
	 * Get the value of componentFailed .
	 *
	 * @return Returns the componentFailed.
	 */
	public int getComponentFailed() {
		return componentFailed;
	}
	/**
	 * Set the value of componentFailed.
	 *
	 * @param componentFailed The componentFailed to set.
	 */
	public void setComponentFailed(int componentFailed) {
		this.componentFailed = componentFailed;
	}


	/**
	 * Get the value of componentSuccess .
	 *
	 * @return Returns the componentSuccess.
	 */
	public int getComponentSuccess() {
		return componentSuccess;
	}
	/**
	 * Set the value of componentSuccess.
	 *
	 * @param componentSuccess The componentSuccess to set.
	 */
	public void setComponentSuccess(int componentSuccess) {
		this.componentSuccess = componentSuccess;
	}


	/**
	 * Get the value of componentTotal .
	 *
	 * @return Returns the componentTotal.
	 */
	public int getComponentTotal() {
		return componentTotal;
	}
	/**
	 * Set the value of componentTotal.
	 *
	 * @param componentTotal The componentTotal to set.
	 */
	public void setComponentTotal(int componentTotal) {
		this.componentTotal = componentTotal;
	}
	/**
	 * Get the value of skippedCases .
	 *
	 * @return Returns the skippedCases.
	 */
	public int getSkippedCases() {
		return skippedCases;
	}
	/**
	 * Set the value of skippedCases.
	 *
	 * @param skippedCases The skippedCases to set.
	 */
	public void setSkippedCases(int skippedCases) {
		this.skippedCases = skippedCases;
	}
	/**
	 * Get the value of unknownCases .
	 *
	 * @return Returns the unknownCases.
	 */
	public int getUnknownCases() {
		return unknownCases;
	}
	/**
	 * Set the value of unknownCases.
	 *
	 * @param unknownCases The unknownCases to set.
	 */
	public void setUnknownCases(int unknownCases) {
		this.unknownCases = unknownCases;
	}
	/**
	 * Get the value of skippedCheckpoints .
	 *
	 * @return Returns the skippedCheckpoints.
	 */
	public int getSkippedCheckpoints() {
		return skippedCheckpoints;
	}
	/**
	 * Set the value of skippedCheckpoints.
	 *
	 * @param skippedCheckpoints The skippedCheckpoints to set.
	 */
	public void setSkippedCheckpoints(int skippedCheckpoints) {
		this.skippedCheckpoints = skippedCheckpoints;
	}
	/**
	 * Get the value of skippedComponents .
	 *
	 * @return Returns the skippedComponents.
	 */
	public int getSkippedComponents() {
		return skippedComponents;
	}
	/**
	 * Set the value of skippedComponents.
	 *
	 * @param skippedComponents The skippedComponents to set.
	 */
	public void setSkippedComponents(int skippedComponents) {
		this.skippedComponents = skippedComponents;
	}
	/**
	 * Get the value of elapsedTime .
	 *
	 * @return Returns the elapsedTime.
	 */
	public int getElapsedTime() {
		return elapsedTime;
	}
	/**
	 * Set the value of elapsedTime.
	 *
	 * @param elapsedTime The elapsedTime to set.
	 */
	public void setElapsedTime(int elapsedTime) {
		this.elapsedTime = elapsedTime;
	}
	/**
	 * Get the value of errorCount .
	 *
	 * @return Returns the errorCount.
	 */
	public int getErrorCount() {
		return errorCount;
	}
	/**
	 * Set the value of errorCount.
	 *
	 * @param errorCount The errorCount to set.
	 */
	public void setErrorCount(int errorCount) {
		this.errorCount = errorCount;
	}
	/**
	 * Get the value of record .
	 *
	 * @return Returns the record.
	 */
	public TestRecord getRecord() {
		return record;
	}
	/**
	 * Set the value of record.
	 *
	 * @param record The record to set.
	 */
	private void setRecord(TestRecord record) {
		this.record = record;
	}
	/**
	 * Get the value of componentPending .
	 *
	 * @return Returns the componentPending.
	 */
	public int getComponentPending() {
		return componentPending;
	}
	/**
	 * Set the value of componentPending.
	 *
	 * @param componentPending The componentPending to set.
	 */
	public void setComponentPending(int componentPending) {
		this.componentPending = componentPending;
	}
}
