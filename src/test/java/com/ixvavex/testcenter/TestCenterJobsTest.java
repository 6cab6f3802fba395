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

/** The test center's Struts actions and DWR calls, reached as its pages reach them, in project 94909. */
public class TestCenterJobsTest {
	private static AppServer.Client c;

	@BeforeClass
	public static void login() throws Exception {
		c = TestCenterFixture.session();
	}

	@AfterClass
	public static void clear() throws Exception {
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("DELETE FROM tc_db_config WHERE conn_name LIKE 'h9%'");
			st.execute("DELETE FROM tc_resource_group WHERE rg_name = 'h9_rg'");
			st.execute("DELETE FROM tc_test_info WHERE en_name = 'h9_env'");
			st.execute("DELETE FROM tc_notices WHERE title = 'h9 note'");
		}
	}

	private static String dwr(String script, String method, String... params) throws Exception {
		String r = TestCenterFixture.dwr(c, script, method, params);
		assertTrue(r, r.contains("_remoteHandleCallback('0','0',"));
		return r.substring(r.indexOf("'0','0',") + 8, r.lastIndexOf(");"));
	}

	@Test
	public void caseDesignLoadsTheCaseTreeAndRoles() throws Exception {
		assertEquals("[]", dwr("TcCaseDwr", "loadCaseTree", "string:0"));
		assertEquals("{\"objList\":[]}", c.post("/tcCase.do", "method", "queryAllRole"));
	}

	@Test
	public void componentsListTheRunEnvironments() throws Exception {
		assertTrue(c.post("/tcCom.do", "method", "loadRunEnviromentList").contains("\"desc\":\"BeanShell\""));
		assertEquals("[]", dwr("TcComDwr", "getTree", "string:0"));
	}

	/** The set tree, and the set columns TcMudleControl.xml shows (flag 2: tcset). */
	@Test
	public void setsLoadTheirTreeAndColumns() throws Exception {
		assertEquals("[]", dwr("TcSetDwr", "loadSetTree", "string:0"));
		assertTrue(c.post("/tcSet.do", "method", "getSecMudleControl", "flag", "2").contains("{\"name\":\"setName\",\"show\":\"1\"}"));
	}

	@Test
	public void requirementsGiveTheirTotalsByLevel() throws Exception {
		assertTrue(c.post("/tcRequirement.do", "method", "totalData").contains("\"desc\":\"最高级\""));
	}

	/** A component's script upload takes an XML script; a file of another type is refused and not kept in the web application. */
	@Test
	public void componentUploadRefusesOtherFileTypes() throws Exception {
		String b = "----h9s", page = "h9s_" + System.currentTimeMillis() + ".jsp";
		String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + page + "\"\r\n\r\nx\r\n--" + b + "--\r\n";
		String r = c.send("POST", "/tcCom.do?method=uploadScipt", "multipart/form-data; boundary=" + b, body.getBytes("UTF-8"));
		assertTrue(r, r.startsWith("{success:false"));
		try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(AppServer.webRoot().toPath().resolve("uploadfile"))) {
			assertTrue("the refused file is not kept", files.noneMatch(f -> f.toString().endsWith("_" + page)));
		}
		body = body.replace(page, "h9s_script.xml");
		r = c.send("POST", "/tcCom.do?method=uploadScipt", "multipart/form-data; boundary=" + b, body.getBytes("UTF-8"));
		assertTrue(r, r.matches("\\{success:true,msg:'\\d+_suite_admin_h9s_script'}"));
	}

	/** Word import: the uploaded document reaches Word over COM (jacob), a host that cannot run here. */
	@Test
	public void wordImportStopsAtTheComBridge() throws Exception {
		String b = "----h9b";
		String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"reqs.doc\"\r\n\r\nreq\r\n--" + b + "--\r\n";
		String r = c.send("POST", "/tcRequirement.do?method=addReqFromWord", "multipart/form-data; boundary=" + b, body.getBytes("UTF-8"));
		assertEquals(500, c.status);
		assertTrue(r, r.contains("com.jacob.com.ComThread"));
	}

	@Test
	public void scenesOfARequirementAreListed() throws Exception {
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("INSERT IGNORE INTO testcenter_" + TestCenterFixture.PROJECT + ".tc_req_scene (pk_id,project_id,fk_req_id,scene_name,scene_desc,scene_RBT,created_user,created_date)"
					+ " VALUES (949," + TestCenterFixture.PROJECT + ",7,'h9_scene','d','1','h9','2026-01-01')");
		}
		assertTrue(c.post("/tcScene.do", "method", "querySceneByReq", "reqId", "7").contains("h9_scene"));
	}

	/** A connection is saved once (then "isExist"), tested, listed, read from and written into. */
	@Test
	public void dataPortsReadAndWriteAConfiguredDatabase() throws Exception {
		String conn = "testcenter|testcenter|jdbc:mysql://localhost:3306/testcenter|com.mysql.jdbc.Driver|h9_conn|";
		assertEquals("\"success\"", dwr("TcDataPortDwr", "configDBConn", "array:" + conn + "1"));
		assertEquals("\"isExist\"", dwr("TcDataPortDwr", "configDBConn", "array:" + conn + "1"));
		assertEquals("\"testSuccess\"", dwr("TcDataPortDwr", "configDBConn", "array:" + conn + "0"));
		assertEquals("\"testFail\"", dwr("TcDataPortDwr", "configDBConn", "array:" + conn.replace("3306", "1") + "0"));
		String list = c.post("/dataPort.do", "method", "loadDBConnInfo");
		assertTrue(list, list.contains("\"conn_name\":\"h9_conn\""));
		String id;
		try (Connection db = TestCenterFixture.db(); ResultSet rs = db.createStatement().executeQuery("SELECT pk_id FROM tc_db_config WHERE conn_name = 'h9_conn'")) {
			rs.next();
			id = rs.getString(1);
		}
		String rows = c.post("/dataPort.do", "method", "getDataFromDataBase", "dbConn", id, "sql", "SELECT conn_name, db_url FROM tc_db_config WHERE pk_id = " + id, "headers", "name,url");
		assertTrue(rows, rows.contains("\"info\":\"success\"") && rows.contains("[\"h9_conn\",\"jdbc:mysql://localhost:3306/testcenter\"]"));
		assertEquals("{\"info\":\"success\"}", c.post("/dataPort.do", "method", "createDataIntoDB", "dbConn", id, "sql", "UPDATE tc_db_config SET conn_name = 'h9_renamed' WHERE pk_id = " + id));
		assertTrue(c.post("/dataPort.do", "method", "loadDBConnInfo").contains("h9_renamed"));
	}

	/** A resource group is added on the environment page and shows in the resource tree. */
	@Test
	public void resourceGroupsAreAddedAndListed() throws Exception {
		assertEquals("{\"info\":\"success\"}", c.post("/tcTestEnvironment.do", "method", "addResourceGroupInfo", "machine", "[]",
				"rgInfo", "{\"resourceGroup\":\"h9_rg\",\"begindate\":\"2026-01-01\",\"deadline\":\"2026-12-31\",\"isExperied\":\"0\",\"rgDesc\":\"d\",\"team\":\"0\"}"));
		String tree = TestCenterFixture.dwr(c, "TcResourceDwr", "loadRecsourceTree", "string:h9_rg");
		assertTrue(tree, tree.contains(".text=\"h9_rg\"") && tree.contains("_remoteHandleCallback('0','0',[s0])"));
		assertTrue(c.post("/tcMachine.do", "method", "loadResourceGroup").contains("\"rgName\":\"h9_rg\""));
	}

	private static String one(String sql) throws Exception {
		try (Connection db = TestCenterFixture.db(); ResultSet rs = db.createStatement().executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	/** A machine (9490, in no group) and a resource group h9_rgm made with it on the environment page; returns the group's id. */
	private static String groupWithMachine() throws Exception {
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("INSERT INTO tc_machine_baseinfo (pk_id,mach_name,resource_group,operate_state) VALUES (9490,'h9_m','无','0')");
		}
		assertEquals("{\"info\":\"success\"}", c.post("/tcTestEnvironment.do", "method", "addResourceGroupInfo",
				"machine", "[{\"machId\":\"9490\",\"machName\":\"h9_m\",\"ostype\":\"\",\"manu_type\":\"\",\"rg_operateState\":\"0\",\"owner\":\"0\"}]",
				"rgInfo", "{\"resourceGroup\":\"h9_rgm\",\"begindate\":\"2026-01-01\",\"deadline\":\"2026-12-31\",\"isExperied\":\"0\",\"rgDesc\":\"d\",\"team\":\"0\"}"));
		return one("SELECT rg_id FROM tc_resource_group WHERE rg_name = 'h9_rgm'");
	}

	private static void clearGroupWithMachine() throws Exception {
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("DELETE FROM tc_rg_detail WHERE test_machine_id = 9490 OR rg_id IN (SELECT rg_id FROM tc_resource_group WHERE rg_name LIKE 'h9_rgm%')");
			st.execute("DELETE FROM tc_resource_group WHERE rg_name LIKE 'h9_rgm%'");
			st.execute("DELETE FROM tc_machine_baseinfo WHERE pk_id = 9490");
		}
	}

	/** A machine put in a resource group is listed in it and carries the group; the group's edit is saved and releases the machine it leaves out. */
	@Test
	public void resourceGroupTakesAndReleasesItsMachines() throws Exception {
		try {
			String rg = groupWithMachine();
			assertEquals(rg, one("SELECT resource_group FROM tc_machine_baseinfo WHERE pk_id = 9490"));
			String members = c.post("/tcTestEnvironment.do", "method", "loadAllMachByRgID", "rgId", rg);
			assertTrue(members, members.contains("\"machId\":9490") && members.contains("\"machName\":\"h9_m\""));
			assertEquals("{\"info\":\"success\"}", c.post("/tcTestEnvironment.do", "method", "updateResourceGroupInfo", "machine", "[]",
					"rgInfo", "{\"rgId\":\"" + rg + "\",\"resourceGroup\":\"h9_rgm2\",\"begindate\":\"2026-01-01\",\"deadline\":\"2026-12-31\",\"isExperied\":\"0\",\"rgDesc\":\"d\",\"team\":\"0\"}"));
			assertEquals("h9_rgm2", one("SELECT rg_name FROM tc_resource_group WHERE rg_id = " + rg));
			assertEquals("无", one("SELECT resource_group FROM tc_machine_baseinfo WHERE pk_id = 9490"));
			assertEquals("{\"objList\":[]}", c.post("/tcTestEnvironment.do", "method", "loadAllMachByRgID", "rgId", rg));
		} finally {
			clearGroupWithMachine();
		}
	}

	/** A resource group deleted from the resource tree is gone with its machine links, and its machine is in no group again. */
	@Test
	public void deletedResourceGroupReleasesItsMachines() throws Exception {
		try {
			String rg = groupWithMachine();
			assertEquals("\"success\"", dwr("TcResourceDwr", "deleteResourceInfo", "number:" + rg));
			assertEquals("0|0", one("SELECT concat((SELECT count(*) FROM tc_resource_group WHERE rg_id = " + rg + "),'|',(SELECT count(*) FROM tc_rg_detail WHERE rg_id = " + rg + "))"));
			assertEquals("无", one("SELECT resource_group FROM tc_machine_baseinfo WHERE pk_id = 9490"));
		} finally {
			clearGroupWithMachine();
		}
	}

	/** An environment is added and shows in the environment tree. */
	@Test
	public void environmentsAreAddedAndListed() throws Exception {
		assertEquals("{\"info\":\"success\"}", c.post("/tcTestEnvironment.do", "method", "addEnvironmentInfo", "resource", "[]",
				"enInfo", "{\"enName\":\"h9_env\",\"enDesc\":\"d\",\"ensummary\":\"s\"}"));
		assertTrue(TestCenterFixture.dwr(c, "TcEnvironmentDwr", "loadEnvironmentTree", "string:h9_env").contains("\"h9_env\""));
		assertTrue(c.post("/tcTestEnvironment.do", "method", "loadEnvironList").contains("\"en_name\":\"h9_env\""));
	}

	/** The session's run engine (EXTExecutorAction, one mapping per method) is prepared and polled. */
	@Test
	public void executorIsPreparedAndPolled() throws Exception {
		assertEquals("{\"success\":false}", c.post("/extExecutor/readdata.do").replace("\"ifMonitor\":false,", ""));
		assertEquals("{\"success\":\"0\"}", c.post("/extExecutor/prepare.do"));
		String data = c.post("/extExecutor/readdata.do");
		assertTrue(data, data.contains("\"fd_user_ip\":\"127.0.0.1\"") && data.contains("\"fd_runner_state\":\"1\"") && data.endsWith("\"success\":true}"));
	}

	@Test
	public void usersAndRolesAreSummed() throws Exception {
		assertTrue(c.post("/tcUser.do", "method", "queryRoleInfo").startsWith("{\"success\":true"));
		assertEquals("[]", dwr("TcUserDwr", "getTree", "string:*"));
	}

	@Test
	public void runnersGiveTheirSettings() throws Exception {
		assertTrue(dwr("TcSystemDwr", "getRunParaInfo").contains("RunMaxComsInQueue:"));
	}

	/** A notice added through the form is listed on the notices page and the dashboard. */
	@Test
	public void noticesAreAddedAndListed() throws Exception {
		c.post("/notice.do", "method", "doAdd", "title", "h9 note", "contents", "hello", "significance", "1", "status", "1");
		assertEquals(302, c.status);
		assertTrue(c.post("/notice.do", "method", "doQuery").contains(">h9 note</a>"));
		assertTrue(c.post("/mainBoard.do", "method", "queryNotice").contains("\"title\":\"h9 note\""));
	}
}
