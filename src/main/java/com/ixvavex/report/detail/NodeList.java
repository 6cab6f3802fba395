/*
 * Report item that carries an untyped list of child items; the setter stores the caller's list
 * reference.
 */
package com.ixvavex.report.detail;

import com.ixvavex.report.model.ReportItem;

import java.util.List;

public class NodeList extends ReportItem {

	private static final long serialVersionUID = 1L;
	private List items ;
	
	public List getItems() {
		return items;
	}
	public void setItems(List items) {
		this.items = items;
	}
}
