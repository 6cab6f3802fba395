/*
 * Declares an export contract over json-lib JSONObject and JSONArray values. Every method that
 * takes a JSON argument declares throws Exception, so callers must catch or pass on a checked
 * failure. The List and int-to-String lookups declare no checked exception.
 */
package com.ixvavex.testcenter.service.inter;

import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface JsonExportService {

	public JSONObject parseObject(JSONObject flow, String msg) throws Exception;

	public String pickElement(JSONArray valuearry, int schExpType, String cellStyleIndex) throws Exception;

	public String buildFrame(JSONObject biztype, JSONArray exptype, JSONArray pictype, int j,
			String cellStyleIndex) throws Exception;

	public String formatArray(JSONArray arr, int i, String path) throws Exception;

	public String renderArray(JSONArray datascope, int i, String path) throws Exception;

	public String composeRow(JSONObject map, JSONArray exptype, int i, String path) throws Exception;

	public String encodeArray(JSONArray scope, int i, String path) throws Exception;

	public String buildRow(JSONObject map, JSONArray scopearray, int i, String string) throws Exception;

	public String writeArray(JSONArray scope, int i, String string) throws Exception;

	/**
	 * listByCode is the only List lookup keyed by a String; every other List method takes an int
	 * or nothing.
	 */
	public List listByCode(String string);

	public String nameOfType(int i);

	public String labelFor(int i);

	public String codeOf(int i);

	public List listOfLevel(int i);

	public List listByLength(int i);

	public List listCases(int i);

	public List listInts(int i);

	public List listByDepth(int i);

	public List listChars(int i);

	public List listBytes(int i);

	public List listEmpty(int i);

	public List listTargets(int i);

	/**
	 * loadObject, storeObject, forwardObject and dispatchObject share one signature, JSONObject
	 * plus String to JSONObject, so callers can switch between them without changing arguments.
	 */
	public JSONObject loadObject(JSONObject flow, String tmp) throws Exception;

	public JSONObject storeObject(JSONObject flow, String tmp) throws Exception;

	public JSONObject forwardObject(JSONObject flow, String tmp) throws Exception;

	public JSONObject dispatchObject(JSONObject flow, String tmp) throws Exception;

	public List listRetries(int i);

	public List listFlagged(int i);

	/**
	 * listAll is the only method here that takes no argument.
	 */
	public List listAll();
}
