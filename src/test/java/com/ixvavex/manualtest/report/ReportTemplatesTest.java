package com.ixvavex.manualtest.report;

import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.sf.jasperreports.engine.JRExporter;
import net.sf.jasperreports.engine.JRExporterParameter;
import net.sf.jasperreports.engine.JasperFillManager;
import net.sf.jasperreports.engine.JasperPrint;
import net.sf.jasperreports.engine.JasperReport;
import net.sf.jasperreports.engine.data.JRBeanCollectionDataSource;
import net.sf.jasperreports.engine.export.JRHtmlExporter;
import net.sf.jasperreports.engine.export.JRPdfExporter;
import net.sf.jasperreports.engine.export.JRRtfExporter;
import net.sf.jasperreports.engine.export.JRXlsExporter;
import net.sf.jasperreports.engine.util.JRLoader;

import org.junit.Test;

import com.ixvavex.manualtest.struts.action.AutoReportPDF_EN;
import com.ixvavex.manualtest.form.ChartReportForm;
import com.ixvavex.manualtest.form.LogReportForm;
import com.ixvavex.manualtest.form.ReportRunForm;
import com.lormeria.cbod.rptdata.RptDataBean;

/**
 * The report designs built into target/classes/ireport, filled the way BaseAction.fillJasperPrint
 * does (JRLoader + bean data source) and exported in the formats the report actions send.
 */
public class ReportTemplatesTest {

	private static final String DIR = "target/classes/ireport/";

	/**
	 * Loads a compiled .jasper from target/classes, so the report designs must have been built
	 * first.
	 */
	private static JasperPrint fill(String name, Map params, List beans) throws Exception {
		return JasperFillManager.fillReport((JasperReport) JRLoader.loadObject(DIR + name), params,
				new JRBeanCollectionDataSource(beans));
	}

	private static String export(JRExporter exporter, JasperPrint print) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		exporter.setParameter(JRExporterParameter.JASPER_PRINT, print);
		exporter.setParameter(JRExporterParameter.OUTPUT_STREAM, out);
		exporter.exportReport();
		// ISO-8859-1 maps each byte to one char, so binary output can be matched against its
		// leading magic bytes.
		return new String(out.toByteArray(), "ISO-8859-1");
	}

	/** Manual run closing report (English) as PDF, RTF, HTML and Excel. */
	@Test
	public void manualReportFormats() throws Exception {
		ReportRunForm run = new ReportRunForm();
		run.setRunName("run-7");
		run.setCaseTotal(3);
		run.setSuccessCase(2);
		JasperPrint print = fill("english/Manual_Test_Report.jasper", new HashMap(), Arrays.asList(run));
		assertTrue(export(new JRPdfExporter(), print).startsWith("%PDF"));
		assertTrue(export(new JRRtfExporter(), print).startsWith("{\\rtf"));
		String html = export(new JRHtmlExporter(), print);
		assertTrue(html.contains("run-7") && html.contains("Manual Test Report"));
		// The OLE2 compound-file signature that Excel's binary workbooks start with.
		assertTrue(export(new JRXlsExporter(), print).startsWith("\u00d0\u00cf\u0011\u00e0"));
	}

	/** Bug reporter statistics take their header from parameters and one row per reporter. */
	@Test
	public void bugStatisticsRows() throws Exception {
		RptDataBean a = new RptDataBean();
		a.setLoginName("alice");
		a.setBugNum(4);
		Map params = new HashMap();
		params.put("project", "P1");
		String html = export(new JRHtmlExporter(), fill("english/bug_report_statistics.jasper", params, Arrays.asList(a)));
		// ">4<" matches the count as a whole cell text, not a digit inside another number.
		assertTrue(html.contains("alice") && html.contains("P1") && html.contains(">4<"));
	}

	/** The automatic run report is designed in code, compiled at run time, with the built subreports. */
	@Test
	public void autoReportDesignedInCode() throws Exception {
		LogReportForm log = new LogReportForm();
		log.setRunName("auto-1");
		log.setComSuccessRate(0.0);
		log.setCaseSuccessRate(100.0);
		log.setDemSuccessRate(0.0);
		log.setDemfugaiRate(0.0);
		List items = new ArrayList();
		items.add(new ChartReportForm("Passed", 2));
		log.setCaseList(items);
		log.setReqList(new ArrayList());
		log.setComList(new ArrayList());
		Map params = new HashMap();
		// The subreports are loaded from the compiled report directory named here.
		params.put("SUBREPORT_DIR", DIR);
		JasperPrint print = new AutoReportPDF_EN().preview(params, new ArrayList(Arrays.asList(log)));
		assertTrue(export(new JRRtfExporter(), print).contains("auto-1"));
	}
}
