/*
 * Declares a paged row query and a row count that take the same condition map and projectId.
 */
package com.lormeria.cbod.flex.api;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface MapQueryService {
	List queryMapRows(Map conditionMap, int pageIndex, int pageSize,
        Integer projectId) throws SQLException;

	int countMapRows(Map conditionMap, Integer projectId) throws SQLException;
}
