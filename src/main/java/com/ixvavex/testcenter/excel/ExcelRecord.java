package com.ixvavex.testcenter.excel;

/**
 * One row read from (or written to) a sheet: its index, title, name, code, remark and a count.
 * The DAOs also carry other rows in it (a scene: index = pk_id, title = name, name = description,
 * code = creator, remark = date, count = requirement id).
 */
public class ExcelRecord {

	/**
	 * index and count are primitives, so an unset value reads as 0. That cannot be told apart from
	 * a real 0, such as a pk_id or requirement id of 0.
	 */
	private int index;
	private String title;
	private String name;
	private String code;
	private String remark;
	private int count;

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
