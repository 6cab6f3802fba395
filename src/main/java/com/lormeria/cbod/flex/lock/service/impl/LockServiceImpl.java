/*
 * Runs each lock request as one JDBC transaction on a fresh Hibernate session's connection: it
 * fetches or creates the lock row through the DAO, updates it if the rule allows, commits and
 * closes the session. The reply carries a YES or NOT flag plus info set to success; on a
 * SQLException the work is rolled back and the reply comes back without info, which is how a
 * caller can tell a failure from a refusal.
 */
package com.lormeria.cbod.flex.lock.service.impl;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.testcenter.util.ModuleLocator;
import com.lormeria.cbod.flex.lock.dao.LockDao;
import com.lormeria.cbod.flex.lock.service.LockService;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

import net.sf.json.JSONObject;

import org.hibernate.Session;

/**
 * Each call runs on its own session connection with auto-commit off, so the lookup and any update
 * commit together; calls run one at a time, so two users cannot both find a module free and take it.
 */
public class LockServiceImpl implements LockService {
	private LockDao lockDao = ModuleLocator.getInstance().getLockDao();

	@Override
	public synchronized JSONObject isLock(JSONObject obj) throws SQLException {
		JSONObject outPut = new JSONObject();
		Session sess = null;
		Connection conn = null;
		try {
			sess = openSession();
			conn = sess.connection();
			conn.setAutoCommit(false);
			Map map = lockDao.getLockInfo(conn, obj);
			// YES only when the row is locked and held by the requesting user; a lock held by
			// someone else reports NOT, the same as a free module.
			if(map.get("isLock").equals("1")&&map.get("userName").equals(obj.getString("userName"))){
				outPut.put("isLock", "YES");
			}else{
				outPut.put("isLock", "NOT");
			}
			conn.commit();
			outPut.put("info", "success");
		} catch (SQLException se) {
			conn.rollback();
			se.printStackTrace();
		}
		closeSession(sess);
		return outPut;
	}

	@Override
	public synchronized JSONObject lock(JSONObject obj) throws SQLException {
		JSONObject outPut = new JSONObject();
		Session sess = null;
		Connection conn = null;
		try {
			sess = openSession();
			conn = sess.connection();
			conn.setAutoCommit(false);
			int id;
			Map map = lockDao.getLockInfo(conn, obj);
			// Taking the lock needs a free row; a module already locked, even by the same user,
			// gives NOT.
			if(map.get("isLock").equals("0")){
				id = Integer.parseInt((String) map.get("id"));
				// The id goes into the caller's request object because lockRecord reads it from
				// there.
				obj.put("id", id);
				lockDao.lockRecord(conn, obj);
				outPut.put("lock", "YES");
			}else{
				outPut.put("lock", "NOT");
			}
			conn.commit();
			outPut.put("info", "success");
		} catch (SQLException se) {
			conn.rollback();
			se.printStackTrace();
		}
		closeSession(sess);
		return outPut;
	}

	@Override
	public synchronized JSONObject unLock(JSONObject obj) throws SQLException {
		JSONObject outPut = new JSONObject();
		Session sess = null;
		Connection conn = null;
		try {
			sess = openSession();
			conn = sess.connection();
			conn.setAutoCommit(false);
			Map map = lockDao.getLockInfo(conn, obj);
			int id;
			// Only the holder may release: a row with isLock 1 and userName A unlocks for user A
			// but answers NOT for user B.
			if(map.get("isLock").equals("1")&&map.get("userName").equals(obj.getString("userName"))){
				id = Integer.parseInt((String) map.get("id"));
				obj.put("id", id);
				lockDao.unlockRecord(conn, obj);
				outPut.put("unLock", "YES");
			}else{
				outPut.put("unLock", "NOT");
			}
			conn.commit();
			conn.close();
			outPut.put("info", "success");
		} catch (SQLException se) {
			conn.rollback();
			se.printStackTrace();
		}
		closeSession(sess);
		return outPut;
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
