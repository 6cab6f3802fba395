package com.norvono.webteller.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

import javax.mail.internet.MimeMessage;

import org.junit.Test;

import com.hibernate.mapping.BugHistoryRemark;
import com.icegreen.greenmail.util.GreenMail;
import com.lormeria.cbod.bean.UserContext;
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
		GreenMail smtp = new GreenMail(new ServerSetup(34625, "localhost", ServerSetup.PROTOCOL_SMTP));
		smtp.setUser("g8mail@localhost", "g8mail@localhost", "pw");
		smtp.start();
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
			assertEquals("1", c.post("/servlet/ZZAjaxMain", "oper", "sendMail"));
			MimeMessage[] got = smtp.getReceivedMessages();
			assertEquals(1, got.length);
			assertEquals("g8mail@localhost", got[0].getAllRecipients()[0].toString());
		} finally {
			smtp.stop();
			if (added) {
				try (Connection db = db()) {
					db.createStatement().execute("DELETE FROM mail_server WHERE id = 1");
				}
			}
		}
	}

	/**
	 * A bug's workflow step (WorkflowDeal) mails its notice from the acting user (myid) to the project's
	 * subscribers among the given users.
	 */
	@Test
	public void bugNoticeIsSentFromTheActingUser() throws Exception {
		AppServer.start();
		GreenMail smtp = new GreenMail(new ServerSetup(34625, "localhost", ServerSetup.PROTOCOL_SMTP));
		smtp.setUser("g8mail@localhost", "g8mail@localhost", "pw");
		smtp.start();
		boolean added = false;
		int project = 29880, bug = 29881, actor = 29882, subscriber = 29883;
		try (Connection db = db()) {
			try (ResultSet rs = db.createStatement().executeQuery("SELECT 1 FROM mail_server WHERE id = 1")) {
				added = !rs.next();
			}
			if (added) {
				db.createStatement().executeUpdate("INSERT INTO mail_server (id, protocol, host, user, password, port, auth) VALUES (1,'smtp','localhost','g8mail@localhost','pw','34625','0')");
			}
			db.createStatement().executeUpdate("INSERT INTO user_table (id, username, email) VALUES (" + actor + ",'g8actor','g8actor@localhost'),(" + subscriber + ",'g8sub','g8sub@localhost')");
			db.createStatement().executeUpdate("INSERT INTO project_user_list_table (project_id, user_id, is_book_mail) VALUES (" + project + "," + actor + ",0),(" + project + "," + subscriber + ",1)");
			db.createStatement().executeUpdate("INSERT INTO bug_table (id, project_id, alias) VALUES (" + bug + "," + project + ",'g8bug')");
			UserContext ctx = new UserContext();
			ctx.setUserId("g8actor");
			ctx.getField("current_project_id").setValue(String.valueOf(project));
			ctx.getField("myid").setValue(String.valueOf(actor));
			BugHistoryRemark remark = new BugHistoryRemark();
			remark.setBugId(bug);
			remark.setUsername("g8actor");
			remark.setRemark("g8 step");
			assertTrue(MailSender.sendNoticeStub(ctx, remark, new int[] { actor, subscriber }));
			MimeMessage[] got = smtp.getReceivedMessages();
			assertEquals(1, got.length);
			assertEquals("g8actor@localhost", got[0].getFrom()[0].toString());
			assertEquals("g8sub@localhost", got[0].getAllRecipients()[0].toString());
		} finally {
			smtp.stop();
			try (Connection db = db()) {
				db.createStatement().execute("DELETE FROM bug_table WHERE id = " + bug);
				db.createStatement().execute("DELETE FROM project_user_list_table WHERE project_id = " + project);
				db.createStatement().execute("DELETE FROM user_table WHERE id IN (" + actor + "," + subscriber + ")");
				if (added) {
					db.createStatement().execute("DELETE FROM mail_server WHERE id = 1");
				}
			}
		}
	}
}
