package com.lormeria.cbod.flex.service;

import com.ixvavex.testcenter.FormBean.RoleUserBean;

import java.util.List;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Role and user contract built mostly on positional String parameters, so argument order must
 * match the implementation exactly.
 */
public interface RoleUserService {

	public abstract JSONArray queryRoles(String paramString1,
			String paramString2, String paramString3);

	/**
	 * Returns a raw List. The boxed Integer may be null.
	 */
	public abstract List queryUsers(String paramString, Integer paramInteger);

	/**
	 * Seven positional strings. Swapping any two still compiles.
	 */
	public abstract String buildKey(String paramString1,
			String paramString2, String paramString3,
			String paramString4, String paramString5,
			String paramString6, String paramString7);

	public abstract JSONObject queryUserJson(String paramString1,
			String paramString2, String paramString3,
			String paramString4, String paramString5,
			String paramString6);

	public abstract String buildName(String paramString1, String paramString2,
			String paramString3);

	public abstract JSONObject queryUserJson2(String paramString1,
			String paramString2, String paramString3,
			String paramString4);

	/**
	 * Saves from a RoleUserBean rather than JSON.
	 */
	public abstract JSONObject saveUser(RoleUserBean paramRoleUserBean);

	public abstract List queryUserList(String paramString1,
			String paramString2, String paramString3,
			String paramString4);

	/**
	 * Mixes strings with a RoleUserBean in the middle of the list, so position matters.
	 */
	public abstract String buildKey2(String paramString1,
			String paramString2, String paramString3,
			String paramString4, String paramString5,
			RoleUserBean paramRoleUserBean,
			String paramString6, String paramString7);

	public abstract JSONObject saveJson(JSONObject paramJSONObject);

	public abstract JSONObject queryUserJson3(String paramString1,
			String paramString2, String paramString3,
			String paramString4, String paramString5);

	/**
	 * Returns a primitive int, so it cannot signal absence with null.
	 */
	public abstract int countUsers(String paramString1,
			String paramString2);

	/**
	 * Accepts any Object and returns a raw Vector.
	 */
	public abstract Vector toVector(Object paramObject);
}
