package ixvavex.tcder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Map;

import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.Test;

import com.ixvavex.testcenter.util.CommonUtils;

import flex.messaging.io.amf.ASObject;
import flex.messaging.io.amf.client.AMFConnection;
import flex.messaging.io.amf.client.exceptions.ServerStatusException;
import testcenter.harness.AppServer;

/**
 * The test-case designer's BlazeDS destinations (remoting-config.xml, part g8), called as the Flex
 * client calls them: BlazeDS's AMF client against /messagebroker/amf, one Flex session per test.
 */
public class TcderRemotingTest {

	private AMFConnection amf;

	@Before
	public void connect() throws Exception {
		amf = new AMFConnection();
		// typed replies (beans, faults' Java exceptions) come back as ASObject maps
		amf.setInstantiateTypes(false);
		amf.connect(AppServer.start() + "/messagebroker/amf");
	}

	@After
	public void close() {
		amf.close();
	}

	static final int ADMIN = 94801, PROJECT = 94801;

	static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter", "testcenter", "testcenter");
	}

	/** POSTs a form to the flex LoginAction with the session cookie; returns the (first) session cookie. */
	static String post(String cookie, String... fields) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < fields.length; i += 2)
			sb.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(AppServer.start() + "/login.do").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		try (OutputStream out = c.getOutputStream()) {
			out.write(sb.toString().getBytes("UTF-8"));
		}
		String body = new String(c.getInputStream().readAllBytes(), "UTF-8");
		assertTrue(body, body.contains("\"flag\":true"));
		String set = c.getHeaderField("Set-Cookie");
		return set != null ? set.split(";", 2)[0] : cookie;
	}

	/**
	 * Job 1: a design session starts from the Flex session's Summary, here the one the flex LoginAction
	 * sets up (administrator login, then the project chosen), shared with the AMF client through the
	 * session cookie: project, user and language come from it, the project's workspace folders are made.
	 */
	@Test
	public void designSessionStartsFromTheLoginSummary() throws Exception {
		Assume.assumeTrue("TCDPConfigOperBizImpl and the flex LoginAction are in the build",
				getClass().getResource("/ixvavex/tcder/biz/impl/TCDPConfigOperBizImpl.class") != null
						&& getClass().getResource("/com/lormeria/cbod/flex/action/LoginAction.class") != null);
		try (Connection c = db()) {
			c.createStatement().execute("DELETE FROM user_table WHERE id = " + ADMIN);
			c.createStatement().execute("DELETE FROM project_table WHERE id = " + PROJECT);
			PreparedStatement ps = c.prepareStatement("INSERT INTO user_table (id,username,password,enabled,access_level,current_project_id) VALUES (?,'g8_admin',?,1,7,-1)");
			ps.setInt(1, ADMIN);
			ps.setString(2, CommonUtils.encrypt("pw", ADMIN));
			ps.executeUpdate();
			c.createStatement().execute("INSERT INTO project_table (id,name,status,enabled,workflow) VALUES (" + PROJECT + ",'g8_tcd',1,1,1)");
		}
		try {
			String cookie = post(null, "oper", "adminLogin", "username", "g8_admin", "password", "pw", "language", "zh_CN");
			post(cookie, "oper", "changeProject", "projectId", String.valueOf(PROJECT));
			amf.addHttpRequestHeader("Cookie", cookie);
			Map r = (Map) amf.call("TCDPConfigOperBizImpl.initDefaultConfig", new ASObject());
			assertEquals(PROJECT, ((Number) r.get("projectId")).intValue());
			assertEquals("g8_admin", r.get("userName"));
			assertEquals("zh_CN", r.get("lang"));
			assertNotNull(r.get("exportTypeBeanList"));
			File dir = new File(AppServer.webRoot(), "file/" + PROJECT);
			assertTrue(new File(dir, "tcd_workspace").isDirectory());
			assertTrue(new File(dir, "tcd_tempFile").isDirectory());
		} finally {
			try (Connection c = db()) {
				c.createStatement().execute("DELETE FROM user_table WHERE id = " + ADMIN);
				c.createStatement().execute("DELETE FROM project_table WHERE id = " + PROJECT);
			}
		}
	}

	/** Grouping and merging: a null relation list leaves the scene alone and reports success. */
	@Test
	public void nullRelationListsAreAccepted() throws Exception {
		assertEquals("success", amf.call("GroupConfigOperBizImpl.saveGroupConfigAction", (Object) null));
		assertEquals("success", amf.call("MergeComponentOperBizImpl.saveMergeConfigAction", (Object) null));
	}

	/** The grouping canvas reads the scene from the Flex session: before one is designed it faults. */
	@Test
	public void groupCanvasWithoutSceneFaults() throws Exception {
		try {
			amf.call("GroupConfigOperBizImpl.initGroupConfigCanvasAction");
			fail("no scene in the Flex session");
		} catch (ServerStatusException e) {
			// the NullPointerException comes back to the client as a fault
		}
	}
}
