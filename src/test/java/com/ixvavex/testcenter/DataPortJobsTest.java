package com.ixvavex.testcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testcenter.harness.AppServer;

/** Data ports stored in the project's schema (TcDataPortDwr, dataPort.do) and bound to a scene (tcScene.do), in project 94909. */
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
	public void h9f_dataPortIsSavedAndItsValuesListed() throws Exception {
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
	public void h9f_sceneDataPortIsBoundAndUnbound() throws Exception {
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
}
