/*
 * Contract for reading and changing lock rows on a connection the caller supplies, with the
 * request passed as an untyped Object.
 */
package com.lormeria.cbod.flex.lock.dao;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public interface LockDao {
	public void lockRecord(Connection conn,Object obj) throws SQLException;
	public void unlockRecord(Connection conn,Object obj) throws SQLException;
	public Map getLockInfo(Connection conn,Object obj) throws SQLException;
}
