/*
 * Listener and RunState2 implementation that does nothing: every method either has an empty body
 * or returns null or 0. It can be passed wherever one of these types is required but no reaction
 * is wanted.
 */
package com.ralrivo.tc.param;

import com.ralrivo.tc.testcase.NodeOperations;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.tester.TesterLocator;
import com.ralrivo.tc.tester.WorkLine;
import com.ralrivo.tc.tester.WorkLineListener;

import java.util.List;
import java.util.Vector;

public class NoOpListener implements WorkLineListener, RunState2
{

    public void onMessage(String message)
    {
    }

    public void onWorkLine(WorkLine workLine)
    {
    }

    public void addRecords(RunRecord[] records)
    {
    }

    public void addTestCase(NodeOperations testNode)
    {
    }

    /**
     * Callers of this and the other lookup methods get null, not an empty value, so they must
     * check before use.
     */
    public TesterLocator getRunnerResources()
    {
        return null;
    }

    public int getState()
    {
        return 0;
    }

    public Vector getRecordList()
    {
        return null;
    }

    public void setRunMode(int runMode)
    {
    }

    public void removeRecords(RunRecord[] items)
    {
    }

    public void stop()
    {
    }

    public void removeTestCase(NodeOperations testNode)
    {
    }

    /**
     * The body is empty despite the throws clause, so it never raises.
     */
    public void resume()
        throws Exception
    {
    }

    public void startTest(String runIdentifier, TestCaseNode planItemNode, Vector nodeList, String param2, boolean flowPlan)
        throws Exception
    {
    }

    public void setState(int state)
    {
    }

    public void reset()
    {
    }

    public Vector findTestCases(String[] plans)
    {
        return null;
    }

    public List getExecutedList()
    {
        return null;
    }
}
