package testcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import testcenter.harness.AppServer;

/** The application starts in Jetty and serves its own welcome page. */
public class StartTest {

	@Test
	public void welcomePageIsServed() throws Exception {
		AppServer.Client c = AppServer.client();
		String page = c.get("/");
		assertEquals(200, c.status);
		assertTrue(page.contains("login.do"));
	}

	@Test
	public void doRequestsPassTheSessionFilterToStruts() throws Exception {
		// CheckSessionFilter sends a request without a logged-in session back to the login
		String body = AppServer.client().get("/nosuch.do");
		assertTrue(body, body.contains("gotoLogin"));
		// after the login, Struts itself refuses a path that struts-config.xml does not map
		body = AppServer.admin().get("/nosuch.do");
		assertTrue(body, body.contains("InvalidPathException"));
	}
}
