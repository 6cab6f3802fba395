package com.lormeria.cbod.flex.api;

import com.hibernate.mapping.FiltersTable;
import com.ralrivo.tc.dao.UserDataHolder;

import java.sql.SQLException;
import java.util.List;

/**
 * Filters are read and written per project; every method may throw SQLException.
 */
public interface FiltersService extends UserDataHolder {

	List listFilters(int projectId) throws SQLException;

	int saveFilter(FiltersTable filter) throws SQLException;

	List listFiltersByPage(int pageNo, int pageSize) throws SQLException;

	/**
	 * The status argument is boxed, so a null may be passed through.
	 */
	void deleteFilter(int filterId, Integer status) throws SQLException;

	void updateFilterOwner(int filterId, int userId, int projectId) throws SQLException;

	List findFilters(String keyword, int projectId) throws SQLException;

	/**
	 * Takes the same status argument as deleteFilter.
	 */
	FiltersTable getFilter(int filterId, Integer status) throws SQLException;
}
