/*
 * Declares key-based deletion and map building over raw lists for a project, both of which may
 * throw SQLException.
 */
package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface MapListService extends UserDataHolder {
	void deleteByKey(List updateCaseList, String userName, Integer projectId)
	        throws SQLException;

	Map buildMap(List dataList, Integer projectId) throws SQLException;
}
