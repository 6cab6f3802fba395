package com.ralrivo.tc.model;

import java.io.Serializable;

/**
 * Serializable column settings. height and order are primitive ints that default to 0, while the
 * other numbers are Integer and null until set, so an unset width can be told apart from zero.
 */
public class ColumnDef implements Serializable {

	private static final long serialVersionUID = 1L;

	private String alias;
	private Integer depth;
	private String format;
	private String groupName;
	private int height;
	private String hint;
	private String label;
	/**
	 * minValue and maxValue are stored as given, and nothing here keeps minValue at or below
	 * maxValue.
	 */
	private Integer maxValue;
	private Integer minValue;
	private int order;
	private Integer sequence;
	private String tip;
	private String unit;
	/**
	 * visible is an Integer rather than a boolean, so it can also be null or any number.
	 */
	private Integer visible;
	private Integer width;

	public String getAlias() {
		return alias;
	}

	public void setAlias(String alias) {
		this.alias = alias;
	}

	public Integer getDepth() {
		return depth;
	}

	public void setDepth(Integer depth) {
		this.depth = depth;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public String getHint() {
		return hint;
	}

	public void setHint(String hint) {
		this.hint = hint;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Integer getMaxValue() {
		return maxValue;
	}

	public void setMaxValue(Integer maxValue) {
		this.maxValue = maxValue;
	}

	public Integer getMinValue() {
		return minValue;
	}

	public void setMinValue(Integer minValue) {
		this.minValue = minValue;
	}

	public int getOrder() {
		return order;
	}

	public void setOrder(int order) {
		this.order = order;
	}

	public Integer getSequence() {
		return sequence;
	}

	public void setSequence(Integer sequence) {
		this.sequence = sequence;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getUnit() {
		return unit;
	}

	public void setUnit(String unit) {
		this.unit = unit;
	}

	public Integer getVisible() {
		return visible;
	}

	public void setVisible(Integer visible) {
		this.visible = visible;
	}

	public Integer getWidth() {
		return width;
	}

	public void setWidth(Integer width) {
		this.width = width;
	}
}
