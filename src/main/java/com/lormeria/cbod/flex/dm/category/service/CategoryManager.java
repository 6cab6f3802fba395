/*
 * Declares single-category operations over net.sf.json payloads: lookup, listing, search,
 * existence checks, counting, removal, saving and creation, tree loading and field updates.
 * Several methods take a language string alongside the JSON input, and queryByNameAndIds pairs a
 * String with a JSONArray of ids. Five methods declare no checked exception; the rest declare
 * SQLException or the broader Exception.
 */
package com.lormeria.cbod.flex.dm.category.service;

import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface CategoryManager {

	JSONObject getCategory(JSONObject jsonObj);

	JSONObject listAllCategories();

	JSONObject searchCategories(JSONObject jsonObj);

	JSONObject removeCategory(JSONObject jsonObj) throws SQLException;

	JSONObject countCategories(JSONObject jsb) throws SQLException;

	JSONObject findCategoryByField(JSONObject jsonObj, String language) throws SQLException;

	JSONObject checkCategoryExists(JSONObject jsonObj) throws SQLException;

	JSONObject queryByName(JSONObject jsonObj) throws SQLException;

	JSONObject queryByIds(JSONArray jsArr) throws SQLException;

	JSONObject removeByField(JSONObject jb, String language) throws Exception;

	JSONObject saveCategory(JSONObject jb) throws Exception;

	JSONObject tryCreateCategory(JSONObject jb) throws Exception;

	JSONObject queryByNameAndIds(String localDir, JSONArray jsArr) throws Exception;

	JSONObject loadCategoryTree(JSONObject jb);

	JSONObject createCategory(JSONObject jb);

	JSONObject queryAll() throws SQLException;

	JSONObject updateField(JSONObject jsonObject, String language) throws SQLException;
}
