package com.ixvavex.manualtest.dao.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import com.ixvavex.manualtest.dao.BaseHibernateDAO;
import com.ixvavex.manualtest.dao.module.Allrun;
import com.ixvavex.manualtest.dao.module.AllrunCaselog;
import com.ixvavex.manualtest.dao.module.RunLogInfo;

/**
 * 自动执行日志（allrun、allrun_caselog）的查询与清理
 */
public class AllrunCaselogDAO extends BaseHibernateDAO {

	/**
	 * 执行查询，每行转为 AllrunCaselog
	 */
	private List<AllrunCaselog> queryCaseLogs(String sql, Object... params) {
		List<AllrunCaselog> list = new ArrayList<AllrunCaselog>();
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			// The connection of this thread's DAO session. closeSession in finally closes it and
			// the session, so every call starts on a new session.
			conn = getSession().connection();
			pstmt = conn.prepareStatement(sql);
			for (int i = 0; i < params.length; i++) {
				// JDBC parameters count from 1.
				pstmt.setObject(i + 1, params[i]);
			}
			rs = pstmt.executeQuery();
			while (rs.next()) {
				AllrunCaselog log = new AllrunCaselog();
				log.setProjectId(rs.getInt("project_id"));
				log.setRunname(rs.getString("runname"));
				log.setCaseName(rs.getString("case_name"));
				log.setCaseClazz(rs.getString("case_clazz"));
				log.setType(rs.getInt("type"));
				log.setState(rs.getInt("state"));
				log.setTableName(rs.getString("table_name"));
				log.setRqid(rs.getInt("rqid"));
				log.setEndTime(rs.getTimestamp("end_time"));
				list.add(log);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSession(rs, pstmt, conn);
		}
		return list;
	}

	/** 项目的全部自动执行用例日志 */
	public List getCaseLogByProjectId(String projectId) {
		return queryCaseLogs("select * from allrun_caselog where project_id=? order by runname", projectId);
	}

	/**
	 * 一次执行的用例日志；state、type 为 -1 时不限
	 */
	public List<AllrunCaselog> getCaseLogByProArunName(String projectId, int state, String runName, int type) {
		// project_id and runname always take the first two placeholders. state and type are
		// appended in the same order as their values.
		StringBuffer sql = new StringBuffer("select * from allrun_caselog where project_id=? and runname=?");
		List<Object> params = new ArrayList<Object>();
		params.add(projectId);
		params.add(runName);
		if (state != -1) {
			sql.append(" and state=?");
			params.add(state);
		}
		if (type != -1) {
			sql.append(" and type=?");
			params.add(type);
		}
		return queryCaseLogs(sql.toString(), params.toArray());
	}

	/** 一次执行的全部用例日志 */
	public List<AllrunCaselog> getCaseLogByProArunName2(String projectId, String runName) {
		return getCaseLogByProArunName(projectId, -1, runName, -1);
	}

	/** 一次执行的需求日志（type=1） */
	public List getLogDemTotal(String projectId, String runName) {
		return getCaseLogByProArunName(projectId, -1, runName, 1);
	}

	/** 一次执行涉及的需求数 */
	public int getDemTotal(String projectId, String runName) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = getSession().connection();
			// rqid>0 leaves out logs without a requirement. No row or an error gives 0.
			pstmt = conn.prepareStatement("select count(distinct rqid) from allrun_caselog where project_id=? and runname=? and rqid>0");
			pstmt.setString(1, projectId);
			pstmt.setString(2, runName);
			rs = pstmt.executeQuery();
			return rs.next() ? rs.getInt(1) : 0;
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		} finally {
			closeSession(rs, pstmt, conn);
		}
	}

	/**
	 * 各用例表所属的需求：用例表名 -> 需求id
	 */
	public Map getDemTotal2(Vector tableNames, String runName, String projectId) {
		Map map = new HashMap();
		// Only case logs (type 0) are used. If a table has several logs, the rqid of the last one
		// read wins.
		for (AllrunCaselog log : getCaseLogByProArunName(projectId, -1, runName, 0)) {
			if (tableNames.contains(log.getTableName()) && log.getRqid() != null && log.getRqid() > 0) {
				map.put(log.getTableName(), log.getRqid());
			}
		}
		return map;
	}

	/**
	 * 按需求统计：需求下用例全部通过为成功，有失败为失败，有验证失败为验证失败，否则未执行
	 * 返回 {成功, 失败, 验证失败, 未执行}
	 */
	public int[] getDemRunData(Map demTotalSet, List<AllrunCaselog> caseLogs) {
		Map<Object, Integer> reqState = new HashMap<Object, Integer>();
		for (AllrunCaselog log : caseLogs) {
			Object rqid = demTotalSet.get(log.getTableName());
			// Logs whose table maps to no requirement, and logs that are not cases, are skipped.
			if (rqid == null || log.getType() == null || log.getType() != 0) {
				continue;
			}
			int s = log.getState() == null ? 0 : log.getState();
			// Rank 3 is failure (state 3), rank 2 is warning (state 4), rank 1 is any other state
			// including null, and rank 0 is pass (state 2). Each requirement keeps its highest
			// rank, so pass, pass, warning gives 2.
			int rank = s == 3 ? 3 : (s == 4 ? 2 : (s == 2 ? 0 : 1));
			Integer old = reqState.get(rqid);
			if (old == null || rank > old) {
				reqState.put(rqid, rank);
			}
		}
		// Rank 0 counts as success only when every case passed. For example, requirements at ranks
		// 0, 3 and 1 give {1, 1, 0, 1}.
		int[] results = new int[4];
		for (Iterator<Integer> it = reqState.values().iterator(); it.hasNext();) {
			switch (it.next()) {
			case 0: results[0]++; break;
			case 3: results[1]++; break;
			case 2: results[2]++; break;
			default: results[3]++;
			}
		}
		return results;
	}

	/** 按执行名取自动执行记录 */
	public Allrun getAllRunByRuName(String projectId, String runName) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		ResultSet rs = null;
		try {
			conn = getSession().connection();
			pstmt = conn.prepareStatement("select * from allrun where project_id=? and runname=?");
			pstmt.setString(1, projectId);
			pstmt.setString(2, runName);
			rs = pstmt.executeQuery();
			// Only the first matching row is used. Null when there is none or on error.
			if (rs.next()) {
				Allrun run = new Allrun();
				run.setProjectId(rs.getInt("project_id"));
				run.setRunname(rs.getString("runname"));
				run.setSetname(rs.getString("setname"));
				run.setRuntimetable(rs.getString("runtimetable"));
				run.setRunner(rs.getString("runner"));
				run.setState(rs.getInt("state"));
				run.setStart(rs.getTimestamp("start"));
				run.setFinish(rs.getTimestamp("finish"));
				return run;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeSession(rs, pstmt, conn);
		}
		return null;
	}

	/** 一条执行日志的明细 */
	public RunLogInfo getRunLogInfos(String projectId, String rrId, String arId, String logId) {
		RunLogInfo info = new RunLogInfo();
		// Integer.valueOf throws on a null or non-numeric projectId, before anything else is set.
		info.setProjectId(Integer.valueOf(projectId));
		info.setSetName(rrId);
		info.setRunName(arId);
		info.setName(logId);
		return info;
	}

	/** 执行截图：本库不存截图，返回空 */
	public byte[] getImgByteByName(Map runInfo, int image, int curve) {
		// Always a new empty array, never null.
		return new byte[0];
	}

	/**
	 * 按时间、执行人、执行名删除项目的自动执行记录及其用例日志
	 */
	public boolean deleteAutoLog(String projectId, String startTime, String endTime, String runUser, String runName) {
		StringBuffer where = new StringBuffer(" where project_id=?");
		List<Object> params = new ArrayList<Object>();
		params.add(projectId);
		appendFilters(where, params, "start", "runner", "runname", startTime, endTime, runUser, runName);
		List<Object> detailParams = new ArrayList<Object>(params);
		// The detail delete has its own project_id=? ahead of the subquery's placeholders. So [p,
		// start, runner] becomes [p, p, start, runner].
		detailParams.add(0, projectId);
		return deleteWith("delete from allrun_caselog where project_id=? and runname in (select runname from allrun" + where + ")",
				detailParams, "delete from allrun" + where, params);
	}

	/**
	 * 按时间、执行人、执行名删除项目的手工执行日志及其用例日志
	 */
	public boolean deleteManualLog(String projectId, String startTime, String endTime, String runUser, String runName) {
		// Also sets this thread's current schema. The names below are already qualified, so
		// statement rewriting leaves them alone.
		String schema = getSchemaName(Integer.valueOf(projectId));
		StringBuffer where = new StringBuffer(" where project_id=?");
		List<Object> params = new ArrayList<Object>();
		params.add(projectId);
		appendFilters(where, params, "run_starttime", "run_owner_uname", "run_name", startTime, endTime, runUser, runName);
		// Both deletes take the same list, because the detail delete's only placeholders are
		// inside its subquery.
		return deleteWith("delete from " + schema + ".mcm_case_log_baseinfo where log_run_baseinfo_id in (select run_log_id from "
				+ schema + ".mcm_run_log_baseinfo" + where + ")", params, "delete from " + schema + ".mcm_run_log_baseinfo" + where, params);
	}

	private void appendFilters(StringBuffer where, List<Object> params, String timeCol, String userCol, String nameCol,
			String startTime, String endTime, String runUser, String runName) {
		// Null or empty filters add nothing. Each clause and its value are appended together, so
		// the placeholder order always matches.
		if (startTime != null && !startTime.equals("")) {
			where.append(" and ").append(timeCol).append(">=?");
			params.add(startTime);
		}
		if (endTime != null && !endTime.equals("")) {
			where.append(" and ").append(timeCol).append("<=?");
			params.add(endTime);
		}
		if (runUser != null && !runUser.equals("")) {
			where.append(" and ").append(userCol).append("=?");
			params.add(runUser);
		}
		if (runName != null && !runName.equals("")) {
			where.append(" and ").append(nameCol).append(" like ?");
			// Substring match, e.g. "nightly" matches "run_nightly_2". % and _ in runName act as
			// LIKE wildcards.
			params.add("%" + runName + "%");
		}
	}

	/** 先删明细再删主记录，一个事务 */
	private boolean deleteWith(String detailSql, List<Object> detailParams, String mainSql, List<Object> params) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		try {
			conn = getSession().connection();
			// Off so both deletes commit or roll back together. It is switched back on in finally,
			// before the connection is closed.
			conn.setAutoCommit(false);
			pstmt = conn.prepareStatement(detailSql);
			for (int i = 0; i < detailParams.size(); i++) {
				pstmt.setObject(i + 1, detailParams.get(i));
			}
			// Details go first, because their subquery selects from the main rows that the second
			// statement deletes.
			pstmt.executeUpdate();
			// Closed here because pstmt is reused. Finally only closes the last statement.
			pstmt.close();
			pstmt = conn.prepareStatement(mainSql);
			for (int i = 0; i < params.size(); i++) {
				pstmt.setObject(i + 1, params.get(i));
			}
			pstmt.executeUpdate();
			conn.commit();
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			try {
				if (conn != null)
					conn.rollback();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
			return false;
		} finally {
			try {
				if (conn != null)
					conn.setAutoCommit(true);
			} catch (Exception e) {
				e.printStackTrace();
			}
			closeSession(null, pstmt, conn);
		}
	}
}
