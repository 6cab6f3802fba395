/*
 * A composite key made of a source and a target activity id. Its equality and hash use those two
 * fields only.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;

/**
 * ActpriviousactivityId entity.
 * 
 */
public class ActpriviousactivityId implements Serializable {

	private Integer srcactivityid;
	
	private Integer taractivityid;
	
	/**
	 * Not part of equals or hashCode, and no constructor sets it.
	 */
	private Integer activityid;
	

	/** default constructor */
	public ActpriviousactivityId() {
	}	

	/** full constructor */
	public ActpriviousactivityId(Integer srcactivityid, Integer taractivityid) {
		this.srcactivityid = srcactivityid;
		this.taractivityid = taractivityid;
	}

	// Property accessors
	public Integer getSrcactivityid() {
		return this.srcactivityid;
	}

	public void setSrcactivityid(Integer srcactivityid) {
		this.srcactivityid = srcactivityid;
	}

	public Integer getTaractivityid() {
		return this.taractivityid;
	}

	public void setTaractivityid(Integer taractivityid) {
		this.taractivityid = taractivityid;
	}

	/**
	 * Two keys are equal when each pair of ids is both null or equal by Integer.equals. activityid
	 * is ignored.
	 */
	public boolean equals(Object other) {
		if ((this == other))
			return true;
		if ((other == null))
			return false;
		if (!(other instanceof ActpriviousactivityId))
			return false;
		ActpriviousactivityId castOther = (ActpriviousactivityId) other;

		// The == test catches both values null, and the second test covers both non-null. One null
		// and one set is unequal.
		return (this.getSrcactivityid() == castOther.getSrcactivityid() || (this.getSrcactivityid() != null
				&& castOther.getSrcactivityid() != null && this.getSrcactivityid().equals(castOther.getSrcactivityid())))
				&& (this.getTaractivityid() == castOther.getTaractivityid() || (this.getTaractivityid() != null
						&& castOther.getTaractivityid() != null && this.getTaractivityid().equals(castOther.getTaractivityid())));
	}

	/**
	 * For example, src 2 and tar 5 give 37*17+2 = 631, then 37*631+5 = 23352. A null id adds 0, so
	 * equal keys always hash alike.
	 */
	public int hashCode() {
		int result = 17;

		result = 37 * result + (getSrcactivityid() == null ? 0 : this.getSrcactivityid().hashCode());
		result = 37 * result + (getTaractivityid() == null ? 0 : this.getTaractivityid().hashCode());
		return result;
	}

	public Integer getActivityid() {
		return activityid;
	}

	public void setActivityid(Integer activityid) {
		this.activityid = activityid;
	}

}
