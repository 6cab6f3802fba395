/*
 * Declares a service contract over json-lib values: methods that turn a JSONObject plus a String
 * into a JSONObject, a String read from a JSONArray element, and raw Lists selected by int, key or
 * tag.
 */
package com.ixvavex.testcenter.service.inter;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface JsonDataService {
	public JSONObject applyPayload(JSONObject data, String string);

	public JSONObject wrapPayload(JSONObject data, String string);

	public String extractItem(JSONArray userJSON, int i, String string);

	public List listByIndex(int i);

	public List listByKey(String name);

	public List listAll();

	public List listFiltered(String string);

	public String describeIndex(int i);

	public List listByTag(String tag);
}
