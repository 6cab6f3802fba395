package com.ralrivo.tc.param;

import static org.junit.Assert.*;

import org.jdesktop.swingx.JXTreeTable;
import org.junit.Test;

import com.ralrivo.tc.config.Runner;
import com.ralrivo.tc.config.TestCenterState;

/**
 * The runners' tree table (SwingX 1.6.1): one row per runner of the engine settings, each run
 * record hung once under the runner whose id is its type; clearing keeps the runners.
 */
public class TestTreeTableModelTest {

	static RunRecord record(String name, int type) {
		RunRecord r = new RunRecord();
		r.setName(name);
		r.setType(type);
		return r;
	}

	@Test
	public void recordsHangUnderTheirRunner() {
		// Runners are static and shared with other tests; they are saved here and put back at the
		// end.
		java.util.List<?> before = new java.util.ArrayList<Object>(TestCenterState.getRunners());
		TestCenterState.clearRunners();
		TestCenterState.addRunner(new Runner(1, "BeanShell", "", ""));
		TestCenterState.addRunner(new Runner(2, "other", "", ""));
		TestTreeTableModel model = new TestTreeTableModel();
		JXTreeTable table = new JXTreeTable(model);
		// With the root hidden, there is one row per runner.
		table.setRootVisible(false);
		assertEquals(2, table.getRowCount());

		RunRecord a = record("127.0.0.1", 2);
		model.addItemNode(a);
		// Adding the same record twice still gives one row.
		model.addItemNode(a);
		// Type 9 matches no runner, so this record never shows.
		model.addItemNode(record("nowhere", 9));
		table.expandAll();
		// Two runners plus the record under runner 2, shown in row 2 with its name in column 1.
		assertEquals(3, table.getRowCount());
		assertEquals("127.0.0.1", table.getValueAt(2, 1));

		model.removeItemNode(a);
		assertEquals(2, table.getRowCount());
		model.addItemNode(a);
		// Clearing removes the records; the runner rows stay.
		model.clearAllNodes();
		assertEquals(2, table.getRowCount());
		TestCenterState.clearRunners();
		for (Object r : before) {
			TestCenterState.addRunner((Runner) r);
		}
	}
}
