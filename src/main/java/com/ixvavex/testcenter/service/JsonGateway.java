package com.ixvavex.testcenter.service;

import com.ralrivo.tc.dao.UserDataHolder;
import java.sql.SQLException;
import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * 场景运行数据接口 (SceneRunDao)
 */
public interface JsonGateway extends UserDataHolder {

	/**
	 * All four methods take net.sf.json objects and throw SQLException; save and delete return a
	 * JSONObject, not a count.
	 */
	public JSONArray queryJsonList(JSONObject jsonCondition) throws SQLException;

	public JSONObject queryJsonOne(JSONObject jsonCondition) throws SQLException;

	public JSONObject saveJsonRecord(JSONObject jsonRecord) throws SQLException;

	public JSONObject deleteJsonRecord(JSONObject jsonCondition) throws SQLException;

}
