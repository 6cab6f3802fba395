/*
 * Declares adding and deleting access levels and bug statuses, and setting or checking a project's
 * workflow, with default aliases under other names.
 */
package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;

import java.sql.SQLException;
import java.util.List;

public interface WorkflowDao extends UserDataHolder {

	int addAccessLevel(String desc, String remark) throws SQLException;

	int addBugStatus(String desc) throws SQLException;

	boolean deleteAccessLevel(int id) throws SQLException;

	boolean deleteBugStatuses(List indexArr) throws SQLException;

	/**
	 * updateWorkflow takes projectId first and hasWorkflow takes workflowId first; both are
	 * Integer, so a swapped pair compiles.
	 */
	boolean updateWorkflow(Integer projectId, Integer workflowId) throws SQLException;

	boolean hasWorkflow(Integer workflowId, Integer projectId) throws SQLException;

	// the names the callers use

	default int addRole(String desc, String remark) throws SQLException {
		// addRole forwards desc and remark to addAccessLevel.
		return addAccessLevel(desc, remark);
	}

	default int addStatus(String desc) throws SQLException {
		return addBugStatus(desc);
	}

	default boolean deleteRole(int id) throws SQLException {
		return deleteAccessLevel(id);
	}

	default boolean deleteStatuses(List indexArr) throws SQLException {
		return deleteBugStatuses(indexArr);
	}

	/**
	 * Forwards to updateWorkflow, keeping projectId before workflowId.
	 */
	default boolean addProjectWorkflow(Integer projectId, Integer workflowId) throws SQLException {
		return updateWorkflow(projectId, workflowId);
	}

	default boolean isWorkflowEnabled(Integer workflowId, Integer projectId) throws SQLException {
		return hasWorkflow(workflowId, projectId);
	}
}
