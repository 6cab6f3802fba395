/*
 * Declares adding and saving a ReqScene with its dependency list for a project, plus aliases
 * addCase and updateCase that forward to them unchanged.
 */
package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ixvavex.manualtest.dao.module.ReqScene;

import java.sql.SQLException;
import java.util.List;

public interface CaseService extends UserDataHolder {

	/**
	 * Only the add variant takes a user name.
	 */
	boolean addScene(ReqScene scene, List dependList, String userName, int projectId) throws SQLException;

	boolean saveScene(ReqScene scene, List dependList, int projectId) throws SQLException;

	// the names the callers use

	default boolean addCase(ReqScene scene, List dependList, String userName, int projectId) throws SQLException {
		return addScene(scene, dependList, userName, projectId);
	}

	default boolean updateCase(ReqScene scene, List dependList, int projectId) throws SQLException {
		return saveScene(scene, dependList, projectId);
	}
}
