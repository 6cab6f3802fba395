package com.ixvavex.testcenter.FormBean;

import java.util.List;

/**
 * 需求树节点 (id 为表名或分组, text 为名称, desc 为描述), 供界面树展示.
 */
public class TreeNode {

	private String id;
	private String text;
	private String desc;
	/**
	 * hasChildren is set independently of children. Nothing here keeps them in step, so a node may
	 * report children while children is null.
	 */
	private boolean hasChildren;
	private List children;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public boolean isHasChildren() {
		return hasChildren;
	}

	public void setHasChildren(boolean hasChildren) {
		this.hasChildren = hasChildren;
	}

	public List getChildren() {
		return children;
	}

	public void setChildren(List children) {
		this.children = children;
	}
}
