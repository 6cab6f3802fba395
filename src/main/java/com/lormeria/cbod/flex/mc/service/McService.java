/*
 * Declares eight request handlers that each take a request JSON and return a JSON reply, none of
 * them declaring checked exceptions.
 */
package com.lormeria.cbod.flex.mc.service;

import net.sf.json.JSONObject;

public interface McService {

	public abstract JSONObject handleByteRequest(JSONObject jsonObject);

	public abstract JSONObject handleIntRequest(JSONObject jsonObject);

	public abstract JSONObject handleDoRequest(JSONObject jsonObject);

	public abstract JSONObject handleForRequest(JSONObject jsonObject);

	public abstract JSONObject handleTryRequest(JSONObject jsonObject);

	public abstract JSONObject handleRequest(JSONObject jsonObject);

	public abstract JSONObject handleNewRequest(JSONObject jsonObject);

	public abstract JSONObject handleIfRequest(JSONObject jsonObject);
}
