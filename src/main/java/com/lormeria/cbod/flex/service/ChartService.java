package com.lormeria.cbod.flex.service;

import net.sf.json.JSONObject;

/**
 * Lock management (LockManageAction): the lock list by type, and releasing locks.
 */
public interface ChartService {

	public abstract JSONObject queryLockManage(JSONObject jo, String type);

	public abstract JSONObject updateLockManage(JSONObject jo);
}
