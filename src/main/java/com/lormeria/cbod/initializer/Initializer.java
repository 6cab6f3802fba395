/*
 * One-method startup contract that reports whether initialization succeeded for a given string.
 */
package com.lormeria.cbod.initializer;

public abstract interface Initializer {
	public abstract boolean initialize(String parameter);
}
