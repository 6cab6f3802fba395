/*
 * Pairs an id with a name, both kept as strings and passed through plain accessors.
 */
package com.ixvavex.manualtest.form;

public class CaseByNameForm {
	
	private String id;
	private String name;
	
	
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
	
	
	

}
