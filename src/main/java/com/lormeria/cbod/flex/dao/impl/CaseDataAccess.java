/*
 * Reads requirement rows and requirement scene rows for a project with plain JDBC statements, run
 * on the connection of a session opened through the inherited openSession. Each query method gets
 * a schema name from describe(projectId), prefixes the table with it, maps each row to a bean and
 * creates the result list only when the first row arrives, so an empty result comes back as null,
 * not an empty list. A caught SQLException is logged, resources are released through
 * closeResources, and the same exception is then rethrown from the finally block.
 */
package com.lormeria.cbod.flex.dao.impl;

import com.ixvavex.manualtest.dao.module.Requirement;
import com.ixvavex.testcenter.excel.ExcelRecord;
import com.lormeria.cbod.flex.api.ListService;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Session;

public class CaseDataAccess extends ComponentDao2 implements ListService {

	Logger log = Logger.getLogger(CaseDataAccess.class);

	@Override
	public List listRange(int pId, int projectId) throws SQLException {
		List resultVector = null;
		Connection conn = null;
		ResultSet rs = null;

		Session session = null;
		SQLException sqlErr = null;
		Statement st = null;
		StringBuffer sql = new StringBuffer();

		try {
			String schemaName = describe(projectId);

			session = openSession();
			conn = session.connection();
			st = conn.createStatement();

			sql.append("select rqid,name,rq_child_no,rq_lock_type,rq_lock_user from " + schemaName + ".requirement");
			sql.append(" where project_id=" + projectId + " and parent_Id=" + pId + " order by rq_order_id");
			log.debug(sql.toString());

			rs = st.executeQuery(sql.toString());
			Requirement r = null;

			while (rs.next()) {
				r = new Requirement();

				r.setProjectId(projectId);
				r.setRqid(rs.getInt("rqid"));
				r.setName(rs.getString("name"));
				r.setRqChildNO(rs.getInt("rq_child_no"));
				r.setLockType(rs.getInt("rq_lock_type"));
				r.setRqLockUser(rs.getString("rq_lock_user"));

				if (resultVector == null) {
					resultVector = new ArrayList();
				}

				resultVector.add(r);
			}
		} catch (SQLException e) {
			// Held until the finally block so that closeResources runs before the error reaches
			// the caller.
			sqlErr = e;
			log.error(e.getMessage());
		} finally {
			closeResources(rs, st, conn, session);

			if (sqlErr != null) {
				throw sqlErr;
			}
		}

		return resultVector;
	}

	@Override
	public List listPairs(Integer projectId, Integer requirementId) {
		// Delegates unchanged to the inherited listComponents.
		return listComponents(projectId, requirementId);
	}

	@Override
	public List filterByIndex(List keyList, int projectId) throws SQLException {
		List resultVector = null;
		Connection conn = null;
		ResultSet rs = null;

		Session session = null;
		SQLException sqlErr = null;
		Statement st = null;
		StringBuffer sql = new StringBuffer();

		// A null or empty list returns null before any session is opened, which also avoids
		// building an empty "()" condition.
		if (keyList == null || keyList.size() == 0)
			return resultVector;

		try {
			String schemaName = describe(projectId);

			session = openSession();
			conn = session.connection();
			st = conn.createStatement();

			sql.append("SELECT pk_id,scene_name,scene_desc,created_user,created_date,fk_req_id FROM ");
			sql.append(schemaName).append(".tc_req_scene where project_id = ");
			sql.append(projectId).append(" and (");

			// one "fk_req_id = n" condition per requirement id, joined with "or"
			int i = 0;
			// i only marks that the first id has been written; for ids [3, 7] the clause becomes
			// "(fk_req_id = 3 or fk_req_id = 7)". Each element is cast to Integer, so any other
			// type throws ClassCastException.
			for (Iterator iterator = keyList.iterator(); iterator.hasNext();) {
				if (i > 0) {
					sql.append(" or ");
				} else {
					++i;
				}
				Integer rqId = (Integer) iterator.next();
				sql.append("fk_req_id = ").append(rqId);
			}
			sql.append(")");

			rs = st.executeQuery(sql.toString());
			ExcelRecord r = null;

			while (rs.next()) {
				r = new ExcelRecord();

				r.setIndex(rs.getInt("pk_id"));
				r.setTitle(rs.getString("scene_name"));
				r.setName(rs.getString("scene_desc"));
				r.setCode(rs.getString("created_user"));
				r.setRemark(rs.getString("created_date"));
				r.setCount(rs.getInt("fk_req_id"));
				if (resultVector == null) {
					resultVector = new ArrayList();
				}
				resultVector.add(r);

			}
		} catch (SQLException e) {
			sqlErr = e;
			log.error("sql:" + sql.toString());
			log.error(e.getMessage());
		} finally {
			closeResources(rs, st, conn, session);

			if (sqlErr != null) {
				throw sqlErr;
			}
		}
		return resultVector;
	}

}
