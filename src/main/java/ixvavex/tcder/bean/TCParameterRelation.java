/*
 * Records a parameter relation made of name, assign, value and description strings (default "")
 * and an int type (default -1). Equality and hashing use assign, desc, name and type, not value.
 */
package ixvavex.tcder.bean;

import java.io.Serializable;

public class TCParameterRelation implements Serializable {
	private static final long serialVersionUID = 283158960767971541L;
	private String name = "";
	private String assign = "";
	private String value = "";
	private String desc = "";
	private int type = -1;

	public String getAssign() {
		return assign;
	}

	public void setAssign(String assign) {
		this.assign = assign;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	/**
	 * Uses the same four fields as equals. Two relations that differ only in value hash alike and
	 * compare equal, so a HashSet keeps just one of them. The int type is added as it is.
	 */
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((assign == null) ? 0 : assign.hashCode());
		result = prime * result + ((desc == null) ? 0 : desc.hashCode());
		result = prime * result + ((name == null) ? 0 : name.hashCode());
		result = prime * result + type;
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class check means subclass instances never equal this class's instances.
		if (getClass() != obj.getClass())
			return false;
		TCParameterRelation other = (TCParameterRelation) obj;
		if (assign == null) {
			if (other.assign != null)
				return false;
		} else if (!assign.equals(other.assign))
			return false;
		if (desc == null) {
			if (other.desc != null)
				return false;
		} else if (!desc.equals(other.desc))
			return false;
		if (name == null) {
			if (other.name != null)
				return false;
		} else if (!name.equals(other.name))
			return false;
		if (type != other.type)
			return false;
		return true;
	}

	
}
