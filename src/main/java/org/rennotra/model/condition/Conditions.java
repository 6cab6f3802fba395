/*
 * Base type for condition trees: evaluate returns each node's truth value.
 */
package org.rennotra.model.condition;

public abstract class Conditions {
	public abstract boolean evaluate();
}
