package org.rennotra.model;

/**
 * A named role with an Integer id; User refers to it.
 */
public class Role {
	private Integer id;
	private String name;
	
	public Role(){
		
	}
	
	public Role(Integer id ,String role){
		this.id = id;
		this.name = role;
	}

	/**
	 * @return Returns the id.
	 */
	public Integer getId() {
		return id;
	}

	/**
	 * @param roles The id to set.
	 */
	public void setId(Integer roles) {
		this.id = roles;
	}
	/**
	 * @return Returns the name.
	 */
	public String getName() {
		return name;
	}
	/**
	 * @param name The name to set.
	 */
	public void setName(String name) {
		this.name = name;
	}
	/**
	 * Copy constructor; null fields stay null.
	 */
	public Role(Role r) {
		this.id = r.id == null? null:new Integer(r.id.intValue());
		this.name = r.name == null?null:new String(r.name);
	}

}
