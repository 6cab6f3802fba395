package com.allarel.struts.controller;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvavex.license.NativeLicense;

/**
 * The licence and online-user limit with the native licence library that can be had here (the
 * refusing stand-in, loaded as AppInitializer loads WEB-INF/lisr/TestCenter.dll).
 */
public class SessionLimitControllerTest {

	@BeforeClass
	public static void loadLicenceLibrary() {
		// The constructor loads the native library from the given absolute path. testcenter.native
		// can point elsewhere than target/native.
		new NativeLicense(new File(System.getProperty("testcenter.native", "target/native"), "WEB-INF/lisr/TestCenter.dll").getAbsolutePath());
	}

	@Test
	public void withoutAValidLicenceNoUserComesIn() throws Exception {
		AccessController icheck = SessionLimitController.getInstance();
		assertFalse(icheck.isLicenseValid());
		int before = EncodingActionServlet.list.size();
		// A refused addUser must leave the shared online-user list exactly as it was.
		assertFalse("no seats are licensed", icheck.addUser("alice", "s1", "127.0.0.1"));
		assertEquals(before, EncodingActionServlet.list.size());
		// With no licence the status is 1, as if the limit were reached.
		assertEquals("the limit counts as reached", 1, icheck.getLimitStatus());
	}

	@Test
	public void onlineUsersAreRemovedByNameOrSession() {
		OnlineUserRegistry.addUser("bob", "s2", "10.0.0.2");
		OnlineUserRegistry.addUser("carol", "s3", "10.0.0.3");
		assertEquals("carol", OnlineUserRegistry.removeUserBySession("s3"));
		// A second removal of the same session finds nobody and returns an empty string, not null.
		assertEquals("", OnlineUserRegistry.removeUserBySession("s3"));
		OnlineUserRegistry.removeUser("bob");
		// Each list entry is an Object[] with the user's name first.
		for (Object u : EncodingActionServlet.list)
			assertNotEquals("bob", ((Object[]) u)[0]);
	}
}
