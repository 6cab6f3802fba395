package com.lormeria.cbod.flex.service;

import net.sf.json.JSONObject;

/**
 * Role permissions (PriorityHandler). Only importPriority takes an extra string, the language.
 */
public interface TreeService {

	public abstract JSONObject queryFunGroup(JSONObject params);

	public abstract JSONObject addPriority(JSONObject params);

	public abstract JSONObject updatePriority(JSONObject params);

	public abstract JSONObject deleteFunGroups(JSONObject params);

	public abstract JSONObject importPriority(JSONObject params,String Language);
}
