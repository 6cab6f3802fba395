package com.ixvavex.report.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import com.ixvavex.report.detail.StepRecord;
import com.ixvavex.report.model.ActionReport;
import com.ixvavex.report.model.IterationReport;
import com.ixvavex.report.model.StepReport;
import com.ixvavex.report.model.TestReport;

/**
 * ReportParser.parseFile reads a QuickTest results XML into the TestReport tree.
 */
public class ReportParserTest {

	@Test
	public void parsesResultsIntoTree() throws Exception {
		// getPath works as a file path only while test resources are a plain directory, not inside
		// a jar.
		String path = getClass().getResource("/report/Results.xml").getPath();
		TestReport report = new ReportParser().parseFile(path);

		assertEquals("Login", report.getName());
		assertEquals("Passed", report.getResult());
		assertEquals("China Standard Time", report.getTimeZone());
		assertEquals("Test Login Summary", report.getTitle());
		assertEquals(3, report.getStatusEntries().size());

		// The report's first child must be an iteration, and its first child an action. These
		// casts fail if the tree is built in another order.
		IterationReport iteration = (IterationReport) report.getChildren().get(0);
		assertEquals("Passed", iteration.getStatus());
		assertEquals("1", iteration.getResult());
		ActionReport action = (ActionReport) iteration.getChildren().get(0);
		assertEquals("Action1", action.getName());
		assertEquals(2, action.getChildren().size());
		assertEquals("Failed", ((StepReport) action.getChildren().get(1)).getStep().getStatus());
		assertEquals("Action1 Summary", ((StepRecord) iteration.getSteps().get(0)).getName());
	}

	@Test
	public void missingFileGivesNull() {
		// A missing file gives null rather than an exception.
		assertNull(new ReportParser().parseFile("target/no-such-results.xml"));
	}
}
