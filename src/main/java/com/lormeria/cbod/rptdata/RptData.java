/*
 * Computes bug statistics for a project and date range from the bug tables, in two steps on one
 * instance and thread. A date method (getDefaultDate, getDayDate or getWeekDate) sets flag, sizes
 * the per-period arrays from dateindex and labels each period in bug_date. getData then counts
 * bugs submitted in the range per period, status, severity and reporter, adds running totals, and
 * loads status and severity maps keyed by code minus one. Results stay in public fields for
 * callers to read.
 */
package com.lormeria.cbod.rptdata;

import com.ralrivo.tc.dao.UserScopedDao;
import com.norvono.dbi.JdbcConnectionDAO;
import com.norvono.webteller.appbean.ReportDateUtil;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * Collects bug-report statistics for one project and date range. Each instance keeps its own
 * reporter, status and severity arrays, which each getData call overwrites.
 */
public class RptData extends UserScopedDao{
	/**
	 * Reporter tables, parallel by index: display name, login name and number of bugs in the
	 * range. Only slots below typenum are in use, with room for 100.
	 */
	public String[] bug_reporter = new String[100]; 
	public String[] bug_reporterId = new String[100];
	public int[] bug_rep_num = new int[100]; //次数
	
	//当前仿真状态
			//1新建 		
			//2确认	   2
			//3已指派 	 3
			//4正修改 	 4
			//5已修改 	 5
			//6拒绝  	 6
			//7重激活 	 7
			//8关闭	  	 8
			//9新特性 	 9
			//10同类问题关闭 10
			//11输错类     11
			//12不合理类   12
			//13失错类    13
			//14系统崩溃   14
			//15系统死锁   15

	public int[] bug_status=new int[130];
	
	/**
	 * Indexed by severity code minus one, so code 1 lands in slot 0; bug_status is indexed the
	 * same way by status code.
	 */
	public int[] bug_severity=new int[80]; 	//严重等级
	// 1：无仿真模块		2:OK,需AVO确认		3：FC		4：rev 不合理
	
	public int dateindex;
	/**
	 * A day label is yy-MM-dd and a week label yy-MM-dd~yy-MM-dd 23:59:59, so characters 0 to 7
	 * hold the start day and 9 to 16 the end day. Slots can stay null when a loop stops at the end
	 * date.
	 */
	public String[] bug_date;
	public int[] bug_date_data;
	public String[] bug_allstatus;
	public int[] bug_allstatus_data;
	public String  newDate=new String();
	public String  closeDate=new String();
	
	public static long distan;
	
	public HashMap<Integer, Object[]> AllstatusMap;
	public HashMap AllServirityMap;
	/**
	 * Sized to dateindex by allocateArrays: dayopen and dayclose count bugs opened or closed
	 * within one period, while allopen, allclose and allcount hold running totals up to and
	 * including it.
	 */
	public int[] allopen;   
	public int[] allclose;	
	public int[] dayopen;	
	public int[] dayclose;
	public int[] allcount;	
	public int   typenum; //typenum:报告人计数器
	/**
	 * True means bug_date holds weekly ranges, false means single days. getData reads it, so it
	 * must be set by the same date method that built bug_date. It is kept per request thread,
	 * because ReportChart reads it without an instance.
	 */
	public static ThreadLocal<Boolean> flag=ThreadLocal.withInitial(() -> false);
	
	//取日志
	Logger logger = Logger.getLogger(RptData.class);
	/**
	 * Requires a date method to have run first on this instance and thread, since it fills the
	 * arrays allocateArrays creates, which are null before then, and it reads flag. A null, empty
	 * or -1 project id means all projects; only SQLException is caught, and the connection is
	 * closed in finally either way.
	 */
	@SuppressWarnings("unchecked")
	public void getData(String project_Id,String bugtime,String startime){
		String filename=""; 
	
	    Arrays.fill(bug_reporter,"");
	    Arrays.fill(bug_rep_num, 0);

			Arrays.fill(bug_status,0);   
			Arrays.fill(bug_severity,0);	
			Arrays.fill(bug_date_data,0);	
			Arrays.fill(allopen, 0);
			Arrays.fill(allclose, 0);
			Arrays.fill(dayopen, 0);
			Arrays.fill(dayclose, 0);
			Arrays.fill(allcount, 0);
		String start="";
		String end="";

		
		// Only null falls back to last month's range here; an empty string is used as given,
		// whereas the date methods treat empty as missing too.
		if(bugtime!=null && startime !=null)
		{
			start=bugtime;
			end=startime;
		}
		else
		{
			start=ReportDateUtil.getFirstDayOfLastMonth();
			end=ReportDateUtil.getLastDayOfLastMonth(); 
		}
		start=escapeSql(start);
		end=escapeSql(end);
		if(project_Id == null || project_Id.equals(""))
			project_Id= "-1";
		JdbcConnectionDAO bugreportor = new JdbcConnectionDAO();
		try{
			String mainschema =describe(Integer.parseInt(project_Id));
			String sql = "";
			if(project_Id.equals("-1")) //全部项目
			{
				 sql = "select * from " +mainschema + ".user_table a , " +mainschema + ".bug_table b where a.id=b.reporter_id and b.date_submitted>='" +start+ "'"+" and b.date_submitted<='"+end+"'" ;
	
			}else{
				 sql = "select * from " +mainschema + ".user_table a , " +mainschema + ".bug_table b where a.id=b.reporter_id and b.project_id=" + Integer.parseInt(project_Id) +" and b.date_submitted>='" +start+ "'"+" and b.date_submitted<='"+end+"'" ;
			
			}
			logger.debug("..............sql:" + sql);
			ResultSet bug = bugreportor.executeQuery(sql);
			 
			  typenum = 0;
			  filename="";
			  String id = "";
			  String  allname="";
			  int temp = 1;
			  int num = 0;			  
			while(bug.next()){
				
				int status=bug.getInt("status");
				int server=bug.getInt("severity");
				newDate=bug.getString("date_submitted");
				// Characters 2 to 9 turn a yyyy-MM-dd timestamp into yy-MM-dd, the form of the
				// bug_date labels, so plain string comparison works.
				newDate=newDate.substring(2,10);
				
				closeDate =bug.getString("last_updated");
				closeDate=closeDate.substring(2,10);

				for(int i=0;i<dateindex;i++)
				{
					if(flag.get()){         //true 按周
						if((bug_date[i]!=null)){
							if(bug_date[i].length()==0)continue;
							String dateNew=bug_date[i].substring(0,8)+" 23:59:59";
							String dateNewEnd=bug_date[i].substring(9,17)+" 23:59:59";
							// The 8-character newDate sorts below "day 23:59:59" for the same day.
							// So a bug counts when submitted after the start day, or on it for the
							// first bucket, and up to and including the end day.
							String dayStart=bug_date[i].substring(0,8);
							// Week i ends on the day week i+1 starts, so this test puts a boundary
							// day in the earlier week only: with weeks A~B and B~C, a bug from day
							// B passes the first week's end test and fails the second week's start
							// test.
							if((newDate.compareTo(dateNew)>0||(i==0&&newDate.equals(dayStart)))&&newDate.compareTo(dateNewEnd)<=0) {
								bug_date_data[i]++;   //每日 or 每周输入信息的计数放在bug_date_data[]中
								dayopen[i]++;
							}
							if((closeDate.compareTo(dateNew)>0||(i==0&&closeDate.equals(dayStart)))&&closeDate.compareTo(dateNewEnd)<=0&&status==8) {
								dayclose[i]++;
							}
						}
					}else{   //按日
						
						if(newDate.equals(bug_date[i])){
							bug_date_data[i]++;
							dayopen[i]++;
						}
						if(closeDate.equals(bug_date[i])&&status==8){
							dayclose[i]++;
						}
					}
				}
				// Codes index the arrays directly as code minus one, so they must start at 1 and
				// stay within the array lengths.
				bug_severity[server-1]=bug_severity[server-1]+1;	//严重等级数组		
				bug_status[status-1]=bug_status[status-1]+1;		//当前状态数组			
				//bug_reporter	报上给bug的人							
				id=bug.getString("realname");
				int uid=bug.getInt("id");	
				filename=bug.getString("username");
				// The first row seeds slot 0 without counting; the search below then matches it
				// and adds the one count, so it is not counted twice.
				if(typenum==0)
				{
					bug_reporter[typenum]=id;
					bug_reporterId[typenum]=filename;	
					typenum++;	
				}
				
				// Matches on login name, not display name; a miss leaves temp at 0 and appends a
				// reporter with count 1. Example: logins x, y, x give x=2, y=1 and typenum 2.
				for(int i=0;i<typenum;i++)
				{
					if(bug_reporterId[i].equals(filename))
					{	
						bug_rep_num[i]++;
						temp=1;
						break;
					}
					else temp=0;
					
					
				}
				if(temp==0)
				{	
						typenum++;		
						bug_reporter[typenum-1]=id;
						bug_reporterId[typenum-1]=filename;						
						bug_rep_num[typenum-1]++;	
						
											
				}	
				
			}
				// Running totals; example: dayopen 2, 0, 3 gives allopen 2, 2, 5.
				for(int i=0;i<dateindex;i++)
				{
					allcount[i]=bug_date_data[i]+(i>0?allcount[i-1]:0);
					allopen[i]=dayopen[i]+(i>0?allopen[i-1]:0);
					allclose[i]=dayclose[i]+(i>0?allclose[i-1]:0);
				}
				
				// -1 (all projects) drops the project filter, as the bug query above does.
				String sql_allstatus="select count(*) count,name from "  + mainschema +".bug_table a left join (select distinct id,name from "+ mainschema +".status ) b on a.status = b.id where "+(project_Id.equals("-1") ? "1=1" : "a.project_Id='"+ project_Id +"'")+" and a.date_submitted>='" +start+ "'"+" and a.date_submitted<='"+end+"'" +" group by name";
				ResultSet rs_allstatus=bugreportor.executeQuery(sql_allstatus);
				Map aMap=new HashMap();
				while(rs_allstatus.next()){	
					aMap.put(rs_allstatus.getString("name"),rs_allstatus.getInt("count"));
				}
				// Grouping makes each status name appear once; the arrays follow HashMap order,
				// not status code, and keep their old contents, null on a fresh instance, when no
				// rows come back.
				int totalSize=aMap.size();

				if(totalSize>0){
					bug_allstatus=new String[totalSize];
					bug_allstatus_data=new int[totalSize];
					Iterator it=aMap.entrySet().iterator();
					int sit=0;
					while(it.hasNext()){
						Map.Entry pEntry=(Map.Entry)it.next();
						bug_allstatus[sit]=pEntry.getKey().toString();
						bug_allstatus_data[sit]=Integer.parseInt(pEntry.getValue().toString());
						sit++;
					}
				}
				
				
				// Each lookup row pairs a status description with its count from bug_status. The
				// map is created once and never cleared, so codes missing from this query keep
				// earlier values.
				String sql_allstatusMap="SELECT * FROM "  + mainschema +".tx_pklistmemo" +" t where plname = 'bug_table_status'" + " order by tx_value";
				ResultSet rs_allstatusMap=bugreportor.executeQuery(sql_allstatusMap);
				while(rs_allstatusMap.next()){	
					if(AllstatusMap == null)
					{
						AllstatusMap = new HashMap();
					}
					Object[] tem  =  new Object[2];
					tem[0] = rs_allstatusMap.getString("tx_desc");
					tem[1] = bug_status[rs_allstatusMap.getInt("tx_value") - 1] ;
					AllstatusMap.put(rs_allstatusMap.getInt("tx_value") - 1,tem);
				}
				// Severity descriptions come only from rows with project_id -1, whatever project
				// was asked for; the counts come from bug_severity.
				String sql_allserverMap="SELECT * FROM "  + mainschema +".tx_pklistmemo" +" t where plname = 'bug_table_severity' and project_id=" +Integer.parseInt("-1") + " order by tx_value";
				ResultSet rs_allserverMap=bugreportor.executeQuery(sql_allserverMap);
				while(rs_allserverMap.next()){	
					if(AllServirityMap == null)
					{
						AllServirityMap = new HashMap();
					}				
					Object[] tem  =  new Object[2];
					tem[0] = rs_allserverMap.getString("tx_desc");
					tem[1] = bug_severity[rs_allserverMap.getInt("tx_value") - 1];
					AllServirityMap.put(rs_allserverMap.getInt("tx_value") - 1,tem);
				}
				
				rs_allserverMap.close();		
		}catch( SQLException e){
			e.printStackTrace();
		}finally{
			bugreportor.closeAll();
		}
	}
	
	//转义拼入SQL字符串的反斜杠和单引号
	private static String escapeSql(String value)
	{
		// Backslashes are doubled, then single quotes: a'b\c becomes a''b\\c.
		if(value==null)
			return null;
		return value.replace("\\","\\\\").replace("'","''");
	}
	
	/**
	 * Chooses weeks when showDayDistance finds start and end more than 31 days apart, days
	 * otherwise. dateindex must be set beforehand: in day mode with distinct dates it gains one,
	 * so 30 yields 31 slots, and a negative result falls back to 30.
	 */
	public void getDefaultDate(String bugtime,String startime)
	{
		Date date=new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("yy-MM-dd");
		String time=sdf.format(date);
		String start="";
		String end="";
		SimpleDateFormat sDate=new SimpleDateFormat("yyyy-MM-dd");
		Date dNow=new Date();
		int tempindex =31;
		if((startime != null && !startime.equals("")) && 
				(bugtime != null && !bugtime.equals("")))
		{
			start=bugtime;
			end=startime; 
		}else
		{
			start=ReportDateUtil.getFirstDayOfLastMonth();
			end=ReportDateUtil.getLastDayOfLastMonth(); 
		}
		if(showDayDistance(start,end)>tempindex)
			flag.set(true);
		else flag.set(false);
		
		int j = getDateindex();
		try
		{
			// Start is parsed as yy-MM-dd and end as yyyy-MM-dd; now1 and end1 are the two
			// formatters' calendars, read after each parse, and a parse failure is only printed.
			dNow=sdf.parse(start);
		}catch(Exception oe)
		{
			oe.printStackTrace();
		}
		Calendar now1 = sdf.getCalendar();
		try{
			dNow=sDate.parse(end);
		}catch(Exception oe)
		{
			oe.printStackTrace();
		}
		Calendar end1 = sDate.getCalendar();
		dateindex=j;
		if(flag.get()==false && (!start.equals(end)))     //按日
			dateindex=j+1;
		if(dateindex<0)
		 dateindex=j=30;
		allocateArrays(dateindex);
		for(int i=0;i<dateindex;i++)
		{
			if(now1.compareTo(end1)>0) break;
			
			if(flag.get())         //按周
			{
				Date dNew = now1.getTime();
				now1.add(Calendar.DATE,7);
				Date dEnd = now1.getTime();
				if(end1.compareTo(now1)<=0)
					dEnd=end1.getTime();
				bug_date[i]=sdf.format(dNew) +"~" + sdf.format(dEnd)+" 23:59:59";  //bug_date存放每日或者每周的时间戳 
			}
			else
			{
				bug_date[i]=sdf.format(now1.getTime());// 为bug_date[i]赋值
				now1.add(Calendar.DATE,1);
			}
			now1.set(Calendar.DAY_OF_MONTH,now1.get(Calendar.DAY_OF_MONTH));
		}		
	}
	
	
	/**
	 * Same as getDefaultDate but always in days: flag is forced false, dateindex becomes the
	 * stored value plus one unless start equals end, and there is no fallback for a negative
	 * count.
	 */
	public void getDayDate(String bugtime,String startime)
	{
		Date date=new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("yy-MM-dd");
		String time=sdf.format(date);
		String start="";
		String end="";
		SimpleDateFormat sDate=new SimpleDateFormat("yyyy-MM-dd");
		Date dNow=new Date();
		int tempindex =31;
		if((startime != null && !startime.equals("")) && 
			(bugtime != null && !bugtime.equals("")))
		{
			
			start=bugtime;
			end=startime;
		}else
		{
			start=ReportDateUtil.getFirstDayOfLastMonth();
			end=ReportDateUtil.getLastDayOfLastMonth(); 
		}

		int j = getDateindex();
	    flag.set(false);
		try
		{
			dNow=sdf.parse(start);
		}catch(Exception oe)
		{
			oe.printStackTrace();
		}
		Calendar now1 = sdf.getCalendar();
		try{
			dNow=sDate.parse(end);
		}catch(Exception oe)
		{
			oe.printStackTrace();
		}
		Calendar end1 = sDate.getCalendar();
		dateindex=j;
		if(flag.get()==false && (!start.equals(end)))     //按日
			dateindex=j+1;
		allocateArrays(dateindex);
		
		for(int i=0;i<dateindex;i++)
		{
			if(now1.compareTo(end1)>0) break;
			{
				bug_date[i]=sdf.format(now1.getTime());// 为bug_date[i]赋值
				now1.add(Calendar.DATE,1);
			}
			now1.set(Calendar.DAY_OF_MONTH,now1.get(Calendar.DAY_OF_MONTH));
		}		
	}
	
	/**
	 * Always in weeks: flag is set true first, so the plus-one branch never applies and dateindex
	 * stays as stored. The loop has no stop at end1, so every slot gets a label.
	 */
	public void getWeekDate(String bugtime,String startime)
	{
		Date date=new Date();
		SimpleDateFormat sdf=new SimpleDateFormat("yy-MM-dd");
		String time=sdf.format(date);
		String start="";
		String end="";
		SimpleDateFormat sDate=new SimpleDateFormat("yyyy-MM-dd");
		Date dNow=new Date();
		int tempindex =31;
		if((startime != null && !startime.equals("")) && 
				(bugtime != null && !bugtime.equals("")))
		{
			
			start=bugtime;
			end=startime;
		}else
		{
			start=ReportDateUtil.getFirstDayOfLastMonth();
			end=ReportDateUtil.getLastDayOfLastMonth(); 
		}

		flag.set(true);
		int j = getDateindex();
		try
		{
			dNow=sdf.parse(start);
		}catch(Exception oe)		{
			oe.printStackTrace();
		}
		Calendar now1 = sdf.getCalendar();
		try{
			dNow=sDate.parse(end);
		}catch(Exception oe)		{
			oe.printStackTrace();
		}
		Calendar end1 = sDate.getCalendar();
		dateindex=j;
		if(flag.get()==false)     //按日
			dateindex=j+1;
		allocateArrays(dateindex);
		
		for(int i=0;i<dateindex;i++)
			
		{
			Date dNew = now1.getTime();
			now1.add(Calendar.DATE,7);
			Date dEnd = now1.getTime();
			if(end1.compareTo(now1)<=0)
				dEnd=end1.getTime();
			bug_date[i]=sdf.format(dNew) +"~" + sdf.format(dEnd)+" 23:59:59";  //bug_date存放每日或者每周的时间戳 
			now1.set(Calendar.DAY_OF_MONTH,now1.get(Calendar.DAY_OF_MONTH));
		}		
	}
	
	/**
	 * Replaces all seven per-period arrays with zeroed ones of this length, dropping earlier
	 * results; the length must not be negative.
	 */
	private void allocateArrays(int dateindex)
	{
		bug_date= new String[dateindex];   
		bug_date_data = new int[dateindex];  
		allopen=new int[dateindex];   
		allclose=new int[dateindex];
		dayopen=new int[dateindex];   
		dayclose=new int[dateindex];
		allcount=new int[dateindex];
	}
	
	/**
	 * Whole days between two yyyy-MM-dd dates, from the millisecond gap divided by a day's length
	 * with the remainder dropped. Equal dates give 1, not 0; an end before the start gives a
	 * negative value; an unparsable date gives 0.
	 */
	public static int  showDayDistance(String sDate1,String sDate2)//返回的是各个日期相隔的天数 
	{		
		int dis=0;
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
		
		try{
			java.util.Date beginDate=sdf.parse(sDate1);
			java.util.Date endDate=sdf.parse(sDate2);
			if(endDate.getTime()==beginDate.getTime()) dis=1;
			else
			dis=(int)((endDate.getTime()-beginDate.getTime())/(1000*60*60*24));
		}catch(ParseException e)
		{
			
		}
		return dis;		
	}
	
	/**
	 * Returns the project's createDate as text from project_table, with no schema prefix; null
	 * when no row matches, the id is not a number or the query fails.
	 */
	public String getProjectCreateDate(String strProjectId) {
		String strCreateDate = null;
		JdbcConnectionDAO jdbcConnectionDAO = new JdbcConnectionDAO();
		try {
			ResultSet rs = jdbcConnectionDAO
					.executeQuery("select createDate from project_table where id="
							+ Integer.parseInt(strProjectId));
			if (rs.next()) {
				strCreateDate = rs.getDate("createDate").toString();
			}
		} catch (NumberFormatException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			jdbcConnectionDAO.closeAll();
		}
		return strCreateDate;
	}



	/**
	 * @return the dateindex
	 */
	public int getDateindex() {
		return dateindex;
	}



	/**
	 * @param dateindex the dateindex to set
	 */
	public void setDateindex(int dateindex) {
		this.dateindex = dateindex;
	}



	/**
	 * @return the bug_date
	 */
	public String[] getBug_date() {
		return bug_date;
	}



	/**
	 * @param bug_date the bug_date to set
	 */
	public void setBug_date(String[] bug_date) {
		this.bug_date = bug_date;
	}



	/**
	 * @return the bug_date_data
	 */
	public int[] getBug_date_data() {
		return bug_date_data;
	}



	/**
	 * @param bug_date_data the bug_date_data to set
	 */
	public void setBug_date_data(int[] bug_date_data) {
		this.bug_date_data = bug_date_data;
	}



	/**
	 * @return the allclose
	 */
	public int[] getAllclose() {
		return allclose;
	}



	/**
	 * @param allclose the allclose to set
	 */
	public void setAllclose(int[] allclose) {
		this.allclose = allclose;
	}



	/**
	 * @return the allopen
	 */
	public int[] getAllopen() {
		return allopen;
	}



	/**
	 * @param allopen the allopen to set
	 */
	public void setAllopen(int[] allopen) {
		this.allopen = allopen;
	}



	/**
	 * @return the dayclose
	 */
	public int[] getDayclose() {
		return dayclose;
	}



	/**
	 * @return the allcount
	 */
	public int[] getAllcount() {
		return allcount;
	}



	/**
	 * @param allcount the allcount to set
	 */
	public void setAllcount(int[] allcount) {
		this.allcount = allcount;
	}



	/**
	 * @param dayclose the dayclose to set
	 */
	public void setDayclose(int[] dayclose) {
		this.dayclose = dayclose;
	}



	/**
	 * @return the dayopen
	 */
	public int[] getDayopen() {
		return dayopen;
	}



	/**
	 * @param dayopen the dayopen to set
	 */
	public void setDayopen(int[] dayopen) {
		this.dayopen = dayopen;
	}



	/**
	 * @return the bug_allstatus
	 */
	public String[] getBug_allstatus() {
		return bug_allstatus;
	}



	/**
	 * @return the bug_allstatus_data
	 */
	public int[] getBug_allstatus_data() {
		return bug_allstatus_data;
	}



	/**
	 * @return the allstatusMap
	 */
	public HashMap<Integer, Object[]> getAllstatusMap() {
		// The empty map returned here is not stored, so entries put into it have no lasting
		// effect.
		if(AllstatusMap == null)
		{
			return new HashMap();
		}
		return AllstatusMap;
	}
	/**
	 * @return the allServirityMap
	 */
	public HashMap getAllServirityMap() {
		if(AllServirityMap == null)
		{
			return new HashMap();
		}
		return AllServirityMap;
	}	
}
