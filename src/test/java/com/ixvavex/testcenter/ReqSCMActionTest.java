package com.ixvavex.testcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.BeforeClass;
import org.junit.Test;
import org.tmatesoft.svn.core.SVNNodeKind;
import org.tmatesoft.svn.core.io.SVNRepository;

import com.ixvavex.scm.svn.Impl.SVNClientUtils;

import testcenter.harness.AppServer;

/** Requirements, their scenes and components as .xls files into the Subversion repository that scripts/svn.sh serves (scm_config.properties). */
public class ReqSCMActionTest {
	private static AppServer.Client c;

	@BeforeClass
	public static void serve() throws Exception {
		// Every test needs the repository served; a nonzero exit from the script fails the whole
		// class before any request is made.
		assertEquals(0, new ProcessBuilder("bash", "scripts/svn.sh").inheritIO().start().waitFor());
		// Shared by the tests below; those working on cases open an editor session of their own.
		c = TestCenterFixture.session();
	}

	/** A case chosen on the case page (TcCaseServiceImpl.setId) goes into the repository as <name>/CASE_<name>.xls, the case workbook (ALLCASE sheet first, headed by its columns, then the case's row), and is deleted from it. */
	@Test
	public void caseIsAddedAndDeleted() throws Exception {
		AppServer.Client c = TestCenterFixture.editor();
		TestCenterFixture.dwr(c, "TcCaseDwr", "loadCaseTree", "string:0"); // the case page opens on the tree, which hands the session's project on
		String name = "h9case" + System.currentTimeMillis(), path = name + "/CASE_" + name + ".xls";
		// The folder id is the digits after "success" in the DWR reply; (?s) lets the pattern span
		// line breaks. Without a match replaceAll returns the whole reply, and later calls receive
		// that text instead of an id.
		String folder = TestCenterFixture.dwr(c, "TcCaseDwr", "addCaseGroup", "string:0", "string:h9b", "string:" + name).replaceAll("(?s).*\"success\",\"(\\d+)\".*", "$1");
		// The new case's table name, "Set" and digits, taken the same way from its reply.
		String set = TestCenterFixture.dwr(c, "TcCaseDwr", "addTestCase", "string:" + folder, "string:", "string:" + name).replaceAll("(?s).*\"(Set\\d+)\".*", "$1");
		TestCenterFixture.dwr(c, "TcCaseServiceImpl", "setId", "string:" + set); // the case chosen in the tree (its id the case's table)
		assertEquals("{\"info\":\"success\"}", c.post("/caseSCM.do", "method", "doAdd", "caseName", name));
		// The repository settings are loaded before a repository is created from them.
		com.ixvavex.scm.svn.Impl.SVNClientUtils.loadSVNProperty();
		org.tmatesoft.svn.core.io.SVNRepository svn = com.ixvavex.scm.svn.Impl.SVNClientUtils.createSVNRepository("");
		java.io.ByteArrayOutputStream xls = new java.io.ByteArrayOutputStream();
		// Revision -1 reads the latest revision; the same holds for checkPath below.
		com.ixvavex.scm.svn.Impl.SVNClientUtils.getFile(svn, path, xls, -1);
		org.apache.poi.hssf.usermodel.HSSFWorkbook book = new org.apache.poi.hssf.usermodel.HSSFWorkbook(new java.io.ByteArrayInputStream(xls.toByteArray()));
		assertEquals("ALLCASE", book.getSheetName(0));
		// Column 6 of the header row is TABLE_NAME, so row 1 holds the chosen case's table name in
		// it.
		assertEquals("TABLE_NAME", book.getSheetAt(0).getRow(0).getCell(6).getStringCellValue());
		assertEquals(set, book.getSheetAt(0).getRow(1).getCell(6).getStringCellValue());
		assertEquals("{\"info\":\"success\"}", c.post("/caseSCM.do", "method", "doDelete", "caseName", name));
		// doDelete removes the file from the latest revision, so checkPath finds nothing at the
		// path.
		assertEquals(org.tmatesoft.svn.core.SVNNodeKind.NONE, svn.checkPath(path, -1));
		TestCenterFixture.dwr(c, "TcCaseDwr", "deleteCaseGroup", "string:" + folder);
	}

	/** A requirement is added, shows one revision in its history, and is restored from it. */
	@Test
	public void requirementIsAddedAndItsHistoryRead() throws Exception {
		// The timestamp keeps each run's directory apart from those earlier runs left in the
		// repository.
		String dir = "d" + System.currentTimeMillis();
		try (java.sql.Connection db = TestCenterFixture.db()) { // every numeric field set, as the restore writes them back
			// Requirement 7 must already exist in the project; the update matches no row otherwise
			// and the test has no requirement to work on.
			db.createStatement().execute("UPDATE testcenter_" + TestCenterFixture.PROJECT + ".requirement SET covered = 0, priority = 1, type = 1, review = 0, req_rbt = 1, test_item = 0 WHERE rqid = 7");
		}
		assertEquals("{\"info\":\"success\"}", c.post("/reqSCM.do", "method", "doAdd", "reqId", "7", "reqName", "h9_req", "nodePath", dir, "model", "0", "remarks", "h9 add"));
		String history = c.post("/reqSCM.do", "method", "getReqHistory", "reqId", "7", "svnDirPath", dir);
		assertTrue(history, history.contains("\"message\":\"h9 add\"") && history.contains("\"info\":\"success\""));
		// renamed since, the requirement is restored from that revision's workbook
		try (java.sql.Connection db = TestCenterFixture.db()) {
			// Renamed after the add, so only the restore can bring back the name h9_req.
			db.createStatement().execute("UPDATE testcenter_" + TestCenterFixture.PROJECT + ".requirement SET name = 'h9_req_x' WHERE rqid = 7");
		}
		// The revision of the entry whose message is "h9 add"; the pattern needs "revision" to
		// come right before "message" in the reply.
		String revision = history.replaceAll(".*\"revision\":(\\d+),\"message\":\"h9 add\".*", "$1");
		assertEquals("{\"info\":\"success\"}", c.post("/reqSCM.do", "method", "restoreReq", "reqId", "7", "reqName", "h9_req", "svnDirPath", dir,
				"historyObj", "{\"revision\":" + revision + ",\"logMessage\":\"h9 restore\"}"));
		try (java.sql.Connection db = TestCenterFixture.db(); java.sql.ResultSet rs = db.createStatement().executeQuery("SELECT name FROM testcenter_" + TestCenterFixture.PROJECT + ".requirement WHERE rqid = 7")) {
			assertTrue(rs.next() && "h9_req".equals(rs.getString(1)));
		}
		// The restore is itself a commit, logged with the message given in historyObj.
		assertTrue(c.post("/reqSCM.do", "method", "getReqHistory", "reqId", "7", "svnDirPath", dir).contains("\"message\":\"h9 restore\""));
	}

	/** The workbook the repository holds at path. */
	static HSSFWorkbook svnWorkbook(String path) throws Exception {
		// Settings are reloaded on each call; the path is read from the repository root at its
		// latest revision.
		SVNClientUtils.loadSVNProperty();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		SVNClientUtils.getFile(SVNClientUtils.createSVNRepository(""), path, out, -1);
		return new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray()));
	}

	/** A requirement's scene goes with it, on the workbook's REQ-SCENCE sheet; a component and its rule go as COM_<name>.xls. */
	@Test
	public void sceneAndComponentAreAdded() throws Exception {
		String dir = "h10" + System.currentTimeMillis(), p = "testcenter_" + TestCenterFixture.PROJECT;
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			// The fixed rqid 9410 also names the workbook, 9410.xls, checked below; the scene row
			// points at it through fk_req_id.
			st.execute("INSERT INTO " + p + ".requirement (rqid,project_id,name,parent_id,level,tier,author,description,theme,created_user,created_date)"
					+ " VALUES (9410," + TestCenterFixture.PROJECT + ",'h10_req',0,1,'002','h10','r','t','h10','2026-01-01')");
			st.execute("INSERT INTO " + p + ".tc_req_scene (pk_id,project_id,fk_req_id,scene_name,scene_desc,scene_rbt,scene_complexity,source_type,target_source,file_name,master,created_user,created_date)"
					+ " VALUES (9410," + TestCenterFixture.PROJECT + ",9410,'h10_scene','d',1,2,0,'src','f.txt','m','h10','2026-01-01')");
			st.execute("INSERT INTO " + p + ".component (pk_id,project_id,modulename,groupname,rootname,description,scriptname,dataname,version,runnerid,extend_com_id)"
					+ " VALUES (9410," + TestCenterFixture.PROJECT + ",'h10_com','h10g','r','d','s.js','dn','1',1,0)");
			// The rule belongs to component 9410 through fk_com_id, so it goes into the
			// component's workbook.
			st.execute("INSERT INTO " + p + ".tc_constraints_rule (pk_id,project_id,fk_com_id,target_field,con_value,res_value) VALUES (9410," + TestCenterFixture.PROJECT + ",9410,'f','a','b')");
		}
		assertEquals("{\"info\":\"success\"}", c.post("/reqSCM.do", "method", "doAdd", "reqId", "9410", "reqName", "h10_req", "nodePath", dir, "model", "0", "remarks", "h10"));
		// Row 0 heads the sheet; cell 3 of row 1 carries the scene's name.
		assertEquals("h10_scene", svnWorkbook("h9_proj/reqManage/" + dir + "/9410.xls").getSheet("REQ-SCENCE").getRow(1).getCell(3).getStringCellValue());
		// the component tree sends the component's id as comName ("Not": a component, not a group)
		assertEquals("{\"info\":\"success\"}", c.post("/comSCM.do", "method", "doAdd", "comName", "9410", "nodePath", dir, "isPNode", "Not", "model", "component"));
		// The component's own folder, named by its name, sits under the directory given as
		// nodePath.
		HSSFWorkbook com = svnWorkbook("h9_proj/component/" + dir + "/h10_com/COM_h10_com.xls");
		assertEquals("h10_com", com.getSheet("组件").getRow(1).getCell(5).getStringCellValue());
		// Cell 5 of row 1 on the rule sheet holds con_value.
		assertEquals("a", com.getSheet("约束规则").getRow(1).getCell(5).getStringCellValue());
		// a group ("Yes"): each of its components, by the group's name
		assertEquals("{\"info\":\"success\"}", c.post("/comSCM.do", "method", "doAdd", "comName", "h10g", "nodePath", dir + "g", "isPNode", "Yes", "model", "component"));
		assertEquals("h10_com", svnWorkbook("h9_proj/component/" + dir + "g/h10_com/COM_h10_com.xls").getSheet("组件").getRow(1).getCell(5).getStringCellValue());
	}

	/** A case under version control as a user takes it: the project's directory made, the SCM directory imported, the case added and checked out, then a change in the repository brought in (doModify) and a local edit committed. */
	@Test
	public void caseIsCheckedOutUpdatedAndCommitted() throws Exception {
		AppServer.Client c = TestCenterFixture.editor();
		TestCenterFixture.dwr(c, "TcCaseDwr", "loadCaseTree", "string:0");
		String name = "h9c_case" + System.currentTimeMillis(), file = "CASE_" + name + ".xls", ok = "{\"info\":\"success\"}";
		String folder = TestCenterFixture.dwr(c, "TcCaseDwr", "addCaseGroup", "string:0", "string:h9c", "string:" + name).replaceAll("(?s).*\"success\",\"(\\d+)\".*", "$1");
		String set = TestCenterFixture.dwr(c, "TcCaseDwr", "addTestCase", "string:" + folder, "string:", "string:" + name).replaceAll("(?s).*\"(Set\\d+)\".*", "$1");
		TestCenterFixture.dwr(c, "TcCaseServiceImpl", "setId", "string:" + set);
		// doMakeDir creates the project's directory, h9_proj, in the repository.
		assertEquals(ok, c.post("/caseSCM.do", "method", "doMakeDir"));
		SVNRepository svn = svnRoot();
		assertEquals(SVNNodeKind.DIR, svn.checkPath("h9_proj", -1));
		assertEquals(ok, c.post("/caseSCM.do", "method", "doImport"));
		// doImport leaves importFile.txt at the repository root; it is deleted so the root holds
		// only what the next steps add.
		assertEquals(SVNNodeKind.FILE, svn.checkPath("importFile.txt", -1));
		SVNClientUtils.deleteDir(svn, "h9c", "importFile.txt");
		assertEquals(ok, c.post("/caseSCM.do", "method", "doAdd", "caseName", name));
		assertEquals(ok, c.post("/caseSCM.do", "method", "doCheckout"));
		File local = new File(AppServer.webRoot(), "scm\\h9_proj/" + name + "/" + file); // the working copy of the project (its name joined by a backslash)
		HSSFWorkbook book = svnWorkbook(name + "/" + file);
		// Row 5 is a new row, changed in the repository copy only, so the working copy can show it
		// only after doModify.
		book.getSheetAt(0).createRow(5).createCell(0).setCellValue("h9c_update");
		svnPut(name, file, book);
		assertEquals(ok, c.post("/caseSCM.do", "method", "doModify", "caseName", name));
		// Read back from the working copy doCheckout made.
		book = new HSSFWorkbook(new FileInputStream(local));
		assertEquals("h9c_update", book.getSheetAt(0).getRow(5).getCell(0).getStringCellValue());
		// Edited locally; only doCommit can carry this value into the repository.
		book.getSheetAt(0).getRow(5).getCell(0).setCellValue("h9c_commit");
		try (FileOutputStream out = new FileOutputStream(local)) {
			book.write(out);
		}
		assertEquals(ok, c.post("/caseSCM.do", "method", "doCommit", "caseName", name));
		assertEquals("h9c_commit", svnWorkbook(name + "/" + file).getSheetAt(0).getRow(5).getCell(0).getStringCellValue());
		assertEquals(ok, c.post("/caseSCM.do", "method", "doDelete", "caseName", name));
		TestCenterFixture.dwr(c, "TcCaseDwr", "deleteCaseGroup", "string:" + folder);
	}

	/** A data dictionary (its items and values) under version control: added as <name>/DICT_<name>.xls, checked out, updated from the repository, its items as the project holds them committed, then deleted with its rows. */
	@Test
	public void dictionaryIsCheckedOutUpdatedAndCommitted() throws Exception {
		String name = "h9c_dict" + System.currentTimeMillis(), file = "DICT_" + name + ".xls", p = "testcenter_" + TestCenterFixture.PROJECT, ok = "{\"info\":\"success\"}";
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			// REPLACE with fixed keys: a row left by an earlier run is overwritten instead of
			// failing on a duplicate key.
			st.execute("REPLACE INTO " + p + ".tc_data_dict (pk_id,data_dicti_name,project_id,parentId,level) VALUES (9420,'" + name + "'," + TestCenterFixture.PROJECT + ",0,1)");
			// No column list: the ten values must follow the table's own column order.
			st.execute("REPLACE INTO " + p + ".tc_data_items VALUES (9420,9420,'h9c_item','d','1','0','0','0','',"  + TestCenterFixture.PROJECT + ")");
			// The value hangs from item 9420 through fk_items_id.
			st.execute("REPLACE INTO " + p + ".tc_data_value (pk_id,value_type,items_value,selectedValue,fk_items_id) VALUES (9420,'1','h9c_v','0',9420)");
		}
		assertEquals(ok, c.post("/dictSCM.do", "method", "doMakeDir"));
		assertEquals(ok, c.post("/dictSCM.do", "method", "doImport"));
		SVNClientUtils.deleteDir(svnRoot(), "h9c", "importFile.txt");
		assertEquals(ok, c.post("/dictSCM.do", "method", "doAdd", "dictId", "9420", "dictName", name));
		HSSFWorkbook book = svnWorkbook(name + "/" + file);
		assertEquals("h9c_v", book.getSheet("数据项值").getRow(1).getCell(2).getStringCellValue());
		assertEquals(ok, c.post("/dictSCM.do", "method", "doCheckout"));
		// Changed in a copy of the repository's workbook only, then committed by svnPut.
		book.getSheet("字典数据项").getRow(1).getCell(3).setCellValue("h9c_update");
		svnPut(name, file, book);
		assertEquals(ok, c.post("/dictSCM.do", "method", "doModify", "dictId", "9420", "dictName", name));
		assertEquals("h9c_update", new HSSFWorkbook(new FileInputStream(new File(AppServer.webRoot(), "scm\\h9_proj/" + name + "/" + file))).getSheet("字典数据项").getRow(1).getCell(3).getStringCellValue());
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			// Renamed in the project after the update, so the commit must write the project's
			// items, not the working copy's.
			st.execute("UPDATE " + p + ".tc_data_items SET data_items_name = 'h9c_item2' WHERE pk_id = 9420");
		}
		assertEquals(ok, c.post("/dictSCM.do", "method", "doCommit", "dictId", "9420", "dictName", name));
		// Cell 2 of the items sheet is the item's name.
		assertEquals("h9c_item2", svnWorkbook(name + "/" + file).getSheet("字典数据项").getRow(1).getCell(2).getStringCellValue());
		assertEquals(ok, c.post("/dictSCM.do", "method", "doDelete", "dictId", "9420", "dictName", name));
		assertEquals(SVNNodeKind.NONE, svnRoot().checkPath(name, -1));
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			// The value row is removed here; the count shows doDelete took the item row with the
			// dictionary.
			st.execute("DELETE FROM " + p + ".tc_data_value WHERE pk_id = 9420");
			ResultSet rs = st.executeQuery("SELECT COUNT(*) FROM " + p + ".tc_data_items WHERE pk_id = 9420");
			assertTrue(rs.next() && rs.getInt(1) == 0);
		}
	}

	/** A dictionary of two items goes into the repository with both on its items sheet. */
	@Test
	public void dictionaryOfTwoItemsIsAddedWithBoth() throws Exception {
		String name = "h4_dict" + System.currentTimeMillis(), p = "testcenter_" + TestCenterFixture.PROJECT;
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("REPLACE INTO " + p + ".tc_data_dict (pk_id,data_dicti_name,project_id,parentId,level) VALUES (9421,'" + name + "'," + TestCenterFixture.PROJECT + ",0,1)");
			// Both items belong to dictionary 9421, by which the cleanup below deletes them.
			st.execute("REPLACE INTO " + p + ".tc_data_items VALUES (9421,9421,'h4_item1','d','1','0','0','0',''," + TestCenterFixture.PROJECT + "),(9422,9421,'h4_item2','d','1','0','0','0',''," + TestCenterFixture.PROJECT + ")");
		}
		// The rows and repository directory are removed even when an assertion fails.
		try {
			assertEquals("{\"info\":\"success\"}", c.post("/dictSCM.do", "method", "doAdd", "dictId", "9421", "dictName", name));
			org.apache.poi.hssf.usermodel.HSSFSheet items = svnWorkbook(name + "/DICT_" + name + ".xls").getSheet("字典数据项");
			assertEquals("h4_item1", items.getRow(1).getCell(2).getStringCellValue());
			assertEquals("h4_item2", items.getRow(2).getCell(2).getStringCellValue());
		} finally {
			try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
				st.execute("DELETE FROM " + p + ".tc_data_items WHERE fk_dict_id = 9421");
				st.execute("DELETE FROM " + p + ".tc_data_dict WHERE pk_id = 9421");
			}
			// The directory exists only if doAdd got as far as committing it.
			if (svnRoot().checkPath(name, -1) != SVNNodeKind.NONE)
				SVNClientUtils.deleteDir(svnRoot(), "h4", name);
		}
	}

	/** A component under version control: added as COM_<name>.xls under the project's component directory, its description committed, and restored into the project from the working copy when deleted there (doCheckout). */
	@Test
	public void componentIsCommittedAndCheckedOut() throws Exception {
		String dir = "h9c" + System.currentTimeMillis(), file = "h9_proj/component/" + dir + "/h9c_com/COM_h9c_com.xls", p = "testcenter_" + TestCenterFixture.PROJECT, ok = "{\"info\":\"success\"}";
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			// A row left by an earlier run would make the insert with key 9430 fail.
			st.execute("DELETE FROM " + p + ".component WHERE pk_id = 9430");
			st.execute("INSERT INTO " + p + ".component (pk_id,project_id,modulename,groupname,rootname,description,scriptname,dataname,version,runnerid,extend_com_id)"
					+ " VALUES (9430," + TestCenterFixture.PROJECT + ",'h9c_com','h9c_g','r','d','s.js','dn','1',1,0)");
		}
		TestCenterFixture.dwr(c, "TcComDwr", "getTree", "string:0"); // the component page opens on the tree, which hands the session's project on
		assertEquals(ok, c.post("/comSCM.do", "method", "doMakeDir"));
		assertEquals(ok, c.post("/comSCM.do", "method", "doImport"));
		SVNClientUtils.deleteDir(svnRoot(), "h9c", "importFile.txt");
		// Reused below with only the method, index 1, changed. The nodePath has a trailing slash
		// here; doCheckout takes the directory without one.
		String[] com = { "method", "doAdd", "comName", "9430", "nodePath", dir + "/", "isPNode", "Not", "model", "component" };
		assertEquals(ok, c.post("/comSCM.do", com));
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("UPDATE " + p + ".component SET description = 'h9c_commit' WHERE pk_id = 9430");
		}
		com[1] = "doCommit";
		// doCommit answers with a message of its own, not the info/success reply of doAdd.
		assertTrue(c.post("/comSCM.do", com).contains("提交成功"));
		// Cell 6 of the component sheet holds the description.
		assertEquals("h9c_commit", svnWorkbook(file).getSheet("组件").getRow(1).getCell(6).getStringCellValue());
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			// With the row gone, only doCheckout can bring it back.
			st.execute("DELETE FROM " + p + ".component WHERE pk_id = 9430");
		}
		assertEquals("{\"detection\":\"已经完成检出！\"}", c.post("/comSCM.do", "method", "doCheckout", "nodePath", dir, "model", "component"));
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement(); ResultSet rs = st.executeQuery("SELECT description FROM " + p + ".component WHERE pk_id = 9430")) {
			assertTrue(rs.next() && "h9c_commit".equals(rs.getString(1)));
		}
		SVNClientUtils.deleteDir(SVNClientUtils.createSVNRepository("h9_proj/component"), "h9c", dir);
		org.apache.commons.io.FileUtils.deleteDirectory(new File(AppServer.webRoot(), "scm")); // the working copy doCheckout made where doImport reads
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			// doCheckout wrote the row back, so it is deleted again.
			st.execute("DELETE FROM " + p + ".component WHERE pk_id = 9430");
		}
	}

	/** A requirement renamed in the project is restored from the working copy of its directory (doCheckout, which takes the working copy a checkout of the repository made). */
	@Test
	public void requirementIsRestoredByCheckout() throws Exception {
		String dir = "h9c" + System.currentTimeMillis(), p = "testcenter_" + TestCenterFixture.PROJECT;
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			// Deleted first, so rqid 9440 inserts even after an interrupted run.
			st.execute("DELETE FROM " + p + ".requirement WHERE rqid = 9440");
			st.execute("INSERT INTO " + p + ".requirement (rqid,project_id,name,parent_id,level,tier,author,description,theme,created_user,created_date,covered,priority,type,review,req_rbt,test_item)"
					+ " VALUES (9440," + TestCenterFixture.PROJECT + ",'h9c_req',0,1,'003','h9c','r','t','h9c','2026-01-01',0,1,1,0,1,0)");
		}
		assertEquals("{\"info\":\"success\"}", c.post("/reqSCM.do", "method", "doAdd", "reqId", "9440", "reqName", "h9c_req", "nodePath", dir, "model", "0", "remarks", "h9c"));
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("UPDATE " + p + ".requirement SET name = 'h9c_req_x' WHERE rqid = 9440");
		}
		// The working copy the requirement checkout restores from; its reply is not checked.
		c.post("/comSCM.do", "method", "doCheckout", "nodePath", dir, "model", "component");
		// doCheckout restores the name to h9c_req, as it was added.
		assertEquals("{\"info\":\"检出完成，还原成功！\"}", c.post("/reqSCM.do", "method", "doCheckout", "nodePath", dir, "model", "reqManage"));
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement(); ResultSet rs = st.executeQuery("SELECT name FROM " + p + ".requirement WHERE rqid = 9440")) {
			assertTrue(rs.next() && "h9c_req".equals(rs.getString(1)));
			st.execute("DELETE FROM " + p + ".requirement WHERE rqid = 9440");
		}
		SVNClientUtils.deleteDir(SVNClientUtils.createSVNRepository("h9_proj/reqManage"), "h9c", dir);
		org.apache.commons.io.FileUtils.deleteDirectory(new File(AppServer.webRoot(), "scm"));
	}

	/** A checked-out component is brought up to the repository's revision (comSCM.do doModify, the tree's id as comName: its working-copy folder named by the component's name, with the .svn a 1.6 working copy keeps in it), and the project takes the component as renamed there. */
	@Test
	public void componentIsUpdatedFromTheRepository() throws Exception {
		String dir = "h9h" + System.currentTimeMillis(), p = "testcenter_" + TestCenterFixture.PROJECT, ok = "{\"info\":\"success\"}";
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("DELETE FROM " + p + ".component WHERE pk_id = 9450");
			st.execute("INSERT INTO " + p + ".component (pk_id,project_id,modulename,groupname,rootname,description,scriptname,dataname,version,runnerid,extend_com_id)"
					+ " VALUES (9450," + TestCenterFixture.PROJECT + ",'h9h_com','h9h_g','r','d','s.js','dn','1',1,0)");
		}
		TestCenterFixture.dwr(c, "TcComDwr", "getTree", "string:0");
		String[] com = { "method", "doAdd", "comName", "9450", "nodePath", dir + "/", "isPNode", "Not", "model", "component" };
		assertEquals(ok, c.post("/comSCM.do", com));
		c.post("/comSCM.do", "method", "doCheckout", "nodePath", dir, "model", "component");
		HSSFWorkbook book = svnWorkbook("h9_proj/component/" + dir + "/h9h_com/COM_h9h_com.xls");
		book.getSheet("组件").getRow(1).getCell(5).setCellValue("h9h_com2"); // renamed there (ComponentDao2.readValue updates no component whose name the project holds)
		// Cell 6 is the description, changed along with the name.
		book.getSheet("组件").getRow(1).getCell(6).setCellValue("h9h_update");
		// Committed straight into the repository, so the working copy is behind it until doModify.
		svnPut("h9_proj/component/" + dir + "/h9h_com", "COM_h9h_com.xls", book);
		com[1] = "doModify";
		// On success the reply carries both a detection message and info.
		assertEquals("{\"detection\":\"已经完成更新！\",\"info\":\"success\"}", c.post("/comSCM.do", com));
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement(); ResultSet rs = st.executeQuery("SELECT modulename, description FROM " + p + ".component WHERE pk_id = 9450")) {
			assertTrue(rs.next() && "h9h_com2".equals(rs.getString(1)) && "h9h_update".equals(rs.getString(2)));
			st.execute("DELETE FROM " + p + ".component WHERE pk_id = 9450");
		}
		SVNClientUtils.deleteDir(SVNClientUtils.createSVNRepository("h9_proj/component"), "h9h", dir);
		org.apache.commons.io.FileUtils.deleteDirectory(new File(AppServer.webRoot(), "scm"));
	}

	/** A checked-out requirement directory is brought up to the repository's revision (reqSCM.do doModify of a directory, isPNode "Yes"), and the project takes its requirements as renamed there (RequirementService.restoreReqs updates none whose name the project holds). */
	@Test
	public void requirementDirectoryIsUpdatedFromTheRepository() throws Exception {
		String dir = "h9h" + System.currentTimeMillis(), p = "testcenter_" + TestCenterFixture.PROJECT;
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("DELETE FROM " + p + ".requirement WHERE rqid = 9460");
			st.execute("INSERT INTO " + p + ".requirement (rqid,project_id,name,parent_id,level,tier,author,description,theme,created_user,created_date,covered,priority,type,review,req_rbt,test_item)"
					+ " VALUES (9460," + TestCenterFixture.PROJECT + ",'h9h_req',0,1,'004','h9h','r','t','h9h','2026-01-01',0,1,1,0,1,0)");
		}
		assertEquals("{\"info\":\"success\"}", c.post("/reqSCM.do", "method", "doAdd", "reqId", "9460", "reqName", "h9h_req", "nodePath", dir, "model", "0", "remarks", "h9h"));
		// A working copy of dir, checked out through the component page, for doModify to bring up
		// to date.
		c.post("/comSCM.do", "method", "doCheckout", "nodePath", dir, "model", "component");
		HSSFWorkbook book = svnWorkbook("h9_proj/reqManage/" + dir + "/9460.xls");
		// Cell 2 of row 1 on the first sheet holds the requirement's name.
		book.getSheetAt(0).getRow(1).getCell(2).setCellValue("h9h_req2");
		svnPut("h9_proj/reqManage/" + dir, "9460.xls", book);
		// isPNode "Yes" treats nodePath as a directory, updating the requirements in it.
		assertEquals("{\"info\":\"success\"}", c.post("/reqSCM.do", "method", "doModify", "reqId", "9460", "reqName", "h9h_req", "nodePath", dir, "model", "reqManage", "isPNode", "Yes"));
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement(); ResultSet rs = st.executeQuery("SELECT name FROM " + p + ".requirement WHERE rqid = 9460")) {
			assertTrue(rs.next() && "h9h_req2".equals(rs.getString(1)));
			st.execute("DELETE FROM " + p + ".requirement WHERE rqid = 9460");
		}
		SVNClientUtils.deleteDir(SVNClientUtils.createSVNRepository("h9_proj/reqManage"), "h9h", dir);
		org.apache.commons.io.FileUtils.deleteDirectory(new File(AppServer.webRoot(), "scm"));
	}

	/** A component is deleted (comSCM.do doDelete, the tree's id as comName, its folder as nodePath): its rows go from the project, and from the repository the folder doAdd filed it in (<project>/component/<path>/<name>). */
	@Test
	public void componentIsDeleted() throws Exception {
		String name = "h9i_com" + System.currentTimeMillis(), p = "testcenter_" + TestCenterFixture.PROJECT, ok = "{\"info\":\"success\"}";
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("INSERT INTO " + p + ".component (pk_id,project_id,modulename,groupname,rootname,description,scriptname,dataname,version,runnerid,extend_com_id)"
					+ " VALUES (9470," + TestCenterFixture.PROJECT + ",'" + name + "','h9i_g','r','组件甲','s.js','dn','1',1,0)");
			st.execute("INSERT INTO " + p + ".tc_constraints_rule (pk_id,project_id,fk_com_id,target_field,con_value,res_value) VALUES (9470," + TestCenterFixture.PROJECT + ",9470,'f','a','b')");
		}
		TestCenterFixture.dwr(c, "TcComDwr", "getTree", "string:0");
		assertEquals(ok, c.post("/comSCM.do", "method", "doAdd", "comName", "9470", "nodePath", name + "/", "isPNode", "Not", "model", "component"));
		// The name appears twice: once as the folder given as nodePath and once as the component's
		// own folder.
		assertEquals(SVNNodeKind.FILE, svnRoot().checkPath("h9_proj/component/" + name + "/" + name + "/COM_" + name + ".xls", -1));
		assertEquals(ok, c.post("/comSCM.do", "method", "doDelete", "comName", "9470", "nodePath", name + "/", "model", "component"));
		// The component's folder is gone, not just its file.
		assertEquals(SVNNodeKind.NONE, svnRoot().checkPath("h9_proj/component/" + name + "/" + name, -1));
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement();
				ResultSet rs = st.executeQuery("SELECT (SELECT COUNT(*) FROM " + p + ".component WHERE pk_id = 9470) + (SELECT COUNT(*) FROM " + p + ".tc_constraints_rule WHERE pk_id = 9470)")) {
			assertTrue(rs.next() && rs.getInt(1) == 0);
		}
		// Removes the directory given as nodePath, which the check above does not cover.
		SVNClientUtils.deleteDir(SVNClientUtils.createSVNRepository("h9_proj/component"), "h9i", name);
		for (File f : AppServer.webRoot().listFiles((d, n) -> n.contains(name))) // the local copy doAdd wrote (joined by backslashes, on Linux names beside scm)
			org.apache.commons.io.FileUtils.forceDelete(f);
	}

	/** A requirement directory of two requirements is deleted from the repository (reqSCM.do doDelete, the directory as nodePath). */
	@Test
	public void requirementDirectoryIsDeleted() throws Exception {
		String dir = "h21" + System.currentTimeMillis(), p = "testcenter_" + TestCenterFixture.PROJECT, ok = "{\"info\":\"success\"}";
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			// Both keys are deleted first so the two inserts succeed after an interrupted run.
			st.execute("DELETE FROM " + p + ".requirement WHERE rqid IN (9480, 9481)");
			st.execute("INSERT INTO " + p + ".requirement (rqid,project_id,name,parent_id,level,tier,author,description,theme,created_user,created_date)"
					+ " VALUES (9480," + TestCenterFixture.PROJECT + ",'需求甲',0,1,'005','h21','r','t','h21','2026-01-01'),(9481," + TestCenterFixture.PROJECT + ",'需求乙',0,1,'006','h21','r','t','h21','2026-01-01')");
		}
		for (String id : new String[] { "9480", "9481" })
			assertEquals(ok, c.post("/reqSCM.do", "method", "doAdd", "reqId", id, "reqName", "h21_req", "nodePath", dir, "model", "0", "remarks", "h21"));
		assertEquals(SVNNodeKind.FILE, svnRoot().checkPath("h9_proj/reqManage/" + dir + "/9481.xls", -1));
		// Only 9480 is named, yet the whole directory must be gone, 9481.xls with it.
		assertEquals(ok, c.post("/reqSCM.do", "method", "doDelete", "reqId", "9480", "reqName", "h21_req", "nodePath", dir, "model", "reqManage"));
		assertEquals(SVNNodeKind.NONE, svnRoot().checkPath("h9_proj/reqManage/" + dir, -1));
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("DELETE FROM " + p + ".requirement WHERE rqid IN (9480, 9481)");
		}
	}

	/** A requirement and its child requirement are committed (reqSCM.do doCommit, the tree's path of ids as nodePath) as REQ_<id>.xls in their folders, and committed again as changed in the project. */
	@Test
	public void requirementTreeIsCommitted() throws Exception {
		// Each requirement lands in a folder named by its id under the nodePath, so 9491, a child
		// of 9490, sits in 9490/9491/.
		String p = "testcenter_" + TestCenterFixture.PROJECT, dir = "h9_proj/reqManage/0/9490/", ok = "{\"info\":\"提交成功！\"}";
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("DELETE FROM " + p + ".requirement WHERE rqid IN (9490, 9491)");
			// Tier 007001 and parent_id 9490 make 9491 the child of 9490.
			st.execute("INSERT INTO " + p + ".requirement (rqid,project_id,name,parent_id,level,tier,author,description,theme,created_user,created_date,covered,priority,type,review,req_rbt,test_item)"
					+ " VALUES (9490," + TestCenterFixture.PROJECT + ",'需求丙',0,1,'007','h21','r','t','h21','2026-01-01',0,1,1,0,1,0),(9491," + TestCenterFixture.PROJECT + ",'需求丁',9490,2,'007001','h21','r','t','h21','2026-01-01',0,1,1,0,1,0)");
		}
		String[] commit = { "method", "doCommit", "reqId", "9490", "reqName", "h21_req", "nodePath", "0/9490", "model", "reqManage" };
		assertEquals(ok, c.post("/reqSCM.do", commit));
		assertEquals("需求丁", svnWorkbook(dir + "9491/REQ_9491.xls").getSheetAt(0).getRow(1).getCell(2).getStringCellValue());
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("UPDATE " + p + ".requirement SET name = '需求丙二' WHERE rqid = 9490");
		}
		// The same commit again, now carrying the rename into REQ_9490.xls.
		assertEquals(ok, c.post("/reqSCM.do", commit));
		assertEquals("需求丙二", svnWorkbook(dir + "REQ_9490.xls").getSheetAt(0).getRow(1).getCell(2).getStringCellValue());
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("DELETE FROM " + p + ".requirement WHERE rqid IN (9490, 9491)");
		}
		// Removes the 9490 folder under reqManage/0, the child's folder with it.
		SVNClientUtils.deleteDir(SVNClientUtils.createSVNRepository("h9_proj/reqManage/0"), "h21", "9490");
		for (File f : AppServer.webRoot().listFiles((d, n) -> n.contains("9490"))) // the working copy the commit writes (joined by backslashes, on Linux names beside scm)
			org.apache.commons.io.FileUtils.forceDelete(f);
	}

	/**
	 * Settings loaded before the root repository is created.
	 */
	private static SVNRepository svnRoot() throws Exception {
		SVNClientUtils.loadSVNProperty();
		return SVNClientUtils.createSVNRepository("");
	}

	/** Commits book as dir/file, as another user would. */
	private static void svnPut(String dir, String file, HSSFWorkbook book) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The workbook is written out in full and committed as the file's new content.
		book.write(out);
		SVNClientUtils.modifyFile(SVNClientUtils.createSVNRepository(dir), "h9c", file, null, new ByteArrayInputStream(out.toByteArray()));
	}
}
