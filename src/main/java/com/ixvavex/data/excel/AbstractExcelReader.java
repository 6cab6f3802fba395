/*
 * Gives subclasses that read .xls sheets through Apache POI, and that implement BackupStore,
 * helpers for removing files and directory trees and for turning single cells into text.
 * getCellString finds a cell by row and column and passes it to getCellText. getCellText switches
 * on the cell type and uses formatNumber to drop a trailing .0 from whole numbers. getCellDate
 * reuses getCellText for dates stored as text.
 */
package com.ixvavex.data.excel;

import com.ixvavex.dbbackup.BackupStore;
import com.ixvavex.dbbackup.FileTreeUtil;

import java.io.File;
import java.util.Date;

import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;

public abstract class AbstractExcelReader implements BackupStore {
	
	private Logger log = Logger.getLogger(AbstractExcelReader.class);
	
	/**
	 * 删除文件
	 * @param file
	 * @return
	 */
	public boolean deleteFile(File file){
		// Only plain files are removed; a directory or a missing path is left alone, and the
		// result is true whether or not the delete succeeded.
		if (file.isFile()) {
			file.delete();
        }
        return true;
	}
	
	/**
	 * 递归删除目录及其内容，最后删除自身
	 * @param dir 将要删除的目录的路径
	 * @return
	 */
	public boolean deleteDirectory(File dir){
        if (dir.isDirectory()) {
            // 删除子目录和文件
            File[] files = dir.listFiles();
            // Children are removed first because File.delete fails on a non-empty directory;
            // subdirectories recurse, so the tree empties bottom-up before the final delete.
            for (int i = 0; i < files.length; i++) {
                if (files[i].isDirectory()) {
                	deleteDirectory(files[i]);
                } else {
                    deleteFile(files[i]);
                }
            }
        }
        // 删除当前目录
        dir.delete();
        return true;
	}

	public boolean clearDir(String dirPath) {
		return deleteDirectory(new File(dirPath));
	}
	
	@Override
	public JSONObject loadJsonFile(String path) throws Exception {
		// Hands the path to FileTreeUtil for deletion and returns null instead of parsed JSON.
		new FileTreeUtil().deleteDirectory(path);
		return null;
	}
	
	/**
	 * 获取单元格内容
	 * @param sheet
	 * @param rowIndex
	 * @param columnIndex
	 * @return
	 */
	protected String getCellString(HSSFSheet sheet, int rowIndex,
			int columnIndex) {
		String strCell;
		// A missing sheet, row or cell yields null, while an existing blank cell yields an empty
		// string from getCellText.
		if (sheet == null) {
			return null;
		}

		HSSFRow row = sheet.getRow(rowIndex);
		if (row == null) {
			return null;
		}
		HSSFCell cell = row.getCell(columnIndex);
		if (cell == null) {
			return null;
		}
		
		strCell = getCellText(cell);
		return strCell;
	}
	
	/**
	 * 获得cell中的文本
	 * @param cell
	 */
	protected String getCellText(HSSFCell cell) {
		String result = "";
		switch (cell.getCellType()) {
		case HSSFCell.CELL_TYPE_STRING:
			result = cell.getRichStringCellValue().getString();
			break;
		case HSSFCell.CELL_TYPE_NUMERIC:
			// Dates are stored as numbers, so the cell's date format decides between a
			// locale-dependent date string and a plain number.
			if (HSSFDateUtil.isCellDateFormatted(cell)) {
				result = cell.getDateCellValue().toLocaleString();
			} else {
				result = formatNumber(cell.getNumericCellValue());
			}
			break;
		case HSSFCell.CELL_TYPE_BOOLEAN:
			result = String.valueOf(cell.getBooleanCellValue());
			break;
		// Returns the formula text itself, not its computed value.
		case HSSFCell.CELL_TYPE_FORMULA:
			result = cell.getCellFormula();
			break;
		case HSSFCell.CELL_TYPE_ERROR:
			result = String.valueOf(cell.getErrorCellValue());
			break;
		case HSSFCell.CELL_TYPE_BLANK:
		default:
			break;
		}
		return result;
	}

	/**
	 * 获得cell中的日期
	 */
	@SuppressWarnings("deprecation")
	protected String getCellDate(HSSFCell cell) {
		String result = "";
		try {
			int cellType = cell.getCellType();
			if (cellType == HSSFCell.CELL_TYPE_NUMERIC) {
				Date date = cell.getDateCellValue();
				// Date.getYear counts from 1900 and getMonth from zero, hence the offsets; month
				// and day are not zero-padded.
				result = (date.getYear() + 1900) + "-" + (date.getMonth() + 1)
						+ "-" + date.getDate();
			} else if (cellType == HSSFCell.CELL_TYPE_STRING) {
				String date = getCellText(cell);
				// Text such as Y年M月D日 becomes Y-M-D; other cell types leave the result empty.
				result = date.replaceAll("[年月]", "-").replace("日", "").trim();
			} else if (cellType == HSSFCell.CELL_TYPE_BLANK) {
				result = "";
			}
		} catch (Exception e) {
			System.out.println("日期格式不正确!");
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * excel读取的数字，默认是double类型，为了去掉小数点，
	 * 直接转成int
	 */
	protected static String formatNumber(double num) {
		String strNum = "";
		strNum = String.valueOf(num);
		try {
			
			// A whole number prints with a single 0 after the point: 3.0 gives "3.0", where '.'
			// sits at index 1 and the length is 3, so it becomes "3", while 3.05 keeps its text.
			// Values of 10^7 or more print in E notation such as "1.0E7", fail the length test and
			// stay as they are, so the int cast only sees values well inside int range.
			if (strNum.contains(".0")
					&& strNum.length() == strNum.indexOf(".") + 2) {
				int intNum = (int) num;
				strNum = String.valueOf(Integer.valueOf(intNum));
			}
			
		} catch (Exception e) {
			strNum = String.valueOf(num);
		}
		
		return strNum;
	}
}
