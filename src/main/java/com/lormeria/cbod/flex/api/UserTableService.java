/*
 * Declares listing, lookup, insertion, update and removal of users, plus two calls that turn
 * arrays of user ids into a String for a preferred language. It does not extend UserDataHolder.
 */
package com.lormeria.cbod.flex.api;

import com.hibernate.mapping.UserTable;

import java.sql.SQLException;
import java.util.List;

public interface UserTableService {
	List listUsers(int page, int pageSize, int isShowPublic) throws SQLException;

	Integer getUserId(int projectId) throws SQLException;

	int insertUser(UserTable user) throws Exception;

	boolean checkUserPassword(String username, int id) throws SQLException;

	void updateUser(UserTable user, int roleGroupProjectId) throws Exception;

	String buildUserNames(Integer[] id, String prefferedLang) throws Exception;

	/**
	 * Only removeUser declares no checked exception.
	 */
	void removeUser(int id);

	String buildUserLabels(Integer[] id, String prefferedLang) throws Exception;
}
