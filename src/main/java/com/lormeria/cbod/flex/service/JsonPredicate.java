/*
 * Declares one abstract method that maps a JSONObject to a boolean.
 */
package com.lormeria.cbod.flex.service;

import net.sf.json.JSONObject;

public interface JsonPredicate {

	public abstract boolean test(JSONObject jo);
}
