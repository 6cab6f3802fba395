/*
 * Declares a count and a paged list of delete history; the count takes status as Integer, the page
 * query as String.
 */
package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface DeleteHistoryService extends UserDataHolder {

	int countDeleteHistory(Map conditions, Integer status) throws SQLException;

	List queryDeleteHistory(Map conditions, int pageNo, int rows, String status, Integer flags) throws SQLException;
}
