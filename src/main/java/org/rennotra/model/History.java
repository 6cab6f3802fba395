/*
 * Empty model class that holds no state and has no behaviour.
 */
package org.rennotra.model;

public class History {
}
