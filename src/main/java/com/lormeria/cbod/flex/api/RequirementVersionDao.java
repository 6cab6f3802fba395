package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;

import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * All version queries take and return JSON, except count and remove, which take the requirement id
 * as Object.
 */
public interface RequirementVersionDao extends UserDataHolder {

	JSONArray listVersions(JSONObject json) throws SQLException;

	JSONArray listChanges(JSONObject json) throws SQLException;

	JSONArray listHistory(JSONObject json) throws SQLException;

	JSONArray listDiffs(JSONObject json) throws SQLException;

	boolean checkVersion(JSONObject json) throws SQLException;

	/**
	 * The requirement id is untyped Object, so its expected type is not checked by the compiler.
	 */
	int countVersion(Object requirementId) throws SQLException;

	void removeVersion(Object requirementId) throws SQLException;
}
