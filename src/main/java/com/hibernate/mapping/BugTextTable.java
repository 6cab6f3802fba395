package com.hibernate.mapping;

import java.io.Serializable;

/**
 * The text of a bug (bug_text_table).
 */
public class BugTextTable implements Serializable {

	/**
	 * Matches BugTable.bugTextId of the bug this text belongs to.
	 */
	private int id;
	/**
	 * Any of the three texts can be null.
	 */
	private String description;
	private String stepsToReproduce;
	private String additionalInformation;

	public BugTextTable() {
	}

	public int getId() {
		return this.id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getDescription() {
		return this.description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getStepsToReproduce() {
		return this.stepsToReproduce;
	}

	public void setStepsToReproduce(String stepsToReproduce) {
		this.stepsToReproduce = stepsToReproduce;
	}

	public String getAdditionalInformation() {
		return this.additionalInformation;
	}

	public void setAdditionalInformation(String additionalInformation) {
		this.additionalInformation = additionalInformation;
	}
}
