/*
 * Checked exception whose message says the session factory has not been configured.
 */
package org.rennotra.hibernate.session;

public class NotConfigureExcpetion extends Exception {
	private static final long serialVersionUID = -7094557627576754418L;

	@Override
	public String getMessage() {
		return "session factory has not been configured.";
	}
	
}
