/*
 * Backs a Swing JList with the items Vector, which starts empty; size and element lookups read it
 * directly.
 */
package com.lormeria.testcase;

import java.util.Vector;

import javax.swing.AbstractListModel;

/**
 * JList模型
 */
public class SimpleListModel extends AbstractListModel {

	Vector items = new Vector();

	public int getSize() {
		return this.items.size();
	}

	public Object getElementAt(int index) {
		return this.items.elementAt(index);
	}

}
