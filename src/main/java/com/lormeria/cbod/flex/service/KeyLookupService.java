/*
 * Declares one operation that takes a JSONObject and a language String and returns a JSONObject.
 */
package com.lormeria.cbod.flex.service;

import net.sf.json.JSONObject;

public interface KeyLookupService {

	public abstract JSONObject importBug(JSONObject parameter,String language);
}
