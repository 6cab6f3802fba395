/*
 * Shared string constants for action request parameters; the nested Tag interface is empty.
 */
package com.ixvavex.testcenter.util;

/**
 * 此接口主要用于定义Action相应方法中公用参数<br>
 * 例如：act=info<br>
 */

public interface ActionConstants{
	
	public static final String INFO = "info";
	public static final String ACT = "act";
	
	public interface Tag{
	}

}
