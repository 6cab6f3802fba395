package com.ralrivo.tc.model;

import java.io.Serializable;

public class TaskInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * beginDate and deadline are Strings, so nothing here parses them or checks that one precedes
	 * the other.
	 */
	private String beginDate;
	private String comment;
	private int count;
	private String deadline;
	private String description;
	private String extra;
	/**
	 * id and teamId are boxed and may be null. count and weight are primitives and read 0 when
	 * unset.
	 */
	private Integer id;
	/**
	 * Kept as a String rather than a boolean, and nothing here restricts its values.
	 */
	private String isExperied;
	private String kind;
	private String name;
	private String owner2;
	private Integer teamId;
	private String value;
	private int weight;

	public String getBeginDate() {
		return beginDate;
	}

	public void setBeginDate(String beginDate) {
		this.beginDate = beginDate;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getDeadline() {
		return deadline;
	}

	public void setDeadline(String deadline) {
		this.deadline = deadline;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getExtra() {
		return extra;
	}

	public void setExtra(String extra) {
		this.extra = extra;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public String getIsExperied() {
		return isExperied;
	}

	public void setIsExperied(String isExperied) {
		this.isExperied = isExperied;
	}

	public String getKind() {
		return kind;
	}

	public void setKind(String kind) {
		this.kind = kind;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getOwner2() {
		return owner2;
	}

	public void setOwner2(String owner2) {
		this.owner2 = owner2;
	}

	public Integer getTeamId() {
		return teamId;
	}

	public void setTeamId(Integer teamId) {
		this.teamId = teamId;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public int getWeight() {
		return weight;
	}

	public void setWeight(int weight) {
		this.weight = weight;
	}
}
