/*
 * Helpers for HSSF (.xls) cells through Apache POI, for trimming slashes from paths, and for
 * loading or saving .bsh script files. Scripts live in a directory named after the part of the
 * script name before its first underscore. Cell reading has two forms: getCellText returns raw
 * Java string forms, while getCellValue, used by getSheetCellText, shortens whole numbers and uses
 * the locale form for dates. For both, a formula cell yields its formula text, not its result.
 */
package com.lormeria.cbod.flex.requirement;

import com.ralrivo.tc.dao.UserScopedDao;
import com.ixvavex.manualtest.dao.module.ComponentBean;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;

/**
 * 脚本文件相关基类 ,封装一些通用方法
 */
public class ScriptFileHelper extends UserScopedDao{
	
	/**
	 * 获取Excel中指定单元格的文本内容
	 * @param cell
	 * @return
	 */
	protected String getCellText(HSSFCell cell){
		// Unlike getCellValue, numbers keep Java's double form, so 3 becomes "3.0", and dates use
		// Date.toString. Blank and other types yield "".
		String value = "";
		if (cell.getCellType() == HSSFCell.CELL_TYPE_NUMERIC) {	//数值单元格
        	if (HSSFDateUtil.isCellDateFormatted(cell)) {		//日期单元格
        		value = cell.getDateCellValue().toString();
        	} else {		//一般数值
        		value = String.valueOf(cell.getNumericCellValue());
        	}
        } else if (cell.getCellType() == HSSFCell.CELL_TYPE_STRING) {			//字符串单元格
        	value = cell.getRichStringCellValue().getString();
        } else if (cell.getCellType() == HSSFCell.CELL_TYPE_FORMULA) {			//公式单元格
        	value = cell.getCellFormula();
        } else if (cell.getCellType() == HSSFCell.CELL_TYPE_BOOLEAN) {			//布尔单元格
        	value = String.valueOf(cell.getBooleanCellValue());
        } else if (cell.getCellType() == HSSFCell.CELL_TYPE_ERROR) {			//错误单元格
        	value = String.valueOf(cell.getErrorCellValue());
        }
		return value;
	}
	/**
	 * 获取excelsheet中指定行列数据
	 * @param sheet sheet
	 * @param rowIndex 行号
	 * @param columnIndex 列号
	 * @return 单元格text内容
	 */
	protected String getSheetCellText(HSSFSheet sheet, int rowIndex, int columnIndex) {
		// Returns null when the sheet, row or cell is missing, and "" for a blank cell, so callers
		// can tell the two apart.
		if(sheet == null)return null;

		HSSFRow row = sheet.getRow(rowIndex);
		if(row == null)return null;

		HSSFCell cell = row.getCell(columnIndex);
		if(cell == null)return null;
		return getCellValue(cell);
	}
	
	protected String getCellValue(HSSFCell cell){
		 String valueStr ="";
		 switch (cell.getCellType()) {

         case HSSFCell.CELL_TYPE_STRING:
        	 valueStr =cell.getRichStringCellValue().getString();
             break;
         case HSSFCell.CELL_TYPE_NUMERIC:
        	 if (HSSFDateUtil.isCellDateFormatted(cell)) {
        		 valueStr= cell.getDateCellValue().toLocaleString();
        	 } else {
 				valueStr = formatNumber(cell.getNumericCellValue());
 			}
             break;
         case HSSFCell.CELL_TYPE_FORMULA:
        	 valueStr = cell.getCellFormula();
             break;
         case HSSFCell.CELL_TYPE_BLANK:
        	 valueStr="";
             break;
         case HSSFCell.CELL_TYPE_BOOLEAN:
        	 valueStr =String.valueOf(cell.getBooleanCellValue()) ;
             break;
         case HSSFCell.CELL_TYPE_ERROR:
        	 valueStr =String.valueOf(cell.getErrorCellValue()) ;
             break;
         default:
             break;
         
		 }
		 return valueStr;
	}
	/**
	 * Keeps only the integer part when the double's string ends in ".0". For example, 3.0 gives
	 * "3.0", whose length 3 equals indexOf(".") + 2 = 3, so the result is "3". By contrast, 3.05
	 * (length 4) and 1.0E10 (length 6) are returned unchanged.
	 */
	private String formatNumber(double value){
		String formatValue="";
		String valueString = String.valueOf(value);
		try
		{
			if(valueString.contains(".0")
					&&valueString.length()==valueString.indexOf(".")+2)
			{
				formatValue=String.valueOf(Integer.valueOf((int) value));
			}
			else
			{
				formatValue=valueString;
			}
		}
		catch(Exception ex)
		{
			formatValue=valueString;
		}
		
		
		return formatValue;
	}
	protected void setRowCellText(String text,int index, HSSFRow row){
		HSSFCell cell = row.createCell(index);
		cell.setCellValue(new HSSFRichTextString(text));
	}
	
	/**
	 * 删除字符串两端多余的“/”
	 * @param path
	 * @return
	 */
	protected String trimSlashes(String path){
		if(path==null) {
			return path;
		}else {
			while(path.startsWith("/")) {
				path = path.substring(1);
			}
			while(path.endsWith("/")) {
				path = path.substring(0,path.length()-1);
			}
		}
		return path;
	}
	
	/**
	 * The path is scriptSource/<name up to the first "_">/<name>.bsh, so "login_main" reads
	 * scriptSource/login/login_main.bsh. A missing file yields "". Every line, the last one
	 * included, gets "\n" appended. I/O errors are printed and whatever was read so far is
	 * returned.
	 */
	public String readScriptFile(ComponentBean componentBean, String scriptSource) {
		StringBuffer sb=new StringBuffer();
		String moduleName="";
		moduleName = componentBean.getScriptName().split("_")[0];
		String fileName = componentBean.getScriptName();
		String filePath = null;
		filePath = scriptSource + "/" + moduleName + "/" + fileName + ".bsh";
		File file = new File(filePath);
		try {
			if(file.exists()){
				try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
					String tempTxt = null;
					while((tempTxt=reader.readLine())!=null){
						sb.append(tempTxt).append("\n");
					}
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return sb.toString();
	}
	
	public void writeScriptFile(String data,String scriptSource, String scriptName)throws IOException {
		OutputStream out = null;
		String filePath = null;
		// Uses the same path rule as readScriptFile; a name with no underscore uses the whole name
		// as the directory. The parent directory is not created here.
		filePath = scriptSource + "/" + scriptName.split("_")[0] + "/" + scriptName + ".bsh";
		File file = new File(filePath);
		if(file.exists()) file.delete();
		try{
			file.createNewFile();
			out = new FileOutputStream(file);
			// getBytes uses the platform default charset. The stream is closed in finally, and an
			// IOException is rethrown after printing.
			out.write(data.getBytes());
		}catch(IOException e){
			e.printStackTrace();
			throw e;
		}finally{
			if(out != null){
				out.close();
			}
		}
	}
	
}
