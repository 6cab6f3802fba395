/*
 * Declares the role-user contract. Its methods take String keys and codes or a RoleUserBean and
 * return a JSONArray, a JSONObject, a String, an int count or raw collections, and none of them
 * declares a checked exception.
 */
package com.ixvavex.testcenter.service.inter;

import com.ixvavex.testcenter.FormBean.RoleUserBean;

import java.util.List;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public interface TcRoleUserService {
    public JSONArray queryRoleUserArray(String contextId, String roleId,
            String userId);

    public List listRoleUserEntries(String projectCode, String name);

    public String saveRoleUser(String filter, String value, String namePattern,
            String pattern, String labelCode, String projectCode);

    public JSONObject queryRoleUserDetail(String key, String code,
            String labelCode, String labelText, String labelCode2);

    public String removeRoleUser(String key, String code);

    public JSONObject assignRoleUser(String filter, String value, String namePattern);

    public JSONObject updateRoleUser(RoleUserBean RoleUser);

    public List listRoleUserHistory(String key, String code, String labelCode, String labelType);

    public String buildRoleUserRequest(String path, String value, String key,
            String code, String labelCode, RoleUserBean RoleUser, String reqCode);

    /**
     * perms and perms2 are String arrays here but single Strings in checkRoleUser, so values
     * passed to one cannot be passed unchanged to the other.
     */
    public JSONObject bindRoleUserPermissions(String key, String code,
            String roleId, String[] perms, String[] perms2, String roleBasedKey);

    public JSONObject checkRoleUser(String roleId, String childId,
            String perms, String perms2);

    public int countRoleUsers(String roleBasedKey, String roleId);

    /**
     * Accepts any Object and returns a raw Vector, so the compiler checks neither the input type
     * nor the element type.
     */
    public Vector toRoleUserVector(Object array);
}
