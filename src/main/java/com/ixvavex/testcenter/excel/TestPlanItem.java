package com.ixvavex.testcenter.excel;

/**
 * 用例计划表的一行: 名称、方法、表达式、描述四列
 */
public class TestPlanItem {
	private String first;
	private String second;
	private String third;
	private String fourth;

	public TestPlanItem() {
	}

	/**
	 * Arguments go in column order: name, method, expression, description. All four are strings,
	 * so a swapped pair is not caught.
	 */
	public TestPlanItem(String first, String second, String third, String fourth) {
		this.first = first;
		this.second = second;
		this.third = third;
		this.fourth = fourth;
	}

	public String getFirst() {
		return first;
	}

	public void setFirst(String first) {
		this.first = first;
	}

	public String getSecond() {
		return second;
	}

	public void setSecond(String second) {
		this.second = second;
	}

	public String getThird() {
		return third;
	}

	public void setThird(String third) {
		this.third = third;
	}

	public String getFourth() {
		return fourth;
	}

	public void setFourth(String fourth) {
		this.fourth = fourth;
	}
}
