/*
 * Exposes requirement-to-version links as JSON replies through requirementVersionDao. Most methods
 * pass the request to one DAO call and set "flag" from whether it threw.
 * getVersionReqByReqIdAndVersionId also removes from the caller's candidate array the pairs
 * already linked.
 */
package com.lormeria.cbod.flex.requirement;

import com.lormeria.cbod.flex.api.RequirementVersionDao;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.cbod.flex.service.JsonMappingService;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class RequirementVersionHandler implements JsonMappingService {
	private RequirementVersionDao requirementVersionDao = DataServices.getInstance().getFileDao();

	@Override
	public JSONObject getVersionReq(JSONObject params) {
		JSONObject result = new JSONObject();
		try {
			result.put("versionReqArr", requirementVersionDao.queryReqVersions(params));
			result.put("flag", true);
		} catch (Exception e) {
			result.put("flag", false);
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public JSONObject getVersionReqByReqIdAndVersionId(JSONObject params) {
		JSONObject result = new JSONObject();
		try {
			// The candidate list comes from the request. Matching candidates are removed from this
			// same array, and the array is then returned.
			JSONArray reqVersionArr = params.getJSONArray("reqVersionArr");
			JSONArray versionReqArr = requirementVersionDao.queryLinkedVersionReqs(params);
			for (int i = 0; i < versionReqArr.size(); i++) {
				JSONObject currentVersionReq = versionReqArr.getJSONObject(i);
				for (int j = 0; j < reqVersionArr.size(); j++) {
					JSONObject currentReqVersion = reqVersionArr.getJSONObject(j);
					// A linked entry with a reqVersionNumber must match on versionId, reqId and
					// that number. Without one, versionId and reqId are enough. For example,
					// linked {v1, r2, "3"} removes candidate {v1, r2, "3"} but not {v1, r2, "4"},
					// while linked {v1, r2, ""} removes both.
					if(currentVersionReq.getString("reqVersionNumber")!=null && !"".equals(currentVersionReq.getString("reqVersionNumber"))){
						if((currentReqVersion.getString("versionId")).equals(currentVersionReq.getString("versionId")) 
								&& (currentReqVersion.getString("reqId")).equals(currentVersionReq.getString("reqId")) 
								&& (currentReqVersion.getString("reqVersionNumber")).equals(currentVersionReq.getString("reqVersionNumber"))){
							// remove shifts the later candidates down by one while j still
							// advances.
							reqVersionArr.remove(j);
						}
					}else{
						if((currentReqVersion.getString("versionId")).equals(currentVersionReq.getString("versionId")) 
								&& (currentReqVersion.getString("reqId")).equals(currentVersionReq.getString("reqId"))){
							reqVersionArr.remove(j);
						}
					}
				}
			}
			result.put("reqVersionArr", reqVersionArr);
			result.put("flag", true);
		} catch (Exception e) {
			result.put("flag", false);
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public JSONObject getVersionReqs(JSONObject params) {
		JSONObject result = new JSONObject();
		try {
			result.put("versionReqArr", requirementVersionDao.queryReqVersionsByReq(params));
			result.put("flag", true);
		} catch (Exception e) {
			result.put("flag", false);
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public JSONObject getNotRelatedVersions(JSONObject params) {
		JSONObject result = new JSONObject();
		try {
			result.put("versionReqArr", requirementVersionDao.queryVersionReqs(params));
			result.put("flag", true);
		} catch (Exception e) {
			result.put("flag", false);
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public JSONObject relateVersionReq(JSONObject params) {
		JSONObject result = new JSONObject();
		try {
			// The DAO's return value for the saved link is sent back as "id". On failure, the
			// exception message is sent as "errorInfo".
			result.put("id", requirementVersionDao.saveReqVersion(params));
			result.put("flag", true);
		} catch (Exception e) {
			result.put("flag", false);
			result.put("errorInfo", e.getMessage());
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public JSONObject deleteVersionReq(JSONObject params) {
		JSONObject result = new JSONObject();
		try {
			requirementVersionDao.deleteReqVersion(params);
			result.put("flag", true);
		} catch (Exception e) {
			result.put("flag", false);
			e.printStackTrace();
		}
		return result;
	}

}
