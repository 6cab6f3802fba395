package com.hibernate.sessionfactory;

import java.sql.Connection;
import java.sql.SQLException;

import org.hibernate.connection.DriverManagerConnectionProvider;

/**
 * Hibernate's own pool (hibernate.cfg.xml connection.provider_class), each connection handed back
 * in autocommit, as the pool sets it at the connection's next use: the work a DAO left uncommitted
 * is committed when it closes its session, so a connection waiting in the pool holds no
 * transaction (its table locks, its old read snapshot).
 */
public class AutocommitConnectionProvider extends DriverManagerConnectionProvider {

	public void closeConnection(Connection conn) throws SQLException {
		// Switching autocommit on commits pending work under JDBC. The check skips the call for
		// connections already in autocommit.
		if (!conn.getAutoCommit())
			conn.setAutoCommit(true);
		// The switch must come first: in the other order, another thread could take the connection
		// with its transaction still open.
		super.closeConnection(conn);
	}
}
