/*
 * Joins two Conditions with logical OR. A missing side is ignored, and an Or with neither side set
 * evaluates to true, not false.
 */
package org.rennotra.model.condition;

public class Or extends Conditions {
	private Conditions leftCondition = null;
	private Conditions rightCondition = null;

	public Or() {
	}
	
	public Or(Conditions left, Conditions right) {
		this.leftCondition = left;
		this.rightCondition = right;
	}

	@Override
	public boolean evaluate() {
		if (this.leftCondition == null && this.rightCondition == null) {
			return true;
		}
		else if (this.leftCondition == null) {
			return this.rightCondition.evaluate();
		}
		else if (this.rightCondition == null) {
			return this.leftCondition.evaluate();
		}
		
		// || skips the right side once the left side is true.
		if (this.leftCondition.evaluate() || this.rightCondition.evaluate()) {
			return true;
		}
		
		
		return false;
	}

	public void setLeftCondition(Conditions left) {
		this.leftCondition = left;
	}

	public void setRightCondition(Conditions right) {
		this.rightCondition = right;
	}

}
