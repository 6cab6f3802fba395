/*
 * Loads the log lines, image names and error message recorded for one set and comname of the
 * current project into static fields shared by all callers. loadSetResults runs three queries with
 * the same set, project and comname filter, against allrun_set_log, allrun_set_img and
 * allrun_set_err in that order. The project id comes from the ProjectQueryBase constructor, which
 * must run first.
 */
package com.lormeria.testcenter.query;

import java.sql.ResultSet;
import java.util.Arrays;
import com.lormeria.testcenter.db.DatabaseConnection;

import java.sql.SQLException;

public class SetResultQuery extends ProjectQueryBase
{
	/**
	 * Up to 100 log lines; more rows overflow that array. The image name array grows as needed.
	 */
	public static String[] logMessages = new String[100];
	/**
	 * Starts with 10 slots; only the first imageCount entries belong to the latest load.
	 */
	public static String[] imageNames = new String[10];
	public static int logCount = 0;
	public static int imageCount = 0;
	public static boolean hasError = false;
	public static String errorMessage = new String();
	
	public SetResultQuery(String pid)
	{
		super(pid);
	}
	
	public static void loadSetResults(String com, String set)
	{
		ResultSet rs = null;
        
        DatabaseConnection dc = new DatabaseConnection();
        
        // The counts restart on each call but the arrays are not cleared, so entries past the
        // counts may hold older data.
        logCount = 0;
        imageCount = 0;
        
        // Only com gets a fixed fallback value; set is used as given.
        if ( com == null || com.equals("") ) {
        	com = "2222";
		}

		try
        {
			String query= "select * from allrun_set_log " +
				"where set_name = '"+escapeSql(set)+"' and project_id = '"+escapeSql(projectId)+"' and comname='"+escapeSql(com)+"'";
            rs = dc.executeQuery(query);
            
            while (rs.next())
            {
            	logMessages[logCount] = rs.getString("logmsg");
            	logCount++;
            }
            
            query= "select * from allrun_set_img " +
            		"where set_name = '"+escapeSql(set)+"' and project_id = '"+escapeSql(projectId)+"' and comname='"+escapeSql(com)+"'";
			rs = dc.executeQuery(query);
            
            while (rs.next())
            {
            	// Grows to twice the length plus one, e.g. 10 to 21 to 43; the extra one still
            	// lets an empty array grow.
            	if (imageCount >= imageNames.length) {
            		imageNames = Arrays.copyOf(imageNames, imageNames.length * 2 + 1);
            	}
            	imageNames[imageCount] = rs.getString("name");
            	imageCount++;
            }
            
            query= "select * from allrun_set_err " +
            		"where set_name = '"+escapeSql(set)+"' and project_id = '"+escapeSql(projectId)+"' and comname='"+escapeSql(com)+"'";
            
            // Reset only here, after the log and image queries, so an SQLException in either of
            // them leaves the earlier value.
            hasError = false;
            rs = dc.executeQuery(query);
            while (rs.next())
            {
            	// Each row overwrites the message, so the last row's text is kept; with no rows
            	// errorMessage keeps its previous value while hasError stays false.
            	errorMessage = rs.getString("errmsg");
            	hasError = true;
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
	
	public static void main(String[] args)
    {
	}
}
