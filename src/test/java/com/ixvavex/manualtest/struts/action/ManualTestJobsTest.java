package com.ixvavex.manualtest.struts.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testcenter.harness.AppServer;

/**
 * The manual-test jobs (struts-config.xml) as their user reaches them: the administrator
 * takes a project whose schema testcenter_<pid> (TC_blank.sql) holds one manual run with one case.
 */
public class ManualTestJobsTest {

	static final int PROJECT = 94910;
	static AppServer.Client admin;

	static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter?useUnicode=true&characterEncoding=UTF-8", "testcenter", "testcenter");
	}

	@BeforeClass
	public static void project() throws Exception {
		clear();
		try (Connection c = db(); Statement st = c.createStatement()) {
			st.execute("INSERT INTO project_table (id,name,status,enabled,workflow) VALUES (" + PROJECT + ",'h10_mc',1,1,1)");
			st.execute("CREATE DATABASE testcenter_" + PROJECT);
			st.execute("USE testcenter_" + PROJECT);
			String blank = new String(Files.readAllBytes(Paths.get("src/main/webapp/TC_blank.sql")), "UTF-8");
			for (String sql : blank.replaceAll("(?m)^--.*$", "").split(";"))
				if (sql.trim().length() > 0)
					st.execute(sql);
			st.execute("INSERT INTO tx_pklistmemo SELECT * FROM testcenter.tx_pklistmemo"); // as ProjectDao.copyTxPickLists does for a new project
			// the bug reports read the eight statuses of the code's workflow (Bugmange: 5 modified, 7 reopened, 8 closed); the shared lists hold four
			st.execute("INSERT INTO tx_pklistmemo (plname,tx_index,tx_value,tx_desc,display,project_id) VALUES ('bug_table_status',5,5,'修改完成','修改完成',-1),"
					+ "('bug_table_status',6,6,'驳回','驳回',-1),('bug_table_status',7,7,'重开','重开',-1),('bug_table_status',8,8,'关闭','关闭',-1)");
			st.execute("INSERT INTO mcm_run_baseinfo (run_id,run_name,plan_run_name,plan_state,run_add_time,run_project_id) VALUES ('h10run','h10 run','h10 plan',0,NOW(),'" + PROJECT + "')");
			st.execute("INSERT INTO mcm_case_baseinfo (case_id,case_user_name,case_name,case_state,group_name,group_run_id,demand_id) VALUES ('h10case','suite_admin','h10 case',0,'g1','h10run','0')");
			st.execute("INSERT INTO mcm_run_log_baseinfo (run_log_id,run_plan_name,run_name,run_log_state,run_owner_uname,run_starttime,run_endtime,run_success_num,run_fail_num,run_notexec_num,project_id) VALUES (1,'h10 plan','h10 logrun',1,'suite_admin',NOW(),NOW(),1,0,0," + PROJECT + ")");
			st.execute("INSERT INTO mcm_run_log_baseinfo (run_log_id,run_name,run_owner_uname,run_starttime,project_id) VALUES (2,'h10 oldrun','h10_old',NOW()," + PROJECT + ")");
			st.execute("INSERT INTO mcm_case_log_baseinfo (log_case_id,log_case_name,log_case_group_name,log_state,log_user_name,log_run_baseinfo_id,log_case_starttime) VALUES ('h10case','h10 logcase','g1',1,'suite_admin',1,NOW())");
			st.execute("INSERT INTO testcenter.allrun (project_id,runname,setname,runner,state,start,finish) VALUES (" + PROJECT + ",'h10auto','s1','suite_admin',1,NOW(),NOW())");
			st.execute("INSERT INTO testcenter.allrun_caselog (project_id,runname,set_name,case_name,type,state,table_name,rqid,end_time) VALUES (" + PROJECT + ",'h10auto','s1','c1',0,2,'tc_h10',0,NOW())");
			for (int i = 0; i < 2; i++) { // h10end0 has its case not run yet, h10end1 has it passed
				st.execute("INSERT INTO mcm_run_baseinfo (run_id,run_name,plan_state,run_add_time,run_project_id) VALUES ('h10end" + i + "','h10 end" + i + "',1,NOW(),'" + PROJECT + "')");
				st.execute("INSERT INTO mcm_case_baseinfo (case_id,case_name,case_state,group_name,group_run_id,demand_id) VALUES ('h10endcase" + i + "','c'," + i + ",'g1','h10end" + i + "','0')");
			}
			st.execute("INSERT INTO mcm_case_steps_baseinfo (case_id,case_steps,case_steps_seq,case_expected_result) VALUES ('h10case','open',1,'opened')");
		}
		admin = AppServer.admin();
		assertTrue(admin.post("/login.do", "oper", "changeProject", "projectId", "" + PROJECT).contains("\"flag\":true"));
		// the manual-test pages read the user's role in the current project from the JSP-era login's user context (uc)
		has(admin.post("/arLogin.do", "oper", "login2", "userName", "suite_admin", "passWd", "pw"), "");
		assertEquals(200, admin.status);
		assertTrue(admin.post("/login.do", "oper", "changeProject", "projectId", "" + PROJECT).contains("\"flag\":true"));
		// the manual-test pages read the user context (uc) ZZMain keeps for the logged-in user
		admin.get("/servlet/ZZMain?func=userlogin&username=suite_admin");
	}

	@AfterClass
	public static void clear() throws Exception {
		try (Connection c = db(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM project_table WHERE id = " + PROJECT);
			st.execute("DELETE FROM user_table WHERE id = 9410");
			st.execute("DELETE FROM bug_table WHERE project_id = " + PROJECT);
			st.execute("DELETE FROM allrun WHERE project_id = " + PROJECT);
			st.execute("DELETE FROM allrun_caselog WHERE project_id = " + PROJECT);
			st.execute("DROP DATABASE IF EXISTS testcenter_" + PROJECT);
		}
	}

	String page(String path) throws Exception {
		String body = admin.get(path);
		assertEquals(body, 200, admin.status);
		return body;
	}

	static void has(String body, String part) {
		assertTrue(body, body.contains(part));
	}

	/** The project's manual runs listed, and one run's detail. */
	@Test
	public void runsAreListedAndShown() throws Exception {
		has(page("/runList.do?method=readRunList"), "runName=h10 run");
		has(page("/runInfo.do?method=readRunInfo&map(Integer-runID)=h10run"), "caseG=1");
	}

	/** A case of a run opened with its steps, its result saved. */
	@Test
	public void caseOfARunIsExecuted() throws Exception {
		has(page("/caseList.do?method=readCaseList&map(Integer-runID)=h10run"), "h10 case");
		has(page("/caseList.do?method=updateCaseState&caseId=h10case"), "h10 case");
		page("/caseList.do?method=saveCaseState&caseId=h10case&caseState=1&desc=ok&errordesc=");
		try (Connection c = db(); Statement st = c.createStatement()) {
			java.sql.ResultSet rs = st.executeQuery("SELECT c.case_state, r.plan_state, c.case_version FROM testcenter_" + PROJECT + ".mcm_case_baseinfo c, testcenter_" + PROJECT
					+ ".mcm_run_baseinfo r WHERE c.case_id='h10case' AND r.run_id = c.group_run_id");
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
			assertEquals("the run is marked started", 1, rs.getInt(2));
			assertEquals("a case without a version keeps none", null, rs.getString(3));
		}
	}

	/** Run history, the case log of a run, and a user's manual logs purged. */
	@Test
	public void runHistoryAndCaseLogs() throws Exception {
		has(page("/logRunList.do?method=readLogRun"), "h10 logrun");
		has(page("/logCaseList.do?method=selectLogCaseByID&logRunId=1"), "h10 logcase");
		has(page("/reportLog.do?method=deleteManualLog&map(startTime)=&map(endTime)=&map(runUser)=h10_old&map(runName)="), "删除手工测试报告成功");
		try (Connection c = db(); Statement st = c.createStatement()) {
			java.sql.ResultSet rs = st.executeQuery("SELECT run_log_id FROM testcenter_" + PROJECT + ".mcm_run_log_baseinfo");
			assertTrue(rs.next());
			assertEquals("only h10_old's run is purged", 1, rs.getInt(1));
			assertTrue(!rs.next());
		}
	}

	static void pdf(String path) throws Exception {
		byte[] pdf = admin.sendRaw("GET", path, null, null);
		assertEquals(new String(pdf, "ISO-8859-1"), 200, admin.status);
		assertEquals("%PDF", new String(pdf, 0, 4, "ISO-8859-1"));
	}

	/** The closing report of a manual run as PDF, the report of an automatic run as RTF. */
	@Test
	public void runReports() throws Exception {
		// the reports take their language from the Flex login's session (the JSP-era login keeps none)
		AppServer.Client jsp = admin;
		admin = AppServer.admin();
		admin.post("/login.do", "oper", "changeProject", "projectId", "" + PROJECT);
		try {
			reports();
		} finally {
			admin = jsp;
		}
	}

	private void reports() throws Exception {
		pdf("/manualTestReport.do?method=readPDF&id=1");
		// the automatic-run report's PDF needs the STSong-Light font (iTextAsian, not served): its Word (RTF) form
		has(admin.get("/autoTestReport.do?method=readWord&id=h10auto&type=1"), "{\\rtf");
	}

	/** The automatic-run report as HTML and Excel, and its English form (AutoReportPDF_EN) as RTF. */
	@Test
	public void autoRunReportForms() throws Exception {
		AppServer.Client jsp = admin;
		admin = AppServer.admin();
		admin.post("/login.do", "oper", "changeProject", "projectId", "" + PROJECT);
		try {
			has(page("/autoTestReport.do?method=readHTML&runName=h10auto"), "<html");
			byte[] xls = admin.sendRaw("GET", "/autoTestReport.do?method=readExcel&runName=h10auto", null, null);
			assertEquals(200, admin.status);
			assertEquals(0xD0, xls[0] & 0xFF); // OLE2 workbook
			admin = AppServer.client();
			admin.post("/login.do", "oper", "adminLogin", "username", "suite_admin", "password", "pw", "language", "en", "isAutoLogin", "0");
			admin.post("/login.do", "oper", "changeProject", "projectId", "" + PROJECT);
			has(admin.get("/autoTestReport.do?method=readWord&id=h10auto&type=1"), "{\\rtf");
		} finally {
			admin = jsp;
		}
	}

	/** A bug raised from a case: the form with the case, then the bug saved with its workflow. */
	@Test
	public void bugIsRaisedFromACase() throws Exception {
		has(page("/caseList.do?method=submitBUG&caseId=h10case"), "h10 case");
		// bug_table keeps user ids as SMALLINT (BugTable's Short reporter): the bug is raised by an administrator of a small id
		try (Connection c = db(); Statement st = c.createStatement()) {
			st.execute("INSERT IGNORE INTO user_table (id,username,password,enabled,access_level,current_project_id) VALUES (9410,'h10b_admin','"
					+ com.ixvavex.testcenter.util.CommonUtils.encrypt("pw", 9410) + "',1,7,-1)");
		}
		AppServer.Client jsp = admin;
		admin = AppServer.client();
		has(admin.post("/login.do", "oper", "adminLogin", "username", "h10b_admin", "password", "pw", "language", "zh_CN", "isAutoLogin", "0"), "\"flag\":true");
		admin.post("/login.do", "oper", "changeProject", "projectId", "" + PROJECT);
		try {
			saveBug();
		} finally {
			admin = jsp;
		}
	}

	private void saveBug() throws Exception {
		page("/caseList.do?method=saveBugInfo&map(errorDesc)=h10+wrong&map(casegoryId)=0&map(casegory)=c&map(reproducibility)=1&map(severity)=2&map(priority)=1"
				+ "&map(endTime)=&map(tableName)=tc_h10&map(caseId)=h10case&map(assigned)=9410&map(ccid)=&map(caseName)=h10+case");
		try (Connection c = db(); Statement st = c.createStatement()) {
			java.sql.ResultSet rs = st.executeQuery("SELECT status, severity FROM testcenter_" + PROJECT + ".bug_table WHERE project_id = " + PROJECT + " AND alias = 'Case：h10 case'");
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
			assertEquals(2, rs.getInt(2));
		}
	}

	/**
	 * Bugs raised from a manual run of a project made as the Flex client makes one are the project's:
	 * numbered one after the other, in its bug list with their text, workflow step and case attachment, and
	 * counted in its bug report.
	 */
	@Test
	public void bugsRaisedFromARunAreTheProjects() throws Exception {
		com.lormeria.cbod.flex.dao.impl.FlexProject p = com.lormeria.cbod.flex.dao.impl.FlexProject.create("H25A");
		try (Connection c = db(); Statement st = c.createStatement()) {
			st.execute("INSERT IGNORE INTO user_table (id,username,password,enabled,access_level,current_project_id) VALUES (9425,'h25a_admin','"
					+ com.ixvavex.testcenter.util.CommonUtils.encrypt("pw", 9425) + "',1,7,-1)"); // a short id, as bug_table's reporter takes
			assertTrue(p.call("/flex/project.do", "addUsers", "projectId", "" + p.id, "userIds", "[{\"id\":9425}]", "role", "3", "fun_groups", "[{\"id\":1}]").getBoolean("flag"));
			st.execute("INSERT INTO " + p.schema() + ".mcm_run_baseinfo (run_id,run_name,plan_state,run_add_time,run_project_id) VALUES ('h25run','h25 run',1,NOW(),'" + p.id + "')");
			st.execute("INSERT INTO " + p.schema() + ".mcm_case_baseinfo (case_id,case_name,case_state,group_name,group_run_id,demand_id) VALUES ('h25case','h25 case',0,'g1','h25run','0')");
			st.execute("INSERT INTO " + p.schema() + ".mcm_case_file (case_id,file_str,server_str) VALUES ('h25case','h25.txt','h25_s.txt')");
			AppServer.Client u = AppServer.client();
			has(u.post("/login.do", "oper", "adminLogin", "username", "h25a_admin", "password", "pw", "language", "zh_CN", "isAutoLogin", "0"), "\"flag\":true");
			u.post("/login.do", "oper", "changeProject", "projectId", "" + p.id);
			for (int i = 1; i <= 2; i++) {
				u.get("/caseList.do?method=saveBugInfo&map(errorDesc)=h25+wrong" + i + "&map(casegoryId)=0&map(casegory)=c&map(reproducibility)=1&map(severity)=2&map(priority)=1"
						+ "&map(endTime)=&map(tableName)=tc_h25&map(caseId)=h25case&map(assigned)=9425&map(ccid)=&map(caseName)=h25+case");
				assertEquals(200, u.status);
			}
			net.sf.json.JSONArray bugs = p.call("/flex/bugManage.do", "getBugList", "startTime", "", "endTime", "", "user_ids", "", "statusId", "", "flag", "7",
					"orderData", "desc", "orderType", "-1", "pageIndex", "1", "pageCount", "10").getJSONArray("returnInfo");
			assertEquals(bugs.toString(), 2, bugs.size());
			java.util.Set<String> seen = new java.util.HashSet<String>();
			for (int i = 0; i < 2; i++) {
				net.sf.json.JSONObject b = bugs.getJSONObject(i);
				seen.add(b.getInt("bugnewid") + " " + b.getString("description"));
				assertEquals("the workflow's first step", 1, b.getInt("activityId"));
			}
			assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("1 h25 wrong1", "2 h25 wrong2")), seen);
			assertTrue(st.executeQuery("SELECT 1 FROM " + p.schema() + ".bug_file_table f, " + p.schema() + ".bug_table b WHERE f.bug_id = b.id AND f.filename = 'h25.txt'").next());
			// the bug report (RptData) of this month: its page's text, the first stream of the PDF
			byte[] pdf = p.admin.sendRaw("GET", "/bugReport.do?method=readBugBaseInfoPDF&startTime=&endTime=", null, null);
			int at = new String(pdf, "ISO-8859-1").indexOf("stream\n") + 7;
			String text = new String(new java.util.zip.InflaterInputStream(new java.io.ByteArrayInputStream(pdf, at, pdf.length - at)).readAllBytes(), "ISO-8859-1");
			assertTrue(text, text.matches("(?s).*\\(New\\)Tj[^(]*\\(2\\)Tj.*"));
		} finally {
			p.drop();
			try (Connection c = db(); Statement st = c.createStatement()) {
				st.execute("DELETE FROM user_table WHERE id = 9425");
				st.execute("DELETE FROM bug_table WHERE project_id = " + p.id);
			}
		}
	}

	/** The project's bug statistics and trend as PDF. */
	@Test
	public void bugReports() throws Exception {
		AppServer.Client jsp = admin;
		admin = AppServer.admin();
		admin.post("/login.do", "oper", "changeProject", "projectId", "" + PROJECT);
		try {
			pdf("/bugReport.do?method=readBugBaseInfoPDF&startTime=2026-01-01&endTime=2026-02-15");
			pdf("/bugReport.do?method=readBugStaticticsPDF&startTime=2026-01-01&endTime=2026-01-20&useType=2");
			pdf("/bugReport.do?method=readBugWatchPDF&startTime=2026-01-01&endTime=2026-01-20&useType=3");
		} finally {
			admin = jsp;
		}
	}

	/** The project's database backed up, a row changed, and the backup restored. */
	@Test
	public void projectIsBackedUpAndRestored() throws Exception {
		has(page("/mcDbBackup.do?method=doBackup&map(tcDBIP)=localhost&map(tcName)=testcenter_" + PROJECT), "备份数据库成功");
		java.util.zip.ZipFile zip = new java.util.zip.ZipFile(new java.io.File(AppServer.webRoot(), "DBBackTempFile/" + PROJECT + ".zip"));
		assertTrue(zip.stream().anyMatch(e -> e.getName().endsWith("testcenter.sql")));
		zip.close();
		try (Connection c = db(); Statement st = c.createStatement()) {
			st.execute("UPDATE testcenter_" + PROJECT + ".mcm_case_steps_baseinfo SET case_steps='h10 changed' WHERE case_id='h10case'");
		}
		has(page("/mcDbBackup.do?method=doRecover&map(tcDBIP)=localhost&map(reName)=testcenter_" + PROJECT), "<p id=\"recoverInfo\"></p>");
		try (Connection c = db(); Statement st = c.createStatement()) {
			java.sql.ResultSet rs = st.executeQuery("SELECT case_steps FROM testcenter_" + PROJECT + ".mcm_case_steps_baseinfo WHERE case_id='h10case'");
			assertTrue(rs.next());
			assertEquals("open", rs.getString(1));
		}
	}

	/** The pie chart of a logged run (PNG) and the names of the manual runs (XML). */
	@Test
	public void runChartAndRunNames() throws Exception {
		byte[] png = admin.sendRaw("GET", "/servlet/JfreeChart?type=case&logRunId=1", null, null);
		assertEquals(200, admin.status);
		assertEquals("PNG", new String(png, 1, 3, "ISO-8859-1"));
		has(admin.get("/servlet/XtreeServlet?method=handRun"), "<RunName>h10 logrun</RunName>");
	}

	/** Runs chosen in the run history compared in a bar chart (PNG): a logged manual run by id, an automatic run as project-run-label. */
	@Test
	public void chosenRunsAreCompared() throws Exception {
		has(page("/logRunList.do?method=readLogRun"), "runLogId=1");
		String chart = "/servlet/BarChartServlet?type=2";
		byte[] none = admin.sendRaw("GET", chart, null, null);
		byte[] manual = admin.sendRaw("GET", chart + "&checkbox=1", null, null);
		byte[] both = admin.sendRaw("GET", chart + "&checkbox=1&checkbox=" + PROJECT + "-h10auto-h10auto", null, null);
		assertEquals(200, admin.status);
		assertEquals("PNG", new String(both, 1, 3, "ISO-8859-1"));
		assertTrue("each chosen run adds its bars", !java.util.Arrays.equals(none, manual) && !java.util.Arrays.equals(manual, both));
		// an automatic run given as project-run alone is labelled with its run name
		assertTrue(java.util.Arrays.equals(both, admin.sendRaw("GET", chart + "&checkbox=1&checkbox=" + PROJECT + "-h10auto", null, null)));
	}

	/** A file attached to a case (multipart, UpLoadForm) and downloaded again. */
	@Test
	public void attachmentIsUploadedAndDownloaded() throws Exception {
		String b = "h10boundary";
		String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"caseId\"\r\n\r\nh10case\r\n--" + b
				+ "\r\nContent-Disposition: form-data; name=\"theFile\"; filename=\"h10.txt\"\r\nContent-Type: text/plain\r\n\r\nh10 attachment\r\n--" + b + "--\r\n";
		has(admin.send("POST", "/upLoad.do?caseId=h10case", "multipart/form-data; boundary=" + b, body.getBytes("UTF-8")), "<p id=\"FileMessage\"></p>");
		int fileId;
		try (Connection c = db(); Statement st = c.createStatement()) {
			java.sql.ResultSet rs = st.executeQuery("SELECT file_id FROM testcenter_" + PROJECT + ".mcm_case_file WHERE case_id='h10case' AND file_str='h10.txt'");
			assertTrue(rs.next());
			fileId = rs.getInt(1);
		}
		assertEquals("h10 attachment", admin.get("/caseList.do?method=download&path=" + fileId));
	}

	/** Attachments removed from a case (caseList.do deleteFile): one kept on the server, one that names no file there; an id already gone is answered with the case. */
	@Test
	public void attachmentsAreDeleted() throws Exception {
		java.io.File kept = new java.io.File(AppServer.webRoot(), "file/handfile/h20b_乙.txt");
		kept.getParentFile().mkdirs();
		Files.write(kept.toPath(), "乙".getBytes("UTF-8"));
		java.util.List<Integer> ids = new java.util.ArrayList<Integer>();
		try (Connection c = db(); Statement st = c.createStatement()) {
			st.execute("INSERT INTO testcenter_" + PROJECT + ".mcm_case_file (case_id,file_str,server_str) VALUES ('h10case','h20b 附件甲.txt',NULL),('h10case','h20b 附件乙.txt','h20b_乙.txt')");
			java.sql.ResultSet rs = st.executeQuery("SELECT file_id FROM testcenter_" + PROJECT + ".mcm_case_file WHERE file_str LIKE 'h20b %'");
			while (rs.next())
				ids.add(rs.getInt(1));
		}
		assertEquals(2, ids.size());
		for (int id : ids)
			has(page("/caseList.do?method=deleteFile&fileId=" + id + "&caseId=h10case&caseState=1&desc=h20b+说明"), "caseDesc=h20b 说明");
		has(page("/caseList.do?method=deleteFile&fileId=" + ids.get(0) + "&caseId=h10case&caseState=1"), "caseName=h10 case");
		assertTrue("the stored file is removed with its row", !kept.exists());
		try (Connection c = db(); Statement st = c.createStatement()) {
			assertTrue(!st.executeQuery("SELECT 1 FROM testcenter_" + PROJECT + ".mcm_case_file WHERE file_str LIKE 'h20b %'").next());
		}
	}

	/** A run is ended into the run history only when none of its cases is left unrun. */
	@Test
	public void runEndsOnlyWhenAllCasesRan() throws Exception {
		admin.get("/caseList.do?method=runEnd&runid=h10end0");
		admin.get("/caseList.do?method=runEnd&runid=h10end1");
		try (Connection c = db(); Statement st = c.createStatement()) {
			java.sql.ResultSet rs = st.executeQuery("SELECT run_name, run_success_num FROM testcenter_" + PROJECT + ".mcm_run_log_baseinfo WHERE run_name LIKE 'h10 end%'");
			assertTrue(rs.next());
			assertEquals("h10 end1", rs.getString(1));
			assertEquals(1, rs.getInt(2));
			assertTrue(!rs.next());
		}
	}

	/** Two runs of a state of their own, with two cases in a group of their own. */
	static void runsOfTheirOwnState() throws Exception {
		try (Connection c = db(); Statement st = c.createStatement()) {
			st.execute("USE testcenter_" + PROJECT);
			st.execute("DELETE FROM mcm_run_baseinfo WHERE run_id LIKE 'h20%'");
			st.execute("DELETE FROM mcm_case_baseinfo WHERE case_id LIKE 'h20%'");
			st.execute("INSERT INTO mcm_run_baseinfo (run_id,run_name,plan_state,run_add_time,run_project_id) VALUES ('h20run1','h20 手工甲',2,'2026-01-01','" + PROJECT
					+ "'),('h20run2','h20 手工乙',2,'2026-01-02','" + PROJECT + "')");
			st.execute("INSERT INTO mcm_case_baseinfo (case_id,case_name,case_state,group_name,group_run_id,demand_id) VALUES ('h20case1','h20 用例甲',1,'h20组','h20run1','0'),"
					+ "('h20case2','h20 用例乙',0,'h20组','h20run1','0')");
		}
	}

	/** The runs filtered by their state (runList.do selectRunList) and sorted by time (sortList). */
	@Test
	public void runsAreFilteredAndSorted() throws Exception {
		runsOfTheirOwnState();
		for (String list : new String[] { page("/runList.do?method=selectRunList&map(Integer-planState)=2"), page("/runList.do?method=sortList") }) {
			has(list, "runName=h20 手工甲");
			has(list, "runName=h20 手工乙");
			assertTrue(list, !list.contains("h10 run"));
		}
		assertTrue(!page("/runList.do?method=selectRunList&map(Integer-planState)=9").contains("h20 手工"));
	}

	/** A run's cases filtered by group and state (caseList.do selectCaseList) and sorted by state (sortList). */
	@Test
	public void casesOfARunAreFilteredAndSorted() throws Exception {
		runsOfTheirOwnState();
		page("/caseList.do?method=readCaseList&map(Integer-runID)=h20run1");
		String list = page("/caseList.do?method=selectCaseList&map(String-%25-groupName-%25)=h20%E7%BB%84&map(Integer-caseState)=");
		has(list, "caseName=h20 用例甲");
		has(list, "caseName=h20 用例乙");
		list = page("/caseList.do?method=sortList&case=state");
		assertTrue(list, list.contains("h20 用例甲") && list.contains("h20 用例乙"));
		// a group name with an apostrophe in it is searched as a value
		assertTrue(!page("/caseList.do?method=selectCaseList&map(String-%25-groupName-%25)=O%27Brien&map(Integer-caseState)=").contains("h20 用例"));
	}

	/** The run list's page a user went to stays his while another user lists the runs from their first page. */
	@Test
	public void runListPageIsEachUsersOwn() throws Exception {
		try (Connection c = db(); Statement st = c.createStatement()) {
			for (int i = 0; i < 11; i++)
				st.execute("INSERT INTO testcenter_" + PROJECT + ".mcm_run_baseinfo (run_id,run_name,plan_state,run_add_time,run_project_id) VALUES ('h30run" + i + "','h30 run',3,NOW(),'" + PROJECT + "')");
		}
		try {
			AppServer.Client other = AppServer.admin();
			assertTrue(other.post("/login.do", "oper", "changeProject", "projectId", "" + PROJECT).contains("\"flag\":true"));
			page("/runList.do?method=selectRunList&map(Integer-planState)=3");
			has(page("/runList.do?method=changeList&nextpage=1"), "当前 2 页");
			has(other.get("/runList.do?method=selectRunList&map(Integer-planState)=3"), "当前 1 页");
			has(page("/runList.do?method=sortList"), "当前 2 页");
		} finally {
			try (Connection c = db(); Statement st = c.createStatement()) {
				st.execute("DELETE FROM testcenter_" + PROJECT + ".mcm_run_baseinfo WHERE run_id LIKE 'h30%'");
			}
		}
	}
}
