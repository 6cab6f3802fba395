/*
 * Plain holder for one check rule's settings: int ids and field numbers; String conditions, mode,
 * value type and check value; a length; and a read-only flag. Every getter returns exactly what
 * its setter stored, with no checking. Int fields start at 0 and Strings at null, so an unset id
 * cannot be told apart from an id of 0.
 */
package com.ixvavex.testcenter.FormBean;

/**
 * 校验信息bean
 *
 */
public class CheckInfoBean {
	
	/**
	 * consId and comsId differ by one letter and are separate fields; setting one leaves the other
	 * unchanged.
	 */
	private int consId;
	private int comsId;
	private int targetField;
	private int conditionField;
	private String conditions;
	private int checkField;
	private String checkMode;
	//值类型
	private String valueType;
	private String checkValue;
	private int valueLength;
	/**
	 * An int rather than a boolean, so the JavaBeans property is the int isReadOnly, read through
	 * getIsReadOnly.
	 */
	private int isReadOnly;
	
	public String getValueType() {
		return valueType;
	}
	public void setValueType(String valueType) {
		this.valueType = valueType;
	}
	public int getConsId() {
		return consId;
	}
	public void setConsId(int consId) {
		this.consId = consId;
	}
	public int getComsId() {
		return comsId;
	}
	public void setComsId(int comsId) {
		this.comsId = comsId;
	}
	public int getTargetField() {
		return targetField;
	}
	public void setTargetField(int targetField) {
		this.targetField = targetField;
	}
	public int getConditionField() {
		return conditionField;
	}
	public void setConditionField(int conditionField) {
		this.conditionField = conditionField;
	}
	public String getConditions() {
		return conditions;
	}
	public void setConditions(String conditions) {
		this.conditions = conditions;
	}
	public int getCheckField() {
		return checkField;
	}
	public void setCheckField(int checkField) {
		this.checkField = checkField;
	}
	public String getCheckMode() {
		return checkMode;
	}
	public void setCheckMode(String checkMode) {
		this.checkMode = checkMode;
	}
	public String getCheckValue() {
		return checkValue;
	}
	public void setCheckValue(String checkValue) {
		this.checkValue = checkValue;
	}
	public int getValueLength() {
		return valueLength;
	}
	public void setValueLength(int valueLength) {
		this.valueLength = valueLength;
	}
	public int getIsReadOnly() {
		return isReadOnly;
	}
	public void setIsReadOnly(int isReadOnly) {
		this.isReadOnly = isReadOnly;
	}
	
}
