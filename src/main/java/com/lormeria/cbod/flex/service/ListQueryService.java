package com.lormeria.cbod.flex.service;

import java.sql.SQLException;
import java.util.List;

import net.sf.json.JSONObject;

/**
 * Contract for a paged list with item create, read, update, delete and export. Implementations
 * take and return JSON objects only, so field names are agreed with callers, not checked by the
 * compiler.
 */
public interface ListQueryService {

	public abstract JSONObject queryPage(JSONObject paramJSONObject);

	/**
	 * Declares SQLException, so callers must handle or rethrow database failures. queryPage does
	 * not declare it.
	 */
	public abstract JSONObject queryCount(JSONObject paramJSONObject)
			throws SQLException;

	/**
	 * Returns a raw List, so the element type is not checked at compile time.
	 */
	public abstract List loadRows(int paramInt)
			throws SQLException;

	public abstract JSONObject saveItem(JSONObject paramJSONObject)
			throws SQLException;

	public abstract JSONObject findItem(JSONObject paramJSONObject);

	public abstract JSONObject updateItem(JSONObject paramJSONObject)
			throws SQLException;

	public abstract JSONObject deleteItem(JSONObject paramJSONObject)
			throws SQLException;

	public abstract JSONObject getDefault();

	public abstract JSONObject getDetail(JSONObject paramJSONObject)
			throws SQLException;

	/**
	 * Declares the broad Exception, so any checked failure may reach the caller.
	 */
	public abstract JSONObject exportItems(JSONObject paramJSONObject)
			throws Exception;

	/**
	 * Declared void, so the result can only show up through changes to the given list.
	 */
	public abstract void fillRows(List paramList, int paramInt1, int paramInt2)
			throws SQLException;
}
