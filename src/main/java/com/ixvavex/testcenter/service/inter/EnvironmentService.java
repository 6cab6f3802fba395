package com.ixvavex.testcenter.service.inter;

import java.util.List;
import net.sf.json.JSONObject;

/**
 * 测试环境服务接口
 */
public interface EnvironmentService {

	public JSONObject wrapPayload(JSONObject params,String uname);

	public JSONObject applyPayload(JSONObject params,String uname);

	public List listByIndex(int enId);

	public List listByKey(String queryCondition);

	public List listAll();

	/**
	 * enIds is a single String, while listByIndex and describeIndex take one int enId.
	 */
	public List listFiltered(String enIds);

	public String describeIndex(int enId);

	public List listByTag(String name);

}
