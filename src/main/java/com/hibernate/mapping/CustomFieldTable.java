package com.hibernate.mapping;

import java.io.Serializable;

/**
 * A custom bug field (custom_field_table).
 */
public class CustomFieldTable implements Serializable {

	private int id;
	private String name;
	private short type;
	/**
	 * One string for all choices; any splitting happens where it is read.
	 */
	private String possibleValues;
	private String defaultValue;
	/**
	 * Stored as text, not compiled or checked here.
	 */
	private String validRegexp;
	/**
	 * accessLevelR and accessLevelRw are held separately; this class does not relate one to the
	 * other.
	 */
	private short accessLevelR;
	private short accessLevelRw;
	/**
	 * Nothing here keeps lengthMin at or below lengthMax.
	 */
	private int lengthMin;
	private int lengthMax;
	/**
	 * The flags below are single bytes; this class sets no allowed values for them.
	 */
	private byte advanced;
	private byte requireReport;
	private byte requireUpdate;
	private byte displayReport;
	private byte displayUpdate;
	private byte requireResolved;
	private byte displayResolved;
	private byte displayClosed;
	private byte requireClosed;

	public CustomFieldTable() {
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public short getType() {
		return this.type;
	}

	public void setType(short type) {
		this.type = type;
	}

	public String getPossibleValues() {
		return this.possibleValues;
	}

	public void setPossibleValues(String possibleValues) {
		this.possibleValues = possibleValues;
	}

	public String getDefaultValue() {
		return this.defaultValue;
	}

	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getValidRegexp() {
		return this.validRegexp;
	}

	public void setValidRegexp(String validRegexp) {
		this.validRegexp = validRegexp;
	}

	public short getAccessLevelR() {
		return this.accessLevelR;
	}

	public void setAccessLevelR(short accessLevelR) {
		this.accessLevelR = accessLevelR;
	}

	public short getAccessLevelRw() {
		return this.accessLevelRw;
	}

	public void setAccessLevelRw(short accessLevelRw) {
		this.accessLevelRw = accessLevelRw;
	}

	public int getLengthMin() {
		return this.lengthMin;
	}

	public void setLengthMin(int lengthMin) {
		this.lengthMin = lengthMin;
	}

	public int getLengthMax() {
		return this.lengthMax;
	}

	public void setLengthMax(int lengthMax) {
		this.lengthMax = lengthMax;
	}

	public byte getAdvanced() {
		return this.advanced;
	}

	public void setAdvanced(byte advanced) {
		this.advanced = advanced;
	}

	public byte getRequireReport() {
		return this.requireReport;
	}

	public void setRequireReport(byte requireReport) {
		this.requireReport = requireReport;
	}

	public byte getRequireUpdate() {
		return this.requireUpdate;
	}

	public void setRequireUpdate(byte requireUpdate) {
		this.requireUpdate = requireUpdate;
	}

	public byte getDisplayReport() {
		return this.displayReport;
	}

	public void setDisplayReport(byte displayReport) {
		this.displayReport = displayReport;
	}

	public byte getDisplayUpdate() {
		return this.displayUpdate;
	}

	public void setDisplayUpdate(byte displayUpdate) {
		this.displayUpdate = displayUpdate;
	}

	public byte getRequireResolved() {
		return this.requireResolved;
	}

	public void setRequireResolved(byte requireResolved) {
		this.requireResolved = requireResolved;
	}

	public byte getDisplayResolved() {
		return this.displayResolved;
	}

	public void setDisplayResolved(byte displayResolved) {
		this.displayResolved = displayResolved;
	}

	public byte getDisplayClosed() {
		return this.displayClosed;
	}

	public void setDisplayClosed(byte displayClosed) {
		this.displayClosed = displayClosed;
	}

	public byte getRequireClosed() {
		return this.requireClosed;
	}

	public void setRequireClosed(byte requireClosed) {
		this.requireClosed = requireClosed;
	}
}
