/*
 * Classifies each requirement-linked log row of one set at a given level as success, ready or
 * failed. It then looks up each kept row's requirement name and reports the success share as a
 * percentage string. Results are public static fields indexed by kept row and are overwritten on
 * every call.
 */
package com.lormeria.testcenter.query;

import java.sql.ResultSet;
import com.lormeria.testcenter.db.DatabaseConnection;

import java.sql.SQLException;
import java.util.Arrays;

public class RunSummary extends ProjectQueryBase {
	public static int[] successCases = new int[100];
	public static int[] failedCases = new int[100];
	public static int[] readyCases = new int[100];
	public static int caseCount;
	public static int successCount;
	public static int failedCount;
	public static int readyCount;
	public static String percent = new String();
	public static String[] requirementNames = new String[100];

	public RunSummary(String project_id) {
		super(project_id);
	}
	/**
	 * A null or non-numeric level makes parseInt throw NumberFormatException. More than 100 kept
	 * rows overruns the per-row arrays.
	 */
	public static void computeSummary(String set_name,String level) {
		DatabaseConnection myGuide = new DatabaseConnection();
		//解析级别
		int iLevel = Integer.parseInt(level);
		Arrays.fill(successCases, 0);
		Arrays.fill(failedCases, 0);
		Arrays.fill(readyCases, 0);
		
		//统计级别为iLevel的需求执行成功、失败、挂起情况
		int[] rqids = new int[100];
		caseCount = 0;
		successCount = 0;
		failedCount = 0;
		readyCount = 0;
		try {
			String sql="select * from allrun_requirementlog where set_name ='"+escapeSql(set_name)+"' and project_id ='"+escapeSql(projectId)+"'";
			ResultSet rs = myGuide.executeQuery(sql);
			while (rs.next()) {
				int rqid;
				int level2 = rs.getInt("level");
				
				int success = rs.getInt("successcase");
				int fail = rs.getInt("failedcase");
				int ready = rs.getInt("readycase");
				rqid=rs.getInt("rqid");
				
				// A kept row counts as success only when successcase is positive and the other two
				// are zero. It counts as ready only when readycase alone is positive. Anything
				// else falls to failed, including all zeros or success 2 with ready 1, so each
				// kept row lands in exactly one bucket.
				if (iLevel == level2&&rqid!=-1) {
					
					// 成功用例
					if ((success > 0) && (fail == 0) && (ready == 0))
	
					{
						successCases[caseCount]=successCases[caseCount]+1;
						successCount++;
					}
	
					// 挂起用例
					else if ((ready > 0) && (fail == 0) && (success == 0)) {
						readyCases[caseCount]= readyCases[caseCount]+1;
						readyCount++;
					}
	
					// 失败用例
					else {
						failedCases[caseCount]= failedCases[caseCount]+1;
						failedCount++;
					}
				
					rqids[caseCount] = rqid;
					caseCount++;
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

		// 获取测试规约名称

		for (int i = 0; i <caseCount; i++) {
			try {
				String sql="select * from requirement where project_Id='"+escapeSql(projectId)+"'";
				ResultSet rs = myGuide.executeQuery(sql);
				// Each kept row rescans the project's requirement table. The last row with a
				// matching rqid wins, and a row with no match keeps the name from an earlier call.
				while (rs.next()) {
					int a = rs.getInt("rqid");
					if (rqids[i] == a) {
						requirementNames[i] =rs.getString("name");
					}
				}
			}

			catch (SQLException ex) {
				System.out.println("SQLException: " + ex.getMessage());
				System.out.println("SQLState: " + ex.getSQLState());
				System.out.println("VendorError: " + ex.getErrorCode());
			}
		}
		try {
			if (myGuide.close()) {

			}
		} catch (Exception ex) {
			System.err.println("closeConn: " + ex.getMessage());
		}

		// 计算覆盖率
		int suc_case = 0;
		double rate_case = 0;
		int suc_c = successCount;
		int case_c = caseCount;
		// The int cast truncates, so 3 successes among 4 kept rows give 75%, and 2 of 3 give 66%.
		// With no kept rows, 0/0 is NaN, which casts to 0 and gives 0%.
		rate_case = suc_c * 1.0 / case_c;
		suc_case = (int) (rate_case * 100);
		percent=String.valueOf(suc_case)+"%";
	}

}
