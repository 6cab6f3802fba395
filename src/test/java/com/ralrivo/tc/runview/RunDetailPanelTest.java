package com.ralrivo.tc.runview;

import static org.junit.Assert.*;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;

import org.junit.Test;

import com.ralrivo.tc.testcase.TestCaseNode;

/**
 * The run detail view: its result tree draws each case with the icon of its type and state
 * (RunTreeCellRenderer, images under /resource/images).
 */
public class RunDetailPanelTest {

	@Test
	public void resultTreeDrawsTheStateIcons() {
		RunDetailPanel panel = new RunDetailPanel();
		TestCaseNode set = new TestCaseNode();
		set.setName("集合一");
		set.setType(1);
		set.setState(2);
		// The cell is cast to JLabel, so this renderer must keep returning a label; the case is
		// drawn unselected, collapsed, not a leaf, at row 0.
		JLabel cell = (JLabel) panel.resultTable.getTreeCellRenderer().getTreeCellRendererComponent(new JTree(), set, false, false, false, 0, false);
		Icon icon = cell.getIcon();
		// 16 is the width of the type-and-state image loaded for case type 1 in state 2.
		assertEquals(16, icon.getIconWidth());
		assertEquals("集合一", cell.getText());
	}
}
