package com.lormeria.cbod.bean;

/**
 * This is serializable so it can live in an HTTP session. state takes one of the STATE_* values
 * and starts as NO.
 */
public class StepState implements java.io.Serializable {
	private static final long serialVersionUID = 1L;
	
	public static final String STATE_NO = "NO";
	public static final String STATE_YES = "YES";
	public static final String STATE_WAIT = "WAIT";
	public static final String STATE_FAIL = "FAIL";
	
	private int sequence;
	private String remarks;
	private String state = STATE_NO;
	
	/**
	 * @return the sequence
	 */
	public int getSequence() {
		return sequence;
	}
	/**
	 * @param sequence the sequence to set
	 */
	public void setSequence(int sequence) {
		this.sequence = sequence;
	}
	/**
	 * @return the remarks
	 */
	public String getRemarks() {
		return remarks;
	}
	/**
	 * @param remarks the remarks to set
	 */
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	/**
	 * @return the state
	 */
	public String getState() {
		return state;
	}
	/**
	 * @param state the state to set
	 */
	public void setState(String state) {
		this.state = state;
	}
	
	
}
