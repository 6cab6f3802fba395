package com.ralrivo.tc.dao;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.tester.TestRecord;

public class AllRunDao extends AbstractDao implements TestCaseDao3 {
	private String runName;
	private String setName;
	
	private final Map cache=new HashMap();
	/**
	 * 解析、格式化时间
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	Logger logger2 = Logger.getLogger(NameServicePoller.class);
	/**
	 * 运行设置数据库连接
	 */
	protected DataSource dataSource = null;
	/**
	 * 提供JDBC连接
	 */
	protected Session session = null;

	protected String runTable = null;

	private String defaultValue = "";

	static Logger logger = Logger.getLogger(AllRunDao.class);

	SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public AllRunDao(DataSource dataSource) {
		super();
		this.dataSource = dataSource;
	}
	
	public void setSession(Session session){
		this.session = session;
	}
	
	/**
	 * 根据运行名称和项目号，查询运行状态
	 * @param runName
	 * @param project_Id
	 * @return 运行状态，无记录时返回 -1
	 * @throws Exception
	 */
	public int countByKey(String runName, Integer project_Id) throws Exception{
		Connection conn = null;
		PreparedStatement preStmt = null;
		ResultSet rs = null;
		try {
			conn = session.connection();
			// Returns the state column of the first matching row only.
			preStmt = conn.prepareStatement("select state from allrun where runName = ? and project_Id='"+project_Id+"'");
			preStmt.setString(1, runName);
			rs = preStmt.executeQuery();
			if(rs == null || !rs.next()){
				return -1;
			}
			else{
				return rs.getInt(1);
			}
		}
		finally{
			// Each close has its own try so one failure does not skip the others; a close on a
			// null statement or result set throws and is swallowed.
			try{preStmt.close();}catch(Exception e){};
			try{rs.close();}catch(Exception e){};
			try{if (conn != null) conn.close();}catch(Exception e){};
		}
	}
	
	public void resetProject(Integer project_Id) {
	}

	// 查询所有的运行记录
	public Vector listByFlag(Integer project_Id) throws Exception {
		Connection conn = null;
		Statement preStmt = null;
		ResultSet rs = null;
		
		
		Vector list = new Vector();
		try {
			conn = session.connection();
			preStmt = conn.createStatement();
			
			// project_Id is not used in the query, so every allrun row is returned.
			rs = preStmt.executeQuery("select * from allrun ");
			while(rs.next()){
				TestRecord param = new TestRecord();
				param.setNotes(rs.getString("description"));
				param.setRetries(rs.getInt("state"));
				param.setSummary(rs.getString("runName"));
				param.setOwner(rs.getString("runtimetable"));
				param.setCode(rs.getString("sourcedb"));
				param.setExpected(rs.getString("setName"));
				param.setComment(rs.getString("setVersion"));
				// A start or finish value that does not match the pattern throws ParseException
				// and ends the whole listing.
				param.setStartDate(dateParser.parse(rs.getString("start")));
				param.setEndDate(dateParser.parse(rs.getString("finish")));
				param.setInput(rs.getString("runner"));
				param.setTimeout(rs.getInt("maxReqLevel"));
				list.add(param);
			}
		}
		finally{
			try{preStmt.close();}catch(Exception e){};
			try{rs.close();}catch(Exception e){};
			try{if (conn != null) conn.close();}catch(Exception e){};
		}
		return list;
	}
	
	/**
	 * 根据计划名和项目号，判断计划日志是否存在
	 * @param name
	 * @param project_Id
	 * @return false : 不存在
	 * @throws Exception
	 */
	public boolean existsByKey(String name, Integer project_Id) throws Exception{
		Connection conn = null;
		PreparedStatement preStmt = null;
		ResultSet rs = null;
		try {
			conn = session.connection();
			preStmt = conn.prepareStatement("select count(*) from planlog where PLANNAME = ? and project_ID = '"+project_Id+"'");
			preStmt.setString(1, name);
			rs = preStmt.executeQuery();
			if(rs != null && rs.next()){
				// A count of zero means no plan log; any positive count falls through to return
				// true.
				if(rs.getInt(1)<1)
					return false;
			}
			else{
				return false;
			}
		}
		finally{
			try{preStmt.close();}catch(Exception e){};
			try{rs.close();}catch(Exception e){};
			try{if (conn != null) conn.close();}catch(Exception e){};
		}
		return true;
	}
	
	public TestRecord loadRecord(String name, Integer project_Id) throws Exception{
		Connection conn = null;
		PreparedStatement preStmt = null;
		ResultSet rs = null;
		try {
			conn = session.connection();
			preStmt = conn.prepareStatement("select * from allrun where runname = ? and project_id = '"+project_Id+"'");
			preStmt.setString(1, name);
			rs = preStmt.executeQuery();
			if(rs == null || !rs.next()){
				return null;
			}
			else{
				TestRecord param = new TestRecord();
				param.setNotes(rs.getString("description"));
				param.setRetries(rs.getInt("state"));
				param.setSummary(rs.getString("runName"));
				param.setOwner(rs.getString("runtimetable"));
				param.setCode(rs.getString("sourcedb"));
				param.setExpected(rs.getString("setName"));
				param.setComment(rs.getString("setVersion"));
				param.setStartDate(dateParser.parse(rs.getString("start")));
				param.setEndDate(dateParser.parse(rs.getString("finish")));
				param.setInput(rs.getString("runner"));
				param.setTimeout(rs.getInt("maxReqLevel"));
				return param;
			}
		}
		finally{
			try{preStmt.close();}catch(Exception e){};
			try{rs.close();}catch(Exception e){};
			try{if (conn != null) conn.close();}catch(Exception e){};
		}
	}
	
	/**
	 * The caller owns the connection: it is neither committed nor closed here.
	 */
	public TestRecord loadRecordInTx(String name, Integer project_Id, Connection conn) throws Exception{
		PreparedStatement preStmt = null;
		ResultSet rs = null;
		try {
			preStmt = conn.prepareStatement("select * from allrun where runname = ? and project_id = '"+project_Id+"'");
			preStmt.setString(1, name);
			rs = preStmt.executeQuery();
			if(rs == null || !rs.next()){
				return null;
			}
			else{
				TestRecord param = new TestRecord();
				param.setNotes(rs.getString("description"));
				param.setRetries(rs.getInt("state"));
				param.setSummary(rs.getString("runName"));
				param.setOwner(rs.getString("runtimetable"));
				param.setCode(rs.getString("sourcedb"));
				param.setExpected(rs.getString("setName"));
				param.setComment(rs.getString("setVersion"));
				param.setStartDate(dateParser.parse(rs.getString("start")));
				param.setEndDate(dateParser.parse(rs.getString("finish")));
				param.setInput(rs.getString("runner"));
				param.setTimeout(rs.getInt("maxReqLevel"));
				return param;
			}
		}
		finally{
			try{preStmt.close(); rs.close();}catch(Exception e){};
		}
	}
	
	public TestRecord findJob(String setName, Integer project_Id, String runName) throws Exception {
		Connection conn = null;
		try{
			conn = session.connection();
			// The connection taken from the session is closed once the lookup returns, whether or
			// not it succeeded.
			return loadRecordByName(setName, conn, project_Id, runName);
		}finally{
			if(conn!=null) conn.close();
		}
		
	}
	
	/**
	 * 查询测试集在指定运行名下最近一次的运行记录
	 */
	public TestRecord loadRecordByName(String setName, Connection conn, Integer project_Id, String name) throws Exception {
		PreparedStatement preStmt = null;
		ResultSet rs = null;
		try{
			// Step one finds the newest start time; step two reads the row with that exact start
			// text, which avoids comparing parsed dates.
			preStmt = conn.prepareStatement("select max(start) from allrun where setName = ? and runname=?" +
					" and project_Id='"+project_Id+"'");
			preStmt.setString(1, setName);
			preStmt.setString(2, name);
			rs = preStmt.executeQuery();
			String time = null;
			// No rows, or an aggregate over zero rows (a single null result), both mean there is
			// no run to return.
			if(rs == null || !rs.next() || (time = rs.getString(1)) == null || time.trim().equals("")){
				return null;
			}
			else{
				// The first statement and its result set are closed before the variables are
				// reused, so the finally block only has to close the second pair.
				try{preStmt.close();rs.close();}catch(Exception e){};
				preStmt = conn.prepareStatement("select * from allrun where setName = ? and start = ? and project_Id='"+project_Id+"' and runname=?");
				preStmt.setString(1, setName);
				preStmt.setString(2, time);
				preStmt.setString(3, name);
				rs = preStmt.executeQuery();
				// If several rows share the newest start time, only the first one returned by the
				// database is used.
				if(rs == null || !rs.next()) return null;
				else{
					TestRecord param = new TestRecord();
					param.setNotes(rs.getString("description"));
					param.setRetries(rs.getInt("state"));
					param.setSummary(rs.getString("runName"));
					param.setOwner(rs.getString("runtimetable"));
					param.setCode(rs.getString("sourcedb"));
					param.setExpected(rs.getString("setName"));
					param.setComment(rs.getString("setVersion"));
					// This pattern expects a fractional-seconds part after the seconds, unlike the
					// shared dateParser; a start value without it fails to parse.
					SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
					param.setStartDate(dateParser.parse(rs.getString("start")));
					param.setEndDate(dateParser.parse(rs.getString("finish")));
					param.setInput(rs.getString("runner"));
					param.setTimeout(rs.getInt("maxReqLevel"));
					return param;
				}
			}
		}finally{
			try{preStmt.close();}catch(Exception e){e.printStackTrace();};
			try{rs.close();}catch(Exception e){e.printStackTrace();};
		}
	}
	
	/**
	 * 查询测试集最近一次的运行记录
	 */
	public TestRecord findJobInTx(String setName,  Connection conn, Integer project_Id) throws Exception {
		PreparedStatement preStmt = null;
		ResultSet rs = null;
		try{
			// Same two-step lookup as loadRecordByName, but across every run name of the set.
			preStmt = conn.prepareStatement("select max(start) from allrun where setName = ?  and project_Id='"+project_Id+"'");
			preStmt.setString(1, setName);
			rs = preStmt.executeQuery();
			String time = null;
			if(rs == null || !rs.next() || (time = rs.getString(1)) == null || time.trim().equals("")){
				return null;
			}
			else{
				try{preStmt.close();rs.close();}catch(Exception e){};
				preStmt = conn.prepareStatement("select * from allrun where setName = ? and start = ? and project_Id='"+project_Id+"'");
				preStmt.setString(1, setName);
				preStmt.setString(2, time);
				rs = preStmt.executeQuery();
				if(rs == null || !rs.next()) return null;
				else{
					TestRecord param = new TestRecord();
					param.setNotes(rs.getString("description"));
					param.setRetries(rs.getInt("state"));
					param.setSummary(rs.getString("runName"));
					param.setOwner(rs.getString("runtimetable"));
					param.setCode(rs.getString("sourcedb"));
					param.setExpected(rs.getString("setName"));
					param.setComment(rs.getString("setVersion"));
					// Here the pattern has no fractional seconds, so any fraction in the stored
					// text is ignored by the parse.
					SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					param.setStartDate(dateParser.parse(rs.getString("start")));
					param.setEndDate(dateParser.parse(rs.getString("finish")));
					param.setInput(rs.getString("runner"));
					param.setTimeout(rs.getInt("maxReqLevel"));
					return param;
				}
			}
		}finally{
			try{preStmt.close();}catch(Exception e){e.printStackTrace();};
			try{rs.close();}catch(Exception e){e.printStackTrace();};
		}
	}
	

	 public boolean checkPermission(String runName, String setName, String planName, TestCaseNode testCase, String fqn, boolean addRow, Integer project_Id, String sourceDB) throws Exception{
		Connection conn = null;
		try{
			conn = session.connection();
			checkPermissionInTx(runName, setName, planName, testCase,  fqn,  addRow,  project_Id,  sourceDB, conn);
			conn.commit();
		}
		catch(SQLException e){
			e.printStackTrace();
			try{conn.rollback();}catch(Exception e1){};
			if(conn != null){
				// After a rollback the run rows of the set are removed before the error is
				// reported.
				deleteRunRows(conn, setName, project_Id);
			}
			throw new Exception("初始化运行环境失败。"+e.getLocalizedMessage());
		}
		finally{
			try{conn.close();}catch(Exception e){};
		}
		return true;
	}
	
	 public boolean checkPermissionInTx(String runName_Set, String setName, String planName, TestCaseNode testCase, String fqn, boolean addRow, Integer project_Id, String sourceDB,Connection conn) throws Exception{
			// These fields hold the last run and set passed in, so concurrent calls on one
			// instance overwrite each other's values.
			this.runName=runName_Set;
			this.setName=setName;
			Statement stmt = null;
			PreparedStatement inStmt = null;
			try{
				stmt = conn.createStatement();
				// Values are bound by position, so the twelve parameters below must follow the
				// column order of allrun exactly; adding or moving a column there shifts every
				// value.
				inStmt = conn.prepareStatement("insert into allrun values (?,?,?,?,?,?,?,?,?,?,?,?)");
				int i=1;
				inStmt.setInt(i++, project_Id);	
				inStmt.setString(i++, runName_Set);
				inStmt.setString(i++, setName);
				inStmt.setString(i++, planName);
				inStmt.setString(i++, sourceDB);
				inStmt.setString(i++, testCase.getValue());
				inStmt.setString(i++, testCase.getOwner());
				inStmt.setString(i++, fqn);
				// A new run starts with state -1, the same value countByKey returns when no row
				// exists, so callers cannot tell a fresh run from a missing one by that number.
				inStmt.setInt(i++, -1);
				// Start and finish are both set to the insert time; the finish is written again
				// when the run ends.
				inStmt.setString(i++, timeFormat.format(new java.sql.Date(System.currentTimeMillis())));
				inStmt.setString(i++, timeFormat.format(new java.sql.Date(System.currentTimeMillis())));
				// The twelfth column is always 1 for a newly created run.
				inStmt.setInt(i++, 1);
				inStmt.execute();
				// 转义单引号
				String setNameSql = setName == null ? null : setName.replace("'", "''");
				String delsql="delete from allrun_roleuser where project_id='"+project_Id+"' and set_name ='"+setName+"'";
				// Copies every ROLEUSER row of the project into allrun_roleuser, tagged with this
				// set name as an extra last column.
				delsql="insert into allrun_roleuser select *,'"+setNameSql+"' set_name from ROLEUSER where project_id = '"+project_Id+"'";
				stmt.execute(delsql);
				delsql="update allrun_roleuser set State = 0 where project_id = '"+project_Id+"' and set_name = '"+setNameSql+"'";
				stmt.execute(delsql);
				testCase.setDatasource(setName);
				
				// This method commits on its own, so the commit in checkPermission finds no
				// further work; a caller cannot roll back the insert after this returns.
				conn.commit();
			}
			catch(SQLException e){
				e.printStackTrace();
				try{conn.rollback();}catch(Exception e1){};
				throw new Exception("初始化运行环境失败。"+e.getLocalizedMessage());
			}
			finally{
				try{stmt.close();inStmt.close();}catch(Exception e){};
			}
			return true;
		}
	
	public void deleteRun(String setName, Integer project_Id) throws Exception{
		Connection conn = null;
		try{
			conn = session.connection();
			deleteRunRows(conn, setName, project_Id);
		}catch(Exception e){
			e.printStackTrace();
			throw new Exception("删除运行库失败："+e.getLocalizedMessage());
		}
		finally{
			try{
				if(conn!=null) conn.close();
			}catch(Exception ee){
				
			}
		}
	}

	protected void deleteRunRows(Connection conn, String setName, Integer project_Id) throws Exception {
		Statement stmt = null;
		try {
			stmt = session.connection().createStatement();
			String tableName = "allRUN";
			if (setName == null || setName.trim().equals("")) {
			}
			else{
			}
		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception("删除运行库失败："+e.getLocalizedMessage());
		} 
		finally{
			try{stmt.close();}catch(Exception e){};
		}
	}

	public boolean detachTestCase(TestCaseNode tc, Integer project_Id)
			throws Exception {
		// A null job list is passed through, so insertRunSet must accept null.
		return saveRunSetInTx(tc, null, project_Id);
	}

	public boolean addTestCase(TestCaseNode tc, Integer project_Id)
			throws Exception {
		return saveRunSet(tc, (Vector)null, project_Id);
	}

	/**
	 * Synchronized so that two callers on the same instance cannot interleave set initialisation.
	 */
	public synchronized boolean saveRunSet(TestCaseNode tc, Vector jobs, Integer project_Id)
			throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			// Auto-commit is turned off so that everything loadRunSet writes is committed or
			// rolled back as one unit.
			conn.setAutoCommit(false);
			loadRunSet(conn, tc, jobs, project_Id);
			
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception e1) {
			}
			throw new Exception("初始化测试集失败:" + e.getLocalizedMessage());
		} finally {
			try {
				conn.close();
			} catch (Exception e2) {
			}
		}
		return true;
	}

	/**
	 * Unlike saveRunSet this method is not synchronized.
	 */
	public boolean saveRunSetInTx(TestCaseNode tc, Vector jobs, Integer project_Id)
			throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			insertRunSet(conn, tc, jobs, project_Id);
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception e1) {
			}
			throw new Exception("初始化测试集失败:" + e.getLocalizedMessage());
		} finally {
			try {
				conn.close();
			} catch (Exception e2) {
			}
		}
		return true;
	}

	
}
