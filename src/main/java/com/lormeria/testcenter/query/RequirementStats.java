/*
 * Builds per-requirement execution statistics for one run set and level and publishes them only
 * through public static fields, so callers read those fields after buildStats returns, and each
 * call overwrites the previous results. A first pass scans allrun_requirementlog for the
 * superclass's static projectId and keeps rows linked to a requirement at the requested level. A
 * second pass fills requirementNames by matching each kept row's rqid in the requirement table. A
 * last pass turns the stored counts into truncated percentage strings. Index i in every array
 * refers to the same kept row.
 */
package com.lormeria.testcenter.query;

import com.lormeria.testcenter.db.DatabaseConnection;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;

public class RequirementStats extends ProjectQueryBase {
	/**
	 * Holds the name for kept row i. A slot changes only when a matching requirement with a
	 * non-null name is found, so a row with no match keeps the name left by an earlier call.
	 */
	public static String[] requirementNames = new String[100];
	/**
	 * Counts the kept rows. Only indexes below it are valid in the per-row arrays, and more than
	 * 100 kept rows overruns them.
	 */
	public static int rowCount;
	/**
	 * Each kept row touches only its own slot, and at most once, so these entries end up 0 or 1.
	 * They mark whether that row's successcase, failedcase or readycase was positive.
	 */
	public static int[] successCaseCounts = new int[100];
	public static int[] failedCaseCounts = new int[100];
	public static int[] readyCaseCounts = new int[100];
	public static int[] successCasesLast = new int[100];
	public static int[] failedCasesLast = new int[100];
	public static int[] readyCases = new int[100];
	public static int[] totalCases = new int[100];
	public static int[] successComs = new int[100];
	public static int[] failedComs = new int[100];
	public static int[] readyComs = new int[100];
	public static int[] totalComs = new int[100];
	public static int[] activeCases = new int[100];
	public static int[] activeComs = new int[100];
	public static String[] casePercents = new String[100];
	public static String[] comPercents = new String[100];
	public static String[] successPercents = new String[100];
	public static int failedLinked;
	public static int readyLinked;
	public static int successTotal;
	public static int successComTotal;
	public static int failedTotal;
	public static int failedComTotal;
	public static int totalComTotal;
	public static int readyComTotal;
	public static int totalCaseTotal;
	public static int readyTotal;
	public static int matchCount;

	public RequirementStats(String project_id) {
		super(project_id);
	}

	public static void buildStats(String set_name, String level) {
		DatabaseConnection myGuide = new DatabaseConnection();

		totalCaseTotal = 0;
		readyTotal = 0;
		successTotal = 0;
		successComTotal = 0;
		failedTotal = 0;
		failedComTotal = 0;
		totalComTotal = 0;
		readyComTotal = 0;

		// A null or empty level means level 0, and a null or empty set name means arconsole. A
		// non-numeric level makes parseInt throw NumberFormatException before any query runs.
		if ((level == null) || (level.equals(""))) {
			level = "0";
		}
		if ((set_name == null) || (set_name.equals(""))) {
			set_name = "arconsole";
		}

		int iLevel = Integer.parseInt(level);

		// 初始化准备
		int sameVersionCount = 0;
		int success, fail, ready, rqid, level1 = 0, successtime = 0;

		int[] rqids = new int[100];

		// Only these arrays are zeroed here. The com, total, active and percent arrays are
		// overwritten below for every index under the new rowCount.
		rowCount = 0;
		Arrays.fill(successCaseCounts, 0);
		Arrays.fill(failedCaseCounts, 0);
		Arrays.fill(readyCaseCounts, 0);
		Arrays.fill(successCasesLast, 0);
		Arrays.fill(failedCasesLast, 0);
		Arrays.fill(readyCases, 0);
		matchCount = 0;
		failedLinked = 0;
		readyLinked = 0;

		try {
			String sql = "select * from allrun_requirementlog " + "where set_name = '" + escapeSql(set_name) + "'"
					 + " and project_Id = '" + escapeSql(projectId) + "'";
			ResultSet rs = myGuide.executeQuery(sql);

			while (rs.next()) {
				level1 = rs.getInt("level");
				success = rs.getInt("successcase");
				fail = rs.getInt("failedcase");
				ready = rs.getInt("readycase");
				rqid = rs.getInt("rqid");
				// Rows with rqid -1 or another level are dropped entirely. They get no slot and
				// add nothing to the totals.
				if ((rqid != -1) && (iLevel == level1)) {
					sameVersionCount = 1;
					if (success > 0) {
						successCaseCounts[rowCount]++;
						successCasesLast[rowCount] = success;
					}
					if (fail > 0) {
						failedCaseCounts[rowCount]++;
						failedCasesLast[rowCount] = fail;
						if (rqid != -1)
							failedLinked++;
					}
					if (ready > 0) {
						readyCaseCounts[rowCount]++;
						readyCases[rowCount] = ready;
						if (rqid != -1)
							readyLinked++;
					}

					successComs[rowCount] = rs.getInt("successcom");
					failedComs[rowCount] = rs.getInt("failedcom");
					readyComs[rowCount] = rs.getInt("readycom");
					totalComs[rowCount] = rs.getInt("totalcom");
					totalCases[rowCount] = rs.getInt("totalcase");
					rqids[rowCount] = rs.getInt("rqid");
					rowCount++;
					// The totals add the raw column values, not the 0/1 flags, so three kept rows
					// with successcase 4, 0 and 2 give successTotal 6.
					successTotal += rs.getInt("successcase");
					successComTotal += rs.getInt("successcom");
					failedTotal += rs.getInt("failedcase");
					failedComTotal += rs.getInt("failedcom");
					readyTotal += rs.getInt("readycase");
					readyComTotal += rs.getInt("readycom");
					totalCaseTotal += rs.getInt("totalcase");
					totalComTotal += rs.getInt("totalcom");
				}
			}

			System.out.println("案例没有对应需求");

		} catch (SQLException ex) {
			System.out.println("SQLException: " + ex.getMessage());
			System.out.println("SQLState: " + ex.getSQLState());
			System.out.println("VendorError: " + ex.getErrorCode());
		} finally {
			try {

				if (myGuide.close()) {

				}
			} catch (Exception ex) {
				System.err.println("closeConn: " + ex.getMessage());
			}
		}

		// 获取测试规约名称

		for (int i = 0; i < rowCount; i++) {

			try {
				// Each kept row triggers a full scan of the project's requirement table. When
				// several rows share the kept row's rqid, the last non-null name read wins.
				String sql = "select * from requirement where project_Id = '" + escapeSql(projectId)+"'";

				ResultSet rs = myGuide.executeQuery(sql);
				while (rs.next()) {
					rqid = rs.getInt("rqid");
					if (rqids[i] == -1) {
						requirementNames[i] = "未对应需求";
					}
					if (rqids[i] == rqid) {
						if (rs.getString("name") != null) {
							requirementNames[i] = rs.getString("name");

							System.out.println("rqname[" + i + "]" + "===============" + requirementNames[i]);
						}
					}
				}
			} catch (SQLException ex) {
				System.out.println("SQLException: " + ex.getMessage());
				System.out.println("SQLState: " + ex.getSQLState());
				System.out.println("VendorError: " + ex.getErrorCode());
			} finally {
				try {

					if (myGuide.close()) {

					}
				} catch (Exception ex) {
					System.err.println("closeConn: " + ex.getMessage());
				}
			}
		}
		// 计算成功比例
		double[] rateCases = new double[100];
		double[] rateComs = new double[100];
		double[] rateSuccess = new double[100];

		int[] sucCases = new int[100];
		int[] sucComs = new int[100];
		int[] sucSuccess = new int[100];
		// Active means not in the ready state. With totalcase 20 and readycase 5, the active count
		// is 15, so casePercents reads 75%. With successcase 12 of 20, successPercents reads 60%.
		for (int i = 0; i < rowCount; i++) {
			activeCases[i] = totalCases[i] - readyCases[i];
			activeComs[i] = totalComs[i] - readyComs[i];
			rateCases[i] = activeCases[i] * 1.0 / totalCases[i];
			rateComs[i] = activeComs[i] * 1.0 / totalComs[i];
			rateSuccess[i] = successCasesLast[i] * 1.0 / totalCases[i];
			// The int cast truncates, so 2 of 3 gives 66% rather than 67%. A zero total yields a
			// NaN or infinite rate, which the cast turns into 0 or an extreme int value.
			sucCases[i] = (int) (rateCases[i] * 100);
			casePercents[i] = String.valueOf(sucCases[i]) + "%";
			sucComs[i] = (int) (rateComs[i] * 100);
			comPercents[i] = String.valueOf(sucComs[i]) + "%";
			sucSuccess[i] = (int) (rateSuccess[i] * 100);
			successPercents[i] = String.valueOf(sucSuccess[i]) + "%";
		}
	}
}
