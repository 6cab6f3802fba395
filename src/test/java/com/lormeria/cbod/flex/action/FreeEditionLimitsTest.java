package com.lormeria.cbod.flex.action;

import static org.junit.Assert.*;

import java.sql.Connection;
import java.sql.PreparedStatement;

import net.sf.json.JSONObject;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testcenter.harness.AppServer;

/**
 * The free edition's limits, as ProjectAction and UserAccountAction hand the Summary's free flag on:
 * at most 2 projects and 5 users. Under the refusing licence stand-in no session is free, so the
 * rule is driven one layer below the actions, with isFree set as a free session sets it.
 */
public class FreeEditionLimitsTest {

	@BeforeClass
	public static void rows() throws Exception {
		AppServer.start();
		// the messages in en_US, as a login with language en_US loads them
		com.ralrivo.tc.lang.LanguageBundle.loadBundle("en_US");
		// Clears leftovers from an interrupted run so the fixed ids below can be inserted.
		clear();
		try (Connection c = LoginActionTest.db()) {
			PreparedStatement ps = c.prepareStatement("INSERT INTO user_table (id,username,password,enabled,access_level,current_project_id) VALUES (?,?,'x',1,1,-1)");
			// Ids 94110 to 94114 make five users, so the limit is already reached.
			for (int i = 0; i < 5; i++) {
				ps.setInt(1, 94110 + i);
				ps.setString(2, "g4b_free" + i);
				ps.executeUpdate();
			}
			ps = c.prepareStatement("INSERT INTO project_table (id,name,status,enabled) VALUES (?,?,1,1)");
			// Ids 94120 and 94121 make two projects, the free limit.
			for (int i = 0; i < 2; i++) {
				ps.setInt(1, 94120 + i);
				ps.setString(2, "g4b_free" + i);
				ps.executeUpdate();
			}
		}
	}

	@AfterClass
	public static void clear() throws Exception {
		try (Connection c = LoginActionTest.db()) {
			// The sixth user is removed too, in case the refusal fails and the user is saved.
			c.createStatement().execute("DELETE FROM user_table WHERE id BETWEEN 94110 AND 94119 OR username='g4b_sixth'");
			c.createStatement().execute("DELETE FROM project_table WHERE id BETWEEN 94120 AND 94129");
		}
	}

	/** Calls the controller's method of that name by reflection. */
	static Object call(String controller, String method, Object... args) throws Exception {
		// The first public method with that name and parameter count is invoked on a new instance,
		// so overloads with the same count cannot be told apart.
		Class<?> c = Class.forName("com.lormeria.cbod.flex.requirement." + controller);
		for (java.lang.reflect.Method m : c.getMethods())
			if (m.getName().equals(method) && m.getParameterCount() == args.length)
				return m.invoke(c.getDeclaredConstructor().newInstance(), args);
		throw new NoSuchMethodException(method);
	}

	@Test
	public void sixthUserIsRefused() throws Exception {
		JSONObject p = new JSONObject();
		String[] f = { "id", "", "userName", "g4b_sixth", "realName", "six", "email", "", "password", "pw", "role", "1", "enable", "1" };
		for (int i = 0; i < f.length; i += 2)
			p.put(f[i], f[i + 1]);
		p.put("projectId", -1);
		p.put("isFree", true);
		// "en_US" selects the bundle loaded above, which holds the expected message.
		JSONObject r = (JSONObject) call("UserController", "saveUser", p, "en_US");
		assertFalse(r.getBoolean("flag"));
		assertEquals("Cannot more than five", r.getString("errorInfo"));
	}

	@Test
	public void thirdProjectIsRefused() throws Exception {
		JSONObject p = new JSONObject();
		p.put("isFree", true);
		p.put("lang", "en_US");
		JSONObject r = (JSONObject) call("ProjectController", "addProject", p);
		assertFalse(r.getBoolean("flag"));
		assertTrue(r.has("errorInfo"));
	}
}
