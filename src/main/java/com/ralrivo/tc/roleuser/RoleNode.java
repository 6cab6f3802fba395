/*
 * Tree node for one role group; its name is also its display text.
 */
package com.ralrivo.tc.roleuser;

import javax.swing.tree.DefaultMutableTreeNode;

public class RoleNode extends DefaultMutableTreeNode{
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String toString(){
		return name;
	}
}
