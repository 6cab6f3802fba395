/*
 * Declares a single permission check for a project and a run name, which may throw SQLException.
 */
package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;

import java.sql.SQLException;

public interface PermissionService extends UserDataHolder {
	boolean hasPermission(int projectId, String visitedRunName) throws SQLException;
}
