/*
 * An empty interface with no methods, so implementing it adds only the type.
 */
package com.lormeria.cbod.flex.service;

public interface MarkerService {
}
