/*
 * Marks a session-aware component that can report whether it is ready.
 */
package com.ralrivo.tc.dao;

public interface Readiness extends SessionAware {
	public boolean isReady();

}
