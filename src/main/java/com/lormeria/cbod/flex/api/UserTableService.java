package com.lormeria.cbod.flex.api;

import com.hibernate.mapping.UserTable;

import java.sql.SQLException;
import java.util.List;

/**
 * User table access. The declared exceptions vary by method, from none to Exception.
 */
public interface UserTableService {
	List listUsers(int max, int pivot, int type) throws SQLException;

	Integer getUserId(int userCount) throws SQLException;

	int insertUser(UserTable instance) throws Exception;

	/**
	 * Returns a boolean for the check, and a lookup failure arrives as SQLException.
	 */
	boolean checkUserPassword(String password, int pivot) throws SQLException;

	void updateUser(UserTable attriButeTable, int mode) throws Exception;

	String buildUserNames(Integer[] tagArr, String type) throws Exception;

	void removeUser(int id);

	String buildUserLabels(Integer[] tagArr, String type) throws Exception;
}
