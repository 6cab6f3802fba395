/*
 * Mutable holder for one row of label data: an index, a time id, a label name and value, and a
 * description. Each field is read and written through plain accessors with no checks.
 */
package ixvavex.tcder.bean.image.vo;

public class TCDCsvBeanVo {
	/**
	 * Boxed Integer, so the index stays null until setIndex is called, unlike a primitive int,
	 * which would default to 0.
	 */
	private Integer index;
	private String timeId;
	private String labelName;
	private String labelValue;
	private String description;
	public Integer getIndex() {
		return index;
	}
	public void setIndex(Integer index) {
		this.index = index;
	}
	public String getTimeId() {
		return timeId;
	}
	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}
	public String getLabelName() {
		return labelName;
	}
	public void setLabelName(String labelName) {
		this.labelName = labelName;
	}
	public String getLabelValue() {
		return labelValue;
	}
	public void setLabelValue(String labelValue) {
		this.labelValue = labelValue;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
}
