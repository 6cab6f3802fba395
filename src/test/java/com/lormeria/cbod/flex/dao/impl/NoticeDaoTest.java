package com.lormeria.cbod.flex.dao.impl;

import static org.junit.Assert.*;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A project's notices at /flex/noticeManage.do (NoticeManageAction -> NoticeAction -> NoticeDao, in
 * testcenter_&lt;id&gt;.tc_notices): added, listed (all, or only the published ones), edited and deleted.
 */
public class NoticeDaoTest {

	static FlexProject p;

	@BeforeClass
	public static void project() throws Exception {
		FlexProject.assumeActions("NoticeManageAction");
		// create() also skips the class unless LoginAction and ProjectAction are present. A fresh
		// project starts with no notices.
		p = FlexProject.create("G3NOTICE");
	}

	@AfterClass
	public static void drop() throws Exception {
		// p is null when create() was skipped or failed.
		if (p != null)
			p.drop();
	}

	/**
	 * An isEnable of "0" lists every notice and "1" only the published ones. "nlist" is absent
	 * when the list is empty.
	 */
	static JSONArray list(String isEnable) throws Exception {
		JSONObject r = p.call("/flex/noticeManage.do", "queryAll", "pageIndex", "1", "pageCount", "10", "isEnable", isEnable);
		assertTrue(r.getBoolean("flag"));
		return r.has("nlist") ? r.getJSONArray("nlist") : new JSONArray();
	}

	@Test
	public void noticeIsAddedListedEditedAndDeleted() throws Exception {
		JSONObject r = p.call("/flex/noticeManage.do", "noticeAdd", "title", "release", "content", "friday", "significance", "1", "status", "1");
		assertTrue(r.toString(), r.getBoolean("flag"));
		int id = r.getInt("id");
		// The author recorded is the user name of the session that added the notice.
		assertEquals(FlexProject.ADMIN_NAME, r.getString("userName"));

		JSONArray all = list("0");
		assertEquals(1, all.size());
		JSONObject n = all.getJSONObject(0);
		// The list gives the notice's id under "pid".
		assertEquals(id, n.getInt("pid"));
		assertEquals("release", n.getString("title"));
		assertEquals("friday", n.getString("content"));
		assertEquals(FlexProject.ADMIN_NAME, n.getString("createUser"));
		// published (status 1): listed among the published ones too
		assertEquals(1, list("1").size());

		r = p.call("/flex/noticeManage.do", "editNotice", "pid", "" + id, "title", "release moved", "content", "monday", "significance", "2",
				"status", "0", "modifiedDate", "");
		assertTrue(r.toString(), r.getBoolean("flag"));
		n = list("0").getJSONObject(0);
		assertEquals("release moved", n.getString("title"));
		assertEquals("monday", n.getString("content"));
		assertEquals(2, n.getInt("significance"));
		assertEquals(0, n.getInt("status"));
		// withdrawn: no longer among the published ones
		assertEquals(0, list("1").size());

		// "pids" carries the ids to delete, and here there is only one.
		assertTrue(p.call("/flex/noticeManage.do", "deleteNotice", "pids", "" + id).getBoolean("flag"));
		assertEquals(0, list("0").size());
	}
}
