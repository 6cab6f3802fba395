/*
 * Reads test-run logs for a project from tables in the schema that describe(projectId) returns,
 * and hands them back as maps, lists or mapped entities. Three methods use JDBC over the Hibernate
 * session's connection and release it with closeResources. The two entity lookups run native SQL
 * through session.createSQLQuery and release with closeSession. Errors are logged or printed
 * rather than thrown, and the caller gets null or a partly filled result instead. Ids are joined
 * into the SQL text by string concatenation.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.ixvavex.manualtest.dao.module.McmCaseLogBaseinfo;
import com.ixvavex.manualtest.dao.module.McmRunLogBaseinfo;
import com.lormeria.cbod.flex.api.MarkerService;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.hibernate.Session;

public class CaseLogDao extends RequirementDao4 implements MarkerService {
	private static final Log log = LogFactory.getLog(CaseLogDao.class);

	/**
	 * Maps each req_id to the list of case table names for that requirement in the run. Returns
	 * null if any step throws.
	 */
	public Map getCaseTablesByReq(Integer runlogId, Integer projectId) throws SQLException {
		
		Session session = null;
		Map caseTableMap = new HashMap();
		Connection connection = null;
		Statement statement = null;
		ResultSet resultSet = null;
	
		try {
			session = openSession();

			connection = session.connection();

			
			StringBuffer sqlBuffer = new StringBuffer();

			statement = connection.createStatement();

			int reqId = -1;
			List caseIdList = new Vector();

			sqlBuffer.append("select req_id,case_table_name from " + describe(projectId) +".mcm_case_req_scene where project_id = "
									+ projectId + " and log_Run_Baseinfo_Id=");
			sqlBuffer.append(runlogId);
			// Ordering by req_id keeps each requirement's rows together, which the grouping below
			// relies on. Without it, a req_id that came back later would get a new list that
			// replaces the earlier one.
			sqlBuffer.append(" order by req_id");

			resultSet = statement.executeQuery(sqlBuffer.toString());
			while (resultSet.next()) {
				if (reqId == -1) {
					reqId = resultSet.getInt(1);
					caseIdList.add(resultSet.getString(2));
					// The list goes into the map before any more names are added, so later adds
					// show up in the stored list. Example: rows (1,a),(1,b),(2,c) give {1:[a,b],
					// 2:[c]}.
					caseTableMap.put(reqId, caseIdList);
				} else {
					if (reqId != resultSet.getInt(1)) {
						reqId = resultSet.getInt(1);
						caseIdList = new Vector();
						caseIdList.add(resultSet.getString(2));
						caseTableMap.put(reqId, caseIdList);
					} else {
						caseIdList.add(resultSet.getString(2));
					}
				}
			}
			
		// Returning from inside try still runs the finally block, which closes the resources.
		return caseTableMap;

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeResources(resultSet, statement, connection, session);
		}

		return null;
	}

	/**
	 * Maps native SQL rows onto McmCaseLogBaseinfo: the run's case logs in state 3 or 0, grouped
	 * by LOG_TABLE_NAME. Returns null on error.
	 */
	public List listCaseLogs(Integer runId, Integer projectId) {
		Session session = null;

		try {

			session = openSession();

			StringBuffer sqlStatement = new StringBuffer();

			sqlStatement.append("select * from " + describe(projectId) + ".mcm_case_log_baseinfo as r ");
			sqlStatement.append("where r.LOG_RUN_BASEINFO_ID = ");
			sqlStatement.append(runId);
			sqlStatement.append(" and (r.LOG_STATE = 3 or r.LOG_STATE = 0) group by r.LOG_TABLE_NAME");

			List list = session.createSQLQuery(sqlStatement.toString())
					.addEntity(McmCaseLogBaseinfo.class).list();

			return list;

		} catch (Exception e) {
			log.error(e.getMessage());
		} finally {
			closeSession(session);
		}

		return null;
	}

	public McmRunLogBaseinfo getRunLog(Integer runLogId, Integer projectId) {
		Session session = null;

		try {
			session = openSession();

			StringBuffer sqlStatement = new StringBuffer();

			sqlStatement.append("select * from " + describe(projectId) + ".mcm_run_log_baseinfo as ");
			sqlStatement.append("c where c.RUN_LOG_ID = ");
			sqlStatement.append(runLogId);

			List list = session.createSQLQuery(sqlStatement.toString())
					.addEntity(McmRunLogBaseinfo.class).list();

			// Returns null when nothing matches, and also when any exception is caught below.
			if ((list == null) || (list.size() <= 0)) {
				return null;
			}
			return ((McmRunLogBaseinfo) list.get(0));
		} catch (Exception e) {
			log.error(e.getMessage());
		} finally {
			closeSession(session);
		}

		return null;
	}

	/**
	 * Each map holds reqName (default "") plus reqId and state (default "-1"), all as strings. An
	 * exception leaves only the rows read so far.
	 */
	public List listRequirementStates(int projectId, int runId)
			throws SQLException {
		Session session = null;
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet resultSet = null;

		List requirementStateList = new ArrayList();

		try {
			session = openSession();
			connection = session.connection();

			StringBuffer sqlStatement = new StringBuffer(
					"SELECT r.reqName,r.req_id,c.log_state,c.log_table_name FROM");

			sqlStatement.append(" " + describe(projectId) + ".mcm_case_req_scene as r "
					+ "inner join " + describe(projectId) + ".mcm_case_log_baseinfo as c on");

			sqlStatement.append(" r.case_table_name = c.log_table_name "
					+ "where r.project_id = " + projectId);

			// The run id filters both joined tables.
			sqlStatement.append(" and r.log_run_baseinfo_id = " + runId
					+ " and c.log_run_baseinfo_id = " + runId);

			pstmt = connection.prepareStatement(sqlStatement.toString());

			resultSet = pstmt.executeQuery();

			while (resultSet.next()) {
				Map requirementStateMap = new HashMap();

				requirementStateMap.put("reqName", resultSet
						.getString("reqName") == null ? "" : resultSet
						.getString("reqName"));
				requirementStateMap.put("reqId", resultSet.getString("req_id") == null ? "-1"
						: resultSet.getString("req_id"));
				requirementStateMap.put("state", resultSet
						.getString("log_state") == null ? "-1" : resultSet
						.getString("log_state"));

				requirementStateList.add(requirementStateMap);
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeResources(resultSet, pstmt, connection, session);
		}

		return requirementStateList;
	}

	/**
	 * Runs two queries: first the run's case logs in state 3 or 0 with their scene ids, then the
	 * requirements of those scenes. The results are joined in memory by scene id.
	 */
	public List listCaseDetails(int runId, int projectId) throws SQLException {
		Session session = null;
		Connection connection = null;
		PreparedStatement pstmt = null;
		ResultSet resultSet = null;

		List caseNameList = new ArrayList();

		String sceneListStatement = "";
		// Built up to " and ( s.pk_id = 5 or s.pk_id = 7)" for scene ids 5 and 7.
		sceneListStatement = sceneListStatement + " and (";

		try {
			session = openSession();
			connection = session.connection();

			StringBuffer sqlStatement1 = new StringBuffer(
					"SELECT lc.log_case_name,lc.log_source_id,lc.log_state,lc.case_error_desc,c.fk_scene_id FROM "
							+ describe(projectId) + ".mcm_case_log_baseinfo as lc "
							+ "inner join " + describe(projectId) + ".allcase as c "
							+ "on lc.log_source_id = c.pk_id "
							+ "where lc.log_run_baseinfo_id = " + runId);
			sqlStatement1.append(" and (lc.log_state = 3 or lc.log_state = 0)"
					+ " and c.project_id = " + projectId);

			pstmt = connection.prepareStatement(sqlStatement1.toString());
			resultSet = pstmt.executeQuery();

			int caseTag = 0;
			while (resultSet.next()) {
				Map caseNameMap = new HashMap();
				// reqId and reqName start empty and stay empty if no scene row matches.
				caseNameMap.put("reqId", "");
				caseNameMap.put("reqName", "");
				caseNameMap.put("caseName", resultSet.getString(1));
				caseNameMap.put("caseId", resultSet.getString(2));
				caseNameMap.put("caseState", resultSet.getString(3));
				caseNameMap
						.put("errorDesc", resultSet.getString(4) == null ? ""
								: resultSet.getString(4));
				caseNameMap
						.put("sceneId", resultSet.getString(5) == null ? ""
								: resultSet.getString(5));

				caseNameList.add(caseNameMap);

				// caseTag only records that the first id has been written, so every later id is
				// prefixed with "or".
				if (caseTag == 0) {
					sceneListStatement = sceneListStatement + " s.pk_id = "
							+ resultSet.getString(5);

					caseTag++;
				} else {
					sceneListStatement = sceneListStatement + " or s.pk_id = "
							+ resultSet.getString(5);
				}

			}

			sceneListStatement = sceneListStatement + ")";

			resultSet.close();
			pstmt.close();

			StringBuffer sqlStatement2 = new StringBuffer(
					"SELECT s.pk_id,r.rqId,r.name FROM "
							+ describe(projectId) + ".tc_req_scene as s "
							+ "inner join " + describe(projectId) + ".requirement as r "
							+ "on s.fk_req_id = r.rqid ");

			sqlStatement2.append("where s.project_id = " + projectId + " ");
			sqlStatement2.append("and r.project_id = " + projectId + " ");

			// When there are no cases, the scene filter is left out, because it would be just "
			// and ( )".
			if (caseNameList.size() > 0) {
				sqlStatement2.append(sceneListStatement);
			}

			pstmt = connection.prepareStatement(sqlStatement2.toString());
			resultSet = pstmt.executeQuery();

			// Each scene row is compared with every case map, so every case that shares a scene
			// gets that scene's requirement. A later match overwrites an earlier one.
			while (resultSet.next()) {
				Iterator caseNameListIterator = caseNameList.iterator();

				while (caseNameListIterator.hasNext()) {
					Map caseNameMap = (Map) caseNameListIterator.next();

					if (resultSet.getString(1).equals(
							caseNameMap.get("sceneId"))) {
						caseNameMap.put("reqId", resultSet.getString(2));
						caseNameMap.put("reqName", resultSet.getString(3));
					}

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			closeResources(resultSet, pstmt, connection, session);
		}

		// After an exception, the list holds whatever was filled in before it.
		return caseNameList;
	}
}
