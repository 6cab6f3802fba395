package com.lormeria.cbod.bootstrap;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import testcenter.harness.AppServer;

/**
 * The start (SimpleWorkflowInitServlet -> AppInitializer.initialize) with the licence library that can
 * be had here, the refusing stand-in in WEB-INF/lisr: the refusal is logged and no loading step runs.
 * Skipped while AppInitializer is not in the build.
 */
public class AppInitializerTest {

	@Test
	public void refusedLicenceIsLoggedAndNothingIsLoaded() throws Exception {
		Class<?> c;
		try {
			c = Class.forName("com.lormeria.cbod.bootstrap.AppInitializer");
		} catch (ClassNotFoundException e) {
			c = null;
		}
		assumeTrue("AppInitializer not in the build", c != null);
		AppServer.start();
		Object initializer = c.getDeclaredConstructor().newInstance();
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true, "UTF-8"));
		try {
			assertTrue((Boolean) c.getMethod("initialize", String.class).invoke(initializer, AppServer.webRoot().getAbsolutePath()));
		} finally {
			System.setOut(out);
		}
		String text = log.toString("UTF-8");
		assertTrue(text, text.contains("license服务配置失败"));
		assertFalse(text, text.contains("加载版本管理的配置"));
		assertFalse(text, text.contains("初始化工作流"));
	}
}
