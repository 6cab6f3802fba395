/*
 * Data dictionary with an id, a name and a description. It holds data items and nested
 * dictionaries, and the constructor creates both lists empty.
 */
package ixvavex.tcder.bean;

import java.util.ArrayList;
import java.util.List;

public class TCDDataDict {
	private int id;
	private String dataDictName;
	private String dataDictDesc;
	private List itemList;
	private List dictList;
	public TCDDataDict(){
		itemList=new ArrayList();
		dictList=new ArrayList();
	}
	public List getDictList() {
		return dictList;
	}
	public void setDictList(List dictList) {
		this.dictList = dictList;
	}
	public List getItemList() {
		return itemList;
	}
	public void setItemList(List itemList) {
		this.itemList = itemList;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getDataDictName() {
		return dataDictName;
	}
	public void setDataDictName(String dataDictName) {
		this.dataDictName = dataDictName;
	}
	public String getDataDictDesc() {
		return dataDictDesc;
	}
	public void setDataDictDesc(String dataDictDesc) {
		this.dataDictDesc = dataDictDesc;
	}
	/**
	 * Returns the name as display text, or null when no name has been set.
	 */
	public String toString(){
		return dataDictName;
	}
}
