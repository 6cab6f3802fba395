/*
 * Declares operations that take a JSONObject and return a JSONObject. exportRequirements,
 * importRequirements, importWordRequirements and updateWordRequirement also take a lang String,
 * and no method declares a checked exception.
 */
package com.lormeria.cbod.flex.service;

import com.lormeria.cbod.flex.word.model.AttachmentContext;

import net.sf.json.JSONObject;

/**
 * Requirement file import and export (RequirementFileHandler). importWordRequirements also takes an AttachmentContext.
 */
public interface PrintService {

	public abstract JSONObject exportRequirements(JSONObject param, String lang);

	public abstract JSONObject exportCurrentWordRequirements(JSONObject param);

	public abstract JSONObject importRequirements(JSONObject param , String lang);

	/**
	 * The context comes last, after the language, and is the only parameter here that is neither
	 * JSON nor a String.
	 */
	public abstract JSONObject importWordRequirements(JSONObject param , String lang , AttachmentContext context);

	public abstract JSONObject updateWordRequirement(JSONObject param, String lang);

	public abstract JSONObject addFileRequirements(JSONObject param);

	public abstract JSONObject importModuleRequirements(JSONObject param);

	public abstract JSONObject exportWordRequirements(JSONObject param);

	public abstract JSONObject findReqWord(JSONObject param);
}
