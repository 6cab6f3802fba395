package com.lormeria.cbod.flex.service;

import net.sf.json.JSONObject;

/**
 * Project attributes (ProjectAttributeService): five calls taking a JSON object plus the language, and a no-argument getAllProject.
 */
public interface ValueLookupService {

	public abstract JSONObject getAllProjectAttribute(JSONObject parameter, String language);

	public abstract JSONObject addProjectAtt(JSONObject parameter, String language);

	public abstract JSONObject deleteProjectAtt(JSONObject parameter, String language);

	public abstract JSONObject updateProjectAtt(JSONObject parameter, String language);

	public abstract JSONObject copyProjectAttribute(JSONObject parameter, String language);

	public abstract JSONObject getAllProject();
}
