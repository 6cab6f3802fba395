package com.ralrivo.tc.model;

import java.io.Serializable;

/**
 * Serializable bean. Every field except ordinal is a String defaulting to null, and no setter
 * checks its argument.
 */
public class TestCaseDetail implements Serializable {

	private static final long serialVersionUID = 1L;

	private String description;
	private String expected;
	private String input;
	private String name;
	/**
	 * Primitive, so an unset ordinal reads 0, the same as one set to 0.
	 */
	private int ordinal;
	private String output;
	private String precondition;
	/**
	 * priority is a String here, and nothing restricts it to numbers.
	 */
	private String priority;
	private String remark;
	/**
	 * steps and tags are each one String, and nothing here splits them.
	 */
	private String steps;
	private String tags;

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExpected() {
		return expected;
	}

	public void setExpected(String expected) {
		this.expected = expected;
	}

	public String getInput() {
		return input;
	}

	public void setInput(String input) {
		this.input = input;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getOrdinal() {
		return ordinal;
	}

	public void setOrdinal(int ordinal) {
		this.ordinal = ordinal;
	}

	public String getOutput() {
		return output;
	}

	public void setOutput(String output) {
		this.output = output;
	}

	public String getPrecondition() {
		return precondition;
	}

	public void setPrecondition(String precondition) {
		this.precondition = precondition;
	}

	public String getPriority() {
		return priority;
	}

	public void setPriority(String priority) {
		this.priority = priority;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public String getSteps() {
		return steps;
	}

	public void setSteps(String steps) {
		this.steps = steps;
	}

	public String getTags() {
		return tags;
	}

	public void setTags(String tags) {
		this.tags = tags;
	}
}
