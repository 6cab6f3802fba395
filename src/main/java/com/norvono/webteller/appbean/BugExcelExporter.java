/*
 * Exports the bugs that match a user's stored query to a temporary Excel workbook and streams it
 * to the HTTP response. downloadExcel calls exportBugs, which writes the file under EXPORT_DIR and
 * returns its base name. downloadExcel then sends that file as an attachment and deletes it.
 * exportBugs reads each bug's text, its status and severity descriptions and its history remarks
 * through a Hibernate session that it opens and closes itself, and it splits bugs across sheets of
 * pageSize each. stripTrailingZero trims the timestamp strings for the date columns.
 */
package com.norvono.webteller.appbean;

import com.hibernate.mapping.BugHistoryRemark;
import com.hibernate.mapping.BugTable;
import com.hibernate.mapping.BugTextTable;
import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.lormeria.cbod.bean.UserContext;
import com.norvono.dbi.PickListItem;
import com.ixvavex.testcenter.util.CommonUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

import javax.servlet.http.HttpServletResponse;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;
import jxl.write.biff.RowsExceededException;

import org.hibernate.SQLQuery;
import org.hibernate.Session;

@SuppressWarnings("unchecked")
public class BugExcelExporter {

	/**
	 * Counts bugs per sheet, not spreadsheet rows; remark lines add extra rows, so a sheet can run
	 * past 100 rows.
	 */
	private int pageSize = 100;					//分页行数
	public final static String CONTENT_TYPE_OCTET_STREAM = "application/octet-stream;charset=UTF-8"; 
	public final static String CONTENT_TYPE_FORCE_DOWNLOAD = "application/force-download;charset=UTF-8"; 
	public final static String CONTENT_TYPE_MS_DOWNLOAD = "application/x-msdownload;charset=UTF-8"; 
	/** 导出文件的临时目录（原为 c:/ 和 d:/），取本机 JVM 的 java.io.tmpdir */
	public final static String EXPORT_DIR = System.getProperty("java.io.tmpdir") + "/";
	
	/**
	 * Builds the workbook, copies the whole file into one buffer, writes it to the response and
	 * deletes the file in finally whether or not the copy succeeded. When exportBugs returns null,
	 * only the content type is set and no body is sent.
	 */
	public void downloadExcel(UserContext context, String bugGroup) {
		String fileName = exportBugs(context, bugGroup);
		HttpServletResponse hsr = context.getHttpServletResponse();
		OutputStream out = null;
		FileInputStream br = null;
		hsr.setContentType(CONTENT_TYPE_OCTET_STREAM); 
		if (fileName != null) {
			File excelFile = new File(EXPORT_DIR + fileName + ".xls");
			if (excelFile.exists()) {
				long fileSize = 0;
				String dispositionValue = "attachment;filename=" + fileName + ".xls";
				hsr.setHeader("Content-Disposition", dispositionValue);
				try {
					out = hsr.getOutputStream();
					br = new FileInputStream(excelFile);
					fileSize = br.available();
					byte[] buffer = new byte[(int) fileSize];
					br.read(buffer, 0, buffer.length);
					out.write(buffer);
					out.flush();
				} catch (IOException e) {
					e.printStackTrace();
				} finally {
					// 关闭流
					try {
						if (br != null) br.close();
						if (out != null) out.close();
						excelFile.delete();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		
	}
	
	/**
	 * Writes the bugs matching the user's query to an .xls file named by IdGenerator and returns
	 * that name, or null when there are no bugs. When any step fails, the partial workbook is
	 * deleted and null is returned.
	 */
	public String exportBugs(UserContext context, String bugGroup) {
		String fileName = null;
		Bugmange bugmange = new Bugmange();
		List bugList = bugmange.queryBugByConditionCount(context.getQuerybean());
		if (bugList == null || bugList.size() == 0) {
			return fileName;
		}
		WritableWorkbook workbook = null;
		// Status and severity codes are looked up in these maps to get the display text for
		// columns 0 and 3.
		HashMap stMap = bugmange.returnHashMap("bug_table_status");
		HashMap leMap = bugmange.returnHashMap("bug_table_severity");
		Session session = null;
		fileName = IdGenerator.generateId();
		String statusDesc = null;
		String severityDesc = null;
		boolean failed = false;
		try {
			session = HibernateSessionFactory.getSession();
			
			if (bugList == null || bugList.size() == 0) {
				return "";
			}
			workbook = Workbook.createWorkbook(new File(EXPORT_DIR + fileName + ".xls"));
			WritableSheet sheet = null; //工作表
			int pageNum = 1;
			int size = bugList.size();
			int row = 0;
			for (int i = 0; i < size; i++) {
				BugTable bt = (BugTable) bugList.get(i);
				// The long description comes from a separate table keyed by the same bug id;
				// column 5 is left unwritten when no such row exists.
				BugTextTable btt = (BugTextTable) session.get(BugTextTable.class, bt.getId());
				if (stMap != null && stMap.size() > 0) {
					statusDesc = stMap != null ? ((PickListItem)stMap.get(bt.getStatus())).getDesc() : null;
				}
				if (leMap != null && leMap.size() > 0) {
					severityDesc = leMap != null ? ((PickListItem)leMap.get(bt.getSeverity())).getDesc() : null;
				}
				List remarkList = queryRemarks(session, bt.getId(), String.valueOf(bt.getProjectId()));
				
				// Starts a new sheet every pageSize bugs: with 100, bug index 0 opens "第1页" at
				// sheet index 0 and index 100 opens "第2页" at index 1. pageNum is incremented
				// inside the name expression, so pageNum - 1 is the index of the sheet just named.
				if (i % pageSize == 0) {
					sheet = workbook.createSheet("第" + (pageNum++) + "页", pageNum - 1);
					row = 0;
				}
				// Each new sheet puts the header on row 0 and its first bug on row 1; every later
				// bug goes one row below where the previous bug ended.
				if (row == 0) {
					sheet.addCell(new Label(0, 0, "状态"));
					sheet.addCell(new Label(1, 0, "Bug名称"));
					sheet.addCell(new Label(2, 0, "BugID"));
					sheet.addCell(new Label(3, 0, "严重性"));
					sheet.addCell(new Label(4, 0, "摘要"));
					sheet.addCell(new Label(5, 0, "描述"));
					sheet.addCell(new Label(6, 0, "创建时间"));
					sheet.addCell(new Label(7, 0, "最后修改时间"));
					sheet.addCell(new Label(8, 0, "提交者"));
					sheet.addCell(new Label(9, 0, "确认者"));
					sheet.addCell(new Label(10, 0, "修改者"));
					sheet.addCell(new Label(11, 0, "验证者"));
					sheet.addCell(new Label(12, 0, "操作人"));
					sheet.addCell(new Label(13, 0, "修改时间"));
					sheet.addCell(new Label(14, 0, "修改状态"));
					sheet.addCell(new Label(15, 0, "备注"));
					
					row++;
				} else {
					row++;
				}

				sheet.addCell(new Label(0, row, statusDesc));
				sheet.addCell(new Label(1, row, bt.getAlias()));
				sheet.addCell(new Label(2, row, bt.getBugnewid() + ""));
				sheet.addCell(new Label(3, row, severityDesc));
				sheet.addCell(new Label(4, row, bt.getSummary()));
				if (btt != null) {
					sheet.addCell(new Label(5, row, CommonUtils.trimOrDefault(btt.getDescription(), " ")));
				}
				sheet.addCell(new Label(6, row, stripTrailingZero(bt.getDateSubmitted() + "")));
				sheet.addCell(new Label(7, row, stripTrailingZero(bt.getLastUpdated() + "")));
				sheet.addCell(new Label(8, row, bt.getCreateName()));
				sheet.addCell(new Label(9, row, bt.getConfirmName()));
				sheet.addCell(new Label(10, row, bt.getFitName()));
				sheet.addCell(new Label(11, row, bt.getCompleteName()));

				// Each remark fills columns 12 to 15 on its own row, starting on the bug's row,
				// newest first as queryRemarks orders them.
				for (BugHistoryRemark bhr : (List<BugHistoryRemark>) remarkList) {
					if (bhr == null) {
						continue;
					}
					sheet.addCell(new Label(12, row, bhr.getUsername()));
					sheet.addCell(new Label(13, row, bhr.getDateModified()));
					sheet.addCell(new Label(14, row, bhr.getNewStatus()));
					sheet.addCell(new Label(15, row, bhr.getRemark()));
					row++;
				}
				// Steps back over the extra row advanced after the last remark, so the next bug's
				// row++ lands directly beneath it. A bug on row 1 with three remarks uses rows 1
				// to 3, row ends at 3, and the next bug goes on row 4.
				if(remarkList.size() > 0) {
					row--;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
			failed = true;
		} catch (RowsExceededException e) {
			e.printStackTrace();
			failed = true;
		} catch (Exception e) {
			e.printStackTrace();
			failed = true;
		} finally {// 一定要关闭流
			// Writes and closes the workbook even after a failure, so the file handle is released
			// before the delete below; a failure here also marks the export failed.
			if (workbook != null) {
				try {
					workbook.write();
					workbook.close();	
				} catch (IOException e) {
					e.printStackTrace();
					failed = true;
				} catch (Exception e) {
					e.printStackTrace();
					failed = true;
				}
			}
			if (session != null) {
				session.close();
			}
			if (failed) {
				new File(EXPORT_DIR + fileName + ".xls").delete();
				fileName = null;
			}
		}
		
		
		return fileName;
	}

	/**
	 * Runs native SQL for one bug's history remarks in one project, newest first, mapped to
	 * BugHistoryRemark entities; on an exception it prints the trace and returns null.
	 */
	private List queryRemarks(Session session, int bugId, String projectId) {
		List remarkList = null;
		try {
			String sql = "select * From Bug_History_Remark where bug_id = ? and project_Id = ? order by date_modified desc";
			SQLQuery sqlquery = session.createSQLQuery(sql);
			sqlquery.setInteger(0, bugId);
			sqlquery.setString(1, projectId);
			sqlquery.addEntity(BugHistoryRemark.class);
			remarkList = sqlquery.list();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return remarkList;
	}

	private void noop() {}
	
	/**
	 * Writes a fixed one-sheet workbook named bb.xls into EXPORT_DIR, with three labels in the
	 * first row.
	 */
	public void writeTestWorkbook() {
		WritableWorkbook workbook = null;
		try {
			workbook = Workbook.createWorkbook(new File(EXPORT_DIR + "bb.xls"));
			WritableSheet sheet = workbook.createSheet("第1页", 0);
			sheet.addCell(new Label(0, 0, "test1"));
			sheet.addCell(new Label(1, 0, "test1"));
			sheet.addCell(new Label(2, 0, "test1"));
			workbook.write();
			workbook.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (RowsExceededException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	/**
	 * Prints a sample timestamp with its last two characters removed, then writes the fixed test
	 * workbook.
	 */
	public static void main(String[] args) {
		BugExcelExporter exporter = new BugExcelExporter();
		String sss = "2009-05-26 11:32:22.0";
		System.out.println(sss.substring(0, sss.length() - 2));
		exporter.writeTestWorkbook();
	}
	/**
	 * Drops the last two characters, so "11:32:22.0" becomes "11:32:22"; a null or empty string,
	 * or one of two characters or fewer, yields null.
	 */
	private static String stripTrailingZero(String src) { //去除末尾的0
		if ( src == null || src.equals("") || src.length() <= 2 ) {
			return null;
		}
		return src.substring(0, src.length() - 2);
	}
}
