package com.lormeria.cbod.flex.dm.category.service;

import java.sql.SQLException;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Lookup, query and maintenance operations on categories, with both JSON and id-array inputs.
 */
public interface CategoryManager {
	/**
	 * 获取分类信息
	 */
	public  JSONObject getCategory(
			JSONObject jobject);
	/**
	 * 获取所有分类信息
	 */
	public  JSONObject getAllCategory();

	public  JSONObject queryAllCategory(JSONObject jobject);
	
	public  JSONObject deleteCate(JSONObject jobject) throws SQLException;

	public  JSONObject getCount(JSONObject jobject) throws SQLException;
	
	/**
	 * Takes a category name alongside the request object, distinct from the single-argument
	 * overload below.
	 */
	public  JSONObject getCategoryById(JSONObject jobject, String cateName) throws SQLException;

	public  JSONObject getCategoryId(JSONObject jobject) throws SQLException;

	public  JSONObject getCategoryByName(JSONObject jobject) throws SQLException;
	
	public  JSONObject getCategoryByIds(JSONArray docids) throws SQLException;
	
	/**
	 * Ids arrive as one string here, while other methods take a JSON array of ids.
	 */
	public  JSONObject deleteCategory(JSONObject jsonObj, String ids) throws Exception;
	
	public  JSONObject setCategory(JSONObject jsonObj) throws Exception;
	
	public  JSONObject getCategoryById(JSONObject jsonObj) throws Exception;
	
	public  JSONObject getCategoryByNameAndIds(String cateName, JSONArray docids) throws Exception;
	
	public  JSONObject loadCategory(JSONObject jsonObj);
	
	public  JSONObject setCate(JSONObject jsonObj);
	
	public  JSONObject getAllCategoryById() throws SQLException;
	
	/**
	 * Records the given info text against the request in the operation log.
	 */
	public  JSONObject updateOperationLog(JSONObject jobject, String info) throws SQLException;
	
}
