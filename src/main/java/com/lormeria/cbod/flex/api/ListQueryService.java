/*
 * Declares calls that persist, filter and build lists and maps, all of which may throw
 * SQLException. filterList takes an int projectId while saveAll takes an Integer one.
 */
package com.lormeria.cbod.flex.api;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

public interface ListQueryService {
	List listByName(int max, String name) throws SQLException;

	void persistMap(Map attrMap) throws SQLException;

	void saveAll(List attributeList, Integer projectId) throws SQLException;

	List filterList(List tmpList, String filter, int projectId) throws SQLException;
	
	List buildList(Map returnMap, Integer userId) throws SQLException;
}
