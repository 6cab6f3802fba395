package com.ixvavex.testcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testcenter.harness.AppServer;

/** Roles (TcUserDwr, tcUser.do) and notice attachments (notice.do) in project 94909. */
public class RoleNoticeJobsTest {
	private static final String P = "testcenter_" + TestCenterFixture.PROJECT;
	private static AppServer.Client e;

	@BeforeClass
	public static void login() throws Exception {
		e = TestCenterFixture.editor();
		// Clearing before the tests as well removes rows left by an aborted run; otherwise the
		// first addRole of an existing "h20" name would be refused and the success assertions
		// would fail.
		clear();
	}

	@AfterClass
	public static void clear() throws Exception {
		try (Connection db = TestCenterFixture.db(); Statement st = db.createStatement()) {
			st.execute("DELETE FROM " + P + ".role WHERE name LIKE 'h20%'");
			st.execute("DELETE FROM " + P + ".roleuser WHERE rolename LIKE 'h20%'");
			st.execute("DELETE FROM tc_notices WHERE title LIKE 'h20%'");
		}
	}

	/** A DWR reply with its \\uXXXX escapes read back. */
	private static String dwr(String method, String... params) throws Exception {
		String r = TestCenterFixture.dwr(e, "TcUserDwr", method, params);
		java.util.regex.Matcher m = java.util.regex.Pattern.compile("\\\\u([0-9A-Fa-f]{4})").matcher(r);
		// StringBuffer is used because appendReplacement and appendTail also accept it on Java
		// versions before 9.
		StringBuffer b = new StringBuffer();
		while (m.find())
			m.appendReplacement(b, String.valueOf((char) Integer.parseInt(m.group(1), 16)));
		return m.appendTail(b).toString();
	}

	/** Two roles added through DWR are both in the role tree ("*"); a second role of a taken name is refused. */
	@Test
	public void rolesAreListedInTheTree() throws Exception {
		for (String role : new String[] { "h20角色甲", "h20角色乙" })
			assertTrue(dwr("addRole", "string:" + role, "string:c", "string:m", "string:cd", "string:md").contains("\"success\""));
		assertTrue(dwr("addRole", "string:h20角色甲", "string:c", "string:m", "string:cd", "string:md").contains("角色名已存在"));
		String tree = dwr("getTree", "string:*");
		assertTrue(tree, tree.contains("text=\"h20角色甲\"") && tree.contains("text=\"h20角色乙\""));
	}

	/** A role's user count (tcUser.do queryRoleInfo) counts the users bound to it (/flex/tcUser.do addUser). */
	@Test
	public void roleInfoCountsItsUsers() throws Exception {
		assertTrue(dwr("addRole", "string:h20r_count", "string:c", "string:m", "string:cd", "string:md").contains("\"success\""));
		for (String user : new String[] { "h20_u1", "h20_u2" })
			assertTrue(e.post("/flex/tcUser.do", "oper", "addUser", "roleName", "h20r_count", "name", user, "inCaseTabel", "", "outCaseTabel", "").contains("\"flag\":true"));
		// queryRoleInfo below is passed no role name, so the role it reports follows from this
		// call. Its argument is the role name followed by the addRole values, joined with
		// semicolons.
		dwr("getTree", "string:h20r_count;c;cd;m;md");
		String info = e.post("/tcUser.do", "method", "queryRoleInfo");
		assertTrue(info, info.contains("\"d_usercount\":\"2\""));
	}

	private static String upload(String name, String content, String folder) throws Exception {
		String b = "----h20";
		// Multipart framing: each part opens with "--" plus the boundary, the body closes with the
		// boundary plus "--", and lines end in CRLF. The body goes as UTF-8, so the Chinese
		// filename and content reach the server as UTF-8 bytes.
		String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"theFile\"; filename=\"" + name + "\"\r\nContent-Type: text/plain\r\n\r\n" + content + "\r\n--" + b + "--\r\n";
		return e.send("POST", "/notice.do?method=addNoticeFile&path=" + folder, "multipart/form-data; boundary=" + b, body.getBytes("UTF-8"));
	}

	/** Two files attached to a new notice are kept with it, listed and downloaded (notice.do addNoticeFile, doAdd, loadUploadFile, downloadFile). */
	@Test
	public void noticeAttachmentsAreListedAndDownloaded() throws Exception {
		upload("h20附件.txt", "第一份", "");
		upload("h20b.txt", "second", "");
		e.post("/notice.do", "method", "doAdd", "title", "h20通告", "contents", "有附件", "significance", "1", "status", "1");
		String pk;
		// max(pk_id) selects the newest notice of this title if more than one exists.
		try (Connection db = TestCenterFixture.db(); java.sql.ResultSet rs = db.createStatement().executeQuery("SELECT max(pk_id) FROM tc_notices WHERE title = 'h20通告'")) {
			rs.next();
			pk = rs.getString(1);
		}
		String files = e.post("/notice.do", "method", "loadUploadFile", "noticeId", pk);
		assertTrue(files, files.contains("\"filename\":\"h20附件.txt\"") && files.contains("\"filename\":\"h20b.txt\""));
		// filepath has the form "<digits>_<digits>", and the digits before the underscore name the
		// upload folder. "." does not match line breaks here, so the reply must be a single line.
		// Without a match the whole reply is returned and the download path is wrong.
		String folder = files.replaceAll(".*\"filename\":\"h20附件.txt\",\"filepath\":\"(\\d+)_\\d+\".*", "$1");
		assertEquals("第一份", e.post("/notice.do", "method", "downloadFile", "path", folder + "/h20附件.txt"));
		// Uploading the same filename again into the notice's folder is refused.
		assertTrue(upload("h20附件.txt", "again", folder).contains("该附件已存在"));
	}
}
