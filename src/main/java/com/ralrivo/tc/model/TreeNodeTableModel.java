package com.ralrivo.tc.model;

import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.jdesktop.swingx.treetable.AbstractTreeTableModel;

/**
 * 以 javax.swing.tree.TreeNode 为节点的树表模型 (SwingX 1.6.1 的 DefaultTreeTableModel 只收 TreeTableNode).
 */
public abstract class TreeNodeTableModel extends AbstractTreeTableModel {

	/**
	 * Views drop every cached path on a new root, so expansion state is lost.
	 */
	public void setRoot(TreeNode root) {
		this.root = root;
		modelSupport.fireNewRoot();
	}

	/**
	 * The path runs from the topmost ancestor down to node. If that ancestor is not the model
	 * root, views cannot match the event.
	 */
	public void nodeStructureChanged(TreeNode node) {
		java.util.LinkedList path = new java.util.LinkedList();
		for (TreeNode n = node; n != null; n = n.getParent()) {
			path.addFirst(n);
		}
		modelSupport.fireTreeStructureChanged(new TreePath(path.toArray()));
	}

	public Object getChild(Object parent, int index) {
		return ((TreeNode) parent).getChildAt(index);
	}

	public int getChildCount(Object parent) {
		return ((TreeNode) parent).getChildCount();
	}

	/**
	 * Returns -1 when child is not under parent. A child that is not a TreeNode throws
	 * ClassCastException.
	 */
	public int getIndexOfChild(Object parent, Object child) {
		return ((TreeNode) parent).getIndex((TreeNode) child);
	}
}
