package com.ixvavex.testcenter.service;

import com.ralrivo.tc.dao.UserDataHolder;
import com.ralrivo.tc.model.UserNode;
import com.ixvavex.testcenter.FormBean.RoleUserBean;

import java.sql.SQLException;
import java.util.Vector;

import net.sf.json.JSONArray;

/**
 * Service contract for role-to-user assignments within groups and projects.
 */
public interface RoleUserService extends UserDataHolder {

	public JSONArray listRoleUserArray(String id, String i, String id2) throws Exception;

	public Vector filterRoleUsers(String type, Vector vt, String grpName) throws Exception;

	public Vector listRoleUsersByName(String id, String i, String id2) throws Exception;

	public void saveRoleUser(String userId, String tu, String id, String group, String index, String kid) throws Exception;

	public boolean createRoleUser(String userID, String upid, String tc_case_type_id, String low, String name) throws Exception;

	public Vector listRoleUsersByProject(UserNode node, String id) throws Exception;

	public Vector listRoleUsersForNode(UserNode node, String i) throws Exception;

	public void assignRoleUser(String ua, String va, String id, String edg) throws Exception;

	public boolean hasRoleUser(String ui, String user, String roleName) throws Exception;

	public boolean removeRoleUser(String id, String tc_testtask_id, String tu, String pa) throws Exception;

	public boolean checkRoleUser(String id, String tc_testtask_id, String testerName) throws Exception;

	public boolean existsRoleUser(String tu, String id2) throws Exception;

	public Vector listRoleUsersByPage(String id, String type, int i, String cun) throws Exception;

	/**
	 * Returns a boxed Boolean, so callers should check for null before unboxing.
	 */
	public Boolean compareRoleUsers(RoleUserBean source, RoleUserBean command, String id) throws SQLException;

	/**
	 * Synchronises two user Vectors for a version and user; count bounds how many entries are
	 * processed.
	 */
	public void syncRoleUsers(String ver, String purn, String user, Vector one, Vector two, int count, String stype) throws Exception;

	public int countRoleUsers(String val, String s2) throws SQLException;

	/**
	 * Converts an arbitrary object to a Vector and declares no checked exception.
	 */
	public Vector toRoleUserVector(Object value);
}
