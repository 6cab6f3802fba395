package ixvavex.tcder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;

import com.ixvavex.testcenter.util.CommonUtils;
import com.ralrivo.tc.lang.LanguageBundle;

import flex.messaging.io.amf.ASObject;
import flex.messaging.io.amf.client.AMFConnection;
import flex.messaging.io.amf.client.exceptions.ServerStatusException;
import testcenter.harness.AppServer;

/**
 * The test-case designer's BlazeDS destinations (remoting-config.xml), called as the Flex
 * client calls them: BlazeDS's AMF client against /messagebroker/amf, one Flex session per test.
 * The design jobs run in the session the flex LoginAction sets up (administrator login, then the
 * project chosen), shared with the AMF client through the session cookie.
 */
public class TcderRemotingTest {

	static final int ADMIN = 94801, PROJECT = 94801;

	private AMFConnection amf;

	@Before
	public void connect() throws Exception {
		amf = new AMFConnection();
		// typed replies (beans, faults' Java exceptions) come back as ASObject maps
		amf.setInstantiateTypes(false);
		amf.connect(AppServer.start() + "/messagebroker/amf");
	}

	@After
	public void close() {
		amf.close();
	}

	static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter?useUnicode=true&characterEncoding=UTF-8", "testcenter", "testcenter");
	}

	static Object[] arr(Object o) {
		return o instanceof Collection ? ((Collection) o).toArray() : (Object[]) o;
	}

	/** POSTs a form to the flex LoginAction with the session cookie; returns the session cookie. */
	static String post(String cookie, String... fields) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < fields.length; i += 2)
			sb.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(AppServer.start() + "/login.do").openConnection();
		c.setRequestMethod("POST");
		c.setDoOutput(true);
		if (cookie != null)
			c.setRequestProperty("Cookie", cookie);
		try (OutputStream out = c.getOutputStream()) {
			out.write(sb.toString().getBytes("UTF-8"));
		}
		String body = new String(c.getInputStream().readAllBytes(), "UTF-8");
		assertTrue(body, body.contains("\"flag\":true"));
		String set = c.getHeaderField("Set-Cookie");
		return set != null ? set.split(";", 2)[0] : cookie;
	}

	private static boolean prepared;

	/** The administrator, the project and its schema testcenter_<pid> (TC_blank.sql), with one requirement. */
	static synchronized void prepare() throws Exception {
		if (prepared)
			return;
		clear();
		try (Connection c = db(); Statement st = c.createStatement()) {
			PreparedStatement ps = c.prepareStatement("INSERT INTO user_table (id,username,password,enabled,access_level,current_project_id) VALUES (?,'g8_admin',?,1,7,-1)");
			ps.setInt(1, ADMIN);
			ps.setString(2, CommonUtils.encrypt("pw", ADMIN));
			ps.executeUpdate();
			st.execute("INSERT INTO project_table (id,name,status,enabled,workflow) VALUES (" + PROJECT + ",'g8_tcd',1,1,1)");
			st.execute("CREATE DATABASE testcenter_" + PROJECT);
			st.execute("USE testcenter_" + PROJECT);
			String blank = new String(Files.readAllBytes(Paths.get("src/main/webapp/TC_blank.sql")), "UTF-8");
			for (String sql : blank.replaceAll("(?m)^--.*$", "").split(";"))
				if (sql.trim().length() > 0)
					st.execute(sql);
			st.execute("INSERT INTO requirement (rqid,project_id,name,parent_id,level,tier) VALUES (5," + PROJECT + ",'g8_req',0,1,'001')");
		}
		prepared = true;
	}

	@AfterClass
	public static void clear() throws Exception {
		try (Connection c = db(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM user_table WHERE id = " + ADMIN);
			st.execute("DELETE FROM project_table WHERE id = " + PROJECT);
			st.execute("DROP DATABASE IF EXISTS testcenter_" + PROJECT);
		}
		prepared = false;
	}

	/** Logs in through the flex LoginAction, hands its session to the AMF client and starts the design session. */
	private Map designSession(String... destinations) throws Exception {
		prepare();
		String cookie = post(null, "oper", "adminLogin", "username", "g8_admin", "password", "pw", "language", "zh_CN");
		post(cookie, "oper", "changeProject", "projectId", String.valueOf(PROJECT));
		amf.addHttpRequestHeader("Cookie", cookie);
		return (Map) amf.call("TCDPConfigOperBizImpl.initDefaultConfig", new ASObject());
	}

	/** Binds the test diagram (one path through one state, "登录") to requirement req; returns the path's time id. */
	private String boundDiagram(int req) throws Exception {
		amf.call("RequirementOperBizImpl.loadSubImageBeanAndSceneVo", PROJECT, req, 1);
		byte[] vkd = Files.readAllBytes(Paths.get("src/test/resources/diagram/flow.vkd"));
		assertEquals("success", amf.call("RequirementOperBizImpl.clickUploadUsecaseFileBindingToRequirementAction", vkd, "flow.vkd", "vkd"));
		Object[] images = arr(((Map) amf.call("RequirementOperBizImpl.loadSubImageBeanAndSceneVo", PROJECT, req, 1)).get("imageBeanList"));
		amf.call("RequirementOperBizImpl.clickImageBeanTableItem", ((Map) images[images.length - 1]).get("timeId"));
		Object[] paths = arr(amf.call("SceneOperBizImpl.imagetPathTreeItemOpenAction", ""));
		String path = (String) ((Map) paths[0]).get("timeId");
		amf.call("SceneOperBizImpl.imagePathTreeItemChangeAction", path);
		return path;
	}

	/** Binds a one-step CSV script (user = alice) to the diagram's item and designs the scene. */
	private Object designedScene() throws Exception {
		Object[] items = arr(amf.call("ScriptOperBizImpl.loadTCDImageItemVoList"));
		amf.call("ScriptOperBizImpl.loadTCDCsvBeanListAndImageByTCDScriptInfoId", ((Map) items[0]).get("timeId"));
		ASObject csv = new ASObject("ixvavex.tcder.bean.image.vo.TCDCsvBeanVo");
		csv.put("labelName", "user");
		csv.put("labelValue", "alice");
		csv.put("description", "name");
		csv.put("timeId", "");
		assertEquals("success", amf.call("ScriptOperBizImpl.bandHandelCSVToItemAction", new ArrayList(Arrays.asList(csv)), "script1"));
		return ((Map) amf.call("RestrictionOperBizImpl.initRestrictionDesingAction", "g8scene")).get("scene");
	}

	/** Project, user and language come from the login's Summary; the project's workspace folders are made. */
	@Test
	public void designSessionStartsFromTheLoginSummary() throws Exception {
		Map r = designSession();
		assertEquals(PROJECT, ((Number) r.get("projectId")).intValue());
		assertEquals("g8_admin", r.get("userName"));
		assertEquals("zh_CN", r.get("lang"));
		assertEquals(2, arr(r.get("exportTypeBeanList")).length);
		File dir = new File(AppServer.webRoot(), "file/" + PROJECT);
		assertTrue(new File(dir, "tcd_workspace").isDirectory());
		assertTrue(new File(dir, "tcd_tempFile").isDirectory());
	}

	/** Sub-requirements; a .vkd diagram bound to a requirement, listed, deleted. */
	@Test
	public void requirementDiagramBinding() throws Exception {
		designSession("ixvavex.tcder.biz.impl.RequirementOperBizImpl", "ixvavex.tcder.biz.impl.SceneOperBizImpl");
		assertEquals(1, arr(amf.call("RequirementOperBizImpl.loadSubRequirements", 0, PROJECT, 1)).length);
		boundDiagram(6);
		Object[] images = arr(((Map) amf.call("RequirementOperBizImpl.loadSubImageBeanAndSceneVo", PROJECT, 6, 1)).get("imageBeanList"));
		Map image = (Map) images[0];
		assertEquals("flow.vkd", image.get("imageName"));
		assertTrue(new File(AppServer.webRoot(), "file/" + PROJECT + "/tcd_workspace/1_" + PROJECT + "_6/scriptBandInfo.xml").isFile());
		assertEquals("success", amf.call("RequirementOperBizImpl.deleteBindingUsecaseFile", image.get("timeId")));
		assertEquals(images.length - 1, arr(((Map) amf.call("RequirementOperBizImpl.loadSubImageBeanAndSceneVo", PROJECT, 6, 1)).get("imageBeanList")).length);
	}

	/** Quick start binds the model the web application ships (QuickStartModel.vkd) to the requirement, with its one path. */
	@Test
	public void quickStartBindsTheShippedModel() throws Exception {
		designSession("ixvavex.tcder.biz.impl.RequirementOperBizImpl", "ixvavex.tcder.biz.impl.SceneOperBizImpl");
		amf.call("RequirementOperBizImpl.loadSubImageBeanAndSceneVo", PROJECT, 10, 1);
		assertEquals("success", amf.call("RequirementOperBizImpl.clickQuickStartBindingToRequirementAction", "zh_CN"));
		Object[] images = arr(((Map) amf.call("RequirementOperBizImpl.loadSubImageBeanAndSceneVo", PROJECT, 10, 1)).get("imageBeanList"));
		assertEquals("QuickStartModel.vkd", ((Map) images[images.length - 1]).get("imageName"));
		amf.call("RequirementOperBizImpl.clickImageBeanTableItem", ((Map) images[images.length - 1]).get("timeId"));
		assertEquals(1, arr(amf.call("SceneOperBizImpl.imagetPathTreeItemOpenAction", "")).length);
	}

	/** The data-pool tree: none in a project without data pools, then the project's two pools. */
	@Test
	public void dataPoolTree() throws Exception {
		designSession("ixvavex.tcder.biz.impl.RestrictionOperBizImpl");
		try (Connection c = db(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM testcenter_" + PROJECT + ".tc_dataport");
		}
		assertEquals(0, arr(amf.call("RestrictionOperBizImpl.loadDataPoolTree", "")).length);
		try (Connection c = db(); Statement st = c.createStatement()) {
			st.execute("INSERT INTO testcenter_" + PROJECT + ".tc_dataport (project_id,name,remark,useType) VALUES (" + PROJECT + ",'h20数据池甲','',0),(" + PROJECT + ",'h20数据池乙','',0)");
		}
		Object[] pools = arr(amf.call("RestrictionOperBizImpl.loadDataPoolTree", ""));
		assertEquals(2, pools.length);
		assertEquals("h20数据池甲", ((Map) pools[0]).get("name"));
		assertEquals(0, arr(amf.call("RestrictionOperBizImpl.loadDataPoolTree", "无此池")).length);
	}

	/** The diagram's path tree, the steps of a path with their Excel export, renaming the scene. */
	@Test
	public void scenePathsAndSteps() throws Exception {
		designSession("ixvavex.tcder.biz.impl.RequirementOperBizImpl", "ixvavex.tcder.biz.impl.SceneOperBizImpl");
		String path = boundDiagram(7);
		Map change = (Map) amf.call("SceneOperBizImpl.imagePathTreeItemChangeAction", path);
		Object[] steps = arr(change.get("list"));
		assertEquals(1, steps.length);
		assertEquals("登录", ((Map) steps[0]).get("imageItemText"));
		assertTrue(((byte[]) change.get("exportData")).length > 0);
		assertEquals("success", amf.call("SceneOperBizImpl.reNameScene", "g8scene", path));
	}

	/** A CSV script bound to an image item, exported as CSV and imported back. */
	@Test
	public void csvScriptBoundToItem() throws Exception {
		designSession("ixvavex.tcder.biz.impl.RequirementOperBizImpl", "ixvavex.tcder.biz.impl.SceneOperBizImpl",
				"ixvavex.tcder.biz.impl.ScriptOperBizImpl", "ixvavex.tcder.biz.impl.RestrictionOperBizImpl");
		boundDiagram(8);
		designedScene();
		Object[] items = arr(amf.call("ScriptOperBizImpl.loadTCDImageItemVoList"));
		assertEquals("script1", ((Map) items[0]).get("TCDScriptInfoName"));
		Map loaded = (Map) amf.call("ScriptOperBizImpl.loadTCDCsvBeanListAndImageByTCDScriptInfoId", ((Map) items[0]).get("timeId"));
		byte[] csv = (byte[]) loaded.get("exportData");
		assertEquals("user,alice,name", new String(csv, "UTF-8").trim());
		Object[] imported = arr(amf.call("ScriptOperBizImpl.importCSVFileAction", csv));
		assertEquals("alice", ((Map) imported[0]).get("labelValue"));
	}

	/** The scene designed from the path and its bound script; a constraint added and removed; its grouping and merging canvases; its manual-case canvas. */
	@Test
	public void sceneTestDataDesign() throws Exception {
		designSession("ixvavex.tcder.biz.impl.RequirementOperBizImpl", "ixvavex.tcder.biz.impl.SceneOperBizImpl",
				"ixvavex.tcder.biz.impl.ScriptOperBizImpl", "ixvavex.tcder.biz.impl.RestrictionOperBizImpl",
				"ixvavex.tcder.biz.impl.ConstraintConfigOperateBizImpl");
		boundDiagram(9);
		Map scene = (Map) designedScene();
		assertEquals(1, arr(scene.get("sceneImageItemVoList")).length);
		ASObject rule = new ASObject("ixvavex.tcder.bean.image.vo.TCDRestrictionBeanVo");
		rule.put("res_name", "user");
		rule.put("res_value", "alice");
		assertEquals(1, arr(amf.call("ConstraintConfigOperateBizImpl.addConstraint", rule)).length);
		assertEquals(0, arr(amf.call("ConstraintConfigOperateBizImpl.deleteConstraint", 0)).length);
		assertNotNull(amf.call("GroupConfigOperBizImpl.initGroupConfigCanvasAction"));
		assertNotNull(amf.call("MergeComponentOperBizImpl.initMergeComponentCanvasAs"));
		Map manual = (Map) amf.call("HandleTestCaseOperBizImpl.initHandleTestCaseDesignCanvasAction");
		assertEquals(1, arr(manual.get("handleTcdImageItemVoList")).length);
	}

	/** Cases generated from the scene, previewed as Excel, imported with the scene into testcenter_<pid>. */
	@Test
	public void casesGeneratedPreviewedAndImported() throws Exception {
		designSession("ixvavex.tcder.biz.impl.RequirementOperBizImpl", "ixvavex.tcder.biz.impl.SceneOperBizImpl",
				"ixvavex.tcder.biz.impl.ScriptOperBizImpl", "ixvavex.tcder.biz.impl.RestrictionOperBizImpl",
				"ixvavex.tcder.biz.impl.TestcaseOperBizImpl");
		boundDiagram(5);
		designedScene();
		Map cases = (Map) amf.call("TestcaseOperBizImpl.createTestcaseAction", 0);
		Object[] infos = arr(cases.get("testcaseInfoVoList"));
		assertEquals(1, infos.length);
		ASObject type = new ASObject("ixvavex.tcder.bean.ExportTypeBean");
		type.put("type", 1);
		type.put("textName", "");
		Map preview = (Map) amf.call("TestcaseOperBizImpl.clickPreviewExcelButtonAction", cases, type);
		assertEquals(4, ((Number) preview.get("columnNum")).intValue());
		((Map) infos[0]).put("select", true);
		Map r = (Map) amf.call("TestcaseOperBizImpl.clickImportToTCButtonAction", "g8scene", "2", "g8_admin",
				new ArrayList(Arrays.asList("g8root")), cases, true, 0, "g8_req", false, "", "");
		assertEquals("success", r.get("message"));
		try (Connection c = db(); Statement st = c.createStatement()) {
			ResultSet rs = st.executeQuery("SELECT s.scene_name, a.name, m.contant FROM testcenter_" + PROJECT + ".tc_req_scene s, testcenter_"
					+ PROJECT + ".allcase a, testcenter_" + PROJECT + ".manualcase m WHERE s.pk_id = " + r.get("createSceneId")
					+ " AND a.parent_id = " + r.get("caseGroupId") + " AND m.table_name = a.table_name");
			assertTrue(rs.next());
			assertEquals("g8scene", rs.getString(1));
			assertEquals(((Map) infos[0]).get("testcaseName"), rs.getString(2));
			assertEquals("name = [登录_user]", rs.getString(3));
		}
		// a scene of that name is there now: a second import is refused
		r = (Map) amf.call("TestcaseOperBizImpl.clickImportToTCButtonAction", "g8scene", "2", "g8_admin",
				new ArrayList(), cases, true, 0, "g8_req", false, "", "");
		assertEquals(LanguageBundle.translate("testcaseBiz.changeSceneName", "zh_CN"), r.get("message"));
	}

	/** The project's workspace searched by name finds the bound diagram under its requirement. */
	@Test
	public void workspaceSearch() throws Exception {
		designSession("ixvavex.tcder.biz.impl.RequirementOperBizImpl", "ixvavex.tcder.biz.impl.SceneOperBizImpl",
				"ixvavex.tcder.biz.impl.SearchComponentBizImpl");
		boundDiagram(5);
		Map tree = (Map) amf.call("SearchComponentBizImpl.search", "flow", true, true, true, true, PROJECT);
		Map images = (Map) arr(tree.get("children"))[0];
		assertTrue((String) images.get("name"), ((String) images.get("name")).endsWith("(1)"));
		Object[] reqs = arr(amf.call("SearchComponentBizImpl.getChildrenByParentId", 0, images.get("timeId")));
		assertTrue(((String) ((Map) reqs[0]).get("name")).startsWith("g8_req"));
	}

	/** Grouping and merging: a null relation list leaves the scene alone and reports success. */
	@Test
	public void nullRelationListsAreAccepted() throws Exception {
		assertEquals("success", amf.call("GroupConfigOperBizImpl.saveGroupConfigAction", (Object) null));
		assertEquals("success", amf.call("MergeComponentOperBizImpl.saveMergeConfigAction", (Object) null));
	}

	/** The grouping canvas reads the scene from the Flex session: before one is designed it faults. */
	@Test
	public void groupCanvasWithoutSceneFaults() throws Exception {
		try {
			amf.call("GroupConfigOperBizImpl.initGroupConfigCanvasAction");
			fail("no scene in the Flex session");
		} catch (ServerStatusException e) {
			// the NullPointerException comes back to the client as a fault
		}
	}
}
