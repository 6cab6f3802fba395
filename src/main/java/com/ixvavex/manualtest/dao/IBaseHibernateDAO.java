/*
 * Contract for DAOs that expose a Hibernate Session through getSession.
 */
package com.ixvavex.manualtest.dao;

import org.hibernate.Session;

public interface IBaseHibernateDAO{

	public abstract Session getSession();
	
}
