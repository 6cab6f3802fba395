/*
 * Declares project operations in which every method returns a JSONObject and none declares a
 * checked exception. Most take a single JSONObject. The rest add to it, or replace it with, typed
 * arguments such as boxed Integer ids, a boolean flag and strings, so those values travel outside
 * the JSON.
 */
package com.lormeria.cbod.flex.service;

import com.hibernate.mapping.ProjectTable;
import com.ralrivo.tc.dao.UserDataHolder;

import net.sf.json.JSONObject;

/**
 * Projects (ProjectController): implementers must also satisfy the inherited UserDataHolder
 * contract. addProjectNew and updateProjectNew work on a ProjectTable entity; searchProjectAtts and
 * loadCurrentProjectInfo take the id directly.
 */
public interface ProjectService2 extends UserDataHolder {

	public abstract JSONObject loadProjectProcess(JSONObject json);

	public abstract JSONObject loadAllProject(JSONObject json);

	public abstract JSONObject loadProject(JSONObject json);

	public abstract JSONObject addProject(JSONObject json);

	/**
	 * Takes five arguments: isFree is a primitive boolean and so can never be null, while
	 * strGroupId and lang are strings passed beside the JSON.
	 */
	public abstract JSONObject addProjectNew(ProjectTable pt, boolean isFree, JSONObject json, String strGroupId, String lang);

	public abstract JSONObject updateProject(JSONObject json);

	public abstract JSONObject queryUserOfProject(JSONObject json, String lang);

	public abstract JSONObject addUsers(JSONObject json);

	public abstract JSONObject deleteUsers(JSONObject json);

	public abstract JSONObject setBookMail(JSONObject json);

	public abstract JSONObject queryAllCategory(JSONObject json);

	public abstract JSONObject addCategory(JSONObject json);

	public abstract JSONObject deleteCategory(JSONObject json);

	public abstract JSONObject deleteProject(JSONObject json);

	public abstract JSONObject getWorkflowProject(JSONObject json);

	public abstract JSONObject addWorkflowToProject(JSONObject json);

	/**
	 * The only method with no parameters; it receives nothing from the caller.
	 */
	public abstract JSONObject getAllUser();

	public abstract JSONObject updateProjectNew(ProjectTable pt, Integer projectId, JSONObject json);

	public abstract JSONObject searchProjectAtts(Integer projectId, String lang);

	public abstract JSONObject loadCurrentProjectInfo(Integer projectId, String lang);

	public abstract JSONObject addOtherProjectWorkflow(JSONObject json);
}
