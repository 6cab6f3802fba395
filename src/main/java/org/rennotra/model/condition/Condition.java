/*
 * A leaf condition that checks one Activity against an expected value given as text. The check
 * type picks either the passed flag or the status id. Any null field or unrecognised check type
 * gives false.
 */
package org.rennotra.model.condition;

import org.rennotra.model.Activity;

public class Condition extends Conditions {

	private Activity activity = null;
	private String checkType = null;
	private String expectedValue = null;

	public Condition(Activity activity, String checkType, String expectedValue) {
		this.activity = activity;
		this.checkType = checkType;
		this.expectedValue = expectedValue;
	}

	@Override
	public boolean evaluate() {
		if (this.activity != null && this.checkType != null && this.expectedValue != null) {
			if (this.checkType.equals("passed")) {
				Boolean value = null;
				// Expected text other than "true" or "false" leaves value null, so the result is
				// false.
				if (this.expectedValue.equals("true")) {
					value = true;
				}
				else if (this.expectedValue.equals("false")) {
					value = false;
				}
				
				if (value != null) {
					if (this.activity.getIsPassed() == value) {
						return true;
					}
				}
			}
			else if (this.checkType.equals("status")) {
				Integer statusId = null;
				try {
					// Expected text that is not a number is printed and gives false instead of
					// throwing.
					statusId = Integer.parseInt(this.expectedValue);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				if (statusId != null) {
					if (statusId.equals(this.activity.getStatus().getId())) {
						return true;
					}
				}
			}
		}
		
		return false;
	}

}
