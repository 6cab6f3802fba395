package com.lormeria.cbod.flex.document.word.model;

import java.util.ArrayList;
import java.util.List;

import com.ixvavex.testcenter.excel.ResultNode;
import com.jacob.com.Dispatch;

/**
 * One entry of a Word document's table of contents: the entry's paragraph, its title, the entries
 * nested under it and the requirement (ResultNode) cut out of the document for it.
 */
public class TaskNode {

	private Dispatch document;
	private String title;
	/**
	 * Children keep the order in which they were added. getChildren returns this live list, so
	 * changes made through it show up here.
	 */
	private List children = new ArrayList();
	private ResultNode result;

	public TaskNode(Dispatch document, String title) {
		this.document = document;
		this.title = title;
	}

	public Dispatch getDocument() {
		return document;
	}

	public String getTitle() {
		return title;
	}

	public List getChildren() {
		return children;
	}

	public void addChild(TaskNode child) {
		children.add(child);
	}

	public boolean isLeaf() {
		// A node counts as a leaf until its first addChild.
		return children.isEmpty();
	}

	public void addResult(ResultNode rn) {
		// addResult replaces any earlier result; getResult returns null until it is called.
		this.result = rn;
	}

	public ResultNode getResult() {
		return result;
	}
}
