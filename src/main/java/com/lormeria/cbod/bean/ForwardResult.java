package com.lormeria.cbod.bean;

import java.util.HashMap;
import java.util.Map;

/**
 * 交易处理结果：ZZMain 转向的页面路径（以"/"开头时转发，否则作为 ajax 内容输出），
 * 以及本次页面提交的参数、授权状态
 */
public class ForwardResult {
	/**
	 * Each of the many setters below stores into this one path; an empty string means no path has
	 * been set.
	 */
	private String path = "";
	private Map pageParams = new HashMap();
	private boolean waiting = false;
	private boolean authPage = false;

	public String getForward() {
		return path;
	}

	public String getForwardPath() {
		return path;
	}

	public void setForwardPath(String path) {
		// A null path is stored as "", so getForward and getForwardPath never return null.
		this.path = (path == null) ? "" : path;
	}

	public void setPath(String path) {
		setForwardPath(path);
	}

	public void setUrl(String url) {
		setForwardPath(url);
	}

	public void setNextUrl(String url) {
		setForwardPath(url);
	}

	public void forward(String url) {
		setForwardPath(url);
	}

	public void redirect(String url) {
		setForwardPath(url);
	}

	public void if__3(String url) {
		setForwardPath(url);
	}

	/** 页面参数 */
	public String getParameter(String name) {
		// Returns null for a name never saved; savePageParam only stores Strings, so the cast
		// holds.
		return (String) pageParams.get(name);
	}

	public void clearPageParams() {
		pageParams.clear();
	}

	public void savePageParam(String name, String value) {
		pageParams.put(name, value);
	}

	/** 等待授权时页面只读 */
	public void setWaiting(boolean waiting) {
		this.waiting = waiting;
	}

	public boolean isReadOnly() {
		// Read-only is exactly the waiting flag; nothing else sets it.
		return waiting;
	}

	public void setAuthPage(boolean authPage) {
		this.authPage = authPage;
	}

	public boolean isAuth() {
		return authPage;
	}
}
