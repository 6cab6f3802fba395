package com.ixvavex.manualtest.struts.action;

import static org.junit.Assert.assertEquals;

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
		if (p != null)
			p.drop();
	}

	/** The bug base report (bugReport.do readBugBaseInfoPDF) of a project whose workflow has four bug statuses is a PDF. */
	@Test
	public void bugBaseReportOfANewProject() throws Exception {
		byte[] pdf = p.admin.sendRaw("GET", "/bugReport.do?method=readBugBaseInfoPDF&startTime=2026-01-01&endTime=2026-02-15", null, null);
		assertEquals(200, p.admin.status);
		assertEquals("%PDF", new String(pdf, 0, Math.min(4, pdf.length), "ISO-8859-1"));
	}
}
