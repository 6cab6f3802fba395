/*
 * Draws each node of a run tree with an icon chosen by the node's type and run state. The
 * constructor loads twelve icons from the classpath once: three node types by four states.
 * getTreeCellRendererComponent picks one icon and forces the leaf flag for the three known types.
 * It lets the default renderer build the cell, then replaces the cell's icon.
 */
package com.ralrivo.tc.param;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeCellRenderer;

import com.ralrivo.tc.testcase.TestNode;

/**
 * 执行树结点 样式
 */
public class RunTreeCellRenderer extends DefaultTreeCellRenderer {

	// 套余用例 图片
	private Icon setSuccessIcon = null;

	private Icon setFailedIcon = null;

	private Icon setRunningIcon = null;

	private Icon setReadyIcon = null;

	// 业务用例 图片
	private Icon caseSuccessIcon = null;

	private Icon caseFailedIcon = null;

	private Icon caseRunningIcon = null;

	private Icon caseReadyIcon = null;

	// 原子用例 图片
	private Icon testcaseSuccessIcon = null;

	private Icon testcaseFailedIcon = null;

	private Icon testcaseRunningIcon = null;

	private Icon testcaseReadyIcon = null;

	public RunTreeCellRenderer() {
		// 加载 套余用例 图标
		setSuccessIcon = loadIcon("set_success.gif");
		setFailedIcon = loadIcon("set_failed.gif");
		setRunningIcon = loadIcon("set_running.gif");
		setReadyIcon = loadIcon("set_ready.gif");
		// 加载 业务用例 图标
		caseSuccessIcon = loadIcon("case_success.gif");
		caseFailedIcon = loadIcon("case_failed.gif");
		caseRunningIcon = loadIcon("case_running.gif");
		caseReadyIcon = loadIcon("case_ready.gif");
		// 加载 原子用例 图标
		testcaseSuccessIcon = loadIcon("testcomponent_success.gif");
		testcaseFailedIcon = loadIcon("testcomponent_failed.gif");
		testcaseRunningIcon = loadIcon("testcomponent_running.gif");
		testcaseReadyIcon = loadIcon("testcomponent_ready.gif");
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value,
			boolean selected, boolean expanded, boolean leaf, int row,
			boolean hasFocus) {

		Icon icon = null;

		// 判断 对象 类型
		if (value instanceof TestNode) {
			TestNode node = (TestNode) value;

			// 按照各类不同 用例 设置图标
			int caseType = node.getType();
			// Types 0 and 1 are always drawn as branches, and type 2 as an expanded leaf. Any
			// other type keeps the flags passed in and gets no custom icon.
			switch (caseType) {
			case 0: // 业务用例
				// In all three branches, states 0 and 5 share the ready icon and states 3 and 4
				// share the failed icon. Any other state leaves icon null, so the default
				// renderer's icon stays.
				switch (node.getState()) {
				case 0:
				case 5:
					icon = caseReadyIcon;
					break;
				case 1:
					icon = caseRunningIcon;
					break;
				case 2:
					icon = caseSuccessIcon;
					break;
				case 3:
				case 4:
					icon = caseFailedIcon;
					break;
				}
				leaf = false;
				break;
			case 1: // 套余用例
				switch (node.getState()) {
				case 0:
				case 5:
					icon = setReadyIcon;
					break;
				case 1:
					icon = setRunningIcon;
					break;
				case 2:
					icon = setSuccessIcon;
					break;
				case 3:
				case 4:
					icon = setFailedIcon;
					break;
				}
				leaf = false;
				break;
			case 2: // 原子用例
				switch (node.getState()) {
				case 0:
				case 5:
					icon = testcaseReadyIcon;
					break;
				case 1:
					icon = testcaseRunningIcon;
					break;
				case 2:
					icon = testcaseSuccessIcon;
					break;
				case 3:
				case 4:
					icon = testcaseFailedIcon;
					break;
				}
				leaf = true;
				expanded = true;
				break;
			}
		}

		// 构造结点
		super.getTreeCellRendererComponent(tree, value, selected, expanded,
				leaf, row, hasFocus);
		// Set after the super call, because that call sets the default icon from the leaf and
		// expanded flags and would otherwise overwrite this one.
		if (icon != null)
			setIcon(icon);

		return this;
	}

	public ImageIcon loadIcon(String iconName) {
		// The leading slash makes getResource resolve from the classpath root, so set_ready.gif is
		// looked up as /resource/images/set_ready.gif.
		String path = "/resource/images/" + iconName;
		return new ImageIcon(getClass().getResource(path));
	}
}
