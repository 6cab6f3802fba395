package com.lormeria.cbod.flex.service;

import com.lormeria.cbod.flex.service.common.model.AttachmentContext;

import net.sf.json.JSONObject;

/**
 * Print contract. print5 also takes an AttachmentContext.
 */
public interface PrintService {

	public abstract JSONObject print1(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject print2(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject print3(JSONObject paramJSONObject);

	public abstract JSONObject print4(JSONObject paramJSONObject);

	/**
	 * Takes an AttachmentContext in addition to JSON and a string.
	 */
	public abstract JSONObject print5(JSONObject paramJSONObject,
			String paramString,
			AttachmentContext paramAttachmentContext);

	public abstract JSONObject print6(JSONObject paramJSONObject);

	public abstract JSONObject print7(JSONObject paramJSONObject);

	public abstract JSONObject print8(JSONObject paramJSONObject,
			String paramString);

	public abstract JSONObject print9(JSONObject paramJSONObject);
}
