package com.hibernate.mapping;

import java.io.Serializable;
import java.util.Date;

/**
 * A scheduled mailing of a saved filter (whine_schedules).
 */
public class Whine_schedules implements Serializable {

	private String name;
	/**
	 * filter_id refers to the saved filter being mailed. It is a primitive, so an unset value
	 * reads 0.
	 */
	private int filter_id;
	private String mailto;
	private String run_day;
	private String run_time;
	/**
	 * run_next is a Date, unlike the text run_day and run_time, and setting those does not update
	 * it.
	 */
	private Date run_next;

	public Whine_schedules() {
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getFilter_id() {
		return this.filter_id;
	}

	public void setFilter_id(int filter_id) {
		this.filter_id = filter_id;
	}

	public String getMailto() {
		return this.mailto;
	}

	public void setMailto(String mailto) {
		this.mailto = mailto;
	}

	public String getRun_day() {
		return this.run_day;
	}

	public void setRun_day(String run_day) {
		this.run_day = run_day;
	}

	public String getRun_time() {
		return this.run_time;
	}

	public void setRun_time(String run_time) {
		this.run_time = run_time;
	}

	public Date getRun_next() {
		return this.run_next;
	}

	public void setRun_next(Date run_next) {
		this.run_next = run_next;
	}
}
