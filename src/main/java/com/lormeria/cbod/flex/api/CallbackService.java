package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Event dispatch over model lists. Every method can throw SQLException.
 */
public interface CallbackService extends UserDataHolder {
	void dispatchEvents(int recordType, List models) throws SQLException;

	void removeListeners(Map modelMap, Integer exeSetId) throws SQLException;

	void notifyListeners(List folderArrayList, Integer script_id)
	        throws SQLException;
}
