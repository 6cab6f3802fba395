/*
 * Groups data beans under the time id of a first data bean, together with the time ids of related
 * user data and one appended string of all data.
 */
package ixvavex.tcder.bean;

import java.util.ArrayList;
import java.util.List;

public class GroupConfig {
	private String firstDataBeanTimeId="";
	//所有与当前GroupConfig相关的UserDataBean的集合，
	private List userDataTimeIds;
	private List dataBeanList;
	private String allDataAppendString="";
	/**
	 * Both lists start empty, so the getters return live lists that callers fill in place.
	 */
	public GroupConfig(){
		dataBeanList=new ArrayList();
		userDataTimeIds=new ArrayList();
	}
	public String getFirstDataBeanTimeId(){
		return firstDataBeanTimeId;
	}
	public void setFirstDataBeanTimeId(String firstDataBeanTimeId){
		this.firstDataBeanTimeId=firstDataBeanTimeId;
	}
	public List getUserData_timeId(){
		return userDataTimeIds;
	}
	public void setUserData_timeId(List userDataTimeIds){
		this.userDataTimeIds=userDataTimeIds;
	}
	public String getAllDataAppendString() {
		return allDataAppendString;
	}
	public void setAllDataAppendString(String allDataAppendString) {
		this.allDataAppendString = allDataAppendString;
	}
	public List getDataBeanList() {
		return dataBeanList;
	}
	public void setDataBeanList(List dataBeanList) {
		this.dataBeanList = dataBeanList;
	}
	/**
	 * Prints the first data bean time id, which is an empty string until it is set.
	 */
	public String toString(){
		return firstDataBeanTimeId;
	}
}
