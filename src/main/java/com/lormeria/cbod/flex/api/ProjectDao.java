package com.lormeria.cbod.flex.api;

import com.hibernate.mapping.ProjectTable;

import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

/**
 * Project persistence contract; it does not extend UserDataHolder, so user ids are passed
 * explicitly.
 */
public interface ProjectDao {

	List listByProject(int userId, int projectId, int pageNo) throws SQLException;

	Integer countAll() throws SQLException;

	/**
	 * Each save variant returns a boxed Integer that may be null.
	 */
	Integer saveProject(ProjectTable project) throws SQLException;

	Integer saveProjectWithName(ProjectTable project, String remark) throws SQLException;

	Integer saveProjectWithId(ProjectTable project, int userId) throws SQLException;

	List listByUser(int userId) throws SQLException;

	List listByStatus(int projectId) throws SQLException;

	List listByName(int userId, String keyword) throws SQLException;

	/**
	 * Checks two id arrays against one project and user together.
	 */
	boolean checkIds(int[] ids, int[] ids2, int projectId, int userId) throws SQLException;

	void deleteIds(int[] ids, int projectId) throws SQLException;

	boolean containsId(int projectId, int[] ids, int userId) throws SQLException;

	/**
	 * Declares no SQLException, unlike most methods here.
	 */
	int countByName(String keyword, int pageNo);

	boolean existsIds(int[] ids, int projectId) throws SQLException;

	boolean isEnabled(int projectId) throws SQLException;

	void updateMembers(int projectId, List list) throws SQLException;

	Vector listAll(int projectId) throws SQLException;

	Integer saveProjectOwner(ProjectTable project, Integer userId) throws SQLException;

	/**
	 * isNameValid and findProject declare no checked exception.
	 */
	boolean isNameValid(String keyword);

	ProjectTable findProject(Integer userId, String keyword);

	void linkProject(Integer projectId, Integer userId) throws SQLException;

}
