/*
 * Declares role operations: updating a role's users and module lists, and listing roles over a
 * Connection supplied by the caller, with default aliases that forward to them unchanged.
 */
package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;

import java.sql.Connection;
import java.util.List;
import java.util.Vector;

public interface DataPortDao extends UserDataHolder {

	void updateRoleUsers(String roleName, String currUserName, String lastUserName, List funcModuleList, List moduleList, Integer projectId) throws Exception;

	/**
	 * Takes projectId as a String while listRoles takes an Integer; neither declares a checked
	 * exception.
	 */
	Vector listRolesByKeyword(Connection connect, String username, String projectId);

	Vector listRoles(Connection connect, String username, Integer projectId);

	// the names the callers use

	default void saveRoleUsers(String roleName, String currUserName, String lastUserName, List funcModuleList, List moduleList, Integer projectId) throws Exception {
		updateRoleUsers(roleName, currUserName, lastUserName, funcModuleList, moduleList, projectId);
	}

	default Vector loadRoleNodes(Connection connect, String username, String projectId) {
		return listRolesByKeyword(connect, username, projectId);
	}

	/**
	 * Forwards to listRoles, so loadRoleNodes and listDataPorts differ only in the projectId type.
	 */
	default Vector listDataPorts(Connection connect, String username, Integer projectId) {
		return listRoles(connect, username, projectId);
	}
}
