/*
 * Base of the printable report tree. Each node has a type tag, a title and a raw child list, and
 * subclasses implement print to write themselves and then recurse into their children.
 */
package com.ixvavex.report.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 报告项的节点，定义了报告项之间的层次关系
 *
 */
public abstract class ReportNode extends ReportItem {
	
	private static final long serialVersionUID = 1L;
	public static final String TYPE_RESULTS = "RESULTS";
	public static final String TYPE_ITERATION = "DITER";
	public static final String TYPE_ACTION = "ACTION";
	public static final String TYPE_STEP = "STEP";
		
	protected String type;
 
	protected String title;
	protected List children;
	
	public List getChildren() {
		return children;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Creates the list on first use, so nodes whose constructor leaves children null still accept
	 * children.
	 */
	public void addChild(ReportNode child) {
		if (this.children == null) {
			this.children = new ArrayList();
		}
		this.children.add(child);
	}
	
	public void setChildren(List children) {
		this.children = children;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
	
	public abstract void print();
}
