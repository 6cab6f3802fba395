/*
 * Reads an .xls workbook from a fixed file path and walks its sheets, the rows of each sheet and
 * the cells of each row, turning each cell into text according to its cell type. importFromExcel
 * calls readWorkbook, prints any exception and returns a new JSONObject with nothing added to it.
 * readWorkbook passes each sheet to readSheet, readSheet passes each non-null row to readRow, and
 * readRow passes each non-null cell to getCellText.
 */
package com.lormeria.cbod.flex.requirement;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class ExcelReader {

	public JSONObject importFromExcel(JSONObject jsonParam) {
		JSONObject json = new JSONObject();
		try {
			readWorkbook(jsonParam);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	/**
	 * 读入excel文件并解析
	 * @throws Exception
	 */
	public void readWorkbook(JSONObject jsonParam) throws Exception {
		
		List requirements = new ArrayList(), required = new ArrayList();
		File file = new File(
				"F:/测试文件/复件 风险预警POC测试案例.xls");
		// 构造输入流
		FileInputStream fis = new FileInputStream(file);
		// 生成excel文件流
		HSSFWorkbook wb = new HSSFWorkbook(fis);

		// 得到excel页数
		int countSheets = wb.getNumberOfSheets();
		System.out.println("sheet page number : " + countSheets);
		
		// start_page_index is only compared with the last sheet index, countSheets-1; with 3
		// sheets a value of 3 prints the message, and reading still starts at sheet 0.
		if(!(jsonParam.getInt("start_page_index")<=countSheets-1)){
			System.out.println("起始页不在页数范围内!");
		}

		// 此处可修改起始页数
		for (int i = 0; i < countSheets; i++) {
			// 得到指定sheet数据
			HSSFSheet sht = wb.getSheetAt(i);
			readSheet(sht, requirements, required);
		}
	}
	
	/**
	 * 解析sheet 
	 * @param sht 工作表
	 * @param reqList 测试需求列表
	 */
	public void readSheet(HSSFSheet sht, List reqList, List testCaseMap) {
		// New maps are made for each sheet, so nothing from one sheet reaches the next, and the
		// two lists passed in are left untouched.
		HashMap testCase, requirementMap;
		testCase = new HashMap();
		requirementMap = new HashMap();
		// The loop bound is the count of rows physically present; getRow gives null for an index
		// with no row, and those indexes are skipped.
		int rows = sht.getPhysicalNumberOfRows();
		for (int r = 0; r < rows; r++) {
			HSSFRow row = sht.getRow(r);
			if (row != null)
				readRow(row, requirementMap, testCase);
		}
	}

	public void readRow(HSSFRow row, HashMap requirement, HashMap testCase){
		int currentRequirementId = -1 , idIndex =-1 ,currentTestDesc = -1, 
				currentResult = -1, currentValidateResult = -1;
		
		Object descTemp = null;
		//如果标识列单元格为空，则跳过此行
		int cells = row.getPhysicalNumberOfCells();
		// A row whose cell at idIndex is null is skipped before any of its cells is read.
		if (row.getCell(idIndex) == null)
			return;
		
		
		for (int c = 0; c < cells; c++) {
			HSSFCell cell = row.getCell(c);
			if (cell != null)
				getCellText(cell);
		}
	};

	
	//将cell中的内容转换为字符串返回
	public String getCellText(HSSFCell cell) {
		String content = "";// 单元格内容
		// A formula cell yields its formula text, not the computed value. A date-formatted numeric
		// cell yields Date.toString(), and other numbers yield the double's text, so 3 becomes
		// "3.0". Blank cells and any other type leave the empty string.
		switch (cell.getCellType()) {

		case HSSFCell.CELL_TYPE_BOOLEAN:
			content = String.valueOf(cell.getBooleanCellValue());
			break;

		case HSSFCell.CELL_TYPE_ERROR:
			content = String.valueOf(cell.getErrorCellValue());
			break;

		case HSSFCell.CELL_TYPE_FORMULA:
			content = cell.getCellFormula();
			break;

		case HSSFCell.CELL_TYPE_NUMERIC:

			if (HSSFDateUtil.isCellDateFormatted(cell)) {
				// 如果是日期格式
				content = cell.getDateCellValue().toString();
			} else {
				content = String.valueOf(cell.getNumericCellValue());
			}
			break;

		case HSSFCell.CELL_TYPE_STRING:

			content = cell.getRichStringCellValue().getString();
			break;
		}
		return content;
	}
}
