package com.ralrivo.tc.model;

import java.io.Serializable;

/**
 * Serializable bean of independent fields. No setter checks its argument, and no field is derived
 * from another.
 */
public class PersonName implements Serializable {

	/**
	 * Fixed, so fields can be added without breaking older serialized instances. Removing a field
	 * or changing its type can still break them.
	 */
	private static final long serialVersionUID = 1L;

	private String buildingLevel;
	private String email2;
	private String fax;
	private String first;
	/**
	 * installDate is kept as a String, so its format is whatever the caller stored. Nothing here
	 * parses or checks it.
	 */
	private String installDate;
	private String last;
	private String middle;
	private String notes;
	/**
	 * osId and score2 are the only primitives, so they read 0 when unset while all other fields
	 * read null.
	 */
	private int osId;
	private String osPatchLevel;
	private String osPatchMark;
	private String patchMainVersion;
	private String patchPublish;
	private String patchRevisor;
	private String phone2;
	private int score2;
	private String versionStr;
	private String website;

	public String getBuildingLevel() {
		return buildingLevel;
	}

	public void setBuildingLevel(String buildingLevel) {
		this.buildingLevel = buildingLevel;
	}

	public String getEmail2() {
		return email2;
	}

	public void setEmail2(String email2) {
		this.email2 = email2;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public String getInstallDate() {
		return installDate;
	}

	public void setInstallDate(String installDate) {
		this.installDate = installDate;
	}

	public String getLast() {
		return last;
	}

	public void setLast(String last) {
		this.last = last;
	}

	public String getMiddle() {
		return middle;
	}

	public void setMiddle(String middle) {
		this.middle = middle;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	public int getOsId() {
		return osId;
	}

	public void setOsId(int osId) {
		this.osId = osId;
	}

	public String getOsPatchLevel() {
		return osPatchLevel;
	}

	public void setOsPatchLevel(String osPatchLevel) {
		this.osPatchLevel = osPatchLevel;
	}

	public String getOsPatchMark() {
		return osPatchMark;
	}

	public void setOsPatchMark(String osPatchMark) {
		this.osPatchMark = osPatchMark;
	}

	public String getPatchMainVersion() {
		return patchMainVersion;
	}

	public void setPatchMainVersion(String patchMainVersion) {
		this.patchMainVersion = patchMainVersion;
	}

	public String getPatchPublish() {
		return patchPublish;
	}

	public void setPatchPublish(String patchPublish) {
		this.patchPublish = patchPublish;
	}

	public String getPatchRevisor() {
		return patchRevisor;
	}

	public void setPatchRevisor(String patchRevisor) {
		this.patchRevisor = patchRevisor;
	}

	public String getPhone2() {
		return phone2;
	}

	public void setPhone2(String phone2) {
		this.phone2 = phone2;
	}

	public int getScore2() {
		return score2;
	}

	public void setScore2(int score2) {
		this.score2 = score2;
	}

	public String getVersionStr() {
		return versionStr;
	}

	public void setVersionStr(String versionStr) {
		this.versionStr = versionStr;
	}

	public String getWebsite() {
		return website;
	}

	public void setWebsite(String website) {
		this.website = website;
	}
}
