package com.lormeria.cbod.flex.dm.action;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.ixvavex.scm.svn.Impl.SVNClientUtils;
import com.ixvavex.testcenter.util.CommonUtils;

import testcenter.harness.AppServer;

/**
 * Document management over HTTP: categories (/tcCate.do), directories (/tcDir.do) and documents
 * (/tcDoc.do) kept in Subversion (a file:// repository made for the test), as an administrator
 * logged in through /login.do.
 */
public class DocumentActionsTest {

	/**
	 * A fixed id, so clear() finds the row again; the stored password is CommonUtils.encrypt of
	 * "pw" with this id, the form the login below accepts.
	 */
	static final int ADMIN = 94301;
	static AppServer.Client c;
	static String scmConfig;

	static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter", "testcenter", "testcenter");
	}

	@BeforeClass
	public static void login() throws Exception {
		AppServer.start();
		// Under target, so the repository stays with the build output.
		File dir = Files.createTempDirectory(new File("target").toPath(), "dm").toFile().getAbsoluteFile();
		// Needs svnadmin on the PATH; a non-zero exit stops the class before any request.
		assertEquals(0, new ProcessBuilder("svnadmin", "create", new File(dir, "repo").getPath()).inheritIO().start().waitFor());
		File cfg = new File(dir, "scm_config.properties");
		try (FileWriter w = new FileWriter(cfg)) {
			// Points the documents at the fresh repository; the root path inside it is left empty.
			w.write("scm.url=file://" + dir.getPath() + "/repo\nscm.repository.root=\n");
		}
		// The old configuration path is kept so scm() can put it back for later test classes in
		// the same JVM.
		scmConfig = SVNClientUtils.DEFAULT_CFG_DIR;
		SVNClientUtils.DEFAULT_CFG_DIR = cfg.getPath();
		// Reloading reads the properties from the new path; scm() does the same in reverse.
		SVNClientUtils.loadSVNProperty();
		// Clears leftovers, including a user row with the same id, which would clash with the
		// insert.
		clear();
		try (Connection d = db()) {
			d.createStatement().execute("INSERT INTO user_table (id,username,password,enabled,access_level,current_project_id) VALUES (" + ADMIN
					+ ",'g3_dm_admin','" + CommonUtils.encrypt("pw", ADMIN) + "',1,7,-1)");
		}
		c = AppServer.client();
		JSONObject r = JSONObject.fromObject(c.post("/login.do", "oper", "adminLogin", "username", "g3_dm_admin", "password", "pw", "language", "zh_CN"));
		assertTrue(r.toString(), r.getBoolean("flag"));
	}

	@AfterClass
	public static void scm() {
		// Null when setup stopped before the swap; then there is nothing to restore.
		if (scmConfig != null) {
			SVNClientUtils.DEFAULT_CFG_DIR = scmConfig;
			SVNClientUtils.loadSVNProperty();
		}
	}

	@AfterClass
	public static void clear() throws Exception {
		try (Connection d = db()) {
			d.createStatement().execute("DELETE FROM user_table WHERE id = " + ADMIN);
			// Documents go before directories and categories, which they point at by id.
			d.createStatement().execute("DELETE FROM documentinfo WHERE docName LIKE 'g3%'");
			d.createStatement().execute("DELETE FROM directoryinfo WHERE dirName LIKE 'g3%'");
			d.createStatement().execute("DELETE FROM categoryinfo WHERE cateName LIKE 'g3%'");
		}
	}

	/**
	 * Every request carries the action's method name first, then the given name/value pairs.
	 */
	static JSONObject call(String path, String method, String... fields) throws Exception {
		String[] all = new String[fields.length + 2];
		all[0] = "method";
		all[1] = method;
		System.arraycopy(fields, 0, all, 2, fields.length);
		return JSONObject.fromObject(c.post(path, all));
	}

	static JSONObject addDir(String name, int parentId, String parentTier) throws Exception {
		JSONObject d = new JSONObject();
		d.put("dirName", name);
		d.put("description", "");
		d.put("parentId", parentId);
		d.put("parentTier", parentTier);
		d.put("service", "");
		return call("/tcDir.do", "addDir", "dirObj", d.toString());
	}

	static JSONObject upload(JSONObject docObj, String text) throws Exception {
		// The boundary must not occur in the uploaded text.
		String boundary = "g3boundary";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + docObj.getString("fileName")
				+ "\"\r\nContent-Type: text/plain\r\n\r\n" + text + "\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		// The document's fields travel URL-encoded in the query string, as the body is taken by
		// the file.
		String r = c.send("POST", "/tcDoc.do?method=upLoadFile&docObj=" + URLEncoder.encode(docObj.toString(), "UTF-8"),
				"multipart/form-data; boundary=" + boundary, body.toByteArray());
		// Only the docObj part of the answer is returned; it carries info and id.
		return JSONObject.fromObject(r).getJSONObject("docObj");
	}

	@Test
	public void categoriesAreAddedRenamedAndDeletedByUniqueName() throws Exception {
		JSONObject cate = new JSONObject();
		cate.put("cateName", "g3cat");
		cate.put("description", "d");
		JSONObject r = call("/tcCate.do", "addCate", "cateObj", cate.toString());
		assertEquals("success", r.getString("info"));
		int id = r.getInt("cateId");
		// The same category name again is answered isExist.
		assertEquals("isExist", call("/tcCate.do", "addCate", "cateObj", cate.toString()).getString("info"));

		JSONObject list = call("/tcCate.do", "getAllCate");
		// session "true" shows the login still holds.
		assertEquals("true", list.getString("session"));
		assertTrue(list.getJSONArray("jsonArr").toString().contains("\"g3cat\""));

		JSONObject up = new JSONObject();
		up.put("cateId", id);
		up.put("oldCateName", "g3cat");
		up.put("cateName", "g3cat2");
		up.put("description", "d2");
		assertEquals("success", call("/tcCate.do", "upCate", "cateObj", up.toString()).getString("info"));
		// keeping its own name is no clash
		up.put("oldCateName", "g3cat2");
		assertEquals("success", call("/tcCate.do", "upCate", "cateObj", up.toString()).getString("info"));

		JSONObject del = new JSONObject();
		del.put("cateId", id);
		assertEquals("success", call("/tcCate.do", "delCate", "cateObj", del.toString()).getString("info"));
	}

	@Test
	public void directoriesFormATreeWithTierCodesAndUniqueNamesUnderAParent() throws Exception {
		JSONObject root = addDir("g3root", 0, "");
		assertEquals("success", root.getString("info"));
		JSONObject child = addDir("g3child", root.getInt("dirId"), root.getString("tier"));
		// A child's tier is its parent's followed by three digits, 001 for the first child.
		assertEquals(root.getString("tier") + "001", child.getString("tier"));
		// Names are unique under one parent.
		assertEquals("isExist", addDir("g3child", root.getInt("dirId"), root.getString("tier")).getString("info"));

		JSONArray tree = call("/tcDir.do", "getDir").getJSONArray("jsonArr");
		JSONObject found = null;
		for (int i = 0; i < tree.size(); i++)
			if (tree.getJSONObject(i).getInt("dirId") == root.getInt("dirId"))
				found = tree.getJSONObject(i);
		assertNotNull(found);
		assertEquals("g3child", found.getJSONArray("children").getJSONObject(0).getString("dirName"));

		JSONArray ids = new JSONArray();
		ids.add(child.getInt("dirId"));
		ids.add(root.getInt("dirId"));
		assertEquals("success", call("/tcDir.do", "delDir", "idArr", ids.toString()).getString("info"));
	}

	@Test
	public void documentIsUploadedVersionedReadAndDeleted() throws Exception {
		JSONObject dir = addDir("g3docs", 0, "");
		JSONObject doc = new JSONObject();
		doc.put("fileName", "g3note.txt");
		// flag 1 adds a new document; flag 0 with docId, further down, adds a version to it.
		doc.put("flag", 1);
		doc.put("cateId", 0);
		doc.put("cateName", "");
		doc.put("dirId", dir.getInt("dirId"));
		doc.put("dirName", "g3docs");
		doc.put("docName", "g3note.txt");
		doc.put("docType", "txt");
		// The size of the text "v1": two bytes.
		doc.put("docSize", "2");
		doc.put("description", "");
		doc.put("svnFileDirPath", "g3docs");
		doc.put("logMessege", "add");
		JSONObject r = upload(doc, "v1");
		assertEquals(r.toString(), "success", r.getString("info"));
		int docId = r.getInt("id");

		// a second upload of the same name is a new version of the document
		JSONArray names = new JSONArray();
		names.add("g3note.txt");
		// Answers those names from fileNameArr that are already present in the directory.
		JSONObject check = call("/tcDoc.do", "checkFileName", "dirId", "" + dir.getInt("dirId"), "fileName", "g3note.txt", "fileNameArr", names.toString());
		assertEquals(names, check.getJSONArray("existFileNameArr"));
		doc.put("flag", 0);
		doc.put("docId", docId);
		doc.put("logMessege", "edit");
		assertEquals("success", upload(doc, "v2").getString("info"));

		JSONObject q = new JSONObject();
		q.put("dirId", dir.getInt("dirId"));
		q.put("dirName", "g3docs");
		q.put("fileName", "g3note.txt");
		// Version -1 reads the newest, as the v2 contents below show.
		q.put("version", -1);
		assertEquals(2, call("/tcDoc.do", "getDocHistory", "docObj", q.toString()).getJSONArray("jsonArr").size());
		// The contents come back with a trailing newline the upload did not have.
		assertEquals("v2\n", call("/tcDoc.do", "getFileContents", "docObj", q.toString()).getString("contents"));

		JSONObject del = new JSONObject();
		del.put("docId", docId);
		// This path starts with a slash, unlike svnFileDirPath.
		del.put("docPath", "/g3docs");
		del.put("docName", "g3note.txt");
		assertEquals("success", call("/tcDoc.do", "delDocFile", "docObj", del.toString()).getString("info"));
		// After deletion the name is free again in the directory.
		assertEquals(0, call("/tcDoc.do", "checkFileName", "dirId", "" + dir.getInt("dirId"), "fileName", "g3note.txt", "fileNameArr", names.toString())
				.getJSONArray("existFileNameArr").size());
	}

	@Test
	public void categoryOrDirectoryHoldingADocumentIsKept() throws Exception {
		JSONObject cate = new JSONObject();
		cate.put("cateName", "g3full");
		cate.put("description", "");
		int cateId = call("/tcCate.do", "addCate", "cateObj", cate.toString()).getInt("cateId");
		JSONObject dir = addDir("g3full", 0, "");
		try (Connection d = db()) {
			// The row alone, with no file in the repository, is enough to hold both the category
			// and the directory.
			d.createStatement().execute("INSERT INTO documentinfo (cateId, dirId, docName) VALUES (" + cateId + "," + dir.getInt("dirId") + ",'g3held.txt')");
		}
		JSONObject del = new JSONObject();
		del.put("cateId", cateId);
		// ExistFile refuses deleting a category that still has a document.
		assertEquals("ExistFile", call("/tcCate.do", "delCate", "cateObj", del.toString()).getString("info"));
		JSONObject ids = new JSONObject();
		ids.put("dirIdArr", new int[] { dir.getInt("dirId") });
		// Directories are checked before deletion, by a list of ids.
		assertEquals("ExistFile", call("/tcDir.do", "checkExistFile", "dirObj", ids.toString()).getString("info"));
	}
}
