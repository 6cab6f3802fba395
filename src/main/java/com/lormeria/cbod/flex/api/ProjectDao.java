/*
 * Declares project administration: paging and counting projects, creating and updating them,
 * managing members, roles, mail flags and categories, deleting projects and setting workflows. It
 * does not extend UserDataHolder. The defaults after the abstract methods each forward unchanged
 * to one abstract method, and several share a target, so pageProjects, findProjects and
 * queryProjects give the same result.
 */
package com.lormeria.cbod.flex.api;

import com.hibernate.mapping.ProjectTable;

import java.sql.SQLException;
import java.util.List;
import java.util.Vector;

public interface ProjectDao {

	/**
	 * currentPage and npp come before projectid, and all three are ints.
	 */
	List listProjects(int currentPage, int npp, int projectid) throws SQLException;

	Integer countProjects() throws SQLException;

	Integer addProject(ProjectTable project) throws SQLException;

	/**
	 * Unlike addProject, creation also takes a contextPath string.
	 */
	Integer createProject(ProjectTable project, String contextPath) throws SQLException;

	/**
	 * updateProject takes a user id while updateProjectAndSchema takes the project id;
	 * updateProjectById forwards to the latter.
	 */
	Integer updateProject(ProjectTable project, int userId) throws SQLException;

	Integer updateProjectAndSchema(ProjectTable project, Integer projectId) throws SQLException;

	List listUsersNotInProject(int pid) throws SQLException;

	List listProjectUsers(int pid) throws SQLException;

	List getPriorityGroups(int pid, String language) throws SQLException;

	/**
	 * userIDS and roles are separate arrays passed side by side, with one level for the whole
	 * call.
	 */
	boolean addProjectMembers(int[] userIDS, int[] roles, int level, int pid) throws SQLException;

	void removeProjectUsers(int[] ids, int pid) throws SQLException;

	boolean updateBookMail(int pid, int[] ids, int sign) throws SQLException;

	/**
	 * Declares no SQLException, unlike deleteCategories.
	 */
	int addProjectCategory(String category, int pid);

	boolean deleteCategories(int[] categoryIds, int pid) throws SQLException;

	boolean deleteProject(int pid) throws SQLException;

	void updateWorkflowOfProjects(int workflow, List pids) throws SQLException;

	Vector listDistinctProjectIds(int source) throws SQLException;

	/**
	 * Declares no checked exception; existsByCode forwards here.
	 */
	boolean isProjectCodeExists(String project_code);

	ProjectTable loadProject(Integer projectId, String language);

	void setWorkflow(Integer projectId, Integer workflowId) throws SQLException;

	// the names the callers use

	default List pageProjects(int currentPage, int npp, int projectid) throws SQLException {
		// pageProjects, findProjects and queryProjects all forward to listProjects.
		return listProjects(currentPage, npp, projectid);
	}

	default List findProjects(int currentPage, int npp, int projectid) throws SQLException {
		return listProjects(currentPage, npp, projectid);
	}

	default List queryProjects(int currentPage, int npp, int projectid) throws SQLException {
		return listProjects(currentPage, npp, projectid);
	}

	default Integer insertProject(ProjectTable project) throws SQLException {
		return addProject(project);
	}

	/**
	 * Forwards to createProject, passing contextPath through.
	 */
	default Integer insertProjectWithCode(ProjectTable project, String contextPath) throws SQLException {
		return createProject(project, contextPath);
	}

	/**
	 * Forwards to updateProjectAndSchema, not to updateProject.
	 */
	default Integer updateProjectById(ProjectTable project, Integer projectId) throws SQLException {
		return updateProjectAndSchema(project, projectId);
	}

	default List findUnassignedUsers(int pid) throws SQLException {
		return listUsersNotInProject(pid);
	}

	default List findProjectUsers(int pid) throws SQLException {
		return listProjectUsers(pid);
	}

	default List findFunGroupsByProject(int pid, String language) throws SQLException {
		return getPriorityGroups(pid, language);
	}

	/**
	 * Returns the boolean from addProjectMembers.
	 */
	default boolean assignUsersAndGroups(int[] userIDS, int[] roles, int level, int pid) throws SQLException {
		return addProjectMembers(userIDS, roles, level, pid);
	}

	default boolean setUserMail(int pid, int[] ids, int sign) throws SQLException {
		return updateBookMail(pid, ids, sign);
	}

	default int addCategory(String category, int pid) {
		return addProjectCategory(category, pid);
	}

	/**
	 * Forwards the ids to deleteCategories and returns its boolean.
	 */
	default boolean canDeleteCategories(int[] categoryIds, int pid) throws SQLException {
		return deleteCategories(categoryIds, pid);
	}

	default void updateProjectWorkflows(int workflow, List pids) throws SQLException {
		updateWorkflowOfProjects(workflow, pids);
	}

	/** Project ids that have bugs. */
	default Vector findLockedProjectIds(int source) throws SQLException {
		// Makes the same call as getUsedWorkflowIds, so for one source value both return the same
		// result.
		return listDistinctProjectIds(source);
	}

	/** Workflow template ids in use. */
	default Vector getUsedWorkflowIds(int source) throws SQLException {
		// Forwards to listDistinctProjectIds with the given source.
		return listDistinctProjectIds(source);
	}

	default boolean existsByCode(String project_code) {
		return isProjectCodeExists(project_code);
	}

	default ProjectTable findProject(Integer projectId, String language) {
		return loadProject(projectId, language);
	}

	/**
	 * Forwards to setWorkflow, with projectId first.
	 */
	default void updateProjectWorkflow(Integer projectId, Integer workflowId) throws SQLException {
		setWorkflow(projectId, workflowId);
	}
}
