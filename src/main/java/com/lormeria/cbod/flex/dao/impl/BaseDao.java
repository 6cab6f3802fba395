/*
 * Shared base for DAO classes that run raw JDBC through a Hibernate session. Subclasses open a
 * session, take its connection, and pass the result set, statement, connection and session back to
 * closeResources. getDbConnectionInfo splits the configured JDBC URL into host:port and adds the
 * user name and password. The two static synchronized generators find the first free three-digit
 * child code under a tier string: they read every existing tier, then count up from 001. Both use
 * a Connection the caller provides and close only the statement and result set they create.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import org.hibernate.Session;

public class BaseDao {
	protected Session openSession(){
		return HibernateSessionFactory.getSession();
	}
	
	protected String[] getDbConnectionInfo() {
		String hostUrlTemplate = "jdbc:mysql://";
		String[] connectionArray = new String[3];
		Properties properties = HibernateSessionFactory.getConfiguration().getProperties();
		String hostPort = properties.getProperty("connection.url").trim();
		hostPort = hostPort.replace(hostUrlTemplate, "");
		int index = hostPort.indexOf("/");
		hostPort = hostPort.substring(0, index);
		connectionArray[0] = hostPort;	//host:port
		connectionArray[1] = properties.getProperty("connection.username");
		connectionArray[2] = properties.getProperty("connection.password");
		return connectionArray;
	}	
	
	/**
	 * Closes in the order result set, statement, connection, session; a failing close still lets
	 * the later ones run, and its exception is thrown afterwards.
	 */
	protected void closeResources(ResultSet rs ,Statement st , Connection conn , Session session) throws SQLException {

		try {
			if (rs != null) rs.close();
		} finally {
			try {
				if (st != null) st.close();
			} finally {
				try {
					if(conn != null) conn.close();
				} finally {
					if(session != null) session.close();
				}
			}
		}
	}
	/**
	 * Closes the session only when it is non-null and still open, so a second call, or a call
	 * after closeResources, does nothing.
	 */
	protected void closeSession(Session session){
		if(session != null && session.isOpen()){
			session.close();
		}
	}
	
	/**
	 * 生成项目下指定表、指定parent的tier编号
	 * @param type 表类型
	 * @param parent parent的id
	 * @param tier tier
	 * @param conn 连接
	 * @param projectId 项目id
	 * @return tier向量，格式为tier+编号
	 * @throws SQLException
	 */
	public synchronized static String nextTierCode(String type,Integer parent,String tier,Connection conn , Integer projectId) throws SQLException {
		String vector = "";
		PreparedStatement ps = null;
		ResultSet resultSet = null;
		try {
			// type becomes the table name in the query text, while the project and parent ids are
			// bound as parameters. A null parent or projectId fails when setInt unboxes it.
			ps = conn.prepareStatement("select distinct tier from " + type +" where project_id = ? and parent_id = ?");
			ps.setInt(1, projectId);
			ps.setInt(2, parent);
			resultSet = ps.executeQuery();
			List results = null;
			// The list is created only when at least one row exists, so results stays null for a
			// parent with no children and the method returns tier + "001" at once.
			if(resultSet.next()){
				results = new ArrayList();
				results.add(resultSet.getString(1));
			}
			while(resultSet.next()){
				results.add(resultSet.getString(1));
			}
			if(results == null) return tier + "001";
			int count = 1;
			String vectorBuffer = tier + "001";
			// Counts up until the candidate is not among the existing tiers, padding the counter
			// to three digits. Example: with tier "A" and existing A001 and A002, the loop tries
			// A002 and then A003, and returns A003. It stops at the first gap, so existing A001
			// and A003 give A002. When count reaches 1000, A001 through A999 are all taken and
			// "-1" is returned.
			while(results.contains(vectorBuffer)){
				count++;
				if(count<10) vectorBuffer=tier + "00" + count;
				else if(count<100) vectorBuffer=tier + "0" + count;
				else if(count<1000) vectorBuffer=tier + count;
				else {
					vector = "-1";
					return vector;
				}
			}
			vector = vectorBuffer;
		} finally {
			// Only the statement and result set are closed here; the connection stays open for the
			// caller.
			if (resultSet != null) resultSet.close();
			if (ps != null) ps.close();
		}
		return vector;
	}
	
	/**
	 * 生成项目下指定表中tier下一级的编号
	 * @param suffix 表名
	 * @param tier tier
	 * @param conn 连接
	 * @param projectId 项目id
	 * @return tier向量，格式为tier+编号
	 * @throws SQLException
	 */
	public synchronized static String nextTestcenterTierCode(String suffix,String tier,Connection conn , Integer projectId) throws SQLException {
		String vector = "";
		PreparedStatement ps = null;
		ResultSet resultSet = null;
		try {
			// Same search as nextTierCode, but on table suffix inside schema
			// testcenter_<projectId>, and children are matched by pattern: each _ in LIKE matches
			// exactly one character, so only codes of tier plus three characters match. Example:
			// tier "01" matches "01001" but not "01" or "01001001".
			ps = conn.prepareStatement("select distinct tier from "+"testcenter_" + projectId + "."  + suffix+" where tier like ? and project_id = ?");
			ps.setString(1, tier + "___");
			ps.setInt(2, projectId);
			resultSet = ps.executeQuery();
			List results = null;
			if(resultSet.next()){
				results = new ArrayList();
				results.add(resultSet.getString(1));
			}
			while(resultSet.next()){
				results.add(resultSet.getString(1));
			}
			if(results == null) return tier + "001";
			int count = 1;
			String vectorBuffer = tier + "001";
			while(results.contains(vectorBuffer)){
				count++;
				if(count<10) vectorBuffer=tier + "00" + count;
				else if(count<100) vectorBuffer=tier + "0" + count;
				else if(count<1000) vectorBuffer=tier + count;
				else {
					vector = "-1";
					return vector;
				}
			}
			vector = vectorBuffer;
		} finally {
			if (resultSet != null) resultSet.close();
			if (ps != null) ps.close();
		}
		return vector;
	}
}
