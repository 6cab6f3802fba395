package com.norvono.webteller.mail;

import static org.junit.Assert.assertEquals;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

import testcenter.harness.AppServer;

/**
 * The mail server page's test mail (ZZAjaxMain oper=sendMail): MailSender sends through the configured
 * server (mail_server row 1), here a GreenMail SMTP server on localhost, logging in with the server account.
 */
public class MailSenderTest {

	private Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter", "testcenter", "testcenter");
	}

	@Test
	public void testMailReachesTheConfiguredServer() throws Exception {
		AppServer.start();
		// Port 34625 must match the port stored in the mail_server row inserted below.
		GreenMail smtp = new GreenMail(new ServerSetup(34625, "localhost", ServerSetup.PROTOCOL_SMTP));
		smtp.setUser("g8mail@localhost", "g8mail@localhost", "pw");
		smtp.start();
		// Only a row this test inserts is deleted at the end; an existing server configuration is
		// reused and kept.
		boolean added = false;
		try (Connection db = db()) {
			try (ResultSet rs = db.createStatement().executeQuery("SELECT 1 FROM mail_server WHERE id = 1")) {
				added = !rs.next();
			}
			if (added) {
				PreparedStatement ps = db.prepareStatement("INSERT INTO mail_server (id, protocol, host, user, password, port, auth) VALUES (1,'smtp','localhost','g8mail@localhost','pw','34625','0')");
				ps.executeUpdate();
			}
			AppServer.Client c = AppServer.client();
			c.get("/servlet/ZZMain?username=g8mail");
			// The servlet answers "1" for a sent mail, and GreenMail must also have received it.
			assertEquals("1", c.post("/servlet/ZZAjaxMain", "oper", "sendMail"));
			MimeMessage[] got = smtp.getReceivedMessages();
			assertEquals(1, got.length);
			assertEquals("g8mail@localhost", got[0].getAllRecipients()[0].toString());
		} finally {
			// Stops the SMTP server and removes the inserted row even when an assert fails.
			smtp.stop();
			if (added) {
				try (Connection db = db()) {
					db.createStatement().execute("DELETE FROM mail_server WHERE id = 1");
				}
			}
		}
	}
}
