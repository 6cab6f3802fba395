/*
 * Mutable holder for one run: its index, name and description, the test case and a reference case,
 * three blocking buffers for input, output and errors, and a running flag. It has no
 * synchronization of its own.
 */
package com.ralrivo.tc.param;

import org.apache.commons.collections.buffer.BlockingBuffer;

import com.ralrivo.tc.testcase.TestCaseNode;

public class RunState {
    /**
     * Stays -1 until setIndex is called.
     */
    private int index = -1;

    /**
     * Starts empty, and setDescription turns null into "", so getDescription never returns null.
     */
    private String description = "";

    /**
     * Follows the same rule as description, so getName never returns null.
     */
    private String name = "";


    private TestCaseNode testCase = null;

    private TestCaseNode referenceCase = null;

    /**
     * All three buffers stay null until they are set, so callers must check before reading or
     * writing.
     */
    private BlockingBuffer inBuffer = null;

    private BlockingBuffer outBuffer = null;

    private BlockingBuffer errBuffer = null;

    /**
     * Stays false until setRunning(true); nothing in this class changes it on its own.
     */
    private boolean running = false;

    public boolean isRunning() {
        return running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public TestCaseNode getTestCase() {
        return testCase;
    }

    public void setTestCase(TestCaseNode testCase) {
        this.testCase = testCase;
    }

    public BlockingBuffer getInBuffer() {
        return inBuffer;
    }

    public void setInBuffer(BlockingBuffer inBuffer) {
        this.inBuffer = inBuffer;
    }

    public TestCaseNode getReferenceCase() {
        return referenceCase;
    }

    public void setReferenceCase(TestCaseNode referenceCase) {
        this.referenceCase = referenceCase;
    }

    public BlockingBuffer getOutBuffer() {
        return outBuffer;
    }

    public void setOutBuffer(BlockingBuffer outBuffer) {
        this.outBuffer = outBuffer;
    }

    public BlockingBuffer getErrBuffer() {
        return errBuffer;
    }

    public void setErrBuffer(BlockingBuffer errBuffer) {
        this.errBuffer = errBuffer;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        if(description == null) {
            this.description = "";
        } else {
            this.description = description;
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        if(name == null) {
            this.name = "";
        } else {
            this.name = name;
        }
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
