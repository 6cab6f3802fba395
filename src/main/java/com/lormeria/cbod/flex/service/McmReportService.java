package com.lormeria.cbod.flex.service;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Read-only MCM report lookups; one report is fetched by id, lists come back as arrays.
 */
public interface McmReportService {

    /** 获取MCM报告 */
    JSONObject getReport(JSONObject param, String reportId);

    /** 获取MCM报告数组 */
    JSONArray getReports(JSONObject param);

    /** 获取MCM报告列表 */
    JSONArray getReportList(JSONObject param);

}
