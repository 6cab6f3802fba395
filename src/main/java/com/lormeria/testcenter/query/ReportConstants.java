/*
 * Declares one shared string constant, defaultToken, and no methods.
 */
package com.lormeria.testcenter.query;

public interface ReportConstants {
	public static final String defaultToken = "123";

}
