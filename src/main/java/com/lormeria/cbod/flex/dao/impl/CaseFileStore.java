/*
 * Reads and renames the files of a test case kept under scriptBase, in a directory named after the
 * project id, which is the part of the case name before its first "_". loadCases picks the .xls or
 * .csv file by source and returns rows as a Vector of three-element String arrays. Every name that
 * goes into a path is first passed to checkFileName, which throws IOException for a name holding
 * "/", "\" or NUL, or equal to "." or "..".
 */
package com.lormeria.cbod.flex.dao.impl;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jfree.util.Log;

import com.lormeria.cbod.flex.requirement.ScriptFileHelper;

public class CaseFileStore extends ScriptFileHelper {

	/**
	 * Returns null when the name has no "_" after its first character, for example "abc" or
	 * "_abc".
	 */
	public Vector loadCases(String scriptBase, String scriptFileName, int source) throws IOException {
		String bshFile = null;
		if (scriptFileName.indexOf("_") > 0) {
			String projectId = scriptFileName.substring(0, scriptFileName.indexOf("_"));
			checkFileName(scriptFileName);
			checkFileName(projectId);

			// source 2 reads the .xls sheet, source 1 the .csv file
			if (source == 2) {
				bshFile = scriptBase + File.separator + projectId + File.separator + scriptFileName + ".xls";
				return readExcelCases(bshFile);
			} else if (source == 1) {
				bshFile = scriptBase + File.separator + projectId + File.separator + scriptFileName + ".csv";
			}

			File file = null;
			BufferedReader br = null;
			Vector vct = null;
			try {
				file = new File(bshFile);
				// A missing .csv file leaves vct null, so null is returned. Read errors are only
				// printed, and the rows read so far are returned.
				if (file.exists()) {
					vct = new Vector();

					br = new BufferedReader(new FileReader(file));

					String record = null;
					String[] values = null;

					while ((record = br.readLine()) != null) {
						// Only the first three fields are kept, with double quotes removed and
						// missing fields filled with "". The line "a",b gives {a, b, ""}. Quotes
						// are not parsed, so a comma inside a quoted field still splits it.
						values = record.split(",");

						String[] r = null;

						// split drops trailing empty strings, so a line made only of commas, such
						// as ",,", gives a zero-length array.
						if (values.length == 0) {
							r = new String[] { "", "", "" };
						} else if (values.length == 1) {
							values[0] = stripQuotes(values[0]);
							r = new String[] { values[0], "", "" };
						} else if (values.length == 2) {
							values[0] = stripQuotes(values[0]);
							values[1] = stripQuotes(values[1]);
							r = new String[] { values[0], values[1], "" };
						} else {
							values[0] = stripQuotes(values[0]);
							values[1] = stripQuotes(values[1]);
							values[2] = stripQuotes(values[2]);

							r = new String[] { values[0], values[1], values[2] };
						}
						vct.add(r);
					}

				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			return vct;
		}
		return null;
	}

	private String stripQuotes(String value) {
		return value.replace("\"", "");
	}

	private static void checkFileName(String name) throws IOException {
		if (name == null || name.indexOf('/') >= 0 || name.indexOf('\\') >= 0 || name.indexOf('\0') >= 0
				|| name.equals(".") || name.equals("..")) {
			throw new IOException("Invalid case file name: " + name);
		}
	}

	/**
	 * Reads column 0 as key and column 1 as value from the first sheet, starting at row 0. It
	 * stops at the first missing row or the first row with no cell in column 0, and a missing
	 * value becomes "". Returns null if no row is read.
	 */
	private Vector readExcelCases(String bshFile) throws IOException {
		InputStream is = null;
		HSSFWorkbook wb = null;
		Vector vct = null;
		try {

			// 得到输入文件流
			is = new FileInputStream(bshFile);
			// 根据输入文件流，创建 HSSFWorkbook 对象
			wb = new HSSFWorkbook(is);
			// 得到第一页
			HSSFSheet sheet = wb.getSheetAt(0);
			if (sheet == null)
				return null;

			int index = 0;
			// 循环读取所有行
			HSSFRow row = sheet.getRow(index++);
			HSSFCell cell;
			String k, v;
			while (row != null) {
				cell = row.getCell(0);
				if (cell == null)
					break;
				k = getCellValue(cell);
				v = getCellValue(row.getCell(1));
				if (v == null)
					v = "";
				if (vct == null) {
					vct = new Vector();
				}
				vct.add(new String[] { k, v, "" });
				row = sheet.getRow(index++);
			}
		} catch (FileNotFoundException e) {
			Log.error(e.getMessage());
			// Errors are logged and rethrown after the finally block closes the stream.
			throw e;
		} catch (IOException e) {
			Log.error(e.getMessage());
			throw e;
		} finally {
			if (is != null) {
				is.close();
			}
		}
		return vct;
	}

	/**
	 * Renames the .bsh, .xls and .csv files of a case inside its project
	 * directory, which is the part of the old name before the first "_".
	 */
	public void renameCaseFiles(String scriptBase, String oldName, String newName) throws IOException {
		if (oldName.indexOf("_") > 0) {
			String projectId = oldName.substring(0, oldName.indexOf("_"));
			// All three names are checked before any file is touched, so an invalid name throws
			// before anything is renamed.
			checkFileName(oldName);
			checkFileName(newName);
			checkFileName(projectId);
			String scriptFile = scriptBase + "/" + projectId + "/" + oldName;
			String nscriptFile = scriptBase + "/" + projectId + "/" + newName;
			File f = new File(scriptFile + ".bsh");
			if (f.exists()) {
				f.renameTo(new File(nscriptFile + ".bsh"));
			}

			f = new File(scriptFile + ".xls");
			if (f.exists()) {
				f.renameTo(new File(nscriptFile + ".xls"));
			}

			f = new File(scriptFile + ".csv");
			if (f.exists()) {
				f.renameTo(new File(nscriptFile + ".csv"));
			}
		}
	}
}
