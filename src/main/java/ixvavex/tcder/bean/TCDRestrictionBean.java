/*
 * Holds one restriction rule made of an optional condition part (name, command code, value) and a
 * result part (name, command code, value, description), plus a source string and timeId references
 * for each name and value. All state is in mutable fields set through setters, with command codes
 * starting at -1 and most strings at "". Value equality and hashing cover every field but the
 * result description. Cloning gives a field-by-field copy.
 */
package ixvavex.tcder.bean;

import java.io.Serializable;

public class TCDRestrictionBean implements Serializable,Cloneable {
	private static final long serialVersionUID = 7670758174870632980L;
	/**
	 * Defaults to false; the condition fields still count in equals and hashCode whatever this
	 * flag holds.
	 */
	private boolean hasCondition = false;
	private String conName = "";
	/**
	 * Boxed Integer starting at -1; the setter accepts null, and equals and hashCode both handle a
	 * null here.
	 */
	private Integer conCommand = -1;
	private String conValue = "";
	/**
	 * These timeId references start as null, unlike the "" defaults above, so a fresh bean is not
	 * equal to one whose timeIds were set to "".
	 */
	private String con_name_timeId;
	private String con_value_timeId;
	
	private String resName = "";
	private Integer resCommand = -1;
	private String resValue = "";
	private String resDesc = "";
	/**
	 * Starts as null and is compared in equals like the other references.
	 */
	private String from;
	private String res_name_timeId;
	private String res_value_timeId;
	
	
	
	public String getCon_name_timeId() {
		return con_name_timeId;
	}
	public void setCon_name_timeId(String conNameTimeId) {
		con_name_timeId = conNameTimeId;
	}
	public String getCon_value_timeId() {
		return con_value_timeId;
	}
	public void setCon_value_timeId(String conValueTimeId) {
		con_value_timeId = conValueTimeId;
	}
	public String getRes_name_timeId() {
		return res_name_timeId;
	}
	public void setRes_name_timeId(String resNameTimeId) {
		res_name_timeId = resNameTimeId;
	}
	public String getRes_value_timeId() {
		return res_value_timeId;
	}
	public void setRes_value_timeId(String resValueTimeId) {
		res_value_timeId = resValueTimeId;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	/**
	 * Compares every field except resDesc, so two restrictions differing only in description are
	 * equal; hashCode uses the same fields, so equal beans hash alike in hash-based collections.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// Comparing exact classes rather than using instanceof means a subclass instance is never
		// equal to a plain TCDRestrictionBean, which keeps equals symmetric.
		if (getClass() != obj.getClass())
			return false;
		TCDRestrictionBean other = (TCDRestrictionBean) obj;
		if (conCommand == null) {
			if (other.conCommand != null)
				return false;
		} else if (!conCommand.equals(other.conCommand))
			return false;
		if (conName == null) {
			if (other.conName != null)
				return false;
		} else if (!conName.equals(other.conName))
			return false;
		if (con_name_timeId == null) {
			if (other.con_name_timeId != null)
				return false;
		} else if (!con_name_timeId.equals(other.con_name_timeId))
			return false;
		if (conValue == null) {
			if (other.conValue != null)
				return false;
		} else if (!conValue.equals(other.conValue))
			return false;
		if (con_value_timeId == null) {
			if (other.con_value_timeId != null)
				return false;
		} else if (!con_value_timeId.equals(other.con_value_timeId))
			return false;
		if (from == null) {
			if (other.from != null)
				return false;
		} else if (!from.equals(other.from))
			return false;
		// Compared as a primitive; the boxed and String fields around it go through null-safe
		// equals.
		if (hasCondition != other.hasCondition)
			return false;
		if (resCommand == null) {
			if (other.resCommand != null)
				return false;
		} else if (!resCommand.equals(other.resCommand))
			return false;
		if (resName == null) {
			if (other.resName != null)
				return false;
		} else if (!resName.equals(other.resName))
			return false;
		if (res_name_timeId == null) {
			if (other.res_name_timeId != null)
				return false;
		} else if (!res_name_timeId.equals(other.res_name_timeId))
			return false;
		if (resValue == null) {
			if (other.resValue != null)
				return false;
		} else if (!resValue.equals(other.resValue))
			return false;
		if (res_value_timeId == null) {
			if (other.res_value_timeId != null)
				return false;
		} else if (!res_value_timeId.equals(other.res_value_timeId))
			return false;
		return true;
	}
	@Override
	public int hashCode() {
		// Folds the same fields that equals compares, in a fixed order, into a base-31 polynomial;
		// null adds 0 and the boolean adds 1231 or 1237. For a fresh bean: result starts at 1,
		// conCommand -1 gives 31*1-1=30, conName "" gives 31*30+0=930, and a null con_name_timeId
		// gives 28830. Overflow simply wraps.
		final int prime = 31;
		int result = 1;
		result = prime * result + ((conCommand == null) ? 0 : conCommand.hashCode());
		result = prime * result + ((conName == null) ? 0 : conName.hashCode());
		result = prime * result + ((con_name_timeId == null) ? 0 : con_name_timeId.hashCode());
		result = prime * result + ((conValue == null) ? 0 : conValue.hashCode());
		result = prime * result + ((con_value_timeId == null) ? 0 : con_value_timeId.hashCode());
		result = prime * result + ((from == null) ? 0 : from.hashCode());
		result = prime * result + (hasCondition ? 1231 : 1237);
		result = prime * result + ((resCommand == null) ? 0 : resCommand.hashCode());
		result = prime * result + ((resName == null) ? 0 : resName.hashCode());
		result = prime * result + ((res_name_timeId == null) ? 0 : res_name_timeId.hashCode());
		result = prime * result + ((resValue == null) ? 0 : resValue.hashCode());
		result = prime * result + ((res_value_timeId == null) ? 0 : res_value_timeId.hashCode());
		return result;
	}
	/**
	 * Accessor names carry underscores (getCon_name), so JavaBeans introspection sees properties
	 * named con_name, con_command and so on, not the field names.
	 */
	public String getCon_name() {
		return conName;
	}
	public void setCon_name(String conName) {
		this.conName = conName;
	}
	public Integer getCon_command() {
		return conCommand;
	}
	public void setCon_command(Integer conCommand) {
		this.conCommand = conCommand;
	}
	public String getCon_value() {
		return conValue;
	}
	public void setCon_value(String conValue) {
		this.conValue = conValue;
	}
	public String getRes_name() {
		return resName;
	}
	public void setRes_name(String resName) {
		this.resName = resName;
	}
	public Integer getRes_command() {
		return resCommand;
	}
	public void setRes_command(Integer resCommand) {
		this.resCommand = resCommand;
	}
	public String getRes_value() {
		return resValue;
	}
	public void setRes_value(String resValue) {
		this.resValue = resValue;
	}
	public boolean isHasCondition() {
		return hasCondition;
	}
	public void setHasCondition(boolean hasCondition) {
		this.hasCondition = hasCondition;
	}
	
	public String getRes_desc() {
		return resDesc;
	}
	/**
	 * resDesc is outside equals and hashCode, so changing it on a bean already stored in a HashSet
	 * or used as a HashMap key leaves its lookup intact.
	 */
	public void setRes_desc(String resDesc) {
		this.resDesc = resDesc;
	}
	
	/**
	 * Object.clone copies each field; all are String, Integer or boolean, which are immutable, so
	 * the copy shares no changeable state with the original. Callers still have to handle the
	 * declared checked exception.
	 */
	@Override
	public TCDRestrictionBean clone() throws CloneNotSupportedException {
		return (TCDRestrictionBean) super.clone();
	}
	
}
