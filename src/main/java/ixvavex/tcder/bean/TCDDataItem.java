/*
 * Named data item with an id and a description. Its data list is created empty in the constructor,
 * so getDataList returns a live list until replaced, and the item prints as its name.
 */
package ixvavex.tcder.bean;

import java.util.ArrayList;
import java.util.List;

public class TCDDataItem {
	private int id;
	private String dataItemName;
	private String dateItemDesc;
	private List dataList;
	public TCDDataItem(){
		dataList=new ArrayList();
	}
	public List getDataList() {
		return dataList;
	}
	public void setDataList(List dataList) {
		this.dataList = dataList;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getDataItemName() {
		return dataItemName;
	}
	public void setDataItemName(String dataItemName) {
		this.dataItemName = dataItemName;
	}
	public String getDateItemDesc() {
		return dateItemDesc;
	}
	public void setDateItemDesc(String dateItemDesc) {
		this.dateItemDesc = dateItemDesc;
	}
	public String toString(){
		return dataItemName;
	}
}
