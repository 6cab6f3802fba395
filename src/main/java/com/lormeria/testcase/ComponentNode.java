package com.lormeria.testcase;

/**
 * 测试组件节点: 运行中的组件 (类型 2), 带输入、输出及数据池的取值, 以及运行结果数据
 * (TestScheduler 保存结果时读取; 执行机未回送文件时为空).
 */
public class ComponentNode extends TestCaseNode {

	public ComponentNode() {
		super();
		// Type 2 marks a component node, and all six test-data slots start out null.
		setType(2);
		initTestData(null, null, null, null, null, null);
	}

	public ComponentNode(String name) {
		super(name);
		setType(2);
		initTestData(null, null, null, null, null, null);
	}
}
