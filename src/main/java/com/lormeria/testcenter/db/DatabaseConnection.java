package com.lormeria.testcenter.db;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

/**
 * Reads the connection settings from a properties file and runs queries
 * against the mysql database.
 */
public class DatabaseConnection {

	/**
	 * The settings file (a classpath resource) holding the JDBC driver, URL, user and password.
	 */
	public static String configPath = "/testcenter_db.properties";
	static {
		try {
			// Registers the driver with DriverManager once per class load; failure is only logged.
			Class.forName("com.mysql.jdbc.Driver");
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
	}
	String driverClass = "com.mysql.jdbc.Driver";
	String url = null;
	Connection connection = null;
	Statement statement = null;
	ResultSet resultSet = null;
	String username;
	String password;

	public DatabaseConnection() {
		Properties prop = new Properties();
		try {
			prop.load(DatabaseConnection.class.getResourceAsStream(configPath));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		driverClass = prop.getProperty("db.driver.class");
		url = prop.getProperty("db.connection.url");
		username = prop.getProperty("db.connection.username");
		password =prop.getProperty("db.connection.password");
		
	}

	public ResultSet executeQuery(String sql)throws SQLException{
		
		// Each call reuses the open connection; close() closes it, which also releases every
		// statement and result set created on it.
		if (connection == null || connection.isClosed()) {
			connection = DriverManager.getConnection(this.url,username,password);
		}
		this.statement = connection.createStatement();
		this.resultSet = this.statement.executeQuery(sql);
		return resultSet;
	}

	/**
	 * Returns false if any close throws; resources after the failing one stay open.
	 */
	public boolean  close() {
		try{
			if(resultSet != null) {
				resultSet.close();
			}
			if(statement != null) {
				statement.close();
			}
			if(connection != null) {
				connection.close();
			}
			return true;
		}catch(java.sql.SQLException e) {System.err.println("closeConn: "+e.getMessage());}   
		return false;
		
	}
	public static void main(String[] args) {
		DatabaseConnection db = new DatabaseConnection();
		String sql = "select pk_id, reviewer from tc_req_review where project_id = 1 and fk_rq_id = 3";
		
		try {
			db.executeQuery(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		} 
	}

}
