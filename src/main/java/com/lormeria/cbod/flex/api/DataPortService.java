package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ixvavex.manualtest.dao.module.Requirement;

import java.io.File;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Vector;

/**
 * Broad requirement import/export contract: many methods take Connection, Statement or File
 * supplied by the caller, so the caller owns their lifecycle and closing.
 */
public interface DataPortService extends UserDataHolder {

	Vector findRequirements(int index, String keyword, Integer projectId) throws SQLException;

	Requirement findRequirement(int projectId, int requirementId) throws SQLException;

	boolean submitForReview(int RQID, int projectId) throws Exception;

	// the names the callers use

	default Vector listRequirements(int index, String keyword, Integer projectId) throws SQLException {
		return findRequirements(index, keyword, projectId);
	}

	default boolean updateReviewState(int RQID, int projectId) throws Exception {
		return submitForReview(RQID, projectId);
	}
}
