package com.lormeria.cbod.flex.action;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.flex.dao.impl.FlexProject;

import testcenter.harness.AppServer;

/**
 * Flex client calls on good input, each with its own data in a project made as the client makes one:
 * Chinese text through Ixvavex.getUTFString, the user list's pages, projects made by addProject,
 * components with and without a script, dictionary data items, plan deletion and the cycles a set
 * may start.
 */
public class FlexCallsJobsTest {

	static FlexProject p;

	@BeforeClass
	public static void project() throws Exception {
		FlexProject.assumeActions("RequirementAction", "UserAccountAction", "TcComponentsAction", "TcDictAction", "TcPlanAction", "TcSetRunAction");
		p = FlexProject.create("H18FLEX");
	}

	@AfterClass
	public static void drop() throws Exception {
		if (p != null)
			p.drop();
		dropProjects();
	}

	static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter?useUnicode=true&characterEncoding=UTF-8", "testcenter", "testcenter");
	}

	static String one(String sql) throws Exception {
		try (Connection c = db(); ResultSet rs = c.createStatement().executeQuery(sql)) {
			return rs.next() ? rs.getString(1) : null;
		}
	}

	static JSONObject addReq(String name) throws Exception {
		return p.call("/flex/requirement.do", "addReqAttribute", "addType", "0", "reqName", name, "reqRBT", "0", "reqState", "1", "reqPriority", "1",
				"attribute", "[]", "remark", "说明", "level", "1", "parentId", "0", "orderId", "1", "tier", "");
	}

	/** Text sent as UTF-8 is stored as sent where the action reads it through getUTFString, and the bug report's Excel header keeps it. */
	@Test
	public void chineseTextArrivesIntact() throws Exception {
		int first = addReq("try_中文").getInt("reqId");
		int second = addReq("登录需求").getInt("reqId");
		assertEquals("try_中文", one("SELECT name FROM " + p.schema() + ".requirement WHERE rqid = " + first));
		assertEquals("登录需求", one("SELECT name FROM " + p.schema() + ".requirement WHERE rqid = " + second));
		assertEquals("req_name_already_exist", addReq("登录需求").getString("errorInfo"));

		String str = "{\"horizontalAxis2\":[\"版本\",\"缺陷数\"],\"bugReportTableData\":[{\"value0\":\"第一版\",\"value1\":\"3\"}]}";
		StringBuilder body = new StringBuilder("oper=importBugReportExcel&str=").append(java.net.URLEncoder.encode(str, "UTF-8"));
		byte[] xls = p.admin.sendRaw("POST", "/flex/bugManage.do", "application/x-www-form-urlencoded; charset=UTF-8", body.toString().getBytes("UTF-8"));
		assertEquals(200, p.admin.status);
		HSSFWorkbook book = new HSSFWorkbook(new ByteArrayInputStream(xls));
		assertEquals("版本", book.getSheetAt(0).getRow(0).getCell(0).getStringCellValue());
		assertEquals("第一版", book.getSheetAt(0).getRow(1).getCell(0).getStringCellValue());
	}

	/** The administrator's user list in pages: getAlluser and updateUser hand on the list's type as loadAlluser does. */
	@Test
	public void userListPages() throws Exception {
		JSONObject r = p.call("/flex/userAccount.do", "getAlluser", "pageIndex", "1", "pageCount", "1000", "type", "0");
		assertTrue(r.toString(), r.getBoolean("flag"));
		assertTrue(r.getJSONArray("returnInfo").toString().contains("\"userName\":\"" + FlexProject.ADMIN_NAME + "\""));
		r = p.call("/flex/userAccount.do", "updateUser", "pageIndex", "1", "pageCount", "1000", "type", "0");
		assertTrue(r.toString(), r.getBoolean("flag"));
		assertTrue(r.getJSONArray("returnInfo").toString().contains("\"userName\":\"" + FlexProject.ADMIN_NAME + "\""));
		assertTrue(r.has("roleList"));
		// type 1 lists the accounts that are not administrators
		assertFalse(p.call("/flex/userAccount.do", "updateUser", "pageIndex", "1", "pageCount", "1000", "type", "1").getJSONArray("returnInfo").toString()
				.contains("\"userName\":\"" + FlexProject.ADMIN_NAME + "\""));
	}

	static final String[] PROJECTS = { "h18项目甲", "h18项目乙" };

	static void dropProjects() throws Exception {
		try (Connection c = db(); Statement st = c.createStatement(); PreparedStatement ps = c.prepareStatement("SELECT id FROM project_table WHERE name = ?")) {
			for (String name : PROJECTS) {
				ps.setString(1, name);
				ResultSet rs = ps.executeQuery();
				while (rs.next()) {
					int id = rs.getInt(1);
					st.execute("DROP DATABASE IF EXISTS testcenter_" + id);
					for (String t : new String[] { "project_user_list_table", "priority_table", "role_fun_group" })
						st.execute("DELETE FROM " + t + " WHERE project_id = " + id);
					st.execute("DELETE FROM project_table WHERE id = " + id);
				}
			}
		}
	}

	/** addProject leaves a project with its schema (the lock rows included), managed by its maker; the same name again is refused. */
	@Test
	public void addProjectMakesItsSchema() throws Exception {
		dropProjects();
		AppServer.Client admin = FlexProject.admin();
		for (String name : PROJECTS) {
			JSONObject r = FlexProject.call(admin, "/flex/project.do", "addProject", "projectName", name, "status", "1", "enable", "1", "description", "描述");
			assertTrue(r.toString(), r.getBoolean("flag"));
			int id = r.getInt("id");
			assertEquals(name, one("SELECT name FROM testcenter_" + id + ".project_table WHERE id = " + id));
			assertEquals("2", one("SELECT module_id FROM testcenter_" + id + ".lock_manage WHERE project_id = " + id));
			assertEquals("" + FlexProject.ADMIN, one("SELECT user_id FROM testcenter_" + id + ".project_user_list_table"));
			assertTrue(FlexProject.call(admin, "/login.do", "changeProject", "projectId", "" + id).getBoolean("flag"));
		}
		assertEquals("project_name_exist", FlexProject.call(admin, "/flex/project.do", "addProject", "projectName", PROJECTS[0], "status", "1", "enable", "1",
				"description", "").getString("errorInfo"));
		dropProjects();
	}

	static final String COMPONENTS = "/flex/tcComponents.do";

	static JSONObject storeComponent(int group, String name, String scriptName) throws Exception {
		return p.call(COMPONENTS, "storeComponent", "name", name, "version", "1", "desc", "组件说明", "extendsComId", "0", "scriptName", scriptName, "runId", "1",
				"groupName", "h18组", "dataName", "", "parentId", "" + group);
	}

	/** A component is stored with and without its uploaded script (the script's rows become its rules); the same name again is refused. */
	@Test
	public void componentIsStoredWithAndWithoutScript() throws Exception {
		JSONObject g = p.call(COMPONENTS, "addGroup", "name", "h18组", "desc", "d", "parentId", "0", "tier", "");
		assertTrue(g.toString(), g.getBoolean("flag"));
		int group = g.getInt("pkId");

		JSONObject r = storeComponent(group, "登录组件", "");
		assertTrue(r.toString(), r.getBoolean("flag"));
		assertEquals("登录组件", one("SELECT modulename FROM " + p.schema() + ".component WHERE pk_id = " + r.getInt("comId")));

		String stamp = "" + System.currentTimeMillis();
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		b.write(("--h18\r\nContent-Disposition: form-data; name=\"file\"; filename=\"规则.csv\"\r\nContent-Type: text/plain\r\n\r\n").getBytes("UTF-8"));
		b.write("用户名,admin,登录用户\r\n密码,pw,登录密码\r\n".getBytes("UTF-8"));
		b.write("\r\n--h18--\r\n".getBytes("UTF-8"));
		String up = p.admin.send("POST", COMPONENTS + "?oper=uploadScipt&saveDirectory=" + stamp + "&dataName=&isRepeat=false", "multipart/form-data; boundary=h18",
				b.toByteArray());
		assertTrue(up, JSONObject.fromObject(up).getBoolean("flag"));
		r = storeComponent(group, "密码组件", stamp + "_" + FlexProject.ADMIN_NAME + "_规则");
		assertTrue(r.toString(), r.getBoolean("flag"));
		int com = r.getInt("comId");
		assertEquals("密码组件", one("SELECT modulename FROM " + p.schema() + ".component WHERE pk_id = " + com));
		assertEquals("admin", one("SELECT paramvalue FROM " + p.schema() + ".tc_constraints_rule WHERE fk_com_id = " + com + " AND target_field = '用户名'"));
		assertEquals("2", one("SELECT count(*) FROM " + p.schema() + ".tc_constraints_rule WHERE fk_com_id = " + com));

		r = storeComponent(group, "登录组件", "");
		assertFalse(r.getBoolean("flag"));
		assertTrue(r.toString(), r.has("errorInfo"));
	}

	static JSONObject storeItem(String dictId, String name) throws Exception {
		return p.call("/flex/tcDict.do", "storeDataItems", "dictId", dictId, "itemsName", name, "itemsDesc", "项目说明", "itemsType", "1", "itemsValues",
				"[{\"valueType\":\"1\",\"value\":\"值一\",\"valueDesc\":\"第一\"},{\"valueType\":\"1\",\"value\":\"值二\",\"valueDesc\":\"第二\"}]");
	}

	/** Data items are stored in a dictionary with their values; the same name again is refused. */
	@Test
	public void dictionaryDataItemsAreStored() throws Exception {
		assertEquals("success", p.call("/flex/tcDict.do", "storeDataDicInfo", "dictObj", "{\"dictName\":\"h18字典\",\"dictDesc\":\"d\",\"parentId\":0,\"level\":1}")
				.getString("info"));
		String dict = one("SELECT pk_id FROM " + p.schema() + ".tc_data_dict WHERE data_dicti_name = 'h18字典'");
		for (String name : new String[] { "账号", "密码" }) {
			JSONObject r = storeItem(dict, name);
			assertTrue(r.toString(), r.getBoolean("flag"));
			assertEquals(name, one("SELECT data_items_name FROM " + p.schema() + ".tc_data_items WHERE pk_id = " + r.getInt("id")));
			assertEquals("2", one("SELECT count(*) FROM " + p.schema() + ".tc_data_value WHERE fk_items_id = " + r.getInt("id")));
		}
		assertEquals("isExists", storeItem(dict, "账号").getString("info"));
	}

	static JSONObject addPlan(String name, String parentTier, String type) throws Exception {
		return p.call("/flex/tcPlan.do", "addPlan", "planName", name, "startDate", "2024-01-01", "endDate", "2024-02-01", "desc", "说明", "tier", parentTier,
				"planType", type, "mp", "", "cr", "", "hj", "");
	}

	static int addCycle(int plan, String name) throws Exception {
		JSONObject r = p.call("/flex/tcPlan.do", "addPlanCycle", "name", name, "planId", "" + plan, "startDate", "2024-01-03", "endDate", "2024-01-10",
				"cycleType", "1", "cycleId", "0", "desc", "轮次");
		assertTrue(r.toString(), r.getBoolean("flag"));
		return r.getInt("pkId");
	}

	/** Plans are deleted with flag 1 (a version) and 2 (a plan); a plan whose cycle a set has started is kept with the code's own message. */
	@Test
	public void plansAreDeletedUnlessASetStartedTheirCycle() throws Exception {
		JSONObject v = addPlan("h18版本", "", "1");
		int version = v.getInt("pkId");
		int plan = addPlan("h18计划", v.getString("tier"), "2").getInt("pkId");
		int cycle = addCycle(plan, "h18轮次");
		assertTrue(p.call("/flex/tcSetRun.do", "addCycleSet", "tableName", "h18_set", "name", "h18集", "cycleId", "" + cycle).getBoolean("flag"));

		JSONObject r = p.call("/flex/tcPlan.do", "deletePlan", "id", "" + plan, "flag", "2");
		assertFalse(r.toString(), r.getBoolean("flag"));
		assertNotEquals("delete_plan_fail", r.getString("errorInfo"));
		r = p.call("/flex/tcPlan.do", "deletePlan", "id", "" + version, "flag", "1");
		assertNotEquals("delete_plan_fail", r.optString("errorInfo"));
		assertFalse(r.getBoolean("flag"));

		JSONObject v2 = addPlan("h18版本二", "", "1");
		int plan2 = addPlan("h18计划二", v2.getString("tier"), "2").getInt("pkId");
		addCycle(plan2, "h18轮次二");
		r = p.call("/flex/tcPlan.do", "deletePlan", "id", "" + plan2, "flag", "2");
		assertTrue(r.toString(), r.getBoolean("flag"));
		assertNull(one("SELECT pk_id FROM " + p.schema() + ".testplan WHERE pk_id = " + plan2));
		r = p.call("/flex/tcPlan.do", "deletePlan", "id", "" + v2.getInt("pkId"), "flag", "1");
		assertTrue(r.toString(), r.getBoolean("flag"));
		assertNull(one("SELECT pk_id FROM " + p.schema() + ".testplan WHERE pk_id = " + v2.getInt("pkId")));
	}

	/** The cycles a set may start are read in the project's schema; a cycle the set has started is left out. */
	@Test
	public void cyclesASetMayStart() throws Exception {
		JSONObject v = addPlan("h18周期版本", "", "1");
		int plan = addPlan("h18周期计划", v.getString("tier"), "2").getInt("pkId");
		int first = addCycle(plan, "第一轮");
		int second = addCycle(plan, "第二轮");
		assertTrue(p.call("/flex/tcSetRun.do", "addCycleSet", "tableName", "h18_run_set", "name", "h18集", "cycleId", "" + first).getBoolean("flag"));

		JSONObject r = p.call("/flex/tcSetRun.do", "getCycleInitiated", "tableName", "h18_run_set");
		assertTrue(r.toString(), r.getBoolean("flag"));
		String tree = r.getJSONArray("returnInfo").toString();
		assertTrue(tree, tree.contains("\"id\":" + second));
		assertTrue(tree, tree.contains("第二轮"));
		assertFalse(tree, tree.contains("\"id\":" + first + ","));
		JSONArray all = p.call("/flex/tcSetRun.do", "getCycleInitiated", "tableName", "h18_other_set").getJSONArray("returnInfo");
		assertTrue(all.toString(), all.toString().contains("第一轮"));
	}

	/** Once addPlanCycle has answered, no pooled connection holds the cycle table (its read after the commit ended with the session). */
	@Test
	public void aCycleAddedLeavesItsTableFree() throws Exception {
		JSONObject v = addPlan("h18锁版本", "", "1");
		addCycle(addPlan("h18锁计划", v.getString("tier"), "2").getInt("pkId"), "h18锁轮次");
		try (Connection c = db(); Statement st = c.createStatement()) {
			st.execute("SET SESSION lock_wait_timeout = 3");
			st.execute("LOCK TABLES " + p.schema() + ".plan_cycle WRITE");
			st.execute("UNLOCK TABLES");
		}
	}
}
