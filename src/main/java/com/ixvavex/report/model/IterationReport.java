/*
 * Models one iteration: print writes a table of step records first, then calls print on each child
 * action or step report in turn.
 */
package com.ixvavex.report.model;

import com.ixvavex.report.detail.StepRecord;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Action的步骤数据结构
 *
 */
public class IterationReport extends ReportNode {

	private static final long serialVersionUID = 1L;
	private String result;
	private String status;
	/**
	 * Printed as the step table. Entries must be StepRecord objects, and they are separate from
	 * the StepReport nodes that addStep puts into children.
	 */
	private List steps = new ArrayList();

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * addAction and addStep both append to the same children list, so actions and steps print in
	 * the order they were added.
	 */
	public void addAction(ActionReport action) {
		addChild(action);
	}

	public void addStep(StepReport step) {
		addChild(step);
	}

	public List getSteps() {
		return steps;
	}

	public void setSteps(List steps) {
		this.steps = steps;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
	
	public IterationReport() {
		this.type = TYPE_ITERATION;
		// Created eagerly here, unlike in ActionReport and StepReport.
		this.children = new ArrayList();
	}

	@Override
	public void print() {
		System.out.println("\n");
		System.out.println("Iter");
		System.out.println("Title:" + this.title);
		System.out.println("------------------------");
		System.out.println("Object\t\tDetailt\t\tResult\t\tTime");
		Iterator iterator = this.steps.iterator();
		while (iterator.hasNext()) {
			StepRecord step = (StepRecord)iterator.next();
			System.out.println();
			System.out.println(step.getName() + "\t\t" + step.getDetails() + "\t\t" + step.getStatus() + "\t\t" + step.getTime());
		}
		if (this.children == null) {
			return;
		}
		Iterator it = this.children.iterator();
		while(it.hasNext()) {
			ReportNode reportNode = (ReportNode)it.next();
			System.out.println();
			reportNode.print();
		}
	}
}
