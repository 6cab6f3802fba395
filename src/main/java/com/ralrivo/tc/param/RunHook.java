/*
 * Declares an empty public class with no fields or methods.
 */
package com.ralrivo.tc.param;

public class RunHook {
}
