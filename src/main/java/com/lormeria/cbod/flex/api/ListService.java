/*
 * Declares paged listing, pair listing and index filtering. Only listPairs declares no
 * SQLException.
 */
package com.lormeria.cbod.flex.api;

import java.sql.SQLException;
import java.util.List;

public interface ListService {
	List listRange(int pageIndex, int pageSize) throws SQLException;

	List listPairs(Integer projectId, Integer status);

	List filterByIndex(List caseList, int ptype) throws SQLException;
}
