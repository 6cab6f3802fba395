package com.ixvavex.testcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testcenter.harness.AppServer;

/** Data dictionary, requirements, their test items, runners and requests in project 94909, driven as the pages drive them. */
public class DictRequirementJobsTest {
	private static final String P = "testcenter_" + TestCenterFixture.PROJECT;
	private static AppServer.Client e;

	@BeforeClass
	public static void login() throws Exception {
		e = TestCenterFixture.editor();
		new java.io.File(AppServer.webRoot(), "tempFiles").mkdirs(); // the uploads' directory the deployed application holds
		clear();
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("INSERT INTO " + P + ".arcsysindex VALUES (" + TestCenterFixture.PROJECT + ",'requirement',949) ON DUPLICATE KEY UPDATE idx = GREATEST(idx, 949)"); // clear of the fixture's requirement 7
			st.execute("INSERT INTO " + P + ".tc_data_dict (pk_id,data_dicti_name,data_dict_desc,project_id,parentId,level) VALUES (9490,'h9d_dict','h9d d'," + TestCenterFixture.PROJECT + ",0,1)");
		}
	}

	@AfterClass
	public static void clear() throws Exception {
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("DELETE FROM " + P + ".tc_data_value WHERE fk_items_id IN (SELECT pk_id FROM " + P + ".tc_data_items WHERE fk_dict_id = 9490)");
			st.execute("DELETE FROM " + P + ".tc_data_items WHERE fk_dict_id = 9490");
			st.execute("DELETE FROM " + P + ".tc_data_dict WHERE pk_id = 9490");
			st.execute("DELETE FROM " + P + ".tc_req_testitem WHERE fk_req_id IN (SELECT rqid FROM " + P + ".requirement WHERE name LIKE 'h9d%')");
			st.execute("DELETE FROM " + P + ".tc_req_review WHERE fk_rq_id IN (SELECT rqid FROM " + P + ".requirement WHERE name LIKE 'h9d%')");
			st.execute("DELETE FROM " + P + ".tc_req_history WHERE fk_req_id IN (SELECT rqid FROM " + P + ".requirement WHERE name LIKE 'h9d%')");
			st.execute("DELETE FROM " + P + ".requirement WHERE name LIKE 'h9d%'");
			st.execute("DELETE FROM tc_order_resource WHERE pk_id = 9495");
			st.execute("DELETE FROM " + P + ".tc_req_scene WHERE pk_id = 94903");
			st.execute("DELETE FROM " + P + ".allcase WHERE pk_id = 94904");
		}
	}

	/** A DWR 2 reply's value. */
	private static String dwr(String script, String method, String... params) throws Exception {
		String r = TestCenterFixture.dwr(e, script, method, params);
		assertTrue(r, r.contains("_remoteHandleCallback('0','0',"));
		return r.substring(r.indexOf("//#DWR-REPLY") + 13);
	}

	private static byte[] multipart(String name, byte[] content) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(("--h9d\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + name + "\"\r\n\r\n").getBytes("UTF-8"));
		b.write(content);
		b.write("\r\n--h9d--\r\n".getBytes("UTF-8"));
		return b.toByteArray();
	}

	/** A dictionary's item is stored through DWR and listed with its values; items imported from a workbook (an item row, then its value rows) are stored with their values, and the dictionary is exported in that layout. */
	@Test
	public void dictionaryItemsAreStoredImportedAndExported() throws Exception {
		assertEquals("{\"dataList\":[]}", e.post("/tcDict.do", "method", "getAllDataItems", "dictName", "h9d_dict"));
		// item: name, description, type, dictionary; values: (unused), value type, value, description
		assertTrue(dwr("TcDataDicDwr", "storeDataItems", "array:h9d_item|d|1|9490", "array2:|1|v1|vd").contains("\"success\""));
		String items = e.post("/tcDict.do", "method", "loadDataItemsList", "itemsName", "h9d_item");
		assertTrue(items, items.contains("\"itemsName\":\"h9d_item\""));
		String item = items.replaceAll(".*\"itemsId\":(\\d+).*", "$1");
		assertTrue(e.post("/tcDict.do", "method", "loadDataItemsValue", "itemsId", item).contains("\"value\":\"v1\""));
		// item: name, description, type, its id; its values replaced
		assertTrue(dwr("TcDataDicDwr", "updateDataItems", "array:h9d_item|d2|1|" + item, "array2:|1|v2|vd").contains("\"success\""));
		String values = e.post("/tcDict.do", "method", "loadDataItemsValue", "itemsId", item);
		assertTrue(values, values.contains("\"value\":\"v2\"") && !values.contains("v1"));
		assertTrue(dwr("TcDataDicDwr", "returnDictInfo", "string:9490").contains("dictDesc=\"h9d d\""));

		HSSFWorkbook book = new HSSFWorkbook();
		HSSFSheet s = book.createSheet("h9d_dict");
		String[][] rows = { { "名称" }, { "h9d_imp1", "a", "1" }, { "", "", "", "x1", "1", "xd" }, { "", "", "", "x2", "1", "" }, { "h9d_imp2", "b", "2" }, { "", "", "", "y1", "2", "yd" } };
		for (int i = 0; i < rows.length; i++) {
			org.apache.poi.hssf.usermodel.HSSFRow row = s.createRow(i);
			for (int j = 0; j < rows[i].length; j++)
				row.createCell(j).setCellValue(rows[i][j]);
		}
		ByteArrayOutputStream xls = new ByteArrayOutputStream();
		book.write(xls);
		String r = e.send("POST", "/tcDict.do?method=upLoadDataFile", "multipart/form-data; boundary=h9d", multipart("h9d.xls", xls.toByteArray()));
		assertEquals("{success:true,msg:'添加附件成功！'}", r);
		try (Connection db = TestCenterFixture.db(); ResultSet rs = db.createStatement().executeQuery("SELECT i.data_items_name, v.items_value FROM " + P + ".tc_data_items i JOIN " + P
				+ ".tc_data_value v ON v.fk_items_id = i.pk_id WHERE i.fk_dict_id = 9490 AND i.data_items_name LIKE 'h9d_imp%' ORDER BY v.items_value")) {
			StringBuilder got = new StringBuilder();
			while (rs.next())
				got.append(rs.getString(1)).append('=').append(rs.getString(2)).append(' ');
			assertEquals("h9d_imp1=x1 h9d_imp1=x2 h9d_imp2=y1 ", got.toString());
		}

		HSSFSheet out = new HSSFWorkbook(new ByteArrayInputStream(e.sendRaw("POST", "/tcDict.do?method=downLoadDataFile", "application/x-www-form-urlencoded", new byte[0]))).getSheet("h9d_dict");
		assertEquals("数据项名称", out.getRow(0).getCell(0).getStringCellValue());
		assertEquals("h9d_item", out.getRow(1).getCell(0).getStringCellValue());
		assertEquals("v2", out.getRow(2).getCell(3).getStringCellValue());
	}

	/** A requirement added under another through DWR (a second of its name is "exist") shows in the tree, takes a file that is downloaded again, and is deleted. */
	@Test
	public void requirementIsAddedListedGivenAFileAndDeleted() throws Exception {
		// name, type, parent, description, priority, theme
		String[] req = { "string:h9d_req", "string:1", "string:7", "string:d", "string:1", "string:t" };
		String id = dwr("TcRequirementDwr", "addBroReq", req).replaceAll("(?s).*\\[\"success\",\"(\\d+)\"\\].*", "$1");
		assertTrue(dwr("TcRequirementDwr", "addBroReq", req).contains("[\"exist\",null]"));
		dwr("TcRequirementDwr", "setTreeStrOne", "string:");
		String tree = e.post("/tcRequirement.do", "method", "loadTree");
		assertTrue(tree, tree.contains("\"task\":\"h9_req\",\"children\":[{") && tree.contains("\"task\":\"h9d_req\"") && tree.contains("\"id\":" + id));
		String r = e.send("POST", "/tcRequirement.do?method=uploadFile&reqid=" + id, "multipart/form-data; boundary=h9d", multipart("h9d.txt", "h9d file".getBytes("UTF-8")));
		assertEquals("{success:true,msg:'添加附件成功！'}", r);
		dwr("TcRequirementDwr", "setReqid", "string:" + id);
		assertEquals("h9d file", e.post("/tcRequirement.do", "method", "selectFile"));
		assertTrue(dwr("TcRequirementDwr", "deleteReq", "string:" + id).contains("\"success\""));
		assertEquals("[]", firstColumn("SELECT rqid FROM " + P + ".requirement WHERE name = 'h9d_req'"));
	}

	/** Review items are created for a requirement (by its creator, listed with flag 1 for the reviewer asked), a pending one deleted; when every item passes the requirement is reviewed and can no longer be deleted. */
	@Test
	public void requirementIsReviewedWhenItsItemsPass() throws Exception {
		String id = dwr("TcRequirementDwr", "addBroReq", "string:h9d_rev", "string:1", "string:7", "string:d", "string:1", "string:t").replaceAll("(?s).*\\[\"success\",\"(\\d+)\"\\].*", "$1");
		String reviewers = "[{\"reviewer\":" + TestCenterFixture.EDITOR + "}]";
		assertEquals("{\"info\":\"success\"}", e.post("/tcRequirement.do", "method", "createReviewItems", "reqId", id, "detail", reviewers));
		String items = e.post("/tcRequirement.do", "method", "queryReviewItems", "reqId", id, "type", "2");
		assertTrue(items, items.matches("\\{\"objList\":\\[\\{\"itemId\":\\d+,\"status\":\"0\".*\"flag\":1\\}\\]\\}"));
		assertEquals("{\"info\":\"success\"}", e.post("/tcRequirement.do", "method", "deleteReview", "reqId", id, "reviewId", items.replaceAll("\\D*(\\d+).*", "$1")));
		assertEquals("{\"objList\":[]}", e.post("/tcRequirement.do", "method", "queryReviewItems", "reqId", id, "type", "1"));
		e.post("/tcRequirement.do", "method", "createReviewItems", "reqId", id, "detail", reviewers);
		String item = e.post("/tcRequirement.do", "method", "queryReviewItems", "reqId", id, "type", "1").replaceAll("\\D*(\\d+).*", "$1");
		assertEquals("{\"info\":\"success\"}", e.post("/tcRequirement.do", "method", "reviewReqItems", "reqId", id, "reviewId", item, "status", "1", "remark", "h9d ok"));
		assertTrue(e.post("/tcRequirement.do", "method", "queryReviewItems", "reqId", id, "type", "1").contains("\"status\":\"1\",\"remark\":\"h9d ok\""));
		assertEquals("[2]", firstColumn("SELECT review FROM " + P + ".requirement WHERE rqid = " + id));
		dwr("TcRequirementDwr", "setReqid", "string:" + id);
		assertTrue(dwr("TcRequirementDwr", "deleteReq", "string:" + id).contains("\"review\""));
	}

	/** A requirement's test items are added (replacing those it had), listed, and one of them deleted. */
	@Test
	public void testItemsAreAddedAndDeleted() throws Exception {
		String id = dwr("TcRequirementDwr", "addBroReq", "string:h9d_items", "string:1", "string:7", "string:d", "string:1", "string:t").replaceAll("(?s).*\\[\"success\",\"(\\d+)\"\\].*", "$1");
		e.post("/testItem.do", "method", "doAdd", "reqId", id, "detail", "[{\"content\":\"c0\"}]");
		assertEquals("{\"info\":\"success\"}", e.post("/testItem.do", "method", "doAdd", "reqId", id, "detail", "[{\"content\":\"c1\"},{\"content\":\"c2\"}]"));
		e.post("/testItem.do", "method", "doAdd", "reqId", id); // no detail: the items stay
		String items = e.post("/testItem.do", "method", "doQuery", "reqId", id);
		assertTrue(items, items.matches("\\{\"objList\":\\[\\{\"itemId\":\\d+,\"content\":\"c1\"\\},\\{\"itemId\":\\d+,\"content\":\"c2\"\\}\\]\\}"));
		assertEquals("{\"info\":\"success\"}", e.post("/testItem.do", "method", "doDelete", "reqId", id, "detail", "[{\"itemId\":" + items.replaceAll("\\D*(\\d+).*", "$1") + "}]"));
		assertTrue(e.post("/testItem.do", "method", "doQuery", "reqId", id).matches("\\{\"objList\":\\[\\{\"itemId\":\\d+,\"content\":\"c2\"\\}\\]\\}"));
		// an edit saves the items with their new content
		assertEquals("{\"info\":\"success\"}", e.post("/testItem.do", "method", "doEdit", "reqId", id, "detail", "[{\"content\":\"c2e\"}]"));
		assertTrue(e.post("/testItem.do", "method", "doQuery", "reqId", id).matches("\\{\"objList\":\\[\\{\"itemId\":\\d+,\"content\":\"c2e\"\\}\\]\\}"));
	}

	/** Runners are added (an id taken is refused), given another id and deleted; the run settings (idle time, uses per role, components in queue, finished-component processors) are set and read back under their names. */
	@Test
	public void runnersAndRunSettingsAreKept() throws Exception {
		assertTrue(dwr("TcSystemDwr", "addRunners", "string:9491", "string:h9d_runner", "string:r", "string:d").contains("\"success\""));
		assertTrue(dwr("TcSystemDwr", "addRunners", "string:9491", "string:h9d_runner", "string:r", "string:d").contains("\"ID\\u5DF2\\u7ECF\\u5B58\\u5728!\"")); // ID已经存在!
		// old id, new id, name, resource script, description
		assertTrue(dwr("TcSystemDwr", "updateRunners", "string:9491", "string:9492", "string:h9d_r2", "string:r", "string:d").contains("\"success\""));
		assertTrue(dwr("TcSystemDwr", "addRunners", "string:9491", "string:h9d_runner", "string:r", "string:d").contains("\"success\""));
		for (String runner : new String[] { "9491", "9492" })
			assertTrue(dwr("TcSystemDwr", "deleteRunner", "string:" + runner).contains("\"success\""));
		assertTrue(dwr("TcSystemDwr", "addRunners", "string:9492", "string:h9d_r2", "string:r", "string:d").contains("\"success\""));
		dwr("TcSystemDwr", "deleteRunner", "string:9492");
		String before = dwr("TcSystemDwr", "getRunParaInfo");
		assertTrue(dwr("TcSystemDwr", "setRunning", "string:61", "string:4", "string:9", "string:2").contains("\"success\""));
		String set = dwr("TcSystemDwr", "getRunParaInfo");
		String[] old = new String[4];
		String[] names = { "WLMaxIdle", "MaxUsesPerRole", "RunMaxComsInQueue", "FinishedComProcessorCount" };
		for (int i = 0; i < 4; i++)
			old[i] = "string:" + before.replaceAll("(?s).*[{,]" + names[i] + ":(\\d+).*", "$1");
		dwr("TcSystemDwr", "setRunning", old);
		assertTrue(set, set.contains("RunMaxComsInQueue:9,") && set.contains("WLMaxIdle:61,") && set.contains("MaxUsesPerRole:4}") && set.contains("FinishedComProcessorCount:2,"));
	}

	/** A case linked to a requirement's scene through DWR marks that requirement covered. */
	@Test
	public void sceneCaseLinkMarksTheRequirementCovered() throws Exception {
		String id = dwr("TcRequirementDwr", "addBroReq", "string:h9d_cov", "string:1", "string:7", "string:d", "string:1", "string:t").replaceAll("(?s).*\\[\"success\",\"(\\d+)\"\\].*", "$1");
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("INSERT INTO " + P + ".tc_req_scene (pk_id,project_id,fk_req_id,scene_name) VALUES (94903," + TestCenterFixture.PROJECT + "," + id + ",'h9d_scene')");
			st.execute("INSERT INTO " + P + ".allcase (pk_id,project_id,name) VALUES (94904," + TestCenterFixture.PROJECT + ",'h9d_case')");
		}
		dwr("TcRequirementDwr", "setReqid", "string:" + id);
		// the cases (entry 0 unused), their remarks, the scene
		assertTrue(dwr("TcRequirementDwr", "addSceneRelatedCase", "string:,94904", "string:,r", "string:94903").contains("\"success\""));
		assertEquals("[94903]", firstColumn("SELECT fk_scene_id FROM " + P + ".allcase WHERE pk_id = 94904"));
		assertEquals("[1]", firstColumn("SELECT covered FROM " + P + ".requirement WHERE rqid = " + id));
	}

	/** A resource request is listed in the request tree by its title, shown, and deleted. */
	@Test
	public void requestsAreListedShownAndDeleted() throws Exception {
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("DELETE FROM tc_order_resource WHERE pk_id = 9495");
			st.execute("INSERT INTO tc_order_resource (pk_id,order_title,order_creator,order_state,order_response_time,order_start_date,order_end_date) VALUES (9495,'h9d_order','h9','1','2026-01-02 10:00:00','2026-01-01','2099-01-01')");
		}
		assertTrue(dwr("TcRequestDwr", "loadRequestTree", "string:h9d_ord").contains("s0.id=9495;s0.text=\"<span style=\\'color:green;\\'>h9d_order</span>\";"));
		String info = dwr("TcRequestDwr", "returnRequestInfo", "string:9495");
		assertTrue(info, info.contains("s0.reqName=\"h9d_order\";s0.founder=\"h9\";") && info.contains("s0.deadline=\"2099-01-01\";s0.reponseTime=\"2026-01-02\";"));
		assertTrue(dwr("TcRequestDwr", "deleteRequestInfo", "number:9495").contains("\"success\""));
		assertTrue(dwr("TcRequestDwr", "loadRequestTree", "string:h9d_ord").contains("'0','0',[]"));
	}

	/** The rows a query gives, as [a, b]. */
	private static String firstColumn(String sql) throws Exception {
		java.util.List<String> rows = new java.util.ArrayList<>();
		try (Connection db = TestCenterFixture.db(); ResultSet rs = db.createStatement().executeQuery(sql)) {
			while (rs.next())
				rows.add(rs.getString(1));
		}
		return rows.toString();
	}
}
