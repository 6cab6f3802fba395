/*
 * Serializable bean for one transition from a Route, holding a Byte target value and an Integer
 * targetId next to its own transitionId.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;

public class Rttransitionto implements Serializable {

	private Integer transitionId;
	private Route route;
	private Byte target;
	private Integer targetId;

	public Rttransitionto() {
	}

	public Rttransitionto(Route route) {
		this.route = route;
	}

	/**
	 * No constructor assigns transitionId; it stays null until setTransitionid is called.
	 */
	public Rttransitionto(Route route, Byte target, Integer targetId) {
		this.route = route;
		this.target = target;
		this.targetId = targetId;
	}

	public Integer getTransitionid() {
		return this.transitionId;
	}

	public void setTransitionid(Integer transitionId) {
		this.transitionId = transitionId;
	}

	public Route getRoute() {
		return this.route;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	/**
	 * target and targetId are separate fields, and no check ties one to the other.
	 */
	public Byte getTarget() {
		return this.target;
	}

	public void setTarget(Byte target) {
		this.target = target;
	}

	public Integer getTargetid() {
		return this.targetId;
	}

	public void setTargetid(Integer targetId) {
		this.targetId = targetId;
	}

}
