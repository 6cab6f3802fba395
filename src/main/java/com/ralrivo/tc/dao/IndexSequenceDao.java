/*
 * Keeps per-project named counters in the arcsysindex table of the schema given by
 * describe(projectId), handing out next numbers for sets, runs, plans and more, and writes rows to
 * tc_delete_history. Each counter step selects idx, then updates it, or inserts a row when none
 * exists, with the project id written into the SQL and the counter name bound as a parameter.
 * Methods taking a Connection mostly leave the commit to the caller, while countRowsAt, findRow,
 * nextIndexTx, decrementIndexTx, nextIndexWithSession, logHistory and saveListHistory use a
 * Hibernate session and commit themselves. All counter methods except findRowAt are synchronized
 * on the instance.
 */
package com.ralrivo.tc.dao;

import com.hibernate.sessionfactory.HibernateSessionFactory;
import com.ixvavex.testcenter.util.CommonUtils;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class IndexSequenceDao extends AbstractDao implements TableNames {
	
	public void ignoreMessage(String s) {
		
	}

	public void ignoreTrace(String s) {
		
	}
	
	
	protected javax.sql.DataSource dataSource = null;
	
	/**
	 * Set through setSession and read only by nextIndexTx and decrementIndexTx, so setSession must
	 * come before them; the other methods that need a session open a local one through
	 * openSession.
	 */
	protected Session session = null;
	
	public void setSession(Session session) {
		this.session = session;
	}
	
	public IndexSequenceDao() {
		super();
	}
	
	/**
	 * Rewritten with the current project's schema on each call to nextIndex, nextIndexByStep and
	 * decrementIndex; findRowAt and findRow use a local of the same name instead.
	 */
	private String schemaName = null;
	Logger logger = Logger.getLogger(IndexSequenceDao.class);
	
	/**
	 * 取得 arcsysindex 表中与名称和项目ID对应行的下一个 idx 值：
	 * 该行存在时 idx 加 1 后返回，否则插入 idx 为 1 的新行并返回 1。
	 */
	protected synchronized int nextIndex(String name, Connection connection, String schemaPrefixId) {
		ResultSet resultSet = null;
		int index, projectId;
		PreparedStatement st = null, st2 = null;
		String query = "";
		
		try {
			// A non-numeric schemaPrefixId throws NumberFormatException, which the SQLException
			// handler does not catch, so it escapes instead of yielding -1.
			projectId = Integer.parseInt(schemaPrefixId);
			schemaName = describe(projectId);
		
			query = "select idx from " + schemaName + ".arcsysindex where project_Id="+projectId
				+ " and name = ?";
			
			logger.debug(query);
			st = connection.prepareStatement(query);
			st.setString(1, name);
			resultSet = st.executeQuery();
			
			if (resultSet != null && resultSet.next()) {
				index = resultSet.getInt(1);
				
				// The pre-increment makes the stored and returned values equal: a row at 41 is set
				// to 42 and 42 is returned; nothing is committed here.
				query = "update " + schemaName + ".arcsysindex set idx = " 
					+ ++index + " where project_Id = " + projectId + " and name = ?";
				logger.debug(query);
				
				st2 = connection.prepareStatement(query);
				st2.setString(1, name);
				st2.execute();
				return index;
			}
			else {
				// With no column list, the three values must follow the table's column order of
				// project id, name and idx.
				query = "insert into " + schemaName + ".arcsysindex values (" + projectId + ",?,1)";
				logger.debug(query);
				st2 = connection.prepareStatement(query);
				st2.setString(1, name);
				st2.execute();
				return 1;
			}
		
		} catch (SQLException e) {
			// -1 is how callers learn of the failure; the stack trace is printed and nothing is
			// thrown.
			e.printStackTrace();
			return -1;
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();	
				}
			} catch (Exception ignore) {}
			try {
				st.close();
			} catch (Exception e2) {}
			try {
				if (st2 != null) {
					st2.close();
				}
			} catch (Exception e2) {}
		}
		
	}
	
	/**
	 * Reserves a block of step values and returns its first. With idx at 10 and step 5 the row
	 * becomes 15 and 11 is returned, so the caller owns 11 to 15; with no row, idx is inserted as
	 * step and 1 is returned. Only the insert path commits.
	 */
	protected synchronized int nextIndexByStep(String name, int step, Connection connection, String schemaPrefixId) {
		ResultSet resultSet = null;
		int index, projectId;
		PreparedStatement st = null, st2 = null;
		String query = "";
		
		try {
			projectId = Integer.parseInt(schemaPrefixId);
			schemaName = describe(projectId);
		
			query = "select idx from " + schemaName + ".arcsysindex where project_Id="+projectId
				+ " and name = ?";
			
			logger.debug(query);
			st = connection.prepareStatement(query);
			st.setString(1, name);
			resultSet = st.executeQuery();
			
			if (resultSet != null && resultSet.next()) {
				index = resultSet.getInt(1);
				
				query = "update " + schemaName + ".arcsysindex set idx = " 
					+ (index + step) + " where project_Id = " + projectId + " and name = ?";
				logger.debug(query);
				
				st2 = connection.prepareStatement(query);
				st2.setString(1, name);
				st2.execute();
				return index+1;
			}
			else {
				query = "insert into " + schemaName + ".arcsysindex values (" + projectId + ",?,"+step+")";
				logger.debug(query);
				st2 = connection.prepareStatement(query);
				st2.setString(1, name);
				st2.execute();
				// This commit ends the caller's whole transaction on this connection, not just the
				// insert.
				connection.commit();
				return 1;
			}
		
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();	
				}
			} catch (Exception ignore) {}
			try {
				st.close();
			} catch (Exception e2) {}
			try {
				if (st2 != null) {
					st2.close();
				}
			} catch (Exception e2) {}
		}
	}
	

	/**
	 * Runs findRowAt in a session of its own with autocommit off, commits, and returns the first
	 * of the step values reserved, or -1 on failure.
	 */
	public synchronized int countRowsAt(String name, int step, int projectId) {
		ResultSet resultSet = null;
		int index;
		Statement st = null;
		Connection connection = null;
		Session session = null;
		try {
			session = openSession();
			connection = session.connection();
			connection.setAutoCommit(false);
			index = findRowAt(name, step, projectId, connection);
			connection.commit();
			return index;
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		} finally {
			try {
				if (resultSet != null) {resultSet.close();	}
				if (st != null) {st.close();}
				if (connection != null) {  
					releaseResources(session, connection);
				}
			} catch (Exception e2) {}
		}
	}

	/**
	 * Same block reservation as nextIndexByStep, but takes the project id as an int, keeps the
	 * schema name local and is not synchronized; countRowsAt calls it under its own lock.
	 */
	public int findRowAt(String name, int step, int projectId, Connection connection) {
		ResultSet resultSet = null;
		int index;
		PreparedStatement st = null, st2 = null;
		String query = "";
		try {
			String schemaName = describe(projectId);
		
			query = "select idx from " + schemaName + ".arcsysindex where project_Id="+projectId+ " and name = ?";
			
			logger.debug(query);
			st = connection.prepareStatement(query);
			st.setString(1, name);
			resultSet = st.executeQuery();
			
			if (resultSet != null && resultSet.next()) {
				index = resultSet.getInt(1);
				query = "update " + schemaName + ".arcsysindex set idx = " + (index + step) + " where project_Id = " + projectId + " and name = ?";
				logger.debug(query);
				
				st2 = connection.prepareStatement(query);
				st2.setString(1, name);
				st2.execute();
				return index+1;
			}
			else {
				query = "insert into " + schemaName + ".arcsysindex values (" + projectId + ",?,"+step+")";
				logger.debug(query);
				st2 = connection.prepareStatement(query);
				st2.setString(1, name);
				st2.execute();
				connection.commit();
				return 1;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		} finally {
			try {
				if (resultSet != null) { resultSet.close(); }
				if (st != null) { st.close(); }
				if (st2 != null) { st2.close(); }
			} catch (Exception e2) { }
		}
	}

	/**
	 * Advances the named counter by one in a session of its own and commits in both branches, so
	 * the value is stored before it is returned; -1 means a SQL error.
	 */
	public synchronized int findRow(String name, int projectId) {
		ResultSet resultSet = null;
		int index;
		PreparedStatement st = null, st2 = null;
		String query = "";
		Connection connection = null;
		Session session = null;
		try {
			String schemaName = describe(projectId);
			
			logger.debug("获取bugNewId.........当前线程 ID 是："+Thread.currentThread().getName()+" | 当前时间  ID 是："+new Date().getTime());
			
			session = openSession();
			
			connection = session.connection();
			
			query = "select idx from " + schemaName + ".arcsysindex where project_Id="+projectId+ " and name = ?";
			st = connection.prepareStatement(query);
			st.setString(1, name);
			resultSet = st.executeQuery();
			
			if (resultSet != null && resultSet.next()) {
				index = resultSet.getInt(1);
				query = "update " + schemaName + ".arcsysindex set idx = " + (++index) + " where project_Id = " + projectId+ " and name = ?";
				st2 = connection.prepareStatement(query);
				st2.setString(1, name);
				st2.execute();
				connection.commit();
				return index;
			}
			else {
				query = "insert into " + schemaName + ".arcsysindex values (" + projectId + ",?,1)";
				st2 = connection.prepareStatement(query);
				st2.setString(1, name);
				st2.execute();
				connection.commit();
				return 1;
			}
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();
				}
				if (st2 != null) {
					st2.close();
				}
				if (st != null) {
					st.close();
				}
				releaseResources(session, connection);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Steps the named counter back by one on the caller's connection without committing: a row at
	 * 3 becomes 2, a row at 0 is deleted so the next nextIndex recreates it at 1, and with no row
	 * nothing changes.
	 */
	protected synchronized void decrementIndex(String name, Connection connection, String schemaPrefixId) {
		ResultSet resultSet = null;
		int index, projectId;
		PreparedStatement st = null, st2 = null;
		String query = "";
		
		try {
			projectId = Integer.parseInt(schemaPrefixId);
			schemaName = describe(projectId);
		
			query = "select idx from " + schemaName + ".arcsysindex where  project_Id = "+projectId+" and name = ?";
			
			logger.debug(query);
			st = connection.prepareStatement(query);
			st.setString(1, name);
			resultSet = st.executeQuery();
			
			if (resultSet != null && resultSet.next()) {
				index = resultSet.getInt(1);	
	
				if (index == 0) {
					query = "delete from " + schemaName + ".arcsysindex where project_Id = " + projectId + " and  name = ?";
					logger.debug(query);

					st2 = connection.prepareStatement(query);
					st2.setString(1, name);
					st2.execute();
				}
				else {
					query = "update " + schemaName + ".arcsysindex set idx = " + --index + " where project_Id = " + projectId + " and name = ?";
					logger.debug(query);

					st2 = connection.prepareStatement(query);
					st2.setString(1, name);
					st2.execute();
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (resultSet != null) {
					resultSet.close();	
				}
			} catch (Exception ignore) {}
			try {
				st.close();
			} catch (Exception e2) {}
			try {
				if (st2 != null) {
					st2.close();
				}
			} catch (Exception e2) {}
		}
		
	}
	
	/**
	 * Inserts one tc_delete_history row on the caller's connection with no pk_id and no commit; a
	 * null userName is stored as "nouser". A SQLException from the insert is only logged at info
	 * level, though closing the statement can still throw.
	 */
	public void saveHistory(String userName, String name, int module, Connection connection, int projectId) throws SQLException {
		PreparedStatement st = null;
		String query = "insert into "+describe(projectId)+".tc_delete_history (project_Id,module,name,created_user,created_date) values (?,?,?,?,?)";
		String createdUser = (userName==null) ? "nouser" : userName;
		try {
			st = connection.prepareStatement(query);
			st.setInt(1, projectId);
			st.setInt(2, module);
			st.setString(3, name);
			st.setString(4, createdUser);
			st.setString(5, CommonUtils.currentDateTimeString());
			st.execute();
		}catch(SQLException e) {
			logger.info(e.getMessage());
		} finally {
			st.close();
		}
	}
	
	public void logHistory(String userName, String name, int module, int projectId) throws SQLException {
		PreparedStatement st = null;
		Session session = null;
		Connection connection = null;
		// findRow commits and releases its own session before this method opens the one below, so
		// the key is taken in a separate transaction from the insert.
		int pkId = findRow("tc_delete_history", projectId);
		String query = "insert into "+describe(projectId)
				+".tc_delete_history (pk_id,project_Id,module,name,created_user,created_date) values (?,?,?,?,?,?)";
		String createdUser = (userName==null) ? "nouser" : userName;
		
		try {
			session = openSession();
			connection = session.connection();
			st = connection.prepareStatement(query);
			st.setInt(1, pkId);
			st.setInt(2, projectId);
			st.setInt(3, module);
			st.setString(4, name);
			st.setString(5, createdUser);
			st.setString(6, CommonUtils.currentDateTimeString());
			st.execute();
			connection.commit();
		}catch(SQLException e) {
			// On failure the insert is rolled back, but the counter advance that findRow committed
			// stays, leaving that key unused.
			connection.rollback();
			logger.info(e.getMessage());
		} finally {
			if(st!=null) {
				st.close();
			}
			releaseResources(session, connection);
		}
	}
	
	public void saveListHistory(String userName, int module, List names, int projectId) throws SQLException {
		// countRowsAt reserves names.size() keys in its own committed transaction and returns the
		// first: with the counter at 40 and three names it moves to 43 and returns 41, and the
		// rows get 41, 42 and 43. An empty list passes step 0, leaving an existing counter
		// unchanged.
		int nextId = countRowsAt("tc_delete_history", names.size(), projectId);
		Session session = null;
		Connection connection = null;
		PreparedStatement st = null;
		String query = "insert into "+describe(projectId)
				+".tc_delete_history (pk_id,project_Id,module,name,created_user,created_date) values (?,?,?,?,?,?)";
		String createdUser = (userName==null) ? "nouser" : userName;
		try {
			session = openSession();
			connection = session.connection();
			st = connection.prepareStatement(query);
			int i=1;
			Iterator iter = names.iterator();
			while(iter.hasNext()) {
				st.setInt(1, nextId++);
				st.setInt(2, projectId);
				st.setInt(3, module);
				st.setString(4, (String)iter.next());
				st.setString(5, createdUser);
				st.setString(6, CommonUtils.currentDateTimeString());
				st.addBatch();
				// Every hundredth row sends the batch; the executeBatch after the loop sends the
				// rest, so 250 names go out as 100, 100 and 50.
				if(i%100==0) {
					//成批更新
					st.executeBatch();
				}
				i++;
			}
			st.executeBatch();
			connection.commit();
		}catch(SQLException e) {
			// Keys reserved by countRowsAt are not given back by this rollback.
			connection.rollback();;
			logger.info(e.getMessage());
		} finally {
			if(st!=null) {
				st.close();
			}
			releaseResources(session, connection);
		}
	}
	
	/**
	 * Batch form of saveHistory on the caller's connection with the same hundred-row batching:
	 * rows get no pk_id and nothing is committed, but a SQLException is logged and rethrown.
	 */
	public synchronized void saveListHistoryTx(Connection connection, String userName, int module, List names, int projectId) throws SQLException {
		PreparedStatement st = null;
		String query = "insert into "+describe(projectId)
			+".tc_delete_history (project_Id,module,name,created_user,created_date) values (?,?,?,?,?)";
		String createdUser = (userName==null) ? "nouser" : userName;
		
		try {
			st = connection.prepareStatement(query);
			int i=1;
			Iterator iter = names.iterator();
			while(iter.hasNext()) {
				st.setInt(1, projectId);
				st.setInt(2, module);
				st.setString(3, (String)iter.next());
				st.setString(4, createdUser);
				st.setString(5, CommonUtils.currentDateTimeString());
				st.addBatch();
				if(i%100==0) {
					//成批更新
					st.executeBatch();
				}
				i++;
			}
			st.executeBatch();
		}catch(SQLException e) {
			logger.info(e.getMessage());
			throw e;
		} finally {
			if(st!=null) {
				st.close();
			}
		}
	}
	
	public IndexSequenceDao(javax.sql.DataSource dataSource) {
		this.dataSource = dataSource;
	}
	
	public synchronized String getAppName() {
		return "ARConsole";
	}

	/**
	 * This and the wrappers after it fix the counter name, here "set", and leave the commit to the
	 * caller; decrementSetIndex and decrementRunIndex step back the same rows that nextSetIndex
	 * and nextRunIndex advance.
	 */
	public synchronized int nextSetIndex(Connection connection, String projectIdObj) {
		return nextIndex("set", connection, projectIdObj);
	}

	public synchronized int nextAllCaseIndex(Connection connection, String projectIdObj) {
		return nextIndex("allcase", connection, projectIdObj);
	}

	public synchronized int nextPlanIndex(Connection connection, String projectIdObj) {
		return nextIndex("testplan", connection, projectIdObj);
	}

	public synchronized int nextAllSetIndex(Connection connection, String projectIdObj) {
		return nextIndex("allset", connection, projectIdObj);
	}
	
	public synchronized void decrementSetIndex(Connection connection, String projectIdObj) {
		decrementIndex("set", connection, projectIdObj);
	}
	
	public synchronized int nextRunIndex(Connection connection, String projectIdObj) {
		return nextIndex("run", connection, projectIdObj);
	}
	
	public synchronized void decrementRunIndex(Connection connection, String projectIdObj) {
		decrementIndex("run", connection, projectIdObj);
	}
	
	public void acceptId(Integer id) {
		
	}

	/**
	 * Returns "plan_set", as getAllSetSetKey returns "allset_set"; these differ from the counter
	 * names "testplan" and "allset" used by nextPlanIndex and nextAllSetIndex.
	 */
	public String getPlanSetKey() {
		return TestCenterConstants.PLAN_SET_NAME;
	}

	public String getAllSetSetKey() {
		return TestCenterConstants.ALLSET_SET_NAME;
	}

	/**
	 * Uses the session field, so setSession must have set it first; the connection is closed
	 * afterwards.
	 */
	protected synchronized int nextIndexTx(String name, String projectIdObj) {
		Connection connection = null;
		int result = 0;
		try {
			connection = session.connection();
			connection.setAutoCommit(false);
			result = nextIndex(name, connection, projectIdObj);
			connection.commit();
			return result;
		} catch (SQLException e) {
			e.printStackTrace();
			// -1 comes back when setAutoCommit or commit throws, and is also passed through from a
			// failed nextIndex.
			return -1;
		} finally {
			try {
				// Only the connection is closed; the session field stays as set.
				if(connection != null)
					connection.close();
			} catch (Exception ignore) {
			}
		}
	}
	
	/**
	 * Like nextIndexTx for decrementIndex, but leaves autocommit as the connection has it;
	 * failures are only printed.
	 */
	protected synchronized void decrementIndexTx(String name, String projectIdObj) {
		Connection connection = null;
		try {
			connection = session.connection();
			decrementIndex(name, connection, projectIdObj);
			connection.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if(connection != null)
					connection.close();
			} catch (Exception ignore) {
			}
		}
	}

	/**
	 * Advances the named counter by one and commits; releaseResources then runs in every case, and
	 * -1 is returned on failure.
	 */
	protected synchronized int nextIndexWithSession(String name, String projectIdObj) {
		// A session of its own, released below; the session field is left as it is.
		Session session = openSession();
		Connection connection = null;
		int result = 0;
		try {
			connection = session.connection();
			result = nextIndex(name, connection, projectIdObj);
			connection.commit();
			return result;
		} catch (SQLException e) {
			e.printStackTrace();
			return -1;
		} finally {
			try {
				releaseResources(session, connection);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * These Tx wrappers need setSession called first; nextReqHisIndexTx goes through
	 * nextIndexWithSession instead and does not.
	 */
	public synchronized int nextSetIndexTx(String projectIdObj) {
		return nextIndexTx("set", projectIdObj);
	}
	
	public synchronized void decrementSetIndexTx(String projectIdObj) {
		decrementIndexTx("set", projectIdObj);
	}
	
	public synchronized int nextRunIndexTx(String projectIdObj) {
		return nextIndexTx("run", projectIdObj);
	}
	
	public synchronized void decrementRunIndexTx(String projectIdObj) {
		decrementIndexTx("run", projectIdObj);
	}

	public synchronized int nextReqHisIndexTx(String projectIdObj) {
		return nextIndexWithSession("ReqHis", projectIdObj);
	}

	public synchronized int nextDataIndex(String projectIdObj, Connection connection) {
		return nextIndex("Data", connection, projectIdObj);
	}

	public synchronized int nextChecksIndex(String projectIdObj, Connection connection) {
		return nextIndex("checks", connection, projectIdObj);
	}
	
	public synchronized int nextReqHisIndex(String projectIdObj, Connection connection) {
		return nextIndex("ReqHis", connection, projectIdObj);
	}

	public synchronized int nextReqSceneIndex(String projectIdObj, Connection connection) {
		return nextIndex("tc_req_scene", connection, projectIdObj);
	}
	
	/**
	 * Advances the named counter by one exactly as nextIndex does and returns the new value; it
	 * counts no rows.
	 */
	public synchronized int countRows(String name, String projectIdObj, Connection connection) {
		return nextIndex(name, connection, projectIdObj);
	}
	
	/**
	 * With step 1 this matches nextIndex, except that the insert path commits.
	 */
	public synchronized int nextIndexByStepWithConnection(String name, int step, Connection connection, String projectIdObj) {
		return nextIndexByStep(name, step, connection, projectIdObj);
	}

	public synchronized int nextReqReviewIndex(String projectIdObj, Connection connection) {
		return nextIndex("ReqReview", connection, projectIdObj);
	}


	public synchronized int nextTestItemIndex(String projectIdObj, Connection connection) {
		return nextIndex("TestItem", connection, projectIdObj);
	}
	
	public synchronized int nextNoticeIndex(String projectIdObj,Connection con) {
		return nextIndex("Notice", con, projectIdObj);
	}
	@Override
	public Session openSession() {
		return HibernateSessionFactory.getSession();
	}
	
	/**
	 * The session argument is not used: after closing the connection, if there is one, it calls
	 * HibernateSessionFactory.closeSession(), which also runs when the connection is null; if the
	 * close throws, closeSession is skipped.
	 */
	public void releaseResources(Session session, Connection connection) throws SQLException {
		if(connection != null)
			connection.close();
		HibernateSessionFactory.closeSession();
	}
	
}
