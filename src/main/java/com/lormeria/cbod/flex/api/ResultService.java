package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Result storage together with the UserDataHolder contract. Every method can throw SQLException.
 */
public interface ResultService extends UserDataHolder {

	void updateRange(int caseId, int page, int vercode, int row)
	        throws SQLException;

	Map getLookup(int index) throws SQLException;

	void swapEntries(int fail, int skip) throws SQLException;

	void saveList(List ids, Integer userId) throws SQLException;

	boolean isAttributeInUse(Integer attributeId, Integer projectId) throws SQLException;
}
