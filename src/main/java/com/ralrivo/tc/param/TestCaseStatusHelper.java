/*
 * Sets a test case node's state and end time when its output, input and hand-data counts are all
 * zero.
 */
package com.ralrivo.tc.param;

import java.sql.Date;

import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.testcase.TestNode;


public class TestCaseStatusHelper {
    public static final com.lormeria.testcase.TestCaseNode EMPTY_TEXT = new com.lormeria.testcase.ComponentNode("");

	public static boolean markRunStatus(TestCaseNode node) {
        // leave nodes whose state is already 2 or 3 untouched
        if(node.getState() == TestNode.STATE_PASSED || node.getState() == TestNode.STATE_FAILED) {
            return false;
        }
		// With all three counts at 0 the state becomes 2, or 3 when the exchange count is nonzero;
		// in any other case the node is left unchanged and false is returned.
		if ( node.getOutputCount() == 0 && node.getInputCount() == 0 && node.getHandDataCount() ==0
			) {
            int run = 2;
            if ( node.getExchangeCount() != 0) {
                run = 3;
            }
            node.setState(run);
			node.setEndTime(new Date(System.currentTimeMillis()));
			return true;
		}
		return false;
	}
}
