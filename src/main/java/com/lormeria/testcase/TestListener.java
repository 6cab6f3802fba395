/*
 * Callback interface for a test node's start, end and log events, each with a message; log events
 * may carry bytes.
 */
package com.lormeria.testcase;

import com.ralrivo.tc.testcase.TestNode;

public interface TestListener {
	public abstract void testStarted(TestNode node,
			String message);

	public abstract void testEnded(TestNode node, String message);

	public abstract void testLogged(TestNode node,
			String message, byte[] data);
}
