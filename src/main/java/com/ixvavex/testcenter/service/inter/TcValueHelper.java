/*
 * Declares a helper contract over String, array and JSON values. Its methods take Strings, String
 * arrays, a two-dimensional array, an int or a JSONObject, and they return a String, a raw List or
 * a JSONObject. None of them declares a checked exception, so callers can use them without a try
 * block.
 */
package com.ixvavex.testcenter.service.inter;

import java.util.List;

import net.sf.json.JSONObject;

public interface TcValueHelper {
	public List filterList(String[] values, String attr);
	public String formatIndex(int index, String prefix) ;
	public String joinStrings(String[] parts);
	public List listMatches(String value,String type);
	public JSONObject parseJsonArgs(JSONObject data);
	public JSONObject mergeJson(JSONObject data);
	public List listPairs(String value,String type);
	public String buildMatrixKey(String[][] raw, String[] parts,String retId);
	public List listIndexed(int value,String type);
	public JSONObject importFile(String value);
	public String escapeString(String[] parts, String value);
	public String joinWithComma(String[] parts);
	public String trimValue(String value);
	public List listAllValues();
	public JSONObject buildJsonEntry(String value,String mark,String flag);
	public JSONObject buildJsonPair(String value,String mark);
	public String buildDelimited(String[] parts,String mark, String flag);
	public String formatJsonWithKeys(String[] parts,JSONObject data);
	public String encodeValue(String value);
	public List listFromJson(JSONObject user);
	public List listFromJsonArray(JSONObject user);
	public String formatJsonTemplate(String[] parts,JSONObject data);
	public String formatIndexedValue(int value,String prefix);
	/**
	 * Takes the previous JSONObject result together with a key. Declaring no checked exception, it
	 * can signal failure only through the returned JSONObject or an unchecked exception.
	 */
	public JSONObject emptyResult(JSONObject lastReturn, String key);
}
