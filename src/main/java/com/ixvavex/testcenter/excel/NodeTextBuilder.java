package com.ixvavex.testcenter.excel;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 需求/用例树节点: 在 ResultNode 之上记录需求行的各列、节点在树中的位置和以"/"分隔的目录路径(text)
 */
public class NodeTextBuilder extends ResultNode {
	private String text;
	/**
	 * The numeric fields are primitives, so an unset one reads as 0.
	 */
	private int id;
	private int pkId;
	private int parentId;
	private int depth;
	private int level;
	private int nodeLevel;
	private int flag;
	private int status;
	private int rowIndex;
	private int covered;
	private int priority;
	private int typeId;
	private String title2;
	private String label;
	private String theme;
	private String description;
	private String value;
	private String type;
	private String groupName;
	private NodeTextBuilder parentNode;
	private List childNodes;

	/** 目录路径, 以"/"分隔 */
	public String getText() {
		return text;
	}

	/** 把 prefix 加在路径前面 */
	public void prepend(String prefix) {
		// No separator is added: text "b/c" with prefix "a/" becomes "a/b/c". A null text counts
		// as empty.
		this.text = prefix + (text == null ? "" : text);
	}

	/** 路径取父节点路径加"/"和父节点名 */
	public void appendPath(String parentText, String parentName) {
		// This replaces the current text rather than extending it. ("/a", "b") gives "/a/b", and a
		// null parentText gives "/b".
		this.text = (parentText == null ? "" : parentText) + "/" + parentName;
	}

	/** 让各子节点以 node 为父节点 */
	public void collectTree(NodeTextBuilder node) {
		// This walks getChildren, not childNodes, and only the direct children. Grandchildren and
		// children that are not a NodeTextBuilder are left as they are.
		List children = getChildren();
		if (children == null)
			return;
		for (Iterator it = children.iterator(); it.hasNext();) {
			Object child = it.next();
			if (child instanceof NodeTextBuilder)
				((NodeTextBuilder) child).setParentNode(node);
		}
	}

	public List getChildNodes() {
		return childNodes;
	}

	public void addChildNode(NodeTextBuilder node) {
		// childNodes stays null until the first add, and getChildNodes returns the list itself
		// rather than a copy.
		if (childNodes == null)
			childNodes = new ArrayList();
		childNodes.add(node);
	}

	public NodeTextBuilder getParentNode() {
		return parentNode;
	}

	/**
	 * This does not add the node to the parent's childNodes; the two links are set separately.
	 */
	public void setParentNode(NodeTextBuilder parentNode) {
		this.parentNode = parentNode;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getPkId() {
		return pkId;
	}

	public void setPkId(int pkId) {
		this.pkId = pkId;
	}

	public int getParentId() {
		return parentId;
	}

	public void setParentId(int parentId) {
		this.parentId = parentId;
	}

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public int getNodeLevel() {
		return nodeLevel;
	}

	public void setNodeLevel(int nodeLevel) {
		this.nodeLevel = nodeLevel;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public void setRowIndex(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	public void setCovered(int covered) {
		this.covered = covered;
	}

	public int getPriority() {
		return priority;
	}

	public void setPriority(int priority) {
		this.priority = priority;
	}

	public int getTypeId() {
		return typeId;
	}

	public void setTypeId(int typeId) {
		this.typeId = typeId;
	}

	public String getTitle2() {
		return title2;
	}

	public void setTitle2(String title2) {
		this.title2 = title2;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}
}
