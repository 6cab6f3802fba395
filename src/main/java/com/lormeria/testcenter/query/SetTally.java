/*
 * Sums requirement log counts per named run. Each entry of the sets argument is matched against
 * run names from allrun rows joined to testplan by set name. The matching run's runtime table is
 * then totalled across all its allrun_requirementlog rows, with no level filter. Results sit in
 * public static arrays indexed like the argument, and setCount equals its length.
 */
package com.lormeria.testcenter.query;

import java.sql.ResultSet;
import com.lormeria.testcenter.db.DatabaseConnection;

import java.io.UnsupportedEncodingException;
import java.sql.SQLException;
import java.util.Arrays;

public class SetTally extends ProjectQueryBase {
	public static int setCount;
	public static String[] labels = new String[10];
	public static int[] successComs = new int[100];
	public static int[] failedComs = new int[100];
	public static int[] readyComs = new int[100];
	public static int[] successCounts = new int[100];
	public static int[] failedCounts = new int[100];
	public static int[] readyCounts = new int[100];

	public SetTally(String project_id) {
		super(project_id);
	}

	public static void tallySets(String[] sets) {
		DatabaseConnection myGuide = new DatabaseConnection();
		String[] runtimetables = new String[100];
		String[] testsets = new String[100];

		Arrays.fill(successCounts, 0);
		Arrays.fill(failedCounts, 0);
		Arrays.fill(readyCounts, 0);
		Arrays.fill(successComs, 0);
		Arrays.fill(failedComs, 0);
		Arrays.fill(readyComs, 0);

		setCount = 0;
		setCount = sets.length;
		// Index 0 is pre-seeded, so if sets[0] matches no run, its testset check still passes and
		// the log query runs against the table name run_.
		runtimetables[0] = "run_";
		testsets[0] = "set";
		for (int i = 0; i < setCount; i++) {

			try {
				String sqlset = "select * from testplan a,allrun b where a.name=b.setname and a.project_Id = '"
						+ escapeSql(projectId) + "' and b.project_Id = '" + escapeSql(projectId) + "'";
				ResultSet rs = myGuide.executeQuery(sqlset);
				while (rs.next()) {

					String a = rs.getString("runname");
					String ss = null;
					// Reinterprets the argument's characters as ISO-8859-1 bytes and decodes them
					// as GB2312 before comparing. The last joined row whose runname equals the
					// result wins.
					try {
						// 将ISO-8859-1编码的运行名转为GB2312
						ss = new String(sets[i].getBytes("ISO-8859-1"), "GB2312");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}

					if (ss.equals(a)) {
						runtimetables[i] = rs.getString("runtimetable");
						testsets[i] = rs.getString("testset");
					}
				}
				String a = new String();
				// Entries above index 0 with no matching run stay null, as do entries whose
				// testset is empty. These are skipped with only a printed marker, leaving their
				// sums at 0.
				if (testsets[i] != null && !(testsets[i].equals(a))) {
					sqlset = "select * from allrun_requirementlog" + " where set_Name = '" + runtimetables[i]
							+ "' and project_Id='" + escapeSql(projectId) + "'";
					rs = myGuide.executeQuery(sqlset);
					while (rs.next()) {

						successCounts[i] = successCounts[i] + rs.getInt("successcase");
						failedCounts[i] = failedCounts[i] + rs.getInt("failedcase");
						readyCounts[i] = readyCounts[i] + rs.getInt("readycase");
						successComs[i] = successComs[i] + rs.getInt("successcom");
						failedComs[i] = failedComs[i] + rs.getInt("failedcom");
						readyComs[i] = readyComs[i] + rs.getInt("readycom");
					}
				} else
					System.out.println("==========>结束");
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
			try {

				if (myGuide.close()) {

				}
			} catch (Exception ex) {
				System.err.println("closeConn: " + ex.getMessage());
			}

		}
	}

	public static void ignoreSets(String[] sets) {
		
	}

}
