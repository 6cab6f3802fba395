package com.ixvavex.testcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import testcenter.harness.AppServer;

/** Requirements as .xls files into the Subversion repository that scripts/svn.sh serves (scm_config.properties). */
public class ReqSCMActionTest {
	private static AppServer.Client c;

	@BeforeClass
	public static void serve() throws Exception {
		assertEquals(0, new ProcessBuilder("bash", "scripts/svn.sh").inheritIO().start().waitFor());
		c = TestCenterFixture.session();
	}

	/** A case goes into the repository as <name>/CASE_<name>.xls, the case workbook (ALLCASE sheet first, headed by its columns), and is deleted from it. */
	@Test
	public void caseIsAddedAndDeleted() throws Exception {
		TestCenterFixture.dwr(c, "TcCaseDwr", "loadCaseTree", "string:0"); // the case page opens on the tree, which hands the session's project on
		String name = "h9case" + System.currentTimeMillis(), path = name + "/CASE_" + name + ".xls";
		assertEquals("{\"info\":\"success\"}", c.post("/caseSCM.do", "method", "doAdd", "caseName", name));
		com.ixvavex.scm.svn.Impl.SVNClientUtils.loadSVNProperty();
		org.tmatesoft.svn.core.io.SVNRepository svn = com.ixvavex.scm.svn.Impl.SVNClientUtils.createSVNRepository("");
		java.io.ByteArrayOutputStream xls = new java.io.ByteArrayOutputStream();
		com.ixvavex.scm.svn.Impl.SVNClientUtils.getFile(svn, path, xls, -1);
		org.apache.poi.hssf.usermodel.HSSFWorkbook book = new org.apache.poi.hssf.usermodel.HSSFWorkbook(new java.io.ByteArrayInputStream(xls.toByteArray()));
		assertEquals("ALLCASE", book.getSheetName(0));
		assertEquals("TABLE_NAME", book.getSheetAt(0).getRow(0).getCell(6).getStringCellValue());
		assertEquals("{\"info\":\"success\"}", c.post("/caseSCM.do", "method", "doDelete", "caseName", name));
		assertEquals(org.tmatesoft.svn.core.SVNNodeKind.NONE, svn.checkPath(path, -1));
	}

	/** A requirement is added, shows one revision in its history, and is restored from it. */
	@Test
	public void requirementIsAddedAndItsHistoryRead() throws Exception {
		String dir = "d" + System.currentTimeMillis();
		try (java.sql.Connection db = TestCenterFixture.db()) { // every numeric field set, as the restore writes them back
			db.createStatement().execute("UPDATE testcenter_" + TestCenterFixture.PROJECT + ".requirement SET covered = 0, priority = 1, type = 1, review = 0, req_rbt = 1, test_item = 0 WHERE rqid = 7");
		}
		assertEquals("{\"info\":\"success\"}", c.post("/reqSCM.do", "method", "doAdd", "reqId", "7", "reqName", "h9_req", "nodePath", dir, "model", "0", "remarks", "h9 add"));
		String history = c.post("/reqSCM.do", "method", "getReqHistory", "reqId", "7", "svnDirPath", dir);
		assertTrue(history, history.contains("\"message\":\"h9 add\"") && history.contains("\"info\":\"success\""));
		// renamed since, the requirement is restored from that revision's workbook
		try (java.sql.Connection db = TestCenterFixture.db()) {
			db.createStatement().execute("UPDATE testcenter_" + TestCenterFixture.PROJECT + ".requirement SET name = 'h9_req_x' WHERE rqid = 7");
		}
		String revision = history.replaceAll(".*\"revision\":(\\d+),\"message\":\"h9 add\".*", "$1");
		assertEquals("{\"info\":\"success\"}", c.post("/reqSCM.do", "method", "restoreReq", "reqId", "7", "reqName", "h9_req", "svnDirPath", dir,
				"historyObj", "{\"revision\":" + revision + ",\"logMessage\":\"h9 restore\"}"));
		try (java.sql.Connection db = TestCenterFixture.db(); java.sql.ResultSet rs = db.createStatement().executeQuery("SELECT name FROM testcenter_" + TestCenterFixture.PROJECT + ".requirement WHERE rqid = 7")) {
			assertTrue(rs.next() && "h9_req".equals(rs.getString(1)));
		}
		assertTrue(c.post("/reqSCM.do", "method", "getReqHistory", "reqId", "7", "svnDirPath", dir).contains("\"message\":\"h9 restore\""));
	}
}
