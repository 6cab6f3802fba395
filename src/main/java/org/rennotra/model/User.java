/*
 * Holds a user's id, name and role; the copy constructor builds new Strings and a new Role, so a
 * copy holds none of the source's objects.
 */
package org.rennotra.model;

public class User {
	private String id;
	private String name;
	private Role role;
	public User(){}
	
	public User(User user){
		this.id = user.id==null?null:new String(user.id);
		this.name = user.name==null?null:new String(user.name);
		this.role = user.role==null?null:new Role(user.role);
	}
	
	public User(String id,String name,Role role){
		this.id = id;
		this.name = name;
		this.role = role;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Role getRole() {
		return role;
	}
	public void setRole(Role role) {
		this.role = role;
	}
}
