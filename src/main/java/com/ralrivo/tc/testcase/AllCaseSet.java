/*
 * Disabled TestCaseNode of type 3 with no suite or value and set name "allcase_set", also held
 * statically.
 */
package com.ralrivo.tc.testcase;

public class AllCaseSet extends TestCaseNode {
	public final static AllCaseSet allCaseSet=new AllCaseSet("","","");
	public AllCaseSet(String key, String name,String set) {
		super(null, key, name, null,set);
		setEnabled(false);
		setType(3);
		setSuite(null);
		setValue("");
		super.setSetName("allcase_set");
	}
}
