package com.ralrivo.tc.param;

/**
 * Level 3. Other fields are inherited from BaseHandler.
 */
public class CaseNode extends BaseHandler {

	public CaseNode() {
		this.level = 3;
	}
}
