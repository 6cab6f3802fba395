/*
 * Counts, for each named run, how many requirement-linked log rows at a given level have positive
 * success, failure and ready case counts. The first loop maps each run name to its runtime table
 * through allrun. The second loop scans allrun_requirementlog for that table. Results go to public
 * static arrays indexed like the runs argument, and runCount is set to its length.
 */
package com.lormeria.testcenter.query;

import java.sql.ResultSet;
import com.lormeria.testcenter.db.DatabaseConnection;

import java.sql.SQLException;
import java.util.Arrays;

public class RunCaseCounter extends ProjectQueryBase {
	public static int[] successCounts = new int[100];
	public static int[] failedCounts = new int[100];
	public static int[] readyCounts = new int[100];
	public static int runCount;

	public RunCaseCounter(String project_id) {
		super(project_id);
	}

	
	/**
	 * Index i of each count array always corresponds to runs[i], and more than 100 runs overruns
	 * the arrays. A null or non-numeric level makes parseInt throw NumberFormatException.
	 */
	public static void countCases(String[] runs,String level) {
		DatabaseConnection myGuide = new DatabaseConnection();
		String[] runtimetables = new String[100];

		//解析级别
		int iLevel = Integer.parseInt(level);
		
		Arrays.fill(readyCounts, 0);
		Arrays.fill(successCounts, 0);
		Arrays.fill(failedCounts, 0);

		runCount = 0;
		runCount = runs.length;
		
		//根据runname获取动态表
		for (int i = 0; i < runCount; i++) {

			try {
				String sqlrun = "select * from allrun where project_id = '" + escapeSql(projectId)+"' and runname='"+escapeSql(runs[i])+"'";
				ResultSet rs = myGuide.executeQuery(sqlrun);
				while (rs.next()) {
					//分别把每个运行对应的动态表放到动态表数组中
					runtimetables[i] = rs.getString("runtimetable");
				}
			} catch (SQLException ex) {
				System.out.println("SQLException: " + ex.getMessage());
				System.out.println("SQLState: " + ex.getSQLState());
				System.out.println("VendorError: " + ex.getErrorCode());
			}

			try {

				if (myGuide.close()) {

				}
			} catch (Exception ex) {
				System.err.println("closeConn: " + ex.getMessage());
			}
		}
		for (int i = 0; i < runCount; i++) {

			try {
				String sqlcase = "select * from allrun_requirementlog where set_name = '"
						+ runtimetables[i] + "' and project_id ='" +escapeSql(projectId)+"'";
				ResultSet rs = myGuide.executeQuery(sqlcase);
				int success, fail, ready,level2,rqid;
				int successtime = 0;
				int failtime = 0;
				int totaltime = 0;
				while (rs.next()) {
					level2 = rs.getInt("level");
					success = rs.getInt("successcase");
					fail = rs.getInt("failedcase");
                    ready = rs.getInt("readycase");
                    rqid=rs.getInt("rqid");
                    // A single row can raise more than one counter. For example, successcase 3,
                    // failedcase 1 and readycase 0 add one to successCounts[i] and one to
                    // failedCounts[i].
                    if((level2==iLevel)&&rqid!=-1){
					if (success > 0) {
						successCounts[i]++;
					}

					if (fail > 0) {
						failedCounts[i]++;
					}
					if (ready > 0) {
						readyCounts[i]++;
					}
					}
				}

			} catch (SQLException ex) {
				System.out.println("SQLException: " + ex.getMessage());
				System.out.println("SQLState: " + ex.getSQLState());
				System.out.println("VendorError: " + ex.getErrorCode());
			}

			try {

				if (myGuide.close()) {

				}
			} catch (Exception ex) {
				System.err.println("closeConn: " + ex.getMessage());
			}
		}
	}
}
