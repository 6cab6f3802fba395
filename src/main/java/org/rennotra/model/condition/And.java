/*
 * Joins two Conditions with logical AND. A missing side is ignored, so an And with neither side
 * set evaluates to true.
 */
package org.rennotra.model.condition;

public class And extends Conditions {
	private Conditions leftCondition = null;
	private Conditions rightCondition = null;

	public And() {
	}
	
	public And(Conditions left, Conditions right) {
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
		
		// && skips the right side once the left side is false.
		if (this.leftCondition.evaluate() && this.rightCondition.evaluate()) {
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
