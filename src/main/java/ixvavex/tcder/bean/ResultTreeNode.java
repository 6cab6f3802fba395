/*
 * Node of a result tree that stores a name, a time id, a string type, a target state and an
 * optional group index, with the STATE_ constants as string values for states. Children are linked
 * through add, which also sets the child's parent. The child list is created lazily, by add or by
 * getChildCount.
 */
package ixvavex.tcder.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ResultTreeNode implements Serializable{
	private static final long serialVersionUID = 1L;
	
	public static final String STATE_DEFULT="DEFULT_STATE";
	public static final String STATE_REQ="REQ_STATE";
	public static final String STATE_IMAGE="IMAGE_STATE";
	public static final String STATE_SCENE="SCENE_STATE";
	public static final String STATE_COMP="COMP_STATE";
	public static final String STATE_UDB="UDB_STATE";
	public static final String STATE_DATA="DATA_STATE";

	/**
	 * 表示用例组的用例序号
	 */
	private Integer groupIndex;
	/**
	 * 结点名称
	 * */
	private String name;
	/**
	 * 结点唯一标示
	 * */
	private String timeId;
	/**
	 * 结点类型
	 * */
	private String type;
	/**
	 * 表示当前结点的一个目标状态
	 * */
	private String targetState;
	
	private ResultTreeNode parentNode;
	private List children;
	
	//直接存放对象
	private Object userObject;
	public ResultTreeNode(){
	}
	//添加孩子结点，并自动设置其父结点
	public void add(ResultTreeNode node){
		// Because of this lazy creation, getChildren returns null for a node on which neither add
		// nor getChildCount has been called.
		if(null==children){
			children=new ArrayList();
		}
		children.add(node);
		node.parentNode=this;
	}
	/**
	 * Creates an empty child list as a side effect, so after this call getChildren returns an
	 * empty list instead of null.
	 */
	public int getChildCount(){
		if(null==children){
			children=new ArrayList();
		}
		return children.size();
	}
	public Object getUserObject(){
		return userObject;
	}
	public void setUserObject(Object userObject){
		this.userObject=userObject;
	}
	public String getName(){
		return name;
	}
	public void setName(String name){
		this.name=name;
	}
	public String getTimeId() {
		return timeId;
	}
	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	public String getTargetState() {
		return targetState;
	}
	public void setTargetState(String targetState) {
		this.targetState = targetState;
	}
	public ResultTreeNode getParentNode() {
		return parentNode;
	}
	public void setParentNode(ResultTreeNode parentNode) {
		this.parentNode = parentNode;
	}
	public List getChildren() {
		return children;
	}
	/**
	 * Replaces the list without setting parentNode on its entries.
	 */
	public void setChildren(List children) {
		this.children = children;
	}
	public Integer getGroupIndex() {
		return groupIndex;
	}
	public void setGroupIndex(Integer groupIndex) {
		this.groupIndex = groupIndex;
	}
	

}
