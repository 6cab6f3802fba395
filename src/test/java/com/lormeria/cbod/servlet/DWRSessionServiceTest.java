package com.lormeria.cbod.servlet;

import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import testcenter.harness.AppServer;

/** DWR's remoter (DWRSessionService) drops the calls of a session without a logged-in user and sends it logout(). */
public class DWRSessionServiceTest {

	private String call(AppServer.Client c) throws Exception {
		// engine.js gives the script session id; the call sends it back with "123" appended.
		Matcher m = Pattern.compile("_origScriptSessionId = \"([^\"]+)\"").matcher(c.get("/dwr/engine.js"));
		assertTrue(m.find());
		// DWR matches the page's httpSessionId against the session cookie
		java.lang.reflect.Field f = AppServer.Client.class.getDeclaredField("cookie");
		f.setAccessible(true);
		String cookie = (String) f.get(c);
		// The cookie is name=value, and only the part after the first '=' is sent. A client
		// without a cookie sends an empty httpSessionId.
		String body = "callCount=1\npage=/testcenter/x.jsp\nhttpSessionId=" + (cookie == null ? "" : cookie.substring(cookie.indexOf('=') + 1)) + "\nscriptSessionId=" + m.group(1) + "123\nc0-scriptName=TcDataDicDwr\n"
				+ "c0-methodName=loadDataDicTree\nc0-id=0\nc0-param0=string:g8\nbatchId=0\n";
		return c.send("POST", "/dwr/call/plaincall/TcDataDicDwr.loadDataDicTree.dwr", "text/plain", body.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void callsWithoutALoggedInSessionGetLogout() throws Exception {
		String reply = call(AppServer.client());
		assertTrue(reply, reply.contains("logout()") && !reply.contains("_remoteHandleCallback"));
		reply = call(AppServer.admin());
		// The logged-in admin gets the callback for call 0 of batch 0, as set by c0-id and
		// batchId.
		assertTrue(reply, reply.contains("_remoteHandleCallback('0','0'") && !reply.contains("logout()"));
	}
}
