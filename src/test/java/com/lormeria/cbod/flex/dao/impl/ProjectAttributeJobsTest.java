package com.lormeria.cbod.flex.dao.impl;

import static org.junit.Assert.*;

import java.sql.Connection;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testcenter.harness.AppServer;

/**
 * The projects' additional attributes: defined by the administrator at /flex/projectAttribute.do
 * (ProjectAttributeAction -> ProjectAttributeService -> ProjectAttributeDao, porject_attribute and
 * project_attribute_relation of the main schema), given a value when a project is made or edited at
 * /flex/project.do (ProjectController -> ProjectAttributeRelationDao, ProjectTableValueDao: the value
 * in testcenter_&lt;id&gt;.project_table_value), and read back with the project. An attribute a project
 * uses is deleted only when the administrator confirms.
 */
public class ProjectAttributeJobsTest {

	static AppServer.Client admin;

	@BeforeClass
	public static void login() throws Exception {
		FlexProject.assumeActions("LoginAction", "ProjectAction", "ProjectAttributeAction");
		// Removes the G3ATTR project and any g3 attributes left by an earlier run.
		clear();
		admin = AppServer.admin();
	}

	@AfterClass
	public static void clear() throws Exception {
		// The project goes first, taking its schema and its attribute values with it.
		FlexProject.drop("G3ATTR");
		try (Connection c = FlexProject.db()) {
			// Relations must be deleted before their definitions. Once the definitions are gone,
			// this subquery matches nothing.
			c.createStatement().execute("DELETE FROM project_attribute_relation WHERE attributeid IN (SELECT id FROM porject_attribute WHERE name LIKE 'g3%')");
			c.createStatement().execute("DELETE FROM porject_attribute WHERE name LIKE 'g3%'");
		}
	}

	static JSONObject attribute(JSONArray a, int id) {
		for (int i = 0; i < a.size(); i++)
			if (a.getJSONObject(i).getInt("id") == id)
				return a.getJSONObject(i);
		return null;
	}

	static JSONArray definitions() throws Exception {
		// A projectId of "0" asks for the definitions kept outside any project.
		return FlexProject.call(admin, "/flex/projectAttribute.do", "getAllProjectAttribute", "projectId", "0").getJSONArray("allProjectAtts");
	}

	@Test
	public void attributeIsDefinedValuedByAProjectAndDeletedOnConfirmation() throws Exception {
		assertTrue(FlexProject.call(admin, "/flex/projectAttribute.do", "addProjectAtt", "name", "g3budget", "type", "1", "defaultValue", "0",
				"description", "money", "projectId", "0").getBoolean("flag"));
		// Stays -1 when "g3budget" is not listed, which fails the next assertion.
		int id = -1;
		for (Object o : definitions())
			if (((JSONObject) o).getString("name").equals("g3budget"))
				id = ((JSONObject) o).getInt("id");
		assertTrue(id > 0);
		assertEquals("money", attribute(definitions(), id).getString("description"));

		// Made in the AppServer administrator's session and managed by AppServer.ADMIN_ID. The
		// attribute field is a JSON array of id, value and orderId.
		JSONObject r = FlexProject.call(admin, "/flex/project.do", "addProjectNew", "name", "G3ATTR", "status", "1", "enable", "1", "proCode", "G3ATTR",
				"proInfo", "", "proType", "1", "parentSystem", "0", "pm", "" + AppServer.ADMIN_ID, "testManager", "" + AppServer.ADMIN_ID,
				"testType", "1", "scope", "1", "attribute", "[{\"id\":" + id + ",\"value\":\"5000\",\"orderId\":1}]");
		assertTrue(r.toString(), r.getBoolean("flag"));
		int project = r.getInt("id");
		JSONObject a = attribute(FlexProject.call(admin, "/flex/project.do", "searchProjectAtts", "projectId", "" + project).getJSONArray("attList"), id);
		assertEquals("5000", a.getString("value"));
		assertEquals("g3budget", a.getString("name"));
		// column_seq places the value in project_table_value. It is sent back on update so that
		// the same value is replaced.
		int column = a.getInt("column_seq");

		// Both projectId and id carry the project's id.
		r = FlexProject.call(admin, "/flex/project.do", "updateProjectNew", "projectId", "" + project, "id", "" + project, "name", "G3ATTR", "status",
				"1", "enable", "1", "proCode", "G3ATTR", "proInfo", "", "proType", "1", "parentSystem", "0", "pm", "" + AppServer.ADMIN_ID,
				"testManager", "" + AppServer.ADMIN_ID, "testType", "1", "scope", "1", "remark", "", "attribute",
				"[{\"id\":" + id + ",\"value\":\"7000\",\"orderId\":1,\"column_seq\":" + column + "}]");
		assertTrue(r.toString(), r.getBoolean("flag"));
		assertEquals("7000", attribute(FlexProject.call(admin, "/flex/project.do", "searchProjectAtts", "projectId", "" + project)
				.getJSONArray("attList"), id).getString("value"));

		assertTrue(FlexProject.call(admin, "/flex/projectAttribute.do", "updateProjectAtt", "id", "" + id, "name", "g3cost", "type", "1",
				"defaultValue", "1", "description", "cost", "projectId", "0").getBoolean("flag"));
		// Renaming keeps the attribute's id.
		assertEquals("g3cost", attribute(definitions(), id).getString("name"));

		// in use: kept until the administrator confirms
		r = FlexProject.call(admin, "/flex/projectAttribute.do", "deleteProjectAtt", "id", "" + id, "sure", "notsure", "projectId", "0");
		assertFalse(r.getBoolean("flag"));
		assertTrue(r.getBoolean("exist"));
		assertNotNull(attribute(definitions(), id));
		// With "sure", the definition is deleted even though a project uses it.
		assertTrue(FlexProject.call(admin, "/flex/projectAttribute.do", "deleteProjectAtt", "id", "" + id, "sure", "sure", "projectId", "0")
				.getBoolean("flag"));
		assertNull(attribute(definitions(), id));
		// Deleting the definition also removes the project's value for it.
		assertEquals(0, FlexProject.call(admin, "/flex/project.do", "searchProjectAtts", "projectId", "" + project).getJSONArray("attList").size());
	}
}
