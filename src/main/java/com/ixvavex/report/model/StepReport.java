/*
 * Wraps a single StepRecord and prints it as a one-row table, then prints any child nodes beneath
 * it.
 */
package com.ixvavex.report.model;

import com.ixvavex.report.detail.StepRecord;

import java.util.Iterator;

/**
 * 步骤数据结构
 *
 */
public class StepReport extends ReportNode {
	
	private static final long serialVersionUID = 1L;
	/**
	 * Starts as an empty record so print has a row to show before setStep is called.
	 */
	private StepRecord step = new StepRecord();
	
	public StepReport() {
		this.type = TYPE_STEP;
	}
	
	public void setStep(StepRecord step) {
		this.step = step;
	}
	
	public StepRecord getStep() {
		return step;
	}

	@Override
	public void print() {
		System.out.println("\n");
		System.out.println("Step");
		System.out.println("Title:" + this.title);
		System.out.println("------------------------");
		System.out.println("Object\t\tDetailt\t\tResult\t\tTime");
		System.out.println();
		System.out.println(step.name + "\t\t" + this.step.getDetails() + "\t\t" + this.step.getStatus() + "\t\t" + this.step.getTime());
		// Children stay null unless addChild was called, in which case printing ends after the
		// row.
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
