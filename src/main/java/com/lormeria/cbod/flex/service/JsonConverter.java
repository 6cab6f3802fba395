/*
 * Declares one operation that takes a JSONObject and returns a JSONObject.
 */
package com.lormeria.cbod.flex.service;

import net.sf.json.JSONObject;

public interface JsonConverter {

	public abstract JSONObject getBugNews(JSONObject param);
}
