/*
 * Declares five calls that each take a JSONObject and return one; saveUser and removeUsers also
 * take a lang string, and none declares a checked exception.
 */
package com.lormeria.cbod.flex.service;

import net.sf.json.JSONObject;

/**
 * User service interface
 *
 * 用户信息的获取/更新/查找
 */
public interface UserService {

	public abstract JSONObject getAllUsers(JSONObject paramJson);

	public abstract JSONObject loadUsers(JSONObject paramJson);

	public abstract JSONObject saveUser(JSONObject paramJson,String lang);

	public abstract JSONObject removeUsers(JSONObject paramJson,String lang);

	public abstract JSONObject resetPassword(JSONObject paramJson);
}
