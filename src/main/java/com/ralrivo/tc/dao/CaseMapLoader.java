/*
 * Declares a session-aware loader that returns a Map for a test-case tree and a project, read over
 * a supplied JDBC connection.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.testcase.TestCaseNode;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.Map;

public interface CaseMapLoader extends SessionAware {

	public abstract Map loadCaseMap(TestCaseNode root, Integer projectId, Connection con) throws SQLException;

	// 新运行开始前调用；数据池每次由 loadCaseMap 重新读出，不留缓存
	public abstract void resetCaseMap(Integer projectId);

}
