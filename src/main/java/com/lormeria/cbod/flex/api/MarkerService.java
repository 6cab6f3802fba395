/*
 * Declares no members and extends nothing, so any class can implement it.
 */
package com.lormeria.cbod.flex.api;

public interface MarkerService {
}
