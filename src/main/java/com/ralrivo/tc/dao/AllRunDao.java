/*
 * Keeps the state of test runs in shared database tables, using JDBC connections taken from the
 * Hibernate session. A run starts with an allrun row and the project's role-user rows copied into
 * allrun_roleuser (checkPermissionInTx). loadRunSet or insertRunSet then copy a case set's cases,
 * dependencies and io data into allrun_set, allrun_set_dep and allrun_set_io and rebuild the given
 * node's children from the copy. During execution the claim and list methods take waiting cases
 * whose dependency rows carry a finished state and mark them state 1. The attach and detach
 * methods write a finished node's values, checkpoint results and state back, which decides whether
 * its dependants become ready. updateRunState closes the run and, for states 3 and 4, first
 * aggregates requirement results through the runName and setName fields that checkPermissionInTx
 * stored; methods ending in InTx work on the caller's connection, the others open and close their
 * own.
 */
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
import com.ralrivo.tc.testcase.Argument;
import java.util.Iterator;
import com.ralrivo.tc.testcase.TestNode;
import com.lormeria.testcase.ComponentNode;
import java.util.ArrayList;
import java.util.List;
import com.ralrivo.tc.testcase.ExpressionEvaluator;
import java.util.Enumeration;
import com.ralrivo.tc.testcase.AllCaseSet;
import com.ralrivo.tc.param.StatisticsCounter;
import com.ralrivo.tc.param.SuiteNode;
import com.ralrivo.tc.param.TestDataSet;
import com.ralrivo.tc.runview.RunStatistics;
import java.util.Set;
import java.util.Calendar;
import com.ralrivo.tc.param.CounterSet;


/**
 * One instance remembers the run and set names given to its last checkPermissionInTx call, and
 * updateRunState and recordUnexecutedCases read them later. Those calls therefore depend on a run
 * having been started through the same instance, and a second run started on the instance replaces
 * the names the first one stored.
 */
public class AllRunDao extends UserScopedDao implements TestCaseDao3 {
	/**
	 * Set by checkPermissionInTx. updateRunState passes it to aggregateRequirementLog as that
	 * method's second argument.
	 */
	private String runName;
	/**
	 * Set by checkPermissionInTx. aggregateRequirementLog matches it against set_name in the
	 * requirement log tables, createRunTables uses it as the schema part of every run table name,
	 * and recordUnexecutedCases tests case table names for it as a prefix.
	 */
	private String setName;
	
	/**
	 * Cleared by updateRunState just before it aggregates requirement results for a run that ended
	 * in state 3 or 4.
	 */
	private final Map cache=new HashMap();
	/**
	 * 解析、格式化时间
	 */
	private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	/**
	 * A second logger. loadRunSet, loadComponentValues, syncAssignments, createJobInTx and
	 * addRequirementRelation write their SQL text through it at info level.
	 */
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

	/**
	 * Put in front of .allcase_set_io in both queries of loadCaseSetIo as the qualifier of that
	 * table name.
	 */
	private String defaultValue = "";

	static Logger logger = Logger.getLogger(AllRunDao.class);

	/**
	 * Parses the start and finish columns in listByFlag, loadRecord and loadRecordInTx.
	 * DateFormat.parse(String) stops reading after the seconds, so any fraction that follows is
	 * ignored instead of being rejected.
	 */
	SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * Stores the data source only. setSession still has to be called before any query runs.
	 */
	public AllRunDao(DataSource dataSource) {
		super();
		this.dataSource = dataSource;
	}
	
	/**
	 * Supplies the connections for every method that calls session.connection(). syncWithSession
	 * is the exception: it takes its own Session argument.
	 */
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
			// The connection comes from the Hibernate session, and the finally block below closes
			// it.
			conn = session.connection();
			// runName is bound as a parameter, but project_Id is concatenated inside quotes, so
			// the column is compared with the Integer's text; a null id becomes the text null.
			preStmt = conn.prepareStatement("select state from allrun where runName = ? and project_Id='"+project_Id+"'");
			preStmt.setString(1, runName);
			rs = preStmt.executeQuery();
			// A missing row gives -1, which lets callers tell a run that isn't there from any
			// stored state. When several rows match, the first one returned is used.
			if(rs == null || !rs.next()){
				return -1;
			}
			else{
				return rs.getInt(1);
			}
		}
		finally{
			// Each close sits in its own try block, so a statement or result set that is still
			// null because an earlier step threw doesn't stop the connection from being closed.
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
		PreparedStatement preStmt = null;
		ResultSet rs = null;
		
		
		// Each allrun row becomes one TestRecord, with allrun columns stored in reused TestRecord
		// fields: state goes to retries, runName to summary, runtimetable to owner, setName to
		// expected and maxReqLevel to timeout. loadRecord, loadRecordInTx, loadRecordByName and
		// findJobInTx use the same mapping.
		Vector list = new Vector();
		try {
			conn = session.connection();
			// Only the allrun rows of the given project are returned.
			preStmt = conn.prepareStatement("select * from allrun where project_Id=?");
			// setInt unboxes project_Id, so a null id throws NullPointerException before the query
			// is sent.
			preStmt.setInt(1, project_Id);
			rs = preStmt.executeQuery();
			while(rs.next()){
				TestRecord param = new TestRecord();
				param.setNotes(rs.getString("description"));
				param.setRetries(rs.getInt("state"));
				param.setSummary(rs.getString("runName"));
				param.setOwner(rs.getString("runtimetable"));
				param.setCode(rs.getString("sourcedb"));
				param.setExpected(rs.getString("setName"));
				param.setComment(rs.getString("setVersion"));
				// A null or unparsable start or finish text makes dateParser throw, and the whole
				// listing then ends with that exception; no partial Vector is returned.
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
			// Counts rows of planlog, not allrun, for the given plan name and project.
			preStmt = conn.prepareStatement("select count(*) from planlog where PLANNAME = ? and project_ID = '"+project_Id+"'");
			preStmt.setString(1, name);
			rs = preStmt.executeQuery();
			// The method reaches the final return true only when the count is at least 1. An empty
			// result or a count of 0 returns false.
			if(rs != null && rs.next()){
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
	
	/**
	 * Loads the allrun row for a run name and project as a TestRecord, or returns null when none
	 * matches; when several rows match, the first one returned wins. It opens and closes its own
	 * session connection.
	 */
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
	 * Uses the same query and mapping as loadRecord but on a connection the caller owns and keeps
	 * open. Only the statement and result set are closed here.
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
	
	/**
	 * Looks up the newest allrun row for a set and run name through loadRecordByName, on a session
	 * connection that is closed afterwards. The arguments are passed on in a different order:
	 * setName, connection, project_Id and then runName.
	 */
	public TestRecord findJob(String setName, Integer project_Id, String runName) throws Exception {
		Connection conn = null;
		try{
			conn = session.connection();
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
			// Works in two steps. max(start) finds the newest start for the set, run and project,
			// then the row with exactly that start is read; if two rows share that start, the
			// first one returned is used.
			preStmt = conn.prepareStatement("select max(start) from allrun where setName = ? and runname=?" +
					" and project_Id='"+project_Id+"'");
			preStmt.setString(1, setName);
			preStmt.setString(2, name);
			rs = preStmt.executeQuery();
			String time = null;
			// Returns null before the second query when there is no row, when the max is null
			// because nothing matched, or when the max text is blank.
			if(rs == null || !rs.next() || (time = rs.getString(1)) == null || time.trim().equals("")){
				return null;
			}
			else{
				// The first statement and result set are closed before the variables are reused,
				// so the finally block only has to close the second pair.
				try{preStmt.close();rs.close();}catch(Exception e){};
				preStmt = conn.prepareStatement("select * from allrun where setName = ? and start = ? and project_Id='"+project_Id+"' and runname=?");
				preStmt.setString(1, setName);
				preStmt.setString(2, time);
				preStmt.setString(3, name);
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
					// This local parser hides the field. Its pattern needs a dot and a fraction
					// after the seconds, so start or finish text of the form yyyy-MM-dd HH:mm:ss
					// with no fraction makes parse throw ParseException. findJobInTx uses a
					// pattern without the fraction.
					SimpleDateFormat dateParser = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
					param.setStartDate(dateParser.parse(rs.getString("start")));
					param.setEndDate(dateParser.parse(rs.getString("finish")));
					param.setInput(rs.getString("runner"));
					param.setTimeout(rs.getInt("maxReqLevel"));
					return param;
				}
			}
		}finally{
			// These catches only print close failures. The value returned, or the exception
			// thrown, from the try block is kept.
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
					// This parser's pattern has no fraction, and parse ignores whatever follows
					// the seconds, so both plain and fractional timestamps are accepted here.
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
	

	 /**
	  * Starts a run on a session connection. checkPermissionInTx inserts the allrun row and
	  * refreshes the set's allrun_roleuser rows, this method commits, and true is returned unless
	  * an exception escapes.
	  */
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
				deleteRunRows(conn, setName, project_Id);
			}
			throw new Exception("初始化运行环境失败。"+e.getLocalizedMessage());
		}
		finally{
			try{conn.close();}catch(Exception e){};
		}
		return true;
	}
	
	 /**
	  * Records a new run: inserts its allrun row, replaces the set's allrun_roleuser rows with
	  * fresh copies of the project's ROLEUSER rows marked State 0, and commits the caller's
	  * connection.
	  */
	 public boolean checkPermissionInTx(String runName_Set, String setName, String planName, TestCaseNode testCase, String fqn, boolean addRow, Integer project_Id, String sourceDB,Connection conn) throws Exception{
			// Stored so that a later updateRunState and recordUnexecutedCases on this instance
			// work with this run's names.
			this.runName=runName_Set;
			this.setName=setName;
			Statement stmt = null;
			PreparedStatement inStmt = null;
			try{
				stmt = conn.createStatement();
				// The insert names no columns, so the twelve values bind in allrun's column order.
				// The ninth value is -1, the tenth and eleventh both hold the current time text,
				// and the last is 1.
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
				inStmt.setInt(i++, -1);
				// java.sql.Date extends java.util.Date and keeps the full millisecond value here,
				// so timeFormat writes the time of day as well as the date.
				inStmt.setString(i++, timeFormat.format(new java.sql.Date(System.currentTimeMillis())));
				inStmt.setString(i++, timeFormat.format(new java.sql.Date(System.currentTimeMillis())));
				inStmt.setInt(i++, 1);
				inStmt.execute();
				// 转义单引号
				String setNameSql = setName == null ? null : setName.replace("'", "''");
				// The set's role-user rows are replaced in three steps: delete the old ones, copy
				// every ROLEUSER row of the project with the set name added as an extra last
				// column, then set their State to 0. allrun_roleuser therefore needs ROLEUSER's
				// columns followed by set_name.
				String delsql="delete from allrun_roleuser where project_id='"+project_Id+"' and set_name ='"+setNameSql+"'";
				stmt.execute(delsql);
				delsql="insert into allrun_roleuser select *,'"+setNameSql+"' set_name from ROLEUSER where project_id = '"+project_Id+"'";
				stmt.execute(delsql);
				// State 0 marks a row as free. createTaskInTx picks only State 0 rows and sets
				// them to 1 once it takes one, and setCounter writes the state directly.
				delsql="update allrun_roleuser set State = 0 where project_id = '"+project_Id+"' and set_name = '"+setNameSql+"'";
				stmt.execute(delsql);
				// From here on the node's datasource holds the set name.
				testCase.setDatasource(setName);
				
				// This commits the caller's connection partway through the caller's work, so
				// anything the caller did on conn before this call is committed as well.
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
	
	/**
	 * Runs deleteRunRows on a session connection and rethrows any failure with a prefixed message.
	 * The connection is closed whether or not it fails.
	 */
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

	/**
	 * Records a finished node in the run tables within one transaction. For state 2 it copies the
	 * node's output values into the io rows that refer to them and, for a type 0 node, evaluates
	 * its checkpoints. It then writes the case and dependency state and the requirement link, and
	 * commits. Errors roll back and are printed, not thrown.
	 */
	@Override
	public void detachTestCase(TestCaseNode suite, Integer prjId) {
		// The suite supplies the set name below, so a node without one returns before any
		// connection is opened.
		if (suite.getSuite() == null)
			return;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		// The run name comes from the node's datasource and the set name from its suite's value.
		// loadRunSet stores the same pair in runname and set_name of the rows it copies.
		String runName = suite.getDatasource();
		String suiteName = suite.getSuite().getValue();
		String caseName = suite.getValue();
		// getSequence supplies the state to write. State 2 starts value propagation and, for type
		// 0 nodes, checkpoint evaluation, where a failed checkpoint changes the state to 4.
		int state = suite.getSequence();
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			if (state == 2) {
				// Self-join on allrun_set_io. Rows a of this project, run and set take the value
				// of a row b when a is a type 1 row whose assign is node.b-name, or a type 3 row
				// whose name is node.b-name. For node login and a row b named user, for example,
				// type 1 rows assigned from login.user get b's value. b itself isn't filtered by
				// run or set.
				String sql = "update allrun_set_io a,allrun_set_io b set a.value = b.value "
						+ "where a.project_id="
						+ prjId
						+ " "
						+ "and a.runname=? "
						+ "and a.set_name=? "
						+ "and ((a.assign=concat_ws('.',?,b.name) and a.type="
						+ 1
						+ ") "
						+ "or (a.name=concat_ws('.',?,b.name) and a.type="
						+ 3
						+ ")) ";
				stmt = conn.prepareStatement(sql, ResultSet.TYPE_FORWARD_ONLY,
						ResultSet.CONCUR_UPDATABLE);
				stmt.setString(1, runName);
				stmt.setString(2, suiteName);
				stmt.setString(3, String.valueOf(suite.getName()));
				stmt.setString(4, String.valueOf(suite.getName()));
				stmt.executeUpdate();

				// 校验点验证
				if (suite.getType() == 0) {
					// Builds the name-to-value map used to resolve checkpoint expressions. It
					// holds the run's io values with their node prefixes cut off, plus the data
					// items of the node's component children. The node's own value is passed as
					// the set name.
					Map map = loadRunIo(conn, runName, caseName, suite, prjId);
					int checkCount = 0;// 校验点数量
					int failCount = 0;// 校验失败数量
					ExpressionEvaluator eval = new ExpressionEvaluator();
					String sq = "select name,assign,value from allrun_set_io where project_id="
							+ prjId
							+ " "
							+ "and runname=? "
							+ "and set_name=? "
							+ "and name like ? "
							+ "and type = "
							+ 2
							+ " ";
					stmt.close();
					stmt = conn.prepareStatement(sq, ResultSet.TYPE_FORWARD_ONLY,
							ResultSet.CONCUR_UPDATABLE);
					stmt.setString(1, runName);
					// set_name is bound to the node's own value here, whereas the propagation
					// above used the suite's value.
					stmt.setString(2, caseName);
					// A prefix match on the node name followed by a dot, so only this node's
					// type-2 rows are picked up.
					stmt.setString(3, suite.getName() + ".%");
					rs = stmt.executeQuery();
					Map<String, Boolean> map_ = new HashMap<String, Boolean>();
					while (rs.next()) {
						try {
							String object_name = rs.getString(1);
							String assign_data = rs.getString(2);
							// assign can hold several statements separated by semicolons, and only
							// the text after the last one is evaluated. A single trailing
							// semicolon is dropped first, so a=1;b>0; yields b>0. A null assign
							// throws inside this try; the catch below prints it and moves to the
							// next row without counting it.
							int d_ = assign_data.lastIndexOf(";");
							if (d_ == assign_data.length() - 1) {
								assign_data = assign_data.substring(0,
										d_);
								d_ = assign_data.lastIndexOf(";");
							}
							// 取最后一个分号之后的表达式
							assign_data = assign_data
									.substring(d_ + 1);
							checkCount++;
							boolean f1;
							// Names in the expression are resolved through map. Any exception
							// counts the checkpoint as failed instead of ending the loop.
							try {
								f1 = eval.evaluateWithParams(
										suite, assign_data,
										map);
							} catch (Exception e) {
								logger.debug("校验点验证错误:"
										+ assign_data);
								logger.debug(e.getMessage());
								f1 = false;
							}

							if (f1 == false) {
								failCount++;
							}
							// Keyed by row name, so two rows with the same name keep only the last
							// result, although both were counted.
							map_.put(object_name, f1);

						} catch (SQLException e1) {
							e1.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (!map_.isEmpty()) {
						stmt.close();
						// Each evaluated checkpoint row gets the text true or false as its value.
						stmt = conn.prepareStatement("update allrun_set_io set value = ? "
								+ "where " + "project_id="
								+ prjId + " " + "and runname=? "
								+ "and set_name=? "
								+ "and type=" + 2
								+ " " + "and name = ?", ResultSet.TYPE_FORWARD_ONLY,
								ResultSet.CONCUR_UPDATABLE);
						for (Map.Entry<String, Boolean> entry : map_
								.entrySet()) {
							String key = entry.getKey();
							boolean value = entry.getValue();
							stmt.setString(1, String.valueOf(value));
							stmt.setString(2, runName);
							stmt.setString(3, caseName);
							stmt.setString(4, key);
							stmt.execute();
						}
					}
					// The total counts every row whose expression was reached, including those
					// that threw and were treated as failed.
					suite.setCheckTotal(checkCount);
					// One failed checkpoint turns state 2 into 4, and 4 is what updateCaseState,
					// updateDependRecord and setState receive. takeReadyCases accepts only
					// depend_state 2, so there a check failure keeps dependants waiting;
					// listByIdsInTx accepts 2, 3 and 4.
					if (failCount > 0) {
						state = 4;
					}
				}
			}
			// The node's case row and every dependency row that names it get the state, and the
			// readiness queries compare depend_state, so this write is what lets dependants run or
			// holds them back.
			updateCaseState(conn, suite, runName, suiteName, state,
					prjId);
			updateDependRecord(conn, suite, runName, suiteName, state,
					prjId);
			// Copies the requirement and scene links of the node's table into allrun_req_scene on
			// the same transaction. An SQLException from it sends control to the rollback below.
			addRequirementRelation(conn, suite, runName, suiteName, prjId);
			suite.setState(state);
			// Auto-commit is off, so an exception that reaches the catch below rolls back the
			// propagation, checkpoint results, states and requirement rows together.
			// updateCaseState and updateDependRecord catch their own errors, so a failure inside
			// them doesn't cause a rollback. The in-memory state is set before the commit, so it
			// stays set even if the commit fails.
			conn.commit();
		} catch (Exception e) {
			try {
				if (conn != null)
					conn.rollback();// 是回滚
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null)
					stmt.close();
				if (rs != null)
					rs.close();
				if (conn != null)
					conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Loads a set into the run tables without argument overrides by passing a null Vector to
	 * saveRunSet.
	 */
	public boolean addTestCase(TestCaseNode tc, Integer project_Id)
			throws Exception {
		return saveRunSet(tc, (Vector)null, project_Id);
	}

	/**
	 * Synchronized on this DAO, so two loads through the same instance don't interleave their
	 * copies and child rebuilds. loadRunSet also commits at its end, before the commit here.
	 */
	public synchronized boolean saveRunSet(TestCaseNode tc, Vector jobs, Integer project_Id)
			throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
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
	 * Opens its own session connection and copies through insertRunSet, which names the source
	 * tables by the node's folder. saveRunSet uses loadRunSet, which names them by the node's set
	 * name and adds name prefixes.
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

    /**
     * Copies one set's tables into the shared run tables with no name prefix, applies argument or
     * parent overrides to the inputs, and appends a child for every copied case of the run and
     * set. It neither commits nor closes the connection.
     */
    private void insertRunSet(Connection connection, TestCaseNode testCaseNode, Vector source, Integer projectId) throws SQLException {
        Statement stc = null;
        ResultSet rs = null;
        PreparedStatement pstmt = null;
        try {
            // The node's folder names the source tables: folder, folder_dep and folder_io are
            // copied into allrun_set, allrun_set_dep and allrun_set_io, and every copied row is
            // tagged with the node's run name.
            String tc_table_name = testCaseNode.getFolder();
            String dep_tb_name = tc_table_name + "_dep";
            String io_tb_name = tc_table_name + "_io";
            String tc_alltable_name = "allrun_set";
            String dep_alltable_name = "allrun_set_dep";
            String io_alltable_name = "allrun_set_io";
            String err_alltable_name = "allrun_set_err";
            String log_alltable_name = "allrun_set_log";

            String io_rslt = "l";
            String sql = null;
            stc = connection.createStatement();

            // The select's columns must follow allrun_set's column order. The run name is inserted
            // as a literal just before the flag column.
            sql = "insert into " + tc_alltable_name + " select project_Id,case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,version,description,case_state,set_name,'"
                    + testCaseNode.getRunName() + "'" + ",flag from " + tc_table_name + " where set_name='" + testCaseNode.getSetName() + "' and project_Id='" + projectId + "'";
            stc.execute(sql);
            // The run's copied cases are reset to case_state 0, so every case of the run starts
            // out waiting.
            sql = "update " + tc_alltable_name + " set case_state = 0 where  set_name = '" + testCaseNode.getSetName() + "' and project_id = '" + projectId + "' and runname='"
                    + testCaseNode.getRunName() + "'";
            stc.execute(sql);


            sql = "insert into " + dep_alltable_name + " select project_id,case_name,depend,depend_state,set_name," + "'" + testCaseNode.getRunName() + "'" + " from "
                    + dep_tb_name + " where set_name = '" + testCaseNode.getSetName() + "' and project_Id='" + projectId + "'";
            stc.execute(sql);
            // Dependency rows start at depend_state 0, which keeps dependants out of the readiness
            // queries until the dependency's final state is written by updateDependRecord,
            // hasAccess or the attach and detach methods.
            sql = "update " + dep_alltable_name + " set depend_state = 0 where set_name='" + testCaseNode.getSetName() + "' and project_id = '" + projectId + "' and runname='" + testCaseNode.getRunName() + "'";
            stc.execute(sql);

            // IO rows are copied unchanged. Unlike cases and dependencies, their state column
            // isn't reset.
            sql = "insert into " + io_alltable_name + " select project_id,type,name,assign,value,description,state,set_name," + "'" + testCaseNode.getRunName()
                    + "'" + " from " + io_tb_name + " where set_name='" + testCaseNode.getSetName() + "' and project_Id='" + projectId + "'";
            stc.execute(sql);

            testCaseNode.children();

            TestCaseNode parent_node = (TestCaseNode) testCaseNode.getParent();
            // A node without a parent gets the caller's arguments as type 0 input values. A nested
            // node takes its inputs from the parent folder's _io table instead.
            if (parent_node == null) {
                if (source != null && source.size() > 0) {
                    String sql2 = "update " + io_alltable_name + " set value = ?" + " where runname = '" + testCaseNode.getRunName() + "'" + " and set_name='" + testCaseNode.getSetName() +
                                  "'" + " and name = ? and type = ? and project_Id='" + projectId + "'";
                    pstmt = connection.prepareStatement(sql2);
                    Argument arg = null;
                    // Each Argument overwrites the type 0 row of the same name in this run and
                    // set. An argument whose name has no matching row updates nothing.
                    for (java.util.Iterator it_source = source.iterator(); it_source.hasNext();
                            ) {
                        arg = (Argument) it_source.next();
                        pstmt.setString(1, (String) arg.getValue());
                        pstmt.setString(2, arg.getName());
                        pstmt.setInt(3, 0);
                        pstmt.execute();
                    }
                    pstmt.close();
                }
            } else {
                String parent_io_tb_name = parent_node.getFolder() + "_io";
                // First pass: type 0 rows a with the parent's set name take the value of the
                // parent table's type 4 row b named node-name.a-name; for node step1, input user
                // takes the value of row step1.user. The exists clause keeps rows without a match
                // from being set to null.
                sql = "update " + io_alltable_name + " a set value = (select value from " + parent_io_tb_name +
                      " b where  project_Id = '" + projectId + "'" + " and set_Name = '" + parent_node.getSetName() + "' and b.name = CONCAT_WS('.',?,a.name) and b.type = ? and a.type = ? ) " +
                      "where project_Id = '" + projectId + "'" + " and set_Name = '" + parent_node.getSetName() + "' and a.type = ?" +
                      " and exists ( select 1 from " +
                      parent_io_tb_name + " c where  project_Id = '" + projectId + "'" + " and set_name = '" + parent_node.getSetName() + "' and c.name = CONCAT_WS('.',?,a.name) and c.type = ? and a.type = ?)";
                pstmt = connection.prepareStatement(sql);
                pstmt.setString(1, testCaseNode.getName());
                pstmt.setInt(2, 4);
                pstmt.setInt(3, 0);
                pstmt.setInt(4, 0);
                pstmt.setString(5, testCaseNode.getName());
                pstmt.setInt(6, 4);
                pstmt.setInt(7, 0);
                pstmt.execute();
                pstmt.close();

                // Second pass over the same inputs, taking values from parent rows of type 0 or 3
                // whose assign is node-name.a-name. It runs after the first pass, so it wins where
                // both match.
                sql = "update " + io_alltable_name + " a set value = (select value from " + parent_io_tb_name +
                      " b where  project_Id = '" + projectId + "'" + " and set_name = '" + parent_node.getSetName() + "' and b.assign = CONCAT_WS('.',?,a.name) and b.type in (?,?) and a.type = ? ) " +
                      "where project_Id = '" + projectId + "'" + " and set_name = '" + parent_node.getSetName() + "' and a.type = ?" +
                      " and exists ( select 1 from " +
                      parent_io_tb_name + " c where  project_Id = '" + projectId + "'" + " and set_name = '" + parent_node.getSetName() + "' and c.assign = CONCAT_WS('.',?,a.name) and c.type in (?,?) and a.type = ?)";
                pstmt = connection.prepareStatement(sql);
                pstmt.setString(1, testCaseNode.getName());
                pstmt.setInt(2, 0);
                pstmt.setInt(3, 3);
                pstmt.setInt(4, 0);
                pstmt.setInt(5, 0);
                pstmt.setString(6, testCaseNode.getName());
                pstmt.setInt(7, 0);
                pstmt.setInt(8, 3);
                pstmt.setInt(9, 0);
                pstmt.execute();
                pstmt.close();
            }

            // Reads back every copied case of the run and set, whatever its state, to build the
            // children.
            sql = "select case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,set_name,runname from "
                    + tc_alltable_name + " where runname = '" + testCaseNode.getRunName() + "'" + " and set_name='" + testCaseNode.getSetName() + "'"
                    + " and project_id='" + projectId + "'";

            rs = stc.executeQuery(sql);
            String name = null;
            String clazz = null;
            String role = null;
            int type;
            TestNode child = null;
            String data = null;
            String tablename = null;
            int wl_action;
            String wl_case;
            String setname;
            String runname;
            int size = 0;
            while (rs != null && rs.next()) {
                // 将每个测试用例加入到测试套的对象孩子节点中去。
                name = rs.getString(1);
                clazz = rs.getString(2);
                type = rs.getInt(3);
                role = rs.getString(4);
                data = rs.getString(5);
                tablename = rs.getString(6);
                wl_action = rs.getInt(7);
                wl_case = rs.getString(8);
                setname = rs.getString(9);
                runname = rs.getString(10);
                size++;
                // Type 2 rows become component nodes that carry only a name. Other types become
                // TestCaseNode children with table name and run name, and types 0 and 1 also get
                // the folder (allcase_set or allset_set) their own tables are read from when they
                // are loaded in turn.
                if (type == 2) {
                    child = new com.lormeria.testcase.TestCaseNode(name);
                } else {
                    child = new TestCaseNode(testCaseNode, name, clazz, role, data);

                    ((TestCaseNode) child).setTableName(tablename);
                    ((TestCaseNode) child).setRunName(runname);
                    if (type == 0) {
                        ((TestCaseNode) child).setFolder("allcase_set");
                    } else if (type == 1) {
                        ((TestCaseNode) child).setFolder("allset_set");
                    }

                }
                child.setType(type);
                child.setCategory(clazz);
                child.setComment(role);
                child.setDescription(data);
                child.setDefaultData(data);
                child.setWlAction(wl_action);
                child.setWlCase(wl_case);
                child.setSetName(setname);
                // addChild adds to any children the node already has; this method doesn't remove
                // them first, unlike loadRunSet.
                testCaseNode.addChild(child);
            }
            // The total is the number of rows read, which equals the number of children added in
            // this call.
            testCaseNode.setTotal(size);
            testCaseNode.setLoaded(true);

        } finally {
            try {
                if (stc != null) {
                    stc.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

    /**
     * Variant of insertRunSet in which io rows are inserted one at a time and a row is skipped
     * when an identical row already exists for this run. Case and dependency states keep their
     * copied values, and only cases in state 0 become children.
     */
    private void insertRunSetMerged(Connection connection, TestCaseNode testCaseNode, Vector source, Integer projectId) throws SQLException {

        Statement stc = null;
        ResultSet rs = null;
        PreparedStatement pstmt = null;

        try {
            String tc_table_name = testCaseNode.getFolder();
            String dep_tb_name = tc_table_name + "_dep";
            String io_tb_name = tc_table_name + "_io";
            String tc_alltable_name = "allrun_set";
            String dep_alltable_name = "allrun_set_dep";
            String io_alltable_name = "allrun_set_io";
            String err_alltable_name = "allrun_set_err";
            String log_alltable_name = "allrun_set_log";
            String img_alltable_name = "allrun_set_img";

            Map map = null;
            Vector v_product = new Vector();
            StringBuffer sb = new StringBuffer();

            stc = connection.createStatement();

            // Unlike insertRunSet, the select has no flag column and no state reset follows.
            sb.append("insert into " + tc_alltable_name + " select project_Id,case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,version,description,case_state,set_name,'"
                      + testCaseNode.getRunName() + "'" + " from " + tc_table_name + " where set_name='" + testCaseNode.getSetName() + "' and project_Id='" + projectId + "'");
            stc.execute(sb.toString());
            Vector v = new Vector();

            String sql = "insert into " + dep_alltable_name + " select project_id,case_name,depend,depend_state,set_name," + "'" + testCaseNode.getRunName() + "'" + " from " +
                  dep_tb_name + " where set_name = '" + testCaseNode.getSetName() + "' and project_Id='" + projectId + "'";

            stc.execute(sql);
            v.removeAllElements();

            if (sb.length() > 0) {
                sb.delete(0, sb.length());
            }
            sb.append(" select project_id,type,name,assign,value,description,state,set_name,'" + testCaseNode.getRunName() + "'");
            sb.append(" from " + io_tb_name);
            sb.append(" where set_name='" + testCaseNode.getSetName() + "'");
            sb.append(" and project_Id='" + projectId + "'");

            // All source io rows are read into maps before the loop, because each later
            // executeQuery on stc closes the result set that stc returned before.
            rs = stc.executeQuery(sb.toString());
            while (rs.next()) {
                map = new HashMap();
                map.put("project_id", rs.getString("project_id"));
                map.put("type", rs.getInt("type"));
                map.put("name", rs.getString("name"));
                map.put("assign", rs.getString("assign"));
                map.put("value", rs.getString("value"));
                map.put("description", rs.getString("description"));
                map.put("state", rs.getInt("state"));
                map.put("set_name", rs.getString("set_name"));
                map.put("runname", testCaseNode.getRunName());
                v.add(map);
            }
            if (v.size() > 0) {
                for (Iterator it = v.iterator(); it.hasNext();) {
                    map = (Map) it.next();

                    if (sb.length() > 0) {
                        sb.delete(0, sb.length());
                    }
                    sb.append(" select project_id,type,name,assign,value,description,state,set_name,'" + testCaseNode.getRunName() + "'");
                    sb.append(" from " + io_alltable_name);
                    // A row is skipped only when a run row matches it in set, project, run, name,
                    // assign, value, type and state. A row that differs in any of these is
                    // inserted as a new row.
                    sb.append(" where set_name='" + map.get("set_name"));
                    sb.append("' and project_Id='" + map.get("project_id") + "' and runname = '" + testCaseNode.getRunName() + "'");
                    sb.append(" and name='" + map.get("name") + "' and assign='" + map.get("assign") + "'");
                    sb.append(" and value='" + map.get("value") + "' and type=" + map.get("type"));
                    sb.append(" and state=" + map.get("state"));

                    rs = stc.executeQuery(sb.toString());

                    if (rs.next()) {
                        continue;
                    } else {
                        sb.delete(0, sb.length());
                    }
                    // MySQL accepts VALUE as a synonym for VALUES in an insert.
                    sb.append("insert into " + io_alltable_name + " value ('" + map.get("project_id") + "'");
                    sb.append("," + map.get("type"));
                    sb.append(",'" + map.get("name") + "'");
                    sb.append(",'" + map.get("assign") + "'");
                    sb.append(",'" + map.get("value") + "'");
                    sb.append(",'" + map.get("description") + "'");
                    sb.append("," + map.get("state"));
                    sb.append(",'" + map.get("set_name") + "'");
                    sb.append(",'" + map.get("runname") + "')");
                    stc.execute(sb.toString());
                }
            }
            testCaseNode.children();

            TestCaseNode parent_node = (TestCaseNode) testCaseNode.getParent();
            if (parent_node == null) {
                if (source != null && source.size() > 0) {
                    if (sb.length() > 0) {
                        sb.delete(0, sb.length());
                    }
                    sb.append("update " + io_alltable_name);
                    sb.append(" set value = ?");
                    sb.append(" where runname = " + "'" + testCaseNode.getRunName() + "'");
                    sb.append(" and set_name='" + testCaseNode.getSetName() + "'");
                    sb.append(" and name = ? and type = ? and project_Id='" + projectId + "'");

                    pstmt = connection.prepareStatement(sb.toString());
                    Argument arg = null;
                    for (java.util.Iterator it_source = source.iterator(); it_source.hasNext();) {
                        arg = (Argument) it_source.next();
                        pstmt.setString(1, (String) arg.getValue());
                        pstmt.setString(2, arg.getName());
                        pstmt.setInt(3, 0);
                        pstmt.execute();
                    }
                    pstmt.close();
                }

            } else {
                String parent_io_tb_name = parent_node.getFolder() + "_io";
                if (sb.length() > 0) {
                    sb.delete(0, sb.length());
                }
                sb.append("update " + io_alltable_name).append(" a set value = (select value from " + parent_io_tb_name).append(" b where  project_Id = '" + projectId + "'")
                  .append(" and set_Name = '" + parent_node.getSetName() + "' and b.name = CONCAT_WS('.',?,a.name) and b.type = ? and a.type = ? ) ")
                  .append("where project_Id = '" + projectId + "'").append(" and set_Name = '" + parent_node.getSetName() + "' and a.type = ?")
                  .append(" and exists ( select 1 from " + parent_io_tb_name).append(" c where  project_Id = '" + projectId + "'")
                  .append(" and set_name = '" + parent_node.getSetName() + "' and c.name = CONCAT_WS('.',?,a.name) and c.type = ? and a.type = ?)");

                pstmt = connection.prepareStatement(sb.toString());
                pstmt.setString(1, testCaseNode.getName());
                pstmt.setInt(2, 4);
                pstmt.setInt(3, 0);
                pstmt.setInt(4, 0);
                pstmt.setString(5, testCaseNode.getName());
                pstmt.setInt(6, 4);
                pstmt.setInt(7, 0);
                pstmt.execute();
                pstmt.close();
                if (sb.length() > 0) {
                    sb.delete(0, sb.length());
                }

                sb.append("update " + io_alltable_name).append(" a set value = (select value from " + parent_io_tb_name).append(" b where  project_Id = '" + projectId + "'")
                  .append(" and set_name = '" + parent_node.getSetName() + "' and b.assign = CONCAT_WS('.',?,a.name) and b.type in (?,?) and a.type = ? ) ")
                  .append("where project_Id = '" + projectId + "'").append(" and set_name = '" + parent_node.getSetName() + "' and a.type = ?")
                  .append(" and exists ( select 1 from " + parent_io_tb_name).append(" c where  project_Id = '" + projectId + "'")
                  .append(" and set_name = '" + parent_node.getSetName() + "' and c.assign = CONCAT_WS('.',?,a.name) and c.type in (?,?) and a.type = ?)");

                pstmt = connection.prepareStatement(sb.toString());
                pstmt.setString(1, testCaseNode.getName());
                pstmt.setInt(2, 0);
                pstmt.setInt(3, 3);
                pstmt.setInt(4, 0);
                pstmt.setInt(5, 0);
                pstmt.setString(6, testCaseNode.getName());
                pstmt.setInt(7, 0);
                pstmt.setInt(8, 3);
                pstmt.setInt(9, 0);
                pstmt.execute();
                pstmt.close();
            }

            if (sb.length() > 0) {
                sb.delete(0, sb.length());
            }
            sb.append("select case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,set_name,runname from " + tc_alltable_name);
            sb.append(" where runname = '" + testCaseNode.getRunName() + "'");
            sb.append(" and set_name='" + testCaseNode.getSetName() + "'");
            // Only cases still in state 0 become children here, whereas insertRunSet adds every
            // case of the run and set.
            sb.append(" and case_state=0");
            sb.append(" and project_id='" + projectId + "'");

            rs = stc.executeQuery(sb.toString());
            String name = null;
            String clazz = null;
            String role = null;
            int type;
            TestNode child = null;
            String data = null;
            String tablename = null;
            int wl_action;
            String wl_case;
            String setname;
            String runname;
            int size = 0;
            while (rs != null && rs.next()) {
                // 将每个测试用例加入到测试套的对象孩子节点中去。
                name = rs.getString(1);
                clazz = rs.getString(2);
                type = rs.getInt(3);
                role = rs.getString(4);
                data = rs.getString(5);
                tablename = rs.getString(6);
                wl_action = rs.getInt(7);
                wl_case = rs.getString(8);
                setname = rs.getString(9);
                runname = rs.getString(10);
                size++;
                if (type == 2) {
                    child = new com.lormeria.testcase.TestCaseNode(name);
                } else {
                    child = new TestCaseNode(testCaseNode, name, clazz, role, data);

                    ((TestCaseNode) child).setTableName(tablename);
                    ((TestCaseNode) child).setRunName(runname);
                    if (type == 0) {
                        ((TestCaseNode) child).setFolder("allcase_set");
                    } else if (type == 1) {
                        ((TestCaseNode) child).setFolder("allset_set");
                    }

                }
                child.setType(type);
                child.setCategory(clazz);
                child.setComment(role);
                child.setDescription(data);
                child.setDefaultData(data);
                child.setWlAction(wl_action);
                child.setWlCase(wl_case);
                child.setSetName(setname);
                testCaseNode.addChild(child);
            }
            testCaseNode.setTotal(size);
            testCaseNode.setLoaded(true);

            sb.delete(0, sb.length());
        } finally {
            try {
                if (stc != null) {
                    stc.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (rs != null) {
                    rs.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try {
                if (pstmt != null) {
                    pstmt.close();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }


    /**
     * Appends the node name and a semicolon, the prefix loadRunSet puts in front of every copied
     * case, dependency and io name; node login gives login;. A null node appends nothing, which
     * leaves the prefix empty.
     */
    private void appendItemName(TestNode item, StringBuffer sb) {
        if (item == null) {
            return;
        }
        sb.append(item.getName() + ";");
    }

    /**
     * Synchronized like saveRunSet. It loads the set into the run tables through loadRunSet on the
     * caller's connection, without argument overrides, and returns true whenever that doesn't
     * throw.
     */
    public synchronized boolean isAssigned(Connection connection, TestCaseNode testCaseNode, Integer projectId) throws Exception {
        loadRunSet(connection, testCaseNode, (Vector) null, projectId);
        return true;
    }

	/**
	 * Copies a case set into the run tables under the node's name and rebuilds the node's children
	 * from the copy. Every case, dependency and io name gets the node name and a semicolon in
	 * front. Input values are then replaced from argList or from the enclosing suite's io table,
	 * and the node's waiting cases become its children. The caller's connection is committed
	 * before the method returns.
	 */
	public void loadRunSet(Connection conn, TestCaseNode cNode, Vector argList, Integer projectId) throws SQLException {
		ResultSet rs = null;
		Statement stmt = null;
		PreparedStatement pStmt = null;
		try {
			// The node's set name picks the source tables, its value is the set_name that rows are
			// copied from (and that the copies keep), and its datasource is the run name stamped
			// on each copy.
			String setName = cNode.getSetName();
			String caseTable = setName;
			String caseDepTable = setName + "_dep";
			String caseIOTable = setName + "_io";

			String allCaseTable = "allrun_set";
			String allCaseDepTable = "allrun_set_dep";
			String allCaseIOTable = "allrun_set_io";
			StringBuffer sb = new StringBuffer();
			stmt = conn.createStatement();
			//复制用例集用例数据
			StringBuffer sb2 = new StringBuffer();
			appendItemName(cNode, sb2);
			// The prefix keeps copies from different nodes apart in the shared tables. Loading set
			// S under node a turns case c into a;c, so the same set loaded under two node names
			// produces separate rows.
			sb.append("insert into " + allCaseTable + " select project_Id,concat(?"
					+ ",case_name),case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,version,description,case_state,set_name,"
					+ "?,Flag from " + caseTable + " where set_name=?"
					+ " and project_Id='" + projectId + "'");
			// The copied case_state keeps its source value. Only rows still in state 0 are read
			// back as children at the end.
			pStmt = conn.prepareStatement(sb.toString());
			pStmt.setString(1, sb2.toString());
			pStmt.setString(2, cNode.getDatasource());
			pStmt.setString(3, cNode.getValue());
			pStmt.execute();
			pStmt.close();

			Vector inputVec = new Vector();
			//复制依赖关系
			pStmt = conn.prepareStatement(new StringBuilder("insert into " + allCaseDepTable + " select project_id,concat(?")
					.append(",case_name),concat(?").append(",depend),depend_state,set_name,?")
					.append(" from ").append(caseDepTable)
					.append(" where set_name = ?").append(" and project_Id='").append(projectId)
					.append("'").toString());
			// Both case_name and depend get the prefix, so each dependency still points at a
			// prefixed case. depend_state is copied unchanged.
			pStmt.setString(1, sb2.toString());
			pStmt.setString(2, sb2.toString());
			pStmt.setString(3, cNode.getDatasource());
			pStmt.setString(4, cNode.getValue());
			pStmt.execute();
			pStmt.close();

			inputVec.removeAllElements();
			//复制用例集输入输出数据
			String ioSql = new StringBuilder("insert into ").append(allCaseIOTable).append(" select project_id,type,concat(?")
					.append(",name),concat(?").append(",assign),value,description,state,set_name,?")
					.append(" from ").append(caseIOTable).append(" where set_name=?")
					.append(" and project_Id='").append(projectId).append("'").toString();
			// name and assign get the same prefix, so name user under node login becomes
			// login;user. value, type and state are copied unchanged.
			logger.debug("sql:" + ioSql);
			pStmt = conn.prepareStatement(ioSql);
			pStmt.setString(1, sb2.toString());
			pStmt.setString(2, sb2.toString());
			pStmt.setString(3, cNode.getDatasource());
			pStmt.setString(4, cNode.getValue());
			pStmt.execute();
			pStmt.close();
			// The old children are dropped before the copies are read back, so loading again
			// doesn't pile up duplicates.
			cNode.removeAllChildren();
			TestCaseNode suite = cNode.getSuite();
			if (suite == null) {//如果不是任务集，则提供参数值；如果是任务集，则从任务集取相应数据到allrun_set_io表中
				if ((argList != null) && (argList.size() > 0)) {//如果用户给了参数值，则将参数列表覆盖allrun_set_io中的输入值
					if (sb.length() > 0)
						sb.delete(0, sb.length());
					sb.append("update ").append(allCaseIOTable).append(" set value = ? where runname = ?"
							+ " and set_name=?").append(" and name = ? and type = ? and project_Id='" + projectId + "'");
					pStmt = conn.prepareStatement(sb.toString());
					// Argument names come without the prefix, and the prefix is added here to
					// match the copied io rows. Only type 0 rows of this run and set are
					// overwritten.
					for (Iterator citer = argList.iterator(); citer.hasNext();) {
						Argument arg = (Argument) citer.next();
						pStmt.setString(1, (String) arg.getValue());
						pStmt.setString(2, cNode.getDatasource());
						pStmt.setString(3, cNode.getValue());
						pStmt.setString(4, sb2.toString() + arg.getName());
						pStmt.setInt(5, 0);
						pStmt.execute();
					}
					pStmt.close();
				}
			} else {//如果子用例属于任务集时，需用任务集_io表中的值修改allrun_set_io表中的部分数据
				//首先，修改allrun_set_io表的变量1值
				String suiteIOTable = suite.getSetName() + "_io";
				if (sb.length() > 0)
					sb.delete(0, sb.length());
				sb.append("update ").append(allCaseIOTable).append(" a set value = ").append("(select value from ")
						.append(suiteIOTable).append(" b where  project_Id = '").append(projectId).append("' and set_Name = ?").append(" and b.name = CONCAT_WS('.',?,a.name) and b.type = ? and a.type = ? ) where project_Id = '").append(projectId).append("' and set_Name = ?").append(" and a.type = ?").append(" and exists ( select 1 from ")
						.append(suiteIOTable).append(" c where  project_Id = '").append(projectId).append("' and set_name = ?").append(" and c.name = CONCAT_WS('.',?,a.name) and c.type = ? and a.type = ?)");

				// Ten parameters in order: suite value, node name, 4, 0, suite value, 0, suite
				// value, node name, 4 and 0. The same set and node names feed both the value
				// subquery and the exists check.
				pStmt = conn.prepareStatement(sb.toString());
				pStmt.setString(1, suite.getValue());
				pStmt.setString(2, cNode.getName());
				pStmt.setInt(3, 4);
				pStmt.setInt(4, 0);
				pStmt.setString(5, suite.getValue());
				pStmt.setInt(6, 0);
				pStmt.setString(7, suite.getValue());
				pStmt.setString(8, cNode.getName());
				pStmt.setInt(9, 4);
				pStmt.setInt(10, 0);
				pStmt.execute();
				pStmt.close();
				//其次，修改allrun_set_io表的变量2值
				if (sb.length() > 0)
					sb.delete(0, sb.length());
				// The second pass runs after the first, so a suite row of type 0 or 3 whose assign
				// matches node-name.a-name overrides a value taken from a type 4 row.
				sb.append("update ").append(allCaseIOTable).append(" a set value = ").append("(select value from ")
						.append(suiteIOTable).append(" b where  project_Id = '").append(projectId).append("' and set_name = ?").append(" and b.assign = CONCAT_WS('.',?,a.name) and b.type in (?,?) and a.type = ? ) where project_Id = '").append(projectId).append("' and set_name = ?").append(" and a.type = ? and exists ( select 1 from ")
						.append(suiteIOTable).append(" c where  project_Id = '").append(projectId).append("' and set_name = ?").append(" and c.assign = CONCAT_WS('.',?,a.name) and c.type in (?,?) and a.type = ?)");
				pStmt = conn.prepareStatement(sb.toString());
				pStmt.setString(1, suite.getValue());
				pStmt.setString(2, cNode.getName());
				pStmt.setInt(3, 0);
				pStmt.setInt(4, 3);
				pStmt.setInt(5, 0);
				pStmt.setString(6, suite.getValue());
				pStmt.setInt(7, 0);
				pStmt.setString(8, suite.getValue());
				pStmt.setString(9, cNode.getName());
				pStmt.setInt(10, 0);
				pStmt.setInt(11, 3);
				pStmt.setInt(12, 0);
				pStmt.execute();
				pStmt.close();
			}

			if (sb.length() > 0)
				sb.delete(0, sb.length());
			// Children are the node's own waiting cases: same run and set, case_state 0 and a name
			// that starts with the node prefix, ordered by flag and then wl_action.
			sb
					.append("select case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,set_name,runname from ")
					.append(allCaseTable).append(" where runname = ? and set_name=?").append(" and case_state=")
					.append(0).append(" and case_Name like ? and project_id='").append(projectId)
					.append("' order by flag asc,wL_action asc");
			logger2.info("logstr:" + sb.toString());
			pStmt = conn.prepareStatement(sb.toString());
			pStmt.setString(1, cNode.getDatasource());
			pStmt.setString(2, cNode.getValue());
			// The pattern is node-name;%, so a percent sign or underscore in the node name also
			// acts as a LIKE wildcard.
			pStmt.setString(3, cNode.getName() + ";%");
			rs = pStmt.executeQuery();
			int found = 0;
			while ((rs != null) && (rs.next())) {
				found++;
				String caseName = rs.getString(1);
				String clazz = rs.getString(2);
				int caseType = rs.getInt(3);
				String caseRole = rs.getString(4);
				String caseData = rs.getString(5);
				String table = rs.getString(6);
				int option = rs.getInt(7);
				String tagText = rs.getString(8);
				String set_name = rs.getString(9);
				String runname = rs.getString(10);
				TestCaseNode aNode = null;
				TestNode targetNode = null;
				// Type 2 rows become ComponentNode children. Other rows become TestCaseNode
				// children whose value is the table_name column and whose datasource is the run
				// name; types 0 and 1 also get allcase_set or allset_set as their set name.
				if (caseType == 2) {
					targetNode = new ComponentNode(caseName);
				} else {
					targetNode = new TestCaseNode(cNode, caseName, clazz, caseRole, caseData);
					((TestCaseNode) targetNode).setValue(table);
					((TestCaseNode) targetNode).setDatasource(runname);
					if (caseType == 0)
						((TestCaseNode) targetNode).setSetName("allcase_set");
					else if (caseType == 1) {
						((TestCaseNode) targetNode).setSetName("allset_set");
					}
				}
				targetNode.setType(caseType);
				targetNode.setCategory(clazz);
				targetNode.setComment(caseRole);
				targetNode.setDescription(caseData);
				// case_data is kept as both description and result, and the row's set_name is
				// stored as the key.
				targetNode.setResult(caseData);
				targetNode.setOption(option);
				targetNode.setTagText(tagText);
				targetNode.setKey(set_name);
				cNode.addChild(targetNode);
			}
			// resetInputCount receives the number of children built.
			cNode.resetInputCount(found);
			cNode.setFailed(true);
			if (sb.length() > 0)
				sb.delete(0, sb.length());
			// Commits the caller's connection. Callers such as createTaskInTx have their earlier
			// work committed here as well, and saveRunSet's own commit comes after this one.
			conn.commit();
		} finally {

			try {
				if (stmt != null)
					stmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (rs != null)
					rs.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				if (pStmt != null)
					pStmt.close();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Builds a per-run copy of a set as separate tables in the schema named by the setName field.
	 * The set's table, _dep and _io tables are cloned under the name setName_N, empty _err, _log
	 * and _img tables are created from the RUNSETERRMODULE, RUNSETLOGMODULE and RUNSETIMGMODULE
	 * templates, inputs are overridden, and the node is pointed at the copy with one child per
	 * copied case.
	 */
	private void createRunTables(Connection conn, TestCaseNode cNode, Vector argList, Integer projectId)
			throws SQLException {
		Statement stmt = null;
		PreparedStatement pStmt = null;
		ResultSet rs = null;
		try {
			String setName = cNode.getValue();
			String caseTable = setName;
			String caseDepTable = setName + "_dep";
			String caseIOTable = setName + "_io";

			// The number from countRuns becomes the table suffix. If it returns the same number
			// twice, the drop statements below discard the earlier copy.
			String runTableName = setName + "_" + countRuns(setName, projectId);
			String runCaseTable = this.setName + "." + runTableName;
			String runCaseDepTable = this.setName + "." + runTableName + "_dep";
			String runCaseIOTable = this.setName + "." + runTableName + "_io";
			String runCaseErrTable = this.setName + "." + runTableName + "_err";
			String runCaseLogTable = this.setName + "." + runTableName + "_log";
			String runCaseImgTable = this.setName + "." + runTableName + "_img";
			stmt = conn.createStatement();
			// Each copy is dropped first, so loading again replaces it. create table ... like
			// copies the structure, and the insert that follows copies the rows.
			stmt.execute("drop table if exists " + runCaseTable);
			stmt.execute("create table " + runCaseTable + " like " + caseTable);
			stmt.execute("insert into " + runCaseTable + " select * from " + caseTable);
			// Cases and dependencies of the copy start in state 0.
			stmt.execute("update " + runCaseTable + " set case_state = 0");
			stmt.execute("drop table if exists " + runCaseDepTable);
			stmt.execute("create table " + runCaseDepTable + " like " + caseDepTable);
			stmt.execute("insert into " + runCaseDepTable + " select * from " + caseDepTable);
			stmt.execute("update " + runCaseDepTable + " set depend_state = 0 ");
			stmt.execute("drop table if exists " + runCaseIOTable);
			stmt.execute("create table " + runCaseIOTable + " like " + caseIOTable);
			stmt.execute("insert into " + runCaseIOTable + " select * from " + caseIOTable);
			stmt.execute("drop table if exists " + runCaseErrTable);
			stmt.execute("drop table if exists " + runCaseLogTable);
			stmt.execute("drop table if exists " + runCaseImgTable);
			stmt.execute("create table " + runCaseErrTable + " like RUNSETERRMODULE");
			stmt.execute("create table " + runCaseLogTable + " like RUNSETLOGMODULE");
			stmt.execute("create table " + runCaseImgTable + " like RUNSETIMGMODULE");
			// From here on the node's value names the run copy, so later queries on the node read
			// the per-run table.
			cNode.setValue(runCaseTable);
			cNode.removeAllChildren();
			TestCaseNode suite = cNode.getSuite();
			if (suite == null) {
				if ((argList != null) && (argList.size() > 0)) {
					for (Iterator citer = argList.iterator(); citer.hasNext();) {
						Argument arg = (Argument) citer.next();
						// Names match the io rows directly here, because these copies carry no
						// node prefix.
						pStmt = conn.prepareStatement("update " + runCaseIOTable
								+ " set value = ? where name = ? and type = ? ");
						pStmt.setString(1, (String) arg.getValue());
						pStmt.setString(2, arg.getName());
						pStmt.setInt(3, 0);
						pStmt.execute();
						pStmt.close();
					}
				}
			} else {
				// The two updates follow loadRunSet's two passes over the suite value's _io table:
				// type 4 rows first, then rows of type 0 or 3 by assign. They have no project or
				// set filters, because the copy holds only this set.
				String suiteIOTable = suite.getValue() + "_io";
				pStmt = conn.prepareStatement("update "
						+ runCaseIOTable
						+ " a set value = (select value from "
						+ suiteIOTable
						+ " b where  b.name = CONCAT_WS('.',?"
						+ ",a.name) and b.type = "
						+ 4
						+ " and a.type = "
						+ 0
						+ " ) where a.type = "
						+ 0
						+ " and exists ( select 1 from "
						+ suiteIOTable
						+ " c where  c.name = CONCAT_WS('.',?"
						+ ",a.name) and c.type = "
						+ 4
						+ " and a.type = "
						+ 0
						+ ")");
				pStmt.setString(1, cNode.getName());
				pStmt.setString(2, cNode.getName());
				pStmt.execute();
				pStmt.close();

				pStmt = conn.prepareStatement("update "
						+ runCaseIOTable
						+ " a set value = (select value from "
						+ suiteIOTable
						+ " b where  b.assign = CONCAT_WS('.',?"
						+ ",a.name) and b.type in ( "
						+ 0
						+ ","
						+ 3
						+ ") and a.type = "
						+ 0
						+ " ) where a.type = "
						+ 0
						+ " and exists ( select 1 from "
						+ suiteIOTable
						+ " c where  c.assign = CONCAT_WS('.',?"
						+ ",a.name) and c.type in ( "
						+ 0
						+ ","
						+ 3
						+ ") and a.type = "
						+ 0
						+ ")");
				pStmt.setString(1, cNode.getName());
				pStmt.setString(2, cNode.getName());
				pStmt.execute();
				pStmt.close();
				// In the suite's own table, the row of this case gets the run copy's name as its
				// table_name.
				pStmt = conn.prepareStatement("update " + suite.getValue() + " set table_name = ?"
						+ " where case_name = ?");
				pStmt.setString(1, runCaseTable + " ");
				pStmt.setString(2, cNode.getName());
				pStmt.execute();
				pStmt.close();
			}
			// Every row of the copy becomes a child without a state filter, since all of them were
			// just reset to 0.
			rs = stmt
					.executeQuery("select case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case from "
							+ runCaseTable);
			int found = 0;
			while ((rs != null) && (rs.next())) {
				found++;
				String caseName = rs.getString(1);
				String clazz = rs.getString(2);
				int caseType = rs.getInt(3);
				String caseRole = rs.getString(4);
				String caseData = rs.getString(5);
				String table = rs.getString(6);
				int option = rs.getInt(7);
				String tagText = rs.getString(8);
				TestCaseNode aNode = null;
				TestNode targetNode = null;
				if (caseType == 2) {
					targetNode = new ComponentNode(caseName);
				} else {
					targetNode = new TestCaseNode(cNode, caseName, clazz, caseRole, caseData);
					((TestCaseNode) targetNode).setValue(table);
				}
				targetNode.setType(caseType);
				targetNode.setCategory(clazz);
				targetNode.setComment(caseRole);
				targetNode.setDescription(caseData);
				targetNode.setResult(caseData);
				targetNode.setOption(option);
				targetNode.setTagText(tagText);
				cNode.addChild(targetNode);
			}
			cNode.resetInputCount(found);
		} finally {
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rs.close();
			} catch (Exception e) {
			}
			try {
				pStmt.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Fills a component's properties from allrun_set_io for the run whose name its end-time text
	 * holds; the callers set that text from the root's datasource. The component's own type 4
	 * values come first, then the assignments of the node and of each enclosing suite, with chains
	 * resolved through assigns, and finally values drawn from data pools by
	 * loadRequirementRelations.
	 */
	@SuppressWarnings("rawtypes")
	private void loadComponentValues(Statement stmt, com.lormeria.testcase.TestCaseNode c, Integer projectId)
			throws Exception {
		logger2.info("*************************comp.getName:" + c.getName()
				+ "\n*****************");
		ResultSet params = null;
		PreparedStatement query = null;
		try {
			Map assigns = new HashMap();

			TestCaseNode suite = c.getSuite();
			String endTime = c.getEndTimeText();
			String ioTableName = "allrun_set_io";

			// SUBSTRING_INDEX(name,'.',-1) keeps the text after the last dot, so a type 4 row
			// named node.user sets the property user.
			query = stmt.getConnection().prepareStatement("select SUBSTRING_INDEX(name,'.',-1),value from " + ioTableName + " where " + "project_id=" + projectId + " " + "and runname=? " + "and name like ? "
					+ "and type=" + 4 + " ");
			query.setString(1, endTime);
			query.setString(2, c.getName() + ".%");
			params = query.executeQuery();
			while (params.next()) {
				c.setProperty(params.getString(1), params.getString(2));
			}
			params.close();
			query.close();
			// Records the node's own type 0 and type 3 assignments. For a type 2 node, assigns
			// also receives each assigned name mapped to its short key.
			syncAssignments(c, projectId, endTime, ioTableName, assigns, stmt, params);
			suite = c.getSuite();
			// Walks outward through the enclosing suites. Values applied for an outer suite come
			// later and can replace those set for an inner one.
			while (suite != null) {
				String suiteName = suite.getName();
				String sql = "select name, assign,value,type from " + ioTableName + " where " + "project_id=" + projectId + " " + "and runname=? " + "and assign like ? "
						+ "and type in (" + 0 + "," + 3 + ") " + "";
				logger2.info("sql:" + sql);
				query = stmt.getConnection().prepareStatement(sql);
				query.setString(1, endTime);
				query.setString(2, suiteName + ".%");
				params = query.executeQuery();
				while (params.next()) {
					String name = params.getString(1);
					String assign = params.getString(2);
					String resolved = null;
					// Assign targets use dots and the stored keys use semicolons, so the target is
					// converted before lookup: suite.user becomes suite;user.
					String target = assign.replace(".", ";");
					assigns.put(name, target);
					// follow the assignment chain to its last target
					while (assigns.get(target) != null) {
						resolved = (String) assigns.get(target);
						target = resolved;
					}
					// A property is set only when the chain led to at least one further entry. A
					// row whose target has no entry in assigns is recorded but sets no property.
					String value = params.getString(3);
					if (resolved != null) {
						c.setProperty(resolved, value);
					}

				}

				// Type 4 rows of the suite: the text before the first dot and the text after the
				// last dot are joined with a semicolon, so step.user becomes step;user. It is
				// recorded under step and then resolved the same way.
				sql = "select SUBSTRING_INDEX(name,'.',1), SUBSTRING_INDEX(name,'.',-1),value from " + ioTableName + " where " + "project_id=" + projectId + " " + "and runname=? "
						+ "and name like ? " + "and type in (" + 4 + ") " + "";
				logger2.info("sql:" + sql);
				query.close();
				query = stmt.getConnection().prepareStatement(sql);
				query.setString(1, endTime);
				query.setString(2, suiteName + ".%");
				params = query.executeQuery();
				while (params.next()) {
					String param = params.getString(1);
					String mapParam = param.concat(";").concat(params.getString(2));
					String resolved = null;

					assigns.put(param, mapParam);
					while (assigns.get(mapParam) != null) {
						resolved = (String) assigns.get(mapParam);
						mapParam = resolved;
					}
					String value = params.getString(3);
					if (resolved != null) {
						c.setProperty(resolved, value);
					}

				}

				// The suite's own assignments are merged into the node and into assigns before the
				// walk moves on to the suite's parent.
				syncAssignments(suite, projectId, endTime, ioTableName, assigns, stmt, params);
				query.close();
				suite = suite.getSuite();
			}

			// Data-pool values are applied last and so replace any value set above for the same
			// property.
			loadRequirementRelations(stmt, c, assigns, projectId);
		} finally {
			try {
				params.close();
			} catch (Exception e) {
			}
			try {
				if (query != null)
					query.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Draws one row per data-pool column linked to the component's suite case and sets it as a
	 * property. It finds the suite table's allcase pk_id, reads that case's tc_dp_req_relation
	 * rows ordered by pool, maps the component's type 0 inputs to their assign targets, and passes
	 * both to fillDataPortRows.
	 */
	@SuppressWarnings("rawtypes")
	public void loadRequirementRelations(Statement stmt, com.lormeria.testcase.TestCaseNode c, Map assigns,
			Integer projectId) throws Exception {
		ResultSet params;
		List list = null;
		TestCaseNode suite = c.getSuite();
		String endTime = c.getEndTimeText();
		String ioTableName =  "allrun_set_io";

		list = new ArrayList();

		int pk = 0;int dp = 0;int depend = 0;
		// The suite's value is matched as the allcase table_name. With no match pk stays 0, and
		// only relation rows with fk_id 0 would be found.
		PreparedStatement query = stmt.getConnection().prepareStatement("select pk_id from allcase where project_id =" + projectId + " and table_name =?");
		try {
			query.setString(1, suite.getValue());
			params = query.executeQuery();
			if(params.next()){
				pk = params.getInt(1);
			}
			params.close();
		} finally {
			query.close();
		}

		// Each relation row holds para_name, cols_name, fk_dp_id and check_mode. Sorting by pool
		// id lets fillDataPortRows keep one row position per pool.
		params = stmt
				.executeQuery("SELECT para_name,cols_name,fk_dp_id,check_mode FROM tc_dp_req_relation where fk_id ="
						+ pk + " and type=" + 0 + " and project_id = "+projectId+" order by fk_dp_id");
		while (params.next()) {
			list.add(new String[] { params.getString(1), params.getString(2),params.getString(3),params.getString(4) });
		}
		params.close();

		Map m1 = new HashMap();
		if (list.size() > 0) {
			String q = "select name,assign,value,type from " + ioTableName + " where " + "project_id=" + projectId
					+ " " + "and runname=? " + "and assign like ? " + "and type="
					+ 0 + "";
			System.out.println("数据池—sql:" + q);
			query = stmt.getConnection().prepareStatement(q);
			try {
				query.setString(1, endTime);
				query.setString(2, c.getName() + ".%");
				params = query.executeQuery();
				while (params.next()) {
					// Both the input name and its assign target are cut to the text after the last
					// separator, so input step.user assigned from suite.login maps user to login.
					// A relation's para_name must equal such a short input name to be used.
					String nameStr = params.getString(1).replace(".", ";");
					String value = params.getString(2).replace(".", ";");
					m1.put(nameStr.substring(nameStr.lastIndexOf(";")+1), value.substring(value.lastIndexOf(";")+1));
				}
				params.close();
			} finally {
				query.close();
			}
			// With no matching inputs nothing is drawn from the pools.
			if (m1.size() > 0) {
				fillDataPortRows(stmt, c, projectId, list, m1, assigns);
			}
		}

	}

    /**
     * For each relation row, picks one data row of the pool column, stores its value in the
     * property mapped from para_name, and increments that data row's state so later draws see it
     * as used once more. The first pool column with no data row left ends the fill with an
     * exception.
     */
    private void fillDataPortRows(Statement stmt, com.lormeria.testcase.TestCaseNode node,
                                  Integer projectId, List rows, Map ports, Map erros)
            throws Exception {
        ResultSet rs1 = null;
        StringBuffer sqlBuf = new StringBuffer();
        String field = null;
        int portId = 0;
        int currentRow = 0;
        for (int i = 0; i < rows.size(); i++) {
            int rowFlag = 0;
            String arr[] = (String[]) rows.get(i);
            // A new pool id resets currentRow. Later relations of the same pool then read the
            // row_flag of the first value drawn from it, so columns name and phone of one pool
            // come from the same data row.
            if (portId == 0 || portId != Integer.parseInt(arr[2])) {
                portId = Integer.parseInt(arr[2]);
                currentRow = 0;
            }
            // check_mode 1 takes only rows whose state is 0; check_mode 2 takes any row, the
            // lowest state first. Both take a single row.
            switch (Integer.parseInt(arr[3])) {
                case 1:
                    sqlBuf.append("select datas,row_flag,pk_id from tc_dp_datas where fk_dp_id=").append(
                            portId).append(" and headername=?").append(" and projectid=").append(projectId).append(" and state=0");
                    if (currentRow != 0)
                        sqlBuf.append(" and row_flag=").append(currentRow);
                    sqlBuf.append(" limit 1");
                    break;
                case 2:
                    sqlBuf.append("select datas,row_flag,pk_id from tc_dp_datas where fk_dp_id=").append(portId).append(" and headername=?").append(" and projectid=").append(projectId);
                    if (currentRow != 0)
                        sqlBuf.append(" and row_flag=").append(currentRow);
                    sqlBuf.append(" order by state limit 1");
                    break;
            }
            PreparedStatement ps = stmt.getConnection().prepareStatement(sqlBuf.toString());
            try {
                ps.setString(1, arr[1]);
                rs1 = ps.executeQuery();
                // A relation whose para_name has no mapped input is skipped after its query has
                // run, and no row is used up.
                field = (String) ports.get(arr[0]);
                if (field == null) {
                    sqlBuf.delete(0, sqlBuf.length());
                    continue;
                }
                if (rs1.next()) {
                    node.setProperty(field, rs1.getString(1));
                    // The drawn row's row_flag fixes the row for the pool's later columns.
                    currentRow = rs1.getInt(2);
                    int pkId = rs1.getInt(3);
                    sqlBuf.delete(0, sqlBuf.length());
                    // Counts one more use of the drawn row; under check_mode 1 a used row is no
                    // longer eligible.
                    sqlBuf.append("update tc_dp_datas set state = state+1 where pk_id =").append(pkId).append(" and projectid=").append(projectId);
                    stmt.execute(sqlBuf.toString());
                    sqlBuf.delete(0, sqlBuf.length());
                } else {
                    // No row left stops the whole fill with an exception naming the pool, when it
                    // is found, and the column.
                    sqlBuf.delete(0, sqlBuf.length());
                    sqlBuf.append("select name from tc_dataport where pk_id=").
                            append(portId).append(" and project_Id=").append(projectId);
                    ResultSet rs2 = stmt.executeQuery(sqlBuf.toString());
                    if (rs2.next())
                        throw new Exception("数据池:\"" + rs2.getString(1) + "\""+"  数据列：\"" + arr[0] + "\" 已全部被使用");
                    else
                        throw new Exception( "数据池中 数据列：\""+arr[0]+"\" 已全部被使用");
                }
            } finally {
                ps.close();
            }
        }
    }


    /**
     * Records a node's assignments for one run from the given io table. Type 3 rows become root
     * attributes keyed by their assign target, and type 0 rows become root options and, for a type
     * 2 node, properties under their short key. A second query then removes attributes that other
     * rows overwrite, and any error is printed and swallowed.
     */
    private void syncAssignments(com.ralrivo.tc.testcase.TestNode node,
                                 Integer projectId,
                                 String runName,
                                 String tableName,
                                 Map<String,String> shortNames,
                                 Statement stmt, ResultSet rs
    ) {

        try {
            String sql = "select name,assign,value,type from " + tableName + " where "
                    + "project_id=" + projectId + " "
                    + "and runname=? "+"and assign like ? "
                    + "and (type =" + 3 + " or type=" + 0 + ")";
            logger2.info("sql:"+sql);
            PreparedStatement ps = stmt.getConnection().prepareStatement(sql);
            ps.setString(1, runName);
            ps.setString(2, node.getName() + ".%");
            rs = ps.executeQuery();

            while (rs.next()) {
                String name = rs.getString(1);
                String assign = rs.getString(2);
                if (rs.getInt("type") == 3) {
                    String varName = name.replace(".", ";");
                    String assignKey = assign.replace(".", ";");
                    switch (node.getType()) {
                        case 2: {
                            node.putRootAttribute(assignKey, varName);
                            node.addWarning(assignKey);
                            break;
                        }
                        default:
                            node.putRootAttribute(assignKey, varName);
                            node.addWarning(assignKey);
                            break;
                    }
                } else {
                    String optionKey = assign.replace(".", ";");
                    node.putRootOption(name, optionKey);
                    switch (node.getType()) {
                        case 2: {
                            // For a type 2 node the short key is the text after the last
                            // semicolon. shortNames maps the row name to it, and this is the same
                            // map loadComponentValues follows when it resolves chains.
                            String shortKey = optionKey.substring(optionKey.lastIndexOf(";") + 1,optionKey.length());
                            shortNames.put(name, shortKey);
                            node.setProperty(shortKey, rs.getString(3));
                            break;
                        }

                    }
                }

            }
            ps.close();

            // drop attributes that are overwritten by other assignments of this node
            String sql2 = "select name,assign,type from " + tableName + " where "
                    + "project_id=" + projectId + " "
                    + "and runname=? " + "and ((name like ? and type = "
                    + 3 + ") or (assign like ? and type = " + 1 + "))";
            logger2.info("sql:" + sql2);
            PreparedStatement ps2 = stmt.getConnection().prepareStatement(sql2);
            ps2.setString(1, runName);
            ps2.setString(2, node.getName() + ".%");
            ps2.setString(3, node.getName() + ".%");
            ResultSet rs2 = ps2.executeQuery();
            // A type 3 row named after this node removes the attribute of that name. A type 1 row
            // assigned from this node removes the attribute under its assign key and records the
            // row's name as a root option in its place.
            while (rs2.next()) {
                String nameKey = rs2.getString(1).replace(".", ";");
                if (rs2.getInt("type") == 3) {
                    if (node.containsAttribute(nameKey)) {
                        switch (node.getType()) {
                            case 2:
                                node.removeAttribute(nameKey);
                                continue;
                            default:
                                node.removeAttribute(nameKey);
                                continue;
                        }
                    }
                    continue;
                }
                String assignKey = rs2.getString(2).replace(".", ";");
                if (node.containsAttribute(assignKey)) {
                    node.removeAttribute(assignKey);
                }
                node.putRootOption(nameKey, assignKey);
            }
            ps2.close();
            return;
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Loads a component's run values through loadComponentValues on its own session connection.
     * Failures are printed, not thrown, and both statement and connection are closed.
     */
    public void attachReport(com.lormeria.testcase.TestCaseNode node, Integer projectId) {
        Connection conn = null;
        Statement stmt = null;
        try {
            conn = session.connection();

            stmt = conn.createStatement();
            loadComponentValues(stmt, node, projectId);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
            try {
                conn.close();
            } catch (Exception e) {
            }
        }

    }

    /**
     * For a node inside a suite that also has a parent, writes its data items into the suite's _io
     * table: type 1 rows assigned from node.item and type 3 rows named node.item get the item's
     * value.
     */
    public void attachTestCase(com.ralrivo.tc.testcase.TestNode node, Integer projectId) {
        if (node.getSuite() == null) {
            return;
        }
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = session.connection();
            stmt = conn.createStatement();
            if (node.getParent() != null) {
                node.getSuite().getValue();
                String ioTable = node.getSuite().getValue() + "_io";
                PreparedStatement ps = conn.prepareStatement("select assign from " + ioTable + " where type = 1 and assign like ?");
                ps.setString(1, node.getName() + ".%");
                rs = ps.executeQuery();
                while (rs.next()) {
                    String assign = rs.getString(1);
                    // split takes a regular expression, so the dot is escaped to match it
                    // literally.
                    String vals[] = assign.split("\\.");
                    // vals[1] is the text between the first and second dots, so assign login.user
                    // reads the data item user.
                    stmt.execute("update " + ioTable + " set value = '" + node.getDataItem(vals[1]) + "' where type = 1 and assign ='" + assign + "'");
                }
                ps.close();
                ps = conn.prepareStatement("select name from " + ioTable + " where type = 3 and name like ?");
                ps.setString(1, node.getName() + ".%");
                rs = ps.executeQuery();
                while (rs.next()) {
                    String name = rs.getString(1);
                    String vals[] = name.split("\\.");
                    stmt.execute("update " + ioTable + " set value = '" + node.getDataItem(vals[1]) + "' where type = 3 and name ='" + name + "'");
                }
                ps.close();
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
            try {
                rs.close();
            } catch (Exception e) {
            }
            try {
                if (conn != null) conn.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Records a node's final state in the suite's own set tables (the set name, its _dep and its
     * _io table) instead of the shared allrun tables. For states 2 and 3 it then writes back
     * values and, for case nodes, evaluates checkpoints; attachOption does the same work on
     * allrun_set_io.
     */
    public void updateCaseState2(com.ralrivo.tc.testcase.TestNode node,int state, Integer projectId) {
        if (node.getSuite() == null) {
            return;
        }
        Connection conn = null;
        Statement stmt = null;
        ResultSet rs = null;
        try {
            conn = session.connection();
            stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
            String tableName = node.getSuite().getSetName();
            // The node's case row and every dependency row that names it get the same state.
            executeBoundUpdate(conn, "update " + tableName + " set case_state=" + state + " where case_name=?", node.getName());
            executeBoundUpdate(conn, "update " + tableName + "_dep set depend_state="+state+" where depend=?", node.getName());
            // Both 2 and 3 propagate data; property write-back and checkpoint evaluation happen
            // only for 2.
            if (state == 3 || state == 2) {
                String  ioTable = tableName + "_io";
                if (node instanceof com.lormeria.testcase.TestCaseNode) {
                    com.lormeria.testcase.TestCaseNode n1 = (com.lormeria.testcase.TestCaseNode) node;
                    if(state == 2){
                        // Each property p of the component is written to the rows assigned from or
                        // named node.p, so property user of node login updates rows with assign or
                        // name login.user.
                        for(Map.Entry<String,String> entry : ((Map<String,String>) node.getProperties()).entrySet()){
                            executeBoundUpdate(conn, "update "+ioTable+" set value = ? where (assign =? and type="+1+" ) OR (name = ? and type = "+3+")",
                                    entry.getValue(), node.getName()+"."+entry.getKey(), node.getName()+"."+entry.getKey());
                        }
                    }
                    // The component's test data is cleared after the write-back, for state 3 as
                    // well as 2.
                    n1.clearTestData();
                } else if (node instanceof com.ralrivo.tc.testcase.TestCaseNode) {
                    com.ralrivo.tc.testcase.TestCaseNode n1 = (com.ralrivo.tc.testcase.TestCaseNode) node;
                    String setTable = n1.getSetName();
                    String setIOTable = setTable + "_io";
                    // For a case node, type 1 rows of its own set feed the suite rows that refer
                    // to them by node.b-name. The exists clause keeps unmatched rows from being
                    // set to null.
                    executeBoundUpdate(conn, "update " + ioTable + " a set value=" +
                            "(select value from " + setIOTable +
                            " b where b.type=" + 1 +
                            " and ((a.assign = CONCAT_WS('.',?" +
                            ", b.name ) and a.type=" + 1 +
                            ") OR (a.name =  CONCAT_WS('.',?" +
                            ",b.name ) and a.type=" + 3 +
                            "))) where exists (select 1 from " + setIOTable + " c where c.type=" + 1 +
                            " and ((a.assign = CONCAT_WS('.',?" + ",c.name ) and a.type=" +
                            1 + ") OR (a.name =  CONCAT_WS('.',?" +
                            ",c.name) and a.type=" + 3 + ")))",
                            node.getName(), node.getName(), node.getName(), node.getName());

                    if (n1.getType() == 0) {
                        int order =0;
                        int count =0;
                        int executed=0;
                        if (state == 2) {
                            ExpressionEvaluator eval = new ExpressionEvaluator();
                            // Every type 2 row of the node's set counts as a checkpoint here, with
                            // no name filter.
                            rs = stmt.executeQuery("select name,assign,value from " + setIOTable + " where type = " + 2);
                            Map<String,Boolean> expressions = new HashMap<String, Boolean>();
                            while (rs.next()) {
                                try {
                                    executed++;
                                    // The whole assign text is the expression. A row that throws
                                    // is printed and counted as executed, but it is neither
                                    // counted as failed nor stored.
                                    boolean flag  = eval.evaluate(n1, rs.getString("assign"));
                                    if(!flag) count++;
                                    expressions.put(rs.getString(1),flag);
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if(!expressions.isEmpty()) {
                                for (Map.Entry<String, Boolean> entry : expressions.entrySet()) {
                                    // Results are written to type 3 rows with the checkpoint's
                                    // name; detachTestCase writes them to the type 2 rows instead.
                                    executeBoundUpdate(conn, "update " + setIOTable + " set value = ? where type=" + 3 + " and name = ?",
                                            String.valueOf(entry.getValue()), entry.getKey());
                                }
                            }
                        }
                        // order receives the number of checkpoints run and dataCount the number
                        // that failed. A failure sets STATE_CHECK_FAILED and case_state 4, while
                        // depend_state keeps the value written above.
                        n1.setOrder(executed);
                        n1.setDataCount(count);
                        if(count > 0){
                            n1.setState(TestNode.STATE_CHECK_FAILED);
                            executeBoundUpdate(conn, "update " + tableName + " set case_state=" + 4 + " where case_name=?", node.getName());
                        }
                        // deleteTestCase inserts an allrun_caselog row with the node's counters
                        // and state; no rows are removed.
                        deleteTestCase(conn, n1, projectId);
                    }else if(n1.getType() == 1){

                        // For a type 1 node, each type 0 child has its input count refreshed from
                        // its table's row count and its order from its _io table's row count, and
                        // one caselog row for n1 is inserted per such child.
                        Enumeration childrens = n1.children();
                        while(childrens.hasMoreElements()){
                            com.ralrivo.tc.testcase.TestCaseNode child = (com.ralrivo.tc.testcase.TestCaseNode) childrens.nextElement();
                            if(child.getType() != 0) continue;
                            String setName = child.getValue();
                            String setIO = child.getValue()+"_io";
                            rs = stmt.executeQuery("select count(*) from "+setName);
                            if(rs != null && rs.next())
                                child.resetInputCount(rs.getInt(1));
                            try{rs.close();}catch(Exception e){}
                            rs = stmt.executeQuery("select count(*) from "+setIO);
                            if(rs != null && rs.next()){
                                child.setOrder(rs.getInt(1));
                            }
                            try{rs.close();}catch(Exception e){}

                            deleteTestCase(conn, n1, projectId);
                        }
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                stmt.close();
            } catch (Exception e) {
            }
            try {
                conn.close();
            } catch (Exception e) {
            }
            try {
                rs.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Takes the first free allrun_roleuser user for a role and set through createTaskInTx on a
     * session connection, and closes that connection in every case.
     */
    public com.ralrivo.tc.testcase.AllCaseSet createTask(String roleName, String userName, Integer projectId, String setName){
        Connection conn = null;
        try {
            conn = session.connection();
            return createTaskInTx(roleName,userName,setName,projectId,conn);
        } finally {
            try {
                if (conn != null)
                    conn.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Finds a free user of the role in the set's allrun_roleuser rows, builds an AllCaseSet for
     * that user's login table, loads it into the run tables with the user's argtype 0 arguments,
     * and marks the user taken. Any failure returns null.
     */
    public com.ralrivo.tc.testcase.AllCaseSet createTaskInTx(String roleName, String userName, String setName,Integer projectId,Connection conn) {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        String sql = null;
        com.ralrivo.tc.testcase.AllCaseSet caseSet = null;
        String runTable = "allrun_roleuser";
       // A lv_ or en_ prefix is stripped from the role and user names, so en_tester becomes
       // tester.
       if (roleName.startsWith("lv_") || roleName.startsWith("en_"))
            roleName = roleName.substring(3);
        if (userName != null && (userName.startsWith("lv_") || userName.startsWith("en_")))
            userName = userName.substring(3);
        try {

            String whereUser = "";
            String whereRole = "";
            // An empty user name adds no user filter, so any free user of the role can be picked.
            if (userName != null) {
                if (!userName.equals("")) {
                    whereUser = " and username = ?";
                }
            }
            if (roleName != null) {
                whereRole = " and rolename = ?";
            }
            // Joins role with the set's allrun_roleuser rows. Only rows with State 0 and argtype 2
            // qualify, and the result gives user name, loginname and logintable.
            String sql1 = "SELECT B.username ,A.loginname ,A.logintable FROM role A, " + runTable
                    + " B " + "WHERE A.name = B.rolename " + "AND A.project_id = B.project_id "
                    + "AND B.state = 0 AND B.argtype=? " + "AND A.project_id =?" + whereRole + whereUser + " AND B.set_Name = ?";
            stmt = conn.prepareStatement(sql1 );
            stmt.setInt(1, 2);
            stmt.setInt(2, projectId);
            // The optional filters shift the set-name placeholder: with both role and user it is
            // parameter 5, with the role only it is parameter 4.
            int pos = 3;
            if (roleName != null)
                stmt.setString(pos++, roleName);
            if (userName != null && !userName.equals(""))
                stmt.setString(pos++, userName);
            stmt.setString(pos, setName);
            logger.info("sql:"+sql1);
            rs = stmt.executeQuery();
                if (rs != null) {
                    // Only the first matching row is used. Its node key is en_ followed by the
                    // user name, and userName is replaced by the user that was found.
                    while (rs.next()) {
                        String key = "en_" + rs.getString(1);
                        String loginName = rs.getString(2);
                        String loginTable = rs.getString(3);
                        userName = rs.getString(1);
                        caseSet = new com.ralrivo.tc.testcase.AllCaseSet(key, loginName, loginTable);
                        caseSet.setSuite(null);
                        caseSet.setSetName(setName);
                        caseSet.setTableName(loginTable);
                        caseSet.setRemark(userName);
                        break;
                    }
                }
                // When no free user exists, null is returned before any of the later steps run.
                if(caseSet == null) return null;
                rs.close();
                stmt.close();



                // The user's argtype 0 rows for this set become the Argument overrides that
                // loadRunSet applies to type 0 inputs.
                sql = "select argname, argvalue from " + runTable + " where userName = ? and argtype = ? and project_id=? and set_Name = ?";
                logger.info("sql:" +sql);
                stmt = conn.prepareStatement(sql);
                stmt.setString(1, userName);
                stmt.setInt(2, 0);
                stmt.setInt(3, projectId);
                stmt.setString(4, setName);
                rs = stmt.executeQuery();
                Vector vArgs = new Vector();
                while (rs.next()) {
                    vArgs.add(new Argument(0, rs.getString(1), rs.getString(2)));
                }

                rs.close();
                stmt.close();
                // loadRunSet commits the connection. The claim below runs after that commit and is
                // committed only if auto-commit is on or the caller commits.
                loadRunSet(conn, caseSet, vArgs, projectId);


                // The row is matched on role and user name, so the same user listed under another
                // role stays free.
                sql = "update " + runTable + " set State = 1" + " where State=0 and roleName = ? and userName = ? and  project_id=? and set_Name = ?";
                logger.info("sql:"+sql);
                stmt = conn.prepareStatement(sql);
                stmt.setString(1, roleName);
                stmt.setString(2, userName);
                stmt.setInt(3, projectId);
                stmt.setString(4, setName);
                stmt.executeUpdate();
                stmt.close();
                return caseSet;

        } catch (SQLException e) {
            e.printStackTrace();
            logger.error("获取用户", e);
            return null;
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error("获取用户", ex);
            return null;
        }finally{
            try{
                stmt.close();
                rs.close();
            }catch(Exception ext){
                ext.printStackTrace();
            }
        }
    }

    /**
     * Binds each string to the next placeholder in order, runs the update and returns the number
     * of rows changed. The statement is closed even when the update throws.
     */
    private static int executeBoundUpdate(Connection conn, String sql, String... params) throws SQLException {
        PreparedStatement ps = conn.prepareStatement(sql);
        try {
            for (int i = 0; i < params.length; i++) {
                ps.setString(i + 1, params[i]);
            }
            return ps.executeUpdate();
        } finally {
            ps.close();
        }
    }

    /**
     * Writes a run's final state through updateRunState on a session connection, which is closed
     * afterwards.
     */
    public void updateTaskState(String name, int state,Integer projectId) {
        Connection conn = null;
        try {
            conn = session.connection();
            updateRunState(conn, name, state, projectId);
        } finally {
            try {
                if (conn != null) conn.close();
            } catch (Exception e) {
            }
        }
    }
	
	/**
	 * Writes a run's state, its highest requirement level and the current time as finish into the
	 * allrun row for the run name and project. Errors are printed and swallowed.
	 */
	protected void updateRunState(Connection conn, String name, int state, Integer projectId) {
		PreparedStatement stmt =  null;
		try{
			int maxReqLevel = -1;
			// States 3 and 4 first aggregate requirement results for the set stored by
			// checkPermissionInTx and store the highest level found. Other states store -1.
			if(state == 4 || state == 3){
				cache.clear();
				maxReqLevel = aggregateRequirementLog(conn,this.runName,this.setName,projectId);
			}
			stmt = conn.prepareStatement("update allrun set state = ?,maxReqLevel = ?,finish = ? where project_Id = ? and runName=?");
			String ct = this.timeFormat.format(new Date(System.currentTimeMillis()));
			stmt.setInt(1, state);
			stmt.setInt(2, maxReqLevel);
			stmt.setString(3, ct);
			stmt.setString(4, String.valueOf(projectId));
			stmt.setString(5, name);
			stmt.execute();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{stmt.close();}catch(Exception ee){}
		}
	}
	/**
	 * 找出所有的可执行用例
	 */
	public Vector takeReadyCases(TestCaseNode root,int[] types, Integer projectId) throws Exception {
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		Vector retval = null;
		try {
			conn = session.connection();
			String tableName = "allrun_set";

			// types such as {0, 2} become " and case_type in(0,2) ". A null or empty array adds no
			// type filter.
			String typeCond = "";
			if(types != null && types.length > 0){
				typeCond = " and case_type in(";
				for(int i=0;i<types.length;i++){
					typeCond +=types[i];
					if(i<types.length-1){
						typeCond +=",";
					}
					
				}
					typeCond +=") ";
			}
			// A case is ready when it is waiting (0) and none of its dependency rows has a
			// depend_state other than 2, so a dependency that failed (3) or failed a check (4)
			// keeps it waiting. Case rows are matched with set_name equal to the root's
			// datasource, while dependency rows use the datasource as runname and the root's key
			// as set_name.
			ps = conn.prepareStatement("select a.case_name, a.table_name from "
					+ tableName
					+"  a where case_state=? "
					+ typeCond
					+"and project_id='"+projectId+"' and set_name=? "
					+ "and NOT EXISTS (select 1 from "
					+ tableName
					+ "_dep b where "
					+ "b.depend_state != ? and b.case_Name = a.case_Name and project_id='"+projectId+"' and runname=? and set_name=?)");

			ps.setInt(1, 0);
			ps.setString(2, root.getDatasource());
			ps.setInt(3, 2);
			ps.setString(4, root.getDatasource());
			ps.setString(5, root.getKey());
			rs = ps.executeQuery();
			Vector vct = new Vector();
			while (rs.next()) {
				// Each returned case is looked up among the root's children and marked queued.
				// Case nodes also get the run name as datasource, their table name as key and type
				// 0.
				TestNode tmp = root.findChild(rs.getString(1));
				tmp.setState(TestNode.STATE_QUEUED);
				if(tmp instanceof TestCaseNode){
					((TestCaseNode) tmp).setDatasource(root.getDatasource());
					((TestCaseNode) tmp).setKey(rs.getString(2));
					((TestCaseNode) tmp).setType(0);
				}
				vct.add(tmp);
			}
			ps.close();
			if (vct.size() > 0) {
				// One placeholder per claimed case, so three cases give ?,?,?. The new state is
				// parameter 1, the names are parameters 2 to n+1 and the set name is parameter
				// n+2.
				StringBuffer buff = new StringBuffer();
				for (int i = 0; i < vct.size(); i++) {
					buff.append('?');
					if (i < vct.size() - 1) {
						buff.append(',');
					}
				}
				String sql = "update " + tableName + " set "
				+ "case_state = ? where case_name in ("
				+ buff.toString() + ") and project_id="+projectId+" and " + "set_name=?";
				ps = conn.prepareStatement(sql);
				// Claimed cases move to state 1, so the next call doesn't return them again.
				ps.setInt(1, 1);
				for (int i = 0; i < vct.size(); i++) {
					ps.setString(i + 2,
							((TestNode) vct.get(i)).getName());
				}
				ps.setString(vct.size() + 2, root.getDatasource());
				ps.execute();
				for (int i = 0; i < vct.size(); i++) {
					TestNode tmp = (TestNode) vct.get(i);
					if (tmp instanceof ComponentNode) {
						((ComponentNode) tmp).setEndTimeText(root.getDatasource());
						// Components get the run name in their end-time field first, because
						// loadComponentValues reads the run name from there.
						loadComponentValues(ps,((ComponentNode) tmp),projectId);
					}
				}
			}
			retval = vct;
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			conn.rollback();
			throw e;
		} finally {
			try {
				ps.close();
			} catch (Exception e) {
			}
			try {
				rs.close();
			} catch (Exception e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
		return retval;
	}
	/**
	 * Lists the suite's children so that each case comes after the cases it depends on.
	 */
	public Vector listAssigned(Connection conn, TestCaseNode root, int[] caseTypes, Integer projectId) throws Exception {
		PreparedStatement ps = null;
		ResultSet rs = null;
		Vector<TestNode> retval = new Vector();
		Vector<TestNode> noDepCases = new Vector();
		try{
			Map depMap = new HashMap();
			// Only dependency rows still at depend_state 0 count, so dependencies that have
			// already finished don't affect the order.
			ps = conn.prepareStatement("select case_Name,depend from allrun_set_dep where project_id=? and runname=? and set_name=? and depend_state=?");
			ps.setInt(1, projectId);
			ps.setString(2, root.getDatasource());
			ps.setString(3, root.getValue());
			ps.setInt(4, 0);
			rs = ps.executeQuery();
			// depMap maps a case name to the names it depends on; rows (c, a) and (c, b) give c ->
			// [a, b].
			while(rs.next()){
				Vector deps = (Vector) depMap.get(rs.getString(1));
				if(deps == null){
					deps = new Vector();
					depMap.put(rs.getString(1),deps);
				}
				deps.add(rs.getString(2));
			}
			// docket records the names already added to retval, so no case is added twice.
			final Map docket = new HashMap();
			final List nodes = new ArrayList();
			Enumeration enu = root.children();
			while(enu.hasMoreElements()){
				TestNode tc = (TestNode) enu.nextElement();
				// Components get their run values loaded while the children are scanned.
				if(tc instanceof ComponentNode){
					System.out.println("..................ac.getName："+tc.getName());
					((ComponentNode) tc).setEndTimeText(root.getDatasource());
					loadComponentValues(ps,(ComponentNode) tc,projectId);
				}
				// A child with no pending dependency goes to noDepCases, which are appended at the
				// end. Children that have dependencies go to nodes and are ordered below.
				if(depMap.get(tc.getName()) == null){
					if(docket.get(tc.getName()) == null){
						noDepCases.add(tc);
					}else{
						nodes.add(tc);
					}
				}else{
					nodes.add(tc);
				}
			}
			
			Iterator enu2 = nodes.iterator();
			while(enu2.hasNext()){
				TestNode tc = (TestNode) enu2.next();
				// Dependencies are placed first, depth first, and then the case itself. For
				// children a, b and c with c -> [a, b] and b -> [a], the result is a, b, c.
				addDependenciesRecursive(tc.getName(),root,retval,depMap,tc,docket,ps, projectId);
				if(docket.get(tc.getName()) == null){
					docket.put(tc.getName(),tc.getName());
					retval.add(tc);
				}
			}
			
			// Cases already placed as another case's dependency are taken out of the no-dependency
			// list. i is stepped back after each removal so the next element isn't skipped.
			for(int i=0;i<noDepCases.size();i++){
				TestNode tc = noDepCases.get(i);
				if(docket.get(tc.getName()) != null){
					noDepCases.remove(i);
					i--;
				}
			}
			if(noDepCases.size() > 0){
				retval.addAll(noDepCases);
			}
		}finally{
			try{
				ps.close();
			}catch(Exception e){
				e.printStackTrace();
			}
			try{
				rs.close();
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		return retval;
	}
	
	private void addDependencies(String tcname,TestCaseNode root,Vector container,Map depMap,TestNode tc,Map docket,PreparedStatement ps) throws Exception{
		if(depMap.get(tc.getName()) == null){
			return;
		}
		Vector deps = (Vector) depMap.get(tc.getName());
	}
	
	/**
	 * Adds the dependencies of tc to container, depth first, each one after its own dependencies.
	 * docket keeps any name from being added twice, and tcname is the case the walk started from.
	 */
	private void addDependenciesRecursive(String tcname,TestCaseNode root,Vector container,Map depMap,TestNode tc,Map docket,PreparedStatement ps, Integer projectId) throws Exception{
		if(depMap.get(tc.getName()) == null){
			return;
		}

		Vector deps = (Vector) depMap.get(tc.getName());
		Iterator it = deps.iterator();
		while(it.hasNext()){
			String depname = (String) it.next();
			TestNode tc2 = root.findChild(depname);
			// A dependency equal to the starting case isn't expanded again, which stops a direct
			// cycle such as a -> b -> a.
			if(!tcname.equals(tc2.getName())){
				addDependenciesRecursive(tcname,root,container,depMap,tc2,docket,ps, projectId);
			}
	
			if(docket.get(depname) == null){
				container.add(tc2);
				docket.put(depname,depname);
			}
		}
	}
	
	/**
	 * Claims ready cases in one transaction on a session connection through listByIdsInTx. A
	 * SQLException rolls back and returns null; other exceptions are printed and the result, null
	 * if never set, is returned.
	 */
	public Vector listByIds(TestCaseNode root,int[] types, Integer projectId){
		Connection conn = null;
		Vector retval = null;
		
		try{
			conn = session.connection();
			conn.setAutoCommit(false);
			retval = listByIdsInTx(root,types,projectId,conn);
			conn.commit();
		}catch(SQLException sqle){
			if(conn != null){
				try{
					conn.rollback();
				}catch(SQLException sq){
					sq.printStackTrace();
				}
			}
			sqle.printStackTrace();
			return null;
		}catch(Exception e){
			e.printStackTrace();
			
		}finally{
			try{
				if(conn != null){
					conn.close();
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return retval;
	}
	/**
	 * Claims every ready case of the root's run and set, marks the claimed cases as state 1, loads
	 * component values and commits the caller's connection. The types argument builds a filter
	 * text that isn't added to the query here.
	 */
	public Vector listByIdsInTx(TestCaseNode root,int[] types, Integer projectId, Connection conn) throws Exception{
		PreparedStatement ps = null;
		ResultSet rs = null;
		Vector retval = new Vector();
		try{
			String typeCond = "";
			if(types != null && types.length > 0){
				typeCond = " and case_type in(";
				for(int i=0;i<types.length;i++){
					typeCond +=types[i];
					if(i<types.length-1){
						typeCond +=",";
					}
				}
				typeCond +=") ";
			}
			// Ready means state 0 and every dependency row of the same project, set and run
			// carries a final state of 2, 3 or 4, so here a failed dependency doesn't hold back
			// its dependants. The root's value is the set name and its datasource the run name,
			// and distinct turns duplicate case rows into one claim.
			ps = conn
					.prepareStatement(
							"select distinct a.case_name, a.table_name from allrun_set a "
									+ "where a.case_state=? and a.project_id=? and a.runname=? and a.set_name=? "
									+ "and not exists (select 1 from allrun_set_dep b where b.case_name=a.case_name "
									+ "and b.project_id=a.project_id and b.set_name=a.set_name and b.runname=a.runname and b.depend_state not in (?,?,?))");
			ps.setInt(1, 0);
			ps.setInt(2, projectId);
			ps.setString(3, root.getDatasource());
			ps.setString(4, root.getValue());
			
			ps.setInt(5, 2);
			ps.setInt(6, 3);
			ps.setInt(7, 4);
			rs = ps.executeQuery();
			while (rs.next()) {
				retval.add(root.findChild(rs.getString(1)));
			}
			if(retval.size() > 0){
				StringBuffer buff = new StringBuffer();
				for(int i=0;i<retval.size();i++){
					buff.append('?');
					if(i<retval.size()-1){
						buff.append(',');
					}
				}
				// Placeholders are laid out as in takeReadyCases, with the run and set names as
				// the last two parameters.
				String sql = "update allrun_set set case_state = ? where case_name in ("+buff.toString()+") and project_id='"+projectId+"' and runname=? and set_name=?";
				ps = conn.prepareStatement(sql);
				ps.setInt(1,1);
				for(int i=0;i<retval.size();i++){
					ps.setString(i+2,((TestNode)retval.get(i)).getName());
				}
				ps.setString(retval.size()+2, root.getDatasource());
				ps.setString(retval.size()+3, root.getValue());
				ps.execute();
				for(Iterator it = retval.iterator();it.hasNext();){
					TestNode tc = (TestNode) it.next();
					if(tc instanceof ComponentNode){
						((ComponentNode) tc).setEndTimeText(root.getDatasource());
						loadComponentValues(ps,(ComponentNode) tc,projectId);
					}
				}
			}
			// Commits the caller's connection here; listByIds then commits again.
			conn.commit();
		}catch(SQLException sqle){
			if(conn != null){
				try{
					conn.rollback();
				}catch(SQLException sq){
					sq.printStackTrace();
				}
			}
			sqle.printStackTrace();
			return null;
		}finally{
			try{
				ps.close();
				rs.close();
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
		return retval;
	}
	/**
	 * Claims one waiting component (case_type 2) from the root's table whose class is registered
	 * in component for the given runner type. The role filter is optional, and every dependency of
	 * the component must be in state 2. The component is marked running and returned; otherwise
	 * the method returns null.
	 */
	public ComponentNode claimRunnableComponent(TestCaseNode root, int type,boolean isAll,List qRoles,Integer projectId){
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		ComponentNode retval = null;
		try {
			logger.debug("查找用例["+root.getName()+"]可运行组件：WLType:"+type);
			if(qRoles != null){
				logger.debug("\u97041\ufffd7\u8981\u7684\u89d2\u8272: ");
				for(int m = 0; m<qRoles.size(); m++){
					logger.debug(qRoles.get(m));
				}
			}else{
				logger.debug("\u4e0d\u9700\u8981\u89d2\u82441\ufffd7");
			}
			conn = session.connection();
			String table2 = root.getValue();
			StringBuffer noRoleCond = new StringBuffer();
			// role values bound after the third query parameter
			List roleParams = new ArrayList();
			boolean hasRole = false;
			// isAll keeps cases whose role is in qRoles; otherwise it keeps cases whose role is
			// not in it. Each role is trimmed and bound as a parameter.
			if(qRoles != null && qRoles.size() > 0){		//有角色条件检查
				if(isAll){
					noRoleCond.append("and a.case_role in (");
				}else{
					noRoleCond.append("and a.case_role not in (");
				}
				Iterator it = qRoles.iterator();
				String tmp = (String)it.next();
				tmp = tmp.trim();
				noRoleCond.append("?");
				roleParams.add(tmp);
				if(!tmp.equals("")){
					hasRole = true;
				}
				while(it.hasNext()){
					tmp = (String) it.next();
					tmp = tmp.trim();
					if(!tmp.equals("")){
						hasRole = true;
					}
					noRoleCond.append(",?");
					roleParams.add(tmp);
				}
				noRoleCond.append(") ");
			}
			// If no roles were given, or every listed role is blank, the filter becomes a test on
			// the role itself: isAll wants a missing or empty role, otherwise any non-empty role.
			if(!hasRole){
				noRoleCond = new StringBuffer();
				roleParams.clear();
				if(isAll){
					noRoleCond.append("and (a.case_role is NULL or a.case_role = '' )");
				}else{
					noRoleCond.append("and a.case_role is not NULL and a.case_role != ''");
				}
			}
			ps = conn
					.prepareStatement("select a.case_name,b.runnerid rid,b.scriptname script from "
									+ table2
									+ "  a,component b where a.case_clazz = b.modulename and b.runnerid = ? and case_state=? and case_type = ? "
									+ noRoleCond.toString()
									+ " and NOT EXISTS (select 1 from "
									+ table2
									+ "_dep b where b.depend_state != ? and b.case_Name = a.case_Name)");
			// Parameters in order: runner id, state 0, type 2, one per role, then dependency state
			// 2, so with two roles the last one is parameter 6.
			ps.setInt(1,type);
			ps.setInt(2, 0);
			ps.setInt(3, 2);
			for(int m = 0; m < roleParams.size(); m++){
				ps.setString(4 + m, (String) roleParams.get(m));
			}
			ps.setInt(4 + roleParams.size(), 2);
			rs = ps.executeQuery();
			// Only the first row is claimed.
			if(rs != null && rs.next()){
				String runName = rs.getString(1);
				String caseClazz = null;
				TestNode node = root.findChild(runName);
				// The matched child is cast to ComponentNode. The cast throws ClassCastException
				// if it is of another type, and that exception is not caught by the SQLException
				// handler.
				ComponentNode tc = (ComponentNode )node;
				tc.setRunnerId(rs.getInt("rid"));
				// The runner id goes into both runnerId and position, and the component's script
				// name into result.
				tc.setPosition(rs.getInt("rid"));
				tc.setResult(rs.getString("script"));
				rs.close();
				ps.close();
				// The claim writes case_state 1 matched by case name alone.
				ps = conn.prepareStatement("update " + table2 + " set "
						+ "case_state = 1 where case_name = ?");
				ps.setString(1, tc.getName());
				ps.execute();
				tc.setState(1);
				retval = tc;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				ps.close();
			} catch (Exception e) {
			}
			try {
				rs.close();
			} catch (Exception e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
		return retval;
	}
	/*
	 * Takes the first ready case whose dependencies have all run and marks it running.
	 */
	public TestNode claimNextCase(TestCaseNode root, Integer projectId){
		Connection conn = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		TestNode tc = null;
		try {
			conn = session.connection();
			String table2 = root.getValue();
			// The root's value names the set table and its _dep table. Case types 0 and 1 are
			// considered, so components are left out.
			ps = conn
					.prepareStatement("select a.case_name from "
									+ root.getValue()
									+ " a where case_state='0' and a.case_type in (?,?) "
									+ "and NOT EXISTS (select 1 from "
									+ root.getValue()
									+ "_dep b where "
									+ "b.depend_state != ? and b.case_Name = a.case_name)");
			ps.setInt(1, 0);
			ps.setInt(2, 1);
			ps.setInt(3, 2);
			rs = ps.executeQuery();
			// Only the first ready row is taken. The node is marked running both in the table and
			// in memory.
			if (rs != null && rs.next()) {
				String name = rs.getString(1);
				String type = null,table = null;
				TestNode tmp = root.findChild(name);
				rs.close();
				ps.close();
				ps = conn.prepareStatement("update " + table2 + " set "
						+ "case_state = 1 where case_name = ?");
				ps.setString(1, tmp.getName());
				ps.execute();
				tmp.setState(TestNode.STATE_RUNNING);
				tc = tmp;
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				ps.close();
			} catch (Exception e) {
			}
			try {
				rs.close();
			} catch (Exception e) {
			}
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
		return tc;
	}

    /**
     * Claims every ready case of type 0 or 1 at once and marks each as running in the table and in
     * memory. A SQLException returns null instead of a partial list.
     */
    public Vector claimReadyCases(TestCaseNode dbNode, Integer projectId) {
        Connection connection = null;
        PreparedStatement ps = null;
        PreparedStatement updatePs = null;
        ResultSet rs = null;
        Vector claimList = new Vector();
        try {
            connection = this.session.connection();
            String setName = dbNode.getValue();
            // Waiting cases of type 0 or 1 whose dependencies are all in state 2
            StringBuffer readyListSql = new StringBuffer();
            readyListSql.append("select a.case_name from ").append(dbNode.getValue()).append(" a where case_state='0' and a.case_type in (?,?) and NOT EXISTS (select 1 from ").append(dbNode.getValue()).append("_dep b where b.depend_state != ? and b.case_Name = a.case_name)");
            ps = connection.prepareStatement(readyListSql.toString());
            int index = 1;
            ps.setInt(index++, 0);
            ps.setInt(index++, 1);
            ps.setInt(index++, 2);
            rs = ps.executeQuery();
            // One prepared update is reused for each claimed case while the select's result set is
            // still being read.
            updatePs = connection.prepareStatement("update " + setName + " set case_state = " + 1 + " where case_name = ?");
            while(rs.next()) {
                String caseName = rs.getString(1);
                TestNode caseNode = dbNode.findChild(caseName);
                updatePs.setString(1, caseNode.getName());
                updatePs.execute();
                caseNode.setState(TestNode.STATE_RUNNING);
                claimList.add(caseNode);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            claimList = null;
        } finally {
            try {
                ps.close();
            } catch (Exception e) {
            }

            try {
                rs.close();
            } catch (Exception e) {
            }

            try {
                updatePs.close();
            } catch (Exception e) {
            }

            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }

        }

        return claimList;
    }

    /**
     * Builds a run node for a user through createJobInTx on a session connection, which is closed
     * afterwards. Failures give null.
     */
    public AllCaseSet createJob(String userName, String argType, Integer projectId, String runName) {
        Connection connection = null;
        AllCaseSet newRun = null;

        try {
            connection = this.session.connection();
            newRun = this.createJobInTx(userName, argType, runName, projectId, connection);
        } catch (Exception e) {
            e.printStackTrace();
            newRun = null;
        } finally {
            try {
                if (connection != null) {
                    connection.close();
                }
            } catch (Exception e) {
            }

        }

        return newRun;
    }

    /**
     * Finds a user through role and roleuser, builds an AllCaseSet for the user's logout table,
     * and loads it into the run tables with that user's argtype 1 arguments. null is returned when
     * no user matches or anything fails.
     */
    public AllCaseSet createJobInTx(String userName, String argType, String runName, Integer projectId, Connection connection) {
        PreparedStatement ps = null;
        ResultSet rs = null;
        AllCaseSet newRun = null;
        // A lv_ or en_ prefix is stripped from both names, as in createTaskInTx.
        if (userName != null && (userName.startsWith("lv_") || userName.startsWith("en_"))) {
            userName = userName.substring(3);
        }

        if (argType != null && (argType.startsWith("lv_") || argType.startsWith("en_"))) {
            argType = argType.substring(3);
        }

        try {
            String roleTable = "role";
            String roluserTable = "roleuser";
            String addin = "";
            String roleAddin = "";
            // roleAddin comes before addin in the SQL, and the bindings follow that order, so
            // userName is compared with rolename and argType with username.
            if (argType != null) {
                addin = " and username = ?";
            }

            if (userName != null) {
                roleAddin = " and rolename = ?";
            }

            StringBuffer accountSql = new StringBuffer();
            accountSql.append("SELECT B.username uname ,A.logoutname ,A.logouttable FROM ").append(roleTable).append(" A,").append(roluserTable).append(" B WHERE A.name = B.rolename ").append("AND A.project_id = B.project_id ").append("AND B.argtype=? ").append("AND A.project_id = ? ").append(roleAddin).append(addin);
            this.logger2.info(accountSql.toString());
            ps = connection.prepareStatement(accountSql.toString());
            int index = 1;
            ps.setInt(index++, 2);
            ps.setInt(index++, projectId);
            if (userName != null) {
                ps.setString(index++, userName);
            }

            if (argType != null) {
                ps.setString(index++, argType);
            }

            rs = ps.executeQuery();
            // Only the first row is used. argType is then replaced by the user name that was
            // found, and that name selects the argument rows below.
            if (rs != null && rs.next()) {
                String lvUserId = "lv_" + rs.getString(1);
                String accountName = rs.getString(2);
                String accountTable = rs.getString(3);
                argType = rs.getString(1);
                // The node key is lv_ followed by the user name. setRemark is called twice, so the
                // caller's userName is the remark that stays.
                newRun = new AllCaseSet(lvUserId, accountName, accountTable);
                newRun.setSuite((TestCaseNode)null);
                newRun.setRunName(runName);
                newRun.setTableName(rs.getString(3));
                newRun.setRemark(rs.getString(1));
                newRun.setRemark(userName);
            }

            if (newRun == null) {
                return null;
            }

            rs.close();
            ps.close();
            StringBuffer argSql = new StringBuffer();
            // Argument rows come from roleuser, not allrun_roleuser, and have argtype 1.
            argSql.append("select argname, argvalue from ").append(roluserTable).append(" where username = ? and argtype = ? ").append("and project_id = ?");
            this.logger2.info(argSql.toString());
            ps = connection.prepareStatement(argSql.toString());
            ps.setString(1, argType);
            ps.setInt(2, 1);
            ps.setInt(3, projectId);
            rs = ps.executeQuery();
            Vector globalArgs = new Vector();

            while(rs.next()) {
                Argument arg = new Argument(0, rs.getString(1), rs.getString(2));
                globalArgs.add(arg);
            }

            rs.close();
            ps.close();
            this.loadRunSet(connection, newRun, globalArgs, projectId);
            return newRun;
        } catch (SQLException e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                ps.close();
                rs.close();
            } catch (Exception e) {
            }
        }
    }

    /**
     * createRunTables uses the returned number as the suffix of the per-run table names.
     */
    public int countRuns(String username, Integer projectId) {
        return 0;
    }

    /**
     * Loads the run's case tree from allrun_set into runNode through loadSetCases, with caseName
     * passed as its setName argument, and closes the session connection afterwards.
     */
    public TestCaseNode findTestCaseByName(String caseName, TestCaseNode runNode, Integer projectId) throws Exception {
        Connection connection = null;

        try {
            connection = this.session.connection();
            this.loadSetCases(connection, caseName, runNode, projectId);
            return runNode;
        } finally {
            try {
                connection.close();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Rebuilds a case's results from allrun_caselog under a fresh node and derives an overall
     * state from its children. The caller's connection is closed in finally.
     */
    public TestCaseNode findTestCase(String setName, TestCaseNode testCase, Connection connection, Integer projectId) throws Exception {
        boolean running = true;
        boolean success = true;

        try {
            // The fresh node carries only run name, case name and type, so the log rows are added
            // to it and not to the caller's node.
            TestCaseNode pNode = new TestCaseNode();
            pNode.setRunName(testCase.getRunName());
            pNode.setCaseName(testCase.getCaseName());
            pNode.setType(testCase.getType());
            testCase = this.loadCaseLog(connection, setName, pNode, projectId);
            testCase.setTotal(testCase.getChildCount());
            Enumeration caseList = testCase.children();

            while(true) {
                if (!caseList.hasMoreElements()) {
                    if (!running) {
                        testCase.setState(TestNode.STATE_READY);
                    } else if (!success) {
                        testCase.setState(TestNode.STATE_FAILED);
                    } else {
                        testCase.setState(TestNode.STATE_PASSED);
                    }
                    break;
                }

                TestCaseNode caseNode = (TestCaseNode)caseList.nextElement();
                // Per-state tallies: 0, 1 and 5 are pending, 2 success, 3 failed and 4 check
                // failed. Any pending child makes the node ready; otherwise any 3 or 4 makes it
                // failed; otherwise it passed. Children in states 2, 3 and 2 give success 2,
                // failed 1 and a failed node.
                switch(caseNode.getState()) {
                    case 0:
                    case 1:
                    case 5:
                        testCase.setReady(testCase.getReady() + 1);
                        caseNode.setReady(1);
                        success = false;
                        running = false;
                        break;
                    case 2:
                        testCase.setSuccess(testCase.getSuccess() + 1);
                        break;
                    case 3:
                        testCase.setFailed(testCase.getFailed() + 1);
                        caseNode.setFailed(1);
                        success = false;
                        break;
                    case 4:
                        testCase.setCheckFailed(testCase.getCheckFailed() + 1);
                        caseNode.setCheckFailed(1);
                        success = false;
                }
            }
        } finally {
            try {
                connection.close();
            } catch (Exception e) {
            }

        }

        return testCase;
    }

    /**
     * Adds a node's allrun_caselog rows as children, loading each non-component child's own rows
     * recursively. Errors are printed and the partly filled node is returned.
     */
    public TestCaseNode loadCaseLog(Connection connection, String setName, TestCaseNode testCase, Integer projectId) {
        int caseType = 0;
        PreparedStatement selectStatement = null;
        ResultSet rs = null;

        try {
            // The node's type selects which log rows are read: -1 reads type 1, 0 reads type 2 and
            // 1 reads type 0. Any other type reads type 0, the initial value of caseType.
            switch(testCase.getType()) {
                case -1:
                    caseType = 1;
                    break;
                case 0:
                    caseType = 2;
                    break;
                case 1:
                    caseType = 0;
            }

            StringBuffer sqlStr = new StringBuffer();
            sqlStr.append("select * from allrun_caselog where project_id='").append(projectId).append("' ").append("and runname=? ").append("and set_name=? and type=").append(caseType)
                    .append(" and case_name like ?");
            selectStatement = connection.prepareStatement(sqlStr.toString());
            selectStatement.setString(1, testCase.getRunName());
            selectStatement.setString(2, setName);
            // A node's log rows are those whose case name starts with the case name and a
            // semicolon, the prefix loadRunSet gives the cases it copies.
            selectStatement.setString(3, testCase.getCaseName() + ";%");
            rs = selectStatement.executeQuery();

            while(rs.next()) {
                int type = rs.getInt("type");
                int state = rs.getInt("state");
                // Component rows become leaves. Other rows get their counters and are loaded
                // recursively, using their value as the set name.
                if (type == 2) {
                    com.lormeria.testcase.TestCaseNode newCase = new com.lormeria.testcase.TestCaseNode();
                    newCase.setCaseName(rs.getString("case_name"));
                    newCase.setType(type);
                    newCase.setCategory(rs.getString("case_clazz"));
                    newCase.setSetName(rs.getString("set_Name"));
                    newCase.setRunName(rs.getString("runname"));
                    newCase.setState(state);
                    newCase.setState(state);
                    testCase.addChild(newCase);
                } else {
                    TestCaseNode newCase = new TestCaseNode();
                    newCase.setCaseName(rs.getString("case_name"));
                    newCase.setType(type);
                    newCase.setCategory(rs.getString("case_clazz"));
                    newCase.setTableName(rs.getString("table_name"));
                    newCase.setTotal(rs.getInt("total"));
                    newCase.setReady(rs.getInt("ready"));
                    newCase.setSuccess(rs.getInt("success"));
                    newCase.setFailed(rs.getInt("failed"));
                    newCase.setCheckFailed(rs.getInt("checkfailed"));
                    newCase.setState(state);
                    newCase.setState(state);
                    newCase.setSetName(rs.getString("set_Name"));
                    newCase.setRunName(rs.getString("runname"));
                    testCase.addChild(newCase);
                    this.loadCaseLog(connection, newCase.getValue(), newCase, projectId);
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                selectStatement.close();
            } catch (Exception e) {
            }

            try {
                rs.close();
            } catch (Exception e) {
            }

        }

        return testCase;
    }

    /**
     * Adds the parent's run and set cases from allrun_set as children, expanding started sub-sets
     * recursively, and sets the parent's per-state counts. Check failures or failures among the
     * children also set the parent's state.
     */
    public TestCaseNode loadSetCases(Connection connection, String setName, TestCaseNode parentCase, Integer projectId) throws Exception {
        PreparedStatement selectStatement = null;
        ResultSet rs = null;

        try {
            StringBuffer sqlStr = new StringBuffer();
            // The parent's run name and value select the rows.
            sqlStr.append("select case_name,case_clazz,case_type,table_name,case_state,set_name,runname from allrun_set where project_Id = '").append(projectId).append("' ").append("and runname=? ").append("and set_name = ?");
            int successCount = 0;
            int notFinished = 0;
            int successCountx = 0;
            int failedCountx = 0;
            int checkFailedCount = 0;
            selectStatement = connection.prepareStatement(sqlStr.toString());
            selectStatement.setString(1, parentCase.getRunName());
            selectStatement.setString(2, parentCase.getValue());
            rs = selectStatement.executeQuery();

            while(rs.next()) {
                int type = rs.getInt("case_type");
                int state = rs.getInt("case_state");
                if (type == 2) {
                    com.lormeria.testcase.TestCaseNode newCase = new com.lormeria.testcase.TestCaseNode();
                    newCase.setCaseName(rs.getString("case_name"));
                    newCase.setType(rs.getInt("case_type"));
                    newCase.setCategory(rs.getString("case_clazz"));
                    newCase.setSetName(rs.getString("set_Name"));
                    // A component still marked running (1) is shown as waiting (0).
                    if (state == 1) {
                        state = 0;
                    }

                    newCase.setState(state);
                    parentCase.addChild(newCase);
                } else {
                    TestCaseNode newCase = new TestCaseNode();
                    newCase.setCaseName(rs.getString("case_name"));
                    newCase.setType(rs.getInt("case_type"));
                    newCase.setCategory(rs.getString("case_clazz"));
                    newCase.setTableName(rs.getString("table_name"));
                    newCase.setState(state);
                    newCase.setSetName(rs.getString("set_Name"));
                    newCase.setRunName(rs.getString("runname"));
                    parentCase.addChild(newCase);
                    // Case and set children that have started (any state other than 0) are
                    // expanded recursively from their own value.
                    if (state != 0) {
                        this.loadSetCases(connection, newCase.getValue(), newCase, projectId);
                    }
                }

                // Tally per state: 0 ready, 1 running, 2 success, 3 failed and 4 check failed. A
                // component is counted after its 1 has been changed to 0.
                switch(state) {
                    case 0:
                        ++successCount;
                        break;
                    case 1:
                        ++notFinished;
                        break;
                    case 2:
                        ++successCountx;
                        break;
                    case 3:
                        ++failedCountx;
                        break;
                    case 4:
                        ++checkFailedCount;
                }
            }

            parentCase.setReady(successCount);
            parentCase.setSuccess(successCountx);
            parentCase.setFailed(failedCountx);
            parentCase.setCheckFailed(checkFailedCount);
            parentCase.setRunning(notFinished);
            // Check failures take precedence over failures. With neither, the parent's state is
            // left as it was.
            if (checkFailedCount > 0) {
                parentCase.setState(TestNode.STATE_CHECK_FAILED);
                return parentCase;
            }

            if (failedCountx > 0) {
                parentCase.setState(TestNode.STATE_FAILED);
            }

            return parentCase;
        } finally {
            try {
                selectStatement.close();
            } catch (Exception e) {
            }

            try {
                rs.close();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Adds an allrun_caselog row for a component with requirement id -1 and six zeroed counters.
     * The fifteen values follow the table's column order, and the last one is null.
     */
    public void insertCaseRecord(Connection connection, com.lormeria.testcase.TestCaseNode testCase, Integer projectId) throws Exception {
        PreparedStatement ps = null;
        StringBuffer sqlStr = null;

        try {
            String tableName = "allrun_caselog";
            connection.createStatement();
            int reqid = -1;
            sqlStr = new StringBuffer();
            sqlStr.append("insert into ").append(tableName).append(" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            ps = connection.prepareStatement(sqlStr.toString());
            int index = 1;
            ps.setInt(index++, projectId);
            ps.setInt(index++, reqid);
            ps.setString(index++, testCase.getCaseName());
            ps.setString(index++, testCase.getClazz());
            ps.setInt(index++, testCase.getType());
            ps.setInt(index++, 0);
            ps.setInt(index++, 0);
            ps.setInt(index++, 0);
            ps.setInt(index++, 0);
            ps.setInt(index++, 0);
            ps.setInt(index++, 0);
            ps.setInt(index++, testCase.getState());
            ps.setString(index++, testCase.getTableName());
            ps.setString(index++, testCase.getRunName());
            ps.setString(index++, null);
            ps.execute();
        } finally {
            try {
                ps.close();
            } catch (Exception e) {
            }

        }
    }

    /**
     * Inserts an allrun_caselog row with the node's counters, state, table, run name and value; no
     * rows are removed.
     */
    public void deleteTestCase(Connection connection, TestCaseNode testCase, Integer projectId) throws Exception {
        PreparedStatement ps = null;
        StringBuffer sqlStr = null;

        try {
            String reqTbl = "allrun_caselog";
            int reqid = -1;
            // For a type 0 case, the requirement id comes from requirement_case joined to allcase
            // on table name, with allcase.name equal to the node's class. Without a match the id
            // stays -1.
            if (testCase.getType() == 0) {
                String sql = " SELECT r.reqid FROM requirement_case r inner join allcase a " + " on r.projectid = a.project_id and  r.caseTableName = a.table_name ";
                PreparedStatement reqStatement = connection.prepareStatement(sql + " and a.name = ?");
                reqStatement.setString(1, testCase.getClazz());
                ResultSet cateSet = reqStatement.executeQuery();
                if (cateSet != null && cateSet.next()) {
                    reqid = cateSet.getInt(1);
                }
            }

            sqlStr = new StringBuffer();
            sqlStr.append("insert into ").append(reqTbl).append(" values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");
            ps = connection.prepareStatement(sqlStr.toString());
            int index = 1;
            ps.setInt(index++, projectId);
            ps.setInt(index++, reqid);
            ps.setString(index++, testCase.getCaseName());
            ps.setString(index++, testCase.getClazz());
            ps.setInt(index++, testCase.getType());
            // The total is ready + failed + success + running, so 3 + 1 + 5 + 0 gives 9; check
            // failures aren't part of it. The failed count fills the next two columns.
            ps.setInt(index++, testCase.getReady() + testCase.getFailed() + testCase.getSuccess() + testCase.getRunning());
            ps.setInt(index++, testCase.getReady());
            ps.setInt(index++, testCase.getSuccess());
            ps.setInt(index++, testCase.getFailed());
            ps.setInt(index++, testCase.getFailed());
            ps.setInt(index++, testCase.getCheckFailed());
            ps.setInt(index++, testCase.getState());
            ps.setString(index++, testCase.getTableName());
            ps.setString(index++, testCase.getRunName());
            // The last column receives the node's value.
            ps.setString(index++, testCase.getValue());
            ps.execute();
        } finally {
            try {
                ps.close();
            } catch (Exception e) {
            }

        }
    }
	
	/**
	 * Builds requirement coverage for a set in allrun_RequirementLog from allrun_CaseLog: a row
	 * per requirement with case counts by state, then summed rows per level up through parents,
	 * and a final row at level -1. The runName parameter is matched against set_name throughout.
	 * Returns the highest requirement level found, or -1.
	 */
	protected int aggregateRequirementLog(Connection connection,String runOwner,String runName,Integer projectId) throws SQLException,
			Exception {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		int level = -1;
		int maxLevel = -1;
		try {
			String caseLogTableName = "allrun_CaseLog";
			String requirementLogTableName = "allrun_RequirementLog";
			// The six statements below run in order. They insert one row per rqid from type 0
			// caselog rows, then replace readyCase, successCase, failedCase (states 3 and 1) and
			// checkfailedCase with counts per state, and then copy each requirement's level. The
			// exists clauses leave a counter untouched for a requirement with no case in that
			// state.
			String requirementTableName = "requirement";
			
			//统计本次测试的需求覆盖率
			executeUpdateForRun(connection, "insert into "+requirementLogTableName+" select "+
					" project_Id, 0,rqid,count(*),0,0,0,sum(checkfailed),sum(checkTotal),0,sum(total),sum(ready),sum(success),sum(failed),? run_name "+
					"from "+caseLogTableName+" where type="+0+" and project_Id= '"+projectId+"' and set_name=? group by rqid order by rqid", runName);
			//更新字段待执行用例数
			executeUpdateForRun(connection, "update "+requirementLogTableName+" a set readyCase=" +
					"(select count(*) from "+caseLogTableName+" b where a.rqid = b.rqid and project_Id= '"+projectId+"' and set_name=? " +
						"and b.state = "+0+" and  b.type = "+0+") where project_Id= '"+projectId+"' and set_name=? "+
						"and exists (select 1 from "+caseLogTableName+" c where project_Id= '"+projectId+"' and set_name=? "+
							"and c.state = "+0+" and c.rqid = a.rqid and c.type = "+0+")", runName);
			//更新字段用例成功数
			executeUpdateForRun(connection, "update "+requirementLogTableName+" a set successCase=" +
					"(select count(*) from "+caseLogTableName+" b where project_Id= '"+projectId+"' and set_name=? "+
						"and  a.rqid = b.rqid and b.state = "+2+" and  b.type = "+0+") where project_Id= '"+projectId+"' and set_name=? "+
						"and exists (select 1 from "+caseLogTableName+" c where project_Id= '"+projectId+"' and set_name=? "+
							"and c.state = "+2+" and c.rqid = a.rqid and c.type = "+0+")", runName);
			//更新字段用例失败数			
			executeUpdateForRun(connection, "update "+requirementLogTableName+" a set failedCase=" +
					"(select count(*) from "+caseLogTableName+" b where project_Id= '"+projectId+"' and set_name=? "+
						"and a.rqid = b.rqid and b.state in ( "+3+","+(0 + 1)+") and  b.type = "+0+") where project_Id= '"+projectId+"' and set_name=? "+
						"and exists (select 1 from "+caseLogTableName+" c where project_Id= '"+projectId+"' and set_name=? "+
							"and c.state in ("+3+","+(0 + 1)+") and c.rqid = a.rqid and c.type = "+0+")", runName);
			//更新字段检查点失败用例数			
			executeUpdateForRun(connection, "update "+requirementLogTableName+" a set checkfailedCase=" +
					"(select count(*) from "+caseLogTableName+" b where project_Id= '"+projectId+"' and set_name=? "+
						"and a.rqid = b.rqid and b.state = "+4+" and b.type = "+0+") where project_Id= '"+projectId+"' and set_name=? "+
						"and exists (select 1 from "+caseLogTableName+" c where project_Id= '"+projectId+"' and set_name=? "+
							"and c.state = "+4+" and c.rqid = a.rqid and c.type = "+0+")", runName);
			//根据用例需求表更新需求级别
			executeUpdateForRun(connection, "update "+requirementLogTableName+" a set level = (select level from "+requirementTableName+" b where project_Id= '"+projectId+"' and  set_name=? "+
										"and a.rqid = b.rqid) where project_Id= '"+projectId+"' and set_name=? "+
										"and exists (select 1 from "+requirementTableName+" c where project_Id= '"+projectId+"' and  set_name=? and c.rqid = a.rqid)", runName);
			//维护上层需求数据
			statement = connection.prepareStatement("select max(level) from "+requirementLogTableName+" where project_Id= '"+projectId+"' and set_name=?");
			// The highest level among the set's rows decides how many roll-up passes follow. With
			// no level above 0, -1 is returned and only the per-requirement rows stay written.
			statement.setString(1, runName);
			resultSet = statement.executeQuery();
			if(resultSet != null && resultSet.next())
				level = resultSet.getInt(1);
			if(level <= 0)
				return -1;
			maxLevel = level;
			
			String insertSQL = "";
			// Each pass sums the level L rows into their parents at level L-1 through
			// requirement.parent_id; at level 0 the pass writes one total row at level -1 with
			// rqid 0. A maximum level of 2 runs passes for 2, 1 and 0, adding rows at levels 1, 0
			// and -1.
			do{
				if(level > 0){
					insertSQL = "insert into "+ requirementLogTableName +" "
					+ "select a.project_Id,"+(level-1)+" level,b.parent_id rqid,sum(totalCase),sum(readyCase),sum(successCase),sum(failedCase),"+
					"sum(checkfailedCase),sum(checkTotal),sum(checkFailed),sum(totalCom),sum(readyCom),sum(successCom),sum(failedCom),? set_name "+
					" from "+requirementLogTableName+" a,"+requirementTableName+" b "+
					"where a.project_id= '"+projectId+"' and a.set_name=? and a.level = "+level+" and  a.rqid = b.rqid "+
					"group by level,rqid order by level,rqid";
				}else{
					insertSQL = "insert into "+ requirementLogTableName +" " +
					"select a.project_Id,-1 level,0 rqid,"+
					"sum(totalCase),sum(readyCase),sum(successCase),sum(failedCase),"+
					"sum(checkfailedCase),sum(checkTotal),sum(checkFailed),sum(totalCom),"+
					"sum(readyCom),sum(successCom),sum(failedCom),? set_name "+
					" from "+requirementLogTableName+" a "+
					"where a.project_Id= '"+projectId+"' and a.set_name=? and a.level = "+level+" "+
					"group by level order by level";
				}
				executeUpdateForRun(connection, insertSQL, runName);
			}while(level-- > 0);
		}finally {
			try {
				statement.close();
			} catch (Exception e) {
			}
			try {
				resultSet.close();
			} catch (Exception e) {
			}
		}
		return maxLevel;
	}
	
	/**
	 * Binds runName to every question mark in the SQL text, found by scanning its characters, so
	 * the text must contain no question mark other than placeholders. A statement with three
	 * placeholders binds runName three times.
	 */
	private static int executeUpdateForRun(Connection connection, String sql, String runName) throws SQLException {
		PreparedStatement update = connection.prepareStatement(sql);
		try {
			int index = 1;
			for (int i = 0; i < sql.length(); i++) {
				if (sql.charAt(i) == '?') {
					update.setString(index++, runName);
				}
			}
			return update.executeUpdate();
		} finally {
			update.close();
		}
	}
	
	public Vector queryRequirementLevel(String runOwner,String runName,int level,Integer projectId) throws Exception {
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
		
		try {
			String requirementLogTableName = runName + "" + ".requirementLog";
			statement = connection.createStatement();
			resultSet = statement
			.executeQuery("select rqid,totalCase caseTotal,totalCase- readyCase caseRuned,caseRuned / caseTotal,totalCom comTotal,totalCom - readyCom comRunned,comRunned / totalCom from "+requirementLogTableName+" where level = "+level);
			while(resultSet.next()){
			}
		} finally {
			try {
				statement.close();
			} catch (Exception e) {
			}
			try {
				resultSet.close();
			} catch (Exception e) {
			}
			try {
				connection.close();
			} catch (Exception e) {
			}
		}
		return null;
	}
	
	/**
	 * Stores a component's collected test data for a run. Tags go to allrun_set_err, names to
	 * allrun_set_log, and values with their blobs to allrun_set_img, each row stamped with
	 * project, owner name, today's date, set name and run name. A null data set does nothing, and
	 * failures are logged, not thrown.
	 */
	private void saveComResult(Connection conn,String current,String setName,TestDataSet dataSet,Integer projectId) {
		PreparedStatement imgStatement = null;
		if (dataSet == null) {
			return;
		}
		try {
			// setDate sends an SQL DATE, so the time of day isn't stored with these rows.
			Date nowDate = new Date(
					System.currentTimeMillis());

			String owner = dataSet.getOwner().getName();
			String[] vals = dataSet.getTags();

			PreparedStatement errStatement = conn
					.prepareStatement("insert into allrun_set_err values (?,?,?,?,?,?)");
			// A null array skips its table, and the other tables are still written.
			for (int i = 0; vals != null && i < vals.length; i++) {
				errStatement.setInt(1, projectId);
				errStatement.setString(2, owner);
				errStatement.setDate(3, nowDate);
				errStatement.setString(4, vals[i]);
				errStatement.setString(5, setName);
				errStatement.setString(6, current);
				errStatement.execute();
			}
			errStatement.close();

			vals = dataSet.getNames();
			PreparedStatement logStatement = conn.prepareStatement("insert into allrun_set_log values (?,?,?,?,?,?)");
			for (int i = 0; vals != null && i < vals.length; i++) {
				logStatement.setInt(1, projectId);
				logStatement.setString(2, owner);
				logStatement.setDate(3, nowDate);
				logStatement.setString(4, vals[i]);
				logStatement.setString(5, setName);
				logStatement.setString(6, current);
				logStatement.execute();
			}
			logStatement.close();

			vals = dataSet.getValues();
			byte[][] bytes = dataSet.getBlobs();
			imgStatement = conn.prepareStatement("insert into allrun_set_img values (?,?,?,?,?,?,?)");
			for (int i = 0; vals != null && i < vals.length; i++) {
				imgStatement.setInt(1, projectId);
				imgStatement.setString(2, owner);
				imgStatement.setDate(3, nowDate);
				imgStatement.setString(4, vals[i]);
				// The blob at the same index is stored with each value, so bytes needs at least as
				// many entries as vals.
				imgStatement.setBytes(5, bytes[i]);
				imgStatement.setString(6, setName);
				imgStatement.setString(7, current);
				imgStatement.execute();
			}
			imgStatement.close();
		} catch (Exception e) {
			logger.error("log com result failed", e);
		}
	}
	
	/**
	 * Sets the state of a user's allrun_roleuser rows for a role in every set of the project.
	 * Setting 0, for example, makes the user free again for createTaskInTx. Prefixes are stripped
	 * as there, and errors are printed.
	 */
	public void setCounter(String role,String userName,int state,Integer projectId){
		Connection conn =null;
		PreparedStatement statement = null;
		
		if(role.startsWith("lv_") || role.startsWith("en_"))
			role = role.substring(3);
		if(userName != null && (userName.startsWith("lv_") || userName.startsWith("en_")))
			userName = userName.substring(3);
		
		try{
			conn = session.connection();
			
			String sql = "update allrun_roleuser set state = ? where roleName = ? and userName = ? and project_id= ? ";
			logger.debug("sql:"+ sql);
			statement = conn.prepareStatement(sql);
			statement.setInt(1, state);
			statement.setString(2, role);
			statement.setString(3, userName);
			statement.setInt(4, projectId);
			statement.execute();
		}catch(Exception e){
			e.printStackTrace();
		}finally{
			try{
			statement.close();
			}catch(Exception e){e.printStackTrace();}
			try{
				if(conn != null)
					conn.close();
			}catch(Exception e){e.printStackTrace();}
		}
	}
	
	/**
	 * Counts a run's caselog rows by state into a RunStatistics: type 0 cases and type 2
	 * components grouped by state, plus checkpoint sums. The record's owner field, which holds the
	 * allrun runtimetable column in the records loaded above, is matched against runname. The
	 * caller's connection stays open.
	 */
	public RunStatistics buildReportInTx(TestRecord record,
			Connection conn, Integer projectId) throws Exception {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		RunStatistics report = new RunStatistics(record);
		try {
			String sql = "select state,count(case_name) case_count from allrun_caselog " +
			"where project_id='"+projectId+"' " +
			"and runname=? " +
			"and type="+0+" "
			+"group by state";
			int val;
			report.setTotalCases(0);
			report.setPendingCases(0);
			report.setSuccessCases(0);
			report.setFailedCases(0);
			report.setCheckFailedCases(0);
			statement = conn.prepareStatement(sql);
			statement.setString(1, record.getOwner());
			resultSet = statement.executeQuery();
			// States 0, 1 and 5 count as pending, and every group also adds to the total, so a
			// state outside 0 to 5 counts only in the total. Groups (0, 4), (2, 10) and (3, 1)
			// give pending 4, success 10, failed 1 and total 15.
			while(resultSet.next()){
				switch (resultSet.getInt("state")) {
				case 0:
				case 1:
				case 5:
					val = resultSet.getInt("case_count");
					report.setPendingCases(
							report.getPendingCases() + val);
					break;
				case 2:
					val = resultSet.getInt("case_count");
					report.setSuccessCases(
							report.getSuccessCases() + val);
					break;
				case 3:
					val = resultSet.getInt("case_count");
					report.setFailedCases(
							report.getFailedCases() + val);
					break;
				case 4:
					val = resultSet.getInt("case_count");
					report.setCheckFailedCases(
							report.getCheckFailedCases() + val);
					break;
				default:
					break;
				}
				val = resultSet.getInt("case_count");
				report.setTotalCases(report.getTotalCases() + val);
			}
			resultSet.close();

			//checkpoint
			sql = "select sum(checkfailed) check_failed, sum(checktotal) check_total from allrun_caselog " +
			"where project_id='"+projectId+"' " +
			"and runname=? ";
			// Checkpoint sums cover every caselog row of the run, not only type 0. Success is the
			// total minus the failed count, so 20 and 3 give 17.
			statement.close();
			statement = conn.prepareStatement(sql);
			statement.setString(1, record.getOwner());
			resultSet = statement.executeQuery();
			if (resultSet.next()) {
				report.setCheckpointFailed(resultSet.getInt("check_failed"));
				report.setCheckpointTotal(resultSet.getInt("check_total"));
				report.setCheckpointSuccess(report.getCheckpointTotal() - report.getCheckpointFailed());
			}
			resultSet.close();

			//component
			sql = "select state,count(case_name) case_count from allrun_caselog " +
			"where project_id='"+projectId+"' " +
			"and runname=? " +
			"and type="+2+" "
			+"group by state";
			// Components have no check-failed bucket, so a component in state 4 counts only in the
			// total.
			report.setComponentTotal(0);
			report.setComponentPending(0);
			report.setComponentSuccess(0);
			report.setComponentFailed(0);
			statement.close();
			statement = conn.prepareStatement(sql);
			statement.setString(1, record.getOwner());
			resultSet = statement.executeQuery();
			while(resultSet.next()){
				switch (resultSet.getInt("state")) {
				case 0:
				case 1:
				case 5:
					val = resultSet.getInt("case_count");
					report.setComponentPending(
							report.getComponentPending() + val);
					break;
				case 2:
					val = resultSet.getInt("case_count");
					report.setComponentSuccess(
							report.getComponentSuccess() + val);
					break;
				case 3:
					val = resultSet.getInt("case_count");
					report.setComponentFailed(
							report.getComponentFailed() + val);
					break;
				default:
					break;
				}
				val = resultSet.getInt("case_count");
				report.setComponentTotal(report.getComponentTotal() + val);
			}
			resultSet.close();
		}finally{
			try{statement.close();}catch(Exception e){}
		}
		return report;
	}
	
	/**
	 * Runs buildReportInTx on a session connection and closes it afterwards.
	 */
	public RunStatistics buildSummary(TestRecord record,Integer projectId) throws Exception {
		Connection conn = null;
		
		try {
			conn = session.connection();
			return buildReportInTx(record,conn,projectId);
		} finally {
			if (conn != null)
				conn.close();
		}
	}
	
	/**
	 * Reads a precomputed summary from the requirementlog table in the schema named by the
	 * record's owner: the level -1 row, or else the level 0 row with rqid -1. Columns are read by
	 * position, 3 to 13. If neither row exists, the counters stay as RunStatistics set them.
	 */
	public RunStatistics buildReport(TestRecord record, Integer projectId) throws Exception{
		Connection conn = null;
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		
		RunStatistics report = new RunStatistics(record);
		try{
			conn = session.connection();
			String schema = record.getOwner();
			String requirementLogTableName = schema + "".concat(".requirementlog");
			statement = conn.prepareStatement("select * from "+requirementLogTableName+" where level = -1");
			resultSet = statement.executeQuery();
			if(resultSet.next()){
				report.setTotalCases(resultSet.getInt(3));
				report.setPendingCases(resultSet.getInt(4));
				report.setSuccessCases(resultSet.getInt(5));
				report.setFailedCases(resultSet.getInt(6));
				report.setCheckFailedCases(resultSet.getInt(7));
				report.setCheckpointTotal(resultSet.getInt(8));
				report.setCheckpointSuccess(resultSet.getInt(9));
				// In this table the stored value is checkpoint success, and the failed count is
				// derived from it, the reverse of buildReportInTx.
				report.setCheckpointFailed(report.getCheckpointTotal()-report.getCheckpointSuccess());
				report.setComponentTotal(resultSet.getInt(10));
				report.setComponentPending(resultSet.getInt(11));
				report.setComponentSuccess(resultSet.getInt(12));
				report.setComponentFailed(resultSet.getInt(13));
			}else{
				resultSet.close();
				statement = conn.prepareStatement("select * from "+requirementLogTableName+" where level = 0 and rqid = -1");
				resultSet = statement.executeQuery();
				if(resultSet.next()){
					report.setTotalCases(resultSet.getInt(3));
					report.setPendingCases(resultSet.getInt(4));
					report.setSuccessCases(resultSet.getInt(5));
					report.setFailedCases(resultSet.getInt(6));
					report.setCheckFailedCases(resultSet.getInt(7));
					report.setCheckpointTotal(resultSet.getInt(8));
					report.setCheckpointSuccess(resultSet.getInt(9));
					report.setCheckpointFailed(report.getCheckpointTotal()-report.getCheckpointSuccess());
					report.setComponentTotal(resultSet.getInt(10));
					report.setComponentPending(resultSet.getInt(11));
					report.setComponentSuccess(resultSet.getInt(12));
					report.setComponentFailed(resultSet.getInt(13));
				}
			}
		}finally{
			try{statement.close();}catch(Exception e){}
			try{conn.close();}catch(Exception e){}
			try{resultSet.close();}catch(Exception e){}
		}
		
		return report;
	}
	
	/**
	 * Records unexecuted cases for the given set nodes through recordUnexecutedCases in one
	 * transaction. A SQLException rolls back and is rethrown with a message.
	 */
	public void saveList(List args,Integer projectId) throws Exception {
		Connection conn = null;
		try { 
			conn = session.connection();
			conn.setAutoCommit(false);
			recordUnexecutedCases(conn,args,projectId);
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			try{conn.rollback();}catch(Exception ex){}
			throw new Exception("记录未执行用例数失败："+e.getMessage());
		} finally {
			try{conn.close();}catch(Exception e){}
		}
	}
	
	/**
	 * Walks the given set nodes one level at a time and writes caselog rows through
	 * deleteTestCase. Components are skipped. A type 0 child is logged when its table doesn't
	 * start with the stored set name, or when it isn't in args and is neither passed nor failed.
	 * Set children go to the next level, and every given node gets its own row.
	 */
	protected void recordUnexecutedCases(Connection conn,List args,Integer projectId) throws Exception {
		Iterator iterator = args.iterator();
		List pList = new ArrayList();
		while (iterator.hasNext()) {
			TestCaseNode child = (TestCaseNode) iterator.next();
			Enumeration e2 = child.children();
			while (e2.hasMoreElements()) {
				TestNode node = (TestNode) e2.nextElement();
				if (node.getType() == 2) {
					continue;
				}
				if (node.getType() == 0) {
					TestCaseNode caseNode = (TestCaseNode) node;
					// The prefix is the setName field stored by checkPermissionInTx.
					if (!caseNode.getValue().startsWith(setName)
							|| (!args.contains(caseNode)
									&& caseNode.getState() != TestNode.STATE_PASSED && caseNode
									.getState() != TestNode.STATE_FAILED)) {

						deleteTestCase(conn, caseNode,projectId);
					}
				} else {
					TestCaseNode node2 = (TestCaseNode) node;
					// A set child for which isFailed() is true is queued unless it is already in
					// args. Otherwise insertRunSet first copies it into the run tables, and then
					// it is queued.
					if (node2.isFailed()) {
						if (!args.contains(node2)) {
							pList.add(node);
						}
					} else {
						insertRunSet(conn, node2, null, projectId);
						pList.add(node);
					}
				}
			}
			deleteTestCase(conn, child, projectId);
		}
		if (pList.size() > 0) {
			// Each call handles one level of set children, and the recursion ends when a level
			// queues no set.
			recordUnexecutedCases(conn, pList,projectId);
		}
	}
	
	/**
	 * Counts the cases, components, roles and component kinds under a node, recursing into case
	 * and set rows. successCount ends up as the number of type 0 cases and errorCount as the
	 * number of components. Any failure is replaced by one generic exception.
	 */
	private StatisticsCounter loadCaseTree(Statement stmt, TestCaseNode parent,
			Map components, Integer projectId) throws Exception {
		String tableName = null;
		ResultSet resultSet = null;
		PreparedStatement query = null;
		try {
			// The node's set name is the table read and its value the set_name selected. Child
			// nodes use allcase_set or allset_set as their table.
			tableName = parent.getSetName();
			query = stmt.getConnection().prepareStatement("select case_type,case_role,table_name,case_clazz,set_Name from "
				+ tableName + " "
				+ "where project_Id= "+ projectId +" "
				+"and set_Name = ?");
			query.setString(1, parent.getValue());
			resultSet = query.executeQuery();
			Vector v = new Vector();
			int caseCount = 0;
			int setCount = 0;
			StatisticsCounter counter = new StatisticsCounter();
			while (resultSet != null && resultSet.next()) {
				int case_type = resultSet.getInt(1);
				String case_role = resultSet.getString(2);
				String case_name = resultSet.getString(3);
				String case_clazz = resultSet.getString(4);
				String case_set = resultSet.getString(5);
				if (case_type == 2) {
					setCount++;
					//count role
					if(case_role!=null && !case_role.trim().equals("")){
						counter.addNameCount(case_role, 1);
					}
					// components must hold a node for the class of every component row. A missing
					// class makes getKind throw, which turns into the generic exception below.
					SuiteNode node = (SuiteNode) components.get(case_clazz);
					//count component of suite
					counter.addIdCount(Integer.valueOf(
							node.getKind()), 1);
				} else if (case_type == 0) {
					caseCount++;
					TestCaseNode c = new TestCaseNode();
					c.setValue(case_name);
					c.setKey(case_set);
					c.setSetName("allcase_set");
					v.add(c);
				} else {
					TestCaseNode c = new TestCaseNode();
					c.setValue(case_name);
					c.setKey(case_set);
					c.setSetName("allset_set");
					v.add(c);
				}
			}
			resultSet.close();

			int i = 0;
			StatisticsCounter subCounter = null;
			for (i = 0; i < v.size(); i++) {
				subCounter = new StatisticsCounter();
				subCounter = loadCaseTree(stmt, (TestCaseNode) v.get(i),
						components,projectId);

				caseCount += subCounter.getSuccessCount();
				setCount += subCounter.getErrorCount();
				counter.addAllNameCounts(subCounter.getNameCounts());
				counter.addAllIdCounts(subCounter.getIdCounts());
			}
			counter.setSuccessCount(caseCount);
			counter.setErrorCount(setCount);
			return counter;
		} catch (Exception e) {
			// Every failure, nested sets included, becomes this one message without the cause
			// attached.
			throw new Exception("数据加载异常！请确认各模块之间是否刷新");
		} finally {
			try {
				if (query != null)
					query.close();
			} catch (Exception e) {
			}
		}

	}
	
	/**
	 * Maps each level 1 component's pk_id to a SuiteNode titled modulename_runnerid, whose kind is
	 * the scriptname column read as an int. Rows with a null modulename are left out by the query.
	 */
	public Map mapByKeyInTx(Integer projectId,Connection conn) throws Exception {
		PreparedStatement statement = null;
		ResultSet resultSet = null;
		Map map = new HashMap();
		try{
			String sql = "select pk_id,MODULENAME,SCRIPTNAME,RUNNERID,DATANAME from component where project_Id="+projectId+" and level=1 and MODULENAME IS NOT NULL";
			statement = conn.prepareStatement(sql);
			resultSet = statement.executeQuery();
			while(resultSet.next()){
				SuiteNode node = new SuiteNode();
				String tableName = resultSet.getString(2);
				String funcName = resultSet.getString(4);
				node.setTitle(tableName.concat("_").concat(funcName));
				int kind = resultSet.getInt(3);
				node.setKind(kind);
				map.put(resultSet.getInt(1), node);
			}
		}finally{
			try{statement.close();}catch(Exception e){}try{resultSet.close();}catch(Exception e){}
		}
			return map;
	}

	/**
	 * 统计集合中不同用例的数量
	 */
	public int countDistinct(String setName, String setType, Integer projectId) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int count = 0;
		try {
			conn = session.connection();
			String sql = "";
			// For plan_set, counts distinct case names in allset_set across every set that the
			// plan lists; for other types, counts them within the one set. A failure returns 0.
			if (setType.equalsIgnoreCase("plan_set")) {// 计划集和包含了计划集里面的所有用例
				sql = "select count(distinct CASE_NAME) from allset_set where project_id='"
						+ projectId
						+ "' and set_name in (select TABLE_NAME from plan_set where set_name=?"
						+ " and project_id='" + projectId + "')";
			} else {// 针对集合
				sql = "select count(distinct CASE_NAME) from allset_set where set_Name=?"
						+ " and project_id='" + projectId + "'";
			}
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, setName);
			rs = stmt.executeQuery();
			// count() returns one row, so the loop keeps that single value.
			while (rs.next()) {
				count = rs.getInt(1);
			}
			return count;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rs.close();
			} catch (Exception e) {
			}
		}
		return count;
	}
	
	/**
	 * 统计集合中用例类的数量
	 */
	public int countByPair(String setName, String setType, Integer projectId) {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int count = 0;
		try {
			conn = session.connection();
			String sql = "";
			if (setType.equalsIgnoreCase("plan_set")) {// 计划集和包含了计划集里面的所有用例
				// This counts rows with a non-null CASE_CLAZZ, duplicates included;
				// countDistinct counts distinct CASE_NAME instead.
				sql = "select count(CASE_CLAZZ) from allset_set where project_id='"
						+ projectId
						+ "' and set_name in (select TABLE_NAME from plan_set where set_name=?"
						+ " and project_id='" + projectId + "')";
			} else {// 针对集合
				sql = "select count(CASE_CLAZZ) from allset_set where set_Name=?"
						+ " and project_id='" + projectId + "'";
			}
			// The set is selected the same way as in countDistinct, and a failure also returns 0.
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, setName);
			rs = stmt.executeQuery();
			while (rs.next()) {
				count = rs.getInt(1);
			}
			return count;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				conn.close();
			} catch (Exception e) {
			}
			try {
				stmt.close();
			} catch (Exception e) {
			}
			try {
				rs.close();
			} catch (Exception e) {
			}
		}
		return count;
	}

	/**
	 * Writes prev_state into every dependency row of the suite's run and set that depends on res,
	 * in its own transaction. Writing 2 releases dependants in the readiness queries; other values
	 * keep them waiting. Returns true or throws with the cause's message.
	 */
	@Override
	public boolean hasAccess(TestCaseNode suite, TestNode res, int prev_state,
			Integer prjId) throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			String sql = "update allrun_set_dep set depend_state="
					+ prev_state + " where"
							+ " project_id='" + prjId + "' and depend=?"
							+ " and set_name=? and runname=?;";
			PreparedStatement stmt = conn.prepareStatement(sql);
			stmt.setString(1, String.valueOf(res.getName()));
			stmt.setString(2, suite.getValue());
			stmt.setString(3, suite.getDatasource());
			stmt.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				if (conn != null)
					conn.rollback();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			throw new Exception("初始化测试集失败:" + e.getLocalizedMessage());
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return true;
	}

	/**
	 * Writes caselog rows for the suite's whole subtree in one transaction through updateChildren.
	 * Errors roll back and are printed, not thrown.
	 */
	@Override
	public void touchTestCase(TestCaseNode suite, Integer prjId) {
		countStatistics(suite, prjId);
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			updateChildren(conn, suite, prjId);
			conn.commit();
		} catch (Exception e) {
			if (conn != null)
				try {
					conn.rollback();
				} catch (SQLException e1) {
					e1.printStackTrace();
				}
			e.printStackTrace();
		} finally {
			if (conn != null)
				try {
					conn.close();
				} catch (SQLException e) {
					e.printStackTrace();
				}
		}
	}

	/**
	 * Depth first: case (0) and set (1) children get a caselog row from deleteTestCase before
	 * their own children are visited, and components (2) get a zeroed row from insertCaseRecord.
	 */
	private void updateChildren(Connection conn, TestCaseNode suite,
			Integer prjId) throws Exception {
		if (suite == null)
			return;
		Enumeration it = suite.children();
		while (it.hasMoreElements()) {

			TestNode n = (TestNode) it.nextElement();
			switch (n.getType()) {
			case 0:
				deleteTestCase(conn, (TestCaseNode) n, prjId);
				updateChildren(conn, (TestCaseNode) n, prjId);
				break;
			case 1:
				deleteTestCase(conn, (TestCaseNode) n, prjId);
				updateChildren(conn, (TestCaseNode) n, prjId);
				break;
			case 2:
				insertCaseRecord(conn, (com.lormeria.testcase.TestCaseNode) n, prjId);
				break;
			}
		}
	}

	/**
	 * Sums twelve counters over a subtree. Indexes 6 to 11 collect the input, hand-data, output,
	 * checkpoint, exchange and data counts of case (type 0) children, and indexes 0 to 5 the same
	 * counts of set (type 1) children. Each child's subtree is added recursively, and components
	 * add nothing.
	 */
	private int[] countStatistics(TestNode suite, Integer prjId) {
		int[] counts = new int[12];
		if (suite == null)
			return counts;

		int d = suite.getChildCount();
		if (d == 0)
			return counts;

		for (int i = 0; i < d; i++) {
			TestCaseNode n = null;
			TestNode c = (TestNode) suite.getChildAt(i);
			switch (c.getType()) {
			case 0: {
				n = (TestCaseNode) c;
				counts[6] += n.getInputCount();
				counts[7] += n.getHandDataCount();
				counts[8] += n.getOutputCount();
				counts[9] += n.getCheckpointCount();
				counts[10] += n.getExchangeCount();
				counts[11] += n.getDataCount();

				int[] ts = countStatistics(n, prjId);
				counts[0] += ts[0];
				counts[1] += ts[1];
				counts[2] += ts[2];
				counts[3] += ts[3];
				counts[4] += ts[4];
				counts[5] += ts[5];
				counts[6] += ts[6];
				counts[7] += ts[7];
				counts[8] += ts[8];
				counts[9] += ts[9];
				counts[10] += ts[10];
				counts[11] += ts[11];
				break;
			}
			case 1:
				n = (TestCaseNode) c;
				counts[0] += n.getInputCount();
				counts[1] += n.getHandDataCount();
				counts[2] += n.getOutputCount();
				counts[3] += n.getCheckpointCount();
				counts[4] += n.getExchangeCount();
				counts[5] += n.getDataCount();

				// Each type 1 child of a set child lowers one counter according to its state: 0
				// lowers index 0, 1 index 2, 2 index 3, 3 index 4, 4 index 5 and 5 index 1.
				for (int j = 0, size = n.getChildCount(); j < size; j++) {
					TestNode depend = (TestNode) n.getChildAt(j);
					if (depend.getType() == 1) {
						switch (depend.getState()) {
						case 0:
							counts[0]--;
							break;
						case 1:
							counts[2]--;
							break;
						case 2:
							counts[3]--;
							break;
						case 3:
							counts[4]--;
							break;
						case 4:
							counts[5]--;
							break;
						case 5:
							counts[1]--;
							break;
						default:
							break;
						}
					}
				}

				int[] ts = countStatistics(n, prjId);
				counts[0] += ts[0];
				counts[1] += ts[1];
				counts[2] += ts[2];
				counts[3] += ts[3];
				counts[4] += ts[4];
				counts[5] += ts[5];
				counts[6] += ts[6];
				counts[7] += ts[7];
				counts[8] += ts[8];
				counts[9] += ts[9];
				counts[10] += ts[10];
				counts[11] += ts[11];
				break;
			default:
				break;
			}
		}
		return counts;
	}

	/**
	 * Writes a node's state to its allrun_set row, matched on run, set, case_type and case name.
	 * Errors are printed and swallowed, so the caller's transaction goes on.
	 */
	private void updateCaseState(Connection conn, TestNode suite,
			String runName, String setName, int state, Integer prjId) {
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement("update allrun_set set case_state=" + state
					+ " where project_id=" + prjId + " and runname=?"
					+ " and set_name=? and case_type="
					+ suite.getType() + " and case_name=? ");
			stmt.setString(1, runName);
			stmt.setString(2, setName);
			stmt.setString(3, String.valueOf(suite.getName()));
			stmt.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Writes the state into every allrun_set_dep row of the run and set whose depend is this node.
	 * The readiness queries read these rows. Errors are printed and swallowed.
	 */
	private void updateDependRecord(Connection conn, TestNode suite,
			String runName, String setName, int state, Integer prjId) {
		PreparedStatement stmt = null;
		try {
			stmt = conn.prepareStatement("update allrun_set_dep set " + "depend_state=" + state
					+ " where project_id=" + prjId + " and runname=?"
					+ " and set_name=? " + "and depend=?");
			stmt.setString(1, runName);
			stmt.setString(2, setName);
			stmt.setString(3, String.valueOf(suite.getName()));
			stmt.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null)
					stmt.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Writes a node's state to its case row and to the dependency rows on it in one transaction.
	 * Errors roll back and are printed.
	 */
	@Override
	public void updateOption(TestNode testCase, String runName, String setName,
			int state, Integer prjId) {
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			updateCaseState(conn, testCase, runName, setName, state, prjId);
			updateDependRecord(conn, testCase, runName, setName, state, prjId);
			conn.commit();
		} catch (Exception e) {
			try {
				if (conn != null) {
					conn.rollback();
					conn.close();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Saves a component's collected test data under its run name and its suite's set name. The
	 * data is cleared from the node only after the commit succeeds.
	 */
	@Override
	public void detachFile(com.lormeria.testcase.TestCaseNode suite, Integer prjId) {
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			saveComResult(conn, suite.getRunName(), suite.getSuite().getSetName(), suite.getTestData(),
					prjId);
			// If the commit fails, the catch rolls back and the test data stays on the node.
			conn.commit();
			suite.clearTestData();
		} catch (Exception e) {
			try {
				if (conn != null) {
					conn.rollback();
					conn.close();
				}
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			try {
				if (conn != null)
					conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Finishes a component in one transaction: writes its value map into the io rows that refer to
	 * it when it passed, stores and clears its test data, and records its state in allrun_set and
	 * allrun_set_dep. Errors roll back and are printed.
	 */
	@Override
	public void attachFile(com.lormeria.testcase.TestCaseNode suite, Integer prjId) {
		if (suite.getSuite() == null)
			return;
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		String runName = suite.getRunName();
		String setName = suite.getSuite().getSetName();
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.prepareStatement("update allrun_set_io set value = ? where "
							+ "project_id=" + prjId + " "
							+ "and runname=? "
							+ "and set_name=? "
							+ "and ((assign =? "
							+ "and type=" + 1
							+ ") "
							+ "or (name=? " + "and type = "
							+ 3 + ")) ", ResultSet.TYPE_FORWARD_ONLY,
					ResultSet.CONCUR_UPDATABLE);
			// Attached values are written only when the leaf is in state 2. saveComResult,
			// clearTestData and the state updates below run for every state.
			if (suite.getState() == TestNode.STATE_PASSED) {
				for (Map.Entry entry : (Set<Map.Entry>) suite.getValueMap()
						.entrySet()) {
					// Each entry key k targets rows assigned from or named node.k; key user of
					// step1 updates type 1 rows with assign step1.user and type 3 rows named
					// step1.user.
					String objectName = suite.getName() + "." + (String) entry.getKey();
					stmt.setString(1, String.valueOf(entry.getValue()));
					stmt.setString(2, runName);
					stmt.setString(3, setName);
					stmt.setString(4, objectName);
					stmt.setString(5, objectName);
					stmt.executeUpdate();
				}
			}
			// Test data is stored through saveComResult, which logs its own failures instead of
			// throwing.
			saveComResult(conn, runName, setName, suite.getTestData(), prjId);
			// The stored test data is cleared; the leaf's state is then written to allrun_set and
			// allrun_set_dep.
			suite.clearTestData();
			updateCaseState(conn, suite, runName, setName, suite.getState(),
					prjId);
			updateDependRecord(conn, suite, runName, setName,
					suite.getState(), prjId);
			conn.commit();
		} catch (Exception e) {
			try {
				if (conn != null)
					conn.rollback();
			} catch (SQLException e1) {
				e1.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			try {
				if (stmt != null)
					stmt.close();
				if (rs != null)
					rs.close();
				if (conn != null)
					conn.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Copies every requirement scene linked to the case's table into allrun_req_scene for this run
	 * and set. requirement is joined to tc_req_scene on rqid and to allcase on scene id, filtered
	 * by the node's value as table name. Errors are thrown, so detachTestCase rolls back.
	 */
	private void addRequirementRelation(Connection connection, TestCaseNode testCase,
			String runName, String setName, Integer projectId)
			throws SQLException{
		PreparedStatement ps = null;
		
		StringBuffer sql = new StringBuffer();
		//根据用例在用例集中的名字查询出与需求关联的信息
		sql.append("insert into allrun_req_scene (project_Id,req_id,reqName,case_table_name,case_RBT,scene_id,senceName,case_is_Invalidation,setname,runname)").
		append(" select ?,").
		append("r.rqid,r.name,?,?").
		append(",t.pk_id,scene_Name,?,?,?").
		append(" from requirement r").
		append(" inner join tc_req_scene t on r.rqid = t.fk_req_id and r.project_id = t.project_id").
		append(" inner join allcase a ").
		append("on t.pk_id = a.fk_scene_id and t.project_id=a.project_id").
		append(" where a.table_name=?").
		append(" and a.project_id =?");
		logger2.info("add relation req:" + sql.toString());		

		ps = connection.prepareStatement(sql.toString());
		try {
			ps.setObject(1, projectId);
			ps.setString(2, testCase.getValue());
			// getCaseRbt is stored as its text form, and getInvalidation as whatever object it
			// returns.
			ps.setString(3, String.valueOf(testCase.getCaseRbt()));
			ps.setObject(4, testCase.getInvalidation());
			ps.setString(5, setName);
			ps.setString(6, runName);
			ps.setString(7, testCase.getValue());
			ps.setObject(8, projectId);
			ps.execute();
		} finally {
			ps.close();
		}
	}	

	/**
	 * Works like executeBoundUpdate but binds any objects with setObject, so Integer ids and
	 * strings can be mixed in one call.
	 */
	private static int executeBound(Connection connection, String sql, Object... params) throws SQLException {
		PreparedStatement ps = connection.prepareStatement(sql);
		try {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			return ps.executeUpdate();
		} finally {
			ps.close();
		}
	}
	/**
	 * 从allcase_set_io中加载用例集的数据，仅对用例类型的节点有效
	 * @param testCase 用例节点
	 * @return 数据名到数据值的映射
	 */
	public Map mapOfTestCase(TestCaseNode testCase, Integer projectId) {
		if(testCase.getType() != 0){
			//不是用例类型的节点
			//不做任何事情
			return new HashMap();
		}
		// The node's value is the set whose allcase_set_io rows are read. Any failure returns an
		// empty map.
		String runName = testCase.getValue();
		Connection connection = null;

		try {
			connection = session.connection();
			return loadCaseSetIo(connection, runName, testCase,projectId);
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
		    try {
				if(connection!=null) connection.close();
			} catch (SQLException e) {
				e.printStackTrace();			
			}
		}
		return new HashMap();		
	}
	
	/**
	 * 加载allrun_set_io表中类型不为4的数据，
	 * 并合并用例下各步骤的数据项
	 */
	@SuppressWarnings("unchecked")
	private Map loadRunIo(Connection connection, String runName, String setName, TestCaseNode testCase, Integer projectId){
		PreparedStatement stat = null;
		ResultSet resultSet = null;
		String sql = null;
		Map map = new HashMap();
		try {
			sql = "select name, value from allrun_set_io " + 
			"where project_id=? "+
			"and runname=? " +
			"and set_name=? " +
			"and type !=" + 4 + " " ;
			stat = connection.prepareStatement(sql);
			stat.setObject(1, projectId);
			stat.setString(2, runName);
			stat.setString(3, setName);
						
			resultSet = stat.executeQuery();
			String key, value;
			int dotPosition;
			while(resultSet.next()){
				key = resultSet.getString(1);
				//去除名字中最后一个";"及其之前的字符
				dotPosition = key.lastIndexOf(";");
				// dotPosition must be above 0, so a name that starts with ; keeps its full text;
				// login;user becomes user. A later row with the same short name replaces an
				// earlier one.
				if(dotPosition > 0){
					key = key.substring(dotPosition + 1);
				}
				value = resultSet.getString(2);
				map.put(key, value);
			}
			//合并各步骤的数据项
			Enumeration enm =  testCase.children();
			// The data items of component children are added after the table values and win where
			// names are equal.
			while(enm.hasMoreElements()){
				TestNode node = (TestNode) enm.nextElement();
				if(!(node instanceof com.lormeria.testcase.TestCaseNode)) continue;
				com.lormeria.testcase.TestCaseNode leaf = (com.lormeria.testcase.TestCaseNode) node;
				String names[] = leaf.getDataItemNames();
				for(int i=0; i<names.length; i++){
					key = names[i];
					map.put(key, leaf.getDataItem(key));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if(stat != null) stat.close();
				if(resultSet != null) resultSet.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}			
		return map;
	}	
		
	/**
	 * 根据setName，从allcase_set_io中加载类型不为3和4的数据，
	 * 再加载类型为4的数据
	 */
	@SuppressWarnings("unchecked")
	private Map loadCaseSetIo(Connection connection, String setName, TestCaseNode testCase, Integer projectId){
		PreparedStatement stat = null;
		ResultSet resultSet = null;
		String sql = null;
		Map map = new HashMap();
		try {
			// Type 3 and 4 rows are left out of the first read. Type 4 rows are read second, so
			// they replace earlier values with the same key.
			sql = "select name, value from "+defaultValue+".allcase_set_io where " + 
			"project_id=? "+
			"and set_name=? " +
			"and type !=" + 4 +
			" and type !=" + 3;
			stat = connection.prepareStatement(sql);
			stat.setObject(1, projectId);
			stat.setString(2, setName);
									
			resultSet = stat.executeQuery();
			while(resultSet.next()){
				
				map.put(resultSet.getString(1), resultSet.getString(2));
			}
			resultSet.close();
			stat.close();
			sql = "select name, value from "+defaultValue+".allcase_set_io where " +
			"project_id=? "+
			"and set_name=? " +
			"and type =" + 4 + " "  
			;
			stat = connection.prepareStatement(sql);
			stat.setObject(1, projectId);
			stat.setString(2, setName);
						
			resultSet = stat.executeQuery();
			String key, dotValue;
			int dotPosition;
			while(resultSet.next()){
				key = resultSet.getString(1);
				//将名字中第一个"."及其之前的字符去除
				//如file.name->name
				dotPosition = key.indexOf('.');
				if(dotPosition > 0){
					key = key.substring(dotPosition + 1);
				}

				dotValue = resultSet.getString(2);
				// Only the part before the first dot is removed, so a.b.c becomes b.c.
				map.put(key, dotValue);
				
			}			
		} catch (Exception e) {
			e.printStackTrace();
		}finally {
			try {
				if(stat != null) stat.close();
				if(resultSet != null) resultSet.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return map;
	}
	
	
	/////////////////////////////////////////////////////////////

	/**
	 * 根据state更新用例及依赖该用例的状态，
	 * 并根据用例的类型更新io数据
	 */	
	public void attachOption(TestNode input, int state, Integer projectId) {
		if(input.getSuite()==null) return;
		
		Statement stat = null;
		Connection connection = null;
		ResultSet resultSet = null;
		PreparedStatement query = null;
		try{
			connection = session.connection();
			stat = connection.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
			// The run name comes from getRunName for a component (type 2) and from the datasource
			// for other nodes. Unlike detachTestCase, no transaction is opened here, so each
			// update follows the connection's auto-commit setting.
			String ts = 
				input.getType() == 2 ? ((com.lormeria.testcase.TestCaseNode) input).getRunName() :
				((TestCaseNode) input).getDatasource();
					
			String setName = input.getSuite().getValue();
			// The case row and the dependency rows get the same state before the state 2 and 3
			// data work below.
			executeBound(connection, "update allrun_set set case_state=" + state + 
					" where " + 
					"project_id=? " + 
					"and runname=? " + 
					"and set_name=? " + 
					"and case_name=? ",
					projectId, ts, setName, input.getName());
					
			executeBound(connection, "update allrun_set_dep set depend_state=" + state + 
					" where " + 
					"project_id=? " + 
					"and runname=? " + 
					"and set_name=? " + 
					"and depend=?",
					projectId, ts, setName, input.getName());
		    //更新所有p.*...或者p.*引用值为按照类型更新执行结果数据
			if(state == 3 || state == 2){
				String table = "allrun_set_io";
				if(input instanceof com.lormeria.testcase.TestCaseNode){
					com.lormeria.testcase.TestCaseNode leaf = (com.lormeria.testcase.TestCaseNode) input;
					if(state == 2){//将分配值为(*)的p.*...的基础数据确保更新为本次运行的p.*基础数据
						Map properties = input.getProperties();
						Set entries =  properties.entrySet();
						for(Iterator it = entries.iterator(); it.hasNext();){
							Map.Entry entry = (Map.Entry) it.next();
							executeBound(connection, "update " + table + " set value = ? where " +
								"project_id=? " + 
								"and runname=? " + 
								"and set_name=? " +
								"and ((assign =? " +
								"and type=" + 1 + ") " +
								"or (name=? " +
								"and type = " + 3 + ")) ",
								String.valueOf(entry.getValue()), projectId, ts, setName,
								input.getName() + "." + entry.getKey(),
								input.getName() + "." + entry.getKey()
							);
						}
					}//加载测试数据对应的运行io数据，随后清除测试数据
					saveComResult(connection, ts, setName, leaf.getTestData(),projectId);
					leaf.clearTestData();
				}else if(input instanceof TestCaseNode){
						TestCaseNode leaf = (TestCaseNode) input;
						// For a case node, type 1 rows of the run and set feed the rows that refer
						// to them by node.b-name. This is the same update as in updateCaseState2,
						// here run on allrun_set_io with run and set filters.
						executeBound(connection, "update " + table + " a" + " set value=" +
							"(select value from " + table + " b where " +
							"b.project_id=? " +
							"and b.runname=? " +
							"and b.set_name=? " +
							"and b.type=" + 1 + " " +
							"and ((a.assign" +
							" = CONCAT_WS('.',?, b.name) " +
							"and a.type=" + 1 + ") " +
							"or (a.name=CONCAT_WS('.',?,b.name) " +
							"and a.type=" + 3 + ")))" +
							" where " +
							"exists (select 1 from " + table + " c " +
							"where " +
							"c.project_id=? " +
							"and c.runname=? " +
							"and c.set_name=? " +
							"and c.type=" + 1 + " " +
							"and ((a.assign=" +
							"CONCAT_WS('.',?,c.name) " +
							"and a.type=" + 1 + ") " +
							"or (a.name=CONCAT_WS('.',?,c.name) " +
							"and a.type=" + 3 + ")))",
							projectId, ts, setName, input.getName(), input.getName(),
							projectId, ts, setName, input.getName(), input.getName()
						);
						//提取出所有的控制值
						if(leaf.getType() == 0){
							int all = 0, fail = 0;
							if(state == 2){
								ExpressionEvaluator evaluator = new ExpressionEvaluator();
								// Every type 2 row of the run and set is evaluated, not only this
								// node's, with the whole assign text as the expression.
								query = connection.prepareStatement("select name,assign,value from " + table + " where " +
										"project_id=? " +
										"and runname=? " +
										"and set_name=? " +
										"and type = " + 2 + " "
								);
								query.setObject(1, projectId);
								query.setString(2, ts);
								query.setString(3, setName);
								resultSet = query.executeQuery();
								Map<String,Boolean> resultMap = new HashMap<String,Boolean>();
								while(resultSet.next()){									
									try{
										String name = resultSet.getString(1);
										String expression = resultSet.getString(2);
										all++;
										boolean result =evaluator.evaluate(leaf, expression);
										if(!result) fail++;
										resultMap.put(name, result);
									}catch(SQLException e){
										e.printStackTrace();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
								if(!resultMap.isEmpty()){
									for(Iterator it = resultMap.entrySet().iterator(); it.hasNext(); ){
										Map.Entry entry = (Map.Entry) it.next();
										String key = (String) entry.getKey();
										boolean assignStatus = ((Boolean)entry.getValue()).booleanValue();
										executeBound(connection, "update " + table + " set value = ? "+ 
										"where " +
										"project_id=? " +
										"and runname=? " +
										"and set_name=? " +
										"and type=" + 2 + " " +
										"and name = ?",
										String.valueOf(assignStatus), projectId, ts, setName, key);
									}
								}//end of if(!resultMap.isEmpty())
								
							}							
							//设置控制值以及执行失败判定
							leaf.setOrder(all);
							// order holds the number of checkpoints and dataCount the failures. A
							// failure also writes case_state 4, while depend_state keeps 2.
							leaf.setDataCount(fail);
							if(fail > 0){
								leaf.setState(TestNode.STATE_CHECK_FAILED);
								//在控制语句判定失败后，将该用例的运行状态更新为失败
								executeBound(connection,
										"update allrun_set set case_state=4" + 
										" where project_id=? " +
										"and runname=? " +
										"and set_name=? " + 
										"and case_name=? ",
										projectId, ts, setName, input.getName());
							}
							deleteTestCase(connection, leaf,projectId);							
						}else if(leaf.getType() == 1){//完成设置的同时,在相同的链接里执行文件删除	
							// Only children still in STATE_READY are refreshed from the row counts
							// of their table and _io table, and each refresh inserts a caselog row
							// for leaf.
							for (Enumeration en = leaf.children(); en.hasMoreElements(); ) {
								TestCaseNode child = (TestCaseNode) en.nextElement();
								if(child.getState() != TestNode.STATE_READY) continue;
								String result = child.getValue();
								String script = child.getValue() + "_io";							
								//读入全部的输入数量
								resultSet = stat.executeQuery("select count(*) from " + result);
								if(resultSet != null && resultSet.next()){
									child.resetInputCount(resultSet.getInt(1));
								}
								try{resultSet.close();}catch(Exception e){e.printStackTrace();}
								
								//读出全部的输出数量
								resultSet = stat.executeQuery("select count(*) from " + script);
								if(resultSet != null && resultSet.next()){
									child.setOrder(resultSet.getInt(1));
								}
								try{resultSet.close();}catch(Exception e){e.printStackTrace();}
								deleteTestCase(connection, leaf,projectId);							
							}//end of for
						}//end of else if(leaf.getType() == 1)
				}
			}
			
		}catch(SQLException e){
			e.printStackTrace();
		}catch(Exception e){
			e.printStackTrace();
		} finally{
			try{
			stat.close();
			}catch(Exception e){}
			try{
			connection.close();
			}catch(Exception e){}
			try{
			resultSet.close();
			}catch(Exception e){}
			try{
			if(query != null) query.close();
			}catch(Exception e){}
			}
	}

	/////////////////////////////////////////////////////////////////
	public void syncWithSession(TestCaseNode tcNode, String endTime, Session session, Integer projectId) {
		// Used as the start only when no allrun row matches.
		String startTime = "2009-09-10 10:51:38";
		PreparedStatement pstmt = null;
		ResultSet resultSet = null;
		Connection connection = session.connection();
		String sql  = "select start from allrun where project_Id = ? and runtimetable = ?";
		
		try {
			pstmt = connection.prepareStatement(sql);
			pstmt.setObject(1, projectId);
			pstmt.setString(2, tcNode.getDatasource());
		    resultSet = pstmt.executeQuery();
			if(resultSet.next()){
				 startTime =resultSet.getString(1);
			}
			
			// The start text is cut by dash positions: the year before the first dash, the month
			// between the dashes, the day as the two characters after the last dash, and the next
			// nine characters, which begin with the space, as the time. yyyy-MM-dd HH:mm:ss
			// becomes MM/dd/yyyy HH:mm:ss for the Date constructor.
			String year = startTime.substring(0,startTime.indexOf("-"));  //得到年份
			String month = startTime.substring(startTime.indexOf("-")+1,startTime.lastIndexOf("-"));//得到月份
			String day = startTime.substring(startTime.lastIndexOf("-")+1,startTime.lastIndexOf("-")+3);//得到day
			String HHmmss = startTime.substring(startTime.lastIndexOf("-")+3,startTime.lastIndexOf("-")+12);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			java.util.Date start = new java.util.Date(month+"/"+day+"/"+year+HHmmss);
			
			int days = 0;
			int hours = 0;
			int minutes = 0;
			int seconds = 0;
			
			int   firstEndPos  =   0;
			int   secondsEndPos  =   0;
			int   minutesEndPos  =   0;
			int   hoursEndPos  =   0;
			
			// Each number is the text between the previous marker and its own. For 1日2时3分4秒 the
			// markers sit at 1, 3, 5 and 7, giving days 1, hours 2, minutes 3 and seconds 4; a
			// marker that is missing or at position 0 leaves its part 0.
			firstEndPos = (endTime.indexOf("日") > 0)?endTime.indexOf("日"):0;
			hoursEndPos = (endTime.indexOf("时") > 0)?endTime.indexOf("时"):0;
			minutesEndPos = (endTime.indexOf("分") > 0)?endTime.indexOf("分"):0;
			secondsEndPos = (endTime.indexOf("秒") > 0)?endTime.indexOf("秒"):0;
			
			if(firstEndPos > 0){
				days = Integer.parseInt(endTime.substring(0, firstEndPos).trim());
			}
			if(hoursEndPos > 0){
				hours = Integer.parseInt(endTime.substring(firstEndPos + 1, hoursEndPos).trim());
			}
			if(minutesEndPos > 0){
				minutes = Integer.parseInt(endTime.substring(hoursEndPos + 1, minutesEndPos).trim());
			}
			if(secondsEndPos > 0){
				seconds = Integer.parseInt(endTime.substring(minutesEndPos + 1, secondsEndPos).trim());
			}
			
			// The Calendar holds the current time only for the printed line and is then reset to
			// the start.
			Calendar now = Calendar.getInstance();

			System.out.println(sdf.format(now.getTime()));	
			
			now.setTime(start);
			now.add(Calendar.DATE, days);
			now.add(Calendar.HOUR, hours);
			now.add(Calendar.MINUTE, minutes);
			now.add(Calendar.SECOND, seconds);
			
			// finish is written as yyyy-MM-dd HH:mm:ss text, and the session's connection is
			// committed.
			pstmt = connection.prepareStatement("update allrun set finish = ? where project_Id = ? and runtimetable = ?");
			pstmt.setString(1, sdf.format(now.getTime()));
			pstmt.setString(2, String.valueOf(projectId));
			pstmt.setString(3, tcNode.getDatasource());
			pstmt.execute();
			connection.commit();
			

		} catch (SQLException e) {
			e.printStackTrace();
		}
		finally{
			try {
				resultSet.close();
				pstmt.close();
				connection.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Leaves dataSource null; setSession still has to be called before any query runs.
	 */
	public AllRunDao() {
		super();
	}

	public static void main(String[] args) {
		new AllRunDao().syncWithSession(null, null, null,1);
	}

	@Override
	public void applyParams(TestCaseNode testCase, Map params, CounterSet counter, Integer projectId)
			throws Exception {
		
	}

	@Override
	public void applyParamsInTx(TestCaseNode testCase, Map params,
			CounterSet counter, Integer projectId, Connection connection) throws Exception {
		
	}	

	public void onBegin(String name) {
		
	}
	@Override
	public void removeAll(List list, Integer projectId) throws Exception {
		
	}

	@Override
	public void storeMap(Map map) {
		
	}

	// 此实现不留数据池 (storeMap 不存), 新运行前无可放
	public void resetRun(Integer projectId) {
	}

	@Override
	public Map mapByKey(Integer projectId) throws Exception {
		return null;
	}

	@Override
	public List listFiles(com.lormeria.testcase.TestCaseNode step, Integer projectId) throws Exception {
		return null;
	}
}
