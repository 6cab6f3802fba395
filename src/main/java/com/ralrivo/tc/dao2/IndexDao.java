/*
 * Keeps a per-project counter for each of two names, "set" and "run", in the arcsysindex table,
 * and hands out the next value or steps it back. nextIndex and decrementIndex do the SQL work on a
 * connection the caller supplies, and the public get/decrement wrappers pick the counter name. The
 * InTx variants instead take a JDBC connection from the Hibernate session, so setSession must be
 * called first or they fail with a NullPointerException. They commit and then close that
 * connection. Every counter method is synchronized on the instance, so read-then-write cycles
 * through one IndexDao object never interleave.
 */
package com.ralrivo.tc.dao2;

import com.ralrivo.tc.dao.AbstractDao;
import com.ralrivo.tc.dao.TableNames;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

import javax.sql.DataSource;

import org.hibernate.Session;

public class IndexDao extends AbstractDao implements TableNames {
	protected DataSource dataSource = null;

	public void clearSet(String project_Id) {
		
	}

	public void clearRun(String project_Id) {
		
	}
	
	/**
	 * Source of connections for the InTx methods only; nothing in this class sets it except
	 * setSession.
	 */
	protected Session session = null;

	public void setSession(Session session) {
		this.session = session;
	}

	public IndexDao() {
		super();
	}

	// Runs a parameterized statement, binding the values in order.
	private static void executeWithParams(Connection conn, String sql, Object... params) throws SQLException {
		try (PreparedStatement ps = conn.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				ps.setObject(i + 1, params[i]);
			}
			ps.execute();
		}
	}

	/**
	 * Returns the counter's next value and stores it. The first call for a pair creates the row
	 * and returns 0. After that, a stored 4 returns 5 and the row becomes 5. Any SQLException
	 * yields -1 after the stack trace is printed, so callers must treat -1 as failure rather than
	 * as an index.
	 */
	protected synchronized int nextIndex(String name, Connection conn,String project_Id) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int result;
		try {
			String sql = "select idx from arcsysindex where project_Id=? and name = ?";
			System.out.println("sql:" + sql);
			stmt = conn.prepareStatement(sql);
			stmt.setString(1, project_Id);
			stmt.setString(2, name);
			rs = stmt.executeQuery();
			// No row means this (project, name) counter has never been used; it starts at 0 rather
			// than 1.
			if (rs == null || !rs.next()) {
				result = 0;
				// The insert names no columns, so it relies on the table's column order: project
				// id first, name second, counter third.
				sql = "insert into arcsysindex values (?,?,0)";
				System.out.println("sql:" + sql);
				executeWithParams(conn, sql, project_Id, name);
			} else {
				result = rs.getInt(1) + 1;
				sql = "update arcsysindex set idx = ? where project_Id = ? and name = ?";
				System.out.println("sql:" + sql);
				executeWithParams(conn, sql, result, project_Id, name);
			}
			return result;

		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return -1;
		} finally {
			// Each close sits in its own try so that a failure closing the result set still lets
			// the statement close. If prepareStatement failed, stmt is null; the resulting
			// exception is swallowed here.
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Steps the counter back by one. A missing row is left alone. A row already at 0 is deleted,
	 * so the next nextIndex call recreates it and again returns 0. For example, 3 becomes 2. SQL
	 * errors are printed only, so callers cannot tell whether anything changed.
	 */
	protected synchronized void decrementIndex(String name, Connection providedConn,String project_Id) {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String sql = "select idx from arcsysindex where  project_Id = ? and name = ?";
			System.out.println("sql:" + sql);
			stmt = providedConn.prepareStatement(sql);
			stmt.setString(1, project_Id);
			stmt.setString(2, name);
			rs = stmt.executeQuery();
			if (rs != null && rs.next()) {
				int result = rs.getInt(1);
				if (result == 0) {
					sql = "delete from arcsysindex where project_Id = ? and  name = ?";
					System.out.println("sql:" + sql);
					executeWithParams(providedConn, sql, project_Id, name);
				} else {
					sql = "update arcsysindex set idx = ? where project_Id = ? and name = ?";
					System.out.println("sql:" + sql);
					executeWithParams(providedConn, sql, result - 1, project_Id, name);
				}
			}
		} catch (SQLException sqle) {
			sqle.printStackTrace();

		} finally {
			try {
				if (rs != null) {
					rs.close();
				}
			} catch (Exception e) {
			}
			try {
				stmt.close();
			} catch (Exception e) {
			}
		}
	}

	public IndexDao(DataSource rserver) {
		dataSource = rserver;
	}

	public synchronized String getConsoleName() {
		return "ARConsole";
	}

	/**
	 * Works inside whatever transaction the caller's connection is in; committing is left to the
	 * caller.
	 */
	public synchronized int getSetIndex(Connection conn,String project_Id) {
		return nextIndex("set", conn,project_Id);
	}

	public synchronized void decrementSetIndex(Connection conn,String project_Id) {
		decrementIndex("set", conn,project_Id);
	}

	public synchronized int getRunIndex(Connection conn,String project_Id) {
		return nextIndex("run", conn,project_Id);
	}

	public synchronized void decrementRunIndex(Connection conn,String project_Id) {
		decrementIndex("run", conn,project_Id);
	}

	public String getPlanSetName() {
		return "plan_set";
	}

	public String getAllSetName() {
		return "allset_set";
	}

	/**
	 * Turns auto-commit off so the select and the insert or update are committed together by the
	 * single commit below. Whether the step succeeded or failed, the connection is closed in
	 * finally. A -1 from nextIndex is still committed and returned unchanged.
	 */
	protected synchronized int nextIndexInTx(String name,String project_Id) {
		Connection conn = null;
		int result = 0;
		try {
			conn = session.connection();
			conn.setAutoCommit(false);
			result = nextIndex(name, conn,project_Id);
			conn.commit();
			return result;
		} catch (SQLException sqle) {
			sqle.printStackTrace();
			return -1;
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Unlike nextIndexInTx, this leaves the connection's auto-commit setting as the session
	 * supplied it before committing and closing.
	 */
	protected synchronized void decrementIndexInTx(String name,String project_Id) {
		Connection conn = null;
		try {
			conn = session.connection();
			decrementIndex(name, conn,project_Id);
			conn.commit();
		} catch (SQLException sqle) {
			sqle.printStackTrace();
		} finally {
			try {
				if (conn != null) {
					conn.close();
				}
			} catch (Exception e) {
			}
		}
	}

	public synchronized int getSetIndexInTx(String project_Id) {
		return nextIndexInTx("set",project_Id);
	}

	public synchronized void decrementSetIndexInTx(String project_Id) {
		decrementIndexInTx("set",project_Id);
	}

	public synchronized int getRunIndexInTx(String project_Id) {
		return nextIndexInTx("run",project_Id);
	}

	public synchronized void decrementRunIndexInTx(String project_Id) {
		decrementIndexInTx("run",project_Id);
	}

	/**
	 * This method and every later one in the class ignore their arguments and either return 0 or
	 * have an empty body.
	 */
	public int getRunCount(String arg) {
		return 0;
	}

	public int loadSetCount(Connection conn, String project_Id) {
		return 0;
	}

	public int loadRunCount(Connection conn, String project_Id) {
		return 0;
	}

	public int countSets(String project_Id) {
		return 0;
	}

	public int countRunsInTx(String project_Id, Connection conn) {
		return 0;
	}

	public int countSetsInTx(String project_Id, Connection conn) {
		return 0;
	}

	public int queryMaxIndex(Connection conn, String project_Id) {
		return 0;
	}

	public int queryMinIndex(String project_Id, Connection conn) {
		return 0;
	}

	public int queryCurrentIndex(String project_Id, Connection conn) {
		return 0;
	}

	public int countRows(String project_Id, String key, Connection conn) {
		return 0;
	}

	public int existsIndex(String project_Id, Connection conn) {
		return 0;
	}

	public void saveHistory(String project_Id, String key, int index, Connection conn, int boolVal) throws SQLException {
		
	}

	public int findIndex(String name, Connection conn) {
		return 0;
	}

	public int loadIndexValue(String project_Id, Connection conn) {
		return 0;
	}

	public int queryIndexAt(String project_Id, int index, Connection conn, String key) {
		return 0;
	}

	public int findRow(String project_Id, int index) {
		return 0;
	}

	public int countRowsAt(String project_Id, int operation, int amount) {
		return 0;
	}

	public void bulkIndexUpdate(String project_Id, String key, int index, List list, int boolVal) throws SQLException {
		
	}

	public void saveListHistory(String project_Id, int index, List list, int offset) throws SQLException {
		
	}

	public void logHistory(String project_Id, String key, int index, int value) throws SQLException {
		
	}

	public void saveListHistoryTx(Connection conn, String project_Id, int index, List list, int offset) throws SQLException {
		
	}

	public int findRowAt(String project_Id, int minIndex, int maxIndex, Connection conn) {
		return 0;
	}
}
