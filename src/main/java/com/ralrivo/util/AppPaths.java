package com.ralrivo.util;

import java.io.File;

import com.ralrivo.tc.config.TestCenterState;

/**
 * Folders of the test center's own files (tc.bsh and the test scripts): the folder of the
 * tc_runner.xml that StateLoader loaded at start (WEB-INF/testcenterConfig).
 */
public class AppPaths {

	public static String getBasePath() {
		// getAbsoluteFile gives a relative filePath a parent folder. The parent is null only for a
		// root path, and then "." is used.
		File parent = new File(TestCenterState.filePath).getAbsoluteFile().getParentFile();
		return parent == null ? "." : parent.getPath();
	}

	/**
	 * Same folder as getBasePath.
	 */
	public static String getHomeDir() {
		return getBasePath();
	}
}
