package com.lormeria.cbod.flex.service;

import com.lormeria.cbod.rptdata.ChartData;

import net.sf.json.JSONObject;

import org.dom4j.DocumentException;

/**
 * Reporting contract. buildReport returns ChartData instead of JSON.
 */
public interface ReportService {

	public abstract JSONObject report1(JSONObject paramJSONObject);

	public abstract JSONObject report2(JSONObject paramJSONObject);

	/**
	 * Declares dom4j DocumentException, so callers must handle XML parsing failures.
	 */
	public abstract ChartData buildReport(String paramString,
			Integer paramInteger)
			throws DocumentException;
}
