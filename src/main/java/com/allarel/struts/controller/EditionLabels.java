/*
 * Parallel arrays pairing each edition type code with the display label at the same position, plus
 * a version string.
 */
package com.allarel.struts.controller;

public interface EditionLabels {
	public static final String[] editionCodes = { "EXPERIENCE_TYPE",
			"STUDENT_TYPE", "ENTERPRISE_TYPE", "STAND_TYPE","FREE_TYPE" };

	public static final String[] editionLabels = { "体验版", "学生版", "企业版", "标准版" ,"免费版"};

	static final String VERSION = "版本4.0.0.1";

}
