/*
 * Copies the cases of a test plan into run records, and removes them again, using plain JDBC on
 * connections taken from a Hibernate session. resolveWithConnection drives the copy. It finds the
 * plan's test set in testplan, lists the plan's sets from plan_set and expands each through
 * allset_set. It then loads case rows from allcase and writes one mcm_run_baseinfo row,
 * mcm_case_baseinfo rows and their steps from manualcase. Methods that take a Connection use it
 * and leave it open, while lookupName, resolveModel, renameEntry and moveEntry get one from
 * session and close it, so setSession must be called first. Inserts commit on the connection; the
 * delete methods do not commit.
 */
package com.ralrivo.tc.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.hibernate.Session;

import com.norvono.webteller.appbean.IdGenerator;

public class  CaseDao extends AbstractDao implements TestModelDao {
	/**
	 * Source of connections for the wrappers that take no Connection argument; it stays null until
	 * setSession is called.
	 */
	protected Session session = null;
	protected DataSource dataSource = null;
	Logger log = Logger.getLogger(CaseDao.class);

	public void init(String st) {

	}

	public void setSession(Session session1) {
		session = session1;
	}

	/**
	 * Gets a connection from the session, reads the test set name through queryTestSet and closes
	 * the connection in finally; an SQLException is printed and null returned.
	 */
	public String lookupName(com.ralrivo.tc.testcase.TestCaseNode st, String projectId) {
		Connection conn = null;
		try {
			conn = session.connection();

			return queryTestSet(st, conn, projectId);

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Finds the testplan rows for this project whose name equals the node's name and returns the
	 * TESTSET column. The loop overwrites the result on each row, so with several matches the last
	 * row read wins, and with none the result stays null.
	 */
	public String queryTestSet(com.ralrivo.tc.testcase.TestCaseNode st, Connection conn, String projectId) throws SQLException {
		String sql = "select * from testplan where project_id=? and name=?";
		PreparedStatement smt = null;
		ResultSet set = null;

		smt = conn.prepareStatement(sql);
		smt.setString(1, projectId);
		smt.setString(2, st.getName());
		set = smt.executeQuery();
		log.debug(sql);
		String result = null;
		while (set.next()) {
			result = set.getString("TESTSET");
		}

		return result;
	}

	/**
	 * Runs queryCases on the caller's connection, which stays open for the caller's next steps.
	 */
	public List queryByPage(String s, Integer row, com.ralrivo.tc.model.PageQuery pq, String projectId,
						  Connection conn) {
		List result = new ArrayList();
		result = queryCases(s, row, pq, conn, projectId);
		return result;
	}

	/**
	 * Lists the records of one set. row selects the table: 1 reads plan_set and 2 reads
	 * allset_set. Only these two literals are concatenated into the SQL, while project and set
	 * name are bound. Every record gets pq's filter as its note, and on SQLException the records
	 * collected so far are returned.
	 */
	public List queryCases(String s, Integer row, com.ralrivo.tc.model.PageQuery pq,
						Connection conn, String projectId) {
		PreparedStatement state = null;
		PreparedStatement statement2= null;
		ResultSet set = null;
		ResultSet setTable = null;
		List result = new ArrayList();
		String fieldStr = null;
		String tableModel = null;
		// 1: sets of a test plan, 2: sets of all cases
		if (row == 1) {
			tableModel = "plan_set";
		}else if (row == 2) {
			tableModel = "allset_set";
		}
		try {
			String sql = "select * from " + tableModel + " where project_id=? and set_name=?";

			state = conn.prepareStatement(sql);
			// A second statement on the same SQL lets the nested lookup run while the loop still
			// reads the outer result set, because re-executing state would close that result set
			// under JDBC rules.
			statement2 = conn.prepareStatement(sql);

			state.setString(1, projectId);
			state.setString(2, s);
			set = state.executeQuery();
			log.debug(sql);
			while (set.next()) {
				com.ralrivo.tc.model.TestRecord b = new com.ralrivo.tc.model.TestRecord();
				b.setNote(pq.getFilter());
				// Plan mode: case_name becomes the label and table_name the tag, which
				// resolveWithConnection passes back in as the set name for row 2.
				if (row == 1) {
					b.setLabel(set.getString("case_name"));
					b.setTag(set.getString("table_name"));
					result.add(b);
				}else if (row == 2) {
					b.setOwner(set.getString("case_name"));
					b.setLabel(pq.getCursor());
					// case_type 1 marks a row whose table_name names a nested set. That set is
					// read with the same SQL and its rows are added in place of this row, one
					// level deep, since the nested rows' case_type is not checked. Example: row A
					// is type 1 with table_name S3, and S3 holds X and Y, so X and Y are added and
					// A is not.
					if (set.getInt("case_type")==1) {
						String subTableName = set.getString("table_name");
						statement2.setString(1, projectId);
						statement2.setString(2, subTableName);
						setTable = statement2.executeQuery();
						log.debug(sql);
						while (setTable.next()) {
							com.ralrivo.tc.model.TestRecord b2 = new com.ralrivo.tc.model.TestRecord();
							b2.setNote(pq.getFilter());
							b2.setOwner(setTable.getString("case_name"));
							b2.setLabel(pq.getCursor());
							b2.setTag(setTable.getString("table_name"));
							result.add(b2);
						}
						setTable.close();
					}else{
						b.setTag(set.getString("table_name"));
						result.add(b);
					}
				}
			}

		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				set.close();
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Loads allcase rows for the record's table_name and wraps each in a new record with a fresh
	 * id from IdGenerator. Leaves conn open.
	 */
	public List queryByBean(com.ralrivo.tc.model.TestRecord b, String projectId, Connection conn) {
		PreparedStatement psta = null;
		PreparedStatement sta = null;
		ResultSet set = null;
		List result = new ArrayList();
		StringBuffer sbSql = new StringBuffer();
		sbSql.append("select a.rqid,a.name,a.group_name,a.version,a.description,a.precondition,a.table_name ");
		sbSql.append(" from allcase a ");
		sbSql.append(" where a.project_id = ? and a.table_name = ? ");

		String backSql = "select * from allcase where project_id=? and table_name=?";
		try {
			psta = conn.prepareStatement(sbSql.toString());
			int ix=1;
			psta.setString(ix++,projectId);
			psta.setString(ix++,b.getTag());
			set = psta.executeQuery();

			while (set.next()) {
				com.ralrivo.tc.model.TestRecord b2 = new com.ralrivo.tc.model.TestRecord();
				// status carries the generated id. resolveWithConnection passes it to
				// queryByFields, so it becomes the case_id of the saved steps and, through
				// saveBean, the first column of the case row.
				b2.setStatus(IdGenerator.generateId());
				b2.setOwner(set.getString("name"));
				b2.setLabel(b.getLabel());
				b2.setKind(set.getString("group_name"));
				b2.setGroupId(set.getInt("rqid"));
				b2.setTag(set.getString("table_name"));
				b2.setSequence(0);
				b2.setRemark(set.getString("version"));
				b2.setPath(set.getString("description"));
				b2.setNote(b.getNote());
				// A null precondition is stored as an empty string.
				b2.setTitle(set.getString("precondition")==null ? "" : set.getString("precondition"));
				result.add(b2);
			}
			// The fallback query runs only when the first one added no rows; its records differ in
			// getting a single space as title.
			if (result.size()<1) {
				sta = conn.prepareStatement(backSql);
				sta.setString(1, projectId);
				sta.setString(2, b.getTag());
				set = sta.executeQuery();
				log.debug(backSql);
				while (set.next()) {
					com.ralrivo.tc.model.TestRecord b2 = new com.ralrivo.tc.model.TestRecord();
					b2.setStatus(IdGenerator.generateId());
					b2.setOwner(set.getString("name"));
					b2.setLabel(b.getLabel());
					b2.setKind(set.getString("group_name"));
					b2.setGroupId(set.getInt("rqid"));
					b2.setTag(set.getString("table_name"));
					b2.setSequence(0);
					b2.setRemark(set.getString("version"));
					b2.setPath(set.getString("description"));
					b2.setNote(b.getNote());
					b2.setTitle(" ");
					result.add(b2);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (psta != null)psta.close();
				if (sta != null) sta.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Runs resolveWithConnection on a connection from the session; any exception is printed and
	 * null is returned instead of a message.
	 */
	public String resolveValue(com.ralrivo.tc.testcase.TestCaseNode st, com.ralrivo.tc.model.PageQuery pq, String projectId) {
		Connection conn = null;
		String msg = null;
		try {
			conn = session.connection();
			msg = resolveWithConnection(st, pq, conn, projectId);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return msg;
	}

	/**
	 * Copies a plan's cases into a new run and returns "success" or one of two fixed messages. It
	 * changes pq: the cursor is set to each plan record's label before that set is expanded.
	 * Example: sets S1 with no cases and S2 with two case records give one run row, inserted when
	 * S2 is reached, then the cases of both records are saved and "success" is returned.
	 */
	public String resolveWithConnection(com.ralrivo.tc.testcase.TestCaseNode st, com.ralrivo.tc.model.PageQuery pq,
							   Connection conn, String projectId) {
		Statement state = null;
		Statement statement2= null;
		Statement statement3= null;
		ResultSet set = null;
		List result = new ArrayList();
		String testSet = null;
		int num = 0;
		boolean runPending =true;
		boolean casesFound = false;
		try {
			// A missing plan or an SQL error leaves testSet null, and binding null to set_name
			// matches no row, so the method falls through to the no-sets message.
			testSet = queryTestSet(st, conn, projectId);
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		List lt = queryCases(testSet, 1, pq, conn, projectId);
		if (lt.size()>0) {
			for (int i=0;i<lt.size();i++) {
				testSet = ((com.ralrivo.tc.model.TestRecord)lt.get(i)).getTag();
				pq.setCursor(((com.ralrivo.tc.model.TestRecord)lt.get(i)).getLabel());
				List caseList = queryByPage(testSet, 2, pq, projectId, conn);
				if (caseList.size()>0) {
					casesFound = true;
					// The run row is inserted once, and only when some set yields cases, so a plan
					// whose sets are all empty leaves no run row.
					if (runPending) {
						insertRunInfo(pq, projectId, conn);
						runPending = false;
					}
					for (int j=0;j<caseList.size();j++) {
						List beanList = queryByBean((com.ralrivo.tc.model.TestRecord)caseList.get(j), projectId, conn);
						// owners already saved for this case set
						List savedOwners = new ArrayList();
						// Records whose owner was already saved for this case record are skipped.
						// The list is rebuilt per case record, so the same owner under two case
						// records is saved twice.
						for (int m=0;m<beanList.size();m++) {
							if (!savedOwners.contains(((com.ralrivo.tc.model.TestRecord)beanList.get(m)).getOwner())) {
								// Saves the case row, then its steps from manualcase, which are
								// keyed by the record's generated status id and read from the
								// table named by its tag.
								saveBean((com.ralrivo.tc.model.TestRecord)beanList.get(m),projectId, conn);
								saveAll(queryByFields(((com.ralrivo.tc.model.TestRecord)beanList.get(m)).getStatus(),
										((com.ralrivo.tc.model.TestRecord)beanList.get(m)).getKind(),
										((com.ralrivo.tc.model.TestRecord)beanList.get(m)).getTag(),
										projectId, conn), projectId, conn);
								savedOwners.add(((com.ralrivo.tc.model.TestRecord)beanList.get(m)).getOwner());
							}
						}
					}
				}
			}
			// Reached when the plan has sets but none expanded to any case, which returns a fixed
			// message.
			if (!casesFound) {
				return "\u6ca1\u6709\u7528\u4f8b\u53ef\u6dfb\u52a0\uff0c\u6267\u884c\u624b\u5de5\u5931\u8d25\uff01";
			}else{
				return "success";
			}
		}else{
			// The plan has no sets.
			return "\u8be5\u6d4b\u8bd5\u6ca1\u6709\u6d4b\u8bd5\u96c6\uff01";
		}
	}

	/**
	 * Positional insert: the 14 values and a null source case must match the mcm_case_baseinfo
	 * column order. Commits, and leaves conn open.
	 */
	public void saveBean(com.ralrivo.tc.model.TestRecord b,String projectId, Connection conn) {
		PreparedStatement sta = null;
		String sql = "insert into mcm_case_baseinfo values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,NULL)";
		try {
			sta = conn.prepareStatement(sql);
			// Column 1 is the generated id from queryByBean, and the steps saved by saveAll use
			// the same value as case_id.
			sta.setString(1, b.getStatus());
			sta.setString(2, null);
			sta.setString(3, b.getOwner());
			sta.setString(4, b.getRemark());
			sta.setInt(5,b.getSequence());
			sta.setDate(6,null);
			sta.setDate(7,null);
			sta.setString(8, b.getNote());
			sta.setString(9, b.getLabel());
			sta.setString(10, b.getTag());
			sta.setString(11,null);
			sta.setString(12, null);
			sta.setString(13, b.getPath());
			sta.setString(14, b.getTitle());
			sta.execute();
			log.debug(sql);
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (sta != null) sta.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Positional insert of 11 values and a null cycle set into mcm_run_baseinfo. The filter is used
	 * as the run id, and the same value is stored as the note on each case. Commits, and leaves
	 * conn open.
	 */
	public void insertRunInfo(com.ralrivo.tc.model.PageQuery pq,String projectId, Connection conn) {
		PreparedStatement sta = null;
		String sql = "insert into mcm_run_baseinfo values(?,?,?,?,?,?,?,?,?,?,?,NULL)";

		try {
			sta = conn.prepareStatement(sql);
			sta.setString(1, pq.getFilter());
			sta.setString(2, projectId);
			sta.setString(3, pq.getKeyword());
			sta.setString(4, pq.getSortField());
			// A new formatter is made per call because SimpleDateFormat keeps state between calls.
			// The time is written as text in the JVM's default time zone.
			SimpleDateFormat dataFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sta.setString(5,dataFormat.format(new java.util.Date()));
			sta.setString(6,null);
			sta.setString(7,null);
			sta.setString(8,null);
			sta.setInt(9, 0);
			sta.setString(10, pq.getSortOrder());
			sta.setString(11, "");
			sta.execute();
			log.debug(sql);
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (sta != null) sta.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Looks up a run id through resolveModelInTx on a session connection and closes that
	 * connection afterwards.
	 */
	public String resolveModel(com.ralrivo.tc.model.PageQuery pq, String projectId) {
		Connection conn = null;
		String msg = null;
		try {
			conn = session.connection();
			msg = resolveModelInTx(pq, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return msg;
	}

	/**
	 * Returns the run_id of the first mcm_run_baseinfo row matching the project, pq's keyword and
	 * pq's sort field, the same two fields insertRunInfo writes into positions 3 and 4. It returns
	 * null when nothing matches or on SQLException.
	 */
	public String resolveModelInTx(com.ralrivo.tc.model.PageQuery pq, Connection conn,
							String projectId) {
		PreparedStatement state = null;
		ResultSet set = null;
		String runName = null;

		String sql = null;
		try {
			sql = "select * from mcm_run_baseinfo where run_project_id=? and plan_run_name=? and run_name=?";
			state = conn.prepareStatement(sql);
			state.setString(1, projectId);
			state.setString(2, pq.getKeyword());
			state.setString(3, pq.getSortField());
			set = state.executeQuery();
			if (set.next()) {
				runName = set.getString("run_id");
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return runName;
	}

	/**
	 * Reads one case's steps from manualcase in seq order. names becomes each step's title, later
	 * its case_id, and peoples is the table name to match. count is seq plus one, so a seq of 0 is
	 * saved as step 1, and on SQLException the steps read so far are returned.
	 */
	public List queryByFields(String names, String bodys, String peoples,
						   String projectId, Connection conn) {
		Statement state = null;
		ResultSet set = null;
		List result = new ArrayList();
		PreparedStatement statement2= null;
		try {
			String sql = "select * from manualcase where project_id=? and table_name=? order by seq asc";
			statement2 = conn.prepareStatement(sql);
			statement2.setString(1, projectId);
			statement2.setString(2, peoples);
			set = statement2.executeQuery();

			while (set.next()) {
				com.ralrivo.tc.model.Attachment a = new com.ralrivo.tc.model.Attachment();
				a.setTitle(names);
				a.setCount(set.getInt("seq")+1);
				a.setLabel(set.getString("contant"));
				a.setUrl(set.getString("expected_result"));
				result.add(a);
			}
			log.debug(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (statement2 != null) statement2.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Inserts all steps as one batch. An empty list still executes an empty batch and commits.
	 * Leaves conn open.
	 */
	public void saveAll(List lt, String projectId, Connection conn) {
		PreparedStatement sta = null;
		String sql = "insert into mcm_case_steps_baseinfo(case_id,case_steps,case_steps_seq,case_expected_result) values(?,?,?,?)";
		try {
			sta = conn.prepareStatement(sql);
			for (int i=0;i<lt.size();i++) {
				// Title, label, count and url map to case_id, step text, step number and expected
				// result.
				sta.setString(1, ((com.ralrivo.tc.model.Attachment)lt.get(i)).getTitle());
				sta.setString(2, ((com.ralrivo.tc.model.Attachment)lt.get(i)).getLabel());
				sta.setInt(3,((com.ralrivo.tc.model.Attachment)lt.get(i)).getCount());
				sta.setString(4, ((com.ralrivo.tc.model.Attachment)lt.get(i)).getUrl());
				sta.addBatch();
			}
			sta.executeBatch();
			log.debug(sql);
			conn.commit();
		} catch (SQLException e) {
			e.printStackTrace();
		} finally {
			try {
				if (sta != null) sta.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns the case_id of every mcm_case_baseinfo row whose group_run_id equals s, or an empty
	 * list when none match.
	 */
	public List queryNames(String s, Connection conn, String projectId) {
		PreparedStatement state = null;
		ResultSet set = null;
		List result = new ArrayList();
		String sql = "select case_id from mcm_case_baseinfo where group_run_id=?";
		try {
			state = conn.prepareStatement(sql);
			state.setString(1, s);
			set = state.executeQuery();
			while (set.next()) {
				result.add(set.getString(1));
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Deletes the mcm_run_baseinfo row with run_id s without committing, which leaves the commit
	 * to the connection's owner.
	 */
	public void deleteByName(String s, Connection conn, String projectId) {
		PreparedStatement state = null;
		String sql = "delete from mcm_run_baseinfo where run_id=?";

		try {
			state = conn.prepareStatement(sql);
			state.setString(1, s);
			state.execute();
			log.debug(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Deletes the mcm_case_baseinfo row for case id st through deleteCaseInfo, on its own session
	 * connection that is closed afterwards.
	 */
	public void renameEntry(String st, String projectId) {
		Connection conn = null;
		try {
			conn = session.connection();
			deleteCaseInfo(st, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes one case row by case_id and does not commit.
	 */
	public void deleteCaseInfo(String s, Connection conn, String projectId) {
		PreparedStatement state = null;
		String sql = "delete from mcm_case_baseinfo where case_id=?";

		try {
			state = conn.prepareStatement(sql);
			state.setString(1, s);
			state.execute();
			log.debug(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Works like renameEntry, but deletes the step rows of case id st through deleteCaseStepRows.
	 */
	public void moveEntry(String st, String projectId) {
		Connection conn = null;
		try {
			conn = session.connection();
			deleteCaseStepRows(st, conn, projectId);
		} finally {
			try {
				conn.close();
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Deletes all step rows with case_id s and does not commit.
	 */
	public void deleteCaseStepRows(String s, Connection conn, String projectId) {
		PreparedStatement state = null;
		String sql = "delete from mcm_case_steps_baseinfo where case_id=?";

		try {
			state = conn.prepareStatement(sql);
			state.setString(1, s);
			state.execute();
			log.debug(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/**
	 * For each case id from queryCaseIdsOf, removes the steps before the case row that they
	 * reference, each on a separate session connection, then calls afterDelete.
	 */
	public void linkEntry(String st, String projectId) {
		List lt = queryCaseIdsOf(st, projectId);
		for (int i=0;i<lt.size();i++) {
			moveEntry((String)lt.get(i), projectId);
			renameEntry((String)lt.get(i), projectId);
		}
		afterDelete(st, projectId);
	}

	public List queryCaseIdsOf(String st, String projectId) {
		return null;
	}

	public void afterDelete(String st, String projectId) {
	}

	/**
	 * Removes a run on the caller's connection. For each case whose group_run_id is st, it deletes
	 * the steps and then the case row, and finally the run row itself, with no commit here.
	 */
	public void unlinkEntry(String st, Connection conn, String projectId) {
		List lt = queryNames(st, conn, projectId);
		for (int i=0;i<lt.size();i++) {
			deleteCaseStepRows((String)lt.get(i), conn, projectId);
			deleteCaseInfo((String)lt.get(i), conn, projectId);
		}
		deleteByName(st, conn, projectId);
	}

	public void beforeRun(String st) {

	}

	public void onRunType(Integer type) {

	}
}
