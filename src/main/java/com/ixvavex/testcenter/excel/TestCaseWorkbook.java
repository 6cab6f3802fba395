/*
 * Reads and writes legacy Excel (.xls) workbooks through Apache POI's HSSF classes for test plans,
 * test sets, test cases, requirements and scenarios. The plan and set loaders fill the shared
 * cases and steps vectors, and the matching writers turn those vectors back into a sheet with four
 * label rows, a blank row, a title row and data from row 6 on. The case parsers return lists of
 * CaseBean, each holding its ManualCase steps, and report row problems by appending messages to a
 * StringBuffer the caller passes in. The template and tree exports need requirementTree or
 * scenario to be set first, through the setters or readScenarios. Cell reads go through
 * getCellText, which turns a cell of any type into text, or into null when the row or cell is
 * absent.
 */
package com.ixvavex.testcenter.excel;

import com.ixvavex.testcenter.FormBean.CaseBean;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.lormeria.cbod.flex.api.CaseService2;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javolution.util.FastList;

import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFDateUtil;
import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jfree.util.Log;

public class TestCaseWorkbook {
	/**
	 * Known column titles of a case sheet, each mapped to a CaseBean property name;
	 * parseCasesWithAttributes only checks whether a title is a key here, so any title not listed
	 * is treated as a caller-defined attribute column instead.
	 */
	public final static Map headerMap=new HashMap();
	private String remark = "";

	public static final int MODE_TREE = 0;
	public static final int MODE_FLAT = 1;


	static {
		// Every title here counts as known, including those whose value is an empty string, so
		// such columns are never routed to the caller's tmpHeader attributes.
		headerMap.put("目录名","group_Name");
		headerMap.put("用例名", "caseName");
		headerMap.put("覆盖需求->场景","reqId");
		headerMap.put("版本号","version");
		headerMap.put("描述","description");
		headerMap.put("前提条件","precondition");
		headerMap.put("步骤序号","");
		headerMap.put("步骤","steps");
		headerMap.put("预期结果","steps");
		headerMap.put("创建人","");
		headerMap.put("创建日期","");
	}

	/**
	 * These header values are read from column 1 of rows 0-3 by the loaders and written back to
	 * the same cells by the writers.
	 */
	private String projectId;
	private String projectName;

	private String testPlanTable;
	private String testPlan;

	private String testSetTable;
	private String testSet;

	/**
	 * Rows of a test plan sheet as TestPlanItem objects; filled by loadTestPlan or addCase and
	 * written out by writeTestPlan.
	 */
	private Vector cases;
	/**
	 * Rows of a test set sheet as TestSetItem objects; filled by loadTestSet or addStep and
	 * written by writeTestSet. clearCases empties this vector together with cases.
	 */
	private Vector steps;
	// 需求树
	private CaseNode requirementTree;
	/**
	 * Root node built by readScenarios or given through setScenario; exportRequirementTree writes
	 * it and all its descendants.
	 */
	private NodeTextBuilder scenario;
	private int mode;

	/**
	 * Unlike the no-argument constructor this assigns no fields, so with it cases and steps are
	 * null and the header strings are null.
	 */
	public TestCaseWorkbook(String fileName) {
	}

	/**
	 * Both loaders call this before reading, so a load replaces the held rows instead of adding to
	 * them; it empties both vectors even when only one kind of sheet is being loaded.
	 */
	public void clearCases() {
		cases.clear();
		steps.clear();
	}

	/**
	 * Header strings start as empty strings rather than null, so a writer called before any load
	 * produces empty header cells.
	 */
	public TestCaseWorkbook() {
		projectId = "";
		projectName = "";
		testPlanTable = "";
		testPlan = "";
		testSetTable = "";
		testSet = "";
		cases = new Vector();
		steps = new Vector();
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public String getProjectName() {
		return projectName;
	}

	public void setProjectName(String projectName) {
		this.projectName = projectName;
	}

	public String getTestPlanTable() {
		return testPlanTable;
	}

	public void setTestPlanTable(String testPlanTable) {
		this.testPlanTable = testPlanTable;
	}

	public String getTestPlan() {
		return testPlan;
	}

	public void setTestPlan(String testPlan) {
		this.testPlan = testPlan;
	}

	public String getTestSetTable() {
		return testSetTable;
	}

	public void setTestSetTable(String testSetTable) {
		this.testSetTable = testSetTable;
	}

	public String getTestSet() {
		return testSet;
	}

	public void setTestSet(String testSet) {
		this.testSet = testSet;
	}

	/**
	 * writeTestPlan casts each element of cases to TestPlanItem, so only that type should be added
	 * here.
	 */
	public void addCase(TestPlanItem cr) {
		cases.add(cr);
	}

	/**
	 * writeTestSet casts each element of steps to TestSetItem, so only that type should be added
	 * here.
	 */
	public void addStep(TestSetItem sr) {
		steps.add(sr);
	}

	/**
	 * Returns the vector held by this object, so changes made by the caller show up in the next
	 * writeTestPlan.
	 */
	public Vector getCases() {
		return cases;
	}

	public Vector getSteps() {
		return steps;
	}

	public CaseNode getRequirementTree() {
		return requirementTree;
	}

	/**
	 * writeCaseTemplate reads this tree's children directly, so a non-null tree must be set before
	 * it is called.
	 */
	public void setRequirementTree(CaseNode requirementTree) {
		this.requirementTree = requirementTree;
	}

	/**
	 * Returns null when the sheet, the row or the cell does not exist, and otherwise the text from
	 * readCellText, which is an empty string for a blank cell. Callers rely on null to tell an
	 * absent cell from a blank one: in a row where only column 0 exists, column 0 gives its text
	 * and column 1 gives null.
	 */
	@SuppressWarnings("deprecation")
	private String getCellText(HSSFSheet sheet, int row, int col) {
		if (sheet == null) {
			return null;
		}
		HSSFRow hsfRow = sheet.getRow(row);
		if (hsfRow == null) {
			return null;
		}
		HSSFCell hsfCell = hsfRow.getCell(col);

		if (hsfCell == null) {
			return null;
		}

		return readCellText(hsfCell);
	}

	/**
	 * Chooses the text by the cell's stored type. Date-formatted numbers use Date.toLocaleString,
	 * whose output depends on the JVM default locale; other numbers go through formatNumber;
	 * booleans become true or false; error cells give their numeric error code. A type the switch
	 * does not cover leaves the empty string.
	 */
	@SuppressWarnings("deprecation")
	private String readCellText(HSSFCell cell) {
		String result = "";
		switch (cell.getCellType()) {
		case HSSFCell.CELL_TYPE_NUMERIC:
			if (HSSFDateUtil.isCellDateFormatted(cell)) {
				result = cell.getDateCellValue().toLocaleString();
			} else {
				result = formatNumber(cell.getNumericCellValue());
			}
			break;
		case HSSFCell.CELL_TYPE_STRING:
			result = cell.getRichStringCellValue().getString();
			break;
		case HSSFCell.CELL_TYPE_FORMULA:
			// A formula cell gives its formula text, such as SUM(A1:A2), not the value it last
			// computed.
			result = cell.getCellFormula();
			break;
		case HSSFCell.CELL_TYPE_BLANK:
			result = "";
			break;
		case HSSFCell.CELL_TYPE_BOOLEAN:
			result = String.valueOf(cell.getBooleanCellValue());
			break;
		case HSSFCell.CELL_TYPE_ERROR:
			result = String.valueOf(cell.getErrorCellValue());
			break;
		}
		return result;
	}

	/**
	 * Turns a date cell into year-month-day text without zero padding. A text cell has 年 and 月
	 * replaced by a dash and 日 removed, then is trimmed. Other cell types give an empty string,
	 * and an exception is printed and returns whatever value held before it was thrown.
	 */
	@SuppressWarnings("deprecation")
	private String readDateCell(HSSFCell hsfCell) {
		String value = "";
		try {
			int type = hsfCell.getCellType();
			if (type == HSSFCell.CELL_TYPE_NUMERIC) {
				Date date = hsfCell.getDateCellValue();
				// Date.getYear counts from 1900 and getMonth from 0, which is why the year gets
				// 1900 added and the month gets 1 added.
				value = (date.getYear() + 1900) + "-" + (date.getMonth() + 1)
						+ "-" + date.getDate();
			} else if (type == HSSFCell.CELL_TYPE_STRING) {
				value = readCellText(hsfCell).replaceAll("[年月]", "-")
						.replace("日", "").trim();
			} else if (type == HSSFCell.CELL_TYPE_BLANK) {
				value = "";
			}
		} catch (Exception e) {
			System.out.println("日期格式不正确!");
			e.printStackTrace();
		}
		return value;
	}

	/**
	 * Drops a trailing .0 so that whole numbers read as integers. 12.0 prints as "12.0", which
	 * ends one character after the dot, so it becomes "12"; -5.0 likewise becomes "-5". 12.5 has
	 * no ".0" and keeps its text, and 1.05 contains ".0" but is longer, so it is kept as is.
	 * Exponent forms such as 1.0E10 also keep the Double text, because their dot is not the
	 * second-to-last character.
	 */
	private static String formatNumber(double val) {
		String result = "";
		String tmpVal = String.valueOf(val);
		try {
			if (tmpVal.contains(".0")) {
				if (tmpVal.length() == tmpVal.indexOf(".") + 2) {
					tmpVal = String.valueOf(Integer.valueOf((int) val));
				}
			}
		} catch (Exception e) {
			result = tmpVal;
		}
		result = tmpVal;
		return result;
	}

	/**
	 * Reads sheet 0 into cases. Column 1 of rows 0-3 gives project id, project name, plan and plan
	 * table, and if any of these is absent the method returns false. Unlike loadTestSet it does
	 * not check the label or title cells. File errors are printed and give false.
	 */
	public boolean loadTestPlan(String fileName) {
		HSSFWorkbook xssfWb = null;
		try {
			xssfWb = new HSSFWorkbook(new FileInputStream(fileName));
			HSSFSheet sheet = xssfWb.getSheetAt(0);
			if (sheet == null) {
				return false;
			}
			// Clearing happens before the header check, so a false return still leaves the
			// previous rows gone and may leave some header fields null.
			clearCases();

			projectId = getCellText(sheet, 0, 1);
			projectName = getCellText(sheet, 1, 1);
			testPlan = getCellText(sheet, 2, 1);
			testPlanTable = getCellText(sheet, 3, 1);
			if ((projectId == null) || (projectName == null)
					|| (testPlan == null) || (testPlanTable == null)) {
				return false;
			}

			// Rows 4 (blank) and 5 (titles) are skipped, which matches the layout writeTestPlan
			// produces. Reading stops at the first row POI has no record for, so an empty gap row
			// ends the data even if rows follow it.
			int currentRow = 6;
			HSSFRow row = null;
			row = sheet.getRow(currentRow);
			while (row != null) {
				TestPlanItem value = new TestPlanItem();
				String tmp0 = getCellText(sheet, currentRow, 0);
				String tmp1 = getCellText(sheet, currentRow, 1);
				String tmp2 = getCellText(sheet, currentRow, 2);
				String tmp3 = getCellText(sheet, currentRow, 3);

				// Absent cells are stored as empty strings, so every TestPlanItem has four
				// non-null values.
				String first = tmp0 == null ? "" : tmp0;
				String second = tmp1 == null ? "" : tmp1;
				String third = tmp2 == null ? "" : tmp2;
				String fourth = tmp3 == null ? "" : tmp3;

				value.setFirst(first);
				value.setSecond(second);
				value.setThird(third);
				value.setFourth(fourth);

				cases.add(value);

				currentRow++;
				row = sheet.getRow(currentRow);
			}

			return true;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Same layout as loadTestPlan, but stricter: column 0 of rows 0-3 and the four titles in row 5
	 * must equal the exact strings writeTestSet writes, including the full-width colons, or it
	 * returns false. File and parse errors are not caught here and reach the caller.
	 */
	public boolean loadTestSet(String fileName) throws Exception {
		HSSFWorkbook xssfWb = null;
		xssfWb = new HSSFWorkbook(new FileInputStream(fileName));
		HSSFSheet sheet = xssfWb.getSheetAt(0);
		if (sheet == null) {
			return false;
		}
		// Clears before any validation, so a rejected file still empties both vectors.
		clearCases();

		String header0 = getCellText(sheet, 0, 0);
		String header1 = getCellText(sheet, 1, 0);
		String header2 = getCellText(sheet, 2, 0);
		String header3 = getCellText(sheet, 3, 0);

		if (!"项目ID：".equals(header0) || !"项目名：".equals(header1)
				|| !"测试集：".equals(header2) || !"测试集表名：".equals(header3)) {
			return false;
		}

		String title0 = getCellText(sheet, 5, 0);
		String title1 = getCellText(sheet, 5, 1);
		String title2 = getCellText(sheet, 5, 2);
		String title3 = getCellText(sheet, 5, 3);

		if (!"测试用例".equals(title0) || !"数据".equals(title1)
				|| !"值".equals(title2) || !"描述".equals(title3)) {
			return false;
		}

		projectId = getCellText(sheet, 0, 1);
		projectName = getCellText(sheet, 1, 1);
		testSet = getCellText(sheet, 2, 1);
		testSetTable = getCellText(sheet, 3, 1);
		if ((projectId == null) || (projectName == null) || (testSet == null)
				|| (testSetTable == null)) {
			return false;
		}

		int currentRow = 6;
		HSSFRow row = null;
		row = sheet.getRow(currentRow);
		// Each row from 6 up to the first missing row becomes one TestSetItem in steps, with
		// absent cells stored as empty strings.
		while (row != null) {
			TestSetItem value = new TestSetItem();
			String tmp0 = getCellText(sheet, currentRow, 0);
			String tmp1 = getCellText(sheet, currentRow, 1);
			String tmp2 = getCellText(sheet, currentRow, 2);
			String tmp3 = getCellText(sheet, currentRow, 3);

			String first = tmp0 == null ? "" : tmp0;
			String second = tmp1 == null ? "" : tmp1;
			String third = tmp2 == null ? "" : tmp2;
			String fourth = tmp3 == null ? "" : tmp3;

			value.setFirst(first);
			value.setSecond(second);
			value.setThird(third);
			value.setFourth(fourth);

			steps.add(value);

			currentRow++;
			row = sheet.getRow(currentRow);
		}

		return true;
	}

	/**
	 * Builds a new single-sheet workbook in the layout loadTestPlan reads back: label and value
	 * pairs in rows 0-3, an empty row 4, titles in row 5 and one row per TestPlanItem from row 6.
	 * The labels in rows 2-3 and the first title differ from those loadTestSet requires, so only
	 * loadTestPlan reads this file back.
	 */
	public void writeTestPlan(String fileName) {
		HSSFWorkbook xssfWb = new HSSFWorkbook();
		HSSFSheet sheet = xssfWb.createSheet();
		xssfWb.setSheetName(0, "测试计划数据");
		// POI column widths are in 1/256ths of a character, so 6000 is about 23 characters.
		sheet.setColumnWidth(0, 6000);
		sheet.setColumnWidth(1, 6000);
		sheet.setColumnWidth(2, 6000);
		sheet.setColumnWidth(3, 6000);

		HSSFRichTextString str0 = null;
		HSSFRichTextString str1 = null;
		HSSFRichTextString str2 = null;
		HSSFRichTextString str3 = null;
		HSSFRichTextString str4 = null;

		// The label cells use full-width colons; the loaders look for the value in column 1 next
		// to each label.
		HSSFRow row0 = sheet.createRow(0);
		HSSFCell row0_cell0 = row0.createCell(0);
		str0 = new HSSFRichTextString("项目ID：");
		row0_cell0.setCellValue(str0);
		HSSFCell row0_cell1 = row0.createCell(1);
		str1 = new HSSFRichTextString(projectId);
		row0_cell1.setCellValue(str1);

		HSSFRow row1 = sheet.createRow(1);
		HSSFCell row1_cell0 = row1.createCell(0);
		str0 = new HSSFRichTextString("项目名：");
		row1_cell0.setCellValue(str0);
		HSSFCell row1_cell1 = row1.createCell(1);
		str1 = new HSSFRichTextString(projectName);
		row1_cell1.setCellValue(str1);

		HSSFRow row2 = sheet.createRow(2);
		HSSFCell row2_cell0 = row2.createCell(0);
		str0 = new HSSFRichTextString("测试计划：");
		row2_cell0.setCellValue(str0);
		HSSFCell row2_cell1 = row2.createCell(1);
		str1 = new HSSFRichTextString(testPlan);
		row2_cell1.setCellValue(str1);

		HSSFRow row3 = sheet.createRow(3);
		HSSFCell row3_cell0 = row3.createCell(0);
		str0 = new HSSFRichTextString("测试计划表名：");
		row3_cell0.setCellValue(str0);
		HSSFCell row3_cell1 = row3.createCell(1);
		str1 = new HSSFRichTextString(testPlanTable);
		row3_cell1.setCellValue(str1);

		// Row 4 is created empty to keep the blank separator row that the loaders skip when they
		// start at row 6.
		HSSFRow row4 = sheet.createRow(4);

		HSSFRow row5 = sheet.createRow(5);
		HSSFCell row5_cell0 = row5.createCell(0);
		str0 = new HSSFRichTextString("测试集");
		row5_cell0.setCellValue(str0);
		HSSFCell row5_cell1 = row5.createCell(1);
		str1 = new HSSFRichTextString("数据");
		row5_cell1.setCellValue(str1);
		HSSFCell row5_cell2 = row5.createCell(2);
		str2 = new HSSFRichTextString("值");
		row5_cell2.setCellValue(str2);
		HSSFCell row5_cell3 = row5.createCell(3);
		str3 = new HSSFRichTextString("描述");
		row5_cell3.setCellValue(str3);

		// tmpCases and cases refer to the same vector: one supplies the count and the other each
		// item by index.
		int currentRow = 6;
		Vector tmpCases = this.cases;
		for (int i = 0; i < tmpCases.size(); i++, currentRow++) {
			HSSFRow tmpRow = sheet.createRow(currentRow);
			HSSFCell tmpCell0 = tmpRow.createCell(0);
			str0 = new HSSFRichTextString(((TestPlanItem) cases.get(i)).getFirst());
			tmpCell0.setCellValue(str0);
			HSSFCell tmpCell1 = tmpRow.createCell(1);
			str1 = new HSSFRichTextString(((TestPlanItem) cases.get(i)).getSecond());
			tmpCell1.setCellValue(str1);
			HSSFCell tmpCell2 = tmpRow.createCell(2);
			str2 = new HSSFRichTextString(((TestPlanItem) cases.get(i)).getThird());
			tmpCell2.setCellValue(str2);
			HSSFCell tmpCell3 = tmpRow.createCell(3);
			str3 = new HSSFRichTextString(((TestPlanItem) cases.get(i)).getFourth());
			tmpCell3.setCellValue(str3);
		}

		// Write failures are only printed, so the caller cannot tell whether the file was written.
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileName);
			xssfWb.write(out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Mirror of writeTestPlan for the steps vector. Its labels and row 5 titles are the exact
	 * strings loadTestSet checks, so a file written here can be loaded back with loadTestSet.
	 */
	public void writeTestSet(String fileName) {
		HSSFWorkbook xssfWb = new HSSFWorkbook();
		HSSFSheet sheet = xssfWb.createSheet();
		xssfWb.setSheetName(0, "测试集数据");
		sheet.setColumnWidth(0, 6000);
		sheet.setColumnWidth(1, 6000);
		sheet.setColumnWidth(2, 6000);
		sheet.setColumnWidth(3, 6000);

		HSSFRichTextString str0 = null;
		HSSFRichTextString str1 = null;
		HSSFRichTextString str2 = null;
		HSSFRichTextString str3 = null;
		HSSFRichTextString str4 = null;

		HSSFRow row0 = sheet.createRow(0);
		HSSFCell row0_cell0 = row0.createCell(0);
		str0 = new HSSFRichTextString("项目ID：");
		row0_cell0.setCellValue(str0);
		HSSFCell row0_cell1 = row0.createCell(1);
		str1 = new HSSFRichTextString(projectId);
		row0_cell1.setCellValue(str1);

		HSSFRow row1 = sheet.createRow(1);
		HSSFCell row1_cell0 = row1.createCell(0);
		str0 = new HSSFRichTextString("项目名：");
		row1_cell0.setCellValue(str0);
		HSSFCell row1_cell1 = row1.createCell(1);
		str1 = new HSSFRichTextString(projectName);
		row1_cell1.setCellValue(str1);

		HSSFRow row2 = sheet.createRow(2);
		HSSFCell row2_cell0 = row2.createCell(0);
		str0 = new HSSFRichTextString("测试集：");
		row2_cell0.setCellValue(str0);
		HSSFCell row2_cell1 = row2.createCell(1);
		str1 = new HSSFRichTextString(testSet);
		row2_cell1.setCellValue(str1);

		HSSFRow row3 = sheet.createRow(3);
		HSSFCell row3_cell0 = row3.createCell(0);
		str0 = new HSSFRichTextString("测试集表名：");
		row3_cell0.setCellValue(str0);
		HSSFCell row3_cell1 = row3.createCell(1);
		str1 = new HSSFRichTextString(testSetTable);
		row3_cell1.setCellValue(str1);

		HSSFRow row4 = sheet.createRow(4);

		HSSFRow row5 = sheet.createRow(5);
		HSSFCell row5_cell0 = row5.createCell(0);
		str0 = new HSSFRichTextString("测试用例");
		row5_cell0.setCellValue(str0);
		HSSFCell row5_cell1 = row5.createCell(1);
		str1 = new HSSFRichTextString("数据");
		row5_cell1.setCellValue(str1);
		HSSFCell row5_cell2 = row5.createCell(2);
		str2 = new HSSFRichTextString("值");
		row5_cell2.setCellValue(str2);
		HSSFCell row5_cell3 = row5.createCell(3);
		str3 = new HSSFRichTextString("描述");
		row5_cell3.setCellValue(str3);

		// One row per TestSetItem from row 6, with the four values in columns 0-3 in the order
		// loadTestSet reads them.
		int currentRow = 6;
		Vector tmpSteps = this.steps;
		for (int i = 0; i < tmpSteps.size(); i++, currentRow++) {
			HSSFRow tmpRow = sheet.createRow(currentRow);
			HSSFCell tmpCell0 = tmpRow.createCell(0);
			str0 = new HSSFRichTextString(((TestSetItem) steps.get(i)).getFirst());
			tmpCell0.setCellValue(str0);
			HSSFCell tmpCell1 = tmpRow.createCell(1);
			str1 = new HSSFRichTextString(((TestSetItem) steps.get(i)).getSecond());
			tmpCell1.setCellValue(str1);
			HSSFCell tmpCell2 = tmpRow.createCell(2);
			str2 = new HSSFRichTextString(((TestSetItem) steps.get(i)).getThird());
			tmpCell2.setCellValue(str2);
			HSSFCell tmpCell3 = tmpRow.createCell(3);
			str3 = new HSSFRichTextString(((TestSetItem) steps.get(i)).getFourth());
			tmpCell3.setCellValue(str3);
		}

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileName);
			xssfWb.write(out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Parses a tree-style case sheet. Row 0 is skipped. A case row holds group, name, covered
	 * requirement, version, description and precondition in columns 0-5, and columns 7 and 8 hold
	 * the step text and its expected result. A case owns its own row and every following row whose
	 * group and name cells are both absent or blank, and each such row gives one ManualCase. For
	 * each row where a case starts, including one that ends the parse, columnNum cells from column
	 * 11 are appended to matrix as a String array. The cases parsed so far are returned, and
	 * problems are written into remark.
	 */
	public List parseCaseSets(String file, StringBuffer remark, List matrix,
			Integer columnNum, Map tmpHeader) {
		HSSFWorkbook xssfWb = null;
		FileInputStream is = null;
		List childs = new ArrayList();
		try {
			is = new FileInputStream(file);
			xssfWb = new HSSFWorkbook(is);
			HSSFSheet sheet = xssfWb.getSheetAt(0);
			if (sheet == null) {
				return null;
			}
			StringBuffer refill = new StringBuffer();
			StringBuffer lengthErrorLine = new StringBuffer();
			CaseBean c = null;
			int errorFillCaseName = 0;
			Map tmp = new HashMap();
			int currentRow = 1;
			List steps = null;
			HSSFRow row = sheet.getRow(currentRow);
			while (row != null) {
				String groupName = getCellText(sheet, currentRow, 0);
				String name = getCellText(sheet, currentRow, 1);
				String reqId = getCellText(sheet, currentRow, 2);
				String version = getCellText(sheet, currentRow, 3);
				String desc = getCellText(sheet, currentRow, 4);
				String precond = getCellText(sheet, currentRow, 5);
				
				// columnNum must be non-null, because the array size unboxes it; absent cells
				// leave null in their slot.
				String[] columnValues = new String[columnNum];
				for (int i = 11, j = 0; j < columnNum.intValue(); j++, i++) {
					String value = getCellText(sheet, currentRow, i);
					columnValues[j] = value;
				}

				matrix.add(columnValues);
				// A missing group or name ends the whole parse at this row. The remark gets its
				// heading once and then the 1-based row number followed by 、, which is trimmed
				// later.
				if ((groupName == null) || (name == null)) {
					if (errorFillCaseName == 0) {
						if (remark.length() == 0) {
							remark.append("用例名或用例组名为空，行号：\n");
						}
						remark.append("行号："+(currentRow + 1)).append("、");
					}
					break;
				} else {
					
					// Records each name with its 1-based row per group, so that empty and
					// duplicate names can be reported after the loop. This happens before the
					// length check, so a rejected name is still recorded.
					if(tmp.get(groupName) ==null){
						List list = new ArrayList();
						list.add(new String[] {name,String.valueOf((currentRow + 1)) });
						tmp.put(groupName, list);
					}else{
						((List) tmp.get(groupName)).add(new String[] {name,String.valueOf((currentRow + 1)) });
					}
					
					// A name longer than 30 characters stops the whole parse, not just this case;
					// the cases already collected are still returned.
					if (name.length() > 30){
						
						if (lengthErrorLine.length() == 0) {
							lengthErrorLine.append("用例名超过30字符，行号：\n");
						}
						lengthErrorLine.append("行号："+(currentRow + 1));
						break;
					} else if (groupName.split("/").length == 0) {
						if (errorFillCaseName == 0) {
							if (remark.length() == 0) {
								remark.append("用例组结构存在空值：\n");
							}
							remark.append("行号："+(currentRow + 1)).append("、");
						}
						errorFillCaseName = 1;
						currentRow++;
						row = sheet.getRow(currentRow);
					} else {
						// The stored group and name are trimmed, while the names recorded in tmp
						// for the duplicate check are not, so "a" and "a " count as different
						// names there.
						c = new CaseBean();
						groupName = groupName.trim();
						name = name.trim();
						precond = precond == null ? "" : precond;
						version = version == null ? "" : version;
						desc = desc == null ? "" : desc;
						reqId = reqId == null ? "" : reqId;

						c.setGroup_Name(groupName);
						c.setCaseName(name);
						c.setPrecondition(precond);

						c.setVersion(version);
						c.setDescription(desc);
						c.setPrecondition(precond);
						c.setReqId(reqId);

						childs.add(c);

						int l = currentRow;
						steps = new ArrayList();
						// Uses this row and then each following row as a step, until a row is
						// missing or has a non-blank group or name, which marks the next case. For
						// example, rows 3-5 with group and name only on row 3 give one case with
						// three steps, and the loop leaves currentRow at 6 for the outer loop.
						while (true) {
							ManualCase step = new ManualCase();
							
							// 步骤
							String stepValue = getCellText(sheet, currentRow, 7);
							// 预期结果
							String expected = getCellText(sheet, currentRow, 8);
							
							
							step.setStep(stepValue);
							step.setExpectedResult(expected);

							steps.add(step);

							currentRow++;
							
							row = sheet.getRow(currentRow);

							String gName = getCellText(sheet, currentRow, 0);
							String cName = getCellText(sheet, currentRow, 1);
							
							if(gName != null){
								gName = gName.trim();
							}
							if(cName != null){
								cName = cName.trim();
							}
							
							// Cells holding only spaces trim to empty and count as blank. Only a
							// row with some group or name text ends the step run; a row with just
							// one of the two then fails the null check at the top of the outer
							// loop.
							if((gName == null || "".equals(gName)) && (cName == null || "".equals(cName))){
								gName = null;
								cName = null;
							}
							
							
							if (row == null || gName != null || cName != null) {
								
								c.setSteps(steps);
								break;
							}
						}
					}
				}
			}

			// Post-pass per group: an empty name adds its row number to the empty-name message,
			// and a repeated name puts both of its row numbers into refill. Once refill holds one
			// duplicate, any later duplicate breaks out of its group's loop, so only one duplicate
			// is reported. HashMap order decides which one that is.
			Iterator it = tmp.entrySet().iterator();
			
			StringBuffer remark2 = new StringBuffer();
			
			while (it.hasNext()) {
				Map.Entry es =  (Map.Entry) it.next();
				List list = (List) es.getValue();
				Map mp = new HashMap(list.size());

				for(Iterator iter = list.iterator();iter.hasNext(); ){
					String[] array = (String[]) iter.next();
					if("".equals(array[0])){
						if(remark2.length() == 0){
							remark2.append("用例名存在空值：");
						}
						remark2.append(array[1]).append("、");
					}else{
						if(mp.get(array[0]) != null){
							String str = (String) mp.get(array[0]);
							if(refill.length() >0){
								break;
							}
							refill.append("用例名重复：用例名：").append(array[0]).append(" 行号："+str+"、").append(array[1]+"");
						}else{
							mp.put(array[0], array[1]);
						}
					}
				}
			}

			remark2.append(refill.toString());
			
			// Removes the last character of remark whenever remark is non-empty, which drops the
			// trailing 、 after the last row number.
			if(remark.length()>0){
				remark.deleteCharAt(remark.length() - 1);
			}
			
			// The other messages follow on new lines: structural errors first, then empty and
			// duplicate names, then the over-length name.
			if(remark2.length() >0){
				remark.append("\n").append(remark2.toString());
			}
			
			if(lengthErrorLine.length() >0){
				remark.append("\n").append(lengthErrorLine.toString());
			}
			
			
			return childs;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// The finally block closes the input stream on every path out of the try, including
			// the early null return.
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		// Reached only after a caught IOException; returns whatever cases were parsed before the
		// failure, possibly none.
		return childs;
	}

	/**
	 * Returns mark followed by groupName with its first character upper-cased, so ("get", "name")
	 * gives "getName". A null or empty groupName gives "" without the mark.
	 */
	private static String prependCapitalized(String mark, String groupName) {
		if(groupName ==null  || groupName.equals("")) return "";
		return mark+groupName.substring(0, 1).toUpperCase()+groupName.substring(1);
	}

	/**
	 * Header-driven variant of parseCaseSets, so columns may appear in any order. Titles listed in
	 * headerMap fill CaseBean fields or, for the step titles, read the case's steps. Titles found
	 * only in tmpHeader are stored through setAttributeMap under the Integer that tmpHeader maps
	 * them to, and any other title is ignored. matrix receives the attribute entries of the first
	 * case that has an attribute map.
	 */
	public List parseCasesWithAttributes(String file, StringBuffer remark,
			Map tmpHeader, List matrix) {
		HSSFWorkbook xssfWb = null;
		FileInputStream is = null;
		List childs = new ArrayList();
		boolean append = false;
		try {
			is = new FileInputStream(file);
			xssfWb = new HSSFWorkbook(is);
			HSSFSheet sheet = xssfWb.getSheetAt(0);
			if (sheet == null) {
				return null;
			}
			StringBuffer refill = new StringBuffer();
			StringBuffer lengthErrorLine = new StringBuffer();
			int errorFillCaseName = 0;
			Map tmp = new HashMap();
			int currentRow = 0;
			List steps = null;
			HSSFRow row = sheet.getRow(currentRow);
			List<String> col = new ArrayList<String>();
			int columnNum = 0;
			// Titles in row 0 are read left to right until the first absent or empty cell, so a
			// gap in the header hides every column to its right.
			for (; true; columnNum++) {
				String value = getCellText(sheet, currentRow, columnNum);
				if (value != null && !value.equals("")) {
					col.add(value);
				} else {
					break;
				}
			}
			// row still refers to row 0, so a sheet with no header row parses nothing; data starts
			// at row 1.
			currentRow ++;
			while (row != null) {
				CaseBean c = null;
				c = new CaseBean();
				// l is the step cursor: it starts at this case's row, and after the step read it
				// points at the row following the last step.
				int l = currentRow;
				// 每个用例只读取一次步骤
				boolean stepsRead = false;
				for (int j = 0; j < col.size(); j++) {
					String key = col.get(j);
					String value = getCellText(sheet, currentRow, j);
					if (headerMap.containsKey(key)) {
						if ("目录名".equals(key)) {
							c.setGroup_Name(value);
						} else if ("用例名".equals(key)) {
							c.setCaseName(value);
						} else if ("覆盖需求->场景".equals(key)) {
							c.setReqId(value);
						} else if ("版本号".equals(key)) {
							c.setVersion(value);
						} else if ("描述".equals(key)) {
							c.setDescription(value);
						} else if ("前提条件".equals(key)) {
							c.setPrecondition(value);
						} else if ("步骤序号".equals(key) || "步骤".equals(key) || "预期结果".equals(key) ) {
							if(!stepsRead){
								stepsRead = true;
								steps = new ArrayList();
								while (true) {
									ManualCase step = new ManualCase();
									int stepIndex = col.indexOf("步骤");
									int resultIndex = col.indexOf("预期结果");
									String stepValue = "";
									String result = "";
									
									if(stepIndex > -1){
										stepValue = getCellText(sheet, l, stepIndex);
									}
									if(resultIndex > -1){
										result = getCellText(sheet, l, resultIndex);
									}
									
									step.setStep(stepValue);
									step.setExpectedResult(result);

									steps.add(step);

									l++;
									row = sheet.getRow(l);
									
									// The group and name columns are found by title on each pass.
									// The same blank rule as parseCaseSets decides whether the
									// next row continues the steps.
									String gName = getCellText(sheet, l, col.indexOf("目录名"));
									String cName = getCellText(sheet, l, col.indexOf("用例名"));
									if(gName != null){
										gName = gName.trim();
									}
									if(cName != null){
										cName = cName.trim();
									}
									if((gName == null || "".equals(gName)) && (cName == null || "".equals(cName))){
										gName = null;
										cName = null;
									}

									row = sheet.getRow(l);
									if (row == null ||  gName != null || cName != null) {
										c.setSteps(steps);
										break;
									}
									
								}
							}
						} else if ("创建人".equals(key)) {

						} else if ("创建日期".equals(key)) {

						}
					} else if (tmpHeader.containsKey(key)) {
						// The cell is stored as text under the tmpHeader Integer for this title.
						c.setAttributeMap((Integer) tmpHeader.get(key),
								getCellText(sheet, currentRow, j));
					}
				}

				// Because fields are filled by title, a sheet without the 目录名 or 用例名 column leaves
				// them null, and parsing stops at the first data row.
				if ((c.getGroup_Name() == null) || (c.getCaseName() == null)) {
					if (errorFillCaseName == 0) {
						if (remark.length() == 0) {
							remark.append("用例名或用例组名为空，行号：\n");
						}
						remark.append(("行号："+(currentRow + 1))).append("、");
					}
					break;
				} else {
					if(tmp.get(c.getGroup_Name()) ==null){
						List list = new ArrayList();
						list.add(new String[] {c.getCaseName(),String.valueOf((currentRow + 1)) });
						tmp.put(c.getGroup_Name(), list);
					}else{
						((List) tmp.get(c.getGroup_Name())).add(new String[] {c.getCaseName(),String.valueOf((currentRow + 1)) });
					}
					
					// Same 30-character limit as parseCaseSets; the parse stops here and the cases
					// collected so far are returned.
					if (c.getCaseName().length() > 30){
						if (lengthErrorLine.length() == 0) {
							lengthErrorLine.append("用例名超过30字符，行号：\n");
						}
						lengthErrorLine.append("行号："+(currentRow + 1));
						break;
					} else if (c.getGroup_Name().split("/").length == 0) {
						if (errorFillCaseName == 0) {
							if (remark.length() == 0) {
								remark.append("用例组结构存在空值：\n");
							}
							remark.append("行号："+(currentRow + 1)).append("、");
						}
						errorFillCaseName = 1;
						// Moves past the steps already read for this case if there were any, and
						// otherwise moves one row down.
						currentRow = (l != currentRow) ? l : currentRow + 1;
						row = sheet.getRow(currentRow);
					} else {
						String groupName = c.getGroup_Name();
						String name = c.getCaseName();
						String precond = c.getPrecondition();
						String version = c.getVersion();
						String desc = c.getDescription();
						String reqId = c.getReqId();
						
						groupName = groupName.trim();
						name = name.trim();
						precond = precond == null ? "" : precond;
						version = version == null ? "" : version;
						desc = desc == null ? "" : desc;
						reqId = reqId == null ? "" : reqId;

						c.setGroup_Name(groupName);
						c.setCaseName(name);
						c.setPrecondition(precond);

						c.setVersion(version);
						c.setDescription(desc);
						c.setReqId(reqId);

						childs.add(c);
						
						// When steps were read, the step loop already set row to sheet.getRow(l),
						// so only the no-step case needs to fetch the next row.
						if (l != currentRow) {
							currentRow = l;
						}else{
							currentRow++; 
							row = sheet.getRow(currentRow);
						}
						
						// Only the first case with an attribute map feeds matrix. For example, a
						// map {3="high"} adds the array {"3", "high"}; later cases add nothing.
						if(!append && c.getAttributeMap() != null){
							append = true;
							Iterator it = c.getAttributeMap().keySet().iterator();
							while(it.hasNext()){
								Integer key = (Integer) it.next();
								matrix.add(new String[]{key + "",(String) c.getAttributeMap().get(key)});
							}
						}
					}
				}
				

			}

			// Same empty-name and duplicate-name report as parseCaseSets, with the same
			// single-duplicate limit.
			Iterator it = tmp.entrySet().iterator();
			
			StringBuffer remark2 = new StringBuffer();
			
			while (it.hasNext()) {
				Map.Entry es =  (Map.Entry) it.next();
				List list = (List) es.getValue();
				Map mp = new HashMap(list.size());

				for(Iterator iter = list.iterator();iter.hasNext(); ){
					String[] array = (String[]) iter.next();
					if("".equals(array[0])){
						if(remark2.length() == 0){
							remark2.append("用例名存在空值：");
						}
						remark2.append(array[1]).append("、");
					}else{
						if(mp.get(array[0]) != null){
							String str = (String) mp.get(array[0]);
							if(refill.length() >0){
								break;
							}
							refill.append("用例名重复：用例名：").append(array[0]).append(" 行号："+str+"、").append(array[1]+"");
						}else{
							mp.put(array[0], array[1]);
						}
					}
				}
			}

			remark2.append(refill.toString());
			
			if(remark.length()>0){
				remark.deleteCharAt(remark.length() - 1);
			}
			
			if(remark2.length() >0){
				remark.append("\n").append(remark2.toString());
			}
			
			if(lengthErrorLine.length() >0){
				remark.append("\n").append(lengthErrorLine.toString());
			}
			

			return childs;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return childs;
	}

	/**
	 * Parses a flat sheet where each data row is one step. Columns 0 and 1 give group and name, 2
	 * the precondition, 3 the step and 4 the expected result, and columnNum cells from column 5
	 * are appended to matrix. Consecutive rows with the same group and name extend one case, and
	 * any change starts a new CaseBean. A case whose rows are split by another case's rows
	 * therefore becomes two beans and can be reported as a duplicate name. Names may be up to 200
	 * characters here.
	 */
	public List parseFlatCases(String file, StringBuffer remark, List matrix,
			int columnNum) {
		HSSFWorkbook xssfWb = null;
		FileInputStream is = null;
		List childs = new ArrayList();
		try {
			is = new FileInputStream(file);
			xssfWb = new HSSFWorkbook(is);
			HSSFSheet sheet = xssfWb.getSheetAt(0);
			if (sheet == null) {
				return null;
			}
			StringBuffer refill = new StringBuffer();
			StringBuffer lengthErrorLine = new StringBuffer();
			CaseBean c = null;
			int errorFillCaseName = 0;
			Map tmp = new HashMap();
			int currentRow = 1;
			List steps = null;
			HSSFRow row = sheet.getRow(currentRow);
			while (row != null) {
				String groupName = getCellText(sheet, currentRow, 0);
				String name = getCellText(sheet, currentRow, 1);
				String[] columnValues = new String[columnNum];
				for (int i = 5, j = 0; j < columnNum; j++, i++) {
					String value = getCellText(sheet, currentRow, i);
					columnValues[j] = value;
				}

				matrix.add(columnValues);

				Log.debug(currentRow + "........groupName:" + groupName + "....name:" + name);
				
				
				if(groupName !=null){
					// Backslashes become slashes, and line breaks are removed from the name,
					// before the comparison, so rows written with either slash style continue the
					// same case.
					groupName = groupName.replaceAll("\\\\", "/");
				}
				if(name != null){
					name = name.replaceAll("\r", "").replaceAll("\n", "");
				}

				// c is null only before the first case is made, so the first data row goes through
				// the new-case checks.
				if (c == null || !c.getGroup_Name().equals(groupName) || !c.getCaseName().equals(name)) {

					// Unlike the tree parsers, the row number has no trailing 、 and no character
					// is trimmed from remark later.
					if ((groupName == null) || (name == null)) {
						if (errorFillCaseName == 0) {
							if (remark.length() == 0) {
								remark.append("用例名或用例组名为空，行号：\n");
							}
							remark.append("行号："+(currentRow + 1));
						}
						break;
					} else {
						
						if(tmp.get(groupName) ==null){
							List list = new ArrayList();
							list.add(new String[] {name,String.valueOf((currentRow + 1)) });
							tmp.put(groupName, list);
						}else{
							((List) tmp.get(groupName)).add(new String[] {name,String.valueOf((currentRow + 1)) });
						}
						
						if (name.length() > 200){
							
							if (lengthErrorLine.length() == 0) {
								lengthErrorLine.append("用例名超过200字符，行号：\n");
							}
							lengthErrorLine.append("行号："+(currentRow + 1));
							break;
						} else if (groupName.split("\\\\").length == 0) {
							if (errorFillCaseName == 0) {
								if (remark.length() == 0) {
									remark.append("用例组结构存在空值：\n");
								}
								remark.append("行号："+(currentRow + 1));
							}
							errorFillCaseName = 1;
							continue;
						} else {
							c = new CaseBean();
							groupName = groupName.replaceAll("\\\\", "/");
							name = name.replaceAll("\r", "").replaceAll("\n", "");
							// Version, description and covered requirement are fixed to empty
							// strings; only the precondition is read, from column 2 of the case's
							// first row.
							String precond = "";
							String version = "";
							String desc = "";
							String reqId = "";

							c.setGroup_Name(groupName);
							c.setCaseName(name);
							c.setPrecondition(precond);

							c.setVersion(version);
							c.setDescription(desc);

							precond = getCellText(sheet, currentRow, 2);
							c.setPrecondition(precond);
							c.setReqId(reqId);

							childs.add(c);

							
						}

					}
				}
				
				// Each row, including the one that started the case, adds a step to the current
				// case with that row's own precondition. A null step or result becomes an empty
				// string, while a null precondition is passed on as it is.
				ManualCase step = new ManualCase();
				// 前提条件
				String l = getCellText(sheet, currentRow, 2);
				// 步骤
				String stepValue = getCellText(sheet, currentRow, 3);
				// 预期结果
				String expected = getCellText(sheet, currentRow, 4);
				// 去除\n\r新行符
				stepValue = stepValue == null ? "" : stepValue.replaceAll("\r", "").replaceAll("\n", "");
				expected = expected == null ? "" : expected.replaceAll("\r", "").replaceAll("\n", "");
				
				step.setPrecondition(l);
				step.setStep(stepValue);
				step.setExpectedResult(expected);
				
				c.addChildStep(step);
				
				currentRow++;
				
				row = sheet.getRow(currentRow);

			}
			
			
			{
				Iterator it = tmp.entrySet().iterator();
				StringBuffer remark2 = new StringBuffer();
				// The empty-name and duplicate checks run only when remark is still empty at this
				// point, whether that text came from this parse or from the caller; the length
				// message is appended either way.
				if(remark.length() ==0){
					while (it.hasNext()) {
						Map.Entry es =  (Map.Entry) it.next();
						List list = (List) es.getValue();
						Map mp = new HashMap(list.size());
						
						for(Iterator iter = list.iterator();iter.hasNext(); ){
							String[] array = (String[]) iter.next();
							if("".equals(array[0])){
								if(remark2.length() == 0){
									remark2.append("用例名存在空值：");
								}
								remark2.append(array[1]).append("、");
							}else{
								if(mp.get(array[0]) != null){
									String str = (String) mp.get(array[0]);
									if(refill.length() >0){
										break;
									}
									refill.append("用例名重复：用例名：").append(array[0]).append(" 行号："+str+"、").append(array[1]+"");
								}else{
									mp.put(array[0], array[1]);
								}
							}
						}
					}
				}
				
				remark2.append(refill.toString());
				
				// Each message is preceded by a newline, so a remark holding only these messages
				// starts with a line break.
				if(remark2.length() >0){
					remark.append("\n").append(remark2.toString());
				}
				if(lengthErrorLine.length() >0){
					remark.append("\n").append(lengthErrorLine.toString());
				}
			}
			

			return childs;
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (is != null)
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
		}
		return childs;
	}
	
	
	/**
	 * Writes a case template. Row 0 holds eleven column titles, and the rows from 1 on are written
	 * by writeRequirementRows from requirementTree's children. A tree with a null child list gives
	 * a header-only file.
	 */
	public void writeCaseTemplate(String fileName) {
		HSSFWorkbook xssfWb = new HSSFWorkbook();
		HSSFSheet sheet = xssfWb.createSheet();
		HSSFRichTextString str1 = null;
		HSSFRichTextString str2 = null;
		HSSFRichTextString str3 = null;
		HSSFRichTextString str4 = null;
		for (int i = 0; i < 10; i++) {
			sheet.setColumnWidth(i, 5000);
		}
		// 1st
		int col = 0;
		HSSFRow row0 = sheet.createRow(0);

		HSSFCell row0_cell0 = row0.createCell(col++);
		str1 = new HSSFRichTextString("组名");
		row0_cell0.setCellValue(str1);
		HSSFCell row0_cell1 = row0.createCell(col++);
		str1 = new HSSFRichTextString("用例名");
		row0_cell1.setCellValue(str1);
		HSSFCell row0_cell2 = row0.createCell(col++);
		str1 = new HSSFRichTextString("覆盖需求->场景");
		row0_cell2.setCellValue(str1);

		HSSFCell row0_cell3 = row0.createCell(col++);
		str1 = new HSSFRichTextString("版本号");
		row0_cell3.setCellValue(str1);
		HSSFCell row0_cell4 = row0.createCell(col++);
		str1 = new HSSFRichTextString("描述");
		row0_cell4.setCellValue(str1);
		HSSFCell row0_cell5 = row0.createCell(col++);
		str1 = new HSSFRichTextString("前提条件");
		row0_cell5.setCellValue(str1);
		HSSFCell row0_cell6 = row0.createCell(col++);
		str1 = new HSSFRichTextString("步骤序号");
		row0_cell6.setCellValue(str1);
		HSSFCell row0_cell7 = row0.createCell(col++);
		str1 = new HSSFRichTextString("步骤");
		row0_cell7.setCellValue(str1);
		HSSFCell row0_cell8 = row0.createCell(col++);
		str1 = new HSSFRichTextString("预期结果");
		row0_cell8.setCellValue(str1);
		HSSFCell row0_cell9 = row0.createCell(col++);
		str1 = new HSSFRichTextString("创建人");
		row0_cell9.setCellValue(str1);
		HSSFCell row0_cell10 = row0.createCell(col++);
		str1 = new HSSFRichTextString("创建日期");
		row0_cell10.setCellValue(str1);

		int currentRow = 1;
		String groupName = "1.";

		// Only the children are written; the root node itself gets no row.
		if (requirementTree.getChildren() != null) {
			writeRequirementRows(requirementTree.getChildren(), currentRow,
					sheet, groupName);
		}

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileName);
			xssfWb.write(out);
			out.flush();
			out.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes one row per map in cases under five fixed English titles plus one title per
	 * user-defined column. Each map supplies path, name, seq, contant and expResult: path is
	 * prefixed with rootPath and a backslash, so rootPath Root and path Login give Root\Login, and
	 * seq is prefixed with "Step ". Service and SQL failures reach the caller, while file-writing
	 * failures are printed; the stream is closed in finally.
	 */
	public void exportQualityCenter(List cases,String filePath, String rootPath, List userDefiniedColumns,
			String pid,Integer maxLevel,CaseService2 service) throws IOException,
			SQLException {
		HSSFWorkbook xssfWb = new HSSFWorkbook();
		HSSFSheet sheet = xssfWb.createSheet();
		HSSFRichTextString str1 = null;
		HSSFRichTextString str2 = null;
		HSSFRichTextString str3 = null;
		HSSFRichTextString str4 = null;
		for (int i = 0; i < 10; i++) {
			sheet.setColumnWidth(i, 5000);
		}
		// 1st
		int currentRow = 0;
		int col = 0;
		HSSFRow row0 = sheet.createRow(currentRow++);

		HSSFCell row0_cell0 = row0.createCell(col++);
		str1 = new HSSFRichTextString("Subject");
		row0_cell0.setCellValue(str1);
		HSSFCell row0_cell1 = row0.createCell(col++);
		str1 = new HSSFRichTextString("Test Name");
		row0_cell1.setCellValue(str1);
		HSSFCell row0_cell2 = row0.createCell(col++);
		str1 = new HSSFRichTextString("Step Name(Design Steps)");
		row0_cell2.setCellValue(str1);

		HSSFCell row0_cell3 = row0.createCell(col++);
		str1 = new HSSFRichTextString("Description(Design Steps)");
		row0_cell3.setCellValue(str1);
		HSSFCell row0_cell4 = row0.createCell(col++);
		str1 = new HSSFRichTextString("Expected(Design Steps)");
		row0_cell4.setCellValue(str1);
		
		int size = userDefiniedColumns.size();
		for (int j = 0; j < size; j++) {
			HSSFCell row0_cell5 = row0.createCell(col++);
			str1 = new HSSFRichTextString((String) userDefiniedColumns.get(j));
			row0_cell5.setCellValue(str1);
		}
		
		
		for (int i = 0; i < cases.size(); i++) {
			col = 0;
			HashMap tmp = (HashMap) cases.get(i);
			HSSFRow tmpRow = sheet.createRow(currentRow++);

			HSSFCell tmpCell0 = tmpRow.createCell(col++);
			str1 = new HSSFRichTextString(rootPath+"\\" + (String) tmp.get("path"));
			tmpCell0.setCellValue(str1);
			HSSFCell tmpCell1 = tmpRow.createCell(col++);
			str1 = new HSSFRichTextString((String) tmp.get("name"));
			tmpCell1.setCellValue(str1);
			HSSFCell tmpCell2 = tmpRow.createCell(col++);
			str1 = new HSSFRichTextString(
					"Step " + (String) tmp.get("seq"));
			tmpCell2.setCellValue(str1);
			HSSFCell tmpCell3 = tmpRow.createCell(col++);
			str1 = new HSSFRichTextString((String) tmp.get("contant"));
			tmpCell3.setCellValue(str1);
			HSSFCell tmpCell4 = tmpRow.createCell(col++);
			str1 = new HSSFRichTextString((String) tmp.get("expResult"));
			tmpCell4.setCellValue(str1); 
			

			if(size > 0){
				String caseId = (String) tmp.get("id");
				// The service is asked only when user columns exist. One cell is written per
				// returned value, in order, after the five fixed cells, so the values line up with
				// the titles only when the array length matches userDefiniedColumns.
				String[]  values = service.getUserDefinedValues(maxLevel, caseId, pid);
				for(String v : values){
					HSSFCell tmpCell5 = tmpRow.createCell(col++);
					str1 = new HSSFRichTextString(v);
					tmpCell5.setCellValue(str1);
				}
			}
			
		}
		

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(filePath);
			xssfWb.write(out);
			out.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				out.close();
			}
		}
	}

	/**
	 * Writes one row per child node in depth-first order and returns the next free row index,
	 * which the caller keeps using. A node that is not selected is treated as a folder: its row
	 * gets only path and name, and its children follow directly below it through recursion, so its
	 * child vector must be non-null. A selected node gets covered requirement, version and
	 * description; if it has steps, its first step fills the precondition, sequence, step and
	 * expected columns, and creator and the first step's created date follow.
	 */
	@SuppressWarnings("unchecked")
	private int writeRequirementRows(Vector children, int currentRow,
			HSSFSheet sheet, String groupName) {
		HSSFRichTextString str1 = null;
		HSSFRichTextString str2 = null;
		HSSFRichTextString str3 = null;
		HSSFRichTextString str4 = null;
		for (int j = 0; j < children.size(); j++) {
			CaseNode c = (CaseNode) children.get(j);
			int col = 0;

			HSSFRow row = sheet.createRow(currentRow++);

			HSSFCell row_cell0 = row.createCell(col++);
			str1 = new HSSFRichTextString(c.getGroupPath());
			row_cell0.setCellValue(str1);
			HSSFCell row_cell1 = row.createCell(col++);
			str1 = new HSSFRichTextString(c.getCaseName());
			row_cell1.setCellValue(str1);

			if (!c.isSelected()) {
				// The numbering prefix grows per level: a folder at index 1 under prefix "1."
				// passes "1.2." to its children.
				currentRow = writeRequirementRows(c.getChildren(), currentRow,
						sheet, groupName + (j + 1) + ".");
			} else {
				HSSFCell row_cell2 = row.createCell(col++);
				str1 = new HSSFRichTextString(c.getCoverReq());
				row_cell2.setCellValue(str1);

				HSSFCell row_cell3 = row.createCell(col++);
				str1 = new HSSFRichTextString(c.getVersion());
				row_cell3.setCellValue(str1);
				HSSFCell row_cell4 = row.createCell(col++);
				str1 = new HSSFRichTextString(c.getDescription());
				row_cell4.setCellValue(str1);

				c.getSteps();
				if (c.getSteps() != null && c.getSteps().size() > 0) {

					ManualCase tmpStep = (ManualCase) c.getSteps().get(0);

					HSSFCell row_cell5 = row.createCell(col++);
					str1 = new HSSFRichTextString(tmpStep.getPrecondition());
					row_cell5.setCellValue(str1);

					HSSFCell row_cell6 = row.createCell(col++);
					str2 = new HSSFRichTextString(tmpStep.getSequence() + "");
					row_cell6.setCellValue(str2);
					HSSFCell row_cell7 = row.createCell(col++);
					str2 = new HSSFRichTextString(tmpStep.getStep());
					row_cell7.setCellValue(str2);
					HSSFCell row_cell8 = row.createCell(col++);
					str2 = new HSSFRichTextString(tmpStep.getExpectedResult());
					row_cell8.setCellValue(str2);

					for (int i = 1; i < c.getSteps().size(); i++) {
						ManualCase nextStep = (ManualCase) c.getSteps().get(i);

						// add some rows
						HSSFRow stepRow = sheet.createRow(currentRow++);
						// After the first step's four cells col is 9, so col - 3, col - 2 and col
						// - 1 are columns 6, 7 and 8, the same sequence, step and result columns
						// the first step used.
						HSSFCell row_cell = stepRow.createCell(col - 3);
						str2 = new HSSFRichTextString(nextStep.getSequence()
								+ "");
						row_cell.setCellValue(str2);
						row_cell = stepRow.createCell(col - 2);
						str2 = new HSSFRichTextString(nextStep.getStep());
						row_cell.setCellValue(str2);
						row_cell = stepRow.createCell(col - 1);
						str2 = new HSSFRichTextString(
								nextStep.getExpectedResult());
						row_cell.setCellValue(str2);
					}

					// These two cells go on the node's own row at columns 9 and 10, even though
					// the extra step rows were created before them.
					HSSFCell row_cell9 = row.createCell(col++);
					str1 = new HSSFRichTextString(c.getCreator());
					row_cell9.setCellValue(str1);
					HSSFCell row_cell10 = row.createCell(col++);
					str1 = new HSSFRichTextString(
							tmpStep.getCreatedDate() == null ? "" : tmpStep
									.getCreatedDate().toString());
					row_cell10.setCellValue(str1);
				}
			}
		}

		return currentRow;
	}
	

	/**
	 * Writes requirement maps to sheet REQ and scene maps to REQ-SCENCE. Each sheet has its field
	 * names as the header row and one row per map from data's reqList or sceneList, with values in
	 * header order. A third sheet, REQ-REVIEW, is created with no rows. readRequirements reads the
	 * first two sheets back into the same shape.
	 */
	public void exportRequirements(JSONObject data,String fileName) {
		HSSFWorkbook xssfWb = new HSSFWorkbook();
		HSSFSheet sheet = xssfWb.createSheet();
		HSSFSheet sheetScene = xssfWb.createSheet();
		HSSFSheet sheetReview = xssfWb.createSheet();
		xssfWb.setSheetName(0, "REQ");
		xssfWb.setSheetName(1, "REQ-SCENCE");
		xssfWb.setSheetName(2, "REQ-REVIEW");
		// Twenty columns are widened on the two data sheets, enough for the 17 requirement titles
		// and the 13 scene titles.
		for(int i=0; i<20; i++){
			sheet.setColumnWidth(i, 6000);
			sheetScene.setColumnWidth(i, 6000);
		}
		
		HSSFRichTextString str0 = null;
		HSSFRichTextString str1 = null;
		HSSFRichTextString str2 = null;
		HSSFRichTextString str3 = null;
		HSSFRichTextString str4 = null;
		
		int rowNum = 0;
		HSSFRow rowH = sheet.createRow(rowNum);
		String[] titleReq = new String[]{"RQ.RQID","RQ.PROJECT_ID","RQ.NAME","RQ.COVERED","RQ.AUTHOR","RQ.PRIORITY","RQ.TYPE","RQ.REVIEW","RQ.PARENT_ID","RQ.LEVEL","RQ.DESCRIPTION","RQ.THEME",
				"RQ.FILENAME","RQ.REQ_RBT", "RQ.TEST_ITEM","RQ.CREATED_USER","RQ.CREATED_DATE"};
		for(int i=0; i<titleReq.length; i++){
			HSSFCell row0_cell0 = rowH.createCell(i);
			str1 = new HSSFRichTextString(titleReq[i]);
			row0_cell0.setCellValue(str1);
		}
		// data must hold reqList as a list of maps, and each map needs a non-null value for every
		// title key, because each value's toString is written.
		List reqList = (List) data.get("reqList");
		for(int m=0; m<reqList.size();m++){
			Map req = (Map) reqList.get(m);
			rowNum += 1;
			HSSFRow row = sheet.createRow(rowNum);
			int col = 0;
			for(int j=0; j<titleReq.length; j++){ 
				HSSFCell row0_cell0 = row.createCell(col++);
				str1 = new HSSFRichTextString(req.get(titleReq[j]).toString());
				row0_cell0.setCellValue(str1);
			}
		}
		//场景title和数据
		String[] titleSce = new String[]{"RS.PK_ID","RS.PROJECT_ID","RS.FK_REQ_ID","RS.SCENE_NAME","RS.SCENE_DESC","RS.SCENE_RBT","RS.SCENE_COMPLEXITY","RS.SOURCE_TYPE","RS.TARGET_SOURCE",
				"RS.FILE_NAME","RS.MASTER","RS.CREATED_USER","RS.CREATED_DATE"};
		//存场景数据
		int sceNum = 0;
		HSSFRow rowSce = sheetScene.createRow(sceNum);
		for(int j =0; j<titleSce.length;j++){
			HSSFCell row0_cell0 = rowSce.createCell(j);
			str0 = new HSSFRichTextString(titleSce[j]);
			row0_cell0.setCellValue(str0);
		}
		// sceneList has the same requirement: a list of maps with a non-null value under every
		// scene title.
		List sceList = (List) data.get("sceneList");
		for(int n=0; n < sceList.size(); n++){
			Map sce = (Map) sceList.get(n);
			sceNum += 1;
			HSSFRow sRow = sheetScene.createRow(sceNum);
			int col2 = 0;
			for(int m=0; m<titleSce.length; m++){
				HSSFCell row0_cell0 = sRow.createCell(col2++);
				str1 = new HSSFRichTextString(sce.get(titleSce[m]).toString());
				row0_cell0.setCellValue(str1);
			}
		}
		
		try {
			FileOutputStream out = new FileOutputStream(fileName);
			xssfWb.write(out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reverse of exportRequirements. From row 1 on, each row of sheet 0 becomes a map keyed by the
	 * requirement titles, and each row of sheet 1 a map keyed by the scene titles; each sheet
	 * stops at its first missing row. Columns are matched to titles by position, not by header
	 * text, and absent cells become empty strings. File and format errors reach the caller.
	 */
	public JSONObject readRequirements(String fileName) throws Exception {
		JSONObject caseListParam = new JSONObject();			// 定义返回对象
		FileInputStream is = null;
		is = new FileInputStream(fileName);
		HSSFWorkbook xssfWb = new HSSFWorkbook(is);
		HSSFSheet sheet = xssfWb.getSheetAt(0);			// 获取数据
		if (sheet == null) {
			return caseListParam;
		}
		// REQ表
		int currentRow = 1;
		HSSFRow row = sheet.getRow(currentRow);
		String val = null;
		List reqMapList = new FastList();
		// 获取固定的列数，并存入map
		String[] titleReq = new String[]{"RQ.RQID","RQ.PROJECT_ID","RQ.NAME","RQ.COVERED","RQ.AUTHOR","RQ.PRIORITY","RQ.TYPE","RQ.REVIEW","RQ.PARENT_ID","RQ.LEVEL","RQ.DESCRIPTION","RQ.THEME",
				"RQ.FILENAME","RQ.REQ_RBT", "RQ.TEST_ITEM","RQ.CREATED_USER","RQ.CREATED_DATE"};
		while(row != null){
			Map tmpMap = new HashMap();
			int coln = 0;
			for(int j =0; j < titleReq.length; j++ ){
				String valLast = getCellText(sheet, currentRow, j);
				valLast = valLast == null ? "" : valLast;
				tmpMap.put(titleReq[j], valLast);
			}
			reqMapList.add(tmpMap);
			currentRow++;
			row = sheet.getRow(currentRow);
		}
		// The requirement maps are stored under reqList, the key exportRequirements reads.
		caseListParam.put("reqList", reqMapList);
		// 场景表
		int sheetSce = 1;
		// The scene sheet is read by index 1, the second sheet that exportRequirements writes.
		HSSFSheet sSheet = xssfWb.getSheetAt(sheetSce);			// 获取数据
		if (sSheet == null) {
			return caseListParam;
		}
		currentRow = 1;
		HSSFRow rowS = sSheet.getRow(currentRow);
		String valS = null;
		List sceMapList = new FastList();
		// 获取固定的列数，并存入map
		String[] titleSce = new String[]{"RS.PK_ID","RS.PROJECT_ID","RS.FK_REQ_ID","RS.SCENE_NAME","RS.SCENE_DESC","RS.SCENE_RBT","RS.SCENE_COMPLEXITY","RS.SOURCE_TYPE","RS.TARGET_SOURCE",
				"RS.FILE_NAME","RS.MASTER","RS.CREATED_USER","RS.CREATED_DATE"};
		while(rowS != null){
			Map tmpMap = new HashMap();
			for(int j =0; j < titleSce.length; j++ ){
				String valLast = getCellText(sSheet, currentRow, j);
				valLast = valLast == null ? "" : valLast;
				tmpMap.put(titleSce[j], valLast);
			}
			sceMapList.add(tmpMap);
			currentRow++;
			rowS = sSheet.getRow(currentRow);
		}
		// 装入参数
		caseListParam.put("sceneList", sceMapList);
		return caseListParam;
	}

	/**
	 * Writes the scenario tree to one sheet. Row 0 has eight titles, row 1 holds the scenario root
	 * itself, and its descendants follow in depth-first order through writeNodes. groupName
	 * selects the priority and type option lists that turn each node's index values into text.
	 * scenario must be set first, by readScenarios or setScenario.
	 */
	public void exportRequirementTree(String fileName,String groupName) {
		HSSFWorkbook xssfWb = new HSSFWorkbook();
		HSSFSheet sheet = xssfWb.createSheet();
		HSSFRichTextString str1 = null;
		HSSFRichTextString str2 = null;
		HSSFRichTextString str3 = null;
		HSSFRichTextString str4 = null;
		for (int i = 0; i < 12; i++) {
			sheet.setColumnWidth(i, 6000);
		}

		// 1st
		int col = 0;
		HSSFRow row0 = sheet.createRow(0);

		HSSFCell row0_cell0 = row0.createCell(col++);
		str1 = new HSSFRichTextString("需求目录");
		row0_cell0.setCellValue(str1);
		HSSFCell row0_cell1 = row0.createCell(col++);
		str1 = new HSSFRichTextString("需求名称");
		row0_cell1.setCellValue(str1);
		HSSFCell row0_cell2 = row0.createCell(col++);
		str1 = new HSSFRichTextString("需求主题");
		row0_cell2.setCellValue(str1);

		HSSFCell row0_cell3 = row0.createCell(col++);
		str1 = new HSSFRichTextString("创建者");
		row0_cell3.setCellValue(str1);
		HSSFCell row0_cell4 = row0.createCell(col++);
		str1 = new HSSFRichTextString("创建日期");
		row0_cell4.setCellValue(str1);
		HSSFCell row0_cell5 = row0.createCell(col++);
		str1 = new HSSFRichTextString("优先级");
		row0_cell5.setCellValue(str1);
		HSSFCell row0_cell6 = row0.createCell(col++);
		str1 = new HSSFRichTextString("类型");
		row0_cell6.setCellValue(str1);
		HSSFCell row0_cell7 = row0.createCell(col++);
		str1 = new HSSFRichTextString("备注");
		row0_cell7.setCellValue(str1);

		int currentRow = 1;

		currentRow = writeScenarioRow(scenario, currentRow, sheet, groupName);
		 
		// The row index writeNodes returns is not needed, because nothing is written after the
		// tree.
		writeNodes(scenario, currentRow, sheet, groupName);

		FileOutputStream out = null;
		try {
			out = new FileOutputStream(fileName);
			xssfWb.write(out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Depth-first: each child gets its row, its own children follow directly below it, and the
	 * next free row is returned. A node with a null child list adds nothing. Children must be
	 * NodeTextBuilder instances because writeScenarioRow casts them.
	 */
	@SuppressWarnings("unchecked")
	private int writeNodes(ResultNode parent, int currentRow, HSSFSheet sheet,
			String groupName) {
		List list = parent.getChildren();
		if(list ==null){
			return currentRow;
		}
		ResultNode child;
		
		for(java.util.Iterator it = list.iterator();it.hasNext();){
			child = (ResultNode) it.next();
			currentRow = writeScenarioRow(child, currentRow, sheet, groupName);
			NodeTextBuilder nb = (NodeTextBuilder)child;
			
			if(child.getChildren() !=null && child.getChildren().size()>0){
				currentRow = writeNodes(
						child,
						currentRow, sheet, groupName);
			}
		}
		return currentRow;
	}

	/**
	 * Writes eight cells for one node and returns currentRow + 1. Priority and type are used as
	 * indices into the option arrays for groupName, so a value outside an array's range throws
	 * ArrayIndexOutOfBoundsException.
	 */
	@SuppressWarnings("unchecked")
	private int writeScenarioRow(ResultNode child, int currentRow,
			HSSFSheet sheet, String groupName) {
		HSSFRichTextString str1 = null;
		HSSFRichTextString str2 = null;
		HSSFRichTextString str3 = null;
		HSSFRichTextString str4 = null;
		NodeTextBuilder c = (NodeTextBuilder) child;
		int col = 0;
		HSSFRow row = sheet.createRow(currentRow++);
		HSSFCell row_cell0 = row.createCell(col++);
		str1 = new HSSFRichTextString(c.getText());
		row_cell0.setCellValue(str1);

		HSSFCell row_cell1 = row.createCell(col++);
		str1 = new HSSFRichTextString(c.getName());
		row_cell1.setCellValue(str1);
		HSSFCell row_cell2 = row.createCell(col++);
		str1 = new HSSFRichTextString(c.getTheme());
		row_cell2.setCellValue(str1);
		
		HSSFCell row_cell3 = row.createCell(col++);
		str1 = new HSSFRichTextString(c.getTitle2());
		row_cell3.setCellValue(str1);
		HSSFCell row_cell4 = row.createCell(col++);
		str1 = new HSSFRichTextString(c.getLabel());
		row_cell4.setCellValue(str1);

		HSSFCell row_cell5 = row.createCell(col++);
		str1 = new HSSFRichTextString(com.lormeria.requirement.Requirement2.priorityOptions(groupName)[c.getPriority()]);
		row_cell5.setCellValue(str1);
		HSSFCell row_cell6 = row.createCell(col++);
		str1 = new HSSFRichTextString(com.lormeria.requirement.Requirement2.typeOptions(groupName)[c.getTypeId()]);
		row_cell6.setCellValue(str1);

		HSSFCell row_cell7 = row.createCell(col++);
		str1 = new HSSFRichTextString(c.getDescription());
		row_cell7.setCellValue(str1);
		return currentRow;
	}
	
	
	/**
	 * Row 0 is a header. Each later row's first eight columns become one node, added to scenario
	 * both as a child and through addChildNode. Reading stops at the first missing row.
	 */
	public void readScenarios(String fileName) throws FileNotFoundException,
			IOException {
		FileInputStream is = null;

		try {

			is = new FileInputStream(fileName);
			// The file is opened before scenario is replaced, so a missing file or one that is not
			// an .xls workbook throws and leaves the previous tree in place.
			HSSFWorkbook xssfWb = new HSSFWorkbook(is);
			HSSFSheet sheet = xssfWb.getSheetAt(0);
			if (sheet == null) {
				return;
			}

			int currentRow = 1;

			HSSFRow row = sheet.getRow(currentRow);
			// A fresh root replaces any earlier tree even when the sheet has no data rows, and the
			// root's own fields stay unset.
			scenario = new NodeTextBuilder();
			while (row != null) {
				int col = 0;
				String sn = getCellText(sheet, currentRow, col++);
				String sc = getCellText(sheet, currentRow, col++);
				String cr = getCellText(sheet, currentRow, col++);
				String ra = getCellText(sheet, currentRow, col++);
				String rl = getCellText(sheet, currentRow, col++);
				String rp = getCellText(sheet, currentRow, col++);
				String rt = getCellText(sheet, currentRow, col++);
				String rn = getCellText(sheet, currentRow, col++);

				NodeTextBuilder sc1 = new NodeTextBuilder();
				sc1.prepend(sn);
				sc1.setName(sc);
				sc1.setTheme(cr);

				sc1.setTitle2(ra);
				sc1.setLabel(rl);
				sc1.setValue(rp);
				sc1.setType(rt);
				sc1.setDescription(rn);
				
				scenario.addChild(sc1);


				scenario.addChildNode(sc1);

				currentRow++;

				row = sheet.getRow(currentRow);

			}

			return;
		} finally {
			// The stream is closed in finally; read errors still reach the caller through the
			// declared exceptions.
			if (is != null) {
				is.close();
			}
		}
	}

	/**
	 * Only constructs an instance; nothing is read or written.
	 */
	public static void main(String[] args) {

		TestCaseWorkbook tool = new TestCaseWorkbook();
	}

	public NodeTextBuilder getScenario() {
		return scenario;
	}

	/**
	 * Lets exportRequirementTree write a tree built elsewhere instead of one read by
	 * readScenarios.
	 */
	public void setScenario(NodeTextBuilder scenario) {
		this.scenario = scenario;
	}

}
