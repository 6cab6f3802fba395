/*
 * Reads and writes test-case data as Excel workbooks through jxl and as comma-separated text
 * files. Each Excel export creates a new workbook on the target file, adds one sheet at index 0,
 * writes a header row and then one row per item, and finishes with write() and close(). Most
 * methods print or log failures and return false, while exportStepSheet lets its exceptions reach
 * the caller and readCsvList declares Exception. The CSV writers emit three comma-joined fields
 * per line, the same shape readCsvList parses back into TCDCsvBean objects. The only shared state
 * is the logger, so calls are independent.
 */
package ixvavex.tcder.store.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;
import jxl.format.Alignment;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableImage;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.WriteException;
import jxl.write.biff.RowsExceededException;

import org.apache.log4j.Logger;

import com.ralrivo.tc.lang.LanguageBundle;

import ixvavex.tcder.bean.DataBean;
import ixvavex.tcder.bean.PreviewDataBean;
import ixvavex.tcder.bean.TCDCsvBean;
import ixvavex.tcder.bean.image.TCDImagePath;
import ixvavex.tcder.bean.image.vo.TCDCsvBeanVo;
import ixvavex.tcder.bean.vo.TCDTestcaseVo;
import ixvavex.tcder.bean.vo.TestcaseInfoVo;
import ixvavex.tcder.bean.vo.scene.DataBeanVo;
import ixvavex.tcder.store.SpreadsheetAccess;
import ixvavex.tcder.util.IdGenerator;

public class SpreadsheetAccessImpl implements SpreadsheetAccess {

	private static final Logger logger = Logger.getLogger(SpreadsheetAccessImpl.class);
	
	/** 
	 * @desc reads all cells of the first sheet
	 * @param csvFilePath
	 * @return 
	 * @see ixvavex.tcder.store.SpreadsheetAccess#readPreviewData(java.lang.String)
	 */
	public PreviewDataBean readPreviewData(String csvFilePath) {
		// The bean is returned even when reading fails, in which case neither setter below has run
		// on it.
		PreviewDataBean previewDataBean = new PreviewDataBean();
		List dataList = new ArrayList();
		Workbook book = null;
		try {
			File  file = new File(csvFilePath);

			// The path is opened as an Excel workbook by jxl, not parsed as comma-separated text,
			// and only sheet 0 is read.
			book = jxl.Workbook.getWorkbook(file);
			Sheet sheet = book.getSheet(0);
			int columnNum = sheet.getColumns();
			int rowNum = sheet.getRows();

			for (int i = 0; i < rowNum; i++) {
				List row = new ArrayList();
				for (int j = 0; j < columnNum; j++) {
					// jxl takes the column before the row, so getCell(j, i) walks across row i; a
					// sheet of 2 rows and 3 columns yields two lists of three strings.
					row.add(sheet.getCell(j, i).getContents().toString());
				}
				dataList.add(row);
			}
			
			previewDataBean.setColumnNum(columnNum);
			previewDataBean.setDataList(dataList);

		} catch (BiffException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return previewDataBean;
	}
	public boolean exportCsvFile(List vos, File file) {
		// Each TCDCsvBeanVo becomes one line label,value,description with no quoting, so a comma
		// inside a field adds a column and a null field is written as the text null.
		StringBuffer csvStr = new StringBuffer("");
		for (TCDCsvBeanVo bean : (List<TCDCsvBeanVo>)vos ) {
			csvStr.append(bean.getLabelName());
			csvStr.append(",");
			csvStr.append(bean.getLabelValue());
			csvStr.append(",");
			csvStr.append(bean.getDescription());
			csvStr.append("\n");
		}
		// A missing file is created first; if creation fails or throws, the method logs and
		// returns false before writing anything.
		if (!file.exists()) {
			boolean isOK = false;
			try {
				isOK = file.createNewFile();
			} catch (IOException e) {
				isOK = false;
				e.printStackTrace();
			}
			if (!isOK) {
				logger.info("文件创建失败!");
				return false;
			}
		}
		PrintWriter csvWriter;
		try {
			// A PrintWriter on a File replaces any earlier content, so the export always
			// overwrites.
			csvWriter = new PrintWriter(file);
			csvWriter.print(csvStr);
			csvWriter.flush();
			csvWriter.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			logger.info("文件创建失败!");
			return false;
		}
		return true;
	}

	/**
	 * @desc 导出 测试案例传给excel
	 * @param tcdTestcaseVo
	 * @param excelFile
	 * @return
	 */
	public boolean exportTestcasesExcel(TCDTestcaseVo tcdTestcaseVo, File excelFile) {
		// Column 0 holds the test case name and the column names start at column 1, matching the
		// data cells written at j + 1 below.
		List title = tcdTestcaseVo.getColumsNames();
		List testcaseInfoVoList = tcdTestcaseVo.getTestcaseInfoVoList();

		try {
			WritableWorkbook book = jxl.Workbook.createWorkbook(excelFile);
			// The sheet is named after the scene and is the only sheet of the new workbook written
			// to excelFile.
			WritableSheet sheet = book.createSheet(tcdTestcaseVo.getSceneName(), 0);
			WritableCellFormat format=new WritableCellFormat();
			format.setAlignment(Alignment.CENTRE);
			
			Label cell = null;
			
			cell = new Label(0, 0, "用例名", format);
			sheet.addCell(cell);
			for (int i = 0; i < title.size(); i++) {
				cell = new Label(i+1, 0, (String) title.get(i),format);
				sheet.addCell(cell);
			}

			int rowIndex = 1;
			cell = null;
			int length = testcaseInfoVoList.size();
			List dataBeanVoList = null;
			for (int i = 0; i < length; i++) {
				TestcaseInfoVo testcaseInfo = (TestcaseInfoVo) testcaseInfoVoList.get(i);
				// Only selected test cases get a row, and rowIndex advances only for them; with
				// three cases where the second is unselected, the rows used are 1 and 2 with no
				// gap.
				if (testcaseInfo.isSelect()) {
					dataBeanVoList = testcaseInfo.getDataBeanVoList();
					int index = dataBeanVoList.size();
					cell = new Label(0, rowIndex, testcaseInfo.getTestcaseName(),format);
					sheet.addCell(cell);
					for (int j = 0; j < index; j++) {
						DataBeanVo dataBeanVo = (DataBeanVo) dataBeanVoList.get(j);
						cell = new Label(j + 1, rowIndex, dataBeanVo.getDataValue(),format);
						sheet.addCell(cell);
					}
					rowIndex++;
				}

			}
			// The workbook reaches the file only through write(), and close() then releases it.
			book.write();
			book.close();
			return true;
		} catch (WriteException e) {
			logger.error(this.getClass() + "---->exportToExcel:" + e.getMessage());
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			logger.error(this.getClass() + "---->exportToExcel:" + e.getMessage());
			e.printStackTrace();
			return false;
		}

	}
	
	public boolean exportTestcasesExcelToPath(TCDTestcaseVo tcdTestcaseVo, String excelFilePath) {
		return this.exportTestcasesExcel(tcdTestcaseVo, new File(excelFilePath));
	}

	/**
	 * @desc 导出测试用例步骤
	 * @param tcdTestcaseVo
	 * @param path
	 * @return
	 */
	public boolean exportTestcaseSteps(TCDTestcaseVo tcdTestcaseVo, String path) {
		boolean success = false;

		// Four fixed header columns: test case name, step, step description and expected result.
		String[] title = { "测试案例名称", "步骤", "步骤描述", "预期结果" };

		try {
			WritableWorkbook book = jxl.Workbook.createWorkbook(new File(path));
			WritableSheet sheet = book.createSheet(tcdTestcaseVo.getSceneName(), 0);
			int rowIndex = 0;
			Label cell = null;

			for (int i = 0; i < title.length; i++) {
				cell = new Label(i, rowIndex, title[i]);
				sheet.addCell(cell);
			}

			rowIndex++;

			for (TestcaseInfoVo tc : (List<TestcaseInfoVo>) tcdTestcaseVo.getTestcaseInfoVoList()) {
				if (!tc.isSelect()) {
					continue;
				}
				// The name goes only on a case's first step row; a case with three DataBeanVo
				// entries fills three rows labelled STEP 1 to STEP 3 with the name beside STEP 1,
				// while a case with none writes no row at all.
				boolean first = true;
				int step = 1;
				for (DataBeanVo vo : (List<DataBeanVo>) tc.getDataBeanVoList()) {
					if (first) {
						first = false;
						cell = new Label(0, rowIndex, tc.getTestcaseName());
						sheet.addCell(cell);
					}
					cell = new Label(1, rowIndex, "STEP " + (step++));
					sheet.addCell(cell);

					// Column 2 joins the step description and the data value as description =>
					// value.
					cell = new Label(2, rowIndex, vo.getStepDescribe() + " => " + vo.getDataValue());
					sheet.addCell(cell);

					cell = new Label(3, rowIndex, vo.getExpectedValue());
					sheet.addCell(cell);

					rowIndex++;
				}
			}
			book.write();
			book.close();

			success = true;
		} catch (Exception eIO) {
			eIO.printStackTrace();
		}
		return success;
	}

	/**
	 * 将.csv内容生成其简明数组 List<TCDCsvBean>,供以后调用.
	 * 
	 * @param fileCsv
	 * @return
	 * @throws Exception
	 */
	public List readCsvList(File fileCsv) throws Exception {
		List csvBeans = new ArrayList();
		String line = null;
		// The reader decodes bytes with the platform default charset.
		BufferedReader reader = new BufferedReader(new InputStreamReader((new FileInputStream(fileCsv))));
		while ((line = reader.readLine()) != null) {
			// Blank lines and lines without any comma are skipped and yield no bean.
			if (line == null || line == null || line.trim().equals("")) {
				continue;
			}
			if (line.indexOf(",") == -1) {
				continue;
			}
			// Every line that gets this far draws a new id from IdGenerator, stored as the string
			// timeId.
			String timeId = IdGenerator.nextId() + "";
			TCDCsvBean csvBean = new TCDCsvBean();
			csvBean.setTimeId(timeId);

			// split drops trailing empty strings, so "a,b" sets name and value, "a,," sets only
			// the name, and "," gives an empty array that the length check skips.
			String[] labels = line.split(",");
			if (labels == null || labels.length < 1) {
				continue;
			}
			csvBean.setLabelName(labels[0]);
			if (labels.length >= 2) {
				csvBean.setLabelValue(labels[1]);
			}
			if (labels.length >= 3) {
				csvBean.setDescription(labels[2]);
			}
			csvBeans.add(csvBean);
		}
		reader.close();
		return csvBeans;
	}

	/**
	 * 导出CSVListVo 至.csv文件中.
	 * 
	 * @param filePath
	 * @param list
	 * @return
	 */
	public boolean writeCsvList(String filePath, List list) {
		File file = new File(filePath);
		StringBuffer csvStr = new StringBuffer("");
		// Same line format as exportCsvFile, so readCsvList can read the output back, but a field
		// containing a comma splits into extra columns and a null field comes back as the text
		// null.
		for (TCDCsvBean bean : (List<TCDCsvBean>) list) {
			csvStr.append(bean.getLabelName());
			csvStr.append(",");
			csvStr.append(bean.getLabelValue());
			csvStr.append(",");
			csvStr.append(bean.getDescription());
			csvStr.append("\n");
		}
		// Unlike exportCsvFile, a creation failure here returns false without logging.
		if (!file.exists()) {
			boolean isOK = false;
			try {
				isOK = file.createNewFile();
			} catch (IOException e) {
				isOK = false;
				e.printStackTrace();
			}
			if (!isOK) {
				return false;
			}
		}

		PrintWriter csvWriter;
		try {
			csvWriter = new PrintWriter(file);
			csvWriter.print(csvStr);
			csvWriter.flush();
			csvWriter.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}


	/**
	 * 把数据信息写入excel
	 * 
	 * @param filePath
	 * @param list
	 * @return true if finish,other false
	 */
	public boolean exportDataInfoSheet(String filePath,List list) {
		try {
			WritableWorkbook book = jxl.Workbook.createWorkbook(new File(filePath));
			String sheetName = "导出数据信息";
			WritableSheet sheet = book.createSheet(sheetName, 0);
			int indexRow = 0;
			int indexColumn = 0;
			Label cell = null;
			// There is no header row: each DataBean takes one row with its 1-based number, its
			// value and the VALUETYPES entry at its type index; the third bean fills row 2 with
			// "3" in column 0.
			for(DataBean data : (List<DataBean>)list){
				cell = new Label(indexColumn++, indexRow, (indexRow + 1) + "");
				sheet.addCell(cell);
				cell = new Label(indexColumn++, indexRow, data.getDataValue());
				sheet.addCell(cell);
				// A type index outside VALUETYPES throws ArrayIndexOutOfBoundsException, which
				// none of the catch blocks handle, so it reaches the caller.
				cell = new Label(indexColumn++, indexRow, DataBean.VALUETYPES[data.getDataValueType()]);
				sheet.addCell(cell);
				indexRow++;
				// Resetting the column counter makes the next bean start again at column 0.
				indexColumn = 0;
			}
			book.write();
			book.close();
			return true;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (WriteException e) {
			e.printStackTrace();
		}
		// Reached only after one of the caught exceptions.
		return false;
	}

	/** 
	 * @desc writes the step table and the step image into one sheet
	 * @param stepInfoList
	 * @param stepSheetFile
	 * @param stepImageFile
	 * @param lang
	 * @return
	 * @throws IOException
	 * @throws WriteException 
	 * @see ixvavex.tcder.store.SpreadsheetAccess#exportStepSheet(java.util.List, java.io.File, java.io.File, java.lang.String)
	 */
	public boolean exportStepSheet(List stepInfoList, File stepSheetFile, File stepImageFile, String lang) throws IOException, WriteException {
		
		// Header texts come from LanguageBundle for the given lang, in the order step, subsystem,
		// name, description.
		String[] title={LanguageBundle.translate("tcdImagePath.step", lang),LanguageBundle.translate("tcdImagePath.subSystem", lang),
				LanguageBundle.translate("tcdImagePath.name", lang),LanguageBundle.translate("tcdImagePath.desc", lang)};
		
		// This method catches nothing, so jxl write errors and IOExceptions go to the caller, and
		// it returns true whenever it finishes.
		WritableWorkbook book = jxl.Workbook.createWorkbook(stepSheetFile);
		WritableSheet sheet = book.createSheet("步骤信息", 0);
		Label cell;
		WritableCellFormat format = new WritableCellFormat();
		format.setAlignment(Alignment.CENTRE);
		int stepInfoListSize = stepInfoList.size();
		for (int i = 0; i < title.length; i++) {
			cell = new Label(i, 0, title[i],format);
			sheet.addCell(cell);
		}
		
		// Data rows start at row 1 under the header, one per PathStepInfomation, with its four
		// fields in header order.
		for (int i=0; i<stepInfoListSize; i++) {
			TCDImagePath.PathStepInfomation stepInfo = (TCDImagePath.PathStepInfomation)stepInfoList.get(i);
			cell = new Label(0, i+1, stepInfo.getStep(),format);
			sheet.addCell(cell);
			cell = new Label(1, i+1, stepInfo.getSubSystemNames(),format);
			sheet.addCell(cell);
			cell = new Label(2, i+1, stepInfo.getStepName(),format);
			sheet.addCell(cell);
			cell = new Label(3, i+1, stepInfo.getDescription(),format);
			sheet.addCell(cell);
		}
		// The image is anchored at column 5, row 1 and spans 8 columns by 25 rows, so column 4
		// stays empty between the table and the picture.
		sheet.addImage(new WritableImage(5,1,8,25,stepImageFile));
		book.write();
		book.close();
		return true;
	}


}
