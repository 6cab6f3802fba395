/*
 * Mutable holder for one path through an image: a time id, scene type and name, a float value,
 * three flags and three raw lists. Each list starts as an empty ArrayList, so its getter returns a
 * non-null list until a setter replaces it, possibly with null.
 */
package ixvavex.tcder.bean.image.vo;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>用于保存图的路径信息的vo </p>
 *
 */
public class TCDImagePathVo {
	private String timeId;
	/**
	 * The field is named sceneRbtValue but its accessors are getSceneRBTValue and
	 * setSceneRBTValue, so the bean property name follows the accessors.
	 */
	private float sceneRbtValue;
	private boolean exist;
	private String sceneType;
	private String sceneName;
	private boolean cycle;
	private boolean fillFull;
	/**执行路径列表*/
	private List needFileImageItemList = new ArrayList();
	/**
	 * Getters hand back the live list, so adding to a returned list changes this object. Setters
	 * store the given reference without copying it.
	 */
	private List itemSequenceList  = new ArrayList();
	private List lineSequenceList = new ArrayList();
	
	public List getNeedFileImageItemList() {
		return needFileImageItemList;
	}
	public void setNeedFileImageItemList(List needFileImageItemList) {
		this.needFileImageItemList = needFileImageItemList;
	}
	public String getTimeId() {
		return timeId;
	}
	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}
	public float getSceneRBTValue() {
		return sceneRbtValue;
	}
	public void setSceneRBTValue(float sceneRBTValue) {
		this.sceneRbtValue = sceneRBTValue;
	}
	public boolean isExist() {
		return exist;
	}
	public void setExist(boolean exist) {
		this.exist = exist;
	}
	public boolean isFillFull() {
		return fillFull;
	}
	public void setFillFull(boolean fillFull) {
		this.fillFull = fillFull;
	}
	
	public String getSceneType() {
		return sceneType;
	}
	public void setSceneType(String sceneType) {
		this.sceneType = sceneType;
	}
	
	public String getSceneName() {
		return sceneName;
	}
	public void setSceneName(String sceneName) {
		this.sceneName = sceneName;
	}
	
	public boolean isCycle() {
		return cycle;
	}
	public void setCycle(boolean cycle) {
		this.cycle = cycle;
	}
	public List getLineSequenceList() {
		return lineSequenceList;
	}
	
	public void setLineSequenceList(List lineSequenceList) {
		this.lineSequenceList = lineSequenceList;
	}
	public List getItemSequenceList() {
		return itemSequenceList;
	}
	
	public void setItemSequenceList(List itemSequenceList) {
		this.itemSequenceList = itemSequenceList;
	}
	
}
