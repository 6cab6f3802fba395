package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;

import java.sql.SQLException;
import java.util.List;
import java.util.Set;
import java.util.Vector;

/**
 * Case lookups by Set or by merging two Lists, scoped to a userId.
 */
public interface AllcaseDao extends UserDataHolder {

	Vector listBySet(Set set, Integer userId) throws SQLException;

	/**
	 * Merges two lists of ids into one result for the user.
	 */
	List mergeByIds(List list, List list2, Integer userId) throws SQLException;
}
