package com.lormeria.cbod.flex.service;

import net.sf.json.JSONObject;

/**
 * Command contract with JSON-in, JSON-out methods. Some take an extra string, and none declares a
 * checked exception.
 */
public interface CommandService {

	public abstract JSONObject command1(JSONObject paramJSONObject);

	public abstract JSONObject command2(JSONObject paramJSONObject);

	public abstract JSONObject command3(JSONObject paramJSONObject);

	public abstract JSONObject command4(JSONObject paramJSONObject);

	public abstract JSONObject command5(JSONObject paramJSONObject);

	public abstract JSONObject command6(JSONObject paramJSONObject);

	public abstract JSONObject command7(JSONObject paramJSONObject);

	public abstract JSONObject command8(JSONObject paramJSONObject);

	public abstract JSONObject command9(JSONObject paramJSONObject);
	
	public abstract JSONObject command10(JSONObject paramJSONObject);

	public abstract JSONObject command11(JSONObject paramJSONObject);

	public abstract JSONObject command12(JSONObject paramJSONObject);

	public abstract JSONObject command13(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject command14(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject command15(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject command16(JSONObject paramJSONObject);

	public abstract JSONObject command17(JSONObject paramJSONObject);

	public abstract JSONObject command18(JSONObject paramJSONObject);

	public abstract JSONObject command19(JSONObject paramJSONObject);

	public abstract JSONObject command20(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject command21(JSONObject paramJSONObject);

	public abstract JSONObject command22(JSONObject paramJSONObject);

	public abstract JSONObject command23(JSONObject paramJSONObject);

	public abstract JSONObject command24(JSONObject paramJSONObject);

	public abstract JSONObject command25(JSONObject paramJSONObject);

	public abstract JSONObject command26(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject command27(JSONObject paramJSONObject);

	public abstract JSONObject command28(JSONObject paramJSONObject);

	public abstract JSONObject command29(JSONObject paramJSONObject,
			String paramString);
}
