package com.lormeria.cbod.flex.action;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.AfterClass;
import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

import testcenter.harness.AppServer;

/**
 * Licence request (/flex/licence.do, doApplyLicence): the request file is made by
 * WEB-INF/lisr/RequestLicense.exe, a Windows host whose stand-in refuses, so no testcenter.req is
 * made or handed out.
 */
public class LicenceActionTest {

	@BeforeClass
	public static void inBuild() throws Exception {
		Assume.assumeTrue(LicenceActionTest.class.getResource("LicenceAction.class") != null
				&& LicenceActionTest.class.getResource("LoginAction.class") != null);
		LoginActionTest.users();
	}

	@AfterClass
	public static void clear() throws Exception {
		LoginActionTest.clear();
	}

	@Test
	public void requestIsRefusedByTheRequestGenerator() throws Exception {
		AppServer.Client c = LoginActionTest.admin();
		String body = c.post("/flex/licence.do", "oper", "doApplyLicence", "data", "[{\"abName\":\"Enterprise\"}]", "time", "12", "person", "1");
		assertEquals(200, c.status);
		assertEquals("", body);
		assertFalse(new File(AppServer.webRoot(), "testcenter.req").exists());
	}
}
