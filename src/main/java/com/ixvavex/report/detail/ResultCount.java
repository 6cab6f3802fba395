/*
 * Named result count whose value stays a raw string; ReportParser fills passed, failed and
 * warnings entries this way.
 */
package com.ixvavex.report.detail;

import com.ixvavex.report.model.ReportItem;

public class ResultCount extends ReportItem {
	
	private static final long serialVersionUID = 1L;
	
	private String value ;
	
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	
}
