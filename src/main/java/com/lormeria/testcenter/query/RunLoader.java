/*
 * Loads every run of one set for the superclass's static projectId into parallel static arrays. It
 * then reads the highest requirement level recorded for the first run's runtime table into
 * maxLevel.
 */
package com.lormeria.testcenter.query;

import java.sql.ResultSet;
import com.lormeria.testcenter.db.DatabaseConnection;

import java.sql.SQLException;

public class RunLoader extends ProjectQueryBase {
	public static String[] runtimeTables = new String[100];
	public static String[] runNames = new String[100];
	public static int runCount;
	public static int maxLevel;

	public RunLoader(String project_id) {
		super(project_id);
	}

	
	/**
	 * Runs are stored in result order, runCount counts them, and more than 100 runs overruns the
	 * arrays. With no runs, the level query uses whatever runtimeTables[0] still holds from an
	 * earlier call, or null. maxLevel starts at 0, so an empty log or only negative levels leave
	 * it at 0.
	 */
	public static void loadSet(String set_name) {
		DatabaseConnection myGuide = new DatabaseConnection();
		
		runCount = 0;
		try {
			//查询该项目下指定定制的所有测试执行
			String sql = "select * from allrun where project_id = '" + escapeSql(projectId)+ "' and setname='" + escapeSql(set_name)+"'";
			System.out.println(sql);
			ResultSet rs = myGuide.executeQuery(sql);
			while (rs.next()) {
				runtimeTables[runCount] = rs.getString("runtimetable");
				runNames[runCount] = rs.getString("runname");
				
				runCount++;
			}
			
			//获取第一套运行的最大级别
			sql = "select * from allrun_requirementlog " + "where set_name = '"+runtimeTables[0]+"'"+ " and project_id = '" + escapeSql(projectId) + "'";
			System.out.println(sql);
			rs = myGuide.executeQuery(sql);
			maxLevel=0;
			while (rs.next()) {
				int level = rs.getInt("level");
				if(maxLevel<level)
				    maxLevel = level;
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

	public static void ignoreRuns(String[] runs){
		
		
	}

}
