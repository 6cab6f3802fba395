/*
 * Serializable bean for a user: a key, a name, a Role reference, a separate roleId value and a raw
 * Set of user-group links.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class User implements Serializable {

	private Integer userId;
	private Role role;
	private String name;
	/**
	 * Independent of role: no constructor sets it and setRole does not update it, so the two can
	 * disagree unless callers set both.
	 */
	private Integer roleId;
	/**
	 * Empty until replaced; the four-argument constructor stores the given set by reference.
	 */
	private Set userGroupRefs = new HashSet(0);

	public User() {
	}

	public User(Integer userId) {
		this.userId = userId;
	}

	public User(Integer userId, Role role, String name, Set userGroupRefs) {
		this.userId = userId;
		this.role = role;
		this.name = name;
		this.userGroupRefs = userGroupRefs;
	}

	public Integer getUserid() {
		return this.userId;
	}

	public void setUserid(Integer userId) {
		this.userId = userId;
	}

	public Role getRole() {
		return this.role;
	}

	public void setRole(Role role) {
		this.role = role;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Set getUsergrouprefs() {
		return this.userGroupRefs;
	}

	public void setUsergrouprefs(Set userGroupRefs) {
		this.userGroupRefs = userGroupRefs;
	}

	public Integer getRoleid() {
		return roleId;
	}

	public void setRoleid(Integer roleId) {
		this.roleId = roleId;
	}


}
