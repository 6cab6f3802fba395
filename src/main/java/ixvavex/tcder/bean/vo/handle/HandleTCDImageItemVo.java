/*
 * Represents one step of a manually added test case: its time ID, its text and the user data beans
 * attached to it. The no-argument constructor starts with an empty list. The three-argument
 * constructor keeps whatever list it is given, which may be null.
 */
package ixvavex.tcder.bean.vo.handle;

import java.util.ArrayList;
import java.util.List;

/**
 * 手动添加测试用例
 */
public class HandleTCDImageItemVo {

    // 步骤的时间ID
    private String timeId;
    // 步骤的描述说明
    private String text;

    private List userDataBeanVoList;

    public HandleTCDImageItemVo() {
        this.userDataBeanVoList = new ArrayList();
    }

    public HandleTCDImageItemVo(String timeId, String text, List userDataBeanVoList) {
        super();
        this.timeId = timeId;
        this.text = text;
        this.userDataBeanVoList = userDataBeanVoList;
    }

    public String getTimeId() {
        return timeId;
    }

    public void setTimeId(String timeId) {
        this.timeId = timeId;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public List getUserDataBeanVoList() {
        return userDataBeanVoList;
    }

    /**
     * Replaces the list reference; the list is not copied.
     */
    public void setUserDataBeanVoList(List userDataBeanVoList) {
        this.userDataBeanVoList = userDataBeanVoList;
    }
}
