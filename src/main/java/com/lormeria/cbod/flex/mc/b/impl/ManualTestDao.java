/*
 * Reads and writes the manual-testing tables: test cases, their steps, attached file records,
 * execution runs and run logs. Every table name is qualified with the schema prefix that
 * describe(projectId) returns. Public methods without a Connection parameter open their own
 * session and connection, turn off auto-commit, commit or roll back, and hand the objects to
 * closeResources. Methods that take a Connection run inside the caller's transaction and leave
 * commit and closing to the caller. saveRunBaseinfo chains most of those helpers to archive a
 * finished run and then delete it. Case state codes 0, 2 and 3 are tallied into three-slot arrays
 * as [0], [1] and [2].
 */
package com.lormeria.cbod.flex.mc.b.impl;

import com.ralrivo.tc.dao.UserScopedDao;
import com.ixvavex.manualtest.dao.module.McmCaseBaseinfo;
import com.ixvavex.manualtest.dao.module.McmCaseFile;
import com.ixvavex.manualtest.dao.module.McmCaseStepsBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;
import com.ixvavex.testcenter.FormBean.ManualCase;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.mc.api.RunWriteService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.Query;
import org.hibernate.Session;

public class ManualTestDao extends UserScopedDao implements RunWriteService {

	/**
	 * One logger per instance; each SQLException is logged by message only and then rethrown
	 * unchanged.
	 */
	Logger logger = Logger.getLogger(ManualTestDao.class);

	/**
	 * Replaces the steps of every case whose demand_id equals setName with the given step list,
	 * and stamps each of those cases with the precondition. It runs entirely on the caller's
	 * connection and never commits, so the caller decides whether the delete, update and insert
	 * persist together.
	 */
	public void insertSetRecords(Connection conn, List list, String setName,
			String precondition, Integer projectId) throws SQLException {
		String table = describe(projectId);
		// The lookup comes first because the delete, the precondition update and the insert all
		// work from this list of case ids.
		List l = findCasesByDemand(conn, setName, projectId);
		deleteCaseSteps(conn, l, projectId);
		updateCasePrecondition(conn, l, precondition, projectId);
		PreparedStatement pstmt = null;

		String sql = "insert into "
				+ table
				+ ".mcm_case_steps_baseinfo (CASE_ID,CASE_STEPS,CASE_STEPS_SEQ,case_expected_result) "
				+ "values(?,?,?,?)";
		try {
			pstmt = conn.prepareStatement(sql);
			// With a null step list the old steps are already deleted and the precondition already
			// set by this point, so the cases are left with no steps at all.
			if (list == null)
				return;

			// Every case gets a full copy of the step list. For example, 2 matching cases and 3
			// steps add 6 rows, with sequence numbers 1, 2, 3 under each case id.
			for (int j = 0; j < l.size(); j++) {
				McmCaseBaseinfo mcb = (McmCaseBaseinfo) l.get(j);
				for (int i = 0; i < list.size(); i++) {
					ManualCase mc = (ManualCase) list.get(i);
					pstmt.setString(1, mcb.getCaseId());
					pstmt.setString(2, mc.getStep());
					// The sequence number is the step's 1-based position in the list and restarts
					// for each case.
					pstmt.setInt(3, i + 1);
					pstmt.setString(4, mc.getExpectedResult());
					pstmt.addBatch();
				}
			}
			// All rows go in one batch. If no case matches setName, an empty batch is executed and
			// nothing is inserted.
			pstmt.executeBatch();

		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Sets CASE_STATE back to 0 and writes the same precondition text on every listed case, one
	 * batched update per case id.
	 */
	public void updateCasePrecondition(Connection conn, List l,
			String precondition, Integer projectId) throws SQLException {
		String table = describe(projectId);
		PreparedStatement pstmt = null;

		String sql = "update "
				+ table
				+ ".mcm_case_baseinfo set CASE_STATE = 0, case_precondition = "
				+ "? where CASE_ID = ?";
		try {
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < l.size(); i++) {
				McmCaseBaseinfo mcb = (McmCaseBaseinfo) l.get(i);
				pstmt.setString(1, precondition);
				pstmt.setString(2, mcb.getCaseId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Deletes every step row of each listed case. The caller's connection is used as is, with no
	 * commit here.
	 */
	public void deleteCaseSteps(Connection conn, List l, Integer projectId)
			throws SQLException {
		PreparedStatement pstmt = null;
		String table = describe(projectId);
		String sql = "delete from " + table + ".mcm_case_steps_baseinfo where CASE_ID = ?";

		try {
			pstmt = conn.prepareStatement(sql);
			// Each element must be an McmCaseBaseinfo; any other type fails the cast. An empty
			// list executes an empty batch.
			for (Object o : l) {
				McmCaseBaseinfo mcb = (McmCaseBaseinfo) o;
				pstmt.setString(1, mcb.getCaseId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		}
	}

	/**
	 * Returns McmCaseBaseinfo objects that carry only caseId. The result is an empty list when no
	 * case has this demand_id.
	 */
	public List findCasesByDemand(Connection conn, String setName,
			Integer projectId) throws SQLException {
		String table = describe(projectId);
		ResultSet rs = null;
		PreparedStatement pstmt = null;
		List details = new ArrayList();

		String sql = "SELECT case_id FROM " + table + ".mcm_case_baseinfo"
				+ " where demand_id =" + " ? ";

		try {
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, setName);
			rs = pstmt.executeQuery();
			McmCaseBaseinfo info = null;
			while (rs.next()) {
				info = new McmCaseBaseinfo();
				info.setCaseId(rs.getString("case_id"));
				details.add(info);
			}

		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		}
		return details;
	}

	/**
	 * 为某个执行任务中的测试用例设置执行人
	 * 
	 * @param list
	 *            用例的list, 对于每个McmCaseBaseinfo对象需要设置: caseId, caseUserName
	 */
	public void insertRunCases(List list, Integer projectId, String runId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String table = describe(projectId);
		try {
			session = openSession();
			conn = session.connection();
			// Auto-commit is off so that clearing the old assignees and setting the new ones
			// commit as one unit. On failure the exception is rethrown without an explicit
			// rollback.
			conn.setAutoCommit(false);
			// 清空该执行任务中未执行用例的执行人
			String dele = "update "
					+ table
					+ ".mcm_case_baseinfo "
					+ " set case_user_name = null where group_run_id = ? and case_state = 0";
			pstmt = conn.prepareStatement(dele);
			pstmt.setString(1, runId);
			pstmt.execute();
			// 修改所有用例的执行人
			String sql = "update " + table
					+ ".mcm_case_baseinfo " + " set case_user_name =?"
					+ " where case_Id = ?";
			pstmt = conn.prepareStatement(sql);
			// Each update matches case_Id alone, not the run, so any listed case gets its user
			// name written wherever it belongs.
			for (Object o : list) {
				McmCaseBaseinfo node = (McmCaseBaseinfo) o;
				pstmt.setString(1, node.getCaseUserName());
				pstmt.setString(2, node.getCaseId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(null, pstmt, conn, session);
		}
	}

	/**
	 * Despite its name, this writes case_fact_result and description onto existing step rows,
	 * matched by STEPS_ID, in a single committed batch. No rows are deleted.
	 */
	public void removeCases(List l, Integer projectId) throws SQLException {
		String table = describe(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sql = "update " + table
				+ ".mcm_case_steps_baseinfo "
				+ " set case_fact_result =?,description=? where STEPS_ID = ?";
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sql);
			for (Object o : l) {
				McmCaseStepsBaseinfo node = (McmCaseStepsBaseinfo) o;
				pstmt.setString(1, node.getCaseFactResult());
				pstmt.setString(2, node.getDescription());
				// getStepsId is bound with setInt, so a null id fails on unboxing before the batch
				// runs.
				pstmt.setInt(3, node.getStepsId());
				pstmt.addBatch();
			}
			pstmt.executeBatch();
			conn.commit();
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(null, pstmt, conn, session);
		}
	}

	/*
	 * 该方法通过run_id 从mcm_case_baseinfo表中获取通过、失败 、未执行的case数并且以int 数组的形式返回
	 * 
	 * @param String runId 执行表的主键
	 * 
	 * @return 返回数组大小3，0未执行case数，1通过case数，2失败的case数
	 */
	public int[] getCaseIds(String runId, Integer projectId)
			throws SQLException {
		// Example: grouped rows (0,4), (2,10), (3,1) give {4,10,1}. A state such as 1 is skipped,
		// and a state with no row stays 0.
		String table = describe(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int[] counts = new int[3];
		String sql = "SELECT case_state,count(case_state) FROM "
				+ table
				+ ".mcm_case_baseinfo where group_run_id =? group by case_state";
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, runId);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				if (rs.getInt(1) == 0) {
					counts[0] = rs.getInt(2);
				}
				if (rs.getInt(1) == 2) {
					counts[1] = rs.getInt(2);
				}
				if (rs.getInt(1) == 3) {
					counts[2] = rs.getInt(2);
				}
			}
			conn.commit();
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
		return counts;
	}

	/**
	 * 返回某个项目下所有正式执行任务的用例统计数据
	 * 
	 * @param projectId
	 *            项目ID
	 * @return Map 正式执行任务的主键为key,value为一个Integer[3], [0]是未执行用例数, [1]为
	 *         通过用例数, [2]为失败用例数
	 */
	public Map getRunCaseMap(Integer projectId) throws SQLException {
		// Reads every case row in the schema and groups by run id in Java, not in SQL. For
		// example, rows (R1,0), (R1,2), (R2,3) give R1 -> [1,1,0] and R2 -> [0,0,1].
		String table = describe(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Map allCases = new HashMap();
		Integer counts[] = null;
		String sql = "SELECT group_run_id,case_state FROM "
				+ table
				+ ".mcm_case_baseinfo";
		try {
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sql);
			rs = pstmt.executeQuery();
			while (rs.next()) {
				// The map is keyed by the group_run_id string. The first row seen for a run
				// creates its zeroed triple, and later rows increment the same array in place.
				counts = (Integer[]) allCases.get(rs.getString(1));
				if (counts == null) {
					counts = new Integer[3];
					counts[0] = 0;
					counts[1] = 0;
					counts[2] = 0;
					allCases.put(rs.getString(1), counts);
				}
				// A state other than 0, 2 or 3 still creates the entry for its run but adds to no
				// slot.
				if (rs.getInt(2) == 0) {
					counts[0] = counts[0] + 1;
				}
				if (rs.getInt(2) == 2) {
					counts[1] = counts[1] + 1;
				}
				if (rs.getInt(2) == 3) {
					counts[2] = counts[2] + 1;
				}
			}
			conn.commit();
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
		return allCases;
	}

	/**
	 * 将用例集的pk的List转成对应名字的Map
	 * 
	 * @param pkIds
	 *            用例集pk的集合
	 * @param projectId
	 *            项目ID
	 * @return Map 以pk为key, [用例集pk, 周期pk, 周期名]为value的Map对象
	 */
	public Map mapCaseNames(List pkIds, Integer projectId) throws SQLException {
		// An empty or null id list returns an empty map without opening a session.
		String table = describe(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		Map sets = new HashMap();
		if (null == pkIds || pkIds.size() == 0)
			return sets;
		try {
			String sql = "SELECT pcs.pk_id,pc.pk_id,pc.name FROM " + table + ".plan_cycle pc inner join "+ table + ".plan_cycle_set pcs on pc.pk_id = pcs.cycle_id where ";
			StringBuffer sb = new StringBuffer(sql);
			// Only the first id skips the " or" prefix, because count becomes 1 after it. For
			// example, ids [5,7] produce "where  pcs.pk_id=5 or pcs.pk_id=7".
			int count = 0;
			for (Object o : pkIds) {
				// Each element is cast to Integer and its text is spliced into the SQL, so the ids
				// need no parameter binding.
				Integer pkId = (Integer) o;

				if (count > 0) {
					sb.append(" or");
				} else
					count++;
				sb.append(" pcs.pk_id=").append(pkId);
			}
			logger.debug(sb.toString());
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sb.toString());
			rs = pstmt.executeQuery();
			while (rs.next()) {
				// The map key is the integer pk_id, while row[0] holds the same id as a string,
				// followed by the cycle pk and the cycle name.
				String row[] = new String[3];
				row[0] = rs.getString(1);
				row[1] = rs.getString(2);
				row[2] = rs.getString(3);
				sets.put(rs.getInt(1), row);
			}
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
		return sets;
	}

	/**
	 * 根据fileId取得对应的McmCaseFile对象
	 */
	@Override
	public McmCaseFile getCaseFile(Integer fileId, Integer projectId)
			throws SQLException {
		// Only the first matching row is read. When no file_id matches, the method returns null.
		String table = describe(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		McmCaseFile caseFile = null;
		String sql = "select case_id,file_id,file_str,server_str from " + table
				+ ".mcm_case_file where file_id = ?";
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, fileId);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				caseFile = new McmCaseFile();
				caseFile.setCaseId(rs.getString("case_id"));
				caseFile.setFileId(rs.getInt("file_id"));
				caseFile.setFileStr(rs.getString("file_str"));
				caseFile.setServerStr(rs.getString("server_str"));
			}
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(null, pstmt, conn, session);
		}
		return caseFile;
	}

	/**
	 * 使用<code>McmCaseFile</code>的信息向数据库插入新的文件记录, 并回填生成的fileId
	 */
	@Override
	public void updateCaseFile(McmCaseFile caseFile, Integer projectId)
			throws SQLException {
		// Although named update, this inserts a new row. It copies the database-generated key back
		// into caseFile, so callers read the new id from the object they passed in.
		String table = describe(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		String sql = "insert into " + table + ".mcm_case_file "
				+ "(case_id,file_str,server_str) values (?,?,?)";
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			pstmt.setString(1, caseFile.getCaseId());
			pstmt.setString(2, caseFile.getFileStr());
			pstmt.setString(3, caseFile.getServerStr());
			pstmt.executeUpdate();
			rs = pstmt.getGeneratedKeys();
			// If the driver returns no generated key, fileId keeps whatever value caseFile already
			// had.
			if (rs.next()) {
				caseFile.setFileId(rs.getInt(1));
			}
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(null, pstmt, conn, session);
		}
	}

	/**
	 * 使用<code>McmCaseFile</code>的信息对相应的文件记录进行更新
	 */
	@Override
	public void insertCaseFile(McmCaseFile caseFile, Integer projectId)
			throws SQLException {
		// Although named insert, this updates file_str and server_str on the row whose file_id
		// matches caseFile.
		String table = describe(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sql = "update " + table
				+ ".mcm_case_file set file_str = ?, server_str = ? where file_id = ?";
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, caseFile.getFileStr());
			pstmt.setString(2, caseFile.getServerStr());
			// getFileId is bound with setInt, so caseFile must already carry an id, for example
			// one set by updateCaseFile.
			pstmt.setInt(3, caseFile.getFileId());
			pstmt.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(null, pstmt, conn, session);
		}
	}

	/**
	 * 根据fileId删除对应的<code>McmCaseFile</code>记录
	 */
	@Override
	public void uploadCaseFile(McmCaseFile caseFile, Integer projectId)
			throws SQLException {
		// Although named upload, this deletes the mcm_case_file row for caseFile's fileId. Only
		// the id field of caseFile is used.
		String table = describe(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sql = "delete from " + table
				+ ".mcm_case_file where file_id = ?";
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, caseFile.getFileId());
			pstmt.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(null, pstmt, conn, session);
		}
	}

	/**
	 * 按用例的执行状态更新用例集和用例的执行状态
	 */
	@Override
	public void insertCaseBaseinfo(McmCaseBaseinfo mcmCaseBaseinfo,
			Integer projectId) throws SQLException {
		// The lookup and both updates share one transaction, so the set-level and case-level state
		// changes commit or roll back together.
		String table = describe(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		String sql = "";
		ResultSet rs = null;
		String tableName = "";
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			
			// Resolves the run's cycle set through mcm_run_baseinfo. If no row matches, tableName
			// stays the empty string.
			sql = "SELECT set_table_name FROM "+table+".plan_cycle_set where pk_id = (SELECT cycle_set_id FROM "+table+".mcm_run_baseinfo where run_id = ?)";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, mcmCaseBaseinfo.getGroupRunId());
			rs = pstmt.executeQuery();
			if (rs.next())
				tableName = rs.getString(1);

			sql = "update "
					+ table
					+ ".allset_set set case_state = ? where PROJECT_ID = ? and TABLE_NAME = ? and set_name = ?";
			pstmt = conn.prepareStatement(sql);
			// TABLE_NAME is bound to the case's demandId and set_name to the table name just
			// looked up, matching the argument order that updateSetStates uses.
			pstmt.setInt(1, mcmCaseBaseinfo.getCaseState());
			pstmt.setInt(2, projectId);
			pstmt.setString(3, mcmCaseBaseinfo.getDemandId());
			pstmt.setString(4,  tableName);
			pstmt.executeUpdate();
			

			sql = "update " + table
					+ ".allcase set run_state = ? where PROJECT_ID = ? and TABLE_NAME = ?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, mcmCaseBaseinfo.getCaseState());
			pstmt.setInt(2, projectId);
			pstmt.setString(3, mcmCaseBaseinfo.getDemandId());
			pstmt.executeUpdate();
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(null, pstmt, conn, session);
		}
	}

	/**
	 * Wraps setCycleStateForRun in its own session and transaction. Only the run id is read from
	 * runBaseinfo.
	 */
	@Override
	public void insertRunBaseinfo(McmRunBaseinfo runBaseinfo, Integer projectId)
			throws SQLException {
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);

			setCycleStateForRun(runBaseinfo.getRunId(), projectId, conn);

			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(null, null, conn, session);
		}
	}

	// 将执行任务所属的周期用例集状态置为2
	@Override
	public void setCycleStateForRun(final String runId,
			final Integer projectId, final Connection conn) throws SQLException {
		// Runs on the caller's connection. On failure it rolls that connection back before
		// rethrowing, so the caller's earlier uncommitted work is undone as well. Only the
		// statement is closed here.
		String table = describe(projectId);
		PreparedStatement pstmt = null;

		// The subquery requires both the run id and the project to match. A run id missing from
		// mcm_run_baseinfo updates no rows.
		String sql = "update "
				+ table
				+ ".plan_cycle_set set Cycle_state = ? where pk_id = (select CYCLE_SET_ID from "
				+ table
				+ ".mcm_run_baseinfo where RUN_ID = ? and RUN_PROJECT_ID = ?) and project_Id  = ?";
		try {
			pstmt = conn.prepareStatement(sql);
			// The state value is always the constant 2.
			pstmt.setInt(1, 2);
			pstmt.setString(2, runId);
			pstmt.setInt(3, projectId);
			pstmt.setInt(4, projectId);
			pstmt.executeUpdate();
		} catch (SQLException e) {
			conn.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(null, pstmt, null, null);
		}
	}

	/**
	 * Pages through run log rows for one cycle. pageIndex is passed straight to setFirstResult, so
	 * it is a row offset, not a page number.
	 */
	@Override
	public List listRunCaseRecords(Integer projectId, Integer pageIndex,
			Integer pageSize, Map filters) {
		String table = describe(projectId);
		Session session = null;
		try {
			StringBuffer sbuf = new StringBuffer(
					"select * from "+table+".mcm_run_log_baseinfo as model inner join "+table+".plan_cycle_set pcs on model.cycle_set_id = pcs.pk_id where pcs.cycle_id = ? and model.project_id = ?");
			// The SQL text and the parameter bindings below must test the same filter keys in the
			// same order, or positional parameters shift.
			if (filters.containsKey("exector"))
				sbuf.append(" and model.RUN_OWNER_UNAME like ?");
			if (filters.containsKey("startDate"))
				sbuf.append(" and model.RUN_STARTTIME > ?");
			if (filters.containsKey("endDate"))
				sbuf.append(" and model.RUN_STARTTIME < ?");
			sbuf.append(" order by model.RUN_STARTTIME desc");
			session = openSession();
			Query query = session.createSQLQuery(sbuf.toString())
					.addEntity(McmRunLogBaseinfo.class);
			// Hibernate positional parameters start at 0, unlike JDBC. cycleId is bound whether or
			// not the filters contain it.
			query.setParameter(0, filters.get("cycleId"));
			query.setParameter(1, projectId);
			int index = 2;
			// The executor filter is a substring match: value X becomes "%X%".
			if (filters.containsKey("exector"))
				query.setParameter(index++, "%"
						+ (String) filters.get("exector") + "%");
			if (filters.containsKey("startDate"))
				query.setString(index++, (String) filters.get("startDate"));
			// The end date is padded with " 23:59:59", so date text D becomes "D 23:59:59" and
			// runs started on that day are included.
			if (filters.containsKey("endDate"))
				query.setString(index++,
						((String) filters.get("endDate")).concat(" 23:59:59"));
			query.setFirstResult(pageIndex);
			query.setMaxResults(pageSize);
			return query.list();
		} catch (RuntimeException re) {
			logger.error("find by property name failed", re);
			throw re;
		} finally {
			if (session != null)
				session.close();
		}
	}

	// 模糊查询执行人 通过设置参数加入执行列表情况
	@Override
	public List listRunCaseRecordsByName(Integer projectId, Integer pageIndex,
			Integer pageSize, Map params, String isInRunList) {
		// isInRunList is concatenated verbatim into the where clause after the optional cycle
		// condition. It must therefore be valid SQL that continues the where clause, or the empty
		// string.
		String table = describe(projectId);
		Session session = null;
		try {
			StringBuffer sbuf = new StringBuffer(
					"select * from "+table+".mcm_run_log_baseinfo as model inner join "+table+".plan_cycle_set p on model.cycle_set_id = p.pk_id where model.project_id = ? "
							+ (params.containsKey("cycleId") ? "and p.cycle_id = ? " : "")
							+ isInRunList);
			if (params.containsKey("exector"))
				sbuf.append(" and model.RUN_OWNER_UNAME like ?");
			if (params.containsKey("startDate"))
				sbuf.append(" and model.RUN_STARTTIME > ?");
			if (params.containsKey("endDate"))
				sbuf.append(" and model.RUN_STARTTIME < ?");
			sbuf.append(" order by model.RUN_STARTTIME desc");
			session = openSession();
			Query query = session.createSQLQuery(sbuf.toString())
					.addEntity(McmRunLogBaseinfo.class);
			query.setParameter(0, projectId);
			int index = 1;
			// The cycle id arrives as a string and is parsed here. Non-numeric text throws
			// NumberFormatException, which the runtime catch logs and rethrows.
			if (params.containsKey("cycleId")) {
				query.setInteger(index++, Integer.parseInt((String) params
						.get("cycleId")));
			}
			if (params.containsKey("exector"))
				query.setParameter(index++, "%"
						+ (String) params.get("exector") + "%");
			if (params.containsKey("startDate"))
				query.setString(index++, (String) params.get("startDate"));
			if (params.containsKey("endDate"))
				query.setString(index++,
						((String) params.get("endDate")).concat(" 23:59:59"));
			query.setFirstResult(pageIndex);
			query.setMaxResults(pageSize);
			return query.list();
		} catch (RuntimeException re) {
			logger.error("find by property name failed", re);
			throw re;
		} finally {
			if (session != null)
				session.close();
		}
	}

	/**
	 * Uses the same joins, isInRunList fragment and filters as listRunCaseRecordsByName, without
	 * ordering or paging, so the total lines up with the pages that method returns.
	 */
	@Override
	public int countRunCaseRecords(int projectId, Map filters,
			String isInRunList) throws SQLException {
		String table = describe(projectId);
		int size = 0;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			StringBuffer sbuf = new StringBuffer(
					"select count(RUN_LOG_ID) from "+table+".mcm_run_log_baseinfo m inner join "+table+".plan_cycle_set p on m.cycle_set_id = p.pk_id where m.project_id = ? "
							+ (filters.containsKey("cycleId") ? "and p.cycle_id = ? " : "")
							+ isInRunList);
			if (filters.containsKey("exector"))
				sbuf.append(" and m.run_owner_uname like ?");
			if (filters.containsKey("startDate"))
				sbuf.append(" and m.run_starttime > ?");
			if (filters.containsKey("endDate"))
				sbuf.append(" and m.run_starttime < ?");
			pstmt = conn.prepareStatement(sbuf.toString());
			pstmt.setInt(1, projectId);
			// JDBC indexes start at 1 and position 1 holds projectId, so optional parameters begin
			// at 2.
			int index = 2;
			if (filters.containsKey("cycleId")) {
				pstmt.setInt(index++, Integer.parseInt((String) filters
						.get("cycleId")));
			}
			if (filters.containsKey("exector"))
				pstmt.setString(index++, "%"
						+ (String) filters.get("exector") + "%");
			if (filters.containsKey("startDate"))
				pstmt.setString(index++, (String) filters.get("startDate"));
			if (filters.containsKey("endDate"))
				pstmt.setString(index++,
						((String) filters.get("endDate")).concat(" 23:59:59"));
			rs = pstmt.executeQuery();
			if (rs.next()) {
				size = rs.getInt(1);
			}
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(null, pstmt, conn, session);
		}
		return size;
	}

	/**
	 * Returns every run of the project, newest first by RUN_ADD_TIME. The start and end arguments
	 * do not affect the query.
	 */
	@Override
	public List listAllCaseRecords(Integer projectId, Integer start, Integer end)
			throws SQLException {
		String table = describe(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List runList = new ArrayList();
		try {
			StringBuffer sbuf = new StringBuffer(
					"select run_id,run_name,plan_run_name,run_add_time,plan_state,run_desc,cycle_set_id from "+table
							+ ".mcm_run_baseinfo as m where run_project_id=");
			// projectId is appended to the SQL as a literal instead of being bound.
			sbuf.append(projectId);
			sbuf.append(" order by RUN_ADD_TIME desc");
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sbuf.toString());
			rs = pstmt.executeQuery();
			while (rs.next()) {
				McmRunBaseinfo run = new McmRunBaseinfo();
				run.setRunId(rs.getString("run_id"));
				run.setRunName(rs.getString("run_name"));
				run.setPlanRunName(rs.getString("plan_run_name"));
				run.setRunAddTime(rs.getDate("run_add_time"));
				run.setPlanState(rs.getInt("plan_state"));
				run.setRunDesc(rs.getString("run_desc"));
				run.setPlanCycleSetId(rs.getInt("cycle_set_id"));
				runList.add(run);
			}
			logger.info(sbuf.toString());
		} catch (SQLException e) {
			conn.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
		return runList;
	}

	/**
	 * Each text filter applies only when its argument differs from the empty string. The SQL
	 * fragments and the params list grow in the same order, so the loop below binds them by
	 * position.
	 */
	@Override
	public List listSetImages(Integer projectId, String runName,
			String planName, String startTime, String state)
			throws SQLException {
		String table = describe(projectId);
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		List runList = new ArrayList();
		try {
			StringBuffer sbuf = new StringBuffer(
					"select run_id,run_name,plan_run_name,run_add_time,plan_state,run_desc,cycle_set_id from "+table
							+ ".mcm_run_baseinfo as m where run_project_id=");
			sbuf.append(projectId);
			List params = new ArrayList();
			if (!"".equals(runName)) {
				sbuf.append(" and run_name like ?");
				params.add("%" + runName + "%");
			}
			if (!"".equals(planName)) {
				sbuf.append(" and plan_run_name like ?");
				params.add("%" + planName + "%");
			}
			if (!"".equals(startTime)) {
				// One start time S limits results to S < run_add_time < "S 23:59:59", covering
				// only the rest of that day.
				sbuf.append(" and (run_add_time > ? and run_add_time < ?)");
				params.add(startTime);
				params.add(startTime.concat(" 23:59:59"));
			}
			// state is parsed and appended as a literal. Non-numeric text throws
			// NumberFormatException before any session is opened.
			if (!"".equals(state))
				sbuf.append(" and plan_state = ").append(
						Integer.parseInt(state));
			session = openSession();
			conn = session.connection();
			pstmt = conn.prepareStatement(sbuf.toString());
			for (int i = 0; i < params.size(); i++) {
				pstmt.setString(i + 1, (String) params.get(i));
			}
			rs = pstmt.executeQuery();
			while (rs.next()) {
				McmRunBaseinfo run = new McmRunBaseinfo();
				run.setRunId(rs.getString("run_id"));
				run.setRunName(rs.getString("run_name"));
				run.setPlanRunName(rs.getString("plan_run_name"));
				run.setRunAddTime(rs.getDate("run_add_time"));
				run.setPlanState(rs.getInt("plan_state"));
				run.setRunDesc(rs.getString("run_desc"));
				run.setPlanCycleSetId(rs.getInt("cycle_set_id"));
				runList.add(run);
			}
			logger.info(sbuf.toString());
		} catch (SQLException e) {
			conn.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(rs, pstmt, conn, session);
		}
		return runList;
	}

	/**
	 * Counts the project's runs in mcm_run_baseinfo. The result is 0 when the query returns no
	 * row.
	 */
	@Override
	public int getRunCount(final int projectId) throws SQLException {
		String table = describe(projectId);
		int size = 0;
		Session session = null;
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			StringBuffer sbuf = new StringBuffer(
					"select count(RUN_ID) from "+table+".mcm_run_baseinfo where RUN_PROJECT_ID = ?");
			pstmt = conn.prepareStatement(sbuf.toString());
			pstmt.setInt(1, projectId);
			rs = pstmt.executeQuery();
			if (rs.next()) {
				size = rs.getInt(1);
			}
			conn.commit();
		} catch (SQLException e) {
			conn.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(null, pstmt, conn, session);
		}
		return size;
	}

	/**
	 * Runs on the caller's connection and closes only its own result set and statement. Columns
	 * are read by label, so the "num" alias must stay in the SQL.
	 */
	@Override
	public int[] countCaseStatesByGroup(final String groupRunId,
			final Connection conn, final Integer projectId) throws SQLException {
		String table = describe(projectId);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		int[] statesCount = new int[3];
		try {
			stmt = conn.prepareStatement("select count(*) num,case_state from "+table
							+ ".mcm_case_baseinfo where GROUP_RUN_ID=? group by case_state");
			stmt.setString(1, groupRunId);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Same mapping as getCaseIds: state 0 goes to slot 0, 2 to slot 1 and 3 to slot 2;
				// any other state is ignored.
				switch (rs.getInt("case_state")) {
				case 0:
					statesCount[0] = rs.getInt("num");
					break;
				case 2:
					statesCount[1] = rs.getInt("num");
					break;
				case 3:
					statesCount[2] = rs.getInt("num");
					break;
				}
			}
		} finally {
			if (rs != null)
				rs.close();
			if (stmt != null)
				stmt.close();
		}
		return statesCount;
	}

	/**
	 * Copies run fields into a new log object without touching the database. caseStateCount must
	 * follow the countCaseStatesByGroup layout: for example, [4,10,1] gives 4 not executed, 10
	 * successes and 1 failure.
	 */
	@Override
	public McmRunLogBaseinfo buildRunLog(McmRunBaseinfo runBaseinfo,
			String userName, int projectId, int[] caseStateCount) {
		McmRunLogBaseinfo runLog = new McmRunLogBaseinfo();
		runLog.setRunFailNum(caseStateCount[2]);
		runLog.setRunLogState(runBaseinfo.getPlanState());
		runLog.setRunName(runBaseinfo.getRunName());
		runLog.setRunNotexecNum(caseStateCount[0]);
		runLog.setRunOwnerUname(userName);
		runLog.setRunPlanName(runBaseinfo.getPlanRunName());
		runLog.setRunStarttime(runBaseinfo.getRunAddTime());
		// The end time set here is not what insertRunLog writes; insertRunLog binds its own
		// current time string for run_endTime.
		runLog.setRunEndtime(CommonUtils.nowTimestamp());
		runLog.setRunSuccessNum(caseStateCount[1]);
		runLog.setProjectId(projectId);
		runLog.setRunDesc(runBaseinfo.getRunDesc());
		runLog.setRunRemarks(runBaseinfo.getRunRemarks());
		runLog.setPlanCycleSetId(runBaseinfo.getPlanCycleSetId());
		return runLog;
	}

	/**
	 * Returns the generated run_log_id, or -1 when the driver returns no key. Commit and
	 * connection closing are left to the caller.
	 */
	@Override
	public int insertRunLog(McmRunLogBaseinfo runLog, final Connection conn,
			Integer projectId) throws SQLException {
		String table = describe(projectId);
		String sql = "";
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		int id = -1;
		try {
			sql = "insert into "
					+ table
					+ ".mcm_run_log_baseinfo "
					+ "(run_plan_name,run_name,run_log_state,run_owner_uname,run_startTime,run_endTime,run_success_num,run_fail_num,run_notexec_num,"
					+ "project_id,run_desc,run_remarks,cycle_set_id) values (?,?,?,?,?,?,?,?,?,?,?,?,?)";
			pstmt = conn.prepareStatement(sql, Statement.RETURN_GENERATED_KEYS);
			int index = 1;
			pstmt.setString(index++, runLog.getRunPlanName());
			pstmt.setString(index++, runLog.getRunName());
			pstmt.setInt(index++, runLog.getRunLogState());
			pstmt.setString(index++, runLog.getRunOwnerUname());
			// The start time is written as its toString text, so it must be non-null.
			pstmt.setString(index++, runLog.getRunStarttime().toString());
			pstmt.setString(index++, CommonUtils.currentDateTimeString());
			pstmt.setInt(index++, runLog.getRunSuccessNum());
			pstmt.setInt(index++, runLog.getRunFailNum());
			pstmt.setInt(index++, runLog.getRunNotexecNum());
			pstmt.setInt(index++, runLog.getProjectId());
			pstmt.setString(index++, runLog.getRunDesc());
			pstmt.setString(index++, runLog.getRunRemarks());
			pstmt.setInt(index++, runLog.getPlanCycleSetId());
			pstmt.execute();
			rs = pstmt.getGeneratedKeys();
			if (rs.next()) {
				id = rs.getInt(1);
			}
		} finally {
			if (rs != null)
				rs.close();
			if (pstmt != null)
				pstmt.close();
		}
		return id;
	}

	/**
	 * For each case, adds one case-log row tied to runLogId and copies all of that case's current
	 * step rows into the step-log table with an insert-select. The copied step rows carry the
	 * case_id but no run log id.
	 */
	private void archiveCaseSteps(final List list, final int runLogId,
			final Connection conn, Integer projectId) throws SQLException {
		String table = describe(projectId);
		PreparedStatement pstmtSteps = null;
		PreparedStatement pstmtCases = null;
		int count = 0;
		try {
			String sql = "insert into "
					+ table
					+ ".mcm_case_log_steps_baseinfo (case_id,case_steps,case_steps_seq,case_expected_result,description,case_fact_result) "
					+ "select case_id,case_steps,case_steps_seq,case_expected_result,description,case_fact_result from "
					+ table
					+ ".mcm_case_steps_baseinfo where case_id=?";
			pstmtSteps = conn.prepareStatement(sql);

			sql = "insert "
					+ table
					+ ".mcm_case_log_baseinfo (log_id,log_case_name,log_state,log_run_baseinfo_id,log_case_version,"
					+ "log_case_group_name,log_case_starttime,log_table_name,log_user_name,case_desc,case_error_desc,log_case_id,log_source_id,case_precondition) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
			pstmtCases = conn.prepareStatement(sql);
			for (Object obj : list) {
				McmCaseBaseinfo mcbInfo = (McmCaseBaseinfo) obj;
				logger.info("...caseName:" + mcbInfo.getCaseName());
				int index = 1;
				// log_id is always bound to 0.
				pstmtCases.setInt(index++, 0);
				pstmtCases.setString(index++, mcbInfo.getCaseName());
				pstmtCases.setInt(index++, mcbInfo.getCaseState());
				pstmtCases.setInt(index++, runLogId);
				pstmtCases.setString(index++, mcbInfo.getCaseVersion());
				pstmtCases.setString(index++, mcbInfo.getGroupName());
				pstmtCases.setObject(index++, mcbInfo.getCaseStarttime());
				pstmtCases.setString(index++, mcbInfo.getDemandId());
				pstmtCases.setString(index++, mcbInfo.getCaseUserName());
				pstmtCases.setString(index++, mcbInfo.getCaseDesc());
				pstmtCases.setString(index++, mcbInfo.getCaseErrorDesc());
				pstmtCases.setString(index++, mcbInfo.getCaseId());
				pstmtCases.setInt(index++, mcbInfo.getCaseSourceId());
				pstmtCases.setString(index++, mcbInfo.getCasePrecondition());
				pstmtCases.addBatch();

				pstmtSteps.setString(1, mcbInfo.getCaseId());
				pstmtSteps.addBatch();
				// Both batches are flushed every 30 cases and again after the loop. For example,
				// 65 cases run as 30, 30 and 5.
				if ((++count) % 30 == 0) {
					// Within each flush the case-log batch runs before the step-copy batch.
					pstmtCases.executeBatch();
					pstmtSteps.executeBatch();
				}
			}
			pstmtCases.executeBatch();
			pstmtSteps.executeBatch();
		} finally {
			closeResources(null, pstmtCases, null, null);
			closeResources(null, pstmtSteps, null, null);
		}
	}

	/**
	 * Removes the steps and then the base rows of every listed case, flushing both batches every
	 * 30 cases.
	 */
	private void deleteCases(final List list, final Connection conn, Integer projectId)
			throws SQLException {
		String table = describe(projectId);
		PreparedStatement pstmtSteps = null;
		PreparedStatement pstmtCases = null;
		int count = 0;
		try {
			String sql = "delete from "+table+".mcm_case_steps_baseinfo where case_id=?";
			pstmtSteps = conn.prepareStatement(sql);
			sql = "delete from "+table+".mcm_case_baseinfo where case_id=?";
			pstmtCases = conn.prepareStatement(sql);
			for (Object obj : list) {
				McmCaseBaseinfo mcbInfo = (McmCaseBaseinfo) obj;
				pstmtSteps.setString(1, mcbInfo.getCaseId());
				pstmtSteps.addBatch();
				pstmtCases.setString(1, mcbInfo.getCaseId());
				pstmtCases.addBatch();
				if ((++count) % 30 == 0) {
					// The steps batch always executes before the cases batch, so step rows go
					// before the case rows they belong to.
					pstmtSteps.executeBatch();
					pstmtCases.executeBatch();
				}
			}
			pstmtSteps.executeBatch();
			pstmtCases.executeBatch();
		} finally {
			closeResources(null, pstmtCases, null, null);
			closeResources(null, pstmtSteps, null, null);
		}
	}

	/**
	 * Deletes the run row itself. It runs last in saveRunBaseinfo because setCycleStateForRun
	 * looks the run up in this table.
	 */
	private void deleteRun(final String runId, final Connection conn, Integer projectId)
			throws SQLException {
		String table = describe(projectId);
		PreparedStatement pstmt = null;
		try {
			String sql = "delete from "+table+".mcm_run_baseinfo where run_id=?";
			pstmt = conn.prepareStatement(sql);
			pstmt.setString(1, runId);
			pstmt.execute();
		} finally {
			closeResources(null, pstmt, null, null);
		}
	}

	/**
	 * For each case, copies every requirement and scene joined to the allcase rows whose
	 * table_name equals the case's demandId, stamped with the project and the run log id. One case
	 * can therefore add many rows or none.
	 */
	private void insertRequirementScenes(final List dbCaseList,
			final int runLogId, final int projectId, final Connection conn)
			throws SQLException {
		String table = describe(projectId);
		PreparedStatement pstmt = null;
		StringBuffer sbuf = new StringBuffer();
		sbuf
				.append("insert into "+table+".mcm_case_req_scene (project_Id,req_id,reqName,case_table_name,case_RBT,scene_id,senceName,case_is_Invalidation,log_run_baseinfo_id)")
				.append(" select ")
				.append(projectId)
				.append(",r.rqid,r.name,?,a.case_RBT,t.pk_id,scene_Name,a.is_Invalidation")
				.append(",'")
				.append(runLogId)
				.append("' from "+table+".requirement r inner join "+table+".tc_req_scene t"
						+ " on r.rqid = t.fk_req_id and r.project_id = t.project_id"
						+ " inner join "+table+".allcase a on t.pk_id = a.fk_scene_id and t.project_id=a.project_id"
						+ " where a.table_name=? and a.project_id =")
				.append(projectId);
		try {
			int count = 0;
			pstmt = conn.prepareStatement(sbuf.toString());
			for (Object obj : dbCaseList) {
				McmCaseBaseinfo mcb = (McmCaseBaseinfo) obj;
				// Both placeholders take the demandId: the first fills case_table_name and the
				// second filters a.table_name.
				pstmt.setString(1, mcb.getDemandId());
				pstmt.setString(2, mcb.getDemandId());
				pstmt.addBatch();
				if ((++count) % 30 == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
		} finally {
			if (pstmt != null)
				pstmt.close();
		}
	}

	/**
	 * Resolves the set table name from the run log's cycle set, which is why insertRunLog must run
	 * before this. It then writes each case's state onto its set row.
	 */
	private void updateSetStates(final List dbCaseList, final int projectId,
			Integer runLogId, final Connection conn) throws SQLException {
		String table = describe(projectId);
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			String sql = null;
			String tableName = null;
			sql = "SELECT set_table_name FROM "+table+".plan_cycle_set where pk_id = (SELECT cycle_set_id FROM "+table+".mcm_run_log_baseinfo where run_log_id = ?)";
			pstmt = conn.prepareStatement(sql);
			pstmt.setInt(1, runLogId);
			rs = pstmt.executeQuery();
			// With no matching run log or cycle set, tableName stays null and is bound as
			// set_name.
			if (rs.next())
				tableName = rs.getString(1);

			sql = "update "
					+ table
					+ ".allset_set set case_state = ? where TABLE_NAME = ? and PROJECT_ID = ? and set_name = ?";
			int count = 0;
			pstmt = conn.prepareStatement(sql);
			for (Object obj : dbCaseList) {
				McmCaseBaseinfo mcb = (McmCaseBaseinfo) obj;
				pstmt.setInt(1, mcb.getCaseState());
				// TABLE_NAME takes the demandId and set_name takes the looked-up table name, the
				// same pairing that insertCaseBaseinfo uses.
				pstmt.setString(2, mcb.getDemandId());
				pstmt.setInt(3, projectId);
				pstmt.setString(4, tableName);
				pstmt.addBatch();
				if ((++count) % 30 == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
		} finally {
			if (rs != null)
				rs.close();
			if (pstmt != null)
				pstmt.close();
		}
	}

	/**
	 * For each case, sets run_state on every allcase row in the project whose TABLE_NAME equals
	 * the case's demandId, in batches of 30.
	 */
	private void updateAllCaseStates(final List dbCaseList,
			final int projectId, final Connection conn) throws SQLException {
		String table = describe(projectId);
		PreparedStatement pstmt = null;
		try {
			String sql = "update "
					+ table
					+ ".allcase set run_state = ? where PROJECT_ID = ? and TABLE_NAME = ?";
			int count = 0;
			pstmt = conn.prepareStatement(sql);
			for (Object obj : dbCaseList) {
				McmCaseBaseinfo mcb = (McmCaseBaseinfo) obj;
				pstmt.setInt(1, mcb.getCaseState());
				pstmt.setInt(2, projectId);
				pstmt.setString(3, mcb.getDemandId());
				pstmt.addBatch();
				if ((++count) % 30 == 0) {
					pstmt.executeBatch();
				}
			}
			pstmt.executeBatch();
		} finally {
			if (pstmt != null)
				pstmt.close();
		}
	}

	/**
	 * Archives a finished run and then deletes it, all in one transaction that rolls back on any
	 * SQLException. The order is required: states are counted before the cases are deleted, the
	 * log is inserted before anything that uses runLogId, and the cycle set is updated before the
	 * run row is deleted.
	 */
	@Override
	public void saveRunBaseinfo(List dbCaseList, McmRunBaseinfo runBaseinfo,
			int projectId, String userName) throws SQLException {
		Session session = null;
		Connection conn = null;
		try {
			session = openSession();
			conn = session.connection();
			conn.setAutoCommit(false);
			// 执行完毕,入日志表,生成任务日志入基本信息表--------------开始
			int[] caseStateCount = countCaseStatesByGroup(runBaseinfo.getRunId(), conn, projectId);
			McmRunLogBaseinfo runLog = buildRunLog(runBaseinfo, userName, projectId, caseStateCount);
			// If no key is returned, runLogId is -1 and the later steps use -1 as the log id.
			int runLogId = insertRunLog(runLog, conn, projectId);
			// 执行完毕,入日志表,生成任务日志入基本信息表--------------结束

			// 用例日志和步骤日志归档--------------开始
			archiveCaseSteps(dbCaseList, runLogId, conn, projectId);
			// 用例日志和步骤日志归档--------------结束

			// 为统计提供数据-根据需求的执行情况-----------------------开始
			insertRequirementScenes(dbCaseList, runLogId, projectId, conn);
			// 为统计提供数据-根据需求的执行情况-----------------------结束

			// 修改用例集的用例执行状态----------------开始
			updateSetStates(dbCaseList, projectId, runLogId, conn);
			// 修改用例集的用例执行状态----------------结束

			// 修改用例的执行状态----------------开始
			updateAllCaseStates(dbCaseList, projectId, conn);
			// 修改用例的执行状态----------------结束

			setCycleStateForRun(runBaseinfo.getRunId(), projectId, conn);

			// 删除执行任务里的用例步骤及用例----------------开始
			deleteCases(dbCaseList, conn, projectId);
			// 删除执行任务里的用例步骤及用例----------------结束

			// 删除执行任务----------------开始
			deleteRun(runBaseinfo.getRunId(), conn, projectId);
			// 删除执行任务----------------结束

			conn.commit();
		} catch (SQLException e) {
			// Rolls back every step above, including the log insert and the archive copies. The
			// connection and session are then released in finally.
			conn.rollback();
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(null, null, conn, session);
		}
	}

}
