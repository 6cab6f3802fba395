package com.ixvavex.testcenter;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import testcenter.harness.AppServer;

/** Project 94909 (schema testcenter_94909 from TC_blank.sql) and an administrator's session in it. */
final class TestCenterFixture {
	static final int PROJECT = 94909;
	private static boolean made;

	static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter?useUnicode=true&characterEncoding=UTF-8", "testcenter", "testcenter");
	}

	/** A client logged in as the administrator, in project 94909. */
	static AppServer.Client session() throws Exception {
		synchronized (TestCenterFixture.class) {
			if (!made) {
				try (Connection c = db(); Statement st = c.createStatement()) {
					st.execute("DELETE FROM project_table WHERE id = " + PROJECT);
					st.execute("DROP DATABASE IF EXISTS testcenter_" + PROJECT);
					st.execute("INSERT INTO project_table (id,name,status,enabled,workflow) VALUES (" + PROJECT + ",'h9_proj',1,1,1)");
					st.execute("CREATE DATABASE testcenter_" + PROJECT);
					st.execute("USE testcenter_" + PROJECT);
					String blank = new String(Files.readAllBytes(Paths.get("src/main/webapp/TC_blank.sql")), "UTF-8");
					for (String sql : blank.replaceAll("(?m)^--.*$", "").split(";"))
						if (sql.trim().length() > 0)
							st.execute(sql);
					st.execute("INSERT INTO requirement (rqid,project_id,name,parent_id,level,tier,author,description,theme,created_user,created_date)"
							+ " VALUES (7," + PROJECT + ",'h9_req',0,1,'001','h9','a requirement','t','h9','2026-01-01')");
				}
				made = true;
			}
		}
		AppServer.Client c = AppServer.admin();
		c.post("/login.do", "oper", "changeProject", "projectId", String.valueOf(PROJECT));
		return c;
	}

	static final int EDITOR = 94911;

	/** A client logged in through the web login (/arLogin.do login2) as a user of project 94909 whose role grants every function. */
	static AppServer.Client editor() throws Exception {
		session();
		try (Connection c = db(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM user_table WHERE id = " + EDITOR);
			java.sql.PreparedStatement ps = c.prepareStatement("INSERT INTO user_table (id,username,password,enabled,access_level,current_project_id) VALUES (?,'h9b_editor',?,1,1,?)");
			ps.setInt(1, EDITOR);
			ps.setString(2, com.ixvavex.testcenter.util.CommonUtils.encrypt("pw", EDITOR));
			ps.setInt(3, PROJECT);
			ps.executeUpdate();
			st.execute("INSERT IGNORE INTO testcenter_" + PROJECT + ".priority_table (pk_id,project_id,priority_field,fun_group_name) VALUES (1," + PROJECT + ",'" + "1".repeat(80) + "','h9b_all')");
			st.execute("INSERT IGNORE INTO testcenter_" + PROJECT + ".role_fun_group (pk_id,project_id,fk_priority_id,username) VALUES (1," + PROJECT + ",1,'" + EDITOR + "')");
		}
		AppServer.Client c = AppServer.admin();
		c.post("/arLogin.do", "oper", "login2", "userName", "h9b_editor", "passWd", "pw");
		return c;
	}

	/** A client logged in through the web login as a user of project 94909 whose role grants no function. */
	static AppServer.Client reader() throws Exception {
		session();
		try (Connection c = db(); Statement st = c.createStatement()) {
			st.execute("DELETE FROM user_table WHERE id = " + (EDITOR + 1));
			java.sql.PreparedStatement ps = c.prepareStatement("INSERT INTO user_table (id,username,password,enabled,access_level,current_project_id) VALUES (?,'h9b_reader',?,1,1,?)");
			ps.setInt(1, EDITOR + 1);
			ps.setString(2, com.ixvavex.testcenter.util.CommonUtils.encrypt("pw", EDITOR + 1));
			ps.setInt(3, PROJECT);
			ps.executeUpdate();
			st.execute("INSERT IGNORE INTO testcenter_" + PROJECT + ".priority_table (pk_id,project_id,priority_field,fun_group_name) VALUES (2," + PROJECT + ",'" + "0".repeat(80) + "','h9b_none')");
			st.execute("INSERT IGNORE INTO testcenter_" + PROJECT + ".role_fun_group (pk_id,project_id,fk_priority_id,username) VALUES (2," + PROJECT + ",2,'" + (EDITOR + 1) + "')");
		}
		AppServer.Client c = AppServer.admin();
		c.post("/arLogin.do", "oper", "login2", "userName", "h9b_reader", "passWd", "pw");
		return c;
	}

	/** A DWR 2 plain call, as a page's engine.js makes it; params are typed DWR values (string:x, number:1). */
	static String dwr(AppServer.Client c, String script, String method, String... params) throws Exception {
		Field f = AppServer.Client.class.getDeclaredField("cookie");
		f.setAccessible(true);
		String cookie = (String) f.get(c);
		StringBuilder b = new StringBuilder("callCount=1\npage=/testcenter.jsp\nhttpSessionId=").append(cookie.substring(cookie.indexOf('=') + 1))
				.append("\nscriptSessionId=h9\nc0-scriptName=").append(script).append("\nc0-methodName=").append(method).append("\nc0-id=0\n");
		for (int i = 0; i < params.length; i++) {
			if (params[i].startsWith("array")) { // array:a|b|c, an array of strings; array2:a|b|c, an array holding that array
				String[] items = params[i].substring(params[i].indexOf(':') + 1).split("\\|", -1);
				StringBuilder refs = new StringBuilder();
				for (int j = 0; j < items.length; j++) {
					b.append("c0-e").append(i).append('_').append(j).append("=string:").append(URLEncoder.encode(items[j], "UTF-8").replace("+", "%20")).append('\n');
					refs.append(j > 0 ? "," : "").append("reference:c0-e").append(i).append('_').append(j);
				}
				if (params[i].startsWith("array2:")) {
					b.append("c0-e").append(i).append("=Array:[").append(refs).append("]\n");
					refs = new StringBuilder("reference:c0-e").append(i);
				}
				b.append("c0-param").append(i).append("=Array:[").append(refs).append("]\n");
				continue;
			}
			int k = params[i].indexOf(':');
			b.append("c0-param").append(i).append('=').append(params[i], 0, k + 1)
					.append(URLEncoder.encode(params[i].substring(k + 1), "UTF-8").replace("+", "%20")).append('\n');
		}
		b.append("batchId=0\n");
		return c.send("POST", "/dwr/call/plaincall/" + script + "." + method + ".dwr", "text/plain", b.toString().getBytes(StandardCharsets.UTF_8));
	}
}
