package com.lormeria.cbod.flex.dao.impl;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.ResultSet;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import com.hibernate.sessionfactory.HibernateSessionFactory;

import org.hibernate.jdbc.ConnectionWrapper;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A requirement's scenes and the manual cases made from a scene, as the Flex client makes them: the
 * scene at /flex/tcScene.do?oper=editScene (listed by SceneCaseDao), its cases with createHandCase
 * (SceneHandler -> SceneCaseDao and CaseFolderBuilder: under a case folder named after the
 * requirement path and the scene, each in its own case set table), and the case tree the case
 * module loads at /servlet/CaseServlet (loadCaseTree). Saving the scene's cases again renames the
 * kept ones, adds the new ones and deletes the dropped ones into the delete history.
 */
public class SceneCaseJobsTest {

	static FlexProject p;

	@BeforeClass
	public static void project() throws Exception {
		FlexProject.assumeActions("TcSceneAction", "RequirementAction");
		p = FlexProject.create("G3SCENE");
	}

	@AfterClass
	public static void drop() throws Exception {
		if (p != null)
			p.drop();
	}

	static JSONArray caseTree(int parentId) throws Exception {
		String body = p.admin.post("/servlet/CaseServlet", "oper", "loadCaseTree", "parentId", "" + parentId, "queryStr", "");
		assertEquals(body, 200, p.admin.status);
		return JSONObject.fromObject(body).getJSONArray("returnInfo");
	}

	static JSONObject byName(JSONArray a, String name) {
		for (int i = 0; i < a.size(); i++)
			if (a.getJSONObject(i).getString("name").equals(name))
				return a.getJSONObject(i);
		return null;
	}

	@Test
	public void sceneGetsItsCasesInItsOwnFolderAndKeepsThemInStep() throws Exception {
		int req = p.call("/flex/requirement.do", "addReqAttribute", "addType", "0", "reqName", "g3login", "reqRBT", "0", "reqState", "1",
				"reqPriority", "1", "attribute", "[]", "remark", "", "level", "1", "parentId", "0", "orderId", "1", "tier", "").getInt("reqId");
		JSONObject r = p.call("/flex/tcScene.do", "editScene", "reqId", "" + req, "sceneId", "", "sceneName", "g3wrong password", "sceneRBT", "0",
				"sceneCom", "2", "sceneMaster", "" + FlexProject.ADMIN, "fileName", "", "filePath", "", "sceneDesc", "three tries", "oldSceneName", "",
				"oldTargetSource", "");
		assertTrue(r.toString(), r.getBoolean("flag"));
		int scene = r.getInt("sceneId");
		assertEquals("scene_name_exist", p.call("/flex/tcScene.do", "editScene", "reqId", "" + req, "sceneId", "", "sceneName", "g3wrong password",
				"sceneRBT", "0", "sceneCom", "1", "sceneMaster", "", "fileName", "", "filePath", "", "sceneDesc", "", "oldSceneName", "",
				"oldTargetSource", "").getString("errorInfo"));

		r = p.call("/flex/tcScene.do", "createHandCase", "fk_scene_id", "" + scene, "data",
				"[{\"case_pk_id\":0,\"case_id\":\"g3 first try\"},{\"case_pk_id\":0,\"case_id\":\"g3 third try\"}]");
		assertTrue(r.toString(), r.getBoolean("flag"));
		int first = r.getInt("g3 first try"), third = r.getInt("g3 third try");

		JSONObject s = p.call("/flex/tcScene.do", "queryScene", "reqId", "" + req).getJSONArray("returnInfo").getJSONObject(0);
		assertEquals("g3wrong password", s.getString("sceneName"));
		assertEquals("three tries", s.getString("sceneDesc"));
		assertEquals(2, s.getInt("caseNum"));

		// the case tree: requirement folder > scene folder > the cases, each with its set table
		JSONObject reqFolder = byName(caseTree(0), "g3login");
		assertNotNull(reqFolder);
		JSONObject sceneFolder = byName(caseTree(reqFolder.getInt("id")), "g3wrong password");
		assertNotNull(sceneFolder);
		JSONArray cases = caseTree(sceneFolder.getInt("id"));
		assertEquals(2, cases.size());
		JSONObject c = byName(cases, "g3 first try");
		assertEquals(first, c.getInt("id"));
		assertEquals("" + scene, c.getString("fkSceneId"));
		assertEquals("g3login", c.getString("reqName"));
		assertTrue(c.getString("table_name").startsWith("Set"));
		assertEquals(sceneFolder.getString("tier") + "001", c.getString("tier"));

		// saved again: the first renamed, the third dropped, a second one added
		r = p.call("/flex/tcScene.do", "createHandCase", "fk_scene_id", "" + scene, "data",
				"[{\"case_pk_id\":" + first + ",\"case_id\":\"g3 first try, locked\"},{\"case_pk_id\":0,\"case_id\":\"g3 second try\"}]");
		assertTrue(r.toString(), r.getBoolean("flag"));
		cases = caseTree(sceneFolder.getInt("id"));
		assertEquals(2, cases.size());
		assertEquals(first, byName(cases, "g3 first try, locked").getInt("id"));
		assertNotNull(byName(cases, "g3 second try"));
		assertNull(byName(cases, "g3 third try"));
		JSONObject h = p.call("/flex/deleteHistory.do", "queryAll", "projectId", "" + p.id, "pageIndex", "1", "pageCount", "10", "objectName",
				"g3 third try");
		assertEquals(1, h.getInt("num"));
		try (Connection db = FlexProject.db()) {
			ResultSet rs = db.createStatement().executeQuery("SELECT COUNT(*) FROM " + p.schema() + ".allcase WHERE pk_id = " + third);
			rs.next();
			assertEquals(0, rs.getInt(1));
		}
	}

	static int count(String from) throws Exception {
		try (Connection db = FlexProject.db()) {
			ResultSet rs = db.createStatement().executeQuery("SELECT COUNT(*) FROM " + p.schema() + "." + from);
			rs.next();
			return rs.getInt(1);
		}
	}

	/**
	 * Deleting a scene whose case another connection keeps locked fails when the wait runs out, after
	 * the scene row itself was already deleted: the scene stays whole, and the same delete goes
	 * through once the case is free (its cases are then detached, fk_scene_id -1).
	 */
	@Test
	public void aSceneDeleteThatFailsLeavesTheSceneWhole() throws Exception {
		int req = p.call("/flex/requirement.do", "addReqAttribute", "addType", "0", "reqName", "g3logout", "reqRBT", "0", "reqState", "1",
				"reqPriority", "1", "attribute", "[]", "remark", "", "level", "1", "parentId", "0", "orderId", "1", "tier", "").getInt("reqId");
		JSONObject r = p.call("/flex/tcScene.do", "editScene", "reqId", "" + req, "sceneId", "", "sceneName", "g3idle logout", "sceneRBT", "0",
				"sceneCom", "2", "sceneMaster", "" + FlexProject.ADMIN, "fileName", "", "filePath", "", "sceneDesc", "", "oldSceneName", "",
				"oldTargetSource", "");
		assertTrue(r.toString(), r.getBoolean("flag"));
		int scene = r.getInt("sceneId");
		r = p.call("/flex/tcScene.do", "createHandCase", "fk_scene_id", "" + scene, "data", "[{\"case_pk_id\":0,\"case_id\":\"g3 idle ten minutes\"}]");
		assertTrue(r.toString(), r.getBoolean("flag"));
		int idle = r.getInt("g3 idle ten minutes");

		try (Connection other = FlexProject.db()) {
			other.setAutoCommit(false);
			other.createStatement().executeQuery("SELECT pk_id FROM " + p.schema() + ".allcase WHERE pk_id = " + idle + " FOR UPDATE");
			// the DAO works on this thread's session: its lock wait is cut to a second
			Connection dao = ((ConnectionWrapper) HibernateSessionFactory.getSession().connection()).getWrappedConnection();
			dao.createStatement().execute("SET SESSION innodb_lock_wait_timeout = 1");
			try {
				assertFalse(new SceneCaseDao().deleteScenes(p.id, new int[] { scene }));
			} finally {
				dao.createStatement().execute("SET SESSION innodb_lock_wait_timeout = DEFAULT");
				other.rollback();
			}
		}
		assertEquals(1, count("tc_req_scene WHERE pk_id = " + scene));
		assertEquals(1, count("allcase WHERE fk_scene_id = " + scene));

		assertTrue(new SceneCaseDao().deleteScenes(p.id, new int[] { scene }));
		assertEquals(0, count("tc_req_scene WHERE pk_id = " + scene));
		assertEquals(1, count("allcase WHERE fk_scene_id = -1 AND pk_id = " + idle));
	}
}
