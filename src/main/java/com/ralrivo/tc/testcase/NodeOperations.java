package com.ralrivo.tc.testcase;

import com.ralrivo.tc.lang.EventHandler;

/**
 * Operations a controller runs over the test case tree, beside the inherited event handling.
 */
public interface NodeOperations extends EventHandler {

    /**
     * Add a node.
     * @param node TestNode
     */
    public void addNode(TestNode node);

    /**
     * Remove a node
     * @param node TestNode
     */
    public void removeNode(TestNode node);

    /** Run the operations on the test case tree */
    public void execute();

    /** Reset the nodes */
    public void reset();

	/**
	 * Called when a run ends; the meaning of each status and mode value is left to implementers.
	 */
	public void finish();

    /**
     * Set the node status
     * @param status
     */
    public void setStatus(int status);

    /**
     * @param mode
     */
    public void setMode(int mode);
}
