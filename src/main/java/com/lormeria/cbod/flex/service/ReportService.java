package com.lormeria.cbod.flex.service;

import com.lormeria.cbod.rptdata.ChartData;

import net.sf.json.JSONObject;

import org.dom4j.DocumentException;

/**
 * Import configuration of requirement and case files (CaseConfigXml). findCaseDataModel returns ChartData instead of JSON.
 */
public interface ReportService {

	public abstract JSONObject saveImportConfig(JSONObject jso);

	public abstract JSONObject getImportConfig(JSONObject jso);

	public abstract ChartData findCaseDataModel(String path, Integer reportId) throws DocumentException;
}
