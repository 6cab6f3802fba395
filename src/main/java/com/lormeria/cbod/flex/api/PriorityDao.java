package com.lormeria.cbod.flex.api;

import java.sql.SQLException;
import java.util.List;

/**
 * Priority lookups and saving; it does not extend UserDataHolder.
 */
public interface PriorityDao {

	List listByProject(int projectId) throws SQLException;

	List listByUser(Integer userId) throws SQLException;

	/**
	 * Declares no SQLException; userId is a String here.
	 */
	int countPriorities(String userId, String code, int flags, int projectId);

	boolean existsIds(int[] ids, int pages) throws SQLException;

	/**
	 * The new priority's int result comes back from savePriority.
	 */
	int savePriority(String remark, int weight, String code, int pages, int flags) throws SQLException;

	String getPriorityName(int id) throws SQLException;
}
