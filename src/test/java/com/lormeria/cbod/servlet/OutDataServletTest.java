package com.lormeria.cbod.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

import com.ixvavex.testcenter.util.CommonUtils;

import testcenter.harness.AppServer;

/**
 * A tester logged in through the arcore login (/arLogin.do oper=login2) chooses his project
 * (/currentProject.do) and exports its bugs to Excel (OutDataServlet flag=bugfile, BugExcelExporter).
 */
public class OutDataServletTest {

	/**
	 * One id serves as the user, project and bug id and names the project schema testcenter_98806,
	 * so clear() removes everything by it.
	 */
	private static final int ID = 98806;

	private Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter", "testcenter", "testcenter");
	}

	@After
	public void clear() throws Exception {
		try (Connection c = db(); Statement st = c.createStatement()) {
			// clear() also runs before seeding, so each statement must succeed when its rows are
			// already gone. That is why the schema drop uses IF EXISTS.
			st.execute("DELETE FROM user_table WHERE id = " + ID);
			st.execute("DELETE FROM project_table WHERE id = " + ID);
			st.execute("DELETE FROM bug_table WHERE id = " + ID);
			st.execute("DROP DATABASE IF EXISTS testcenter_" + ID);
			st.execute("DELETE FROM filters_table WHERE project_id = " + ID);
			st.execute("DELETE FROM priority_table WHERE project_id = " + ID);
			st.execute("DELETE FROM user_data_condition WHERE project_Id = " + ID);
		}
	}

	/** A tester of project ID, logged in through the arcore login, his project chosen. */
	private AppServer.Client tester() throws Exception {
		clear();
		try (Connection c = db(); Statement st = c.createStatement()) {
			// current_project_id points at the project inserted below.
			PreparedStatement ps = c.prepareStatement("INSERT INTO user_table (id,username,password,enabled,access_level,current_project_id) VALUES (?,'g8exp',?,1,55,?)");
			ps.setInt(1, ID);
			// The stored password is derived from "pw" and the user id; the arcore login below
			// sends "pw" for this row.
			ps.setString(2, CommonUtils.encrypt("pw", ID));
			ps.setInt(3, ID);
			ps.executeUpdate();
			st.execute("INSERT INTO project_table (id,name,status,enabled) VALUES (" + ID + ",'g8exp',10,1)");
			// status and severity are named from the pick lists of project 0 (schema testcenter_0)
			st.execute("INSERT INTO bug_table (id, project_id, reporter_id, handler_id, status, severity, summary, date_submitted, last_updated)"
					+ " VALUES (" + ID + "," + ID + "," + ID + "," + ID + ", 2, 3, 'g8 export', NOW(), NOW())");
			st.execute("CREATE DATABASE testcenter_" + ID);
			// USE switches this connection to the new schema, so the blank script's tables are
			// created there and not in testcenter.
			st.execute("USE testcenter_" + ID);
			String blank = new String(Files.readAllBytes(Paths.get("src/main/webapp/TC_blank.sql")), "UTF-8");
			// Comment lines are stripped, then the script is split on ';' and empty pieces are
			// skipped. A ';' inside a statement's text would split that statement.
			for (String sql : blank.replaceAll("(?m)^--.*$", "").split(";"))
				if (sql.trim().length() > 0)
					st.execute(sql);
		}
		// CheckSessionFilter lets *.do through only for a logged-in session: the arcore login follows the flex one
		AppServer.Client c = AppServer.admin();
		c.post("/arLogin.do", "oper", "login2", "userName", "g8exp", "passWd", "pw");
		c.post("/currentProject.do", "currentProjectId", String.valueOf(ID));
		return c;
	}

	@Test
	public void projectBugsAreExportedToExcel() throws Exception {
		AppServer.Client c = tester();
		byte[] xls = c.sendRaw("GET", "/servlet/OutDataServlet?flag=bugfile", null, null);
		assertEquals(200, c.status);
		jxl.Sheet sheet = jxl.Workbook.getWorkbook(new java.io.ByteArrayInputStream(xls)).getSheet(0);
		// Status 2 and severity 3 show as names in columns 0 and 3 of the first data row.
		assertEquals("\u5df2\u5206\u914d", sheet.getCell(0, 1).getContents());
		assertEquals("\u4e00\u822c", sheet.getCell(3, 1).getContents());
	}

	@Test
	public void aGeneratedFileIsServedOnceFromTheTempFolder() throws Exception {
		java.io.File f = new java.io.File(AppServer.webRoot(), "tempFiles/g8scene.txt");
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), "g8 scene".getBytes("UTF-8"));
		AppServer.Client c = AppServer.client();
		assertEquals("g8 scene", new String(c.sendRaw("GET", "/servlet/OutDataServlet?flag=scenefile&generateFile=g8scene.txt", null, null), "UTF-8"));
		// Polls up to 50 times at 20 ms each, about one second, for the file to be deleted.
		for (int i = 0; i < 50 && f.exists(); i++)
			Thread.sleep(20); // the servlet deletes the file after the response is complete
		assertTrue(!f.exists());
	}

	@Test
	public void projectSessionAjaxCalls() throws Exception {
		AppServer.Client c = tester();
		try (Connection db = db(); Statement st = db.createStatement()) {
			// Access level 56 is the role queried below; the reply lists each group as id:name;.
			st.execute("INSERT INTO priority_table (pk_id, project_id, fun_group_name, access_level, is_default) VALUES (98806, " + ID + ", 'g8grp', 56, 0)");
			// Filter 98806 starts public and 98807 private; defaultfilter on 98807 must leave it
			// the only public one.
			st.execute("INSERT INTO filters_table (id, user_id, project_id, is_public, name) VALUES (98806, " + ID + ", " + ID + ", 1, 'a'), (98807, " + ID + ", " + ID + ", 0, 'b')");
		}
		// queryFungroupByRole: the project's function groups of a role
		assertEquals("98806:g8grp;", c.post("/servlet/ZZAjaxMain", "oper", "queryFungroupByRole", "chooseRole", "56"));
		// defaultfilter (from the bug pages, ZZMain): the chosen filter becomes the user's only default one
		c.get("/servlet/ZZMain");
		c.post("/servlet/ZZAjaxMain", "oper", "defaultfilter", "filter", "98807");
		// savePrivateFilter: the user's data condition is kept for the project
		c.post("/servlet/ZZAjaxMain", "oper", "savePrivateFilter", "filterField", "bug", "start", "2026-01-01", "end", "2026-12-31");
		try (Connection db = db(); Statement st = db.createStatement()) {
			java.sql.ResultSet rs = st.executeQuery("SELECT id FROM filters_table WHERE is_public = 1 AND project_id = " + ID);
			assertTrue(rs.next());
			assertEquals(98807, rs.getInt(1));
			assertTrue(!rs.next());
			// The data condition is stored per user name and project.
			rs = st.executeQuery("SELECT module_field, start, end FROM user_data_condition WHERE username = 'g8exp' AND project_Id = " + ID);
			assertTrue(rs.next());
			assertEquals("bug 2026-01-01 2026-12-31", rs.getString(1) + " " + rs.getString(2) + " " + rs.getString(3));
		}
	}
}
