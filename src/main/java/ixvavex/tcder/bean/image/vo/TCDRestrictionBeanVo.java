/*
 * Serializable, cloneable holder for a restriction. It has a condition part (name, command code,
 * value, and time ids for the name and value) and a result part of the same shape, plus a
 * description, a source string and an index. equals and hashCode use the same twelve fields and
 * leave out resDesc and index, so two restrictions that differ only in description or index count
 * as duplicates. clone is shallow, but the shared String and Integer values are immutable, so
 * setters on the copy leave the original unchanged.
 */
package ixvavex.tcder.bean.image.vo;

import java.io.Serializable;

public class TCDRestrictionBeanVo implements Serializable,Cloneable {
	/**
	 * A fixed serialVersionUID keeps serialized instances readable while the field layout stays
	 * compatible. Changing it makes older serialized data fail to deserialize.
	 */
	private static final long serialVersionUID = 7670758174870632980L;
	
	private boolean hasCondition=false;
	
	/**
	 * Condition and result names and values default to empty strings, and the command codes
	 * default to -1, not null. The time ids and from start null on both sides, so two fresh
	 * instances are equal.
	 */
	private String conName="";
	/**
	 * Boxed Integer, so it can still be set to null; equals and hashCode handle that case.
	 */
	private Integer conCommand=-1;
	private String conValue="";
	
	private String conNameTimeId;//用于标示conName
	private String conValueTimeId;//用于标示conValue
	
	private String resName="";
	private Integer resCommand=-1;
	private String resValue="";
	
	/**
	 * resDesc is not part of equals or hashCode, so editing the description never changes equality
	 * or the hash bucket.
	 */
	private String resDesc="";
	
	private String from;
	private String resNameTimeId;
	private String resValueTimeId;
	/**
	 * index is left out of equals and hashCode too, so reordering restrictions does not change
	 * their identity in sets or maps.
	 */
	private int index;
	
	public int getIndex() {
		return index;
	}
	public void setIndex(int index) {
		this.index = index;
	}
	/**
	 * Accessors use underscore names such as getCon_name_timeId while the fields are camel case,
	 * so bean property names follow the accessors.
	 */
	public String getCon_name_timeId() {
		return conNameTimeId;
	}
	public void setCon_name_timeId(String conNameTimeId) {
		this.conNameTimeId = conNameTimeId;
	}
	public String getCon_value_timeId() {
		return conValueTimeId;
	}
	public void setCon_value_timeId(String conValueTimeId) {
		this.conValueTimeId = conValueTimeId;
	}
	public String getRes_name_timeId() {
		return resNameTimeId;
	}
	public void setRes_name_timeId(String resNameTimeId) {
		this.resNameTimeId = resNameTimeId;
	}
	public String getRes_value_timeId() {
		return resValueTimeId;
	}
	public void setRes_value_timeId(String resValueTimeId) {
		this.resValueTimeId = resValueTimeId;
	}
	public String getFrom() {
		return from;
	}
	public void setFrom(String from) {
		this.from = from;
	}
	/**
	 * equals and hashCode use the same fields, so equal instances hash alike and hash-based sets
	 * and maps treat them as duplicates.
	 */
	@Override
	public boolean equals(Object obj){
		if(this==obj){
			return true;
		}
		if(obj==null){
			return false;
		}
		// Comparing getClass instead of using instanceof means a subclass instance never equals a
		// base instance, which keeps equals symmetric.
		if(getClass()!=obj.getClass()){
			return false;
		}
		TCDRestrictionBeanVo other=(TCDRestrictionBeanVo)obj;
		// Each object field is compared null-safely: two nulls match, one null fails, and
		// otherwise String or Integer equals decides.
		if(conCommand==null){
			if(other.conCommand!=null){
				return false;
			}
		}else if(!conCommand.equals(other.conCommand)){
			return false;
		}
		if(conName==null){
			if(other.conName!=null){
				return false;
			}
		}else if(!conName.equals(other.conName)){
			return false;
		}
		if(conNameTimeId==null){
			if(other.conNameTimeId!=null){
				return false;
			}
		}else if(!conNameTimeId.equals(other.conNameTimeId)){
			return false;
		}
		if(conValue==null){
			if(other.conValue!=null){
				return false;
			}
		}else if(!conValue.equals(other.conValue)){
			return false;
		}
		if(conValueTimeId==null){
			if(other.conValueTimeId!=null){
				return false;
			}
		}else if(!conValueTimeId.equals(other.conValueTimeId)){
			return false;
		}
		if(from==null){
			if(other.from!=null){
				return false;
			}
		}else if(!from.equals(other.from)){
			return false;
		}
		// The one primitive in the comparison, so it is compared directly with !=.
		if(hasCondition!=other.hasCondition){
			return false;
		}
		if(resCommand==null){
			if(other.resCommand!=null){
				return false;
			}
		}else if(!resCommand.equals(other.resCommand)){
			return false;
		}
		if(resName==null){
			if(other.resName!=null){
				return false;
			}
		}else if(!resName.equals(other.resName)){
			return false;
		}
		if(resNameTimeId==null){
			if(other.resNameTimeId!=null){
				return false;
			}
		}else if(!resNameTimeId.equals(other.resNameTimeId)){
			return false;
		}
		if(resValue==null){
			if(other.resValue!=null){
				return false;
			}
		}else if(!resValue.equals(other.resValue)){
			return false;
		}
		if(resValueTimeId==null){
			if(other.resValueTimeId!=null){
				return false;
			}
		}else if(!resValueTimeId.equals(other.resValueTimeId)){
			return false;
		}
		return true;
	}
	@Override
	public int hashCode(){
		// Combines the same fields in the same order as equals, multiplying the running result by
		// 31 at each step, with nulls contributing 0.
		final int prime=31;
		int result=1;
		result=prime*result+((conCommand==null)?0:conCommand.hashCode());
		result=prime*result+((conName==null)?0:conName.hashCode());
		result=prime*result+((conNameTimeId==null)?0:conNameTimeId.hashCode());
		result=prime*result+((conValue==null)?0:conValue.hashCode());
		result=prime*result+((conValueTimeId==null)?0:conValueTimeId.hashCode());
		result=prime*result+((from==null)?0:from.hashCode());
		// 1231 and 1237 are the values Boolean.hashCode returns for true and false.
		result=prime*result+(hasCondition?1231:1237);
		result=prime*result+((resCommand==null)?0:resCommand.hashCode());
		result=prime*result+((resName==null)?0:resName.hashCode());
		result=prime*result+((resNameTimeId==null)?0:resNameTimeId.hashCode());
		result=prime*result+((resValue==null)?0:resValue.hashCode());
		result=prime*result+((resValueTimeId==null)?0:resValueTimeId.hashCode());
		return result;
	}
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
	public void setRes_desc(String resDesc) {
		this.resDesc = resDesc;
	}
	@Override
	public TCDRestrictionBeanVo clone() throws CloneNotSupportedException{
		// Object.clone copies every field by reference. It does not throw here because the class
		// implements Cloneable, though callers must still handle the declared exception.
		return (TCDRestrictionBeanVo)super.clone();
	}
}
