/*
 * Declares dispatching of events and removal and notification of listeners for a project, each of
 * which may throw SQLException.
 */
package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface CallbackService extends UserDataHolder {
	void dispatchEvents(int projectId, List values) throws SQLException;

	void removeListeners(Map map, Integer projectId) throws SQLException;

	void notifyListeners(List list, Integer projectId)
	        throws SQLException;
}
