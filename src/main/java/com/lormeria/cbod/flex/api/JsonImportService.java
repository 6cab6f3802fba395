/*
 * Declares JSON import and export. exportJson works on a JDBC Connection passed in by the caller
 * rather than on a projectId. importJson is addressed by a projectId, and parseJsonArray by a
 * language version.
 */
package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;

import java.sql.Connection;
import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface JsonImportService extends UserDataHolder {

	JSONArray parseJsonArray(JSONObject json, String languageVersion) throws SQLException;

	void exportJson(JSONObject jsonObject, Connection con) throws SQLException;

	void importJson(JSONObject caseJson, Integer projectId) throws SQLException;
}
