/*
 * Describes one execution line: its type, full, short and base names, index, role, user, the paths
 * of cases it has run, and its WorkLine. The fields are protected so a subclass such as RunWorker
 * fills them directly; the setters serve other callers.
 */
package com.ralrivo.tc.param;

import com.ralrivo.tc.tester.WorkLine;

import java.util.Vector;

public class RunRecord {
	// 类型
	protected int type;
	// 全路径名
	protected String fullName;
	// 用例名称
	protected String name;
	// 基本用例名称
	protected String baseName;
	// 索引
	protected int index;
	// 角色
	protected String role;
	// 用户名
	protected String user;
	// 本次执行过的用例
	protected Vector children = new Vector();
	// 执行环境
	protected WorkLine context;

	public String getFullName() {
		return fullName;
	}

	public void setFullName(String fullName) {
		this.fullName = fullName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public Vector getChildren() {
		return children;
	}

	public void setChildren(Vector children) {
		this.children = children;
	}

	public String getBaseName() {
		return baseName;
	}

	public void setBaseName(String baseName) {
		this.baseName = baseName;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public WorkLine getContext() {
		return context;
	}

	public void setContext(WorkLine context) {
		this.context = context;
	}

	public String toString() {
		// Joins baseName and index: base name a_b with index 3 gives a_b_3, and a null base name
		// prints as null_3.
		return getBaseName() + "_" + index;
	}
}
