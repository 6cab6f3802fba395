/*
 * Declares the four basic category operations (list, add, update, delete), each taking and
 * returning a JSON object.
 */
package com.lormeria.cbod.flex.dm.category.service;

import java.sql.SQLException;

import net.sf.json.JSONObject;

public interface CategoryService {

	JSONObject listCategories(JSONObject jobject);

	JSONObject addCategory(JSONObject jobject) throws SQLException;

	JSONObject updateCategory(JSONObject jobject) throws SQLException;

	JSONObject deleteCategory(JSONObject jobject) throws SQLException;

}
