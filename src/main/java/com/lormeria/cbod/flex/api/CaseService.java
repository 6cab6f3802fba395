package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ixvavex.manualtest.dao.module.ReqScene;

import java.sql.SQLException;
import java.util.List;

/**
 * Both operations report their result as a boolean and may throw SQLException.
 */
public interface CaseService extends UserDataHolder {

	/**
	 * Unlike updateScene, saving also takes a label.
	 */
	boolean saveScene(ReqScene scene, List selections, String label, int userId) throws SQLException;

	boolean updateScene(ReqScene scene, List selections, int userId) throws SQLException;

}
