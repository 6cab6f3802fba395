package com.lormeria.cbod.flex.action;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Statement;

import net.sf.json.JSONObject;

import org.hibernate.Session;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testcenter.harness.AppServer;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.flex.dao.impl.RequirementReportDao;

/**
 * The Flex client's jobs over HTTP, in the administrator's session: the project row and its schema
 * (TC_blank.sql) are laid down, the project is taken with LoginAction.changeProject, then each job
 * is asked once through its action or servlet.
 */
public class FlexJobsTest {

	static AppServer.Client admin;
	static final int PROJECT = 94700;

	@BeforeClass
	public static void project() throws Exception {
		dropProject();
		admin = AppServer.admin();
		try (Connection c = LoginActionTest.db(); Statement st = c.createStatement()) {
			st.execute("INSERT INTO project_table (id,name,status,enabled,workflow,pro_code) VALUES (" + PROJECT + ",'h7_jobs',1,1,1,'H7JOBS')");
			st.execute("CREATE DATABASE testcenter_" + PROJECT);
			st.execute("USE testcenter_" + PROJECT);
			String blank = new String(Files.readAllBytes(Paths.get("src/main/webapp/TC_blank.sql")), "UTF-8");
			for (String sql : blank.replaceAll("(?m)^--.*$", "").split(";"))
				if (sql.trim().length() > 0)
					st.execute(sql);
			// the administrator is the project's manager (access level 5), a role of the bug workflow
			st.execute("INSERT INTO project_user_list_table (project_id,user_id,access_level,is_book_mail) VALUES (" + PROJECT + "," + AppServer.ADMIN_ID + ",5,0)");
		}
		assertTrue(call("/login.do", "changeProject", "projectId", "" + PROJECT).getBoolean("flag"));
	}

	@AfterClass
	public static void dropProject() throws Exception {
		try (Connection c = LoginActionTest.db(); Statement st = c.createStatement()) {
			st.execute("DROP DATABASE IF EXISTS testcenter_" + PROJECT);
			st.execute("DELETE FROM project_table WHERE id=" + PROJECT);
		}
	}
	static JSONObject call(String path, String oper, String... fields) throws Exception {
		String[] f = new String[fields.length + 2];
		f[0] = "oper";
		f[1] = oper;
		System.arraycopy(fields, 0, f, 2, fields.length);
		String body = admin.post(path, f);
		assertEquals(body, 200, admin.status);
		return JSONObject.fromObject(body);
	}

	@Test
	public void requirementIsAddedOnceAndShownInTheTree() throws Exception {
		String[] req = { "flag", "1", "reqName", "h7 req", "reqTheme", "", "priority", "1", "type", "1", "remark", "", "level", "1", "parentId", "0" };
		JSONObject r = call("/flex/requirement.do", "addReq", req);
		assertTrue(r.toString(), r.getBoolean("flag"));
		assertEquals("req_name_already_exist", call("/flex/requirement.do", "addReq", req).getString("errorInfo"));
		JSONObject tree = call("/flex/requirement.do", "load", "id", "0", "queryStr", "");
		assertTrue(tree.toString(), tree.toString().contains("h7 req"));
	}

	@Test
	public void scenesComponentsSetsAndRunsOfTheNewProjectAreEmpty() throws Exception {
		assertTrue(call("/flex/tcComponents.do", "getTree", "nodeId", "0", "name", "", "searchName", "").getJSONArray("jsonArr").isEmpty());
		assertTrue(call("/flex/tcScene.do", "queryScene", "reqId", "1").getJSONArray("returnInfo").isEmpty());
		assertTrue(call("/flex/tcSet.do", "loadSetTree", "parentId", "0", "queryStr", "").getJSONArray("returnInfo").isEmpty());
		assertTrue(call("/flex/tcSetRun.do", "getCycleList", "tableName", "").getJSONArray("returnInfo").isEmpty());
	}

	@Test
	public void caseGroupIsAddedAndShownInTheTree() throws Exception {
		String[] group = { "parentId", "0", "group", "h7 group", "name", "h7 group", "desc", "", "pkId", "", "oldName", "", "parentTier", "" };
		JSONObject r = call("/flex/tcCase.do", "addCaseGroup", group);
		assertTrue(r.toString(), r.getBoolean("flag"));
		assertEquals("name_exist", call("/flex/tcCase.do", "addCaseGroup", group).getString("errorInfo"));
		r = call("/flex/tcCase.do", "loadCaseTree", "parentId", "0", "queryStr", "").getJSONArray("returnInfo").getJSONObject(0);
		assertEquals("h7 group", r.getString("name"));
		// the tree's node is fetched again by its id
		JSONObject byId = call("/flex/tcCase.do", "getCaseById", "caseId", r.getString("id"));
		assertEquals(byId.toString(), r.getString("tier"), byId.getJSONObject("returnInfo").getString("tier"));
	}

	@Test
	public void dictionaryGroupIsAddedOnce() throws Exception {
		String g = "{\"dictName\":\"h7dict\",\"dictDesc\":\"\",\"parentId\":0,\"level\":1}";
		assertEquals("success", call("/flex/tcDict.do", "addDataDicGroup", "dictObj", g).getString("info"));
		assertEquals("isExist", call("/flex/tcDict.do", "addDataDicGroup", "dictObj", g).getString("info"));
		assertEquals("h7dict", call("/flex/tcDict.do", "loadDataDicTree", "dictName", "", "parentId", "0").getJSONArray("jsonArr").getJSONObject(0).getString("name"));
	}

	/** A dictionary file sent to upLoadDataFile is imported from a scratch file that is not kept in the web root. */
	@Test
	public void uploadedDictionaryFileIsNotKeptInTheWebRoot() throws Exception {
		String b = "----h7";
		byte[] body = ("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"h7dict_up.xls\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\nh7\r\n--" + b + "--\r\n").getBytes("UTF-8");
		admin.send("POST", "/flex/tcDict.do?oper=upLoadDataFile", "multipart/form-data; boundary=" + b, body);
		assertEquals(200, admin.status);
		try (java.util.stream.Stream<java.nio.file.Path> all = Files.walk(AppServer.webRoot().toPath())) {
			assertFalse(all.anyMatch(f -> f.getFileName().toString().endsWith("h7dict_up.xls")));
		}
	}

	@Test
	public void planIsAddedAndListed() throws Exception {
		JSONObject r = call("/flex/tcPlan.do", "addPlan", "planName", "g4b plan", "startDate", "2024-01-01", "endDate", "2024-02-01", "desc", "",
				"tier", "1", "planType", "1", "mp", "", "cr", "", "hj", "");
		assertTrue(r.toString(), r.getBoolean("flag"));
		r = call("/flex/tcPlan.do", "loadPlan");
		assertEquals("g4b plan", r.getJSONArray("returnInfo").getJSONObject(0).getString("name"));
	}

	@Test
	public void bugFormListsTheProjectFields() throws Exception {
		// a blank project has no custom fields: the form lists its users only
		assertTrue(call("/flex/bugManage.do", "queryBugDetailBaseInfo").has("userList"));
	}

	/** A saved filter becomes the user's default (BugManageAction.defaultFilter, also via BugServlet). */
	@Test
	public void bugFilterIsSavedAndMadeDefault() throws Exception {
		JSONObject r = call("/flex/bugManage.do", "saveFilter", "filterName", "h7f", "filterCondition", "", "filterStringName", "", "isPublic", "0", "id", "0");
		assertTrue(r.toString(), r.getBoolean("flag"));
		String id = "" + r.getInt("pkId");
		assertTrue(call("/flex/bugManage.do", "defaultFilter", "id", id).getBoolean("flag"));
		assertEquals(1, call("/flex/bugManage.do", "queryFilterList").getJSONArray("filterList").getJSONObject(0).getInt("isPublic"));
		assertTrue(call("/servlet/BugServlet", "defaultFilter", "id", id).getBoolean("flag"));
	}

	/** A bug is reported, and moved one step along the bug workflow (BugWorkflow_1.xml). */
	@Test
	public void bugIsReportedAndMovedAlongTheWorkflow() throws Exception {
		String[] form = { "bug_table_alias", "", "bug_text_table_additional_information", "", "bug_table_category", "1", "category", "1", "fk_case_id", "0",
				"bug_table_reproducibility", "1", "bug_table_severity", "1", "bug_table_priority", "1", "bug_table_deadline", "", "bug_table_handler_id", "1",
				"cycle_id", "0", "bug_text_table_description", "d", "runCaseId", "0", "bug_table_summary", "h7 bug", "bugfiletableId", "", "runCaseFile", "[]",
				"customfield", "[]", "custom_field", "[]", "field", "[]" };
		JSONObject r = call("/flex/bugManage.do", "bugReport", form);
		assertTrue(r.toString(), r.getBoolean("flag"));
		String bug = "" + r.getInt("bug_table_id");
		r = call("/flex/bugManage.do", "getWorkflowInfo", "curr_activity_id", "1", "statusId", "1", "bugId", bug);
		assertEquals(r.toString(), 2, r.getJSONArray("activityList").getJSONObject(0).getInt("id"));
		// a step is entered before it is submitted
		assertFalse(call("/flex/bugManage.do", "operateWorkFlow", step(bug, "submit", form)).getBoolean("flag"));
		r = call("/flex/bugManage.do", "operateWorkFlow", step(bug, "stepinto", form));
		assertTrue(r.toString(), r.getBoolean("flag"));
		r = call("/flex/bugManage.do", "operateWorkFlow", step(bug, "submit", form));
		assertTrue(r.toString(), r.getBoolean("flag"));
	}

	static String[] step(String bug, String state, String[] form) {
		String[] f = new String[form.length + 6];
		System.arraycopy(new String[] { "bugId", bug, "state", state, "tar_activity_id", "2" }, 0, f, 0, 6);
		System.arraycopy(form, 0, f, 6, form.length);
		return f;
	}

	/** A file is attached to a bug (UploadAction.uploadBugFile): stored under file/<pid>/bug/<timePath>/. */
	@Test
	public void bugFileIsUploaded() throws Exception {
		String b = "----h7";
		byte[] body = ("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"shot.png\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\nh7\r\n--" + b + "--\r\n").getBytes("UTF-8");
		JSONObject r = JSONObject.fromObject(admin.send("POST", "/flex/upload.do?oper=uploadBugFile&timePath=&bugId=1", "multipart/form-data; boundary=" + b, body));
		assertTrue(r.toString(), r.getBoolean("flag"));
		File f = new File(AppServer.webRoot(), "file/" + PROJECT + "/bug/" + r.getString("timePath") + "/" + r.getString("filePath"));
		assertTrue(f.toString(), f.exists());
	}

	/** A case file whose group cell holds only "/" is refused with that row's number, and the rows after it are still read (TcCaseAction.importCaseDataFile). */
	@Test(timeout = 60000)
	public void caseFileWithAnEmptyGroupPathIsRefused() throws Exception {
		org.apache.poi.hssf.usermodel.HSSFWorkbook wb = new org.apache.poi.hssf.usermodel.HSSFWorkbook();
		org.apache.poi.hssf.usermodel.HSSFSheet sheet = wb.createSheet();
		String[][] rows = { { "目录名", "用例名", "步骤", "预期结果" }, { "/", "h7 case", "s", "e" }, { "h7", "h7 next", "s", "e" } };
		for (int i = 0; i < rows.length; i++) {
			org.apache.poi.hssf.usermodel.HSSFRow row = sheet.createRow(i);
			for (int j = 0; j < rows[i].length; j++)
				row.createCell(j).setCellValue(new org.apache.poi.hssf.usermodel.HSSFRichTextString(rows[i][j]));
		}
		java.io.ByteArrayOutputStream body = new java.io.ByteArrayOutputStream();
		String b = "----h7c";
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"h7cases.xls\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		wb.write(body);
		body.write(("\r\n--" + b + "--\r\n").getBytes("UTF-8"));
		JSONObject r = JSONObject.fromObject(admin.send("POST", "/flex/tcCase.do?oper=importCaseDataFile", "multipart/form-data; boundary=" + b, body.toByteArray()));
		assertEquals("用例组结构存在空值：\n行号：2", r.getString("errorInfo"));
	}

	@Test
	public void attachmentsOfTheNewProjectAreEmpty() throws Exception {
		assertTrue(call("/flex/upload.do", "loadFiles", "modelType", "1", "modelId", "1").getJSONArray("returnInfo").isEmpty());
	}

	@Test
	public void servletsAnswerTheirOperCalls() throws Exception {
		assertTrue(call("/servlet/BugServlet", "queryBugDetailBaseInfo").has("userList"));
		assertTrue(call("/servlet/CaseServlet", "loadCaseTree", "parentId", "0", "queryStr", "").has("returnInfo"));
		assertTrue(call("/servlet/RequirementServlet", "load", "id", "0", "queryStr", "").has("returnInfo"));
		assertTrue(call("/servlet/SceneServlet", "queryScene", "reqId", "1").getJSONArray("returnInfo").isEmpty());
		assertTrue(call("/servlet/TestCaseServlet", "loadSetTree", "parentId", "0", "queryStr", "").getJSONArray("returnInfo").isEmpty());
		// without a logged-in session the servlets answer session_out
		assertEquals("session is out", JSONObject.fromObject(AppServer.client().post("/servlet/SceneServlet", "oper", "queryScene")).getString("session_out"));
		assertEquals("session is out", JSONObject.fromObject(AppServer.client().post("/servlet/RequirementServlet", "oper", "load", "id", "0", "queryStr", "")).getString("session_out"));
	}

	@Test
	public void statisticsListVersions() throws Exception {
		assertTrue(call("/flex/projectProcess.do", "queryVersionAll").has("versionArr"));
	}

	/** A statistics lookup that stops part way (a requirement list attribute kept without its values) still closes the session it took. */
	@Test
	public void statisticsLookupThatStopsClosesItsSession() throws Exception {
		String schema = "testcenter_" + PROJECT;
		try (Connection c = LoginActionTest.db(); Statement st = c.createStatement()) {
			st.execute("INSERT INTO " + schema + ".attribute (Module_type,Ab_Name,Show_type,DefaultValue) VALUES (2,'h7 level',2,NULL)");
			st.execute("INSERT INTO " + schema + ".attributeproject (Fk_Attribute_Id,projectId,AP_ModuleType,column_seq) SELECT id," + PROJECT
					+ ",2,1 FROM " + schema + ".attribute WHERE Ab_Name = 'h7 level'");
		}
		Session session = HibernateSessionFactory.getSession();
		try {
			new RequirementReportDao().getChildItems(PROJECT);
		} catch (RuntimeException stopped) {
		} finally {
			try (Connection c = LoginActionTest.db(); Statement st = c.createStatement()) {
				st.execute("DELETE FROM " + schema + ".attributeproject WHERE Fk_Attribute_Id IN (SELECT id FROM " + schema + ".attribute WHERE Ab_Name = 'h7 level')");
				st.execute("DELETE FROM " + schema + ".attribute WHERE Ab_Name = 'h7 level'");
			}
		}
		assertFalse(session.isOpen());
	}

	/** The executor is kept in the session (EXTExecutorAction.prepare) and released by logout. */
	@Test
	public void executorIsPreparedInTheSessionAndReleasedByLogout() throws Exception {
		AppServer.Client c = AppServer.admin();
		assertTrue(JSONObject.fromObject(c.post("/login.do", "oper", "changeProject", "projectId", "" + PROJECT)).getBoolean("flag"));
		JSONObject r = JSONObject.fromObject(c.post("/flex/extExecutor.do", "oper", "prepare"));
		assertTrue(r.toString(), r.getBoolean("flag"));
		assertTrue(r.has("runerList"));
		assertTrue(JSONObject.fromObject(c.post("/login.do", "oper", "logout")).getBoolean("flag"));
	}

	/** Bug statistics charts are exported as Word (RTF) and PDF from Manual_Bug_Report with its chart subreports. */
	@Test
	public void bugChartsAreExportedAsWordAndPdf() throws Exception {
		String data = "[{\"num\":3,\"subNum\":1,\"rate\":\"75%\",\"series\":\"open\",\"subSeries\":\"high\"},"
				+ "{\"num\":1,\"subNum\":1,\"rate\":\"25%\",\"series\":\"closed\",\"subSeries\":\"low\"}]";
		String set = "[{\"name\":\"h7 chart\",\"chart_type\":3,\"chart_Data\":" + data + "}]";
		String rtf = admin.post("/flex/manualBugReportSet.do", "oper", "readWord", "reportArrStr", set);
		assertTrue(rtf, rtf.startsWith("{\\rtf") && rtf.contains("h7 chart"));
		assertTrue(admin.post("/flex/manualBugReportSet.do", "oper", "readPDF", "reportArrStr", set).startsWith("%PDF"));
		// one chart alone: report_chart_type 5 is the table of Manual_Bug_5_Sub_Report
		rtf = admin.post("/flex/manualBugReport.do", "oper", "readWord", "report_chart_type", "5", "reportArrStr", data);
		assertTrue(rtf, rtf.contains("closed"));
		assertTrue(admin.post("/flex/manualBugReport.do", "oper", "readPDF", "report_chart_type", "2", "reportArrStr", data).startsWith("%PDF"));
	}

	/** A report is saved once per name, listed for its user and deleted (ReportAction). */
	@Test
	public void reportIsSavedListedAndDeleted() throws Exception {
		String[] rep = { "reportName", "h7 report", "seriesType", "1", "seriesConditions", "{}", "conditions", "", "chartType", "1" };
		assertTrue(call("/flex/report.do", "saveReport", rep).getBoolean("flag"));
		assertFalse(call("/flex/report.do", "saveReport", rep).getBoolean("flag"));
		JSONObject r = call("/flex/report.do", "getReportByUserName").getJSONArray("reportArr").getJSONObject(0);
		assertEquals("h7 report", r.getString("reportName"));
		assertTrue(call("/flex/report.do", "deleteReport", "reportIDArr", "[" + r.get("id") + "]").getBoolean("flag"));
		assertTrue(call("/flex/report.do", "getReportByUserName").getJSONArray("reportArr").isEmpty());
	}

	/** The report of a manual run counts its cases (McmReportAction). */
	@Test
	public void runReportCountsTheRunsCases() throws Exception {
		try (Connection c = LoginActionTest.db(); Statement st = c.createStatement()) {
			st.execute("INSERT INTO testcenter_" + PROJECT + ".mcm_run_log_baseinfo (run_log_id,run_name,run_success_num,run_fail_num,run_notexec_num,project_id,cycle_set_id)"
					+ " VALUES (7,'h7 run',2,1,1," + PROJECT + ",0)");
		}
		JSONObject r = call("/flex/mcmReport.do", "getReportInfo", "runId", "7");
		assertEquals(r.toString(), 4, r.getInt("caseTotal"));
	}

	/** The project's database is backed up to DBBackTempFile/<pid>.zip and restored from it (DBBackupAction). */
	@Test
	public void projectIsBackedUpAndRestored() throws Exception {
		String[] p = { "tcDBIP", "localhost", "tcName", "h7b", "projectId", "" + PROJECT };
		JSONObject r = call("/flex/dbBackup.do", "doBackup", p);
		assertTrue(r.toString(), r.getBoolean("flag"));
		java.util.zip.ZipFile zip = new java.util.zip.ZipFile(new File(AppServer.webRoot(), "DBBackTempFile/" + PROJECT + ".zip"));
		assertTrue(zip.stream().anyMatch(e -> e.getName().endsWith("testcenter.sql")));
		zip.close();
		r = call("/flex/dbBackup.do", "doRecover", p);
		assertTrue(r.toString(), r.getBoolean("flag"));
	}

	/** The cycle's test report is exported as Word and PDF from CycleTestReport (TcPlanAction). */
	@Test
	public void cycleReportIsExportedAsWordAndPdf() throws Exception {
		try (Connection c = LoginActionTest.db(); Statement st = c.createStatement()) {
			st.execute("INSERT INTO testcenter_" + PROJECT + ".testplan (pk_id,project_id,name,tier) VALUES (77," + PROJECT + ",'h7 version','001')");
			st.execute("INSERT INTO testcenter_" + PROJECT + ".plan_cycle (pk_id,project_id,plan_id,name) VALUES (77," + PROJECT + ",77,'h7 cycle')");
		}
		String rtf = admin.post("/flex/tcPlan.do", "oper", "readWord", "cycleId", "77", "runLogIdArr", "[]");
		assertTrue(rtf, rtf.startsWith("{\\rtf") && rtf.contains("h7 cycle"));
		assertTrue(admin.post("/flex/tcPlan.do", "oper", "readPDF", "cycleId", "77", "runLogIdArr", "[]").startsWith("%PDF"));
	}
}
