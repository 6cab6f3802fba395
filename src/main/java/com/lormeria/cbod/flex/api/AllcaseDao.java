/*
 * Declares two project-scoped case queries that may throw SQLException, plus default methods under
 * other names that forward to them unchanged.
 */
package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.Vector;

public interface AllcaseDao extends UserDataHolder {

	Vector queryAllcases(Set allParent, Integer projectId) throws SQLException;

	List queryCasesByKeys(List topLevel, List allLevel, Integer projectId) throws SQLException;

	// the names the callers use

	default Vector queryTreeRoots(Set allParent, Integer projectId) throws SQLException {
		// Passes the same parent set and project id straight to queryAllcases and returns its
		// Vector.
		return queryAllcases(allParent, projectId);
	}

	/**
	 * Alias of queryCasesByKeys, keeping the same argument order.
	 */
	default List buildCaseTree(List topLevel, List allLevel, Integer projectId) throws SQLException {
		return queryCasesByKeys(topLevel, allLevel, projectId);
	}
}
