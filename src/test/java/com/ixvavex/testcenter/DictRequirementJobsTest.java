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
			st.execute("INSERT INTO " + P + ".tc_data_dict (pk_id,data_dicti_name,data_dict_desc,project_id,parentId,level) VALUES (9490,'h9d_dict','h9d d'," + TestCenterFixture.PROJECT + ",0,1)");
		}
	}

	@AfterClass
	public static void clear() throws Exception {
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("DELETE FROM " + P + ".tc_data_value WHERE fk_items_id IN (SELECT pk_id FROM " + P + ".tc_data_items WHERE fk_dict_id = 9490)");
			st.execute("DELETE FROM " + P + ".tc_data_items WHERE fk_dict_id = 9490");
			st.execute("DELETE FROM " + P + ".tc_data_dict WHERE pk_id = 9490");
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
		String values = e.post("/tcDict.do", "method", "loadDataItemsValue", "itemsId", items.replaceAll(".*\"itemsId\":(\\d+).*", "$1"));
		assertTrue(values, values.contains("\"value\":\"v1\""));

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
		assertEquals("v1", out.getRow(2).getCell(3).getStringCellValue());
	}
}
