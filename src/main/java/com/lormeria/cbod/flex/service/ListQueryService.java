package com.lormeria.cbod.flex.service;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * The project's custom bug fields, as BugAction reads them (implemented by CustomFieldAction).
 */
public interface ListQueryService {

	/**
	 * The project's custom fields as form data, under "jsonArr".
	 */
	public abstract JSONObject buildFormData(JSONObject jo);

	/**
	 * Returns a raw List of Fields beans.
	 */
	public abstract List listFields(int projectId)
			throws SQLException;
}
