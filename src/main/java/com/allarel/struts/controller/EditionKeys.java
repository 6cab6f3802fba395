/*
 * License-type strings matched against NativeLicense types to pick the edition and key the
 * display-name map, plus flag and limit-type constants.
 */
package com.allarel.struts.controller;

public interface EditionKeys {
	 public static final String enterpriseEdition = "TestCenter:Enterprise;";
	 public static final String professionalEdition = "TestCenter:Professional;";
	 public static final String freeEdition = "TestCenter:Free;";

	public static final  String usefulFlag = "USE_FUL";
	
    public static final String limitedType = "LIMITED_TYPE";
	public static final String unlimitedType = "UNLIMITED_TYPE";
}
