package com.lormeria.cbod.chart;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;

import testcenter.harness.AppServer;

/** The bug statistics page (RptData over the project's schema testcenter_<pid>) draws its charts (ReportChart), served by DisplayChart. */
public class ReportChartTest {


	@After
	public void clear() throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter", "testcenter", "testcenter")) {
			c.createStatement().execute("DROP DATABASE IF EXISTS testcenter_98802");
		}
	}

	/** Project 98802's schema with its statuses and bugs (rows as SQL VALUES lists) and one reporter. */
	private static void project(String statuses, String bugs) throws Exception {
		try (Connection c = DriverManager.getConnection("jdbc:mysql://localhost:3306/testcenter", "testcenter", "testcenter"); Statement st = c.createStatement()) {
			st.execute("CREATE DATABASE IF NOT EXISTS testcenter_98802");
			for (String t : new String[] { "user_table", "bug_table", "status", "tx_pklistmemo" })
				st.execute("CREATE TABLE testcenter_98802." + t + " LIKE testcenter." + t);
			st.execute("INSERT INTO testcenter_98802.status (id, name, workflowid) VALUES " + statuses);
			st.execute("INSERT INTO testcenter_98802.user_table (id, username, realname) VALUES (1, 'g8r', 'g8r')");
			st.execute("INSERT INTO testcenter_98802.bug_table (project_id, reporter_id, status, severity, date_submitted, last_updated) VALUES " + bugs);
		}
	}

	@Test
	public void bugChartsAreDrawnAndServed() throws Exception {
		project("(8, 'closed', 1)", "(98802, 1, 8, 5, '2020-01-02 10:00:00', '2020-01-03 10:00:00')");
		AppServer.Client c = AppServer.client();
		String page = c.get("/trans/bug_chart.jsp?projectId=98802&startTime=2020-01-01&endTime=2020-01-05");
		assertEquals(page, 200, c.status);
		Matcher m = Pattern.compile("id=\"severity\" src=\"[^\"]*(/servlet/DisplayChart\\?filename=[^\"]+)\"").matcher(page);
		assertTrue(page, m.find());
		byte[] jpeg = c.sendRaw("GET", m.group(1), null, null);
		assertEquals(200, c.status);
		assertTrue((jpeg[0] & 0xff) == 0xFF && (jpeg[1] & 0xff) == 0xD8);
	}

	/** A weekly report (RptData.getWeekDate) counts the bugs submitted and closed on the range's first day in its first week. */
	@Test
	public void weeklyReportCountsTheFirstDay() throws Exception {
		project("(1, 'new', 1), (8, 'closed', 1)",
				"(98802, 1, 8, 5, '2020-01-01 10:00:00', '2020-01-01 11:00:00'), (98802, 1, 1, 5, '2020-01-09 10:00:00', '2020-01-09 10:00:00')");
		com.lormeria.cbod.rptdata.RptData rd = new com.lormeria.cbod.rptdata.RptData();
		rd.setDateindex(2);
		rd.getWeekDate("2020-01-01", "2020-01-15");
		rd.getData("98802", "2020-01-01", "2020-01-15 23:59:59");
		assertEquals("[1, 1]", java.util.Arrays.toString(rd.getBug_date_data()));
		assertEquals("[1, 0]", java.util.Arrays.toString(rd.getDayclose()));
	}

	/** A chart's values stay while another request's chart clears its own (testcenter.chart.ReportChart). */
	@Test
	public void chartsKeepTheirOwnValues() {
		com.lormeria.testcenter.chart.ReportChart mine = new com.lormeria.testcenter.chart.ReportChart();
		mine.setPieValue("open", 3);
		new com.lormeria.testcenter.chart.ReportChart().clearData();
		assertEquals(1, mine.piedataset.getItemCount());
	}

	/** A daily report keeps its buckets and counts while weekly reports run on another request thread. */
	@Test
	public void reportsOnTwoThreadsKeepTheirOwnCounts() throws Exception {
		project("(8, 'closed', 1)", "(98802, 1, 8, 5, '2020-01-02 10:00:00', '2020-01-03 10:00:00')");
		Runnable week = () -> {
			com.lormeria.cbod.rptdata.RptData w = new com.lormeria.cbod.rptdata.RptData();
			w.setDateindex(2);
			w.getWeekDate("2021-01-01", "2021-01-15");
			w.getData("98802", "2021-01-01", "2021-01-15 23:59:59");
		};
		com.lormeria.cbod.rptdata.RptData day = new com.lormeria.cbod.rptdata.RptData();
		day.setDateindex(4);
		day.getDayDate("2020-01-01", "2020-01-05");
		Thread other = new Thread(week);
		other.start();
		other.join();
		day.getData("98802", "2020-01-01", "2020-01-05 23:59:59");
		other = new Thread(week);
		other.start();
		other.join();
		assertEquals("[0, 1, 0, 0, 0]", java.util.Arrays.toString(day.getBug_date_data()));
		assertEquals(1, day.bug_severity[4]);
	}
}
