/*
 * Exports a case tree to an xls workbook and reads cases back from the first sheet of one. On
 * export, exportCases splits the requested columns into fixed ones (id 0 or less) and custom ones
 * (id above 0), turns the custom ids into attribute column names through the DAO, loads the case
 * tree and hands everything to writeWorkbook. writeWorkbook writes one header row, then one or
 * more rows per case, with its steps running down the rows beneath it, and saves the file under
 * realpath/file/tmpFile/. On import, loadCases calls readCases to group rows into CaseNode
 * objects, then buildErrorReport to collect invalid group paths and case names, and throws if
 * there are any.
 */
package com.ixvavex.testcenter.excel;

import com.ixvavex.testcenter.FormBean.ManualCase;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jfree.util.Log;

/**
 * 	基于poi的excel文件IO处理类
 * 	支持导入导出（xls）
 */
public class CaseExcelIO {  
	// 用例标题
	public static final Map headerMap = new HashMap();
	static {
		// The three step-related headers all map to "steps" because step number, step text and
		// expected result are all parts of one step list.
		headerMap.put("目录名", "groupName");
		headerMap.put("用例名", "caseName");
		headerMap.put("覆盖需求->场景", "reqid");
		headerMap.put("版本号", "version");
		headerMap.put("描述", "description");
		headerMap.put("前提条件", "precondition");
		headerMap.put("步骤序号", "steps");
		headerMap.put("步骤", "steps");
		headerMap.put("预期结果", "steps");
		headerMap.put("创建人", "createdUser");
		headerMap.put("创建日期", "createdDate");
	}

	/**
	 * 写如excel字段到列
	 * @param value
	 * @param colIndex
	 * @param aRow
	 */
	private void writeCell(String value, int colIndex, HSSFRow aRow) {
		// The value is always stored as a rich text string, so numbers such as a step index end up
		// in the sheet as text.
		HSSFCell cell = aRow.createCell(colIndex);
		cell.setCellValue(new HSSFRichTextString(value));
	}
	
	/**
	 * 读取excel字段
	 * @param sheet
	 * @param rowIndex
	 * @param colIndex
	 * @return
	 */
	private String readCell(HSSFSheet sheet, int rowIndex, int colIndex) {
		// A null result means the sheet, row or cell is missing, while cellToText returns "" for a
		// blank cell.
		if (sheet == null) {
			return null;
		}
		// 检验该行可用
		HSSFRow aRow = sheet.getRow(rowIndex);
		if (aRow == null) {
			return null;
		}
		HSSFCell cell = aRow.getCell(colIndex);
		if (cell == null) {
			return null;
		}
		return cellToText(cell);
	}
	
	private String cellToText(HSSFCell cell) {
		String value = "";
		// Formula cells give their formula text, not the computed result, and any cell type not
		// listed gives "".
		switch(cell.getCellType()) {
		case HSSFCell.CELL_TYPE_FORMULA:
			value = cell.getCellFormula();
			break;
		
		case HSSFCell.CELL_TYPE_NUMERIC:
			if(HSSFDateUtil.isCellDateFormatted(cell)) {
				Date date = cell.getDateCellValue();
				value = date.toLocaleString();
			} else {
				double numeric = cell.getNumericCellValue();
				// 整数格式
				value = numberToText(numeric);
			}
			break;
		
		case HSSFCell.CELL_TYPE_STRING:
			value = cell.getRichStringCellValue().getString();
			break;
		
		case HSSFCell.CELL_TYPE_ERROR:
			int errorCode = cell.getErrorCellValue();
			value = String.valueOf(errorCode);
			break;
		
		case HSSFCell.CELL_TYPE_BOOLEAN:
			boolean b = cell.getBooleanCellValue();
			value = String.valueOf(b);
			break;
		
		case HSSFCell.CELL_TYPE_BLANK:
			value = "";
			break;
		
		default:
			
		}
		return value;
	}
	
	private static String numberToText(double value) {
		String result = "";
		String temp = String.valueOf(value);
		try{
			boolean isInteger = false; //判断是否为整形
			// A whole number prints with exactly one digit after the point: 3.0 gives "3.0", whose
			// length 3 equals indexOf(".") + 2, so it becomes "3". 1.05 contains ".0" but has
			// length 4 and is kept. Values of 10^7 or more print in E notation, such as "1.0E10",
			// which fails the length test, so the int cast only ever sees small whole values.
			isInteger = temp.contains(".0") && temp.length() == (temp.indexOf(".") + 2);
			if(isInteger) {
				result = String.valueOf((int)value);
			} else {
				result = temp;
			}
		}catch (Exception e) {
			result = temp;
		}
		return result;
	}
	
	/**
	 * 将用例树导出至excel文件
	 */
	public synchronized boolean exportCases(String filename, String realpath, Integer projectId, Integer rootGroupId, String userName, JSONArray cols) { 
		com.ixvavex.testcenter.dao2.CaseTreeDao dao = com.ixvavex.testcenter.util.TcServiceLocator.getInstance().getCaseTreeDao();
		try{
			String treeSeq = "";
			//xls固定列
			//xls自定义列
			List fixcolNames = new ArrayList();
			List cusColNames = new ArrayList();
			String colAttrNameSeq = "";
			// Custom column ids are joined with commas, for example ids 0, 3 and 7 give ",3,7" and
			// then "3,7". The name of column 0 goes to the fixed list instead.
			for(int i=0,j=cols.size();i<j;i++){
			  JSONObject col = cols.getJSONObject(i);
			  int columnSeq = col.getInt("id");
			  if(columnSeq > 0){
				treeSeq += (","+columnSeq);
				cusColNames.add(col.getString("abName"));
			  }else{
				fixcolNames.add(col.getString("abName"));
				continue;
			  }
			}
			if(treeSeq.length()>0){
				treeSeq = treeSeq.substring(1);
			}
			List columnSeqs = dao.queryColumnSeqs(projectId, 4,treeSeq);
			// Each returned sequence number becomes an attribute column name, for example [2, 5]
			// gives "attribute_2,attribute_5". writeWorkbook receives this string as seqVal.
			for(Iterator iter=columnSeqs.iterator(); iter.hasNext();) {
			  Integer seq = (Integer)iter.next();
			  colAttrNameSeq += ",attribute_"+seq;
			}
			if(colAttrNameSeq.length()>0){
				colAttrNameSeq = colAttrNameSeq.substring(1);
			}
			// 查询所有用例信息
			List nodeList = dao.getCaseTree(projectId, rootGroupId, userName);
			// 写入文件
			writeWorkbook(filename, realpath, nodeList, dao, projectId, 
				colAttrNameSeq,cusColNames,fixcolNames);
		} catch(IOException e) {
			// Only IOException is caught and turned into false. Other exceptions, for example from
			// the DAO, reach the caller.
			Log.error(e.getMessage());
			Log.debug("写入文件错误");
			return false;
		}
		return true;
	}
	
	/**
	 * Builds the prefix plus the capitalised source, for example ("get", "path") gives "getPath".
	 * A null or empty source gives "", not the bare prefix.
	 */
	private static String setLetter(String perfix, String source) {
		if(source != null && !source.equals("")) {
			perfix += source.substring(0, 1).toUpperCase();
			perfix += source.substring(1);
		} else {
			perfix = "";
		}
		return perfix;
	}

	/**
	 * 写入excel文件
	 * @param fileName
	 * @param realpath
	 * @param cases
	 * @param dao
	 * @throws IOException
	 */
	private void writeWorkbook(String fileName, String realpath, 
		   List cases, com.ixvavex.testcenter.dao2.CaseTreeDao dao,Integer projectId,
	       String seqVal,List colNames,List fixcolNames)
								throws IOException {
		HSSFWorkbook wb = new HSSFWorkbook();
		//创建Sheet 页
		HSSFSheet sheet = wb.createSheet();
		for (int i = 0; i<11; i++)
		{
		 sheet.setColumnWidth(i,  5000);
		}
		HSSFRow row = null;
		// 填入表头
		int i = 0;
		int rowIndex = 0;
		row = sheet.createRow(rowIndex);
		// Fixed headers come first and custom ones after them, so custom data columns start at
		// fixcolNames.size().
		for (Iterator iter = fixcolNames.iterator(); iter.hasNext();) {
			String name = (String) iter.next();
			writeCell(name, i++, row);
		}
		for (Iterator iter = colNames.iterator(); iter.hasNext();) {
			String name = (String) iter.next();
			writeCell(name, i++, row);
		}
		rowIndex = 1;
		String[] values = null;
		for (Iterator iter = cases.iterator(); iter.hasNext();) {
			CaseNode node = (CaseNode) iter.next();
			// curRowNum is the next free row while steps spill downward. rowIndex stays on the
			// case's first row.
			int curRowNum = rowIndex;
			row = sheet.createRow(rowIndex);
			boolean expended = false;
			for (int k = 0; k < fixcolNames.size(); k++) {
				String name = (String) fixcolNames.get(k);
				Log.info("导出用例 : "+name);
				String value = "";
				if ("目录名".equals(name)) {
					value = node.getPath();
				} else if ("用例名".equals(name)) {
					value = node.getCaseName();
				} else if ("用例ID".equals(name)) {
					value = node.getCaseId() + "";
				} else if ("覆盖需求->场景".equals(name)) {
					value = node.getCoverReq();
				} else if ("版本号".equals(name)) {
					value = node.getVersion();
				} else if ("描述".equals(name)) {
					value = node.getDescription();
				} else if ("前提条件".equals(name)) {
					value = node.getPrecondition();
				} else if("步骤序号".equals(name) 
						|| "步骤".equals(name) || "预期结果".equals(name)) {
					// All three step columns are filled in one pass the first time any of them
					// appears, and expended skips the later ones. Each column index comes from the
					// header's position in fixcolNames.
					if(expended) {
						continue;
					}
					expended = true;
					HSSFRow _row = row;
					Vector steps = node.getSteps();
					if(steps != null) {
						for(int j = 0; j < steps.size(); j++) { 
							ManualCase step = (ManualCase)steps.get(j);
							// The first step reuses the case's own row and later steps get new
							// rows. For example, a case on row 4 with three steps fills rows 4, 5
							// and 6 and leaves curRowNum at 7.
							if(curRowNum > rowIndex) {
								_row = sheet.createRow(curRowNum);
							}
							if(fixcolNames.indexOf("步骤序号") != -1) {
								writeCell(String.valueOf(j + 1), fixcolNames.indexOf("步骤序号"), _row);
							}
							if(fixcolNames.indexOf("步骤") != -1) {
								writeCell(step.getStep(), fixcolNames.indexOf("步骤"), _row);
							}
							if(fixcolNames.indexOf("预期结果") != -1) {
								writeCell(step.getExpectedResult(), fixcolNames.indexOf("预期结果"), _row);
							}
							curRowNum++;
						}
					}
					continue;
				} else if ("创建人".equals(name)) {
					value =  node.getCreator();
				} else if ("创建日期".equals(name)) {
					value = node.getCreatedDate();
				} else {
					// A header with no matching field leaves its column empty on this row.
					continue;
				}
				writeCell(value, k, row);
			}
            // Custom values go on the case's first row, from column fixcolNames.size() on, in the
            // order queryCaseColumns returns them.
            if(colNames.size()>0){
				int c = fixcolNames.size();
				values = dao.queryCaseColumns(projectId.toString(), node.getCaseId()+"",seqVal);
				for(String val : values){
					writeCell(val, c++, row);
				}
			}
			// A case without steps moves to the next row. Otherwise the next case starts below the
			// last step row, for example row 7 in the case above.
			if (rowIndex == curRowNum) {
				rowIndex++;
			} else {
				rowIndex = curRowNum;
			}
		}
		FileOutputStream fileOut = null;
		try {
			// The path is built by plain concatenation, so realpath must end with a separator.
			// mkdir creates one level each time, so realpath itself must already exist.
			String filename = realpath.concat("file/");
			File f = new File(filename);
			if (!f.exists()) {
				f.mkdir();
			}
			filename = filename.concat("tmpFile/");
			f = new File(filename);
			if (!f.exists()) {
				f.mkdir();
			}
			filename = filename.concat(fileName);
			fileOut = new FileOutputStream(filename);
			wb.write(fileOut);
		} catch (FileNotFoundException e) {
			throw e;
		} catch (IOException e) {
			throw e;
		} finally {
			// The stream is closed in finally even when write fails, and the caught exceptions are
			// rethrown unchanged.
			if (fileOut != null) {
				fileOut.close();
			}
		}
	}

	/**
	 * 读取导入文件中的用例
	 * @param fileName
	 * @return
	 */
	private List readCases(String fileName) {
		CaseNode testCase = null;
		List caseList = null;
		try {
			HSSFWorkbook wb = new HSSFWorkbook(new FileInputStream(fileName));
			HSSFSheet sheet = wb.getSheetAt(0);
			if (sheet == null) {
				return null;
			}
			caseList = new ArrayList();
			// Reading starts at row 1 to skip the header and stops at the first missing row, so an
			// empty gap ends the import. The column layout is fixed and column 6, the step number,
			// is never read.
			int rowIndex = 1;
			String groupPath = null;
			String name = null;
			HSSFRow aRow = sheet.getRow(rowIndex);
			while(aRow != null) {
				groupPath = readCell(sheet, rowIndex, 0);
				name = readCell(sheet, rowIndex, 1);
				// A row starts a new case when there is no current case or when its group or name
				// cell has text. Otherwise it is another step of the previous case. For example,
				// row 1 (group a, case x) followed by a blank row 2 gives one case with two steps.
				if (testCase == null || !com.ixvavex.testcenter.util.CommonUtils.isEmpty(groupPath)
						|| !com.ixvavex.testcenter.util.CommonUtils.isEmpty(name)) {
					testCase = new CaseNode();
					// setPath also validates the path and sets the errorCode that buildErrorReport
					// reads later.
					testCase.setPath(groupPath);
					testCase.setCaseName(name);
					testCase.setCoverReq(readCell(sheet, rowIndex, 2));
					testCase.setVersion(readCell(sheet, rowIndex, 3));
					testCase.setDescription(readCell(sheet, rowIndex, 4));
					testCase.setPrecondition(readCell(sheet, rowIndex, 5));
					// The stored index is the zero-based sheet row, and the error report shows it.
					testCase.setRowIndex(rowIndex);
					caseList.add(testCase);
				}
				// Every row adds a step, including a case's first row, even when its step cells
				// are empty.
				ManualCase step = new ManualCase();
				step.setStep(readCell(sheet, rowIndex, 7));
				step.setExpectedResult(readCell(sheet, rowIndex, 8));
				testCase.addStep(step);
				rowIndex++;
				aRow = sheet.getRow(rowIndex);
			}
		} catch(FileNotFoundException fnfe) {
			throw new RuntimeException(fnfe);
		} catch(IOException ioe) {
			throw new RuntimeException(ioe);
		}
		// Throws when the file cannot be read, and returns null when the sheet is missing.
		return caseList;
	}
	
	/**
	 * 构建错误异常信息
	 * @return
	 */
	private String buildErrorReport(List nodeList) {
		// Collects two lists: paths with a non-zero errorCode and case names containing quote
		// characters. Each entry has the form "name rowIndex：n ,", and a line break is added after
		// every fifth entry. If neither list has entries the result is "".
		CaseNode node;
		StringBuffer buffer = new StringBuffer();
		StringBuffer append = new StringBuffer();
		int rowNum = 0;
		int errorNum = 0;
		for(int i = 0; i < nodeList.size(); i++) {
			node = (CaseNode)nodeList.get(i);
			// 用例组名称
			if(node.getErrorCode() > 0) {
				if(buffer.length() == 0) {
					buffer.append("group：");
				}
				buffer.append(node.getPath()).append(" rowIndex：").append(node.getRowIndex()).append(" ,");
				if(++rowNum % 5 == 0) {
					// The trailing comma is replaced by the line break.
					buffer.deleteCharAt((buffer.length() - 1));
					buffer.append("<br/>");
				}
			}
			// 用例名称
			if(com.ixvavex.testcenter.util.CommonUtils.containsQuoteChars(node.getCaseName())) {
				if(append.length() == 0) {
					append.append("case：");
				}
				append.append(node.getCaseName()).append(" rowIndex：").append(node.getRowIndex()).append(" ,");
				if(++errorNum % 5 == 0) {
					append.deleteCharAt((append.length() - 2));
					append.append("<br/>");
				}
			}
		}
		// The break between the two sections is added only when group errors exist.
		if(buffer.length() > 0) {
			buffer.append("<br/>");
		}
		buffer.append(append);
		return buffer.toString();
	}

	/**
	 * 导入文件解析
	 * @param fileName
	 * @return
	 * @throws Exception
	 */
	public List loadCases(String fileName) throws Exception {
		// Any non-empty report is logged and thrown as the exception message, so the caller gets
		// either the full list or an exception.
		List nodeList = readCases(fileName);
		String error = buildErrorReport(nodeList);
		if(error.length() > 0) {
			Log.error(error);
			throw new Exception(error);
		}
		return nodeList;
	}
}
