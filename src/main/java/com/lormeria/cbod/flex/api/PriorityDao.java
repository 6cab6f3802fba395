/*
 * Declares listing, adding, updating, deleting and copying default priorities per project, with
 * three default aliases; it does not extend UserDataHolder.
 */
package com.lormeria.cbod.flex.api;

import java.sql.SQLException;
import java.util.List;

public interface PriorityDao {

	List listPriorities(int projectId) throws SQLException;

	List listApplications(Integer projectId) throws SQLException;

	/**
	 * Unlike updatePriority, adding declares no SQLException and returns an int.
	 */
	int addPriority(String funGroupName, String priorityField, int accessLevel, int projectId);

	int updatePriority(String funGroupName, int pkId, String priorityField, int accessLevel, int projectId) throws SQLException;

	boolean deletePriorities(int[] ids, int projectId) throws SQLException;

	String copyDefaultPriorities(int projectId) throws SQLException;

	// the names the callers use

	default List findPriorities(int projectId) throws SQLException {
		return listPriorities(projectId);
	}

	default List findApplications(Integer projectId) throws SQLException {
		return listApplications(projectId);
	}

	/**
	 * Forwards to copyDefaultPriorities and returns its String.
	 */
	default String importPriorities(int projectId) throws SQLException {
		return copyDefaultPriorities(projectId);
	}
}
