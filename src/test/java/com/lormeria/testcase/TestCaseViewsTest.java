package com.lormeria.testcase;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.GraphicsEnvironment;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;

import org.junit.Test;

/**
 * The test-case views: a case tree of TestCaseNode/ComponentNode in a JTree (a node on the third
 * level is a leaf), its node's test data in a TestDataTableModel table (only the description column
 * takes edits), and the script names of the script repository in a TestListModel list.
 */
public class TestCaseViewsTest {

	/**
	 * Shows the views only where a display exists; no assert depends on it.
	 */
	static void show(Component... views) {
		if (GraphicsEnvironment.isHeadless())
			return;
		JFrame f = new JFrame();
		JPanel p = new JPanel();
		for (Component v : views)
			p.add(v);
		f.add(p);
		f.pack();
		f.setVisible(true);
		f.dispose();
	}

	@Test
	public void treeTableAndListShowTheCasesTheirDataAndTheScripts() throws Exception {
		testcenter.harness.AppServer.start();
		// the engine settings as the start loads them (another test may have loaded its own)
		com.ralrivo.tc.config.StateLoader.load(new java.io.File(testcenter.harness.AppServer.webRoot(), "WEB-INF/testcenterConfig/tc_runner.xml").getPath());
		TestCaseNode root = new TestCaseNode("h8c_cases");
		TestCaseNode login = new TestCaseNode("login");
		ComponentNode step = new ComponentNode("typePassword");
		root.addChild(login);
		login.addChild(step);
		// A child under a third-level node: step stays a leaf, so the tree shows 3 rows, not 4.
		step.addChild(new ComponentNode("below"));
		step.initTestData(null, new String[] { "user" }, new String[] { "h8c" }, null, null, null);
		JTree tree = new JTree(new DefaultTreeModel(root));
		// Row 0 is the root, already expanded. Expanding row 1 (login) brings step in as row 2.
		tree.expandRow(1);
		assertEquals(3, tree.getRowCount());
		assertEquals("typePassword", tree.getPathForRow(2).getLastPathComponent().toString());
		assertTrue(step.isLeaf());
		assertFalse(login.isLeaf());
		assertEquals(2, step.getType());

		TestDataTableModel data = new TestDataTableModel();
		Vector rows = new Vector();
		rows.add(new String[] { step.getTestData().getNames()[0], step.getTestData().getValues()[0], "" });
		data.setRows(rows);
		JTable table = new JTable(data);
		// Only column 2, the description, takes the edit. The write to column 1 is dropped, so
		// "h8c" stays.
		data.setValueAt("the tester", 0, 2);
		data.setValueAt("changed", 0, 1);
		assertEquals("user", table.getValueAt(0, 0));
		assertEquals("h8c", table.getValueAt(0, 1));
		assertEquals("the tester", table.getValueAt(0, 2));

		JList scripts = new JList(new TestListModel("tc.bsh"));
		assertEquals("login.bsh", scripts.getModel().getElementAt(0));
		show(tree, table, scripts);
	}
}
