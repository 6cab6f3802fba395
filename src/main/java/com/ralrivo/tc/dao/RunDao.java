/*
 * Stores and queries the state of test runs in a relational database, using JDBC connections taken
 * from a Hibernate session. A run begins with checkPermissionInTx, which inserts an allrun row and
 * copies role and user arguments. createTaskInTx or createJobInTx then builds an AllCaseSet root,
 * and initRunCases copies that set's case, dependency and io rows into the allrun_set tables,
 * tagged with the run name, and rebuilds the root's children from them. During execution,
 * listByIdsInTx and listAssigned pick cases whose dependencies are settled, and loadIoValues and
 * the data pool methods feed values into components. attachFile, detachTestCase and attachOption
 * write values, states and logs back. The remaining methods roll up counts for reports and
 * requirement levels. Shared instance state has to be filled first: runName and setName by
 * checkPermissionInTx, poolMap by storeMap, and session by setSession.
 */
package com.ralrivo.tc.dao;

import com.ralrivo.tc.testcase.Argument;
import com.ralrivo.tc.testcase.AllCaseSet;
import com.ralrivo.tc.testcase.ExpressionEvaluator;
import com.ralrivo.tc.testcase.TestCaseNode;
import com.ralrivo.tc.testcase.TestNode;
import com.ralrivo.tc.runview.RunStatistics;
import com.ralrivo.tc.tester.TestRecord;
import com.ralrivo.tc.param.CounterSet;
import com.ralrivo.tc.param.StatisticsCounter;
import com.ralrivo.tc.param.SuiteNode;
import com.ralrivo.tc.param.TestDataSet;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.testcase.ComponentNode;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * describe(projectId), inherited from UserScopedDao, is put before most table names with a dot, as
 * a schema qualifier. Methods that leave it out, such as listByFlag, loadRunState, attachOption
 * and hasAccess, query the tables unqualified on the connection's current schema.
 */
public class RunDao extends UserScopedDao implements TestCaseDao3 {

	/**
	 * Cleared by updateRunStateInDb before a requirement summary is built for final run states 3
	 * and 4.
	 */
	private final Map valueCache = new HashMap();

	/**
	 * Formats the start and finish values written to allrun to whole seconds, so any fraction of a
	 * second in the current time is dropped.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	
	/**
	 * Set by checkPermissionInTx. updateRunStateInDb passes this field, not its own argument, to
	 * buildRequirementSummary.
	 */
	private String runName;
	
	/**
	 * Set by checkPermissionInTx. buildRequirementSummary filters by it, and recordCaseStates uses
	 * it as a key prefix. It is null until that call, so those methods depend on the call order.
	 */
	private String setName;
	Logger logger = Logger.getLogger(NameServicePoller.class);


	/**
	 * Kept from the data source constructor. The methods shown take their connections from session
	 * instead.
	 */
	protected DataSource dataSource = null;

	/**
	 * Must be supplied through setSession before any method that calls session.connection(). Most
	 * public wrappers take their connection here and close it on exit.
	 */
	protected Session session = null;
	static Logger authLogger = Logger.getLogger(RunDao.class);

	/**
	 * Maps a suite key, root.getKey(), to a map from data pool id to column conditions. Each
	 * conditions map holds Integer column numbers plus a "useType" entry. Read by listFiles,
	 * pickDataPoolRowsWith and bindDataPool.
	 */
	private Map poolMap = null;
	/**
	 * Keeps the caller's map by reference, so later changes the caller makes are seen here.
	 */
	public void storeMap(Map map) {
		this.poolMap = map;
	}
	/**
	 * Drops the stored pool map; projectId plays no part.
	 */
	public void resetRun(Integer projectId) {
		this.poolMap = null;
	}
	/**
	 * Only the data source is set; setSession must still be called before the session-based
	 * methods.
	 */
	public RunDao(DataSource ds) {
		this.dataSource = ds;
	}
	public void setSession(Session s) {
		this.session = s;
	}

	/**
	 * Returns the state column of the first allrun row with this run name and project, or -1 when
	 * no row matches. The name suggests a count, but the value returned is the row's state.
	 */
	public int countByKey(String name, Integer projectId) throws Exception {
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			conn = session.connection();
			String sql = "select state from allrun where runName = ?" + " and project_Id='" + projectId + "'";
			pst = conn.prepareStatement(sql);
			pst.setString(1, name);
			rs = pst.executeQuery();
			// When several rows share the run name, only the first returned row is read.
			if (rs != null && rs.next()) {
				return rs.getInt(1);
			} else {
				return -1;
			}
		} finally {
			closeQuietly(rs, pst, conn);
		}
	}

	/**
	 * Maps every allrun row of the project to a TestRecord, and returns an empty Vector when there
	 * are none. The column-to-property pairing is shared with loadRecord, loadRecordInTx and both
	 * findJob lookups: description→notes, state→retries, runName→summary, runtimetable→owner,
	 * sourcedb→code, setName→expected, setVersion→comment, start/finish→dates, runner→input,
	 * maxReqLevel→timeout.
	 */
	public Vector listByFlag(Integer projectId) throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		Vector result = new Vector();
		try {
			conn = session.connection();
			String sql = "select * from allrun where project_Id=?";
			stmt = conn.prepareStatement(sql);
			stmt.setInt(1, projectId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				TestRecord r = new TestRecord();
				r.setNotes(rs.getString("description"));
				r.setRetries(rs.getInt("state"));
				r.setSummary(rs.getString("runName"));
				r.setOwner(rs.getString("runtimetable"));
				r.setCode(rs.getString("sourcedb"));
				r.setExpected(rs.getString("setName"));
				r.setComment(rs.getString("setVersion"));
				r.setStartDate(CommonUtils.parseDateTime(rs.getString("start")));
				r.setEndDate(CommonUtils.parseDateTime(rs.getString("finish")));
				r.setInput(rs.getString("runner"));
				r.setTimeout(rs.getInt("maxReqLevel"));
				result.add(r);
			}

		} finally {
			closeQuietly(rs, stmt, conn);
		}

		return result;
	}

	/**
	 * Checks whether the plan log holds an entry for the plan in the given project.
	 */
	public boolean existsByKey(String name, Integer projectId) throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = session.connection();
			String sql = "select count(*) from planlog where PLANNAME = ? and project_ID = '" + projectId
					+ "'";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, name);
			rs = stmt.executeQuery();
			// count(*) without GROUP BY returns exactly one row, so the outer else is reached only
			// if the result set is null. A count of 0 returns false.
			if (rs != null && rs.next()) {
				int i = rs.getInt(1);
				if (i < 1) {
					return false;
				}
			} else {
				return false;
			}
		} finally {
			closeQuietly(rs, stmt, conn);
		}
		return true;
	}

	/**
	 * Same mapping as listByFlag, for the first allrun row of one run name in the project. Returns
	 * null when nothing matches, and closes the session connection before returning.
	 */
	public TestRecord loadRecord(String name, Integer projectId) throws Exception {
		Connection conn = null;
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			conn = session.connection();
			String sql = "select * from allrun where runname = ? and project_id = '" + projectId + "'";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, name);
			rs = stmt.executeQuery();
			if (rs != null && rs.next()) {
				TestRecord r = new TestRecord();
				r.setNotes(rs.getString("description"));
				r.setRetries(rs.getInt("state"));
				r.setSummary(rs.getString("runName"));
				r.setOwner(rs.getString("runtimetable"));
				r.setCode(rs.getString("sourcedb"));
				r.setExpected(rs.getString("setName"));
				r.setComment(rs.getString("setVersion"));
				r.setStartDate(CommonUtils.parseDateTime(rs.getString("start")));
				r.setEndDate(CommonUtils.parseDateTime(rs.getString("finish")));
				r.setInput(rs.getString("runner"));
				r.setTimeout(rs.getInt("maxReqLevel"));
				return r;
			} else {
				return null;
			}
		} finally {
			closeQuietly(rs, stmt, conn);
		}
	}
	
	/**
	 * Same lookup as loadRecord, but against the describe(projectId) schema and on a connection
	 * owned by the caller. Only the statement and result set are closed, so the caller's
	 * transaction stays usable.
	 */
	public TestRecord loadRecordInTx(String name, Integer projectId, Connection conn) throws Exception {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			
			String ldbName = describe(projectId);
			String sql = "select * from "+ldbName+".allrun where runname = ?"
				+ " and project_id = '" + projectId + "'";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, name);
			rs = stmt.executeQuery();
			if (rs != null && rs.next()) {
				TestRecord r = new TestRecord();
				r.setNotes(rs.getString("description"));
				r.setRetries(rs.getInt("state"));
				r.setSummary(rs.getString("runName"));
				r.setOwner(rs.getString("runtimetable"));
				r.setCode(rs.getString("sourcedb"));
				r.setExpected(rs.getString("setName"));
				r.setComment(rs.getString("setVersion"));
				r.setStartDate(CommonUtils.parseDateTime(rs.getString("start")));
				r.setEndDate(CommonUtils.parseDateTime(rs.getString("finish")));
				r.setInput(rs.getString("runner"));
				r.setTimeout(rs.getInt("maxReqLevel"));
				return r;
			} else {
				return null;
			}
		} finally {
			closeQuietly(rs, stmt, null);
		}
	}
	
	
	/**
	 * Opens the session connection, delegates to loadRecordByName, and closes the connection even
	 * when the lookup throws.
	 */
	public TestRecord findJob(String setName, Integer projectId, String runName) throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			return loadRecordByName(setName, conn, projectId, runName);
		} finally {
			closeQuietly(null, null, conn);
		}
	}

	/**
	 * Two-step lookup of the newest run. It first reads max(start) among rows with this set and
	 * run name, then fetches the row whose start equals that text. Example: rows started at t1 and
	 * t2, with t2 later, give max t2, and the second query returns that row. Returns null when no
	 * row exists or the max is blank.
	 */
	public TestRecord loadRecordByName(String setName, Connection conn, Integer projectId, String runName) throws Exception {
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			pst = conn
					.prepareStatement("select max(start) from allrun where setName = ? and runname=?"
							+ " and project_Id='" + projectId + "'");
			pst.setString(1, setName);
			pst.setString(2, runName);
			rs = pst.executeQuery();
			if (rs == null || !rs.next()) {
				return null;
			}
			String start = rs.getString(1);
			if (start == null || start.trim().equals("")) {
				return null;
			}
			// The first statement and result set are closed before the variables are reused, so
			// the finally block only has to close the second pair. Close errors here are ignored.
			try {
				pst.close();
				rs.close();
			} catch (Exception e) {
			}
			pst = conn.prepareStatement("select * from allrun where setName = ? and start = ? and project_Id='"
					+ projectId + "' and runname=?");
			pst.setString(1, setName);
			pst.setString(2, start);
			pst.setString(3, runName);
			rs = pst.executeQuery();
			if (rs != null && rs.next()) {
				TestRecord r = new TestRecord();
				r.setNotes(rs.getString("description"));
				r.setRetries(rs.getInt("state"));
				r.setSummary(rs.getString("runName"));
				r.setOwner(rs.getString("runtimetable"));
				r.setCode(rs.getString("sourcedb"));
				r.setExpected(rs.getString("setName"));
				r.setComment(rs.getString("setVersion"));
				// This pattern needs a fractional-seconds part. parse throws ParseException on
				// text without one, so the stored start and finish must include it.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.S");
				r.setStartDate(df.parse(rs.getString("start")));
				r.setEndDate(df.parse(rs.getString("finish")));
				r.setInput(rs.getString("runner"));
				r.setTimeout(rs.getInt("maxReqLevel"));
				return r;
			} else {
				return null;
			}
		} finally {
			closeQuietly(rs, pst, null);
		}
	}

	/**
	 * Like loadRecordByName, but with no run name filter, so it returns the newest run of the set
	 * under any run name. It works on the caller's connection and leaves that connection open.
	 */
	public TestRecord findJobInTx(String setName, Connection conn, Integer projectId) throws Exception {
		PreparedStatement pst = null;
		ResultSet rs = null;
		try {
			pst = conn.prepareStatement("select max(start) from allrun where setName = ?  and project_Id='" + projectId
					+ "'");
			pst.setString(1, setName);
			rs = pst.executeQuery();
			if (rs == null || !rs.next()) {
				return null;
			}
			String start = rs.getString(1);
			if (start == null || start.trim().equals("")) {
				return null;
			}
			try {
				pst.close();
				rs.close();
			} catch (Exception e) {
			}
			pst = conn.prepareStatement("select * from allrun where setName = ? and start = ? and project_Id='"
					+ projectId + "'");
			pst.setString(1, setName);
			pst.setString(2, start);
			rs = pst.executeQuery();
			if (rs != null && rs.next()) {
				TestRecord r = new TestRecord();
				r.setNotes(rs.getString("description"));
				r.setRetries(rs.getInt("state"));
				r.setSummary(rs.getString("runName"));
				r.setOwner(rs.getString("runtimetable"));
				r.setCode(rs.getString("sourcedb"));
				r.setExpected(rs.getString("setName"));
				r.setComment(rs.getString("setVersion"));
				// Second-precision pattern. DateFormat.parse(String) ignores trailing text, so a
				// stored fraction after the seconds does not cause a failure here.
				SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				r.setStartDate(df.parse(rs.getString("start")));
				r.setEndDate(df.parse(rs.getString("finish")));
				r.setInput(rs.getString("runner"));
				r.setTimeout(rs.getInt("maxReqLevel"));
				return r;
			} else {
				return null;
			}
		} finally {
			closeQuietly(rs, pst, null);
		}

	}

	/**
	 * Runs checkPermissionInTx on the session connection and commits. On SQLException it rolls
	 * back and rethrows as a plain Exception carrying the driver's message. The connection is
	 * closed in every case.
	 */
	public boolean checkPermission(String runName, String setName, String timeTable, TestCaseNode rootCase,
			String runner, boolean isLeaveEvent, Integer projectId, String version) throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			checkPermissionInTx(runName, setName, timeTable, rootCase, runner, isLeaveEvent,
					projectId, version, conn);

			conn.commit();
		} catch (SQLException ex) {
			ex.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception e) {
			}
			throw new Exception("初始化运行环境失败。" + ex.getLocalizedMessage());
		} finally {
			closeQuietly(null, null, conn);
		}
		return true;
	}

	/**
	 * Starts a run. It records the run and set names on this instance, inserts one allrun row, and
	 * copies the project's ROLEUSER rows into allrun_roleuser tagged with setName. It then marks
	 * them State 0 and commits on the caller's connection. On SQLException it rolls back and
	 * rethrows.
	 */
	public boolean checkPermissionInTx(String runName, String setName, String timeTable, TestCaseNode rootCase,
			String runner, boolean isLeaveEvent, Integer projectId, String version, Connection conn) throws Exception {
		this.runName = runName;
		this.setName = setName;
		Statement stmt = null;
		PreparedStatement pstmt = null;

		try {
			String ldbName = describe(projectId);
			stmt = conn.createStatement();

			pstmt = conn.prepareStatement("insert into " + ldbName
					+ ".allrun values (?,?,?,?,?,?,?,?,?,?,?,?)");
			int n = 1;
			pstmt.setInt(n++, projectId);
			pstmt.setString(n++, runName);
			pstmt.setString(n++, setName);
			pstmt.setString(n++, timeTable);
			pstmt.setString(n++, version);
			pstmt.setString(n++, rootCase.getKey());
			pstmt.setString(n++, rootCase.getVersion());
			pstmt.setString(n++, runner);
			pstmt.setInt(n++, -1);
			// Start and finish both get the insert time. updateRunStateInDb later overwrites
			// finish when the state changes.
			pstmt.setString(n++, dateFormat.format(new Date(System.currentTimeMillis())));
			pstmt.setString(n++, dateFormat.format(new Date(System.currentTimeMillis())));
			pstmt.setInt(n++, 1);

			pstmt.execute();
			// select * plus the set name as a trailing column, so allrun_roleuser must have
			// ROLEUSER's columns followed by set_name.
			stmt.execute("insert into " + ldbName + ".allrun_roleuser select *,'" + setName + "' set_name from " + ldbName + ".ROLEUSER where project_id = '" + projectId
					+ "'");
			// State 0 marks a copied user row as unclaimed. createTaskInTx selects only State 0
			// rows of the version and flips the one it uses to 1.
			stmt.execute("update " + ldbName + ".allrun_roleuser set State = 0 where project_id = '" + projectId + "' and set_name = '" + setName + "'");
			// After this, rootCase.getRunName() returns the set name.
			rootCase.setRunName(setName);
			conn.commit();
		} catch (SQLException ex) {
			ex.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception e) {
			}
			throw new Exception("初始化运行环境失败。" + ex.getLocalizedMessage());
		} finally {
			closeQuietly(null, pstmt, null);
			closeQuietly(null, stmt, null);
		}
		return true;
	}

	/**
	 * Copies one set's rows for a run into the unqualified allrun_set, allrun_set_dep and
	 * allrun_set_io tables. It resets case and dependency states to 0, fills input values, and
	 * rebuilds root's children from the copied rows. Used by recordCaseStates for sets not yet
	 * assigned. Unlike initRunCases, names are copied without a root prefix and nothing is
	 * committed here.
	 */
	private void copyRunCases(Connection conn, TestCaseNode root, Vector v, Integer projectId) throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		PreparedStatement pst = null;
		try {
			String setName = root.getSetName();
			String baseName = setName;
			// The dependency and io source tables are named by suffixing the set table. For
			// example, a set table "allset_set" gives "allset_set_dep" and "allset_set_io".
			String depName = setName + "_dep";
			String ioName = setName + "_io";
			String folderName = "allrun_set";
			String depFolderName = "allrun_set_dep";
			String ioFolderName = "allrun_set_io";
			stmt = conn.createStatement();

			/* case cases */
			stmt
					.execute("insert into "
							+ folderName
							+ " select project_Id,case_name,case_clazz,case_type,case_role,case_data,"
							+ "table_name,wl_action,wl_case,version,description,case_state,set_name,'"
							+ root.getRunName() + "',flag from " + baseName + " where set_name='" + root.getKey()
							+ "' and project_Id='" + projectId + "'");
			// Only rows tagged with this run name are reset, so earlier runs of the same set keep
			// their states.
			stmt.execute("update " + folderName + " set case_state = 0 where  set_name = '" + root.getKey()
					+ "' and project_id = '" + projectId + "' and runname='" + root.getRunName() + "'");
			/* case depends */
			stmt.execute("insert into " + depFolderName + " select project_id,case_name,depend,depend_state,set_name,'"
					+ root.getRunName() + "' from " + depName + " where set_name = '" + root.getKey()
					+ "' and project_Id='" + projectId + "'" );
			stmt.execute("update " + depFolderName + " set depend_state = 0 where set_name='" + root.getKey()
					+ "' and project_id = '" + projectId + "' and runname='" + root.getRunName() + "'");

			/* case ios */
			stmt.execute("insert into " + ioFolderName
					+ " select project_id,type,name,assign,value,description,state,set_name,'" + root.getRunName()
					+ "' from " + ioName + " where set_name='" + root.getKey() + "' and project_Id='"
					+ projectId + "'");

			// Children are cleared before the rebuild, so calling this again does not duplicate
			// nodes.
			root.removeAllChildren();
			TestCaseNode parent = root.getSuite();
			if (parent == null) {
				// For a top-level root, each Argument overwrites the value of the type-0 io row
				// whose name equals the argument name. One update runs per argument.
				if (v != null && v.size() > 0) {
					pst = conn.prepareStatement("update " + ioFolderName + " set value = ? where runname = '"
							+ root.getRunName() + "' and set_name='" + root.getKey()
							+ "' and name = ? and type = ? and project_Id='" + projectId + "'");
					Argument arg = null;
					for (Iterator it = v.iterator(); it.hasNext();) {
						arg = (Argument) it.next();
						pst.setString(1, (String) arg.getValue());
						pst.setString(2, arg.getName());
						pst.setInt(3, 0);
						pst.execute();
					}
					pst.close();
				}
			} else {
				// For a nested root, values come from the parent's io table. The first update
				// gives each type-0 row the value of the parent's type-4 row named CONCAT_WS('.',
				// root name, row name). For example, root "Login" and row "user" match parent row
				// "Login.user". The EXISTS clause keeps rows with no match from being set to NULL.
				String parentIoFolderName = parent.getSetName() + "_io";
				pst = conn.prepareStatement("update " + ioFolderName + " a set value = (select value from "
						+ parentIoFolderName
						+ " b where  project_Id = '" + projectId + "' and set_Name = '" + parent.getKey()
						+ "' and b.name = CONCAT_WS('.',?,a.name) and b.type = ? and a.type = ? ) where project_Id = '"
						+ projectId + "' and set_Name = '" + parent.getKey() + "'"
						+ " and a.type = ?" + " and exists ( select 1 from " + parentIoFolderName
						+ " c where  project_Id = '" + projectId + "' and set_name = '" + parent.getKey()
						+ "' and c.name = CONCAT_WS('.',?,a.name) and c.type = ? and a.type = ?)");

				// Placeholders 1 to 3 fill the value subquery, 4 the outer type filter, and 5 to 7
				// the EXISTS subquery. That is why the root name and types 4 and 0 appear twice.
				pst.setString(1, root.getName());
				pst.setInt(2, 4);
				pst.setInt(3, 0);

				pst.setInt(4, 0);
				pst.setString(5, root.getName());
				pst.setInt(6, 4);
				pst.setInt(7, 0);
				pst.execute();
				pst.close();

				// The second update matches parent rows by assign instead of name, and takes
				// parent rows of type 0 or 3 as the source.
				pst = conn.prepareStatement("update " + ioFolderName + " a set value = (select value from "
						+ parentIoFolderName
						+ " b where  project_Id = '" + projectId + "' and set_name = '" + parent.getKey()
						+ "' and b.assign = CONCAT_WS('.',?,a.name) and b.type in (?,?) and a.type = ? ) where project_Id = '"
						+ projectId + "' and set_name = '" + parent.getKey() + "'" + " and a.type = ?"
						+ " and exists ( select 1 from " + parentIoFolderName + " c where  project_Id = '"
						+ projectId + "' and set_name = '" + parent.getKey() + "' and c.assign = CONCAT_WS('.',?,a.name) and c.type in (?,?) and a.type = ?)");

				// Positions: 1 is the root name, 2 and 3 the parent types 0 and 3, 4 the row type,
				// 5 the outer type, and 6 to 9 repeat these for the EXISTS subquery.
				pst.setString(1, root.getName());
				pst.setInt(2, 0);
				pst.setInt(3, 3);
				pst.setInt(4, 0);
				pst.setInt(5, 0);

				pst.setString(6, root.getName());
				pst.setInt(7, 0);
				pst.setInt(8, 3);
				pst.setInt(9, 0);

				pst.execute();
				pst.close();
			}
			int count = 0;
			TestNode tn;
			String name;
			String clazz;
			int type;
			String role;
			String data;
			String table;
			int action;
			String case_Case;
			String set_Name;
			String runName;
			
			/* suite cases */
			String logstr = "select case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,set_name,runname from "
				+ folderName + " where runname = '" + root.getRunName() + "' and set_name='" + root.getKey()
				+ "' and project_id='" + projectId + "'";
			// Reads back exactly the rows copied above for this run and set key, in database
			// order, and turns each into a child node.
			rs = stmt.executeQuery(logstr);
			while (rs != null && rs.next()) {
				count++;
				name = rs.getString(1);
				clazz = rs.getString(2);
				type = rs.getInt(3);
				role = rs.getString(4);
				data = rs.getString(5);
				table = rs.getString(6);
				action = rs.getInt(7);
				case_Case = rs.getString(8);
				set_Name = rs.getString(9);
				runName = rs.getString(10);
				// case_type 2 rows become ComponentNode children. Other rows become TestCaseNode
				// children whose set table is "allcase_set" for type 0 and "allset_set" for type
				// 1. That table tells later copies which table family holds the child's rows.
				if (type == 2) {
					tn = new ComponentNode(name);
				} else {
					tn = new TestCaseNode(root, name, clazz, role, data);
					((TestCaseNode) tn).setTableName(table);
					((TestCaseNode) tn).setRunName(runName);
					if (type == 0) {
						((TestCaseNode) tn).setSetName("allcase_set");
					} else if (type == 1) {
						((TestCaseNode) tn).setSetName("allset_set");
					}
				}

				tn.setType(type);
				tn.setCategory(clazz);
				tn.setComment(role);
				tn.setDescription(data);
				tn.setDefaultData(data);
				tn.setWlAction(action);
				tn.setWlCase(case_Case);
				// The node key is table_name, so the child's own rows are later looked up with
				// set_name equal to this table name.
				tn.setKey(table);
				root.addChild(tn);
			}
			// The input count equals the number of rows read. setAssigned(true) makes
			// recordCaseStates treat this set as already copied.
			root.resetInputCount(count);
			root.setAssigned(true);
		} finally {
			closeQuietly(rs, pst, null);
			closeQuietly(null, stmt, null);
		}
	}

	/**
	 * Appends the node name and a ";" separator, so root "Login" adds "Login;". A null node leaves
	 * the buffer unchanged.
	 */
	private void appendCaseName(TestNode tn, StringBuffer sb) {
		if (tn == null) {
			return;
		}
		sb.append(tn.getName() + ";");
	}

	/**
	 * Always returns true once initRunCases has run without input arguments; failures propagate as
	 * exceptions. synchronized serializes these copies for one instance.
	 */
	public synchronized boolean isAssigned(Connection conn, TestCaseNode root, Integer projectId) throws Exception {
		initRunCases(conn, root, null, projectId);
		return true;
	}

	/**
	 * Copies the root's set rows for its run into the schema's allrun_set tables, prefixing every
	 * case, dependency, io name and assign with "<root name>;". For example, case "step1" of root
	 * "Login" becomes "Login;step1", and a dependency on "step0" becomes "Login;step0". It then
	 * fills inputs, rebuilds children from the not-yet-started rows, and commits on the caller's
	 * connection.
	 */
	public void initRunCases(Connection conn, TestCaseNode root, Vector v, Integer projectId) throws SQLException {
		Statement stmt = null;
		ResultSet rs = null;
		PreparedStatement pst = null;
		StringBuffer logSb = new StringBuffer();
		try {
			String ldbn = this.describe(projectId);
			String setName = root.getSetName();
			String baseName = ldbn + "." + root.getSetName();
			String depName = baseName + "_dep";
			String ioName = baseName + "_io";
			String folderName = ldbn + ".allrun_set";
			String depFolderName = ldbn + ".allrun_set_dep";
			String ioFolderName = ldbn + ".allrun_set_io";
			stmt = conn.createStatement();

			StringBuffer sb = new StringBuffer();
			// The prefix keeps copies of different roots apart when they share one run name and
			// set key.
			this.appendCaseName(root, sb);
			/* case cases */
			logSb
					.append("insert into " + folderName + " select project_Id,concat('" + sb.toString()
							+ "',case_name),case_clazz,case_type,case_role,case_data," + "table_name,wl_action,wl_case,"
							+ "version,description,case_state,set_name,'" + root.getRunName() + "'");
			// allcase_set supplies fk_com_id in the column where other set tables supply flag. The
			// copied column order stays the same, and that value is later read back as the
			// component flag.
			if ("allcase_set".equals(setName)) {
				logSb.append(",fk_com_id");
			} else {
				logSb.append(",flag");
			}
			logSb.append("" + " from " + baseName + " where set_name='" + root.getKey() + "'"
					+ " and project_Id=" + projectId + "");
			stmt.execute(logSb.toString());

			/* case depends */
			logSb.delete(0, logSb.length());
			// Both the case name and its dependency get the same prefix, so dependencies only link
			// cases under this root.
			logSb.append("insert into " + depFolderName + " select project_id,concat('" + sb.toString()
					+ "',case_name),concat('" + sb.toString() + "',depend),depend_state,set_name,'" + root.getRunName() + "'"
					+ " from " + ((depName)) + " where set_name = '" + root.getKey() + "'"
					+ " and project_Id=" + projectId + "");
			stmt.execute(logSb.toString());
			/* case ios */
			logSb.delete(0, logSb.length());
			// io names and assigns are prefixed too. That is why the argument update below
			// prefixes each argument name with the same text.
			logSb.append("insert into " + ioFolderName + " select project_id,type,concat('" + sb.toString()
					+ "',name),concat('" + sb.toString() + "',assign),value,description,state,set_name,'" + root.getRunName() + "'"
					+ " from " + ((ioName)) + " where set_name='" + root.getKey() + "'" + " and project_Id="
					+ projectId + "");
			stmt.execute(logSb.toString());
			logSb.delete(0, logSb.length());

			root.removeAllChildren();
			TestCaseNode parent = root.getSuite();
			/*
			 * 递规调用，才会需要初始化参数，获取父级的指定变量值到当前节点的相应变量中。
			 */
			if (parent == null) {
				// Without arguments there is nothing to override, and the copied values stay as
				// the set table had them.
				if (v != null && v.size() > 0) {
					if (logSb.length() > 0) {
						logSb.delete(0, logSb.length());
					}
					logSb.append("update " + ioFolderName + "").append(" set value = ? where runname = '" + root.getRunName() + "'"
							+ " and set_name='" + root.getKey() + "'").append(
							" and name = ? and type = ? and project_Id='" + projectId + "'");

					pst = conn.prepareStatement(logSb.toString());
					Argument arg = null;
					for (Iterator it = v.iterator(); it.hasNext();) {
						arg = (Argument) it.next();
						pst.setString(1, (String) arg.getValue());
						// Arguments are matched after prefixing. For example, argument "user"
						// under root "Login" updates the row named "Login;user".
						pst.setString(2, sb.toString() + arg.getName());
						pst.setInt(3, 0);
						pst.execute();
					}
					pst.close();

				}
			} else {
				// The parent's io table is the schema, the parent's set table name, and "_io".
				String parentIoFolderName = ldbn + "." + parent.getSetName() + "_io";
				if (logSb.length() > 0) {
					logSb.delete(0, logSb.length());
				}
				logSb.append("update " + ioFolderName + " a set value = (select value from "
						+ parentIoFolderName + " b where  project_Id = '" + projectId + "'" + " and set_Name = '"
						+ parent.getKey() + "'"
						+ " and b.name = CONCAT_WS('.',?,a.name) and b.type = ? and a.type = ? ) where project_Id = '"
						+ projectId + "'" + " and set_Name = '" + parent.getKey() + "' and a.type = ?")
						.append(" and exists ( select 1 from " + parentIoFolderName + " c where  project_Id = '"
								+ projectId + "'" + " and set_name = '" + parent.getKey() + "' and c.name = CONCAT_WS('.',?,a.name) and c.type = ? and a.type = ?)");
				pst = conn.prepareStatement(logSb.toString());
				pst.setString(1, root.getName());
				pst.setInt(2, 4);
				pst.setInt(3, 0);

				pst.setInt(4, 0);
				pst.setString(5, root.getName());
				pst.setInt(6, 4);
				pst.setInt(7, 0);
				pst.execute();
				pst.close();

				if (logSb.length() > 0) {
					logSb.delete(0, logSb.length());
				}
				logSb.append("update " + ioFolderName + " a set value = (select value from "
						+ parentIoFolderName + " b where  project_Id = '" + projectId + "'" + " and set_name = '"
						+ parent.getKey() + "'"
						+ " and b.assign = CONCAT_WS('.',?,a.name) and b.type in (?,?) and a.type = ? ) where project_Id = '"
						+ projectId + "'" + " and set_name = '" + parent.getKey() + "' and a.type = ?")
						.append(" and exists ( select 1 from " + parentIoFolderName + " c where  project_Id = '"
								+ projectId + "'" + " and set_name = '" + parent.getKey() + "' and c.assign = CONCAT_WS('.',?,a.name) and c.type in (?,?) and a.type = ?)");
				pst = conn.prepareStatement(logSb.toString());

				pst.setString(1, root.getName());
				pst.setInt(2, 0);
				pst.setInt(3, 3);
				pst.setInt(4, 0);
				pst.setInt(5, 0);

				pst.setString(6, root.getName());
				pst.setInt(7, 0);
				pst.setInt(8, 3);
				pst.setInt(9, 0);

				pst.execute();
				pst.close();
			}
			int count = 0;
			TestNode tn;
			String name;
			String clazz;
			int type;
			String role;
			String data;
			String table;
			int action;
			String case_Case;
			int flag;
			String set_Name;
			String runName;
			/* suite cases */
			if (logSb.length() > 0) {
				logSb.delete(0, logSb.length());
			}
			// Only rows in case_state 0 whose name starts with "<root>;" are read, so another
			// root's copies in the same run are skipped. For example, root "Login" matches
			// "Login;step1" but not "Logout;step1". Ordering by wl_action decides the order of the
			// children.
			logSb
					.append("select case_name,case_clazz,case_type,case_role,case_data,table_name,wl_action,wl_case,"
							+ "set_name,runname,flag from "
							+ folderName
							+ " where runname = '"
							+ root.getRunName()
							+ "'"
							+ " and set_name='"
							+ root.getKey()
							+ "'"
							+ " and case_state=0 and case_Name like '" + (root.getName() + ";%'") + " and project_id='" + projectId + "'"
							+ " order by wl_action");
			logger.debug("logstr:" + logSb.toString());
			rs = stmt.executeQuery(logSb.toString());

			while (rs != null && rs.next()) {
				count++;
				name = rs.getString(1);
				clazz = rs.getString(2);
				type = rs.getInt(3);
				role = rs.getString(4);
				data = rs.getString(5);
				table = rs.getString(6);

				action = rs.getInt(7);
				case_Case = rs.getString(8);
				set_Name = rs.getString(9);
				runName = rs.getString(10);
				flag = rs.getInt(11);
				// The flag value (fk_com_id or flag) is stored only on component nodes.
				if (type == 2) {
					tn = new ComponentNode(name);
					tn.setFlag(flag);
				} else {
					tn = new TestCaseNode(root, name, clazz, role, data);
					((TestCaseNode) tn).setTableName(table);
					((TestCaseNode) tn).setRunName(runName);
					if (type == 0) {
						((TestCaseNode) tn).setSetName("allcase_set");
					} else if (type == 1) {
						((TestCaseNode) tn).setSetName("allset_set");
					}
				}

				tn.setType(type);
				tn.setCategory(clazz);
				tn.setComment(role);
				tn.setDescription(data);
				tn.setDefaultData(data);
				tn.setWlAction(action);
				tn.setWlCase(case_Case);
				tn.setKey(table);
				root.addChild(tn);
			}
			
			root.resetInputCount(count);
			root.setAssigned(true);
			logSb.delete(0, logSb.length());
			// Committing on the caller's connection makes the copies permanent even if the caller
			// later rolls back.
			conn.commit();
		} catch (SQLException ex) {
			// No rollback happens here; the failing SQL text is logged, and the caller has to roll
			// back.
			logger.error(ex.getMessage());
			logger.error("sql:" + logSb.toString());
			throw ex;
		} finally {
			closeQuietly(rs, stmt, null);
			closeQuietly(null, pst, null);
		}
	}

	/**
	 * Fills a component's values for its run from allrun_set_io. Type-4 rows named "<comp>.x" set
	 * x directly, and bindRefValues then records links and mappings. Next, walking up the suite
	 * chain, each ancestor's assignment and type-4 rows are resolved through nameMap. The caller
	 * owns stmt; only the last result set is closed here.
	 */
	private void loadIoValues(Statement stmt, com.lormeria.testcase.TestCaseNode comp, Integer projectId)
			throws Exception {
	    logger.info("*************************comp.getName:"+comp.getName() + "\n*****************");
		ResultSet rs = null;
		try {
			String ldbn = this.describe(projectId);
			String name = null, value = null, sql = null;
			String assign = null;
			Map nameMap = new HashMap();
			String caseName = comp.getRunName();
			String ioFolderName = ldbn + ".allrun_set_io";
			// SUBSTRING_INDEX(name,'.',-1) keeps the text after the last dot, so "Login;s1.user"
			// sets value "user".
			rs = stmt
					.executeQuery("select SUBSTRING_INDEX(name,'.',-1),value from "
							+ ioFolderName + " where "
							+ "project_id=" + projectId + " " + "and runname='" + caseName + "' "
							+ "and name like '" + (comp.getName() + ".%") + "' " + "and type=" + 4 + " ");
			while (rs.next()) {
				comp.setValue(rs.getString(1), rs.getString(2));
			}
			rs.close();

			// The result set passed in is already closed; bindRefValues opens its own.
			bindRefValues(comp, projectId, caseName, ioFolderName, nameMap, stmt, rs);

			TestCaseNode root = comp.getSuite();
			while (root != null) {
				String rootName = root.getName();
				sql = "select name, assign,value,type from " + ioFolderName + " where " + "project_id=" + projectId + " "
						+ "and runname='" + caseName + "' " + "and assign like '" + (rootName + ".%") + "' "
						+ "and type in (" + 0 + "," + 3 + ") ";
				logger.debug("sql:" + sql);
				rs = stmt.executeQuery(sql);
				while (rs.next()) {
					name = rs.getString(1);
					assign = rs.getString(2);
					String previousName = null;
					// Dots become ";" so the key uses the same separator as the names recorded in
					// nameMap.
					String key = assign.replace(".", ";" );
					nameMap.put(name, key);
					// Follows nameMap from the key until an entry has no successor, and the last
					// successor receives the value. For example, with {"Sub;user"→"u"} and key
					// "Sub;user", the value goes to "u". A key with no entry sets nothing.
					while (nameMap.get(key) != null) {
						previousName = (String) nameMap.get(key);
						key = previousName;
					}
					value = rs.getString(3);
					if (previousName != null) {
						comp.setValue(previousName, value);
					}
				}

				// SUBSTRING_INDEX(name,'.',1) takes the text before the first dot and -1 the text
				// after the last. For example, "Login.a.b" gives the key "Login;b".
				sql = "select SUBSTRING_INDEX(name,'.',1), SUBSTRING_INDEX(name,'.',-1),value from " + ioFolderName + " where " + "project_id=" + projectId + " "
						+ "and runname='" + caseName + "' " + "and name like '" + (rootName + ".%") + "' "
						+ "and type in (" + 4 + ") ";
				logger.debug("sql:" + sql);
				rs = stmt.executeQuery(sql);
				while (rs.next()) {
					name = rs.getString(1);
					String key = name.concat(";").concat(rs.getString(2));
					String previousName = null;
					nameMap.put(name, key);
					while (nameMap.get(key) != null) {
						previousName = (String) nameMap.get(key);
						key = previousName;
					}
					value = rs.getString(3);
					if (previousName != null) {
						comp.setValue(previousName, value);
					}
				}
				// Moves to the next ancestor until the suite is null, so the outermost ancestor's
				// rows are applied last.
				root = root.getSuite();
			}
		} finally {
			// Re-executing a Statement closes its previous result set under JDBC, so only the last
			// one needs closing here.
			closeQuietly(rs, null, null);
		}
	}
	
	/**
	 * Returns null straight away when poolMap has no entry for the component's suite key.
	 * Otherwise it uses a separate session from openSession and turns auto-commit off. After
	 * picking pool rows it commits, making the is_used increments permanent. The list holds the
	 * ids picked from use-type-1 pools, which removeAll can later release.
	 */
	public List listFiles(com.lormeria.testcase.TestCaseNode comp, Integer projectId) throws Exception {
		Session session = null;
		Connection conn = null;
		Statement stmt = null;
		List ids = null;
		List picked;
		try {
			TestCaseNode root = comp.getSuite();
			// The pool map is read before any session is opened, so storeMap must already have
			// been called.
			if(!poolMap.containsKey(root.getKey())) {
				return ids;
			}
			session = openSession();
			conn = session.connection();
			
			conn.setAutoCommit(false);
			stmt = conn.createStatement();
			picked = pickDataPoolRowsWith(stmt, comp, projectId);
			conn.commit();
		} finally {
			closeResources(null, stmt, conn, session);
		}
		return picked;
	}
	
	/**
	 * Sets is_used back to 0 for each given pk id in one batch on its own session, then commits.
	 * Elements must be Integers; projectId does not appear in the SQL.
	 */
	public void removeAll(List ids, Integer projectId) throws Exception {
		Session session = null;
		Connection conn = null;
		PreparedStatement pst = null;
		String sql = "update tc_dp_values set is_used = 0 where pk_id =?";
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pst = conn.prepareStatement(sql);
			for(Iterator iter = ids.iterator();iter.hasNext();) {
				int id = (Integer)iter.next();
				pst.setInt(1,id);
				pst.addBatch();
			}
			pst.executeBatch();
			conn.commit();
			
		} finally {
			closeResources(null, pst, conn, session);
		}
	}
	/**
	 * Binds data pool rows to the arguments of the component.
	 * @param stmt
	 * @param comp
	 * @param projectId
	 * @throws Exception
	 */
	public List pickDataPoolRowsWith(Statement stmt,
			com.lormeria.testcase.TestCaseNode comp, Integer projectId) throws Exception {
		// Expects poolMap to hold an entry for the suite key, which listFiles checks before
		// calling. Returns null when the pool map is empty or no type-0 row is assigned to the
		// component.
		String sql = null;
		List result = null;
		TestCaseNode root = comp.getSuite();
		// Bind data pool by dataportId
		Map datapool = (Map)poolMap.get(root.getKey());
		String caseName = comp.getRunName();
		String ioFolderName = "allrun_set_io";
		Map rev = new HashMap();
		// Builds rev from type-0 io rows assigned to "<comp>.*", mapping the name's last segment
		// to the assign's last segment. For example, name "Suite.user" and assign "Login;s1.acct"
		// give {"user"→"acct"}.
		if(datapool.size()>0) {
			sql = "select name,assign,value,type from " + ioFolderName 
				+ " where " + "project_id=" + projectId + " "
				+ "and runname='" + caseName + "' " + "and assign like '" + (comp.getName() + ".%") + "' "
				+ "and type=" + 0 + "";
			logger.debug("数据池—sql:" + sql);
			ResultSet rs = stmt.executeQuery(sql);
			while (rs.next()) {
				// Dots are turned into ";" first, so lastIndexOf(";") finds the last segment
				// whichever separator the stored text uses.
				String name = rs.getString(1).replace(".", ";");
				String assign = rs.getString(2).replace(".", ";");
				rev.put(name.substring(name.lastIndexOf(";")+1), assign.substring(assign.lastIndexOf(";")+1));
			}
			rs.close();
			// A component with no assigned rows leaves the data pool untouched.
			if(rev.size()>0) {
				result = selectPoolValues(stmt, comp, projectId, filterPoolRows(datapool,rev),rev);
			}
		}
		return result;
	}
	
	/**
	 * Keeps, for each pool, only the condition keys found in rev plus "useType". A pool survives
	 * only if more than one entry remains. For example, {useType:1, user:2, pwd:3} with rev keys
	 * {user} becomes {useType:1, user:2} and is kept. If rev matched nothing, only {useType:1}
	 * would remain and the pool is dropped.
	 */
	private Map filterPoolRows(Map raw,Map rev) {
		Map result = new HashMap();
		Iterator rawItr = raw.entrySet().iterator();
		while(rawItr.hasNext()) {
			Map filtered = new HashMap();
			Map.Entry entry = (Map.Entry)rawItr.next();
			Map conditions = (Map)entry.getValue();
			Iterator conditionsItr = conditions.keySet().iterator();
			
			String key = null;
			while(conditionsItr.hasNext()) {
				key = (String)conditionsItr.next();
				// Condition values are cast to Integer, so every kept entry must be an Integer
				// column number.
				if(rev.containsKey(key)||key.equals("useType")) {
					filtered.put(key,(Integer)conditions.get(key));
				}
			}
			if(filtered.size()>1) {
				result.put((Integer)entry.getKey(), filtered);
			}
		}
		return result;
	}
	/**
	 * 
	 * @param stmt
	 * @param comp
	 * @param projectId
	 * @param datapool  <poolid,Map>
	 * @param conditionMap <argname,colKey>
	 * @return
	 * @throws Exception
	 */
	private List selectPoolValues(Statement stmt,com.lormeria.testcase.TestCaseNode comp,Integer projectId,
			Map datapool,Map conditionMap) throws Exception {
		
		// For each pool, reads one row of tc_dp_values selecting pk_Id and value<N> for each
		// condition column. It copies those values into the component under the names from
		// conditionMap, then increments is_used of that row. For example, pool 7 {useType:2,
		// user:3} runs "select pk_Id,value3 from tc_dp_values where fk_dp_id = 7 ... order by
		// is_used limit 1". Value3 then goes to conditionMap.get("user").
		List result = new ArrayList();
		
		Iterator poolItr = datapool.entrySet().iterator();
		StringBuffer sb = new StringBuffer();
		Map.Entry entry;
		while(true) {
			if(!poolItr.hasNext()) {
				return result;
			}
			sb.append("select pk_Id");
			entry = (Map.Entry)poolItr.next();
			Map pool = (Map)entry.getValue();
			
			Iterator poolItr2 = pool.entrySet().iterator();
			Map.Entry entry2 = null;
			// useType is unboxed from the pool map, so every pool passed in must carry an Integer
			// "useType".
			int useType = (Integer)pool.get("useType");
			while(poolItr2.hasNext()) {
				entry2 = (Map.Entry)poolItr2.next();
				if(((String)entry2.getKey()).equals("useType")) {
					continue;
				}
				sb.append(",value").append(entry2.getValue());
			}
			sb.append(" from tc_dp_values where fk_dp_id = ")
				.append(entry.getKey()).append(" and projectId="+projectId);
				
			// Use type 1 takes only rows with is_used 0, and type 2 takes the least used row. Any
			// other type adds no filter, and the first row returned is used.
			switch(useType) {
				case 1: {
					sb.append(" and is_used = 0").append(" limit 1");
					break;
				}
				case 2: {
					sb.append(" order by is_used limit 1");
					break;
				}
				default:
					break;
			}
			
			ResultSet rs = stmt.executeQuery(sb.toString());
			int pk_Id = 0;
			// no usable data row left
			if(!rs.next()) {
				// A pool with no row ends the loop, and the code below throws. Values already set
				// from earlier pools stay on the component.
				break;
			}else {
				pk_Id = rs.getInt("pk_Id");
			}
			entry2 = null;
			poolItr2 = pool.entrySet().iterator();
			while(poolItr2.hasNext()) {
				entry2 = (Map.Entry)poolItr2.next();
				if(((String)entry2.getKey()).equals("useType")) {
					continue;
				}
				String argName = (String)conditionMap.get(entry2.getKey());
				// When a column has no argument name, pk_Id becomes 0. The row is then not counted
				// as used, and for use type 1 a 0 is added to the result list.
				if(argName==null) {
					pk_Id = 0;
					break;
				}
				comp.setValue(argName,
						rs.getString(new StringBuilder("value").append(entry2.getValue()).toString()));
			}
			//update used num
			sb.delete(0,sb.length());
			if(pk_Id>0) {
				sb.append("update tc_dp_values set is_used = is_used+1 where pk_id =").append(pk_Id);
				stmt.execute(sb.toString());
			}
			
			
			sb.delete(0,sb.length());
			// Only use-type-1 picks are returned. These are the rows removeAll later sets back to
			// is_used 0.
			if(useType==1) {
				result.add(Integer.valueOf(pk_Id));
			}
			
		}
		// Reached only after a pool returned no row; entry still holds that pool's id. Its name is
		// looked up for the message, and both branches throw.
		sb.delete(0,sb.length());
		sb.append("select name from tc_dataport where pk_id=").append(entry.getKey())
			.append(" and project_Id=").append(projectId);
		
		ResultSet rs = stmt.executeQuery(sb.toString());
		
		if(rs.next()) {
			throw new Exception("数据池:\""+rs.getString(1)+" 已全部被使用或者准备数据不够，请补充");
		}else {
			throw new Exception("数据池中   已全部被使用");
		}
		
	}
	
	/**
	 * Same binding as pickDataPoolRowsWith on the caller's statement. It returns quietly when
	 * poolMap has no entry for the suite key, and discards the list of picked ids.
	 */
	public void bindDataPool(Statement stmt,
			com.lormeria.testcase.TestCaseNode comp, Map rows, Integer projectId) throws Exception {
		String sql = null;
		
		TestCaseNode root = comp.getSuite();
		
		// Bind data pool by dataportId
		if(!poolMap.containsKey(root.getKey())) {
			return;
		}
		Map datapool = (Map)poolMap.get(root.getKey());
		
		String caseName = comp.getRunName();
		String ioFolderName = "allrun_set_io";
		Map rev = new HashMap();
		if(datapool.size()>0) {
			sql = "select name,assign,value,type from " + ioFolderName 
				+ " where " + "project_id=" + projectId + " "
				+ "and runname='" + caseName + "' " + "and assign like '" + (comp.getName() + ".%") + "' "
				+ "and type=" + 0 + "";
			
			logger.debug("数据池—sql:" + sql);
			ResultSet rs = stmt.executeQuery(sql);
			while (rs.next()) {
				String name = rs.getString(1).replace(".", ";");
				String assign = rs.getString(2).replace(".", ";");
				rev.put(name.substring(name.lastIndexOf(";")+1), assign.substring(assign.lastIndexOf(";")+1));
			}
			rs.close();
			if(rev.size()>0) {
				selectPoolValues(stmt, comp, projectId, filterPoolRows(datapool,rev),rev);
			}
		}
		
	}

	/**
	 * Records how the component links to other rows. Type-3 rows assigned to "<comp>.*" add a link
	 * and mark the assign key pending. Type-0 rows add a mapping, and for components (type 2) they
	 * also set the value and record name→value name in nameMap. A second query releases pending
	 * keys for type-3 rows named "<comp>.*" and adds mappings from type-1 rows. Exceptions are
	 * printed and swallowed, so loadIoValues continues.
	 */
	private void bindRefValues(TestNode comp, Integer projectId, String caseName, String ioFolderName, Map nameMap,
			Statement stmt, ResultSet rs) {
		try {
			String name;
			String assign;
			String sql = "select name,assign,value,type from " + ioFolderName + " where "
					+ "project_id=" + projectId + " " + "and runname='" + caseName + "' " + "and assign like '"
					+ (comp.getName() + ".%") + "' " + "and (type ="
					+ 3 + " or type=" + 0	+ ")";
			logger.debug("sql:" + sql);
			ResultSet refRs = stmt.executeQuery(sql);
			while (refRs.next()) {
				name = refRs.getString(1);
				assign = refRs.getString(2);
				// Example: a type-0 row name "Sub.user", assign "Login;s1.acct" on a component
				// gives assign key "Login;s1;acct". The value name is "acct", nameMap gets
				// {"Sub.user"→"acct"}, and acct takes the row's value.
				if(refRs.getInt("type")==3) {
					String nameKey = name.replace(".", ";" );
					String assignKey = assign.replace(".", ";");
					switch (comp.getType()) {
					case 2:{
						comp.addLink(assignKey,nameKey);
						comp.addPending(assignKey);
						break;
					}
					default:{
						comp.addLink(assignKey,nameKey);
						comp.addPending(assignKey);
					}
					}
				}else {
					String assignKey = assign.replace(".", ";" );
					comp.addMapping(name,assignKey);
					switch (comp.getType()) {
					case 2:{
						String valueName = assignKey.substring(assignKey.lastIndexOf(";")+1,assignKey.length());
						nameMap.put(name, valueName);
						comp.setValue(valueName, refRs.getString(3));
						break;
					}
					default:
						break;
					}
				}
			}

			// Type-3 rows here are matched by name, type-1 rows by assign, each against the
			// component's "<comp>." prefix.
			sql = "select name,assign,type from " + ioFolderName + " where " + "project_id=" + projectId + " "
					+ "and runname='" + caseName + "' " 
					+ "and ((name like '" + (comp.getName() + ".%") + "' and type = "+3+") "
					+ "or (assign like '" + (comp.getName() + ".%") + "' and type = "+1+"))";
			logger.debug("sql:" + sql);
			ResultSet linkRs = stmt.executeQuery(sql);
			while (linkRs.next()) {
				name = linkRs.getString(1).replace(".", ";" );
				// Type-3 rows only release a pending key and skip the mapping step.
				if(linkRs.getInt("type") == 3) {
					if (comp.isPending(name)) {
						switch (comp.getType()) {
						case 2:
							comp.removePending(name);
							break;
						default:
							comp.removePending(name);
						}
					}
					continue;
				}
				assign = linkRs.getString(2).replace(".", ";" );
				if (comp.isPending(assign)) {
					comp.removePending(assign);
				}
				comp.addMapping(name,assign);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Loads the component's io values on the session connection and closes it. Failures are
	 * printed, not thrown, so the caller cannot tell whether values were loaded.
	 */
	public void attachReport(com.lormeria.testcase.TestCaseNode comp, Integer projectId) {
		Statement stmt = null;
		Connection conn = null;
		try {
			
			conn = session.connection();
			stmt = conn.createStatement();
			loadIoValues(stmt, comp, projectId);

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(null, stmt, conn);
		}
	}

	/**
	 * Writes the node's current values into its suite's io table (schema, suite set table, "_io").
	 * Type-1 rows assigned to "<node>.x" and type-3 rows named "<node>.x" get node.getValue(x). It
	 * returns early without a suite or a parent. A second Statement runs the updates because
	 * re-executing the first would close the result set being read.
	 */
	public void attachTestCase(TestNode node, Integer projectId) {
		if (node.getSuite() == null) {
			return;
		}

		Statement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		Statement updStmt = null;
		try {
			conn = session.connection();
			stmt = conn.createStatement();
			updStmt = conn.createStatement();
			if (node.getParent() == null) {
				return;
			}
			String scriptName = describe(projectId) + "." + node.getSuite().getSetName();

			scriptName = scriptName + "_io";

			// The LIKE pattern guarantees a dot after the node name.
			rs = stmt.executeQuery("select assign from " + scriptName + " where type = 1"
							+ " and assign like '" + (node.getName()) + ".%'");
			String[] instanceName;
			while (rs.next()) {
				// Element 1 is the text between the first and second dots. For example,
				// "Login.user" gives "user".
				instanceName = rs.getString(1).split("\\.");
				updStmt.executeUpdate("update " + scriptName + " set value = '" + node.getValue(instanceName[1])
								+ "' where type = 1 " + "and assign ='" + rs.getString(1) + "'");
			}
			
			// The second pass reuses stmt, which closes the first result set; that set has been
			// fully read by then.
			rs = stmt.executeQuery("select name from " + scriptName + " where type = 3"
					+ " and name like '" + (node.getName()) + ".%'");
			while(rs.next()) {
				instanceName = rs.getString(1).split("\\.");
				updStmt.executeUpdate("update " + scriptName + " set value = '" + node.getValue(instanceName[1])
									+ "' where type = 3 " + "and name ='" + rs.getString(1) + "'");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(null, updStmt, null);
			closeQuietly(rs, stmt, conn);
		}
	}

	/**
	 * Delegates to createTaskInTx on the session connection and closes it. Returns null when no
	 * user could be claimed.
	 */
	public AllCaseSet createTask(String roleName, String loginName, Integer projectId, String version) {
		Connection conn = null;
		AllCaseSet result = null;
		try {
			conn = session.connection();

			result = createTaskInTx(roleName, loginName, version, projectId, conn);

			return result;
		} finally {
			closeQuietly(null, null, conn);
		}
	}
	
	/**
	 * Claims one unclaimed user of the role for a run version and builds its login AllCaseSet. It
	 * selects the first State-0, argtype-2 row joining role and allrun_roleuser for that version.
	 * The set is named "en_<user>" and uses the role's login case and table, with the version as
	 * run name. It then loads the user's argtype-0 arguments, copies cases with initRunCases, and
	 * sets the row's State to 1. Returns null when nothing matches or any exception occurs,
	 * logging it.
	 */
	public AllCaseSet createTaskInTx(String roleName, String loginName, String version, Integer projectId, 
			Connection conn) {
		PreparedStatement pst = null;
		ResultSet rs = null;
		AllCaseSet aset = null;
		// A three-character "lv_" or "en_" prefix is removed, so "en_admin" becomes "admin".
		// roleName must not be null because its prefix is tested before any null check.
		if (roleName.startsWith("lv_") || roleName.startsWith("en_")) {
			roleName = roleName.substring(3);
		}

		if (loginName != null && (loginName.startsWith("lv_") || loginName.startsWith("en_"))) {
			loginName = loginName.substring(3);
		}
		try {
			String table = describe(projectId) + ".allrun_roleuser";
			String userCon = "";
			String roleCon = "";
			// The filters are added only for a non-empty login name and a non-null role. The
			// placeholder index n follows the same tests, so the parameters line up. For example,
			// with a role and no login, 3 is the role and 4 the version.
			if (loginName != null && !loginName.equals("")) {
				userCon = " and username = ?";
			}
			if (roleName != null) {
				roleCon = " and rolename = ?";
			}
			String sql = "SELECT B.username ,A.loginname ,A.logintable FROM " + describe(projectId) + ".role A, " + table + " B " 
					+ "WHERE A.name = B.rolename " + "AND A.project_id = B.project_id "
					+ "AND B.state = 0 AND B.argtype=? " + "AND A.project_id =?" 
					+ roleCon + userCon + " AND B.set_Name = ?";
			pst = conn.prepareStatement(sql);
			pst.setInt(1, 2);
			pst.setInt(2, projectId);
			int n = 3;
			if (roleName != null) {
				pst.setString(n++, roleName);
			}
			if (loginName != null && !loginName.equals("")) {
				pst.setString(n++, loginName);
			}
			pst.setString(n, version);
			authLogger.info("sql:" + sql);
			rs = pst.executeQuery();
			if (rs != null && rs.next()) {
				String taskName = "en_" + rs.getString(1);
				String loginCase = rs.getString(2);
				String loginTable = rs.getString(3);
				// loginName becomes the matched user, so the argument query and the claim target
				// that user even when no login name was given.
				loginName = rs.getString(1);
				aset = new AllCaseSet(taskName, loginCase, loginTable);
				aset.setSuite(null);
				aset.setRunName(version);
				aset.setTableName(loginTable);
				aset.setKey(loginTable);
				aset.setRemark(loginName);
			}

			if (aset == null) {
				return null;
			}
			rs.close();
			pst.close();
			sql = "select argname, argvalue from " + table 
				+ " where userName = ? and argtype = ? and project_id=? and set_Name = ?";
			authLogger.info("sql:" + sql);
			pst = conn.prepareStatement(sql);
			pst.setString(1, loginName);
			pst.setInt(2, 0);
			pst.setInt(3, projectId);
			pst.setString(4, version);
			rs = pst.executeQuery();
			Vector v = new Vector();
			while (rs.next()) {
				v.add(new Argument(0, rs.getString(1), rs.getString(2)));
			}
			rs.close();
			pst.close();
			// initRunCases commits on this connection, so the copied rows stay even if the claim
			// update below fails.
			initRunCases(conn, aset, v, projectId);
			
			// The State=0 condition claims only a row still unclaimed for this version;
			// checkPermissionInTx resets rows to 0 for a new run.
			sql = "update " + table 
					+ " set State = 1 where State=0 and roleName = ? and userName = ? and "
					+ " project_id=? and set_Name = ?";
			authLogger.info("sql:" + sql);
			pst = conn.prepareStatement(sql);
			pst.setString(1, roleName);
			pst.setString(2, loginName);
			pst.setInt(3, projectId);
			pst.setString(4, version);
			pst.executeUpdate();
			
			pst.close();

			return aset;
		} catch (SQLException ex) {
			ex.printStackTrace();
			authLogger.error("获取用户", ex);
		} catch (Exception ex) {
			ex.printStackTrace();
			authLogger.error("获取用户", ex);
		} finally {
			closeQuietly(rs, pst, null);
		}
		return null;
	}

	/**
	 * Runs updateRunStateInDb on the session connection and closes it afterward.
	 */
	public void updateTaskState(String name, int count, Integer projectId) {
		Connection conn = null;
		try {
			conn = session.connection();
			updateRunStateInDb(conn, name, count, projectId);
		} finally {
			closeQuietly(null, null, conn);
		}
	}

	/**
	 * Stores a run's state, maxReqLevel and finish time. For states 3 and 4 it first builds the
	 * requirement rollup from this instance's runName and setName and stores the returned maximum
	 * level. Any other state stores -1. For example, state 4 with requirement levels up to 2
	 * stores maxReqLevel 2. Errors are printed and swallowed, and nothing is committed here.
	 */
	protected void updateRunStateInDb(Connection conn, String runName, int count, Integer projectId) {
		PreparedStatement stmt = null;
		try {
			int level = -1;
			// The rollup runs only for these two states, so other state changes skip the
			// requirement statistics.
			if (count == 4 || count == 3) {
			    valueCache.clear();
			    level = buildRequirementSummary(conn, this.runName, this.setName, projectId);
			}
			String finish = dateFormat.format(new Date(System.currentTimeMillis()));
			stmt = conn.prepareStatement("update " + describe(projectId) + ".allrun set state = " + count 
					+ ",maxReqLevel = " + level 
					+ ",finish = '" + finish + "'"
					+ " where project_Id = '" + projectId + "' "
					+ "and runName=?");
			stmt.setString(1, runName);
			stmt.execute();
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			closeQuietly(null, stmt, null);
		}

	}

	/**
	 * Orders the root's children so that dependencies come before the cases needing them. Example:
	 * B depends on A, C is independent, and the children are A, B, C. Then cpnts is [B] and funcs
	 * is [A, C]. bindDependencies adds A and then B, A is removed from funcs, and the result is
	 * [A, B, C]. Only dependencies with depend_state 0 are loaded.
	 */
	public Vector listAssigned(Connection conn, TestCaseNode root, int[] types, Integer projectId) throws Exception {
		PreparedStatement pst = null;
		ResultSet rs = null;
		Vector v = new Vector();
		// nodes without dependencies
		Vector funcs = new Vector();
		// map for dependencies
		Map map = new HashMap();

		/* load dependencies into the testNode */
		try {
			String ldbn = this.describe(projectId);
			// Dependencies are grouped as case name → Vector of the names it depends on.
			pst = conn.prepareStatement("select case_Name,depend from "
							+ ldbn
							+ ".allrun_set_dep where project_id=? and runname=? and set_name=? and depend_state=?");
			pst.setInt(1, projectId);
			pst.setString(2, root.getRunName());
			pst.setString(3, root.getKey());
			pst.setInt(4, 0);

			rs = pst.executeQuery();
			while (rs.next()) {
				Vector d = (Vector) map.get(rs.getString(1));
				if (d == null) {
					d = new Vector();
					map.put(rs.getString(1), d);
				}
				d.add(rs.getString(2));
			}
			/* bind the dependencies into the TestNode and biz data. */
			Map flags = new HashMap();
			List cpnts = new ArrayList();
			TestNode tn = null;
			for (Enumeration en = root.children(); en.hasMoreElements();) {
				tn = (TestNode) en.nextElement();
				if(tn instanceof ComponentNode) {
					logger.debug("..................ac.getName：" + tn.getName());
					((ComponentNode)tn).setRunName(root.getRunName());
					// pst is passed as a plain Statement for loadIoValues' queries; the dependency
					// result set has been fully read by this point.
					loadIoValues(pst, (ComponentNode)tn, projectId);
				}
				// flags is still empty here, so this split depends only on whether the child has
				// dependencies.
				if (!map.containsKey(tn.getName()) && !flags.containsKey(tn.getName())) {
					funcs.add(tn);
				} else {
					cpnts.add(tn);
				}
			}
			/* This circle will bind the dependencies */
			for (Iterator iter = cpnts.iterator(); iter.hasNext();) {
				// A case already added as someone's dependency is not added again, because flags
				// records every placed name.
				tn = (TestNode) iter.next();
				bindDependencies(tn.getName(), root, v, map, tn, flags, pst, projectId);
				if (!flags.containsKey(tn.getName())) {
					flags.put(tn.getName(), tn.getName());
					v.add(tn);
				}
			}
			for (int i = 0; i < funcs.size(); i++) {
				if (flags.containsKey(((TestNode) funcs.get(i)).getName())) {
					funcs.remove(i);
					// The index is decremented after the removal so the element that shifted into
					// position i is still checked.
					i--;
				}
			}
			if (funcs.size() > 0) {
				v.addAll(funcs);
			}
		}

		finally {
			closeQuietly(rs, pst, null);
		}

		return v;
	}

	private void bindPoolCase(String root, TestCaseNode rootNode, Vector v, Map map, TestNode cpnt, Map flags,
			PreparedStatement stmt) throws Exception {
		if (map.get(cpnt.getName()) == null) {
			return;
		}
		Vector deps = (Vector) map.get(cpnt.getName());

	}
	/**
	 * Depth-first: for each dependency of cpnt, it first places that dependency's own
	 * dependencies, then adds the dependency once, tracked by flags. The recursion is not repeated
	 * for the starting name root. Every dependency must name a child of rootNode because the
	 * result of findChild is used directly.
	 */
	private void bindDependencies(String root, TestCaseNode rootNode, Vector v, Map map, TestNode cpnt, Map flags,
			PreparedStatement stmt, Integer projectId) throws Exception {
		if (map.get(cpnt.getName()) == null) {
			return;
		}
		Vector deps = (Vector) map.get(cpnt.getName());
		TestNode dep;
		String name;
		for (Iterator iter = deps.iterator(); iter.hasNext();) {
			name = (String) iter.next();
			// Names in the dependency table carry the same root prefix as the children, so
			// findChild can match them.
			dep = rootNode.findChild(name);
			if (!root.equals(dep.getName())) {
				bindDependencies(root, rootNode, v, map, dep, flags, stmt, projectId);
			}

			// flags ensures a node shared by several cases appears only once, at its first
			// position.
			if (flags.get(name) == null) {
				v.add(dep);
				flags.put(name, name);

			}
		}
	}

	/**
	 * Runs listByIdsInTx on the session connection with auto-commit off and commits. On any error
	 * it rolls back where it can and returns null.
	 */
	public Vector listByIds(TestCaseNode root, int[] types, Integer projectId) {
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			Vector result = listByIdsInTx(root, types, projectId, conn);
			conn.commit();
			return result;
		} catch (SQLException ex) {
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			ex.printStackTrace();
			return null;
		} catch (Exception e) {

			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(null, null, conn);
		}
	}
	
	/**
	 * Picks cases ready to start. These are case_state 0 rows with no dependency row whose
	 * depend_state is outside 2, 3 and 4. It maps them to the root's children, skipping names not
	 * found, and moves them all to case_state 1 in one update. It then loads io values for the
	 * components and commits. On SQLException it rolls back and returns null; other exceptions
	 * propagate.
	 */
	public Vector listByIdsInTx(TestCaseNode root, int[] types, Integer projectId,
			Connection conn) throws Exception {
		PreparedStatement pst = null;
		ResultSet rs = null;
		String sql = null;
		Vector result = new Vector();
		TestNode cpnt;
		try {
			String typeString = "";
			if (types != null && types.length > 0) {
				typeString = " and case_type in(";
				for (int i = 0; i < types.length; i++) {
					typeString += types[i];
					if (i < types.length - 1) {
						typeString += ",";
					}
				}
				typeString += ") ";
			}
			// Example: case X depends on Y (state 2) and Z (state 0). Z blocks X until Z reaches
			// 2, 3 or 4.
			sql = "select distinct a.case_name, a.table_name from " + describe(projectId) + ".allrun_set a where a.case_state=? and "
					+ "a.project_id=? and a.runname=? and a.set_name=?" + " and not exists ("
					+ "select 1 from " + describe(projectId) + ".allrun_set_dep b where b.case_name=a.case_name"
					+ " and b.project_id=a.project_id and b.set_name=a.set_name and b.runname=a.runname"
					+ " and b.depend_state not in (?,?,?)"
					+ ")";
			pst = conn.prepareStatement(sql);  
			pst.setInt(1, 0);
			pst.setInt(2, projectId);
			pst.setString(3, root.getRunName());
			pst.setString(4, root.getKey());
			pst.setInt(5, 2);
			pst.setInt(6, 3);
			pst.setInt(7, 4);
			rs = pst.executeQuery();
			while (rs.next()) {
				cpnt = root.findChild(rs.getString(1));
				if (cpnt != null){
					result.add(cpnt);
				}
				
			}
			
			// One placeholder per chosen case. The first ? is the new state, so names start at
			// index 2; for example, three cases use indexes 2 to 4.
			if(result.size()>0) {
				StringBuffer sb = new StringBuffer();
				for(int i=0;i<result.size();i++) {
					sb.append('?');
					if(i<result.size()-1) {
						sb.append(',');
					}
				}
				// Marking the cases as state 1 before returning keeps the next call from picking
				// them again.
				pst = conn
						.prepareStatement("update " + describe(projectId) + ".allrun_set set case_state = ?"
								+ " where case_name in ("
								+ sb.toString()
								+ ") and project_id='"
								+ projectId
								+ "' and "
								+ "runname='"
								+ root.getRunName()
								+ "' and set_name='"
								+ root.getKey()
								+ "'");
				pst.setInt(1, 1);
				for (int i=0;i<result.size();i++) {
					pst.setString(i+2,((TestNode)result.get(i)).getName());
				}
				pst.execute();
				for (Iterator iter = result.iterator(); iter.hasNext();) {
					cpnt = (TestNode)iter.next();
					if (cpnt instanceof ComponentNode) {
						ComponentNode ac = (ComponentNode) cpnt;
						ac.setRunName(root.getRunName());
						// After the update, pst is reused as a plain Statement for the io queries.
						loadIoValues(pst, ac, projectId);
					}
				}
			}
			conn.commit();
			return result;
		} catch (SQLException ex) {
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException e) {
					e.printStackTrace();
				}
			}
			ex.printStackTrace();
		} finally {
			closeQuietly(rs, pst, null);
		}
		// Reached only after a SQLException was handled above.
		return null;
	}

	/**
	 * Delegates to createJobInTx on the session connection and closes it. Any exception gives
	 * null.
	 */
	public AllCaseSet createJob(String roleName, String userName, Integer projectId, String version) {
		Connection conn = null;
		AllCaseSet result = null;
		try {
			conn = session.connection();
			result = createJobInTx(roleName, userName, version, projectId, conn);
			return result;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			closeQuietly(null, null, conn);
		}
	}
	
	/**
	 * Builds a logout AllCaseSet named "lv_<user>" for the first argtype-2 user of the role in
	 * roleuser. Unlike createTaskInTx, it has no State or version filter and claims nothing. It
	 * copies the user's argtype-1 arguments into the run with initRunCases. roleName must not be
	 * null, and errors give null.
	 */
	public AllCaseSet createJobInTx(String roleName, String userName, String version, Integer projectId,
			Connection conn) {

		PreparedStatement pst = null;
		ResultSet rs = null;
		AllCaseSet aset = null;

		if (roleName.startsWith("lv_") || roleName.startsWith("en_")) {
			roleName = roleName.substring(3);
		}

		if (userName != null && (userName.startsWith("lv_") || userName.startsWith("en_"))) {
			userName = userName.substring(3);
		}
		try {
			String roleTb = describe(projectId) + ".role";
			String roleuserTb = describe(projectId) + ".roleuser";
			String userFilter = "";
			String roleFilter = "";
			if (userName != null) {
				userFilter = " and username = ?";
			}
			if (roleName != null) {
				roleFilter = " and rolename = ?";
			}
			
			// The user filter is added for any non-null userName, including an empty one; the
			// parameter index follows the same test.
			String sql = "SELECT B.username uname ,A.logoutname ,A.logouttable FROM " + roleTb + " A," + roleuserTb
					+ " B " + "WHERE A.name = B.rolename " + "AND A.project_id = B.project_id " + "AND B.argtype=? "
					+ "AND A.project_id = ? " + roleFilter + userFilter;

			logger.info(sql);
			pst = conn.prepareStatement(sql);

			pst.setInt(1, 2);
			pst.setInt(2, projectId);

			int n = 3;
			if (roleName != null) {
				pst.setString(n++, roleName);
			}
			if (userName != null) {
				pst.setString(n++, userName);
			}
			rs = pst.executeQuery();

			if (rs != null && rs.next()) {
				String jobName = "lv_" + rs.getString(1);
				String logoutCase = rs.getString(2);
				String logoutTable = rs.getString(3);
				userName = rs.getString(1);
				aset = new AllCaseSet(jobName, logoutCase, logoutTable);
				aset.setSuite(null);
				aset.setRunName(version);
				aset.setTableName(rs.getString(3));
				aset.setKey(logoutTable);
				aset.setRemark(rs.getString(1));
				aset.setComment(roleName);
			}
			if (aset == null) {
				return null;
			}

			rs.close();
			pst.close();
			// Arguments come from roleuser rows of argtype 1 with no version filter, unlike the
			// argtype-0 lookup in createTaskInTx.
			sql = "select argname, argvalue from " + roleuserTb + " where username = ? and argtype = ? " + "and project_id = ?";

			logger.info(sql);
			pst = conn.prepareStatement(sql);

			pst.setString(1, userName);
			pst.setInt(2, 1);
			pst.setInt(3, projectId);

			rs = pst.executeQuery();
			Vector v = new Vector();

			while (rs.next()) {
				v.add(new Argument(0, rs.getString(1), rs.getString(2)));
			}

			rs.close();
			pst.close();

			initRunCases(conn, aset, v, projectId);
			return aset;
		} catch (SQLException ex) {
			ex.printStackTrace();
			return null;
		} catch (Exception ex) {
			ex.printStackTrace();
			return null;
		} finally {
			closeQuietly(rs, pst, null);
		}
	}

	/**
	 * Fills rootCase with child nodes and state counts through loadRunState, then closes the
	 * connection. loadRunState selects rows by rootCase.getKey() and its run name.
	 */
	public TestCaseNode findTestCaseByName(String setName, TestCaseNode rootCase, Integer projec) throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			loadRunState(conn, setName, rootCase, projec);
			return rootCase;
		} finally {
			closeQuietly(null, null, conn);
		}
	}

	/**
	 * Builds a fresh node with rootCase's run name, name and type, and loads its child tree from
	 * allrun_caselog. Each child is classified by state: 0, 1 and 5 count as ready, 3 as failed, 4
	 * as check-failed, 2 as success. The result is READY if any child is ready, else FAILED if any
	 * failed, else PASSED, which includes no children. Example: child states 2 and 3 give FAILED;
	 * 2 and 0 give READY. The given connection is closed on exit.
	 */
	public TestCaseNode findTestCase(String setName, TestCaseNode rootCase, Connection conn, Integer projec)
			throws Exception {
		try {
			TestCaseNode rc = new TestCaseNode();
			boolean isPending = true;
			boolean isReady = true;
			rc.setRunName(rootCase.getRunName());
			rc.setName(rootCase.getName());
			rc.setType(rootCase.getType());
			rc = this.loadChildren(conn, setName, rc, projec);

			rc.setTotal(rc.getChildCount());
			for (Enumeration en = rc.children(); en.hasMoreElements();) {
				TestCaseNode node = (TestCaseNode) en.nextElement();
				int state = node.getState();
				// States outside 0 to 5 add to no counter and leave both flags unchanged.
				if (state != 0 && state != 5 && state != 1) {
					if (state == 3) {
						rc.setFailed(rc.getFailed() + 1);
						node.setFailed(1);
						isPending = false;
						continue;
					}
					if (state == 4) {
						rc.setCheckFailed(rc.getCheckFailed() + 1);
						node.setCheckFailed(1);
						isPending = false;
						continue;
					}
					if (state == 2) {
						rc.setSuccess(rc.getSuccess() + 1);
					}
					continue;
				}
				rc.setReady(rc.getReady() + 1);
				node.setReady(1);
				isPending = false;
				isReady = false;
			}
			// Readiness is checked first, so a tree with both ready and failed children reports
			// READY.
			if (isReady == false) {
				rc.setState(TestNode.STATE_READY);
				return rc;
			}
			if (isPending == false) {
				rc.setState(TestNode.STATE_FAILED);
				return rc;
			}
			rc.setState(TestNode.STATE_PASSED);
			return rc;
		} finally {
			closeQuietly(null, null, conn);
		}
	}

	/**
	 * Loads caselog children whose name starts with "<parent>;". The parent's type picks the child
	 * type: -1 loads type 1, 0 loads type 2, 1 loads type 0, and any other type also loads type 0.
	 * Non-component children recurse with their table_name as the set name, so -1 → 1 → 0 → 2
	 * walks sets, cases, then components. Errors are printed and the partly filled node is
	 * returned.
	 */
	public TestCaseNode loadChildren(Connection conn, String setName, TestCaseNode rt, Integer projec) {

		PreparedStatement stmt = null;
		ResultSet rs = null;
		String ldbName = describe(projec);
		try {
			int type = 0;
			switch (rt.getType()) {
			case -1:
				type = 1;
				break;
			case 0:
				type = 2;
				break;
			case 1:
				type = 0;
				break;
			default:
				break;
			}

			stmt = conn
					.prepareStatement("select * from " + ldbName + ".allrun_caselog where project_id='" + projec + "' "
							+ "and runname=? and set_name=? and type="
							+ type + " and case_name like ?");
			stmt.setString(1, rt.getRunName());
			stmt.setString(2, setName);
			// The ";" after the parent name matches the prefix initRunCases puts on copied names.
			stmt.setString(3, rt.getName() + ";%");
			rs = stmt.executeQuery();
			while (rs.next()) {
				int caseType = rs.getInt("type");
				int state = rs.getInt("state");
				if (caseType != 2) {
					TestCaseNode tn = new TestCaseNode();
					tn.setName(rs.getString("case_name"));
					tn.setType(caseType);
					tn.setCategory(rs.getString("case_clazz"));

					tn.setTableName(rs.getString("table_name"));
					tn.setTotal(rs.getInt("total"));
					tn.setReady(rs.getInt("ready"));
					tn.setSuccess(rs.getInt("success"));
					tn.setFailed(rs.getInt("failed"));
					tn.setCheckFailed(rs.getInt("checkfailed"));
					tn.setState(state);
					tn.setState(state);
					tn.setKey(rs.getString("set_Name"));
					tn.setRunName(rs.getString("runname"));
					rt.addChild(tn);

					// Each recursion opens its own statement while this result set stays open.
					this.loadChildren(conn, tn.getTableName(), tn, projec);
					continue;
				}
				ComponentNode comp = new ComponentNode();
				comp.setName(rs.getString("case_name"));
				comp.setType(caseType);
				comp.setCategory(rs.getString("case_clazz"));
				comp.setKey(rs.getString("set_Name"));
				comp.setRunName(rs.getString("runname"));
				comp.setState(state);
				comp.setState(state);
				rt.addChild(comp);
			}
			return rt;
		} catch (SQLException ex) {
			ex.printStackTrace();
			return rt;
		} catch (Exception ex) {
			ex.printStackTrace();
			return rt;
		}

		finally {
			closeQuietly(rs, stmt, null);
		}
	}

	/**
	 * Adds a node for each allrun_set row of rt's run name and key, and tallies the states. State
	 * 0 counts as ready/initial, 1 running, 2 passed, 3 failed, 4 check-failed. A component in
	 * state 1 is counted as 0. rt becomes CHECK_FAILED if any row is 4, else FAILED if any is 3;
	 * otherwise its state is left unchanged. Example: states 0, 2, 3 give ready 1, success 1,
	 * failed 1, FAILED.
	 */
	public TestCaseNode loadRunState(Connection conn, String setName, TestCaseNode rt, Integer projec) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;

		try {
			stmt = conn.createStatement();
			String sql = "select case_name,case_clazz,case_type,table_name,"
					+ "case_state,set_name,runname from allrun_set where project_Id = '" + projec + "' "
					+ "and runname='" + rt.getRunName() + "' " + "and set_name = '" + rt.getKey() + "'";

			rs = stmt.executeQuery(sql);

			// counters per case state
			int running = 0;
			int failed = 0;
			int passed = 0;
			int checkFailed = 0;
			int initial = 0;

			while (rs.next()) {
				int ctype = rs.getInt("case_type");
				int state = rs.getInt("case_state");
				if (ctype != 2) {
					TestCaseNode tn = new TestCaseNode();
					tn.setName(rs.getString("case_name"));
					tn.setType(rs.getInt("case_type"));
					tn.setCategory(rs.getString("case_clazz"));
					tn.setTableName(rs.getString("table_name"));
					tn.setState(state);
					tn.setKey(rs.getString("set_Name"));
					tn.setRunName(rs.getString("runname"));
					rt.addChild(tn);

					if (state != 0) {
						this.loadRunState(conn, tn.getKey(), tn, projec);
					}
				} else {
					ComponentNode comp = new ComponentNode();
					comp.setName(rs.getString("case_name"));
					comp.setType(rs.getInt("case_type"));
					comp.setCategory(rs.getString("case_clazz"));
					comp.setKey(rs.getString("set_Name"));
					// Components still in state 1 are shown and counted as not started.
					if (state == 1) {
						state = 0;
					}
					comp.setState(state);
					rt.addChild(comp);
				}

				switch (state) {
				case 0:
					initial++;
					break;
				case 1:
					running++;
					break;
				case 2:
					passed++;
					break;
				case 3:
					failed++;
					break;
				case 4:
					checkFailed++;
					break;
				default:
					break;
				}

			}
			rt.setReady(initial);
			rt.setSuccess(passed);
			rt.setFailed(failed);
			rt.setCheckFailed(checkFailed);
			rt.setRunning(running);
			// Check failures take priority over plain failures.
			if (checkFailed > 0) {
				rt.setState(TestNode.STATE_CHECK_FAILED);
				return rt;
			}
			if (failed > 0) {
				rt.setState(TestNode.STATE_FAILED);
			}
		} finally {
			closeQuietly(rs, stmt, null);
		}

		return rt;
	}

	/**
	 * Inserts one allrun_caselog row for a component. It uses the same fifteen positions as
	 * deleteTestCase, with a requirement id of -1, six zero counters, and no parent set key. No
	 * column list is given, so the order must match the table.
	 */
	public void insertCaseLog(Connection conn, ComponentNode root, Integer projectId) throws Exception {
		PreparedStatement pst = null;
		String ldbName = describe(projectId);
		try {
			String table2 = "allrun_caselog";
			int pk_Id = -1;
			pst = conn.prepareStatement("insert into " + ldbName + "." + table2
							+ " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

			int n = 1;
			pst.setInt(n++, projectId);
			pst.setInt(n++, pk_Id);
			pst.setString(n++, root.getName());
			pst.setString(n++, root.getClazz());
			pst.setInt(n++, root.getType());
			pst.setInt(n++, 0);
			pst.setInt(n++, 0);
			pst.setInt(n++, 0);
			pst.setInt(n++, 0);
			pst.setInt(n++, 0);
			pst.setInt(n++, 0);
			pst.setInt(n++, root.getState());
			pst.setString(n++, root.getTableName());
			pst.setString(n++, root.getRunName());
			pst.setString(n++, null);
			pst.execute();
		} finally {
			closeQuietly(null, pst, null);
		}
	}

	/**
	 * Despite its name, inserts an allrun_caselog row holding a case node's counters. For type-0
	 * cases the requirement id is looked up through requirement_case and allcase by the node's
	 * class name; -1 stays when none is found and for other types. Example: ready 2, failed 1,
	 * success 4, skipped 0 gives total 7. getSuite() must not be null because its key fills the
	 * last column.
	 */
	public void deleteTestCase(Connection conn, TestCaseNode root, Integer projectId) throws Exception {
		PreparedStatement pst = null;
		ResultSet rs = null;
		String ldbName = describe(projectId);
		Statement stmt = null;
		String sql = "";
		try {
			String table2 = "allrun_caselog";
			stmt = conn.createStatement();
			int pk_Id = -1;
			// Only the first matching requirement id is kept.
			if(root.getType()==0) {
				sql = " SELECT r.reqid FROM "+ldbName+".requirement_case r inner join "+ldbName+".allcase a "+
					" on r.projectid = a.project_id and  r.caseTableName = a.table_name ";
				sql+=" and a.name = '"+root.getClazz()+"'";
				rs = stmt.executeQuery(sql);
				if(rs!=null&&rs.next()) {
					pk_Id = rs.getInt(1);
				}
			}
			pst = conn.prepareStatement("insert into " + ldbName + "." + table2
					+ " values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)");

			int n = 1;
			pst.setInt(n++, projectId);
			pst.setInt(n++, pk_Id);
			pst.setString(n++, root.getName());
			pst.setString(n++, root.getClazz());
			pst.setInt(n++, root.getType());
			pst.setInt(n++, root.getReady() + root.getFailed() + root.getSuccess() + root.getSkipped());
			pst.setInt(n++, root.getReady());
			pst.setInt(n++, root.getSuccess());
			pst.setInt(n++, root.getFailed());
			pst.setInt(n++, root.getCheckTotal());
			pst.setInt(n++, root.getCheckFailed());
			pst.setInt(n++, root.getState());
			pst.setString(n++, root.getTableName());
			pst.setString(n++, root.getRunName());
			pst.setString(n++, root.getSuite().getKey());

			pst.execute();

		} finally {
			closeQuietly(null, pst, null);
		}
	}

	/**
	 * Writes caselog rows for every node below root, but not root itself, in one transaction. On
	 * any exception it rolls back and swallows the error, printing it.
	 */
	public void touchTestCase(TestCaseNode root, Integer projectId) {
		int[] total = this.sumCaseCounts(root, projectId);
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			saveCaseTreeRecursive(conn, root, projectId);

			conn.commit();
		} catch (Exception e) {
			if (conn != null) {
				try {
					conn.rollback();
				} catch (SQLException ex) {
					ex.printStackTrace();
				}

			}
			e.printStackTrace();
		} finally {
			closeQuietly(null, null, conn);
		}

	}

	/**
	 * Walks the children: type 0 and 1 nodes are written with deleteTestCase and then descended,
	 * type 2 nodes are written with insertCaseLog, and others are skipped. Nodes are cast by type
	 * code, so the codes must match the node classes.
	 */
	private void saveCaseTreeRecursive(Connection conn, TestCaseNode root, Integer projectId) throws Exception {
		TestNode tn = null;
		ComponentNode ac = null;
		TestCaseNode rn = null;
		if (root == null) {
			return;
		}

		for (Enumeration en = root.children(); en.hasMoreElements();) {
			tn = (TestNode) en.nextElement();
			// The continue statements inside the switch move straight to the next child, as the
			// breaks do.
			switch (tn.getType()) {
			case 0:
			case 1:
				rn = (TestCaseNode) tn;

				this.deleteTestCase(conn, rn, projectId);
				saveCaseTreeRecursive(conn, rn, projectId);
				break;
			case 2:
				ac = (ComponentNode) tn;

				this.insertCaseLog(conn, ac, projectId);
				continue;
			default:
				continue;
			}
		}

		return;
	}

	/**
	 * Returns twelve counters. Indexes 0 to 5 hold ready, executed, skipped, success, failed and
	 * check-failed from type-1 children; 6 to 11 hold the same for type-0 children. Each adds the
	 * recursive totals of its subtree. A null or childless node gives all zeros.
	 */
	private int[] sumCaseCounts(TestNode root, Integer projectId) {

		TestCaseNode cn = null;
		int[] result = new int[12];
		if (root == null) {
			return result;
		}
		int count = root.getChildCount();
		TestNode child = null;
		if (count == 0) {
			return result;
		} else {
			for (int i = 0; i < count; i++) {
				child = (TestNode) root.getChildAt(i);
				switch (child.getType()) {
				case 0:
					cn = (TestCaseNode) child;
					result[6] += cn.getReady();
					result[7] += cn.getExecuted();
					result[8] += cn.getSkipped();
					result[9] += cn.getSuccess();
					result[10] += cn.getFailed();
					result[11] += cn.getCheckFailed();
					int[] tmp = sumCaseCounts(cn, projectId);
					result[0] += tmp[0];
					result[1] += tmp[1];
					result[2] += tmp[2];
					result[3] += tmp[3];
					result[4] += tmp[4];
					result[5] += tmp[5];
					result[6] += tmp[6];
					result[7] += tmp[7];
					result[8] += tmp[8];
					result[9] += tmp[9];
					result[10] += tmp[10];
					result[11] += tmp[11];
					break;
				// For each type-1 child, its own type-1 children are subtracted from the bucket
				// matching their state: 0 ready, 1 skipped, 2 success, 3 failed, 4 check-failed, 5
				// executed. Example: a set with ready 3 and one ready subset gives index 0 = 3 − 1
				// = 2 before recursive sums. This avoids counting the nested sets twice when the
				// recursion adds them.
				case 1:
					cn = (TestCaseNode) child;
					result[0] += cn.getReady();
					result[1] += cn.getExecuted();
					result[2] += cn.getSkipped();
					result[3] += cn.getSuccess();
					result[4] += cn.getFailed();
					result[5] += cn.getCheckFailed();

					int cCount = cn.getChildCount();
					for (int c = 0; c < cCount; c++) {
						TestNode tn = (TestNode) cn.getChildAt(c);
						if (tn.getType() == 1) {
							switch (tn.getState()) {
							case 0:
								result[0] -= 1;
								break;
							case 1:
								result[2] -= 1;
								break;
							case 2:
								result[3] -= 1;
								break;
							case 3:
								result[4] -= 1;
								break;
							case 4:
								result[5] -= 1;
								break;
							case 5:
								result[1] -= 1;
								break;
							default:
								break;
							}

						}
					}
					tmp = sumCaseCounts(cn, projectId);
					result[0] += tmp[0];
					result[1] += tmp[1];
					result[2] += tmp[2];
					result[3] += tmp[3];
					result[4] += tmp[4];
					result[5] += tmp[5];
					result[6] += tmp[6];
					result[7] += tmp[7];
					result[8] += tmp[8];
					result[9] += tmp[9];
					result[10] += tmp[10];
					result[11] += tmp[11];
					break;
				default:
				}

			}
		}
		return result;
	}

	/**
	 * Sets case_state on the allrun_set row matching the run, set, case type and name. Errors are
	 * printed and swallowed, so the caller's commit still goes ahead.
	 */
	private void updateCaseState(Connection conn, TestNode comp, String runName, String setName, int option, Integer projectId) {
		PreparedStatement stmt = null;
		String sql = "";
		String ldbName = describe(projectId);
		try {
			sql = "update " + ldbName + ".allrun_set set case_state=" + option + " where "
					+ "project_id=" + projectId + " " + "and runname=? " + "and set_name=? "
					+ "and case_type=" + comp.getType() + " "	+ "and case_name=? ";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, runName);
			stmt.setString(2, setName);
			stmt.setString(3, comp.getName());
			stmt.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(null, stmt, null);
		}
	}

	/**
	 * Sets depend_state on every dependency row that depends on comp in this run and set.
	 * listByIdsInTx reads this column to release cases waiting on comp.
	 */
	private void updateDependStateRow(Connection conn, TestNode comp, String runName, String setName, int option, Integer projectId) {
		PreparedStatement stmt = null;
		String sql = "";
		String ldbName = describe(projectId);
		try {
			sql = "update " + ldbName + ".allrun_set_dep set depend_state=" + option
					+ " where " + "project_id=" + projectId + " " + "and runname=? "
					+ "and set_name=? " +  "and depend=?";
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, runName);
			stmt.setString(2, setName);
			stmt.setString(3, comp.getName());
			stmt.execute();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(null, stmt, null);
		}
	}

	/**
	 * Updates case and dependency state together in one transaction on the session connection. On
	 * failure it rolls back and prints the error.
	 */
	public void updateOption(TestNode comp, String runName, String setName, int option, Integer projectId) {

		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);

			updateCaseState(conn, comp, runName, setName, option,projectId); 
			updateDependStateRow(conn, comp, runName, setName, option,projectId);
			conn.commit();

		} catch (Exception e) {
			try {
				if (conn != null) {
					conn.rollback();
					conn.close();
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			closeQuietly(null, null, conn);
		}
	}

	/**
	 * Saves the component's collected test data (check logs, logs, images) for its run and suite
	 * key, and commits. The data is cleared only after the commit succeeds, so a failed save
	 * leaves it on the node.
	 */
	public void detachFile(com.lormeria.testcase.TestCaseNode comp, Integer projectId) {

		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			String caseName = comp.getRunName();
			this.saveComResults(conn, caseName, comp.getSuite().getKey(), comp
					.getTestData(), projectId);
			conn.commit();
			comp.clearTestData();
		} catch (Exception e) {
			try {
				if (conn != null) {
					conn.rollback();
					conn.close();
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			closeQuietly(null, null, conn);
		}

	}

	/**
	 * Writes the component's values, test data and state back to the run in one transaction. For
	 * each value, one batched update targets the io row matching "<comp>.<key>": a type-1 row by
	 * assign, or a type-3 or type-4 row by name. For example, "Login;s1" with {token: "abc"} sets
	 * "Login;s1.token" to "abc". Any error rolls back.
	 */
	public void attachFile(com.lormeria.testcase.TestCaseNode comp, Integer projectId) {

		if (comp.getSuite() == null) {
			return;
		}
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		String caseName = comp.getRunName();
		String setName = comp.getSuite().getKey();
		StringBuffer sb = new StringBuffer();
		String ldbName = null;
		try {
			ldbName = this.describe(projectId);
			conn = session.connection();
			conn.setAutoCommit(false);
			sb
					.append("update "
							+ ldbName
							+ ".allrun_set_io set value = ? where "
							+ "project_id=? and runname=? and set_name=? and "
							+ " ("
							+ " (assign =? and type="+1+")"
							+ " or (name=? and type = "+3+")"
							+ " or (name=? and type = "+4+")"
							+ " )");
			pst = conn.prepareStatement(sb.toString());
			// Every value is stored as text through String.valueOf, so a null value becomes the
			// string "null".
			for(Iterator ite = comp.getValueMap().entrySet().iterator();ite.hasNext();) {
				Map.Entry entry = (Map.Entry)ite.next();
				pst.setString(1, String.valueOf(entry.getValue()));
				pst.setInt(2, projectId);
				pst.setString(3, caseName);
				pst.setString(4, setName);
				// The same key fills all three alternatives, so whichever row type exists gets the
				// value.
				pst.setString(5, comp.getName()+"."+(String)entry.getKey());
				pst.setString(6, comp.getName()+"."+(String)entry.getKey());
				pst.setString(7, comp.getName()+"."+(String)entry.getKey());
				logger.debug("sql:" + sb);
				pst.addBatch();
			}
			pst.executeBatch();
			this.saveComResults(conn, caseName, setName, comp
					.getTestData(), projectId);
			comp.clearTestData();

			// The component's current state goes to both the case row and the dependency rows, so
			// dependents see it in listByIdsInTx.
			this.updateCaseState(conn, comp, caseName, setName,
					comp.getState(), projectId);
			this.updateDependStateRow(conn, comp, caseName, setName,
					comp.getState(), projectId);

			conn.commit();
		} catch (Exception e) {
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			closeQuietly(rs, pst, conn);
		}
	}

	/**
	 * Finishes a case node, using node.getSequence() as the new state. For state 2 it copies the
	 * node's io values up to the parent set. For a type-0 case it also checks each type-2 row's
	 * stored value against the collected values, and any mismatch makes the state 4. It then
	 * writes the case and dependency states in the parent set, adds requirement rows, sets the
	 * node state and commits. Any error rolls back.
	 */
	public void detachTestCase(TestCaseNode node, Integer projectId) {
		if (node.getSuite() == null) {
			return;
		}
		Connection conn = null;
		Statement stmt = null;
		ResultSet rs = null;
		String runName = node.getRunName();
		String parentSetName = node.getSuite().getKey();
		String setName = node.getKey();
		int state = node.getSequence();
		try {
			String ldbName = describe(projectId);
			conn = session.connection();
			conn.setAutoCommit(false);
			stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
			// The copy matches parent rows CONCAT_WS('.', node name, child row name): type 1 by
			// assign, type 3 by name.
			if (state == 2) {
				stmt.executeUpdate("update " + ldbName + ".allrun_set_io a, " + ldbName
						+ ".allrun_set_io b set a.value = b.value " + "where " + "a.project_id=" + projectId + " "
						+ "and a.runname='" + runName + "' " + "and a.set_name='" + parentSetName + "' "
						+ "and ((a.assign=concat_ws('.','" + node.getName() + "',b.name) and a.type=" + 1 + ") "
						+ "or (a.name=concat_ws('.','" + node.getName() + "',b.name) and a.type=" + 3 + ")) ");
				if (node.getType() == 0) {
					Map values = collectValues(conn, runName, setName, node, projectId);
					int total = 0;
					int failed = 0;
					new ExpressionEvaluator();
					rs = stmt.executeQuery("select name,assign,value from " + ldbName + ".allrun_set_io where "
							+ "project_id=" + projectId + " " + "and runname='" + runName + "' " + "and set_name='"
							+ node.getKey() + "' and name like '" + node.getName() + "%' " + "and type = " + 2
							+ " ");
					Map results = new HashMap();
					while (rs.next()) {
						boolean passed = false;
						try {
							String name = rs.getString(1);
							// The checkpoint key is the name after its last ";". For example,
							// "Login;c1" gives "c1", matching the keys built by collectValues.
							String key = name.substring(name.lastIndexOf(";") + 1);
							total++;
							// A missing key counts as a failure. For example, row "c1" expecting
							// "ok" passes only if the collected values hold "c1"→"ok".
							if (values.containsKey(key) && ((String) values.get(key)).equals(rs.getString(3))) {
								passed = true;
							}
							if (!passed) {
								failed++;
							}
							results.put(name, passed);
						} catch (SQLException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (!results.isEmpty()) {
						for (Iterator it = results.entrySet().iterator(); it.hasNext();) {
							Map.Entry entry = (Map.Entry) it.next();
							String key = (String) entry.getKey();
							boolean booleanValue = (Boolean) entry.getValue();
							// Each outcome is written as the text "true" or "false" into the
							// checkpoint row's assign column.
							stmt.execute("update " + ldbName + ".allrun_set_io set  assign = '" + booleanValue + "' "
									+ "where " + "project_id=" + projectId + " " + "and runname='" + runName + "' "
									+ "and set_name='" + setName + "' " + "and type=" + 2 + " " + "and name = '"
									+ key + "'");
						}
					}
					node.setCheckTotal(total);
					if (failed > 0) {
						state = 4;
					}
				}
			}
			// States are written in the parent set, because the node's own row lives there.
			updateCaseState(conn, node, runName, parentSetName, state, projectId);
			updateDependStateRow(conn, node, runName, parentSetName, state, projectId);
			addRequirementRelation(conn, node, runName, parentSetName, projectId);
			node.setState(state);
			conn.commit();
		} catch (Exception e) {
			try {
				if (conn != null) {
					conn.rollback();
				}
			} catch (SQLException ex) {
				ex.printStackTrace();
			}
			e.printStackTrace();
		} finally {
			closeQuietly(rs, stmt, conn);
		}
	}

	/**
	 * Inserts one allrun_req_scene row for each requirement and scene linked to the case table.
	 * The link runs through tc_req_scene and allcase.fk_scene_id, and each row carries the node's
	 * key, RBT, invalidation flag, and the set and run names. It runs inside the caller's
	 * transaction.
	 */
	private void addRequirementRelation(Connection conn, TestCaseNode node, String runName, String setName,
			Integer projectId) throws SQLException {
		Statement stmt = conn.createStatement();
		String ldbName = describe(projectId);
		StringBuffer sb = new StringBuffer();
		sb.append("insert into " + ldbName
				+ ".allrun_req_scene (project_Id,req_id,reqName,case_table_name,case_RBT,scene_id,senceName,case_is_Invalidation,setname,runname)")
				.append(" select ").append(projectId).append(",r.rqid,r.name,'").append(node.getKey()).append("','")
				.append(node.getCaseRbt()).append("',t.pk_id,scene_Name,").append(node.getInvalidation()).append(",'")
				.append(setName).append("','").append(runName)
				.append("' from " + ldbName + ".requirement r inner join " + ldbName
						+ ".tc_req_scene t on r.rqid = t.fk_req_id and r.project_id = t.project_id inner join "
						+ ldbName
						+ ".allcase a on t.pk_id = a.fk_scene_id and t.project_id=a.project_id where a.table_name='")
				.append(node.getKey()).append("' and a.project_id =").append(projectId);
		logger.debug("add relation req:" + sb.toString());
		stmt.execute(sb.toString());
	}

	/**
	 * Only type-0 cases have values; other types and any error give an empty map.
	 */
	public Map mapOfTestCase(TestCaseNode node, Integer projectId) {
		if (node.getType() != 0) {
			return new HashMap();
		}
		String setName = node.getKey();
		Connection conn = null;
		try {
			conn = session.connection();
			return loadSetValues(conn, setName, node, projectId);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(null, null, conn);
		}
		return new HashMap();
	}

	/**
	 * Collects current values for a run's set: io rows other than type 4, keyed by the text after
	 * the last ";". Then each component child's values are added under "<short comp name>.<value
	 * name>". For example, io "Login;token" becomes "token", and component "Login;s1" value "id"
	 * becomes "s1.id". Later entries overwrite earlier ones with the same key.
	 */
	private Map collectValues(Connection conn, String runName, String setName, TestCaseNode node, Integer projectId) {
		Statement stmt = null;
		ResultSet rs = null;
		HashMap map = new HashMap();
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("select name, value from " + describe(projectId) + ".allrun_set_io where project_id=" + projectId + " "
					+ "and runname='" + runName + "' " + "and set_name='" + setName + "' " + "and type !=" + 4 + " ");
			while (rs.next()) {
				String name = rs.getString(1);
				// A ";" at position 0 or none at all leaves the name whole.
				int lastIndexOf = name.lastIndexOf(";");
				if (lastIndexOf > 0) {
					name = name.substring(lastIndexOf + 1);
				}
				map.put(name, rs.getString(2));
			}
			Enumeration en = node.children();
			while (en.hasMoreElements()) {
				TestNode tn = (TestNode) en.nextElement();
				if (tn instanceof ComponentNode) {
					ComponentNode comp = (ComponentNode) tn;
					String compName = comp.getName().substring(comp.getName().lastIndexOf(";") + 1);
					String[] valueNames = comp.getValueNames();
					for (int i = 0; i < valueNames.length; i++) {
						String valueName = valueNames[i];
						String value = comp.getValue(valueName);
						map.put(compName.concat(".").concat(valueName), value);
					}
				}
			}
			return map;
		} catch (Exception e) {
			e.printStackTrace();
			return map;
		} finally {
			closeQuietly(rs, stmt, null);
		}
	}

	/**
	 * Reads the design-time values of a case set from allcase_set_io. Types other than 3 and 4 are
	 * keyed by full name. Type-4 rows follow, with the text before the first dot removed, so
	 * "s1.id" becomes "id"; a leading dot keeps the name whole. Type-4 values overwrite earlier
	 * keys with the same name.
	 */
	private Map loadSetValues(Connection conn, String setName, TestCaseNode node, Integer projectId) {
		Statement stmt = null;
		ResultSet rs = null;
		HashMap map = new HashMap();
		String ldbName = describe(projectId);
		try {
			stmt = conn.createStatement();
			rs = stmt.executeQuery("select name, value from " + ldbName + ".allcase_set_io where " + "project_id="
					+ projectId + " " + "and set_name='" + setName + "' " + "and type !=" + 4 + " and type !=" + 3);
			while (rs.next()) {
				map.put(rs.getString(1), rs.getString(2));
			}
			rs.close();
			rs = stmt.executeQuery("select name, value from " + ldbName + ".allcase_set_io where " + "project_id="
					+ projectId + " " + "and set_name='" + setName + "' " + "and type =" + 4 + " ");
			while (rs.next()) {
				String name = rs.getString(1);
				String value = rs.getString(2);
				// The dot > 0 test keeps names that start with a dot unchanged.
				int dot = name.indexOf('.');
				if (dot > 0) {
					name = name.substring(dot + 1);
				}
				map.put(name, value);
			}
			return map;
		} catch (Exception e) {
			e.printStackTrace();
			return map;
		} finally {
			closeQuietly(rs, stmt, null);
		}
	}

	/**
	 * Applies a new state to a node in its suite's unqualified run tables and stores the node's
	 * results. Components on state 2 write their values to parent io rows; on states 2 and 3 they
	 * save test data. Case nodes pull type-1 values into "<node>.*" rows. Type-0 cases then
	 * evaluate checkpoints and write a caselog row; type-1 sets write caselog rows for their ready
	 * children. Errors are printed and swallowed, and there is no explicit commit.
	 */
	public void attachOption(TestNode node, int state, Integer projectId) {
		if (node.getSuite() == null) {
			return;
		}
		Statement stmt = null;
		Connection conn = null;
		ResultSet rs = null;
		try {
			conn = session.connection();
			stmt = conn.createStatement(ResultSet.TYPE_FORWARD_ONLY, ResultSet.CONCUR_UPDATABLE);
			// Type 2 is read as a ComponentNode and any other type as a TestCaseNode, so the type
			// must match the class.
			String runName = node.getType() == 2 ? ((ComponentNode) node).getRunName() : ((TestCaseNode) node).getRunName();
			String setName = node.getSuite().getKey();
			stmt.execute("update allrun_set set case_state=" + state + " where " + "project_id=" + projectId + " "
					+ "and runname='" + runName + "' " + "and set_name='" + setName + "' " + "and case_name='"
					+ node.getName() + "' ");
			stmt.execute("update allrun_set_dep set depend_state=" + state + " where " + "project_id=" + projectId
					+ " " + "and runname='" + runName + "' " + "and set_name='" + setName + "' " + "and depend='"
					+ node.getName() + "'");
			// Only state 3 (stored as failed) and state 2 (stored as passed) go on to store
			// results; other states only update the two state columns.
			if (state == 3 || state == 2) {
				if (node instanceof ComponentNode) {
					ComponentNode comp = (ComponentNode) node;
					if (state == 2) {
						for (Iterator it = node.getValueMap().entrySet().iterator(); it.hasNext();) {
							Map.Entry entry = (Map.Entry) it.next();
							stmt.executeUpdate("update allrun_set_io set value = '" + entry.getValue() + "' where "
									+ "project_id=" + projectId + " " + "and runname='" + runName + "' "
									+ "and set_name='" + setName + "' " + "and ((assign ='" + node.getName() + "."
									+ (String) entry.getKey() + "' " + "and type=" + 1 + ") " + "or (name='"
									+ node.getName() + "." + (String) entry.getKey() + "' " + "and type = " + 3
									+ ")) ");
						}
					}
					saveComResults(conn, runName, setName, comp.getTestData(), projectId);
					comp.clearTestData();
				} else if (node instanceof TestCaseNode) {
					TestCaseNode caseNode = (TestCaseNode) node;
					// The EXISTS clause keeps rows without a matching type-1 source from being set
					// to NULL.
					stmt.executeUpdate("update allrun_set_io a set value=(select value from allrun_set_io b where b.project_id="
							+ projectId + " " + "and b.runname='" + runName + "' " + "and b.set_name='" + setName
							+ "' " + "and b.type=" + 1 + " " + "and ((a.assign = CONCAT_WS('.','" + node.getName()
							+ "', b.name) " + "and a.type=" + 1 + ") " + "or (a.name=CONCAT_WS('.','"
							+ node.getName() + "',b.name) " + "and a.type=" + 3 + "))) " + "where "
							+ "exists (select 1 from allrun_set_io c " + "where " + "c.project_id=" + projectId + " "
							+ "and c.runname='" + runName + "' " + "and c.set_name='" + setName + "' " + "and c.type="
							+ 1 + " " + "and ((a.assign=CONCAT_WS('.','" + node.getName() + "',c.name) "
							+ "and a.type=" + 1 + ") " + "or (a.name=CONCAT_WS('.','" + node.getName()
							+ "',c.name) " + "and a.type=" + 3 + ")))");
					if (caseNode.getType() == 0) {
						int total = 0;
						int failed = 0;
						if (state == 2) {
							ExpressionEvaluator evaluator = new ExpressionEvaluator();
							rs = stmt.executeQuery("select name,assign,value from allrun_set_io where project_id="
									+ projectId + " " + "and runname='" + runName + "' " + "and set_name='" + setName
									+ "' " + "and type = " + 2 + " ");
							Map results = new HashMap();
							while (rs.next()) {
								try {
									String name = rs.getString(1);
									String assign = rs.getString(2);
									total++;
									// Each type-2 row's assign text is evaluated against the case
									// node, and the outcome is stored as "true" or "false" in
									// value.
									boolean passed = evaluator.evaluate(caseNode, assign);
									if (!passed) {
										failed++;
									}
									results.put(name, passed);
								} catch (SQLException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
							if (!results.isEmpty()) {
								for (Iterator it = results.entrySet().iterator(); it.hasNext();) {
									Map.Entry entry = (Map.Entry) it.next();
									String key = (String) entry.getKey();
									boolean booleanValue = (Boolean) entry.getValue();
									stmt.execute("update allrun_set_io set value = '" + booleanValue + "' "
											+ "where " + "project_id=" + projectId + " " + "and runname='" + runName
											+ "' " + "and set_name='" + setName + "' " + "and type=" + 2 + " "
											+ "and name = '" + key + "'");
								}
							}
						}
						caseNode.setCheckTotal(total);
						caseNode.setCheckFailed(failed);
						// Any failed checkpoint marks the node check-failed and writes case_state
						// 4 to the stored row too.
						if (failed > 0) {
							caseNode.setState(TestNode.STATE_CHECK_FAILED);
							stmt.execute("update allrun_set set case_state=4 where project_id=" + projectId + " "
									+ "and runname='" + runName + "' " + "and set_name='" + setName + "' "
									+ "and case_name='" + node.getName() + "' ");
						}
						deleteTestCase(conn, caseNode, projectId);
					} else if (caseNode.getType() == 1) {
						// Only children in STATE_READY get their input and checkpoint totals from
						// the row counts of their set and io tables.
						Enumeration en = caseNode.children();
						while (en.hasMoreElements()) {
							TestCaseNode child = (TestCaseNode) en.nextElement();
							if (child.getState() != TestNode.STATE_READY) {
								continue;
							}
							String childSetName = child.getSetName();
							String childIoName = child.getSetName() + "_io";
							rs = stmt.executeQuery("select count(*) from " + childSetName);
							if (rs != null && rs.next()) {
								child.resetInputCount(rs.getInt(1));
							}
							try {
								rs.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
							rs = stmt.executeQuery("select count(*) from " + childIoName);
							if (rs != null && rs.next()) {
								child.setCheckTotal(rs.getInt(1));
							}
							try {
								rs.close();
							} catch (Exception e) {
								e.printStackTrace();
							}
							deleteTestCase(conn, child, projectId);
						}
						return;
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(rs, stmt, conn);
		}
	}

	/**
	 * Sets finish to start plus duration on the allrun rows whose runtimetable equals root's run
	 * name. The start is cut out of its text by the dash positions, and the duration text uses 日,
	 * 时, 分 and 秒 after the day, hour, minute and second numbers. Example: "1日2时30分15秒" adds 1 day,
	 * 2 hours, 30 minutes and 15 seconds. It commits and then closes s2's connection.
	 */
	public void syncWithSession(TestCaseNode root, String duration, Session s2, Integer projectId) {
		String lastDate = "2009-09-10 10:51:38";
		String sql = "";
		PreparedStatement pst = null;
		Connection conn = s2.connection();
		sql = "select start from allrun where project_Id = " + projectId + " and runtimetable = '" + root.getRunName() + "'";
		try {
			pst = conn.prepareStatement(sql);
			ResultSet rs = pst.executeQuery();
			if (rs.next()) {
				lastDate = rs.getString(1);
			}
			// The slices assume "yyyy-MM-dd HH:mm:ss" text. The time slice takes the nine
			// characters after the day, including the leading space.
			String year = lastDate.substring(0, lastDate.indexOf("-"));
			String month = lastDate.substring(lastDate.indexOf("-") + 1, lastDate.lastIndexOf("-"));
			String day = lastDate.substring(lastDate.lastIndexOf("-") + 1, lastDate.lastIndexOf("-") + 3);
			String time = lastDate.substring(lastDate.lastIndexOf("-") + 3, lastDate.lastIndexOf("-") + 12);
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			java.util.Date d = new java.util.Date(month + "/" + day + "/" + year + time);

			// A unit found at index 0 is treated as absent, because only positions above 0 count.
			int doi = duration.indexOf("日") > 0 ? duration.indexOf("日") : 0;
			int hoi = duration.indexOf("时") > 0 ? duration.indexOf("时") : 0;
			int moi = duration.indexOf("分") > 0 ? duration.indexOf("分") : 0;
			int soi = duration.indexOf("秒") > 0 ? duration.indexOf("秒") : 0;

			int dd = 0;
			int hh = 0;
			int mm = 0;
			int ss = 0;

			// Each number is read from just after the previous unit up to its own unit, so the
			// earlier units must be present for the slices to line up.
			if (doi > 0) {
				dd = Integer.parseInt(duration.substring(0, doi).trim());
			}
			if (hoi > 0) {
				hh = Integer.parseInt(duration.substring(doi + 1, hoi).trim());
			}
			if (moi > 0) {
				mm = Integer.parseInt(duration.substring(hoi + 1, moi).trim());
			}
			if (soi > 0) {
				ss = Integer.parseInt(duration.substring(moi + 1, soi).trim());
			}
			// The printed time is the current moment, before the calendar is moved to the parsed
			// start.
			Calendar cal = Calendar.getInstance();
			System.out.println(sdf.format(cal.getTime()));
			cal.setTime(d);
			cal.add(Calendar.DATE, dd);
			cal.add(Calendar.HOUR, hh);
			cal.add(Calendar.MINUTE, mm);
			cal.add(Calendar.SECOND, ss);

			// The new finish is formatted at second precision.
			sql = "update allrun set finish = '" + sdf.format(cal.getTime()) + "' where project_Id = '" + projectId
					+ "' and runtimetable = '" + root.getRunName() + "'";
			pst = conn.prepareStatement(sql);
			pst.execute();
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();

		} finally {
			closeQuietly(null, pst, conn);
		}
	}

	/**
	 * Inserts the component's test data under the given set and case names: one allrun_set_err row
	 * per tag, one allrun_set_log row per name, and one allrun_set_img row per value, paired with
	 * its blob. setDate stores a SQL DATE, so only the day is kept. Errors are logged, not thrown,
	 * so callers still commit whatever rows were inserted.
	 */
	private void saveComResults(Connection conn, String caseName, String setName, TestDataSet result, Integer projectId) {

		String ldbName = this.describe(projectId);

		// A component with no collected data writes nothing.
		if (result == null) {
			return;
		}
		try {
			Date date = new Date(System.currentTimeMillis());

			String user = result.getOwner().getName();
			String[] checkLogs = result.getTags();
			int i = 0;
			PreparedStatement pst = conn.prepareStatement("insert into " + ldbName
					+ ".allrun_set_err values (?,?,?,?,?,?)");
			// A null array skips its table, but the other tables are still written.
			for (; checkLogs != null && i < checkLogs.length; i++) {
				pst.setInt(1, projectId);
				pst.setString(2, user);
				pst.setDate(3, date);
				pst.setString(4, checkLogs[i]);
				pst.setString(5, setName);
				pst.setString(6, caseName);
				pst.execute();
			}
			pst.close();

			String[] logs = result.getNames();
			i = 0;

			PreparedStatement logPst = conn.prepareStatement("insert into " + ldbName
					+ ".allrun_set_log values (?,?,?,?,?,?)");
			for (; logs != null && i < logs.length; i++) {
				logPst.setInt(1, projectId);
				logPst.setString(2, user);
				logPst.setDate(3, date);
				logPst.setString(4, logs[i]);
				logPst.setString(5, setName);
				logPst.setString(6, caseName);
				logPst.execute();
			}
			logPst.close();

			// images[i] is paired with bytes[i], so the blob array must be at least as long as the
			// value array.
			String[] images = result.getValues();
			byte[][] bytes = result.getBlobs();
			i = 0;

			PreparedStatement imgPst = conn.prepareStatement("insert into " + ldbName
					+ ".allrun_set_img values (?,?,?,?,?,?,?)");
			for (; images != null && i < images.length; i++) {
				imgPst.setInt(1, projectId);
				imgPst.setString(2, user);
				imgPst.setDate(3, date);
				imgPst.setString(4, images[i]);
				imgPst.setBytes(5, bytes[i]);
				imgPst.setString(6, setName);
				imgPst.setString(7, caseName);

				imgPst.execute();
			}

		} catch (Exception ex) {
			authLogger.error("log com result failed", ex);
		}
	}

	/**
	 * Sets the state of the allrun_roleuser row for this role and user after removing any "lv_" or
	 * "en_" prefix. It applies to every set name, since set_name is not filtered. roleName must
	 * not be null, errors are printed, and there is no explicit commit.
	 */
	public void setCounter(String roleName, String userName, int count, Integer projectId) {
		String ldbName = this.describe(projectId);
		Connection conn = null;
		PreparedStatement pst = null;
		if (roleName.startsWith("lv_") || roleName.startsWith("en_")) {
			roleName = roleName.substring(3);
		}

		if (userName != null && (userName.startsWith("lv_") || userName.startsWith("en_"))) {
			userName = userName.substring(3);
		}

		try {
			conn = session.connection();

			// record-independent: this update can move a user back to State 0, letting
			// createTaskInTx claim it again.
			String sql = "update " + ldbName + ".allrun_roleuser set state = ?"
					+ " where roleName = ? and userName = ?" + " and project_id= ? ";

			authLogger.debug("sql:" + sql);
			pst = conn.prepareStatement(sql);
			pst.setInt(1, count);
			pst.setString(2, roleName);
			pst.setString(3, userName);
			pst.setInt(4, projectId);

			pst.execute();

		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			closeQuietly(null, pst, conn);
		}
	}

	/**
	 * Counts allrun_caselog rows by state for the run named record.getOwner(), which listByFlag
	 * fills from runtimetable. Type-0 cases in states 0, 1 and 5 are pending, 2 success, 3 failed,
	 * 4 check-failed, and every row adds to the total. Example: 2 rows in state 0, 5 in state 2
	 * and 1 in state 3 give total 8, pending 2, success 5, failed 1.
	 */
	public RunStatistics buildReportInTx(TestRecord record, Connection conn, Integer projectId) throws Exception {
		Statement stmt = null;
		ResultSet rs = null;
		String sql = "";
		String ldbName = describe(projectId);
		RunStatistics result = new RunStatistics(record);

		try {
			sql = "select state,count(case_name) case_count from " + ldbName + ".allrun_caselog where "
					+ "project_id='" + projectId + "' " + "and runname='" + record.getOwner() + "' "
					+ "and type=" + 0 + " " + "group by state";

			result.setTotalCases(0);
			result.setPendingCases(0);
			result.setSuccessCases(0);
			result.setFailedCases(0);
			result.setCheckFailedCases(0);
			stmt = conn.createStatement();
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				int i = 0;
				// Each grouped row holds one state and its count, so the sums stay correct
				// whatever order the states come in.
				switch (rs.getInt("state")) {
				case 0:
				case 1:
				case 5:
					result.setPendingCases(result.getPendingCases() + rs.getInt("case_count"));
					break;
				case 2:
					result.setSuccessCases(result.getSuccessCases() + rs.getInt("case_count"));
					break;
				case 3:
					result.setFailedCases(result.getFailedCases() + rs.getInt("case_count"));
					break;
				case 4:
					result.setCheckFailedCases(result.getCheckFailedCases() + rs.getInt("case_count"));
					break;
				default:
					break;
				}
				result.setTotalCases(result.getTotalCases() + rs.getInt("case_count"));
			}
			rs.close();

			// Checkpoint totals are summed over every row type, and success is derived as total
			// minus failed.
			sql = "select sum(checkfailed) check_failed, sum(checktotal) check_total from " + ldbName
					+ ".allrun_caselog where " + "project_id='" + projectId + "' " + "and runname='" + record.getOwner()
					+ "' ";
			rs = stmt.executeQuery(sql);
			if (rs.next()) {
				result.setCheckpointFailed(rs.getInt("check_failed"));
				result.setCheckpointTotal(rs.getInt("check_total"));
				result.setCheckpointSuccess(result.getCheckpointTotal() - result.getCheckpointFailed());
			}
			rs.close();

			// Components (type 2) use the same buckets but have no check-failed bucket, so state 4
			// counts only toward the total.
			sql = "select state,count(case_name) case_count from " + ldbName + ".allrun_caselog where "
					+ "project_id='" + projectId + "' " + "and runname='" + record.getOwner() + "' "
					+ "and type=" + 2 + " " + "group by state";
			result.setComponentTotal(0);
			result.setComponentPending(0);
			result.setComponentSuccess(0);
			result.setComponentFailed(0);
			rs = stmt.executeQuery(sql);
			while (rs.next()) {
				int i = 0;
				switch (rs.getInt("state")) {
				case 0:
				case 1:
				case 5:
					result.setComponentPending(result.getComponentPending() + rs.getInt("case_count"));
					break;
				case 2:
					result.setComponentSuccess(result.getComponentSuccess() + rs.getInt("case_count"));
					break;
				case 3:
					result.setComponentFailed(result.getComponentFailed() + rs.getInt("case_count"));
					break;
				default:
					break;
				}
				result.setComponentTotal(result.getComponentTotal() + rs.getInt("case_count"));
			}

		} finally {
			closeQuietly(rs, stmt, null);
		}

		return result;
	}

	/**
	 * Builds the counts on the session connection and closes it afterward.
	 */
	public RunStatistics buildSummary(TestRecord record, Integer projectId) throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			return buildReportInTx(record, conn, projectId);
		} finally {
			closeQuietly(null, null, conn);
		}
	}

	/**
	 * Reads precomputed totals from the requirementlog table in the schema named by
	 * record.getOwner(). It uses the level -1 row if there is one, otherwise the row with level 0
	 * and rqid -1. Columns are read by position, 3 to 13. Checkpoint failures are derived as total
	 * minus success, and with no row all counts stay at their defaults.
	 */
	public RunStatistics buildReport(TestRecord record,Integer projectId) throws Exception {
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;

		RunStatistics result = new RunStatistics(record);

		try {
			conn = session.connection();
			String schemeName = record.getOwner();
			String logTb = schemeName + "." + "requirementlog";

			pst = conn.prepareStatement("select * from " + logTb + " where level = -1");
			rs = pst.executeQuery();
			if (rs.next()) {
				result.setTotalCases(rs.getInt(3));
				result.setPendingCases(rs.getInt(4));
				result.setSuccessCases(rs.getInt(5));
				result.setFailedCases(rs.getInt(6));
				result.setCheckFailedCases(rs.getInt(7));

				result.setCheckpointTotal(rs.getInt(8));
				result.setCheckpointSuccess(rs.getInt(9));
				result.setCheckpointFailed(result.getCheckpointTotal() - result.getCheckpointSuccess());

				result.setComponentTotal(rs.getInt(10));
				result.setComponentPending(rs.getInt(11));
				result.setComponentSuccess(rs.getInt(12));
				result.setComponentFailed(rs.getInt(13));
			} else {
				// The first result set is closed before the fallback query replaces pst.
				rs.close();
				pst = conn.prepareStatement("select * from " + logTb + " where level = 0 and rqid = -1");
				rs = pst.executeQuery();

				if (rs.next()) {
					result.setTotalCases(rs.getInt(3));
					result.setPendingCases(rs.getInt(4));
					result.setSuccessCases(rs.getInt(5));
					result.setFailedCases(rs.getInt(6));
					result.setCheckFailedCases(rs.getInt(7));

					result.setCheckpointTotal(rs.getInt(8));
					result.setCheckpointSuccess(rs.getInt(9));
					result.setCheckpointFailed(result.getCheckpointTotal() - result.getCheckpointSuccess());

					result.setComponentTotal(rs.getInt(10));
					result.setComponentPending(rs.getInt(11));
					result.setComponentSuccess(rs.getInt(12));
					result.setComponentFailed(rs.getInt(13));
				}
			}

		} finally {
			closeQuietly(rs, pst, conn);
		}

		return result;
	}

	/**
	 * Writes the case states for the listed sets with auto-commit off. A SQLException is rolled
	 * back and rethrown as an Exception carrying the message.
	 */
	public void saveList(List cases, Integer projectId) throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			recordCaseStates(conn, cases, projectId);
		} catch (SQLException ex) {
			ex.printStackTrace();
			try {
				conn.rollback();
			} catch (Exception e) {
			}

			throw new Exception("记录未执行用例数失败：" + ex.getMessage());

		} finally {
			closeQuietly(null, null, conn);
		}
	}

	/**
	 * For each listed set, writes caselog rows for its type-0 cases and collects its type-1
	 * sub-sets, then writes the set's own row. Sets not yet assigned are first copied with
	 * copyRunCases. It then recurses on the collected sub-sets, so the tree is handled level by
	 * level. setName must already be set by checkPermissionInTx, since startsWith(null) throws
	 * NullPointerException.
	 */
	protected void recordCaseStates(Connection conn, List cases, Integer projectId) throws Exception {
		TestNode tn = null;
		TestCaseNode rn = null;
		List nodes = new ArrayList();
		for (Iterator iter = cases.iterator(); iter.hasNext();) {
			rn = (TestCaseNode) iter.next();
			Enumeration en = rn.children();
			while (en.hasMoreElements()) {
				tn = (TestNode) en.nextElement();
				if (tn.getType() == 2) {
					continue;
				}
				if (tn.getType() == 0) {
					TestCaseNode pureCase = (TestCaseNode) tn;

					// Cases under this run's set prefix are skipped when they are in the list or
					// already passed or failed; all other cases get a caselog row.
					if (pureCase.getKey().startsWith(setName)
							&& (cases.contains(pureCase) || pureCase.getState() == TestNode.STATE_PASSED || pureCase.getState() == TestNode.STATE_FAILED)) {
						continue;
					}
					deleteTestCase(conn, pureCase, projectId);
					continue;
				}
				TestCaseNode setCase = (TestCaseNode) tn;

				// An assigned sub-set already in the list is skipped. Any other sub-set is queued,
				// so each one is processed once.
				if (setCase.isAssigned()) {
					if (cases.contains(setCase)) {
						continue;
					}
				} else {
					copyRunCases(conn, setCase, null, projectId);
				}
				nodes.add(setCase);
			}
			// The set's own row is written after its children have been handled.
			deleteTestCase(conn, rn, projectId);
		}
		// The recursion ends when a level yields no sub-sets.
		if (nodes.size() > 0) {
			recordCaseStates(conn, nodes, projectId);
		}
	}

	/**
	 * Runs applyParamsInTx on the session connection and closes the connection afterward.
	 */
	public void applyParams(TestCaseNode root, Map suite, CounterSet cs, Integer projectId) throws Exception {
		Connection conn = null;
		Statement stmt = null;

		try {
			conn = session.connection();
			applyParamsInTx(root, suite, cs,projectId, conn);
		}  finally {
			closeQuietly(null, stmt, conn);
		}
	}
	
	/**
	 * Adds the counts from buildReportData to cs. The success count (type-0 cases) goes to
	 * addRunCount and the error count (components) to addTotal. The name counts replace cs's name
	 * map, and each counted id gets an empty group.
	 */
	public void applyParamsInTx(TestCaseNode root, Map suite, CounterSet cs,
			Integer projectId, Connection conn) throws Exception{

		Statement stmt = null;
		try {
			stmt = conn.createStatement();
			StatisticsCounter sc = buildReportData(stmt, root, suite,projectId);

			// The counters only add to cs, so calling this for several roots accumulates their
			// totals.
			cs.addRunCount(sc.getSuccessCount());
			cs.addTotal(sc.getErrorCount());
			cs.setNameCountMap(sc.getNameCounts());
			for (Iterator it = sc.getIdCounts().keySet().iterator(); it.hasNext();) {
				cs.putEmptyGroup((Integer) it.next());
			}
		} finally {
			closeQuietly(null, stmt, null);
		}
	}

	/**
	 * Counts a set tree from its design-time tables (schema plus root.getSetName()) for root's
	 * key. Each component adds 1 to the error count, a name count unless blank, and an id count by
	 * the SuiteNode code stored in characters under its fk_com_id. Type-0 rows add 1 to the
	 * success count and recurse into allcase_set; other rows recurse into allset_set. Example: two
	 * cases with three components each give success 2 and error 6. Any exception becomes one
	 * generic Exception.
	 */
	private StatisticsCounter buildReportData(Statement stmt, TestCaseNode root,
			Map characters, Integer projectId) throws Exception {
		try {
			String ldbname = describe(projectId);
			String folderName = root.getSetName();

			String t = null;
			ResultSet atsRs;
			Vector childNodes;
			String name;
			int type;
			StringBuffer sb = new StringBuffer();
			sb.append("select case_type,case_role,table_name,case_clazz,set_Name");
			// fk_com_id is selected only from allcase_set, so component rows, which read column 6,
			// must come from that table.
			if("allcase_set".equals(folderName)) {
				sb.append(",fk_com_id");
			}
			sb.append(" from " + ldbname + "." + folderName + " where project_Id= " + projectId
					+ " and set_Name = '" + root.getKey()+"'");
			atsRs = stmt.executeQuery(sb.toString());
			childNodes = new Vector();
			StatisticsCounter sc = new StatisticsCounter();
			int successCount = 0;
			int errorCount = 0;
			while (atsRs != null && atsRs.next()) {
				type = atsRs.getInt(1);
				name = atsRs.getString(2);
				t = atsRs.getString(3);
				String set_name =  atsRs.getString(5);
				
				// rev holds the component's fk_com_id; characters must map that id to a SuiteNode
				// whose code parses as an Integer.
				if (type == 2) {
					int rev = atsRs.getInt(6);
					errorCount++;
					// some cases have an empty name
					if (name != null && !name.trim().equals("")) {
						sc.addNameCount(name, 1);
					}

					// Integer.valueOf(String) throws NumberFormatException on a non-numeric code,
					// which the catch below turns into the generic message.
					sc.addIdCount(Integer.valueOf(((SuiteNode) characters.get(Integer.valueOf(rev)))
							.getCode()), 1);
				} else {
					if(type==0) {
						successCount++;
						TestCaseNode tcn = new TestCaseNode();
						tcn.setTableName(t);
						tcn.setKey(t);
						tcn.setSetName("allcase_set");
						childNodes.add(tcn);
					}else {
						TestCaseNode tcn = new TestCaseNode();
						tcn.setTableName(t);
						tcn.setKey(t);
						tcn.setSetName("allset_set");
						childNodes.add(tcn);
					}
				}
			}
			atsRs.close();

			// Children are visited after the result set is closed, because the recursion reuses
			// the same statement.
			for (int m = 0; m < childNodes.size(); m++) {
				new StatisticsCounter();
				StatisticsCounter childSc = buildReportData(stmt, (TestCaseNode) childNodes.get(m), characters,projectId);
				successCount += childSc.getSuccessCount();
				errorCount += childSc.getErrorCount();
				sc.addAllNameCounts(childSc.getNameCounts());
				sc.addAllIdCounts(childSc.getIdCounts());
			}
			sc.setSuccessCount(successCount);
			sc.setErrorCount(errorCount);
			return sc;
			

		} catch (Exception e) {
			// The original exception and its message are dropped here.
			throw new Exception("数据加载异常！请确认各模块之间是否刷新");
		}
	}

	/**
	 * Maps each non-null MODULENAME of the project's components to a SuiteNode holding SCRIPTNAME
	 * as title and RUNNERID as kind. A later row with the same module replaces an earlier one, and
	 * the connection is closed afterward.
	 */
	public Map mapByKey(Integer projectId) throws Exception {
		Connection conn = null;
		PreparedStatement pst = null;
		ResultSet rs = null;
		String ldbn = this.describe(projectId);
		Map result = new HashMap();
		try {
			conn = session.connection();
			pst = conn.prepareStatement("select MODULENAME,SCRIPTNAME,RUNNERID from " + ldbn
					+ ".component where project_Id='" + projectId + "' and MODULENAME IS NOT NULL");
			rs = pst.executeQuery();
			while (rs.next()) {
				SuiteNode sn = new SuiteNode();
				sn.setTitle(rs.getString(2));
				sn.setKind(rs.getInt(3));
				result.put(rs.getString(1), sn);
			}
		} finally {

			closeQuietly(rs, pst, conn);
		}
		return result;
	}

	/**
	 * Maps the Integer pk_id of level-1 components with a module and script to a SuiteNode whose
	 * title is "<project>_<script>_<data>". For example, project 3, script "login" and data
	 * "users" give "3_login_users". DATANAME must not be null, since String.concat(null) throws.
	 * The caller's connection stays open.
	 */
	public Map mapByKeyInTx(Integer projectId, Connection conn) throws Exception {
		PreparedStatement pst = null;
		ResultSet rs = null;
		String ldbn = this.describe(projectId);
		Map map = new HashMap();
		try {
			pst = conn.prepareStatement("select pk_id,MODULENAME,SCRIPTNAME,RUNNERID,DATANAME from " + ldbn
					+ ".component where project_Id=" + projectId + " and level=1 and MODULENAME IS NOT NULL " + 
					"and SCRIPTNAME IS NOT NULL");
			rs = pst.executeQuery();
			while (rs.next()) {
				SuiteNode sn = new SuiteNode();
				String script = rs.getString(3);
				String data = rs.getString(5);
				
				sn.setTitle(projectId.toString().concat("_").concat(script).concat("_").concat(data));
				sn.setKind(rs.getInt(4));
				map.put(rs.getInt(1), sn);
			}
		} finally {

			closeQuietly(rs, pst, null);
		}
		return map;
	}

	/**
	 * Counts distinct case names in allset_set for one set. When type is "plan_set" (any case), it
	 * counts across all set tables that plan_set lists for that plan. Returns 0 on error.
	 */
	public int countDistinct(String setName, String type, Integer projectId) {
		Connection connection = null;
		int number = 0;
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			connection = session.connection();
	
			String sql = "";
			// The subquery lets one plan name stand for several set tables, each counted once per
			// distinct case name.
			if (type.equalsIgnoreCase("plan_set")) {
				sql = "select count(distinct CASE_NAME) from allset_set where " 
					+ "project_id='" + projectId + "' "+ 
				"and set_name in (select TABLE_NAME from plan_set where set_name=? " + 
						"and project_id='" + projectId + "')";
			} else {
				sql = "select count(distinct CASE_NAME) from allset_set where "
						+ "set_Name=? and project_id='" + projectId + "'";
			}
			statement = connection.prepareStatement(sql);
			statement.setString(1, setName);
			rs = statement.executeQuery();
			while (rs.next()) {
				number = rs.getInt(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(rs, statement, connection);
		}
		return number;
	}
	
	/**
	 * Same selection as countDistinct, but counts CASE_CLAZZ values without DISTINCT; under SQL
	 * rules rows whose class is NULL are not counted.
	 */
	public int countByPair(String setName, String type, Integer projectId) {
		Connection connection = null;
		int number = 0;
		PreparedStatement statement = null;
		ResultSet rs = null;
		try {
			connection = session.connection();

			String sql = "";
			if (type.equalsIgnoreCase("plan_set")) {
				sql = "select count(CASE_CLAZZ) from allset_set where " 
					+ "project_id='" + projectId + "' "+ 
				"and set_name in (select TABLE_NAME from plan_set where set_name=? " + 
						"and project_id='" + projectId + "')";
			} else {
				// Here setName is compared directly with set_Name instead of going through
				// plan_set.
				sql = "select count(CASE_CLAZZ) from allset_set where "
						+ "set_Name=? and project_id='" + projectId + "'";
			}
			statement = connection.prepareStatement(sql);
			statement.setString(1, setName);
			rs = statement.executeQuery();
			while (rs.next()) {
				number = rs.getInt(1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeQuietly(rs, statement, connection);
		}
		return number;
	}

	/**
	 * Sets depend_state for every dependency row on cpn in rootCase's set and run (unqualified
	 * table) and commits. Returns true. A SQLException is rolled back and rethrown as an
	 * Exception; other exceptions propagate.
	 */
	public boolean hasAccess(TestCaseNode rootCase, TestNode cpn, int option, Integer projectId)
			throws Exception {
		Connection conn = null;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
	
			/* set the dependency state of the component to the given option */
			String	
				sql = "update allrun_set_dep set depend_state=" + option + " where"
					+ " project_id='"+projectId+"' and depend=?"
					+ " and set_name=?"
					+ " and runname=?";
			PreparedStatement pst = conn.prepareStatement(sql);
			pst.setString(1, cpn.getName());
			pst.setString(2, rootCase.getKey());
			pst.setString(3, rootCase.getRunName());
			pst.executeUpdate();
			pst.close();
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
			try {
				if (conn != null) {
					conn.rollback();

				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}
			throw new Exception("初始化测试集失败:" + e.getLocalizedMessage());
		} finally {
			
			closeQuietly(null, null, conn);
		}
		return true;
	}

	/**
	 * Leaves dataSource and session null, so setSession must come before any session-based method.
	 */
	public RunDao() {
	}
	
	public static void main(String[] args) {
		RunDao dao = new RunDao();
		dao.syncWithSession(null, null, null, Integer.valueOf(1));
	}

	/**
	 * Closes in order: result set, statement, connection, skipping nulls. A SQLException from one
	 * close stops the later closes and is only printed.
	 */
	private void closeQuietly(ResultSet rs, Statement st, Connection conn) {
		try {

			if (rs != null) {
				rs.close();
			}
			if (st != null) {
				st.close();
			}

			if (conn != null) {
				conn.close();
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
		}
	}
	
	/**
	 * Builds the requirement rollup in allrun_RequirementLog for setName from type-0 caselog rows.
	 * It inserts one row per requirement id with its case count and summed counters, then updates
	 * the ready, success, failed and check-failed counts. Each row then gets its requirement's
	 * level. Example: with max level 2, rows at level 2 are summed into their parents at level 1,
	 * then level 1 into level 0, then level 0 into one level -1 row with rqid 0. Returns the max
	 * level, or -1 when it is missing or 0 or below.
	 */
	protected int buildRequirementSummary(Connection conn, String caseName, String setName, Integer projectId) throws SQLException,Exception{
		Statement st = null;
		ResultSet rs = null;
		String sql = "";
		int result = -1;
		try {
			
			String caseLog = describe(projectId) + ".allrun_CaseLog";
			String roLog = describe(projectId) + ".allrun_RequirementLog";
			String req = describe(projectId) + ".requirement";
			st = conn.createStatement();
			//先录入各需求直接相关的case的统计值
			sql = "insert into "+roLog+" select "+
				" project_Id, 0,"+
				"rqid,"+
				"count(*),0,0,0,"+
				"sum(checkfailed),sum(checkTotal),0,"+
				"sum(total),sum(ready),sum(success),sum(failed),'"+setName+"'"+
				" run_name from "+ caseLog +" where type="+0+
				" and project_Id= '"+projectId+"' and set_name='"+setName+"'"+
				" group by rqid order by rqid";
			// Positional insert: the selected values must follow the table's column order, with
			// level 0 as a placeholder until the level update below.
			st.executeUpdate(sql);
			// Each count update has an EXISTS guard, so requirement ids without cases in that
			// state keep the values from the insert instead of being overwritten.
			sql = "update "+roLog+" a set readyCase=" +
					"(select count(*) from "+caseLog+" b where a.rqid = b.rqid"+
					" and project_Id= '"+projectId+"' and set_name='"+setName+"'"+
					" and b.state = "+0+
					" and  b.type = "+0+")"+
					" where project_Id= '"+projectId+"' and set_name='"+setName+"'"+
					" and exists (select 1 from "+caseLog+" c where project_Id= '"+projectId+"' and set_name='"+setName+"'"+
					" and c.state = "+0+
					" and c.rqid = a.rqid and c.type = "+0+")";
			st.executeUpdate(sql);
			
			sql = "update "+roLog+" a set successCase=" +
					"(select count(*) from "+caseLog+" b where project_Id= '"+projectId+"' and set_name='"+setName+"'"+
					" and  a.rqid = b.rqid and b.state = "+2+
					" and  b.type = "+0+")"+
					" where project_Id= '"+projectId+"' and set_name='"+setName+"'"+
					" and exists (select 1 from "+caseLog+" c where project_Id= '"+projectId+"' and set_name='"+setName+"'"+
					" and c.state = "+2+
					" and c.rqid = a.rqid and c.type = "+0+")";
			st.executeUpdate(sql);
			
			// Failed counts include states 3 and 1.
			sql = "update "+roLog+" a set failedCase=" +
					"(select count(*) from "+caseLog+" b where project_Id= '"+projectId+"' and set_name='"+setName+"'"+
					" and a.rqid = b.rqid and b.state in ( " +
					3+","+1+")"+
					" and  b.type = "+0+")"+
					" where project_Id= '"+projectId+"' and set_name='"+setName+"'"+
					" and exists (select 1 from "+caseLog+" c where project_Id= '"+projectId+"' and set_name='"+setName+"'"+
					" and c.state in ("+3+","+1+")"+
					" and c.rqid = a.rqid and c.type = "+0+")";
			st.executeUpdate(sql);
			
			sql = "update "+roLog+" a set checkfailedCase=" +
					"(select count(*) from "+caseLog+" b where project_Id= '"+projectId+"' and set_name='"+setName+"'"+
					" and a.rqid = b.rqid and b.state = "+4+ 
					" and b.type = "+0+")"+
					" where project_Id= '"+projectId+"' and set_name='"+setName+"'"+
					" and exists (select 1 from "+caseLog+" c where project_Id= '"+projectId+"' and set_name='"+setName+"'"+
					" and c.state = "+4+
					" and c.rqid = a.rqid and c.type = "+0+")";
			st.executeUpdate(sql);
			
			// Levels come from the requirement table; rows with no matching requirement keep level
			// 0.
			sql = "update "+roLog+" a set level = (select level from "+req+" b where project_Id= '"+projectId+"' and " +
					" set_name='"+setName+"' and a.rqid = b.rqid) " +
					"where project_Id= '"+projectId+"' and set_name='"+setName+"' and exists (select 1 from "+req+" c where project_Id= '"+projectId+"' and " +
					" set_name='"+setName+"' and c.rqid = a.rqid)";
			st.execute(sql);
			
			// The deepest level decides how many rollup steps run.
			sql = "select max(level) from "+roLog+" where project_Id= '"+projectId+"' and set_name='"+setName+"'";
			rs = st.executeQuery(sql);
			
			int max;
			if(rs!=null&&rs.next()) {
				max = rs.getInt(1);
				result = max;
			}else {
				return -1;
			}
		
			// A maximum of 0 or below means no hierarchy to roll up, so no summary rows are added
			// and updateRunStateInDb stores -1.
			if(result<=0) {
				return -1;
			}
			// 汇总统计
			do{
				// The loop test (max--)>0 checks before decrementing. Starting at 2, the body runs
				// with 2, then 1, then 0, and then stops.
				if(max>0) {
					sql = "insert into "+roLog+" select a.project_Id,"+
					(max-1)+" level,b.parent_id rqid,"+
					"sum(totalCase),sum(readyCase),sum(successCase),sum(failedCase),sum(checkfailedCase),"+
					"sum(checkTotal),sum(checkFailed),sum(totalCom),sum(readyCom),sum(successCom),sum(failedCom),"+
					"'"+setName+"' set_name "+
					" from "+roLog+" a,"+req+" b where a.project_id= '"+projectId+"' and a.set_name='"+setName+"' and a.level = "+max+" and "+
					" a.rqid = b.rqid group by level,rqid order by level,rqid";
				}else {
					// The last step, at level 0, sums all top rows into one level -1 row with rqid
					// 0, the overall total.
					sql = "insert into "+roLog+" select a.project_Id,-1 level,0 rqid,"+
					"sum(totalCase),sum(readyCase),sum(successCase),sum(failedCase),sum(checkfailedCase),"+
					"sum(checkTotal),sum(checkFailed),sum(totalCom),sum(readyCom),sum(successCom),sum(failedCom),"+
					"'"+setName+"' set_name "+
					" from "+roLog+" a where a.project_Id= '"+projectId+"' and a.set_name='"+setName+"' and a.level = "+max+
					" group by level order by level";
				}
				st.executeUpdate(sql);
			}while((max--)>0);
			
		} finally {
			closeQuietly(rs, st, null);
		}
	 
		return result;
	}

	public void reset(String name) {
		
	}

}
