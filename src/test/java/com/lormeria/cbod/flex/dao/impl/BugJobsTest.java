package com.lormeria.cbod.flex.dao.impl;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.ResultSet;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testcenter.harness.AppServer;

/**
 * A project's bugs at /flex/bugManage.do (BugManageAction -> BugAction -> BugReportDao, BugDao,
 * BugQueryDao, FiltersDao, BugStatisticsReport, CustomFieldDaoImpl, and support/WorkflowDealer on the
 * workflow engine): a bug is reported with a value of the project's custom field, listed, taken a step
 * along the default workflow (new -> assigned) with its data and custom value changed, found by a
 * saved filter, and counted in the statistics.
 *
 * The custom field itself is defined in the project's schema by the test: no Struts action or servlet
 * defines one.
 */
public class BugJobsTest {

	/** The handler: the form takes a short user id. */
	static final int HANDLER = 9512;
	static FlexProject p;
	/** The project the run-case attachments' bugs are reported in (p's test counts its bugs). */
	static FlexProject q;

	@BeforeClass
	public static void project() throws Exception {
		FlexProject.assumeActions("BugManageAction");
		// Clearing first removes the handler row and the H25BATT project left by a run that
		// stopped early.
		clear();
		try (Connection c = FlexProject.db()) {
			c.createStatement().execute("INSERT INTO user_table (id,username,realname,password,enabled,access_level,current_project_id) VALUES ("
					+ HANDLER + ",'g3_dev','G3 Developer','x',1,3,-1)");
		}
		p = FlexProject.create("G3BUGS");
		// The handler joins the project before any bug names it as handler.
		assertTrue(p.call("/flex/project.do", "addUsers", "projectId", "" + p.id, "userIds", "[{\"id\":" + HANDLER + "}]", "role", "3", "fun_groups",
				"[{\"id\":1}]").getBoolean("flag"));
		try (Connection c = FlexProject.db()) {
			// The custom field has id 1; the forms' fieldId 1 refers to this row.
			c.createStatement().execute("INSERT INTO " + p.schema() + ".custom_field_table (id,name,type,possible_values,default_value) VALUES (1,'g3build',0,'','none')");
			c.createStatement().execute("INSERT INTO " + p.schema() + ".custom_field_project_table (field_id,project_id,sequence,column_seq) VALUES (1," + p.id + ",1,1)");
		}
	}

	@AfterClass
	public static void clear() throws Exception {
		if (p != null)
			p.drop();
		// H25BATT is made only by upload(), so it is dropped by name whether or not q was set.
		FlexProject.drop("H25BATT");
		try (Connection c = FlexProject.db()) {
			c.createStatement().execute("DELETE FROM user_table WHERE id = " + HANDLER);
		}
	}

	/**
	 * Alternating name/value pairs. withRunCaseFile overwrites runCaseFile's value by its place
	 * from the end, so moving any of the last three pairs breaks it.
	 */
	static String[] form(String summary, String severity, String customField) {
		return new String[] { "bug_table_alias", "g3", "bug_text_table_additional_information", "seen on login", "bug_table_category", "0",
				"category", "", "fk_case_id", "0", "bug_table_reproducibility", "1", "bug_table_severity", severity, "bug_table_priority", "2",
				"bug_table_deadline", "", "bug_table_handler_id", "" + HANDLER, "cycle_id", "0", "bug_text_table_description",
				"the page stays blank", "runCaseId", "0", "bug_table_summary", summary, "bugfiletableId", "[]", "runCaseFile", "[]", "customfield",
				customField, "timePath", "" };
	}

	static JSONArray bugs(String... extra) throws Exception {
		// Flag 7, first page of ten. The one bug expected fits on it.
		JSONObject r = p.call("/flex/bugManage.do", "getBugList", "startTime", "", "endTime", "", "user_ids", "", "statusId", "", "flag", "7",
				"orderData", "desc", "orderType", "-1", "pageIndex", "1", "pageCount", "10");
		assertTrue(r.toString(), r.getBoolean("flag"));
		return r.getJSONArray("returnInfo");
	}

	static JSONObject count(JSONArray a, String field) {
		for (int i = 0; i < a.size(); i++)
			if (a.getJSONObject(i).getString("field").equals(field))
				return a.getJSONObject(i);
		// Null when the field is missing, so the caller's getInt fails the test with a
		// NullPointerException.
		return null;
	}

	@Test
	public void bugIsReportedWithItsCustomFieldWorkedOnFilteredAndCounted() throws Exception {
		// the form: the project's pick lists and its custom field
		JSONObject base = p.call("/flex/bugManage.do", "queryBugBaseInfo", "setTableName", "", "caseTableName", "", "cycleId", "0", "caseId", "0");
		// The default pick lists have 4 statuses and 5 severities.
		assertEquals(4, base.getJSONArray("status").size());
		assertEquals(5, base.getJSONArray("severity").size());
		assertEquals("g3build", base.getJSONArray("fieldsList").getJSONObject(0).getString("name"));

		JSONObject r = p.call("/flex/bugManage.do", "bugReport", form("g3 blank page", "2", "[{\"fieldId\":1,\"fieldValue\":\"build 7\"}]"));
		assertTrue(r.toString(), r.getBoolean("flag"));
		int bug = r.getInt("bug_table_id");
		// a malformed custom field list leaves no bug behind
		assertFalse(p.call("/flex/bugManage.do", "bugReport", form("g3 broken", "3", "[{\"fieldId\":\"x\"}]")).getBoolean("flag"));

		// Only one bug is listed: the malformed report above left none.
		JSONArray list = bugs();
		assertEquals(1, list.size());
		JSONObject b = list.getJSONObject(0);
		assertEquals(bug, b.getInt("id"));
		assertEquals("g3 blank page", b.getString("summary"));
		assertEquals("the page stays blank", b.getString("description"));
		assertEquals(2, b.getInt("severity"));
		assertEquals(HANDLER, b.getInt("handleId"));
		// Status 1 is "new", the state a report starts in.
		assertEquals(1, b.getInt("status"));
		assertEquals("build 7", b.getJSONArray("fieldValueArr").getString(0));

		// the default workflow: from "new" the bug may go to "assigned"
		JSONObject wf = p.call("/flex/bugManage.do", "getWorkflowInfo", "curr_activity_id", "1", "statusId", "1", "bugId", "" + bug);
		// From "new" the first activity offered has id 2, "assigned".
		assertEquals(2, wf.getJSONArray("activityList").getJSONObject(0).getInt("id"));
		String[] step = { "bugId", "" + bug, "tar_activity_id", "2", "custom_field", "[]", "bug_table_alias", "g3", "bug_text_table_additional_information",
				"taken", "bug_table_category", "0", "category", "", "fk_case_id", "0", "bug_table_reproducibility", "1", "bug_table_severity", "1",
				"bug_table_priority", "2", "bug_table_deadline", "", "bug_table_handler_id", "" + HANDLER, "bug_text_table_description",
				"the page stays blank after login", "bug_table_summary", "g3 blank page after login", "bugfiletableId", "", "field",
				"[{\"fieldId\":1,\"fieldValue\":\"build 8\"}]" };
		// operateWorkFlow takes "state" first. The same array is sent twice, only its value
		// changing from stepinto to submit.
		String[] into = new String[step.length + 2];
		into[0] = "state";
		into[1] = "stepinto";
		System.arraycopy(step, 0, into, 2, step.length);
		assertTrue(p.call("/flex/bugManage.do", "operateWorkFlow", into).getBoolean("flag"));
		into[1] = "submit";
		r = p.call("/flex/bugManage.do", "operateWorkFlow", into);
		assertTrue(r.toString(), r.getBoolean("flag"));
		b = bugs().getJSONObject(0);
		// The submit moves the bug to status 2 and writes the severity, summary and custom value
		// of the step.
		assertEquals(2, b.getInt("status"));
		assertEquals(1, b.getInt("severity"));
		assertEquals("g3 blank page after login", b.getString("summary"));
		assertEquals("build 8", b.getJSONArray("fieldValueArr").getString(0));

		// saved filters: assigned bugs, closed bugs
		r = p.call("/flex/bugManage.do", "saveFilter", "id", "0", "filterName", "g3assigned", "filterCondition", "status:b.status=2",
				"filterStringName", "status=assigned", "isPublic", "0");
		assertTrue(r.toString(), r.getBoolean("flag"));
		int assigned = r.getInt("pkId");
		int closed = p.call("/flex/bugManage.do", "saveFilter", "id", "0", "filterName", "g3closed", "filterCondition", "status:b.status=4",
				"filterStringName", "status=closed", "isPublic", "0").getInt("pkId");
		// A second filter with an existing name is refused.
		assertFalse(p.call("/flex/bugManage.do", "saveFilter", "id", "0", "filterName", "g3closed", "filterCondition", "status:b.status=3",
				"filterStringName", "", "isPublic", "0").getBoolean("flag"));
		JSONArray filters = p.call("/flex/bugManage.do", "queryFilterList").getJSONArray("filterList");
		assertEquals(2, filters.size());
		assertEquals("status:b.status=2", filters.getJSONObject(0).getString("filterString"));
		String[] page = { "startTime", "", "endTime", "", "user_ids", "", "statusId", "", "flag", "7", "orderData", "desc", "orderType", "-1",
				"pageIndex", "1", "pageCount", "10", "condition", "" };
		// The same paging fields as bugs(), with the filter's id in front. The array is reused
		// with the closed filter's id.
		String[] byAssigned = new String[page.length + 2];
		byAssigned[0] = "id";
		byAssigned[1] = "" + assigned;
		System.arraycopy(page, 0, byAssigned, 2, page.length);
		r = p.call("/flex/bugManage.do", "getBugListByFilter", byAssigned);
		assertEquals(1, r.getInt("total"));
		assertEquals(bug, r.getJSONArray("returnInfo").getJSONObject(0).getInt("id"));
		byAssigned[1] = "" + closed;
		assertEquals(0, p.call("/flex/bugManage.do", "getBugListByFilter", byAssigned).getInt("total"));
		assertTrue(p.call("/flex/bugManage.do", "deleteFilter", "id", "" + closed).getBoolean("flag"));
		assertEquals(1, p.call("/flex/bugManage.do", "queryFilterList").getJSONArray("filterList").size());
		// the filter's search fields: the last, the processor, searches the handler column
		JSONArray fields = JSONArray.fromObject(p.admin.post("/flex/bugManage.do", "oper", "getDefaultField"));
		assertEquals("handler_id", fields.getJSONObject(fields.size() - 1).getString("column_name"));

		// statistics of this month: by status, severity and reporter
		r = p.call("/flex/bugManage.do", "getReportData", "startTime", "", "endTime", "", "type", "1");
		assertTrue(r.toString(), r.getBoolean("flag"));
		// The step moved the bug from "new" to "assigned", so it is counted under 已分配 and not
		// under 新建. The key "servirity" is spelled as the server sends it.
		assertEquals(1, count(r.getJSONArray("status"), "已分配").getInt("value"));
		assertEquals(0, count(r.getJSONArray("status"), "新建").getInt("value"));
		assertEquals(1, count(r.getJSONArray("servirity"), "致命").getInt("value"));
		// The single reporter has the single bug.
		assertEquals(1, r.getJSONArray("reporter").getJSONObject(0).getInt("num"));
	}

	/**
	 * A run case's screenshot uploaded as the Flex client uploads it (/flex/runList.do upLoadFile, multipart, the
	 * file's description in the query), then handed to a bug reported with it: the answer of the upload, as the
	 * client lists the run case's files in runCaseFile.
	 */
	static String[] withRunCaseFile(String summary) throws Exception {
		return withRunCaseFile(summary, "shot.png");
	}

	static String[] withRunCaseFile(String summary, String fileName) throws Exception {
		JSONObject up = upload(fileName);
		String[] f = form(summary, "2", "[]");
		// f.length - 5 is runCaseFile's value. Counting from the end there are "", "timePath", the
		// custom field list, "customfield", and then that value.
		f[f.length - 5] = "[{\"name\":\"" + up.getString("timePath") + "\",\"filePath\":\"" + up.getString("filePath") + "\",\"label\":\"" + fileName + "\"}]";
		return f;
	}

	/** The upload's answer: the attachment's folder (timePath), its file's name on the server (filePath), its mcm_case_file row (fileId). */
	static JSONObject upload() throws Exception {
		return upload("shot.png");
	}

	static JSONObject upload(String fileName) throws Exception {
		// q is made on the first upload and shared by the tests after it. The handler joins q so
		// reports there may name it.
		if (q == null) {
			q = FlexProject.create("H25BATT");
			assertTrue(q.call("/flex/project.do", "addUsers", "projectId", "" + q.id, "userIds", "[{\"id\":" + HANDLER + "}]", "role", "3", "fun_groups",
					"[{\"id\":1}]").getBoolean("flag"));
		}
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// A multipart body with boundary h25b. The file's content "h25b shot" is 9 bytes, the
		// length assertAttached checks.
		b.write(("--h25b\r\nContent-Disposition: form-data; name=\"Filedata\"; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\nh25b shot\r\n--h25b--\r\n")
				.getBytes("UTF-8"));
		// The file's description goes URL-encoded in the query; the body carries only the file.
		JSONObject up = JSONObject.fromObject(q.admin.send("POST", "/flex/runList.do?oper=upLoadFile&fileObj="
				+ URLEncoder.encode("{\"caseId\":\"1\",\"fileName\":\"" + fileName + "\"}", "UTF-8"), "multipart/form-data; boundary=h25b", b.toByteArray()));
		// The upload answers flag as the string "success", not a boolean.
		assertEquals(up.toString(), "success", up.getString("flag"));
		return up;
	}

	/** The bug's attachment: its bug_file_table row in the project's schema, and the copied file in file/<project>/bug/<folder>. */
	static void assertAttached(JSONObject r) throws Exception {
		assertAttached(r, "shot.png");
	}

	static void assertAttached(JSONObject r, String fileName) throws Exception {
		assertTrue(r.toString(), r.getBoolean("flag"));
		try (Connection c = FlexProject.db();
				ResultSet rs = c.createStatement().executeQuery("SELECT title, folder, filename FROM " + q.schema() + ".bug_file_table WHERE bug_id = " + r.getInt("bug_table_id"))) {
			assertTrue("no bug_file_table row", rs.next());
			assertEquals(fileName, rs.getString(3));
			// The copy lies at file/<project id>/bug/<folder>/<title>.
			File copy = new File(AppServer.webRoot(), "file/" + q.id + "/bug/" + rs.getString(2) + "/" + rs.getString(1));
			// 9 is the length of "h25b shot" as uploaded.
			assertEquals(copy.toString(), 9, copy.length());
		}
	}

	/** A run case's attachment goes with the bug reported from it at /flex/bugManage.do bugReport. */
	@Test
	public void runCaseAttachmentGoesWithTheBugReportedAtBugManage() throws Exception {
		String[] f = withRunCaseFile("h25b flex report");
		assertAttached(q.call("/flex/bugManage.do", "bugReport", f));
	}

	/** A run case's attachment whose name has no extension goes with the bug reported from it too. */
	@Test
	public void runCaseAttachmentWithoutExtensionGoesWithTheBug() throws Exception {
		String[] f = withRunCaseFile("h25b no extension", "shot");
		assertAttached(q.call("/flex/bugManage.do", "bugReport", f), "shot");
	}

	/** A run case's attachment goes with the bug reported from it at /servlet/BugServlet bugReport. */
	@Test
	public void runCaseAttachmentGoesWithTheBugReportedAtBugServlet() throws Exception {
		String[] f = withRunCaseFile("h25b servlet report");
		assertAttached(q.call("/servlet/BugServlet", "bugReport", f));
	}

	/** An uploaded run-case attachment downloads at /flex/runList.do downFile: its folder in filePath, its file in fileName, as the run page lists them. */
	@Test
	public void runCaseAttachmentDownloads() throws Exception {
		JSONObject up = upload();
		// For downFile, filePath holds the upload's folder (timePath) and fileName holds the
		// server's file name (the upload's filePath).
		assertEquals("h25b shot", q.admin.get("/flex/runList.do?oper=downFile&fileObj="
				+ URLEncoder.encode("{\"filePath\":\"" + up.getString("timePath") + "\",\"fileName\":\"" + up.getString("filePath") + "\"}", "UTF-8")));
	}

	/** An uploaded run-case attachment is deleted at /flex/runList.do delMcmCaseFile: its mcm_case_file row and its folder. */
	@Test
	public void runCaseAttachmentIsDeleted() throws Exception {
		JSONObject up = upload();
		assertTrue(q.call("/flex/runList.do", "delMcmCaseFile", "fileObj", "{\"fileId\":" + up.getInt("fileId") + ",\"fileName\":\"shot.png\",\"filePath\":\""
				+ up.getString("timePath") + "\"}").getBoolean("flag"));
		// The attachment's whole folder under runCase is gone, not only the file.
		assertFalse(new File(AppServer.webRoot(), "file/" + q.id + "/runCase/" + up.getString("timePath")).exists());
		try (Connection c = FlexProject.db();
				ResultSet rs = c.createStatement().executeQuery("SELECT 1 FROM " + q.schema() + ".mcm_case_file WHERE file_id = " + up.getInt("fileId"))) {
			assertFalse("mcm_case_file row left", rs.next());
		}
	}
}
