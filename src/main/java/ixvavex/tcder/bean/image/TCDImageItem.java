/*
 * Describes one shape of a diagram: its timeId, a numeric type code and its text. For line shapes
 * it also holds the timeIds of the shapes at its begin and end (begTriggerTimeId,
 * endTriggerTimeId). TCDImageBean links shapes through these ids to find paths, and clones an item
 * to stand for each repeat of it in a looping path, marking the copy with cycleObject and
 * sourceItemTimeId.
 */
package ixvavex.tcder.bean.image;

import com.ralrivo.tc.lang.LanguageBundle;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 普通空间图形
 * 
 */
public class TCDImageItem implements Cloneable, Serializable {

	private static final long serialVersionUID = 1L;

	private String timeId = "";

	/**
	 * 图形类型
	 */
	private int type = -1;

	private String text = "";

	private String begTriggerTimeId = "";

	/**
	 * 该条件的结束条件
	 */
	private String endTriggerTimeId = "";

	// 是否为循环判定的接口
	private boolean cycleObject = false;

	// 最根源的接口图形
	private String sourceItemTimeId = "";

	/**
	 * 所属图片的 ID
	 */
	private String imageBeanId;
	/**
	 * Ids of the shapes that contain this one; TCDImageBean and TCDImagePath look these up to
	 * collect their texts.
	 */
	private List beIncludeBySwinlaneList = new ArrayList();

	/**
	 * Only codes 2 and 76 have their own labels; every other code, including the default -1, gets
	 * the unknown label.
	 */
	public String getTypeToString(String language) {
		switch (type) {
		case 2:
			return LanguageBundle.translate("tcdImageItem.state", language);
		case 76:
			return LanguageBundle.translate("tcdImageItem.interface", language);
		default:
			return LanguageBundle.translate("tcdImageItem.unknow", language);
		}
	}

	// 浅克隆
	@Override
	protected TCDImageItem clone() throws CloneNotSupportedException {
		// super.clone copies field values only, so the copy and the original share one
		// beIncludeBySwinlaneList; changing that list through either affects both, while
		// setBeIncludeBySwinlaneList replaces it on one only.
		return (TCDImageItem) super.clone();
	}

	public TCDImageItem() {
		super();
	}

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getBegTriggerTimeId() {
		return begTriggerTimeId;
	}

	public void setBegTriggerTimeId(String begTriggerTimeId) {
		this.begTriggerTimeId = begTriggerTimeId;
	}

	public String getEndTriggerTimeId() {
		return endTriggerTimeId;
	}

	public void setEndTriggerTimeId(String endTriggerTimeId) {
		this.endTriggerTimeId = endTriggerTimeId;
	}

	public List getBeIncludeBySwinlaneList() {
		return beIncludeBySwinlaneList;
	}

	public void setBeIncludeBySwinlaneList(List beIncludeBySwinlaneList) {
		this.beIncludeBySwinlaneList = beIncludeBySwinlaneList;
	}

	@Override
	public String toString() {
		return text;
	}

	public String getImageBeanId() {
		return imageBeanId;
	}

	public void setImageBeanId(String uclModelId) {
		this.imageBeanId = uclModelId;
	}

	public boolean isCycleObject() {
		return cycleObject;
	}

	public void setCycleObject(boolean cycleObject) {
		this.cycleObject = cycleObject;
	}

	public String getSourceItemTimeId() {
		return sourceItemTimeId;
	}

	public void setSourceItemTimeId(String sourceItemTimeId) {
		this.sourceItemTimeId = sourceItemTimeId;
	}

}
