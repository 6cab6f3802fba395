package com.ixvavex.testcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testcenter.harness.AppServer;

/** Case reviews and attachments, set and plan details, scenes, data port import and notices in project 94909. */
public class DesignJobsTest {
	private static final String P = "testcenter_" + TestCenterFixture.PROJECT;
	private static AppServer.Client e;

	@BeforeClass
	public static void login() throws Exception {
		e = TestCenterFixture.editor();
	}

	@AfterClass
	public static void clear() throws Exception {
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("DELETE FROM tc_notices WHERE title LIKE 'h9e%'");
		}
	}

	/** A DWR call's reply: the callback with the objects it names. */
	private static String dwr(String script, String method, String... params) throws Exception {
		String r = TestCenterFixture.dwr(e, script, method, params);
		return r.substring(r.indexOf("//#DWR-REPLY") + 13);
	}

	private static String one(String sql) throws Exception {
		try (Connection db = TestCenterFixture.db(); ResultSet rs = db.createStatement().executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	private static String multipart(String path, String field, String name, String content) throws Exception {
		return multipart(path, field, name, content.getBytes("UTF-8"));
	}

	private static String multipart(String path, String field, String name, byte[] content) throws Exception {
		String b = "----h9e";
		java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"" + field + "\"; filename=\"" + name + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		body.write(content);
		body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		return e.send("POST", path, "multipart/form-data; boundary=" + b, body.toByteArray());
	}

	/** An .xls workbook of the given rows, cells split at commas. */
	private static byte[] xls(String... rows) throws Exception {
		org.apache.poi.hssf.usermodel.HSSFWorkbook wb = new org.apache.poi.hssf.usermodel.HSSFWorkbook();
		org.apache.poi.ss.usermodel.Sheet sheet = wb.createSheet();
		for (int r = 0; r < rows.length; r++) {
			String[] cells = rows[r].split(",");
			org.apache.poi.ss.usermodel.Row row = sheet.createRow(r);
			for (int c = 0; c < cells.length; c++)
				row.createCell(c).setCellValue(cells[c]);
		}
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		wb.write(out);
		return out.toByteArray();
	}

	/** A case folder in the case tree, by its id. */
	private static String folder(String name) throws Exception {
		dwr("TcCaseDwr", "loadCaseTree", "string:0");
		return dwr("TcCaseDwr", "addCaseGroup", "string:0", "string:h9e", "string:" + name).replaceAll("(?s).*\"success\",\"(\\d+)\".*", "$1");
	}

	/** A case sent to its reviewer (the editor) is listed for review, reviewed (the case then counts as reviewed), and the reviewer cleared. */
	@Test
	public void caseIsReviewed() throws Exception {
		String f = folder("h9e_rf");
		String set = dwr("TcCaseDwr", "addTestCase", "string:" + f, "string:", "string:h9e_rcase").replaceAll("(?s).*\"(Set\\d+)\".*", "$1");
		dwr("TcCaseServiceImpl", "setId", "string:" + set);
		assertTrue(dwr("TcCaseDwr", "addUserToAuditing", "string:" + TestCenterFixture.EDITOR, "string:0").contains("\"success\""));
		String items = e.post("/tcCase.do", "method", "queryReviewItems", "type", "2");
		assertTrue(items, items.contains("\"status\":\"0\"") && items.contains("\"flag\":1"));
		String review = items.replaceAll(".*\"itemId\":(\\d+).*", "$1");
		assertEquals("{\"info\":\"notfit\"}", e.post("/tcCase.do", "method", "reviewReqItems", "reviewId", review, "status", "1", "remark", "ok", "username", "other"));
		AppServer.Client r = TestCenterFixture.reader(); // another user of the project, on the same case, naming himself
		TestCenterFixture.dwr(r, "TcCaseServiceImpl", "setId", "string:" + set);
		assertEquals("{\"info\":\"notfit\"}", r.post("/tcCase.do", "method", "reviewReqItems", "reviewId", review, "status", "1", "remark", "ok", "username", "h9b_reader"));
		assertEquals("{\"info\":\"success\"}", e.post("/tcCase.do", "method", "reviewReqItems", "reviewId", review, "status", "1", "remark", "h9e ok", "username", "h9b_editor"));
		String caseId = one("SELECT pk_id FROM " + P + ".allcase WHERE table_name = '" + set + "'");
		assertEquals("2", one("SELECT auditing_state FROM " + P + ".allcase WHERE pk_id = " + caseId));
		assertTrue(e.post("/tcCase.do", "method", "queryReviewItems", "type", "1", "caseId", caseId).contains("\"remark\":\"h9e ok\""));
		assertEquals("{\"info\":\"success\"}", e.post("/tcCase.do", "method", "reviewClearItem"));
		assertEquals("{\"objList\":[]}", e.post("/tcCase.do", "method", "queryReviewItems", "type", "2"));
		dwr("TcCaseDwr", "deleteCaseGroup", "string:" + f);
	}

	/** The case and set actions hand the session's case and set to one shared service each; a request running meanwhile on another thread keeps its own. */
	@Test
	public void sharedServicesKeepEachRequestsCaseAndSet() throws Exception {
		com.ixvavex.testcenter.service.impl.TcCaseServiceImpl cases = (com.ixvavex.testcenter.service.impl.TcCaseServiceImpl) com.ixvavex.testcenter.util.TcServiceLocator.getInstance().getCaseService();
		com.ixvavex.testcenter.service.impl.TcSetServiceImpl sets = (com.ixvavex.testcenter.service.impl.TcSetServiceImpl) com.ixvavex.testcenter.util.TcServiceLocator.getInstance().getSetService();
		cases.set_Id("Set1");
		sets.set_Id("Set1");
		Thread other = new Thread(() -> {
			cases.set_Id("Set2");
			sets.set_Id("Set2");
		});
		other.start();
		other.join();
		assertEquals("Set1", cases.getId());
		assertEquals("Set1", sets.getId());
	}

	/** A file attached to a case folder is listed with it, downloaded and deleted. */
	@Test
	public void caseAttachmentIsUploadedAndDownloaded() throws Exception {
		String f = folder("h9e_af");
		String dir = "h9e" + System.currentTimeMillis();
		assertEquals("{success:true,msg:''}", e.post("/tcCase.do", "method", "setUploadFilePath", "type", "0", "filepath", dir, "filename", "C:\\h9e.txt"));
		assertEquals("{success:true,msg:'上传附件成功！',filepath:" + dir + "}", multipart("/tcCase.do?method=upLoadDataFile&caseId=" + f, "file", "h9e.txt", "attached"));
		String files = e.post("/tcCase.do", "method", "loadUploadFiles", "id", f, "type", "0");
		assertTrue(files, files.contains("\"filename\":\"h9e.txt\""));
		assertEquals("the folder's own", f, one("SELECT fk_id FROM " + P + ".allupload_file WHERE filepath = '" + dir + "'"));
		assertEquals("attached", e.post("/tcCase.do", "method", "downloadFile", "type", "0", "filename", dir + "/h9e.txt"));
		String fileId = files.replaceAll(".*\"fileId\":(\\d+).*", "$1");
		assertEquals("{success:true}", e.post("/tcCase.do", "method", "deleteUpLoadFile", "fileId", fileId, "caseId", f, "type", "0", "filename", "h9e.txt", "filepath", dir));
		assertEquals("{\"fileList\":[]}", e.post("/tcCase.do", "method", "loadUploadFiles", "id", f, "type", "0"));
		dwr("TcCaseDwr", "deleteCaseGroup", "string:" + f);
	}

	/** A notice is viewed, opened for editing, modified and deleted, each ending on its view or the list. */
	@Test
	public void noticeIsViewedEditedAndDeleted() throws Exception {
		e.post("/notice.do", "method", "doAdd", "title", "h9e note", "contents", "hello", "significance", "1", "status", "1");
		String pk = one("SELECT max(pk_id) FROM tc_notices WHERE title = 'h9e note'");
		String view = e.post("/notice.do", "method", "doView", "pk", pk);
		assertTrue(view, view.contains("<h3>h9e note</h3>") && view.contains("hello"));
		String edit = e.post("/notice.do", "method", "displayEdit", "pk", pk);
		assertTrue(edit, edit.contains("修改通告") && edit.contains("value=\"h9e note\""));
		e.post("/notice.do", "method", "doModify", "pkId", pk, "title", "h9e note2", "contents", "bye", "significance", "2", "status", "1");
		assertEquals(302, e.status);
		assertTrue(e.post("/notice.do", "method", "doQuery").contains(">h9e note2</a>"));
		e.post("/notice.do", "method", "doDelete", "checkIds", pk);
		assertEquals(302, e.status);
		assertTrue(!e.post("/notice.do", "method", "doQuery").contains("h9e note"));
	}

	/** A set (the one the set page picked through TcSetServiceImpl) gets an output argument (a second of its name refused) and a case it depends on; both are listed and removed. */
	@Test
	public void setArgumentsAndDependenciesAreKept() throws Exception {
		String f = folder("h9e_sf");
		String caseSet = dwr("TcCaseDwr", "addTestCase", "string:" + f, "string:", "string:h9e_scase").replaceAll("(?s).*\"(Set\\d+)\".*", "$1");
		dwr("TcSetDwr", "loadSetTree", "string:*");
		dwr("TcSetDwr", "addSetGroup", "string:h9e_g");
		String set = dwr("TcSetDwr", "addSetCase", "string:h9e_g", "string:h9e_set").replaceAll("(?s).*\"(Set\\d+)\".*", "$1");
		dwr("TcSetServiceImpl", "setId", "string:" + set);
		dwr("TcSetServiceImpl", "setSetName", "string:h9e_set");
		String[] arg = { "method", "addSetIOArg", "type", "1", "oldName", "", "paramName", "h9e_out", "paramDesc", "d", "paramValue", "v", "paramSource", "src" };
		assertEquals("{\"info\":\"success\"}", e.post("/tcSet.do", arg));
		assertEquals("{\"info\":\"exist\"}", e.post("/tcSet.do", arg));
		String args = e.post("/tcSet.do", "method", "querySetIOArg", "id", set, "type", "1");
		assertTrue(args, args.contains("\"outName\":\"h9e_out\""));
		assertEquals("{\"info\":\"success\"}", e.post("/tcSet.do", "method", "deleteSetIOArg", "id", set, "type", "1", "paramName", "h9e_out"));
		assertEquals("{\"objList\":[]}", e.post("/tcSet.do", "method", "querySetIOArg", "id", set, "type", "1"));
		// a case linked into the set is named by its number there (h9e_s_0); a second depends on the first
		String[] link = { "method", "addTestSetDepend", "id", set, "name", "h9e_s", "clazzType", "0", "clazz", "h9e_scase", "clazzSetName", caseSet, "desc", "d", "oldCaseName", "", "dependCase", "" };
		assertEquals("{\"info\":\"success\"}", e.post("/tcSet.do", link));
		link[link.length - 1] = "h9e_s_0";
		assertEquals("{\"info\":\"success\"}", e.post("/tcSet.do", link));
		String deps = e.post("/tcSet.do", "method", "queryTestSetDepend", "id", set);
		assertTrue(deps, deps.contains("\"nameDepend\":\"h9e_s_1\"") && deps.contains("\"dependsDepend\":\"h9e_s_0\""));
		for (String linked : new String[] { "h9e_s_1", "h9e_s_0" })
			assertEquals("{\"info\":\"success\"}", e.post("/tcSet.do", "method", "deleteTestSetDepend", "id", set, "caseName", linked));
		assertEquals("{}", e.post("/tcSet.do", "method", "queryTestSetDepend", "id", set));
		dwr("TcSetDwr", "deleteSetGroup", "string:h9e_g");
		dwr("TcCaseDwr", "deleteCaseGroup", "string:" + f);
	}

	/** A case's arguments offered as a set's sources: one not yet among the set's several dependencies is offered once. */
	@Test
	public void caseArgumentIsOfferedOnceBesideSeveralDependencies() throws Exception {
		com.ixvavex.testcenter.service.impl.TcSetServiceImpl sets = (com.ixvavex.testcenter.service.impl.TcSetServiceImpl) com.ixvavex.testcenter.util.TcServiceLocator.getInstance().getSetService();
		dwr("TcSetDwr", "loadSetTree", "string:*"); // the set page hands the session's project on
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("INSERT INTO " + P + ".allcase_set_io (project_id,type,name,assign,value,description,state,set_name) VALUES (" + TestCenterFixture.PROJECT + ",0,'h9e_a','','v','d',0,'h9e_cset')");
			st.execute("INSERT INTO " + P + ".allset_set_io (project_id,type,name,assign,value,description,state,set_name) VALUES (" + TestCenterFixture.PROJECT + ",0,'x','h9e_c.x','v','d',0,'h9e_dset2'),("
					+ TestCenterFixture.PROJECT + ",0,'y','h9e_c.y','v','d',0,'h9e_dset2')");
		}
		try {
			sets.setSet_Name("h9e_dset2");
			net.sf.json.JSONObject params = net.sf.json.JSONObject.fromObject("{\"type\":\"\",\"setName\":\"h9e_cset\",\"caseName\":\"h9e_c\"}");
			String args = sets.queryCaseSourceArgOld(params, String.valueOf(TestCenterFixture.PROJECT)).toString();
			assertEquals(args, 1, args.split("\"desc\":\"h9e_c.h9e_a\"", -1).length - 1);
		} finally {
			try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
				st.execute("DELETE FROM " + P + ".allcase_set_io WHERE set_name = 'h9e_cset'");
				st.execute("DELETE FROM " + P + ".allset_set_io WHERE set_name = 'h9e_dset2'");
			}
		}
	}

	/** A scene linked into a set (addTestSetDepend, clazzType 2) brings each of its cases, numbered there, and its arguments once, however many cases it has. */
	@Test
	public void sceneIsLinkedIntoASetWithItsArgumentsOnce() throws Exception {
		e.post("/tcScene.do", "method", "queryScene", "reqId", "7"); // the scene page hands the session's project on
		dwr("TcSetDwr", "loadSetTree", "string:*");
		dwr("TcSetDwr", "addSetGroup", "string:h4e_g");
		String set = dwr("TcSetDwr", "addSetCase", "string:h4e_g", "string:h4e_set").replaceAll("(?s).*\"(Set\\d+)\".*", "$1");
		dwr("TcSetServiceImpl", "setId", "string:" + set);
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("INSERT INTO " + P + ".allcase (project_id,name,table_name,group_name,fk_scene_id) VALUES (" + TestCenterFixture.PROJECT + ",'h4e_c1','h4e_t1','h4e',9497),(" + TestCenterFixture.PROJECT + ",'h4e_c2','h4e_t2','h4e',9497)");
			st.execute("INSERT INTO " + P + ".tc_scene_set_io (project_id,fk_scene_id,type,name,assign,value,description) VALUES (" + TestCenterFixture.PROJECT + ",9497,0,'h4e_arg','a','v','d')");
		}
		try {
			assertEquals("{\"info\":\"success\"}", e.post("/tcSet.do", "method", "addTestSetDepend", "id", set, "name", "h4e_scene", "clazzType", "2", "clazz", "", "clazzSetName", "9497", "desc", "d", "oldCaseName", "", "dependCase", ""));
			assertEquals("h4e_scene_0,h4e_scene_1", one("SELECT group_concat(case_name ORDER BY case_name) FROM " + P + ".allset_set WHERE set_name = '" + set + "'"));
			assertEquals("1", one("SELECT count(*) FROM " + P + ".allset_set_io WHERE set_name = '" + set + "' AND name = 'h4e_arg'"));
		} finally {
			try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
				st.execute("DELETE FROM " + P + ".allcase WHERE fk_scene_id = 9497");
				st.execute("DELETE FROM " + P + ".tc_scene_set_io WHERE fk_scene_id = 9497");
				st.execute("DELETE FROM " + P + ".allset_set WHERE set_name = '" + set + "'");
				st.execute("DELETE FROM " + P + ".allset_set_io WHERE set_name = '" + set + "'");
			}
			dwr("TcSetDwr", "deleteSetGroup", "string:h4e_g");
		}
	}

	/** A scene whose cases cannot be linked into a set (their numbered names are longer than a set's case name can hold) is not reported as linked. */
	@Test
	public void sceneThatCannotBeLinkedIsNotReportedLinked() throws Exception {
		e.post("/tcScene.do", "method", "queryScene", "reqId", "7"); // the scene page hands the session's project on
		dwr("TcSetDwr", "loadSetTree", "string:*");
		dwr("TcSetDwr", "addSetGroup", "string:h4f_g");
		String set = dwr("TcSetDwr", "addSetCase", "string:h4f_g", "string:h4f_set").replaceAll("(?s).*\"(Set\\d+)\".*", "$1");
		dwr("TcSetServiceImpl", "setId", "string:" + set);
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("INSERT INTO " + P + ".allcase (project_id,name,table_name,group_name,fk_scene_id) VALUES (" + TestCenterFixture.PROJECT + ",'h4f_c1','h4f_t1','h4f',9496)");
		}
		try {
			String name = "h4f_" + "x".repeat(252); // with "_0" added, 258 characters
			assertEquals("{\"info\":\"\"}", e.post("/tcSet.do", "method", "addTestSetDepend", "id", set, "name", name, "clazzType", "2", "clazz", "", "clazzSetName", "9496", "desc", "d", "oldCaseName", "", "dependCase", ""));
			assertEquals("0", one("SELECT count(*) FROM " + P + ".allset_set WHERE set_name = '" + set + "'"));
		} finally {
			try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
				st.execute("DELETE FROM " + P + ".allcase WHERE fk_scene_id = 9496");
				st.execute("DELETE FROM " + P + ".allset_set WHERE set_name = '" + set + "'");
			}
			dwr("TcSetDwr", "deleteSetGroup", "string:h4f_g");
		}
	}

	/** A data port's values are imported from an .xls file: its header names the columns the data port page then shows. */
	@Test
	public void dataPortValuesAreImportedFromExcel() throws Exception {
		assertEquals("{\"success\":true}", multipart("/dataPort.do?method=importDataPortFile", "file", "h9e_dp.xls", xls("user,pass", "u1,p1")));
		String cols = e.post("/dataPort.do", "method", "loadColumnsValue");
		assertTrue(cols, cols.contains("\"headerName\":\"user,pass\"") && cols.contains("{\"column_0\":\"u1\",\"column_1\":\"p1\"}") && cols.contains("\"info\":\"success\""));
		// a file that is not a workbook is not imported, and the page is told so
		assertEquals("{\"success\":false}", multipart("/dataPort.do?method=importDataPortFile", "file", "h9e_dp.txt", "user,pass"));
	}

	/** A scene's designer: a component added as a step shows as a column of the scene's data grid, rows imported from an .xls fill it, and a case is made from each row in the scene's folder of the case tree. */
	@Test
	public void casesAreMadeFromASceneImport() throws Exception {
		e.post("/tcScene.do", "method", "addScene", "reqId", "7", "sceneName", "h9e_scene", "sceneRBT", "2", "sceneMaster", "h9", "sceneCom", "1", "sceneDesc", "d", "fileName", "", "filePath", "");
		String scene = e.post("/tcScene.do", "method", "queryScene", "reqId", "7").replaceAll(".*\"sceneId\":\"(\\d+)\",\"sceneName\":\"h9e_scene\".*", "$1");
		try {
			dwr("TcComDwr", "getTree", "string:h9e_cg");
			dwr("TcComDwr", "storeComponent", "array:1|h9e_com|1|d|1||", "array:");
			String com = one("SELECT pk_id FROM " + P + ".component WHERE modulename = 'h9e_com'");
			assertTrue(e.post("/tcScene.do", "method", "addDependCom", "fk_scene_id", scene, "case_name", "h9e_step", "fk_com_id", com, "case_role", "", "description", "d",
					"dependCase", "", "old_com_name", "", "scriptName", "", "pk_id", "").startsWith("{\"flag\":true"));
			assertTrue(e.post("/tcScene.do", "method", "querySceneDependCom", "fk_scene_id", scene).contains("\"case_name\":\"h9e_step\",\"comDepends\":\"\",\"modulename\":\"h9e_com\""));
			String grid = e.post("/tcScene.do", "method", "loadColumns", "fk_scene_id", scene, "isDefault", "true");
			assertTrue(grid, grid.contains("组件：h9e_com") && grid.contains("\"comExistColumn\":\"~1\""));
			e.post("/tcScene.do", "method", "setInfoBeforeimportSceneFile", "columnlen", "0", "fk_scene_id", scene, "comExistColumn", "~1");
			assertEquals("{\"success\":true}", multipart("/tcScene.do?method=importSceneFile", "file", "h9e_scene.xls", xls("用例名,组件：h9e_com", "h9e_c1,x")));
			String data = e.post("/tcScene.do", "method", "getDataFromimportSceneFile");
			assertTrue(data, data.contains("\"data\":[{\"case_id\":\"h9e_c1\",\"case_pk_id\":0}]"));
			try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) { // a data port bound to the scene, which its cases take
				st.execute("INSERT INTO " + P + ".tc_dp_req_relation (pk_id,project_id,req_id,bind_desc,para_name,cols_name,check_mode,fk_dp_id,fk_id,type) VALUES (9480," + TestCenterFixture.PROJECT + ",7,'h9e_bind','p','c',0,1," + scene + ",1)");
			}
			String made = e.post("/tcScene.do", "method", "createCaseByScene", "fk_scene_id", scene, "columnlen", "0", "data", "[{\"case_id\":\"h9e_c1\",\"case_pk_id\":0}]");
			assertTrue(made, made.matches("\\{\"returnInfo\":\\[\\{\"name\":\"h9e_c1\",\"pk_id\":\\d+}],\"success\":true}"));
			assertEquals("the case's binding", "h9e_c1", one("SELECT scene_name FROM " + P + ".tc_dp_req_relation WHERE type = 0 AND bind_desc = 'h9e_bind' AND fk_id = " + made.replaceAll(".*\"pk_id\":(\\d+).*", "$1")));
			assertEquals("the case, in the scene's folder, with the scene's step", "h9e_c1|" + scene + "|h9e_scene|h9e_step", one("SELECT concat(c.name,'|',c.fk_scene_id,'|',p.name,'|',"
					+ "(SELECT group_concat(case_name) FROM " + P + ".allcase_set s WHERE s.set_name = c.table_name)) FROM " + P + ".allcase c JOIN " + P + ".allcase p ON p.pk_id = c.parent_id WHERE c.name = 'h9e_c1'"));
		} finally {
			e.post("/tcScene.do", "method", "deleteScene", "reqId", "7", "sceneId", scene, "targetSource", "");
			dwr("TcComDwr", "deleteComponentNode", "string:h9e_cg", "number:1");
			try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) { // the requirement's and scene's folders the cases were made in
				st.execute("DELETE FROM " + P + ".allcase WHERE rqid = -1 AND name IN ('h9_req', 'h9e_scene')");
				st.execute("DELETE FROM " + P + ".tc_dp_req_relation WHERE bind_desc = 'h9e_bind'");
			}
		}
	}

	/** A scene's reviewer gives a verdict on a review item (one the Flex client made): the item takes it and, none left open, the scene counts as reviewed. */
	@Test
	public void sceneIsReviewed() throws Exception {
		e.post("/tcScene.do", "method", "addScene", "reqId", "7", "sceneName", "h9e_rscene", "sceneRBT", "2", "sceneMaster", "h9", "sceneCom", "1", "sceneDesc", "d", "fileName", "", "filePath", "");
		String scene = e.post("/tcScene.do", "method", "queryScene", "reqId", "7").replaceAll(".*\"sceneId\":\"(\\d+)\",\"sceneName\":\"h9e_rscene\".*", "$1");
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("INSERT INTO " + P + ".tc_scene_review (pk_id,project_id,fk_scene_id,status,reviewer) VALUES (9470," + TestCenterFixture.PROJECT + "," + scene + ",0,'" + TestCenterFixture.EDITOR + "')");
			AppServer.Client r = TestCenterFixture.reader(); // another user of the project, naming himself
			assertEquals("{\"info\":\"notfit\"}", r.post("/tcScene.do", "method", "reviewReqItems", "reviewId", "9470", "status", "1", "remark", "h9e not mine", "username", "h9b_reader", "sceneId", scene));
			assertEquals("{\"info\":\"success\"}", e.post("/tcScene.do", "method", "reviewReqItems", "reviewId", "9470", "status", "1", "remark", "h9e ok", "username", "h9b_editor", "sceneId", scene));
			assertEquals("1|2", one("SELECT concat(r.status,'|',s.auditing_state) FROM " + P + ".tc_scene_review r JOIN " + P + ".tc_req_scene s ON s.pk_id = r.fk_scene_id WHERE r.pk_id = 9470"));
		} finally {
			try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
				st.execute("DELETE FROM " + P + ".tc_scene_review WHERE pk_id = 9470");
			}
			e.post("/tcScene.do", "method", "deleteScene", "reqId", "7", "sceneId", scene, "targetSource", "");
		}
	}

	/** Data rows are imported into a set and into a plan from an .xls in the layout their exports write, and exported with them. */
	@Test
	public void setAndPlanDataAreImportedAndExported() throws Exception {
		dwr("TcSetDwr", "loadSetTree", "string:*");
		dwr("TcSetDwr", "addSetGroup", "string:h9e_dg");
		String set = dwr("TcSetDwr", "addSetCase", "string:h9e_dg", "string:h9e_dset").replaceAll("(?s).*\"(Set\\d+)\".*", "$1");
		dwr("TcSetServiceImpl", "setId", "string:" + set);
		dwr("TcPlanDwr", "getTree", "string:0");
		dwr("TcPlanDwr", "addPlan", "string:h9e_p");
		String plan = dwr("TcPlanDwr", "getTree", "string:0").replaceAll("(?s).*id=\"(Set\\d+),[^\"]*\";s0.text=\"h9e_p\".*", "$1");
		dwr("TcPlanDwr", "setSetTable", "string:" + plan, "string:h9e_p");
		try {
			String head = "项目ID：," + TestCenterFixture.PROJECT + "|项目名：,h9_proj|";
			assertEquals("{success:true,msg:'数据导入成功！'}", multipart("/tcSet.do?method=upLoadDataFile", "file", "h9e_set.xls",
					xls((head + "测试集：,h9e_dset|测试集表名：," + set + "||测试用例,数据,值,描述|h9e_case,p,v,d").split("\\|"))));
			assertEquals("{success:true,msg:'添加附件成功！'}", multipart("/tcPlan.do?method=upLoadDataFile", "file", "h9e_plan.xls",
					xls((head + "测试计划：,h9e_p|测试计划表名：," + plan + "||测试集,数据,值,描述|h9e_dset,q,w,d").split("\\|"))));
			assertEquals("h9e_case.p|v", one("SELECT concat(name,'|',value) FROM " + P + ".allset_set_io WHERE set_name = '" + set + "' AND type = 4"));
			assertEquals("h9e_dset.q|w", one("SELECT concat(name,'|',value) FROM " + P + ".plan_set_io WHERE set_name = '" + plan + "' AND type = 4"));
			for (String[] export : new String[][] { { "/tcSet.do?method=downLoadDataFile", set, "h9e_case p v" }, { "/tcPlan.do?method=downLoadDataFile", plan, "h9e_dset q w" } }) {
				org.apache.poi.ss.usermodel.Sheet sheet = new org.apache.poi.hssf.usermodel.HSSFWorkbook(new java.io.ByteArrayInputStream(
						e.sendRaw("POST", export[0], "application/x-www-form-urlencoded", new byte[0]))).getSheetAt(0);
				assertEquals(export[1], sheet.getRow(3).getCell(1).getStringCellValue());
				assertEquals(export[2], sheet.getRow(6).getCell(0) + " " + sheet.getRow(6).getCell(1) + " " + sheet.getRow(6).getCell(2));
			}
		} finally {
			dwr("TcSetDwr", "deleteSetGroup", "string:h9e_dg");
			dwr("TcPlanDwr", "removePlan", "string:h9e_p", "string:" + plan);
		}
	}
}
