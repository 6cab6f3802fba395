/*
 * Declares three native methods whose bodies come from a JNI library.
 */
package com.ixvavex.jni;

public class JniServer {
	
	public native int isValid();
	public native int getLicCount();
	public native String getType();
}
