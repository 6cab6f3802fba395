package com.lormeria.cbod.flex.service;

import net.sf.json.JSONObject;

/**
 * Links between requirements and versions (RequirementVersionHandler), under the names
 * action.RequirementAction calls; the list results stand in "versionReqArr".
 */
public interface JsonMappingService {

	public abstract JSONObject getVersionReq(JSONObject params);

	public abstract JSONObject getVersionReqByReqIdAndVersionId(JSONObject params);

	public abstract JSONObject getVersionReqs(JSONObject params);

	public abstract JSONObject getNotRelatedVersions(JSONObject params);

	public abstract JSONObject relateVersionReq(JSONObject params);

	public abstract JSONObject deleteVersionReq(JSONObject params);
}
