/*
 * Declares a record contract: two methods map a JSONObject and String to a JSONObject, one reads a
 * String from a JSONArray at an index, and the rest are List or text lookups by int or String.
 */
package com.ixvavex.testcenter.service.inter;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface JsonRecordService {
	public List listByPosition(int i);

	public JSONObject transformObject(JSONObject flow, String msg);

	public JSONObject readObject(JSONObject contents, String msg);

	public String readElement(JSONArray contents, int i, String msg);

	public List listById(int i);

	public List listByName(String name);

	public List listBySection(String section);

	public List listForRow(int rowId);

	public String textOf(int i);
}
