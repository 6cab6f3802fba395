package com.lormeria.cbod.flex.service;

import net.sf.json.JSONObject;

/**
 * Requirement children, components, scripts and a requirement's scenes, JSON in and out
 * (implemented by RequirementAction2).
 */
public interface StatusJsonService {

	public abstract JSONObject getChildRequirements(JSONObject jo);

	public abstract JSONObject getComponents(JSONObject jo);

	public abstract JSONObject getScript(JSONObject jo);

	public abstract JSONObject saveScript(JSONObject jo);

	public abstract JSONObject getRequirementTests(JSONObject jo);
}
