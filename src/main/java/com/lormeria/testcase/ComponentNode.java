package com.lormeria.testcase;

/**
 * 测试组件节点: 运行中的组件 (类型 2), 带输入、输出及数据池的取值.
 */
public class ComponentNode extends TestCaseNode {

	public ComponentNode() {
		super();
		setType(2);
	}

	public ComponentNode(String name) {
		super(name);
		setType(2);
	}
}
