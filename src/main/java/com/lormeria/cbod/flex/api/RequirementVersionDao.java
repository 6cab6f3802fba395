/*
 * Declares queries linking requirements and versions, each taking a JSONObject and returning a
 * JSONArray, plus insert and delete taking a plain Object, with default aliases that forward
 * unchanged.
 */
package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;

import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface RequirementVersionDao extends UserDataHolder {

	JSONArray findReqsByVersion(JSONObject obj) throws SQLException;

	JSONArray listVersionReqs(JSONObject obj) throws SQLException;

	JSONArray findVersionsByReq(JSONObject obj) throws SQLException;

	JSONArray findUnassignedTestPlans(JSONObject obj) throws SQLException;

	int insertVersionReqs(Object params) throws SQLException;

	void deleteVersionReqs(Object params) throws SQLException;

	// the names the callers use

	default JSONArray queryReqVersions(JSONObject obj) throws SQLException {
		return findReqsByVersion(obj);
	}

	default JSONArray queryLinkedVersionReqs(JSONObject obj) throws SQLException {
		return listVersionReqs(obj);
	}

	default JSONArray queryReqVersionsByReq(JSONObject obj) throws SQLException {
		return findVersionsByReq(obj);
	}

	/**
	 * Forwards to findUnassignedTestPlans, so its result is that method's array.
	 */
	default JSONArray queryVersionReqs(JSONObject obj) throws SQLException {
		return findUnassignedTestPlans(obj);
	}

	/**
	 * Insert and delete accept any Object, so a wrongly typed params value fails only in the
	 * implementation.
	 */
	default int saveReqVersion(Object params) throws SQLException {
		return insertVersionReqs(params);
	}

	default void deleteReqVersion(Object params) throws SQLException {
		deleteVersionReqs(params);
	}
}
