package com.lormeria.cbod.flex.service;

import net.sf.json.JSONObject;

/**
 * Requirement children, components, scripts and a requirement's scenes, JSON in and out
 * (implemented by RequirementAction2).
 */
public interface StatusJsonService {

	public abstract JSONObject getChildRequirements(JSONObject paramJSONObject);

	public abstract JSONObject getComponents(JSONObject paramJSONObject);

	public abstract JSONObject getScript(JSONObject paramJSONObject);

	public abstract JSONObject saveScript(JSONObject paramJSONObject);

	public abstract JSONObject getRequirementTests(JSONObject paramJSONObject);
}
