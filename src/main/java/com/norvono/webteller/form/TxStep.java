/*
 * Declares one step that runs against a transaction context and returns a string.
 */
package com.norvono.webteller.form;

public interface TxStep
{
	public String execute(TxContext uc);
}
