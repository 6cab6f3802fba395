package com.lormeria.testcase;

import com.ralrivo.tc.param.TestDataSet;
import com.ralrivo.tc.testcase.TestNode;

import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import javax.swing.tree.MutableTreeNode;
import javax.swing.tree.TreeNode;

import org.apache.log4j.Logger;

/**
 * Swing tree node that keeps its own child list. TreeNode calls use childNodes, not the parent
 * class's storage.
 */
public class TestCaseNode extends TestNode {
	
	private Logger logger = Logger.getLogger(TestCaseNode.class);
	
	private int depth;
	private int level;
	private Vector childNodes = new Vector();
	private Set listeners = new HashSet();

	private TestDataSet testData;
	private int index;

	/**
	 * 获取深度.
	 */
	public int getDepth() {
		return depth;
	}
	
	/**
	 * 设置深度.
	 */
	public void setDepth(int depth) {
		this.depth = depth;
	}
	
	/**
	 * Gets the index value of this node.
	 * 
	 * @return The index value
	 */
	public int getIndex2() {
		return index;
	}
	/**
	 * Sets the index value of this node.
	 * 
	 * @param index
	 *            The new index value
	 */
	public void setIndex(int index) {
		this.index = index;
	}
	
	public TestCaseNode(String nodeName) {
		super();
		setName(nodeName);
	}
	
	public TestCaseNode() {
	}

	public String toString() {
		return getName();
	}
	
	public int getLevel() {
		return level;
	}
	public void setLevel(int level) {
		this.level = level;
	}
	
	/**
	 * 插入节点.
	 */
	public void insert(MutableTreeNode child, int index) {
		// The cast means only TestNode children are accepted. Any other MutableTreeNode throws
		// ClassCastException before its parent is set.
		this.childNodes.insertElementAt((TestNode) child, index);
		child.setParent(this);
	}

	/**
	 * 删除索引处的节点.
	 */
	public void remove(int index) {
		// Only the list entry is dropped. The child's parent reference is left unchanged.
		this.childNodes.remove(index);
	}

	/**
	 * 删除节点.
	 */
	public void remove(MutableTreeNode node) {
		this.childNodes.remove(node);
	}

	/**
	 * 从父节点中删除自身.
	 */
	public void removeFromParent() {
		// The node must have a parent, or getParent() returns null and this throws.
		getParent().remove(this);
	}

	/**
	 * 不保存用户对象.
	 */
	public void setUserObject(Object name) {
	}

	/**
	 * 当前节点的子节点.
	 */
	public Enumeration children() {
		return this.childNodes.elements();
	}

	/**
	 * 是否允许子节点.
	 */
	public boolean getAllowsChildren() {
		return true;
	}

	/**
	 * 获取索引处的子节点.
	 */
	public TreeNode getChildAt(int index) {
		return (TreeNode) this.childNodes.elementAt(index);
	}

	/**
	 * 子节点个数.
	 */
	public int getChildCount() {
		return this.childNodes.size();
	}

	/**
	 * 获取节点的索引.
	 */
	public int getIndex(TreeNode node) {
		return this.childNodes.indexOf(node);
	}

	public void removeChild(TestNode node) {
	}

	/**
	 * 节点链长度为3时视为叶子节点.
	 */
	public boolean isLeaf() {
		// Depth is counted from the root. Root, child and grandchild give a path of length 3, so
		// only third-level nodes are leaves, even with children.
		if (getPathNodes().length == 3) {
			return true;
		}
		return false;
	}

	/**
	 * 当前的节点链，直至顶点.
	 */
	public TreeNode[] getPathNodes() {
		return buildPath(this, 0);
	}

	/**
	 * 创建当前节点链.
	 */
	protected TreeNode[] buildPath(TreeNode leaf, int level) {
		// Recursion walks up to the root first, then fills the array from the end. For root, A, B,
		// calling on B reaches null at level 3, makes an array of 3, and places B at index 2, A at
		// 1 and root at 0. A null start returns null.
		if (leaf == null) {
			if (level == 0)
				return null;
			return new TreeNode[level];
		}
		TreeNode[] arr = buildPath(leaf.getParent(), ++level);
		arr[(arr.length - level)] = leaf;
		return arr;
	}

	/**
	 * 给树节点加入子节点.
	 */
	public void addChild(TestNode node) {
		this.childNodes.add(node);
		node.setParent(this);
	}

	/**
	 * Gets the properties as key/value pairs.
	 * 
	 * @return The PropertyPairs value
	 */
	public String[][] getPropertyPairs() {
		// Pair order follows the map's iteration order. A key or value that is not a String throws
		// ClassCastException.
		String[][] pairs = new String[properties.size()][];
		int i = 0;
		for (Iterator iterator = properties.entrySet().iterator(); iterator
				.hasNext();) {
			java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
			pairs[i] = new String[] { (String) entry.getKey(),
					(String) entry.getValue() };
			i++;
		}

		return pairs;
	}

	/**
	 * Gets the property map.
	 * 
	 * @return The PropertyMap value
	 */
	public Map getPropertyMap() {

		return properties;
	}

	/**
	 * 克隆节点
	 */
	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Sets the Position attribute of this node.
	 * 
	 * @param position
	 *            The new Position value
	 */
	public void setPosition(int position) {
		this.position = position;
	}

	@Override
	public synchronized void setState(int state) {
		super.setState(state);
	}

	/**
	 * 添加事件监听.
	 */
	public void addListener(TestListener listener) {
		// Backed by a HashSet, so adding the same listener twice keeps one entry.
		this.listeners.add(listener);
	}

	/**
	 * 删除事件监听.
	 */
	public void removeListener(TestListener listener) {
		this.listeners.remove(listener);
	}


	/**
	 * Creates the test data of this node.
	 */
	public void initTestData(String[] tags, String[] names, String[] values,
			byte[][] blobs, byte[][] data, byte[][] extra) {
		// Replaces any earlier data set outright. Null arrays are handed on as given.
		this.testData = new TestDataSet(this);
		this.testData.setTags(tags);
		this.testData.setNames(names);
		this.testData.setBlobs(blobs);
		this.testData.setValues(values);
		this.testData.setData(data);
		this.testData.setExtra(extra);
	}

	/**
	 * Gets the test data of this node.
	 * 
	 * @return The TestData value
	 */
	public TestDataSet getTestData() {
		return this.testData;
	}

	/**
	 * Clears the test data of this node.
	 */
	public void clearTestData() {
		this.testData = null;
	}

}
