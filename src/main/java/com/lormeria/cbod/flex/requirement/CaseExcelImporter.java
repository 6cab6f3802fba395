/*
 * Reads test cases from an .xls workbook into CaseBean objects, and writes a case tree back out as
 * an .xls file, using Apache POI's HSSF classes. On import, ChartData supplies every layout
 * setting: which sheets and start row to read, whether a case is a block of rows addressed by
 * relative offsets or one row per case, where each field sits, and how step rows are recognised.
 * The beans then get folder ids and tiers from their group paths. Cases under folders flagged 0
 * are matched by name against stored cases; the rest get duplicate names suffixed before the list
 * goes to caseService. On export, the JSON request picks the columns and the case-tree DAO
 * supplies CaseNode rows, with each case's steps laid out on consecutive rows.
 */
package com.lormeria.cbod.flex.requirement;

import com.ixvavex.testcenter.FormBean.CaseBean;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.dao2.CaseTreeDao;
import com.ixvavex.testcenter.excel.CaseNode;
import com.ixvavex.testcenter.util.CommonUtils;
import com.ixvavex.testcenter.util.TcServiceLocator;
import com.lormeria.cbod.flex.api.MapListService;
import com.lormeria.cbod.flex.support.CaseFolderBuilder;
import com.lormeria.cbod.flex.factory.DataServices;
import com.lormeria.cbod.rptdata.ChartData;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.jfree.util.Log;

public class CaseExcelImporter extends ScriptFileHelper {
	/**
	 * Maps each field id, as a string key, to a CaseBean property name, using the numbering the
	 * switch statements below use; ids 6, 10 and 11 have no property, and 4 and 8 both map to
	 * description, one for the case and one for a step.
	 */
	public static final Map columnFieldNames = new HashMap();

	static {
		columnFieldNames.put("1", "group_Name");
		columnFieldNames.put("2", "caseName");
		columnFieldNames.put("3", "version");
		columnFieldNames.put("4", "description");
		columnFieldNames.put("5", "precondition");
		columnFieldNames.put("6", "");
		columnFieldNames.put("7", "steps");
		columnFieldNames.put("8", "description");
		columnFieldNames.put("9", "expect_result");
		columnFieldNames.put("10", "");
		columnFieldNames.put("11", "");
	}

	/**
	 * Created per instance when the importer is constructed, and used both for the stored-case
	 * lookup and for the final call on the imported list.
	 */
	protected MapListService caseService = DataServices.getInstance().getTransactionDao();

	/**
	 * 从Excel中导入测试用例.
	 *
	 * @param chart ChartData对象
	 * @param filePath Excel文件路径
	 * @param basePath 需要导入到基本目录
	 * @param projectId 项目ID
	 * @throws Exception
	 */
	public void importCases(ChartData chart, String filePath, String basePath, Integer projectId, String userName,
			Integer userId) throws Exception {
		// May be null when a requested sheet is missing; resolveGroups then returns at once, and
		// the null list is still passed on below.
		List lstCase = readWorkbookRows(filePath, chart);
		// 处理用例分组目录
		resolveGroups(lstCase, chart.getName(), basePath, projectId, userName, userId);

		// Runs only after every bean has had parentId and tier set and, for matched cases, pkId
		// and tableName.
		caseService.deleteByKey(lstCase, basePath, projectId);
	}

	/**
	 * 处理用例分组目录
	 * 
	 * @param split 目录分割符
	 * @param basePath 基础文件夹名称
	 * @param projectId 项目ID
	 * @throws Exception
	 */
	private void resolveGroups(List lstCase, String split, String basePath, Integer projectId, String userName, Integer userId) throws Exception {
		if (lstCase == null || lstCase.size() <= 0)
			return;

		List lstIds = null;
		// One Object[] per full group path: [0] folder id, [1] folder tier, [2] a flag, where 0
		// marks folders whose stored cases are looked up by name.
		Map groupMap = new HashMap();
		for (Iterator it = lstCase.iterator(); it.hasNext();) {
			CaseBean bean = (CaseBean)it.next();
			if (!groupMap.containsKey(bean.getGroup_Name())) {
				// Folders are created once per distinct group path; later beans in the same group
				// reuse the cached entry.
				createGroupFolders(bean.getGroup_Name(), split, basePath, projectId, userName, userId, groupMap);
			}
			// Checked again rather than assumed: if no entry exists after the folder call, the
			// bean keeps its parentId and tier unchanged.
			if (groupMap.containsKey(bean.getGroup_Name())) {
				Object[] os = (Object[])groupMap.get(bean.getGroup_Name());
				Integer gid = Integer.parseInt(os[0].toString());
				bean.setParentId(gid);
				// Case tier is the folder tier plus three zeros, e.g. folder tier "001002" gives
				// "001002000".
				bean.setTier(os[1].toString().concat("000"));
				if (Integer.parseInt(os[2].toString()) == 0) {
					if (lstIds == null)
						lstIds = new ArrayList();
					if (!lstIds.contains(gid)) {
						lstIds.add(gid);
					}
				}
			}
		}

		Map mapCase = null;
		if (lstIds != null) {
			// resolveCaseIds reads this as folder id to a map of case name to Object[] {pkId,
			// tableName}.
			mapCase = caseService.buildMap(lstIds, projectId);
		}
		// With mapCase null, every bean takes the duplicate-name path.
		resolveCaseIds(lstCase, mapCase);
	}

	/**
	 * Each bean takes one of two paths. When its parent has no entry in mapCase, names repeated
	 * under the same parent get a numeric suffix. Otherwise the name is looked up among stored
	 * cases, and on a hit the bean takes their key and table name; names on this path are never
	 * suffixed.
	 */
	public void resolveCaseIds(List lstCase, Map mapCase) {
		Map parentids = null;
		for (Iterator it = lstCase.iterator(); it.hasNext();) {
			CaseBean bean = (CaseBean)it.next();
			if (mapCase == null || !mapCase.containsKey(bean.getParentId())) {
				if (parentids == null) {
					parentids = new HashMap();
				}
				if (parentids.containsKey(bean.getParentId())) {
					List lstName = (List)parentids.get(bean.getParentId());
					if (lstName.contains(bean.getCaseName())) {
						// Tries _1, _2 and so on until a name is free: three beans named "a" under
						// one parent become "a", "a_1" and "a_2".
						int max = 1;
						String casename = bean.getCaseName().concat("_").concat(new StringBuilder().append(max).toString());
						while (lstName.contains(casename)) {
							max++;
							casename = bean.getCaseName().concat("_").concat(new StringBuilder().append(max).toString());
						}// end while
						bean.setCaseName(casename);
					}
					// The suffixed name is recorded too, so a later literal "a_1" under that
					// parent becomes "a_1_1".
					lstName.add(bean.getCaseName());
				} else {
					List lstName = new ArrayList();
					lstName.add(bean.getCaseName());
					parentids.put(bean.getParentId(), lstName);
				}
				continue;
			}

			// pkId stays unset when the parent has no name map or the name is not in it.
			Map mapName = (Map)mapCase.get(bean.getParentId());
			if (mapName != null && mapName.containsKey(bean.getCaseName())) {
				Object[] os = (Object[])mapName.get(bean.getCaseName());
				bean.setPkId(Integer.parseInt(os[0].toString()));
				bean.setTableName(os[1].toString());
			}
		}
	}

	/**
	 * resolveGroups reads groupMap for this full path right after this call.
	 */
	private void createGroupFolders(String groupname, String split, String basePath, Integer projectId,
			String userName, Integer userId, Map groupMap) throws Exception {
		// String.split treats the separator as a regular expression and drops trailing empty
		// parts; readCaseRow instead matches the same separator literally.
		String[] groups = groupname.split(split);
		// An empty array comes from a path made only of separators, e.g. "//" split on "/".
		if (groups == null || groups.length <= 0)
			return;

		List paths = new ArrayList(groups.length);
		for (int i = 0; i < groups.length; i++) {
			paths.add(groups[i]);
		}
		CaseFolderBuilder.createFolders(paths, null, basePath, projectId.intValue(), split, groupMap);
	}

	/**
	 * 从Excel读取测试数据对象集合.
	 * 
	 * @param filePath Excel文件路径
	 * @param chart ChartData对象
	 * @throws Exception
	 */
	private List readWorkbookRows(String filePath, ChartData chart) throws Exception {
		HSSFWorkbook workbook = null;
		InputStream in = null;
		List lst = new ArrayList();
		try {
			in = new FileInputStream(filePath);
			// HSSFWorkbook reads the whole stream here, so closing it in finally does not affect
			// the sheets.
			workbook = new HSSFWorkbook(in);
			// size and max are 1-based sheet numbers, both inclusive: size 1 and max 2 read sheet
			// indexes 0 and 1.
			for (int i = chart.getSize() - 1; i < chart.getMax(); i++) {
				HSSFSheet sheet = workbook.getSheetAt(i);
				// A null sheet abandons the import and discards the rows already collected from
				// earlier sheets.
				if (sheet == null)
					return null;

				readSheetRows(sheet, chart, lst);
			}// end for
			return lst;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 从每个页签读取数据.
	 * 
	 * @param sheet HSSFSheet对象
	 * @param chart ChartData对象
	 * @throws Exception
	 */
	private void readSheetRows(HSSFSheet sheet, ChartData chart, List lst) throws Exception {
		// min is the 1-based first data row. Each pass consumes one case, and the readers return
		// the row where the next case starts, so the loop ends when that row does not exist.
		int rowIndex = chart.getMin() - 1;
		HSSFRow row = null;
		CaseBean bean = null;
		row = sheet.getRow(rowIndex);
		while (row != null) {
			bean = new CaseBean();
			// total 1 selects the block layout; any other value means one case per row.
			if (chart.getTotal() == 1) {// 用例字段按相对行号读取
				rowIndex = readCaseRow(chart, sheet, rowIndex, bean);
			} else {
				rowIndex = readCaseFields(chart, sheet, rowIndex, bean);
			}
			// Only prints to standard output and does not change the rows read.
			if (rowIndex > 14) {// 测试代码
				System.out.println(".................");
			}
			lst.add(bean);
			row = sheet.getRow(rowIndex);
		}
	}

	/**
	 * 按相对行号读取用例内容（用例名称带分组分隔符）
	 * 
	 * @param chart ChartData对象
	 * @param sheet HSSFSheet对象
	 * @param rowIndex 行号
	 * @param bean CaseBean对象
	 * @throws Exception
	 */
	private int readCaseRow(ChartData chart, HSSFSheet sheet, int rowIndex, CaseBean bean) throws Exception {
		// The case-name cell is at 1-based row offset closed within the block and 1-based column
		// confirm; e.g. closed 1 and confirm 2 read column B of the block's first row.
		String value = getSheetCellText(sheet, rowIndex + chart.getClosed() - 1, chart.getConfirm() - 1);
		// pending 1 means the cell holds the group path and the name, joined by chart's name as
		// the separator.
		if (chart.getPending() == 1) {
			if (value == null || "".equals(value))
				throw new Exception("case_name_is_null");

			// Backslashes become slashes before the split: with separator "/", the cell A\B\login
			// gives group "A/B" and name "login".
			value = value.replaceAll("\\\\", "/");
			// With no separator present this is -1, and substring(0, -1) below throws
			// StringIndexOutOfBoundsException.
			int slashIndex = value.lastIndexOf(chart.getName());
			bean.setCaseName(value.substring(slashIndex + chart.getName().length()));
			bean.setGroup_Name(value.substring(0, slashIndex));
			// A separator at position 0 leaves an empty group and aborts the import.
			if (bean.getGroup_Name() == null || "".equals(bean.getGroup_Name()))
				throw new Exception("group_name_is_null");
		} else {
			// No group is set on this path, and the cell value is taken as it is, even when empty.
			bean.setCaseName(value);
		}
		System.out.println(".........caseName:" + bean.getCaseName() + ".........groupName:" + bean.getGroup_Name()
				+ "........行号：" + rowIndex);

		// Each entry is Object[] {fieldId, 1-based row offset within the block, 1-based column,
		// kind}. Kind 0 is a built-in field; any other kind goes to the attribute map under its
		// field id.
		if (chart.getRows() != null) {
			Object[] os = null;
			for (Iterator it = chart.getRows().iterator(); it.hasNext();) {
				os = (Object[])it.next();
				if (Integer.parseInt(os[3].toString()) == 0) {
					// Only ids 3, 4 and 5 are read here, since name and group come from the name
					// cell; other built-in ids are ignored.
					switch (Integer.parseInt(os[0].toString())) {
					case 3:
						bean.setVersion(getSheetCellText(sheet, rowIndex + Integer.parseInt(os[1].toString()) - 1, Integer.parseInt(os[2].toString()) - 1));
						break;
					case 4:
						bean.setDescription(getSheetCellText(sheet, rowIndex + Integer.parseInt(os[1].toString()) - 1, Integer.parseInt(os[2].toString()) - 1));
						break;
					case 5:
						bean.setPrecondition(getSheetCellText(sheet, rowIndex + Integer.parseInt(os[1].toString()) - 1, Integer.parseInt(os[2].toString()) - 1));
						break;
					}
				} else {
					bean.setAttributeMap(Integer.parseInt(os[0].toString()), getSheetCellText(sheet, rowIndex + Integer.parseInt(os[1].toString()) - 1, Integer.parseInt(os[2].toString()) - 1));
				}
			}// end for
		}

		// Steps start open rows below the block's first row.
		return readManualSteps(chart, sheet, rowIndex + chart.getOpen(), bean);
	}

	/**
	 * 读取手工用例步骤
	 * 
	 * @param chart ChartData对象
	 * @param sheet HSSFSheet对象
	 * @param rowIndex 行号
	 * @param bean CaseBean 对象
	 */
	private int readManualSteps(ChartData chart, HSSFSheet sheet, int rowIndex, CaseBean bean) {
		if (rowIndex > 30) {// 测试代码
			System.out.println("..............30行");
		}
		HSSFRow row = null;
		ManualCase mc = null;
		// Set when a first-column value ends this case's steps.
		boolean flag = false;
		Object[] os = null;
		String step = "";
		row = sheet.getRow(rowIndex);
		// Counts consecutive rows with an empty first column, and is reset by each step marker.
		int continuouscount = 0;
		if (chart.getItems() != null) {
			while (row != null) {
				// Column A holds the step marker, whatever columns the step fields use.
				step = getSheetCellText(sheet, rowIndex, 0);
				if (!CommonUtils.isEmpty(step)) {
					// count picks how a step starts: 1 means a label prefix, 2 means a
					// non-negative integer such as "3", and 3 means no marker, so any filled first
					// cell ends the case.
					switch (chart.getCount()) {
					case 1:// 如果类型为1，就用标签区分
						// Any other non-empty text ends this case, and that row is left for the
						// next case.
						if (step.startsWith(chart.getLabel())) {
							continuouscount = 0;
							mc = new ManualCase();
						} else {
							if (step == null || step == "") {
								continuouscount += 1;
							} else {
								flag = true;
							}
						}
						break;
					case 2:// 有序整数
						if (CommonUtils.isNonNegativeInteger(step)) {
							continuouscount = 0;
							mc = new ManualCase();
						} else {
							if (step == null || step == "") {
								continuouscount += 1;
							} else {
								flag = true;
							}
						}
						break;
					case 3:// 不区分（不存在多个步骤）
						flag = true;
						break;
					}
				} else {
					continuouscount += 1;
				}
				// The 21st consecutive empty first cell stops the scan.
				if (continuouscount > 20) {// 首列连续空行超过20行时结束
					flag = true;
				}
				if (flag)
					break;
				// After a marker, rows with an empty first column keep filling the same pending
				// step until a step cell yields non-null text.
				if (mc != null) {
					// Item entries are Object[] {fieldId, 1-based column}: 7 is step, 8
					// description and 9 expected result, all read from the current row.
					for (Iterator it = chart.getItems().iterator(); it.hasNext();) {
						os = (Object[])it.next();
						switch (Integer.parseInt(os[0].toString())) {
						case 7:
							mc.setStep(getSheetCellText(sheet, rowIndex, Integer.parseInt(os[1].toString()) - 1));
							break;
						case 8:
							mc.setDescription(getSheetCellText(sheet, rowIndex, Integer.parseInt(os[1].toString()) - 1));
							break;
						case 9:
							mc.setExpectedResult(getSheetCellText(sheet, rowIndex, Integer.parseInt(os[1].toString()) - 1));
							break;
						}
					}// end for
					// A step is kept only once it has step text; otherwise mc stays, and the next
					// row's cells overwrite its fields.
					if (mc.getStep() != null) {
						bean.addChildStep(mc);
						mc = null;
					}
				}// end if(mc != null)
				// This is a post-increment: the existence test uses the row just processed, and
				// rowIndex then moves to the next row.
				row = sheet.getRow(rowIndex++);
			}
		}// end if(chart.getItems() != null)
		// After a break on a marker, rowIndex still points at that marker row, so readSheetRows
		// starts the next case there; with no items, the start index comes back unchanged.
		return rowIndex;
	}

	/**
	 * 一行作为一个用例的内容
	 * 
	 * @param chart ChartData对象
	 * @param sheet HSSFSheet对象
	 * @param rowIndex 行号
	 * @param bean CaseBean对象
	 * @throws Exception 
	 */
	private int readCaseFields(ChartData chart, HSSFSheet sheet, int rowIndex, CaseBean bean) throws Exception {
		Object[] os = null;
		// Stays -1 when no case-name field is configured.
		Integer mstepCol = -1;
		String gname = null;
		String caseName = null;
		if (chart.getRows() != null) {
			for (Iterator it = chart.getRows().iterator(); it.hasNext();) {
				os = (Object[])it.next();
				// Only the column os[2] is used here; the row offset os[1] does not apply to this
				// layout.
				if (Integer.parseInt(os[3].toString()) == 0) {
					switch (Integer.parseInt(os[0].toString())) {
					case 1:// 分组名称
						gname = getSheetCellText(sheet, rowIndex, Integer.parseInt(os[2].toString()) - 1);
						// Group is required on every case row, and it is stored with slashes.
						if (gname != null && !"".equals(gname))
							bean.setGroup_Name(gname.replaceAll("\\\\", "/"));
						else
							throw new Exception("group_name_is_null");
						break;
					case 2:// 用例名称
						caseName = getSheetCellText(sheet, rowIndex, Integer.parseInt(os[2].toString()) - 1);
						bean.setCaseName(caseName);
						// 用例名称所在列，用于判断下一个用例的起始行
						mstepCol = Integer.parseInt(os[2].toString()) - 1;
						// An empty name aborts the whole import, just as an empty group does.
						if (caseName == null || "".equals(caseName)){
							throw new Exception("case_name_is_null");
						}

						break;
					case 3:// 版本
						bean.setVersion(getSheetCellText(sheet, rowIndex, Integer.parseInt(os[2].toString()) - 1));
						break;
					case 4:// 描述
						bean.setDescription(getSheetCellText(sheet, rowIndex, Integer.parseInt(os[2].toString()) - 1));
						break;
					case 5:// 前提条件
						bean.setPrecondition(getSheetCellText(sheet, rowIndex, Integer.parseInt(os[2].toString()) - 1));
						break;
					}// end switch
				} else {
					bean.setAttributeMap(Integer.parseInt(os[0].toString()), getSheetCellText(sheet, rowIndex, Integer.parseInt(os[2].toString()) - 1));
				}
			}// end for
		}

		// Step fields start on the case's own row.
		return readStepRows(chart, sheet, rowIndex, bean, mstepCol);
	}

	/**
	 * 读取步骤内容
	 * 
	 * @param chart ChartData对象
	 * @param sheet HSSFSheet对象
	 * @param rowIndex 行号
	 * @param bean CaseBean对象
	 * @param mstepCol 用例名称所在列的列号
	 */
	private int readStepRows(ChartData chart, HSSFSheet sheet, int rowIndex, CaseBean bean, int mstepCol) {
		HSSFRow row = null;
		// The case's own row always counts as a step row, even though its name column is filled.
		boolean firstrow = true;
		ManualCase mc = null;
		String tempmname = null;
		Object[] os = null;
		if (chart.getItems() != null) {
			row = sheet.getRow(rowIndex);
			while (row != null) {
				tempmname = getSheetCellText(sheet, rowIndex, mstepCol);
				// A filled name cell on a later row marks the next case: with names on rows 5 and
				// 8, rows 5, 6 and 7 become steps of the first case and 8 is returned.
				if (tempmname != null && !tempmname.equals("") && !firstrow) {
					break;
				}
				// Each row gets a fresh step, and rows without step text are dropped rather than
				// merged.
				mc = new ManualCase();
				firstrow = false;
				if (mc != null) {
					for (Iterator it = chart.getItems().iterator(); it.hasNext();) {
						os = (Object[])it.next();
						switch (Integer.parseInt(os[0].toString())) {
						case 7:
							mc.setStep(getSheetCellText(sheet, rowIndex, Integer.parseInt(os[1].toString()) - 1));
							break;
						case 8:
							mc.setDescription(getSheetCellText(sheet, rowIndex, Integer.parseInt(os[1].toString()) - 1));
							break;
						case 9:
							mc.setExpectedResult(getSheetCellText(sheet, rowIndex, Integer.parseInt(os[1].toString()) - 1));
							break;
						}
					}// end for
					if (mc.getStep() != null) {
						bean.addChildStep(mc);
						mc = null;
					}
				}// end if(mc != null)
				row = sheet.getRow(++rowIndex);
			}// end while
			return rowIndex;
		}
		// With no step items, each case is exactly one row.
		rowIndex++;
		return rowIndex;
	}

	/**
	 * 将查询出来的测试用例生成Excel文件.
	 * 
	 * @param json 测试用例参数
	 */
	public JSONObject exportCaseFile(JSONObject json) {
		// flag stays true unless the DAO or workbook step throws; fileName is added only on
		// success.
		JSONObject res = new JSONObject();
		res.put("flag", true);
		// These reads sit outside the try, so a missing key throws json-lib's JSONException to the
		// caller instead of setting flag to false.
		String tier = json.getString("tier");
		int pkId = json.getInt("pkId");
		Integer projectId = json.getInt("projectId");
		// The unique millisecond value names the file and is also returned as timeFolder.
		Long temp = CommonUtils.nextUniqueMillis();
		String tempid = temp.toString();
		String filename = "Testcase" + tempid + ".xls";
		String path = json.getString("path");
		res.put("timeFolder", tempid);
		JSONArray jsa = json.getJSONArray("detail");
		JSONObject jo = null;
		CaseTreeDao dao = null;
		List ids = null;
		List idall = null;
		List hname = null;
		List hall = null;
		try {
			dao = TcServiceLocator.getInstance().getCaseTreeDao();
			ids = new ArrayList();
			idall = new ArrayList();
			hname = new ArrayList();
			hall = new ArrayList();
			for (int i = 0; i < jsa.size(); i++) {
				jo = jsa.getJSONObject(i);
				// flag > 0 marks a custom attribute column; the others are built-in field ids,
				// where 0 is treated like the step ids 7 to 9.
				if (jo.getInt("flag") > 0) {
					ids.add(jo.getInt("id"));
					hname.add(jo.getString("abName"));
				} else {
					idall.add(jo.getInt("id"));
					hall.add(jo.getString("abName"));
				}
			}// end for(int i=0;i<jsa.size();i++)
			// Only custom attribute ids are passed; built-in fields come from the CaseNode
			// getters.
			List nodes = dao.getCaseTreeWithAttributes(projectId, pkId, tier, ids);
			writeWorkbook(filename, path, nodes, projectId, hall, hname, idall, ids);
			res.put("fileName", filename);
		} catch (SQLException e) {
			Log.error(e.getMessage());
			res.put("flag", false);
			res.put("errorInfo", "create_file_fail");
		} catch (Exception e) {
			e.printStackTrace();
			Log.error(e.getMessage());
			res.put("flag", false);
			res.put("errorInfo", "create_file_fail");
		}
		return res;
	}

	/**
	 * 将测试用例写入文件中.
	 * 
	 * @param filename 文件名称
	 * @param basePath 基础路径
	 * @param nodes CaseNode对象集合
	 * @param projectId 项目ID
	 * @param hall 头行字段
	 * @param hname 头行字段
	 * @param idall 头行字段字段ID
	 * @param ids 头行字段字段ID
	 * @throws IOException 
	 */
	private void writeWorkbook(String filename, String basePath, List nodes, Integer projectId, List hall, List hname,
			List idall, List ids) throws IOException {
		HSSFWorkbook workbook = new HSSFWorkbook();
		HSSFSheet sheet = workbook.createSheet();
		HSSFRow row = null;
		// 设置列宽
		for (int i = 0; i < 11; i++) {
			// Width is in 1/256 of a character, so 5000 is about 19 characters, and it is set for
			// the first 11 columns only.
			sheet.setColumnWidth(i, 5000);
		}
		int rowIndex = 0;
		int cellIndex = 0;
		String value = "";
		// 创建头行
		row = sheet.createRow(rowIndex++);
		// Header labels list the built-in fields first and then the custom attributes, each in
		// request order.
		for (Iterator it = hall.iterator(); it.hasNext();) {
			setRowCellText((String)it.next(), cellIndex++, row);
		}
		for (Iterator it = hname.iterator(); it.hasNext();) {
			setRowCellText((String)it.next(), cellIndex++, row);
		}
		// 当前行
		int currow = 1;
		// 内容行
		int crow = rowIndex;
		// 字段ID
		int rindex = 0;
		CaseNode cn = null;
		ManualCase mcase = null;
		// currow is the case's first row, and crow is the next free row after its steps.
		for (Iterator it = nodes.iterator(); it.hasNext();) {
			cn = (CaseNode)it.next();
			row = sheet.createRow(currow);
			crow = currow;
			cellIndex = 0;
			for (int i = 0; i < idall.size(); i++) {
				rindex = (Integer)idall.get(i);
				// The first pass writes non-step built-in fields from left to right; skipped ids
				// take no column.
				if (rindex == 0 || rindex == 7 || rindex == 8 || rindex == 9)
					continue;// 步骤、描述、期望结果不在此循环处理
				switch (rindex) {
				case 1:
					value = cn.getPath();
					break;
				case 2:
					value = cn.getCaseName();
					break;
				case 3:
					value = cn.getVersion();
					break;
				case 4:
					value = cn.getDescription();
					break;
				case 5:
					value = cn.getPrecondition();
					break;
				case 6:
					value = new StringBuilder().append(cn.getCaseId()).toString();
					break;
				case 10:
					value = cn.getCreator();
					break;
				case 11:
					value = cn.getCreatedDate();
					break;
				}
				setRowCellText(value, cellIndex++, row);
			}// end for
			for (int i = 0; i < idall.size(); i++) {
				rindex = (Integer)idall.get(i);
				// The first step-type id writes the whole step block and ends the pass, so the
				// block always follows all non-step columns and is written once, however many of
				// 0, 7, 8 and 9 were chosen.
				if (rindex == 0 || rindex == 7 || rindex == 8 || rindex == 9) {
					if (cn.getSteps() != null && cn.getSteps().size() > 0) {
						HSSFRow temp = row;
						int stepCell = cellIndex;
						// Each step fills four cells from the same column: its 1-based number,
						// step, description and expected result.
						for (int j = 0; j < cn.getSteps().size(); j++) {
							// 每个步骤从同一列开始写
							stepCell = cellIndex;
							mcase = (ManualCase)cn.getSteps().get(j);
							// crow equals currow only for the first step, which reuses the case
							// row; later steps get new rows.
							if (crow > currow)
								temp = sheet.createRow(crow);// 创建一个新行
							setRowCellText(new StringBuilder().append(j + 1).toString(), stepCell++, temp);
							setRowCellText(mcase.getStep(), stepCell++, temp);
							setRowCellText(mcase.getDescription(), stepCell++, temp);
							setRowCellText(mcase.getExpectedResult(), stepCell++, temp);
							crow += 1;
						}
						// With no steps, cellIndex is unchanged, so that case's custom attributes
						// start right after its built-in fields.
						cellIndex = stepCell;
					}
					break;
				}
			}// end for
			if (ids != null) {
				for (int i = 0; i < ids.size(); i++) {
					rindex = (Integer)ids.get(i);
					// Custom values go on the case's first row, looked up in the node's labels by
					// field id.
					setRowCellText((String)cn.getLabels().get(Integer.valueOf(rindex)), cellIndex++, row);
				}
			}
			// E.g. a case at row 1 with three steps uses rows 1 to 3, so crow is 4 and the next
			// case starts at row 4; a case without steps moves down one row.
			if (currow == crow)
				currow += 1;
			else
				currow = crow;
		}// end for
		FileOutputStream out = null;
		try {
			// basePath is joined without adding a separator, so it must end with one; mkdir
			// creates a single level, and its result is not checked.
			String tem = basePath.concat("file/");
			File file = new File(tem);
			if(!file.exists()){
				file.mkdir();
			}
			tem = tem.concat("tmpFile/");
			file = new File(tem);
			if(!file.exists()){
				file.mkdir();
			}
			out = new FileOutputStream(tem.concat(filename));
			workbook.write(out);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Rethrown after printing so that exportCaseFile reports create_file_fail.
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (out != null) {
				// Closed in finally even when write fails, and close can itself throw IOException.
				out.close();
			}
		}
	}

}
