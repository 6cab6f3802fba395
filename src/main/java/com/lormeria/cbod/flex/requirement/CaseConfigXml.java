/*
 * Saves and loads an import configuration as an XML file named after the project id inside a
 * caller-given directory. saveImportConfig copies column mappings, sheet range, start row and
 * split flag into a ChartData holder, and writeXml serialises it as a caseConfig document with
 * caseAttribute/Attribute and BaseInfo elements. parseConfig reads the same layout back;
 * getImportConfig turns the result into JSON and findCaseDataModel returns it directly. ChartData
 * fields are reused: name holds the split flag, size the start sheet, max the end sheet and min
 * the start row, and both directions must keep this mapping.
 */
package com.lormeria.cbod.flex.requirement;

import com.lormeria.cbod.flex.service.ReportService;
import com.lormeria.cbod.rptdata.ChartData;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class CaseConfigXml implements ReportService {

	@Override
	public JSONObject saveImportConfig(JSONObject jso) {
		JSONObject result = new JSONObject();
		result.put("flag", true);

		try {
			int projectId = jso.getInt("projectId");
			String path = jso.getString("path");
			ChartData row = new ChartData();
			String splitFlag = jso.getString("splitFlag");
			// A split flag of exactly one backslash is stored as two backslashes; any other value
			// is stored unchanged.
			if (splitFlag.equals("\\")) {
				splitFlag = splitFlag.concat(splitFlag);
			}
			row.setName(splitFlag);

			JSONArray xColumnJson = jso.getJSONArray("columnArrtribute");
			if (xColumnJson != null && xColumnJson.size() > 0) {
				for (int i = 0; i < xColumnJson.size(); i++) {
					JSONObject jsonobj = xColumnJson.getJSONObject(i);
					// Each column becomes {columName, column, flag, label} in the index order
					// writeXml reads; a missing label leaves null, whose toString in writeXml
					// throws and turns flag false.
					Object[] objs = new Object[4];
					objs[0] = jsonobj.get("columName");
					objs[1] = jsonobj.getInt("column");
					objs[2] = jsonobj.getInt("flag");
					objs[3] = jsonobj.get("label");
					row.addRow(objs);
				}
			}
			row.setSize(jso.getInt("startSheet"));
			row.setMax(jso.getInt("endSheet"));
			row.setMin(jso.getInt("startRow"));
			this.writeXml(row, path, projectId);
		} catch (Exception e) {
			result.put("flag", false);
			e.printStackTrace();
		}
		return result;
	}

	public void writeXml(ChartData bean, String chartpath, int reportid) throws IOException {
		System.out.println("..........生成XML");
		Document request = DocumentHelper.createDocument();
		Element caseConfig = request.addElement("caseConfig");
		caseConfig.addAttribute("xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		caseConfig.addAttribute("xsi:noNamespaceSchemaLocation", "./simpleworkflow.xsd");

		Element caseAttribute = caseConfig.addElement("caseAttribute");
		if (bean.getRows() != null) {
			for (Iterator<?> it = bean.getRows().iterator(); it.hasNext();) {
				Object[] objs = (Object[]) it.next();
				Element caseAttributeDetail = caseAttribute.addElement("Attribute");
				caseAttributeDetail.addAttribute("name", objs[0].toString());
				caseAttributeDetail.addAttribute("columnIndex", objs[1].toString());
				caseAttributeDetail.addAttribute("flag", objs[2].toString());
				caseAttributeDetail.addAttribute("label", objs[3].toString());
			}
		}
		Element DocInfo = caseConfig.addElement("BaseInfo");
		DocInfo.addAttribute("startSheet", String.valueOf(bean.getSize()));
		DocInfo.addAttribute("endSheet", String.valueOf(bean.getMax()));
		DocInfo.addAttribute("startRow", String.valueOf(bean.getMin()));
		DocInfo.addAttribute("splitFlag", bean.getName());
		System.out.println("..........XML生成成功：" + caseConfig.toString());
		XMLWriter writer = null;
		OutputStream os = null;
		try {
			// The file name is the directory, a slash, the id and ".xml", e.g. "conf" and 7 give
			// "conf/7.xml", matching what parseConfig opens.
			String path = chartpath.concat("/").concat(reportid + ".xml");
			os = new FileOutputStream(new File(path)); // 写操作
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			writer = new XMLWriter(os, format);
			writer.write(request);
			writer.flush();
		} catch (Exception e) {
			e.printStackTrace();
			// Any failure is rethrown as an IOException wrapping the cause, which saveImportConfig
			// reports as flag false.
			throw new IOException(e.toString(), e);
		} finally {
			// The writer was flushed at the end of the try, so closing the stream first does not
			// lose buffered output on the success path.
			if (os != null) {
				os.close();
			}
			if (writer != null) {
				writer.close();
			}
		}
	}

	@Override
	public JSONObject getImportConfig(JSONObject jso) {
		JSONObject result = new JSONObject();
		result.put("flag", true);
		try {
			int projectId = jso.getInt("projectId");
			String path = jso.getString("path");
			File file = new File(path);
			// Only the directory's existence is checked; if the XML file itself is missing,
			// parseConfig returns a fresh ChartData whose values are sent with flag still true.
			if (file.exists()) {
				ChartData chartBean = parseConfig(path, projectId);
				result.put("columnArrtribute", chartBean.getRows());
				result.put("splitFlag", chartBean.getName());
				result.put("columnContent", chartBean.getItems());
				result.put("startSheet", chartBean.getSize());
				result.put("endSheet", chartBean.getMax());
				result.put("startRow", chartBean.getMin());
			} else {
				result.put("flag", false);
			}
		} catch (DocumentException e) {
			result.put("flag", false);
			e.printStackTrace();
		}
		return result;
	}

	@SuppressWarnings("rawtypes")
	private ChartData parseConfig(String path, Integer reportid) throws DocumentException {
		File file = null;
		SAXReader saxReader = null;
		ChartData chartBean = new ChartData();

		// Uses the same directory-plus-id naming rule as writeXml.
		file = new File(path + "/" + reportid + ".xml");
		if (file.exists()) {
			saxReader = new SAXReader();
			// external entities are never resolved
			saxReader.setEntityResolver(new EntityResolver() {
				public InputSource resolveEntity(String publicId, String systemId) {
					return new InputSource(new StringReader(""));
				}
			});
			Document document = saxReader.read(file);
			Element root = document.getRootElement();

			/* caseAttribute */
			Element caseAttribute = (Element) root.elements("caseAttribute").get(0);
			// Takes the first caseAttribute element; if it is absent, get(0) throws an
			// IndexOutOfBoundsException, which is not a DocumentException.
			List<?> allList = (List<?>) caseAttribute.elements();
			if (allList != null && allList.size() > 0) {
				for (Iterator<?> it = allList.iterator(); it.hasNext();) {
					Element ele = (Element) it.next();
					Object[] objs = new Object[4];
					objs[0] = ele.attributeValue("name");
					// Values come back as strings, so columnIndex and flag are Strings here even
					// though saveImportConfig stored them as ints.
					objs[1] = ele.attributeValue("columnIndex");
					objs[2] = ele.attributeValue("flag");
					objs[3] = ele.attributeValue("label");
					chartBean.addRow(objs);
				}
			}

			Element docInfo = (Element) root.elements("BaseInfo").get(0);
			// parseInt throws NumberFormatException when a BaseInfo attribute is missing or not
			// numeric.
			chartBean.setSize(Integer.parseInt(docInfo.attributeValue("startSheet")));
			chartBean.setMax(Integer.parseInt(docInfo.attributeValue("endSheet")));
			chartBean.setMin(Integer.parseInt(docInfo.attributeValue("startRow")));
			chartBean.setName(docInfo.attributeValue("splitFlag"));
		}
		return chartBean;
	}

	public ChartData findCaseDataModel(String path, Integer reportId) throws DocumentException {
		// Behaves exactly like parseConfig, including the empty ChartData when the file does not
		// exist.
		return parseConfig(path, reportId);
	}

	public static void main(String[] args) {
		JSONObject jso = new JSONObject();
		jso.put("projectId", 10);
		jso.put("path", "d:/lib");
	}

}
