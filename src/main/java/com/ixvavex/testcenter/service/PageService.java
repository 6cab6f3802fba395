package com.ixvavex.testcenter.service;

import com.ralrivo.tc.dao.UserDataHolder;
import java.util.List;
import net.sf.json.JSONObject;

/**
 * 需求测试项数据接口 (RequirementTestItemDao)
 */
public interface PageService extends UserDataHolder {

	public List listPage(int projectId,int rqId) throws Exception;

	public boolean verifyJson(JSONObject params,int projectId) throws Exception;

	public boolean updateJson(JSONObject params,int projectId) throws Exception;

	/**
	 * itemIdList is a raw List; its element type is not fixed by this signature.
	 */
	public boolean batchCheck(int projectId,int rqId,List itemIdList) throws Exception;

}
