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
}
