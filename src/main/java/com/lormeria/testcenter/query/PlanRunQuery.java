/*
 * Finds the run ids of one plan whose time span overlaps a date window, storing them in static
 * fields shared by all callers. findRunIds uses the project id set through the ProjectQueryBase
 * constructor, so an instance must exist first. It joins planlog with allrun for the project,
 * keeps rows whose planname equals the plan, and counts a row only if its start to finish span
 * overlaps the window. Matches fill runIds from index 0 to runCount-1, while planFound and inRange
 * report whether the plan appeared and whether its last row overlapped.
 */
package com.lormeria.testcenter.query;

import java.sql.ResultSet;
import com.lormeria.testcenter.db.DatabaseConnection;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;

public class PlanRunQuery extends ProjectQueryBase
{	
	/**
	 * Starts with room for 100 run ids and grows when more matching runs are found. Shared static
	 * state, so concurrent callers overwrite each other's results.
	 */
	public static String[] runIds = new String[100];
	
	public static int runCount = 0;
	/**
	 * Holds the result for the last matching row only, not for all of them.
	 */
	public static boolean inRange = false;
    /**
     * findRunIds never resets it, so once true it stays true for later calls.
     */
    public static boolean planFound = false;
    
	public PlanRunQuery(String pid)
	{
		super(pid);
	}
	
	public static void printProjectId()
	{
		// Prints the project id shared by every query class, as last set by any of their
		// constructors.
		System.out.println(projectId);
	}
	
    public static void findRunIds(String plan, String stime, String etime)
    {
        ResultSet rs = null;
        
        DatabaseConnection dc = new DatabaseConnection();
        
        // Every slot becomes empty text, so unused slots read as empty rather than null.
        Arrays.fill(runIds, "");

        // A missing plan becomes one space, so the equals test below never meets null and matches
        // only a planname of a single space.
        if ( plan == null || plan.equals("") ) {
			plan = " ";
		}

        /* Parse date */
        SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd");
        
        Date startDate, endDate;
        startDate = new Date();
        endDate = new Date();
        
        try
        {
            // yyyy-MM-dd parses to midnight of that day; if either string fails, any date not yet
            // parsed keeps the current time set above.
            startDate = formatter2.parse( stime );
            endDate = formatter2.parse( etime );
        }
        catch ( Exception e )
        {
            System.out.println( "unparseable using "+ formatter2 );
        }        
        
        runCount = 0;
        String query = "";
        try
        {
        	query = "select * from planlog a,allrun b " +
				"where a.runid=b.runname and a.project_Id = '"+escapeSql(projectId)+"' and b.project_Id = '"+escapeSql(projectId)+"'";
        	// The query text is printed before it runs.
        	System.out.println(query);
        	rs = dc.executeQuery(query);
        	 
        	Date start;
            Date finish;
            while(rs.next())
            {
              start = rs.getDate("start");
              finish = rs.getDate("finish");
              
              if(plan.equals(rs.getString("planname"))){
            	  planFound =true;
            	  // When every slot is used the array doubles, e.g. 100 to 200, and the new slots
            	  // are filled with empty text like the rest.
            	  if (runCount == runIds.length) {
            		  runIds = Arrays.copyOf(runIds, runIds.length * 2);
            		  Arrays.fill(runIds, runCount, runIds.length, "");
            	  }
            	  // Written before the range check; runCount advances only for overlapping rows,
            	  // so a skipped row's id stays in the next free slot until a later match
            	  // overwrites it.
            	  runIds[runCount] = rs.getString("a.runid");
                  // A run overlaps unless it finished before the window opens or started after it
                  // closes; for a window from day 1 to day 10, a run from day 5 to day 12 counts.
                  if (startDate.after(finish) || endDate.before(start) )
                  {
                    //Not in range
                	  inRange = false;
                  }
                  else
                  {
                	/***************************************************
                	 * 将信息存入数组*/
                       
                  	runIds[runCount]=rs.getString("a.runid");
                  	                	 
                	/***************************************************/
                	
                	runCount++;
                	inRange = true;
                  }
              }
            }
            
            // Prints a message when the plan never appeared or its last row fell outside the
            // window.
            if(!inRange || !planFound){
            	System.out.println("时间选择错误或者该时间段没有相应的测试ID");
            }
                        
        }
        catch (SQLException ex) {
            // handle any errors
            System.out.println("SQLException: " + ex.getMessage());
            System.out.println("SQLState: " + ex.getSQLState());
            System.out.println("VendorError: " + ex.getErrorCode());
        }
        try
        {
            // Closing runs even after an SQLException; errors from close only go to stderr.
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
