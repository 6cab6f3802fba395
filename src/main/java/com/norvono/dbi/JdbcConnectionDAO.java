/*
 * Runs raw SQL queries over the JDBC connection of the inherited Hibernate session, and keeps the
 * connection, statement and result set in fields so that closeAll can release them after the
 * caller has read the results.
 */
package com.norvono.dbi;

import com.ixvavex.manualtest.dao.BaseHibernateDAO;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

/**
 * 执行sql操作
 */
public class JdbcConnectionDAO extends BaseHibernateDAO {

	static public String cachedUrl;
	
	String driverClass = "com.mysql.jdbc.Driver";
	
	String connectionUrl = null;
	String userName,password;

	Connection connection = null;
	Statement statement = null;
	ResultSet resultSet = null;
	
	/**
	 * Each call overwrites the three stored fields, so closeAll must run before the next query or
	 * the earlier objects are no longer reachable from here.
	 */
	public ResultSet executeQuery(String sql) throws SQLException {
		
		connection = getSession().connection();
		statement = connection.createStatement();
		resultSet = statement.executeQuery(sql);
		return resultSet;
	}
	
	/**
	 * Closes in reverse order of opening and returns false on the first SQLException, which stops
	 * the remaining closes.
	 */
	public boolean closeAll(){
		try {
			if (resultSet != null)
				resultSet.close();
			if (statement != null)
				statement.close();
			if (connection != null) {
				connection.close();
				closeSession();
			}
		} catch (SQLException e) {
			System.err.println("closeConn: " + e.getMessage());
			return false;
		}
		return true;
	}
}
