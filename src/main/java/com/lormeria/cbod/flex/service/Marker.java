/*
 * An empty interface: implementing it requires no methods at all.
 */
package com.lormeria.cbod.flex.service;

public interface Marker {
}
