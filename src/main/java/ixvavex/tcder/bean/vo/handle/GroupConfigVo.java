/*
 * Holds the data behind the group configuration screen: a leading time ID, a list of user data
 * time IDs, a list of data beans and one appended string. The constructor starts both lists empty,
 * so callers can add to them at once. The setters replace the list references outright. toString
 * shows only the first time ID.
 */
package ixvavex.tcder.bean.vo.handle;

import java.util.ArrayList;
import java.util.List;

/**
 * 组配置界面Vo类
 * 
 *
 */
public class GroupConfigVo {

    public GroupConfigVo() {
        this.dataBeanList = new ArrayList();
        this.userDataTimeId = new ArrayList();
    }

    private String firstDataBeanTimeId = "";
    private List userDataTimeId;
    private List dataBeanList;
    private String allDataAppendString = "";

    public String getFirstDataBeanTimeId() {
        return firstDataBeanTimeId;
    }

    public void setFirstDataBeanTimeId(String firstDataBeanTimeId) {
        this.firstDataBeanTimeId = firstDataBeanTimeId;
    }

    /**
     * The accessor names use an underscore, so bean introspection sees the property
     * "userData_timeId", not "userDataTimeId".
     */
    public List getUserData_timeId() {
        return userDataTimeId;
    }

    public void setUserData_timeId(List userDataTimeId) {
        this.userDataTimeId = userDataTimeId;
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
     * Returns "" until setFirstDataBeanTimeId runs.
     */
    public String toString() {
        return this.firstDataBeanTimeId;
    }

}
