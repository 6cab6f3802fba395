/*
 * Carries a named scenario's start and end iteration lists. It extends ReportItem rather than
 * ReportNode, so it has no children, no type and no print.
 */
package com.ixvavex.report.model;

import com.ixvavex.report.detail.NodeList;

/**
 * 测试目标（Scenario）的数据，包括起止迭代
 *
 */
public class ScenarioReport extends ReportItem {

	private static final long serialVersionUID = 1L;
	private NodeList startIteration;
	private NodeList endIteration;

	public NodeList getStartIteration() {
		return startIteration;
	}

	public void setStartIteration(NodeList startIteration) {
		this.startIteration = startIteration;
	}

	public NodeList getEndIteration() {
		return endIteration;
	}

	public void setEndIteration(NodeList endIteration) {
		this.endIteration = endIteration;
	}
}
