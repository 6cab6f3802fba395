/*
 * Describes one business flow: its time ID, name, generated PNG path, current RBT value and list
 * of operation image items. There is no constructor, so the list and strings start null and
 * currentRBT starts at 0.0f until the setters run.
 */
package ixvavex.tcder.bean.vo.scene;

import java.util.List;

/**
 * 业务流程类Vo
 *
 */
public class SceneBeanVo {

    // 该对象的时间ID
    private String timeId;
    // 业务流程名称
    private String name;
    // 生成的PNG图像所在位置
    private String pngImagePath;
    // 该业务流程的当前RBT值
    private float currentRBT;
    // 业务流程对象包含操作图项列表
    private List sceneImageItemVoList;

    public String getTimeId() {
        return timeId;
    }

    public void setTimeId(String timeId) {
        this.timeId = timeId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPngImagePath() {
        return pngImagePath;
    }

    public void setPngImagePath(String pngImagePath) {
        this.pngImagePath = pngImagePath;
    }

    public float getCurrentRBT() {
        return currentRBT;
    }

    public void setCurrentRBT(float currentRBT) {
        this.currentRBT = currentRBT;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it also change this object.
     */
    public List getSceneImageItemVoList() {
        return sceneImageItemVoList;
    }

    public void setSceneImageItemVoList(List sceneImageItemVoList) {
        this.sceneImageItemVoList = sceneImageItemVoList;
    }

}
