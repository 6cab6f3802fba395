package com.ralrivo.tc.model;

import java.io.Serializable;

/**
 * Serializable bean. count is a primitive int and reads 0 when unset, while the String fields read
 * null.
 */
public class Attachment implements Serializable {

	private static final long serialVersionUID = 1L;

	private int count;
	private String label;
	private String title;
	private String url;

	public int getCount() {
		return count;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public String getLabel() {
		return label;
	}

	public void setLabel(String label) {
		this.label = label;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
