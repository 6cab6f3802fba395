package com.ixvavex.testcenter.excel;

import java.text.SimpleDateFormat;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;

/**
 * 单元格读取器: 把 Excel 单元格的值读成文本
 */
public class CellValueReader {

	/**
	 * 读取单元格文本; 整数值的数字单元格不带小数部分, 日期单元格为 yyyy-MM-dd
	 */
	public String readCell(HSSFCell cell) {
		int type = cell.getCellType();
		if (type == HSSFCell.CELL_TYPE_FORMULA) {
			// Formula cells are read from their cached result and are not re-evaluated.
			type = cell.getCachedFormulaResultType();
		}
		switch (type) {
		case HSSFCell.CELL_TYPE_STRING:
			return cell.getRichStringCellValue().getString();
		case HSSFCell.CELL_TYPE_NUMERIC:
			if (HSSFDateUtil.isCellDateFormatted(cell)) {
				return new SimpleDateFormat("yyyy-MM-dd").format(cell.getDateCellValue());
			}
			double d = cell.getNumericCellValue();
			// 3.0 gives "3" and 2.5 gives "2.5". Infinity is excluded because rint keeps it
			// unchanged, and values beyond the long range clamp to Long.MAX_VALUE.
			if (d == Math.rint(d) && !Double.isInfinite(d)) {
				return String.valueOf((long) d);
			}
			return String.valueOf(d);
		case HSSFCell.CELL_TYPE_BOOLEAN:
			return String.valueOf(cell.getBooleanCellValue());
		// Blank and error cells read as "".
		default:
			return "";
		}
	}

	/**
	 * 同 readCell, 空单元格读作 ""
	 */
	public String formatCell(HSSFCell cell) {
		return cell == null ? "" : readCell(cell);
	}
}
