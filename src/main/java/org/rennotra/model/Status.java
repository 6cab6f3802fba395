package org.rennotra.model;

/**
 * A named workflow state with an Integer id.
 */
public class Status {
	private Integer id;
	private String name;
	public Status(){
		
	}
	
	/**
	 * Copy constructor; null fields stay null.
	 */
	public Status(Status acts){
		this.id = acts.id == null? null:new Integer(acts.id.intValue());
		this.name = acts.name ==null ? null:new String(acts.name);
	}
	
	public Status(Integer id,String name){
		this.id = id;
		this.name = name;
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
}
