/*
 * Holds paging numbers (page index, page count, item count, start index and end index), set as
 * Integer values and read back as text.
 */
package com.allarel.bean;

public class PageBean {
	private Integer pageIndex;
	private Integer pagecount;
	private Integer itemcount;
	private Integer startIndex;
	private Integer endIndex;
	/**
	 * String.valueOf turns an unset field into the text "null" rather than returning null; for
	 * example, an index of 4 reads as "4".
	 */
	public String getPageIndex() {
		return String.valueOf(pageIndex);
	}
	public void setPageIndex(Integer pageIndex) {
		this.pageIndex = pageIndex;
	}
	public String getPagecount() {
		return String.valueOf(pagecount);
	}
	public void setPagecount(Integer pagecount) {
		this.pagecount = pagecount;
	}
	public String getItemcount() {
		return String.valueOf(itemcount);
	}
	public void setItemcount(Integer itemcount) {
		this.itemcount = itemcount;
	}
	public String getStartIndex() {
		return String.valueOf(startIndex);
	}
	public void setStartIndex(Integer startIndex) {
		this.startIndex = startIndex;
	}
	public String getEndIndex() {
		return String.valueOf(endIndex);
	}
	public void setEndIndex(Integer endIndex) {
		this.endIndex = endIndex;
	}
	
}
