/*
 * Declares one operation taking bug table, project and user ids plus a JSON payload, returning a
 * BugTable.
 */
package com.lormeria.cbod.flex.api;

import com.hibernate.mapping.BugTable;
import com.ralrivo.tc.dao.UserDataHolder;

import net.sf.json.JSONObject;

public interface ActivityService extends UserDataHolder {

	BugTable recordActivity(Integer bugTableId, Integer projectId, Integer userId, JSONObject bugTable) throws Exception;
}
