package com.ralrivo.tc.param;

/**
 * Level 3. Other fields are inherited from ResultBase.
 */
public class CaseNode extends ResultBase {

	public CaseNode() {
		this.level = 3;
	}
}
