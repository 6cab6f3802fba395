package com.lormeria.cbod.flex.lock.action;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;

import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvavex.testcenter.util.CommonUtils;

import testcenter.harness.AppServer;

/** Editing locks at /lock.do: one holder at a time, released only by its holder. */
public class LockActionTest {

	/**
	 * Ids kept apart from other tests' users; the login name is g3_lock_ followed by the id.
	 */
	static final int ALICE = 94311, BOB = 94312;

	static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter", "testcenter", "testcenter");
	}

	@BeforeClass
	public static void users() throws Exception {
		AppServer.start();
		clear();
		try (Connection d = db()) {
			for (int id : new int[] { ALICE, BOB })
				d.createStatement().execute("INSERT INTO user_table (id,username,password,enabled,access_level,current_project_id) VALUES (" + id
						+ ",'g3_lock_" + id + "','" + CommonUtils.encrypt("pw", id) + "',1,7,-1)");
		}
	}

	@AfterClass
	public static void clear() throws Exception {
		try (Connection d = db()) {
			d.createStatement().execute("DELETE FROM user_table WHERE id IN (" + ALICE + "," + BOB + ")");
			// Every lock row made here is for module 94310.
			d.createStatement().execute("DELETE FROM svnlock WHERE moduleId = 94310");
		}
	}

	static AppServer.Client login(int id) throws Exception {
		AppServer.Client c = AppServer.client();
		assertTrue(JSONObject.fromObject(c.post("/login.do", "oper", "adminLogin", "username", "g3_lock_" + id, "password", "pw", "language", "zh_CN"))
				.getBoolean("flag"));
		return c;
	}

	/**
	 * The answer names its field after the method, so key is the method name again.
	 */
	static String call(AppServer.Client c, String method, String key) throws Exception {
		return JSONObject.fromObject(c.post("/lock.do", "method", method, "moduleId", "94310")).getString(key);
	}

	@Test
	public void onlyTheHolderSeesAndReleasesTheLock() throws Exception {
		AppServer.Client alice = login(ALICE), bob = login(BOB);
		assertEquals("NOT", call(alice, "isLock", "isLock"));
		assertEquals("YES", call(alice, "lock", "lock"));
		assertEquals("YES", call(alice, "isLock", "isLock"));

		// isLock answers for the caller: Bob does not hold Alice's lock.
		assertEquals("NOT", call(bob, "isLock", "isLock"));
		assertEquals("NOT", call(bob, "lock", "lock"));
		// Only the holder can release it.
		assertEquals("NOT", call(bob, "unLock", "unLock"));

		assertEquals("YES", call(alice, "unLock", "unLock"));
		// Once released, another user can take it.
		assertEquals("YES", call(bob, "lock", "lock"));
	}
}
