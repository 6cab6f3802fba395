/*
 * Loads three things into public static fields: one run's header details, the highest requirement
 * level in its runtime table, and the names of its type-0 cases whose state is 1 or 3. The runtime
 * table found by the first query drives the other two queries. A run with no allrun row therefore
 * leaves the table name and every header field as an earlier call set them.
 */
package com.lormeria.testcenter.query;

import com.lormeria.testcenter.db.DatabaseConnection;

import java.sql.ResultSet;
import java.sql.SQLException;

public class RunReport extends ProjectQueryBase {
	public static String[] caseNames = new String[100];
	public static int caseCount;
	public static int maxLevel;
	public static String startTime = "";
	public static String finishTime = "";
	public static String setName = "";
	public static String setVersion = "";
	public static String description = "";
	public static String runner = "";
	public static String runtimeTable = "";

	public RunReport(String project_id) {
		super(project_id);
	}

	public static void loadRun(String run) {
		DatabaseConnection myGuide = new DatabaseConnection();

		try {
			String sqlruntimetable = "select * from allrun " + "where project_id = '" + escapeSql(projectId) + "' "
					+ "and runname='" + escapeSql(run) + "'";
			System.out.println("run report:" + sqlruntimetable);
			ResultSet rs = myGuide.executeQuery(sqlruntimetable);
			while (rs.next()) {
				// runtimeTable changes only on an exact, case-sensitive Java match. The header
				// fields below are copied from every row, so with several rows the last one wins.
				if (run.equals(rs.getString("runname")))
					runtimeTable = rs.getString("runtimetable");
				startTime = rs.getString("start");
				finishTime = rs.getString("finish");
				setName = rs.getString("setName");
				setVersion = rs.getString("setVersion");
				description = rs.getString("description");
				runner = rs.getString("runner");
				// Null or empty header values become three spaces, so a matched row never leaves a
				// header field null or empty.
				if ((startTime == null) || (startTime.equals(""))) {
					startTime = "   ";
				}
				if ((finishTime == null) || (finishTime.equals(""))) {
					finishTime = "   ";
				}
				if ((setName == null) || (setName.equals(""))) {
					setName = "   ";
				}
				if ((setVersion == null) || (setVersion.equals(""))) {
					setVersion = "   ";
				}
				if ((description == null) || (description.equals(""))) {
					description = "   ";
				}
				if ((runner == null) || (runner.equals(""))) {
					runner = "   ";
				}

			}

			String sqlrequirementlog = "select * from allrun_requirementlog " + "where project_id = '" + escapeSql(projectId)
					+ "' " + "and set_name='" + runtimeTable + "'";
			System.out.println("run report:" + sqlrequirementlog);
			rs = myGuide.executeQuery(sqlrequirementlog);
			// Reset before scanning, so an empty log gives 0.
			maxLevel = 0;
			while (rs.next()) {
				int level = rs.getInt("level");
				if (maxLevel < level)
					maxLevel = level;
			}

			String sql = "select * from allrun_caselog where type = 0 " + "and project_id = '" + escapeSql(projectId) + "' "
					+ "and set_name='" + runtimeTable + "'";
			rs = myGuide.executeQuery(sql);
			caseCount = 0;
			// caseNames holds 100 entries. caseCount counts only rows with state 1 or 3, and more
			// such rows than that overruns the array.
			while (rs.next()) {
				int state = rs.getInt("state");
				if ((state == 3) || (state == 1)) {

					caseNames[caseCount] = rs.getString("case_name");
					caseCount++;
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

}
