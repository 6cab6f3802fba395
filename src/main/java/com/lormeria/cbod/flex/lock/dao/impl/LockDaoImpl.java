/*
 * JDBC access to the svnlock table, where a row identified by projectId, module and moduleId
 * records whether that module is locked and by whom. getLockInfo finds the row, inserting an
 * unlocked one when none exists, and hands back its id, isLock and userName as strings; lockRecord
 * and unlockRecord then change that row by its id. Every method uses the caller's connection and
 * neither commits nor closes it, leaving the transaction to the caller, and the methods that touch
 * the table are synchronized on the DAO instance.
 */
package com.lormeria.cbod.flex.lock.dao.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.flex.lock.dao.LockDao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONObject;

import org.hibernate.Session;

public class LockDaoImpl implements LockDao{

	/**
	 * Inserts an unlocked row stamped with the current time and returns its generated key, or -1
	 * when the driver returns no key row.
	 */
	public synchronized int insertLock(Connection conn, Object obj) throws SQLException {
		JSONObject input = (JSONObject) obj;
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		PreparedStatement pstmt = null; 
		ResultSet db_rs = null;
		int id = -1;
		pstmt = conn.prepareStatement("insert into svnlock(module, isLock, projectId, moduleId, startTime, userName) values (?,?,?,?,?,?)", Statement.RETURN_GENERATED_KEYS);
		pstmt.setInt(1, input.getInt("module"));  
		pstmt.setInt(2,0);
		pstmt.setInt(3, input.getInt("projectId")); 
		pstmt.setInt(4, input.getInt("moduleId"));
		pstmt.setString(5,df.format(new Date()));
		pstmt.setString(6,input.getString("userName"));
		pstmt.executeUpdate();
		
		db_rs = pstmt.getGeneratedKeys();
		if(db_rs.next()){
			// Going through toString lets the key parse whether the driver hands back an Integer,
			// a Long or a BigDecimal.
			id = Integer.parseInt(db_rs.getObject(1).toString());
		}
		pstmt.close();
		return id;
	}
	
	@Override
	public synchronized Map getLockInfo(Connection conn, Object obj) throws SQLException {
		JSONObject input = (JSONObject) obj;
		PreparedStatement pstmt = null;
		ResultSet db_rs = null;
		Map output = new HashMap();
		pstmt = conn.prepareStatement("select id,module,isLock,projectId,moduleId,userName from svnlock where projectId = ? and module = ? and moduleId = ?");
		pstmt.setInt(1, input.getInt("projectId"));
		pstmt.setInt(2, input.getInt("module"));
		pstmt.setInt(3, input.getInt("moduleId"));
		db_rs = pstmt.executeQuery();
		// Only the first matching row is read, so if two rows share a key the others are ignored.
		if(db_rs.next()){
			output.put("id", db_rs.getString("id"));
			output.put("isLock", db_rs.getString("isLock"));
			output.put("userName", db_rs.getString("userName"));
		}else{
			// no lock row yet for this module: create an unlocked one
			int id = insertLock(conn,obj);
			output.put("id", String.valueOf(id));
			output.put("isLock", "0");
			output.put("userName", input.getString("userName"));
		}
		db_rs.close();
		pstmt.close();
		return output; 
	}

	@Override
	public synchronized void lockRecord(Connection conn, Object obj) throws SQLException {
		PreparedStatement pstmt = null;
		JSONObject input = (JSONObject) obj;
		// Overwrites userName with the new holder, which is the name the service compares against
		// when checking or releasing the lock.
		pstmt=conn.prepareStatement("update svnlock set isLock = 1, userName = ? where id = ?");
		pstmt.setString(1, input.getString("userName"));  
		pstmt.setInt(2, input.getInt("id"));
		pstmt.executeUpdate();
		pstmt.close();
	}

	@Override
	public synchronized void unlockRecord(Connection conn, Object obj) throws SQLException {
		JSONObject input = (JSONObject) obj;
		PreparedStatement pstmt = null;
		// Leaves userName as it was, so a freed row still names its last holder.
		pstmt = conn.prepareStatement("update svnlock set isLock = 0 where id = ?");
		pstmt.setInt(1, input.getInt("id"));
		pstmt.executeUpdate();
		pstmt.close();
	}
	
	protected Session openSession() {
		return HibernateSessionFactory.getSession();
	}

	protected void closeSession(Session session) {
		if (session != null && session.isOpen()) {
			session.close();
		}
	}

}
