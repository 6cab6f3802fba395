package com.hibernate.mapping;

import java.io.Serializable;
import java.util.Date;
import java.util.ArrayList;
import java.util.List;

/**
 * A bug of bug_table; its text is the bug_text_table row bugTextId, its files are bug_file_table rows with its id.
 */
public class BugTable implements Serializable {

	/**
	 * Numeric fields are primitives, so none can be null and each reads 0 until set; only String
	 * and Date fields can be null.
	 */
	private int id;
	private int projectId;
	private int reporterId;
	private int handlerId;
	private int duplicateId;
	/**
	 * The short codes are stored as given; this class does not check their range or meaning.
	 */
	private short priority;
	private short severity;
	private short reproducibility;
	private short status;
	private short resolution;
	private short projection;
	private String category;
	/**
	 * Date getters return the stored object itself, not a copy, so changing it changes the bug.
	 */
	private Date dateSubmitted;
	private Date lastUpdated;
	private short eta;
	/**
	 * Id of the BugTextTable row that holds this bug's description, steps and additional
	 * information.
	 */
	private int bugTextId;
	private String os;
	private String osBuild;
	private String platform;
	private String version;
	private String fixedInVersion;
	private String build;
	private int profileId;
	private short viewState;
	private String summary;
	private int sponsorshipTotal;
	private byte sticky;
	/**
	 * The property name is cc_id as written, with the underscore.
	 */
	private String cc_id;
	private Date deadline;
	private String alias;
	private int categoryId;
	private int bugnewid;
	private int caseId;
	private String cycleId;
	private String completeName;
	private String confirmName;
	private String createName;
	private String fitName;
	/**
	 * A field of its own; nothing here copies it to or from BugTextTable.
	 */
	private String description;
	/**
	 * Starts empty and is only appended to; nothing in this class clears it.
	 */
	private List historyList = new ArrayList();

	public BugTable() {
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getProjectId() {
		return this.projectId;
	}

	public void setProjectId(int projectId) {
		this.projectId = projectId;
	}

	public int getReporterId() {
		return this.reporterId;
	}

	public void setReporterId(int reporterId) {
		this.reporterId = reporterId;
	}

	public int getHandlerId() {
		return this.handlerId;
	}

	public void setHandlerId(int handlerId) {
		this.handlerId = handlerId;
	}

	public int getDuplicateId() {
		return this.duplicateId;
	}

	public void setDuplicateId(int duplicateId) {
		this.duplicateId = duplicateId;
	}

	public short getPriority() {
		return this.priority;
	}

	public void setPriority(short priority) {
		this.priority = priority;
	}

	public short getSeverity() {
		return this.severity;
	}

	public void setSeverity(short severity) {
		this.severity = severity;
	}

	public short getReproducibility() {
		return this.reproducibility;
	}

	public void setReproducibility(short reproducibility) {
		this.reproducibility = reproducibility;
	}

	public short getStatus() {
		return this.status;
	}

	public void setStatus(short status) {
		this.status = status;
	}

	public short getResolution() {
		return this.resolution;
	}

	public void setResolution(short resolution) {
		this.resolution = resolution;
	}

	public short getProjection() {
		return this.projection;
	}

	public void setProjection(short projection) {
		this.projection = projection;
	}

	public String getCategory() {
		return this.category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public Date getDateSubmitted() {
		return this.dateSubmitted;
	}

	public void setDateSubmitted(Date dateSubmitted) {
		this.dateSubmitted = dateSubmitted;
	}

	public Date getLastUpdated() {
		return this.lastUpdated;
	}

	public void setLastUpdated(Date lastUpdated) {
		this.lastUpdated = lastUpdated;
	}

	public short getEta() {
		return this.eta;
	}

	public void setEta(short eta) {
		this.eta = eta;
	}

	public int getBugTextId() {
		return this.bugTextId;
	}

	public void setBugTextId(int bugTextId) {
		this.bugTextId = bugTextId;
	}

	public String getOs() {
		return this.os;
	}

	public void setOs(String os) {
		this.os = os;
	}

	public String getOsBuild() {
		return this.osBuild;
	}

	public void setOsBuild(String osBuild) {
		this.osBuild = osBuild;
	}

	public String getPlatform() {
		return this.platform;
	}

	public void setPlatform(String platform) {
		this.platform = platform;
	}

	public String getVersion() {
		return this.version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getFixedInVersion() {
		return this.fixedInVersion;
	}

	public void setFixedInVersion(String fixedInVersion) {
		this.fixedInVersion = fixedInVersion;
	}

	public String getBuild() {
		return this.build;
	}

	public void setBuild(String build) {
		this.build = build;
	}

	public int getProfileId() {
		return this.profileId;
	}

	public void setProfileId(int profileId) {
		this.profileId = profileId;
	}

	public short getViewState() {
		return this.viewState;
	}

	public void setViewState(short viewState) {
		this.viewState = viewState;
	}

	public String getSummary() {
		return this.summary;
	}

	public void setSummary(String summary) {
		this.summary = summary;
	}

	public int getSponsorshipTotal() {
		return this.sponsorshipTotal;
	}

	public void setSponsorshipTotal(int sponsorshipTotal) {
		this.sponsorshipTotal = sponsorshipTotal;
	}

	public byte getSticky() {
		return this.sticky;
	}

	public void setSticky(byte sticky) {
		this.sticky = sticky;
	}

	public String getCc_id() {
		return this.cc_id;
	}

	public void setCc_id(String cc_id) {
		this.cc_id = cc_id;
	}

	public Date getDeadline() {
		return this.deadline;
	}

	public void setDeadline(Date deadline) {
		this.deadline = deadline;
	}

	public String getAlias() {
		return this.alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public int getCategoryId() {
		return this.categoryId;
	}

	public void setCategoryId(int categoryId) {
		this.categoryId = categoryId;
	}

	public int getBugnewid() {
		return this.bugnewid;
	}

	public void setBugnewid(int bugnewid) {
		this.bugnewid = bugnewid;
	}

	public int getCaseId() {
		return this.caseId;
	}

	public void setCaseId(int caseId) {
		this.caseId = caseId;
	}

	public String getCycleId() {
		return this.cycleId;
	}

	public void setCycleId(String cycleId) {
		this.cycleId = cycleId;
	}

	public String getCompleteName() {
		return this.completeName;
	}

	public void setCompleteName(String completeName) {
		this.completeName = completeName;
	}

	public String getConfirmName() {
		return this.confirmName;
	}

	public void setConfirmName(String confirmName) {
		this.confirmName = confirmName;
	}

	public String getCreateName() {
		return this.createName;
	}

	public void setCreateName(String createName) {
		this.createName = createName;
	}

	public String getFitName() {
		return this.fitName;
	}

	public void setFitName(String fitName) {
		this.fitName = fitName;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/** Status history rows read with the bug (not stored). */
	public List getHistoryList() {
		// Returns the live list, not a copy; changes to it show up in the bug.
		return historyList;
	}

	/** Adds one history row. */
	public void setHistoryList(BugHistoryRemark remark) {
		// Appends rather than replaces, so loading history twice into one bug lists each row
		// twice. The parameter type differs from the List the getter returns.
		historyList.add(remark);
	}
}
