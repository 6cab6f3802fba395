package ixvavex.tcder.store;

import java.io.File;
import java.io.IOException;
import java.util.List;

import jxl.write.WriteException;

import ixvavex.tcder.bean.PreviewDataBean;
import ixvavex.tcder.bean.vo.TCDTestcaseVo;

/**
 * Reads and writes spreadsheet and csv files.
 */
public interface SpreadsheetAccess {


	/**
	 * @desc 导出测试用例
	 * @param tcdTestcaseVo
	 * @param file
	 * @return
	 */
	public boolean exportTestcasesExcel(TCDTestcaseVo tcdTestcaseVo,File file);
	
	/**
	 * Same as exportTestcasesExcel, with the path wrapped in a File.
	 */
	public boolean exportTestcasesExcelToPath(TCDTestcaseVo tcdTestcaseVo, String path);
	
	/**
	 * The implementation opens this path as an Excel workbook and reads only its first sheet.
	 */
	public PreviewDataBean readPreviewData(String csvFilePath);
	/**
	 * @desc 导出测试用例步骤Excel
	 * @param tcdTestcaseVo
	 * @param path
	 * @return
	 */
	public boolean exportTestcaseSteps(TCDTestcaseVo tcdTestcaseVo, String path);

	/**
	 * 将.csv内容生成 List简明数组,作为一表中的配置对象.
	 * 
	 * @param fileCsv
	 * @return
	 * @throws Exception
	 */
	public List readCsvList(File fileCsv) throws Exception;

	/**
	 * 导出CSVListVo到.csv
	 * 
	 * @param filePath
	 * @param list
	 * @return
	 */
	public boolean writeCsvList(String filePath, List list);
	/**
	 * 导出原有的Data信息
	 * @param filePath
	 * @param list
	 * @return
	 */ 
	public boolean exportDataInfoSheet(String filePath, List  list);

	/**
	 * 导出csvFile到文件出
	 * @param list
	 * @param csvFile
	 * @return
	 */
	public boolean exportCsvFile(List list, File csvFile );

	/**
	 * 导出步骤信息
	 * @param stepInfoList
	 * @param stepSheetFile
	 * @param stepImageFile
	 * @param lang
	 * @return
	 * @throws IOException
	 * @throws WriteException
	 */
	public boolean exportStepSheet(List stepInfoList, File stepSheetFile,File stepImageFile, String lang) throws IOException, WriteException;

}
