/*
 * Declares Hibernate session injection and a describe call taking an int index.
 */
package com.ralrivo.tc.dao;

import org.hibernate.Session;

public abstract interface SessionAware {
	public abstract void setSession(Session session);
	public abstract String describe(int index);
}
