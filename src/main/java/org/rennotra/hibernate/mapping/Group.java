/*
 * A named group holding a raw set of user-group reference rows. The set starts empty, and the
 * three-argument constructor replaces it with the given set, possibly null.
 */
package org.rennotra.hibernate.mapping;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Group entity.
 */
public class Group implements Serializable {

	private Integer groupid;
	
	private String name;
	
	/**
	 * Empty by default, so a Group made with the first two constructors never returns null here.
	 */
	private Set usergrouprefs = new HashSet(0);
	

	public Group() {
		
	}
	
	public Group(Integer groupid){
		this.groupid = groupid;
	}
	
	public Group(Integer groupid, String name, Set usergrouprefs){
		this.groupid = groupid;
		this.name = name;
		this.usergrouprefs = usergrouprefs;
	}

	public Integer getGroupid() {
		return groupid;
	}

	public void setGroupid(Integer groupid) {
		this.groupid = groupid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Set getUsergrouprefs() {
		return usergrouprefs;
	}

	public void setUsergrouprefs(Set usergrouprefs) {
		this.usergrouprefs = usergrouprefs;
	}
	  
}
