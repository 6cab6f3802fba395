package com.lormeria.cbod.flex.service;

import net.sf.json.JSONObject;

/**
 * A user's own account: read, update, mail (implemented by UserAction).
 */
public interface JsonActionService {

	public abstract JSONObject getUserInfo(JSONObject jo);

	public abstract JSONObject updateUser(JSONObject jo);

	public abstract JSONObject sendMail(JSONObject jo);
}
