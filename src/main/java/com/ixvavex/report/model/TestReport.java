/*
 * Top of the report tree. print writes the test's header fields, one summary row per child
 * iteration and a table of status counts. Unlike the other nodes it does not call print on its
 * children, so iteration details appear only when their own print is called separately.
 */
package com.ixvavex.report.model;

import com.ixvavex.report.detail.ResultCount;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 测试报告Results的数据结构
 *
 */
public class TestReport extends ReportNode {

	private static final long serialVersionUID = 1L;
	private String result;
	private String timeZone;
	private String runStarted;
	private String runEnded;
	/**
	 * Entries are read as ResultCount by print; elements of any other type throw
	 * ClassCastException there.
	 */
	private List statusEntries = new ArrayList();
	
	public TestReport() {
		this.type = TYPE_RESULTS;
		// Eager creation lets print walk the list without a null check.
		this.children = new ArrayList();
	}
	
	@Override
	public void print() {
		System.out.println("\ufffd\ufffd\ufffd");
		System.out.println();
		System.out.println(title);
		System.out.println("------------------------");
		System.out.println("Test:" + this.name);
		System.out.println("Result:" + this.result);
		System.out.println("Time Zone:" + this.timeZone);
		System.out.println("Run Started:" + this.runStarted);
		System.out.println("Run Ended:" + this.runEnded);

		System.out.println();
		System.out.println();
		System.out.println("iterations#\t\tResult");
		// Each child is cast to IterationReport, so only iterations belong here, best added
		// through addIteration; an ActionReport or StepReport in this list throws
		// ClassCastException.
		for (int i = 0; i < this.children.size(); i++) {
			IterationReport report = (IterationReport)this.children.get(i);
			System.out.println(report.getName() + "\t\t" + report.getResult());
		}
		System.out.println();
		System.out.println();
		System.out.println("Status"+"\t\t"+"Result");
		Iterator it = this.statusEntries.iterator();
		while(it.hasNext()) {
			ResultCount result = (ResultCount)it.next();
			System.out.println(result.getName() + "\t\t" + result.getValue());
		}
	}

	/**
	 * 测试文档名即报告名
	 */
	public void setDocName(String docName) {
		this.name = docName;
	}

	/**
	 * Appends to the list the constructor created, which also sets the print order.
	 */
	public void addIteration(IterationReport iteration) {
		addChild(iteration);
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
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
	
	public List getStatusEntries() {
		return statusEntries;
	}
	
	public void setStatusEntries(List statusEntries) {
		this.statusEntries = statusEntries;
	}

}
