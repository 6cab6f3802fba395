/*
 * Describes one configurable field and, through value, a single value for it. It holds id, name,
 * type, allowed and default values, a validation pattern, access levels, length bounds, require
 * and display flags for several stages, and a column order. Accessors use underscore-style names
 * such as getPossible_values, so the JavaBeans property names differ from the field names. No
 * accessor checks or converts anything.
 */
package com.ixvavex.testcenter.FormBean;

/**
 * 动态字段实现bean
 *
 */
public class Fields {
	private int fieldId;
	private String fieldName;
	private String fieldType;
	/**
	 * Only possibleValues starts as an empty string, so getPossible_values never returns null
	 * unless it is set to null. The other String fields start null.
	 */
	private String possibleValues = "";
	private String defaultValue;
	private String validatorRegexp;
	/**
	 * The access levels, length bounds, advanced flag and the require and display values are plain
	 * ints. Nothing here limits their range or checks that lengthMin does not exceed lengthMax.
	 */
	private int accessLevelR;
	private int accessLevelRw;
	private int lengthMin;
	private int lengthMax;
	private int advanced;
	private int requireReport;
	private int requireUpdate;
	private int displayReport;
	private int displayUpdate;
	private int requireResolved;
	private int displayClosed;
	private int requireClosed;
	private int displayResolved;
	private int columnSeq;
	
    // bug value
    private String value;
	/**
	 * getId and setId expose fieldId as property id; in the same way, name and type map to
	 * fieldName and fieldType.
	 */
	public int getId() {
		return fieldId;
	}
	public void setId(int fieldId) {
		this.fieldId = fieldId;
	}
	public String getName() {
		return fieldName;
	}
	public void setName(String fieldName) {
		this.fieldName = fieldName;
	}
	public String getType() {
		return fieldType;
	}
	public void setType(String fieldType) {
		this.fieldType = fieldType;
	}
	public String getPossible_values() {
		return possibleValues;
	}
	public void setPossible_values(String possibbleValues) {
		this.possibleValues = possibbleValues;
	}
	public String getDefault_value() {
		return defaultValue;
	}
	public void setDefault_value(String defaultValue) {
		this.defaultValue = defaultValue;
	}
	public String getValidator_regexp() {
		return validatorRegexp;
	}
	public void setValidator_regexp(String validatorRegexp) {
		this.validatorRegexp = validatorRegexp;
	}
	public int getAccess_level_r() {
		return accessLevelR;
	}
	public void setAccess_level_r(int accessLevelR) {
		this.accessLevelR = accessLevelR;
	}
	public int getAccess_level_rw() {
		return accessLevelRw;
	}
	public void setAccess_level_rw(int accessLevelRw) {
		this.accessLevelRw = accessLevelRw;
	}
	public int getLength_min() {
		return lengthMin;
	}
	public void setLength_min(int lengthMin) {
		this.lengthMin = lengthMin;
	}
	public int getLength_max() {
		return lengthMax;
	}
	public void setLength_max(int lengthMax) {
		this.lengthMax = lengthMax;
	}
	public int getAdvanced() {
		return advanced;
	}
	public void setAdvanced(int advanced) {
		this.advanced = advanced;
	}
	public int getRequire_report() {
		return requireReport;
	}
	public void setRequire_report(int requireReport) {
		this.requireReport = requireReport;
	}
	public int getRequire_update() {
		return requireUpdate;
	}
	public void setRequire_update(int requireUpdate) {
		this.requireUpdate = requireUpdate;
	}
	public int getDisplay_report() {
		return displayReport;
	}
	public void setDisplay_report(int displayReport) {
		this.displayReport = displayReport;
	}
	public int getDisplay_update() {
		return displayUpdate;
	}
	public void setDisplay_update(int displayUpdate) {
		this.displayUpdate = displayUpdate;
	}
	public int getRequire_resolved() {
		return requireResolved;
	}
	public void setRequire_resolved(int requireResolved) {
		this.requireResolved = requireResolved;
	}
	public int getDisplay_closed() {
		return displayClosed;
	}
	public void setDisplay_closed(int displayClosed) {
		this.displayClosed = displayClosed;
	}
	public int getRequire_closed() {
		return requireClosed;
	}
	public void setRequire_closed(int requireClosed) {
		this.requireClosed = requireClosed;
	}
	public int getDisplay_resolved() {
		return displayResolved;
	}
	public void setDisplay_resolved(int displayResolved) {
		this.displayResolved = displayResolved;
	}
	/**
	 * columnSeq is stored as given; any ordering of fields by it is left to callers.
	 */
	public int getColumn_seq() {
		return columnSeq;
	}
	public void setColumn_seq(int columnSeq) {
		this.columnSeq = columnSeq;
	}
    public String getValue() {
        return value;
    }
    public void setValue(String value) {
        this.value = value;
    }

}
