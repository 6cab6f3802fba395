package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;

import java.sql.Connection;
import java.util.List;
import java.util.Vector;

/**
 * Rows go in and out as raw List and Vector, so row and field types are not checked by the
 * compiler.
 */
public interface DataPortDao extends UserDataHolder {

	/**
	 * Declared to throw Exception, so callers must handle any failure type.
	 */
	void importData(String excelName, String tableName, String userName, List dataRows, List fieldNames, Integer flags)
			throws Exception;

	Vector exportRows(Connection conn, String filePathName, String tableName);

	Vector queryRows(Connection conn, String sql, Integer flag);
}
