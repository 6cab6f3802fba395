/*
 * Mutable holder for a count, a label and a description, exposed through plain getters and
 * setters; each field starts null and nothing is checked on set.
 */
package com.lormeria.model2;

public class Item {
	private Integer count;
	private String label;
	private String description;
	public Integer getCount() {
		return count;
	}
	public void setCount(Integer count) {
		this.count = count;
	}
	public String getLabel() {
		return label;
	}
	public void setLabel(String label) {
		this.label = label;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	
	
}
