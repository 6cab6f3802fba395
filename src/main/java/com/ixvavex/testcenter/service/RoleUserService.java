/*
 * Declares the role and user operations that implementations provide, on top of UserDataHolder;
 * the interface holds no code. Lists come back as JSONArray or Vector, and most methods end with a
 * userId string.
 */
package com.ixvavex.testcenter.service;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ralrivo.tc.model.UserNode;
import com.ixvavex.testcenter.FormBean.RoleUserBean;

import java.sql.SQLException;
import java.util.Vector;

import net.sf.json.JSONArray;

public interface RoleUserService extends UserDataHolder {

	public JSONArray listRoleUserArray(String rootName, String adpName, String userId) throws Exception;

	public Vector filterRoleUsers(String rootName, Vector relationSet, String userId) throws Exception;

	public Vector listRoleUsersByName(String rootName, String userName, String userId) throws Exception;

	public void saveRoleUser(String adpName, String adpOwner, String hostAddress, String label, String caseType, String userId) throws Exception;

	/**
	 * Takes the same first five arguments as saveRoleUser but no userId, and returns a boolean
	 * where saveRoleUser returns nothing.
	 */
	public boolean createRoleUser(String adpName, String adpOwner, String hostAddress, String label, String caseType) throws Exception;

	public Vector listRoleUsersByProject(UserNode node, String userId) throws Exception;

	public Vector listRoleUsersForNode(UserNode node, String userId) throws Exception;

	public void assignRoleUser(String ruleName, String relObject, String propName, String userId) throws Exception;

	public boolean hasRoleUser(String ruleName, String propName, String userId) throws Exception;

	public boolean removeRoleUser(String ruleName, String propName, String relObject, String userId) throws Exception;

	public boolean checkRoleUser(String scriptName, String dataName, String userId) throws Exception;

	public boolean existsRoleUser(String ruleName, String userName) throws Exception;

	public Vector listRoleUsersByPage(String ruleName, String userName, int pageNum, String userId) throws Exception;

	/**
	 * Returns a boxed Boolean, so a caller that unboxes it gets a NullPointerException if an
	 * implementation returns null.
	 */
	public Boolean compareRoleUsers(RoleUserBean vi, RoleUserBean oldVi, String userId) throws SQLException;

	/**
	 * Synchronises two user Vectors for a version and user; pageNum bounds how many entries are
	 * processed.
	 */
	public void syncRoleUsers(String ruleName, String relObject, String oldUserName, Vector caseSet, Vector groupNames, int pageNum, String userId) throws Exception;

	public int countRoleUsers(String caseName, String userId) throws SQLException;

	public Vector toRoleUserVector(Object value);
}
