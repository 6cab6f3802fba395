package com.ixvavex.manualtest.struts.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.lormeria.cbod.flex.dao.impl.FlexProject;

/** Reports of a project made as the Flex client makes one (/flex/project.do addProjectNew), with the pick lists it copies. */
public class NewProjectReportsTest {

	static FlexProject p;

	@BeforeClass
	public static void project() throws Exception {
		p = FlexProject.create("H20RPT");
	}

	@AfterClass
	public static void drop() throws Exception {
		// Null when create threw, so there is no project to drop.
		if (p != null)
			p.drop();
	}

	/** The bug base report (bugReport.do readBugBaseInfoPDF) of a project whose workflow has four bug statuses is a PDF. */
	@Test
	public void bugBaseReportOfANewProject() throws Exception {
		byte[] pdf = p.admin.sendRaw("GET", "/bugReport.do?method=readBugBaseInfoPDF&startTime=2026-01-01&endTime=2026-02-15", null, null);
		assertEquals(200, p.admin.status);
		// A PDF starts with the bytes "%PDF". Math.min makes a short or empty reply fail this
		// assertion rather than throw in the String constructor.
		assertEquals("%PDF", new String(pdf, 0, Math.min(4, pdf.length), "ISO-8859-1"));
		// no dates given: the current month's
		pdf = p.admin.sendRaw("GET", "/bugReport.do?method=readBugBaseInfoPDF&startTime=&endTime=", null, null);
		assertEquals("%PDF", new String(pdf, 0, Math.min(4, pdf.length), "ISO-8859-1"));
	}

	/** The QuickTest report of a component of an automatic run (/flex/autoRunList.do getRunLogInfos) is read from the project's result folder. */
	@Test
	public void automaticRunReportIsRead() throws Exception {
		// The report file sits under the project id twice, then the run name, and is named after
		// the component that getRunLogInfos is given.
		java.io.File dir = new java.io.File(testcenter.harness.AppServer.webRoot(), "file/" + p.id + "/autoRunResult/" + p.id + "/h20run");
		dir.mkdirs();
		java.nio.file.Files.write(new java.io.File(dir, "h20com.xml").toPath(), ("<Report tmZone=\"+8\"><Doc><DName>h20报告</DName><Res>通过</Res><Summary sTime=\"1\" eTime=\"2\" passed=\"1\" failed=\"0\" warnings=\"0\"/>"
				+ "<NodeArgs status=\"Passed\"><Disp>h20</Disp></NodeArgs><DIter><NodeArgs status=\"Passed\"><Disp>Run (done 1)</Disp></NodeArgs></DIter></Doc></Report>").getBytes("UTF-8"));
		net.sf.json.JSONObject r = p.call("/flex/autoRunList.do", "getRunLogInfos", "runName", "h20run", "setName", "h20set", "comName", "h20com");
		String qtp = r.getString("qtp");
		assertTrue(qtp, qtp.contains("h20报告") && qtp.contains("Run (done 1)"));
		// A component with no report file yields an empty JSON object, not an error.
		assertEquals("{}", p.call("/flex/autoRunList.do", "getRunLogInfos", "runName", "h20run", "setName", "h20set", "comName", "h20none").getString("qtp"));
	}
}
