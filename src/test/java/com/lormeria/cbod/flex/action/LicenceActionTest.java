package com.lormeria.cbod.flex.action;

import static org.junit.Assert.*;

import java.io.File;

import org.junit.AfterClass;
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
		// Uses the users LoginActionTest lays down, and clears them the same way afterwards.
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
		// A refused request returns an empty body with status 200.
		assertEquals("", body);
		assertFalse(new File(AppServer.webRoot(), "testcenter.req").exists());
	}

	/** An imported licence file is stored in WEB-INF/lisr/, where the licence check reads it. */
	@Test
	public void importedLicenceIsStored() throws Exception {
		AppServer.Client c = LoginActionTest.admin();
		String b = "----h7";
		// The filename carries a Windows path, and only its last part, h7.lic, is used for the
		// stored name.
		byte[] body = ("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"C:\\lic\\h7.lic\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\nh7\r\n--" + b + "--\r\n").getBytes("UTF-8");
		String r = c.send("POST", "/flex/licence.do?oper=doImportLicence", "multipart/form-data; boundary=" + b, body);
		File lic = new File(AppServer.webRoot(), "WEB-INF/lisr/h7.lic");
		// Because of &&, the file is deleted only when the response reports success, and delete()
		// returning true shows it was stored.
		assertTrue(r, r.contains("\"flag\":true") && lic.delete());
	}
}
