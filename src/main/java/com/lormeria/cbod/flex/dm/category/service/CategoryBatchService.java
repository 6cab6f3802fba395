/*
 * Declares batch-level category operations that take and return net.sf.json objects: paged
 * listing, batch and id-based deletion, export, import, a total count, and a report returned as a
 * String. All but the paged listing declare SQLException.
 */
package com.lormeria.cbod.flex.dm.category.service;

import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface CategoryBatchService {

	JSONObject listCategoryPage(JSONObject params);

	JSONObject deleteBatch(JSONObject params) throws SQLException;

	JSONObject exportCategories(JSONObject params) throws SQLException;

	JSONObject deleteByIds(JSONArray docids) throws SQLException;

	JSONObject countAll() throws SQLException;

	String buildReport(JSONObject params) throws SQLException;

	JSONObject importCategories(JSONObject params) throws SQLException;

}
