package com.ixvavex.testcenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import testcenter.harness.AppServer;

/** The test center's editing jobs in project 94909. */
public class TestCenterEditTest {
	private static AppServer.Client c;

	@BeforeClass
	public static void login() throws Exception {
		c = TestCenterFixture.session();
	}

	/** A scene is added to a requirement (a second of the same name is "exist"), listed with it and deleted. */
	@Test
	public void sceneIsAddedAndQueried() throws Exception {
		String[] scene = { "method", "addScene", "reqId", "7", "sceneName", "h9b_scene", "sceneRBT", "2", "sceneMaster", "h9", "sceneCom", "1", "sceneDesc", "d", "fileName", "", "filePath", "" };
		assertEquals("{\"info\":\"success\"}", c.post("/tcScene.do", scene));
		assertEquals("{\"info\":\"exist\"}", c.post("/tcScene.do", scene));
		String list = c.post("/tcScene.do", "method", "queryScene", "reqId", "7");
		assertTrue(list, list.contains("\"sceneName\":\"h9b_scene\""));
		String id = list.replaceAll(".*\"sceneId\":\"(\\d+)\",\"sceneName\":\"h9b_scene\".*", "$1");
		assertEquals("{\"info\":\"success\"}", c.post("/tcScene.do", "method", "deleteScene", "reqId", "7", "sceneId", id, "targetSource", ""));
		assertEquals("{\"objList\":[]}", c.post("/tcScene.do", "method", "queryScene", "reqId", "7"));
	}
}
