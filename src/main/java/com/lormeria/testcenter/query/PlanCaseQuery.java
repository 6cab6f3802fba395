/*
 * Loads the cases of one test run into static arrays shared by every caller. loadPlanCases reads
 * the project id that the ProjectQueryBase constructor stored, so an instance must be created
 * first. It finds the run in testplan joined with allrun, reads allrun_set for the run's
 * runtimetable set, and for each row found queries allrun_set again by that row's set name,
 * appending every returned case with its state text and set name. Results sit in planCaseNames,
 * planCaseStates and planCaseSets at indices 0 to planCaseCount-1, and planSetName holds the
 * matched set name.
 */
package com.lormeria.testcenter.query;

import java.sql.ResultSet;
import com.lormeria.testcenter.db.DatabaseConnection;

import java.sql.SQLException;

public class PlanCaseQuery extends ProjectQueryBase
{
	/**
	 * planCaseNames holds 100 entries, the same as its companion arrays.
	 */
	public static String[] planCaseNames = new String[100];
	/**
	 * Each entry is success, failed or ready, at the same index as its name in planCaseNames.
	 */
	public static String[] planCaseStates = new String[100];
	/**
	 * Number of filled slots in the three arrays; loadPlanCases sets it to zero before reading.
	 */
	public static int planCaseCount;
	public static String[] planCaseSets = new String[100];
	/**
	 * Set only when a run matches, so otherwise it keeps the value from an earlier call.
	 */
	public static String planSetName;
	
	public PlanCaseQuery(String pid)
	{
		super(pid);
	}
	
	
	public static void loadPlanCases(String id)
    {
		ResultSet rs = null;
        
        DatabaseConnection dc = new DatabaseConnection();
        
        String testSet = new String();         
        String runTimeTable = new String();
        
        String[] allRunCaseNames = new String[100];
        String[] allRunCaseSets = new String[100];
        
        planCaseCount = 0;
        
        int allRunCount = 0;
		int stateval = 0;
        try
        {
        	
            // Every joined row of the project is read; when several rows have a runname equal to
            // id, the values from the last one are kept.
            rs = dc.executeQuery(
            "select * from testplan a,allrun b " +  		
            		"where a.name=b.setname and a.project_Id = '"+escapeSql(projectId)+"' and b.project_Id = '"+escapeSql(projectId)+"'");
            while(rs.next())
            {
                 if(id.equals(rs.getString("runname"))){
                	planSetName = rs.getString("setName");
                	runTimeTable = rs.getString("runtimetable");
                	testSet = rs.getString("testset");
                 }
            }
            
            String startTime = new String();
            // testSet stays empty when no row matched, which skips the case lookup and prints a
            // message instead.
            if(!testSet.equals(""))
            {
            	// The lookup filters on runtimetable, not testset; testset only decides whether
            	// the lookup runs at all.
            	rs = dc.executeQuery(
                		"select * from allrun_set " +
                		"where project_Id = "+"'"+escapeSql(projectId)+"'"+" and set_Name =" +"'"+escapeSql(runTimeTable)+"'");
            	int index1 =0;
            	while(rs.next())
            	{
            		allRunCount ++;
            		allRunCaseNames[index1] = rs.getString("case_name");
            		allRunCaseSets[index1] = rs.getString("set_Name");
                	index1++;
            	}
            	
            	// Each stored set name is queried again and its rows are appended, so
            	// planCaseCount keeps growing across iterations instead of restarting.
            	for(int index2=0;index2<allRunCount;index2++)
            	{
            		rs = dc.executeQuery(
                    		"select * from allrun_set " +
                    		"where project_Id = "+"'"+escapeSql(projectId)+"'"+" and set_Name =" +"'"+escapeSql(allRunCaseSets[index2])+"'");
                	
                	int index =-1;
                	while(rs.next())
                    {
                		planCaseNames[planCaseCount] = rs.getString("case_name");
                    	// getInt returns 0 for a SQL NULL, which falls through to ready; 2 maps to
                    	// success and 1 or 3 to failed, the | evaluating both comparisons.
                    	stateval = rs.getInt("case_state");
                    	if(stateval == 2)
                    	{
                    		planCaseStates[planCaseCount] = "success";
                    	}else if(stateval == 3|stateval ==1)
                    	{
                    		planCaseStates[planCaseCount] = "failed";
                    	}else
                    	{
                    		planCaseStates[planCaseCount] = "ready";
                    	}
                    	planCaseSets[planCaseCount] = rs.getString("set_name");
                    	planCaseCount++;
            		}
            	}
            	
            }else{
            	System.out.println("测试集已经不存在");
            }
        }
        catch (SQLException ex)
        {
            // handle any errors
            System.out.println("SQLException: " + ex.getMessage());
            System.out.println("SQLState: " + ex.getSQLState());
            System.out.println("VendorError: " + ex.getErrorCode());
        }
        //close the connection
		try
        {
            // Closing runs even after an SQLException because the catch above only logs; a failure
            // while closing is printed to stderr.
            if (dc.close())
            {
            }
        }
        catch (Exception e)
               {
                System.err.println("closeConn: " + e.getMessage());
        }
    }
	
	public static void main(String[] args)
    {	
	}
}
