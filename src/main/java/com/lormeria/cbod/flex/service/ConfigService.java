package com.lormeria.cbod.flex.service;

import net.sf.json.JSONObject;

/**
 * Custom attributes (AttributeController). listAttributes and listAttributeRows take the project id
 * and the module type (BaseController's filterId): the list without values, and with them.
 */
public interface ConfigService {

	public abstract JSONObject getAttributeTree(JSONObject jso);

	public abstract JSONObject listAttributes(int projectId, int moduleType);

	public abstract JSONObject listAttributeRows(int projectId, int moduleType);

	public abstract JSONObject deleteAttribute(JSONObject jso);

	public abstract JSONObject addAttribute(JSONObject jso);

	public abstract JSONObject copyAttributes(JSONObject jso);

	public abstract JSONObject addAttributesToProject(JSONObject jso);

	public abstract JSONObject getAttributesToProject(JSONObject jso);

	public abstract JSONObject deleteAttributesFromProject(JSONObject jso);

	public abstract JSONObject saveAttributeAssignments(JSONObject jso);

	public abstract JSONObject listProjects();
}
