/*
 * Named component node with its own id and a parent id, a level, a child list and a script list.
 */
package ixvavex.tcder.bean;

import java.util.ArrayList;
import java.util.List;

public class TCDComponent {
	private String name;
	private String parentId;
	private String pkId;
	private int level;
	/**
	 * Package-visible, so classes in this package can read the field directly.
	 */
	List childs;
	
	private List scriptList;
	/**
	 * Keeps the given list as it is and leaves childs null, so getChilds returns null for
	 * components built this way.
	 */
	public TCDComponent(String name,List scriptList){
		this.name=name;
		this.scriptList=scriptList;
	}
	/**
	 * Starts both lists empty.
	 */
	public TCDComponent(String name){
		this.name=name;
		scriptList=new ArrayList();
		childs=new ArrayList();
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}


	public List getScriptList() {
		return scriptList;
	}


	public void setScriptList(List scriptList) {
		this.scriptList = scriptList;
	}


	public String toString(){
		return name;
	}
	public String getParentId() {
		return parentId;
	}
	public void setParentId(String parentId) {
		this.parentId = parentId;
	}
	public String getPk_id() {
		return pkId;
	}
	public void setPk_id(String pkId) {
		this.pkId = pkId;
	}
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	public List getChilds() {
		return childs;
	}
	public void setChilds(List childs) {
		this.childs = childs;
	}
}
