package com.ralrivo.tc.tester;

import static org.junit.Assert.*;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import testcenter.harness.AppServer;

/**
 * A web run of a test set (EXTExecutorAction, session key ETCExecutor) on the tester of
 * TesterLocatorTest, in project 94960.
 */
public class TestSetRunTest {

	static final int PROJECT = 94960;

	@BeforeClass
	public static void start() throws Exception {
		TesterLocatorTest.startTester();
		try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter?useUnicode=true&characterEncoding=UTF-8", "testcenter", "testcenter");
				Statement st = c.createStatement()) {
			st.execute("DELETE FROM project_table WHERE id = " + PROJECT);
			st.execute("DROP DATABASE IF EXISTS testcenter_" + PROJECT);
			st.execute("INSERT INTO project_table (id,name,status,enabled,workflow) VALUES (" + PROJECT + ",'h13d_proj',1,1,1)");
			st.execute("CREATE DATABASE testcenter_" + PROJECT);
			st.execute("USE testcenter_" + PROJECT);
			String blank = new String(Files.readAllBytes(Paths.get("src/main/webapp/TC_blank.sql")), "UTF-8");
			for (String sql : blank.replaceAll("(?m)^--.*$", "").split(";"))
				if (sql.trim().length() > 0)
					st.execute(sql);
		}
	}

	@AfterClass
	public static void stop() {
		TesterLocatorTest.stop();
	}

	@Test
	public void runsASetOnTheTester() throws Exception {
		AppServer.Client c = AppServer.admin();
		c.post("/login.do", "oper", "changeProject", "projectId", String.valueOf(PROJECT));
		assertEquals("{\"success\":\"0\"}", c.post("/extExecutor/prepare.do"));
		assertEquals("{\"json_logList\":[{\"runnerIp\":\"127.0.0.1\",\"runnerUser\":\"tester\",\"runnerType\":1}]}", c.post("/extExecutor/readclientinfo.do"));
		// released as the logout releases a session's run
		c.post("/extExecutor/cancel.do");
	}
}
