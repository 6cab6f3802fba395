/*
 * Holds one page of results as filled by PageService: total page count, zero-based page index now,
 * page size how and that page's rows.
 */
package com.ixvavex.manualtest.util;

import java.util.List;

public class PageForm {
	private int total,now,how;  
	private List list;

	public List getList() {
		return list;
	}
	public void setList(List list) {
		this.list = list;
	}
	public int getTotal() {
		return total;
	}
	public void setTotal(int total) {
		this.total = total;
	}
	public int getNow() {
		return now;
	}
	public void setNow(int now) {
		this.now = now;
	}
	public int getHow() {
		return how;
	}
	public void setHow(int how) {
		this.how = how;
	}
	
}
