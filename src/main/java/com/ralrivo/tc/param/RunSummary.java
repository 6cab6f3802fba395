/*
 * Plain holder for a run's total, pass and fail counts, name and description. The counts are
 * Integer objects, so each is null until set, and a caller that unboxes one needs it set first.
 */
package com.ralrivo.tc.param;

public class RunSummary {
	// 全部用例数
	private Integer totalCount;
	// 通过用例数
	private Integer passCount;
	// 失败用例数
	private Integer failCount;
	// 名称
	private String name;
	//描述信息
	private String  description;

	public Integer getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(Integer totalCount) {
		this.totalCount = totalCount;
	}

	public Integer getPassCount() {
		return passCount;
	}

	public void setPassCount(Integer passCount) {
		this.passCount = passCount;
	}

	public Integer getFailCount() {
		return failCount;
	}

	public void setFailCount(Integer failCount) {
		this.failCount = failCount;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}
	
	
}
