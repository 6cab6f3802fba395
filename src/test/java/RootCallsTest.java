import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;

import org.junit.BeforeClass;
import org.junit.Test;

import com.allarel.struts.actions.ArLoginActionTest;
import com.lormeria.model.IssueInfo;
import com.lormeria.model.IssueRecord;

/** The root classes' public calls on the started program's data: ProjectAccessor and MessageHelper. */
public class RootCallsTest {

	@BeforeClass
	public static void seed() throws Exception {
		// Starts the server and seeds user g1_lu (password "pw") with project PROJECT and its
		// schema.
		ArLoginActionTest.seed();
	}

	@Test
	public void userAndProjectContextsAreRead() {
		ProjectAccessor pa = new ProjectAccessor();
		// The expected id, title and count come from the seeded user row and its current project.
		IssueRecord r = pa.getUserContext("g1_lu", "pw", 1);
		assertEquals(Integer.valueOf(ArLoginActionTest.USER), r.getId());
		assertEquals("g1_lu", r.getTitle());
		assertEquals(Integer.valueOf(ArLoginActionTest.PROJECT), r.getCount());
		assertNull(r.getNote());
		// A wrong password is reported in the note; no exception is thrown and null is not
		// returned.
		assertEquals("user not exist", pa.getUserContext("g1_lu", "wrong", 1).getNote());
		// No project has id -5.
		assertEquals("project not exist", pa.getProjectContext("g1_lu", "pw", -5).getNote());
	}

	@Test
	public void messagesAreBuiltAndSentAsBugReports() throws Exception {
		MessageHelper mh = new MessageHelper();
		IssueInfo info = mh.newMessage("g1_lu", "report");
		info.setSummary("g1 summary");
		info.setDescription("g1 detail");
		info.setProjectId(ArLoginActionTest.PROJECT);
		info.setReporterId(ArLoginActionTest.USER);
		assertEquals("message:g1 summary...g1 detail", mh.formatMessage(info));
		// A null message gives the fixed placeholder text.
		assertEquals("没有 信息 ", mh.getBugAlias(null, 1, 1, "-", "x"));
		Integer id = mh.sendMessage(info, "/", "report");
		assertTrue("a new bug's id", id > 0);
		// the bug's workflow is created and its first activity submitted by the reporter
		try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter_" + ArLoginActionTest.PROJECT, "testcenter", "testcenter");
				ResultSet rs = c.createStatement().executeQuery("SELECT a.ispassed, a.userref FROM workflow w JOIN activity a ON a.workflowid = w.workflowid WHERE w.workflowid = " + id + " AND a.id = 1")) {
			// Activity 1 of the new bug's workflow must exist, be passed, and belong to the
			// reporter.
			assertTrue(rs.next());
			assertTrue(rs.getBoolean(1));
			assertEquals(ArLoginActionTest.USER, rs.getInt(2));
		}
	}
}
