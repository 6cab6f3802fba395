package com.lormeria.cbod.flex.api;

import java.sql.SQLException;

import net.sf.json.JSONObject;

/**
 * Reports come back as JSONObject, one page per call; unlike the other interfaces here, this one
 * does not extend UserDataHolder.
 */
public interface ReportService {

	JSONObject getWeeklyReport(int pageNo) throws SQLException;

	JSONObject getDailyReport(int pageNo) throws SQLException;
}
