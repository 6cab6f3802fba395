/*
 * Tree node that carries a name, a numeric type from the TYPE_ constants, an identifier and any
 * user object, linked down to its children and up to its parent. addChild keeps both links in
 * step, while setChildren and setParentNode each set only one side.
 */
package ixvavex.tcder.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DataTreeNode implements Serializable{
	private static final long serialVersionUID = 1L;
	public static final int TYPE_SENCE=0;//图表结点
	public static final int TYPE_COMP=1;//组件结点
	public static final int TYPE_UDB=2;//UserDataBean结点
	public static final int TYPE_DATA=3;//DataBean或TCDDataBean结点
	public static final int TYPE_DICT=4;//字典结点
	public static final int TYPE_ITEM=5;//字典项结点
	
	//DataTreeNode的唯一标识
	private String timeId;
	//name就是当前node的内容，如当前组件的名称等等
	private String name;
	//type就是当前node的类型，如当前是给一个组件类型节点等等
	private int type;
	/**
	 * Created eagerly, so getRelation returns a list until setRelation replaces it.
	 */
	private List relation=new ArrayList();
	//孩子节点，这里放置的都是DataTreeNode
	private List children=null;
	private int index;
	private DataTreeNode parentNode;
	
	//直接存放对象
	private Object userObject;
	public DataTreeNode(){
	}
	public Object getUserObject(){
		return userObject;
	}
	public void setUserObject(Object userObject){
		this.userObject=userObject;
	}
	public void setParentNode(DataTreeNode parentNode){
		this.parentNode=parentNode;
	}
	public DataTreeNode getParentNode(){
		return this.parentNode;
	}
	
	public int getIndex(){
		return index;
	}
	public void setIndex(int index){
		this.index=index;
	}
	
	public String getName(){
		return name;
	}
	public void setName(String name){
		this.name=name;
	}
	
	public int getType(){
		return type;
	}
	public void setType(int type){
		this.type=type;
	}
	
	public List getRelation(){
		return relation;
	}
	public void setRelation(List relation){
		this.relation=relation;
	}
	
	/**
	 * Creates the list on first access, so callers never get null unless setChildren stored null.
	 */
	public List getChildren(){
		if(null==children){
			children=new ArrayList();
		}
		return children;
	}
	public void setChildren(List children){
		this.children=children;
	}
	/**
	 * Appends without a duplicate check and leaves index unchanged; the child's parent is
	 * overwritten, and it is not removed from an earlier parent's list.
	 */
	public void addChild(DataTreeNode node){
		getChildren().add(node);
		node.parentNode=this;
	}

	public String getTimeId() {
		return timeId;
	}

	public void setTimeId(String timeId) {
		this.timeId = timeId;
	}
}
