package com.ixvavex.testcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.BeforeClass;
import org.junit.Test;

import testcenter.harness.AppServer;

/** The test center's editing jobs in project 94909. */
public class TestCenterEditTest {
	private static AppServer.Client c;

	@BeforeClass
	public static void login() throws Exception {
		c = TestCenterFixture.session();
	}

	/** A scene is added to a requirement (a second of the same name is "exist"), listed with it and deleted. */
	@Test
	public void sceneIsAddedAndQueried() throws Exception {
		String[] scene = { "method", "addScene", "reqId", "7", "sceneName", "h9b_scene", "sceneRBT", "2", "sceneMaster", "h9", "sceneCom", "1", "sceneDesc", "d", "fileName", "", "filePath", "" };
		assertEquals("{\"info\":\"success\"}", c.post("/tcScene.do", scene));
		assertEquals("{\"info\":\"exist\"}", c.post("/tcScene.do", scene));
		String list = c.post("/tcScene.do", "method", "queryScene", "reqId", "7");
		assertTrue(list, list.contains("\"sceneName\":\"h9b_scene\""));
		String id = list.replaceAll(".*\"sceneId\":\"(\\d+)\",\"sceneName\":\"h9b_scene\".*", "$1");
		assertEquals("{\"info\":\"success\"}", c.post("/tcScene.do", "method", "deleteScene", "reqId", "7", "sceneId", id, "targetSource", ""));
		assertTrue(!c.post("/tcScene.do", "method", "queryScene", "reqId", "7").contains("h9b_scene"));
	}

	private static String form(String keys) {
		StringBuilder b = new StringBuilder("{");
		for (String k : keys.split(" "))
			b.append(b.length() > 1 ? "," : "").append('"').append(k).append("\":\"").append(k.equals("machineName") ? "h9b_m" : "1").append('"');
		return b.append('}').toString();
	}

	/** A machine is added from its nine forms (base, remote links, hardware, L2, IP, OS, OS patches, software, software patches) and read back. */
	@Test
	public void machineIsAddedFromItsNineForms() throws Exception {
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			String m = "(SELECT pk_id FROM tc_machine_baseinfo WHERE mach_name = 'h9b_m')";
			st.execute("DELETE FROM tc_patch_info WHERE fk_os_id IN (SELECT pk_id FROM tc_os_info WHERE fk_mach_id IN " + m + ")");
			st.execute("DELETE FROM tc_ip_interface WHERE fk_hard_id IN (SELECT pk_id FROM tc_hardware_info WHERE fk_mach_id IN " + m + ")");
			for (String t : new String[] { "tc_os_info", "tc_hardware_info" })
				st.execute("DELETE FROM " + t + " WHERE fk_mach_id IN " + m);
			st.execute("DELETE FROM tc_machine_baseinfo WHERE mach_name = 'h9b_m'");
		}
		String r = c.post("/tcTestEnvironment.do", "method", "addMachineInfo",
				"machineInfo", form("machineName resourceGroup machineType operateState owner manageState position machineDesc VMCondition vmmemoryspace vmdiskspace vmmarking"),
				"remoteConn", "[" + form("remoteType URL") + "]",
				"hardWareInfo", form("manufacturer model modelNum ip memory allDiskSpace avaiDiskSpace macAddr sysBuild sysMark sequence remark cpuManufacturer CpuCount Frame FrameWidth ProcessorType ClockSpeed InstalledCore siliconCount"),
				"l2Info", "[" + form("hardwareAddr MTU returnTach speed") + "]",
				"ipInfo", "[" + form("l2InterfaceAddr ipv4Addr ipv6Addr ipv6Type netAddr subnetAddr") + "]",
				"osInfo", form("osType hostName dispatch domainName coreFrame coreVersion coreWidth language osManufacturer timeZone types osCreatedLevel oslevel osMainVersion osReviser publish versionStr"),
				"osPatchInfo", "[" + form("installDate osPatchMark buildingLevel osPatchLevel patchMainVersion patchPublish patchRevisor versionStr") + "]",
				"softInfo", form("softType softName softDesc executeFile directory installDate manufacturer productName productMark createdLevel level reviser mainVersion publish versionStr"),
				"spInfo", "[" + form("spDate spMark spCreatedLevel spLevel mainVersion spRevisor spPublish spVersionStr") + "]");
		assertTrue(r, r.startsWith("{\"info\":\"success\",\"machId\":"));
		String id = r.replaceAll("\\D+", "");
		assertTrue(r, c.post("/tcTestEnvironment.do", "method", "addMachineInfo", "machineInfo", form("machineName")).contains("failure"));
		String base = TestCenterFixture.dwr(c, "TcMachineDwr", "returnMachineBaseInfo", "number:" + id);
		assertTrue(base, base.contains("machineName=\"h9b_m\"") && base.contains("vmmarking=\"1\""));
		String os = c.post("/tcMachine.do", "method", "loadMachineOs", "machId", id);
		assertTrue(os, os.contains("\"osId\""));
		try (Connection db = TestCenterFixture.db(); ResultSet rs = db.createStatement().executeQuery("SELECT o.os_OStype, p.patch_release, i.IPV6_address FROM tc_os_info o"
				+ " JOIN tc_patch_info p ON p.fk_os_id = o.pk_id JOIN tc_hardware_info h ON h.fk_mach_id = o.fk_mach_id JOIN tc_ip_interface i ON i.fk_hard_id = h.pk_id WHERE o.fk_mach_id = " + id)) {
			assertTrue("the OS, its patch and the IP interface are stored", rs.next() && "1".equals(rs.getString(1)) && "1".equals(rs.getString(2)) && "1".equals(rs.getString(3)));
		}
	}

	/** A machine whose hardware form has a clock speed that is no whole number is refused and not kept, so its name stays free. */
	@Test
	public void machineRefusedForItsHardwareIsNotKept() throws Exception {
		String q = "SELECT count(*) FROM tc_machine_baseinfo WHERE mach_name = 'h9b_n'";
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("DELETE FROM tc_machine_baseinfo WHERE mach_name = 'h9b_n'");
		}
		String r = c.post("/tcTestEnvironment.do", "method", "addMachineInfo",
				"machineInfo", form("machineName resourceGroup machineType operateState owner manageState position machineDesc VMCondition vmmemoryspace vmdiskspace vmmarking").replace("h9b_m", "h9b_n"),
				"remoteConn", "[" + form("remoteType URL") + "]",
				"hardWareInfo", form("manufacturer model modelNum ip memory allDiskSpace avaiDiskSpace macAddr sysBuild sysMark sequence remark cpuManufacturer CpuCount Frame FrameWidth ProcessorType ClockSpeed InstalledCore siliconCount").replace("\"ClockSpeed\":\"1\"", "\"ClockSpeed\":\"2.4\""),
				"l2Info", "[]", "ipInfo", "[]");
		assertTrue(r, r.contains("failure"));
		try (Connection db = TestCenterFixture.db(); ResultSet rs = db.createStatement().executeQuery(q)) {
			assertTrue("the refused machine is not stored", rs.next() && rs.getInt(1) == 0);
		}
	}

	/** A role is added through DWR by a web-logged-in user whose role grants role editing; a second of that name is refused. */
	@Test
	public void roleIsAddedByAnEditor() throws Exception {
		AppServer.Client e = TestCenterFixture.editor();
		String name = "h9b_role" + System.currentTimeMillis() % 100000;
		String r = TestCenterFixture.dwr(e, "TcUserDwr", "addRole", "string:" + name, "string:c", "string:m", "string:cd", "string:md");
		assertTrue(r, r.contains("_remoteHandleCallback('0','0',\"success\")"));
		r = TestCenterFixture.dwr(e, "TcUserDwr", "addRole", "string:" + name, "string:c", "string:m", "string:cd", "string:md");
		assertTrue("角色名已存在: " + r, r.contains("\"\\u89D2\\u8272\\u540D\\u5DF2\\u5B58\\u5728\""));
	}

	/** A DWR call's reply: the callback with the objects it names. */
	private static String dwr(AppServer.Client e, String script, String method, String... params) throws Exception {
		String r = TestCenterFixture.dwr(e, script, method, params);
		return r.substring(r.indexOf("//#DWR-REPLY") + 13);
	}

	/** Case design: a case added to one folder (names taken in the project are refused) is pasted as a copy into a second and then cut there; deleting a folder takes its cases. */
	@Test
	public void casesAreAddedPastedCutAndDeleted() throws Exception {
		AppServer.Client e = TestCenterFixture.editor();
		dwr(e, "TcCaseDwr", "loadCaseTree", "string:0"); // the page opens on the tree, which hands the session's project on
		String a = dwr(e, "TcCaseDwr", "addCaseGroup", "string:0", "string:h9c", "string:h9c_a").replaceAll("(?s).*\"success\",\"(\\d+)\".*", "$1");
		String b = dwr(e, "TcCaseDwr", "addCaseGroup", "string:0", "string:h9c", "string:h9c_b").replaceAll("(?s).*\"success\",\"(\\d+)\".*", "$1");
		assertTrue(dwr(e, "TcCaseDwr", "loadCaseTree", "string:0"), dwr(e, "TcCaseDwr", "loadCaseTree", "string:0").matches("(?s).*text=\"h9c_a\".*text=\"h9c_b\".*|(?s).*text=\"h9c_b\".*text=\"h9c_a\".*"));
		assertTrue(dwr(e, "TcCaseDwr", "addCaseGroup", "string:0", "string:h9c", "string:h9c_a").contains("[\"exist\","));
		String set = dwr(e, "TcCaseDwr", "addTestCase", "string:" + a, "string:", "string:h9c_case").replaceAll("(?s).*\"(Set\\d+)\".*", "$1");
		assertTrue(dwr(e, "TcCaseDwr", "addTestCase", "string:" + a, "string:", "string:h9c_case").contains("\"exist\"")); // names are unique within a folder
		assertTrue(dwr(e, "TcCaseDwr", "loadCaseTree", "string:" + a).contains("text=\"h9c_case\";s0.id=\"" + set + "\""));
		// paste: name prefix, (unused), case name, the case's table, target folder
		String copy = dwr(e, "TcCaseDwr", "pasteCase", "string:c_", "string:", "string:h9c_case", "string:" + set, "string:" + b);
		assertTrue(copy, copy.matches("(?s).*\\[\"c_h9c_case_\\d+\",\"Set\\d+\"\\].*"));
		// cut: node type, name, the case's table, target folder
		dwr(e, "TcCaseDwr", "cutCase", "string:case", "string:h9c_case", "string:" + set, "string:" + b);
		String inB = dwr(e, "TcCaseDwr", "loadCaseTree", "string:" + b);
		assertTrue(inB, inB.contains("text=\"h9c_case\"") && inB.contains("text=\"c_h9c_case_"));
		assertTrue(dwr(e, "TcCaseDwr", "loadCaseTree", "string:" + a).contains("[]"));
		assertTrue(dwr(e, "TcCaseDwr", "deleteCase", "string:", "string:" + set).contains("\"success\""));
		for (String folder : new String[] { a, b })
			assertTrue(dwr(e, "TcCaseDwr", "deleteCaseGroup", "string:" + folder).contains("\"success\""));
		assertTrue(!dwr(e, "TcCaseDwr", "loadCaseTree", "string:0").contains("h9c_"));
		try (Connection db = TestCenterFixture.db(); ResultSet rs = db.createStatement().executeQuery("SELECT count(*) FROM testcenter_" + TestCenterFixture.PROJECT + ".allcase WHERE name LIKE '%h9c_case%'")) {
			assertTrue("the folders' cases went with them", rs.next() && rs.getInt(1) == 0);
		}
	}

	/** A user whose role grants no case design may not delete a folder of the case tree with all its cases. */
	@Test
	public void caseFolderIsKeptFromAUserWithoutEditRights() throws Exception {
		AppServer.Client e = TestCenterFixture.editor();
		dwr(e, "TcCaseDwr", "loadCaseTree", "string:0");
		String a = dwr(e, "TcCaseDwr", "addCaseGroup", "string:0", "string:h9r", "string:h9r_a").replaceAll("(?s).*\"success\",\"(\\d+)\".*", "$1");
		dwr(e, "TcCaseDwr", "addTestCase", "string:" + a, "string:", "string:h9r_case");
		AppServer.Client r = TestCenterFixture.reader();
		dwr(r, "TcCaseDwr", "loadCaseTree", "string:0");
		assertTrue(dwr(r, "TcCaseDwr", "deleteAllSelectedCase", "string:" + a).contains("\"right\""));
		assertTrue(dwr(e, "TcCaseDwr", "loadCaseTree", "string:" + a).contains("text=\"h9r_case\""));
		assertTrue(dwr(e, "TcCaseDwr", "deleteCaseGroup", "string:" + a).contains("\"success\""));
	}

	/** A set group (a second of its name refused) gets a test set, is renamed with a description and deleted. */
	@Test
	public void setsAreGroupedRenamedAndDeleted() throws Exception {
		AppServer.Client e = TestCenterFixture.editor();
		dwr(e, "TcSetDwr", "loadSetTree", "string:*");
		assertTrue(dwr(e, "TcSetDwr", "addSetGroup", "string:h9s_g").contains("\"success\""));
		assertTrue(dwr(e, "TcSetDwr", "addSetGroup", "string:h9s_g").contains("\"exist\""));
		String set = dwr(e, "TcSetDwr", "addSetCase", "string:h9s_g", "string:h9s_set").replaceAll("(?s).*\"(Set\\d+)\".*", "$1");
		assertTrue(dwr(e, "TcSetDwr", "loadSetTree", "string:h9s_g").contains("id=\"" + set + "\";s0.text=\"h9s_set\""));
		assertTrue(dwr(e, "TcSetDwr", "updateSetGroup", "string:h9s_g", "string:h9s_g2", "string:d").contains("\"success\""));
		assertTrue(dwr(e, "TcSetDwr", "loadSetTree", "string:*").contains("text=\"h9s_g2\";s0.leaf=false;s0.qtip=\"d\""));
		assertTrue(dwr(e, "TcSetDwr", "loadSetTree", "string:h9s_g2").contains("text=\"h9s_set\""));
		assertTrue(dwr(e, "TcSetDwr", "deleteSetGroup", "string:h9s_g2").contains("\"success\""));
		assertTrue(!dwr(e, "TcSetDwr", "loadSetTree", "string:*").contains("h9s_g"));
	}

	/** A plan is added (a second of its name refused), renamed and removed. */
	@Test
	public void plansAreAddedRenamedAndRemoved() throws Exception {
		AppServer.Client e = TestCenterFixture.editor();
		dwr(e, "TcPlanDwr", "getTree", "string:0");
		assertTrue(dwr(e, "TcPlanDwr", "addPlan", "string:h9p").contains("'0','0',\"\")"));
		assertTrue("该计划已存在", dwr(e, "TcPlanDwr", "addPlan", "string:h9p").contains("\"\\u8BE5\\u8BA1\\u5212\\u5DF2\\u5B58\\u5728\\uFF01\""));
		String set = dwr(e, "TcPlanDwr", "getTree", "string:0").replaceAll("(?s).*id=\"(Set\\d+),null\";s0.text=\"h9p\".*", "$1");
		assertTrue(dwr(e, "TcPlanDwr", "updatePlan", "string:h9p", "string:d", "string:h9p2").contains("\"success\""));
		assertTrue(dwr(e, "TcPlanDwr", "getTree", "string:0").contains("id=\"" + set + ",d\";s0.text=\"h9p2\""));
		assertTrue(dwr(e, "TcPlanDwr", "removePlan", "string:h9p2", "string:" + set).contains("\"success\""));
		assertTrue(!dwr(e, "TcPlanDwr", "getTree", "string:0").contains("h9p"));
	}

	/** A plan whose key a plan saved on the flex plan page already holds is not stored, and is answered "添加计划失败！", not as added. */
	@Test
	public void planNotStoredIsNotReportedAdded() throws Exception {
		AppServer.Client e = TestCenterFixture.editor();
		dwr(e, "TcPlanDwr", "getTree", "string:0");
		String plans = "testcenter_" + TestCenterFixture.PROJECT + ".testplan";
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			ResultSet rs = st.executeQuery("SELECT idx FROM testcenter_" + TestCenterFixture.PROJECT + ".arcsysindex WHERE project_Id = " + TestCenterFixture.PROJECT + " AND name = 'testplan'");
			int next = rs.next() ? rs.getInt(1) + 1 : 1;
			st.execute("INSERT INTO " + plans + " (pk_id,project_id,name) VALUES (" + next + "," + TestCenterFixture.PROJECT + ",'h9q_flex')");
			try {
				String r = dwr(e, "TcPlanDwr", "addPlan", "string:h9q");
				assertTrue(r, r.contains("\"\\u6DFB\\u52A0\\u8BA1\\u5212\\u5931\\u8D25\\uFF01\""));
				assertTrue(!dwr(e, "TcPlanDwr", "getTree", "string:0").contains("\"h9q\""));
			} finally {
				st.execute("DELETE FROM " + plans + " WHERE name IN ('h9q_flex','h9q')");
			}
		}
	}

	/** A component is added to a group, the group renamed, the component deleted and then the group. */
	@Test
	public void componentsAreAddedRenamedAndDeleted() throws Exception {
		AppServer.Client e = TestCenterFixture.editor();
		dwr(e, "TcComDwr", "getTree", "string:h9m_g"); // opening a group names it for the components added next
		// add (1), name, version, description, runner; no script
		assertTrue(dwr(e, "TcComDwr", "storeComponent", "array:1|h9m_com|1|d|1||", "array:").contains("\"true\""));
		assertTrue(dwr(e, "TcComDwr", "storeComponentGroup", "string:h9m_g").contains("\"true\""));
		assertTrue(dwr(e, "TcComDwr", "getTree", "string:").contains("text=\"h9m_g\""));
		assertTrue(dwr(e, "TcComDwr", "getTree", "string:h9m_g").contains("text=\"h9m_com\";s0.desc=\"d\""));
		// new name, old name, 1: a group
		assertTrue(dwr(e, "TcComDwr", "updateComponentName", "string:h9m_g2", "string:h9m_g", "number:1").contains("\"success\""));
		assertTrue(dwr(e, "TcComDwr", "getTree", "string:h9m_g2").contains("text=\"h9m_com\""));
		// a single component (2) by its name, then the group (1)
		assertTrue(dwr(e, "TcComDwr", "deleteComponentNode", "string:h9m_com", "number:2").contains("\"true\""));
		assertTrue(dwr(e, "TcComDwr", "getTree", "string:h9m_g2").contains("[]"));
		assertTrue(dwr(e, "TcComDwr", "deleteComponentNode", "string:h9m_g2", "number:1").contains("\"true\""));
		assertTrue(!dwr(e, "TcComDwr", "getTree", "string:").contains("h9m_g") && dwr(e, "TcComDwr", "getTree", "string:h9m_g2").contains("[]"));
	}

	/** A component added with a script (its folder under com_manage, a data xml of its prefix there already) takes the script's xml as its data xml, and the script's xml stays. */
	@Test
	public void componentScriptRefreshesItsDataXml() throws Exception {
		AppServer.Client e = TestCenterFixture.editor();
		java.io.File base = new java.io.File(AppServer.webRoot(), "uploadfile/com_manage"), script = new java.io.File(base, "h9x/h9x_1.xml"), data = new java.io.File(base, "xml/h9x.xml");
		script.getParentFile().mkdirs();
		data.getParentFile().mkdirs();
		java.nio.file.Files.write(script.toPath(), "<script/>".getBytes("UTF-8"));
		java.nio.file.Files.write(data.toPath(), "<old/>".getBytes("UTF-8"));
		dwr(e, "TcComDwr", "getTree", "string:h9x_g");
		// add (1), name, version, description, runner, -, script; the scripts uploaded
		assertTrue(dwr(e, "TcComDwr", "storeComponent", "array:1|h9x_com|1|d|1||h9x_1", "array:h9x_1").contains("\"true\""));
		String copied = new String(java.nio.file.Files.readAllBytes(data.toPath()), "UTF-8"), kept = new String(java.nio.file.Files.readAllBytes(script.toPath()), "UTF-8");
		dwr(e, "TcComDwr", "deleteComponentNode", "string:h9x_com", "number:2");
		org.apache.commons.io.FileUtils.deleteDirectory(script.getParentFile());
		data.delete();
		assertEquals("<script/> <script/>", copied + " " + kept);
	}

	/** A case folder chosen on the case page (tcCase.do addCaseId) is exported by outCaseData as an .xls workbook of the folder's path and its case. */
	@Test
	public void caseDataIsExportedToExcel() throws Exception {
		AppServer.Client e = TestCenterFixture.editor();
		dwr(e, "TcCaseDwr", "loadCaseTree", "string:0");
		String f = dwr(e, "TcCaseDwr", "addCaseGroup", "string:0", "string:h9b", "string:h9b_x").replaceAll("(?s).*\"success\",\"(\\d+)\".*", "$1");
		dwr(e, "TcCaseDwr", "addTestCase", "string:" + f, "string:", "string:h9b_xcase");
		assertEquals("{success:true}", e.post("/tcCase.do", "method", "addCaseId", "caseId", f));
		org.apache.poi.ss.usermodel.Row row = new org.apache.poi.hssf.usermodel.HSSFWorkbook(new java.io.ByteArrayInputStream(
				e.sendRaw("POST", "/tcCase.do?method=outCaseData", "application/x-www-form-urlencoded", new byte[0]))).getSheetAt(0).getRow(1);
		assertEquals("h9b_x/ h9b_xcase", row.getCell(0).getStringCellValue() + " " + row.getCell(1).getStringCellValue());
		dwr(e, "TcCaseDwr", "deleteCaseGroup", "string:" + f);
	}

	/** The case, set, plan and component pages' actions show what the pages chose: a case folder's name, the set TcSetServiceImpl.setId chose, the sets a plan chosen by TcPlanDwr.setSetTable can take, the members of the component TcComDwr.setCompoentName chose. */
	@Test
	public void sessionActionsShowWhatThePagesChose() throws Exception {
		AppServer.Client e = TestCenterFixture.editor();
		dwr(e, "TcCaseDwr", "loadCaseTree", "string:0");
		String f = dwr(e, "TcCaseDwr", "addCaseGroup", "string:0", "string:h9b", "string:h9b_f").replaceAll("(?s).*\"success\",\"(\\d+)\".*", "$1");
		String info = e.post("/tcCase.do", "method", "queryCaseInfoByCaseName", "caseId", f, "type", "1");
		dwr(e, "TcCaseDwr", "deleteCaseGroup", "string:" + f);
		assertTrue(info, info.contains("\"caseName\":\"h9b_f\""));
		dwr(e, "TcSetDwr", "loadSetTree", "string:*");
		dwr(e, "TcSetDwr", "addSetGroup", "string:h9b_g");
		dwr(e, "TcSetServiceImpl", "setId", "string:" + dwr(e, "TcSetDwr", "addSetCase", "string:h9b_g", "string:h9b_set").replaceAll("(?s).*\"(Set\\d+)\".*", "$1"));
		assertTrue(e.post("/tcSet.do", "method", "querySetInfo", "type", "1").contains("\"setName\":\"h9b_set\""));
		dwr(e, "TcPlanDwr", "getTree", "string:0");
		dwr(e, "TcPlanDwr", "addPlan", "string:h9b_p");
		String plan = dwr(e, "TcPlanDwr", "getTree", "string:0").replaceAll("(?s).*id=\"(Set\\d+),[^\"]*\";s0.text=\"h9b_p\".*", "$1");
		dwr(e, "TcPlanDwr", "setSetTable", "string:" + plan, "string:h9b_p");
		String sets = e.post("/tcPlan.do", "method", "loadSetList", "type", "1");
		dwr(e, "TcPlanDwr", "removePlan", "string:h9b_p", "string:" + plan);
		dwr(e, "TcSetDwr", "deleteSetGroup", "string:h9b_g");
		assertTrue(sets, sets.contains("\"desc\":\"h9b_set\""));
		dwr(e, "TcComDwr", "getTree", "string:h9b_cg");
		dwr(e, "TcComDwr", "storeComponent", "array:1|h9b_com|1|d|1||", "array:");
		dwr(e, "TcComDwr", "setCompoentName", "string:h9b_com");
		dwr(e, "TcComDwr", "saveManualComponent", "string:", "array2:p|v|d");
		String members = e.post("/tcCom.do", "method", "loadComponentDesignInfo");
		dwr(e, "TcComDwr", "deleteComponentNode", "string:h9b_cg", "number:1");
		assertEquals("{\"datadesignList\":[{\"param\":\"p\",\"index\":1,\"value\":\"v\",\"desc\":\"d\"}]}", members);
	}
}
