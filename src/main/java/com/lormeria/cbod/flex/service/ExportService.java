package com.lormeria.cbod.flex.service;

import java.util.List;

import net.sf.json.JSONObject;

/**
 * Export contract. uploadBugFile takes a raw List and positional arguments instead of JSON.
 */
public interface ExportService {

	public abstract JSONObject listFiles(JSONObject jo);

	public abstract JSONObject updateFileList(JSONObject jo);

	/**
	 * The boxed Integer may be null.
	 */
	public abstract JSONObject uploadBugFile(List files, String root,
			String moduleDir, String bugId,
			Integer projectId);
}
