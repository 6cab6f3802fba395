package com.lormeria.cbod.flex.requirement;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.DriverManager;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Statement;
import java.io.ByteArrayOutputStream;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testcenter.harness.AppServer;

/**
 * The flex service layer's jobs (requirements, cases, scenes, components, dictionary, sets, plans, manual-test runs,
 * run names) as the Flex client reaches them: the flex actions and servlets over HTTP, in the
 * administrator's session with a project made through ProjectAction and taken with changeProject.
 */
public class FlexServiceJobsTest {

	static AppServer.Client admin;
	static int project;

	static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter?useUnicode=true&characterEncoding=UTF-8", "testcenter", "testcenter");
	}

	/** The project row and its schema testcenter_<pid> from TC_blank.sql, then the administrator takes it. */
	@BeforeClass
	public static void project() throws Exception {
		// The project id is also the member's user id below.
		project = 96016;
		// Leftovers of an earlier run go first, so CREATE DATABASE does not fail on an existing
		// schema.
		dropProject();
		try (Connection c = db(); Statement st = c.createStatement()) {
			st.execute("INSERT INTO project_table (id,name,status,enabled,workflow) VALUES (" + project + ",'g6_svc',1,1,1)");
			st.execute("CREATE DATABASE testcenter_" + project);
			// From here on unqualified tables are in the project's schema; testcenter.* names the
			// main one.
			st.execute("USE testcenter_" + project);
			String blank = new String(Files.readAllBytes(Paths.get("src/main/webapp/TC_blank.sql")), "UTF-8");
			// Lines starting with -- are dropped and the script is split at every semicolon, so no
			// statement may hold a semicolon inside it.
			for (String sql : blank.replaceAll("(?m)^--.*$", "").split(";"))
				if (sql.trim().length() > 0)
					st.execute(sql);
			// the lock switches project creation writes (LockManagerDaoImpl), all off
			for (int m = 1; m <= 4; m++)
				st.execute("INSERT INTO lock_manage (project_id,module_id,isEnableLock) VALUES (" + project + "," + m + ",0)");
			// a member of the project (reviewers are its members, named with their access level)
			st.execute("INSERT INTO testcenter.user_table (id,username,password,enabled,access_level) VALUES (" + project + ",'g6_member','x',1,96)");
			st.execute("INSERT INTO testcenter.tx_pklistmemo (plname,tx_index,tx_value,tx_desc,project_id) VALUES ('user_table_access_level',96,96,'g6_level',-1)");
			st.execute("INSERT INTO testcenter.project_user_list_table (project_id,user_id) VALUES (" + project + "," + project + ")");
			// The user and membership rows are repeated in the project's own schema; dropProject
			// deletes only the main ones, since DROP DATABASE takes these.
			st.execute("INSERT INTO user_table (id,username,enabled,access_level) VALUES (" + project + ",'g6_member',1,96)");
			st.execute("INSERT INTO project_user_list_table (project_id,user_id) VALUES (" + project + "," + project + ")");
		}
		admin = AppServer.admin();
		// changeProject makes this the session's project; every later call works in it.
		assertTrue(call("/login.do", "changeProject", "projectId", "" + project).getBoolean("flag"));
	}

	@AfterClass
	public static void dropProject() throws Exception {
		try (Connection c = db(); Statement st = c.createStatement()) {
			// In seconds: a DROP waiting on a metadata lock held by the server's open connections
			// fails after 5 seconds instead of hanging.
			st.execute("SET SESSION lock_wait_timeout=5");
			// IF EXISTS lets this run before the schema exists, as project() does.
			st.execute("DROP DATABASE IF EXISTS testcenter_" + project);
			// These rows are in the main testcenter schema, the connection's default.
			st.execute("DELETE FROM project_table WHERE id=" + project);
			st.execute("DELETE FROM user_table WHERE id=" + project);
			// Level 96 is the one project() named.
			st.execute("DELETE FROM tx_pklistmemo WHERE plname='user_table_access_level' AND tx_index=96");
			st.execute("DELETE FROM project_user_list_table WHERE project_id=" + project);
		}
	}

	/**
	 * Prepends the oper field; the status is left to the caller in admin.status.
	 */
	static String raw(String path, String oper, String... fields) throws Exception {
		String[] f = new String[fields.length + 2];
		f[0] = "oper";
		f[1] = oper;
		System.arraycopy(fields, 0, f, 2, fields.length);
		return admin.post(path, f);
	}

	static JSONObject call(String path, String oper, String... fields) throws Exception {
		String body = raw(path, oper, fields);
		// A non-200 answer fails with its body as message.
		assertEquals(body, 200, admin.status);
		return JSONObject.fromObject(body);
	}

	static final String REQUIREMENTS = "/flex/requirement.do";

	static JSONObject addReq(String name) throws Exception {
		// parentId 0 and an empty tier make a top-level requirement.
		JSONObject r = call(REQUIREMENTS, "addReqAttribute", "addType", "0", "reqName", name, "reqRBT", "1", "reqState", "1", "reqPriority", "1", "attribute", "[]",
				"remark", "r", "level", "1", "parentId", "0", "orderId", "1", "tier", "");
		assertTrue(r.toString(), r.getBoolean("flag"));
		return r;
	}

	/** Requirements: a node added through RequirementAction lands in the tree; deleting it empties its place. */
	@Test
	public void requirementTreeAddAndDelete() throws Exception {
		int id = addReq("g6 tree").getInt("reqId");
		assertTrue(call(REQUIREMENTS, "load", "id", "0", "queryStr", "g6 tree").getJSONArray("returnInfo").toString().contains("\"id\":" + id));
		JSONObject d = call(REQUIREMENTS, "deleteReq", "reqId", "" + id, "tier", "");
		assertTrue(d.toString(), d.getBoolean("flag"));
		// Deleting leaves nothing matching the name.
		assertTrue(call(REQUIREMENTS, "load", "id", "0", "queryStr", "g6 tree").getJSONArray("returnInfo").isEmpty());
	}

	/** Requirement detail: its content is saved and read back; the detail carries author, attributes and the lock. */
	@Test
	public void requirementContentAndDetail() throws Exception {
		int id = addReq("g6 detail").getInt("reqId");
		assertTrue(call(REQUIREMENTS, "saveReqContent", "reqId", "" + id, "content", "hello", "reqImpact", "0").getBoolean("flag"));
		assertEquals("hello", call(REQUIREMENTS, "getReqContent", "reqId", "" + id).getString("content"));
		JSONObject d = call(REQUIREMENTS, "getAttributeValueByReqId", "reqId", "" + id, "reqObj", "{\"reqId\":" + id + "}");
		assertTrue(d.toString(), d.getBoolean("flag"));
		// The administrator's session belongs to suite_admin, so that user is the author.
		assertEquals("suite_admin", d.getString("createdUser"));
		// An unlocked requirement has an empty lock user.
		assertEquals("", d.getJSONObject("lock").getString("rqLockUser"));
	}

	static final String CASES = "/flex/tcCase.do", SCENES = "/flex/tcScene.do", PLANS = "/flex/tcPlan.do", SETS = "/flex/tcSet.do";

	/**
	 * Like call, but the status is not checked.
	 */
	static JSONObject servlet(String path, String oper, String... fields) throws Exception {
		return JSONObject.fromObject(raw(path, oper, fields));
	}

	/** Cases (TcCaseAction): a group and a case in it land in the case tree; a second group of the same name is refused; deleting the case (by name and table) empties the group. */
	@Test
	public void caseGroupCaseTreeAndDelete() throws Exception {
		// group "1" makes a group; "0" makes a case, as below.
		JSONObject g = servlet(CASES, "addCaseGroup", "parentId", "0", "group", "1", "name", "g6 group", "desc", "d", "pkId", "", "oldName", "", "parentTier", "");
		assertTrue(g.toString(), g.getBoolean("flag"));
		// Group names are unique under one parent.
		assertEquals("name_exist", servlet(CASES, "addCaseGroup", "parentId", "0", "group", "1", "name", "g6 group", "desc", "d", "pkId", "", "oldName", "", "parentTier", "").getString("errorInfo"));
		String gid = "" + g.getInt("pkId");
		// parentTier is the group's tier, as answered by addCaseGroup.
		JSONObject c = servlet(CASES, "addCase", "parentId", gid, "group", "0", "name", "g6 case", "version", "1", "remark", "r", "pkId", "", "oldName", "", "parentTier", g.getString("tier"));
		assertTrue(c.toString(), c.getBoolean("flag"));
		JSONObject leaf = servlet(CASES, "loadCaseTree", "parentId", gid, "queryStr", "").getJSONArray("returnInfo").getJSONObject(0);
		assertEquals("g6 case", leaf.getString("name"));
		// Each case has its own table, named in tableName and needed to delete it.
		assertEquals(c.getString("tableName"), leaf.getString("table_name"));
		assertTrue(servlet(CASES, "deleteCase", "caseId", "" + c.getInt("pkId"), "name", "g6 case", "tableName", c.getString("tableName")).getBoolean("flag"));
		assertTrue(servlet(CASES, "loadCaseTree", "parentId", gid, "queryStr", "").getJSONArray("returnInfo").isEmpty());
	}

	static String[] scene(int req, String name) {
		// sceneMaster is the project id, which is also the member's user id.
		return new String[] { "reqId", "" + req, "sceneId", "", "sceneName", name, "sceneRBT", "1", "sceneCom", "1", "sceneMaster", "" + project, "fileName", "",
				"filePath", "", "sceneDesc", "d", "oldSceneName", "", "oldTargetSource", "" };
	}

	/** Scenes: a requirement's scene is listed under it, a second of the same name is refused, and deleting it empties the list. */
	@Test
	public void sceneAddListAndDelete() throws Exception {
		int req = addReq("g6 scenes").getInt("reqId");
		JSONObject s = call(SCENES, "editScene", scene(req, "g6 scene"));
		assertTrue(s.toString(), s.getBoolean("flag"));
		// A scene name is unique under one requirement.
		assertEquals("scene_name_exist", call(SCENES, "editScene", scene(req, "g6 scene")).getString("errorInfo"));
		assertEquals("g6 scene", call(SCENES, "queryScene", "reqId", "" + req).getJSONArray("returnInfo").getJSONObject(0).getString("sceneName"));
		assertTrue(call(SCENES, "deleteScene", "sceneId", s.getString("sceneId"), "fileName", "").getBoolean("flag"));
		assertTrue(call(SCENES, "queryScene", "reqId", "" + req).getJSONArray("returnInfo").isEmpty());
	}

	static int addPlan(String name) throws Exception {
		JSONObject p = call(PLANS, "addPlan", "planName", name, "startDate", "2024-01-01", "endDate", "2024-02-01", "desc", "d", "tier", "", "planType", "0", "mp", "", "cr", "", "hj", "");
		assertTrue(p.toString(), p.getBoolean("flag"));
		return p.getInt("pkId");
	}

	/** Plans and cycles: a plan is listed, its cycle is listed under it, and a second cycle of the same name is refused. */
	@Test
	public void planAndCycle() throws Exception {
		int plan = addPlan("g6 plan");
		assertTrue(call(PLANS, "loadPlan").getJSONArray("returnInfo").toString().contains("\"name\":\"g6 plan\""));
		// cycleId 0 adds a new cycle; the same array is sent twice.
		String[] cycle = { "name", "g6 cycle", "planId", "" + plan, "startDate", "2024-01-01", "endDate", "2024-01-10", "cycleType", "1", "cycleId", "0", "desc", "d" };
		assertTrue(call(PLANS, "addPlanCycle", cycle).getBoolean("flag"));
		// The second send is refused by name.
		assertEquals("name_already_exist", call(PLANS, "addPlanCycle", cycle).getString("errorInfo"));
		assertEquals("g6 cycle", call(PLANS, "loadCycle", "planId", "" + plan).getJSONArray("returnInfo").getJSONObject(0).getString("name"));
	}

	/** Sets: a set added to a group is listed under it in the set tree. */
	@Test
	public void setGroupAndSet() throws Exception {
		// A set is placed in its group by the group's name, not an id.
		assertTrue(call(SETS, "addCaseGroup", "group", "g6 sets", "oldName", "", "groupDesc", "d").getBoolean("flag"));
		assertTrue(call(SETS, "addCase", "group", "g6 sets", "name", "g6 set", "setDesc", "d", "oldName", "").getBoolean("flag"));
		assertTrue(call(SETS, "loadSetTree", "parentId", "0", "queryStr", "").getJSONArray("returnInfo").toString().contains("\"name\":\"g6 set\""));
	}

	/** Run names: a free name passes, a name the project's allrun holds is refused. */
	@Test
	public void runNameCheck() throws Exception {
		String executor = "/flex/extExecutor.do";
		assertTrue(call(executor, "checkRunNameIsExist", "runName", "g6 run").getBoolean("flag"));
		try (Connection c = db(); Statement st = c.createStatement()) {
			// The run name is written straight into the project's allrun, as a run would leave it.
			st.execute("INSERT INTO testcenter_" + project + ".allrun (project_id,runname) VALUES (" + project + ",'g6 run')");
		}
		assertFalse(call(executor, "checkRunNameIsExist", "runName", "g6 run").getBoolean("flag"));
	}

	/** Reviews: the project's members are offered as reviewers; once one reviews, the review lists the member with its status. */
	@Test
	public void requirementReview() throws Exception {
		int req = addReq("g6 review").getInt("reqId");
		// The only member, whose user id is the project id, is the one offered.
		assertEquals(project, call(REQUIREMENTS, "queryReviewer", "reqId", "" + req).getJSONArray("returnInfo").getJSONObject(0).getInt("userid"));
		JSONObject a = call(REQUIREMENTS, "addReviewer", "reqId", "" + req, "detail", "[{\"reviewer\":" + project + "}]");
		assertTrue(a.toString(), a.getBoolean("flag"));
		// The review item's id is what reviewItems takes as reviewId.
		int item = a.getJSONArray("returnInfo").getJSONObject(0).getInt("itemId");
		assertTrue(call(REQUIREMENTS, "reviewItems", "reqId", "" + req, "reviewId", "" + item, "status", "1", "remark", "ok").getBoolean("flag"));
		JSONObject r = call(REQUIREMENTS, "queryRereviewItem", "reqId", "" + req).getJSONArray("returnInfo").getJSONObject(0);
		assertEquals(project, r.getInt("userid"));
		assertEquals("1", r.getString("status"));
	}

	/** Versions: a plan not yet tied to the requirement's version is offered; once related it is listed and no longer offered. */
	@Test
	public void requirementVersions() throws Exception {
		int req = addReq("g6 versions").getInt("reqId");
		int plan = addPlan("g6 version plan");
		String q = "{\"reqId\":" + req + ",\"reqVersionNumber\":1}";
		// Plan ids are strings in these answers, so the match quotes them.
		assertTrue(call(REQUIREMENTS, "getNotRelateVersion", "reqObj", q).getJSONArray("versionReqArr").toString().contains("\"id\":\"" + plan + "\""));
		assertTrue(call(REQUIREMENTS, "relateReqVersion", "versionReqObj", "{\"versionReqArr\":[{\"versionId\":" + plan + ",\"versionName\":\"g6 version plan\",\"reqId\":" + req
				+ ",\"reqName\":\"g6 versions\",\"reqVersionNumber\":1}]}").getBoolean("flag"));
		assertEquals("" + plan, call(REQUIREMENTS, "getVersionReqByReqId", "reqObj", q).getJSONArray("versionReqArr").getJSONObject(0).getString("versionId"));
		// Once related, the plan is no longer offered.
		assertFalse(call(REQUIREMENTS, "getNotRelateVersion", "reqObj", q).getJSONArray("versionReqArr").toString().contains("\"id\":\"" + plan + "\""));
	}

	/** Requirement export: the tree is written to an Excel workbook and sent as the download. */
	@Test
	public void requirementExcelExport() throws Exception {
		addReq("g6 export");
		String xls = raw(REQUIREMENTS, "outReq", "tier", "", "detail", "[]");
		assertEquals(200, admin.status);
		// The body is read as text: the OLE2 signature bytes D0 CF of an .xls show as these two
		// characters in Latin-1, or as replacement characters when decoded as UTF-8; "PK" starts
		// an .xlsx, which is a zip.
		assertTrue(xls, xls.startsWith("\u00d0\u00cf") || xls.startsWith("\ufffd\ufffd") || xls.startsWith("PK"));
	}

	static byte[] upload(String file, byte[] content) throws Exception {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		// The boundary h6c must match the one multipart() names in its content type.
		b.write(("--h6c\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + file + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
		b.write(content);
		b.write("\r\n--h6c--\r\n".getBytes("UTF-8"));
		return b.toByteArray();
	}

	static String multipart(String pathAndQuery, String file, byte[] content) throws Exception {
		return admin.send("POST", pathAndQuery, "multipart/form-data; boundary=h6c", upload(file, content));
	}

	/** Case dependencies: a component the case depends on is listed; the same name again is refused; deleting it empties the list. */
	@Test
	public void caseDependencies() throws Exception {
		JSONObject g = call(CASES, "addCaseGroup", "parentId", "0", "group", "1", "name", "h6c dep group", "desc", "d", "pkId", "", "oldName", "", "parentTier", "");
		String table = call(CASES, "addCase", "parentId", "" + g.getInt("pkId"), "group", "0", "name", "h6c dep case", "version", "1", "remark", "r", "pkId", "", "oldName", "",
				"parentTier", g.getString("tier")).getString("tableName");
		String[] dep = { "case_clazz", "Login", "case_name", "h6c dep", "dependRole", "1", "dependCom", "", "descp", "d", "fk_com_id", "5", "tableName", table, "oldComName", "",
				"scriptName", "" };
		assertTrue(call(CASES, "addDependCom", dep).getBoolean("flag"));
		// The same dependency name again is refused for that case table.
		assertEquals("com_depend_name_exist", call(CASES, "addDependCom", dep).getString("errorInfo"));
		assertEquals("h6c dep", call(CASES, "queryTestCaseDepend", "tableName", table).getJSONArray("returnInfo").getJSONObject(0).getString("case_name"));
		// Dependencies are deleted by name, within the given table.
		assertTrue(call(CASES, "deleteDependCom", "caseNames", "[{\"caseName\":\"h6c dep\"}]", "tableName", table).getBoolean("flag"));
		assertTrue(call(CASES, "queryTestCaseDepend", "tableName", table).getJSONArray("returnInfo").isEmpty());
	}

	static final String COMPONENTS = "/flex/tcComponents.do";

	/** Components: a group (in the project's component table) shows in the tree with its author; a component in it is listed under it; the same name again is refused. */
	@Test
	public void componentGroupAndLeaf() throws Exception {
		JSONObject g = call(COMPONENTS, "addGroup", "name", "h6c cg", "desc", "d", "parentId", "0", "tier", "");
		assertTrue(g.toString(), g.getBoolean("flag"));
		String[] leaf = { "name", "h6c com", "version", "1", "desc", "d", "extendsComId", "0", "scriptName", "", "runId", "1", "groupName", "h6c cg", "dataName", "",
				"parentId", "" + g.getInt("pkId"), "tier", "001" };
		assertTrue(call(COMPONENTS, "addLeaf", leaf).getBoolean("flag"));
		// A second leaf with the same name is refused.
		assertFalse(call(COMPONENTS, "addLeaf", leaf).getBoolean("flag"));
		// nodeId "*" with no name lists the top-level groups; with a group's name it lists that
		// group's components.
		JSONObject group = call(COMPONENTS, "getTree", "nodeId", "*", "name", "", "searchName", "").getJSONArray("jsonArr").getJSONObject(0);
		assertEquals("h6c cg", group.getString("text"));
		assertEquals("suite_admin", group.getString("createUser"));
		assertEquals("h6c com", call(COMPONENTS, "getTree", "nodeId", "*", "name", "h6c cg", "searchName", "").getJSONArray("jsonArr").getJSONObject(0).getString("text"));
		assertEquals("h6c com", call(COMPONENTS, "getChildrenByParentId", "parentId", "" + g.getInt("pkId")).getJSONArray("returnInfo").getJSONObject(0).getString("name"));
	}

	/** BeanShell scripts: an uploaded .bsh is stored and answered with its lines. */
	@Test
	public void beanShellScriptUpload() throws Exception {
		// The script is stored under saveDirectory in the project's components folder in the web
		// root, as checked below.
		JSONObject r = JSONObject.fromObject(multipart(COMPONENTS + "?oper=uploadRelationScipt&saveDirectory=h6c", "main.bsh", "source(\"login.bsh\");\nprint(1);\n".getBytes("UTF-8")));
		// The first entry gives the upload's state, and the next one carries the script's first
		// line.
		assertEquals("YES", r.getJSONArray("listInfo").getJSONObject(0).getString("state"));
		assertEquals("source(\"login.bsh\");", r.getJSONArray("listInfo").getJSONObject(1).getString("remarks"));
		assertTrue(new java.io.File(AppServer.webRoot(), "file/" + project + "/components/h6c/main.bsh").isFile());
	}

	/** Data dictionary: a dictionary is stored and shows in the tree and by name; the same name again is refused. */
	@Test
	public void dataDictionary() throws Exception {
		String dictionaries = "/flex/tcDict.do", dict = "{\"dictName\":\"h6c dict\",\"dictDesc\":\"d\",\"parentId\":0,\"level\":1}";
		assertEquals("success", call(dictionaries, "storeDataDicInfo", "dictObj", dict).getString("info"));
		assertEquals("isExist", call(dictionaries, "storeDataDicInfo", "dictObj", dict).getString("info"));
		assertTrue(call(dictionaries, "loadDataDicTree", "parentId", "0", "dictName", "").getJSONArray("jsonArr").toString().contains("\"name\":\"h6c dict\""));
		assertEquals("h6c dict", call(dictionaries, "getDataDictByName", "searchName", "h6c dict").getJSONArray("jsonArr").getJSONObject(0).getString("name"));
	}

	/** Requirement locks: with the lock switched on, an unlocked requirement is refused, its locker passes, another user's lock is refused with his name. */
	@Test
	public void requirementLock() throws Exception {
		int req = addReq("h6c lock").getInt("reqId");
		// The same schema holds both the lock switch and the requirement row.
		String lock = "{\"RQID\":" + req + ",\"rqLockType\":1}", s = "testcenter_" + project;
		try (Connection c = db(); Statement st = c.createStatement()) {
			// Module 2 is the requirements' switch, off since project().
			st.execute("UPDATE " + s + ".lock_manage SET isEnableLock=1 WHERE module_id=2");
			try {
				// With the switch on, checkLock fails on an unlocked requirement; upLock then
				// takes it for the administrator.
				assertFalse(call(REQUIREMENTS, "checkLock", "reqLockObj", lock).getBoolean("flag"));
				assertTrue(call(REQUIREMENTS, "upLock", "reqLockObj", lock).getBoolean("flag"));
				assertTrue(call(REQUIREMENTS, "checkLock", "reqLockObj", lock).getBoolean("flag"));
				// Sets another user as the locker directly in the row.
				st.execute("UPDATE " + s + ".requirement SET RQ_LOCK_USER='g6_member' WHERE RQID=" + req);
				assertEquals("g6_member", call(REQUIREMENTS, "checkLock", "reqLockObj", lock).getString("userName"));
				assertFalse(call(REQUIREMENTS, "upLock", "reqLockObj", lock).getBoolean("flag"));
			} finally {
				// Switched off again in finally, since the other tests share this project and
				// expect no locks.
				st.execute("UPDATE " + s + ".lock_manage SET isEnableLock=0 WHERE module_id=2");
			}
		}
	}

	/** Requirement import: a workbook's rows (directory, name) become requirements under a directory of that name. */
	@Test
	public void requirementExcelImport() throws Exception {
		HSSFWorkbook book = new HSSFWorkbook();
		// The header row holds the Chinese headers, the counterparts of Dir and Req name in the
		// English test; the second row names the directory and the requirement.
		String[][] rows = { { "\u9700\u6c42\u76ee\u5f55", "\u9700\u6c42\u540d\u79f0" }, { "h6c dir", "h6c imported" } };
		org.apache.poi.hssf.usermodel.HSSFSheet sheet = book.createSheet("s");
		for (int i = 0; i < rows.length; i++) {
			HSSFRow row = sheet.createRow(i);
			for (int j = 0; j < rows[i].length; j++)
				row.createCell(j).setCellValue(rows[i][j]);
		}
		ByteArrayOutputStream xls = new ByteArrayOutputStream();
		book.write(xls);
		// The query carries oper because the body is the file.
		JSONObject r = JSONObject.fromObject(multipart(REQUIREMENTS + "?oper=importReq", "req.xls", xls.toByteArray()));
		assertTrue(r.toString(), r.getBoolean("flag"));
		assertTrue(call(REQUIREMENTS, "load", "id", "0", "queryStr", "h6c imported").getJSONArray("returnInfo").toString().contains("h6c imported"));
	}

	/** Requirement import in English: a workbook with the English headers (Dir, Req name) is imported as the Chinese one is. */
	@Test
	public void requirementExcelImportInEnglish() throws Exception {
		AppServer.Client en = AppServer.client();
		// A second session logs in with en_US, so it must take the project again; with that
		// language the English headers are read.
		assertTrue(en.post("/login.do", "oper", "adminLogin", "username", "suite_admin", "password", "pw", "language", "en_US", "isAutoLogin", "0").contains("\"flag\":true"));
		assertTrue(en.post("/login.do", "oper", "changeProject", "projectId", "" + project).contains("\"flag\":true"));
		HSSFWorkbook book = new HSSFWorkbook();
		String[][] rows = { { "Dir", "Req name" }, { "h6c en dir", "h6c en imported" } };
		org.apache.poi.hssf.usermodel.HSSFSheet sheet = book.createSheet("s");
		for (int i = 0; i < rows.length; i++) {
			HSSFRow row = sheet.createRow(i);
			for (int j = 0; j < rows[i].length; j++)
				row.createCell(j).setCellValue(rows[i][j]);
		}
		ByteArrayOutputStream xls = new ByteArrayOutputStream();
		book.write(xls);
		JSONObject r = JSONObject.fromObject(en.send("POST", REQUIREMENTS + "?oper=importReq", "multipart/form-data; boundary=h6c", upload("req.xls", xls.toByteArray())));
		assertTrue(r.toString(), r.getBoolean("flag"));
		// The check runs in admin's session, which is in the same project.
		assertTrue(call(REQUIREMENTS, "load", "id", "0", "queryStr", "h6c en imported").getJSONArray("returnInfo").toString().contains("h6c en imported"));
	}

	/** Word export and import: both reach the Word COM bridge (jacob), which this host refuses. */
	@Test
	public void requirementWordRefused() throws Exception {
		addReq("h6c word");
		// The call ends in an error naming jacob, with status 500.
		assertTrue(raw(REQUIREMENTS, "outWordReq", "tier", "", "detail", "[]").contains("jacob"));
		assertEquals(500, admin.status);
		assertTrue(multipart(REQUIREMENTS + "?oper=importWordReq", "req.doc", "x".getBytes()).contains("jacob"));
		assertEquals(500, admin.status);
	}

	/** Manual-test runs: a set's hand run started in a plan cycle is listed with its cycle and counts; its case saved as passed counts as a success; the run logs are read. */
	@Test
	public void manualTestRunsAndLogs() throws Exception {
		JSONObject g = call(CASES, "addCaseGroup", "parentId", "0", "group", "1", "name", "h6c run group", "desc", "d", "pkId", "", "oldName", "", "parentTier", "");
		String table = call(CASES, "addCase", "parentId", "" + g.getInt("pkId"), "group", "0", "name", "h6c run case", "version", "1", "remark", "r", "pkId", "", "oldName", "",
				"parentTier", g.getString("tier")).getString("tableName");
		try (Connection c = db(); Statement st = c.createStatement()) {
			// The set is written straight into allset_set, tied to the case's table.
			st.execute("INSERT INTO testcenter_" + project + ".allset_set (project_id,set_name,table_name) VALUES (" + project + ",'h6c rset','" + table + "')");
		}
		int cycle = call(PLANS, "addPlanCycle", "name", "h6c rcycle", "planId", "" + addPlan("h6c rplan"), "startDate", "2024-01-01", "endDate", "2024-01-10", "cycleType", "1",
				"cycleId", "0", "desc", "d").getInt("pkId");
		// addSetToCycle answers the id of the set within the cycle; setHandRun takes that id as
		// cycleId, not the cycle's pkId.
		int cycleSet = call(PLANS, "addSetToCycle", "cycleId", "" + cycle, "detail", "[{\"name\":\"h6c rset\",\"id\":\"h6c rset\"}]").getJSONArray("returnInfo").getInt(0);
		JSONObject started = call("/flex/tcSetRun.do", "setHandRun", "tableName", "h6c rset", "runName", "h6c hand run", "name", "h6c rset", "cycleId", "" + cycleSet, "runType", "1",
				"desc", "d", "isUpCaseRunState", "false");
		assertTrue(started.toString(), started.getBoolean("flag"));
		String runList = "/flex/runList.do";
		JSONObject run = call(runList, "queryMcmRunBaseinfo", "runName", "", "setName", "", "runDate", "", "runState", "").getJSONArray("runList").getJSONObject(0);
		assertEquals("h6c hand run", run.getString("runname"));
		assertEquals("h6c rcycle", run.getString("cycleName"));
		// One case in the set, not yet run.
		assertEquals(1, run.getInt("notExecute"));
		String runId = run.getString("runId");
		JSONObject mcase = call(runList, "findCaseByRunId", "runId", runId, "executor", "", "caseName", "", "runState", "", "startDate", "", "endDate", "").getJSONArray("caseList")
				.getJSONObject(0);
		assertEquals("h6c run case", mcase.getString("caseName"));
		// caseState 2 saves the case as passed.
		assertTrue(call(runList, "saveCaseState", "caseId", mcase.getString("caseId"), "caseState", "2", "stepArr", "[]", "desc", "d", "errordesc", "", "flag", "0").getBoolean("flag"));
		// That passed case counts as the run's one success.
		assertEquals(1, call(runList, "getRunInfo", "runId", runId).getInt("success"));
		// The logs are read by the cycle's own pkId.
		assertTrue(call("/flex/logRunList.do", "readLogRun", "pageIndex", "1", "pageCount", "10", "exector", "", "startDate", "", "endDate", "", "cycleId", "" + cycle)
				.getBoolean("flag"));
	}

	/** Requirement edit: new name, remark and state are saved, and each change is listed in its history with old and new value. */
	@Test
	public void requirementEditAndHistory() throws Exception {
		int id = addReq("h6c edit").getInt("reqId");
		assertTrue(call(REQUIREMENTS, "saveReqAttributeInfo", "reqname", "h6c edited", "remark", "r2", "oldName", "h6c edit", "reqId", "" + id, "attribute", "[]", "reqState", "2",
				"priority", "1", "reqRbt", "1", "reqImpact", "0").getBoolean("flag"));
		assertEquals(2, call(REQUIREMENTS, "getAttributeValueByReqId", "reqId", "" + id, "reqObj", "{\"reqId\":" + id + "}").getInt("reqState"));
		// The first history entry is the name change.
		JSONObject h = call(REQUIREMENTS, "loadhistortyInfo", "reqId", "" + id, "update_date", "").getJSONArray("returnInfo").getJSONObject(0);
		assertEquals("h6c edit", h.getString("intialValue"));
		assertEquals("h6c edited", h.getString("updateValue"));
	}

	/** Manual scene steps: steps saved through TcSceneAction are read back, in order, by SceneServlet. */
	@Test
	public void manualSceneSteps() throws Exception {
		String scene = call(SCENES, "editScene", scene(addReq("h6c manual").getInt("reqId"), "h6c mscene")).getString("sceneId");
		assertTrue(call(SCENES, "addManualScene", "fk_scene_id", scene, "detail", "[{\"step\":\"open\",\"expectedResult\":\"shown\",\"description\":\"d\"}]", "precondition", "p")
				.getBoolean("flag"));
		JSONObject step = servlet("/servlet/SceneServlet", "queryManualScene", "fk_scene_id", scene).getJSONArray("returnInfo").getJSONObject(0);
		// Steps are numbered from 1 in the order they were saved.
		assertEquals("1", step.getString("sequence"));
		assertEquals("shown", step.getString("expectedResult"));
	}
}
