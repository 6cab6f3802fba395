/*
 * Node of a labelled tree, holding an index, a code, a parent link and a child list created on
 * first use. toString returns the label, so the node displays by its label.
 */
package com.lormeria.cbod.flex.word;

import java.util.ArrayList;
import java.util.List;

public class TreeNode2 {
	private String label; // 显示到树上的Label
	private Integer index;
	private List children;
	private TreeNode2 parent;
	private String code;

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public Integer getIndex() {
		return index;
	}

	public void setIndex(Integer index) {
		this.index = index;
	}

	/**
	 * Returns null until addChild is first called.
	 */
	public List getChildren() {
		return children;
	}

	public void addChild(TreeNode2 treeNode) {
		if (children == null) {
			children = new ArrayList();
		}
		children.add(treeNode);
	}

	public TreeNode2 getParent() {
		return parent;
	}

	/**
	 * Setting a parent also appends this node to that parent's children. A null parent is ignored
	 * and leaves the current parent in place, and setting the same parent twice adds the node
	 * twice.
	 */
	public void setParent(TreeNode2 parent) {
		if (parent == null)
			return;
		parent.addChild(this);
		this.parent = parent;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	@Override
	public String toString() {
		return label;
	}
}
