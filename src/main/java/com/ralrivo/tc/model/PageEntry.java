package com.ralrivo.tc.model;

import java.io.Serializable;

/**
 * Serializable bean. No field is checked or derived from another.
 */
public class PageEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	private String content;
	private int id;
	/**
	 * Primitive int, so an entry whose sequence was never set reads 0, the same as one set to 0.
	 */
	private int sequence;
	private String title;
	private String url;

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getSequence() {
		return sequence;
	}

	public void setSequence(int sequence) {
		this.sequence = sequence;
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
