package com.lormeria.cbod.flex.api;

import com.hibernate.mapping.BugTable;
import com.ralrivo.tc.dao.UserDataHolder;

import net.sf.json.JSONObject;

/**
 * Activities are recorded as BugTable rows built from JSON.
 */
public interface ActivityService extends UserDataHolder {

	BugTable saveActivity(Integer userId, JSONObject json);

	BugTable saveActivityDetail(Integer userId, Integer pageNo, Integer status, JSONObject json) throws Exception;

	/**
	 * Returns nothing and declares no checked exception.
	 */
	void logActivity(Integer userId, JSONObject json, int type, int flag);
}
