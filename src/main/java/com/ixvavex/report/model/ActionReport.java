/*
 * Holds one action's run window, result and per-status counts, and prints them to standard output
 * followed by each child node's own print output, so calling print on the top node writes the
 * whole subtree depth-first.
 */
package com.ixvavex.report.model;

import com.ixvavex.report.detail.ResultCount;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Action迭代的数据结构
 *
 */
public class ActionReport extends ReportNode {

	private static final long serialVersionUID = 1L;
	private String runStarted;
	private String runEnded;
	private String result;
	/**
	 * Raw list read by print, which casts each entry to ResultCount, so an element of any other
	 * type throws ClassCastException there.
	 */
	private List statusEntries = new ArrayList();

	/**
	 * Children are left null here; addChild creates the list on its first call.
	 */
	public ActionReport() {
		this.type = TYPE_ACTION;
	}

	public String getRunStarted() {
		return runStarted;
	}

	public void setRunStarted(String runStarted) {
		this.runStarted = runStarted;
	}

	public String getRunEnded() {
		return runEnded;
	}

	public void setRunEnded(String runEnded) {
		this.runEnded = runEnded;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public List getStatusEntries() {
		return statusEntries;
	}

	public void setStatusEntries(List statusEntries) {
		this.statusEntries = statusEntries;
	}

	@Override
	public void print() {
		System.out.println("\n");
		System.out.println("Action");
		System.out.println("Title:" + this.title);
		System.out.println("-------------------");
		System.out.println("Action:" + this.name);
		System.out.println("Run Started:" + this.runStarted);
		System.out.println("Run Ended:" + this.runEnded);
		System.out.println("");
		System.out.println("Result:" + this.result);
		System.out.println("");

		System.out.println("Statuts" + "\t\t" + "Times");
		Iterator iterator = this.statusEntries.iterator();
		while (iterator.hasNext()) {
			ResultCount result = (ResultCount)iterator.next();
			System.out.println(result.getName() + "\t\t" + result.getValue());
		}
		// Null when no child was ever added, so the status table is the last thing printed.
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
