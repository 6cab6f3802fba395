package com.lormeria.cbod.flex.dao.impl;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A project's tasks at /flex/taskManage.do (TaskManageAction -> TaskWebAction -> TestCenterDaoImpl,
 * the tc_task tables of testcenter_&lt;id&gt;): a task is given to the project's people, follows
 * another task, is changed with each change kept in its history, and is deleted.
 */
public class TaskJobsTest {

	static FlexProject p;

	@BeforeClass
	public static void project() throws Exception {
		FlexProject.assumeActions("TaskManageAction");
		p = FlexProject.create("G3TASK");
	}

	@AfterClass
	public static void drop() throws Exception {
		if (p != null)
			p.drop();
	}

	/**
	 * The result is name/value pairs, each value right after its name; the callers below rely on
	 * that layout to replace or prepend values.
	 */
	static String[] task(String name, String resource, String preceding, String limit, String percent, String state) {
		return new String[] { "taskName", name, "remark", "about " + name, "principal", FlexProject.ADMIN_NAME, "resource", resource,
				"preceding", preceding, "taskTimeLimit", limit, "taskTimeLimitType", "1", "percent", percent, "priority", "1", "startDate",
				"2024-01-01", "endDate", "2024-01-05", "taskLastDateLimit", "2024-01-06", "taskDateType", "0", "taskDateLimit", "2024-01-06",
				"taskState", state, "taskType", "0" };
	}

	static JSONArray tasks() throws Exception {
		JSONObject r = p.call("/flex/taskManage.do", "loadTasks", "loadFlag", "0", "pageIndex", "1", "pageCount", "10");
		assertTrue(r.toString(), r.getBoolean("flag"));
		// With page size 10 and fewer tasks than that, the page holds every task, so its size must
		// equal total.
		assertEquals(r.getJSONArray("taskList").size(), r.getInt("total"));
		return r.getJSONArray("taskList");
	}

	@Test
	public void taskIsAssignedFollowedChangedWithHistoryAndDeleted() throws Exception {
		JSONObject users = p.call("/flex/taskManage.do", "queryUsers");
		// A user's id in this list is the user name, not a number.
		assertEquals(FlexProject.ADMIN_NAME, users.getJSONArray("userList").getJSONObject(0).getString("id"));

		String resource = "[{\"name\":\"" + FlexProject.ADMIN_NAME + "\",\"unit\":100,\"type\":1}]";
		JSONObject first = p.call("/flex/taskManage.do", "addTask", task("g3 design", resource, "[]", "2", "0", "0"));
		assertTrue(first.toString(), first.getBoolean("flag"));
		int id = first.getInt("id");
		// preceding lists the first task's id, making this task follow it.
		JSONObject second = p.call("/flex/taskManage.do", "addTask", task("g3 build", "[]", "[{\"id\":" + id + "}]", "1", "0", "0"));
		assertTrue(second.toString(), second.getBoolean("flag"));
		// taskId is a separate running number from id, one higher for each task added.
		assertEquals(first.getInt("taskId") + 1, second.getInt("taskId"));

		JSONArray list = tasks();
		assertEquals(2, list.size());
		// The later task is listed first, so the design task is at index 1.
		JSONObject t = list.getJSONObject(1);
		assertEquals("g3 design", t.getString("taskName"));
		assertEquals("2024-01-05", t.getString("endDate"));
		assertEquals(FlexProject.ADMIN_NAME, t.getString("creator"));
		JSONObject edit = p.call("/flex/taskManage.do", "queryTaskEditInfo", "id", "" + second.getInt("id"));
		// Each preList row is an array that holds the predecessor's name at index 1.
		assertEquals("g3 design", edit.getJSONArray("preList").getJSONArray(0).getString(1));

		String[] change = task("g3 design review", resource, "[]", "3", "50", "1");
		// updateTask takes the same pairs as addTask with an id pair in front, so the pairs are
		// shifted two places.
		String[] withId = new String[change.length + 2];
		withId[0] = "id";
		withId[1] = "" + id;
		System.arraycopy(change, 0, withId, 2, change.length);
		assertTrue(p.call("/flex/taskManage.do", "updateTask", withId).getBoolean("flag"));
		t = tasks().getJSONObject(1);
		assertEquals("g3 design review", t.getString("taskName"));
		assertEquals(50, t.getInt("percent"));
		assertEquals(1, t.getInt("taskState"));
		JSONArray history = p.call("/flex/taskManage.do", "queryTaskHistory", "id", "" + id).getJSONArray("historyList");
		JSONObject named = null;
		// A history entry of type 1 records the name change; if there are several, the last one is
		// kept.
		for (Object o : history)
			if (((JSONObject) o).getInt("type") == 1)
				named = (JSONObject) o;
		assertEquals("g3 design", named.getString("initValue"));
		assertEquals("g3 design review", named.getString("updateValue"));
		assertEquals(FlexProject.ADMIN_NAME, named.getString("updateUser"));

		assertTrue(p.call("/flex/taskManage.do", "deleteTask", "id", "" + second.getInt("id")).getBoolean("flag"));
		list = tasks();
		assertEquals(1, list.size());
		assertEquals(id, list.getJSONObject(0).getInt("id"));
	}

	@Test
	public void taskKeepsItsLastDateLimit() throws Exception {
		String[] t = task("g3 deadline", "[]", "[]", "1", "0", "0");
		// The value slot is the one right after its name.
		t[java.util.Arrays.asList(t).indexOf("taskLastDateLimit") + 1] = "2024-01-09";
		JSONObject added = p.call("/flex/taskManage.do", "addTask", t);
		assertTrue(added.toString(), added.getBoolean("flag"));
		try {
			JSONObject listed = null;
			for (Object o : tasks())
				if (((JSONObject) o).getInt("id") == added.getInt("id"))
					listed = (JSONObject) o;
			assertEquals("2024-01-09", listed.getString("taskLastDateLimit"));
			// taskDateLimit keeps its own value apart from taskLastDateLimit.
			assertEquals("2024-01-06", listed.getString("taskDateLimit"));
		} finally {
			// Deleting in finally keeps the task counts exact in the other test of this shared
			// project, whatever order the tests run in.
			assertTrue(p.call("/flex/taskManage.do", "deleteTask", "id", "" + added.getInt("id")).getBoolean("flag"));
		}
	}

	/** A review task on scenes gives each scene its reviewer, even where a case review holds the same user and id. */
	@Test
	public void sceneReviewIsKeptBesideACaseReviewOfTheSameIds() throws Exception {
		// a project of its own: the review tasks would join the task list of the tests above
		FlexProject q = FlexProject.create("G3TASKR");
		try (Connection c = FlexProject.db()) {
			// Both review tasks name the same id 9741 and the same user, yet the scene review
			// table must hold exactly one row for them.
			for (String type : new String[] { "4", "5" })
				assertTrue(q.call("/flex/taskManage.do", "createTask", "taskName", "g3 review " + type, "linkType", type, "startTime", "2024-01-01",
						"endTime", "2024-01-05", "status", "0", "taskDesc", "d", "moduleIdArr", "[9741]", "userIdArr", "[" + FlexProject.ADMIN + "]")
						.getBoolean("flag"));
			ResultSet rs = c.createStatement().executeQuery("SELECT COUNT(*) FROM " + q.schema() + ".tc_scene_review WHERE fk_scene_id = 9741 AND reviewer = '"
					+ FlexProject.ADMIN + "'");
			assertTrue(rs.next());
			assertEquals(1, rs.getInt(1));
		} finally {
			// q belongs to this test alone, so it is dropped here, even on failure, not in the
			// class teardown.
			q.drop();
		}
	}
}
