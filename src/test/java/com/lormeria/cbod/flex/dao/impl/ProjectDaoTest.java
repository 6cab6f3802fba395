package com.lormeria.cbod.flex.dao.impl;

import static org.junit.Assert.*;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Timestamp;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.hibernate.mapping.ProjectTable;

/**
 * A new project gets its own schema testcenter_&lt;id&gt;, loaded from the web application's
 * TC_blank.sql by the mysql client through the shell hibernate.cfg.xml names (sql.import.shell),
 * with the project row, its manager and the lock row copied in.
 */
public class ProjectDaoTest {

	/**
	 * Inserted at access level 5, and the project's user list is expected to keep that level.
	 */
	static final int PM = 94321;

	static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter", "testcenter", "testcenter");
	}

	/** Calls ProjectDao's method of that name by reflection. */
	static Object call(String method, Object... args) throws Exception {
		// A new ProjectDao is made for each call. The first public method with a matching name and
		// argument count is used.
		Class<?> c = Class.forName("com.lormeria.cbod.flex.dao.impl.ProjectDao");
		for (java.lang.reflect.Method m : c.getMethods())
			if (m.getName().equals(method) && m.getParameterCount() == args.length)
				try {
					return m.invoke(c.getDeclaredConstructor().newInstance(), args);
				} catch (InvocationTargetException e) {
					// Rethrows the cause, so callers see the SQLException itself. A cause that is
					// not an Exception makes this cast throw ClassCastException.
					throw (Exception) e.getCause();
				}
		throw new NoSuchMethodException(method);
	}

	@BeforeClass
	public static void manager() throws Exception {
		// Clears rows left by a failed run, since the plain INSERT below would fail on an existing
		// PM id.
		clear();
		try (Connection d = db()) {
			d.createStatement().execute("INSERT INTO user_table (id,username,password,enabled,access_level,current_project_id) VALUES (" + PM + ",'g3_pm','x',1,5,-1)");
		}
	}

	@AfterClass
	public static void clear() throws Exception {
		try (Connection d = db()) {
			// Matches both g3proj and g3proj2.
			ResultSet rs = d.createStatement().executeQuery("SELECT id FROM project_table WHERE name LIKE 'g3proj%'");
			while (rs.next()) {
				int id = rs.getInt(1);
				d.createStatement().execute("DROP DATABASE IF EXISTS testcenter_" + id);
				for (String t : new String[] { "project_user_list_table", "priority_table", "role_fun_group" })
					d.createStatement().execute("DELETE FROM " + t + " WHERE project_id = " + id);
				d.createStatement().execute("DELETE FROM project_table WHERE id = " + id);
			}
			// The manager is removed after the projects that name him.
			d.createStatement().execute("DELETE FROM user_table WHERE id = " + PM);
		}
	}

	static ProjectTable project() {
		ProjectTable p = new ProjectTable();
		p.setName("g3proj");
		p.setPro_code("G3P");
		p.setStatus((short) 1);
		p.setEnabled((short) 1);
		p.setViewState((short) 0);
		p.setAccessMin((short) 0);
		p.setWorkflow(1);
		p.setCreateDate(new Timestamp(System.currentTimeMillis()));
		p.setPro_pm("" + PM);
		p.setPro_testManager("" + PM);
		return p;
	}

	@Test
	public void projectGetsItsOwnSchemaFromTheBlankScript() throws Exception {
		// The web application root, ending in a slash, is passed to createProject as the place of
		// TC_blank.sql.
		String root = new File("src/main/webapp").getAbsolutePath() + "/";
		Integer id = (Integer) call("createProject", project(), root);
		assertTrue(id > 0);
		try (Connection d = db()) {
			String s = "testcenter_" + id;
			ResultSet rs = d.createStatement().executeQuery("SELECT name FROM " + s + ".project_table WHERE id = " + id);
			assertTrue(rs.next());
			assertEquals("g3proj", rs.getString(1));
			rs = d.createStatement().executeQuery("SELECT current_project_id FROM " + s + ".user_table WHERE id = " + PM);
			assertTrue(rs.next());
			// In the project's own copy of user_table, the manager's current project is the new
			// one.
			assertEquals(id.intValue(), rs.getInt(1));
			rs = d.createStatement().executeQuery("SELECT access_level FROM project_user_list_table WHERE project_id = " + id + " AND user_id = " + PM);
			assertTrue(rs.next());
			// The manager is listed in the main schema at the level he was inserted with.
			assertEquals(5, rs.getInt(1));
			rs = d.createStatement().executeQuery("SELECT module_id, isEnableLock FROM " + s + ".lock_manage WHERE project_id = " + id);
			assertTrue(rs.next());
			// The lock row is copied in with module_id 2 and locking off.
			assertEquals(2, rs.getInt(1));
			assertEquals(0, rs.getInt(2));
			// the rest of the blank project's tables are there, empty
			rs = d.createStatement().executeQuery("SELECT COUNT(*) FROM " + s + ".requirement");
			// The query throws if the requirement table is missing, so reaching this line shows
			// the table exists.
			assertTrue(rs.next());
		}
		// a second project under the same name (or code) is not created
		assertEquals(0, ((Integer) call("createProject", project(), root)).intValue());
	}

	@Test
	public void missingScriptUndoesTheProject() throws Exception {
		ProjectTable p = project();
		p.setName("g3proj2");
		p.setPro_code("G3Q");
		try {
			// No script exists under this directory. createProject must throw SQLException and
			// leave no project row with code G3Q.
			call("createProject", p, new File("target").getAbsolutePath() + "/nowhere/");
			// Reached only when createProject did not throw.
			fail();
		} catch (java.sql.SQLException expected) {
		}
		try (Connection d = db()) {
			assertFalse(d.createStatement().executeQuery("SELECT id FROM project_table WHERE pro_code = 'G3Q'").next());
		}
	}
}
