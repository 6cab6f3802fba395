package com.lormeria.cbod.flex.api;

import com.ralrivo.tc.dao.UserDataHolder;

import java.sql.SQLException;
import java.util.List;

/**
 * Workflow checks: counts by status or type, and boolean permission tests.
 */
public interface WorkflowDao extends UserDataHolder {

	int countStatus(String status, String type) throws SQLException;

	int countByType(String type) throws SQLException;

	boolean isActive(int pageNo) throws SQLException;

	boolean checkAll(List list) throws SQLException;

	/**
	 * hasPermission and canEdit take boxed arguments, so null may reach an implementation.
	 */
	boolean hasPermission(Integer pageNo, Integer status) throws SQLException;

	boolean canEdit(Integer pageNo, Integer status) throws SQLException;
}
