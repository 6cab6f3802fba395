/*
 * Loads the cases of one set in the current project into static arrays shared by all callers,
 * mapping each numeric case_state to success, failed or ready. The project id comes from the
 * ProjectQueryBase constructor, so an instance has to be created before loadCases runs.
 */
package com.lormeria.testcenter.query;

import java.sql.ResultSet;
import com.lormeria.testcenter.db.DatabaseConnection;

import java.sql.SQLException;

public class SetCaseQuery extends ProjectQueryBase
{
	public static String[] caseNames = new String[100];
	public static String[] caseStates = new String[100];
	public static int caseCount = 0;
	
	public SetCaseQuery(String pid)
	{
		super(pid);
	}
	
	public static void loadCases(String name)
    {		
        ResultSet rs = null;
        
        DatabaseConnection dc = new DatabaseConnection();

        // A missing name is replaced with a fixed set name so the query still runs.
        if ( name == null || name.equals("") ) {
			name = "1111";
		}
        
        caseCount = 0;
        
		int stateval = 0;
        try
        {
        	// Starts at -1 and is raised before each write, so the first row lands at 0 and
        	// caseCount always equals index plus one.
        	int index =-1;
        	
            rs = dc.executeQuery(
            		"select * from allrun_set " +
            		"where set_name = " +"'"+escapeSql(name)+"'"+ " and project_Id ="+"'"+escapeSql(projectId)+"'");        	 
            while(rs.next())
            {
            	index++;
            	caseNames[index] = rs.getString("case_name");
            	caseCount++;
            	// 2 is success and 1 or 3 is failed; anything else, including the 0 that getInt
            	// returns for SQL NULL, is ready.
            	stateval = rs.getInt("case_state");
            	if(stateval == 2)
            	{
            		caseStates[index] = "success";
            	}else if(stateval == 1 || stateval == 3)
            	{
            		caseStates[index] = "failed";
            	}else
            	{
            		caseStates[index] = "ready";
            	}           	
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
            // Closing runs even after an SQLException; errors from close are printed to stderr.
            if (dc.close())
            {
            }
        }
        catch (Exception e)
               {
                System.err.println("closeConn: " + e.getMessage());
        }
    }
}
