package com.ralrivo.tc.model;

import java.io.Serializable;

/**
 * Serializable bean of three independent strings. Any of them may be null, since nothing here sets
 * or checks them.
 */
public class MenuNode implements Serializable {

	private static final long serialVersionUID = 1L;

	private String branchText;
	private String leafText;
	private String link;

	public String getBranchText() {
		return branchText;
	}

	public void setBranchText(String branchText) {
		this.branchText = branchText;
	}

	public String getLeafText() {
		return leafText;
	}

	public void setLeafText(String leafText) {
		this.leafText = leafText;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
