package com.lormeria.cbod.flex.api;

import java.sql.SQLException;
import java.util.List;
import java.util.Map;

/**
 * Queries driven by untyped Maps. The caller and the implementation must agree on the keys.
 */
public interface MapQueryService {
	List queryMapRows(Map queryData, int annotationIndex, int scriptId,
        Integer technician_id) throws SQLException;

	int countMapRows(Map res, Integer pattern_id) throws SQLException;
}
