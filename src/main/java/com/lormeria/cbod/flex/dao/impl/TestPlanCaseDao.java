/*
 * Data access for manual test runs, with every table read from the per-project schema that
 * describe(projectId) returns. Read methods list plans, cycles and cycle sets, or fetch run cases,
 * neighbouring cases and case steps as beans or JSON. runCaseSet copies the cases of a case set
 * into the run tables inside one transaction. Public methods open a Hibernate session, use its
 * JDBC connection and close everything in finally. The private helpers, and the public findRunId
 * and insertRunBaseinfo, take the caller's connection and close only their own statements, so
 * their work joins the caller's transaction.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.ralrivo.tc.dao.CaseDao;
import com.ralrivo.tc.dao.UserScopedDao;
import com.ralrivo.tc.model.PageQuery;
import com.ralrivo.tc.model.TestRecord;
import com.norvono.webteller.appbean.IdGenerator;
import com.ixvavex.manualtest.dao.module.McmRunBaseinfo;
import com.ixvavex.manualtest.dao.module.TestPlanCycle;
import com.ixvavex.manualtest.dao.module.TestPlanCycleSet;
import com.ixvavex.testcenter.util.CommonUtils;
import com.lormeria.cbod.flex.api.DataAccess;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.log4j.Logger;
import org.hibernate.Session;

/**
 * Mixes raw JDBC with Hibernate sessions: each public method gets a session from openSession() and
 * works on session.connection() directly.
 */
public class TestPlanCaseDao extends UserScopedDao implements DataAccess {

	/**
	 * Shared by all methods; the helpers log the message of a failing SQL call here before
	 * rethrowing it.
	 */
	Logger logger = Logger.getLogger(CaseDao.class);

	// 载入指定用例集的执行列表
	/**
	 * 
	 * @param tableName
	 *            portfolio的Table_Name
	 * @param projectId
	 * @return 载入的用例集
	 * @throws SQLException
	 */
	public List findCycleSets(String tableName, Integer projectId)
			throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List result = new ArrayList();

		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			// Joins testplan to plan_cycle to the plan_cycle_set rows for one set table, so only
			// cycles that hold this case set come back, ordered by the plan's tier.
			sb.append("select plan.name,cycle.name,cycle.pk_Id,cycle.cycle_id,cycle.Cycle_state from");
			sb.append(" ").append(describe(projectId)).append(".testplan plan");
			sb.append(" inner join (").append(
					"select plan_id,b.pk_id,name,b.cycle_id,b.Cycle_state from "
							+ describe(projectId)
							+ ".plan_cycle a inner join (select pk_id,cycle_id,Cycle_state from "
							+ describe(projectId)
							+ ".plan_cycle_set where set_table_name = ? and project_id = ?) b on a.pk_id = b.cycle_id");
			sb.append(
					") cycle on plan.pk_id = cycle.plan_Id where plan.project_Id=? order by plan.tier");

			ps = conn.prepareStatement(sb.toString());
			// Placeholders follow their order in the SQL text: set_table_name, then the project_id
			// inside the innermost subquery, then plan.project_Id in the outer where.
			ps.setString(1, tableName);
			ps.setInt(2, projectId);
			ps.setInt(3, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				TestPlanCycleSet cycleSet = new TestPlanCycleSet();
				// The display name joins plan and cycle names, e.g. plan "Release" and cycle
				// "Round 1" give "Release->Round 1".
				cycleSet.setCycleName(rs.getString(1).concat("->")
						.concat(rs.getString(2)));
				cycleSet.setPkId(rs.getInt(3));
				cycleSet.setCycleId(rs.getInt(4));
				cycleSet.setCycleState(rs.getInt(5));
				result.add(cycleSet);
			}
			return result;
		} finally {
			// The connection and session opened here are handed to closeResources together with
			// the statement and result set.
			closeResources(rs, ps, conn, session);
		}
	}

	// 获取项目全部运行任务
	public List listPlanCycles(Integer projectId) throws SQLException {
		// 获取project对应的schema名

		Connection conn = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		// The schema comes from describe(projectId) and is pasted into the SQL text; only
		// projectId goes through a placeholder.
		String schema = describe(projectId);

		List result = new ArrayList<>();

		try {
			session = openSession();
			conn = session.connection();
			StringBuffer sb = new StringBuffer();
			// A left join, so a plan with no cycle still yields one row; its cycle columns are SQL
			// NULL, which getInt and getTimestamp turn into 0 and null.
			sb.append(
					"select a.name,b.name,b.pk_id,b.StartDate,b.EndDate,b.cycle_state,a.tier  from "
							+ schema
							+ ".testPlan a left join " + schema + ".plan_cycle b on a.pk_id = b.plan_id where a.project_id = ? order by tier");

			ps = conn.prepareStatement(sb.toString());
			ps.setInt(1, projectId);
			rs = ps.executeQuery();

			// 当前层级
			String curTier = null;
			// Holds the most recent top-level entry; the loop relies on the rows arriving sorted
			// by tier.
			TestPlanCycle top = null;

			while (rs.next()) {
				String tier = rs.getString(7);// a.tier
				// 属于同一层
				if (curTier != null && tier.startsWith(curTier)) {
					TestPlanCycle child = new TestPlanCycle();
					child.setPlanName(rs.getString(1));// a.name
					child.setName(rs.getString(2));// b.name
					child.setPkId(rs.getInt(3));// b.pk_id
					child.setStartDate(rs.getTimestamp(4));// b.StartDate
					child.setEndDate(rs.getTimestamp(5));// b.EndDate
					child.setCycleState(rs.getInt(6));
					top.addChild(child);
				} else {
					// The first row always takes this branch, because curTier is still null.
					top = new TestPlanCycle();
					top.setPlanName(rs.getString(1));
					top.setName(rs.getString(2));
					top.setPkId(rs.getInt(3));
					top.setStartDate(rs.getTimestamp(4));
					top.setEndDate(rs.getTimestamp(5));
					top.setCycleState(rs.getInt(6));
					result.add(top);
					// The tier of the new top becomes the prefix that later rows are matched
					// against.
					curTier = tier;
				}

			}

			return result;

		} finally {
			closeResources(rs, ps, conn, session);
		}

	}

	// 运行某用例集
	/**
	 * 
	 * @param pqo
	 *            分页信息
	 * @param tableName
	 *            运行用例集的名称(portfolio表Table_Name)
	 * @param project_id
	 *            项目id
	 * @param isOverride
	 *            是否是重新运行
	 * @return
	 * @throws SQLException
	 */
	public synchronized Integer runCaseSet(PageQuery pqo, String tableName,
			Integer project_id, boolean isOverride) throws SQLException {

		// synchronized makes calls on one instance run one at a time, so two requests cannot both
		// pass the "already run" check and insert the same run. Return codes: 0 when the run was
		// created, 1 when a run for this cycle set already exists, 2 when no cases are left.
		Connection conn = null;
		Session session = null;
		Statement st = null;
		ResultSet rs = null;
		String runId = null;

		try {
			session = openSession();
			conn = session.connection();
			// Autocommit is off, so the inserts and updates below commit together at the end or
			// roll back together in the catch.
			conn.setAutoCommit(false);

			// 查找是否存在以CycleSetId作为run的RUN_ID的运行
			runId = findRunId(pqo.getTotal(), conn, project_id);
			// pqo.getTotal() is passed as the cycle set id. A run row for that id means the set
			// was started before, so the method returns 1 without writing anything.
			if (runId != null) {
				// 已运行
				return 1;
			}

			// 查找当前页的用例集
			List caseSet = null;
			// Page 1 takes every case of the set (flag 0). Later pages pass flag 1, which adds
			// run_state != 2 and leaves out cases already finished.
			if (pqo.getPageNo() == 1) {
				// 第一页
				caseSet = queryRunCases(tableName, project_id, pqo.getFilter(),
						pqo.getKeyword(), 0, conn);
			} else {
				// 非第一页，排除掉已经运行过的，即RUN_STATE != 2的
				caseSet = queryRunCases(tableName, project_id, pqo.getFilter(),
						pqo.getKeyword(), 1, conn);
			}
			// An empty list means nothing is left to run. The method returns 2 before any insert,
			// and the finally block still closes the connection.
			if (caseSet == null || caseSet.size() == 0) {
				// 用例已经运行完成
				return 2;
			}

			if (runId == null) {
				// The run header is written before the case rows, all on the same uncommitted
				// connection.
				insertRunBaseinfo(pqo, project_id, conn);
			}

			// Each TestRecord in caseSet already has a fresh id in its status field from
			// queryRunCases; the case rows and their steps share it as CASE_ID.
			insertCaseRecords(caseSet, project_id, conn);

			// 执行PlanCycleSet表的cycle_state改变
			markCycleSetRunning(pqo.getTotal(), conn, project_id);

			// 执行PlanCycle表的cycle_state改变
			updateCycleState(pqo.getTotal(), 1, conn, project_id);

			// Only a rerun resets the run state of the set's cases in allcase and allset_set.
			if (isOverride) {
				updateCaseRunState(tableName, project_id, pqo.getPageNo(),
						conn);
			}

			conn.commit();

		} catch (SQLException e) {
			// Any SQL failure rolls back every insert and update made since autocommit was turned
			// off, then rethrows the original exception.
			conn.rollback();
			throw e;
		} finally {
			// st and rs are never assigned in this method, so only the connection and session are
			// actually released.
			closeResources(rs, st, conn, session);
		}
		return 0;
	}

	// 根据cycleSetId作为RUN_ID查找运行信息,返回RUN_ID
	public String findRunId(Integer cycleSetId, Connection conn,
			Integer project_id) throws SQLException {
		// 默认不关闭该链接
		PreparedStatement ps = null;
		ResultSet rs = null;
		String result = null;
		// Works on the caller's connection: closeResources gets null for the connection and
		// session, so a transaction in progress stays open.
		String pre = describe(project_id);

		String sql = new StringBuilder("select run_id from ").append(pre)
				.append(".mcm_run_baseinfo where cycle_Set_Id = ?").toString();
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, cycleSetId);
			rs = ps.executeQuery();
			// Only the first matching row is read; null means no run exists yet for this cycle
			// set.
			if (rs.next()) {
				result = rs.getString(1);
			}
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(rs, ps, null, null);
		}

		return result;
	}

	private String findRunLogId(Integer cycleSetId, Connection conn,
			Integer project_id) throws SQLException {
		// 默认不关闭该链接
		PreparedStatement ps = null;
		ResultSet rs = null;
		String result = null;
		// Same lookup as findRunId, but against mcm_run_log_baseinfo; it also leaves the caller's
		// connection open.
		String pre = describe(project_id);

		String sql = new StringBuilder("select run_id from ").append(pre)
				.append(".mcm_run_log_baseinfo where CYCLE_SET_ID = ?")
				.toString();
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, cycleSetId);
			rs = ps.executeQuery();
			if (rs.next()) {
				// 找到了
				result = rs.getString(1);
			}
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(rs, ps, null, null);
		}

		return result;

	}

	/**
	 * 返回需要运行的用例集合
	 * 
	 * @param tableName
	 *            用例集的表名(portfolio的Table_Name)
	 * @param project_id
	 *            项目id
	 * @param sortField
	 *            存入用例的note属性
	 * @param keyWord
	 *            存入用例的label属性
	 * @param flag
	 *            是否排除掉已经运行过的用例集
	 * @param conn
	 *            Connection对象
	 * @return 用例集合,为空表示已经运行完成
	 * @throws SQLException
	 */
	private List queryRunCases(String tableName, Integer project_id,
			String sortField, String keyWord, Integer flag, Connection conn)
			throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;
		// The three placeholders are bound in text order: project_id and set_name for the
		// allset_set subquery, then allcase.project_id.
		String schema = describe(project_id);
		List result = new ArrayList();
		try {
			StringBuffer sb = new StringBuffer();
			// distinct drops rows duplicated when several allset_set rows with the same table_name
			// match.
			sb.append(
					"select distinct pk_id,name,acase.table_name,fk_scene_id,group_name"
							+ ",version,description,precondition")
					.append(" from " + schema + ".allcase acase inner join ")
					.append(" (select table_Name from " + schema
							+ ".allset_set where project_id = ? and set_name = ?) aset ")
					.append(" on acase.table_name = aset.table_name "
							+ "where acase.project_id = ?");
			// flag 1 excludes cases whose run_state is 2; any other value returns every case in
			// the set.
			if (flag == 1) {
				sb.append(" and acase.run_state != 2");
			}
			ps = conn.prepareStatement(sb.toString());
			ps.setInt(1, project_id);
			ps.setString(2, tableName);
			ps.setInt(3, project_id);
			rs = ps.executeQuery();
			while (rs.next()) {
				TestRecord e = new TestRecord();
				// Every case gets a new generated id in status. insertCaseBaseinfos writes it as
				// CASE_ID and insertCaseSteps tags the copied steps with it.
				e.setStatus(IdGenerator.generateId());
				e.setId(rs.getInt(1));// pk_id
				e.setOwner(rs.getString(2));// name
				// The case's table_name goes into tag; insertCaseSteps later uses it to find the
				// case's steps in manualcase.
				e.setTag(rs.getString(3));// tableName
				e.setGroupId(rs.getInt(4));// fk_scene_id
				e.setKind(rs.getString(5));
				// label and note receive the caller's keyword and filter values, the same for
				// every case; they are written into the new case rows.
				e.setLabel(keyWord);
				e.setVersion(rs.getString(6));
				e.setPath(rs.getString(7));
				e.setTitle(rs.getString(8));
				e.setNote(sortField);
				result.add(e);
			}
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(rs, ps, null, null);
		}
		return result;
	}

	public void insertRunBaseinfo(PageQuery pqo, Integer project_id,
			Connection conn) throws SQLException {
		String pre = describe(project_id);
		PreparedStatement st = null;
		// The insert gives no column list, so the twelve values are matched to the table's columns
		// by position and must follow its column order.
		String sql = new StringBuilder("insert into ").append(pre).append(
				".mcm_run_baseinfo values(?,?,?,?,?,?,?,?,?,?,?,?)").toString();
		try {
			st = conn.prepareStatement(sql);
			st.setString(1, pqo.getFilter());
			st.setInt(2, project_id);
			st.setString(3, pqo.getKeyword());
			st.setString(4, pqo.getSortField());
			// 当前日期
			st.setString(5, CommonUtils.currentDateTimeString());
			st.setString(6, null);
			st.setString(7, null);
			st.setString(8, null);
			st.setInt(9, 0);
			st.setString(10, pqo.getSortOrder());
			st.setString(11, "");
			// Last value is the cycle set id (pqo.getTotal()); findRunId and the joins in
			// findRunInfos look runs up by it.
			st.setInt(12, pqo.getTotal());
			st.execute();

			logger.debug(sql);

		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(null, st, null, null);
		}
	}

	// 生成mcm_case_baseinfo和mcm_case_steps_baseinfo两者的数据
	private void insertCaseRecords(List caseSet, Integer projectId,
			Connection conn) throws SQLException {
		// 生成mcm_case_baseinfo的数据
		insertCaseBaseinfos(caseSet, conn, projectId);
		// 生成mcm_case_steps_baseinfo的数据
		insertCaseSteps(caseSet, projectId, conn);
	}

	// 生成mcm_case_baseinfo的数据
	private void insertCaseBaseinfos(List caseSet, Connection conn,
			Integer projectId) throws SQLException {
		String pre = describe(projectId);
		PreparedStatement st = null;
		// Fifteen positional values with no column list, so the order of the setters below must
		// match the table's column order.
		String sql = new StringBuilder().append("insert into ")
				.append(pre)
				.append(".mcm_case_baseinfo values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)")
				.toString();

		try {
			// 插入
			TestRecord e;
			int i = 0;

			st = conn.prepareStatement(sql);

			Iterator it = caseSet.iterator();
			while (it.hasNext()) {
				e = (TestRecord) it.next();
				// CASE_ID
				st.setString(1, e.getStatus());
				st.setString(2, null);
				st.setString(3, e.getOwner());
				st.setString(4, e.getVersion());
				// New case rows start with state 0 and no start or end time.
				st.setInt(5, 0);// 未运行
				st.setDate(6, null);
				st.setDate(7, null);
				st.setString(8, e.getNote());
				st.setString(9, e.getLabel());
				st.setString(10, e.getTag());
				st.setString(11, null);
				st.setString(12, null);
				st.setString(13, e.getPath());
				st.setString(14, e.getTitle());
				st.setInt(15, e.getId());

				st.addBatch();
				// Sends the batch every 30 rows. With 65 cases, batches go at 30 and 60, and the
				// call after the loop sends the last 5.
				if (++i % 30 == 0) {
					st.executeBatch();
				}
			}
			// Sends the rows left over after the last full group of 30, or an empty batch when the
			// count divides evenly.
			st.executeBatch();
			logger.debug(sql);

		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(null, st, null, null);
		}

	}

	// 增加用例到mcm_case_baseinfo和mcm_case_steps_baseinfo表,出错时回滚
	public void saveCase(TestRecord tr, Integer project_id)
			throws SQLException {
		Connection conn = null;
		Session session = null;
		try {
			session = openSession();
			conn = session.connection();
			// Runs as its own transaction: the case row and its steps commit together or neither
			// is kept.
			conn.setAutoCommit(false);

			// 生成mcm_case_baseinfo信息
			insertCaseBaseinfo(tr, project_id, conn);

			// insertCaseSteps takes a list, so the single record is wrapped in one.
			List temp = new ArrayList();
			temp.add(tr);
			// 生成mcm_case_steps_baseinfo步骤信息
			insertCaseSteps(temp, project_id, conn);

			conn.commit();

		} catch (Exception e) {
			// conn is null when opening the session failed, so there is nothing to roll back.
			if (conn != null) {
				conn.rollback();
			}
			// Other exception types are wrapped, so callers only ever see SQLException.
			if (e instanceof SQLException) {
				throw (SQLException) e;
			}
			throw new SQLException(e);
		} finally {
			closeResources(null, null, conn, session);
		}

	}

	private void insertCaseBaseinfo(TestRecord tr, int projectId,
			Connection conn) throws SQLException {
		// 生成mcm_case_baseinfo信息

		String pre = describe(projectId);
		PreparedStatement ps = null;
		// Insert-select: the name, version, description, precondition and pk_id come from allcase
		// rows matched by table name and project. Every matching row is inserted with the same
		// CASE_ID set below.
		String sqlForInsert = new StringBuilder().append("insert into ")
				.append(pre)
				.append(".mcm_case_baseinfo (")
				.append("CASE_ID,CASE_USER_NAME,CASE_NAME,")
				.append("CASE_VERSION,CASE_STATE,CASE_STARTTIME,")
				.append("CASE_ENDTIME,GROUP_RUN_ID,GROUP_NAME,")
				.append("demand_id,CASE_ERROR_DESC,CASE_ERROR_FILE,")
				.append("CASE_DESC,case_precondition,case_source_Id")
				.append(") select ?,?,NAME,VERSION,?,?,?,?,?,?,?,?,DESCRIPTION,precondition,pk_id from ")
				.append(pre).append(".allcase where TABLE_NAME = ? and PROJECT_ID = ?")
				.toString();
		try {
			// 插入mcm_case_baseinfo表
			tr.setStatus(IdGenerator.generateId());// CASE_ID
			ps = conn.prepareStatement(sqlForInsert);

			ps.setString(1, tr.getStatus());// CASE_ID
			ps.setString(2, null);
			// The twelve placeholders are the ten constant columns in the select list, then
			// TABLE_NAME and PROJECT_ID in the where clause.
			ps.setInt(3, 0);// 未运行
			ps.setDate(4, null);// 开始时间
			ps.setDate(5, null);// 结束时间
			ps.setString(6, tr.getNote());// 分组运行id存放在note属性里
			ps.setString(7, tr.getUrl());// GROUP_NAME存放在url属性里
			ps.setString(8, tr.getTag());// demand_id存放在tag属性里
			ps.setString(9, null);
			ps.setString(10, null);
			// tag serves twice: as demand_id in the select list and as the allcase TABLE_NAME used
			// to find the source row.
			ps.setString(11, tr.getTag());// 存放在tag属性里
			ps.setInt(12, projectId);
			ps.executeUpdate();
			logger.debug(sqlForInsert);
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(null, ps, null, null);
		}

	}

	// 生成mcm_case_steps_baseinfo的数据
	private void insertCaseSteps(List caseSet, Integer projectId,
			Connection conn) throws SQLException {
		PreparedStatement ps = null;
		String schema = describe(projectId);
		// Insert-select copies every manualcase step with the record's project and table name, in
		// seq order, under the new CASE_ID. A case with no steps adds no rows.
		String sql = new StringBuilder()
				.append("insert into ")
				.append(schema)
				.append(".mcm_case_steps_baseinfo(case_id,case_steps,case_steps_seq,case_expected_result,description) select ?,contant,seq,expected_result,description from ")
				.append(schema)
				.append(".manualcase where project_id=? and table_name=? order by seq asc")
				.toString();
		try {
			ps = conn.prepareStatement(sql);

			TestRecord record;
			// One batch entry per record. All of them are sent by the single executeBatch call
			// after the loop, on the caller's transaction.
			for (Iterator it = caseSet.iterator(); it.hasNext();) {
				record = (TestRecord) it.next();
				ps.setString(1, record.getStatus());
				ps.setInt(2, projectId);
				ps.setString(3, record.getTag());
				ps.addBatch();
			}

			ps.executeBatch();

		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(null, ps, null, null);
		}

	}

	// 运行完某用例集后的改变PlanCycleSet表的state
	private void markCycleSetRunning(Integer cycleSetId, Connection conn,
			Integer projectId) throws SQLException {
		PreparedStatement ps = null;
		String schema = describe(projectId);
		// Sets cycle_state to 1 on the plan_cycle_set row identified by cycleSetId.
		String sql = new StringBuilder()
				.append("update ")
				.append(schema)
				.append(".plan_Cycle_set set cycle_state = 1 where pk_id = ?")
				.toString();
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, cycleSetId);
			ps.execute();
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(null, ps, null, null);
		}
	}

	// 更新用例执行分配信息表
	private void updateCycleState(Integer cycleSetId, Integer state,
			Connection conn, Integer projectId) throws SQLException {
		PreparedStatement ps = null;
		String schema = describe(projectId);
		// state is an Integer appended to the SQL text, so it can only add digits or the word
		// null. The subquery maps the cycle set to its parent plan_cycle row.
		String sql = new StringBuilder().append("update ").append(schema)
				.append(".plan_cycle set cycle_state = ").append(state)
				.append(" where pk_id = (select cycle_Id from " + schema
						+ ".plan_cycle_set where pk_id = ?)").toString();
		try {
			ps = conn.prepareStatement(sql);
			ps.setInt(1, cycleSetId);
			ps.execute();
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(null, ps, null, null);
		}
	}

	// 更新allcase和allset_set表的run_state(1)
	private void updateCaseRunState(String tableName, Integer projectId,
			int pageNo, Connection conn) throws SQLException {
		PreparedStatement ps = null;
		String schema = describe(projectId);
		// A multi-table update over allcase and allset_set joined on project and table name: it
		// sets run_state to 1 and the set's case_state to 0 for every case of the named set.
		String sql = new StringBuilder()
				.append("update ")
				.append(schema)
				.append(".allcase acase,")
				.append(schema)
				.append(".allset_set aset set run_state = 1,aset.case_state = 0 where acase.project_id = aset.project_id and acase.table_name =aset.table_name and aset.table_name = ? and aset.project_id = ?")
				.toString();
		try {
			// Only on page 1 are cases with run_state 2 skipped; later pages update every case of
			// the set.
			if (pageNo == 1) {
				sql = sql.concat(" and acase.run_state != 2");
			}
			ps = conn.prepareStatement(sql);
			ps.setString(1, tableName);
			ps.setInt(2, projectId);
			ps.execute();
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(null, ps, null, null);
		}
	}

	// 获取某运行信息 (从MCM_RUN_BASEINFO表获取)
	public List findRunInfos(String tableName, Integer projectId)
			throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List list = new ArrayList();
		String sql;
		String schema;
		try {
			schema = describe(projectId);
			session = openSession();
			conn = session.connection();

			// Lists the runs of one case set for a project, joined through plan_cycle_set rows
			// whose Cycle_state is not 2.
			sql = new StringBuilder()
					.append("SELECT r.RUN_ID,r.RUN_PROJECT_ID,r.PLAN_RUN_NAME,r.RUN_NAME,r.RUN_ADD_TIME,")
					.append("r.RUN_PERFORM_STARTTIME,r.RUN_PERFORM_ENDTIME,r.RUN_PERFORM_UNAME,")
					.append("r.PLAN_STATE,r.RUN_DESC,r.RUN_REMARKS,r.CYCLE_SET_ID FROM ")
					.append(schema)
					.append(".mcm_run_baseinfo as r inner join (SELECT pk_id,cycle_Id,name,Set_Table_Name,Cycle_state FROM "
							+ schema
							+ ".plan_cycle_set where Set_Table_Name = ? and project_Id = ? and Cycle_state != 2) "
							+ "as cs on r.CYCLE_SET_ID = cs.pk_id where r.RUN_PROJECT_ID = ?"
							+ "").toString();
			logger.debug(sql);

			// Bound in text order: the set table name and project for the subquery, then the run's
			// project id.
			ps = conn.prepareStatement(sql);
			ps.setString(1, tableName);
			ps.setInt(2, projectId);
			ps.setInt(3, projectId);

			rs = ps.executeQuery();
			while (rs.next()) {
				McmRunBaseinfo mrb = new McmRunBaseinfo();
				// Columns are read by their table-qualified labels rather than by position.
				mrb.setRunId(rs.getString("r.RUN_ID"));
				mrb.setRunProjectId(rs.getString("r.RUN_PROJECT_ID"));
				mrb.setPlanRunName(rs.getString("r.PLAN_RUN_NAME"));
				mrb.setRunName(rs.getString("r.RUN_NAME"));
				mrb.setRunPerformUname(rs.getString("r.RUN_PERFORM_UNAME"));
				mrb.setPlanState(rs.getInt("r.PLAN_STATE"));
				mrb.setRunDesc(rs.getString("r.RUN_DESC"));
				mrb.setRunRemarks(rs.getString("r.RUN_REMARKS"));
				mrb.setPlanCycleSetId(rs.getInt("r.CYCLE_SET_ID"));
				list.add(mrb);
			}
		} finally {
			closeResources(rs, ps, conn, session);
		}
		return list;
	}

	// 获取项目已经运行的历史用例集
	/**
	 * 
	 * @param tableName
	 * @param projectId
	 * @return 执行列表
	 * @throws SQLException
	 */
	public List findCycleSetsWithRuns(String tableName, Integer projectId)
			throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		List list = new ArrayList();
		try {
			String schema = describe(projectId);

			session = openSession();
			conn = session.connection();

			StringBuffer sb = new StringBuffer();
			// Same plan/cycle join and bean mapping as findCycleSets, but the inner cycle-set rows
			// come only from sets that have a run and whose state is not 2.
			sb.append("select plan.name,cycle.name,cycle.pk_Id,cycle.cycle_id,cycle.Cycle_state from")
					.append(" " + schema + ".testplan plan").append(" inner join (")
					.append("select plan_id,b.pk_id,name,b.cycle_id,b.Cycle_state from "
									+ schema
									+ ".plan_cycle a inner join (SELECT cs.pk_id,cs.cycle_id,cs.Cycle_state FROM "
									+ schema
									+ ".mcm_run_baseinfo as r inner join (SELECT pk_id,cycle_Id,name,Set_Table_Name,Cycle_state FROM "
									+ schema
									+ ".plan_cycle_set where Set_Table_Name = ? and project_Id = ? and Cycle_state != 2) as cs on r.CYCLE_SET_ID "
									+ "= cs.pk_id where r.RUN_PROJECT_ID = ?) b on a.pk_id = b.cycle_id");
			sb.append(") cycle on plan.pk_id = cycle.plan_Id where "
					+ "plan.project_Id=? order by plan.tier");
			ps = conn.prepareStatement(sb.toString());
			// Four placeholders, in text order: set table name, cycle set project, run project,
			// then the plan project in the outer where.
			ps.setString(1, tableName);
			ps.setInt(2, projectId);
			ps.setInt(3, projectId);
			ps.setInt(4, projectId);

			rs = ps.executeQuery();
			while (rs.next()) {
				TestPlanCycleSet cycleSet = new TestPlanCycleSet();
				cycleSet.setCycleName(rs.getString(1).concat("->")
						.concat(rs.getString(2)));
				cycleSet.setPkId(rs.getInt(3));
				cycleSet.setCycleId(rs.getInt(4));
				cycleSet.setCycleState(rs.getInt(5));
				list.add(cycleSet);
			}
		} finally {
			closeResources(rs, ps, conn, session);
		}

		return list;
	}

	// 通过GroupRunId(往上层)和demanId(siteId)找case
	public Object findCaseByGroupAndDemand(String grouprunId,
			String demandId, Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String schema;
		String sql;
		JSONObject json = null;
		try {
			schema = describe(projectId);

			session = openSession();
			conn = session.connection();

			sql = new StringBuilder()
					.append("SELECT CASE_ID,CASE_USER_NAME,CASE_NAME,CASE_VERSION,CASE_STATE,CASE_STARTTIME,")
					.append("CASE_ENDTIME,GROUP_RUN_ID,GROUP_NAME,CASE_ERROR_DESC,CASE_ERROR_FILE,")
					.append("CASE_DESC,case_precondition,case_source_Id FROM ")
					.append(schema)
					.append(".mcm_case_baseinfo where group_run_id = ?")
					.append(" AND demand_id = ?").toString();
			// Finds the run case for one group run id and demand id; only the first matching row
			// is read.
			ps = conn.prepareStatement(sql);
			ps.setString(1, grouprunId);
			ps.setString(2, demandId);

			rs = ps.executeQuery();
			// Returns null when nothing matches. demandId in the result echoes the argument rather
			// than a column read back.
			if (rs.next()) {
				json = new JSONObject();
				json.put("caseId", rs.getString("CASE_ID"));
				json.put("caseName", rs.getString("CASE_NAME"));
				json.put("caseUserName", rs.getString("CASE_USER_NAME"));
				json.put("caseVersion", rs.getString("CASE_VERSION"));
				json.put("caseState", rs.getString("CASE_STATE"));
				json.put("caseStateTime", rs.getString("CASE_STARTTIME"));
				json.put("caseEndTime", rs.getString("CASE_ENDTIME"));
				json.put("groupRunId", rs.getString("GROUP_RUN_ID"));
				json.put("groupName", rs.getString("GROUP_NAME"));
				json.put("caseErrorDesc", rs.getString("CASE_ERROR_DESC"));
				json.put("caseErrorFile", rs.getString("CASE_ERROR_FILE"));
				json.put("caseDesc", rs.getString("CASE_DESC"));
				json.put("casePrecondition", rs.getString("case_precondition"));
				json.put("caseSourceId", rs.getString("case_source_Id"));
				json.put("demandId", demandId);				
			}

		} finally {
			closeResources(rs, ps, conn, session);
		}
		return json;
	}

	public JSONObject findAdjacentCase(String grouprunId, String caseId,
			String adjacentType, String caseUserName, Integer projectId)
			throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String schema;
		StringBuffer sql;
		JSONObject json = null;
		try {
			schema = describe(projectId);
			session = openSession();
			conn = session.connection();

			sql = new StringBuffer()
					.append("SELECT CASE_ID,CASE_USER_NAME,CASE_NAME,CASE_VERSION,CASE_STATE,CASE_STARTTIME,")
					.append("CASE_ENDTIME,GROUP_RUN_ID,GROUP_NAME,CASE_ERROR_DESC,CASE_ERROR_FILE,")
					.append("CASE_DESC,case_precondition,case_source_Id,demand_id FROM ")
					.append(schema)
					.append(".mcm_case_baseinfo where group_run_id = ?");
			// Empty and null user names both skip the user filter.
			boolean byUser = caseUserName != null && !"".equals(caseUserName);
			if (byUser) {
				sql.append(" and case_user_name = ?");
			}
			boolean byCaseId = false;
			// "L" picks the case before caseId in CASE_ID order (largest smaller id). "R" appends
			// case_Id>? with limit 1. Any other value adds no id condition and returns the first
			// case of the group.
			if ("L".equals(adjacentType)) {
				sql.append(" and case_Id<? order by CASE_ID desc limit 1");
				byCaseId = true;
			} else if ("R".equals(adjacentType)) {
				sql.append(" and case_Id>? limit 1");
				byCaseId = true;
			}

			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, grouprunId);
			// 按拼接顺序绑定可选参数
			int index = 2;
			if (byUser) {
				ps.setString(index++, caseUserName);
			}
			if (byCaseId) {
				// String.valueOf turns a null caseId into the text "null".
				ps.setString(index, String.valueOf(caseId));
			}
			rs = ps.executeQuery();
			// Like findCaseByGroupAndDemand, the result is null when no row matches, but demandId
			// here comes from the row.
			if (rs.next()) {
				json = new JSONObject();
				json.put("caseId", rs.getString("CASE_ID"));
				json.put("caseName", rs.getString("CASE_NAME"));
				json.put("caseUserName", rs.getString("CASE_USER_NAME"));
				json.put("caseVersion", rs.getString("CASE_VERSION"));
				json.put("caseState", rs.getString("CASE_STATE"));
				json.put("caseStateTime", rs.getString("CASE_STARTTIME"));
				json.put("caseEndTime", rs.getString("CASE_ENDTIME"));
				json.put("groupRunId", rs.getString("GROUP_RUN_ID"));
				json.put("groupName", rs.getString("GROUP_NAME"));
				json.put("caseErrorDesc", rs.getString("CASE_ERROR_DESC"));
				json.put("caseErrorFile", rs.getString("CASE_ERROR_FILE"));
				json.put("caseDesc", rs.getString("CASE_DESC"));
				json.put("casePrecondition", rs.getString("case_precondition"));
				json.put("caseSourceId", rs.getString("case_source_Id"));
				json.put("demandId", rs.getString("demand_id"));
			}

		} finally {
			closeResources(rs, ps, conn, session);
		}
		return json;
	}

	/**
	 * 根据site_id得到case_source_Id
	 * 
	 * @param tableName
	 * @param siteid
	 * @param cycleId
	 * @return
	 * @throws SQLException
	 */
	public JSONObject findRunCaseMapping(String tableName, String siteid,
			String cycleId, Integer projectId) throws SQLException {

		Session session = null;
		Connection conn = null;

		PreparedStatement ps = null;
		ResultSet rs = null;
		String schema = describe(projectId);

		// Unlike the finders above, this returns an empty JSONObject, not null, when no case
		// matches.
		JSONObject jo = new JSONObject();
		try {
			session = openSession();
			conn = session.connection();

			StringBuffer sql = new StringBuffer();
			// Goes from a run case through its run (GROUP_RUN_ID = RUN_ID) to the run's cycle set,
			// filtered by cycle, set table name and demand id. projectId is an Integer appended
			// straight into the SQL text.
			sql.append("select c.CASE_ID,c.case_source_Id from ")
					.append(schema)
					.append(".mcm_case_baseinfo as c ")
					.append("inner join ")//
					.append(schema)
					.append(".mcm_run_baseinfo as r ")
					.append("on c.GROUP_RUN_ID = r.RUN_ID ")
					.append("inner join ")//
					.append(schema)
					.append(".plan_cycle_set as pc on r.CYCLE_SET_ID = pc.pk_id ")
					.append("where r.RUN_PROJECT_ID = ")//
					.append(projectId)
					.append(" and pc.cycle_id = ?")
					.append(" and pc.Set_Table_Name = ?")//
					.append(" and pc.project_Id = ")
					.append(projectId)
					.append(" and c.demand_id = ?");
			ps = conn.prepareStatement(sql.toString());
			// String.valueOf turns null arguments into the text "null" instead of binding SQL
			// NULL.
			ps.setString(1, String.valueOf(cycleId));
			ps.setString(2, String.valueOf(tableName));
			ps.setString(3, String.valueOf(siteid));
			rs = ps.executeQuery();
			// Only the first match is used: runCaseId is the run's CASE_ID and caseId is the
			// allcase source id the row was copied from.
			if (rs.next()) {
				jo.put("runCaseId", rs.getString("c.CASE_ID"));
				jo.put("caseId", rs.getString("c.case_source_Id"));
			}
		} finally {
			closeResources(rs, ps, conn, session);
		}
		return jo;
	}

	public Object listCaseSteps(String caseId, Integer projectId) throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String schema = describe(projectId);
		String sql;
		JSONArray jsonArr = new JSONArray();

		try {
			session = openSession();
			conn = session.connection();

			// Reads every step row stored under one run CASE_ID, including the actual result
			// recorded during execution.
			sql = new StringBuilder()
					.append("SELECT CASE_ID,CASE_STEPS,CASE_STEPS_SEQ,STEPS_ID,case_expected_result,")
					.append("description,case_fact_result FROM ")
					.append(schema)
					.append(".mcm_case_steps_baseinfo WHERE CASE_ID = ?")
					.toString();
			ps = conn.prepareStatement(sql.toString());
			ps.setString(1, caseId);

			rs = ps.executeQuery();
			while (rs.next()) {
				JSONObject json = new JSONObject();
				json.put("caseId", rs.getString("CASE_ID"));
				json.put("caseSteps", rs.getString("CASE_STEPS"));
				json.put("caseStepsSEQ", rs.getString("CASE_STEPS_SEQ"));
				json.put("stepsId", rs.getString("STEPS_ID"));
				json.put("caseExpectedResult",
						rs.getString("case_expected_result"));
				json.put("description", rs.getString("description"));
				json.put("caseFactResult", rs.getString("case_fact_result"));
				jsonArr.add(json);
			}

		} finally {
			closeResources(rs, ps, conn, session);
		}
		// Returns an empty array when the case has no steps.
		return jsonArr;
	}
	
	// 根据cycleSetId作为CYCLE_SET_ID查找run的run_id (mcm_run_baseinfo)
	public String findRunIdByCycleSet(Integer cycleSetId, Integer projectId)
			throws SQLException {
		Connection conn = null;
		Session session = null;
		PreparedStatement ps = null;
		ResultSet rs = null;
		String result = null;
		// Same query as findRunId, but this opens and closes its own session, so it can be called
		// outside a transaction.
		String pre = describe(projectId);

		String sql = new StringBuilder()
				.append("select run_id from ").append(pre).append(".mcm_run_baseinfo where cycle_Set_Id = ?")
				.toString();
		try {
			session = openSession();
			conn = session.connection();
			ps = conn.prepareStatement(sql);
			ps.setInt(1, cycleSetId);
			rs = ps.executeQuery();
			// Only the first run_id is returned; null when the cycle set has no run.
			if (rs.next()) {
				result = rs.getString(1);
			}
		} catch (SQLException e) {
			logger.error(e.getMessage());
			throw e;
		} finally {
			closeResources(rs, ps, conn, session);
		}

		return result;
	}
}
