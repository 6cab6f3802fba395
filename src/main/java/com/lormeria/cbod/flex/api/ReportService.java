/*
 * Declares two project statistics queries returning JSONObject, plus getCaseStats, a default that
 * returns getCaseRunSummary.
 */
package com.lormeria.cbod.flex.api;

import java.sql.SQLException;

import net.sf.json.JSONObject;

public interface ReportService {

	JSONObject getRequirementStats(int projectId) throws SQLException;

	JSONObject getCaseRunSummary(int projectId) throws SQLException;

	// the names the callers use

	default JSONObject getCaseStats(int projectId) throws SQLException {
		return getCaseRunSummary(projectId);
	}
}
