/*
 * A singleton provider whose getDao returns null for every type, so callers get no DAO.
 */
package com.allarel.dao;

public class NullDaoProvider implements DaoProvider {
	private static NullDaoProvider instance = null;
	private NullDaoProvider() {
	}
	public static synchronized DaoProvider getInstance () {
		if (instance == null) {
			instance = new NullDaoProvider ();
		}
		return instance;
	}
	public Dao getDao (int daoType) {
		return null;
	}
}
