package com.lormeria.cbod.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.eclipse.jetty.server.session.SessionHandler;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.After;
import org.junit.Test;

import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.sessionbean.WorkflowBean;

import testcenter.harness.AppServer;

/**
 * A tester (access level 5, arcore login) reports a bug, which starts its workflow (BugSubmitter.submitBug),
 * opens it (txinit 002011, BugView) and steps it on through /servlet/ZZMain?func=workflow (WorkflowDeal):
 * stepinto the next activity, then submit it; an activity nobody may reach is refused.
 */
public class WorkflowDealTest {

	// bug_table keeps project and reporter ids as smallint
	private static final int ID = 29858;

	private Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter", "testcenter", "testcenter");
	}

	@After
	public void clear() throws Exception {
		try (Connection c = db(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM bug_history_remark WHERE project_id = " + ID);
			st.execute("DELETE FROM bugnote_text_table WHERE id = 40000 OR id IN (SELECT bugnote_text_id FROM bugnote_table WHERE reporter_id = " + ID + ")");
			st.execute("DELETE FROM bugnote_table WHERE reporter_id = " + ID);
			st.execute("DELETE FROM bug_text_table WHERE id IN (SELECT bug_text_id FROM bug_table WHERE project_id = " + ID + ")");
			st.execute("DELETE FROM bug_table WHERE project_id = " + ID);
			st.execute("DELETE FROM user_table WHERE id = " + ID);
			st.execute("DELETE FROM project_table WHERE id = " + ID);
			st.execute("DROP DATABASE IF EXISTS testcenter_" + ID);
		}
	}

	private String firstValue(ResultSet rs) throws Exception {
		return rs.next() ? rs.getString(1) : null;
	}

	/** The tester logs in (arcore login2), reports a bug (its workflow starts at activity 1) and opens it. */
	private AppServer.Client reportAndOpen() throws Exception {
		clear();
		try (Connection c = db(); Statement st = c.createStatement()) {
			PreparedStatement ps = c.prepareStatement("INSERT INTO user_table (id,username,password,enabled,access_level,current_project_id) VALUES (?,'h8bwf',?,1,5,?)");
			ps.setInt(1, ID);
			ps.setString(2, CommonUtils.encrypt("pw", ID));
			ps.setInt(3, ID);
			ps.executeUpdate();
			st.execute("INSERT INTO project_table (id,name,status,enabled) VALUES (" + ID + ",'h8bwf',10,1)");
			st.execute("CREATE DATABASE testcenter_" + ID);
			st.execute("USE testcenter_" + ID);
			for (String sql : new String(Files.readAllBytes(Paths.get("src/main/webapp/TC_blank.sql")), "UTF-8").replaceAll("(?m)^--.*$", "").split(";"))
				if (sql.trim().length() > 0)
					st.execute(sql);
		}
		AppServer.Client c = AppServer.admin();
		c.post("/arLogin.do", "oper", "login2", "userName", "h8bwf", "passWd", "pw");
		c.get("/servlet/ZZMain?func=txinit&func_code=004010&reporttag=0&profiletag=0");
		c.post("/servlet/ZZMain", "func", "txsubmit", "oper", "bugreport", "bug_table_summary", "h8b flow", "bug_table_category", "0",
				"fk_case_id", "0", "bug_table_reproducibility", "1", "bug_table_severity", "1", "bug_table_priority", "1", "bug_table_deadline", "",
				"workflow", "0", "profile", "", "bug_table_handler_id", String.valueOf(ID), "bug_table_cc_id", "", "bug_table_alias", "a", "bug_text_table_description", "d");
		try (Connection db = db(); ResultSet rs = db.createStatement().executeQuery("SELECT id FROM bug_table WHERE project_id = " + ID)) {
			id = firstValue(rs);
		}
		assertTrue("bug saved", id != null);
		String page = c.get("/servlet/ZZMain?func=txinit&func_code=002011&bugfiletableId=-1&bug_table_id=" + id);
		assertTrue(page, page.contains("<h3>bug_view</h3>") && page.contains("<td id=\"curr_activity_id\">1</td>"));
		return c;
	}

	private String id;

	@Test
	public void reportedBugIsSteppedToTheNextActivity() throws Exception {
		AppServer.Client c = reportAndOpen();
		// activity 4 follows activities not yet passed: refused, the bug stays where it is
		String page = c.get("/servlet/ZZMain?func=workflow&oper=stepinto&tar_activity_id=4");
		assertTrue(page, !page.contains("<div id=\"error\"></div>"));
		try (Connection db = db(); ResultSet rs = db.createStatement().executeQuery("SELECT status FROM bug_table WHERE id = " + id)) {
			assertEquals("1", firstValue(rs));
		}
		c.get("/servlet/ZZMain?func=workflow&oper=stepinto&tar_activity_id=2");
		page = c.post("/servlet/ZZMain", "func", "workflow", "oper", "submit", "bug_text_table_steps_to_reproduce", "h8b fixed");
		assertTrue(page, page.contains("<h3>bug_view</h3>"));
		try (Connection db = db(); ResultSet rs = db.createStatement().executeQuery("SELECT status, sponsorship_total FROM bug_table WHERE id = " + id)) {
			assertTrue(rs.next());
			assertEquals(2, rs.getInt(1));
			assertEquals(2, rs.getInt(2));
		}
		try (Connection db = db(); ResultSet rs = db.createStatement().executeQuery("SELECT remark FROM bug_history_remark WHERE bug_id = " + id)) {
			assertEquals("h8b fixed", firstValue(rs));
		}
	}

	@Test
	public void noteIsAddedOnceNoteTextIdsPassSmallint() throws Exception {
		AppServer.Client c = reportAndOpen();
		try (Connection db = db(); Statement st = db.createStatement()) {
			st.execute("INSERT INTO bugnote_text_table (id, note) VALUES (40000, 'h8b earlier')");
		}
		c.post("/servlet/ZZMain", "func", "txsubmit", "oper", "addnote", "myid", String.valueOf(ID), "activity", "1", "bugnote_text_table_note", "h8b note");
		try (Connection db = db(); ResultSet rs = db.createStatement().executeQuery(
				"SELECT t.note FROM bugnote_table n JOIN bugnote_text_table t ON t.id = n.bugnote_text_id WHERE n.bug_id = " + id)) {
			assertEquals("h8b note", firstValue(rs));
		}
	}

	@Test
	public void endedSessionGivesUpItsStep() throws Exception {
		AppServer.Client c = reportAndOpen();
		c.get("/servlet/ZZMain?func=workflow&oper=stepinto&tar_activity_id=2");
		endSession(c);
		// SessionConfigListener abandoned the step, so the next session may step into activity 2
		AppServer.Client c2 = AppServer.admin();
		c2.post("/arLogin.do", "oper", "login2", "userName", "h8bwf", "passWd", "pw");
		c2.get("/servlet/ZZMain?func=txinit&func_code=002011&bugfiletableId=-1&bug_table_id=" + id);
		String page = c2.get("/servlet/ZZMain?func=workflow&oper=stepinto&tar_activity_id=2");
		assertTrue(page, page.contains("<div id=\"error\"></div>"));
	}

	@Test
	public void workflowFunctionStepsIntoTheTargetActivity() throws Exception {
		final HttpSession session = serverSession(reportAndOpen());
		UserContext uc = (UserContext) session.getAttribute("uc");
		uc.getField("tar_activity_id").setValue("2");
		uc.setHttpServletRequest((HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { HttpServletRequest.class }, (proxy, method, args) -> "getSession".equals(method.getName()) ? session : null));
		new WorkflowFunction().doService(uc, "stepinto", "en_US");
		assertEquals("", uc.getErrorMsg());
		assertEquals(Integer.valueOf(2), ((WorkflowBean) session.getAttribute("wfBean")).getSteppedActId());
	}

	/** The container ends the client's session, as it does when the session times out. */
	private static void endSession(AppServer.Client c) throws Exception {
		serverSession(c).invalidate();
	}

	/** The server side of the client's session. */
	private static HttpSession serverSession(AppServer.Client c) throws Exception {
		Field f = AppServer.Client.class.getDeclaredField("cookie");
		f.setAccessible(true);
		String cookie = ((String) f.get(c)).split("=", 2)[1];
		f = AppServer.class.getDeclaredField("context");
		f.setAccessible(true);
		SessionHandler sh = ((WebAppContext) f.get(null)).getSessionHandler();
		return sh.getSession(sh.getSessionIdManager().getId(cookie));
	}
}
