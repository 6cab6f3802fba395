/*
 * Wraps String.trim, so a null argument throws NullPointerException.
 */
package com.ixvavex.testcenter.util;

public class StringUtils2 {
	public static String trim(String str){
		return str.trim();
	}
}
