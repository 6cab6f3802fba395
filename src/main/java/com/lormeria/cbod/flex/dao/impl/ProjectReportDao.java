/*
 * Builds requirement and test-case run statistics for one project as JSON objects, using plain
 * JDBC on the connection of a Hibernate session. getRequirementStats counts requirements, finds
 * those linked through tc_req_scene to at least one case in allcase, fills in their names, and
 * then finds the failing ones to build per-requirement pass/fail/not-run tallies and bug counts.
 * Only getRequirementStats and getCaseRunSummary open a session and close it with the connection;
 * the helpers work on the connection passed in and close just their own statement and result set.
 * Every query takes its table qualifier from describe(projectId).
 */
package com.lormeria.cbod.flex.dao.impl;

import com.ralrivo.tc.dao.UserScopedDao;
import com.lormeria.cbod.flex.api.ReportService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.hibernate.Session;

public class ProjectReportDao extends UserScopedDao implements ReportService {

	/**
	 * reqTotal comes from a count query. The run keys reqRunTotal, reqRunFail, reqFailList and
	 * reqBugList are left out when no requirement has a linked case. reqRunFail and reqFailList
	 * are also left out when no requirement fails, while reqBugList is then an empty array.
	 */
	public JSONObject getRequirementStats(int projectId) throws SQLException {
		JSONObject stats = new JSONObject();
		Session session = null;
		Connection con = null;
		ResultSet rs = null;
		PreparedStatement ps = null;

		try {
			String schema = this.describe(projectId);
			session = openSession();
			con = session.connection();

			StringBuffer sb = new StringBuffer();
			sb.append("select count(*) from " + schema + ".requirement where project_id = ?");
			ps = con.prepareStatement(sb.toString());
			ps.setInt(1, projectId);
			rs = ps.executeQuery();

			if (rs.next()) stats.put("reqTotal", rs.getInt(1));
			
			// Empties the shared buffer so the second query does not carry the first query's text.
			sb.delete(0, sb.length());
			// Stays null when the join returns no rows, and that null is what skips every
			// run-related key below.
			Map requirementIds = null;

			// Selects the ids of requirements whose scene row (tc_req_scene.pk_id) is the
			// fk_scene_id of some case in the same project; both placeholders take projectId.
			sb.append("select distinct fk_req_id from (SELECT fk_req_id,pk_id FROM " + schema + ".tc_req_scene where project_id = ?) a")
			.append(" inner join")
			.append(" (SELECT distinct fk_scene_id FROM " + schema + ".allcase where fk_scene_id is not null and project_id = ?) b")
			.append(" on a.pk_id = b.fk_scene_id");
			ps = con.prepareStatement(sb.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				if (requirementIds == null) requirementIds = new HashMap();
				// The empty string is a placeholder that fillRequirementNames replaces with the
				// name; keys are boxed Integers, which later lookups rely on.
				requirementIds.put(rs.getInt(1), "");
			}
			if (requirementIds != null) {
				stats.put("reqRunTotal", requirementIds.size());
				// Must run before buildFailList and buildBugList, since both read names from this
				// map.
				fillRequirementNames(requirementIds, projectId, con);
				List failRequirementIds = findFailedRequirementIds(projectId, con);
				if (failRequirementIds != null) {
					stats.put("reqRunFail", failRequirementIds.size());
					stats.put("reqFailList", buildFailList(failRequirementIds, requirementIds, projectId, con));
				}
				
				stats.put("reqBugList", failRequirementIds != null
						? buildBugList(failRequirementIds, requirementIds, projectId, con)
						: new JSONArray());
			}
			
		} finally {
			closeResources(rs, ps, con, session);
		}
		return stats;
	}

	/**
	 * Uses the same join as the run-total query, but keeps only cases with run_state 0 or 3;
	 * returns null rather than an empty list when nothing matches. A requirement whose cases are
	 * all in state 0 is listed here, and buildFailList then reports it with fail=0 and every case
	 * under norun.
	 */
	public List findFailedRequirementIds(int projectId, Connection con) throws SQLException {
		List failRequirementIds = null;
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			String schema = this.describe(projectId);
			StringBuffer sb = new StringBuffer();
			sb.append("select distinct fk_req_id from (SELECT fk_req_id,pk_id FROM " + schema + ".tc_req_scene where project_id = ?) a")
			.append(" inner join")
			.append(" (SELECT distinct fk_scene_id FROM " + schema + ".allcase where fk_scene_id is not null and project_id = ? and (run_state=0 or run_state=3)) b")
			.append(" on a.pk_id = b.fk_scene_id");
			ps = con.prepareStatement(sb.toString());
			ps.setInt(1, projectId);
			ps.setInt(2, projectId);
			rs = ps.executeQuery();
			while (rs.next()) {
				if (failRequirementIds == null) failRequirementIds = new ArrayList();
				failRequirementIds.add(rs.getInt(1));
			}
		} finally {
			closeResources(rs, ps, null, null);
		}
		return failRequirementIds;
	}

	/**
	 * Runs one prepared query per key. The put below always hits a key that already exists,
	 * because rqId equals the bound id, so iterating keySet is not disturbed. An id with no
	 * requirement row keeps the empty string.
	 */
	public void fillRequirementNames(Map requirementIds, int projectId, Connection con) throws SQLException {
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			String schema = this.describe(projectId);
			String sql = "select rqId,name from " + schema + ".requirement where rqId = ?" + " and project_Id = ?";
			ps = con.prepareStatement(sql);
			Iterator ids = requirementIds.keySet().iterator();
			while (ids.hasNext()) {
				int requirementId = (Integer) ids.next();
				ps.setInt(1, requirementId);
				ps.setInt(2, projectId);
				rs = ps.executeQuery();
				if (rs.next()) {
					requirementIds.put(rs.getInt(1), rs.getString(2));
				}
			}

		} finally {
			closeResources(rs, ps, null, null);
		}
	}

	/**
	 * Gives one entry per failing id, in list order, tallying the run_state of every case linked
	 * to that requirement through its scenes.
	 */
	public JSONArray buildFailList(List failRequirementIds, Map requirementIds, int projectId, Connection con) throws SQLException {
		JSONArray jsonList = new JSONArray();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			String schema = this.describe(projectId);
			StringBuffer sb = new StringBuffer();
			sb.append("select ac.pk_id,ac.run_state from ")
			.append(schema).append(".allcase ac inner join ")
			.append(schema).append(".tc_req_scene trs on ac.fk_scene_id = trs.pk_id and ac.project_id = trs.project_id where ac.project_id = ? and trs.project_id = ? and trs.fk_req_id = ?");
			ps = con.prepareStatement(sb.toString());
			for (int i = 0; i < failRequirementIds.size(); i++) {
				int reqId = (Integer) failRequirementIds.get(i);
				ps.setInt(1, projectId);
				ps.setInt(2, projectId);
				ps.setInt(3, reqId);
				rs = ps.executeQuery();
				int success = 0, fail = 0, norun = 0;
				// run_state 2 counts as passed, 3 as failed, anything else as not run
				while (rs.next()) {
					if (rs.getInt(2) == 2) success++;
					else if (rs.getInt(2) == 3) fail++;
					else norun++;
				}
				JSONObject json = new JSONObject();
				json.put("reqId", reqId);
				// The name is looked up with the boxed id, so it matches the Integer keys put by
				// getRequirementStats.
				json.put("reqName", requirementIds.get(reqId));
				json.put("success", success);
				json.put("fail", fail);
				json.put("norun", norun);
				jsonList.add(json);
			}
		} finally {
			closeResources(rs, ps, null, null);
		}
		return jsonList;
	}

	/**
	 * count(*) always yields exactly one row, so every id gets one entry, including those with a
	 * bugCount of 0. Bugs are matched to requirements via bug_Table.fk_case_id to allcase and then
	 * allcase.fk_scene_id to tc_req_scene.
	 */
	public JSONArray buildBugList(List requirementIds, Map requirementIdMap, int projectId, Connection con) throws SQLException {
		JSONArray jsonList = new JSONArray();
		PreparedStatement ps = null;
		ResultSet rs = null;

		try {
			String schema = this.describe(projectId);
			StringBuffer sb = new StringBuffer();
			sb.append("select count(*) from ")
			.append(schema).append(".bug_Table bt inner join ")
			.append(schema).append(".allcase ac on bt.fk_case_id = ac.pk_id and bt.project_id = ac.project_id inner join ")
			.append(schema).append(".tc_req_scene trc on ac.fk_scene_id = trc.pk_id and ac.project_id = trc.project_Id where trc.project_id = ? and bt.project_id = ? and ac.project_id = ? and trc.fk_req_id = ?");
			ps = con.prepareStatement(sb.toString());
			for (int i = 0; i < requirementIds.size(); i++) {
				int reqId = (Integer) requirementIds.get(i);
				ps.setInt(1, projectId);
				ps.setInt(2, projectId);
				ps.setInt(3, projectId);
				ps.setInt(4, reqId);
				rs = ps.executeQuery();
				while (rs.next()) {
					JSONObject json = new JSONObject();
					json.put("reqId", reqId);
					json.put("reqName", requirementIdMap.get(reqId));
					json.put("bugCount", rs.getInt(1));
					jsonList.add(json);
				}
			}
		} finally {
			closeResources(rs, ps, null, null);
		}
		return jsonList;
	}

	/**
	 * Counts only level=1 cases, grouped by run_state. Note the key here is notrun, where
	 * buildFailList uses norun.
	 */
	public JSONObject getCaseRunSummary(int projectId) throws SQLException {
		JSONObject stats = new JSONObject();
		Session session = null;
		Connection con = null;
		ResultSet rs = null;
		PreparedStatement ps = null;

		try {
			String schema = this.describe(projectId);
			session = openSession();
			con = session.connection();

			StringBuffer sb = new StringBuffer();
			sb.append("select count(*),run_state from " + schema + ".allcase where project_id = ? and level=1 group by run_state;");
			ps = con.prepareStatement(sb.toString());
			ps.setInt(1, projectId);
			rs = ps.executeQuery();
			int success = 0, norun = 0, fail = 0;
			while (rs.next()) {
				// Grouping gives states 2 and 3 at most one row each, so plain assignment is
				// enough; every other state, including a null one (getInt returns 0), is summed
				// into norun. Example: rows (5,2),(2,3),(4,0),(1,1) give success 5, fail 2, notrun
				// 5, total 12.
				if (rs.getInt(2) == 2) success = rs.getInt(1);
				else if (rs.getInt(2) == 3) fail = rs.getInt(1);
				else norun += rs.getInt(1);
			}
			stats.put("success", success);
			stats.put("fail", fail);
			stats.put("notrun", norun);
			stats.put("total", success + fail + norun);
		} finally {
			closeResources(rs, ps, con, session);
		}
		return stats;
	}

}
