/*
 * Describes one image item in a scene. It holds the item's index, text, time ID and type, which
 * tells swimlanes from other items. It also holds a description and the names of the swimlanes
 * that contain it. All reference fields start null and index starts at 0 until the setters run.
 */
package ixvavex.tcder.bean.vo.scene;

import java.util.List;

public class TCDSceneImageItemVo {
    // 图项序号
    private int index;
    // 图项文本内容
    private String imageItemText;
    // 图项对应时间ID
    private String imageItemTimeId;
    // 图项类型，主要用于定义是泳道还是非泳道对象
    private String imageItemType;
    // 图项的描述说明
    private String description;
    // 代表被哪些泳道所包含
    private List beIncludeBySwinlaneNameList;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getImageItemText() {
        return imageItemText;
    }

    public void setImageItemText(String imageItemText) {
        this.imageItemText = imageItemText;
    }

    public String getImageItemTimeId() {
        return imageItemTimeId;
    }

    public void setImageItemTimeId(String imageItemTimeId) {
        this.imageItemTimeId = imageItemTimeId;
    }

    public String getImageItemType() {
        return imageItemType;
    }

    public void setImageItemType(String imageItemType) {
        this.imageItemType = imageItemType;
    }

    /**
     * Null until setBeIncludeBySwinlaneNameList runs, so callers must check before iterating. The
     * stored list is returned itself, not a copy.
     */
    public List getBeIncludeBySwinlaneNameList() {
        return beIncludeBySwinlaneNameList;
    }

    public void setBeIncludeBySwinlaneNameList(List beIncludeBySwinlaneNameList) {
        this.beIncludeBySwinlaneNameList = beIncludeBySwinlaneNameList;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
