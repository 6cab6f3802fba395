package com.ixvavex.testcenter.excel;

/**
 * 测试集表的一行: 名称、方法、表达式、描述四列（与用例计划表的行相同）
 */
public class TestSetItem extends TestPlanItem {

	public TestSetItem() {
	}

	/**
	 * This uses the same four columns in the same order as TestPlanItem.
	 */
	public TestSetItem(String first, String second, String third, String fourth) {
		super(first, second, third, fourth);
	}
}
