package com.lormeria.cbod.flex.lock.dao.impl;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.util.Map;

import net.sf.json.JSONObject;

import org.junit.Test;

import com.hibernate.sessionfactory.HibernateSessionFactory;

/** The lock rows behind LockAction (svnlock): created unlocked on first lookup, then locked and released. */
public class LockDaoImplTest {

	@Test
	public void lockRowLifecycle() throws Exception {
		Connection conn = HibernateSessionFactory.getSession().connection();
		try {
			LockDaoImpl dao = new LockDaoImpl();
			JSONObject key = new JSONObject();
			key.put("projectId", 9003);
			key.put("module", 2);
			key.put("moduleId", 17);
			key.put("userName", "alice");
			// The first lookup of a key makes its row, unlocked.
			Map first = dao.getLockInfo(conn, key);
			assertEquals("0", first.get("isLock"));

			// The id comes back as a string; the later calls take it as a number in the key.
			key.put("id", Integer.parseInt((String) first.get("id")));
			dao.lockRecord(conn, key);
			Map held = dao.getLockInfo(conn, key);
			// Locking keeps the same row and records the user.
			assertEquals(first.get("id"), held.get("id"));
			assertEquals("1", held.get("isLock"));
			assertEquals("alice", held.get("userName"));

			dao.unlockRecord(conn, key);
			assertEquals("0", dao.getLockInfo(conn, key).get("isLock"));
		} finally {
			// Runs even on failure, so the next run starts without a row for project 9003.
			conn.createStatement().executeUpdate("delete from svnlock where projectId = 9003");
			HibernateSessionFactory.closeSession();
		}
	}
}
