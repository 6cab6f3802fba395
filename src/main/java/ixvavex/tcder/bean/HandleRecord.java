/*
 * Records one handling action: a message, a time string and the ids of the objects it touched.
 */
package ixvavex.tcder.bean;

import java.util.ArrayList;
import java.util.List;

//处理记录
public class HandleRecord {

	//处理信息
	private String information;
	//处理时间
	private String timeString;
	//处理的影响的对象id
	private List idList=new ArrayList();
	public String getInformation() {
		return information;
	}
	public void setInformation(String information) {
		this.information = information;
	}
	public String getTimeString() {
		return timeString;
	}
	public void setTimeString(String timeString) {
		this.timeString = timeString;
	}
	/**
	 * Returns the live list created with the record, so callers add ids to it directly.
	 */
	public List getIdList() {
		return idList;
	}
	public void setIdList(List idList) {
		this.idList = idList;
	}
	
	
}
