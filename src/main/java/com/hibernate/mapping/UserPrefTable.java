/*
 * Holds one user's preference settings as a mutable serializable bean: ids, default profile and
 * project, three advanced-mode flags, two delays, a bugnote ordering string, nine per-event email
 * flags each paired with a minimum-severity short, a bugnote limit and a language. Values come in
 * either through the 31-argument constructor, which copies each argument into the field of the
 * same name, or one at a time through the setters. Getters return the stored values unchanged, and
 * nothing is validated or derived, so any consistency between fields is up to the caller.
 */
package com.hibernate.mapping;

import java.io.Serializable;

public class UserPrefTable implements Serializable {

	private int id;
	private int userId;
	/**
	 * projectId and defaultProject are separate fields; setting either one leaves the other as it
	 * was.
	 */
	private int projectId;
	private int defaultProfile;
	private int defaultProject;
	/**
	 * The three advanced flags are bytes holding -128 to 127, so an int value needs a cast: (byte)
	 * 1 stays 1, while (byte) 256 wraps to 0.
	 */
	private byte advancedReport;
	private byte advancedView;
	private byte advancedUpdate;
	/**
	 * refreshDelay is an int while redirectDelay is a byte, so 200 fits refreshDelay unchanged but
	 * (byte) 200 is stored in redirectDelay as -56.
	 */
	private int refreshDelay;
	private byte redirectDelay;
	private String bugnoteOrder;
	/**
	 * The nine email flags are declared New through Priority, and each is matched by a MinSeverity
	 * short below that is declared in the reverse order, Priority through New.
	 */
	private byte emailOnNew;
	private byte emailOnAssigned;
	private byte emailOnFeedback;
	private byte emailOnResolved;
	private byte emailOnClosed;
	private byte emailOnReopened;
	private byte emailOnBugnote;
	private byte emailOnStatus;
	private byte emailOnPriority;
	/**
	 * Severity shorts range from -32768 to 32767 and are not tied to their flag here, so a
	 * severity may hold any value while its flag is 0.
	 */
	private short emailOnPriorityMinSeverity;
	private short emailOnStatusMinSeverity;
	private short emailOnBugnoteMinSeverity;
	private short emailOnReopenedMinSeverity;
	private short emailOnClosedMinSeverity;
	private short emailOnResolvedMinSeverity;
	private short emailOnFeedbackMinSeverity;
	private short emailOnAssignedMinSeverity;
	private short emailOnNewMinSeverity;
	/**
	 * emailBugnoteLimit is a short like the severities but has no matching flag.
	 */
	private short emailBugnoteLimit;
	private String language;

	/**
	 * Leaves every numeric field at 0 and bugnoteOrder and language null until the setters run.
	 */
	public UserPrefTable() {
	}

	/**
	 * Arguments are positional and many share a type, so swapped values compile without error. The
	 * byte flags run New, Assigned, Feedback, Resolved, Closed, Reopened, Bugnote, Status,
	 * Priority. The short severities then run in the reverse order, Priority, Status, Bugnote,
	 * Reopened, Closed, Resolved, Feedback, Assigned, New, followed by emailBugnoteLimit and
	 * language.
	 */
	public UserPrefTable(int id, int userId, int projectId,
			int defaultProfile, int defaultProject, byte advancedReport,
			byte advancedView, byte advancedUpdate, int refreshDelay,
			byte redirectDelay, String bugnoteOrder, byte emailOnNew,
			byte emailOnAssigned, byte emailOnFeedback, byte emailOnResolved,
			byte emailOnClosed, byte emailOnReopened, byte emailOnBugnote,
			byte emailOnStatus, byte emailOnPriority,
			short emailOnPriorityMinSeverity, short emailOnStatusMinSeverity,
			short emailOnBugnoteMinSeverity, short emailOnReopenedMinSeverity,
			short emailOnClosedMinSeverity, short emailOnResolvedMinSeverity,
			short emailOnFeedbackMinSeverity, short emailOnAssignedMinSeverity,
			short emailOnNewMinSeverity, short emailBugnoteLimit, String language) {
		this.id = id;
		this.userId = userId;
		this.projectId = projectId;
		this.defaultProfile = defaultProfile;
		this.defaultProject = defaultProject;
		this.advancedReport = advancedReport;
		this.advancedView = advancedView;
		this.advancedUpdate = advancedUpdate;
		this.refreshDelay = refreshDelay;
		this.redirectDelay = redirectDelay;
		this.bugnoteOrder = bugnoteOrder;
		this.emailOnNew = emailOnNew;
		this.emailOnAssigned = emailOnAssigned;
		this.emailOnFeedback = emailOnFeedback;
		this.emailOnResolved = emailOnResolved;
		this.emailOnClosed = emailOnClosed;
		this.emailOnReopened = emailOnReopened;
		this.emailOnBugnote = emailOnBugnote;
		this.emailOnStatus = emailOnStatus;
		this.emailOnPriority = emailOnPriority;
		this.emailOnPriorityMinSeverity = emailOnPriorityMinSeverity;
		this.emailOnStatusMinSeverity = emailOnStatusMinSeverity;
		this.emailOnBugnoteMinSeverity = emailOnBugnoteMinSeverity;
		this.emailOnReopenedMinSeverity = emailOnReopenedMinSeverity;
		this.emailOnClosedMinSeverity = emailOnClosedMinSeverity;
		this.emailOnResolvedMinSeverity = emailOnResolvedMinSeverity;
		this.emailOnFeedbackMinSeverity = emailOnFeedbackMinSeverity;
		this.emailOnAssignedMinSeverity = emailOnAssignedMinSeverity;
		this.emailOnNewMinSeverity = emailOnNewMinSeverity;
		this.emailBugnoteLimit = emailBugnoteLimit;
		this.language = language;
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getUserId() {
		return this.userId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public int getProjectId() {
		return this.projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public int getDefaultProfile() {
		return this.defaultProfile;
	}

	public void setDefaultProfile(int defaultProfile) {
		this.defaultProfile = defaultProfile;
	}

	public int getDefaultProject() {
		return this.defaultProject;
	}

	public void setDefaultProject(int defaultProject) {
		this.defaultProject = defaultProject;
	}

	public byte getAdvancedReport() {
		return this.advancedReport;
	}

	public void setAdvancedReport(byte advancedReport) {
		this.advancedReport = advancedReport;
	}

	public byte getAdvancedView() {
		return this.advancedView;
	}

	public void setAdvancedView(byte advancedView) {
		this.advancedView = advancedView;
	}

	public byte getAdvancedUpdate() {
		return this.advancedUpdate;
	}

	public void setAdvancedUpdate(byte advancedUpdate) {
		this.advancedUpdate = advancedUpdate;
	}

	public int getRefreshDelay() {
		return this.refreshDelay;
	}

	public void setRefreshDelay(int refreshDelay) {
		this.refreshDelay = refreshDelay;
	}

	/**
	 * Returns the byte exactly as stored, so a redirect delay written as (byte) 200 reads back as
	 * -56.
	 */
	public byte getRedirectDelay() {
		return this.redirectDelay;
	}

	public void setRedirectDelay(byte redirectDelay) {
		this.redirectDelay = redirectDelay;
	}

	/**
	 * Returns the last string stored, possibly null; nothing here limits which orderings are
	 * allowed.
	 */
	public String getBugnoteOrder() {
		return this.bugnoteOrder;
	}

	public void setBugnoteOrder(String bugnoteOrder) {
		this.bugnoteOrder = bugnoteOrder;
	}

	/**
	 * Each email flag accessor reads or writes only its own field, so changing a flag leaves its
	 * MinSeverity partner untouched, and changing a severity leaves its flag untouched.
	 */
	public byte getEmailOnNew() {
		return this.emailOnNew;
	}

	public void setEmailOnNew(byte emailOnNew) {
		this.emailOnNew = emailOnNew;
	}

	public byte getEmailOnAssigned() {
		return this.emailOnAssigned;
	}

	public void setEmailOnAssigned(byte emailOnAssigned) {
		this.emailOnAssigned = emailOnAssigned;
	}

	public byte getEmailOnFeedback() {
		return this.emailOnFeedback;
	}

	public void setEmailOnFeedback(byte emailOnFeedback) {
		this.emailOnFeedback = emailOnFeedback;
	}

	public byte getEmailOnResolved() {
		return this.emailOnResolved;
	}

	public void setEmailOnResolved(byte emailOnResolved) {
		this.emailOnResolved = emailOnResolved;
	}

	public byte getEmailOnClosed() {
		return this.emailOnClosed;
	}

	public void setEmailOnClosed(byte emailOnClosed) {
		this.emailOnClosed = emailOnClosed;
	}

	public byte getEmailOnReopened() {
		return this.emailOnReopened;
	}

	public void setEmailOnReopened(byte emailOnReopened) {
		this.emailOnReopened = emailOnReopened;
	}

	public byte getEmailOnBugnote() {
		return this.emailOnBugnote;
	}

	public void setEmailOnBugnote(byte emailOnBugnote) {
		this.emailOnBugnote = emailOnBugnote;
	}

	public byte getEmailOnStatus() {
		return this.emailOnStatus;
	}

	public void setEmailOnStatus(byte emailOnStatus) {
		this.emailOnStatus = emailOnStatus;
	}

	public byte getEmailOnPriority() {
		return this.emailOnPriority;
	}

	public void setEmailOnPriority(byte emailOnPriority) {
		this.emailOnPriority = emailOnPriority;
	}

	/**
	 * Severity getters return the short as stored, and comparing it with an int widens it without
	 * loss.
	 */
	public short getEmailOnPriorityMinSeverity() {
		return this.emailOnPriorityMinSeverity;
	}

	public void setEmailOnPriorityMinSeverity(short emailOnPriorityMinSeverity) {
		this.emailOnPriorityMinSeverity = emailOnPriorityMinSeverity;
	}

	public short getEmailOnStatusMinSeverity() {
		return this.emailOnStatusMinSeverity;
	}

	public void setEmailOnStatusMinSeverity(short emailOnStatusMinSeverity) {
		this.emailOnStatusMinSeverity = emailOnStatusMinSeverity;
	}

	public short getEmailOnBugnoteMinSeverity() {
		return this.emailOnBugnoteMinSeverity;
	}

	public void setEmailOnBugnoteMinSeverity(short emailOnBugnoteMinSeverity) {
		this.emailOnBugnoteMinSeverity = emailOnBugnoteMinSeverity;
	}

	public short getEmailOnReopenedMinSeverity() {
		return this.emailOnReopenedMinSeverity;
	}

	public void setEmailOnReopenedMinSeverity(short emailOnReopenedMinSeverity) {
		this.emailOnReopenedMinSeverity = emailOnReopenedMinSeverity;
	}

	public short getEmailOnClosedMinSeverity() {
		return this.emailOnClosedMinSeverity;
	}

	public void setEmailOnClosedMinSeverity(short emailOnClosedMinSeverity) {
		this.emailOnClosedMinSeverity = emailOnClosedMinSeverity;
	}

	public short getEmailOnResolvedMinSeverity() {
		return this.emailOnResolvedMinSeverity;
	}

	public void setEmailOnResolvedMinSeverity(short emailOnResolvedMinSeverity) {
		this.emailOnResolvedMinSeverity = emailOnResolvedMinSeverity;
	}

	public short getEmailOnFeedbackMinSeverity() {
		return this.emailOnFeedbackMinSeverity;
	}

	public void setEmailOnFeedbackMinSeverity(short emailOnFeedbackMinSeverity) {
		this.emailOnFeedbackMinSeverity = emailOnFeedbackMinSeverity;
	}

	public short getEmailOnAssignedMinSeverity() {
		return this.emailOnAssignedMinSeverity;
	}

	public void setEmailOnAssignedMinSeverity(short emailOnAssignedMinSeverity) {
		this.emailOnAssignedMinSeverity = emailOnAssignedMinSeverity;
	}

	public short getEmailOnNewMinSeverity() {
		return this.emailOnNewMinSeverity;
	}

	public void setEmailOnNewMinSeverity(short emailOnNewMinSeverity) {
		this.emailOnNewMinSeverity = emailOnNewMinSeverity;
	}

	public short getEmailBugnoteLimit() {
		return this.emailBugnoteLimit;
	}

	/**
	 * Stores any short, including zero or a negative value, since no bound is checked.
	 */
	public void setEmailBugnoteLimit(short emailBugnoteLimit) {
		this.emailBugnoteLimit = emailBugnoteLimit;
	}

	public String getLanguage() {
		return this.language;
	}

	/**
	 * Stores the language as given, null included, with no default applied.
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

}
