/*
 * Level-2 result node that keeps its title in message and its kind in code, which getResult and
 * getKind read back.
 */
package com.ralrivo.tc.param;

public class SuiteNode extends ResultBase {

	public SuiteNode() {
		this.level = 2;
	}

	public void setTitle(String title) {
		this.message = title;
	}

	public void setKind(int kind) {
		this.code = kind;
	}
	public String getResult() {
		return this.message;
	}
	public int getKind() {
		return this.code;
	}
}
