package com.ralrivo.tc.model;

import javax.swing.tree.DefaultMutableTreeNode;

import com.ralrivo.tc.roleuser.RoleNode;

/**
 * A user bound to a role; a child node of that role in the role/user tree.
 */
public class UserNode extends DefaultMutableTreeNode {

	private static final long serialVersionUID = 1L;

	private RoleNode role;
	private String name;
	private int rank;

	/**
	 * Building the node also adds it as the last child of role. With a null role it stays
	 * detached.
	 */
	public UserNode(RoleNode role, String name) {
		this.role = role;
		this.name = name;
		// 新建的用户挂到所属角色下
		if (role != null) {
			role.add(this);
		}
	}

	public RoleNode getRole() {
		return role;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getRank() {
		return rank;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	/**
	 * Used as the tree label; a null name renders as an empty or "null" cell.
	 */
	public String toString() {
		return name;
	}
}
