/*
 * Declares saved-filter operations per project: listing categories and a user's filters, and
 * adding, deleting, finding and setting a default filter.
 */
package com.lormeria.cbod.flex.api;

import com.hibernate.mapping.FiltersTable;
import com.ralrivo.tc.dao.UserDataHolder;

import java.sql.SQLException;
import java.util.List;

public interface FiltersService extends UserDataHolder {

	/**
	 * getCategories and findCategories have identical signatures and are both abstract.
	 */
	List getCategories(int projectId) throws SQLException;

	List findCategories(int projectId) throws SQLException;

	List listFilters(int userId, int projectId) throws SQLException;

	int addFilter(FiltersTable filter) throws SQLException;

	void deleteFilter(int filterId, Integer projectId) throws SQLException;

	void setDefaultFilter(int filterId, int userId, int projectId) throws SQLException;

	List listByFilterString(String filterString, int projectId) throws SQLException;

	FiltersTable findFilter(int filterId, Integer projectId) throws SQLException;
}
