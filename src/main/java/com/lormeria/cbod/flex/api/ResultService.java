/*
 * Declares attribute ordering, lookup and usage checks for a project, every one of which may throw
 * SQLException.
 */
package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface ResultService extends UserDataHolder {

	/**
	 * attributeId, column_seq and orderId are adjacent ints, so a swap compiles silently.
	 */
	void updateRange(int projectId, int attributeId, int column_seq, int orderId)
	        throws SQLException;

	Map getLookup(int projectId) throws SQLException;

	void swapEntries(int projectId, int attributeId) throws SQLException;

	void saveList(List list, Integer projectId) throws SQLException;

	boolean isAttributeInUse(Integer attributeId, Integer projectId) throws SQLException;
}
