/*
 * Checked exception that wraps another throwable, keeping it in its own cause field as well as the
 * standard one.
 */
package com.ixvavex.testcenter.exception;

/**
 * Wraps other throwables into an exception.
 */
public class TestCenterException extends Exception {
	
	private static final long serialVersionUID = -1772326139374495698L;
	
	/**
	 * Stays null with the message-only constructor, so getRootCause then returns null.
	 */
	protected Throwable cause;
	
	public TestCenterException(Throwable cause){
		// cause must not be null, because its message is read first.
		super(cause.getMessage(), cause);
		this.cause = cause;
	}
	
	public TestCenterException(String message){
		super(message);
	}
	
	public TestCenterException(String message, Throwable cause){
		super(message, cause);
		this.cause = cause;
	}
	
	public Throwable getRootCause(){
		return cause;
	}
	
}
