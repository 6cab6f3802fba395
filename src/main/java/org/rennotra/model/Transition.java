package org.rennotra.model;

/**
 * A link from an activity to a target activity ('a') or route ('r') named by targetId.
 */
public class Transition {
	public static final char TRANSITION_TARGET_ACTIVITY = 'a';
	public static final char TRANSITION_TARGET_ROUTE = 'r';
	
	
	/**
	 * transition to an target is either Activity or Route, if target is Activity, target vatiable
	 * will be 'a', otherwise, when target is Route, target will be 'r'
	 */
	private char target = 'a';
	/**
	 * targetId determine what an target Activity/Route is
	 */
	private Integer targetId;
	
	public Transition(){}
	
	public Transition(Transition trans){
		this.target = trans.target;
		this.targetId = trans.targetId == null? null:new Integer(trans.targetId.intValue());
	}
	
	/**
	 * Only 'a' and 'r' are defined; no check rejects any other character.
	 */
	public Transition(Integer targetId,char target){
		this.targetId = targetId;
		this.target = target;
	}

	public char getTarget() {
		return target;
	}
	public void setTarget(char target) {
		this.target = target;
	}
	public Integer getTargetId() {
		return targetId;
	}
	public void setTargetId(Integer targetId) {
		this.targetId = targetId;
	}
	
	/**
	 * @return the TRANSITION_TARGET_ACTIVITY
	 */
	public char getTRANSITION_TARGET_ACTIVITY() {
		return TRANSITION_TARGET_ACTIVITY;
	}
	/**
	 * @return the TRANSITION_TARGET_ROUTE
	 */
	public char getTRANSITION_TARGET_ROUTE() {
		return TRANSITION_TARGET_ROUTE;
	}
}
