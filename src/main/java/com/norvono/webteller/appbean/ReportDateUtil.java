/*
 * Builds text dates for the previous calendar month from the current default-zone clock. It gives
 * yyyy-MM-dd strings for the first and last day, or the yyyy-MM- prefix they share.
 */
package com.norvono.webteller.appbean;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ReportDateUtil {
	
	
	public static String getFirstDayOfLastMonth(){
		
		  String firstDay = "";
		  // Appends day 01 to the yyyy-MM- prefix from getLastMonth.
		  firstDay=getLastMonth()+"01";	
		  return firstDay;
		  
	 }
	
	public static String getLastDayOfLastMonth(){
		
		  String lastDay = "";
		  String lastMonth = "";
		  
         Calendar cale = Calendar.getInstance();
         cale.add(Calendar.MONTH,-1);
         // getActualMaximum gives the real length of the previous month: 28 or 29 for February, 30
         // or 31 otherwise.
         int lastDay_DATE=cale.getActualMaximum(Calendar.DAY_OF_MONTH);
         lastDay=Integer.toString(lastDay_DATE);
         
	  lastDay=getLastMonth()+lastDay;	
		  return lastDay;
		  
	 }
	
	
	public static String getLastMonth(){
		
		  String lastDay = "";
		  String lastMonth = "";
		  String nowDate = "";
		  
         Calendar cale = Calendar.getInstance();
         cale.add(Calendar.MONTH,-1);
        Date theDate =cale.getTime();

       //输出格式化的日期
        SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");

        nowDate = sdfDate.format(theDate);

        int len=nowDate.length();
        // Dropping the last two characters removes the day and leaves the trailing hyphen that
        // callers append a day to.
        lastMonth=nowDate.substring(0,len-2);
        return lastMonth;
		  
   }
}
