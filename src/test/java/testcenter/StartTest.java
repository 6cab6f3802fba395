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
	public void doRequestsReachTheStrutsController() throws Exception {
		AppServer.Client c = AppServer.client();
		String body = c.get("/nosuch.do");
		// Struts itself refuses a path that struts-config.xml does not map
		assertTrue(body, body.contains("InvalidPathException"));
	}
}
