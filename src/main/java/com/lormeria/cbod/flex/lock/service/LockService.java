/*
 * Checks, takes and releases a module lock, each taking the request JSON and returning a JSON
 * reply.
 */
package com.lormeria.cbod.flex.lock.service;

import java.sql.SQLException;

import net.sf.json.JSONObject;

public interface LockService {
	public JSONObject isLock(JSONObject obj) throws SQLException;

	public JSONObject lock(JSONObject obj) throws Exception;

	public JSONObject unLock(JSONObject obj) throws Exception;
}
