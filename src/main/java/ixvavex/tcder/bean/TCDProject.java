/*
 * Project with an integer id and a name; toString returns the name, so a project shows as null
 * until a name is set.
 */
package ixvavex.tcder.bean;

public class TCDProject {
	private Integer id;
	private String name;
	
	public TCDProject(){
	}

	public Integer getId() {
		return id;
	}
	public void setId(Integer id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	
	public String toString(){
		return name;
	}
	public TCDProject(String name, Short componentId, Short pid, Short direction, Short type, String desc) {
		super();
		this.name = name;
	}

	
}
