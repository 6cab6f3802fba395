/*
 * Describes one label with its value, description, check model and default values; it is
 * identified by a time id but compared by label name. equals and hashCode both use labelName, so a
 * hash set treats two beans with the same label as one, even when their time ids differ.
 */
package ixvavex.tcder.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TCDCsvBean implements Cloneable,Serializable{
	private static final long serialVersionUID = 1L;
	private String timeId;
	private String labelName;
	private String labelValue;
	private String description;
	private String checkModel;
	
	/**
	 * Starts empty; a clone shares this same list.
	 */
	private List defaultValue=new ArrayList();
	
	public TCDCsvBean(){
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

	/**
	 * Shallow copy: the clone and the original hold the same defaultValue list, so adding a value
	 * through one shows in the other.
	 */
	public TCDCsvBean clone() throws CloneNotSupportedException {
		return (TCDCsvBean)super.clone();
	}

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}
	
	/**
	 * Two beans are equal when their label names match. This throws if o is not a TCDCsvBean or if
	 * its label name is null; hashCode uses the label name too.
	 */
	public boolean equals(Object o){
		TCDCsvBean csv=(TCDCsvBean)o;
		return csv.getLabelName().equals(labelName);
	}

	public int hashCode(){
		return labelName==null?0:labelName.hashCode();
	}

	public List getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(List defaultValue) {
		this.defaultValue = defaultValue;
	}

	public String getCheckModel() {
		return checkModel;
	}

	public void setCheckModel(String checkModel) {
		this.checkModel = checkModel;
	}
	
}
