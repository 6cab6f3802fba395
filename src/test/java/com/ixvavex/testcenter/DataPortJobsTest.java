package com.ixvavex.testcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import flex.messaging.io.amf.ASObject;
import flex.messaging.io.amf.client.AMFConnection;
import testcenter.harness.AppServer;

/** Data ports stored in the project's schema (TcDataPortDwr, dataPort.do, the flex DataPortAction over BlazeDS) and bound to a scene (tcScene.do) or a case (dataPort.do), in project 94909. */
public class DataPortJobsTest {
	private static final String P = "testcenter_" + TestCenterFixture.PROJECT;
	private static AppServer.Client c;

	@BeforeClass
	public static void login() throws Exception {
		c = TestCenterFixture.session();
	}

	@AfterClass
	public static void clear() throws Exception {
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("DELETE FROM " + P + ".tc_dp_datas WHERE headername LIKE 'h9f%'");
			st.execute("DELETE FROM " + P + ".tc_dp_req_relation WHERE para_name LIKE 'h9f%'");
			st.execute("DELETE FROM " + P + ".tc_req_scene WHERE scene_name = 'h9f_scene'");
			st.execute("DELETE FROM " + P + ".tc_dataport WHERE name LIKE 'h9f%'");
			st.execute("DELETE FROM " + P + ".tc_dp_req_relation WHERE para_name LIKE 'h9g%'");
			st.execute("DELETE FROM " + P + ".allcase WHERE pk_id = 94902");
			st.execute("DELETE FROM " + P + ".tc_dataport WHERE name LIKE 'h9g%'");
		}
	}

	/** A DWR call's reply: the callback with the objects it names. */
	private static String dwr(String method, String... params) throws Exception {
		String r = TestCenterFixture.dwr(c, "TcDataPortDwr", method, params);
		assertTrue(r, r.contains("_remoteHandleCallback('0','0',"));
		return r.substring(r.indexOf("//#DWR-REPLY") + 13);
	}

	private static void success(String method, String... params) throws Exception {
		String r = dwr(method, params);
		assertTrue(r, r.contains("'0','0',\"success\")"));
	}

	private static String one(String sql) throws Exception {
		try (Connection db = TestCenterFixture.db(); ResultSet rs = db.createStatement().executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	private static String addPort(String name) throws Exception {
		String r = dwr("addDataPort", "array:" + name + "|a remark");
		Matcher m = Pattern.compile("dpId=(\\d+)").matcher(r);
		assertTrue(r, m.find());
		return m.group(1);
	}

	/** A port is saved once (then "isExist"), found, renamed; its values are listed, reset and deleted; the port is deleted with them. */
	@Test
	public void dataPortIsSavedAndItsValuesListed() throws Exception {
		String id = addPort("h9f_dp");
		assertEquals("h9f_dp", one("SELECT name FROM " + P + ".tc_dataport WHERE pk_id = " + id + " AND project_id = " + TestCenterFixture.PROJECT));
		assertTrue(dwr("addDataPort", "array:h9f_dp|a remark").contains("message=\"isExist\""));
		assertTrue(dwr("returnDataPortByName", "string:h9f_dp").contains("dpId=" + id));
		success("updateDataPort", "array:h9f_dp2|renamed|" + id);
		assertTrue(dwr("loadDataPort", "string:h9f_dp2").contains("renamed"));
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) { // no page call stores a port's values (bulkSave has no caller)
			st.execute("INSERT INTO " + P + ".tc_dp_datas VALUES (94901,'h9f_user','u1',0,1," + id + "," + TestCenterFixture.PROJECT + ",94901)");
		}
		assertEquals("{\"valueList\":[{\"header\":\"h9f_user\"}]}", c.post("/dataPort.do", "method", "loadDataPortValue", "dpId", id));
		assertTrue(c.post("/dataPort.do", "method", "loadDataByDp", "dpId", id).contains("\"datas\":\"u1\",\"headername\":\"h9f_user\",\"state\":\"1\""));
		success("updateDataState", "number:94901");
		assertEquals("0", one("SELECT state FROM " + P + ".tc_dp_datas WHERE pk_id = 94901"));
		success("isDeleteDataPort", "number:" + id);
		assertEquals(null, one("SELECT pk_id FROM " + P + ".tc_dp_datas WHERE pk_id = 94901"));
		assertEquals(null, one("SELECT pk_id FROM " + P + ".tc_dataport WHERE pk_id = " + id));
	}

	/** A port's column is bound to a scene's parameter, with the scene's requirement, listed with the port, and unbound. */
	@Test
	public void sceneDataPortIsBoundAndUnbound() throws Exception {
		String id = addPort("h9f_scene_dp");
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("INSERT INTO " + P + ".tc_req_scene (pk_id,project_id,fk_req_id,scene_name) VALUES (94901," + TestCenterFixture.PROJECT + ",7,'h9f_scene')");
		}
		assertEquals("{\"info\":\"success\"}", c.post("/tcScene.do", "method", "addDataport", "fk_scene_id", "94901", "headname", "user",
				"checksrule", "1", "desc", "d", "dataportId", id, "paramName", "h9f_in"));
		assertEquals("7|h9_req|h9f_scene|1", one("SELECT concat_ws('|',req_id,req_name,scene_name,type) FROM " + P + ".tc_dp_req_relation WHERE para_name = 'h9f_in'"));
		String bound = c.post("/dataPort.do", "method", "loadBindingData", "dpId", id);
		assertTrue(bound, bound.contains("\"para_name\":\"h9f_in\",\"cols_name\":\"user\"") && bound.contains("\"scene_case_id\":94901"));
		assertEquals("{\"info\":\"success\"}", c.post("/tcScene.do", "method", "removeDataport", "fk_scene_id", "94901", "dataportId", id, "paramName", "h9f_in"));
		assertEquals(null, one("SELECT pk_id FROM " + P + ".tc_dp_req_relation WHERE para_name = 'h9f_in'"));
	}

	/** A case's parameter is bound to a port's column (dataPort.do caseBingdingDP) with the case's name, and listed with the port. */
	@Test
	public void caseIsBoundToADataPort() throws Exception {
		String id = addPort("h9g_case_dp");
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("INSERT INTO " + P + ".allcase (pk_id,project_id,name) VALUES (94902," + TestCenterFixture.PROJECT + ",'h9g_case')");
		}
		assertEquals("{\"info\":\"success\"}", c.post("/dataPort.do", "method", "caseBingdingDP", "reqId", "7", "reqName", "h9_req", "fk_case_id", "94902",
				"case_name", "h9g_case", "headname", "user", "checksrule", "1", "desc", "d", "dataportId", id, "paramName", "h9g_in"));
		assertEquals("7|h9_req|h9g_case|0|94902|user", one("SELECT concat_ws('|',req_id,req_name,scene_name,type,fk_id,cols_name) FROM " + P + ".tc_dp_req_relation WHERE para_name = 'h9g_in'"));
		String bound = c.post("/dataPort.do", "method", "loadBindingData", "dpId", id);
		assertTrue(bound, bound.contains("\"para_name\":\"h9g_in\"") && bound.contains("\"scene_case_id\":94902"));
	}

	private static ASObject map(Object... kv) {
		ASObject m = new ASObject();
		for (int i = 0; i < kv.length; i += 2)
			m.put(kv[i], kv[i + 1]);
		return m;
	}

	/** The flex client's data port flow over BlazeDS (destination DataPortAction): a port, its columns (a name taken again keeps its
	 * sequence) and a row of values listed, unused then used; a column deleted clears its values; the row deleted; the port deleted. */
	@Test
	public void flexDataPortColumnsAndValues() throws Exception {
		AMFConnection amf = new AMFConnection();
		amf.setInstantiateTypes(false);
		amf.connect(AppServer.start() + "/messagebroker/amf");
		try {
			int pid = TestCenterFixture.PROJECT;
			Map r = (Map) amf.call("DataPortAction.addDataPort", map("dpName", "h9g_flex", "dpReMark", "r", "useType", 1, "projectId", pid));
			int id = ((Number) r.get("pkId")).intValue();
			for (String[] col : new String[][] { { "user", "1" }, { "pass", "2" }, { "user", "1" } })
				assertEquals(col[1], "" + ((Map) amf.call("DataPortAction.checkColumnName", map("columnName", col[0], "dpId", id, "projectId", pid))).get("columnSeq"));
			List row = Arrays.asList(map("seq", 1, "value", "u1"), map("seq", 2, "value", "p1"));
			assertEquals(true, ((Map) amf.call("DataPortAction.saveDataRows", map("dpId", id, "mark", 1, "projectId", pid, "colValue", Arrays.asList(row)))).get("flag"));
			r = (Map) amf.call("DataPortAction.getDataPortValues", map("dpId", id, "isUsed", 0, "projectId", pid), "1");
			assertEquals(r.toString(), "pass", ((Map) ((List) r.get("head")).get(1)).get("columName"));
			Map value = (Map) ((List) r.get("value")).get(0);
			assertEquals("u1|p1", value.get("1") + "|" + value.get("2"));
			try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) { // a row a run has taken is shown as used
				st.execute("UPDATE " + P + ".tc_dp_values SET is_used = 1 WHERE fk_dp_id = " + id);
			}
			r = (Map) amf.call("DataPortAction.getDataPortValues", map("dpId", id, "isUsed", 1, "projectId", pid), "zh_CN");
			assertEquals("\u5df2\u4f7f\u7528", ((Map) ((List) r.get("value")).get(0)).get("isUsed"));
			amf.call("DataPortAction.deleteColumns", map("deleteColumn", Arrays.asList(map("columnSeq", 2)), "dpId", id, "projectId", pid));
			List heads = (List) ((Map) amf.call("DataPortAction.getDataPortHeaders", map("dpId", id, "projectId", pid))).get("returnInfo");
			assertEquals("user", ((Map) heads.get(0)).get("header"));
			assertEquals(1, heads.size());
			assertEquals("u1|null", one("SELECT concat_ws('|',value1,ifnull(value2,'null')) FROM " + P + ".tc_dp_values WHERE fk_dp_id = " + id));
			amf.call("DataPortAction.deleteDataPorts", map("ids", Arrays.asList(map("pkId", Integer.valueOf((String) value.get("pkId")))), "projectId", pid));
			assertEquals(null, one("SELECT pk_id FROM " + P + ".tc_dp_values WHERE fk_dp_id = " + id));
			assertEquals(true, ((Map) amf.call("DataPortAction.updateDataPortUsed", id, pid)).get("flag"));
			assertEquals(null, one("SELECT pk_id FROM " + P + ".tc_dp_columns WHERE fk_dp_id = " + id));
			assertEquals(null, one("SELECT pk_id FROM " + P + ".tc_dataport WHERE pk_id = " + id));
		} finally {
			amf.close();
		}
	}
}
