/*
 * Checked exception whose getMessage returns the text given to the constructor, or an empty string
 * when built with the no-argument form.
 */
package org.rennotra.engine;

public class SimpleWorkflowException extends Exception {

	private static final long serialVersionUID = 2973035182270986742L;

	private String message = "";

	public SimpleWorkflowException() {
	}

	public SimpleWorkflowException(String message) {
		this.message = message;
	}

	@Override
	public String getMessage() {
		return this.message;
	}
}
