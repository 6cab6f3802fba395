package com.ralrivo.tc.model;

import javax.swing.tree.TreeNode;

import com.ralrivo.tc.lang.LanguageBundle;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.testcase.TestNode;

/**
 * 执行明细树表: 用例树, 每行统计其下用例的总数及各状态数.
 */
public class RunTreeTableModel extends TreeNodeTableModel {

	/**
	 * Order matters. Column n for n >= 1 reads counts[n - 1], so these keys must stay in the order
	 * count fills the counters.
	 */
	private static final String[] COLUMN_KEYS = { "TestCase.Name", "Run.State.Total",
			"Run.State.ReadyCount", "Run.State.SuccessCount", "Run.State.FailedCount",
			"Run.State.CheckFailedCount" };

	public RunTreeTableModel() {
		// Starts with an empty TestCaseNode as root.
		root = new TestCaseNode();
	}

	public int getColumnCount() {
		return COLUMN_KEYS.length;
	}

	public String getColumnName(int column) {
		return LanguageBundle.translateDefault(COLUMN_KEYS[column]);
	}

	/**
	 * Each count cell walks the node's whole subtree again. Nothing is cached, so the cost per
	 * cell grows with subtree size.
	 */
	public Object getValueAt(Object node, int column) {
		if (column == 0) {
			return node.toString();
		}
		int[] counts = new int[6];
		count((TreeNode) node, counts);
		// For example, column 3 reads counts[2], the passed count.
		return Integer.valueOf(counts[column - 1]);
	}

	// counts[0] 总数, 其后依次为 准备(含队列), 成功, 失败, 校验失败
	private void count(TreeNode node, int[] counts) {
		// Only leaves that are TestNode are counted, so other leaves add nothing.
		if (node.isLeaf()) {
			if (node instanceof TestNode) {
				counts[0]++;
				// A state not listed below still adds to the total, so the total can exceed the
				// sum of the state columns.
				switch (((TestNode) node).getState()) {
				case TestNode.STATE_READY:
				// Queued cases are counted together with ready ones.
				case TestNode.STATE_QUEUED:
					counts[1]++;
					break;
				case TestNode.STATE_PASSED:
					counts[2]++;
					break;
				case TestNode.STATE_FAILED:
					counts[3]++;
					break;
				case TestNode.STATE_CHECK_FAILED:
					counts[4]++;
					break;
				}
			}
			return;
		}
		for (int i = 0; i < node.getChildCount(); i++) {
			count(node.getChildAt(i), counts);
		}
	}
}
